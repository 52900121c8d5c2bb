/*
 * Cancels, at highest priority, every block physics update whose changed type is the portal block;
 * all other updates pass unchanged.
 */
package dk.cyvavo;

import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPhysicsEvent;

public class AdvenTourBlockPhysics implements Listener{ 
	
    @EventHandler(priority = EventPriority.HIGHEST)
	public void onBlockPhysics(BlockPhysicsEvent event) { 		
		if(event.getChangedType() != Material.PORTAL){
			return;
		}
		
		if(event.getChangedType() == Material.PORTAL){
			event.setCancelled(true);
		}
		
    }
}
