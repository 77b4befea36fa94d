package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TextFunctions {

	private TextFunctions() {}

	/**
	 * Returns the offset just before the line that holds the next non-whitespace character, or
	 * length - 1 if the rest is all whitespace.
	 */
	public static int findLastCharOfFollowingBlankLines(int docOffset, final String documentText) {
    	for (; docOffset < documentText.length(); ++docOffset) {
			char pos = documentText.charAt(docOffset);
			if (!Character.isWhitespace(pos)) {
				docOffset = findFirstCharOfLine(docOffset - 1, documentText);
				if (docOffset > 0)
					return docOffset - 1;
				else
					return docOffset;
			}
    	}
    	return docOffset - 1;
	}

	/**
	 * Returns the offset just after the line end that follows the previous non-whitespace
	 * character; index 0 itself is never examined.
	 */
	public static int findFirstCharOfPrecedingBlankLines(int docOffset, final String documentText) {
		while (docOffset > 0) {
			char pos = documentText.charAt(docOffset);
			if (!Character.isWhitespace(pos)) {
				docOffset = findLastCharOfLine(docOffset + 1, documentText);
				if (docOffset < documentText.length() - 1)
					return docOffset + 1;
				else
					return docOffset;
			}
			--docOffset;
		}
		return docOffset;
	}


	private static boolean isLineEnd(final char pCh) {
		return pCh == '\n' || pCh == '\r';
	}

	/**
	 *
	 * @param docOffset
	 * @param documentText
	 * @return the index of the first character on the line that docOffset is on.
	 */
	public static int findFirstCharOfLine(int docOffset, final String documentText) {
	    // Walks back over spaces and tabs only, and stops at any other character, including a line
	    // end. The result is the offset just after that character, or 0.
	    for (; docOffset >= 0; --docOffset) {
	      char ch = documentText.charAt(docOffset);
	      if (ch == ' ' || ch == '\t')
	    	  continue;
    	  if (docOffset + 1 < documentText.length())
    		  return docOffset + 1;
    	  return docOffset;
	    }
	    return docOffset +1;
	}

	/**
	 * @param docOffset
	 *            - any position on the line
	 * @return the position of the end of the line, which may be a linefeed
	 *         sequence or the end of the view.
	 */
	public static int findLastCharOfLine(int docOffset,
			final String documentText) {
		// Skips spaces and tabs. A line end returns its own offset, or the second character of a
		// "\r\n" or "\n\r" pair. Any other character returns the offset just before it.
		for (; docOffset < documentText.length(); ++docOffset) {
			char pos = documentText.charAt(docOffset);
			if (pos == '\t' || pos == ' ')
				continue;
			if (pos == '\n' || pos == '\r') {
				if (docOffset < documentText.length() - 1) {
					char ch = documentText.charAt(docOffset + 1);
					if (pos != ch) {
						if (ch == '\n' || ch == '\r')
							++docOffset;
					}
				}
			} else
				return docOffset - 1;
			return docOffset;
		}
		return docOffset - 1;
	}

	/**
	 * @param item
	 * @param documentText
	 * @return offset that allows start any whitespace that this tag's
	 * start tag is preceeded by.
	 */
	public static int findPrecedingWhitespaceStart(final MXMLItem item, final String documentText) {
	    int startDocOffset = item.getOffset();
	    // Scans backward from just before the tag; if only whitespace comes before it, the result
	    // is 0.
	    if (startDocOffset > 0) {
	      --startDocOffset;
	      for (; startDocOffset >= 0; --startDocOffset) {
	        if (!Character.isWhitespace(documentText.charAt(startDocOffset))) {
	          ++startDocOffset;
	          break;
	        }
	      }
	    }
	    if (startDocOffset >= 0) {
	      return startDocOffset;
	    } else {
	      return 0;
	    }
	  }

	/**
	 * @param str
	 * @return one less than the number of times the string contains "\n". If
	 *         it doesn't contain it, return -1.
	 */
	public static int countNewLines(final String str) {
	    // Example: "a\nb\n" has two newlines, so the result is 1; with no newline the result is
	    // -1.
	    final Pattern lineEndPattern = Pattern.compile("\\n");
	    final Matcher lineEndMatcher = lineEndPattern.matcher(str);
	    int numLineEnds = 0;
	    for (int s = 0; lineEndMatcher.find(s); s = lineEndMatcher.end())
	      ++numLineEnds;

	    return numLineEnds - 1;
	  }

  /**
   * @param model
   * @param tag
   * @return the lines of text in which the tag occurs.
   */
  public static String linesOf(final IMXMLModel model, final MXMLItem tag) {
    final String sourceFileText = model.getTextProvider().getText();
    int i = tag.getOffset();
    // The tag offset must be less than the text length, or charAt throws.
    while (i >= 0 && !isLineEnd(sourceFileText.charAt(i))) {
      i--;
    }
    // beginningOfLines will be at index 0 or right after a newline
    final int beginningOfLines = i < 0 ? 0 : i+1;
     
    i = tag.getEndIndex();
    final int sourceFileTextLength = sourceFileText.length();
    while (i < sourceFileTextLength && !isLineEnd(sourceFileText.charAt(i))) {
      i++;
    }
    // endOfLines will be at index sourceFileText.length() or at the end of the line
    final int endOfLines = i;
    return sourceFileText.substring(beginningOfLines, endOfLines);
  }

  /**
   * @param string
   * @return leading spaces and tabs of <code>string</code>; may be empty.
   */
  public static String getLeadingWhitespace(final String string) {
    final Pattern whitespacePattern = Pattern.compile("^[ \t]*");
    final Matcher whitespaceMatcher = whitespacePattern.matcher(string);
    if (whitespaceMatcher.find()) {
      return whitespaceMatcher.group();
    }
    return IMXMLConstants.emptyString;
  }
}
