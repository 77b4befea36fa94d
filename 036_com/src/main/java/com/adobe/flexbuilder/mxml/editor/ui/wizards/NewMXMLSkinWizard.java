/*
 * Runs a new-file wizard that creates an MXML skin, optionally seeded with a host component and a
 * skin class to copy. The outer wizard stores the initial values from its constructor and hands
 * them to the page in createPageControls. The page passes these values to its skin content
 * generator and to an MXMLSkinControl that it observes. Each change in the control is copied into
 * the generator, and the page is revalidated. On finish, auto build is turned off while super
 * creates the file, and the file is added to the library include list. The skin class property is
 * then set, and auto build is restored.
 */
package com.adobe.flexbuilder.mxml.editor.ui.wizards;

import com.adobe.flexbuilder.editors.derived.resourcepicker.IContainerFilter;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.MXMLSkinUtils;
import com.adobe.flexbuilder.mxml.editor.code.MXMLCodeEditor;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizard;
import com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizardPage;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.utils.ContainerFilterFactory;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.mxml.core.filetemplates.generator.IMXMLComponentContentGenerator;
import com.adobe.flexide.mxml.core.filetemplates.generator.IMXMLSkinFileContentGenerator;
import com.adobe.flexide.mxml.core.filetemplates.generator.MXMLFileContentGeneratorFactory;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class NewMXMLSkinWizard extends AbstractNewFlexFileWizard
{
	
	/**
	 * Set by createMainWizardPage and used by createPageControls to pass the initial values on.
	 */
	private NewMXMLSkinWizardPage skinWizardPage;
	private String initialHostComponent;
	private String initialCopyOfSkin;
	/**
	 * True when initialCopyOfSkin is to be handed to the page; the five-argument constructor can
	 * set it with a null skin name.
	 */
	private boolean haveInitialCopyExistingSkin;

	private String initialFileName;
	/**
	 * Item whose skin class property is set after finish; when null, the code editor route is used
	 * first.
	 */
	private IMXMLItem currentSelectedItem;
	private MXMLCodeEditor codeEditor;

	private class NewMXMLSkinWizardPage extends AbstractNewMXMLFileWizardPage implements Observer
	{
			
		/**
		 * Shared by all page methods and created lazily by getMXMLFileContentGenerator.
		 */
		private IMXMLSkinFileContentGenerator contentGenerator;
		
        private MXMLSkinControl skinControl = null;  

		private final String EMPTY_STRING = ""; //$NON-NLS-1$

		/**
		 * An empty string means no initial value; the setters can replace it with any string, null
		 * included.
		 */
		private String initHostComp = EMPTY_STRING;
		private String initCopyOf = EMPTY_STRING;

		
		public NewMXMLSkinWizardPage(String pageName, IStructuredSelection selection, IContainerFilter containerFilter, String initialFileName)
		{
			super(pageName, selection, containerFilter);
			
			// Defaults are to keep ActionScript style code and to copy an existing skin; stored
			// preference values override them.
			MXMLPlugin.getDefault().getPreferenceStore().setDefault("newMXMLSkinWizardStripAS", false); //$NON-NLS-1$
			MXMLPlugin.getDefault().getPreferenceStore().setDefault("newMXMLSkinWizardCopySkin", true); //$NON-NLS-1$
	       	
			// The file name field is prefilled only when a name was given.
			if (initialFileName != null)
			{
				getModel().setElementName(initialFileName);
			}
		}

		@Override
		protected IMXMLComponentContentGenerator getMXMLFileContentGenerator()
		{
			if (contentGenerator == null)
			{
				contentGenerator = MXMLFileContentGeneratorFactory.newMXMLSkinGenerator();
			}
			
			return contentGenerator;
		}

		
		protected void initFromSelection(IStructuredSelection selection, IContainer root)
		{
			
			super.initFromSelection(selection, root);
			
			// The generator gets the initial host, the copy-of value and the stored strip
			// preference before any control exists.
			boolean defaultStripAS = MXMLPlugin.getDefault().getPreferenceStore().getBoolean("newMXMLSkinWizardStripAS"); //$NON-NLS-1$
			
			IMXMLSkinFileContentGenerator generator = (IMXMLSkinFileContentGenerator)getMXMLFileContentGenerator();
			
			generator.setHostComponent(initHostComp);
			generator.setSkinClassToCopy(initCopyOf);
			generator.setStripActionScriptStyleCode(defaultStripAS);
		}

		@Override
		protected boolean validatePage()
		{
			
			IActionScriptProject asProject = this.getSelectedActionScriptProject();
			
			if (asProject != null)
			{
				boolean isFlexBased = (asProject instanceof IFlexBasedProject);
				
				asProject.isSDK4MXOnlyProject();
			}
			
			// skinControl is null until createAdditionalControls runs; a failing status becomes
			// the error message and skips the base checks.
			if (skinControl != null)
			{
				IStatus status = skinControl.validateControls();
				if (!status.isOK())
				{
					setErrorMessage(status.getMessage());
					return false;
				}
			}

			return super.validatePage();
			
		}		
	
        @Override
        protected String getFileTypeName()
        {
            return MXMLMessages.getString("NewMXMLComponentWizard.mxmlComponents"); //$NON-NLS-1$
        }
        
		
		@Override
		protected void createAdditionalControls(Composite parent)
		{
			boolean defaultCopySkin = MXMLPlugin.getDefault().getPreferenceStore().getBoolean("newMXMLSkinWizardCopySkin"); //$NON-NLS-1$

			// Example: a null initCopyOf gives false, an empty string keeps the stored preference,
			// and any other value gives true, since the last test is then true.
			defaultCopySkin = (initCopyOf == null) ? false : (initCopyOf.equals(EMPTY_STRING)) ? defaultCopySkin : (initCopyOf != null);
			
			// Reads contentGenerator directly, so it relies on the generator having been created
			// already, as initFromSelection does through getMXMLFileContentGenerator.
			skinControl = new MXMLSkinControl(defaultCopySkin, contentGenerator.getStripActionScriptStyleCode(), contentGenerator)
			{
				@Override
				protected IProject getCurrentProject()
				{
					return NewMXMLSkinWizardPage.this.getSelectedEclipseProject();
				}

				@Override
				protected IActionScriptProject getASProject()
				{
					return NewMXMLSkinWizardPage.this.getSelectedActionScriptProject();
				}
				
			};
			// The page registers as observer before the widgets are built, so every later change
			// reaches update.
			skinControl.addObserver(this);		
			skinControl.createControl(parent);
			// The initial values are pushed into the control only after createControl, because
			// they fill its widgets.
			skinControl.setDuplicateExistingSkin(initCopyOf);
			skinControl.setHostComponentText(initHostComp);
		}		
		
		@Override
		public void selectedDestinationChanged()
		{
			super.selectedDestinationChanged();
			if (skinControl != null)
			{
				// The control is told about the new project after the base page has updated its
				// selection.
				skinControl.handleProjectChanged();
			}
		}
		
		@Override
		protected void filenameChanged()
		{
			super.filenameChanged();	
			
			// Keeps the generator's main file name in step with the file name field.
			contentGenerator.setMainFileName(getMainFileName());
		}		
		
		public void update(Observable o, Object arg)
		{
			// Only notifications from skinControl are handled: the three values are copied into
			// the generator and page completion is recomputed.
			if (o.equals(skinControl))
			{
				contentGenerator.setHostComponent(skinControl.getHostComponentText());
				contentGenerator.setSkinClassToCopy(skinControl.getDuplicateExistingSkin());
				contentGenerator.setStripActionScriptStyleCode(skinControl.getRemoveActionScriptStyleCode());
				setPageComplete(validatePage());
			}
		}
		
		protected String getFileContents()
		{
			String skinToCopy = skinControl.getDuplicateExistingSkin();

			// Null means there is no skin to copy; otherwise a missing source file shows an error
			// dialog, and content is still generated.
			if (skinToCopy != null)
			{
				IPath skinFilePath = contentGenerator.getSkinSourceFilePath();
				if (skinFilePath == null || !skinFilePath.toFile().exists())
				{
					MessageDialog.openError(getShell(), 
							MXMLMessages.getString("MXMLSkinControl.error.cantFindSkinTitle"), //$NON-NLS-1$
							MXMLMessages.getString("MXMLSkinControl.error.cantFindSkinDescription")); //$NON-NLS-1$
				}
			}

			return contentGenerator.generateFileContent();
		}

		@Override
		protected String getQualifiedName()
		{
			// No qualified class name is supplied for a skin.
			return null;
		}
        
        @Override
        public IFile createMainFile()
        {
        	// Preferences are saved only after the file has been created by super.
        	IFile file = super.createMainFile();
        	
    		// store defaults in preferences after item creation.
    		savePrefs();
        	
        	return file;
        }
        
		protected void savePrefs()
		{
			MXMLPlugin.getDefault().getPreferenceStore().setValue(
					"newMXMLSkinWizardStripAS", skinControl.getRemoveActionScriptStyleCode()); //$NON-NLS-1$

			// The copy-skin preference stores whether any skin was chosen to duplicate, not which
			// one.
			MXMLPlugin.getDefault().getPreferenceStore().setValue(
					"newMXMLSkinWizardCopySkin", skinControl.getDuplicateExistingSkin() != null); //$NON-NLS-1$
			
		}		
		
		public void setInitialHostComponent(String initialHostComponent)
		{
			initHostComp = initialHostComponent;
		}
		
		public void setInitialCopyOfSkin(String initialCopyOfSkin)
		{
			initCopyOf = initialCopyOfSkin;
		}
	}


	public NewMXMLSkinWizard()
	{
		// With no arguments, nothing is seeded and the page uses its own defaults and stored
		// preferences.
		this.initialHostComponent = null;
		this.haveInitialCopyExistingSkin = false;
		this.initialCopyOfSkin = null;
		this.initialFileName = null;
		this.currentSelectedItem = null;
		this.codeEditor = null;
	}

	/**
	 * Constructor
	 */
	public NewMXMLSkinWizard(String initialFileName, String initialHostComponent, String initialCopyOfSkin, IMXMLItem initialSelectionItem, MXMLCodeEditor codeEditor)
	{
		this.initialHostComponent = initialHostComponent;
		
		// The base Skin class is not treated as a skin to copy: passing
		// spark.components.supportClasses.Skin leaves initialCopyOfSkin null and the flag false,
		// while any other value, null included, is passed on.
		if (!("spark.components.supportClasses.Skin".equals(initialCopyOfSkin))) //$NON-NLS-1$
		{
			this.initialCopyOfSkin = initialCopyOfSkin;
			haveInitialCopyExistingSkin = true;
		}
		else
		{
			haveInitialCopyExistingSkin = false;
		}
		this.initialFileName = initialFileName;
		this.currentSelectedItem = initialSelectionItem;
		this.codeEditor = codeEditor;
	}

	
	@Override
	public void createPageControls(Composite pageContainer)
	{
		super.createPageControls(pageContainer);
		
		// Set F1 help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.adobe.flexbuilder.help.NewMXMLSkinWizard"); //$NON-NLS-1$
		
		// createPageControls runs after createMainWizardPage, so skinWizardPage exists here; the
		// values must reach it before its controls are created, which read them.
		if (initialHostComponent != null)
        {
			skinWizardPage.setInitialHostComponent( initialHostComponent );
        }

		// Without the flag, the page keeps its empty-string default, so the stored preference
		// decides whether copying is preselected.
		if (haveInitialCopyExistingSkin)
		{
			skinWizardPage.setInitialCopyOfSkin(initialCopyOfSkin);
		}
	}	
	
	protected String getFileTypeNameDescription()
	{
		return MXMLMessages.getString("NewMXMLSkinWizard.FileTypeNameDescription"); //$NON-NLS-1$
	}

	protected String getFileTypeNameTitle()
	{
		return MXMLMessages.getString("NewMXMLSkinWizard.FileTypeNameTitle"); //$NON-NLS-1$
	}

	protected String getRequiredProjectWizardType()
	{
		return MXMLMessages.getString("NewMXMLItemRendererWizard.RequiredProjectTypeForItemRenderer"); //$NON-NLS-1$
	}

	@Override
	protected IContainerFilter getContainerFilter()
	{
		// Limits destinations to Flex 4 projects through the factory filter.
		return ContainerFilterFactory.getFlex4ProjectFilter(false,false);
	}
	
	protected AbstractNewFlexFileWizardPage createMainWizardPage(String pageName, IStructuredSelection selection)
	{
		// Kept in a field so createPageControls can hand it the initial values.
		skinWizardPage = new NewMXMLSkinWizardPage(pageName, selection, getContainerFilter(), initialFileName);
		return skinWizardPage;
	}
	@Override
	public boolean performFinish()
	{
		// Auto build is switched off while the skin file is created and
		// restored afterwards if it was on before.
		
		boolean wasAutoBuild = false;
		try
		{
			// If disabling fails, wasAutoBuild stays false, and the finally block does not switch
			// auto build back on.
			wasAutoBuild = FlexProjectUI.setAutoBuild(false);
		}
		catch (CoreException e1)
		{
			GlobalLog.log(null, e1);
		}
		try{
			// super.performFinish creates the file, then getMainFile supplies it for the include
			// list and skin property steps.
			boolean retVal = super.performFinish();
			IFile file = getMainFile();
			addFileToLibraryIncludeList( file );
			
			// if there was an existing skin copied, we need to ensure that the skin class is set
			setSkinClassProperty(file);

			return retVal;
		} finally {
			// Runs even if file creation or the later steps throw, so auto build is restored
			// whenever it was on.
			if (wasAutoBuild) {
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

	private void setSkinClassProperty(IFile skinFile) 
	{

		// With no selected item, the property is first set through the code editor;
		// setSkinClassPropertyForItem is then called in both cases, with a null item here.
		if (this.currentSelectedItem == null)
		{
			// external skin
			setCodeProperty(skinFile);
		}
		MXMLSkinUtils.setSkinClassPropertyForItem(skinFile, currentSelectedItem);
	
	}

	private void setCodeProperty(IFile skinFile) {

		// Delegates to MXMLSkinUtils with the editor passed to the constructor, which may be null.
		MXMLSkinUtils.setCodeProperty(skinFile, codeEditor);
	}
}
