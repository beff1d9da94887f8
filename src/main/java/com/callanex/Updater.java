/*
 * Polls a song-info feed about every 10 seconds on its own thread. When the SONG text differs from
 * the last one seen, it splits the text into artist and title and fires SongChangedEvent on the
 * main server thread. The volatile running flag is set by run and cleared by stop from another
 * thread. Failed or malformed fetches are skipped until the next poll.
 */
package com.callanex;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.bukkit.Bukkit;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class Updater implements Runnable {
	private volatile boolean running;
	private final CallaNex plugin;
	private static final URL UPDATE_URL;
	
	static {
		try { 
			UPDATE_URL = new URL("http://callanex.com/resources/plugins/minecraft/songinfo.php");
		} catch(MalformedURLException neverHappens) {
			throw new AssertionError();
		}
	}
	
	public Updater(CallaNex plugin) {
		this.plugin = plugin;
	}
	
	public void stop() {
		if(!this.running) {
			throw new IllegalStateException();
		}
		this.running = false;
	}
	
	@Override
	public void run() {
		this.running = true;
		String lastSong = null;
		while(this.running) {
			long start = System.currentTimeMillis();
			try {
				URLConnection connection = UPDATE_URL.openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				JSONObject o = new JSONObject(new JSONTokener(connection.getInputStream()));
				String currentSong = o.getString("SONG");
				// lastSong keeps the raw feed text before splitting, so unsplit values are
				// compared, and a failed poll leaves it unchanged.
				if(!currentSong.equals(lastSong)) {
					//Do the "artist - title" format.
					lastSong = currentSong;
					// The first hyphen splits artist from title: "Band - Track Name" gives artist
					// Band and song Track Name. A title with no hyphen keeps its SONG and gets the
					// artist Unknown.
					int index = currentSong.indexOf('-');
					if(index == -1) {
						o.put("ARTIST", "Unknown");
					} else {
						o.put("SONG", currentSong.substring(index + 1).trim());
						o.put("ARTIST", currentSong.substring(0, index).trim());
					}
					//Call song changed event on the main thread.
					Bukkit.getScheduler().scheduleSyncDelayedTask(this.plugin, new Runnable() {
						@Override
						public void run() {
							Bukkit.getPluginManager().callEvent(new SongChangedEvent(o));
						}
					}, 0L);
				}
			} catch (IOException | JSONException e) {
				//Do nothing.
			}
			try {
				/* Make sure the whole thing executes every 10 seconds (roughly). */
				long sleepTime = 10000 - (System.currentTimeMillis() - start);
				if(sleepTime < 0L) {
					sleepTime = 0L;
				}
				// An interrupt ends the thread directly, without clearing running.
				Thread.sleep(sleepTime);
			} catch(InterruptedException e) {
				return;
			}
		}
	}
}
