package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** This class is responsible for adjusting the raw strings that correspond to 
	multiple lines of output.  It provides a central
	place to tweak low level output issues.
*/
class LineGroup
{
	/** A LineGroupMember corresponds to one line of text output.
	*/
	private static class LineGroupMember
	{
		LineGroupMember(String leadingNewline, 
			            String t,
			            boolean whitespaceProtected)
		{
			lineEnd = leadingNewline;
			this.whitespaceProtected = whitespaceProtected;
			
			// A protected line keeps its indentation inside content, so removePrefix and
			// setWhitespace leave it unchanged.
			if (whitespaceProtected)
			{
				whiteSpace = null;
				content = t;
			}
			else
			{
				// t must have no line break after its content, because . stops at a line break and
				// the match then fails. For example, "\t  <a/>" gives whiteSpace "\t  " and
				// content "<a/>".
				Pattern p = Pattern.compile("^(\\s*)(.*)$"); 
				Matcher m = p.matcher(t);
				if (m.find())
				{
					whiteSpace = m.group(1);
					content = m.group(2);
				}
				else
				{
					assert false;
					whiteSpace = null;
					content = IMXMLConstants.emptyString;
				}
			}
		}
		
		LineGroupMember(String leadingNewline, String _whitespace, String _content, boolean whitespaceProtected)
		{
			this.whitespaceProtected = whitespaceProtected;
			lineEnd = leadingNewline;
			whiteSpace = _whitespace;
			content = _content;
		}
		
		void removePrefix(String prefix)
		{
			if (!whitespaceProtected)
				whiteSpace = diffString(nonNull(whiteSpace), prefix);
		}
		
		/** Convert to string using the indicated prefix
		 */		
		String render(String prefix)
		{
			// Output order is line end, prefix, own whitespace, then content. For example, "\n", "
			// ", "\t" and "<a/>" render as "\n  \t<a/>".
			StringBuffer result = new StringBuffer();
			if (null != lineEnd)
				result.append(lineEnd);
			if (null != prefix)
				result.append(prefix);
			if (null != whiteSpace)
				result.append(whiteSpace);
			if (null != content)
				result.append(content);
			return result.toString();
		}
		
		/** Adjust the whitespace.  This should only be called if protection was turned off.
		*/
		void setWhitespace(String sz)
		{
			// When assertions are disabled, a call on a protected line is silently ignored.
			assert(!whitespaceProtected);
			if (!whitespaceProtected)
				whiteSpace = sz;
		}
		
		String lineEnd;
		String whiteSpace;
		String content;
		boolean whitespaceProtected;
	}
	
	/** Add a new LineGroupMember using the provided values.  Automatically splits into
		whitespace and content.
	*/
	public void add(String leadingNewline, String t, boolean whitespaceProtected)
	{
		members.add(new LineGroupMember(leadingNewline, t, whitespaceProtected));
	}
	
	public void add(String leadingNewline, String _whitespace, String _content, boolean whitespaceProtected)
	{
		members.add(new LineGroupMember(leadingNewline, _whitespace, _content, whitespaceProtected));
	}
	
	/** Conditionally remove a prefix from each line.  This takes into account protected
		member lines, so that they don't inadvertently change.
	*/		
	public void removePrefix(String prefix)
	{
		if (prefix == null || prefix.length() == 0)
			return;
		for (Iterator it = members.iterator(); it.hasNext();)
		{
			LineGroupMember m = (LineGroupMember)(it.next());
			m.removePrefix(prefix);
		}
	}

	/** Convert to string, adding the prefix as needed.
	*/		
	public String render(String prefix)
	{
		StringBuffer result = new StringBuffer();
		for (Iterator it = members.iterator(); it.hasNext();)
		{
			LineGroupMember member = (LineGroupMember)(it.next());
			result.append(member.render(prefix));
		}
		return result.toString();
	}
	
	/** Compute the offset of the first part of the content given the prefix.
	*/
	public int getFirstContentOffset(String t)
	{
		LineGroupMember member = (LineGroupMember)(members.get(0));
		// For example, line end "\n", t of two spaces and whitespace "\t" give 1 + 2 + 1 = 4.
		// Throws if the group is empty.
		return lengthOf(member.lineEnd) + lengthOf(t) + lengthOf(member.whiteSpace);
	}
	
	/** Read the whitespace at the beginning of the first line.
	*/		
	public String getInitialWhitespace()
	{
		LineGroupMember m = (LineGroupMember)(members.get(0)); 
		return nonNull(m.whiteSpace);
	}
	
	public String getFirstLineEnd()
	{
		LineGroupMember m = (LineGroupMember)(members.get(0)); 
		return m.lineEnd;
	}
	
	/** Adjust the whitespace of the first line.
	*/
	public void setInitialWhitespace(String t)
	{
		LineGroupMember member = (LineGroupMember)(members.get(0));
		member.setWhitespace(t);
	}
	
	/** Set the leading newline of the first line.
	*/
	public void setFirstLineEnd(String t)
	{
		LineGroupMember member = (LineGroupMember)(members.get(0));
		member.lineEnd = t;
	}
	
	/** Clear the group.  
	*/		
	public void clear()
	{
		members.clear();
	}
	
	/** Force an opening newline for self-closing tags (from <blah/>
		to <blah>\n</blah> */
	public void forceOpeningLineEnd(String lineEnd)
	{
		LineGroupMember m = (LineGroupMember)members.get(0);
		// Only a line with no line end gets one, so repeated calls keep the first value.
		if (null == m.lineEnd)
			m.lineEnd = lineEnd;
	}
	
	/** Look for some text in the last line and replace it, an 
		operation needed for uniquifying namespace prefixes
	*/
	public void editLastText(String t1, String t2)
	{
		LineGroupMember m = (LineGroupMember)members.get(members.size()-1);
		// t1 is a regular expression and t2 a replacement string, so regex metacharacters and $
		// must be quoted.
		m.content = m.content.replaceAll(t1, t2);
	}
	
	protected static String nonNull(String sz)
	{
		return(sz == null ? IMXMLConstants.emptyString : sz);
	}
		
    /* Expand leading tabs (tab stops of 4) into spaces. */
    private static String expandTabs(String s)
    {
    	while (true)
    	{
			// For example, "\tx" and "  \tx" both become "    x". The loop ends once a pass
			// changes nothing.
			String s1 = s.replaceFirst("^(4*)(    |   \\t|  \\t| \t|\t)","$14"); //$NON-NLS-1$ //$NON-NLS-2$
			if (s1.equals(s))
			{
				s = s.replaceAll("4","    "); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			}
			else
			{
				s = s1;
			}
		}
    	
    	return s;
    }
    
    private static int lengthOf(String s)
    {
    	return(s == null ? 0 : s.length());
    }
    
    /* Given two strings, compute the diff if any.  If
       the initial text of s1 is t1, return the remaining
       text, otherwise try to expand tabs (assuming they
       are set to 4, and try to strip remaining text.
       Return empty if all else fails.
    */
    public static String diffString(String s1, String t1)
    {
    	// For example, s1 "\t\tfoo" with t1 "\t" gives "\tfoo". Otherwise both strings are
    	// tab-expanded and t1's length is cut from s1 whatever its characters: four spaces plus
    	// "x" with t1 "\t" gives "x". Neither argument may be null.
    	if (s1.startsWith(t1))
    	{
    		return s1.substring(t1.length());
    	}
    	else
    	{
    		t1 = expandTabs(t1);
    		s1 = expandTabs(s1);
    		if (t1.length() <= s1.length())
     		{
    			return s1.substring(t1.length());
    		}
    		else
    		{
    			return IMXMLConstants.emptyString;
    		}
    	}
    }

	public void grabFrom(int nMember, LineGroup group)
	{
		// Replaces this group's lines with the first nMember lines taken out of group, in order,
		// so group loses them. If nMember exceeds group's size, the call throws once group runs
		// out.
		members.clear();
		for (int i = 0 ; i < nMember ; ++i)
		{
			members.add(group.members.remove(0));
		}
	}
	
	private ArrayList members = new ArrayList();
}
