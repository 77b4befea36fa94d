/* Stand-in for the Mac file manager API (com.apple.eio, removed from the JDK): reads no Mac file
 * type or creator, which other systems do not store; the four-character code conversion is real. */
package com.apple.eio;

import java.io.IOException;

public class FileManager {
	/**
	 * Both getters always return 0 in this stub, unlike the Mac API, which reads the file's type
	 * and creator codes.
	 */
	public static int getFileType(String filename) throws IOException {
		return 0;
	}

	public static int getFileCreator(String filename) throws IOException {
		return 0;
	}

	public static int OSTypeToInt(String type) {
		int result = 0;
		for (int i = 0; i < 4; i++) {
			result <<= 8;
			if (type != null && i < type.length())
				result |= (type.charAt(i) & 0xFF);
		}
		return result;
	}
}
