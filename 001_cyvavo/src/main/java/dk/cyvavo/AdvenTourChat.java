/*
 * Routes chat into per-world or joined chat channels and appends each message to a size-rotated
 * log file. onPlayerChat takes the sender's channel from plugin.playerChat, or the current world
 * if there is no entry. It builds recipients with getPlayersInChat, sends each a prefixed copy and
 * cancels the normal broadcast. getInChat reuses the same recipient rule to list who is in a
 * channel.
 */
package dk.cyvavo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class AdvenTourChat implements Listener{ 
  private AdvenTour plugin;
    
  public AdvenTourChat(AdvenTour instance) {
    plugin = instance;
  }
  
  /**
   * Async chat events arrive off the main thread; synchronized makes calls on this listener run
   * one at a time, so log rotation and appends don't interleave.
   */
  @EventHandler(priority = EventPriority.HIGHEST)
  public synchronized void onPlayerChat(AsyncPlayerChatEvent event){
        Player player = event.getPlayer();
        
        // Without adventour.chat.chat the message is cancelled whatever the feature flags say.
        if (player.hasPermission("adventour.chat.chat")){
            String message = event.getMessage();
            List<Player> playersInWorld = null;
            String prefix = "";

            if (plugin.useBuildInChat){
                // A chat name whose world isn't loaded still works: only players who joined that
                // chat receive the message.
                if(plugin.playerChat.containsKey(player)){
                    World world = Bukkit.getWorld(plugin.playerChat.get(player));
                    
                    if (world != null){
                        playersInWorld = getPlayersInChat(world.getPlayers(), world.getName());
                        
                        // <L> in blue marks the lobby channel, <W> in green any other.
                        if (world.getName().equals(plugin.lobbyWorld)){
                        	prefix = ChatColor.BLUE + "<L>";
                        } else{
                        	prefix = ChatColor.GREEN + "<W>";
                        }
                    } else{
                        playersInWorld = getPlayersInChat(new ArrayList<Player>(), plugin.playerChat.get(player));
                        
                        if (plugin.playerChat.get(player).equals(plugin.lobbyWorld)){
                        	prefix = ChatColor.BLUE + "<L>";
                        } else{
                        	prefix = ChatColor.GREEN + "<W>";
                        }
                    }
                } else{
                    playersInWorld = getPlayersInChat(player.getWorld().getPlayers(), player.getWorld().getName());
                    
                    if (player.getWorld().getName().equals(plugin.lobbyWorld)){
                    	prefix = ChatColor.BLUE + "<L>";
                    } else{
                    	prefix = ChatColor.GREEN + "<W>";
                    }
                }
            
            	for(Player receiver : playersInWorld){
                	// Operators' names are shown in red.
                	if (player.isOp()){
                		receiver.sendMessage(prefix + ChatColor.WHITE + "<" + ChatColor.RED + player.getName() + ChatColor.WHITE + "> " + message);
                	} else{
                		receiver.sendMessage(prefix + ChatColor.WHITE + "<" + player.getName() + "> " + message);
                	}
            	}
            
                // Cancelling stops the server's own broadcast, so receivers get only the copies
                // sent above.
                event.setCancelled(true);
            }
            
            // Logging is independent of the built-in chat, so messages are logged even when normal
            // chat handles delivery.
            if (plugin.logChatMessages){
	            try{
	                Date date = new Date();
	                File logFile = new File(plugin.chatLogPath + "/log.txt");
	                // length() is 0 for a missing file. Once log.txt reaches logFileSize bytes, it
	                // is renamed to log_ plus day, month, year, hour and minute, and a new empty
	                // log.txt is created.
	                if (logFile.length() >= plugin.logFileSize){            
	                    DateFormat fileDateFormat = new SimpleDateFormat("ddMMyyyyHHmm"); 
	                    File destFile = new File(plugin.chatLogPath + "/log_" + fileDateFormat.format(date) + ".txt");
	                    
	                    boolean success = logFile.renameTo(destFile);
	                    if (!success) {
	                        plugin.logMessage("File was not moved!");
	                    } else {
	                        plugin.logMessage("A new log file has been created!");
	                    }
	                    
	                    try {
	                        logFile.createNewFile();
	                    } catch (IOException e) {
	                        e.printStackTrace();
	                    }
	                }
	
	                DateFormat lineDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");      
	                // The file opens in append mode, and the line break is written first, so each
	                // message starts on a new line and the file begins with an empty one.
	                try (BufferedWriter writer = new BufferedWriter(new FileWriter(plugin.chatLogPath + "/log.txt", true))) {
	                    writer.newLine();
	                    writer.write(lineDateFormat.format(date) + " <" + player.getName() + "> " + message);
	                }
	            } catch (IOException e) {
	                e.printStackTrace();
	            }        
            }
        } else{
            event.setCancelled(true);
            player.sendMessage(ChatColor.RED + "You do not have permission to chat!");
        }
    }
    
    /**
     * Keeps players from list who have no chat entry or whose entry equals chat, then adds players
     * anywhere whose entry equals chat and who aren't in list. For a world holding X (no entry)
     * and Y (joined another chat), plus Z elsewhere who joined this one, the result is X and Z.
     */
    private List<Player> getPlayersInChat(List<Player> list, String chat){
        List<Player> newPlayerList = new ArrayList<Player>();
        
        for(Player playeren : list){
            if (plugin.playerChat.containsKey(playeren)){        
                if(plugin.playerChat.get(playeren).equals(chat)){
                    newPlayerList.add(playeren);
                }
            } else{
                newPlayerList.add(playeren);
            }
        }
        
        if (plugin.playerChat.containsValue(chat)){  
            for (Map.Entry<Player, String> entry : plugin.playerChat.entrySet()){
                if (entry.getValue().equals(chat)){
                    if (!list.contains(entry.getKey())){
                        newPlayerList.add(entry.getKey());
                    }
                }
            }

            return newPlayerList;
        }
        
        return newPlayerList;
    }
    
    /**
     * Names of everyone in a chat, each followed by ', ', or '' when nobody is in it.
     */
    public String getInChat(String chat){
    	String inChat = "";
    	World world = Bukkit.getWorld(chat);
    	// A chat can outlive its world being loaded; then only players who joined the chat are listed
    	List<Player> list = getPlayersInChat(world != null ? world.getPlayers() : new ArrayList<Player>(), chat);
        
        for(Player playeren : list){
        	inChat = inChat + playeren.getName() + ", ";
        }
        
        return inChat;
    }
}
