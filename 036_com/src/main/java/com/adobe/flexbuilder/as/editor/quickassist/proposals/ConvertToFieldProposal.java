/*
 * Converts a local ActionScript variable into a private class field as a quick-assist proposal.
 * apply finds an unused field name, inserts the field declaration into the enclosing class and
 * rewrites the file's occurrences of the local to that name. It then removes or trims the local
 * declaration and starts the inherited linked rename mode. Document Positions keep anchor offsets
 * valid across these edits. Code-model and search-index queries run while holding CMFactory's lock
 * object. createNamespaceGroup must run before super.apply, because createOtherGroups adds fGroup
 * to the linked model.
 */
package com.adobe.flexbuilder.as.editor.quickassist.proposals;

import org.apache.flex.compiler.tree.as.IVariableNode;
import org.apache.flex.compiler.tree.as.IFunctionNode;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import org.apache.flex.compiler.tree.as.IClassNode;
import com.adobe.flexbuilder.codemodel.scopes.ASScopeUtils;
import com.adobe.flexbuilder.codemodel.tree.ExpressionNodeUtils;
import com.adobe.flexbuilder.as.editor.quickassist.QuickAssistMessages;
import org.apache.flex.compiler.common.ASModifier;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.IASKeywordConstants;
import org.apache.flex.compiler.constants.INamespaceConstants;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import com.adobe.flexbuilder.codemodel.indices.ISearchIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import org.apache.flex.compiler.parsing.IASToken;
import com.adobe.flexbuilder.codemodel.scanner.ScannerFactory;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.IVariableElement;
import com.adobe.flexide.as.core.document.VariableInsertPosition;
import com.adobe.flexide.as.core.linkedmode.LinkedModeProposalModel;
import com.adobe.flexide.as.core.linkedmode.LinkedModeProposalPositionGroup;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

public class ConvertToFieldProposal extends LinkedRenameProposal {

	/**
	 * The local variable chosen for conversion; all of its offsets refer to the document before
	 * apply edits it.
	 */
	private IVariableNode fVariable;
	/**
	 * Set only by createNamespaceGroup during apply; createOtherGroups adds it to the model, so it
	 * is null until then.
	 */
	private LinkedModeProposalPositionGroup fGroup;
	
	public ConvertToFieldProposal(ITextViewer a_viewer, int a_offset, IVariableNode a_localVariable)
	{
		super(a_viewer,a_offset);
		setDisplayString(QuickAssistMessages.getString("QuickAssist.ConvertLocalVariable"));
		setAdditionalProposalInfo(QuickAssistMessages.getString("QuickAssist.ConvertLocalVariableInfo"));
		this.fVariable = a_localVariable;
	}
	
	// QuickAssist PROPOSAL Methods -------------------------------------------
	
	/**
	 * @exclude
	 */
	@Override
	public Image getImage()
	{
		return FlexImageDatabase.get("correctionChange");
	}
	
	/**
	 * @exclude
	 */
	@Override
	public void apply(final ITextViewer a_viewer, final int a_offset)
	{
		// Create a valid name, "name" will have a number appended to it if necessary
		try
		{
			String name = computeValidVariableName(fVariable, fVariable.getName());
			IDocument document = a_viewer.getDocument();
			
			// With an initializer, a trimmed statement stays in place as the assignment; without
			// one, the whole local declaration is deleted.
			boolean hasAssignment = fVariable.getAssignedValueNode() != null;
			// Create a position for the linked mode group that is
			// the start of the name string in the declaration.
			Position endPoint = new Position(fVariable.getStart());
			// Registered with the document so its offset moves with later edits; it later becomes
			// the linked mode's end offset.
			document.addPosition(endPoint);
			Position variableName = null; 

			if (hasAssignment) {
				// With an assignment, the linked-mode anchor is the name in the local statement
				// that survives the edits.
				variableName = new Position(fVariable.getNameStart());
				document.addPosition(variableName);
			}
			
			// Find all the local occurrences of the variable name
			IPath file = ((IFlexDocument) document).getLocation();
			IOccurrence[] list = null;
			
			synchronized (CMFactory.getLockObject())
			{
				IProject project = CMFactory.getManager().getProjectForFile(file);
				ISearchIndex searchIndex = (ISearchIndex) project.getIndex("searchIndex");
				// Restricted to this file, so only occurrences inside the current document are
				// renamed.
				list = searchIndex.getOccurrences(fVariable.getDefinition(), SearchScope.createFileScope(file), SearchFilter.ALL_OCCURRENCES);
			}

			IASModel model = (IASModel)document;
			IVariableElement variable = model.createVariableElement();
			variable.setName(name);
			variable.setNamespace(INamespaceConstants.private_);
			IExpressionNode valueExpressionNode = fVariable.getVariableTypeNode();
			// An untyped local gets the "*" type; if the type node resolves to a definition, its
			// qualified name is used instead.
			String variableType = fVariable.getVariableType().equals("") ? "*" : fVariable.getVariableType();
			
			synchronized (CMFactory.getLockObject())
			{
				if (valueExpressionNode != null && ExpressionNodeUtils.getDefinition(valueExpressionNode) != null)
					variableType = ExpressionNodeUtils.getDefinition(valueExpressionNode).getQualifiedName();
				if ((valueExpressionNode instanceof IIdentifierNode) && 
						((IIdentifierNode)valueExpressionNode).getIdentifierType().equals(IIdentifierNode.IdentifierType.FULLY_QUALIFIED_NAME))
					variable.setUseQualifiedType(true);
				// Climbs to the outermost enclosing function, so a closure inside a static method
				// still yields a static field.
				IASNode node = fVariable.getAncestorOfType(IFunctionNode.class);
				while (node != null && node.getAncestorOfType(IFunctionNode.class) != null)
				{
					node = node.getAncestorOfType(IFunctionNode.class);
				}
				IFunctionNode function =  (IFunctionNode) node;				
				if (function != null && function.hasModifier(ASModifier.STATIC))
					variable.addModifier(IASKeywordConstants.STATIC);
			}
			
			variable.setType(variableType);

			// Create the variable
			IRegion region = model.insertVariable(variable, fVariable.getAncestorOfType(IClassNode.class), VariableInsertPosition.DEFAULT, fVariable.getStart());
			String text = document.get(region.getOffset(), region.getLength());
			// Position to allow change of the namespace
			int indexOfNamespace = text.indexOf(INamespaceConstants.private_);
			Position namespace = new Position(region.getOffset() + indexOfNamespace, INamespaceConstants.private_.length());
			document.addPosition(namespace);

			//handle no assignment case
			if (!hasAssignment) {
				// Without an assignment, the anchor is the name in the new field declaration,
				// located by the text "name:".
				int start = text.indexOf(name+':');
				if (start != -1) {
					variableName = new Position(region.getOffset() + start);
					document.addPosition(variableName);
				}
			}
			
			// Take the move of the auto insert and apply it to the replacement places.
			int offset = 0;
			// Occurrence and declaration offsets were taken before the insertion, so an insertion
			// above the local shifts them all. For example, a 30-character field inserted at 100,
			// with the local at 250, moves an occurrence at 260 to 290.
			if (region.getOffset() < fVariable.getStart())
				offset = region.getLength();
			
			
			TextEdit edits = new MultiTextEdit();
			ReplaceEdit replace;
			// Execute the local edits
			if (list != null) {
				for (IOccurrence oc : list)
				{
					// Do not handle case with no assignment,
					// always fix local declaration.
					if (hasAssignment || !(oc.getStart() > fVariable.getStart() && oc.getStart() < fVariable.getEnd())) {
						replace = new ReplaceEdit(oc.getStart() + offset, oc.getLength(), name);
						edits.addChild(replace);
					}
				}
			}
			
			int start = fVariable.getChild(0).getStart() + offset;
			// The span runs from the first child's start to its end, plus one more character.
			int length = fVariable.getChild(0).getEnd() - fVariable.getChild(0).getStart() + 1;
			if(!hasAssignment) {
				// findSemiColon returns an end relative to its start, or 0 if no semicolon
				// follows, so this is an unshifted offset. For example, a first-child start of
				// 200, a variable end of 215 and a following "  ;" give 218 and a deletion length
				// of 18.
				int semiColonIndex = fVariable.getEnd() + findSemiColon(document, fVariable.getEnd() + offset, fVariable.getParent().getEnd() + offset);				
				
				length = semiColonIndex - fVariable.getChild(0).getStart();
				replace = new ReplaceEdit(start, length, "");
				edits.addChild(replace);
			}
			else {
				replace = new ReplaceEdit(start, length, "");
				edits.addChild(replace);
				
				if (valueExpressionNode != null){
					// Deletes the text from the end of the second child to the end of the type
					// node, while the value and the name remain.
					start = fVariable.getChild(1).getEnd() + offset;
					length = valueExpressionNode.getEnd() - fVariable.getChild(1).getEnd();
					replace = new ReplaceEdit(start, length, "");
					edits.addChild(replace);
				}
			}
			
			// Fix the local declaration
			edits.apply(document);
			// If no anchor position was created, no linked mode is started.
			if (variableName == null) return;
			// Linked mode starts only if the anchor resolves to a definition link that the
			// inherited rename can follow.
			IDefinitionLink definitionLink = LookupManager.Instance().getDefinitionLink(model, variableName.getOffset());
			if (definitionLink != null)
			{
				a_viewer.setSelectedRange(variableName.getOffset(), name.length());
				this.setDefinitionLink(definitionLink);
				
				// Add the namespace and custom group to linked mode
				createNamespaceGroup(document, namespace);
				this.setEndOffset(endPoint.getOffset());
				super.apply(a_viewer, variableName.getOffset());
			}
			
			// Clean up positions
			document.removePosition(endPoint);
			document.removePosition(variableName);
			document.removePosition(namespace);
		}
		catch (MalformedTreeException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
		}
		catch (BadLocationException e)
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
		} 
	}

	@Override
	protected void createOccurrencesGroup(LinkedModeProposalModel a_model, IOccurrence[] a_occurrences) {
	
		// Sequence numbers run 0, 2, 3, 4 and so on, leaving 1 for the namespace group. Tabbing
		// therefore visits the first name occurrence, then the namespace, then the remaining
		// occurrences.
		LinkedModeProposalPositionGroup positionGroup = new LinkedModeProposalPositionGroup("name");
		int sequence = 0;
		for (int i = 0; i < a_occurrences.length; i++)
		{
			positionGroup.addPosition(new Position(a_occurrences[i].getStart(), a_occurrences[i].getLength()), sequence);
			
			if (sequence == 0)
				sequence += 2;
			else
				sequence++;
		}
		a_model.addPositionGroup(positionGroup);
	}
	
	@Override
	protected void createOtherGroups(LinkedModeProposalModel a_model) {
		
		// Adds the namespace group built by createNamespaceGroup; it relies on apply having
		// created it first.
		a_model.addPositionGroup(fGroup);
	}

	// Private Methods---------------------------------------------------------
	private void createNamespaceGroup(IDocument a_document, Position a_position)
	{
		// The group holds the "private" position at sequence 1 and offers private, protected or
		// public as choices.
		fGroup = new LinkedModeProposalPositionGroup("namespace");
		fGroup.addPosition(a_position, 1);
		fGroup.addProposal(INamespaceConstants.private_, INamespaceConstants.private_, null);
		fGroup.addProposal(INamespaceConstants.protected_, INamespaceConstants.protected_, null);
		fGroup.addProposal(INamespaceConstants.public_, INamespaceConstants.public_, null);
	}	
	
	/**
	 * Returns the stub unchanged if the node has no enclosing class definition or no scope.
	 */
	private String computeValidVariableName(IASNode a_identifier, String a_nameStub)
	{
		synchronized (CMFactory.getLockObject())
		{
			IClassDefinition enclosingClass = (IClassDefinition) CodeModelSupport.getDefinition(a_identifier.getAncestorOfType(IClassNode.class));
			if (enclosingClass == null)
				return a_nameStub;

			IASScope scope = a_identifier.getContainingScope().getScope();
			if (scope == null)
				return a_nameStub;

			ASDefinitionFilter f = new ASDefinitionFilter(
					ASDefinitionFilter.ClassificationValue.VARIABLES_AND_FUNCTIONS,
					ASDefinitionFilter.SearchScopeValue.ALL_SCOPES,
					ASDefinitionFilter.AccessValue.ALL,				
					a_identifier.getContainingScope());

			String retValue = a_nameStub;
			// Suffixes start at 2, so the candidates for "count" are "count", "count2", "count3"
			// and so on.
			int variable_counter = 2;
			ASDefinitionCache cache = new ASDefinitionCache();
			while (true) 
			{
				ArrayList<IDefinition> results = new ArrayList<IDefinition>();
				ASScopeUtils.findAllDefinitionsByName(scope, cache.getProject(), retValue, f, results);
				// A candidate is accepted when nothing matches, when the only match is the
				// variable being converted, or when the first match is implicit.
				if ((results.size() == 0) || (results.size() == 1 && results.get(0) == CodeModelSupport.getDefinition(a_identifier)) || results.get(0).isImplicit())
					break;

				retValue = a_nameStub + variable_counter;
				variable_counter++;
			}
			return retValue;
		}
	}
	
	/**
	 * Gets the end of the first non-empty token if it is a semicolon.
	 * @return <code>int</code> the end of the semicolon relative to a_offset if found. If not found return 0.
	 */
	private int findSemiColon(IDocument a_document, int a_offset, int a_end)
	{
		// The result is relative to a_offset and stays 0 when the first non-empty token is not a
		// semicolon or when reading the range fails.
		int semiColonIndex = 0;
		try {
			String expressionString = a_document.get(a_offset, a_end - a_offset);
			IASToken[] tokens = ScannerFactory.getScanner().getTokens(expressionString);
			boolean semiColonFound = false;
			int index = 0;
			for (; index < tokens.length; ++index)
			{
				IASToken t = tokens[index];
				// Empty-text tokens are skipped; the loop stops at the first token that has text,
				// whatever its kind.
				if (t.getText().equals(""))
					continue;
				if (t.getTokenKind() == IASToken.ASTokenKind.SEMICOLON)
					semiColonFound = true;
				break;
			}
			// The semicolon token's end is relative to the scanned substring, which starts at
			// a_offset.
			if (semiColonFound && index < tokens.length)
				semiColonIndex = tokens[index].getEnd();
		} catch (BadLocationException ble) {
			GlobalLog.log(ble.getLocalizedMessage(), ble);
		}
		return semiColonIndex;

	}	

}
