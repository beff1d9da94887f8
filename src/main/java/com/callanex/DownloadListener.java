/*
 * Callback pair for a background fetch: the body text on success, the IOException on failure.
 */
package com.callanex;

import java.io.IOException;

public interface DownloadListener {
	public void finished(String result);
	
	public void error(IOException e);
}
