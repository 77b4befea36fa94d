/*
 * A menu action that launches one application file of an ActionScript project in a fixed launch
 * mode. The constructor looks through the platform's launch-shortcut extensions for a Flex
 * shortcut that suits the project. It labels the action with the file name minus its extension and
 * takes the icon from a temporary configuration. run asks that shortcut for the launch
 * configuration and launches it. runWithEvent opens the launch configuration dialog instead when
 * the primary modifier key is held.
 */
package com.adobe.flexbuilder.standalone.actions;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;
import com.adobe.flexide.launching.AbstractFlexLaunchShortcut;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.standalone.FlexBuilderApplicationPlugin;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class LaunchApplicationAction extends Action {
	
	/**
	 * Project, file and mode are kept so that each run can look up the launch configuration again.
	 */
	private final IFile fApplication;
	private final String fMode;
	private final IActionScriptProject fProject;
	
	/**
	 * The Flex launch shortcut that creates launch configurations and
	 * determines what kind of Flex apps can be launched.  Computed in
	 * the constructor.
	 */
	private final AbstractFlexLaunchShortcut fFlexLaunchShortcut;

	public LaunchApplicationAction(IActionScriptProject project, IFile application,
			String mode) {
		fProject = project;
		fApplication = application;
		fMode = mode;
		String name = application.getName();
		// Only the last extension is stripped: "Main.mxml" becomes "Main", "a.b.mxml" becomes
		// "a.b", and a name without a dot is used as is.
		int lastDot = name.lastIndexOf('.');
		if (lastDot != -1)
			name = name.substring(0, lastDot);
		setText(name);
		fFlexLaunchShortcut = findFlexLaunchShortcut(project);
		// The working copy is used here only to pick the default image for its launch type.
		ILaunchConfigurationWorkingCopy tempLaunchConfig = fFlexLaunchShortcut.createConfigurationWorkingCopy(
					project, application);
		setImageDescriptor(DebugUITools.getDefaultImageDescriptor(tempLaunchConfig));
	}

	/**
	 * Returns the first Flex launch shortcut that is the right
	 * launch type for the given project.
	 * 
	 * @param project the project for which a Flex launch shortcut
	 *     instance is needed
	 * 
	 * @return a Flex launch shortcut instance for the given
	 *     project, or null if none is found
	 */
	public static AbstractFlexLaunchShortcut findFlexLaunchShortcut(IActionScriptProject project) {
		IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("org.eclipse.debug.ui.launchShortcuts"); //$NON-NLS-1$
		IConfigurationElement[] configurationElements = ep.getConfigurationElements();
		for (int i = 0; i < configurationElements.length; i++) {
			IConfigurationElement element = configurationElements[i];
			try {
				String classname = element.getAttribute("class"); //$NON-NLS-1$
				// The class name is checked before createExecutableExtension, so only shortcut
				// classes in this namespace are instantiated.
				if (classname.startsWith("com.adobe.")) { //$NON-NLS-1$
					Object launchShortcut = element.createExecutableExtension("class"); //$NON-NLS-1$
					if (launchShortcut instanceof AbstractFlexLaunchShortcut) {
						AbstractFlexLaunchShortcut flexLaunchShortcut = (AbstractFlexLaunchShortcut)launchShortcut;
						// Extensions are checked in registry order, and the first matching
						// shortcut wins.
						if (flexLaunchShortcut.isRightLaunchTypeFor(project)) {
							return flexLaunchShortcut;
						}
					}
				}			    
			} catch (CoreException e) {
				FlexDebugPlugin.log(e);
			} catch (ClassCastException e) {
				FlexDebugPlugin.log(e);
			}
		}
		// Reached only when no extension gave a matching shortcut; the caller then gets null.
		FlexBuilderApplicationPlugin.log("Error trying to find a Flex launch shortcut for project " //$NON-NLS-1$
				+ project.getProject().getName(), null);
		return null;
	}

	public void run() {
		// The configuration is looked up at each run rather than cached, using the mode given to
		// the constructor.
		DebugUITools.launch(fFlexLaunchShortcut.findLaunchConfiguration(fProject, fApplication, fMode), fMode);
	}
	
	public void runWithEvent(Event event) {
		// SWT.MOD1 is Ctrl on most platforms and Command on macOS.
		if ((event.stateMask & SWT.MOD1) > 0) {
			ILaunchConfiguration configuration = fFlexLaunchShortcut.findLaunchConfiguration(fProject, fApplication, fMode);
			IStructuredSelection selection = new StructuredSelection(configuration);
			// The launch group for this configuration and mode selects which dialog page (Run,
			// Debug and so on) opens.
			String id = DebugUITools.getLaunchGroup(configuration, fMode).getIdentifier();
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
            DebugUITools.openLaunchConfigurationDialogOnGroup(shell, selection, id);
		} else {
			run();
		}
	}
}
