/*
 * Creates a new MXML application file in a web, AIR desktop or AIR mobile project. The inner page
 * keeps one lazily built content generator that matches the selected project kind. It rebuilds
 * that generator when the destination changes or when the mobile control notifies it, and keeps
 * the ActionScript class model each time. Extra controls collect the size, layout, application ID,
 * mobile application type and descriptor settings, and validatePage checks them. On finish the
 * page writes the main file and adds it to the project's application paths. For AIR projects it
 * can also write the application descriptor and the mobile view files. The wizard saves the mobile
 * control's state before it hands off to the base finish.
 */
package com.adobe.flexbuilder.mxml.editor.ui.wizards;

import com.adobe.flexbuilder.editors.derived.resourcepicker.IContainerFilter;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.ui.wizards.MXMLMobileApplicationControl.ApplicationTypeInfo;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.AppXMLCreator;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IApolloProject;
import com.adobe.flexbuilder.project.air.internal.xml.ApplicationXMLModel;
import com.adobe.flexbuilder.project.air.internal.xml.SoftKeyboardBehaviorType;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizard;
import com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizardPage;
import com.adobe.flexbuilder.project.ui.utils.ApplicationIDControl;
import com.adobe.flexbuilder.project.ui.utils.ContainerFilterFactory;
import com.adobe.flexbuilder.project.ui.utils.IControlChangeListener;
import com.adobe.flexbuilder.project.ui.utils.IPlatformChangedListener;
import com.adobe.flexide.as.core.generator.ActionScriptClassModel;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;
import com.adobe.flexide.mxml.core.filetemplates.generator.IMXMLApplicationContentGenerator;
import com.adobe.flexide.mxml.core.filetemplates.generator.IMXMLComponentContentGenerator;
import com.adobe.flexide.mxml.core.filetemplates.generator.IMXMLMobileApplicationContentGenerator;
import com.adobe.flexide.mxml.core.filetemplates.generator.IMXMLViewContentGenerator;
import com.adobe.flexide.mxml.core.filetemplates.generator.MXMLFileContentGeneratorFactory;
import com.adobe.flexide.mxml.core.filetemplates.generator.MXMLFileContentGeneratorUtils;
import com.adobe.flexide.mxml.core.ui.MXMLNameValidator;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardContainer2;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.PlatformUI;

public class NewMXMLApplicationWizard extends AbstractNewFlexFileWizard {
	
	/**
	 * Set by createMainWizardPage and kept so performFinish can reach the page; it stays null
	 * until the page has been created.
	 */
	private NewMXMLApplicationWizardPage mxmlAppWizardPage;
	
	/**
	 * Implements Observer so that mobileApplicationControl, which registers it in
	 * createAdditionalControls, can ask it to rebuild its generator and revalidate.
	 */
	private class NewMXMLApplicationWizardPage extends AbstractNewMXMLFileWizardPage implements Observer
	{
		private int fOffset = 0;
		private ApplicationIDControl appIDField;
		/**
		 * Becomes true once the user types in the application ID field; after that, file name
		 * changes stop overwriting the ID.
		 */
		private boolean userModifiedAppID = false;
		private MXMLMobileApplicationControl mobileApplicationControl;
		private AIRApplicationDescriptorSettingsControl applicationDescriptorSettingsControl;
		/**
		 * Built on first use by getMXMLFileContentGenerator and replaced by resetContentGenerator
		 * whenever the project kind or the application type may have changed.
		 */
		private IMXMLApplicationContentGenerator fMXMLApplicationContentGenerator;
		/**
		 * Filled once by createMainFile for mobile generators; its first entry is opened next to
		 * the main file.
		 */
		private IFile[] viewFiles;
		
		public NewMXMLApplicationWizardPage(String pageName, IStructuredSelection selection, IContainerFilter filter)
		{
			super(pageName, selection, filter);
		}
		
		@Override
		protected void initFromSelection(IStructuredSelection selection, IContainer root)
		{
            // Runs after the base initialization so the empty package name is the value left on
            // the class model.
            super.initFromSelection(selection, root);
            // app never have a package name
            getMXMLFileContentGenerator().getActionScriptClassModel().setPackageName("");
		}
		
		/**
		 * Copies the current control values into the generator just before it generates, so the
		 * text always reflects the latest choices rather than the values at construction time.
		 */
		protected String getFileContents()
		{
			IMXMLComponentContentGenerator generator = getMXMLFileContentGenerator();

            // Width and height are applied whenever the size fields are visible.
            if (componentControl.isSizeVisible())
            {
                generator.setWidth(componentControl.getSizeWidthValue());
                generator.setHeight(componentControl.getSizeHeightValue());
            }
 
            if (componentControl.isLayoutVisible())
                generator.setLayout(componentControl.getLayoutValue());
            
            // After the application generator is set, set plugin specific property -- viewsPackageName
            if (generator instanceof IMXMLMobileApplicationContentGenerator) 
            {
            	IMXMLMobileApplicationContentGenerator mobileContentGenerator = (IMXMLMobileApplicationContentGenerator) generator;
            	
            	// Multiple sections unless the single-view or blank application type is selected.
                mobileContentGenerator.setMultipleSections(mobileApplicationControl.getApplicationTypeInfo() != ApplicationTypeInfo.SINGLE
                		&& mobileApplicationControl.getApplicationTypeInfo() != ApplicationTypeInfo.BLANK);
            	mobileContentGenerator.setViewsPackageName(mobileApplicationControl.getViewsPackageName());
            	mobileContentGenerator.setApplicationDPI(applicationDescriptorSettingsControl.getAutoScalingApplicationDPI());
                
            	// Adds one view generator per label; validatePage and createMainFile later go
            	// through these views.
            	MXMLFileContentGeneratorUtils.addViewsContentGenerators(mobileContentGenerator, mobileApplicationControl.getViewLabels());
            }

			return generator.generateFileContent();
		}

		@Override
		protected IMXMLComponentContentGenerator getMXMLFileContentGenerator()
		{
			// The first call passes a null model, so the factory supplies its own default class
			// model; later rebuilds hand over the existing one.
			if (fMXMLApplicationContentGenerator == null)
				fMXMLApplicationContentGenerator = createApplicationContentGenerator(null);

			return fMXMLApplicationContentGenerator;
		}
		
		/**
		 * Used while the mobile control does not exist yet; any project that is not an AIR desktop
		 * project, web included, falls back to SINGLE, and a desktop project falls back to BLANK.
		 */
		private ApplicationTypeInfo getSelectedApplicationType()
		{
			ApplicationTypeInfo appType = ApplicationTypeInfo.BLANK;
			
			if (mobileApplicationControl == null)
			{
				appType = (!isDesktopProjectSelected()) ?
						ApplicationTypeInfo.SINGLE : 
						ApplicationTypeInfo.BLANK;
			}
			else
			{
				appType = mobileApplicationControl.getApplicationTypeInfo();
			}
			
			return appType;
		}

		/**
		 * The choice is AIR desktop, AIR mobile or web; a non-null model carries the file name and
		 * other class settings over into the new generator.
		 */
		private IMXMLApplicationContentGenerator createApplicationContentGenerator(ActionScriptClassModel model)
		{
			if (isAIRProjectSelected())
			{
				if (isDesktopProjectSelected())
				{
					if (model == null)
					{
						return MXMLFileContentGeneratorFactory.newMXMLDesktopApplicationGenerator();
					}
					return MXMLFileContentGeneratorFactory.newMXMLDesktopApplicationGenerator(model);
				}
				else
				{
					if (model == null)
					{
						return MXMLFileContentGeneratorFactory.newMXMLMobileApplicationGenerator();
					}
					return MXMLFileContentGeneratorFactory.newMXMLMobileApplicationGenerator(model);
				}
			}
			else
			{
				if (model == null)
				{
					return MXMLFileContentGeneratorFactory.newMXMLWebApplicationGenerator();
				}
				return MXMLFileContentGeneratorFactory.newMXMLWebApplicationGenerator(model);
			}
		}

		public int getCursorPosition()
		{
			return fOffset;
		}

		protected boolean isAIRProjectSelected()
		{
			return getSelectedActionScriptProject() instanceof IApolloProject;
		}
		
		/**
		 * Returns false for web projects too, so callers pair it with isAIRProjectSelected to
		 * detect a mobile project.
		 */
		protected boolean isDesktopProjectSelected()
		{
			IActionScriptProject project = getSelectedActionScriptProject();
			if (project instanceof IApolloProject && ((IApolloProject)project).isDesktopProject())
				return true;
			
			return false;
		}

		@Override
		protected void createAdditionalControls(Composite parent)
		{
			/* componentControl handles size and layout for Flex based projects.
			 * applicationDescriptorSettingsControl handles auto orients, full screen
			 * and auto scaling, and it's shown only for mobile projects.
			 */
			componentControl = new MXMLComponentControl(getMXMLFileContentGenerator(), true, false, MXMLPlugin.getDefault().getPreferenceStore(), "newAppLayout")
			{
				@Override
				protected IProject getCurrentProject()
				{
					return getSelectedEclipseProject();
				}

				@Override
				protected IActionScriptProject getASProject ()
				{
					return getSelectedActionScriptProject ();
				}
			};

			if (getSelectedActionScriptProject() instanceof IFlexBasedProject)
			{
				componentControl.setComponentQualifiedName(getQualifiedName());
				componentControl.createControl(parent);
			}

			appIDField = new ApplicationIDControl();
			appIDField.createControl(parent);
			// The ID field is created for every project but shown only for AIR projects;
			// selectedDestinationChanged updates this later.
			appIDField.setVisible(isAIRProjectSelected());
			appIDField.setListener(new IControlChangeListener()
			{
				public void textChanged()
				{
					// Revalidates only while the field is shown, so a hidden ID field cannot
					// affect validation.
					if (appIDField.isVisible())
						handleEvent(new Event());
				}

				public void keyPressed()
				{
					// Marks the ID as user-edited before revalidating, so filenameChanged stops
					// replacing it.
					userModifiedAppID = true;
					textChanged();
				}
			});

			// Show the control when the selected project is mobile AIR project.
			boolean showMobileAppControls = isAIRProjectSelected() && !isDesktopProjectSelected();
			// Holds both mobile controls in a margin-free grid that fills four columns of the
			// parent; the two controls are shown or hidden individually rather than this
			// composite.
			Composite mobileAppComposite = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout();
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			mobileAppComposite.setLayout(layout);
			
			GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
			gridData.horizontalSpan = 4;
			mobileAppComposite.setLayoutData(gridData);
			mobileApplicationControl = new MXMLMobileApplicationControl();
			mobileApplicationControl.setHasApplicationTypeControl(true);
			mobileApplicationControl.createControl(mobileAppComposite);
			mobileApplicationControl.setVisible(showMobileAppControls);
			// Any change the mobile control reports reaches update, which rebuilds the generator
			// and revalidates.
			mobileApplicationControl.addObserver(this);
			
			if (mobileApplicationControl.getPermissionsControl() != null)
			{
				mobileApplicationControl.getPermissionsControl().addPlatformChangedListener(new IPlatformChangedListener(){
					public void platformChanged(String newPlatformID)
					{
						// A platform change can change the size of the content, so the dialog is
						// resized; only an IWizardContainer2 offers updateSize.
						IWizardContainer container = getWizard().getContainer();
						
						if (container instanceof IWizardContainer2)
						{
							((IWizardContainer2)container).updateSize();
						}
					}
				});
			}
			
			if (mobileApplicationControl.getPlatformSettingsControl() != null)
			{
				mobileApplicationControl.getPlatformSettingsControl().addPlatformChangedListener(new IPlatformChangedListener(){
					public void platformChanged(String newPlatformID)
					{
						IWizardContainer container = getWizard().getContainer();
						
						if (container instanceof IWizardContainer2)
						{
							((IWizardContainer2)container).updateSize();
						}
					}
				});
			}
			
			applicationDescriptorSettingsControl = new AIRApplicationDescriptorSettingsControl();
			applicationDescriptorSettingsControl.createControl(mobileAppComposite);			
			applicationDescriptorSettingsControl.setVisible(showMobileAppControls);
			
			// Loads the project and fills the layout combo, then runs the base source-folder
			// handling now that the controls exist.
			populateBaseComponents();
			sourceFolderChanged();
		}

		@Override
		protected void filenameChanged()
		{
			// Until the user edits the ID, it follows the main file name.
			if (!userModifiedAppID)
				appIDField.initValue(getMainFileName());
			
			if (mobileApplicationControl != null)
			{
				// When a descriptor already exists, permissions and descriptor settings are
				// disabled; createMainFile writes a descriptor only while the settings control is
				// enabled, so the existing file is left alone.
				mobileApplicationControl.setPermissionsEnabled(!mainAppXmlFileExists());
				applicationDescriptorSettingsControl.setEnabled(!mainAppXmlFileExists());
			}
			
			// The base handling runs after the ID and enabled states have been updated.
			super.filenameChanged();
		}
		
		private boolean mainAppXmlFileExists()
		{
			// Gets the descriptor path from the main file path, then checks it as a folder (the
			// last segment removed) plus a file name.
			IPath mainAppXmlPath = ApolloProjectCore.getSourceApplicationXmlPath(getMainFilePath());
			return isResourceAlreadyExists(mainAppXmlPath.removeLastSegments(1), mainAppXmlPath.lastSegment(), false, false);
		}
		
		private void resetContentGenerator()
		{
			// Reads the old generator first, which creates it if needed, so its class model can be
			// reused by the generator built for the current project kind.
			fMXMLApplicationContentGenerator = createApplicationContentGenerator(getMXMLFileContentGenerator().getActionScriptClassModel());
			// The superclass follows getQualifiedName, e.g. spark.components.Application for a
			// Flex 4 web project that is not in compatibility mode.
			fMXMLApplicationContentGenerator.getActionScriptClassModel().setSuperClassName(getQualifiedName());
		}

		@Override
		public void selectedDestinationChanged()
		{
			// Base handling runs first, so the project checks below see the new destination.
			super.selectedDestinationChanged();
			resetContentGenerator();
			
			if (appIDField != null)
				appIDField.setVisible(isAIRProjectSelected());
			
			if (mobileApplicationControl != null)
			{
				boolean showMobileAppControls = isAIRProjectSelected() && !isDesktopProjectSelected();
				mobileApplicationControl.setVisible(showMobileAppControls);
				if (showMobileAppControls)
					mobileApplicationControl.selectedProjectChanged(getSelectedActionScriptProject());
				applicationDescriptorSettingsControl.setVisible(showMobileAppControls);
			}
		}
		
		/*
		 * Loads the selected Eclipse project through the load service,
		 * then refreshes the layout combo.
		 */
		private void populateBaseComponents()
		{
			CMLoadServiceProvider.getLoadService().loadProject(getSelectedEclipseProject());
			
			if (componentControl != null)
			{
				componentControl.updateLayoutCombo(getSelectedProject());
			}
		}

		@Override
		protected boolean validatePage()
		{
			// Checks run in order, and the first error stops them; a later warning replaces an
			// earlier one, and warnings alone leave the page valid.
			boolean valid = super.validatePage();
			if (valid)
			{
				String message = null;
				
				if (isAIRProjectSelected())
				{
					// validate all the input from app XML.
					final AppXMLCreator axc = createAppXMLCreator();
					
					message = axc.errorValidate();

					// Report the first validation message to users
					if (message != null)
					{
						setErrorMessage(message);
						return false;
					}
					
					message = axc.warningValidate();
					
					if (message != null)
					{
						setMessage(message, IMessageProvider.WARNING);
					}
					
					// Validate each view file name.
					IMXMLApplicationContentGenerator generator = (IMXMLApplicationContentGenerator) getMXMLFileContentGenerator();

					if (generator instanceof IMXMLMobileApplicationContentGenerator)
					{
						IMXMLMobileApplicationContentGenerator mobileGenerator = (IMXMLMobileApplicationContentGenerator)generator;
						// validate file names
						String fileName = null;
						IPath folderPath = null;
						
						for (IMXMLViewContentGenerator view :  mobileGenerator.getViews())
						{
							fileName = view.getActionScriptClassModel().getFileName();
							
							message = MXMLNameValidator.validateFileName(fileName);
							
							if (message != null)
							{
								setErrorMessage(message);
								return false;
							}
							
							folderPath = view.getActionScriptClassModel().getFilePath().removeLastSegments(1);
							
							// An existing view file fails the page with the message cleared,
							// without an error text.
							if (isResourceAlreadyExists(folderPath,fileName, false))
							{
								setMessage(null, IMessageProvider.WARNING);
								
								return false;
							}
						}
					}
					
					if (!isDesktopProjectSelected())
					{
						// mobile application
						IPath mainAppXmlPath = ApolloProjectCore.getSourceApplicationXmlPath(getMainFilePath());
						
						// Only a warning: the page stays valid, and filenameChanged has already
						// disabled the descriptor settings so the file is kept.
						if (mainAppXmlFileExists())
						{
							message = MXMLMessages.format("MobileApplicationSettings.warning.applicationXmlExists", new String[]{mainAppXmlPath.lastSegment()});
							setMessage(message, IMessageProvider.WARNING);
						}
					}
				}
			}
			
			return valid;
		}

		@Override
		protected String getFileTypeName()
		{
			return MXMLMessages.getString("NewMXMLApplicationWizard.mxmlFiles");
		}

		@Override
		protected boolean isRestrictToSourceFolderRoot()
		{
			return true;
		}
		
		@Override
		public IFile createMainFile()
		{
			// Order: the base creates the file, layout preferences are saved, and the file is
			// registered as an application; for AIR projects, the descriptor and views follow.
			IFile file = super.createMainFile();
			
			IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(file);
			// Saved before the project check, so preferences are stored even when no ActionScript
			// project owns the file.
			componentControl.savePrefs();

			if (project != null)
			{
				try
				{
					setAsApplication(file, project, null);
				}
				catch (CoreException e)
				{
					// A failure to register the application is logged and does not stop file
					// creation.
					MXMLPlugin.log(MXMLMessages.getString("NewMXMLApplicationWizard.setAsAppError"), e);
				}
			}
			
			if(isAIRProjectSelected())
			{
				// False when a descriptor already existed at the time the file name was set, so no
				// new descriptor is written.
				if (applicationDescriptorSettingsControl.getEnabled()) 
				{
					AppXMLCreator axc = createAppXMLCreator();
					try 
					{
						axc.create(getContainer(), getContainer().getShell());
					}
					catch (CoreException e) 
					{
						MXMLPlugin.log(MXMLMessages.getString("NewMXMLApplicationWizard.appXMLError"), e);
					}
				}
				
				// The guard means the views are created at most once for this page, even if
				// createMainFile runs again.
				if (viewFiles == null)
				{
					IMXMLComponentContentGenerator generator = getMXMLFileContentGenerator();
					
					// Create the view files of a mobile application.
					if (generator instanceof IMXMLMobileApplicationContentGenerator)
					{
						viewFiles = MXMLFileContentGeneratorUtils.createViews((IMXMLMobileApplicationContentGenerator)generator, getContainer());
					}
				}
			}
			
			return file;
		}
		
		@Override
		public List<IFile> getFilesToOpen()
		{
			List<IFile> files = super.getFilesToOpen();
			
			// Adds to the list returned by the base class, so the first view opens along with the
			// main file.
			if (viewFiles != null && viewFiles.length > 0)
			{
				files.add(viewFiles[0]);
			}
			
			return files;
		}
		
		private void setAsApplication(IFile file, IActionScriptProject project, IProgressMonitor monitor)
			throws CoreException
		{
			// Works on a settings clone; the project changes only when setProjectDescription saves
			// it. For example, with paths [Main.mxml], adding Other.mxml gives two entries, while
			// adding Main.mxml again writes nothing.
			IPath sourceRelativePath = project.getMainSourceRelativePath(file);
			
			IMutableActionScriptProjectSettings projectSettings = project.getProjectSettingsClone();
			IPath[] applicationPaths = projectSettings.getApplicationPaths();
	
			boolean found = false;
			
			for (int i = 0; i < applicationPaths.length; i++)
			{
				IPath path = applicationPaths[i];
				if (path.equals(sourceRelativePath))
				{
					found = true;
					break;
				}
			}
	
			if (!found)
			{
				IPath[] newPaths = null;
				// An empty list and a non-empty one give the same result here: the new path goes
				// last.
				if (applicationPaths.length == 0)
				{
					newPaths = new IPath[] { sourceRelativePath };
				}
				else
				{
					newPaths = new IPath[applicationPaths.length + 1];
					System.arraycopy(applicationPaths, 0, newPaths, 0, applicationPaths.length);
					newPaths[applicationPaths.length] = sourceRelativePath;
				}
	
				projectSettings.setApplicationPaths(newPaths);
				project.setProjectDescription(projectSettings, monitor);
			}
		}
		
		protected AppXMLCreator createAppXMLCreator()
		{
			// The descriptor path is derived from the main file path, and the SDK comes from
			// getSDK.
			AppXMLCreator axc = new AppXMLCreator(ApolloProjectCore.getSourceApplicationXmlPath(getMainFilePath()), getMainFileName(), getSDK(getMainFilePath()));
			ApplicationXMLModel model = axc.getModel();
	
			model.setAppId(appIDField.getValue());
			model.setAutoOrients(applicationDescriptorSettingsControl.isAutoOrients());
			model.setFullScreen(applicationDescriptorSettingsControl.isFullScreen());
	
			// Use "none" as the softKeyboardBehavior value.
			model.setSoftKeyboardBehavior(SoftKeyboardBehaviorType.NONE);
	
			if (isAIRProjectSelected())
			{
				if (!isDesktopProjectSelected())
				{
					// Mobile Application
					// - Call onApplicationDescriptorCreation() method only when the application descriptor doesn't exist yet.
					if (mobileApplicationControl != null && !mainAppXmlFileExists())
					{
						mobileApplicationControl.onApplicationDescriptorCreation(getSelectedActionScriptProject(), model);
					}
				}
				else
				{
					// Desktop Application
					IAIRBasedProject project = (IAIRBasedProject)getSelectedActionScriptProject();
					project.onApplicationDescriptorCreation(model);
				}
			}
			
			return axc;
		}
		
		protected IFlexSDK getSDK(IPath file)
		{
			// Looks up the SDK through the project that owns the wizard's main file.
			return ActionScriptCore.getProject(NewMXMLApplicationWizard.this.getMainFile()).getProjectSettings().getFlexSDK();
		}
		
		@Override
		protected String getQualifiedName()
		{
			boolean isAirProject = isAIRProjectSelected();
			
			// Mobile AIR uses the class of the chosen application type; otherwise the choice is
			// Spark or MX, and WindowedApplication for AIR desktop. For example, AIR desktop on
			// SDK 4 gives spark.components.WindowedApplication, and web on SDK 3 gives
			// mx.core.Application.
			if (isAirProject && !isDesktopProjectSelected())
			{
				return getSelectedApplicationType().applicationQualifiedName;
			}
			else
			{
				if (shouldCreateSparkApplication())
				{
					return isAirProject ? "spark.components.WindowedApplication" : "spark.components.Application"; //$NON-NLS-1$ //$NON-NLS-2$
				}
				else
				{
					return isAirProject ? "mx.core.WindowedApplication" : "mx.core.Application"; //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
		
		/**
		 * Spark is chosen only for SDK major version 4; a null project, a null SDK or any other
		 * version falls back to MX.
		 */
		private boolean shouldCreateSparkApplication()
		{
			IActionScriptProject project = getSelectedActionScriptProject();
			if (project != null)
			{
				IFlexSDK flexSDK = project.getProjectSettings().getFlexSDK();
				if (flexSDK != null && flexSDK.getVersion().getMajor() == 4)
				{
					// Spark only when neither Flex 3 compatibility nor MX-only is set.
					return !project.getProjectSettings().isFlex3CompatibilityMode() && 
						   !project.isSDK4MXOnlyProject();
				}
			}
			
			return false;
		}

		/**
		 * @see Observer#update(Observable, Object)
		 */
		public void update(Observable o, Object arg)
		{
			// Rebuilds first so the superclass matches the newly chosen application type, then
			// revalidates against the new generator.
			resetContentGenerator();
			
			validatePage();
		}
		
		/**
		 * Called from performFinish so the mobile control can keep its choices.
		 */
		public void rememberState()
		{
			if (mobileApplicationControl != null)
			{
				mobileApplicationControl.rememberState();
			}
		}
	}

	/**
	 * @see AbstractNewFlexFileWizard#createPageControls(Composite)
	 */
	@Override
	public void createPageControls(Composite pageContainer)
	{
		super.createPageControls(pageContainer);
		
		// The help context is attached after the base has built the page controls.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.adobe.flexbuilder.help.NewMXMLApplicationWizard");		
	}
	
	protected String getFileTypeNameDescription()
	{
		return MXMLMessages.getString("NewMXMLApplicationWizard.FileTypeNameDescription");
	}

	protected String getFileTypeNameTitle()
	{
		return MXMLMessages.getString("NewMXMLApplicationWizard.FileTypeNameTitle");
	}

	protected IContainerFilter getContainerFilter()
	{
		return ContainerFilterFactory.getFlexProjectSrcFilter();
	}

	protected AbstractNewFlexFileWizardPage createMainWizardPage(String pageName, IStructuredSelection selection)
	{
		// Also stores the page so performFinish can reach it later.
		return mxmlAppWizardPage = new NewMXMLApplicationWizardPage(pageName, selection, getContainerFilter());
	}
	
	/**
	 * @see AbstractNewFlexFileWizard#performFinish()
	 */
	@Override
	public boolean performFinish()
	{
		if (mxmlAppWizardPage != null )
		{
			// Saves the mobile settings before the base finish runs, whether or not the finish
			// succeeds.
			mxmlAppWizardPage.rememberState();
		}
		
		return super.performFinish();
	}
}
