/*
 * Creates a FlexUnit test case class file through a wizard that shares one FlexUnitClassModel
 * between its main page and a FlexUnitSelectionPage. On finish, the work runs inside the wizard
 * container without forking. Auto-build is switched off, the project build path is updated, and
 * the superclass writes the file, which is then added to a library include list if needed. Outside
 * library projects, the new class is registered later on the UI thread with the application that
 * compiles tests. Auto-build is restored only if it was on before.
 */
package com.adobe.flexbuilder.flexunit.wizard;

import com.adobe.flexbuilder.as.editor.ui.wizards.ASMessages;
import com.adobe.flexbuilder.flexunit.debug.dialog.Messages;
import com.adobe.flexbuilder.flexunit.generator.FlexUnitClassModel;
import com.adobe.flexbuilder.flexunit.util.FlexUnitLibraryUtil;
import com.adobe.flexbuilder.flexunit.wizard.internal.FlexUnitApplicationForCompilation;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.internal.FlexLibraryCore;
import com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizard;
import com.adobe.flexbuilder.project.ui.AbstractNewFlexFileWizardPage;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class NewFlexUnitTestCaseWizard extends AbstractNewFlexFileWizard
{
	/**
	 * Created by the first call to createMainWizardPage and reused by later calls, so every page
	 * built from it edits the same data.
	 */
	private FlexUnitClassModel model;
	
	@Override
	public void createPageControls(Composite pageContainer)
	{
		// Framework initialization
		super.createPageControls(pageContainer);

		// Context sensitive help ID
		PlatformUI.getWorkbench().getHelpSystem().setHelp(pageContainer, "com.adobe.flexbuilder.help.FlexUnitTestCaseClassWizard"); //$NON-NLS-1$
	}

	@Override
	protected AbstractNewFlexFileWizardPage createMainWizardPage(String pageName, IStructuredSelection selection)
	{
		// Only the first page created receives the current selection.
		if(model == null)
		{
			model = new FlexUnitClassModel();
			return new FlexUnitClassPage(pageName, selection, getContainerFilter(), model);
		}
		else
		{
			return new FlexUnitClassPage(pageName, getContainerFilter(), model);
		}

	}
	@Override
	public void addPages()
	{
		super.addPages();
		
		// The selection page is appended after the pages added by the superclass.
		super.getWizardDelegate().addPage(new FlexUnitSelectionPage());
		
		getWizardDelegate().setWindowTitle(Messages.getString("NewFlexUnitTestCaseClassWizard.WindowTitle"));
	}

	/**
	 * Carries the result of performFinishInternal out of the runnable, because run returns void.
	 */
	private boolean retVaue = false;
	@Override
	public boolean performFinish()
	{
		IRunnableWithProgress op = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
			{
				try
				{
					// Replacing a null monitor keeps the done() call in finally from failing.
					if (monitor == null)
					{
						monitor = new NullProgressMonitor();
					}
					retVaue=performFinishInternal();
				}
				finally
				{
					monitor.done();
				}
			}
		};

		try
		{
			// Not forked and not cancellable, so the runnable completes on this thread and retVaue
			// is set before it is returned below.
			getContainer().run(false, false, op);
		}
		catch (InvocationTargetException ite)
		{
			return false;
		}
		catch (InterruptedException ie)
		{
			return false;
		}
		return retVaue;
	}

	
	private boolean performFinishInternal()
	{
		// Turn off build
		boolean wasAutoBuild = false;

		try
		{
			// setAutoBuild returns the previous state; if it throws, wasAutoBuild stays false and
			// the finally block leaves auto-build off.
			wasAutoBuild = FlexProjectUI.setAutoBuild(false);
		}
		catch (CoreException ce)
		{
			GlobalLog.log(null,ce);
		}


		try
		{
			if(model != null)
				FlexUnitLibraryUtil.updateBuildPath(model.getEclipseProject());

			// The superclass creates the file; its result is what this method returns on the
			// normal path.
			boolean retVal = super.performFinish();

			// If no file was created, return the result as is
			IPath filePath = getMainFilePath();
			if (filePath == null)
				return retVal;

			// Locate the new file
			IFile file;
			// The path is first resolved as a filesystem location; if that finds no workspace
			// file, it is resolved as a workspace path instead.
			file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(filePath);
			if(file == null)
			{
				file = ResourcesPlugin.getWorkspace().getRoot().getFile(filePath);
			}
			if(file == null)
				return retVal;


			// Add to library if necessary
			addFileToLibraryIncludeList(file);

			IFlexLibraryProject libProject;
			libProject = FlexLibraryCore.getProject(file);
			
			// Outside library projects, register the new class with the application that compiles the tests
			if(libProject == null)
			{
				if(retVal)
				{
					// Queued on the UI thread, so it runs after this method has returned and
					// auto-build has been restored.
					Display.getDefault().asyncExec(
							new Runnable()
							{
								@Override
								public void run() 
								{
									String classQualifiedName = "";
									
									// With package "tests.math" and element name "AddTest", this
									// gives "tests.math.AddTest"; a null or empty package gives
									// just "AddTest".
									if (model.getPackageName() != null && model.getPackageName().equals("") == false)
									{
										classQualifiedName = model.getPackageName() + "." + model.getElementName();
									}
									else
									{
										classQualifiedName = model.getElementName();
									}
									
									// Without project errors only the new class is added;
									// otherwise the compiler application is rebuilt from every
									// known test class plus the new one, and the set keeps a
									// duplicate name from being listed twice.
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
		catch (Exception e)
		{
			// Any failure is logged, and the method then returns false after the finally block
			// runs.
			GlobalLog.log(e.getLocalizedMessage(), e);
		}

		finally
		{
			// Turn build back on
			if( wasAutoBuild)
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
		return false;
	}


	//--------------------------------------
	// Localization
	//--------------------------------------
	@Override
	protected String getFileTypeNameDescription()
	{
		return ASMessages.getString("NewActionScriptClassWizard.FileTypeNameDescription");
	}

	@Override
	protected String getFileTypeNameTitle()
	{
		return ASMessages.getString("NewActionScriptClassWizard.FileTypeNameTitle");
	}
}
