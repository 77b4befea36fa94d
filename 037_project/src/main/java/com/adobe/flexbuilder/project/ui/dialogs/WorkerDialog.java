/*
 * Shows a modal dialog where the user picks an ActionScript source file from the project and
 * chooses whether the worker is embedded or loaded externally. The result is an
 * IActionScriptWorker. The source field is read-only, so its text comes only from the browse tree
 * or, when editing, from the preselected worker's path. Browsing shows the project filtered to
 * source folders and eligible .as files; after a pick, the inner Validator checks the path and
 * updates the dialog's status line. On OK, the validator decides whether a new ActionScriptWorker
 * is built from the path and radio choice or the result becomes null, and callers read it through
 * getWorker once open returns.
 */
package com.adobe.flexbuilder.project.ui.dialogs;

import com.adobe.flexbuilder.editors.derived.ui.DialogField;
import com.adobe.flexbuilder.editors.derived.ui.ExpandingStringButtonDialogField;
import com.adobe.flexbuilder.editors.derived.ui.IStringButtonAdapter;
import com.adobe.flexbuilder.project.IActionScriptWorker;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.ActionScriptWorker;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.worker.utils.WorkerCreationUtil;
import com.adobe.flexbuilder.util.LocalizationUtil;

import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Dialog for adding and editing actionscript3 worker thread definitions.
 */
public class WorkerDialog extends StatusDialog 
{
	/**
	 * Lower bounds applied in getInitialSize so the dialog never opens smaller than 400 by 250
	 * pixels.
	 */
	private static final int MIN_WIDTH = 400;
	private static final int MIN_HEIGHT = 250;

	/**
	 * Serves as both input and output: the worker being edited (null when adding) and, after
	 * okPressed, the worker built from the form or null.
	 */
	private IActionScriptWorker worker;
	private IActionScriptProject actionscriptProject;

	private ExpandingStringButtonDialogField workerSourceField;
	/**
	 * Never null after construction, because a null argument is replaced with an empty array.
	 */
	private IActionScriptWorker[] existingWorkers;
	private Button optimizeBtn;
	/**
	 * One instance is kept for the dialog's life, so its cached error list is shared between
	 * okPressed and workerBrowsePressed.
	 */
	private Validator validator = new Validator();

	/**
	 * Constructs a {@code WorkerDialog} without a preselected worker.
	 * 
	 * @param shell A parent shell to be used for displaying this modal dialog.
	 * @param project The project to which the worker will be added.
	 * @param existingWorkers The project's current workers.
	 */
	public WorkerDialog(Shell shell, IActionScriptProject project, 
			IActionScriptWorker[] existingWorkers)
	{
		this(shell, project, existingWorkers, null);
	}

	 /**
	  * Constructs a {@code WorkerDialog} with a preselected worker.
	 * 
	 * @param shell A parent shell to be used for displaying this modal dialog.
	 * @param project The project to which the worker will be added.
	 * @param existingWorkers The project's current workers.
	 * @param editWorker The worker that will be preselected.
	  */
	public WorkerDialog(Shell shell, IActionScriptProject project,
			IActionScriptWorker[] existingWorkers, IActionScriptWorker editWorker) 
	{
		super(shell);
		// Adds SWT.RESIZE to the inherited shell style so the user can resize the dialog.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.existingWorkers = (existingWorkers == null) ? 
									new IActionScriptWorker[] {} : 
									existingWorkers;
		// Passing null here selects add mode: createDialogArea then leaves the field empty, keeps
		// the browse button enabled and defaults to the embed option.
		worker = editWorker;
		actionscriptProject = project;
	}

	/**
	 * Returns the selected worker after a call to {@code open()}.
	 * 
	 * @return Null if no valid worker source was entered.
	 */
	public IActionScriptWorker getWorker() 
	{
		return worker;
	}
	
	private class Validator
	{
		/**
		 * Stays null until the first validation, so null means not yet checked rather than no
		 * errors.
		 */
		private ArrayList<String> errors;
		
		/**
		 * Validates lazily only on the first call; later calls reuse the cached list until
		 * validate runs again, which happens after each browse selection.
		 */
		public boolean isValid()
		{
			if (errors == null)
				validate();
			
			if (errors.size() == 0)
				return true;
			
			return false;
		}
		
		private void validate()
		{
			// Starts with a fresh list on every run so errors from an earlier path do not carry
			// over.
			errors = new ArrayList<String>();
			
			collectWorkerPathErrors(errors);
	
			
			// Only the first collected error is shown in the status line; an empty list restores
			// the OK status.
			if (errors.size() > 0)
				setErrorStatus(errors.get(0));
			else
				clearStatus();
		}
	
		private void collectWorkerPathErrors(ArrayList<String> errors)
		{
			IPath workerSourcePath = getWorkerPath();
			// Rejects text that Path cannot parse and empty text; for example, a field that was
			// never filled yields an empty path and the invalid-path message.
			if (!workerSourcePath.isValidPath(workerSourceField.getText()) || workerSourcePath.isEmpty())
			{
				// not a full or relative path
				errors.add(FlexProjectUI.getString("WorkerDialog.sourceInvalidPath"));
			}
			else
			{
				// check if the file exists in the project or the workspace
				IFile workerSourceFile = getProjectOrWorkspaceFile(workerSourcePath);
				// A null file means the path could not name a file resource, so it gets the same
				// message as a missing file.
				if (workerSourceFile == null || !workerSourceFile.exists())
					errors.add(FlexProjectUI.getString("WorkerDialog.sourceNotExist"));
			}
		}
	
		private void setErrorStatus(String message)
		{
			// The IStatus.OK code is only the status code argument; the severity is ERROR, which
			// StatusDialog shows as an error message.
			Status status = new Status(IStatus.ERROR, 
					FlexBuilderProjectUI.getDefault().getBundle().getSymbolicName(),
					IStatus.OK,
					message, null);
	
			updateStatus(status);
		}
		
		private void clearStatus()
		{
			updateStatus(Status.OK_STATUS);
		}
	
		private IFile getProjectOrWorkspaceFile(final IPath projectRelativeOrFullPath)
		{
			try {
				// getProject().getFile() only supports file resources within the project
				if (projectRelativeOrFullPath.isAbsolute())
				{
					// Absolute paths are resolved from the workspace root, so a file in another
					// project can be found.
					return actionscriptProject.getProject().getWorkspace().getRoot().getFile(
							projectRelativeOrFullPath);
				}
				else
				{
					return actionscriptProject.getProject().getFile(
							projectRelativeOrFullPath);
				}
			} catch (IllegalArgumentException e) {
				// A path the resource API rejects becomes null instead of an exception, and the
				// caller reports it as not existing.
				return null;
			}
		}	
	}
		
	protected IPath getWorkerPath()
	{
		// Rebuilds the path from the field text on every call; nothing is cached, so validation
		// and okPressed see the current text.
		return new Path(workerSourceField.getText());
	}
	
	protected boolean getOptimizeEnabled()
	{
		// Returns false before createDialogArea has created the button, as well as when the
		// external-load option is selected.
		if (optimizeBtn != null && optimizeBtn.getSelection())
			return true;
		else
			return false;
	}

	@Override
	protected Control createDialogArea(Composite parent) 
	{
		PlatformUI.getWorkbench().getHelpSystem().setHelp(
				parent, "com.adobe.flexbuilder.help.WorkerAddEditDialog");

		// Create the controls.
		Composite composite = new Composite(parent, SWT.NONE);
		// Three columns: the first holds the spacer labels that indent the radio buttons and help
		// link, which span the other two.
		GridLayout compositeLayout = new GridLayout(3, false);
		compositeLayout.marginWidth = 15;
		compositeLayout.marginHeight = 15;
		composite.setLayout(compositeLayout);

		GridData gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		composite.setLayoutData(gridData);
		
		workerSourceField = new ExpandingStringButtonDialogField(
				new IStringButtonAdapter() {
					public void changeControlPressed(DialogField field) {
						workerBrowsePressed();
					}			
				});

		workerSourceField.setLabelText(
				FlexProjectUI.getString("WorkerDialog.WorkerLabel"));
		workerSourceField.setButtonLabel(
				FlexProjectUI.getString("WorkerDialog.Browse"));
		workerSourceField.doFillIntoGrid(composite, 3);

		// The text cannot be typed, so the browse dialog and edit mode are the only ways to set
		// the path.
		workerSourceField.setEditableText(false);

		// Worker options
		Label lblWorkerOptionsTitle = new Label(composite, SWT.NONE);
		lblWorkerOptionsTitle.setText(FlexProjectUI.getString("WorkerDialog.EmbedWorkerOptionsTitle"));
		GridData gdWorkerOptionsTitle = new GridData();
		gdWorkerOptionsTitle.horizontalSpan = 3;
		lblWorkerOptionsTitle.setLayoutData(gdWorkerOptionsTitle);
		
		// indent options radio buttons
		Label lblEmpty = new Label(composite, SWT.NONE);
		GridData gdLblEmpty = new GridData();
		gdLblEmpty.horizontalSpan = 1;
		lblEmpty.setLayoutData(gdLblEmpty);
		
		optimizeBtn = new Button(composite, SWT.RADIO);
		// Embedding is the default choice. The two radio buttons share this composite, which makes
		// selecting one clear the other.
		optimizeBtn.setSelection(true);
		GridData optimizeBtnGd = new GridData();
		optimizeBtnGd.horizontalSpan = 2;
		optimizeBtnGd.grabExcessHorizontalSpace = true;
		optimizeBtn.setLayoutData(optimizeBtnGd);
		optimizeBtn.setText(FlexProjectUI.getString("WorkerDialog.OptimiseWorkerToEmbed"));
		
		// indent options radio buttons
		Label lblEmpty2 = new Label(composite, SWT.NONE);
		GridData gdLblEmpty2 = new GridData();
		gdLblEmpty2.horizontalSpan = 1;
		lblEmpty2.setLayoutData(gdLblEmpty2);

		Button dontOptimizeBtn = new Button(composite, SWT.RADIO);
		GridData dontOptimizeBtnGd = new GridData();
		dontOptimizeBtnGd.horizontalSpan = 2;
		dontOptimizeBtnGd.grabExcessHorizontalSpace = true;
		dontOptimizeBtn.setLayoutData(dontOptimizeBtnGd);
		dontOptimizeBtn.setText(FlexProjectUI.getString("WorkerDialog.OptimiseWorkerToLoadExternally"));

		// indent help info
		Label lblEmpty3 = new Label(composite, SWT.NONE);
		GridData gdLblEmpty3 = new GridData();
		gdLblEmpty3.horizontalSpan = 1;
		lblEmpty3.setLayoutData(gdLblEmpty3);		
		
		// embed options help
		Link linkEmbedOptionsHelp = new Link(composite, SWT.NONE);
		linkEmbedOptionsHelp.setText(FlexProjectUI.getString("WorkerDialog.EmbedWorkerOptionHelp"));
		GridData gdLinkEmbedOptionsHelp = new GridData();
		gdLinkEmbedOptionsHelp.horizontalSpan = 2;
		linkEmbedOptionsHelp.setLayoutData(gdLinkEmbedOptionsHelp);
		linkEmbedOptionsHelp.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				// Opens the localized help page in the system's default program for that URL.
				String url = LocalizationUtil.localizeGoURL("http://www.adobe.com/go/fb_worker_usage_help");
				Program.launch(url);
			}
			
			// Treats default selection the same as a click so keyboard activation also opens the
			// page.
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		
		// Text (without listener calls)
		if (worker != null) 
		{
			// Uses the no-update setter so no change listener fires while the dialog is being
			// built. The browse button is disabled, so in edit mode only the embed option can
			// change.
			workerSourceField.setTextWithoutUpdate(worker.getSourcePath().toOSString());
			workerSourceField.enableButton(false);
			
			if (worker.isEmbed())
			{
				optimizeBtn.setSelection(true);
				dontOptimizeBtn.setSelection(false);
			}
			else
			{
				optimizeBtn.setSelection(false);
				dontOptimizeBtn.setSelection(true);
			}
		}
		
		applyDialogFont(composite);

		return composite;
	}

	/**
	 * Worker browse dialog.
	 *
	 */
	private class WorkerBrowseDialog extends ElementTreeSelectionDialog 
	{
		public WorkerBrowseDialog(Shell shell, ILabelProvider labelProvider,
				ITreeContentProvider contentProvider) 
		{
			super(shell, labelProvider, contentProvider);
			// Limits the tree to one selection, which workerBrowsePressed relies on when it reads
			// only result[0].
			setAllowMultiple(false);
		}

		@Override
		protected Control createDialogArea(Composite parent) 
		{
			Control c = super.createDialogArea(parent);

			// Expands every node on open so eligible files deep in source folders are visible at
			// once.
			getTreeViewer().expandAll();

			return c;
		}
	}

	/**
	 * Shows only source folders and ActionScript files usable as workers.
	 *
	 */
	private class WorkerBrowseFilter extends ViewerFilter
	{
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) 
		{
			IActionScriptProject project = actionscriptProject;

			if (element instanceof IFolder)
			{
				IFolder folder = (IFolder)element;
				// Folders are hidden if they are derived, if they are the project's .settings
				// folder, or if they lie outside every source container.
				if (folder.isDerived())
					return false;
				
				if (folder.getProjectRelativePath().equals(new Path(".settings")))
					return false;
				
				if (!(project.isSourceContainer(folder) || 
						project.isDescendentOfSourceContainer(folder)))
					return false;

				return true;
			}
			else if (element instanceof IFile)
			{
				IFile file = (IFile)element;
				
				// The extension check ignores case, so "AS" files also qualify. A file is hidden
				// if it is already a worker, an application or a module, or if WorkerCreationUtil
				// rejects it. Any element that is neither a folder nor a file is hidden.
				if ("as".equalsIgnoreCase(file.getFileExtension())) // NON-NLS-1
				{
					if (isExistingWorker(file))
						return false;
					
					if (project.isApplication(file))
						return false;
					
					if (project.isModule(file))
						return false;
					
					if (WorkerCreationUtil.isFileValidWorker(file.getProject(), file))
						return true;
				}
			}

			return false;
		}
	}

	private boolean isExistingWorker(IFile file) 
	{
		boolean result = false;

		if ((existingWorkers != null) && (existingWorkers.length > 0))
		{
			for (IActionScriptWorker worker : existingWorkers)
			{
				IPath sourcePath = worker.getSourcePath();
				
				// Compares against the project-relative path, the same form workerBrowsePressed
				// writes into the field.
				if (sourcePath.equals(file.getProjectRelativePath()))
				{
					result = true;
					break;
				}
			}
		}

		return result;
	}

	private void workerBrowsePressed()
	{
		// Create the dialog.
		WorkerBrowseDialog dialog = new WorkerBrowseDialog(getShell(), 
				new WorkbenchLabelProvider(), new WorkbenchContentProvider());

		dialog.setTitle(FlexProjectUI.getString("WorkerDialog.selectWorker")); //$NON-NLS-1$
		dialog.setMessage(FlexProjectUI.getString("WorkerDialog.description")); //$NON-NLS-1$
		dialog.setInput(actionscriptProject.getProject());
		dialog.addFilter(new WorkerBrowseFilter());

		// Categories order projects, then folders, then files; within a category the sorter's
		// default ordering by label applies.
		dialog.setComparator(new ViewerSorter() 
		{
			@Override
			public int category(Object element) 
			{
				if (element instanceof IProject)
					return 0;

				if (element instanceof IContainer)
					return 1;

				return 2;
			}
		});

		dialog.setValidator(new ISelectionStatusValidator() 
		{	
			public IStatus validate(Object[] selection) 
			{
				// Any non-file selection disables OK with an error. An empty selection skips the
				// loop and returns OK, which is why the result is checked again after the dialog
				// closes.
				for (int i = 0; i < selection.length; i++) 
				{
					if (!(selection[i] instanceof IFile))
						return new Status(IStatus.ERROR, "com.adobe.flexbuilder.project.ui", 
								IStatus.OK, FlexProjectUI.getString("WorkerDialog.selectFile"), null);
				}

				return new Status(IStatus.OK, "com.adobe.flexbuilder.project.ui", 
						IStatus.OK, "", null);
			}
		});

		// Open the dialog.
		dialog.open();

		// Cancel leaves the result null, so the field and status stay unchanged.
		final Object [] result = dialog.getResult();
		if (result != null && result.length > 0 && result[0] instanceof IFile)
		{
			workerSourceField.setTextWithoutUpdate(
					((IFile)result[0]).getProjectRelativePath().toOSString());
			// Calls validate directly rather than isValid so the cached errors are replaced and
			// the status line reflects the new path.
			validator.validate();
		}
	}

	@Override
	protected void okPressed() 
	{
		//Update the worker definition so it can be retrieved by the calling object.
		if (validator.isValid()) {
			// The worker is built from the current field text and radio choice, not from the
			// worker passed in for editing.
			worker = new ActionScriptWorker(getWorkerPath(), getOptimizeEnabled());
		} else {
			this.worker = null;
		}
		
		// The dialog closes even when validation failed; callers must then handle a null from
		// getWorker.
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() 
	{
		Point initialSize = super.getInitialSize();

		// Takes the larger of the preferred size and the minimum in each dimension; for example, a
		// preferred 320 by 300 becomes 400 by 300.
		int finalWidth = initialSize.x > MIN_WIDTH ?
								initialSize.x : MIN_WIDTH;

		int finalHeight = initialSize.y > MIN_HEIGHT ? 
								initialSize.y : MIN_HEIGHT;
								
		return new Point(finalWidth, finalHeight);
	}
}
