/*
 * Holds per-world rule settings: material lists for breaking and placing blocks, each with a mode
 * flag, plus an admin-mode flag and on/off flags for several mob kinds, vehicle destruction and
 * painting breaking. Each setter stores the given value, or a fixed fallback when it is null:
 * false for the two block modes and admin mode, true for the mob, vehicle and painting flags.
 * difficulty() is a separate lookup that turns a name into a Difficulty.
 */
package dk.cyvavo;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Difficulty;
import org.bukkit.Material;

public class AdvenTourCopyWorldSettings {

	/**
	 * Filled only by blockBreak(), which appends, so calling it twice keeps the materials from
	 * both calls.
	 */
	public List<Material> blockBreak = new ArrayList<Material>();
	public Boolean blockBreakMode;
	public List<Material> blockPlace = new ArrayList<Material>();
	public Boolean blockPlaceMode;
	public Boolean enableAdminMode;
	public Boolean creeper;
	public Boolean mobs; 
	public Boolean enderman;
	public Boolean zombie;
	public Boolean skeleton;
	public Boolean spider;
	public Boolean vechiledestroy;
	public Boolean paintingbreak;
	
	/**
	 * Matches the name case-insensitively, so "Hard" gives HARD. Null, or any unlisted name such
	 * as "medium", gives NORMAL.
	 */
	public Difficulty difficulty(String difficultyName) {
		Difficulty difficulty;
		if (difficultyName != null) {
			if (difficultyName.toLowerCase().equals("easy")) {
				difficulty = Difficulty.EASY;
			}
			else if (difficultyName.toLowerCase().equals("hard")) {
				difficulty = Difficulty.HARD;
			}
			else if (difficultyName.toLowerCase().equals("normal")) {
				difficulty = Difficulty.NORMAL;
			}
			else if (difficultyName.toLowerCase().equals("peaceful")) {
				difficulty = Difficulty.PEACEFUL;
			}
			else {
				difficulty = Difficulty.NORMAL;
			}
		}
		else {
			difficulty = Difficulty.NORMAL;
		}
			return difficulty;
	}

	public void blockBreak(List<String> materialList, Boolean mode) {		
		if (materialList != null) {					
			for (String material : materialList) {
				// A name that doesn't resolve to a Material is skipped without notice, so a
				// misspelt entry simply leaves that block out of the list.
				Material materialet = Material.getMaterial(material);
				if(materialet!=null) {
					this.blockBreak.add(materialet);
				}
			}				
		}
		if (mode != null) {
			this.blockBreakMode = mode;
		}
		else {
			this.blockBreakMode = false;
		}
	}	
	
	public void blockPlace(List<String> materialList, Boolean mode) {		
		if (materialList != null) {					
			for (String material : materialList) {
				Material materialet = Material.getMaterial(material);
				if(materialet!=null) {
					this.blockPlace.add(materialet);
				}
			}				
		}
		if (mode != null) {
			this.blockPlaceMode = mode;
		}
		else {
			this.blockPlaceMode = false;
		}
	}
	
	public void adminMode(Boolean mode) {
		if (mode != null) {
			this.enableAdminMode = mode;
		}
		else {
			this.enableAdminMode = false;
		}
	}
	
	public void creeper(Boolean mode) {
		if (mode != null) {
			this.creeper = mode;
		}
		else {
			this.creeper = true;
		}
	}
	
	public void mobs(Boolean mode) {
		if (mode != null) {
			this.mobs = mode;
		}
		else {
			this.mobs = true;
		}
	}
	
	public void enderman(Boolean mode) {
		if (mode != null) {
			this.enderman = mode;
		}
		else {
			this.enderman = true;
		}
	}
	
	public void zombie(Boolean mode) {
		if (mode != null) {
			this.zombie = mode;
		}
		else {
			this.zombie = true;
		}
	}
	
	public void skeleton(Boolean mode) {
		if (mode != null) {
			this.skeleton = mode;
		}
		else {
			this.skeleton = true;
		}
	}
	
	public void spider(Boolean mode) {
		if (mode != null) {
			this.spider = mode;
		}
		else {
			this.spider = true;
		}
	}
	
	public void vechiledestroy(Boolean mode) {
		if (mode != null) {
			this.vechiledestroy = mode;
		}
		else {
			this.vechiledestroy = true;
		}
	}
	
	public void paintingbreak(Boolean mode) {
		if (mode != null) {
			this.paintingbreak = mode;
		}
		else {
			this.paintingbreak = true;
		}
	}
}
