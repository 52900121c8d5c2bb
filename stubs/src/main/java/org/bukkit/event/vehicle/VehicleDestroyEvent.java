// Stand-in for the Bukkit API: fired when a vehicle is about to be destroyed, by an attacker or none.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class VehicleDestroyEvent extends Event implements Cancellable {
	private final Vehicle vehicle;
	private final Entity attacker;

	public VehicleDestroyEvent(Vehicle vehicle, Entity attacker) {
		this.vehicle = vehicle;
		this.attacker = attacker;
	}

	public Vehicle getVehicle() {
		return vehicle;
	}

	public Entity getAttacker() {
		return attacker;
	}
}
