/*
 * Holds HTTP status and method constants, plus a helper that flattens text onto one line for
 * display.
 */
package com.adobe.flexbuilder.monitors.network.util;

public class StringUtility {
	
	public static enum HTTP_STATUS {
		REDIRECT_MOVED_PERMANENTLY("301"),
		REDIRECT_MOVED_TEMP("302");
		
		private final String status;
		HTTP_STATUS(String aStatus) {
			status = aStatus;
		}
		public String status() {
			return status;
		}
	}

	public static enum HTTP_METHODS {
		GET,
		POST
	}
	
	public static String getFormattedString(String inString) {
		if (inString == null)
			return "";
		
		// Strips every CR, LF and tab anywhere in the string, then trims the ends; for example,
		// "a\r\n\tb " becomes "ab".
		inString = inString.replaceAll("\r\n|\r|\n|\n\r|\t", "").trim();
		return inString;
	}
}
