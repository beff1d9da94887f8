// Stand-in for the Bukkit API: the handlers registered for one event class.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HandlerList {
	private final Map<Method, Listener> handlers = new ConcurrentHashMap<>();
	
	public void register(Listener listener, Method method) {
		this.handlers.put(method, listener);
	}
	
	/**
	 * Calls each handler on this thread; a handler's exception is printed and the others still run.
	 */
	public void call(Event event) {
		for(Map.Entry<Method, Listener> handler : this.handlers.entrySet()) {
			try {
				handler.getKey().invoke(handler.getValue(), event);
			} catch(IllegalAccessException | InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}
}
