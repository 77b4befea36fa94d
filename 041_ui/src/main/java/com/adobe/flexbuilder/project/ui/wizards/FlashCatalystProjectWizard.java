/*
 * Creates a Flex web project set up for Flash Catalyst compatibility. addPages builds the
 * location, server options and build paths pages, then installs a FlexFlashCatalystStrategy as the
 * finish helper. That strategy builds settings with Catalyst validation, the default library path
 * and a Wireframe theme, creates the project, and then adds component and asset folders under the
 * main source container. The static SDK filter rejects any SDK whose version is not exactly 4.5
 * before the general ActionScript filter runs. performFinish calls the superclass and then
 * LogHeadlights.
 */
package com.adobe.flexbuilder.project.ui.wizards;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;
import com.adobe.flexbuilder.project.themes.IFlexTheme;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.INewFlexFileWizard;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.text.MessageFormat;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;

@SuppressWarnings("restriction")
public class FlashCatalystProjectWizard extends AbstractFlexProjectWizard implements INewFlexFileWizard
{
	
	public FlashCatalystProjectWizard()
	{
		super(true);
		this.setWindowTitle(FlexProjectUI.getString("NewFlexProjectWizard.flashCatalystWizardTitle")); //$NON-NLS-1$
	}
	
    protected String getHelpID()
    {
        return "com.adobe.flexbuilder.help.FlashCatalystCompatibleProjectWizard"; //$NON-NLS-1$
    }

	/**
	 * Any SDK whose version compares unequal to FLEX_VERSION_450, higher or lower, gets an ERROR
	 * status naming that SDK. Only an SDK with an equal version reaches the ActionScript filter,
	 * and that filter's status is returned.
	 */
	public static IFlexSDKFilter CATALYST_SDK_FILTER = new IFlexSDKFilter()
	{
		public IStatus filter(IFlexSDK flexSDK)
		{
			if (flexSDK.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_450) != 0)
			{
				String msg = MessageFormat.format(com.adobe.flexbuilder.project.air.internal.Messages.getString("FlashCatalystProjectWizard.doesNotSupportSDKLessThan45ForFC"), flexSDK.getName()); //$NON-NLS-1$

				return new Status(IStatus.ERROR, "com.adobe.flexbuilder.project", 0, msg, null); //$NON-NLS-1$
			}
			
			// Only Flex 4.5 is allowed.
			return ActionScriptProjectSettings.FLEX_SDK_FILTER.filter(flexSDK);
		}
	};

	protected ImageDescriptor getWizardImageDescriptor()
	{
		return FlexImageDatabase.getDescriptor("/icons/project/wizard/C_NewFlashCatalystProject_64x64.png"); //$NON-NLS-1$
	}

	protected void buildFinishHelper()
	{
		setFinishHelper(new FlexFlashCatalystStrategy());
	}
	
	//--------------------------------------------------------------------------
	//
    // Overridden API: Page creation
    //
    // -------------------------------------------------------------------------
	
    public void addPages()
    {
		addProjectLocationPage(createProjectLocationPage());
		locationPage.setTitle(FlexProjectUI.getString("wizard.createFlashCompatibleFlexProjectTitle")); //$NON-NLS-1$
        serverOptionsPage = createServerOptionsPage();
        addServerOptionsPage(serverOptionsPage);
        buildPathsPage = createBuildPathsPage();
        // The finish helper is installed only after the pages exist, so the strategy here replaces
        // whatever default the base wizard would use.
        buildFinishHelper();
        setDefaultPageImageDescriptor(getWizardImageDescriptor());
    }
	

	/**
	 * The project type is always "Web", so no AIR options are offered.
	 */
	public boolean hasAIRControls()
	{
		return false;
	}
	
	protected String getProjectType() 
	{
		return "Web"; //$NON-NLS-1$
	}
	
	public class FlexFlashCatalystStrategy extends AbstractFlexProjectWizard.FlexStrategy
	{
		public boolean canFinish()
		{
			// Finishing depends only on the location and server settings; the build paths page
			// never blocks it.
			return canFinishBasedOnLocationAndServerSettings();
		}
		
		protected IMutableFlexProjectSettings createProjectSettings()
		{
			IMutableFlexProjectSettings flexSettings = FlexProjectManager.createFlexProjectDescription(
					getProjectName(), 
					getProjectLocation(), 
					false, 
					serverConfiguration.getFlexServerType());
			
			// Set compiler setting so that we don't allow Flash Catalyst incompatible syntax.
			flexSettings.setValidateFlashCatalystCompatibility(true);
			
			// Use the default library path.
			flexSettings.setLibraryPath(flexSettings.getDefaultLibraryPath());
			// The theme is chosen after the library path is set and reads the SDK already held in
			// these settings.
			setThemeToWireframe(flexSettings);
			
			return flexSettings;
		}
				
		protected boolean createProject(IProgressMonitor monitor)
		{		
			// Create Flex project settings.
			IMutableFlexProjectSettings flexSettings = createFlexProjectSettings();
			
			// Create Flex project.
			try
			{
				// On failure the error is logged and false is returned instead of being thrown, so
				// the caller only sees a boolean.
				project = FlexProjectManager.createFlexProject(flexSettings, false, true, monitor);
			}
			catch (CoreException ex)
			{
				FlexBuilderProjectUI.log("Failed to create Flash Catalyst project.", ex); //$NON-NLS-1$
				return false;
			}
	
			return true;
		}
		
		
		/**
		 * With no theme or the default theme, the SDK's "Wireframe" theme replaces it. A custom
		 * theme is kept. With no SDK, nothing changes.
		 */
		private void setThemeToWireframe(IMutableActionScriptProjectSettings settings)
		{
			IFlexTheme theme = settings.getFlexTheme();
			
			// Only set wireframe if no theme or the default theme is selected.
			if (theme != null && !theme.isDefault())
				return;
			
			IFlexSDK sdk = settings.getFlexSDK();
			
			if (sdk != null)
			{
				// Hard-coded theme name
				theme = sdk.getThemeFetcher(settings).getSDKTheme("Wireframe"); //$NON-NLS-1$
				settings.setFlexTheme(theme);
			}
		}
		
		/**
		 * Creates the Flash Catalyst folders in the main source container.
		 * 
		 * @return the result of the inherited effects.
		 */
		protected boolean runAfterProjectCreationEffects()
		{
			// Add the Flash Catalyst project folders.
			IContainer ctr = project.getMainSourceContainer();
			IFolder foldr;
			try
			{
				// The folder is looked up by the container's name from the project root, so the
				// source container is treated as a direct child of the project.
				foldr = project.getProject().getFolder(ctr.getName());
				// Eclipse's create throws if the folder already exists, and the first failure
				// skips every later folder in this block.
				foldr.getFolder("components").create(true, true, null); //$NON-NLS-1$
				
				IFolder assets = foldr.getFolder("assets"); //$NON-NLS-1$
				// "assets" must exist before its three subfolders can be created.
				assets.create(true, true, null);
				
				assets.getFolder("images").create(true, true, null); //$NON-NLS-1$
				assets.getFolder("graphics").create(true, true, null); //$NON-NLS-1$
				assets.getFolder("media").create(true, true, null); //$NON-NLS-1$
			}
			catch (CoreException e)
			{	
				FlexBuilderProjectUI.log("Failed to create Flash Catalyst project folders.", e); //$NON-NLS-1$
			}
			
			// The inherited effects run whether or not the folders were created.
			return super.runAfterProjectCreationEffects();
		}
	}	

	public boolean performFinish() 
	{
		// The superclass result is returned unchanged, and LogHeadlights runs whether the finish
		// succeeded or failed.
		boolean rv = super.performFinish();
		LogHeadlights();
		return rv;
	}	
}
