/*
 * Handles /system for holders of bungeesystem.system. With no arguments it shows the plugin
 * version and usage. "reload" cancels the running broadcast tasks, clears messages and prefixe,
 * and reads config.yml from disk again. It then restarts the tasks and refills prefixe the same
 * way loadConfiguration does, but it neither copies the default file nor runs updateConfig. Any
 * other first argument gets no reply.
 */
package de.obdatix.BungeeSystem;

import java.io.File;
import java.io.IOException;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.command.PlayerCommand;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Command_System extends PlayerCommand {

	private BungeeSystem plugin;

	public Command_System(BungeeSystem plugin) {
		super("system");
		this.plugin = plugin;
	}

	@Override
	public void execute(CommandSender sender, String[] args) {

		if (!sender.hasPermission("bungeesystem.system")) {
			sender.sendMessage(BungeeSystem.prefix + "§4You dont have Permissions.");
			sender.sendMessage(BungeeSystem.prefix + "§7Plugin by §cDevOne§7/§cDevTwo");
			return;
		}

		if (args.length == 0) {
			sender.sendMessage(BungeeSystem.prefix + "§7Version: §6" + plugin.getDescription().getVersion());
			sender.sendMessage(BungeeSystem.prefix + "§c/system reload");
		} else if (args[0].equalsIgnoreCase("reload")) {
			// Both are cleared first, so entries removed from the file do not survive the reload.
			BungeeSystem.prefixe.clear();
			BungeeSystem.messages.clear();
			
			// Each per-server task started so far is cancelled before new ones start below.
			// Without this, the old and new tasks would both keep sending.
			for (ScheduledTask task : AutoMessager.serverTasks) {
				ProxyServer.getInstance().getScheduler().cancel(task);
			}
			
			try {
				BungeeSystem.configuration = ConfigurationProvider.getProvider(YamlConfiguration.class)
						.load(new File(plugin.getDataFolder(), "config.yml"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The global rotation is cancelled whether or not AutoBroadcast is still active.
			if (AutoMessager.globalTask != null) {
				ProxyServer.getInstance().getScheduler().cancel(AutoMessager.globalTask);
			}
			if (BungeeSystem.configuration.getString("System.AutoBroadcast.Active").equalsIgnoreCase("true")) {

				// messages was cleared above, so the index gerade can be past the end of the new
				// list; the rotation then goes on from its first message.
				for (String message : BungeeSystem.configuration.getStringList("System.AutoBroadcast.Messages")) {
					BungeeSystem.messages.add(message);
				}
				// Time is parsed again, so a changed interval applies to the new global task.
				AutoMessager.zeit = Integer.parseInt(BungeeSystem.configuration.getString("System.AutoBroadcast.Time"));
				AutoMessager.start();
			}

			if (BungeeSystem.configuration.getString("System.ServerAutoBroadcast.Active").equalsIgnoreCase("true")) {
				// The same key loop as at load: keys containing "Active" are skipped, and each
				// other key starts one task.
				for (String server : BungeeSystem.configuration.getSection("System.ServerAutoBroadcast").getKeys()) {
					if (!server.contains("Active")) {
						server = server.replaceAll("§f", "");
						AutoMessager.startServer(server, Integer.parseInt(BungeeSystem.configuration.getString("System.ServerAutoBroadcast." + server + ".Time")), BungeeSystem.configuration.getStringList("System.ServerAutoBroadcast." + server + ".Messages"));
					}
				}
			}

			for (String prefixes : BungeeSystem.configuration.getStringList("System.PlayerPrefix")) {
				String s[] = prefixes.split(":", 2);
				// The same "name:prefix" split as at load; a line with no colon fails on s[1].
				BungeeSystem.prefixe.put(s[0], s[1].replaceAll("&", "§"));
			}
			sender.sendMessage(BungeeSystem.prefix + "§eConfig §7reloaded.");
		}

	}

}
