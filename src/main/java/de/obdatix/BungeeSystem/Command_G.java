/*
 * Global chat command /g. For a player holding bungeesystem.g, it fills System.GlobalChatDesign
 * with the player's prefix, name, current server and message. It then sends the line to every
 * player on the proxy.
 */
package de.obdatix.BungeeSystem;

import java.io.File;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.command.PlayerCommand;
import net.md_5.bungee.config.Configuration;

public class Command_G extends PlayerCommand {

	private BungeeSystem plugin;
	public static File liste;
	public static Configuration l;

	public Command_G(String name, BungeeSystem plugin) {
		super(name);
		this.plugin = plugin;
	}

	@Override
	public void execute(CommandSender sender, String[] args) {

		if (!sender.hasPermission("bungeesystem.g")) {
			sender.sendMessage(BungeeSystem.prefix + "§4You dont have Permissions.");
			sender.sendMessage(BungeeSystem.prefix + "§7Plugin by §cDevOne§7/§cDevTwo");
			return;
		}

		if (args.length < 1) {
			sender.sendMessage(BungeeSystem.prefix + "§c/g <Message>");
		} else {
			// A console sender that passes the permission check and gives arguments gets no reply.
			if (sender instanceof ProxiedPlayer) {

				ProxiedPlayer p = (ProxiedPlayer) sender;

				String server = p.getServer().getInfo().getName();
				String message = "";
				// Each argument is preceded by a space, so "hi all" becomes " hi all" with a space
				// at the start.
				for (int i = 0; i < args.length; i++) {
					message = message + " " + args[i];
				}

				// Only players with bungeesystem.colors get their own & codes turned into colors.
				// The design's & codes are converted below in every case.
				if (p.hasPermission("bungeesystem.colors")) {
					message = message.replaceAll("&", "§");
				}

				String message1 = BungeeSystem.configuration.getString("System.GlobalChatDesign");

				if (BungeeSystem.prefixe.containsKey(p.getName())) {
					// Entries in prefixe already hold § codes. The default prefix still has its &
					// codes here, and the conversion of the whole design below changes them.
					message1 = message1.replaceAll("%PlayerPrefix%", BungeeSystem.prefixe.get(p.getName()));
				} else {
					message1 = message1.replaceAll("%PlayerPrefix%",
							BungeeSystem.configuration.getString("System.DefaultPlayerPrefix"));
				}

				message1 = message1.replaceAll("%Player%", p.getName());
				message1 = message1.replaceAll("%Server%", server);
				message1 = message1.replaceAll("&", "§");
				// %Message% is filled in last, with a literal replace, so a player without the
				// colors permission sees their & text kept as typed.
				message1 = message1.replace("%Message%", message);

				for (ProxiedPlayer online : ProxyServer.getInstance().getPlayers()) {
					online.sendMessage(message1);
				}

			}
		}
	}

}
