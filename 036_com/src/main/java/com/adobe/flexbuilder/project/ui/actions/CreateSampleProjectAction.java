package com.adobe.flexbuilder.project.ui.actions;

import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.FlexSDK;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.sdks.IFlexSDKPreferences;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;
import org.eclipse.ui.intro.config.IIntroURL;
import org.eclipse.ui.intro.config.IntroURLFactory;
import org.eclipse.ui.wizards.datatransfer.FileSystemStructureProvider;
import org.eclipse.ui.wizards.datatransfer.ImportOperation;
import org.osgi.framework.Version;

/**
 * <p>Action used by the Adobe Eclipse welcome page to install a local Flex SDK
 * example content.</p> 
 *
 */

public class CreateSampleProjectAction implements IIntroAction
{
	/**
	 * <p>An operation that triggers the creation of a sample project.
	 * It runs the project creation under a WorkspaceModifyOperation and
	 * then imports the sample contents.</p>
	 *
	 */
	
	private class CreateSampleRunnable implements IRunnableWithProgress
	{
		/**
		 * Holds the arguments for createSampleProject so they can run inside a progress dialog.
		 */
		private IWorkbenchWindow myWindow;
		// sample name to use for the project
		private String mySampleName;
		private String myNewProjectName;
		private String myMainAppName;
		private String[] myExtraApps;
		private String[] myCSSFiles;
		private boolean myFromWelcomePage;
		private String mySourcePath;
		
		public CreateSampleRunnable( IWorkbenchWindow window,
				                  String sampleName,
				                  String newProjectName,
				                  String mainAppName,
				                  String[] extraApps,
				                  String[] cssFiles,
				                  String sourcePath,
				                  boolean fromWelcomePage )
		{
			myWindow = window;
			mySampleName = sampleName;
			myNewProjectName = newProjectName;
			myMainAppName = mainAppName;
			myExtraApps = extraApps;
			myFromWelcomePage = fromWelcomePage;
			mySourcePath = sourcePath;
			myCSSFiles = cssFiles;
		}
		
		public void run(IProgressMonitor progressMonitor)
		{
			// This does not throw, because createSampleProject reports its own errors in dialogs.
			createSampleProject( myWindow, mySampleName, myNewProjectName, myMainAppName, myExtraApps, myCSSFiles, mySourcePath, myFromWelcomePage, progressMonitor );
		}
	}
	
	public CreateSampleProjectAction()
	{
		super();
	}
	
	public void run(IIntroSite site, Properties urlParams) 
	{
		// Intro URL parameters: sample is required; mainapp defaults to the sample name; extraapp
		// holds one name; cssfiles is comma-separated; sourcepath is optional.
		String sample = urlParams.getProperty("sample"); //$NON-NLS-1$
		if (sample == null || sample.equals("")) //$NON-NLS-1$
		{
			// Can't create without a sample name
			return;
		}
		
		String newProjectName = sample;
		
		String mainApp = urlParams.getProperty("mainapp"); //$NON-NLS-1$
		if (mainApp == null || mainApp.equals("")) //$NON-NLS-1$
			mainApp = sample;
		
		String[] extraApps = null;
		String extraApp = urlParams.getProperty("extraapp"); //$NON-NLS-1$
		if (extraApp != null)
		{
			extraApps = new String[] { extraApp };
		}
		
		String[] cssFiles = null;
		String cssFile = urlParams.getProperty("cssfiles"); //$NON-NLS-1$
		if (cssFile != null)
		{
			// "a.css,b.css" gives two entries. Whitespace around the commas is kept.
			cssFiles = cssFile.split(","); //$NON-NLS-1$
		}
		
		String sourcePath = urlParams.getProperty("sourcepath"); //$NON-NLS-1$
		if (sourcePath != null)
		{
			// Restores encoded braces in the source path, e.g. "%7BDIR%7D/src" becomes
			// "{DIR}/src". The replacement escapes the brace because replaceAll treats it as a
			// regex.
			sourcePath = sourcePath.replaceAll("%7B", "\\{"); //$NON-NLS-1$ //$NON-NLS-2$
			sourcePath = sourcePath.replaceAll("%7D", "\\}"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		boolean fromEclipseWelcome = false;
		
		IWorkbenchWindow window = null;
		if (site == null)
		{
			// If no IIntroSite was provided then we're not being called from
			// Eclipse's welcome page.
			
			window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			// fromEclipseWelcome still false;
		}
		else
		{
			// If we're called from Eclipse's welcome page, close the welcome
			// page automatically so the newly created project is shown.
			
			window = site.getWorkbenchWindow();
			fromEclipseWelcome = true;
		}
	
		boolean createSample = true;
		
		// Determine whether a project with the default name already exists
		
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		IResource existingProject = workspaceRoot.findMember(newProjectName);
		if( existingProject != null )
		{
			
			// A project with the default name already exists
			// Try appending integers until we find an unused name.
			
			int nextNum = 2;
			String availableName;
			do
			{
				// Tries names sample2 through sample99 in order and stops at the first free one.
				availableName = newProjectName + Integer.toString(nextNum++);
			} while( nextNum < 100 && workspaceRoot.findMember(availableName) != null );
			
			// The loop can stop at nextNum == 100 even when sample99 was free, and in that case
			// the suggested name is cleared as well.
			if( nextNum == 100 )
			{
				// Give up and use a blank name instead of just really long name
				// that probably isn't really available anyway.
				
				availableName = ""; //$NON-NLS-1$
			}
			
			
			// Use an InputDialog to allow the user to choose a name for the project.
			
			final IWorkspaceRoot workspaceRootFinalVar = workspaceRoot;
			InputDialog dialog = new InputDialog( window.getShell(),
					                              FlexProjectUI.getString("CreateSampleProjectAction.chooseProjectNameTitle"), //$NON-NLS-1$
					                              FlexProjectUI.formatString("CreateSampleProjectAction.chooseProjectNameMessage", new Object[] { newProjectName } ), //$NON-NLS-1$
					                              availableName,
					                              new IInputValidator()
					                              {
					                            	  public String isValid(String newText)
					                            	  {
					                            		  // Rejects names the workspace refuses for projects,
					                            		  // and names already used by any resource at the
					                            		  // root.
					                            		  IStatus nameStatus = ResourcesPlugin.getWorkspace().validateName(newText, IResource.PROJECT);
					                            		  if (nameStatus.getCode() != IStatus.OK)
					                            		  {
					                                          return FlexProjectUI.formatString("CreateSampleProjectAction.invalidName", new Object[] { newText } ); //$NON-NLS-1$
					                            		  }
					                            		  
					                            		  if (workspaceRootFinalVar.findMember(newText) != null)
					                            		  {
					                            			  return FlexProjectUI.getString("CreateSampleProjectAction.projectExists"); //$NON-NLS-1$
					                            		  }
					                            		  return null;
					                            	  }
					                              } );
			if (dialog.open() == Window.CANCEL)
			{
				// If the user cancel's we want to break out of this entire action
				createSample = false;
			}
			else
			{
				// Otherwise we want to create a project with the user's name
				newProjectName = dialog.getValue();
			}
		}
		
		if (createSample)
		{
			// Call ProgressMonitorDialog to try and do all the work
			// necessary to set up the custom sample.
			
			ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(window.getShell());
			try
			{
				// The runnable runs in the UI thread (fork false) and cannot be cancelled, because
				// it opens dialogs and calls window.run itself.
				progressDialog.run(false, false, new CreateSampleRunnable(window, sample, newProjectName, mainApp, extraApps, cssFiles, sourcePath, site != null));
			}
			catch (InvocationTargetException ite)
			{
				MessageDialog.openError(window.getShell(), FlexProjectUI.getString("CreateSampleProjectAction.ErrorTitle"), getMessage(ite)); //$NON-NLS-1$
				FlexBuilderProjectUI.log("CreateSampleProjectAction: Error creating sample project", ite); //$NON-NLS-1$
			}
			catch (InterruptedException e)
			{
			}

			// The welcome page is closed even when creation failed or the user cancelled the inner
			// operation.
			if( fromEclipseWelcome )
			{
				// Close Eclipse's Welcome page
				
				IIntroURL closeURL = IntroURLFactory.createIntroURL("http://org.eclipse.ui.intro/close"); //$NON-NLS-1$
				closeURL.execute();
			}
		}
	}
	
	/**
	 * Chooses an SDK whose version equals FLEX_VERSION_CURRENT. The default SDK wins if it
	 * matches; otherwise the first match in preference order is used. It throws CoreException when
	 * none match.
	 */
	private IFlexSDK getFlexSDKForSamples() throws CoreException
	{
		// We find the version-appropriate SDK based on order of preference, and
		// return that SDK. An SDK is considered to be version-appropriate if its
		// version equals FlexProjectConstants.FLEX_VERSION_CURRENT.
		
		IFlexSDKPreferences flexSDKPreferences = FlexProjectCore.getDefault().getFlexSDKPreferences();
		IFlexSDK[] sdks = flexSDKPreferences.getItems();
		
		List<IFlexSDK> sdksMatchingCurrentVersion = new ArrayList<IFlexSDK>();
		for( int i = 0; i < sdks.length; ++i )
		{
			IFlexSDK sdk = sdks[i];
			Version version = sdk.getVersion();
			if( version.equals( FlexProjectConstants.FLEX_VERSION_CURRENT ) )
			{
				sdksMatchingCurrentVersion.add(sdk);
			}
		}
		
		if (sdksMatchingCurrentVersion.size() == 0)
		{
			String message = MessageFormat.format(FlexProjectUI.getString("CreateSampleProjectAction.sdkDoesNotExist"), //$NON-NLS-1$
					FlexSDK.getVersionString(FlexProjectConstants.FLEX_VERSION_CURRENT));
			throw FlexBuilderProjectUI.createCoreException(message, null);
		}
		
		if (sdksMatchingCurrentVersion.size() == 1)
		{
			return sdksMatchingCurrentVersion.get(0);
		}

		// More than one SDK matches the current version...

		// First, try to use the default SDK, if it matches the current version
		
		String defaultSDKName = flexSDKPreferences.getDefaultFlexSDK().getName();
		for( int i = 0; i < sdksMatchingCurrentVersion.size(); ++i )
		{
			IFlexSDK sdk = sdksMatchingCurrentVersion.get(i);
			if( sdk.getName().equals(defaultSDKName) )
			{
				return sdk;
			}
		}
		
		// Then we'll use the first one of the set that matches
		
		return sdksMatchingCurrentVersion.get(0);
	}
	
	/**
	 * Returns the cause's message first, then the wrapper's message, then a generic localized
	 * string.
	 */
	private String getMessage(InvocationTargetException ite)
	{
		Throwable th = ite.getCause();
		if (th != null)
		{
			String msg = th.getLocalizedMessage();
			if (msg != null)
			{
				return msg;
			}
		}
		String msg = ite.getLocalizedMessage();
		if (msg == null)
		{
			msg = FlexProjectUI.getString("CreateSampleProjectAction.Error"); //$NON-NLS-1$
		}
		return msg;
	}
	
	/**
	 * Creates the project in a workspace operation (first 500 of 1000 units), then imports the
	 * sample files (the other 500). Errors are shown in dialogs, not thrown.
	 */
	private void createSampleProject( final IWorkbenchWindow window,
			                          final String sampleName,
			                          final String newProjectName,
			                          final String mainAppName,
			                          final String[] extraApps,
			                          final String[] cssFiles,
			                          final String sourcePath,
			                          final boolean fromWelcomePage,
			                          IProgressMonitor progressMonitor )
	{
		if( progressMonitor == null )
		{
			progressMonitor = new NullProgressMonitor();
		}
		progressMonitor.beginTask(FlexProjectUI.getString("CreateSampleProjectAction.TaskName"), 1000); //$NON-NLS-1$
		try
		{
			// One-element array so the anonymous operation can hand back the created project.
			final IFlexProject result[] = new IFlexProject[1];
			
			WorkspaceModifyOperation op = new WorkspaceModifyOperation()
			{
				protected void execute(IProgressMonitor monitor) throws CoreException
				{
					result[0] = doCreateSampleProject( newProjectName,
							                           mainAppName,
				                                       extraApps,
				                                       cssFiles,
				                                       sourcePath,
				                                       monitor );
				}
			};

			try
			{
				progressMonitor.subTask(FlexProjectUI.getString("CreateSampleProjectAction.CreateTaskName")); //$NON-NLS-1$
				window.run(false, true, op);
			}
			catch (InterruptedException e)
			{
			}
			catch (InvocationTargetException ite)
			{
				MessageDialog.openError(window.getShell(), FlexProjectUI.getString("CreateSampleProjectAction.ErrorTitle"), getMessage(ite)); //$NON-NLS-1$
				FlexBuilderProjectUI.log("Error creating sample project", ite); //$NON-NLS-1$
			}

			progressMonitor.worked(500);
			
			// Null when creation failed or was interrupted; the import is then skipped.
			if (result[0] != null)
			{
				progressMonitor.subTask(FlexProjectUI.getString("CreateSampleProjectAction.ImportTaskName")); //$NON-NLS-1$
				boolean importResult = importSampleContents( window,
						                                     result[0],
						                                     sampleName,
						                                     mainAppName );
				
				if( importResult )
				{
					progressMonitor.worked(500);
					
					// Determine the string to display to the user regarding the creation of this project.
					// Note that we want it to depend on whether this sample is being created from one
					// of the custom welcome pages.
					
					String title = FlexProjectUI.getString("FlexProjectUI.sampleInfo.title"); //$NON-NLS-1$
					String message = FlexProjectUI.getString("FlexProjectUI.sampleInfo.message.desc") + " "; //$NON-NLS-1$ //$NON-NLS-2$
					if( fromWelcomePage )
					{
						// This sample was created from Eclipse's welcome page
						
						message += FlexProjectUI.getString("FlexProjectUI.sampleInfo.message.welcome"); //$NON-NLS-1$
					}
					else
					{
						// This sample was created from an Adobe custom welcome page
						
						message += FlexProjectUI.getString("FlexProjectUI.sampleInfo.message.startpage"); //$NON-NLS-1$
					}
					
					// Run the post-creation effects so the project is shown and the user
					// is informed of its existence.
					FlexProjectUI.runAfterProjectCreationEffects( result[0], false, title, message, false, true );
				}
			}
		}
		finally
		{
			progressMonitor.done();
		}
	}
	
	private IFlexProject doCreateSampleProject( String sampleName,
			                                    String mainAppName,
                                                String[] extraApps,
                                                String[] cssFiles,
                                                String sourcePath,
                                                IProgressMonitor monitor) throws CoreException
	{
		IMutableFlexProjectSettings flexSettings = FlexProjectManager.createFlexProjectDescription(sampleName, null, false, FlexServerType.NO_SERVER);
		
		IPath mainMxml = new Path(mainAppName + ".mxml"); //$NON-NLS-1$
		
		flexSettings.setMainApplicationPath( mainMxml );
		// The main app is always first, followed by any extra apps; each name gets ".mxml"
		// appended.
		IPath[] appPaths = new IPath[ extraApps == null ? 1 : extraApps.length + 1 ];
		appPaths[0] = mainMxml;
		for (int i = 1; i < appPaths.length; i++)
		{
			appPaths[i] = new Path(extraApps[i - 1] + ".mxml"); //$NON-NLS-1$
		}
		flexSettings.setApplicationPaths(appPaths);
		flexSettings.setOutputFolder(new Path("bin-debug")); //$NON-NLS-1$
		
		// map CSS files to build 
		HashMap<IPath, IPath> cssFilesMap = new HashMap<IPath, IPath>();
		if (cssFiles != null) {
			for (int ind = 0; ind < cssFiles.length; ind++)
				cssFilesMap.put(new Path(cssFiles[ind]), new Path(""));
		}
		
		// set CSS files to description if any
		if (!cssFilesMap.isEmpty())
			flexSettings.setBuildCSSFiles(cssFilesMap);
		
		// Set the specific source path, if provided
		if (sourcePath != null) {
			IClassPathEntry entry = ClassPathEntryFactory.newEntry(sourcePath, flexSettings);
			flexSettings.setSourcePath(new IClassPathEntry[] { entry });
		}
		
		// This runs after the settings are built, so a missing SDK throws before any project is
		// created.
		flexSettings.setFlexSDKName(getFlexSDKForSamples().getName());
			
		return FlexProjectManager.createFlexProject(flexSettings, monitor);
	}
	
	private boolean importSampleContents( IWorkbenchWindow window,
			                              IFlexProject project,
			                              String sampleName,
			                              String mainAppName )
	{
		boolean result = true;
		try
		{
			// The sample's source folder is <SDK samples dir>/<sampleName>/.
			File samplesDir = project.getProjectSettings().getFlexSDK().getSamplesDir();
			IPath samplePath = new Path(samplesDir.getAbsolutePath());
			samplePath = samplePath.append(sampleName);
			samplePath = samplePath.addTrailingSeparator();
			File sampleFolder = samplePath.toFile();
			
			ImportOperation op = new ImportOperation(	project.getProject().getFullPath(),
					                                     sampleFolder,
					                                     FileSystemStructureProvider.INSTANCE,
					                                     new IOverwriteQuery()
					                                     {
			                                     			public String queryOverwrite(String pathString)
			                                     			{
	                                          					// Every existing file is overwritten without asking.
	                                          					return ALL;
			                                     			}
					                                     });
			// The contents of the sample folder go straight into the project root rather than into
			// a sampleName subfolder.
			op.setCreateContainerStructure(false);
			
			window.run(false, true, op);
			
			// Removes any prebuilt main SWF that the import copied into the project root.
			final IResource mainSWF = project.getProject().findMember(mainAppName + ".swf"); //$NON-NLS-1$
			if (mainSWF != null)
			{
				window.run(false, false, new WorkspaceModifyOperation()
				{
					protected void execute(IProgressMonitor pm)
							throws CoreException, InvocationTargetException,
							InterruptedException
					{
						mainSWF.delete(true, pm);
					}
				});
			}
		}
		catch (InterruptedException e)
		{
			// A cancelled import counts as failure, so the after-creation effects are skipped.
			result = false;
		}
		catch (InvocationTargetException ite)
		{
			MessageDialog.openError(window.getShell(), FlexProjectUI.getString("CreateSampleProjectAction.importErrorTitle"), getMessage(ite)); //$NON-NLS-1$
			FlexBuilderProjectUI.log("Error importing sample project", ite); //$NON-NLS-1$
			result = false;
		}
		
		return result;
	}	
}
