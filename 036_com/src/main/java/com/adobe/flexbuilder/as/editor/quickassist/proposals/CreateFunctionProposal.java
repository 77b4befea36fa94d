/*
 * Offers a quick-assist proposal that generates an ActionScript function from either a call
 * expression or a bare identifier. The constructors build the proposal label through
 * getFuncDisplayName, which also evaluates each call argument's type into argTypeList;
 * addParameters later reads that list by argument index, so the label must be built before apply
 * runs. apply fills a function template element with name, namespace, return type, body,
 * parameters and a static modifier while holding the code-model lock. It then inserts the element
 * through the MXML document's template insertion when the document is an MXMLDocument, and
 * otherwise, or when that insertion returns no region, through insertSimpleFunction.
 */
package com.adobe.flexbuilder.as.editor.quickassist.proposals;

import org.apache.flex.compiler.tree.as.IVariableNode;
import org.apache.flex.compiler.tree.as.IClassNode;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import org.apache.flex.compiler.tree.as.IFunctionNode;
import com.adobe.flexbuilder.codemodel.tree.ExpressionNodeUtils;
import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import com.adobe.flexbuilder.as.editor.quickassist.QuickAssistMessages;
import com.adobe.flexbuilder.as.editor.quickassist.providers.GenFromUsageUtilities;
import org.apache.flex.compiler.common.ASModifier;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.IASLanguageConstants;
import org.apache.flex.compiler.constants.INamespaceConstants;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IFunctionCallNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.ILiteralNode;
import org.apache.flex.compiler.tree.as.IMemberAccessExpressionNode;
import org.apache.flex.compiler.tree.as.IBinaryOperatorNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.IFunctionElement;
import com.adobe.flexide.as.core.document.IFunctionTemplateElement;
import com.adobe.flexide.as.core.document.internal.AfterCurrentMethodInserLocationProcessor;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.mxml.core.EventHandlerUtility;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.MalformedTreeException;

public class CreateFunctionProposal extends QuickAssistProposal 
{
	/**
	 * Only one source node is set: funcNode when built from a call, identifierNode otherwise (it
	 * stays null in the call constructor); every method branches on funcNode being null.
	 */
	private IFunctionCallNode funcNode = null;
	private IIdentifierNode identifierNode;
	private IDocument document;
	/**
	 * Set by apply only when the call name is a namespace access whose left operand resolves to a
	 * namespace definition; otherwise the element gets private.
	 */
	private String nameSpace = null; 
	/**
	 * Filled once by getFuncDisplayName during construction, in the same order as
	 * getArgumentNodes, which addParameters walks again.
	 */
	private List<String> argTypeList = new ArrayList<String>(); // types of the call arguments, in order

	public CreateFunctionProposal(ITextViewer textViewer, int offset, IFunctionCallNode funcNode)
	{
		super(textViewer, offset);
		document = textViewer.getDocument();
		this.funcNode = funcNode;
		setDisplayString(QuickAssistMessages.getString("QuickAssist.CreateFunction", getFuncDisplayName()));
		setAdditionalProposalInfo(QuickAssistMessages.getString("QuickAssist.CreateFunctionInfo"));
	}

	public CreateFunctionProposal(ITextViewer textViewer, int offset, IIdentifierNode node) 
	{
		super(textViewer, offset);
		this.funcNode = null;
		identifierNode = node;
		document = textViewer.getDocument();
		setDisplayString(QuickAssistMessages.getString("QuickAssist.CreateFunction", getFuncDisplayName()));
		setAdditionalProposalInfo(QuickAssistMessages.getString("QuickAssist.CreateFunctionInfo"));
	}

	/**
	 * Builds a label such as foo(int,Object). When the call reports an empty function name, the
	 * name is taken from the right identifier of a member access (a.foo) or of a namespace access
	 * (ns::foo). If the two argument types evaluate to int and null, the null falls back to Object
	 * and the label is "foo(int,Object)".
	 */
	private String getFuncDisplayName()
	{
		String display = null;
		if (funcNode != null)
		{
			display = funcNode.getFunctionName();
			if ("".equals(display))
			{
				IExpressionNode temp = funcNode.getNameNode();
				if (temp instanceof IMemberAccessExpressionNode) 
				{
					IExpressionNode right = ((IMemberAccessExpressionNode) temp).getRightOperandNode();
					if (right instanceof IIdentifierNode)
					{
						display = ((IIdentifierNode)right).getName();
					}
				}
				else if (temp instanceof IBinaryOperatorNode)
				{
					if (((IBinaryOperatorNode)temp).getOperator() == IBinaryOperatorNode.OperatorType.NAMESPACE_ACCESS)
					{
						IExpressionNode right = ((IBinaryOperatorNode) temp).getRightOperandNode();
						if (right instanceof IIdentifierNode)
						{
							display = ((IIdentifierNode)right).getName();
						}
					}
				}
			}
		}
		else
		{
			display = identifierNode.getName();			
		}

		display += "(";

		// collect the argument types
		String paramTypes = ""; 

		IExpressionNode[] args;

		if (funcNode != null)
		{
			args = funcNode.getArgumentNodes();
		}
		else
		{
			// The identifier form has no arguments, so its label ends in "()" and argTypeList
			// stays empty.
			args = new IExpressionNode[0];
		}

		for (int i = 0; i < args.length; i++)
		{
			IExpressionNode arg = args[i];

			String type = null;

			type = GenFromUsageUtilities.evalExpression(arg);

			if (type == null)
				type = IASLanguageConstants.Object;

			argTypeList.add(type);
			paramTypes+=type+","; 
		}

		// Removes the trailing comma, so "int,Object," becomes "int,Object"; with no arguments the
		// string is empty and stays as it is.
		if(! paramTypes.equalsIgnoreCase("") ){
			paramTypes = paramTypes.substring(0,paramTypes.length()-1);
		
		}

		display += paramTypes;

		display += ")";

		return display;
	}

	public void apply(ITextViewer textViewer, int offset) 
	{
		// The viewer's document is used directly as the AS model, so the cast assumes it
		// implements IASModel.
		IASModel model = (IASModel) document;

		IFunctionTemplateElement element = getFunctionElement(model);
		// now set the function name. 
		String funcName = null;
		if (funcNode != null)
		{
			funcName = funcNode.getFunctionName();

			if ("".equals(funcName))
			{
				IExpressionNode temp = funcNode.getNameNode();
				if (temp instanceof IMemberAccessExpressionNode) 
				{
					IExpressionNode right = ((IMemberAccessExpressionNode) temp).getRightOperandNode();

					if (right instanceof IIdentifierNode)
					{
						funcName = ((IIdentifierNode)right).getName();
					}
				}
				else if (temp instanceof IBinaryOperatorNode)
				{
					if (((IBinaryOperatorNode)temp).getOperator() == IBinaryOperatorNode.OperatorType.NAMESPACE_ACCESS)
					{
						IExpressionNode left = ((IBinaryOperatorNode)temp).getLeftOperandNode();

						// Resolving the namespace's definition reads the code model, so it runs
						// under the shared code-model lock.
						synchronized(CMFactory.getLockObject())
						{
							IDefinition def = ExpressionNodeUtils.getDefinition(left);
							if(def instanceof INamespaceDefinition){
								nameSpace = ((INamespaceDefinition)def).getBaseName();
							}
						}

						IExpressionNode right = ((IBinaryOperatorNode)temp).getRightOperandNode();
						if (right instanceof IIdentifierNode)
						{
							funcName = ((IIdentifierNode)right).getName();
						}
					}
				}
			}
		}
		else{
			funcName = identifierNode.getName();
		}

		element.setName(funcName);

		if( nameSpace != null){
			element.setNamespace(nameSpace);
		} else {
			element.setNamespace(INamespaceConstants.private_);
		}

		synchronized(CMFactory.getLockObject()) 
		{
			String returnType = null;

			if(funcNode != null){

				IASNode temp = funcNode.getParent();

				// A call whose parent is a scoped block node stands alone as a statement, so its
				// result is unused and the function returns void; otherwise the type is inferred
				// from how the result is used, with Object as the fallback.
				if (temp instanceof IScopedNode) 
				{
					returnType = IASLanguageConstants.void_;
				} 
				else 
				{
					returnType = GenFromUsageUtilities.determineIdentifierType(funcNode);

					if( returnType == null || (returnType.trim().equals("")) )
					 { 
						returnType = IASLanguageConstants.Object;
					}
				}
			}

			// Also catches the identifier form, where returnType is still null, so such functions
			// are always void.
			if(returnType == null || (returnType.trim().equalsIgnoreCase("")) ){
				returnType = IASLanguageConstants.void_;
			}

			element.setReturnType(returnType);

			String funcBody = GenFromUsageUtilities.getFuncBodyBasedOnRetType(returnType);

			// A null body leaves the template's own body in place.
			if(funcBody != null){
				element.setBody(funcBody);
			}

			// Only calls have arguments to turn into parameters.
			if(funcNode != null){
				addParameters(element);
			}

			if (hasStaticModifier()) {
				element.addModifier(ASModifier.STATIC.toString());
			}

			try 
			{
				IRegion region = null;

				// For MXML the method-name position starts at the adjusted caret offset, not at
				// the call, and spans the function name's length.
				if (document instanceof MXMLDocument) 
				{
					// insert function template

					int insertpos = -1;

					if(funcNode != null){
						insertpos = funcNode.getStart();
					}
					else{
						insertpos = identifierNode.getStart();
					}

					int adjustedOffset = EventHandlerUtility.adjustOffset(model,offset);

					Position position = new Position(adjustedOffset, funcName.length());
					element.addPosition("method_name", position);

					region = ((MXMLDocument) document).insertFunctionTemplate(element, insertpos, textViewer, false, false, insertpos);


					// A null region from the MXML insertion means the template was not placed
					// there, so the plain insertion is tried instead.
					if (region == null) {
						region = insertSimpleFunction(model, element, textViewer);
					}
				} 
				else 
				{
					region = insertSimpleFunction(model, element, textViewer);
				}
			} catch (MalformedTreeException e) {
				ActionScriptPlugin.log("Exception while creating function element",e);
			} catch (BadLocationException e) {
				ActionScriptPlugin.log("Exception while applying link mode for function templates",e);
			}
		}	
	}

	/**
	 * Subclasses may override this to supply a different template; this version uses the
	 * generated-function template id.
	 */
	protected IFunctionTemplateElement getFunctionElement(IASModel model)
	{
		return model.createFunctionTemplateElement("com.adobe.flexide.as.core.codetemplates.generated.function");
	}

	/**
	 * Marks the method-name span at the start of the call or identifier and inserts the template
	 * through the base model. An AfterCurrentMethodInserLocationProcessor decides the insertion
	 * point.
	 */
	private IRegion insertSimpleFunction (IASModel model, IFunctionTemplateElement template, ITextViewer textViewer) throws BadLocationException 
	{

		int insertPos =-1;
		if(funcNode != null){
			insertPos = funcNode.getStart();
		}
		else{
			insertPos = identifierNode.getStart();
		}

		Position methodNameRegion = new Position(insertPos,template.getName().length());

		template.addPosition("method_name", methodNameRegion);

		return ((BaseASModel)model).insertFunctionTemplate(template,insertPos,new AfterCurrentMethodInserLocationProcessor(),textViewer,false,insertPos);
	}

	/**
	 * Creates one parameter per call argument, typed from argTypeList at the same index.
	 * Unresolved arguments use their identifier name or paramN, literals use paramN, and other
	 * resolved arguments use the definition's base name, or paramN when that name is not a valid
	 * identifier. A repeated name gets the index appended: for foo(a, a) the parameters are a and
	 * a1.
	 */
	private void addParameters(IFunctionElement element)
	{
		IExpressionNode[] args = funcNode.getArgumentNodes();

		ArrayList<String> addedParamNames = new ArrayList<String>(args.length); // names already used, to avoid parameters with the same name

		for (int i = 0; i < args.length; i++) 
		{
			IExpressionNode arg = args[i];
			String paramName = null;
			IDefinition definition = ExpressionNodeUtils.getDefinition(arg);

			if(definition == null){

				if(arg instanceof IIdentifierNode){
					paramName = ((IIdentifierNode)arg).getName();
				}else{
					paramName = "param"+i;
				}

				if(addedParamNames.contains(paramName)){
					paramName = paramName+i;
				}

				element.addParameter(paramName,this.argTypeList.get(i));
				addedParamNames.add(paramName);
			}
			else{

				if(arg instanceof ILiteralNode){
					paramName = "param"+i;
					element.addParameter(paramName, this.argTypeList.get(i));
					addedParamNames.add(paramName);
				}else{

					paramName = definition.getBaseName();

					if(! CMFactory.getASIdentifierAnalyzer().isValidIdentifierName(paramName)){
						paramName = "param"+i;
					}

					if(addedParamNames.contains(paramName)){
						paramName = paramName+i;
					}

					// A class reference, such as passing a type name, gets paramN, replacing
					// whatever name was chosen above.
					if(definition instanceof IClassDefinition){
						paramName = "param"+i;
					}

					element.addParameter(paramName, this.argTypeList.get(i));
					addedParamNames.add(paramName);
				}
			}
		}
	} // function addParameters(IFunctionElement)

	/**
	 * The new function is static in three cases. The call initializes a variable that is static or
	 * sits outside any function. The enclosing function is static. Or the call sits in a scoped
	 * node whose parent is a class node.
	 */
	private boolean hasStaticModifier()
	{
		if(funcNode == null){
			return false;
		}

		IASNode temp = funcNode.getParent();

		if(temp instanceof IVariableNode)
		{
			IVariableNode variable = (IVariableNode)temp;
			//checking for static. 
			if (variable.hasModifier(ASModifier.STATIC) || temp.getAncestorOfType(IFunctionNode.class) == null)
				return true;
		}

		// The cast assumes the enclosing function node resolves to a function definition; a null
		// result skips this check.
		IFunctionDefinition parentFunc = (IFunctionDefinition) CodeModelSupport.getDefinition(funcNode.getAncestorOfType(IFunctionNode.class));

		if (parentFunc != null)
		{
			if (parentFunc.hasModifier(ASModifier.STATIC))
				return true;
		}

		temp = funcNode.getParent();

		if (temp instanceof IScopedNode && temp.getParent() instanceof IClassNode ){
			return true;
		}

		return false;
	} // function hasStaticModifier

	/**
	 * Uses the same icon as a private member, matching the private namespace that apply sets by
	 * default.
	 */
	public Image getImage() {

		return  FlexImageDatabase.get("private");
	}
}
