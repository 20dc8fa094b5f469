/*
 * Main plugin class that wires commands and listeners to one shared configuration. On enable it
 * stores itself in the static plugin field, registers four commands and three listeners, then
 * loads config.yml, copying the bundled default if the data folder has none. updateConfig upgrades
 * the stored ConfigVersion before any key is read. Loading then fills the static fields that the
 * commands and listeners read. It starts the global and per-server broadcast tasks in
 * AutoMessager, and it builds the prefixe map from System.PlayerPrefix.
 */
package de.obdatix.BungeeSystem;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class BungeeSystem extends Plugin {
	/**
	 * The AutoBroadcast messages that AutoMessager.start rotates through, filled at load and
	 * cleared and refilled by /system reload.
	 */
	public static List<String> messages = new ArrayList<String>();
	public static List<String> teams = new ArrayList<String>();
	public static List<String> teamrang = new ArrayList<String>();
	public static List<String> messages2 = new ArrayList<String>();
	public static List<String> spam = new ArrayList<String>();
	public static List<String> spam2 = new ArrayList<String>();
	public static List<String> socialspy = new ArrayList<String>();
	public static List<String> globalchat = new ArrayList<String>();
	public static List<String> server = new ArrayList<String>();
	public static HashMap<String, List<String>> chats = new HashMap<String, List<String>>();
	public static List<String> allchats = new ArrayList<String>();
	/**
	 * Maps a player name to that player's prefix, with & already turned into §; /g and /gmsg fall
	 * back to System.DefaultPlayerPrefix for names that have no entry.
	 */
	public static HashMap<String, String> prefixe = new HashMap<String, String>();
	public static List<String> muteChats = new ArrayList<String>();
	public static int toggle = 0;
	public static String prefix = " §b§l§oBungeeSystem §8» §7";
	/**
	 * The loaded config, shared statically. Commands and listeners read keys from it with no
	 * default, so each key they ask for must be present.
	 */
	public static Configuration configuration;
	/**
	 * Path of config.yml, which updateConfig uses to save its changes.
	 */
	public static File file;
	/**
	 * Set in onEnable before loadConfiguration, because getVersion reads the version from it while
	 * updateConfig runs.
	 */
	public static BungeeSystem plugin;

	@Override
	public void onDisable() {
		System.out.println("BungeeSystem von DevOne/DevTwo ist deaktiviert.");
	}

	@Override
	public void onEnable() {
		plugin = this;
		System.out.println("BungeeSystem von DevOne/DevTwo ist aktiviert.");

		registerCommandsListener();

		loadConfiguration();
	}

	private void registerCommandsListener() {
		ProxyServer.getInstance().getPluginManager().registerCommand(this, new Command_GMSG("gmsg", this));
		ProxyServer.getInstance().getPluginManager().registerCommand(this, new Command_System(this));
		ProxyServer.getInstance().getPluginManager().registerCommand(this, new Command_G("g", this));
		ProxyServer.getInstance().getPluginManager().registerCommand(this, new Command_Broad("broad"));
		// The constructor stores this plugin in AutoMessager's static field, which start and
		// startServer need for scheduling. It must therefore run before loadConfiguration starts
		// any task.
		ProxyServer.getInstance().getPluginManager().registerListener(this, new AutoMessager(this));
		ProxyServer.getInstance().getPluginManager().registerListener(this, new Listener_Chat());
		ProxyServer.getInstance().getPluginManager().registerListener(this, new Listener_JoinQuit());
	}

	private void loadConfiguration() {
		// The bundled config.yml is copied out whenever the data folder holds none.
		if (!this.getDataFolder().exists()) {
			this.getDataFolder().mkdir();
		}
		file = new File(getDataFolder(), "config.yml");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

			InputStream in;
			try {
				in = getResourceAsStream("config.yml");
				OutputStream out = new FileOutputStream(file);
				try {
					// Copies the bytes of the config.yml bundled in the jar into the new file.
					ByteStreams.copy(in, out);
					in.close();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
		}
		try {
			// Runs on every load, so the copy loaded just after writing the default is replaced by
			// this one.
			configuration = ConfigurationProvider.getProvider(YamlConfiguration.class)
					.load(new File(getDataFolder(), "config.yml"));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// Runs before any key is read, so a version 10 file gains its ServerAutoBroadcast section
		// before that section is read below.
		updateConfig();
		
		// Active is stored as a string and compared to "true" ignoring case. Time goes through
		// parseInt, so a value that is not a number throws NumberFormatException.
		if (configuration.getString("System.AutoBroadcast.Active").equalsIgnoreCase("true")) {
			for (String message : configuration.getStringList("System.AutoBroadcast.Messages")) {
				messages.add(message);
			}
			AutoMessager.zeit = Integer.parseInt(configuration.getString("System.AutoBroadcast.Time"));
			AutoMessager.start();
		}

		if (configuration.getString("System.ServerAutoBroadcast.Active").equalsIgnoreCase("true")) {
			// Each key under ServerAutoBroadcast whose name does not contain "Active" is a server
			// name with its own Time and Messages. With the keys Active, hub and lobby, two tasks
			// start, for "hub" and "lobby".
			for (String server : configuration.getSection("System.ServerAutoBroadcast").getKeys()) {
				if (!server.contains("Active")) {
					// Any "§f" is removed from the key before it serves both as the server-name
					// prefix and in the Time and Messages paths.
					server = server.replaceAll("§f", "");
					AutoMessager.startServer(server, Integer.parseInt(configuration.getString("System.ServerAutoBroadcast." + server + ".Time")), configuration.getStringList("System.ServerAutoBroadcast." + server + ".Messages"));
				}
			}
		}

		for (String prefixes : configuration.getStringList("System.PlayerPrefix")) {
			// Each entry has the form "name:prefix": the prefix is all after the first colon, and an
			// entry with no colon fails on s[1].
			String s[] = prefixes.split(":", 2);
			prefixe.put(s[0], s[1].replaceAll("&", "§"));
		}
	}
	
	
	/**
	 * A missing or empty ConfigVersion is written as "10" and saved. The only migration is the
	 * step from 10 to plugin version 11, and it adds the ServerAutoBroadcast defaults.
	 */
	public static void updateConfig() {
		int newversion = getVersion();
		String configversion = null;
		
		
		try {
			configversion = configuration.getString("ConfigVersion");
		} catch(NullPointerException e) {
			e.printStackTrace();
		}
		
		int oldversion = 0;
		if (configversion != null && !configversion.isEmpty()) {
			oldversion = Integer.parseInt(configversion);
		}else {
			configuration.set("ConfigVersion", "10");
			try {
				ConfigurationProvider.getProvider(YamlConfiguration.class).save(configuration, file);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			oldversion = 10;
		}
		
		// A stored "0" is rewritten to "10" in the same way.
		if (oldversion == 0) {
			oldversion = 10;
			configuration.set("ConfigVersion", "10");
			try {
				ConfigurationProvider.getProvider(YamlConfiguration.class).save(configuration, file);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		

		
		// The new section is added with Active set to "false", so no per-server task starts until
		// the owner turns it on.
		if (newversion == 11 && oldversion == 10) {
			configuration.set("ConfigVersion", "11");
			configuration.set("System.ServerAutoBroadcast.Active", "false");
			configuration.set("System.ServerAutoBroadcast.hub.Time", "20");

			List<String> asd = new ArrayList<String>();
			asd.add(" &b&l&oBroadcast &8| &7You are on the Hub");
			asd.add(" &b&l&oBroadcast &8| &7Select a Server");

			configuration.set("System.ServerAutoBroadcast.hub.Messages", asd);

			configuration.set("System.ServerAutoBroadcast.lobby.Time", "20");

			List<String> asd1 = new ArrayList<String>();
			asd1.add(" &b&l&oBroadcast &8| &7You are on the Hub");
			asd1.add(" &b&l&oBroadcast &8| &7Select a Server");
			configuration.set("System.ServerAutoBroadcast.lobby.Messages", asd1);

			try {
				ConfigurationProvider.getProvider(YamlConfiguration.class).save(configuration, file);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	

	/**
	 * The dots are removed and the digits read as one number, so "1.1" gives 11 and "1.0.2" gives
	 * 102. An empty version gives 0, and any non-digit character makes parseInt throw.
	 */
	private static int getVersionFromString(String from) {
		String result = from.replace(".", ""); // Remove the dots, compare the numbers only
		return result.isEmpty() ? 0 : Integer.parseInt(result);
	}

	public static int getVersion() {
		return getVersionFromString(BungeeSystem.plugin.getDescription().getVersion());

	}
}
