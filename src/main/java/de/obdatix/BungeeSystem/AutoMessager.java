package de.obdatix.BungeeSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.scheduler.ScheduledTask;

public class AutoMessager implements Listener {
	private static BungeeSystem plugin;

	public static int zeit = 20;

	public static int gerade = 0;
	public static int btimer = 0;
	public static ScheduledTask globalTask;
	public static HashMap<Integer, Integer> broadcaster = new HashMap<Integer, Integer>();
	public static List<ScheduledTask> serverTasks = new ArrayList<ScheduledTask>();

	public AutoMessager(BungeeSystem plugin) {
		AutoMessager.plugin = plugin;
	}

	/**
	 * Rotates through BungeeSystem.messages one entry per run: first after 1 second, then every
	 * zeit seconds. The handle is kept in globalTask so a reload can cancel it before starting a
	 * new one.
	 */
	public static void start() {
			globalTask = ProxyServer.getInstance().getScheduler().schedule(plugin, new Runnable() {
				@Override
				public void run() {
					int i = BungeeSystem.messages.size();
					if (i == 0) {
						return;
					}

					// The index wraps to 0 once it reaches the list size, so with 3 messages the
					// order is 0, 1, 2, 0, 1, ..., and after a reload to a shorter list it starts over.
					if (gerade >= i) {
						gerade = 0;
					}
					String nachricht = BungeeSystem.messages.get(gerade);
					gerade++;
					// replaceAll takes regular expressions, but none of these patterns contain
					// metacharacters, so each one replaces its literal text.
					nachricht = nachricht.replaceAll("&", "§");
					nachricht = nachricht.replaceAll("%u", "ü");
					nachricht = nachricht.replaceAll("%a", "ä");
					nachricht = nachricht.replaceAll("%o", "ö");
					nachricht = nachricht.replaceAll("%s", "ß");
					ProxyServer.getInstance().broadcast(nachricht);
				}
			}, 1, zeit, TimeUnit.SECONDS);

	}
	
	/**
	 * Starts one rotating broadcast for each server group. Each task gets its own key in
	 * broadcaster, and that key holds the next message index for the task.
	 */
	public static void startServer(String server, int time, List<String> messages) {		
		btimer++;
		// ztimer is final so the anonymous Runnable can capture the key this task had when it was
		// created.
		final int ztimer = btimer;
		final ScheduledTask task = ProxyServer.getInstance().getScheduler().schedule(plugin, new Runnable() {
			@Override
			public void run() {
				int i = messages.size();
				if (i == 0) {
					return;
				}
				int timer = broadcaster.get(ztimer);
				if (i == timer) {
					timer = 0;
					broadcaster.put(ztimer, 0);
				}
				String nachricht = messages.get(timer);
				timer++;
				broadcaster.put(ztimer, timer);

				nachricht = nachricht.replaceAll("&", "§");
				nachricht = nachricht.replaceAll("%u", "ü");
				nachricht = nachricht.replaceAll("%a", "ä");
				nachricht = nachricht.replaceAll("%o", "ö");
				nachricht = nachricht.replaceAll("%s", "ß");
				
				for (ProxiedPlayer p : BungeeCord.getInstance().getPlayers()) {
					// This is a prefix match with both names in lower case, so "hub" also
					// reaches "hub2" and "Lobby" reaches "lobby-2".
					if (p.getServer().getInfo().getName().toLowerCase().startsWith(server.toLowerCase())) {
						p.sendMessage(nachricht);
					}
				}
			}
		}, 1, time, TimeUnit.SECONDS);
		serverTasks.add(task);
		// The key is put only after scheduling. This works because the first run is delayed by 1
		// second, so the key exists by the time run reads it.
		broadcaster.put(ztimer, 0);
	}
}
