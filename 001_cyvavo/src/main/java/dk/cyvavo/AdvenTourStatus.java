/*
 * Controls block placement and breaking in copies of main worlds, and keeps a set of wool marker
 * blocks that show whether more worlds can be loaded. Players with statusMode on register markers
 * by placing wool with data 0. In copy worlds, non-op survival players are checked against each
 * main world's block lists and, in admin-mode worlds, against positions recorded by admins.
 * Markers are read from and written to status.yml, and changeStatus rewrites their data value when
 * the loaded world count crosses maxWorlds.
 */
package dk.cyvavo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

public class AdvenTourStatus implements Listener {
	private AdvenTour plugin;
	private FileConfiguration customConfig = null;
	private File customConfigurationFile = null;
	/**
	 * Snapshot of the loaded worlds taken by changeStatus; only its size is used.
	 */
	private List<World> worlds = null;
	
	public AdvenTourStatus(AdvenTour instance) { 
	    plugin = instance;
	}
	
	@EventHandler(priority=EventPriority.HIGHEST)
	public void onBlockPlace(BlockPlaceEvent event){
		if(event.isCancelled()){
			return;
		}
		
	    Block block = event.getBlock();	
	    final Player player = event.getPlayer();
	    
	    if(player.hasPermission("adventour.at")){
	    	if(block.getType() == Material.WOOL){
	    		// Only wool with data value 0 placed while statusMode is true becomes a marker,
	    		// and a location already in statusBlocks is not added again.
	    		if(block.getData() == 0){
					// A player never put in statusMode gets null here, and unboxing that would
					// throw.
					if(plugin.statusMode.get(player) != null){
						if(plugin.statusMode.get(player)){
			    			if(!plugin.statusBlocks.contains(block.getLocation())){
				    			final Location blockLoc = block.getLocation();
				    			
				    			plugin.statusBlocks.add(blockLoc);
				    			
				    			player.sendMessage(ChatColor.GREEN + "You have placed a MODE block!");
				    			plugin.logMessage("MODE BLOCK LOC: {world: " + blockLoc.getWorld().getName() + ", x: " + Double.toString(blockLoc.getX()) + ", y: " + Double.toString(blockLoc.getY()) + ", z: " + Double.toString(blockLoc.getZ()) + "}");		    			
			    			}
						}
					}
	    		}
	    	}
	    }
	    
	    
        World world = player.getWorld();
        String worldName = world.getName();
        // Restrictions apply only to non-op players in survival; everyone else takes the else
        // branch, where admin mode records allowed positions.
        if(!player.isOp() && player.getGameMode() == GameMode.SURVIVAL){
        	for(String worldN : plugin.mainWorlds){
        		// A copy world is one whose name starts with a main world name plus underscore,
        		// e.g. "mapA_builder" for "mapA".
        		if(worldName.startsWith(worldN + "_")){    

        			if(plugin.adventourcopyworldsettings.containsKey(worldN)){
        				AdvenTourCopyWorldSettings adventourcopyworldsettings =  plugin.adventourcopyworldsettings.get(worldN);
        				// blockPlaceMode true makes blockPlace the only placeable materials, false
        				// makes it the forbidden ones, and null skips the check.
        				if(adventourcopyworldsettings.blockPlaceMode != null){
	        				if(adventourcopyworldsettings.blockPlaceMode){
	    	                	if(!adventourcopyworldsettings.blockPlace.contains(event.getBlock().getType())){
	   							 	player.sendMessage(ChatColor.RED + "You're not allowed to place that block!");
	   							 	event.setCancelled(true);
	   							 	return;
	    	                	}
	    	                }else{
	   							if(adventourcopyworldsettings.blockPlace.contains(event.getBlock().getType())){
	    							player.sendMessage(ChatColor.RED + "You're not allowed to place that block!");
	    							event.setCancelled(true);
	   								return;
	   	                		}
	    	                }
        				}
        				
        				
		                // The position is mapped into the main world before the lookup, so a spot
		                // an admin recorded once is allowed in every copy of that world.
		                if(plugin.adventourcopyworldsettings.get(worldN).enableAdminMode){		                	
		                	final Location blockLoc = block.getLocation();
		                	
		                	if(!plugin.allowBlocks.contains(new Location(plugin.mainWorldsWorlds.get(worldN), blockLoc.getX(), blockLoc.getY(), blockLoc.getZ()))){
		                		player.sendMessage(ChatColor.YELLOW + "You are not supposed to place that block there!");
			                	event.setCancelled(true);
		                	}
		                }
        			}else{
						// Without settings for this main world, every placement is refused until
						// the world is entered again.
						player.sendMessage(ChatColor.RED + "The plugin might have maybe just been reloaded!");
						player.sendMessage(ChatColor.RED + "Please contact an administrator if this error keeps occuring!");
						player.sendMessage(ChatColor.RED + "Reenter this world, or get someone to enter this world to fix this!");
						
						event.setCancelled(true);
						return;
        			}
	        	}
	        }
        }else{
			// Null check avoids unboxing a missing entry; a position in a copy is stored against
			// the main world and added only once.
			if(plugin.adminMode.get(player) != null){
        		for(String worldN : plugin.mainWorlds){
		        	if(worldName.startsWith(worldN + "_")){
		        		if(plugin.adminMode.get(player)){		           	
		                	final Location blockLoc = block.getLocation();	                	
		                	World worldBlock = plugin.mainWorldsWorlds.get(worldN);
		                	Location location = new Location(worldBlock, blockLoc.getX(), blockLoc.getY(), blockLoc.getZ());
		                	if(!plugin.allowBlocks.contains(location)){
		                		plugin.allowBlocks.add(location);
		                		player.sendMessage(ChatColor.GREEN + "You have placed a admin block!");
		                	}else{
		                		player.sendMessage(ChatColor.YELLOW + "This location has already been added!");
		                	}
		                }
		        	}
        		}
			}
        }
	}
	
	@EventHandler(priority=EventPriority.HIGHEST)
	public void onBlockBreak(BlockBreakEvent event){
		if(event.isCancelled()){
			return;
		}
		
	    Block block = event.getBlock();

	    if(block.getType() == Material.WOOL){
	    	// The marker is dropped before the permission checks below, so it leaves statusBlocks
	    	// even if those checks then cancel the break.
	    	if(plugin.statusBlocks.contains(block.getLocation())){
	    		plugin.statusBlocks.remove(block.getLocation());
	    	}
	    }
	    
	    final Player player = event.getPlayer();
	    
        World world = player.getWorld();
        String worldName = world.getName();
        if(!player.isOp() && player.getGameMode() == GameMode.SURVIVAL){
        	for(String worldN : plugin.mainWorlds){
        		if(worldName.startsWith(worldN + "_")){		            

        			if(plugin.adventourcopyworldsettings.containsKey(worldN)){
        				AdvenTourCopyWorldSettings adventourcopyworldsettings =  plugin.adventourcopyworldsettings.get(worldN);
        				if(adventourcopyworldsettings.blockBreakMode != null){
	        				if(adventourcopyworldsettings.blockBreakMode){
	    	                	if(!adventourcopyworldsettings.blockBreak.contains(event.getBlock().getType())){
	   							 	player.sendMessage(ChatColor.RED + "You're not allowed to break this block! (" + event.getBlock().getType() + ")");
	   							 	event.setCancelled(true);
	    	                	}
	    	                }else{
	   							if(adventourcopyworldsettings.blockBreak.contains(event.getBlock().getType())){
	    							player.sendMessage(ChatColor.RED + "You're not allowed to break this block! (" + event.getBlock().getType() + ")");
	    							event.setCancelled(true);
	   	                		}
	    	                }
        				}
        			}else{
						player.sendMessage(ChatColor.RED + "The plugin might have maybe just been reloaded!");
						player.sendMessage(ChatColor.RED + "Please contact an administrator if this error keeps occuring!");
						player.sendMessage(ChatColor.RED + "Reenter this world, or get someone to enter this world to fix this!");
						
						event.setCancelled(true);
        			}
        		}
        	}
        }
	}
	
	/**
	 * On first use, a missing status.yml is copied from the plugin jar, and the bundled copy also
	 * serves as defaults. Each Locations entry needs world, x, y and z keys; a world that is not
	 * loaded gives a location with a null world.
	 */
	public void loadStatusBlocks(){
		if (customConfigurationFile == null) {
			customConfigurationFile = new File(plugin.getDataFolder(), "status.yml");
			
			if (!customConfigurationFile.isFile())
				plugin.saveResource("status.yml", false);
			
		} 

		customConfig = YamlConfiguration.loadConfiguration(customConfigurationFile);
		InputStream defConfigStream = plugin.getResource("status.yml");
		if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
			customConfig.setDefaults(defConfig);
		} else {
			plugin.logMessage("Plugin error: Error while loading config file status.yml");
		}
		
		if(customConfig.isList("Locations")){		
			List<Map<?, ?>> statusBlocks = customConfig.getMapList("Locations");
			
			for (Map<?, ?> blockLoc : statusBlocks) {
				World world = Bukkit.getServer().getWorld(blockLoc.get("world").toString());
				double x = Double.parseDouble(blockLoc.get("x").toString());
				double y = Double.parseDouble(blockLoc.get("y").toString());
				double z = Double.parseDouble(blockLoc.get("z").toString());

				plugin.statusBlocks.add(new Location(world, x, y, z));
			}

			plugin.logMessage("Status Blocks Loaded");
		}
	}
	
	/**
	 * Blocks are rewritten only on a change of state: statusPortals remembers the last one, so
	 * markers get data 13 once when the world count drops below maxWorlds and data 14 once when it
	 * reaches it. With no markers nothing happens, not even the flag update.
	 */
	public void changeStatus(){
		if(plugin.statusBlocks.size() > 0){
			worlds = Bukkit.getServer().getWorlds();
			
			// With maxWorlds 10, nine loaded worlds count as available and ten or more as full.
			if(worlds.size() < plugin.maxWorlds){
				if(!plugin.statusPortals){
					plugin.statusPortals = true;
					
					for(Location block : plugin.statusBlocks){	
						block.getBlock().setType(Material.WOOL);
						block.getBlock().setData((byte) 13);
					}
				}
			}else{
				if(plugin.statusPortals){
					plugin.statusPortals = false;
					
					for(Location block : plugin.statusBlocks){
						block.getBlock().setType(Material.WOOL);
						block.getBlock().setData((byte) 14);
					}
				}
			}
		}
	}
	
	/**
	 * Builds a fresh configuration, so the file ends up holding exactly the current markers, each
	 * as a world name plus x, y, z doubles, which is the form loadStatusBlocks reads back.
	 */
	public void saveStatusBlocks(){
		if (customConfigurationFile == null) {
			customConfigurationFile = new File(plugin.getDataFolder(), "status.yml");
		} 

		customConfig = new YamlConfiguration();
		
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		
		for(Location blockLoc : plugin.statusBlocks){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("world", blockLoc.getWorld().getName());
			map.put("x", blockLoc.getX());
			map.put("y", blockLoc.getY());
			map.put("z", blockLoc.getZ());
			
			list.add(map);
		}
		
		customConfig.createSection("Locations");
		customConfig.set("Locations", list);
		
		plugin.logMessage("Status Blocks Saved");
		
		if (customConfig == null || customConfigurationFile == null)
			return;
		
		try {
			customConfig.save(customConfigurationFile);
		} catch (IOException ex) {
			plugin.logMessage("Could not save config to " + customConfigurationFile);
		}
	}
}
