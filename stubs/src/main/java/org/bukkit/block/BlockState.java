// Stand-in for the Bukkit API: a snapshot of a block's state.
package org.bukkit.block;

public interface BlockState {
}
