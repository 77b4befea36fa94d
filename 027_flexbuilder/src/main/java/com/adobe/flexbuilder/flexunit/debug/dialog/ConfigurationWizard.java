/*
 * Shows one page of checkable test items for an ActionScript project and, on Finish, runs a
 * FlexUnit application built from what is checked. Finish first writes the tree's checked state to
 * FlexUnitApplicationLastSelection.xml under the project's .FlexUnitSettings folder, which the
 * page reads back the next time it is built. It then collects the checked functions, test case
 * classes and test suite classes, generates the application, shows the result view and launches in
 * the stored mode. Both steps read the page's tree, so addPages must have run before
 * performFinish.
 */
package com.adobe.flexbuilder.flexunit.debug.dialog;

import com.adobe.flexbuilder.flexunit.ApplicationCreationUtil;
import com.adobe.flexbuilder.flexunit.debug.contextMenu.FlexUnitUtil;
import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitPlugin;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;

/**
 * Configuration wizard class
 *
 */
public class ConfigurationWizard extends Wizard 
{
	/**
	 * Project whose test items are shown; it is passed to the page and used for the settings
	 * folder, application creation and launch.
	 */
	private IActionScriptProject asProject;
	/**
	 * Launch mode given by the caller; it is passed unchanged to launchApplication.
	 */
	private String fMode;
	private ConfigurationWizardPage configurationWizardPage;
	
	public ConfigurationWizard(IActionScriptProject asProject, String mode)
	{
		this.asProject = asProject;
		this.fMode = mode;
		this.setWindowTitle(Messages.getString("FlexUnit.ConfigurationWindowTitle"));
	}

	/**
	 * Returns false when the runnable throws, after logging, so the wizard stays open; returns
	 * true otherwise.
	 */
	public boolean performFinish() 
	{
		IRunnableWithProgress op = new IRunnableWithProgress() {

			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
			{
				try
				{
					// The container may pass a null monitor, and the finally block calls done() on
					// it.
					if (monitor == null) {
						monitor = new NullProgressMonitor();
					}
					
					// Saving runs first, so the selection is on disk before generation and launch
					// start.
					savePresentConfigurationXML();
					createAndLaunchApplicationFile();
				}
				finally
				{
					monitor.done();
				}
			}
		};

		try 
		{
			// The first false runs the operation in the UI thread rather than forking, which the
			// tree reads need; the second false makes it non-cancelable.
			getContainer().run(false, false, op);
		} 
		catch (InvocationTargetException e) 
		{
			FlexUnitPlugin.log(e.getLocalizedMessage(), e);
			return false;
		} 
		catch (InterruptedException e) 
		{
			FlexUnitPlugin.log(e.getLocalizedMessage(), e);
			return false;
		}

		return true;
	}
	
	private void savePresentConfigurationXML()
	{
		// This folder name and the file name below must match what
		// ConfigurationWizardPage.loadLastConfiguration reads.
		IFolder defaultConfigFolder = asProject.getProject().getFolder(".FlexUnitSettings");
		
		if (!defaultConfigFolder.exists())
		{
			// create the folder: .FlexUnitSettings folder
			try 
			{
				// Failure is only logged, and the save below still targets the folder's location.
				defaultConfigFolder.create(false, true, null);
			} 
			catch (CoreException e) 
			{
				FlexUnitPlugin.log("Exception in creating config Folder: ", e);
			}
		}
		
		// now save the configuration XML in the file
		IPath autoGenFlexXMLFileIPath = defaultConfigFolder.getLocation().append("FlexUnitApplicationLastSelection.xml");
		SaveAndLoadConfigXML saveConfiguration = new SaveAndLoadConfigXML(asProject.getProject().getName(), autoGenFlexXMLFileIPath.toOSString(), 
				configurationWizardPage.getFMethodsTree());
		// This last-selection save passes false, while the page's Save button passes true for a
		// user-chosen file.
		saveConfiguration.saveConfigurartionXMLData("", false);
		
		try 
		{
			// refresh the parent folder
			asProject.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
		} 
		catch (CoreException e) 
		{
			// The refresh lets the workspace see the file that was written through a filesystem
			// path; a failure is only logged.
			FlexUnitPlugin.log(e.getLocalizedMessage(), e);
		}
	}
	
	/*
	 * Since only one page is present here, this has been overriden
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages()
	{
		super.addPages();
		
		// The page is created here with an empty page name, and the field is what both private
		// steps read.
		configurationWizardPage = new ConfigurationWizardPage("", asProject);
		addPage(configurationWizardPage);
	}
	
	/*
	 * Create the application file and then launch it
	 */
	private void createAndLaunchApplicationFile()
	{
		ArrayList<String> checkedFunctionList = new ArrayList<String>();
		ArrayList<String> checkedTestSuiteClassList = new ArrayList<String>();
		ArrayList<String> checkedTestCaseClassList = new ArrayList<String>();
		HashMap<String, HashSet<String>> xmlTestCaseMap = new HashMap<String, HashSet<String>>();
		
		// Fresh collections are filled from the tree's current checks each time Finish runs.
		FlexUnitUtil.getSelectionDetails(configurationWizardPage.getFMethodsTree(), checkedFunctionList,
				checkedTestSuiteClassList, checkedTestCaseClassList, xmlTestCaseMap);
		ApplicationCreationUtil.createFlexUnitApplication(asProject, checkedFunctionList, checkedTestCaseClassList,
				checkedTestSuiteClassList, true, true);
		
		// The result view is shown before the launch starts.
		FlexUnitUtil.showFlexUnitResultView();
		FlexUnitUtil.launchApplication(fMode, asProject);
	}
}
