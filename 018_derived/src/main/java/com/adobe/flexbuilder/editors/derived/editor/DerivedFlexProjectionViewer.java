package com.adobe.flexbuilder.editors.derived.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.IRewriteTarget;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * Base source viewer of the Flex editors: a projection (folding) viewer that can also shift the
 * selected lines with prefixes chosen per content type (used to toggle comments).
 */
public class DerivedFlexProjectionViewer extends ProjectionViewer
{
	public DerivedFlexProjectionViewer(Composite parent, IVerticalRuler verticalRuler, IOverviewRuler overviewRuler,
			boolean showsAnnotationOverview, int styles)
	{
		super(parent, verticalRuler, overviewRuler, showsAnnotationOverview, styles);
	}

	/**
	 * @return the first and last document lines (inclusive) touched by the selection; a selection
	 *         ending at the very start of a line does not include that line. Null without a document.
	 */
	protected int[] getLineRange()
	{
		IDocument document = getDocument();
		if (document == null)
			return null;
		Point selection = getSelectedRange();
		try
		{
			int startLine = document.getLineOfOffset(selection.x);
			int endLine = document.getLineOfOffset(selection.x + selection.y);
			if (selection.y > 0 && endLine > startLine && document.getLineOffset(endLine) == selection.x + selection.y)
				endLine--;
			return new int[] { startLine, endLine };
		}
		catch (BadLocationException e)
		{
			return null;
		}
	}

	/**
	 * Shifts the selected lines: to the right, each line gets the first prefix of its content type
	 * at its start; to the left, each line loses the prefix of its content type it starts with
	 * (after its leading whitespace when ignoreWhitespace), and nothing changes unless every line
	 * that has text starts with one. Lines whose content type has no prefix are left alone. The
	 * shift is one undoable change.
	 * 
	 * @param prefixMap content type to its prefixes
	 */
	protected void shift(Map<String, String[]> prefixMap, boolean right, boolean ignoreWhitespace)
	{
		IDocument document = getDocument();
		int[] lines = getLineRange();
		if (document == null || lines == null || prefixMap == null)
			return;
		try
		{
			List<int[]> edits = new ArrayList<int[]>(); // offset, length to remove (or 0 to insert)
			List<String> texts = new ArrayList<String>();
			for (int line = lines[0]; line <= lines[1]; line++)
			{
				IRegion region = document.getLineInformation(line);
				String[] prefixes = prefixMap.get(document.getContentType(region.getOffset()));
				if (prefixes == null || prefixes.length == 0)
					continue;
				String text = document.get(region.getOffset(), region.getLength());
				if (right)
				{
					edits.add(new int[] { region.getOffset(), 0 });
					texts.add(prefixes[0]);
					continue;
				}
				int start = 0;
				if (ignoreWhitespace)
				{
					while (start < text.length() && Character.isWhitespace(text.charAt(start)))
						start++;
					if (start == text.length())
						continue;
				}
				else if (text.length() == 0)
					continue;
				String found = null;
				for (String prefix : prefixes)
				{
					if (prefix.length() > 0 && text.startsWith(prefix, start))
					{
						found = prefix;
						break;
					}
				}
				if (found == null)
					return;
				edits.add(new int[] { region.getOffset() + start, found.length() });
				texts.add(""); //$NON-NLS-1$
			}
			if (edits.isEmpty())
				return;
			IRewriteTarget target = getRewriteTarget();
			target.beginCompoundChange();
			try
			{
				for (int i = edits.size() - 1; i >= 0; i--)
					document.replace(edits.get(i)[0], edits.get(i)[1], texts.get(i));
			}
			finally
			{
				target.endCompoundChange();
			}
		}
		catch (BadLocationException e)
		{
			// the lines changed under us: leave the document as it is
		}
	}
}
