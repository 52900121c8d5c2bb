// Stand-in for Vault with a permissions plug-in: each player's groups in order, the first being the primary one.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.permission.Permission;

import org.bukkit.entity.Player;

/**
 * Groups are kept by player name alone, while Vault's permission API also lets group changes name
 * a world.
 */
public class MemoryPermission extends Permission {
	final Map<String, List<String>> groups = new HashMap<String, List<String>>();

	List<String> groups(String playerName) {
		return groups.computeIfAbsent(playerName, name -> new ArrayList<String>());
	}

	@Override
	public String getPrimaryGroup(Player player) {
		List<String> list = groups(player.getName());
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public boolean playerAddGroup(Player player, String group) {
		List<String> list = groups(player.getName());
		return !list.contains(group) && list.add(group);
	}

	@Override
	public boolean playerRemoveGroup(Player player, String group) {
		return groups(player.getName()).remove(group);
	}
}
