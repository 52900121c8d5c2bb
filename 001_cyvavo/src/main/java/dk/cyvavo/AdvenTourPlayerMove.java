/*
 * Listens for player moves. When a move is not cancelled and the player stands inside any portal's
 * box, it teleports them to the spawn of that portal's target world. If that world is not loaded,
 * it is loaded or created first.
 */
package dk.cyvavo;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public class AdvenTourPlayerMove implements Listener {
  private AdvenTour plugin;

  public AdvenTourPlayerMove(AdvenTour instance) {
    this.plugin = instance;
  }

  @EventHandler
  public void onPlayerMove(PlayerMoveEvent event) {
    if (event.isCancelled()) {
      return;
    }
    if (this.plugin.portals.size() > 0) {
      Player player = event.getPlayer();
      // The loop does not stop at a match, so a player inside several portals gets one teleport
      // per match.
      for (AdvenTourPortals portal : this.plugin.portals)
        if ((portal.sameWorld(player.getWorld().getName())) && 
          (portal.inArena(player.getLocation().toVector()))) {
          World world = Bukkit.getServer().getWorld(portal.getWorld());
          if (world == null) {
            // Target world is not loaded yet, so load or create it first
            world = WorldCreator.name(portal.getWorld()).createWorld();
            this.plugin.tpToWorld(world, Bukkit.getServer().getWorld(portal.getWorld()).getSpawnLocation(), 
              player, true);
          }
          else if (world.getSpawnLocation() != null)
            this.plugin.tpToWorld(world, Bukkit.getServer().getWorld(portal.getWorld()).getSpawnLocation(), 
              player, true);
        }
    }
  }
}
