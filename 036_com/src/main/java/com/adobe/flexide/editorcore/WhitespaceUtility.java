package com.adobe.flexide.editorcore;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextUtilities;

/**
 * Static utility functions for dealing with whitespace.
 */
public class WhitespaceUtility {
	
	/**
	 * Calculate the column position a series of whitespace characters results in.
	 * Takes into account course tab width and does not consider spaces vs tabs. 
	 * @param ws Whitespace characters
	 * @return Resulting column position
	 */
	public static int convertWhitespaceToColumn(String ws) {
		// We have to convert to tab spaces to make an indent line up to a neighboring
		// line with misc spaces and tabs.
		int tabWidth = FlexProjectCore.getDefault().getTabWidth();
		// Tabs advance to the next multiple of tabWidth. For example, with tabWidth 4 the string "
		// \t" gives column 4, and "\t " gives column 5.
		int col = 0;
		for (int i=0; i<ws.length(); i++) {
			char c = ws.charAt(i);
			if (c == '\t') {
				// Skip the tabWidth number of columns to the next
				// tab stop.
				col += (tabWidth - (col % tabWidth));
			} else {
				col++;
			}
		}
		return col;
	}

	/**
	 * Convert a column position to whitespace characters (using as many tabs as possible and then spaces).
	 * @param col Column position
	 * @return Whitespace reaching the given column
	 */
	public static String convertColumnToWhitespace(int col) {
		// With spaces in use, the result is col spaces. Otherwise it is col/tabWidth tabs plus the
		// remainder in spaces. For example, col 10 with tabWidth 4 gives two tabs and two spaces.
		if (col == 0) {
			return ""; //$NON-NLS-1$
		}
		
		int numTabs = 0;
		int numSpaces = 0;
		
		if (FlexProjectCore.getDefault().isUsingSpaces()) {
			numSpaces = col;
		} else {
			int tabWidth =  FlexProjectCore.getDefault().getTabWidth();
			numTabs = col/tabWidth;
			numSpaces = col % tabWidth;
	    }
		
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < numTabs; i++) {
			result.append("\t"); //$NON-NLS-1$
		}
		for (int i = 0; i < numSpaces; i++) {
			result.append(" "); //$NON-NLS-1$
		}
		return result.toString();
	}
	
	/**
	 * Prefix a string with a prefix on every line.
	 * @param s Main string
	 * @param prefix String to precede each line with
	 * @return Updated string
	 */
	public static String precedeEachLineWith(String s, String prefix) {
		// In multiline mode "^" matches at the start of every line. The prefix is passed as a
		// replacement string, so a "$" or "\" in it is treated as a group reference or escape.
		return s.replaceAll("(?m)^", prefix); //$NON-NLS-1$
	}
	
	public static String convertColumnPlusIndentsToWhitespace(int baseCol, int numIndents) {
		// The base column plus the indent size times the number of indents. For example, 2 + 3×4
		// gives 14.
		int col = baseCol + (numIndents * FlexProjectCore.getDefault().getEffectiveIndentSize());
		return convertColumnToWhitespace(col);
	}

	/**
	 * Is the given text one of the document's legal line delimiters?
	 */
	public static boolean isLineDelimiter(IDocument document, String delim) {
		String[] delimiters = document.getLegalLineDelimiters();
		
		if (delimiters != null) {
			// TextUtilities.equals returns the index of the matching delimiter, or -1 when there
			// is none.
			int deliNum = TextUtilities.equals(delimiters, delim);
			if (deliNum > -1) {
				return true;
			}
			return false;
		} 
		return false;
	}

	public static boolean isPrecededOnlyByWhitespace(IDocument doc, int offset) {
		try {
			if (offset == 0) {
				// top of file, nothing to precede it
				return true;
			}
			IRegion lineInfo = doc.getLineInformationOfOffset(offset);
			int startOfRegion = lineInfo.getOffset();
			// Only the text between the start of the line and the offset is checked, so an offset
			// at a line start counts as preceded only by whitespace.
			String beforeStartOfRegion = doc.get(startOfRegion, offset-startOfRegion);
			
			if (beforeStartOfRegion.trim().length() == 0) {
				return true;
			}
			return false;
		} catch (BadLocationException e) {
			EditorCore.log(e.getLocalizedMessage(), e);
			return false;
		}
	}

	public static Character getPrecedingNonWhitespaceChar(IFlexDocument document, int offset) throws BadLocationException {
		IRegion lineInfo = document.getLineInformation(document.getLineOfOffset(offset));
		// Returns null when the offset is at the start of its line, or when only whitespace lies
		// between the line start and the offset.
		if (lineInfo.getOffset() == offset) {
			return null;
		}

		int i = document.findEndOfWhitespaceReverse(offset - 1, lineInfo.getOffset());
		char theCharacter = document.getChar(i);
		
		if (Character.isWhitespace(theCharacter)) {
			return null;
		}
		return theCharacter;
	}

	/**
	 * Get enough spaces to reach the next tab stop from the given column.
	 * @param col Column position counting from 0
	 * @return Whitespace with number of spaces needed to reach next tab stop
	 */
	public static String getSpacesToNextTabStop(int col) {
		int tabWidth = FlexProjectCore.getDefault().getTabWidth();
		
		// Always returns at least one space. For example, col 8 with tabWidth 4 gives 4 spaces,
		// not 0.
		int spacesNeeded = tabWidth - (col % tabWidth);
		
		StringBuilder result = new StringBuilder(tabWidth);
		
		for (int i = 0; i < spacesNeeded; i++) {
			result.append(" "); //$NON-NLS-1$
		}
		return result.toString();
	}
	
	/**
	 * Strips leading whitespace, and normalizes the magic leading '*''
	 * to have a single space before it.
	 * 
	 * @param asdoc The asdoc comment to modify.
	 * @return The normalized asdoc comment.
	 */
	public static String stripASDocLeadingWhitespace(String asdoc)
	{
		// first remove whitesspace at the beginning of lines
		asdoc = asdoc.replaceAll("(?m)^\\s+", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// then fix up the stars at the beginning of lines
		asdoc = asdoc.replaceAll("(?m)^\\*", " *"); //$NON-NLS-1$ //$NON-NLS-2$
		
		return asdoc;
	}
}
