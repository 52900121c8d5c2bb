/*
 * Manages per-player copies of template ("main") worlds and reacts to players joining, quitting,
 * changing world, teleporting, respawning and dying. isAndGetCopyWorld turns a main world into a
 * world named after the player. It restores that world from the inactive folder or copies and
 * creates it, then loadCopyWorldSettings reads the template's settings.yml into an
 * AdvenTourCopyWorldSettings kept in the plugin's map under the template name. When the last
 * player leaves a copy world, playerLeaveWorld unloads it and moves its folder to inactive, which
 * is why playerWorlds looks in both places. Positions left behind in copy worlds go to players.yml
 * on teleport and are read back by getPlayerSpawnLocation, while most per-player state lives in
 * Player-keyed maps on the plugin.
 */
package dk.cyvavo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class AdvenTourWorlds implements Listener {
    private AdvenTour plugin;
    /**
     * Refreshed on every copyWorldAllowed call and read only there.
     */
    private List<World> worlds = null; // Create a list of all loaded worlds
    /**
     * Set by isAndGetCopyWorld to "<world>_<player>", e.g. "castle_bob" for world "castle" and
     * player "bob".
     */
    private String new_name;
    /**
     * Set by isAndGetCopyWorld to "/" plus the source world name before the player suffix is
     * added, e.g. "/castle".
     */
    private String folderName;
    private AdvenTourMoveFolder adventourmovefolder;

    // Used for config files
    private FileConfiguration customConfig = null;
    /**
     * Shared by the settings loader and the players.yml methods; each of those methods assigns it
     * before reading it.
     */
    private File customConfigurationFile = null;
    // Player and world handed to the delayed leave task
    private Player playeren;
    private World worldet;

    /**
     * One AdvenTourMoveFolder is built here and reused for every folder move this class makes.
     */
    public AdvenTourWorlds(AdvenTour instance) {
	plugin = instance;
	this.adventourmovefolder = new AdvenTourMoveFolder(plugin);
    }

    /**
     * Refuses only when more worlds are loaded than plugin.maxWorlds and the target world is not
     * already loaded. For main world "castle" and name "bob" the target is "castle_bob"; for any
     * other world the target is the world itself, which is non-null, so the answer is true.
     * Example: maxWorlds 5, six loaded worlds, castle_bob not loaded gives false; castle_bob
     * loaded gives true.
     */
    public Boolean copyWorldAllowed(World world, String name) {
	worlds = Bukkit.getServer().getWorlds(); // Create a list of all loaded
						 // worlds
	World new_world;
	if (plugin.mainWorlds.contains(world.getName())) {
	    new_world = Bukkit.getWorld(world.getName() + "_" + name);
	} else {
	    new_world = world;
	}
	// The test is strictly greater, so a loaded count equal to maxWorlds still allows a copy.
	if (worlds.size() > plugin.maxWorlds && new_world == null) {
	    return false;
	}
	return true;
    }

    /**
     * Returns the world the player should go to: the given world unchanged (already the player's
     * copy, or not a main world), the lobby (the player owns a copy of another main world, or
     * copying failed), or the loaded player copy. Example: world "castle" and player "bob" give
     * new_name "castle_bob" and folderName "/castle".
     */
    public World isAndGetCopyWorld(World world, Player player) {
	String playerName = "_" + player.getName();
	new_name = world.getName();
	// Captured before new_name gets the suffix, so it names the template folder that the copy is
	// made from.
	folderName = "/" + new_name;
	// If the world name doesn't contain the player name at the end
	if (!new_name.endsWith(playerName)) {
	    // Add player name at the end of the word
	    new_name += playerName;
	    // Only main worlds get copies; a world that neither is one nor ends with the player's
	    // suffix falls through and is returned as given.
	    if (plugin.mainWorlds.contains(world.getName())) {
		// playerWorlds follows the order of plugin.mainWorlds and only its first path is checked.
		// Example: bob owns ".../inactive/forest_bob" and enters "castle"; the path does not end
		// with "castle_bob", so he is sent to the lobby instead.
		if (this.playerWorlds(player).size() > 0
			&& !this.playerWorlds(player).get(0).endsWith(new_name)) {
		    world = Bukkit.getWorld(plugin.lobbyWorld);
		}
		// Else continue with loading our copied world
		else {
		    // Keeps the template world so its settings.yml can be loaded after world has been
		    // replaced by the copy.
		    World world_old = world;

		    // Move world from inactive worlds if exist
		    File source = new File(plugin.minecraft_folder + "/inactive/" + new_name);
		    // The copy is brought back from inactive before the lookup, so the load below finds
		    // its folder at the server root.
		    if (source.exists()) {
			this.adventourmovefolder.moveFolder("inactive/" + new_name,
				new_name);
		    }
		    // getWorld returns null for a world that is not loaded, even when its folder already
		    // sits at the root after the restore above.
		    World new_world = Bukkit.getWorld(new_name);

		    // If world doesnt exist then copy files
		    if (new_world == null) {
			// Copy world files from the original to the usr world
			AdvenTourCopyFolder foldercopy = new AdvenTourCopyFolder(
				plugin);
			// When the file copy reports failure, the player is sent to the lobby and no world is
			// created.
			if (!foldercopy.copyFolder(playerName, folderName)) {
			    return Bukkit.getWorld(plugin.lobbyWorld);
			}
			// WorldCreator.createWorld loads the world from its folder when one exists and
			// generates a new one otherwise.
			world = WorldCreator.name(new_name).createWorld();
		    } else {
			world = new_world;
		    }
		    // Stops the copy's spawn chunks from being held loaded, since each player copy is
		    // loaded only while it is in use.
		    world.setKeepSpawnInMemory(false);
		    // Settings are read from the template world's folder (world_old), not from the copy,
		    // so every copy of one template gets the same rules.
		    world = this.loadCopyWorldSettings(world_old, world);
		}
	    }
	}
	return world;
    }

    /**
     * Reads "<minecraft_folder>/<template>/settings.yml", sets difficulty on the given world
     * directly, and passes each other key to a new AdvenTourCopyWorldSettings. That object is then
     * put into plugin.adventourcopyworldsettings under the template name, replacing any earlier
     * entry. When the file is missing, the stored entry is dropped, the bundled settings.yml is
     * written to the plugin folder and moved into the template folder, and the method calls itself
     * to load the new file. The world is returned as passed in.
     */
    public World loadCopyWorldSettings(World world_old, World world) {
	String currentdir = plugin.minecraft_folder;
	File dir = new File(currentdir + "/" + world_old.getName());
	File configurationFile = new File(dir, "settings.yml");
	if (configurationFile.exists()) {
	    this.customConfigurationFile = configurationFile;
	    customConfig = YamlConfiguration
		    .loadConfiguration(customConfigurationFile);

	    AdvenTourCopyWorldSettings adventourcopyworldsettings = new AdvenTourCopyWorldSettings();

	    // Set difficulty
	    String difficulty = customConfig.getString("difficulty");
	    // The difficulty text is null when the key is absent; turning it into a Difficulty is left
	    // to AdvenTourCopyWorldSettings.difficulty.
	    world.setDifficulty(adventourcopyworldsettings.difficulty(difficulty));
	    if (plugin.debuggingToggle) {
		if (difficulty != null) {
		    plugin.logMessage("Difficulty set to: "
			    + world.getDifficulty().toString());
		}
	    }
	    // Set break block
	    List<String> blocksBreak = customConfig.getStringList("blockBreak");
	    Boolean blocksBreakMode = customConfig.getBoolean("blockBreakMode");
	    if (blocksBreak != null) {
		for (String material : blocksBreak) {
		    // Replace material with upper case. Ignore cases
		    blocksBreak.set(blocksBreak.indexOf(material),
			    material.toUpperCase());
		}
		if (plugin.debuggingToggle) {
		    plugin.logMessage("List of blockBreak is set!");
		    if (blocksBreakMode != null) {
			plugin.logMessage("blockBreakMode is set to: "
				+ blocksBreakMode.toString());
		    } else {
			plugin.logMessage("blockBreakMode was not set, so blockBreakMode is set to false!");
		    }
		}
	    }
	    // Called whether or not the list was found, so AdvenTourCopyWorldSettings receives the
	    // list exactly as the config returned it.
	    adventourcopyworldsettings.blockBreak(blocksBreak, blocksBreakMode);
	    // Set place block
	    List<String> blocksPlace = customConfig.getStringList("blockPlace");
	    Boolean blocksPlaceMode = customConfig
		    .getBoolean("blockPlaceMode");
	    if (blocksPlace != null) {
		for (String material : blocksPlace) {
		    // Replace material with upper case. Ignore cases
		    blocksPlace.set(blocksPlace.indexOf(material),
			    material.toUpperCase());
		}
		if (plugin.debuggingToggle) {
		    plugin.logMessage("List of blockPlace is set!");
		    if (blocksPlaceMode != null) {
			plugin.logMessage("blockPlaceMode is set to: "
				+ blocksPlaceMode.toString());
		    } else {
			plugin.logMessage("blockPlaceMode was not set, so blockPlaceMode is set to false!");
		    }
		}
	    }
	    // Same handling as blockBreak, applied to placing blocks.
	    adventourcopyworldsettings.blockPlace(blocksPlace, blocksPlaceMode);
	    // Set enableAdminMode
	    Boolean enableAdminMode = customConfig
		    .getBoolean("enableAdminMode");
	    if (plugin.debuggingToggle) {
		if (enableAdminMode != null) {
		    plugin.logMessage("enableAdminMode is set to: "
			    + enableAdminMode.toString());
		} else {
		    plugin.logMessage("enableAdminMode was not set, so enableAdminMode is set to false!");
		}
	    }
	    adventourcopyworldsettings.adminMode(enableAdminMode);
	    // Set creeper
	    Boolean creeper = customConfig.getBoolean("creeper");
	    if (plugin.debuggingToggle) {
		if (creeper != null) {
		    plugin.logMessage("creeper is set to: " + creeper.toString());
		} else {
		    plugin.logMessage("creeper was not set, so creeper is set to true!");
		}
	    }
	    adventourcopyworldsettings.creeper(creeper);
	    // Set mobs
	    Boolean mobs = customConfig.getBoolean("mobs");
	    if (plugin.debuggingToggle) {
		if (mobs != null) {
		    plugin.logMessage("mobs is set to: " + mobs.toString());
		} else {
		    plugin.logMessage("mobs was not set, so mobs is set to true!");
		}
	    }
	    adventourcopyworldsettings.mobs(mobs);
	    // Set enderman
	    Boolean enderman = customConfig.getBoolean("enderman");
	    if (plugin.debuggingToggle) {
		if (enderman != null) {
		    plugin.logMessage("enderman is set to: "
			    + enderman.toString());
		} else {
		    plugin.logMessage("enderman was not set, so enderman is set to true!");
		}
	    }
	    adventourcopyworldsettings.enderman(enderman);
	    // Set zombie
	    Boolean zombie = customConfig.getBoolean("zombie");
	    if (plugin.debuggingToggle) {
		if (zombie != null) {
		    plugin.logMessage("zombie is set to: " + zombie.toString());
		} else {
		    plugin.logMessage("zombie was not set, so zombie is set to true!");
		}
	    }
	    adventourcopyworldsettings.zombie(zombie);
	    // Set skeleton
	    Boolean skeleton = customConfig.getBoolean("skeleton");
	    if (plugin.debuggingToggle) {
		if (skeleton != null) {
		    plugin.logMessage("skeleton is set to: "
			    + skeleton.toString());
		} else {
		    plugin.logMessage("skeleton was not set, so skeleton is set to true!");
		}
	    }
	    adventourcopyworldsettings.skeleton(skeleton);
	    // Set spider
	    Boolean spider = customConfig.getBoolean("spider");
	    if (plugin.debuggingToggle) {
		if (spider != null) {
		    plugin.logMessage("spider is set to: " + spider.toString());
		} else {
		    plugin.logMessage("spider was not set, so spider is set to true!");
		}
	    }
	    adventourcopyworldsettings.spider(spider);
	    // Set vechiledestroy
	    Boolean vechiledestroy = customConfig.getBoolean("vechiledestroy");
	    if (plugin.debuggingToggle) {
		if (vechiledestroy != null) {
		    plugin.logMessage("vechiledestroy is set to: "
			    + vechiledestroy.toString());
		} else {
		    plugin.logMessage("vechiledestroy was not set, so vechiledestroy is set to true!");
		}
	    }
	    adventourcopyworldsettings.vechiledestroy(vechiledestroy);
	    // Set paintingbreak
	    Boolean paintingbreak = customConfig.getBoolean("paintingbreak");
	    if (plugin.debuggingToggle) {
		if (paintingbreak != null) {
		    plugin.logMessage("paintingbreak is set to: "
			    + paintingbreak.toString());
		} else {
		    plugin.logMessage("paintingbreak was not set, so paintingbreak is set to true!");
		}
	    }
	    adventourcopyworldsettings.paintingbreak(paintingbreak);
	    // Add instance to adventourcopyworld index hashmap
	    plugin.adventourcopyworldsettings.put(world_old.getName(),
		    adventourcopyworldsettings);
	    if (plugin.debuggingToggle) {
		plugin.logMessage("Done loading settings.yml file!");
	    }
	} else {

	    // If the old hashsymbol for the adventourcopyworld exists then
	    // remove it!
	    if (plugin.adventourcopyworldsettings.containsKey(world_old.getName())) {
		// Remove old hashsymbol from adventourcopyworld hashmap
		plugin.adventourcopyworldsettings.remove(world_old.getName());
	    }
	    // Save resource file
	    plugin.saveResource("settings.yml", true);
	    // Move the default settings file into the world folder
	    this.adventourmovefolder.moveFolder("plugins/AdvenTour/settings.yml",
		    world_old.getName() + "/settings.yml");
	    // Run this method again just to load data
	    world = this.loadCopyWorldSettings(world_old, world);
	}
	return world;
    }

    /**
     * Gives the world's spawn moved to the block centre by adding 0.5 to X and Z: a spawn at x 10,
     * z -3 becomes 10.5, -2.5. For a copy world, the template is looked up in
     * plugin.mainWorldsWorlds by the "<main>_" prefix. If the template has a setSpawnEye entry and
     * both spawns sit on the same block, the stored yaw and pitch are also applied.
     */
    public Location getNewLocation(World world) {
	Location old_spawn;
	Location location_new = world.getSpawnLocation();
	// Check if world is a made world of one of our main worlds
	World eyeWorld = world;
	String worldName = world.getName();
	// Loop through all our main worlds and see if the name of this world
	// starts with a main world
	for (String worldN : plugin.mainWorlds) {
	    // If it does, then set this world as our eye world
	    if (worldName.startsWith(worldN + "_")) {
		eyeWorld = plugin.mainWorldsWorlds.get(worldN);
	    }
	}
	// Block coordinates are compared, so the stored view direction is applied only while the
	// copy's spawn still matches the template's; a spawn moved inside the copy gets the plain
	// centred location.
	if (plugin.setSpawnEye.containsKey(eyeWorld.getName())
		&& eyeWorld.getSpawnLocation().getBlockX() == location_new
			.getBlockX()
		&& eyeWorld.getSpawnLocation().getBlockY() == location_new
			.getBlockY()
		&& eyeWorld.getSpawnLocation().getBlockZ() == location_new
			.getBlockZ()) {
	    old_spawn = eyeWorld.getSpawnLocation();
	    // Center player at spawn point
	    location_new = new Location(world, old_spawn.getX() + 0.5,
		    old_spawn.getY(), old_spawn.getZ() + 0.5,
		    plugin.adventoursetspawn.getSpawnEyeYaw(eyeWorld),
		    plugin.adventoursetspawn.getSpawnEyePitch(eyeWorld));
	} else {
	    // Add from old location
	    old_spawn = location_new;
	    // Without yaw and pitch arguments the new Location faces yaw 0, pitch 0.
	    location_new = new Location(world, old_spawn.getX() + 0.5,
		    old_spawn.getY(), old_spawn.getZ() + 0.5);

	}
	return location_new;
    }

    /**
     * Defaults to the lobby spawn; a position saved in spawnWorld by onPlayerQuit takes priority
     * and is removed once used. Both teleports go through AdvenTourRunnable one tick later rather
     * than inside the join event. Then, if the player has a copy folder, has no spawnWorldTime
     * entry and is not in the lobby, they are told about it.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
	Player player = event.getPlayer();
	World world = Bukkit.getServer().getWorld(plugin.lobbyWorld);
	Location location = this.getNewLocation(world);
	if (plugin.spawnWorld.containsKey(player)) {
	    location = plugin.spawnWorld.get(player);
	    // Teleport player to saved world
	    plugin.getServer()
		    .getScheduler()
		    .scheduleSyncDelayedTask(
			    plugin,
			    new AdvenTourRunnable(location, player, plugin), 1L);
	    // Removing the entry makes the saved position a one-time return point.
	    plugin.spawnWorld.remove(player);
	} else if (!player.getLocation().equals(location)) {
	    // Teleport player to world spawn
	    plugin.getServer()
		    .getScheduler()
		    .scheduleSyncDelayedTask(
			    plugin,
			    new AdvenTourRunnable(location, player, plugin), 1L);
	}
	// Only the first folder, in mainWorlds order, is announced.
	if (playerWorlds(player).size() > 0) {
	    if (!plugin.spawnWorldTime.containsKey(player)
		    && !player.getWorld().getName().equals(plugin.lobbyWorld)) {
		playerWorldMessage(player, playerWorlds(player).get(0));
	    }
	}
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerQuit(PlayerQuitEvent event) {
	// Declared final because the anonymous Runnable below captures these values.
	final Player player = event.getPlayer();
	final World world = player.getWorld();

	playeren = player;
	worldet = world;

	// Runs playerLeaveWorld one tick later, so the check happens after the quit has been processed
	// rather than while the player is still counted in the world.
	plugin.getServer().getScheduler()
		.scheduleSyncDelayedTask(plugin, new Runnable() {
		    @Override
		    public void run() {
			playerLeaveWorld(world, player);
		    }
		}, 1L);

	// Remember the player's position if he/she is not in the lobby
	if (!player.getWorld().getName().equals(plugin.lobbyWorld)) {
	    // Saves the position that onPlayerJoin sends the player back to; spawnWorldTime gets
	    // plugin.worldPositionSave alongside it, and onPlayerJoin skips the world message while
	    // that entry exists.
	    plugin.spawnWorld.put(player, player.getLocation());
	    plugin.spawnWorldTime.put(player, plugin.worldPositionSave);
	    // Clears per-player entries so the plugin's maps keep no data for a player who has left.
	    if (plugin.playerTimeQuestionMinPassed.containsKey(player)) {
		plugin.playerTimeQuestionMinPassed.remove(player);
	    }
	}
	// Remove player from afktime
	if (plugin.playerAfkTime.containsKey(player)) {
	    plugin.playerAfkTime.remove(player);
	}
	// Remove player from playerAfkTimeLocation
	if (plugin.playerAfkTimeLocation.containsKey(player)) {
	    plugin.playerAfkTimeLocation.remove(player);
	}
	if (plugin.playerChat.containsKey(player)) {
	    plugin.playerChat.remove(player);
	}
	// Removes the player's entity from the world after all the state above has been recorded.
	player.remove();
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerChangedWorld(PlayerChangedWorldEvent event) {
	// Get world and player
	World fromWorld = event.getFrom();
	// At this point the player is already in the new world, so fromWorld can be handled as a world
	// being left.
	Player player = event.getPlayer();
	// Handle the world the player has left
	playerLeaveWorld(fromWorld, player);
	// After changing world set the world the player is joining
	String worldName = player.getWorld().getName();
	// Check if world is a main world
	String worldN = plugin.getIfMainWorld(worldName);
	// players.yml is read fresh from disk on each world change, so values saved by
	// onPlayerTeleport are current.
	customConfigurationFile = new File(plugin.getDataFolder(),
		"players.yml");
	customConfig = YamlConfiguration.loadConfiguration(customConfigurationFile);
	// The ".world" entry is written by onPlayerTeleport when a player teleports out of a copy
	// world and removed by removePlayerFromPlayersFile.
	String worldet = customConfig.getString(player.getName()
			+ ".world");
	// If world name contains _ then its propably a sub world of one of our
	// worlds
	if (worldName.contains("_")) {
	    // The inventory wipe applies only when no position is saved, the new world name contains
	    // "_", getIfMainWorld returns a value, and the player is neither op nor in creative mode.
	    if (worldet == null) {
		if (worldN != null && !player.isOp()) {
		    if (player.getGameMode() != GameMode.CREATIVE) {
			Inventory inven = player.getInventory();
			// Clears only when something is held: size counts occupied slots, and each armour slot
			// is tested through getAmount.
			if (this.size(inven.getContents()) != 0
			        || player.getInventory().getBoots().getAmount() != 0
			        || player.getInventory().getLeggings()
			                .getAmount() != 0
			        || player.getInventory().getChestplate()
			                .getAmount() != 0
			        || player.getInventory().getHelmet()
			                .getAmount() != 0) {
			    inven.clear();
			    player.getInventory().setBoots(null);
			    player.getInventory().setLeggings(null);
			    player.getInventory().setChestplate(null);
			    player.getInventory().setHelmet(null);
			    player.sendMessage(ChatColor.GOLD + plugin.inventoryClear);
			}
		    }
		}
	    }
	}
	// Check if player's world is reset
	if (!plugin.resettingWorld.containsKey(player)) {
	    // If player is not the only player in the world
	    if (player.getWorld().getPlayers().size() > 0
		    && !player.getWorld().getName().equals(plugin.lobbyWorld)) {
		// Display player joined message
		for (Player playeren : player.getWorld().getPlayers()) {
		    // The joining player is in the world's list too, so they are skipped and only the
		    // others get the join message.
		    if (playeren != player) {
			playeren.sendMessage(ChatColor.BLUE
				+ plugin.playerJoin.replaceAll("\\$player",
					player.getName()));
		    }
		}
	    }
	    // Replace player chat text and display status message
	    if (plugin.useBuildInChat) {
		// Entering the lobby drops the player's chat-world entry, with a message only if that
		// entry named another world; entering any other world maps the player's chat to that
		// world's name.
		if (player.getWorld().getName().equals(plugin.lobbyWorld)) {
		    if (plugin.playerChat.containsKey(player)) {
			if (!plugin.playerChat.get(player).equals(
				plugin.lobbyWorld)) {
			    player.sendMessage(ChatColor.BLUE
				    + "You just entered the lobby chat!");
			}
			plugin.playerChat.remove(player);
		    }
		} else {
		    player.sendMessage(ChatColor.BLUE + "You have changed chat to world: " + player.getWorld().getName());
		    plugin.playerChat.put(player, player.getWorld().getName());
		}
	    }
	    // Add player to playerTimeQuestionMinPassed again so he/she can ask
	    // to activate the spawn again
	    plugin.playerTimeQuestionMinPassed.put(player, 0);
	    // The reset-command count starts again in each world the player enters.
	    if (plugin.resetCommandTimesUsed.containsKey(player)) {
		plugin.resetCommandTimesUsed.remove(player);
	    }
	    // The status line is sent from the player's new world.
	    playersInWorldMessage(player.getWorld(), player);
	}
    }

    /**
     * When a player teleports away from a copy world (any world whose name starts with "<main>_"),
     * records the from-location in players.yml under the player's name. It fires for every
     * teleport out of such a world, including moves within it. Example: bob leaving castle_bob at
     * (12.3, 70.0, -4.8) stores bob.x 12.3, bob.z -4.8, bob.y 70.0 and bob.world castle_bob.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerTeleport(PlayerTeleportEvent event) {
	Player player = event.getPlayer();
	String playerName = player.getName();
	Location location = event.getFrom();
	String worldName = location.getWorld().getName();
	if (!worldName.equals(plugin.lobbyWorld)) {
	    for (String worldN : plugin.mainWorlds) {
	        if (worldName.startsWith(worldN + "_")) {
	            customConfigurationFile = new File(plugin.getDataFolder(), "players.yml");
	            customConfig = YamlConfiguration.loadConfiguration(customConfigurationFile);
	            // Look for defaults in the jar
	            InputStream defConfigStream = plugin.getResource("players.yml");
	            if (defConfigStream != null) {
			YamlConfiguration defConfig = YamlConfiguration
				.loadConfiguration(defConfigStream);
			customConfig.setDefaults(defConfig);
	            } else {
			plugin.logMessage("Plugin error: Error while loading config file players.yml");
	            }
	            String worldet = customConfig.getString(player.getName()
		            + ".world");
	            if (worldet != null) {
		        customConfig.set(playerName + ".x", location.getX());
		        customConfig.set(playerName + ".z", location.getZ());
		        customConfig.set(playerName + ".y", location.getY());
		        customConfig.set(playerName + ".world", worldName);
	            } else {
		        // Sections for a player without a saved world are created first; both branches end
		        // by writing the same four values.
		        customConfig.createSection(playerName);
		        customConfig.createSection(playerName + ".x");
		        customConfig.createSection(playerName + ".z");
		        customConfig.createSection(playerName + ".y");
		        customConfig.createSection(playerName + ".world");
		        customConfig.set(playerName + ".x", location.getX());
		        customConfig.set(playerName + ".z", location.getZ());
		        customConfig.set(playerName + ".y", location.getY());
		        customConfig.set(playerName + ".world", worldName);
	            }
	            if (customConfig == null || customConfigurationFile == null) {
		        break;
	            }
	            try {
			// Only the log line reports a failed save; the teleport itself goes ahead unaffected.
			customConfig.save(customConfigurationFile);
	            } catch (IOException ex) {
			plugin.logMessage("Could not save config to "
				+ customConfigurationFile);
	            }
	        }
	    }
	}
    }

    /**
     * Returns the saved players.yml position when the location lies in a copy world whose name
     * equals the saved ".world" value; otherwise the location is returned unchanged. Example:
     * location in castle_bob at (0, 64, 0) and saved castle_bob at (12.3, 70.0, -4.8) gives (12.3,
     * 70.0, -4.8) in the same world.
     */
    public Location getPlayerSpawnLocation(Player player, Location location) {
	Location location_new = location;
	String worldName = location.getWorld().getName();
	for (String worldN : plugin.mainWorlds) {
	    if (worldName.startsWith(worldN + "_")) {
		String playerName = player.getName();
		customConfigurationFile = new File(plugin.getDataFolder(),
			"players.yml");
		customConfig = YamlConfiguration
			.loadConfiguration(customConfigurationFile);
		// Look for defaults in the jar
		InputStream defConfigStream = plugin.getResource("players.yml");
		if (defConfigStream != null) {
		    YamlConfiguration defConfig = YamlConfiguration
			    .loadConfiguration(defConfigStream);
		    customConfig.setDefaults(defConfig);
		} else {
		    plugin.logMessage("Plugin error: Error while loading config file players.yml");
		}
		String worldet = customConfig.getString(player.getName()
			+ ".world");
		Double x = null;
		Double y = null;
		Double z = null;
		if (worldet != null && worldName.equals(worldet)) {
		    // Each coordinate falls back to the given location's value when its key is missing.
		    x = customConfig.getDouble(playerName + ".x",
			    location.getX());
		    y = customConfig.getDouble(playerName + ".y",
			    location.getY());
		    z = customConfig.getDouble(playerName + ".z",
			    location.getZ());
		    location_new = new Location(location.getWorld(), x, y, z);
		}
		// The new Location has no yaw or pitch, so when the saved point equals the given one the
		// original object is returned to keep its view direction.
		if (location.getX() == location_new.getX()
			&& location.getY() == location_new.getY()
			&& location.getZ() == location_new.getZ()
			&& worldName.equals(worldet)) {
		    location_new = location;
		}
	    }
	}
	return location_new;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerRespawn(PlayerRespawnEvent event) {
	Player player = event.getPlayer();
	// Sets the respawn point to the spawn of the world the player died in; at HIGHEST priority
	// this is applied after the choices of lower-priority handlers.
	event.setRespawnLocation(player.getWorld().getSpawnLocation());
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDeath(PlayerDeathEvent event) {
	Player player = event.getEntity();
	// Moves the dying player to their current world's spawn.
	player.teleport(player.getWorld().getSpawnLocation());
    }

    // Remove player from players.yml file if player is deleting the world_usr
    // world
    public void removePlayerFromPlayersFile(String player) {
	// Reads players.yml, removes the player's whole entry, and writes the file back.
	this.customConfigurationFile = new File(plugin.getDataFolder(),
		"players.yml");
	customConfig = YamlConfiguration
		.loadConfiguration(customConfigurationFile);
	// Look for defaults in the jar
	InputStream defConfigStream = plugin.getResource("players.yml");
	if (defConfigStream != null) {
	    YamlConfiguration defConfig = YamlConfiguration
		    .loadConfiguration(defConfigStream);
	    customConfig.setDefaults(defConfig);
	} else {
	    plugin.logMessage("Plugin error: Error while loading config file players.yml");
	}
	String worldet = customConfig.getString(player + ".world");
	if (worldet != null) {
	    // Setting a path to null removes it, so the whole section with x, y, z and world goes;
	    // without a saved world the file is saved unchanged.
	    customConfig.set(player, null);
	}
	if (customConfig == null || customConfigurationFile == null) {
	    return;
	}
	try {
	    customConfig.save(customConfigurationFile);
	} catch (IOException ex) {
	    plugin.logMessage("Could not save config to "
		    + customConfigurationFile);
	}
    }

    // Count the occupied inventory slots
    public int size(ItemStack[] inventory) {

	// Counts non-null stacks, so an empty inventory gives 0 regardless of its slot count.
	int i = 0;

	for (ItemStack stack : inventory) {
	    if (stack != null) {
		i++;
	    }
	}

	return i;
    }

    // Get player's worlds
    public List<String> playerWorlds(Player player) {
	// For each main world in order, looks for "<main>_<player>" first in the inactive folder and
	// then at the root, adding at most one path per main world; the list is empty when the player
	// has no copy. Example: minecraft_folder "/srv", mains ["castle","forest"] and castle_bob at
	// the root gives ["/srv/castle_bob"].
	List<String> worldList = new ArrayList<String>();
	for (String worldN : plugin.mainWorlds) {
	    String worldName = worldN + "_" + player.getName();
	    // Get current dir
	    String currentdir = plugin.minecraft_folder;
	    File folder = new File(currentdir + "/inactive/" + worldName);
	    File folder_root = new File(currentdir + "/" + worldName);
	    if (folder.exists()) {
		worldList.add(currentdir + "/inactive/" + worldName);
	    } else if (folder_root.exists()) {
		worldList.add(currentdir + "/" + worldName);
	    }
	}
	return worldList;
    }

    public void playerWorldMessage(Player player, String worldPath) {
	// Keeps the text from the last "/" on, then drops that slash: "/srv/inactive/castle_bob"
	// becomes "/castle_bob" and then "castle_bob".
	worldPath = worldPath.substring(worldPath.lastIndexOf("/"));
	worldPath = worldPath.substring(1);
	// Remembers the offered world name for this player.
	plugin.playerWorldChoice.put(player, worldPath);
	// Send message to player telling him/her that he/she has a world
	player.sendMessage(ChatColor.GREEN
		+ plugin.worldMessage.replaceAll("\\$world", worldPath));
    }

    public void playersInWorldMessage(World world, Player player) {
	// The player list text comes from the plugin; the count check below uses the world's own list,
	// in which the player is included.
	String players = plugin.getPlayersInWorld(world, player);
	if (players != "" && world != null) {
	    List<Player> players_list = world.getPlayers();
	    // A size of 1 means the asking player is alone in the world.
	    if (players_list.size() == 1) {
		player.sendMessage(ChatColor.GOLD
			+ "You're the only user in this world!");
	    } else {
		player.sendMessage(ChatColor.GOLD + "Players in this world: "
			+ plugin.getPlayersInWorld(world, player));
	    }
	}
    }

    // If player is leaving world
    public void playerLeaveWorld(World world, Player player) {
	// An empty world that is not listed in doNotUnload is unloaded with saving, and a copy world's
	// folder then moves to inactive, so the moved files hold the saved state. Otherwise, unless
	// the player is resetting, everyone still in the world is told the player left.
	List<Player> worldPlayers = world.getPlayers();

	if (worldPlayers.size() < 1) {
	    if (!plugin.doNotUnload.contains(world.getName())) {
		// Unloading comes before the folder move so the world is no longer loaded when its files
		// are relocated.
		Bukkit.getServer().unloadWorld(world, true);

		// Get the world name of the player dir
		String worldName = world.getName();
		// If its a world of one of the main worlds then move it to the
		// inactive folder
		for (String worldN : plugin.mainWorlds) {
		    if (worldName.startsWith(worldN + "_")) {
		        this.adventourmovefolder.moveFolder(worldName,
			    "inactive/" + worldName);
		    }
		}

		// Update world list
		AdvenTourStatus adventourstatus = new AdvenTourStatus(plugin);
		// The status refresh runs only after an unload, when the set of loaded worlds has changed.
		adventourstatus.changeStatus();
	    }
	} else if (!plugin.resettingWorld.containsKey(player)) {
	    // Loop through world players and send message to them, that
	    // player is leaving
	    for (Player playeren : world.getPlayers()) {
		playeren.sendMessage(ChatColor.BLUE
			+ plugin.playerLeave.replaceAll("\\$player",
				player.getName()));
		// Logs the leaving player's name once for each player told.
		plugin.logMessage(player.getName());

	    }
	}
    }
}
