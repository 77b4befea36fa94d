/*
 * Locates the AST node under a caret offset and turns it into a definition lookup, parameter-hint
 * context and code-completion candidates. init records the caret offsets and asks the root node
 * for the innermost containing node. Every later query starts from that fContainingNode and walks
 * up through getParent. getCompletionInfo is the main dispatcher: a first upward pass tries
 * node-specific helpers, and if none of them yields a result a second pass falls back to local,
 * metadata or no completion. Definitions are resolved through an ASDefinitionCache that
 * buildImplicitDefinitionCache creates anew on each call. fMetadataContextNode is shared state
 * written by isMetadataContext and getMetadataAssistInfo, so its value depends on which of them
 * ran last.
 */
package com.adobe.flexbuilder.codemodel.tree;

import antlr.RecognitionException;
import antlr.TokenStreamException;

import org.apache.flex.compiler.common.ASModifier;
import org.apache.flex.compiler.common.IDecoration;
import org.apache.flex.compiler.common.ModifiersSet;
import org.apache.flex.compiler.constants.IASLanguageConstants;
import org.apache.flex.compiler.definitions.IAccessorDefinition;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IGetterDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.definitions.IMemberedDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.definitions.IParameterDefinition;
import org.apache.flex.compiler.definitions.ISetterDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.internal.definitions.MemberedDefinition;
import org.apache.flex.compiler.internal.parsing.ITokenStreamFilter;
import org.apache.flex.compiler.internal.parsing.as.ASParser;
import org.apache.flex.compiler.internal.parsing.as.ASToken;
import org.apache.flex.compiler.internal.parsing.as.OffsetLookup;
import org.apache.flex.compiler.internal.parsing.as.RepairingTokenBuffer;
import org.apache.flex.compiler.internal.parsing.as.StreamingASTokenizer;
import org.apache.flex.compiler.internal.tree.as.AccessorNode;
import org.apache.flex.compiler.internal.tree.as.ClassNode;
import org.apache.flex.compiler.internal.tree.as.ContainerNode;
import org.apache.flex.compiler.internal.tree.as.DynamicAccessNode;
import org.apache.flex.compiler.internal.tree.as.ExpressionNodeBase;
import org.apache.flex.compiler.internal.tree.as.FullNameNode;
import org.apache.flex.compiler.internal.tree.as.FunctionCallNode;
import org.apache.flex.compiler.internal.tree.as.FunctionNode;
import org.apache.flex.compiler.internal.tree.as.GetterNode;
import org.apache.flex.compiler.internal.tree.as.IdentifierNode;
import org.apache.flex.compiler.internal.tree.as.ImportNode;
import org.apache.flex.compiler.internal.tree.as.InterfaceNode;
import org.apache.flex.compiler.internal.tree.as.KeywordNode;
import org.apache.flex.compiler.internal.tree.as.MemberAccessExpressionNode;
import org.apache.flex.compiler.internal.tree.as.NamespaceAccessExpressionNode;
import org.apache.flex.compiler.internal.tree.as.NamespaceIdentifierNode;
import org.apache.flex.compiler.internal.tree.as.NodeBase;
import org.apache.flex.compiler.internal.tree.as.OperatorNodeBase;
import org.apache.flex.compiler.internal.tree.as.PackageNode;
import org.apache.flex.compiler.internal.tree.as.ParameterNode;
import org.apache.flex.compiler.internal.tree.as.ReturnNode;
import org.apache.flex.compiler.internal.tree.as.SetterNode;
import org.apache.flex.compiler.internal.tree.as.TransparentContainerNode;
import org.apache.flex.compiler.internal.tree.as.TypedExpressionNode;
import org.apache.flex.compiler.internal.tree.as.UseNamespaceNode;
import org.apache.flex.compiler.internal.tree.as.VariableNode;
import org.apache.flex.compiler.parsing.IASToken;
import org.apache.flex.compiler.parsing.ICMToken;
import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.testing.IAdaptableNode;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IBinaryOperatorNode;
import org.apache.flex.compiler.tree.as.IBlockNode;
import org.apache.flex.compiler.tree.as.IClassNode;
import org.apache.flex.compiler.tree.as.ICommonClassNode;
import org.apache.flex.compiler.tree.as.IDefinitionNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.apache.flex.compiler.tree.as.IFunctionCallNode;
import org.apache.flex.compiler.tree.as.IFunctionNode;
import org.apache.flex.compiler.tree.as.IGetterNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.IKeywordNode;
import org.apache.flex.compiler.tree.as.IOperatorNode.OperatorType;
import org.apache.flex.compiler.tree.as.IScopedNode;
import org.apache.flex.compiler.tree.as.ISetterNode;
import org.apache.flex.compiler.tree.as.ITypedNode;
import org.apache.flex.compiler.tree.as.IVariableNode;
import org.apache.flex.compiler.tree.metadata.IMetaTagNode;
import org.apache.flex.compiler.tree.metadata.IMetaTagsNode;
import org.apache.flex.compiler.tree.mxml.IMXMLEventSpecifierNode;
import org.apache.flex.compiler.tree.mxml.IMXMLSingleDataBindingNode;
import org.apache.flex.compiler.workspaces.IWorkspace;
import org.apache.flex.utils.NonLockingStringReader;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.filters.DefinitionFilterContext;
import com.adobe.flexbuilder.codemodel.definitions.filters.NodeFilterContext;
import com.adobe.flexbuilder.codemodel.indices.INamespaceNameIndex;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.common.IASIdentifierAnalyzer;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.scopes.ASScopeUtils;
import com.adobe.flexbuilder.codemodel.tree.CompletionInformation.CompletionCategory;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * a base class for the offset info builders
 */
public class ASOffsetInformation implements IAdaptableNode
{
    /**
     * Suffix tested with endsWith against type names and full names. A name ending in it is the
     * "Vector." prefix of a parameterized Vector type, and completion for it is either suppressed
     * or the node is skipped.
     */
    private static final String VEC_ = "Vector.";
    
    /**
     * Free text that is only reported through the "description" adaptable attribute.
     */
    protected String fDescription;
    /**
     * Innermost node at fAdjustedAbsoluteOffset, as found by init or refreshDefinition. It stays
     * null when the object was built with a null root node.
     */
    protected IASNode fContainingNode;
    /**
     * Caret offset in the coordinates of fRootNode. It is compared against getAbsoluteStart and
     * getAbsoluteEnd of nodes.
     */
    protected int fAbsoluteOffset;
    /**
     * Caret offset inside the source file itself, after mapping through the file's OffsetLookup.
     * It is compared against getStart, getEnd and document character positions.
     */
    protected int fLocalOffset;
    /**
     * Caret offset in the base file. It is the offset used to find fContainingNode, and the offset
     * that event-listener argument checks compare against.
     */
    protected int fAdjustedAbsoluteOffset;
    
    /**
     * Root node that corresponds to the fAbsoluteOffset value. This may be an included file, etc.
     */
    protected IASNode fRootNode;
    /**
     * Definition node that the metadata being typed would attach to, or null. It is passed as the
     * node of METADATA_NAME completions, so its value there is whatever isMetadataContext or
     * getMetadataAssistInfo last stored.
     */
    private IASNode fMetadataContextNode; 

    /**
     * Uses one offset as both the adjusted and the absolute offset, with an empty description.
     */
    public ASOffsetInformation(int offset, IASNode rootNode)
    {
        init(offset, offset, "", rootNode);
    }

    /**
     * Same as the offset-only constructor, but keeps a description for the adaptable "description"
     * attribute.
     */
    public ASOffsetInformation(int offset, String description, IASNode rootNode)
    {
        init(offset, offset, description, rootNode);
    }
    
    /**
     * Constructor that allows setting a different absolute/adjusted offset. We might get into a situation where the absolute may
     * not be the same as the base file. This is for use with included source code.
     * @param adjustedAbsoluteOffset This is the offset in the base file that we stared the code completion on. This will return all
     * references to the parent file for the adjusted offset.
     * @param absoluteOffset This is the offset absolute to the local file.
     * @param rootNode The root node that corresponds to the absoluteOffset supplied.
     */
    public ASOffsetInformation(int adjustedAbsoluteOffset, int absoluteOffset, IASNode rootNode)
    {
        init(adjustedAbsoluteOffset, absoluteOffset, "", rootNode);
    }
    
    /**
     * Stores the offsets before any tree lookup, and fLocalOffset starts equal to absoluteOffset.
     * It is remapped through getLocalOffset only when a root node exists. The containing node is
     * looked up with the adjusted offset, while the local offset is derived from the absolute one.
     * With a null root node, fContainingNode keeps its previous value, which is null for a fresh
     * object.
     */
    public void init(int adjustedAbsoluteOffset, int absoluteOffset, String description, IASNode rootNode)
    {
        fAdjustedAbsoluteOffset = adjustedAbsoluteOffset;
        fAbsoluteOffset = absoluteOffset;
        fLocalOffset = absoluteOffset;
        fDescription = description;
        fRootNode = rootNode;
        
        if (fRootNode != null)
        {
            fContainingNode = fRootNode.getContainingNode(fAdjustedAbsoluteOffset);
            fLocalOffset = getLocalOffset(fRootNode, fAbsoluteOffset);
        }
    }

    /**
     * Convenience lookup. It builds a temporary instance at the offset and returns
     * getDefinition(), which is null unless the caret is on an identifier that resolves.
     */
    public static IDefinition getDefinition(IASNode rootNode, int offset)
    {
        ASOffsetInformation offsetInfo = new ASOffsetInformation(offset, rootNode);

        return offsetInfo.getDefinition();
    }
    
    public int getLocalOffset()
    {
        return fLocalOffset;
    }
    
    /**
     * Rebinds this information to a new root node, so that it stays usable when the
     * underlying AST may have changed.
     */
    public void refreshDefinition(IASNode rootNode)
    {
        // Only fRootNode and the containing node are renewed. fLocalOffset and the other offsets
        // keep the values from init. rootNode is dereferenced at once, so it must not be null.
        this.fRootNode = rootNode;
        fContainingNode = fRootNode.getContainingNode(fAdjustedAbsoluteOffset);
    }

    /**
     * A method to extract all the identifiers within the provided code. All '.' operators and brackets are stripped.
     * @param start The absolute offset of the code. This is calculated when creating the qualified name structure so that
     * each identifier will be mapped to its absolute offset.
     */
    public static IIdentifierNode[] getQualifiedNames(IWorkspace workspace, String adjustedCode, int start,
            boolean replaceNamespaces)
    {
		// The tokenizer output passes through a filter that accepts only tokens of the two type
		// codes listed in the switch. Only those tokens ever reach the parser.
		StreamingASTokenizer parser = new StreamingASTokenizer();
		// The overloads without the flag pass false, so keywords are only ignored when a caller
		// asks for it explicitly.
		parser.setIgnoreKeywords(replaceNamespaces);
		ASToken[] list = parser.getTokens(new NonLockingStringReader(adjustedCode),
				new ITokenStreamFilter()
				{
					public boolean accept(ICMToken tok)
					{
						switch (tok.getType())
						{
						case 15:
						case 35:
							return true;
						}
						return false;
					}
				});
        
        // Adjust the offsets to be absolute, note: this map of Tokens is now no longer just AS Tokens
        for (int i = 0; i < list.length; i++)
        {
            // Token offsets are relative to adjustedCode. Shifting each one by start makes it
            // absolute: a token at 3 in code that begins at document offset 120 ends up at 123, so
            // the identifier nodes built from these tokens carry file positions.
            list[i].adjustOffsets(start);
        }
        
        IExpressionNode exp = null;
        
        ArrayList<IIdentifierNode> expList = new ArrayList<IIdentifierNode>();
        // The parser reads the shifted tokens through a RepairingTokenBuffer and is only asked for
        // restrictedName productions, one after another.
        ASParser stackParser = new ASParser(workspace, new RepairingTokenBuffer(list));
        try
        {
            // The loop runs until restrictedName returns null. Each result is normalized first.
            // Identifiers with a non-empty name are collected in order, the first identifier with
            // a null or empty name stops the loop, and results that are not identifiers are passed
            // over while parsing continues.
            while ((exp = stackParser.restrictedName()) != null)
            {
                ((NodeBase)exp).normalize(true);
                if (exp instanceof IIdentifierNode)
                {
                    IIdentifierNode idNode = (IIdentifierNode)exp;
                    if(idNode.getName() != null && idNode.getName().length() != 0)
                        expList.add(idNode);
                    else
                        break;                        
                }
            }

        }
        catch (RecognitionException e)
        {
        }
        catch (TokenStreamException e)
        {
        }

        // A RecognitionException or TokenStreamException ends the loop silently. The array then
        // holds the identifiers read before the error, possibly none.
        return expList.toArray(new IIdentifierNode[0]);
    }
    
    /**
     * A method to extract all the identifiers within the provided code. All '.' operators and brackets are stripped.
     * @param start The absolute offset of the code. This is calculated when creating the qualified name structure so that
     * each identifier will be mapped to its absolute offset.
     */
    public static IExpressionNode[] getQualifiedNames(IWorkspace workspace, String adjustedCode, int start)
    {
        // Delegates with replaceNamespaces false. The IIdentifierNode array is returned as its
        // IExpressionNode supertype.
        return getQualifiedNames(workspace, adjustedCode, start, false);
    }

    /**
     * Same as {@link #getQualifiedNames(IWorkspace, String, int)}, parsing in the code model's
     * compiler workspace.
     */
    public static IExpressionNode[] getQualifiedNames(String adjustedCode, int start)
    {
        return getQualifiedNames(CMFactoryInternal.getCompilerWorkspace(), adjustedCode, start, false);
    }

    
	public IASNode getContainingNode()
	{
		return fContainingNode;
	}
    
    public IASNode getContainingNodeOfType(Class<? extends IASNode> containingType)
    {
        // Returns the first node, starting with the containing node itself and then each parent,
        // that is an instance of containingType. It returns null when nothing matches or when
        // there is no containing node.
        IASNode currentNode = getContainingNode();        
        while (currentNode != null && !containingType.isInstance(currentNode))
        {
            currentNode = currentNode.getParent();
        }
        
        return currentNode;
    }
    
    public IASNode getContainingOrDecoratedNodeOfType(Class<? extends IASNode> containingType)
    {
        // Works like getContainingNodeOfType, but at each node that does not match and implements
        // IDecoration, the node it decorates is returned if that node has the wanted type. This
        // lets a caret inside a decoration reach the definition being decorated.
        IASNode currentNode = getContainingNode();
        while (currentNode != null && !containingType.isInstance(currentNode))
        {
            // Check currentNode's decoratee: if we have one, but that decoratee satisfies the containment requirements, then return that decoratee
            if ((currentNode instanceof IDecoration) && containingType.isInstance(((IDecoration)currentNode).getDecoratedDefinitionNode()))
            {
                return ((IDecoration)currentNode).getDecoratedDefinitionNode();
            }
            currentNode = currentNode.getParent();
        }
        return currentNode;
    }

    /**
     * Resolves only when the containing node is an IdentifierNode; any other node gives null. Two
     * kinds of result are swapped for a type. An implicitly defined cast function, recognized by a
     * name start of -1, becomes its resolved return type. An implicit variable that is neither a
     * parameter nor an accessor becomes its resolved type. Every other definition is returned as
     * found.
     */
    public IDefinition getDefinition(ASDefinitionCache cache)
    {
        IASNode idNode = fContainingNode;
        
        if (idNode instanceof IdentifierNode)
        {
            IdentifierNode id = (IdentifierNode)idNode;
            
            IDefinition definition = ExpressionNodeUtils.getDefinition(id, cache);
            if (definition == null)
                return null;
            
            if (definition instanceof IFunctionDefinition && ((IFunctionDefinition)definition).isCastFunction())
            {
                // We could have cast code
                if (definition.getNameStart() == -1)
                {
                    // This is an implicitly defined cast, resolve the type
                    IDefinition resolvedType = ((IFunctionDefinition)definition).resolveReturnType(cache.getProject());

                    // now we find the return type of the function properly instead of just returning the function definition
                    definition = resolvedType;    
                }
            }
            else if (!(definition instanceof IParameterDefinition) && 
                     definition instanceof IVariableDefinition &&
                     ((IVariableDefinition)definition).isImplicit() &&
                     !(definition instanceof IAccessorDefinition))
            {
            	ITypeDefinition resolveType = ((IVariableDefinition)definition).resolveType(cache.getProject());
                definition = resolveType;
            }
            
            return definition;
        }
        
        return null;
    }
    
    /**
     * Resolves with a fresh cache for the root node's project, or for the default project when
     * there is no root node.
     */
    public IDefinition getDefinition()
    {
        return getDefinition(buildImplicitDefinitionCache());
    }
    
    public IASNode getRootNode()
    {
    	return fRootNode;
    }
    
    /**
     * Finds where the word being completed begins, in local offsets. If the caret lies inside an
     * identifier, keyword or operator node, measured by absolute offsets, the node's start is
     * used. For an operator node the caret offset is returned instead, except that a caret exactly
     * at the end of an as or is keyword returns the operator's start.
     */
    protected int getStartOfIdentifier(IDocumentSpecification doc)
    {
        IASNode node = getContainingNode();
        if ((node instanceof IdentifierNode || node instanceof KeywordNode || node instanceof OperatorNodeBase) &&
               node.getAbsoluteStart() <= fAbsoluteOffset && fAbsoluteOffset <= node.getAbsoluteEnd())
        {
            if (node instanceof OperatorNodeBase)
            {
                OperatorNodeBase exp = (OperatorNodeBase)node;
                if ((exp.getOperator() == OperatorType.AS || exp.getOperator() == OperatorType.IS) &&
                    exp.getOperatorAbsoluteEnd() == fAbsoluteOffset)
                {
                    return exp.getOperatorStart();
                }
                return fLocalOffset;
            }
            else
            {
                return node.getStart();
            }
        }
        
        // If there is whitespace after the word, then we don't go backwards
        IASIdentifierAnalyzer identifierAnalyzer = CMFactoryInternal.getASIdentifierAnalyzer();        
        // Otherwise characters are scanned backwards from the caret. For "foo.ba" with the caret
        // at 6, positions 5 and 4 are identifier parts and the "." at 3 is not, so 4 is returned.
        // An exception while reading the document is swallowed, and the caret offset is returned.
        try
        {
            for (int i = fLocalOffset - 1; i >= 0; i--)
            {
                char in = doc.getChar(i);
                if (!identifierAnalyzer.isValidIdentifierPart(in))
                {
                    return i + 1;
                }
            }
        }
        catch (Exception se)
        {

        }
        
        return fLocalOffset;
    }
    
    /**
     * Returns the node's local start only when the caret lies within the node's local range, both
     * ends included. A null node, or a caret outside that range, gives the caret's local offset.
     */
    protected int getStartOfNode(IASNode node)
    {
        if (node != null)
        {
            if (node.getStart() <= fLocalOffset && fLocalOffset <= node.getEnd())
            {
                return node.getStart();
            }
        }
        return fLocalOffset;
    }
    
    /**
     * Get an adjusted offset based on it can be included in other source files.
     * @param rootNode Root node.
     */
    protected int getLocalOffset(IASNode rootNode, int absoluteOffset)
    {
        if (absoluteOffset <= 0)
        {
            // Offset of zero or negative numbers must be a local path and not a included source path.
            return absoluteOffset;
        }
        
        // Only an enclosing file node that has an OffsetLookup can map offsets. Without one, the
        // absolute offset is returned as the local offset.
        IASNode file = CodeModelSupport.getAncestorOrSelfOfType(rootNode, IFileNode.class);
        
        if (file != null)
        {
            OffsetLookup offsetLookup = ((IFileNode)file).getOffsetLookup();
            
            if (offsetLookup != null)
            {
                assert (absoluteOffset > 0) : "Just return zero or negative offsets.";
                // see if the offset lookup has a file.
                String pathOfCaret = offsetLookup.getFilename(absoluteOffset);
                String pathBeforeCaret = offsetLookup.getFilename(absoluteOffset -1);
                
                // A local offset of 0 is returned at once, before the two file names are compared.
                int offset = offsetLookup.getLocalOffset(absoluteOffset);      
                if (offset == 0)
                    return offset;

                if(pathBeforeCaret.equals(pathOfCaret))
                {
                      return offsetLookup.getLocalOffset(absoluteOffset);
                }
                else
                {
                    return offsetLookup.getLocalOffset(absoluteOffset - 1) + 1;
                }
            }
        }
        
        // This is just absolute.
        return absoluteOffset;
    }

    /**
     * Walks up from the containing node and stops at the first block node. It builds
     * parameter-hint context for the nearest call argument list or function parameter list. A
     * container qualifies only if it is the arguments node of its FunctionCallNode parent, or the
     * parameters node of its FunctionNode parent. The first non-null result ends the walk, and
     * null means no list encloses the caret.
     */
    public ContextInformation getContextInfo()
    {
        IASNode containingNode = getContainingNode();
        ContextInformation contextInfo = null;

        while (containingNode != null && contextInfo == null && !(containingNode instanceof IBlockNode))
        {
            if (containingNode instanceof ContainerNode && containingNode.getParent() instanceof FunctionCallNode &&
                ((FunctionCallNode) containingNode.getParent()).getArgumentsNode() == containingNode)
            {
                contextInfo = getFunctionCallContextInfo((FunctionCallNode) containingNode.getParent());
            }
            else if (containingNode instanceof ContainerNode && containingNode.getParent() instanceof FunctionNode &&
                ((FunctionNode) containingNode.getParent()).getParametersContainerNode() == containingNode)
            {
                contextInfo = getFunctionContextInfo((FunctionNode) containingNode.getParent());
            }

            containingNode = containingNode.getParent();
        }

        return contextInfo;
    }

    protected ContextInformation getFunctionCallContextInfo(FunctionCallNode functionCall)
    {
        // Takes every definition ExpressionNodeUtils finds for the call's name. The hint is
        // anchored at the absolute start of the arguments node, and no definitions means no
        // context.
        IDefinition[] definitions = ExpressionNodeUtils.getDefinitions(functionCall.getNameNode());
        if (definitions != null && definitions.length > 0)
        {
            return new ContextInformation(ContextInformation.ContextCategory.FUNCTION_CALL,
                                          functionCall.getArgumentsNode().getAbsoluteStart(), definitions);
        }

        return null;
    }

    protected ContextInformation getFunctionContextInfo(FunctionNode functionNode)
    {
        // Override hints are given only while the absolute caret lies inside the parameter list,
        // both ends included. A null from getFunctionOverrideDefinitions gives null, but an empty
        // array still produces a context with no definitions. The anchor is the list's local
        // start.
        if (functionNode.getParametersContainerNode().getAbsoluteStart() <= fAbsoluteOffset &&
            fAbsoluteOffset <= functionNode.getParametersContainerNode().getAbsoluteEnd())
        {
            IDefinition[] definitions = getFunctionOverrideDefinitions(functionNode, false);
            if (definitions != null)
            {
                return new ContextInformation(ContextInformation.ContextCategory.OVERRIDE_FUNCTION,
                                              functionNode.getParametersContainerNode().getStart(), definitions);
            }
        }

        return null;
    }

	/**
	 * Decides what kind of completion applies at the caret, in two passes. The first pass walks up
	 * from the containing node until it reaches a block node, and tries the helper that matches
	 * each recognized node type. Most helpers return null when the caret is not in their part of
	 * the node, so the walk continues to the parent. If nothing matched, the second pass walks to
	 * the root. It returns local, metadata or no completion for the first initializer, definition
	 * node, modifier set, import, block or metadata node it meets.
	 */
	public CompletionInformation getCompletionInfo(IDocumentSpecification doc)
    {
 		CompletionInformation assistInfo = null;
 		
 		IASNode containingNode = getContainingNode();
 		while (containingNode != null && assistInfo == null && !(containingNode instanceof IBlockNode))
 		{
 			// A member access whose left operand is an identifier named exactly Vector ends the
 			// whole method with null, rather than letting the walk continue upward.
 			if (containingNode instanceof MemberAccessExpressionNode)
 			{
 				// No completion for member access on a parameterized Vector type,
 				// for example: " var vector:Vector.<Number> = new  Vector.<Number>();" 
 				if(((MemberAccessExpressionNode)containingNode).getLeftOperandNode() instanceof IdentifierNode  && ((MemberAccessExpressionNode)containingNode).getLeftOperandNode() instanceof IdentifierNode)
 				{
 					IdentifierNode VectorNode = (IdentifierNode)((MemberAccessExpressionNode)containingNode).getLeftOperandNode(); 
 					if(VectorNode.getName().compareTo("Vector")==0)	
 						return null;
 				}
 				assistInfo = getMemberAccessAssistInfo(doc, (MemberAccessExpressionNode) containingNode);
                // When the member helper gives nothing, the left operand decides what happens
                // next. The access stays bindable when the caret is on that operand or on the root
                // of the chain. Otherwise an unresolvable left operand, other than this, makes it
                // unbindable, and an empty MEMBER_ACCESS result anchored at the right operand
                // stops the search.
                boolean bindable = true;
                if (assistInfo == null)
                {
                    MemberAccessExpressionNode node = (MemberAccessExpressionNode) containingNode;
                    IExpressionNode object = node.getLeftOperandNode();
                    IExpressionNode judging = object;
                    // Descends through the left operands to the root of a dotted chain, so for
                    // a.b.c the loop ends at a.
                    while (judging instanceof MemberAccessExpressionNode)
                    {
                        judging = ((MemberAccessExpressionNode) judging).getLeftOperandNode();                        
                    }
                    if (judging == getContainingNode() || object == getContainingNode())
                    {
                        // pass
                    }
                    else if (ExpressionNodeUtils.getDefinition(object) == null)
                    {
                        bindable = false;
                        if (object instanceof IdentifierNode)
                        {
                            if (((IdentifierNode)object).getName().compareTo("this") == 0)
                                bindable = true;
                        }
                    }
                }

                if (!bindable)
                {
                    MemberAccessExpressionNode exp = (MemberAccessExpressionNode) containingNode;
                    return new CompletionInformation(CompletionCategory.MEMBER_ACCESS, containingNode, getStartOfNode(exp.getRightOperandNode()), new IDefinition[0]);                    
                }
                
                if (assistInfo == null)
                {
                    // For a FullNameNode directly under an import, an operator start of -1 lets
                    // the walk go on. Any other operator start ends completion with null.
                    if (containingNode instanceof FullNameNode && 
                        containingNode.getParent() instanceof ImportNode)
                    {
                        // workaround: this only occurs when the import statement is not completed
                        FullNameNode fullName = (FullNameNode)containingNode;
                        if (fullName.getOperatorStart() == -1)
                        {
                            // still incomplete
                        }
                        else
                        {
                            // no more completions for you
                            return null;
                        }
                    }	
				}
			}
			else if (containingNode instanceof NamespaceAccessExpressionNode)
			{
				// Handles qualified access of the form ns::name, with or without an object before
				// it.
				assistInfo = getNamespaceAccessAssistInfo(doc, (NamespaceAccessExpressionNode) containingNode);
			}
 			else if (containingNode instanceof IMetaTagNode)
 			{
 				// Metadata completion applies only while the caret is before the tag's absolute
 				// end. At or after the end, the walk continues upward.
 				if (fAbsoluteOffset < containingNode.getAbsoluteEnd())
                {
                    return getMetadataAssistInfo(doc, containingNode);                    
                }
			}
            else if (containingNode instanceof VariableNode)
            {
                // Inside a variable, metadata context is checked first. Otherwise type completion
                // is tried only while fLocalOffset is at or before the declaration end; beyond
                // that the walk simply moves on.
                if (isMetadataContext(doc))
                {
                    assistInfo = getMetadataAssistInfo(doc, containingNode);
                }
                else if (fLocalOffset <= ((VariableNode)containingNode).getDeclarationEnd())
                {
                    assistInfo = getVariableAssistInfo((VariableNode) containingNode);
                }
            }
            else if (containingNode instanceof ParameterNode)
            {
                // Parameters get type completion unless the caret is past the equals sign of a
                // default value.
                assistInfo = getArgumentNodeAssistInfo((ParameterNode) containingNode,
                                                       CompletionCategory.ARGUMENT_TYPE);
            }
            /*
             * This handles an issue where [Bindable(event="propertyChange" returns a function definition.
            */
            else if (containingNode instanceof FunctionNode && (!(getContainingNode() instanceof NamespaceIdentifierNode)))
            {             
                // This branch is skipped when the containing node found by init is a
                // NamespaceIdentifierNode, so a namespace being typed in a function header falls
                // through to the parent.
                if(isMetadataContext(doc))
                    assistInfo = getMetadataAssistInfo(doc, containingNode);
                else
                    assistInfo = getFunctionAssistInfo((FunctionNode)containingNode);
            }
            else if (containingNode instanceof FunctionCallNode)
            {
                // Covers constructor names after new, event listener and handler arguments, and
                // plain call arguments.
                assistInfo = getFunctionCallAssistInfo((FunctionCallNode)containingNode);
            }
           
            // block this also as only wrong completion can be returned - coming in when dealing with a propagating metadata issue
            else if (containingNode instanceof ICommonClassNode)
            {
                //If the ancestor access by the containing class/interface is the metadata decoration 
                //issue same as above, return metadata assist otherwise return the classdeclaration assist Info
                if(isMetadataContext(doc))
                    assistInfo = getMetadataAssistInfo(doc, containingNode);
                else if (containingNode instanceof ClassNode)
                    assistInfo = getClassAssistInfo((ClassNode) containingNode);                            
            }
            else if (containingNode instanceof InterfaceNode)
            {
                assistInfo = getInterfaceAssistInfo((InterfaceNode) containingNode);
            }
            else if (containingNode instanceof IBinaryOperatorNode)
            {
                // Only as, is and instanceof yield results. Other binary operators return null,
                // and the walk continues.
                assistInfo = getOperatorAssistInfo(doc, ((IBinaryOperatorNode) containingNode));
            }
            else if (containingNode instanceof ImportNode)
            {
                assistInfo = getImportAssistInfo(doc, (ImportNode)containingNode);
            }
            else if (containingNode instanceof PackageNode)
            {
                assistInfo = getPackageAssistInfo((PackageNode)containingNode);
            }
            else if (containingNode instanceof UseNamespaceNode)
            {
                assistInfo = getUseAssistInfo(doc);
            }
            else if (containingNode instanceof TypedExpressionNode)
            {
                // A type node whose full name ends with VEC_ is skipped by moving to the parent
                // and restarting the loop, which bypasses the parent step at the bottom of the
                // loop.
                IExpressionNode typeNode = ((TypedExpressionNode)containingNode).getTypeNode();
                // Ignore "Vector.<Number>" otherwise the Vector completion in between the '.' and '<'      
                if (typeNode instanceof FullNameNode &&
                    ((FullNameNode)typeNode).getName().endsWith(VEC_))
                {
                    containingNode = containingNode.getParent();
                    continue;
                }                
                assistInfo = getTypedExpressionNodeAssistInfo((TypedExpressionNode)containingNode);
            }
            else if (containingNode instanceof ReturnNode)
            {
                // A return statement always ends the search with local completion, relabeled as
                // RETURN_VALUE.
                CompletionInformation info = getLocalAssistInfo(doc, containingNode);
                info.setCategory(CompletionCategory.RETURN_VALUE);
                return info;                
            }
            else if (containingNode instanceof DynamicAccessNode)
            {
                // Local completion is given only when the left operand is an AT operator with
                // neither operand set.
                if (((DynamicAccessNode)containingNode).getLeftOperandNode() instanceof IBinaryOperatorNode)
                {
                    IBinaryOperatorNode node = (IBinaryOperatorNode)((DynamicAccessNode)containingNode).getLeftOperandNode();
                    if (node.getOperator() == OperatorType.AT &&
                        node.getRightOperandNode() == null &&
                        node.getLeftOperandNode() == null)
                    {
                        assistInfo = getLocalAssistInfo(doc, containingNode);                        
                    }                    
                }
            }
            else if (containingNode instanceof IMXMLSingleDataBindingNode ||
                     containingNode instanceof IMXMLEventSpecifierNode)
            {
                // MXML data bindings and event specifiers always end the search with local
                // completion.
                return getLocalAssistInfo(doc, containingNode);
            }
            
 			containingNode = containingNode.getParent();
 		}
 		
 		if (assistInfo != null)
 		{
 			return assistInfo;
 		}
            
        // Second pass. It starts again from the containing node, is not stopped by block nodes,
        // and the first rule that matches decides the result.
        containingNode = getContainingNode();
        while (containingNode != null)
        {
            // A caret at or after the end of an initializer's equals sign gives local completion
            // for the value expression. For example, with "var x:int = " and the equals sign
            // ending at local 12, a caret at 12 or later matches.
            if (containingNode instanceof VariableNode && 
                ((VariableNode) containingNode).hasEqualsOperator() && 
                ((VariableNode) containingNode).getEqualsOperatorEnd() <= fLocalOffset)
            {
                return getLocalAssistInfo(doc, containingNode);
            }
            // Looking at functions may be a bad idea.
            if (containingNode instanceof ParameterNode &&
                ((ParameterNode) containingNode).hasEqualsOperator() &&
                ((ParameterNode) containingNode).getEqualsOperatorEnd() <= fLocalOffset)
            {
                return getLocalAssistInfo(doc, containingNode);
            }
            
            // now this doesn't quite make sense...only return metadata context if you haven't found a definition node first and if
            // not actually in the middle of defining a namespace...
            if (containingNode instanceof IDefinitionNode && (!(getContainingNode() instanceof NamespaceIdentifierNode)))
            {
            	// The if statement above isn't real specific, it seems to be an attempt to say that if 
            	// you're on a metadata line, you're in metadate context. That doesn't quite work if what you're typing is
            	// the IDefinitionNode...
            	if (containingNode instanceof IMetaTagNode)
            	{
            		return getMetadataAssistInfo(doc, containingNode);		
            	}
            	return null;
            }
            
            if (containingNode instanceof ModifiersSet)
            {
                // No definition completion while in strange space
                return null;
            }
            
            if (containingNode instanceof ImportNode)
            {
                return null;
            }
            // The nearest block gives metadata completion when isMetadataContext holds, and local
            // completion otherwise. Either way, the walk ends here.
            if (containingNode instanceof IBlockNode)
            {
                if (isMetadataContext(doc))
                    return getMetadataAssistInfo(doc, containingNode);
                else
                    return getLocalAssistInfo(doc, containingNode);
            }
            if (containingNode instanceof IMetaTagNode)
            {
                if (fAbsoluteOffset < containingNode.getAbsoluteEnd())
                    return getMetadataAssistInfo(doc, containingNode);
            }
            else if (containingNode instanceof IMetaTagsNode)
            {
                // For a group of tags, the tag under the caret is looked up, and it gets metadata
                // completion only while the caret is before that tag's end.
                IASNode nearestNode = containingNode.getContainingNode(fAbsoluteOffset);
                if (nearestNode != null)
                {
	                if (fAbsoluteOffset < nearestNode.getAbsoluteEnd())
	                    return getMetadataAssistInfo(doc, nearestNode);
                }
            }                    
            containingNode = containingNode.getParent();
        }

        return null;
    }

    /**
     * Offers every class visible from the containing node as a candidate. Inside a tag, past its
     * name, the category is METADATA_ATTRIBUTE, anchored at the start of the word. Otherwise it is
     * METADATA_NAME, reported against fMetadataContextNode and anchored one character before the
     * word, which is the "[" when the name follows it directly.
     */
    private CompletionInformation getMetadataAssistInfo(IDocumentSpecification doc, IASNode containingNode)
    {
        CompletionInformation completionInformation = null;

        ASDefinitionFilter filter = ASDefinitionFilter.createAllClassesFilter(fContainingNode);
        IDefinition[] availableDefinitions = getAvailableDefinitions(filter, false, false);
        
        if(containingNode instanceof IMetaTagNode)
        {
            IMetaTagNode metaNode = (IMetaTagNode)containingNode;
            fMetadataContextNode = metaNode.getDecoratedDefinitionNode();
            
            // Example: a tag starting at absolute 100 whose name has 8 characters counts as being
            // in its attributes only for a caret at 109 or later.
            if(fAbsoluteOffset > (metaNode.getAbsoluteStart() + metaNode.getTagName().length()))
            {
                completionInformation = new CompletionInformation(CompletionCategory.METADATA_ATTRIBUTE,
                    								containingNode, getStartOfIdentifier(doc), availableDefinitions);
                return completionInformation;
            }                 
        }
        
        if(containingNode instanceof IMetaTagsNode)
        {
           IMetaTagsNode metaTagsNode = (IMetaTagsNode)containingNode;
           IMetaTagNode[] metas = metaTagsNode.getAllTags();
           if(metas != null && metas.length > 0)
           {
               // The decorated node of the first tag stands for the whole group. An empty group
               // leaves fMetadataContextNode unchanged.
               fMetadataContextNode = metas[0].getDecoratedDefinitionNode();
           }
        }
            
        completionInformation = new CompletionInformation(CompletionCategory.METADATA_NAME,
            		fMetadataContextNode, getStartOfIdentifier(doc)-1, availableDefinitions);
    
        return completionInformation;
    }
	
    /**
     * Collects characters backwards from the caret until it meets whitespace or "]", then returns
     * them in document order and trimmed. For "x [Bind" with the caret after "d", the result is
     * "[Bind". A caret at 0 or 1 gives an empty string, because the decremented offset must be
     * positive before any character is read. A read error is logged and also gives an empty
     * string.
     */
    private String getStringBefore(IDocumentSpecification doc)
    {
        StringBuilder alreadyTyped = new StringBuilder();
        
        int offset = fLocalOffset;                     
        try
        {
            --offset;
            if (offset > 0)
            {
                char ch = doc.getChar(offset);
                while (offset >= 0 && !Character.isWhitespace(ch) && ch != ']')
                {
                    alreadyTyped.append(ch);
                    --offset;
        
                    // The index reaches -1 only after the character at 0 has been taken, so
                    // reading stops here instead of asking for position -1.
                    if (offset < 0)
                        break;
                    ch = doc.getChar(offset);
                }
            }
            else
            {
                return "";
            }
            return alreadyTyped.reverse().toString().trim();
        }
        catch (Exception e)
        {
            CMFactoryInternal.getWorkspace().log(e.getLocalizedMessage(), e);
            return "";
        }                                
    }
	
    
    /***
     * METADATA_NAME
     * metadata context can only occur at file, class or variable level.
     * If metadata is starting where the variable starts, we might be stuck in
     * metadata context.   
     */
    private boolean isMetadataContext(IDocumentSpecification doc)
    {  
        // getAncestorOfType is called on this node straight away, so a containing node must exist.
        // Any enclosing function rules out metadata, whatever text was typed.
        IASNode containingNode = getContainingNode();
                
        // cannot be in metadata context if in function
        IASNode invalidParent = containingNode.getAncestorOfType(IFunctionNode.class);
        if (invalidParent != null)        
            return false;
        
        String typedString = getStringBefore(doc);

        // Metadata is only considered when the text before the caret begins with "[".
        if(typedString.length() > 0 && typedString.charAt(0) == '[')
        {
            // The nearest definition node found ahead of the caret is the node the metadata would
            // decorate.
            IASNode attachedNode = lookAheadForNodeOfInterest(doc);
        	
        	// cannot be in metadata context if attached node is or is in function
            if (attachedNode != null)
                invalidParent = attachedNode.getAncestorOfType(IFunctionNode.class);
            if (invalidParent != null)        
                return false;
            
            // Do not set metadata mode to true when the definition node or package or class is being declared.
            invalidParent = getLooselyContainingNode(containingNode, fAbsoluteOffset);            
            // If the caret lies in the header of a definition node, metadata applies only when
            // that same node is the attached node.
            if (invalidParent != null && invalidParent instanceof IDefinitionNode)
            {
                if (attachedNode != invalidParent)
                    return false;
            }
                
            // Check to see if anything between the cursor and the attached node is an identifier.
            if (attachedNode != null)
            {
            	StreamingASTokenizer ft = new StreamingASTokenizer();                
                
                try
                {
                    // Re-tokenizes the text between the caret and the attached node's spanning
                    // start. Any identifier token, other than the two skipped type codes, means
                    // something else lies in between. The context node is then cleared, but
                    // metadata mode is still reported.
                    String newSource = doc.get(fLocalOffset, attachedNode.getSpanningStart() - fLocalOffset);
                    IASToken[] tokens = ft.getTokens(newSource);
                    
                    if (tokens != null && tokens.length > 0)
                    {
                        for (IASToken tok : tokens)
                        {
                            switch (tok.getType())
                            {
                                case 37:
                                case 126:
                                	break;
                        
                                default:
                                {
                                	if (tok.getTokenKind() == IASToken.ASTokenKind.IDENTIFIER)
                                    {
                                    	fMetadataContextNode = null;
                                    	return true;
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    CMFactoryInternal.getWorkspace().log(e.getLocalizedMessage(), e);
                }

                // Classes, functions and variables become the context node. Any other attached
                // node, or none at all, leaves it null while metadata mode is still reported as
                // true.
                if (attachedNode instanceof IClassNode)
                {
                    fMetadataContextNode = attachedNode;
                    return true;
                }
                else if (attachedNode instanceof IFunctionNode)
                {
                    fMetadataContextNode = attachedNode;
                    return true;
                }
                else if (attachedNode instanceof IVariableNode)
                {
                    fMetadataContextNode = attachedNode;
                    return true;
                }                
            }
            fMetadataContextNode = null;
            return true;
        }                        
        return false;
    }
    
    /**
     * Approximates the node whose body holds the offset by comparing child start offsets, rather
     * than relying on node end positions. A root with end -1 that starts at or before the offset
     * is treated as incomplete, and its parent is returned. Otherwise the rule below is applied to
     * the children and then to the grandchildren. When that finds nothing, the last child's
     * children are searched the same way. Transparent nodes are finally skipped upwards.
     */
    private IASNode getLooselyContainingNode(IASNode rootNode, int offset)
    {
    	// Trap the calls with incomplete compilation units.
    	if (rootNode.getAbsoluteStart() <= offset && rootNode.getAbsoluteEnd() == -1)
    		return rootNode.getParent();

    	// Get the immediate definition node or return the file node.
    	IASNode containingNode = null;    	
    	IASNode tempRoot = rootNode;
    	int childCount = tempRoot.getChildCount();
    	int i;
    	for (i = 0; i < childCount; i++)
    	{
    		IASNode child = tempRoot.getChild(i);    		    		    	
    		if (child.getAbsoluteStart() >= offset)
    		{
    			// Takes the child just before the first child that starts at or after the offset.
    			// With children starting at 10, 40 and 90 and an offset of 50, the child starting
    			// at 90 is found first, so the one at 40 is used. If the very first child already
    			// starts at or after the offset, that child itself is taken.
    			tempRoot = tempRoot.getChild(i == 0 ? i : i - 1);    			    			
    			childCount = tempRoot.getChildCount();
    			
    			// Now get the immediate child node
		    	for (i = 0; i < childCount; i++)
		    	{
		    		child = tempRoot.getChild(i);    		    		    	
		    		if (child.getAbsoluteStart() >= offset)
		    		{
		    			child = tempRoot.getChild(i == 0 ? i : i - 1);
		    			containingNode = child.getParent();
						break;
		    		}
		    	}
    		}
    	}
    	
    	// Trap the cases like package, class do not have any inner body like different modifiers
		// starting fromt the variable declarations.
		if (containingNode == null  && childCount > 0)		
		{
			// Fallback when no child starts after the offset: the last child is searched instead,
			// because the offset then lies after every child's start.
			tempRoot = tempRoot.getChild(childCount - 1);
			childCount = tempRoot.getChildCount();
			
			// Now get the immediate child node
			for (i = 0; i < childCount; i++)
	    	{
	    		IASNode child = tempRoot.getChild(i);    		    		    	
	    		if (child.getAbsoluteStart() >= offset)
	    		{
	    			child = tempRoot.getChild(i == 0 ? i : i - 1);
	    			containingNode = child.getParent();
					break;
	    		}
	    	}
		}


    	// Skip transparent nodes, i.e. return the containing node without the bracket {.
		while (containingNode != null && containingNode instanceof NodeBase &&
		       ((NodeBase)containingNode).isTransparent())
		{
			containingNode = containingNode.getParent();
		}

    	return containingNode;
    }
    
    private IASNode lookAheadForNodeOfInterest(IDocumentSpecification doc)
    {
        OffsetLocationProcessor detect = new OffsetLocationProcessor();
        // Searches from the containing node at the absolute caret offset, using an
        // OffsetLocationProcessor bound to this instance.
        return detect.getNearestNodeFast(fContainingNode, fAbsoluteOffset);    }
   

    
    protected CompletionInformation getLocalAssistInfo(IDocumentSpecification doc, IASNode containingNode)
    {
        // Local completion carries a null candidate array. It is anchored at the start of the word
        // being typed, and it is flagged static when the node lies in a static context.
        CompletionInformation completionInformation = new CompletionInformation(CompletionCategory.LOCAL, containingNode, getStartOfIdentifier(doc), null);
        completionInformation.setIsStatic(NodeFilterContext.isInStaticContext(containingNode));
        
        return completionInformation;
    }
    
    /**
     * Completes names after "::". The caret must be at or past the end of that operator. Inside a
     * member access chain such as obj.ns::name, the top access's left operand is resolved, and a
     * variable is replaced by its type. That type's members are then filtered through the
     * namespace on the left. With no chain, a namespace on the left gives local completion
     * restricted to that namespace.
     */
    protected CompletionInformation getNamespaceAccessAssistInfo(IDocumentSpecification doc, NamespaceAccessExpressionNode exp)
    {
    	ASDefinitionFilter.ClassificationValue ruleValue = ASDefinitionFilter.ClassificationValue.ALL; 
		CompletionCategory category = CompletionCategory.NAMESPACE_ACCESS;
        
        IASNode topNode = exp;
        while (topNode.getParent() instanceof MemberAccessExpressionNode)
        {
            topNode = topNode.getParent();
        }
        
        if (exp.getOperatorAbsoluteEnd() <= fAbsoluteOffset) 
        {
            IExpressionNode object = exp.getLeftOperandNode();
            if (object != null)
            {
                ASDefinitionCache cache = buildImplicitDefinitionCache();

                // Check to see if it should be resolved to the type.
                IDefinition objectDefinition = null;
                IDefinition namespaceDef = null;
                if (topNode instanceof MemberAccessExpressionNode)
                {
                    objectDefinition = ExpressionNodeUtils.getDefinition(((MemberAccessExpressionNode)topNode).getLeftOperandNode(), cache);
                    
                    if (objectDefinition != null)
                    {
                        if (objectDefinition instanceof IVariableDefinition)
                        {                               
                            // Now we find the type of the variable and not just var definition
                            ITypeDefinition resolvedType = ((IVariableDefinition)objectDefinition).resolveType(cache.getProject());
                            
                            objectDefinition = resolvedType;                        
                        }
                       
                        // The member filter is built for the object expression. When the left side
                        // resolves to a namespace, that namespace becomes the primary access rule,
                        // so members declared in it are matched.
                        ASDefinitionFilter filter = ASOffsetInformation.createMemberFilter(((MemberAccessExpressionNode)topNode).getLeftOperandNode(), ruleValue, cache);
                        
                        if (object instanceof NamespaceIdentifierNode)
                        {
                            namespaceDef = ExpressionNodeUtils.getDefinition((NamespaceIdentifierNode)object);
                            if (namespaceDef instanceof INamespaceDefinition)
                            {
                                INamespaceDefinition ns = (INamespaceDefinition)namespaceDef;
                                filter.setPrimaryAccessRule(ASDefinitionFilter.AccessValue.createAccessRule(ns));
                            }
                        }
                        
                        // Both the namespace and a membered object type are required. If either is
                        // missing, nothing is returned from this branch, and the method ends with
                        // null.
                        if (namespaceDef != null && objectDefinition instanceof MemberedDefinition)
                        {
                            IDefinition[] members = MemberedDefinitionUtils.getAllMembers((MemberedDefinition)objectDefinition, cache.getProject(), filter);
                            ArrayList<IDefinition> realMembers = new ArrayList<IDefinition>();
                            for (int i = 0; i < members.length; i++)
                            {
                                if (!members[i].isImplicit())
                                {
                                    if (!(members[i] instanceof IFunctionNode &&
                                        ((IFunctionNode)members[i]).isConstructor()))
                                    {
                                        realMembers.add(members[i]);
                                    }
                                }
                            }
                            members = realMembers.toArray(new IDefinition[0]);
                       
                            // The anchor is the start of the name after "::" when the caret lies
                            // in it, and otherwise the caret itself.
                            int start = getStartOfNode(exp.getRightOperandNode());

                            return new CompletionInformation(category, exp, start, members);
                        }
                    }
                }
                else if (object instanceof NamespaceIdentifierNode)
                {
                    // Get the names
                    namespaceDef = ExpressionNodeUtils.getDefinition((NamespaceIdentifierNode)object);
                    if (namespaceDef instanceof INamespaceDefinition)
                    {
                        CompletionInformation info = getLocalAssistInfo(doc, exp);
                        info.setNamespace((INamespaceDefinition)namespaceDef);
                        return info;            
                    }                                    
                }
            }
        }
        
    	return null;
    }
    
    /**
     * Completes names after a dot. First it climbs to the top of the dotted chain and inspects
     * that chain's parent to choose the category and the kinds of definitions allowed. A package
     * header gives package completion, and an import gives package completion. Extends and
     * implements clauses, as, is and instanceof targets, new expressions, and variable, parameter
     * and return type annotations each get their own category. Then, once the caret is at or past
     * the dot, the left operand is resolved and its members are offered.
     */
    protected CompletionInformation getMemberAccessAssistInfo(IDocumentSpecification doc, MemberAccessExpressionNode exp)
    {
		ASDefinitionFilter.ClassificationValue ruleValue = ASDefinitionFilter.ClassificationValue.ALL;
        CompletionCategory category = CompletionCategory.MEMBER_ACCESS;
        
        IASNode topNode = exp;
        while (topNode.getParent() instanceof MemberAccessExpressionNode)
        {
            topNode = topNode.getParent();
        }
        
        // Look for an ancestor that is a doing a package completion **before** any ancestor i.e., AS or IS, package,
        // definitions that will not give a package node as an ancestor.
        IASNode parent = topNode.getParent();
        if (parent != null)
        {            
            if (parent instanceof PackageNode)
            {
                PackageNode packageNode = (PackageNode)parent;
                // Only a chain that is the package's own name expression gets package completion.
                // Any other chain under a package goes on to the general member lookup.
                if (packageNode.getNameExpressionNode() == topNode)
                    return getPackageAssistInfo(packageNode);

            }
            else if (parent instanceof ImportNode)
            {
                ImportNode importNode = (ImportNode)parent;
                if (importNode.getImportNameNode() == topNode)
                {
                    ruleValue = ASDefinitionFilter.ClassificationValue.ALL;
                    category = CompletionCategory.IMPORTED_PACKAGE;
                }
            }
            else if (parent instanceof ClassNode)
            {
                ClassNode classNode = (ClassNode)parent;
                // Only a chain in the base class position counts here. Elsewhere in a class
                // header, the defaults stay in force.
                if (classNode.getBaseClassNode() == topNode)
                {
                    ruleValue = ASDefinitionFilter.ClassificationValue.CLASSES_AND_PACKAGES;
                    category = CompletionCategory.BASE_CLASS_NAME;
                }
            }
            else if (parent instanceof TransparentContainerNode &&
                     parent.getParent() instanceof ClassNode &&
                     topNode instanceof IIdentifierNode)
            {
                ruleValue = ASDefinitionFilter.ClassificationValue.INTERFACES_AND_PACKAGES;
                category = CompletionCategory.IMPLEMENTED_INTERFACE_NAME;
            }            
            else if (parent instanceof TransparentContainerNode &&
                     parent.getParent() instanceof InterfaceNode &&
                     topNode instanceof IIdentifierNode)
            {
                ruleValue = ASDefinitionFilter.ClassificationValue.INTERFACES_AND_PACKAGES;
                category = CompletionCategory.BASE_INTERFACE_NAME;
            }
            else if (parent instanceof IBinaryOperatorNode &&
                     ((IBinaryOperatorNode)parent).getOperator() == OperatorType.AS &&
                     ((IBinaryOperatorNode)parent).getRightOperandNode() == topNode)
            {
                ruleValue = ASDefinitionFilter.ClassificationValue.CLASSES_INTERFACES_AND_PACKAGES;
                category = CompletionCategory.AS_TYPE;
            }
            else if (parent instanceof IBinaryOperatorNode &&
                    ((IBinaryOperatorNode)parent).getOperator() == OperatorType.IS &&
                    ((IBinaryOperatorNode)parent).getRightOperandNode() == topNode)
           {
               ruleValue = ASDefinitionFilter.ClassificationValue.CLASSES_INTERFACES_AND_PACKAGES;
               category = CompletionCategory.IS_TYPE;
           }
            else if (parent instanceof IBinaryOperatorNode &&
                    ((IBinaryOperatorNode)parent).getOperator() == OperatorType.INSTANCEOF &&
                    ((IBinaryOperatorNode)parent).getRightOperandNode() == topNode)
           {
               ruleValue = ASDefinitionFilter.ClassificationValue.CLASSES_INTERFACES_AND_PACKAGES;
               // instanceof shares the IS_TYPE category, since both take a type on the right.
               category = CompletionCategory.IS_TYPE;
           }
            else if (parent instanceof FunctionCallNode &&
                    ((FunctionCallNode)parent).getNewKeywordNode() != null &&
                    ((FunctionCallNode)parent).getNameNode() == topNode)
           {
               // No constructor completion for a parameterized Vector type,
               // for example: " var vector:Vector.<Number> = new  Vector.<Number>();" 
               if ((((FunctionCallNode)parent).getNameNode() instanceof IIdentifierNode) &&
                   (((IIdentifierNode)((FunctionCallNode)parent).getNameNode()).getName().endsWith(VEC_)))
                   return null;
               ruleValue = ASDefinitionFilter.ClassificationValue.CLASSES_AND_PACKAGES;
               category = CompletionCategory.CONSTRUCTOR_NAME;
           }
            else if (parent instanceof VariableNode && 
                     ((VariableNode)parent).getTypeNode() == topNode)
            {
                // A declared type ending in VEC_ marks the prefix of a Vector type argument, and
                // no member completion is given for it. Parameter and return types below follow
                // the same rule.
                if (((VariableNode)parent).hasTypeOperator())
                {
                    if(((VariableNode)parent).getVariableType().endsWith(VEC_))
                        return null;
                }
                ruleValue = ASDefinitionFilter.ClassificationValue.CLASSES_INTERFACES_AND_PACKAGES;
                category = CompletionCategory.VARIABLE_TYPE;
            }
            else if (parent instanceof ParameterNode && 
                     ((ParameterNode)parent).getTypeNode() == topNode)
            {
                if (((ParameterNode)parent).hasTypeOperator())
                {
                    if(((ParameterNode)parent).getVariableType().endsWith(VEC_))
                        return null;
                }                
                ruleValue = ASDefinitionFilter.ClassificationValue.CLASSES_INTERFACES_AND_PACKAGES;
                category = CompletionCategory.ARGUMENT_TYPE;
            }
            else if (parent instanceof FunctionNode && 
                     ((FunctionNode)parent).getTypeNode() == topNode)
            {
                if (((FunctionNode)parent).hasTypeOperator())
                {
                    if(((FunctionNode)parent).getReturnType().endsWith(VEC_))
                        return null;
                }
                
                ruleValue = ASDefinitionFilter.ClassificationValue.CLASSES_INTERFACES_AND_PACKAGES;
                category = CompletionCategory.FUNCTION_RETURN_TYPE;
            }                 
            else if (parent instanceof TypedExpressionNode)
            {
                // A chain used as the type of a typed expression gets no member completion here.
                return null;
            } 
        }
              
        // Is this inside of the dot operator
        if (exp.getOperatorAbsoluteEnd() <= fAbsoluteOffset) 
        {
            // Example: for "foo.b" with the dot ending at absolute 104, a caret at 104 or 105
            // qualifies. A caret at 103 or earlier gets no member list.
            IExpressionNode object = exp.getLeftOperandNode();
            if (object != null)
            {
                ASDefinitionCache cache = buildImplicitDefinitionCache();

                // Check to see if it should be resolved to the type.
                IDefinition objectDefinition = ExpressionNodeUtils.getDefinition(object, cache);
                
                // In extends and implements clauses, only a package on the left can contain the
                // wanted type. Any other left side gives null.
                if ((category == CompletionCategory.BASE_CLASS_NAME ||
                     category == CompletionCategory.IMPLEMENTED_INTERFACE_NAME ||
                     category == CompletionCategory.BASE_INTERFACE_NAME) && !(objectDefinition instanceof IPackageDefinition))
                {
                    // No class completions
                    return null;
                }
                                
                ASDefinitionFilter filter = ASOffsetInformation.createMemberFilter(object, ruleValue, cache);
                // Final classes cannot be extended, so they are excluded from base class
                // candidates.
                if (category == CompletionCategory.BASE_CLASS_NAME)
                    filter.setExcludedModifier(ASModifier.FINAL);
                if (objectDefinition instanceof IVariableDefinition)
                {              
                    // Now we find the type of the variable and not just var definition
                    ITypeDefinition resolvedType = ((IVariableDefinition)objectDefinition).resolveType(cache.getProject());
                    // A variable typed "*" has no resolvable type. It gets an empty, non-null list
                    // so that the walk in getCompletionInfo stops here.
                    if (resolvedType == null && "*".equals(((IVariableDefinition)objectDefinition).getTypeAsDisplayString()))
                    {
                        int start = getStartOfNode(exp.getRightOperandNode());
                        
                        return new CompletionInformation(category, exp, start, new IDefinition[0]);
                    }
                    objectDefinition = resolvedType;                
                }  
                else
                {
                    if (objectDefinition instanceof IFunctionDefinition)
                    {
                        // A function on the left is replaced by the built-in Function type, so the
                        // members of Function are offered.
                        objectDefinition = cache.getProject().getBuiltinType(IASLanguageConstants.BuiltinType.FUNCTION);
                    }                    
                }
                boolean isImport = category == CompletionCategory.IMPORTED_PACKAGE;
                // In an import, a class or interface on the left yields no candidates, and null is
                // returned.
                if (isImport && ((objectDefinition instanceof IClassDefinition) || (objectDefinition instanceof IInterfaceDefinition)))
                {
                    objectDefinition = null;
                }
                if (objectDefinition != null && objectDefinition instanceof IMemberedDefinition)
                { 
                    IMemberedDefinition objectMemberedDefinition = (IMemberedDefinition)objectDefinition;
	                IDefinition[] members = MemberedDefinitionUtils.getAllMembers(objectMemberedDefinition, cache.getProject(), filter);
                    ArrayList<IDefinition> realMembers = new ArrayList<IDefinition>();
                    // Keeps only members that are not implicit and are not constructors, in the
                    // order getAllMembers returned them.
                    for (int i = 0; i < members.length; i++)
                    {
                        if (!members[i].isImplicit())
                        {
                            if (!(members[i] instanceof IFunctionDefinition &&
                                ((IFunctionDefinition)members[i]).isConstructor()))
                            {
                                realMembers.add(members[i]);
                            }
                        }
                    }
                    if (!isImport)
                    {
                        // Outside imports, every namespace that the project's namespace index
                        // returns for this expression is appended after the members.
                        IProject project = CMFactoryInternal.getManager().getProjectForDocument(doc);
                        if (project != null)
                        {
                            INamespaceNameIndex index = (INamespaceNameIndex)project.getIndex("namespaceIndex");
                            if (index != null)
                            {
                                INamespaceDefinition[] nsDefs = index.getAllNamespaces(exp);
                                for (int i = 0; i < nsDefs.length; i++)
                                {
                                    realMembers.add(nsDefs[i]);
                                }
                            }
                        }
                    }
                    members = realMembers.toArray(new IDefinition[0]);
                           
                    int start = getStartOfNode(exp.getRightOperandNode());
                    
                    CompletionInformation information = new CompletionInformation(category, exp, start, members);
                    if (isImport)
                    {
                        // Add a * to the import name for convenience
                        information.setFirstItem("*");
                    }
                    return information;
                }                
            }
        }
        
        return null;    
    }

    protected CompletionInformation getArgumentNodeAssistInfo(ParameterNode arg, CompletionCategory category)
    {
        if (arg.hasEqualsOperator())
        {
            // Once the caret is past the default value's equals sign, the parameter's type is not
            // being completed. Null lets the walk continue upward.
            if (fLocalOffset > arg.getEqualsOperatorStart())
            {
                return null;
            }
        }
    	return getTypedNodeAssistInfo(arg, category);
    }

    /**
     * Offers classes, interfaces and packages once the absolute caret is at or after the end of
     * the ":" type operator, anchored at the type node when the caret lies in it. void is dropped
     * for variable and parameter types and kept for other categories such as return types. "*" is
     * always kept.
     */
    protected CompletionInformation getTypedNodeAssistInfo(ITypedNode node, CompletionCategory category)
    {
        boolean hasTypeOperator = node.hasTypeOperator();
        int operatorEnd = node.getTypeOperatorEnd();
        
        if (hasTypeOperator && operatorEnd <= fAbsoluteOffset)
        {
            ASDefinitionFilter filter = ASDefinitionFilter.createAllClassesInterfacesAndPackagesFilter(fContainingNode);
            
            boolean includeVoid = true;
            if (category == CompletionCategory.VARIABLE_TYPE ||
                category == CompletionCategory.ARGUMENT_TYPE)
            {
                includeVoid = false;
            }
            
            return new CompletionInformation(category,
                		node, getStartOfNode(node.getTypeNode()), getAvailableDefinitions(filter, includeVoid, true));
        }
    
        return null;
    }
    
    /**
     * The typed operator end is mapped to a local offset before it is compared with fLocalOffset,
     * and that local value is also the anchor. void and "*" both stay in the list.
     */
    protected CompletionInformation getTypedExpressionNodeAssistInfo(TypedExpressionNode node)
    {
        boolean hasTypeOperator = node.hasTypedOperator();

        int operatorEnd = node.getTypedOperatorEnd();
        
        // Making sure we map back to the local offset for in inner size context
        operatorEnd = getLocalOffset(node, operatorEnd);
        
        if (hasTypeOperator && operatorEnd <= fLocalOffset)
        {
            ASDefinitionFilter filter = ASDefinitionFilter.createAllClassesAndInterfacesFilter(fContainingNode);
            
            return new CompletionInformation(CompletionCategory.TYPED_COLLECTION_TYPE, node, operatorEnd, getAvailableDefinitions(filter, true, true));            
        }
        return null;
    }
    
    protected CompletionInformation getVariableAssistInfo(VariableNode node)
    {
        // Once the caret is past the initializer's equals sign, type completion does not apply.
        if (node.hasEqualsOperator())
        {
            if (fLocalOffset > node.getEqualsOperatorStart())
            {
                return null;
            }
        }
        return getTypedNodeAssistInfo(node, CompletionCategory.VARIABLE_TYPE);
    }

    /**
     * True when the function's containing scope belongs to an interface definition.
     */
    private boolean isInterfaceMethod(IFunctionDefinition functionDef)
    {
        if(functionDef.getContainingScope().getDefinition() instanceof IInterfaceDefinition)
            return true;
        return false;
    }
    
    /**
     * Returns null when the caret has not yet passed the header keyword. It returns an empty array
     * when there is no override modifier or enclosing class, or when the namespace cannot be
     * resolved. Otherwise it lists inherited, non-static, non-final functions in the same
     * namespace that are declared outside this class and outside interfaces. The list holds
     * getters only, setters only, or ordinary non-constructor, non-implicit functions, matching
     * what is being written. With the caret inside the parameter list, only same-named methods are
     * searched.
     */
    protected IDefinition[] getFunctionOverrideDefinitions(FunctionNode containingNode, boolean treatGetSetAsFunction)
    {
        // If the function is annotated with the override attribute, return
        // the list of functions in the super classes.
        if (containingNode.hasModifier(ASModifier.OVERRIDE))
        {
            IASNode funcClass = containingNode.getAncestorOfType(ICommonClassNode.class);
            if (funcClass != null)
            {
                boolean getters = false;
                boolean setters = false;
                boolean functions = false;
                
                IKeywordNode keyword = null;
                INamespaceDefinition namespace = null;
                // get-set don't count as functions.
                if (containingNode instanceof GetterNode && !treatGetSetAsFunction)
                {
                    keyword = ((IGetterNode)containingNode).getAccessorKeywordNode();
                    // For get and set, the caret may sit exactly at the keyword's end. With get
                    // ending at 30, a caret at 30 is accepted.
                    if (keyword == null || keyword.getAbsoluteEnd() > fAbsoluteOffset)
                        return null;
                    getters = true;                            
                }
                else if (containingNode instanceof SetterNode && !treatGetSetAsFunction)
                {
                    keyword = ((ISetterNode)containingNode).getAccessorKeywordNode();
                    if (keyword == null || keyword.getAbsoluteEnd() > fAbsoluteOffset)
                        return null;
                    setters = true;
                }
                else
                {
                    // Also reached for accessors when treatGetSetAsFunction is true. They then use
                    // the function keyword node, and ordinary functions are collected.
                    keyword = containingNode.getFunctionKeywordNode();
                    // Make sure we have a function keyword and that we are typing the name
                    if (keyword == null || keyword.getAbsoluteEnd() >= fAbsoluteOffset)
                        return null;
                    functions = true;
                }
                namespace = containingNode.getDefinition().resolveNamespace(buildImplicitDefinitionCache().getProject());

                // Bail out, the namespace is unknown
                if (namespace == null)
                    return new IDefinition[0];
                
                String functionName = containingNode.getName();
                boolean exactNameMatch = false;
                if (containingNode.getParametersContainerNode().getAbsoluteStart() <= fAbsoluteOffset &&
                    fAbsoluteOffset <= containingNode.getParametersContainerNode().getAbsoluteEnd())
                {
                    exactNameMatch = true;
                }
                
                ICommonClassNode node = (ICommonClassNode)funcClass;
                IClassDefinition flexClass = node.getDefinition();
                
                ASDefinitionCache cache = buildImplicitDefinitionCache();
                
                ASDefinitionFilter filter = new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.FUNCTIONS,
                                                                   ASDefinitionFilter.SearchScopeValue.INHERITED_MEMBERS,
                                                                   new ASDefinitionFilter.AccessValue(namespace),
                                                                   new DefinitionFilterContext(flexClass));
                filter.setExcludedModifier(ASModifier.STATIC);
                filter.setExcludedModifier(ASModifier.FINAL);

                IDefinition[] allMethods;
                if (exactNameMatch)
                {
                    allMethods = MemberedDefinitionUtils.getAllMembersByName(flexClass, cache.getProject(), functionName, filter);
                }
                else
                {
                    allMethods = MemberedDefinitionUtils.getAllMembers(flexClass, cache.getProject(), filter);
                }
                
                List<IDefinition> inheritedMethods = new LinkedList<IDefinition>();
                for (IDefinition def : allMethods)
                {
                	// Skips definitions declared in the class itself, so only members from
                	// ancestors remain.
                	if (def instanceof IFunctionDefinition && def.getContainingScope().getDefinition() != flexClass)
                	{
                		IFunctionDefinition method = (IFunctionDefinition)def;
                	
	                	// Don't return interface methods.
	                	if(!isInterfaceMethod(method))
	                	{
		                    if (method instanceof IGetterDefinition)
		                    {
	                            if (getters)
	                                inheritedMethods.add(method);
		                    }
		                    else if (method instanceof ISetterDefinition)
		                    {
	                            if (setters)
	                                inheritedMethods.add(method);
	                        }
		                    else if (functions &&
		                             !method.isConstructor() &&
		                             !method.isImplicit())
		                    {
	                            inheritedMethods.add(method);
	                        }
	                	}
                	}
                }
                return inheritedMethods.toArray(new IDefinition[inheritedMethods.size()]);
            }
        }
        return new IDefinition[0];
    }

    /**
     * Tries return type completion first. Failing that, override candidates are offered while the
     * caret is inside the name expression or not past the name's end. The anchor is the start of a
     * non-empty name identifier, the start of a get or set keyword treated as a name, or the caret
     * itself.
     */
    protected CompletionInformation getFunctionAssistInfo(FunctionNode containingNode)
    {
        CompletionInformation assistInfo = getTypedNodeAssistInfo(containingNode, CompletionCategory.FUNCTION_RETURN_TYPE);
        if (assistInfo != null)
            return assistInfo;
        
        if (((NodeBase)containingNode.getNameExpressionNode()).looselyContains(fAbsoluteOffset) ||
            fAbsoluteOffset <= containingNode.getNameAbsoluteEnd())
        {
            boolean getSetAsFunction = false;
            if (containingNode instanceof AccessorNode && 
                ((AccessorNode)containingNode).getAccessorKeywordNode() != null)
            {
                // A caret exactly at the end of the get or set keyword treats accessors as plain
                // functions. For "override get" with get ending at 50 and the caret at 50,
                // ordinary functions are listed.
                getSetAsFunction = ((AccessorNode)containingNode).getAccessorKeywordNode().getAbsoluteEnd() == fAbsoluteOffset;
            }
            
            IDefinition[] definitions = getFunctionOverrideDefinitions(containingNode, getSetAsFunction);
            if (definitions != null)
            {
                int startOffset = fLocalOffset;
                if (getSetAsFunction)
                {
                    startOffset = ((AccessorNode)containingNode).getAccessorKeywordNode().getAbsoluteStart();
                }
                else
                {
                    IASNode nameNode = containingNode.getNameExpressionNode();
                    if (nameNode != null &&
                        nameNode.getAbsoluteStart() <= fAbsoluteOffset &&
                        nameNode instanceof IdentifierNode)
                    {
                        if (((IdentifierNode)nameNode).getName().length() > 0)
                        {
                            startOffset = nameNode.getStart();
                        }
                    }
                    
                }
				return new CompletionInformation(CompletionCategory.OVERRIDE_FUNCTION_NAME,
                                                 containingNode, startOffset, definitions);
            }
        }
        

        return null;
    }
    
    /**
     * Chooses among constructor, event listener, event handler and argument completion for a call.
     * Constructor names are offered after a real new keyword while the caret is in the name, or
     * whenever the caret is before the name. The receiver of addEventListener or
     * removeEventListener is the left operand's type, or the enclosing class for a bare name. It
     * must implement IEventDispatcher, given by qualified name, or be bindable. Any other call
     * without new gets FUNCTION_CALL_ARGUMENT with no candidates.
     */
    protected CompletionInformation getFunctionCallAssistInfo(FunctionCallNode containingNode)
    {
        ExpressionNodeBase nameNode = containingNode.getNameNode();
        if ((containingNode.getNewKeywordNode() != null && 									//if "new" keyword is present
        	 containingNode.getNewKeywordNode().getAbsoluteStart() != containingNode.getNewKeywordNode().getAbsoluteEnd() && //if its not an incomplete code
             containingNode.getNewKeywordNode().getAbsoluteEnd() < fAbsoluteOffset && 		//if the cursor is after the new keyword
             nameNode != null && nameNode.looselyContains(fAbsoluteOffset)) ||				//if the name node is not null and the cursor falls with the name node
             	(nameNode != null && fAbsoluteOffset < nameNode.getAbsoluteStart()))			//if the absoluteOffset is before the name node
        {            
            ASDefinitionFilter filter = ASDefinitionFilter.createAllClassesFilter(fContainingNode);
            return new CompletionInformation(CompletionCategory.CONSTRUCTOR_NAME,
                                             containingNode, getStartOfNode(containingNode.getNameNode()), getAvailableDefinitions(filter, false, false));
        }
        
		// check to see if the function call appears to be an addEventListener call
        IdentifierNode idNode = null;
        IDefinition definition = null; 

        if (nameNode instanceof MemberAccessExpressionNode && 
            ((MemberAccessExpressionNode)nameNode).getRightOperandNode() instanceof IdentifierNode)
        {
            idNode = (IdentifierNode)((MemberAccessExpressionNode)nameNode).getRightOperandNode();
            IExpressionNode leftOp = ((MemberAccessExpressionNode)nameNode).getLeftOperandNode();
            ASDefinitionCache cache = buildImplicitDefinitionCache();
            definition = ExpressionNodeUtils.getDefinition(leftOp, cache);
            if (definition instanceof IVariableDefinition)
                definition = ((IVariableDefinition)definition).resolveType(cache.getProject());
        }
        else if (nameNode instanceof IdentifierNode)
        {
            idNode = (IdentifierNode)nameNode;
            ICommonClassNode classNode = (ICommonClassNode)containingNode.getAncestorOfType(ICommonClassNode.class);
            if (classNode != null)
                definition = classNode.getDefinition();
        }
        
        if (idNode != null && definition != null &&
             (idNode.getName().equals("addEventListener") || idNode.getName().equals("removeEventListener")))
        { 
            ContainerNode args = containingNode.getArgumentsNode();                        
        	// A caret in the base file exactly at the start of the argument list gives
        	// EVENT_LISTENERS, anchored at the caret.
        	if(args.getAbsoluteStart() == fAdjustedAbsoluteOffset)
        	{
                if (definition instanceof IClassDefinition)
                {
                
                    ASDefinitionCache cache = buildImplicitDefinitionCache();
                    if (((IClassDefinition)definition).isInstanceOf("flash.events.IEventDispatcher", cache.getProject()) ||
                        ((IClassDefinition)definition).isBindable())
                    {
                        return new CompletionInformation(CompletionCategory.EVENT_LISTENERS, 
                                                 containingNode, fLocalOffset, new IDefinition[] { definition });
                    }
                }        	
            }
        	else if (idNode.getName().equals("addEventListener") || idNode.getName().equals("removeEventListener"))
        	{
        		ContainerNode argumentsNode = containingNode.getArgumentsNode();
        		int childCount = argumentsNode.getChildCount();
        		int completionOffset = fLocalOffset;
        		
        		boolean addPossibleEnd = false;
        		
        		// With a single argument ending before the caret, handler completion applies at
        		// the caret. With two or more, the caret must be after the first argument's end
        		// and no later than the second's end, and an identifier as second argument moves
        		// the anchor to its start.
        		if (childCount == 1 && argumentsNode.getChild(0).getAbsoluteEnd() < fAdjustedAbsoluteOffset)
        			addPossibleEnd = true;
        		else if (childCount >= 2)
        		{
        			// need to check to see if the argument to set is less than the 
        			if (fAdjustedAbsoluteOffset > argumentsNode.getChild(0).getAbsoluteEnd() && 
        				argumentsNode.getChild(1).getAbsoluteEnd() >= fAdjustedAbsoluteOffset)
        			{
        				addPossibleEnd = true;
		        		if (argumentsNode.getChild(1) instanceof IIdentifierNode)
		        			completionOffset = argumentsNode.getChild(1).getStart();
        			}
        		}
        		
        		// A receiver that is not a class definition, or that is neither a dispatcher nor
        		// bindable, leads to the null at the end.
        		if (addPossibleEnd && definition instanceof IClassDefinition)
        		{
	                ASDefinitionCache cache = buildImplicitDefinitionCache();
    	            if (((IClassDefinition)definition).isInstanceOf("flash.events.IEventDispatcher", cache.getProject()) ||
    	                ((IClassDefinition)definition).isBindable())
    	            {
    	            	return new CompletionInformation(CompletionCategory.EVENT_HANDLER, 
														containingNode, completionOffset, new IDefinition[] { definition });
    	            }
        		}
        	}
        }  
        else if (containingNode.getNewKeywordNode() == null)
        {
            return new CompletionInformation(CompletionCategory.FUNCTION_CALL_ARGUMENT, 
                                             containingNode, fAbsoluteOffset, new IDefinition[0]);
        }
        
        return null;
    }
    
    public CompletionInformation getEventHandlerAssistInfo(IASNode containingNode)
    {
        // Uses the nearest enclosing call; the result is null when there is none. The cast means
        // that call node must be a FunctionCallNode.
        IASNode functionCallNode = containingNode.getAncestorOfType(IFunctionCallNode.class);
        
        if (functionCallNode == null)
            return null;
        
        
        return getFunctionCallAssistInfo((FunctionCallNode)functionCallNode);
    }
    
    /**
     * In a class header, offers non-final classes while the caret is inside the base class name
     * after an extends keyword. It offers interfaces while the caret is inside one of the names
     * after implements. A keyword whose start equals its end counts as missing. After implements,
     * a caret that is in none of the names gives null.
     */
    public CompletionInformation getClassAssistInfo(ClassNode containingNode)
    {
        ExpressionNodeBase baseNode = containingNode.getBaseClassNode();
        if ((containingNode.getExtendsKeywordNode() != null &&
             containingNode.getExtendsKeywordNode().getAbsoluteStart() != containingNode.getExtendsKeywordNode().getAbsoluteEnd() &&
             containingNode.getExtendsKeywordNode().getAbsoluteEnd() < fAbsoluteOffset &&
             baseNode != null &&
             baseNode.looselyContains(fAbsoluteOffset)))
        {            
            ASDefinitionFilter filter = ASDefinitionFilter.createAllClassesFilter(fContainingNode);
            filter.setExcludedModifier(ASModifier.FINAL);
            return new CompletionInformation(CompletionCategory.BASE_CLASS_NAME, 
                                             containingNode, getStartOfNode(containingNode.getBaseClassNode()), getAvailableDefinitions(filter, false, false));
        }
        
        ContainerNode interfaceNodeContainer = containingNode.getInterfacesNode();
        
        if ((containingNode.getImplementsKeywordNode() != null &&
             containingNode.getImplementsKeywordNode().getAbsoluteStart() != containingNode.getImplementsKeywordNode().getAbsoluteEnd() &&
             containingNode.getImplementsKeywordNode().getAbsoluteEnd() < fAbsoluteOffset &&   
             interfaceNodeContainer != null))
        {
            for (int i = 0; i < interfaceNodeContainer.getChildCount(); i++)
            {
                ExpressionNodeBase interfaceNode = (ExpressionNodeBase)interfaceNodeContainer.getChild(i);
                if (interfaceNode != null && interfaceNode.looselyContains(fAbsoluteOffset))
                {
                    ASDefinitionFilter filter = ASDefinitionFilter.createAllInterfacesFilter(fContainingNode);
                    return new CompletionInformation(CompletionCategory.IMPLEMENTED_INTERFACE_NAME, 
                                                     containingNode, getStartOfNode(interfaceNode), getAvailableDefinitions(filter, false, false));
                }
            }
            
            return null;
        }
        
        return null;
    }

    public CompletionInformation getInterfaceAssistInfo(InterfaceNode containingNode)
    {
        ContainerNode interfaceNodeContainer = containingNode.getBaseInterfacesNode();
        // Same rule as the implements list of a class: after a real extends keyword, interfaces
        // are offered for the base interface name that holds the caret.
        if ((containingNode.getExtendsKeywordNode() != null &&
             containingNode.getExtendsKeywordNode().getAbsoluteStart() !=  containingNode.getExtendsKeywordNode().getAbsoluteEnd() &&
             containingNode.getExtendsKeywordNode().getAbsoluteEnd() < fAbsoluteOffset &&
             interfaceNodeContainer != null))
        {
            for (int i = 0; i < interfaceNodeContainer.getChildCount(); i++)
            {
                ExpressionNodeBase interfaceNode = (ExpressionNodeBase)interfaceNodeContainer.getChild(i);
                if (interfaceNode != null && interfaceNode.looselyContains(fAbsoluteOffset))
                {
                    ASDefinitionFilter filter = ASDefinitionFilter.createAllInterfacesFilter(fContainingNode);
                    return new CompletionInformation(CompletionCategory.BASE_INTERFACE_NAME, 
                                                     containingNode, getStartOfNode(interfaceNode), getAvailableDefinitions(filter, false, false));
                }
            }
            
            return null;
        }
        return null;
    }
    
    /**
     * For as, is and instanceof, offers classes, interfaces and packages while the caret is
     * strictly past the operator's end and inside the right operand. A caret exactly at the
     * operator end gives null, as does a missing right operand.
     */
    public CompletionInformation getOperatorAssistInfo(IDocumentSpecification doc, IBinaryOperatorNode containingNode)
    {
        OperatorType operator = containingNode.getOperator();
        CompletionCategory category = null;
        boolean allowableOperator = false;
        
        if (operator == OperatorType.AS)
        {
            if (containingNode.getOperatorAbsoluteEnd() != fAbsoluteOffset)
            {
                category = CompletionCategory.AS_TYPE;
                allowableOperator = true;
            }
        }
        else if (operator == OperatorType.IS || operator == OperatorType.INSTANCEOF)
        {
            if (containingNode.getOperatorAbsoluteEnd() != fAbsoluteOffset)
            {
                category = CompletionCategory.IS_TYPE;
                allowableOperator = true;
            }
        }

        if (allowableOperator)
        {
            if (containingNode.getOperatorAbsoluteEnd() < fAbsoluteOffset)
            {
                ExpressionNodeBase interfaceNode = (ExpressionNodeBase)containingNode.getRightOperandNode();
                if (interfaceNode != null && interfaceNode.looselyContains(fAbsoluteOffset))
                {
                    ASDefinitionFilter filter = ASDefinitionFilter.createAllClassesInterfacesAndPackagesFilter(fContainingNode);
                    return new CompletionInformation(category, 
                                                     containingNode, getStartOfIdentifier(doc), getAvailableDefinitions(filter, false, false));
                }
            }
        }
        return null;
    }

    public CompletionInformation getImportAssistInfo(IDocumentSpecification doc, ImportNode containingNode)
    {
        // Lists every package of the document's project while the caret is inside the import name.
        // A dotted name whose left part already resolves gives null here, and so does a document
        // with no project.
        ExpressionNodeBase exp = (ExpressionNodeBase)containingNode.getImportNameNode();
        if(!exp.looselyContains(fAbsoluteOffset))
            return null;
        
        if (exp instanceof FullNameNode)
        {
            IExpressionNode leftOperand = ((FullNameNode)exp).getLeftOperandNode();
            if (leftOperand instanceof FullNameNode)
            {
                IDefinition def = ExpressionNodeUtils.getDefinition(leftOperand);
                if (def != null)
                    return null;
            }
        }
        IProject project = CMFactoryInternal.getManager().getProjectForDocument(doc);
        
        if (project == null)
            return null;
        
        IPackageDefinition[] packages = CodeModelSupport.getAllPackages(project).toArray(new IPackageDefinition[0]);
        return new CompletionInformation(CompletionCategory.IMPORTED_PACKAGE, 
                                         containingNode, getStartOfIdentifier(doc), packages);
    }
        
    public CompletionInformation getUseAssistInfo(IDocumentSpecification doc)
    {
        // Offers all namespaces, without requiring them to be imported, anchored at the word being
        // typed.
        ASDefinitionFilter def = ASDefinitionFilter.createAllNamespacesFilter(fContainingNode);
        def.setRequireImports(ASDefinitionFilter.RequireImportsValue.NO);
        return new CompletionInformation(CompletionCategory.NAMESPACES, getContainingNode(), getStartOfIdentifier(doc),
                                         getAvailableDefinitions(def, false, false));
    }
    
    public CompletionInformation getPackageAssistInfo(PackageNode containingNode)
    {
        // Applies only after the package keyword has ended before the caret. No candidates are
        // listed, only the category and an anchor at the name.
        if (containingNode.hasPackageKeyword() && containingNode.getPackageKeywordEnd() < fLocalOffset)
        {
            return new CompletionInformation(CompletionCategory.PACKAGE_NAME,
                                             containingNode, getStartOfNode(containingNode.getNameExpressionNode()), new IDefinition[0]);
        }
        
        return null;
    }
    
    /**
     * Sets the filter's import rule to ONLY_FOR_FUNCTIONS_AND_VARIABLES, overwriting what the
     * caller chose. Definitions are gathered from the nearest enclosing scoped node, and without
     * one the result is empty. Entries named void or "*" are removed unless requested: includeVoid
     * false with includeStar true drops void but keeps "*".
     */
    protected IDefinition[] getAvailableDefinitions(ASDefinitionFilter filter, final boolean includeVoid, final boolean includeStar)
    {
        filter.setRequireImports(ASDefinitionFilter.RequireImportsValue.ONLY_FOR_FUNCTIONS_AND_VARIABLES);

        IScopedNode scope = (IScopedNode)fContainingNode.getAncestorOfType(IScopedNode.class);
        if (scope != null)
        {
            LinkedList<IDefinition> memberList = new LinkedList<IDefinition>();
            
            CodeModelSupport.findAllDefinitions(buildImplicitDefinitionCache().getProject(), scope.getScope(), filter, memberList);
            
            // Remove "void" and "*" from the long list of all definitions when they are not wanted
            if(includeVoid && includeStar)
                return memberList.toArray(new IDefinition[0]);
            else
            {
                Iterable<IDefinition> iterable = Iterables.filter(memberList,  new Predicate<IDefinition>() {
                    public boolean apply(IDefinition definition)
                    {
                        final boolean isVoid = "void".equals(definition.getBaseName());
                        final boolean isStar = "*".equals(definition.getBaseName());
                                
                        if(!includeVoid && isVoid) return false;
                        if(!includeStar && isStar) return false;
                        return true;
                    }                    
                });
                return Iterables.toArray(iterable, IDefinition.class);
            }
        }
        
        return new IDefinition[0];
    }

    private ASDefinitionCache buildImplicitDefinitionCache()
    {
    	if(fRootNode != null)
    	{
	        // A new cache is created on every call, for the compiler project of the root node's
	        // file, or for the default project when there is no root node. Callers that need
	        // several lookups to share one cache must keep it themselves.
	        return new ASDefinitionCache(CMFactoryInternal.getManager().getCompilerProjectForFile(getRootNode().getFileSpecification()));
    	}
    	else
    	{
	        return new ASDefinitionCache(CodeModelSupport.getDefaultProject());
    	}
	}

    /**
     * IAdaptableNode
     */
    public String getAdaptableName()
    {
        // Exposed to IAdaptableNode consumers as a childless "item" with the three attributes
        // listed below.
        return "item";
    }

    public IAdaptableNode[] getAdaptableChildren()
    {
        return null;
    }

    public String[] getAdaptableAttributes()
    {
        String attributes[] = {"offset", "description", "nodeType"};
        return attributes;
    }

    /**
     * offset reports the absolute caret offset, and nodeType gives the containing node's kind, or
     * an empty string when there is none. Unknown attribute names give null.
     */
    public String getAdaptableAttribute(String attribute)
    {
        if (attribute.equals("offset"))
        {
            return String.valueOf(fAbsoluteOffset);
        }
        else if (attribute.equals("description"))
        {
            return fDescription;
        }
        else if (attribute.equals("nodeType"))
        {
            return fContainingNode != null ? ((NodeBase)fContainingNode).getNodeKind() : "";
        }
        return null;
    }    
    
    public static ASDefinitionFilter createMemberFilter(IExpressionNode nodeToCheck, ASDefinitionFilter.ClassificationValue classificationRule, ASDefinitionCache cache)
    {
        // The object expression is resolved first, so the filter knows which definition's members
        // are wanted. The filter context is built from the same node.
        IDefinition frameDef = ExpressionNodeUtils.getDefinition(nodeToCheck, cache);
        return ASDefinitionFilter.createMemberFilter(nodeToCheck, frameDef, classificationRule, cache.getProject(), 
                                                     new NodeFilterContext(nodeToCheck));
    }    
    
	/**
	 * A non-static inner class, because it calls the enclosing instance's getLocalOffset and
	 * buildImplicitDefinitionCache.
	 */
	private class OffsetLocationProcessor
	{

	    /**
	     * Finds the definition node that metadata at the offset would attach to, and requires an
	     * enclosing file node, returning null without one. Two candidates are computed, one by
	     * LocationProcessor and one by findNodeWorkAround. When both exist, the one starting
	     * earlier wins. Otherwise the LocationProcessor result is used if it is a definition node,
	     * and failing that the other candidate.
	     */
	    protected IDefinitionNode getNearestNodeFast(IASNode rootNode, int offset)
		{
	    	LocationProcessor loc1 = new LocationProcessor();
	    	
	    	IFileNode fileNode = null;
	    	if (rootNode instanceof IFileNode)
	    	{
	    		fileNode = (IFileNode)rootNode;
	    	}
	    	
	    	if (fileNode == null)
	    	{
	    		fileNode=(IFileNode)rootNode.getAncestorOfType(IFileNode.class);
	    	}
	    	
    		if (fileNode == null)
	    	{
	    		return null;
	    	}
	    	
	    	// Using LocationProcessor
	    	IASNode nodeLoc1 = loc1.getNearestNode(fileNode, offset);
	    	IDefinitionNode nodeWorkAround = findNodeWorkAround(rootNode, offset, fileNode);

	    	//select the definition node that is starting before the other one.
	    	if (nodeWorkAround != null && nodeLoc1 != null)
	    	{
	    		if (nodeWorkAround.getAbsoluteStart() < nodeLoc1.getAbsoluteStart())
	    			return nodeWorkAround;
	    	}
	    	
	    	if (nodeLoc1 instanceof IDefinitionNode)
	    	{
	    		return (IDefinitionNode)nodeLoc1;
            }
    			
    		return nodeWorkAround;
	    }
	    
        /**
         * Looks for the first definition that starts after the offset. It first checks the member
         * nodes of the enclosing class, or the file's top-level definitions, sorted by absolute
         * start. If that finds none, it searches the variables and functions of a scope sorted by
         * name start, and returns the node of the first whose name starts after the local offset.
         */
        private IDefinitionNode findNodeWorkAround(IASNode rootNode, int offset, IFileNode fileNode)
		{
        	//find the definitionNode in between non-definition node try to find out if any definitionNode is inside that node
			IDefinitionNode nearestDefinition = null;
			ArrayList<IDefinition> memberList = null;
			IClassNode clsNode = (IClassNode)rootNode.getAncestorOfType(IClassNode.class);
	    	
            IDefinitionNode nodes[] = (clsNode != null) ? clsNode.getAllMemberNodes() : fileNode.getTopLevelDefinitionNodes(true, true);
            Arrays.sort(nodes, new java.util.Comparator<IDefinitionNode>() {
                public int compare(IDefinitionNode o1, IDefinitionNode o2)
                {
                    return o1.getAbsoluteStart() - o2.getAbsoluteStart();
                }
            });
            
	    	// Find definition node.
	    	IClassNode classNode = null;
	    	for (IDefinitionNode node : nodes)
	    	{
	    		if (node instanceof IClassNode)
	    		{
	    			classNode = (IClassNode)node;
				}
	    		
	    		// Example: with nodes starting at 10, 60 and 120 and an offset of 50, the node at
	    		// 60 is chosen. Class nodes passed along the way are remembered for the scope step
	    		// below.
	    		if (node.getAbsoluteEnd() >= offset && node.getAbsoluteStart() > offset)
		    	{
	    			nearestDefinition = node;
	    			break;
		    	}
	    	}
	    		    	
	    	if (nearestDefinition != null)
	    		return nearestDefinition;
	    	
	    	// Find scoped node. 
	    	IASNode scopeNode = rootNode;
	    	// Walks up from the root to the nearest scoped node, ending at null when there is
	    	// none.
	    	while (true)
	    	{
	    		if (scopeNode == null)
	    		{
	    			break;
	    		}
	    		
	    		if (scopeNode instanceof IScopedNode)
	    		{
	    			break;	
	    		}
	    		
	    		scopeNode = scopeNode.getParent();
	    	}
	    	
	    	// Search for the class node in the children and reassign again.
			if (classNode != null)
			{
				// When the scan met a class node, the last scoped child of the last such class
				// replaces the scope found by walking up.
				int childCount = classNode.getChildCount();
				for (int i = 0; i < childCount; i++)
				{
					IASNode child = classNode.getChild(i);
					if (child instanceof IScopedNode)
					{
						scopeNode = child;	    				
					}
				}			
			}
			
	    	// Only variables and functions declared directly in that scope are searched, with
	    	// every access allowed and no imports required.
	    	ASDefinitionFilter filter = new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.VARIABLES_AND_FUNCTIONS,
	    																ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS,
	    																ASDefinitionFilter.AccessValue.ALL,
	    																new NodeFilterContext(scopeNode));
	    	filter.setRequireImports(ASDefinitionFilter.RequireImportsValue.NO);
	    	
	    	memberList = new ArrayList<IDefinition>();
	    	
	    	if (scopeNode != null)
	    	{
		    	IASScope scope = ((IScopedNode) scopeNode).getScope();
		    	
	    		ASScopeUtils.findAllDefinitions(scope, buildImplicitDefinitionCache().getProject(), filter, memberList);
	    		IDefinition[] members = memberList.toArray(new IDefinition[memberList.size()]);
	    		// sort defs by start
		    	Arrays.sort(members, new Comparator<IDefinition>() { @Override public int compare(IDefinition o1, IDefinition o2) {
                    // Definitions with no name position (-1) sort after all positioned ones and
                    // tie with each other. Name starts 30, -1 and 12 sort as 12, 30, -1.
                    if (o1.getNameStart() == -1 && 
                        o2.getNameStart() == -1)
                    {
                        return 0;
                    }
                    else if (o1.getNameStart() == -1 && o2.getNameStart() != -1)
                    {
                        return 1;
                    }
                    else if (o1.getNameStart() != -1 && o2.getNameStart() == -1)
                    {
                        return -1;
                    }
                    return o1.getNameStart() - o2.getNameStart();
	    			}});
                    	
	    		// Find definition node based on the adjusted offset.
	    		int localOffset = getLocalOffset(fileNode, offset);
		    	// Name positions are local, so the offset is first mapped through the file node
		    	// with getLocalOffset. A definition with no node gives a null result here.
		    	for (IDefinition defNode : members)
		    	{
		    		if (defNode.getNameEnd() >= localOffset && defNode.getNameStart() > localOffset)
			    	{
		    			nearestDefinition = defNode.getNode();
		    			break;
			    	}
		    	}
	    	}
	    		    	    		
			return nearestDefinition;
		}	    
	}

}
