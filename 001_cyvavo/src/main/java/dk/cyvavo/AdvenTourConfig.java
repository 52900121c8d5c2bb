/*
 * Reads config.yml from the plugin's data folder, backed by the copy bundled in the jar, and
 * copies each setting into fields on the plugin object for the rest of the program to read.
 * Message templates get a built-in English text when their key is absent. It then resolves every
 * world listed under "worlds": it takes the already-loaded world or creates it, records it in the
 * plugin's name-to-world map, and unloads it again when no player is in it.
 */
package dk.cyvavo;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class AdvenTourConfig {

	private AdvenTour plugin;
	private FileConfiguration customConfig = null;
	/**
	 * Resolved on the first call and reused by later calls, so a reload rereads the same file.
	 */
	private File customConfigurationFile = null;

	public AdvenTourConfig(AdvenTour instance) {
		plugin = instance;	
	}
	
	public void loadConfig() {
		
		// Only on the first call: if the file doesn't exist yet, saveDefaultConfig writes the
		// jar's bundled config.yml there so the load below has something to read.
		if (customConfigurationFile == null) {
			customConfigurationFile = new File(plugin.getDataFolder(), "config.yml");
			if(!customConfigurationFile.exists())
				plugin.saveDefaultConfig();
		}
		
		customConfig = YamlConfiguration.loadConfiguration(customConfigurationFile);
		
		// Look for defaults in the jar
		InputStream defConfigStream = plugin.getResource("config.yml");
		// Defaults must be attached before the reads below, so that a key missing from the file
		// falls back to the jar's value. Without a jar copy, missing keys give Bukkit's empty
		// values: null for strings, 0 for ints and false for booleans.
		if (defConfigStream != null) {
		    YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
		    customConfig.setDefaults(defConfig);
		} else {
			plugin.logMessage("Plugin error: Error while loading config file config.yml");
		}
		
		String lobby = customConfig.getString("lobby");
		List<String> worldList = customConfig.getStringList("worlds");
		List<String> donotunload = customConfig.getStringList("donotunload");
		Boolean usePortals = customConfig.getBoolean("usePortals");
		Integer maxWorlds = customConfig.getInt("maxWorlds");
		Integer playerTimeQuestionMin = customConfig.getInt("playerTimeQuestionMin");
		Integer playerTimeQuestionAnswerMin = customConfig.getInt("playerTimeQuestionAnswerMin");
		Integer worldInvitationTimeLimit = customConfig.getInt("worldInvitationTimeLimit");
		Integer worldRequestTimeLimit = customConfig.getInt("worldRequestTimeLimit");
		Integer playerAfkTimeLimit = customConfig.getInt("playerAfkTime");
		
		Boolean debuggingToggle = customConfig.getBoolean("debugging");
		Integer logFileSize = customConfig.getInt("logFileSize");
		
		Boolean useBuildInChat = customConfig.getBoolean("useBuildInChat");
		Boolean logChatMessages = customConfig.getBoolean("logChatMessages");
		
		Boolean enableResetCommand = customConfig.getBoolean("enableResetCommand");
		Integer maxUseOfResetCommand = customConfig.getInt("maxUseOfResetCommand");
		Integer worldPositionSave = customConfig.getInt("worldPositionSave");
		
		plugin.inventoryClear = "";
		plugin.worldMessage = "";
		plugin.playerJoin = "";
		plugin.playerLeave = "";
		
		// getString gives null only when the key is absent from both the file and the jar
		// defaults, and each null is replaced by a hard-coded message. Placeholders such as $world
		// and $player are kept in the text as written.
		String inventoryClear = customConfig.getString("inventoryClear");
		String worldMessage = customConfig.getString("worldMessage");
		String playerJoin = customConfig.getString("playerJoin");
		String playerLeave = customConfig.getString("playerLeave");
		
		if(inventoryClear != null) {
			plugin.inventoryClear = inventoryClear;
		}
		else {
			plugin.inventoryClear = "Your inventory has been cleared for this adventuremap!";
		}
		if(worldMessage != null) {
			plugin.worldMessage = worldMessage;
		}
		else {
			plugin.worldMessage = "You already have a world ($world)! Type '/answer yes' to tp to it, '/answer no' to delete it or nothing to stay in the lobby!";
		}
		if(playerJoin != null) {
			plugin.playerJoin = playerJoin;
		}
		else {
			plugin.playerJoin = "$player just joined the world!";
		}
		if(playerLeave != null) {
			plugin.playerLeave = playerLeave;
		}
		else {
			plugin.playerLeave = "$player just left the world!";
		}
		if(worldPositionSave != null) {
			plugin.worldPositionSave = worldPositionSave;
		}
		else {
			plugin.worldPositionSave = 5;
		}
		//Toggle to make it so some worlds are not unloaded
		if(donotunload != null)
			plugin.doNotUnload.addAll(donotunload);			
		
		if (maxUseOfResetCommand != null) {
			plugin.maxUseOfResetCommand = maxUseOfResetCommand;
		}
		else {
			plugin.maxUseOfResetCommand = 1;
		}
		if (enableResetCommand != null) {
			plugin.enableResetCommand = enableResetCommand;
		}
		else {
			plugin.enableResetCommand = true;
		}
		if (logChatMessages != null) {
			plugin.logChatMessages = logChatMessages;
		}
		else {
			plugin.logChatMessages = true;
		}
		if (useBuildInChat != null) {
			plugin.useBuildInChat = useBuildInChat;
		}
		else {
			plugin.useBuildInChat = true;
		}
		if (logFileSize != null)  {
			plugin.logFileSize = logFileSize;
		}
		else {
			plugin.logFileSize = 1048576;
		}
		if (debuggingToggle != null)
			plugin.debuggingToggle = debuggingToggle;
		else
			plugin.debuggingToggle = true;
		if (playerAfkTimeLimit != null)
			plugin.playerAfkTimeLimit = playerAfkTimeLimit;
		else
			plugin.logMessage("Couldn't load 'playerAfkTimeLimit' from config.yml");
		if (worldInvitationTimeLimit != null)
			plugin.worldInvitationTimeLimit = worldInvitationTimeLimit;
		else
			plugin.logMessage("Couldn't load 'worldInvitationTimeLimit' from config.yml");
		if (worldRequestTimeLimit != null)
			plugin.worldRequestTimeLimit = worldRequestTimeLimit;
		else
			plugin.logMessage("Couldn't load 'worldRequestTimeLimit' from config.yml");
		if (playerTimeQuestionAnswerMin != null)
			plugin.playerTimeQuestionAnswerMin = playerTimeQuestionAnswerMin;
		else
			plugin.logMessage("Couldn't load 'playerTimeQuestionAnswerMin' from config.yml");
		if (playerTimeQuestionMin != null)
			plugin.playerTimeQuestionMin = playerTimeQuestionMin;
		else
			plugin.logMessage("Couldn't load 'playerTimeQuestionMin' from config.yml");		
		if (maxWorlds != null)
			plugin.maxWorlds = maxWorlds;
		else
			plugin.logMessage("Couldn't load 'maxWorlds' from config.yml");
		if (usePortals != null)
			plugin.usePortals = usePortals;
		else
			plugin.logMessage("Couldn't load 'usePortals' from config.yml");
		plugin.logMessage("Lobby world: " + lobby);
		// Stored as read, so a lobby key that is missing everywhere leaves the plugin's lobby name
		// null.
		plugin.lobbyWorld = lobby;
		if (worldList != null) {
			// Cleared before refilling so that a reload replaces the list instead of appending to
			// it.
			plugin.mainWorlds.clear();
			plugin.mainWorlds.addAll(worldList);			
			// Builds a log line that ends with a trailing separator; for example, worlds a and b
			// give "Worlds loaded: a, b, ".
			String loadedWorlds = "Worlds loaded: ";
			for (String worldN : plugin.mainWorlds) {				
				loadedWorlds = loadedWorlds+worldN+", ";
			}
			
			for (String worldN : plugin.mainWorlds) {
				//Use the world if the server already has it loaded, otherwise create it
				World mainWorld = Bukkit.getWorld(worldN);
				if(mainWorld == null) {
					// Errors are caught and logged per world, so one bad entry doesn't stop the
					// remaining worlds from being resolved.
					try {
						// A name ending in _nether, such as "world_nether", is created with the
						// nether environment. Any other name uses WorldCreator's default
						// environment.
						if(worldN.endsWith("_nether")) {						
							mainWorld = new WorldCreator(worldN).environment(World.Environment.NETHER).createWorld();
						}
						else {
							mainWorld = new WorldCreator(worldN).createWorld();
						}
					}
					catch (Exception e) {
						plugin.logMessage("Could not add the main world: "+worldN);
						plugin.logMessage(e.toString());
					}
				}
				// Stored even when creation failed, so a name can map to null and readers of this
				// map must allow for that.
				plugin.mainWorldsWorlds.put(worldN, mainWorld);
				//Unload the main world if no players are in it
				if(mainWorld != null) {
					List<Player> playersInWorld = mainWorld.getPlayers();
					// Unloaded with saving when empty, so resolving the worlds here doesn't keep
					// them resident. The map still holds the World object afterwards.
					if(playersInWorld.size() < 1) {
						Bukkit.getServer().unloadWorld(mainWorld, true);
					}	
				}
			}
			plugin.logMessage(loadedWorlds);
		}
		else
			plugin.logMessage("Theres was found no worlds in config.yml");		
		if (plugin.mainWorlds == null) {
			plugin.logMessage("Something is not working!");
		}
	}
}
