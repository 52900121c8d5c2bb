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
	// Returns false when the copy failed; what was copied so far is deleted, so the next try copies it all again
	public boolean copyFolder(String playerSuffix, String folderName) {
		String currentdir = plugin.minecraft_folder;
		// Strips playerSuffix, so "/adv_alice" and "/adv" both give the source "/adv" and the copy
		// "/adv_alice".
		String mapName = folderName.endsWith(playerSuffix) ? folderName.substring(0, folderName.length() - playerSuffix.length()) : folderName;
		File source = new File(currentdir + mapName);
		File dest = new File(currentdir + mapName + playerSuffix);
		// Never overwrite a player's progress
		if(dest.exists()) {
			return true;
		}
		try {
			copy(source, dest);
			return true;
		}
		catch (IOException e) {
			plugin.logMessage("Could not copy '" + source.getPath() + "' to '" + dest.getPath() + "'!");
			delete(dest);
			return false;
		}
	}
	
	private void delete(File file) {
		if(file.isDirectory()) {
			// Children go first, because File.delete fails on a directory that is not empty.
			for(File child : file.listFiles()) {
				delete(child);
			}
		}
		file.delete();
	}
	
	private void copy(File source, File dest) throws IOException {
		if(source.isDirectory()) {
			// The directory must exist before its entries are copied into it.
			dest.mkdirs();
			for(String file : source.list()) {
				copy(new File(source, file), new File(dest, file));
			}
		}
		else {
			// Files.copy throws if the target already exists, and copyFolder then deletes the
			// whole copy.
			Files.copy(source.toPath(), dest.toPath());
		}
	}
}
