/*
 * Computes the offset and indentation for inserting a new variable declaration. BEFORE_TARGET and
 * AFTER_TARGET place it next to the target node. Other positions search the target's scope for
 * variable members and anchor after the last explicitly declared one, or at the start or end of
 * the body. Every path that does not return early snaps the offset to a line start through
 * BaseASModel and copies the indent from a reference line. An InsertLocation at -1 means no
 * location, and the model must be a BaseASModel.
 */
package com.adobe.flexide.as.core.document.internal;

import org.apache.flex.compiler.tree.as.IFunctionNode;
import org.apache.flex.compiler.tree.as.IVariableNode;
import org.apache.flex.compiler.tree.as.IClassNode;
import org.apache.flex.compiler.tree.as.IScopedDefinitionNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IScopedDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.mxml.IMXMLClassDefinitionNode;
import org.apache.flex.compiler.tree.as.IFunctionCallNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.ILiteralNode;
import org.apache.flex.compiler.tree.as.IReturnNode;
import org.apache.flex.compiler.tree.as.IStatementNode;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.as.core.document.VariableInsertPosition;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;

public class ASVariableLocator implements IVariableLocationProcessor
{
    
    /**
     * posOffset is where the text goes, and position2 is the offset whose line's leading
     * whitespace becomes the indent. addIndent adds one project indent unit when inserting at the
     * body's own boundary.
     */
    public InsertLocation getInsertLocation(IASModel model, IASNode target, VariableInsertPosition position, int offset)
    {
        IScopedDefinition classDefinition = null;
        
        Object targetNode = target;
        int posOffset = -1;
        int position2 = -1;
        String indent = null;
        boolean addIndent = false;
        // BEFORE_TARGET and AFTER_TARGET are not handled for a class node; they return offset -1
        // at once.
        if(targetNode instanceof IClassNode && (position == VariableInsertPosition.BEFORE_TARGET || position == VariableInsertPosition.AFTER_TARGET))
        {
            return new InsertLocation(posOffset);
        }
        
        if(position == VariableInsertPosition.BEFORE_TARGET) {
            if(targetNode instanceof IIdentifierNode ||
               targetNode instanceof IVariableNode ||
               targetNode instanceof IFunctionNode ||
               targetNode instanceof IFunctionCallNode ||
               targetNode instanceof IStatementNode ||
               targetNode instanceof ILiteralNode ||
               targetNode instanceof IReturnNode)
            {
                // Insertion and indentation both use the spanning start, so the new line takes the
                // target's own indentation. Node kinds not listed return -1.
                posOffset = ((IASNode) targetNode).getSpanningStart();
                position2 = posOffset;
            } else {
                return new InsertLocation(posOffset);
            }
        } else if(position == VariableInsertPosition.AFTER_TARGET) {
            if(targetNode instanceof IIdentifierNode ||
               targetNode instanceof IVariableNode ||
               targetNode instanceof IFunctionNode ||
               targetNode instanceof IFunctionCallNode ||
               targetNode instanceof IStatementNode)
            {
                // Indent follows the target's start line. A variable inserts after the end of its
                // whole statement; other kinds insert one character past the node end. If the
                // target is none of these kinds, posOffset stays -1 and still passes through the
                // adjustment below.
                position2 = ((IASNode) targetNode).getSpanningStart();
                if(targetNode instanceof IVariableNode)
                {
                    BaseASModel baseModel = (BaseASModel) model;
                    posOffset = baseModel.findEndOfStatement((IASNode) targetNode, false);
                }
                else
                {
                    posOffset = ((IASNode) targetNode).getEnd() + 1;
                }
            }
        } else {
        
            IMXMLClassDefinitionNode scopeNode = null;
            
            // When an offset is given and lies in MXML, the enclosing MXML class definition node
            // supplies the scope to search. That node also replaces targetNode as the filter's
            // context.
            if(offset != -1)
            {
                ASOffsetInformation offsetInformation = new ASOffsetInformation(offset, model.getBaseFileNode());
                IASNode node = offsetInformation.getContainingNode();
                if(node instanceof IMXMLClassDefinitionNode)
                    scopeNode = (IMXMLClassDefinitionNode) node;
                else
                {
                    node = node.getAncestorOfType(IMXMLClassDefinitionNode.class);
                    if(node != null)
                        scopeNode = (IMXMLClassDefinitionNode) node;
                }
            }
            
            // Only scoped definition nodes provide a definition; any other target returns -1
            // before the lock is taken.
            if(targetNode instanceof IScopedDefinitionNode)
                classDefinition = (IScopedDefinition) ((IScopedDefinitionNode) targetNode).getDefinition();

            
            if(classDefinition == null)
                return new InsertLocation(posOffset);
            
            synchronized(CMFactory.getLockObject())
            {
                IASScope scope = null;
                if(scopeNode != null)
                {
                    scope = ((IScopedNode)scopeNode).getScope();
                    targetNode = scopeNode;
                } else {
                    scope = ((IScopedDefinitionNode)classDefinition.getNode()).getScopedNode().getScope();
                }
    
                ArrayList<IDefinition> allMembers = new ArrayList<IDefinition>();
    
                // Collects the immediate variable members visible at private access, resolved
                // relative to targetNode.
                ASDefinitionFilter filter = new ASDefinitionFilter(
                                                                   ASDefinitionFilter.ClassificationValue.VARIABLES,
                                                                   ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS,
                                                                   ASDefinitionFilter.AccessValue.PRIVATE,
                                                                   (IASNode) targetNode);
    
                CodeModelSupport.findAllDefinitions(new ASDefinitionCache(scope).getProject(), scope, filter, allMembers);
                
                VariableInsertPosition updatedPosition = position;
    
                if(updatedPosition == VariableInsertPosition.DEFAULT)
                {
                    // Find the last explicitly declared variable in the list, and
                    // use it to anchor the variable insertion.
                    Pair<IDefinition, Boolean> result = findValidDefinition(allMembers);
                    IDefinition definition = result.getLeft();
                    if (definition != null)
                    {

                        // The anchor's statement end becomes the insert offset, and its start line
                        // supplies the indent.
                        posOffset = definition.getEnd();
                        BaseASModel baseModel = (BaseASModel) model;
                        posOffset = baseModel.findEndOfStatement(definition.getNode(), false);
                        position2 = definition.getStart();
                    }
                    else if(result.getRight())
                    {
                    	return new InsertLocation(-1);
                    }

                    // When no anchor was found, DEFAULT falls back to the first element in the
                    // body.
                    if (posOffset == -1) {
                        updatedPosition = VariableInsertPosition.FIRST_ELEMENT_IN_TARGET;
                    }
                }

                if (updatedPosition == VariableInsertPosition.LAST_ELEMENT_IN_TARGET) {
                    // Example: inserting last in a class whose end line has no leading whitespace
                    // gives an indent of exactly one project indent unit.
                    posOffset = classDefinition.getEnd();
                    position2 = posOffset;
                    addIndent = true;
                } else if (updatedPosition == VariableInsertPosition.FIRST_ELEMENT_IN_TARGET) {
                    // Uses the start of the class body node; one indent unit is added to that
                    // line's whitespace.
                    posOffset = ((IScopedDefinitionNode)classDefinition.getNode()).getScopedNode().getSpanningStart();
                    position2 = posOffset;
                    addIndent = true;
                }
            }
        }
        // A BadLocationException is ignored here: posOffset keeps its last value and indent may
        // stay null.
        try
        {
            BaseASModel baseModel = (BaseASModel) model;
            // The model picks the next offset where code may go, and the offset is then moved to
            // the start of its line so the declaration is inserted as whole lines.
            posOffset = baseModel.findNextOffsetToInsertCode(posOffset);
            IRegion region = model.getLineInformationOfOffset(posOffset);
            posOffset = region.getOffset();
            indent = baseModel.getLineWhitespace(position2);
            if(addIndent)
            {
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
     * Returns the variable with the greatest end offset, skipping implicit ones, functions and
     * file members; this implementation always pairs it with false. Example: members ending at
     * 120, 80 and 200 select the one ending at 200. Every member must be an IVariableDefinition
     * for the cast to succeed.
     */
    protected Pair<IDefinition, Boolean> findValidDefinition(List<IDefinition> allMembers)
    {    	
        int offset = -1;
        IDefinition validDefinition = null;
        for(IDefinition definition : allMembers)
        {
        	IVariableDefinition variable = (IVariableDefinition)definition;
        	
        	// An implicitly defined variable, a function or a file member is not a valid definition.
        	if(variable.isImplicit() || (variable instanceof IFunctionDefinition) || variable.getVariableClassification().equals(IVariableDefinition.VariableClassification.FILE_MEMBER))
        		continue;

        	// The strict comparison keeps the earlier member when two end at the same offset.
        	if(offset < definition.getEnd())
        	{
        		offset = definition.getEnd();
        		validDefinition = definition;
        	}
        }
    	return new Pair<IDefinition, Boolean>(validDefinition, false);
    }
}
