package com.adobe.flexbuilder.util;

import com.adobe.flexbuilder.utils.osnative.OSNative;
import com.adobe.flexbuilder.utils.osnative.VS_FIXEDFILEINFO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Versions order by major, minor, revision, then build; equals agrees with compareTo, but hashCode
 * is not overridden, so equal instances can hash differently.
 */
public class FlashPlayerVersion implements Comparable
{
	public static final int MAJOR = 0;
	public static final int MINOR = 1;
	public static final int REVISION = 2;
	public static final int BUILD = 3;

	private File flashPlayer;
	/**
	 * Always four slots indexed by MAJOR..BUILD; setVersion zero-fills any slots its string does
	 * not supply.
	 */
	private int[] version = new int[4];
	private boolean isDebugger;

	// If the version number is at least this version, the
	// Windows player's version info carries a "Debugger" string,
	// which says whether it is a debugger or not.
	private static final FlashPlayerVersion LOWEST_VERSION_WITH_DEBUGGER_CODE = new FlashPlayerVersion(9, 0, 0, 0);

	public FlashPlayerVersion(int major, int minor, int revision, int build)
	{
		version[0] = major; 	// major revision
		version[1] = minor;  // minor revision
		version[2] = revision;			// revision
		version[3] = build;			// build

		// A version built from numbers alone is reported as a debugger.
		this.isDebugger = true;
	}

	/**
	 * Returns the node if found, null otherwise.
	 */
	private Node findSiblingNode(Node firstNodeToCheck, short nodeType, String nodeName)
	{
		Node node = firstNodeToCheck;
		while (node != null)
		{
			if (node.getNodeType() == nodeType && (nodeName == null || nodeName.equals(node.getNodeName())))
			{
				break;
			}
			else
			{
				node = node.getNextSibling();
			}
		}

		return node;
	}

	private Node findImmediateChildNode(Node parentNode, short nodeType, String nodeName)
	{
		Node node = null;

		if (parentNode != null)
		{
			node = findSiblingNode(parentNode.getFirstChild(), nodeType, nodeName);
		}

		return node;
	}

	/**
	 * Reads version and debugger state from the player on Mac OS X and Windows; on any other OS
	 * all four parts stay 0 and isDebugger stays false.
	 */
	public FlashPlayerVersion(File playerBinary) throws IOException
	{
		this.flashPlayer = playerBinary;
		String os = Platform.getOS();
		if (Platform.OS_MACOSX.equals(os))
		{
			// On Mac the player is a bundle directory; its Info.plist and resource file are read
			// from inside it.
			if (!playerBinary.exists())
			{
				// We cannot extract any version info from a non-existent file.
				throw new FileNotFoundException(playerBinary.getCanonicalPath());
			}

			MacDebuggerVersion macDebugVersion = getMacPlayerDetails(playerBinary);
			if (macDebugVersion.versionString == null)
			{
				// No version string found.
				// In this case, assume a new enough FP
				macDebugVersion.versionString = LOWEST_VERSION_WITH_DEBUGGER_CODE.toString();
			}
			this.setVersion(macDebugVersion.versionString);

			// An exact match is required; any other executable name falls back to scanning the
			// resource file.
			if (macDebugVersion.bundleExecutable != null && macDebugVersion.bundleExecutable.equals("Flash Player Debugger"))
			{
				this.isDebugger = true;
			}
			else
			{
				// Mac Flash Player debuggers are not always distinguishable from
				// non-debuggers by executable name, so look inside the resource
				// file for the debugger marker.
				this.isDebugger = isMacPlayerADebugger(playerBinary);
			}
		}
		else if (Platform.OS_WIN32.equals(os))
		{
			String filename = playerBinary.toString();
			// A null result means either no file or no version resource; the exists check tells
			// the two apart for the exception type.
			byte[] verInfo = OSNative.GetFileVersionInfo(filename);
			if (verInfo == null)
			{
				if (!playerBinary.exists()) {
					// verInfo is null because the file didn't exist.
					throw new FileNotFoundException(filename);
				}

				throw new IOException(MessageFormat.format(Messages.getString("FlashPlayerVersion.versionInfoNotFoundInFlashPlayerExecutable"), filename));
			}

			// Use the version returned in "String file info" rather than the fixed info
			boolean gotVersion = false;
			// The custom string is tried first; if it fails to parse, the fixed-info product
			// version is used instead.
			String customVersionString = queryString(verInfo, "FlashPlayerVersion");
			if (customVersionString != null)
			{
				try
				{
					setVersion(customVersionString);
					gotVersion = true;
				}
				catch (IllegalArgumentException e)
				{
					// problem parsing the custom version string--fall through and
					// use the win32 API method
					gotVersion = false;
				}
			}

			if (!gotVersion)
			{
				VS_FIXEDFILEINFO ffi = OSNative.VerQueryValue_RootBlock(verInfo);
				// Each 32-bit DWORD holds two 16-bit parts, high half first; e.g.
				// dwProductVersionMS 0x000A0002 gives major 10, minor 2.
				version[MAJOR] = (ffi.dwProductVersionMS >> 16) & 0xffff;
				version[MINOR] = ffi.dwProductVersionMS & 0xffff;
				version[REVISION] = (ffi.dwProductVersionLS >> 16) & 0xffff;
				version[BUILD] = ffi.dwProductVersionLS & 0xffff;
			}

			// isDebugger
			if (compareTo(LOWEST_VERSION_WITH_DEBUGGER_CODE) >= 0)
			{
				// Default to non-debugger if "Debugger" string not found.
				isDebugger = false;

				String debuggerString = queryString(verInfo, "Debugger");
				if (debuggerString != null)
				{
					isDebugger = debuggerString.equals("1");
				}
			}
			else
			{
				// It doesn't contain the debugger code, so it must be a debugger.
				isDebugger = true;
			}
		}
	}

	/**
	 * Returns true when the resource file contains the marker bytes, and also on any IO error.
	 */
	private boolean isMacPlayerADebugger(File playerBinary)
	{
		File rsrc = new File(playerBinary, "Contents/Resources/Flash Player.rsrc");

		boolean retval = false;

		FileInputStream inputStream = null;
		try
		{
			inputStream = new FileInputStream(rsrc);

			// What we're searching for is "<newline>Debugger 1" followed by a NUL byte.
			byte[] debugger = {(byte) 10, (byte) 'D', (byte) 'e', (byte) 'b', (byte) 'u', (byte) 'g', (byte) 'g', (byte) 'e', (byte) 'r',
					(byte) ' ', (byte) '1', (byte) 0};

			// A single read call is trusted to fill the whole buffer; the cast to int limits this
			// to files under 2 GB.
			int fileLength = (int) rsrc.length();
			byte[] fileContents = new byte[fileLength];
			inputStream.read(fileContents, 0, fileLength);

			retval = false;
			// The strict bound skips a marker that ends exactly on the last byte of the file.
			for (int i = 0; i < (fileLength - debugger.length); i++)
			{
				boolean found = true;
				for (int j = 0; j < debugger.length; j++)
				{
					if (fileContents[i + j] != debugger[j])
					{
						found = false;
						break;
					}
				}

				if (found)
				{
					retval = true;
					break;
				}
			}
		}
		catch (IOException e)
		{
			// Assume it's a debugger if some IO error occurred.
			retval = true;
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					// Nothing we can do about it.
				}
			}
		}

		return retval;
	}

	private class MacDebuggerVersion
	{
		public String versionString;
		public String bundleExecutable;
	}

	/**
	 * Scans the plist's top-level dict for the first CFBundleShortVersionString and
	 * CFBundleExecutable values, stopping once both are found; either stays null if absent or if
	 * reading fails.
	 */
	private MacDebuggerVersion getMacPlayerDetails(File playerBinary)
	{
		MacDebuggerVersion result = new MacDebuggerVersion();

		File infoPlist = new File(playerBinary, "Contents/Info.plist");
		FileInputStream inputStream = null;

		String versionString = null;
		String bundleExecutable = null;
		try
		{
			inputStream = new FileInputStream(infoPlist);

			Document document = XMLUtil.toDocument(inputStream);

			Node plistNode = this.findImmediateChildNode(document, Node.ELEMENT_NODE, "plist");
			Node dictNode = this.findImmediateChildNode(plistNode, Node.ELEMENT_NODE, "dict");
			if (dictNode != null)
			{
				Node node = dictNode.getFirstChild();
				while ((node = this.findSiblingNode(node, Node.ELEMENT_NODE, "key")) != null)
				{
					Node textNode = this.findImmediateChildNode(node, Node.TEXT_NODE, null);
					if (versionString == null && textNode != null && textNode.getNodeValue().equals("CFBundleShortVersionString"))
					{
						// The value is the next string element after the key, so node now points
						// at that value element and the next key search starts after it.
						node = findSiblingNode(node.getNextSibling(), Node.ELEMENT_NODE, "string");
						if (node != null)
						{
							textNode = findImmediateChildNode(node, Node.TEXT_NODE, null);
							if (textNode != null)
							{
								versionString = textNode.getNodeValue();
								if (bundleExecutable != null)
								{
									break;
								}
							}
						}
					}
					else if (bundleExecutable == null && textNode != null && textNode.getNodeValue().equals("CFBundleExecutable"))
					{
						node = findSiblingNode(node.getNextSibling(), Node.ELEMENT_NODE, "string");
						if (node != null)
						{
							textNode = findImmediateChildNode(node, Node.TEXT_NODE, null);
							if (textNode != null)
							{
								bundleExecutable = textNode.getNodeValue();
								if (versionString != null)
								{
									break;
								}
							}
						}
					}

					// Move to next <key> node
					node = node.getNextSibling();
				}
			}
		}
		catch (IOException e)
		{
			// Return whatever was found so far.
		}
		catch (CoreException e)
		{
			// Return whatever was found so far.
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					// Ignored.
				}
			}
		}

		result.versionString = versionString;
		result.bundleExecutable = bundleExecutable;

		return result;
	}

	/**
	 * Returns null when the value is found in neither string table.
	 */
	private String queryString(byte[] verInfo, String s)
	{
		// First we try US English, Unicode
		String result = OSNative.VerQueryValue(verInfo, "\\StringFileInfo\\040904b0\\" + s);
		if (result == null)
		{
			// Next we check US English, Windows multilingual code page
			result = OSNative.VerQueryValue(verInfo, "\\StringFileInfo\\040904e4\\" + s);
		}

		return result;
	}

	/**
	 * Note: Commas or periods may separate the parts.
	 *       Shorter strings can be specified -- e.g. "4,3" results in "4,3,0,0"
	 *
	 * @param formattedVersionString
	 */
	public FlashPlayerVersion(String formattedVersionString)
	{
		setVersion(formattedVersionString);
	}

	/**
	 * Note: Commas or periods may separate the parts.
	 *       Shorter strings can be specified -- e.g. "4,3" results in "4,3,0,0"
	 *
	 * @param formattedVersionString
	 * @throws IllegalArgumentException
	 *             if formattedVersionString has fewer than 1 or more than 4 parts, or a part is not numeric
	 */
	private void setVersion(String formattedVersionString) throws IllegalArgumentException
	{
		// Both "10.1" and "10,1,85,3" are accepted; e.g. "4.2" becomes 4,2,0,0.
		String[] segments = formattedVersionString.split("[,\\.]");
		// An empty string splits to one empty segment, so it fails in parseInt rather than in this
		// check.
		if ((segments.length < 1) || (segments.length > 4))
		{
			throw new IllegalArgumentException("Invalid version string");
		}

		int i = 0;
		try
		{
			for (i = 0; i < segments.length; i++)
			{
				version[i] = Integer.parseInt(segments[i]);
			}
		}
		catch (NumberFormatException e)
		{
			// Slots parsed before the bad segment have already been overwritten, so a failed call
			// leaves a partly changed version.
			throw new IllegalArgumentException("Invalid version string");
		}

		// if there weren't 4 numbers, assume the rest are 0's (setting 4.2 as 4.2.0.0)
		for (; i <= 3; i++)
		{
			version[i] = 0;
		}
	}

	/**
	 * Compare this object to another FlashPlayerVersion.
	 */
	public int compareTo(Object o)
	{
		// Throws ClassCastException for any argument that is not a FlashPlayerVersion.
		FlashPlayerVersion other = (FlashPlayerVersion) o;

		for (int i = 0; i <= 3; i++)
		{
			if (version[i] != other.version[i])
			{
				// The sign of the first differing part decides the order; subtraction is fine for
				// the 16-bit values read from Windows but could overflow for extreme ints.
				return (version[i] - other.version[i]);
			}
		}

		return 0;
	}

	/**
	 * Returns true if this object is equal to another one. Overrides Object.equals().
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof FlashPlayerVersion)
		{
			if (compareTo(o) == 0)
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString()
	{
		// Always the comma form with all four parts, e.g. "9,0,0,0"; the Mac fallback passes this
		// back through setVersion.
		return toString(',', true, true);
	}

	/**
	 * @param separator - the character that goes in between the components 
	 * @param includeRevision - include revision number, or not
	 * @param includeBuild - include build number
	 */
	public String toString(char separator, boolean includeRevision, boolean includeBuild)
	{
		// These checks run only when assertions are enabled.
		assert (separator == '.' || separator == ',');
		assert (!includeBuild || includeRevision) : "Can't request build number without revision number";

		StringBuffer sb = new StringBuffer();
		sb.append(version[0]);
		sb.append(separator);
		sb.append(version[1]);
		if (includeRevision)
		{
			sb.append(separator);
			sb.append(version[2]);
			if (includeBuild)
			{
				sb.append(separator);
				sb.append(version[3]);
			}
		}
		return sb.toString();
	}

	public int getMajor()
	{
		return version[MAJOR];
	}

	public int getMinor()
	{
		return version[MINOR];
	}

	public int getRevision()
	{
		return version[REVISION];
	}

	public int getBuild()
	{
		return version[BUILD];
	}

	public boolean isDebugger()
	{
		return isDebugger;
	}

	/**
	 * @return Returns the flashPlayer - null if not constructed from a player file.
	 */
	public File getFlashPlayer()
	{
		return flashPlayer;
	}
}
