package com.adobe.flexbuilder.project.ui.dialogs;

import com.adobe.flexbuilder.editors.derived.ui.DialogField;
import com.adobe.flexbuilder.editors.derived.ui.ExpandingStringButtonDialogField;
import com.adobe.flexbuilder.editors.derived.ui.ExpandingStringDialogField;
import com.adobe.flexbuilder.editors.derived.ui.IDialogFieldListener;
import com.adobe.flexbuilder.editors.derived.ui.IStringButtonAdapter;
import com.adobe.flexbuilder.editors.derived.ui.StringButtonDialogField;
import com.adobe.flexbuilder.editors.derived.ui.StringDialogField;
import com.adobe.flexbuilder.project.Module;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.utils.ModuleOptimizationControls;

import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Modal dialog for specifying:
 * <li>source of module</li>
 * <li>desintation output SWF for module</li>
 * <li>whether or not module optimization is enabled</li>
 * <li>context of optimization for module</li>
 */
public class ModuleDialog extends StatusDialog
{
	// File extensions supported in the module source field of the dialog.
	private static final String MXML_EXTENSION = "mxml"; //$NON-NLS-1$
	private static final String AS_EXTENSION = "as"; //$NON-NLS-1$
	private static final String SETTINGS_FILE = ".settings"; //$NON-NLS-1$

	// dialog settings
	private static final String DIALOG_SETTINGS_SECTION = "ADD_MODULE_DIALOG_SECTION"; //$NON-NLS-1$

	// members
	private Module[] existingModules;
	private Module module;
	private IActionScriptProject actionscriptProject;

	private StringButtonDialogField moduleSourceField;
	private StringDialogField outputSwfField;
	private ModuleOptimizationControls optimizationControls;

	/*
	 * @param shell The Parent Shell
	 * @param project The AS project for which modules are being edited
	 * @param existingModules The list of existing modules
	 */
	public ModuleDialog(Shell shell, IActionScriptProject project, Module[] existingModules)
	{
		this(shell, project, existingModules, null);
	}

	/*
	 * @param editModule The module that is beeing edited (null if a new
	 *        module is being added)
	 */
	public ModuleDialog(Shell shell, IActionScriptProject project, Module[] existingModules, Module editModule)
	{
		super(shell);
		setShellStyle(getShellStyle() | SWT.RESIZE);

		// initialize members
		this.existingModules = existingModules != null ?
			existingModules :
			new Module[] {};
		module = editModule;
		actionscriptProject = project;
	}

	/**
	 * Created with the dialog, so the field listeners and the browse callback can call it before
	 * any field has been validated.
	 */
	private Validator validator = new Validator();

	/*
	 * Performs dialog validation
	 */
	private class Validator
	{
		private ArrayList<String> errors;

		/*
		 * @return <b>true</b> if there are no validation errors;
		 * <b>false</b> otherwise
		 */
		public boolean isValid()
		{
			// Errors are computed lazily on the first call only; later calls return the cached
			// result until validate() rebuilds the list.
			if (errors == null)
			{
				validate();
			}

			if (errors.size() == 0)
			{
				return true;
			}

			return false;
		}

		/*
		 * @return <b>true</b> if the source is "valid" by the the following
		 * criteria:
		 * <li>the path for the module source isn't an empty string or
		 * otherwise invalid</li> <li>the module source file exists</li> 
		 */
		public boolean isModuleSourceValid()
		{
			// Uses a throwaway list so that checking the source alone never replaces the cached
			// errors or changes the status line.
			ArrayList<String> moduleSourceErrors = new ArrayList<String>();
			collectModuleSourceErrors(moduleSourceErrors);

			if (moduleSourceErrors.size() == 0)
			{
				return true;
			}

			return false;
		}

		/*
		 * Performs the following validation steps:
		 * <li>verifies that the module source exists</li>
		 * <li>verifies that the output SWF is not an empty string</li>
		 * <li>verifies that the output SWF is not being used by any other
		 * module</li>
		 */
		private void validate()
		{
			// A fresh list on each run, so errors from an earlier edit never carry over into the
			// status.
			errors = new ArrayList<String>();

			collectModuleSourceErrors(errors);
			collectOutputSwfErrors(errors);

			if (errors.size() > 0)
			{
				// set the summary error
				setErrorStatus(errors.get(0));
			}
			else
			{
				clearStatus();
			}
		}

		/*
		 * Adds the errors related to the module source to the errors array
		 */
		private void collectModuleSourceErrors(ArrayList<String> errors)
		{
			IPath moduleSourcePath = getModuleSource();

			// the path is invalid or an empty string
			if (!moduleSourcePath.isValidPath(moduleSourceField.getText()) ||
				moduleSourcePath.isEmpty())
			{
				errors.add(FlexProjectUI.getString("ModuleDialog.sourceInvalidPath")); //$NON-NLS-1$
			}
			else
			{
				// Null here means the path could not be resolved to a file, which is reported the
				// same way as a missing file.
				IFile moduleSourceFile = getProjectOrWorkspaceFile(moduleSourcePath);

				// verify that the module source exists
				if (moduleSourceFile == null || !moduleSourceFile.exists())
				{
					errors.add(FlexProjectUI.getString("ModuleDialog.sourceNotExist")); //$NON-NLS-1$
				}
			}
		}

		/*
		 * Adds the errors related to the output SWF to the errors array
		 */
		private void collectOutputSwfErrors(ArrayList<String> errors)
		{
			IPath outputSwfPath = getOutputSwf();

			// verify that the the output SWF is a valid, non-empty path
			if (!outputSwfPath.isValidPath(outputSwfField.getText()) ||
				outputSwfPath.isEmpty())
			{
				errors.add(FlexProjectUI.getString("ModuleDialog.outputInvalidPath")); //$NON-NLS-1$
			}

			// verify that the secified output SWF is not already being used
			// by another module
			for (int i = 0; i < existingModules.length; i++)
			{
				if (existingModules[i].equals(module) == false
					&& existingModules[i].getOutputSwf().equals(outputSwfPath))
				{
					errors.add(FlexProjectUI.getString("ModuleDialog.outputInUse")); //$NON-NLS-1$
				}
			}
		}

		private void setErrorStatus(String message)
		{
			Status status = new Status(IStatus.ERROR, FlexBuilderProjectUI.getDefault().getBundle().getSymbolicName(),
				IStatus.OK, message, null);
			updateStatus(status);
		}

		private void clearStatus()
		{
			// update the status bar and enable the OK button
			updateStatus(Status.OK_STATUS);
		}
	}

	protected IPath getModuleSource()
	{
		return new Path(moduleSourceField.getText());
	}

	protected IPath getOutputSwf()
	{
		return new Path(outputSwfField.getText());
	}

	protected boolean getOptimizeEnabled()
	{
		return optimizationControls.isOptimizeChecked();
	}

	protected IPath getOptimizationContext()
	{
		return optimizationControls.getOptimizationContext();
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.TrayDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		// set the dialog help
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
			"com.adobe.flexbuilder.help.ModuleAddEditDialog"); //$NON-NLS-1$

		// set the initial size of the page
		parent.setSize(500, 250);

		// setup the dialog layout
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		// module source field
		moduleSourceField = new ExpandingStringButtonDialogField(new IStringButtonAdapter() {
			public void changeControlPressed(DialogField field) {
				moduleBrowsePressed();
			}});
		moduleSourceField.setLabelText(FlexProjectUI.getString("ModuleDialog.moduleLabel")); //$NON-NLS-1$
		moduleSourceField.setButtonLabel(FlexProjectUI.getString("ModuleDialog.browse")); //$NON-NLS-1$
		moduleSourceField.setDialogFieldListener(new IDialogFieldListener() {
			public void dialogFieldChanged(DialogField field) {
				// The default output SWF is filled in only for a source that resolves to an
				// existing file, so typing a partial path does not clear a value already in the
				// output field.
				if (validator.isModuleSourceValid()) {
					initializeDefaultOutputSwf();
					updateOutputSwfEnablement();
				}
				// Runs after the default output is set, so the status reflects the new output
				// value rather than the old one.
				validator.validate();
			}});
		moduleSourceField.doFillIntoGrid(composite, 3);

		// output swf
		outputSwfField = new ExpandingStringDialogField();
		outputSwfField.setLabelText(FlexProjectUI.getString("ModuleDialog.outputLabel")); //$NON-NLS-1$
		outputSwfField.setDialogFieldListener(new IDialogFieldListener() {
			// Edits to the output field are validated right away, so the status and the OK
			// button reflect the current output value.
			public void dialogFieldChanged(DialogField field) {
				validator.validate();
			}});
		outputSwfField.doFillIntoGrid(composite, 3);
		
		// output swf description
		Label label = new Label(composite, SWT.NONE);
		// Two empty labels fill the first two of the three grid columns, so the description lines
		// up under the output text field.
		label.setLayoutData(new GridData());
		
		label = new Label(composite, SWT.NONE);
		label.setLayoutData(new GridData());
		
		label = new Label(composite, SWT.NONE);
		label.setText(FlexProjectUI.getString("ModuleDialog.outputDescription")); //$NON-NLS-1$
		label.setLayoutData(new GridData());

		// optimization context
		optimizationControls = new ModuleOptimizationControls(composite) {
			@Override
			protected Module getModule() {
				return module;
			}
			@Override
			protected IActionScriptProject getProject() {
				return actionscriptProject;
			}
		};
		
		applyDialogFont(composite);
		
		// set the intial field values
		initializeFields();
		
		return composite;
	}

	// sets the initial values for the dialog's fields
	private void initializeFields()
	{
		moduleSourceField.setText(module == null ? "" : module.getModuleSource().toOSString()); //$NON-NLS-1$
		outputSwfField.setText(module == null ? "" : module.getOutputSwf().toOSString()); //$NON-NLS-1$

		// Called again here because the source listener updates enablement only when the source is
		// valid, and an empty source for a new module is not.
		updateOutputSwfEnablement();
	}

	// attempts to initialize the default output SWF
	private void initializeDefaultOutputSwf()
	{
		if (validator.isModuleSourceValid() == false)
		{
			outputSwfField.setText(""); //$NON-NLS-1$
		}
		else
		{
			outputSwfField.setText(
				Module.getDefaultOutputSwf(getModuleSource(),actionscriptProject).toOSString());
		}
	}

	private void updateOutputSwfEnablement()
	{
		// Because isModuleSameProject always returns true, the field is enabled only for .as
		// sources; "Foo.mxml" disables it and "Foo.as" enables it.
		outputSwfField.setEnabled(!isModuleSameProject() || isASModule());
	}
	
	// helpers used to determine enablement of the output swf field
	
	private boolean isModuleSameProject()
	{
		// the module is always treated as belonging to this project
		return true;
	}
	
	private boolean isASModule()
	{
		IPath source = getModuleSource();
		
		if (source == null || source.getFileExtension() == null)
		{
			return false;
		}
		
		// The comparison is case sensitive, so "Foo.AS" counts as not an ActionScript module.
		return source.getFileExtension().equals(AS_EXTENSION);
	}

	/**
	 * Extension of {@link ElementTreeSelectionDialog} that expands the
	 * module project when the dialog area is created.
	 */
	private class ModuleBrowseDialog extends ElementTreeSelectionDialog
	{
		public ModuleBrowseDialog(Shell shell, ILabelProvider labelProvider, ITreeContentProvider contentProvider)
		{
			super(shell, labelProvider, contentProvider);
		}

		@Override
		protected Control createDialogArea(Composite parent)
		{
			// initialize the parent
			Control c = super.createDialogArea(parent);

			// ensure that the module project is expanded
			getTreeViewer().expandToLevel(actionscriptProject.getProject(), 1);

			return c;
		}
	}

	// filter for the module browse dialog
	private class ModuleBrowseFilter extends ViewerFilter
	{
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element)
		{
			// filter out projects other than the current one
			if (element instanceof IProject)
			{
				IProject projectElement = (IProject)element;
				if (projectElement.equals(actionscriptProject.getProject()) == false)
				{
					return false;
				}
			}

			// filter out derived folders and .settings
			if (element instanceof IFolder)
			{
				IFolder folder = (IFolder)element;

				if (folder.isDerived())
				{
					return false;
				}
				// Only the .settings folder at the project root is hidden; a nested folder with
				// that name is still shown.
				if (folder.getProjectRelativePath().equals(new Path(SETTINGS_FILE)))
				{
					return false;
				}
			}

			// only allow MXML and AS files that are not applications or already used modules
			if (element instanceof IFile)
			{
				IFile file = (IFile)element;

				if (file.getFileExtension() != null &&
					(file.getFileExtension().equals(MXML_EXTENSION) || file.getFileExtension().equals(AS_EXTENSION)))
				{
					// filter out main files
					IFile[] apps = actionscriptProject.getApplicationFiles();
					for (int i = 0; i < apps.length; i++)
					{
						if (file.equals(apps[i]))
						{
							return false;
						}
					}

					// filter out modules that are previously selected
					for (int i = 0; i < existingModules.length; i++)
					{
						// Stored sources may be project-relative (same project) or full workspace
						// paths, so both forms are compared.
						if ((actionscriptProject.getProject().equals(file.getProject()) &&
							existingModules[i].getModuleSource().equals(file.getProjectRelativePath())) ||
							existingModules[i].getModuleSource().equals(file.getFullPath()))
						{
							// The source of the module being edited stays selectable, so the user
							// can browse back to the current file.
							if (module != null && existingModules[i].getModuleSource().equals(module.getModuleSource()))
							{
								return true;
							}

							return false;
						}
					}

					return true;
				}
				else
				{
					return false;
				}
			}

			// Projects and folders that passed the checks above, and any other element, are shown
			// so the tree can be navigated.
			return true;
		}
	}

	// handle the browse button for the module source files
	private void moduleBrowsePressed()
	{
		ModuleBrowseDialog dialog = new ModuleBrowseDialog(getShell(), new WorkbenchLabelProvider(),
			new WorkbenchContentProvider());
		dialog.setTitle(FlexProjectUI.getString("ModuleDialog.selectModule")); //$NON-NLS-1$
		dialog.setMessage(FlexProjectUI.getString("ModuleDialog.description")); //$NON-NLS-1$
		dialog.setInput(actionscriptProject.getProject().getWorkspace());
		dialog.addFilter(new ModuleBrowseFilter());
		dialog.setSorter(new ViewerSorter() {

			/* (non-Javadoc)
			 * @see org.eclipse.jface.viewers.ViewerSorter#category(java.lang.Object)
			 */
			@Override
			public int category(Object element)
			{
				// Projects sort before folders, and folders before files.
				if (element instanceof IProject)
				{
					return 0;
				}
				else if (element instanceof IContainer)
				{
					return 1;
				}
				else
				{
					return 2;
				}
			}
		});
		dialog.setValidator(new ISelectionStatusValidator() {

			/* (non-Javadoc)
			 * @see org.eclipse.ui.dialogs.ISelectionStatusValidator#validate(java.lang.Object[])
			 */
			public IStatus validate(Object[] selection)
			{
				// Any non-file in the selection, such as a folder, blocks OK; an empty selection
				// returns OK.
				for (int i = 0; i < selection.length; i++)
				{
					if (!(selection[i] instanceof IFile))
					{
						return new Status(IStatus.ERROR, "com.adobe.flexbuilder.project.ui", IStatus.OK, //$NON-NLS-1$
							FlexProjectUI.getString("ModuleDialog.selectFile"), null); //$NON-NLS-1$
					}
				}

				return new Status(IStatus.OK, "com.adobe.flexbuilder.project.ui", IStatus.OK, "", null); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});

		dialog.open();
		Object result[] = dialog.getResult();

		// if the user made a selection, set the text to the path
		if (result != null && result.length > 0 && result[0] instanceof IFile)
		{
			// Validates before filling in the default output, since validate() stores errors that
			// isValid() reads at OK time.
			moduleSourceField.setText(getProjectRelativeOrFullPath((IFile)result[0]).toOSString());
			validator.validate();
			initializeDefaultOutputSwf();
		}
	}

	// helper conversion for getting project-realtive path for same project
	// resources, otherwise the full path.
	private IPath getProjectRelativeOrFullPath(IResource resource)
	{
		if (resource.getProject().equals(actionscriptProject.getProject()))
		{
			return resource.getProjectRelativePath();
		}

		return resource.getFullPath();
	}

	// helper conversion for getting and IFile from either a project
	// relative path or the full path (always referring to other projects
	// in the workspace)
	private IFile getProjectOrWorkspaceFile(IPath projectRelativeOrFullPath)
	{
		try
		{
			// An absolute path is treated as a full workspace path into another project; a
			// relative one resolves inside this project.
			if (projectRelativeOrFullPath.isAbsolute())
			{
				return actionscriptProject.getProject().getWorkspace().getRoot().getFile(projectRelativeOrFullPath);
			}

			return actionscriptProject.getProject().getFile(projectRelativeOrFullPath);
		}
		catch (IllegalArgumentException e)
		{
			// The workspace rejects paths it cannot map to a file, for example a full path with a
			// single segment, and this is reported as a missing source.
			return null;
		}
	}

	protected String getDialogSettingsSectionName()
	{
		return DIALOG_SETTINGS_SECTION;
	}

	protected IDialogSettings getDialogBoundsSettings()
	{
		IDialogSettings settings = FlexBuilderProjectUI.getDefault().getDialogSettings();
		IDialogSettings section = settings.getSection(getDialogSettingsSectionName());
		if (section == null)
		{
			// The section is created on first use so the dialog bounds can be stored and restored
			// from then on.
			section = settings.addNewSection(getDialogSettingsSectionName());
		}
		return section;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed()
	{
		// Checks the error list cached by the last validate(); it is empty only when that
		// validation found nothing.
		assert validator.isValid();

		// initialize the module based on whether is new
		if (module != null)
		{
			// An existing module is changed in place, so the caller's reference reflects the edit
			// even when getModule is not called.
			module.setModuleSource(getModuleSource());
			module.setOutputSwf(getOutputSwf());
			module.setOptimizeEnabled(getOptimizeEnabled());
			module.setOptimizationContext(getOptimizationContext());
		}
		else
		{
			module = new Module(getModuleSource(), getOutputSwf(), getOptimizeEnabled(), getOptimizationContext());
		}

		super.okPressed();
	}

	public Module getModule()
	{
		// The new module after OK; stays null if a new-module dialog is cancelled.
		return module;
	}
}
