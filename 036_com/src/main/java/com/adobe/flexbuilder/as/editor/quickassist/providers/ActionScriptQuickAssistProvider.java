/*
 * Builds the quick-assist proposals for a cursor offset in an ActionScript or MXML editor
 * document. getProposals finds the syntax-tree node that contains the offset. It then runs a fixed
 * chain of builders (rename, organize imports, assign to variable, convert to field,
 * getter/setter, split variable), and each one inspects that node and appends to one shared result
 * list. Last, generateQuickAssistProposals routes through getQuickFixProposals into the
 * create-class, create-function, create-variable, event-handler and add-import builders, which
 * return a list or null. Tree and definition lookups run inside blocks synchronized on the shared
 * code-model lock object. Each proposal carries a relevance number, and the final list is sorted
 * by QuickAssistProposalComparator.
 */
package com.adobe.flexbuilder.as.editor.quickassist.providers;

import org.apache.flex.compiler.tree.as.IClassNode;
import org.apache.flex.compiler.tree.as.IFunctionNode;
import org.apache.flex.compiler.tree.as.IInterfaceNode;
import org.apache.flex.compiler.tree.as.IPackageNode;
import org.apache.flex.compiler.tree.as.IParameterNode;
import org.apache.flex.compiler.tree.as.IVariableNode;
import org.apache.flex.compiler.tree.as.INamespaceNode;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.tree.ExpressionNodeUtils;
import org.apache.flex.compiler.definitions.IConstantDefinition;
import com.adobe.flexbuilder.as.editor.quickassist.proposals.AddImportProposal;
import com.adobe.flexbuilder.as.editor.quickassist.proposals.AssignToVariableProposal;
import com.adobe.flexbuilder.as.editor.quickassist.proposals.ConvertToFieldProposal;
import com.adobe.flexbuilder.as.editor.quickassist.proposals.CreateClassProposal;
import com.adobe.flexbuilder.as.editor.quickassist.proposals.CreateFieldInRefClass;
import com.adobe.flexbuilder.as.editor.quickassist.proposals.CreateFieldVariableProposal;
import com.adobe.flexbuilder.as.editor.quickassist.proposals.CreateFuncInRefClass;
import com.adobe.flexbuilder.as.editor.quickassist.proposals.CreateFunctionProposal;
import com.adobe.flexbuilder.as.editor.quickassist.proposals.CreateVariableProposal;
import com.adobe.flexbuilder.as.editor.quickassist.proposals.EventHandlerProposal;
import com.adobe.flexbuilder.as.editor.quickassist.proposals.GetterSetterProposal;
import com.adobe.flexbuilder.as.editor.quickassist.proposals.LinkedRenameProposal;
import com.adobe.flexbuilder.as.editor.quickassist.proposals.OrganizeImportsProposal;
import com.adobe.flexbuilder.as.editor.quickassist.proposals.QuickAssistProposal;
import com.adobe.flexbuilder.as.editor.quickassist.proposals.RenameInWorkspaceProposal;
import com.adobe.flexbuilder.as.editor.quickassist.proposals.SplitVariableProposal;
import com.adobe.flexbuilder.as.editor.ui.actions.refactoring.RenameRefactorAction;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.IASKeywordConstants;
import org.apache.flex.compiler.constants.IASLanguageConstants;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import org.apache.flex.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import org.apache.flex.compiler.definitions.IParameterDefinition;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IAppliedVectorDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import org.apache.flex.compiler.mxml.IStateDefinition;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import org.apache.flex.compiler.mxml.IMXMLTagData;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.CompletionInformation;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IDynamicAccessNode;
import org.apache.flex.compiler.tree.as.ICatchNode;
import org.apache.flex.compiler.tree.as.IContainerNode;
import org.apache.flex.compiler.common.IDecoration;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IForLoopNode;
import org.apache.flex.compiler.tree.as.IFunctionCallNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.IImportNode;
import org.apache.flex.compiler.tree.as.IIterationFlowNode;
import org.apache.flex.compiler.tree.as.IKeywordNode;
import org.apache.flex.compiler.tree.as.ILiteralNode;
import org.apache.flex.compiler.tree.as.IMemberAccessExpressionNode;
import org.apache.flex.compiler.tree.as.INonResolvingIdentifierNode;
import org.apache.flex.compiler.tree.as.IBinaryOperatorNode;
import com.adobe.flexbuilder.codemodel.tree.IProjectRootNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import org.apache.flex.compiler.tree.as.ITransparentContainerNode;
import org.apache.flex.compiler.tree.as.ITypedExpressionNode;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.as.core.IASDataProvider;
import com.adobe.flexide.as.core.document.ASModelProvider;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.quickassist.IQuickAssistProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Quick-assist provider for ActionScript documents; it keeps no per-request state, since every
 * builder receives the viewer, node, offset and result list as arguments.
 */
@SuppressWarnings("restriction")
public class ActionScriptQuickAssistProvider implements IQuickAssistProvider {

	/**
	 * Orders proposals by descending relevance, then by display string ignoring case; e.g. an
	 * add-import proposal (26) sorts before a create-class proposal (25), which sorts before a
	 * rename proposal (1).
	 */
	public static class QuickAssistProposalComparator implements Comparator<ICompletionProposal> {
		/**
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		@Override
		public int compare(ICompletionProposal o1, ICompletionProposal o2) {
			// compare by relevance first and then by name
			// QuickAssistProposals should be the only ones around, but protect against a
			// class cast exception
			if (o1 instanceof QuickAssistProposal && o2 instanceof QuickAssistProposal) {
				// Subtracting o1 from o2 yields descending order: for relevances 25 and 10 the
				// result is 10 - 25 = -15, so the 25 proposal comes first.
				int relevanceDiff = ((QuickAssistProposal)o2).getRelevance() - ((QuickAssistProposal)o1).getRelevance();
				if (relevanceDiff != 0)
					return relevanceDiff;
			}
			// Used for equal relevance and also whenever either proposal is not a
			// QuickAssistProposal, so such proposals are ordered by name alone.
			return o1.getDisplayString().compareToIgnoreCase(o2.getDisplayString());
		}
	}
	
	
	/**
	 * Selector values for createClassPropForFullNames: 1 asks for a class proposal, 2 for an
	 * interface proposal, 3 for both; they are compared by equality, not as bit flags.
	 */
	private static int ONLY_CLASS = 1;
	private static int ONLY_INTERFACE = 2;
	private static int BOTH_CLASS_AND_INTERFACE = 3;
	
	/**
	 * Constructor
	 */
	public ActionScriptQuickAssistProvider() {
	}
	
	/**
	 * @see com.adobe.flexide.editorcore.quickassist.IQuickAssistProvider#getProposals(org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext)
	 */
	@SuppressWarnings("null")
	@Override
	public ICompletionProposal[] getProposals(IQuickAssistInvocationContext context) {

		// The offset is the caret position supplied by the quick-assist framework.
		ISourceViewer sourceViewer = context.getSourceViewer();
		int offset = context.getOffset();
		
		IDocument document = sourceViewer.getDocument();
		// Null here means the document is not an IASDataProvider or has no offset information, and
		// the caller then gets null rather than an empty array.
		IASNode containingNode = getContainingNode(offset, document);
		
		// return null if there is no containing node at the offset
		if (containingNode == null)
			return null;
		
		// Every builder below appends to this single list, so their order affects only insertion
		// order; the final sort decides what the user sees.
		List<ICompletionProposal> returnProposals = new ArrayList<ICompletionProposal>();
		
		// Documents that are not IFlexDocument skip every builder and yield an empty array.
		if (sourceViewer.getDocument() instanceof IFlexDocument) {
			IFlexDocument actionScriptDocument = (IFlexDocument)sourceViewer.getDocument();
			
			// A document with no backing workspace file gets no proposals, since several builders
			// need the file or its project.
			if (actionScriptDocument.getIFile() == null)
				return new ICompletionProposal[0];		
			
			// Rename proposals use the unadjusted node, before the correction below replaces
			// containingNode.
			getRenameInFileAndWorkspaceProposals(sourceViewer, containingNode, offset, returnProposals);
			
			// Need to recompute containing node in case offset is at the end of a containing node 
			// or the ascii character before it is ';'.
			// 1. For example, getIdentifierNode() returns the definition declared in a local variable
			//    offset at the end of the identifier, e.g. localVa|rName
			// 2. e.g. import mx.binding.binding;
			//		   import mx.binding.binding|;
			if (containingNode instanceof IScopedNode) {
				// If the character at the caret can continue an identifier, the offset moves one
				// right; otherwise, if the previous character is ';', it moves one left. E.g. with
				// the caret in "localVa|rName", 'r' is an identifier part, so the node is re-read
				// one position to the right.
				int correctOffset = offset;
				try {
					// At the very end of the document getChar throws BadLocationException, which
					// is swallowed, so the node is left unchanged.
					char nextChar = document.getChar(offset);
					
					if (CMFactory.getASIdentifierAnalyzer().isValidIdentifierPart(nextChar)) {
						correctOffset++;
					}
					else if (offset > 0) {
						nextChar = document.getChar(offset - 1);
						
						if (nextChar == ';') {
							correctOffset--;
						}
					}
					
					if (correctOffset != offset) {
						// The node is looked up again only when the offset actually moved, which
						// saves a second tree query.
						containingNode = getContainingNode(correctOffset, document);
					}
				}
				catch (BadLocationException e) {}
			}
			
			// Each of these builders checks its own preconditions and silently adds nothing when
			// they fail.
			getOrganizeImportsProposal(sourceViewer, containingNode, offset, returnProposals);
			getAssignToVariableProposal(sourceViewer, containingNode, offset, returnProposals);
			getConvertToFieldProposal(sourceViewer, containingNode, offset, returnProposals);
			getGetterSetterProposal(sourceViewer, containingNode, offset, returnProposals);
			getSplitVariableProposal(sourceViewer, containingNode, offset, returnProposals);
			
			// Quick-fix style proposals come last, and this call reads the containing node again
			// from the unadjusted offset.
			generateQuickAssistProposals(sourceViewer, containingNode, offset, returnProposals);
			
			checkForProblems(document, offset);
			
			// Sorting happens only for IFlexDocument input; the empty list from the other path
			// needs none.
			Collections.sort(returnProposals, new QuickAssistProposalComparator());
		}
		
		return returnProposals.toArray(new ICompletionProposal[returnProposals.size()]);
	}
	


	/**
	 * @see com.adobe.flexide.editorcore.quickassist.IQuickAssistProvider#hasProposals(org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext)
	 */
	@Override
	public boolean hasProposals(IQuickAssistInvocationContext context) {		
		// Always reports proposals, so the framework always calls getProposals, which may still
		// return null or an empty array.
		return true;
	}

	/**
	 * The relevance for ActionScript
	 * 
	 * @see com.adobe.flexide.editorcore.quickassist.IQuickAssistProvider#getRelevance()
	 */
	@Override
	public int getRelevance() {
		// Fixed relevance for this provider, passed as is to the editor's quick-assist framework.
		return 98765; 
	}
	
	protected boolean checkForProblems(IDocument document, int offset) {
		// Any document without a workspace file counts as having no problem.
		if (!(document instanceof IFlexDocument))
			return false;
		
		IFile documentFile = ((IFlexDocument)document).getIFile();
		
		if (documentFile == null)
			return false;
		
		try {
			// Collects markers of the given type from the file and, through DEPTH_INFINITE, from
			// any members below it.
			IMarker[] markers = documentFile.findMarkers("com.adobe.flexbuilder.project.problem", true, IResource.DEPTH_INFINITE);
			
			for (int i = 0; i < markers.length; i++) {
                int errorLine = document.getLineOfOffset(offset);
                // A marker without a lineNumber attribute gets -1 and so matches no line.
                int problemLineStart = markers[i].getAttribute("lineNumber", -1) - 1;
                // The first marker on the caret's line ends the search with true.
                if (errorLine == problemLineStart) {
                	return true;
                }
             }   	
		}
		catch (CoreException e) {
			return false;
		}
		catch (BadLocationException e) {
			return false;
		}

		return false;
	}
	
	/**
	 * Add Organize Imports quick assistant proposal
	 */
	private void getOrganizeImportsProposal(ISourceViewer viewer, IASNode containingNode, int offset, List<ICompletionProposal> results) {
		
		// The import node is either the containing node itself or its nearest import ancestor, so
		// a caret anywhere inside an import statement qualifies.
		IASNode importDecNode = null;	
		if (containingNode instanceof IImportNode) {
			importDecNode = containingNode;			
		} 
		else {			
			// Ancestor walks read the shared tree, so they take the code-model lock.
			synchronized (CMFactory.getLockObject()) {
				importDecNode = containingNode.getAncestorOfType(IImportNode.class);
			}
		}	
		
		if (importDecNode != null) {
			// MXML namespace imports get no Organize Imports proposal; every other import kind
			// gets one with relevance 10.
			if (!((IImportNode) importDecNode).getImportKind().equals(
					IImportNode.ImportKind.MXML_NAMESPACE_IMPORT)) {
				OrganizeImportsProposal organizeImportsProposal = new OrganizeImportsProposal(viewer, offset);
				organizeImportsProposal.setRelevance(10);
				results.add(organizeImportsProposal);
			} else{
				return;
			}
		}
	}
	
	/**
	 * Add Rename in File and Rename in Workspace quick assistant proposals
	 */
	private void getRenameInFileAndWorkspaceProposals(ISourceViewer viewer, IASNode containingNode, int offset, List<ICompletionProposal> results) {
		// The assert runs only with assertions enabled; otherwise a document that is not an
		// IASModel fails at the cast below with ClassCastException.
		IDocument document = viewer.getDocument();
		assert (document instanceof IASModel) : "Error: Document not IASModel";
		
		// Don't rename "super"
		if( isSuperExpr( containingNode ) ) {
			return;
		}
		
		IASModel model = (IASModel)document;
		// The link is looked up from the model and offset, not from containingNode, so rename
		// works on whatever definition the caret refers to.
		IDefinitionLink definitionLink = LookupManager.Instance().getDefinitionLink( model, offset );
		if( null == definitionLink ) {
			return;
		}
		
		IDefinition definition = null;
		synchronized( CMFactory.getLockObject() ) {
			// Resolving the link reads the code model, hence the lock.
			definition = definitionLink.resolveLink();
		}
		
		if( null == definition ) {
			return;
		}
		
		try {
			ITypedRegion partition = document.getPartition(offset);
			
			// In partitions typed "t" or "ct", only state definitions may be renamed; any other
			// definition there yields no rename proposals.
			if( ( partition.getType().equals( "t" ) ||  partition.getType().equals( "ct" ) ) && !( definition instanceof IStateDefinition ) ) {
				return;
			}
		} catch( BadLocationException e ) {
			// this is unlikely to happen, return if it does
			return;
		}
		
		synchronized( CMFactory.getLockObject() ) {
			// Both rename variants are added together or not at all; their relevance of 1 places
			// them after the other builders' proposals.
			if (RenameRefactorAction.canRenameDefinition(definition))
			{
				LinkedRenameProposal renameProposal = new LinkedRenameProposal( viewer, offset, definitionLink );
				renameProposal.setRelevance(1);
				results.add(renameProposal);
				RenameInWorkspaceProposal renameInWorkspaceProposal = new RenameInWorkspaceProposal( viewer, offset, definitionLink );
				renameInWorkspaceProposal.setRelevance(1);
				results.add(renameInWorkspaceProposal);
			}
		}
	}
	
	/**
	 * Add Assign to Variable quick assistant proposal
	 */
	private void getAssignToVariableProposal(ISourceViewer viewer, IASNode containingNode, int offset, List<ICompletionProposal> results) {
		// The whole method runs under the code-model lock, because every step walks the tree or
		// resolves definitions.
		synchronized( CMFactory.getLockObject() ) {
			IASNode operandNode = containingNode;
			
			// Don't operate in block, class, or package scope
			if (operandNode instanceof IScopedNode)
			{
				return;
			}
			
			// Don't process "super" expressions
			if(isSuperExpr( containingNode ) ) {
				return;
			}
			
			IDocument document = viewer.getDocument();
			// In MXML the caret must lie inside a script block; isInsideScript casts to
			// IMXMLDataProvider, so this check must come first.
			if (document instanceof IMXMLDataProvider) {
				if (!isInsideScript(document, offset)) 
					return;
			}
			
			// Move up the tree until we find the ancestor scoped directly under the leaf
			// this allows us to extract expressions, etc.
			IASNode parent = operandNode.getParent();
			while (parent != null && !(parent instanceof IScopedNode)) {
				operandNode = operandNode.getParent();
				parent = operandNode.getParent();
			}
			
			// don't show assignment if we're selecting an assignment
			if (operandNode instanceof IBinaryOperatorNode) {
				IBinaryOperatorNode.OperatorType operator = ((IBinaryOperatorNode) operandNode).getOperator();
				if (operator == IBinaryOperatorNode.OperatorType.ASSIGNMENT ||
						operator == IBinaryOperatorNode.OperatorType.PLUS_ASSIGNMENT ||
						operator == IBinaryOperatorNode.OperatorType.MINUS_ASSIGNMENT ||
						operator == IBinaryOperatorNode.OperatorType.DIVISION_ASSIGNMENT ||
						operator == IBinaryOperatorNode.OperatorType.MULTIPLICATION_ASSIGNMENT ||
						operator == IBinaryOperatorNode.OperatorType.MODULO_ASSIGNMENT ||
						operator == IBinaryOperatorNode.OperatorType.BITWISE_RIGHT_SHIFT_ASSIGNMENT ||
						operator == IBinaryOperatorNode.OperatorType.BITWISE_LEFT_SHIFT_ASSIGNMENT ||
						operator == IBinaryOperatorNode.OperatorType.BITWISE_UNSIGNED_RIGHT_SHIFT_ASSIGNMENT ||
						operator == IBinaryOperatorNode.OperatorType.BITWISE_AND_ASSIGNMENT ||
						operator == IBinaryOperatorNode.OperatorType.BITWISE_OR_ASSIGNMENT ||
						operator == IBinaryOperatorNode.OperatorType.BITWISE_XOR_ASSIGNMENT ||
						operator == IBinaryOperatorNode.OperatorType.LOGICAL_AND_ASSIGNMENT ||
						operator == IBinaryOperatorNode.OperatorType.LOGICAL_OR_ASSIGNMENT) {
					return;
				}
			}
			
			// Don't process Object or Array literals
			IASNode literalAncestor = operandNode.getAncestorOfType(IExpressionNode.class);
			
			if( literalAncestor != null && literalAncestor instanceof ILiteralNode ) {
				if( ((ILiteralNode)literalAncestor).getLiteralType() == ILiteralNode.LiteralType.OBJECT ||
					((ILiteralNode)literalAncestor).getLiteralType() == ILiteralNode.LiteralType.ARRAY ) {
					return;
				}
			}

			// Okay, start looking at things
						
			// This is stuff that we're going to try and find
			IDefinition definition = null;
			String variableName = null;
			String variableTypeName = null;
			
			// Things like function call expressions can cause the same type to be resolved over
			// and over again, which makes things slower than they need to be
			ASDefinitionCache cache = new ASDefinitionCache();
			
			// Can we hang an assignment off this operand?
			if (operandNode instanceof IIdentifierNode) {
				IIdentifierNode identifierNode = (IIdentifierNode) operandNode;
				variableName = identifierNode.getName();
				definition = ExpressionNodeUtils.getDefinition(identifierNode);				
			}
			else if (operandNode instanceof IFunctionCallNode) {
				IFunctionCallNode funcCallNode = (IFunctionCallNode)operandNode;

				IExpressionNode nameNode = funcCallNode.getNameNode();

				if(isSuperExpr( nameNode ) ) {
					return;
				}

				IFunctionDefinition function = CodeModelSupport.toFunctionDefinition(funcCallNode.resolveCalledExpression(cache.getProject()));

                // new Type();
                // new Vector.<Type>();
				if( (nameNode instanceof ITypedExpressionNode) &&  (function == null) ) {
					variableName = IASLanguageConstants.Vector;
					variableTypeName = funcCallNode.getFunctionName();
					definition = null;
				}
				else if (function != null) {
					variableName = function.getBaseName();
					definition = function.resolveReturnType(cache.getProject());
					
					// The return type is untyped, so just set it to * and attempt to parse it when
					// we go to go with a variable name
					if( (null == definition) && function.getReturnTypeAsDisplayString().equals("*") ) {
						variableTypeName = "*";
					}// A typed function node
					else if( definition instanceof IAppliedVectorDefinition ) {
						definition = ((IAppliedVectorDefinition)definition).resolveElementType(cache.getProject());
						variableTypeName = function.getReturnTypeAsDisplayString();
					}
				}
				else {
					// We have no definition, so bail
					return;
				}
			}
			else if (operandNode instanceof IMemberAccessExpressionNode) {
				IMemberAccessExpressionNode memberAccessNode = (IMemberAccessExpressionNode)operandNode;
				definition = ExpressionNodeUtils.getDefinition(memberAccessNode);		
			}
			else if (operandNode instanceof IBinaryOperatorNode) {
				IBinaryOperatorNode operatorExpressionNode = (IBinaryOperatorNode)operandNode;
				definition = ExpressionNodeUtils.getDefinition(operatorExpressionNode);
			}
			else if( operandNode instanceof IExpressionNode &&  operandNode.getChild(0) instanceof IFunctionNode ) {			
				definition = ExpressionNodeUtils.getDefinition(((IExpressionNode)operandNode));
			}
			else if( operandNode instanceof IDynamicAccessNode ) {			
				definition = ExpressionNodeUtils.getDefinition(((IExpressionNode)operandNode));
			}
			
			// If we find a variable, use the name of the var and the type of the var's type
			if (definition instanceof IVariableDefinition) {
				IVariableDefinition variable = (IVariableDefinition)definition;
				variableName = variable.getBaseName();
				
				ITypeDefinition typeExpression = variable.resolveType(cache.getProject());
				
				if( null == typeExpression ) {
					// We might have an implicitly typed variable
					definition = null;
				} else {
					definition = typeExpression;
				}
				
				// The variable type is untyped, so just set it to * 
				if( (null == definition ) && (variable.getTypeAsDisplayString().equals("*") || 
					variable.getTypeAsDisplayString().equals("")) ) {
					variableTypeName = "*"; 
				}
				// This is a collection
				else if ( definition instanceof IAppliedVectorDefinition) {				
					definition = ((IAppliedVectorDefinition)definition).resolveElementType(cache.getProject());
					variableTypeName = variable.getTypeAsDisplayString();
				}
			}
			else if( definition instanceof IFunctionDefinition ) {
				definition = null;
				variableTypeName = ("Function");
				variableName = "Function";
			}
			
			// If we are matched to some sort of type, make sure that it's some sort of valid
			// type for the variable
			if (definition != null) {
				if (definition instanceof ITypeDefinition) {
					// When no name was found yet, the type's base name becomes the variable name.
					if( null == variableName ) {
						variableName = ((ITypeDefinition)definition).getBaseName();
					}
				}
				else if (definition instanceof IFunctionDefinition) {
					//definition is same as return type of function, 
					//as you can assign function call to something
				}
				else return;
			}
			
			// Proceed only if we found something to propose, a variable name and a type
			if (variableName != null && !(definition == null && variableTypeName == null)) {
				AssignToVariableProposal assignToVariableProposal = new AssignToVariableProposal(viewer, offset, operandNode);
				assignToVariableProposal.setVariableName(variableName);
				assignToVariableProposal.setDefinition( ((definition == null) ? null : (ITypeDefinition)definition));
				assignToVariableProposal.setReturnType(variableTypeName);
				assignToVariableProposal.setRelevance(10);
				results.add(assignToVariableProposal);
			}
		}
	}
	
	/**
	 * Add Split Variable Declaration quick assistant proposal
	 */
	private void getSplitVariableProposal(ISourceViewer viewer, IASNode containingNode, int offset, List<ICompletionProposal> results) {
		// The method runs under the code-model lock because it walks ancestors and reads variable
		// nodes.
		synchronized (CMFactory.getLockObject()) {
			IASNode operandNode = containingNode;
		
			IDocument document = viewer.getDocument();
			if (document instanceof IMXMLDataProvider) {
				if (!isInsideScript(document, offset)) 
					return;
			}
			
			// If the containing node is not a variable node, travel up the tree to see if
			// we are indeed inside one
			if (!(operandNode instanceof IVariableNode)) {
				// When the caret is on a part of a declaration, e.g. its initializer, the
				// enclosing variable node is used; it is null when there is none, and then nothing
				// is added.
				operandNode = operandNode.getAncestorOfType(IVariableNode.class);
			}
			
			if (operandNode instanceof IVariableNode) {
				IVariableNode variable = (IVariableNode)operandNode;
				
				// A caret inside an anonymous function assigned by this declaration belongs to
				// that function's body, not to the declaration.
				if (isInsideAnonymousFunction(offset,variable))
					return;
				
				IASNode container = getSurroundingForContainer(variable);
				
				// When the first two children of a for-loop's conditionals both wrap variable
				// declarations, no split proposal is offered.
				if (container != null && container.getChildCount() >= 2) {
					IASNode first = container.getChild(0);
					IASNode second = container.getChild(1);
					
					// if we are in the middle of a for loop conditional statement, we don't want to provide the quickassist
					if (first instanceof IExpressionNode && first.getChild(0) instanceof IVariableNode && second instanceof IExpressionNode && second.getChild(0) instanceof IVariableNode) {
						return;
					}				
				}
				
				// we can't do anything if the variable is not a local
				if (variable.getVariableClassification() != IVariableDefinition.VariableClassification.LOCAL)
					return;
				
				// we can't do anything if the variable doesn't have an assigned expression
				if (variable.getAssignedValueNode() == null)
					return;
				
				// we can't do anything if the variable is a const
				if (variable.isConst())
					return;
				
				SplitVariableProposal splitVariableProposal = new SplitVariableProposal(viewer, offset, variable);
				// The conditionals container is the for-loop node's child, so its parent is passed
				// as the loop; outside a for loop null is passed.
				splitVariableProposal.setForLoopNode(container != null ? (IForLoopNode)container.getParent() : null);
				splitVariableProposal.setRelevance(10);
				
				results.add(splitVariableProposal);
			}
		}
	}
	
	/**
	 * Add Convert Local Variable into Field quick assistant proposal
	 */
	private void getConvertToFieldProposal(ISourceViewer viewer, IASNode containingNode, int offset, List<ICompletionProposal> results) {
		// Runs under the code-model lock because it only walks the tree and reads node properties.
		synchronized (CMFactory.getLockObject()) {
			IASNode operandNode = containingNode;
			
			// if not inside a class and function, return
			IASNode enclosingClass = operandNode.getAncestorOfType(IClassNode.class);
			IASNode enclosingFunction = operandNode.getAncestorOfType(IFunctionNode.class);
			
			if (enclosingClass == null || enclosingFunction == null)
				return;
			
			IDocument document = viewer.getDocument();
			if (document instanceof IMXMLDataProvider) {
				if (!isInsideScript(document, offset)) 
					return;
			}
			
			// If the containing node is not a variable node, travel up the tree to see if
			// we are indeed inside one
			if (!(operandNode instanceof IVariableNode)) {
				operandNode = operandNode.getAncestorOfType(IVariableNode.class);			
			}
			
			// Function parameters are variable nodes too, but they are excluded.
			if (operandNode instanceof IVariableNode && ! (operandNode instanceof IParameterNode )) {
				IVariableNode variable = (IVariableNode)operandNode;
				
				if (isInsideAnonymousFunction(offset,variable))
					return;
								
				// we can't do anything if our conversion is inside the surrounding of the for loop
				if (getSurroundingForContainer(variable) != null)
					return;
				
				// we can't do anything if the variable is falling into a multiVariable node
				// todo: more code to check if this variable belongs to multi-variable node
				if (variable.getChild(0).getStart() == -1 && variable.getChild(0).getEnd() == -1) 
					return;
				
				// Locates the variable among its parent's children; if it is not found, index ends
				// at siblings.length and the next-sibling test below is skipped.
				IASNode[] siblings = CodeModelSupport.getChildren(variable.getParent());
				int index = 0;
				
				for (index = 0; index < siblings.length && variable != siblings[index]; index++);
				
				// A following variable sibling whose first child has no source range also blocks
				// the proposal, so both sides of such a declaration are treated alike.
				if (index < siblings.length - 1 && siblings[index+1] instanceof IVariableNode) {
					IVariableNode var = (IVariableNode)siblings[index+1];
					if (var.getChild(0).getStart() == -1 && var.getChild(0).getEnd() == -1) 
						return;
				}
				
				// we can't do anything if the variable is not a local
				if (variable.getVariableClassification() != IVariableDefinition.VariableClassification.LOCAL)
					return;
				
				// we can't do anything if the variable is a const
				if (variable.isConst())
					return;
				
				// Relevance 10 equals the other refactoring proposals, so their order among
				// themselves falls to the display string.
				ConvertToFieldProposal convertToFieldProposal = new ConvertToFieldProposal(viewer, offset, variable);
				convertToFieldProposal.setRelevance(10);
				
				results.add(convertToFieldProposal);
			}
		}
	}
	
	/**
	 * Get the ancestor node above operand if it is of type IForLoopNode.  
	 * 
	 * @param operand variable node that needs to be checked against.
	 */
	private IASNode getSurroundingForContainer(IASNode operand) {
		// Returns the conditionals container of the nearest enclosing for loop, but only when the
		// operand starts inside it; a variable in the loop body yields null.
		IASNode forLoopNode = operand.getAncestorOfType(IForLoopNode.class);
		
		if (forLoopNode != null){
			IASNode conditionalStatement = ((IForLoopNode)forLoopNode).getConditionalsContainerNode();
			
			if (conditionalStatement.contains(operand.getStart()))
				return conditionalStatement;
		}
		
		return null;
	}
	
	/**
	 * Add Getter/Setter quick assist proposals
	 */
	private void getGetterSetterProposal(ISourceViewer viewer, IASNode containingNode, int offset, List<ICompletionProposal> results) {
		IDocument document = viewer.getDocument();
		BaseASModel actionscriptModel = null;
		
		// Only BaseASModel documents can report member variable declarations; other documents get
		// nothing.
		if (document instanceof BaseASModel)
		{
			actionscriptModel = (BaseASModel)document;
			IVariableDefinition memVarDecl = null; 
			
			if (document instanceof IMXMLDataProvider) {
				if (!isInsideScript(document, offset)) 
					return;
			}
			
			// Non-null only when the offset lies within a member variable declaration; its base
			// name becomes the property name for the generated getter and setter.
			memVarDecl = actionscriptModel.getMemberVariableDeclarationAroundOffset(offset);
			
			if (memVarDecl != null)
			{
				GetterSetterProposal getterSetterProposal = new GetterSetterProposal(viewer, offset, memVarDecl.getBaseName());
				// Relevance 4 places getter/setter below the proposals at 10 but above rename at
				// 1.
				getterSetterProposal.setRelevance(4);
				results.add(getterSetterProposal);
			} 
		}			
	}
	
	/**
	 * Add Event handler quick assist proposals
	 */
	private List<ICompletionProposal> getEventHandlerProposal(ISourceViewer viewer, int offset, IASNode containingNode, List<ICompletionProposal> results) {
		// Returns null on any rejected case and otherwise the passed-in list, with one
		// event-handler proposal added when every check passes.
		IDocument document = viewer.getDocument();		
		
		IASDataProvider dataProvider = null;

		synchronized (CMFactory.getLockObject()) {
			if (document instanceof IASDataProvider)
				dataProvider = (IASDataProvider) document;

			if (dataProvider == null)
				return null;

			ASOffsetInformation offsetInfo = dataProvider.getOffsetInformation(offset);
			
			if (offsetInfo == null)
				return null;

			// Only a bare identifier that does not resolve can become a new handler name.
			if (!(containingNode instanceof IIdentifierNode)) 
				return null;
			
			
			if (containingNode instanceof IIdentifierNode && ExpressionNodeUtils.getDefinition(((IIdentifierNode)(containingNode))) != null) {
				return null;
			}
			
			IASNode parentNode = containingNode.getParent();
			// Inside a member access, only "this.name" qualifies, with the caret identifier as the
			// right operand; any other qualifier rejects.
			if (parentNode instanceof IMemberAccessExpressionNode){
				IMemberAccessExpressionNode mnode = (IMemberAccessExpressionNode)parentNode;
				if (!(mnode.getLeftOperandNode() instanceof IIdentifierNode && IASKeywordConstants.THIS.equals(((IIdentifierNode)(mnode.getLeftOperandNode())).getName()))) {
					return null;
				} else {
					if (mnode.getRightOperandNode() != containingNode) {
						return null;
					}
				}
				
			}
			
			// The offset information reports whether this identifier stands where an event handler
			// is expected and, if so, which class comes first in its definitions.
			CompletionInformation completeInfo = offsetInfo.getEventHandlerAssistInfo(containingNode);
			
			// The first definition must be a class; it is passed on as the handler's source class.
			if (completeInfo != null && completeInfo.getCategory() == CompletionInformation.CompletionCategory.EVENT_HANDLER && completeInfo.getDefinitions().length > 0 && completeInfo.getDefinitions()[0] instanceof IClassDefinition) 
			{			
				IClassDefinition declaredClass = (IClassDefinition) completeInfo.getDefinitions()[0];
				
				IASNode subTree = completeInfo.getContextNode();
				IFunctionCallNode f = null;
				
				if (subTree instanceof IFunctionCallNode)  {
	
					f = (IFunctionCallNode) subTree;
				} else
					return null;

				// The call needs at least two arguments, and the caret must fall inside the second
				// one (bounds inclusive), e.g. on the handler name in
				// addEventListener(MouseEvent.CLICK, onClick).
				IExpressionNode[] parameters = f.getArgumentNodes();
				if (parameters == null || parameters.length < 2)
					return null;
				
				if (offset < parameters[1].getStart() || offset > parameters[1].getEnd())
					return null;
				
				EventHandlerProposal handlerProposal = new EventHandlerProposal(viewer, offset, (IFunctionCallNode)subTree);
				handlerProposal.setHandlerName(((IIdentifierNode)containingNode).getName());
				handlerProposal.setSourceClass(declaredClass);
				
				// Relevance 30 puts an event-handler proposal ahead of every other proposal built
				// here.
				handlerProposal.setRelevance(30);
				results.add(handlerProposal);
				
			}		
		}
		
		return results;		
	}
	
	/**
	 *	Checks to see if the specified document offset falls inside an MXML script block. If so, return true. 
	 *  
	 * @param document The document that this offset is in
	 * @param offset The offset within the document
	 * @return boolean true if the offset falls inside a <mx:Script> ...</mx:Script> block; false otherwise
	 */
	private boolean isInsideScript(IDocument document, int offset) {
		// Callers check for IMXMLDataProvider before calling; any other document fails this cast.
		IMXMLDataProvider mxmlDataProvider = (IMXMLDataProvider) document;
        
		MXMLOffsetInformation mxmlOffsetInfo = new MXMLOffsetInformation(offset, mxmlDataProvider);
		
		// An offset inside a tag's own markup is never script; only text between tags is
		// considered.
		if (!mxmlOffsetInfo.isInsideTag()) {
			IMXMLTagData parentTag = mxmlOffsetInfo.getContainingTag();
    		if (parentTag != null) 
    		{
    			String tag = parentTag.getName();
    			// The suffix test is a cheap filter; the real check compares the tag's full XML
    			// name with the script name defined by the document's core MXML language.
    			if (tag.endsWith("Script")) {
    		
    				XMLName xmlScriptName = mxmlDataProvider.getCoreMXMLLanguage().resolveScript();
    				XMLName prefixXMLname = parentTag.getXMLName();

    			
    				return xmlScriptName.equals(prefixXMLname);
    			}
    		}
    	}			
		
		return false;
	}
	
	/**
	 * Returns true if the offset is inside an anonymous function
	 * 
	 * @return boolean true if the offset is inside an anonymous function; false otherwise
	 */
	private boolean isInsideAnonymousFunction(int offset, IVariableNode variable) {
		// Only a declaration whose initializer's first child is a function node is checked; the
		// caret counts as inside when it lies within that function's scope, both ends included.
		IExpressionNode expressionNode = variable.getAssignedValueNode();
		
		if ( expressionNode != null && expressionNode.getChild(0) instanceof IFunctionNode) {
			IFunctionNode function = (IFunctionNode) expressionNode.getChild(0);
			IScopedNode scope = function.getScopedNode();
			if (offset >= scope.getStart() && offset <= scope.getEnd())
				return true;
		}
		
		return false;
	}
	
	/**
	 * Returns whether the expression is 'super'.
	 * 
	 * @return boolean true if and only if the expression is 'super'.
	 */
	private boolean isSuperExpr( IASNode nameNode ) {
		// Only a bare identifier named "super" matches; a member access such as "super.foo" is not
		// an identifier node and returns false.
		if( nameNode instanceof IIdentifierNode ) {
			if( ((IIdentifierNode)nameNode).getName().equals( IASKeywordConstants.SUPER ) ) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Helper function to get the containing node at the offset in the given document
	 */
	private IASNode getContainingNode(int offset, IDocument document) {
		// Returns null when the document is not an IASDataProvider or has no offset information at
		// this offset.
		IASNode containingNode = null;
		
		synchronized (CMFactory.getLockObject()) {
			IASDataProvider dataProvider = null;
			
			if (document instanceof IASDataProvider)
				dataProvider = (IASDataProvider)document;
			
			if (dataProvider == null)
				return null;
			
			ASOffsetInformation offsetInformation = dataProvider.getOffsetInformation(offset);
			
			if (offsetInformation == null)
				return null;
			
			containingNode = offsetInformation.getContainingNode();
		}
		return containingNode;
		
	}

	
	/**
	 * Helper function to get the quick fix proposals for the containing node at the offset in given document
	 */	
	private List<ICompletionProposal> getQuickFixProposals(
			ISourceViewer viewer, IASNode containingNode, int offset) {
		// Each exit returns either null or a list built by one create builder, so the caller
		// treats null and empty the same.
		List<ICompletionProposal> results = new ArrayList<ICompletionProposal>();
		IFlexDocument document = (IFlexDocument) viewer.getDocument();

		// In MXML, quick fixes are offered only inside script blocks.
		if (document instanceof IMXMLDataProvider) {
			boolean isInsideScriptBlock = isInsideScript(document, offset);
			if (!isInsideScriptBlock)
				return null;
		}
		
		// Definition of the enclosing class, or null when the node is not inside a class.
		IClassDefinition ancestorClassNode = (IClassDefinition)CodeModelSupport.getDefinition(containingNode.getAncestorOfType(IClassNode.class));
		
		// Inside a package but outside any class, interface or function there is nothing to
		// create, so null is returned.
		if ((!(containingNode instanceof IClassNode)) && (ancestorClassNode == null)
			&& containingNode.getAncestorOfType(IPackageNode.class) != null) {
			IInterfaceDefinition ancestorInterfaceNode = (IInterfaceDefinition)CodeModelSupport.getDefinition(containingNode.getAncestorOfType(IInterfaceNode.class));
			if ((!(containingNode instanceof IInterfaceNode)) && (ancestorInterfaceNode == null)
				&& containingNode.getAncestorOfType(IFunctionNode.class) == null)			
				return null;
		}
		
		// When the caret is on a class node itself, that class's definition serves as the
		// enclosing class.
		if (ancestorClassNode == null) {
			if (containingNode instanceof IClassNode) {
				ancestorClassNode = ((IClassNode)containingNode).getDefinition();
			}
		}
		
		synchronized (CMFactory.getLockObject()) {
			// We got something... Lets see what it is
			//determine if the current selection is part of a multi-identifier selection i.e. 'this.abc'
			if (containingNode instanceof IIdentifierNode && ((IIdentifierNode)containingNode).getIdentifierType() == IIdentifierNode.IdentifierType.FULLY_QUALIFIED_NAME) {
				IExpressionNode right = ((IMemberAccessExpressionNode)containingNode).getRightOperandNode();
				if (offset >= right.getStart() || offset <= right.getEnd()) {
					containingNode = right;
				}
			}
			
			
			// With a text selection, handleNodeSelection narrows the node to the selected child; a
			// null result means the selection matched nothing usable.
			ISelectionProvider selectionProvider = viewer.getSelectionProvider();
			
			if (selectionProvider != null) {
				ISelection selection = selectionProvider.getSelection();
				
				if (selection != null) {
					containingNode = handleNodeSelection(containingNode, selection);
					
					if (containingNode == null)
						return null;
				}
			}
			
			// verify identifier name
			if (containingNode instanceof IIdentifierNode) 
			{ 
				String containingNodeIdentifierName = ((IIdentifierNode) containingNode).getName();
				if (!CMFactory.getASIdentifierAnalyzer().isValidIdentifierName(containingNodeIdentifierName)) {
					return null;
				}
			}				

			// Namespaces, decorations, non-resolving identifiers and keywords are never offered
			// create proposals.
			if (containingNode instanceof INamespaceNode || containingNode instanceof IDecoration
					|| containingNode instanceof INonResolvingIdentifierNode
					|| containingNode instanceof IKeywordNode) 
			{
				return null;
			}
			
			// also filter when we are in iteration flow node i.e. for this in blah;
			if (containingNode instanceof IIdentifierNode 
					&& containingNode.getParent() instanceof IIterationFlowNode){
				return null;
			}
			
			IASNode parentNode = containingNode;
			parentNode = containingNode.getParent();

			// used to cache definition across function call nodes
			ASDefinitionCache cache = new ASDefinitionCache();

			// A member access whose left side does not resolve has no target to create in, so null
			// is returned.
			if (containingNode instanceof IMemberAccessExpressionNode) {
				IExpressionNode leftOperand = ((IMemberAccessExpressionNode)containingNode).getLeftOperandNode();
				IDefinition leftDefn = ExpressionNodeUtils.getDefinition(leftOperand);
				if (leftDefn == null) {
					return null;
				}
			}
			
			// The parent decides which builder runs; the first matching branch returns, and the
			// identifier fallback at the end runs only when no branch returned.
			if (parentNode != null && parentNode instanceof IFunctionCallNode) {
				return createClassOrFuncProposal(containingNode, offset,
						results, document, viewer, parentNode, cache);
			}

			else if (parentNode != null && parentNode instanceof IFunctionNode
					&& ((IFunctionNode) parentNode).getReturnTypeNode() == containingNode) {
				return createClassOrInterfaceProposal(containingNode, offset,
						results, document, viewer, parentNode);
			} else if (parentNode instanceof IVariableNode && containingNode instanceof IIdentifierNode
					&& (((IVariableNode) parentNode).getVariableTypeNode() != containingNode)) {
				return createVariableProposal(containingNode, results,
						document, viewer, ancestorClassNode, parentNode,
						cache, offset);
			} else if (parentNode instanceof IVariableNode) {
				return createClassOrInterfaceProposal(containingNode, offset,
						results, document, viewer, parentNode);
			} else if (parentNode instanceof IMemberAccessExpressionNode) {
				IASNode funcCallNode = parentNode.getAncestorOfType(IFunctionCallNode.class);
				if (funcCallNode != null && ((IFunctionCallNode)funcCallNode).getNameNode() != null) {
					IExpressionNode nameNode = ((IFunctionCallNode)funcCallNode).getNameNode();
					if (nameNode instanceof IMemberAccessExpressionNode) {
						IMemberAccessExpressionNode nameNodeAsMemberAccess = (IMemberAccessExpressionNode)nameNode;
						if (nameNodeAsMemberAccess.getRightOperandNode() == containingNode
								&& (nameNodeAsMemberAccess.getLeftOperandNode() instanceof IIdentifierNode || nameNodeAsMemberAccess.getLeftOperandNode() instanceof IFunctionCallNode)) {
							return createClassOrFuncProposal(containingNode, offset,
									results, document, viewer, parentNode,
									cache);
						}
					}
				}
			} else if (parentNode instanceof IBinaryOperatorNode){
				// For "ns::name()", only the right side qualifies, and the left side must resolve
				// to a namespace definition.
				if (((IBinaryOperatorNode)parentNode).getOperator() == IBinaryOperatorNode.OperatorType.NAMESPACE_ACCESS){
					if (parentNode.getParent() instanceof IFunctionCallNode){
						IExpressionNode nameSpaceNode = ((IBinaryOperatorNode)parentNode).getLeftOperandNode();
						IExpressionNode rightChildNode = ((IBinaryOperatorNode)parentNode).getRightOperandNode();
						if (rightChildNode != containingNode)
							return null;
						if (!(ExpressionNodeUtils.getDefinition(nameSpaceNode) instanceof INamespaceDefinition))
							return null;
						return createClassOrFuncProposal(containingNode, offset,
								results, document, viewer, parentNode,
								cache);
					}					
				}
			}
			// Any other identifier falls back to variable proposals, while every remaining node
			// kind, such as a keyword, gets null.
			if (containingNode instanceof IIdentifierNode) {			
				return createVariableProposal(containingNode, results,
						document, viewer, ancestorClassNode, parentNode,
						cache, offset);
			} else { // For all the Keywords return null
				return null;
			}
		}			
	}
	
	/**
	 * Narrows containingNode to the direct child covered by a text selection, which must lie fully
	 * inside that child: offset 10 with length 5 fits a child spanning 8 to 20, since 15 <= 20.
	 * The first matching child wins.
	 */
	private IASNode handleNodeSelection(IASNode containingNode,
			ISelection selection) {
		if (selection instanceof TextSelection) {
			int selectedOffset = ((TextSelection) selection).getOffset();
			int selectionLength = ((TextSelection) selection).getLength();

			IASNode[] children = CodeModelSupport.getChildren(containingNode);

			// A node with no children goes to the leaf branch below; a node whose children all
			// fail to match returns null at the end.
			if (children != null && children.length != 0) {
				for (IASNode child : children ) {
					// For a call child, only a selection within its name node counts, and that
					// name node is returned.
					if (child instanceof IFunctionCallNode) {
						IExpressionNode nameNode = ((IFunctionCallNode) child)
								.getNameNode();
						if (selectedOffset >= nameNode.getStart() &&
						(selectedOffset + selectionLength) <= nameNode.getEnd()) {
							return nameNode;
						}
					} else if (child instanceof IIdentifierNode) {
						if (selectedOffset >= child.getStart() &&
						(selectedOffset + selectionLength) <= child.getEnd()) {
							// A selected identifier that is the right part of a fully qualified
							// name keeps the containing node; a fully qualified child yields its
							// right operand; anything else yields the child itself.
							if (containingNode.getParent() instanceof IIdentifierNode && 
									((IIdentifierNode)containingNode.getParent()).getIdentifierType() == IIdentifierNode.IdentifierType.FULLY_QUALIFIED_NAME){
								
								return containingNode;
							} else if (child instanceof IIdentifierNode 
									&& ((IIdentifierNode)child).getIdentifierType() == IIdentifierNode.IdentifierType.FULLY_QUALIFIED_NAME) {

								return ((IMemberAccessExpressionNode)child).getRightOperandNode();
							}
							return child;
						}
					}else if (child instanceof ITransparentContainerNode) {
						IASNode[] classChildren = CodeModelSupport.getChildren(child);
						for (IASNode classChild : classChildren) {
							if (selectedOffset >= classChild.getStart() && (selectedOffset + selectionLength) <= classChild.getEnd()) {
								if (classChild instanceof IIdentifierNode && ((IIdentifierNode)classChild).getIdentifierType() == IIdentifierNode.IdentifierType.FULLY_QUALIFIED_NAME) {
									return ((IMemberAccessExpressionNode)classChild).getRightOperandNode();
								}
								
								return classChild;
							}
						}
					} else if (child instanceof IMemberAccessExpressionNode) {
						IExpressionNode left = ((IMemberAccessExpressionNode)child).getLeftOperandNode();
						IExpressionNode right = ((IMemberAccessExpressionNode)child).getRightOperandNode();
						// When the member access's right side is a call, the containing node is
						// kept whatever was selected; otherwise only a selection on the left side
						// is accepted.
						if (right instanceof IFunctionCallNode) {
							return containingNode;
						}
						if (selectedOffset >= left.getStart() && (selectedOffset + selectionLength) <= left.getEnd()) {							
							return left;	
						}
					}else if (child instanceof IBinaryOperatorNode) {
						IExpressionNode left = ((IBinaryOperatorNode)child).getLeftOperandNode();
						IExpressionNode right = ((IBinaryOperatorNode)child).getRightOperandNode();
											
						if (left != null && selectedOffset >= left.getStart() && (selectedOffset + selectionLength) <= left.getEnd()) {
							// A selected dynamic access such as arr[i] is reduced to its left
							// operand, arr.
							if (left instanceof IDynamicAccessNode) {
								return ((IDynamicAccessNode) left).getLeftOperandNode();
							}
							return left;
						}	else if (right instanceof IFunctionCallNode) {
							return containingNode;
						}
					}
				}
			}else {
				// A leaf container directly under a call is replaced by the call, so the call's
				// builders see it.
				if (containingNode instanceof IContainerNode && containingNode.getParent() instanceof IFunctionCallNode) {
					return containingNode.getParent();
				}
				return containingNode;
			}
		} else
			return null;
		
		return null;
	}

	/**
	 * Builds create-class, create-interface, create-function, create-variable and create-field
	 * proposals for an unresolved identifier, choosing by where the identifier sits; null means no
	 * proposal fits.
	 */
	private List<ICompletionProposal> createVariableProposal(
			IASNode containingNode, List<ICompletionProposal> results,
			IFlexDocument document, ISourceViewer viewer,
			IClassDefinition ancestorClassNode, IASNode parentNode,
			ASDefinitionCache cache, int offset) {
		
		IIdentifierNode identifierNode = (IIdentifierNode) containingNode;
		IDefinition definition = ExpressionNodeUtils.getDefinition(identifierNode, cache);		
		
		// A resolved identifier already refers to something, so there is nothing to create.
		if (definition != null) { // if the identifer has a definition, it's invalid.
			return null; 
		}	
		
		String type = null;				
		// Interface names are taken as display strings and later matched by plain name equality
		// against the identifier.
		String[] implementedInterfaces = ancestorClassNode == null? null : ancestorClassNode.getImplementedInterfacesAsDisplayStrings();
						
		// The nearest scoped ancestor; when its parent is a package node, the identifier is in the
		// package-level scope.
		IASNode enclosingPackage = containingNode.getAncestorOfType(IScopedNode.class);
		
		// An identifier sitting directly under a class node gets a create-class proposal with an
		// empty package, plus add-import proposals for classes or interfaces with the same short
		// name.
		if (containingNode.getParent() instanceof IClassNode){ 
			CreateClassProposal createClassProposal = new CreateClassProposal(document, containingNode, offset, false, null, "");
			createClassProposal.setRelevance(25);
			results.add(createClassProposal);
			addImportProposals(viewer, offset, getShortName(containingNode), results);
			return results;
		}
		// An identifier at package scope whose name matches one of the enclosing class's
		// implemented interfaces gets a create-interface proposal (relevance 24) and imports.
		if (enclosingPackage != null && 
				((IScopedNode)enclosingPackage).getParent() instanceof IPackageNode && 
				implementedInterfaces != null) {
			for (String interfaceName : implementedInterfaces) {
				if (interfaceName.equals(((IIdentifierNode)containingNode).getName())) {
					CreateClassProposal createInterfaceProposal = new CreateClassProposal(document, containingNode, offset, true, null, "");
					createInterfaceProposal.setRelevance(24);
					results.add(createInterfaceProposal);
					addImportProposals(viewer, offset, getShortName(containingNode), results);
					return results;
				}
			}
		}
		// For the right part of a fully qualified name, the grandparent decides the kind: under a
		// class or call only a class, under a transparent container only an interface, elsewhere
		// both; a longer chain above, or a caret on the left part, returns null.
		if (containingNode.getParent() instanceof IIdentifierNode && 
				((IIdentifierNode)containingNode.getParent()).getIdentifierType() == IIdentifierNode.IdentifierType.FULLY_QUALIFIED_NAME) {
			IMemberAccessExpressionNode parent = ((IMemberAccessExpressionNode)containingNode.getParent());
			
			if (parent.getRightOperandNode() == containingNode) {
				if (parent.getParent() instanceof IMemberAccessExpressionNode) {
					return null;	
				}
				IExpressionNode left = parent.getLeftOperandNode();
				if (parent.getParent() instanceof IClassNode ||
						parent.getParent() instanceof IFunctionCallNode) {
					return createClassPropForFullNames(containingNode, results, document, offset, left, null, ONLY_CLASS );	
				} else if (parent.getParent() instanceof ITransparentContainerNode){
					return createClassPropForFullNames(containingNode, results, document, offset, left, null, ONLY_INTERFACE );	
				} else {
					return createClassPropForFullNames(containingNode, results, document, offset, left, null, BOTH_CLASS_AND_INTERFACE );
				} 
			}
			return null;
		} else if (containingNode.getParent() instanceof ITransparentContainerNode) {
			CreateClassProposal createInterfaceProposal = new CreateClassProposal(document, containingNode, offset, true, null, "");
			createInterfaceProposal.setRelevance(24);
			results.add(createInterfaceProposal);
			return results;			
		} else if (containingNode.getParent() instanceof ITypedExpressionNode) {
			CreateClassProposal createClassProposal = new CreateClassProposal(document, containingNode, offset, false, null, "");
			createClassProposal.setRelevance(25);
			results.add(createClassProposal);
			return results;						
		}else if (containingNode.getAncestorOfType(IParameterNode.class) != null) {
			IASNode argNode = containingNode.getAncestorOfType(IParameterNode.class);
			IASNode parent = argNode.getParent();
			
			if (parent instanceof ICatchNode) {
				return null;
			}
		}
		
		IFunctionDefinition function = null;
		boolean inSimpleExpr = false;
		IASNode containingStmt = null; 
		inSimpleExpr = GenFromUsageUtilities.isPartOfExpression(containingNode);
		
		
		// Walks up to the statement-level node, the one whose parent is a scoped node, to decide
		// where a generated declaration would go.
		containingStmt = containingNode;
		while (containingStmt != null && !(containingStmt.getParent() instanceof IScopedNode) ) {
			containingStmt = containingStmt.getParent();	
		}
		IASNode node = null;
		
		// Inside a variable declaration, that declaration becomes the statement of reference.
		if (containingStmt != null) {
			node = containingStmt.getAncestorOfType(IVariableNode.class);
			if (node != null) {
				containingStmt = node;
			}
		} 
		// When the statement sits inside a binary operator but is not its left operand, the left
		// operand is used instead.
		if (containingStmt != null && containingStmt.getAncestorOfType(IBinaryOperatorNode.class) != null &&
				containingStmt != ((IBinaryOperatorNode)containingStmt.getAncestorOfType(IBinaryOperatorNode.class)).getLeftOperandNode()) {
			containingStmt = ((IBinaryOperatorNode)containingStmt.getAncestorOfType(IBinaryOperatorNode.class)).getLeftOperandNode();
		}
		

		// A statement that is neither a binary operator, a function, nor the identifier itself
		// marks the use as part of a larger expression.
		if ( !(containingStmt instanceof IBinaryOperatorNode ) &&
				!(containingStmt instanceof IFunctionNode) && containingStmt != containingNode) {
			inSimpleExpr = true;
		}
				
		// The target for a new local variable comes from the helper; a target other than the
		// identifier also marks the use as part of an expression.
		IASNode methodStmt =  TargetComputationHelper.computeTargetForVarDef(containingNode, inSimpleExpr);
		
		
		if (methodStmt != containingNode) {			
			inSimpleExpr = true;
		} 
		

		// Under a dynamic access, the identifier itself is taken as the target.
		if (parentNode instanceof IDynamicAccessNode) {
			methodStmt = containingNode;  
		}
		
		
		type = GenFromUsageUtilities.evalExpression(containingNode); //TODO: How is this determining the type
		if (type ==null) {
			type = GenFromUsageUtilities.determineIdentifierType(containingNode); //TODO: How is this determining the type
		}		
		// When neither helper infers a type, the new member is typed Object.
		if (type == null)
			type = IASLanguageConstants.Object;
		
		// An identifier used as a Function first tries an event-handler proposal; when that adds
		// nothing, a fresh list receives a create-function proposal with relevance 20, and the
		// later steps continue with that list.
		if (IASLanguageConstants.Function.equals(type)) {
            // Return event handler and create function proposals
            results = getEventHandlerProposal(viewer, offset, containingNode, results);
            if (results == null || results.size() == 0) {
                results = new ArrayList<ICompletionProposal>();
                if (containingNode instanceof IIdentifierNode) {
                    CreateFunctionProposal createFunctionProposal = new CreateFunctionProposal(viewer,
                            offset, (IIdentifierNode)containingNode);
                    createFunctionProposal.setRelevance(20);
                    results.add(createFunctionProposal);
                }
            }
        }
		
		IASNode funcNode = identifierNode.getAncestorOfType(IFunctionNode.class);

		// A null namespace ends the search, returning whatever was collected so far, possibly the
		// function proposals above.
		String namespace = GenFromUsageUtilities.getNamespace(containingNode);
		if (namespace == null) {
			return results;
		}
		if (funcNode != null){			
			
			if (identifierNode.getParent() instanceof IFunctionNode) {
				if (((IFunctionNode)identifierNode.getParent()).getName() == identifierNode.getName()) {
					return null;
				}
			} else if (identifierNode.getParent() instanceof IMemberAccessExpressionNode) {
				// For "this.name" inside a function, only a field in the enclosing class is
				// proposed (relevance 22); the last argument asks for a
				// declaration-with-assignment form only when the use is not inside a larger
				// expression.
				IMemberAccessExpressionNode memberNode = (IMemberAccessExpressionNode)identifierNode.getParent();
				if (memberNode.getLeftOperandNode() instanceof IIdentifierNode && 
						IASKeywordConstants.THIS.equals(((IIdentifierNode)(memberNode.getLeftOperandNode())).getName()) && memberNode.getRightOperandNode() == identifierNode) {  
					// enlist the proposal to create a member variable in the enclosing class 
					// only if it is prefixed by 'this.' and its not part of an expression, i.e. abc = x + |this.sad|df
					// when the scope is a method body.

					CreateFieldVariableProposal createFieldVariableProposal = new CreateFieldVariableProposal(viewer, offset, identifierNode, type, !inSimpleExpr);
					createFieldVariableProposal.setRelevance(22);
					
					results.add(createFieldVariableProposal);
					return results;
					
				}
			}
			
			// When the identifier is accessed on another class, the field is proposed in that
			// class's file, and staticness follows how it was accessed; a missing model for that
			// file yields null.
			IClassDefinition classNodeReferred = GenFromUsageUtilities.getClassAccessed(containingNode);
			
			if (classNodeReferred != null) {
				
				if (function != null && function.getReturnTypeAsDisplayString() != null && !function.getReturnTypeAsDisplayString().equals(IASLanguageConstants.void_));
				
				IASModel modelForReferredFile = getModelForReferredClass(classNodeReferred);
				if ( modelForReferredFile == null ) {
					return null;
				}
				CreateFieldInRefClass createFieldInRefClassProposal = new CreateFieldInRefClass(identifierNode.getName(),
						type,
						modelForReferredFile,
						classNodeReferred,
						GenFromUsageUtilities.isMemberAccessedInStaticWay(containingNode));
				
				createFieldInRefClassProposal.setRelevance(22);
				
				results.add(createFieldInRefClassProposal);	
				return results;
			}
			
			// don't enlist proposal for full names, for now, since it needs an import statement to be added
			if (containingNode.getParent() instanceof IMemberAccessExpressionNode &&
					 ((IMemberAccessExpressionNode)(containingNode.getParent())).getRightOperandNode() ==  containingNode){
				return null;
			}
			
			// A local variable (relevance 22) is proposed only when the namespace string is empty.
			if (namespace.equals("")) { 
				CreateVariableProposal createVariableProposal = new CreateVariableProposal(identifierNode, offset, document, function, methodStmt,  inSimpleExpr);
				createVariableProposal.setRelevance(22);
				createVariableProposal.setVariableType(type);
				results.add(createVariableProposal);
			}			
		} 
		
		// add the create Field variable only if we're in a class		
		if (identifierNode.getAncestorOfType(IClassNode.class) != null) {
			CreateFieldVariableProposal fieldProposal;
			
			IClassDefinition classNodeReferred = GenFromUsageUtilities.getClassAccessed(containingNode);
			
			if (classNodeReferred != null) {
				
				if (function != null && function.getReturnTypeAsDisplayString() != null && !function.getReturnTypeAsDisplayString().equals(IASLanguageConstants.void_));
				
				IASModel modelForReferredFile = getModelForReferredClass(classNodeReferred);
				if ( modelForReferredFile == null ) {
					return null;
				}
				CreateFieldInRefClass createFieldInRefClassProposal = new CreateFieldInRefClass(identifierNode.getName(),
						type,
						modelForReferredFile,
						classNodeReferred,
						GenFromUsageUtilities.isMemberAccessedInStaticWay(containingNode));
				
				createFieldInRefClassProposal.setRelevance(22);							
				results.add(createFieldInRefClassProposal);	
				return results;
			}	
			
			// Outside a function, the form depends on whether the use is part of an expression;
			// inside a function, false is always passed.
			if (funcNode == null) { 
				fieldProposal = new CreateFieldVariableProposal(viewer, offset, identifierNode, type, !inSimpleExpr);
			} else {
				fieldProposal = new CreateFieldVariableProposal(viewer, offset, identifierNode, type, false);
			}
			
			// The namespace found above is applied to the generated field.
			fieldProposal.setNameSpace(namespace);
			
			fieldProposal.setRelevance(21);
			
			results.add(fieldProposal);			
		} 
			
		return results;
	}

	/**
	 * Creates class and/or interface proposals for a fully qualified name, building the package
	 * from the left operand: an identifier gives its name, and a member access joins its direct
	 * identifier children with dots, e.g. children "com" and "foo" give "com.foo".
	 */
	private List<ICompletionProposal> createClassPropForFullNames(
			IASNode containingNode, List<ICompletionProposal> results,
			IFlexDocument document, int offset, IExpressionNode left, IExpressionNode[] parameters, int classOrinterface) {
		String packageName = null;
		if (left instanceof IIdentifierNode){
			packageName = ((IIdentifierNode)left).getName(); 
		} else if (left instanceof IMemberAccessExpressionNode){
					
			for (IASNode node : CodeModelSupport.getChildren(left)) {
				if (node instanceof IIdentifierNode) {
					if (packageName == null) {
						packageName = ((IIdentifierNode)node).getName();
					} else {
						packageName += "." + ((IIdentifierNode)node).getName();
					}
				}
			}				
		}
		
		IDefinition superClassDef = null;
		
		// When the name is inside a call that initializes a typed variable, e.g. "var x:Base = new
		// pkg.Name()", the resolved declared type becomes the proposed super type.
		IFunctionCallNode funcCallNode = (IFunctionCallNode) containingNode.getAncestorOfType(IFunctionCallNode.class);
		
		if (funcCallNode != null) {
			IASNode parent = funcCallNode.getParent();
			
			if (parent instanceof IVariableNode) {
				IExpressionNode typeExpression = ((IVariableNode)parent).getVariableTypeNode();
				if (typeExpression != null && ExpressionNodeUtils.getDefinition(typeExpression) != null)
					superClassDef = ExpressionNodeUtils.getDefinition(typeExpression);
			}
		}
		
		// Without a declared type, the helper picks the super type from the usage.
		if (superClassDef == null) {  // for filtering out the object type
			superClassDef = GenFromUsageUtilities.determineSuperClassType(containingNode, containingNode);
		}

		if (classOrinterface == ONLY_CLASS || classOrinterface == BOTH_CLASS_AND_INTERFACE) {
			CreateClassProposal createClassProposal = new CreateClassProposal(document, containingNode, offset, false, superClassDef, packageName);
			// Constructor parameters come from the call arguments, and a null or empty argument
			// array leaves them null.
			createClassProposal.setConstructorParams(getParameters(parameters)); 
			createClassProposal.setRelevance(25);
			results.add(createClassProposal);
		}

		if (classOrinterface == ONLY_INTERFACE || classOrinterface == BOTH_CLASS_AND_INTERFACE) {
			CreateClassProposal createInterfaceProposal = new CreateClassProposal(document, containingNode, offset, true, superClassDef, packageName);
			createInterfaceProposal.setRelevance(24);
			results.add(createInterfaceProposal);
		}
		
		return results;
	}

	/**
	 * Offers both a class (25) and an interface (24) for an unresolved type name; a fully
	 * qualified name is handed to createClassPropForFullNames with its left side as the package.
	 */
	private List<ICompletionProposal> createClassOrInterfaceProposal(
			IASNode containingNode, int offset,
			List<ICompletionProposal> results, IFlexDocument document,
			ISourceViewer viewer, IASNode parentNode) {
		//if a full name, deal with differently
		if (containingNode instanceof IMemberAccessExpressionNode) {
			IExpressionNode right = ((IMemberAccessExpressionNode)containingNode).getRightOperandNode();
			IDefinition definition = ExpressionNodeUtils.getDefinition(right);
			// When the right side already resolves there is nothing to create.
			if (definition != null) { // invalid name
				return null;
			}
			
			IExpressionNode left = ((IMemberAccessExpressionNode)containingNode).getLeftOperandNode(); 
			return createClassPropForFullNames(right, results, document, offset, left, null, BOTH_CLASS_AND_INTERFACE);	
		}
		
		IExpressionNode typeExpression = null;

		// The type to check is the variable's declared type node, or the node itself when it is an
		// expression.
		if (parentNode instanceof IVariableNode) {
			IVariableNode var = (IVariableNode) parentNode;
			typeExpression = var.getVariableTypeNode();
		} else if (containingNode instanceof IExpressionNode) {
			typeExpression = (IExpressionNode) containingNode;
		} 
		// Proposals are made only when the node being checked is the caret node and it does not
		// resolve, so a caret on the variable's name instead of its type gives null.
		if ( typeExpression == containingNode && typeExpression != null && ExpressionNodeUtils.getDefinition(typeExpression) == null) { 
			CreateClassProposal createClassProposal = new CreateClassProposal(
					document, containingNode, offset, false, null, "");
			createClassProposal.setRelevance(25);
			results.add(createClassProposal);

			CreateClassProposal createInterfaceProposal = new CreateClassProposal(
					document, containingNode, offset, true, null, "");
			createInterfaceProposal.setRelevance(24);
			results.add(createInterfaceProposal);
			
			addImportProposals(viewer, offset, getShortName(containingNode), results);
			return results;
		} else { // invalid type expression
			return null;
		}
	}

	/**
	 * Builds create-class proposals for an unresolved "new X(...)" and create-function proposals
	 * for calls to missing functions, either locally or in the class the call is made on.
	 */
	private List<ICompletionProposal> createClassOrFuncProposal(
			IASNode containingNode, int offset,
			List<ICompletionProposal> results, IFlexDocument document,
			ITextViewer viewer, IASNode parentNode, ASDefinitionCache cache) {
		IFunctionCallNode node;
		IClassDefinition classNodeReferred = null;
		
		boolean staticallyAccessed = false;
		boolean isFullNameAccess = false;
		IExpressionNode leftExpr = null;
		
		// A member access directly under a call is normalized: it becomes the parent and its right
		// operand the node, so "a.b()" is handled from the "b" side.
		if (containingNode instanceof IMemberAccessExpressionNode &&
				parentNode instanceof IFunctionCallNode) {
			parentNode = containingNode;
			containingNode = ((IMemberAccessExpressionNode)containingNode).getRightOperandNode();
		}
		
		
		if (parentNode instanceof IMemberAccessExpressionNode  && parentNode.getParent() instanceof IFunctionCallNode) {
			node = (IFunctionCallNode) parentNode.getParent();
			IExpressionNode right = ((IBinaryOperatorNode) parentNode).getRightOperandNode();
			IExpressionNode left = ((IBinaryOperatorNode) parentNode).getLeftOperandNode();
			
			IBinaryOperatorNode.OperatorType operator = ((IMemberAccessExpressionNode) parentNode).getOperator();
			
			// Member calls need a resolvable left side, except for "new pkg.Name()", which may be
			// a fully qualified class that does not exist yet.
			if (operator == IBinaryOperatorNode.OperatorType.NAMESPACE_ACCESS && ExpressionNodeUtils.getDefinition(left) == null) {
				return null;
			}

			if (operator == IBinaryOperatorNode.OperatorType.MEMBER_ACCESS && !node.isNewExpression() && ExpressionNodeUtils.getDefinition(left) == null) {
				return null;
			}
			
			// With "this" on the left, no target class is set, so a local function is proposed.
			if (!(left instanceof IIdentifierNode && IASKeywordConstants.THIS.equals(((IIdentifierNode)(left)).getName()))) {
							
				// When the left side is a variable and the caret is on the called name, the target
				// class is the variable's resolved type; an unresolved type gives null.
				if (ExpressionNodeUtils.getDefinition(left) instanceof IVariableDefinition && right == containingNode) { // foo.|a(a)|; 
					IVariableDefinition referredVariable = (IVariableDefinition)ExpressionNodeUtils.getDefinition(left);
					ITypeDefinition typeExprNode = referredVariable.resolveType(CodeModelSupport.findCompilerProjectForDefinition(referredVariable));
					
					if ( typeExprNode == null ) {
						return null;
					} else if (typeExprNode instanceof IClassDefinition) {
						classNodeReferred = (IClassDefinition)typeExprNode;
					} 

				} else if (ExpressionNodeUtils.getDefinition(left) instanceof IClassDefinition) {  // SomeAccess.|a|()
					classNodeReferred = (IClassDefinition)ExpressionNodeUtils.getDefinition(left);
					
					if (left instanceof IFunctionCallNode && (((IFunctionCallNode)left).isNewExpression())) {	
						staticallyAccessed = false;
					} else {
						staticallyAccessed = true;
					}
				} else if (left instanceof IBinaryOperatorNode && ((IBinaryOperatorNode)left).getOperator() == IBinaryOperatorNode.OperatorType.MEMBER_ACCESS) {
					// force completion if the name is class name with fully qualified name e.g. com.adobe.tu|
					if (right == containingNode) { 
						isFullNameAccess = true;
						leftExpr = left;
					}
				} else if (parentNode instanceof IMemberAccessExpressionNode && ((IMemberAccessExpressionNode)parentNode).getRightOperandNode() == containingNode) {
					// force completion if the name is class name with fully qualified name e.g. com.adobe.tu|
					isFullNameAccess = true;
					leftExpr = left;
				}  
			
				parentNode = parentNode.getParent();
			}			
		} else if (parentNode instanceof IBinaryOperatorNode && ((IBinaryOperatorNode)parentNode).getOperator() == IBinaryOperatorNode.OperatorType.NAMESPACE_ACCESS) {
			if (parentNode.getParent() instanceof IFunctionCallNode){
				node = (IFunctionCallNode)parentNode.getParent();
			} else {
				return null;
			}
		} else {
			node = (IFunctionCallNode) parentNode;
			IExpressionNode nameNode = node.getNameNode();
			// A call named through a namespace whose left side does not resolve is rejected.
			if (nameNode instanceof IBinaryOperatorNode && ((IBinaryOperatorNode)nameNode).getOperator() == IBinaryOperatorNode.OperatorType.NAMESPACE_ACCESS) {
				IExpressionNode leftNode = ((IBinaryOperatorNode)nameNode).getLeftOperandNode();
				if (ExpressionNodeUtils.getDefinition(leftNode) == null) {
					return null;
				}
			}
		}
		if (node == null)
			return null;
				
		// A call that already resolves to a function needs nothing created, so that case returns
		// null below.
		IFunctionDefinition function = CodeModelSupport.toFunctionDefinition(node.resolveCalledExpression(cache.getProject()));

		if (function == null) {
			if (node.isNewExpression()) {
				IDefinition superDefn = null;
				
				// When the new-expression initializes a typed variable, the declared type becomes
				// the proposed super class.
				IASNode iASNode = node.getParent();
				
				if (iASNode instanceof IVariableNode) {
					IExpressionNode typeExpression = ((IVariableNode)iASNode).getVariableTypeNode();
					if (typeExpression != null && ExpressionNodeUtils.getDefinition(typeExpression) != null)
						superDefn = ExpressionNodeUtils.getDefinition(typeExpression);
				}

				if (containingNode instanceof IContainerNode  ) {  // must be a definition node which contains the expression
					return null;
				}
				
				// quickly check all parameters to see if we have some sort of dangling definition. If we do,
				// this is an invalid location 
				IExpressionNode[] nodes = node.getArgumentNodes();
				
				// Every constructor argument must resolve, so parameter types can be derived; one
				// unresolved argument cancels the proposal.
				for ( IExpressionNode n : nodes)  {
					IDefinition defn = ExpressionNodeUtils.getDefinition(n);
					if (defn == null )
						return null;
				}
				if (isFullNameAccess) {
					return createClassPropForFullNames(containingNode, results, document, offset, leftExpr, nodes, ONLY_CLASS);
				}
			
				if(superDefn == null) {					
					superDefn = GenFromUsageUtilities.determineSuperClassType(containingNode, containingNode); // for filtering out the object type
				}
				
				// The class proposal is built on the call node, with an empty package, the derived
				// super type and the argument-based constructor parameters, followed by add-import
				// proposals for the call's short name.
				CreateClassProposal createClassProposal = new CreateClassProposal(
						document, node, offset, false, superDefn, "");				
				createClassProposal.setConstructorParams(getParameters(nodes));
				
				createClassProposal.setRelevance(25);
				results.add(createClassProposal);
				addImportProposals(viewer, offset, getShortName(node), results);
				return results;
			} 
			
			IExpressionNode[] nodes = node.getArgumentNodes();
			// check to see if we can add a filter for args that have incompatible types
			// so just go around and if an argument doesn't have a definition, we'll bail out
			if (nodes != null) {
				// As with constructors, an argument without a definition cancels the function
				// proposal.
				for ( IExpressionNode n : nodes)  {
					IDefinition defn = ExpressionNodeUtils.getDefinition(n);
					if (defn == null )
						return null;
				}
			}
			if (classNodeReferred != null) {
				IASModel modelForReferredFile = getModelForReferredClass(classNodeReferred);
				if ( modelForReferredFile == null ) {
					return null;
				}
				// The function is generated in the referred class's file with relevance 23; the
				// static flag follows how the class was accessed.
				CreateFuncInRefClass createFuncInRefClassProposal = new CreateFuncInRefClass(viewer, offset, node, modelForReferredFile, classNodeReferred, staticallyAccessed);
				
				createFuncInRefClassProposal.setRelevance(23);
				
				results.add(createFuncInRefClassProposal);	
				return results;
				
			} else {
				// Without a referred class the function is created locally, also with relevance
				// 23.
				CreateFunctionProposal createFunctionProposal = new CreateFunctionProposal(viewer, offset, node);
			
				createFunctionProposal.setRelevance(23);
				
				results.add(createFunctionProposal);
			}
			
		} else {
			return null;
		}
		
		return results;
	}

	/**
	 * Turns call arguments into an ordered name-to-type map for generated parameters, using
	 * LinkedHashMap so argument order is kept; returns null when there are no arguments.
	 */
	private LinkedHashMap<String, String> getParameters(IExpressionNode[] nodes) {
		if (nodes == null || nodes.length == 0)
			return null;
		LinkedHashMap<String, String> vector = new LinkedHashMap<String, String>();
		
		ArrayList<String> previousParams = new ArrayList<String>(nodes.length)  ;
		
		for ( int i = 0;  i < nodes.length; i++)  {
			
			IExpressionNode node = nodes[i];
			IDefinition definition = ExpressionNodeUtils.getDefinition(node);
			if (definition == null) {
				
				// An unresolved argument keeps its identifier name or gets "param" plus its index,
				// typed Object; a repeated name gets the index appended, so arguments (x, x) give
				// "x" and "x1".
				String name;				
				if(node instanceof IIdentifierNode) { 
					//If we have a name, use it
					name = ((IIdentifierNode) node).getName();
				} else {
					//You don't, just generate one.
					name = "param" + i;
				}
				
				if(previousParams.contains(name)) {
					name += i;
				}
				
				vector.put(name, IASLanguageConstants.Object); //If we don't have a definition to pull a name off of, just asumme its an object
				
				previousParams.add(name);
				continue;
			}
			
			// Literals get a made-up name "param" plus the index, with a type chosen by the helper
			// for that literal.
			if (node instanceof ILiteralNode) {
				String name;
				String type = "Object";
				
				type = GenFromUsageUtilities.determineNumberType((ILiteralNode) node);
				
				//definition name is useless here if you have a literal: need to make a param up
				name = "param" + i;
				
				vector.put(name, type);
				previousParams.add(name);
			} else {			
				String type = IASLanguageConstants.Object;
				// Resolved arguments reuse the definition's name when it is a valid identifier;
				// otherwise they use "param" plus the index, with the index appended on a repeated
				// name.
				String name = definition.getBaseName();
				if (!CMFactory.getASIdentifierAnalyzer().isValidIdentifierName(name)) {
					name = "param" + i;
				}
				if (previousParams.contains(name)) {
					name += i;
				}
				// The type follows the definition kind: a variable's declared type or a function's
				// return type.
				if (definition instanceof IVariableDefinition) {
					type = ((IVariableDefinition)definition).getTypeAsDisplayString();
				} else if (definition instanceof IFunctionDefinition) {
					type = ((IFunctionDefinition)definition).getReturnTypeAsDisplayString();
				} else if (definition instanceof IClassDefinition) {
					// A class used as a value expression gives its own name as the type, while a
					// bare class reference is typed Class; either way the name becomes "param"
					// plus the index.
					if (node instanceof IBinaryOperatorNode || node instanceof IFunctionCallNode
							|| node instanceof ILiteralNode)
						type = ((IClassDefinition) definition).getBaseName();
					else
						type = IASLanguageConstants.Class;
					
					name = "param" + i;
					
					if (definition instanceof IAppliedVectorDefinition)
						type = ((IAppliedVectorDefinition)definition).getBaseName();
				} 
				vector.put(name, type);
				previousParams.add(name);
			}
		}
		return vector;
	}

	private IASModel getModelForReferredClass(IClassDefinition classNodeReferred) {
		// Maps a class definition to the editor model of its source file: project of the
		// definition, the workspace project of the same name, the file at the definition's path,
		// then that file's model.
		String containingFilePath = classNodeReferred.getContainingFilePath();
		
		IProjectRootNode projectRootNode = CodeModelSupport.findProjectForDefinition(classNodeReferred).getTreeBaseNode();
		
		IProject iproj = projectRootNode.getProject();
		
		
		IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(iproj.getSpecification().getProjectName()); 						
		
		IASModel model = null;
		try {
			IFile tempFile = project.getFile(new Path(containingFilePath));
			if (tempFile == null) 
				return null;
			model = ASModelProvider.getProvider().getModel( tempFile );
		} catch (CoreException e) {
			e.printStackTrace();
		}
		
		return model;
	}
	
	/**
	 * Helper function to generate the quick assist proposals for the given document
	 */
	private void generateQuickAssistProposals(ISourceViewer viewer,
			IASNode containingNode, int offset, List<ICompletionProposal> results) {
		// Re-reads the containing node at the unadjusted offset, so the node passed in is only
		// kept when no data provider or offset information is available.
		IDocument document = viewer.getDocument();
		IASDataProvider dataProvider = null;
		
		synchronized (CMFactory.getLockObject()) {
			if (document instanceof IASDataProvider)
				dataProvider = (IASDataProvider) document;

			if (dataProvider == null)
				return;

			ASOffsetInformation offsetInformation = dataProvider
					.getOffsetInformation(offset);

			if (offsetInformation == null)
				return;

			containingNode = offsetInformation.getContainingNode();
		}

		// When the node at the caret yields proposals, they are used and the line is not scanned.
		List<ICompletionProposal> tempResults = getQuickFixProposals(viewer,
				containingNode, offset);
		
		if (tempResults != null && tempResults.size() > 0) {
			results.addAll(tempResults);			
			return ;
		} else {//sometimes, we are at a place which is not part of containingNode
			
			  // Otherwise every offset on the caret's line is tried, from the second character up
			  // to the last; e.g. a line starting at offset 100 with length 20 tries offsets 101
			  // through 119.
			  int line;
			  IRegion lineInfo;
			  int beginOffset;
			  int lineLength;
			  
			  try {
				  line = document.getLineOfOffset(offset);
			      lineInfo = document.getLineInformation(line);
			      beginOffset = lineInfo.getOffset();
			      lineLength = lineInfo.getLength();
			    } catch (BadLocationException e) {
					e.printStackTrace();
					return;
				}
			    
			    IASNode lastNode = containingNode;
			    for (int ofs = beginOffset+1; ofs < beginOffset + lineLength; ofs++) {
			    	
			    	synchronized (CMFactory.getLockObject()) {
			    		if (document instanceof IASDataProvider)
							dataProvider = (IASDataProvider) document;

						if (dataProvider == null)
							return;

						ASOffsetInformation offsetInformation = dataProvider
								.getOffsetInformation(ofs);

						if (offsetInformation == null)
							return;

						containingNode = offsetInformation.getContainingNode();
			    	}
			    	
			    	// Offsets that map to the same node as the previous one are skipped, so each
			    	// node on the line is asked once.
			    	if (lastNode == containingNode)
			    		continue;
			    	else
			    		lastNode = containingNode;
			    	
			    	tempResults = getQuickFixProposals(viewer, containingNode, ofs);
			    	
			    	// The first node on the line that produces proposals wins, and later nodes are
			    	// not tried.
			    	if (tempResults != null && tempResults.size() > 0) {
						results.addAll(tempResults);			
						return;
					} 
			    }
			  
		}
	}
	
	/**
	 * The short name is a call's function name or an identifier's name; any other node fails the
	 * cast.
	 */
	private String getShortName(IASNode node) {
		String className = null;

		if (node instanceof IFunctionCallNode) {
			className = ((IFunctionCallNode) node).getFunctionName();
		} else {
			className = ((IIdentifierNode)node).getName();
		}
		
		return className;
	}
	
	
	/**
	 * Adds one add-import proposal (relevance 26) for each class or interface in the file's
	 * project whose short name matches.
	 */
	private void addImportProposals(ITextViewer viewer, int offset,
			String shortName, List<ICompletionProposal> results) {

		IFlexDocument document = (IFlexDocument) viewer.getDocument();
		IPath path = document.getLocation();

		synchronized (CMFactory.getLockObject()) {

			// The project is found from the document's file location; its class-name and
			// interface-name indexes are then used by short name.
			IProject project = CMFactory.getManager()
					.getProjectForFile(path);

			IClassNameIndex classIndex = (IClassNameIndex) project.getIndex("className");

			IInterfaceNameIndex interfaceIndex = (IInterfaceNameIndex) project
					.getIndex("interface");

			// A TreeSet removes duplicate qualified names and orders them alphabetically, so a
			// name defined in two packages yields exactly two proposals.
			Set<String> importNames = new TreeSet<String>();

			for (IClassDefinition classNode : classIndex.getByShortName(shortName)) {
				importNames.add(classNode.getQualifiedName());
			}

			for (IInterfaceDefinition iInterface : interfaceIndex.getByShortName(shortName)) {
				importNames.add(iInterface.getQualifiedName());
			}

			for (String importName : importNames) {
				AddImportProposal proposal = new AddImportProposal(viewer,
						offset, importName);
				proposal.setRelevance(26);
				results.add(proposal);

			}
		}
	}
}
