// Stand-in for the Bukkit API: a command as plugin.yml declares it.
package org.bukkit.command;

import java.util.List;

public class Command {
	private final String name;
	private final String usage;
	private final List<String> aliases;

	public Command(String name, String usage, List<String> aliases) {
		this.name = name;
		this.usage = usage;
		this.aliases = aliases;
	}

	public String getName() {
		return name;
	}

	public String getUsage() {
		return usage;
	}

	/**
	 * Not in Bukkit's Command: the label matches the name or any alias, ignoring case.
	 */
	public boolean matches(String label) {
		for (String alias : aliases) {
			if (alias.equalsIgnoreCase(label)) {
				return true;
			}
		}
		return name.equalsIgnoreCase(label);
	}
}
