/*
 * Runs the plugin's per-minute housekeeping. playerTimeQuestion() schedules a repeating
 * synchronous task that first runs after 1200 ticks and then every 1200 ticks, which is once a
 * minute at 20 ticks a second. Each run updates Player-keyed counters held in maps on the plugin:
 * a timed question for players away from the lobby, countdowns for invitations, request cooldowns
 * and spawn limits, and an AFK check based on unchanged location. Each call schedules one more
 * task, so calling it twice doubles every count.
 */
package dk.cyvavo;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

public class AdvenTourPlayers {

	private AdvenTour plugin;
	/**
	 * Copied from the plugin when the task is scheduled, so later changes to the plugin's value
	 * don't reach the running task.
	 */
	private Integer playerTimeQuestionMin;
	private Player[] players;
	private Integer afkTime;
	private char[] chars = new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};
	private String randomstring = "";
	
	public AdvenTourPlayers(AdvenTour instance) {
			plugin = instance;		
	}
	
	public void playerTimeQuestion() {
		
		playerTimeQuestionMin = plugin.playerTimeQuestionMin;
		afkTime=null;
				
		plugin.getServer().getScheduler().scheduleSyncRepeatingTask(plugin, new Runnable(){
			@Override
			public void run(){
				players = Bukkit.getOnlinePlayers();
				// A value of 0 or below skips the question for everyone and logs an error on every
				// run. The later sections still run.
				if (playerTimeQuestionMin > 0) {					
					for (Player player : players) {
						afkTime = plugin.playerTimeQuestionMinPassed.get(player);
						if (afkTime == null) {
							afkTime = 1;
							plugin.playerTimeQuestionMinPassed.put(player, afkTime);
						}						
						// Example with a question time of 30 and an answer window of 5: the count
						// starts at 1 and rises by one each minute. At 31 the code is sent and the
						// count keeps rising. At 36, 36-30=6 exceeds 5, so the player is sent to
						// the lobby spawn, the question is dropped and the count goes back to 1.
						if (afkTime > playerTimeQuestionMin) {
							if (afkTime-playerTimeQuestionMin > plugin.playerTimeQuestionAnswerMin) {															
								plugin.playerTimeQuestionMinPassed.put(player, 1);
								randomstring = "";
								plugin.playerTimeQuestionMinQuestion.remove(player);
								World world = Bukkit.getServer().getWorld(plugin.lobbyWorld);
								Location location = world.getSpawnLocation();
								plugin.tpToWorld(world, location, player, true);					
							}
							else {
								// A code is sent only when none is pending, so the player gets one
								// message per round and the stored answer stays fixed.
								if(!plugin.playerTimeQuestionMinQuestion.containsKey(player)) {
									randomstring = "";
									// Runs five times; each index is Math.random() times 36,
									// truncated to a value from 0 to 35.
									for(int i = 1; i < 6; i++) {
										randomstring += chars[(int) (Math.random() * chars.length)];
									}
									player.sendMessage(ChatColor.RED + "Within "+plugin.playerTimeQuestionAnswerMin.toString()+" min, say '/answer "+randomstring+"', or get kicked to the lobby!");
									plugin.playerTimeQuestionMinQuestion.put(player, randomstring);
								}
								afkTime++;
								plugin.playerTimeQuestionMinPassed.put(player, afkTime);
							}
						}
						else if (player.getLocation().getWorld().getName().equals(plugin.lobbyWorld)) {
							// Below the threshold, being in the lobby resets the count to 1. Once
							// past the threshold this check is skipped, so the countdown continues
							// in the lobby too.
							plugin.playerTimeQuestionMinPassed.put(player, 1);
						}
						else {
							afkTime++;
							plugin.playerTimeQuestionMinPassed.put(player, afkTime);
						}		
					}
				}
				else {
					plugin.logMessage("Something went wrong trying to set a PlayerTimeQuestion! Min. needs to be over 0!");
				}
				
				//Removes expired world invitations
				if (plugin.worldInvitationTime.size()>0) {
					// Keys are copied into an array first, so entries can be removed inside the
					// loop without changing the map being iterated.
					Player[] invited_players = plugin.worldInvitation.keySet().toArray(new Player[plugin.worldInvitationTime.size()]);			
					for(Player invited_player : invited_players) {
						// Each run adds one, and an entry expires once its count exceeds the
						// limit. For example, with a limit of 5, a count of 5 becomes 6 and the
						// next run removes it.
						if(plugin.worldInvitationTime.get(invited_player) > plugin.worldInvitationTimeLimit) {
							plugin.worldInvitation.remove(invited_player);
							plugin.worldInvitationTime.remove(invited_player);
							invited_player.sendMessage(ChatColor.RED + "Your world invitation got deleted because of the "+plugin.worldInvitationTimeLimit.toString()+" min/s time limit!");
						}
						else {
							plugin.worldInvitationTime.put(invited_player, plugin.worldInvitationTime.get(invited_player)+1);
						}
					}
				}
				
				//Removed expired world request limits
				if (plugin.worldRequestTime.size()>0) {
					Player[] requesting_players = plugin.worldRequestTime.keySet().toArray(new Player[plugin.worldRequestTime.size()]);		
					for(Player requesting_player : requesting_players) {
						if(plugin.worldRequestTime.get(requesting_player) > plugin.worldRequestTimeLimit) {
							plugin.worldRequestTime.remove(requesting_player);
							requesting_player.sendMessage(ChatColor.RED + "You can now request players to join their worlds again!");
						}
						else {
							plugin.worldRequestTime.put(requesting_player, plugin.worldRequestTime.get(requesting_player)+1);
						}
					}
				}
				
				//Removes expired spawn limits
				if (plugin.spawnWorldTime.size()>0) {					
					Player[] spawnPlayers = plugin.spawnWorldTime.keySet().toArray(new Player[plugin.spawnWorldTime.size()]);
					for(Player spawnPlayer : spawnPlayers) {
						// Counts down rather than up: a value of 2 becomes 1, then 0, and the
						// third run removes both the time and the spawnWorld entry.
						if(plugin.spawnWorldTime.get(spawnPlayer) == 0) {
							plugin.spawnWorldTime.remove(spawnPlayer);
							plugin.spawnWorld.remove(spawnPlayer);
						}
						else {
							plugin.spawnWorldTime.put(spawnPlayer, plugin.spawnWorldTime.get(spawnPlayer)-1);
						}
					}
				}				
				
				for(Player player : players) {
					//Removes all AFK times from all players in lobby
					if (player.getWorld().getName().equals(plugin.lobbyWorld)) {
						if(plugin.playerAfkTime.containsKey(player)) {
							plugin.playerAfkTime.remove(player);
						}	
						if (plugin.playerAfkTimeLocation.containsKey(player)) {
							plugin.playerAfkTimeLocation.remove(player);
						}							
					}					
					//Save the location of all players not in lobby
					else {
						if(plugin.playerAfkTimeLocation.containsKey(player)) {
							// Location equality includes yaw and pitch, so turning on the spot
							// counts as moving and resets the count.
							if (plugin.playerAfkTimeLocation.get(player).equals(player.getLocation())) {
								//If the player is AFK then +1 to his/hers AFK time
								if (plugin.playerAfkTime.containsKey(player)) {
									Integer playerAfkTime = plugin.playerAfkTime.get(player);									
									// Example with a limit of 15: the count reads 1 on the run
									// after the location was recorded and then rises by one each
									// minute. When it reads 10 the warning is sent, since warnings
									// need a limit above 9. At 15 the player goes to the lobby
									// spawn and the count is removed, while the stored location
									// stays.
									if(playerAfkTime >= plugin.playerAfkTimeLimit) {
										World world = Bukkit.getWorld(plugin.lobbyWorld);					
										plugin.tpToWorld(world, world.getSpawnLocation(), player, false);
										plugin.playerAfkTime.remove(player);
										player.sendMessage(ChatColor.RED+"You haven't moved for 15 min! Therefore you have been kicked to the lobby!");
									}
									else {
										if(plugin.playerAfkTimeLimit > 9 && plugin.playerAfkTimeLimit - playerAfkTime == 5) {
											player.sendMessage(ChatColor.BLUE+"You have been AFK for "+playerAfkTime.toString()+" min, and will be kicked to the lobby in 5 min!");
										}
										plugin.playerAfkTime.put(player, playerAfkTime+1);
									}
								}
								else {
									plugin.playerAfkTime.put(player, 1);
								}
							}
							else {
								//If the player has moved, then reset the afk time
								if (plugin.playerAfkTime.containsKey(player)) {
									plugin.playerAfkTime.remove(player);
								}
								plugin.playerAfkTimeLocation.put(player, player.getLocation());
							}
						}						
						else {
							plugin.playerAfkTimeLocation.put(player, player.getLocation());
						}
					}
				}
			}
		}, 1200L, 1200L);
	}
}
