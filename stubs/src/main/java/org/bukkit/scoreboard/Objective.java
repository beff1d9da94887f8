// Stand-in for the Bukkit API: an objective with a display name and a score per entry.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Objective {
	final Map<String, Integer> scores = new ConcurrentHashMap<>();
	private DisplaySlot displaySlot;
	private String displayName;
	
	public DisplaySlot getDisplaySlot() {
		return this.displaySlot;
	}
	
	public void setDisplaySlot(DisplaySlot displaySlot) {
		this.displaySlot = displaySlot;
	}
	
	public String getDisplayName() {
		return this.displayName;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public Score getScore(String entry) {
		return new Score(this, entry);
	}
	
	/**
	 * The host's part: the entries as the sidebar shows them, highest score first.
	 */
	public List<String> getEntries() {
		Map<String, Integer> scores = new HashMap<>(this.scores);
		List<String> entries = new ArrayList<>(scores.keySet());
		entries.sort((a, b) -> scores.get(b) - scores.get(a));
		return entries;
	}
}
