// Stand-in for the Bukkit API: the chat colour codes the plug-in uses.
package org.bukkit;

public enum ChatColor {
	BLUE('9'), GREEN('a'), WHITE('f');
	
	private final char code;
	
	ChatColor(char code) {
		this.code = code;
	}
	
	public static String stripColor(String text) {
		return text.replaceAll("\u00a7.", "");
	}
	
	@Override
	public String toString() {
		return "\u00a7" + this.code;
	}
}
