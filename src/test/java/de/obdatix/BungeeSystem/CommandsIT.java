package de.obdatix.BungeeSystem;

import static de.obdatix.BungeeSystem.StandIn.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class CommandsIT {
	/**
	 * Plugin replies start with BungeeSystem.prefix, so the expected lines are built from it.
	 */
	private static final String NO_PERMISSION = BungeeSystem.prefix + "§4You dont have Permissions.";
	private static final String PLUGIN_BY = BungeeSystem.prefix + "§7Plugin by §cDevOne§7/§cDevTwo";

	@Test
	public void globalChatReachesEveryPlayer() throws Exception {
		StandIn proxy = new StandIn().settings(c -> c.set("System.PlayerPrefix", List.of("Bob:&c[Admin] "))).start();
		// Alice may use /g but not colours, Bob may use both, Carol neither; the last input is /g
		// without text.
		String out = proxy.send("join Alice hub bungeesystem.g", "join Bob lobby bungeesystem.g bungeesystem.colors", "join Carol hub",
				"Alice: /g hi &cthere", "Bob: /g &cred", "Carol: /g hi", "Alice: /g").end();
		// Alice's &c stays literal because she lacks bungeesystem.colors, and her name gets §7 as
		// she has no prefix entry.
		String alice = "§8[§ehub§8] §7Alice§8:§7 hi &cthere";
		String bob = "§8[§elobby§8] §c[Admin] Bob§8:§7 §cred";
		assertEquals(List.of(alice, bob, BungeeSystem.prefix + "§c/g <Message>"), received(out, "Alice"));
		assertEquals(List.of(alice, bob), received(out, "Bob"));
		// Carol still reads the chat of others; her own /g gives the permission reply and then the
		// plugin-by line.
		assertEquals(List.of(alice, bob, NO_PERMISSION, PLUGIN_BY), received(out, "Carol"));
	}

	@Test
	public void privateMessageReachesTheTarget() throws Exception {
		StandIn proxy = new StandIn().settings(c -> c.set("System.PlayerPrefix", List.of("Alice:&a", "Bob:&b"))).start();
		// The second /gmsg names a player who is not online and the third has no text, giving the
		// two error replies.
		String out = proxy.send("join Alice hub bungeesystem.gmsg", "join Bob lobby",
				"Alice: /gmsg Bob hi there", "Alice: /gmsg Carol hi", "Alice: /gmsg Bob").end();
		// The sender sees "You" before the target's prefixed name, the target sees the sender's
		// prefixed name before "You".
		assertEquals(List.of("§7You §8» §bBob§8:§7 hi there", BungeeSystem.prefix + "§cDer Spieler ist nicht online.",
				BungeeSystem.prefix + "§c/gmsg <Player> <Message>"), received(out, "Alice"));
		assertEquals(List.of("§aAlice §8» §7You§8:§7 hi there"), received(out, "Bob"));
	}

	@Test
	public void broadcastReachesEveryPlayer() throws Exception {
		String out = new StandIn().start().send("join Alice hub bungeesystem.broad", "join Bob lobby",
				"Alice: /broad Hello &call", "Alice: /broad").end();
		// Colours are translated even though Alice lacks bungeesystem.colors, and the line ends
		// with a space after the last word.
		String broadcast = "§8[§4Broadcast§8] §fHello §call ";
		assertEquals(List.of(broadcast, BungeeSystem.prefix + "§c/broad <Nachricht>"), received(out, "Alice"));
		assertEquals(List.of(broadcast), received(out, "Bob"));
	}

	@Test
	public void systemShowsTheVersionAndReloadAppliesTheConfig() throws Exception {
		// "system" typed at the console answers with the version; waiting for it keeps the config
		// change below from racing the start.
		StandIn proxy = new StandIn().start().send("join Alice hub bungeesystem.g", "system").await("Version: §61.1", 1);
		// The design has no space before %Message%, yet the expected line is "Alice says hi", so
		// the inserted text starts with a space.
		proxy.settings(c -> c.set("System.GlobalChatDesign", "%Player% says%Message%"));
		String out = proxy.send("system reload", "Alice: /g hi").end();
		assertTrue(out, out.contains(BungeeSystem.prefix + "§eConfig §7reloaded.\n"));
		assertEquals(List.of("Alice says hi"), received(out, "Alice"));
	}

	@Test
	public void messagesWithDollarAndBackslashAreKeptAsTyped() throws Exception {
		StandIn proxy = new StandIn().settings(c -> c.set("System.PlayerPrefix", List.of("Alice:&a"))).start();
		// $ and \ are special in Java regex replacement strings, so these inputs check that the
		// text is inserted literally.
		String out = proxy.send("join Alice hub bungeesystem.broad bungeesystem.g bungeesystem.gmsg", "join Bob hub",
				"Alice: /broad VIP only $5", "Alice: /g costs $5 \\o/", "Alice: /gmsg Bob costs $1").end();
		assertEquals(List.of("§8[§4Broadcast§8] §fVIP only $5 ", "§8[§ehub§8] §aAlice§8:§7 costs $5 \\o/",
				"§aAlice §8» §7You§8:§7 costs $1"), received(out, "Bob"));
	}

	@Test
	public void playersWithoutEntryGetTheDefaultPrefixInColour() throws Exception {
		String out = new StandIn().start().send("join Alice hub bungeesystem.g bungeesystem.gmsg bungeesystem.joinmessage bungeesystem.quitmessage",
				"join Bob hub", "Alice: /g hi", "Alice: /gmsg Bob yo", "quit Alice").end();
		assertEquals(List.of("§8[§a+§8] §7Alice", "§8[§ehub§8] §7Alice§8:§7 hi", "§7You §8» §7Bob§8:§7 yo", "§8[§c-§8] §7Alice"),
				received(out, "Alice"));
		// Index 1 because Bob's first line is Alice's /g message.
		assertEquals("§7Alice §8» §7You§8:§7 yo", received(out, "Bob").get(1));
	}

	@Test
	public void prefixHoldingAColonIsKeptWhole() throws Exception {
		// A prefix that itself holds ": " must survive both the first load and a reload.
		StandIn proxy = new StandIn().settings(c -> c.set("System.PlayerPrefix", List.of("Alice:&c[Team: Admin] "))).start();
		String out = proxy.send("join Alice hub bungeesystem.g", "Alice: /g hi", "system reload", "Alice: /g hi").end();
		String line = "§8[§ehub§8] §c[Team: Admin] Alice§8:§7 hi";
		assertEquals(List.of(line, line), received(out, "Alice"));
	}
}
