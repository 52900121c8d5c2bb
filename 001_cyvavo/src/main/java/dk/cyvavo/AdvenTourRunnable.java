package dk.cyvavo;

import org.bukkit.Location;
import org.bukkit.entity.Player;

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
	    plugin.tpToWorld(location.getWorld(), location, player, true);
	}
	
}
