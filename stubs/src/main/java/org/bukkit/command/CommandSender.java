// Stand-in for the Bukkit API: a player or the console.
package org.bukkit.command;

public interface CommandSender {
	public String getName();
	
	public void sendMessage(String message);
}
