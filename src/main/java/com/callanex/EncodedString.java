package com.callanex;

/**
 * Marks a string as already encoded so that it is not encoded again when
 * building a URL.
 */
public final class EncodedString {
	private final String s;
	
	/**
	 * formatUrl passes these through unchanged and Base64-encodes every other argument.
	 */
	public EncodedString(String s) {
		this.s = s;
	}
	
	@Override
	public String toString() {
		return this.s;
	}
}
