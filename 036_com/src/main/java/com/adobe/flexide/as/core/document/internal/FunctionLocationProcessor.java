package com.adobe.flexide.as.core.document.internal;

import org.apache.flex.compiler.internal.mxml.MXMLTextData;
import org.apache.flex.compiler.definitions.IGetterDefinition;
import org.apache.flex.compiler.definitions.ISetterDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.internal.mxml.MXMLData;
import org.apache.flex.compiler.mxml.IMXMLTextData;
import org.apache.flex.compiler.mxml.IMXMLUnitData;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;

import java.util.ArrayList;

import org.eclipse.jface.text.BadLocationException;

/**
 * Base class for location processors dealing with methods
 * 
 */
public abstract class FunctionLocationProcessor extends BaseInsertLocationProcessor
{

    /*
     * (non-Javadoc)
     * @see com.adobe.flexide.as.core.document.ILocationProcessor#getDescription()
     */
    public abstract String getDescription();

    /**
     * This method is used to locate the end of the script block in which the specified
     * offset is located.  This is available as a utility method for other processors
     * when the standard AST location is not present.
     * @param document The document we are trying to look into
     * @param mxmlData Reference to the compiler model of the document that describes
     *                 the structure and content of the file.
     * @param referenceOffset The offset that we are trying to match against.
     * @return The offset of the location to insert into (or -1 if we don't know where to go)
     */
    protected int findEndOfScriptBlock(IASModel document, MXMLData mxmlData, int referenceOffset)
    {
        // We need to figure out if we're in a script block and if we are, then we'll
        // insert after the end of everything interesting or before the end of everything
        // interesting if that's what the child processor wants.
        IMXMLUnitData unit = mxmlData.findUnitContainingOffset(referenceOffset);
        int result = -1;
        if (unit instanceof IMXMLTextData)
        {
            switch (((IMXMLTextData) unit).getTextType())
            {
                // For a CDATA section, the insertion goes at the end of its contents, which is
                // before "]]>".
                case CDATA:
                {
                    result = ((MXMLTextData)((IMXMLTextData) unit)).getContentsEnd();
                    break;
                }

                // For other text, the tag's end offset is one past the '>', so subtracting 1
                // points at the '>'. For example, an end of 120 gives 119.
                case TEXT:
                {
                    // this means that it is the script tag
                    result = unit.getEnd() - 1; // Because the end of the tag node is one character past the '>'
                    break;
                }

                default:
                {
                    // Other text types leave the result at -1.
                    assert(false);
                }
            }

            // Now try to go to the start of the last line in the block as long as it
            // only contains whitespace between the current point and the start of the line.
            try
            {
                result = ((BasicFlexDocument) document).findStartOfLineIfAllWhitespaceBetween(result);
            }
            catch (BadLocationException e)
            {
                // Not a huge concern if this fails since it just results in a sub-optimal
                // insertion.
            }
        }
        return result;
    }
    
    /**
     * Given a list of IDefinitions, return a new list of IDefinitions that removes
     * the elements that are not visible.
     */
    protected IDefinition[] removeInvisibleFunctions(IDefinition[] functionArray) 
    {
        ArrayList<IDefinition> newList = new ArrayList<IDefinition>();
        for (IDefinition def : functionArray)
        {
            // remove functions that are getters/setters - we don't want these
            if (!(def instanceof IFunctionDefinition) || 
                !((((IFunctionDefinition)def) instanceof IGetterDefinition) || 
                  (((IFunctionDefinition)def) instanceof ISetterDefinition)))
            {
                newList.add(def);
            }
        }

        return newList.toArray(new IDefinition[0]);
    }

}
