package com.adobe.flexide.mxml.core.format;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.format.BaseAutoIndent;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;

/**
 * Corrects the indentation of MXML lines from the tag structure:
 * <ul>
 * <li>a line inside an element is indented one level deeper than the line where that element
 * starts, and a line that starts with the element's end tag lines up with that line;</li>
 * <li>the continuation lines of a start tag spread over several lines line up with its first
 * attribute ("align attributes") or are indented one level deeper than the tag;</li>
 * <li>a <code>&lt;![CDATA[</code> line is indented one level under its tag ("indent CDATA") or
 * lines up with it, and its "]]&gt;" line lines up with it;</li>
 * <li>the lines inside a CDATA section or a comment keep their layout: they move by the amount
 * the line that opened the section moved.</li>
 * </ul>
 * The indent size and the tab width are the project core's.
 */
public class MXMLAutoIndent extends BaseAutoIndent
{
	private boolean fAlignAttributes = true;
	private boolean fIndentCdata = true;

	/** lexer states at a line start */
	private static final int TEXT = 0;
	private static final int TAG = 1;
	private static final int COMMENT = 2;
	private static final int CDATA = 3;
	private static final int PROCESSING_INSTRUCTION = 4;
	private static final int DECLARATION = 5;

	/**
	 * An element whose start tag has been read and whose end tag has not.
	 */
	private static class OpenElement
	{
		/** line of the start tag */
		int line;
	}

	/**
	 * The scan state carried from line to line.
	 */
	private class ScanState
	{
		int state = TEXT;
		char quote = 0;
		List<OpenElement> open = new ArrayList<OpenElement>();
		// the start tag being read
		boolean tagIsEnd;
		int tagLine;
		int tagFirstAttributeOffset = -1;
		boolean tagNameDone;
		// the line that opened the current comment or CDATA section
		int sectionLine;
	}

	public MXMLAutoIndent()
	{
		MXMLCorePlugin plugin = MXMLCorePlugin.getDefault();
		if (plugin != null)
		{
			fAlignAttributes = plugin.getPreferenceStore().getBoolean("mxmlAlignAttributes"); //$NON-NLS-1$
			fIndentCdata = plugin.getPreferenceStore().getBoolean("mxmlIndentCdata"); //$NON-NLS-1$
		}
	}

	public void setAlignAttributes(boolean alignAttributes)
	{
		fAlignAttributes = alignAttributes;
	}

	public void setIndentCdata(boolean indentCdata)
	{
		fIndentCdata = indentCdata;
	}

	@Override
	public HashMap<Integer, ReindentInfo> buildIndentInfo(IFlexDocument document, int startLine, int endLine)
			throws BadLocationException
	{
		HashMap<Integer, ReindentInfo> result = new HashMap<Integer, ReindentInfo>();
		int indentSize = FlexProjectCore.getDefault().getEffectiveIndentSize();
		// endLine may lie past the end of the document; it is cut to the last line.
		int lastLine = Math.min(endLine, document.getNumberOfLines() - 1);
		ScanState scan = new ScanState();
		String text = document.get();

		for (int line = 0; line <= lastLine; line++)
		{
			IRegion region = document.getLineInformation(line);
			int lineStart = region.getOffset();
			int lineEnd = lineStart + region.getLength();
			int firstChar = lineStart;
			while (firstChar < lineEnd && Character.isWhitespace(text.charAt(firstChar)))
				firstChar++;
			boolean blank = firstChar >= lineEnd;

			// indentLine runs before scanLine so it sees the state at the start of the line. Blank
			// lines get no entry in result.
			if (line >= startLine && !blank)
				indentLine(result, document, scan, text, line, firstChar, indentSize);

			scanLine(scan, text, line, lineStart, lineEnd);
		}
		return result;
	}

	@Override
	public HashMap<Integer, ReindentInfo> buildIndentInfo(IFlexDocument document, int startLine, int endLine,
			int caretOffset, int caretLine, int caretColumn) throws BadLocationException
	{
		return buildIndentInfo(document, startLine, endLine);
	}

	/**
	 * Records the new indentation of a line from the state at its start.
	 */
	private void indentLine(HashMap<Integer, ReindentInfo> result, IFlexDocument document, ScanState scan,
			String text, int line, int firstChar, int indentSize) throws BadLocationException
	{
		switch (scan.state)
		{
			case TEXT:
			{
				// The innermost open element. When there is none, the line goes to column 0.
				OpenElement parent = scan.open.isEmpty() ? null : scan.open.get(scan.open.size() - 1);
				int parentColumn = parent == null ? 0 : getAdjustedColumnForLine(document, result, parent.line);
				// The end tag on this line has not been scanned yet, so parent is still the
				// element it closes.
				if (text.startsWith("</", firstChar)) //$NON-NLS-1$
				{
					// the end tag of the innermost element lines up with its start
					emitToColumn(result, document, line, parent == null ? 0 : parentColumn, "end tag"); //$NON-NLS-1$
				}
				else if (text.startsWith("<![CDATA[", firstChar)) //$NON-NLS-1$
				{
					int column = parent == null ? 0 : parentColumn + (fIndentCdata ? indentSize : 0);
					emitToColumn(result, document, line, column, "cdata"); //$NON-NLS-1$
				}
				else
				{
					emitToColumn(result, document, line, parent == null ? 0 : parentColumn + indentSize, "content"); //$NON-NLS-1$
				}
				break;
			}
			case TAG:
			{
				int tagColumn = getAdjustedColumnForLine(document, result, scan.tagLine);
				int column;
				// A line that starts with the closing > or /> of a multi-line start tag lines up
				// with the tag itself.
				if (text.startsWith(">", firstChar) || text.startsWith("/>", firstChar)) //$NON-NLS-1$ //$NON-NLS-2$
					column = tagColumn;
				else if (fAlignAttributes && scan.tagFirstAttributeOffset >= 0)
					column = getAdjustedColumnForOffset(document, result, scan.tagFirstAttributeOffset);
				else
					column = tagColumn + indentSize;
				emitToColumn(result, document, line, column, "attributes"); //$NON-NLS-1$
				break;
			}
			case CDATA:
				// The state is still CDATA at the start of a line that begins with "]]>". That
				// line lines up with the line that opened the section.
				if (text.startsWith("]]>", firstChar)) //$NON-NLS-1$
				{
					emitToColumn(result, document, line, getAdjustedColumnForLine(document, result, scan.sectionLine),
							"cdata end"); //$NON-NLS-1$
					break;
				}
				//$FALL-THROUGH$
			default:
				// comments, CDATA content, processing instructions: keep the layout
				emitShifted(result, document, line, getShiftForLine(result, scan.sectionLine), "section"); //$NON-NLS-1$
		}
	}

	/**
	 * Reads one line and updates the scan state.
	 */
	private void scanLine(ScanState scan, String text, int line, int lineStart, int lineEnd)
	{
		int i = lineStart;
		while (i < lineEnd)
		{
			char c = text.charAt(i);
			switch (scan.state)
			{
				case TEXT:
					if (c == '<')
					{
						// "<!--" and "<![CDATA[" must be tested before "<!", which matches both of
						// them.
						if (text.startsWith("<!--", i)) //$NON-NLS-1$
						{
							scan.state = COMMENT;
							scan.sectionLine = line;
							i += 4;
							continue;
						}
						if (text.startsWith("<![CDATA[", i)) //$NON-NLS-1$
						{
							scan.state = CDATA;
							scan.sectionLine = line;
							i += 9;
							continue;
						}
						if (text.startsWith("<?", i)) //$NON-NLS-1$
						{
							scan.state = PROCESSING_INSTRUCTION;
							scan.sectionLine = line;
							i += 2;
							continue;
						}
						if (text.startsWith("<!", i)) //$NON-NLS-1$
						{
							scan.state = DECLARATION;
							scan.sectionLine = line;
							i += 2;
							continue;
						}
						// A new tag resets the attribute tracking and the quote, so nothing
						// carries over from the previous tag.
						scan.state = TAG;
						scan.tagIsEnd = text.startsWith("</", i); //$NON-NLS-1$
						scan.tagLine = line;
						scan.tagFirstAttributeOffset = -1;
						scan.tagNameDone = false;
						scan.quote = 0;
						// Both "</" and "<" are skipped, so the next character read is the first
						// character of the tag name.
						i += scan.tagIsEnd ? 2 : 1;
						continue;
					}
					break;
				case TAG:
					// Inside a quoted value, '>' and whitespace are ignored. A '>' in an attribute
					// value does not end the tag.
					if (scan.quote != 0)
					{
						if (c == scan.quote)
							scan.quote = 0;
					}
					else if (c == '"' || c == '\'')
					{
						scan.quote = c;
					}
					else if (c == '>')
					{
						endTag(scan, text, i);
					}
					else if (Character.isWhitespace(c))
					{
						scan.tagNameDone = true;
					}
					else if (scan.tagNameDone && scan.tagFirstAttributeOffset < 0 && c != '/')
					{
						scan.tagFirstAttributeOffset = i;
					}
					break;
				case COMMENT:
					if (text.startsWith("-->", i)) //$NON-NLS-1$
					{
						scan.state = TEXT;
						i += 3;
						continue;
					}
					break;
				case CDATA:
					if (text.startsWith("]]>", i)) //$NON-NLS-1$
					{
						scan.state = TEXT;
						i += 3;
						continue;
					}
					break;
				case PROCESSING_INSTRUCTION:
					if (text.startsWith("?>", i)) //$NON-NLS-1$
					{
						scan.state = TEXT;
						i += 2;
						continue;
					}
					break;
				case DECLARATION:
					// A declaration ends at the first '>', with no regard for quotes or brackets.
					if (c == '>')
						scan.state = TEXT;
					break;
			}
			i++;
		}
		// a line break ends the tag name
		if (scan.state == TAG)
			scan.tagNameDone = true;
	}

	/**
	 * An end tag pops the innermost element without comparing names; an end tag with nothing open
	 * is ignored. A start tag whose '>' follows '/' is self-closing and opens nothing. The
	 * gtOffset == 0 test keeps charAt from reading index -1.
	 */
	private void endTag(ScanState scan, String text, int gtOffset)
	{
		scan.state = TEXT;
		if (scan.tagIsEnd)
		{
			if (!scan.open.isEmpty())
				scan.open.remove(scan.open.size() - 1);
		}
		else if (gtOffset == 0 || text.charAt(gtOffset - 1) != '/')
		{
			OpenElement element = new OpenElement();
			element.line = scan.tagLine;
			scan.open.add(element);
		}
	}
}
