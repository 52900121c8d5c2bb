/*
 * Intercepts portal use and, when portal handling is enabled, cancels vanilla travel and teleports
 * the player itself. It first looks around the top of the portal for a wall sign with a bracketed
 * line; that name picks the destination world, and "friends" hands off to friendsPortalEnter for
 * invitation travel. Without such a sign, a portal switches between a world and its "_nether"
 * counterpart, with main worlds and the lobby as fallbacks.
 */
package dk.cyvavo;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class AdvenTourPortalEnter implements Listener {
	private AdvenTour plugin;
	/**
	 * Destination chosen for the current teleport; it is reset at the start of every portal event
	 * and reassigned by whichever branch, here or in friendsPortalEnter, picks the target, so it
	 * holds nothing meaningful between events.
	 */
	private World world = null;
	
	public AdvenTourPortalEnter(AdvenTour instance) { 
	    plugin = instance;
	}
	@SuppressWarnings("deprecation")
	@EventHandler(priority=EventPriority.HIGHEST)
	public void onPlayerPortal(PlayerPortalEvent event){
		if(event.isCancelled()){
			return;
		}
		
		world = null;
		
		final Player player = event.getPlayer();
		final Location location = player.getLocation();
		
		if(plugin.usePortals){
			Sign portalSign = null;
			Boolean foundSign = false;
			
			String signText = null;
		
			Block block = null;
			
			Integer x = location.getBlockX();
			Integer y = location.getBlockY()+2;
			Integer z = location.getBlockZ();
			
			World curWorld = location.getWorld();
			
			// climb to the first block above the portal column
			if(!event.getCause().equals(PlayerTeleportEvent.TeleportCause.END_PORTAL)){
				while(true){
					Location portalLoc = new Location(curWorld, x, y, z);
					Block overHeadBlock = portalLoc.getBlock();
					
					if(overHeadBlock.getType() == Material.PORTAL){
						y = y+1;
					}else{
						break;
					}
				}
			}else{
				// End portals give no column to climb, so y simply moves one higher, three blocks
				// above the player's feet.
				y = y+1;
			}
					
			
			// look for a wall sign with a "[name]" line next to or on that block
			for(Integer i = 0; i < 5 && !foundSign; i++){
				// Positions are tried in the order +x, -x, +z, -z and then the block itself; the
				// loop stops at the first sign yielding a bracketed line, so earlier positions
				// win.
				if(i == 0){
					block = curWorld.getBlockAt(new Location(curWorld, x+1, y, z));
				}else if(i == 1){
					block = curWorld.getBlockAt(new Location(curWorld, x-1, y, z));
				}else if(i == 2){
					block = curWorld.getBlockAt(new Location(curWorld, x, y, z+1));
				}else if(i == 3){
					block = curWorld.getBlockAt(new Location(curWorld, x, y, z-1));
				}else if(i == 4){
					block = curWorld.getBlockAt(new Location(curWorld, x, y, z));
				}
				
				if(block.getType() == Material.WALL_SIGN){
					portalSign = (Sign) block.getState();					
					for(Integer i2 = 0; i2 < 4; i2++){				
						signText = portalSign.getLine(i2);
						
						if(signText.length() > 0){
							if(signText.charAt(0) == '[' && signText.charAt(signText.length()-1) == ']'){
								// Brackets become spaces before trimming, so "[ mapA ]" gives
								// "mapA"; a bracket inside the name would also turn into a space.
								signText = signText.replace('[', ' ');
								signText = signText.replace(']', ' ');
								signText = signText.trim();
								
								foundSign = true;
								break;
							}
						}
					}
				}
			}	
			if(foundSign){
				String lowercase = signText.toLowerCase();
				if(lowercase.equals("friends")){
					if(player.hasPermission("adventour.user.friends")){
						this.friendsPortalEnter(player);
					}else{
						player.sendMessage(ChatColor.RED + "You dont have the permissions to use this!");
						world = Bukkit.getServer().getWorld(plugin.lobbyWorld);
						
						plugin.tpToWorld(world, world.getSpawnLocation(), player, true);
					}
				}else{
					if(plugin.mainWorlds.contains(signText)){
						world = plugin.mainWorldsWorlds.get(signText);
					}else{
						world = Bukkit.getServer().getWorld(signText);
						// A name that is not loaded and resolves outside the world container, such
						// as "../other", sends the player to the lobby instead.
						if(world == null && !isInsideWorldContainer(signText)){
							world = Bukkit.getServer().getWorld(plugin.lobbyWorld);
						}
						// Still null only for a name inside the world container that is not
						// loaded, so WorldCreator loads or generates that folder.
						if(world == null){
							WorldCreator worldCreator = WorldCreator.name(signText);
							world = worldCreator.createWorld();
							
							plugin.tpToWorld(world, world.getSpawnLocation(), player, true);
							List<Player> playersInWorld = world.getPlayers();
							if(playersInWorld.size() < 1){
								Bukkit.getServer().unloadWorld(world , true);
							}
							event.setCancelled(true);
							return;
						}
					}
					
					plugin.tpToWorld(world, world.getSpawnLocation(), player, true);
				}
				event.setCancelled(true);
				return;
			}
			if(world == null){
				if(location.getWorld().getName().contains("_nether")){
					// Leaving a nether: "mapA_nether" becomes "mapA"; when getIfMainWorld yields a
					// name for it, that name keys mainWorldsWorlds, otherwise the lobby is used,
					// and the current location is passed along.
					String newname = location.getWorld().getName().replace("_nether", "");
					
					if(plugin.getIfMainWorld(newname) != null){
						world = plugin.mainWorldsWorlds.get(plugin.getIfMainWorld(newname));
					}else{
						world = Bukkit.getServer().getWorld(plugin.lobbyWorld);
					}
					
					plugin.tpToWorld(world, location, player, true);
				}else{
					String worldName = location.getWorld().getName();
					
					// From a main world, its nether is used only if a "<main>_nether" folder
					// exists under minecraft_folder, loaded as a NETHER world when needed;
					// otherwise the player goes to the lobby.
					if(plugin.getIfMainWorld(worldName) != null){
						worldName = plugin.getIfMainWorld(worldName);
						String currentdir = plugin.minecraft_folder;			
						
						File netherDir = new File(currentdir+"/"+worldName+"_nether");
						
						if(netherDir.exists()){
							world = Bukkit.getServer().getWorld(worldName+"_nether");
							if(world == null){
								WorldCreator worldCreator = WorldCreator.name(worldName+"_nether").environment(World.Environment.NETHER);
								world = worldCreator.createWorld();
							}
						}else{
							world = Bukkit.getServer().getWorld(plugin.lobbyWorld);							
						}
					}else{
						world = Bukkit.getServer().getWorld(worldName+"_nether");
						if(world == null){
							WorldCreator worldCreator = WorldCreator.name(worldName+"_nether").environment(World.Environment.NETHER);
							world = worldCreator.createWorld();
						}
						
					}
					
					// If copyWorldAllowed refuses, the player stays put with a message, yet the
					// event below is still cancelled.
					if(plugin.adventourworlds.copyWorldAllowed(world, player.getName())){
						plugin.tpToWorld(world, location, player, true);
					}else{
						player.sendMessage(ChatColor.RED+"Theres no more availeble worlds!");	
					}
				}
				event.setCancelled(true);
				return;
			}
		}
	}
	
	
	/**
	 * Compares canonical paths and appends a separator to the base, so a sibling such as "worlds2"
	 * does not count as inside "worlds"; an IOException counts as outside.
	 */
	private boolean isInsideWorldContainer(String name){
		try{
			File container = Bukkit.getWorldContainer();
			String base = container.getCanonicalPath();
			String target = new File(container, name).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		}catch(IOException e){
			return false;
		}
	}
	
	/**
	 * Teleports the player to the world in their pending invitation, at the inviting player's
	 * location, then clears the invitation and its worldInvitationTime entry. Each failure (no
	 * invitation, inviter offline or no longer in that world) sends the player to the lobby spawn
	 * with a message and leaves any invitation in place.
	 */
	public void friendsPortalEnter(Player player){
		String invitedWorld = plugin.worldInvitation.get(player);
		if(invitedWorld != null){
			String invitingPlayerName = null;
			String worldN = plugin.getIfMainWorld(invitedWorld);
			if(worldN != null){
				// Skips the main-world name plus one separator: if it returns "mapA" for
				// "mapA_builder", the inviter is "builder"; otherwise the text after the last
				// underscore is taken, minus the underscore.
				invitingPlayerName = invitedWorld.substring(worldN.length()+1);
			}else{
				invitingPlayerName = invitedWorld.substring(invitedWorld.lastIndexOf("_"));
				invitingPlayerName = invitingPlayerName.substring(1);
			}

			if(Bukkit.getPlayer(invitingPlayerName) != null){
				Player inviting_player = Bukkit.getPlayer(invitingPlayerName);
				// The invitation is honoured only while the inviter is still in exactly the
				// invited world.
				if(inviting_player.getWorld().getName().equals(plugin.worldInvitation.get(player))){
					world = Bukkit.getServer().getWorld(plugin.worldInvitation.get(player));
					plugin.worldInvitation.remove(player);
					plugin.worldInvitationTime.remove(player);
					
					plugin.tpToWorld(world, inviting_player.getLocation(), player, false);
				}else{
					player.sendMessage(ChatColor.RED+"'" + invitingPlayerName + "' is no longer in the invited world!");
					world = Bukkit.getServer().getWorld(plugin.lobbyWorld);
					
					plugin.tpToWorld(world, world.getSpawnLocation(), player, true);
				}
			}else{
				player.sendMessage(ChatColor.RED+"'" + invitingPlayerName + "' is no longer online!");
				world = Bukkit.getServer().getWorld(plugin.lobbyWorld);
				
				plugin.tpToWorld(world, world.getSpawnLocation(), player, true);
			}
		}else{
			player.sendMessage(ChatColor.RED+"You dont have any invitations!");
			world = Bukkit.getServer().getWorld(plugin.lobbyWorld);
			
			plugin.tpToWorld(world, world.getSpawnLocation(), player, true);
		}

	}
}
