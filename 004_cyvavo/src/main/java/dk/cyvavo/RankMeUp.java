/*
 * Plugin entry point that, on enable, looks up Vault's economy and permission services. Only when
 * both are registered does it load the group list, default cost and per-group costs from
 * config.yml. The executors for RankMeUp and RMU are registered either way, so without Vault,
 * econ, permission, groupList and costs stay null and defaultCost stays 0.
 */
package dk.cyvavo;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class RankMeUp extends JavaPlugin {

	private Logger log = Logger.getLogger("Minecraft");
	public List<String> groupList = null;
	public Economy econ = null;
	public Permission permission = null;
	public int defaultCost;
	public Map<String, Object> costs;

	@Override
	public void onEnable() {
		// Get the economy and the permissions from Vault
		RegisteredServiceProvider<Economy> economyProvider = this.getServer().getServicesManager().getRegistration(Economy.class);
		RegisteredServiceProvider<Permission> permissionProvider = this.getServer().getServicesManager().getRegistration(Permission.class);

		if (economyProvider == null || permissionProvider == null) {
			this.logMessage("Vault with an economy and a permissions plugin was not found!");
		} else {
			econ = economyProvider.getProvider();
			permission = permissionProvider.getProvider();

			// Load config
			this.saveDefaultConfig();
			groupList = this.getConfig().getStringList("groups");
			defaultCost = this.getConfig().getInt("defaultCost");
			// getValues(false) returns only the direct children of the costs section, keyed by
			// their names.
			costs = this.getConfig().getConfigurationSection("costs").getValues(false);
		}

		// Register commands
		this.getCommand("RankMeUp").setExecutor(new RankMeUpCommandExecutor(this));
		// Each alias gets its own executor instance built on the same plugin.
		this.getCommand("RMU").setExecutor(new RankMeUpCommandExecutor(this));

		this.logMessage("Enabled.");
	}

	@Override
	public void onDisable() {
		this.logMessage("Disabled.");
	}

	/**
	 * Every message is prefixed with the name from plugin.yml, for example "[RankMeUp] Enabled.".
	 */
	protected void logMessage(String msg) {
		PluginDescriptionFile pdFile = this.getDescription();
		this.log.info("[" + pdFile.getName() + "] " + msg);
	}

}
