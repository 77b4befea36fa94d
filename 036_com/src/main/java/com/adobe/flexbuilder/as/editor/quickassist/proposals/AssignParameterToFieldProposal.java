package com.adobe.flexbuilder.as.editor.quickassist.proposals;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.ICommonClassNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IFunctionCallNode;
import org.apache.flex.compiler.tree.as.IFunctionNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;
import org.apache.flex.compiler.tree.as.IMemberAccessExpressionNode;
import org.apache.flex.compiler.tree.as.IParameterNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import com.adobe.flexbuilder.as.editor.quickassist.QuickAssistMessages;
import com.adobe.flexbuilder.as.editor.quickassist.providers.QuickAssistUtil;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.ExpressionNodeUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.IVariableElement;
import com.adobe.flexide.as.core.document.VariableInsertPosition;
import com.adobe.flexide.as.core.linkedmode.LinkedModeProposalModel;
import com.adobe.flexide.as.core.linkedmode.LinkedModeProposalModelPresenter;
import com.adobe.flexide.as.core.linkedmode.LinkedModeProposalPositionGroup;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Image;

/**
 * Quick assist proposal that creates a class field if necessary, and assigns
 * the function variable to the field.
 */
public class AssignParameterToFieldProposal extends QuickAssistProposal
{
	/**
	 * The parameter whose value is assigned; it must sit inside a function that is itself inside a
	 * class.
	 */
	private IParameterNode argNode;
	/**
	 * Null when a new field is to be declared; otherwise the existing field that receives the
	 * value.
	 */
	private IVariableDefinition field;
	/** This boolean helps to capture if the function from which the field is
	 * created is static.
	 */
	private boolean isFunctionStatic;
	private IDocument document;
	/**
	 * Constructor for AssignParameterToFieldProposal.
	 * @param viewer ISourceViewer the text viewer used for this quick assist
	 * @param offset int the document offset at which this quick assist was
	 * initiated
	 * @param containingNode IParameterNode the AS node of the parameter
	 * that was clicked on
	 */
	public AssignParameterToFieldProposal(ISourceViewer viewer,
			int offset,
			IParameterNode containingNode,
			IVariableDefinition field,
			boolean isFunctionStatic)
	{
		// Call super constructor.
		super(viewer, offset);

		// Set the member containing node.
		argNode = containingNode;
		this.field = field;
		// Set the isFunction variable.
		this.isFunctionStatic = isFunctionStatic;

		// Set the display string based on whether this is new field declaration
		// or an assignment to an existing field.
		if (field == null)
		{
			if(isFunctionStatic)
			{
				this.setDisplayString(QuickAssistMessages.getString(
						"QuickAssist.AssignParamToStaticFieldNew" )); //$NON-NLS-1$
				this.setAdditionalProposalInfo(QuickAssistMessages.getString(
						"QuickAssist.AssignParamToStaticFieldNewInfo" )); //$NON-NLS-1$
			}
			else
			{
				this.setDisplayString(QuickAssistMessages.getString(
						"QuickAssist.AssignParamToFieldNew" )); //$NON-NLS-1$
				this.setAdditionalProposalInfo(QuickAssistMessages.getString(
						"QuickAssist.AssignParamToFieldNewInfo" )); //$NON-NLS-1$
			}
		}
		else
		{
			if(isFunctionStatic)
			{
				this.setDisplayString(QuickAssistMessages.getString(
						"QuickAssist.AssignParamToStaticFieldAssign",  //$NON-NLS-1$
						getFieldName()));
				this.setAdditionalProposalInfo(QuickAssistMessages.getString(
						"QuickAssist.AssignParamToStaticFieldAssignInfo",  //$NON-NLS-1$
						getFieldName()));
			}
			else
			{
				this.setDisplayString(QuickAssistMessages.getString(
						"QuickAssist.AssignParamToFieldAssign",  //$NON-NLS-1$
						getFieldName()));
				this.setAdditionalProposalInfo(QuickAssistMessages.getString(
						"QuickAssist.AssignParamToFieldAssignInfo",  //$NON-NLS-1$
						getFieldName()));
			}

		}
	}
	public String getFieldName()
	{
		if (field != null)
		return field.getBaseName();
		
		return null;
	}

	/**
	 * @see com.adobe.flexbuilder.as.editor.quickassist.proposals.QuickAssistProposal#getImage()
	 */
	@Override
	public Image getImage()
	{
		// Return the field image.
		return FlexImageDatabase.get("fieldPrivate"); //$NON-NLS-1$
	}

	/**
	 * @see com.adobe.flexbuilder.as.editor.quickassist.proposals.QuickAssistProposal#apply(org.eclipse.jface.text.ITextViewer, int)
	 */
	@Override
	public void apply(ITextViewer viewer, int offset)
	{
		// Catch potential bad location exceptions.
		try
		{
			// Get the document as a member variable.
			document = viewer.getDocument();

			// String that represents the name of the new field.
			String varName = ""; //$NON-NLS-1$
			int fieldStart = 0;

			// Create the variable element.
			IVariableElement variableElement = ((IASModel)document).createVariableElement();
			// A non-null field means the target already exists, so only the assignment is inserted
			// and no declaration is created.
			boolean assignOnly = field != null;

			// Name and type for later use.
			String origVarName;
			String varType;
			ICommonClassNode classNode;
			String className;
			IFunctionNode funcNode;
			int startOffset;

			// Grab the lock on the code model.
			synchronized (CMFactory.getLockObject())
			{
				// Find the containing function node.
				funcNode = (IFunctionNode)
						argNode.getAncestorOfType(IFunctionNode.class);

				// Set the variable type information.
				IExpressionNode expression = argNode.getVariableTypeNode();
				// An untyped parameter gets "*" so the generated declaration always has a type
				// annotation.
				varType = argNode.getVariableType().isEmpty() ? "*" : argNode.getVariableType(); //$NON-NLS-1$

				// if we have a definition, use its qualified name
				if (expression != null && ExpressionNodeUtils.getDefinition(expression) != null)
					varType = ExpressionNodeUtils.getDefinition(expression).getQualifiedName();
				
				// Check if the variable type is a fully-qualified name.  If it is, let the
				// new field use the qualified type as well.
				if (expression instanceof IIdentifierNode &&
					((IIdentifierNode)expression).getIdentifierType().equals(IIdentifierNode.IdentifierType.FULLY_QUALIFIED_NAME)) {
				    variableElement.setUseQualifiedType(true);
				}

				// Find the containing class node.
				classNode = (ICommonClassNode)
						funcNode.getAncestorOfType(ICommonClassNode.class);
				IClassDefinition classDefinition = classNode.getDefinition();
				className = classDefinition.getBaseName();

				// Get the scope information.
				IScopedNode blockNode = funcNode.getScopedNode();

				// Get a good offset value.
				startOffset = blockNode.getStart();

				// In constructors, insert after a leading super call.
				if (funcNode.isConstructor())
					startOffset = getBlockNodeOffsetAfterSuperCall( blockNode );

				// Grab the param name so that the user doesn't have to type it in.
				origVarName = argNode.getName();
				// When assigning to an existing field this stays the field name; it is replaced
				// below only when a new field is declared.
				varName = getFieldName();

				// Compute a valid variable name if we are creating a new declaration field.
				if ( !assignOnly )
				{
					IASScope scope = blockNode.getScope();
					IProject project = CMFactory.getManager().
							getProjectForDocument( (IDocumentSpecification) this.getViewer().getDocument() );

					// A new field name must not clash with anything visible in the function's
					// scope, so the helper may return a name other than the parameter's, which in
					// turn drops the this/class prefix below.
					varName = QuickAssistUtil.computeValidVariableName( project.getCompilerProject(),
							argNode,
							scope,
							ASDefinitionFilter.SearchScopeValue.ALL_SCOPES,
							origVarName );
				}
			}

			// Get the offset and column.
			int functionOffset = funcNode.getStart();
			// The assignment is indented one level deeper than the function's own line, matching a
			// statement inside its body.
			int col = ((IFlexDocument)document).getStartColumnForLineAtOffset(functionOffset);
			String whitespace = WhitespaceUtility.convertColumnPlusIndentsToWhitespace(col, 1);

			// Get the line delimiter at the insert offset.
			String newline = EditorUtility.getDelimiter((IFlexDocument)document, startOffset);

			// Set the assignment text.
			String staticOrThis ="";
			// The prefix is added only when the chosen field name equals the parameter name, since
			// an unqualified "x = x" would assign the parameter to itself; a renamed field needs
			// no qualifier.
			if(varName.equals(origVarName))
				staticOrThis = (isFunctionStatic ? className : "this") + "." ;
			// Example: with a tab indent, field "count" and parameter "count" in an instance
			// method, this yields newline, tab, "this.count = count;".
			String assignParamString = newline + whitespace + staticOrThis +
					varName + " = " + origVarName + ";"; //$NON-NLS-1$ //$NON-NLS-2$
			IRegion insertedRegion = null;
			int insertedOffset = 0;
			int insertedLength = 0;
			Position insertedPosition = null;
			Position fieldPosition = null;

			if (field != null)
			{
				// The existing field's name offset is tracked as a position because the following
				// replace can shift it; the shifted offset becomes the second linked edit site for
				// the name.
				fieldPosition = new Position(field.getNameStart());
				// Add a position so we can grab the field's name (as opposed to
				// the one created in the quickassist)
				document.addPosition(fieldPosition);
			}
			// Set a delta that will be used later to make offset values correct.
			int delta = 0;
			// Set the method bodies for declaring and assigning member variables.
			if (!assignOnly)
			{
				// Set the field name.
				variableElement.setName( varName );
				variableElement.setType( varType );
				variableElement.setNamespace( "private" ); //$NON-NLS-1$
				// Setting the field as static if the function is static too.
				if(isFunctionStatic)
					variableElement.addModifier( "static" );

				// Insert the variable into the document.
				insertedRegion = ((IASModel)document).insertVariable( variableElement,
								classNode,
								VariableInsertPosition.DEFAULT,
								startOffset);

				// Set values for the offset and length of the newly inserted region.
				insertedOffset = insertedRegion.getOffset();
				insertedLength = insertedRegion.getLength();

				// Create a position reference for the newly-inserted region.  This will
				// update its offset if the document is modified before these regions
				// are accessed.
				insertedPosition = new Position(insertedOffset);
				// The position is registered so the document shifts it when the assignment text is
				// inserted below; the raw offset would go stale if the assignment lands before the
				// declaration.
				document.addPosition( insertedPosition );

				// Correct the delta if our inner region was inserted before the current
				// insertion point.
				if ( insertedOffset < startOffset )
					delta = insertedLength;
			}

			// Assign the parameter to the field.
			document.replace( startOffset + delta, 0, assignParamString );

			// Get the offsets from the position objects.
			if ( insertedPosition != null )
			{
				insertedOffset = insertedPosition.getOffset();
				document.removePosition( insertedPosition );
			}
			if (fieldPosition != null)
			{
				fieldStart = fieldPosition.getOffset();
				document.removePosition(fieldPosition);
			}
			// Enter linked mode over the inserted field and assignment.
			enableLinkedMode( insertedOffset,
					insertedLength,
					startOffset + delta,
					assignParamString.length(),
					fieldStart, varName );
		}
		catch (BadLocationException e)
		{
			GlobalLog.log("Assign param to field failed", e);
		}
	}

	/**
	 * Returns the offset at which the assignment goes inside a constructor body: just past a
	 * leading super call and its semicolon, or the block start when the body is empty or begins
	 * with anything else.
	 */
	private int getBlockNodeOffsetAfterSuperCall( IASNode blockNode )
	{
		int childCount = blockNode.getChildCount();
		if ( childCount <= 0 )
			return blockNode.getStart();

		IASNode firstChild = blockNode.getChild(0);
		if ( firstChild instanceof IFunctionCallNode )
		{
			IFunctionCallNode funcNode = (IFunctionCallNode)firstChild;
			if ( funcNode.getFunctionName().equals( "super" ) ) //$NON-NLS-1$
				return funcNode.getEnd()+ QuickAssistUtil.findSemiColon(getViewer().getDocument(), funcNode.getEnd(), blockNode.getEnd());
			else if ( funcNode.getFunctionName().isEmpty() ) // is it this.super?
			{
				IASNode member = funcNode.getChild(0);
				if ( member instanceof IMemberAccessExpressionNode )
				{
					IMemberAccessExpressionNode memberExp = (IMemberAccessExpressionNode)member;
					if ( memberExp.getLeftOperandNode() instanceof IIdentifierNode &&
							((IIdentifierNode)memberExp.getLeftOperandNode()).getName().equals("this") && //$NON-NLS-1$
							memberExp.getRightOperandNode() instanceof IIdentifierNode &&
							((IIdentifierNode)memberExp.getRightOperandNode()).getName().equals("super")	) //$NON-NLS-1$
						return funcNode.getEnd()+ QuickAssistUtil.findSemiColon(getViewer().getDocument(), funcNode.getEnd(), blockNode.getEnd());
				}
			}
		}

		return blockNode.getStart();
	}

	private void enableLinkedMode( int insertedOffset,
			int insertedLength,
			int insertedAssignOffset,
			int insertedAssignLength, int fieldStart, String varName ) throws BadLocationException
	{
		// Namespace choices offered in linked mode.
		String[] namespaceProps = new String[] {"private", "protected", "public"};

		// Get the viewer and document objects.
		ITextViewer viewer = getViewer();
		IDocument document = viewer.getDocument();

		// Set the assign offset.
		int assignOffset = insertedAssignOffset + document.get( insertedAssignOffset, insertedAssignLength ).
				indexOf(varName + " "); //$NON-NLS-1$
		// Linked mode exits just past the semicolon of the inserted assignment.
		int exitOffset = insertedAssignOffset + document.get(insertedAssignOffset, insertedAssignLength).indexOf(";") + 1; //$NON-NLS-1$
		LinkedModeProposalPositionGroup nGroup = null;

		// Create the first update group, which links the occurrences of the field name.
		LinkedModeProposalPositionGroup group = new LinkedModeProposalPositionGroup( "name" ); //$NON-NLS-1$
		group.addPosition( new Position(assignOffset, varName.length() ), 0);

		// Add namespace information for declare fields.
		if (field == null)
		{
			// The new declaration was generated with the "private" namespace, so the first
			// "private" in the inserted region is the editable namespace; its length of 7 is used
			// below.
			int namespaceOffset = insertedOffset + document.get( insertedOffset, insertedLength ).
					indexOf( "private" ); //$NON-NLS-1$

			// Set the field name.
			int newVarOffset = insertedOffset + document.get( insertedOffset, insertedLength ).
					indexOf(varName + ":"); //$NON-NLS-1$
			group.addPosition( new Position( newVarOffset, varName.length() ), 2 );

			// Add the namespace to the other group.
			nGroup = new LinkedModeProposalPositionGroup( "namespace" ); //$NON-NLS-1$
			// The namespace group cycles through private, protected and public for the new field
			// only; existing fields keep their namespace.
			for (int i=0; i < namespaceProps.length; i++) {
				nGroup.addProposal(new LinkedModeProposalPositionGroup.LinkedModeProposal(namespaceProps[i], null));
			}
			nGroup.addPosition( new Position(namespaceOffset, 7), 1 );
		}
		else
			group.addPosition(new Position(fieldStart, varName.length()), 1);

		// Create the linked mode model.
		LinkedModeProposalModel linkModel = new LinkedModeProposalModel();
		linkModel.setEndPosition(new Position(exitOffset));

		// Add the groups to the linked mode model.
		linkModel.addPositionGroup( group );
		if ( nGroup != null )
			linkModel.addPositionGroup( nGroup );

		// Enter linked mode.
		LinkedModeProposalModelPresenter presenter = new LinkedModeProposalModelPresenter();
		presenter.enterLinkedMode(viewer, linkModel);
	}
}
