// Stand-in for the Bukkit API: runs sync tasks on the main thread after their ticks of 50 ms.
package org.bukkit.scheduler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final Map<Runnable, Long> tasks = new ConcurrentHashMap<>();
	
	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
		this.tasks.put(task, System.currentTimeMillis() + delay * 50);
		return this.tasks.size();
	}
	
	/**
	 * The host's part: called on the main thread at each tick.
	 */
	public void runDueTasks() {
		for(Map.Entry<Runnable, Long> task : this.tasks.entrySet()) {
			if(task.getValue() <= System.currentTimeMillis()) {
				this.tasks.remove(task.getKey());
				task.getKey().run();
			}
		}
	}
}
