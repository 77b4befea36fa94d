package com.adobe.flexbuilder.project.ui.properties;

import com.adobe.flexbuilder.project.ApplicationList;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.editors.common.ui.project.properties.ApplicationsContentProvider;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.decorators.ActionScriptApplicationBasicDecorator;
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
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.model.WorkbenchViewerSorter;

/**
 * Property page listing the application files of an ActionScript project and the default application.
 */
public class ApplicationsPropertyPage extends AbstractFlexProjectPropertyPage
{
	private Button setDefaultButton;
	private Button removeButton;
	private Button addButton;
	private TreeViewer applications;
	
	/**
	 * Filter used to decorate the list of applications.
	 */
	private ApplicationsFilter applicationsFilter;
	
	/**
	 * The current default application.
	 */
	private IFile mainFile;
	
	  /**
     * Helper class used to decorate the labels of the applications tree.
     */
    public class ApplicationsLabelDecorator extends ActionScriptApplicationBasicDecorator
    {
        @Override
        public String decorateText(String text, Object element)
        {
        	if (element instanceof IResource)
        	{
        		IResource resource = (IResource)element;
        		if (!resource.exists())
        		{
        			// A resource that no longer exists in the workspace gets the deleted-file
        			// marker, and this check comes first, so a deleted default application shows
        			// only as deleted and never as the default.
        			return MessageFormat.format(FlexProjectUI.getString("ApplicationsPropertyPage.deletedFileIndicator"), text);
        		}
        	}
        	
            if (element instanceof IFile)
            {
                IFile file = (IFile)element;
                
                // Check to see if this file is the current default application.
                if (file.exists() && file.equals(mainFile))
                {
                    return MessageFormat.format(FlexProjectUI.getString("ApplicationsPropertyPage.defaultApplicationIndicator"), text);
                }
                
        		return text;
            }
                      
            return text;
        }
        
        @Override
        public boolean isLabelProperty(Object o, String s)
        {
        	// Always false, so a change to any resource property never refreshes a label on its
        	// own; labels change only through the explicit refresh() calls after add, remove and
        	// set-default.
        	return false;
        }
        
        /* (non-Javadoc)
         * @see com.adobe.flexbuilder.project.ui.decorators.ActionScriptApplicationBasicDecorator#isApplication(org.eclipse.core.resources.IFile, com.adobe.flexbuilder.project.actionscript.IActionScriptProject)
         */
        @Override
        protected boolean isApplication(IFile file, IActionScriptProject project)
        {
            // Application status comes from the page's edited set rather than the saved project,
            // so labels follow unsaved adds and removes.
            return applicationsFilter.contains(file);
        }

        /* (non-Javadoc)
         * @see com.adobe.flexbuilder.project.ui.decorators.ActionScriptApplicationBasicDecorator#isMainApplication(org.eclipse.core.resources.IFile, com.adobe.flexbuilder.project.actionscript.IActionScriptProject)
         */
        @Override
        protected boolean isMainApplication(IFile file, IActionScriptProject project)
        {
            return (mainFile == null) ? false : mainFile.equals(file);
        }
    }
    
    /**
     * Class used to filter the content shown by the applications tree viewer.
     */
    public static class ApplicationsFilter extends ViewerFilter
    {
        /**
         * The set of application files which are shown by this viewer filter.
         */
    	private Set<IFile> files;
    	
    	/**
    	 * The main source folder and its ancestors.
    	 */
		private Set<IContainer> folders;
		
		private IProject project;

	    /**
	     * Constructs a filter which works with a workbench content provider.
	     */
        public ApplicationsFilter(IActionScriptProject project)
        {
        	// The IProject is kept because select() compares tree elements, which are IProject
        	// instances, against it.
        	this.project = project.getProject();
            
        	files = new HashSet<IFile>();
        	IFile[] applicationFiles = project.getApplicationFiles();
        	for (int i = 0; i < applicationFiles.length; i++)
                files.add(applicationFiles[i]);
			
        	// Must run after files is filled, and must run again whenever files changes, since
        	// folders is rebuilt from scratch.
        	initializeFolderSet();
		}

		/**
		 * Initializes the set of folders from the main source folder and all
		 * of its ancestors.
		 */
		private void initializeFolderSet()
		{
			folders = new HashSet<IContainer>();
			
			// Resolved again from the IProject on every rebuild, so a change to the main source
			// folder shows up on the next add or remove.
			IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(project);
			
			// The walk climbs through the project up to the workspace root, where getParent()
			// returns null. For main source "src" in project P, folders holds src, P and the root.
			IContainer parent = asProject.getMainSourceContainer();
			while (parent != null)
			{
				folders.add(parent);
				parent = parent.getParent();
			}
		}

		/* (non-Javadoc)
         * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
         */
        @Override
        public boolean select(Viewer viewer, Object parentElement,
                Object element)
        {
        	// Only this page's own project is shown among the workspace root's children.
        	if (element instanceof IProject)
        		return element.equals(project);
        	
        	if (element instanceof IFolder)
        	{
        		IFolder folder = (IFolder)element;
        		IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(folder);
        		// Folders inside or equal to the main source folder are always shown, even empty
        		// ones and derived ones. The project is looked up from the folder, so a folder
        		// from another project is tested against that project's source folder.
        		if (isDescendantOf(asProject.getMainSourceContainer(), folder))
        		{
        			return true;
        		}
        		else if (folder.isDerived())
        		{
        			// Derived folders outside the main source folder are hidden.
        			return false;
        		}
        		else
        		{
        			// Other folders are only shown if they contain the main source folder.
        			return folders.contains(folder);
        		}
        	}
        	
            // Anything else, whether a file or a non-resource element, is shown only if it is in
            // the application set. Folders are not checked for contents, so a source subfolder
            // with no applications still appears.
            return files.contains(element);
        }

        /**
         * Adds all application files in the given list of objects to the set of applications.
         */
        public void addAll(Object[] objects)
        {
            // dialog.getResult() returns null when the dialog is cancelled, so a null array here
            // just means nothing was added.
            if (objects == null)
                return;
            
            for (int i = 0; i < objects.length; ++i)
            {
                Object object = objects[i];
                // Folders in the dialog result are ignored. The set removes duplicates, so adding
                // a file twice has no effect.
                if (object instanceof IFile)
                    files.add((IFile)object);
            }
            
            // The files change does not change folders. The rebuild only picks up a main source
            // folder that moved.
            initializeFolderSet();
        }

        /**
         * If an object is in the list and is an application file it will be removed from the set of applications.
         */
        public void remove(Object[] objects)
        {
            if (objects == null || objects.length == 0)
                return;
            
            for (int i = 0; i < objects.length; ++i)
            {
                Object object = objects[i];
                // Selected folders are skipped, so removing a folder alone removes nothing.
                if (object instanceof IFile)
                    files.remove(object);
            }
            
            initializeFolderSet();
        }
        
        /**
         * Checks whether a file is in the list of applications.  Basically just a light-weight wrapper around the underlying contains call for
         * the backing collection of application files.
         */
        public boolean contains(IFile file)
        {
            return files.contains(file);
        }
        
        /**
         * Returns the application files as a new array.
         */
        public IFile[] getFiles()
        {
            // A new array in HashSet order, so the order does not follow the tree or the saved
            // settings.
            return files.toArray(new IFile[files.size()]);
        }
    }
    
    /**
     * Workbench viewer sorter that always sorts projects (IProject) first, followed by other
     * containers (IContainer) and then files.
     */
	public static class ContainersFirstWorkbenchViewerSorter extends WorkbenchViewerSorter
	{
		/**
		 * Lower categories sort first, and WorkbenchViewerSorter sorts by name within a category.
		 * The result is the project, then folders, then files.
		 */
		public int category(Object element)
		{
			if (element instanceof IProject)
				return 0;
			else if (element instanceof IContainer)
				return 1;
			else
				return 2;
		}
	}

    /* (non-Javadoc)
     * Method declared on PreferencePage.
     */
	protected Control createContents(final Composite parent)
	{
        // Only OK and Cancel are shown; changes are saved through applyProjectSettings.
        noDefaultAndApplyButton();

        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.ApplicationsPropertyPage"); //$NON-NLS-1$
		
		final IActionScriptProject project = getActionScriptProject(); 
		// mainFile must be set before the viewer is built, because the decorator reads it to mark
		// the default.
		mainFile = project.getMainApplication();
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label label = new Label(composite, SWT.WRAP | SWT.LEFT);
		label.setText(FlexProjectUI.getString("ApplicationsPropertyPage.pageDescription")); //$NON-NLS-1$
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.horizontalSpan = 2;
		label.setLayoutData(gridData);
								
        applications = new TreeViewer(composite, SWT.MULTI | SWT.BORDER);
        applications.setLabelProvider(new DecoratingLabelProvider(new WorkbenchLabelProvider(), new ApplicationsLabelDecorator()));
        applications.setContentProvider(new ApplicationsContentProvider(project));
        // The field is assigned inside addFilter so it exists before setInput; the decorator and
        // filter both use it while labels are built.
        applications.addFilter(applicationsFilter = new ApplicationsFilter(getActionScriptProject()));
    	applications.setSorter(new ContainersFirstWorkbenchViewerSorter());
        // The whole workspace root is the input, and the filter narrows it down to this project.
        applications.setInput(ResourcesPlugin.getWorkspace().getRoot());
        applications.addDoubleClickListener(new IDoubleClickListener()
		{
			public void doubleClick(DoubleClickEvent event)
			{
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				Object selectedElement = selection.getFirstElement();
				// Folders toggle their expansion, anything else becomes the default application.
				if (selectedElement instanceof IFolder)
					applications.setExpandedState(selectedElement, !applications.getExpandedState(selectedElement));
				else
					doSetDefault();
			}
		});
        GridData gd = new GridData(GridData.FILL_BOTH);
        applications.getControl().setLayoutData(gd);
        // Expanding everything shows every application without the user opening each folder.
        applications.expandAll();
		
		// Add a composite which contains all the buttons (on the right side).
		Composite buttonComposite = new Composite(composite, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.HORIZONTAL_ALIGN_END));
		GridLayout buttonLayoutManager = new GridLayout();
		buttonComposite.setLayout(buttonLayoutManager);
	
		// Add button
		addButton = new Button(buttonComposite, SWT.PUSH);
		addButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		addButton.setText(FlexProjectUI.getString("ApplicationsPropertyPage.addButtonLabel")); //$NON-NLS-1$
		
		addButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
			    doAdd();
			}
		});
		
		// Remove button
		removeButton = new Button(buttonComposite, SWT.PUSH);
		removeButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		removeButton.setText(FlexProjectUI.getString("ApplicationsPropertyPage.removeButtonLabel")); //$NON-NLS-1$
			
		removeButton.addSelectionListener(new SelectionAdapter()
	    {
	        public void widgetSelected(SelectionEvent e)
	        {
	            doRemove();
	        }
	    });
		
		// Add an empty label to separate the "add" and "remove" buttons from the "set as default" button
		new Label(buttonComposite, SWT.NONE).setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Set As Default button
		setDefaultButton = new Button(buttonComposite, SWT.PUSH);
		setDefaultButton.setText(FlexProjectUI.getString("ApplicationsPropertyPage.setAsDefaultButtonLabel")); //$NON-NLS-1$
					
		setDefaultButton.addSelectionListener(new SelectionAdapter()
	    {
	        public void widgetSelected(SelectionEvent e)
	        {
	            doSetDefault();
	        }
	    });

		applications.addSelectionChangedListener(new ISelectionChangedListener()
		{			
			public void selectionChanged(SelectionChangedEvent event)
			{
				updateButtonEnablement();
			}
		});
		
		// Runs after all buttons exist, so the performDefaults chain, which may touch the buttons,
		// does not see null fields.
		performDefaults();
		return composite;
	}

    protected void doRemove()
    {
        if (applications == null)
            return;
        
        IStructuredSelection selection = (IStructuredSelection)applications.getSelection();
        if (selection.isEmpty())
            return;
        
        applicationsFilter.remove(selection.toArray());
        
        // Removing the default application, which may be null by now, leaves the page invalid
        // until another file is set as default. contains(null) is false.
        if (!applicationsFilter.contains(mainFile))
        {
        	mainFile = null;
        	setValid(false);
        	setErrorMessage(FlexProjectUI.getString("ApplicationsPropertyPage.errorMessage.aDefaultApplicationMustBeSpecified"));
        }
        
        // A refresh is needed because isLabelProperty returns false, and because the filter's set
        // has changed.
        applications.refresh();
    }
    
    protected void doSetDefault()
    {
        if (applications == null)
            return;
        
        IStructuredSelection selection = (IStructuredSelection)applications.getSelection();
        if (selection.isEmpty())
            return;
        
        Object selectedElement = selection.getFirstElement();
        // Only files can become the default; a double-clicked or selected folder is ignored here.
        if (selectedElement instanceof IFile)
        {
        	mainFile = (IFile)selectedElement;
        	// This clears the invalid state set when the previous default was removed.
        	setValid(true);
        	setErrorMessage(null);   	
        	applications.refresh();
        }
    }
	
	/**
	 * Checks whether one resource is a descendant of the given parent folder.
	 * 
	 * @param parent
	 *            a parent folder.
	 * @param resource
	 *            a resource.
	 * @return True if the resource is the parent folder or a descendant of it, false
	 *         otherwise.
	 */
	private static boolean isDescendantOf(IContainer parent, IResource resource)
	{
		// A null main source container means no folder counts as being in it.
		if ((parent == null) || (resource == null))
		{
			return false;
		}
		
		if (resource.equals(parent))
		{
			return true;
		}

		IContainer ascendant = resource.getParent();
		// Climbs to the workspace root; the loop ends with null when parent is not an ancestor.
		while ((ascendant != null) && !ascendant.equals(parent))
		{
			ascendant = ascendant.getParent();
		}

		if (ascendant != null)
		{
			return true;
		}

		return false;
	}
    
    // Opens a selection dialog and adds the selected applications to
	// the list of applications.
    protected void doAdd()
    {
        ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(), new WorkbenchLabelProvider(), new WorkbenchContentProvider());
		dialog.setTitle(FlexProjectUI.getString("ApplicationsPropertyPage.addApplicationsDialogTitle")); //$NON-NLS-1$
		dialog.setMessage(FlexProjectUI.getString("ApplicationsPropertyPage.addApplicationsDialogMessage")); //$NON-NLS-1$
		// We browse just through the main source folder of the project.
		dialog.setInput(getActionScriptProject().getMainSourceContainer());
		dialog.addFilter(new ViewerFilter()
		{
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element)
			{
				if (element instanceof IFolder)
				{
					IFolder folder = (IFolder)element;
					if (folder.isDerived())
						return false;
					
					// The project's .settings folder is hidden, even when it lies inside the main
					// source folder.
					if (folder.getProjectRelativePath().equals(new Path(".settings")))
						return false;
					
					return true;
				}
				else if (element instanceof IFile)
				{
					IFile file = (IFile)element;
					// Exclude files which are currently marked as applications
					if (applicationsFilter.contains(file))
						return false;
					
					IActionScriptProject project = getActionScriptProject();
					
					// Files must be launchable and must not be workers.
					if (project.isLaunchableFile(file) && !project.isWorker(file))
						return true;
					else
						return false;
				}
				else
				{
					return false;
				}
			}
		});
		dialog.setSorter(new ContainersFirstWorkbenchViewerSorter());
		dialog.open();
		// Runs after dialog.open() returns. A cancelled dialog gives null, which addAll ignores.
		applicationsFilter.addAll(dialog.getResult());
		applications.refresh();
    }
	
    protected void updateButtonEnablement()
    {
        if (applications == null)
            return;
        
        IStructuredSelection selection = (IStructuredSelection)applications.getSelection();
        
        // Add button is always enabled.
        checkAndSetEnabled(addButton, true);
        
        if (selection.isEmpty())
        {
            // Remove and "Set as default" button are disabled if nothing is selected.
            checkAndSetEnabled(removeButton, false);
            checkAndSetEnabled(setDefaultButton, false);
        }
        else if (selection.size() == 1)
        {
            Object selectedElement = selection.getFirstElement();
            if (selectedElement instanceof IFile)
            {
                // Remove is enabled even for folders, but remove() skips folders, so for a folder
                // it does nothing.
                checkAndSetEnabled(removeButton, true);
           
                // "Set as default" button is enabled if a single file is selected.
                checkAndSetEnabled(setDefaultButton, true);
            }
            else
            {
                // Remove button is enabled if a single folder is selected.
                checkAndSetEnabled(removeButton, true);
                
                // "Set as default" button is disabled if a folder is currently selected.
                checkAndSetEnabled(setDefaultButton, false);
            }
        }
        else
        {
            // Remove button is enabled if multiple items are selected.
            checkAndSetEnabled(removeButton, true);
            
            // "Set as default" button is disabled if multiple items are selected.
            checkAndSetEnabled(setDefaultButton, false);
        }
    }
    
    private void checkAndSetEnabled(Button button, boolean enabled)
    {
        if (button != null && !button.isDisposed())
            button.setEnabled(enabled);
    }
	
	@Override
	protected boolean applyProjectSettings()
	{
    	IActionScriptProject actionScriptProject = getActionScriptProject();
    	
        IMutableActionScriptProjectSettings projectSettings = actionScriptProject.getProjectSettingsClone();
        IFile[] files = applicationsFilter.getFiles();
        ArrayList<IPath> pathsList = new ArrayList<IPath>();
		
        // Convert files to main source relative paths.
        for (int i = 0; i < files.length; i++)
        {
        	// Paths are main-source-relative, which is the form the project settings store.
        	IPath appPath = actionScriptProject.getMainSourceRelativePath(files[i]);
        	// A file the ApplicationList hook turns down is left out of the saved list, but it
        	// stays in the page's set.
        	if (ApplicationList.preUserAddApplication(actionScriptProject, appPath))
        		pathsList.add(appPath);
        }
        
        boolean changed = false;
        
        // Now convert the list to an array and see if this is any different than that stored in the project's settings.
        IPath[] paths = pathsList.toArray(new IPath[0]);
        IPath[] applicationPaths = projectSettings.getApplicationPaths();
        if (!areEqual(paths, applicationPaths))
        {
        	projectSettings.setApplicationPaths(paths);
        	changed = true;
        }
        
        // See if the main application entry is any different from the existing settings.
        IPath mainApplication = projectSettings.getMainApplicationPath();
        // mainFile can be null only when the page is invalid, because removing the default clears
        // it and calls setValid(false).
        IPath mainPath = actionScriptProject.getMainSourceRelativePath(mainFile);
        // Saving happens only when something differs, so pressing OK with no changes does not
        // rewrite the project description.
        if (!PathUtils.arePathsEqual(mainPath, mainApplication))
        {
        	projectSettings.setMainApplicationPath(mainPath);
        	changed = true;
        }

        // Save out the new settings if they have changed.
        if (changed)
           return setProjectDescription(actionScriptProject, projectSettings);
        else
        	return true;
	}

	/**
	 * Compares two arrays as sets, ignoring order, because getFiles() returns an unordered set.
	 * Each element must appear in the other array and the lengths must match. For example, [a, b]
	 * matches [b, a]. Duplicates can make a mismatch pass, since [a, a] and [a, b] test as equal.
	 */
	private boolean areEqual(IPath[] paths0, IPath[] paths1)
    {
        int length = paths0.length;
        if (length != paths1.length)
            return false;
        
        // Need to cycle through all elements in these arrays.
        for (int i = 0; i < paths0.length; ++i)
        {
            IPath path0 = paths0[i];
            boolean found = false;
            for (int j = 0 ; j < paths1.length && !found; ++j)
            {
                IPath path1 = paths1[j];
                if (path0.equals(path1))
                    found = true;
            }
            if (!found)
                return false;
        }
        return true;
    }
}
