package com.adobe.flexbuilder.monitors.network.util;

public class URLUtil {

	public static boolean isHttpURL(String theURL) {
		if ((theURL == null)
				|| ((theURL.indexOf("http://") != 0) && theURL.indexOf("https://") != 0))
			return false;
		else
			return true;
	}

	public static String getFullURL(String rootURL, String url) {
		String full = url;

		// If it's an absolute address, just return url
		if (url == null || isHttpURL(url)) {
			return full;
		}

		// Remove dot slash
		if (full.indexOf("./") == 0) {
			full = full.substring(2);
		}

		if (isHttpURL(rootURL)) {

			// Get length to end of IP address (server)
			int i = 0;
			if (full.charAt(0) == '/') {
				// Searching from index 8 skips the "//" of either scheme. This finds the first "/"
				// after the host, or the end of the string when there is none.
				i = rootURL.indexOf("/", 8); // Add 8 because we want to move
												// past 'http://'
				if (i == -1) {
					i = rootURL.length();
				}
			} else {
				// Get length to last "/" before query params
				i = rootURL.lastIndexOf("/") + 1; // Add one because we
				// want to include last slash
				if (i <= 8) // 8 is for 'http://' or 'https://'
				{
					rootURL += "/";
					i = rootURL.length();
				}
			}
			if (i > 0) {
				full = rootURL.substring(0, i) + full;
			}

		}

		return full;
	}

	public static String getServerNameWithPort(String url) {
		// Assumes the first "/" is the start of "//" after the scheme. Without any "/", start is 1
		// and the result loses the first character.
		int start = url.indexOf("/") + 2;
		int end = url.indexOf("/", start);
		String server = null;

		server = (end == -1) ? url.substring(start) : url.substring(start, end);

		return server;
	}
}
