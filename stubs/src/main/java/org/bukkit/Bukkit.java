// Stand-in for the Bukkit API: the static entry point to the running server.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public final class Bukkit {
	private static Server server;
	
	private Bukkit() {}
	
	public static Server getServer() {
		return server;
	}
	
	/**
	 * Here a second call just replaces the server; Bukkit throws once a server is already set.
	 */
	public static void setServer(Server server) {
		Bukkit.server = server;
	}
	
	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}
	
	public static ScoreboardManager getScoreboardManager() {
		return server.getScoreboardManager();
	}
	
	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}
	
	public static Player getPlayer(String name) {
		return server.getPlayer(name);
	}
}
