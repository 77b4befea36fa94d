/*
 * Offers a quick-assist proposal that inserts an empty else, else-if, catch or finally block after
 * the last non-terminal child of a node. apply takes the indentation from the line where the node
 * starts and builds the block header. For else-if, it first looks up the enclosing function's
 * Boolean locals while holding the code-model lock. It then finds the insertion point with
 * getEndOffsetBeforeTerminal, inserts the text with a zero-length ReplaceEdit, and enters linked
 * mode so the condition or the catch variable can be edited. The node and block type are fixed at
 * construction and read by every later step.
 */
package com.adobe.flexbuilder.as.editor.quickassist.proposals;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IConditionalNode;
import org.apache.flex.compiler.tree.as.IFunctionNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import org.apache.flex.compiler.tree.as.ITerminalNode;
import com.adobe.flexbuilder.as.editor.quickassist.QuickAssistMessages;
import com.adobe.flexbuilder.as.editor.quickassist.providers.QuickAssistUtil;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.scopes.ASScopeUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.linkedmode.LinkedModeProposalModel;
import com.adobe.flexide.as.core.linkedmode.LinkedModeProposalModelPresenter;
import com.adobe.flexide.as.core.linkedmode.LinkedModeProposalPositionGroup;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.ReplaceEdit;

public class AddTerminalProposal extends QuickAssistProposal
{
	/**
	 * Its children are scanned for the insertion point, its start line sets the indentation, and
	 * its end offset picks the line delimiter.
	 */
	private IASNode containingNode;
	/**
	 * Selects the header text, the label, and which linked-mode groups are created.
	 */
	private TerminalBlockType type;
	
	public static enum TerminalBlockType {
		ELSE,
		ELSE_IF,
		CATCH,
		FINALLY
	}
	
	public AddTerminalProposal(ITextViewer viewer, int offset, IASNode containingNode, TerminalBlockType type)
	{
		super(viewer, offset);
		this.type = type;
		
		// Chooses the word shown in the label; ELSE_IF has no test of its own and is handled by
		// the final else branch.
		String typeString = "";
		if(type == TerminalBlockType.CATCH) {
			typeString = "catch";
		} else if (type == TerminalBlockType.ELSE) {
			typeString = "else";
		} else if (type == TerminalBlockType.FINALLY) {
			typeString = "finally";
		} else {
			typeString = "else-if";
		}
		
		// The same word fills the placeholder of both messages, so the label and the info text
		// name the same block kind.
		setDisplayString(QuickAssistMessages.getString("QuickAssist.AddTerminalBlock", typeString));
		setAdditionalProposalInfo(QuickAssistMessages.getString("QuickAssist.AddTerminalBlockInfo", typeString));
		
		this.containingNode = containingNode;
	}

	@Override
	public void apply(ITextViewer viewer, int offset)
	{
		IDocument document = viewer.getDocument();
		
    	// grab the correct delimiter for the document
		String exp = "";
		// The delimiter is read at the node's end, which is near where the new block is inserted.
		String newline = EditorUtility.getDelimiter((IFlexDocument)document, containingNode.getEnd());
    	int startOffset = containingNode.getStart();
    	
    	try
    	{
    		// grab indentation level for the document
    		int col = ((IFlexDocument)document).getStartColumnForLineAtOffset(startOffset);
    		// The new header and braces get the same leading whitespace as the line where the node
    		// starts, so they line up with the statement that owns it.
    		String whitespace = WhitespaceUtility.convertColumnToWhitespace(col);
    	
            // get the enclosing function node
            IFunctionNode functionNode = (IFunctionNode)containingNode.getAncestorOfType(IFunctionNode.class);
            // Stays null unless the type is ELSE_IF; enterLinkedMode checks for null before
            // offering proposals.
            IDefinition [] localVariables = null;
            
            // for an else-if block, use a local Boolean as the condition if one exists
            if (type == TerminalBlockType.ELSE_IF) 
            {
            	// Used when no Boolean local is found; the word condition is then the text that
            	// linked mode selects.
            	exp = "else if (condition)";
            	
				// lock since we are mucking with the CM
				synchronized (CMFactory.getLockObject())
				{
					// The project and cache are built inside the lock because
					// getLocalBooleanVariablesForNode asserts that the lock is held.
					IProject project = CMFactory.getManager().getProjectForDocument((IDocumentSpecification)document);
					
					ASDefinitionCache cache = new ASDefinitionCache(project);
					
		        	localVariables = getLocalBooleanVariablesForNode(cache, functionNode);
		            
	            	if(localVariables != null && localVariables.length > 0)
	            	{
	            		// Only the first Boolean found is written here. For locals done and ok the
	            		// header becomes else if (done), and both names are offered later.
	            		exp = "else if (" + localVariables[0].getBaseName() + ")";
	            	}
				}
            } else if (type == TerminalBlockType.CATCH) 
            {
            	exp = "catch (error:Error)";
            } else if (type == TerminalBlockType.ELSE) 
            {
            	//anonymous false block
            	exp = "else";
            } else if (type == TerminalBlockType.FINALLY) 
            {
            	exp = "finally";
            }
	    	
	    	// With a delimiter of \n, four spaces and ELSE, this gives \n    else\n    {\n    }.
	    	// It starts with a newline so the header gets its own line, and it has no trailing
	    	// newline.
	    	String replaceString = newline + whitespace + exp + newline + whitespace + "{" + newline + whitespace + "}";
            // The offset comes from parse-tree positions, which describe the document as it was
            // before this insertion.
            int endOffSet = getEndOffsetBeforeTerminal(functionNode);
            
	    	// A zero length replaces nothing, so the text is inserted at endOffSet.
	    	ReplaceEdit edit = new ReplaceEdit(endOffSet, 0, replaceString);
	    	edit.apply(document);
	    	
	    	// Enter the linked mode for the newly inserted block.
	    	enterLinkedMode(endOffSet, replaceString, localVariables);
	    	
    	}
    	catch(BadLocationException e)
    	{
    		GlobalLog.log(e.getLocalizedMessage(), e);
    	}
    }

	/**
	 * Enter the linked mode for the newly inserted block.
	 * @param endOffset The offset at which the block was inserted.
	 * @param replaceString The inserted text.
	 * @param localVariables Local Boolean variables offered as conditions.
	 */
	private void enterLinkedMode(int endOffset, String replaceString, IDefinition [] localVariables) throws BadLocationException
	{
		LinkedModeProposalModel model = new LinkedModeProposalModel();
		LinkedModeProposalModelPresenter presenter = new LinkedModeProposalModelPresenter();
        // When linked mode is exited, the caret returns to the offset where the proposal was
        // invoked.
        model.setEndPosition(new Position(getOffset()));
        
        // ELSE and FINALLY blocks have nothing to edit, so no linked mode is entered for them.
        if (type == TerminalBlockType.ELSE_IF)
        {
	        // Indices in the inserted text plus endOffset give document offsets. For \nelse if
	        // (condition) with no indent, ( is at index 9 and ) at 19, so the position starts at
	        // endOffset+10 and has length 9, covering condition.
	        int offset = replaceString.indexOf("(") + 1 + endOffset;
	        int offset2 = replaceString.indexOf(")") + endOffset;
	        
	        LinkedModeProposalPositionGroup group = new LinkedModeProposalPositionGroup("condition");
	        group.addPosition(new Position(offset, offset2 - offset));
	        
	        if (localVariables != null)
	        {
	        	for (IDefinition local : localVariables)
	        	{
			        // Each Boolean local becomes a selectable choice; with none, the group holds
			        // only the editable position.
			        LinkedModeProposalPositionGroup.LinkedModeProposal proposal = new LinkedModeProposalPositionGroup.LinkedModeProposal(local.getBaseName(), null);
	        		group.addProposal(proposal);
	        	}
	        }
	        model.addPositionGroup(group);
	        
	        // Enter the linked mode
	        presenter.enterLinkedMode(getViewer(), model);
        }
        else if (type == TerminalBlockType.CATCH)
        {
	        // indexOf is case-sensitive, so the lowercase variable name and the capitalized type
	        // are found separately. Both positions use length 5, the length of each word.
	        int offset = replaceString.indexOf("error") + endOffset;
	        int offset2 = replaceString.indexOf("Error") + endOffset;
	        
	        LinkedModeProposalPositionGroup group1 = new LinkedModeProposalPositionGroup("name");
	        group1.addPosition(new Position(offset, 5));
	        
	        LinkedModeProposalPositionGroup group2 = new LinkedModeProposalPositionGroup("type");
	        group2.addPosition(new Position(offset2, 5));
	        model.addPositionGroup(group1);
	        model.addPositionGroup(group2);
	        
	        // Enter the linked mode
	        presenter.enterLinkedMode(getViewer(), model);
        }
	}

	/**
	 * Walks the children from last to first, skipping ITerminalNode children, and uses the first
	 * other child it meets. If every child is terminal or there are none, the node's own end
	 * offset is returned.
	 */
	private int getEndOffsetBeforeTerminal(IFunctionNode function) throws BadLocationException
	{
		IDocument document = getViewer().getDocument();
	
		int childCount = containingNode.getChildCount();
		int endOffset = containingNode.getEnd();
	
		// walk the children in reverse to get to the last non terminal block
		for(int i = childCount - 1; i >= 0; i--)
		{
			IASNode child = containingNode.getChild(i);
		
			// ignore any terminal blocks
			if(child instanceof ITerminalNode)
				continue;
		
			// One past the child's end, so the block goes after that child.
			endOffset = child.getEnd() + 1;
	
			// check the condition to see if the statement does not have a block associated with it
			if(child instanceof IConditionalNode)
			{
				IASNode blockNode = QuickAssistUtil.getBlockNode(child);
	
				// if the blocknode only has one child we should contine searching up until we find the end 
				if(blockNode.getChildCount() == 1)
				{
					// findSemiColon's result is added to the statement end, so it acts as a
					// distance forward from that offset. The enclosing function's end bounds both
					// searches.
					endOffset = QuickAssistUtil.findNodeEnd(document, blockNode.getChild(0), blockNode.getEnd(), function);
					endOffset += QuickAssistUtil.findSemiColon(document, endOffset, function.getEnd());
				}
			}
	
			// Only the last non-terminal child is examined.
			break;
		}
	
		return endOffset;
	}
	
    /**
     * Collects the Boolean variables declared directly in the given function.
     * @param context the function to search
     * @return the Boolean local variables
     */
    private IDefinition[] getLocalBooleanVariablesForNode(ASDefinitionCache cache, IFunctionNode context)
    {
    	// Only checked when Java assertions are enabled.
    	assert CMFactory.hasLockObject();
    	
    	List<IDefinition> memberList = new ArrayList<IDefinition>();
    	
		IScopedNode scopeNode = context.getScopedNode();
		// Without a scoped node the list stays empty and an empty array is returned.
		if (scopeNode != null)
		{
			IASScope scope = scopeNode.getScope();
	
			// Takes only variables declared directly in the function's own scope, at any access
			// level, resolved against the function's definition.
			ASDefinitionFilter filter = new ASDefinitionFilter(
				ASDefinitionFilter.ClassificationValue.VARIABLES, 
				ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS,
				ASDefinitionFilter.AccessValue.ALL,                               
				context.getDefinition());
	
			filter.setIncludeImplicitsAndConstructors(false);

			ASScopeUtils.findAllDefinitions(scope, cache.getProject(), filter, memberList);
		}
			
        List<IDefinition> filteredList = new ArrayList<IDefinition>();
		for (IDefinition localMember : memberList)
		{
			// Matches the display type exactly. A member whose type string is null is skipped, and
			// a type name spelled differently does not match.
			if (localMember.getTypeAsDisplayString() != null && localMember.getTypeAsDisplayString().equals("Boolean"))
			{
				filteredList.add(localMember);
			}
		}
		
		// Returns an empty array rather than null when nothing matches.
		IDefinition[] localMembers = new IDefinition[0];
		localMembers = filteredList.toArray(localMembers);
		
		return localMembers;
    }
	
	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.as.editor.quickassist.proposals.QuickAssistProposal#getImage()
	 */
	@Override
	public Image getImage()
	{
		return FlexImageDatabase.get("correctionAdd");
	}
}
