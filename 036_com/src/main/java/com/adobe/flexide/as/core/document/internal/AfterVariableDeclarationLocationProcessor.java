/*
 * Places inserted code just after the member variable declaration around the reference offset,
 * adjusted with findStartOfNextLineIfAllWhitespaceBetween. The model must be both a BaseASModel
 * and a BasicFlexDocument.
 */
package com.adobe.flexide.as.core.document.internal;

import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.tree.as.IASNode;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;

import org.eclipse.jface.text.BadLocationException;

public class AfterVariableDeclarationLocationProcessor extends FunctionLocationProcessor
{
    @Override
    public String getDescription()
    {
        return Messages.getString("AfterVariableDeclarationLocationProcessor.description");  //$NON-NLS-1$
    }
    
    @Override
    public InsertLocation getInsertLocation(IASModel document, int referenceOffset)
    {
        BaseASModel baseModel = (BaseASModel) document;
        // A member variable declaration must surround referenceOffset, because the result is
        // dereferenced without a null check.
        IVariableDefinition surroundingVar = baseModel.getMemberVariableDeclarationAroundOffset(referenceOffset);
        int result = surroundingVar.getNode().getEnd() + 1;
        try
        {
            
            BasicFlexDocument document2 = (BasicFlexDocument) document;

            result = document2.findStartOfNextLineIfAllWhitespaceBetween(result);
        }
        catch (BadLocationException e)
        {
            // On failure the error is logged and the offset one past the declaration is kept.
            ASCorePlugin.log(e.getLocalizedMessage(), e);
        }

        return new InsertLocation(result);
    }
    
   
}
