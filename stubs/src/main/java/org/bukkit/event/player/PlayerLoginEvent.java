// Stand-in for the Bukkit API: fired when a player joins.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerLoginEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	private final Player player;
	
	/**
	 * Carries only the player; Bukkit's login event also holds the address and a login result that
	 * handlers can set.
	 */
	public PlayerLoginEvent(Player player) {
		this.player = player;
	}
	
	public static HandlerList getHandlerList() {
		return handlers;
	}
	
	public Player getPlayer() {
		return this.player;
	}
	
	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
