/*
 * Opens the new-skin wizard for the current MXML selection, from either design view or code view.
 * Callers first install the design editor and model, or the code editor, and `run` then dispatches
 * on which fields are set. In copy mode the wizard is given the skin class currently applied, so
 * it starts from that skin; in blank mode it is given null. The design path works from the single
 * selected model item. The code path works either from the tag at the caret, looked up through the
 * code model, or from the single selected item, depending on whether the design model is valid.
 */
package com.adobe.flexbuilder.mxml.editor.ui.actions;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.mxml.DefaultMXMLProvider;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.mxml.MXMLOffsetInformation;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.mxml.editor.MXMLSkinUtils;
import com.adobe.flexbuilder.mxml.editor.code.MXMLCodeEditor;
import com.adobe.flexbuilder.mxml.editor.design.GenerateSkinProvider;
import com.adobe.flexbuilder.mxml.editor.design.IMXMLDesignViewController;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignEditor;
import com.adobe.flexbuilder.mxml.editor.ui.wizards.NewMXMLSkinWizard;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

public class GenerateSkinAction extends Action
{
    private MXMLCodeEditor mCodeEditor = null;
	private MXMLDesignEditor mDesignEditor = null;
	private IMXMLModel m_MXMLModel = null;
	/**
	 * Fixed at construction; decides whether the wizard receives the existing skin class to copy
	 * or null for a blank skin.
	 */
	private boolean isCopyOfSkin = false;
    
	/**
	 * Create the action to be run in either Design or Code View. 
	 * @param isCopySkinAction true if creating an action to copy an existing skin. False if generating a blank skin.
	 */
	public GenerateSkinAction( boolean isCopySkinAction )
    {
        // The label defaults to the generate-skin text and is replaced by the blank-skin text when
        // the action is not a copy.
        super( com.adobe.flexbuilder.mxml.editor.design.Messages.getString( "ModifyActions.GenerateSkin" ) );
        if ( !isCopySkinAction )
        	super.setText( com.adobe.flexbuilder.mxml.editor.design.Messages.getString( "ModifyActions.BlankSkin" ) );
        isCopyOfSkin = isCopySkinAction;
    }	
    
    /*
     * Check if in Design View or Code View by checking for valid data members.
     * Take action accordingly. 
     */
    public void run()
    {
		// The design-view state takes priority: if both the design editor and the model are
		// installed, the code editor is ignored. If the controller is null, nothing happens.
		if ( mDesignEditor != null && m_MXMLModel != null )
		{
			IMXMLDesignViewController controller = mDesignEditor.getController();
			if ( controller != null )
				runDesignAction( controller );
		}
		else if ( mCodeEditor != null )
			runCodeViewAction();
    }
    
    /*
     * Sets the design editor and model the action runs against
     * when it is run from design view.
     */
    public void installDesignAction( MXMLDesignEditor editor, IMXMLModel mxmlModel )
    {
		mDesignEditor = editor;
		m_MXMLModel = mxmlModel; 
    }

    public void uninstallDesignAction()
    {
    	// With both cleared, `run` falls through to the code-view path if a code editor has been
    	// installed.
    	mDesignEditor = null;
    	m_MXMLModel = null;    	
    }

    public void installCodeAction( MXMLCodeEditor editor )
    {
    	mCodeEditor = editor;
    }

	/*
     * Launch the GenerateSkin wizard. 
     * @param controller the @link IMXMLDesignViewController
     */
    private void runDesignAction( IMXMLDesignViewController controller )
    {
		// The wizard opens only for exactly one selected item; an empty or multiple selection does
		// nothing.
		if( m_MXMLModel.getSelectionProvider().getSelection().size() == 1 )
		{
			GenerateSkinProvider provider = new GenerateSkinProvider( m_MXMLModel, controller );
			IMXMLItem item = provider.getSelectedItem();			
			String skinClassToCopy = null;
			
			// if copying an existing skin then get the skin class to copy
			if ( isCopyOfSkin )
			{				
				// In blank mode `skinClassToCopy` stays null, so the wizard starts an empty skin.
				skinClassToCopy = provider.getSkinClassProperty();
			}
			
			// No code editor is passed, because this path works from the design model's selected
			// item.
			NewMXMLSkinWizard wizard = new NewMXMLSkinWizard( null, provider.getHostComponent(), skinClassToCopy, item, null );
			wizard.init( PlatformUI.getWorkbench(), new StructuredSelection() );
             WizardDialog dialog = new WizardDialog( PlatformUI.getWorkbench().getDisplay().getActiveShell(), wizard );
             dialog.create();
             dialog.open();
		}
    }
	
	/*
	 * This presents the wizard to create a new skin file
	 * when the user selected generate skin or copy skin
	 * from code view. 
	 */
	public void runCodeViewAction()
	{		
		if ( mCodeEditor != null )
		{
			try
			{
				// The selection is read up front but is only used when the design model is valid.
				DesignModelSelection selection = mCodeEditor.getDesignModel().getSelectionProvider().getSelection();
				IFlexDocument document = mCodeEditor.getCurrentActiveDocument();

				// When the design model is not valid, item selection cannot be used, so the host
				// component is taken from the text at the insertion point instead.
				if( !mCodeEditor.getDesignModel().isValid() )
				{
					if ( document instanceof IMXMLDataProvider )
					{
						int offset = mCodeEditor.getInsertionPointOffset();						
						String hostCompQName = null;
						String skinClass = null;
						
						// Code-model access is serialized on the shared lock object. The wizard is
						// opened after this block, so the lock is not held while the dialog is
						// shown.
						synchronized( CMFactory.getLockObject() )
						{
							MXMLOffsetInformation offsetInfo = new MXMLOffsetInformation( offset, (IMXMLDataProvider)document );
					        IProject cmProject = CMFactory.getManager().getProjectFor( EditorUtility.getActiveProject() );
					        ITagInformationIndex tagIndex = (ITagInformationIndex) cmProject.getIndex( "tagInfo" );
					        
							// If the tag index is missing, `hostCompQName` and `skinClass` stay
							// null and the wizard still opens with nothing filled in.
							if ( tagIndex != null ) 
					        {				        	                                		
		        			ITagInformation tagInfo = tagIndex.getTagInformation( 
		        					offsetInfo.getTagName(), 
		        					document instanceof IMXMLDataProvider ? (IMXMLDataProvider)document : (IMXMLDataProvider)new DefaultMXMLProvider( cmProject ) );
		
		        			// The host component is the qualified name of the class that the tag
		        			// at the caret maps to.
		        			IClassDefinition tagClass = tagInfo.getClassForTag();
		        			hostCompQName = tagClass.getQualifiedName();		        							
		        			
		        			if ( isCopyOfSkin )
		        			{
		        				// get the skinClass currently associated with offset
		        				skinClass = MXMLSkinUtils.getHostComponentForOffset( offset );
		        			}		        				
					    }
						}
						
		     			// No model item is available on this path, so null is passed for it,
		     			// together with the code editor.
		     			NewMXMLSkinWizard wizard = new NewMXMLSkinWizard( null, hostCompQName, skinClass, null, mCodeEditor );
		     			wizard.init( PlatformUI.getWorkbench(), new StructuredSelection() );
		             WizardDialog dialog = new WizardDialog( PlatformUI.getWorkbench().getDisplay().getActiveShell(), wizard );                      
		             dialog.create();
		             dialog.open();					
					}
				}
				else if( selection != null && !selection.isEmpty() && selection.getMXMLItems().size() == 1 )
				{
					IMXMLItem item = selection.getMXMLItems().get(0);
					org.eclipse.core.resources.IProject project = EditorUtility.getActiveProject();
					// Only copy mode looks up the skin already applied to the item in the active
					// project.
					String mySkin = isCopyOfSkin ? MXMLSkinUtils.getAppliedSkin( project, item ) : null;
					String skinItem = MXMLSkinUtils.getHostComponent( item );					

					NewMXMLSkinWizard wizard = new NewMXMLSkinWizard( null, skinItem, mySkin, item, mCodeEditor );
					wizard.init( PlatformUI.getWorkbench(), new StructuredSelection() );
		         WizardDialog dialog = new WizardDialog( PlatformUI.getWorkbench().getDisplay().getActiveShell(), wizard );                      
		         dialog.create();
		         dialog.open();
				}
			}
			catch(Exception ex)
			{
				// Any exception during the lookup or the wizard launch is printed and swallowed,
				// so the action simply does nothing further.
				ex.printStackTrace();	
			}
		}
	}	
}
