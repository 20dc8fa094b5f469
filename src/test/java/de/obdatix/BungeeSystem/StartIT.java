/*
 * Integration tests for the first start and the config upgrade: they check that a missing
 * config.yml is replaced by the bundled one byte for byte, that a data folder without a config
 * still gets it, and that a config without ConfigVersion is rewritten to version 11 with the
 * server auto-broadcast defaults.
 */
package de.obdatix.BungeeSystem;

import static de.obdatix.BungeeSystem.StandIn.received;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class StartIT {

	@Test
	public void firstStartWritesTheBundledConfig() throws Exception {
		StandIn proxy = new StandIn().start();
		String out = proxy.end();
		// Byte equality shows the bundled file was copied as is, not loaded and saved again.
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/resources/config.yml")), Files.readAllBytes(proxy.config.toPath()));
		// The disable message proves onDisable ran when "end" was typed.
		assertTrue(out, out.contains("BungeeSystem von DevOne/DevTwo ist deaktiviert."));
	}

	@Test
	public void dataFolderWithoutConfigGetsTheBundledOne() throws Exception {
		StandIn proxy = new StandIn();
		// Creates only the empty data folder, so the plugin must copy the config even though the
		// folder exists.
		proxy.config.getParentFile().mkdirs();
		String out = proxy.start().send("join Alice hub bungeesystem.g", "Alice: /g hi").end();
		assertTrue(proxy.config.exists());
		assertEquals(List.of("§8[§ehub§8] §7Alice§8:§7 hi"), received(out, "Alice"));
	}

	@Test
	public void configWithoutVersionIsUpgradedTo11() throws Exception {
		// Before the first start settings() loads the bundled config, so this yields the bundled
		// file minus these two keys.
		StandIn proxy = new StandIn().settings(c -> {
			c.set("ConfigVersion", null);
			c.set("System.ServerAutoBroadcast", null);
		});
		proxy.start().end();
		Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(proxy.config);
		assertEquals("11", config.getString("ConfigVersion"));
		// The upgrade adds the group section switched off with hub and lobby, each with Time 20
		// and two messages.
		assertEquals("false", config.getString("System.ServerAutoBroadcast.Active"));
		for (String group : List.of("hub", "lobby")) {
			assertEquals("20", config.getString("System.ServerAutoBroadcast." + group + ".Time"));
			assertEquals(2, config.getStringList("System.ServerAutoBroadcast." + group + ".Messages").size());
		}
	}
}
