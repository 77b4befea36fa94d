/*
 * Runs the new multi-platform ActionScript project wizard, which shows a location page, a platform
 * settings page and a build paths page. A private finish strategy turns the selected platforms
 * into project settings, creates the project, and fills the application descriptor from the
 * settings page. The main application class is generated as a flash.display.Sprite subclass, and
 * when auto-orientation is chosen its constructor sets the stage alignment and scale mode. The
 * settingsPage field is created in addPages and read by the strategy and by
 * getMainApplicationContent, so those run only after the pages exist; canFinish alone checks for a
 * missing page.
 */
package com.adobe.flashbuilder.project.multiplatform.ui.wizards;

import com.adobe.flashbuilder.project.multiplatform.ui.MultiPlatformProjectUI;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.internal.xml.ApplicationXMLModel;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.wizards.ActionScriptProjectWizard;
import com.adobe.flexbuilder.project.ui.wizards.IProjectLocationPage;
import com.adobe.flexide.as.core.generator.ActionScriptClassBuilder;
import com.adobe.flexide.as.core.generator.ActionScriptClassModel;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformProjectCore;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * New mobile project wizard.
 *
 */
public class MultiPlatformActionScriptProjectWizard
	extends ActionScriptProjectWizard
{
	/**
	 * Finish helper that makes this wizard produce a multi-platform project instead of a plain
	 * ActionScript one.
	 */
	private class MultiPlatformASStrategy extends ActionScriptProjectWizard.ActionScriptStrategy
	{
		private MultiPlatformASStrategy()
		{
			// ActionScriptStrategy is an inner class of ActionScriptProjectWizard, so its
			// constructor needs this wizard as the enclosing instance.
			MultiPlatformActionScriptProjectWizard.this.super();
		}

		@Override
		protected IMutableActionScriptProjectSettings doCreateProjectSettings()
		{
			IMutableMultiPlatformActionScriptProjectSettings mpSettings = MultiPlatformProjectCore.createMultiPlatformActionScriptProjectSettings(MultiPlatformActionScriptProjectWizard.this.getProjectName(), MultiPlatformActionScriptProjectWizard.this.getProjectLocation());
		
			// Each selected platform gets a build target keyed by its platform id and marked
			// enabled; if none are selected, only the default target below exists.
			for (IPlatform platform : settingsPage.getSelectedPlatforms())
			{
				IMutableMultiPlatformBuildTargetSettings settings = MultiPlatformProjectCore.createBuildTargetSettings(platform.getPlatformId());
				settings.setEnabled(true);
				mpSettings.setBuildTargetSettings(platform.getPlatformId(), settings);
			}
			
			// The "default" target is always added but is not marked enabled here, unlike the
			// per-platform targets.
			IMutableMultiPlatformBuildTargetSettings settings = MultiPlatformProjectCore.createBuildTargetSettings("default"); //$NON-NLS-1$
			mpSettings.setBuildTargetSettings("default", settings); //$NON-NLS-1$

			return mpSettings;		
		}

		protected boolean createProject(IProgressMonitor monitor)
		{
			IMutableMultiPlatformActionScriptProjectSettings mpSettings = (IMutableMultiPlatformActionScriptProjectSettings)this.createProjectSettings();
			boolean ok = true;
			try
			{
				// On CoreException the failure is logged, the project field is not assigned here,
				// and false is returned.
				MultiPlatformActionScriptProjectWizard.this.project = MultiPlatformProjectCore.createMultiPlatformActionScriptProject(mpSettings, false, monitor);
			}
			catch (CoreException ex)
			{
				MultiPlatformProjectUI.log("Failed to create project.", ex);
				ok = false;
			}

			return ok;
		}

		@Override
		protected void initAppXmlModel(ApplicationXMLModel model)
		{
			super.initAppXmlModel(model);
			
			IPath appXmlPath = ApolloProjectCore.getSourceApplicationXmlPath(MultiPlatformActionScriptProjectWizard.this.getMainFilePath());
			// A null descriptor path is treated the same as a missing file.
			boolean appXmlExists = appXmlPath != null && appXmlPath.toFile().exists();
			
			model.setAutoOrients(settingsPage.isAutoOrients());
			model.setFullScreen(settingsPage.isFullScreen());
			model.setSoftKeyboardBehavior(null);
			
			// The settings page adds its platform-specific descriptor content only when no
			// descriptor file already exists at the source path.
			if (!appXmlExists)
			{
				settingsPage.onApplicationDescriptorCreation((IMultiPlatformActionScriptProject)MultiPlatformActionScriptProjectWizard.this.project, model);
			}
		}

		@Override
		public boolean canFinish()
		{
			// Finishing is blocked while the settings page has not been created or reports itself
			// incomplete; otherwise the base rules decide.
			if (settingsPage != null && settingsPage.isPageComplete())
			{
				return super.canFinish();
			}
			else
			{
				return false;
			}
		}
	}
	
	/**
	 * Statements placed in the generated constructor when auto-orientation is chosen; each one
	 * depends on the matching import in AUTO_ORIENTS_IMPORTS.
	 */
	private static final String[] AUTO_ORIENTS_CONTENT = {"stage.align = StageAlign.TOP_LEFT;","stage.scaleMode = StageScaleMode.NO_SCALE;"};
	
	private static final String[] AUTO_ORIENTS_IMPORTS = {"flash.display.StageAlign","flash.display.StageScaleMode"};
	
	/**
	 * Null until addPages runs.
	 */
	private MultiPlatformProjectSettingsPage settingsPage;

	/**
	 * The constructor
	 */
	public MultiPlatformActionScriptProjectWizard()
	{
		super();
		
		this.setWindowTitle(Messages.getString("MultiPlatformActionScriptProjectWizard.windowTitle")); //$NON-NLS-1$
		this.setCreatesASProject(false);
	}

	// Overrides

	@Override
	public boolean hasAIRControls()
	{
		return false;
	}
	
	@Override
	protected void buildFinishHelper()
	{
		// Must run before pages are added, because addPages calls it first to install the
		// multi-platform strategy.
		this.setFinishHelper(new MultiPlatformASStrategy());
	}

	@Override
	public void addPages()
	{
		// Flex helper
		buildFinishHelper();

		// Location Page
		IProjectLocationPage locationPage = this.createProjectLocationPage();
		locationPage.setTitle(Messages.getString("MultiPlatformActionScriptProjectWizard.title")); //$NON-NLS-1$
		// Pages appear in the order they are added: location, platform settings, build paths.
		this.addProjectLocationPage(locationPage);

		// Mobile project
		settingsPage = new MultiPlatformProjectSettingsPage("MultiPlatformProjectSettingsPage", false, false); //$NON-NLS-1$
		settingsPage.setTitle(Messages.getString("MultiPlatformActionScriptProjectWizard.title")); //$NON-NLS-1$
		settingsPage.setDescription(Messages.getString("MultiPlatformProjectSettingsPage.ASdescription")); //$NON-NLS-1$
		this.addPage(settingsPage);

		// Build paths
		this.addPage(this.createBuildPathsPage());
		buildPathsPage.setTitle(Messages.getString("MultiPlatformActionScriptProjectWizard.title")); //$NON-NLS-1$
		buildPathsPage.setDescription(FlexProjectUI.formatString("NewProjectWizardBuildPathsPage.pageDescription", new Object[]{Messages.getString("MultiPlatformProjectWizard.mobileProjectString")})); //$NON-NLS-1$ //$NON-NLS-2$
		buildPathsPage.setHasComponentSetControls(false);

		// Default page image
		this.setDefaultPageImageDescriptor(this.getWizardImageDescriptor());
	}

	@Override
	protected ImageDescriptor getWizardImageDescriptor()
	{
		return FlexImageDatabase.getDescriptor("/icons/project/wizard/C_NewMobileProject_64x64.png"); //$NON-NLS-1$
	}

	@Override
	protected IProjectLocationPage createProjectLocationPage()
	{
		return new MultiPlatformProjectLocationPage("MultiPlatformProjectLocationPage"); //$NON-NLS-1$
	}

	/*
	 * Mobile projects by default have accessibility
	 */
	@Override
	protected boolean getAirDefaultGenerateAccessibleSwf(IFlexSDK sdk)
	{
		// Passes true so that, for these projects, the SDK's default for generating accessible
		// SWFs is asked for with accessibility on.
		return sdk.getAirDefaultGenerateAccessibleSwf(true);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.ui.wizards.ActionScriptProjectWizard#getMainApplicationContent(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected String getMainApplicationContent(IProgressMonitor monitor)
	{
		IPath path = project.getProjectSettings().getMainApplicationPath();
		// For a main path "com/example/Main.as", the package becomes "com.example" and the class
		// "Main"; for a single segment "Main.as", the package stays empty.
		int segmentCount = path.segmentCount();
		
		String packageName = "";
		if( segmentCount > 1 )
			packageName = path.removeLastSegments(1).toString().replace('/','.');
		
		String className = path.removeFileExtension().lastSegment();
	
		ActionScriptClassModel model = new ActionScriptClassModel();
		model.setSuperClassName("flash.display.Sprite");
		model.setPackageName(packageName);
		model.setEclipseProject(project.getProject());
		model.setElementName(className);
		
		if (settingsPage.isAutoOrients())
		{
			for (String requiredImport : AUTO_ORIENTS_IMPORTS)
			{
				model.addBodyContentImport(requiredImport);
			}
			
			// The platform line separator is used, with "\n" as the fallback when the property is
			// unset.
			String nl = System.getProperty("line.separator", "\n");
	        StringBuilder buf = new StringBuilder();
	        buf.append(nl);	        
	        buf.append(Messages.getString("MultiPlatformActionScriptProjectWizard.autoOrientsComment")); //$NON-NLS-1$
	        for (String content : AUTO_ORIENTS_CONTENT)
	        {
	        	buf.append(nl);
	        	buf.append(content);
	        }
	        buf.append(nl);
	        // The body is a blank line, the localized comment, one line per statement, then a
	        // trailing separator.
	        model.setConstructorBody(buf.toString());
		}
		
		// load the project so the class builder can set up the imports
		CMLoadServiceProvider.getLoadService().loadProject(project.getProject());
		ActionScriptClassBuilder builder = new ActionScriptClassBuilder(model);
		// The source text is returned, not written to a file by this method.
		return builder.toActionScriptElement();
	}

	@Override
	protected String getHelpID()
	{
		// Help context id used to open this wizard's help topic.
		return "com.adobe.flexbuilder.help.NewMultiPlatformActionScriptProjectWizard"; //$NON-NLS-1$
	}
}
