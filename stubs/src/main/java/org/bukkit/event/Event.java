// Stand-in for the Bukkit API: an event, dispatched to the handlers in its HandlerList.
package org.bukkit.event;

public abstract class Event {
	public abstract HandlerList getHandlers();
}
