/*
 * Handles the AdvenTour player commands by their name, reading and changing per-player maps held
 * on the shared AdvenTour instance. Non-player senders are turned away before anything else. Each
 * branch returns true once it has replied, and returns false, which makes the server show the
 * command's usage, only for a wrong argument count or a name no branch matches. /answer settles a
 * pending question or world choice, while /invite and /request store entries with counters that
 * start at 0. World folders are removed through the private recursive deleteFolder.
 */
package dk.cyvavo;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AdvenTourCommandExecutor implements CommandExecutor {
	private AdvenTour plugin;
	
	public AdvenTourCommandExecutor(AdvenTour instance) { 
	    plugin = instance;
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if(!(sender instanceof Player)){
			sender.sendMessage(ChatColor.RED + "This command can only be used by players!");
			return true;
		}
		
		Player player = (Player) sender;
		String name = command.getName();
		World lobby = Bukkit.getServer().getWorld(plugin.lobbyWorld);
		String worldName = player.getWorld().getName();
		
		if(name.equals("answer")){
			if(args.length != 1){
				return false;
			}
			// A pending question is checked before a pending world choice, so a player with both
			// must answer the question first. The code is matched case-sensitively, whereas yes
			// and no below ignore case.
			if(plugin.playerTimeQuestionMinQuestion.containsKey(player)){
				if(args[0].equals(plugin.playerTimeQuestionMinQuestion.get(player))){
					plugin.playerTimeQuestionMinQuestion.remove(player);
					// The question entry is removed and a value of 1 is stored for the player in
					// playerTimeQuestionMinPassed, so this branch cannot be passed a second time
					// with the same code.
					plugin.playerTimeQuestionMinPassed.put(player, 1);
					player.sendMessage(ChatColor.GREEN + "Thank you! You can stay in this world!");
				}else{
					player.sendMessage(ChatColor.RED + "That is not the right code!");
				}
			}else if(plugin.playerWorldChoice.containsKey(player)){
				String choice = plugin.playerWorldChoice.get(player);
				if(args[0].equalsIgnoreCase("yes")){
					plugin.playerWorldChoice.remove(player);
					// The stored choice is turned into a key of mainWorldsWorlds by
					// getIfMainWorld, and the player is sent to the spawn of that main world.
					World world = plugin.mainWorldsWorlds.get(plugin.getIfMainWorld(choice));
					plugin.tpToWorld(world, world.getSpawnLocation(), player, true);
				}else if(args[0].equalsIgnoreCase("no")){
					plugin.playerWorldChoice.remove(player);
					// Only paths ending in "/" plus the choice match, so for the choice
					// "castle_Bob" a folder named "mycastle_Bob" is kept, while
					// "worlds/castle_Bob" is deleted.
					for(String worldPath : plugin.adventourworlds.playerWorlds(player)){
						if(worldPath.endsWith("/" + choice)){
							deleteFolder(new File(worldPath));
						}
					}
					plugin.adventourworlds.removePlayerFromPlayersFile(player.getName());
					player.sendMessage(ChatColor.GREEN + "Your world '" + choice + "' has been deleted!");
				}else{
					player.sendMessage(ChatColor.RED + "Type '/answer yes' or '/answer no'!");
				}
			}else{
				player.sendMessage(ChatColor.RED + "You have nothing to answer!");
			}
			return true;
		}
		
		if(name.equals("world")){
			// Only the first entry of the player's world list is reported.
			if(plugin.adventourworlds.playerWorlds(player).size() > 0){
				plugin.adventourworlds.playerWorldMessage(player, plugin.adventourworlds.playerWorlds(player).get(0));
			}else{
				player.sendMessage(ChatColor.RED + "You don't have a world!");
			}
			return true;
		}
		
		if(name.equals("leave")){
			if(worldName.equals(plugin.lobbyWorld)){
				player.sendMessage(ChatColor.RED + "You are already in the lobby!");
			}else{
				plugin.tpToWorld(lobby, lobby.getSpawnLocation(), player, false);
			}
			return true;
		}
		
		if(name.equals("reset")){
			Integer timesUsed = plugin.resetCommandTimesUsed.getOrDefault(player, 0);
			if(!plugin.enableResetCommand){
				player.sendMessage(ChatColor.RED + "The reset command is not enabled on this server!");
			}else if(plugin.getIfMainWorld(worldName) == null || !worldName.endsWith("_" + player.getName())){
				player.sendMessage(ChatColor.RED + "You can only reset your own world!");
			}else if(player.getWorld().getPlayers().size() > 1){
				player.sendMessage(ChatColor.RED + "You can only reset your world when you are alone in it!");
			}else if(timesUsed >= plugin.maxUseOfResetCommand){
				player.sendMessage(ChatColor.RED + "You have already reset your world " + timesUsed + " time/s! Leave and enter it again to reset it again!");
			}else{
				World world = plugin.mainWorldsWorlds.get(plugin.getIfMainWorld(worldName));
				// The player is moved to the lobby first. Then the folder
				// minecraft_folder/inactive/<world name> is deleted and the player is removed from
				// the players file. Only after that is the player sent to the main world's spawn.
				// resettingWorld is true for the player only during these steps.
				plugin.resettingWorld.put(player, true);
				plugin.tpToWorld(lobby, lobby.getSpawnLocation(), player, false);
				deleteFolder(new File(plugin.minecraft_folder + "/inactive/" + worldName));
				plugin.adventourworlds.removePlayerFromPlayersFile(player.getName());
				plugin.tpToWorld(world, world.getSpawnLocation(), player, true);
				plugin.resettingWorld.remove(player);
				// The count goes up only after a reset that ran all the way through. Refused
				// attempts leave it unchanged.
				plugin.resetCommandTimesUsed.put(player, timesUsed + 1);
				player.sendMessage(ChatColor.GREEN + "Your world has been reset!");
			}
			return true;
		}
		
		if(name.equals("adventour") || name.equals("at")){
			if(!player.hasPermission("adventour.at")){
				player.sendMessage(ChatColor.RED + "You don't have permissions to use this!");
			}else if(args.length == 1 && args[0].equals("status")){
				// A player with no entry yet counts as off, so the first use turns the mode on.
				// The status blocks are written only when the mode is turned off.
				if(plugin.statusMode.get(player) != null && plugin.statusMode.get(player)){
					plugin.statusMode.put(player, false);
					plugin.adventourstatus.saveStatusBlocks();
					player.sendMessage(ChatColor.GOLD + "Status mode is OFF! The status blocks are saved!");
				}else{
					plugin.statusMode.put(player, true);
					player.sendMessage(ChatColor.GOLD + "Status mode is ON! White wool you place becomes a status block!");
				}
			}else if(args.length == 1 && args[0].equals("admin")){
				// As with status mode, a missing entry means off, and the admin positions are
				// saved only when the mode is switched off.
				if(plugin.adminMode.get(player) != null && plugin.adminMode.get(player)){
					plugin.adminMode.put(player, false);
					plugin.adventouradminmodesave.saveAdminPositions();
					player.sendMessage(ChatColor.GOLD + "Admin mode is OFF! The admin blocks are saved!");
				}else{
					plugin.adminMode.put(player, true);
					player.sendMessage(ChatColor.GOLD + "Admin mode is ON! Blocks you place in a map copy are where players may place blocks!");
				}
			}else if(args.length == 1 && args[0].equals("setspawn")){
				// The flag is read and cleared by AdvenTourPlayerInteract on the player's next
				// interaction.
				plugin.setSpawn.put(player, true);
				player.sendMessage(ChatColor.GOLD + "Click to set the spawn of this world where you stand, facing your way!");
			}else{
				player.sendMessage(ChatColor.GOLD + "/" + label + " status - Toggle placing status blocks");
				player.sendMessage(ChatColor.GOLD + "/" + label + " admin - Toggle placing admin blocks");
				player.sendMessage(ChatColor.GOLD + "/" + label + " setspawn - Set the spawn and view of this world");
			}
			return true;
		}
		
		if(name.equals("invite")){
			if(args.length != 1){
				return false;
			}
			// Bukkit.getPlayer gives null when no online player matches the name, which the branch
			// below reports as not online.
			Player invited = Bukkit.getPlayer(args[0]);
			if(worldName.equals(plugin.lobbyWorld)){
				player.sendMessage(ChatColor.RED + "You can't invite players to the lobby!");
			}else if(invited == null){
				player.sendMessage(ChatColor.RED + "'" + args[0] + "' is not online!");
			}else if(invited == player){
				player.sendMessage(ChatColor.RED + "You can't invite yourself!");
			}else{
				// Only one invitation is kept per invited player, so a newer invite replaces the
				// older one. Its counter restarts at 0 each time.
				plugin.worldInvitation.put(invited, worldName);
				plugin.worldInvitationTime.put(invited, 0);
				invited.sendMessage(ChatColor.GREEN + player.getName() + " has invited you to '" + worldName + "'! Type '/friends' or use the [friends] portal within " + plugin.worldInvitationTimeLimit + " min/s to join!");
				player.sendMessage(ChatColor.GREEN + "You have invited " + invited.getName() + " to '" + worldName + "'!");
			}
			return true;
		}
		
		if(name.equals("friends")){
			if(player.hasPermission("adventour.user.friends")){
				// A new AdvenTourPortalEnter is built for each use, so /friends takes the same
				// path as the portal.
				new AdvenTourPortalEnter(plugin).friendsPortalEnter(player);
			}else{
				player.sendMessage(ChatColor.RED + "You dont have the permissions to use this!");
			}
			return true;
		}
		
		if(name.equals("request")){
			if(args.length != 1){
				return false;
			}
			Player requested = Bukkit.getPlayer(args[0]);
			// Any entry in worldRequestTime blocks a new request until that entry is removed.
			// Entries are added only when a request succeeds.
			if(plugin.worldRequestTime.containsKey(player)){
				player.sendMessage(ChatColor.RED + "You can only request once every " + plugin.worldRequestTimeLimit + " min/s!");
			}else if(requested == null || requested == player){
				player.sendMessage(ChatColor.RED + "'" + args[0] + "' is not online!");
			}else if(requested.getWorld().getName().equals(plugin.lobbyWorld)){
				player.sendMessage(ChatColor.RED + "'" + requested.getName() + "' is not in a world!");
			}else{
				plugin.worldRequestTime.put(player, 0);
				requested.sendMessage(ChatColor.GREEN + player.getName() + " would like to join your world! Type '/invite " + player.getName() + "' to invite him/her!");
				player.sendMessage(ChatColor.GREEN + "You have asked " + requested.getName() + " to invite you!");
			}
			return true;
		}
		
		if(name.equals("pkick")){
			if(args.length != 1){
				return false;
			}
			Player kicked = Bukkit.getPlayer(args[0]);
			// Ownership follows the same rule as /reset. The kicked player must also share the
			// very same World object as the sender.
			if(plugin.getIfMainWorld(worldName) == null || !worldName.endsWith("_" + player.getName())){
				player.sendMessage(ChatColor.RED + "You can only kick players from your own world!");
			}else if(kicked == null || kicked == player || kicked.getWorld() != player.getWorld()){
				player.sendMessage(ChatColor.RED + "'" + args[0] + "' is not in your world!");
			}else{
				plugin.tpToWorld(lobby, lobby.getSpawnLocation(), kicked, false);
				kicked.sendMessage(ChatColor.RED + player.getName() + " has kicked you from '" + worldName + "'!");
				player.sendMessage(ChatColor.GREEN + kicked.getName() + " has been kicked from your world!");
			}
			return true;
		}
		
		if(name.equals("players")){
			plugin.adventourworlds.playersInWorldMessage(player.getWorld(), player);
			return true;
		}
		
		if(name.equals("chat")){
			if(args.length != 1){
				return false;
			}
			// Because exactly one argument is required, a chat name is always a single word.
			plugin.playerChat.put(player, args[0]);
			player.sendMessage(ChatColor.BLUE + "You have changed chat to: " + args[0]);
			return true;
		}
		
		if(name.equals("inchat")){
			// A player who never used /chat is in the chat named after their current world.
			String chat = plugin.playerChat.containsKey(player) ? plugin.playerChat.get(player) : worldName;
			player.sendMessage(ChatColor.GOLD + "Players in the chat '" + chat + "': " + plugin.adventourchat.getInChat(chat));
			return true;
		}
		
		return false;
	}
	
	/**
	 * Removes children depth first before the folder itself, because File.delete does not remove a
	 * non-empty directory. The boolean results are ignored, so a failed delete gives no message.
	 */
	private void deleteFolder(File folder) {
		if(folder.isDirectory()) {
			for(File file : folder.listFiles()) {
				deleteFolder(file);
			}
		}
		folder.delete();
	}
}
