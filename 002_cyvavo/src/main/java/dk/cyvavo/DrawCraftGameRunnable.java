/*
 * Counts down one round of a named game, once per run (every 20 ticks, as startGame schedules it).
 * Each run looks the game up in plugin.gameInfo, decrements its shared roundTime, announces time
 * left and shows the drawer the word. The round ends on timeout or once every non-drawer has
 * guessed, both through stopGame, which cancels this task; a delayed DrawCraftWaitRunnable then
 * starts the next round.
 */
package dk.cyvavo;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class DrawCraftGameRunnable implements Runnable {

	private DrawCraft plugin;
	private String gameName = null;
	private Integer time;

	public DrawCraftGameRunnable(String gameName, DrawCraft instance) {
		plugin = instance;
		this.gameName = gameName;
	}

	@Override
	public void run() {

		DrawCraftGame theGame = plugin.gameInfo.get(gameName);
		// A null roundTime marks a fresh round, since stopGame resets it; with roundLength 180 the
		// first run leaves 179.
		if (theGame.roundTime == null) {
			theGame.roundTime = theGame.roundLength;
		}
		theGame.roundTime -= 1;

		// The round ends early once every player except the drawer has guessed
		boolean endGame = false;
		// endGame ends true only if each player is the drawer or has guessed; an empty list leaves
		// it false.
		for (Player player : theGame.gamePlayers) {
			if (!(theGame.playerCorrect.contains(player)) && !(theGame.gameDrawer.equals(player))) {
				endGame = false;
				break;
			} else {
				endGame = true;
			}

		}

		// Seconds left before this run's decrement: 180 on the first run above.
		time = theGame.roundTime + 1;
		// With roundLength 60 the word comes at 55, on the fifth run.
		if (time.equals(Math.min(2 * 60, theGame.roundLength - 5))) {
			theGame.gameDrawer.sendMessage(ChatColor.BLUE + "Your word is: " + theGame.currentWord);
		}
		if (time.equals(2 * 60)) {
			theGame.messagePlayers(ChatColor.GREEN + "TIME: 2 MIN LEFT!");
		} else if (time.equals(1 * 60)) {
			theGame.messagePlayers(ChatColor.YELLOW + "TIME: 1 MIN LEFT!");
		} else if (time.equals(30)) {
			theGame.messagePlayers(ChatColor.GRAY + "TIME: 30 SECONDS LEFT!");
		}
		if (time < 11) {
			if (time.equals(10)) {
				theGame.messagePlayers(ChatColor.BLUE + "TIME: 10 SECONDS LEFT!");
			} else if (time.equals(9)) {
				theGame.messagePlayers(ChatColor.BLUE + "TIME: 9 SECONDS LEFT!");
			} else if (time.equals(8)) {
				theGame.messagePlayers(ChatColor.BLUE + "TIME: 8 SECONDS LEFT!");
			} else if (time.equals(7)) {
				theGame.messagePlayers(ChatColor.DARK_BLUE + "TIME: 7 SECONDS LEFT!");
			} else if (time.equals(6)) {
				theGame.messagePlayers(ChatColor.DARK_BLUE + "TIME: 6 SECONDS LEFT!");
			} else if (time.equals(5)) {
				theGame.messagePlayers(ChatColor.DARK_BLUE + "TIME: 5 SECONDS LEFT!");
			} else if (time.equals(4)) {
				theGame.messagePlayers(ChatColor.RED + "TIME: 4 SECONDS LEFT!");
			} else if (time.equals(3)) {
				theGame.messagePlayers(ChatColor.RED + "TIME: 3 SECONDS LEFT!");
			} else if (time.equals(2)) {
				theGame.messagePlayers(ChatColor.RED + "TIME: 2 SECONDS LEFT!");
			} else if (time.equals(1)) {
				theGame.messagePlayers(ChatColor.DARK_RED + "TIME: 1 SECONDS LEFT!");
			}
		}
		theGame.updateGame();
		if (theGame.gameDrawer == null) return; // stopped for too few players

		// roundTime reaches -1 after roundLength runs; stopGame(false) schedules no restart, hence
		// the wait task here.
		if ((theGame.roundTime != null) && (theGame.roundTime < 0) && (endGame == false)) {
			theGame.messagePlayers(ChatColor.GOLD + "The round ended! Starting new round in 5 sec!");
			plugin.getServer().getScheduler()
					.scheduleSyncDelayedTask(plugin, new DrawCraftWaitRunnable(gameName, plugin), 100L);

			plugin.gameInfo.get(gameName).stopGame(endGame);
		}

		plugin.gameInfo.put(gameName, theGame);

		// stopGame(true) schedules its own restart and pays the drawer.
		if (endGame) {
			plugin.gameInfo.get(gameName).stopGame(endGame);
		}
	}
}
