package com.adobe.flexbuilder.as.editor.quickassist.proposals;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.as.editor.quickassist.QuickAssistMessages;
import org.apache.flex.compiler.tree.as.IVariableNode;
import org.apache.flex.compiler.parsing.IASToken;
import org.apache.flex.compiler.parsing.IASToken.ASTokenKind;
import com.adobe.flexbuilder.codemodel.scanner.ScannerFactory;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IForLoopNode;
import org.apache.flex.compiler.tree.as.IKeywordNode;
import org.apache.flex.compiler.tree.as.IBinaryOperatorNode;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.IVariableElement;
import com.adobe.flexide.as.core.document.VariableInsertPosition;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * Splits a variable at its declaration statement into it's own declaration and
 * assignment
 * 
 */
public class SplitVariableProposal extends QuickAssistProposal
{
	/**
	 * The variable to split into declaration and assignment
	 */
	private IVariableNode fVariable;
	
	/**
	 * The for loop node, if this variable is in a for loop
	 */
	private IForLoopNode fForLoopNode;
	
	/**
	 * Creates a new SplitVariableProposal
	 * 
	 * @param viewer The text viewer of the proposal
	 * @param offset The offset at which the proposal was invoked
	 * @param var The variable to split
	 */
	public SplitVariableProposal(ITextViewer viewer, int offset, IVariableNode var)
	{
		super(viewer, offset);
		
		setDisplayString(QuickAssistMessages.getString("QuickAssist.SplitVariable"));
		setAdditionalProposalInfo(QuickAssistMessages.getString("QuickAssist.SplitVariableInfo"));
		
		fVariable = var;
	}
	
	/**
	 * @see ICompletionProposal#getImage()
	 */
	@Override
	public Image getImage()
	{
		return FlexImageDatabase.get("newVariable"); //$NON-NLS-1$
	}
	
	/**
	 * Applies the proposal to the viewer's document
	 * 
	 * @param viewer The text viewer whose document receives the proposal
	 * @param offset The offset at which the proposal is applied
	 */
	@Override
	public void apply(ITextViewer viewer, int offset)
	{				
		IDocument document = viewer.getDocument();		
		
		//Make the new variable declaration( move the text around in the editor )
		String varName = fVariable.getName();
		IExpressionNode varType = fVariable.getVariableTypeNode();
		
		//The end of the name, type and any whitespace in between
		int insertPt = fVariable.getNameEnd();
		
		// With a type annotation, the split point is after the type rather than after the name.
		if (varType != null)
			insertPt = varType.getEnd();
		
		
		//If inside a for loop, put the new var declaration above it
		if (fForLoopNode != null)
		{
			int varStart = fVariable.getStart();
			
			// Covers the keyword, name and type up to insertPt, which are replaced by the bare
			// name inside the loop header.
			int replaceLength = insertPt - varStart;
			
			final Position varPos = new Position(varStart);						
						
			try	
			{						
				// Inserting the declaration before the loop shifts the loop text, so a tracked
				// position is used to find the shifted variable start instead of the stale offset.
				document.addPosition(varPos); //This position will be updated as text is inserted before it
				
				IASModel asModel = (IASModel) document;
			
				IVariableElement variable = asModel.createVariableElement();
				variable.setGenerateExtraLine(false);
				variable.setName(varName);
				variable.setType(fVariable.getVariableType());			
				
				// -1 is passed as the last argument to insertVariable.
				asModel.insertVariable(variable, fForLoopNode, VariableInsertPosition.BEFORE_TARGET, -1);
				
				//Replace the declaration part inside the loop with just the variable name
				document.replace(varPos.getOffset(), replaceLength, varName);
			}
			catch (BadLocationException e)
			{
				GlobalLog.log(e.getLocalizedMessage(), e);
			}			
			finally
			{
				// Always removed, even when the insert or replace fails, so the document does not
				// keep tracking a stale position.
				document.removePosition(varPos);
			}
			
			return;
		}
				
		int offsetToInsertVar = insertPt;
		
		try	
		{				
			IFlexDocument flexDocument = (IFlexDocument) document;
			
			int startingColumn = flexDocument.getStartColumnForLineAtOffset(fVariable.getStart());
			String endOfLine = EditorUtility.getDelimiter(flexDocument, fVariable.getStart());			
			String indentation = WhitespaceUtility.convertColumnToWhitespace(startingColumn);
			
			int endOfAssignment = fVariable.getEnd();
			
			//Get the end of the assignment, checking to make sure there is no operator assignment, such as x += 5, at the
			//end of this number or whatever
			IExpressionNode exprNode = fVariable.getAssignedValueNode();
			
			// Walks down the right side of chained operator expressions so an operator that ends
			// past the variable's reported end is still included in the moved text.
			while(exprNode instanceof IBinaryOperatorNode)
			{
				IBinaryOperatorNode opExpr = (IBinaryOperatorNode) exprNode;
				
				if (opExpr.getOperatorEnd() > endOfAssignment)
					endOfAssignment = opExpr.getOperatorEnd();
					
				exprNode = opExpr.getRightOperandNode();								
			}
			
			//Get the variable initializations, which might not have been accounted for if they are enclosed in
			// parenthesis
			try
			{
				// Scans from the current end of the assignment to the end of the enclosing node,
				// to pick up closing parens or brackets the tree did not count as part of the
				// variable.
				String codeToEndOfScope = document.get(endOfAssignment, fVariable.getParent().getEnd() - endOfAssignment);
		
				IASToken[] scopedTokens = ScannerFactory.getScanner().getTokens(codeToEndOfScope);				
				
				int i = 0;
				
				for (; i < scopedTokens.length; i++)
				{
					IASToken token = scopedTokens[i];
					
					if (!token.getText().equals("")) //$NON-NLS-1$
						if ( (token.getTokenKind() != ASTokenKind.BRACKET_CLOSE) && 
							 (token.getTokenKind() != ASTokenKind.PAREN_CLOSE) &&
							 (token.getTokenKind() != ASTokenKind.SCOPE_CLOSE) )
								break;
				}
				
				// After the loop, i is the first token that is neither empty nor a closing
				// bracket, paren or scope, or the array length if none was found; stepping back
				// one selects the last closing token that follows the assignment, so its end
				// extends the moved text past trailing closers.
				i--;
				
				// When the very first token is not a closer, i becomes -1 and the assignment end
				// is left unchanged.
				if (i >= 0 && i < scopedTokens.length)
					endOfAssignment += scopedTokens[i].getEnd();
			}
			catch(BadLocationException e){}
			
			int varLength = endOfAssignment - insertPt;			
			
			String contents = document.get(insertPt, varLength);	
			
			//Create an edit to delete the assignment from the declaration
			TextEdit textEdits = new MultiTextEdit();
			ReplaceEdit deleteEdit =  new ReplaceEdit(insertPt, varLength, ""); //$NON-NLS-1$
			textEdits.addChild(deleteEdit);
			
			StringBuilder code = new StringBuilder();
			
			// The moved text starts at insertPt, just past the name or type, so it begins with the
			// initializer such as " = 5" and becomes "name = 5;" on a new line at the
			// declaration's indentation.
			code.append(endOfLine).append(indentation).append(varName).append(contents).append(';');
			
			offsetToInsertVar = findEndOffset((BaseASModel) flexDocument);
						
			// Keeps the insertion at or after the deleted range, since both edits go into one
			// MultiTextEdit, which rejects overlapping children.
			if (offsetToInsertVar < insertPt + varLength)
				offsetToInsertVar = insertPt + varLength;						
			
			ReplaceEdit insertVarEdit =  new ReplaceEdit(offsetToInsertVar, 0, code.toString());	
			textEdits.addChild(insertVarEdit);
			textEdits.apply(document);
		}
		catch(BadLocationException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
		}		
	}
	
	/**
	 * Resolves the offset where the variable should be inserted
	 * 
	 * @param model The AS model for the proposal
	 * @return The document offset where the variable should be inserted
	 */
	private int findEndOffset(BaseASModel model)
	{
		int end = fVariable.getEnd();
		IASNode[] children =  CodeModelSupport.getChildren(fVariable.getParent());
		
		int i = 0;
		
		for (i = 0; i < children.length; i++)
			if (fVariable == children[i])
				break;
		
		IASNode nextChild = null;
		
		// Skips over following declarations in the same statement that have no initializer, so
		// with "var i, j, k" split at "i" the end moves to the end of "k".
		for (; i < children.length - 1; i++)
		{
			IASNode nextNode = children[i + 1];
			
			if (nextNode instanceof IVariableNode == false)
			{
				nextChild = nextNode;
				break;
			}
			
			IVariableNode nextVar = (IVariableNode) nextNode;
			
			IASNode child = nextVar.getChild(0);
			
			//This variable is not assigned a value, so the end of the variable definition is the end of the
			//next child (i.e. if we split "var i, j, k"  from "i", then the end we want is the end of "k")
			if (child instanceof IKeywordNode && child.getStart() == -1 && nextVar.getChild(0).getEnd() == -1) 
			{
				end = nextVar.getEnd();
			}
			else
			{
				nextChild = nextNode;				
				break;
			}	
			
		}
		
		//If this is not the last child of the scope then we need to add it after the current line
		int start = end;		
		int stop = -1;
		
		//Scan up to the start of the next statement, or to the end of the parent scope
		if (nextChild != null)
			stop = nextChild.getStart();
		else
			stop = fVariable.getParent().getEnd();
		
		try
		{
			String codeToEndOfScope = model.get(start, stop - start);
	
			//Need to store the index of the last closing scope, bracket or parenthesis token
			//in order to know where to place the variable in the event that the end of the scope
			//is on the same line as the variable is being moved from						
			
			IASToken[] scopedTokens = ScannerFactory.getScanner().getTokens(codeToEndOfScope);				
			
			i = 0;
			int lastScope = -1;
			
			// Stops at the first semicolon while remembering the last closing bracket, paren or
			// scope seen before it.
			for (; i < scopedTokens.length; i++)
			{
				IASToken token = scopedTokens[i];
				
				if (token.getTokenKind() == ASTokenKind.SEMICOLON)
					break;
				
				if ( (token.getTokenKind() == ASTokenKind.BRACKET_CLOSE) || 
					 (token.getTokenKind() == ASTokenKind.PAREN_CLOSE) ||
					 (token.getTokenKind() == ASTokenKind.SCOPE_CLOSE) )
				{
					lastScope = i;
				}
			}
			
			// Prefers the end of the semicolon; without one, falls back to the last closer, so
			// that the new line goes after a scope that closes on the same line.
			if (i < scopedTokens.length)
				return start + scopedTokens[i].getEnd();
			else if (lastScope != -1)
				return start + scopedTokens[lastScope].getEnd();
			
		}
		catch(BadLocationException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
		}
				
		// Used when no semicolon or closer is found or the range is invalid.
		return end;
	}			

	/**
	 * Sets the loop node for this variable declaration
	 * 
	 * @param forLoopNode The loop node for the variable declaration. This will be NULL if the variable is not declared in a for loop.
	 */
	public void setForLoopNode(IForLoopNode forLoopNode)
	{
		fForLoopNode = forLoopNode;
	}
}
