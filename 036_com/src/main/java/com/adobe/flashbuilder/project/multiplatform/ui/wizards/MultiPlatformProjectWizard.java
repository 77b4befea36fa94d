/*
 * Runs the new multi-platform project wizard. addPages first installs MultiPlatformStrategy as the
 * finish helper, then adds the location, platform settings, server and build-path pages. On
 * finish, the strategy turns the platforms chosen on settingsPage into enabled build targets plus
 * a "default" target, and creates the project. It then writes the application descriptor and
 * reveals the main application. doCreateMainApplication generates the main MXML through
 * appGenerator and sets bCreatedMainApp, which runAfterProjectCreationEffects reads to decide
 * whether view files are generated and revealed.
 */
package com.adobe.flashbuilder.project.multiplatform.ui.wizards;

import com.adobe.flashbuilder.project.multiplatform.ui.MultiPlatformProjectUI;
import com.adobe.flexbuilder.mxml.editor.ui.wizards.MXMLMobileApplicationControl;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.AppXMLCreator;
import com.adobe.flexbuilder.project.air.internal.xml.ApplicationXMLModel;
import com.adobe.flexbuilder.project.air.internal.xml.SoftKeyboardBehaviorType;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.wizards.FlexApolloProjectWizard;
import com.adobe.flexbuilder.project.ui.wizards.IProjectLocationPage;
import com.adobe.flexbuilder.util.DirectoryCreator;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.mxml.core.filetemplates.generator.IMXMLMobileApplicationContentGenerator;
import com.adobe.flexide.mxml.core.filetemplates.generator.MXMLFileContentGeneratorFactory;
import com.adobe.flexide.mxml.core.filetemplates.generator.MXMLFileContentGeneratorUtils;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformProjectSettings;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformProjectCore;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * A wizard used to create an Multi Platform project.
 */

@SuppressWarnings("restriction")
public class MultiPlatformProjectWizard extends FlexApolloProjectWizard
{
	/**
	 * Mobile project settings page used to choose platforms and platform-specific settings.
	 */
	private MultiPlatformProjectSettingsPage settingsPage;

	/**
	 * MXML application generator. Used by doCreateMainApplication when the main application
	 * must be created from a template.
	 */
	private IMXMLMobileApplicationContentGenerator appGenerator;
	
	/**
	 * Becomes true only after doCreateMainApplication writes a new main application file.
	 * runAfterProjectCreationEffects creates view files only when it is true, so an existing main
	 * file never gets generated views.
	 */
	private boolean bCreatedMainApp = false;

    /**
     * Constructor.
     */
    public MultiPlatformProjectWizard() 
    {
        super();
        setWindowTitle(Messages.getString("MultiPlatformProjectWizard.windowTitle")); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * @seecom.adobe.flexbuilder.project.ui.wizards.FlexProjectWizard#
     * getProjectType()
     */
    
    @Override
    protected String getProjectType()
    {
        return "MultiPlatform"; //$NON-NLS-1$
    }
    
	protected void buildFinishHelper()
	{
		// Called first in addPages, so the finish helper exists before any page is added.
		setFinishHelper( new MultiPlatformStrategy() ); 
	}

    @Override
    public boolean isASProject()
    {
        return false;
    }
    
    @Override
    public boolean hasAIRControls()
    {
        return false;
    }
	
	@Override
	public void addPages()
	{ 
	    // first, let's create the proper AIR strategy class we're going to use in this wizard
         buildFinishHelper();   
	     
	     // user specifies the project location
		 IProjectLocationPage locPage = createProjectLocationPage();
		 addProjectLocationPage( locPage );
	    
	     // create our specific properties page
	     settingsPage = new MultiPlatformProjectSettingsPage("MultiPlatformProjectSettingsPage", true, true);
	     // Kept in a field because the strategy reads the selected platforms, orientation,
	     // full-screen and descriptor settings from it when the wizard finishes.
	     addPage(settingsPage);
	     
	     // server properties
	     addServerOptionsPage( createServerOptionsPage() );
	     
	     // add our version of the settings page
	     addBuildPathsPage( createBuildPathsPage() );
	     buildPathsPage.setTitle(Messages.getString("MultiPlatformProjectSettingsPage.title") ); //$NON-NLS-1$
	     buildPathsPage.setDescription( FlexProjectUI.formatString("NewProjectWizardBuildPathsPage.pageDescription", new Object[] { Messages.getString("MultiPlatformProjectWizard.mobileProjectString") } ) ); //$NON-NLS-1$ //$NON-NLS-2$
	     // The build paths page of this wizard shows no component-set controls.
	     buildPathsPage.setHasComponentSetControls( false );   
	     
	     // the default image for the wizard is based on the type of project to be created.
	     setDefaultPageImageDescriptor(getWizardImageDescriptor());
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.ui.wizards.FlexApolloProjectWizard#
	 * getWizardImageDescriptor()
	 */
	protected ImageDescriptor getWizardImageDescriptor()
	{
	    return FlexImageDatabase.getDescriptor( "/icons/project/wizard/C_NewMobileProject_64x64.png" );//$NON-NLS-1$
	}
	
	
	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.ui.wizards.FlexProjectWizard#createProjectLocationPage()
	 */
	@Override
	protected IProjectLocationPage createProjectLocationPage()
	{
		return new MultiPlatformProjectLocationPage( "MultiPlatformProjectLocationPage" );
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.ui.wizards.FlexProjectWizard#hasOutputFolderControls()
	 */
	@Override
	public boolean hasOutputFolderControls()
	{
	    return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.ui.wizards.FlexApolloProjectWizard#
	 * getAirDefaultGenerateAccessibleSwf(com.adobe.flexbuilder.project.sdks.IFlexSDK)
	 */
	@Override
    protected boolean getAirDefaultGenerateAccessibleSwf( IFlexSDK sdk )
    {
	    // Asks the SDK for its AIR default with launch optimization turned on.
	    return sdk.getAirDefaultGenerateAccessibleSwf( true /*launchOptimized*/ );
    }

    /*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.ui.wizards.FlexProjectWizard#
	 * getDefaultOutputLocationAbs(java.lang.String)
	 */
	public IPath getDefaultOutputLocationAbs( String projectName )
	{
		IPath p = getProjectLocation(projectName);
		// The debug output folder sits directly under the project location; for example, a
		// location of /ws/App gives /ws/App/bin-debug. canFinish uses the same "bin-debug" name as
		// a relative default.
		return p.append("bin-debug");//$NON-NLS-1$
	} 

    /**
     * AIRStrategy used to create multi-platform projects.
     */
	protected class MultiPlatformStrategy extends AIRStrategy 
	{
		/*
		 * (non-Javadoc)
		 * @see com.adobe.flexbuilder.project.ui.wizards.FlexProjectWizard
		 * .FlexProjectStrategy#createProjectSettings()
		 */
		@Override
		protected IMutableFlexProjectSettings createProjectSettings() 
		{
			// Top-level settings take the project name and location from the wizard and the server
			// type from the current server configuration.
			IMutableMultiPlatformProjectSettings mpSettings = 
				MultiPlatformProjectCore.createMultiPlatformProjectSettings(getProjectName(), 
						                                                    getProjectLocation(), 
						                                                    serverConfiguration.getFlexServerType());

			// Create flex settings for each platform.
			IPlatform[] platforms = settingsPage.getSelectedPlatforms();
			// Each selected platform gets its own build target, keyed by its platform id and
			// enabled. With no platform selected, only the "default" target below is added.
			for (IPlatform platform : platforms)
			{
				IMutableMultiPlatformBuildTargetSettings settings = MultiPlatformProjectCore.createBuildTargetSettings(platform.getPlatformId());
				settings.setEnabled(true);
				mpSettings.setBuildTargetSettings(platform.getPlatformId(), settings);
			}
			
			// Create default settings.
			IMutableMultiPlatformBuildTargetSettings settings = MultiPlatformProjectCore.createBuildTargetSettings("default"); //$NON-NLS-1$
			mpSettings.setBuildTargetSettings("default", settings); //$NON-NLS-1$
			
			return mpSettings;
		}
		

		/*
		 * (non-Javadoc)
		 * @see com.adobe.flexbuilder.project.ui.wizards.FlexProjectWizard
		 * .FlexProjectStrategy#createProject(org.eclipse.core.runtime.IProgressMonitor)
		 */
		@Override
		protected boolean createProject(IProgressMonitor monitor) 
		{			
			// The cast expects the multi-platform settings that createProjectSettings builds.
			IMutableMultiPlatformProjectSettings mpSettings = (IMutableMultiPlatformProjectSettings)createFlexProjectSettings();
		
			try 
			{		    
				// skipSettingsWrite is false, so the settings are written as the project is
				// created; the result is stored in the inherited project field used by the later
				// steps.
				project = MultiPlatformProjectCore.createMultiPlatformProject( mpSettings,
		                                                                      false /*skipSettingsWrite*/, 
		                                                                      monitor );
			} 
			catch (CoreException ex)
			{
			    // A CoreException is logged and turned into a false result, which reports that
			    // creation failed.
			    MultiPlatformProjectUI.log("Failed to create project.", ex);
				return false;
			}
			return true;
		}
		
		
		/*
		 * (non-Javadoc)
		 * @see com.adobe.flexbuilder.project.ui.wizards.FlexProjectWizard
		 * .FlexProjectStrategy#runAfterProjectCreationEffects()
		 */
		@Override
		protected boolean runAfterProjectCreationEffects()
		{		    
            // The descriptor is written before the files to reveal are chosen; its returned file
            // is not used here.
            createAppXML();
            
        // Select the main application (the view by default).
			IFile[] viewFiles = new IFile[0];
			// Views are generated only when this wizard wrote the main application itself, using
			// the generator configured in initializeApplicationGenerator.
			if (bCreatedMainApp == true)
				viewFiles = MXMLFileContentGeneratorUtils.createViews(appGenerator, getContainer());
			// The array holds the main application and, if any views exist, the first view; for
			// example, three views give a length of 2 and one view is revealed.
			IFile[] revealFiles = new IFile[viewFiles.length >= 1 ? 2 : 1];
		   revealFiles[0] = project.getMainApplication();
		   if(viewFiles.length >= 1)
			  revealFiles[1] = viewFiles.length > 0 ? viewFiles[0] : null;
		   
		    // Passes true to open the Flex path, null for the two unused arguments, and the
		    // auto-build state saved earlier.
		    FlexProjectUI.runAfterProjectCreationEffects( project, 
                    								      true,//open flex path cp 
                    								      null,
                    								      null,
                    								      fOldAutoBuild,
                    								      revealFiles );							
			
			return true;
		}
		
		
		/**
		 * Create the application.xml file
		 */		
		private IFile createAppXML()
		{
	        // The SDK comes from the settings of the project that owns the main file, so the
	        // project must already exist.
	        IFlexSDK sdk = ActionScriptCore.getProject( getMainFile() ).getProjectSettings().getFlexSDK();
	        IPath appXmlPath = ApolloProjectCore.getSourceApplicationXmlPath( getMainFilePath() );
	        // Checked before the creator runs, so that only a brand-new descriptor gets the
	        // platform-specific additions below.
	        boolean appXmlExists = appXmlPath.toFile().exists();
	        AppXMLCreator appXMLCreator = 
	            new AppXMLCreator( appXmlPath, getMainFileName(), sdk );
	        
            ApplicationXMLModel model = appXMLCreator.getModel();
            model.setAppId( getMainAppID() );
            model.setVisible( true );
            // Orientation and full-screen follow the settings page; soft keyboard behavior is
            // always NONE and the window always starts visible.
            model.setAutoOrients( settingsPage.isAutoOrients() );
            model.setFullScreen( settingsPage.isFullScreen() );
            model.setSoftKeyboardBehavior( SoftKeyboardBehaviorType.NONE );
         
            if( appXmlExists == false )
            {               
                // The settings page may add platform-specific content to the model, but only when
                // no descriptor existed before.
                settingsPage.onApplicationDescriptorCreation( (IMultiPlatformActionScriptProject)project, model );
            }
            
		    try
	        {
		        // Returns the descriptor file only when creation reports success; a false result
		        // or a logged CoreException gives null.
		        boolean result = appXMLCreator.create( getContainer(), getContainer().getShell() );
		        if ( result ) 
		            return project.getProject().getFile( appXmlPath );
	        } 
		    catch( CoreException e )
	        {
		        FlexBuilderProjectUI.log( "Error executing application.xml wizard", e ); //$NON-NLS-1$
	        }    
		    return null;
		}

		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.wizard.IWizard#canFinish()
		 */
		@Override
		public boolean canFinish() 
		{
			// Finishing is impossible until the platform settings page exists and is complete.
			if (settingsPage == null || !settingsPage.isPageComplete())
				return false;
			if (settingsPage.getControl() != null && settingsPage.getControl().isVisible())
			{
			    // When the settings page is showing, finishing is allowed in two cases: no server
			    // is chosen and the server page was never built, or the server page was built and
			    // is complete.
			    if ((FlexServerType.NO_SERVER == getServerConfiguration().getFlexServerType() &&
			         getServerOptionsPage().getControl() == null) || 
			       (getServerOptionsPage().getControl() != null && getServerOptionsPage().isPageComplete()))
	            {
			        // A side effect of canFinish: a missing output folder is defaulted to the
			        // relative path bin-debug.
			        if( serverConfiguration.getFlexOutputFolder() == null )
			            serverConfiguration.setFlexOutputFolder( new Path("bin-debug") ); //$NON-NLS-1$
	                return true;
	            }
	            return false;
			}
			// When the settings page is not visible, the base wizard's rules decide.
			return super.canFinish();
		}
	}
	
    /**
     * Override of FlexProjectWizard.doCreateMainApplication to create a main application from a set of templates.
     */
	protected void doCreateMainApplication()
	{
        IPath mainApplicationPath = project.getProjectSettings().getMainApplicationPath();

        // The generator is configured even when the main file already exists, though it is used
        // only if the file is created.
        initializeApplicationGenerator( mainApplicationPath );

        IFile mainApplicationFile = project.getMainSourceContainer().getFile( mainApplicationPath );
        // An existing main application is left untouched, and bCreatedMainApp stays false.
        if ( !mainApplicationFile.exists() )
        {
            try
            {
                // Missing parent folders are created first; if that fails, nothing is generated
                // and the method returns.
                DirectoryCreator.createParents( mainApplicationFile, null );
            }
            catch (CoreException e)
            {
                GlobalLog.log("Could not create main application file " + mainApplicationPath, e); //$NON-NLS-1$
                return;
            }
            
            try
            {
            	// Generate the main application MXML from the templates.
                String mainApplicationContent = appGenerator.generateFileContent();
                // The generated MXML is written as UTF-8 bytes with the force flag set.
                mainApplicationFile.create(new ByteArrayInputStream(mainApplicationContent.getBytes( "utf-8") ), //$NON-NLS-1$
								               true, null );
                // Set only after create succeeds, so a failure in generating or writing leaves
                // views ungenerated.
                bCreatedMainApp = true;
            }
            catch (CoreException e)
            {
                GlobalLog.log("Could not create main application file " + mainApplicationPath, e); //$NON-NLS-1$
            } catch (UnsupportedEncodingException e) {
                GlobalLog.log("Could not encode contents as utf-8", e); //$NON-NLS-1$
			}
        }
	}
	
	private void initializeApplicationGenerator( IPath path )
	{
        // The chosen application type is the container tag and becomes the generated class's
        // superclass.
        String containerTag = settingsPage.getApplicationType();
        
        appGenerator = MXMLFileContentGeneratorFactory.newMXMLMobileApplicationGenerator();
        appGenerator.setProject( this.project.getProject() );
        appGenerator.getActionScriptClassModel().setSuperClassName( containerTag );
        // The class name is the file name without its extension; for example, a path ending in
        // Main.mxml gives "Main".
        appGenerator.getActionScriptClassModel().setElementName( path.removeFileExtension().lastSegment() );
        appGenerator.setOrientationStates(settingsPage.isAutoOrients());
        appGenerator.setApplicationDPI(settingsPage.getAutoScalingApplicationDPI());
   
        // Only the two view-navigator types get a views package and view generators from the
        // section labels. The TABBED type turns on multiple sections, and every other type gets a
        // single section with no views.
        if (settingsPage.getApplicationType().equals("spark.components.ViewNavigatorApplication") || 
        	settingsPage.getApplicationType().equals("spark.components.TabbedViewNavigatorApplication"))
        	{
        		appGenerator.setViewsPackageName( settingsPage.getViewsPackageName() );
				appGenerator.setMultipleSections(settingsPage.getApplicationTypeInfo() == MXMLMobileApplicationControl.ApplicationTypeInfo.TABBED);
				MXMLFileContentGeneratorUtils.addViewsContentGenerators( appGenerator, settingsPage.getSectionLabels() );
        	}
        else
        	appGenerator.setMultipleSections(false);
	}

	@Override
	public String getProjectName() 
	{
		return super.getProjectName();
	}
	
	@Override
	protected void removeProject()
	{
		super.removeProject();
	}

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.ui.wizards.FlexProjectWizard#getHelpID()
	 */
	@Override
	protected String getHelpID()
	{
	    return "com.adobe.flexbuilder.help.NewMultiPlatformProjectWizard"; //$NON-NLS-1$
	}
}
