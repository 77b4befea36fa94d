package com.adobe.flexbuilder.as.editor.quickassist.proposals;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IContainerNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IFunctionNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.IParameterNode;
import org.apache.flex.compiler.tree.as.ITransparentContainerNode;
import org.apache.flex.compiler.tree.as.IVariableNode;
import com.adobe.flexbuilder.as.editor.quickassist.QuickAssistMessages;
import com.adobe.flexbuilder.as.editor.quickassist.providers.QuickAssistUtil;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.tree.ExpressionNodeUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * Quick assist that moves a local variable into its enclosing function's parameter list and
 * removes or shortens the local declaration.
 */
public class ConvertToParameterProposal extends QuickAssistProposal
{
	private IDefinitionLink variableLink;
	
	/**
	 *  Constructor
	 *  
	 *  @param viewer The text viewer that wants this Convert Variable quick assist proposal
	 *  @param offset The location of the caret in the viewer
	 *  @param variableLink The definition of the variable that should be converted
	 */
	public ConvertToParameterProposal(ITextViewer viewer, int offset, IDefinitionLink variableLink)
	{
		super(viewer, offset);
		
		setDisplayString(QuickAssistMessages.getString("QuickAssist.ConvertToParameter"));
		setAdditionalProposalInfo(QuickAssistMessages.getString("QuickAssist.ConvertToParameterInfo"));
		
		this.variableLink = variableLink;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposalExtension#getImage()
	 */
	public Image getImage()
	{
		//TODD: change the picture?
		return FlexImageDatabase.get("correctionChange");
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.as.editor.quickassist.proposals.QuickAssistProposal#apply(org.eclipse.jface.text.ITextViewer, int)
	 */
	public void apply(ITextViewer viewer, int offset)
    {
		try
		{
			// Offsets from the AST are used until edit.apply, so the whole rewrite runs under the
			// code model lock.
			synchronized( CMFactory.getLockObject() )
			{
				// Resolve the definition of the variable - it should already be loaded at this point
				IDefinition def = variableLink.resolveLink();
				if(!(def instanceof IVariableDefinition))
					return;
				IVariableDefinition variableDef = (IVariableDefinition)def;
				IVariableNode variableNode = (IVariableNode) variableDef.getNode();
				
				IDocument document = viewer.getDocument();
				
				// If the variable has an assignment then keep track of the naming position so that we can propose a rename
				boolean hasAssignment = (variableNode.getAssignedValueNode() != null);
				// This position is used to keep track of where the end of the variable is after it's removed
				Position endPosition = new Position(variableNode.getStart());
				document.addPosition(endPosition);
				Position position = null;
				if (hasAssignment)
				{
					position = new Position(variableNode.getNameStart());
					document.addPosition(position);
				}
				
				// If the variable has a declared type then set it on the parameter
				// Note if a variable has an assigned value but no explicit declaration it will be given an inferred declaration which will equal "".
				IExpressionNode expression = variableNode.getVariableTypeNode();
				IASModel model = (IASModel)document;
				TextEdit edit = new MultiTextEdit();
				
				// Isolate the parent function of the variable that is being converted since that is where the parameter will be added            	
				IFunctionNode functionNode = (IFunctionNode)variableNode.getAncestorOfType(IFunctionNode.class);	
				
				IParameterNode[] parameters = functionNode.getParameterNodes();
		
				//------------------------------------
				// Add the new parameter
				//------------------------------------
				// Get the type and name information
				String name = variableNode.getName();
				
				// An empty declared type becomes "*" in the parameter.
				String type = variableNode.getVariableType().equals("") ? "*" : variableNode.getVariableType();
		
				if ((expression != null) && (ExpressionNodeUtils.getDefinition(expression) != null))
				{	
					IDefinition typeDef = ExpressionNodeUtils.getDefinition(expression);
					if ((expression instanceof IIdentifierNode) && ((IIdentifierNode)expression).getIdentifierType().equals(IIdentifierNode.IdentifierType.FULLY_QUALIFIED_NAME))
						type = typeDef.getQualifiedName();
					else
						type = typeDef.getBaseName();
				}
		
				String varStr = name + ":" + type;
				int insertionOffset = -1; 
				int varOffset = -1;
				// Determine where to insert the new parameter
				int index = 0;
				boolean hasRestOrDefaultParam = false;
				if ((parameters != null) && (parameters.length > 0))
				{
					// Skip over any ...rest or arguments with default values and work our way back to find the first argument that is proper
					for (index = parameters.length; index > 0
							&& (parameters[index-1].isRest() || parameters[index-1].hasDefaultValue()); index--)
					{
						hasRestOrDefaultParam = true;
					}
					
					// Need to add a comma to the parameter that goes after the last parameter of the function
					if (index != 0)
					{
						insertionOffset = parameters[index-1].getEnd();
						// The name begins after the inserted ", ", two characters past the
						// previous parameter's end.
						varOffset = insertionOffset + 2; // Add two to include the comma and space
			
						// Spacing in the parameter list: for functions with no proper parameters no padding is added around the type/name,
						// for functions that only have parameters with default values or ...rest a trailing comma and space is added,
						// and for regular functions a leading comma and space is added.
						varStr = ", " + varStr;
					}
				}
				
				// Need to include the comma and spacing for functions with no proper parameters, but only if there is a ...rest or an argument with a default value
				if (insertionOffset == -1) 
				{
					// Go through the function note to find the the beginning of the function body and insert the variable just before it
					IASNode containerNode = null;
					// Without a required parameter, the insertion point is the start of the first
					// non-transparent container child, taken here as the parameter list, so the
					// new parameter goes first.
					for (int i=0, childCount = functionNode.getChildCount(); i < childCount; ++i)
					{
						IASNode n = functionNode.getChild(i);
						if (n instanceof IContainerNode && !(n instanceof ITransparentContainerNode))
						{
							containerNode = n;
							break;
						}
					}
					// With no such container there is nowhere to insert, and the document is left
					// unchanged.
					if (containerNode == null)
						return;
					
					insertionOffset = containerNode.getStart();
					varOffset = insertionOffset;
			
					// Add a comma and space so that any existing parameters on this function will not get all bunched together
					if (hasRestOrDefaultParam)
						varStr = varStr + ", ";
				}
				
				// Without an assignment, the declaration is deleted, so the rename targets the new
				// parameter. This position is not registered with the document; varOffset is a
				// pre-edit offset and is only right while the parameter is inserted before the
				// removed declaration.
				if (!hasAssignment)
					position = new Position(varOffset);
				
				edit.addChild(new ReplaceEdit(insertionOffset, 0, varStr));
				
				//------------------------------------
				// Remove the variable declaration
				//------------------------------------
				// Remove the var keyword
				int start = variableNode.getChild(0).getStart();
				// The +1 also removes the single character after the var keyword, normally the
				// space before the name.
				int length = (variableNode.getChild(0).getEnd() - variableNode.getChild(0).getStart()) + 1;
				if (!hasAssignment)
				{
					// If there is no assignment then we need to remove the variable declaration but need to be careful about the semicolon
					int endOffset = variableNode.getEnd() + QuickAssistUtil.findSemiColon(document, variableNode.getEnd(), variableNode.getParent().getEnd());
					length = endOffset - variableNode.getChild(0).getStart();
					edit.addChild(new ReplaceEdit(start, length, ""));
				}
				else
				{
					// Otherwise remove the var keyword
					edit.addChild(new ReplaceEdit(start, length, ""));
					// We also need to remove the type, but only if there is an assignment because otherwise we need the type for the parameter
					if ((expression != null) && (expression.getEnd() != -1))
					{
						// Remove everything from the end of the name up to the end of the declared type
						start = variableNode.getChild(1).getEnd();
						// Removes ":Type" after the name, so the line becomes an assignment to the
						// parameter.
						length = expression.getEnd() - variableNode.getChild(1).getEnd();
						edit.addChild(new ReplaceEdit(start, length, ""));
					}
				}
				edit.apply(document);
				
				// Can't rename the variable since we couldn't find it to begin with
				if (position == null)
					return;
				
				IDefinitionLink definitionLink = LookupManager.Instance().getDefinitionLink(model, position.getOffset());
				if (definitionLink != null)
				{
					viewer.setSelectedRange(position.getOffset(), name.length());
					// Here we use the proposal that behaves the way we want it to since the definition should not show up in the parameter list
					LinkedRenameProposal renameProposal = new LinkedRenameProposal(viewer, offset);
					renameProposal.setDefinitionLink(definitionLink);
					renameProposal.setEndOffset(endPosition.getOffset());
					renameProposal.apply(viewer, position.getOffset());
				}
				
				// position is registered only in the assignment case, so only then is it removed.
				if (hasAssignment)
					document.removePosition(position);
				document.removePosition(endPosition);
			}
		}
		catch (MalformedTreeException e)
	    {
		    GlobalLog.log(e.getLocalizedMessage(), e);
	    }
	    catch (BadLocationException e)
	    {
		    GlobalLog.log(e.getLocalizedMessage(), e);
	    }  	
    } 
}
