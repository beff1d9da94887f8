// Stand-in for the game server that hosts the plug-in: loads it through its plugin.yml, enables it
// and reads console lines (login NAME, /CMD ARGS, NAME /CMD ARGS, sidebar NAME, stop).
// Usage: GameServer PLUGIN_JAR
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.yaml.snakeyaml.Yaml;

public final class GameServer {
	private static final CommandSender CONSOLE = new CommandSender() {
		@Override
		public String getName() {
			return "CONSOLE";
		}
		
		@Override
		public void sendMessage(String message) {
			System.out.println(ChatColor.stripColor(message));
		}
	};
	
	private GameServer() {}
	
	public static void main(String[] args) throws Exception {
		run(args[0]);
		System.exit(0);
	}
	
	/**
	 * Runs the plug-in (a jar or a class folder) until the console line stop, which disables it.
	 */
	@SuppressWarnings("unchecked")
	public static void run(String plugin) throws Exception {
		Server server = new Server();
		Bukkit.setServer(server);
		URLClassLoader loader = new URLClassLoader(new URL[] {new File(plugin).toURI().toURL()},
			GameServer.class.getClassLoader());
		Map<String, Object> description;
		// Only main and commands are read; Bukkit also requires a name and version in plugin.yml
		// and refuses to load a plug-in without them.
		try(InputStream in = loader.findResource("plugin.yml").openStream()) {
			description = new Yaml().load(in);
		}
		// Command labels and aliases, each to its command's name.
		Map<String, String> commands = new HashMap<>();
		for(Map.Entry<String, Map<String, Object>> command
			: ((Map<String, Map<String, Object>>)description.get("commands")).entrySet()) {
			commands.put(command.getKey(), command.getKey());
			if(command.getValue().get("aliases") != null) {
				for(String alias : (List<String>)command.getValue().get("aliases")) {
					commands.put(alias, command.getKey());
				}
			}
		}
		JavaPlugin main = (JavaPlugin)loader.loadClass((String)description.get("main")).newInstance();
		main.onLoad();
		main.onEnable();
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				for(String line; (line = in.readLine()) != null;) {
					lines.add(line);
				}
			} catch(IOException e) {
				e.printStackTrace();
			}
		}, "Console");
		reader.setDaemon(true);
		reader.start();
		// The main thread: a tick each 50 ms, and the console's lines in between.
		for(;;) {
			String line = lines.poll(50, TimeUnit.MILLISECONDS);
			server.getScheduler().runDueTasks();
			if("stop".equals(line)) {
				main.onDisable();
				return;
			}
			if(line != null) {
				try {
					handle(server, main, commands, line.trim().split(" +"));
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static void handle(Server server, JavaPlugin main, Map<String, String> commands, String[] words) {
		if(words[0].equals("login")) {
			server.login(words[1]);
			return;
		}
		if(words[0].equals("sidebar")) {
			Objective sidebar = server.getPlayer(words[1]).getScoreboard().getObjective(DisplaySlot.SIDEBAR);
			if(sidebar != null) {
				System.out.println(ChatColor.stripColor(sidebar.getDisplayName()));
				for(String entry : sidebar.getEntries()) {
					System.out.println(ChatColor.stripColor(entry));
				}
			}
			return;
		}
		CommandSender sender = CONSOLE;
		int at = 0;
		if(!words[0].startsWith("/")) {
			sender = server.getPlayer(words[0]);
			at = 1;
		}
		if(sender == null || words.length <= at || !words[at].startsWith("/")) {
			System.out.println("Unknown line.");
			return;
		}
		String label = words[at].substring(1);
		String name = commands.get(label.toLowerCase());
		if(name == null) {
			sender.sendMessage("Unknown command.");
			return;
		}
		// The boolean result is ignored; Bukkit sends the command's plugin.yml usage text, if it
		// has one, to the sender when onCommand returns false.
		main.onCommand(sender, new Command(name), label, Arrays.copyOfRange(words, at + 1, words.length));
	}
}
