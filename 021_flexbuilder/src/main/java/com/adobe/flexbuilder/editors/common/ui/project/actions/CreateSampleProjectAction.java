package com.adobe.flexbuilder.editors.common.ui.project.actions;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.compiler.DefaultWebApplication;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Properties;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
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

/**
 * This class handles any required parameters, creates the sample
 * project, and then runs the project creation effects, such as opening
 * the files.
 *  
 */
public class CreateSampleProjectAction implements IIntroAction {

	/**
	 * Runs the action. Checks only that the "sample" parameter is
	 * specified, although the valid values are checked in
	 * <code>createSampleProject</code> and <code>importSampleContents</code>.
	 * 
	 * @param site
	 * @param params
	 */
	public void run(IIntroSite site, Properties params) {
		
		// The sample name doubles as the default project name and as the folder name under the
		// samples directory.
		String newProjectName;
		
		String sampleName = params.getProperty("sample");	//$NON-NLS-1$
		if (sampleName == null || sampleName.equals("")) {	//$NON-NLS-1$
			return;
		}
		else {
			newProjectName = sampleName;
		}
		
		String mainAppName = params.getProperty("mainapp");	//$NON-NLS-1$
		if (mainAppName == null || mainAppName.equals("")) {	//$NON-NLS-1$
			mainAppName = sampleName;
		}

        String[] extraApps = null;
        // Only a single extra application can be passed through the parameters.
        String extraApp = params.getProperty("extraapp"); //$NON-NLS-1$ 
        if (extraApp != null)       // If one extra application specified, install app[] with single value
            extraApps = new String[] { extraApp };
		
        String[] cssFiles = null;
        String cssFile = params.getProperty("cssfiles"); //$NON-NLS-1$
        // Comma-separated list, for example "a.css,b.css" gives two entries; blanks around commas
        // are kept.
        if (cssFile != null)
        	cssFiles = cssFile.split(",");
        
        String sourcePath = params.getProperty("sourcepath");
        if (sourcePath != null) {
        	// Fix escaped characters
        	sourcePath = sourcePath.replaceAll("%7B", "\\{");	//$NON-NLS-1$	//$NON-NLS-2$
        	sourcePath = sourcePath.replaceAll("%7D", "\\}");	//$NON-NLS-1$	//$NON-NLS-2$
        }
		
		boolean fromEclipseWelcome = false;
		IWorkbenchWindow window;
		// A null site means the action was started outside the intro page, so the active window is
		// used and the intro is not closed afterwards.
		if (site == null) {
			window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		}
		else {
			window = site.getWorkbenchWindow();
			fromEclipseWelcome = true;
		}

		boolean createSample = true;
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		IResource existingProject = workspaceRoot.findMember(newProjectName);
		if (existingProject != null) {
			// Suggests the first free name among sample2 to sample99, for example "foo2" when
			// "foo" already exists.
			int nextNum = 2;
			String availableName;
			do {
				availableName = new StringBuffer(newProjectName).append(Integer.toString(nextNum++)).toString();
			} while (nextNum < 100 && workspaceRoot.findMember(availableName) != null);
			
			// The loop stops with nextNum at 100 either when all candidates are taken or when
			// "name99" happens to be free; in both cases no suggestion is offered.
			if (nextNum == 100) {
				availableName = "";	//$NON-NLS-1$
			}
			
			InputDialog dialog = new InputDialog(window.getShell(), FlexProjectUI.getString("CreateSampleProjectAction.chooseProjectNameTitle"), //$NON-NLS-1$
					FlexProjectUI.formatString("CreateSampleProjectAction.chooseProjectNameMessage", new Object[] {newProjectName}), //$NON-NLS-1$
					availableName, new IInputValidator() {
						// Rejects names the workspace would refuse and names already in use, so
						// the dialog value is usable when OK is pressed.
						public String isValid(String newText) {
							IStatus nameStatus = ResourcesPlugin.getWorkspace().validateName(newText, IResource.PROJECT);
							if (nameStatus.getCode ( ) != IStatus.OK) {
								return FlexProjectUI.formatString("CreateSampleProjectAction.invalidName", //$NON-NLS-1$
										new Object[] {newText});
							}
							if (workspaceRoot.findMember(newText) != null) {
								return FlexProjectUI.getString("CreateSampleProjectAction.projectExists");	//$NON-NLS-1$
							}
							return null;
						}
					});
			if (dialog.open() == Window.CANCEL) {
				createSample = false;
			}
			else {
				newProjectName = dialog.getValue();
			}
		}
		
		if (createSample) {

			ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(window.getShell());
			
			try {
				// Runs in the UI thread without cancel; creation itself is wrapped in a workspace
				// operation further down.
				progressDialog.run(false, false, 
								   new CreateSampleRunnable(window, sampleName, newProjectName, mainAppName, extraApps, cssFiles, sourcePath,
		                                                    (site != null)));
			}
			catch (InvocationTargetException ite) {
				MessageDialog.openError(window.getShell(), 
						FlexProjectUI.getString("CreateSampleProjectAction.ErrorTitle"), 	//$NON-NLS-1$
						FlexProjectUI.getString("CreateSampleProjectAction.Error"));		//$NON-NLS-1$
				CommonPlugin.log("CreateSampleProjectAction: Error creating sample project", ite);	//$NON-NLS-1$
			}
			catch (InterruptedException ie) {
				// Ignore - the operation was cancelled
			}
			
			// Closes the welcome page so the newly opened sample files are visible.
			if (fromEclipseWelcome) {
				IIntroURL closeURL = IntroURLFactory.createIntroURL("http://org.eclipse.ui.intro/close"); //$NON-NLS-1$
				closeURL.execute();
			}

		}
	}
	
	/**
	 * Subclass of IRunnableWithProgress which is used to run the
	 * sample project creation.
	 */
	private class CreateSampleRunnable implements IRunnableWithProgress {
		
		private IWorkbenchWindow myWindow;
		private String mySampleName;
		private String myNewProjectName;
		private String myMainAppName;
		private String[] myExtraApps;
		private String[] myCSSFiles;
		private boolean myFromWelcomePage;
		private String mySourcePath;

		public CreateSampleRunnable(IWorkbenchWindow window, String sampleName, String newProjectName, String mainAppName, String[] extraApps, String[] cssFiles, String sourcePath, boolean fromWelcomePage) {
			myWindow = window;
			mySampleName = sampleName;
			myNewProjectName = newProjectName;
			myMainAppName = mainAppName;
			myExtraApps = extraApps;
			myFromWelcomePage = fromWelcomePage;
			mySourcePath = sourcePath;
			myCSSFiles = cssFiles;
		}

		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
			createSampleProject(myWindow, mySampleName, myNewProjectName, myMainAppName, myExtraApps, myCSSFiles, mySourcePath, myFromWelcomePage, monitor);
		}
	}
	
	/**
	 * Creates and initializes the sample project.
	 * This code basically performs several of the tasks
	 * which happen in New Project and New ActionScript Project
	 * in the workbench wizard.
	 * 
	 * @param window the window in which to open the affected files
	 * @param sampleName the name of the sample
	 * @param newProjectName the name of the sample project to be created
	 * @param mainAppName the name of the main MXML file
	 * @param extraApps array containing any additional MXML files to include
	 * @param fromWelcomePage true if this is being run from the Eclipse welcome page
	 * @param monitor a progress monitor used for canceling and reporting progress
	 */
	private void createSampleProject(IWorkbenchWindow window, final String sampleName, 
								     final String newProjectName, final String mainAppName, 
								     final String[] extraApps, final String[] cssFiles, final String sourcePath, boolean fromWelcomePage, 
								     IProgressMonitor monitor) {

		// The 1000 units are split evenly: 500 after creation, 500 after a successful import.
		if (monitor != null) {
			monitor.beginTask(FlexProjectUI.getString("CreateSampleProjectAction.TaskName"), 1000);	//$NON-NLS-1$
		}
		
		// A one-element array lets the anonymous operation hand the created project back out.
		final IFlexProject[] result = new IFlexProject[1];
		WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			protected void execute(IProgressMonitor monitor) throws CoreException {
				result[0] = doCreateSampleProject(newProjectName, mainAppName, extraApps, cssFiles, sourcePath, monitor);
			}
		};
		
		try {
			if (monitor != null) {
				monitor.subTask(FlexProjectUI.getString("CreateSampleProjectAction.CreateTaskName"));	//$NON-NLS-1$
			}
			// Errors are reported here and leave result[0] null, so the import step below is
			// skipped.
			window.run(false, true, op);
		}
		catch (InterruptedException ie) {
			// Ignore cancel
		}
		catch (Exception e) {
			MessageDialog.openError(window.getShell(), 
					FlexProjectUI.getString("CreateSampleProjectAction.ErrorTitle"), 	//$NON-NLS-1$ 
					FlexProjectUI.getString("CreateSampleProjectAction.Error"));		//$NON-NLS-1$
			CommonPlugin.log("Error creating sample project", e);	//$NON-NLS-1$
		}
		
		if (monitor != null) {
			monitor.worked(500);
		}
		
		if (result[0] != null) {
			if (monitor != null) {
				monitor.subTask(FlexProjectUI.getString("CreateSampleProjectAction.ImportTaskName"));	//$NON-NLS-1$
			}
			boolean importResult = importSampleContents(window, result[0].getProject(), 
								           				sampleName, mainAppName);
			if (importResult) {
				if (monitor != null) {
					monitor.worked(500);
				}
				
				// Run the project creation effects with the sample info
				// message, bypassing the wizard creation steps.
				String title = FlexProjectUI.getString("FlexProjectUI.sampleInfo.title");	//$NON-NLS-1$
				// The shared description gets a suffix chosen by whether the welcome page or the
				// start page launched it.
				String message = new StringBuffer(String.valueOf(FlexProjectUI.getString("FlexProjectUI.sampleInfo.message.desc"))).append(" ").toString();	//$NON-NLS-1$	//$NON-NLS-2$
				if (fromWelcomePage) {
					message = new StringBuffer(message).append(FlexProjectUI.getString("FlexProjectUI.sampleInfo.message.welcome")).toString();	//$NON-NLS-1$
				}
				else {
					message = new StringBuffer(message).append(FlexProjectUI.getString("FlexProjectUI.sampleInfo.message.startpage")).toString();	//$NON-NLS-1$
				}
				FlexProjectUI.runAfterProjectCreationEffects(result[0], /* mimicWizardCreation */false, title, message);
			}
		}
	}
	
	/**
	 * Actually creates the Flex or ActionScript project
	 * 
	 * @param sampleName the name of the sample
	 * @param mainAppName the name of the main MXML file
	 * @param extraApps array containing any additional MXML files to include
	 * @param monitor a progress monitor used for canceling and reporting progress
	 */
	private IFlexProject doCreateSampleProject(String sampleName, String mainAppName, String[] extraApps, String[] cssFiles, String sourcePath, IProgressMonitor monitor) throws CoreException {
		// Builds a web Flex project with no server; the main application is "<mainAppName>.mxml".
		IMutableFlexProjectSettings flexSettings = FlexProjectManager.createFlexProjectDescription(
				sampleName, null, /* isAS3 */ false, FlexServerType.NO_SERVER, /* forWeb */ true);
		
		IPath mainMxml = new Path(mainAppName + ".mxml");	//$NON-NLS-1$
		flexSettings.setMainApplicationPath(mainMxml);
		
		// One slot for the main application plus one per extra app; with no extras the array holds
		// only the main file.
		IPath[] appPaths = new IPath[extraApps == null ? 1 : extraApps.length + 1];
		appPaths[0] = mainMxml;
		for (int i = 1; i < appPaths.length; i++) {		// index 0 holds the main application
			// The code to add extra apps doesn't check if the extra app is the main mxml as well.
			appPaths[i] = new Path(extraApps[i - 1] + ".mxml");	// extraApps is one element shorter than appPaths
		}
		
		flexSettings.setApplicationPaths(appPaths);
		
		// The output folder is "bin" inside the project; a null location keeps it at its default
		// place.
		flexSettings.setOutputFolder(new Path("bin"));	//$NON-NLS-1$
		flexSettings.setOutputFolderLocation(null);
		
		// add any cssFiles.
		{
			HashMap cssFilesMap = new HashMap();

			if( cssFiles != null )
			{
				for ( int i = 0; i < cssFiles.length; i++ ) {
					// The second argument is "" because no path is needed if the output folder is the binary folder.
					// If the output folder is the project folder, then the second argument should be something like "resources/a.css" to put a.css in the resources folder.
					cssFilesMap.put(new Path(cssFiles[i]), new Path(""));
				}
				// An empty list, such as from an empty parameter, leaves the project's CSS
				// settings unchanged.
				if( !cssFilesMap.isEmpty() )
				{
					flexSettings.setBuildCSSFiles(cssFilesMap);
				}
			}			
		}
		
		if( sourcePath != null)
		{
			// When given, this single entry replaces the project's source path.
			IClassPathEntry entry = ClassPathEntryFactory.newEntry(sourcePath);
			flexSettings.setSourcePath(new IClassPathEntry[] { entry });
		}
		
		return FlexProjectManager.createFlexProject(flexSettings, monitor);
	}
	
	/**
	 * Takes the directory of sample files from compiler webapp, and copies them to the destination
	 * project. It also removes the swf file which comes with the sample contents.
	 * 
	 * @param window the window in which to open the affected files
	 * @param project the project to which the sample content should be copied
	 * @param sampleName the name of the sample
	 * @param mainAppName the name of the main MXML file
	 * @return boolean true if the contents were successfully imported
	 */
	private boolean importSampleContents(IWorkbenchWindow window, IProject project, String sampleName, final String mainAppName) {
		// Returns false only when an exception was caught; the user has already been shown an
		// error.
		boolean result = true;
		
		try {
			File samplesDir = new DefaultWebApplication().getSamplesDir();
			IPath samplesPath = new Path(samplesDir.getAbsolutePath());
			samplesPath = samplesPath.append(sampleName);
			// The trailing separator makes the path name the sample directory itself as the import
			// root.
			samplesPath = samplesPath.addTrailingSeparator();
			File samplesRoot = samplesPath.toFile();
	
			ImportOperation importOp = new ImportOperation(project.getFullPath(), samplesRoot, 
								   				           FileSystemStructureProvider.INSTANCE, 
								   				           new IOverwriteQuery() {
																// Every existing file is overwritten without asking
																// the user.
																public String queryOverwrite(String pathString) {
																	// Blindly overwrite
																	return "ALL"; //$NON-NLS-1$
																}											 
											   				});
			// Copies the sample folder's contents straight into the project root rather than under
			// a folder named after the sample.
			importOp.setCreateContainerStructure(false);

			window.run(/* fork */ false, /* cancelable */ true, importOp);
			
			// Removes the prebuilt "<mainAppName>.swf" shipped with the sample so the project
			// builds its own.
			IResource mainSWF = project.findMember(new StringBuffer(mainAppName).append(".swf").toString());	//$NON-NLS-1$

			// Delete the swf file that comes with the sample contents.
			if (mainSWF != null) {
				window.run(false, false, new WorkspaceModifyOperation() {
						protected void execute(IProgressMonitor monitor)
								 throws CoreException, InvocationTargetException, InterruptedException {
							mainSWF.delete(/* force */ true, monitor);
						}
					});
			}
		}
		catch (Exception e) {
			MessageDialog.openError(window.getShell(), 
					FlexProjectUI.getString("CreateSampleProjectAction.importErrorTitle"), //$NON-NLS-1$
					FlexProjectUI.getString("CreateSampleProjectAction.importError"));		//$NON-NLS-1$
			CommonPlugin.log("Error importing sample project", e); //$NON-NLS-1$
			result = false;
		}
		
		return result;
	}
}
