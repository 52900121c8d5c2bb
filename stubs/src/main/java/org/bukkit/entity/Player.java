// Stand-in for the Bukkit API: a connected player, the same object each time the name joins.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends Entity implements CommandSender {
	private final String name;
	private final PlayerInventory inventory = new PlayerInventory();
	private final Map<String, Boolean> permissions = new HashMap<String, Boolean>();
	private boolean op;
	private GameMode gameMode = GameMode.SURVIVAL;
	public int heldSlot = 0;

	public Player(String name, Location location) {
		super(location);
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public String getPlayerListName() {
		return name;
	}

	@Override
	public void sendMessage(String message) {
		Bukkit.getServer().print("[" + name + "] " + ChatColor.stripColor(message));
	}

	@Override
	public boolean hasPermission(String node) {
		if (permissions.containsKey(node)) {
			return permissions.get(node);
		}
		return op || Bukkit.getServer().permissionDefault(node);
	}

	public void setPermission(String node, boolean value) {
		permissions.put(node, value);
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode gameMode) {
		this.gameMode = gameMode;
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public ItemStack getItemInHand() {
		ItemStack item = inventory.getItem(heldSlot);
		return item == null ? new ItemStack(org.bukkit.Material.AIR, 0) : item;
	}

	/** Moves the player: false when the world is not loaded or a handler cancels the teleport. */
	public boolean teleport(Location to) {
		if (to == null || to.getWorld() == null || Bukkit.getWorld(to.getWorld().getName()) != to.getWorld()) {
			return false;
		}
		PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to, PlayerTeleportEvent.TeleportCause.PLUGIN);
		Bukkit.getServer().getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			return false;
		}
		setLocation(to);
		return true;
	}

	/** The server places the player; PlayerChangedWorldEvent fires when the world changed. */
	public void setLocation(Location to) {
		World from = location.getWorld();
		location = new Location(to.getWorld(), to.getX(), to.getY(), to.getZ(), to.getYaw(), to.getPitch());
		if (from != to.getWorld() && Bukkit.getServer().isOnline(this)) {
			Bukkit.getServer().getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from));
		}
	}

	public void remove() {
		// a player is not removed from the server this way; they leave when they quit
	}
}
