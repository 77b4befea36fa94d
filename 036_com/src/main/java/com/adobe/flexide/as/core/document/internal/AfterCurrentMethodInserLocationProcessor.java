/*
 * Finds where to insert code after the function enclosing a reference offset, or near the
 * reference line when no function encloses it. The raw offset is adjusted with
 * findStartOfNextLineIfAllWhitespaceBetween, so the document must be a BasicFlexDocument.
 * getDescription returns null.
 */
package com.adobe.flexide.as.core.document.internal;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import org.apache.flex.compiler.tree.as.IFunctionNode;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;

import org.eclipse.jface.text.BadLocationException;

public class AfterCurrentMethodInserLocationProcessor extends FunctionLocationProcessor
{

    @Override
    public String getDescription()
    {
        return null;
    }
    
    @Override
    public InsertLocation getInsertLocation(IASModel document, int referenceOffset)
    {
        ASOffsetInformation offset = new ASOffsetInformation(referenceOffset, document.getBaseFileNode());
        
        IFunctionDefinition surroundingFunction = (IFunctionDefinition) CodeModelSupport.getDefinition(offset.getContainingNodeOfType(IFunctionNode.class));
        int result = -1;
        try
        {
                
            if (surroundingFunction != null)
            {
                // Starts one character past the enclosing function's end.
                result = surroundingFunction.getEnd() + 1;
                
                BasicFlexDocument document2 = (BasicFlexDocument) document;

                result = document2.findStartOfNextLineIfAllWhitespaceBetween(result);
            }
            else
            {
                // Outside any function, the search starts at the beginning of the reference line.
                int lineOfOffset = document.getLineOfOffset(referenceOffset);
                result = document.getLineOffset(lineOfOffset);
                BasicFlexDocument document2 = (BasicFlexDocument) document;
                result = document2.findStartOfNextLineIfAllWhitespaceBetween(result);
                // Past the end of the document this falls back to the end of the line's leading
                // whitespace.
                if(result >= document.getLength())
                    result = document2.findEndOfWhitespace(document.getLineOffset(lineOfOffset), document.getLength());
            }
        }
        catch (BadLocationException e)
        {
            // On a bad location the error is logged, and the location uses whatever offset was
            // reached before the failure, possibly -1.
            ASCorePlugin.log(e.getLocalizedMessage(), e);
        }

        return new InsertLocation(result);
    }
}
