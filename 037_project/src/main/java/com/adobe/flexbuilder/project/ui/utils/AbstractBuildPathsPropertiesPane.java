/*
 * Builds the SWT controls for editing an ActionScript or Flex project's build paths and reports
 * edits to Observers. The controls are a tab folder (included classes and resources tabs for
 * library projects, then the source path and library path tabs, then any tabs a subclass adds)
 * and, below it, source folder, main application, output folder and root URL fields. Changes reach
 * Observers through fireEvent with one of the ID_ constants, and callers read values back through
 * the getters and has...Changed methods. createBuildPathsUI must run before most getters and
 * setters, because it creates the widgets, fills them from the project settings and registers the
 * pane as a project listener, which dispose removes. For J2EE Flex projects, changing the source
 * or output folder also rewrites the WTP component file.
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
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.controls.EnablingComposite;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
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
import org.eclipse.jface.dialogs.IDialogConstants;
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
 * Observers get one of the ID_ Integer constants as the notify argument, which tells them which
 * field changed. The project listener callback only refreshes the root URL field.
 */
public abstract class AbstractBuildPathsPropertiesPane extends Observable implements IActionScriptProjectListener 
{
    /**
     * These Integer values are passed to notifyObservers, and addToWtpDeployer compares them with
     * equals to tell a source folder change from an output folder change.
     */
    public static final Integer ID_CLASSPATH = new Integer(1);
    public static final Integer ID_LIBRARY_PATH = new Integer(2);

    public static final Integer ID_CLASSES = new Integer(3);
    public static final Integer ID_OUTPUT_FOLDER = new Integer(4);
    public static final Integer ID_RESOURCES = new Integer(5);
    public static final Integer ID_SOURCE_FOLDER = new Integer(6);
    public static final Integer ID_MAIN_APPLICATION_FILE = new Integer(7);
    public static final Integer ID_ROOT_URL = new Integer(8);
    public static final Integer ID_APP_ID = new Integer(9);

    /**
     * Suffix that Windows uses in host names for IPv6 literal UNC paths; convertToIPv6Format
     * removes it from the first path segment.
     */
    private String IPv6LateralString = ".ipv6-literal.net";
    
    private IActionScriptProject project;
    private Shell shell;
    /**
     * True for Flex projects and for Flex library projects that are not AS-only. It is read only
     * when the library path tab is built, so setHasComponentSetControls must be called before
     * createPathsTabFolder to have any effect.
     */
    private boolean hasComponentSetControls;
    
    /**
     * A control to edit the source path
     */
    private FlexClasspathControl classPath;
    
    /**
     * A control to edit the library path
     */
    private FlexClasspathControl libPath;
    
    /**
     * Output folder text.
     */
    private Text outputFolderText;
    private Button outputFolderBrowseButton;
    
    /**
     * Root URL text.
     */
    private Text rootURLText;
    
    /**
     * Source folder text.
     */
    private Text sourceFolderText;

    /**
     * mainApplication text.
     */
    private Text mainApplicationText;
    
    /**
     * Created only for AIR-based projects, and only when the main application controls are built.
     * While it is null, getAppID returns null and setAppID does nothing.
     */
    private ApplicationIDControl appIDField;
    
    /**
     * The changed flags are set by the tab controls' observers and cleared by resetChangedStatus.
     * Callers use them to skip writing settings that were not edited.
     */
    protected boolean classPathChanged;
    
    /**
     * The library pathChanged.
     */
    private boolean libPathChanged;

    /**
     * Whether the included classes have changed.
     */
    protected boolean classesChanged;

    /** Has resources changed */
    protected boolean resourcesChanged;
    
    /**
     * The tab folder which contains all the tabs
     */
    private TabFolder pathTreeTabFolder;
    
    /**
     * The classes selection control.
     */
    private ProjectClassSelectionControl classes;
    
    /**
     * The resources selection control 
     */
    private ResourceSelectionControl resources;
    
    /** The additional compiler args */
    private String additionalCompilerArgs;

    /**
     * When true for a Flex project, createBuildPathsUI leaves out the output folder section, so
     * outputFolderText stays null. It must be set before the UI is created.
     */
    private boolean isFromWizard;

    /**
     * The persistence fields hold the last text each modify listener saw.
     * persistenceMainApplicationText is set back to null by initializeValues right after it writes
     * the default name, so it only records changes made after that.
     */
    private String persistenceSourceFolder;
    /**
     * Source folder most recently written into the WTP component file. The next rewrite uses it as
     * the old value, so consecutive edits replace the entry just written and not the saved
     * setting. setProject clears it.
     */
    private IPath deployerSourceFolder;
    private String persistenceRootURL;
    private String persistenceMainApplicationText;

    /**
     * Only stores references and works out hasComponentSetControls. No widgets exist until
     * createBuildPathsUI runs.
     */
    public AbstractBuildPathsPropertiesPane(Shell shell, IActionScriptProject asProject)
    	{
        	this.project = asProject;
        	this.shell = shell;
        	// The library check tests the concrete FlexLibraryProject class and then casts to the
        	// interface. A project that fails both tests gets no component set controls.
        	this.hasComponentSetControls = 
        					( project instanceof FlexLibraryProject 
        					  && ! ((IFlexLibraryProject) project).getFlexLibraryProjectSettings().isAsOnlyLibraryProject()) 
        					|| project instanceof IFlexProject;
    	}

    public FlexClasspathControl getClassPathControl() {
        return classPath;
    }

    public FlexClasspathControl getLibraryPathControl() {
        return libPath;
    }
    
    protected IActionScriptProject getActionScriptProject()
    {
    	return this.project;
	}
    
    /**
     * Returns null for plain ActionScript and library projects; callers use that null to choose
     * between Flex and ActionScript behaviour.
     */
    protected IFlexProject getFlexProject()
    {
    	if ((this.project != null) && (this.project instanceof IFlexProject))
	        return (IFlexProject) this.project;
        
        return null;
    }
    
    protected IFlexLibraryProject getFlexLibraryProject()
    {
        if ((project != null) && (project instanceof IFlexLibraryProject))
        {
            return (IFlexLibraryProject) project;
        }
        return null;
    }
    
    /**
     * @return true if the project has the multiplatform nature
     */
    protected boolean isMultiScreenProject()
    {
    	boolean isMultiPlatform = false;
        
	if (this.project != null)
        try {
            isMultiPlatform = this.project.getProject().hasNature("com.adobe.flexide.project.multiplatform.multiplatformnature");
        } catch (CoreException e) {
            GlobalLog.log(e.getMessage());
        }
    	return isMultiPlatform;
    }
    
    /**
     * Library projects have the classes and resources tabs in front, so the source path tab moves
     * from index 0 to index 2. This must stay in step with the tab order in createPathsTabFolder.
     */
    public void showSourcePathTab()
    {
    	int tabIndex = 0;
    	if (getFlexLibraryProject() != null)
    	{
    		tabIndex = 2;
    	}
    	pathTreeTabFolder.setSelection(tabIndex);
    }
    
    /**
     * Same offset as above: the library path tab is index 1, or index 3 in a library project.
     */
    public void showLibraryPathTab()
    {
    	int tabIndex = 1;
    	if (getFlexLibraryProject() != null)
    	{
    		tabIndex = 3;
    	}
    	pathTreeTabFolder.setSelection(tabIndex);
    }
    
    /**
     * Create the TabFolder 
     * @param parent
     */
    
    protected void createPathsTabFolder(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        pathTreeTabFolder = new TabFolder(composite, SWT.TOP);
        GridData gd = new GridData(GridData.FILL_BOTH);
        pathTreeTabFolder.setLayoutData(gd);
        pathTreeTabFolder.setFont(parent.getFont());

        TabItem tabItem = null;
        
        if (getFlexLibraryProject() != null)
        {
            // First create the includes all "classes" control first
            tabItem = new TabItem(pathTreeTabFolder, SWT.NONE);
            tabItem.setText(FlexProjectUI.getString("BuildPathsPropertyPage.classesTabTitle")); //$NON-NLS-1$
            tabItem.setImage(FlexImageDatabase.get("/icons/project/obj/classesfolder_obj.gif")); //$NON-NLS-1$
            
            // Each tab control is an Observable. Its observer sets the matching changed flag
            // before forwarding, so hasIncludeClassesChanged already holds the new value when our
            // own Observers run.
            classes = new ProjectClassSelectionControl(getActionScriptProject());
            classes.addObserver(new Observer() {
                public void update(Observable o, Object arg) {
                    classesChanged = true;
                    fireEvent(ID_CLASSES);
                }});
            tabItem.setControl(classes.createListButtonControl(pathTreeTabFolder));
        
            // Initialize the resources selection control and control
            tabItem = new TabItem(pathTreeTabFolder, SWT.NONE);
            tabItem.setText(FlexProjectUI.getString("BuildPathsPropertyPage.resourcesTabTitle")); //$NON-NLS-1$
            tabItem.setImage(FlexImageDatabase.get("/icons/project/obj/resources_obj.gif"));
            
            resources = new ResourceSelectionControl(getActionScriptProject());
            resources.addObserver(new Observer() {
                public void update(Observable o, Object arg) {
                    resourcesChanged = true;
                    fireEvent(ID_RESOURCES);
                }});
            tabItem.setControl(resources.createListButtonControl(pathTreeTabFolder));
        }
        
        // Build path control
        tabItem = new TabItem(pathTreeTabFolder, SWT.NONE);
        tabItem.setText(FlexProjectUI.getString("BuildPathsPropertyPage.classPathTabTitle")); //$NON-NLS-1$
        tabItem.setImage(FlexImageDatabase.get("/icons/project/obj/classpath_obj.gif")); //$NON-NLS-1$
        
        // The second argument is false here and true for the library path control below. The third
        // argument is true only for Flex projects.
        classPath = new FlexClasspathControl(getActionScriptProject(), false, 
					(getActionScriptProject() instanceof IFlexProject) );
        
        classPath.addObserver(new Observer() {
            public void update(Observable o, Object arg) {
                classPathChanged = true;
                fireEvent(ID_CLASSPATH);
            }});
        tabItem.setControl(classPath.createListButtonControl(pathTreeTabFolder, false));
        
        tabItem = new TabItem(pathTreeTabFolder, SWT.NONE);
        tabItem.setText(FlexProjectUI.getString("BuildPathsPropertyPage.libraryPathTabTitle")); //$NON-NLS-1$
        tabItem.setImage(FlexImageDatabase.get("/icons/project/obj/library_obj.gif")); //$NON-NLS-1$

        libPath = new FlexClasspathControl(getActionScriptProject(), true,
										      (getActionScriptProject() instanceof IFlexProject) );
        libPath.addObserver(new Observer() {
            public void update(Observable o, Object arg) {
                libPathChanged = true;
                fireEvent(ID_LIBRARY_PATH);
            }});

        // Only the library path tab receives hasComponentSetControls; the source path tab always
        // passes false.
        tabItem.setControl(libPath.createListButtonControl(pathTreeTabFolder, hasComponentSetControls));    
        
        // Subclass tabs are added after the standard ones, so they never move the indexes used by
        // the show...Tab methods.
        addAdditionalTabs(pathTreeTabFolder);
        
        // tabItem still refers to the library path tab, so the library path tab is selected first,
        // not any tab the subclass added.
        pathTreeTabFolder.setSelection(tabItem);
    }
    
    protected abstract void addAdditionalTabs(TabFolder additionalTabsFolder);

    /**
     * Add a separator
     */
    protected void addSeparator(Composite parent)
    {
        Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        separator.setLayoutData(gridData);
    }

    /**
     * Create the source folder section.
     */
    protected void createSourceFolderSection(Composite parent)
    {
        Label label = new Label(parent, SWT.NONE);
        label.setText(FlexProjectUI.getString("BuildPathsPropertyPage.sourceFolderLabel")); //$NON-NLS-1$
        sourceFolderText = new Text(parent, SWT.BORDER | SWT.SINGLE);
        sourceFolderText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // The source, output and root URL fields are each capped at 255 characters.
        sourceFolderText.setTextLimit(255);
        // Runs on every change, including setText calls from initializeValues, setSourceFolderText
        // and the browse dialog. An empty or missing path means the project root is used as the
        // source container.
        sourceFolderText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                fireEvent(ID_SOURCE_FOLDER);
               
                
                IPath sourceFolderPath = getSourceFolder();
                IContainer srcContainer;
                if (sourceFolderPath != null && ! sourceFolderPath.isEmpty())
                {
                	srcContainer = project.getProject().getFolder(sourceFolderPath);
                }
                else
                {
                    srcContainer = project.getProject();
                }
                
                // Update the classes control here
                setClassesInput(project.getProject(), srcContainer, getClassPath());
                // refreshClasses sets classesChanged and fires ID_CLASSES whenever the classes
                // control exists, so any edit of the source folder counts as a change to the
                // included classes.
                refreshClasses();
                
                
				// This runs on every keystroke. addToWtpDeployer returns early unless the project
				// is a J2EE Flex project with a deployer file and the new path differs from the
				// folder last written to the deployer, or else from the saved folder.
				addToWtpDeployer(sourceFolderPath, ID_SOURCE_FOLDER);
                
                
                // Only library projects have the resources control. resourcesChanged is set
                // directly here without firing ID_RESOURCES.
                if (resources != null)
                {
                    resources.setInputContainer(project.getProject(), srcContainer, getClassPath());
                    resourcesChanged = true;
                }
                
                persistenceSourceFolder = sourceFolderText.getText();
            }});

        Button browseButton = new Button(parent, SWT.PUSH);
        browseButton.setText(FlexProjectUI.getString("BuildPathsPropertyPage.browseDotDotDot2")); //$NON-NLS-1$
        browseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                browseForSourceFolder();
            }});
    }
	
	/**
	 * Rewrites .settings/org.eclipse.wst.common.component so its wb-resource source-path follows
	 * the new folder. Example: with the old folder "src" and the new folder "flex_src", the first
	 * occurrence of "/src" in the file text becomes "/flex_src". If the file has no wb-resource
	 * with that source-path, a new wb-resource is inserted right after the opening wb-module tag.
	 */
	private void addToWtpDeployer(IPath folder, Integer folderType)
	{
		//try to add the changed source/output folder to the deployer
		if (project instanceof IFlexProject)
		{
			IFlexProjectSettings settings = ((IFlexProject)project).getFlexProjectSettings();
			// Only Flex projects on a J2EE server take part; every other project returns without
			// touching the file.
			if (settings.getFlexServerType() != FlexServerType.J2EE_SERVER) return; 
				
			IPath deployerPath = (new Path(".settings")).append("org.eclipse.wst.common.component");
			// The file is located on disk through the project's file system location and read with
			// java.io, but it is written back through the workspace API further down.
			File deployer = new File(project.getProject().getLocation().append(deployerPath).toOSString());
			if (!deployer.exists()) return;
			
			// For an ID_SOURCE_FOLDER call, the old value is the last folder written here, or else
			// the saved main source folder. For ID_OUTPUT_FOLDER it is the saved output folder;
			// any other ID leaves it empty.
			String oldFolder = "";
            if (folderType.equals(ID_SOURCE_FOLDER))
            {
                oldFolder = deployerSourceFolder != null ? deployerSourceFolder.toString()
                                                         : settings.getMainSourceFolder().toString();
            }
            else if (folderType.equals(ID_OUTPUT_FOLDER))
            {
                oldFolder = settings.getOutputFolder().toString();
            }
			
			// Nothing is rewritten when there is no folder or it is still the old folder.
			if (folder == null || folder.equals(new Path(oldFolder))) return;
			// Entries are written as "/" plus the folder, so the old value gets the same leading
			// slash before it is searched for. The equality test above runs on the value without
			// the slash.
			if ( !oldFolder.startsWith("/")) oldFolder = "/" + oldFolder;
			
			try
			{
				String content = XMLUtil.toString(XMLUtil.toDocument(deployer));
				
				// try the first possible location for the 'src' entry
				Pattern pattern = Pattern.compile("(\\s\\S)*<wb-resource[^>]*?source-path=\"(" + oldFolder + "[^\"]?)(\\s\\S)*", Pattern.CASE_INSENSITIVE);
				Matcher matcher = pattern.matcher(content);
				if (matcher.find())
				{
					// group(2) is the matched source-path value. It is passed to replaceFirst as a
					// regular expression, and the replacement applies to the first match anywhere
					// in the text, not just inside the matched element.
					content = content.replaceFirst(matcher.group(2), "/" + folder.toString());
				}
				else // try the second possible location for the 'src' entry
				{
					pattern = Pattern.compile("(\\s\\S)*(<wb-module[^>]*?>)(\\s\\S)*", Pattern.CASE_INSENSITIVE);
					matcher = pattern.matcher(content);
					if (matcher.find())
					{
						// The new entry is placed on the line after the wb-module opening tag with
						// deploy-path "/".
						content = content.replaceFirst(matcher.group(2), 
														matcher.group(2) + "\n\t\t\t\t" +
                                     						"<wb-resource source-path=\"/" + folder.toString() + 
                                     						"\" deploy-path=\"/\"/>");
					}
                }
				
				// The file is deleted and then created again with FORCE so the workspace tracks
				// the new content. deployerSourceFolder is updated only after the write succeeds.
				IFile deployerFile = project.getProject().getFile(deployerPath);
				deployerFile.delete(true, null);
				deployerFile.create(new ByteArrayInputStream(content.getBytes()), IResource.FORCE, null);
				if (folderType.equals(ID_SOURCE_FOLDER)) deployerSourceFolder = folder;
				
				// The refresh brings the workspace in line with the rewritten file.
				project.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
			}
			catch(CoreException ce)
			{
				FlexBuilderProjectUI.log("Couldn't change the WTP deployer!", ce);
                MessageDialog.openError(this.shell, FlexProjectUI.getString("wizard.wtp.error.MessageDialogLabelError"), 
						FlexProjectUI.formatString("wizard.wtp.error.modifyDeployer", 
                                                    new String[] { deployer.toString(), folder.toOSString() }));
			}	
		}		
	}
    
    /**
     * Create the main application file controls and, for AIR projects, the application ID field.
     * @param parent
     */
    private void createMainApplicationControls(Composite parent)
    {
        Label mainApplicationLabel = new Label(parent, SWT.NONE);
        mainApplicationLabel.setText(FlexProjectUI.getString("wizard.FlexProjectSettingsPage.mainAppFile.desc")); //$NON-NLS-1$
        
        mainApplicationText = new Text(parent, SWT.BORDER | SWT.SINGLE);
        mainApplicationText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        
        mainApplicationText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                fireEvent(ID_MAIN_APPLICATION_FILE);
              // Records the typed text so getPersistenceMainApplicationFile can return what the
              // user entered.
              persistenceMainApplicationText = mainApplicationText.getText();
            }});
        
        Button browseButton = new Button(parent, SWT.PUSH);
        browseButton.setText(FlexProjectUI.getString("BuildPathsPropertyPage.browseDotDotDot5")); //$NON-NLS-1$
        browseButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Flex projects choose an MXML file; any other project chooses an ActionScript
                // file.
                if (getFlexProject() != null)
                {
                    browseForMainMXMLApplication();
                }
                else
                {
                    browseForMainASApplication();
                }
            }});

	if (project instanceof IAIRBasedProject) {
		appIDField = new ApplicationIDControl();
            appIDField.setListener(new IControlChangeListener()
				   {
				       // Both key presses and text changes end in textChanged, so each one fires
				       // ID_APP_ID.
				       @Override
				       public void keyPressed() 
				       {
				           textChanged();
				       }
	
				       @Override
				       public void textChanged() 
				       {
				           fireEvent(ID_APP_ID);
				       }
				   });
		appIDField.createControl(parent);
	
		new Label(parent, SWT.NONE);
	}
    }

    /**
     * Brower for the file.
     */
    protected void browseForMainMXMLApplication() 
    {
        String dialogMessage = FlexProjectUI.getString("wizard.FlexProjectSettingsPage.mainAppFile.directory.message");
        
        IContainer sourceLocation = null;
        
        if(getSourceFolder() != null &&  getSourceFolder().segmentCount() > 0)
        {
            sourceLocation = this.getFlexProject().getProject().getFolder(getSourceFolder());
        }
        else
        {
            sourceLocation = this.getFlexProject().getProject();
        }
        
        File initialDir = sourceLocation.getLocation().toFile();
        
        MXMLFileSelectionDialog dialog = new MXMLFileSelectionDialog(shell);

        dialog.setTitle(FlexProjectUI.getString("wizard.FlexProjectSettingsPage.mainAppFile.dialog.title"));
        dialog.setMessage(dialogMessage);
                
        dialog.setInput(initialDir);
        if (dialog.open() == Window.OK && dialog.getResult().length > 0)
        {
            File result = (File) dialog.getResult()[0];
            mainApplicationText.setText(result.getName());
        }
    }

    /**
     * Brower for the AS file.
     */
    protected void browseForMainASApplication() 
    {
        IContainer sourceLocation = null;
        
        if(getSourceFolder() != null &&  getSourceFolder().segmentCount() > 0)
        {
            sourceLocation = this.getActionScriptProject().getProject().getFolder(getSourceFolder());
        }
        else
        {
            sourceLocation = this.getActionScriptProject().getProject();
        }
        
        File initialDir = sourceLocation.getLocation().toFile();
        
        ASFileSelectionDialog dialog = new ASFileSelectionDialog(shell);

        dialog.setTitle(FlexProjectUI.getString("NewActionScriptProjectWizardPage.mainApplicationSelectionDialogTitle")); //$NON-NLS-1$
        dialog.setMessage(FlexProjectUI.getString("NewActionScriptProjectWizardPage.mainApplicationSelectionDialogDescription")); //$NON-NLS-1$

        dialog.setInput(initialDir);
        if (dialog.open() == Window.OK && dialog.getResult().length > 0)
        {
            File result = (File) dialog.getResult()[0];

            IPath path = PathUtils.absoluteToRelative(new Path(result.getPath()), sourceLocation.getLocation());
            mainApplicationText.setText(path.toOSString());
        }
    }

    /**
     * Browse for the source folder.
     */
    protected void browseForSourceFolder() 
    {
        // The tree is rooted at the workspace, but the filter below limits it to this project and
        // its folders.
        FolderSelectionDialog dialog = new FolderSelectionDialog(shell, new WorkbenchLabelProvider(), new WorkbenchContentProvider());
        dialog.setTitle(FlexProjectUI.getString("BuildPathsPropertyPage.selectSourceFolderTitle")); //$NON-NLS-1$
        dialog.setMessage(FlexProjectUI.getString("BuildPathsPropertyPage.selectSourceFolderDialogMessage")); //$NON-NLS-1$
        dialog.setInput(ResourcesPlugin.getWorkspace().getRoot());
        // Keeps this project and every folder except the project's .settings folder. Other
        // projects and all files are hidden.
        dialog.addFilter(new ViewerFilter() {
            public boolean select(Viewer viewer, Object parentElement, Object element) {
                if (element instanceof IProject) {
                    if (element.equals(getActionScriptProject().getProject())) {
                        return true;
                    } else {
                        return false;
                    }
                } else if (element instanceof IFolder) {
                    IFolder folder = (IFolder)element;
                    if (folder.getProjectRelativePath().equals(new Path(".settings"))) { //$NON-NLS-1$
                        return false;
                    }
                    return true;
                }
                // We don't accept any other types of elements.
                return false;
            }});

        // Determine if we should set the initial selection based on what is currently on the page.
        String initialPath = sourceFolderText.getText();
        // If the field has text, that folder is preselected, even when it does not exist yet,
        // since getFolder only returns a handle.
        if (initialPath != null && initialPath.length() > 0) {
            IFolder initialFolder = getActionScriptProject().getProject().getFolder(new Path(initialPath));
            dialog.setInitialSelection(initialFolder);
        }
        dialog.open();
        
        // getResult is null when the dialog is cancelled. Choosing the project itself clears the
        // field, which getMainSourceContainer reads as the project root.
        if (dialog.getResult() != null) {
            Object result = dialog.getResult()[0];
            if (result instanceof IFolder) {
                IFolder folder = (IFolder)result;
                sourceFolderText.setText(folder.getProjectRelativePath().toOSString());
            }
            if (result instanceof IProject)
            {
                sourceFolderText.setText(""); //$NON-NLS-1$
            }
        }
    }

    /**
     * Create the output folder section.
     */
    protected void createOutputFolderSection(Composite parent)
    {
        Label label = new Label(parent, SWT.NONE);
        label.setText(FlexProjectUI.getString("BuildPathsPropertyPage.outputFolderLabel")); //$NON-NLS-1$
        outputFolderText = new Text(parent, SWT.BORDER | SWT.SINGLE);
        outputFolderText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        outputFolderText.setTextLimit(255);
        outputFolderText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // The root URL of an ASP project is built from the output folder text, so the URL
                // is updated before Observers are told the output folder changed.
                updateRootURL();
                fireEvent(ID_OUTPUT_FOLDER);
            }});
        
        outputFolderBrowseButton = new Button(parent, SWT.PUSH);
        outputFolderBrowseButton.setText(FlexProjectUI.getString("BuildPathsPropertyPage.browseDotDotDot4")); //$NON-NLS-1$
        outputFolderBrowseButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    browseForOutputFolder();
                }});
    }

    /**
     * Does nothing until the output folder section exists, or after it is disposed. A Flex project
     * with a server gets its output folder from settings and locked; one without a server has both
     * controls enabled again. Non-Flex projects are left as they are.
     */
    public void updateOutputFolderEnablement()
    {
    		if(outputFolderText == null || outputFolderText.isDisposed()) return;
    		
            if (project instanceof IFlexProject)
            {
                IFlexProject fProject = (IFlexProject) project;
                IFlexProjectSettings settings = fProject.getFlexProjectSettings();
                
                if (settings.hasServer()) 
                {
                    updateOutputFolderTextFromSettings();
                    outputFolderText.setEnabled(false);
                    outputFolderBrowseButton.setEnabled(false);
                }
                else
                {
                    outputFolderText.setEnabled(true);
                    outputFolderBrowseButton.setEnabled(true);
                }
            }
    }
    
    /**
     * Create output directory section
     */
    protected void createRootURLSection(Composite parent)
    {
        Label label = new Label(parent, SWT.NONE);
        label.setText(FlexProjectUI.getString("BuildPathsPropertyPage.outputFolderURL")); //$NON-NLS-1$
        rootURLText = new Text(parent, SWT.BORDER | SWT.SINGLE);
        rootURLText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        rootURLText.setTextLimit(255);
        rootURLText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
                fireEvent(ID_ROOT_URL);
                persistenceRootURL = rootURLText.getText(); 
			}});
        
        updateRootURL();
    }
    
    /**
     * Update the root URL enable state
     */
    public void updateRootURL() 
    {
        if(rootURLText == null || rootURLText.isDisposed()) return;
        
        if (project instanceof IFlexProject)
        {
            IFlexProject fProject = (IFlexProject) project;
            IFlexProjectSettings settings = fProject.getFlexProjectSettings();
            if (settings.getFlexServerType() == FlexServerType.ASP_SERVER && !settings.getAspProjectType()) 
            {
                rootURLText.setEnabled(false);
                
                if(outputFolderText != null)
                {
                    rootURLText.setText(DotNetUtils.getDefaultUrl() + project.getProject().getName()
                                        + "/" + outputFolderText.getText());  //$NON-NLS-1$
                }
            } 
            else
            {
                rootURLText.setEnabled(true);
                String url = settings.getRootURL() != null ? settings.getRootURL() : ""; //$NON-NLS-1$
                // setText is skipped when the text is already equal, so no extra ID_ROOT_URL event
                // fires and the persisted value is not overwritten with the same text.
                if (!rootURLText.getText().equals(url)) 
                {
                    rootURLText.setText(url);
                }
            }
        }
    }
    
    /**
     * Set a font to be 90% of the original size.
     */
    protected void setSmallerFont(Control control)
    {
        Font font = control.getFont();
        FontData[] fontDatas = font.getFontData();
        for (int i = 0; i < fontDatas.length; ++i)
        {
            fontDatas[i].setHeight(fontDatas[i].getHeight() * 9 / 10);
        }
        Font descriptionLabelFont = new Font(control.getDisplay(), fontDatas);
        control.setFont(descriptionLabelFont);
    }

    /**
     * Browse for the output folder.
     */
    protected void browseForOutputFolder() 
    {
        DirectoryDialog dialog = new DirectoryDialog(shell);
        dialog.setText(FlexProjectUI.getString("BuildPathsPropertyPage.outputFolderSelectionDialogTitle")); //$NON-NLS-1$

        // Determine if we should set the initial selection based on what is currently on the page.
        assert outputFolderText != null;
        String dir;
        // outputFolderText must exist before this runs; the assert above states that.
        if ("".equals(outputFolderText.getText())) { //$NON-NLS-1$
            IContainer outputContainer = getActionScriptProject().getOutputContainer();
            dir = outputContainer.getLocation().toOSString();
        } else {
			dir = outputFolderText.getText();
			File file = new File(dir);
			if (!file.exists()) {
				dir = getActionScriptProject().getProject().getLocation().append(dir).toOSString();
			}
        }

        if (dir != null) {
            dialog.setFilterPath(dir);
        }

        dialog.setMessage(FlexProjectUI.getString("BuildPathsPropertyPage.outputFolderSelectionDialogDescription")); //$NON-NLS-1$

        // Open the dialog, and make sure we got something.
        String newDir = dialog.open();
        if (newDir != null) {
            if (outputFolderText != null) {
            	IPath path = new Path(newDir);
            	
            	// A folder inside the project becomes a relative path. If the path comes back
            	// unchanged, it lies outside the project and is shown as absolute, and only the
            	// relative case updates the WTP file.
            	IPath relativePath = makeRelativeOutputPath(path);
            	
            	if(PathUtils.arePathsEqual(relativePath, path))
            	{
					outputFolderText.setText(path.toOSString());
            	}
            	else
            	{
					// setText fires the modify listener, which updates the root URL and fires
					// ID_OUTPUT_FOLDER, before the WTP file is rewritten.
					outputFolderText.setText(relativePath.toOSString());
					
					addToWtpDeployer(relativePath, ID_OUTPUT_FOLDER);
            	}
            }
        }
    }    
    
    /**
     * Observable.notifyObservers does nothing unless setChanged was called first, so every
     * notification goes through here. Observers run at once on the calling thread.
     */
    protected void fireEvent(Object arg)
    {
        setChanged();
        notifyObservers(arg);
    }

    private IPath makeRelativeOutputPath(IPath outputPath)
    {
    	return makeRelativeOutputPath(outputPath, false);
    }
    
	/**
	 * Only absolute paths are changed. Such a path is first made relative to the project location,
	 * then, unless relativeToProjectRoot is true, rewritten through PathVariableResolver so a path
	 * variable can stand for it. The one-argument overload always passes false.
	 */
	private IPath makeRelativeOutputPath(IPath absPath, boolean relativeToProjectRoot) 
	{
		IPath path = absPath;
		
		if(path.isAbsolute())
		{
			IPath relativePath = null;
			IActionScriptProject actionScriptProject = getActionScriptProject();
			if (actionScriptProject != null)
			{
				relativePath = actionScriptProject.getProjectSettings().getProjectLocation();
			}
			if (relativePath != null)
			{
            	path = PathUtils.absoluteToRelative(path, relativePath);
			}     
            if (!relativeToProjectRoot)
            {
                path = PathVariableResolver.makePathVariableRelative(path, project.getProjectSettings(), true);
            }
		}
		
		return path;
	}
    
    /**
     * Create the contents of this project properties page.
     * @return
     */
    public Control createBuildPathsUI(Composite parent, boolean hasXMLBasedMainApplicationFile) {
        assert project != null;
        
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        createPathsTabFolder(composite);
        
        addSeparator(composite);
        
        // The field grid has three columns: label, text and button.
        Composite pathsComposite = new EnablingComposite(composite, SWT.NONE);
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        pathsComposite .setLayout(layout);
        pathsComposite .setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        
        
        // Create controls for source folder
        createSourceFolderSection(pathsComposite);

        // if mxml application and library project, then we do not show this
        // section
        if (hasXMLBasedMainApplicationFile && this.getFlexLibraryProject() == null) 
        {
            // create controls for MainApplicationFile
            createMainApplicationControls(pathsComposite);
        }

        // Create controls for output folder
        if (!isFromWizard || getFlexProject() == null)
        {
            createOutputFolderSection(pathsComposite);
        }

        // Projects that are not web launchable have no root URL field; getRootURL then returns
        // null and updateRootURL returns at once.
        if(this.project.isWebLaunchable()) {
          createRootURLSection(pathsComposite);
        }
        
        initializeValues();

        FlexProjectCore.getDefault().addProjectListener(this);

        return composite;
    }
    
    /**
     * Three cases. A non-local output folder whose absolute form is still relative is shown as it
     * is. A linked output container shows its location, rewritten for IPv6 literal hosts on
     * Windows and then made relative where possible. Any other container shows its
     * project-relative path.
     */
    private void updateOutputFolderTextFromSettings()
    {
        IActionScriptProject actionScriptProject = getActionScriptProject();
        if (actionScriptProject != null && outputFolderText != null)
        {
        	IPath outputFolderLocation = actionScriptProject.getProjectSettings().getAbsoluteOutputFolder();
        	if(outputFolderLocation != null && 
                actionScriptProject.getProjectSettings().getOutputFolder() != null && 
                !actionScriptProject.getProjectSettings().isLocalOutputFolder() && 
                !outputFolderLocation.isAbsolute())
        	{
        		outputFolderText.setText(makeRelativeOutputPath(outputFolderLocation).toOSString());
        	}
        	else
            {
                IContainer outputContainer = actionScriptProject.getOutputContainer();
                
                if (outputContainer.isLinked())
                {
                	IPath outputPath = outputContainer.getLocation();
                	outputPath = convertToIPv6Format(outputPath);
                	outputFolderText.setText(makeRelativeOutputPath(outputPath).toOSString());
                }
                else
                {
                	outputFolderText.setText(outputContainer.getProjectRelativePath().toOSString());
                }
            }
        }
    }

	/**
	 * Only on Windows and only when the path contains the IPv6 literal suffix. The first segment's
	 * suffix is removed and dashes become colons, so "fe80--1.ipv6-literal.net" becomes "fe80::1".
	 * The rest is rebuilt as "//fe80::1/" plus the remaining segments, with no device.
	 */
	private IPath convertToIPv6Format(IPath outputPath) 
	{	
		if ( "win32".equals(Platform.getOS()) && outputPath.toOSString().contains(IPv6LateralString) ) {
			
			String ip6Addr = outputPath.segment(0);
			ip6Addr =  ip6Addr.replace(IPv6LateralString, "");
			ip6Addr =  ip6Addr.replace('-', ':');
			
			outputPath = outputPath.removeFirstSegments(1);
			
			String pathString = "//" + ip6Addr + "/" + outputPath.uptoSegment(outputPath.segmentCount()); 
			return new Path(null, pathString);
		} else {
			return outputPath;
		}
	}
    
    /**
     * Fills every created control from the project settings, then clears the changed flags,
     * because the setText calls made here fire the same listeners as user edits.
     */
    public void initializeValues() 
    {
        // Initialize values on the path page.
        IActionScriptProject actionScriptProject = getActionScriptProject();
        
        if (actionScriptProject != null) 
        {
        	
            // The source path control gets no attachment or library lists; only the library path
            // control and the subclass tabs share them.
            classPath.setClassPath(actionScriptProject.getProjectSettings().getSourcePath(), null, null, null);
            // The libs list lets the project populate it, so that projects can insert additional entries.
            ArrayList<IClassPathEntry> filteredLibraries = new ArrayList<IClassPathEntry>();
            ArrayList<IClassPathEntry> usedLibraries = new ArrayList<IClassPathEntry>();
            libPath.setClassPath(actionScriptProject.getProjectSettings().getLibraryPath(),
                    actionScriptProject.getProjectSettings().getSourceAttachmentPaths(),
                    filteredLibraries,
                    usedLibraries);
            // The subclass tabs get the same library path and the same two lists, so they can
            // claim entries that libPath left over.
            setLibPathInAdditionalTabs(
                    actionScriptProject.getProjectSettings().getLibraryPath(),
                    actionScriptProject.getProjectSettings().getSourceAttachmentPaths(),
                    filteredLibraries,
                    usedLibraries);

            // After libPath and the subclass tabs have run, no filtered library should remain
            // unclaimed.
            assert filteredLibraries.size() == 0;
            
            // Initialize the default link type
            libPath.setDefaultLinkType(actionScriptProject.getProjectSettings().getDefaultLinkType());
            
            // Initialize the source folder
            IPath sourcePath = actionScriptProject.getMainSourceContainer().getProjectRelativePath();
            // An empty relative path means the source folder is the project root, and the field
            // keeps its current text.
            if (!sourcePath.isEmpty())
                sourceFolderText.setText(sourcePath.toOSString());
            
            // Initialize the root URL
            if (rootURLText != null) {
                String rootURL = actionScriptProject.getProjectSettings().getRootURL();
                if (rootURL == null) 
                    rootURL = ""; //$NON-NLS-1$
                rootURLText.setText(rootURL);
            }
        
            additionalCompilerArgs = actionScriptProject.getProjectSettings().getAdditionalCompilerArgs();
            
            // Initialize the output folder
            updateOutputFolderTextFromSettings();
        }

        // If it's a library project, initialize values on the librarypath page.
        IFlexLibraryProject flexLibraryProject = getFlexLibraryProject();
        if (flexLibraryProject != null) 
        {
            classes.setSelectedClasses(flexLibraryProject.getFlexLibraryProjectSettings().getIncludeClasses());
            classes.setIncludeAllClasses(flexLibraryProject.getFlexLibraryProjectSettings().isIncludeAllClasses());
            
            resources.setIncludeResources(flexLibraryProject.getFlexLibraryProjectSettings().getIncludeFiles());
        }
        
        // Flags are cleared after every setText above and before the main application default
        // below, which has no changed flag.
        resetChangedStatus();

        IActionScriptProject project = getActionScriptProject();
        
        // Default main application file name: the project name, or "Main" if that is not a valid file name
        String defaultFilename = project.getProjectSettings().getProjectName() 
                                + project.getDefaultApplicationExtension();
        
        // When the project name plus the default extension is not a valid file name, the default
        // becomes "Main" with that extension.
        String errorStr = FlexUIUtils.validateFilename(defaultFilename, project.getValidApplicationExtensions());
        
        if(errorStr != null)
        {
            defaultFilename = "Main" + project.getDefaultApplicationExtension();
        }
        
        // The field always receives this default, not a saved main application.
        // persistenceMainApplicationText is then reset to null because setText has just filled it,
        // and an AIR project's application ID starts from the same name.
        if(mainApplicationText != null && defaultFilename != null)
        {
            mainApplicationText.setText(defaultFilename);
            
            persistenceMainApplicationText = null;
            
            // Initialize the application ID value, if applicable
            if(appIDField != null)
            {
                appIDField.initValue(defaultFilename);
            }
        }    
    }

    /**
     * Clears all four flags and lets the subclass clear its own, so has...Changed only reports
     * edits made after initialization.
     */
    private void resetChangedStatus()
    {
        /**
         * Booleans to hold if the classpath or library path has been edited yet.
         * We do this so that we don't call setClassPath on the project until we
         * really need to.
         */
        this.classPathChanged = false;
        this.libPathChanged = false;
        this.classesChanged = false;
        this.resourcesChanged = false;

        resetAdditionalTabStatus();
    }

    /**
     * Setting the text runs the same modify listener as typing, including the classes refresh and
     * the WTP update.
     */
    public void setSourceFolderText(IPath path) 
    {
        if (sourceFolderText != null)
        {
            sourceFolderText.setText(path.toOSString());
        }
    }
    
    public void setMainApplicationText(IPath path) 
    {
        if (mainApplicationText != null)
        {
            mainApplicationText.setText(path.toOSString());
        }
    }    

    public void setRootURLText(String URL) 
    {
        if (rootURLText != null)
        {
            rootURLText.setText(URL);
        }
    }

    public void setClassPath(IClassPathEntry[] classPathEntries, IClassPathEntry[] sourceAttachmentPath) 
    {
        classPath.setClassPath(classPathEntries, sourceAttachmentPath, null, null);
    }
    
    /**
     * Mirrors initializeValues: the two lists are filled by libPath and then passed to the
     * subclass tabs, and no unused entry should be left over.
     */
    public void setLibPath(IClassPathEntry [] classPathEntries, IClassPathEntry[] sourceAttachmentPath) 
    {
        final ArrayList<IClassPathEntry> unusedLibs = new ArrayList<IClassPathEntry>();
        final ArrayList<IClassPathEntry> usedLibs = new ArrayList<IClassPathEntry>();
        libPath.setClassPath(classPathEntries, sourceAttachmentPath, unusedLibs, usedLibs);
        setLibPathInAdditionalTabs(classPathEntries, sourceAttachmentPath, unusedLibs, usedLibs);
        assert unusedLibs.size() == 0;
    }
    
    protected abstract void setLibPathInAdditionalTabs(IClassPathEntry [] classPathEntries, IClassPathEntry[] sourceAttachmentPaths, ArrayList<IClassPathEntry> unusedLibs, ArrayList<IClassPathEntry> usedLibs);
    
    protected abstract void resetAdditionalTabStatus();

    public void setLibDefaultLinkType(int defaultLinkType) {
        libPath.setDefaultLinkType(defaultLinkType);
        
    }

    /**
     * Requires the UI to exist, since the path controls are updated directly. deployerSourceFolder
     * is cleared because it referred to the previous project's component file, and
     * initializeValues then refills every field.
     */
    public void setProject(IActionScriptProject project) {
        this.project = project;
        deployerSourceFolder = null;
        classPath.setProject(project);
        libPath.setProject(project);
        if (classes != null) {
            classes.setInputContainer(project.getProject(), project.getMainSourceContainer(),
                                      project.getProjectSettings().getSourcePath());
        }
        if (resources != null) {
            resources.setInputContainer(project.getProject(), project.getMainSourceContainer(),
                                        project.getProjectSettings().getSourcePath());
        }
        initializeValues();
    }

    /**
     * Uses the container named by the current source folder text, not the project's saved source
     * container.
     */
    public void setClassesInputNewClassPath(IClassPathEntry[] newClassPath)
    {
        setClassesInput(project.getProject(), getMainSourceContainer(), newClassPath);
    }
    
    public void setClassesInput(IContainer project, IContainer inputContainer, IClassPathEntry[] classPath)
    {
        if (classes != null) {
            classes.setInputContainer(project, inputContainer, classPath);
        }
    }

    /**
     * Only the library project's classes control exists to refresh. Refreshing always counts as a
     * change and fires ID_CLASSES.
     */
    public void refreshClasses()
    {
        if (classes != null) {
            classes.refresh();
            classesChanged = true;
            fireEvent(ID_CLASSES);
        }
    }
    
    /**
     * Returns null when there is no output folder field. Text starting with two backslashes is a
     * UNC path and is built with no device. A path that contains a path variable is returned
     * resolved. Any other relative path is appended to the project location, so "bin-debug" in
     * project /ws/p becomes /ws/p/bin-debug.
     */
    public IPath getOutputFolderPath()
    {
    	String text = outputFolderText == null ? null : outputFolderText.getText();
        
        if (text == null) 
        {
            return null;
        }
        
        IPath path;
        
        // UNC paths are built without a device
        if (text.startsWith("\\\\"))
        {
            path = new Path(null, text);
        }
        else
        {
            path = new Path(text);
        }
        
    	IPath resolvedPath =  PathVariableResolver.resolvePath(path, project.getProjectSettings());
    	// resolvePath is treated as returning the same instance when there is nothing to resolve,
    	// so a different instance means a path variable was found.
    	if (resolvedPath != path) {
    	    return resolvedPath;
    	}
         
        if (path.isAbsolute())
        {
        	return path;
        }
        else
        {
	        IPath projectLocation = getActionScriptProject().getProjectSettings().getProjectLocation();
	        assert projectLocation.isAbsolute();
	        return projectLocation.append(path);
        }
    }
    

    /**
     * Turns the field into an absolute path, then into the shortest form for settings. A path
     * variable form is kept in unwrapped form with the name "bin-debug". A relative path that
     * names a linked resource stores the link's location and name. Other relative paths are stored
     * as they are, and any remaining absolute path is stored with the name "bin-debug".
     */
    public void updateOutputFolder(IMutableActionScriptProjectSettings settings)
    {
    	if (outputFolderText == null) return;
    	
    	IPath absPath = getOutputFolderPath();
    	IPath relPath = makeRelativeOutputPath(absPath);
    	

    	boolean isPathVariable = PathVariableResolver.resolvePath(relPath, project.getProjectSettings()) != relPath;
    	if (isPathVariable) 
    	{
    	    // Keep the path variable in the output folder path
    	    settings.setOutputFolder(PathVariableResolver.unwrapPath(relPath, project.getProjectSettings()), "bin-debug");
    	}
    	// Relative path: use the linked resource's location if it is linked
    	else if (relPath != null && !relPath.isAbsolute())
        {
            IResource member = project.getProject().findMember(relPath);
            if (member != null && member.isLinked()) {
                settings.setOutputFolder(member.getLocation(), member.getName());
            } else {
                settings.setOutputFolder(relPath);
            }
        }
        else
        {
            settings.setOutputFolder(absPath, "bin-debug");
        }
    }
    
    /**
     * Empty text and a missing field both give null, so callers can't tell "not shown" from "left
     * blank".
     */
    public String getRootURL()
    {
    	if (rootURLText == null)
    		return null;
        String text = rootURLText.getText();
        if (text == null || text.length() == 0)
            return null;
        
        return text;
    }

    /**
     * pathOrNull maps null or "" to null; nonNullPath below maps them to an empty Path instead.
     */
    private IPath pathOrNull(String pathString)
    {
        if (pathString == null || pathString.length() == 0)
            return null;
        return new Path(pathString);
    }

    private IPath nonNullPath(String pathString)
    {
        return new Path(pathString == null ? "" : pathString);  //$NON-NLS-1$
    }

    /**
     * null means the source folder is the project root. The source folder field must already
     * exist.
     */
    public IPath getSourceFolder()
    {
        return pathOrNull(sourceFolderText.getText());
    }

    public IContainer getMainSourceContainer()
    {
        IPath sourceFolderPath = getSourceFolder();
        IContainer srcContainer;
        if (sourceFolderPath != null && ! sourceFolderPath.isEmpty())
        {
        	srcContainer = project.getProject().getFolder(sourceFolderPath);
        }
        else
        {
            srcContainer = project.getProject();
        }
        return srcContainer;
    }
    
    /**
     * A name without a dot gets the project's default extension, so "Main" becomes "Main" plus
     * that extension, while "app.mxml" is kept as typed. This requires mainApplicationText to
     * exist.
     */
    public IPath getMainApplicationFile()
    {
        String mainapp = mainApplicationText.getText();
        if (mainapp == null) {
            mainapp = ""; //$NON-NLS-1$
        }

	if (mainapp.indexOf('.') == -1) {
            return nonNullPath(mainapp + getActionScriptProject().getDefaultApplicationExtension());
        }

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

    public boolean isVerifyDigests() {
        return libPath.isVerifyDigests();
    }
    
    public boolean isRemoveUnusedRSL() {
        return libPath.isRemoveUnusedRSL();
    }
    
    public boolean isAutoRSLOrdering() {
        return libPath.isAutoRSLOrdering();
    }
    
    public boolean isUseLocalDebugRSLSwf()
    {
        return libPath.isUseLocalDebugSwf();
    }
    
    public IClassPathEntry[] getLibraryPath()
    {
    	// The subclass can add entries from its own tabs before the library path is returned.
    	return contributeToLibraryPath(libPath.getClassPath());
    }
    
    public abstract IClassPathEntry[] contributeToLibraryPath(IClassPathEntry[] classPath);
    
    public IClassPathEntry[] getSourcePath()
    {
    	// The entries come from the library path control, not the source path control, and pass
    	// through contributeToSourcePath.
    	return contributeToSourcePath(libPath.getSourcePath());
    }
    
    public abstract IClassPathEntry[] contributeToSourcePath(IClassPathEntry[] sourcePath);
    
    /**
     * Non-library projects have no classes control and get null here, and false from
     * getIncludeAllClasses.
     */
    public String[] getIncludeClasses()
    {
        if (getFlexLibraryProject() != null)
        {
            return classes.getSelectedClasses();
        }
        
        return null;
    }
    
    public boolean getIncludeAllClasses()
    {
        if (getFlexLibraryProject() != null)
        {
            return classes.getIncludeAllClasses();
        }
        
        return false;
    }
    
    public String getAppID()
    {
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
        {
            classes.setSelectedClasses(includeClasses);
        }
    }
    
    /**
     * Only library projects have the resources control; other projects get null and
     * setIncludeResources ignores them.
     */
    public Map<IPath, IPath> getIncludeResources()
    {
    	if (getFlexLibraryProject() != null)
    	{
    		return resources.getIncludeResources();
    	}
    	
    	return null;
    }
    
    public void setIncludeResources(Map<IPath, IPath> includeResources) 
    {
        if (getFlexLibraryProject() != null) 
        {
            resources.setIncludeResources(includeResources);
        }
    }

    public boolean hasClassPathChanged()
    {
        return this.classPathChanged;
    }

    /**
     * Once a subclass tab reports a change, the flag stays true until resetChangedStatus runs.
     */
    public boolean hasLibraryPathChanged()
    {
        if(!this.libPathChanged)
        {
        	this.libPathChanged = this.hasLibraryPathChangedInAdditionalTabs();
        }
        return this.libPathChanged;
    }
    
    public abstract boolean hasLibraryPathChangedInAdditionalTabs();

    public boolean hasIncludeClassesChanged()
    {
        return this.classesChanged;
    }
    
    public boolean hasIncludeResourcesChanged()
    {
    	return this.resourcesChanged;
    }

    /**
     * Read from settings by initializeValues and returned unchanged; nothing in this pane edits
     * it.
     */
    public String getAdditionalCompilerArgs() {
    	return additionalCompilerArgs;
    }

    public void setFromWizard(boolean isFromWizard) {
        this.isFromWizard = isFromWizard;
    }

    public String getPersistenceSourceFolder() 
    {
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

    /**
     * Stops project change callbacks and detaches every Observer. The widgets belong to their
     * parent composite and are not disposed here.
     */
    public void dispose()
    {
		FlexProjectCore.getDefault().removeProjectListener(this);
		deleteObservers();
    }
    
	/**
	 * Any project's description change triggers this, not just the edited project. The update is
	 * moved to the UI thread as a system job, which is hidden from the progress UI, and
	 * updateRootURL returns at once if the field has been disposed.
	 */
	public void projectDescriptionChanged(IActionScriptProject project, IActionScriptProjectSettings oldSettings) 
	{
        UIJob job = new UIJob("Update URL settings") { //$NON-NLS-1$ 
            public IStatus runInUIThread(IProgressMonitor monitor)
			{
            	updateRootURL();
                return Status.OK_STATUS;
            }
        };
        job.setSystem(true);
        job.schedule();
    }

    /**
     * If no theme or the default theme is set, set the theme to the SDK's Halo theme.
     */
    public void setThemeToHalo(IMutableActionScriptProjectSettings settings)
    {
        // Check to see if we need to toggle the default theme
        IFlexTheme currentTheme = settings.getFlexTheme();
        if(currentTheme == null || currentTheme.isDefault())
        {
            // Get the current Flex SDK
            IFlexSDK sdk = settings.getFlexSDK();
            
            if(sdk != null)
            {
                // Use the SDK's Halo theme
                settings.setFlexTheme(sdk.getThemeFetcher(settings).getHaloTheme());
            }
        }
    }

    /**
     * Check to see if the theme is named "halo".  If it is, then we want to make
     * it the new default so that it doesn't explicitly get added as a theme on the
     * command line
     */
    public void setThemeToSpark(IMutableActionScriptProjectSettings settings)
    {
        // Determine the name of the currently selected theme.
        IFlexTheme currentTheme = settings.getFlexTheme();
        
        // Check to see if we need to toggle the default theme, which 
        // would be the case if it's named "halo".
        IFlexSDK sdk = settings.getFlexSDK();
        if((sdk != null) && (currentTheme != null) && 
           (currentTheme.getName().equalsIgnoreCase("halo")))
        {
            settings.setFlexTheme(null);
        }
    }
    
    /**
     * Affects only a library path tab created after this call.
     */
    public void setHasComponentSetControls(boolean hasControls)
    {
        this.hasComponentSetControls = hasControls;
    }
    
    public void setAppID(String appId)
    {
	if (appIDField != null)
	    appIDField.initValue(appId);
    }
    
    /**
     * A tree selection dialog over workspace folders that also lets the user rename a folder in
     * place and create a new folder with a New button.
     */
    private class FolderSelectionDialog extends ElementTreeSelectionDialog
    {
        /**
         * Connects the tree's text cell editor to workspace renames; only the "name" column
         * property is handled.
         */
        private class FolderCellModifier implements ICellModifier {

            public boolean canModify(Object element, String property) {
            
                // The viewer may pass the TreeItem itself, so its data element is unwrapped first.
                if (element instanceof TreeItem) {
                    TreeItem item = (TreeItem) element;
                    element = item.getData();
                }

                // We can not rename projects (folders off root).
                if (element instanceof IProject) {
                    return false;
                }
                
                // We can rename folders only
                if (element instanceof IFolder) {
                    IFolder folder = (IFolder) element;
                    // Only folders that are accessible, have resource attributes and are not
                    // read-only can be renamed.
                    if (folder.isAccessible() && folder.getResourceAttributes() != null && !folder.getResourceAttributes().isReadOnly()) {
                        return true;
                    }
                } 
                
                return false;
            }

            public Object getValue(Object element, String property) {
                if (element instanceof IFolder) {
                    return ((IFolder) element).getName();
                }
                
                return null;
            }

            /**
             * Ignores values that are not Strings, empty names, other properties and names that
             * equal the current one; anything else renames the folder within its current parent.
             */
            public void modify(Object element, String property, Object value) {
                if (value == null || !(value instanceof String)) {
                    return;
                }
                
                String name = (String)value;
                if (name.length() <= 0) {
                    return;
                }
                
                if (!property.equals("name")) { //$NON-NLS-1$
                    return;
                }
                
                if (element instanceof TreeItem) {
                    TreeItem item = (TreeItem) element;
                    element = item.getData();
                }
                
                if (element instanceof IFolder) {
                    IFolder folder = (IFolder) element;
                    if (!folder.getName().equals(value)) {
                        IPath newPath = folder.getFullPath().removeLastSegments(1);
                        newPath = newPath.append((String)value);
                        
                        // rename the folder
                        try {
                            // Moves the folder to the new name with force and local history kept.
                            folder.move(newPath, true, true, null);
                        } catch (CoreException e) {
                            // A failed rename trips the assertion when assertions are enabled;
                            // otherwise the method returns silently.
                            assert false;
                            return;
                        }
                            
                        // Setting the current selection again makes selection listeners see the
                        // renamed folder.
                        getTreeViewer().setSelection(getTreeViewer().getSelection());
                    }
                }
            }
            
        }

        /**
         * Created in createDialogArea. The validator reads its error message, so a rename that
         * fails validation also blocks the OK button.
         */
        private TextCellEditor fEditor;

        public FolderSelectionDialog(Shell parent, ILabelProvider labelProvider, ITreeContentProvider contentProvider) {
            super(parent, labelProvider, contentProvider);
            setValidator(new ISelectionStatusValidator() {
                    public IStatus validate(Object[] selection) {
                        // An empty selection is an error. Next comes any cell editor error, and
                        // otherwise an OK status with an empty message.
                        if (selection.length == 0) {
                            return createStatus(FlexProjectUI.getString("FolderSelectionDialog.error.noFolderSelected"), IStatus.ERROR); //$NON-NLS-1$
                        }
                        IStatus status = fEditor.getErrorMessage() == null ? Status.OK_STATUS : createStatus(fEditor.getErrorMessage(), IStatus.ERROR);
                        if (!status.isOK()) {
                            return status;
                        }
                        return createStatus("", IStatus.OK); //$NON-NLS-1$
                    }});
        }

        /**
         * Builds a Status with this plugin's bundle name and code 0.
         */
        private IStatus createStatus(String message, int severity)
        {
            return new Status(severity, FlexBuilderProjectUI.getDefault().getBundle().getSymbolicName(), 
                    0, message, null);
        }

        /*
         * (non-Javadoc)
         * Method declared on Dialog
         */
        protected Control createDialogArea(Composite parent) {
            Composite composite = (Composite) super.createDialogArea(parent);

            TreeViewer tree = getTreeViewer();
            // Double-clicking no longer accepts the dialog, so it doesn't close the dialog in the
            // middle of an edit.
            setDoubleClickSelects(false);
            fEditor = new TextCellEditor(tree.getTree());
            tree.setCellEditors(new CellEditor[] {fEditor});
            fEditor.setValidator(new ICellEditorValidator() {
                // First the workspace's folder-name rules apply. Then a sibling file or folder
                // that already has the name is an error, unless getFolder with that name gives the
                // selected folder itself.
                public String isValid(Object value) {
                    if (value != null && value instanceof String) {
                        String name = (String) value;
                        IWorkspace workspace = ResourcesPlugin.getWorkspace();
                        IStatus status = workspace.validateName(name, IResource.FOLDER);
                        if (!status.isOK()) {
                            return status.getMessage();
                        } else {
                            // Check that the name isn't already taken, but make sure
                            // they aren't renaming to the same name in different case.
                            IStructuredSelection selection = (IStructuredSelection)getTreeViewer().getSelection();
                            if (selection != null) {
                                Object selected = selection.getFirstElement();
                                if (selected instanceof IContainer) {
                                    IContainer parent = ((IContainer)selected).getParent();
                                    if (parent != null && parent.exists(new Path(name))) {
                                        if (!parent.getFolder(new Path(name)).equals(selected)) {
                                            // This is because the path can point to a file or a folder
                                            // There should never be both a file and a folder with the same name.
                                            return MessageFormat.format(FlexProjectUI.getString("FolderSelectionDialog.error.fileOrfolderWithNameAlreadyExists"), name); //$NON-NLS-1$
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return null;
                }});
            // Every editor event, whether applied, cancelled or changed, re-runs validation so the
            // OK button follows the editor state.
            fEditor.addListener(new ICellEditorListener() {
                public void applyEditorValue() {
                    updateOKStatus();
                }

                public void cancelEditor() {
                    updateOKStatus();
                }

                public void editorValueChanged(boolean oldValidState, boolean newValidState) {
                    updateOKStatus();
                }});
            
            tree.setCellModifier(new FolderCellModifier());
            // This property name is the one FolderCellModifier.modify checks before renaming.
            tree.setColumnProperties(new String[] { "name" });
            
            return composite;
        }
        
        /**
         * The New button is created before calling super, so it comes before the standard OK and
         * Cancel buttons. Its default name is "src", or the server type's default source folder
         * name for Flex projects.
         */
        protected void createButtonsForButtonBar(Composite parent)
        {
            Button newButton = createButton(parent, IDialogConstants.CLIENT_ID + 1, FlexProjectUI.getString("BuildPathsPropertyPage.newLabel"), false); //$NON-NLS-1$
            String defaultNewName = "src"; //$NON-NLS-1$
            if (AbstractBuildPathsPropertiesPane.this.project instanceof IFlexProject)
            {
            	IFlexProjectSettings settings = ((IFlexProject)AbstractBuildPathsPropertiesPane.this.project).getFlexProjectSettings();
            	defaultNewName = FlexProjectManager.getDefaultSourceFolderName(settings.getFlexServerType());
            }
        	
            final String finalDefaultNewName = defaultNewName;
            newButton.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        IStructuredSelection selection = (IStructuredSelection) getTreeViewer().getSelection();
                        if (selection != null) {
                            Object selected = selection.getFirstElement();
                            if (selected instanceof IContainer) {
                                IContainer parent = (IContainer) selected;
                                
                                // Tries the base name, then adds 2, 3 and so on until no folder
                                // exists, as in "src", "src2", "src3".
                                IFolder newFolder = parent.getFolder(new Path(finalDefaultNewName));
                                int i = 2;
                                while (newFolder.exists()) {
                                    newFolder = parent.getFolder(new Path(finalDefaultNewName + i++));
                                } 
                                
                                // A CoreException from create is printed, and the tree still
                                // expands the parent and selects the new folder handle.
                                try {
                                    newFolder.create(true, true, null);
                                } catch (CoreException e1) {
                                    e1.printStackTrace();
                                }
                                
                                getTreeViewer().setExpandedState(selected, true);
                                getTreeViewer().setSelection(new StructuredSelection(newFolder));
                            }
                        }
                    }});
            super.createButtonsForButtonBar(parent);
        }
    }
}
