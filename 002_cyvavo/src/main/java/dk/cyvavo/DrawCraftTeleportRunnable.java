/*
 * Moves a player to a stored location and then sets their game mode. The player, target and mode
 * are fixed at construction and applied when run.
 */
package dk.cyvavo;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;

public class DrawCraftTeleportRunnable implements Runnable {

    private Player player;
    private Location location = null;
    private GameMode gamemode;

    public DrawCraftTeleportRunnable(Player player, Location location, GameMode gamemode) {
        this.player = player;
        this.location = location;
        this.gamemode = gamemode;
    }

    public void run() {
        // Teleport comes first, then the game mode change.
        player.teleport(this.location);
        player.setGameMode(gamemode);
    }
}
