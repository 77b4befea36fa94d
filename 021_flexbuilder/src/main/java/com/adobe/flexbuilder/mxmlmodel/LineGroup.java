package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is used for pretty-printing of XML.
 */
class LineGroup {

	/**
	 * One output line: optional line end, own indent, then content; protected members keep their
	 * text exactly.
	 */
	private static class LineGroupMember {
        String lineEnd;
		String whiteSpace;
		String content;
		boolean whitespaceProtected;
		/**
		 * "in line" constructor.  Meaning that this is not the first line, and not a multi-line thing
		 */
		LineGroupMember(String aLineEnd, String aLine, boolean aWhitespaceProtected) {
            lineEnd = aLineEnd;
			whitespaceProtected = aWhitespaceProtected;
			// Protected lines keep leading whitespace inside content, so prefix removal never
			// touches it.
			if (aWhitespaceProtected) {
				whiteSpace = null;
				content = aLine;
			} else { //Handle white space before this line
                // Splits off leading whitespace; with "  <a/>" whiteSpace is two spaces and
                // content is "<a/>".
                Pattern main = Pattern.compile("^(\\s*)(.*)$");
				java.util.regex.Matcher m = main.matcher(aLine);
				if (m.find()) {
					whiteSpace = m.group(1);
					content = m.group(2);
				} else {
					assert false; //How can this not match?
					whiteSpace = null;
					content = IMXMLConstants.emptyString;
				}
			}
		}
		
		LineGroupMember(String aLineEnd, String aWhiteSpace, String aContent, boolean aWhitespaceProtected) {
			whitespaceProtected = aWhitespaceProtected;
            lineEnd = aLineEnd;
			whiteSpace = aWhiteSpace;
			content = aContent;
		}
		
		/**
		 * Change this member, so it looks as if its whitespace prefix were reduced by removing the given parentWhiteSpace.
		 */
		void removePrefix(String parentWhiteSpace) {
			if (whitespaceProtected) return;
			// Strips the parent indent that render adds back, so rendering does not double it.
			whiteSpace = diffString(nonNull(whiteSpace), parentWhiteSpace);
		}
		
		String render(String parentWhiteSpace) {
			StringBuffer result = new StringBuffer();
            if (lineEnd != null) result.append(lineEnd);
			if (parentWhiteSpace != null) result.append(parentWhiteSpace);
			if (whiteSpace != null) result.append(whiteSpace);
			if (content != null) result.append(content);
			return result.toString();
		}
		
		void setWhitespace(String aWhiteSpace) {
			assert !whitespaceProtected;
			if (whitespaceProtected) return;
			whiteSpace = aWhiteSpace;
		}
	}
	
	private ArrayList members = new ArrayList();
	
	/**
	 * Add a line to this group that starts at column 0
	 */
	public void add(String aLineEnd, String aLine, boolean whitespaceProtected) {
		members.add(new LineGroupMember(aLineEnd, aLine, whitespaceProtected));
	}
	
	public void add(String aLineEnd, String anIndent, String aContent, boolean aWhitespaceProtected) {
		members.add(new LineGroupMember(aLineEnd, anIndent, aContent, aWhitespaceProtected));
	}
	
    /**
     * Change this member, so it looks as if its whitespace prefix were reduced by removing the given parentWhiteSpace.
     */
	public void removePrefix(String parentWhiteSpace) {
		// Null or empty prefix leaves everything unchanged.
		if ((parentWhiteSpace==null) || (parentWhiteSpace.length()==0))	return;
		Iterator iter = members.iterator();
		while (iter.hasNext()) {
			((LineGroupMember)iter.next()).removePrefix(parentWhiteSpace);
		}
	}

	public String render(String parentWhiteSpace) {
		StringBuffer result = new StringBuffer();
		Iterator iter = members.iterator();
		while (iter.hasNext()) {
			result.append(((LineGroupMember)iter.next()).render(parentWhiteSpace));
		}

		return result.toString();
	}
	
	public int getFirstContentOffset(String parentWhiteSpace) {
        // All first-member accessors below assume at least one member and throw on an empty group.
        LineGroupMember firstMember = (LineGroupMember) members.get(0);
		// Offset of the first content within the rendered text, e.g. "\n" plus a two-space parent
		// indent plus a one-tab indent gives 4.
		return 	lengthOf(firstMember.lineEnd) +
                lengthOf(parentWhiteSpace) +
				lengthOf(firstMember.whiteSpace);
	}

    public String getInitialWhitespace() {
    	return nonNull(((LineGroupMember)members.get(0)).whiteSpace);
    }

    public String getFirstLineEnd() {
        return ((LineGroupMember)members.get(0)).lineEnd;
    }

    public void setInitialWhitespace(String firstIndent) {
        ((LineGroupMember)members.get(0)).setWhitespace(firstIndent);
    }
    
    public void setFirstLineEnd(String firstLineEnd) {
        ((LineGroupMember)members.get(0)).lineEnd = firstLineEnd;
    }
	
	public void clear() {
		members.clear();
	}
	
	/**
	 * If the first member's line end is null, then set it to be aLineEnd.
	 * Otherwise, leave it alone.
	 * 
	 * @param aLineEnd
	 */
	public void forceOpeningLineEnd(String aLineEnd) {
		LineGroupMember firstMember = (LineGroupMember)members.get(0);
		if (firstMember.lineEnd==null) {
		    firstMember.lineEnd=aLineEnd;	
		}
	}

	/**
	 * Do replacement on the last item's text
	 * 
	 * @param from
	 * @param to
	 */
	public void editLastText(String from, String to) {
		LineGroupMember lgm = (LineGroupMember) members.get(members.size()-1);
		// from is a regular expression, not literal text.
		lgm.content = lgm.content.replaceAll(from, to);
	}
	
	protected static String nonNull(String arg) {
		return (arg==null?IMXMLConstants.emptyString:arg);
	}
	
	private static String expandTabs(String orig) {
		while (true) {
			// Repeatedly replaces one leading four-column unit with a marker; a tab after up to
			// three spaces counts as one unit.
			String newStr = orig.replaceFirst("^(4*)(    |   \\t|  \\t| \t|\t)", "$14");
			if (newStr.equals(orig)) {
				// Turns each marker into four spaces, so "\t  x" becomes six spaces then "x". A
				// literal 4 in the text is also widened.
				return orig.replaceAll("4", "    ");
			}
			orig = newStr;
		}
	}
	private static int lengthOf(String anArg) {
		return (anArg==null?0:anArg.length());
	}
	
	public static String diffString(String bigStr, String smallStr) {
		// Canonically handle the common case where one is a prefix of the other.
		if (bigStr.startsWith(smallStr)) return bigStr.substring(smallStr.length());
		smallStr = expandTabs(smallStr);
		bigStr = expandTabs(bigStr);
		// Otherwise compare by width after tab expansion; a parent wider than the line leaves no
		// indent.
		if (smallStr.length() <= bigStr.length()) return bigStr.substring(smallStr.length());
		return IMXMLConstants.emptyString;
	}
	public void grabFrom(int numLines, LineGroup other) {
		members.clear();
		for (int i =0; i<numLines; i++) {
			// Moves rather than copies: the first numLines members are taken out of other.
			members.add(other.members.remove(0));
		}
	}
}
