/*
 * Computes code folding regions from a parsed MXML model. determineFoldingPositions starts at the
 * root tag and scan walks child tags depth first. makePosition turns each tag's open and close
 * ranges into a document region keyed by tag name and ID. The model and document are fixed at
 * construction, and positions are rebuilt on every call.
 */
package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.ui.folding.FoldingPosition;
import com.adobe.flexbuilder.editors.common.ui.folding.IFoldingScanner;
import com.adobe.flexbuilder.editors.common.ui.folding.IFoldingType;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.ITag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;

public class MXMLModelScanner implements IFoldingScanner
{
	private IMXMLModel fModel;
	private IFlexDocument fDocument;
	
	public class MXMLFoldingType implements IFoldingType
	{
		
	};
	
	public MXMLModelScanner(IMXMLModel model, IFlexDocument doc)
	{
		super();
		fModel = model;
		fDocument = doc;
	}
	
	/**
	 * Adds a position for each child tag whose open and close ranges fall on different lines, then
	 * recurses into it. Children of a single-line tag are never visited. A tag whose offsets are
	 * out of range is skipped along with its children, and with no document nothing is added.
	 */
	private void scan(ITag tag, ArrayList blocks)
	{
		List children = tag.getChildren();
		Iterator it = children.iterator();
		IMXMLItem item;
		while (it.hasNext())
		{
			item = (IMXMLItem)it.next();
			if (item instanceof ITag)
			{
				if (fDocument != null)
				{
					try
					{
						// Only tags spanning more than one line can be folded
						if (fDocument.getLineOfOffset(((ITag)item).getOpenRange().getFirst()) != fDocument.getLineOfOffset(((ITag)item).getCloseRange().getLast()))
						{
							blocks.add(makePosition((ITag)item));
							scan((ITag)item, blocks);
						}					
					}
					catch(BadLocationException exception) 
					{ 
					}
				}				
			}
		}
	}
		
	/**
	 * Returns null for a missing or invalid model. The root is added whether or not it spans
	 * lines, and its children are scanned even if building its position fails.
	 */
	public FoldingPosition[] determineFoldingPositions() 
	{
		FoldingPosition position;
		ArrayList blocks = new ArrayList();
		
		// If we have a valid model add all folding units
		if (fModel != null && fModel.isValid())
		{
			ITag root = fModel.getRoot().getTag();
			try 
			{
			    position = makePosition(root);
			    
			    if (position != null)
			    	blocks.add(position);
			} 
			catch(BadLocationException exception) 
			{ 
			}
			scan(root, blocks);
		}
		else 
			return null;
		
		return (FoldingPosition []) blocks.toArray(new FoldingPosition[0]);
	}
	
	private FoldingPosition makePosition(ITag tag) throws BadLocationException 
	{
		FoldingPosition p;
		
		IRegion line;
		int end = tag.getCloseRange().getLast();
		int lineNumber = fDocument.getLineOfOffset(end);
		line = fDocument.getLineInformation(lineNumber);
		int lineEnd = line.getOffset() + line.getLength() - 1;
		
		// Process the last line
		int whitespaceEnd = fDocument.findEndOfWhitespace(end, lineEnd, false);
		// If the close tag is followed by whitespace, end moves to the start of the next line so
		// the fold takes in the line break; on the last line end stays put.
		if(whitespaceEnd == end) 
		{
			lineNumber++;
			if(lineNumber < fDocument.getNumberOfLines()) 
			{
				line = fDocument.getLineInformation(lineNumber);
				if(Character.isWhitespace(fDocument.getChar(tag.getCloseRange().getLast() + 1)))
					end = line.getOffset();
			}
		}
		
		// Process the first line					
		int start = tag.getOpenRange().getFirst();
		lineNumber = fDocument.getLineOfOffset(start);
		line = fDocument.getLineInformation(lineNumber);
		int mark = start;
		int tempStart = fDocument.findEndOfWhitespaceReverse(mark, line.getOffset());
		// If the reverse whitespace search stops at the tag's own start, the fold begins at the
		// start of that line.
		if(tempStart == mark)
			start = line.getOffset();
		p = new FoldingPosition(start, end - start);
		String id = tag.getID();
		if (id == null)
			id = Integer.toString(fDocument.getLineOfOffset(start));
		
		p.setKey(tag.getQName() + id);
			
		p.setFoldingType(new MXMLFoldingType());
		
		return p;
	}
}
