package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.strategies.WhitespaceUtility;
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
import org.eclipse.jface.text.Position;

/**
 * Builds folding regions from the MXML model, one for each tag that spans more than one line.
 */
public class MXMLModelScanner implements IFoldingScanner
{
    private IMXMLModel fModel;
    
    public class MXMLFoldingType implements IFoldingType
    {
        
    }
    
    public MXMLModelScanner(IMXMLModel model)
    {
        this.fModel = model;
    }

    /**
     * Tags on a single line are skipped along with their children, since no child of such a tag
     * can span several lines.
     */
    private void scan(ITag tag, ArrayList blocks) {
        List l = tag.getChildren();
        Iterator i = l.iterator();
        while (i.hasNext())
        {
            IMXMLItem item = (IMXMLItem) i.next();
            if(item instanceof ITag){
                IFlexDocument doc = EditorUtility.getActiveDocument();
                if(null != doc){
                    try {
                        if(doc.getLineOfOffset(((ITag) item).getOpenRange().getFirst()) != doc.getLineOfOffset(((ITag) item).getCloseRange().getLast())){
                            blocks.add(makePosition((ITag) item));
                            scan((ITag) item, blocks);
                        }
                    } catch (BadLocationException e) {
                    }
                }
            }
        }
    }
    
    
    public FoldingPosition[] determineFoldingPositions()
    {
        ArrayList blocks = new ArrayList();
        // An invalid model yields null rather than an empty array.
        if(!fModel.isValid())
            return null;
        
        ITag tag = fModel.getRoot().getTag();
        Position p;
        try {
            // The root always gets a region when possible; scan then adds the descendants.
            p = makePosition(tag);
            if (p!= null)
            {
                blocks.add(p);
            }
        } catch (BadLocationException e) {
        }
        scan(tag,blocks);
        return (FoldingPosition[]) blocks.toArray(new FoldingPosition[0]);
    }

    private Position makePosition(ITag tag) throws BadLocationException {

        int end = tag.getCloseRange().getLast();

        // Let's adjust the end of the region to the end of the line if
        // the tag contains all the text to the right of the tag
        IFlexDocument doc = EditorUtility.getActiveDocument();
        if (doc == null)
            return null;
        int lineOfCloseTag = doc.getLineOfOffset(end);
        IRegion lineInfoOfClose = doc.getLineInformation(lineOfCloseTag);
        int startNonWS = WhitespaceUtility.findEndOfWhitespace(doc, end, lineInfoOfClose.getOffset() + lineInfoOfClose.getLength() - 1, false);
        // If only whitespace follows the close tag, the region is extended to the start of the
        // next line so that line folds away with the tag.
        if (startNonWS == end)
        {
            // Nothing but whitespace to end of line
            lineOfCloseTag++;
            if (lineOfCloseTag < doc.getNumberOfLines())
            {
                // Move end of region to end of next line
                lineInfoOfClose = doc.getLineInformation(lineOfCloseTag);
                // Make sure close tag comes on it's own line, otherwise the region
                // may not fold correctly, let's also make sure there is whitespace between the tag and end of line
                if (Character.isWhitespace(doc.getChar(end + 1)))
                    end = lineInfoOfClose.getOffset();
            }
        }
        
        // Attempt to force the beginning of the region to the very
        // beginning of the line
        int start = tag.getOpenRange().getFirst();
        int line = doc.getLineOfOffset(start);
        IRegion lineInfo = doc.getLineInformation(line);
        int endPrint = WhitespaceUtility.findEndOfWhitespaceReverse(doc, start, lineInfo.getOffset());
        // An open tag preceded only by whitespace folds from the start of its line.
        if (endPrint == start)
            start = lineInfo.getOffset();

        FoldingPosition p = new FoldingPosition(start,(end-start));
        String id = tag.getID();
        //Ensure unique
        
        if (id == null)
        {
            //Only use line number
            id = Integer.toString(doc.getLineOfOffset(start));
        }
        p.setKey(new StringBuffer(String.valueOf(tag.getQName())).append(id).toString());
        p.setFoldingType(new MXMLFoldingType());
        return p;
    }


}
