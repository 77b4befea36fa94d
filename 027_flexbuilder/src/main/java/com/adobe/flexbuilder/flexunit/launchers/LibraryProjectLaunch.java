/*
 * Builds a test-runner application SWF for a Flex library project and then launches it in run,
 * debug or profile mode. createApplicationSWFForLibraryProjectAndLaunch is the only public entry
 * point: it runs createSWF under a progress dialog, and if that succeeds it opens the FlexUnit
 * results view and calls launchSWF. createSWF picks the application name from the preference or
 * the default, compiles it into the project's output folder, and stores the chosen name in a field
 * that launchSWF later reads. Both methods derive the same SWF location from that name, and the
 * project is refreshed afterwards whatever the outcome.
 */
package com.adobe.flexbuilder.flexunit.launchers;

import com.adobe.flexbuilder.flexunit.FlexUnitConstants;
import com.adobe.flexbuilder.flexunit.debug.contextMenu.FlexUnitUtil;
import com.adobe.flexbuilder.flexunit.debug.dialog.Messages;
import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitPlugin;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.compiler.ICompilerUtils;
import com.adobe.flexbuilder.project.compiler.internal.ReleaseProblemManager;
import com.adobe.flexbuilder.project.sdks.FlexSDKFeature;
import com.adobe.flexide.launching.FlexLaunchUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

/*
 * This class launches a library project for FlexUnit Run/Debug/Profile
 * Library project is handled differently from other FlexProjects as there is no Main application MXML
 * So such project has to be launched with a custom application MXML runner.
 * After building this custom application MXML's SWF, this class is responsible for launching the library project's SWF
 * It creates the require -app.xml file required for AIR launch(es)
 */
public class LibraryProjectLaunch
{
	private IFlexLibraryProject flexLibraryProject;
	private String modeOfRunString;
	/**
	 * Set from inside the progress runnable, because an anonymous class cannot assign a local
	 * variable; it is read only after the dialog's run call returns.
	 */
	private boolean isSWFCreationSuccessfull = false;
	/**
	 * Dotted qualified name with no extension; createSWF may replace it with the custom name, and
	 * launchSWF always uses whatever value is left here.
	 */
	private String launchableApplicationQualifiedNameWithoutExtension= "FlexUnitApplication"; // by default point to the default FlexUnitApplication.mxml


	public LibraryProjectLaunch(IFlexLibraryProject flexLibraryProject, 
								String modeOfRun)
	{
		this.flexLibraryProject = flexLibraryProject;
		this.modeOfRunString = modeOfRun;
	}
	
	public void createApplicationSWFForLibraryProjectAndLaunch(){
		try{
			//Run the SWF creation under a progress dialog
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(new Shell(65664));		
			// With fork false the runnable runs on the UI thread and run blocks until it ends, so
			// createSWF may open dialogs and the flag is final by the check below; cancel is
			// disabled.
			dialog.run(false, false, new IRunnableWithProgress(){
				 public void run(IProgressMonitor monitor) throws InvocationTargetException,
				                                                  InterruptedException{
				  // The task total is 100 but only 10 units are reported, so the bar stays near
				  // 10% during the whole build.
				  monitor.beginTask(Messages.getString("FlexUnitLibraryProject.beginTask"), 100);
			      monitor.worked(10);
			      isSWFCreationSuccessfull = createSWF();
				 }
				});
			
			//Launch on UI thread
			if(isSWFCreationSuccessfull){
				FlexUnitUtil.showFlexUnitResultView();
				launchSWF();
			}
		}
		catch(Exception e){
			FlexUnitPlugin.log(e.getMessage(), e);
		}
		finally{
			// Runs even on failure, so the workspace picks up any SWF or descriptor that was
			// written straight to disk by path.
			refreshProject();
		}
		
	}
	
	private boolean createSWF(){
	
		String customApplicationQualifiedNameWithoutExtension = FlexUnitUtil.getPreferenceConfiguredCustomApplicationQualifiedName();
		// A null, empty or blank preference skips the lookup, and the default application name
		// stays in place.
		if(customApplicationQualifiedNameWithoutExtension != null && !customApplicationQualifiedNameWithoutExtension.trim().equals("")){
			IPath customApplicationPath = FlexUnitUtil.getFlexUnitCustomApplicationLocation(flexLibraryProject, customApplicationQualifiedNameWithoutExtension);
			
		    IFile customApplicationFile = null;
		    try {
		      customApplicationFile = flexLibraryProject.getFile(customApplicationPath);
		    } catch (CoreException ce) {
		    	// On failure the file stays null and the code falls through to the confirmation
		    	// prompt, as if the file were missing.
		    	FlexUnitPlugin.log(null, ce);
		    }
		    
			//If the file exists, then use this as the application MXML for launch
			if(customApplicationFile != null && customApplicationFile.exists()){
				launchableApplicationQualifiedNameWithoutExtension = customApplicationQualifiedNameWithoutExtension;
			}
			else{
				//File doesn't exist, ask what the user needs to do and continue - Yes to continue with the default application
				String confirmationMessage = Messages.format("FlexUnitLaunch.customApplicationNotFound", new Object[]{customApplicationQualifiedNameWithoutExtension + ".mxml", flexLibraryProject.getProject().getName()}) + FlexUnitConstants.newLine + FlexUnitConstants.newLine +
				Messages.getString("FlexUnitLaunch.defaultFULaunchConfirmationmessage");
				// Returns true only when the user confirms; the launch then goes on with the
				// default name, which is left unchanged.
				boolean allowDefault = MessageDialog.openConfirm(FlexUnitPlugin.getShell(), Messages.getString("FlexUnit.ExecuteTests"), confirmationMessage);
				if(!allowDefault){
					return false; // cancel launching
				}
			}
		}
		
		// lastIndexOf gives -1 when there is no dot, so substring(0) keeps the whole name. For
		// example, "tests.MyRunner" gives index 5 and "MyRunner.swf", while "FlexUnitApplication"
		// gives "FlexUnitApplication.swf".
		int index = launchableApplicationQualifiedNameWithoutExtension.lastIndexOf(".");
		String launchableApplicationSimpleName = launchableApplicationQualifiedNameWithoutExtension.substring(index+1);
		// launchSWF rebuilds this same path from the field, so the two derivations must stay in
		// step or the launch will look for a SWF that was never written.
		IPath outputSWFPath = flexLibraryProject.getOutputContainer().getLocation().append(launchableApplicationSimpleName + ".swf"); //the SWF is written into the output location of the library project
				
		// Dots become platform separators, so "tests.MyRunner" is passed as "tests/MyRunner" on
		// Unix-like systems.
		IPath mxmlApplicationFilePath = FlexUnitUtil.getFlexUnitCustomApplicationLocation(flexLibraryProject, launchableApplicationQualifiedNameWithoutExtension.replace(".", File.separator));
		
		ReleaseProblemManager problemManager = null;
		try{
			IFile mxmlIFile = flexLibraryProject.getFile(mxmlApplicationFilePath);
			// Collects compiler problems against the application file; it is examined after the
			// compile instead of relying on an exception.
			problemManager = new ReleaseProblemManager(flexLibraryProject.getProject(), mxmlIFile, null);
			ICompilerUtils compilerUtils = flexLibraryProject.getProjectSettings().getFlexSDK().createSDKDependentImplementation(ICompilerUtils.class, null, new FlexSDKFeature[]{FlexSDKFeature.MXMLC});
			compilerUtils.compileSwf(mxmlApplicationFilePath.toFile(), ICompilerUtils.EnableDebugging.yes, ICompilerUtils.UseAdditionalCompilerArgs.yes, outputSWFPath, problemManager, flexLibraryProject, null, null);
		}
		catch(CoreException coreException){
			// Every failure path logs the error and returns false, so the caller's flag stays
			// false and nothing is launched.
			FlexUnitPlugin.log(new StringBuilder("Error building ").append(launchableApplicationQualifiedNameWithoutExtension).append(" SWF").toString(), coreException);
			showErrorDialog(Messages.format("FlexUnitLibraryProject.BuildErrorDialogTitle", new Object[]{launchableApplicationQualifiedNameWithoutExtension}),
					  		Messages.format("FlexUnitLibraryProject.BuildErrorDialogMessage", new Object[]{launchableApplicationQualifiedNameWithoutExtension}),
						    coreException.getStatus());
			
			return false;
		}
		catch (FileNotFoundException fnfe)
		{
			FlexUnitPlugin.log(new StringBuilder("Error building ").append(launchableApplicationQualifiedNameWithoutExtension).append(" SWF").toString(), fnfe);
			return false;
		}
		catch (IOException ioe) 
		{
			FlexUnitPlugin.log(new StringBuilder("Error building ").append(launchableApplicationQualifiedNameWithoutExtension).append(" SWF").toString(), ioe);
			return false;
		}
		
		// The compile can finish without throwing yet still record errors. Only ERROR severity
		// blocks the launch; warnings let it go ahead.
		if(problemManager.getStatus().getSeverity() == IStatus.ERROR){
			showErrorDialog(Messages.format("FlexUnitLibraryProject.BuildErrorDialogTitle", new Object[]{launchableApplicationQualifiedNameWithoutExtension}),
					  		Messages.format("FlexUnitLibraryProject.BuildErrorDialogMessage", new Object[]{launchableApplicationQualifiedNameWithoutExtension}),
						    problemManager.getStatus());
			
			return false;
		}
    	
    	return true;
	}
	
	/**
	 * Must run only after a successful createSWF, which fixes the application name and writes the
	 * SWF this method points at.
	 */
	private void launchSWF(){
		//For an AIR launch, create the -app.xml descriptor for the application
		if (flexLibraryProject.getProjectSettings().useAIRConfig()) {			
			// For AIR projects the -app.xml descriptor is created before the launch, so it exists
			// when the SWF starts.
			FlexUnitUtil.createAppXML(flexLibraryProject, launchableApplicationQualifiedNameWithoutExtension);
		}

		URL swfUrl = null;
		try{
			IPath outputContainerLocation = flexLibraryProject.getOutputContainer().getLocation();
			int index = launchableApplicationQualifiedNameWithoutExtension.lastIndexOf(".");
			String launchableApplicationSimpleName = launchableApplicationQualifiedNameWithoutExtension.substring(index+1);
			IFile swffile = flexLibraryProject.getFile(outputContainerLocation.append(launchableApplicationSimpleName + ".swf"));
			// Converts the workspace file's location URI into the URL that rawLaunch expects;
			// either failure logs the error and skips the launch.
			swfUrl = swffile.getLocationURI().toURL();
		}
		catch(CoreException coreException){
			FlexUnitPlugin.log(coreException.getMessage(), coreException);
			return;
		}
		catch(MalformedURLException me){
			FlexUnitPlugin.log(me.getMessage(), me);
			return;
		}
		
		LaunchMode launchMode = null;
		// The mode string is matched case-insensitively against the three values the preference
		// page offers. Any other string leaves launchMode null, and it is passed on as null.
		if(modeOfRunString.equalsIgnoreCase("run")){ //$NON-NLS-1$
			launchMode = LaunchMode.RUN;
		}
		else if(modeOfRunString.equalsIgnoreCase("debug")){ //$NON-NLS-1$
			launchMode = LaunchMode.DEBUG;
		}
		else if(modeOfRunString.equalsIgnoreCase("profile")){ //$NON-NLS-1$
			launchMode = LaunchMode.PROFILE;		
		}	

		try {
			// Runs on the calling UI thread without a progress dialog, so a NullProgressMonitor is
			// passed.
			FlexLaunchUtils.rawLaunch(
					flexLibraryProject, 
					swfUrl, 
					launchMode, 
					FlexLaunchUtils.LaunchType.USE_PROJECT,
					false, 
					new NullProgressMonitor());
		} catch (CoreException coreException) {
			FlexUnitPlugin.log(new StringBuilder("Error launching ").append(launchableApplicationQualifiedNameWithoutExtension).append(" swf").toString(), coreException);
			showErrorDialog(Messages.format("FlexUnitLibraryProject.LaunchErrorDialogTitle", new Object[]{launchableApplicationQualifiedNameWithoutExtension}),
					  		Messages.format("FlexUnitLibraryProject.LaunchErrorDialogTitle", new Object[]{launchableApplicationQualifiedNameWithoutExtension}),
						    coreException.getStatus());
		}
	}
		
	private void refreshProject(){
		try {
			// Refreshes the whole project tree so files written outside the workspace API become
			// visible as resources.
			flexLibraryProject.getProject().refreshLocal(IResource.DEPTH_INFINITE, null /*No progress monitor*/);
		} catch (CoreException e) {
			FlexUnitPlugin.log(e.getMessage(), e);
		}
	}
	
	/**
	 * Shared by build and launch failures; the IStatus supplies the details section of the dialog.
	 */
	private static void showErrorDialog(String dialogTitle,
			           					String errorMessage,
			           					IStatus lastError) {
		// delegate to ErrorDialog merely to get the dialog layout (buttons,
		// images)
		ErrorDialog.openError(FlexUnitPlugin.getShell(), dialogTitle, errorMessage, lastError);
	}
}
