package com.adobe.flexbuilder.codemodel.internal.project;

import com.adobe.flexbuilder.codemodel.internal.parsing.ASToken;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * A container class to store basic include statement information.
 * <p>
 * Include make the assumption that filePath is an absolute path. 
 *
 */
public class IncludeStatement
{
	protected String fFilePath;
	protected int fEndOffset;

	/**
	 * Create a new IncludeStatement from filePath and endOffset. 
	 * WARNING: filePath is assumed to be a fully qualified path to the included file.
	 * @param filePath
	 * @param endOffset
	 */
	public IncludeStatement( String filePath, int endOffset )
	{
		fFilePath = filePath;
		fEndOffset = endOffset;
	}

	/**
	 * Create a new IncludeStatement from token, which contains:
	 * -the raw text of the parsed include statement
	 * -the location (used to find endOffset)
	 * @param token the token parsed from basePathString 
	 * @param basePathString the path that token was found within
	 */
	public IncludeStatement( ASToken token, String basePathString )
	{
		// Strips the include keyword and the quotes, leaving the path as written in the source.
		fFilePath = getIncludePath( token.getText() );
		
		// fFilePath must be edited into an absolute path
		IPath basePath = new Path( basePathString );
		// Drops the including file's name so the path resolves against its directory. Example:
		// base /src/a/Main.as and include 'x/y.as' give /src/a/x/y.as in platform separators.
		basePath = basePath.removeLastSegments( 1 );
		IPath includePath = basePath.append( fFilePath );
		fFilePath = includePath.toOSString();
		
		fEndOffset = token.getLocation().getEnd();
	}
	
	/**
	 * @return the file path of the include statement
	 */
	public String getFilePath()
	{
		return fFilePath;
	}

	/**
	 * @return the end offset of the include statement
	 */
	public int getEndOffset()
	{
		return fEndOffset;
	}

	/**
	 * @return the path extracted from text, an include statement of arbitrary quotation
	 */
	protected static String getIncludePath( String includeStatement )
	{
		// Only anchored matches are removed. Example: include "foo.as" becomes foo.as. The two
		// quotes need not match, and text without the prefix or suffix is left as is.
		Pattern pattern = Pattern.compile( "^include\\s*['\"]" );
	    Matcher matcher = pattern.matcher( includeStatement );
	    String includePath = matcher.replaceAll("");
	    
	    pattern = Pattern.compile( "['\"]$" );
	    matcher = pattern.matcher( includePath );
	    includePath = matcher.replaceAll("");
	    
	    return includePath;
	}

}
