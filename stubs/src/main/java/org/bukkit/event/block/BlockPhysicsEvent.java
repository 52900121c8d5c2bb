// Stand-in for the Bukkit API: fired when a block is checked by physics; a portal block breaks unless cancelled.
package org.bukkit.event.block;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class BlockPhysicsEvent extends Event implements Cancellable {
	private final Block block;

	public BlockPhysicsEvent(Block block) {
		this.block = block;
	}

	public Material getChangedType() {
		return block.getType();
	}
}
