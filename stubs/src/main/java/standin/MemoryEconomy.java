// Stand-in for Vault with an economy plug-in: balances by player name, kept in memory.
package standin;

import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

public class MemoryEconomy implements Economy {
	final Map<String, Double> balances = new HashMap<String, Double>();

	@Override
	public double getBalance(String playerName) {
		return balances.getOrDefault(playerName, 0.0);
	}

	@Override
	public boolean withdrawPlayer(String playerName, double amount) {
		if (getBalance(playerName) < amount) {
			return false;
		}
		balances.put(playerName, getBalance(playerName) - amount);
		return true;
	}
}
