// Stand-in for the Bukkit API: fired before a player is teleported.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class PlayerTeleportEvent extends PlayerMoveEvent {

	/**
	 * Bukkit has more causes.
	 */
	public enum TeleportCause {
		PLUGIN, NETHER_PORTAL, END_PORTAL
	}

	private final TeleportCause cause;

	public PlayerTeleportEvent(Player player, Location from, Location to, TeleportCause cause) {
		super(player, from, to);
		this.cause = cause;
	}

	public TeleportCause getCause() {
		return cause;
	}
}
