// Stand-in for the Bukkit API: the server's default game mode.
package org.bukkit;

public enum GameMode {
	SURVIVAL
}
