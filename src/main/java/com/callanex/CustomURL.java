/*
 * Holds a format template with a fixed number of positional slots and fills them through
 * String.format. Each slot keeps the text actually sent, Base64-encoded or raw, plus a raw copy
 * that is printed to standard error before each request. download formats the URL at call time and
 * fetches it on a shared cached thread pool, passing the body or the IOException to a
 * DownloadListener.
 */
package com.callanex;

import com.callanex.util.Base64;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CustomURL {
	private final String url;
	private final Object[] fields;
	private final Object[] unencoded;
	/**
	 * Shared by every instance; the cached pool makes threads as needed and reuses idle ones.
	 */
	private static final Executor executor = Executors.newCachedThreadPool();
	
	public CustomURL(String url, int entries) {
		this.url = url;
		this.fields = new Object[entries];
		this.unencoded = new Object[entries];
	}
	
	public void set(int field, Object obj) {
		this.unencoded[field] = obj.toString();
		this.fields[field] = obj.toString();
	}
	
	public void encodeSet(int field, Object obj) {
		this.unencoded[field] = obj.toString();
		this.fields[field] = Base64.encode(obj.toString());
	}
	
	public void download(final DownloadListener listener) {
		//Print the readable form of the URL.
		System.err.println(String.format(this.url, this.unencoded));
		// Slots never set format as the text null.
		final String formatted = String.format(this.url, this.fields);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					listener.finished(CallaNex.download(formatted));
				} catch(IOException e) {
					listener.error(e);
				}
			}
		});
	}
}
