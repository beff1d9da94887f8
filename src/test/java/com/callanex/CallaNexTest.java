/*
 * Starts WebApi as this JVM's HTTP proxy and GameServer on its own thread with the plug-in from
 * target/classes, then drives the server by writing lines into its System.in pipe and checking
 * what reaches the redirected System.out. start() logs in Bob and keeps the output up to the first
 * server registration in startup, which the first three tests read; later tests rely on the song,
 * players and radio state that earlier ones leave behind.
 */
package com.callanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.GameServer;
import standin.WebApi;

/**
 * Runs the plug-in in the stand-in server against the web API stand-in, types console lines and
 * reads what is printed. The tests share one server, so they run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CallaNexTest {
	/**
	 * Collects everything on System.out once start() redirects it; await reads it and empties it.
	 */
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private static final PipedOutputStream console = new PipedOutputStream();
	private static final Thread server = new Thread(() -> {
		try {
			GameServer.run("target/classes");
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	});
	private static Path nowPlaying;
	private static String startup;
	
	@BeforeClass
	public static void start() throws Exception {
		// Creating then deleting the file gives a fresh path with no file at it, so the first song
		// fetch finds nothing and /dj reports that no song is known.
		nowPlaying = Files.createTempFile("now-playing", ".json");
		Files.delete(nowPlaying);
		try(ServerSocket free = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
		}
		// With http.proxyHost and http.proxyPort set, Java's HTTP connections send plain http
		// requests to WebApi, so the plug-in's web calls are answered there.
		System.setProperty("http.proxyHost", "127.0.0.1");
		WebApi.main(new String[] {System.getProperty("http.proxyPort"), nowPlaying.toString()});
		System.setOut(new PrintStream(printed, true));
		System.setIn(new PipedInputStream(console));
		server.start();
		type("/dj", "[CallaNex] No song is known yet.");
		setSong("{\"DJ\": \"AutoDJ\", \"SONG\": \"Artist One - First-Song\"}");
		startup = await("has been added");
		// Empty text is always found, so this only sleeps 200 ms and drops Bob's login output.
		type("login Bob", "");
	}
	
	private static void setSong(String json) throws IOException {
		Files.write(nowPlaying, json.getBytes(StandardCharsets.UTF_8));
	}
	
	/**
	 * Types a console line, then waits for the text; returns all printed since the last wait.
	 */
	private static String type(String line, String text) throws Exception {
		console.write((line + "\n").getBytes(StandardCharsets.UTF_8));
		console.flush();
		// Gives the main loop, which polls for lines every 50 ms, time to handle the line; with
		// empty text this sleep is the only wait.
		Thread.sleep(200);
		return await(text);
	}
	
	private static String await(String text) throws InterruptedException {
		// Up to 200 checks 100 ms apart, about 20 s; after that the assertion below fails if the
		// text never came.
		for(int i = 0; i < 200 && !printed.toString().contains(text); i++) {
			Thread.sleep(100);
		}
		String all;
		// ByteArrayOutputStream's methods lock the stream itself, so holding that lock stops a
		// write from landing between toString and reset and being lost.
		synchronized(printed) {
			all = printed.toString();
			printed.reset();
		}
		assertTrue(all, all.contains(text));
		return all;
	}
	
	@Test
	public void job01EnableLooksUpTheIp() {
		// WebApi prints the Base64-decoded fields of each /server/ request, so this checks the
		// address from /get/ip and port 25565.
		assertTrue(startup, startup.contains("{server=127.0.0.1 , port=25565, "));
		assertTrue(startup, startup.contains(", game=Minecraft}"));
	}
	
	@Test
	public void job02UpdaterSplitsAtTheFirstDash() {
		// "Artist One - First-Song" yields artist Artist One and song First-Song; the second dash
		// stays in the title.
		assertTrue(startup, startup.contains("[CallaNex] Now playing: \"First-Song\" by Artist One\n"));
	}
	
	@Test
	public void job03SongChangeBroadcastsAndListsTheServer() throws Exception {
		assertTrue(startup, startup.contains("To request a song please visit: http://callanex.com/request"));
		// Players 0/20: no one has logged in yet, and Server fixes the limit at 20.
		assertTrue(startup, startup.contains("name=A Minecraft Server (SURVIVAL), players=0/20 , "));
		// assertEquals means nothing else was printed since the last wait: the title first, then
		// the entries from highest score down.
		assertEquals("CallaNex\nDJ: AutoDJ\nArtist: Artist One\nSong: First-Song\n", type("sidebar Bob", "Song"));
	}
	
	@Test
	public void job03ThenANewSongReplacesTheLines() throws Exception {
		// A SONG with no dash leaves the artist Unknown.
		setSong("{\"DJ\": \"Dee\", \"SONG\": \"Solo\"}");
		// WebApi answers updated, not added, because this server and port were registered at
		// startup.
		String change = await("Your servers details have been updated");
		assertTrue(change, change.contains("Bob: [CallaNex] Now playing: \"Solo\" by Unknown\n"));
		assertFalse(change, change.contains("To request"));
		assertEquals("CallaNex\nDJ: Dee\nArtist: Unknown\nSong: Solo\n", type("sidebar Bob", "Song"));
	}
	
	@Test
	public void job04LoginShowsTheSidebar() throws Exception {
		type("login Ann", "");
		assertEquals("CallaNex\nDJ: Dee\nArtist: Unknown\nSong: Solo\n", type("sidebar Ann", "Song"));
	}
	
	@Test
	public void job05NowPlayingCommands() throws Exception {
		type("/frag", "The on-air DJ is Dee, the current song is \"Solo\" by Unknown.");
		type("Bob /dj", "Bob: [CallaNex] On-Air DJ: Dee");
		type("Bob /song", "Bob: [CallaNex] Current song: \"Solo\" by Unknown");
	}
	
	@Test
	public void job06Vote() throws Exception {
		String reply = type("Bob /djftw", "Bob: [CallaNex] You voted DJ FTW.");
		assertTrue(reply, reply.contains("{send=dj, content=DJ FTW, username=Bob, game=Minecraft, server=127.0.0.1:25565}"));
	}
	
	@Test
	public void job07Rate() throws Exception {
		String reply = type("Bob /choon", "Bob: [CallaNex] Choon Sent");
		assertTrue(reply, reply.contains("{send=song, content=Choon, username=Bob, "));
	}
	
	@Test
	public void job08RequestAndShoutout() throws Exception {
		String reply = type("Bob /request some song", "Bob: [CallaNex] Request Sent.");
		assertTrue(reply, reply.contains("{send=request, content=some song, username=Bob, "));
		reply = type("Bob /shoutout hi all", "Bob: [CallaNex] Shoutout Sent.");
		assertTrue(reply, reply.contains("{send=request, content=Shoutout: hi all, username=Bob, "));
		type("Bob /request", "Bob: [CallaNex] Request Failed.");
	}
	
	@Test
	public void job09RadioOff() throws Exception {
		// A scoreboard with no objective in the sidebar slot prints nothing, so empty output shows
		// that Bob's sidebar was removed.
		type("Bob /roff", "");
		assertEquals("", type("sidebar Bob", ""));
		type("Bob /radiooff", "Bob: [CallaNex] You do not currently have the radio on.");
	}
	
	@Test
	public void job10RadioOn() throws Exception {
		type("/ron", "[CallaNex] You need to supply a player name");
		type("/radioon Nobody", "[CallaNex] Player not found.");
		type("/ron Bob", "");
		assertTrue(type("sidebar Bob", "Song").startsWith("CallaNex\nDJ: Dee\n"));
	}
	
	@Test
	public void job11DisableStopsTheUpdater() throws Exception {
		Thread updater = null;
		for(Thread t : Thread.getAllStackTraces().keySet()) {
			if(t.getName().equals("Update Thread")) {
				updater = t;
			}
		}
		type("stop", "");
		server.join(5000);
		updater.join(12000);
		assertFalse(server.isAlive() || updater.isAlive());
	}
}
