/*
 * Broadcasts a configured message to the whole proxy when a player with the matching permission
 * logs in or disconnects. Both handlers read the static configuration and prefix map held by
 * BungeeSystem. Each requires its Active setting to be "true", ignoring case, then fills its
 * Design template: ampersands become section signs, then %Player% and %PlayerPrefix% are replaced.
 */
package de.obdatix.BungeeSystem;

import java.util.HashMap;
import java.util.Map;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class Listener_JoinQuit implements Listener
{
	@SuppressWarnings("unused")
	private Map<String, String> storedIPS;
	
	{
		storedIPS = new HashMap<String, String>();
	}
	
	//OnDisconnect-EventListener_JoinQuit
	
	@SuppressWarnings("deprecation")
	@EventHandler
	public void onDisconnect(PlayerDisconnectEvent e)
	{
		ProxiedPlayer p = e.getPlayer();
		
		// A player without the permission disconnects with no broadcast at all.
		if (!p.hasPermission("bungeesystem.quitmessage"))
		{
			return;
		}
		if (BungeeSystem.configuration.getString("System.QuitMessage.Active").equalsIgnoreCase("true"))
		{
			String joinMessage = BungeeSystem.configuration.getString("System.QuitMessage.Design");
			// Colour codes are converted before names and prefixes are inserted, so the default
			// prefix has its own converted below.
			joinMessage = joinMessage.replaceAll("&", "§");
			joinMessage = joinMessage.replaceAll("%Player%", p.getName());
			// Without a stored prefix System.DefaultPlayerPrefix takes its place.
			if (BungeeSystem.prefixe.containsKey(p.getName()))
				joinMessage = joinMessage.replaceAll("%PlayerPrefix%", BungeeSystem.prefixe.get(p.getName()));
			else
				joinMessage = joinMessage.replaceAll("%PlayerPrefix%", BungeeSystem.configuration.getString("System.DefaultPlayerPrefix").replaceAll("&", "§"));
			// The broadcast goes to every player still on the proxy.
			BungeeCord.getInstance().broadcast(joinMessage);
		}
	}

	//LoginEvent
	
	@SuppressWarnings("deprecation")
	@EventHandler
	public void onLogin(PostLoginEvent e)
	{
		ProxiedPlayer p = e.getPlayer();
		
		// Without this permission the login passes with no broadcast.
		if (!p.hasPermission("bungeesystem.joinmessage"))
		{
			return;
		}
		
		// "TRUE" or "True" enables the message; any other value, such as "yes", skips it.
		if (BungeeSystem.configuration.getString("System.JoinMessage.Active").equalsIgnoreCase("true"))
		{
			String joinMessage = BungeeSystem.configuration.getString("System.JoinMessage.Design");
			// With Design "&7%PlayerPrefix%%Player% joined", no stored prefix and default prefix
			// "&c", player Alex yields "§7§cAlex joined".
			joinMessage = joinMessage.replaceAll("&", "§");
			joinMessage = joinMessage.replaceAll("%Player%", p.getName());
			// Prefixes are looked up by player name, and stored ones are inserted without colour
			// conversion.
			if (BungeeSystem.prefixe.containsKey(p.getName()))
				joinMessage = joinMessage.replaceAll("%PlayerPrefix%", BungeeSystem.prefixe.get(p.getName()));
			else
				joinMessage = joinMessage.replaceAll("%PlayerPrefix%", BungeeSystem.configuration.getString("System.DefaultPlayerPrefix").replaceAll("&", "§"));
			BungeeCord.getInstance().broadcast(joinMessage);
		}
	}
}
