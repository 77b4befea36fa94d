package com.adobe.flexbuilder.editors.derived.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.ITokenScanner;

/**
 * Runs the coloring scanners of an editor over a whole document, partition by partition,
 * and returns the colored ranges.
 */
public class DocumentScanner
{
	private DocumentScanner()
	{
	}

	/**
	 * @param document the document to scan
	 * @param fileName name of the document's file (for messages)
	 * @param scannerMap partition type -> {@link ITokenScanner}
	 * @param partitioning the partitioning of the document to use
	 * @return the ranges of the document in order, each with the attribute of its token (null
	 *         for text no scanner colors)
	 */
	public static AttributeRange[] scanDocument(IDocument document, String fileName, Map scannerMap,
			String partitioning) throws BadLocationException
	{
		List<AttributeRange> result = new ArrayList<AttributeRange>();
		// false asks for no zero-length partitions, so each partition covers some text.
		ITypedRegion[] partitions = TextUtilities.computePartitioning(document, partitioning, 0,
				document.getLength(), false);
		for (int i = 0; i < partitions.length; i++)
		{
			ITypedRegion partition = partitions[i];
			Object scanner = scannerMap.get(partition.getType());
			// A partition type with no ITokenScanner becomes a single uncolored range.
			if (!(scanner instanceof ITokenScanner))
			{
				if (partition.getLength() > 0)
					result.add(new AttributeRange(partition.getOffset(), partition.getLength(), null));
				continue;
			}
			ITokenScanner tokenScanner = (ITokenScanner)scanner;
			tokenScanner.setRange(document, partition.getOffset(), partition.getLength());
			// covered is the end of the last range added. Gaps the scanner skips become null
			// ranges, so the partition is covered without holes. Example: partition 10..30 with
			// one token at 14, length 6, gives [10,4) null, [14,6) colored and [20,10) null.
			int covered = partition.getOffset();
			IToken token = tokenScanner.nextToken();
			while (!token.isEOF())
			{
				int offset = tokenScanner.getTokenOffset();
				int length = tokenScanner.getTokenLength();
				if (offset > covered)
					result.add(new AttributeRange(covered, offset - covered, null));
				Object data = token.getData();
				if (length > 0)
					result.add(new AttributeRange(offset, length,
							data instanceof NamedTextAttribute ? (NamedTextAttribute)data : null));
				covered = offset + length;
				token = tokenScanner.nextToken();
			}
			int end = partition.getOffset() + partition.getLength();
			if (end > covered)
				result.add(new AttributeRange(covered, end - covered, null));
		}
		return result.toArray(new AttributeRange[result.size()]);
	}
}
