/*
 * Cancels creature spawns and painting breaks according to per-world Boolean settings. Both
 * handlers run at HIGHEST priority and skip events that are already cancelled. Each passes the
 * event's world name through plugin.getIfMainWorld and uses the result as the key into
 * plugin.adventourcopyworldsettings. A null flag never restricts anything; only an explicit false
 * cancels.
 */
package dk.cyvavo;

import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.painting.PaintingBreakEvent;

public class AdvenTourWorldEvents implements Listener {
    private AdvenTour plugin;
    /**
     * Reassigned on each filtered spawn in onCreatureSpawn, so it holds only the settings from the
     * most recent lookup.
     */
    private AdvenTourCopyWorldSettings adventourcopyworldsettings;

    //Creates a new instance of AdvenTourWorldEvents
    public AdvenTourWorldEvents(AdvenTour instance) {
        plugin = instance;
    }

    @EventHandler (priority = EventPriority.HIGHEST)
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        if (event.isCancelled())
            return;
        // Spawns from spawn eggs are never filtered, whatever the world settings say.
        if (event.getSpawnReason().equals(CreatureSpawnEvent.SpawnReason.SPAWNER_EGG))
            return;
        String worldName = event.getLocation().getWorld().getName();
        String worldN = plugin.getIfMainWorld(worldName);
        EntityType creature = event.getEntityType();

        // Worlds with no mapped name or no settings entry are left alone.
        if (worldN == null || !plugin.adventourcopyworldsettings.containsKey(worldN))
            return;

        adventourcopyworldsettings = plugin.adventourcopyworldsettings.get(worldN);

        // A null mobs flag lets every spawn through, even if a per-type flag is false.
        if (adventourcopyworldsettings.mobs == null)
            return;

        // With mobs false, every creature type is cancelled. With mobs true, only the five listed
        // types are checked; for example, mobs=true and creeper=false cancels creepers but lets
        // zombies through.
        if (!adventourcopyworldsettings.mobs) {
            event.setCancelled(true);
        }
        else if (creature.equals(EntityType.CREEPER)) {
            if (adventourcopyworldsettings.creeper == null || adventourcopyworldsettings.creeper)
                return;
            else
                event.setCancelled(true);
        }
        else if (creature.equals(EntityType.ENDERMAN)) {
            if (adventourcopyworldsettings.enderman == null || adventourcopyworldsettings.enderman)
                return;
            else
                event.setCancelled(true);
        }
        else if (creature.equals(EntityType.ZOMBIE)) {
            if (adventourcopyworldsettings.zombie == null || adventourcopyworldsettings.zombie)
                return;
            else
                event.setCancelled(true);
        }
        else if (creature.equals(EntityType.SKELETON)) {
            if (adventourcopyworldsettings.skeleton == null || adventourcopyworldsettings.skeleton)
                return;
            else
                event.setCancelled(true);
        }
        else if (creature.equals(EntityType.SPIDER)) {
            if (adventourcopyworldsettings.spider == null || adventourcopyworldsettings.spider)
                return;
            else
                event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPaintingBreak(final PaintingBreakEvent event) {
        if (event.isCancelled())
            return;
        final String worldName = event.getPainting().getLocation().getWorld().getName();
        final String worldN = plugin.getIfMainWorld(worldName);

        if (worldN != null && plugin.adventourcopyworldsettings.containsKey(worldN)) {
            AdvenTourCopyWorldSettings adventourcopyworldsettings = plugin.adventourcopyworldsettings.get(worldN);

            // A paintingbreak value of null or true lets the break go ahead.
            if (adventourcopyworldsettings.paintingbreak != null && !adventourcopyworldsettings.paintingbreak) {
               event.setCancelled(true);
            }
        }
    }
}
