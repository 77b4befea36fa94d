/*
 * Occurrence that also carries the matched text and its match context; it is built either from a
 * URL with start and end offsets or from an existing raw occurrence, and both extra fields stay
 * null until set.
 */
package com.adobe.flexbuilder.codemodel.internal.search;

import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.ITextualOccurrence;

public class TextualOccurrence extends Occurrence implements ITextualOccurrence
{
	public TextualOccurrence(String url, int startOffset, int endOffset)
	{
		super(url, startOffset, endOffset);
	}

    public void setText(String text)
	{
		fText = text;
	}

    public void setMatchContext(MatchContext matchContext)
	{
		fMatchContext = matchContext;
	}

    private MatchContext fMatchContext;
	   private String fText;

	public TextualOccurrence(IOccurrence rawOccurrence)
	{
		super(rawOccurrence);
	}
	public MatchContext getMatchContext()
	{
		return fMatchContext;
	}

	public String getText() 
	{
		return fText;
	}
}
