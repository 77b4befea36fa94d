package com.adobe.flexide.as.core.document.internal;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IASScope;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IFunction;
import com.adobe.flexbuilder.codemodel.definitions.IScopedDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IComponentScopeNode;
import com.adobe.flexbuilder.codemodel.tree.IFunctionCallExpressionNode;
import com.adobe.flexbuilder.codemodel.tree.IIdentifierNode;
import com.adobe.flexbuilder.codemodel.tree.ILiteralNode;
import com.adobe.flexbuilder.codemodel.tree.IReturnStatementNode;
import com.adobe.flexbuilder.codemodel.tree.IStatementNode;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.VariableInsertPosition;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;

/**
 * Works out where a new variable declaration goes and how to indent it. An offset of -1 in the
 * returned location means no place was found.
 */
public class ASVariableLocator implements IVariableLocationProcessor
{
    
    public InsertLocation getInsertLocation(IASModel model, IASNode target, VariableInsertPosition position, int offset)
    {
        IScopedDefinition classDefinition = null;
        
        Object targetNode = target;
        int posOffset = -1;
        int position2 = -1;
        String indent = null;
        boolean addIndent = false;
        // Classes cannot take a sibling variable before or after them, so this returns the -1
        // location at once.
        if(targetNode instanceof IClass && (position == VariableInsertPosition.BEFORE_TARGET || position == VariableInsertPosition.AFTER_TARGET))
        {
            return new InsertLocation(posOffset);
        }
        
        if(position == VariableInsertPosition.BEFORE_TARGET) {
            if(targetNode instanceof IIdentifierNode ||
               targetNode instanceof IVariable ||
               targetNode instanceof IFunction ||
               targetNode instanceof IFunctionCallExpressionNode ||
               targetNode instanceof IStatementNode ||
               targetNode instanceof ILiteralNode ||
               targetNode instanceof IReturnStatementNode)
            {
                // Spanning start is used so the declaration goes ahead of any leading text that
                // belongs to the target.
                posOffset = ((IASNode) targetNode).getSpanningStart();
                position2 = posOffset;
            } else {
                return new InsertLocation(posOffset);
            }
        } else if(position == VariableInsertPosition.AFTER_TARGET) {
            if(targetNode instanceof IIdentifierNode ||
               targetNode instanceof IVariable ||
               targetNode instanceof IFunction ||
               targetNode instanceof IFunctionCallExpressionNode ||
               targetNode instanceof IStatementNode)
            {
                position2 = ((IASNode) targetNode).getSpanningStart();
                if(targetNode instanceof IVariable)
                {
                    // For a variable target the insert goes after its whole statement (for example
                    // after the ";"), not just after the variable node. Other targets use the
                    // character after their end.
                    BaseASModel baseModel = (BaseASModel) model;
                    posOffset = baseModel.findEndOfStatement((IASNode) targetNode, false);
                }
                else
                {
                    posOffset = ((IASNode) targetNode).getEnd() + 1;
                }
            }
        } else {
        
            IComponentScopeNode scopeNode = null;
            
            if(offset != -1)
            {
                ASOffsetInformation offsetInformation = new ASOffsetInformation(offset, model.getBaseFileNode());
                IASNode node = offsetInformation.getContainingNode();
                if(node instanceof IComponentScopeNode)
                    scopeNode = (IComponentScopeNode) node;
                else
                {
                    // node is dereferenced without a null check, so ASOffsetInformation must find
                    // a containing node for any offset other than -1.
                    node = node.getAncestorOfType(IComponentScopeNode.class);
                    if(node != null)
                        scopeNode = (IComponentScopeNode) node;
                }
            }
            
            if(targetNode instanceof IScopedDefinition)
                classDefinition = (IScopedDefinition) targetNode;
            
            if(classDefinition == null)
                return new InsertLocation(posOffset);
            
            synchronized(CMFactory.getLockObject())
            {
                IASScope scope = null;
                if(scopeNode != null)
                {
                    scope = scopeNode.getScope();
                    // Once a component scope is found, it becomes the filter's context node in
                    // place of the class.
                    targetNode = scopeNode;
                } else {
                    scope = classDefinition.getScope().getScope();
                }
    
                ArrayList<IDefinition> allMembers = new ArrayList<IDefinition>();
    
                ASDefinitionFilter filter = new ASDefinitionFilter(
                                                                   ASDefinitionFilter.ClassificationValue.VARIABLES,
                                                                   ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS,
                                                                   ASDefinitionFilter.AccessValue.PRIVATE,
                                                                   (IASNode) targetNode);
    
                scope.findAllDefinitions(filter, new ASDefinitionCache(), allMembers);
                
                VariableInsertPosition updatedPosition = position;
    
                // DEFAULT puts the new variable after the last explicit variable. With none, it
                // falls back to the first element in the target.
                if(updatedPosition == VariableInsertPosition.DEFAULT)
                {
                    // Find the last explicitly declared variable in the list, and
                    // use it to anchor the variable insertion.
                    Pair<IDefinition, Boolean> result = findValidDefinition(allMembers);
                    IDefinition definition = result.getLeft();
                    if (definition != null)
                    {

                        posOffset = definition.getEnd();
                        BaseASModel baseModel = (BaseASModel) model;
                        posOffset = baseModel.findEndOfStatement(definition, false);
                        position2 = definition.getStart();
                    }
                    else if(result.getRight())
                    {
                    	// A true right value means the lookup says no insert should be made at
                    	// all. This implementation always returns false.
                    	return new InsertLocation(-1);
                    }

                    if (posOffset == -1) {
                        updatedPosition = VariableInsertPosition.FIRST_ELEMENT_IN_TARGET;
                    }
                }

                if (updatedPosition == VariableInsertPosition.LAST_ELEMENT_IN_TARGET) {
                    posOffset = classDefinition.getEnd();
                    position2 = posOffset;
                    addIndent = true;
                } else if (updatedPosition == VariableInsertPosition.FIRST_ELEMENT_IN_TARGET) {
                    posOffset = classDefinition.getScope().getSpanningStart();
                    position2 = posOffset;
                    addIndent = true;
                }
            }
        }
        try
        {
            BaseASModel baseModel = (BaseASModel) model;
            // Whatever was chosen is moved to a code-safe offset and then snapped to the start of
            // its line, so the insert always begins a new line.
            posOffset = baseModel.findNextOffsetToInsertCode(posOffset);
            IRegion region = model.getLineInformationOfOffset(posOffset);
            posOffset = region.getOffset();
            indent = baseModel.getLineWhitespace(position2);
            if(addIndent)
            {
                // FIRST and LAST element inserts sit inside the scope body, so they get one extra
                // indent level beyond the anchor line.
                indent = indent + FlexProjectCore.getDefault().getIndentString();
            }
        }
        catch (BadLocationException e)
        {
        }
        
        VariableInsertLocation insertLocation = new VariableInsertLocation(posOffset);
        insertLocation.setIndent(indent);        
        return insertLocation;
    }
    
    /**
     * Returns the explicit member variable that ends latest. Implicit variables, functions and
     * file members are skipped. The Boolean is always false here.
     */
    protected Pair<IDefinition, Boolean> findValidDefinition(List<IDefinition> allMembers)
    {    	
        int offset = -1;
        IDefinition validDefinition = null;
        for(IDefinition definition : allMembers)
        {
        	// The cast assumes the list holds only variables, which the VARIABLES filter should
        	// supply.
        	IVariable variable = (IVariable)definition;
        	
        	// An implicitly defined variable, a function or a file member is not a valid definition.
        	if(variable.isImplicit() || (variable instanceof IFunction) || variable.getVariableClassification().equals(IVariable.VariableClassification.FILE_MEMBER))
        		continue;

        	if(offset < definition.getEnd())
        	{
        		offset = definition.getEnd();
        		validDefinition = definition;
        	}
        }
    	return new Pair<IDefinition, Boolean>(validDefinition, false);
    }
}
