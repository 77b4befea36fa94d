package com.adobe.flexbuilder.exportimport.importwizard;

import com.adobe.flexbuilder.exportimport.ExportImportImages;
import com.adobe.flexbuilder.exportimport.Messages;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectDescriptionFile;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.fxp.FXPException;
import com.adobe.flexbuilder.project.fxp.FXPUtility;
import com.adobe.flexbuilder.project.fxp.IFXPConstants;
import com.adobe.flexbuilder.project.fxp.ProjectImportUtility;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.as.core.ui.ActionScriptNameValidator;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardContainer2;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.PlatformUI;

/**
 * A wizard page that is used to import an existing Flex project into the
 * workspace
 * 
 */
public class ImportWizardPage extends WizardPage implements ModifyListener,
		Observer
{

	/**
	 * These static fields are shared by every page instance. The constructor resets them so that a
	 * new wizard does not inherit the previous archive state.
	 */
	static boolean knownValidArchive = false;

	static int numProjectsInFXP = 0;

	private FileFieldEditor fArchiveFileFieldEditor;

	private DirectoryFieldEditor fProjectFolderDirectoryFieldEditor;

	private Button fFileRadio;

	private Button fFolderRadio;

	private Composite fImportArea;

	private Group fFileSelectionArea;

	protected ImportMethodControl fImportMethodControl;

	private boolean bCreationComplete = false;

	protected boolean bUserHasInteracted;

	/**
	 * Creates a new <code>ImportWizardPage</code>.
	 * 
	 * @param pageName
	 *            The page name, also used as the title.
	 * @param description
	 *            The page description.
	 * @param selection
	 *            The current selection.
	 */
	public ImportWizardPage(String pageName, String description,
			IStructuredSelection selection)
	{
		super(pageName);
		setPageComplete(false);
		setTitle(pageName);
		setDescription(description);
		setImageDescriptor(FlexImageDatabase
				.getDescriptor(ExportImportImages.WIZARD_FLEX_PROJECT));
		// Clears state left by an earlier wizard run, because the fields are static.
		knownValidArchive = false;
		numProjectsInFXP = 0;
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setFont(parent.getFont());

		// initialize the dialog units
		initializeDialogUnits(composite);

		// create the composite to hold the widgets
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gd);
		composite.setLayout(new GridLayout(2, false));

		// Build the Composite for the top part of this pane
		this.createSourceControls(composite);

		// Build the Composite for the bottom part of this pane
		this.createImportMethodControls(composite);

		setControl(composite);

		// The file radio starts out selected
		fFileRadio.setSelection(true);
		// Sends the selection event by hand because setSelection alone does not fire listeners.
		// This sets up the initial importer.
		fFileRadio.notifyListeners(SWT.Selection, new Event());

		// Clicking a field's label selects the matching radio button. Both labels are kept enabled
		// in each mode so that this always works.
		fArchiveFileFieldEditor.getLabelControl(fFileSelectionArea)
				.addMouseListener(new MouseListener()
				{

					public void mouseDown(MouseEvent e)
					{
						fFileRadio.setSelection(true);
						fFolderRadio.setSelection(false);
						fileRadioSelected();
					}

					public void mouseDoubleClick(MouseEvent e)
					{
						// nothing
					}

					public void mouseUp(MouseEvent e)
					{
						// nothing
					}
				});

		fProjectFolderDirectoryFieldEditor.getLabelControl(fFileSelectionArea)
				.addMouseListener(new MouseListener()
				{

					public void mouseDown(MouseEvent e)
					{
						fFileRadio.setSelection(false);
						fFolderRadio.setSelection(true);
						folderRadioSelected();
					}

					public void mouseDoubleClick(MouseEvent e)
					{
						// nothing
					}

					public void mouseUp(MouseEvent e)
					{
						// nothing
					}
				});

		// This runs before the modify listeners are added and before bCreationComplete is set, so
		// setup itself does not trigger archive inspection.
		setPageComplete(validatePage());

		fArchiveFileFieldEditor.getTextControl(fFileSelectionArea)
				.addModifyListener(this);
		fArchiveFileFieldEditor.setChangeButtonText(Messages
				.getString("import.page.browse1"));

		fProjectFolderDirectoryFieldEditor.getTextControl(fFileSelectionArea)
				.addModifyListener(this);
		fProjectFolderDirectoryFieldEditor.setChangeButtonText(Messages
				.getString("import.page.browse1"));

		// Until this is set, modifyText ignores events coming from the field editors as they are
		// being built.
		bCreationComplete = true;

		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
				"com.adobe.flexbuilder.help.ImportProjectWizard");

	}

	private void fileRadioSelected()
	{
		this.resetErrorStatus();
		Path sourcePath = new Path(fArchiveFileFieldEditor.getStringValue());
		AbstractProjectImporter importer = this
				.createProjectImporter(sourcePath);
		this.getImportWizard().setProjectImporter(importer);
		// The method control exists only after a valid archive has been inspected, so the extract
		// location is applied only in that case.
		if (fImportMethodControl != null)
		{
			String extractToLocation = fImportMethodControl
					.getExtractToLocation();
			if (extractToLocation == null)
			{
				extractToLocation = fImportMethodControl
						.getDefaultExtractToLocation();
			}
			importer.setDestinationFolder(new Path(extractToLocation));
			fImportMethodControl.setControlsEnabled(true);
		}
		fProjectFolderDirectoryFieldEditor.setEnabled(false, fFileSelectionArea);
		fProjectFolderDirectoryFieldEditor.getLabelControl(fFileSelectionArea).setEnabled(true);
		fArchiveFileFieldEditor.setEnabled(true, fFileSelectionArea);
		this.setPageComplete(this.validatePage());
	}

	private void folderRadioSelected()
	{
		this.resetErrorStatus();
		IPath sourcePath = Path.fromOSString(fProjectFolderDirectoryFieldEditor
				.getStringValue());
		FolderProjectImporter importer = new FolderProjectImporter(sourcePath);
		// A folder import leaves the project in place, so the destination is the source folder
		// itself.
		importer.setDestinationFolder(sourcePath);
		this.getImportWizard().setProjectImporter(importer);
		if (fImportMethodControl != null)
		{
			fImportMethodControl.setControlsEnabled(false);
		}
		fProjectFolderDirectoryFieldEditor.setEnabled(true, fFileSelectionArea);
		fArchiveFileFieldEditor.setEnabled(false, fFileSelectionArea);
		fArchiveFileFieldEditor.getLabelControl(fFileSelectionArea).setEnabled(true);
		this.setPageComplete(this.validatePage());
	}

	/**
	 * Create the top portion of the composite for this wizard.
	 * 
	 * @param parent
	 *            The Composite to build onto
	 */
	protected void createSourceControls(Composite parent)
	{
		// Controls around the location of the project.

		// Source selector
		Composite projectArea = new Composite(parent, SWT.NONE);

		GridData projectAreaGridData = new GridData(GridData.FILL_HORIZONTAL);
		projectAreaGridData.horizontalSpan = 2;
		projectArea.setLayoutData(projectAreaGridData);
		projectArea.setLayout(new GridLayout(1, false));

		GridData fileSelectionData = new GridData(GridData.FILL_HORIZONTAL);
		fFileSelectionArea = new Group(projectArea, SWT.NONE);
		fFileSelectionArea.setText(Messages
				.getString("ImportWizardPage.importProjectGroup")); //$NON-NLS-1$
		fFileSelectionArea.setLayoutData(fileSelectionData);

		fFileRadio = new Button(fFileSelectionArea, SWT.RADIO);
		fFileRadio.addSelectionListener(new SelectionListener()
		{

			public void widgetDefaultSelected(SelectionEvent e)
			{
				// nothing to do
			}

			public void widgetSelected(SelectionEvent e)
			{
				fileRadioSelected();
			}

		});
		fFileRadio.setText(Messages.getString("import.page.selectFile")); //$NON-NLS-1$

		fArchiveFileFieldEditor = new FileFieldEditor("fileSelect", "", //$NON-NLS-1$ //$NON-NLS-2$
				fFileSelectionArea);
		fArchiveFileFieldEditor
				.setFileExtensions(IFXPConstants.FXP_EXTENSION_FILTER);

		GridData archiveFileData = new GridData(SWT.FILL, SWT.CENTER, true,
				false);
		archiveFileData.horizontalIndent = 35;
		fArchiveFileFieldEditor.getTextControl(fFileSelectionArea)
				.setLayoutData(archiveFileData);

		fFolderRadio = new Button(fFileSelectionArea, SWT.RADIO);
		fFolderRadio.setText(Messages
				.getString("ImportWizardPage.projectFolder")); //$NON-NLS-1$
		fFolderRadio.addSelectionListener(new SelectionListener()
		{

			public void widgetDefaultSelected(SelectionEvent e)
			{
				// nothing to do
			}

			public void widgetSelected(SelectionEvent e)
			{
				folderRadioSelected();
			}

		});

		fProjectFolderDirectoryFieldEditor = new DirectoryFieldEditor(
				"folderSelect", //$NON-NLS-1$
				"", //$NON-NLS-1$
				fFileSelectionArea);
		GridData folderData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		folderData.horizontalIndent = 35;
		fProjectFolderDirectoryFieldEditor.getTextControl(fFileSelectionArea)
				.setLayoutData(folderData);

		GridLayout fileSelectionLayout = new GridLayout();
		fileSelectionLayout.numColumns = 4;
		fileSelectionLayout.makeColumnsEqualWidth = false;
		fileSelectionLayout.marginWidth = 0;
		fileSelectionLayout.marginHeight = 0;
		fFileSelectionArea.setLayout(fileSelectionLayout);
	}

	/**
	 * Create or refresh the import method controls for the current archive
	 * importer, showing progress while the archive is inspected.
	 * 
	 * @param isArchive
	 *            If set to <true> and the archive is valid, the panel to
	 *            manage import from archive is created or refreshed.
	 */
	protected void createImportMethodControlGroup(final boolean isArchive)
	{
		// Callers must set the project importer first. In the valid-archive case the importer is
		// cast to ArchivedProjectImporter.
		assert this.getImportWizard().getProjectImporter() != null;

		IRunnableWithProgress updateControls = new IRunnableWithProgress()
		{
			/**
			 * This is used to display a progress monitor while gathering import
			 * information
			 * 
			 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
			 */
			public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException
			{
				String taskName = Messages.getString("import.page.inspecting");
				// The task is not split into steps; the monitor only signals that work is in
				// progress.
				monitor.beginTask(taskName, 100);

				// If importing from archive and it is valid, display the extra
				// options for archive extraction
				if (isArchive && knownValidArchive)
				{
					// The control is built once, on the first valid archive. Later archives reuse
					// it by swapping the importer and refreshing its project list.
					if (fImportMethodControl == null)
					{
						fImportMethodControl = new ImportMethodControl(
								fImportArea, (ArchivedProjectImporter) getImportWizard()
										.getProjectImporter(), monitor);
						fImportMethodControl.addObserver(ImportWizardPage.this);
						String extractToLocation = fImportMethodControl
								.getExtractToLocation();
						if (extractToLocation == null)
						{
							extractToLocation = fImportMethodControl
									.getDefaultExtractToLocation();
						}
						getImportWizard().getProjectImporter()
								.setDestinationFolder(
										new Path(extractToLocation));
					}
					else
					{
						AbstractProjectImporter importer = ImportWizardPage.this
								.getImportWizard().getProjectImporter();
						if (importer instanceof ArchivedProjectImporter)
						{
							String extractToLocation = fImportMethodControl
									.getExtractToLocation();
							if (extractToLocation != null)
							{
								importer.setDestinationFolder(new Path(
										extractToLocation));
							}
							fImportMethodControl
									.setImporter((ArchivedProjectImporter) importer);
							fImportMethodControl.projectChanging(monitor);
							fImportMethodControl.setControlEnablement();
						}
						else
						{
							assert false;
						}
					}
				}

				monitor.done();
				validatePage();
			}
		};

		try
		{
			// Runs in the UI thread without cancel, because the runnable creates and changes
			// widgets.
			getContainer().run(false, false, updateControls);
		}
		catch (InvocationTargetException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}
		catch (InterruptedException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}
	}

	/**
	 * Create the lower portion of this wizard that contains import options.
	 * 
	 * @param parent
	 *            The parent Composite for the options control.
	 */
	protected void createImportMethodControls(Composite parent)
	{
		// Controls around the import mechanism.
		fImportArea = new Composite(parent, SWT.NONE);

		GridData projectAreaGridData = new GridData(GridData.FILL_HORIZONTAL);
		projectAreaGridData.horizontalSpan = 2;
		projectAreaGridData.verticalIndent = 10;
		fImportArea.setLayoutData(projectAreaGridData);

		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 0;
		fImportArea.setLayout(gridLayout);
	}

	protected boolean validatePage()
	{
		boolean ret = false;

		// The page stays incomplete until the user has edited a path field, so the empty fields at
		// startup show no errors.
		if (bUserHasInteracted)
		{
			AbstractProjectImporter importer = getImportWizard()
					.getProjectImporter();

			if (fFileRadio.getSelection() && importer != null)
			{
				// Validate the page
				this.resetErrorStatus();

				ret = importer.validate(this);

				// Check the import method sub-panel, if it exists
				if (fImportMethodControl != null)
				{
					// import destination might have changed, so update extract
					// location
					if (!fFolderRadio.getSelection())
					{
						// When overwriting the only project in the archive, the extract location
						// is forced to that project's current location.
						if (fImportMethodControl.isOverwritingAllProjects()
								&& fImportMethodControl.getImportDecisions()
										.size() == 1)
						{

							// if overwriting, the extract location is not
							// usable
							fImportMethodControl
									.setNewProjectControlsEnabled(false);

							// in this case, there is just a single import in
							// the Map
							Map<String, IFlexBasedProject> replacements = fImportMethodControl
									.getImportDecisions()
									.getProjectReplacements();
							IProject toOverwrite = replacements.values()
									.iterator().next().getProject();
							String extractLocation = toOverwrite.getLocation()
									.toOSString();
							String extractToLocation = fImportMethodControl
									.getExtractToLocation();
							if (extractToLocation != null
									&& !extractToLocation
											.equals(extractLocation))
							{
								fImportMethodControl
										.setExtractToLocation(toOverwrite
												.getLocation().toOSString());
							}
						}
						else if (!fImportMethodControl
								.hasModifiedExtractToLocation())
						{
							fImportMethodControl.resetExtractLocation();
						}
					}

					if (ret)
					{
						if (fImportMethodControl.isImportingNew())
						{
							ret &= validateArchiveExtractText(fArchiveFileFieldEditor
									.getStringValue());
						}
						else if (fImportMethodControl.isImportingIntoExisting())
						{
							ret &= validateIntoExistingDestination();
						}
						else if (fImportMethodControl.isOverwriting())
						{
							this.setMessage(Messages
									.getString("import.page.warning.overwrite2"),
									IMessageProvider.WARNING); //$NON-NLS-1$
						}
					}
				}
			}

			// validation of choices is complete, so let the importer do its
			// thing
			if (ret && importer instanceof ArchivedProjectImporter)
			{
				((ArchivedProjectImporter) importer)
						.setIsFixingFontEmbeds(fImportMethodControl
								.isFixingFontEmbeds());
				((ArchivedProjectImporter) importer)
						.setImportDecisions(fImportMethodControl
								.getImportDecisions());
			}
			else if (fFolderRadio.getSelection()
					&& importer instanceof FolderProjectImporter)
			{
				resetErrorStatus();

				importer.setDestinationFolder(new Path(
						fProjectFolderDirectoryFieldEditor.getStringValue()));
				ret = importer.validate(this);
			}
		}

		return ret;
	}

	protected void resetErrorStatus()
	{
		this.setMessage(null, IMessageProvider.ERROR);
		this.setMessage(null, IMessageProvider.WARNING);
		this.setMessage(null, IMessageProvider.INFORMATION);
	}

	/**
	 * Clean up this panel before shutting down.
	 */
	public void dispose()
	{
		if (fArchiveFileFieldEditor != null)
		{
			fArchiveFileFieldEditor.dispose();
		}
		if (fFileRadio != null)
		{
			fFileRadio.dispose();
		}
		if (fFileSelectionArea != null)
		{
			fFileSelectionArea.dispose();
		}
		// This tests fFileRadio before disposing of fFolderRadio, so the folder radio is disposed
		// of whenever the file radio exists.
		if (fFileRadio != null)
		{
			fFolderRadio.dispose();
		}
		if (fImportArea != null)
		{
			fImportArea.dispose();
		}
		if (fProjectFolderDirectoryFieldEditor != null)
		{
			fProjectFolderDirectoryFieldEditor.dispose();
		}
		if (fImportMethodControl != null)
		{
			fImportMethodControl.dispose();
		}
		super.dispose();
	}

	/**
	 * Gets the wizard.
	 * 
	 * @return The ImportWizard for this page.
	 */
	ImportWizard getImportWizard()
	{
		return (ImportWizard) this.getWizard();
	}

	/**
	 * @see org.eclipse.jface.wizard.WizardPage#getNextPage()
	 */
	public IWizardPage getNextPage()
	{
		// A next page is offered only when the importer found path variables to resolve. Otherwise
		// this page is the last one.
		if (getImportWizard() != null
				&& getImportWizard().getProjectImporter() != null
				&& getImportWizard().getProjectImporter().fPathVariables != null
				&& getImportWizard().getProjectImporter().fPathVariables.length != 0)
		{
			return getImportWizard().getNextPage(this);
		}
		return null;
	}

	/**
	 * Sets an error message for display in the dialog.
	 * 
	 * @param errorMessage
	 *            An error message to display. Pass null to clear the error
	 *            display.
	 */
	public void setErrorMessage(String errorMessage)
	{
		this.setMessage(errorMessage, IMessageProvider.ERROR);
	}

	/**
	 * Modify the source archive file text.
	 * 
	 * @param bIsArchive
	 *            This should be set to <true> if controls managing archive
	 *            import are to be added else set to <false> for removing those
	 *            controls
	 * @param locationOfArchive
	 *            The name of the source archive file
	 */
	protected void modifyArchiveFileText(boolean bIsArchive,
			String locationOfArchive)
	{
		try
		{
			bUserHasInteracted = true;

			Path sourcePath = new Path(locationOfArchive);
			File sourceFXP = sourcePath.toFile();

			AbstractProjectImporter importer = createProjectImporter(sourcePath);

			// The method controls are built before the static archive flags are refreshed further
			// down. This relies on validateArchivePath having already set knownValidArchive.
			if (this.validateArchivePath(sourcePath, importer) && bIsArchive)
			{
				// add controls to manage the archive import
				this.createImportMethodControlGroup(true);
				if (importer instanceof ArchivedProjectImporter)
				{
					((ArchivedProjectImporter) importer)
							.setImportDecisions(fImportMethodControl
									.getImportDecisions());
				}
			}
			else if (fImportMethodControl != null)
			{
				fImportMethodControl.resetControl();
			}

			if (sourceFXP != null && sourceFXP.exists())
			{
				knownValidArchive = FXPUtility.isValidFXP(sourceFXP);
				numProjectsInFXP = knownValidArchive ? FXPUtility
						.getNumProjects(sourceFXP) : 0;
			}
			else
			{
				knownValidArchive = false;
				numProjectsInFXP = 0;
			}

			setPageComplete(this.validatePage());

			// Reset the extract location when the archive holds several
			// projects or the user has changed it
			if (fImportMethodControl != null
					&& (numProjectsInFXP > 1 || fImportMethodControl
							.hasModifiedExtractToLocation()))
			{
				fImportMethodControl.resetExtractLocation();
			}

			// Only check this if the page is complete.
			if (this.isPageComplete())
			{
				this.validateArchiveExtractText(locationOfArchive);
			}
		}
		catch (FXPException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}
	}

	/**
	 * Creates a new instance of the appropriate project importer from the
	 * current selections.
	 * 
	 * @param sourcePath
	 *            This should point to a directory containing the project or to
	 *            an archive file
	 * @return The newly created project importer
	 */
	protected AbstractProjectImporter createProjectImporter(IPath sourcePath)
	{
		// The choice follows the radio buttons, not the passed path, which is overwritten in both
		// branches.
		boolean isArchived = !fFolderRadio.getSelection();
		AbstractProjectImporter projectImporter = null;

		if (isArchived)
		{
			sourcePath = new Path(fArchiveFileFieldEditor.getStringValue());
			// An archive that is not a valid FXP falls back to the legacy importer.
			knownValidArchive = FXPUtility.isValidFXP(sourcePath.toFile());
			if (knownValidArchive)
			{
				projectImporter = new ArchivedProjectImporter(sourcePath);
			}
			else
			{
				knownValidArchive = false;
				projectImporter = new LegacyArchiveImporter(sourcePath);
			}

		}
		else
		{
			sourcePath = Path.fromOSString(fProjectFolderDirectoryFieldEditor
					.getStringValue());
			projectImporter = new FolderProjectImporter(sourcePath);
			projectImporter.setDestinationFolder(sourcePath);
		}

		assert projectImporter != null;
		if (projectImporter instanceof ArchivedProjectImporter)
		{
			((ArchivedProjectImporter) projectImporter)
					.setProjectUUIDs(knownValidArchive);
		}
		this.getImportWizard().setProjectImporter(projectImporter);
		return projectImporter;
	}

	public void modifyText(ModifyEvent e)
	{
		if (bCreationComplete)
		{
			if (e.getSource() == fArchiveFileFieldEditor
					.getTextControl(fFileSelectionArea))
			{
				this.modifyArchiveFileText(!fFolderRadio.getSelection(),
						fArchiveFileFieldEditor.getStringValue());
			}
			else if (e.getSource() == fProjectFolderDirectoryFieldEditor
					.getTextControl(fFileSelectionArea))
			{
				bUserHasInteracted = true;
				this.setPageComplete(this.validatePage());
			}
			reSizeWizard();
		}
	}

	protected void reSizeWizard()
	{
		IWizardContainer container = this.getWizard().getContainer();
		if (container instanceof IWizardContainer2)
		{
			((IWizardContainer2) container).updateSize();
		}
	}

	/**
	 * Checks an import into an existing project. It returns false, with an error message set, for
	 * a bad package name or a type conflict, and true otherwise.
	 */
	boolean validateIntoExistingDestination()
	{
		try
		{
			if (fImportMethodControl != null)
			{
				String importIntoPackage = fImportMethodControl
						.getImportIntoPackage().trim();

				// An empty package only brings up a warning and the page can still complete. A
				// non-empty package must pass the ActionScript package-name check, with '/'
				// treated as '.'.
				if (importIntoPackage.equals(""))
				{ //$NON-NLS-1$
					this.setMessage(Messages
							.getString("import.page.warning.default"), //$NON-NLS-1$
							IMessageProvider.WARNING);
				}
				else
				{
					// Give an error if we don't have a valid package name for a
					// project
					String error = ActionScriptNameValidator
							.validatePackageName(importIntoPackage.replace('/',
									'.'));
					if (error != null)
					{
						this.setErrorMessage(error);
						return false;
					}
				}

				// If we don't have an existing type/file that conflicts with
				// the IPath
				IPath fullPath = fImportMethodControl.getImportIntoLocation();
				// The conflict scan runs only when the target location maps to a workspace
				// container. It then uses the first container found to locate the existing
				// ActionScript or Flex project.
				IContainer[] destContainer = ResourcesPlugin.getWorkspace()
						.getRoot().findContainersForLocation(fullPath);
				if (destContainer != null && destContainer.length > 0)
				{
					// for now, just worry about TLFs since those are the
					// objects that are critical to AS class path
					List<String> typeExtensions = Arrays.asList(new String[]
					{ "fxg", "as", "mxml" });
					File fxpFile = getImportWizard().getProjectImporter()
							.getSourcePath().toFile();
					File fileFromFXP = FXPUtility
							.getFileFromFXP(
									fxpFile,
									ActionScriptProjectDescriptionFile.PROJECT_DESCRIPTION_FILE
											.toString());
					if (fileFromFXP != null)
					{
						IActionScriptProjectSettings actionScriptProjectSettings = ActionScriptProjectSettings
								.getProjectSettingsFromFile(fileFromFXP);
						IPath[] incomingSourceFolders = getCombinedSourceFolders(actionScriptProjectSettings);

						for (IPath p : FXPUtility.getFilePaths(fxpFile))
						{
							IPath appropriateSourceFolder = null;
							// The first source folder that prefixes the archive entry wins, so the
							// main source folder takes priority over the later source path
							// entries.
							for (IPath source : incomingSourceFolders)
							{
								if (source.isPrefixOf(p))
								{
									appropriateSourceFolder = source;
									break;
								}
							}
							// Archive entries that lie outside every declared source folder are
							// never checked for conflicts.
							if (appropriateSourceFolder != null)
							{
								// Strips everything up to and including the matching source folder
								// so that p becomes package-relative. For example,
								// "src/com/x/A.as" with source folder "src" becomes "/com/x/A.as".
								int srcLoc = p.toString().indexOf(
										appropriateSourceFolder.toString());
								if (srcLoc > -1)
								{
									// just get the folder and file
									p = new Path(p
											.toString()
											.substring(
													srcLoc
															+ appropriateSourceFolder
																	.toString()
																	.length()));
								}
								boolean foundConflict = false;
								File file = fullPath.append(p).toFile();
								// Any existing file at the same spot under the target location is
								// a conflict, whatever its type.
								if (file.exists() && file.isFile())
								{
									foundConflict = true;
								}
								else
								{
									if (!foundConflict
											&& p.getFileExtension() != null
											&& typeExtensions.contains(p
													.getFileExtension()))
									{
										IActionScriptProject existingASProject = FlexProjectManager
												.getActionScriptOrFlexProject(destContainer[0]);
										IContainer[] existingSourceContainers = existingASProject
												.getSourceContainers();
										for (IContainer existingSource : existingSourceContainers)
										{
											IPath absoluteDestinationPath = new Path(
													file.getAbsolutePath());
											String projectRelativeDestination = null;
											String packageRelativePath = null;
											IPath projectLoc = existingSource
													.getProject().getLocation();
											if (projectLoc
													.isPrefixOf(absoluteDestinationPath))
											{
												projectRelativeDestination = absoluteDestinationPath
														.toString()
														.substring(
																projectLoc
																		.toString()
																		.length());
												projectRelativeDestination = trimLeadingSeparator(projectRelativeDestination);
												IContainer s = ProjectImportUtility
														.getSourceFolderForProjectRelativePath(
																existingSourceContainers,
																new Path(
																		projectRelativeDestination)
																		.removeLastSegments(1));
												packageRelativePath = projectRelativeDestination
														.substring(s
																.getProjectRelativePath()
																.toString()
																.length());
												packageRelativePath = trimLeadingSeparator(packageRelativePath);
											}
											else
											{
												// This branch handles a destination outside the
												// project's own location. The source container is
												// then looked up among the linked source containers
												// by their file system location.
												IContainer sourceContainerForExternalFile = getSourceContainerForExternalFile(
														existingASProject,
														absoluteDestinationPath);
												IPath sourceLoc = sourceContainerForExternalFile
														.getLocation();
												packageRelativePath = absoluteDestinationPath
														.toString()
														.substring(
																sourceLoc
																		.toString()
																		.length());
											}
											// The packageRelativePath Object may have more folders than just the
											// package since the segment may have been a Folder or File
											IFolder parentPackage = existingSource
													.getFolder(
															new Path(
																	packageRelativePath)
																	.removeLastSegments(1));
											// with this parent package, I can
											// check if the new fxp which has
											// only a single TLF has a compatible
											// name with any of its current
											// files. If so, it is a conflict
											if (parentPackage.exists())
											{
												for (IResource member : parentPackage
														.members())
												{
													if (member instanceof IFile)
													{
														String fileExtension = ((IFile) member)
																.getFileExtension();
														if (fileExtension != null
																&& typeExtensions
																		.contains(fileExtension))
														{
															String existingTypeName = member
																	.getFullPath()
																	.removeFileExtension()
																	.lastSegment();
															// lastSegment() of
															// p is actually the
															// entire name
															// because it is a
															// single TLF
															String incomingTypeName = p
																	.removeFileExtension()
																	.lastSegment();
															if (existingTypeName
																	.equals(incomingTypeName))
															{
																foundConflict = true;
																break;
															}
														}
													}
												}
												if (foundConflict)
												{
													break;
												}
											}
										}
									}
								}

								if (foundConflict)
								{
									String filename = getImportWizard()
											.getProjectImporter()
											.getSourcePath()
											.removeTrailingSeparator()
											.lastSegment();
									setErrorMessage(Messages.format(
											"import.page.error.fxpl.conflicts",
											filename));
									return false;
								}
							}
						}

						// cleanup
						if (fileFromFXP != null)
						{
							// The descriptor file read from the archive is deleted only when the
							// scan finds no conflict; a conflict returns false before this point
							// and leaves the file in place.
							fileFromFXP.delete();
						}
					}
				}
			}
		}
		catch (FXPException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}
		catch (FileNotFoundException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}
		catch (IOException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}
		catch (CoreException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}

		return true;
	}

	private IContainer getSourceContainerForExternalFile(
			IActionScriptProject asProject, IPath absoluteDestinationPath)
	{
		for (IContainer cont : asProject.getSourceContainers())
		{
			if (cont.isLinked())
			{
				IPath contLocation = cont.getLocation();
				if (contLocation.isPrefixOf(absoluteDestinationPath))
				{
					return cont;
				}
			}
		}

		return null;
	}

	/**
	 * Removes at most one leading '/'.
	 */
	private String trimLeadingSeparator(String projectRelativeDestination)
	{
		if (projectRelativeDestination.startsWith("/"))
		{
			return projectRelativeDestination.substring(1);
		}
		else
		{
			return projectRelativeDestination;
		}
	}

	/**
	 * @param settings
	 * @return the main source folder followed by the source path entries
	 */
	private IPath[] getCombinedSourceFolders(
			IActionScriptProjectSettings settings)
	{
		// Order matters: the main source folder comes first, followed by the source path entries
		// in the order the settings give them.
		ArrayList<IPath> paths = new ArrayList<IPath>();
		IPath mainSourceFolder = settings.getMainSourceFolder();
		if (mainSourceFolder != null)
		{
			paths.add(mainSourceFolder);
		}
		for (IClassPathEntry entry : settings.getSourcePath())
		{
			paths.add(new Path(entry.getValue()));
		}

		return paths.toArray(new IPath[0]);
	}

	boolean validateArchiveExtractText(String locationOfArchive)
	{
		// Check the import method sub-panel, if it exists
		if (fImportMethodControl != null)
		{
			boolean shouldValidate = false;
			Path sourcePath = new Path(locationOfArchive);
			File sourceFXP = sourcePath.toFile();
			boolean isValidFXP = knownValidArchive
					|| FXPUtility.isValidFXP(sourceFXP);

			// Only an archive holding at most one project, or one that is missing or not a valid
			// FXP, uses the single extract location. Multi-project archives skip this check and
			// return true.
			if (sourceFXP == null || !sourceFXP.exists() || !isValidFXP
					|| numProjectsInFXP <= 1)
			{
				// not a multi-project fxp, so the extract location applies
				shouldValidate = true;
			}
			else
			{
				return true;
			}

			// Validate the destination location only if we're past the
			// simple
			// cases
			AbstractProjectImporter importer = this.getImportWizard()
					.getProjectImporter();
			if (shouldValidate && importer != null)
			{
				String location = fImportMethodControl.getExtractToLocation();
				if (location != null)
				{
					// Writes the field directly without calling setDestinationFolder. A null
					// location keeps the previous destination.
					importer.fDestinationFolder = new Path(location);
				}
				if (importer.validate(this))
				{
					// Extracting straight into the workspace root is refused. Trailing separators
					// are added to both sides so that "/ws" and "/ws/" compare equal.
					if (location != null
							&& ResourcesPlugin.getWorkspace().getRoot().getLocation()
							.addTrailingSeparator()
							.equals(new Path(location).addTrailingSeparator()))
					{
						this.setErrorMessage(Messages
								.getString("import.page.error.invalidPath.workspaceRoot")); //$NON-NLS-1$
						setPageComplete(false);
						return false;
					}
					else if (location != null && new File(location).exists()
							&& !new File(location).isDirectory())
					{
						this.setErrorMessage(Messages
								.getString("import.page.error.fileExists")); //$NON-NLS-1$
						return false;
					}
					this.setErrorMessage(null);
					setPageComplete(true);

					return true;
				}
				else
				{
					setPageComplete(false);
				}
			}
		}
		else
		{
			return true;
		}

		// This is reached when there is no importer or the importer rejected the destination.
		return false;
	}

	boolean validateArchivePath(IPath sourcePath,
			AbstractProjectImporter importer)
	{
		// This also refreshes the shared knownValidArchive flag. A path that is not an FXP counts
		// as valid only if the importer recognises it as a Flex project.
		knownValidArchive = FXPUtility.isValidFXP(sourcePath.toFile());
		if (!knownValidArchive)
		{
			knownValidArchive = importer.isValidFlexProject(sourcePath);
		}
		return knownValidArchive;
	}

	public void update(Observable o, Object arg)
	{
		setPageComplete(this.validatePage());
	}

}
