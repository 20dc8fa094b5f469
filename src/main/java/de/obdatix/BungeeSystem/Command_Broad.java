/*
 * Handles /broad for players who hold bungeesystem.broad. It puts the joined arguments, with &
 * turned into §, into System.BroadPrefix at %Message% and broadcasts the result to the whole
 * proxy.
 */
package de.obdatix.BungeeSystem;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class Command_Broad extends Command {

	public Command_Broad(String name) {
		super(name);
	}

	@Override
	public void execute(CommandSender sender, String[] args) {
		// A sender that is not a player, such as the console, gets no reply at all.
		if (sender instanceof ProxiedPlayer) {
			if (!sender.hasPermission("bungeesystem.broad")) {
				sender.sendMessage(BungeeSystem.prefix + "§4You dont have Permissions.");
				sender.sendMessage(BungeeSystem.prefix + "§7Plugin by §cDevOne§7/§cDevTwo");
				return;
			} else {
				if (args.length != 0) {

					String message = "";
					// Each argument is followed by a space, so "hello all" becomes "hello all "
					// with a space at the end.
					for (int i = 0; i < args.length; i++) {
						message = message + args[i] + " ";
					}
					message = message.replaceAll("&", "§");
					String prefix = BungeeSystem.configuration.getString("System.BroadPrefix");
					prefix = prefix.replaceAll("&", "§");

					// The message is substituted last, after prefix colors are applied, as it is
					// typed ("$" and "\" included).
					prefix = prefix.replace("%Message%", message);

					ProxyServer.getInstance().broadcast(prefix);
				} else {
					sender.sendMessage(BungeeSystem.prefix + "§c/broad <Nachricht>");
				}
			}
		}
	}

}
