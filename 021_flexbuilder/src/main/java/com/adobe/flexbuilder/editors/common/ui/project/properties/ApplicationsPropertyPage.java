/*
 * Provides a project property page where the user edits the list of application files of an
 * ActionScript or Flex project and picks the default one. ApplicationsFilter holds the working set
 * of application files, and the tree viewer shows the workspace root through that filter, so Add
 * and Remove only change the filter and then refresh the tree. The label decorator reads mainFile
 * to mark the default file and marks resources that no longer exist. Nothing reaches the project
 * until applyProjectSettings turns the filter's files into source-relative paths and stores them,
 * with the default path, only when they differ from the saved settings.
 */
package com.adobe.flexbuilder.editors.common.ui.project.properties;

import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.project.ApplicationList;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.util.PathUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.model.WorkbenchViewerSorter;

/**
 * This class represents a property page that shows the Applications property
 * for ActionScript projects.
 */
public class ApplicationsPropertyPage extends AbstractFlexProjectPropertyPage
		implements IWorkbenchPropertyPage
{
	private Button setDefaultButton;
	private Button removeButton;
	private Button addButton;
	private TreeViewer applications;
	/**
	 * Working copy of the application list, shared by the tree, the Add dialog filter and
	 * applyProjectSettings.
	 */
	private ApplicationsFilter applicationsFilter;
	/**
	 * Default application chosen on this page; set to null when the default is removed, which
	 * leaves the page invalid until another file is set as default.
	 */
	private IFile mainFile;

	public class ApplicationsLabelDecorator implements ILabelDecorator
	{
		public Image decorateImage(Image image, Object element)
		{
			return image;
		}
		
		/**
		 * A missing resource gets the deleted-file format before the default check, so a deleted
		 * default file shows only as deleted; the plain label is passed as the format argument.
		 */
		public String decorateText(String text, Object element)
		{
			if (element instanceof IResource)
			{
				IResource resource = (IResource)element;
				if (!resource.exists())
				{
					return MessageFormat.format(
							FlexProjectUI.getString("ApplicationsPropertyPage.deletedFileIndicator"),
							text);
				}
			}
			if (element instanceof IFile)
			{
				IFile file = (IFile)element;
				if (file.exists() && file.equals(mainFile))
				{
					return MessageFormat.format(
							FlexProjectUI.getString("ApplicationsPropertyPage.defaultApplicationIndicator"),
							text);
				}
				return text;
			}
			return text;
		}

		public void addListener(ILabelProviderListener listener)
		{
			// Nothing
		}

		public void dispose()
		{
			// Nothing
		}

		/**
		 * Returning false means labels are not updated on property changes; the page calls
		 * refresh() after each edit instead.
		 */
		public boolean isLabelProperty(Object element, String property)
		{
			return false;
		}

		public void removeListener(ILabelProviderListener listener)
		{
			// Nothing
		}
	}

	public static class ApplicationsFilter extends ViewerFilter
	{
		/**
		 * Raw set of IFile elements; duplicates collapse, so adding a file twice keeps one entry.
		 */
		private Set files;
		/**
		 * Holds the source container and each of its ancestors, so the tree can show the path from
		 * the root down to the source folder.
		 */
		private Set folders;
		private IProject project;
		
		/**
		 * Construct a filter for an ActionScript project.
		 * @param project The project should be an ActionScript project or Flex project.
		 */
		public ApplicationsFilter(IActionScriptProject project)
		{
			// The initial file set is read once from the project; later edits change only this
			// filter until the page applies them.
			this.project = project.getProject();
			files = new HashSet();
			IFile[] applicationFiles = project.getApplicationFiles();
			for (int i = 0; i < applicationFiles.length; ++i)
			{
				files.add(applicationFiles[i]);
			}
			initializeFolderSet();
		}
		
		private void initializeFolderSet()
		{
			// Rebuilt from scratch on each call. For a source folder /p/src the loop adds src,
			// then project p, then the workspace root, whose parent is null and ends the loop.
			folders = new HashSet();
			IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(project);
			IContainer container = asProject.getSourceContainer();
			while(container != null)
			{
				folders.add(container);
				container = container.getParent();
			}
		}
		
		public boolean select(Viewer viewer, Object parentElement, Object element)
		{
			// Only the page's own project is shown, all other workspace projects are hidden.
			if (element instanceof IProject)
			{
				return element.equals(project);
			}
			else if (element instanceof IFolder)
			{
				IFolder folder = (IFolder)element;
				IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(folder);
				
				// Always accept the source folder and folders inside it.
				if (isDescendantOf(asProject.getSourceContainer(), folder))
				{
					return true;
				}
				
				if (folder.isDerived())
				{
					return false;
				}
				
				return folders.contains(folder);
			}
			else
			{
				// Every non-container element, in practice a file, is shown only if it is in the
				// working set.
				return files.contains(element);
			}
		}

		public void addAll(Object[] result)
		{
			// A null result, as from a dialog with nothing chosen, leaves the set unchanged.
			if (result == null)
			{
				return;
			}
			for (int i = 0; i < result.length; ++i)
			{
				Object object = result[i];
				// Folders picked in the dialog are dropped; only files become applications.
				if (object instanceof IFile)
				{
					files.add(object);
				}
			}
			initializeFolderSet();
		}

		public void remove(Object[] objects)
		{
			// Selected folders and projects are skipped, so removing a selection that holds no
			// files changes nothing.
			if (objects == null || objects.length == 0)
			{
				return;
			}
			for (int i = 0; i < objects.length; i++)
			{
				Object selected = objects[i];
				if (selected instanceof IFile)
				{
					files.remove(selected);
				}
			}
			initializeFolderSet();
		}

		public boolean contains(IFile mainFile)
		{
			return files.contains(mainFile);
		}
		
		public IFile[] getFiles()
		{
			// Order follows the HashSet and is not stable between runs; areEqual in the page
			// compares without regard to order.
			return (IFile[])files.toArray(new IFile[files.size()]);
		}
	}

	public static class ContainersFirstWorkbenchViewerSorter
		extends WorkbenchViewerSorter
	{
		/**
		 * @see ViewerSorter#category
		 */
		public int category(Object element) {
			// Categories 0, 1 and 2 put projects before folders and folders before files; within
			// one category the inherited sorter orders by label.
			if (element instanceof IProject) {
				return 0;
			}
			if (element instanceof IContainer) {
				return 1;
			}
			return 2;
		}
	}

	/**
	 * @see PreferencePage#createContents
	 */
	protected Control createContents(Composite parent) {
		
		// The page offers no Restore Defaults or Apply buttons, only the dialog-level OK.
		noDefaultAndApplyButton();

		// Add F1 help for "Applications".
		PlatformUI.getWorkbench().getHelpSystem().setHelp(
			parent,	"com.adobe.flexbuilder.help.ApplicationsPropertyPage"); 

		IActionScriptProject project = getActionScriptProject();
		// Read once when the controls are built; later changes live only in this field until
		// applyProjectSettings.
		this.mainFile = project.getMainApplication();
		
		// Create a composite to hold the children
		Composite composite = new Composite(parent, SWT.NONE);

		// Two columns: the tree and the buttons
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Add the description label
		Label label = new Label(composite, SWT.LEFT | SWT.WRAP);
		label.setText(FlexProjectUI.getString("ApplicationsPropertyPage.pageDescription"));
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		data.horizontalSpan = 2;
		label.setLayoutData(data);
		
		applications = new TreeViewer(composite,SWT.MULTI|SWT.BORDER);
		applications.setLabelProvider(
			new DecoratingLabelProvider(
				new WorkbenchLabelProvider(),
				new ApplicationsLabelDecorator()));
		applications.setContentProvider(new ApplicationsContentProvider(project));
		applicationsFilter = new ApplicationsFilter(getActionScriptProject());
		applications.addFilter(applicationsFilter);
		applications.setSorter(new ContainersFirstWorkbenchViewerSorter());
		// The input is the whole workspace root; the filter trims it down to this project's source
		// path and application files.
		applications.setInput(ResourcesPlugin.getWorkspace().getRoot());
		applications.addDoubleClickListener(
			new IDoubleClickListener()
			{
				public void doubleClick(
					DoubleClickEvent event)
				{
					// A folder toggles its expansion; any other element goes to doSetDefault,
					// which acts only on files.
					Object object = ((IStructuredSelection)event.getSelection()).getFirstElement();
					if (object instanceof IFolder)
					{
						applications.setExpandedState(object,!applications.getExpandedState(object));
					}
					else
					{
						doSetDefault();
					}
				}
			});
		GridData gridData = new GridData(GridData.FILL_BOTH);
		applications.getControl().setLayoutData(gridData);
		// Expands the tree so every application file is visible at once.
		applications.expandAll();
		
		Composite buttonComposite = new Composite(composite, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END|GridData.VERTICAL_ALIGN_BEGINNING));
		GridLayout buttonLayout = new GridLayout();
		buttonComposite.setLayout(buttonLayout);		
		
		addButton = new Button(buttonComposite, SWT.PUSH);
		addButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		addButton.setText(FlexProjectUI.getString("ApplicationsPropertyPage.addButtonLabel")); 
		addButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				doAdd();
			}
		});
		
		removeButton = new Button(buttonComposite, SWT.PUSH);
		removeButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		removeButton.setText(FlexProjectUI.getString("ApplicationsPropertyPage.removeButtonLabel")); 
		removeButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				doRemove();
			}
		});
		
		// Empty label that acts as a spacer between Add/Remove and Set as Default.
		Label separator = new Label(buttonComposite, SWT.NONE);
		separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL ));		
		
		setDefaultButton = new Button(buttonComposite, SWT.PUSH);
		setDefaultButton.setText(FlexProjectUI.getString("ApplicationsPropertyPage.setAsDefaultButtonLabel")); 
		setDefaultButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				doSetDefault();
			}
		});

		applications.addSelectionChangedListener(
			new ISelectionChangedListener()
			{
				public void selectionChanged(
					SelectionChangedEvent event)
				{
					// Keeps the three buttons in step with the selection on each change.
					updateButtonEnablement();
				}
			});

		performDefaults();
		
		return composite;
		
	}
	
	protected void doRemove()
	{
		if (applications == null)
		{
			return;
		}
		// A null viewer means the controls were never built, so there is no selection to act on.
		IStructuredSelection selection = (IStructuredSelection)applications.getSelection();
		if (selection.isEmpty())
		{
			return;
		}
		applicationsFilter.remove(selection.toArray());
		// HashSet.contains(null) is false, so once mainFile is null the page stays invalid until a
		// new default is set.
		if (!applicationsFilter.contains(mainFile))
		{
			mainFile = null;
			setValid(false);
			setErrorMessage(
				FlexProjectUI.getString("ApplicationsPropertyPage.errorMessage.aDefaultApplicationMustBeSpecified"));
		}
		applications.refresh();
	}

	protected void doSetDefault()
	{
		if (applications == null)
		{
			return;
		}
		IStructuredSelection selection = (IStructuredSelection)applications.getSelection();
		if (selection.isEmpty())
		{
			return;
		}
		// Only the first element of a multiple selection is used; a folder or project selection is
		// ignored and leaves validity as it was.
		Object selected = selection.getFirstElement();
		if (selected instanceof IFile)
		{
			mainFile = (IFile)selected;
			setValid(true);
			setErrorMessage(null);
			// Refresh lets the decorator move the default marker to the new file.
			applications.refresh();
		}
	}
	
	private static boolean isDescendantOf(
		IContainer parent,
		IResource file)
	{
		// True when file equals parent or parent is one of its ancestors. For parent /p/src and
		// file /p/src/a/b, the walk visits /p/src/a, then /p/src, which matches. A null argument
		// gives false.
		if (parent == null || file == null)
		{
			return false;
		}
		
		if (file.equals(parent))
		{
			return true;
		}
		
		IContainer curParent = file.getParent();
		while (curParent != null && !curParent.equals(parent))
		{
			curParent = curParent.getParent();
		}
		
		if (curParent != null)
		{
			return true;
		}
		
		return false;
	}

	protected void doAdd()
	{
		ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(
			getShell(),
			new WorkbenchLabelProvider(),
			new WorkbenchContentProvider());
		dialog.setTitle(FlexProjectUI.getString("ApplicationsPropertyPage.addApplicationsDialogTitle"));
		dialog.setMessage(FlexProjectUI.getString("ApplicationsPropertyPage.addApplicationsDialogMessage"));
		// The dialog is rooted at the source container, so only files under it can be chosen.
		dialog.setInput(getActionScriptProject().getSourceContainer());
		dialog.addFilter(
			new ViewerFilter()
			{
				/**
				 * @see ViewerFilter#select(Viewer, Object, Object)
				 */
				public boolean select(
					Viewer viewer,
					Object parentElement,
					Object element)
				{
					if (element instanceof IFolder)
					{
						IFolder folder = (IFolder)element;
						if (folder.isDerived())
						{
							return false;
						}
						// Hides the project's .settings folder in addition to derived folders.
						if (folder.getProjectRelativePath().equals(new Path(".settings"))) //$NON-NLS-1$
						{
							return false;
						}
						return true;
					}
					else if (element instanceof IFile)
					{
						IFile file = (IFile)element;
						// Files already in the list are hidden so they cannot be added twice from
						// the dialog.
						if (applicationsFilter.contains(file))
						{
							return false;
						}
						String extension = file.getFileExtension();
						if (extension == null)
						{
							return false;
						}
						extension = extension.toLowerCase();
						// The extension is lowercased first, so Main.MXML and Util.AS are
						// accepted; files with no extension were rejected above.
						if (extension.equals("mxml") || extension.equals("as")) //$NON-NLS-1$ //$NON-NLS-2$
						{
							return true;
						}
						return false;
					}
					return false;
				}
			
			});
		dialog.setSorter(new ContainersFirstWorkbenchViewerSorter());
		
		dialog.open();
		// addAll ignores a null result, so a dialog that returns nothing leaves the list as it
		// was.
		applicationsFilter.addAll(dialog.getResult());
		applications.refresh();
	}
	
	
	protected void updateButtonEnablement()
	{
		if (applications == null)
		{
			return;
		}
		IStructuredSelection selection = (IStructuredSelection)applications.getSelection();
		// Add is always enabled; Remove needs any selection; Set as Default needs exactly one
		// selected file.
		checkAndSetEnabled(addButton, true);
		if (selection.isEmpty())
		{
			checkAndSetEnabled(removeButton, false);
			checkAndSetEnabled(setDefaultButton, false);
		}
		else if (selection.size() == 1)
		{
			Object selected = selection.getFirstElement();
			if (selected instanceof IFile)
			{
				checkAndSetEnabled(removeButton, true);
				checkAndSetEnabled(setDefaultButton, true);
			}
			else
			{
				checkAndSetEnabled(removeButton, true);
				checkAndSetEnabled(setDefaultButton, false);
			}
		}
		else
		{
			checkAndSetEnabled(removeButton, true);
			checkAndSetEnabled(setDefaultButton, false);
		}
	}
	
    private void checkAndSetEnabled(Button button, boolean enabled)
    {
        // Skips buttons that were not created yet or are already disposed.
        if ((button != null) && !button.isDisposed())
        {            
            button.setEnabled(enabled);
        }
    }

	/**
	 * Save the project properties.
	 */
	protected boolean applyProjectSettings()
	{
		IActionScriptProject actionScriptProject = getActionScriptProject();		
		// Edits go to a settings clone, so the project itself changes only through
		// setProjectDescription.
		IMutableActionScriptProjectSettings projectSettings = actionScriptProject.getProjectSettingsClone();
		
		IFile[] files = applicationsFilter.getFiles();
		
		// Set applications.
		ArrayList pathsList = new ArrayList();
		for (int i = 0; i < files.length; i++)
		{
			// Each file becomes a path relative to the source folder, and only paths that
			// ApplicationList.preUserAddApplication accepts are kept.
			IPath appPath = actionScriptProject.getSourceRelativePath(files[i]);
			
			if (ApplicationList.preUserAddApplication(actionScriptProject, appPath))
				pathsList.add(appPath);
		}

		boolean changed = false;
		IPath[] paths = (IPath[])pathsList.toArray(new IPath[0]);
		IPath[] applicationPaths = projectSettings.getApplicationPaths();
		
		// Saved settings of [a, b] and a new list of [b, a] count as equal, so reordering alone
		// writes nothing.
		if (!areEqual(paths, applicationPaths))
		{
			projectSettings.setApplicationPaths(paths);
			changed = true;
		}
		IPath mainApplication = projectSettings.getMainApplicationPath();
		IPath mainPath = actionScriptProject.getSourceRelativePath(mainFile);
		if (!PathUtils.arePathsEqual(mainPath, mainApplication))
		{
			projectSettings.setMainApplicationPath(mainPath);
			changed = true;
		}
		if (changed)
		{
			// Returns the result of storing the description; if nothing changed, true is returned
			// without writing.
			return setProjectDescription(actionScriptProject, projectSettings);
		}
		return true;		
	}

	private boolean areEqual(IPath[] paths0, IPath[] paths1)
	{
		// Lists of different lengths differ at once. Otherwise each path of paths0 must appear
		// somewhere in paths1, for example [a, b] against [b, a] is true, [a] against [b] is
		// false.
		int length = paths0.length;
		if (length != paths1.length)
		{
			return false;
		}
		search_path_0:
		for (int i = 0; i < paths0.length; i++)
		{
			IPath path0 = paths0[i];
			for (int j = 0; j < paths1.length; j++)
			{
				IPath path1 = paths1[j];
				if (path0.equals(path1))
				{
					// The labelled continue moves on to the next path of paths0 as soon as a match
					// is found; falling out of the inner loop means no match.
					continue search_path_0;
				}
			}
			return false;
		}
		return true;
	}
}
