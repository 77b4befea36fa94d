/*
 * Creates a FlexUnit test suite class through a wizard that keeps one FlexUnitTestSuiteClassModel
 * shared with its FlexUnitTestSuiteWizardPage. performFinish first pushes the page's checked state
 * into the model, then runs directly on the calling thread. It switches auto-build off, updates
 * the build path, lets the superclass write the file and adds the file to a library include list
 * when needed. Outside library projects, the new suite is registered later on the UI thread with
 * the test compilation application, and auto-build is restored only if it was on before.
 */
package com.adobe.flexbuilder.flexunit.wizard;

import com.adobe.flexbuilder.as.editor.ui.wizards.ASMessages;
import com.adobe.flexbuilder.flexunit.generator.FlexUnitTestSuiteClassModel;
import com.adobe.flexbuilder.flexunit.util.FlexUnitLibraryUtil;
import com.adobe.flexbuilder.flexunit.wizard.internal.FlexUnitApplicationForCompilation;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.internal.FlexLibraryCore;
import com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizard;
import com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizardPage;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.HashSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class NewFlexUnitTestSuiteWizard extends AbstractNewFlexFileWizard {

	/**
	 * Created by the first call to createMainWizardPage and reused afterwards.
	 */
	private FlexUnitTestSuiteClassModel model;
	
	@Override
	public void createPageControls(Composite pageContainer) {
		// Framework initialization
		super.createPageControls(pageContainer);

		// Context sensitive help ID
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.adobe.flexbuilder.help.FlexUnitTestSuiteClassWizard"); //$NON-NLS-1$
	}

	@Override
	protected AbstractNewFlexFileWizardPage createMainWizardPage(String pageName, IStructuredSelection selection) {
		
		// Both branches build the page the same way, with the selection; only the first call
		// creates the model.
		if(model == null)
		{
			model = new FlexUnitTestSuiteClassModel();
			return new FlexUnitTestSuiteWizardPage(pageName, selection,getContainerFilter(), model);
		}
		else
		{
			return new FlexUnitTestSuiteWizardPage(pageName, selection,getContainerFilter(), model);
		}
	}

	@Override
	public boolean performFinish() {
		// Fire off one last model update before finishing
		if(getPages()[0] instanceof FlexUnitTestSuiteWizardPage){
			FlexUnitTestSuiteWizardPage page = (FlexUnitTestSuiteWizardPage)getPages()[0];
			page.doCheckedStateChanged();
		}

		// Turn off build
		boolean wasAutoBuild = false;

		try
		{
			// Returns the previous auto-build state; if it throws, wasAutoBuild stays false and
			// auto-build is not turned back on.
			wasAutoBuild = FlexProjectUI.setAutoBuild(false);
		}
		catch (CoreException ce)
		{
			GlobalLog.log(null,ce);
		}

		// There is no catch here, so exceptions reach the caller, but only after the finally block
		// has restored auto-build.
		try
		{
			if(model != null)
				FlexUnitLibraryUtil.updateBuildPath(model.getEclipseProject());

			boolean retVal = super.performFinish();

			// If no file was created, return the result as is
			IPath filePath = getMainFilePath();
			if (filePath == null)
				return retVal;

			// Locate the new file
			IFile file;
			// Tried first as a filesystem location, then as a workspace path.
			file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(filePath);
			if(file == null)
			{
				file = ResourcesPlugin.getWorkspace().getRoot().getFile(filePath);
			}
			if(file == null)
				return retVal;


			// Add to library if necessary
			addFileToLibraryIncludeList(file);

			// Outside library projects, register the new class with the application that compiles the tests
			IFlexLibraryProject libProject;
			libProject = FlexLibraryCore.getProject(file);
			if(libProject == null)
			{
				if(retVal)
				{
					// Queued on the UI thread, so registration happens after performFinish has
					// returned.
					Display.getDefault().asyncExec(
							new Runnable()
							{
								@Override
								public void run() 
								{
									String classQualifiedName = "";
									
									// With package "suites" and element name "AllTests", this
									// gives "suites.AllTests"; a null or empty package gives just
									// "AllTests".
									if (model.getPackageName() != null && model.getPackageName().equals("") == false)
									{
										classQualifiedName = model.getPackageName() + "." + model.getElementName();
									}
									else
									{
										classQualifiedName = model.getElementName();
									}
									
									// When the project has errors, the compiler application is
									// regenerated from all test classes plus this suite instead of
									// adding one class.
									if (FlexUnitLibraryUtil.doesProjectHaveError(model.getActionScriptProject()) == false)
									{
										FlexUnitApplicationForCompilation.addClass(classQualifiedName, model.getActionScriptProject());
									}
									else
									{
										HashSet<String> hash = FlexUnitLibraryUtil.getAllTestClasses(model.getEclipseProject());
										hash.add(classQualifiedName);
										
										FlexUnitApplicationForCompilation.createNewCompilerApplication(hash.toArray(new String[0]), model.getActionScriptProject());
									}	
								}
						});
				}
			}

			return retVal;
		}	

		finally
		{
			// Turn build back on
			if( wasAutoBuild )
			{
				try
				{
					FlexProjectUI.setAutoBuild(true);
				}
				catch (CoreException e)
				{
					GlobalLog.log(null,e);
				}				
			}
		}
	}


	//--------------------------------------
	// Localization
	//--------------------------------------
	@Override
	protected String getFileTypeNameDescription() {
		return ASMessages.getString("NewActionScriptClassWizard.FileTypeNameDescription");
	}

	@Override
	protected String getFileTypeNameTitle() {
		return ASMessages.getString("NewActionScriptClassWizard.FileTypeNameTitle");
	}

}
