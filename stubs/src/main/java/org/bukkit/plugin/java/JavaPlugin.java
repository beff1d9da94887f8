// Stand-in for the Bukkit API: a plug-in's main class; its log lines are printed after its class name.
package org.bukkit.plugin.java;

import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public abstract class JavaPlugin {
	private final Logger logger = Logger.getLogger(this.getClass().getName());
	
	public JavaPlugin() {
		this.logger.setUseParentHandlers(false);
		this.logger.addHandler(new Handler() {
			@Override
			public void publish(LogRecord record) {
				// Prefixed with the class's simple name; Bukkit's plug-in logger uses the prefix
				// or name from plugin.yml.
				System.out.println("[" + JavaPlugin.this.getClass().getSimpleName() + "] " + record.getMessage());
			}
			
			@Override
			public void flush() {}
			
			@Override
			public void close() {}
		});
	}
	
	public void onLoad() {}
	
	public void onEnable() {}
	
	public void onDisable() {}
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
	
	public Logger getLogger() {
		return this.logger;
	}
}
