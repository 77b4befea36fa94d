/*
 * Builds the SWT controls for editing an ActionScript or Flex project's build paths and reads the
 * edited values back as paths and settings. createBuildPathsUI must run first: it creates the
 * tabbed source-path and library-path lists (plus class and resource tabs for library projects),
 * then the source folder, main application, output folder and root URL rows, then calls
 * initializeValues to fill them from the project. The pane is an Observable, and each control's
 * change callback calls fireEvent with one of the ID_ constants so that observers learn which
 * field changed. Four flags record whether the list-based settings were edited since the last
 * initializeValues. Source folder browsing uses an inner tree dialog that also lets the user
 * rename folders in place or create one.
 */
package com.adobe.flexbuilder.editors.common.ui.project.utils;


import com.adobe.flexide.editorcore.ui.controls.EnablingComposite;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.editors.common.ui.project.dialogs.ASFileSelectionDialog;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.PathUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * A UI component that shows information about an action script
 * project's build configuration.
 * 
 */
public class BuildPathsPropertiesPane extends Observable
{
	/**
	 * Tree selection dialog whose validator rejects an empty selection or a pending invalid
	 * rename. It adds a text cell editor for renaming folders in place and a New button that
	 * creates a folder under the selected container.
	 */
	private class FolderSelectionDialog extends ElementTreeSelectionDialog
	{
		/**
		 * Created in createDialogArea; the selection validator reads its error message, so it
		 * relies on createDialogArea having run before validation.
		 */
		private TextCellEditor fEditor;

		/**
		 * Lets the user rename folders in place in the folder selection tree.
		 */
		private class FolderCellModifier implements ICellModifier
		{
			/**
			 * Unwraps a TreeItem to its data first. Only folders that are accessible, have
			 * resource attributes and are not read-only may be renamed; projects and any other
			 * element return false.
			 */
			public boolean canModify(Object element, String property)
			{
				if (element instanceof TreeItem)
				{
					TreeItem item = (TreeItem)element;
					element = item.getData();
				}
				if (element instanceof IProject)
				{
					// cannot rename the root element in a tree-table
					return false;
				}
				else if (element instanceof IFolder)
				{
					IFolder folder = (IFolder)element;
					if (folder.isAccessible())
					{
						ResourceAttributes attr = folder.getResourceAttributes();
						if (attr != null && !attr.isReadOnly())
						{
							return true;
						}
					}
					return false;
				}
				return false;
			}

			/**
			 * Supplies the folder's current name as the editor's starting text, or null for
			 * anything that is not an IFolder.
			 */
			public Object getValue(Object element, String property)
			{
				if (element instanceof IFolder)
				{
					IFolder folder = (IFolder)element;
					return folder.getName();
				}
				else
				{
					return null;
				}
			}

			/**
			 * Renames by moving the folder to a sibling path. Example: folder /proj/src renamed to
			 * "lib" gives removeLastSegments(1) = /proj, then append = /proj/lib. Non-string or
			 * empty values, other properties and an unchanged name do nothing.
			 */
			public void modify(Object element, String property, Object value)
			{
				if (value != null && value instanceof String)
				{
					if ((((String)value).length() > 0) && property.equals(NAME))
					{
						if (element instanceof TreeItem)
						{
							TreeItem item = (TreeItem)element;
							element = item.getData();
						}
						if (element instanceof IFolder)
						{
							IFolder folder = (IFolder)element;
							if (!folder.getName().equals(value))
							{
								IPath newPath = folder.getFullPath().removeLastSegments(1);
								newPath = newPath.append((String)value);
								try
								{
									// Moves with force and keep-history both true and no progress
									// monitor.
									folder.move(newPath, true, true, null);
								}
								catch (CoreException e)
								{
									// CORE exception won't occur this is due to validation
									assert (false);
									return;
								}
								getTreeViewer().setSelection(getTreeViewer().getSelection());
							}
						}
					}
				}
			}
			
			/**
			 * The sole column property; modify acts only when the property equals it, and
			 * createDialogArea registers it on the tree so the cell editor edits this property.
			 */
			static final String NAME = "name";
		}

		public FolderSelectionDialog(Shell parent, ILabelProvider labelProvider,
				ITreeContentProvider contentProvider)
		{
			super(parent, labelProvider, contentProvider);
			// Returns an error when nothing is selected, the cell editor's error message when it
			// has one, and otherwise an OK status with an empty message.
			setValidator(new ISelectionStatusValidator() {

				public IStatus validate(Object[] selection)
				{
					if (selection.length == 0)
					{
						return createStatus(FlexProjectUI
								.getString("FolderSelectionDialog.error.noFolderSelected"),
								IStatus.ERROR); //$NON-NLS-1$
					}

					IStatus status = (fEditor.getErrorMessage() == null) ? Status.OK_STATUS
							: createStatus(fEditor.getErrorMessage(), IStatus.ERROR);
					if (!status.isOK())
					{
						return status;
					}

					return createStatus("", IStatus.OK);
				}
			});
		}

		/**
		 * Wraps a message and severity in a Status owned by the FlexProjectCore bundle, with the
		 * fixed code shown and no exception.
		 */
		private IStatus createStatus(String message, int severity)
		{
			return new Status(severity, FlexProjectCore.getDefault().getBundle().getSymbolicName(),
					43, message, null);
		}

		/**
		 * After the superclass builds the tree, attaches one text cell editor with its validator
		 * and listener, plus the cell modifier; without the column properties the viewer would not
		 * link the editor to NAME.
		 */
		protected Control createDialogArea(Composite parent)
		{
			Composite composite = (Composite)super.createDialogArea(parent);

			TreeViewer tree = getTreeViewer();

			fEditor = new TextCellEditor(tree.getTree());

			tree.setCellEditors(new CellEditor[] { fEditor });
			fEditor.setValidator(new ICellEditorValidator() {

				// Returns null when the name is acceptable, otherwise a message. It first applies
				// the workspace's folder name rules, then rejects a name already used by another
				// resource in the selected container's parent. A non-string value is treated as
				// valid.
				public String isValid(Object value)
				{
					if (value != null && value instanceof String)
					{
						String name = (String)value;
						IWorkspace workspace = ResourcesPlugin.getWorkspace();

						IStatus status = workspace.validateName(name, IResource.FOLDER);
						if (!status.isOK())
						{
							return status.getMessage();
						}

						IStructuredSelection selection = (IStructuredSelection)getTreeViewer()
								.getSelection();
						if (selection != null)
						{
							Object selected = selection.getFirstElement();
							if (selected instanceof IContainer)
							{
								IContainer parent = ((IContainer)selected).getParent();
								// The selected container itself is excluded, so retyping its own
								// name passes. Example: with /proj/src selected, typing "bin"
								// fails if /proj/bin exists, while typing "src" resolves to the
								// selected folder and is accepted.
								if ((parent != null) && parent.exists(new Path(name))
										&& !parent.getFolder(new Path(name)).equals(selected))
								{
									return MessageFormat.format(
											FlexProjectUI
													.getString("FolderSelectionDialog.error.fileOrfolderWithNameAlreadyExists"), //$NON-NLS-1$
											new Object[] { name });
								}
							}
						}
					}
					return null;
				}
			});
			// Each editor event re-runs the dialog's status check, so the OK button follows the
			// validator while the user types, applies or cancels.
			fEditor.addListener(new ICellEditorListener() {

				public void cancelEditor()
				{
					updateOKStatus();
				}

				public void editorValueChanged(boolean oldValidState, boolean newValidState)
				{
					updateOKStatus();
				}

				public void applyEditorValue()
				{
					updateOKStatus();
				}
			});
			tree.setCellModifier(new FolderCellModifier());
			tree.setColumnProperties(new String[] { FolderCellModifier.NAME });
			return composite;
		}

		protected void createButtonsForButtonBar(Composite parent)
		{
			// Created before the superclass call so the New button precedes OK and Cancel in the
			// button bar.
			Button newButton = createButton(parent, IDialogConstants.CLIENT_ID + 1, FlexProjectUI
					.getString("BuildPathsPropertyPage.newLabel"), false); //$NON-NLS-1$
			newButton.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e)
				{
					IStructuredSelection selection = (IStructuredSelection)getTreeViewer().getSelection();
					if (selection != null)
					{
						Object selected = selection.getFirstElement();
						if (selected instanceof IContainer)
						{
							IContainer parent = (IContainer)selected;
							// Always creates a child named "src" under the selected container. If
							// that fails, the stack trace is printed and the tree is still
							// expanded and selects the folder handle.
							IFolder newFolder = parent.getFolder(new Path("src"));
							try
							{
								newFolder.create(true, true, null);
							}
							catch (CoreException e1)
							{
								e1.printStackTrace();
							}
							getTreeViewer().setExpandedState(selected, true);
							getTreeViewer().setSelection(new StructuredSelection(newFolder));
						}
					}
				}
			});
			super.createButtonsForButtonBar(parent);
		}

	}
	/**
	 * Set by the observers and by refreshClasses, cleared at the end of initializeValues, and read
	 * through hasClassPathChanged.
	 */
	protected boolean classPathChanged;

	protected boolean libPathChanged;

	protected boolean classesChanged;

	protected boolean resourcesChanged;

	/**
	 * Passed as the notifyObservers argument so observers can tell which field changed; the eight
	 * values are distinct.
	 */
	public static final Integer ID_CLASSPATH = new Integer(1);

	public static final Integer ID_LIBRARY_PATH = new Integer(2);

	public static final Integer ID_CLASSES = new Integer(3);

	public static final Integer ID_OUTPUT_FOLDER = new Integer(4);

	public static final Integer ID_RESOURCES = new Integer(5);

	public static final Integer ID_SOURCE_FOLDER = new Integer(6);

	public static final Integer ID_MAIN_APPLICATION_FILE = new Integer(7);

	public static final Integer ID_ROOT_URL = new Integer(8);

	/**
	 * Parent shell for every dialog this pane opens.
	 */
	private Shell shell;

	private IActionScriptProject project;

	private FlexClasspathControl classPath;

	private FlexClasspathControl libPath;

	/**
	 * Stays null unless the project is tool-compiled, since only then is the output folder row
	 * created.
	 */
	private Text outputFolderText;
	
	/**
	 * Created only when the project is both tool-compiled and web-launchable; getRootURL returns
	 * null while it is null.
	 */
	private Text rootURLText;
	
	private Text sourceFolderText;

	/**
	 * Created only when main application controls are requested and the project is not a library
	 * project.
	 */
	private Text mainApplicationText;

	/**
	 * Created only for library projects, as is resources; the include getters and setters check
	 * getFlexLibraryProject before touching them.
	 */
	private ProjectClassSelectionControl classes;

	private ResourceSelectionControl resources;
	
	/**
	 * Loaded from the project settings in initializeValues and returned unchanged; no control
	 * edits it.
	 */
	private String additionalCompilerArgs;
	
	/**
	 * Constructs a UI section for the build paths associated with
	 * an action script project
	 * 
	 * @param asProject
	 */
	public BuildPathsPropertiesPane(Shell shell, IActionScriptProject asProject)
	{
		// Stores the shell and project only; no widgets exist until createBuildPathsUI is called.
		project = asProject;
		this.shell = shell;
	}

	/**
	 * Returns an action script project that this
	 * section displays.
	 * 
	 * @return a given project
	 */
	protected IActionScriptProject getActionScriptProject()
	{
		return project;
	}

	/**
	 * 
	 * @return null if not flex project
	 */
	protected IFlexProject getFlexProject()
	{
		// Decides whether the main application browse looks for MXML or ActionScript files and
		// whether hasServer can return true.
		if (project != null && project instanceof IFlexProject)
		{
			return (IFlexProject)project;
		}
		return null;
	}

	/**
	 * 
	 * @return null if not a flex library project
	 */
	protected IFlexLibraryProject getFlexLibraryProject()
	{
		// Decides whether the classes and resources tabs are built and whether the include getters
		// return values.
		if (project != null && project instanceof IFlexLibraryProject)
		{
			return (IFlexLibraryProject)project;
		}
		return null;
	}

	/**
	 * Creates the "paths" section of the build path properties
	 * 
	 * @param	parent
	 * 			The container for this section.
	 */
	protected void createPathsTabFolder(Composite parent)
	{
		// Two-column grid with no horizontal margin holding the tab folder, filling the parent
		// both ways.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false /* not equal widths */);
		layout.marginWidth = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		TabFolder tabFolder = new TabFolder(composite, SWT.TOP);
		tabFolder.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_VERTICAL
				| GridData.GRAB_HORIZONTAL));
		tabFolder.setFont(parent.getFont());

		// Library projects get the classes and resources tabs, placed ahead of the class path and
		// library path tabs.
		if (getFlexLibraryProject() != null)
		{
			TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
			tabItem.setText(FlexProjectUI.getString("BuildPathsPropertyPage.classesTabTitle")); //$NON-NLS-1$
			tabItem.setImage(FlexImageDatabase.get("/icons/project/obj/classesfolder_obj.gif")); //$NON-NLS-1$
			classes = new ProjectClassSelectionControl(getActionScriptProject().getProject(), 
				getActionScriptProject().getSourceContainer());
			// Marks the classes as changed and relays the control's notification to this pane's
			// observers as ID_CLASSES.
			classes.addObserver(new Observer() {
				public void update(Observable o, Object arg)
				{
					classesChanged = true;
					fireEvent(ID_CLASSES);
				}
			});
			tabItem.setControl(classes.createListButtonControl(tabFolder));

			tabItem = new TabItem(tabFolder, SWT.NONE);
			tabItem.setText(FlexProjectUI.getString("BuildPathsPropertyPage.resourcesTabTitle")); //$NON-NLS-1$
			tabItem.setImage(FlexImageDatabase.get("/icons/project/obj/resources_obj.gif")); //$NON-NLS-1$
			resources = new ResourceSelectionControl(getActionScriptProject().getSourceContainer());
			resources.addObserver(new Observer() {
				public void update(Observable o, Object arg)
				{
					resourcesChanged = true;
					fireEvent(ID_RESOURCES);
				}
			});
			tabItem.setControl(resources.createListButtonControl(tabFolder));
		}

		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(FlexProjectUI.getString("BuildPathsPropertyPage.classPathTabTitle")); //$NON-NLS-1$
		tabItem.setImage(FlexImageDatabase.get("/icons/project/obj/classpath_obj.gif")); //$NON-NLS-1$
		// The boolean is false here and true for the library path control below; the last argument
		// is whether the project is a Flex project.
		classPath = new FlexClasspathControl(getActionScriptProject(), false, getActionScriptProject() instanceof IFlexProject);
		classPath.addObserver(new Observer() {
			public void update(Observable o, Object arg)
			{
				classPathChanged = true;
				fireEvent(ID_CLASSPATH);
			}
		});
		tabItem.setControl(classPath.createListButtonControl(tabFolder));

		tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(FlexProjectUI.getString("BuildPathsPropertyPage.libraryPathTabTitle")); //$NON-NLS-1$
		tabItem.setImage(FlexImageDatabase.get("/icons/project/obj/library_obj.gif")); //$NON-NLS-1$
		libPath = new FlexClasspathControl(getActionScriptProject(), true, getActionScriptProject() instanceof IFlexProject);
		libPath.addObserver(new Observer() {
			public void update(Observable o, Object arg)
			{
				libPathChanged = true;
				fireEvent(ID_LIBRARY_PATH);
			}
		});
		tabItem.setControl(libPath.createListButtonControl(tabFolder));
	}

	/**
	 * Simply adds a separator onto the container.  We use this to visually
	 * separate some fields on the controls.
	 * 
	 * @param	parent
	 * 			The container object.
	 */
	protected void addSeparator(Composite parent)
	{
		// Horizontal separator stretched to the full width of the grid cell.
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		separator.setLayoutData(gridData);
	}

	/**
	 * Creates the "Source Folder" section of the
     * build paths UI section. 
     * 
	 * @param	parent
	 * 			The container for this section.
	 */
	protected void createSourceFolderSection(Composite parent)
	{
		// Adds three cells per row (label, text, browse button), matching the three-column grid
		// the caller supplies.
		Label label = new Label(parent, SWT.NONE);
		label.setText(FlexProjectUI.getString("BuildPathsPropertyPage.sourceFolderLabel")); //$NON-NLS-1$
		sourceFolderText = new Text(parent, SWT.SINGLE | SWT.BORDER);
		sourceFolderText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		sourceFolderText.setTextLimit(255);
		sourceFolderText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// Each edit also re-points the classes and resources views. Null or empty text
				// means the project root; "src/main" means that folder inside the project.
				// refreshClasses marks classes changed and fires ID_CLASSES, while resources are
				// only flagged as changed.
				fireEvent(ID_SOURCE_FOLDER);
				IPath sourceFolderPath = getSourceFolder();
				IContainer srcContainer;
				if ((sourceFolderPath != null) && !sourceFolderPath.isEmpty())
				{
					srcContainer = project.getProject().getFolder(sourceFolderPath);
				}
				else
				{
					srcContainer = project.getProject();
				}
				setClassesInput(project.getProject(), srcContainer);
				refreshClasses();
				  
				if (resources != null)
				{
					resources.setInputContainer(srcContainer);
					resourcesChanged = true;
				}
				
			}
		});

		Button browseButton = new Button(parent, SWT.PUSH);
		browseButton.setText(FlexProjectUI.getString("BuildPathsPropertyPage.browseDotDotDot"));
		browseButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				browseForSourceFolder();
			}
		});
	}

	/**
	 * Creates the "Main application" section of the
     * build paths UI section. 
	 * 
	 * @param	parent
	 * 			The container for this section.
	 */
	private void createMainApplicationControls(Composite parent)
	{
		// Three cells (label, text field, browse button) like the other rows of the three-column
		// grid.
		Label mainApplicationLabel = new Label(parent, SWT.NONE);
		mainApplicationLabel.setText(FlexProjectUI
			.getString("wizard.FlexProjectSettingsPage.mainAppFile.desc")); //$NON-NLS-1$
		mainApplicationText = new Text(parent, SWT.SINGLE | SWT.BORDER);
		mainApplicationText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		mainApplicationText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e)
			{
				fireEvent(ID_MAIN_APPLICATION_FILE);
			}
		});

		Button browseButton = new Button(parent, SWT.PUSH);
		browseButton.setText(FlexProjectUI.getString("BuildPathsPropertyPage.browseDotDotDot"));
		browseButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e)
			{
				// Flex projects pick an MXML file; every other ActionScript project picks an
				// ActionScript file.
				if (BuildPathsPropertiesPane.this.getFlexProject() != null)
				{
					browseForMainMXMLApplication();
				}
				else
				{
					browseForMainASApplication();
				}
			}
		});
	}

	/**
	 * Prompts the user to select an MXML application file from the source folder.
	 * Updates the mxml application location if the file is valid.
	 */
	protected void browseForMainMXMLApplication()
	{
		// Starts in the source folder's file system location, or the project's when no source
		// folder is set. Only the first result's bare file name is stored. Requires a Flex
		// project, as the caller checks.
		String dialogMessage = FlexProjectUI
			.getString("wizard.FlexProjectSettingsPage.mainAppFile.directory.message"); //$NON-NLS-1$

		IContainer sourceLocation = null;
		if (getSourceFolder() != null && getSourceFolder().segmentCount() > 0)
		{
			sourceLocation = getFlexProject().getProject().getFolder(getSourceFolder());
		}
		else
		{
			sourceLocation = getFlexProject().getProject();
		}

		File initialDir = sourceLocation.getLocation().toFile();
		MXMLFileSelectionDialog dialog = new MXMLFileSelectionDialog(shell);
		dialog.setTitle(FlexProjectUI
			.getString("wizard.FlexProjectSettingsPage.mainAppFile.dialog.title")); //$NON-NLS-1$
		dialog.setMessage(dialogMessage);
		dialog.setInput(initialDir);
		if (dialog.open() == Dialog.OK && dialog.getResult().length > 0)
		{
			File result = (File)dialog.getResult()[0];
			mainApplicationText.setText(result.getName());
		}
	}

	/**
	 * Same start folder as the MXML browse. The chosen file's absolute path is converted with
	 * PathUtils.absoluteToRelative against the source location and stored in OS form.
	 */
	protected void browseForMainASApplication()
	{
		IContainer sourceLocation = null;
		if (getSourceFolder() != null && getSourceFolder().segmentCount() > 0)
		{
			sourceLocation = getActionScriptProject().getProject().getFolder(getSourceFolder());
		}
		else
		{
			sourceLocation = getActionScriptProject().getProject();
		}

		File initialDir = sourceLocation.getLocation().toFile();

		ASFileSelectionDialog dialog = new ASFileSelectionDialog(shell);
		dialog.setTitle(FlexProjectUI.getString("NewActionScriptProjectWizardPage.mainApplicationSelectionDialogTitle")); //$NON-NLS-1$
		dialog.setMessage(FlexProjectUI.getString("NewActionScriptProjectWizardPage.mainApplicationSelectionDialogDescription")); //$NON-NLS-1$
		dialog.setInput(initialDir);
		if (dialog.open() == Dialog.OK && dialog.getResult().length > 0)
		{
			File result = (File)dialog.getResult()[0];
			IPath path = PathUtils.absoluteToRelative(new Path(result.getPath()), sourceLocation
					.getLocation());
			mainApplicationText.setText(path.toOSString());
		}
	}

	/**
	 * Allows the user to choose a new source folder.  Uses an ElementTreeSelectionDialog
	 * so that we can limit the folder to root and to any folders under the root.
	 */
	protected void browseForSourceFolder()
	{
		// The dialog's input is the whole workspace, so the filter narrows it to this project and
		// its folders.
		FolderSelectionDialog dialog = new FolderSelectionDialog(shell,
				new WorkbenchLabelProvider(), new WorkbenchContentProvider());
		dialog.setTitle(FlexProjectUI.getString("BuildPathsPropertyPage.selectSourceFolderTitle"));
		dialog
			.setMessage(FlexProjectUI.getString("BuildPathsPropertyPage.selectSourceFolderDialogMessage")); //$NON-NLS-1$
		dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
		dialog.addFilter(new ViewerFilter() {

			// Shows this project and every folder except the project-level .settings folder; other
			// projects and all files are hidden.
			public boolean select(Viewer viewer, Object parentElement, Object element)
			{
				if (element instanceof IProject)
				{
					if (element.equals(getActionScriptProject().getProject()))
					{
						return true;
					}
					return false;
				}
				if (element instanceof IFolder)
				{
					IFolder folder = (IFolder)element;
					if (folder.getProjectRelativePath().equals(new Path(".settings")))
					{
						return false;
					}
					return true;
				}
				return false;
			}
		});

		// The current text is read as a project-relative folder for the initial selection.
		String initialPath = sourceFolderText.getText();
		if (initialPath != null && initialPath.length() > 0)
		{
			// construct the initial filter to be displayed.
			IFolder initialFolder = getActionScriptProject().getProject().getFolder(
				new Path(initialPath));
			dialog.setInitialSelection(initialFolder);
		}

		dialog.open();
		// getResult is null when the dialog is cancelled. Choosing the project itself clears the
		// text, meaning the project root; each setText fires the modify listener, which re-points
		// classes and resources.
		if (dialog.getResult() != null)
		{
			// only the first selected element is used
			Object result = dialog.getResult()[0];

			if (result instanceof IFolder)
			{
				IFolder folder = (IFolder)result;
				IPath path = folder.getProjectRelativePath();
				sourceFolderText.setText(path.toOSString());
			}
			if (result instanceof IProject)
			{
				sourceFolderText.setText(""); //none
			}
		}
	}

	/**
	 * Creates the "Output Folder" section of the
     * build paths UI section. 
     * 
	 * @param	parent
	 * 			The container for this section.
	 */
	protected void createOutputFolderSection(Composite parent)
	{
		// Three cells like the other rows; the text is limited to 255 characters and each edit
		// fires ID_OUTPUT_FOLDER.
		Label label = new Label(parent, SWT.NONE);
		label.setText(FlexProjectUI.getString("BuildPathsPropertyPage.outputFolderLabel")); //$NON-NLS-1$
		outputFolderText = new Text(parent, SWT.SINGLE | SWT.BORDER);
		outputFolderText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		outputFolderText.setTextLimit(255);

		outputFolderText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e)
			{
				fireEvent(ID_OUTPUT_FOLDER);
			}
		});

		Button browseButton = new Button(parent, SWT.PUSH);
		browseButton.setText(FlexProjectUI.getString("BuildPathsPropertyPage.browseDotDotDot"));
		browseButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				browseForOutputFolder();
			}
		});
	}
	
	/**
	 * Create the controls for the RootURL
	 * @param parent
	 */
	protected void createRootURLSection(Composite parent)
	{
		// Label and text only, so this row leaves the grid's third column for the next row; each
		// edit fires ID_ROOT_URL.
		Label label = new Label(parent, SWT.NONE);
		label.setText(FlexProjectUI.getString("BuildPathsPropertyPage.outputFolderURL"));
		rootURLText = new Text(parent, SWT.SINGLE | SWT.BORDER);
		rootURLText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		rootURLText.setTextLimit(255);

		rootURLText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e)
			{
				fireEvent(ID_ROOT_URL);
			}
		});
	}
	
	/*
	 * Sets the size of text to a somewhat smaller than normal size.
	 */
	protected void setSmallerFont(Control control) {
		// Scales each font height by nine tenths with integer arithmetic: 10 becomes 9, 12 becomes
		// 10 (108 / 10), 8 becomes 7.
		Font font = control.getFont(); 
		FontData[] fontDatas = font.getFontData();
		for (int i=0; i < fontDatas.length; i++) {
			fontDatas[i].setHeight(fontDatas[i].getHeight() * 9 / 10);
		}
		Font descriptionLabelFont = new Font(control.getDisplay(), fontDatas);
		control.setFont(descriptionLabelFont);		
	}

	/**
	 * Prompts the user to select a directory.
	 * Updates the default output location if the directory is valid.
	 */
	protected void browseForOutputFolder()
	{
		// Starts in the current output container's location when there is one. The chosen
		// directory is passed through makeRelativeOutputPath; if that leaves it equal to the
		// original, the absolute path is shown, otherwise the shorter relative or path-variable
		// form.
		DirectoryDialog dialog = new DirectoryDialog(shell);
		dialog.setText(FlexProjectUI.getString("BuildPathsPropertyPage.outputFolderSelectionDialogTitle")); //$NON-NLS-1$
		IContainer outputContainer = getActionScriptProject().getOutputContainer();
		if (outputContainer != null)
		{
			dialog.setFilterPath(outputContainer.getLocation().toOSString());
		}
		dialog.setMessage(FlexProjectUI
			.getString("BuildPathsPropertyPage.outputFolderSelectionDialogDescription")); //$NON-NLS-1$

		String newDir = dialog.open();
		assert outputFolderText != null;
		if (newDir != null && outputFolderText != null)
		{
			IPath path = new Path(newDir);
			IPath relativePath = makeRelativeOutputPath(path);
			if (PathUtils.arePathsEqual(relativePath, path))
			{
				outputFolderText.setText(path.toOSString());
			}
			else
			{
				outputFolderText.setText(relativePath.toOSString());
			}
		}
	}

	private void fireEvent(Object arg)
	{
		// java.util.Observable only notifies observers when its changed flag is set, so setChanged
		// must precede notifyObservers on every call.
		setChanged();
		notifyObservers(arg);
	}

	protected boolean hasServer()
	{
		// True only for a Flex project whose settings name a server type other than NO_SERVER.
		IFlexProject flexProject = getFlexProject();

		if (flexProject != null
				&& flexProject.getFlexProjectSettings().getFlexServerType() != FlexServerType.NO_SERVER)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Transforms the absolute path the outputPath into a relative path. This
	 * method will detect if an absolute path is already relative to the current
	 * project and will use path variables or relative paths to shorten its
	 * result.
	 * 
	 * @param outputPath
	 *            The path to output to
	 * @return Returns the relative path using project relative paths or path
	 *         variables.
	 */
	private IPath makeRelativeOutputPath(IPath outputPath)
	{
		// Same as the two-argument form with toProjectOnly false, so path variables may be used.
		return makeRelativeOutputPath(outputPath, false);
	}

	/**
	 * This is a helper function that calls
	 * PathUtils#absoluteToRelative(IPath, IPath).
	 * 
	 * @param outputPath
	 *            The path to output to
	 * @param toProjectOnly
	 *            If equals true, this method will only return a path relative
	 *            to the current project; or the method will check and see if
	 *            the absolute path may be represented as a path variable.
	 * @return Returns the relative path using project relative paths or path
	 *         variables
	 */
	private IPath makeRelativeOutputPath(IPath outputPath, boolean toProjectOnly)
	{
		// Relative paths are returned untouched. An absolute path is first made relative to the
		// project location when the project has one, then, unless toProjectOnly, offered to
		// makePathVariableRelative.
		IPath path = outputPath;
		if (path.isAbsolute())
		{
			IPath relativeToPath = null;
			IActionScriptProject actionScriptProject = getActionScriptProject();
			if (actionScriptProject != null)
			{
				relativeToPath = actionScriptProject.getProject().getLocation();
			}
			if (relativeToPath != null)
			{
				path = PathUtils.absoluteToRelative(path, relativeToPath);
			}
			if (!toProjectOnly)
			{
				IPath newPath = FlexUIUtils.makePathVariableRelative(path);
				// A different object means a path variable matched. Only a relative result is
				// formatted with getUIPathString and its first segment; otherwise the
				// project-relative attempt is returned.
				if (newPath != path)
				{
					String pathString = newPath.toOSString();
					if (!newPath.isAbsolute())
					{
						pathString = FlexUIUtils.getUIPathString(pathString, newPath.segment(0));
						return new Path(pathString);
					}
				}
			}
		}
		return path;
	}

	/**
	 * Creates the build paths UI for the action script project.
     * 
	 * @param	parent
	 *      	The container for the UI.
	 * @param	hasMainApplication
	 *      	Whether to add the main application controls.
	 *      	
	 * @return Control
	 *         The composite holding the build paths controls.
	 *         
	 */
	public Control createBuildPathsUI(Composite parent, boolean hasMainApplication)
	{
		// Order matters: the tab folder creates classPath and libPath, the three-column grid
		// creates the text rows, and only then can initializeValues write into them.
		assert project != null;

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createPathsTabFolder(composite);
		addSeparator(composite);

		Composite pathsComposite = new EnablingComposite(composite, SWT.NONE);
		GridLayout layout = new GridLayout(3, false); // numColumns, equalWidths
		layout.marginWidth = 0;
		pathsComposite.setLayout(layout);
		pathsComposite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

		createSourceFolderSection(pathsComposite);

		// Main application row is skipped for library projects even when requested.
		if (hasMainApplication && getFlexLibraryProject() == null)
		{
			createMainApplicationControls(pathsComposite);
		}
		// Output folder and root URL rows depend on the project's compile and launch flags; when
		// skipped, their text fields stay null and the related getters return null or an empty
		// path.
		if (project.isToolCompile())
        {
			createOutputFolderSection(pathsComposite);
			if (project.isWebLaunchable())
				createRootURLSection(pathsComposite);
        }
		initializeValues();
		return composite;
	}

	/**
	 * Fills in the content in the various fields of the UI
	 * based on the project.
	 */
	public void initializeValues()
	{
		// Loads the source and library paths, source attachments, source folder, root URL,
		// compiler arguments and output folder into the controls. The source text is left unset
		// when the source container is the project root, since its relative path is empty.
		IActionScriptProject actionScriptProject = getActionScriptProject();
		if (actionScriptProject != null)
		{
			classPath.setClassPath(actionScriptProject.getProjectSettings().getSourcePath());
			libPath.setClassPath(actionScriptProject.getProjectSettings().getLibraryPath());
			libPath.setSourceAttachmentPath(actionScriptProject.getProjectSettings().getSourceAttachmentPaths());
			
			
			IPath sourcePath = actionScriptProject.getSourceContainer().getProjectRelativePath();
			if (!sourcePath.isEmpty())
				sourceFolderText.setText(sourcePath.toOSString());
			if (rootURLText != null)
			{
				String rootURL = actionScriptProject.getProjectSettings().getRootURL();
				if(rootURL == null)
					rootURL = "";
				rootURLText.setText(rootURL);
				
			}
			additionalCompilerArgs = actionScriptProject.getProjectSettings().getAdditionalCompilerArgs();

			IContainer outputContainer = actionScriptProject.getOutputContainer();
			if (outputFolderText != null)
			{
				// A linked output container is shown by its file system location in relative or
				// path-variable form; otherwise by its project-relative path.
				if (outputContainer.isLinked())
				{
					outputFolderText.setText(makeRelativeOutputPath(outputContainer.getLocation()).toOSString());
				}
				else
				{
					outputFolderText.setText(outputContainer.getProjectRelativePath().toOSString());
				}
			}
		}

		IFlexLibraryProject flexLibraryProject = getFlexLibraryProject();
		if (flexLibraryProject != null)
		{
			classes.setSelectedClasses(flexLibraryProject.getFlexLibraryProjectSettings().getIncludeClasses());
			resources.setIncludeResources(flexLibraryProject.getFlexLibraryProjectSettings().getIncludeFiles());
		}

		// Cleared only after all setText calls, because SWT fires modify events from setText and
		// the source folder listener sets classesChanged and resourcesChanged.
		classPathChanged = false;
		libPathChanged = false;
		classesChanged = false;
		resourcesChanged = false;
		
		IActionScriptProject project = getActionScriptProject();
		// Default main file is the project name plus the default extension, e.g. "Shop" gives
		// "Shop" followed by that extension; if validateFilename reports an error, "main" plus the
		// extension is used instead.
		String defaultFilename = project.getProjectSettings().getProjectName()
				+ project.getDefaultApplicationExtension();
		String errorStr = FlexUIUtils.validateFilename(defaultFilename, project
				.getValidApplicationExtensions());
		if (errorStr != null)
			defaultFilename = "main" + project.getDefaultApplicationExtension(); //$NON-NLS-1$
		if (mainApplicationText != null && defaultFilename != null)
			mainApplicationText.setText(defaultFilename);

	}

	/**
	 * If you choose to construct a build paths controls without a project, you can 
	 * fill in your project through this method.
	 * 
	 * @param project
	 */
	public void setProject(IActionScriptProject project)
	{
		// Needs createBuildPathsUI to have run, because classPath and libPath are dereferenced;
		// after re-pointing the controls, it reloads every field and clears the change flags.
		this.project = project;
		classPath.setProject(project);
		libPath.setProject(project);
		if (classes != null)
		{
			classes.setInputContainer(project.getProject(),
				project.getSourceContainer());
		}
		if (resources != null)
		{
			resources.setInputContainer(project.getSourceContainer());
		}
	
		initializeValues();
	}

	/**
	 * 
	 * @param inputContainer
	 */
	public void setClassesInput(IContainer project, IContainer inputContainer)
	{
		// Does nothing when the classes tab was not built, i.e. for non-library projects.
		if (classes != null)
		{
			classes.setInputContainer(project, inputContainer);
		}
	}

	/**
	 * When the classes tab exists, refreshes it, marks classes as changed and notifies observers
	 * with ID_CLASSES.
	 */
	public void refreshClasses()
	{
		if (classes != null)
		{
			classes.refresh();
			classesChanged = true;
			fireEvent(ID_CLASSES);
		}
	}
	
	/**
	 * 
	 * @return the output folder location, or null if not fully specified
	 */
	public IPath getOutputFolderLocation()
	{
		// Returns null when the field is missing or empty. A path that contains a path variable
		// (resolvePath returns a different object) is returned unwrapped. An absolute path that
		// cannot be made project-relative is returned as is. Relative paths and absolute paths
		// inside the project give null.
		String text = outputFolderText == null ? null : outputFolderText.getText();
		if (text == null || text.length() == 0)
			return null;
		
		IPath path = new Path(text);
		if (PathVariableResolver.resolvePath(path) != path)
			return PathVariableResolver.unwrapPath(path);
		else if (path.isAbsolute())
		{
			IPath relPath = makeRelativeOutputPath(path, true);
			if (relPath != null && relPath.isAbsolute())
				return path;
		}
		return null;
	}
	
	/**
	 * 
	 * @return the root URL
	 */
	public String getRootURL()
	{
		if (rootURLText == null)
			return null; // cannot specify site url, so clients should use the existing URL
		String text = rootURLText.getText();
		if (text == null || text.length() == 0)
			return null;
		return text;
	}

	/**
	 * 
	 * @return output folder for this project.
	 */
	public IPath getOutputFolder()
	{
		// When getOutputFolderLocation gives null, this returns the text as a project-relative
		// path: empty text gives an empty path, and an absolute path inside the project is made
		// relative. When a location is returned, the result is the fixed relative path bin.
		IPath path = null;
		IPath outputFolderLocation = getOutputFolderLocation();
		if (outputFolderLocation == null)
		{
			// we may have an output folder relative to the project. See if
			// we can keep it as such since we do not have a path variable
			String text = (outputFolderText == null) ? null : outputFolderText.getText();
			if (text == null || text.length() == 0)
			{
				return new Path(""); //$NON-NLS-1$
			}
			path = new Path(text);
			if (path.isAbsolute())
			{
				path = makeRelativeOutputPath(path, true);
				assert (!path.isAbsolute());
			}
		}
		else
		{
			// use the default location
			path = new Path("bin");
		}
		return path;
	}

	/**
	 * Maps null or empty text to null, so callers can treat null as "no folder".
	 */
	private IPath pathOrNull(String pathString)
	{
		if (pathString != null && pathString.length() != 0)
			return new Path(pathString);
		return null;
	}

	/**
	 * Never returns null; null text becomes an empty path.
	 */
	private IPath nonNullPath(String pathString)
	{
		return new Path(pathString == null ? "" : pathString);
	}

	// accessors
	public IPath getSourceFolder()
	{
		// Null means no source folder, i.e. the project root is the source container.
		return pathOrNull(sourceFolderText.getText());
	}

	/**
	 * Appends the default extension only when the text has no dot anywhere: "Main" gains the
	 * extension, while "lib.v2/Main" has a dot in a folder name and is returned unchanged.
	 */
	public IPath getMainApplicationFile()
	{
		String mainapp = mainApplicationText.getText();

		mainapp = mainapp == null ? "" : mainapp;
		if (mainapp.indexOf('.') == -1)
		{
			// no extension - append the default extension
			return nonNullPath(mainapp + getActionScriptProject().getDefaultApplicationExtension());
		}
		return nonNullPath(mainapp);
	}

	public IClassPathEntry[] getClassPath()
	{
		return classPath.getClassPath();
	}

	public IClassPathEntry[] getLibraryPath()
	{
		return libPath.getClassPath();
	}

	public IClassPathEntry[] getSourcePath()
	{
		// Source attachment paths come from the library path control, not from the class path
		// control.
		return libPath.getSourcePath();
	}

	public String[] getIncludeClasses()
	{
		// Null for projects that are not library projects, as is getIncludeResources; the matching
		// setters do nothing for them.
		if (getFlexLibraryProject() != null)
		{
			return classes.getSelectedClasses();
		}
		return null;
	}

	public void setIncludeClasses(String[] includeClasses)
	{
		if (getFlexLibraryProject() != null)
		{
			classes.setSelectedClasses(includeClasses);
		}
	}

	public Map getIncludeResources()
	{
		if (getFlexLibraryProject() != null)
		{
			return resources.getIncludeResources();
		}
		return null;		
	}

	public void setIncludeResources(Map includeResources)
	{
		if (getFlexLibraryProject() != null)
		{
			resources.setIncludeResources(includeResources);
		}
	}

	public boolean hasClassPathChanged()
	{
		// True once the class path control has notified since the last initializeValues.
		return classPathChanged;
	}

	public boolean hasLibraryPathChanged()
	{
		return libPathChanged;
	}

	public boolean hasIncludeClassesChanged()
	{
		return classesChanged;
	}

	public boolean hasIncludeResourcesChanged()
	{
		return resourcesChanged;
	}	
	
	public String getAdditionalCompilerArgs()
	{
		// Whatever the project settings held at the last initializeValues; may be null if the
		// settings return null.
		return additionalCompilerArgs;
	}	
}
