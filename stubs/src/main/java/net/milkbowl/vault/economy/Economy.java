// Stand-in for Vault: the economy service a plug-in gets from the services manager.
package net.milkbowl.vault.economy;

public interface Economy {
	double getBalance(String playerName);

	/** Takes the amount from the player's balance; false, taking nothing, when they have too little. */
	boolean withdrawPlayer(String playerName, double amount);
}
