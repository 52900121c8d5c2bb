/*
 * Cancels vehicle destruction in copy worlds whose main world's settings have vechiledestroy set
 * to false. It does nothing when the setting is true or null, or when the world has no main world
 * or settings entry.
 */
package dk.cyvavo;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.vehicle.VehicleDestroyEvent;

public class AdvenTourVehicleEvents implements Listener {
	private AdvenTour plugin;
	
	public AdvenTourVehicleEvents(AdvenTour instance) { 
	    plugin = instance;
	}
	
	@EventHandler(priority=EventPriority.HIGHEST)
	public void onVehicleDestroy(VehicleDestroyEvent event){
		if(event.isCancelled()){
			return;
		}
		
        // Uses the attacker's world when there is an attacker, otherwise the vehicle's own.
        String worldName = (event.getAttacker() != null ? event.getAttacker() : event.getVehicle()).getWorld().getName();
        
    	String worldN = plugin.getIfMainWorld(worldName);
    	
    	if(worldN != null){
			if(plugin.adventourcopyworldsettings.containsKey(worldN)){
	    		AdvenTourCopyWorldSettings adventourcopyworldsettings =  plugin.adventourcopyworldsettings.get(worldN);
				if(adventourcopyworldsettings.vechiledestroy != null){
					if(!adventourcopyworldsettings.vechiledestroy){
						event.setCancelled(true);
					}
				}	
	    	}
    	}
	}
}
