// Stand-in for the Bukkit API: a stack of items of one type and data value.
package org.bukkit.inventory;

import org.bukkit.Material;

public class ItemStack {
	private final Material type;
	private final int amount;
	private final byte data;

	public ItemStack(Material type, int amount) {
		this(type, amount, (short) 0, (byte) 0);
	}

	/**
	 * Damage is ignored, unlike Bukkit.
	 */
	public ItemStack(Material type, int amount, short damage, Byte data) {
		this.type = type;
		this.amount = amount;
		this.data = data;
	}

	public Material getType() {
		return type;
	}

	public int getAmount() {
		return amount;
	}

	@Override
	public String toString() {
		return type + ":" + data;
	}
}
