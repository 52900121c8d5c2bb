/*
 * On each respawn, moves the player to their current world's spawn location exactly as stored,
 * without the tp command's half-block centring.
 */
package dk.cyvavo;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerRespawnEvent;

public class ExactSpawnEvents implements Listener {

	@EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {

		event.getPlayer().teleport(event.getPlayer().getWorld().getSpawnLocation());
		
	}
	
}
