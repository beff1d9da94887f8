// Stand-in for the Bukkit API: an online player; messages to it are printed after its name.
package org.bukkit.entity;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.scoreboard.Scoreboard;

public class Player implements CommandSender {
	private final String name;
	private Scoreboard scoreboard = new Scoreboard();
	
	public Player(String name) {
		this.name = name;
	}
	
	@Override
	public String getName() {
		return this.name;
	}
	
	@Override
	public void sendMessage(String message) {
		System.out.println(this.name + ": " + ChatColor.stripColor(message));
	}
	
	public Scoreboard getScoreboard() {
		return this.scoreboard;
	}
	
	public void setScoreboard(Scoreboard scoreboard) {
		this.scoreboard = scoreboard;
	}
}
