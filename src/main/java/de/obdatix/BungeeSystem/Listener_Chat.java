/*
 * Filters chat for players without bungeesystem.chatblockwords. When ChatBlockedWords is active,
 * it lowercases the message, removing spaces if that option is set. It cancels the message if any
 * configured word appears in it, and sends the sender the configured notice.
 */
package de.obdatix.BungeeSystem;

import java.util.List;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ChatEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class Listener_Chat implements Listener {
	
	@EventHandler
	public void onChats(ChatEvent event) {
		// The cast assumes the chat sender is a player.
		ProxiedPlayer p = (ProxiedPlayer) event.getSender();
		
		if (p.hasPermission("bungeesystem.chatblockwords")) {
			return;
		}
		
		String message = event.getMessage();
		message = message.toLowerCase();
		if (BungeeSystem.configuration.getString("System.ChatBlockedWords.Active").equalsIgnoreCase("true")) {
			if (BungeeSystem.configuration.getString("System.ChatBlockedWords.IgnoreSpaceBetweenWords").equalsIgnoreCase("true")) {
				// With spaces removed, "c a t" matches the word "cat". A configured word that has
				// a space in it can then never match.
				message = message.replaceAll(" ", "");
			}
			List<String> forbiddenWords = BungeeSystem.configuration.getStringList("System.ChatBlockedWords.Words");
			for (String word : forbiddenWords) {
				// This is a substring test, so "cat" also blocks "concatenate".
				if (message.contains(word.toLowerCase())) {
					event.setCancelled(true);
					String message2 = BungeeSystem.configuration.getString("System.ChatBlockedWords.Message");
					message2 = message2.replaceAll("&", "§");
					p.sendMessage(message2);
					// The loop stops at the first match, so the notice is sent only once.
					break;
				}
			}
		}
	}
}
