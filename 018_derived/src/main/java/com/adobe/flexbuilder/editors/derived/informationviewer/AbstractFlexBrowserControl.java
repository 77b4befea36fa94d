package com.adobe.flexbuilder.editors.derived.informationviewer;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.AbstractInformationControl;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the information controls (hovers) that show HTML in a browser. The size hint is
 * computed from the text of the HTML, laid out in the control's font.
 */
public abstract class AbstractFlexBrowserControl extends AbstractInformationControl
	implements IInformationControlExtension2
{
	private String fSymbolicFontName = JFaceResources.DIALOG_FONT;
	/**
	 * Null until createTextLayout runs; while it is null, computeSizeHint falls back to the
	 * platform's hint.
	 */
	private TextLayout fTextLayout;

	public AbstractFlexBrowserControl(Shell parentShell, String statusFieldText)
	{
		super(parentShell, statusFieldText);
	}

	public AbstractFlexBrowserControl(Shell parentShell, ToolBarManager toolBarManager)
	{
		super(parentShell, toolBarManager);
	}

	/**
	 * Sets the symbolic name of the font (in the JFace font registry) the content is shown in.
	 */
	protected void setFont(String symbolicFontName)
	{
		fSymbolicFontName = symbolicFontName;
	}

	protected Font getFont()
	{
		return JFaceResources.getFont(fSymbolicFontName);
	}

	/**
	 * Creates the text layout used to compute the size hint.
	 */
	protected void createTextLayout()
	{
		disposeTextLayout();
		fTextLayout = new TextLayout(getShell().getDisplay());
		fTextLayout.setFont(getFont());
		// A width of -1 lays the text out on unwrapped lines.
		fTextLayout.setWidth(-1);
	}

	protected void disposeTextLayout()
	{
		if (fTextLayout != null)
		{
			fTextLayout.dispose();
			fTextLayout = null;
		}
	}

	/**
	 * @return the browser showing the content, or null
	 */
	protected abstract Browser getBrowser();

	/**
	 * @return the HTML content
	 */
	protected abstract StringReader getContentReader();

	/**
	 * @return the width taken by the image shown at the start of the content
	 */
	protected abstract int getLeadingImageInInputSize();

	public void setInformation(String content)
	{
		Browser browser = getBrowser();
		if (browser != null && !browser.isDisposed())
			browser.setText(content == null ? "" : content); //$NON-NLS-1$
	}

	@Override
	public Point computeSizeHint()
	{
		Point sizeConstraints = getSizeConstraints();
		Rectangle trim = computeTrim();
		String text = getPlainText();
		// Without a layout, or when the content has no visible text, the platform's size hint is
		// used.
		if (fTextLayout == null || text.length() == 0)
			return super.computeSizeHint();
		fTextLayout.setText(text);
		int width = -1;
		if (sizeConstraints != null && sizeConstraints.x != -1)
			width = sizeConstraints.x - trim.width - getLeadingImageInInputSize();
		// A wrap width of zero or less, when the constraint is narrower than trim plus image,
		// turns wrapping off.
		fTextLayout.setWidth(width > 0 ? width : -1);
		Rectangle bounds = fTextLayout.getBounds();
		int height = bounds.height + trim.height;
		if (sizeConstraints != null && sizeConstraints.y != -1)
			height = Math.min(height, sizeConstraints.y);
		return new Point(bounds.width + trim.width + getLeadingImageInInputSize(), height);
	}

	/**
	 * The text of the HTML content, without tags, with line breaks for block tags.
	 */
	private String getPlainText()
	{
		StringBuilder text = new StringBuilder();
		StringBuilder tag = null;
		try
		{
			Reader reader = getContentReader();
			if (reader == null)
				return ""; //$NON-NLS-1$
			int c;
			while ((c = reader.read()) != -1)
			{
				// Characters inside a tag are collected and never shown; a tag left unclosed at
				// the end drops the rest of the text.
				if (tag != null)
				{
					if (c == '>')
					{
						String name = tag.toString().toLowerCase();
						// The name still holds the tag's attributes and is matched by prefix; for
						// example, "p class=x" still counts as a paragraph break.
						if (name.startsWith("br") || name.startsWith("p") || name.startsWith("/p") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								|| name.startsWith("li") || name.startsWith("/h") || name.startsWith("dd")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							text.append('\n');
						tag = null;
					}
					else
					{
						tag.append((char)c);
					}
				}
				else if (c == '<')
				{
					tag = new StringBuilder();
				}
				else
				{
					text.append((char)c);
				}
			}
		}
		catch (IOException e)
		{
			// a string reader does not fail
		}
		// Entities are decoded after the tags are removed, with &amp; last, so "&amp;lt;" becomes
		// "&lt;" and not "<".
		return text.toString().replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				.replace("&amp;", "&").trim(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void dispose()
	{
		// The layout holds a native resource, so it is disposed together with the control.
		disposeTextLayout();
		super.dispose();
	}

	/**
	 * Null until the first isAvailable call; after that the answer is kept for all later calls.
	 */
	private static Boolean fgIsAvailable;

	/**
	 * Tells whether a browser widget can be created on this system; the answer of the first
	 * call is kept.
	 */
	public static boolean isAvailable(Shell parent)
	{
		if (fgIsAvailable == null)
		{
			try
			{
				// Creating a browser is the test: an SWTError means no browser widget can be made
				// here.
				Browser browser = new Browser(parent, org.eclipse.swt.SWT.NONE);
				browser.dispose();
				fgIsAvailable = Boolean.TRUE;
			}
			catch (org.eclipse.swt.SWTError er)
			{
				fgIsAvailable = Boolean.FALSE;
			}
		}
		return fgIsAvailable.booleanValue();
	}
}
