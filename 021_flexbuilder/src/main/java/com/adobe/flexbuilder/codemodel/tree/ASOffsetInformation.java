package com.adobe.flexbuilder.codemodel.tree;

import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IFunction;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.internal.testing.IAdaptableNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ArgumentNode;
import com.adobe.flexbuilder.codemodel.internal.tree.BlockNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ClassNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ContainerNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.FullNameNode;
import com.adobe.flexbuilder.codemodel.internal.tree.FunctionCallNode;
import com.adobe.flexbuilder.codemodel.internal.tree.FunctionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.GetterNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ITypedNode;
import com.adobe.flexbuilder.codemodel.internal.tree.IdentifierNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ImportNode;
import com.adobe.flexbuilder.codemodel.internal.tree.InterfaceNode;
import com.adobe.flexbuilder.codemodel.internal.tree.KeywordNode;
import com.adobe.flexbuilder.codemodel.internal.tree.MemberAccessExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.MemberedNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ModifiersNode;
import com.adobe.flexbuilder.codemodel.internal.tree.NodeBase;
import com.adobe.flexbuilder.codemodel.internal.tree.OperatorExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.PackageNode;
import com.adobe.flexbuilder.codemodel.internal.tree.SetterNode;
import com.adobe.flexbuilder.codemodel.internal.tree.TypeNode;
import com.adobe.flexbuilder.codemodel.internal.tree.VariableNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.IDocument;

/**
 * This is a helper class that can be used to return information about a
 * given offset within a document, such as completion and context information.
 * 
 * @see IASNode
 * 
 * @see CompletionInformation
 * @see ContextInformation
 */
public class ASOffsetInformation implements IAdaptableNode
{
	protected int fAdjustedOffset;
	protected int fActualOffset;
	protected String fDescription;
	protected NodeBase fRootNode;
	protected NodeBase fContainingNode;
	
	static Class classNodeType;
	static Class scopedNodeType;
	
	/**
	 * Create an instance. 
	 * 
	 * @param offset The offset within the document. 
	 * @param rootNode The root node of the tree.
	 */
	public ASOffsetInformation(int offset, IASNode rootNode)
	{
		init(offset, offset, "", rootNode); //$NON-NLS-1$
	}
	
	/**
	 * Create an instance. 
	 * 
	 * @param offset The offset within the document. 
	 * @param description A description of the event being offset. 
	 * @param rootNode The root node of the tree.
	 */
	public ASOffsetInformation(int offset, String description, IASNode rootNode)
	{
		init(offset, offset, description, rootNode);
	}

	/**
	 * Create an instance. 
	 * 
	 * @param adjustedOffset The offset used to find the containing node. 
	 * @param actualOffset The offset within the document. 
	 * @param rootNode The root node of the tree.
	 */
	public ASOffsetInformation(int adjustedOffset, int actualOffset, IASNode rootNode)
	{
		init(adjustedOffset, actualOffset, "", rootNode); //$NON-NLS-1$
	}

	/**
	 * Initializes the fields. This is shared across all constructors. 
	 */
	public void init(int adjustedOffset, int actualOffset, String description, IASNode rootNode)
	{
		fAdjustedOffset = adjustedOffset;
		fActualOffset = actualOffset;
		fDescription = description;
		fRootNode = (NodeBase)rootNode;
		// Resolved once here; every later query uses this node rather than searching the tree
		// again. The root must be a NodeBase or this cast throws.
		fContainingNode = fRootNode.getContainingNode(fAdjustedOffset);
	}
	
	/**
	 * Gets the node that the offset resides within.
	 * @return The node the offset resides within.
	 */
	public IASNode getContainingNode()
	{
		return fContainingNode;
	}
	
	/**
	 * Gets the nearest ancestor of the containing node that is of the specified type. 
	 * @param containingType The type of ancestor to find.
	 * @return The nearest ancestor of the type requested.
	 */
	public IASNode getContainingNodeOfType(Class containingType)
	{
		IASNode currentNode = getContainingNode();
		while (currentNode != null && !containingType.isInstance(currentNode))
			currentNode = currentNode.getParent();
		
		return currentNode;
	}
	
	/**
	 * Gets the root node of the tree. 
	 * @return The root node of the tree.
	 */
	public IASNode getRootNode()
	{
		return fRootNode;
	}
	
	/**
	 * Gets the character offset within the document where the identifier
	 * currently being typed within begins.
	 * 
	 * If the containing node is an identifier, keyword or operator node that
	 * spans the offset, its start (or the operator start) is used.
	 * 
	 * @param document The document being parsed/edited. This parameter is only
	 * needed in the case that the character index does not reside within and identifier or
	 * keyword.
	 * 
	 * @return The character offset within the document where the identifier
	 * begins.
	 */
	protected int getStartOfIdentifier(IDocument document)
	{
		// If the containing node is an identifier, keyword or operator node that
		// spans the offset, take the start from it.
		IASNode container = getContainingNode();
		// The node supplies the start only when the actual offset lies inside its span, ends
		// included. A node found through the adjusted offset may not cover the actual one.
		if ((container instanceof IdentifierNode || container instanceof KeywordNode || container instanceof OperatorExpressionNode) &&
			container.getStart() <= fActualOffset &&
			fActualOffset <= container.getEnd()) {
			if (container instanceof OperatorExpressionNode) {
				// When the cursor sits right at the operator's end, the operator text itself is
				// the prefix being typed. Anywhere else inside the expression the prefix is empty
				// and begins at the cursor.
				if (((OperatorExpressionNode)container).getOperatorEnd() == fActualOffset)
					return ((OperatorExpressionNode)container).getOperatorStart(); 
				else
					return fActualOffset;
			}
			else
				return container.getStart();
		} else {
			// Any exception from the document, such as an offset past its length, ends the scan
			// and falls back to the actual offset.
			try {
				// If the containing node does not relate to the current offset, 
				// it is possible we are at the start of a new identifier. We'll
				// have to search to be sure.
				for (int i = fActualOffset - 1; i >= 0; i--) {
					char c = document.getChar(i);
					if (!Character.isJavaIdentifierPart(c)) {
						return i + 1;
					}
				}
			} catch (Exception e) { }
			return fActualOffset;
		}
	}
	
	/**
	 * Gets the start position of a node without "undoing" the fuzzy offset determination done
	 * for offsets.
	 * @param node The node to find the start of.
	 * @return The start position of the node.
	 */
	protected int getStartOfNode(IASNode node)
	{
		// This checks the actual offset, not the adjusted one, so a node found only through the
		// adjusted offset does not pull the replacement start backwards. A null node also gives
		// the actual offset.
		if (node != null && node.getStart() <= fActualOffset && fActualOffset <= node.getEnd())
			return node.getStart();
		
		return fActualOffset;
	}
	
	/**
	 * Gets the offset's context information. The context information is used 
	 * when within method arguments to determine what arguments are being provided.
	 * @return The context information, or null if there is none.
	 */
	public ContextInformation getContextInfo()
	{
		ContextInformation contextInfo = null;
		IASNode container = getContainingNode();
			
        // The walk stops at the first BlockNode. Argument lists outside the enclosing block, such
        // as a call that wraps a closure body, are never used for context.
        while (container != null && contextInfo == null && !(container instanceof BlockNode))
        {
            // See if we are within the arguments node of a function call.
            if (container instanceof ContainerNode && container.getParent() instanceof FunctionCallNode && ((FunctionCallNode)container.getParent()).getArgumentsNode() == container)
                contextInfo = getFunctionCallContextInfo((FunctionCallNode)container.getParent());
                
            // See if we are within the arguments node of a function definition.
            else if (container instanceof ContainerNode && container.getParent() instanceof FunctionNode && ((FunctionNode)container.getParent()).getArgumentsNode() == container)
                contextInfo = getFunctionContextInfo((FunctionNode)container.getParent());
                
            container = container.getParent();
        }
        
        return contextInfo;
	}
	
	/**
	 * Gets the function call's context information. The context information is used 
	 * when within method arguments to determine what arguments are being provided.
	 * @param functionCallNode The function call node to extract context information from. 
	 * @return Context information for the function call.
	 */
	 protected ContextInformation getFunctionCallContextInfo(FunctionCallNode functionCallNode)
	 {
		IDefinition[] definitions = functionCallNode.getNameNode().getDefinitions();  
		// Without a resolved definition for the called name there is nothing to show, so null is
		// returned.
		if (definitions != null && definitions.length > 0) 
			return new ContextInformation(ContextInformation.ContextCategory.FUNCTION_CALL, functionCallNode.getArgumentsNode().getStart(), definitions);
		else
			return null;
	 }

	/**
	 * Gets the function's context information. The context information is used 
	 * when within method arguments to determine what arguments are being provided.
	 * @param functionNode The function node to extract context information from. 
	 * @return Context information for the function.
	 */
	protected ContextInformation getFunctionContextInfo(FunctionNode functionNode)
	{
		ContextInformation contextInfo = null;
		
		// The argument span is checked again here because the override list only applies while the
		// cursor is between the parentheses.
		if (functionNode.getArgumentsNode().getStart() <= fActualOffset && fActualOffset <= functionNode.getArgumentsNode().getEnd())
		{
			IDefinition[] definitions = getFunctionOverrideDefinitions(functionNode);
			if (definitions != null)
				contextInfo = new ContextInformation(ContextInformation.ContextCategory.OVERRIDE_FUNCTION, functionNode.getArgumentsNode().getStart(), definitions);
		}
		
		return contextInfo;
	}
	
	/**
	 * Gets the offset's completion information. The completion information is used 
	 * to provide auto-completion proposals (such as "auto-completion" while 
	 * typing or modifier, variable, and class type completions).
	 * @param document The document that contains the character offset (used when 
	 * the actual offset does not reside in the middle of an identifier).
	 * 
	 * @return The completion information.
	 */
	public CompletionInformation getCompletionInfo(IDocument document)
	{
		// Look for an ancestor that can provide specific completion information.
		CompletionInformation assistInfo = null;
		IASNode container = getContainingNode();
		// First pass: the nearest ancestor that yields specific information wins. Order matters,
		// because a node can match only one branch and the first non-null result is returned. The
		// walk does not go past the enclosing block.
		while (container != null && assistInfo == null && !(container instanceof BlockNode))
		{
			if (container instanceof MemberAccessExpressionNode)
				assistInfo = getMemberAccessAssistInfo(document, (MemberAccessExpressionNode)container);
			else if (container instanceof VariableNode)
				assistInfo = getVariableAssistInfo((VariableNode)container);
			else if (container instanceof ArgumentNode)
				assistInfo = getArgumentNodeAssistInfo((ArgumentNode)container, CompletionInformation.CompletionCategory.ARGUMENT_TYPE);
			else if (container instanceof FunctionNode)
				assistInfo = getFunctionAssistInfo((FunctionNode)container);
			else if (container instanceof FunctionCallNode)
				assistInfo = getFunctionCallAssistInfo((FunctionCallNode)container);
			else if (container instanceof ClassNode)
				assistInfo = getClassAssistInfo((ClassNode)container);
			else if (container instanceof InterfaceNode)
				assistInfo = getInterfaceAssistInfo((InterfaceNode)container);
			else if (container instanceof OperatorExpressionNode)
				assistInfo = getOperatorAssistInfo(document, (OperatorExpressionNode)container);
			else if (container instanceof ImportNode)
				assistInfo = getImportAssistInfo(document, (ImportNode)container);
			else if (container instanceof PackageNode)
				assistInfo = getPackageAssistInfo((PackageNode)container);
			
			if (assistInfo != null)
				return assistInfo;

			container = container.getParent();
		}
		
		// If a specific completion didn't occur, just suggest local variables available
		for (container = getContainingNode(); container != null && assistInfo == null; container = container.getParent())
		{
			if (container instanceof VariableNode && ((VariableNode)container).hasEqualsOperator() && ((VariableNode)container).getEqualsOperatorEnd() <= fActualOffset)
				return getLocalVariableAssistInfo(document, container);
			else if (container instanceof ArgumentNode && ((ArgumentNode)container).hasEqualsOperator() && ((ArgumentNode)container).getEqualsOperatorEnd() <= fActualOffset)
				return getLocalVariableAssistInfo(document, container);
			else if (container instanceof IDefinition)
				return null;
			else if (container instanceof ModifiersNode)
				return null;
			else if (container instanceof ImportNode)
				return null;
			else if (container instanceof BlockNode)
				return getLocalVariableAssistInfo(document, container);
		}

		return null;
	}
	
	/**
	 * Gets completion information for local variables for the specified node. The
	 * category is the static variant when the node is in a static context.
	 * @param document The document that contains the character offset (used when 
	 * the actual offset does not reside in the middle of an identifier).
	 * @param context The context node (this is the node that defines the local scope).
	 * @return The variable completion information.
	 */
	protected CompletionInformation getLocalVariableAssistInfo(IDocument document, IASNode context)
	{
		boolean isStatic = false;
		// A static context limits suggestions to the static variant of local-variable completion.
		if (context instanceof NodeBase)
			isStatic = ((NodeBase)context).isInStaticContext();
			
		return new CompletionInformation(isStatic ? 
			CompletionInformation.CompletionCategory.STATIC_LOCAL_VARIABLE : CompletionInformation.CompletionCategory.LOCAL_VARIABLE, getStartOfIdentifier(document), null, "");
			
	}
	
	/**
	 * Gets completion information for the potential part of the tree that is being 
	 * arrived at. The right part of the member access expression is what is being
	 * offset, while everything to the left of it is used to look up the first part of 
	 * the expression -- for example, in Foo.bar[0]["derf"]--if we're located on the
	 * node "derf", the value of the "left" child expression is everything to "Foo.bar[0]."
	 * @param document The document that contains the character offset (used when 
	 * the actual offset does not reside in the middle of an identifier).
	 * @param memberNode The member access expression node to provide completion information for.
	 * @return The member access completion information.
	 */
	protected CompletionInformation getMemberAccessAssistInfo(IDocument document, MemberAccessExpressionNode memberNode)
	{
		ASDefinitionFilter.ClassificationValue classification = ASDefinitionFilter.ClassificationValue.ALL;
		CompletionInformation.CompletionCategory category = CompletionInformation.CompletionCategory.MEMBER_ACCESS;
		
		IASNode wholeExpression = memberNode;
		// Climbs to the outermost member-access node so that the parent test below sees the whole
		// dotted expression, for example all of "a.b.c", not just "b.c".
		while (wholeExpression.getParent() instanceof MemberAccessExpressionNode)
			wholeExpression = wholeExpression.getParent();
		
		IASNode context = wholeExpression != null ? wholeExpression.getParent() : null;
		if (context != null)
		{
			// Make sure we are in an appropriate location for member access
			if (context instanceof PackageNode && ((PackageNode)context).getNameNode() == wholeExpression)
				return getPackageAssistInfo((PackageNode)context);
			else if (context instanceof ImportNode && ((ImportNode)context).getTargetPackageNode() == wholeExpression)
			{
				classification = ASDefinitionFilter.ClassificationValue.ALL;
				category = CompletionInformation.CompletionCategory.IMPORTED_PACKAGE;
			}
			else if (context instanceof ClassNode && ((ClassNode)context).getBaseClassNode() == wholeExpression)
			{
				classification = ASDefinitionFilter.ClassificationValue.CLASSES_AND_PACKAGES;
				category = CompletionInformation.CompletionCategory.BASE_CLASS_NAME;
			}
			else if (context instanceof ContainerNode && context.getParent() instanceof ClassNode && ((ClassNode)context.getParent()).getInterfacesNode() == wholeExpression)
			{
				classification = ASDefinitionFilter.ClassificationValue.INTERFACES_AND_PACKAGES;
				category = CompletionInformation.CompletionCategory.IMPLEMENTED_INTERFACE_NAME;
			}
			else if (context instanceof ContainerNode && context.getParent() instanceof InterfaceNode && ((InterfaceNode)context.getParent()).getBaseInterfacesNode() == wholeExpression)
			{
				classification = ASDefinitionFilter.ClassificationValue.INTERFACES_AND_PACKAGES;
				category = CompletionInformation.CompletionCategory.BASE_INTERFACE_NAME;
			}
			else if (context instanceof OperatorExpressionNode && ((OperatorExpressionNode)context).getOperatorText().equals("as") && ((OperatorExpressionNode)context).getRight() == wholeExpression)
			{
				classification = ASDefinitionFilter.ClassificationValue.CLASSES_INTERFACES_AND_PACKAGES;
				category = CompletionInformation.CompletionCategory.AS_TYPE;
			}
			else if (context instanceof OperatorExpressionNode && ((OperatorExpressionNode)context).getOperatorText().equals("is") && ((OperatorExpressionNode)context).getRight() == wholeExpression)
			{
				classification = ASDefinitionFilter.ClassificationValue.CLASSES_INTERFACES_AND_PACKAGES;
				category = CompletionInformation.CompletionCategory.IS_TYPE;
			}
			else if (context instanceof FunctionCallNode && ((FunctionCallNode)context).getNewKeywordNode() != null && ((FunctionCallNode)context).getNameNode() == wholeExpression)
			{
				classification = ASDefinitionFilter.ClassificationValue.CLASSES_AND_PACKAGES;
				category = CompletionInformation.CompletionCategory.CONSTRUCTOR_NAME;
			}
			else if (context instanceof VariableNode && ((VariableNode)context).getTypeNode() == wholeExpression)
			{
				classification = ASDefinitionFilter.ClassificationValue.CLASSES_INTERFACES_AND_PACKAGES;
				category = CompletionInformation.CompletionCategory.VARIABLE_TYPE;
			}
			else if (context instanceof ArgumentNode && ((ArgumentNode)context).getTypeNode() == wholeExpression)
			{
				classification = ASDefinitionFilter.ClassificationValue.CLASSES_INTERFACES_AND_PACKAGES;
				category = CompletionInformation.CompletionCategory.ARGUMENT_TYPE;
			}
			else if (context instanceof FunctionNode && ((FunctionNode)context).getTypeNode() == wholeExpression)
			{
				classification = ASDefinitionFilter.ClassificationValue.CLASSES_INTERFACES_AND_PACKAGES;
				category = CompletionInformation.CompletionCategory.FUNCTION_RETURN_TYPE;
			}
		}
	
		// Members are offered only once the cursor is at or past the end of the dot operator.
		if (memberNode.getOperatorEnd() <= fActualOffset)
		{
			ExpressionNode object = memberNode.getLeft();
			if (object != null)
			{
				ASDefinitionCache cache = new ASDefinitionCache();
				IDefinition temp = object.getDefinition(cache);
				ASDefinitionFilter memberFilter = ASDefinitionFilter.createMemberFilter(object, classification, cache);
				// A class named after "extends" cannot be final, so final members are dropped from
				// the filter.
				if (category == CompletionInformation.CompletionCategory.BASE_CLASS_NAME)
 					memberFilter.setExcludedModifier("final");
 					
				// A variable on the left is replaced by its declared type, so that the members of
				// that type are listed.
				if (temp != null && temp instanceof IVariable)
					temp = ((IVariable)temp).resolveVariableType(cache);
					
				boolean isImport = (category == CompletionInformation.CompletionCategory.IMPORTED_PACKAGE);
					
				// In an import, a class or interface on the left has no sub-package to list, so
				// nothing is offered.
				if (isImport && (temp instanceof IClass || temp instanceof IInterface))
					temp = null;
						
				if (temp != null && temp instanceof MemberedNode)
				{
					MemberedNode objectDefinition = (MemberedNode)temp;
					IDefinition[] members = objectDefinition.getAllMembers(memberFilter, cache);
					ArrayList realMembers = new ArrayList();
					for (int i = 0; i < members.length; i ++)
					{
						// Implicit members and constructors are left out of member-access
						// proposals.
						if (!members[i].isImplicit() && !(members[i] instanceof IFunction && ((IFunction)members[i]).isConstructor()))
							realMembers.add(members[i]);
					}
					
					members = (IDefinition[])realMembers.toArray(new IDefinition[0]);
					// For imports the trailing "*" lets "import a.b.*" be completed.
					return new CompletionInformation(category, getStartOfNode(memberNode.getRight()), members, isImport ? "*" : "");
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Gets completion information for a typed argument. If the colon operator appears before the actual
	 * offset (and the offset is not past the equals operator), it will provide types. 
	 * @param argumentNode The argument node that could contain completion information.
	 * @param category The completion category to report.
	 * @return The argument completion information.
	 */
	protected CompletionInformation getArgumentNodeAssistInfo(ArgumentNode argumentNode, CompletionInformation.CompletionCategory category)
	{
		// Past the '=' the cursor is in the default value, not in the type, so type completion
		// does not apply. The comparison uses the start of '=', so a cursor exactly at that start
		// still counts as being in the type part.
		if (argumentNode.hasEqualsOperator() && fActualOffset > argumentNode.getEqualsOperatorStart())
			return null;
			
		return getTypedNodeAssistInfo(argumentNode, category);
	}
	
	/**
	 * Gets completion information for a node that is typed. If the colon operator appears before the
	 * actual offset, all available classes and interfaces (and void) are suggested as types.
	 * @param typedNode The node that is typed.
	 * @param category The completion category to report.
	 * @return The typed node completion information.
	 */
	protected CompletionInformation getTypedNodeAssistInfo(ITypedNode typedNode, CompletionInformation.CompletionCategory category)
	{
		boolean hasTypeOperator = typedNode.hasTypeOperator();
		int typeOperatorEnd = typedNode.getTypeOperatorEnd();
		// This needs a ':' whose end lies at or before the cursor. In "x:|" the cursor sits at the
		// operator end and qualifies.
		if (hasTypeOperator && typeOperatorEnd <= fActualOffset)
		{
			// We are in the type part of the node
			ASDefinitionFilter filter = ASDefinitionFilter.createAllClassesAndInterfacesFilter(fContainingNode);
			return new CompletionInformation(category, getStartOfNode(typedNode.getTypeNode()), getAvailableDefinitions(filter, true), "");
		}
		
		return null;
	}
	
	/**
	 * Gets completion information for a variable.
	 * @param variableNode The variable node that could contain completion information.
	 * @return The variable type completion information.
	 */
	protected CompletionInformation getVariableAssistInfo(VariableNode variableNode)
	{
		if (variableNode.hasEqualsOperator() && fActualOffset > variableNode.getEqualsOperatorStart())
			return null;
			
		return getTypedNodeAssistInfo(variableNode, CompletionInformation.CompletionCategory.VARIABLE_TYPE);
	}
	
	/**
	 * Checks whether a function is an interface method declaration.
	 * @param functionNode The function node to check.
	 * @return true if the function is an interface definition.
	 */
	protected boolean isInterfaceMethod(FunctionNode functionNode)
	{
		if (functionNode.getParent() != null && functionNode.getParent().getParent() instanceof InterfaceNode)
			return true;
		
		// If the grandparent isn't an interface...
		return false;
	}

	/**
	 * Returns all definitions "overridable" by the specified function node. 
	 * @param functionNode The function node to check.
	 * @return The list of function definitions that it can override.
	 */
	 protected IDefinition[] getFunctionOverrideDefinitions(FunctionNode functionNode)
	 {
		// If this function isn't marked as an override function...
		if (!functionNode.hasModifier("override"))
			return null;
		
		// If this function doesn't have a class node...
		Class nodeClass = classNodeType;
		// The Class object is loaded lazily and cached in a static field. An unsynchronized race
		// only repeats the same lookup. A missing class becomes an Error, not a null result.
		if (nodeClass == null)
		{
			try
			{
				nodeClass = Class.forName("com.adobe.flexbuilder.codemodel.internal.tree.ClassNode");
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			classNodeType = nodeClass;
		}
		IASNode curNode = functionNode.getAncestorOfType(nodeClass);
		if (curNode == null)
			return null;
		
		// Try to figure out the keyword right before the code offset -- is it function, set, or get?
		boolean includeGetters, includeSetters, includeFunctions;
		includeGetters = includeSetters = includeFunctions = false;
		
		KeywordNode triggerKeyword = null;
		// Cursor right after "get" (end equals offset) means "function" may still be typed, so
		// plain functions are offered. Further on, only getters are offered. The cursor before the
		// keyword's end gives nothing.
		if (functionNode instanceof GetterNode) {
			triggerKeyword = ((GetterNode)functionNode).getGetKeywordNode();
			if (triggerKeyword == null || triggerKeyword.getEnd() > fActualOffset)
				return null;
			if (triggerKeyword.getEnd() == fActualOffset)
				includeFunctions = true;
			else
				includeGetters = true;
		}
		else if (functionNode instanceof SetterNode) {
			triggerKeyword = ((SetterNode)functionNode).getSetKeywordNode();
			if (triggerKeyword == null || triggerKeyword.getEnd() > fActualOffset)
				return null;
			if (triggerKeyword.getEnd() == fActualOffset)
				includeFunctions = true;
			else
				includeSetters = true;
		}
		else {
			triggerKeyword = functionNode.getFunctionKeywordNode();
			// For plain functions the cursor must be strictly past the keyword. Unlike get and
			// set, an offset equal to the keyword's end returns null.
			if (triggerKeyword == null || triggerKeyword.getEnd() >= fActualOffset)
				return null;
			includeFunctions = true;
		}
		
		// Within the arguments, only members with the same name are wanted
		String functionName = functionNode.getName();
		boolean exactNameMatch = false;
		// Inside the argument list only overloads with the function's own name are looked up.
		if (functionNode.getArgumentsNode().getStart() <= fActualOffset && fActualOffset <= functionNode.getArgumentsNode().getEnd())
			exactNameMatch = true;
		
		ClassNode classNode = (ClassNode)curNode;
		ASDefinitionCache cache = new ASDefinitionCache();
		// The filter is anchored at the superclass name. The second query narrows it to immediate
		// members, so the class's own methods can be excluded.
		ASDefinitionFilter filter = ASDefinitionFilter.createMemberFilter(classNode.getSuperNode().getNameNode(), ASDefinitionFilter.ClassificationValue.FUNCTIONS, cache);
		IDefinition[] allMethods = exactNameMatch ? classNode.getAllMembersByName(functionName, filter) : classNode.getAllMembers(filter, cache);
		filter.setSearchScopeRule(ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS);
		// setSearchScopeRule changes the filter that the first query also used, so the two queries
		// must stay in this order.
		IDefinition[] immediateMembers = exactNameMatch ? classNode.getAllMembersByName(functionName, filter) : classNode.getAllMembers(filter, cache);
			
		// Filter out all the immediate members since we don't inherit them
		List excludeMethods = Arrays.asList(immediateMembers);
		if (allMethods != null && allMethods.length > 0)
		{
			ArrayList inheritedMethods = new ArrayList();
			for (int i = 0; i < allMethods.length; i ++)
			{
				// Only functions count. Interface declarations are skipped because they carry no
				// implementation to override.
				if (allMethods[i] instanceof FunctionNode && !isInterfaceMethod((FunctionNode)allMethods[i]))
				{
					if (allMethods[i] instanceof GetterNode)
					{
						if (includeGetters && !excludeMethods.contains(allMethods[i]))
							inheritedMethods.add(allMethods[i]);
					}
					else if (allMethods[i] instanceof SetterNode)
					{
						if (includeSetters && !excludeMethods.contains(allMethods[i]))
							inheritedMethods.add(allMethods[i]);
					}
					else if (includeFunctions)
					{		
						// Constructors and implicit functions cannot be overridden.
						if (!excludeMethods.contains(allMethods[i]) && !((FunctionNode)allMethods[i]).isConstructor() && !allMethods[i].isImplicit())
							inheritedMethods.add(allMethods[i]);
					}
				}
			}
			
			// An empty array, not null, comes back when nothing qualifies and the class has
			// members. Null is returned only when the lookup itself gives none.
			IDefinition[] definitions = (IDefinition[])inheritedMethods.toArray(new IDefinition[0]);
			return definitions;
		}

		return null;
	}
	
	/**
	 * Gets completion information for a function.
	 * @param functionNode The function node that could contain completion information.
	 * @return The function completion information.
	 */
	protected CompletionInformation getFunctionAssistInfo(FunctionNode functionNode)
	{
		// First check whether we are in the return type, and if so, show the types.
		CompletionInformation assistInfo = getTypedNodeAssistInfo(functionNode, CompletionInformation.CompletionCategory.FUNCTION_RETURN_TYPE);
		if (assistInfo != null)
			return assistInfo;

		// Validate that we are within the function's name node, or that the actual offset
		// is not past the end of the name. This will allow us to handle function
		// completion when the *last* character is typed.

		if (functionNode.getNameNode().looselyContains(fActualOffset) || fActualOffset <= functionNode.getNameEnd()) {

			IDefinition[] definitions = getFunctionOverrideDefinitions(functionNode);
			if (definitions != null) {
				int replacementOffset = fActualOffset;

				IASNode node = functionNode.getNameNode();
				// The node start is used only when it does not lie beyond the cursor. Otherwise
				// the cursor stays the base.
				if (node != null && node.getStart() <= fActualOffset)
					replacementOffset = node.getStart();

				// Replace the first identifier character without removing preceeding
				// modifiers (public, private, etc.)
				replacementOffset ++;

				return new CompletionInformation(CompletionInformation.CompletionCategory.OVERRIDE_FUNCTION_NAME, replacementOffset, definitions, "");
			}
		}
		return null; 
	}
	
	
	/**
	 * Gets completion information for a function call node. The function call node occurs when
	 * using new on a class definition, or just calling a function directly.
	 * 
	 * @param functionCall The function call node that could contain completion information.
	 * @return The function call completion information.
	 */
	protected CompletionInformation getFunctionCallAssistInfo(FunctionCallNode functionCall)
	{
		ExpressionNode functionNameNode = functionCall.getNameNode();

		// If it is a new definition
		if (functionCall.getNewKeywordNode() != null && functionCall.getNewKeywordNode().getStart() != functionCall.getNewKeywordNode().getEnd() &&
			functionCall.getNewKeywordNode().getEnd() < fActualOffset &&
			functionNameNode != null && (functionNameNode.looselyContains(fActualOffset) || fActualOffset < functionNameNode.getStart()))
		{
			ASDefinitionFilter filter = ASDefinitionFilter.createAllClassesFilter(fContainingNode);
			return new CompletionInformation(CompletionInformation.CompletionCategory.CONSTRUCTOR_NAME, getStartOfNode(functionCall.getNameNode()), getAvailableDefinitions(filter, false), "");
		}
		// If it is an addEventListener
		else if (functionNameNode instanceof MemberAccessExpressionNode &&
					((MemberAccessExpressionNode)functionNameNode).getRight() instanceof IdentifierNode &&
					(((IdentifierNode)((MemberAccessExpressionNode)functionNameNode).getRight()).getText().equals("addEventListener") ||
					((IdentifierNode)((MemberAccessExpressionNode)functionNameNode).getRight()).getText().equals("removeEventListener") || 
					((IdentifierNode)((MemberAccessExpressionNode)functionNameNode).getRight()).getText().equals("getStyle") ||
					((IdentifierNode)((MemberAccessExpressionNode)functionNameNode).getRight()).getText().equals("setStyle")) &&
					functionCall.getArgumentsNode().getStart() == fAdjustedOffset)
		{
			ExpressionNode object = ((MemberAccessExpressionNode)functionNameNode).getLeft();
			ASDefinitionCache cache = new ASDefinitionCache();
			IDefinition objectDefinition = object.getDefinition(cache);
			if (objectDefinition instanceof IVariable)
				objectDefinition = ((IVariable)objectDefinition).resolveVariableType(cache);
				
			// getStyle and setStyle reach this point but end in null. Only the names ending in
			// "EventListener" produce listener proposals.
			if (objectDefinition instanceof IClass && ((IdentifierNode)((MemberAccessExpressionNode)functionNameNode).getRight()).getText().endsWith("EventListener"))
			{
				return new CompletionInformation(CompletionInformation.CompletionCategory.EVENT_LISTENERS, fActualOffset, new IDefinition[] { objectDefinition }, "");
			}
			else
				return null;
		}
		
		return null;
	}
	
	/**
	 * Gets completion information from a class declaration statement. The completion information
	 * will be filled if the cursor is within the base class node or an implemented interface of a class.
	 * @param classNode The class node that could contain completion information.
	 * @return The class node completion information.
	 */
	public CompletionInformation getClassAssistInfo(ClassNode classNode)
	{
		ExpressionNode baseClassNode = classNode.getBaseClassNode();
		// A zero-length "extends" keyword is ignored, and the cursor must be strictly past it and
		// within the base-class expression.
		if (classNode.getExtendsKeywordNode() != null && classNode.getExtendsKeywordNode().getStart() != classNode.getExtendsKeywordNode().getEnd() &&
			classNode.getExtendsKeywordNode().getEnd() < fActualOffset &&
			baseClassNode != null && baseClassNode.looselyContains(fActualOffset))
		{
			ASDefinitionFilter filter = ASDefinitionFilter.createAllClassesFilter(fContainingNode);
			filter.setExcludedModifier("final");
			return new CompletionInformation(CompletionInformation.CompletionCategory.BASE_CLASS_NAME, getStartOfNode(classNode.getBaseClassNode()), getAvailableDefinitions(filter, false), "");
		}
		// See if we are in the interfaces implemented by the class     
		else
		{
			ContainerNode interfacesNode = classNode.getInterfacesNode();
			if (classNode.getImplementsKeywordNode() != null && classNode.getImplementsKeywordNode().getStart() != classNode.getImplementsKeywordNode().getEnd() &&
				classNode.getImplementsKeywordNode().getEnd() < fActualOffset &&
				interfacesNode != null)
			{
				// The first implemented interface that loosely contains the cursor decides the
				// proposals. When none contains it, null is returned.
				for (int i = 0; i < interfacesNode.getChildCount(); i ++)
				{
					ExpressionNode interfaceNode = (ExpressionNode)interfacesNode.getChild(i);
					if (interfaceNode != null && interfaceNode.looselyContains(fActualOffset))
					{
						ASDefinitionFilter filter = ASDefinitionFilter.createAllInterfacesFilter(fContainingNode);
						return new CompletionInformation(CompletionInformation.CompletionCategory.IMPLEMENTED_INTERFACE_NAME, getStartOfNode(interfaceNode), getAvailableDefinitions(filter, false), "");
					}
				}
				
				return null;
			}
		}
	
		return null;
	}
	
	/**
	 * Gets the interface completion information for an interface definition. This occurs when
	 * the cursor is in one of the interfaces that the interface definition extends.
	 * @param interfaceDefinition The interface definition to check.
	 * @return The interface completion information.
	 */
	public CompletionInformation getInterfaceAssistInfo(InterfaceNode interfaceDefinition)
	{
		ContainerNode baseInterfacesNode = interfaceDefinition.getBaseInterfacesNode();
		// The same rules as for classes: the keyword must be non-empty and before the cursor, and
		// the first base interface that loosely contains the cursor wins.
		if (interfaceDefinition.getExtendsKeywordNode() != null && interfaceDefinition.getExtendsKeywordNode().getStart() != interfaceDefinition.getExtendsKeywordNode().getEnd() &&
			interfaceDefinition.getExtendsKeywordNode().getEnd() < fActualOffset &&
			baseInterfacesNode != null)
		{
			for (int i = 0; i < baseInterfacesNode.getChildCount(); i ++)
			{
				ExpressionNode interfaceNode = (ExpressionNode)baseInterfacesNode.getChild(i);
				if (interfaceNode != null && interfaceNode.looselyContains(fActualOffset))
				{
					ASDefinitionFilter filter = ASDefinitionFilter.createAllInterfacesFilter(fContainingNode);
					return new CompletionInformation(CompletionInformation.CompletionCategory.BASE_INTERFACE_NAME, getStartOfNode(interfaceNode), getAvailableDefinitions(filter, false), "");
				}
			}
				
			return null;
		}
		
		return null;
	}
	
	/**
	 * Gets the completion information for an operator node. This occurs if the cursor is within
	 * an "is" or "as" node.
	 * @param document The document that contains the character offset.
	 * @param operatorNode The operator node to check.
	 * @return The operator node completion information.
	 */
	public CompletionInformation getOperatorAssistInfo(IDocument document, OperatorExpressionNode operatorNode)
	{
		String operatorText = operatorNode.getOperatorText();
		CompletionInformation.CompletionCategory category = null;
		boolean needTypes = false;
		if (operatorText.equals("as"))
		{
			// If we are within the "as" operator (and not immediately after)...
			if (operatorNode.getOperatorEnd() != fActualOffset)
			{
				needTypes = true;
				category = CompletionInformation.CompletionCategory.AS_TYPE;
			}
		}
		else if (operatorText.equals("is"))
		{
			// If we are within the "is" operator (and not immediately after)...
			if (operatorNode.getOperatorEnd() != fActualOffset)
			{
				needTypes = true;
				category = CompletionInformation.CompletionCategory.IS_TYPE;
			}
		}
		
		// If we are in one of the operator types needed and we are on the right hand side
		// of the operator (instead of on it)...
		if (needTypes && operatorNode.getOperatorEnd() < fActualOffset)
		{
			ExpressionNode right = operatorNode.getRight();
			
			// If there is a right hand side and it contains the offset...
			if (right != null && right.looselyContains(fActualOffset))
			{
				// We need to suggest all classes and interfaces
				ASDefinitionFilter filter = ASDefinitionFilter.createAllClassesAndInterfacesFilter(fContainingNode);
				return new CompletionInformation(category, getStartOfIdentifier(document), getAvailableDefinitions(filter, false), "");
			}
		}
		
		return null;
	}
	
	/**
	 * Gets the completion information for an import node. This occurs if the cursor is within
	 * the imported class name.
	 * @param document The document that contains the character offset.
	 * @param importNode The import node to check.
	 * @return The import node completion information.
	 */
	public CompletionInformation getImportAssistInfo(IDocument document, ImportNode importNode)
	{
		ExpressionNode targetPackageNode = importNode.getTargetPackageNode();          
		// getTargetPackageNode is dereferenced without a null check.
		if (targetPackageNode.looselyContains(fActualOffset))
		{
			// If the left child of the full name is a definition, return nothing (we don't know
			// whether they want to enter a sub-package, or whether they're trying to 
			// import into a class or interface).
			if (targetPackageNode instanceof FullNameNode)
			{
				ExpressionNode left = ((FullNameNode)targetPackageNode).getLeft();
				// Only a nested full name on the left is resolved. A qualifier that already
				// resolves to a definition is ambiguous here, so nothing is offered.
				if (left instanceof FullNameNode) {
					IDefinition definition = left.getDefinition();
					if (definition != null)
						return null;
				}
			}
			
			ASDefinitionFilter filter = ASDefinitionFilter.createAllPackagesFilter(fContainingNode);
			return new CompletionInformation(CompletionInformation.CompletionCategory.IMPORTED_PACKAGE, getStartOfIdentifier(document), getAvailableDefinitions(filter, false), "");
		}

		return null;
	}
	
	/**
	 * Gets the completion information for a package node. This occurs if the cursor is within
	 * the package definition.
	 * @param packageNode The package node to check.
	 * @return The package node completion information.
	 */
	public CompletionInformation getPackageAssistInfo(PackageNode packageNode)
	{
		// Package names get an empty proposal list. Only the category and the replacement start
		// are reported.
		if (packageNode.hasPackageKeyword() && packageNode.getPackageKeywordEnd() < fActualOffset)
			return new CompletionInformation(CompletionInformation.CompletionCategory.PACKAGE_NAME, getStartOfNode(packageNode.getNameNode()), new IDefinition[0], "");
		return null;
	}

	/**
	 * Gets all available definitions in the nearest enclosing scope, requiring imports
	 * only for functions and variables.
	 * @param filter The filter to retrieve the values from.
	 * @param includeVoid Will add the 'void' keyword if true.
	 * @return The list of all available definitions.
	 */
	protected IDefinition[] getAvailableDefinitions(ASDefinitionFilter filter, boolean includeVoid)
	{
		// This changes the caller's filter as a side effect before the search.
		filter.setRequireImports(ASDefinitionFilter.RequireImportsValue.ONLY_FOR_FUNCTIONS_AND_VARIABLES);

		Class scopeType = scopedNodeType;
		if (scopeType == null)
		{
			try
			{
				scopeType = Class.forName("com.adobe.flexbuilder.codemodel.tree.IScopedNode");
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError(e.getMessage());
			}
			scopedNodeType = scopeType;
		}
		// The nearest scoped ancestor defines which definitions are visible. Without one, an empty
		// array is returned.
		IScopedNode scopedNode = (IScopedNode)fContainingNode.getAncestorOfType(scopeType);
		if (scopedNode != null)
		{
			ArrayList definitions = new ArrayList();
			
			if (filter != null)
			{
				scopedNode.getScope().findAllDefinitions(filter, new ASDefinitionCache(), definitions);
				
				if (includeVoid)
					definitions.add(TypeNode.VOID);
			
		        return (IDefinition[])definitions.toArray(new IDefinition[0]);
			}
		}
			
		return new IDefinition[0];
	}

	/*
	 * Implementation of IAdaptableNode.
	 */
	public String getAdaptableName()
	{
		return "item";
	}
	
	public IAdaptableNode[] getAdaptableChildren()
	{
		return null;
	}
	
	public String[] getAdaptableAttributes()
	{
		String[] attributes = {"offset", "description", "nodeType"};
		return attributes;
	}
	
	public String getAdaptableAttribute(String attribute)
	{
		// Unknown attribute names give null. A missing containing node gives an empty node type.
		if (attribute.equals("offset"))
			return String.valueOf(fActualOffset);
		else if (attribute.equals("description"))
			return fDescription;
		else if (attribute.equals("nodeType"))
			return fContainingNode != null ? fContainingNode.getNodeType() : "";
		
		return null;
	}
}
