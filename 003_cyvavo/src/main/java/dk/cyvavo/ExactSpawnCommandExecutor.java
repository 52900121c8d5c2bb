/*
 * Handles the setspawn and tp subcommands of /exactspawn and /es, gated by Bukkit permissions.
 * setspawn stores the calling player's block position as the world spawn. tp moves the sender, or
 * a named online player, to the centre of their own world's spawn block. Every handled branch
 * returns true, so Bukkit shows no usage text for it.
 */
package dk.cyvavo;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ExactSpawnCommandExecutor implements CommandExecutor {

	private ExactSpawn plugin;

	public ExactSpawnCommandExecutor(ExactSpawn instance) {
		this.plugin = instance;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) {

		// The base permission is checked before anything else, so without it even a bare command
		// gets the permission message rather than the usage text.
		if (sender.hasPermission("exactspawn.exactspawn")) {

			// With no arguments, or an unknown first argument, this falls through to the final
			// return false, which makes Bukkit print the command's usage.
			if( (command.getName().equals("exactspawn") || command.getName().equals("es")) && args.length > 0 ) {

				if( args[0].equals("setspawn") ) {
					if( sender.hasPermission("exactspawn.setspawn") ) {
						if( args.length > 1) {
							sender.sendMessage(ChatColor.RED + "/es setspawn");
							return true;
						}

						if( !(sender instanceof Player) ) {
							sender.sendMessage(ChatColor.RED + "Only players can use this!");
							return true;
						}

						// The spawn is stored as whole block coordinates, floored from the
						// position: standing at x=10.7, z=-3.2 stores 10 and -4.
						Location location = ((Player)sender).getLocation();

						((Player)sender).getWorld().setSpawnLocation(location.getBlockX(), location.getBlockY(), location.getBlockZ());

						sender.sendMessage(ChatColor.DARK_GREEN + "Spawn has been set!");
						plugin.logMessage("Spawn has been reset by: " + sender.getName());

						return true;
					}
					
					sender.sendMessage(ChatColor.RED + "You don't have permissions to use this!");
					return true;
				}

				if( args[0].equals("tp") ) {
					// tp is gated by the same setspawn permission, not a separate one.
					if( sender.hasPermission("exactspawn.setspawn") ) {
						if( args.length > 2) {
							sender.sendMessage(ChatColor.RED + "/es tp <player (optional)>");
							return true;
						}

						if( args.length == 1 ) {
							// Console senders have no world or position, so they must name a
							// player.
							if( !(sender instanceof Player) ) {
								sender.sendMessage(ChatColor.RED + "/es tp <player>");
								return true;
							}

							Location location = ((Player)sender).getWorld().getSpawnLocation();

							((Player)sender).teleport(new Location(location.getWorld(), (location.getBlockX() + 0.5), location.getBlockY(), location.getBlockZ() + 0.5));

							sender.sendMessage(ChatColor.DARK_GREEN + "You were teleported to spawn!");
							return true;
						}

						if( args.length == 2) {
							String playeren = args[1];
							Integer count = 0;

							Player tp_player = Bukkit.getPlayer(playeren);

							// If no player is returned for the name, online players are scanned
							// for the name as a case-sensitive prefix.
							if(tp_player == null) {
								for (Player player : Bukkit.getOnlinePlayers()) {
									if( player.getName().startsWith(playeren) ) {
										count++;
										// A second prefix match stops the scan, e.g. "Al" matching
										// both "Alex" and "Alice". Exactly one match is needed for
										// it to be used.
										if(count>1) {
											sender.sendMessage(ChatColor.RED + "There's too many possible players online that match the requested player!");
											return true;
										}
										tp_player = player;
									}
								}
							}

							if(tp_player != null) {
								Location location = tp_player.getWorld().getSpawnLocation();

								tp_player.teleport(new Location(location.getWorld(), (location.getBlockX() + 0.5), location.getBlockY(), (location.getBlockZ() + 0.5)));

								// The confirmation goes to the teleported player, not to the
								// sender.
								tp_player.sendMessage(ChatColor.DARK_GREEN + "You were teleported to spawn!");
								return true;
							}

							sender.sendMessage(ChatColor.RED + "Requested player is not online! Try agian!");
							return true;
						}

						sender.sendMessage(ChatColor.RED + "/es tp <player (optional)>");
						return true;
					}
					
					sender.sendMessage(ChatColor.RED + "You don't have permissions to use this!");
					return true;
				}
			}

		} else {

			sender.sendMessage(ChatColor.RED + "You don't have permissions to use this!");
			return true;
		}

		return false;
	}
}
