/*
 * Rewrites a conditional (?:) expression that is either a variable's initializer or the right side
 * of an assignment into an if/else statement that assigns each branch to the same target. apply
 * reads the condition and branch texts, widening the condition's start and the false branch's end
 * with a fresh Balancer each time. It then builds one MultiTextEdit that removes the old
 * assignment and inserts the if/else generated from the ifElse code template. After the edit is
 * applied, the changed lines are reindented with the MXML or ActionScript indenter, depending on
 * the document type.
 */
package com.adobe.flexbuilder.as.editor.quickassist.proposals;

import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IBinaryOperatorNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.IMemberAccessExpressionNode;
import org.apache.flex.compiler.tree.as.ITernaryOperatorNode;
import org.apache.flex.compiler.tree.as.IVariableNode;
import com.adobe.flexbuilder.as.editor.quickassist.QuickAssistMessages;
import com.adobe.flexbuilder.as.editor.quickassist.providers.QuickAssistUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.codetemplates.ActionScriptCodeTemplateConstants;
import com.adobe.flexide.as.core.codetemplates.ActionScriptCodeTemplateVariableTable;
import com.adobe.flexide.as.core.format.ASAutoIndent;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.codetemplates.CodeTemplatesManager;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplateVariablesTable;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplatesProvider;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.format.BaseAutoIndent;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.mxml.core.document.MXMLDocument;
import com.adobe.flexide.mxml.core.format.MXMLAutoIndent;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.text.edits.UndoEdit;

/**
 * Replaces a ternary expression that is assigned to a variable with an if/else statement.
 */
public class ConditionalToIfProposal extends QuickAssistProposal 
{
	/**
	 * The ternary node the proposal acts on; apply casts it to ITernaryOperatorNode and does
	 * nothing when it is null.
	 */
	private final IASNode fContainingNode;
	
	public ConditionalToIfProposal(ITextViewer viewer, int offset, IASNode containingNode) 
	{
		super(viewer, offset);
		setDisplayString(QuickAssistMessages.getString("QuickAssist.ConditionalToIf")); //$NON-NLS-1$
		setAdditionalProposalInfo(QuickAssistMessages.getString("QuickAssist.ConditionalToIfInfo")); //$NON-NLS-1$
		fContainingNode = containingNode;
	}
	
	@Override
	public Image getImage() 
	{
		return FlexImageDatabase.get("correctionChange"); //$NON-NLS-1$
	}

	@Override
	public void apply(ITextViewer viewer, int offset) 
	{
		if (fContainingNode == null)
		{
			return;
		}
		
		try 
		{
			// Any exception below, including a failed cast when the nodes have other shapes, is
			// only logged; a failure before the edit is applied leaves the document unchanged.
			IFlexDocument sourceDocument = (IFlexDocument)viewer.getDocument();
			String lineDelimiter = EditorUtility.getDelimiter(sourceDocument, fContainingNode.getStart());
			
			ITernaryOperatorNode conditionalNode = (ITernaryOperatorNode)fContainingNode;
			
			IExpressionNode binaryExpr = conditionalNode.getConditionalNode();
			IExpressionNode left = conditionalNode.getLeftOperandNode();
			IExpressionNode right = conditionalNode.getRightOperandNode();
		
			// The ternary's grandparent bounds the start and end searches for the condition,
			// branches and assignment target.
			IASNode parentNode = fContainingNode.getParent().getParent();
					
			Balancer balancer = new Balancer();
			// The condition's start is widened so that an opening bracket left outside the node is
			// kept; e.g. condition text "a > b)" pulls the start back to its '('.
			int startOffset = balancer.balanceStartOffset(sourceDocument, binaryExpr, conditionalNode.getParent());
			int conditionalEnd = QuickAssistUtil.findNodeEnd(sourceDocument, binaryExpr, binaryExpr.getEnd(), parentNode); 
			String binaryExprText = sourceDocument.get(startOffset, conditionalEnd-startOffset);

			int leftStartOffset = QuickAssistUtil.findNodeStart(sourceDocument, left, left.getStart(), parentNode);
			int leftEndOffset = QuickAssistUtil.findNodeEnd(sourceDocument, left, left.getEnd(), parentNode); 
			String leftText = sourceDocument.get(leftStartOffset, leftEndOffset-leftStartOffset);
			int rightStartOffset = QuickAssistUtil.findNodeStart(sourceDocument, right, right.getStart(), parentNode);
			// Balancer tallies accumulate, so a new instance is needed before balancing the false
			// branch's end.
			balancer = new Balancer();
			int rightEndOffset = balancer.balanceEndOffset(sourceDocument, right, conditionalNode.getParent());
			String rightText = sourceDocument.get(rightStartOffset, rightEndOffset-rightStartOffset);
			
			// Offset where the if/else is inserted, just past the statement's semicolon in both
			// branches below.
			int endOffset = -1;
			String lValue = null;
			TextEdit multiTextEdit = new MultiTextEdit();
			boolean declaredVar = false;

			if (fContainingNode.getParent() instanceof IVariableNode)
			{
				// Get rid of the assignment of the ?: expression to the local variable
				IVariableNode declaredVariable = (IVariableNode)fContainingNode.getParent();
				lValue = declaredVariable.getName();

				IExpressionNode typeNode = declaredVariable.getVariableTypeNode();
				// Removal starts after the type annotation when one has a real end, otherwise
				// after the variable's second child.
				int typeEndOffset = declaredVariable.getChild(1).getEnd();
				if (typeNode != null && typeNode.getEnd() != -1) 
				{
					typeEndOffset = typeNode.getEnd();
				}				
				declaredVar = true;
				
				int exprEndOffset = declaredVariable.getEnd();
				IASNode exprEndOffsetParentNode = declaredVariable.getParent();
				// For a variable nested in another variable node, the outer node's end and parent
				// bound the search instead.
				if (declaredVariable.getParent() instanceof IVariableNode) 
				{
					exprEndOffset = declaredVariable.getParent().getEnd();
					exprEndOffsetParentNode = declaredVariable.getParent().getParent();
				}
						
				exprEndOffset = QuickAssistUtil.findNodeEnd(sourceDocument, declaredVariable, exprEndOffset, exprEndOffsetParentNode);
				// findSemiColon's result is added as a distance, moving the end past the
				// statement's semicolon.
				exprEndOffset += QuickAssistUtil.findSemiColon(sourceDocument, exprEndOffset, exprEndOffsetParentNode.getEnd());
				endOffset = exprEndOffset;
				int declEndOffset = QuickAssistUtil.findNodeEnd(sourceDocument, declaredVariable, declaredVariable.getDeclarationEnd(), declaredVariable.getParent()); 
				// Removes only the initializer between the type end and the declaration end,
				// keeping the declaration so that the if/else can assign the variable.
				multiTextEdit.addChild(new ReplaceEdit(typeEndOffset, declEndOffset-typeEndOffset, "")); //$NON-NLS-1$
			} 
			else 
			{
				// Otherwise the parent is cast to a binary operator node and treated as the
				// assignment whose left side names the target.
				IBinaryOperatorNode parent = (IBinaryOperatorNode)fContainingNode.getParent();
				IExpressionNode leftNode = parent.getLeftOperandNode();
				// Identifiers and member access give their name; any other left side is taken as
				// written in the document.
				if (leftNode instanceof IIdentifierNode)
				{
					lValue = ((IIdentifierNode)leftNode).getName();
				}
				else if (leftNode instanceof IMemberAccessExpressionNode)
				{
					lValue = ((IMemberAccessExpressionNode)leftNode).getDisplayString();
				}
				else
				{
					int lValueStart = QuickAssistUtil.findNodeStart(sourceDocument, leftNode, leftNode.getStart(), parentNode);
					int lValueEnd = QuickAssistUtil.findNodeEnd(sourceDocument, leftNode, leftNode.getEnd(), parentNode);
					lValue = sourceDocument.get(lValueStart, lValueEnd-lValueStart);
				}
			
				// The end is searched from the balanced false-branch end, then extended over the
				// semicolon; the whole assignment from its start to here is deleted, and the
				// if/else goes in at that same offset.
				int exprEndOffset = QuickAssistUtil.findNodeEnd(sourceDocument, right, rightEndOffset, parentNode);
				exprEndOffset += QuickAssistUtil.findSemiColon(sourceDocument, exprEndOffset, parentNode.getEnd());
				endOffset = exprEndOffset;

				// Get rid of an existing assignment				
				multiTextEdit.addChild(new ReplaceEdit(parent.getStart(), exprEndOffset-parent.getStart(), "")); //$NON-NLS-1$
			}				
			
			List<String> bodyStatements = new ArrayList<String>(2);
			// The template gets the true-branch assignment first and the false-branch one second:
			// for "x = c ? a : b;" these are "x = a" and "x = b".
			bodyStatements.add(lValue + " = " + leftText); //$NON-NLS-1$
			bodyStatements.add(lValue + " = " + rightText); //$NON-NLS-1$

			ICodeTemplateVariablesTable parameters = new ActionScriptCodeTemplateVariableTable();
			parameters.setAttributeValue("template_id", "com.adobe.flexide.as.core.codetemplates.generated.ifElse"); //$NON-NLS-1$ //$NON-NLS-2$

			parameters.setAttributeValue("expression", binaryExprText); //$NON-NLS-1$
			parameters.setAttributeValue("body_statement", bodyStatements); //$NON-NLS-1$						
			
			ICodeTemplatesProvider provider = CodeTemplatesManager.getInstance().getProvider(ActionScriptCodeTemplateConstants.AS_STATEMENT_GENERATED_CONTEXT_TYPE);
			// With assertions disabled, a missing provider fails at the next call and ends up in
			// the logging catch.
			assert(provider != null);
			provider.setVariablesTable(parameters);
			TemplateBuffer template = provider.resolveTemplate("com.adobe.flexide.as.core.codetemplates.generated.ifElse"); //$NON-NLS-1$
			StringBuilder newText = new StringBuilder();
			if (declaredVar)
			{
				// for local var decl's, put the code on a new line
				newText.append(lineDelimiter);
			}
			newText.append(template.getString().trim());
			// A zero-length edit inserts at endOffset; both child edits use offsets in the
			// unmodified document because the MultiTextEdit applies them together.
			multiTextEdit.addChild(new ReplaceEdit(endOffset, 0, newText.toString()));

			UndoEdit undo = multiTextEdit.apply(sourceDocument);
			
			IRegion region = undo.getRegion();
			// The undo edit's region spans the changed text; its start and end offsets become line
			// numbers plus one for the indenter.
			int startRegion = sourceDocument.getLineOfOffset(region.getOffset())+1;
			int endRegion = sourceDocument.getLineOfOffset(region.getOffset()+region.getLength())+1;

			BaseAutoIndent autoIndent = null;
			// MXML documents get the MXML indenter; any other document gets the ActionScript one.
			if (sourceDocument instanceof MXMLDocument) 
			{
				autoIndent = new MXMLAutoIndent();
			}
			else 
			{
				autoIndent = new ASAutoIndent();
			}		
			autoIndent.correctIndentation(sourceDocument, startRegion, endRegion);			 
		} 
		catch (Exception e) 
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
		}
	}

}
