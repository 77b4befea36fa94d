/*
 * Opens the AIR application wizard in a dialog when an application is added to an AIR-based
 * project whose source application XML file does not exist on disk yet; for other projects it does
 * nothing.
 */
package com.adobe.flexbuilder.project.ui;

import com.adobe.flexbuilder.project.ApplicationList;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.ui.wizards.ApolloApplicationWizard;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class AddedApplicationProcessor implements ApplicationList.IAddedApplicationProcessor
{

	/**
	 *  After the application is added, opens the AIR application wizard if the project is an AIR project and
	 *  the application xml file does not exist yet.
	 */
	public boolean exec(IActionScriptProject project, IPath appPath)
	{
		if (project instanceof IAIRBasedProject)
		{
			IFile file = project.getMainSourceContainer().getFile(appPath);
			IPath appFullPath = file.getLocation();
            if (!ApolloProjectCore.getSourceApplicationXmlPath(appFullPath).toFile().exists())
            {
			    ApolloApplicationWizard airAppWizard = new ApolloApplicationWizard(appFullPath);
			    Display currDisplay = Display.getCurrent();
                // Display.getCurrent() returns null off the UI thread, so exec must run on that
                // thread to reach the active shell.
                Shell shell = currDisplay.getActiveShell();
			    WizardDialog wizardDialog = new WizardDialog(shell, airAppWizard);
			    wizardDialog.open();
            }
		}
		// Returns true on every path, whether the wizard was shown, finished or cancelled.
		return true;
	}

}
