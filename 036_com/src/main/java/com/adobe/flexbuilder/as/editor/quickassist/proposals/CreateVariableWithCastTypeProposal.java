package com.adobe.flexbuilder.as.editor.quickassist.proposals;

import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IBinaryOperatorNode;
import org.apache.flex.compiler.tree.as.IConditionalNode;
import org.apache.flex.compiler.tree.as.IContainerNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.IMemberAccessExpressionNode;
import org.apache.flex.compiler.tree.as.ITypedExpressionNode;
import org.apache.flex.compiler.tree.as.IWhileLoopNode;
import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import com.adobe.flexbuilder.as.editor.quickassist.QuickAssistMessages;
import com.adobe.flexbuilder.as.editor.quickassist.providers.QuickAssistUtil;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.ExpressionNodeUtils;
import com.adobe.flexide.as.core.codetemplates.ActionScriptCodeTemplateConstants;
import com.adobe.flexide.as.core.codetemplates.ActionScriptCodeTemplateVariableTable;
import com.adobe.flexide.as.core.linkedmode.LinkedModeProposalModel;
import com.adobe.flexide.as.core.linkedmode.LinkedModeProposalModelPresenter;
import com.adobe.flexide.as.core.linkedmode.LinkedModeProposalPositionGroup;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.codetemplates.CodeTemplatesManager;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplateVariablesTable;
import com.adobe.flexide.editorcore.codetemplates.ICodeTemplatesProvider;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.swt.graphics.Image;

/**
 * Quick assist that inserts a new variable holding the left operand cast to the right operand's
 * type, placed at the top of the body of the enclosing if or while statement.
 */
public class CreateVariableWithCastTypeProposal extends QuickAssistProposal
{
	private IBinaryOperatorNode operatorNode;
	private int leftStart;
	private int leftEnd;
	private IConditionalNode ifWhileNode;

	public CreateVariableWithCastTypeProposal(ISourceViewer viewer, int offset, IASNode containingNode, IConditionalNode parent)
	{
		super(viewer, offset);

		// The caller must pass a binary operator node here, because the cast is unchecked.
		operatorNode = (IBinaryOperatorNode) containingNode;
		ifWhileNode = parent;

		setDisplayString(QuickAssistMessages.getString("QuickAssist.CastAndAssignToField")); //$NON-NLS-1$
		setAdditionalProposalInfo(QuickAssistMessages.getString("QuickAssist.CastAndAssignToFieldInfo")); //$NON-NLS-1$
	}

	public Image getImage()
	{
		return FlexImageDatabase.get("newVariable"); //$NON-NLS-1$
	}

	public void apply(ITextViewer viewer, int offset)
	{
		IDocument document = viewer.getDocument();

		StringBuilder	statementBody = new StringBuilder(""); //$NON-NLS-1$
		String			rightType		= "";
		String			leftType 		= "";		
		String			varName		= ""; //$NON-NLS-1$

		// Grab the lock, and start doing the actual stuff.
		synchronized (CMFactory.getLockObject())
		{
			// Get the two operands, for the left and right operators.
			IExpressionNode leftExp	= operatorNode.getLeftOperandNode();
			IExpressionNode rightExp	= operatorNode.getRightOperandNode();

			// Cache the left operand node's start and end
			leftStart	= leftExp.getStart();
			leftEnd		= leftExp.getEnd();

			try
			{
				// Go through Actionscript parsing to try to grab unquoted sections of the left expression.
				balanceSpecialCharacters(leftExp);

				// Get the name of the right type, qualified if the base name is empty or it is a member access.
				rightType = ExpressionNodeUtils.getDefinition(rightExp).getBaseName();

				// A member access such as a.b.C, or a definition with an empty base name, gives no
				// usable short name, so the qualified name is used for both the declared type and
				// the cast.
				if (rightType.isEmpty() || rightExp instanceof IMemberAccessExpressionNode)
				{
					rightType = ExpressionNodeUtils.getDefinition(rightExp).getQualifiedName();
				}

				// leftStart and leftEnd are adjusted by balanceSpecialCharacters before this
				// point, so the text read here covers the balanced left expression rather than
				// only the raw node span.
				leftType	= document.get(leftStart, leftEnd - leftStart).trim();

				// Get the body node of the if statement.
				IASNode blockNode = QuickAssistUtil.getBlockNode(ifWhileNode);
				//type in quickassist flow info is  the guarded expression of the if statement
				//the offset based on this node is actually the start of the grouping node that represents the if expression node
				// need to adjust offset down to here for content insertion		
				IASNode parentOfIfWhile = null;
				// For a while loop the parent is used directly. For other conditionals the search
				// boundary is the grandparent, which bounds findNodeEnd and findSemiColon below.
				if(ifWhileNode instanceof IWhileLoopNode){
					parentOfIfWhile = ifWhileNode.getParent();
				}else{
					parentOfIfWhile = ifWhileNode.getParent().getParent();
				}

				
				
				// The name comes from the right operand, is lowercased, and is then made unique in
				// the immediate scope of the conditional.
				varName	= computeValidVariableName(guessVariableName(rightExp).toLowerCase());
				String templateString = getResolvedTemplateString(varName, rightType, leftType);

				// Indentation is the column of the operator's parent line plus one indent, so the
				// new statement sits one level inside the conditional.
				int col	=  ((IFlexDocument)document).getStartColumnForLineAtOffset(operatorNode.getParent().getStart());
				String	blockwhitespace			= WhitespaceUtility.convertColumnPlusIndentsToWhitespace( col, 1 );
				int 	ifCol					= ((IFlexDocument) document).getStartColumnForLineAtOffset(ifWhileNode.getStart());				
				String 	ifWhilewhitespace		= WhitespaceUtility.convertColumnPlusIndentsToWhitespace(ifCol,0);
				String newline			= EditorUtility.getDelimiter((IFlexDocument) document,ifWhileNode.getStart());								
				int blockStart = blockNode.getStart();
				
				boolean validBlock = QuickAssistUtil.hasValidBlock(ifWhileNode);
				int replaceStart = blockStart;
				 // if paran are present, we have to add generated code without creating a new block
				boolean isParanPresent = isParanthesesPresent(blockNode);
				// Without an explicit braced block, the conditional is rewritten so that a new
				// brace block follows the condition.
				if(	!isParanPresent){
					
					String	body							= ""; //$NON-NLS-1$
					int		blockEnd						= 0;
					int 	replaceLength					= 0;
					// Find the end of the condition, where the new block is inserted
					IExpressionNode booleanConditional		= ifWhileNode.getConditionalExpressionNode();
					// The replacement starts at the end of the condition, so the new "{" goes
					// right after the closing parenthesis of the condition.
					replaceStart		= QuickAssistUtil.findNodeEnd(document, booleanConditional, booleanConditional.getEnd(),parentOfIfWhile);					
					String openParen        = newline  + ifWhilewhitespace + "{";
					StringBuilder	newBody	    = new StringBuilder();
					newBody.append(newline);
					newBody.append(blockwhitespace).append(templateString);
					String closeParen        = newline  + ifWhilewhitespace + "}";
					
					// When the old body had a single statement, it is copied, through its
					// semicolon, into the new block below the inserted line. The replaced span
					// then runs from the condition end to that semicolon. Otherwise replaceLength
					// stays 0 and the block is only inserted.
					if (validBlock)
					{
						
						blockStart				= QuickAssistUtil.findNodeStart(document, blockNode.getChild(0), blockStart,parentOfIfWhile);
						blockEnd				= QuickAssistUtil.findNodeEnd(document, blockNode.getChild(0), blockNode.getEnd(),parentOfIfWhile);					
						blockEnd				+= QuickAssistUtil.findSemiColon(document, blockEnd,parentOfIfWhile.getEnd());
						replaceLength					= blockEnd - replaceStart;
						body 			= document.get(blockStart, blockEnd - blockStart);						
						// new body will replace block
						newBody.append(newline).append(blockwhitespace).append(body.trim());
					}
					statementBody.append(openParen);
					statementBody.append(newBody);
					statementBody.append(closeParen);								
					
					document.replace(replaceStart, replaceLength, statementBody.toString());
				}
				else
				{
					// The block is already braced, so the statement is inserted just after its
					// opening brace, which sits at the block start, with nothing replaced.
					replaceStart = blockStart + 1;
					statementBody.append(newline).append(blockwhitespace).append(templateString);
					document.replace(replaceStart, 0,statementBody.toString());
				}
				// replaceStart is the offset where statementBody begins in the document. The
				// linked positions are computed relative to it.
				enableLinkedModeForVariable(viewer,statementBody.toString(),templateString,varName,rightType,replaceStart);
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks whether paranthesis is present or not.
	 * @param blockNode
	 * @return true or false
	 * @throws BadLocationException
	 */
	private boolean isParanthesesPresent(IASNode blockNode) throws BadLocationException 
	{
		// Blocks with IMPLICIT or SYNTHESIZED container types have no braces in the source. Every
		// other container type is treated as braced.
		return ((IContainerNode)blockNode).getContainerType() != IContainerNode.ContainerType.IMPLICIT && ((IContainerNode)blockNode).getContainerType() != IContainerNode.ContainerType.SYNTHESIZED;
	}

	/**
	 * Enters linked mode for the variable name and the right type in the inserted statement.
	 * @param viewer
	 * @param body
	 * @param templateString
	 * @param varName
	 * @param rightType
	 * @param insertedOffset
	 * @throws BadLocationException
	 */
	private void enableLinkedModeForVariable(ITextViewer viewer, String body, String templateString, String varName, String rightType, int insertedOffset) throws BadLocationException
	{
		
		// The template text is located inside the inserted text, because the inserted text also
		// holds newlines, indentation and possibly braces before it.
		int start = body.indexOf(templateString);
		if(start < 0){
			return;
		}
		body = body.substring(start, templateString.length()+start);
		
		// We have the statement body. Let's find spans for LHS (left hand side) and RHS (right hand side)
		int variableStart = body.indexOf(varName);
		// The +1 skips the colon, so the first type position starts on the type in the
		// declaration. When no match is found this index becomes 0.
		int rightTypeIndex1 = body.indexOf(":"+rightType)+1; //$NON-NLS-1$
		// The last occurrence of the type is taken as its use in the cast, so a second linked
		// position edits that text together with the declaration.
		int rightTypeIndex2 = body.lastIndexOf(rightType);


		// Bail out if none of the spans were found.
		if (variableStart <= 0 && rightTypeIndex1 <= 0 && rightTypeIndex2 <= 0)
		{
			return;
		}
		variableStart += insertedOffset + start;
		rightTypeIndex1 += insertedOffset + start;
		rightTypeIndex2 += insertedOffset + start;

		LinkedModeProposalModel linkModel = new LinkedModeProposalModel();

		// Linked mode ends just after the first semicolon of the statement, or at the statement
		// end if it has none. The start offset is added at 227.
		int endPosition = insertedOffset + (body.length());
		if (body.indexOf(";") > 0)
		{ //$NON-NLS-1$
			endPosition = insertedOffset + body.indexOf(";") + 1; //$NON-NLS-1$
		}
		linkModel.setEndPosition(new Position(endPosition + start));

		LinkedModeProposalPositionGroup group = new LinkedModeProposalPositionGroup("name"); //$NON-NLS-1$
		group.addPosition(new Position(variableStart, varName.length()));
		LinkedModeProposalPositionGroup rGroup = new LinkedModeProposalPositionGroup("right"); //$NON-NLS-1$
		rGroup.addPosition(new Position(rightTypeIndex1, rightType.length()));
		rGroup.addPosition(new Position(rightTypeIndex2, rightType.length()));
		linkModel.addPositionGroup(group);
		linkModel.addPositionGroup(rGroup);

		LinkedModeProposalModelPresenter presenter = new LinkedModeProposalModelPresenter();

		presenter.enterLinkedMode(viewer, linkModel);
	}

	/**
	 * Finds a suitable name for the given type. We take in a general variable name to start with, and then check
	 * our scope for possible name conflicts, and on through to make sure the name is unique.
	 *
	 * @param varName The candidate variable name, such as "red".
	 * @return "red1", "redWhatever", whatever uniquely identifies a field in the current scope.
	 */
	private String computeValidVariableName(String varName)
	{
		IProject project = CMFactory.getManager().getProjectForDocument((IDocumentSpecification)getViewer().getDocument());
		IASScope scope	= ifWhileNode.getContainingScope().getScope();

		return QuickAssistUtil.computeValidVariableName(project.getCompilerProject(), ifWhileNode, scope, ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS, varName);
	}

	/**
	 * Generates a candidate name for the variable.
	 * @param rightNode
	 * @return
	 */
	private String guessVariableName(IExpressionNode rightNode)
	{
		// By default the name is the base name of the right operand's definition. An identifier,
		// or the last identifier of a member access chain, overrides this.
		String varName = ExpressionNodeUtils.getDefinition(rightNode).getBaseName();

		// See if we can do something better than just taking the type of the thing we're guarding.
		if (rightNode instanceof IIdentifierNode)
		{
			// So, we have an identifier. We can try to go from there and see what we can find.

			varName = ((IIdentifierNode) rightNode).getName();

			// If the right node is also an ITypedExpressionNode, follow its type nodes
			// and use the base name of the innermost one.
			if( rightNode instanceof ITypedExpressionNode )
			{
				// Typed expression nodes are followed down to the innermost type node, and that
				// node's definition gives the name.
				while( rightNode instanceof ITypedExpressionNode )
				{
					rightNode = ((ITypedExpressionNode)rightNode).getTypeNode();
				}

				varName		= ExpressionNodeUtils.getDefinition(rightNode).getBaseName();
			}
		}
		else
		{
			IExpressionNode temp = rightNode;

			// We don't have an identifier node, so let's see if we do have a member access node...
			while (temp instanceof IMemberAccessExpressionNode)
			{
				temp = ((IMemberAccessExpressionNode) temp).getRightOperandNode();
			}

			if (temp instanceof IIdentifierNode)
			{
				varName = ((IIdentifierNode) temp).getName();
			}
		}

		return varName;
	}

	/**
	 * Resolves the generated castExpr template using the member name, the type and the left
	 * expression text. If resolution fails, the error is logged and an empty string is returned.
	 */
	private String getResolvedTemplateString(String memberName, String type, String expression) throws BadLocationException
	{
		String pattern = ""; //$NON-NLS-1$

		ICodeTemplatesProvider provider = CodeTemplatesManager.getInstance().getProvider(ActionScriptCodeTemplateConstants.AS_STATEMENT_GENERATED_CONTEXT_TYPE);
		ICodeTemplateVariablesTable parametersTable		= new ActionScriptCodeTemplateVariableTable();		
		String templateId = "com.adobe.flexide.as.core.codetemplates.generated.castExpr"; //$NON-NLS-1$
		parametersTable.setAttributeValue("template_id", templateId); //$NON-NLS-1$
		parametersTable.setAttributeValue("member_name", memberName); //$NON-NLS-1$
		parametersTable.setAttributeValue("expression", expression); //$NON-NLS-1$
		parametersTable.setAttributeValue("type", type); //$NON-NLS-1$
		provider.setVariablesTable(parametersTable);

		try
		{
			TemplateBuffer templateBuffer = provider.resolveTemplate(templateId);
			pattern = templateBuffer.getString().trim();
		}
		catch (TemplateException e)
		{
			ActionScriptPlugin.log("Problem resolving cast expression template", e); //$NON-NLS-1$
		}

		return pattern;
	}

	/**
	 * Takes in the left node of the Expression branch and sees if any modifications need to be made. This is where
	 * issues come in, such as trying to absorb quoted text into the variable name. We go through a parsing pass
	 * to take care of these.
	 * @param leftExp
	 * @throws BadLocationException
	 */
	private void balanceSpecialCharacters(IExpressionNode leftExp) throws BadLocationException
	{
		IDocument document = getViewer().getDocument();

		// Grab the end
		leftEnd	= QuickAssistUtil.findNodeEnd(document, leftExp, leftEnd, operatorNode);

		// Now we have the start and end, so let's correct any errors we may find using a Balancer
		//
		// start offset
		leftStart			= QuickAssistUtil.findOperatorStart(leftExp, leftStart);
		Balancer balancer	= new Balancer();
		leftStart			= balancer.balanceStartOffset(document, leftExp, ifWhileNode);
	}
};
