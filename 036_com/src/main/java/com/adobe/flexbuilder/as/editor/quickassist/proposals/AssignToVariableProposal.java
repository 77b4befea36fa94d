/*
 * Quick-assist proposal that inserts a "var name:Type = " declaration in front of an expression
 * and then enters linked mode on the new name. Before apply, callers set a name and either a type
 * definition or a return-type string; without a node or a type source, apply does nothing. apply
 * first makes the name unique in scope. It then widens the insert point to cover leading left
 * operands and open parentheses, resolves the type name, and inserts the needed imports. Last, it
 * inserts the text and links the name. Code-model lookups run under CMFactory's lock object.
 */
package com.adobe.flexbuilder.as.editor.quickassist.proposals;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.as.editor.quickassist.QuickAssistMessages;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.IASKeywordConstants;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IAppliedVectorDefinition;
import org.apache.flex.compiler.parsing.IASToken;
import com.adobe.flexbuilder.codemodel.scanner.ScannerFactory;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IFunctionCallNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.IBinaryOperatorNode;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.as.core.linkedmode.LinkedModeProposalModel;
import com.adobe.flexide.as.core.linkedmode.LinkedModeProposalModelPresenter;
import com.adobe.flexide.as.core.linkedmode.LinkedModeProposalPositionGroup;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.graphics.Image;

public class AssignToVariableProposal extends QuickAssistProposal
{
    /**
     * Expression receiving the declaration; its parent's start is treated as the start of the
     * statement.
     */
    private final IASNode fContainingNode;
    
    /**
     * Suggested name from setVariableName. computeValidVariableName reads its first character, so
     * it must be non-empty, and then replaces it with the final name.
     */
    private String fVariableName;
    
    /**
     * Drives the imports; for applied vectors, the element types are resolved and imported
     * instead.
     */
    private ITypeDefinition fDefinition;
    
    /**
     * When set, it wins over fDefinition as the declared type name, but imports still come only
     * from fDefinition.
     */
    private String fReturnType;

    public AssignToVariableProposal(ITextViewer textViewer, int offset, IASNode containingNode)
    {
        super(textViewer, offset);
        setDisplayString(QuickAssistMessages.getString("QuickAssist.AssignToVariable")); //$NON-NLS-1$
        setAdditionalProposalInfo(QuickAssistMessages.getString("QuickAssist.AssignToVariableInfo")); //$NON-NLS-1$
        fContainingNode = containingNode;
    }
    
    public Image getImage()
    {
        return FlexImageDatabase.get("newVariable");
    }
    
    public void apply(ITextViewer viewer, int offset)
    {
        if (fContainingNode == null || (fDefinition == null && fReturnType == null))
            return;
                
        computeValidVariableName();
        assert(fVariableName != null);
        
        final IDocument document = viewer.getDocument();
        // Insertion point; it may move earlier below but never later.
        int nodeOffset = fContainingNode.getStart();
        int statementOffset = fContainingNode.getParent().getStart();

        // Walks the chain of left operands and takes the smallest operator start, moving the
        // insertion point there if it lies before the node's start.
        if (fContainingNode instanceof IBinaryOperatorNode)
		{
			IBinaryOperatorNode opNode =
					(IBinaryOperatorNode)fContainingNode;
			int opStart = opNode.getOperatorStart();
			while(opNode.getLeftOperandNode() instanceof IBinaryOperatorNode)
			{
				opNode = (IBinaryOperatorNode)opNode.getLeftOperandNode();
				if(opNode.getOperatorStart() < opStart)
				{
					opStart = opNode.getOperatorStart();
				}
			}
			if(opStart < nodeOffset)
			{
				nodeOffset = opStart;
			}
		}
        
        try
        {
	        // Text from the statement start up to the node, scanned for parentheses that the
	        // node's range does not cover.
	        String statementStart = document.get(statementOffset, nodeOffset - statementOffset);
	        // the node's position may not cover opening parentheses directly before it,
	        // so look for them in the text preceding the node.
	        IASToken[] tokens = ScannerFactory.getScanner().getTokens(statementStart);
	        int potentialOpenParen = -1;
	        // Scans backwards, skipping empty-text tokens and stopping at the first token that is
	        // not an open paren. For "x = ((" the index ends at the first "(", so the declaration
	        // goes before both.
	        for (int i = tokens.length - 1; i >= 0; i--)
	        {
	        	IASToken token = tokens[i];
	        	if (token.getText().equals(""))
	        		continue;
	        	if (token.getTokenKind() == IASToken.ASTokenKind.PAREN_OPEN)
	        	{
	        		potentialOpenParen = i;
	        	}
	        	else
	        	{
	        		break;
	        	}
	        }
	        // Token starts are relative to statementStart, hence the added statementOffset.
	        if (potentialOpenParen != -1)
	        	nodeOffset = statementOffset + tokens[potentialOpenParen].getStart();
        }
        catch(BadLocationException e)
        {
        	// On failure, the insertion point keeps its operator-adjusted value.
        	GlobalLog.log(e.getLocalizedMessage(), e);
        }
        
        // The base name is used unless a return type was given.
        String typeName = fReturnType != null ? fReturnType : fDefinition.getBaseName();
        
        synchronized(CMFactory.getLockObject())
        {
	        // use the qualified type name when the call is made through a fully qualified name
	        if (fReturnType == null && fContainingNode instanceof IFunctionCallNode)
            {
                IFunctionCallNode fcallNode = (IFunctionCallNode)fContainingNode ;
                IExpressionNode name = fcallNode.getNameNode();
	            // A call made through a fully qualified name gets the fully qualified type name in
	            // the declaration too.
	            if ((name instanceof IIdentifierNode) && ((IIdentifierNode)name).getIdentifierType().equals(IIdentifierNode.IdentifierType.FULLY_QUALIFIED_NAME))
	            {
	            	typeName = fDefinition.getQualifiedName();
	            }
            }
        }
        
        // Without a type name, nothing is inserted.
        if (typeName == null)
        	return;
            
        // e.g. name "sprite" and type "Sprite" give "var sprite:Sprite = ".
        String newVar = "var " + fVariableName + ":" + typeName + " = "; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        try
        {
            // The statement end becomes linked mode's exit position.
            final int position = ((BaseASModel)document).findEndOfStatement(fContainingNode, true);
            // Both positions are registered with the document so their offsets follow the imports
            // inserted before the node.
            final Position pos = new Position(position);
            document.addPosition(pos);
            final Position nodePos = new Position(nodeOffset);
            document.addPosition(nodePos);
            
            synchronized(CMFactory.getLockObject())
            {
	            // import the type and any resolved collection element types
	            if (fDefinition != null)
	            {
	            	// An applied vector type itself is not imported. The loop resolves element
	            	// types until a non-vector appears, so Vector.<Vector.<Sprite>> resolves twice
	            	// and imports Sprite.
	            	if (!(fDefinition instanceof IAppliedVectorDefinition))
	            	{
	            		((IASModel)document).insertImport(fDefinition.getQualifiedName(), nodeOffset);
	            	}
	            	ASDefinitionCache cache = new ASDefinitionCache();
	            	while (fDefinition instanceof IAppliedVectorDefinition)
	            	{
	            		fDefinition = ((IAppliedVectorDefinition)fDefinition).resolveElementType(cache.getProject());
	            		if (!(fDefinition instanceof IAppliedVectorDefinition))
	            		{
	            			((IASModel)document).insertImport(fDefinition.getQualifiedName(), nodeOffset);
	            		}
	            	}
	            }
            }
            
            // Read after the imports so the offset includes any text they shifted.
            final int newStatementOffset = nodePos.getOffset();
            document.replace(newStatementOffset, 0, newVar);
            final LinkedModeProposalModelPresenter presenter = new LinkedModeProposalModelPresenter();
            LinkedModeProposalModel model = new LinkedModeProposalModel();
            
            model.setEndPosition(pos);
            LinkedModeProposalPositionGroup varNamePosition = new LinkedModeProposalPositionGroup("name"); //$NON-NLS-1$
            // Adding 4 skips "var ", so the linked group covers just the name.
            varNamePosition.addPosition(new Position(newStatementOffset + 4, fVariableName.length()));
            model.addPositionGroup(varNamePosition);
            
            presenter.enterLinkedMode(viewer, model);
            
            // The temporary positions are removed once linked mode has been entered.
            document.removePosition(pos);
            document.removePosition(nodePos);
        }
        catch(BadLocationException e)
        {
            GlobalLog.log(e.getLocalizedMessage(), e);
        }
    }
    
    /**
     * Lowercases the first character, then appends a numeric suffix from 2 upward while the name
     * is a keyword or matches a non-implicit definition. e.g. "Sprite" becomes "sprite", or
     * "sprite2" if sprite exists, then "sprite3".
     */
    private void computeValidVariableName()
    {
        synchronized(CMFactory.getLockObject())
        {
	        IASScope containingScope = fContainingNode.getContainingScope().getScope();
	        
	        // With no scope, the name is kept exactly as given, not even lowercased.
	        if (containingScope == null)
	        	return;
	        
	        // Searches every classification across all scopes, with private access, relative to
	        // the node.
	        ASDefinitionFilter filter = new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.ALL,
	                ASDefinitionFilter.SearchScopeValue.ALL_SCOPES,
	                ASDefinitionFilter.AccessValue.PRIVATE,
	                fContainingNode);                    
	        int attempt = 2;
	        fVariableName = Character.toLowerCase(fVariableName.charAt(0)) + fVariableName.substring(1);
	        String varToTry = fVariableName;
	        // The keyword check runs once, because a suffixed name is never a keyword.
	        if (CMFactory.getASIdentifierAnalyzer().isKeyword(fVariableName))
	        {
	            varToTry += attempt;
	            attempt++;
	        }
	        ASDefinitionCache cache = new ASDefinitionCache();
	        IDefinition foundDefinition = CodeModelSupport.findDefinitionByName(cache.getProject(), containingScope, varToTry, filter);
	        
	        // implicit definitions don't count as conflicts
	        while (foundDefinition != null && foundDefinition.isImplicit() == false)
	        {                
	            varToTry = fVariableName + attempt;
	            attempt++;
	            foundDefinition = CodeModelSupport.findDefinitionByName(cache.getProject(), containingScope, varToTry, filter);
	        }
	        
	        fVariableName = varToTry;
        }
    }
    
    /**
     * Must be set before apply.
     */
    public void setVariableName(String varName)
    {
        fVariableName = varName;
    }
    
    public void setDefinition(ITypeDefinition definition)
    {
        fDefinition = definition;
    }
    
    /**
     * Takes precedence over the definition's name in the declaration.
     */
    public void setReturnType(String returnType)
    {
        fReturnType = returnType;
    }
}
