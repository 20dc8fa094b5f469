/*
 * Stand-in for the proxy program's own PlayerCommand, which no registry serves: the base class of
 * the plugin's commands. It is not part of the plugin.
 */
package net.md_5.bungee.command;

import net.md_5.bungee.api.plugin.Command;

public abstract class PlayerCommand extends Command {

	public PlayerCommand(String name) {
		super(name);
	}
}
