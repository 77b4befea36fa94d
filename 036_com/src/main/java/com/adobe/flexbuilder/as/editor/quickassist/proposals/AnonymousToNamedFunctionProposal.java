package com.adobe.flexbuilder.as.editor.quickassist.proposals;

import org.apache.flex.compiler.common.ASModifier;
import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IBinaryOperatorNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IFunctionCallNode;
import org.apache.flex.compiler.tree.as.IFunctionNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.IMemberAccessExpressionNode;
import org.apache.flex.compiler.tree.as.IParameterNode;
import org.apache.flex.compiler.tree.as.IVariableNode;
import com.adobe.flexbuilder.as.editor.quickassist.QuickAssistMessages;
import com.adobe.flexbuilder.as.editor.quickassist.providers.QuickAssistUtil;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.CompletionInformation;
import com.adobe.flexbuilder.codemodel.tree.ExpressionNodeUtils;
import com.adobe.flexide.as.core.IASDataProvider;
import com.adobe.flexide.as.core.document.IFunctionTemplateElement;
import com.adobe.flexide.as.core.document.internal.AfterLastMethodLocationProcessor;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.mxml.core.EventHandlerUtility;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Image;

/**
 * This class represents a proposal to change an anonymous function into a named one.
 */
public class AnonymousToNamedFunctionProposal extends QuickAssistProposal
{
	/**
	 * The default name to use as a function name.
	 */
	private static final String DEFAULT_FUNCTION_NAME = "named";

	/**
	 * Common suffix used to create variable names.
	 */
	private static final String FUNCTION_SUFFIX = "Function";

	/**
	 * The node holding the anonymous function.
	 */
	private IASNode anonyFuncNode;

	/**
	 * Creates the proposal.
	 * 
	 * @param viewer
	 *            the source viewer visual.
	 * @param offset
	 *            offset
	 * @param containingNode
	 *            the node holding the anonymous function
	 */
	public AnonymousToNamedFunctionProposal(ISourceViewer viewer, int offset, IASNode containingNode)
	{
		super(viewer, offset);
		anonyFuncNode = containingNode;
		setDisplayString(QuickAssistMessages
				.getString("QuickAssist.AnonymousToNamed")); //$NON-NLS-1$
		setAdditionalProposalInfo(QuickAssistMessages
				.getString("QuickAssist.AnonymousToNamedInfo")); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.adobe.flexbuilder.as.editor.quickassist.proposals.QuickAssistProposal
	 * #getImage()
	 */
	@Override
	public Image getImage()
	{
		return FlexImageDatabase.get("correctionChange");
	}

	@Override
	public void apply(ITextViewer viewer, int offset)
	{
		IDocument document = viewer.getDocument();
		int startOffset = anonyFuncNode.getStart();
		int endOffset = anonyFuncNode.getEnd();

		Position startPosition = new Position(startOffset);
		String namedFunctionName = "";
		try
		{
			synchronized (CMFactory.getLockObject())
			{
				// The position is registered with the document so its offset follows the replace
				// below; startPosition is read again when the template is inserted.
				document.addPosition(startPosition);

				IFunctionNode actualAnonyFuncNode = (IFunctionNode) anonyFuncNode
						.getChild(0);

				// find the outermost enclosing function
				IFunctionNode upperFunction = (IFunctionNode) anonyFuncNode
						.getAncestorOfType(IFunctionNode.class);
				// The loop climbs to the outermost function, which is the class member that the
				// new method sits beside and whose static modifier it copies.
				while (upperFunction != null
						&& upperFunction
								.getAncestorOfType(IFunctionNode.class) != null)
				{
					upperFunction = (IFunctionNode) upperFunction
							.getAncestorOfType(IFunctionNode.class);

				}

				IASNode blockNode = actualAnonyFuncNode.getScopedNode();

				boolean eventHandler = isEventHandler();
				String guessedName = guessFunctionName(eventHandler);

				namedFunctionName = computeValidVariableName(
						actualAnonyFuncNode, guessedName);

				// The body is read before the replace, because the replace changes the offsets it
				// depends on.
				String body = document.get(blockNode.getStart(), blockNode.getEnd()
						- blockNode.getStart());
				// The end offset is exclusive, so the replaced range stops before the next character;
				// the whole anonymous function is swapped for a reference to the new name.
				document.replace(startOffset, endOffset - startOffset,
						namedFunctionName);

				IFunctionTemplateElement functionElement;
				if (eventHandler)
				{
					functionElement = ((BaseASModel) document)
							.createFunctionTemplateElement("com.adobe.flexide.as.core.codetemplates.generated.event_handler");
				}
				else
				{
					functionElement = ((BaseASModel) document)
							.createFunctionTemplateElement("com.adobe.flexide.as.core.codetemplates.generated.function");
				}

				functionElement.setNamespace("protected");

				// A static enclosing method can only reference a static function, so the static
				// modifier is copied over.
				if (upperFunction != null && upperFunction.hasModifier(ASModifier.STATIC))
				{
					functionElement.addModifier("static");
				}

				functionElement.setName(namedFunctionName);
				functionElement.setBody(body.trim());

				for (IParameterNode param : actualAnonyFuncNode
						.getParameterNodes())
				{
					functionElement
							.addParameter(param.getName(),
									param.getVariableType());
				}

				String returnType = actualAnonyFuncNode.getReturnType();
				// A missing return type becomes "*", the untyped return.
				if (returnType != null && returnType.length() > 0)
				{
					functionElement.setReturnType(returnType);
				}
				else
				{
					functionElement.setReturnType("*");
				}

				// The name position marks the reference just inserted at startOffset, so the call
				// site and the declaration can be edited together.
				Position namePosition = new Position(startOffset,
						namedFunctionName.length());
				functionElement.addPosition(
						"method_name",
						namePosition);

				((BaseASModel) document).insertFunctionTemplate(
						functionElement,
						startPosition.getOffset(),
						new AfterLastMethodLocationProcessor(), viewer, false,
						startPosition.offset);
			}
		}
		catch (BadLocationException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Is the anonymous function an event handler?
	 */
	private boolean isEventHandler()
	{
		IFunctionCallNode funcNode = (IFunctionCallNode) anonyFuncNode
				.getAncestorOfType(IFunctionCallNode.class);
		// Only an anonymous function passed somewhere inside a call can be an event handler, and
		// the completion info must also classify it as one.
		if (funcNode != null)
		{
			if (getViewer().getDocument() instanceof IASDataProvider)
			{
				IASDataProvider dataProvider = (IASDataProvider) getViewer()
						.getDocument();

				if (dataProvider != null)
				{
					// get the offset to find the completion information from
					ASOffsetInformation offsetInfo = dataProvider
							.getOffsetInformation(getOffset());

					if (offsetInfo != null)
					{
						CompletionInformation info = offsetInfo
								.getEventHandlerAssistInfo(anonyFuncNode);

						if (info != null
								&& info.getCategory() == CompletionInformation.CompletionCategory.EVENT_HANDLER)
						{
							return true;
						}
					}
				}
			}
		}
		return false;

	}

	/**
	 * Attempts to guess a function name to use based on context of the anynymous function
	 * 
	 * @param eventHandler	if anynymous function is an event handler
	 * @return the guessed name or the default name if it could not be guess.
	 */
	private String guessFunctionName(boolean eventHandler)
	{
		String preferredName = ""; //$NON-NLS-1$

		// The name is taken from context: the left side of an assignment, the declared variable,
		// or the called function. Every path except the event handler one gets the "Function"
		// suffix.
		if (anonyFuncNode.getParent() instanceof IBinaryOperatorNode)
		{
			IBinaryOperatorNode exp = (IBinaryOperatorNode) anonyFuncNode
					.getParent();
			if (ExpressionNodeUtils.getDefinition(exp.getLeftOperandNode()) != null)
			{
				preferredName = ExpressionNodeUtils.getDefinition(
						exp.getLeftOperandNode()).getBaseName();
			}
		}
		else if (anonyFuncNode.getParent() instanceof IVariableNode)
		{
			IVariableNode variableNode = (IVariableNode) anonyFuncNode
					.getParent();
			preferredName = variableNode.getName();

		}
		else if (anonyFuncNode.getAncestorOfType(IFunctionCallNode.class) != null)
		{
			IFunctionCallNode funcNode = (IFunctionCallNode) anonyFuncNode
					.getAncestorOfType(IFunctionCallNode.class);

			if (eventHandler)
			{

				IProject curProj = CMFactory.getManager()
						.getProjectForDocument(
								(IDocumentSpecification) getViewer()
										.getDocument());

				String eventName = QuickAssistUtil
						.getEventNameForEventHandlers(funcNode,
								curProj.getCompilerProject());

				// The event handler name is used as built and is neither defaulted nor suffixed;
				// for a call on a member chain such as a.b.addEventListener, the leftmost
				// identifier a becomes part of the name.
				preferredName = eventName + "Handler";

				if (funcNode.getChild(0) instanceof IMemberAccessExpressionNode)
				{
					// find the left most expression to base the handler name on
					IMemberAccessExpressionNode memberNode = (IMemberAccessExpressionNode) funcNode.getChild(0);
					while (memberNode.getLeftOperandNode() instanceof IMemberAccessExpressionNode)
					{
						// go to the most left operand
						memberNode = (IMemberAccessExpressionNode) memberNode
								.getLeftOperandNode();
					}

					IExpressionNode left = memberNode.getLeftOperandNode();
					if (left instanceof IIdentifierNode)
					{
						String varName = ((IIdentifierNode)left).getName();
						preferredName = EventHandlerUtility.getHandlerName(varName, eventName);
					}
				}

				// event handler names are used as is
				return preferredName;
			}
			else
			{
				preferredName = funcNode.getFunctionName();

				IExpressionNode nameNode = funcNode.getNameNode();

				if (nameNode instanceof IIdentifierNode)
				{
					// if the name node is just an identifier node, then we just grab the name
					preferredName = ((IIdentifierNode) nameNode).getName();
				}
				else if (nameNode instanceof IMemberAccessExpressionNode)
				{
					// grab the right operand
					// this should be either an identifier node or an array identifier node
					IExpressionNode rightNode = ((IMemberAccessExpressionNode) nameNode).getRightOperandNode();
		
					// if we are a properly formed x."y" member access expression then pull out name
					if (rightNode instanceof IIdentifierNode)
					{
						preferredName = ((IIdentifierNode) rightNode).getName();
					}
				}
			}
		}

		// An empty guess falls back to "named", giving "namedFunction".
		if (preferredName.isEmpty())
		{
			preferredName = DEFAULT_FUNCTION_NAME;
		}

		return preferredName + FUNCTION_SUFFIX;
	}

	/**
	 * Computes a variable name that is unique within the scope of the specified node and the document itself.
	 * 
	 * @param node
	 *            The node whose scope is searched
	 * @param name
	 *            The input name to verify
	 * @return Returns a variable name that is unique from the input String
	 */
	private String computeValidVariableName(IFunctionNode node, String name)
	{
		IProject project = CMFactory.getManager().getProjectForDocument(
				(IDocumentSpecification) getViewer().getDocument());
		IASScope scope = node.getScopedNode().getScope();

		// Every enclosing scope is searched, so the returned name does not clash with any visible
		// definition.
		return QuickAssistUtil.computeValidVariableName(
				project.getCompilerProject(), node, scope,
				ASDefinitionFilter.SearchScopeValue.ALL_SCOPES, name);
	}
}
