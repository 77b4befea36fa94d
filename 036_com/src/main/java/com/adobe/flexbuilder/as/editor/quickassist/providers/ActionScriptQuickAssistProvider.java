package com.adobe.flexbuilder.as.editor.quickassist.providers;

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
import com.adobe.flexbuilder.codemodel.common.PrefixedXMLName;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.IArgument;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.definitions.IFunction;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.codemodel.definitions.INamespace;
import com.adobe.flexbuilder.codemodel.definitions.IPackage;
import com.adobe.flexbuilder.codemodel.definitions.IType;
import com.adobe.flexbuilder.codemodel.definitions.ITypedClass;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import org.apache.flex.compiler.mxml.IStateDefinition;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import com.adobe.flexbuilder.codemodel.mxml.MXMLTagData;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import com.adobe.flexbuilder.codemodel.tree.CompletionInformation;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IArrayIndexExpressionNode;
import com.adobe.flexbuilder.codemodel.tree.ICatchNode;
import com.adobe.flexbuilder.codemodel.tree.IContainerNode;
import com.adobe.flexbuilder.codemodel.tree.IDecoration;
import com.adobe.flexbuilder.codemodel.tree.IExpressionNode;
import com.adobe.flexbuilder.codemodel.tree.IForLoopNode;
import com.adobe.flexbuilder.codemodel.tree.IFunctionCallExpressionNode;
import com.adobe.flexbuilder.codemodel.tree.IIdentifierNode;
import com.adobe.flexbuilder.codemodel.tree.IImportNode;
import com.adobe.flexbuilder.codemodel.tree.IIterationFlowNode;
import com.adobe.flexbuilder.codemodel.tree.IKeywordNode;
import com.adobe.flexbuilder.codemodel.tree.ILiteralNode;
import com.adobe.flexbuilder.codemodel.tree.IMemberAccessExpressionNode;
import com.adobe.flexbuilder.codemodel.tree.INonResolvingIdentifierNode;
import com.adobe.flexbuilder.codemodel.tree.IOperatorExpressionNode;
import com.adobe.flexbuilder.codemodel.tree.IProjectRootNode;
import com.adobe.flexbuilder.codemodel.tree.IScopedNode;
import com.adobe.flexbuilder.codemodel.tree.ITransperantContainerNode;
import com.adobe.flexbuilder.codemodel.tree.ITypedExpressionNode;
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

@SuppressWarnings("restriction")
public class ActionScriptQuickAssistProvider implements IQuickAssistProvider {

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
				// The difference is reversed (o2 - o1), so higher relevance sorts first. For
				// example, relevance 26 against 10 gives -16, which puts the first proposal ahead.
				int relevanceDiff = ((QuickAssistProposal)o2).getRelevance() - ((QuickAssistProposal)o1).getRelevance();
				if (relevanceDiff != 0)
					return relevanceDiff;
			}
			// Ties, and proposals that are not QuickAssistProposal, fall back to a
			// case-insensitive order by display text.
			return o1.getDisplayString().compareToIgnoreCase(o2.getDisplayString());
		}
	}
	
	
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

		ISourceViewer sourceViewer = (ISourceViewer) context.getSourceViewer();
		int offset = context.getOffset();
		
		IDocument document = sourceViewer.getDocument();
		IASNode containingNode = getContainingNode(offset, document);
		
		// return null if there is no containing node at the offset
		if (containingNode == null)
			return null;
		
		List<ICompletionProposal> returnProposals = new ArrayList<ICompletionProposal>();
		
		if (sourceViewer.getDocument() instanceof IFlexDocument) {
			IFlexDocument actionScriptDocument = (IFlexDocument)sourceViewer.getDocument();
			
			if (actionScriptDocument.getIFile() == null)
				return new ICompletionProposal[0];		
			
			// Rename proposals use the original containing node, computed before the offset is
			// adjusted below.
			getRenameInFileAndWorkspaceProposals(sourceViewer, containingNode, offset, returnProposals);
			
			// Need to recompute containing node in case offset is at the end of a containing node 
			// or the ascii character before it is ';'.
			// 1. For example, getIdentifierNode() returns the definition declared in a local variable
			//    offset at the end of the identifier, e.g. localVa|rName
			// 2. e.g. import mx.binding.binding;
			//		   import mx.binding.binding|;
			if (containingNode instanceof IScopedNode) {
				int correctOffset = offset;
				try {
					// getChar throws BadLocationException when the offset is at the end of the
					// document. The empty catch then leaves the containing node as it was.
					char nextChar = document.getChar(offset);
					
					// An identifier character just after the caret means the caret sits inside or
					// at the start of a name. Moving one position right lands inside that
					// identifier node.
					if (CMFactory.getASIdentifierAnalyzer().isValidIdentifierPart(nextChar)) {
						correctOffset++;
					}
					else if (offset > 0) {
						nextChar = document.getChar(offset - 1);
						
						// A caret just after ';' would resolve to the scope. Stepping back one
						// character lands on the statement the ';' ends.
						if (nextChar == ';') {
							correctOffset--;
						}
					}
					
					if (correctOffset != offset) {
						containingNode = getContainingNode(correctOffset, document);
					}
				}
				catch (BadLocationException e) {}
			}
			
			getOrganizeImportsProposal(sourceViewer, containingNode, offset, returnProposals);
			getAssignToVariableProposal(sourceViewer, containingNode, offset, returnProposals);
			getConvertToFieldProposal(sourceViewer, containingNode, offset, returnProposals);
			getGetterSetterProposal(sourceViewer, containingNode, offset, returnProposals);
			getSplitVariableProposal(sourceViewer, containingNode, offset, returnProposals);
			
			generateQuickAssistProposals(sourceViewer, containingNode, offset, returnProposals);
			
			// The result is ignored, so this call never changes the proposal list.
			checkForProblems(document, offset);
			
			Collections.sort(returnProposals, new QuickAssistProposalComparator());
		}
		
		return (ICompletionProposal[])returnProposals.toArray(new ICompletionProposal[returnProposals.size()]);
	}
	


	/**
	 * @see com.adobe.flexide.editorcore.quickassist.IQuickAssistProvider#hasProposals(org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext)
	 */
	@Override
	public boolean hasProposals(IQuickAssistInvocationContext context) {		
		// This always answers true, so the real check happens in getProposals, which may return
		// null or an empty array.
		return true;
	}

	/**
	 * The relevance for ActionScript
	 * 
	 * @see com.adobe.flexide.editorcore.quickassist.IQuickAssistProvider#getRelevance()
	 */
	@Override
	public int getRelevance() {
		return 98765; 
	}
	
	protected boolean checkForProblems(IDocument document, int offset) {
		if (!(document instanceof IFlexDocument))
			return false;
		
		IFile documentFile = ((IFlexDocument)document).getIFile();
		
		if (documentFile == null)
			return false;
		
		try {
			IMarker[] markers = documentFile.findMarkers("com.adobe.flexbuilder.project.problem", true, IResource.DEPTH_INFINITE);
			
			for (int i = 0; i < markers.length; i++) {
                // The line of the offset does not depend on the marker, yet it is recomputed on
                // every pass. The marker's lineNumber attribute is 1-based while getLineOfOffset
                // is 0-based, hence the subtraction of 1.
                int errorLine = document.getLineOfOffset(offset);
                // The cast assumes each problem marker carries an Integer lineNumber attribute. A
                // missing attribute would throw NullPointerException here.
                int problemLineStart = ((Integer)markers[i].getAttribute("lineNumber")).intValue() - 1;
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
		
		IASNode importDecNode = null;	
		if (containingNode instanceof IImportNode) {
			importDecNode = containingNode;			
		} 
		else {			
			// Tree walks over the code model take the shared CMFactory lock, matching every other
			// access in this class.
			synchronized (CMFactory.getLockObject()) {
				importDecNode = containingNode.getAncestorOfType(IImportNode.class);
			}
		}	
		
		if (importDecNode != null) {
			// MXML namespace imports never get an Organize Imports proposal. Any other import,
			// whether the caret is on it or inside it, gets exactly one.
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
		IDocument document = viewer.getDocument();
		// The cast below relies on this rule. With assertions disabled, a non-IASModel document
		// fails with ClassCastException instead.
		assert (document instanceof IASModel) : "Error: Document not IASModel";
		
		// Don't rename "super"
		if( isSuperExpr( containingNode ) ) {
			return;
		}
		
		IASModel model = (IASModel)document;
		IDefinitionLink definitionLink = LookupManager.Instance().getDefinitionLink( model, offset );
		if( null == definitionLink ) {
			return;
		}
		
		IDefinition definition = null;
		synchronized( CMFactory.getLockObject() ) {
			definition = definitionLink.resolveLink();
		}
		
		if( null == definition ) {
			return;
		}
		
		try {
			ITypedRegion partition = document.getPartition(offset);
			
			// Inside the "t" and "ct" partitions only IStateDefinition targets can be renamed.
			// Everything else in those partitions gets no rename proposals.
			if( ( partition.getType().equals( "t" ) ||  partition.getType().equals( "ct" ) ) && !( definition instanceof IStateDefinition ) ) {
				return;
			}
		} catch( BadLocationException e ) {
			// this is unlikely to happen, return if it does
			return;
		}
		
		synchronized( CMFactory.getLockObject() ) {
			if (RenameRefactorAction.canRenameDefinition(definition))
			{
				// The in-file and workspace rename proposals are always added together, both at
				// relevance 1, so they sort after the other proposals.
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
			if (document instanceof IMXMLDataProvider) {
				if (!isInsideScript(document, offset)) 
					return;
			}
			
			// Move up the tree until we find the ancestor scoped directly under the leaf
			// this allows us to extract expressions, etc.
			IASNode parent = operandNode.getParent();
			// This climbs to the highest ancestor that is still below the nearest IScopedNode, so
			// the whole statement expression becomes the operand. For example, with the caret on b
			// in a.b(), the operand is the call a.b().
			while (parent != null && !(parent instanceof IScopedNode)) {
				operandNode = operandNode.getParent();
				parent = operandNode.getParent();
			}
			
			// don't show assignment if we're selecting an assignment
			if (operandNode instanceof IOperatorExpressionNode) {
				IOperatorExpressionNode.OperatorType operator = ((IOperatorExpressionNode) operandNode).getOperator();
				if (operator == IOperatorExpressionNode.OperatorType.ASSIGNMENT ||
						operator == IOperatorExpressionNode.OperatorType.PLUS_ASSIGNMENT ||
						operator == IOperatorExpressionNode.OperatorType.MINUS_ASSIGNMENT ||
						operator == IOperatorExpressionNode.OperatorType.DIVISION_ASSIGNMENT ||
						operator == IOperatorExpressionNode.OperatorType.MULTIPLICATION_ASSIGNMENT ||
						operator == IOperatorExpressionNode.OperatorType.MODULO_ASSIGNMENT ||
						operator == IOperatorExpressionNode.OperatorType.BITWISE_RIGHT_SHIFT_ASSIGNMENT ||
						operator == IOperatorExpressionNode.OperatorType.BITWISE_LEFT_SHIFT_ASSIGNMENT ||
						operator == IOperatorExpressionNode.OperatorType.BITWISE_UNSIGNED_RIGHT_SHIFT_ASSIGNMENT ||
						operator == IOperatorExpressionNode.OperatorType.BITWISE_AND_ASSIGNMENT ||
						operator == IOperatorExpressionNode.OperatorType.BITWISE_OR_ASSIGNMENT ||
						operator == IOperatorExpressionNode.OperatorType.BITWISE_XOR_ASSIGNMENT ||
						operator == IOperatorExpressionNode.OperatorType.LOGICAL_AND_ASSIGNMENT ||
						operator == IOperatorExpressionNode.OperatorType.LOGICAL_OR_ASSIGNMENT) {
					return;
				}
			}
			
			// Don't process Object or Array literals
			IASNode literalAncestor = operandNode.getAncestorOfType(IExpressionNode.class);
			
			// getAncestorOfType probably excludes the node itself, so an operand that is itself a
			// literal would not be caught here.
			if( literalAncestor != null && literalAncestor instanceof ILiteralNode ) {
				if( ((ILiteralNode)literalAncestor).getType().equals(IASLanguageConstants.Object) ||
					((ILiteralNode)literalAncestor).getType().equals(IASLanguageConstants.Array) ) {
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
				definition = identifierNode.getDefinition();				
			}
			else if (operandNode instanceof IFunctionCallExpressionNode) {
				IFunctionCallExpressionNode funcCallNode = (IFunctionCallExpressionNode)operandNode;

				IExpressionNode nameNode = funcCallNode.getNameNode();

				if(isSuperExpr( nameNode ) ) {
					return;
				}

				IFunction function = funcCallNode.resolveCalledFunction(cache);

                // new Type();
                // new Vector.<Type>();
				if( (nameNode instanceof ITypedExpressionNode) &&  (function == null) ) {
					// For a constructor call that does not resolve, such as new Vector.<T>(), the
					// proposed name is "Vector" and the type name is the called name. There is no
					// definition in this case.
					variableName = IASLanguageConstants.Vector;
					variableTypeName = funcCallNode.getFunctionName();
					definition = null;
				}
				else if (function != null) {
					variableName = function.getName();
					definition = function.resolveReturnType(cache);
					
					// The return type is untyped, so just set it to * and attempt to parse it when
					// we go to go with a variable name
					if( (null == definition) && function.getReturnType().equals("*") ) {
						variableTypeName = "*";
					}// A typed function node
					else if( definition instanceof ITypedClass ) {
						// For a typed collection, the definition becomes its element type while
						// the declared return-type text is kept for the declaration.
						definition = ((ITypedClass)definition).resolveCollectionType(cache);
						variableTypeName = function.getReturnType();
					}
				}
				else {
					// We have no definition, so bail
					return;
				}
			}
			else if (operandNode instanceof IMemberAccessExpressionNode) {
				IMemberAccessExpressionNode memberAccessNode = (IMemberAccessExpressionNode)operandNode;
				definition = memberAccessNode.getDefinition();		
			}
			else if (operandNode instanceof IOperatorExpressionNode) {
				IOperatorExpressionNode operatorExpressionNode = (IOperatorExpressionNode)operandNode;
				definition = operatorExpressionNode.getDefinition();
			}
			else if( operandNode instanceof IExpressionNode &&  operandNode.getChild(0) instanceof IFunction ) {			
				definition = ((IExpressionNode)operandNode).getDefinition();
			}
			else if( operandNode instanceof IArrayIndexExpressionNode ) {			
				definition = ((IExpressionNode)operandNode).getDefinition();
			}
			
			// If we find a variable, use the name of the var and the type of the var's type
			if (definition instanceof IVariable) {
				IVariable variable = (IVariable)definition;
				variableName = variable.getName();
				
				IExpressionNode typeExpression = variable.getVariableTypeExpression();
				
				if( null == typeExpression ) {
					// We might have an implicitly typed variable
					definition = null;
				} else {
					definition = typeExpression.getDefinition();
				}
				
				// The variable type is untyped, so just set it to * 
				if( (null == definition ) && (variable.getVariableType().equals("*") || 
					variable.getVariableType().equals("")) ) {
					variableTypeName = "*"; 
				}
				// This is a collection
				else if ( definition instanceof ITypedClass) {				
					definition = ((ITypedClass)definition).resolveCollectionType(cache);
					variableTypeName = variable.getVariableType();
				}
			}
			else if( definition instanceof IFunction ) {
				definition = null;
				variableTypeName = ("Function");
				variableName = "Function";
			}
			
			// If we are matched to some sort of type, make sure that it's some sort of valid
			// type for the variable
			if (definition != null) {
				if (definition instanceof IType) {
					if( null == variableName ) {
						variableName = ((IType)definition).getName();
					}
				}
				else if (definition instanceof IFunction) {
					//definition is same as return type of function, 
					//as you can assign function call to something
				}
				else return;
			}
			
			// Proceed only if we found something to propose, a variable name and a type
			if (variableName != null && !(definition == null && variableTypeName == null)) {
				AssignToVariableProposal assignToVariableProposal = new AssignToVariableProposal(viewer, offset, operandNode);
				assignToVariableProposal.setVariableName(variableName);
				// Once the check above passes, a non-null definition here is an IType or an
				// IFunction. The cast would fail for a function definition.
				assignToVariableProposal.setDefinition( ((definition == null) ? null : (IType)definition));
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
		synchronized (CMFactory.getLockObject()) {
			IASNode operandNode = containingNode;
		
			IDocument document = viewer.getDocument();
			if (document instanceof IMXMLDataProvider) {
				if (!isInsideScript(document, offset)) 
					return;
			}
			
			// If the containing node is not a variable node, travel up the tree to see if
			// we are indeed inside one
			if (!(operandNode instanceof IVariable)) {
				operandNode = operandNode.getAncestorOfType(IVariable.class);
			}
			
			if (operandNode instanceof IVariable) {
				IVariable variable = (IVariable)operandNode;
				
				if (isInsideAnonymousFunction(offset,variable))
					return;
				
				IASNode container = getSurroundingForContainer(variable);
				
				// A declaration in the first two slots of a for-loop condition, for example for
				// (var i = 0, j = 1; ...), is not split.
				if (container != null && container.getChildCount() >= 2) {
					IASNode first = container.getChild(0);
					IASNode second = container.getChild(1);
					
					// if we are in the middle of a for loop conditional statement, we don't want to provide the quickassist
					if (first instanceof IExpressionNode && first.getChild(0) instanceof IVariable && second instanceof IExpressionNode && second.getChild(0) instanceof IVariable) {
						return;
					}				
				}
				
				// we can't do anything if the variable is not a local
				if (variable.getVariableClassification() != IVariable.VariableClassification.LOCAL)
					return;
				
				// we can't do anything if the variable doesn't have an assigned expression
				if (variable.getAssignedValueExpression() == null)
					return;
				
				// we can't do anything if the variable is a const
				if (variable.isConst())
					return;
				
				SplitVariableProposal splitVariableProposal = new SplitVariableProposal(viewer, offset, variable);
				// A non-null container always comes from getSurroundingForContainer, so its parent
				// is the for-loop node.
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
		synchronized (CMFactory.getLockObject()) {
			IASNode operandNode = containingNode;
			
			// if not inside a class and function, return
			IASNode enclosingClass = operandNode.getAncestorOfType(IClass.class);
			IASNode enclosingFunction = operandNode.getAncestorOfType(IFunction.class);
			
			if (enclosingClass == null || enclosingFunction == null)
				return;
			
			IDocument document = viewer.getDocument();
			if (document instanceof IMXMLDataProvider) {
				if (!isInsideScript(document, offset)) 
					return;
			}
			
			// If the containing node is not a variable node, travel up the tree to see if
			// we are indeed inside one
			if (!(operandNode instanceof IVariable)) {
				operandNode = operandNode.getAncestorOfType(IVariable.class);			
			}
			
			if (operandNode instanceof IVariable && ! (operandNode instanceof IArgument )) {
				IVariable variable = (IVariable)operandNode;
				
				if (isInsideAnonymousFunction(offset,variable))
					return;
								
				// we can't do anything if our conversion is inside the surrounding of the for loop
				if (getSurroundingForContainer(variable) != null)
					return;
				
				// we can't do anything if the variable is falling into a multiVariable node
				// todo: more code to check if this variable belongs to multi-variable node
				if (variable.getChild(0).getStart() == -1 && variable.getChild(0).getEnd() == -1) 
					return;
				
				IASNode[] siblings = variable.getParent().getChildren();
				int index = 0;
				
				// This loop has an empty body. It stops at the variable's index, or at
				// siblings.length if the variable is not found, and the bounds check below handles
				// that case.
				for (index = 0; index < siblings.length && variable != siblings[index]; index++);
				
				if (index < siblings.length - 1 && siblings[index+1] instanceof IVariable) {
					IVariable var = (IVariable)siblings[index+1];
					if (var.getChild(0).getStart() == -1 && var.getChild(0).getEnd() == -1) 
						return;
				}
				
				// we can't do anything if the variable is not a local
				if (variable.getVariableClassification() != IVariable.VariableClassification.LOCAL)
					return;
				
				// we can't do anything if the variable is a const
				if (variable.isConst())
					return;
				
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
		IASNode forLoopNode = operand.getAncestorOfType(IForLoopNode.class);
		
		if (forLoopNode != null){
			IASNode conditionalStatement = ((IForLoopNode)forLoopNode).getConditionalStatements();
			
			// The header test uses the variable's start offset, so only variables declared in the
			// loop header match, not those in the body.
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
		
		if (document instanceof BaseASModel)
		{
			actionscriptModel = (BaseASModel)document;
			IVariable memVarDecl = null; 
			
			if (document instanceof IMXMLDataProvider) {
				if (!isInsideScript(document, offset)) 
					return;
			}
			
			// The Getter/Setter proposal is offered only when the model reports a member variable
			// declaration around the offset. It receives only the variable's name.
			memVarDecl = actionscriptModel.getMemberVariableDeclarationAroundOffset(offset);
			
			if (memVarDecl != null)
			{
				GetterSetterProposal getterSetterProposal = new GetterSetterProposal(viewer, offset, memVarDecl.getName());
				getterSetterProposal.setRelevance(4);
				results.add(getterSetterProposal);
			} 
		}			
	}
	
	/**
	 * Add Event handler quick assist proposals
	 */
	private List<ICompletionProposal> getEventHandlerProposal(ISourceViewer viewer, int offset, IASNode containingNode, List<ICompletionProposal> results) {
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

			if (!(containingNode instanceof IIdentifierNode)) 
				return null;
			
			
			if (containingNode instanceof IIdentifierNode && ((IIdentifierNode)(containingNode)).getDefinition() != null) {
				return null;
			}
			
			IASNode parentNode = containingNode.getParent();
			if (parentNode instanceof IMemberAccessExpressionNode){
				IMemberAccessExpressionNode mnode = (IMemberAccessExpressionNode)parentNode;
				// Under a member access, only this.<name> qualifies, and only when the caret
				// identifier is the right-hand side.
				if (!(mnode.getLeft() instanceof IIdentifierNode && IASKeywordConstants.THIS.equals(((IIdentifierNode)(mnode.getLeft())).getName()))) {
					return null;
				} else {
					if (mnode.getRight() != containingNode) {
						return null;
					}
				}
				
			}
			
			CompletionInformation completeInfo = offsetInfo.getEventHandlerAssistInfo(containingNode);
			
			// Only EVENT_HANDLER completion information whose first definition is a class is used.
			// That class becomes the event source class for the handler.
			if (completeInfo != null && completeInfo.getCategory() == CompletionInformation.CompletionCategory.EVENT_HANDLER && completeInfo.getDefinitions().length > 0 && completeInfo.getDefinitions()[0] instanceof IClass) 
			{			
				IClass declaredClass = (IClass) completeInfo.getDefinitions()[0];
				
				IASNode subTree = completeInfo.getContextNode();
				IFunctionCallExpressionNode f = null;
				
				if (subTree instanceof IFunctionCallExpressionNode)  {
	
					f = (IFunctionCallExpressionNode) subTree;
				} else
					return null;

				IExpressionNode[] parameters = f.getParameters();
				if (parameters == null || parameters.length < 2)
					return null;
				
				// The caret must lie within the second argument of the call, for example the
				// handler in addEventListener(type, handler). Both ends are inclusive.
				if (offset < parameters[1].getStart() || offset > parameters[1].getEnd())
					return null;
				
				EventHandlerProposal handlerProposal = new EventHandlerProposal(viewer, offset, (IFunctionCallExpressionNode)subTree);
				handlerProposal.setHandlerName(((IIdentifierNode)containingNode).getName());
				handlerProposal.setSourceClass(declaredClass);
				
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
		IMXMLDataProvider mxmlDataProvider = (IMXMLDataProvider) document;
        
		MXMLOffsetInformation mxmlOffsetInfo = new MXMLOffsetInformation(offset, mxmlDataProvider);
		
		if (!mxmlOffsetInfo.isInsideTag()) {
			MXMLTagData parentTag = mxmlOffsetInfo.getContainingTag();
    		if (parentTag != null) 
    		{
    			String tag = parentTag.getName();
    			// The suffix test is cheap. The resolved-name comparison then confirms that the
    			// tag is the language's own Script tag and not some other tag whose name also ends
    			// in Script.
    			if (tag.endsWith("Script")) {
    		
    				XMLName xmlScriptName = mxmlDataProvider.getCoreMXMLLanguage().resolveScript();
    				PrefixedXMLName prefixXMLname = new PrefixedXMLName(tag, mxmlDataProvider);
    			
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
	private boolean isInsideAnonymousFunction(int offset, IVariable variable) {
		IExpressionNode expressionNode = variable.getAssignedValueExpression();
		
		if ( expressionNode != null && expressionNode.getChild(0) instanceof IFunction) {
			IFunction function = (IFunction) expressionNode.getChild(0);
			IScopedNode scope = function.getScope();
			// A variable holding an anonymous function is not handled when the caret lies inside
			// that function's body. Both ends are inclusive.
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
		List<ICompletionProposal> results = new ArrayList<ICompletionProposal>();
		IFlexDocument document = (IFlexDocument) viewer.getDocument();

		if (document instanceof IMXMLDataProvider) {
			boolean isInsideScriptBlock = isInsideScript(document, offset);
			if (!isInsideScriptBlock)
				return null;
		}
		
		IClass ancestorClassNode = (IClass)containingNode.getAncestorOfType(IClass.class);
		
		// At package level, outside any class or interface, proposals continue only inside a
		// function.
		if ((!(containingNode instanceof IClass)) && (ancestorClassNode == null)
			&& containingNode.getAncestorOfType(IPackage.class) != null) {
			IInterface ancestorInterfaceNode = (IInterface)containingNode.getAncestorOfType(IInterface.class);
			if ((!(containingNode instanceof IInterface)) && (ancestorInterfaceNode == null)
				&& containingNode.getAncestorOfType(IFunction.class) == null)			
				return null;
		}
		
		if (ancestorClassNode == null) {
			if (containingNode instanceof IClass) {
				ancestorClassNode = (IClass)containingNode;
			}
		}
		
		synchronized (CMFactory.getLockObject()) {
			// We got something... Lets see what it is
			//determine if the current selection is part of a multi-identifier selection i.e. 'this.abc'
			if (containingNode instanceof IIdentifierNode && ((IIdentifierNode)containingNode).getIdentifierType() == IIdentifierNode.IdentifierType.FULLY_QUALIFIED_NAME) {
				// The cast assumes every FULLY_QUALIFIED_NAME identifier node is also an
				// IMemberAccessExpressionNode. The offset test is an "or", so the right-hand name
				// is chosen whenever this branch is reached.
				IExpressionNode right = ((IMemberAccessExpressionNode)containingNode).getRight();
				if (offset >= right.getStart() || offset <= right.getEnd()) {
					containingNode = right;
				}
			}
			
			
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

			if (containingNode instanceof INamespace || containingNode instanceof IDecoration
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

			if (containingNode instanceof IMemberAccessExpressionNode) {
				IExpressionNode leftOperand = ((IMemberAccessExpressionNode)containingNode).getLeft();
				IDefinition leftDefn = leftOperand.getDefinition();
				if (leftDefn == null) {
					return null;
				}
			}
			
			if (parentNode != null && parentNode instanceof IFunctionCallExpressionNode) {
				return createClassOrFuncProposal(containingNode, offset,
						results, document, viewer, parentNode, cache);
			}

			else if (parentNode != null && parentNode instanceof IFunction
					&& ((IFunction) parentNode).getReturnTypeExpression() == containingNode) {
				return createClassOrInterfaceProposal(containingNode, offset,
						results, document, viewer, parentNode);
			} else if (parentNode instanceof IVariable && containingNode instanceof IIdentifierNode
					&& (((IVariable) parentNode).getVariableTypeExpression() != containingNode)) {
				return createVariableProposal(containingNode, results,
						document, viewer, ancestorClassNode, parentNode,
						cache, offset);
			} else if (parentNode instanceof IVariable) {
				return createClassOrInterfaceProposal(containingNode, offset,
						results, document, viewer, parentNode);
			} else if (parentNode instanceof IMemberAccessExpressionNode) {
				IASNode funcCallNode = parentNode.getAncestorOfType(IFunctionCallExpressionNode.class);
				if (funcCallNode != null && ((IFunctionCallExpressionNode)funcCallNode).getNameNode() != null) {
					IExpressionNode nameNode = ((IFunctionCallExpressionNode)funcCallNode).getNameNode();
					if (nameNode instanceof IMemberAccessExpressionNode) {
						IMemberAccessExpressionNode nameNodeAsMemberAccess = (IMemberAccessExpressionNode)nameNode;
						if (nameNodeAsMemberAccess.getRight() == containingNode
								&& (nameNodeAsMemberAccess.getLeft() instanceof IIdentifierNode || nameNodeAsMemberAccess.getLeft() instanceof IFunctionCallExpressionNode)) {
							return createClassOrFuncProposal(containingNode, offset,
									results, document, viewer, parentNode,
									cache);
						}
					}
				}
			} else if (parentNode instanceof IOperatorExpressionNode){
				if (((IOperatorExpressionNode)parentNode).getOperator() == IOperatorExpressionNode.OperatorType.NAMESPACE_ACCESS){
					if (parentNode.getParent() instanceof IFunctionCallExpressionNode){
						IExpressionNode nameSpaceNode = ((IOperatorExpressionNode)parentNode).getLeft();
						IExpressionNode rightChildNode = ((IOperatorExpressionNode)parentNode).getRight();
						if (rightChildNode != containingNode)
							return null;
						if (!(nameSpaceNode.getDefinition() instanceof INamespace))
							return null;
						return createClassOrFuncProposal(containingNode, offset,
								results, document, viewer, parentNode,
								cache);
					}					
				}
			}
			if (containingNode instanceof IIdentifierNode) {			
				return createVariableProposal(containingNode, results,
						document, viewer, ancestorClassNode, parentNode,
						cache, offset);
			} else { // For all the Keywords return null
				return null;
			}
		}			
	}
	
	private IASNode handleNodeSelection(IASNode containingNode,
			ISelection selection) {
		if (selection instanceof TextSelection) {
			int selectedOffset = ((TextSelection) selection).getOffset();
			int selectionLength = ((TextSelection) selection).getLength();

			IASNode[] children = containingNode.getChildren();

			if (children != null && children.length != 0) {
				for (IASNode child : children ) {
					if (child instanceof IFunctionCallExpressionNode) {
						IExpressionNode nameNode = ((IFunctionCallExpressionNode) child)
								.getNameNode();
						// The selection counts as inside the node only if it lies entirely within
						// the node's range. A zero-length selection (caret) must fall between
						// start and end inclusive.
						if (selectedOffset >= nameNode.getStart() &&
						(selectedOffset + selectionLength) <= nameNode.getEnd()) {
							return nameNode;
						}
					} else if (child instanceof IIdentifierNode) {
						if (selectedOffset >= child.getStart() &&
						(selectedOffset + selectionLength) <= child.getEnd()) {
							if (containingNode.getParent() instanceof IIdentifierNode && 
									((IIdentifierNode)containingNode.getParent()).getIdentifierType() == IIdentifierNode.IdentifierType.FULLY_QUALIFIED_NAME){
								
								return containingNode;
							} else if (child instanceof IIdentifierNode 
									&& ((IIdentifierNode)child).getIdentifierType() == IIdentifierNode.IdentifierType.FULLY_QUALIFIED_NAME) {

								return ((IMemberAccessExpressionNode)child).getRight();
							}
							return child;
						}
					}else if (child instanceof ITransperantContainerNode) {
						IASNode[] classChildren = child.getChildren();
						for (IASNode classChild : classChildren) {
							if (selectedOffset >= classChild.getStart() && (selectedOffset + selectionLength) <= classChild.getEnd()) {
								if (classChild instanceof IIdentifierNode && ((IIdentifierNode)classChild).getIdentifierType() == IIdentifierNode.IdentifierType.FULLY_QUALIFIED_NAME) {
									return ((IMemberAccessExpressionNode)classChild).getRight();
								}
								
								return classChild;
							}
						}
					} else if (child instanceof IMemberAccessExpressionNode) {
						IExpressionNode left = ((IMemberAccessExpressionNode)child).getLeft();
						IExpressionNode right = ((IMemberAccessExpressionNode)child).getRight();
						if (right instanceof IFunctionCallExpressionNode) {
							return containingNode;
						}
						if (selectedOffset >= left.getStart() && (selectedOffset + selectionLength) <= left.getEnd()) {							
							return left;	
						}
					}else if (child instanceof IOperatorExpressionNode) {
						IExpressionNode left = ((IOperatorExpressionNode)child).getLeft();
						IExpressionNode right = ((IOperatorExpressionNode)child).getRight();
											
						if (left != null && selectedOffset >= left.getStart() && (selectedOffset + selectionLength) <= left.getEnd()) {
							if (left instanceof IArrayIndexExpressionNode) {
								IASNode returnNode = ((IArrayIndexExpressionNode) left).getArrayNode();
								return returnNode;
							}
							return left;
						}	else if (right instanceof IFunctionCallExpressionNode) {
							return containingNode;
						}
					}
				}
			}else {
				// A non-text selection that has no children falls back to the containing node. A
				// container node passed to a call resolves to the call itself.
				if (containingNode instanceof IContainerNode && containingNode.getParent() instanceof IFunctionCallExpressionNode) {
					return containingNode.getParent();
				}
				return containingNode;
			}
		} else
			return null;
		
		// null means no child matched the selection, and the caller then returns no quick-fix
		// proposals.
		return null;
	}

	private List<ICompletionProposal> createVariableProposal(
			IASNode containingNode, List<ICompletionProposal> results,
			IFlexDocument document, ISourceViewer viewer,
			IClass ancestorClassNode, IASNode parentNode,
			ASDefinitionCache cache, int offset) {
		
		IIdentifierNode identifierNode = (IIdentifierNode) containingNode;
		IDefinition definition = identifierNode.getDefinition(cache);		
		
		if (definition != null) { // if the identifer has a definition, it's invalid.
			return null; 
		}	
		
		String type = null;				
		String[] implementedInterfaces = ancestorClassNode == null? null : ancestorClassNode.getImplementedInterfaces();
						
		IASNode enclosingPackage = containingNode.getAncestorOfType(IScopedNode.class);
		
		// An unresolved identifier directly under a class, such as a base-class name, gets Create
		// Class plus import proposals.
		if (containingNode.getParent() instanceof IClass){ 
			CreateClassProposal createClassProposal = new CreateClassProposal(document, containingNode, offset, false, null, "");
			createClassProposal.setRelevance(25);
			results.add(createClassProposal);
			addImportProposals(viewer, offset, getShortName(containingNode), results);
			return results;
		}
		if (enclosingPackage != null && 
				((IScopedNode)enclosingPackage).getParent() instanceof IPackage && 
				implementedInterfaces != null) {
			for (String interfaceName : implementedInterfaces) {
				// An unresolved name that appears in the enclosing class's implements list gets
				// Create Interface instead.
				if (interfaceName.equals(((IIdentifierNode)containingNode).getName())) {
					CreateClassProposal createInterfaceProposal = new CreateClassProposal(document, containingNode, offset, true, null, "");
					createInterfaceProposal.setRelevance(24);
					results.add(createInterfaceProposal);
					addImportProposals(viewer, offset, getShortName(containingNode), results);
					return results;
				}
			}
		}
		if (containingNode.getParent() instanceof IIdentifierNode && 
				((IIdentifierNode)containingNode.getParent()).getIdentifierType() == IIdentifierNode.IdentifierType.FULLY_QUALIFIED_NAME) {
			IMemberAccessExpressionNode parent = ((IMemberAccessExpressionNode)containingNode.getParent());
			
			if (parent.getRight() == containingNode) {
				// A name nested deeper in a dotted chain, such as a.b.c where this is not the last
				// segment, gets no proposal.
				if (parent.getParent() instanceof IMemberAccessExpressionNode) {
					return null;	
				}
				IExpressionNode left = parent.getLeft();
				if (parent.getParent() instanceof IClass ||
						parent.getParent() instanceof IFunctionCallExpressionNode) {
					return createClassPropForFullNames(containingNode, results, document, offset, left, null, ONLY_CLASS );	
				} else if (parent.getParent() instanceof ITransperantContainerNode){
					return createClassPropForFullNames(containingNode, results, document, offset, left, null, ONLY_INTERFACE );	
				} else {
					return createClassPropForFullNames(containingNode, results, document, offset, left, null, BOTH_CLASS_AND_INTERFACE );
				} 
			}
			return null;
		} else if (containingNode.getParent() instanceof ITransperantContainerNode) {
			CreateClassProposal createInterfaceProposal = new CreateClassProposal(document, containingNode, offset, true, null, "");
			createInterfaceProposal.setRelevance(24);
			results.add(createInterfaceProposal);
			return results;			
		} else if (containingNode.getParent() instanceof ITypedExpressionNode) {
			CreateClassProposal createClassProposal = new CreateClassProposal(document, containingNode, offset, false, null, "");
			createClassProposal.setRelevance(25);
			results.add(createClassProposal);
			return results;						
		}else if (containingNode.getAncestorOfType(IArgument.class) != null) {
			IASNode argNode = containingNode.getAncestorOfType(IArgument.class);
			IASNode parent = argNode.getParent();
			
			if (parent instanceof ICatchNode) {
				return null;
			}
		}
		
		IFunction function = null;
		boolean inSimpleExpr = false;
		IASNode containingStmt = null; 
		inSimpleExpr = GenFromUsageUtilities.isPartOfExpression(containingNode);
		
		
		containingStmt = containingNode;
		// This climbs to the statement directly below the nearest scope. inSimpleExpr is then set
		// when that statement is not the identifier itself, an operator expression or a function.
		while (containingStmt != null && !(containingStmt.getParent() instanceof IScopedNode) ) {
			containingStmt = containingStmt.getParent();	
		}
		IASNode node = null;
		
		if (containingStmt != null) {
			node = containingStmt.getAncestorOfType(IVariable.class);
			if (node != null) {
				containingStmt = node;
			}
		} 
		if (containingStmt != null && containingStmt.getAncestorOfType(IOperatorExpressionNode.class) != null &&
				containingStmt != ((IOperatorExpressionNode)containingStmt.getAncestorOfType(IOperatorExpressionNode.class)).getLeft()) {
			containingStmt = ((IOperatorExpressionNode)containingStmt.getAncestorOfType(IOperatorExpressionNode.class)).getLeft();
		}
		

		if ( !(containingStmt instanceof IOperatorExpressionNode ) &&
				!(containingStmt instanceof IFunction) && containingStmt != containingNode) {
			inSimpleExpr = true;
		}
				
		IASNode methodStmt =  TargetComputationHelper.computeTargetForVarDef(containingNode, inSimpleExpr);
		
		
		if (methodStmt != containingNode) {			
			inSimpleExpr = true;
		} 
		

		// Inside an array index, the variable target is the identifier itself.
		if (parentNode instanceof IArrayIndexExpressionNode) {
			methodStmt = containingNode;  
		}
		
		
		type = GenFromUsageUtilities.evalExpression(containingNode); //TODO: How is this determining the type
		if (type ==null) {
			type = GenFromUsageUtilities.determineIdentifierType(containingNode); //TODO: How is this determining the type
		}		
		// Object is the fallback when no type can be inferred from use.
		if (type == null)
			type = IASLanguageConstants.Object;
		
		if (IASLanguageConstants.Function.equals(type)) {
            // Return event handler and create function proposals
            results = getEventHandlerProposal(viewer, offset, containingNode, results);
            // A null result or an empty one falls back to a new list with a single Create Function
            // proposal. Any proposals already in the caller's list are not carried over into that
            // new list.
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
		
		IASNode funcNode = (IASNode)identifierNode.getAncestorOfType(IFunction.class);

		String namespace = GenFromUsageUtilities.getNamespace(containingNode);
		// A null namespace stops here, with only any function proposals added above. An empty
		// namespace allows a local variable proposal below.
		if (namespace == null) {
			return results;
		}
		if (funcNode != null){			
			
			if (identifierNode.getParent() instanceof IFunction) {
				// The names are compared with ==, which is reference equality on String. The
				// result is null only when both calls return the same String instance.
				if (((IFunction)identifierNode.getParent()).getName() == identifierNode.getName()) {
					return null;
				}
			} else if (identifierNode.getParent() instanceof IMemberAccessExpressionNode) {
				IMemberAccessExpressionNode memberNode = (IMemberAccessExpressionNode)identifierNode.getParent();
				if (memberNode.getLeft() instanceof IIdentifierNode && 
						IASKeywordConstants.THIS.equals(((IIdentifierNode)(memberNode.getLeft())).getName()) && memberNode.getRight() == identifierNode) {  
					// enlist the proposal to create a member variable in the enclosing class 
					// only if it is prefixed by 'this.' and its not part of an expression, i.e. abc = x + |this.sad|df
					// when the scope is a method body.

					CreateFieldVariableProposal createFieldVariableProposal = new CreateFieldVariableProposal(viewer, offset, identifierNode, type, !inSimpleExpr);
					createFieldVariableProposal.setRelevance(22);
					
					results.add(createFieldVariableProposal);
					return results;
					
				}
			}
			
			IClass classNodeReferred = GenFromUsageUtilities.getClassAccessed(containingNode);
			
			if (classNodeReferred != null) {
				
				// The if statement ends in an empty statement, so it has no effect. The function
				// local is never assigned and stays null here.
				if (function != null && function.getReturnType() != null && !function.getReturnType().equals(IASLanguageConstants.void_));
				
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
					 ((IMemberAccessExpressionNode)(containingNode.getParent())).getRight() ==  containingNode){
				return null;
			}
			
			if (namespace.equals("")) { 
				CreateVariableProposal createVariableProposal = new CreateVariableProposal(identifierNode, offset, document, function, methodStmt,  inSimpleExpr);
				createVariableProposal.setRelevance(22);
				createVariableProposal.setVariableType(type);
				results.add(createVariableProposal);
			}			
		} 
		
		// add the create Field variable only if we're in a class		
		if (identifierNode.getAncestorOfType(IClass.class) != null) {
			CreateFieldVariableProposal fieldProposal;
			
			IClass classNodeReferred = GenFromUsageUtilities.getClassAccessed(containingNode);
			
			if (classNodeReferred != null) {
				
				// This if statement is likewise empty. It makes no difference to which field
				// proposal is created below.
				if (function != null && function.getReturnType() != null && !function.getReturnType().equals(IASLanguageConstants.void_));
				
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
			
			// Inside a method the field is never created as part of an expression. At class level
			// that depends on inSimpleExpr.
			if (funcNode == null) { 
				fieldProposal = new CreateFieldVariableProposal(viewer, offset, identifierNode, type, !inSimpleExpr);
			} else {
				fieldProposal = new CreateFieldVariableProposal(viewer, offset, identifierNode, type, false);
			}
			
			fieldProposal.setNameSpace(namespace);
			
			fieldProposal.setRelevance(21);
			
			results.add(fieldProposal);			
		} 
			
		return results;
	}

	private List<ICompletionProposal> createClassPropForFullNames(
			IASNode containingNode, List<ICompletionProposal> results,
			IFlexDocument document, int offset, IExpressionNode left, IExpressionNode[] parameters, int classOrinterface) {
		String packageName = null;
		if (left instanceof IIdentifierNode){
			packageName = ((IIdentifierNode)left).getName(); 
		} else if (left instanceof IMemberAccessExpressionNode){
					
			// The package name is joined from the direct identifier children only. For example,
			// left nodes com and adobe give "com.adobe".
			for (IASNode node : left.getChildren()) {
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
		
		IFunctionCallExpressionNode funcCallNode = (IFunctionCallExpressionNode) containingNode.getAncestorOfType(IFunctionCallExpressionNode.class);
		
		if (funcCallNode != null) {
			IASNode parent = funcCallNode.getParent();
			
			if (parent instanceof IVariable) {
				IExpressionNode typeExpression = ((IVariable)parent).getVariableTypeExpression();
				if (typeExpression != null && typeExpression.getDefinition() != null)
					superClassDef = typeExpression.getDefinition();
			}
		}
		
		// Without a declared variable type, the super type is inferred from use.
		if (superClassDef == null) {  // for filtering out the object type
			superClassDef = GenFromUsageUtilities.determineSuperClassType(containingNode, containingNode);
		}

		// These values are plain int statics and are compared by value. BOTH adds a class proposal
		// and an interface proposal.
		if (classOrinterface == ONLY_CLASS || classOrinterface == BOTH_CLASS_AND_INTERFACE) {
			CreateClassProposal createClassProposal = new CreateClassProposal(document, containingNode, offset, false, superClassDef, packageName);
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

	private List<ICompletionProposal> createClassOrInterfaceProposal(
			IASNode containingNode, int offset,
			List<ICompletionProposal> results, IFlexDocument document,
			ISourceViewer viewer, IASNode parentNode) {
		//if a full name, deal with differently
		if (containingNode instanceof IMemberAccessExpressionNode) {
			IExpressionNode right = ((IMemberAccessExpressionNode)containingNode).getRight();
			IDefinition definition = right.getDefinition();
			if (definition != null) { // invalid name
				return null;
			}
			
			IExpressionNode left = ((IMemberAccessExpressionNode)containingNode).getLeft(); 
			return createClassPropForFullNames(right, results, document, offset, left, null, BOTH_CLASS_AND_INTERFACE);	
		}
		
		IExpressionNode typeExpression = null;

		if (parentNode instanceof IVariable) {
			IVariable var = (IVariable) parentNode;
			typeExpression = var.getVariableTypeExpression();
		} else if (containingNode instanceof IExpressionNode) {
			typeExpression = (IExpressionNode) containingNode;
		} 
		// Proposals are offered only when the caret node is itself the type expression and it does
		// not resolve.
		if ( typeExpression == containingNode && typeExpression != null && typeExpression.getDefinition() == null) { 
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

	private List<ICompletionProposal> createClassOrFuncProposal(
			IASNode containingNode, int offset,
			List<ICompletionProposal> results, IFlexDocument document,
			ITextViewer viewer, IASNode parentNode, ASDefinitionCache cache) {
		IFunctionCallExpressionNode node;
		IClass classNodeReferred = null;
		
		boolean staticallyAccessed = false;
		boolean isFullNameAccess = false;
		IExpressionNode leftExpr = null;
		
		if (containingNode instanceof IMemberAccessExpressionNode &&
				parentNode instanceof IFunctionCallExpressionNode) {
			// For a call through a member access, work continues on its right-hand name, with the
			// access node as the parent.
			parentNode = containingNode;
			containingNode = ((IMemberAccessExpressionNode)containingNode).getRight();
		}
		
		
		if (parentNode instanceof IMemberAccessExpressionNode  && parentNode.getParent() instanceof IFunctionCallExpressionNode) {
			node = (IFunctionCallExpressionNode) parentNode.getParent();
			// A member-access node is also an operator expression, so its left and right sides are
			// read through that interface.
			IExpressionNode right = ((IOperatorExpressionNode) parentNode).getRight();
			IExpressionNode left = ((IOperatorExpressionNode) parentNode).getLeft();
			
			IOperatorExpressionNode.OperatorType operator = ((IMemberAccessExpressionNode) parentNode).getOperator();
			
			if (operator == IOperatorExpressionNode.OperatorType.NAMESPACE_ACCESS && left.getDefinition() == null) {
				return null;
			}

			if (operator == IOperatorExpressionNode.OperatorType.MEMBER_ACCESS && !node.isNewExpression() && left.getDefinition() == null) {
				return null;
			}
			
			if (!(left instanceof IIdentifierNode && IASKeywordConstants.THIS.equals(((IIdentifierNode)(left)).getName()))) {
							
				if (left.getDefinition() instanceof IVariable && right == containingNode) { // foo.|a(a)|; 
					IVariable referredVariable = (IVariable)left.getDefinition();
					IExpressionNode typeExprNode = referredVariable.getVariableTypeExpression();
					
					if ( typeExprNode == null || typeExprNode.getDefinition() == null ) {
						return null;
					} else if (typeExprNode.getDefinition() instanceof IClass) {
						classNodeReferred = (IClass)typeExprNode.getDefinition();
					} 
				} else if (left.getDefinition() instanceof IClass) {  // SomeAccess.|a|()
					classNodeReferred = (IClass)left.getDefinition();
					
					if (left instanceof IFunctionCallExpressionNode && (((IFunctionCallExpressionNode)left).isNewExpression())) {	
						staticallyAccessed = false;
					} else {
						staticallyAccessed = true;
					}
				} else if (left instanceof IOperatorExpressionNode && ((IOperatorExpressionNode)left).getOperator() == IOperatorExpressionNode.OperatorType.MEMBER_ACCESS) {
					// force completion if the name is class name with fully qualified name e.g. com.adobe.tu|
					if (right == containingNode) { 
						isFullNameAccess = true;
						leftExpr = left;
					}
				} else if (parentNode instanceof IMemberAccessExpressionNode && ((IMemberAccessExpressionNode)parentNode).getRight() == containingNode) {
					// force completion if the name is class name with fully qualified name e.g. com.adobe.tu|
					isFullNameAccess = true;
					leftExpr = left;
				}  
			
				parentNode = parentNode.getParent();
			}			
		} else if (parentNode instanceof IOperatorExpressionNode && ((IOperatorExpressionNode)parentNode).getOperator() == IOperatorExpressionNode.OperatorType.NAMESPACE_ACCESS) {
			if (parentNode.getParent() instanceof IFunctionCallExpressionNode){
				node = (IFunctionCallExpressionNode)parentNode.getParent();
			} else {
				return null;
			}
		} else {
			node = (IFunctionCallExpressionNode) parentNode;
			IExpressionNode nameNode = node.getNameNode();
			if (nameNode instanceof IOperatorExpressionNode && ((IOperatorExpressionNode)nameNode).getOperator() == IOperatorExpressionNode.OperatorType.NAMESPACE_ACCESS) {
				IExpressionNode leftNode = ((IOperatorExpressionNode)nameNode).getLeft();
				if (leftNode.getDefinition() == null) {
					return null;
				}
			}
		}
		if (node == null)
			return null;
				
		IFunction function = node.resolveCalledFunction(cache);

		if (function == null) {
			if (node.isNewExpression()) {
				IDefinition superDefn = null;
				
				IASNode iASNode = node.getParent();
				
				if (iASNode instanceof IVariable) {
					IExpressionNode typeExpression = ((IVariable)iASNode).getVariableTypeExpression();
					if (typeExpression != null && typeExpression.getDefinition() != null)
						superDefn = typeExpression.getDefinition();
				}

				if (containingNode instanceof IContainerNode  ) {  // must be a definition node which contains the expression
					return null;
				}
				
				// quickly check all parameters to see if we have some sort of dangling definition. If we do,
				// this is an invalid location 
				IExpressionNode[] nodes = node.getParameters();
				
				// Every constructor argument must resolve. Any argument without a definition means
				// no proposal at all. A null parameter array would throw here, unlike the later
				// check.
				for ( IExpressionNode n : nodes)  {
					IDefinition defn = n.getDefinition();
					if (defn == null )
						return null;
				}
				if (isFullNameAccess) {
					return createClassPropForFullNames(containingNode, results, document, offset, leftExpr, nodes, ONLY_CLASS);
				}
			
				if(superDefn == null) {					
					superDefn = GenFromUsageUtilities.determineSuperClassType(containingNode, containingNode); // for filtering out the object type
				}
				
				CreateClassProposal createClassProposal = new CreateClassProposal(
						document, node, offset, false, superDefn, "");				
				createClassProposal.setConstructorParams(getParameters(nodes));
				
				createClassProposal.setRelevance(25);
				results.add(createClassProposal);
				addImportProposals(viewer, offset, getShortName(node), results);
				return results;
			} 
			
			IExpressionNode[] nodes = node.getParameters();
			// check to see if we can add a filter for args that have incompatible types
			// so just go around and if an argument doesn't have a definition, we'll bail out
			if (nodes != null) {
				for ( IExpressionNode n : nodes)  {
					IDefinition defn = n.getDefinition();
					if (defn == null )
						return null;
				}
			}
			if (classNodeReferred != null) {
				IASModel modelForReferredFile = getModelForReferredClass(classNodeReferred);
				if ( modelForReferredFile == null ) {
					return null;
				}
				CreateFuncInRefClass createFuncInRefClassProposal = new CreateFuncInRefClass(viewer, offset, node, modelForReferredFile, classNodeReferred, staticallyAccessed);
				
				createFuncInRefClassProposal.setRelevance(23);
				
				results.add(createFuncInRefClassProposal);	
				return results;
				
			} else {
				CreateFunctionProposal createFunctionProposal = new CreateFunctionProposal(viewer, offset, node);
			
				createFunctionProposal.setRelevance(23);
				
				results.add(createFunctionProposal);
			}
			
		} else {
			return null;
		}
		
		return results;
	}

	private LinkedHashMap<String, String> getParameters(IExpressionNode[] nodes) {
		if (nodes == null || nodes.length == 0)
			return null;
		LinkedHashMap<String, String> vector = new LinkedHashMap<String, String>();
		
		ArrayList<String> previousParams = new ArrayList<String>(nodes.length)  ;
		
		for ( int i = 0;  i < nodes.length; i++)  {
			
			IExpressionNode node = nodes[i];
			IDefinition definition = node.getDefinition();
			if (definition == null) {
				
				String name;				
				if(node instanceof IIdentifierNode) { 
					//If we have a name, use it
					name = ((IIdentifierNode) node).getName();
				} else {
					//You don't, just generate one.
					name = "param" + i;
				}
				
				// Duplicate names get the index appended. For example, two arguments named x
				// become x and x1. The map keys must be unique because the map is keyed by name.
				if(previousParams.contains(name)) {
					name += i;
				}
				
				vector.put(name, IASLanguageConstants.Object); //If we don't have a definition to pull a name off of, just asumme its an object
				
				previousParams.add(name);
				continue;
			}
			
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
				String name = definition.getName();
				if (!CMFactory.getASIdentifierAnalyzer().isValidIdentifierName(name)) {
					name = "param" + i;
				}
				if (previousParams.contains(name)) {
					name += i;
				}
				if (definition instanceof IVariable) {
					type = ((IVariable)definition).getVariableType();
				} else if (definition instanceof IFunction) {
					type = ((IFunction)definition).getReturnType();
				} else if (definition instanceof IClass) {
					if (node instanceof IOperatorExpressionNode || node instanceof IFunctionCallExpressionNode
							|| node instanceof ILiteralNode)
						type = ((IClass) definition).getName();
					else
						type = IASLanguageConstants.Class;
					
					// A class reference is not used as a name source, so the parameter is named
					// paramN. Its type is Class unless the value is an expression that yields an
					// instance.
					name = "param" + i;
					
					if (definition instanceof ITypedClass)
						type = ((ITypedClass)definition).getShortName();
				} 
				vector.put(name, type);
				previousParams.add(name);
			}
		}
		return vector;
	}

	private IASModel getModelForReferredClass(IClass classNodeReferred) {
		String containingFilePath = classNodeReferred.getContainingFilePath();
		
		// This assumes the referenced class is inside a project root node. A null project root
		// would throw here.
		IProjectRootNode projectRootNode = (IProjectRootNode)classNodeReferred.getAncestorOfType(IProjectRootNode.class);
		
		IProject iproj = (IProject)projectRootNode.getProject();
		
		
		IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(iproj.getSpecification().getProjectName()); 						
		
		IASModel model = null;
		try {
			IFile tempFile = (IFile) project.getFile(new Path(containingFilePath));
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

		List<ICompletionProposal> tempResults = getQuickFixProposals(viewer,
				containingNode, offset);
		
		if (tempResults != null && tempResults.size() > 0) {
			results.addAll(tempResults);			
			return ;
		} else {//sometimes, we are at a place which is not part of containingNode
			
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
			    // When the caret's node yields nothing, each later offset on the same line is
			    // tried, skipping the first column. The first distinct node that produces quick
			    // fixes wins, and consecutive offsets with the same node are skipped.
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
			    	
			    	if (lastNode == containingNode)
			    		continue;
			    	else
			    		lastNode = containingNode;
			    	
			    	tempResults = getQuickFixProposals(viewer, containingNode, ofs);
			    	
			    	if (tempResults != null && tempResults.size() > 0) {
						results.addAll(tempResults);			
						return;
					} 
			    }
			  
		}
	}
	
	private String getShortName(IASNode node) {
		String className = null;

		if (node instanceof IFunctionCallExpressionNode) {
			className = ((IFunctionCallExpressionNode) node).getFunctionName();
		} else {
			// Every node that is not a call must be an identifier here, or the cast fails.
			className = ((IIdentifierNode)node).getName();
		}
		
		return className;
	}
	
	
	private void addImportProposals(ITextViewer viewer, int offset,
			String shortName, List<ICompletionProposal> results) {

		IFlexDocument document = (IFlexDocument) viewer.getDocument();
		IPath path = document.getLocation();

		synchronized (CMFactory.getLockObject()) {

			IProject project = (IProject) CMFactory.getManager()
					.getProjectForFile(path);

			IClassNameIndex classIndex = (IClassNameIndex) project.getIndex("className");

			IInterfaceNameIndex interfaceIndex = (IInterfaceNameIndex) project
					.getIndex("interface");

			// The TreeSet removes duplicate qualified names across the class and interface indices
			// and sorts them alphabetically.
			Set<String> importNames = new TreeSet<String>();

			for (IClass classNode : classIndex.getByShortName(shortName)) {
				importNames.add(classNode.getQualifiedName());
			}

			for (IInterface iInterface : interfaceIndex.getByShortName(shortName)) {
				importNames.add(iInterface.getQualifiedName());
			}

			for (String importName : importNames) {
				AddImportProposal proposal = new AddImportProposal(viewer,
						offset, importName);
				// Relevance 26 places import proposals above Create Class (25) and Create
				// Interface (24).
				proposal.setRelevance(26);
				results.add(proposal);

			}
		}
	}
}
