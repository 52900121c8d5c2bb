// Stand-in for the Bukkit API: one block of a world, read from and written to the world's store.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {

	/** What a world stores for a block: its type, data value and sign lines. */
	public static class Data {
		public final Material type;
		public final byte data;
		public String[] lines = new String[] { "", "", "", "" };

		public Data(Material type, byte data) {
			this.type = type;
			this.data = data;
		}
	}

	private final World world;
	private final int x;
	private final int y;
	private final int z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** What the world stores for this block (AIR when never set); a stored Data is never changed afterwards. */
	public Data data() {
		Data data = world.data(x, y, z);
		return data == null ? new Data(Material.AIR, (byte) 0) : data;
	}

	public Material getType() {
		return data().type;
	}

	public byte getData() {
		return data().data;
	}

	public void setType(Material type) {
		world.setData(x, y, z, new Data(type, (byte) 0));
	}

	public void setData(byte value) {
		world.setData(x, y, z, new Data(getType(), value));
	}

	/** Sets type, data and sign lines in one change. */
	public void set(Data data) {
		world.setData(x, y, z, data);
	}

	public String describe() {
		Data data = data();
		return data.type + ":" + data.data + (data.type == Material.WALL_SIGN ? " " + String.join("|", data.lines) : "");
	}

	public Location getLocation() {
		return new Location(world, x, y, z);
	}

	public BlockState getState() {
		final Data data = data();
		if (data.type == Material.WALL_SIGN) {
			return (Sign) line -> data.lines[line];
		}
		return new BlockState() {
		};
	}
}
