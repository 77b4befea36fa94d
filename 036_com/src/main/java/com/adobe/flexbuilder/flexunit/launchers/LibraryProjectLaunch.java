/*
 * Compiles a FlexUnit runner application against a library project and launches the resulting SWF
 * in run, debug or profile mode. createApplicationSWFForLibraryProjectAndLaunch drives the
 * sequence: createSWF runs inside a progress dialog and records its outcome in a shared flag,
 * launchSWF runs only when that flag is true, and refreshProject runs last in every case.
 * createSWF chooses the application name, either the custom application set in preferences or the
 * default, and stores it in a field. launchSWF reads that field to find the same SWF in the output
 * folder, so the two must run in that order on one instance.
 */
package com.adobe.flexbuilder.flexunit.launchers;

import com.adobe.flexbuilder.flexunit.FlexUnitConstants;
import com.adobe.flexbuilder.flexunit.debug.contextMenu.FlexUnitUtil;
import com.adobe.flexbuilder.flexunit.debug.dialog.Messages;
import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitPlugin;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.compiler.CompilerArgs;
import com.adobe.flexbuilder.project.compiler.ICompilerUtils;
import com.adobe.flexbuilder.project.compiler.internal.ReleaseProblemManager;
import com.adobe.flexbuilder.project.sdks.FlexSDKFeature;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.themes.IFlexTheme;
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
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class LibraryProjectLaunch
{	
	/**
	 * Written by the runnable inside the progress dialog and read after the dialog returns; it
	 * stays false when compilation fails or the user declines.
	 */
	private boolean isSWFCreationSuccessfull = false;
	private IFlexLibraryProject flexLibraryProject;
	/**
	 * Dotted qualified name without extension. createSWF may replace it with the custom
	 * application name, and both the compile and the launch steps derive their paths from it.
	 */
	private String launchableApplicationQualifiedNameWithoutExtension = "FlexUnitApplication";
	private String modeOfRunString;
	
	public LibraryProjectLaunch(IFlexLibraryProject proj,String modeOfRun)
	{
		flexLibraryProject = proj;
		modeOfRunString = modeOfRun;		
	}
	
	public void createApplicationSWFForLibraryProjectAndLaunch()
	{
		try
		{
			ProgressMonitorDialog pmd = new ProgressMonitorDialog( new Shell( SWT.APPLICATION_MODAL | SWT.MIN ) ); 
			// With fork false the runnable executes in the UI thread, which createSWF needs
			// because it may open confirmation and error dialogs; cancelable false hides the
			// Cancel button. The call returns only after the runnable finishes, so the flag is set
			// before it is read below.
			pmd.run(false, false, new IRunnableWithProgress()
				{					
					public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
					{
						monitor.beginTask(Messages.getString("FlexUnitLibraryProject.beginTask"),100);
						monitor.worked(10);
						isSWFCreationSuccessfull = createSWF();
					}
				}
			);
			
			//Load the SWF only if SWF creation was successfull
			if(isSWFCreationSuccessfull)
			{
				FlexUnitUtil.showFlexUnitResultView();
				launchSWF();
			}
		}
		
		catch(Exception e)
		{
			// This also catches InvocationTargetException or InterruptedException from the
			// progress dialog; every failure here is only logged.
			FlexUnitPlugin.log(e.getMessage(),e);
		}
		finally
		{
			//refresh the project so the generated output is picked up
			refreshProject();
		}		
	}
	
	//creates application SWF. If SWF generated successfully method returns true otherwise false
	private boolean createSWF()
	{	
		String customApplicationQualifiedNameWithoutExtension = FlexUnitUtil.getPreferenceConfiguredCustomApplicationQualifiedName();

		// A null or blank preference skips the custom application entirely, and the default name
		// is compiled.
		if(customApplicationQualifiedNameWithoutExtension != null && !customApplicationQualifiedNameWithoutExtension.trim().equals(""))
		{
			IPath customApplicationPath = FlexUnitUtil.getFlexUnitCustomApplicationLocation(flexLibraryProject,customApplicationQualifiedNameWithoutExtension);
			IFile customApplicationFile = null;

			try
			{ 
				customApplicationFile = flexLibraryProject.getFile(customApplicationPath);
			}
			catch (CoreException e)
			{ 
				// On failure the file stays null, which leads to the confirmation branch below as
				// if the file did not exist.
				FlexUnitPlugin.log(null,e); 
			}

			if(customApplicationFile!=null && customApplicationFile.exists())
			{
				launchableApplicationQualifiedNameWithoutExtension = customApplicationQualifiedNameWithoutExtension;
			}
			else
			{
				String launchConfirmationTitle = Messages.getString("FlexUnit.ExecuteTests"); //$NON-NLS-1$
				String launchConfirmationMessage = Messages.format("FlexUnitLaunch.customApplicationNotFound", new Object[] {customApplicationQualifiedNameWithoutExtension+".mxml", flexLibraryProject.getProject().getName()});
				launchConfirmationMessage += FlexUnitConstants.newLine + FlexUnitConstants.newLine + Messages.getString("FlexUnitLaunch.defaultFULaunchConfirmationmessage"); //$NON-NLS-1$
				// Confirming keeps the current launchable name, which is the default unless it was
				// changed earlier on this instance. Cancelling returns false, so nothing is
				// compiled or launched.
				boolean shouldLaunchFlexUnit = MessageDialog.openConfirm(FlexUnitPlugin.getShell(), launchConfirmationTitle, launchConfirmationMessage);
				if (!shouldLaunchFlexUnit)
				{ 
					return false; 
				}			
			}		
		}
		// Keeps the part after the last dot, so tests.MyRunner gives MyRunner. For a name with no
		// dot, such as the default, lastIndexOf gives -1, plus one is 0, so the whole name is
		// kept.
		String launchableApplicationSimpleName = launchableApplicationQualifiedNameWithoutExtension.substring(launchableApplicationQualifiedNameWithoutExtension.lastIndexOf(".")+1);

		IPath outputContainerPath = flexLibraryProject.getOutputContainer().getLocation();
		// The SWF is written as the simple name plus .swf in the project's output folder;
		// launchSWF rebuilds this same path.
		IPath outputSWFPath = outputContainerPath.append(launchableApplicationSimpleName+".swf");

		ICompilerUtils compilerUtils = null;	

		// Dots become path separators, so tests.MyRunner is looked up as tests/MyRunner on a
		// system that uses slashes.
		IPath mxmlAppPath = FlexUnitUtil.getFlexUnitCustomApplicationLocation(flexLibraryProject,launchableApplicationQualifiedNameWithoutExtension.replace(".",File.separator));

		ReleaseProblemManager problemManager = null;
		try
		{
			IFile applicationIFile = flexLibraryProject.getFile(mxmlAppPath);
			problemManager = new ReleaseProblemManager(flexLibraryProject.getProject(), applicationIFile, null);
			IFlexSDK sdkToBeUsed = flexLibraryProject.getProjectSettings().getFlexSDK();

			// Obtains the MXMLC compiler implementation from the project's configured SDK.
			compilerUtils = (ICompilerUtils)sdkToBeUsed.createSDKDependentImplementation(ICompilerUtils.class, null , (new FlexSDKFeature[]{FlexSDKFeature.MXMLC}));

			CompilerArgs compilerArgs = null;
			// Only SDK 4 MX-only library projects get explicit theme SWCs. For any other project,
			// or when no theme applies, compilerArgs stays null.
			if(flexLibraryProject.isSDK4MXOnlyProject())
			{
				File[] theme = getThemeSwcsForMXOnlyLibProjects(flexLibraryProject.getProjectSettings());
				if(theme!=null)
				{
					compilerArgs = new CompilerArgs();
					compilerArgs.themeFiles = theme;
				}
			}
			// Compiles with debugging on and with the project's additional compiler arguments.
			// Compile problems go to the problem manager, which is checked after the try block.
			compilerUtils.compileSwf(mxmlAppPath.toFile(), ICompilerUtils.EnableDebugging.yes, ICompilerUtils.UseAdditionalCompilerArgs.yes, outputSWFPath, problemManager, flexLibraryProject, null, compilerArgs);
		}	
		catch (CoreException ce)
		{
			FlexUnitPlugin.log("Error building ".concat(launchableApplicationQualifiedNameWithoutExtension).concat(" SWF"), ce); //$NON-NLS-1$ //$NON-NLS-2$
			showErrorDialog(Messages.format("FlexUnitLibraryProject.BuildErrorDialogTitle", new Object[] { launchableApplicationQualifiedNameWithoutExtension}), Messages.format("FlexUnitLibraryProject.BuildErrorDialogMessage", new Object[] { launchableApplicationQualifiedNameWithoutExtension}), ce.getStatus()); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		catch (FileNotFoundException fne)
		{
			FlexUnitPlugin.log("Error building ".concat(launchableApplicationQualifiedNameWithoutExtension).concat(" SWF"), fne);  //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		catch (IOException ioe)
		{
			FlexUnitPlugin.log("Error building ".concat(launchableApplicationQualifiedNameWithoutExtension).concat(" SWF"), ioe); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		// A compile that throws nothing can still report errors, so the collected status decides
		// success. Warnings alone do not stop the launch.
		if(problemManager.getStatus().getSeverity()==IStatus.ERROR)
		{
			showErrorDialog (Messages.format("FlexUnitLibraryProject.BuildErrorDialogTitle", new Object[] { launchableApplicationQualifiedNameWithoutExtension}), Messages.format("FlexUnitLibraryProject.BuildErrorDialogMessage", new Object[] { launchableApplicationQualifiedNameWithoutExtension}), problemManager.getStatus());  //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		return true;	
	}
	
	/**
	 * Returns a one-element array holding the theme SWC to compile against, or null for no theme
	 * argument. With no project theme, the SDK's Halo theme file is used. If the theme's location
	 * exists, the project theme is returned when it is the SDK's own Halo theme, and the SDK Halo
	 * theme is returned when the theme's base is Halo, ignoring case. A missing location or any
	 * other base gives null.
	 */
	private File[] getThemeSwcsForMXOnlyLibProjects(IActionScriptProjectSettings projectSettingsOfCurrentProject)
	{
		IFlexSDK flexSDK = projectSettingsOfCurrentProject.getFlexSDK();
		File[] haloTheme = new File[1];
		File[] spark = new File[1];
		IFlexTheme theme = projectSettingsOfCurrentProject.getFlexTheme();
		IFlexTheme haloThemeFromSDK = flexSDK.getThemeFetcher(projectSettingsOfCurrentProject).getHaloTheme();
		if(theme == null)
		{
			// The file is the theme's location with its main file appended, converted to OS form.
			haloTheme[0] = new File(haloThemeFromSDK.getLocation(projectSettingsOfCurrentProject).append(haloThemeFromSDK.getMain().toString()).toOSString());
			return haloTheme;
		}
		else
		{
			IPath fpathToTheme = theme.getLocation(projectSettingsOfCurrentProject);
			boolean exists = fpathToTheme.toFile().exists();
			if(exists)
			{
				spark[0] = new File(theme.getLocation(projectSettingsOfCurrentProject).append(theme.getMain().toString()).toOSString());
				String baseType = theme.getBaseTheme();
				String name = "Halo";
				if(theme.getLocation(projectSettingsOfCurrentProject).equals(haloThemeFromSDK.getLocation(projectSettingsOfCurrentProject)) && theme.getMain().equals(haloThemeFromSDK.getMain()) && theme.isSDK())
				{
					return spark;
				}
				else if(baseType!=null && baseType.equalsIgnoreCase(name))
				{
					haloTheme[0] = new File(haloThemeFromSDK.getLocation(projectSettingsOfCurrentProject).append(haloThemeFromSDK.getMain().toString()).toOSString());
					return haloTheme;
				}
			}
		}
		return null;
	}	
	
	private void launchSWF()
	{
		IActionScriptProjectSettings settings = flexLibraryProject.getProjectSettings();
		// For projects that use the AIR configuration, an application XML for the launchable name
		// is created before the launch.
		if (settings.useAIRConfig())
		{
			FlexUnitUtil.createAppXML(flexLibraryProject,launchableApplicationQualifiedNameWithoutExtension);
		}
	
		URL swfUrl = null;
		
		try
		{
			IPath outputContainerPath = flexLibraryProject.getOutputContainer().getLocation();
			String launchableApplicationSimpleName = launchableApplicationQualifiedNameWithoutExtension.substring(launchableApplicationQualifiedNameWithoutExtension.lastIndexOf(".")+1);
			// Rebuilds the output path used by createSWF, so this points at the SWF just compiled.
			IFile swffile = flexLibraryProject.getFile(outputContainerPath.append(launchableApplicationSimpleName+".swf"));
			swfUrl = swffile.getLocationURI().toURL();			
		}
		catch (CoreException e)
		{
			FlexUnitPlugin.log(e.getMessage(),e);
			return;
		}
		
		catch (MalformedURLException mfe)
		{
			FlexUnitPlugin.log(mfe.getMessage(),mfe);
			return;
		}
		LaunchMode launchMode = null;
		// Mode strings other than run, debug and profile leave launchMode null.
		if (modeOfRunString.equalsIgnoreCase(ILaunchManager.RUN_MODE))
		{
			launchMode = LaunchMode.RUN;
		} 
		else if (modeOfRunString.equalsIgnoreCase(ILaunchManager.DEBUG_MODE))
		{
			launchMode = LaunchMode.DEBUG;
		}
		else if (modeOfRunString.equalsIgnoreCase(ILaunchManager.PROFILE_MODE))
		{
			launchMode = LaunchMode.PROFILE;
		}

		try
		{
			// Launches with the project's launch settings and a progress monitor that reports
			// nothing.
			FlexLaunchUtils.rawLaunch(flexLibraryProject, swfUrl, launchMode, FlexLaunchUtils.LaunchType.USE_PROJECT, false, new NullProgressMonitor());
		}
		catch (CoreException ce)
		{
			FlexUnitPlugin.log("Error launching ".concat(launchableApplicationQualifiedNameWithoutExtension).concat(" swf"), ce); //$NON-NLS-1$ //$NON-NLS-2$
			showErrorDialog(Messages.format("FlexUnitLibraryProject.LaunchErrorDialogTitle", new Object[] { launchableApplicationQualifiedNameWithoutExtension}), Messages.format("FlexUnitLibraryProject.LaunchErrorDialogTitle", new Object[] { launchableApplicationQualifiedNameWithoutExtension}), ce.getStatus());  //$NON-NLS-1$
		}
	}
	
	private void refreshProject()
	{
		try
		{
			// Refreshes the whole project tree so the SWF and any application XML written to disk
			// show up in the workspace. It is called from the finally block, so it also runs after
			// a failure.
			flexLibraryProject.getProject().refreshLocal(IResource.DEPTH_INFINITE,null);
		}
		catch (CoreException ce)
		{
			FlexUnitPlugin.log(ce.getMessage(),ce);
		}
	}
	
	private static void showErrorDialog(final String dialogTitle, final String message, final IStatus status) 
	{
		ErrorDialog.openError (FlexUnitPlugin.getShell(), dialogTitle, message, status);	
	}	
}
