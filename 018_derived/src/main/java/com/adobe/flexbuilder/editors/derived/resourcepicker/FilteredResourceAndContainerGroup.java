package com.adobe.flexbuilder.editors.derived.resourcepicker;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Picks the parent folder and the name of a new resource: a folder path field over a tree of the
 * workspace's open projects and folders (only the containers the {@link IContainerFilter} allows),
 * and a name field. The client listener hears every change, then asks
 * {@link #areAllValuesValid()}, {@link #getProblemType()} and {@link #getProblemMessage()}.
 */
public class FilteredResourceAndContainerGroup implements Listener
{
	/** No problem. */
	public static final int PROBLEM_NONE = 0;
	/** The resource name is empty. */
	public static final int PROBLEM_RESOURCE_EMPTY = 1;
	/** A resource of that name already exists in the folder. */
	public static final int PROBLEM_RESOURCE_EXIST = 2;
	/** The folder path is not a valid path. */
	public static final int PROBLEM_PATH_INVALID = 4;
	/** No folder is given. */
	public static final int PROBLEM_CONTAINER_EMPTY = 5;
	/** The path's project does not exist. */
	public static final int PROBLEM_PROJECT_DOES_NOT_EXIST = 6;
	/** The resource name is not a valid name. */
	public static final int PROBLEM_NAME_INVALID = 7;
	/** The path leads through a file. */
	public static final int PROBLEM_PATH_OCCUPIED = 8;
	/** The folder is one the filter refuses. */
	public static final int PROBLEM_CONTAINER_NOT_ALLOWED = 9;

	private final Listener client;
	private final String resourceType;
	private final boolean showClosedProjects;
	private final IContainerFilter containerFilter;

	private boolean allowExistingResources = false;
	private int problemType = PROBLEM_NONE;
	private String problemMessage = ""; //$NON-NLS-1$

	private Text containerNameField;
	private TreeViewer containerViewer;
	private Composite resourceNameComposite;
	private Text resourceNameField;
	/**
	 * Set while the folder field and the tree update each other, so that neither one's listener
	 * pushes the change back into the other.
	 */
	private boolean settingContainerPath = false;

	/**
	 * @param parent the composite the group is created in
	 * @param client the listener told of every change
	 * @param resourceFieldLabel the label of the name field
	 * @param resourceType the kind of resource, for the messages (e.g. "file")
	 * @param showClosedProjects whether closed projects are listed
	 * @param heightHint the height of the folder tree
	 * @param containerFilter the folders offered, or null for all
	 */
	public FilteredResourceAndContainerGroup(Composite parent, Listener client,
			String resourceFieldLabel, String resourceType, boolean showClosedProjects,
			int heightHint, IContainerFilter containerFilter)
	{
		this.client = client;
		this.resourceType = resourceType;
		this.showClosedProjects = showClosedProjects;
		this.containerFilter = containerFilter;
		// All widgets exist once the constructor returns, and validation has already run.
		createContents(parent, resourceFieldLabel, heightHint);
	}

	private void createContents(Composite parent, String resourceLabelString, int heightHint)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setFont(parent.getFont());

		Label containerLabel = new Label(composite, SWT.WRAP);
		containerLabel.setText(Messages.getString("FilteredResourceAndContainerGroup.containerLabel")); //$NON-NLS-1$
		containerLabel.setFont(parent.getFont());

		containerNameField = new Text(composite, SWT.SINGLE | SWT.BORDER);
		containerNameField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		containerNameField.setFont(parent.getFont());
		containerNameField.addListener(SWT.Modify, this);

		containerViewer = new TreeViewer(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridData treeData = new GridData(GridData.FILL_BOTH);
		treeData.heightHint = heightHint;
		containerViewer.getTree().setLayoutData(treeData);
		containerViewer.setContentProvider(new ContainerContentProvider());
		containerViewer.setLabelProvider(WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider());
		containerViewer.setComparator(new ViewerComparator());
		// The tree's root is the workspace root, so its top level is the projects.
		containerViewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
		containerViewer.addSelectionChangedListener(event -> {
			IStructuredSelection selection = (IStructuredSelection) event.getSelection();
			Object element = selection.getFirstElement();
			// With the guard on, the Modify handler of the field leaves the tree selection alone.
			if (element instanceof IContainer && !settingContainerPath)
			{
				settingContainerPath = true;
				try
				{
					// Shown as a relative path, for example "proj/src" for /proj/src;
					// getContainerFullPath makes it absolute again.
					containerNameField.setText(((IContainer) element).getFullPath().makeRelative().toString());
				}
				finally
				{
					settingContainerPath = false;
				}
				notifyClient(containerViewer.getTree());
			}
		});

		resourceNameComposite = new Composite(composite, SWT.NONE);
		GridLayout nameLayout = new GridLayout(2, false);
		nameLayout.marginWidth = 0;
		nameLayout.marginHeight = 0;
		resourceNameComposite.setLayout(nameLayout);
		resourceNameComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		resourceNameComposite.setFont(parent.getFont());

		Label resourceLabel = new Label(resourceNameComposite, SWT.NONE);
		resourceLabel.setText(resourceLabelString != null ? resourceLabelString
				: Messages.getString("FilteredResourceAndContainerGroup.resourceLabel")); //$NON-NLS-1$
		resourceLabel.setFont(parent.getFont());

		resourceNameField = new Text(resourceNameComposite, SWT.SINGLE | SWT.BORDER);
		resourceNameField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		resourceNameField.setFont(parent.getFont());
		resourceNameField.addListener(SWT.Modify, this);

		// With both fields empty, the first problem is PROBLEM_CONTAINER_EMPTY.
		validateControls();
	}

	/**
	 * Handles the changes of the two fields: selects the typed folder in the tree and tells the client.
	 */
	public void handleEvent(Event event)
	{
		// Only a path typed by the user moves the tree selection; a path with no existing folder
		// clears the selection.
		if (event.widget == containerNameField && !settingContainerPath)
		{
			IContainer container = getSelectedContainer();
			settingContainerPath = true;
			try
			{
				if (container != null)
					containerViewer.setSelection(new StructuredSelection(container), true);
				else
					containerViewer.setSelection(StructuredSelection.EMPTY);
			}
			finally
			{
				settingContainerPath = false;
			}
		}
		// The client is told of every change in either field, including the changes made through
		// the tree.
		notifyClient(event.widget);
	}

	private void notifyClient(org.eclipse.swt.widgets.Widget widget)
	{
		// Validation runs before the client is told, so the client reads the new problem state.
		validateControls();
		if (client != null)
		{
			Event event = new Event();
			event.type = SWT.Modify;
			event.widget = widget;
			client.handleEvent(event);
		}
	}

	/**
	 * @return true if the folder and the name are both valid (see {@link #getProblemType()})
	 */
	public boolean areAllValuesValid()
	{
		return problemType == PROBLEM_NONE;
	}

	/**
	 * @return one of the PROBLEM_ constants
	 */
	public int getProblemType()
	{
		return problemType;
	}

	/**
	 * @return the message of the current problem, empty when there is none
	 */
	public String getProblemMessage()
	{
		return problemMessage;
	}

	/**
	 * @return the folder path typed or selected, or null if empty
	 */
	public IPath getContainerFullPath()
	{
		// Surrounding spaces are ignored; a field that is empty or holds only spaces means no
		// folder.
		String text = containerNameField.getText().trim();
		if (text.length() == 0)
			return null;
		return new Path(text).makeAbsolute();
	}

	/**
	 * Shows the folder of that path in the field and the tree.
	 */
	public void setContainerFullPath(IPath path)
	{
		// A path with no existing resource still fills the field but leaves the tree selection as
		// it was.
		IResource resource = path == null ? null : ResourcesPlugin.getWorkspace().getRoot().findMember(path);
		settingContainerPath = true;
		try
		{
			// setText fires Modify, so handleEvent still notifies the client; the guard only stops
			// it from reselecting in the tree.
			containerNameField.setText(path == null ? "" : path.makeRelative().toString()); //$NON-NLS-1$
			if (resource instanceof IContainer)
				containerViewer.setSelection(new StructuredSelection(resource), true);
		}
		finally
		{
			settingContainerPath = false;
		}
		validateControls();
	}

	/**
	 * @return the existing folder of the typed path, or null
	 */
	public IContainer getSelectedContainer()
	{
		IPath path = getContainerFullPath();
		if (path == null)
			return null;
		// findMember gives null for a missing path and can return a file; only containers are
		// returned.
		IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
		if (resource instanceof IContainer)
			return (IContainer) resource;
		return null;
	}

	/**
	 * @return the resource name typed
	 */
	public String getResource()
	{
		return resourceNameField.getText();
	}

	public void setResource(String value)
	{
		// setText fires Modify, so the client is told of this change too.
		resourceNameField.setText(value);
		validateControls();
	}

	/**
	 * @return the composite holding the name field (two columns), where callers add their fields
	 */
	public Composite getResourceNameComposite()
	{
		return resourceNameComposite;
	}

	/**
	 * @return the name field
	 */
	public Text getResourceNameWidget()
	{
		return resourceNameField;
	}

	/**
	 * @param value whether an existing resource of the typed name is accepted
	 */
	public void setAllowExistingResources(boolean value)
	{
		allowExistingResources = value;
		validateControls();
	}

	/**
	 * Gives the focus to the name field.
	 */
	public void setFocus()
	{
		// The whole name is selected, so typing replaces it.
		resourceNameField.setSelection(0, resourceNameField.getText().length());
		resourceNameField.setFocus();
	}

	/**
	 * Works out the problem of the current values: folder first, then name.
	 */
	protected boolean validateControls()
	{
		problemType = PROBLEM_NONE;
		problemMessage = ""; //$NON-NLS-1$
		// Stops at the first problem, with the folder checked before the name, so only one problem
		// is reported. Once validateContainer passes, getContainerFullPath is not null.
		if (!validateContainer() || !validateResourceName())
			return false;
		IPath path = getContainerFullPath().append(getResource());
		return validateFullResourcePath(path);
	}

	private boolean validateContainer()
	{
		IPath path = getContainerFullPath();
		if (path == null)
		{
			problemType = PROBLEM_CONTAINER_EMPTY;
			problemMessage = Messages.getString("FilteredResourceAndContainerGroup.emptyContainer"); //$NON-NLS-1$
			return false;
		}
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// The path is absolute, so segment 0 is the project; for example, "/proj/src" gives
		// "proj".
		String projectName = path.segmentCount() > 0 ? path.segment(0) : ""; //$NON-NLS-1$
		if (projectName.length() == 0 || !workspace.getRoot().getProject(projectName).exists())
		{
			problemType = PROBLEM_PROJECT_DOES_NOT_EXIST;
			problemMessage = Messages.format("FilteredResourceAndContainerGroup.noProject", projectName); //$NON-NLS-1$
			return false;
		}
		IPath testPath = path;
		// Walks up from the full path to the segment just below the project and fails at the first
		// segment that is a file; for example, "/proj/a.txt/sub" fails at "/proj/a.txt".
		while (testPath.segmentCount() > 1)
		{
			if (workspace.getRoot().getFile(testPath).exists())
			{
				problemType = PROBLEM_PATH_OCCUPIED;
				problemMessage = Messages.format("FilteredResourceAndContainerGroup.pathOccupied", testPath.makeRelative()); //$NON-NLS-1$
				return false;
			}
			testPath = testPath.removeLastSegments(1);
		}
		IContainer container = getSelectedContainer();
		// A path to a folder that does not exist yet skips the filter, because there is no
		// container to ask.
		if (container != null && containerFilter != null && !containerFilter.allowContainer(container))
		{
			problemType = PROBLEM_CONTAINER_NOT_ALLOWED;
			problemMessage = Messages.format("FilteredResourceAndContainerGroup.notAllowedContainer", //$NON-NLS-1$
					path.makeRelative(), resourceType);
			return false;
		}
		return true;
	}

	private boolean validateResourceName()
	{
		String resourceName = getResource();
		// Only an empty name is caught here; other bad names are left to the path checks that
		// follow.
		if (resourceName.length() == 0)
		{
			problemType = PROBLEM_RESOURCE_EMPTY;
			problemMessage = Messages.format("FilteredResourceAndContainerGroup.emptyResource", resourceType); //$NON-NLS-1$
			return false;
		}
		// The name is checked as a path, so a name with separators can pass and is appended as
		// nested segments.
		if (!Path.ROOT.isValidPath(resourceName))
		{
			problemType = PROBLEM_NAME_INVALID;
			problemMessage = Messages.format("FilteredResourceAndContainerGroup.invalidPath", resourceName); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	private boolean validateFullResourcePath(IPath resourcePath)
	{
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// The whole path is checked against the workspace's rules for a folder, and the message of
		// the result is shown as it is.
		IStatus result = workspace.validatePath(resourcePath.toString(), IResource.FOLDER);
		if (!result.isOK())
		{
			problemType = PROBLEM_PATH_INVALID;
			problemMessage = result.getMessage();
			return false;
		}
		// A folder and a file of that name both count as taken, unless existing resources are
		// allowed.
		if (!allowExistingResources && (workspace.getRoot().getFolder(resourcePath).exists()
				|| workspace.getRoot().getFile(resourcePath).exists()))
		{
			problemType = PROBLEM_RESOURCE_EXIST;
			problemMessage = Messages.format("FilteredResourceAndContainerGroup.resourceExists", getResource()); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	/**
	 * The workspace's projects and their folders, those the filter allows.
	 */
	private class ContainerContentProvider implements ITreeContentProvider
	{
		public Object[] getElements(Object inputElement)
		{
			return getChildren(inputElement);
		}

		public Object[] getChildren(Object parentElement)
		{
			List<IContainer> children = new ArrayList<IContainer>();
			if (parentElement instanceof IWorkspaceRoot)
			{
				for (IProject project : ((IWorkspaceRoot) parentElement).getProjects())
				{
					// Closed projects are listed only when asked for, and a project the filter
					// refuses hides its whole subtree.
					if ((project.isOpen() || showClosedProjects) && allowed(project))
						children.add(project);
				}
			}
			else if (parentElement instanceof IContainer && ((IContainer) parentElement).isAccessible())
			{
				try
				{
					// Only containers are listed, so files never appear in the tree.
					for (IResource member : ((IContainer) parentElement).members())
					{
						if (member instanceof IContainer && allowed((IContainer) member))
							children.add((IContainer) member);
					}
				}
				catch (CoreException e)
				{
					// an unreadable folder shows no children
				}
			}
			return children.toArray();
		}

		private boolean allowed(IContainer container)
		{
			return containerFilter == null || containerFilter.allowContainer(container);
		}

		public Object getParent(Object element)
		{
			return element instanceof IResource ? ((IResource) element).getParent() : null;
		}

		public boolean hasChildren(Object element)
		{
			// The children are computed to answer this, so a folder shows as expandable only if it
			// has an allowed subfolder.
			return getChildren(element).length > 0;
		}

		public void dispose()
		{
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
		}
	}
}
