package de.obdatix.BungeeSystem;

import static de.obdatix.BungeeSystem.StandIn.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class AutoBroadcastIT {

	/**
	 * Enables the global rotation with Time 1 and the given messages, starts the proxy and joins
	 * Alice on hub and Bob on lobby without permissions, so both are expected to receive every
	 * message.
	 */
	private static StandIn rotating(String... messages) throws Exception {
		return new StandIn().settings(c -> {
			c.set("System.AutoBroadcast.Active", "true");
			c.set("System.AutoBroadcast.Time", "1");
			c.set("System.AutoBroadcast.Messages", List.of(messages));
		}).start().send("join Alice hub", "join Bob lobby");
	}

	/**
	 * Configures one active server group keyed by the given name, with Time 1 and the messages,
	 * and gives Alice the &c prefix; it joins no one, so the caller picks servers and permissions.
	 */
	private static StandIn serverGroup(String group, String... messages) throws Exception {
		return new StandIn().settings(c -> {
			c.set("System.ServerAutoBroadcast", Map.of("Active", "true", group, Map.of("Time", "1", "Messages", List.of(messages))));
			c.set("System.PlayerPrefix", List.of("Alice:&c"));
		}).start();
	}

	@Test
	public void messagesReachEveryPlayerInTurn() throws Exception {
		// Waiting for Bob's second "§aOne" means the three-message list has wrapped once, so four
		// entries exist for each player.
		String out = rotating("&aOne", "Gr%u%se %a%o", "Three").await("[Bob] §aOne", 2).end();
		// The second entry expects %u, %s, %a and %o from the config to arrive as ü, ß, ä and ö.
		List<String> order = List.of("§aOne", "Grüße äö", "Three", "§aOne");
		assertEquals(order, received(out, "Alice").subList(0, 4));
		assertEquals(order, received(out, "Bob").subList(0, 4));
	}

	@Test
	public void serverGroupReachesItsServersAlsoAfterReload() throws Exception {
		// Bob sits on hub2 but is still expected to get the hub messages, while Carol on lobby
		// gets none.
		StandIn proxy = serverGroup("hub", "H1", "H2").send("join Alice hub bungeesystem.g", "join Bob hub2", "join Carol lobby");
		proxy.await("[Bob] H2", 1).send("system reload").await("[Bob] H2", 2);
		String out = proxy.send("Alice: /g hi").end();
		// Cutting at the first "reloaded." keeps only what was printed after the reload, so the
		// repeated H1, H2 proves the group task was set up again.
		String after = out.substring(out.indexOf("reloaded."));
		for (String player : List.of("Alice", "Bob")) {
			assertEquals(List.of("H1", "H2"), received(out, player).subList(0, 2));
			assertEquals(List.of("H1", "H2"), received(after, player).subList(0, 2));
		}
		// Carol's only line is Alice's global chat, with Alice's &c prefix shown as §c.
		assertEquals(List.of("§8[§ehub§8] §cAlice§8:§7 hi"), received(out, "Carol"));
	}

	@Test
	public void groupWithCapitalsReachesItsServers() throws Exception {
		// Lobby-2 counts as part of group Lobby here, as hub2 does for hub above, while Carol on
		// hub receives nothing.
		String out = serverGroup("Lobby", "L1").send("join Alice Lobby", "join Bob Lobby-2", "join Carol hub")
				.await("[Alice] L1", 1).await("[Bob] L1", 1).end();
		assertEquals(List.of(), received(out, "Carol"));
	}

	@Test
	public void switchingOffAndReloadingStopsTheRotation() throws Exception {
		StandIn proxy = rotating("A1").await("[Alice] A1", 1);
		proxy.settings(c -> c.set("System.AutoBroadcast.Active", "false"));
		proxy.send("system reload").await("reloaded.", 1);
		// Leaves time for several more runs of a rotation that had stayed scheduled, so their
		// absence in the output is meaningful.
		Thread.sleep(2500);
		String out = proxy.end();
		String after = out.substring(out.indexOf("reloaded."));
		assertFalse(after, after.contains("A1") || after.contains("Exception"));
	}

	@Test
	public void reloadingToAShorterListKeepsRotating() throws Exception {
		// Waiting for M3 leaves the rotation at the end of a three-item list before it is swapped
		// for two items, so the next runs must not index past N2.
		StandIn proxy = rotating("M1", "M2", "M3").await("[Alice] M3", 1);
		proxy.settings(c -> c.set("System.AutoBroadcast.Messages", List.of("N1", "N2")));
		String out = proxy.send("system reload").await("[Alice] N2", 1).end();
		String after = out.substring(out.indexOf("reloaded."));
		assertEquals(List.of("N1", "N2"), received(after, "Alice").subList(0, 2));
		assertFalse(after, after.contains("Exception"));
	}
}
