/*
 * Spends one player interaction to set the spawn and view of the player's current world, once /at
 * setspawn has turned the player's setSpawn flag on, and then turns the flag off.
 */
package dk.cyvavo;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;

public class AdvenTourPlayerInteract implements Listener {
	private AdvenTour plugin;
	
	public AdvenTourPlayerInteract(AdvenTour instance) { 
	    plugin = instance;
	}
	
	// After '/at setspawn' the next click sets the spawn and view of the world the player stands in
	@EventHandler(priority=EventPriority.HIGHEST)
	public void onPlayerInteract(PlayerInteractEvent event){
		Player player = event.getPlayer();
		
		// Having no entry means the flag is off. The action and block are not checked and the
		// event is not cancelled, so any click or interaction counts.
		if(plugin.setSpawn.get(player) != null && plugin.setSpawn.get(player)){
			plugin.adventoursetspawn.setSpawnEye(player.getWorld(), player.getLocation());
			player.sendMessage(ChatColor.GREEN + "The spawn of '" + player.getWorld().getName() + "' has been set where you stand, facing your way!");
			plugin.setSpawn.put(player, false);
		}
	}
}
