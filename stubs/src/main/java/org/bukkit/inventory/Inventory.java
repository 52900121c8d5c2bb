// Stand-in for the Bukkit API: numbered slots holding item stacks.
package org.bukkit.inventory;

public class Inventory {
	/**
	 * Fixed at 36 slots.
	 */
	private final ItemStack[] contents = new ItemStack[36];

	public ItemStack[] getContents() {
		return contents.clone();
	}

	public ItemStack getItem(int slot) {
		return contents[slot];
	}

	public void setItem(int slot, ItemStack item) {
		contents[slot] = item;
	}

	public void clear() {
		java.util.Arrays.fill(contents, null);
	}
}
