// Stand-in for the Bukkit API: the base of all events; the cancellable ones implement Cancellable.
package org.bukkit.event;

/**
 * Unlike Bukkit, every event here carries a cancelled flag.
 */
public abstract class Event {
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}
}
