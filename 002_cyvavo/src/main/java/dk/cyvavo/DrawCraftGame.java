package dk.cyvavo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class DrawCraftGame {

	// class object
	private DrawCraft plugin;

	/**
	 * Game constructor
	 * 
	 * @param instance
	 *            DrawCraft plugin object
	 */
	public DrawCraftGame(DrawCraft instance) {
		plugin = instance;

		// Copied once, so changing the plugin's values later does not affect a game that already
		// exists.
		roundLength = plugin.roundLength;
		lastWordsNumber = plugin.lastWordsNumber;
	}

	public String gameName = null;
	public Location left_cube_pos = null;
	public Location right_cube_pos = null;
	public Location drawer_spawn = null;
	public Location viewer_spawn = null;

	public ArrayList<Player> gamePlayers = new ArrayList<Player>();

	// who should draw
	public Player gameDrawer = null;

	// which word to guess
	public String currentWord = null;

	// each player and what they guessed
	public Map<Player, String> playerGuesses = new HashMap<Player, String>();

	public Integer roundTime = null;
	public Integer roundLength;
	private Integer tid;
	public ArrayList<Player> playerCorrect = new ArrayList<Player>();

	public ArrayList<String> lastWords = new ArrayList<String>();
	public Integer lastWordsNumber;

	/**
	 * Random Integer generator
	 */
	private Random generator = new Random();

	/**
	 * Change drawer makes the next player in the list the drawer
	 */
	public void changeDrawer() {
		// The wait task that calls this has already run, so there is nothing left to cancel.
		tid = null; // the countdown that calls this has run
		// Get the drawer
		Player oldDrawer = null;
		if (this.gameDrawer != null) {
			oldDrawer = this.gameDrawer;

			boolean last = false;
			// If the old drawer has left the list, indexOf gives -1 and the next drawer is index
			// 0. With 3 players, index 2 wraps back to 0.
			int currentDrawerIndex = this.gamePlayers.indexOf(this.gameDrawer);
			if (currentDrawerIndex >= this.gamePlayers.size() - 1)
				last = true;

			// FIND A NEW DRAWER HERE
			if (last)
				gameDrawer = this.gamePlayers.get(0);
			else
				gameDrawer = this.gamePlayers.get(currentDrawerIndex + 1);
		} else {
			// Requires at least one player, because get(0) throws on an empty list.
			gameDrawer = this.gamePlayers.get(0);
		}
		if (oldDrawer != null) {
			oldDrawer.teleport(viewer_spawn); // Teleport old drawer
			// to proper loc.
			if (!oldDrawer.hasPermission("drawcraft.dc")) {
				oldDrawer.setGameMode(GameMode.SURVIVAL); // Set normal
															// gamemode
				oldDrawer.getInventory().clear(); // Clear inventory
			}

		}
		gameDrawer.teleport(drawer_spawn); // Teleport new drawer to proper
		// loc.
		gameDrawer.setGameMode(GameMode.CREATIVE);

		// give items
		gameDrawer.getInventory().setItem(0, new ItemStack(Material.WOOL, 1, (short) 0, Byte.valueOf("0"))); // WHITE
		gameDrawer.getInventory().setItem(1, new ItemStack(Material.WOOL, 1, (short) 0, Byte.valueOf("15"))); // BLACK
		gameDrawer.getInventory().setItem(2, new ItemStack(Material.WOOL, 1, (short) 0, Byte.valueOf("1"))); // ORANGE
		gameDrawer.getInventory().setItem(3, new ItemStack(Material.WOOL, 1, (short) 0, Byte.valueOf("12"))); // BROWN
		gameDrawer.getInventory().setItem(4, new ItemStack(Material.WOOL, 1, (short) 0, Byte.valueOf("14"))); // RED
		gameDrawer.getInventory().setItem(5, new ItemStack(Material.WOOL, 1, (short) 0, Byte.valueOf("4"))); // YELLOW
		gameDrawer.getInventory().setItem(6, new ItemStack(Material.WOOL, 1, (short) 0, Byte.valueOf("13"))); // GREEN
		gameDrawer.getInventory().setItem(7, new ItemStack(Material.WOOL, 1, (short) 0, Byte.valueOf("11"))); // BLUE
		gameDrawer.getInventory().setItem(8, new ItemStack(Material.WOOL, 1, (short) 0, Byte.valueOf("10"))); // PURPLE
		// Generate word to guess (and make sure it's not one of the recently
		// used words)
		do {
			// Requires guessWords to be non-empty, because nextInt(0) throws. The retry stops once
			// lastWords holds as many entries as there are words, so a small word list cannot loop
			// forever.
			currentWord = plugin.guessWords.get(generator.nextInt(plugin.guessWords.size()));
		} while (this.lastWords.contains(currentWord) && this.lastWords.size() < plugin.guessWords.size());
		this.lastWords.add(currentWord);
		// Only one word is dropped per call. With lastWordsNumber 3 the cache goes 1, 2, 3 then
		// trims to 2, so a word is blocked for the next two picks.
		if ((this.lastWords.size() >= this.lastWordsNumber) || 
				((this.lastWordsNumber > plugin.guessWords.size() && this.lastWords.size() >= plugin.guessWords.size()))) // If word cache is full
				{
				if (this.lastWords.size() > 1) this.lastWords.remove(0); // Remove the oldest word (but not if it's the only one)
				}
			
		
		// privately message the drawer with his new task
		gameDrawer.sendMessage(ChatColor.GREEN + "You are now the drawer! (wait 5 sec for new word)");
		// The countdown's task id replaces the null set above, so stopGame can cancel it.
		startGame();
	}

	public void updateGame() {
		int numberOfPlayersPlaying = gamePlayers.size();
		// This runs every second from the round task. The tid check stops the 5-second start from
		// being scheduled more than once.
		if (gameDrawer == null && tid == null && numberOfPlayersPlaying > 1) {
			messagePlayers(ChatColor.GREEN + "The game starts in 5 seconds!");
			// Start the new round in 5 seconds (100 ticks)
			tid = plugin.getServer().getScheduler()
					.scheduleSyncDelayedTask(plugin, new DrawCraftWaitRunnable(gameName, plugin), 100L);
		} else if (numberOfPlayersPlaying <= 1) {
			stopGame(false); // Make cube removed
			if (numberOfPlayersPlaying > 0) {
				for (Player player : gamePlayers) {
					// With no drawer, the runnable returns early and a later call can start a new
					// countdown.
					gameDrawer = null;
					player.sendMessage(ChatColor.RED + "The game has been stopped because of to few players!");
				}
			}

		}

		// Points are written out on every call, which means once a second during a round.
		this.plugin.drawcraftconfigfile.savePoints();
	}

	/**
	 * Stop the game
	 * 
	 * @param cause
	 *            true if all players guessed the word
	 */
	public void stopGame(boolean cause) {
		// This cancels the repeating round task, or a pending start countdown that updateGame
		// scheduled.
		if (tid != null) {
			plugin.getServer().getScheduler().cancelTask(tid);
			tid = null;
		}
		playerGuesses.clear(); // Reset guesses
		plugin.deleteCube(left_cube_pos, right_cube_pos);
		roundTime = null;
		playerCorrect.clear();

		// whether the drawer should receive points to draw the word
		if (cause) {
			// give drawer some for beating all players
			if (gameDrawer != null) {
				// The drawer earns points for each guesser. At 10 points with 4 players that is
				// 30.
				givePlayerPoints(gameDrawer, plugin.allPlayersGuessedWordDrawerPoints * (gamePlayers.size() - 1));
			}
			// This wait task's id is not kept, so a later stopGame cannot cancel it.
			messagePlayers(ChatColor.GOLD + "All players guessed the word! Starting new round in 5 sec!");
			// Start the new round in 5 seconds (100 ticks)
			plugin.getServer().getScheduler()
					.scheduleSyncDelayedTask(plugin, new DrawCraftWaitRunnable(gameName, plugin), 100L);
		}
	}

	/**
	 * Starts the game
	 */
	public void startGame() {
		// No delay and a 20-tick period, so the round runs one tick per second.
		tid = plugin.getServer().getScheduler()
				.scheduleSyncRepeatingTask(plugin, new DrawCraftGameRunnable(gameName, plugin), 0L, 20L);
	}

	/**
	 * Sends a message to every player within the gamePlayer object
	 * 
	 * @param message
	 *            Message to be sent
	 */
	public void messagePlayers(String message) {
		for (Player gamePlayer : gamePlayers) {
			gamePlayer.sendMessage(message);
		}
	}

	/**
	 * Gives points to a player
	 * 
	 * @param player
	 *            A Player object
	 * @param points
	 *            Points to be given
	 */
	public void givePlayerPoints(Player player, Integer points) {
		// Points are keyed by player name. The first award becomes the starting total.
		if (plugin.playerPoints.get(player.getName()) == null)
			plugin.playerPoints.put(player.getName(), points);
		else
			plugin.playerPoints.put(player.getName(), plugin.playerPoints.get(player.getName()) + points);
		this.plugin.drawcraftconfigfile.savePoints();
	}
}
