package dk.cyvavo;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Teleports one player to the location it was built with each time it runs.
 */
public class AdvenTourRunnable implements Runnable {
	private Location location;
	private Player player;
	private AdvenTour plugin;
	
	public AdvenTourRunnable(Location cLocation, Player cPlayer, AdvenTour instance) { 
	    plugin = instance;
	    location = cLocation;
	    player = cPlayer;
	}

	@Override
	public void run() {
	    // A map copy is unloaded when its last player quits, so go through its map to bring it back
	    String mainWorld = plugin.getIfMainWorld(location.getWorld().getName());
	    // When the name has no main world, the location's own world is used.
	    plugin.tpToWorld(mainWorld != null ? plugin.mainWorldsWorlds.get(mainWorld) : location.getWorld(), location, player, true);
	}
	
}
