package com.adobe.flexbuilder.mxml.editor.ui.actions;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.mxml.editor.MXMLSkinUtils;
import com.adobe.flexbuilder.mxml.editor.code.MXMLCodeEditor;
import com.adobe.flexbuilder.mxml.editor.design.GenerateSkinProvider;
import com.adobe.flexbuilder.mxml.editor.design.IMXMLDesignViewController;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignEditor;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.EditorUtility;

import java.text.MessageFormat;

import org.eclipse.jface.action.Action;

/*
 * Opens the definition of the skin class applied to the selected
 * component, from design view or code view.
 */
public class GoToSkinDefinitionAction extends Action
{    
    private MXMLCodeEditor mCodeEditor = null;
	private MXMLDesignEditor mDesignEditor = null;
	private IMXMLModel m_MXMLModel = null;
    
	public GoToSkinDefinitionAction()
    {
        super( com.adobe.flexbuilder.mxml.editor.design.Messages.getString( "ModifyActions.EditSkin" ) );
    }
    
    /*
     * Check if in Design View or Code View by checking for valid data members.
     * Take action accordingly. 
     */
    public void run()
    {
		// Same dispatch as GenerateSkinAction: design view first, code view only when the design
		// state is not installed.
		if ( mDesignEditor != null && m_MXMLModel != null )
		{
			IMXMLDesignViewController controller = mDesignEditor.getController();
			if ( controller != null )
				runDesignAction();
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
    	mDesignEditor = null;
    	m_MXMLModel = null;    	
    }

    public void installCodeAction( MXMLCodeEditor editor )
    {
    	mCodeEditor = editor;
    }
    
    public void uninstallCodeAction()
    {
    	mCodeEditor = null;    	
    }    

	/*
     * If there is a skin class open its definition 
     */
    private void runDesignAction()
    {
		// Requires exactly one selected item in design view.
		if( m_MXMLModel.getSelectionProvider().getSelection().size() == 1 && m_MXMLModel.getSelectionProvider().getSelection().size() == 1 )
		{
			IMXMLDesignViewController controller = null;
			if ( mDesignEditor.getController() != null )
				controller = mDesignEditor.getController( );
			
			GenerateSkinProvider provider = new GenerateSkinProvider( m_MXMLModel, controller );
			String className = provider.getSkinClassProperty();
			
			// A null skin class property means nothing opens and no error is shown.
			if( className != null )
				openDefinitionInEditor( className, (IMXMLItem)m_MXMLModel.getSelectionProvider().getSelection().getFirstElement() );
		}
    }
	
	/*
	 * Opens the skin applied to the single item
	 * selected in code view.
	 */
	private void runCodeViewAction()
	{	
		if ( mCodeEditor != null )
		{
			try
			{
				DesignModelSelection selection = mCodeEditor.getDesignModel().getSelectionProvider().getSelection();				
					
				if( selection != null && !selection.isEmpty() && selection.getMXMLItems().size() == 1 )
				{						
					IMXMLItem item = selection.getMXMLItems().get(0);
						
					String mySkin = MXMLSkinUtils.getAppliedSkin( EditorUtility.getActiveProject(), item );
						
					openDefinitionInEditor( mySkin, item );							
				}
			}
			catch( Exception ex )
			{
				ex.printStackTrace();	
			}
		}
	}

	/*
     * Looks up the class matching fQName in the active project's code model and
     * opens its definition in an editor; shows an error naming item if it can't be found. 
     */
    private void openDefinitionInEditor( String fQName, IMXMLItem item )
    {
    	ASDefinition def = null;
    	
		// The class index is read while holding the shared code model lock; opening the editor
		// happens afterwards, outside it.
		synchronized( CMFactory.getLockObject() )
		{
			IProject project = CMFactory.getManager().getProjectFor( EditorUtility.getActiveProject() );
			// With no code model project, def stays null and the not-found error is shown.
			if ( project != null )
			{
				IClassNameIndex index = (IClassNameIndex)project.getIndex( "className" );
				IClassDefinition skinClass = index.getByQualifiedName( fQName );
				
				if ( skinClass != null )
					def = new ASDefinition( skinClass );				
			}
		}
		
		if( def != null )
			LookupManager.openDefinitionInEditor( def );
		else
		{							
			String error = MessageFormat.format( com.adobe.flexbuilder.mxml.editor.design.Messages.getString( "MXMLDesignEditor.skinFileNotFoundError" ), item.getName().getName() ); //$NON-NLS-1$
			MXMLSkinUtils.showSkinErrorMessage( com.adobe.flexbuilder.mxml.editor.design.Messages.getString( "MXMLDesignEditor.problemGeneratingSkinFileTitle" ), error ); //$NON-NLS-1$
		}
	}
}
