package de.obdatix.BungeeSystem;

import static de.obdatix.BungeeSystem.StandIn.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ListenersIT {

	@Test
	public void blockedWordsAreStoppedInAnyCaseAndSpacing() throws Exception {
		StandIn proxy = new StandIn().settings(c -> c.set("System.ChatBlockedWords.Words", List.of("Idiot"))).start();
		// Alice has no bypass and Bob holds bungeesystem.chatblockwords; waiting for Bob's line
		// ensures the earlier inputs are handled before the setting changes.
		proxy.send("join Alice hub", "join Bob hub bungeesystem.chatblockwords",
				"Alice: you IDIOT", "Alice: /g i d i o t", "Alice: hello", "Bob: idiot").await("Bob -> hub: idiot", 1);
		proxy.settings(c -> c.set("System.ChatBlockedWords.IgnoreSpaceBetweenWords", "false"));
		String out = proxy.send("system reload", "Alice: i d i o t").end();
		// Two warnings: "you IDIOT" and the spaced-out /g, both caught while spaces are ignored.
		assertEquals(List.of("§cPlease mind your language.", "§cPlease mind your language."), received(out, "Alice"));
		assertTrue(out, out.contains("Alice -> hub: hello\nBob -> hub: idiot\n"));
		// After the reload with IgnoreSpaceBetweenWords false, the same spaced text passes.
		assertTrue(out, out.contains("Alice -> hub: i d i o t\n"));
		assertEquals(List.of(), received(out, "Bob"));
	}

	@Test
	public void joinAndQuitAreAnnouncedWithThePrefix() throws Exception {
		StandIn proxy = new StandIn().settings(c -> c.set("System.PlayerPrefix", List.of("Alice:&c[A] "))).start();
		String out = proxy.send("join Alice hub bungeesystem.joinmessage bungeesystem.quitmessage", "join Bob hub",
				"quit Alice", "quit Bob").end();
		assertEquals(List.of("§8[§a+§8] §c[A] Alice", "§8[§c-§8] §c[A] Alice"), received(out, "Alice"));
		assertEquals(List.of("§8[§c-§8] §c[A] Alice"), received(out, "Bob"));
	}
}
