// Stand-in for the Bukkit API: a player's inventory with its four armour slots.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
	private final ItemStack[] armour = new ItemStack[4];

	private ItemStack armour(int slot) {
		return armour[slot] == null ? new ItemStack(Material.AIR, 0) : armour[slot];
	}

	public ItemStack getBoots() {
		return armour(0);
	}

	public ItemStack getLeggings() {
		return armour(1);
	}

	public ItemStack getChestplate() {
		return armour(2);
	}

	public ItemStack getHelmet() {
		return armour(3);
	}

	public void setBoots(ItemStack item) {
		armour[0] = item;
	}

	public void setLeggings(ItemStack item) {
		armour[1] = item;
	}

	public void setChestplate(ItemStack item) {
		armour[2] = item;
	}

	public void setHelmet(ItemStack item) {
		armour[3] = item;
	}
}
