// Stand-in for the Bukkit API: a painting hanging in a world.
package org.bukkit.entity;

import org.bukkit.Location;

public class Painting extends Entity {
	public Painting(Location location) {
		super(location);
	}
}
