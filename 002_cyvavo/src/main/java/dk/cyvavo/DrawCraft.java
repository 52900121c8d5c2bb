/*
 * Runs a drawing and guessing game. At enable it reads config.yml and the saved games, buttons and
 * points, then keeps running games, points, set-up progress and join buttons in public maps that
 * the listener and command executors reach through the plugin. onEnable reads the settings first,
 * then loads games, buttons and points through DrawCraftConfigFile, and only then registers the
 * listener and the executors for "drawcraft" and "dc". The helpers find a player's game by
 * scanning each game's players, test and clear the block box between two corners, and add a player
 * to a game.
 */
package dk.cyvavo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class DrawCraft extends JavaPlugin {

    /**
     * Logs through the shared "Minecraft" logger, so each message carries the "[DrawCraft]" prefix
     * written by hand.
     */
    public Logger log = Logger.getLogger("Minecraft");

    // Settings from config.yml
    public Integer roundLength;
    public Integer lastWordsNumber;
    public List<String> guessWords;
    public Integer firstGuessedWordPoints;
    public Integer guessedWordPoints;
    public Integer allPlayersGuessedWordDrawerPoints;
    public int wand;
    public boolean logChatINGame;
    public boolean logChatNOTInGame;
    public boolean saveJoiningLocation;
    /**
     * Filled in onEnable from names matched upper-cased against Material. Unknown names are logged
     * and skipped, so a list of only unknown names leaves this empty.
     */
    public List<Material> allowedBlocks = new ArrayList<Material>();
    public boolean usePluginToDenyPlacingBlocks;
    public boolean usePluginToDenyBreakingBlocks;

    // Games, points, set-up steps and join buttons
    public Map<String, DrawCraftGame> gameInfo = new HashMap<String, DrawCraftGame>();
    /**
     * Keyed by name rather than by Player object.
     */
    public Map<String, Integer> playerPoints = new HashMap<String, Integer>();
    public Map<Player, Integer> playerCreateStep = new HashMap<Player, Integer>();
    public Map<Player, String> playerCreateName = new HashMap<Player, String>();
    /**
     * Location keys use Location's equals and hashCode, so a lookup must use the exact coordinates
     * the button was stored with.
     */
    public Map<Location, String> buttonLocations = new HashMap<Location, String>();
    public Map<Player, String> buttonAdd = new HashMap<Player, String>();
    public DrawCraftConfigFile drawcraftconfigfile = new DrawCraftConfigFile(this);

    @Override
    public void onEnable() {
        // Load config
        this.saveDefaultConfig();
        roundLength = this.getConfig().getInt("roundLength");
        lastWordsNumber = this.getConfig().getInt("lastWordsNumber");
        guessWords = this.getConfig().getStringList("guessWords");
        firstGuessedWordPoints = this.getConfig().getInt("firstGuessedWordPoints");
        guessedWordPoints = this.getConfig().getInt("guessedWordPoints");
        allPlayersGuessedWordDrawerPoints = this.getConfig().getInt("allPlayersGuessedWordDrawerPoints");
        wand = this.getConfig().getInt("wand");
        logChatINGame = this.getConfig().getBoolean("logChatINGame");
        logChatNOTInGame = this.getConfig().getBoolean("logChatNOTInGame");
        saveJoiningLocation = this.getConfig().getBoolean("saveJoiningLocation");
        for (String block : this.getConfig().getStringList("allowedBlocks")) {
            // Names are upper-cased before lookup, so "wool" and "WOOL" both match.
            Material material = Material.getMaterial(block.toUpperCase());
            if (material != null) {
                allowedBlocks.add(material);
            } else {
                log.info("[DrawCraft] Unknown block in allowedBlocks: " + block);
            }
        }
        usePluginToDenyPlacingBlocks = this.getConfig().getBoolean("usePluginToDenyPlacingBlocks");
        usePluginToDenyBreakingBlocks = this.getConfig().getBoolean("usePluginToDenyBreakingBlocks");

        // Load games, buttons and points
        drawcraftconfigfile.loadGames();
        drawcraftconfigfile.loadButtons();
        drawcraftconfigfile.loadPoints();

        // Register events and commands
        this.getServer().getPluginManager().registerEvents(new DrawCraftListener(this), this);
        // Each command name gets its own executor instance.
        this.getCommand("drawcraft").setExecutor(new DrawCraftCommandExecutor(this));
        this.getCommand("dc").setExecutor(new DrawCraftCommandExecutor(this));

        log.info("[DrawCraft] Enabled.");
    }

    @Override
    public void onDisable() {
        log.info("[DrawCraft] Disabled.");
    }

    /**
     * The game a player is in
     *
     * @param player
     *            A Player object
     * @return the game's name, or null
     */
    public String playerIsInGame(Player player) {
        // Returns the first game, in HashMap order, whose player list holds the player, or null if
        // no game does.
        for (Map.Entry<String, DrawCraftGame> entry : gameInfo.entrySet()) {
            if (entry.getValue().gamePlayers.contains(player)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Whether a location lies in the box two corners span, edges included
     */
    public boolean inArea(Location corner1, Location corner2, Location location) {
        // A location in another world is outside the box, whatever its coordinates.
        if (!location.getWorld().equals(corner1.getWorld())) {
            return false;
        }
        // min and max order each axis, so either corner may be the larger one. For corners 0 64 0
        // and 9 66 0, the point 3 65 0 is inside and 3 68 0 is not.
        return Math.min(corner1.getBlockX(), corner2.getBlockX()) <= location.getBlockX() && location.getBlockX() <= Math.max(corner1.getBlockX(), corner2.getBlockX())
                && Math.min(corner1.getBlockY(), corner2.getBlockY()) <= location.getBlockY() && location.getBlockY() <= Math.max(corner1.getBlockY(), corner2.getBlockY())
                && Math.min(corner1.getBlockZ(), corner2.getBlockZ()) <= location.getBlockZ() && location.getBlockZ() <= Math.max(corner1.getBlockZ(), corner2.getBlockZ());
    }

    /**
     * Wipes the drawing: every block in the box two corners span becomes air
     */
    public void deleteCube(Location corner1, Location corner2) {
        // Both corners are included and the blocks lie in corner1's world. Corners 0 64 0 and 9 66
        // 0 clear 10 × 3 × 1 = 30 blocks.
        for (int x = Math.min(corner1.getBlockX(), corner2.getBlockX()); x <= Math.max(corner1.getBlockX(), corner2.getBlockX()); x++) {
            for (int y = Math.min(corner1.getBlockY(), corner2.getBlockY()); y <= Math.max(corner1.getBlockY(), corner2.getBlockY()); y++) {
                for (int z = Math.min(corner1.getBlockZ(), corner2.getBlockZ()); z <= Math.max(corner1.getBlockZ(), corner2.getBlockZ()); z++) {
                    corner1.getWorld().getBlockAt(x, y, z).setType(Material.AIR);
                }
            }
        }
    }

    /**
     * A player joins a game and is taken to its viewer spawn
     */
    public void joinGame(Player player, String game) {
        // Saving comes before the teleport, so the stored location is where the player stood
        // before joining.
        if (saveJoiningLocation) {
            drawcraftconfigfile.savePlayer(player);
        }
        // The game name must be a key of gameInfo, since get is used here without a check.
        gameInfo.get(game).gamePlayers.add(player);
        player.teleport(gameInfo.get(game).viewer_spawn);
        gameInfo.get(game).messagePlayers(ChatColor.GREEN + player.getDisplayName() + " joined the game!");
        // updateGame runs after the player is added and announced, so it sees the new player.
        gameInfo.get(game).updateGame();
    }
}
