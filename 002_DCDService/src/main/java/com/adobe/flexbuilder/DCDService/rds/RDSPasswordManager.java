package com.adobe.flexbuilder.DCDService.rds;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;

/**
 * Singleton to hold passwords in memory.
 */
public class RDSPasswordManager {
	private static RDSPasswordManager rdsPasswordManager = new RDSPasswordManager();
	private static HashMap<String, PasswordHolder> passwordMap = new HashMap<String, PasswordHolder>();

	/**
	 * Unused constructor so this Singleton cannot be instantiated
	 */
	private RDSPasswordManager() {

	}

	/**
	 * Return the username associated with connections to this root URL. If no such
	 * username exists, "" is returned.
	 * 
	 * @param rootUrl
	 * @return The username if it exists, "" otherwise
	 */
	public static String getUsername(String rootUrl) {
		// Entries are keyed by resolved IP address, so different URLs for the same server share
		// one entry.
		rootUrl = getHost(rootUrl);

		if (!passwordMap.containsKey(rootUrl))
			return "";

		return passwordMap.get(rootUrl).username;
	}

	/**
	 * Return the password associated with connections to this root URL. If no such
	 * password exists, "" is returned.
	 * 
	 * @param rootUrl
	 * @return The password if it exists, "" otherwise
	 */
	public static String getPassword(String rootUrl) {
		rootUrl = getHost(rootUrl);

		if (!passwordMap.containsKey(rootUrl))
			return "";

		return passwordMap.get(rootUrl).password;
	}

	/**
	 * Returns a boolean representing whether a password is required for the RDS
	 * server designated by the rootUrl. If no information is available for this
	 * RDS, then the default value returned is true.
	 * 
	 * @param rootUrl
	 */
	public static boolean getIsPasswordRequired(String rootUrl) {
		rootUrl = getHost(rootUrl);

		if (!passwordMap.containsKey(rootUrl))
			return true;

		return passwordMap.get(rootUrl).isPasswordRequired;
	}

	/**
	 * Returns a boolean value representing whether the last username/password
	 * pair used for this RDS location was successful. If no information is
	 * available for this RDS, then the default value returned for the value is
	 * false.
	 * 
	 * @param rootUrl
	 */
	public static boolean getLastSuccess(String rootUrl) {
		rootUrl = getHost(rootUrl);

		if (!passwordMap.containsKey(rootUrl))
			return false;

		return passwordMap.get(rootUrl).lastSuccess;
	}

	/**
	 * Set the username and password for the rootUrl
	 * 
	 * @param rootUrl
	 * @param username
	 * @param password
	 */
	public static void setUsernamePassword(String rootUrl, String username, String password) {
		rootUrl = getHost(rootUrl);

		// A new holder keeps its default flags, so setting credentials never changes lastSuccess
		// or isPasswordRequired.
		if (passwordMap.containsKey(rootUrl)) {
			passwordMap.get(rootUrl).username = username;
			passwordMap.get(rootUrl).password = password;
		} else {
			PasswordHolder p = rdsPasswordManager.new PasswordHolder();
			p.username = username;
			p.password = password;

			passwordMap.put(rootUrl, p);
		}
	}

	/**
	 * Set whether the last username/password pair used for this RDS location was
	 * successful.
	 * 
	 * @param rootUrl
	 * @param lastSuccess
	 */
	public static void setLastSuccess(String rootUrl, boolean lastSuccess) {
		rootUrl = getHost(rootUrl);

		if (passwordMap.containsKey(rootUrl)) {
			passwordMap.get(rootUrl).lastSuccess = lastSuccess;
		} else {
			PasswordHolder p = rdsPasswordManager.new PasswordHolder();
			p.lastSuccess = lastSuccess;

			passwordMap.put(rootUrl, p);
		}
	}

	/**
	 * Set whether a password is required for the RDS server designated by
	 * rootUrl.
	 * 
	 * @param rootUrl
	 * @param isPasswordRequired
	 */
	public static void setIsPasswordRequired(String rootUrl, boolean isPasswordRequired) {
		rootUrl = getHost(rootUrl);

		if (passwordMap.containsKey(rootUrl))
			passwordMap.get(rootUrl).isPasswordRequired = isPasswordRequired;
		else {
			PasswordHolder p = rdsPasswordManager.new PasswordHolder();
			p.isPasswordRequired = isPasswordRequired;

			passwordMap.put(rootUrl, p);
		}
	}

	private static String getHost(String urlStr) {
		try {
			URL url = new URL(urlStr);

			String host = url.getHost();

			InetAddress address = InetAddress.getByName(host);

			return address.getHostAddress();

		} catch (IOException e) {
			return urlStr;
		}
	}

	/**
	 * Class that holds password information for a particular RDS location
	 */
	private class PasswordHolder {
		public String username = "";
		public String password = "";
		public boolean lastSuccess = false;
		public boolean isPasswordRequired = true;
	}
}
