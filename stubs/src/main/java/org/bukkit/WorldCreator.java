// Stand-in for the Bukkit API: loads a world from its folder, or creates the folder when the world is new.
package org.bukkit;

public class WorldCreator {
	private final String name;

	public WorldCreator(String name) {
		this.name = name;
	}

	public static WorldCreator name(String name) {
		return new WorldCreator(name);
	}

	public WorldCreator environment(World.Environment environment) {
		// the stand-in's worlds differ only by name and what is stored in their folders
		return this;
	}

	public World createWorld() {
		return Bukkit.getServer().createWorld(name);
	}
}
