/*
 * Stores DrawCraft state as YAML in the plugin's data folder: games.yml holds box corners and
 * spawns, buttons.yml holds join buttons, points.yml holds points, and players.yml holds where a
 * player stood before joining. Every write goes through save, which logs an IOException instead of
 * throwing it. Game and player saves load the existing file and change only their own key. Button
 * and point saves rebuild the whole file from the plugin's in-memory maps, so entries removed
 * there vanish from disk.
 */
package dk.cyvavo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class DrawCraftConfigFile {

    private DrawCraft plugin;

    public DrawCraftConfigFile(DrawCraft instance) {
        plugin = instance;
    }

    private File file(String name) {
        return new File(plugin.getDataFolder(), name);
    }

    private void save(FileConfiguration config, String name) {
        try {
            config.save(file(name));
        } catch (IOException ex) {
            plugin.log.info("[DrawCraft] Could not save config to " + file(name));
        }
    }

    /**
     * Writes six keys under path. For game "arena" these are "arena.left_cube_pos.world", ".x",
     * ".y", ".z", ".yaw" and ".pitch".
     */
    private void setLocation(FileConfiguration config, String path, Location location) {
        config.set(path + ".world", location.getWorld().getName());
        config.set(path + ".x", location.getX());
        config.set(path + ".y", location.getY());
        config.set(path + ".z", location.getZ());
        config.set(path + ".yaw", location.getYaw());
        config.set(path + ".pitch", location.getPitch());
    }

    /**
     * Missing numbers read as 0. Yaw and pitch come back as doubles and are narrowed to float. The
     * world is looked up by name, so it resolves only if that world is loaded.
     */
    private Location getLocation(FileConfiguration config, String path) {
        return new Location(Bukkit.getWorld(config.getString(path + ".world")), config.getDouble(path + ".x"), config.getDouble(path + ".y"),
                config.getDouble(path + ".z"), (float) config.getDouble(path + ".yaw"), (float) config.getDouble(path + ".pitch"));
    }

    /**
     * Saves a game's drawing box and spawns to games.yml
     */
    public void saveGame(String game) {
        FileConfiguration config = YamlConfiguration.loadConfiguration(file("games.yml"));
        DrawCraftGame theGame = plugin.gameInfo.get(game);
        setLocation(config, game + ".left_cube_pos", theGame.left_cube_pos);
        setLocation(config, game + ".right_cube_pos", theGame.right_cube_pos);
        setLocation(config, game + ".drawer_spawn", theGame.drawer_spawn);
        setLocation(config, game + ".viewer_spawn", theGame.viewer_spawn);
        save(config, "games.yml");
    }

    public void loadGames() {
        FileConfiguration config = YamlConfiguration.loadConfiguration(file("games.yml"));
        // Only top-level keys are read, and each key is a game name. A game loaded under a name
        // already in gameInfo replaces it.
        for (String game : config.getKeys(false)) {
            DrawCraftGame theGame = new DrawCraftGame(plugin);
            theGame.gameName = game;
            theGame.left_cube_pos = getLocation(config, game + ".left_cube_pos");
            theGame.right_cube_pos = getLocation(config, game + ".right_cube_pos");
            theGame.drawer_spawn = getLocation(config, game + ".drawer_spawn");
            theGame.viewer_spawn = getLocation(config, game + ".viewer_spawn");
            plugin.gameInfo.put(game, theGame);
        }
    }

    /**
     * Saves a button that joins a game
     */
    public void saveButton(String game, Location location, Player player) {
        // buttonLocations is keyed by Location, so placing a button at a location that already has
        // one points it at the new game.
        plugin.buttonLocations.put(location, game);
        plugin.buttonAdd.remove(player);
        saveButtons();
        player.sendMessage(ChatColor.GOLD + "Button to DrawCraft game '" + game + "' saved!");
    }

    public void deleteButton(String game, Location location) {
        plugin.buttonLocations.remove(location);
        saveButtons();
    }

    /**
     * Buttons are stored as a list of maps with world, x, y and z only, so yaw and pitch are not
     * kept.
     */
    private void saveButtons() {
        FileConfiguration config = new YamlConfiguration();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map.Entry<Location, String> button : plugin.buttonLocations.entrySet()) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("game", button.getValue());
            map.put("world", button.getKey().getWorld().getName());
            map.put("x", button.getKey().getX());
            map.put("y", button.getKey().getY());
            map.put("z", button.getKey().getZ());
            list.add(map);
        }
        config.set("Buttons", list);
        save(config, "buttons.yml");
    }

    public void loadButtons() {
        FileConfiguration config = YamlConfiguration.loadConfiguration(file("buttons.yml"));
        // Each value goes through toString and parseDouble, so a coordinate read back as an
        // Integer or a Double parses the same way.
        for (Map<?, ?> button : config.getMapList("Buttons")) {
            plugin.buttonLocations.put(new Location(Bukkit.getWorld(button.get("world").toString()), Double.parseDouble(button.get("x").toString()),
                    Double.parseDouble(button.get("y").toString()), Double.parseDouble(button.get("z").toString())), button.get("game").toString());
        }
    }

    /**
     * Saves every player's points to points.yml
     */
    public void savePoints() {
        // The file is built from scratch, so it holds exactly the players in playerPoints, one
        // top-level key each.
        FileConfiguration config = new YamlConfiguration();
        for (Map.Entry<String, Integer> points : plugin.playerPoints.entrySet()) {
            config.set(points.getKey(), points.getValue());
        }
        save(config, "points.yml");
    }

    public void loadPoints() {
        FileConfiguration config = YamlConfiguration.loadConfiguration(file("points.yml"));
        for (String player : config.getKeys(false)) {
            plugin.playerPoints.put(player, config.getInt(player));
        }
    }

    /**
     * Saves where a player stood, and their game mode, when they joined a game
     */
    public void savePlayer(Player player) {
        FileConfiguration config = YamlConfiguration.loadConfiguration(file("players.yml"));
        // The entry is keyed by player name, so joining again overwrites the earlier saved
        // position and game mode.
        setLocation(config, player.getName(), player.getLocation());
        config.set(player.getName() + ".gamemode", player.getGameMode().name());
        save(config, "players.yml");
    }

    /**
     * Brings a joining player back to where they stood before they joined a game
     */
    public void loadPlayer(Player player) {
        FileConfiguration config = YamlConfiguration.loadConfiguration(file("players.yml"));
        // The saved world name is the marker that an entry exists. The teleport and game-mode
        // restore run one server tick later, and the entry is deleted right away, so a second call
        // finds nothing.
        if (config.getString(player.getName() + ".world") != null) {
            plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new DrawCraftTeleportRunnable(player, getLocation(config, player.getName()),
                    GameMode.valueOf(config.getString(player.getName() + ".gamemode"))), 1L);
            config.set(player.getName(), null);
            save(config, "players.yml");
        }
    }
}
