package com.adobe.flexide.launching.multiplatform.inside;

import com.adobe.flashbuilder.launching.multiplatform.ui.MultiPlatformLaunchShortcut;
import com.adobe.flexbuilder.debug.inside.DebugSteps;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.air.export.CertificateManager;
import com.adobe.flexide.launching.Messages;
import com.adobe.flexide.launching.inside.LaunchSteps;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchConfigurationWorkingCopy;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchManager;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler2;
import com.adobe.flexide.multiplatform.android.devices.IAndroidDevice;
import com.adobe.flexide.multiplatform.ios.IOSMutableBuildTargetSettingsWrapper;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.devices.IDevice;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The user's steps of the mobile launching jobs, run inside the program (see ui.InProgram); they
 * hand back plain values.
 */
public final class MobileLaunchSteps
{
	private static final String TYPE = "com.adobe.flexbuilder.debug.launchConfigurationType.multiplatform"; //$NON-NLS-1$

	private MobileLaunchSteps()
	{
	}

	/** The launch methods the program offers for the platform in the mode: "name [id] parent". */
	public static List<String> launchMethods(String platformId, String mode)
	{
		List<String> methods = new ArrayList<String>();
		for (IMultiPlatformLaunchHandler h : MultiPlatformLaunchManager.getManager().getPlatformLaunchHandlers(platformId, mode))
			methods.add(h.getName() + " [" + h.getId() + "] " //$NON-NLS-1$ //$NON-NLS-2$
					+ (h instanceof IMultiPlatformLaunchHandler2 ? ((IMultiPlatformLaunchHandler2) h).getParentClass() : null));
		return methods;
	}

	/**
	 * The devices the platform's launch method finds for the project (the on-device method asks
	 * adb of the project's SDK): "name id status".
	 */
	public static List<String> devices(String project, String platformId, String handlerId) throws CoreException
	{
		IMultiPlatformActionScriptProject p = (IMultiPlatformActionScriptProject) ActionScriptCore.getProject(application(project));
		List<String> devices = new ArrayList<String>();
		for (IMultiPlatformLaunchHandler h : MultiPlatformLaunchManager.getManager().getPlatformLaunchHandlers(platformId))
			if (h.getId().equals(handlerId))
				for (IDevice d : h.getDevices(p, new NullProgressMonitor()))
					devices.add(d.getName() + " " + d.getID() + " " + ((IAndroidDevice) d).validate().getSeverity());
		return devices;
	}

	private static IFile application(String project)
	{
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(project);
		return p.getFile("src/" + project + ".mxml"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Run As > Mobile Application on the project's application (the launch shortcut): a new
	 * configuration without a launch method does not validate, so the shortcut opens the Run
	 * Configurations dialog on it, which is closed. The dialogs' titles, then "open" if a
	 * configurations dialog is still open, then the project's mobile configurations.
	 */
	public static List<String> runAs(String project, String mode) throws CoreException
	{
		List<String> titles = new ArrayList<String>();
		DebugSteps.answerDialogs("Close", titles); //$NON-NLS-1$
		new MultiPlatformLaunchShortcut().launch(new StructuredSelection(application(project)), mode);
		for (Shell s : Display.getCurrent().getShells())
			if (s.isVisible() && s.getText().contains("Configurations")) //$NON-NLS-1$
				titles.add("open"); //$NON-NLS-1$
		for (ILaunchConfiguration c : configurations())
			titles.add(c.getName());
		return titles;
	}

	private static ILaunchConfiguration[] configurations() throws CoreException
	{
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		return manager.getLaunchConfigurations(manager.getLaunchConfigurationType(TYPE));
	}

	/**
	 * The signing of the project's iOS build target (made by the mobile project wizard), as its
	 * Apple iOS build packaging page saves it: the developer certificate (PKCS#12) and the
	 * provisioning profile.
	 */
	public static void iosSigning(String project, String certificate, String provisioning) throws CoreException
	{
		String ios = "com.adobe.flexide.multiplatform.ios.platform"; //$NON-NLS-1$
		IMultiPlatformActionScriptProject p = (IMultiPlatformActionScriptProject) ActionScriptCore.getProject(application(project));
		IMutableMultiPlatformActionScriptProjectSettings settings = p.getMultiPlatformProjectSettingsClone();
		IMutableMultiPlatformBuildTargetSettings target = (IMutableMultiPlatformBuildTargetSettings) settings.getBuildTargetSettingsClone(ios);
		target.setCertificatePath(new Path(certificate));
		new IOSMutableBuildTargetSettingsWrapper(target).setProvisioningPath(new Path(provisioning));
		settings.setBuildTargetSettings(ios, target);
		p.setProjectDescription(settings, new NullProgressMonitor());
	}

	/**
	 * The signing of iosSigning with the certificate's password entered on the page, and
	 * the application ID set in the project's application descriptor (src/).
	 */
	public static void iosSigning(String project, String certificate, String provisioning, String password, String appId)
			throws Exception
	{
		iosSigning(project, certificate, provisioning);
		CertificateManager.getInstance().setCertificatePassword(new Path(certificate), password, false);
		IFile descriptor = ResourcesPlugin.getWorkspace().getRoot().getProject(project).getFile("src/" + project + "-app.xml"); //$NON-NLS-1$ //$NON-NLS-2$
		String text = new String(descriptor.getContents().readAllBytes(), StandardCharsets.UTF_8);
		descriptor.setContents(new ByteArrayInputStream(text.replaceFirst("<id>[^<]*</id>", "<id>" + appId + "</id>") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.getBytes(StandardCharsets.UTF_8)), true, false, null);
	}

	/**
	 * A launch as the Run Configurations dialog saves and runs it: the project's configuration
	 * (a new one, as the dialog's New makes it, when it has none) with the target platform, the
	 * launch method (handler id) and the device chosen, run in the mode with "build before
	 * launching" (the default). Runs off the UI thread; each prompt is answered with the button
	 * labelled answer. The prompts' titles, then "cancelled" when the build was cancelled, else how
	 * the launch ended.
	 */
	public static List<String> launch(String project, String platformId, String handlerId, String device, String mode,
			String answer) throws Exception
	{
		List<String> result = new ArrayList<String>();
		Display.getDefault().syncExec(() -> DebugSteps.answerDialogs(answer, result));
		try
		{
			ILaunch launch = configuration(project, platformId, handlerId, device).launch(mode, new NullProgressMonitor(), true);
			result.add("launched: processes " + launch.getProcesses().length + ", target " + (launch.getDebugTarget() != null)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (OperationCanceledException e)
		{
			result.add("cancelled"); //$NON-NLS-1$
		}
		catch (CoreException e)
		{
			result.add("failed: " + e.getStatus().getMessage()); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * The launch of launch(...) from behind the licence gate (see
	 * LaunchSteps.launchBehindTheGate): the build it starts is left out, the test wrote its output.
	 * The user cancels the launch's progress once the debugger waits for the player on a device to
	 * connect: when the wait reports itself a second time (the launch reports it before the launch
	 * method starts the application, the debugger's wait when it begins).
	 */
	public static List<String> launchBehindTheGate(String project, String platformId, String handlerId, String device,
			String mode, String answer) throws Exception
	{
		String waiting = Messages.getString("FlexProcess.waitingForFlashPlayerToConnectToDebugger"); //$NON-NLS-1$
		return LaunchSteps.launchBehindTheGate(configuration(project, platformId, handlerId, device), mode, answer,
				new NullProgressMonitor()
				{
					private int reported;

					@Override
					public void subTask(String name)
					{
						if (name.equals(waiting) && ++reported == 2)
							setCanceled(true);
					}
				});
	}

	/**
	 * The project's configuration (a new one, as the dialog's New makes it, when it has none) with
	 * the target platform, the launch method (handler id) and the device chosen, saved.
	 */
	private static ILaunchConfiguration configuration(String project, String platformId, String handlerId, String device)
			throws CoreException
	{
		ILaunchConfigurationWorkingCopy copy = null;
		for (ILaunchConfiguration c : configurations())
			if (c.getName().startsWith(project))
				copy = c.getWorkingCopy();
		if (copy == null)
		{
			copy = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(TYPE).newInstance(null, project);
			new MultiPlatformLaunchShortcut().populateDefaultLaunchConfiguration(copy,
					ActionScriptCore.getProject(application(project)), application(project));
		}
		MultiPlatformLaunchConfigurationWorkingCopy mobile = new MultiPlatformLaunchConfigurationWorkingCopy(copy);
		copy.setAttribute("com.adobe.flexbuilder.debug.ATTR_MOBILE_PLATFORM", platformId); //$NON-NLS-1$
		for (IMultiPlatformLaunchHandler h : MultiPlatformLaunchManager.getManager().getPlatformLaunchHandlers(platformId))
			if (h.getId().equals(handlerId))
				mobile.setLaunchHandler(h);
		mobile.setDeviceName(device);
		return copy.doSave();
	}
}
