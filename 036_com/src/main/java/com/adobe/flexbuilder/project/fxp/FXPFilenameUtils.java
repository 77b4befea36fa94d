package com.adobe.flexbuilder.project.fxp;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Set;

/**
 * Utilities for filename validation.
 */
public class FXPFilenameUtils
{
	/*
	 * Sets for dealing with illegal file name chacacters
	 */
	private static final Set<Character> UCF_ILLEGAL_CHARS = new HashSet<Character>();
	private static final Set<Character> UCF_ILLEGAL_TERM_CHARS = new HashSet<Character>();
	
	/*
	 * Maximum file name size for UCF, in bytes (UTF-8), so
	 * bytes are used in check.
	 */
	private static final int UCF_MAX_NAME_SIZE = 255;
	
	/*
	 * Sets for reserved Windows names and illegal Windows characters
	 */
	private static final Set<String> WINDOWS_BAD_NAMES = new HashSet<String>();
	private static final Set<Character> WINDOWS_ILLEGAL_CHARS = new HashSet<Character>();
	private static final Set<Character> WINDOWS_ILLEGAL_TERM_CHARS = new HashSet<Character>();
	
	/**
	 * The Windows sets are built as supersets of the UCF sets, so the UCF sets have to be filled
	 * in first.
	 */
	static
	{
		// Build static sets.
		
		UCF_ILLEGAL_CHARS.add('"');
		UCF_ILLEGAL_CHARS.add('*');
		UCF_ILLEGAL_CHARS.add('/');
		UCF_ILLEGAL_CHARS.add(':');
		UCF_ILLEGAL_CHARS.add('<');
		UCF_ILLEGAL_CHARS.add('>');
		UCF_ILLEGAL_CHARS.add('?');
		UCF_ILLEGAL_CHARS.add('\\');
		// Adding 0x00 to 0x1f (which is 0 - 31 in decimal ASCII)
		for (char i = 0x0; i <= 0x1f; i++)
		{
			UCF_ILLEGAL_CHARS.add(i);
		}
		// Adding 0x7f (which is 127 in decimal ASCII)
		UCF_ILLEGAL_CHARS.add((char)0x7f);

		UCF_ILLEGAL_TERM_CHARS.add('.');
		
		WINDOWS_BAD_NAMES.add("CON");
		WINDOWS_BAD_NAMES.add("PRN");
		WINDOWS_BAD_NAMES.add("AUX");
		WINDOWS_BAD_NAMES.add("NUL");
		// Covers COM1 to COM9 and LPT1 to LPT9.
		for (int i = 1; i < 10; i++)
		{
			WINDOWS_BAD_NAMES.add("COM" + i);
			WINDOWS_BAD_NAMES.add("LPT" + i);
		}

		WINDOWS_ILLEGAL_CHARS.add('|');
		WINDOWS_ILLEGAL_CHARS.addAll(UCF_ILLEGAL_CHARS);
		WINDOWS_ILLEGAL_TERM_CHARS.add(' ');
		WINDOWS_ILLEGAL_TERM_CHARS.addAll(UCF_ILLEGAL_TERM_CHARS);
	}
	
	/*
	 * Test if given name is legal in UCF.
	 */
	public static boolean isValidUCFName(String theName)
	{
		// Check name length.
		try
		{
			// The limit is counted in UTF-8 bytes, so a name of 128 two-byte characters, 256 bytes
			// in all, is rejected.
			int size = theName.getBytes("UTF-8").length;
			if (size > UCF_MAX_NAME_SIZE)
				return false;
		}
		catch (UnsupportedEncodingException e)
		{
			// Shouldn't happen.
		}
		// Check for illegal chars in name itself.
		return isValid(theName, UCF_ILLEGAL_CHARS, UCF_ILLEGAL_TERM_CHARS);
	}

	/*
	 * Test if given name is valid on Mac, Windows and UCF.
	 */
	public static boolean isValidNameOnMacAndWindows(String theName)
	{
		// Check for illegal chars in name itself.
		if (!isValid(theName, WINDOWS_ILLEGAL_CHARS, WINDOWS_ILLEGAL_TERM_CHARS))
			return false;
		
		// Check name length.
		if (!isValidUCFName(theName))
			return false;
		
		// Check for illegal names in file body.
		int dotIndex = theName.lastIndexOf('.');
		// Only the text before the last dot is compared, so "con.txt" is rejected, but "con.a.txt"
		// keeps "CON.A" and passes this check.
		if (dotIndex >= 0)
		{
			theName = theName.substring(0, dotIndex);
		}
		
		return !WINDOWS_BAD_NAMES.contains(theName.toUpperCase());
	}
	
	/*
	 * Helper to check a name against illegal and illegal terminating characters.
	 */
	private static boolean isValid(
			String key,
			Set<Character> badChars,
			Set<Character> badTermChars)
	{
		// An empty name is never valid. The last character is also checked against the terminating
		// set, for example a trailing '.', or a trailing space on Windows.
		int len = key.length();
		
		if (len == 0)
			return false;
		
		for (int i = 0; i < len - 1; i++)
		{
			Character c = key.charAt(i);
			if (badChars.contains(c))
				return false;
		}
		Character c = key.charAt(len - 1);
		if (badChars.contains(c) || badTermChars.contains(c))
			return false;
		
		return true;
	}
	
	/*
	 * Check Thermo's definition of a valid reousrce name.
	 */
	public static boolean isThermoValidName(String name)
	{
		if (!isValidNameOnMacAndWindows(name))
		{
			return false;
		}
		
		int dotIndex = name.indexOf('.');
		// This requires exactly one dot, with a name part that is not blank before it.
		if (dotIndex < 0 || name.indexOf('.', dotIndex + 1) >= 0)
		{
			return false;
		}
		
		String nameNoExt = name.substring(0, dotIndex);
		if (nameNoExt.trim().length() == 0)
		{
			return false;
		}
		
		return true;
	}
	
	/*
	 * Method - parse and munge a given name into one that is valid for
	 * Thermo if its not valid, along with the extension, into a unique name.
	 */
	public static String mungeToThermoValidName(String name, Set<String> usedNames)
	{
		String nameNoExt;
		String extension;

		int dotIndex = name.lastIndexOf('.');
		if (dotIndex >= 0)
		{
			nameNoExt = name.substring(0, dotIndex);
			extension = name.substring(dotIndex + 1);
		}
		else
		{
			nameNoExt = name;
			extension = new String();
		}
		
		// Munge name if type is invalid
		StringBuffer newName = new StringBuffer(nameNoExt);
		if (!isThermoValidName(name))
		{
			// Every character before the last one that is illegal, or is a dot, becomes '_'. For
			// example "a.b" with extension "c" becomes "a_b.c".
			int len = newName.length();
			if (len == 0)
			{
				newName.append('_');
				len = 1;
			}
			for (int i = 0; i < len - 1; i++)
			{
				Character c = newName.charAt(i);
				if (WINDOWS_ILLEGAL_CHARS.contains(c) || c == '.')
				{
					newName.replace(i, i + 1, "_");
				}
			}
			
			Character c = newName.charAt(len - 1);
			if (WINDOWS_ILLEGAL_CHARS.contains(c) || WINDOWS_ILLEGAL_TERM_CHARS.contains(c) || c == '.')
			{
				newName.replace(len - 1, len, "_");
			}
			
			// The bad-name check here is case-insensitive, like the one in
			// isValidNameOnMacAndWindows.
			if (WINDOWS_BAD_NAMES.contains(newName.toString().toUpperCase()))
			{
				newName.append("1");
			}
			
			assert(isThermoValidName(newName.toString() + '.' + extension));
		}
		
		Set<String> lcaseUsedNames = new HashSet<String>();
		for (String n : usedNames)
		{
			lcaseUsedNames.add(n.toLowerCase());
		}
		
		String newFullName = newName.toString() + '.' + extension;
		int numStart = findNumStart(newName);
		
		// Name clashes are compared without regard to case. Trailing digits are counted up, so
		// "file" goes to "file1", then "file2", and "img9" goes to "img10".
		while (lcaseUsedNames.contains(newFullName.toLowerCase()))
		{
			if (numStart == newName.length())
				newName.append("1");
			else
			{
				int num = Integer.parseInt(newName.substring(numStart));
				num += 1;
				newName.replace(numStart, newName.length(), Integer.toString(num));
			}
			
			newFullName = newName.toString() + '.' + extension;
		}
		
		assert(isThermoValidName(newFullName));
		
		return newFullName;
	}

	/*
	 * Returns the index where the trailing digits of the name start.
	 */
	private static int findNumStart(StringBuffer nameNoExt)
	{
		int nameBaseLen = nameNoExt.length();			
		for (int i = nameBaseLen - 1; i >= 0; i--)
		{
			if (!Character.isDigit(nameNoExt.charAt(i)))
				return i + 1;
		}
		
		return 0;
	}
}
