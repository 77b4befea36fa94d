package com.adobe.flexbuilder.debug.ui.launching;

import com.adobe.flexbuilder.debug.launching.FlexLaunchConfiguration;
import com.adobe.flexbuilder.debug.launching.FlexLaunchConfigurationWorkingCopy;
import com.adobe.flexbuilder.debug.launching.IFlexLaunchConfiguration;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractFlexLaunchTab extends AbstractLaunchConfigurationTab
{
    protected Combo m_mainAppFile;               //  Control showing application main file
    /**
     * Counter, not flag, so nested suppressors (initializeFrom calling updateApplicationList)
     * re-enable updates only when the outermost one finishes.
     */
    protected int   m_ignoreModifications = 0;   //  Counter used to "turn off" modification events

    /**
     * Must be set before createControl runs, because it is read only when the controls are laid
     * out.
     */
    protected int   m_horizontalSpanOfParent = 1;//  Amount of horizontal space available for this dialog

    /**
     * Stored as names and project-relative paths, not resources, so a project that does not exist
     * can still be held and shown.
     */
    protected String m_project = "";             //  ActionScript project holding app being run/debugged
    protected String m_application = "";         //  ActionScript/Flex application being run/debugged

    /**
     * Utility class to help manage common dialog controls with text and browse button -
     * a text field with a Browse button and a label.  Like this:
     *
     *       -------------------------     --------
     *  List ||                       ||   ||Browse||
     *       -------------------------     --------
     */
    protected class TextWithBrowseButton extends Object
    {
        private Text m_text = null;
        private Button m_browseButton = null;

        public static final int LABEL_ON_SEPARATE_LINE = 1;
        public static final int LABEL_ON_SAME_LINE = 2;
        
        /**
         * Constructor
         */
        public TextWithBrowseButton(Composite composite, String label, int horizontalSpace, int decorationType)
        {
            Font font = composite.getFont();
            
            //  Label to identify the text field
            int labelSpace = decorationType == LABEL_ON_SEPARATE_LINE ? horizontalSpace : 1;
            createLabel(composite, label, font, labelSpace);
            
            //  Text field
            m_text = new Text(composite, SWT.SINGLE | SWT.BORDER);
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            m_text.setLayoutData(gd);
            m_text.setFont(font);
            m_text.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent evt) {
                    // Typing is forwarded to the dialog only when no programmatic update is in
                    // progress.
                    if (m_ignoreModifications == 0)
                        updateLaunchConfigurationDialog();
                }
            });
            
            //  Browse button
            m_browseButton = createPushButton(composite, Messages.getString("FlexLaunchTab.BrowseForFileToRunOrDebugButton"), null); //$NON-NLS-1$
            m_browseButton.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent ev) {
                    browse();
                }
            });
            
            //  Leftover space
            labelSpace = decorationType == LABEL_ON_SEPARATE_LINE ? horizontalSpace - 2 : horizontalSpace - 3;
            if (labelSpace > 0)
                createLabel(composite, "", font, labelSpace);   //$NON-NLS-1$
        }
        
        /**
         * Returns the string of text from the text field in the control
         */
        public String getText()
        {
            return m_text.getText();
        }
        
        /**
         * Sets the string of text in the text field of the control. It is assumed that 
         * that the string passed is a string of a valid path represented by an eclipse path
         * with (/)'s and starting with the project. I.e. "/ActionScript3/bin/App.swf"
         */
        public void setText(String newText)
        {
            m_text.setText(newText);
        }

        /**
         * Enables or disables the control
         */
        public void setEnabled(boolean newEnableState)
        {
            // Made read-only rather than disabled, so the current path can still be selected and
            // copied.
            m_text.setEditable(newEnableState);
            m_browseButton.setEnabled(newEnableState);
        }

        /**
         * Data structure describing information about a type of file that can be browsed
         */
        protected class FilenameFilter
        {
            public String       description;    //  example: "All Flash files";
            public String[]     wildcards;      //  example { "*.swf", "*.html", "*.htm" }

            /**
             * Constructor
             */
            public FilenameFilter(String description, String[] wildcards)
            {
                super();
                this.description = description;
                this.wildcards = wildcards;
            }
        }
    
        /**
         * Strings required in particular format to be placed into dialog box
         */
        private class PlatformFilenameFilter
        {
            public String[]     filterNames;
            public String[]     filterExtensions;
        }
    
        /**
         * Builds a string for a description of a single FilenameFilters (e.g., "All Flash Files (*.swf, *.html,
         * *.htm)" or "All Files (*.*)" or "Main Application File (App.swf)"). This string must be in a particular
         * format to be acceptable to the file selection dialogs.
         * 
         * @param filterInfo Structure describing this type of file.
         * @return The resulting string.
         */
        private String buildFilterName(FilenameFilter filterInfo)
        {
            StringBuffer buf = new StringBuffer();
            buf.append(filterInfo.description);
            buf.append(" ("); //$NON-NLS-1$
            for (int index = 0; index < filterInfo.wildcards.length; ++index)
            {
                if (index > 0)
                    buf.append(", "); //$NON-NLS-1$
                // A lone "*" is shown as "*.*", so ("All", {"*"}) gives "All (*.*)".
                if (filterInfo.wildcards[index].equals("*")) //$NON-NLS-1$
                    buf.append("*.*"); //$NON-NLS-1$
                else
                    buf.append(filterInfo.wildcards[index]);
            }
            buf.append(")"); //$NON-NLS-1$
            return buf.toString();
        }
        
        /**
         * Builds a string for a list of wildcards (e.g., "*.swf; *.html")
         * 
         * @param filterInfo Structure describing this type of file.
         * @return The resulting string.
         */
        private String buildFilterExtension(FilenameFilter filterInfo)
        {
            StringBuffer buf = new StringBuffer();
            for (int index = 0; index < filterInfo.wildcards.length; ++index)
            {
                if (index > 0)
                    buf.append("; "); //$NON-NLS-1$
                if (filterInfo.wildcards[index].equals("*")) //$NON-NLS-1$
                    buf.append("*.*"); //$NON-NLS-1$
                else
                    buf.append(filterInfo.wildcards[index]);
            }
            return buf.toString();
        }
    
        /**
         * Translate a list of FileFilterInfo into a list of filter names and a list
         * of filter extensions. These lists must have an identical number of elements
         * and must be in a particular format unique to SWT.
         * 
         * @param filters Original array of FileFilterInfo describing all the types of 
         *        files that can be browsed.
         */
        private PlatformFilenameFilter getPlatformFilenameFilter(FilenameFilter[] filters)
        {
            PlatformFilenameFilter results = new PlatformFilenameFilter();
            
            //  On Windows an extra all-files option is added
            int length = filters.length;
            // Only on win32 is an all-files entry appended, so the arrays are one longer there and
            // that entry sits at the last index.
            boolean windows = "win32".equals(Platform.getOS()); //$NON-NLS-1$
            if (windows)
                length += 1;
            // Names and extensions are parallel arrays of equal length; SWT pairs them by index.
            results.filterNames = new String[length];
            results.filterExtensions = new String[length];
            
            //  Fill the arrays with the info in the passed filter arrays
            for (int index = 0; index < filters.length; ++index)
            {
                results.filterNames[index] = buildFilterName(filters[index]);
                results.filterExtensions[index] = buildFilterExtension(filters[index]);
            }

            //  If we're on windows, add one more filter that contains *.* 
            if (windows)
            {
                FilenameFilter allFilter = new FilenameFilter(Messages.getString("FlexLaunchTab.AllFilesLabelWhenBrowsingForFileToRunOrDebug"), new String[] { "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$
                results.filterNames[length - 1] = buildFilterName(allFilter);
                results.filterExtensions[length - 1] = buildFilterExtension(allFilter);
            }
        
            return results;
        }
        
        /**
         * Called whenever the user is in a position to browse for a new file.
         * This function should create a file chooser for the new value.
         */
        protected void browse()
        {
            // The field holds a virtual path; it is converted for the native dialog and the result
            // converted back, so subclasses overriding one conversion should override the other.
            String initPath = virtualToPhysical(getText());
            String result = selectPath(initPath);
            // Null means the dialog was cancelled, and the field is left as it was.
            if (result != null)
            {
                String resultStr = physicalToVirtual(result);
                setText(resultStr);
            }
        }

        /**
         * Function for subclasses to override so that they can provide their own 
         * collections of file types. By default, creates a list of three file
         * types (swf, html, and htm) suitable for selecting Flash applications.
         */
        protected FilenameFilter[] getFilters()
        {
            FilenameFilter[] flashFileFilters;
            flashFileFilters = new FilenameFilter[]
                { new FilenameFilter(Messages.getString("FlexLaunchTab.FileTypesWhenBrowsingForFileToRunOrDebug"), new String[]{"*.swf", "*.html", "*.htm"}) }; //$NON-NLS-1$ //$NON-NLS-2$
            return flashFileFilters;
        }
    
        /**
         * Convert a physical file path to the corresponding virtual version whatever 
         * that means. For example, for app.swf in MyProject's bin directory, the virtual 
         * equivalent will be /MyProject/bin/app.swf
         * 
         * Subclasses can override this in order to provide additional info about what
         * kind of string is expected by the target field and/or attributes.
         */
        protected String physicalToVirtual(String physicalPath)
        {
            return physicalPath;    
        }
    
        /**
         * Convert a virtual file path to the corresponding physical path whatever that
         * means. For example, for /MyProject/bin/app.swf, the physical equivalent will 
         * be app.swf in MyProject's bin directory.
         * 
         * Subclasses can override this in order to provide additional info about what
         * kind of string is expected by the target field and/or attributes.
         */
        protected String virtualToPhysical(String virtualPath)
        {
            return virtualPath; 
        }
        
        /**
         * Select a new file in a file chooser dialog that is appropriate for the given page.
         * 
         * @return null if the user presses cancel or an appropriate path string if the user 
         *         selects a file
         */
        protected String selectPath(String initPath)
        {
            PlatformFilenameFilter filters = getPlatformFilenameFilter(getFilters());
            FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
            // The same string serves as start directory and preset file name; the default
            // conversions return the text unchanged.
            fileDialog.setFilterPath(initPath); 
            fileDialog.setFileName(initPath);
            fileDialog.setFilterNames(filters.filterNames);
            fileDialog.setFilterExtensions(filters.filterExtensions);
            fileDialog.setText(Messages.getString("FlexLaunchTab.BrowseForFileToLaunch_DialogTitle")); //$NON-NLS-1$
            String result = fileDialog.open();
            return result;
        }
    }
    
    /**
     * Creates a control to partition a container. Overrides super class implementation to set fonts
     */
    public void createControl(Composite parent)
    {
        Font font = parent.getFont();
        Composite comp = new Composite(parent, SWT.NONE);
        setControl(comp);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = m_horizontalSpanOfParent;
        comp.setLayoutData(gd);
        GridLayout topLayout = new GridLayout();
        // Two columns, and the label below spans both so it sits on its own row above the combo.
        topLayout.numColumns = 2;
        topLayout.marginWidth = 0;
        topLayout.marginHeight = 0;
        comp.setLayout(topLayout);     
        comp.setFont(font);
        
        createLabel(comp, Messages.getString("FlexLaunchTab.SelectApplicationToLaunchLabel"), font, topLayout.numColumns);    //$NON-NLS-1$

        // Read-only, so the user can only pick one of the project's listed applications.
        m_mainAppFile = new Combo(comp, SWT.DROP_DOWN | SWT.READ_ONLY);
        GridData gd4 = new GridData(GridData.FILL_HORIZONTAL);
        gd4.horizontalSpan = m_horizontalSpanOfParent;
        m_mainAppFile.setLayoutData(gd4);     
        m_mainAppFile.setFont(font);
        m_mainAppFile.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent evt) {
                if (m_ignoreModifications == 0)
                    updateLaunchConfigurationDialog();
            }
        });
        
        // Called last so subclass controls follow the application combo in the grid.
        createRemainingFields(comp, topLayout);
    }

    /**
     * Sub classes override to create their controls. 
     * 
     * @param parent Control to hold the newly created control(s).
     * @param topLayout Layout to be used for newly created control(s).
     */
    protected abstract void createRemainingFields(Composite parent, GridLayout topLayout);

    /**
     * Sets the amount of horizontal space we have available so we have 
     * a size to pass to our controls so they get properly sized.
     */
    public void setHorizontalSpanOfParent(int horizontalSpanOfParent)
    {
        this.m_horizontalSpanOfParent = horizontalSpanOfParent;
    }

    /**
     * Creates a label control suitable for displaying text.
     */
    protected Label createLabel(Composite parent, String text, Font font, int hspan)
    {
        Label fileLabel = new Label(parent, SWT.NONE);
        fileLabel.setText(text);
        GridData labelData = new GridData();
        labelData.horizontalSpan = hspan;
        fileLabel.setLayoutData(labelData);
        fileLabel.setFont(font);
        return fileLabel;
    }

    /**
     * Creates a completely empty label to act as a spacer
     */
    protected void createVerticalSpacer(Composite parent, int hspan)
    {
        Label fileLabel = new Label(parent, SWT.NONE);
        GridData labelData = new GridData();
        labelData.horizontalSpan = hspan;
        fileLabel.setLayoutData(labelData);
    }

    /**
     * Initializes the content of this tab from a configuration passed to us 
     * 
     * @see ILaunchConfigurationTab#initializeFrom
     */
    public void initializeFrom(ILaunchConfiguration configuration)
    {
        //  Prevent dialog from constantly flashing all red X's and error messages
        //  while we're initializing
        ++m_ignoreModifications;
        
        try {
            //  Get the only information we initially know about which is the project
            //  name and the app name
            IFlexLaunchConfiguration launchConfig = new FlexLaunchConfiguration(configuration);
            m_project = launchConfig.getProjectName();
            IFile app = launchConfig.getApplication();
            // The application is kept project-relative so it matches the entries the combo is
            // filled with.
            if (app != null)
                m_application = app.getProjectRelativePath().toString();
            else
                m_application = ""; //$NON-NLS-1$
            
            //  Fill the list of available applications, always step through that before 
            //  calling the subclass initializeFrom which assumes that our controls are 
            //  set up
            updateApplicationList();
            
            //  Have the subclass do the rest of their work
            abstractInitializeFrom(configuration);
        } finally {
            //  Re-enable the UI automatic updating
            --m_ignoreModifications;
        }
    }
    
    /**
     * Function for sub classes implement in order to complete the initialization
     * of their own controls.
     */
    protected abstract void abstractInitializeFrom(ILaunchConfiguration configuration);
    
    /**
     * Called by the tab manager to tell us that the user 
     * wants to save the values in the specified config.
     * It is assumed that the values have been validated 
     * by isValid()
     * 
     * @see ILaunchConfigurationTab#performApply
     */
    public void performApply(ILaunchConfigurationWorkingCopy configuration)
    {
        //  Save application information for the launch
        FlexLaunchConfigurationWorkingCopy launchConfig = 
            new FlexLaunchConfigurationWorkingCopy(configuration);
        IFile app = null;
        IActionScriptProject as3Project = launchConfig.getProject();
        // The application is resolved against the project already stored in the configuration, not
        // against m_project; with no project or an empty combo the application is cleared to null.
        if (as3Project != null)
        {
            IProject project2 = as3Project.getProject();
            if (project2 != null)
            {
                String append = m_mainAppFile.getText();
                if (append.length() > 0)
                    app = project2.getFile(append);
            }
        }
        launchConfig.setApplication(app);
        
        //  Let the sub-classes save their own settings
        abstractPerformApply(configuration);
    }
    
    /**
     * Sub-classes override to save additional settings
     * 
     * @see AbstractLaunchConfigurationTab#performApply
     */
    protected abstract void abstractPerformApply(ILaunchConfigurationWorkingCopy configuration);
    
    /**
     * @see ILaunchConfigurationTab#getName
     */
    public String getName()
    {
        // Trips only when assertions are enabled, so subclasses are expected to supply their own
        // name.
        assert(false);
        return Messages.getString("FlexLaunchTab.LabelForLaunchTabInDialog");   //$NON-NLS-1$
    }

    /**
     * @see ILaunchConfigurationTab#setDefaults
     */
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration)
    {
        //  Create a working configuration and populate it with default values
        //  without a project.
        FlexLaunchConfigurationWorkingCopy launchConfig = new FlexLaunchConfigurationWorkingCopy(configuration);
        // Null project: defaults are filled in without choosing an application.
        launchConfig.populateDefaultLaunchConfiguration(null);
    }
    
    /**
     * Only updates the launch configuration dialog if there is one.
     * 
     * @see AbstractLaunchConfigurationTab#updateLaunchConfigurationDialog()
     */
    protected void updateLaunchConfigurationDialog()
    {
        ILaunchConfigurationDialog dialog = getLaunchConfigurationDialog();
        // The tab can be used outside a dialog, and the superclass call would then reach a missing
        // dialog.
        if (dialog != null)
            super.updateLaunchConfigurationDialog();
    }
    
    /**
     * @see ILaunchConfigurationTab#activated
     */
    public void activated(ILaunchConfigurationWorkingCopy workingCopy)
    {
        // Reloads from the working copy on each activation, so edits made in other tabs show up
        // here.
        initializeFrom(workingCopy);
    }

    /**
     * Called by the lauch configuration dialog for the purpose of letting us
     * make sure that the configuration we're editing is in a legal state.
     * 
     * @see ILaunchConfigurationTab#isValid
     */
    public boolean isValid(ILaunchConfiguration config)
    {
        IFlexLaunchConfiguration launchConfig = new FlexLaunchConfiguration(config);
        
        // Runs first so subclass checks can set state before the shared checks return early.
        abstractPreIsValid(launchConfig);
        
        //  Make sure that there is an application file set in the configuration
        //  (which makes testing the project pretty much just a formality)
        IFile app = launchConfig.getApplication();
        if (app == null)
        {
            //  If we have no app, we need one, so try to explain to user how
            //  they can select one.
            IActionScriptProject project = launchConfig.getProject();
            // The message grows more specific in steps: no project, then a project with no
            // applications, then no application chosen.
            if (project == null)
                setErrorMessage(Messages.getString("FlexLaunchTab.Error_NoProjectSpecified"));      //$NON-NLS-1$
            else if (project.getApplicationFiles().length == 0)
                setErrorMessage(Messages.getString("FlexLaunchTab.Error_NoAppsInProject"));         //$NON-NLS-1$
            else
                setErrorMessage(Messages.getString("FlexLaunchTab.Error_NoAppSpecified"));          //$NON-NLS-1$
            return false;
        }
        
        //  If the app was removed after being selected, tell the developer
        //  that we can't find it
        if (!app.exists())
        {
            setErrorMessage(Messages.getString("FlexLaunchTab.Error_AppNoLongerExists"));           //$NON-NLS-1$
            return false;
        }
        
        return abstractPostIsValid(launchConfig);
    }
    
    /**
     * Implemented by subclass to do additional pre-processing on the launch
     * configuration prior to doing our default validation. 
     */
    protected abstract void abstractPreIsValid(IFlexLaunchConfiguration launchConfig);
    
    /**
     * Implemented by subclass to get a chance to do additional post-processing
     * on the launch configuration after having done our default processing. 
     */
    protected abstract boolean abstractPostIsValid(IFlexLaunchConfiguration launchConfig);
    
    /**
     * Utility function to get the actionscript project corresponding to the
     * project name which we've modified. Can return null on error.
     */
    protected IActionScriptProject getActionScriptProject()
    {
        IWorkspace work = ResourcesPlugin.getWorkspace();
        StringBuffer  buf = new StringBuffer();
        buf.append(IPath.SEPARATOR);
        buf.append(m_project);
        // Validating the path first keeps an empty or malformed name from being passed to the
        // project lookup; the result is null in that case.
        IStatus stat = work.validatePath(buf.toString(), IResource.PROJECT);
        if (stat.isOK()) {
            IActionScriptProject asproject = FlexProjectManager.getActionScriptOrFlexProject(m_project);
            return asproject;
        }
        return null;
    }
    
    /**
     * Utility function to update the list of applications within the 
     * application list control (m_mainAppFile).
     */
    private void updateApplicationList()
    {
        ++m_ignoreModifications;    //  Ignore UI changes caused by this function
        try {
            //  Clear out the old entries just in case nothing shows up (can't trust 
            //  the "changed" event to understand that this is a change)
            m_mainAppFile.removeAll();          
            
            //  Add all of the applications from the current project to the list.
            IActionScriptProject project = getActionScriptProject();
            if (project != null)
            {
                IFile[] applicationFiles = project.getApplicationFiles();
                for (int i = 0; i < applicationFiles.length; ++i)
                {
                    IFile applicationFile = applicationFiles[i];
                    IPath appPath = applicationFile.getProjectRelativePath();
                    m_mainAppFile.add(appPath.toString());            
                }
            }
            
            //  If we found the currently select application in the list, select it again.
            int findResult = m_mainAppFile.indexOf(m_application);
            if (findResult != -1)
                m_mainAppFile.select(findResult);
        } finally {
            --m_ignoreModifications;    //  Re-enable UI changes
        }
    }
    
    /**
     * Called by callers to tell us that the project (which we're displaying)
     * has been changed. Updates fields and controls based on it and calls
     * abstract handlers to let subclasses do the same.
     */
    public void handleProjectChanged(String projectToDebug)
    {
        //  Make sure that the control is not being called unnecessarily
        if (!m_project.equals(projectToDebug))
        {
            //  Change the name of the project in question
            m_project = projectToDebug;
            
            //  Change the selected application (and the name of the application
            //  in question) to the main application for this project
            IActionScriptProject project = getActionScriptProject();
            // For an unknown project, m_application keeps its previous value and usually matches
            // nothing in the new list.
            if (project != null)
            {
                IFile mainApp = project.getMainApplication();
                // Assumes the project always has a main application; a null here would throw.
                IPath path = mainApp.getProjectRelativePath();    
                m_application = path.toString();    //  Name of main application by default
            }
            
            //  Add all of the applications from the newly selected project to the list
            updateApplicationList();
            
            //  Invoke subclasses to actually change fields and controls to match
            //  the selected project - we do this after we've done our work so that
            //  a sub-class's abstractHandleProjectChanged() can use the new app and project.
            abstractHandleProjectChanged();
        }
    }

    /**
     * Implemented by subclass to get a chance to fine tune or complete the processing
     * that is required after the project has been changed.
     */
    protected abstract void abstractHandleProjectChanged();
}
