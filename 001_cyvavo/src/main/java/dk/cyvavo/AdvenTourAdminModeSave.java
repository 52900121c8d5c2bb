/*
 * Persists plugin.allowBlocks in blocklocations.yml in the data folder, as a Locations list of
 * maps with world, x, y and z keys. loadAdminPositions adds the saved locations to allowBlocks,
 * and saveAdminPositions writes the whole list back over the file. Both share the lazily set file
 * reference.
 */
package dk.cyvavo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class AdvenTourAdminModeSave {
    private AdvenTour plugin;
    private FileConfiguration customConfig = null;
    private File customConfigurationFile = null;
    
    public AdvenTourAdminModeSave(AdvenTour instance) {
        plugin = instance;
    }
    
    /**
     * On the first call, the bundled blocklocations.yml is copied out if none exists. If the file
     * is still missing, an empty one is created and nothing is loaded this time. Locations are
     * appended without clearing allowBlocks, so a second call adds duplicates.
     */
    @SuppressWarnings("unchecked")
    public void loadAdminPositions() {
        if (customConfigurationFile == null) {
        	customConfigurationFile =
            		new File(plugin.getDataFolder(), "blocklocations.yml");
        	
        	if (!customConfigurationFile.exists()) {          
        		plugin.saveResource("blocklocations.yml", false);
        	}
        }
        
        if (!customConfigurationFile.exists()) {  
		    try {
		    	customConfigurationFile.createNewFile();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
        } else{
        	customConfig = YamlConfiguration.loadConfiguration(customConfigurationFile);
        	InputStream defConfigStream = plugin.getResource("blocklocations.yml");
        	// Bundled defaults back any key missing from the file on disk; without the resource
        	// only an error is logged and loading goes on.
        	if (defConfigStream != null) {
        		@SuppressWarnings("deprecation")
        		YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
        		customConfig.setDefaults(defConfig);
       		} else{
       			plugin.logMessage("Plugin error: Error while loading file blocklocations.yml!");
       		}

    		if (customConfig.isList("Locations")){ 
    			List<Map<?, ?>> blockLocations = customConfig.getMapList("Locations");
        		for (Map<?, ?> blockLoc : blockLocations)
                {
        			// Each entry needs all four keys, or toString throws; a world name not in
        			// mainWorldsWorlds gives a location with a null world.
        			World world = plugin.mainWorldsWorlds.get(blockLoc.get("world").toString());
        			// Values go through toString and then parseDouble, so both numbers and numeric
        			// strings are accepted, e.g. 12 becomes 12.0.
        			double x = Double.parseDouble(blockLoc.get("x").toString());
        			double y = Double.parseDouble(blockLoc.get("y").toString());
        			double z = Double.parseDouble(blockLoc.get("z").toString());
        			
        			plugin.allowBlocks.add(new Location(world, x, y, z));
                }
        		
        		plugin.logMessage("Block locations Loaded");
    		}
        }
    }
    
    public void saveAdminPositions() {
        if (customConfigurationFile == null) {
        	customConfigurationFile =
            		new File(plugin.getDataFolder(), "blocklocations.yml");
        }
        
        // A fresh configuration drops whatever else the file held, so only Locations is saved.
        customConfig = new YamlConfiguration();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        
        for (Location blockLoc : plugin.allowBlocks)
        {
        	Map<String, Object> map = new HashMap<String, Object>();
        	// Uses the same keys loadAdminPositions reads; each location needs a non-null world
        	// here, since its name is stored.
        	map.put("world", blockLoc.getWorld().getName());
        	map.put("x", blockLoc.getX());
        	map.put("y", blockLoc.getY());
        	map.put("z", blockLoc.getZ());
        	list.add(map);
        }
        
        customConfig.createSection("Locations");
        customConfig.set("Locations", list);
        plugin.logMessage("Block locations Saved");
        
        if (customConfig == null || customConfigurationFile == null) {
            return;
        }
        
        try {
            // A failed write is logged with the file path rather than thrown.
            customConfig.save(customConfigurationFile);
        } catch (IOException ex) {
        	plugin.logMessage("Could not save config to " + customConfigurationFile);
        }
    }
}
