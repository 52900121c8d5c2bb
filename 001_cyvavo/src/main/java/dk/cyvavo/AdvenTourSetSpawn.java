/*
 * Keeps one yaw and pitch per world in spawn.yml in the plugin's data folder, mirrored in the
 * plugin's setSpawnEye map. setSpawnEye writes an entry, updates the map and moves that world's
 * spawn block; loadSpawnEye refills the map from the file. The two getters read only that map, so
 * an entry must be set or loaded first.
 */
package dk.cyvavo;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class AdvenTourSetSpawn {
	private AdvenTour plugin;
	private FileConfiguration customConfig = null;
	private File customConfigurationFile = null;
	
	public AdvenTourSetSpawn(AdvenTour instance) { 
	    plugin = instance;
	}
	
	public void setSpawnEye(World world, Location location){
		if(customConfigurationFile == null)
			customConfigurationFile = new File(plugin.getDataFolder(), "spawn.yml");
		
		customConfig = YamlConfiguration.loadConfiguration(customConfigurationFile);
		String worldName = world.getName();
		// Copy worlds named "<main>_..." share their main world's entry: "mapA_builder" is stored
		// under "mapA", and the last matching main name wins.
		for(String worldN : plugin.mainWorlds){
			if(worldName.startsWith(worldN + "_")){
				worldName = worldN;
			}
		}
		
		String worldGet = customConfig.getString(worldName);
		if(worldGet != null){
			customConfig.set(worldName + ".yaw", location.getYaw());
			customConfig.set(worldName + ".pitch", location.getPitch());
		}else{
			customConfig.createSection(worldName);
			customConfig.createSection(worldName + ".yaw");
			customConfig.createSection(worldName + ".pitch");
			
			customConfig.set(worldName + ".yaw", location.getYaw());
			customConfig.set(worldName + ".pitch", location.getPitch());
		}
		
		if (customConfig == null || customConfigurationFile == null)
			return;
		
		try {
			customConfig.save(customConfigurationFile);
			plugin.setSpawnEye.put(worldName, location);
			// The spawn block is moved in the world with the stored name, which for a copy is its
			// main world.
			Bukkit.getWorld(worldName).setSpawnLocation(location.getBlockX(), location.getBlockY(), location.getBlockZ());
		} catch (IOException ex) {
			plugin.logMessage("Could not save config to " + customConfigurationFile);
		}
	}
	
	/**
	 * Looks up the exact world name, so a copy world finds no entry of its own.
	 */
	public float getSpawnEyePitch(World world){
		return plugin.setSpawnEye.get(world.getName()).getPitch();
	}
	
	public float getSpawnEyeYaw(World world){
		return plugin.setSpawnEye.get(world.getName()).getYaw();
	}
	
	public void loadSpawnEye(){
		if(customConfigurationFile == null)
			customConfigurationFile = new File(plugin.getDataFolder(), "spawn.yml");

		customConfig = YamlConfiguration.loadConfiguration(customConfigurationFile);
		
		Set<String> eyeSet = customConfig.getKeys(false);
		for(String eyeLocation : eyeSet){
			// Only the angles matter: each entry becomes a location at 0,0,0 in the lobby world,
			// with yaw and pitch parsed from their stored strings.
			plugin.setSpawnEye.put(eyeLocation, new Location(Bukkit.getWorld(plugin.lobbyWorld), 0, 0, 0, Float.parseFloat(customConfig.getString(eyeLocation + ".yaw")), Float.parseFloat(customConfig.getString(eyeLocation + ".pitch"))));
		}
	}
}
