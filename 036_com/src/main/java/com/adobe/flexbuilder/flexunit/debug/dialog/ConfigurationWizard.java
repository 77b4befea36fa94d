/*
 * A one-page wizard that, on finish, saves the user's selection from the page's methods tree as
 * XML in the project's .FlexUnitSettings folder, then builds a FlexUnit application from the
 * checked functions, test cases and suites and launches it. performFinish runs both steps in order
 * inside the wizard container. The page field is only set in addPages, so addPages must have run
 * before performFinish.
 */
package com.adobe.flexbuilder.flexunit.debug.dialog;

import com.adobe.flashbuilder.launching.multiplatform.contributor.CreateXMLUtility;
import com.adobe.flexbuilder.flexunit.ApplicationCreationUtil;
import com.adobe.flexbuilder.flexunit.debug.contextMenu.FlexUnitUtil;
import com.adobe.flexbuilder.flexunitrunresults.data.ClientSocketsManager;
import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitPlugin;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;

class ConfigurationWizard extends Wizard
{
	/**
	 * Launch mode, handed unchanged to FlexUnitUtil.launchApplication.
	 */
	private String fMode;
	/**
	 * Key under which the listening port is added to CreateXMLUtility's data.
	 */
	private static final String FLEXUNIT_PORT = "flexunit_port";
	private IActionScriptProject asProject;
	private ConfigurationWizardPage configurationWizardPage;

	public ConfigurationWizard(IActionScriptProject asProject, String mode)
	{
		this.asProject = asProject;
		this.fMode=mode;
		setWindowTitle(Messages.getString("FlexUnit.ConfigurationWindowTitle"));
	}
	
	public boolean performFinish()
	{
		IRunnableWithProgress op = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor monitor)throws InvocationTargetException,InterruptedException
			{
				try 
				{
					// A null monitor is swapped for a NullProgressMonitor so the call to done in
					// the finally block cannot throw.
					if (monitor == null) 
					{
						monitor = new NullProgressMonitor();
					}
					configurationWizardPage.reInitialize(true,true);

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
			// fork is false, so the operation runs on the calling thread, and cancelable is false;
			// a failure is logged and false is returned.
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
		IFolder defaultConfigFolder = asProject.getProject().getFolder(".FlexUnitSettings");
		// If creating the folder fails, the error is only logged and the save below still goes
		// ahead with the folder's computed location.
		if(!defaultConfigFolder.exists())
		{
			try
			{
				defaultConfigFolder.create(false,true,null);
			}
			catch(CoreException e)
			{
				FlexUnitPlugin.log("Exception in creating config Folder: ", e);
			}
		}
		//Saving user select methods to FlexUnitSettings folder of project.
		IPath autoGenFlexXMLFileIPath = defaultConfigFolder.getLocation().append("FlexUnitApplicationLastSelection.xml");
		SaveAndLoadConfigXML saveLastSelection = new SaveAndLoadConfigXML(asProject.getProject().getName(), autoGenFlexXMLFileIPath.toOSString(), configurationWizardPage.getFMethodsTree());
		// The XML is written through an operating-system path, not the workspace API, so the
		// project is refreshed afterwards to make the file visible in the workspace.
		saveLastSelection.saveConfigurartionXMLData("",false);
		try 
		{
			this.asProject.getProject().refreshLocal(IProject.DEPTH_INFINITE, null);
		} 
		catch (CoreException e) 
		{
			FlexUnitPlugin.log(e.getLocalizedMessage(), e);
		}
	}

	@Override
	public void addPages()
	{
		super.addPages();
		//This wizard has only one page
		configurationWizardPage = new ConfigurationWizardPage("", asProject);
		addPage(configurationWizardPage);
	}
	
	private void createAndLaunchApplicationFile() 
	{
		ArrayList<String> checkedFunctionList = new ArrayList<String>();
		ArrayList<String> checkedTestSuiteClassList = new ArrayList<String>();
		ArrayList<String> checkedTestCaseClassList = new ArrayList<String>();
		HashMap<String, HashSet<String>> xmlTestCaseMap = new HashMap<String, HashSet<String>>();
		// The four collections are filled in place from the tree's checked items.
		FlexUnitUtil.getSelectionDetails(configurationWizardPage.getFMethodsTree(),checkedFunctionList,checkedTestSuiteClassList,checkedTestCaseClassList, xmlTestCaseMap );
		//getting the port number on which ClientSocket is listening
        int portNumber = 8765;
        ClientSocketsManager clientSocketManager = ClientSocketsManager.getInstance();
		if(clientSocketManager.isActive())
        {
			portNumber = clientSocketManager.getPort();
			CreateXMLUtility createXMLUtility = CreateXMLUtility.getInstance();
			createXMLUtility.addDataNode(FLEXUNIT_PORT, portNumber+"");
        }
        // The argument order here is functions, test cases, then suites, which differs from the
        // order in getSelectionDetails.
        ApplicationCreationUtil.createFlexUnitApplication(asProject,checkedFunctionList, checkedTestCaseClassList, checkedTestSuiteClassList, portNumber, true, true);
        // The result view is shown before the application is launched.
        FlexUnitUtil.showFlexUnitResultView();
        FlexUnitUtil.launchApplication(fMode, asProject);
	}
}
