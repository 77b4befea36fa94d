/*
 * Implements an Eclipse LTK refactoring that turns a class variable into a getter and/or setter,
 * driven by the options in a GenerateGetterSetterData model. checkInitialConditions validates the
 * model and asks the workspace to validate editing the target file. It then fails on read-only
 * files or files outside a code-model project, and warns when the project has error markers.
 * createChange, under the code-model lock, gathers every text edit into one ASDocumentChange:
 * optionally making the variable private and renaming it, deleting its ASDoc and metadata, and
 * inserting generated accessor templates plus imports. The removed ASDoc and metadata text is
 * passed on to the getter, so it is moved rather than lost.
 */
package com.adobe.flexbuilder.as.editor.ui.refactoring;

import com.adobe.flexbuilder.codemodel.asdoc.ASDocUtils;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import com.adobe.flexbuilder.codemodel.asdoc.ICommentSourceReference;
import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;
import org.apache.flex.compiler.common.ASModifier;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.IASKeywordConstants;
import org.apache.flex.compiler.constants.INamespaceConstants;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import org.apache.flex.compiler.tree.metadata.IMetaTagsNode;
import org.apache.flex.compiler.tree.metadata.IMetaTagNode;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.DecorationInformation;
import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;
import com.adobe.flexbuilder.editors.derived.refactoring.FlexRefactoringStatus;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.as.core.document.IFunctionTemplateElement;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.inserters.AutoInsertData;
import com.adobe.flexide.refactoring.core.ASDocumentChange;
import com.adobe.flexide.refactoring.core.Activator;
import com.adobe.flexide.refactoring.core.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.ReplaceEdit;

public class GenerateGetterSetterRefactoring extends Refactoring
{
	/**
	 * Options gathered from the user and read by every build step; checkInitialConditions rejects
	 * a null or invalid model before any change is built.
	 */
	private GenerateGetterSetterData m_getsetModel;
	/**
	 * Tag placed in the setter's stub ASDoc when the getter already carries the variable's moved
	 * comment.
	 */
	private static final String PRIVATE_ASDOC = "@private";

	public GenerateGetterSetterRefactoring( GenerateGetterSetterData dataModel )
	{
		m_getsetModel = dataModel;
	}

	/**
	 * Exposes the model so the wizard can persist the user's choices on finish.
	 */
	public GenerateGetterSetterData get_getsetModel()
	{
		return m_getsetModel;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ltk.core.refactoring.Refactoring#getName()
	 */
	@Override
	public String getName()
	{
		return Messages.getString( "GenerateGetterSetterRefactoring.Name" ); //$NON-NLS-1$
	}

	@Override
	public RefactoringStatus checkInitialConditions( IProgressMonitor pm )
		throws CoreException, OperationCanceledException
	{
		// Each failed check below adds a fatal error and returns at once, so later checks can
		// assume the earlier ones passed.
		RefactoringStatus status = new FlexRefactoringStatus();

		pm.subTask( Messages.getString( "GenerateGetterSetterRefactoring.checkingParameters" ) );

		if ( m_getsetModel == null || !m_getsetModel.validate() )
		{
			status.addFatalError( Messages.getString( "GenerateGetterSetterRefactoring.missingParams" ) );
			return status;
		}

		//  check to see if the file is writeable
		IFile file = m_getsetModel.getDocModel().getIFile();
		// validateEdit runs under the rule the workspace gives for editing this file, with
		// AVOID_UPDATE deferring resource change notifications; the read-only flag is read again
		// afterwards.
		ISchedulingRule schedulingRule = ResourcesPlugin.getWorkspace().getRuleFactory().validateEditRule( new IResource[] { file } );
		ResourcesPlugin.getWorkspace().run( new FileValidator( new IFile[] { file } ), schedulingRule, IWorkspace.AVOID_UPDATE, pm );

		if ( file.isReadOnly() )
		{
			status.addFatalError( Messages.getString( "GenerateGetterSetterRefactoring.targetFileReadOnly" ) );
			return status;
		}

		// Code-model lookups here are guarded by the same shared lock that createChange uses.
		synchronized( CMFactory.getLockObject() )
		{
			// check to see if we're in a project
			IProject project = CMFactory.getManager().getProjectForFile( file.getLocation() );
			if ( project == null )
			{
				status.addFatalError( Messages.getString( "GenerateGetterSetterRefactoring.onlyValidInProjects" ) );
				return status;
			}

			// warn if the project has error markers
			pm.subTask( Messages.getString( "ASRenameProcessor.CheckingStatusMsg" ) );
			IActionScriptProject flexProject = FlexProjectManager.getActionScriptOrFlexProject( file );
			org.eclipse.core.resources.IProject actualProject = flexProject.getProject();

			// Searches the whole project tree for problem markers of this type, including
			// subtypes.
			IMarker[] markers = actualProject.findMarkers( "com.adobe.flexbuilder.project.problem", true, IResource.DEPTH_INFINITE );

			if ( markers.length > 0 )
			{
				for( int j = 0; j < markers.length; j++ )
				{
					Object value = markers[j].getAttribute( IMarker.SEVERITY );

					// Severity is an optional attribute, so markers without an Integer severity
					// are passed over.
					if( value instanceof Integer )
					{
						if ( ( (Integer) value ).intValue() == IMarker.SEVERITY_ERROR )
						{
							// The first error-severity marker yields only a warning, so the user
							// may still go on; scanning stops there.
							status.addWarning( Messages.getString( "ASRenameProcessor.CreateChangeError" ) ); //$NON-NLS-1$
							return status;
						}
					}
				}
			}
		}

		return status;
	}

	@Override
	public RefactoringStatus checkFinalConditions( IProgressMonitor pm )
		throws CoreException, OperationCanceledException
	{
		// No further checks are made; all validation happens in checkInitialConditions.
		return new RefactoringStatus();
	}

	@Override
	public Change createChange( IProgressMonitor pm )
		throws CoreException, OperationCanceledException
	{
		ASDocumentChange change;

		synchronized( CMFactory.getLockObject() )
		{
			// possible edits here:
			// 1) add private to front of variable declaration (optional)
			// 2) remove the variable's ASDoc and metadata
			// 3) replace name of variable (optional)
			// 4) insert new getter/setter and any needed imports
			IFile file = m_getsetModel.getDocModel().getIFile();
			// One change object gathers every edit for the file, so the edits apply and undo
			// together.
			change = new ASDocumentChange( "generate getter/setter", file );
			// KEEP_SAVE_STATE leaves the file saved or dirty as it was before the change was
			// applied.
			change.setSaveMode( TextFileChange.KEEP_SAVE_STATE );
			change.setTextType( file.getFileExtension() );

			if ( m_getsetModel.getMakeVarPrivate() )
			{
				buildMakePrivateChange( change );
			}

			// Each edit is placed at offsets in the original text; the ASDoc and metadata are
			// captured here, as their deletion edits are added, so the getter can carry them.
			String asdoc = buildRemoveASDocChange( change );
			String[] metadata = buildRemoveMetadataChange( change );

			if ( m_getsetModel.getRenameVar() )
			{
				buildReplaceVariableChange( change );
			}

			buildFunctionChanges( change, asdoc, metadata );
		}

		return change;
	}

	/**
	 * Deletes the variable's metadata tags and returns their text for the getter, or null when no
	 * getter is generated or nothing is gathered. The first Bindable tag is replaced by
	 * constructBindableTag's output, which may drop it. If no Bindable tag existed and one was
	 * requested, one is appended. Example: [Bindable] and [Inspectable] with custom event
	 * "changed" return [Bindable(event="changed")] and [Inspectable].
	 */
	@SuppressWarnings("nls")
	private String[] buildRemoveMetadataChange( TextFileChange change )
	{
		IVariableDefinition varNode = m_getsetModel.getTargetVariable();
		IMetaTagsNode metaTags = varNode.getNode().getMetaTags();

		List<String> metaTagNames = null;

		try
		{
			// metadata is moved to the getter, so only when a getter is generated
			if ( m_getsetModel.specifiedDoGetter() )
			{
				BaseASModel document = m_getsetModel.getDocModel();

				// collect the existing tags, replacing the first Bindable tag
				// with the generated one
				boolean bindableProcessed = false;

				if ( metaTags != null )
				{
					IMetaTagNode[] allTags = metaTags.getAllTags();
					metaTagNames = new ArrayList<String>( allTags.length );

					for ( int i = 0; i < allTags.length; i++ )
					{
						// Reads the tag's exact source text from its start and end offsets.
						String metadata = document.get( allTags[i].getStart(), allTags[i].getEnd() - allTags[i].getStart() );

						if ( metadata != null && allTags[i].getTagName().equals( "Bindable" ) && !bindableProcessed )
						{
							String bindableTag = constructBindableTag();
							if ( bindableTag != null ) metaTagNames.add( bindableTag );
							bindableProcessed = true;
						}
						else
						{
							metaTagNames.add( metadata );
						}
					}

					// now remove the old tags
					for ( int i = 0; i < allTags.length; i++ )
					{
						IMetaTagNode metaTag = allTags[i];

						// widen to whole lines when only whitespace surrounds the tag
						int metadataStart = document.findStartOfLineIfAllWhitespaceBetween( metaTag.getStart() );
						int metadataEnd = document.findStartOfNextLineIfAllWhitespaceBetween( metaTag.getEnd() );

						ReplaceEdit edit = new ReplaceEdit( metadataStart, metadataEnd - metadataStart, "" );
						change.addEdit( edit );
					}
				}

				// add a Bindable tag if requested and none existed
				if ( m_getsetModel.getDoBindable() && !bindableProcessed )
				{
					String bindableTag = constructBindableTag();
					if ( bindableTag != null )
					{
						if ( metaTagNames == null ) metaTagNames = new ArrayList<String>( 1 );
						metaTagNames.add( bindableTag );
					}
				}
			}
		}
		catch ( BadLocationException e )
		{
			// On a bad offset, the tags gathered so far are still returned, and deletion edits
			// already added stay in the change.
			Activator.log( "Error finding metadata", e );
		}

		// buildFunction treats a null result and an empty array alike, attaching no metadata.
		return metaTagNames != null ? metaTagNames.toArray( new String[metaTagNames.size()] ) : null;
	}

	/**
	 * Builds the getter's Bindable tag. With a custom event named "ageChanged" it gives
	 * [Bindable(event="ageChanged")]; otherwise it gives plain [Bindable]. When the class is
	 * already globally Bindable and there is no event, it returns null, meaning no tag.
	 */
	@SuppressWarnings("nls")
	private String constructBindableTag()
	{
		String bindableTag = null;

		if ( m_getsetModel.getDoDispatchEvent() )
		{
			bindableTag = new StringBuilder( "[Bindable(event=\"" ).append( m_getsetModel.getEventName() ).append( "\")]" ).toString();
		}
		else if ( !m_getsetModel.getGlobalBindableExists() )
		{
			bindableTag = "[Bindable]";
		}

		return bindableTag;
	}

	/**
	 * Makes the variable private, either by inserting "private " at the declaration's start or by
	 * overwriting an existing namespace keyword in place.
	 */
	private void buildMakePrivateChange( TextFileChange change )
	    throws CoreException
	{
		IVariableDefinition varNode = m_getsetModel.getTargetVariable();
		DecorationInformation dInfo = new DecorationInformation( varNode );

		// if we don't have explicit namespace, we need to add the modifier
		// this way; if we do then we just replace the namespace name
		if ( !dInfo.hasExplicitNamespace() )
		{
			// -1 means the code model has no source position for the declaration, so there is
			// nowhere to insert the modifier.
			int varStart = varNode.getNode().getSpanningStart();
			if ( varStart == -1 )
			{
				IStatus status = new Status( IStatus.ERROR, FlexBuilderEditorCore.class.getName(),
												Messages.getString( "GenerateGetterSetterRefactoring.noSpanningStart" ) );
				throw new CoreException( status );
			}

			InsertEdit edit = new InsertEdit( varStart, new StringBuilder( INamespaceConstants.private_ ).append( " " ).toString() );
			change.addEdit( edit );
		}
		else
		{
			int nsStart = dInfo.getNamespaceStart();
			// The edit overwrites as many characters as the namespace name returned for the
			// variable, starting at its recorded offset.
			int nsLength = CodeModelSupport.getNamespace(varNode).length();
			ReplaceEdit edit = new ReplaceEdit( nsStart, nsLength, INamespaceConstants.private_ );

			change.addEdit( edit );
		}
	}

	/**
	 * Deletes the variable's own ASDoc comment and returns its text, ending in a line delimiter
	 * and with leading whitespace stripped, for reuse on an accessor. Returns null when there is
	 * no comment, it is inherited, or it carries no source offsets.
	 */
	private String buildRemoveASDocChange( TextFileChange change )
	{
		String result = null;

		IVariableDefinition variable = m_getsetModel.getTargetVariable();
		IDefinitionComment comment = ASDocUtils.getCommentForDefinition(CodeModelSupport.findCompilerProjectForDefinition(variable), variable);
		if ( comment != null && !comment.isInherited() )
		{
			if ( !( comment instanceof ICommentSourceReference ) ) return result;

			int commentStart = ( (ICommentSourceReference) comment ).getStart();
			int commentEnd = ( (ICommentSourceReference) comment ).getEnd();

			try
			{
				// Uses the document's delimiter at the comment, so the captured text ends the way
				// the file's lines do.
				String newline = EditorUtility.getDelimiter( m_getsetModel.getDocModel(), commentStart );

				BaseASModel document = m_getsetModel.getDocModel();
				result = new StringBuilder( document.get( commentStart, commentEnd - commentStart ) ).append( newline ).toString();
				result = WhitespaceUtility.stripASDocLeadingWhitespace( result );

				// widen to whole lines when only whitespace surrounds the comment
				commentStart = document.findStartOfLineIfAllWhitespaceBetween( commentStart );
				commentEnd = document.findStartOfNextLineIfAllWhitespaceBetween( commentEnd );

				ReplaceEdit edit = new ReplaceEdit( commentStart, commentEnd - commentStart, "" );
				change.addEdit( edit );
			}
			catch ( BadLocationException e )
			{
				// If a later offset lookup fails after the text was captured, that text is still
				// returned, though no deletion edit is added.
				Activator.log( "Error finding ASDoc comment", e );
			}
		}

		return result;
	}

	/**
	 * Edits only the declaration's name span, from name start to name end, replacing it with the
	 * new name from the model.
	 */
	private void buildReplaceVariableChange( TextFileChange change )
	{
		IVariableDefinition variable = m_getsetModel.getTargetVariable();

		int varStart = variable.getNameStart();
		int varLength = variable.getNameEnd() - varStart;

		ReplaceEdit edit = new ReplaceEdit( varStart, varLength, m_getsetModel.getRenameVarName() );
		change.addEdit( edit );
	}

	/**
	 * Builds getter and setter templates and lets the document model turn them into one insertion
	 * edit at the chosen insertion point. It then adds imports for the accessor namespace and,
	 * when a custom event is dispatched, for flash.events.Event.
	 */
	@SuppressWarnings({ "unused", "nls" })
	private void buildFunctionChanges( TextFileChange change, String asdoc, String[] metadatas )
	{
		List<IFunctionTemplateElement> fnList = new ArrayList<IFunctionTemplateElement>();
		// The accessors copy the variable's static modifier.
		boolean isStatic = m_getsetModel.getTargetVariable().hasModifier( ASModifier.STATIC );

		String specifiedVariableName = m_getsetModel.specifiedVariableName();

		// if the variable stays in a custom namespace, qualify its name with that namespace
		if ( !m_getsetModel.getMakeVarPrivate() && !m_getsetModel.getTargetVariable().isPublic()
					&& !m_getsetModel.getTargetVariable().isPrivate()
					&& !m_getsetModel.getTargetVariable().isInternal()
					&& !m_getsetModel.getTargetVariable().isProtected() )
		{
			specifiedVariableName = new StringBuilder( m_getsetModel.getTargetVariable().resolveNamespace(CodeModelSupport.findCompilerProjectForDefinition(m_getsetModel.getTargetVariable())).getBaseName() ).append( "::" ).append(
																																														   specifiedVariableName ).toString();
		}

		if ( m_getsetModel.specifiedDoGetter() )
		{
			// The getter's return type is the variable's declared type as it is shown in source.
			String returnType = m_getsetModel.getTargetVariable().getTypeAsDisplayString();
			String fnBody = new StringBuilder( "return " ).append( specifiedVariableName ).append( ";" ).toString();

			IFunctionTemplateElement getterTemplate = buildFunction( change, asdoc, returnType, null, specifiedVariableName, true, false, isStatic, metadatas );
			fnList.add( getterTemplate );
		}

		if ( m_getsetModel.specifiedDoSetter() )
		{
			String returnType = "void";
			String fnBody = buildSetterBody( specifiedVariableName );
			String parmType = m_getsetModel.getTargetVariable().getTypeAsDisplayString();

			String setterAsDoc = asdoc;
			// When both accessors are generated, the moved ASDoc goes to the getter and the setter
			// gets a stub @private comment; a setter alone keeps the original.
			if ( asdoc != null && m_getsetModel.specifiedDoGetter() )
			{
				setterAsDoc = buildPrivateAsDoc();
			}

			// Metadata is attached only to the getter.
			IFunctionTemplateElement setterTemplate = buildFunction( change, setterAsDoc, returnType, parmType, specifiedVariableName, false, true, isStatic, null );
			fnList.add( setterTemplate );
		}

		ReplaceEdit fnEdit = m_getsetModel.getDocModel().insertFunctionTemplates( fnList,
																						  m_getsetModel.getInsertionPointOffset(),
																						  m_getsetModel.specifiedFunctionLocationProcessor() );
		
		// insertFunctionTemplates may return null, in which case no accessor text is inserted.
		if (fnEdit != null)
			change.addEdit( fnEdit );

		// if necessary, we need to generate an import for the namespace
		GenerateGetterSetterData.NamespaceInfo ns = m_getsetModel.getGetterSetterNamespace();

		// An empty package name means the namespace needs no import.
		if ( ns.packageName.length() > 0 )
		{
			// For example, package com.example and short name myNs give com.example.myNs.
			String fqn = new StringBuilder( ns.packageName ).append( "." ).append( ns.shortName ).toString();
			AutoInsertData insertImport = m_getsetModel.getDocModel().buildInsertImport( 
			                                                                                        fqn,
			                                                                        		m_getsetModel.getInsertionPointOffset(),
			                                                                                true );
			// When buildInsertImport supplies no import data, nothing is inserted.
			if ( insertImport != null )
			{
				InsertEdit importEdit = new InsertEdit( insertImport.getOffset(), insertImport.getText() );
				change.addEdit( importEdit );
			}
		}

		// if necessary, we need to import events
		if ( m_getsetModel.getDoDispatchEvent() )
		{
			String fqn = "flash.events.Event";

			AutoInsertData insertImport = m_getsetModel.getDocModel().buildInsertImport( 
			                                                                        		fqn,
			                                                                        		m_getsetModel.getInsertionPointOffset(),
			                                                                                true );
			if ( insertImport != null )
			{
				InsertEdit importEdit = new InsertEdit( insertImport.getOffset(), insertImport.getText() );
				change.addEdit( importEdit );
			}
		}
	}

	/**
	 * Builds the setter body based on various properties. Generates a function body
	 * that is consistent with the indentation level of the insertPoint.
	 */
	@SuppressWarnings("nls")
	private String buildSetterBody( String specifiedVariableName )
	{
		// Indents are computed from the start column of the insertion line, plus one and two
		// indent levels.
		int insertionOffset = m_getsetModel.getInsertionPointOffset();
		BaseASModel docModel = m_getsetModel.getDocModel();

		if ( m_getsetModel.getDoDispatchEvent() )
		{
			try
			{
				StringBuilder body = new StringBuilder();
				int baseColumn = docModel.getStartColumnForLineAtOffset( insertionOffset );

				String newline = EditorUtility.getDelimiter( docModel, insertionOffset );
				String indent1 = WhitespaceUtility.convertColumnPlusIndentsToWhitespace( baseColumn, 1 );
				String indent2 = WhitespaceUtility.convertColumnPlusIndentsToWhitespace( baseColumn, 2 );

				// For variable _x and event "xChanged", this yields: if( _x !== value), {, _x =
				// value;, dispatchEvent(new Event("xChanged"));, }. Each part is on its own line,
				// so assignment and dispatch happen only on a real change.
				body.append( "if( " );
				body.append( specifiedVariableName );
				body.append( new StringBuilder( " !== value)" ).append( newline ).toString() );
				body.append( new StringBuilder( indent1 ).append( "{" ).append( newline ).toString() );
				body.append( new StringBuilder( indent2 ).append( specifiedVariableName ).append( " = value;" ).append( newline ).toString() );
				body.append( new StringBuilder( indent2 ).append( "dispatchEvent(new Event(\"" ).append( m_getsetModel.getEventName() ).append( "\"));" ).append(
																																							   newline ).toString() );
				body.append( new StringBuilder( indent1 ).append( "}" ).toString() );

				return body.toString();
			}
			catch ( BadLocationException e )
			{
				ActionScriptPlugin.log( e.getLocalizedMessage(), e );
				// On a bad offset, an empty body is returned instead of failing the refactoring.
				return "";
			}
		}
		else
		{
			// Without an event, the body is a single statement, for example _x = value;.
			return new StringBuilder( specifiedVariableName ).append( " = value;" ).toString();
		}
	}

	@SuppressWarnings("nls")
	private String buildPrivateAsDoc()
	{
		String newline = EditorUtility.getDelimiter( m_getsetModel.getDocModel(), m_getsetModel.getInsertionPointOffset() );
		StringBuilder s = new StringBuilder();
		s.append( "/**" );
		s.append( newline );
		s.append( " * " ).append( PRIVATE_ASDOC );
		s.append( newline );
		s.append( " */" );
		s.append( newline );

		return s.toString();
	}

	/**
	 * Creates a getter or setter template by template id. Fills in property and event_name
	 * attributes, ASDoc, name, namespace, return type, a single value parameter for setters, the
	 * static modifier and any metadata.
	 */
	@SuppressWarnings("nls")
	private IFunctionTemplateElement buildFunction
		( TextFileChange change,
		  String ASDoc,
		  String returnType,
		  String parmType,
		  String specifiedVariableName,
		  boolean isGetter,
		  boolean isSetter,
		  boolean isStatic,
		  String[] metadatas )
	{
		IFunctionTemplateElement fn = null;

		if ( isGetter )
		{
			fn = m_getsetModel.getDocModel().createFunctionTemplateElement( "com.adobe.flexide.as.core.codetemplates.generated.getter" );
		}
		else if ( isSetter )
		{
			// without a custom event, use the plain setter template
			if(m_getsetModel.getDoDispatchEvent())
				fn = m_getsetModel.getDocModel().createFunctionTemplateElement( "com.adobe.flexide.as.core.codetemplates.generated.setter_with_custom_event" );
			else
				fn = m_getsetModel.getDocModel().createFunctionTemplateElement( "com.adobe.flexide.as.core.codetemplates.generated.setter" );
		} 

		fn.setAttributeValue( "property", specifiedVariableName );
		fn.setAttributeValue( "event_name", m_getsetModel.getEventName() );

		fn.setASDoc( ASDoc );
		// Both accessors take the same name from the model, which is what pairs them as one
		// property.
		fn.setName( m_getsetModel.getGetsetName() );
		fn.setNamespace( m_getsetModel.getGetterSetterNamespace().shortName );
		fn.setReturnType( returnType );
		
		if ( parmType != null ) 
		{
			fn.addParameter("value", parmType);
		}
		fn.setIsGetter(isGetter);
		fn.setIsSetter(isSetter);
		if ( isStatic ) fn.addModifier( IASKeywordConstants.STATIC );
		
		if ( metadatas != null && metadatas.length > 0 )
		{
			for( int i = 0; i < metadatas.length; i++ ) 
			{
				fn.addMetadata(metadatas[i]);
			}
		}
		return fn;
	}

	/**
	 * Runs workspace edit validation for the given files, with the active shell as UI context, and
	 * stores the returned status in result.
	 */
	protected class FileValidator implements IWorkspaceRunnable
	{
		private IFile[] fFiles;

		public IStatus result;

		public FileValidator( IFile[] files )
		{
			fFiles = files;
		}

		public void run( IProgressMonitor monitor ) throws CoreException
		{
			result = ResourcesPlugin.getWorkspace().validateEdit( fFiles, FlexProjectCore.getActiveShell() );
		}
	}
}
