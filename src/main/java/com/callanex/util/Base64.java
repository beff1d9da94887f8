package com.callanex.util;

import java.nio.charset.StandardCharsets;

/**
 * Standard padded Base64 of a string's UTF-8 bytes, the form in which the web API's URLs carry
 * their values.
 */
public final class Base64 {
	private Base64() {}
	
	public static String encode(String s) {
		return java.util.Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}
}
