/*
 * Insert location that also carries an indent string, which VariableElement.generate uses instead
 * of the indent derived from the line's column.
 */
package com.adobe.flexide.as.core.document.internal;

import com.adobe.flexide.as.core.document.InsertLocation;

public class VariableInsertLocation extends InsertLocation
{
	private String fIndent;
	
	public VariableInsertLocation(int offset)
	{
		super(offset);
	}

	public String getIndent()
    {
	    return fIndent;
    }

	public void setIndent(String indent)
    {
	    fIndent = indent;
    }
}
