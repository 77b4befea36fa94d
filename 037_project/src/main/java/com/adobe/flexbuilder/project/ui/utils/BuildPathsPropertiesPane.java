/*
 * Builds the SWT panel that edits a project's build paths. It has tabs for the source path and
 * library path, plus Classes and Resources tabs for library projects, and rows of text fields for
 * the source folder, main application file, output folder and root URL. Edits set the matching
 * change flag where one exists and notify the pane's Observers through fireEvent with one of the
 * ID_ constants, and the owning page reads values back through the getters and updateOutputFolder.
 * createBuildPathsUI must run before any method that touches widgets, because it creates them,
 * fills them through initializeValues and registers the pane as a project listener, which dispose
 * removes. For Flex projects on a J2EE server, changing the source or output folder also rewrites
 * the WTP component file under .settings.
 */
package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.dotnet.DotNetUtils;
import com.adobe.flexbuilder.project.internal.FlexLibraryProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.themes.IFlexTheme;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.dialogs.ASFileSelectionDialog;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.controls.EnablingComposite;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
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
import org.eclipse.jface.window.Window;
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
import org.eclipse.ui.progress.UIJob;

/**
 *  @private
 */
public class BuildPathsPropertiesPane extends Observable 
    implements IActionScriptProjectListener  // to listen for settings changes on the active project.
{
	/**
	 * Tree dialog for choosing the source folder. It also lets the user rename a folder in place
	 * through a single text cell editor and create a new folder with an extra New button. Its
	 * validator rejects an empty selection and any error the cell editor currently reports, so OK
	 * stays disabled while a typed name is invalid.
	 */
	private class FolderSelectionDialog extends ElementTreeSelectionDialog
	{
        /**
         * Carries out in-place renames by moving the folder resource under its current parent;
         * only the "name" column property is handled.
         */
        private class FolderCellModifier implements ICellModifier
        {
        
            /**
             * Projects are never renamable here. A folder is editable only when it is accessible,
             * has resource attributes and is not read-only, and any other element type gets false.
             */
            public boolean canModify(Object element, String property)
            {
            	// The viewer can hand over the tree widget item instead of the model element, so
            	// the resource is unwrapped from the item's data first.
            	if (element instanceof TreeItem) 
            	{
    				TreeItem item = (TreeItem) element;
    				element = item.getData();    				
    			}
            	
            	if (element instanceof IProject)
            		return false;
            	
                if (element instanceof IFolder)
                {
                    IFolder file = (IFolder)element;
                    if (file.isAccessible() && file.getResourceAttributes() != null && !file.getResourceAttributes().isReadOnly())
                        return true;
                }
            	return false;
            }
        
            /**
             * Supplies the cell editor's starting text: the folder's current name, or null for
             * anything that is not an IFolder.
             */
            public Object getValue(Object element, String property)
            {
                if (element instanceof IFolder)
                    return ((IFolder)element).getName();
                return null;
            }
        
            /**
             * Ignores null, non-String and empty values, and returns early when the name is
             * unchanged, so no move is attempted for a no-op edit.
             */
            public void modify(Object element, String property, Object value)
            {
            	if (value == null || !(value instanceof String))
            		return;
            	
            	String newName = (String)value;
            	if (newName.length() <= 0)
            		return;
            	
            	// "name" matches the single column property registered in createDialogArea.
            	if (property.equals("name"))
            	{

                    if (element instanceof TreeItem) 
        			{
        				TreeItem item = (TreeItem) element;
        				element = item.getData();    				
        			}
            		
        	        if (element instanceof IFolder)
        	        {
        	            IFolder file = (IFolder)element;
        	            String oldName = file.getName();
        	            if (oldName.equals(newName))
        	            	return;
            	        // The new path keeps the parent and swaps the last segment; for example
            	        // /p/src renamed to lib becomes /p/lib.
            	        IPath newPath = file.getFullPath().removeLastSegments(1);
            	        newPath = newPath.append(newName);
            	        try
            	        {
            	            // IResource.move with force and keepHistory both true and no progress
            	            // monitor; the folder's contents travel with it.
            	            file.move(newPath, true, true, null);
            	        }
            			catch (CoreException e)
            			{
            				// this shouldn't happen ...
            				assert(false);
            				return;
            			}
            			// Reapplying the current selection fires a selection change, which makes
            			// the dialog run its validator again for the renamed folder.
            			getTreeViewer().setSelection(getTreeViewer().getSelection());
        	        }
	        	}	        	
            }
        
        }
        
        /**
         * Created in createDialogArea; the validator and the New button flow both depend on it
         * existing, so the dialog area must be built before validation runs.
         */
        private TextCellEditor fEditor;

    	public FolderSelectionDialog(Shell parent, ILabelProvider labelProvider, ITreeContentProvider contentProvider)
    	{
    		super(parent, labelProvider, contentProvider);
    		// Decides the dialog's status line and OK enablement. No selection gives the no-folder
    		// error, a pending cell-editor error is passed through unchanged, and otherwise an OK
    		// status with an empty message is returned.
    		setValidator(new ISelectionStatusValidator()
    		{		
				public IStatus validate(Object[] selection)
				{
					if (selection.length == 0)
						return createStatus(FlexProjectUI.getString("FolderSelectionDialog.error.noFolderSelected"), Status.ERROR);
					
					// An invalid name that is still being typed blocks OK even though a folder is
					// selected.
					IStatus editorStatus = (fEditor.getErrorMessage() == null ? Status.OK_STATUS : createStatus(fEditor.getErrorMessage(), Status.ERROR)); 									
					if (!editorStatus.isOK())
						return editorStatus;
					return createStatus("", Status.OK); // everything is good get out.				
				}    			
    		});
    	}
    	
        /**
         * Builds a Status tagged with this plug-in's bundle symbolic name and code 0.
         */
        private IStatus createStatus(String message, int severity)
        {
            return new Status(severity, (FlexBuilderProjectUI.getDefault()).getBundle().getSymbolicName(), 0, message, null);
        }
        
    	@Override
    	protected Control createDialogArea(Composite parent)
    	{
    		// The superclass builds the tree first; the editor, modifier and column property are
    		// then attached to that viewer.
    		Composite composite = (Composite)super.createDialogArea(parent); 		
    		TreeViewer tree = getTreeViewer();
    		// With double-click selection off, a double click does not end the dialog with the
    		// clicked item, which leaves room for in-place editing.
    		this.setDoubleClickSelects(false);
    		fEditor = new TextCellEditor(tree.getTree());
            tree.setCellEditors(new CellEditor[] {
                    fEditor
            });
    		
    		// Checks a typed name in two steps. First comes workspace name validation for a
    		// folder, then a clash check against the selected container's siblings. Renaming
    		// /p/src to bin while /p/bin exists returns the formatted "already exists" message,
    		// while typing src again passes because the existing folder is the selection itself.
    		fEditor.setValidator(new ICellEditorValidator() {
           
                public String isValid(Object newValue)
                {
                	String newName;
                	
                	if (newValue == null || !(newValue instanceof String))
                		return null;
                	
                	newName = (String)newValue;
                	IWorkspace workspace = ResourcesPlugin.getWorkspace();
                    // IWorkspace.validateName rejects names the workspace cannot hold as a folder,
                    // such as ones with illegal characters; its message becomes the editor's error
                    // text.
                    IStatus status = workspace.validateName(newName, IResource.FOLDER);
                	if (!status.isOK())
                		return status.getMessage();
                	
                    // try to find that file
                	IStructuredSelection currentSelection = (IStructuredSelection)getTreeViewer().getSelection();
                    // The clash check looks only at the first selected element and only when it is
                    // a container.
                    if (currentSelection != null)
                    {
                        Object selection = currentSelection.getFirstElement();
                        
                        if (selection instanceof IContainer)
                        {
                            IContainer resource = ((IContainer)selection).getParent();
                            if (resource != null && resource.exists(new Path(newName)) &&
                                    !resource.getFolder(new Path(newName)).equals(selection))
                            {
                                return MessageFormat.format(FlexProjectUI.getString("FolderSelectionDialog.error.fileOrfolderWithNameAlreadyExists"),
                                        new Object[] {
                                            newName
                                        });
                            }
                        }
                    }
                    
                    return null;
                }
            });
    		// Every editor event, whether apply, cancel or a change of value, recomputes OK
    		// enablement, so the button follows the validator while typing.
    		fEditor.addListener(new ICellEditorListener(){
                
                /*
                 * @see org.eclipse.jface.viewers.ICellEditorListener#applyEditorValue()
                 */
                public void applyEditorValue()
                {
                    updateOKStatus();
    
                }
    
                /*
                 * @see org.eclipse.jface.viewers.ICellEditorListener#cancelEditor()
                 */
                public void cancelEditor()
                {
                    updateOKStatus();
                }
    
                /*
                 * @see org.eclipse.jface.viewers.ICellEditorListener#editorValueChanged(boolean, boolean)
                 */
                public void editorValueChanged(boolean isActive, boolean isValid)
                {
                    updateOKStatus();
                }
            });
            tree.setCellModifier(new FolderCellModifier());
            tree.setColumnProperties(new String[] {
                "name"
            });    		
    		return composite;
    	}
    	
        /**
         * Adds a New button ahead of the superclass's buttons. The button creates a folder with a
         * default name under the selected container.
         */
        protected void createButtonsForButtonBar(Composite parent)
        {
        	Button newButton = createButton(parent, 1025, FlexProjectUI.getString("BuildPathsPropertyPage.newLabel"), false);
    
        	// default folder name for new source folder
	    	String defaultNewName = "src";
	    	
	    	// Flex projects take their default folder name from FlexProjectManager based on the
	    	// server type; other projects keep "src".
	    	if (project instanceof IFlexProject) // use server specific source folder name
	    	{	    	
	    		IFlexProject flexProject = (IFlexProject)project;
	        	IFlexProjectSettings settings = flexProject.getFlexProjectSettings();
		    	// default folder name for new source folder
		    	defaultNewName = FlexProjectManager.getDefaultSourceFolderName(settings.getFlexServerType());	    		
	    	}
        	
	    	// Copied into a final local so the anonymous listener below can capture it.
	    	final String finalDefaultNewName = defaultNewName;
        	
        	// Creates the first free name under the selected container, then expands that
        	// container and selects the new folder so it can be renamed in place. Nothing happens
        	// unless a container is selected.
        	newButton.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {					
                    IStructuredSelection selection = (IStructuredSelection)getTreeViewer().getSelection();
                    if (selection != null)
                    {
                        Object selectedItem = selection.getFirstElement();
                        if (selectedItem instanceof IContainer)
                        {
                            IContainer container = (IContainer)selectedItem;
                            
                            // make up a name.
                            int suffix = 2; 
                            // The bare default name is tried first. The loop then tries the name
                            // followed by 2, 3 and so on; with src and src2 present the result is
                            // src3.
                            IFolder newFile = container.getFolder(new Path(finalDefaultNewName));
                            while (newFile.exists())
                            {
                                newFile = container.getFolder(new Path(finalDefaultNewName + suffix++));
                            }
                            
                            try
                            {
                                // IFolder.create with force and local both true; a failure is only
                                // printed and the tree is still expanded and the new handle
                                // selected.
                                newFile.create(true, true, null);
                            }
                            catch (CoreException e1)
                            {
                            	// TODO: What should we do here?
                                e1.printStackTrace();
                            }
                            getTreeViewer().setExpandedState(selectedItem, true);
                            getTreeViewer().setSelection(new StructuredSelection(newFile));
                        }
                    }
                }
            });
            super.createButtonsForButtonBar(parent);
        }
	}

	/**
	 * Passed as the notifyObservers argument by fireEvent so observers can tell which value
	 * changed; addToWtpDeployer compares them with equals.
	 */
	public static final Integer ID_CLASSPATH = new Integer(1); // user changed the classpath
	public static final Integer ID_LIBRARY_PATH = new Integer(2); // user changed the library path
	public static final Integer ID_CLASSES = new Integer(3); // user changed the include classes
	public static final Integer ID_OUTPUT_FOLDER = new Integer(4); // user changed the output folder
	public static final Integer ID_RESOURCES = new Integer(5);  // user changed the include resources
	public static final Integer ID_SOURCE_FOLDER = new Integer(6); // user changed the source folder
	public static final Integer ID_MAIN_APPLICATION_FILE = new Integer(7); // user changed the main application file
	public static final Integer ID_ROOT_URL = new Integer(8); // user changed the root URL
	public static final Integer ID_APP_ID = new Integer(9); // user changed the application ID

	// contains IPv6 lateral form string for searching any of such pattern in any path
	private String IPv6LateralString = ".ipv6-literal.net"; //$NON-NLS-1$
	
    /**
     * The project being edited. Most methods dereference it without a null check, so it must be
     * set; setProject replaces it.
     */
    private IActionScriptProject project;
    
    /** The shell we are in. */
    private Shell shell;
    
    /**
     * Computed once in the constructor and read when the library path tab is built, so changing it
     * only matters before createBuildPathsUI.
     */
    private boolean hasComponentSetControls; // should IPlayerVersionControl and ComponentSetButtonControl exist?

    // classpath controls
    private FlexClasspathControl classPath;
    /**
     * Second path control, built with the library flag set to true; it also supplies the RSL
     * options, default link type and source attachment handling.
     */
    private FlexClasspathControl libPath;
    
    // non classpath controls
    private Text outputFolderText;
    /**
     * Enabled and disabled together with outputFolderText by updateOutputFolderEnablement.
     */
    private Button outputFolderBrowseButton;
    /**
     * Created only for web-launchable projects and null otherwise, which is why every root URL
     * method checks it.
     */
    private Text rootURLText;
    /**
     * Always created by createBuildPathsUI; getSourceFolder reads it without a null check.
     */
    private Text sourceFolderText;
    /**
     * Null unless createBuildPathsUI was asked for the main application row and the project is not
     * a library project.
     */
    private Text mainApplicationText;
    /**
     * Exists only for IAIRBasedProject projects; the app ID accessors return null or do nothing
     * without it.
     */
    private ApplicationIDControl appIDField;
    
    // flags indicating whether the relevants path changed
    protected boolean classPathChanged;
    /**
     * Set by the tab observers and cleared at the end of initializeValues, so they report edits
     * made after the last load.
     */
    protected boolean libPathChanged;
    protected boolean classesChanged;
    protected boolean resourcesChanged;
    
    // additional trees ...
	private TabFolder pathTreeTabFolder;
    /**
     * Both exist only for library projects and stay null otherwise, so every use is guarded.
     */
    private ProjectClassSelectionControl classes;
    private ResourceSelectionControl resources;
    
    // additional compiler arguments
    private String additionalCompilerArgs;
    
    // whether or not this page is in the new project wizard.
    private boolean isFromWizard;
    
	// The following three fields are used for persisting errored out data on
	// the paths tab.  Since the widgets disposed when a page is closed, those data
	// are lost.
	private String persistenceSourceFolder;
	/**
	 * Written by the modify listeners on each keystroke so the last typed text stays available
	 * after the widgets are disposed.
	 */
	private String persistenceRootURL;
	private String persistenceMainApplicationText;
	
	// Source folder last written to the WTP component file, or null while it still matches settings.
	private IPath wtpSourceFolder;
		
    /**
     *  Creates a new page instance for the given ActionScript project.
     * @param asProject Companion IActionScriptProject associated with this control.
     */
    public BuildPathsPropertiesPane(Shell shell, IActionScriptProject asProject)
    {
        super();
        
        this.project = asProject;
        // shell required only for browse file dialog buttons
        // in the component set paths control.
        this.shell = shell; 
        // Library projects and Flex projects get component set controls on the library path tab;
        // setProject does not recompute this.
        this.hasComponentSetControls = (this.project instanceof FlexLibraryProject ||
        		this.project instanceof IFlexProject);
    }
    
    public FlexClasspathControl getClassPathControl()
    {
        return classPath;
    }
    
    public FlexClasspathControl getLibraryPathControl()
    {
        return libPath;
    }

    /** @return Container being actively edited. */
    protected IActionScriptProject getActionScriptProject()
    {
        return project;
    }
    
    /** @return Project if this is a Flex project, or null. */
    protected IFlexProject getFlexProject()
    {
        return (project != null && project instanceof IFlexProject)
            ? (IFlexProject)project : null;
    }
    
    /** @return Portrait of project as a library. */
    protected IFlexLibraryProject getFlexLibraryProject()
    {
        return (project != null && project instanceof IFlexLibraryProject)
        	? (IFlexLibraryProject)project : null;
    }
    
    /**
     * Show the Source Path tab.
     */
    public void showSourcePathTab()
    {
    	// Library projects have Classes and Resources tabs at indexes 0 and 1, which pushes Source
    	// Path to index 2; other projects have it at 0.
    	int tabIndex = 0;
    	
    	if (getFlexLibraryProject() != null)
    		tabIndex = 2;
    	
    	pathTreeTabFolder.setSelection(tabIndex);
    }
    
    /**
     * Show the Library Path tab.
     */
    public void showLibraryPathTab()
    {
    	// Same layout shift: Library Path sits at 3 for library projects and at 1 otherwise.
    	int tabIndex = 1;
    	
    	if (getFlexLibraryProject() != null)
    		tabIndex = 3;

    	pathTreeTabFolder.setSelection(tabIndex);
    }

    protected void createPathsTabFolder(Composite parent)
    {
        // create the tree that shows the build paths
        Composite composite = new Composite(parent, SWT.NONE);
        // The tab order built here is what the fixed indexes in showSourcePathTab and
        // showLibraryPathTab assume.
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
		pathTreeTabFolder = new TabFolder(composite, SWT.HIDE_SELECTION);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        pathTreeTabFolder.setLayoutData(gridData);
        pathTreeTabFolder.setFont(parent.getFont());
        
        TabItem tabItem;
        Control control;
        
        // Each tab's observer sets its change flag before firing, so an observer handling the
        // event already sees hasXxxChanged() as true.
        if (getFlexLibraryProject() != null) // classes tab only available on library project
        {
        	tabItem = new TabItem(pathTreeTabFolder, SWT.None);
        	tabItem.setText(FlexProjectUI.getString("BuildPathsPropertyPage.classesTabTitle"));
        	tabItem.setImage(FlexImageDatabase.get("/icons/project/obj/classesfolder_obj.gif"));
        	classes = new ProjectClassSelectionControl(getActionScriptProject());
        	classes.addObserver(new Observer()
        	{
				public void update(Observable o, Object arg)
				{
					classesChanged = true;
					fireEvent(ID_CLASSES);
				}
        	});
        	control = classes.createListButtonControl(pathTreeTabFolder);
        	tabItem.setControl(control);

            tabItem = new TabItem(pathTreeTabFolder, SWT.None);
            tabItem.setText(FlexProjectUI.getString("BuildPathsPropertyPage.resourcesTabTitle"));
            tabItem.setImage(FlexImageDatabase.get("/icons/project/obj/resources_obj.gif"));
            resources = new ResourceSelectionControl(getActionScriptProject());
            resources.addObserver(new Observer()
            {
				public void update(Observable o, Object arg)
				{
					resourcesChanged = true;					
					fireEvent(ID_RESOURCES);
				}
            });
            control = resources.createListButtonControl(pathTreeTabFolder);
            tabItem.setControl(control);
        }
        
        tabItem = new TabItem(pathTreeTabFolder, SWT.None);
        tabItem.setText(FlexProjectUI.getString("BuildPathsPropertyPage.classPathTabTitle"));
    	tabItem.setImage(FlexImageDatabase.get("/icons/project/obj/classpath_obj.gif"));       	
        // The second argument false marks this as the source path control, and the third is true
        // only for Flex projects.
        classPath = new FlexClasspathControl(getActionScriptProject(), false, getActionScriptProject() instanceof IFlexProject);
        classPath.addObserver(new Observer()
        {
			public void update(Observable o, Object arg)
			{
				classPathChanged = true;				
				fireEvent(ID_CLASSPATH);
			}
        });
        // The source path tab never gets component set controls; only the library path tab may.
        control = classPath.createListButtonControl(pathTreeTabFolder, false);
        tabItem.setControl(control);        

        tabItem = new TabItem(pathTreeTabFolder, SWT.None);
        tabItem.setText(FlexProjectUI.getString("BuildPathsPropertyPage.libraryPathTabTitle"));
    	tabItem.setImage(FlexImageDatabase.get("/icons/project/obj/library_obj.gif"));
        libPath = new FlexClasspathControl(getActionScriptProject(), true, getActionScriptProject() instanceof IFlexProject);
        libPath.addObserver(new Observer()
        {
        	public void update(Observable o, Object arg)
        	{
        		libPathChanged = true;
        		fireEvent(ID_LIBRARY_PATH);
        	}
        });
        control = libPath.createListButtonControl(pathTreeTabFolder, hasComponentSetControls);
        tabItem.setControl(control);
        
        // The folder opens on the last tab created, the library path.
        pathTreeTabFolder.setSelection(tabItem);
    }

    protected void addSeparator(Composite parent)
    {
        Label label = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        label.setLayoutData(gridData);        
    }

    protected void createSourceFolderSection(Composite parent)
    {
        // Label, text and Browse button fill one row of the three-column grid built in
        // createBuildPathsUI.
        Label label = new Label(parent, SWT.NONE);
        label.setText(FlexProjectUI.getString("BuildPathsPropertyPage.sourceFolderLabel"));

        sourceFolderText = new Text(parent, SWT.SINGLE | SWT.BORDER);
        sourceFolderText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Capped at 255 characters.
        sourceFolderText.setTextLimit(255);
        sourceFolderText.addModifyListener(new ModifyListener()
        {
            // Runs on every change, including programmatic setText. It fires ID_SOURCE_FOLDER
            // first, then repoints the classes and resources trees at the new source container,
            // refreshes the classes, updates the WTP file and records the text for persistence.
            public void modifyText(ModifyEvent e)
            {
                fireEvent(ID_SOURCE_FOLDER);
                
    			IContainer srcContainer;			
    			IPath sourceFolderPath = getSourceFolder();
    			// An empty field means the project root is the source container;
    			// getMainSourceContainer applies the same rule.
    			if (sourceFolderPath == null || sourceFolderPath.isEmpty())
    				srcContainer = project.getProject(); // empty source folder, so just use project folder as user has not picked a sourcefolder yet.
    			else
    				srcContainer = project.getProject().getFolder(sourceFolderPath);
    			
                setClassesInput(project.getProject(), srcContainer, getClassPath());                        
                // refreshClasses also sets classesChanged and fires ID_CLASSES when the Classes
                // tab exists, so one keystroke can produce two events.
                refreshClasses();
                
                // Can rewrite the component file on each keystroke for J2EE Flex projects;
                // wtpSourceFolder tracks what was written last so the next comparison uses the
                // right old folder.
                addToWtpDeployer(sourceFolderPath, ID_SOURCE_FOLDER);
                
                if (resources != null)
                {
                	resources.setInputContainer(project.getProject(), srcContainer, getClassPath()); 
                    // The resources flag is set directly here without firing ID_RESOURCES.
                    resourcesChanged = true;
                }
                
				persistenceSourceFolder = sourceFolderText.getText();
            }
        });
        
        Button browseButton = new Button(parent, SWT.PUSH);
        browseButton.setText(FlexProjectUI.getString("BuildPathsPropertyPage.browseDotDotDot2"));
        browseButton.addSelectionListener(new SelectionAdapter()
        {
        	public void widgetSelected(SelectionEvent e)
        	{
        		browseForSourceFolder();
        	}
        }); 
    }
    
    /**
     * Modifies the WTP Deployer so that the sourcefolder will be deployed.
     */
    @SuppressWarnings("nls")
	private void addToWtpDeployer(IPath folder, Integer folderType)
    {
    	// Works only for Flex projects on a J2EE server whose component file exists on disk. It
    	// finds the folder to replace, skips the write when the new folder equals it, then either
    	// rewrites the first matching wb-resource source-path or inserts a new wb-resource after
    	// the first wb-module tag. Finally it replaces the file and refreshes the project, and
    	// failures are logged and shown in an error dialog.
    	if (!(project instanceof IFlexProject))
    		return;

    	IFlexProject flexProject = (IFlexProject)project;
    	IFlexProjectSettings settings = flexProject.getFlexProjectSettings();
    	if (settings.getFlexServerType() != FlexServerType.J2EE_SERVER)
    		return;
    	
    	// Project-relative path of the component file, reused both for the on-disk check and for
    	// the workspace IFile written later.
    	IPath deployerPath = new Path(".settings").append("org.eclipse.wst.common.component");
		// The existence test uses java.io.File on the project's file-system location, so it looks
		// at disk, not at the workspace tree.
		File deployer = new File(project.getProject().getLocation().append(deployerPath).toOSString());
		if (!deployer.exists())
			return;
		
		// For a folder type other than source or output the old folder stays empty.
		String oldFolder = "";
    	if (folderType.equals(ID_SOURCE_FOLDER))
			oldFolder = (wtpSourceFolder != null ? wtpSourceFolder : settings.getMainSourceFolder()).toString();
		else if (folderType.equals(ID_OUTPUT_FOLDER)) 
			oldFolder = settings.getOutputFolder().toString();
	
		// Nothing is written when there is no folder or it equals the one last written or stored in settings.
		if (folder == null || folder.equals(new Path(oldFolder)))
			return;
		// The old folder gets a leading slash to match the form of source-path values; for example
		// src becomes /src.
		if (!oldFolder.startsWith("/"))
			oldFolder = "/"+oldFolder;
			
		try
    	{
    		// The file is parsed and serialized again through XMLUtil, so the text written back is
    		// the serializer's output, not the original formatting.
    		String content = XMLUtil.toString(XMLUtil.toDocument(deployer));    		
    		
    		// Group 2 captures the old folder plus at most one following character that is not a
    		// quote, searched case-insensitively. With old folder /src and source-path="/src",
    		// group 2 is /src.
    		Pattern pattern = Pattern.compile("(\\s\\S)*<wb-resource[^>]*?source-path=\"(" + Pattern.quote(oldFolder) + "[^\"]?)(\\s\\S)*", Pattern.CASE_INSENSITIVE);
    		Matcher matcher = pattern.matcher(content);
    		boolean matchFound = matcher.find();
    		
    		if (matchFound)
    		{
    			// Pattern.quote and Matcher.quoteReplacement keep characters such as dots or
    			// dollar signs in the paths from being read as regex syntax or group references.
    			String modifiedMatch = matcher.group(2);
    			// replace the old folder with new one
    			content = content.replaceFirst(Pattern.quote(modifiedMatch), Matcher.quoteReplacement("/"+folder.toString()));
    		}
    		else
    		{
    			// No existing entry was found, so a new wb-resource mapping the folder to
    			// deploy-path "/" goes right after the first wb-module opening tag.
    			pattern = Pattern.compile("(\\s\\S)*(<wb-module[^>]*?>)(\\s\\S)*", Pattern.CASE_INSENSITIVE);
    			matcher = pattern.matcher(content);
    			if (matcher.find())
    			{
    				content = content.replaceFirst(Pattern.quote(matcher.group(2)), Matcher.quoteReplacement(matcher.group(2) + "\n\t\t\t\t<wb-resource source-path=\"/"+folder.toString()+"\" deploy-path=\"/\"/>"));
    			}
    		}
			IFile file = project.getProject().getFile(deployerPath);
			// The old file is deleted first because IFile.create fails when the file already
			// exists; FORCE lets the create go ahead even if the workspace and disk are out of
			// sync.
			file.delete(true, null);
			file.create(new ByteArrayInputStream(content.getBytes()), IResource.FORCE, null);
			
			// A full-depth refresh lets the workspace pick up the rewritten file.
			project.getProject().refreshLocal(IProject.DEPTH_INFINITE, null);
			// Only source folders are remembered; the output folder comparison always starts from
			// the stored settings.
			if (folderType.equals(ID_SOURCE_FOLDER))
				wtpSourceFolder = folder;
    	}
    	catch (CoreException e)
    	{
    		// The message names both the component file path and the new folder in OS form.
    		FlexBuilderProjectUI.log("Couldn't change the WTP deployer!", e);
    		MessageDialog.openError(shell, 
    				FlexProjectUI.getString("wizard.wtp.error.MessageDialogLabelError"), 
    				FlexProjectUI.formatString("wizard.wtp.error.modifyDeployer", new String[] {deployer.toString(), folder.toOSString()}));	
    	}
	}
    
    /**
     * Create the UI that allows the user to set the main
     * application.
     */
	private void createMainApplicationControls(Composite parent)
    {
        // Fills one grid row with label, text and Browse button; AIR-based projects get an extra
        // row holding the application ID control.
        Label mainApplicationLabel = new Label(parent, SWT.NONE);
        mainApplicationLabel.setText(FlexProjectUI.getString("wizard.FlexProjectSettingsPage.mainAppFile.desc"));

        mainApplicationText = new Text(parent, SWT.SINGLE | SWT.BORDER);
        mainApplicationText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        mainApplicationText.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                // Every change fires ID_MAIN_APPLICATION_FILE, and the text is kept for
                // persistence until initializeValues resets it.
                fireEvent(ID_MAIN_APPLICATION_FILE);
				persistenceMainApplicationText = mainApplicationText.getText();				
            }
        });

		Button browseButton = new Button(parent, SWT.PUSH);
        browseButton.setText(FlexProjectUI.getString("BuildPathsPropertyPage.browseDotDotDot5"));
        browseButton.addSelectionListener(new SelectionAdapter()
        {
        	public void widgetSelected(SelectionEvent e)
        	{
        		// Show the right kind of file browser dialog based on
        		// the project with which we were initialized.
        		if (getFlexProject() != null)
        			browseForMainMXMLApplication(); 
        		else
        			browseForMainASApplication();
        	}
        }); 
        
        if (project instanceof IAIRBasedProject)
        {
	        appIDField = new ApplicationIDControl();
	        // keyPressed delegates to textChanged, so both callbacks fire ID_APP_ID.
	        appIDField.setListener(new IControlChangeListener()
	        {
				public void keyPressed()
				{
					textChanged();
				}
				public void textChanged()
				{
	                fireEvent(ID_APP_ID);
	            }
	        });
	        
	        appIDField.createControl(parent);
            // The empty label fills a grid cell after the application ID control so the next row
            // starts in the first column.
            new Label(parent, SWT.NONE); // spacer

        }
    }
    
	/**
	 * Show a browse dialog to select the main MXML application file.
	 */
	protected void browseForMainMXMLApplication()
    {
        // Starts in the source folder on disk, or the project root when the field is empty, and
        // stores only the chosen file's name. The AS variant stores a path relative to the source
        // folder instead.
        String dialogMessage = FlexProjectUI.getString("wizard.FlexProjectSettingsPage.mainAppFile.directory.message");
        
        IContainer sourceLocation;
        
        // getSourceFolder returns null for an empty field, and a path with zero segments also
        // means the project root.
        if (getSourceFolder() == null || getSourceFolder().segmentCount() <= 0)
        	sourceLocation = getFlexProject().getProject();
        else
        	sourceLocation = getFlexProject().getProject().getFolder(getSourceFolder());
        
        File initialDir = sourceLocation.getLocation().toFile();
        MXMLFileSelectionDialog dialog = new MXMLFileSelectionDialog(shell);
        dialog.setTitle(FlexProjectUI.getString("wizard.FlexProjectSettingsPage.mainAppFile.dialog.title"));
        dialog.setMessage(dialogMessage);
        dialog.setInput(initialDir);
        // Only the first result is used, and only when the dialog closed with OK and returned
        // something.
        if (dialog.open() == Window.OK && dialog.getResult().length > 0)
        { 
            File result = (File)dialog.getResult()[0];
            mainApplicationText.setText(result.getName());
        }
    }
	
	/**
	 * Show a browse dialog to select the main AS application file.
	 */
    protected void browseForMainASApplication()
    {	
        // Same starting folder rule as the MXML browse, but the result is stored relative to the
        // source location via PathUtils.absoluteToRelative, so files in subfolders keep their
        // subfolder.
        IContainer sourceLocation;
        
        if (getSourceFolder() == null || getSourceFolder().segmentCount() <= 0)
        	sourceLocation = getActionScriptProject().getProject();
        else
        	sourceLocation = getActionScriptProject().getProject().getFolder(getSourceFolder());
        
        File initialDir = sourceLocation.getLocation().toFile();
        ASFileSelectionDialog dialog = new ASFileSelectionDialog(shell);
        dialog.setTitle(FlexProjectUI.getString("NewActionScriptProjectWizardPage.mainApplicationSelectionDialogTitle")); //$NON-NLS-1$
        dialog.setMessage(FlexProjectUI.getString("NewActionScriptProjectWizardPage.mainApplicationSelectionDialogDescription")); //$NON-NLS-1$
        dialog.setInput(initialDir);
        if (dialog.open() == Window.OK && dialog.getResult().length > 0)
        { 
            File result = (File)dialog.getResult()[0];
            IPath path = PathUtils.absoluteToRelative(new Path(result.getPath()), 
                    sourceLocation.getLocation());
            mainApplicationText.setText(path.toOSString());
        }
    }

    protected void browseForSourceFolder()
    {
    	// The workspace root is the input and the filter below narrows it to this project.
    	FolderSelectionDialog dialog = new FolderSelectionDialog(shell,  new WorkbenchLabelProvider(), new WorkbenchContentProvider());    		
        dialog.setTitle(FlexProjectUI.getString("BuildPathsPropertyPage.selectSourceFolderTitle"));
        dialog.setMessage(FlexProjectUI.getString("BuildPathsPropertyPage.selectSourceFolderDialogMessage"));
        dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
        dialog.addFilter(new ViewerFilter()
        {
        	// Only allow folders belonging to this project to be selected ..

			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element)
			{
				// Only this project's node passes at the top level, which also hides every other
				// project's folders because their parents never show.
				if (element instanceof IProject)
				{
					if (element.equals(getActionScriptProject().getProject()))
						return true;
					return false;
				}				
				else if (element instanceof IFolder)
				{
					IFolder folder = (IFolder)element;
					// The project-level .settings folder is hidden along with everything below it;
					// any other folder passes.
					if (folder.getProjectRelativePath().equals(new Path(".settings")))
						return false;
					return true;
				}
				return false;
			}
        	
        });
        
        // The current field text becomes the initial selection; the folder handle is made even if
        // the folder does not exist.
        String initialPath = sourceFolderText.getText();
        
        if (initialPath != null && initialPath.length() > 0)
        {
			IFolder initialFolder = getActionScriptProject().getProject().getFolder(new Path(initialPath));
			dialog.setInitialSelection(initialFolder);        	
        }
        
        // The dialog is modal, so open returns only once the user finishes.
        dialog.open();
        
        // handle selection.
        if (dialog.getResult() != null)
        {
        	// getResult is null after cancel; otherwise only the first element is read.
        	Object result = dialog.getResult()[0];
        	if (result instanceof IFolder)
        	{
        		IFolder folder = (IFolder)result;
        		sourceFolderText.setText(folder.getProjectRelativePath().toOSString());
        	}
        	if (result instanceof IProject)
        	{
        		// Choosing the project itself clears the field, which the rest of the pane reads
        		// as the project root.
        		sourceFolderText.setText("");
        	}
        }
    }

    protected void createOutputFolderSection(Composite parent)
    {
        Label label = new Label(parent, SWT.NONE);
        label.setText(FlexProjectUI.getString("BuildPathsPropertyPage.outputFolderLabel"));

        outputFolderText = new Text(parent, SWT.SINGLE | SWT.BORDER);
        outputFolderText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        outputFolderText.setTextLimit(255);  // path name limit
        // The root URL is updated before the event fires because, for ASP projects, the derived
        // URL is built from this text.
        outputFolderText.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                updateRootURL();
                fireEvent(ID_OUTPUT_FOLDER);
            }
        });
        outputFolderBrowseButton = new Button(parent, SWT.PUSH); 
        outputFolderBrowseButton.setText(FlexProjectUI.getString("BuildPathsPropertyPage.browseDotDotDot4"));
        outputFolderBrowseButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                browseForOutputFolder();
            }
        }); 
    }
    
    public void updateOutputFolderEnablement()
    {
        // Skipped for non-Flex projects and when the field is missing or disposed; the browse
        // button is created alongside the text, so it exists whenever the text does.
        if(outputFolderText != null && !outputFolderText.isDisposed() && 
                project instanceof IFlexProject)
        {
            // Disable the output fields if the project has a server, since the
            // output folder is then taken from the settings.
        	IFlexProject fProject = (IFlexProject)project;
        	IFlexProjectSettings settings = fProject.getFlexProjectSettings();
        	// With a server configured, the field is first refilled from settings and then locked,
        	// so the settings value shows in place of anything typed.
        	boolean hasServer = (settings.hasServer());

            if(hasServer)
            {
    			updateOutputFolderTextFromSettings();
            }
            outputFolderText.setEnabled(!hasServer);
            outputFolderBrowseButton.setEnabled(!hasServer);
        }
    }
    
    protected void createRootURLSection(Composite parent)
    {
        Label label = new Label(parent, SWT.NONE);
        label.setText(FlexProjectUI.getString("BuildPathsPropertyPage.outputFolderURL"));

        rootURLText = new Text(parent, SWT.SINGLE | SWT.BORDER);
        rootURLText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        rootURLText.setTextLimit(255);  // path name limit
        rootURLText.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                fireEvent(ID_ROOT_URL);
				persistenceRootURL = rootURLText.getText();
            }
        });
        // Called once after the field exists to set its initial text and enablement.
        updateRootURL();
    }
    
    // Update the contents of the Root URL based on the server type.
    public void updateRootURL()
    {
        // Does nothing for non-Flex projects or a missing or disposed field. The field is editable
        // for any server type other than ASP, and for ASP projects whose ASP project type flag is
        // set; otherwise it is disabled and derived.
        if(rootURLText != null && !rootURLText.isDisposed() && 
                project instanceof IFlexProject)
        {
            // Disable the URL field for ASP projects, unless the ASP
            // project type flag is set
        	IFlexProject fProject = (IFlexProject)project;
        	IFlexProjectSettings settings = fProject.getFlexProjectSettings();
            boolean isASPLibraryProject = (settings.getFlexServerType() == FlexServerType.ASP_SERVER) &&
                    settings.getAspProjectType();

            if(settings.getFlexServerType() != FlexServerType.ASP_SERVER || isASPLibraryProject == true)
            {
            	rootURLText.setEnabled(true);
                String url = settings.getRootURL();
                if(url == null)
                    url = "";
                // setText fires the modify listener, which fires ID_ROOT_URL and overwrites
                // persistenceRootURL, so the text is set only when it differs.
                if(rootURLText.getText().equals(url) == false)
                {
                    rootURLText.setText(url);
                }
            }
            else
            {
                rootURLText.setEnabled(false);
                if (outputFolderText != null) {
                    // The derived URL is DotNetUtils.getDefaultUrl() followed by the project name,
                    // a slash and the output folder text; a project named shop with output bin
                    // ends in shop/bin.
                    rootURLText.setText(DotNetUtils.getDefaultUrl() + project.getProject().getName() + "/" + outputFolderText.getText());
                }
            }
        }
    }

    protected void setSmallerFont(Control control)
    {
        FontData[] fontDatas;
        Font font;

        font = control.getFont();
        fontDatas = font.getFontData();
        // Every FontData height is scaled to nine tenths with integer division, so 10 becomes 9
        // and 11 also becomes 9.
        for (int i = 0; i < fontDatas.length; i++)
        {
            fontDatas[i].setHeight((fontDatas[i].getHeight() * 9) / 10);
        }
        Font descriptionLabelFont = new Font(control.getDisplay(), fontDatas);
        control.setFont(descriptionLabelFont);
    }


    /**
     * Show a browse dialog to select the output folder.
     */
    protected void browseForOutputFolder()
    {
        // The starting folder is the output container's location when the field is empty.
        // Otherwise the text is used as typed if it exists on disk, or resolved against the
        // project location if not.
        DirectoryDialog dialog = new DirectoryDialog(shell);
        dialog.setText(FlexProjectUI.getString("BuildPathsPropertyPage.outputFolderSelectionDialogTitle"));

        assert(outputFolderText != null);
        String dir = null;
        
        // try to get whatever the user entered
       if ("".equals(outputFolderText.getText())) //$NON-NLS-1$
        {
        	// If we haven't specified a folder in the output folder text field,
        	// then try to set the dialog's root to the output container.
        	
            IContainer outputContainer = getActionScriptProject()
            	.getOutputContainer();
            // The output container handle is used directly here with no null check.
            dir = outputContainer.getLocation().toOSString();
        }
        else
        {
            dir = outputFolderText.getText();
            File file = new File(dir);
            // A relative entry such as bin-debug is not found from the working directory, so it is
            // joined to the project location instead.
            if (!file.exists()) {
                dir = getActionScriptProject().getProject().getLocation().append(dir).toOSString();
            }
        }
        
        if (dir != null)
            dialog.setFilterPath(dir);
        
        dialog.setMessage(FlexProjectUI.getString("BuildPathsPropertyPage.outputFolderSelectionDialogDescription")); //$NON-NLS-1$
        String newDir = dialog.open();
        // DirectoryDialog.open returns null on cancel, which leaves the field untouched.
        if (newDir != null && outputFolderText != null)
        {
            IPath path = new Path(newDir);
            IPath relativePath = makeRelativeOutputPath(path);
            // When makeRelativeOutputPath cannot shorten the path, the absolute OS path is shown
            // and the WTP file is left alone.
            if (PathUtils.arePathsEqual(relativePath, path))
            	outputFolderText.setText(path.toOSString());
            else
            {
            	// the path could be made relative
            	outputFolderText.setText(relativePath.toOSString());
            	// Only a project-relative or variable-relative result is passed on to the
            	// component file update.
            	addToWtpDeployer(relativePath, ID_OUTPUT_FOLDER);
            }
        }
    }

    private void fireEvent(Object arg)
    {
        // Observable.notifyObservers does nothing unless setChanged was called first, and it
        // clears that flag again, so each event needs both calls in this order.
        setChanged();          
        notifyObservers(arg);	
    }
    
    private IPath makeRelativeOutputPath(IPath outputPath)
    {
        // Defaults to also trying a path-variable form.
        return makeRelativeOutputPath(outputPath, false);
    }
    
    private IPath makeRelativeOutputPath(IPath outputPath, boolean toProjectOnly)
    {
        // Relative paths come back unchanged. Absolute ones are first made relative to the project
        // location from settings and then, unless toProjectOnly is set, rewritten against a path
        // variable where one applies.
        IPath path = outputPath;
        
        // try to convert to project relative path
        if (path.isAbsolute())
        {
            IPath projectPath = null;
            IActionScriptProject actionScriptProject = getActionScriptProject();
            if (actionScriptProject != null)
            {
                // With no project, projectPath stays null and the project-relative step is
                // skipped.
                projectPath = actionScriptProject.getProjectSettings().getProjectLocation();
            }
            
            if (projectPath != null)
            {
                path = PathUtils.absoluteToRelative(
                        path, projectPath);
            }
            // Uses the pane's project field here, not the local fetched above, so this branch also
            // needs project set.
            if (!toProjectOnly)
            {
                // And make a path variable relative if possible
                path = PathVariableResolver.makePathVariableRelative(
                        path, project.getProjectSettings(), true);
            }
        }
        return path;
    }
    
    /*
     *  Creates the composite with the build path tabs and the path fields.
     * @param Composite The parent composite.
     * @return Control created or to-be-created.
     */
    public Control createBuildPathsUI(Composite parent, boolean hasMainApplicationPathWidget)
    {
        // Builds the tab folder, a separator and a three-column grid of path fields. The main
        // application row appears only when requested and the project is not a library, the output
        // row is left out only for a Flex project in the wizard, and the root URL row appears only
        // for web-launchable projects. initializeValues has to follow widget creation because it
        // writes into those widgets, and the listener registration here is what dispose undoes.
        assert (project != null);

        Composite c = new Composite(parent, SWT.NONE);
        c.setLayout(new GridLayout());
        c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // create the tree that shows the build paths
        createPathsTabFolder(c);

        addSeparator(c);
         
        Composite pathsComp = new EnablingComposite(c, SWT.NONE);
        GridLayout pathsCompLayout = new GridLayout(3, false);
        pathsCompLayout.marginWidth = 0;
        pathsComp.setLayout(pathsCompLayout);
        pathsComp.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false)); 
        
        // create source folder components
        createSourceFolderSection(pathsComp);

        if (hasMainApplicationPathWidget && getFlexLibraryProject() == null)
            createMainApplicationControls(pathsComp);
        
        // setFromWizard must be called before this method for the wizard case to hide the output
        // row.
        if (!isFromWizard || getFlexProject() == null)
        	createOutputFolderSection(pathsComp);
        
        // create root URL field for web launchable projects
        if (project.isWebLaunchable())
        {
            createRootURLSection(pathsComp);
        }

        // fill the fields with initial values
        initializeValues();
        
        // register with FlexProjectCore to listen to any changes made
        // to the active settings
        FlexProjectCore.getDefault().addProjectListener(this);
        
        return c;
    }
    
    private void updateOutputFolderTextFromSettings()
    {
    	IActionScriptProject actionScriptProject = getActionScriptProject();
        if (actionScriptProject != null && outputFolderText != null)
        {
        	// Reads the absolute output folder alongside the configured one to choose between the
        	// configured text and the container's own path.
        	IPath outputFolderLocation = actionScriptProject.getProjectSettings().getAbsoluteOutputFolder();
        	// Use a relative, non-local output folder setting if there is one
        	if(outputFolderLocation != null && actionScriptProject.getProjectSettings().getOutputFolder() != null && !actionScriptProject.getProjectSettings().isLocalOutputFolder()
        			&& !outputFolderLocation.isAbsolute())
        	{
				// A relative, non-local configured folder is shown as configured;
				// makeRelativeOutputPath returns relative paths unchanged.
				outputFolderText.setText(makeRelativeOutputPath(
						outputFolderLocation).toOSString());
        	}
        	else
        	{
            	IContainer outputContainer;
            	outputContainer = actionScriptProject.getOutputContainer();
              // A linked output container lives outside the project, so its file-system location
              // is shown, passed through the IPv6 reformatting and then shortened with a path
              // variable where possible.
              if (outputContainer.isLinked())
              {
                  IPath outputPath = outputContainer.getLocation();
                  // reformat the UNC path into an IPv6 format
                  outputPath = convertToIPv6Format(outputPath);

                  outputFolderText.setText(makeRelativeOutputPath(outputPath).toOSString());
                }
              else
              {
                  // An ordinary folder is shown relative to the project.
                  outputFolderText.setText(outputContainer.getProjectRelativePath().toOSString());
                }
        	}
        }
    }
    
    // convert path into an IPv6 format in case path contains IPv6 address
    private IPath convertToIPv6Format(IPath outputPath)
    {
    	// only done on the Win32 platform
        if (Platform.OS_WIN32.equals(Platform.getOS()))
        {
            // ex: \\fe80-0000-0000-0000-25e0-9e5c-9099-de38.ipv6-literal.net\out\win
        	//  gets converted to: \\fe80:0000:0000:0000:25e0:9e5c:9099:de38\out\win

            if (outputPath.toOSString().contains(IPv6LateralString))
            {
            	// pull out the IP address segment only
                String ip6Addr = outputPath.segment(0);
                
                // reform it for IPv6 
                ip6Addr = ip6Addr.replace(IPv6LateralString, ""); //$NON-NLS-1$
                // The literal-host suffix has already been stripped, and the dashes now become
                // colons.
                ip6Addr = ip6Addr.replace('-', ':');
                
                // remove segment 0 -- the IP
                outputPath = outputPath.removeFirstSegments(1);
                // Rebuilds a UNC string: two slashes, the address, then the remaining segments,
                // since uptoSegment(segmentCount()) returns the whole remaining path.
                String pathString = "//" + ip6Addr + "/" + outputPath.uptoSegment(outputPath.segmentCount()); //$NON-NLS-1$ //$NON-NLS-2$
                // The two-argument Path constructor with a null device keeps the colons in the
                // address from being parsed as a device separator.
                return new Path(null, pathString);
            }
        }
        // Returned unchanged on other platforms or when the suffix is absent.
        return outputPath;
    }
    
    public void initializeValues()
    {
    	// The calls that follow fire the modify listeners and observers, and the flags are reset
    	// afterwards so that loading does not count as a user edit.
    	IActionScriptProject actionScriptProject = getActionScriptProject();
        if (actionScriptProject != null)
        {
            // The source path gets no source attachments; the library path below passes the
            // settings' attachment paths.
            classPath.setClassPath(actionScriptProject.getProjectSettings().getSourcePath(), null, null, null);
            libPath.setClassPath(actionScriptProject.getProjectSettings().getLibraryPath(), actionScriptProject.getProjectSettings().getSourceAttachmentPaths(), null, null);
            libPath.setDefaultLinkType(actionScriptProject.getProjectSettings().getDefaultLinkType());
            
            // initialize the source folder
            IPath sourcePath = actionScriptProject.getMainSourceContainer().getProjectRelativePath();
    		// A project-root source folder leaves the field as it is rather than writing an empty
    		// string.
    		if (!sourcePath.isEmpty())
    		{       		   
    			sourceFolderText.setText(sourcePath.toOSString());
    		}
    		
    		if (rootURLText != null)
            {
	    		String rootURL = actionScriptProject.getProjectSettings().getRootURL();
	            if (rootURL == null)
	                rootURL = "";
	            rootURLText.setText(rootURL);
            }
		
            // additional arguments
            additionalCompilerArgs = actionScriptProject.getProjectSettings().getAdditionalCompilerArgs(); 
            // Runs after the source folder is set and behaves as in updateOutputFolderEnablement's
            // refresh.
            updateOutputFolderTextFromSettings();
        }

        IFlexLibraryProject flexLibraryProject = getFlexLibraryProject();
        if (flexLibraryProject != null)
        {
        	// Library-only settings; classes and resources exist only for library projects, so
        	// this is guarded by the same test.
        	classes.setSelectedClasses(flexLibraryProject.getFlexLibraryProjectSettings().getIncludeClasses());
        	classes.setIncludeAllClasses(flexLibraryProject.getFlexLibraryProjectSettings().isIncludeAllClasses());
            resources.setIncludeResources(flexLibraryProject.getFlexLibraryProjectSettings().getIncludeFiles());
        }
        
    	// Cleared last so the events fired by the loads above do not leave the flags set.
    	classPathChanged = false;
    	libPathChanged = false;
    	classesChanged = false;
    	resourcesChanged = false;

    	IActionScriptProject project = getActionScriptProject();
    	// The default name is the project name plus the default application extension, for example
    	// a project named shop gives shop plus that extension.
    	String defaultFilename = project.getProjectSettings().getProjectName() + project.getDefaultApplicationExtension();
        String errorStr = FlexUIUtils.validateFilename(defaultFilename, project.getValidApplicationExtensions());
        if(errorStr != null) { // use a default
        	// When that name fails FlexUIUtils.validateFilename, Main plus the default extension
        	// is used instead.
        	defaultFilename = "Main" + project.getDefaultApplicationExtension(); //$NON-NLS-1$
        }
        
        if (mainApplicationText != null && defaultFilename != null)
        {
            mainApplicationText.setText(defaultFilename);
			// The modify listener just stored the default name, so it is cleared to keep a
			// generated default from looking like user input.
			persistenceMainApplicationText = null;
            if (appIDField != null)
            {
	            // The application ID is seeded from the same default file name.
	            appIDField.initValue(defaultFilename);
            }
        }
    }
    
    /**
     * Set the source folder we will show for this project.
     */
    public void setSourceFolderText(IPath path)
    {
    	// Setting the text runs the full source folder listener, including the classes refresh and
    	// the WTP update.
    	if (sourceFolderText != null)
    		sourceFolderText.setText(path.toOSString());
    }

    /**
     * Set the main application file to show for this project.
     */
    public void setMainApplicationText(IPath path)
    {
    	if (mainApplicationText != null)
    		mainApplicationText.setText(path.toOSString());
    }

    /**
     * Set the RootURL to show for this project.
     */
    public void setRootURLText(String URL)
    {
    	if (rootURLText != null)
    		rootURLText.setText(URL);
    }

    public void setClassPath(IClassPathEntry[] classPathEntries, IClassPathEntry[] sourceAttachmentPath)
    {
        // The attachments passed here are applied to the source path control; the trailing nulls
        // match initializeValues.
        classPath.setClassPath(classPathEntries, sourceAttachmentPath, null, null);
    }

    public void setLibPath(IClassPathEntry[] classPathEntries, IClassPathEntry[]  sourceAttachmentPath)
    {
        libPath.setClassPath(classPathEntries, sourceAttachmentPath, null, null);
    }
    
    public void setLibDefaultLinkType(int defaultLinkType)
    {
        libPath.setDefaultLinkType(defaultLinkType);
    }

    public void setProject(IActionScriptProject project)
    {
        this.project = project;
        // Clearing the last written WTP folder makes the next source change compare against the
        // new project's settings.
        wtpSourceFolder = null;
        classPath.setProject(project);
        libPath.setProject(project);
        // The trees are pointed at the new project's settings, not at the field text, and
        // initializeValues then reloads all widgets; this requires the UI to be built already.
        if (classes != null)
        	classes.setInputContainer(project.getProject(), project.getMainSourceContainer(), project.getProjectSettings().getSourcePath());
        if (resources != null)
            resources.setInputContainer(project.getProject(), project.getMainSourceContainer(), project.getProjectSettings().getSourcePath());
        initializeValues();
    }
    
    public void setClassesInputNewClassPath(IClassPathEntry[] newClassPath)
    {
    	// Keeps the current source folder field and swaps in a new class path, for example after
    	// the Source Path tab changes.
    	setClassesInput(project.getProject(), getMainSourceContainer(), newClassPath);
    }
    
    public void setClassesInput(IContainer project, IContainer inputContainer, IClassPathEntry[] classPath)
    {
    	if (classes != null)
    		classes.setInputContainer(project, inputContainer, classPath);
    }

    public void refreshClasses()
    {
    	if (classes != null)
    	{
    		// The refresh counts as a change, so classesChanged is set and ID_CLASSES fired even
    		// when nothing differs.
    		classes.refresh();
    		classesChanged = true;
			fireEvent(ID_CLASSES);
    	}
    }
    
	public IPath getOutputFolderPath()
	{
		// Translates the text of the output folder location to a path.
	    String text = (outputFolderText == null ? null : outputFolderText.getText());
	    // Null only when the output row was never built; an empty field yields the project
	    // location itself.
	    if (text == null)
	        return null;

		IPath path;
	    // Text beginning with two backslashes is kept as a UNC path through the null-device
	    // constructor.
	    if (text.startsWith("\\\\"))
	    {
			// convert to OSString form to ensure its preserved as a UNC path
			path = new Path(null, text);
	    }
	    else
	    {
	    	path = new Path(text);
	    }

		// A variable-based path is expanded against the project settings.
		IPath resolvedPath = PathVariableResolver.resolvePath(
	            path, project.getProjectSettings());
	    // The code treats a different returned instance as a sign that a variable was expanded;
	    // the same test appears in updateOutputFolder.
	    if (resolvedPath != path)
	        return resolvedPath;
	    else if (path.isAbsolute())
	        return path;
		
		// A plain relative entry is joined to the project location, so bin-debug under a project
		// at /ws/p gives /ws/p/bin-debug.
		IPath projectLocation = getActionScriptProject().getProjectSettings().getProjectLocation();
		
		assert (projectLocation.isAbsolute());

		return projectLocation.append(path);
	}

    public void updateOutputFolder(IMutableActionScriptProjectSettings settings)
    {
        // Does nothing when there is no output row, for example a Flex project created from the
        // wizard.
        if (outputFolderText == null)
            return;
        
        // Set the output folder on the project.
        IPath absPath = getOutputFolderPath();
        // Round trip: the absolute path from the field is relativized again so the three cases
        // below can tell variables, outside folders and project folders apart.
        IPath relPath = makeRelativeOutputPath(absPath, false);
        
        // A variable form is stored unwrapped. An absolute or null relative path stores the
        // absolute path, and a project-relative one is checked for a linked member.
        boolean isPathVariable = PathVariableResolver.resolvePath(relPath, project.getProjectSettings()) != relPath;
        if (isPathVariable)
        {
            settings.setOutputFolder(
                    PathVariableResolver.unwrapPath(relPath, project.getProjectSettings()), 
                    "bin-debug");
        }
        else if (relPath == null || relPath.isAbsolute())
        {
            settings.setOutputFolder(absPath, "bin-debug");
        }
        else
        {
            // findMember returns null for a folder that does not exist yet, which falls through to
            // storing the relative path.
            IResource member = project.getProject().findMember(relPath);
            if (member != null && member.isLinked())
                settings.setOutputFolder(member.getLocation(), member.getName());
            else
                settings.setOutputFolder(relPath);
        }
    }
   
    public String getRootURL()
    {
        // Both a missing field and empty text give null.
        if (rootURLText == null)
            return null;
        
        String text = rootURLText.getText();
        if (text == null || text.length() == 0)
            return null;
        
        return text;
    }
    
    private IPath pathOrNull(String pathString)
    {
        // Empty and null both become null, so callers only need one check for an unset source
        // folder.
        return (pathString == null) || (pathString.length() == 0)
            ? null : new Path(pathString);
    }
    
    private IPath nonNullPath(String pathString)
    {
    	// Never null: a null string becomes an empty path.
    	return new Path(pathString == null ? "" : pathString);
    }

    public IPath getSourceFolder()
    {
    	// Null when the field is empty, which callers read as the project root.
    	return pathOrNull(sourceFolderText.getText());
    }
    
    public IContainer getMainSourceContainer()
    {
    	// The returned folder handle may not exist on disk.
    	IContainer srcContainer;
    	IPath sourceFolderPath = getSourceFolder();
		if (sourceFolderPath == null || sourceFolderPath.isEmpty())
		{
			srcContainer = project.getProject(); // empty source folder, so just use project as project has not picked a sourcefolder yet.
		}
		else
		{
			srcContainer = project.getProject().getFolder(sourceFolderPath);
		}
		return srcContainer;
    }
    
    public IPath getMainApplicationFile()
    {
    	// Requires the main application row to exist.
    	String mainapp = mainApplicationText.getText();
    	if (mainapp == null)
    		mainapp = ""; // $NON-NLS-1$
    	
    	// Text without any dot gets the default extension added, so Main becomes Main plus that
    	// extension, while Main.mxml is returned unchanged.
    	if (mainapp.indexOf('.') == -1)
	    	return nonNullPath(mainapp + getActionScriptProject().getDefaultApplicationExtension());
	    
    	return nonNullPath(mainapp);
    }
    
    public IClassPathEntry[] getClassPath()
    {
        return classPath.getClassPath();
    }

    public int getDefaultLinkType()
    {
        return libPath.getDefaultLinkType();
    }
    
    public boolean isVerifyDigests()
    {
        return libPath.isVerifyDigests();
    }

    public boolean isRemoveUnusedRSL()
    {
        return libPath.isRemoveUnusedRSL();
    }
    
    public boolean isAutoRSLOrdering()
    {
        return libPath.isAutoRSLOrdering();
    }
    
    public boolean isUseLocalDebugRSLSwf()
    {
        return libPath.isUseLocalDebugSwf();
    }
    
    public IClassPathEntry[] getLibraryPath()
    {
        return libPath.getClassPath();
    }

    /*
     * Get the source path. ONLY the AS source path.
     */
    public IClassPathEntry[] getSourcePath()
    {
        return libPath.getSourcePath();
    }

    public String[] getIncludeClasses()
    {
    	// Null for non-library projects, which have no Classes tab.
    	String[] includeClasses = null;
        if (getFlexLibraryProject() != null)
            includeClasses = classes.getSelectedClasses();
        
        return includeClasses;
    }

    public boolean getIncludeAllClasses()
    {
    	// False for non-library projects.
    	boolean includeAllClasses = false;
        if (getFlexLibraryProject() != null)
            includeAllClasses = classes.getIncludeAllClasses();
        
        return includeAllClasses;
    }

    public String getAppID()
    {
        // Null when the project is not AIR-based.
        return appIDField == null ? null : appIDField.getValue();
    }
    
    public boolean getIsMXOnly()
    {
        return libPath.getIsMXOnly();
    }
    
    public boolean getIsSparkOnly()
    {
        return libPath.getIsSparkOnly();
    }
    
    public void setIncludeClasses(String[] includeClasses)
    {
        if (getFlexLibraryProject() != null)
            classes.setSelectedClasses(includeClasses);
    }

    public Map<IPath, IPath> getIncludeResources()
    {
        // Null for non-library projects, which have no Resources tab.
        Map<IPath, IPath> retResources = null;
        if (getFlexLibraryProject() != null)
            retResources = resources.getIncludeResources();
        
        return retResources;
    }

    public void setIncludeResources(Map<IPath, IPath> includeResources)
    {
        if (getFlexLibraryProject() != null)
            resources.setIncludeResources(includeResources);
    }
    
    public boolean hasClassPathChanged()
    {
        // True after an edit in the Source Path tab since the last initializeValues.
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
        // Captured from settings in initializeValues and only handed back; the pane offers no
        // field for it.
        return additionalCompilerArgs;
    }

	public void setFromWizard(boolean isFromWizard)
	{
		// Must be set before createBuildPathsUI, which reads it to decide whether to build the
		// output folder row.
		this.isFromWizard = isFromWizard;
	}
	
	public String getPersistenceSourceFolder()
	{
		// Holds the last typed source folder text, or null before any edit.
		return persistenceSourceFolder;
	}

	public String getPersistenceMainApplicationFile()
	{
		return persistenceMainApplicationText;
	}

	public String getPersistenceRootURL()
	{
		return persistenceRootURL;
	}

    public void dispose()
    {
        // Pairs with the registration in createBuildPathsUI; without it the core keeps calling
        // projectDescriptionChanged after the pane is gone.
        FlexProjectCore.getDefault().removeProjectListener(this);
    }
    
    /*
     * Implementation of callback from IActionScriptProjectListener
     */
    public void projectDescriptionChanged(IActionScriptProject project,
            IActionScriptProjectSettings oldSettings)
    {
    	// update the root URL later on the UI thread
    	UIJob job = new UIJob("Update URL settings") {
			// The callback can arrive off the UI thread, so the widget update runs in a UIJob; it
			// ignores the project argument and always refreshes this pane's own project.
			public IStatus runInUIThread(IProgressMonitor monitor) {
		           updateRootURL();
		           return Status.OK_STATUS;
			}
          };
          // A system job does not show up in the progress views.
          job.setSystem(true);
          job.schedule();
          
    }

    public void setThemeToHalo(IMutableActionScriptProjectSettings settings) {
    	// Switches to the SDK's Halo theme only when no theme is set or the current one is the
    	// default, and only when an SDK is configured.
    	IFlexTheme currentTheme = settings.getFlexTheme();
    	if (currentTheme == null || currentTheme.isDefault()) {
    		IFlexSDK sdk = settings.getFlexSDK();
    		if (sdk != null) {
    			settings.setFlexTheme(sdk.getThemeFetcher(settings).getHaloTheme());
    		}
    	}
	}

	public void setThemeToSpark(IMutableActionScriptProjectSettings settings)
	{
		// Clears the theme only when an SDK is configured and the current theme is named halo in
		// any letter case; other themes are left alone.
		IFlexTheme currentTheme = settings.getFlexTheme();
		IFlexSDK sdk = settings.getFlexSDK();
		if (sdk != null &&
				currentTheme != null && currentTheme.getName().equalsIgnoreCase("halo"))
			settings.setFlexTheme(null);
	}

    public void setHasComponentSetControls(boolean hasControls) {
    	// Read only while the library path tab is being built, so it must be set before
    	// createBuildPathsUI.
    	hasComponentSetControls = hasControls;
    }

    /** Set the application ID.
     * 
     *  @param appID New value to display.
     */
    public void setAppID(String appID)
    {
    	// Does nothing for projects without an application ID field.
    	if (appIDField != null)
    	{
    		// initValue is used instead of setValue
    		appIDField.initValue(appID);
    	}
    }
}
