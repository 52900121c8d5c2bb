/*
 * Moves a folder by renaming it, with both paths taken relative to the plugin's minecraft_folder.
 * A missing source, a failed File.renameTo or any exception is only logged and never reaches the
 * caller.
 */
package dk.cyvavo;

import java.io.File;

public class AdvenTourMoveFolder {

	private AdvenTour plugin;
	
	public AdvenTourMoveFolder(AdvenTour instance) {
			plugin = instance;		
	}
	
	public void moveFolder(String sourceDir, String destDir) {
		try {		
			String currentdir = plugin.minecraft_folder;
			File source = new File(currentdir+"/"+sourceDir);
			File dest = new File(currentdir+"/"+destDir);			
			if(source.exists()) {
				boolean success = source.renameTo(dest);
				if(!success) {
					plugin.logMessage("File was not moved!");
				}
			}
			else {
				plugin.logMessage("File does not exist! '"+source.getPath()+"'");			
			}
		}
		catch (Exception e) {
			plugin.logMessage("Something went wrong!");
		}
	}
}
