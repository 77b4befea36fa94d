package com.adobe.flexide.as.core.document.internal;

import com.adobe.flexide.as.core.document.InsertLocation;

/**
 * Holds the offset plus the formatting hints ImportElement needs to place statements on their own
 * lines.
 */
public class InsertImportLocation extends InsertLocation
{
	/**
	 * The string of indent that the items need to be inserted at
	 */
	protected String fBaseIndent = ""; //$NON-NLS-1$
	/**
	 * Whether the insert offset was not at the beginning of a new line
	 */
	protected boolean fNeedsLeadingNewline = false;
	/**
	 * Whether there are no real code lines after this insert point,
	 * and hence a second newline is needed after the elements
	 */
	protected boolean fNeedsSecondNewlineAfter = false;
	
	/**
	 * Constructor
	 * 
	 * @param offset
	 * @param baseIndent
	 * @param needsLeadingNewline
	 * @param needsSecondNewlineAfter
	 */
	public InsertImportLocation(int offset, String baseIndent, boolean needsLeadingNewline, boolean needsSecondNewlineAfter)
	{
		// The flags are fixed by ImportLocationProcessor from the line column and the text that
		// follows.
		super(offset);
		fBaseIndent = baseIndent;
		fNeedsLeadingNewline = needsLeadingNewline;
		fNeedsSecondNewlineAfter = needsSecondNewlineAfter;
	}

	/** 
	 * Returns the insertion indent
	 */
	public String getBaseIndent()
	{
		return fBaseIndent;
	}
	public void setBaseIndent(String baseIndent)
	{
		fBaseIndent = baseIndent;
	}

	/**
	 * Returns whether a newline before this item being generated is needed
	 * in order to start at the beginning of a line
	 */
	public boolean getNeedsLeadingNewline()
	{
		return fNeedsLeadingNewline;
	}
	
	/**
	 * Returns whether the generated text needs a second newline at the end
	 * in order to have blank space between this code and the next code
	 */
	public boolean getNeedsSecondNewlineAfter()
	{
		return fNeedsSecondNewlineAfter;
	}
	public void setNeedsSecondNewlineAfter(boolean secondNewlineAfter)
	{
		fNeedsSecondNewlineAfter = secondNewlineAfter;
	}
}
