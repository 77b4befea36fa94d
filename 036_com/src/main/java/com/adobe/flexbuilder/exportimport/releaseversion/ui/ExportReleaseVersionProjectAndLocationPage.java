/*
 * Lets the user pick a project and application to export as a release version, and hosts a
 * swappable main-content panel that the wizard's UI manager supplies. The constructor picks a
 * starting application and skips library projects. createControl then builds the chooser, fetches
 * the content for the current UI manager (cached per manager), lets it build its controls,
 * restores persisted settings and validates. update receives event ids from the wizard: 1 means
 * the project changed, which may swap the content panel, and any other id is forwarded to the
 * content; both paths revalidate. The chosen application name, or "All", is stored as a persistent
 * property on each project.
 */
package com.adobe.flexbuilder.exportimport.releaseversion.ui;

import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;
import com.adobe.flexbuilder.exportimport.releaseversion.sourcepub.SourcePublishSettings;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.utils.ProjectApplicationChooser;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.EditorUtility.FlexApplicationID;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ExportReleaseVersionProjectAndLocationPage extends
		WizardPage implements IExportReleaseVersionWizardPage {

	/**
	 * Used as the qualifier of the persistent property key; the static block assigns it before the
	 * key is built because static initializers run in textual order.
	 */
	private static final String PLUGIN_NAME;
	private IExportReleaseVersionMainPageContent fMainPageContent;
	static {
		PLUGIN_NAME = FlexBuilderEditorCore.getDefault().getBundle()
				.getSymbolicName();
	}

	/**
	 * Key under which saveSettings stores, per project, the selected application file name or ALL.
	 */
	private final static QualifiedName PROPERTY_EXPORT_RELEASE_APP = new QualifiedName(
			PLUGIN_NAME, "ExportReleaseApp");

	/**
	 * Stored instead of a file name when every application in the project is selected.
	 */
	private final static String ALL = "All";
	
	private Composite mainContentComposite;

	public ProjectApplicationChooser projectApplicationChooser;
	private FlexApplicationID initialApplication;
	private boolean isValidExportFolder;
	/**
	 * Maps each UI manager to its content so getMainPageContent is asked only once per manager;
	 * reusing the same object is what lets selectedProjectChanged detect "no change" with equals.
	 */
	private HashMap<IExportReleaseVersionUIManager, IExportReleaseVersionMainPageContent> fCacheMainPageContents;

	public ExportReleaseVersionProjectAndLocationPage(String pageName,
			IFile initialApp) {
		super(pageName);

		setTitle(FlexProjectUI
				.getString("ExportReleaseVersionWizard.title"));
		setDescription(FlexProjectUI
				.getString("ExportReleaseVersionWizard.description"));

		if (initialApp != null) {
			// Pairs the given file with the project that owns it.
			this.initialApplication = new FlexApplicationID(FlexProjectManager
					.getActionScriptOrFlexProject(initialApp), initialApp);
		} else {
			// select the last selected application in the editor
			this.initialApplication = EditorUtility.getSelectedApplication();
		}

		// if that wasn't the case, select the first AS project
		if (this.initialApplication == null) {
			// The first project may be a library project, which the check below replaces.
			IActionScriptProject[] asProjects = FlexProjectManager
					.getActionScriptAndFlexProjects();

			if (asProjects.length > 0) {
				this.initialApplication = new FlexApplicationID(
						asProjects[0], asProjects[0].getMainApplication());
			}
		}
		
		// Library projects can't be exported; fall back to the first
		// non-library project
		if (this.initialApplication != null
				&& this.initialApplication.getProject() instanceof IFlexLibraryProject) {
			// Cleared first so that, if every project is a library, initialApplication stays null
			// and validate reports that no projects exist.
			this.initialApplication = null;
			IActionScriptProject[] asProjects = FlexProjectManager
					.getActionScriptAndFlexProjects();

			for (int i = 0; i < asProjects.length; i++) {
				if (!(asProjects[i] instanceof IFlexLibraryProject)) {
					this.initialApplication = new FlexApplicationID(
							asProjects[i], asProjects[i].getMainApplication());
					break;
				}
			}
		}
		
		fCacheMainPageContents = new HashMap<IExportReleaseVersionUIManager, IExportReleaseVersionMainPageContent>();
	}

	/**
	 * Supplies the chooser's project list: only non-null, accessible, non-library projects, in the
	 * order FlexProjectManager returns them.
	 */
	private IProject[] getAllFlexProjects() {
		IActionScriptProject[] asProjects = FlexProjectManager
		.getActionScriptAndFlexProjects();

		ArrayList<IProject> projects = new ArrayList<IProject>(asProjects.length);
		
		for (int i = 0; i < asProjects.length; i++) {
			IProject project = asProjects[i].getProject();
			
			if (project != null && project.isAccessible()
							&& !(asProjects[i] instanceof IFlexLibraryProject)) {
				projects.add(project);
			}
		}
		
		return projects.toArray(new IProject[projects.size()]);
	}

	private void createAppSelectionControls(Composite parent) {
		Composite selectionArea = new Composite(parent, SWT.NONE);

		GridData selectionData = new GridData(GridData.FILL_HORIZONTAL);
		selectionArea.setLayoutData(selectionData);

		GridLayout selectionLayout = new GridLayout();
		selectionLayout.numColumns = 3;
		selectionLayout.makeColumnsEqualWidth = false;
		selectionArea.setLayout(selectionLayout);

		// Overrides populateProjects so the chooser never offers library or inaccessible projects.
		projectApplicationChooser = new ProjectApplicationChooser(
				selectionArea) {
			protected IProject[] populateProjects() {
				return getAllFlexProjects();
			}
		};
		
		if (initialApplication != null) {
			projectApplicationChooser.setProject(initialApplication.getProject());
			projectApplicationChooser.setApplication(initialApplication.getApplication().getName());
		}

		projectApplicationChooser
				.setChangeHandler(new ProjectApplicationChooser.ChangeHandler() {
					public void projectChanged(IActionScriptProject newProject) {
						// Event id 1 marks a project change and 2 an application change; update
						// gives id 1 special handling. The application event passes the chooser's
						// current IFile, not the name string.
						getExportWizard().notifyChange(1, newProject);
					}

					public void applicationChanged(String newApplication) {
						getExportWizard().notifyChange(2, getApplication());
					}
				});
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);

		Composite topLevel = new Composite(parent, SWT.NONE);
		topLevel.setLayout(new GridLayout());
		topLevel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.GRAB_HORIZONTAL));
		topLevel.setFont(parent.getFont());

		createAppSelectionControls(topLevel);
		// Null when the wizard has no UI manager; every content step below is then skipped.
		fMainPageContent = getPageContent();
		if (fMainPageContent != null) {
			fMainPageContent.setWizardPage(this);
		}
		
		// Empty label used as vertical spacing between the chooser and the content area.
		new Label(topLevel, SWT.NONE);
		
		mainContentComposite = new Composite(topLevel, SWT.NONE);
		mainContentComposite.setLayout(new GridLayout());
		mainContentComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL
			| GridData.GRAB_HORIZONTAL));
		mainContentComposite.setFont(parent.getFont());
		
		if (fMainPageContent != null) {
			fMainPageContent.createControls(mainContentComposite);	
		}
        
        new Label(topLevel, SWT.NONE);
        
        if (fMainPageContent != null) {
        	fMainPageContent.initialize();
        }
		
		// Runs after the content is initialized so its loadSettings sees created controls;
		// validate then reflects the restored values.
		loadSettings();
		validate();
		if (initialApplication != null) {
			// Show the page without validation messages at first
			if (!isPageComplete() || getMessage() == null) {
				setErrorMessage(null);
				setMessage(null);
			}
		}

		setControl(topLevel);
	}

	public boolean checkedForOverwrite() {
		return fMainPageContent.checkedForOverwrite();
	}

	/**
	 * @return The selected application, or null if the chooser hasn't been created
	 */
	public IFile getApplication() {
		if (projectApplicationChooser == null) {
			return null;
		}
		return projectApplicationChooser.getApplication();
	}
	
	/**
	 * @return The selected application's name, or null if the chooser hasn't been created
	 */
	public String getApplicationName() {
		if (projectApplicationChooser == null) {
			return null;
		}
		return projectApplicationChooser.getApplicationName();
	}
	
	/**
	 * Returns every application of the project when "all" is selected, otherwise a one-element
	 * array holding the current selection.
	 */
	public IFile [] getApplications() {
		if (projectApplicationChooser.getAllApplicationsSelected()) {
			return projectApplicationChooser.getAllApplications();
		}
		return new IFile[] {projectApplicationChooser.getApplication()};
	}
	

	public IPath getBuildOutputFolderPath() {
		return fMainPageContent.getBuildOutputFolderPath();
	}

	/**
	 * @return The export destination.
	 */
	public IPath getDestination() {
		return fMainPageContent.getDestination();
	}

	public boolean getExportFolderValid() {
		return isValidExportFolder;
	}

	/**
	 * Assumes this page always belongs to an ExportReleaseVersionWizard.
	 */
	private ExportReleaseVersionWizard getExportWizard() {
		return (ExportReleaseVersionWizard) getWizard();
	}

	public IApolloBuildTargetSettings.IPackageType getPackageType() {
		return fMainPageContent.getSelectedPackage();
	}
	
	/**
	 * Reads the wizard's current UI manager on each call, so the returned content changes when the
	 * manager changes.
	 */
	private IExportReleaseVersionMainPageContent getPageContent() {
		IExportReleaseVersionUIManager manager = ((ExportReleaseVersionWizard) getWizard())
				.getUIManager();

		if (manager == null) {
			return null;
		}

		if (!fCacheMainPageContents.containsKey(manager)) {
			fCacheMainPageContents.put(manager, manager.getMainPageContent());
		}

		return fCacheMainPageContents.get(manager);
	}

	/**
	 * @return The project to package.
	 */
	public IActionScriptProject getProject() {
		return projectApplicationChooser.getProject();
	}
	
	public boolean isRequirePackaging() {
		return fMainPageContent.isRequirePackaging();
	}
	
	public SourcePublishSettings getSourcePublishSettings() {
		return fMainPageContent.getSourcePublishSettings();
	}
	
	/**
	 * Restores the selection saved by saveSettings: ALL selects every application, a name selects
	 * that one, and a missing or empty value leaves the chooser unchanged. If reading the property
	 * throws, the content's loadSettings is skipped too, since it shares the try block.
	 */
	public void loadSettings() {
		IActionScriptProject asProject = getProject();

		if (asProject != null) {
			IProject project = asProject.getProject();
			try {
				String value = project
						.getPersistentProperty(PROPERTY_EXPORT_RELEASE_APP);
				if (value != null && value.length() > 0) {
					if (value.equals(ALL)) {
						projectApplicationChooser.setAllApplications();
					} else {
						projectApplicationChooser.setApplication(value);
					}
				}
				
				fMainPageContent.loadSettings();
				
			} catch (CoreException e) {
				GlobalLog
						.log(
								"Couldn't load export release version dialog settings",
								e);
			}
		}
	}

	/**
	 * Saves the content's settings first, then records the application choice on the selected
	 * project; nothing is saved when no project is selected.
	 */
	public void saveSettings() throws CoreException {
		IActionScriptProject asProject = getProject();

		if (asProject != null) {
			fMainPageContent.saveSettings();
			
			IProject project = asProject.getProject();
			String appName;
			if (projectApplicationChooser.getAllApplicationsSelected()) {
				appName = ALL;
			} else {
				appName = projectApplicationChooser.getApplicationFileName();
			}
			project.setPersistentProperty(PROPERTY_EXPORT_RELEASE_APP, appName);
		}
	}

	/**
	 * When the new project maps to different content, the old controls and content are disposed
	 * and the new content is built in the same composite. Otherwise the existing content just
	 * receives event 1. Both paths reload the settings for the new project.
	 */
	public void selectedProjectChanged(IActionScriptProject project) {
		IExportReleaseVersionMainPageContent mainPageContent = getPageContent();
		if (!mainPageContent.equals(fMainPageContent)) {
			// Before switching main page contents,
			// dispose the old content's controls
			for (Control child : mainContentComposite
					.getChildren()) {
				if (!child.isDisposed()) {
					child.dispose();
				}
			}
			fMainPageContent.dispose();
			fMainPageContent = mainPageContent;
			fMainPageContent.setWizardPage(this);
			fMainPageContent
					.createControls(mainContentComposite);
			fMainPageContent.initialize();
		} else {
			fMainPageContent.update(1,
					project);
		}
		
		loadSettings();
		
		// Re-lays out the parent so the replaced or updated controls get their new size.
		mainContentComposite.getParent().layout();
	}

	/**
	 * Every event, including project changes, ends in validate so the page state matches the new
	 * selection.
	 */
	public void update(int eventId, Object data) {
		if (eventId == 1) {
			selectedProjectChanged((IActionScriptProject) data);
		} else {
			fMainPageContent.update(eventId, data);
		}
		validate();
	}

	/**
	 * Checks in order: no exportable project, empty destination, then the content's status,
	 * returning at the first error. A WARNING status keeps its message yet still marks the page
	 * complete. Any other non-OK severity that is not ERROR shows nothing and also completes the
	 * page. The noProjects branch leaves isValidExportFolder unchanged.
	 */
	public void validate() {
		setMessage(null);
		if (initialApplication == null) {
			setErrorMessage(FlexProjectUI
					.getString("ExportReleaseVersionWizard.error.noProjects"));
			setPageComplete(false);
			return;
		}

		if (getDestination().isEmpty()) {
			setErrorMessage(FlexProjectUI
					.getString("ExportReleaseVersionWizard.error.noExportFolder"));
			setPageComplete(false);
			isValidExportFolder = false;
			return;
		}

		IStatus status = fMainPageContent.validate();
		if (!status.isOK()) {
			if (status.getSeverity() == IStatus.WARNING) {
				setMessage(status.getMessage(), IMessageProvider.WARNING);
			} else if (status.getSeverity() == IStatus.ERROR) {
				setErrorMessage(status.getMessage());
				setPageComplete(false);
				isValidExportFolder = false;
				return;
			}
		}

		isValidExportFolder = true;
		setErrorMessage(null);
		setPageComplete(true);
	}
}
