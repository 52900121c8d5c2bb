package dk.cyvavo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class AdvenTourCopyFolder {

	private AdvenTour plugin;
	
	public AdvenTourCopyFolder(AdvenTour instance) {
			plugin = instance;		
	}
	
	// Copies a map's folder with everything in it to the player's copy; folderName is the copy's ("/adv_alice") or the map's ("/adv")
	public void copyFolder(String playerSuffix, String folderName) {
		String currentdir = plugin.minecraft_folder;
		String mapName = folderName.endsWith(playerSuffix) ? folderName.substring(0, folderName.length() - playerSuffix.length()) : folderName;
		File source = new File(currentdir + mapName);
		File dest = new File(currentdir + mapName + playerSuffix);
		// Never overwrite a player's progress
		if(dest.exists()) {
			return;
		}
		try {
			copy(source, dest);
		}
		catch (IOException e) {
			plugin.logMessage("Could not copy '" + source.getPath() + "' to '" + dest.getPath() + "'!");
		}
	}
	
	private void copy(File source, File dest) throws IOException {
		if(source.isDirectory()) {
			dest.mkdirs();
			for(String file : source.list()) {
				copy(new File(source, file), new File(dest, file));
			}
		}
		else {
			Files.copy(source.toPath(), dest.toPath());
		}
	}
}
