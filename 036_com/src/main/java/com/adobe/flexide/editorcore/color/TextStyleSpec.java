package com.adobe.flexide.editorcore.color;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

/**
 * How a kind of text is colored and styled: colors (null for the default), font styles and
 * a name (used as the CSS class name of the style in published source).
 */
public class TextStyleSpec
{
	private String name;
	private RGB foreground;
	private RGB background;
	private boolean bold;
	private boolean italic;
	private boolean underline;
	private boolean strikethrough;

	/**
	 * Fields start as null colors (the defaults) and false styles, so a new spec gives plain text.
	 */
	public TextStyleSpec()
	{
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public RGB getForeground()
	{
		return foreground;
	}

	public void setForeground(RGB foreground)
	{
		this.foreground = foreground;
	}

	public RGB getBackground()
	{
		return background;
	}

	public void setBackground(RGB background)
	{
		this.background = background;
	}

	public boolean getBold()
	{
		return bold;
	}

	public void setBold(boolean bold)
	{
		this.bold = bold;
	}

	public boolean getItalic()
	{
		return italic;
	}

	public void setItalic(boolean italic)
	{
		this.italic = italic;
	}

	public boolean getUnderline()
	{
		return underline;
	}

	public void setUnderline(boolean underline)
	{
		this.underline = underline;
	}

	public boolean getStrikethrough()
	{
		return strikethrough;
	}

	public void setStrikethrough(boolean strikethrough)
	{
		this.strikethrough = strikethrough;
	}

	/**
	 * @return the font style bits of a {@link TextAttribute}
	 */
	public int getSWTStyle()
	{
		// SWT.NORMAL is 0. TextAttribute's underline and strikethrough bits lie outside SWT's font
		// style bits, so all four flags combine in one int. For example, bold plus underline gives
		// SWT.BOLD | TextAttribute.UNDERLINE.
		int style = SWT.NORMAL;
		if (bold)
			style |= SWT.BOLD;
		if (italic)
			style |= SWT.ITALIC;
		if (underline)
			style |= TextAttribute.UNDERLINE;
		if (strikethrough)
			style |= TextAttribute.STRIKETHROUGH;
		return style;
	}
}
