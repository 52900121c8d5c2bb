/*
 * Handles the RankMeUp/RMU command, which moves a player from their primary permission group to
 * the next group in the plugin's ordered group list, charging money for a self rank-up. Arguments
 * are checked first and a target player is chosen (the sender, or someone named by "player
 * <name>"). That player's index in the list then picks the next group and its cost, and the first
 * argument routes to purchase, admin promotion, cost preview or help. All state lives on the
 * plugin: groupList, costs, defaultCost and the permission and economy handles.
 */
package dk.cyvavo;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RankMeUpCommandExecutor implements CommandExecutor {
	private RankMeUp plugin; // pointer to our main plugin
	public RankMeUpCommandExecutor(RankMeUp instance) {
		plugin = instance;
	}

	// onCommand
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		// Only the command's registered name is matched; any other command falls through to return
		// false, which lets Bukkit print its usage text.
		if (command.getName().equals("RankMeUp") || command.getName().equals("RMU")) {
			// check for permissions
			if (!sender.hasPermission("rankmeup.rankmeup") && sender instanceof Player) {
				// Only players are held to this permission, so the console and other non-player
				// senders always pass.
				sender.sendMessage(ChatColor.RED + "You don't have permissions for this!");
				return true;
			} else if (plugin.groupList == null && sender instanceof Player) {
				sender.sendMessage(ChatColor.RED + "There was an error! Please contact an administrator to restart the plugin!");
				return true;
			} else if (plugin.groupList == null) {
				// Non-player senders get no chat reply here; the problem is only logged.
				plugin.logMessage("There was an error! groupList is null!");
				return true;
			} else {
				// find the player
				Player player = null;
				if (sender instanceof Player) player = (Player)sender;
				
				if (args.length > 0) {
					// Two arguments are accepted with any first word; a lone argument must be
					// "next" or "help". So "player" without a name, or three or more words, ends
					// at the usage hint.
					if ((args.length == 2 || args[0].equals("next") || args[0].equals("help"))) {
						if (args[0].equals("player")) {
							if (sender.hasPermission("rankmeup.admin") || !(sender instanceof Player)) {
								// Admins and non-player senders may target another online player,
								// who then replaces the sender as the subject.
								player = Bukkit.getPlayer(args[1]);
								// check if the target player is online
								if (player == null) {
									sender.sendMessage(ChatColor.RED + "Player is not online!");
									return true;
								}
							} else {
								sender.sendMessage(ChatColor.RED + "You don't have permissions for this!");
								return true;
							}
						}
					} else {
						sender.sendMessage(ChatColor.RED + "/RankMeUp help");
						return true;
					}
				} else if (!(sender instanceof Player)) {
					sender.sendMessage(ChatColor.RED + "You cannot use this command in the console!");
					return true;
				} else {
					// A bare command from a player becomes a single empty argument, which later
					// selects the paid self rank-up path.
					args = new String[1];
					args[0] = "";
				}

				// check if player is in list
				String playerGroup = "";
				// With no player (console using next or help), groupNum stays 0 so help can still
				// proceed.
				Integer groupNum = 0;
				if (player != null) {
					playerGroup = plugin.permission.getPrimaryGroup(player);
					groupNum = plugin.groupList.indexOf(playerGroup);
				}
				if (groupNum == -1) {
					if (args.length > 1 && args[0].equals("player")) {
						sender.sendMessage(ChatColor.RED + "The player is not in a group allowed to rank up from!");
						return true;
					} else {
						sender.sendMessage(ChatColor.RED + "Youre not in a group allowed to rank up!");
						return true;
					}
				} else if (plugin.groupList.size() >= 2 && plugin.groupList.size()-1 > groupNum
				    || args[0].equals("help")) {
					// the group list has at least two entries and there is a group
					// after the current one to advance to (or help was requested)
					Double amount = null;
					String nextGroup = "";
					if (!args[0].equals("help")) {
						// Example: with list [a, b, c] and the player in b (index 1), 2 > 1 holds
						// and the next group is c; in c, 2 > 2 fails and the max-rank message is
						// sent.
						nextGroup = plugin.groupList.get(groupNum + 1);
						// set amount
						amount = (double) plugin.defaultCost;
						if (plugin.costs.containsKey(nextGroup)) {
							if (plugin.costs.get(nextGroup) != null) {
								// The cost is converted through its string form, so a stored
								// integer or double both parse; a null entry keeps the default.
								amount = Double
								    .valueOf(String.valueOf(plugin.costs.get(nextGroup)));
							} else {
								plugin.logMessage(ChatColor.RED
								    + "Something went wrong using custom prices from config.yml! Using default price!");
							}
						}
					}
					if (args[0].equals("player") || args[0] == "") {
						// The admin path skips the balance check and never withdraws money.
						if (amount <= plugin.econ.getBalance(player.getName())
						    || args[0].equals("player")) {
							// add new group to player
							if (plugin.permission.playerAddGroup(player, nextGroup)) {
								// remove old group from player
								plugin.permission.playerRemoveGroup(player, playerGroup);
								// edit message depending on path
								if (args[0] != "") {
									sender.sendMessage(ChatColor.GOLD + player.getName() + " was ranked up!");
									player.sendMessage(ChatColor.GOLD
									    + "You have been ranked up to the group '" + nextGroup + "'");
								} else {
									// Money is taken only after the new group was added, so a
									// failed add leaves the balance untouched.
									plugin.econ.withdrawPlayer(player.getName(), amount);
									sender.sendMessage(ChatColor.GOLD + "You just spend '"
									    + Double.toString(amount) + "' upgrading to the group '"
									    + nextGroup + "'");
									sender.sendMessage(ChatColor.GOLD + "You have '"
									    + Double.toString(plugin.econ.getBalance(sender
									        .getName())) + "' left");
								}
								return true;
							} else if (args[0].equals("player")) {
								sender.sendMessage(ChatColor.RED
								    + "Something went wrong! The player was not ranked up!");
								return true;
							} else {
								sender.sendMessage(ChatColor.RED
								    + "Something went wrong! You did not spend any money!");
								return true;
							}
						} else {
							player.sendMessage(ChatColor.RED
							    + "You can't afford to do this! Cost: " + amount);
							return true;
						}
					} else if (args[0].equals("next")) {
						if (!(sender instanceof Player)) {
							sender.sendMessage(ChatColor.RED + "This command is not allowed from the console!");
							return true;
						} else {
							sender.sendMessage(ChatColor.GOLD + "You have: " + plugin.econ.getBalance(sender.getName()));
							sender.sendMessage(ChatColor.GOLD + "You need: " + amount);
							// Example: cost 100 and balance 40 give Remaining 60.0; a balance of
							// 100 or more prints "Is affordable!".
							double remaining = amount - plugin.econ.getBalance(sender.getName());
							if (remaining > 0) sender.sendMessage(ChatColor.GOLD + "Remaining: " + Double.toString(remaining));
							else sender.sendMessage(ChatColor.GOLD + "Is affordable!");
							return true;
						}
					} else if (args[0].equals("help")) {
						sender.sendMessage(ChatColor.GOLD + "/RankMeUp - Will rank you up if you can afford it");
						sender.sendMessage(ChatColor.GOLD + "/RankMeUp next - Will show you the cost to next level");
						if (sender.hasPermission("rankmeup.admin")) {
							sender.sendMessage(ChatColor.GOLD + "/RankMeUp player <player> - Will rank up a player without using your cash");
						}
						sender.sendMessage(ChatColor.GOLD + "/RankMeUp help - Will show you the plugin commands");
						return true;
					} else {
						sender.sendMessage(ChatColor.RED
						    + "/RankMeUp help");
						return true;
					}
				} else if (args[0].equals("player")) {
					// player is already at max rank
					sender.sendMessage(ChatColor.RED
					    + "There is no group for the player to advance to!");
					return true;
				} else {
					// player is already at max rank
					sender.sendMessage(ChatColor.RED
					    + "There is no group for you to advance to!");
					return true;
				}
			}
		}
		// Reached only when the command name did not match.
		return false;
	}
}
