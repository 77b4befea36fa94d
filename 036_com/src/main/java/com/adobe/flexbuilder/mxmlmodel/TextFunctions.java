package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IRegion;

/**
 * Class for useful text editing functions
 */
class TextFunctions 
{
	/**
	 * Static helpers only; the private constructor keeps the class from being instantiated.
	 */
	private TextFunctions()
	{
	}

	/**
	 * Scans forward from startPos to the first non-whitespace character and returns the
	 * position just before the leading blanks of its line.  If only whitespace follows
	 * startPos, returns the last character position of the document.
	 */
	public static int findLastCharOfFollowingBlankLines( int startPos, String document )
	{
		int pos = startPos;
		for ( ;pos < document.length();++pos )
		{
			char c = document.charAt( pos );
			if ( !Character.isWhitespace(c))
			{
				// Steps back over the spaces and tabs before the first non-whitespace character,
				// so the result ends at the last blank line and keeps that line's indentation with
				// the content.
				pos = findFirstCharOfLineBackwards( pos - 1, document );
				if ( pos > 0 )
				{
					// Steps once more so the result is the last character before the kept region,
					// not its first character.
					pos--;
				}
				
				return pos;
			}
		}

		// We've hit the end of the document without finding non-whitespace.
		// Return the last character of the document.
		return pos - 1;
	}
	
	/**
	 * Scans backwards from startPos to the nearest non-whitespace character and returns
	 * the position following the end of its line (including its line end characters).
	 * If only whitespace precedes startPos, returns 0.
	 */
	public static int findFirstCharOfPrecedingBlankLines( int startPos, String document )
	{
		int pos = startPos;
		
		for ( ; pos > 0; --pos )
		{
			char c = document.charAt(pos);
			if ( !Character.isWhitespace(c))
			{
				// Extends forward past trailing spaces and the line end, so the blank lines that
				// follow are separate from the content line.
				pos = findLastCharOfLine( pos + 1, document );
				if ( pos < document.length() - 1 )
					pos++;
				
				return pos;
			}
		}
		
		// Only reached when the loop runs down to 0, and index 0 itself is never examined.
		return pos;
	}
	
	private static boolean isLineEnd( char c )
	{
		if ( (c == '\n')||(c =='\r'))
			return true;
		
		return false;
	}
	
	/**
	 * Given an offset into a document, this method continues scanning backwards until either
	 * a non-whitespace character is encountered, or we've reached a new-line.  In 
	 * either case we return the position of the first character of scanning.
	 */
	public static int findFirstCharOfLineBackwards( int pos, String document )
	{
		for ( ; pos>= 0; --pos )
		{
			char c = document.charAt(pos);
			// Only spaces and tabs are skipped, so a line end stops the scan just like a
			// non-whitespace character does.
			if ( (c == ' ')||(c == '\t'))
				continue;
			
			// We've found non-whitespace!
			if ( (pos+1) < document.length())
				pos++;
			
			return pos;
		}
		
		// We've run off the beginning of the file, which means everything from pos to
		// the beginning is whitespace.
		return pos + 1;
	}
	
	
	/**
	 * Returns the offset to the first character of the line containing the referenced
	 * position.
	 */
	public static int findStartOfLine(int pos, String document) 
	{
		for ( ; pos >= 0; --pos )
		{
			char c = document.charAt(pos);
			if ( isLineEnd(c))
			{
				// The first character of the line is the one 
				// after pos.
				return pos + 1;
			}
		}
		
		// The loop exits with pos at -1, so this returns 0 when no line end comes before the
		// position.
		return pos + 1;
	}
	
	
	/**
	 * Returns the last character of the line containing the referenced position.
	 */
	public static int findLastCharOfLine( int pos, String document )
	{

		for ( ; pos < document.length(); ++pos )
		{
			char c = document.charAt(pos);
			// Leading spaces and tabs are skipped; a non-whitespace character returns the position
			// before it, so the result does not include the line end.
			if ( (c == '\t')||(c==' '))
				continue;
			else if ( !isLineEnd(c))
			{
				// We've hit non-whitespace.  This means there was whitespace 
				// between startPos and pos.
				pos--;
				return pos;
			}
			else
			{
				// Make sure that the next character is not a contiguous line end character
				if ( pos < document.length() - 1 )
				{
					char d = document.charAt(pos + 1);
					
					// Treats a CR LF or LF CR pair as one line end and returns its second
					// character; two equal characters, such as "\n\n", are two separate lines.
					if ( (c != d)&&((d == '\n')||(d=='\r')))
						return pos + 1;
				}
				
				return pos;
			}
		}	
		
		// We've hit the end of the file, and everything from startPos to EOF is 
		// whitespace (because otherwise we would have returned when we hit non-whitespace).
		// Therefore, return the last character of the document.
		return pos - 1;
	}
	
	/**
	 * Returns the start offset of the region in the document after the end of the last 
	 * non-whitespace element and before the start of the item.
	 */
	public static int findPrecedingWhitespaceStart( MXMLItem item, String document ) 
	{
		int pos = item.getOffset();
		
		if ((pos > 0))
		{
			// Starts at the character just before the item, because the item's own first character
			// is never whitespace that comes before it.
			pos--;
			for ( ; pos>= 0; --pos )
			{
				if  ( !Character.isWhitespace( document.charAt(pos)))
				{
					// pos is position of non-whitespace, so step one forward to
					// reach the first character of whitespace
					pos++;
					break;
				}
			}
		}
		
		// pos is -1 only when every character before the item was whitespace.
		if ( pos >= 0 )
			return pos;
		
		// Everything from the beginning of the document to the offset was
		// whitespace, so return offset 0.
		return 0;
	}
	
	
	private static final String newLinePattern = "\\n";

	/**
	 * Returns one less than the number of new line characters in the string.
	 */
	public static int countNewLines( String content )
	{
		Pattern p = Pattern.compile(newLinePattern);
		Matcher m= p.matcher(content);
		int count = 0;
		int start = 0;
		
		while ( m.find(start))
		{
			count++;
			start = m.end();
		}
		
		// The result is one less than the number of "\n" characters, so a string with no line
		// feeds returns -1 and "a\nb\n" returns 1.
		return count - 1;
	}
	
	
	private static final String leadingWhitespacePattern = "^[ \t]*";
	
	/**
	 * Returns the leading whitespace characters of a string
	 */
	public static String getLeadingWhitespace( String str )
	{
		Pattern p = Pattern.compile( leadingWhitespacePattern );
		Matcher m = p.matcher( str );
		
		// The pattern also matches an empty string, so find always succeeds and the fallback is
		// not reached.
		if ( m.find())
			return m.group();
		
		return IMXMLConstants.emptyString;
	}
	
	/**
	 * Returns true if the document text has only whitespace from the specified offset until the end
	 * of the line.
	 */
	public static boolean isOnlyWhitespaceFromOffsetToEndOfLine( Document doc, int offset ) throws BadLocationException
	{
		IRegion lineInfo = doc.getLineInformationOfOffset( offset );
		int endOfLine = lineInfo.getOffset() + lineInfo.getLength();
		
		// The line's length does not include its delimiter, so the text checked stops before the
		// line end.
		String remainderOfLine = doc.get( offset, endOfLine - offset );
		
		if ( remainderOfLine.trim().length() == 0 )
			return true;
		
		return false;
	}
	
	/**
	 * Convert an offset into a document into the column position as rendered by an editor.
	 */
	public static int getColumnForOffset( String doc, int offset )
	{
		int startOfLine = findStartOfLine( offset - 1, doc );
		
		String precedingCharsOnLine = doc.substring( startOfLine, offset );
		return convertWhitespaceToColumn( precedingCharsOnLine );
	}
	
	public static String convertColumnToWhitespace( int col )
	{
		if ( col == 0 )
			return "";

		int numTabs = 0;
		int numSpaces = 0;
		
		// With spaces, the column is used directly as the count. With tabs, col 10 and tab width 4
		// give two tabs and two spaces.
		if ( FlexProjectCore.getDefault().isUsingSpaces() )
		{
			numSpaces = col;
		}
		else
		{
			int tabWidth = FlexProjectCore.getDefault().getTabWidth();
			numTabs = col / tabWidth;
			numSpaces = col % tabWidth;
		}
		
		StringBuilder result = new StringBuilder();
		
		for ( int i = 0; i < numTabs; i++ )
		{
			result.append('\t');
		}
		
		for ( int i = 0; i < numSpaces; i++ )
		{
			result.append(' ');
		}
		
		return result.toString();
	}
	
	public static int convertWhitespaceToColumn( String s )
	{
		int tabWidth = FlexProjectCore.getDefault().getTabWidth();

		int col = 0;
		
		for ( int i = 0; i < s.length(); i++ )
		{
			char c = s.charAt(i);
			if ( c == '\t' )
			{
				// Moves to the next tab stop instead of adding a fixed width: with width 4, col 1
				// becomes 4 and col 4 becomes 8.
				col += tabWidth - (col % tabWidth);
			}
			else
			{
				col++;  // Assumes all other whitespace chars are spaces.
			}
		}
		
		return col;
	}
}
