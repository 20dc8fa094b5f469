/*
 * Stand-in for the proxy program, which no registry serves. It is not part of the plugin: it loads
 * the jars in plugins/ through the API's PluginManager and reads console lines from standard input
 * (see README.md): players join, type chat and commands and quit, and every message a player
 * receives is printed as "[NAME] message". Only what the plugin and PluginManager call is answered;
 * the rest throws UnsupportedOperationException.
 */
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeCord extends ProxyServer {
	private final Logger logger = Logger.getLogger("Proxy");
	private final PluginManager pluginManager = new PluginManager(this);
	private final Map<String, ProxiedPlayer> players = new ConcurrentSkipListMap<>(String.CASE_INSENSITIVE_ORDER);
	private final CommandSender console = sender(CommandSender.class, "CONSOLE", null, null);
	private final TaskScheduler scheduler = new Scheduler();
	private final ProxyConfig config = stub(ProxyConfig.class, (method, args) -> {
		// Fixed at false here, whereas BungeeCord reads log_commands from its config.yml.
		if (method.equals("isLogCommands")) {
			return false;
		}
		throw new UnsupportedOperationException(method);
	});

	public static BungeeCord getInstance() {
		return (BungeeCord) ProxyServer.getInstance();
	}

	public static void main(String[] args) throws IOException {
		System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%6$s%n");
		System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
		BungeeCord proxy = new BungeeCord();
		ProxyServer.setInstance(proxy);
		proxy.getPluginsFolder().mkdirs();
		proxy.pluginManager.detectPlugins(proxy.getPluginsFolder());
		proxy.pluginManager.loadPlugins();
		proxy.pluginManager.enablePlugins();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null && !line.equals("end"); line = in.readLine()) {
			proxy.console(line);
		}
		for (Plugin plugin : proxy.pluginManager.getPlugins()) {
			plugin.onDisable();
		}
		System.exit(0);
	}

	/** One line typed at the console: join, quit, a player's chat ("NAME: TEXT") or a console command. */
	private void console(String line) {
		String[] words = line.split(" ");
		String[] chat = line.split(": ", 2);
		if (words[0].equals("join") && words.length >= 3) {
			List<String> permissions = Arrays.asList(words).subList(3, words.length);
			ProxiedPlayer player = sender(ProxiedPlayer.class, words[1], permissions, server(words[2]));
			players.put(player.getName(), player);
			pluginManager.callEvent(new PostLoginEvent(player));
		} else if (words[0].equals("quit") && words.length == 2 && players.containsKey(words[1])) {
			pluginManager.callEvent(new PlayerDisconnectEvent(players.get(words[1])));
			players.remove(words[1]);
		} else if (chat.length == 2 && players.containsKey(chat[0])) {
			ProxiedPlayer player = players.get(chat[0]);
			ChatEvent event = pluginManager.callEvent(new ChatEvent(player, player.getServer(), chat[1]));
			if (!event.isCancelled() && !(event.isCommand() && pluginManager.dispatchCommand(player, event.getMessage().substring(1)))) {
				System.out.println(player.getName() + " -> " + player.getServer().getInfo().getName() + ": " + event.getMessage());
			}
		} else if (!pluginManager.dispatchCommand(console, line)) {
			console.sendMessage("Command not found");
		}
	}

	/** A player (with the given permissions and server) or, with neither, the console holding every permission. */
	private static <T extends CommandSender> T sender(Class<T> type, String name, Collection<String> permissions, Server server) {
		String tag = server == null ? "" : "[" + name + "] ";
		return stub(type, (method, args) -> {
			if (method.equals("getName")) {
				return name;
			} else if (method.equals("hasPermission")) {
				return permissions == null || permissions.contains(args[0]);
			} else if (method.equals("getServer") && server != null) {
				return server;
			} else if (method.equals("sendMessage") && args[0] instanceof String) {
				System.out.println(tag + args[0]);
				return null;
			}
			throw new UnsupportedOperationException(method);
		});
	}

	private static Server server(String name) {
		ServerInfo info = stub(ServerInfo.class, (method, args) -> {
			if (method.equals("getName")) {
				return name;
			}
			throw new UnsupportedOperationException(method);
		});
		return stub(Server.class, (method, args) -> {
			if (method.equals("getInfo")) {
				return info;
			}
			throw new UnsupportedOperationException(method);
		});
	}

	/** An instance of an API interface whose methods are answered by name. */
	private static <T> T stub(Class<T> type, BiFunction<String, Object[], Object> answer) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (self, method, args) -> {
			switch (method.getName()) {
			case "equals":
				return self == args[0];
			case "hashCode":
				return System.identityHashCode(self);
			case "toString":
				return type.getSimpleName();
			default:
				return answer.apply(method.getName(), args);
			}
		}));
	}

	/** Runs each task on one thread at its delay and period; a run that throws is logged and the task goes on. */
	private final class Scheduler implements TaskScheduler {
		private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(task -> {
			Thread thread = new Thread(task, "Scheduler");
			thread.setDaemon(true);
			return thread;
		});

		@Override
		public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
			// scheduleWithFixedDelay rejects a period of zero or less with
			// IllegalArgumentException, whereas BungeeCord runs such a task once; here all tasks
			// also share one thread.
			ScheduledFuture<?> future = executor.scheduleWithFixedDelay(() -> {
				try {
					task.run();
				} catch (RuntimeException e) {
					logger.log(Level.WARNING, "Task of " + owner.getDescription().getName() + " generated an exception", e);
				}
			}, delay, period, unit);
			return stub(ScheduledTask.class, (method, args) -> {
				if (method.equals("cancel")) {
					return future.cancel(false);
				}
				throw new UnsupportedOperationException(method);
			});
		}

		@Override
		public void cancel(ScheduledTask task) {
			task.cancel();
		}

		@Override
		public void cancel(int id) {
			// This and the next three methods throw, unlike BungeeCord, where they cancel by id or
			// by plugin, run a task once asynchronously, or run it after a delay.
			throw new UnsupportedOperationException();
		}

		@Override
		public int cancel(Plugin plugin) {
			throw new UnsupportedOperationException();
		}

		@Override
		public ScheduledTask runAsync(Plugin owner, Runnable task) {
			throw new UnsupportedOperationException();
		}

		@Override
		public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
			throw new UnsupportedOperationException();
		}

		@Override
		public Unsafe unsafe() {
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public void broadcast(String message) {
		for (ProxiedPlayer player : players.values()) {
			player.sendMessage(message);
		}
	}

	@Override
	public Collection<ProxiedPlayer> getPlayers() {
		return Collections.unmodifiableCollection(players.values());
	}

	@Override
	public ProxiedPlayer getPlayer(String name) {
		return players.get(name);
	}

	@Override
	public TaskScheduler getScheduler() {
		return scheduler;
	}

	@Override
	public PluginManager getPluginManager() {
		return pluginManager;
	}

	@Override
	public File getPluginsFolder() {
		return new File("plugins");
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public CommandSender getConsole() {
		return console;
	}

	@Override
	public ProxyConfig getConfig() {
		return config;
	}

	@Override
	public Collection<String> getDisabledCommands() {
		// Always empty here; BungeeCord returns disabled_commands from its config.
		return Collections.emptySet();
	}

	@Override
	public String getTranslation(String name, Object... args) {
		// Only no_permission is known; BungeeCord looks up any key in its message bundle.
		if (name.equals("no_permission")) {
			return ChatColor.RED + "You do not have permission to execute this command!";
		}
		throw new UnsupportedOperationException(name);
	}

	@Override
	public String getName() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getVersion() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ProxiedPlayer getPlayer(UUID uuid) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<String, ServerInfo> getServers() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ServerInfo getServerInfo(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ConfigurationAdapter getConfigurationAdapter() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setConfigurationAdapter(ConfigurationAdapter adapter) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ReconnectHandler getReconnectHandler() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setReconnectHandler(ReconnectHandler handler) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void stop() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void stop(String reason) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void registerChannel(String channel) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void unregisterChannel(String channel) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<String> getChannels() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getGameVersion() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getProtocolVersion() {
		throw new UnsupportedOperationException();
	}

	@Override
	public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getOnlineCount() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void broadcast(BaseComponent... message) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void broadcast(BaseComponent message) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<ProxiedPlayer> matchPlayer(String match) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Title createTitle() {
		throw new UnsupportedOperationException();
	}
}
