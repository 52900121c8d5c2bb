/*
 * Bukkit plugin entry point that holds the shared state the other AdvenTour classes read and write
 * through its public fields and maps, most of them keyed by Player. On enable it registers
 * listeners and loads the configuration. It registers the chat listener only when a chat flag is
 * set, and binds every command to an executor. It then unloads empty nether and end worlds, loads
 * saved status blocks, spawn eye, admin block positions and portals, and prepares the inactive and
 * chat log folders. tpToWorld is the common path for moving a player into a world or back to the
 * lobby, and it refreshes status afterwards.
 */
package dk.cyvavo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Besides the lifecycle hooks, this class is a shared store: helper objects receive this instance
 * in their constructors and read or change its fields directly, so field names and types are part
 * of their contract.
 */
public class AdvenTour extends JavaPlugin {
    private Logger log = Logger.getLogger("Minecraft");
    public String pluginDirPath;
    public String lobbyWorld;
    public String inventoryClear;
    public String worldMessage;
    public String playerJoin;
    public String playerLeave;
    public File configFile;
    /**
     * Base names of main worlds; getIfMainWorld matches world names that start with one of these
     * plus an underscore.
     */
    public List<String> mainWorlds = new ArrayList<String>();
    public List<String> doNotUnload = new ArrayList<String>();
    public Map<Player, Location> pos1 = new HashMap<Player, Location>();
    public Map<Player, Location> pos2 = new HashMap<Player, Location>();
    public Map<Player, Boolean> worldLeave = new HashMap<Player, Boolean>();
    public Map<Player, Boolean> setSpawn = new HashMap<Player, Boolean>();
    public Map<String, Location> setSpawnEye = new HashMap<String, Location>();
    public Map<Player, Boolean> statusMode = new HashMap<Player, Boolean>();
    public Map<Player, Boolean> adminMode = new HashMap<Player, Boolean>();
    public Map<Player, Integer> playerTimeQuestionMinPassed = new HashMap<Player, Integer>();
    public Map<Player, String> playerTimeQuestionMinQuestion = new HashMap<Player, String>();
    public Map<Player, String> playerWorldChoice = new HashMap<Player, String>();
    public Map<Player, String> worldInvitation = new HashMap<Player, String>();
    public Map<Player, Integer> worldInvitationTime = new HashMap<Player, Integer>();
    public Map<Player, Integer> worldRequestTime = new HashMap<Player, Integer>();
    public Map<Player, Integer> playerAfkTime = new HashMap<Player, Integer>();
    public Map<Player, Location> playerAfkTimeLocation = new HashMap<Player, Location>();
    public Map<String, AdvenTourCopyWorldSettings> adventourcopyworldsettings = new HashMap<String, AdvenTourCopyWorldSettings>();
    /**
     * Chat name a player has switched to; AdvenTourChat treats players without an entry as
     * chatting in their current world.
     */
    public Map<Player, String> playerChat = new HashMap<Player, String>();
    /**
     * Loaded World objects by name; loadAdminPositions resolves saved block locations through this
     * map, so a name missing here yields a location with a null world.
     */
    public Map<String, World> mainWorldsWorlds = new HashMap<String, World>();
    public Map<Player, Integer> resetCommandTimesUsed = new HashMap<Player, Integer>();
    /**
     * A player present here skips the allowance check in tpToWorld and gets no arrival messages.
     */
    public Map<Player, Boolean> resettingWorld = new HashMap<Player, Boolean>();
    /**
     * While a player has an entry here, tpToWorld teleports to the location passed in instead of
     * computing a spawn point.
     */
    public Map<Player, Location> spawnWorld = new HashMap<Player, Location>();
    public Map<Player, Integer> spawnWorldTime = new HashMap<Player, Integer>();
    public ArrayList<Location> statusBlocks = new ArrayList<Location>();
    /**
     * Block locations persisted in blocklocations.yml by AdvenTourAdminModeSave.
     */
    public ArrayList<Location> allowBlocks = new ArrayList<Location>();
    public List<String> active_worlds = new ArrayList<String>();
    public List<AdvenTourPortals> portals = new ArrayList<AdvenTourPortals>();
    public Integer playerTimeQuestionMin;
    public Integer playerTimeQuestionAnswerMin;
    public Integer maxWorlds;
    public Integer worldInvitationTimeLimit;
    public Integer worldRequestTimeLimit;
    public Integer playerAfkTimeLimit;
    public Integer logFileSize;
    public Integer maxUseOfResetCommand;
    public Integer worldPositionSave;
    public Boolean usePortals = true;
    public Boolean statusPortals = false;
    public Boolean debuggingToggle = true;
    public Boolean useBuildInChat = true;
    public Boolean logChatMessages = true;
    public Boolean enableResetCommand = true;
    public AdvenTourWorlds adventourworlds = new AdvenTourWorlds(this);
    public AdvenTourStatus adventourstatus = new AdvenTourStatus(this);
    private AdvenTourPlayers adventourplayers = new AdvenTourPlayers(this);
    public AdvenTourSetSpawn adventoursetspawn = new AdvenTourSetSpawn(this);
    public AdvenTourAdminModeSave adventouradminmodesave = new AdvenTourAdminModeSave(this);
    public AdvenTourChat adventourchat = new AdvenTourChat(this);
    /**
     * Relative to the server root until onEnable prefixes minecraft_folder; AdvenTourChat writes
     * to the absolute form.
     */
    public String chatLogPath = "/plugins/AdvenTour/chat";
    public String minecraft_folder = "";
    public AdvenTourConfig adventourconfig = new AdvenTourConfig(this);    
    
    public void onEnable() {
    	// The data folder is plugins/<name>, so two parent steps reach the server root, e.g.
    	// /srv/mc/plugins/AdvenTour becomes /srv/mc.
    	minecraft_folder = this.getDataFolder().getParentFile().getAbsoluteFile().getParentFile().getAbsolutePath();
        PluginManager pm = this.getServer().getPluginManager();
        
        pm.registerEvents(new AdvenTourPortalEnter(this), this);
        pm.registerEvents(new AdvenTourPlayerInteract(this), this);
        pm.registerEvents(new AdvenTourBlockPhysics(), this);
        pm.registerEvents(adventourworlds, this);
        pm.registerEvents(adventourstatus, this);
        pm.registerEvents(new AdvenTourWorldEvents(this), this);
        pm.registerEvents(new AdvenTourVehicleEvents(this), this);
        pm.registerEvents(new AdvenTourPlayerMove(this), this);
        
        // The chat decision below reads useBuildInChat and logChatMessages, so it has to come
        // after the configuration is loaded.
        adventourconfig.loadConfig();
        
        // One listener both relays and logs, so it is registered when either feature is on; with
        // both off, chat goes through without this plugin's listener or permission check.
        if (useBuildInChat || logChatMessages) {
        		if (useBuildInChat){
        			logMessage("Build in chat is ACTIVATED!");
        		} else{
        			logMessage("Build in chat is DEACTIVATED!");
        		}

        		if (logChatMessages){
        			logMessage("Log chat messages is ACTIVATED!");
        		} else{
        			logMessage("Log chat messages is DEACTIVATED!");
        		}
        		
        		pm.registerEvents(adventourchat, this);
        } else{
			logMessage("Build in chat is DEACTIVATED!");
			logMessage("Log chat messages is DEACTIVATED!");
        }
        
        // Each command gets its own executor instance; they share state through this plugin
        // object.
        this.getCommand("adventour").setExecutor(new AdvenTourCommandExecutor(this));
        this.getCommand("at").setExecutor(new AdvenTourCommandExecutor(this));
        this.getCommand("answer").setExecutor(new AdvenTourCommandExecutor(this));
        this.getCommand("world").setExecutor(new AdvenTourCommandExecutor(this));
        this.getCommand("leave").setExecutor(new AdvenTourCommandExecutor(this));
        this.getCommand("players").setExecutor(new AdvenTourCommandExecutor(this));
        this.getCommand("invite").setExecutor(new AdvenTourCommandExecutor(this));
        this.getCommand("request").setExecutor(new AdvenTourCommandExecutor(this));
        this.getCommand("reset").setExecutor(new AdvenTourCommandExecutor(this));
        this.getCommand("pkick").setExecutor(new AdvenTourCommandExecutor(this));
        this.getCommand("inchat").setExecutor(new AdvenTourCommandExecutor(this));
        this.getCommand("chat").setExecutor(new AdvenTourCommandExecutor(this));
        this.getCommand("friends").setExecutor(new AdvenTourCommandExecutor(this));
        
        // Nether and end are unloaded, with saving, only when loaded and holding no players.
        if ((Bukkit.getWorld("world_nether") != null) && (Bukkit.getWorld("world_nether").getPlayers().size() < 1)){
        	Bukkit.getServer().unloadWorld(Bukkit.getWorld("world_nether"), true);
        }
        
        if ((Bukkit.getWorld("world_the_end") != null) && (Bukkit.getWorld("world_the_end").getPlayers().size() < 1)){
        	Bukkit.getServer().unloadWorld(Bukkit.getWorld("world_the_end"), true);
        }
        
        // Status blocks are loaded before changeStatus so the first refresh has them to update.
        adventourstatus.loadStatusBlocks();
        adventourstatus.changeStatus();
        adventourplayers.playerTimeQuestion();
        String currentdir = minecraft_folder;
        // The folder for inactive worlds sits in the server root; a failed mkdir is logged, not
        // thrown.
        File source = new File(currentdir + "/inactive");
        if (!source.exists()) {
            if (source.mkdir()){
                logMessage("Created dir 'inactive' in root, for inactive worlds!");
            } else {
                logMessage("Could not create dir 'inactive' in root, for inactive worlds!");
            }
        }
        adventoursetspawn.loadSpawnEye();
        // mkdir creates only the last folder, so plugins/AdvenTour must already exist for this to
        // succeed.
        source = new File(currentdir + chatLogPath);
        if (!source.exists()) {
            if (source.mkdir()){
                logMessage("Created dir 'chat' in plugin folder, for chat log!");
            } else {
                logMessage("Could not create dir 'chat' in plugin folder, for chat log!");
            } 
         }
        // From here on, chatLogPath is absolute and chat logging writes below it.
        chatLogPath = currentdir + chatLogPath;
        // createNewFile leaves an existing log.txt unchanged, so earlier chat lines survive a
        // restart.
        source = new File(chatLogPath + "/log.txt");
        try {
            source.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        adventouradminmodesave.loadAdminPositions();
        new AdvenTourLoadPortals(this).loadPortals();
        logMessage("Enabled.");
    }
    
    public void onDisable() {
        // Stops every scheduled task of this plugin so none keeps running after disable.
        Bukkit.getServer().getScheduler().cancelTasks(this);
        logMessage("Disabled.");
    }
    
    /**
     * Writes to the shared server logger as 'name version: msg', using the plugin's description.
     */
    protected void logMessage(String msg) {
        PluginDescriptionFile pdFile = this.getDescription();
        log.info(pdFile.getName() + " " + pdFile.getVersion() + ": " + msg);
    }
    
    /**
     * Moves a player into world when they may enter it or are resetting; mode true lets
     * adventourworlds swap in the player's copy of world first. Otherwise the player is sent to
     * the lobby by a recursive call with mode false. Status is refreshed at the end of each call,
     * so that path refreshes twice.
     */
    public void tpToWorld(World world, Location location, Player player, Boolean mode){
        if (adventourworlds.copyWorldAllowed(world, player.getName()) || resettingWorld.containsKey(player)){
        	if (mode)
        		world = adventourworlds.isAndGetCopyWorld(world, player);
        	
            Location location_tp = location;
            
            // Without a spawnWorld entry the location argument is ignored, and a fresh point in
            // the possibly swapped world is adjusted to the player's spawn.
            if (!spawnWorld.containsKey(player)){
	            location_tp  = adventourworlds.getNewLocation(world);        
	            location_tp = adventourworlds.getPlayerSpawnLocation(player, location_tp);
            }

            player.teleport(location_tp);
            
            // Resetting players skip messages and the worldLeave reset, but setSpawn is cleared in
            // both cases.
            if (!resettingWorld.containsKey(player)){
	            if (location_tp.getWorld().getName().equals(lobbyWorld)){
	                // A player arriving in the lobby is reminded of the first of their worlds, if
	                // they have any.
	                if (adventourworlds.playerWorlds(player).size() > 0){
	                    adventourworlds.playerWorldMessage(player, adventourworlds.playerWorlds(player).get(0));
	                }
	            } else{
	                player.sendMessage(ChatColor.GREEN + "You are now in '" + location_tp.getWorld().getName() + "'");
	            }      
	            getPlayersInWorld(world, player);
            	worldLeave.put(player, false);
            }
            setSpawn.put(player, false); 
        } else{
        	player.sendMessage(ChatColor.RED +  "Theres no more availeble worlds!");
            World theLobby = Bukkit.getWorld(lobbyWorld);      
            // This location is computed from the refused world; the recursive call uses it only
            // when the player has a spawnWorld entry.
            location = adventourworlds.getNewLocation(world);
            tpToWorld(theLobby, location, player, false);
        }
        
        adventourstatus.changeStatus();
    }
    
    /**
     * Joins the list names of all players in world, each followed by ', ', so two players give 'A,
     * B, ' and an empty world gives ''; the player argument is not read.
     */
    public String getPlayersInWorld(World world, Player player){
        List<Player> players = world.getPlayers();
        String playerString = "";
        for(Player playerList : players){
            playerString += playerList.getPlayerListName() + ", "; 
        }
        
        return playerString;
    }
    
    /**
     * Returns the last mainWorlds entry that, followed by '_', prefixes worldName, else null: with
     * mainWorlds [survival], 'survival_2' gives 'survival' while 'survival' alone gives null.
     */
    public String getIfMainWorld(String worldName){
    	String answer = null;    	
        for(String worldN : mainWorlds){
            if (worldName.startsWith(worldN + "_")){
            	answer = worldN;
            }
        }    
    	return answer;
    }

}
