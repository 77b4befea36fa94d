package com.adobe.flexbuilder.exportimport.exportwizard;

import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerResource;
import com.adobe.flexbuilder.exportimport.ExportImportImages;
import com.adobe.flexbuilder.exportimport.Messages;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexLibraryProject;
import com.adobe.flexbuilder.utils.osnative.CSIDL;
import com.adobe.flexbuilder.utils.osnative.OSNative;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.io.File;
import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Wizard page that picks the project to export and the destination archive path, then writes both
 * into the wizard's ExportModel whenever validatePage passes.
 */
public class ExportWizardPage extends WizardPage implements Listener
{

	public ExportWizardPage(IStructuredSelection selection)
	{
		super(PAGE_NAME);
		
		if (selection != null)
		{
			fProject = getProjectFromSelectionBasedOnExplorer(selection);
			if (fProject == null)
				fProject = EditorUtility
						.getActiveActionScriptOrFlexProject();
		}
		
		setImageDescriptor(FlexImageDatabase
				.getDescriptor(ExportImportImages.FXP_DOCUMENT));

		// getModel() is null until the page is added to a wizard, so validatePage here only clears
		// messages and returns whether a project was found.
		setPageComplete(validatePage());
	}

	/**
	 * Return the selected project or the active FlexProject from the workbench
	 * 
	 * @param selection
	 *            The current active selection
	 * @return The FlexProject that was selected or active
	 */
	public static IActionScriptProject getProjectFromSelection(
			ISelection selection)
	{
		// Falls back to the editor's active project only when nothing in the selection maps to an
		// ActionScript or Flex project.
		IActionScriptProject asproject = getProjectFromSelectionBasedOnExplorer(selection);
		if (asproject == null)
			asproject = EditorUtility.getActiveActionScriptOrFlexProject();

		if (asproject != null)
		{
			/* If the project is Flex and it uses the AIR config we don't return the project. */
			if (asproject instanceof IFlexProject
					&& asproject.getProjectSettings().useAIRConfig())
				asproject = null;
			/* If the project is not Flex or Library we don't return the project. */
			else if (!(asproject instanceof IFlexProject)
					&& !(asproject instanceof IFlexLibraryProject))
				asproject = null;
		}
		
		return asproject;
	}

	/**
	 * Get the project of the first selected resource, based on either an
	 * IResource or an IFlexPackageExplorerResource
	 * 
	 * @param selection
	 *            Object that contains the selected resource
	 * @return The IActionScriptProject for the current resource or null
	 */
	public static IActionScriptProject getProjectFromSelectionBasedOnExplorer(
			ISelection selection)
	{
		IResource resource = null;
		IActionScriptProject asproject = null;

		if (selection instanceof StructuredSelection)
		{
			StructuredSelection structuredSelection = (StructuredSelection) selection;
			// Walks the selection in order and returns the project of the first element that maps
			// to one; elements that are neither resources nor explorer resources are skipped.
			Iterator i = structuredSelection.iterator();
			while (i.hasNext())
			{
				Object element = i.next();
				resource = element instanceof IResource ? (IResource) element
						: null;
				// a derived resource is not a IResource but is instead an
				// IFlexPackageExplorerResource
				if (resource == null
						&& element instanceof IFlexPackageExplorerResource)
				{
					resource = ((IFlexPackageExplorerResource) element)
							.getResource();
				}

				if (resource != null)
				{
					asproject = FlexProjectManager
							.getActionScriptOrFlexProject(resource);
					if (asproject != null)
						return asproject;
				}
			}
		}
		// Null when the selection is not a StructuredSelection, is empty, or has no element with a
		// project.
		return asproject;
	}

	/**
	 * Get the title for this page
	 * 
	 * @return
	 */
	protected String getPageTitle()
	{
		return Messages.getString("export.wizard.export.page.title");
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.WizardPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		// Title and description are reset on every show so subclasses overriding getPageTitle or
		// getPageDescription take effect each time the page appears.
		setTitle(getPageTitle());
		setDescription(getPageDescription());
	}
	
	/**
	 * Get the description for this page
	 * 
	 * @return
	 */
	protected String getPageDescription()
	{
		return Messages.getString("export.wizard.export.page.desc");
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent)
	{

		// Create the SWT controls
		initializeDialogUnits(parent);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());
		initializeDialogUnits(composite);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		composite.setLayout(new GridLayout(3, false));

		// Create source and destination control objects
		createProjectNameControls(composite);
		// Controls are created in grid order for a 3-column layout: each helper adds exactly three
		// cells per row, padding with empty labels.
		createDestinationControls(composite);
		createOptionsControls(composite);
		// The default project from the model is applied after the combo exists, since initPathText
		// writes into the combo and the file name field.
		setControl(composite);

		// Take the project from the model if defined
		if (fProject == null && getModel().getDefaultProject() != null)
			fProject = FlexProjectManager.getActionScriptOrFlexProject(getModel().getDefaultProject());
		
		// With no project, the combo stays unselected and the file name field empty, so
		// validatePage reports that no project is selected.
		initPathText();

		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, "com.adobe.flexbuilder.help.ExportProjectWizard");
	}

	protected void initPathText()
	{
		if (fProject != null)
		{
			// Set the selected project in the combo
			fProjectCombo.setSelection(new StructuredSelection(fProject
					.getProject()));
			// Set the filename in the text field.
			fFileName.setText(getInitialFileLocation());
		}
	}

	private void createOptionsControls(Composite parent)
	{
		new Label(parent, SWT.NONE);
		GridData buttonData = new GridData(SWT.FILL, SWT.NONE, true, false);
		buttonData.horizontalSpan = 2;
		fValidateCompilationButton = new Button(parent, SWT.CHECK);
		fValidateCompilationButton
				.setText(Messages.getString("export.page.option.validate"));
		fValidateCompilationButton.setLayoutData(buttonData);
		fValidateCompilationButton
				.setSelection(getModel().isValidatingCompilation());
		fValidateCompilationButton.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}

			public void widgetSelected(SelectionEvent e)
			{
				getModel().setIsValidatingCompilation(
						fValidateCompilationButton.getSelection());
			}
		});
		// fValidProjects is filled at field initialisation, before the constructor body runs, so
		// the count reflects the workspace at the time the page was built.
		if (fValidProjects.length == 0)
			fValidateCompilationButton.setEnabled(false);
	}

	protected IProject[] getValidProjects()
	{
		IActionScriptProject[] asProjects = ActionScriptCore.getAllProjects();
		IProject[] projects = new IProject[asProjects.length];
		for (int i = 0; i < asProjects.length; i++)
		{
			projects[i] = asProjects[i].getProject();
		}
		return projects;
	}

	protected void createProjectNameControls(Composite parent)
	{
		Label projectLabel = new Label(parent, SWT.NONE);
		projectLabel.setText(Messages.getString("export.page.selectProject"));

		fProjectCombo = new ComboViewer(parent, SWT.BORDER | SWT.READ_ONLY);
		// Let the combo fill its cell and grab the horizontal space
		GridData comboData = new GridData(SWT.FILL,
				SWT.FILL, true, false);
		fProjectCombo.getCombo().setLayoutData(comboData);
		fProjectCombo.setLabelProvider(new WorkbenchLabelProvider());
		fProjectCombo.setContentProvider(new IStructuredContentProvider()
		{
			public Object[] getElements(Object inputElement)
			{
				// Reads the project list again on each refresh rather than using the input, so the
				// combo shows the current workspace projects.
				return getValidProjects();
			}

			public void dispose()
			{
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput)
			{
			}
		});
		fProjectCombo.setInput(getValidProjects());

		// Update the destination path when the selected project changes
		fProjectCombo.addSelectionChangedListener(new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				// validatePage runs first because it copies the newly selected project into
				// fProject; the file name and label below depend on that value.
				setPageComplete(validatePage());

				if (fFileName.getText().trim().length() == 0)
				{
					fFileName.setText(getInitialFileLocation());
				}
				else
				{
					IPath p;
					p = new Path(fFileName.getText());
					// A path with an extension is taken as a full file name, so its last segment
					// is dropped before the new project's name is added. For example, C:\out\a.fxp
					// becomes C:\out\b.zip for a project b without FXP support.
					if (p.getFileExtension() != null)
						p = p.removeLastSegments(1);
					
					// A path without an extension is treated as a folder, and the file name is
					// added to it unchanged.
					p = appendFileName(p);
					fFileName.setText(p.toOSString());
				}
				
				projectChanged();
			}
		});

		// Holder
		new Label(parent, SWT.NONE);
	}

	/*
	 * Callback that is called when the combo box for projects changes. It is
	 * used to update the text of the destination label.
	 */
	protected void projectChanged()
	{
		if (fProject != null && !fProject.supportsFXP())
		{
			fFileNameLabel.setText(Messages
					.getString("export.page.destination.zip"));
		}
		else
		{
			fFileNameLabel.setText(Messages
					.getString("export.page.destination.fxp"));
		}
	}

	/**
	 * Appends to a path the corresponding extension of the selected project.
	 * 
	 * @param p
	 * @return
	 */
	protected IPath appendFileName(IPath p)
	{
		String fileExtension = ".fxp";
		if (fProject != null)
		{
			// Projects without FXP support export as .zip. A FlexLibraryProject without the Flex
			// nature gets .fxpl, which takes priority over .zip.
			if (!fProject.supportsFXP())
				fileExtension = ".zip";
			
			try
			{
				if (!fProject.getProject().hasNature("com.adobe.flexbuilder.project.flexnature") && fProject instanceof FlexLibraryProject)
					fileExtension = ".fxpl";
			}
			catch (CoreException e)
			{
				// If the nature check fails, the extension chosen so far is kept.
				e.printStackTrace();
			}
			
			// With no project, the path is returned unchanged, so callers receive a bare folder.
			p = p.append(fProject.getProject().getName() + fileExtension);
		}
		return p;
	}

	protected void createDestinationControls(Composite parent)
	{
		// File specific controls
		createFXPLControls(parent);
	}

	/**
	 * Creates the field controls for filename selection.
	 */
	protected void createFXPLControls(Composite parent)
	{
		// destination label
		fFileNameLabel = new Label(parent, SWT.NONE);
		fFileNameLabel.setText(Messages.getString("export.page.destination.fxp"));

		// destination name entry field
		fFileName = new Text(parent, SWT.BORDER);
		// The page's own handleEvent returns without acting; page validation runs through the
		// modify listener added below.
		fFileName.addListener(SWT.Modify, this);
		fFileName.addListener(SWT.Selection, this);

		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		fFileName.setLayoutData(data);

		fFileName.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				setPageComplete(validatePage());
			}
		});

		fBrowseButton = new Button(parent, SWT.PUSH);
		fBrowseButton.setText(Messages.getString("export.page.browse"));
		fBrowseButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				handleDestinationBrowseButtonPressed();
			}
		});
		
		// With no projects in the workspace, the destination inputs are disabled and an error is
		// shown at once.
		if (fValidProjects.length == 0)
		{
			setErrorMessage(Messages.getString("export.page.error.noProjectsAvailable"));
			fBrowseButton.setEnabled(false);
			fFileName.setEnabled(false);
		}

	}

	/**
	 * Figure out the initial filename location
	 * 
	 * @return
	 */
	String getInitialFileLocation()
	{
		IPath defaultLocation = getModel().getDefaultLocation();
		// The model's default location takes priority; otherwise the platform documents folder is
		// used.
		String exportLocation = (defaultLocation == null) ? getDefaultExportLocation()
				: defaultLocation.toOSString();
		if (fProject != null)
		{
			IPath path = appendFileName(new Path(exportLocation));
			exportLocation = path.toOSString();
		}
		return exportLocation;
	}
	
	private String getDefaultExportLocation()
	{
		String documentsPath = null;
		String os = System.getProperty("os.name");
		String workspaceLocation = ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
		// Any os.name containing "win" is treated as Windows, which also matches names such as
		// "Darwin".
		if ( os.toLowerCase().contains("win") )	
		{
			documentsPath = OSNative.getSpecialFolderPath( CSIDL.CSIDL_MYDOCUMENTS, false );
			if (documentsPath == null)
			{
				// If the documents folder cannot be resolved, the desktop is tried next.
				documentsPath = OSNative.getSpecialFolderPath(CSIDL.CSIDL_DESKTOP, false);
			}
		}
		else
		{
			String home = System.getProperty("user.home");
			if (home != null && !home.equals(""))
			{
				documentsPath = home + File.separator + "Documents";
			}
		}


		// Falls back to the workspace root when no documents folder was found or it does not exist
		// on disk.
		if (documentsPath == null || !(new File(documentsPath).exists()))
				documentsPath = workspaceLocation;

		return documentsPath;
   }


	/**
	 * Check if all the required export information has been provided
	 * 
	 * @return
	 */
	public boolean validatePage()
	{
		// All three message levels are cleared so a message from an earlier check does not remain
		// once its cause is gone.
		setMessage(null, IMessageProvider.ERROR);
		setMessage(null, IMessageProvider.WARNING);
		setMessage(null, IMessageProvider.INFORMATION);
		
		String fileNameWarning;

		ExportModel model = getModel();
		if (model != null)
		{

			// Check project name
			ISelection selection = fProjectCombo.getSelection();
			if (selection.isEmpty())
			{
				setErrorMessage(Messages
						.getString("export.page.error.noProjectSelected"));
				return false;
			}
			// The combo input contains only IProject instances, so this cast holds.
			Object selectedItem = ((IStructuredSelection) selection)
					.getFirstElement();

			IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject((IProject) selectedItem);
			model.setProject(asProject);
			// fromCombo is true, so the combo selection is not set again from inside its own
			// listener. A null project leaves the previous fProject in place.
			setProject(asProject, true);
			
			if (fFileName.getText().trim().length() == 0)
			{
				setErrorMessage(Messages
						.getString("export.page.error.noFileName"));
				return false;
			}
			
			IPath p = new Path(fFileName.getText());
			
			/* validates that the file name does not contain characters that are invalid on this OS */
			if (!validateValidCharacters(p))
			{
				setErrorMessage(Messages
						.getString("export.page.error.invalidChars"));
				return false;
			}
						
			/* Validate if is needed to change the extension */
			fileNameWarning = validateFileName(p.getFileExtension());
			if (fileNameWarning != null)
				setWarningMessage(fileNameWarning);
			
			// A bare file name with no folder has no parent and is rejected.
			if ( p.toFile().getParentFile() == null )
			{
				setErrorMessage(Messages
						.getString("export.page.error.noPath"));
				return false;
			}
			
			// The first ancestor that exists must be writable; folders missing below it are
			// allowed.
			if (!parentExists(p.toFile()))
			{
				setErrorMessage(Messages
						.getString("export.page.error.parentNotExist"));
				return false;
			}

			model.setFilePath(p);
			model.setProject(fProject);
		}
		// When the page is not yet in a wizard, only the presence of a project decides
		// completeness.
		if (fProject == null)
			return false;
		
		return true;
	}

	/**
	 * Return a warning message if the file extension does not match the
	 * selected project, or null.
	 * 
	 * @param fileExtension
	 * @return
	 */
	protected String validateFileName(String fileExtension)
	{
		if (fProject != null)
		{
			String properExtension;
			String messageKey;
			if (fProject.supportsFXP())
			{
				// The .fxpl check here uses only the class, not the nature test used in
				// appendFileName, so the two can disagree for a library project that has the Flex
				// nature.
				if (fProject instanceof FlexLibraryProject)
				{
					properExtension = ".fxpl";
					messageKey = "export.page.error.fileNameInvalid.fxlp";
				}
				else
				{
					properExtension = ".fxp";
					messageKey = "export.page.error.fileNameInvalid.fxp";
				}
			}
			else
			{
				properExtension = ".zip";
				messageKey = "export.page.error.fileNameInvalid.zip";
			}

			// The comparison ignores case, so ".FXP" is accepted for ".fxp".
			if (fileExtension == null
					|| properExtension.compareToIgnoreCase("."
							+ fileExtension) != 0)
				return Messages.format(messageKey, properExtension);
		}
		return null;
	}
	
	private boolean validateValidCharacters(IPath filePath)
	{
		String filename = filePath.lastSegment();
		char[] winInvalidChars = {'<', '>', '|', '"', '?', '*', ':'};
		char[] macInvalidChars = {':'}; 
		// Characters forbidden in file names differ by platform. Only the last path segment is
		// checked; folder names are not.
		char[] invalidChars = macInvalidChars;
		String os = System.getProperty("os.name");
		if ( os.toLowerCase().contains("win") )
			invalidChars = winInvalidChars;
		
		if (filename != null)
		{
			for (int i = 0; i < invalidChars.length; ++i)
			{
				if (filename.contains(invalidChars[i]+""))
					return false;
			}
			return true;
		}
		return true;
	}
	
	private boolean parentExists(File child)
	{
		if (child == null)
			return false;

		File parentFile = child.getParentFile();
		if (parentFile == null)
				return false;

		if (parentFile.exists())
		{
			if (FlexProjectManager.canWriteToFolder(parentFile))
				return true;
			else
				return false;
		}
		// Climbs the path one level at a time until an existing folder is reached. It returns
		// false once it runs past the root.
		return parentExists(parentFile);
	}


	/**
	 * Open a directory browser so that the user can specify the destination
	 * to export to
	 */
	protected void handleDestinationBrowseButtonPressed()
	{
		DirectoryDialog dialog = new DirectoryDialog(getContainer().getShell(),
				SWT.SAVE);

		String currentSourceString = fFileName.getText().trim();
		// The dialog opens at the current text, which may be a file path rather than a folder.
		if (!"".equals(currentSourceString))
			dialog.setFilterPath(currentSourceString);

		String selectedDirectoryName = dialog.open();
		if (selectedDirectoryName != null)
		{
			IPath p = new Path(selectedDirectoryName); 
			p = appendFileName(p);
			fFileName.setText(p.toOSString());
		}
	}

	/**
	 * Set the project to be exported
	 * 
	 * @param project
	 * @param fromCombo
	 */
	private void setProject(IActionScriptProject project, boolean fromCombo)
	{
		if (project != null)
		{
			fProject = project;
			if (!fromCombo)
				fProjectCombo
						.setSelection(new StructuredSelection(project.getProject()));
		}
	}

	public void handleEvent(Event e)
	{
		// Intentionally has no effect beyond the null check; registered for Modify and Selection
		// events on the file name field.
		if (getControl() == null)
			return;
	}

	ExportModel getModel()
	{
		if (getExportWizard() != null)
			return getExportWizard().getModel();
		else
			return null;
	}

	protected ExportWizard getExportWizard()
	{
		// Fails with ClassCastException if the page is added to a wizard other than ExportWizard.
		return (ExportWizard) getWizard();
	}

	@Override
	public void setErrorMessage(String errorMessage)
	{
		// Error messages go through setMessage so that validatePage can clear each message level
		// separately.
		setMessage(errorMessage, IMessageProvider.ERROR);
	}
	
	public void setWarningMessage(String warningMessage)
	{
		setMessage(warningMessage, IMessageProvider.WARNING);
	}
	
	public static final String PAGE_NAME = "mainPage";

	protected FileFieldEditor fFileFieldEditor;
	/** The project that is being exported */
	protected IActionScriptProject fProject;

	/** The combo box containing all the projects that can be exported */
	protected ComboViewer fProjectCombo;

	/** The list of the projects contained in the workspace */
	protected IProject[] fValidProjects = getValidProjects();

	/** The label for the destination text */
	protected Label fFileNameLabel;

	/** The destination location name field. */
	protected Text fFileName;

	/** The browse button for finding a location of the archive */
	protected Button fBrowseButton;
	
	/** Option that defines if the compilation should be validated */
	protected Button fValidateCompilationButton;
	
	/** The extension for ZIP archives */
	public static final String ZIP_EXTENSION = ".zip";
}
