package com.adobe.flexbuilder.as.editor.quickassist.providers;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.parsing.IASToken;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IBinaryOperatorNode;
import org.apache.flex.compiler.tree.as.IBlockNode;
import org.apache.flex.compiler.tree.as.IContainerNode;
import org.apache.flex.compiler.tree.as.IDefinitionNode;
import org.apache.flex.compiler.tree.as.IDynamicAccessNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IFunctionCallNode;
import org.apache.flex.compiler.tree.as.IFunctionNode;
import org.apache.flex.compiler.tree.as.ILiteralNode;
import org.apache.flex.compiler.tree.as.IMemberAccessExpressionNode;
import org.apache.flex.compiler.tree.as.IOperatorNode;
import org.apache.flex.compiler.tree.as.ITypeNode;
import org.apache.flex.compiler.tree.as.IUnaryOperatorNode;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.scanner.ScannerFactory;
import com.adobe.flexbuilder.codemodel.scopes.ASScopeUtils;
import com.adobe.flexbuilder.codemodel.tree.ExpressionNodeUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * Class for helper methods in Quick Assists
 */
public class QuickAssistUtil {

	/**
	 * Returns a variable name for the given identifier based on the scope in
	 * which it has to be declared. Repeatedly checks if the identifier is
	 * already present within the scope hierarchy for the project. If yes appends
	 * a number to the end, else returns the name as it is.
	 * 
	 * @param project
	 *            project in which the declaration has to be added
	 * @param searchNode
	 *            node to start searching from
	 * @param scope
	 *            scope in which the declaration has to be added
	 * @param scopeValue
	 *            scope value for variable (i.e local, block etc)
	 * @param identifierName
	 *            name to be used as prefix
	 * @return computed variable name
	 */
	public static String computeValidVariableName(ICompilerProject project,
			IASNode searchNode, IASScope scope,
			ASDefinitionFilter.SearchScopeValue scopeValue, String identifierName) {

		if (scope == null) {
			return identifierName;
		}

		// The filter is built from the enclosing type's definition. Outside any type, the
		// enclosing function is used instead. With neither, the name is returned unchanged.
		IDefinitionNode enclosingType = (IDefinitionNode) CodeModelSupport
				.getAncestorOrSelfOfType(searchNode, ITypeNode.class);
		if (enclosingType == null) {
			enclosingType = (IDefinitionNode) CodeModelSupport
					.getAncestorOrSelfOfType(searchNode, IFunctionNode.class);
		}
		if (enclosingType == null) {
			return identifierName;
		}

		ASDefinitionFilter filter = new ASDefinitionFilter(
				ASDefinitionFilter.ClassificationValue.VARIABLES_AND_FUNCTIONS, scopeValue,
				ASDefinitionFilter.AccessValue.ALL, enclosingType.getDefinition());

		String validName = identifierName;
		int i = 2;

		while (true) {
			List<IDefinition> definitions = new ArrayList<IDefinition>();
			ASScopeUtils.findAllDefinitionsByName(scope, project, validName,
					filter, definitions);
			// A name is accepted when nothing by that name is visible, when the only match is the
			// node being renamed itself, or when the first match is implicit. Otherwise the loop
			// moves on to the next numbered name.
			if (definitions.size() == 0
					|| (definitions.size() == 1 && definitions.get(0)
							.getNode() == searchNode)
					|| definitions.get(0).isImplicit()) {
				break;
			}
			// Numbering starts at 2, so a clash on "value" is tried as "value2", then "value3",
			// and so on. The base name is never tried again.
			validName = identifierName + i;
			i++;
		}

		return validName;
	}

	/**
	 * returns the block node of a given node
	 * 
	 * @param parent
	 *            node to return block node for
	 * @return returns a container node with block type
	 */
	public static IContainerNode getBlockNode(IASNode parent) {
		// The children are scanned from last to first, so when a node has several block children
		// the last one wins.
		for (int i = parent.getChildCount() - 1; i >= 0; i--) {
			if (parent.getChild(i) instanceof IBlockNode
					&& parent.getChild(i) instanceof IContainerNode) {
				return (IContainerNode) parent.getChild(i);
			}
		}
		return null;
	}

	/**
	 * checks if the node has a block child
	 * 
	 * @param parent
	 *            node for which block has to be checked for
	 * @return returns true if present, false otherwise
	 */
	public static boolean hasValidBlock(IASNode parent) {
		IContainerNode blockNode = getBlockNode(parent);
		// A synthesized block does not come from written braces in the source, so it does not
		// count as a real block.
		if (blockNode == null
				|| blockNode.getContainerType() == IContainerNode.ContainerType.SYNTHESIZED) {
			return false;
		}

		return true;
	}

	/**
	 * returns the name of the event for which a Event Handler is added
	 * 
	 * @param funcNode
	 *            add Function Call node for the Event Handler
	 * @param project
	 *            project in which the Event Handler is present
	 * @return event name
	 */
	public static String getEventNameForEventHandlers(IFunctionCallNode funcNode, ICompilerProject project) {

		// This assumes the call has at least one argument. With no arguments, parameters[0]
		// throws.
		IExpressionNode[] parameters = funcNode.getArgumentNodes();
		String eventName = null;
		
		// Firstly assume the name is expressed as a string

		if ((parameters[0]) instanceof ILiteralNode){
			eventName = ((ILiteralNode)parameters[0]).getValue();
		}

		else if ((parameters[0]) instanceof IMemberAccessExpressionNode){
			IMemberAccessExpressionNode exprNode = (IMemberAccessExpressionNode)parameters[0];
			IDefinition definition = ExpressionNodeUtils.getDefinition(exprNode);
			if (definition instanceof IVariableDefinition){
				IVariableDefinition variable = (IVariableDefinition)definition;
				Object initialValue = variable.resolveInitialValue(project);
                if (initialValue instanceof String) {
                    eventName = (String)initialValue;
                }
			}
		}

		return eventName;
	}

	/**
	 * finds position of the semi colon
	 * @param document document for scanning
	 * @param start offset to start from
	 * @param end offset to end at
	 * @return 0 if semi colon not found, position otherwise
	 */
	public static int findSemiColon(IDocument document, int start, int end) {
		try {
			String text = document.get(start, end - start);
			IASToken[] tokens = ScannerFactory.getScanner().getTokens(text);
			int j = 0;
			boolean semiFound = false;
			// Empty-text tokens are skipped. Only the first real token is inspected, and the scan
			// stops there whether or not it is a semicolon.
			for (; j < tokens.length; j++) {
				IASToken token = tokens[j];
				if (token.getText().equals("")) { //$NON-NLS-1$
					continue;
				}
				if(token.getTokenKind() == IASToken.ASTokenKind.SEMICOLON){
					semiFound = true;
					break;
				} else {
					break;
				}
			}
			
			// The returned end is relative to start, because the tokens were scanned from a
			// substring beginning at start.
			if(semiFound && j < tokens.length) {
				return tokens[j].getEnd();
			}
		} catch (BadLocationException e) {
			GlobalLog.log(e.getLocalizedMessage(), e);
		}

		// 0 means "not found", so a caller cannot tell it apart from a semicolon that really ends
		// at relative offset 0.
		return 0;
	}

	/**
	 * finds the correct end of a node. keeps adding the length of any operators
	 * till it finds the real end of the operator. Also checks till the end of
	 * the containing node for any closing brackets, parentheses or braces
	 * 
	 * @param document
	 *            document for scanning
	 * @param node
	 *            node to find the end for
	 * @param markerEnd
	 *            initial end offset
	 * @param parent
	 *            containing node
	 * @return computed end offset
	 */
	public static int findNodeEnd(IDocument document, IASNode node, int markerEnd, IASNode parent) {
		int end = findOperatorEnd(node, markerEnd);
		try {
			String text = document.get(end, parent.getEnd() - end);
			IASToken[] tokens = ScannerFactory.getScanner().getTokens(text);

			// second loop till the end of containing statement to check for
			// closing tokens
			int j = 0;

			// The scan skips a run of closing brackets, parentheses and braces (and empty tokens)
			// that directly follows the node, so the extent takes them in.
			for (; j < tokens.length; j++) {
				IASToken token = tokens[j];
				if (token.getText().equals("") //$NON-NLS-1$
						|| token.getTokenKind() == IASToken.ASTokenKind.BRACKET_CLOSE
						|| token.getTokenKind() == IASToken.ASTokenKind.PAREN_CLOSE
						|| token.getTokenKind() == IASToken.ASTokenKind.SCOPE_CLOSE) { 
					continue;
				}
				break;
			}

			// j now points at the last skipped token. When the first token was not skipped, j
			// becomes -1 and end is left unchanged.
			j--;
			
			if (j >= 0 && j < tokens.length) {
				IASToken token = tokens[j];
				// Token ends are relative to the scanned substring, so they are added to end. For
				// example, end 40 plus a ")" ending at 1 gives 41.
				end += token.getEnd();
			}
		} catch (BadLocationException e) {
			// keep the end computed from the operators
		}

		return end;
	}

	/**
	 * finds the real end of the node. keeps adding the length of any operators till it finds the real end of the operator
	 * 
	 * @param node
	 *            node to find the end for
	 * @param markerEnd
	 *            initial end offset
	 * @return computed end offset
	 */
	public static int findOperatorEnd(IASNode node, int markerEnd) {
		int end = markerEnd;
		if(node instanceof IBinaryOperatorNode || node instanceof IUnaryOperatorNode){
	    	IOperatorNode operatorNode = (IOperatorNode)node;
	    	int opEnd = operatorNode.getOperatorEnd();
	    	
	    	if(node instanceof IBinaryOperatorNode){
				IBinaryOperatorNode binaryNode = (IBinaryOperatorNode)node;
				IExpressionNode rightNode = binaryNode.getRightOperandNode();
				// The code walks down the chain of right operands and keeps the largest operator
				// end it finds. For a + b * c, this reaches the end of "*".
				while (rightNode != null && rightNode instanceof IOperatorNode) {
					IOperatorNode operand = (IOperatorNode)rightNode;
					if(operand.getOperatorEnd() > opEnd){
						opEnd = operand.getOperatorEnd();
					}
					if (operand instanceof IBinaryOperatorNode) {
						rightNode = ((IBinaryOperatorNode)operand).getRightOperandNode();
					} else {
						rightNode = null;
					}
				}
			}
	    	
			if (opEnd > end) {
				end = opEnd;
			}
		}
		return end;
	}

	/**
	 * finds the correct start of a node. keeps adding the length of any
	 * operators till it finds the real start of the operator. Also checks till
	 * the start of the containing node for any opening brackets, parentheses
	 * or braces
	 * 
	 * @param document
	 *            document for scanning
	 * @param node
	 *            node to find the start for
	 * @param markerStart
	 *            initial start offset
	 * @param parent
	 *            containing node
	 * @return computed start offset
	 */
	public static int findNodeStart(IDocument document, IASNode node,int markerStart, IASNode parent) {
		int start = findOperatorStart(node, markerStart);
		int offset = 0;
		// The opening-bracket scan begins at the parent's start only when both nodes come from the
		// same source file. Otherwise it scans from document offset 0.
		if(node.getSourcePath().equals(parent.getSourcePath())){
			offset = parent.getStart();
		}
		try {
			String text = document.get(offset, start - offset);
			IASToken[] tokens = ScannerFactory.getScanner().getTokens(text);
			int j = tokens.length - 1;
			int tokenPosition = -1;
			// The scan walks backwards from start over a run of opening brackets, parentheses and
			// braces. It remembers the leftmost one seen before any other token stops the scan.
			for (; j >= 0; j--) {
				IASToken token = tokens[j];
				if (token.getText().equals("")) { //$NON-NLS-1$
					continue;
				} else if(token.getTokenKind() == IASToken.ASTokenKind.PAREN_OPEN
						|| token.getTokenKind() == IASToken.ASTokenKind.BRACKET_OPEN
						|| token.getTokenKind() == IASToken.ASTokenKind.SCOPE_OPEN){
					tokenPosition = j;
				}else{
					break;
				}
			}
			
			if (tokenPosition != -1) {
				IASToken token = tokens[tokenPosition];
				// Token starts are relative to offset, so offset is added back to get a document
				// position.
				start = offset + token.getStart();
			}
		} catch (BadLocationException e) {
			GlobalLog.log(e.getLocalizedMessage(), e);
		}

		return start;
	}

	/**
	 * finds the real start of the node. keeps subtracting the length of any
	 * operators till it finds the real start of the operator
	 * 
	 * @param node
	 *            node to find the start for
	 * @param markerStart
	 *            initial start offset
	 * @return computed start offset
	 */
	public static int findOperatorStart(IASNode node, int markerStart) {
		int start = markerStart;
		// Dynamic access nodes are left out here, so that the bracket in a[i] does not move the
		// start before a.
		if (!(node instanceof IDynamicAccessNode)
				&& (node instanceof IBinaryOperatorNode || node instanceof IUnaryOperatorNode)) {
			IOperatorNode operatorNode = (IOperatorNode)node;
			int opStart = operatorNode.getOperatorStart();

			if(node instanceof IBinaryOperatorNode){
				IBinaryOperatorNode binaryNode = (IBinaryOperatorNode)node;
				IExpressionNode leftNode = binaryNode.getLeftOperandNode();
				// This mirrors findOperatorEnd: it walks down the left operands and keeps the
				// smallest operator start.
				while (leftNode != null && leftNode instanceof IOperatorNode) {
					IOperatorNode operand = (IOperatorNode)leftNode;
					if(operand.getOperatorStart() < opStart){
						opStart = operand.getOperatorStart();
					}
					if (operand instanceof IBinaryOperatorNode) {
						leftNode = ((IBinaryOperatorNode)operand).getLeftOperandNode();
					} else {
						leftNode = null;
					}
				}
			}
			if (opStart < start) {
				start = opStart;
			}
		}
		return start;
	}
}
