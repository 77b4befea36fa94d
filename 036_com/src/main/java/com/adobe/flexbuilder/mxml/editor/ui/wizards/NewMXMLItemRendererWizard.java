package com.adobe.flexbuilder.mxml.editor.ui.wizards;

import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import com.adobe.flexbuilder.editors.derived.resourcepicker.IContainerFilter;
import com.adobe.flexbuilder.mxml.editor.code.RendererUtility;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizard;
import com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizardPage;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.utils.ContainerFilterFactory;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.ui.ActionScriptNameValidator;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;
import com.adobe.flexide.mxml.core.filetemplates.generator.IMXMLComponentContentGenerator;
import com.adobe.flexide.mxml.core.filetemplates.generator.IMXMLMobileComponentContentGenerator;
import com.adobe.flexide.mxml.core.filetemplates.generator.MXMLFileContentGeneratorFactory;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * Item renderer wizard that can be opened from code with a default name, a template id and an
 * open-after-creation flag; after finishing, the created file is available from getGeneratedFile.
 */
public class NewMXMLItemRendererWizard extends AbstractNewFlexFileWizard {
	
	/** Default name to display */
	private String 					fDefaultName 				= "";
	/** Generated file handle used to return generated file. It is used by instantiating client */
	private IFile 					fGeneratedFile 				= null;
	/** Main wizard page */
	private NewMXMLItemRendererWizardPage fWizardPage;
	/** Id of the mxml file template to use when item renderer is created. */
	private String 					fMXMLTemplateId 			= null;
	/** True if the created should be opened in editor after creation */
	private boolean					fOpenFileAfterCreation;
		
	
	public NewMXMLItemRendererWizard()
	{
		// No default name and no template id; the file is opened after creation.
		this(null, null, true);
	}
	
	/**
	 * @param defaultName Default name to display in <b>New MXML Item Renderer</b> page
	 * @param templateId Id of the mxml file template to use when item renderer is created.
	 * @param openFileAfterCreation True if the created item renderer should be opened in editor after creation
	 */
	public NewMXMLItemRendererWizard(String defaultName, String templateId, boolean openFileAfterCreation)
	{
		fDefaultName = defaultName;
		fMXMLTemplateId = templateId;
		fOpenFileAfterCreation = openFileAfterCreation;
	}
	
	/**
	 * @return Generated item renderer file handle or null if component file were not created
	 * by the wizard operation
	 */
	public IFile getGeneratedFile()
	{
		return fGeneratedFile;
	}
	
	/**
	 * @return True if created item renderer should be opened in editor after creation.
	 */
	public boolean shouldOpenNewFile()
	{
		return fOpenFileAfterCreation;
	}
		
    /**
     * Creates the page controls for the wizard.
     */
    @Override
    public void createPageControls(Composite pageContainer) 
    {
        super.createPageControls(pageContainer);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.adobe.flexbuilder.help.NewMXMLItemRendererWizard");
    }
    
    /**
     * Gets the file type name description that should be used in the wizard.
     * 
     * @return String the file type name description.
     */
    protected String getFileTypeNameDescription()
    {
        return MXMLMessages.getString("NewMXMLItemRendererWizard.FileTypeNameDescription");
    }
    
    /**
     * Gets the Project wizard type that should be used in the wizard.
     * 
     * @return String the project wizard type description.
     */
    protected String getRequiredProjectWizardType()
    {
        return MXMLMessages.getString("NewMXMLItemRendererWizard.RequiredProjectTypeForItemRenderer");
    }

    /**
     * Gets the file type name title that should be used in the wizard.
     * 
     * @return String the file type name title.
     */
    protected String getFileTypeNameTitle()
    {
        return MXMLMessages.getString("NewMXMLItemRendererWizard.FileTypeNameTitle");
    }

    /**
     * Returns IContainerFilter for Flex 4 projects.
     * 
     * @return Filter for Flex 4 projects.
     */
    protected IContainerFilter getContainerFilter()
    {
        return ContainerFilterFactory.getFlex4ProjectFilter(false, false);
    }
    
    /**
     * @param pageName Name of the main wizard page.
     * @param selection Current selection at the time of wizard activation.
     * @return Main wizard page, or null if there is no selection.
     */
    protected AbstractNewFlexFileWizardPage createMainWizardPage(String pageName, IStructuredSelection selection)
    {
    	// With a null selection no page is created and fWizardPage stays null.
    	if(null != selection){
			IProject selectedEclipseProject = EditorUtility.getDefaultEclipseProject(selection);
			// The page type is chosen once, from the project of the selection; the mobile page is
			// used when that project supports mobile item renderers.
			if (RendererUtility.isSupportMobileItemRenderers(selectedEclipseProject)) {
				fWizardPage = new NewMXMLMobileItemRendererWizardPage(pageName, selection, getContainerFilter(), fDefaultName);
			} else {
				fWizardPage = new NewMXMLItemRendererWizardPage(pageName, selection, getContainerFilter(), fDefaultName);    		
			}
			return fWizardPage;
    	}
        return null;
    }
    
    @Override
    public boolean performFinish()
    {
        // Mobile page settings are committed before the superclass finish generates the file, so
        // the last control state ends up in the generated content.
        if (fWizardPage instanceof NewMXMLMobileItemRendererWizardPage) {
        	((NewMXMLMobileItemRendererWizardPage)fWizardPage).commitChanges();
        }
    	boolean wasAutoBuild = false;
        try
        {
            // For creating a file, we want to disable autobuild for now.
            wasAutoBuild = FlexProjectUI.setAutoBuild(false);
        }
        catch (CoreException e)
        {
            GlobalLog.log(null, e);
        }
        
        try
        {
            boolean retVal = super.performFinish();
            
            IFile file = getMainFile();
            // Stored even when retVal is false, so callers read whatever getMainFile returns.
            fGeneratedFile = file;
            addFileToLibraryIncludeList(file);
            
            return retVal;
        }
        finally
        {
            if (wasAutoBuild)
            {
                try
                {
                    FlexProjectUI.setAutoBuild(true);
                }
                catch (CoreException e)
                {
                    GlobalLog.log(null, e);
                }
            }
        }
    }
    
	/**
	 * Desktop item renderer page; the template id picked in the control is written back into the
	 * wizard's fMXMLTemplateId.
	 */
	class NewMXMLItemRendererWizardPage extends AbstractNewMXMLFileWizardPage implements Observer{
		
		private MXMLItemRendererControl itemRendererControl;
		
		/** The content generator associated with this page. */
        protected IMXMLComponentContentGenerator fContentGenerator;
				
		/**
		 * A non-null defaultFileName becomes the initial name in the page's file name field.
		 */
		public NewMXMLItemRendererWizardPage( String pageName, IStructuredSelection selection, IContainerFilter filter,  String defaultFileName) {
			super(pageName, selection, filter);
			if (defaultFileName != null)
				getModel().setElementName(defaultFileName);
		}
		
		/**
		 * Sets the description of the page to the initial text.
		 */
		protected void resetDescription() {
			setDescription(MXMLMessages.getString("NewMXMLItemRendererWizard.FileTypeNameDescription"));
		}
		
		/**
		 * Gets or creates the content generator.
		 * 
		 * @return IMXMLComponentContentGenerator The MXML content generator.
		 */
		@Override
		protected IMXMLComponentContentGenerator getMXMLFileContentGenerator()
		{
			// The generator keeps the template id it was created with; later changes reach it
			// through setTemplateId in update.
			if (fContentGenerator == null)
				fContentGenerator = MXMLFileContentGeneratorFactory.newMXMLComponentContentGenerator(fMXMLTemplateId);
			return fContentGenerator;
		}
	
		/**
		 * Gets the content for the new MXML file.
		 * 
		 * @return String The new file content.
		 */
		protected String getFileContents() 
		{
			IMXMLComponentContentGenerator contentGenerator = getMXMLFileContentGenerator();
			return contentGenerator.generateFileContent();
		}
	
		/**
		 * Where we want the cursor when the file is opened.
		 * 
		 * @return int The cursor position in the file.
		 */
		public int getCursorPosition()
		{
	    	return getMXMLFileContentGenerator().getCursorOffset();
	    }
		
		/**
		 * Gets the ActionScript project associated with the currently selected Eclipse 
		 * project.
		 * @return IActionScriptProject the currently selected ActionScript project.
		 */
		protected IActionScriptProject getASProject()
		{
			IProject eclipseProject = getSelectedEclipseProject();
			// The project is loaded through the load service before the ActionScript project is
			// looked up.
			CMLoadServiceProvider.getLoadService().loadProject(eclipseProject, ActionScriptPlugin.getDefault().getWorkbench().getDisplay().getActiveShell());
			IActionScriptProject asProject = ActionScriptCore.getProject(eclipseProject);
			assert asProject != null : "Only ActionScript projects should be selectable in wizard";
			return asProject;
		}

		@Override
		protected String getQualifiedName() {
			// Always null: an item renderer has no base component chosen on this page.
			return null;
		}
		
		/**
		 * Factory method called by the super-class that allows subclasses to insert controls in between 
		 * the file name control and the drop-down list.
		 * 
		 * @param parent The parent composite for the wizard.
		 */
		@Override
		protected void createAdditionalControls(Composite parent) {
			resetDescription();
			IProject currentProject = getSelectedEclipseProject();
	        CMLoadServiceProvider.getLoadService().loadProject(currentProject, FlexBuilderProjectUI.getDefault().getWorkbench().getDisplay().getActiveShell());
			
			itemRendererControl = new MXMLItemRendererControl(fMXMLTemplateId, currentProject);
			
			itemRendererControl.addObserver(this);
			itemRendererControl.createControl(parent);
		}
		
		/**
		 * Gets the file type name that should be used in the wizard.
		 * @return String the file type name.
		 */
		@Override
		protected String getFileTypeName()
		{
			throw new RuntimeException("Not yet implemented."); 
		}
		
		/**
		 * Responds to update messages from the item renderer control.
		 * @param o The object requesting the update.
		 * @param arg The update parameters.
		 */
		public void update(Observable o, Object arg) {
			if (o.equals(itemRendererControl)) {
				fMXMLTemplateId =  itemRendererControl.getSelectedTemplateId();
				getMXMLFileContentGenerator().setTemplateId(fMXMLTemplateId);
			}
		}
	}
	
	
	/**
	 * Mobile variant of the page. Its fContentGenerator and itemRendererControl fields hide the
	 * ones of the same names in the parent, so the parent's fields stay unset here.
	 */
	class NewMXMLMobileItemRendererWizardPage extends NewMXMLItemRendererWizardPage {
		
		/** The content generator associated with this page. */
        protected IMXMLMobileComponentContentGenerator fContentGenerator;

        private MXMLItemRendererControl itemRendererControl;
		
		public NewMXMLMobileItemRendererWizardPage( String pageName, IStructuredSelection selection, IContainerFilter filter,  String defaultFileName) {
			super(pageName, selection, filter, defaultFileName);			
		}

		/**
		 * Gets or creates the content generator.
		 * 
		 * @return IMXMLMobileComponentContentGenerator The MXML Mobile content generator.
		 */
		@Override
		protected IMXMLComponentContentGenerator getMXMLFileContentGenerator() {
			// Creates the mobile generator from the template id known at this moment.
			if (fContentGenerator == null)
				fContentGenerator = MXMLFileContentGeneratorFactory.newMXMLMobileComponentContentGenerator(fMXMLTemplateId);
			return fContentGenerator;
		}
		
		/**
		 * Gets the content for the new MXML file.
		 * 
		 * @return String The new file content.
		 */
		@Override
		protected String getFileContents() 
		{
			IMXMLComponentContentGenerator contentGenerator = getMXMLFileContentGenerator();
			return contentGenerator.generateFileContent();
		}
		
		/**
		 * Factory method called by the super-class that allows subclasses to insert controls in between 
		 * the file name control and the drop-down list.
		 * 
		 * @param parent The parent composite for the wizard.
		 */
		@Override
		protected void createAdditionalControls(Composite parent) {
			resetDescription();
			IProject currentProject = getSelectedEclipseProject();
	        CMLoadServiceProvider.getLoadService().loadProject(currentProject, FlexBuilderProjectUI.getDefault().getWorkbench().getDisplay().getActiveShell());
			itemRendererControl = new MXMLItemRendererControl(fMXMLTemplateId, currentProject);
			
			itemRendererControl.addObserver(this);
			itemRendererControl.createControl(parent);
		}
		
		/**
		 * Responds to update messages from the item renderer control.
		 * 
		 * @param o The object requesting the update.
		 * @param arg The update parameters.
		 */
		@Override
		public void update(Observable o, Object arg) {
			if (o.equals(itemRendererControl)) {
				fMXMLTemplateId =  itemRendererControl.getSelectedTemplateId();
				getMXMLFileContentGenerator().setTemplateId(fMXMLTemplateId);
				
				// A plain mobile renderer is generated as ActionScript extending
				// spark.components.LabelItemRenderer, with comments, and the icon options are
				// disabled.
				if ("com.adobe.flexide.as.core.filetemplates.mobile_itemrenderer".equals(fMXMLTemplateId)) {
					itemRendererControl.disableMobileIconItemRendererControl();
					fContentGenerator.setGenerateActionScript(true);
					fContentGenerator.getActionScriptClassModel().setSuperClassName("spark.components.LabelItemRenderer");
					fContentGenerator.getActionScriptClassModel().setGenerateComments(true);
				} else if ("com.adobe.flexide.mxml.core.filetemplates.mobile_icon_itemrenderer".equals(fMXMLTemplateId)) {
					// With several images selected, the generator's template is swapped for the
					// multi-image variant, while fMXMLTemplateId keeps the id the control
					// reported.
					if (itemRendererControl.isMultiImageType()) {
						getMXMLFileContentGenerator().setTemplateId("com.adobe.flexide.mxml.core.filetemplates.multi_image_mobile_icon_itemrenderer");
					}
					
					itemRendererControl.enableMobileIconItemRendererControl();
					fContentGenerator.setDecoratorHasMultiImage(itemRendererControl.isMultiImageType());
					fContentGenerator.setFxgs(itemRendererControl.getFXGs());
					fContentGenerator.setWidth(itemRendererControl.getIconWidth());
					fContentGenerator.setHeight(itemRendererControl.getIconHeight());
					
					fContentGenerator.setGenerateActionScript(false);
					fContentGenerator.setDecoratorClass(itemRendererControl.getDecoratorClass());
					fContentGenerator.setIconField(itemRendererControl.getIconField());
					fContentGenerator.setLabelField(itemRendererControl.getLabelfield());
					fContentGenerator.setMessageField(itemRendererControl.getMessagefield());
				}
			}
		}
		
		/**
		 * Validates that the file name meets naming conventions. ActionScript
		 * files are checked with the ActionScript name validator.
		 * 
		 * @param fileName The name of the file we are trying to create.
		 * @return String An error message if the file is not properly named.
		 */
		@Override
		protected String validateFileName ( String fileName )
		{
			// When the class model's extension is ".as", the ActionScript file name rules apply;
			// otherwise the MXML rules of the superclass.
			if ( getMXMLFileContentGenerator().getActionScriptClassModel().getFileExtension().equals( ".as" ) )
			{
				return ActionScriptNameValidator.validateFileName(fileName);
			}
			return super.validateFileName(fileName);
		}

		/**
		 * disconnect from page widget components
		 * so that they won't cause problems during 
		 * dispose of the page.
		 */
		public void commitChanges() {
			// Observers are dropped first so that later widget events reach neither page; the
			// direct update call then pushes the final control state once.
			itemRendererControl.deleteObservers();
			update(itemRendererControl, null);
		}
	}
}
