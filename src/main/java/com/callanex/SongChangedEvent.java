/*
 * Bukkit event carrying one song-info JSON object, read through its DJ, SONG and ARTIST keys;
 * org.json's getString throws JSONException when a key is missing. The static handler list is the
 * one Bukkit's event system requires each event class to provide.
 */
package com.callanex;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.json.JSONObject;

public final class SongChangedEvent extends Event {
	private static final HandlerList handlers = new HandlerList();
	private final JSONObject object;

	public static HandlerList getHandlerList() {
		return handlers;
	}

	public SongChangedEvent(JSONObject object) {
		this.object = object;
	}

	public String discJockey() {
		return this.object.getString("DJ");
	}

	public String song() {
		return this.object.getString("SONG");
	}

	public String artist() {
		return this.object.getString("ARTIST");
	}

	@Override
	public HandlerList getHandlers() {
		return handlers;
	}
}
