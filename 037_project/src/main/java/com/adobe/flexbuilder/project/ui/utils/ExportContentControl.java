package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.editors.derived.ui.FastGrayCheckboxTreeViewer;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IMutableApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.internal.AIRExportSettings;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.ProjectUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.ui.controls.EnablingComposite;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Control that uses a tree viewer to display the contents of the output folder, allowing the
 * user to select the files to include in the package (or exclude from it).
 */
public class ExportContentControl
{
    // ---------------------------------
    // Instance Variables
    // - - - - - - - - - - - - - - - - - 

    /**
     * Tree viewer used to select the files to include in the export
     */
    private ExportFileChooser fileChooser;

    /**
     * Used to determine which files should be required or excluded from the export
     */
    private AIRExportSettings airExportSettings;

    /**
     * Project whose settings we are editing  
     */
    private IAIRBasedProject airProject;

    /**
     * The top-level composite
     */
    private Composite container;
    
    /**
     * The output folder from which to export the files. Defaults to the project's output folder
     * but can be set to a different folder
     */
    private IContainer buildOutputFolder;
    
    /**
     * The application file in use for this build
     */
    private IFile application;
    
    /**
     * Files that are hidden (the application xml and swf of the other applications of this project)
     */
    private Set<IFile> killList;
    
    /**
     * Complete constructor
     * @param project Project whose settings we are editing
     * @param platformId Platform id for the config we're editing
     * @param buildTargetName AIR Build Target we should get our initial settings from
     * @param autoExcludeExtensions File extensions to automatically exclude
     * @param autoExcludeFolderNames Folder names to automatically exclude
     * @param buildOutputContainer Folder containing the files we are processing 
     * @param application The application file
     */
    public ExportContentControl(IAIRBasedProject project, String platformId, String buildTargetName,
                                Set<String> autoExcludeExtensions, Set<String> autoExcludeFolderNames,
                                IContainer buildOutputContainer, IFile application)
    {
        airProject = project;
        
        buildOutputFolder = buildOutputContainer;

        this.application = application;
        
        // Store the target directory 
        airExportSettings = new AIRExportSettings(project, platformId, buildTargetName, application, buildOutputFolder == null ? project.getOutputContainer() : buildOutputFolder);

        if (null != autoExcludeExtensions)
        {
            airExportSettings.addAutoExcludeExtensions(autoExcludeExtensions);
        }
        if (null != autoExcludeFolderNames)
        {
            airExportSettings.addAutoExcludefolders(autoExcludeFolderNames);
        }
    }

    /**
     * Create the GUI
     * @param parent The parent composite
     * @return The top-level composite
     */
    public Control createControl(Composite parent)
    {
        container = new EnablingComposite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 10;
        gridLayout.marginWidth = 10;
        gridLayout.numColumns = 3;
        container.setLayout(gridLayout);

        fileChooser = new ExportFileChooser(container);        

        return container;
    }

    /**
     * Enable/Disable the GUI 
     * @param enabled <code>true</code> to enable, <code>false</code> to disable
     */
    public void setEnabled(boolean enabled)
    {
        if (container != null && !container.isDisposed())
            container.setEnabled(enabled);
    }

    /**
     * Updates the checked state of the tree viewer and the enablement of the buttons
     */
    public void updateEnablement()
    {
        fileChooser.updateRequiredFilesState();
    }

	/**
	 * Tree viewer wrapper to let user choose what to exclude
	 */
	private class ExportFileChooser
	{
	    /**
		 * Preferred height of the tree
		 */
		private static final int TREE_HEIGHT = 150;

		/**
		 * The tree viewer displaying which files are included or excluded
		 */
		private FastGrayCheckboxTreeViewer fViewer;

		/**
		 * Composite containing the buttons
		 */
		private Composite buttonParent;

		/**
		 * Used to create vertical separation above the tree viewer.
		 */
		private Label spacer;

		/**
		 * Press this button to check all the files
		 */
		private Button checkAllButton;

		/**
		 * Press this button to uncheck (i.e. exclude) all the files
		 */
		private Button uncheckAllButton;

		/**
		 * Create a ExportFileChooser
		 * @param parent The parent composite
		 */
		public ExportFileChooser(Composite parent)
		{
			createFileChooser(parent);
		}

		/**
		 * Create the GUI
		 * @param parent The parent composite
		 */
		private void createFileChooser(Composite parent)
		{
			spacer = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
			GridData spacerData = new GridData();
			spacerData.horizontalSpan = 3;
			spacerData.horizontalAlignment = GridData.FILL;
			spacerData.verticalAlignment = GridData.FILL;
			spacerData.heightHint = 10;
			spacer.setLayoutData(spacerData);

			Label publishTreeLabel = new Label(parent, SWT.NONE);
			GridData pubTreeLabelData = new GridData();
			pubTreeLabelData.verticalAlignment = SWT.TOP;
			publishTreeLabel.setLayoutData(pubTreeLabelData);
			publishTreeLabel.setText(Messages.getString("ExportContentPage.includeFiles")); //$NON-NLS-1$

			Tree tree = new Tree(parent, SWT.BORDER | SWT.CHECK);
			GridData treeData = new GridData(GridData.FILL, GridData.FILL, true, true);
			treeData.heightHint = TREE_HEIGHT;
			tree.setLayoutData(treeData);
			fViewer = new FastGrayCheckboxTreeViewer(tree);
			fViewer.setLabelProvider(new ExportLabelProvider());
			fViewer.setContentProvider(new BaseWorkbenchContentProvider());
			fViewer.addFilter(new ExportViewerFilter());
			fViewer.addCheckStateListener(new ICheckStateListener()
				{
					public void checkStateChanged(CheckStateChangedEvent event)
					{
						// Checking or unchecking a folder applies to its whole subtree, and the
						// subtree is ungrayed because every node in it now has one uniform state.
						fViewer.setSubtreeChecked(event.getElement(), event.getChecked());
						fViewer.setSubtreeGrayed(event.getElement(), false); // the individually selected will not be gray 
						// Ancestors are recomputed after the subtree change because their gray and
						// checked state depends on it.
						refreshParentState(((IResource)event.getElement()).getParent());
                        // Run last so required files are forced back to checked even if the user
                        // just unchecked them or their folder.
                        updateRequiredFilesState();
					}
				});

			buttonParent = new EnablingComposite(parent, SWT.NONE);
			GridData buttonParentData = new GridData();
			buttonParentData.verticalAlignment = SWT.TOP;
			buttonParent.setLayoutData(buttonParentData);
			RowLayout buttonParentLayout = new RowLayout(SWT.VERTICAL);
			buttonParentLayout.marginTop = 0;
			buttonParentLayout.marginLeft = 0;
			buttonParentLayout.marginBottom = 0;
			buttonParentLayout.marginRight = 0;
			buttonParentLayout.fill = true;
			buttonParent.setLayout(buttonParentLayout);

			checkAllButton = new Button(buttonParent, SWT.NONE);
			checkAllButton.setText(Messages.getString("ExportContentPage.CheckAllButton")); //$NON-NLS-1$
			checkAllButton.addSelectionListener(new SelectionListener()
				{
					public void widgetSelected(SelectionEvent e)
					{
						setAllCheckState(true);
	                    updateRequiredFilesState();
					}

					public void widgetDefaultSelected(SelectionEvent e)
					{
						widgetSelected(e);
					}
				});

			uncheckAllButton = new Button(buttonParent, SWT.NONE);
			uncheckAllButton.setText(Messages.getString("ExportContentPage.UncheckAllButton")); //$NON-NLS-1$
			uncheckAllButton.addSelectionListener(new SelectionListener()
				{
					public void widgetSelected(SelectionEvent e)
					{
						setAllCheckState(false);
	                    updateRequiredFilesState();
					}

					public void widgetDefaultSelected(SelectionEvent e)
					{
						widgetSelected(e);
					}
				});
		}

		/**
		 * Sets the check state on all children of the tree viewer
		 * @param state <code>true</code> to check all elements, <code>false</code> to uncheck all
		 */
		private void setAllCheckState(boolean state)
		{
			Object in = fViewer.getInput();
			// Only an IFolder input is handled; if the output container is a project, the buttons
			// do nothing.
			if (in instanceof IFolder)
			{
				IFolder top = (IFolder)in;

				try
				{

					IResource[] mem = top.members();
					for (int i = 0; i < mem.length; i++)
					{
						fViewer.setSubtreeChecked(mem[i], state);
						fViewer.setSubtreeGrayed(mem[i], false);
					}
				}
				catch (CoreException e)
				{
					GlobalLog.log("Error setting check state", e);
				}
			}
		}

		/**
		 * Updates the checked state of parents after a subtree's check state changed
		 * @param parent The starting parent resource
		 */
		private void refreshParentState(IResource parent)
		{
			while (parent != null)
			{
				// Reset for each ancestor so a mixed state lower down does not carry into the next
				// level unless that level's own children show it.
				boolean isGray = false; // we use a flag to cut out any further checking of gray nodes
				if (parent instanceof IFolder)
				{
					try
					{
						boolean hasGrayedValue = false;
						IResource[] children = ((IFolder)parent).members();
						// Hide children that aren't visible in the tree viewer (due to filtering)
						ArrayList<IResource> filteredChildren = new ArrayList<IResource>(children.length);
						for (int i = 0; i < children.length; i++)
						{
							// Only the first filter is consulted, so ExportViewerFilter must stay
							// the first and only filter added to fViewer, or parent states will
							// count children hidden from the tree.
							if (fViewer.getFilters()[0].select(fViewer, parent, children[i]))
							{
								filteredChildren.add(children[i]);
								if (fViewer.getGrayed(children[i]))
									hasGrayedValue = true;
							}
						}
						children = filteredChildren.toArray(new IResource[filteredChildren.size()]);
						// A folder whose visible children are all filtered out keeps its current
						// checked and grayed state, since there is nothing to derive it from.
						if (children.length > 0)
						{
							boolean firstValue = fViewer.getChecked(children[0]);

							if (children.length > 1)
							{
								for (int i = 0; i < children.length; i++)
								{
									// The first child is compared with itself, which never trips
									// the test, so the loop can start at zero without changing the
									// result.
									if (fViewer.getGrayed(children[i]) || firstValue != fViewer.getChecked(children[i]))
									{
										isGray = true;
										break;
									}
								}
							}
							// A parent is gray when its children disagree or any visible child is
							// itself gray; a gray parent is also checked so that its checked
							// subtree is still reported.
							fViewer.setGrayed(parent, isGray || hasGrayedValue);
							if (isGray)
								fViewer.setChecked(parent, true);
							else
								fViewer.setChecked(parent, firstValue);
						}
					}
					catch (CoreException e)
					{
						GlobalLog.log("Error refreshing tree state", e);
					}
				}
				// The walk continues up to the workspace root, so every ancestor above the output
				// folder is also recomputed; non-folder containers such as the project are skipped
				// but not a stopping point.
				parent = parent.getParent();
			}
		}

	    /**
	     * Checks and gray out the files required for packaging the application
	     * 
	     * Also sets the state of the "check all" and "uncheck all" buttons
	     */
	    private void updateRequiredFilesState()
	    {
	        try
	        {
	        	Set<IFile> requiredFiles = airExportSettings.getRequiredFiles();

	        	Set<IContainer> parents = new HashSet<IContainer>();

	        	for (IFile requiredFile : requiredFiles)
	        	{
	        		// Required files are checked without being grayed, so the user can still click
	        		// them, but any change is undone by the next call here.
	        		fViewer.setChecked(requiredFile, true);
	        		parents.add(requiredFile.getParent());
	        	}
	        	
	        	// Collected into a set first so each parent chain is walked once, not once per
	        	// required file in the same folder.
	        	for (IContainer parent : parents)
	        	{
	        		refreshParentState(parent);
	        	}
	        	
	        	Color gray = PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);

	        	int numExistingRequiredItems = 0;
	    		for (IFile requiredFile : requiredFiles)
				{
    				// locateItem finds only items that have been created, so required files inside
    				// collapsed folders are not colored or counted.
    				Widget treeItem = fViewer.locateItem(requiredFile);
    				if (treeItem instanceof TreeItem)
    				{
    					numExistingRequiredItems++;
		    			((TreeItem)treeItem).setForeground(gray);
    				}
				}
	    		
	    		// Compares only the top-level item count with required items found anywhere; with
	    		// two top-level items that are both the required xml and swf, both buttons are
	    		// disabled because checking or unchecking all would change nothing the user can
	    		// keep.
	    		boolean onlyRequiredItems = fViewer.getTree().getItemCount() == numExistingRequiredItems;
	    		checkAllButton.setEnabled(!onlyRequiredItems);
	    		uncheckAllButton.setEnabled(!onlyRequiredItems);            	
	        }
	        catch (CoreException e) 
	        {
	        	// Failures are logged and the tree is left as it was; the buttons keep their
	        	// previous enablement.
	        	GlobalLog.log(null, e);
	        }
	    }
	    
		/**
		 * Label provider used to suffix the name of the application xml
		 */
		private class ExportLabelProvider extends DecoratingLabelProvider
		{
			/**
			 * Map from real path for an application xml to the simple name
			 */
		    private HashMap<IFile, String> renameMap;

			/**
			 * Create a new ExportLabelProvider
			 */
			public ExportLabelProvider()
			{
				super(new WorkbenchLabelProvider(), PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator());
			}

			/**
			 * Populate the rename map to reflect the current Build Target
			 */
			public void refresh()
			{
			    IFile[] apps = airProject.getApplicationFiles();
			    renameMap = new HashMap<IFile, String>();
			    for ( int i = 0; i < apps.length; i++ )
			    {
			    	IFile appXml = getApplicationXml(apps[i], isDebug());
			        renameMap.put(appXml, appXml.getName());
			    }
			}
			
			/**
			 * @see org.eclipse.jface.viewers.DecoratingLabelProvider#getText(java.lang.Object)
			 */
			@Override
			public String getText(Object element)
			{
				// Application xml files of every application get the required suffix, looked up by
				// file identity.
				if (renameMap.containsKey(element))
					return renameMap.get(element) + Messages.getString("ExportContentPage.required"); //$NON-NLS-1$
				
				if (element instanceof IResource)
				{
					String resourceName = ((IResource)element).getName();

					IFile[] applicationFiles = airProject.getApplicationFiles();
					for (IFile app : applicationFiles)
					{
						// App swfs are matched by name only, so any resource in any folder with
						// the same name as an application swf is also marked required.
						String appSwfName = airExportSettings.getApplicationSwf(app, isDebug()).getName();
						if (resourceName.equals(appSwfName))
							return resourceName + Messages.getString("ExportContentPage.required"); //$NON-NLS-1$
					}
					
					return resourceName;
				}
				
		        return super.getText(element);
			}
		}

		/**
		 * Get the checked elements
		 * @return The checked elements
		 */
		public IFile[] getFilesForExport()
		{
			Object[] elements = fViewer.getCheckedElements();

			ArrayList<Object> files = new ArrayList<Object>(elements.length);
			for (int i = 0; i < elements.length; i++)
			{
				if (elements[i] instanceof IFile)
				{
					files.add(elements[i]);
				}
			}
			return files.toArray(new IFile[files.size()]);
		}

		/**
		 * Get the unchecked resources, descending only into grayed (partially checked) folders
		 * @return The unchecked resources
		 */
		public Set<IResource> getUncheckedResources()
		{
			Set<IResource> retval = new HashSet<IResource>();
			try
			{
				// Assumes reset has already set the input; before that the input is null.
				IContainer root = (IContainer)fViewer.getInput();
				List<IResource> toProcess = new LinkedList<IResource>();
				toProcess.addAll(Arrays.asList(root.members()));
				while (!toProcess.isEmpty())
				{
					IResource r = toProcess.remove(0);
					// Grayed nodes are always folders here, so the cast is expected to hold; a
					// grayed folder is expanded while an unchecked folder is reported as one entry
					// instead of listing its contents.
					if (fViewer.getGrayed(r))
					{
						toProcess.addAll(Arrays.asList(((IContainer)r).members()));
					}
					else if (!fViewer.getChecked(r))
					{
						retval.add(r);
					}
				}
			}
			catch (CoreException e)
			{
				GlobalLog.log(null, e);
			}
			return retval;
		}

		/**
		 * Reset the GUI and delete any selections
		 */
		public void reset()
		{
			((ExportLabelProvider)fViewer.getLabelProvider()).refresh();
            // The filter must be rebuilt before the input is set so that other applications' files
            // are hidden when the tree first populates.
            refreshFilter();
			fViewer.setInput(getBuildOutputContainer());
			resetCheckedResources();
		}
		
		/**
		 * Check all children of the tree, then uncheck the excluded resources
		 */
		public void resetCheckedResources()
		{
			try
			{
	            // Everything starts checked, then the saved exclude list is applied on top, so a
	            // resource missing from that list is included by default.
	            for (IResource member : getBuildOutputContainer().members())
	            {
	                fViewer.setSubtreeChecked(member, true);
	            }
			
				Set<IResource> excludeList = airExportSettings.getExcludeList();
				for (IResource excluded : excludeList)
				{
					fViewer.setSubtreeChecked(excluded, false);
					// Each exclusion updates its own ancestor chain so folders holding a mix show
					// as gray.
					refreshParentState(excluded.getParent());					
				}
			}
			catch (CoreException e)
			{
				GlobalLog.log(null, e);
			}
			
            updateRequiredFilesState();
		}
		
		/**
		 * ViewerFilter that removes the application xmls and swfs of the other applications
		 */
		private class ExportViewerFilter extends ViewerFilter
		{
			/**
			 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
			 */
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element)
			{
				// killList is null until refreshFilter runs, so the tree must not be given input
				// before that.
				if (killList.contains(element))
					return false;
				return true;
			}

		}
	}    
    
    /**
     * Rebuild the list of hidden files: the application xml and swf of every other application
     */
    public void refreshFilter()
    {
        IFile[] apps = airProject.getApplicationFiles();
        // Sized for two entries (xml and swf) per application.
        killList = new HashSet<IFile>(apps.length * 2);
        // With no application selected nothing is hidden, so every application's xml and swf show.
        if (null != application)
        {
	        for ( int i = 0; i < apps.length; i++ )
	        {
	            // The selected application is kept visible; only the other applications' xml and
	            // swf are hidden, always in release form.
	            if (!apps[i].equals(application))
	            {
	            	killList.add(getApplicationXml(apps[i], false));	            	
	            	killList.add(airExportSettings.getApplicationSwf(apps[i], false));
	            }
	        }
        }
    }

	/**
	 * Return the resources that the user doesn't want included in the package
	 * @return The AIR exclude list
	 * @throws CoreException 
	 */
	public List<IPath> getAirExcludeList() throws CoreException
	{
		Set<IResource> uncheckedResources = fileChooser.getUncheckedResources();
		
		Set<IResource> defaultExcludeList = airExportSettings.getDefaultExcludeList();
		
		// Turn all the unchecked resources into paths, excluding those that are already excluded by default
		List<IPath> userExcludePaths = new ArrayList<IPath>(uncheckedResources.size());
		IPath outputDir = getBuildOutputContainer().getFullPath();
		for (IResource r : uncheckedResources)
		{
			// Resources already excluded by default are left out so only the user's own choices
			// are saved.
			if (!defaultExcludeList.contains(r))
			{
				IPath absolutePath = r.getFullPath();
				IPath pathRelativeToOutputDir = PathUtils.absoluteToRelative(absolutePath, outputDir);
				// A path still absolute after conversion lies outside the output folder; it is
				// logged and dropped instead of saved.
				if (pathRelativeToOutputDir.isAbsolute())
				{
					GlobalLog.log(MessageFormat.format("{0} is not a child of {1}", absolutePath, outputDir), null);
				}
				else
				{
					userExcludePaths.add(pathRelativeToOutputDir);
				}
			}
		}
		
		return userExcludePaths;
	}

	public void refreshInput()
	{
		fileChooser.reset();	
	}

    /**
     * @return <code>true</code> if we're in Debug mode, <code>false</code> for Release
     */
    private boolean isDebug()
    {
        return false; // TODO: Support debug files in export?
    }
       
    /**
     * Get the Application XML 
     * @param app The application file
     * @param debug Currently ignored; the debug launch application xml is always returned
     */
    private IFile getApplicationXml(IFile app, boolean debug)
    {
    	// The debug launch application xml is always used, whatever the mode, and it is resolved
    	// against the current output container.
    	return airProject.getLaunchApplicationXml(LaunchMode.DEBUG, airProject.makeSourceRelativePath(app), getBuildOutputContainer());
    }

    /**
     * Get the source folder containing the files that can be exported.
     * @return The source folder containing exportable files. 
     */
    public IContainer getBuildOutputContainer()
    {
        return buildOutputFolder != null ? buildOutputFolder : airProject.getOutputContainer();
    }

    /**
     * Get the file system location of the folder to export files from.
     * 
     * @return The location of the build output container, or <code>null</code> if
     * there isn't one
     */
    public IPath getPackageRoot()
    {
        return getBuildOutputContainer() == null ? null : getBuildOutputContainer().getLocation();
    }
    
    /**
     * Gets files to be exported.
     * @return The Files
     */
    public IFile[] getFilesForExport()
    {
        return fileChooser.getFilesForExport();
    }
    
    /**
     * Determine the application name from the Application xml file name
     * @param appFile Application xml
     * @return The application name
     */
    public String getApplicationName(IFile appFile)
    {
        return ProjectUtil.trimApplicationExtension(appFile);
    }

    /**
     * Couples an alternate location to the editor GUI to export from
     * @param container The container holding the files to be exported. 
     * 
     * If null, the default output folder is used
     */
    public void setBuildOutputContainer(IContainer container)
    {
        buildOutputFolder = container;
        // Passing null lets the settings fall back to the default output folder; the tree is not
        // refreshed until refreshInput is called.
        airExportSettings.setBuildOutputContainer(container);
    }

    /**
     * Couples an application to the editor GUI to export
     * @param application The application to be exported
     */
	public void setApplication(IFile application)
	{
		this.application = application;
		airExportSettings.setApplication(application);
		// Changing the application changes which files are hidden and required, so the whole tree
		// is rebuilt and user selections are lost.
		refreshInput();
	}

	/**
	 * Validate the settings prior to OK-ing them
	 * @return IStatus with any validation errors
	 */
	protected IStatus validate()
	{
		return Status.OK_STATUS;
	}

	/**
	 * Store the user's exclude paths into the provided AIR settings
	 * @param settings Settings to be updated
	 */
	public void saveSettings(IMutableApolloBuildTargetSettings settings)
	{
		try
		{
			// On failure the settings are left unchanged and the error is only logged.
			settings.setAirExcludePaths(getAirExcludeList().toArray(new IPath[0]));
		}
		catch (CoreException e)
		{
			GlobalLog.log(null, e);
		}
	}
}
