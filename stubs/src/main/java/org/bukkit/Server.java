// Stand-in for the Bukkit API: the server with its players, fixed settings and services.
package org.bukkit;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {
	private final Map<String, Player> players = new ConcurrentHashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final ScoreboardManager scoreboardManager = new ScoreboardManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	
	/**
	 * Port, MOTD, game mode and player limit are fixed here; Bukkit's server reports its
	 * configured values.
	 */
	public int getPort() {
		return 25565;
	}
	
	public String getMotd() {
		return "A Minecraft Server";
	}
	
	public GameMode getDefaultGameMode() {
		return GameMode.SURVIVAL;
	}
	
	public int getMaxPlayers() {
		return 20;
	}
	
	public Collection<Player> getOnlinePlayers() {
		return this.players.values();
	}
	
	public Player getPlayer(String name) {
		return this.players.get(name);
	}
	
	/**
	 * The host's part: NAME joins the server.
	 */
	public void login(String name) {
		Player player = new Player(name);
		this.players.put(name, player);
		this.pluginManager.callEvent(new PlayerLoginEvent(player));
	}
	
	/**
	 * Sends the message to every player and prints it on the console.
	 */
	public int broadcastMessage(String message) {
		for(Player player : this.players.values()) {
			player.sendMessage(message);
		}
		System.out.println(ChatColor.stripColor(message));
		return this.players.size();
	}
	
	public PluginManager getPluginManager() {
		return this.pluginManager;
	}
	
	public ScoreboardManager getScoreboardManager() {
		return this.scoreboardManager;
	}
	
	public BukkitScheduler getScheduler() {
		return this.scheduler;
	}
}
