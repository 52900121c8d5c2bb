// Stand-in for the Bukkit API: kinds of creatures.
package org.bukkit.entity;

public enum EntityType {
	CREEPER, ENDERMAN, ZOMBIE, SKELETON, SPIDER
}
