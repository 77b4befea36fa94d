/* Stand-in for the installer runtime API (custom installer actions; not served on Maven Central): plain
 * stand-in that lets the custom actions run outside an installer. */
package com.zerog.ia.installer.util.magicfolders;

/** The folder the user picked in the installer (here: the existing Eclipse install folder). */
public class UserMagicFolder3MF {
	private final String path;

	public UserMagicFolder3MF(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
