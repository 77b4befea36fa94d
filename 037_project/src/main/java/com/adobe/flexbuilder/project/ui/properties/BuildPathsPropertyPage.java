package com.adobe.flexbuilder.project.ui.properties;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.FlexWorkspaceRunner;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.ISourcePathLinkUpdater;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.internal.ApolloProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.themes.FlexThemeUtility;
import com.adobe.flexbuilder.project.themes.IFlexTheme;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.utils.AbstractBuildPathsPropertiesPane;
import com.adobe.flexbuilder.project.ui.utils.AirBuildPathsPropertiesPane;
import com.adobe.flexbuilder.project.ui.utils.FlexBuildPathsPropertiesPane;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.internal.dialogs.PropertyDialog;

/**
 * Build paths property page for Flex, ActionScript and AIR projects.
 */
public class BuildPathsPropertyPage extends AbstractFlexProjectPropertyPage implements IWorkbenchPropertyPage
{
	/**
	 * Id of the flex builder properties build path property page.
	 */
	public static final String ID_BUILD_PATHS_PROPERTIES_PAGE = "com.adobe.flexbuilder.project.ui.FlexBuildPathsPropertyPage"; //$NON-NLS-1$

	/**
	 * Id of the flex builder properties build path property page for a FlexLib project.
	 */
	public static final String ID_LIBRARY_BUILD_PATHS_PROPERTIES_PAGE = "com.adobe.flexbuilder.project.ui.FlexLibraryBuildPathsPropertyPage"; //$NON-NLS-1$

	/**
	 * Id of the flex builder properties build path property page for an Apollo project.
	 */
	public static final String ID_APOLLO_BUILD_PATHS_PROPERTIES_PAGE = "com.adobe.flexbuilder.editorcore.ui.project.ApolloBuildPathsPropertyPage"; //$NON-NLS-1$

	/**
	 * The UI for build paths pane
	 */
	private AbstractBuildPathsPropertiesPane fPropertiesPane;

	/**
	 * True if the source link path has changed.
	 */
	private boolean haveClasspathLinksChanged = false;

	/**
	 * Holds whether auto build is on or not.
	 */
	private boolean fOldAutoBuild;

	/**
	 * Tells if this property page has the controls to support component set projects,
	 * if null we don't know so need to find that out later when we have the project.
	 */
	private Boolean fHasComponentSetControls = null;

	public AbstractBuildPathsPropertiesPane getPropertiesPane()
	{
		return fPropertiesPane;
	}

	/**
	 * @see org.eclipse.ui.dialogs.PropertyPage#dispose()
	 */
	public void dispose() 
	{
		if( fPropertiesPane != null )
		{
			// remove the observers before disposing the pane
			fPropertiesPane.deleteObservers();
			fPropertiesPane.dispose();
		}
		
		super.dispose();
	}

	/**
	 * @see com.adobe.flexbuilder.project.ui.properties.AbstractFlexProjectPropertyPage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent)
	{
		noDefaultAndApplyButton();
		PlatformUI.getWorkbench().getHelpSystem()
			.setHelp(parent, "com.adobe.flexbuilder.help.BuildPathsPropertyPage" ); //$NON-NLS-1$

		try
		{
			// Auto build is turned off while the page is open, and the previous value is kept so
			// performOk and performCancel can restore it. If turning it off fails, fOldAutoBuild
			// stays false, so closing the page will then switch auto build off.
			fOldAutoBuild = FlexProjectUI.setAutoBuild( false );
		}
		catch (CoreException e)
		{
			FlexBuilderProjectUI.log( "Failed to set auto build off", e ); //$NON-NLS-1$
		}

		fPropertiesPane = createBuildPathPropertyPane();
		
		// fHasComponentSetControls can only be set before the contents are created, and only the
		// first call to setHasComponentSetControls counts. A value given up front overrides the
		// multi-platform check below.
		if (fHasComponentSetControls != null)
		{
			// if property page is told to show component set properties up front,
			// tell the props pane this
			fPropertiesPane.setHasComponentSetControls(fHasComponentSetControls.booleanValue());
		}
		else
		{
			// If this library project uses a multi-platform config, hide the component set
			// controls in the pane.
			IFlexLibraryProject flexLibProject = getFlexLibraryProject();
			if (flexLibProject != null
					&& flexLibProject.getFlexLibraryProjectSettings().useMultiPlatformConfig())
			{
				// do not show the component set controls
				fPropertiesPane.setHasComponentSetControls(false);
			}
		}
		
		// The pane's UI is built before the observer is added, so nothing set while building it
		// goes through validation here.
		final Control control = fPropertiesPane.createBuildPathsUI( parent, false );
		
		// Each change in the pane clears the page's messages and marks it valid, then checks again
		// only the field named by arg. The arg must be a non-null Integer, otherwise the cast or
		// the equals call throws.
		fPropertiesPane.addObserver(new Observer(){
		
			public void update(Observable o, Object arg) 
			{
				setErrorMessage( null );
				setMessage( null );
				setValid( true );
				
				// check for update key
				Integer id = (Integer)arg;
				if( id.equals(AbstractBuildPathsPropertiesPane.ID_SOURCE_FOLDER) )
				{
					if( !validateSourceFolder() )
						return;  // don't need to continue if this is invalid
				}
				else if( id.equals( AbstractBuildPathsPropertiesPane.ID_LIBRARY_PATH ) )
				{
					if ( fPropertiesPane.getIsMXOnly() )
					{
						IFlexTheme theme = getActionScriptProject().getProjectSettings().getFlexTheme();
						if ( theme != null )
							theme.isDefault();
					}
				}
				else if( id.equals( AbstractBuildPathsPropertiesPane.ID_CLASSPATH ) )
				{
					// the source path changed so update all the source path linkages.
					final IFlexLibraryProject flexLibProject = getFlexLibraryProject();
					if (flexLibProject!= null){
						// This is set only for library projects, and performCancel uses it to
						// restore the source path links. It is set before the runnable runs, so a
						// failed run is still rolled back on cancel.
						haveClasspathLinksChanged = true;
						
						// update the projects source links within a workspace runnable
						IWorkspaceRunnable runnable = new IWorkspaceRunnable(){

							public void run(IProgressMonitor monitor) throws CoreException {

								// update the source path links and then let the flex libs class input know
								// about the change
								ISourcePathLinkUpdater linkUpdater = FlexProjectCore.getDefault().getSourcePathLinkUpdater();
								// The links are updated first so that the class list, which is
								// refreshed from the new class path, can see the linked folders.
								linkUpdater.updateSourcePathLinks(flexLibProject, fPropertiesPane.getClassPath(), null);
								fPropertiesPane.setClassesInputNewClassPath(fPropertiesPane.getClassPath());
								fPropertiesPane.refreshClasses();
							}
						
						};
						
						try{
							// The runnable holds a modify rule on just this project and passes
							// AVOID_UPDATE, which batches the resource change events for the link
							// update.
							FlexWorkspaceRunner.run(runnable, ResourcesPlugin.getWorkspace()
								.getRuleFactory().modifyRule( flexLibProject.getProject() ), IWorkspace.AVOID_UPDATE, null);
						}
						catch (CoreException e) {
							FlexProjectCore.log(null,e);
						}
					}
				}
				else if( id.equals(AbstractBuildPathsPropertiesPane.ID_OUTPUT_FOLDER) || 
						 id.equals(AbstractBuildPathsPropertiesPane.ID_ROOT_URL ))
				{
					IMutableActionScriptProjectSettings asSettings = getActionScriptProject().getProjectSettingsClone();
					if( asSettings != null )
					{
						// need to update settings before we can validate
						if( id.equals(AbstractBuildPathsPropertiesPane.ID_OUTPUT_FOLDER) )
						{
							// check that we are a valid asp project if we are an asp project
							if( getFlexProject() != null )
							{
								IFlexProject fProject = getFlexProject();
								IFlexProjectSettings settings  = fProject.getFlexProjectSettings();
								if (settings.getFlexServerType() == FlexServerType.ASP_SERVER
										&& settings.getAspProjectType() != true )
								{
									// This is an ASP development server must specify a sub folder
									IPath outputFolder = fPropertiesPane.getOutputFolderPath() != null ? fPropertiesPane.getOutputFolderPath(): new Path("");  //$NON-NLS-1$
									IPath projLocation = settings.getProjectLocation();
									// We may be in this state if the output folder is an empty string;
									// Don't allow empty string, '/' and '/bin'
									if ( outputFolder.equals(projLocation) )
									{
										setErrorMessage( FlexProjectUI.getString( "BuildPathsPropertyPage.sourceFolder.asp.serverDevelopment.empty" ) ); //$NON-NLS-1$
										return;  // don't need to continue if this is invalid
									}

									String outputFolderSegments[] = outputFolder.segments();
			
									// Any segment named bin is rejected, whatever its case and
									// however deep it sits. For example, "site/BIN/out" fails on
									// its second segment.
									for (int i=0; i< outputFolderSegments.length ; i++)
									{
										if ( "bin".compareToIgnoreCase(outputFolderSegments[i]) == 0 ) //$NON-NLS-1$
										{
											setErrorMessage( FlexProjectUI.getString( "NewActionScriptProjectWizardPage.asp.developmentServer.bin" ) ); //$NON-NLS-1$
											return;  // don't need to continue if this is invalid
										}
									}

									// Make sure the directory being targeted by Flex is inside the project location
									if ( projLocation.isPrefixOf(outputFolder) == false )
									{
										setErrorMessage( FlexProjectUI.getString( "wizard.serverOptions.errors.flexoutput.mustBeRelative" ) ); //$NON-NLS-1$
										return;  // don't need to continue if this is invalid
									}
								}
							}
							// The cloned settings must get the new output folder or root URL
							// before validate runs, since validate checks the clone and not the
							// saved settings.
							fPropertiesPane.updateOutputFolder(asSettings);
						}
						else
						{
							assert(id.equals(AbstractBuildPathsPropertiesPane.ID_ROOT_URL));
							asSettings.setRootURL(fPropertiesPane.getRootURL());
						}
						IStatus status = asSettings.validate(false);
						if( !status.isOK() )
						{
							// An ERROR status blocks the page. Any other non-OK severity is shown
							// only as a warning, and the page stays valid.
							if( status.getSeverity() == IStatus.ERROR )
								setErrorMessage( status.getMessage() );
							else
							{
								setErrorMessage( null );
								setMessage( status.getMessage(), IMessageProvider.WARNING );
							}
							
							setValid( status.getSeverity() != IStatus.ERROR );
							return;
						}
					}
					
					// The Flex settings are read straight from the project and not from the clone
					// above, so this check does not see the output folder that was just edited.
					if( id.equals(AbstractBuildPathsPropertiesPane.ID_OUTPUT_FOLDER))
					{
						// Validate the Webroot/ RootURL settings together
						IFlexProject flexProject = getFlexProject();
						if (flexProject != null)
						{
							IFlexProjectSettings flexDescription = flexProject.getFlexProjectSettings();
							IStatus status = flexDescription.validate();
							if( !status.isOK() )
							{
								if( status.getSeverity() == IStatus.ERROR )
									setErrorMessage( status.getMessage() );
								else
								{
									setErrorMessage( null );
									setMessage( status.getMessage(), IMessageProvider.WARNING );
								}
								
								setValid( status.getSeverity() != IStatus.ERROR );
								return;
							}					
						}
					}
					

					if( id.equals(AbstractBuildPathsPropertiesPane.ID_ROOT_URL) )
					{
						// A null root URL is allowed. Only a non-null URL has to pass
						// FlexProjectManager.validateURL.
						if( fPropertiesPane.getRootURL() == null || fPropertiesPane.getRootURL() != null &&
							FlexProjectManager.validateURL(fPropertiesPane.getRootURL())) // make sure they are valid
						{
							setValid( true );
						}
						else
						{
							setErrorMessage( FlexProjectUI.getString( "wizard.FlexProjectServerTypePage.errors.phpUrl" ) ); //$NON-NLS-1$
							setValid( false );
							return;  // don't need to continue if this is invalid
						}
					}
				}
				// validateTheme clears the messages again and never returns false, so any earlier
				// warning from this update is replaced by the theme warning or by nothing.
				if( !validateTheme() )
				{
					return;
				}
			}
		});
		// Resets the flag after the UI is built, so any change that fired while the pane was being
		// set up is not rolled back on cancel.
		haveClasspathLinksChanged = false;
		
		createOutputFolderHint(parent);

		// Validate the source folder up front so its error message shows right away.
		validateSourceFolder();

		return control;
	}

	/**
	 * Creates the UI for Flex and ActionScript build paths.
	 */
	private AbstractBuildPathsPropertiesPane createBuildPathPropertyPane()
	{
		if( getActionScriptProject()  instanceof IAIRBasedProject)
			return new AirBuildPathsPropertiesPane( getShell(), getActionScriptProject() );
		
		return new FlexBuildPathsPropertiesPane( getShell(), getActionScriptProject() );
	}
	
	/**
	 * Get the appropriate server property page - based on project type
	 */
	private String getServeryPropertyPageID()
	{
		if (getFlexProject() instanceof ApolloProject)
		{
			return "com.adobe.flexbuilder.editorcore.ui.project.ApolloServerPropertyPage"; //$NON-NLS-1$
		}
		else
		{
			return "com.adobe.flexbuilder.project.ui.FlexServerPropertyPage"; //$NON-NLS-1$
		}
	}
	
	private Composite outputOnServerWarningArea;
	private FormText outputFolderHint;
	
	public void createOutputFolderHint(Composite parent)
	{
		// Create the information widget
		outputOnServerWarningArea = new Composite(parent, SWT.NONE);
		GridLayout hintAreaLayout = new GridLayout(2, false);
		outputOnServerWarningArea.setLayout(hintAreaLayout);
		GridData hintAreaGridData = new GridData(GridData.FILL_HORIZONTAL);
		hintAreaGridData.horizontalSpan = 2;
		outputOnServerWarningArea.setLayoutData(hintAreaGridData);
		
		Label image = new Label(outputOnServerWarningArea, SWT.LEFT);
		GridData imageGridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.GRAB_VERTICAL);
		imageGridData.verticalAlignment = SWT.CENTER;
		image.setLayoutData(imageGridData);
		image.setImage( FlexImageDatabase.get("/icons/project/C_Tips_m.png") ); //$NON-NLS-1$
		
		outputFolderHint = new FormText(outputOnServerWarningArea, SWT.WRAP);
		GridData formTextGridData = new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL);

		// Force the width to prevent text selection growing the dialog.
		formTextGridData.widthHint = 300;
		outputFolderHint.setLayoutData(formTextGridData);
		outputFolderHint.setText(FlexProjectUI.getString("BuildPathsPropertyPage.warning.outputFolderOnServerPage"), true, false); //$NON-NLS-1$
		outputFolderHint.addHyperlinkListener(new IHyperlinkListener() 
		{
			public void linkActivated(HyperlinkEvent e) 
			{
				//Get the parent dialog
				PropertyDialog d = (PropertyDialog)getContainer();
				if( d != null )
					d.setCurrentPageId(getServeryPropertyPageID());
			}
			
			public void linkEntered(HyperlinkEvent e) {}
			public void linkExited(HyperlinkEvent e) {}
		});

		// The hint starts hidden. updateOutputFolderSettings shows it only when the Flex project
		// has a server.
		outputOnServerWarningArea.setVisible(false);
	}
	
	private void adjustScrollBars(Composite composite)
	{
		ScrolledComposite scroller = getScrolledComposite(composite);
		if (scroller != null)
		{
			// Passing -1 for both sizes (SWT.DEFAULT) asks for the preferred size, and true
			// flushes cached layouts. This lets the scroller grow to fit the hint once it is
			// shown.
			Point p = composite.computeSize(-1, -1, true);
			scroller.setMinSize(p.x, p.y);
		}
	}

	private ScrolledComposite getScrolledComposite(Composite child)
	{
		Composite parent = child.getParent();
		// Walks up the parents to the nearest ScrolledComposite. It returns null when there is
		// none, and then adjustScrollBars does nothing.
		while (parent != null && ! (parent instanceof ScrolledComposite))
		{
			parent = parent.getParent();
		}

		if (parent == null)
		{
			return null;
		}

		return (ScrolledComposite)parent;
	}

	private void updateOutputFolderSettings()
	{
		// Early out if the hint area is disposed or the properties pane isn't
		// ready to be manipulated.
		if ( outputFolderHint == null ||
			 outputFolderHint.isDisposed() ||
			 fPropertiesPane == null )
			return;

		// Hide the warning area if we don't have a server. Otherwise show the
		// warnings.
		boolean showOutputFolderWarning = false;
		IFlexProject flexProject = getFlexProject();
		if (flexProject != null)
		{
			IFlexProjectSettings flexDescription = flexProject.getFlexProjectSettings();
			if (flexDescription.hasServer())
			{
				showOutputFolderWarning = true;
			}
		}
		outputOnServerWarningArea.setVisible(showOutputFolderWarning);

		// Make sure the widgets are in the correct state
		fPropertiesPane.updateOutputFolderEnablement();
		fPropertiesPane.updateRootURL();

		// Make sure the scrollbars appear correctly
		adjustScrollBars(outputOnServerWarningArea.getParent());
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible) 
	{
		super.setVisible( visible );
		
		// refresh root url
		if( visible && fPropertiesPane != null )
			fPropertiesPane.updateRootURL();
		
		if( visible )
		{
			// The hint's visibility depends on the server settings, which may have changed on
			// another page, so it is checked again each time the page is shown.
			updateOutputFolderSettings();
		}
	}

	protected boolean validateSourceFolder()
	{
		setErrorMessage( null );
		setMessage( null );
		setValid( true );

		if( getFlexProject() != null )
		{
			IFlexProject fProject = getFlexProject();
			IFlexProjectSettings settings  = fProject.getFlexProjectSettings();
			if (settings.getFlexServerType() == FlexServerType.ASP_SERVER
					&& settings.getAspProjectType() != true )
			{
				// Make sure we've selected a root folder if we are a development server
				String sourceFolder = fPropertiesPane.getSourceFolder() != null ? fPropertiesPane.getSourceFolder().toString() : ""; //$NON-NLS-1$
				if ( sourceFolder.trim().length() == 0)
				{
					setErrorMessage( FlexProjectUI.getString( "BuildPathsPropertyPage.sourceFolder.asp.serverDevelopment.empty" ) ); //$NON-NLS-1$
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * @see com.adobe.flexbuilder.project.ui.properties.AbstractFlexProjectPropertyPage#applyProjectSettings()
	 */
	protected boolean applyProjectSettings()
	{
		boolean applyRetVal = true;
		boolean changed = false;
		
		String rootURL = fPropertiesPane.getRootURL();
		
		// Set the Build Paths settings.
		IActionScriptProject actionScriptProject = getActionScriptProject();
		IMutableActionScriptProjectSettings settings = actionScriptProject.getProjectSettingsClone(); 
		// Each field is written only when it differs from the clone. setProjectDescription is
		// called only if at least one field changed.
		if( !equals(settings.getAbsoluteOutputFolder(),fPropertiesPane.getOutputFolderPath()) )
		{
			fPropertiesPane.updateOutputFolder(settings);
			changed = true;
		}
		
		if( !equals(settings.getRootURL(),rootURL) )
		{
			settings.setRootURL(rootURL);
			changed = true;
		}

		if( !equals(settings.getMainSourceFolder(), fPropertiesPane.getSourceFolder()) )
		{
			settings.setMainSourceFolder( fPropertiesPane.getSourceFolder() );

			if(fPropertiesPane.getSourceFolder() != null)
			{
				IFolder srcContainer =  getActionScriptProject().getProject().getFolder(fPropertiesPane.getSourceFolder());
				// A new source folder that does not exist yet is created. If that fails, it is
				// only logged and the setting is still saved.
				if (!srcContainer.exists())
				{
					// If the user doesn't have a src folder create one.
					try {
						srcContainer.create(true, true, null);
					} catch (CoreException e1) {
						FlexProjectCore.log("Couldn't create Flex source folder: " + srcContainer.getFullPath().toString() //$NON-NLS-1$
								,e1);
					}
				}
			}

			changed = true;
		}
		
		if( fPropertiesPane.hasClassPathChanged() )
		{
			// if we changed the classpath then validate theme before setting it
			IFlexTheme theme = settings.getFlexTheme();
			// SDK themes are kept as they are. A non-SDK theme whose location has no file under
			// the new settings is cleared before the new source path is set.
			if( theme != null && 
				!theme.isSDK() && 
				!theme.getLocation(settings).toFile().exists() )  // does the theme exist
			{
				settings.setFlexTheme(null);
			}
			settings.setSourcePath(fPropertiesPane.getClassPath());
			
            changed = true;
        }
		
		
		// The MX-only or Spark-only flag forces FTE in MX off and marks the settings changed, even
		// when the value was already false.
		if ( fPropertiesPane.getLibraryPathControl().isSettingToMXOnly() || fPropertiesPane.getLibraryPathControl().isSettingToSparkOnly() )
		{
			// switching to MX only or Spark only turns off the FTE in MX option
			settings.setUseFTEInMXComponents( false );
			changed = true;
		}
		
		if ( fPropertiesPane.getLibraryPathControl().isSettingToSparkOnly() )
		{
			settings.setFlex3CompatibilityMode( false );
			changed = true;
		}
		
		if( settings.getDefaultLinkType() != fPropertiesPane.getDefaultLinkType() )
		{
			settings.setDefaultLinkType( fPropertiesPane.getDefaultLinkType() );
			changed = true;
		}
		
		if( settings.isVerifyDigests() != fPropertiesPane.isVerifyDigests() )
		{
			settings.setVerifyDigests( fPropertiesPane.isVerifyDigests() );
			changed = true;
		}
		
		// Only change removeUnusedRSL if the pane's value differs.
		if( settings.isRemoveUnusedRSL() != fPropertiesPane.isRemoveUnusedRSL() )
		{
			settings.setRemoveUnusedRSL( fPropertiesPane.isRemoveUnusedRSL() );
			changed = true;
		}
		
		if( settings.isAutoRSLOrdering() != fPropertiesPane.isAutoRSLOrdering() )
		{
			settings.setAutoRSLOrdering( fPropertiesPane.isAutoRSLOrdering() );
			changed = true;
		}
		
		if( settings.isUseDebugRSLSwfs() != fPropertiesPane.isUseLocalDebugRSLSwf() )
		{
			settings.setUseDebugRSLSwfs( fPropertiesPane.isUseLocalDebugRSLSwf() );
			changed = true;
		}

		if( fPropertiesPane.hasLibraryPathChanged() )
		{
			settings.setLibraryPath(fPropertiesPane.getLibraryPath());
			// The library path caches are cleared right after the new path is set, so later reads
			// on these settings use the new path.
			settings.invalidateLibraryPathCaches();
 			settings.setSourceAttachmentPaths(fPropertiesPane.getSourcePath());
            changed = true;
            
            /*
             * When the library path changes the theme may need adjusting for
             * MX only / Spark only; this is not done for library projects.
             */
            if (getFlexLibraryProject() == null)	
            {                
                IFlexTheme currentTheme = settings.getFlexTheme();
                IFlexTheme changedTheme = FlexThemeUtility.adjustTheme(getActionScriptProject(), settings.isFlex3CompatibilityMode(), fPropertiesPane.getIsMXOnly(), fPropertiesPane.getIsSparkOnly(), settings.getFlexSDK());  

                // only set the theme if it has changed
                if( changedTheme != currentTheme )
                {
                	settings.setFlexTheme(changedTheme);
                }
            }

		}
		
		// component set
		if (fPropertiesPane.hasIncludeClassesChanged() || fPropertiesPane.hasIncludeResourcesChanged()) 
		{
			// include classes/resources can't be set to nothing
			assert (fPropertiesPane.getIncludeAllClasses() || fPropertiesPane.getIncludeClasses() != null);
			
			// The cast assumes only library-project panes report include-class or include-resource
			// changes. For other settings it would throw ClassCastException.
			IMutableFlexLibraryProjectSettings flexLibSettings = (IMutableFlexLibraryProjectSettings)settings;
			if (fPropertiesPane.hasIncludeClassesChanged()) 
			{
				flexLibSettings.setIncludeClasses(fPropertiesPane.getIncludeClasses());
				flexLibSettings.setIncludeAllClasses(fPropertiesPane.getIncludeAllClasses());
			}
			if (fPropertiesPane.hasIncludeResourcesChanged()) 
			{
				flexLibSettings.setIncludeFiles(fPropertiesPane.getIncludeResources());
			}
			changed = true;
		}

		if( changed )
		{
			applyRetVal = setProjectDescription( actionScriptProject, settings );
		}
		else
		{
			applyRetVal = true;
		}
		
		return applyRetVal;
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#performCancel()
	 */
	public boolean performCancel() 
	{
		// Waits for running builds to finish before the links are restored and auto build is
		// reset, so neither step races a build.
		waitBuildsDone();
		
		if( haveClasspathLinksChanged )
		{
			// User canceled the changes, so restore the links to their previous state
			ISourcePathLinkUpdater linkUpdater = FlexProjectCore.getDefault().getSourcePathLinkUpdater();
			// Passing null restores the links from the project's saved source path, undoing the
			// updates made while the page was open.
			linkUpdater.updateSourcePathLinks(getActionScriptProject(), null);
		}

		boolean ret = super.performCancel();
		
		try 
		{
			// Auto build is restored whatever super.performCancel returns.
			FlexProjectUI.setAutoBuild( fOldAutoBuild );
		}
		catch (CoreException e)
		{
			FlexBuilderProjectUI.log( "Failed to reset auto build option.", e ); //$NON-NLS-1$
		}
		
		return ret;
	}

	/**
	 * Waits for build families.
	 */
	private void waitBuildsDone()
	{
		waitFamily( ResourcesPlugin.FAMILY_MANUAL_BUILD );
		waitFamily( ResourcesPlugin.FAMILY_AUTO_BUILD );
	}

	/**
	 * Waits for jobs of the specified family to be finished.
	 * @param family Job family.
	 */
	private void waitFamily( Object family )
	{
		boolean done = false;
		
		while( !done )
		{
			try
			{
				// join waits until no job in the family is left. OperationCanceledException ends
				// the wait, while an interrupt starts the join again, so this only returns when
				// the builds are done or cancelled.
				Job.getJobManager().join( family, new NullProgressMonitor() );
				done = true;
			}
			catch( OperationCanceledException e )
			{
				done = true;
			}
			catch( InterruptedException e )
			{
				// Interrupted while waiting, so keep waiting.
				done = false;
			}
		}
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#performOk()
	 */
	public boolean performOk() 
	{
		waitBuildsDone();
		// super.performOk applies the settings while auto build is still off. Auto build is
		// switched back on only after that, which lets any rebuild start with the new settings.
		boolean ret = super.performOk();
		
		try 
		{
			FlexProjectUI.setAutoBuild( fOldAutoBuild );
		}
		catch (CoreException e)
		{
			FlexBuilderProjectUI.log( "Failed to reset auto build option.", e ); //$NON-NLS-1$
		}
		
		return ret;
	}
	
	/**
	 * Ensure that the desired theme is valid.
	 */
	private boolean validateTheme()
	{
		setErrorMessage( null );
		setMessage( null );
		setValid( true );	
		
		IActionScriptProject project = getActionScriptProject();
		if( project != null )
		{
			IActionScriptProjectSettings settings = project.getProjectSettings();
			// An incompatible theme gives only a warning, never an error, so this always returns
			// true and the page stays valid.
			if( !FlexThemeUtility.isValidTheme( fPropertiesPane.getIsMXOnly(), fPropertiesPane.getIsSparkOnly(), settings.getFlexTheme(),
							  					settings.isFlex3CompatibilityMode(), settings.getFlexSDK() ) )
			{
				// this will display a warning in the message area
				IFlexTheme theme = settings.getFlexTheme();
				if( theme != null )
				{
					String messageString = FlexProjectUI.formatString( 
							"BuildPathsPropertyPage.warning.incompatibleThemeWithMxOnly", //$NON-NLS-1$
							new String[]{ theme.getName() } 
					);
					setMessage( messageString, IMessageProvider.WARNING );
				}
				
				return true;
			}
		}
		return true;
	}
	
	public void setHasComponentSetControls(boolean hasControls)
	{
		// Only the first call counts, and only before createContents reads the value.
		if (fHasComponentSetControls == null)
			fHasComponentSetControls = new Boolean(hasControls);
	}
	
}
