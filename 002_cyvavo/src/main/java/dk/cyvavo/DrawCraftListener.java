/*
 * Applies DrawCraft's rules to Bukkit events, reading and changing the shared game state held on
 * the plugin instance. Interactions drive a three-step arena setup with the wand, and right-clicks
 * on registered stone buttons join a game. Chat is rerouted so that guesses inside a running round
 * are checked against the current word and scored. Join, quit, block, drop and hotbar events keep
 * players without the "drawcraft.dc" permission inside the game's limits. Every handler is
 * registered at HIGHEST priority, so it runs after lower-priority listeners have had their say on
 * cancellation.
 */
package dk.cyvavo;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class DrawCraftListener implements Listener {

    /**
     * Shared plugin instance; its maps (setup steps, games, buttons) are read and mutated directly
     * by every handler here.
     */
    private DrawCraft plugin;

    public DrawCraftListener(DrawCraft instance) {
        plugin = instance;
    }

    //Button Interact, Setup Interact
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        // A player is in setup only while playerCreateStep has an entry, and playerCreateName
        // gives the game being built; both are removed together when step 2 finishes.
        if (plugin.playerCreateStep.containsKey(player)) {
            int step = plugin.playerCreateStep.get(player);
            if (step == 0) {
                if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
                    // The wand is matched by numeric item id, not by Material.
                    if (player.getItemInHand().getType().getId() == plugin.wand) {
                        player.sendMessage(ChatColor.BLUE + "LEFT CLICK POSITION SAVED!");
                        plugin.gameInfo.get(plugin.playerCreateName.get(player)).left_cube_pos = event.getClickedBlock().getLocation();
                    }
                } else if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                    if (player.getItemInHand().getType().getId() == plugin.wand) {
                        player.sendMessage(ChatColor.BLUE + "RIGHT CLICK POSITION SAVED!");
                        plugin.gameInfo.get(plugin.playerCreateName.get(player)).right_cube_pos = event.getClickedBlock().getLocation();
                    }
                }
                // Checked after every interaction in step 0, so the step advances as soon as both
                // corners are set, in either order and over any number of clicks.
                if (plugin.gameInfo.get(plugin.playerCreateName.get(player)).left_cube_pos != null && plugin.gameInfo.get(plugin.playerCreateName.get(player)).right_cube_pos != null) {
                    player.sendMessage(ChatColor.GREEN + "Drawing Box is saved!");
                    player.sendMessage(ChatColor.GOLD + "Please right click where you want the drawer to spawn!" + " (use WorldEdit selection tool!)");
                    plugin.playerCreateStep.put(player, 1);
                }
            } else if (step == 1) {
                if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
                    if (player.getItemInHand().getType().getId() == plugin.wand) {
                        player.sendMessage(ChatColor.GREEN + "Drawer spawn is saved!");
                        player.sendMessage(ChatColor.GOLD + "Please left click where you want the viewers" + " to spawn! (use WorldEdit selection tool!)");
                        plugin.playerCreateStep.put(player, 2);
                        // The spawn is lifted one block above the clicked block and centred on it,
                        // e.g. a click on (10, 64, -3) gives (10.5, 65, -2.5).
                        Location newLoc = event.getClickedBlock().getLocation();
                        newLoc.setY(newLoc.getY() + 1.0D);
                        newLoc.setZ(newLoc.getZ() + 0.5D);
                        newLoc.setX(newLoc.getX() + 0.5D);
                        plugin.gameInfo.get(plugin.playerCreateName.get(player)).drawer_spawn = newLoc;
                    }
                }
            } else if (step == 2) {
                if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
                    if (player.getItemInHand().getType().getId() == plugin.wand) {
                        player.sendMessage(ChatColor.GREEN + "CREATED GAME '" + plugin.playerCreateName.get(player) + "'!");
                        Location newLoc = event.getClickedBlock().getLocation();
                        newLoc.setY(newLoc.getY() + 1.0D);
                        newLoc.setZ(newLoc.getZ() + 0.5D);
                        newLoc.setX(newLoc.getX() + 0.5D);
                        plugin.gameInfo.get(plugin.playerCreateName.get(player)).viewer_spawn = newLoc;
                        // The box is cleared before the game is saved, then both setup entries are
                        // dropped so later clicks are treated as normal play.
                        plugin.deleteCube(plugin.gameInfo.get(plugin.playerCreateName.get(player)).left_cube_pos, plugin.gameInfo.get(plugin.playerCreateName.get(player)).right_cube_pos);
                        plugin.drawcraftconfigfile.saveGame(plugin.playerCreateName.get(player));
                        plugin.playerCreateStep.remove(player);
                        plugin.playerCreateName.remove(player);
                    }
                }
            }
        }
        // Button joining is checked even for players in setup; getClickedBlock is non-null for
        // RIGHT_CLICK_BLOCK.
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            Block clicked = event.getClickedBlock();
            // Only registered stone buttons join a game, and only for players not already in one
            // (playerIsInGame returns null).
            if ((clicked.getType() == Material.STONE_BUTTON) &&
                    (plugin.buttonLocations.containsKey(clicked.getLocation())) && (plugin.playerIsInGame(player) == null)) {
                plugin.joinGame(player, plugin.buttonLocations.get(clicked.getLocation()));
            }
        }
    }

    //Chat Control
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerChat(PlayerChatEvent event) {
        // A chat message already cancelled by an earlier listener is left alone.
        if (event.isCancelled()) {
            return;
        }
        // The normal broadcast is cancelled; every branch below delivers the message itself.
        event.setCancelled(true);
        Player player = event.getPlayer();
        String playerGame = plugin.playerIsInGame(player);
        String message = event.getMessage();
        // Players outside a game, or in a game whose round has no drawer yet, chat publicly. The
        // message goes to every online player except those in a game with a drawer, so running
        // rounds never see outside chat.
        if ((playerGame == null) || (plugin.gameInfo.get(playerGame).gameDrawer == null)) {
            Player[] onlineArray = Bukkit.getOnlinePlayers();
            ArrayList<Player> onlinePlayers = new ArrayList<Player>();
            for (Player onlinePlayer : onlineArray) {
                onlinePlayers.add(onlinePlayer);
            }
            Set<Map.Entry<String, DrawCraftGame>> games = plugin.gameInfo.entrySet();
            for (Map.Entry<String, DrawCraftGame> entry : games) {
                if (entry.getValue().gameDrawer != null) {
                    for (Player playerInGame : entry.getValue().gamePlayers) {
                        onlinePlayers.remove(playerInGame);
                    }
                }
            }
            for (Player playerMessage : onlinePlayers) {
                playerMessage.sendMessage(ChatColor.GRAY + "<" + player.getDisplayName() + "> " +
                        ChatColor.WHITE + message);
            }
            if (plugin.logChatNOTInGame) {
                plugin.log.info("<" + player.getDisplayName() + "> " + message);
            }
            return;
        }
        if (plugin.gameInfo.get(playerGame).gameDrawer != null) {
            if (plugin.gameInfo.get(playerGame).gameDrawer.equals(player)) {
                player.sendMessage(ChatColor.RED + "You can't say anything while youre the drawer!");
            } else {
                String currentWord = plugin.gameInfo.get(playerGame).currentWord;
                // A message that is part of the word but not the whole word is treated as a near
                // miss and kept private, e.g. "hou" for "house".
                if ((message.equalsIgnoreCase(currentWord) == false) && (currentWord.toLowerCase().contains(message.toLowerCase()))) {
                    player.sendMessage(ChatColor.BLUE + "Almost there! Guess again!");
                    return;
                }
                if ((message.equalsIgnoreCase(currentWord)) && (plugin.gameInfo.get(playerGame).playerCorrect.contains(player))) {
                    player.sendMessage(ChatColor.GREEN + "You already guessed the word!");
                    return;
                }
                if ((message.equalsIgnoreCase(currentWord)) && (plugin.gameInfo.get(playerGame).playerCorrect.contains(player) == false)) {
                    // playerCorrect is still empty for the first correct guesser, who gets
                    // firstGuessedWordPoints; later ones get guessedWordPoints. The player is
                    // added only after scoring, so the size check must come first.
                    if (plugin.gameInfo.get(playerGame).playerCorrect.size() < 1) {
                        plugin.gameInfo.get(playerGame).givePlayerPoints(player, plugin.firstGuessedWordPoints);
                    } else {
                        plugin.gameInfo.get(playerGame).givePlayerPoints(player, plugin.guessedWordPoints);
                    }
                    player.sendMessage(ChatColor.GREEN + "You guessed the word! The word was: " + currentWord);
                    plugin.gameInfo.get(playerGame).messagePlayers(ChatColor.GREEN + player.getDisplayName() + " just guessed the word!");
                    plugin.gameInfo.get(playerGame).playerCorrect.add(player);
                } else {
                    // Wrong guesses are shown to the game's players and, for players who have not
                    // yet guessed right, remembered as their last guess in playerGuesses.
                    plugin.gameInfo.get(playerGame).messagePlayers(ChatColor.GRAY + "<" + player.getDisplayName() + "> " + ChatColor.WHITE + message);
                    if (plugin.logChatINGame) {
                        plugin.log.info("<" + player.getDisplayName() + "> " + message);
                    }
                    if (plugin.gameInfo.get(playerGame).playerCorrect.contains(player) == false) {
                        plugin.gameInfo.get(playerGame).playerGuesses.put(player, message);
                    }
                }
            }
        } else {
            plugin.gameInfo.get(playerGame).messagePlayers(ChatColor.GRAY + "<" + player.getDisplayName() + "> " + ChatColor.WHITE + message);
        }
    }

    //Player Join
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // With saveJoiningLocation on, the player's stored state is loaded; otherwise players
        // without the permission are forced out of creative into survival.
        if (plugin.saveJoiningLocation) {
            plugin.drawcraftconfigfile.loadPlayer(player);
        } else if (!player.hasPermission("drawcraft.dc")) {
            GameMode playerMode = player.getGameMode();
            if (playerMode.equals(GameMode.CREATIVE)) {
                player.setGameMode(GameMode.SURVIVAL);
            }
        }
    }

    //Player Quit
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        String game = plugin.playerIsInGame(player);
        if (game != null) {
            // Without saved locations, a leaving player is sent to the spawn of the world that
            // holds the arena's first corner before being dropped from gamePlayers.
            if (plugin.saveJoiningLocation == false) {
                player.teleport(plugin.gameInfo.get(game).left_cube_pos.getWorld().getSpawnLocation());
            }
            plugin.gameInfo.get(game).gamePlayers.remove(player);
        }
    }

    //Block Placing
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockPlace(BlockPlaceEvent event) {
        if (event.isCancelled()) {
            return;
        }
        Player player = event.getPlayer();
        // Players with "drawcraft.dc" skip every placing rule.
        if (player.hasPermission("drawcraft.dc")) {
        } else {
            String game = plugin.playerIsInGame(player);
            // In a game, placing is allowed only for the drawer, only once a drawer exists, only
            // inside the box between the two corners and only with allowedBlocks types.
            if (game != null) {
                if (plugin.gameInfo.get(game).gameDrawer != null) {
                    if (plugin.gameInfo.get(game).gameDrawer.equals(player)) {
                        if (plugin.inArea(plugin.gameInfo.get(game).left_cube_pos, plugin.gameInfo.get(game).right_cube_pos, event.getBlock().getLocation())) {
                            if (!plugin.allowedBlocks.contains(event.getBlock().getType())) {
                                player.sendMessage(ChatColor.RED + "You're not allowed to use this block!");
                                event.setCancelled(true);
                            }
                        } else {
                            player.sendMessage(ChatColor.RED + "You're not allowed to place blocks outside the arena!");
                            event.setCancelled(true);
                        }
                    } else {
                        player.sendMessage(ChatColor.RED + "Only the drawer can place blocks!");
                        event.setCancelled(true);
                    }
                } else {
                    player.sendMessage(ChatColor.RED + "The game has not started yet!");
                    event.setCancelled(true);
                }
            } else if (plugin.usePluginToDenyPlacingBlocks) {
                player.sendMessage(ChatColor.RED + "You need to be in a game to place blocks!");
                event.setCancelled(true);
            }
        }
        Block placedBlock = event.getBlock();
        // A stone button placed by a player who has a pending entry in buttonAdd is registered for
        // the game named there.
        if (placedBlock.getType() == Material.STONE_BUTTON) {
            if (plugin.buttonAdd.containsKey(player)) {
                plugin.drawcraftconfigfile.saveButton(plugin.buttonAdd.get(player), placedBlock.getLocation(), player);
            }
        }
    }

    //Block Break
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onBlockBreak(BlockBreakEvent event) {
        if (event.isCancelled()) {
            return;
        }
        Player player = event.getPlayer();
        // Breaking follows the same permission, drawer, box and block-type rules as placing.
        if (player.hasPermission("drawcraft.dc")) {
        } else {
            String game = plugin.playerIsInGame(player);
            if (game != null) {
                if (plugin.gameInfo.get(game).gameDrawer != null) {
                    if (plugin.gameInfo.get(game).gameDrawer.equals(player)) {
                        if (plugin.inArea(plugin.gameInfo.get(game).left_cube_pos, plugin.gameInfo.get(game).right_cube_pos, event.getBlock().getLocation())) {
                            if (!plugin.allowedBlocks.contains(event.getBlock().getType())) {
                                player.sendMessage(ChatColor.RED + "You're not allowed to break this block!");
                                event.setCancelled(true);
                            }
                        } else {
                            player.sendMessage(ChatColor.RED + "You're not allowed to break blocks outside the arena!");
                            event.setCancelled(true);
                        }
                    } else {
                        player.sendMessage(ChatColor.RED + "Only the drawer can break blocks!");
                        event.setCancelled(true);
                    }
                } else {
                    player.sendMessage(ChatColor.RED + "The game has not started yet!");
                    event.setCancelled(true);
                }
            } else if (plugin.usePluginToDenyBreakingBlocks) {
                player.sendMessage(ChatColor.RED + "You need to be in a game to break blocks!");
                event.setCancelled(true);
            }
        }
        Block breakedBlock = event.getBlock();
        // A registered join button can be removed only by a permission holder, which also deletes
        // it from the config; anyone else has the break cancelled.
        if ((breakedBlock.getType() == Material.STONE_BUTTON) && (plugin.buttonLocations.containsKey(breakedBlock.getLocation()))) {
            if (player.hasPermission("drawcraft.dc")) {
                player.sendMessage(ChatColor.GOLD + "Button to DrawCraft game '" + plugin.buttonLocations.get(breakedBlock.getLocation()) + "' removed!");
                plugin.drawcraftconfigfile.deleteButton(plugin.buttonLocations.get(breakedBlock.getLocation()), breakedBlock.getLocation());
            } else {
                player.sendMessage(ChatColor.RED + "You don't have permission to remove this button!");
                event.setCancelled(true);
            }
        }
    }

    //Player Drop Items
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerDropItemEvent(PlayerDropItemEvent event) {
        if (event.isCancelled()) {
            return;
        }
        Player player = event.getPlayer();
        // Permission holders may drop items anywhere; other players in a game cannot drop
        // anything.
        if (player.hasPermission("drawcraft.dc")) {
        } else {
            String game = plugin.playerIsInGame(player);
            if (game != null) {
                player.sendMessage(ChatColor.RED + "You can't drop items when you're in a game!");
                event.setCancelled(true);
            }
        }
    }

    //Player Item Held: clears a selected slot holding an item that isn't allowed in the game
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerItemHeld(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        if (player.hasPermission("drawcraft.dc")) {
        } else {
            String game = plugin.playerIsInGame(player);
            if (game != null) {
                // The slot being switched to is read from the inventory; an empty slot gives null
                // and is left as is.
                ItemStack item = player.getInventory().getItem(event.getNewSlot());
                if (item != null) {
                    // Any item whose type is not in allowedBlocks is removed from that slot
                    // entirely.
                    if (!plugin.allowedBlocks.contains(item.getType())) {
                        player.getInventory().setItem(event.getNewSlot(), null);
                    }
                }
            }
        }
    }
}
