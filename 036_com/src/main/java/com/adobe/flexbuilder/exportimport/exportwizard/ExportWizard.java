/*
 * Runs an Eclipse wizard that exports one workspace project to an archive file, with remembered
 * defaults and an optional pre-export build check. init creates the single page and loads stored
 * settings into the shared ExportModel, and addPages adds that page and restores the dialog
 * position. performFinish saves the project's editors, confirms an overwrite, optionally runs a
 * full build and checks its error markers, then runs the export inside a workspace operation. The
 * workspace auto-build flag is restored after finish, and the settings and dialog bounds are
 * written back on export and on dispose.
 */
package com.adobe.flexbuilder.exportimport.exportwizard;

import com.adobe.flexbuilder.exportimport.ExportImportPlugin;
import com.adobe.flexbuilder.exportimport.Messages;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.ide.IDE;

public class ExportWizard extends Wizard implements IImportWizard
{
	/**
	 * Keys for values copied into the model as defaults and written back after each export
	 * attempt.
	 */
	protected static final String SETTING_EXPORT_LOCATION = "fxpExportLocation"; //$NON-NLS-1$
	protected static final String SETTING_PROJECT_NAME = "fxpExportProjectName"; //$NON-NLS-1$
	protected static final String SETTING_VALIDATE = "fxpExportValidate"; //$NON-NLS-1$
	
	/**
	 * Keys for the dialog geometry; all four are saved on dispose, but initSize only reads the
	 * position.
	 */
	protected static final String SETTING_DIALOG_WIDTH = "exportDialogWidth"; //$NON-NLS-1$
	protected static final String SETTING_DIALOG_HEIGHT = "exportDialogHeight"; //$NON-NLS-1$
	protected static final String SETTING_DIALOG_X = "exportDialogX"; //$NON-NLS-1$
	protected static final String SETTING_DIALOG_Y = "exportDialogY"; //$NON-NLS-1$
		
	protected ExportWizardPage mainPage;
	protected ExportModel model = new ExportModel();
		
	public ExportWizard()
	{
	}
	
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		setWindowTitle(getWindowTitleInitialValue());
		setNeedsProgressMonitor(true);
						
		mainPage = getMainPage(selection);
					
		// The page was created on the previous line, before the model receives the stored
		// defaults.
		loadDialogSettings();
	}
	
	protected IDialogSettings loadDialogSettings() {
		IDialogSettings settings = ExportImportPlugin.getDefault().getDialogSettings();
		if (settings != null) {
			String location = settings.get(SETTING_EXPORT_LOCATION);
			String name = settings.get(SETTING_PROJECT_NAME);
			String validate = settings.get(SETTING_VALIDATE);
			
			if (location != null)
				model.setDefaultLocation(new Path(location));
			if (name != null)
				model.setDefaultProject(name);
			if (validate != null)
			{
				// The Boolean(String) constructor gives true only for "true", ignoring case, so
				// any other stored text turns validation off.
				Boolean shouldValidate = new Boolean(validate);
				model.setIsValidatingCompilation(shouldValidate.booleanValue());
			}
		}
			
		return settings;
	}
	
	protected String getWindowTitleInitialValue()
	{
		return Messages.getString("export.wizard.export.title"); //$NON-NLS-1$
	}
	
	protected ExportWizardPage getMainPage(IStructuredSelection selection)
	{
		return new ExportWizardPage(selection);		
	}
	
	@Override
	public void addPages()
	{
		super.addPages();
				
		addPage(mainPage);
		
		// Runs after the page is added, since it needs the wizard's container; when no container
		// is set yet, nothing happens.
		initSize();
	}

	protected void initSize() 
	{
		WizardDialog dialog = (WizardDialog) getContainer();
		if (dialog != null) {
			int x = 0;
			int y = 0;

			IDialogSettings settings = ExportImportPlugin.getDefault().getDialogSettings();
			if (settings != null) {
				// A missing key counts as 0 instead of being passed to getInt.
				x = (settings.get(SETTING_DIALOG_X) == null) ? 0 : settings.getInt(SETTING_DIALOG_X);
				y = (settings.get(SETTING_DIALOG_Y) == null) ? 0 : settings.getInt(SETTING_DIALOG_Y);
			}

			// Both coordinates must be non-zero, so a saved position of x=0, y=200 leaves the
			// dialog where it opened.
			if (x != 0 && y != 0) {
				// only move the dialog if x/y non-zero
				Rectangle bounds = dialog.getShell().getBounds();
				bounds.x = x;
				bounds.y = y;
				dialog.getShell().setBounds(bounds);
			}
		}
	}
		
	@Override
	public boolean performFinish()
	{
		File archive = model.getCorrectedFileName().toFile();
		boolean ret = true;
		boolean exportResult = false;
		IResource[] resources = null;
		
		IWorkspace ws = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription wsDesc = ws.getDescription();
		// The current auto-build state is captured so the finally block can put it back after any
		// path below.
		boolean autoBuild = wsDesc.isAutoBuilding();
			
		try
		{
			resources = new IResource[] { model.getProject().getProject() };
			// Only editors for this project's resources are saved, with a confirmation prompt;
			// declining makes ret false and skips the rest.
			ret = IDE.saveAllEditors(resources, true);
			if (ret && archive.exists())
			{
				String title = Messages.getString("export.wizard.export.confirmOverwrite.title"); //$NON-NLS-1$
				String message = Messages.format("export.wizard.export.confirmOverwrite.message",  //$NON-NLS-1$
						model.getCorrectedFileName().lastSegment());
				MessageDialog dialog = new MessageDialog(getShell(), title, null, message, MessageDialog.QUESTION,
						new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 1);
				ret = (dialog.open() == 0);
			}
			
			// pass stays null unless validation runs. When validation does run, true means error
			// markers were found.
			Boolean pass = null;
			
			if (model.isValidatingCompilation() && ret)
			{
				pass = validateCompilation();
				// The question is shown only when the build produced errors; with a clean build
				// the export goes ahead without asking.
				if (pass)
				{
					String title = Messages.getString("export.compilation.title"); //$NON-NLS-1$
					String message = Messages.getString("export.compilation.message"); //$NON-NLS-1$
					MessageDialog dialog = new MessageDialog(getShell(), title, null, message, MessageDialog.QUESTION,
							new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 1);
					ret = (dialog.open() == 0);
				}
			}
			else
				FlexProjectUI.setAutoBuild(false);
					
			if (ret)
			{
				model.setHasCompilationErrors(pass);
				exportResult = this.exportProjectContents();
			}
		}
		catch (CoreException e)
		{
			e.printStackTrace();
		}
		finally
		{
				try {
					FlexProjectUI.setAutoBuild(autoBuild);
				} catch (CoreException e) {
					e.printStackTrace();
				}
		}
		
		// The result is false when the user cancels any prompt or a CoreException occurs before
		// the export runs.
		return exportResult;
	}
	
	protected boolean validateCompilation()
	{
		boolean ret = false;
		final WorkspaceModifyOperation op = new WorkspaceModifyOperation()
		{
			@Override
			protected void execute(IProgressMonitor monitor) throws CoreException
			{
				model.getProject().getProject().build(IncrementalProjectBuilder.FULL_BUILD, monitor);
			}
		};
		
		try
		{
			// Runs in the UI thread (fork false) and lets the user cancel; the marker scan below
			// happens only after the build returns.
			getContainer().run(false, true, op);
			// Includes marker subtypes of PROBLEM across the whole project tree.
			IMarker[] markers = model.getProject().getProject().findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
			boolean problems = false;
			
			// The loop stops at the first error marker, because problems ends it.
			for (int i = 0; i < markers.length && !problems; i++)
			{
				IMarker marker = markers[i];
				// Markers without a severity attribute read as 0, so they never count as errors.
				int severity = marker.getAttribute(IMarker.SEVERITY, 0);
				if (severity == IMarker.SEVERITY_ERROR)
					problems = true;
			}
			ret = new Boolean(problems);
		}
		catch (InvocationTargetException e)
		{
			// do nothing
		}
		catch (InterruptedException e)
		{
			// do nothing
		}
		catch (CoreException e)
		{
			// do nothing
		}
		
		// Any build or cancel exception leaves ret false, and performFinish treats that as no
		// errors.
		return ret;
	}
	
	protected boolean exportProjectContents()
	{
		// A one-element array lets the anonymous operation hand its result back out of execute.
		final boolean result[] = new boolean[1];
		final WorkspaceModifyOperation op = new WorkspaceModifyOperation()
		{
			@Override
			protected void execute(IProgressMonitor monitor) throws CoreException
			{
				result[0] = exportProject(monitor);
			}
		};
		
		try
		{
			// Settings are stored before the export runs, so they are kept even when the export is
			// cancelled or fails.
			saveDialogSettings();
			getContainer().run(false, true, op);			
		}
		catch (InterruptedException e)
		{
			// Cancelling through the progress monitor ends up here and reports failure.
			return false;
		}
		catch (InvocationTargetException e)
		{
			GlobalLog.log(e.getMessage(), e);	
			return false;
		}
						
		return result[0];
	}
	
	protected IDialogSettings saveDialogSettings() {
		IDialogSettings settings = ExportImportPlugin.getDefault().getDialogSettings();
		if (settings == null) {
			settings = new DialogSettings("export"); //$NON-NLS-1$
			setDialogSettings(settings);
		}
		
		IPath filePath = model.getFileName();
		if (filePath != null)
			settings.put(SETTING_EXPORT_LOCATION, filePath.removeLastSegments(1).toOSString());
		settings.put(SETTING_PROJECT_NAME, model.getProject().getProject().getName());
		settings.put(SETTING_VALIDATE, model.isValidatingCompilation());
		
		return settings;
	}
	
	protected boolean exportProject(IProgressMonitor monitor) throws CoreException
	{
		boolean ret = false;
		ExportProject export = new ExportProject(getModel());
		ret = export.export(monitor);
		return ret;
	}
		
	/**
	 * Falls back to a generic message when the cause has no text, and shows the cause in an error
	 * dialog with status code 43.
	 */
	protected void reportError(InvocationTargetException e)
	{
		Throwable cause = e.getCause();
		String message = cause.getLocalizedMessage();
		
		if (message == null || message.length() == 0)
			message = Messages.getString("export.error.couldNotExport"); //$NON-NLS-1$
		
		if (FlexProjectCore.DEBUG)
			cause.printStackTrace();
				
		ErrorDialog.openError(getShell(), Messages.getString("export.errorDialogTitle"), 
				Messages.getString("export.errorDialogMessage"), //$NON-NLS-1$
				new Status(IStatus.ERROR, 
						FlexProjectCore.getDefault().getBundle().getSymbolicName(), 
						43, 
						message, 
						cause));
	}
	
	public ExportModel getModel()
	{
		return model;
	}
	
	@Override
	public void dispose()
	{
		// Bounds are read before super.dispose, while the container's shell still exists.
		saveDialogSize();
		super.dispose();
	}

	private void saveDialogSize() {
		IDialogSettings settings = ExportImportPlugin.getDefault().getDialogSettings();
		if (settings == null) {
			settings = new DialogSettings("export"); //$NON-NLS-1$
			setDialogSettings(settings);
		}
		
		IWizardContainer dialog = getContainer();
		Rectangle bounds = dialog.getShell().getBounds();
		settings.put(SETTING_DIALOG_HEIGHT, bounds.height);
		settings.put(SETTING_DIALOG_WIDTH, bounds.width);
		settings.put(SETTING_DIALOG_X, bounds.x);
		settings.put(SETTING_DIALOG_Y, bounds.y);
	}
}
