package com.adobe.flexbuilder.editors.derived.utils;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.swt.graphics.Color;

/**
 * A text attribute that also carries a style name (used, e.g., as the CSS class of the
 * text when source is published as HTML).
 */
public class NamedTextAttribute extends TextAttribute
{
	private final String fName;

	public NamedTextAttribute(Color foreground, Color background, int style, String name)
	{
		super(foreground, background, style);
		// The name may be null. TextAttribute's equals and hashCode do not look at it.
		fName = name;
	}

	public String getName()
	{
		return fName;
	}
}
