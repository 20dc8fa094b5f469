/*
 * Handles /gmsg <player> <message>, a private message across the proxy. The sender gets the
 * MSG-Transmitter design and the named player gets the MSG-Receiver design. Both are filled in the
 * same way: %Receiver% and %ReceiverPlayerPrefix% take the sender's name and prefix, and
 * %Transmitter% and %TransmitterPlayerPrefix% take the named player's.
 */
package de.obdatix.BungeeSystem;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.command.PlayerCommand;

public class Command_GMSG extends PlayerCommand {

	private BungeeSystem plugin;

	public Command_GMSG(String name, BungeeSystem plugin) {
		super(name);
		this.plugin = plugin;
	}

	@Override
	public void execute(CommandSender sender, String[] args) {

		if (!sender.hasPermission("bungeesystem.gmsg")) {
			sender.sendMessage(BungeeSystem.prefix + "§4You dont have Permissions.");
			sender.sendMessage(BungeeSystem.prefix + "§7Plugin by §cDevOne§7/§cDevTwo");
			return;
		}
		if (args.length >= 2) {
			// Returns null when no player of that name is online; the check below handles that
			// case.
			ProxiedPlayer p2 = ProxyServer.getInstance().getPlayer(args[0]);
			// The sender may be a player or the console, which gets no PlayerPrefix entry.
			CommandSender p = sender;

			String message = "";
			// Starts at index 1 to skip the player name, and puts a space before each word, so
			// "Bob hi there" gives " hi there".
			for (int i = 1; i < args.length; i++) {
				message = message + " " + args[i];
			}

			// The colors permission is checked on the sender, so the console can also use colors
			// if it holds the permission.
			if (p.hasPermission("bungeesystem.colors")) {
				message = message.replaceAll("&", "§");
			}

			if (p2 != null) {
				String message1 = BungeeSystem.configuration.getString("System.GlobalMSGDesign.MSG-Transmitter");
				String message2 = BungeeSystem.configuration.getString("System.GlobalMSGDesign.MSG-Receiver");
				// The designs' own & codes are converted before any name or prefix is put in.
				// Prefixes from prefixe are inserted already converted.
				message1 = message1.replaceAll("&", "§");
				message2 = message2.replaceAll("&", "§");

				message1 = message1.replaceAll("%Receiver%", p.getName());
				message1 = message1.replaceAll("%Transmitter%", p2.getName());

				message2 = message2.replaceAll("%Receiver%", p.getName());
				message2 = message2.replaceAll("%Transmitter%", p2.getName());

				// A player with no entry in prefixe gets System.DefaultPlayerPrefix in place of
				// their own, with its & codes converted: the designs' were converted above.
				if (BungeeSystem.prefixe.containsKey(p.getName())) {
					message1 = message1.replaceAll("%ReceiverPlayerPrefix%", BungeeSystem.prefixe.get(p.getName()));
					message2 = message2.replaceAll("%ReceiverPlayerPrefix%", BungeeSystem.prefixe.get(p.getName()));
				} else {
					message1 = message1.replaceAll("%ReceiverPlayerPrefix%",
							BungeeSystem.configuration.getString("System.DefaultPlayerPrefix").replaceAll("&", "§"));
					message2 = message2.replaceAll("%ReceiverPlayerPrefix%",
							BungeeSystem.configuration.getString("System.DefaultPlayerPrefix").replaceAll("&", "§"));
				}

				if (BungeeSystem.prefixe.containsKey(p2.getName())) {
					message1 = message1.replaceAll("%TransmitterPlayerPrefix%", BungeeSystem.prefixe.get(p2.getName()));
					message2 = message2.replaceAll("%TransmitterPlayerPrefix%", BungeeSystem.prefixe.get(p2.getName()));
				} else {
					message1 = message1.replaceAll("%TransmitterPlayerPrefix%",
							BungeeSystem.configuration.getString("System.DefaultPlayerPrefix").replaceAll("&", "§"));
					message2 = message2.replaceAll("%TransmitterPlayerPrefix%",
							BungeeSystem.configuration.getString("System.DefaultPlayerPrefix").replaceAll("&", "§"));
				}

				// The message is put in last, with a literal replace, so any placeholder text
				// inside it stays as typed.
				message1 = message1.replace("%Message%", message);
				message2 = message2.replace("%Message%", message);

				// The sender sees the Transmitter design and the named player sees the Receiver
				// design.
				p.sendMessage(message1);
				p2.sendMessage(message2);

			} else {
				sender.sendMessage(BungeeSystem.prefix + "§cDer Spieler ist nicht online.");
			}
		} else {
			sender.sendMessage(BungeeSystem.prefix + "§c/gmsg <Player> <Message>");
		}
	}

}
