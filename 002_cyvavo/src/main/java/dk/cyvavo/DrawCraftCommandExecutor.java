/*
 * Handles the DrawCraft setup command for players who hold drawcraft.dc. "create <name>" registers
 * a new game and starts corner selection. "button <name>" marks the player as about to place a
 * join button for an existing game. The permission is checked before the console check, and both
 * branches only put entries into maps on the DrawCraft instance. The buttonAdd entry is cleared
 * later by DrawCraftConfigFile.saveButton.
 */
package dk.cyvavo;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DrawCraftCommandExecutor implements CommandExecutor {

    private DrawCraft plugin;

    public DrawCraftCommandExecutor(DrawCraft instance) {
        plugin = instance;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("drawcraft.dc")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this!");
            return true;
        }
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "You cannot use this command in the console!");
            return true;
        }
        Player player = (Player) sender;
        if (args.length == 2 && args[0].equals("create")) {
            if (plugin.gameInfo.containsKey(args[1])) {
                player.sendMessage(ChatColor.RED + "The DrawCraft game '" + args[1] + "' already exists!");
                return true;
            }
            // The game enters gameInfo at once, holding only its name, so a second create with the
            // same name is refused even if the corners were never set.
            DrawCraftGame game = new DrawCraftGame(plugin);
            game.gameName = args[1];
            plugin.gameInfo.put(args[1], game);
            // Step 0 is the start of the setup sequence for this player, and playerCreateName
            // records which game the clicks belong to.
            plugin.playerCreateStep.put(player, 0);
            plugin.playerCreateName.put(player, args[1]);
            player.sendMessage(ChatColor.GOLD + "Please left and right click the corners of the drawing box!" + " (use WorldEdit selection tool!)");
            return true;
        }
        if (args.length == 2 && args[0].equals("button")) {
            if (!plugin.gameInfo.containsKey(args[1])) {
                player.sendMessage(ChatColor.RED + "There is no DrawCraft game called '" + args[1] + "'!");
                return true;
            }
            plugin.buttonAdd.put(player, args[1]);
            player.sendMessage(ChatColor.GOLD + "Please place a stone button to join the game '" + args[1] + "'!");
            return true;
        }
        // Any other argument pattern, including a missing name, returns false so the usage is
        // shown.
        return false;
    }
}
