/*
 * Finds the offset after the last method of the class enclosing the reference offset, or after the
 * last top-level function when no class encloses it. Candidates are filtered by the inherited
 * removeInvisibleFunctions, and the one starting latest wins. With no candidates, the end of the
 * MXML script block or of the enclosing node is used instead; a result of -1 there returns null.
 * The document must be a BasicFlexDocument for the final adjustment.
 */
package com.adobe.flexide.as.core.document.internal;

import org.apache.flex.compiler.tree.as.IClassNode;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.internal.mxml.MXMLData;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;

import java.util.ArrayList;

import org.eclipse.jface.text.BadLocationException;

public class AfterLastMethodLocationProcessor extends FunctionLocationProcessor
{
    @Override
    public InsertLocation getInsertLocation(IASModel document, int referenceOffset)
    {
        IDefinition[] functionArray = null;
        
        ASOffsetInformation offset = new ASOffsetInformation(referenceOffset, document.getBaseFileNode());
        
        IASNode surroundingNode = offset.getContainingNodeOfType(IClassNode.class);
        
        if (surroundingNode == null)
        {
            // Outside a class the file node is used, and only function definitions among its
            // top-level definitions are kept.
            IFileNode fileNode = (IFileNode) offset.getContainingNodeOfType(IFileNode.class);
            surroundingNode = fileNode;
            IDefinition[] definitions = fileNode.getTopLevelDefinitions(true, true);
            ArrayList<IDefinition> funcList = new ArrayList<IDefinition>();
            for (IDefinition def : definitions)
            {
                if (def instanceof IFunctionDefinition)
                {
                    funcList.add(def);
                }
            }
            functionArray = funcList.toArray(new IDefinition[0]);
        }
        else
        {
            IClassDefinition surroundingClass = ((IClassNode) surroundingNode).getDefinition();
            ASDefinitionFilter functionFilter = new ASDefinitionFilter(
                    ASDefinitionFilter.ClassificationValue.FUNCTIONS, 
                    ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS,
                    ASDefinitionFilter.AccessValue.ALL, surroundingClass);
            // Implicit members and constructors are excluded, so a class with only a constructor
            // takes the no-candidates path.
            functionFilter.setIncludeImplicitsAndConstructors(false);
            functionArray = MemberedDefinitionUtils.getAllMembers(surroundingClass, CodeModelSupport.findCompilerProjectForDefinition(surroundingClass), functionFilter);
        }
        

        if (functionArray != null)
        {
            functionArray = removeInvisibleFunctions(functionArray);
        }

        if (functionArray != null && functionArray.length > 0)
        {
            // Chooses by largest start offset, not array order. Example: functions starting at
            // 300, 50 and 900 select the one at 900. The null check lets a null first element be
            // replaced by the next one.
            IDefinition lastFunction = functionArray[0];
            for (IDefinition curDef : functionArray)
            {
                if (lastFunction == null)
                {
                    lastFunction = curDef;
                }
                else
                {
                    if (curDef.getStart() > lastFunction.getStart())
                    {
                        lastFunction = curDef;
                    }
                }
            }
            int result = -1;

            // Starts just past the last function's node end before
            // findStartOfNextLineIfAllWhitespaceBetween adjusts it.
            result = lastFunction.getNode().getEnd() + 1;

            try
            {
                BasicFlexDocument document2 = (BasicFlexDocument) document;

                result = document2.findStartOfNextLineIfAllWhitespaceBetween(result);
            }
            catch (BadLocationException e)
            {
                // On failure the unadjusted offset is used.
                ASCorePlugin.log(e.getLocalizedMessage(), e);
            }

            return new InsertLocation(result);
        }
                    
        int result2 = -1;
        
        // MXML documents look for the end of the script block around the reference offset; other
        // documents use the end of the class or file node.
        if(document instanceof IMXMLDataProvider)
        {
            MXMLData mxmlData = ((IMXMLDataProvider) document).getMXMLData();
            
            result2 = findEndOfScriptBlock(document, mxmlData, referenceOffset);
        }
        else
        {
            result2 = surroundingNode.getEnd();
        }

        // Here -1 yields null rather than an InsertLocation, so callers must handle null.
        if (result2 == -1)
            return null;
        
        try
        {
            BasicFlexDocument document2 = (BasicFlexDocument) document;

            result2 = document2.findStartOfLineIfAllWhitespaceBetween(result2);
        }
        catch (BadLocationException e)
        {
            // On failure the raw end offset is kept.
            ASCorePlugin.log(e.getLocalizedMessage(), e);
        }

        return new InsertLocation(result2);
         

    }
    
    @Override
    public String getDescription()
    {
        return Messages.getString("AfterLastMethodLocationProcessor.description"); //$NON-NLS-1$
    }
    
}
