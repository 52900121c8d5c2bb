// Stand-in for the Bukkit API: the order handlers run in, first to last.
package org.bukkit.event;

public enum EventPriority {
	/**
	 * Bukkit also has LOWEST, LOW, HIGH and MONITOR. Only these two exist here.
	 */
	NORMAL, HIGHEST
}
