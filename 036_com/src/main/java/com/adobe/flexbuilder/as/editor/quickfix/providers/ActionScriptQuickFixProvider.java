/*
 * Builds quick-fix proposals for unresolved names in ActionScript and MXML source. canFix admits
 * seven undefined-member and unknown-type problem kinds. getProposals turns a problem's range into
 * its midpoint offset, finds the syntax tree node there and passes it to getQuickFixProposals.
 * That method classifies the node by the syntax around it and hands it to
 * createClassOrFuncProposal, createClassOrInterfaceProposal or createVariableProposal, which
 * append create-type, create-member, event-handler and add-import proposals to one shared list.
 * getProposals sets the viewer field and getQuickFixProposals sets the script-block flag before
 * the builders read them, and the tree work runs while holding the code model's lock object.
 */
package com.adobe.flexbuilder.as.editor.quickfix.providers;

import org.eclipse.jface.text.ITextViewer;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.EditorUtility;
import org.apache.flex.compiler.common.IDecoration;
import org.apache.flex.compiler.common.PrefixedXMLName;
import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.definitions.IAppliedVectorDefinition;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.internal.mxml.MXMLTagData;
import org.apache.flex.compiler.problems.ProblemID;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IBinaryOperatorNode;
import org.apache.flex.compiler.tree.as.IBlockNode;
import org.apache.flex.compiler.tree.as.ICatchNode;
import org.apache.flex.compiler.tree.as.IClassNode;
import org.apache.flex.compiler.tree.as.ICommonClassNode;
import org.apache.flex.compiler.tree.as.IContainerNode;
import org.apache.flex.compiler.tree.as.IDynamicAccessNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IFunctionCallNode;
import org.apache.flex.compiler.tree.as.IFunctionNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.IInterfaceNode;
import org.apache.flex.compiler.tree.as.IIterationFlowNode;
import org.apache.flex.compiler.tree.as.IKeywordNode;
import org.apache.flex.compiler.tree.as.ILanguageIdentifierNode;
import org.apache.flex.compiler.tree.as.ILiteralNode;
import org.apache.flex.compiler.tree.as.IMemberAccessExpressionNode;
import org.apache.flex.compiler.tree.as.INamespaceNode;
import org.apache.flex.compiler.tree.as.INonResolvingIdentifierNode;
import org.apache.flex.compiler.tree.as.IOperatorNode;
import org.apache.flex.compiler.tree.as.IPackageNode;
import org.apache.flex.compiler.tree.as.IParameterNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import org.apache.flex.compiler.tree.as.ITransparentContainerNode;
import org.apache.flex.compiler.tree.as.ITypedExpressionNode;
import org.apache.flex.compiler.tree.as.IVariableNode;
import org.apache.flex.compiler.tree.mxml.IMXMLClassNode;
import org.apache.flex.compiler.tree.mxml.IMXMLDocumentNode;
import org.apache.flex.compiler.tree.mxml.IMXMLEventSpecifierNode;
import org.apache.flex.compiler.tree.mxml.IMXMLFunctionNode;
import org.apache.flex.compiler.tree.mxml.IMXMLImplementsNode;
import com.adobe.flexbuilder.as.editor.quickassist.proposals.AddImportProposal;
import com.adobe.flexbuilder.as.editor.quickassist.proposals.CreateClassProposal;
import com.adobe.flexbuilder.as.editor.quickassist.proposals.CreateFieldInRefClass;
import com.adobe.flexbuilder.as.editor.quickassist.proposals.CreateFieldVariableProposal;
import com.adobe.flexbuilder.as.editor.quickassist.proposals.CreateFuncInRefClass;
import com.adobe.flexbuilder.as.editor.quickassist.proposals.CreateFunctionProposal;
import com.adobe.flexbuilder.as.editor.quickassist.proposals.CreateVariableProposal;
import com.adobe.flexbuilder.as.editor.quickassist.proposals.EventHandlerProposal;
import com.adobe.flexbuilder.as.editor.quickassist.providers.GenFromUsageUtilities;
import com.adobe.flexbuilder.as.editor.quickassist.providers.TargetComputationHelper;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.CompletionInformation;
import com.adobe.flexbuilder.codemodel.tree.OffsetInformationFactory;
import com.adobe.flexide.as.core.IASDataProvider;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.quickfix.IProblemLocation;
import com.adobe.flexide.editorcore.quickfix.IQuickFixProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class ActionScriptQuickFixProvider implements IQuickFixProvider
{

	/**
	 * Flag values for createClassPropForFullNames, which compares its flag with == against each
	 * constant; BOTH_CLASS_AND_INTERFACE passes both of its tests, so that flag yields a class and
	 * an interface proposal.
	 */
	private static int ONLY_CLASS = 1; 
	private static int ONLY_INTERFACE = 2;
	private static int BOTH_CLASS_AND_INTERFACE = 3;
	/**
	 * Set by getQuickFixProposals only when the document is an IMXMLDataProvider; for any other
	 * document it keeps the value from an earlier call, false at first. createVariableProposal
	 * uses it to pick the last argument of CreateFieldVariableProposal.
	 */
	private boolean fIsInsideScriptBlock;

	/**
	 * The viewer showing the document being fixed (the active editor's); the proposals apply
	 * their edits through it.
	 */
	private ITextViewer fViewer;
	
	public ActionScriptQuickFixProvider()
	{
		
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexide.editorcore.quickfix.IQuickFixProvider#getProposals(org.eclipse.jface.text.IDocument, com.adobe.flexide.editorcore.quickfix.IProblemLocation)
	 */
	public ICompletionProposal[] getProposals(IDocument document, IProblemLocation problemLocation)
	{
		int offset = 0;
		int endOffset = 0;
		// get the location of error
		offset = problemLocation.getStart();
		endOffset = problemLocation.getEnd();
		// Reset on every call; it becomes null when the active editor does not show this document,
		// and every proposal built afterwards receives that viewer.
		fViewer = getViewer(document);
		// Only the start is tested for -1; a location whose start is -1 gets an empty array.
		if( offset != -1 )
		{
			// The node is looked up at the middle of the problem range: start 40 and end 50 give
			// (40+50)/2 = 45, and an odd sum such as 40+51 rounds down to 45 by integer division.
			offset += endOffset;
			offset = offset/2;
			// The resource is cast to IFile, so the problem must belong to a workspace file; a
			// null node, when there is no code model project or file node, means no proposals.
			IASNode containingNode = getContainingNode((IFile)problemLocation.getResource(),offset);
			if( containingNode == null )
			{
				return new ICompletionProposal[0];
			}
			List<ICompletionProposal> quickFixProposals = 
				getQuickFixProposals(document, containingNode, offset);
			// getQuickFixProposals returns null on most paths that find nothing; both null and an
			// empty list end as an empty array here.
			if( quickFixProposals != null )
			{
				return quickFixProposals.toArray(new ICompletionProposal[0]);
			}
		}
		
		return new ICompletionProposal[0];
		
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexide.editorcore.quickfix.IQuickFixProvider#canFix(org.apache.flex.compiler.problems.ProblemID)
	 */
	@Override
	public boolean canFix(ProblemID marker)
	{
		// A switch on a null enum value would throw NullPointerException, so null is rejected
		// before the switch.
		if (marker == null) {
			return false;
		}
		   // Any problem kind other than these seven cases falls through to false.
		   switch( marker )
		    {
		        case PROBLEM_AccessUndefinedMember:
		        case PROBLEM_AccessUndefinedProperty:
		        case PROBLEM_CallUndefinedMethod:
		        case PROBLEM_StrictUndefinedMethod:
		        case PROBLEM_UnknownInterface:
		        case PROBLEM_UnknownSuperclass:
		        case PROBLEM_UnknownType:
		        {
		            return true;
		        }		    
		    }
		    return false;
	}
	
	/**
	 * @return the source viewer of the active editor when it shows this document, else null
	 */
	private static ITextViewer getViewer(IDocument document)
	{
		// The document is compared by identity with the active editor's document, so an editor
		// showing an equal but distinct document does not count.
		IFlexEditor editor = EditorUtility.getActiveEditor();
		if (editor != null && editor.getISourceViewer() != null && editor.getISourceViewer().getDocument() == document)
			return editor.getISourceViewer();
		return null;
	}

	private boolean isInsideScript(IDocument document, int offset)
	{
		// Both casts assume an IMXMLDataProvider; getQuickFixProposals calls this only after that
		// instanceof check.
		IMXMLDataProvider provider = (IMXMLDataProvider)document;
        MXMLOffsetInformation info = new MXMLOffsetInformation(offset, (IMXMLDataProvider)document); 
        // Only positions in tag content, not inside a tag's own markup, are checked, and the
        // nearest containing tag decides the result.
        if (info.isInsideTag() == false) {
            MXMLTagData tagData = info.getContainingTag();
            if( tagData != null ){
            	String tagName = tagData.getName();
	            // The suffix test is a cheap filter. The deciding test compares a prefixed name
	            // built from the tag name and the document's MXML data with the script name
	            // resolved by the document's MXML language, so a Script tag under a prefix that
	            // does not resolve to that name fails.
	            if(tagName.endsWith("Script")){
		            XMLName xmlName = provider.getCoreMXMLLanguage().resolveScript();
	           
		            PrefixedXMLName prefixXMLname = new PrefixedXMLName( tagName, provider.getMXMLData());
		            if (xmlName.equals(prefixXMLname))
		            	return true;                        
	            }
            }
        }		
        return false;
	}
	
	private IASNode getContainingNode( IFile file, int offset )
	{
		IASNode containingNode = null;
		// Takes the code model lock; getOffsetInformation takes the same lock again, which Java
		// allows because intrinsic locks are reentrant.
		synchronized (CMFactory.getLockObject()) {        
			ASOffsetInformation info = getOffsetInformation(file, offset);
			if( info == null )
			{
				return null;
			}
			containingNode = info.getContainingNode();
			return containingNode;
		}		
		
	}
	/**
	 * Public static helper that finds the file's tree through its code model project and builds
	 * offset information for the position. It returns null when there is no project or the project
	 * holds no file node for the path.
	 */
	public static ASOffsetInformation getOffsetInformation(IFile file, int offset) {
		synchronized (CMFactory.getLockObject()) {
        
	        IASNode baseNode = getBaseFileNode(file);
	        if (baseNode != null) {
                IProject project = getProject(file);
	            return OffsetInformationFactory.
                    createASOffsetInformation(project, baseNode, offset); 
	        }
	        return null;
		}
	}

    private static IProject getProject( IFile file ) {
        // The code model project of the file's workspace project is preferred; only when that is
        // null is a project looked up by the file's location.
        IProject project = CMFactory.getManager().getProjectFor(file.getProject());
        if (project != null)
        {
            return project;
        }
        
        return CMFactory.getManager().getProjectForFile(file.getLocation());
    }
	
	private static IASNode getBaseFileNode(IFile file) {
        IProject project = getProject(file);
        if (project != null) {
            IASNode node;
            // The lookup is by the file's location, so the result is null if the project does not
            // hold a tree for this file.
            node = project.findFileNodeInProject(file.getLocation());
            return node;
        }
        return null;		
	}
	
	public List<ICompletionProposal> getQuickFixProposals(IDocument doc, final IASNode containingNode, final int offset ) 
	{
		// Shared list that each proposal builder below appends to and returns; paths that find
		// nothing return null instead of this list.
		List<ICompletionProposal> results = new ArrayList<ICompletionProposal>();		
		final IFlexDocument document = (IFlexDocument) doc;
		if( document instanceof IMXMLDataProvider )
		{
			fIsInsideScriptBlock = isInsideScript(document,offset);
		}
		// Enclosing class, passed to createVariableProposal for its implemented-interface names; a
		// class node at the offset itself takes its place below.
		IClassNode ancestorClassNode = (IClassNode) containingNode.getAncestorOfType(IClassNode.class);

        if( !(containingNode instanceof IClassNode) && ancestorClassNode == null)
        {
        	IASNode parentNode = containingNode.getAncestorOfType(IPackageNode.class);
        	if( parentNode != null )
        	{
        		IInterfaceNode ancestorInterfaceNode = (IInterfaceNode) containingNode.getAncestorOfType(IInterfaceNode.class);
        		// package declaration scope
        		if( ( !(containingNode instanceof IInterfaceNode) && ancestorInterfaceNode == null )
        					&& (containingNode.getAncestorOfType(IFunctionNode.class) == null)
        					&& (containingNode.getAncestorOfType(IPackageNode.class) == null))
        		{
    	            return null;
        		}
        	}
        }

        if (ancestorClassNode == null && containingNode instanceof IClassNode)
            ancestorClassNode = (IClassNode) containingNode;

		// Every proposal builder is called from inside this block, so all of them run with the
		// code model lock held.
		synchronized (CMFactory.getLockObject()) 
		{			
			IASNode tempNode = containingNode;
			IASNode childNode;
			/*
			 *  if the containing node is a fully qualified member access expression,
			 *  use its right operand as containing node
			 */
			if( tempNode instanceof IIdentifierNode 
					&& (tempNode instanceof IMemberAccessExpressionNode)
					&& ((IIdentifierNode) tempNode).getIdentifierType() == IIdentifierNode.IdentifierType.FULLY_QUALIFIED_NAME )
			{
				IExpressionNode right = ((IMemberAccessExpressionNode)tempNode).getRightOperandNode(); 
				if( !(offset < right.getStart() && offset > right.getEnd()) )
				{					
					tempNode = right;
				}
			}

			/*
			 *  ignore anything with invalid name
			 */
			if( tempNode instanceof IIdentifierNode )
			{
				// An identifier whose text is not a valid identifier name gets no proposals at
				// all.
				String name = ((IIdentifierNode)tempNode).getName();
				if (!CMFactory.getASIdentifierAnalyzer().isValidIdentifierName(name))
				{
					return null;	
				}
			}
			
			// Narrows to the deepest node spanning the offset. After this tempNode can be any node
			// kind, which the filter below and the dispatch chain then check.
			childNode = getChildNode(tempNode, offset);
			if( childNode != tempNode )
				tempNode = childNode;
			
			/*
			 *  skip any identifier that is namespace node or decoration
			 */
						if( tempNode instanceof INamespaceNode 
							|| tempNode instanceof IDecoration
							|| tempNode instanceof INonResolvingIdentifierNode 
                            || tempNode instanceof IKeywordNode
							|| tempNode instanceof ILanguageIdentifierNode
                            || (tempNode instanceof IIdentifierNode && tempNode.getParent() instanceof IIterationFlowNode))
						{
                            //a keyword followed by an expression can be parsed as an IIDENTIFIER.
							return null;
						}
			// walk up to the outermost fully qualified name above the node
			IASNode topParent = tempNode.getParent();
			IASNode topNode = topParent;
			// For C in a.b.C, when C's parent member access is itself a fully qualified name,
			// topParent moves up to that node and keeps climbing while the next parent is also
			// one. When the direct parent is not one, topParent stays the direct parent. The
			// dispatch below keys on topParent.
			while( topNode instanceof IIdentifierNode 
					&& ((IIdentifierNode)topNode).getIdentifierType() == IIdentifierNode.IdentifierType.FULLY_QUALIFIED_NAME )
			{
				topParent = topNode;
				topNode = topNode.getParent();
			}
			// A document without a code model project gets no proposals.
			IProject projectForDocument = CMFactory.getManager().getProjectForDocument(document);
			if (projectForDocument == null)
				return null;

            // The cache's project is what createClassOrFuncProposal uses to resolve variable types
            // and the called expression.
            ASDefinitionCache cache = new ASDefinitionCache(projectForDocument);

			IExpressionNode leftExpressionNode = null;
			ICompilerProject project = null;
			/*
			 * stop if the left operand of a member access expression cannot be resolved
			 */
			if( tempNode instanceof IMemberAccessExpressionNode )
			{
				// For a.b the left side must resolve; when a does not resolve, nothing is proposed
				// for b.
				leftExpressionNode = ((IMemberAccessExpressionNode)tempNode).getLeftOperandNode();
				project = GenFromUsageUtilities.getCompilerProject(leftExpressionNode);
				if( project == null)
				{
					return null;
				}

				if( leftExpressionNode.resolve(project) == null )
				{
					return null;
				}
			}

			// Dispatch on the syntax around the node, tested in this order: call, function return
			// type, identifier in a variable declaration other than its type, variable type,
			// member access under a call, namespace access under a call, MXML implements list. A
			// branch that does not return falls through to the identifier check after the chain.
			if( (topParent != null ) && topParent instanceof IFunctionCallNode )
			{
				return createClassOrFuncProposal( tempNode, offset, results, document, topParent , cache);
			}			
			else if (topParent != null  && topParent instanceof IFunctionNode
					&& ((IFunctionNode)topParent).getReturnTypeNode() == tempNode)
			{
				return createClassOrInterfaceProposal(tempNode,offset,results,document, topParent);
			}			
			else if( topParent instanceof IVariableNode && tempNode instanceof IIdentifierNode
					&& ((IVariableNode)topParent).getVariableTypeNode() != tempNode)
			{
				/* if left op == variable node, then need to get the definition for var node and since the def
				  * is already available, need not find out the class definiton again.
				* */
				return createVariableProposal( tempNode, results, document, ancestorClassNode,topParent, cache, offset );
			}
			else if( topParent instanceof IVariableNode)
			{
				return  createClassOrInterfaceProposal(tempNode,offset,results,document, topParent);
			}
			else if( topParent instanceof IMemberAccessExpressionNode ) 
			{
				// Only member accesses inside a function call are handled here; any other member
				// access falls through to the identifier check.
				IASNode functionCallNode = topParent.getAncestorOfType(IFunctionCallNode.class); 
				if( functionCallNode != null && ((IFunctionCallNode)functionCallNode).getNameNode() != null )
				{	
					IExpressionNode nameNode = ((IFunctionCallNode)functionCallNode).getNameNode(); 
					/* If the right operand of member access exp node is end node or if its not resolving,
					 * go ahead and create func or class prop, else dont compute for anything
					 * */
					if( nameNode instanceof IMemberAccessExpressionNode )
					{
						IMemberAccessExpressionNode memExpNode = (IMemberAccessExpressionNode)nameNode; 
						// The node is the called member's name, as in o.f(), with a left side that
						// is an identifier, a call or a member access, so a class or function
						// proposal is built.
						if ( memExpNode.getRightOperandNode() == tempNode 
                                && (memExpNode.getLeftOperandNode() instanceof IIdentifierNode || memExpNode.getLeftOperandNode() instanceof IFunctionCallNode
								|| memExpNode.getLeftOperandNode() instanceof IMemberAccessExpressionNode))
						{
							return createClassOrFuncProposal( tempNode, offset, results, document, topParent , cache);							
						}
						else if( ( memExpNode.getLeftOperandNode() == tempNode || memExpNode == tempNode.getParent()
								|| memExpNode.getAncestorOfType(IFunctionCallNode.class) == functionCallNode )						
								&&  ((IFunctionCallNode)functionCallNode).isNewExpression()  )
						{
							// For a new expression named by a member access, as in new a.B(), the
							// right operand becomes the target and its start replaces the offset,
							// so B is proposed whichever part of the name the problem pointed at.
							tempNode = memExpNode.getRightOperandNode();
							return createClassOrFuncProposal( tempNode, tempNode.getStart(), results, document, tempNode.getParent(), cache);
						}
					}
				}
			}
			else if( topParent instanceof IBinaryOperatorNode)
			{
				// ns::name under a call is handled only when the node is the right-hand name and
				// the left side resolves to a namespace definition; a namespace access outside any
				// call falls through to the identifier check.
				if (((IBinaryOperatorNode)topParent).getOperator() == IOperatorNode.OperatorType.NAMESPACE_ACCESS)
				{
					if( topParent.getAncestorOfType(IFunctionCallNode.class) != null )
					{
						IExpressionNode leftOperandNode = ((IBinaryOperatorNode)topParent).getLeftOperandNode(); 
						IExpressionNode rightNode = ((IBinaryOperatorNode)topParent).getRightOperandNode();
						/** Resolves to right operand of namespace access is mostly undefined, so
						 * checking for definition instead of rightnode
						 */						
						if( rightNode == tempNode )
						{
							project = GenFromUsageUtilities.getCompilerProject(leftOperandNode);
							if( project == null )
							{
								return null;
							}
							IDefinition leftDef = leftOperandNode.resolve(project);
							if( !(leftDef instanceof INamespaceDefinition ) )
							{
								return null;
							}
							return createClassOrFuncProposal( tempNode, offset, results, document, topParent, cache );
						}
						else 
							return null;
					}
				}
			}
			else if(topParent instanceof IMXMLImplementsNode)
			{
				// tempNode is cast to IIdentifierNode. A name that already resolves needs no fix;
				// otherwise an interface proposal with relevance 24 and import proposals for its
				// short name are offered.
				if (((IIdentifierNode)tempNode).resolve(projectForDocument.getCompilerProject()) != null) 
				{ 
					return null; 
				}	

				CreateClassProposal interfaceProposal = new CreateClassProposal(document, tempNode, offset,true, null, "");
				interfaceProposal.setRelevance(24);
				results.add(interfaceProposal);
				addImportProposals(document, offset, getShortName(tempNode), results);
				return results;
			}

			// Remaining identifiers, including those from branches above that did not return, get
			// the variable, field, function or type proposals.
			if( tempNode instanceof IIdentifierNode )
			{
				return createVariableProposal( tempNode, results, document, ancestorClassNode, topParent , cache, offset);
			}					
		}
		
		return null;
		
	}

	private IASNode getChildNode(IASNode containingNode, int offset) 
	{
		// Returns the deepest descendant whose absolute range contains the offset, ends included.
		// At a shared boundary the lower-indexed child wins: with children at 10..15 and 15..20,
		// offset 15 leads into the first. A node with no such child is returned itself.
		for( int i = 0; i < containingNode.getChildCount(); i++ )
		{
			IASNode childNode = containingNode.getChild(i);
			if( childNode.getAbsoluteStart() <= offset && childNode.getAbsoluteEnd() >= offset )
			{				
				return getChildNode(childNode, offset);				
			}
		}
		return containingNode;
	}

	/**
	 * @param containingNode contaning node
	 * @param results list that stores quick fix proposals
	 * @param offset offset
	 * @param ancestorClassNode class in which the specified id( containing node ), exists
	 */
	private List<ICompletionProposal> createVariableProposal(IASNode containingNode , List<ICompletionProposal> results , IFlexDocument document, IClassNode ancestorClassNode, IASNode definitionNode, ASDefinitionCache cache, int offset ) 
	{
		// Callers must pass an identifier, since the node is cast. Only names that do not resolve
		// get proposals, and none are made when topParent is an MXML event specifier or an MXML
		// function node.
		IIdentifierNode node = (IIdentifierNode)containingNode;
		ICompilerProject project = GenFromUsageUtilities.getCompilerProject((IIdentifierNode)containingNode);
		if( project == null )
		{
			return null;
		}

		IDefinition definition = ((IIdentifierNode)containingNode).resolve(project);

		if( definition != null )
		{
			return null;
		}
		else if(definitionNode instanceof IMXMLEventSpecifierNode
				|| definitionNode instanceof IMXMLFunctionNode )
		{
			return null;
			
		}		
		String variableType = null;
		
		//	If class node is not null, find out if contaning node is not of implemented interface 
		String[] implementedInterfaces = (ancestorClassNode == null) ? null : ancestorClassNode.getImplementedInterfaces();
		IASNode scopeNodeAncestor = containingNode.getAncestorOfType(IScopedNode.class);
		
		//Check for class defn
		if( containingNode.getParent() instanceof IClassNode )
		{
			CreateClassProposal classProposal = new CreateClassProposal(document, containingNode, offset,false, null, "");
			classProposal.setRelevance(25);
			results.add(classProposal);
			addImportProposals(document, offset, getShortName(containingNode), results);
			return results;
		}
		/*
		 * If scopeNodeAncestor.getParent is Package Node, then check if string name of idNode exists in implemented interfaces,
		 * only then create Interface in that name od idnode.
		 */
		if( scopeNodeAncestor != null && (scopeNodeAncestor.getParent() instanceof IPackageNode )  && implementedInterfaces != null)
		{
			for( String interfaceName : implementedInterfaces )
			{
				if( interfaceName.equals(((IIdentifierNode)containingNode).getName() ) )
				{
					CreateClassProposal interfaceProposal = new CreateClassProposal(document, containingNode, offset,true, null, "");
					interfaceProposal.setRelevance(24);
					results.add(interfaceProposal);
					addImportProposals(document, offset, getShortName(containingNode), results);					
					return results;
				}
			}
			
		}
		
		// Qualified names: the parent is cast to IMemberAccessExpressionNode. Only its two
		// operands and only an outermost member access go on, and the proposal then targets the
		// right operand, with the left operand supplying the package.
		if( containingNode.getParent() instanceof IIdentifierNode && ((IIdentifierNode)containingNode.getParent()).getIdentifierType() == IIdentifierNode.IdentifierType.FULLY_QUALIFIED_NAME )
		{
			// proceed only if the identifier is Right or Left operand
			IMemberAccessExpressionNode parent = (IMemberAccessExpressionNode) containingNode.getParent();

			if( (parent.getRightOperandNode() != containingNode ) && (parent.getLeftOperandNode() != containingNode) )
			{
				return null;
			}

			// if parent of memaccess node is another memaccess node , does not have any ops 
			if( parent.getParent() instanceof IMemberAccessExpressionNode )
			{
				return null;
			}
			
			IExpressionNode leftOperandNode = parent.getLeftOperandNode();

			containingNode = parent.getRightOperandNode();
			IASNode tempNode = parent.getParent();
			
			// tempnode == classnode or its function call node which has no op 
			if( !(tempNode instanceof IClassNode) && !(tempNode instanceof IFunctionCallNode) )
			{
				if( tempNode instanceof ITransparentContainerNode )
				{
					return createClassPropForFullNames(containingNode, results, document, offset, leftOperandNode,null,ONLY_INTERFACE);
				}				
				else if(  parent.getAncestorOfType(IMXMLImplementsNode.class) != null )
				{					
					
					ASDefinition definition2 = LookupManager.Instance().getDefinition(document, containingNode.getStart());
					if( definition2 != null )
					{
						return null;
					}
					return createClassPropForFullNames(containingNode, results, document, offset, leftOperandNode,null, ONLY_INTERFACE);
				}
				/* no op for non-var decl ids( means class or interface or property defs )*/
				else if( parent instanceof IMemberAccessExpressionNode  )
				{
					if( parent.resolve(project) != null )
						return null;
				}
				return createClassPropForFullNames(containingNode, results, document, offset, leftOperandNode,null, BOTH_CLASS_AND_INTERFACE);
			}

			
			return createClassPropForFullNames(containingNode, results, document, offset, leftOperandNode,null, ONLY_CLASS);
			
		}

		 // A name directly in a transparent container gets an interface proposal with relevance 24
		 // and no import proposals.
		 if( containingNode.getParent() instanceof ITransparentContainerNode )
		{
			CreateClassProposal classProposal = new CreateClassProposal(document, containingNode, offset,true, null, "");
			classProposal.setRelevance(24);
			results.add(classProposal);
			return results;
		}
		 else if( containingNode.getParent() instanceof ITypedExpressionNode )
		 {
			// A name in a typed expression gets a class proposal plus imports.
			CreateClassProposal classProposal = new CreateClassProposal(document, containingNode, offset,false, null, "");
			classProposal.setRelevance(25);
			results.add(classProposal);
			addImportProposals(document, offset, getShortName(containingNode), results);
			return results; 
		 }
		else if( containingNode.getAncestorOfType(IParameterNode.class) != null )
		{
			// Catch-clause parameters get nothing; other parameters continue to the variable logic
			// below.
			IASNode ancestorOfType = containingNode.getAncestorOfType(IParameterNode.class);
			/* Restrict creating var from catch param decl */
			if( ancestorOfType.getParent() instanceof ICatchNode )
			{
				return null;
			}
		}
		
		String defaultNamespace = null;
		IFunctionDefinition iFunction = null;
		boolean isPartOfExpression = false;
		// isPartOfExpression starts from the utility's verdict; the steps below can only raise it
		// to true, never lower it.
		isPartOfExpression = GenFromUsageUtilities.isPartOfExpression(containingNode);
		IASNode stmtNode = containingNode;
		
		// traverse the stmt node until we stop at a stmt which is either a scopednode or a blocknode ( in cases of if blks, for blks )
		while( stmtNode != null )
		{
			// Climbs to statement level, the highest ancestor-or-self whose parent is a scoped or
			// block node; with no such ancestor the walk ends with stmtNode null.
			if( stmtNode.getParent() instanceof IScopedNode || stmtNode.getParent() instanceof IBlockNode )
				break;
			stmtNode = stmtNode.getParent();
		}
		
		// When the statement sits under a binary operator, the operator's left operand becomes the
		// statement unless it already is that operand.
		if( stmtNode != null && stmtNode.getAncestorOfType(IBinaryOperatorNode.class) != null
				&& stmtNode != ((IBinaryOperatorNode)stmtNode.getAncestorOfType(IBinaryOperatorNode.class)).getLeftOperandNode() )
		{
			stmtNode = ((IBinaryOperatorNode)stmtNode.getAncestorOfType(IBinaryOperatorNode.class)).getLeftOperandNode(); //if stmtnode is of type binary operator then use the 
																																//stmt of left op node
		}
		
		// A statement that is neither an operator nor a function and is not the identifier itself
		// means the identifier is inside a larger expression.
		if( !(stmtNode instanceof IOperatorNode) && !(stmtNode instanceof IFunctionNode) && stmtNode != containingNode ) 
		{
			isPartOfExpression = true;
		}
		
		// The helper picks where a new variable declaration goes, and a target other than the
		// identifier also marks it as part of an expression. When topParent is a dynamic access
		// node the identifier itself becomes the target again.
		IASNode target = TargetComputationHelper.computeTargetForVarDef(containingNode, isPartOfExpression);
		if( target != containingNode )
			isPartOfExpression = true;
		if( definitionNode instanceof IDynamicAccessNode )
		{
			target = containingNode;
		}		
		// The type comes first from evaluating the surrounding expression, then from how the
		// identifier is used, and is "Object" when both give null.
		variableType = GenFromUsageUtilities.evalExpression( containingNode );
		if( variableType == null )
		{
			variableType = GenFromUsageUtilities.determineIdentifierType( containingNode );
		}
		
		if( variableType == null  )
		{
			variableType = "Object";
		}
		
		// A name typed Function first gets event-handler proposals. When there are none, a
		// create-function proposal with relevance 20 goes into a fresh list. Processing then
		// continues, so variable or field proposals can follow.
		if( "Function".equals(variableType) ){
			results = getEventHandlerProposal(document, offset, containingNode, results);
			if(results == null || results.size() == 0){
				results = new ArrayList<ICompletionProposal>();
				if (containingNode instanceof IIdentifierNode){
					CreateFunctionProposal functionProposal = new CreateFunctionProposal(fViewer, offset, (IIdentifierNode)containingNode);
					functionProposal.setRelevance(20);
					results.add(functionProposal);
				}
			}
		}
		/**
		 * If the identifier is not part of memmberaccessexpressionNode, Create var or field
		 */
		IASNode ancestorNode = node.getAncestorOfType(IFunctionNode.class);
		// A null namespace stops here and returns whatever was gathered so far, possibly the
		// function proposals.
		defaultNamespace = GenFromUsageUtilities.getNamespace( containingNode );
		// make sure that the namespace is not special ( protected, prviate...)
		if( defaultNamespace == null )
		{
			return results;
		}
		
		if( ancestorNode != null )
		{			
			/* Restricting the proposals for fn and var decl */
			if( node.getParent() instanceof IFunctionNode && ((IFunctionNode)node.getParent()).getName() == node.getName() )
			{
				// A name that is the name node of its parent function node gets no proposals.
				return null;
			}
			else if( node.getParent() instanceof IMemberAccessExpressionNode && ((IMemberAccessExpressionNode)node.getParent()).getLeftOperandNode() instanceof IIdentifierNode 
					&& "this".equals(((IIdentifierNode)((IMemberAccessExpressionNode)node.getParent()).getLeftOperandNode()).getName())
					&& ((IMemberAccessExpressionNode)node.getParent()).getRightOperandNode() == node )
			{
				// Inside a function, this.name gets a field proposal with relevance 22; its last
				// argument is true only inside a script block when the name is not part of an
				// expression.
				CreateFieldVariableProposal varProposal = new CreateFieldVariableProposal(fViewer, offset, node, variableType, fIsInsideScriptBlock ? !isPartOfExpression : false);
				varProposal.setRelevance(22);
				results.add(varProposal);
				return results;
			}
			else
			{
				// When the name is accessed on another class, the field goes into that class
				// through its model, reusing an existing model first and loading one otherwise.
				// When neither is available nothing is proposed, and the static flag follows how
				// the member is accessed.
				IClassDefinition classNodeReferred = GenFromUsageUtilities.getClassAccessed(containingNode);
				if( classNodeReferred != null ){
					if( (iFunction != null ) && iFunction.getReturnTypeAsDisplayString() != null && !(iFunction.getReturnTypeAsDisplayString().equals("void")))
					{
						variableType = iFunction.getReturnTypeAsDisplayString();				
					}					
					IASModel  model = null;				
					model = GenFromUsageUtilities.getExistingModelForRefClass(classNodeReferred);
					// The model of the referred class must be obtainable; the proposal edits the
					// class through it. If no model can be obtained, nothing is proposed.

					if( model == null )
					{
						model = GenFromUsageUtilities.getModelForReferredClass(classNodeReferred);
						if( model == null )
							return null;
					}
					CreateFieldInRefClass fieldInRefClassProposal = new CreateFieldInRefClass( node.getName(), variableType, model, classNodeReferred, 
							GenFromUsageUtilities.isMemberAccessedInStaticWay(containingNode));  
					fieldInRefClassProposal.setRelevance(22);
					results.add(fieldInRefClassProposal);
					return results;
				}
				else if( containingNode.getParent() instanceof IMemberAccessExpressionNode )
				{
					// With no referred class, a right operand of a member access, or a left
					// operand whose grandparent is a member access, gets nothing.
					if( ((IMemberAccessExpressionNode)containingNode.getParent()).getRightOperandNode() == containingNode )
					{
						return null;
					}else if( containingNode.getParent().getParent() instanceof IMemberAccessExpressionNode )
					{
						return null;
					}
				}
					
				// A local variable proposal with relevance 22 is added only when the namespace
				// string is empty. The method then goes on to the class-level checks, so a field
				// proposal can be added as well.
				if( defaultNamespace.equals( "" ))
				{
					CreateVariableProposal proposal = new CreateVariableProposal( node, offset, document, iFunction, target , isPartOfExpression);
					proposal.setRelevance(22);
					proposal.setVariableType( variableType );										
					results.add(proposal);
				}
			}
		}
		
		// Inside any class node the name gets a field in the referred class when one is accessed,
		// otherwise a field in this class.
		if( node.getAncestorOfType(ICommonClassNode.class) != null )
		{
			IClassDefinition classNodeReferred = GenFromUsageUtilities.getClassAccessed(containingNode);
			if( classNodeReferred != null )
			{
				if( (iFunction != null ) && iFunction.getReturnTypeAsDisplayString() != null && !(iFunction.getReturnTypeAsDisplayString().equals("void")))
				{
					variableType = iFunction.getReturnTypeAsDisplayString();				
				}					
				IASModel model = null;				
				model = GenFromUsageUtilities.getExistingModelForRefClass(classNodeReferred);
				if( model == null )
				{
					model = GenFromUsageUtilities.getModelForReferredClass(classNodeReferred);
					if( model == null )
						return null;
				}
				CreateFieldInRefClass fieldInRefClassProposal = new CreateFieldInRefClass( node.getName(), variableType, model, classNodeReferred, 
						GenFromUsageUtilities.isMemberAccessedInStaticWay(containingNode));  
				fieldInRefClassProposal.setRelevance(22);
				results.add(fieldInRefClassProposal);
				return results;
			}
			else
			{
				CreateFieldVariableProposal varProposal =null;
				// no field proposal for identifiers inside an MXML class node
				if( node.getAncestorOfType(IMXMLClassNode.class) != null )
				{
					// Names inside an MXML class node get no field proposal.
					return null;
				}
				
				// Outside functions the last argument is false for MXML outside script blocks, and
				// otherwise true exactly when the name is not part of an expression.
				if( ancestorNode == null )
				{					
					// generate field proposal using variableType as data type
					boolean replaceEdit = false;					
					if( document instanceof IMXMLDataProvider && !fIsInsideScriptBlock)
					{
						replaceEdit = false;
					}else
					{
						replaceEdit = !isPartOfExpression;
					}
					varProposal = new CreateFieldVariableProposal(fViewer, offset, node, variableType, replaceEdit);										
				}
				else
				{
					//get the class node
					IASNode classAncestor = node.getAncestorOfType(IClassNode.class);
					// Inside a function a field is offered only when the enclosing class, or for
					// MXML the enclosing document node, has the same source path as the name.
					// Otherwise the results so far, possibly a local variable proposal, are
					// returned.
					if( classAncestor == null )
					{
						if( node.getAncestorOfType(IMXMLDocumentNode.class) == null )
							return results;
						IMXMLDocumentNode mxmlDoc = (IMXMLDocumentNode) node.getAncestorOfType(IMXMLDocumentNode.class);
						if( !(mxmlDoc.getSourcePath().equals(node.getSourcePath())))
						{
							return results;
						}
					}
					else if( !classAncestor.getSourcePath().equals(node.getSourcePath()) )
					{
						return results;
					}
					
					varProposal = new CreateFieldVariableProposal(fViewer, offset, node, variableType, false);
				}
				// defaultNamespace cannot be null here, because a null value returned earlier.
				if( defaultNamespace != null ){
					if( defaultNamespace != null )
					{
						varProposal.setNameSpace( defaultNamespace );
					}
				}
				// Relevance 21 places the field just below a local variable proposal, which has
				// 22, for the same name.
				varProposal.setRelevance(21);
				results.add(varProposal);
			}
		}
		return results;
	}
	

	private List<ICompletionProposal>  getEventHandlerProposal(IDocument document, int offset,IASNode containingNode, List<ICompletionProposal> results) {
		IASDataProvider  dataProvider = null;
		// Runs under the code model lock and returns null when the document is not an
		// IASDataProvider or has no offset information for the position.
		synchronized (CMFactory.getLockObject()) {
        
	        if(document instanceof IASDataProvider){
	        	dataProvider = (IASDataProvider)document;
	        }
	        if(dataProvider == null){
	        	return null;
	        }
	        
	        ASOffsetInformation info = dataProvider.getOffsetInformation(offset);
	        if(info == null){
	        	return null;
	        }
			
			/*
			 * Only unresolvable identifiers are handled here.
			 */
			ICompilerProject project = GenFromUsageUtilities.getCompilerProject(containingNode);
			if( project == null )
			{
				return null;
			}

			// Only unresolved identifiers qualify; under a member access, only the right side of
			// this.name does.
			if( !(containingNode instanceof IIdentifierNode) || 
					((containingNode instanceof IIdentifierNode) && ((IIdentifierNode)containingNode).resolve(project) != null))
				return null;
			
			IASNode parent = containingNode.getParent();

			if( parent instanceof IMemberAccessExpressionNode )
			{
				IMemberAccessExpressionNode expressionNode = (IMemberAccessExpressionNode) parent; 
				if( !(expressionNode.getLeftOperandNode() instanceof IIdentifierNode) || 
						!"this".equals(((IIdentifierNode)expressionNode.getLeftOperandNode()).getName()) 
						|| expressionNode.getRightOperandNode() != containingNode)
					return null; 
			}
			
			// The assist information must be an event-handler category whose first definition is a
			// class, which becomes the proposal's source class, and whose context node is a
			// function call.
			CompletionInformation assistInfo = info.getEventHandlerAssistInfo(containingNode);
			
			if(assistInfo != null && assistInfo.getCategory() == CompletionInformation.CompletionCategory.EVENT_HANDLER && 
					assistInfo.getDefinitions().length > 0 && assistInfo.getDefinitions()[0] instanceof IClassDefinition){
				IClassDefinition objectClass = (IClassDefinition) assistInfo.getDefinitions()[0];
				IASNode contextNode = assistInfo.getContextNode();
				IFunctionCallNode funcNode = null; 
				if(!(contextNode instanceof IFunctionCallNode))
					return null;
				
				funcNode = (IFunctionCallNode)contextNode;
				
				/**
				 * Check for null argumentNodes to avoid NPE
				 */
				IExpressionNode[] parameters = funcNode.getArgumentNodes();
				//the containing node should be argumentNodes[1], then return a EventHandlerCandiate
				if( parameters == null || parameters.length < 2
						|| offset < parameters[1].getStart() || offset > parameters[1].getEnd() )
					return null;
				// The problem offset must fall inside the call's second argument, ends included; a
				// call with fewer than two arguments gives null.
				EventHandlerProposal proposal = new EventHandlerProposal(fViewer, offset, funcNode);
				proposal.setHandlerName(((IIdentifierNode)containingNode).getName());
				proposal.setSourceClass(objectClass);
				// Relevance 30 ranks the handler above every other proposal this class builds,
				// whose values run from 20 to 26.
				proposal.setRelevance(30);
				results.add(proposal);
			}
		}
		// Returns the caller's list, possibly unchanged and empty; createVariableProposal treats
		// an empty list like null.
		return results;
	}

	/**
	 * Creates class and/or interface proposals for a fully qualified name.
	 * @param containingNode
	 * @param results
	 * @param document
	 * @param offset
	 * @param left 
	 * @param parameters 
	 * @param flag 
	 * @return
	 */
	private List<ICompletionProposal> createClassPropForFullNames(
			IASNode containingNode, List<ICompletionProposal> results,
			IFlexDocument document, int offset, IExpressionNode left, IExpressionNode[] parameters, int flag) {
		// Collects the qualifier in front of the name, or stays null when the left side is neither
		// an identifier nor a member access.
		String packageName = null;
		
		// scroll along until u hit the end ( right most ) op node
		if( left instanceof IIdentifierNode )
		{
			packageName = ((IIdentifierNode)left).getName();
		}
		else if( left instanceof IMemberAccessExpressionNode )
		{
			/*
			 * Though if for the class, its error has to be on rightmost node of its memexp node
			 * this kind of check is required to check for whether the error is 1st identifier in 
			 * var decl
			 * var a:flash.utils.Dictionary....
			 * Here fasf member access exp node's right node is "Dictionary" and the fasf name of this class is "flash.utils.Dictionary"
			 */			
			while( ((IMemberAccessExpressionNode)left).getLeftOperandNode() instanceof IMemberAccessExpressionNode )
			{
				left = ((IMemberAccessExpressionNode)left).getLeftOperandNode();
			} 
			// n is counted once at the innermost access and reused at each level. For var
			// a:flash.utils.Dictionary the left side is flash.utils: its identifier children give
			// "flash.utils". At the outer access Dictionary is skipped as the right operand of an
			// outermost member access, and the loop stops because that access has no member-access
			// parent.
			int n = left.getChildCount();
			while( left instanceof  IMemberAccessExpressionNode )
			{
				for ( int i=0; i< n; i++ )
				{
					IASNode child = left.getChild(i);
					if( child instanceof IIdentifierNode 
							&& !((child.getParent() instanceof IMemberAccessExpressionNode 
									&& !(child.getParent().getParent() instanceof IMemberAccessExpressionNode) 
									&& ((IMemberAccessExpressionNode)child.getParent()).getRightOperandNode() == child)) )
					{
						if( packageName == null  ){
							packageName = ((IIdentifierNode)child).getName();
						}else{
							packageName = packageName +'.' + ((IIdentifierNode)child).getName();
						}
					}
				}
				if( left.getParent() instanceof IMemberAccessExpressionNode)
				{
					left = (IExpressionNode) left.getParent();
				}else
				{
					// stop traversing upwards, coz the node might have one more node ( its right op node )
					break;
				}
			}
		}
		
		// containing node may be the operator now, so for it to get the function call node, 
		// get the ancestor 
		IDefinition definition = null;
		// When the enclosing call initialises a variable whose declared type resolves, that type
		// is the definition handed to the proposals. Otherwise determineSuperClassType supplies
		// it, and a missing compiler project returns null.
		IFunctionCallNode funcNode = (IFunctionCallNode) containingNode.getAncestorOfType(IFunctionCallNode.class);
		if( funcNode != null )
		{
			IASNode parent = funcNode.getParent();
			if( parent instanceof IVariableNode )
			{
				IExpressionNode variableTypeExpression = ((IVariableNode)parent).getVariableTypeNode();
				if( variableTypeExpression != null )
				{
					ICompilerProject project = GenFromUsageUtilities.getCompilerProject(variableTypeExpression);
					if( project == null)
					{
						return null;
					}
					if( variableTypeExpression.resolve(project) != null )
					{
						definition = variableTypeExpression.resolve(project);
					}					
				}
			}
			
		}
		if( definition == null )
		{
			definition = GenFromUsageUtilities.determineSuperClassType( containingNode, containingNode );				
		}
		
		// A class proposal with relevance 25 gets constructor parameters from the given arguments.
		// An import of packageName plus the short name is proposed only if the class index holds
		// that exact qualified name.
		if( flag == ONLY_CLASS || flag == BOTH_CLASS_AND_INTERFACE )
		{
			CreateClassProposal classProposal = new CreateClassProposal(document, containingNode, offset,false, definition, packageName);
            classProposal.setConstructorParams(getParameters(parameters));
			classProposal.setRelevance(25);
			results.add(classProposal);
			if( packageName != null && packageName.length()>0  )
			{
				addImportProposalForFullName(document, offset, packageName+'.'+getShortName(containingNode), results);
			}
		}
		if( flag == ONLY_INTERFACE || flag == BOTH_CLASS_AND_INTERFACE)
		{
			// Interface proposals get relevance 24 and neither constructor parameters nor an
			// import proposal.
			CreateClassProposal interfaceProposal = new CreateClassProposal(document, containingNode, offset,true, definition, packageName);
			interfaceProposal.setRelevance(24);
			results.add(interfaceProposal);

		}
		
		return results;
	}	

	/**
	 * Creates class and interface proposals for an unresolved type.
	 * 
	 * @param containingNode
	 * @param results
	 * @param document
	 */
	private List<ICompletionProposal> createClassOrInterfaceProposal(IASNode containingNode ,int offset, List<ICompletionProposal> results, IFlexDocument document, IASNode parentNode) {
		// Without a compiler project for the node nothing is proposed.
		ICompilerProject project = GenFromUsageUtilities.getCompilerProject(containingNode);
		if( project == null )
		{
			return null;
		}
        // A qualified type gets nothing when its right operand resolves; otherwise it gets class
        // and interface proposals with the left side as the package.
        if( containingNode instanceof IMemberAccessExpressionNode )
        {
        	IExpressionNode right = ((IMemberAccessExpressionNode)containingNode).getRightOperandNode();
        	IDefinition definition = right.resolve(project);
        	if( definition != null )
    			return null;
        	
        	IExpressionNode left = ((IMemberAccessExpressionNode)containingNode).getLeftOperandNode();
        	return createClassPropForFullNames(right, results, document, offset, left, null ,BOTH_CLASS_AND_INTERFACE);
        }
		IExpressionNode typeExpression = null;
		if( parentNode instanceof IVariableNode )
		{
			IVariableNode variable = (IVariableNode)parentNode;
			typeExpression = variable.getVariableTypeNode();									
		}else if( containingNode instanceof IExpressionNode )
		{
			typeExpression = (IExpressionNode) containingNode;
		}
			
		// Proposals are made only when the node is itself the variable's type annotation, or the
		// expression for non-variable parents, and it does not resolve; a variable's name reaching
		// here yields null.
		if( typeExpression == containingNode && typeExpression != null && typeExpression.resolve(project) == null )
		{

			CreateClassProposal classProposal = new CreateClassProposal(document, containingNode, offset,false, null, "");
			classProposal.setRelevance(25);
			results.add(classProposal);
			CreateClassProposal interfaceProposal = new CreateClassProposal(document, containingNode, offset,true, null, "");
			interfaceProposal.setRelevance(24);
			results.add(interfaceProposal);
			addImportProposals(document, offset, getShortName(containingNode), results);			
			return results;
		}  
		return null;
	}

	/**
	 * Creates class, function or function-in-referred-class proposals for an unresolved call.
	 * 
	 * @param containingNode
	 * @param results
	 * @param document
	 */ 
	private List<ICompletionProposal> createClassOrFuncProposal(IASNode containingNode ,int offset, List<ICompletionProposal> results, IFlexDocument document, IASNode parentNode, ASDefinitionCache cache) {
		
		IFunctionCallNode funcNode = null; 
		IClassDefinition classNodeReferred = null;
		boolean isStaticAccess = false;
		boolean isFullnameAccess = false;
		IExpressionNode leftExpression = null;
		// For a call named by a member access, the target becomes the member's right-hand name and
		// parentNode the member access, so the first branch below handles it.
		if( containingNode instanceof IMemberAccessExpressionNode && parentNode instanceof IFunctionCallNode )
		{
			parentNode = containingNode;
			containingNode = ((IMemberAccessExpressionNode)containingNode).getRightOperandNode();
		}
		
		ICompilerProject project = GenFromUsageUtilities.getCompilerProject(containingNode);
		if( project == null )
		{
			return null;
		}

		
		if( parentNode instanceof IMemberAccessExpressionNode && (parentNode.getParent() instanceof IFunctionCallNode ) )
		{
			funcNode  = (IFunctionCallNode)parentNode.getParent();

			IExpressionNode  right = ((IMemberAccessExpressionNode)parentNode).getRightOperandNode();
			IExpressionNode left = ((IMemberAccessExpressionNode)parentNode).getLeftOperandNode();
			IOperatorNode.OperatorType operator = ((IMemberAccessExpressionNode)parentNode).getOperator();
			// Branch for o.f(...) directly under a call. ns::f with an unresolved ns gives
			// nothing, and so does o.f without new when o neither resolves nor has a type and is
			// not this. For this.f() no referred class is set, so a plain create-function proposal
			// results.
			if( (operator == IOperatorNode.OperatorType.NAMESPACE_ACCESS) && left.resolve(project) == null )
			{
				return null;
			}
            if ((operator == IOperatorNode.OperatorType.MEMBER_ACCESS) && (!funcNode.isNewExpression() && (left.resolve(project) == null) && (left.resolveType(project) == null) && !((left instanceof IIdentifierNode) && "this".equals(((IIdentifierNode)left).getName()) )))
            {
            	return null;
            }
    		else if( ((left instanceof IIdentifierNode) && "this".equals(((IIdentifierNode)left).getName()) ))
    		{
    			// this.f(): the method is not defined, so the function proposal is created in the current class
    		}
            else if( (left.resolve(project) instanceof IVariableDefinition) && ( right == containingNode) )
            {
            	// o.f() where o is a variable puts the function into the variable's class type as
            	// an instance member; a variable whose type does not resolve gives nothing.
            	IVariableDefinition variableDefn = (IVariableDefinition) left.resolve(project);
            	ITypeDefinition variableType = variableDefn.resolveType(cache.getProject());
            	if (variableType == null){
            		return null;
            	} 
            	if( variableType instanceof IClassDefinition)
        		{
            		classNodeReferred = (IClassDefinition) variableType;            		
        		}
            }
			// if new expr with following memacess expr, dont create the fn node with new exp f() as prefix.
            // or else create the fn node without the new exp
            else if( (left.resolve(project) instanceof IClassDefinition || left.resolveType(project) instanceof IClassDefinition) && !funcNode.isNewExpression() )
        	{
        		// A class on the left side: Foo.f() gives a static member, while a left side that
        		// is itself a new call, as in new Foo().f(), gives an instance member.
        		classNodeReferred = (IClassDefinition) ((left.resolve(project) != null) ? left.resolve(project) : left.resolveType(project));
        		// the check here is used to distinguish between static and non static ways. if its a new expr create the fn (public )else (static )
        		if( left instanceof IFunctionCallNode && ((IFunctionCallNode)left).isNewExpression() )
        		{
        			isStaticAccess = false;
        		}else
            		isStaticAccess = true;
        	}
            else if( left instanceof IOperatorNode && ((IOperatorNode)left).getOperator()== IOperatorNode.OperatorType.MEMBER_ACCESS )
    		{
    			// A left side that is itself a member access, as in a.b.f(), marks a full-name
    			// access and keeps the left side as the qualifier; the last branch does the same
    			// for any other left side when the name is the right operand.
    			if( right ==  containingNode){
    				isFullnameAccess = true;
    				leftExpression = left;
    			}
    		}          	
			// process if something like getClass().abc().test() where err on containg node is test and its member access node inside 
	            else if( parentNode instanceof IMemberAccessExpressionNode )
	            {
	            	if( ((IMemberAccessExpressionNode)parentNode).getRightOperandNode() ==  containingNode){
        				isFullnameAccess = true;
        				leftExpression = left;
        			}
	            }

			// parentNode moves up to the call node.
			parentNode = parentNode.getParent();
		}else if( (parentNode != null ) && parentNode instanceof IOperatorNode && ((IOperatorNode)parentNode).getOperator() == IOperatorNode.OperatorType.NAMESPACE_ACCESS )
	    {
			funcNode = (IFunctionCallNode) parentNode.getAncestorOfType(IFunctionCallNode.class);
        	IExpressionNode left = ((IBinaryOperatorNode)parentNode).getLeftOperandNode();
            
            // For a namespace access whose left side is the identifier AS3, the enclosing member
            // access is examined. If the node that getSucceedingNode returns for the position just
            // before it is an identifier, that node decides the referred class: a variable gives
            // its class type, a class gives a static member.
            if( (left instanceof IIdentifierNode) && "AS3".equals(((IIdentifierNode)left).getName()) )
            {
            	IASNode memAccessNode = left.getAncestorOfType(IMemberAccessExpressionNode.class);
            	
            	if( memAccessNode != null ){
            		IASNode succeedingNode = memAccessNode.getSucceedingNode(memAccessNode.getStart()-1);
            		if( succeedingNode instanceof IIdentifierNode )
            		{
                    	IDefinition resolvedDef = ((IIdentifierNode)succeedingNode).resolve(project);
                        if (resolvedDef instanceof IVariableDefinition) {
                            IVariableDefinition variableDefn = (IVariableDefinition) resolvedDef;
                            ITypeDefinition variableType = variableDefn.resolveType(project);
                            if (variableType instanceof IClassDefinition){
                            	classNodeReferred = (IClassDefinition) variableType;                            		
                            }                    
                        }else if( resolvedDef instanceof IClassDefinition )
                        {
                        	classNodeReferred = (IClassDefinition) resolvedDef;
                        	isStaticAccess = true;
                        }
            		}                	
            	}            	
            }          	
	    }
		else if( (parentNode != null ) && parentNode instanceof IFunctionCallNode )
		{

			funcNode = (IFunctionCallNode) parentNode;

			// A call named ns::f stops with no proposals when ns does not resolve.
			IExpressionNode nameNode = funcNode.getNameNode();
			if( nameNode instanceof IBinaryOperatorNode && ((IOperatorNode)nameNode).getOperator() == IOperatorNode.OperatorType.NAMESPACE_ACCESS )
			{
	        	IExpressionNode left = ((IBinaryOperatorNode)nameNode).getLeftOperandNode();
				if( left.resolve(project)  == null )
				{
					return null;
				}				
			}
			else if( (nameNode instanceof IMemberAccessExpressionNode) && parentNode instanceof IFunctionCallNode && containingNode instanceof IContainerNode ){
				// When the node is a container node and the call's name is a member access, the
				// same left-side analysis as in the first branch runs; a synthesized container
				// also counts as the target when the left side is a variable.
				funcNode = (IFunctionCallNode)nameNode.getParent();
				IExpressionNode right = ((IMemberAccessExpressionNode)nameNode).getRightOperandNode();
	        	IExpressionNode left = ((IMemberAccessExpressionNode)nameNode).getLeftOperandNode();
				IOperatorNode.OperatorType operator = ((IMemberAccessExpressionNode)nameNode).getOperator();

				if( (operator == IOperatorNode.OperatorType.NAMESPACE_ACCESS) && left.resolve(project ) == null )
				{
					return null;
				}
	            else if( (operator == IOperatorNode.OperatorType.MEMBER_ACCESS) && !funcNode.isNewExpression() && left.resolve(project) == null )
	            {
	            	return null;
	            }
	            else if( (left instanceof IIdentifierNode && "this".equals(((IIdentifierNode)left).getName())) )
	            {
				}
	            else if( (left.resolve(project) instanceof IVariableDefinition) && ( (right == containingNode) || ((containingNode instanceof IContainerNode) 
	            		&& ((IContainerNode)containingNode).getContainerType() == IContainerNode.ContainerType.SYNTHESIZED))) 
	            {
	            	IVariableDefinition variableDefn = (IVariableDefinition) left.resolve(project);
	            	ITypeDefinition variableType = variableDefn.resolveType(cache.getProject());
	            	if (variableType == null){
	            		return null;
	            	} 
	            	if( variableType instanceof IClassDefinition)
	        		{
	            		classNodeReferred = (IClassDefinition) variableType;
	        		}
	            }
				// if new expr with following memacess expr, dont create the fn node with new exp f() as prefix.
	            // or else create the fn node without the new exp
	            else if( (left.resolve(project) instanceof IClassDefinition) && !funcNode.isNewExpression() )
	        	{
	        		classNodeReferred = (IClassDefinition) left.resolve(project);
	        		// the check here is used to distinguish between static and non static ways. if its a new expr create the fn (public )else (static )
	        		if( left instanceof IFunctionCallNode && ((IFunctionCallNode)left).isNewExpression() )
	        		{
	        			isStaticAccess = false;
	        		}else
	            		isStaticAccess = true;
	        	}
	            else if( left instanceof IOperatorNode && ((IOperatorNode)left).getOperator()== IOperatorNode.OperatorType.MEMBER_ACCESS )
	    		{
	    			if( right ==  containingNode){
	        			isFullnameAccess = true;
	        			leftExpression = left;
	        		}
	    		}
				// process if something like getClass().abc().test() where err on containg node is test and its member access node inside
		            else if( nameNode instanceof IMemberAccessExpressionNode )
		            {
		            	if( ((IMemberAccessExpressionNode)nameNode).getRightOperandNode() ==  containingNode){
	            			isFullnameAccess = true;
	            			leftExpression = left;
	            		}
		            }
				
				parentNode = parentNode.getParent();
			}
		}
		
		// Without a call node nothing is proposed.
		if( funcNode == null )
		{
			return null;
		}

		// A callee that already resolves needs no fix, so that case ends with null at the bottom
		// of the method.
		IDefinition iFunction = funcNode.resolveCalledExpression(cache.getProject());
		if( iFunction == null )
		{
			if( funcNode.isNewExpression() )
			{
				// For new X(...), an X that resolves to a class or interface needs no new class,
				// so nothing is proposed.
				IDefinition classDefn = funcNode.getNameNode().resolve(project);
				if( (classDefn instanceof IClassDefinition) || (classDefn instanceof IInterfaceDefinition) )
				{
					return null;
				}
				IDefinition definition = null;
				IASNode parent = funcNode.getParent();
				// The declared type of a variable that receives the new expression, when it
				// resolves, is handed to the class proposal.
				if( parent instanceof IVariableNode )
				{
					IExpressionNode variableTypeExpression = ((IVariableNode)parent).getVariableTypeNode();
					if( variableTypeExpression != null )
					{
						if( variableTypeExpression.resolve(project) != null )
						{
							definition = variableTypeExpression.resolve(project);
						}					
					}
					
				}
				
				if( containingNode instanceof IContainerNode )
					return null;

				// Every non-literal argument must resolve or at least have a resolvable type;
				// otherwise nothing is proposed.
				IExpressionNode[] parameters = funcNode.getArgumentNodes();
				for( IExpressionNode parameter : parameters )
				{					
					/*
					 * Either node should be resolved or its type should be resolved
					 */
					if( !(parameter instanceof ILiteralNode))
					{
						IDefinition paramDefn = parameter.resolve(project);
						if( paramDefn == null && parameter.resolveType(project) == null )
							return null;
					}
				}

				// Qualified names such as new a.b.C() get class-only proposals with the qualifier
				// as package; only this new-expression path reads isFullnameAccess.
				if( isFullnameAccess )
				{
					return createClassPropForFullNames(containingNode, results, document, offset, leftExpression, parameters, ONLY_CLASS);
				}
				
				if( definition == null )
				{
					definition = GenFromUsageUtilities.determineSuperClassType(containingNode, containingNode);
				}
				
	            // The class proposal targets the call node, and import proposals use the called
	            // function's name as the short name.
	            CreateClassProposal proposal = new CreateClassProposal(document, funcNode, offset,false, definition, "");
                proposal.setConstructorParams(getParameters(parameters));
	            proposal.setRelevance(25);
	            results.add(proposal);
	            addImportProposals(document, offset, getShortName(funcNode), results);
	            return results;
			}
			
			IExpressionNode[] parameters = funcNode.getArgumentNodes();	
			boolean isEventOnlyArg = false;
			if( (parameters != null))
			{
				/*
				 * If one arg and flash.events.Event, dont show any proposals  
				 */
				int NoOfParams = parameters.length;
				// Non-literal arguments must resolve or have a type. isEventOnlyArg becomes true
				// only when the call has exactly one argument and its type's base class displays
				// as flash.events.Event.
				for( IExpressionNode parameter : parameters )
				{
					if( !(parameter instanceof ILiteralNode ))
					{
						IDefinition definition = parameter.resolve(project);
						if( definition == null && parameter.resolveType(project) == null )
							return null;
						if( parameter.resolveType(project) instanceof IClassDefinition)
						{
							IClassDefinition paramType = (IClassDefinition) parameter.resolveType(project);
							if( NoOfParams == 1 &&
								paramType.getBaseClassAsDisplayString().equals("flash.events.Event"))
							{
								isEventOnlyArg = true;
							}
						}
					}
				}
			}
			// A referred class gets a function created in it with relevance 23, through an
			// existing or newly loaded model, using the static flag computed above.
			if( classNodeReferred != null )
			{
				IASModel  model = null;				
				model = GenFromUsageUtilities.getExistingModelForRefClass(classNodeReferred);
				if( model == null )
				{
					model = GenFromUsageUtilities.getModelForReferredClass(classNodeReferred);
					if( model == null )
						return null;
				}
				CreateFuncInRefClass createFuncInRefClassProposal = new CreateFuncInRefClass( fViewer, offset, funcNode, model, classNodeReferred, isStaticAccess);
				createFuncInRefClassProposal.setRelevance(23);
				results.add(createFuncInRefClassProposal);
				return results;
			}
			
			/*
			 * If parent node is mxml event specifier and if the signature of all the params is Event,
			 * dont show the fn prop
			 */
			if( !(funcNode.getParent() instanceof IMXMLEventSpecifierNode) || !isEventOnlyArg )
			{
				// Skipped only when the call sits in an MXML event specifier with a single event
				// argument; that case returns null.
				CreateFunctionProposal proposal = new CreateFunctionProposal(fViewer, offset,funcNode);
				proposal.setRelevance(23);
				results.add(proposal);
				return results;
			}
			
		}
		
		return null;
	}
	
	
	private void addImportProposalForFullName( IFlexDocument document, int offset, String fullName, List<ICompletionProposal> results )
	{
		// Uses the code model project for the document's location and its "className" index; an
		// import is proposed only when that exact qualified name exists there, and interfaces are
		// not searched.
		IPath path = document.getLocation();
		synchronized (CMFactory.getLockObject()) {        
	        IProject iProject = CMFactory.getManager().getProjectForFile(path);
	        IClassNameIndex classIndex = (IClassNameIndex) 
	            iProject.getIndex("className");
	        
			IClassDefinition clazz = classIndex.getByQualifiedName(fullName);
		    if (clazz != null)
		    {
		        AddImportProposal proposal = new AddImportProposal( fViewer, offset, fullName );
		        proposal.setRelevance(26);
		        results.add(proposal);			
		    }
		}
	}

	private void addImportProposals(IFlexDocument document, int offset,String shortName, List<ICompletionProposal> results) {
        
	        IPath path = document.getLocation();
        synchronized (CMFactory.getLockObject()) {
	        IProject iProject = CMFactory.getManager().getProjectForFile(path);
	        IClassNameIndex classIndex = (IClassNameIndex) 
	            iProject.getIndex("className");
            IInterfaceNameIndex interfaceIndex = (IInterfaceNameIndex) 
                iProject.getIndex("interface");
	        
	        // find all available classes and interfaces with this name
	        Set<String> list = new TreeSet<String>();
	        
	        // The TreeSet drops a qualified name found in both indices and sorts the rest, so
	        // imports for a.Foo and b.Foo are added in that alphabetical order.
	        for (IClassDefinition iClass : classIndex.getByShortName(shortName))
	        {
	            list.add(iClass.getQualifiedName());
	        }

	        for (IInterfaceDefinition iInterface : interfaceIndex.getByShortName(shortName))
	        {
	            list.add(iInterface.getQualifiedName());
	        }
	        for (String name : list)
	        {
	            AddImportProposal proposal = new AddImportProposal( fViewer, offset, name );
	            // Import proposals get relevance 26, above the create-class proposal's 25.
	            proposal.setRelevance(26);
	            results.add(proposal);
	        }
		}
	}

    private LinkedHashMap<String, String> getParameters(IExpressionNode[] parameters) {
        // Null or empty arguments give null, so the class proposal gets no parameter map.
        if ((parameters == null) || (parameters.length == 0)){
            return null;
        }

        // The LinkedHashMap keeps argument order, and usedNames stops a repeated name from
        // overwriting an earlier map entry.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        ArrayList<String> usedNames = new ArrayList<String>(parameters.length);

        for (int i = 0; i < parameters.length; i++)
        {
            IExpressionNode parameter = parameters[i];

            IDefinition definition = null;
            ICompilerProject project = GenFromUsageUtilities.getCompilerProject(parameter);
            if( project != null )
            {
                // The argument's own definition is preferred, and its type is used when it has
                // none.
                definition = (parameter.resolve(project) != null) ? parameter.resolve(project) : parameter.resolveType(project);
            }
            // For new Foo(x, x) with x unresolved, the first argument becomes x:Object and the
            // second, a duplicate, gets its index appended as x1:Object. Unresolved non-identifier
            // arguments are named param plus their index.
            if( definition == null ){
                String name = (parameter instanceof IIdentifierNode) ? ((IIdentifierNode)parameter).getName() : "param" + i;
                if( usedNames.contains(name) )
                {
                    name += i;
                }
                params.put(name, "Object");
                usedNames.add(name);
            }
            
            else if( parameter instanceof ILiteralNode )
            {
                // A literal with a definition is named param plus its index and typed by
                // determineNumberType, without the duplicate check.
                String name;
                String type = "Object";
                type = GenFromUsageUtilities.determineNumberType((ILiteralNode)parameter);
                name = "param" + i;
                params.put(name, type );
                usedNames.add(name);
            }
            else
            {
                String type = "Object";

                // Other arguments take the definition's base name when it is a valid identifier,
                // else param plus the index; a repeated name gets the index appended.
                String name = definition.getBaseName();
                if( !CMFactory.getASIdentifierAnalyzer().isValidIdentifierName(name) )
                {
                    name = "param" + i;
                }
                
                if( usedNames.contains(name) )
                {
                	 name += i;
                }
                                
                if( definition instanceof IVariableDefinition )
                {
                    type = ((IVariableDefinition)definition).getTypeAsDisplayString();
                }
                else if( definition instanceof IFunctionDefinition )
                {
                    type = ((IFunctionDefinition)definition).getReturnTypeAsDisplayString();
                }
                else if ( definition instanceof IClassDefinition )
                {
                	// A class passed by name is typed Class, while an operator or call producing a
                	// class is typed by the class's base name. Either way the parameter is renamed
                	// param plus the index, and applied vector types use their base name.
                	if(parameter instanceof IOperatorNode || parameter instanceof IFunctionCallNode ||
        					parameter instanceof ILiteralNode)
        				type = ((IClassDefinition)definition).getBaseName();
                	else
                		type = "Class";
                	
                	name = "param" + i;
                    if( definition instanceof IAppliedVectorDefinition )
                    {
                        type = ((IAppliedVectorDefinition)definition).getBaseName();
                    }
                }
                params.put(name, type );
                usedNames.add(name);
            }            
        }
        return params;		
	}

    private String getShortName( IASNode node )
	{
		String className = null;
		// Call nodes give the called function's name; any other node is cast to IIdentifierNode,
		// so callers must pass one of these two kinds.
		if ( node instanceof IFunctionCallNode  ){			
			className = ((IFunctionCallNode)node).getFunctionName();
		}
		else{
			className = ((IIdentifierNode)node).getName();
		}
		return className;
	}	
	
}
