/*
 * Drives the Flex project import wizard: a main page and a linked-variable page are created in
 * init and added in addPages, and on finish the chosen importer creates the project inside a
 * workspace operation. After import, edited linked variables are written into workspace path
 * variables and a settings clone, dependents of an imported library project are compiled,
 * subclasses may alter the settings through changeProjectSettings, and the settings are applied
 * only if something changed. Import contributors are then told of the success. setProjectImporter
 * chooses the importer and reloads the variable page when the source path changes; the dialog
 * bounds are saved on dispose and its position is restored on addPages.
 */
package com.adobe.flexbuilder.exportimport.importwizard;

import com.adobe.flexbuilder.exportimport.ExportImportPlugin;
import com.adobe.flexbuilder.exportimport.Messages;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IExternalVariableElement;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.fxp.IImportExportContributor;
import com.adobe.flexbuilder.project.fxp.ImportExportContributorFactory;
import com.adobe.flexbuilder.project.fxp.ProjectImportUtility;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Wizard for importing Flex projects into the Workspace.
 */
public class ImportWizard extends Wizard implements IImportWizard
{

	private static final String SETTING_DIALOG_WIDTH = "importDialogWidth"; //$NON-NLS-1$
	private static final String SETTING_DIALOG_HEIGHT = "importDialogHeight"; //$NON-NLS-1$
	private static final String SETTING_DIALOG_X = "importDialogX"; //$NON-NLS-1$
	private static final String SETTING_DIALOG_Y = "importDialogY"; //$NON-NLS-1$

	protected ImportWizardPage fMainPage;
	
	protected ImportWizardLinkedVarPage fLinkedVarPage;

	/**
	 * Set through setProjectImporter; performFinish reads its project name when the operation
	 * runs, so it must be set before finishing.
	 */
	private AbstractProjectImporter fProjectImporter;

	/**
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	public boolean performFinish()
	{
		// Validation runs for its effect on the main page; its result is not checked here.
		fMainPage.validatePage();
		
		// One-element array lets the anonymous operation hand the project back, since a local
		// captured by an inner class must be final.
		final IActionScriptProject result[] = new IActionScriptProject[1];
		WorkspaceModifyOperation op = new WorkspaceModifyOperation()
		{

			/**
			 * @see org.eclipse.ui.actions.WorkspaceModifyOperation#execute(org.eclipse.core.runtime.IProgressMonitor)
			 */
			protected void execute(IProgressMonitor monitor)
					throws CoreException
			{
				String taskName = Messages.format(
						"import.finish.start", //$NON-NLS-1$
						fProjectImporter.getProjectName());
				// A total of -1 is IProgressMonitor.UNKNOWN, so the progress is shown without a
				// known amount of work.
				monitor.beginTask(taskName, -1);
				result[0] = importProject(monitor);
								
				if (null != result[0] )
				{
					IActionScriptProject newProject = result[0];
										
					// When imported from archive, the settings file has references
					// that the user might have
					// changed. At this point we will save the changes.

					if (null != newProject)
					{
						// Changes go to a clone of the settings and only reach the project when
						// setProjectDescription is called below.
						IMutableActionScriptProjectSettings settings = newProject.getProjectSettingsClone();
						
						boolean varSettingsModified = false;
						
						// Variables are applied whenever the page holds a non-null array, and the
						// settings then count as modified even if the array is empty.
						if ((fLinkedVarPage != null) && (fLinkedVarPage.getVariables() != null))
						{
							setVariables(fLinkedVarPage.getVariables(),newProject,settings);
							
							varSettingsModified = true;
						}
										
						// Compile the projects that depend on the imported library project.
						if (newProject instanceof IFlexLibraryProject)
						{
							ProjectImportUtility.findAndCompileDependentProjects(
									(IFlexLibraryProject)newProject,null);
						}
					
						// Allow importing process to edit project settings
						// before applying them
						
						boolean projectSettingsModified = changeProjectSettings(settings);
					
						// Settings are written back only when linked variables were applied or the
						// subclass hook reported a change.
						if ((varSettingsModified) || (projectSettingsModified))
						{
							newProject.setProjectDescription(settings, null);
						}
					}	
					
					
					// Contributors are notified after the settings have been saved to the project.
					notifyImportSuccess(result[0]);
					
					// remove the folder created from the unresolved output folder variable
					if((fLinkedVarPage != null) && (fLinkedVarPage.getVariables() != null))
					{
						// The folder name is the unresolved output-folder placeholder; a failed
						// delete is only logged, so the import still counts as successful.
						IFolder spuriousFolder = result[0].getProject().getFolder("{OUTPUT_FOLDER}"); //$NON-NLS-1$
						if(spuriousFolder.exists())
						{
							try
							{
								spuriousFolder.delete(true,monitor);
							}
							catch(CoreException e)
							{
								GlobalLog.log(e.getMessage(), e);
							}
						}
					}
				}
			}

		};

		try
		{
			// Runs in the UI thread (fork false) and can be cancelled; an exception thrown inside
			// execute arrives wrapped in InvocationTargetException.
			getContainer().run(false, true, op);
		}
		catch (InterruptedException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}
		catch (InvocationTargetException e)
		{
			reportError(e);
			GlobalLog.log(e.getMessage(), e);
		}

		// Success depends only on whether a project came back, so a failed or cancelled import
		// returns false and the wizard stays open.
		if (result[0] != null)
		{
			return true;
		}

		return false;
	}

	/**
	 * Overriding this method will allow modification of project settings
	 * before they are applied by ImportWizard.
	 * 
	 * @see com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings
	 */
	protected boolean changeProjectSettings(IMutableActionScriptProjectSettings settings)
	{		
		// Default reports no change, so without an override the settings are saved only when
		// linked variables were applied.
		return false;
	}

	/**
	 * @see org.eclipse.jface.wizard.IWizard#createPageControls(Composite)
	 */
	@Override
	public void createPageControls(Composite pageContainer)
	{
		super.createPageControls(pageContainer); // super creates all controls in
													// page
	}

	private void saveDialogSize()
	{
		// With no plugin dialog settings a new set is created and attached to the wizard; the
		// shell's current bounds are then stored under the four keys that initSize reads back.
		IDialogSettings settings = ExportImportPlugin.getDefault().getDialogSettings();
		if (null == settings) 
		{
			settings = new DialogSettings("import"); //$NON-NLS-1$
			setDialogSettings(settings);
		}
		
		IWizardContainer dialog = getContainer();
		Rectangle bounds = dialog.getShell().getBounds();
		settings.put(SETTING_DIALOG_HEIGHT,bounds.height);
		settings.put(SETTING_DIALOG_WIDTH, bounds.width);
		settings.put(SETTING_DIALOG_X, bounds.x);
		settings.put(SETTING_DIALOG_Y, bounds.y);
	}

	/**
	 * Applies the linked variables to the path variables and the project settings.
	 */
	private void setVariables(IExternalVariableElement[] pathVariables, IActionScriptProject newProject, 
			IMutableActionScriptProjectSettings settings)
	{
		try
		{
			IPathVariableManager pmanager = ResourcesPlugin.getWorkspace().getPathVariableManager();
			
			// Each variable is handled by name suffix, so any prefix is accepted; a name ending in
			// FLEX_SERVER_ROOT takes the server-root branch, and names matching none of the four
			// suffixes are skipped.
			for (int i=0;i<pathVariables.length;i++)
			{
				IExternalVariableElement var = pathVariables[i];
				
				// The CF root is stored as a ${name} reference rather than the location, and only
				// when a location is set.
				if (var.getName().endsWith("CFROOT_FLEX")) //$NON-NLS-1$
				{
					if (var.getLocation() != null)
					{
						//adds and stores the value. These are serialized separately
						pmanager.setValue(var.getName(), var.getLocation());
						if (settings instanceof IMutableFlexProjectSettings)
						{							
							((IMutableFlexProjectSettings)settings).
								setCFRootFolder("${" + var.getName() + "}"); //$NON-NLS-1$ //$NON-NLS-2$
						}
					}
				}
				else if (var.getName().endsWith("FLEX_SERVER_ROOT")) //$NON-NLS-1$
				{
					if (var.getLocation() != null)
					{
						//adds and stores the value. These are serialized separately
						pmanager.setValue(var.getName(), var.getLocation());
						if (settings instanceof IMutableFlexProjectSettings)
						{		
							((IMutableFlexProjectSettings)settings).setServerRoot(var.getLocation());
												
							//replace the linked variable in the server root in additional args
							String additionalArgs = ((IMutableFlexProjectSettings)settings).getAdditionalCompilerArgs();
							
							// Example: a location /opt/server/ becomes /opt/server, so
							// "${X_FLEX_SERVER_ROOT}/lib" in the compiler arguments becomes
							// "/opt/server/lib".
							String serverRootLocation = var.getLocation().removeTrailingSeparator().toOSString();
							
							//windows paths need \\ escaped in the replacement for replaceAll()
							additionalArgs = additionalArgs.replaceAll("\\$\\{"+var.getName()+"\\}", serverRootLocation.replace("\\", "\\\\")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
							
							//use the separator of the current platform
							if (SWT.getPlatform().equals("win32"))
								additionalArgs = additionalArgs.replace("/","\\");
							else
								additionalArgs = additionalArgs.replace("\\","/");
							
							((IMutableFlexProjectSettings)settings).setAdditionalCompilerArgs(additionalArgs);
							
							// Build path entries get the plain OS location, without the
							// trailing-separator removal used for the compiler arguments.
							String varName = "${" + var.getName() + "}"; //$NON-NLS-1$ //$NON-NLS-2$
							setVariablesInBuildPath(settings,varName,var.getLocation().toOSString());
						}				
					}
				}
				else if (var.getName().endsWith("WEB_URI")) //$NON-NLS-1$
				{
					// The URL comes from the variable's value, not its location; a malformed value
					// throws, leaves the loop and is only logged, so later variables are not
					// applied.
					if (settings instanceof IMutableFlexProjectSettings)
					{
						((IMutableFlexProjectSettings)settings).setServerRootURL(new URL(var.getValue()));										
					}	
				}
				else if (var.getName().endsWith("OUTPUT_FOLDER")) //$NON-NLS-1$
				{
					// Backslashes become slashes so a Windows path parses as a single path; a
					// folder outside the project location is passed with bin-debug as a second
					// argument, while one inside the project is set directly.
					Path outputFolder = new Path(var.getValue().replace("\\", "/")); //$NON-NLS-1$ //$NON-NLS-2$
					
					if(!newProject.getProject().getLocation().isPrefixOf(outputFolder))
					{
						settings.setOutputFolder(outputFolder, "bin-debug"); //$NON-NLS-1$
					}
					else
					{
						settings.setOutputFolder(outputFolder);						
					}
				}
			}
			
		}
		catch (CoreException e)
		{
			// Any of these exceptions stops processing the remaining variables; changes already
			// made to the settings clone stay in place.
			GlobalLog.log(e.getMessage(), e);
		}
		catch (IllegalArgumentException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}
		catch (MalformedURLException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}
	}
	
	/**
	 * Replace references to variables in the library and source paths.
	 */
	private void setVariablesInBuildPath(IMutableActionScriptProjectSettings settings,
			String variable, String variableValue)
	{
		// Plain substring replacement changes every occurrence in each entry, e.g.
		// "${X_FLEX_SERVER_ROOT}/libs" with value /srv gives "/srv/libs".
		IClassPathEntry[] entries = settings.getLibraryPath();
		for (int i=0;i<entries.length;i++)
		{
			String value = entries[i].getValue();
		
			String newValue = value.replace(variable, variableValue);
			entries[i].setValue(newValue);

		}
		
		IClassPathEntry[] sourceEntries = settings.getSourcePath();
		for (int i=0;i<sourceEntries.length;i++)
		{
			String value = sourceEntries[i].getValue();
		
			String newValue = value.replace(variable, variableValue);
			sourceEntries[i].setValue(newValue);

		}
		
	}
	
	protected IActionScriptProject importProject(IProgressMonitor monitor) throws CoreException
	{
		IActionScriptProject ret = null;
		try
		{
			// monitor.done runs in finally so the task begun in performFinish is ended even when
			// the import throws.
			ret = fProjectImporter.importFlexProject(monitor);
		}
		finally
		{
			monitor.done();
		}
		return ret;
	}

	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		setWindowTitle(getWindowTitleInitialValue());
		setNeedsProgressMonitor(true);
		// Pages are only constructed here; addPages adds them later, so init must run first.
		fMainPage = new ImportWizardPage(getPageTitle(), getPageDescription(), selection);
		fLinkedVarPage = new ImportWizardLinkedVarPage("Linked Vars");
	}

	protected String getWindowTitleInitialValue()
	{
		return Messages.getString("import.wizard.import.title"); //$NON-NLS-1$
	}

	protected String getPageTitle()
	{
		return Messages.getString("import.wizard.import.page.title"); //$NON-NLS-1$
	}

	protected String getPageDescription()
	{
		return Messages.getString("import.wizard.import.page.desc"); //$NON-NLS-1$
	}

	/**
	 * @see org.eclipse.jface.wizard.Wizard#dispose()
	 */
	public void dispose()
	{
		// Bounds are saved before super.dispose, while the shell still exists.
		saveDialogSize();
		super.dispose();
	}

	/**
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages()
	{
		super.addPages();
		// The main page is added before the linked-variable page, which sets the order in which
		// the wizard shows them.
		addPage(this.fMainPage);
		addPage(this.fLinkedVarPage);
		initSize();
	}

	private void initSize()
	{
		// The container may not be set yet, in which case no position is restored.
		WizardDialog dialog = (WizardDialog)getContainer();
		if (null != dialog)
		{			
			// Set X and Y
			int x = 0, y = 0;

			IDialogSettings settings = ExportImportPlugin.getDefault().getDialogSettings();
			if (null != settings)
			{
				// A missing key reads as 0. The position is restored only when both x and y are
				// nonzero, and the saved width and height are not applied here.
				x = (settings.get(SETTING_DIALOG_X) == null) ? 0 : settings.getInt(SETTING_DIALOG_X);
				y = (settings.get(SETTING_DIALOG_Y) == null) ? 0 : settings.getInt(SETTING_DIALOG_Y);
			}

			if (x != 0 && y != 0)
			{
				Rectangle bounds = dialog.getShell().getBounds();
				bounds.x = x;
				bounds.y = y;
				dialog.getShell().setBounds(bounds);
			}
		}
	}

	protected void reportError(InvocationTargetException e)
	{
		// extract the actual error.
		Throwable cause = e.getCause();
		// The message comes from the wrapped cause; a null or empty one is replaced by a generic
		// import error text.
		String message = cause.getLocalizedMessage();
		if (null == message || message.length() == 0)
		{
			message = Messages.getString("import.error.couldNotImport"); //$NON-NLS-1$
		}
		if (FlexProjectCore.DEBUG)
		{
			cause.printStackTrace();
		}

		ErrorDialog.openError(
				getShell(),
				Messages.getString("import.errorDialogTitle"), //$NON-NLS-1$
				Messages.getString("import.errorDialogMessage"), //$NON-NLS-1$
				new Status(IStatus.ERROR, FlexProjectCore.getDefault().getBundle().getSymbolicName(),
						43, message, cause));
	}

	void setProjectImporter(AbstractProjectImporter projectImporter)
	{
		// A null importer on either side counts as an empty path, so switching from no importer to
		// one with an empty source path leaves the variable page as it was.
		IPath originalSourcePath = (null != fProjectImporter) ? fProjectImporter.fSourcePath : new Path("");
		
		IPath newSourcePath = (null != projectImporter) ? projectImporter.fSourcePath : new Path("");
		
		if (!originalSourcePath.equals(newSourcePath))
		{
			//Set up Linked Vars Page
			fLinkedVarPage.setVariables((projectImporter != null) ? projectImporter.fPathVariables : null);
		}
		fProjectImporter = projectImporter;
		// Page completeness is recomputed on every call, even when the variables were not
		// replaced.
		fLinkedVarPage.setPageComplete(fLinkedVarPage.validatePage());
	}

	AbstractProjectImporter getProjectImporter()
	{
		return fProjectImporter;
	}
		
    private void notifyImportSuccess(IActionScriptProject proj)
    {
		IImportExportContributor[] contributors
			= ImportExportContributorFactory.getContributors();

		IImportExportContributor[] contributorCopy = contributors;

		for (IImportExportContributor contributor : contributorCopy)
		{
			// Every registered contributor is told about the new project, in the order the factory
			// returns them.
			contributor.notifyImportSuccess(proj);
		}
    }
    
}
