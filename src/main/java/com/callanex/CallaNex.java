/*
 * Bukkit plugin that shows the current radio song on a sidebar scoreboard, announces song changes
 * in chat, answers song queries and forwards votes and requests to a web service. A static
 * initializer waits until the server's IP text downloads, then fills the fixed slots of two shared
 * URL templates. onEnable builds the scoreboards and starts the Updater thread, which fires
 * SongChangedEvent on the main thread. songChanged stores that event in lastEvent, which the query
 * commands read. submit and the server-listing update fill the remaining template slots and get
 * their responses on pool threads through DownloadListener callbacks.
 */
package com.callanex;

import com.callanex.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

public final class CallaNex extends JavaPlugin implements Listener {
	/**
	 * White brackets around the blue plugin name, put in front of every player message and
	 * broadcast the plugin sends.
	 */
	private static final String MESSAGE_PREFIX = ChatColor.WHITE + "[" + ChatColor.BLUE + "CallaNex" + ChatColor.WHITE + "] ";
	//TODO: Escape
	private static final CustomURL submitURL = new CustomURL("http://api.callanex.com/send/%s&content=%s&username=%s&game=%s&server=%s", 5);
	/**
	 * Both templates take five positional slots filled through CustomURL. The static block fixes
	 * address, port and game here, and game and server for submitURL; the other slots change on
	 * each call.
	 */
	private static final CustomURL serverURL = new CustomURL("http://api.callanex.com/server/%s&port=%s&name=%s&players=%s&game=%s", 5);
	
	static {
		String ip;
		// Retries at once, with no pause, until a download returns text, so loading this class
		// waits for as long as the IP service can't be reached.
		for(;;) {
			//Get the IP of the server.
			try {
				ip = download("http://api.callanex.com/get/ip");
			} catch(IOException e) {
				ip = null;
				//Try again.
			}
			if(ip != null) {
				break;
			}	
		}
		// encodeSet stores the Base64 form for the request and the raw text for the printed copy.
		// The listing gets the IP with a trailing space, and the submit template gets it as
		// ip:port.
		serverURL.encodeSet(0, ip + " ");
		serverURL.encodeSet(1, Bukkit.getServer().getPort());
		serverURL.encodeSet(4, "Minecraft");
		
		submitURL.encodeSet(3, "Minecraft");
		submitURL.encodeSet(4, ip + ":" + Bukkit.getServer().getPort());
	}
	
	/**
	 * Rewrites each argument in place as blue text followed by a white colour code, so inserted
	 * values stand out in white messages; the caller's varargs array is changed.
	 */
	private static String formatMessage(String format, Object... args) {
		for(int i = 0; i < args.length; i++) {
			args[i] = ChatColor.BLUE + args[i].toString() + ChatColor.WHITE;
		}
		return String.format(format, args);
	}
	
	/**
	 * Base64-encodes every argument except EncodedString instances, which are already encoded and
	 * go in as their plain toString text.
	 */
	private static String formatUrl(String format, Object... args) {
		for(int i = 0; i < args.length; i++) {
			if(!(args[i] instanceof EncodedString)) {
				args[i] = Base64.encode(args[i].toString());
			}
		}
		return String.format(format, args);
	}
	
	private static void sendMessage(CommandSender to, String message) {
		to.sendMessage(MESSAGE_PREFIX + message);
	}
	
	/**
	 * Joins with single spaces; the builder is sized for each string plus one space, and the
	 * trailing space is cut off. For ["play", "this"] the capacity is 10, the builder holds "play
	 * this " and is trimmed to 9 characters; no strings gives an empty string.
	 */
	public String concatWithSpace(String... strings) {
		//Precalculate total length.
		int length = 0;
		for(String s : strings) {
			length += s.length() + 1;
		}
		StringBuilder ret = new StringBuilder(length);
		for(String s : strings) {
			ret.append(s).append(' ');
		}
		//Remove last space.
		if(ret.length() > 0) {
			ret.setLength(ret.length() - 1);
		}
		return ret.toString();
	}
	
	/**
	 * Reads the whole body in 4096-byte chunks and decodes it with the platform default charset.
	 * Try-with-resources closes the stream, and any IOException reaches the caller: the static
	 * retry loop or a CustomURL pool task.
	 */
	static String download(String url) throws IOException {
		try(InputStream is = new URL(url).openStream()) {
			byte[] buffer = new byte[4096];
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			int read;
			while ((read = is.read(buffer)) != -1) {
				byteStream.write(buffer, 0, read);	
			}
			return byteStream.toString();
		}
	}
	
	/**
	 * Its thread starts in onEnable, and its loop is stopped in onDisable.
	 */
	private final Updater updater = new Updater(this);
	
	//Fields
	private Scoreboard scoreboard; //Shown scoreboard
	/**
	 * Has no objectives, so a player given this board sees no sidebar; /roff and /ron move players
	 * between this board and the radio one.
	 */
	private Scoreboard blankScoreboard;
	/**
	 * Sidebar objective on the radio board with three lines, DJ, artist and song, scored 3, 2 and
	 * 1 so they list in that order from the top.
	 */
	private Objective objective;
	private SongChangedEvent lastEvent; /* The last song changed event fired.
		Null until the first song change. */
	
	public CallaNex() {}
	
	@Override
	public void onLoad() {
		
	}
	
	@Override
	public void onDisable() {
		// Clears the loop flag. The update thread ends after its current sleep of up to about 10
		// seconds, and stop throws IllegalStateException if that thread has not set the flag yet.
		this.updater.stop();
	}
	
	@Override
	public void onEnable() {
		// Registers the SongChangedEvent and PlayerLoginEvent handlers below. The scoreboard
		// fields set next must exist before the Updater fires its first event.
		Bukkit.getPluginManager().registerEvents(this, this);
		this.scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
		this.blankScoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
		// The dummy criterion means scores change only when the code sets them.
		this.objective = this.scoreboard.registerNewObjective("CallaNex", "dummy");
		this.objective.setDisplaySlot(DisplaySlot.SIDEBAR);
		this.objective.setDisplayName("CallaNex");
		//Create the thread to do updating asynchronously.
		Thread t = new Thread(this.updater, "Update Thread");
		// Runs at minimum priority; the Updater does its own network waits and hands events back
		// to the main thread through the scheduler.
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command command,
		String commandLabel, String[] args) {
		// Before the first song change there is no song to tell.
		if(this.lastEvent == null && command.getName().toLowerCase().matches("fr|frag|dj|song")) {
			sendMessage(sender, "No song is known yet.");
			return true;
		}
		// Unknown names fall to default and return false, which makes Bukkit show the command's
		// usage text. The song queries below depend on the null check above.
		switch(command.getName().toLowerCase()) {
		case "fr":
		case "frag":
			// /fr, /frag
			sendMessage(sender, formatMessage("The on-air DJ is %s, the current song is \"%s\" by %s.",
				this.lastEvent.discJockey(), this.lastEvent.song(), this.lastEvent.artist()));
			return true;
		case "dj":
			// /dj
			sendMessage(sender, formatMessage("On-Air DJ: %s", this.lastEvent.discJockey()));
			return true;
		case "song":
			// /song
			sendMessage(sender, formatMessage("Current song: \"%s\" by %s", this.lastEvent.song(),
				this.lastEvent.artist()));
			return true;
		//TODO: Thanks
		case "djftw":
			// /djftw
			submit(sender, "ZGo=", "DJ FTW", "You voted DJ FTW.", "DJ FTW Failed.");
			return true;
		// Both vote commands send the same type code, unencoded, into slot 0 and differ only in
		// the content label, which submit encodes.
		case "djftl":
			// /djftl
			submit(sender, "ZGo=", "DJ FTL", "You voted DJ FTL.", "DJ FTL Failed.");
			return true;
		// Like the votes, choon and poon share one type code and differ only in content.
		case "choon":
			// /choon
			submit(sender, "c29uZw==", "Choon", "Choon Sent", "Choon Failed.");
			return true;
		case "poon":
			// /poon
			submit(sender, "c29uZw==", "Poon", "Poon Sent.", "Poon Failed.");
			return true;
		// All arguments are joined with spaces as the request text; with no arguments the content
		// is an empty string.
		case "request":
			// /request
			submit(sender, "cmVxdWVzdA==", concatWithSpace(args), "Request Sent.", "Request Failed.");
			return true;
		case "shoutout":
			// /shoutout
			submit(sender, "cmVxdWVzdA==", "Shoutout: " + concatWithSpace(args), "Shoutout Sent.", "Shoutout Failed.");
			return true;
		//TODO: Player.getPlayerList()
		case "roff":
		// Only players are handled; any other sender gets no reply. The check compares the
		// player's current scoreboard with the radio one by identity.
		case "radiooff":
			// /radiooff /roff
			if(sender instanceof Player) {
				if(this.scoreboard != ((Player)sender).getScoreboard()) {
					sendMessage(sender, "You do not currently have the radio on.");
				} else {
					((Player)sender).setScoreboard(this.blankScoreboard);
				}
			}
			return true;
		case "ron":
		// A player sender always turns the radio on for themselves, and their arguments are
		// ignored; other senders must give exactly one online player's name.
		case "radioon":
			// /radioon /ron [Player]
			Player p;
			if(sender instanceof Player) {
				p = (Player)sender;
			} else {
				if(args.length != 1) {
					sendMessage(sender, "You need to supply a player name that the radio should be turned on for.");
					return true;
				}
				p = Bukkit.getPlayer(args[0]);
				if(p == null) {
					sendMessage(sender, "Player not found.");
					return true;
				}
			}
			p.setScoreboard(this.scoreboard);
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Fills the type, content and sender-name slots of the shared submit template. download
	 * formats the URL before it returns, so later calls can't change this request. The callbacks
	 * run on a pool thread. Success needs a body that Boolean.parseBoolean reads as true, such as
	 * "true" or "TRUE"; "1", "yes" or an IOException give the fail message.
	 */
	public void submit(CommandSender sender, String type,
			String content, String successMessage, String failMessage) {
		submitURL.set(0, type);
		submitURL.encodeSet(1, content);
		submitURL.encodeSet(2, sender.getName());
		submitURL.download(new DownloadListener() {
			@Override
			public void finished(String returned) {
				System.err.println(returned);
				sendMessage(sender, Boolean.parseBoolean(returned) ? successMessage : failMessage);
			}
			
			@Override
			public void error(IOException e) {
				sendMessage(sender, failMessage);
			}
		});
	}
	
	//Event Handlers
	@EventHandler
	public void songChanged(SongChangedEvent e) {
		//Reset scores before updating the values if not first time.
		if(this.lastEvent != null) {
			// Removes the previous lines by rebuilding their exact entry text from the stored
			// event; without this the old DJ, song and artist lines would stay on the sidebar
			// beside the new ones.
			this.scoreboard.resetScores(ChatColor.GREEN + "DJ: " + this.lastEvent.discJockey());
			this.scoreboard.resetScores(ChatColor.GREEN + "Song: " + this.lastEvent.song());
			this.scoreboard.resetScores(ChatColor.GREEN + "Artist: " + this.lastEvent.artist());
		}
		this.lastEvent = e;
		Bukkit.getServer().broadcastMessage(MESSAGE_PREFIX + formatMessage("Now playing: \"%s\" by %s",
			e.song(), e.artist()));
		// An extra chat line with the request page is broadcast only when the DJ name is exactly
		// AutoDJ.
		if("AutoDJ".equals(e.discJockey())) {
			Bukkit.getServer().broadcastMessage("To request a song please visit: http://callanex.com/request");
		}
		this.objective.getScore(ChatColor.GREEN + "DJ: " + e.discJockey()).setScore(3);
		this.objective.getScore(ChatColor.GREEN + "Artist: " + e.artist()).setScore(2);
		this.objective.getScore(ChatColor.GREEN + "Song: " + e.song()).setScore(1);
		// Slot 2 gets the MOTD with the default game mode in brackets, and slot 3 gets the player
		// count, for example "5/20 " for 5 online out of 20 slots. Both are refreshed on every
		// song change, before the listing update is sent.
		serverURL.encodeSet(2, Bukkit.getServer().getMotd() + " ("
			+ Bukkit.getServer().getDefaultGameMode() + ")");
		serverURL.encodeSet(3, Bukkit.getServer().getOnlinePlayers().size()
			+ "/" + Bukkit.getServer().getMaxPlayers() + " ");
		serverURL.download(new DownloadListener() {
			@Override
			public void finished(String string) {
				// The listing service answers added or updated; any other body, or a failed
				// download, is logged through this listener's error(String) overload.
				switch(string) {
				case "added":
					CallaNex.this.getLogger()
						.info("Your server has been added to CallaNex's Enabled Servers list!");
					return;
				case "updated":
					CallaNex.this.getLogger()
						.info("Your servers details have been updated on the CallaNex Enabled Servers list.");
					return;
				default:
					this.error(string);
				}
			}
			
			@Override
			public void error(IOException e) {
				this.error(e.getMessage());
			}
			
			public void error(String s) {
				CallaNex.this.getLogger()
					.info("Could not add to CallaNex's Enabled Servers List. Error: " + s);
			}
		});
	}
	
	@EventHandler
	public void playerLogin(PlayerLoginEvent e) {
		final Player p = e.getPlayer();
		/* Set the scoreboard one tick after login, on the main thread. */
		Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
			@Override
			public void run() {
				// Every login gets the radio scoreboard again, so a player's /roff choice lasts
				// only until they reconnect.
				p.setScoreboard(CallaNex.this.scoreboard);
			}
		}, 1L);
	}
}
