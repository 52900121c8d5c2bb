/*
 * Bukkit plugin entry point: enabling it registers the respawn listener and binds both the
 * "exactspawn" and "es" commands to command executors. Each executor holds this plugin so it can
 * call logMessage.
 */
package dk.cyvavo;

import java.util.logging.Logger;

import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class ExactSpawn extends JavaPlugin {

	private Logger log = Logger.getLogger("Minecraft");

	@Override
	public void onEnable() {
		// Register events
		PluginManager pm = this.getServer().getPluginManager();
		pm.registerEvents(new ExactSpawnEvents(), this);

		// Register commands
		this.getCommand("exactspawn").setExecutor(new ExactSpawnCommandExecutor(this));
		this.getCommand("es").setExecutor(new ExactSpawnCommandExecutor(this));

		this.logMessage("Enabled.");
	}

	@Override
	public void onDisable() {
		this.logMessage("Disabled.");
	}

	/**
	 * Prefixes the plugin name from its description file, e.g. "[ExactSpawn] Enabled.", and writes
	 * to the shared "Minecraft" logger.
	 */
	protected void logMessage(String msg) {
		PluginDescriptionFile pdFile = this.getDescription();
		this.log.info("[" + pdFile.getName() + "] " + msg);
	}

}
