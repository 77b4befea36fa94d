package com.adobe.flexide.as.core.document.internal;

import org.apache.flex.compiler.tree.as.IClassNode;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.internal.mxml.MXMLData;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.DecorationInformation;
import org.apache.flex.compiler.tree.as.IASNode;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;

import org.eclipse.jface.text.BadLocationException;

/**
 * Provides the location a particular offset before the first method defined
 * inside the class containing the current source location.
 * 
 */
public class BeforeFirstMethodLocationProcessor extends FunctionLocationProcessor
{

    /*
     * (non-Javadoc)
     * @see com.adobe.flexide.as.core.document.ILocationProcessor#getInsertLocation(com.adobe.flexide.as.core.document.IASModel, int)
     */
    @Override
    public InsertLocation getInsertLocation(IASModel document, int referenceOffset)
    {
        // This assumes the offset lies inside a class. A null surroundingClass would fail at
        // getAllMembers.
        ASOffsetInformation offset = new ASOffsetInformation(referenceOffset, document.getBaseFileNode());
        IClassDefinition surroundingClass = (IClassDefinition)CodeModelSupport.getDefinition(offset.getContainingNodeOfType(IClassNode.class));

        // Only the class's own functions are taken. Implicit members, constructors and, in the
        // next step, getters and setters are left out.
        ASDefinitionFilter functionFilter = new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.FUNCTIONS, 
                ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS, ASDefinitionFilter.AccessValue.ALL, surroundingClass);
        functionFilter.setIncludeImplicitsAndConstructors(false);
        IDefinition[] functionArray = MemberedDefinitionUtils.getAllMembers(surroundingClass, CodeModelSupport.findCompilerProjectForDefinition(surroundingClass), functionFilter);
        functionArray = super.removeInvisibleFunctions(functionArray);
        
        int result = -1;
        if (functionArray.length > 0)
        {
            // Now find the function that starts first
            IDefinition firstFunction = functionArray[0];
            // The members are not assumed to be in source order, so the earliest start offset is
            // searched for.
            for (IDefinition curDef : functionArray)
            {
                if (curDef.getStart() < firstFunction.getStart())
                    firstFunction = curDef;
            }
            
            // From here, we want the decoration information location
            DecorationInformation info = new DecorationInformation(firstFunction);
            // The decoration start is used so the insertion lands before any metadata or doc
            // comment attached to that function.
            result = info.getSpanningStart();
        }
        else
        {
            // We don't have anything interesting to insert before so we'll just insert at the end of this class
            if (document instanceof IMXMLDataProvider)
            {
                // if we're in mixed mode, try and insert into the script block
                MXMLData mxmlData = ((IMXMLDataProvider)document).getMXMLData();
                // In MXML this can return -1 when the offset is not inside a script text unit, and
                // in that case no location is returned.
                result = findEndOfScriptBlock(document, mxmlData, referenceOffset);
            }
            else
            {
                result = surroundingClass.getNode().getEnd();
            }
        }

        // No location found
        if (result == -1)
            return null;

        // Now that we have a result, try to adjust the location to be more intelligent
        // by finding the start of the line if there is only whitespace betwween the current
        // start and the beginning of the line.
        try
        {
            // Moves the result back to the start of its line when only whitespace lies before it,
            // so the new method starts on a fresh line.
            result = ((BasicFlexDocument)document).findStartOfLineIfAllWhitespaceBetween(result);
        }
        catch (BadLocationException e)
        {
            ASCorePlugin.log(e.getLocalizedMessage(), e);
        }
        return new InsertLocation(result);
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexide.as.core.document.ILocationProcessor#getDescription()
     */
    @Override
    public String getDescription()
    {
        return Messages.getString("BeforeFirstMethodLocationProcessor.description"); //$NON-NLS-1$
    }

}
