// Stand-in for the Bukkit API: a minecart or boat in a world.
package org.bukkit.entity;

import org.bukkit.Location;

public class Vehicle extends Entity {
	public Vehicle(Location location) {
		super(location);
	}
}
