// Stand-in for the Minecraft server's console: starts the server in a folder with plug-ins and runs one action a line.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Painting;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.painting.PaintingBreakEvent;
import org.bukkit.event.vehicle.VehicleDestroyEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;

public class Console {
	private final Server server;
	private final MemoryEconomy economy = new MemoryEconomy();
	private final MemoryPermission permission = new MemoryPermission();
	private final CommandSender sender = new CommandSender() {
		@Override
		public void sendMessage(String message) {
			server.print("[console] " + ChatColor.stripColor(message));
		}

		@Override
		public boolean hasPermission(String node) {
			return true;
		}

		@Override
		public String getName() {
			return "CONSOLE";
		}
	};

	/** Starts the server in the folder and loads each plug-in (a jar or a classes folder). */
	public Console(File folder, PrintStream out, String... plugins) throws Exception {
		server = new Server(folder, out);
		// as if Vault, an economy plug-in and a permissions plug-in were installed
		server.getServicesManager().register(Economy.class, economy);
		server.getServicesManager().register(Permission.class, permission);
		for (String plugin : plugins) {
			server.loadPlugin(new File(plugin));
		}
	}

	public Server getServer() {
		return server;
	}

	public static void main(String[] args) throws Exception {
		Console console = new Console(new File("."), System.out, args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			console.run(line);
		}
		console.server.stop();
	}

	/** Runs one line of a session; blank lines and lines starting with # are skipped. */
	public void run(String line) {
		line = line.trim();
		if (line.isEmpty() || line.startsWith("#")) {
			return;
		}
		server.print("> " + line);
		String[] w = line.split(" +");
		try {
			if (w.length > 1 && w[1].startsWith("/")) {
				server.dispatchCommand(w[0].equals("console") ? sender : player(w[0]), line.substring(line.indexOf('/') + 1));
				return;
			}
			switch (w[0]) {
			case "join":
				server.join(w[1], w.length > 2 && w[2].equals("op"));
				break;
			case "quit":
				server.quit(player(w[1]));
				break;
			case "chat":
				chat(player(w[1]), line.split(" +", 3)[2]);
				break;
			case "wait":
				for (int i = Integer.parseInt(w[1]); i > 0; i--) {
					server.getScheduler().tick();
				}
				break;
			case "world":
				server.createWorld(w[1]);
				break;
			case "tp":
				player(w[1]).teleport(new Location(server.createWorld(w[2]), d(w[3]), d(w[4]), d(w[5]), w.length > 7 ? (float) d(w[6]) : 0, w.length > 7 ? (float) d(w[7]) : 0));
				break;
			case "move":
				move(player(w[1]), w);
				break;
			case "setblock":
				setBlock(server.createWorld(w[1]).getBlockAt(i(w[2]), i(w[3]), i(w[4])), w[5], w.length > 6 ? line.split(" +", 7)[6] : null);
				break;
			case "where":
				where(player(w[1]));
				break;
			case "block":
				server.print("[block] " + server.createWorld(w[1]).getBlockAt(i(w[2]), i(w[3]), i(w[4])).describe());
				break;
			case "die":
				die(player(w[1]));
				break;
			case "place":
				place(player(w[1]), player(w[1]).getWorld().getBlockAt(i(w[2]), i(w[3]), i(w[4])), blockData(w[5]));
				break;
			case "break":
				breakBlock(player(w[1]), player(w[1]).getWorld().getBlockAt(i(w[2]), i(w[3]), i(w[4])));
				break;
			case "click":
				server.getPluginManager().callEvent(new PlayerInteractEvent(player(w[1]), w[2].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK,
						player(w[1]).getWorld().getBlockAt(i(w[3]), i(w[4]), i(w[5]))));
				break;
			case "give":
				Block.Data item = blockData(w[3]);
				player(w[1]).getInventory().setItem(i(w[2]), new ItemStack(item.type, 1, (short) 0, item.data));
				break;
			case "hold":
				// The slot changes even when a handler cancels the event, whereas in Bukkit a
				// cancelled item-held event keeps the old slot.
				server.getPluginManager().callEvent(new PlayerItemHeldEvent(player(w[1]), i(w[2])));
				player(w[1]).heldSlot = i(w[2]);
				break;
			case "drop":
				PlayerDropItemEvent drop = new PlayerDropItemEvent(player(w[1]));
				server.getPluginManager().callEvent(drop);
				if (!drop.isCancelled()) {
					player(w[1]).getInventory().setItem(player(w[1]).heldSlot, null);
				}
				break;
			case "portal":
				// Only the event fires and the player stays put, whereas a real server then sends
				// the player to the event's destination.
				server.getPluginManager().callEvent(new PlayerPortalEvent(player(w[1]), player(w[1]).getLocation(), null,
						w.length > 2 && w[2].equals("end") ? TeleportCause.END_PORTAL : TeleportCause.NETHER_PORTAL));
				break;
			case "spawn":
				CreatureSpawnEvent spawn = new CreatureSpawnEvent(new Location(server.createWorld(w[1]), d(w[3]), d(w[4]), d(w[5])),
						EntityType.valueOf(w[2].toUpperCase()), w.length > 6 && w[6].equals("egg") ? SpawnReason.SPAWNER_EGG : SpawnReason.NATURAL);
				server.getPluginManager().callEvent(spawn);
				server.print("[spawn] " + w[2] + (spawn.isCancelled() ? " did not spawn" : " spawned"));
				break;
			case "painting":
				PaintingBreakEvent painting = new PaintingBreakEvent(new Painting(new Location(player(w[1]).getWorld(), d(w[2]), d(w[3]), d(w[4]))));
				server.getPluginManager().callEvent(painting);
				server.print("[painting] " + (painting.isCancelled() ? "stays" : "broken"));
				break;
			case "vehicle":
				VehicleDestroyEvent vehicle = new VehicleDestroyEvent(new Vehicle(new Location(player(w[1]).getWorld(), d(w[2]), d(w[3]), d(w[4]))), player(w[1]));
				server.getPluginManager().callEvent(vehicle);
				server.print("[vehicle] " + (vehicle.isCancelled() ? "stays" : "destroyed"));
				break;
			case "physics":
				Block checked = server.createWorld(w[1]).getBlockAt(i(w[2]), i(w[3]), i(w[4]));
				BlockPhysicsEvent physics = new BlockPhysicsEvent(checked);
				server.getPluginManager().callEvent(physics);
				if (!physics.isCancelled() && checked.getType() == Material.PORTAL) {
					checked.setType(Material.AIR);
				}
				server.print("[block] " + checked.describe());
				break;
			case "perm":
				player(w[1]).setPermission(w[2], Boolean.parseBoolean(w[3]));
				break;
			case "money":
				if (w.length > 2) {
					economy.balances.put(w[1], d(w[2]));
				}
				server.print("[money] " + w[1] + ": " + economy.getBalance(w[1]));
				break;
			case "group":
				if (w.length > 2) {
					permission.groups(w[1]).clear();
					permission.groups(w[1]).add(w[2]);
				}
				server.print("[group] " + w[1] + ": " + permission.groups(w[1]));
				break;
			default:
				sender.sendMessage("Unknown action: " + w[0]);
			}
		} catch (RuntimeException e) {
			sender.sendMessage("Could not run '" + line + "': " + e);
		}
	}

	private Player player(String name) {
		Player player = server.getPlayer(name);
		if (player == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return player;
	}

	private static double d(String word) {
		return Double.parseDouble(word);
	}

	private static int i(String word) {
		return Integer.parseInt(word);
	}

	/** TYPE or TYPE:DATA, by name or id. */
	static Block.Data blockData(String word) {
		String[] parts = word.split(":");
		Material type = parts[0].matches("\\d+") ? Material.getMaterial(i(parts[0])) : Material.valueOf(parts[0].toUpperCase());
		return new Block.Data(type, parts.length > 1 ? Byte.parseByte(parts[1]) : 0);
	}

	private void setBlock(Block block, String type, String lines) {
		Block.Data data = blockData(type);
		if (lines != null) {
			String[] given = lines.split("\\|", -1);
			for (int n = 0; n < given.length && n < 4; n++) {
				data.lines[n] = given[n];
			}
		}
		block.set(data);
	}

	private void place(Player player, Block block, Block.Data placed) {
		Block.Data before = block.data();
		block.set(placed);
		BlockPlaceEvent event = new BlockPlaceEvent(block, player);
		server.getPluginManager().callEvent(event);
		if (event.isCancelled()) {
			block.set(before);
		}
	}

	private void breakBlock(Player player, Block block) {
		BlockBreakEvent event = new BlockBreakEvent(block, player);
		server.getPluginManager().callEvent(event);
		if (!event.isCancelled()) {
			block.setType(Material.AIR);
		}
	}

	private void chat(Player player, String message) {
		AsyncPlayerChatEvent async = new AsyncPlayerChatEvent(player, message);
		server.getPluginManager().callEvent(async);
		PlayerChatEvent chat = new PlayerChatEvent(player, message);
		chat.setCancelled(async.isCancelled());
		server.getPluginManager().callEvent(chat);
		if (!chat.isCancelled()) {
			// Every online player gets the original text, and both events fire on this thread,
			// whereas a real server fires the asynchronous event off the main thread and sends the
			// event's message, in its format, to its recipients.
			for (Player receiver : server.getOnlinePlayers()) {
				receiver.sendMessage("<" + player.getDisplayName() + "> " + message);
			}
		}
	}

	private void move(Player player, String[] w) {
		Location from = player.getLocation();
		Location to = new Location(from.getWorld(), d(w[2]), d(w[3]), d(w[4]), from.getYaw(), from.getPitch());
		PlayerMoveEvent event = new PlayerMoveEvent(player, from, to);
		server.getPluginManager().callEvent(event);
		// The player always ends at the typed point, whereas a real server follows a destination
		// that a handler changed with setTo.
		if (!event.isCancelled() && player.getLocation().equals(from) && player.getWorld() == from.getWorld()) {
			player.setLocation(to);
		}
	}

	private void where(Player player) {
		Location at = player.getLocation();
		StringBuilder items = new StringBuilder();
		for (ItemStack item : player.getInventory().getContents()) {
			if (item != null) {
				items.append(" ").append(item);
			}
		}
		server.print("[where] " + player.getName() + " in " + at.getWorld().getName() + " at " + at.getX() + " " + at.getY() + " " + at.getZ()
				+ " yaw " + at.getYaw() + " pitch " + at.getPitch() + " " + player.getGameMode() + (player.isOp() ? " op" : "") + ", items:" + items);
	}

	private void die(Player player) {
		server.getPluginManager().callEvent(new PlayerDeathEvent(player));
		// Respawn follows death at once, at the first world's spawn, whereas in game the player
		// chooses when to respawn and the respawn point can be a bed.
		PlayerRespawnEvent event = new PlayerRespawnEvent(player, server.getWorlds().get(0).getSpawnLocation());
		server.getPluginManager().callEvent(event);
		player.setLocation(event.getRespawnLocation());
	}
}
