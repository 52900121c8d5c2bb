// Stand-in for the Bukkit API: fired when a creature is about to spawn.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class CreatureSpawnEvent extends Event implements Cancellable {

	/**
	 * Bukkit has many more spawn reasons; this stub has only two.
	 */
	public enum SpawnReason {
		NATURAL, SPAWNER_EGG
	}

	private final Location location;
	private final EntityType type;
	private final SpawnReason reason;

	public CreatureSpawnEvent(Location location, EntityType type, SpawnReason reason) {
		this.location = location;
		this.type = type;
		this.reason = reason;
	}

	public Location getLocation() {
		return location;
	}

	public EntityType getEntityType() {
		return type;
	}

	public SpawnReason getSpawnReason() {
		return reason;
	}
}
