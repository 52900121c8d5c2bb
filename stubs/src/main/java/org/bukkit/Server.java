// Stand-in for the Minecraft server with the Bukkit API: worlds in one folder, plug-ins, players, commands and time.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
	private final File container;
	private final PrintStream out;
	private final Map<String, World> allWorlds = new LinkedHashMap<String, World>();
	private final List<World> worlds = new ArrayList<World>();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final List<Player> online = new ArrayList<Player>();
	private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
	private final List<PluginCommand> commands = new ArrayList<PluginCommand>();
	private final Map<String, String> permissionDefaults = new LinkedHashMap<String, String>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ServicesManager services = new ServicesManager();

	public Server(File container, PrintStream out) {
		this.container = container.getAbsoluteFile();
		this.out = out;
		Bukkit.setServer(this);
		Logger log = Logger.getLogger("Minecraft");
		log.setUseParentHandlers(false);
		for (Handler handler : log.getHandlers()) {
			log.removeHandler(handler);
		}
		log.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				print("[" + record.getLevel() + "] " + ChatColor.stripColor(String.valueOf(record.getMessage())));
				if (record.getThrown() != null) {
					StringWriter trace = new StringWriter();
					record.getThrown().printStackTrace(new PrintWriter(trace));
					print(trace.toString().trim());
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		createWorld("world");
	}

	public ServicesManager getServicesManager() {
		return services;
	}

	public void print(String line) {
		out.println(line);
	}

	public File getWorldContainer() {
		return container;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	/**
	 * World names match case-sensitively here, while CraftBukkit looks worlds up by lowercased
	 * name.
	 */
	public World getWorld(String name) {
		for (World world : worlds) {
			if (world.getName().equals(name)) {
				return world;
			}
		}
		return null;
	}

	public List<World> getWorlds() {
		return new ArrayList<World>(worlds);
	}

	/** The loaded world of that name, else the world read from its folder (created when new). */
	public World createWorld(String name) {
		World world = getWorld(name);
		if (world == null) {
			world = allWorlds.computeIfAbsent(name, World::new);
			world.load(new File(container, name));
			worlds.add(world);
		}
		return world;
	}

	/**
	 * The save flag is ignored and nothing is written. In CraftBukkit, true saves the world before
	 * unloading.
	 */
	public boolean unloadWorld(World world, boolean save) {
		if (world == null || world == worlds.get(0) || !world.getPlayers().isEmpty()) {
			return false;
		}
		return worlds.remove(world);
	}

	public Player[] getOnlinePlayers() {
		return online.toArray(new Player[0]);
	}

	public boolean isOnline(Player player) {
		return online.contains(player);
	}

	/**
	 * Only an exact match ignoring case is found. Bukkit's getPlayer also accepts a unique-best
	 * prefix of an online player's name.
	 */
	public Player getPlayer(String name) {
		for (Player player : online) {
			if (player.getName().equalsIgnoreCase(name)) {
				return player;
			}
		}
		return null;
	}

	/** A player who joins again is the same object; they stand where they left if that world is loaded. */
	public Player join(String name, boolean op) {
		Player player = players.computeIfAbsent(name, newName -> new Player(newName, worlds.get(0).getSpawnLocation()));
		player.setOp(op);
		if (getWorld(player.getWorld().getName()) != player.getWorld()) {
			player.setLocation(worlds.get(0).getSpawnLocation());
		}
		online.add(player);
		pluginManager.callEvent(new PlayerJoinEvent(player));
		return player;
	}

	public void quit(Player player) {
		pluginManager.callEvent(new PlayerQuitEvent(player));
		online.remove(player);
	}

	public boolean permissionDefault(String node) {
		String value = permissionDefaults.get(node);
		return "true".equals(value) || "not op".equals(value);
	}

	public PluginCommand getPluginCommand(JavaPlugin plugin, String name) {
		for (PluginCommand command : commands) {
			if (command.getPlugin() == plugin && command.getName().equals(name)) {
				return command;
			}
		}
		return null;
	}

	/** Loads a plug-in from its jar or classes folder as plugin.yml describes it, and enables it. */
	@SuppressWarnings("unchecked")
	public JavaPlugin loadPlugin(File path) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { path.getAbsoluteFile().toURI().toURL() }, Server.class.getClassLoader());
		URL yml = loader.findResource("plugin.yml");
		if (yml == null) {
			throw new IllegalArgumentException(path + " has no plugin.yml");
		}
		PluginDescriptionFile description;
		try (InputStream stream = yml.openStream()) {
			description = new PluginDescriptionFile(new Yaml().load(stream));
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.initialize(this, description, new File(container, "plugins/" + description.getName()), loader);
		for (Map.Entry<String, Map<String, Object>> entry : description.section("commands").entrySet()) {
			Map<String, Object> command = entry.getValue() == null ? Map.of() : entry.getValue();
			Object aliases = command.get("aliases");
			commands.add(new PluginCommand(entry.getKey(), String.valueOf(command.getOrDefault("usage", "/" + entry.getKey())),
					aliases instanceof List ? (List<String>) aliases : aliases == null ? List.of() : List.of(aliases.toString()), plugin));
		}
		for (Map.Entry<String, Map<String, Object>> entry : description.section("permissions").entrySet()) {
			permissionDefaults.put(entry.getKey(), entry.getValue() == null ? "op" : String.valueOf(entry.getValue().getOrDefault("default", "op")));
		}
		plugins.add(plugin);
		plugin.onEnable();
		return plugin;
	}

	public void stop() {
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
			scheduler.cancelTasks(plugin);
			pluginManager.unregister(plugin);
		}
	}

	/** Runs "label args..." for the sender; an executor that returns false shows the command's usage. */
	public void dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split(" +");
		String label = words[0];
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		for (PluginCommand command : commands) {
			if (command.matches(label)) {
				try {
					if (command.getExecutor() == null || !command.getExecutor().onCommand(sender, command, label, args)) {
						for (String usage : command.getUsage().replace("<command>", label).split("\n")) {
							sender.sendMessage(usage);
						}
					}
				} catch (RuntimeException e) {
					sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
					Logger.getLogger("Minecraft").log(java.util.logging.Level.SEVERE, "Exception executing command '" + label + "'", e);
				}
				return;
			}
		}
		sender.sendMessage("Unknown command. Type \"help\" for help.");
	}
}
