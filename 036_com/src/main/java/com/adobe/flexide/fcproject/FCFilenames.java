package com.adobe.flexide.fcproject;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.dvswfbuilder.EmbedDirective;
import com.adobe.flexide.fcproject.internal.FCProjectMessages;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class FCFilenames {
	
	// -------------------------------------------------------------------------
	//
	// protected properties
	//
	// -------------------------------------------------------------------------
	
	protected static final Set<Character> X_PLATFORM_ILLEGAL_CHARS = new HashSet<Character>();
	protected static final Set<Character> X_PLATFORM_ILLEGAL_PRE_CHARS;
	protected static final Set<Character> X_PLATFORM_ILLEGAL_TERM_CHARS;
	protected static final Set<String> X_PLATFORM_RESERVED_NAMES;
	
	// Maximum is 255 but 255 bytes encoded as utf8 do not necessarily fit on disk
	protected final static int X_PLATFORM_MAX_NAME_SIZE = 255; 
	
	// This is the max size allowed on Windows. And it seems to work on Linux 
	// & Mac as well.
	protected final static int X_PLATFORM_MAX_PATH_SIZE = 259;
	protected final static int MAX_PROJECT_NAME_SIZE = 120;
	
	protected static final String CHAR_ENCODING = "UTF-8";
	
	// -------------------------------------------------------------------------
	//
	// static methods
	//
	// -------------------------------------------------------------------------
	
	static 
	{
		// Illegal in OSX+Windows+Linux

		X_PLATFORM_ILLEGAL_CHARS.add('\"');
		X_PLATFORM_ILLEGAL_CHARS.add('*');
		X_PLATFORM_ILLEGAL_CHARS.add('/');
		X_PLATFORM_ILLEGAL_CHARS.add(':');
		X_PLATFORM_ILLEGAL_CHARS.add('<');
		X_PLATFORM_ILLEGAL_CHARS.add('>');
		X_PLATFORM_ILLEGAL_CHARS.add('?');
		X_PLATFORM_ILLEGAL_CHARS.add('\\');
		X_PLATFORM_ILLEGAL_CHARS.add('/');
		X_PLATFORM_ILLEGAL_CHARS.add('|');

		// Illegal single character file names

		X_PLATFORM_ILLEGAL_CHARS.add('.');

		// Illegal in OSX

		X_PLATFORM_ILLEGAL_CHARS.add((char)0xa5); // ¥
		// A comma is also in the terminating set below; since it is already refused anywhere, that
		// second entry never decides a result.
		X_PLATFORM_ILLEGAL_CHARS.add(',');

		// illegal in all platforms

		for (char i = 0; i <= 31; ++i)
			X_PLATFORM_ILLEGAL_CHARS.add(i);
		X_PLATFORM_ILLEGAL_CHARS.add((char)127);

		// Legal but inconvenient

		X_PLATFORM_ILLEGAL_CHARS.add('@');
		X_PLATFORM_ILLEGAL_CHARS.add(';');
		X_PLATFORM_ILLEGAL_CHARS.add('%');
		X_PLATFORM_ILLEGAL_CHARS.add('{');
		X_PLATFORM_ILLEGAL_CHARS.add('}');
		X_PLATFORM_ILLEGAL_CHARS.add('#');
		X_PLATFORM_ILLEGAL_CHARS.add('&');
		X_PLATFORM_ILLEGAL_CHARS.add('\'');

		// Mathematical operators, legal but inconvenient
		
		X_PLATFORM_ILLEGAL_CHARS.add('+');
		
		// Single character illegals from Linux
		
		X_PLATFORM_ILLEGAL_PRE_CHARS = new HashSet<Character>();
		X_PLATFORM_ILLEGAL_PRE_CHARS.add('.');
		
		// Trailing characters from Windows

		X_PLATFORM_ILLEGAL_TERM_CHARS = new HashSet<Character>();
		X_PLATFORM_ILLEGAL_TERM_CHARS.add(' ');
		X_PLATFORM_ILLEGAL_TERM_CHARS.add(',');
		
		// System Controlled DOS Names

		X_PLATFORM_RESERVED_NAMES = new HashSet<String>();

		X_PLATFORM_RESERVED_NAMES.add("CON");
		X_PLATFORM_RESERVED_NAMES.add("PRN");
		X_PLATFORM_RESERVED_NAMES.add("AUX");
		X_PLATFORM_RESERVED_NAMES.add("NUL");

		// Reserved path segments

		for( int i = 1; i < 10; ++i )
		{
			// Adds COM1 to COM9 and LPT1 to LPT9, but not COM0 or LPT0.
			X_PLATFORM_RESERVED_NAMES.add("COM" + i);
			X_PLATFORM_RESERVED_NAMES.add("LPT" + i);
		}
		X_PLATFORM_RESERVED_NAMES.add(".");
		X_PLATFORM_RESERVED_NAMES.add("..");		
		// The empty string is here so that a name made only of an extension, such as ".txt", is
		// treated as reserved.
		X_PLATFORM_RESERVED_NAMES.add("");
	}
	
	/**
	 * Method to provide access to the set of illegal characters.
	 * 
	 * @return set of illegal characters
	 */
	public static Set<Character> getIllegalChars()
	{
		// Returns the live shared set, so changes made by a caller affect every validation.
		return X_PLATFORM_ILLEGAL_CHARS;
	}
	
	/**
	 * Method to provide access to the set of illegal names.
	 * 
	 * @return set of illegal names
	 */
	
	public static Set<String> getIllegalNames()
	{
		// Also returned as the live shared set.
		return X_PLATFORM_RESERVED_NAMES;
	}
	
	
	/**
	 * Method which checks to determine whether the passed in value is a valid source property. This 
	 * value might be an absolute path to the source which also allows for @embed() tags. In order to 
	 * check the path, we have to strip these values out, letting this method confirm whether the 
	 * general path is valid on disk.  
	 * 
	 * @param sourceProp source property to check
	 * 
	 * @return true if successfully validated
	 */
	public static boolean isValidSourceProperty(String sourceProp) {

		String fileName = sourceProp;
		
		// When the value is an embed directive, only its file name is validated, not the directive
		// text.
		EmbedDirective fcb = EmbedDirective.parse(sourceProp);
		if(fcb != null)
			fileName = fcb.getFileName();
		
		// Extension is required but no disk check is made; a property with no extension is
		// invalid.
		return FCFilenames.isValidXPlatformPath(new Path(fileName), null, true, false);
	}

	/**
	 * Method which determines if a name is a valid filename on all platforms.
	 * <p>
	 * This method assumes a single segment.
	 * 
	 * @param inFilename file name to check
	 * 
	 * @return true if successfully validated
	 */
	public static boolean isValidXPlatformName(String inFilename)
	{
		return isValidFilename(
			inFilename, 
			X_PLATFORM_ILLEGAL_CHARS, 
			X_PLATFORM_ILLEGAL_PRE_CHARS, 
			X_PLATFORM_ILLEGAL_TERM_CHARS, 
			X_PLATFORM_RESERVED_NAMES, 
			X_PLATFORM_MAX_NAME_SIZE);
	}
	
	/**
	 * Method which determines if a path (possibly multiple segments) is valid on all platforms and
	 * in an acceptable cross-platform length.  If requested, also validate that there isn't already
	 * a resource on that path.
	 * 
	 * @param path a path to validate
	 * @param replacing a path to be replaced, or null
	 * @param requireExtension true to require that the file have an extension
	 * @param testOnDisk true to perform on-disk checks
	 * 
	 * @return true if successfully validated
	 */
	public static boolean isValidXPlatformPath(IPath path, IPath replacing, boolean requireExtension, boolean testOnDisk)
	{
		// Check to see if the passed in file needs an extension.
		if (requireExtension && path.getFileExtension() == null)
			return false;

		// Get file name.
		final String filename = path.lastSegment();
		
		// Validate characters.
		if (!isValidXPlatformName(filename))
			return false;
	
		// Don't allow supplementary characters.
		if (FCFilenames.containsSupplementaryChars(path.toString())) 
			return false;
		
		// Get remaining characters.
		final int remainingChars = remainingPathChars(path, X_PLATFORM_MAX_PATH_SIZE);
		// Rejects both an over-long path and an empty one, since an empty path leaves all 259
		// characters unused.
		if (remainingChars < 0 || remainingChars >= X_PLATFORM_MAX_PATH_SIZE)
			return false;
		
		// Get remaining bytes.
		final int remainingBytes = remainingNameBytes(path, X_PLATFORM_MAX_NAME_SIZE);
		// A result equal to the maximum means the name encoded to zero bytes.
		if (remainingBytes < 0 || remainingBytes >= X_PLATFORM_MAX_NAME_SIZE)
			return false;
		
		// Validate on disk.
		if (testOnDisk)
		{
			// Validate SWC.
			if (FCFilenames.fileConflictsWithSWCFile(path))
				return false;
			
			// Check parent directory.
			final String[] filenames = path.removeLastSegments(1).toFile().list();
			// list() returns null if the parent folder does not exist or cannot be read; with
			// nothing to collide with, the path is accepted.
			if (filenames == null)
				return true;
			
			// See if we have a collision.
			for (final String f : filenames)
				if (replacing == null || !replacing.lastSegment().equalsIgnoreCase(f))
					if (filename.equalsIgnoreCase(f))
						return false;
		}
		
		return true;
	}
	
	/**
	 * Method which determines if a project name is valid on all platforms.
	 * 
	 * @param projName verify the given name
	 * @return true if the project name is allowed, else false
	 */
	public static boolean isValidProjectName(String projName)
	{
		// Validates the name with its ".fxp" suffix added, so the suffix counts toward the byte
		// limit. The length limit of 120 characters applies to the bare name.
		return isValidXPlatformName(projName + ".fxp") && projName.length() <= MAX_PROJECT_NAME_SIZE;
	}
	
	/**
	 * is the character a utf16 surrogate code unit
	 * @param c
	 * @return true if code unit is a surrogate
	 */
	private static boolean isSurrogate(Character c)
	{
		return (Character.isHighSurrogate(c) || Character.isLowSurrogate(c));
	}
	
	public static boolean containsSupplementaryChars(String s)
	{
		for(int i = 0; i < s.length(); i++)
		{
			Character c = s.charAt(i);
			if(isSurrogate(c))
				return true;
		}
		return false;
	}
	
	public static String supplementaryChars(String s)
	{
		// Collects surrogate code units in order, so each supplementary character contributes two
		// chars.
		String result = "";
		for(int i = 0; i < s.length(); i++)
		{
			Character c = s.charAt(i);
			if(isSurrogate(c))
				result += c;
		}
		return result;
	}
	
	/**
	 * Method which determines if a filename is valid on all platforms.
	 * 
	 * @param inFilename name of file
	 * @param illegalChars set of illegal characters
	 * @param illegalPrefixChars set of illegal prefix characters
	 * @param illegalTerminatingChars set of illegal terminating characters
	 * @param reservedNames set of illegal file names
	 * @param maxFilenameSize maximum file name size
	 * 
	 * @return true if successfully validated
	 */
	private static boolean isValidFilename(
		String inFilename, 
		Set<Character> illegalChars, 
		Set<Character> illegalPrefixChars,
		Set<Character> illegalTerminatingChars,
		Set<String> reservedNames,
		int maxFilenameSize)
	{
		if(inFilename ==  null || inFilename.length() < 1 || inFilename.length() > maxFilenameSize)
			return false;
		
		Character c;
		
		// Check prefix character.
		
		c = inFilename.charAt(0);
		// A leading dot is refused even though a dot elsewhere can pass the character loop.
		if (illegalPrefixChars.contains(c))
			return false;
		
		// Check leading + all characters
		
		for (int i = 0; i < inFilename.length(); ++i)
		{
			c = inFilename.charAt(i);
			// A dot is allowed anywhere except as the last character of the name, so "a.b.c" passes
			// but "a." and a lone "." fail. Surrogate code units are always rejected.
			if((illegalChars.contains(c) || isSurrogate(c)) && 
				//allow dot if not at end of string, e.g. itunesu.imageset
				!(c == '.' && i < inFilename.length() - 1))
			{
				return false;
			}
		}
		
		// Check trailing characters.
		
		c = inFilename.charAt(inFilename.length() - 1);
		if (illegalTerminatingChars.contains(c))
			return false;
		
		// Check byte-length.
		
		IPath ipath = new Path(inFilename);
		// The same byte budget check used on full paths is repeated here, so multi-byte UTF-8
		// names can fail even when the character count is within 255.
		final int nBytes = remainingNameBytes(ipath, X_PLATFORM_MAX_NAME_SIZE);
		if (nBytes < 0 || nBytes >= X_PLATFORM_MAX_NAME_SIZE)
			return false;
		
		// Check segments.
		
		String baseFileName = ipath.removeFileExtension().lastSegment();
		// The extension is dropped before the reserved-name check, so "con.txt" and "Nul.mxml" are
		// refused as well as "CON". The case fold uses the default locale.
		String params = baseFileName.toUpperCase(Locale.getDefault());
		if( reservedNames.contains(params) ) 
			return false;
		
		return true;
		
	}

	/**
	 * Calculate the remaining number of bytes for the file name given the file
	 * path.
	 *
	 * @param path Path we are checking
	 * @param maxFilenameLength Max length for any name in the file system  
	 * @return number of file name length
	 */
	private static int remainingNameBytes(IPath path, int maxFilenameLength) {
	    String fileName = path.lastSegment();
	    int filenamesize = 0;
	    int filenameResult = 0;
	    
	    try {
	        // Calculate the encoded length of the file name.
	        filenamesize = fileName.getBytes(CHAR_ENCODING).length;
	        
	    } catch (UnsupportedEncodingException e) {
	        // On failure the encoded size stays 0, so the whole maximum is reported as remaining,
	        // which the callers treat as invalid.
	        GlobalLog.log("Unable to utf-8 encode path " + path.toString(), e);
	    }
	    
	    // Calculate the remaining space left for the filename.
	    filenameResult = maxFilenameLength - filenamesize; 
	    
	    return filenameResult;
	}

	/**
	 * Calculate the remaining number of characters for the path name.
	 *
	 * @param path Path we are checking
	 * @param maxPathLength Max length for any path in the file system  
	 * @return number of file path characters
	 */
	private static int remainingPathChars(IPath path, int maxPathLength) {
	    String fullPath = path.toString();
	    int pathsize = fullPath.length();
	    int pathResult = 0;
	    
	    // Calculate the remaining path left for the full path.
	    pathResult = maxPathLength - pathsize; 
	    
	    return pathResult;
	}
	

	/**
	 * Method which determines if a thermo filename is valid on all platforms.
	 * 
	 * @param filePlusExtension filename to validate
	 * 
	 * @return true if successfully validated
	 */
	public static boolean isThermoValidName(String filePlusExtension)
	{
		if( !isValidXPlatformName(filePlusExtension) )
			return false;

		// Exactly one dot is required and the part before it must hold more than whitespace, so
		// names such as "a.b.c" or " .png" are refused.
		int firstDotIndex = filePlusExtension.indexOf('.');
		if( (firstDotIndex < 0) || (filePlusExtension.indexOf('.', firstDotIndex + 1) != -1) )
			return false;
		
		String filename = filePlusExtension.substring(0, firstDotIndex);
		if( filename.trim().length() <= 0 )
			return false;

		return true;
	}

	/**
	 * Method which determines if a thermo filename is valid on all platforms.
	 * 
	 * @param path filename name to validate
	 * @param replacing a path to be replaced, or null
	 * 
	 * @return true if successfully validated
	 */
	public static boolean isThermoValidPath(IPath path, IPath replacing)
	{
		return isValidXPlatformPath(path, replacing, true, true);
	}
	
	/**
	 * Generate unique cross-platform-friendly filename, keeping the extension of the
	 * passed in name.
	 * 
	 * @param inFilename filename to use as a base
	 * @param defaultFilename default base filename
	 * @param folder containing folder
	 * 
	 * @return a valid unique file name
	 * 
	 * @throws CoreException if an exception occurs when checking for whether a file exists
	 */
	public static String generateUniqueFilenameWithExtension(String inFilename,
	                    String defaultFilename, IFolder folder) throws CoreException {
	    
	    IPath inPath = new Path(inFilename);
	    String root = inPath.removeFileExtension().lastSegment();
	    String ext  = inPath.getFileExtension();
	    
	    String rootename = generateUniqueFilename(root, defaultFilename, ext, null, folder);
	    IPath filepath = new Path(rootename);
	    // A null extension leaves the generated root without an extension.
	    if (ext != null)
	        filepath = filepath.addFileExtension(ext);
	    
	    return filepath.toString();
	}
	
	/**
	 * Generate unique root for cross-platform-friendly filename. Ignores specified extension
	 * if one exists. Note that a root can contain a period if it's not the first character.
	 * 
	 * @param inFilename filename to use as a base
	 * @param defaultFilename default base filename
	 * @param extension extension of file
	 * @param folder containing folder
	 * 
	 * @return a valid unique file name
	 * 
	 * @throws CoreException if an exception occurs when checking for whether a file exists
	 */
	public static String generateUniqueRoot(String inFilename, String defaultFilename,
									    String extension, IFolder folder) throws CoreException
	{
		if(defaultFilename == null){
			defaultFilename = FCProjectMessages.getString("FileUtils.defaultAsset");
		}
		
		return generateUniqueFilename(inFilename, defaultFilename, extension, null, folder);
	}
	
	/**
	 * Generate unique cross-platform-friendly filename
	 * 
	 * @param inFilename filename to use as a base
	 * @param defaultName default base filename
	 * @param extension extension for the file
	 * @param checkExtension additional extension to test for conflicts
	 * @param parentFolder containing folder
	 * 
	 * @return a valid unique file name
	 * 
	 * @throws CoreException if an exception occurs when checking whether a file exists
	 */
	static public String generateUniqueFilename(String 		inFilename, 
												String 		defaultName, 
												String 		extension, 
												String   	checkExtension,
												IFolder 	parentFolder) throws CoreException 
	{
		final int extensionLength = (extension == null ? 0 : extension.length());
		
		// Leaves room for the extension and its dot, e.g. "png" gives 255 - 3 - 1 = 251 for the
		// base name.
		String filename = generateCleanFilename(inFilename, defaultName, extension, X_PLATFORM_MAX_NAME_SIZE - extensionLength - 1);
		IPath path = new Path(filename);
		IFile file = parentFolder.getFile(path.addFileExtension(extension));
		
		// Loops until the candidate passes all three checks; each pass bumps the numeric suffix,
		// so an all-digit or repeatedly colliding name keeps growing or wraps as
		// generateNextEdition allows.
		while(fileExists(path, extension, checkExtension, parentFolder) || fileReserved(path, X_PLATFORM_RESERVED_NAMES) || fileConflictsWithSWCFile(file.getLocation()))
		{
			// Uses the same size limit as the first clean name so the base name plus ".ext" stays
			// within the name limit.
			filename = generateNextEdition(filename, X_PLATFORM_MAX_NAME_SIZE - extensionLength - 1);
			path = new Path(filename);
			file = parentFolder.getFile(path.addFileExtension(extension));
		}
		
		return filename;
	}
	
	/**
	 * Don't accept the passed in (scrubbed) filename if it ends up being drastically different
	 * with many characters changed. Instead, we'll return false and the calling code will
	 * generate a default filename.
	 * 
	 * @param inFilename original filename
	 * @param inScrubbed scrubbed filename
	 * 
	 * @return true if file name is acceptable
	 */
	protected static boolean keepScrubbedFilename(String inFilename, String inScrubbed)
	{
		int changecount = 0;
		// An empty scrubbed name always falls back to the default name.
		if(inScrubbed.length() == 0)
			return false;
		
		for(int i = 0; i < inScrubbed.length() && i < inFilename.length(); i++)
		{
			if(inScrubbed.charAt(i) != inFilename.charAt(i))
				changecount++;
		}
		// Keeps the scrubbed name only if under half the characters changed, e.g. a 5-character
		// name allows at most 2 changes, since (5+1)/2 = 3. Only the overlapping prefix is
		// compared, and scrubbing never changes length.
		if(changecount == 0 || changecount < (inFilename.length()+1) / 2)
			return true;
		else
			return false;
	}

	/**
	 * Convenience function to return the UTF-8 encoded byte length.
	 */
	private static int getEncodedLength(String name)
	{
		try {
			return name.getBytes(CHAR_ENCODING).length;
		} catch (UnsupportedEncodingException e) {
	        GlobalLog.log("Unable to utf-8 encode name " + name, e);
		}

		// Falls back to the UTF-16 length if encoding fails.
		return name.length();
	}

	/**
	 * Convenience function to return a (possibly) trimmed string
	 */
	private static String trimToWidth(String toTrim, int maxSize)
	{
		int length = getEncodedLength(toTrim);
		if (length <= maxSize)
			return toTrim;

		// TODO: This doesn't work perfectly for variable-width
		// encodings as we really want to cull whole glyphs instead
		// of bytes (or 16-bit glyphs instead of 8-bit bytes), but
		// it is much faster and close enough.
		return toTrim.substring(0, Math.min(maxSize, toTrim.length()));
	}

	/**
	 * Convenience function to compact filenames to a certain size
	 * Truncates the beginning part and preserves the end suffix
	 */
	private static String compactToSize(String prefix, String suffix, int maxSize)
	{
		// The suffix must be shorter than maxSize, or no room remains for the prefix.
		assert(maxSize > suffix.length());
		String result = trimToWidth(prefix, maxSize - suffix.length());
		result += suffix;
		return result;
	}
	
	/**
	 * Generate clean cross-platform-friendly filename. Replaces specified extension
	 * if one exists
	 * 
	 * @param inFilename filename to use as a base
	 * @param defaultName default base filename
	 * @param fileExtension file extension
	 * 
	 * @return a clean file name
	 */
	static public String generateCleanFilename(String 	inFilename, 
											   String 	defaultName, 
											   String	fileExtension)
	{
		String basename;
		if(defaultName == null){
			defaultName = FCProjectMessages.getString("FileUtils.defaultAsset");
		}
		basename = generateCleanFilename(inFilename, defaultName, fileExtension, X_PLATFORM_MAX_NAME_SIZE);
		return basename;
	}
	
	/**
	 * Generate clean cross-platform-friendly filename without any extension
	 * 
	 * @param inFilename filename to use as a base
	 * @param defaultName default base filename
	 * 
	 * @return a clean file name
	 */
	static public String generateCleanFilename(String inFilename, String defaultName)
	{
		return generateCleanFilename(inFilename, defaultName, null, X_PLATFORM_MAX_NAME_SIZE);
	}
	
	/**
	 * Generate clean cross-platform-friendly filename
	 * 
	 * @param inFilename filename to use as a base
	 * @param defaultName default base filename
	 * @param extension file extension
	 * @param maxSize maximum file name size
	 * 
	 * @return a clean file name
	 */
	static public String generateCleanFilename(String inFilename, String defaultName, String extension, int maxSize)
	{
		String filename = inFilename;
		
		// Allow source case to continue, but replace invalid characters with underscore.
		{
			filename = scrubReservedChars(filename, extension, X_PLATFORM_ILLEGAL_CHARS, X_PLATFORM_ILLEGAL_PRE_CHARS,
				X_PLATFORM_ILLEGAL_TERM_CHARS);
		}
		
		// Don't accept the passed in cleaned filename if it ends up
		// being drastically different. Instead, we'll return whatever is in defaultName
		if( !keepScrubbedFilename(inFilename, filename) )
			filename = defaultName;

		filename = trimToWidth(filename, maxSize);
		return filename;
	}
	
	/**
	 * Method which determines if a file using the extension(s) passed in already exists.
	 * 
	 * @param basePath base path
	 * @param primaryExtension primary extension
	 * @param secondaryExtension secondary extension
	 * @param folder parent folder
	 * 
	 * @return true if there is a conflict
	 * 
	 * @throws CoreException if the folder members can't be read
	 */
	static protected boolean fileExists(IPath basePath, String primaryExtension, String secondaryExtension, IFolder folder) throws CoreException
	{
		String primaryPathName = basePath.addFileExtension(primaryExtension).toString();
		String secondaryPathName = (secondaryExtension != null) ? basePath.addFileExtension(secondaryExtension).toString() : null;
		
		// Only the workspace's view of the folder is consulted, so files present on disk but not
		// refreshed in the workspace are not seen.
		for(IResource res : folder.members())
		{
			final String memberName = res.getName();
			if(primaryPathName.equalsIgnoreCase(memberName))
				return true;
			else if( (secondaryPathName != null) && secondaryPathName.equalsIgnoreCase(memberName) )
				return true;
		}
		
		return false;
	}
	
	/**
	 * Method which determines if a file name is within a set of reserved names.
	 * 
	 * @param basePath base path
	 * @param reserved set of reserved names
	 * 
	 * @return true if the file name exists
	 */
	static protected boolean fileReserved(IPath basePath, Set<String> reserved)
	{
		// There might be no values in the path.
		if (basePath.segmentCount() == 0)
			return false;
		
		// Check against set.
		final String lastSegment = basePath.removeFileExtension().lastSegment();
		for(final String check : reserved)
			if(check.equalsIgnoreCase(lastSegment))
				return true;
		
		return false;
	}
	
	/**
	 * Remove all illegal characters from the suggested file name. For safety, replace with "_".
	 * 
	 * @param inFilename filename to use as a base
	 * @param extension file extension
	 * @param anywhere illegal characters anywhere 
	 * @param leading illegal characters at the start
	 * @param trailing illegal characters at the end
	 * 
	 * @return the scrubbed filename
	 */
	private static String scrubReservedChars(String inFilename, String extension, 
		Set<Character> anywhere, Set<Character> leading, Set<Character> trailing)
	{
		// An empty name is returned unchanged; the charAt calls below need at least one character.
		if (inFilename.length() == 0)
			return inFilename;

		final StringBuffer filename = new StringBuffer(inFilename);

		// replace surrogate code units ( >= U+10000) with _  
		for (int i = 0; i < filename.length(); ++i)
		{
			Character c = filename.charAt(i);
			if(isSurrogate(c))
				filename.setCharAt(i, '_');
		}

		// Replace illegal leading character(s) if necessary.
		if (leading != null && leading.contains(filename.charAt(0)))
		{
			filename.setCharAt(0, '_');
		}
		
		// Step through string and replace anywhere illegal characters.
		if (anywhere != null)
		{
			for (int i = 0; i < filename.length(); ++i)
			{
				final Character c = filename.charAt(i);
				if (anywhere.contains(c))
					filename.setCharAt(i,'_');
			}
		}
		
		// Replace illegal trailing character(s) if necessary.
		if (trailing != null && trailing.contains(filename.charAt(filename.length() - 1)))
		{
			filename.setCharAt(filename.length() - 1, '_');
		}

		final String result = filename.toString();
		return result;
	}
	
	/**
	 * determine string index of numeral suffix
	 * e.g. index = 3  for 'foo123'
	 */	
	private static  int numeralIndex(String name){
		int index = name.length()-1;
		
		while (index >= 0 && Character.isDigit(name.charAt(index)))
			index--;
			
		return index+1;
	}
	
	/**
	 * Generate the next edition of a filename. Note this will not
	 * make sure the name is unique, it simply just takes a filename and
	 * generates the next logical edition.
	 *
	 * foo 		-> foo1
	 * foo_10   -> foo_11
	 * foo09    -> foo10
	 * foo101 -> foo102	
	 */
	protected static String generateNextEdition(String filename, int maxSize)
	{
		int numberIndex = numeralIndex(filename);
		// numeralIndex never returns below 0; the clamp only guards the substring calls below.
		numberIndex = Math.max(numberIndex, 0);
		
		// Integer.MAX_VALUE has 10 digits, so at most 9 trailing digits are parsed; 9 digits
		// always fit in an int, so parseInt below cannot overflow. A longer digit run keeps the
		// extra digits in the root.
		int maxBase10Digits = Integer.toString(Integer.MAX_VALUE).length() - 1;
		int numberDigits = filename.length() - numberIndex;
		if (numberDigits > maxBase10Digits)
			numberIndex = filename.length() - maxBase10Digits;

		String root = filename.substring(0, numberIndex);
		String number = filename.substring(numberIndex);
		// We may have something like "name1", which should turn into "name2".
		
		int nextNumber = 0;
		if(!number.equals(""))
		{
			nextNumber = Integer.parseInt(number);
		}
		nextNumber++;

		// Wraps to 1 once the count would need 10 digits, e.g. "x999999999" becomes "x000000001",
		// keeping the original width through the zero padding.
		if(Integer.toString(nextNumber).length() > maxBase10Digits)
			nextNumber = 1;

		// Zero padding keeps the digit width of the old suffix, so "foo09" gives "foo10" and
		// "foo009" gives "foo010"; with no digits the width is 1, so "foo" gives "foo1".
		int length = Math.max(1, number.length());
		String genNumber = String.format("%0" + length + "d", nextNumber);
		// now, limit length here
		return compactToSize(root, genNumber, maxSize);
	}
	
	/**
	 * Normalize a file's file name or parent's file name if the file doesn't exist yet.
	 * 
	 * @param f a file to normalize
	 * @return the possibly-new file
	 */
	public static File normalize(File f) 
	{
		String s = f.getAbsolutePath();
		s = EncodingUtils.normalizeWord(s);
		if(s != null)
			return new File(s);
		else
			return f;
	}

	/**
	 * Normalize a path segment's file name or parent's file name if the file doesn't exist yet.
	 * 
	 * @param p a path to normalize
	 * @return the possibly-new path
	 */
	public static IPath normalize(IPath p) 
	{
		String s = p.toString();
		s = EncodingUtils.normalizeWord(s);
		if(s != null)
			return new Path(s);
		else
			return p;
	}
	
	/**
	 * Resolve source path to a file. Tries to determine if the path is absolute or relative and correctly resolves the path to file.
	 * 
	 * @param fileName name of file
	 * @param relativeToFile file used to help resolve relative path
	 * 
	 * @return the file corresponding to the path or null if one can't be determined
	 */
	public static IFile resolveSourcePathToFile(String fileName, IFile relativeToFile) 
	{
		IResource result = null;

		IPath thispath = new Path(fileName);
		
		// An absolute path is resolved through the project's source path. A relative path is tried
		// next to the referencing file first, then next to the main application.
		if(thispath.isAbsolute()) 
			result = FlexProjectManager.getActionScriptOrFlexProject(relativeToFile.getProject()).resolveSourcePath(fileName); 
		else 
		{
			result = relativeToFile.getParent().findMember(thispath);
			
			if(result == null) 
			{
				IFile projectMainFile = FlexProjectManager.getActionScriptOrFlexProject(relativeToFile.getProject()).getMainApplication();
				if(projectMainFile != null) 
					result = projectMainFile.getParent().findMember(thispath);
			}
		}

		if (result instanceof IFile) 
			return (IFile)result;
		
		return null;
	}
	
	/**
	 * Using a pathname which was likely copied from the source property of a particular tag, resolve
	 * file within all source folders for the project. This will be used to create the file 
	 * relationship between the asset and the linked file, so that we know for sure at compile time 
	 * the assets can be updated when the tracked file is updated.
	 * 
	 * @param refPath   path to resolve
	 * @param referencingFile    reference file
	 * 
	 * @return file resolved in project
	 */
	public static IFile resolveLinkedFileInProject(String refPath, IFile referencingFile) 
	{
		IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(referencingFile.getProject());
		if (project == null)
			return null;
		
		// Source containers are searched in order, and the first file found wins.
		for (IContainer srcFolder : project.getSourceContainers()) 
		{
			IResource target = srcFolder.findMember(refPath);
			if (target instanceof IFile) 
				return (IFile)target;
		}
		
		return null;
	}
	
	/**
	 * Determine whether a file conflicts with a SWC file name.
	 * 
	 * @param path a file to check
	 * 
	 * @return true if the path conflicts with a SWC
	 */
	public static boolean fileConflictsWithSWCFile(IPath path)
	{
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// Returns null for a location outside the workspace, in which case no conflict is
		// reported.
		IFile file = root.getFileForLocation(path);
		if (file != null)
		{
			// Drops the first project-relative segment so the path is relative to the source
			// folder, matching how SWC asset paths are stored.
			final IPath srcRelativePath = file.getProjectRelativePath().removeFirstSegments(1);

			if (ActionScriptCore.hasProject(file)) 
			{
				final IActionScriptProject project = ActionScriptCore.getProject(file);
				final FCProjectLibraryPathInfo libPath = new FCProjectLibraryPathInfo(project);
					
				try 
				{
					return libPath.getAssetsInCustomSWCs().contains(srcRelativePath);
				} 
				catch (IOException e) 
				{
					// A read failure falls through and reports no conflict.
					GlobalLog.logFatal("Error reading assets from SWC", e);
				}
			}
		}
	
		return false;
	}
}
