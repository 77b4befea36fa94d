package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.PrefixedXMLName;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.Range;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.XMLUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Edits the source text of a single attribute inside its tag.
 */

class AttributeEditor
{
	private Tag tag;	// The tag item with all of the attributes
	protected String name; // Each individual attribute subclass has a name
	private String namespace;
	
	
	/**
	 * The namespace must not be null, because calcQName calls its length(). An empty namespace
	 * means the attribute is written with its bare name.
	 */
	AttributeEditor(Tag aTag, String aName, String aNamespace)
	{
		tag = aTag;
		name = aName;
		namespace = aNamespace;
	}
	
	
	/**
	 * Change attribute name in text, probably namespace prefix
	 * our name has not been changed yet, so we can't calculate
	 * the current qualified name from the current values of the name / namespace
	 * @param currentQName needs to be the current qualified name
	 */
	void changeQName(String currentQName, String aName)
	{		
		// Prettyprint if necessary
		if(FlexProjectCore.mxmlFormatPreferencesProvider.getKeepAttributesOrganizedPref())
		{
			AttributeFormatter formatter = new AttributeFormatter(tag);
			formatter.rewriteAllAttributesFormatted();	
		}
		else
		{ 
			// Only the name span is replaced, so the value and the whitespace around it stay as
			// typed.
			Range nameRange = getQNameRange(currentQName);
			tag.getMXMLModel().doTextEdit(nameRange.getFirst(), nameRange.getLength(), aName);
		}
		
		// Now set name to the new name
		String [] parts = aName.split(":");
		// Keep only the local part: "mx:width" gives "width", and a name without a colon is kept
		// whole.
		name = parts[parts.length - 1];
	}
	
	
	/**
	 * Update the value portion of the text for this attribute
	 */
	void updateText(String aValue)
	{
		// Escape first so the inserted text cannot end the quotes early; both the replace path and
		// the insert path use the escaped value.
		aValue = XMLUtil.escapeAttributeValue(aValue);
		String text = tag.getOpenText();
		// Group 1 is the opening quote and group 2 the text between the quotes. The search starts
		// at index valueIndex (2) of the open text.
		Matcher matcher = getPattern("\\s", calcQName()).matcher(text);
		if ( matcher.find(valueIndex) )
		{
			// Attribute value for attribute exists, replace the current value with the new value.
			// start, end - Replace the match for valueRegExMatch with the value.
			int offset = tag.getOffset() + matcher.start(2); 
			// Only group 2 is replaced, so the existing quote character is kept. A value
			// containing a line break also matches.
			int deleteLength = matcher.end(2) - matcher.start(2); 
			tag.getMXMLModel().doTextEdit(offset, deleteLength, aValue);
		}
		else
		{
			// Else, no value exists for this attribute. So we must add it.
			// Keep the attributes organized preferences trump all others. If checked,
			// draw our attributes in an organized manner.
			if(FlexProjectCore.mxmlFormatPreferencesProvider.getKeepAttributesOrganizedPref())
			{
				AttributeFormatter formatter = new AttributeFormatter(tag);
				formatter.rewriteAllAttributesFormatted();	
			}
			else
			{
				// Else, add the attribute to the tag at the end of it all. 
		        String pattern = "(\\/\\>|\\>)$";
		        // Anchored with $ to the end of the open text. find() returns the leftmost match,
		        // so a self-closing tag matches at its "/>" and keeps the slash after the new
		        // attribute.
		        matcher = Pattern.compile(pattern).matcher(text);
				boolean found = matcher.find();
				assert(found);
			
				// Insert just before the closing /> or >
				int offset = tag.getOffset() + matcher.start();
				
		        // Add a space to the attr value that comes before the next attr.
		        aValue = new StringBuilder(" ").append(calcQName()).append("=\"").append(aValue).append("\"").toString();
				// Example: qname "width" and value 10 insert ` width="10"` just before the closing
				// marker.
				tag.getMXMLModel().doTextEdit(offset, 0, aValue);
			}
		}
	}
	
	
	/**
	 * Remove text for this attribute
	 */
	void removeText()
	{
		if(FlexProjectCore.mxmlFormatPreferencesProvider.getKeepAttributesOrganizedPref())
		{
			AttributeFormatter formatter = new AttributeFormatter(tag);
			formatter.rewriteAllAttributesFormatted();
			return;
		}

		String text = tag.getOpenText();
		int offset = tag.getOffset();
    	// Matches the literal qname, '=', and the quoted value, with optional blanks around '='.
    	String attribute = getAttributeRegexValue();

		// We define a pattern group where we want to extract the indexes that match the regex.
		// Group 0 is everything in the pattern/regex.
		// Group 1 is the first thing in parenthesis, and so on.
		// Here, group 1 is the string we want to remove.
		String patternString = new StringBuilder("([\\n\\r][\\t ]*").append(attribute).append("[\\t ]*") .append(")").append(lineEnd).toString();
		// Patterns are tried from most to least specific. The first that matches decides which
		// whitespace goes with the attribute. First try: the attribute alone on its line. Group 1
		// runs from the preceding line end through the trailing blanks, so that line goes but the
		// following line end stays.
		Matcher matcher = Pattern.compile(patternString).matcher(text);
		if(!matcher.find())	// didn't match yet
		{
			// Second try: the attribute first on a line with more after it. The line end and
			// indent are kept; the attribute and its trailing blanks are removed.
			patternString = new StringBuilder(lineEnd).append("[\\t ]*(").append(attribute).append("[\\t ]+").append(")").toString();
			matcher = Pattern.compile(patternString).matcher(text);
			if(!matcher.find()) // didn't match yet
			{
				// Third try: the attribute right before "/>", removed with the blanks on both
				// sides of it.
				patternString = new StringBuilder("([\\t ]+").append(attribute).append(oneBlank).append("*").append(")").append("\\/").toString();
				matcher = Pattern.compile(patternString).matcher(text);
				if(!matcher.find()) // didn't match yet
				{
					// Fourth try: the greedy [\t ]+ must give one blank back to the [\t ] before
					// the next non-blank, so one separator remains. This only matches when at
					// least two blanks follow the value.
					patternString = new StringBuilder("([\\t ]+").append(attribute).append("[\\t ]+").append(")").append("[\\t ]").append("\\S").toString();
					matcher = Pattern.compile(patternString).matcher(text);
					if(!matcher.find()) // didn't match yet
					{
						// Last try: the attribute together with its leading blanks.
						patternString = new StringBuilder("([\\t ]+").append(attribute).append(")").toString();
						matcher = Pattern.compile(patternString).matcher(text);
						if(!matcher.find()) // still not matched?
						{
							// No form found, so the text is left unchanged.
							return;
						}
					}
				}
			}
		}	
		
		int startPos = matcher.start(1);
		int endPos = matcher.end(1);
		
		// If we have a newline, we also need to remove a preceding return if there is one.
		if(startPos > 0 && text.charAt(startPos) == '\n')
		{
			// Group 1 of the first pattern can start at a '\n'. When that '\n' is the second half
			// of "\r\n", step back one so the '\r' is removed too.
			char charBefore = text.charAt(startPos - 1);
			if(charBefore == '\r')
			{
				startPos--;
			}
		}

		offset = offset + startPos;
		int deleteLength = endPos - startPos;
		tag.getMXMLModel().doTextEdit(offset, deleteLength, IMXMLConstants.emptyString);
 	}
	
	
	/**
	 * Make sure QName is the proper one for the specified namespace
	 * Fix if necessary
	 */
	void ensureQNameOK(XMLName name)
	{
		String currentQName;
		if (name instanceof PrefixedXMLName)
			currentQName = ((PrefixedXMLName)name).getPrefixedName();
		else
			currentQName = getQName();
		// An unprefixed name, or a prefix that already maps to the required namespace, needs no
		// rewrite.
		if (validQName(currentQName, name))
			return;
		// The namespace and a prefix are declared first, so the qname computed next can use that
		// prefix.
		tag.ensureNamespaceHasPrefix(name, tag.getModel(), null, false);		// Will add a namespace if needed, a prefix if needed
		String newQName = Tag.calcQName(tag, name.getXmlNamespace(), name.getName());
		// Edit only when the name actually changes.
		if (newQName != null && !newQName.equals(currentQName))
			changeQName(currentQName, newQName);
	}


	/**
	 * Do we/can we calc the qualified name (QName) for this attribute?
	 * @return the qualified name (QName) for the tag
	 */
	public String calcQName() 
	{
		if (namespace.length()==0)
		{
			return name;
		}
		return Tag.calcQName(tag, namespace, name);
	}
	
	
	// Regular expression constants:
	// Match Line End
	// TODO: is the \r needed for Mac?
	private static final String lineEnd = "[\\n\\r]";				
	// Match solitary blank, either tab or space
	private static final String oneBlank = "[\\t ]";				
	// Match solitary non-blank
	private static final String oneNonBlank = "\\S";				
	// Match zero or blanks
	private static final String zeroOrMoreBlanks = oneBlank + "*";	
	// Match one or more blanks
	private static final String oneOrMoreBlanks = oneBlank + "+";	
	// Match begin of group
	private static final String begin = "(";						
	// Match end of group
	private static final String end = ")";			

	// Match a quoted value, without capturing
	private static final String quotedValue = "(?:(?:\"[^\"]*\")|(?:'[^']*'))";
	
	// Match a quoted value. The matching of quotes is forced by using \1
	private static final String groupQuotedValue = "(['\"])((?:(?!\\1)(?s:.))*)\\1";

	// TODO: give this a better name/ document		
	// Alternate spec needed for compatibility with getPattern.
	private static final int valueIndex = 2;

	
	
	// End Regular expression constants
	
	/**
	 * Generate a regex that can be used to match an attribute
	 *	
	 * @param prefixPattern - pattern that needs to match prior to name (\s)
	 * @param name - attribute name
	 * @return regex pattern for attribute 
	 */
	
	static Pattern getPattern( String prefixPattern, String name )
	{
		// The name is quoted, so '.' or other regex characters in a qname match literally. Blanks
		// are allowed on both sides of '='. Group 1 is the quote and group 2 the value, as
		// updateText relies on.
		String pattern = new StringBuilder(prefixPattern).append(Pattern.quote(name)).append(zeroOrMoreBlanks).append("=").append(zeroOrMoreBlanks).append(groupQuotedValue).toString();
		return Pattern.compile( pattern );
	}
	
	
	// ================ Below methods can only be used for attribute-valued attributes =====================
	/**
	 * Return the starting & ending offsets of the attribute's name, qualified with any XML prefix
	 * or null if not found.
	 * @param currentQName is the name to find.
	 *  
	 * @return Range of the starting and ending offsets of the XML qname string
	 */
	private Range getQNameRange(String currentQName)
	{
		String attribute = getAttributeRegexGroupingName(currentQName);
		// TODO: The two regex being searched are the same, with the exception that one has
		// a line-end added as prefix.
		// Missing is the option of name following tagname, and preceding the end of the tag: /> or >
		// Seems like a better solution would be to streamline this to one regex
		Pattern pattern = Pattern.compile(oneOrMoreBlanks+attribute);	// There is a leading blank or tab
		// Two tries: the name after a blank or tab, then after a line end. Group 1 holds only the
		// qname.
		Matcher matcher = pattern.matcher(tag.getOpenText());
		if (matcher.find())
		{
			int offset = tag.getOffset() + matcher.start(1);
			int length = matcher.end(1) - matcher.start(1);	
			// The range is inclusive at both ends: a name of length 5 at offset 40 gives 40..44.
			return new Range(offset, offset + length - 1);		
		}
		pattern = Pattern.compile(lineEnd+attribute);	// There is a leading line end
		matcher = pattern.matcher(tag.getOpenText());
		if (matcher.find())
		{
			int offset = tag.getOffset() + matcher.start(1);
			int length = matcher.end(1) - matcher.start(1);	
			return new Range(offset, offset + length - 1);		
		}
		assert(false);
		// Null when the name is found in neither form.
		return null;
	}
	
	
	
	/**
	 * Return the current textual representation of the attribute name inside the tag, 
	 * qualified with an XML prefix
	 */
	private String getQName()
	{
		Range qNameRange = getQNameRange(calcQName());
		// getLast is inclusive, hence the +1 for substring's exclusive end.
		return tag.getMXMLModel().getTextProvider().getText().substring(qNameRange.getFirst(), qNameRange.getLast() + 1);
	}
	

	
	/**
	 * Return the REGEX pattern body that can match this attribute, within a tag, based on
	 * this attribute's XML qualified name (qname)
	 */
	private String getAttributeRegexValue()
	{
		return new StringBuilder(Pattern.quote(calcQName())).append(zeroOrMoreBlanks).append("=").append(zeroOrMoreBlanks).append(quotedValue).toString();
	}
	
	
	/**
	 * Return the REGEX pattern body that can match this attribute, within a tag, based on
	 * this attribute's XML qualified name (qname). Group the name.
	 */
	private String getAttributeRegexGroupingName(String currentQName)
	{
		// The begin/end group added around quote(qname) means that only qname is being group()
		return new StringBuilder(begin).append(Pattern.quote(currentQName)).append(end).append(zeroOrMoreBlanks).append("=").
		
				// Non capture groups
				append(zeroOrMoreBlanks).append(quotedValue).toString();
	}
	
	
	/**
	 * Is this qualified name valid? String is the full name, potentially with a prefix
	 * Is it valid for this tag?
	 * @param qName qualified name (prefix:name)
	 * @return true if qualified name is valid
	 */
	private boolean validQName(String qName, XMLName name) 
	{
		Tag.QNameSplitter splitter = new Tag.QNameSplitter(qName);
		// A null prefix from the splitter is invalid. An empty prefix means an unprefixed name and
		// is accepted. Any other prefix must resolve through findNamespace to the name's
		// namespace.
		if (splitter.prefix == null)
		{
			return false;
		}
		if (splitter.prefix.length() == 0)
		{
			return true;
		}
		String namespace = tag.findNamespace(splitter.prefix);
		if (namespace != null && namespace.equals(name.getXmlNamespace()))
		{
			return true;
		}
		return false;
	}

	

}
