package com.adobe.flexbuilder.editors.common.ui.project.dialogs;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.sourcepub.ISourcePublishItem;
import com.adobe.flexbuilder.editors.common.sourcepub.SourcePublishManager;
import com.adobe.flexbuilder.editors.common.sourcepub.SourcePublishSet;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.editors.derived.ui.FastGrayCheckboxTreeViewer;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IProperty;
import com.adobe.flexbuilder.mxmlmodel.MXMLModelPlugin;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexLibraryProject;

import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * The Publish dialog lets users choose which source files of a project to
 * publish for View Source, and where to publish them.
 */
public class PublishDialog extends Dialog
{
    /**
     * Private property declarations.
     */
    private static final String PROP_VIEW_SOURCE_URL = "viewSourceURL";
    
    private static final String AS_MENU_CONTEXT_ID =
        "com.adobe.flexbuilder.help.ASViewSourceMenu";
    
    private static final String PLUGIN_NAME = CommonPlugin.getDefault().
        getBundle().getSymbolicName();
    
    private static final QualifiedName PROPERTY_PUBLISH_MAIN_APP =
        new QualifiedName(PLUGIN_NAME, "publishMainApp");
    
    private static final QualifiedName PROPERTY_PUBLISH_SOURCE_OUTPUT =
        new QualifiedName(PLUGIN_NAME, "publishSourceOutput");
    
    private static final QualifiedName PROPERTY_PUBLISH_SOURCE_CLASSPATH_INCLUDED =
        new QualifiedName(PLUGIN_NAME, "publishSourceClasspathIncluded");
    
    private static final QualifiedName PROPERTY_PUBLISH_SOURCE_EXCLUDED =
        new QualifiedName(PLUGIN_NAME, "publishSourceExcluded");
    
    private static final String SAVED_PATH_SEPARATOR = "|";
    
    /**
     * Private control declarations.
     */
    private ComboViewer myProjectNameCombo;
    private Label myApplicationLabel;
    private Combo myApplicationCombo;
    private Link myMenuItemInfo;
    private FastGrayCheckboxTreeViewer mySourceTree;
    private Text myPublishSourceOutputFolderText;
    private Label myPublishSourceContainerLabel;
    private ArrayList myViewSourceControls;
    
    /** The current project */
    private IActionScriptProject myProject;
    /** The corresponding publish set */
    private SourcePublishSet myPublishSet;
    
    /** Content provider and listener for the source tree */
    private SourceTreeContentProvider mySourceTreeContentProvider;
    
    /**
     * Shows the Publish dialog using the active project as the default
     * @param parentShell The parent shell
     */
    public static void invoke(Shell parentShell) {
        PublishDialog dialog = new PublishDialog(parentShell);
        dialog.open();
    }
    
    /**
     * Constructs a new <code>PublishDialog</code>.
     * @param parentShell The parent shell
     */
    private PublishDialog(Shell parentShell) {
        this(parentShell, null);
    }

    /**
     * Constructs a new <code>PublishDialog</code>.
     * @param parentShell The parent shell
     * @param initialProject The project to initially select in the project combo
     */
    private PublishDialog(Shell parentShell, IActionScriptProject initialProject) {
        super(parentShell);
        setShellStyle(getShellStyle() | SWT.RESIZE);
        
        // if no project found, try to use the active project
        if (initialProject == null) {
        	IProject currentProject = EditorUtility.getActiveProject();
	        if (currentProject != null) {
	            initialProject = FlexProjectManager.getActionScriptOrFlexProject(currentProject.getName());
	        }
        }
        // as a last resort, pick the first project
        if (initialProject == null) {
        	IActionScriptProject[] projs = FlexProjectManager.getActionScriptAndFlexProjects();
        	if (projs.length > 0) {
	        	initialProject = projs[0];
        	}
        }
        
        myProject = initialProject;
    }
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		
		Composite container = (Composite)super.createDialogArea(parent);
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 10;
		gridLayout.marginWidth = 10;
		gridLayout.numColumns = 3;
		container.setLayout(gridLayout);
		
		createProjectNameControls(container);
		createApplicationControls(container);
		createViewSourceGroup(container);
		
		// Load project info into controls
		setProject(myProject, false);
		
		return container;
	}
	
    /**
     * Creates the controls in the [Project Name] row.
     * @param container The parent container
     */
    private void createProjectNameControls(Composite container) {
        // project label
        Label projectLabel = new Label(container, SWT.NONE);
        projectLabel.setText(FlexProjectUI.getString("PublishDialog.ProjectLabel"));
        
        // project combo
        myProjectNameCombo = new ComboViewer(container, SWT.BORDER | SWT.READ_ONLY);
        GridData comboData = new GridData();
        comboData.horizontalAlignment = GridData.FILL;
        comboData.grabExcessHorizontalSpace = true;
        comboData.minimumWidth = 250;
        myProjectNameCombo.getCombo().setLayoutData(comboData);
        myProjectNameCombo.setLabelProvider(new WorkbenchLabelProvider());
        myProjectNameCombo.setContentProvider(new IStructuredContentProvider() {

            public Object[] getElements(Object inputElement) {
                return FlexProjectManager.filterProjects(ResourcesPlugin.getWorkspace().getRoot().getProjects());
            }

            public void dispose() {}

            public void inputChanged(Viewer viewer, Object oldInput,
                    Object newInput) {}
            
        });
        myProjectNameCombo.setInput(ResourcesPlugin.getWorkspace().getRoot());
        // setProject with false selects the project again. Note that this passes the
        // IActionScriptProject, while the combo elements come from workspace IProjects.
        if (myProject != null) {
            myProjectNameCombo.setSelection(new StructuredSelection(myProject));
        }
        
        myProjectNameCombo.addSelectionChangedListener(new ISelectionChangedListener() {

            public void selectionChanged(SelectionChangedEvent event) {
                ISelection selection = myProjectNameCombo.getSelection();

                if (selection instanceof IStructuredSelection) {
                    Object selectedItem = ((IStructuredSelection) selection).
                        getFirstElement();
                    if (selectedItem instanceof IProject) {
                        setProject(FlexProjectManager.getActionScriptOrFlexProject(
                            (IProject)selectedItem), true);
                    }
                }
            }
            
        });
        
        // spacer label
        new Label(container, SWT.NONE);
    }

    /**
     * Creates the controls in the [Application] row.
     * @param container The parent container
     */
    private void createApplicationControls(Composite container) {        
        // application label
        myApplicationLabel = new Label(container, SWT.NONE);
        myApplicationLabel.setText(FlexProjectUI.getString("PublishDialog.ApplicationLabel"));
        
        // application combo
        myApplicationCombo = new Combo(container, SWT.BORDER | SWT.READ_ONLY);
        GridData comboData = new GridData();
        comboData.horizontalAlignment = GridData.FILL;
        comboData.grabExcessHorizontalSpace = true;        
        myApplicationCombo.setLayoutData(comboData);
        
        // spacer label
        new Label(container, SWT.NONE);
    }

    /**
     * Creates the view source controls: the source tree, the output folder
     * and the security note.
     * @param container The parent container
     */
    private void createViewSourceGroup(Composite container) {
    	myViewSourceControls = new ArrayList();
    	
        // spacer label
        new Label(container, SWT.NONE);
    	
        // app menu item text
        myMenuItemInfo = new Link(container, SWT.NONE);
        GridData menuItemInfoData = new GridData();
        menuItemInfoData.horizontalSpan = 2;
        myMenuItemInfo.setLayoutData(menuItemInfoData);
        
        myMenuItemInfo.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				PlatformUI.getWorkbench().getHelpSystem().displayHelp(
					AS_MENU_CONTEXT_ID);
			}

			public void widgetDefaultSelected(SelectionEvent e) {}
        	
        });
        
        // spacer
        Label spacer = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData spacerData = new GridData();
        spacerData.horizontalSpan = 3;
        spacerData.horizontalAlignment = GridData.FILL;
        spacerData.verticalAlignment = GridData.FILL;
        spacerData.heightHint = 10;
        spacer.setLayoutData(spacerData);
        
        // publish tree label
        Label publishTreeLabel = new Label(container, SWT.NONE);
        GridData pubTreeLabelData = new GridData();
        pubTreeLabelData.verticalAlignment = SWT.TOP;
        publishTreeLabel.setLayoutData(pubTreeLabelData);
        publishTreeLabel.setText(FlexProjectUI.getString("PublishDialog.PublishTreeLabel"));
        myViewSourceControls.add(publishTreeLabel);
        
        // publish tree
        mySourceTree = new FastGrayCheckboxTreeViewer(container);
        GridData pubTreeData = new GridData(GridData.FILL, GridData.FILL, true, true);
        pubTreeData.minimumHeight = 100;
        pubTreeData.heightHint = 100;
        mySourceTree.getTree().setLayoutData(pubTreeData);
        mySourceTreeContentProvider = new SourceTreeContentProvider();
        mySourceTree.setContentProvider(mySourceTreeContentProvider);
        mySourceTree.setLabelProvider(new SourceTreeLabelProvider());
        mySourceTree.addCheckStateListener(new ICheckStateListener() {

            public void checkStateChanged(CheckStateChangedEvent event) {
                mySourceTreeContentProvider.handleSourceTreeCheck(event);
            }
            
        });
        myViewSourceControls.add(mySourceTree.getTree());
        
        // publish buttons group
        Composite buttonParent= new Composite(container, SWT.NONE);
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
        
        // check all button
        Button checkAllButton = new Button(buttonParent, SWT.NONE);
        checkAllButton.setText(FlexProjectUI.getString("PublishDialog.CheckAllButton"));
        checkAllButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				handleCheckAllButton();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
        	
        });
        myViewSourceControls.add(checkAllButton);
        
        // check none button
        Button uncheckAllButton = new Button(buttonParent, SWT.NONE);
        uncheckAllButton.setText(FlexProjectUI.getString("PublishDialog.UncheckAllButton"));
        uncheckAllButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				handleUncheckAllButton();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
        	
        });
        myViewSourceControls.add(uncheckAllButton);
        
        // File Location label
        Label outputFolderLabel = new Label(container, SWT.NONE);
        outputFolderLabel.setText(FlexProjectUI.getString("PublishDialog.OutputFolderLabel"));
        myViewSourceControls.add(outputFolderLabel);
        
        // File Location textbox
        myPublishSourceOutputFolderText = new Text(container, SWT.BORDER);
        GridData outputFolderData = new GridData();
        outputFolderData.horizontalAlignment = GridData.FILL;
        outputFolderData.grabExcessHorizontalSpace = true;
        myPublishSourceOutputFolderText.setLayoutData(outputFolderData);
        myViewSourceControls.add(myPublishSourceOutputFolderText);
        
        // spacer labels
        new Label(container, SWT.NONE);
        new Label(container, SWT.NONE);
        // note label
        myPublishSourceContainerLabel = new Label(container, SWT.NONE);
        myViewSourceControls.add(myPublishSourceContainerLabel);
        
        // spacer label
        new Label(container, SWT.NONE);
        
        // spacer
        Label spacer2 = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData spacer2Data = new GridData();
        spacer2Data.horizontalSpan = 3;
        spacer2Data.horizontalAlignment = GridData.FILL;
        spacer2Data.heightHint = 10;
        spacer2.setLayoutData(spacer2Data);
        
        // Security warning
        Composite infoArea = new Composite(container, SWT.NONE);
        GridData infoAreaData = new GridData();
        infoAreaData.horizontalAlignment = GridData.FILL;
        infoAreaData.grabExcessHorizontalSpace = true;
        infoAreaData.horizontalSpan = 3;
        infoArea.setLayoutData(infoAreaData);
        
        GridLayout infoAreaLayout = new GridLayout(2, false);
        infoAreaLayout.marginHeight = 0;
        infoArea.setLayout(infoAreaLayout);
        
        // Info icon
        Label infoIcon = new Label(infoArea, SWT.NONE);
        GridData infoIconData = new GridData();
        infoIconData.horizontalAlignment = 64;
        infoIconData.verticalAlignment = GridData.FILL;
        infoIcon.setLayoutData(infoIconData);
        infoIcon.setImage(FlexImageDatabase.get("/icons/project/C_Tips_xl.png"));
        
        // Info note        
        Label infoLabel = new Label(infoArea, SWT.NONE);
        GridData infoLabelData = new GridData();
        infoLabelData.horizontalAlignment = GridData.FILL;
        infoLabelData.grabExcessHorizontalSpace = true;
        infoLabel.setLayoutData(infoLabelData);
        infoLabel.setText(FlexProjectUI.getString("PublishDialog.SecurityInfo"));
        
        // spacer
        Label spacer3 = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData spacer3Data = new GridData();
        spacer3Data.horizontalSpan = 3;
        spacer3Data.horizontalAlignment = GridData.FILL;
        spacer3Data.heightHint = 10;
        spacer3.setLayoutData(spacer3Data);
    }
    
    private void handleCheckAllButton() {
        mySourceTreeContentProvider.checkAll(true);
    }
    
    private void handleUncheckAllButton() {
        mySourceTreeContentProvider.checkAll(false);
    }
	
	/**
	 * Sets the selected project.
	 * @param project The project
	 */
	private void setProject(IActionScriptProject project,
	        boolean fromCombo) {
	    // A null project, for example when the selected workspace project is not an ActionScript
	    // or Flex project, leaves the current project and all controls unchanged.
	    if (project != null) {
	        
		    myProject = project;	    
		    
		    // When the change came from the combo, it already shows this project, so the selection
		    // is not set again.
		    if (!fromCombo)
	            myProjectNameCombo.setSelection(new StructuredSelection(
	                    project.getProject()));
		    
		    // Order matters here. The dropdown and tree must be filled with defaults before
		    // loadPublishSettingsForProject overrides them with saved values, which look up combo
		    // entries and tree items by name.
		    updateApplicationDropdown();
		    updateViewSourceGroup();
		    loadPublishSettingsForProject();
	    }
	}
	
	/**
	 * Update the applications dropdown
	 */
	private void updateApplicationDropdown() {
	    myApplicationCombo.removeAll();
	    if (myProject != null) {
	        // Library projects have no application, so the application row and menu info are
	        // hidden. The combo has already been cleared and stays empty.
	        if (!(myProject instanceof FlexLibraryProject)) {
	            setApplicationControlsVisible(true);
	            
	            // add application files and set main app as selected
	            IFile[] appFiles = myProject.getApplicationFiles();
	            IFile mainApp = myProject.getMainApplication();
	            // Application files are sorted by name, so the combo order is stable. The main app
	            // is preselected; if no file equals it, index 0 is selected.
	            Arrays.sort(appFiles, new Comparator() {

                    public int compare(Object obj1, Object obj2) {
                        return ((IFile)obj1).getName().compareTo(((IFile)obj2).getName());
                    }
	                
	            });
	            int selIndex = 0;
                for (int i = 0; i < appFiles.length; i++) {
                    myApplicationCombo.add(appFiles[i].getName());
                    if (mainApp.equals(appFiles[i]))
                        selIndex = i;
                }
                myApplicationCombo.select(selIndex);
	        }
	        else {
	            setApplicationControlsVisible(false);
	        }
	    }
	}
	
	/**
	 * Shows or hides the application controls and the menu item info.
	 * @param visible true to show controls, false to hide them
	 */
    private void setApplicationControlsVisible(boolean visible) {
        myApplicationLabel.setVisible(visible);
        myApplicationCombo.setVisible(visible);
        myMenuItemInfo.setVisible(visible);
    }
	
	/**
	 * Updates the publish set, source tree, and other view source controls to
	 * reflect the current project.
	 */
	private void updateViewSourceGroup() {
	    if (myProject != null) {
    	    // App load behavior message
    	    String menuInfoKey;
    	    if (!(myProject instanceof IFlexProject)) {
    	        // ActionScript-only projects
    	        menuInfoKey = "PublishDialog.ASMenuInfo";
    	    }
    	    else {
    	        // Flex projects
    	        menuInfoKey = "PublishDialog.MXMLAppInfo";
    	    }
    	    myMenuItemInfo.setText(FlexProjectUI.getString(menuInfoKey));
    	    
            // publish set
            try {
                myPublishSet = SourcePublishManager.getInstance().getSourcePublishSet(
            	        myProject);
                mySourceTree.setInput(myPublishSet);
        	    mySourceTreeContentProvider.setDefaultCheckState();
            }
            catch (CoreException e) {
                CommonPlugin.log("Source publish: Couldn't get publish set", e);
            }
            
    	    // output folder
    	    myPublishSourceOutputFolderText.setText("srcview");
    	    myPublishSourceContainerLabel.setText(FlexProjectUI.formatString(
    	            "PublishDialog.SourceContainerLabel", new Object[]{
    	            myProject.getOutputContainer().getFullPath().toString()}
    	    ));
	    }
	}
    
    /**
     * Loads the last-used publish settings for the current project and populates
     * the project-related dialog controls.
     */
    private void loadPublishSettingsForProject() {
        if (myProject != null) {
            IProject project = myProject.getProject();
            try {
                // restore main app selection
                String value = project.getPersistentProperty(PROPERTY_PUBLISH_MAIN_APP);
                if (value != null) {
                    // A saved main app that is no longer among the application files keeps the
                    // main-application selection made by updateApplicationDropdown.
                    int index = myApplicationCombo.indexOf(value);
                    if (index != -1)
                        myApplicationCombo.select(index);
                }
                // restore output folder
                value = project.getPersistentProperty(PROPERTY_PUBLISH_SOURCE_OUTPUT);
                if (value != null)
                    myPublishSourceOutputFolderText.setText(value);
                // restore publish list inclusions and exclusions
                HashMap pathMap = null;
                value = project.getPersistentProperty(PROPERTY_PUBLISH_SOURCE_CLASSPATH_INCLUDED);
                // Inclusions are applied before exclusions, so an item listed in both ends up
                // unchecked. Both lists are applied on top of the defaults already set in
                // updateViewSourceGroup.
                if (value != null && value.length() > 0) {
                    // The path map is built at most once and reused for the second list.
                    pathMap = getPublishSetMap();
                    selectFilesInList(pathMap, value, true);
                }
                value = project.getPersistentProperty(PROPERTY_PUBLISH_SOURCE_EXCLUDED);
                if (value != null && value.length() > 0) {
                    if (pathMap == null)
                        pathMap = getPublishSetMap();
                    selectFilesInList(pathMap, value, false);
                }
            }
            catch (CoreException e) {
                CommonPlugin.log("Couldn't read project publish settings", e);
            }
        }
    }
    
    /**
     * Processes the item list recorded from a previous run of the Publish
     * Dialog, setting the appropriate state in the Publish Set.
     * @param pathMap Map of item path strings to ISourcePublishItems
     * @param itemListString The path string
     * @param select Whether to check or uncheck the path items
     */
    private void selectFilesInList(HashMap pathMap, String itemListString,
            boolean select) {
        // split takes a regular expression, and "|" means alternation, so the separator is
        // escaped. Saved paths that contain "|" would be split apart.
        String[] paths = itemListString.split("\\" + SAVED_PATH_SEPARATOR);
        for (int i = 0; i < paths.length; i++) {
            // Paths saved earlier that no longer exist in the current publish set find no map
            // entry and are silently ignored.
            ISourcePublishItem item = (ISourcePublishItem)pathMap.get(paths[i]);
            if (item != null)
                mySourceTreeContentProvider.handleSourceTreeCheck(item, select);
        }
    }
    
    /**
     * Builds a map of all items in the publish set, indexed by their project-
     * relative path strings.
     *   
     * @return A HashMap
     */
    private HashMap getPublishSetMap() {
        // add all source items to the map
        HashMap map = new HashMap();
        if (myPublishSet == null)
            return map;
        ISourcePublishItem[] roots = myPublishSet.getRoots();
        for (int i = 0; i < roots.length; i++) {
            addItemToMap(map, roots[i]);
        }
        
        return map;
    }
    
    /**
     * Adds a publish item to the map, and recurses through its children.
     * @param map The item map
     * @param item The item
     */
    private void addItemToMap(HashMap map, ISourcePublishItem item) {
        map.put(item.getResource().getProjectRelativePath().toString(), item);
        Iterator childIt = item.getChildIterator();
        while (childIt.hasNext()) {
            addItemToMap(map, (ISourcePublishItem)(childIt.next()));
        }
    }
    
    /**
     * Saves the current publishing settings in persistent properties.
     */
    private void savePublishSettingsForProject() {
        if (myProject != null) {
            IProject project = myProject.getProject();
            try {
                // save main app selection
                project.setPersistentProperty(PROPERTY_PUBLISH_MAIN_APP,
                        myApplicationCombo.getText());
                // save output folder
                project.setPersistentProperty(PROPERTY_PUBLISH_SOURCE_OUTPUT,
                        myPublishSourceOutputFolderText.getText());
                // save included classpath items and excluded source items
                project.setPersistentProperty(
                        PROPERTY_PUBLISH_SOURCE_CLASSPATH_INCLUDED,
                        getIncludedClasspathItems());
                project.setPersistentProperty(
                        PROPERTY_PUBLISH_SOURCE_EXCLUDED,
                        getExcludedSourceItems());
            }
            catch (CoreException e) {
                CommonPlugin.log("Couldn't save project publish settings", e);
            }
        }
    }
    
    /**
     * Traverses the publish set and gets the save paths of all highest (non-
     * collapsed) included items in classpath folders.
     * @return The build path list
     */
    private String getIncludedClasspathItems() {
        return buildItemList(true, true);
    }
    
    /**
     * Traverses the publish set and gets the save paths of all highest (non-
     * collapsed) excluded items in non-classpath folders.
     * @return The build path list
     */
    private String getExcludedSourceItems() {
        return buildItemList(false, false);
    }

    /**
     * Adds items to an item array based on whether they are classpath items and
     * whether they are checked.
     * @param collectInclusions True to collect included items, false for 
     * excluded
     * @param useClasspaths True to collect classpath items, false for non-
     * classpath
     * @return String of item save path strings separated by
     * SAVED_PATH_SEPARATORs
     */
    private String buildItemList(boolean collectInclusions, 
            boolean useClasspaths) {
        // for each classpath folder
        ISourcePublishItem[] allRoots = myPublishSet.getRoots();
        ArrayList curRoots = new ArrayList();
        for (int i = 0; i < allRoots.length; i++) {
            // Classpath roots and ordinary roots are saved under separate properties. For
            // classpath roots, the checked items are saved, because they start unchecked. For
            // ordinary roots, the unchecked items are saved, because they start checked.
            if (allRoots[i].getIsClasspathFolder() == useClasspaths)
                curRoots.add(allRoots[i]);
        }
        
        StringBuffer itemList = new StringBuffer();
        for (int i = 0; i < curRoots.size(); i++) {
            collectItems(itemList, (ISourcePublishItem)curRoots.get(i),
                    collectInclusions);
        }
        return itemList.toString();
    }
    
    /**
     * Traverses the tree recursively, collecting items based on whether they're
     * checked
     * @param builder String buffer of the saved path item list
     * @param item ISourcePublishItem whose children will be traversed or whose 
     * path will be added to the path list
     * @param collectInclusions True if collecting included items, or false for
     * excluded
     */
    private void collectItems(StringBuffer builder, ISourcePublishItem item,
            boolean collectInclusions) {
        // Saving records only the highest items whose whole subtree shares one state. A published
        // item whose descendants are all published is written once. If any descendant is
        // unpublished, the method descends into the children instead.
        if (item.getShouldPublish()) {
            // if any child is unchecked, recurse children
            boolean foundUnselectedChild = false;
            for (int i = 0; i < item.getChildren().length; i++) {
                if (!item.getChildren()[i].getShouldPublish()
                        || hasUnpublishedDescendant(item.getChildren()[i])) {
                    foundUnselectedChild = true;
                    break;
                }
            }
            if (foundUnselectedChild) {
                for (int i = 0; i < item.getChildren().length; i++) {
                    collectItems(builder, item.getChildren()[i],
                            collectInclusions);
                }
            }
            else {
                // When collecting exclusions, a fully published subtree adds nothing. When
                // collecting inclusions, an unpublished item adds nothing. Whole unpublished
                // subtrees are written as a single entry and are not descended into.
                if (collectInclusions) {
                    appendItem(builder, item);
                }
            }
        }
        else {
            if (!collectInclusions) {
                appendItem(builder, item);
            }
        }
    }
    
    /**
     * Checks whether any item below the given item is not published.
     * @param item The item whose subtree is checked
     * @return True if an unpublished descendant is found
     */
    private boolean hasUnpublishedDescendant(ISourcePublishItem item) {
        for (int i = 0; i < item.getChildren().length; i++) {
            if (!item.getChildren()[i].getShouldPublish()
                    || hasUnpublishedDescendant(item.getChildren()[i]))
                return true;
        }
        return false;
    }
    
    /**
     * Appends a separator, if needed, and a source item path to the item list.
     * @param builder The list string buffer
     * @param item The source item to add
     */
    private void appendItem(StringBuffer builder, ISourcePublishItem item) {
        // The separator goes only between entries. An empty selection therefore saves an empty
        // string, which loading skips because of its length check.
        if (builder.length() > 0) {
            builder.append(SAVED_PATH_SEPARATOR);
        }
        builder.append(item.getResource().getProjectRelativePath().toString());
    }
	
	/**
	 * Creates the OK and Cancel buttons
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(FlexProjectUI.getString("PublishDialog.Title"));
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
	    // Verify settings
	    String errorKey = null;
	    if (myProject == null) {
	        errorKey = "PublishDialog.NoProjectError";
	    }
	    else if (myProject instanceof IFlexProject &&
	            myApplicationCombo.getText().equals("")) {
	        errorKey = "PublishDialog.NoApplicationError";
	    }
	    else {
	        errorKey = validateViewSourceGroup();
	    }
	    
	    if (errorKey != null) {
	        MessageDialog.openError(getShell(),
		            FlexProjectUI.getString("PublishDialog.ErrorTitle"),
		            FlexProjectUI.getString(errorKey));
	        return;
	    }
	    else {
		    // Settings are saved even if publishing reports an error, because doPublishSource
		    // shows errors itself and does not return a failure.
		    doPublishSource();
		    savePublishSettingsForProject();
		    super.okPressed();
        }        
	}
	
	/**
	 * Verifies view source data.
	 * @return The error key, if one is found
	 */
	private String validateViewSourceGroup() {
		String errorKey = null;
    	// mark the checked tree items for publishing
    	mySourceTreeContentProvider.updatePublishSet();
		if (!myPublishSourceOutputFolderText.getText().equals("")) {	        
			// Make sure the publish list has something checked in it.
			SourcePublishSet set = mySourceTreeContentProvider.getPublishSet();
			boolean canPublish = false;
			// Only roots are checked. A child that is checked under an unchecked parent cannot
			// occur, since a parent with any checked child is shown checked.
			for (int i = 0; i < set.getRoots().length; i++) {
				if (set.getRoots()[i].getShouldPublish()) {
					canPublish = true;
					break;
				}
			}
			
			if (!canPublish) {
				errorKey = "PublishDialog.NoItemsSelected";
			}
		}
		else {
			errorKey = "PublishDialog.NoOutputFolder";
	        myPublishSourceOutputFolderText.setFocus();
		}
		return errorKey;
	}
    
    /**
     * Publishes the current project's source on OK
     */
    private void doPublishSource() {
        try {
    	    // main app path, unless the project is a library
            IPath appPath;
    	    // For libraries no application path is passed. doSetViewSourceURL then does nothing.
    	    if (myProject instanceof FlexLibraryProject) {
                appPath = null;
    	        }
    	    else {
                appPath = new Path(myApplicationCombo.getText());
    	    }    	    

    	    ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(getShell());    	    
    		// The job runs in the UI thread and cannot be cancelled. Errors inside the runnable
    		// are shown there, so the outer catches only report failures of the dialog itself.
    		progressDialog.run(false, false, new IRunnableWithProgress() {
    		    public void run(IProgressMonitor monitor) 
    		    throws InvocationTargetException, InterruptedException
    			{
    		        try {
                        // Publish source
        			    SourcePublishManager.getInstance().publishSourceView(myProject,  
        					    mySourceTreeContentProvider.getPublishSet(), appPath,
        					    myProject.getOutputContainer().getProjectRelativePath()
        					    .append(new Path(myPublishSourceOutputFolderText.getText())),
        					    true,
                                monitor
                        );
                        // Set MXML app view source
        	    	    doSetViewSourceURL(appPath, true);
        			}
    		        catch (Exception e) {
    		            showPublishSourceError(e);
    		        }
    			}
    		});
        }
    	catch (InvocationTargetException e) {
    	    showPublishSourceError(e.getCause());
    	}
    	catch (Exception e) {
    	    showPublishSourceError(e);
    	}
    }
    
    /**
     * Sets/updates or removes the view source script URL property on an MXML 
     * application model.
     * @param appPath Path of the MXML file to edit, if any, or null if none
     * @param set True to set the property, false to remove it
     */
    private void doSetViewSourceURL(IPath appPath, boolean set) 
    throws Exception {        
	    // The view source URL is only written for Flex projects that have an application. The path
	    // is resolved inside the source container.
	    if ((appPath != null) && (myProject instanceof IFlexProject)) {
            // Load application as IMXMLModel
            boolean edited = false;
            IFile appFile = (IFile) myProject.getSourceContainer().findMember(appPath);
            IFile[] appFiles = myProject.getApplicationFiles();
            for (int i = 0; appFile == null && i < appFiles.length; i++) {
                if (appFiles[i].getName().equals(appPath.toString()))
                    appFile = appFiles[i];
            }
            if (appFile == null || !appFile.exists()) {
                throw new FileNotFoundException(
                        FlexProjectUI.formatString("PublishDialog.AppFileNotFound",
                                new Object[] {appPath.toOSString()}));
            }
            IMXMLModel model = MXMLModelPlugin.getDefault().
            	getEditorOrDiskModelForFile(appFile);
            IComponentInstance root = (IComponentInstance)model.getRoot();
            
            // Only edit MXML if root is mx:Application
            if (root.getName().getXmlNamespace().equals(
                    "http://www.adobe.com/2006/mxml") &&
                    root.getName().getName().equals("Application")) {
	    	    if (set) {
	    	        // Add viewSourceURL against current output folder 
	    	            IPath outputPath = new Path(myPublishSourceOutputFolderText.getText());
	                    // The URL is relative to the output folder. For example, "srcview" becomes
	                    // "srcview/index.html".
	                    outputPath = outputPath.append("index.html");
	    	            root.setProperty(PROP_VIEW_SOURCE_URL, outputPath.toString());
	                    edited = true;
	    	    }
	    	    else {
	    	        // Remove viewSourceURL, if found
	    	        IProperty prop = root.getProperty(PROP_VIEW_SOURCE_URL);
	    	        if (prop != null) {
	                    prop.remove();
	                    edited = true;
	    	        }
	    	    }
    	    }
            
    	    // Save file on disk, if edited
    	    if (edited) {
                MXMLModelPlugin.getDefault().saveDiskModel(model);
    	    }
    	    // The model is released whether or not it was edited.
    	    model.release();
	    }    	
    }
    
    /**
     * Shows an error dialog for an exception that has occurred by attempting
     * publish source.
     * @param e The thrown exception
     */
	private void showPublishSourceError(Throwable e) {
        MessageDialog.openError(getShell(),
            FlexProjectUI.getString("PublishDialog.PublishSourceErrorTitle"),
            FlexProjectUI.formatString("PublishDialog.PublishSourceError",
            new Object[] { e.getLocalizedMessage() }));
    }
    
    /**
     * Private class that provides the Publish Set as a tree of Publish Items.
     */
    private class SourceTreeContentProvider implements ITreeContentProvider
    {
        /** The viewer being updated */
        FastGrayCheckboxTreeViewer myViewer;
        /** The root publish set */
        SourcePublishSet myPublishSet;
        /** The root elements shown in the tree */
        Object[] myRoots;
        /** The dummy node for classpath folders */
        DummyClasspathRootItem myClasspathRoot;
        /** The classpath folder items */
        ISourcePublishItem[]	myClasspaths;
        
        /**
         * Gets the current publish set
         * @return The publish set
         */
        public SourcePublishSet getPublishSet() {
            return myPublishSet;
        }
        
        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
         */
        public Object[] getChildren(Object parentElement) {
        	if (parentElement == myClasspathRoot) {
        		return myClasspaths;
        	}
            
            ISourcePublishItem item = (ISourcePublishItem)parentElement;
            return item.getChildren();
        }
    	
    	public void handleSourceTreeCheck(CheckStateChangedEvent event) {
    	    Object element = event.getElement();
    	    boolean check = event.getChecked();
    	    handleSourceTreeCheck(element, check);
    	}
        
        public void handleSourceTreeCheck(Object element, boolean check) {
            // Check element and its children
            myViewer.setSubtreeChecked(element, check);
    	    // Check changes are only expected on publish items or on the dummy node.
    	    if (element instanceof ISourcePublishItem ||
    	    		element instanceof DummyClasspathRootItem) {
    	       	clearGrayedStateDeep(element);
    	    }
    	    else {
    	    	assert(false);
    	    }
    	    
    	    // traverse up, readjusting grayed state
            for (Object parent=getParent(element); parent != null; parent=getParent(parent)) {
                refreshParentState(parent);
            }
        }
    	 	    	 	    	
    	/**
    	 * Clears the grayed state of an item and its whole subtree.
    	 * 
    	 * @param item
    	 */
    	private void clearGrayedStateDeep(Object item) {
            // setSubtreeGrayed already applies to the whole subtree, so no explicit recursion is
            // needed.
            myViewer.setSubtreeGrayed(item, false);
    	    // No need to recurse, since the viewer already does that for us.
    	}
    	
    	/**
    	 * Update the indicated parent item according to whether all of its 
    	 * children are checked or not.
    	 * 
    	 * @param parent Parent element as a plain Object.
    	 */
        private void refreshParentState(Object parent) {
            // A parent is mixed when any child is grayed or differs from the first child's check
            // state. A mixed parent is shown checked and grayed; otherwise it takes the shared
            // child value. A parent with no children is left untouched.
            boolean isMixed = false;
            
            Object[] children = getChildren(parent);
            if (children.length > 0) {
                boolean firstValue = myViewer.getChecked(children[0]);
                // The loop also runs for a single child, so a grayed single child grays the
                // parent.
                if (children.length > 0) {
    	            for (int i = 0; i < children.length; i++) {
    	                // exit if mix of selected, unselected children are seen
    	                if (myViewer.getGrayed(children[i])
    	                        || myViewer.getChecked(children[i]) != firstValue) {
    	                    isMixed = true;
    	                    break;
    	                }
    	            }
                }
                myViewer.setGrayed(parent, isMixed);
                if (isMixed)
                    myViewer.setChecked(parent, true);
                else
                    myViewer.setChecked(parent, firstValue);
            }
            
        }
	    
	    /*
	     * (non-Javadoc)
	     * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	     */
	    public Object getParent(Object element) {
	    	// Every classpath folder is a root of the publish set, so its parent in the tree is
	    	// the dummy node rather than the item's own parent. Anything that is not a publish
	    	// item, including the dummy node, has no parent.
	    	if (element instanceof ISourcePublishItem) 
	    	{
	    		ISourcePublishItem item = (ISourcePublishItem)element;
	    		if (item.getIsClasspathFolder())
	    		{
	    			// roots which are classpath folders should get the dummy parented
	    			assert(myClasspathRoot != null);
	    			return myClasspathRoot;
	    		}
	        	return ((ISourcePublishItem)element).getParent();
	    	}
	        return null;
	    }
	
	    /*
	     * (non-Javadoc)
	     * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	     */
	    public boolean hasChildren(Object element) {
	        if (getChildren(element).length > 0) {
	            return true;
	        }
	        
	        return false;
	    }
	
	    /*
	     * (non-Javadoc)
	     * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	     */
	    public Object[] getElements(Object inputElement) {
	        return myRoots;
	    }
	
	    /*
	     * (non-Javadoc)
	     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	     */
	    public void dispose() {
	    }
	
	    /*
	     * (non-Javadoc)
	     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	     */
	    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	    {
	    	// A null input leaves the cached viewer, set and roots unchanged, so the tree keeps
	    	// showing the previous project's items.
	    	if (newInput != null)
	    	{
	            assert(viewer instanceof FastGrayCheckboxTreeViewer);
	            myViewer = (FastGrayCheckboxTreeViewer)viewer;
                assert(newInput instanceof SourcePublishSet);
	            myPublishSet = (SourcePublishSet)newInput;
	            
	            // we want to massage this input into a tree by adding a dummy
	            // classpath folder root node to the original set of roots, which
	            // acts as a parent for the classpath folders, which may be used to
	            // separate classpath from the main source folder.
	            ISourcePublishItem[] rootItems = myPublishSet.getRoots();
	            // Rebuilds the roots on each new input. The dummy node is created only when at
	            // least one classpath folder exists and is inserted at index 0, so it always
	            // appears first. Non-classpath roots keep their original order after it.
	            myClasspathRoot = null;
	            ArrayList classpaths = new ArrayList();
	            ArrayList roots = new ArrayList();
	            for (int i=0; i<rootItems.length; i++)
	            {
	        		if (rootItems[i].getIsClasspathFolder())
	        		{
	        			if (myClasspathRoot == null)
	        			{
	        				// only add this node if we actually have classpath folders
	        				myClasspathRoot = new DummyClasspathRootItem();
	        				roots.add(0, myClasspathRoot);
	        			}
	        			classpaths.add(rootItems[i]);
	        		}
	        		else
	        		{
	        			roots.add(rootItems[i]);
	        		}
	            }
	            
	            myRoots = roots.toArray();
	            myClasspaths = (ISourcePublishItem[])classpaths.toArray(new ISourcePublishItem[0]);
                
                // The roots are rebuilt before this refresh, so the viewer reads the new roots and
                // children rather than stale arrays.
                myViewer.refresh();
	    	}
	    }
	    
	    /**
	     * Sets the default check state of the tree, i.e. everything outside classpath
	     * folders.
	     */
	    public void setDefaultCheckState() {
	        for (int i = 0; i < myRoots.length; i++) {
	            // By default, only non-classpath roots are checked. The dummy node and its whole
	            // subtree start unchecked.
	            boolean check = !(myRoots[i] instanceof DummyClasspathRootItem);
	            handleSourceTreeCheck(myRoots[i], check);
	        }
	    }
	    
	    /**
	     * Checks or unchecks all items
	     * @param checked Whether to check or uncheck
	     */
		public void checkAll(boolean checked) {
			// The dummy node is also one of myRoots, so it is handled again inside the loop. The
			// repeat is harmless because the same state is applied twice.
			if (myClasspathRoot != null) {
				handleSourceTreeCheck(myClasspathRoot, checked);
			}
		    for (int i = 0; i < myRoots.length; i++) {
		        handleSourceTreeCheck(myRoots[i], checked);
		    }
		}
	    
		/**
		 * Marks all of the items checked in the tree to be published
		 */
	    public void updatePublishSet() {
	        // All flags are cleared first, then set to true for checked items. Grayed
	        // parents count as checked here, because a mixed parent is shown checked.
	        Iterator allItems = getPublishSetMap().values().iterator();
	        while (allItems.hasNext()) {
	            ((ISourcePublishItem)allItems.next()).setShouldPublish(false);
	        }
	        Object[] checkedElements = myViewer.getCheckedElements();
	        for (int i = 0; i < checkedElements.length; i++) {
	            if (checkedElements[i] instanceof ISourcePublishItem) {
	                ((ISourcePublishItem)checkedElements[i]).setShouldPublish(true);
	            }
	        }
	    }

    }
    
    /**
     * Private class that provides labels for publish tree items.
     */
    private class SourceTreeLabelProvider extends LabelProvider
    {
        /** Shared image cache */
        ISharedImages images = PlatformUI.getWorkbench().getSharedImages();

        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
         */
        public Image getImage(Object element) {
        	// The dummy node has no resource, so it gets a folder image and a fixed label instead
        	// of the resource name.
        	if (element instanceof DummyClasspathRootItem) {
        		return images.getImage(ISharedImages.IMG_OBJ_FOLDER);
        	}
        	assert(element instanceof ISourcePublishItem);
        	
            ISourcePublishItem item = (ISourcePublishItem)element;
            if (item.getIsFolder()) {
                return images.getImage(ISharedImages.IMG_OBJ_FOLDER);                
            }

            return images.getImage(ISharedImages.IMG_OBJ_FILE);
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
         */
        public String getText(Object element) {
        	if (element instanceof DummyClasspathRootItem) {
                return FlexProjectUI.getString("PublishDialog.ClasspathNodeLabel");
            }
            return ((ISourcePublishItem)element).getResource().getName();
        }

    }

    /**
     * 	Dummy root item for viewer purposes.  This class implements
     * 	no methods other than Object's.  It is used to provide the appearance
     * 	of a separate node for non-project classpath entries, under
     * 	which the actual classpath folders are placed.
     */
    private class DummyClasspathRootItem
    {
    }
}
