// Stand-in for the Bukkit API: a world whose blocks and spawn are kept in one file (blocks.txt) in its folder.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class World {

	/**
	 * Only NETHER exists here; Bukkit's Environment also has NORMAL and THE_END.
	 */
	public enum Environment {
		NETHER
	}

	private final String name;
	private final Map<String, Block.Data> blocks = new TreeMap<String, Block.Data>();
	private Difficulty difficulty = Difficulty.NORMAL;
	private int spawnX = 0;
	private int spawnY = 64;
	private int spawnZ = 0;
	private File folder;

	public World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Player> getPlayers() {
		List<Player> players = new ArrayList<Player>();
		for (Player player : Bukkit.getOnlinePlayers()) {
			if (player.getWorld() == this) {
				players.add(player);
			}
		}
		return players;
	}

	public Location getSpawnLocation() {
		return new Location(this, spawnX, spawnY, spawnZ);
	}

	/**
	 * Unlike Bukkit, which writes worlds to disk when it saves them, this stub rewrites blocks.txt
	 * on every spawn change, as setData does on every block change.
	 */
	public boolean setSpawnLocation(int x, int y, int z) {
		spawnX = x;
		spawnY = y;
		spawnZ = z;
		save();
		return true;
	}

	public Block getBlockAt(int x, int y, int z) {
		return new Block(this, x, y, z);
	}

	public Block getBlockAt(Location location) {
		return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
	}

	public Difficulty getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(Difficulty difficulty) {
		this.difficulty = difficulty;
	}

	public void setKeepSpawnInMemory(boolean keep) {
		// the stand-in keeps nothing in memory for a world beyond its own file
	}

	/** The block at x y z as stored, or null when it was never set (AIR). */
	public Block.Data data(int x, int y, int z) {
		return blocks.get(x + " " + y + " " + z);
	}

	public void setData(int x, int y, int z, Block.Data data) {
		if (data.type == Material.AIR) {
			if (blocks.remove(x + " " + y + " " + z) == null) {
				return;
			}
		} else {
			blocks.put(x + " " + y + " " + z, data);
		}
		save();
	}

	/** Reads the world's file from its folder, creating the folder when it is new. */
	public void load(File newFolder) {
		folder = newFolder;
		blocks.clear();
		File file = new File(folder, "blocks.txt");
		try {
			if (!file.exists()) {
				folder.mkdirs();
				save();
				return;
			}
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				String[] parts = line.split("\t", -1);
				String[] words = parts[0].split(" ");
				if (words[0].equals("spawn")) {
					spawnX = Integer.parseInt(words[1]);
					spawnY = Integer.parseInt(words[2]);
					spawnZ = Integer.parseInt(words[3]);
				} else {
					Block.Data data = new Block.Data(Material.valueOf(words[3]), Byte.parseByte(words[4]));
					if (parts.length > 1) {
						data.lines = parts[1].split("\\|", -1);
					}
					blocks.put(words[0] + " " + words[1] + " " + words[2], data);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("Could not load world " + name, e);
		}
	}

	private void save() {
		if (folder == null) {
			return;
		}
		StringBuilder text = new StringBuilder("spawn " + spawnX + " " + spawnY + " " + spawnZ + "\n");
		for (Map.Entry<String, Block.Data> entry : blocks.entrySet()) {
			Block.Data data = entry.getValue();
			text.append(entry.getKey() + " " + data.type + " " + data.data + "\t" + String.join("|", data.lines) + "\n");
		}
		try {
			Files.write(new File(folder, "blocks.txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("Could not save world " + name, e);
		}
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof World && ((World) other).name.equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}
}
