/*
 * Runs the New ActionScript Project wizard, which makes either a web project or an AIR desktop
 * project depending on isASProject. addPages adds a location page and a build-paths page through
 * overridable factory methods. The finish logic lives in ActionScriptStrategy, which is installed
 * again each time setCreatesASProject changes the project kind, and canFinish delegates to it. The
 * strategy builds settings from the two pages, creates the project through ActionScriptCore or
 * ApolloProjectCore, and for desktop projects writes an application descriptor. That descriptor's
 * app ID comes from the build-paths page or is generated from the main file name.
 */
package com.adobe.flexbuilder.project.ui.wizards;

import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.ActionscriptBuildTargetSettingsHelper;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.AppXMLCreator;
import com.adobe.flexbuilder.project.air.IMutableApolloActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IMutableApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.internal.xml.ApplicationXMLModel;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.utils.FlexUIUtils;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.HashSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * New ActionScript project wizard.
 */
public class ActionScriptProjectWizard extends AbstractActionScriptProjectWizard
{
	/**
	 * Set by createBuildPathsPage during addPages; the strategy and getMainAppID use it without a
	 * null check, so they need addPages to have run.
	 */
	protected ProjectBuildPathsPage buildPathsPage;
	/**
	 * Extensions passed to FlexUIUtils.validateFilename when the fallback main file name is
	 * checked; the static block fills it with the single entry ".as".
	 */
	public static HashSet<String> asExtensionSet = new HashSet<String>(1);
	static {
		asExtensionSet.add(".as");
	}
    /**
	 * Constructor
	 */
	public ActionScriptProjectWizard()
	{
		super(FlexProjectUI.getString("NewActionScriptProjectWizard.windowTitle"), true); //$NON-NLS-1$
	}

	/**
	 * Add wizard pages, initialize page contents, handle default settings
	 */
	@Override
    public void addPages()
	{
		super.addPages();

		// Main page to gather project details
		IProjectLocationPage mainPage = createProjectLocationPage();
		mainPage.setTitle(FlexProjectUI.getString("NewActionScriptProjectWizard.mainPageTitle")); //$NON-NLS-1$
		mainPage.setDescription(FlexProjectUI.getString("NewActionScriptProjectWizard.mainPageDescription")); //$NON-NLS-1$
		addProjectLocationPage(mainPage);

		// createBuildPathsPage also stores the page in buildPathsPage, which the strategy reads
		// later.
		addPage(createBuildPathsPage());
        setDefaultPageImageDescriptor(getWizardImageDescriptor());
	}
	
	/**
	 * The page gathering the project's name, location and SDK.
	 */
	protected IProjectLocationPage createProjectLocationPage()
	{
		return new FlashSDKProjectLocationPage("mainPage"); //$NON-NLS-1$
	}

	protected ProjectBuildPathsPage createBuildPathsPage()
	{
		// Project build paths page
		buildPathsPage = new ProjectBuildPathsPage("buildPathsPage", false);
		buildPathsPage.setTitle(FlexProjectUI.getString("NewActionScriptProjectWizard.mainPageTitle")); //$NON-NLS-1$
		buildPathsPage.setDescription(FlexProjectUI.formatString("NewProjectWizardBuildPathsPage.pageDescription", //$NON-NLS-1$
			new Object[] {FlexProjectUI.getString("NewProjectWizardBuildPathsPage.actionScript")})); //$NON-NLS-1$
		return buildPathsPage;
	}
	
    /**
     * Overridable so a subclass can show its own wizard image.
     */
    protected ImageDescriptor getWizardImageDescriptor()
	{
		return FlexImageDatabase.getDescriptor("/icons/project/wizard/C_NewActnScrptProject_64x64.png"); //$NON-NLS-1$
	}

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.wizards.AbstractFlexProjectWizard#getHelpID()
     */
    @Override
	protected String getHelpID()
    {
        return "com.adobe.flexbuilder.help.NewActionScriptProjectWizard"; //$NON-NLS-1$
    }

    @Override
	public boolean canFinish() 
    {
    	// Delegates to the strategy installed last; with ActionScriptStrategy, Finish is enabled
    	// only when both pages are complete.
    	return finishHelper.canFinish();
    }

    @Override
    protected String getProjectType()
	{
		// "Web" for an ActionScript project, "Desktop" for the AIR variant.
		if (isASProject())
			return "Web";
		else
			return "Desktop";
	}

	@Override
    public boolean performFinish()
	{
    	// The result is kept so that LogHeadlights runs after the finish whatever its outcome.
    	boolean performFinishResults = super.performFinish();
    	LogHeadlights();
    	return performFinishResults;
	}

	@Override
    public boolean hasAIRControls()
	{
		return true;
	}

	/**
	 * Prefers the ID entered on the build-paths page; if that is null, it derives one from the
	 * main file name with AppXMLCreator.generateAppID.
	 */
	public String getMainAppID()
	{
		String id = buildPathsPage.getAppID();
		if (id == null)
			id = AppXMLCreator.generateAppID(getMainFileName());
		return id;
	}

	@Override
    public void setCreatesASProject(boolean createASProject)
	{
	    super.setCreatesASProject(createASProject);
	    // A new strategy is installed after every change of project kind.
	    buildFinishHelper();
	}
	
	@Override
    protected void buildFinishHelper() 
	{
		setFinishHelper(new ActionScriptStrategy());
	}

	/**
	 * Inner strategy that reads the wizard's pages and state. doCreateProjectSettings,
	 * initAppXmlModel and getDefaultBuildTargetName are hooks a subclass can override.
	 */
	public class ActionScriptStrategy extends AbstractActionScriptProjectWizard.AbstractActionScriptStrategy 
	{
		@Override
		public boolean canFinish()
		{
			if(getProjectLocationPage().isPageComplete() && 
					buildPathsPage.isPageComplete() )
				return true;
			return false;
		}
		
		// template method for creating project settings
		protected IMutableActionScriptProjectSettings doCreateProjectSettings()
		{
		    // Each branch below assigns it, so the method never returns null.
		    IMutableActionScriptProjectSettings settings = null;
	    	if (isASProject())
	    	{
				settings = ActionScriptCore.createProjectDescription(
					getProjectName(), getProjectLocation(), false);
			}
			else
			{
				// Desktop case: AIR settings, plus a build target stored under the platform id
				// "default" with the name getDefaultBuildTargetName gives for that id.
				settings = ApolloProjectCore.createApolloActionScriptSettings(
						getProjectName(), getProjectLocation());
				IMutableApolloBuildTargetSettings targetSettings = 
					ApolloProjectCore.createBuildTargetSettings(
						"default", getDefaultBuildTargetName("default"), null);
				settings.setBuildTargetSettings("default", 
						getDefaultBuildTargetName("default"), targetSettings);
			}
	    	return settings;

	    }
		
		@Override
		public IMutableActionScriptProjectSettings createProjectSettings()
		{
		    // Defaults come first and the pages then overwrite them, the same order the library
		    // wizard uses.
		    IMutableActionScriptProjectSettings settings = doCreateProjectSettings();

	    	settings.setMainSourceFolder(new Path("src")); //$NON-NLS-1$
	    	getProjectLocationPage().applySettings(settings);

	    	// If the build-paths page was never shown, the page values are skipped and a fallback
	    	// main file is checked instead.
	    	if (buildPathsPage.getControl() != null) {
	    		buildPathsPage.applySettings(settings);
	    	}
	    	else {
	    		// For example, with the project name "Foo" and no main application path yet, the
	    		// main file becomes Main.as. The same happens when validateFilename returns a
	    		// non-null result for the current name checked against the ".as" set. An empty
	    		// project name skips the fallback.
	    		if ((getProjectName().length() > 0)
	    				&& ((settings.getMainApplicationPath() == null)
	    						|| (FlexUIUtils.validateFilename(settings.getMainApplicationPath().lastSegment(), asExtensionSet) != null))) {
	    			String defaultFilename = "Main.as"; //$NON-NLS-1$
	    			IPath mainAS = new Path(defaultFilename);
	    			settings.setMainApplicationPath(mainAS);
	    			settings.setApplicationPaths(new IPath[] { mainAS });
	    		}
	    	}

	    	// Always set generate accessible SWFs to false
	    	settings.setGenerateAccessibleSWF(false);

	    	return settings;
		}
		
		@Override
		protected boolean createProject(IProgressMonitor monitor)
		{
		    // Builds new settings and picks the creator from the project kind; the cast matches
		    // the Apollo settings this class's doCreateProjectSettings builds for the non-web
		    // case.
		    IMutableActionScriptProjectSettings settings = createProjectSettings();
	    	try
	    	{
	    		if (isASProject())
	    			project = ActionScriptCore.createProject(settings, false, monitor);
	    		else
	    			project = ApolloProjectCore.createApolloActionScriptProject((IMutableApolloActionScriptProjectSettings)settings, false, monitor);
	    	}
	    	catch (CoreException e)
	    	{
	    		// A CoreException is logged and reported as false, so the remaining finish steps
	    		// can see the failure.
	    		FlexProjectCore.log(e.getStatus());
	    		return false;
	    	}
	    	return true;
	    }

		@Override
		protected boolean runAfterProjectCreationEffects()
		{
	    	// Desktop only: builds settings again to get the SDK, then writes an application
	    	// descriptor at the path derived from the main file path.
	    	if (!isASProject())
	    	{
	        	IMutableActionScriptProjectSettings settings = createProjectSettings();
				IFlexSDK sdk = settings.getFlexSDK();
				AppXMLCreator appXMLCreator = new AppXMLCreator(
						ApolloProjectCore.getSourceApplicationXmlPath(getMainFilePath()),
						getMainFileName(), sdk);
				// The model is filled through the hook before create writes it, so the chosen ID
				// reaches the file.
				initAppXmlModel(appXMLCreator.getModel());
				try 
				{
					appXMLCreator.create(getContainer(), getContainer().getShell());
				} 
				catch (CoreException e) 
				{    		
					FlexBuilderProjectUI.log("Error executing application.xml wizard", e);
					// Returning here skips the superclass effects when the descriptor cannot be
					// written.
					return false;
				}
	    	}
	    	// Web projects go straight to the superclass effects.
	    	return super.runAfterProjectCreationEffects();
		}
		
		// Template method for setting up application descriptor / info plist
		protected void initAppXmlModel(ApplicationXMLModel model)
		{
			// The ID comes from getMainAppID, so the build-paths page entry wins over a generated
			// one.
			model.setAppId(getMainAppID());
			model.setVisible(true);
		}
		
		protected String getDefaultBuildTargetName(String platformId)
		{
			// Delegates so a subclass can supply other target names per platform.
			return ActionscriptBuildTargetSettingsHelper.getDefaultBuildTargetName(platformId);
		}
	}

}
