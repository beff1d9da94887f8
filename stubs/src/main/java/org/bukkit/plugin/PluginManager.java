// Stand-in for the Bukkit API: registers listeners and dispatches events to them.
package org.bukkit.plugin;

import java.lang.reflect.Method;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
	private final Thread mainThread = Thread.currentThread();
	
	/**
	 * Adds each @EventHandler method to the HandlerList of the event class it takes.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for(Method method : listener.getClass().getMethods()) {
			if(method.isAnnotationPresent(EventHandler.class)) {
				try {
					((HandlerList)method.getParameterTypes()[0].getMethod("getHandlerList").invoke(null))
						.register(listener, method);
				} catch(ReflectiveOperationException e) {
					throw new IllegalArgumentException(e);
				}
			}
		}
	}
	
	public void callEvent(Event event) {
		if(Thread.currentThread() != this.mainThread) {
			throw new IllegalStateException("As in Bukkit, events may only be called on the main thread.");
		}
		event.getHandlers().call(event);
	}
}
