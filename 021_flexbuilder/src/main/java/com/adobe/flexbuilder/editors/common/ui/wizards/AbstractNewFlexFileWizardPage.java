package com.adobe.flexbuilder.editors.common.ui.wizards;

import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.ui.project.utils.FileCreator;
import com.adobe.flexbuilder.editors.derived.resourcepicker.FilteredResourceAndContainerGroup;
import com.adobe.flexbuilder.editors.derived.resourcepicker.IContainerFilter;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.ui.UIPlugin;
import com.adobe.flexbuilder.ui.wizards.FlexBuilderWizardPage;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

/**
 * This is a base class for the first page of wizards that create Flex editors,
 * such as new MXML files and new AS files. It takes care of the basic elements
 * of general file creation, such as selecting the destination for the file,
 * choosing the name of the file, and creating and opening the file.
 * Subclasses must provide information about the format of the file being
 * created through the abstract methods defined below.
 */
abstract public class AbstractNewFlexFileWizardPage extends FlexBuilderWizardPage implements Listener {

    // -----------------------------------
    /**
     * Maximum permissible height of container group, in pixels.
     */
    protected static final int SIZING_CONTAINER_GROUP_HEIGHT = 250;

    // -----------------------------------
    /**
     * Current selection when this wizard page was created.
     */
    protected IStructuredSelection currentSelection;

    /**
     * The file that was created during the running of this wizard. If no file
     * has been created, this will be null. If an attempt to create a file has
     * been made and failed, this will also be null.
     */
    protected IFile newFile;

    /**
     * This reference holds the location and name of the file to be created.
     * It will only be non-null while this page is active.
     */
    protected FilteredResourceAndContainerGroup resourceGroup;

    /**
     * Cache of value set via setFileName() to allow the file name to be 
     * set before the UI widgets are created.
     */
    protected String initialFileName;

    /**
     * Cache of value set via setContainerFullPath() to allow the folder
     * needed to be set before the UI widgets are created.
     */
    protected IContainer initialContainer;

    /**
     * UI for choosing the layout
     */
    protected Combo layoutCombo;
    protected Label layoutComboLabel;
    
    protected SizeGroup sizeGroup;

    /**
     * Remembers which project was selected the last time a Flex project
     * was selected. 
     */
    protected IProject lastProject = null;

    /**
     * Registry of extension pages contributed to new file wizards.
     */
    protected NewFlexFileWizardExtensionRegistry extensionRegistry = 
        new NewFlexFileWizardExtensionRegistry();

    // -----------------------------------
    /**
     * Create a new wizard page.
     */
    public AbstractNewFlexFileWizardPage(String pageName, IStructuredSelection selection) {
        super(pageName);
        // The page starts incomplete, so Finish is off until handleEvent records a valid state.
        setPageComplete(false);
        currentSelection = selection;
    }

    /**
     * Parent wizard that knows what kind of file to create.
     */
    protected IWizard delegator;

    public void setDelegator(IWizard delegator) {
        this.delegator = delegator;
    }

    /**
     * Adds pages from the extension registry to this wizard.
     * Called from the wizard this is a part of. 
     */
    public void addPageExtensions(Wizard wizard) {
        NewFlexFileWizardExtensionRegistry.Extension[] exts = extensionRegistry.getExtensions();
        for (int i = 0; i < exts.length; i++) {
            // Extensions are matched by the class name of the delegator, so setDelegator must be
            // called before this.
            if (exts[i].getWizardClass().equals(delegator.getClass().getName())) {
                IWizardPage[] pages = exts[i].getPages();
                for (int j = 0; j < pages.length; j++) {
                    wizard.addPage(pages[j]);
                }
            }
        }
    }

    /**
     * Create all the controls of this page. This consists of a resource group, 
     * allowing the destination resource to be selected, and any extra controls
     * that subclasses may have added.
     */
    public void createControl(Composite parent) {
        initializeDialogUnits(parent);

        Composite topLevel = new Composite(parent, SWT.NONE);
        topLevel.setLayout(new GridLayout());
        topLevel.setLayoutData(new GridData(
            GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
        topLevel.setFont(parent.getFont());

        // Creating the resource group, where the user will select the parent folder
        // and file name.
        resourceGroup = new FilteredResourceAndContainerGroup(topLevel, this, 
                getNewFileLabel(), 
                Messages.getString("NewFlexFileWizardCreationPage.newFile"), 
                false, SIZING_CONTAINER_GROUP_HEIGHT, 
                getContainerFilter());
        // Existing files are refused here as well as by the exists check in validatePage.
        resourceGroup.setAllowExistingResources(false);

        // Determine the initial container for the file wizard.
        IContainer container = getInitialContainer(restrictToSourceFolder());
        if (container != null) {
            resourceGroup.setContainerFullPath(container.getFullPath());
        }

        // If the file name was set previously, default it in the text field.
        if (initialFileName != null) {
            resourceGroup.setResource(initialFileName);
        }

        // Creating controls for whatever the subclass wishes to add to the parent
        // composite.
        createExtraControls(topLevel);

        // Check if this is valid and disable Finish if an error exists.
        validatePage();

        // Clear error messages and show the page.
        setErrorMessage(null);
        setMessage(null);
        setControl(topLevel);

    }

    /**
     * Return true here if we want to default to the source folder when applicable, 
     * and false when we want to allow selection anywhere in the project.
     * @return true if we should restrict the selection to the source folder.
     */
    protected boolean restrictToSourceFolder() {
        return false;
    }

    /**
     * This method may be overloaded by subclasses to add UI widgets to the 
     * parent composite of this wizard page that will then appear below the file
     * name widget. 
     */
    protected void createExtraControls(Composite parent) {
    }

    /**
     * Get the path to the main file that was chosen
     */
    public IPath getMainFilePath() {
        IPath containerPath = resourceGroup.getContainerFullPath();
        return containerPath.append(getMainFileName());
    }

    /**
     * Creates a new file resource in the selected container with the selected name.
     * Does not move the cursor to the file.
     * 
     * @return the created file resource, or <code>null</code> if the file
     *    was not created
     */
    public IFile createMainFile() {

        // force an extension before we try to create
        setFileName(addExtensionIfNecessary(getMainFileName()));

        // Once a file has been created, later calls return that same file and never create a
        // second one, even if the name field has since changed.
        if (newFile != null) {
            return newFile;
        }

        FileCreator creator = new FileCreator(getMainFilePath(), getInitialContents());
        IFile result = creator.create(getContainer());

        // A failed create leaves newFile null, so the next call tries again.
        if (result != null) {
            newFile = result;
        }
        return result;
    }

    /**
     * Get the path to the destination container for the file that was chosen
     */
    public IPath getContainerFullPath() {
        return resourceGroup.getContainerFullPath();
    }

    /**
     * Look up the project that contains the currently selected folder and return
     * it as an `IProject`.
     * @return the `IProject` instance
     */
    public org.eclipse.core.resources.IProject getSelectedEclipseProject() {
        if (resourceGroup == null) return null;
        IContainer container = resourceGroup.getSelectedContainer();
        if (container == null) return null;
        return container.getProject();
    }

    /**
     * Return the name of the file to create, with no dependence on
     * how it may exist in the SWT object. We want to allow file
     * creation to work even when the FilteredResourceAndContainerGroup
     * isn't instantiated.
     * @return String name of the file
     */
    public String getMainFileName() {
        // This works before the controls exist, returning the cached name, which may be null.
        if (resourceGroup == null) return initialFileName;
        return resourceGroup.getResource();
    }

    /**
     * Return what should be on the label of the text field for the 
     * file name entry.
     * @return String the text for the label
     */
    protected String getNewFileLabel() {
        return Messages.getString("NewFlexFileWizardCreationPage.newFile");
    }

    /**
     * Handle a validation event from the resource group.
     */
    public void handleEvent(Event event) {
        this.setPageComplete(this.validatePage());
    }

    /**
     * Return an appropriate default Flex project. We check three ways
     * in the following order:
     * <ol>
     * <li>Get the project of the selected element</li>
     * <li>Get the project of the file in the currently active editor</li>
     * <li>Just grab the first AS/Flex project in the workspace.</li>
     * </ol>
     * @param selection the selection
     * @return the project
     */
    protected org.eclipse.core.resources.IProject getDefaultEclipseProject(IStructuredSelection selection) {

        org.eclipse.core.resources.IProject project;
        // The sources are tried in order: selection, active editor, then the first Flex project in
        // the workspace. The first non-null one wins.
        project = getSelectedEclipseProject(selection);
        if (project != null) return project;
        project = getActiveEclipseProject();
        if (project != null) return project;
        return getFirstEclipseProject();
    }

    /**
     * Return the project that is implied by the current selection. 
     * @param selection the selection
     * @return the project
     */
    protected org.eclipse.core.resources.IProject getSelectedEclipseProject(IStructuredSelection selection) {

        Iterator it = selection.iterator();
        // Only the first selected element is looked at.
        if (it.hasNext()) {
            Object object = it.next();
            IResource selectedResource = null;
            if (object instanceof IResource)
                selectedResource = (IResource)object;
            else if (object instanceof IAdaptable) {
                selectedResource = (IResource)((IAdaptable)object).getAdapter(IResource.class);
            }

            if (selectedResource != null) {
                // A selected file is swapped for its parent folder, so a file in a closed project
                // is tested through its folder.
                if (selectedResource.getType() == IResource.FILE) {
                    selectedResource = selectedResource.getParent();
                }

                // skip resources that are not accessible, e.g. in closed projects
                if (selectedResource.isAccessible()) return selectedResource.getProject();
            }
        }
        return null;
    }

    /**
     * Return the project of the file open in the active editor if it belongs
     * to an AS/Flex project. Return null if no editor is active.
     * @return the project
     */
    protected org.eclipse.core.resources.IProject getActiveEclipseProject() {
        // This throws if there is no active window or page, for example when called while the
        // workbench has no focus.
        IEditorPart currentEditor = 
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        if (currentEditor == null) return null;
        if (currentEditor.getEditorInput() instanceof FileEditorInput) {
            FileEditorInput input = (FileEditorInput) currentEditor.getEditorInput();
            IActionScriptProject inputProject = 
                FlexProjectManager.getActionScriptOrFlexProject(input.getFile().getProject());
            if (inputProject != null) {
                try {
                    return inputProject.getProject();
                }
                catch (Exception e) {
                    UIPlugin.log("Couldn't get project root for current document", e);
                }
            }
        }
        return null;
    }

    /**
     * Return the first Flex project in the workspace.
     * @return the project
     */
    private org.eclipse.core.resources.IProject getFirstEclipseProject() {
        // Look for first AS/Flex project in workspace
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        org.eclipse.core.resources.IProject [] projects = root.getProjects();
        for (int i = 0; i < projects.length; i++) {
            if (FlexProjectManager.getActionScriptOrFlexProject(projects[i]) != null) {
                return projects[i];
            }
        }
        // The assert only fires when assertions are enabled; otherwise the method returns null.
        assert false : "AbstractNewFlexFileWizard is supposed to ensure that a Flex/AS project exists before allowing this wizard to proceed";
        return null;
    }

    /**
     * Get the extent of the AS/Flex project encompassing the selection. This is to
     * prevent MXML/AS files from being created outside of their required context of
     * Flex/AS project.
     * @param initial the initial resource to base selection on
     * @return the IContainer representing the root result, the resource's project
     *         if it doesn't belong to an AS/Flex project, or null if no root is found.
     */
    protected IContainer getRoot(IResource initial) {
        if (initial != null) {
            IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(initial);
            if (asProject == null) {
                return initial.getProject();
            }
            IContainer sourceContainer = asProject.getSourceContainer();
            IResource current = initial;
            // This walks up from the resource and stops at the first source container, project, or
            // classpath-linked folder. That gives the outermost folder a new file may live in for
            // this resource. The loop always ends at a project, so the cast is to a non-null
            // container.
            while (current != null) {
                if (current.equals(sourceContainer)) break;
                if (current instanceof org.eclipse.core.resources.IProject) break;
                if ((current instanceof IFolder) && FlexProjectCore.getDefault().getClasspathLinkUpdater().isClasspathLink((IFolder) current)) break;
                current = current.getParent();
            }
            return (IContainer)current;
        }
        return null;
    }

    /**
     * Get an appropriate parent location for files given what was selected. If the 
     * location in the project is valid, return it as the legal container. If it is
     * not valid, return the source container for the project. If nothing was
     * given, return null.
     * @param initial resource to choose a location based on
     * @return the container
     */

    protected IContainer getLegalSourceContainer(IResource initial) {
        IContainer legalContainer = null;
        if (initial != null) {
            // Get the parent, in case what we have is a file.
            if (initial instanceof IContainer) {
                legalContainer = (IContainer) initial;
            }
            else {
                legalContainer = initial.getParent();
            }
            IContainer root = getRoot(legalContainer);
            IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(initial);
            if (asProject != null) {
                IContainer sourceContainer = asProject.getSourceContainer();
                // A root that is the project itself means the selection was outside the source
                // folder and every linked folder, so the source folder is used in its place.
                if (root instanceof org.eclipse.core.resources.IProject && root != sourceContainer) {
                    // If the initial container wasn't within a real source folder, just choose
                    // the source folder as an appropriate default.
                    legalContainer = sourceContainer;
                }
            }
        }
        return legalContainer;
    }

    /**
     * Determines the container to initially show to the user. This defaults
     * to either:
     * 1. A user-set default starting value for the initial container, 
     * 2. the project of the current selection
     * 3. the project of the file in the active editor
     * 4. The first Flex project in the workspace.
     * 
     * If restrictToSourceFolder is set and the container belongs to an AS/Flex
     * project, the source folder of that project is used instead.
     * @return the initial container
     */
    protected IContainer getInitialContainer(boolean restrictToSourceFolder) {
        IContainer container;
        if (initialContainer == null)
            container = this.getDefaultEclipseProject(currentSelection);
        else container = initialContainer;
        // If there is a source folder, it replaces the chosen container before legality is
        // checked. Without that restriction, any folder inside the project is kept as chosen.
        if (restrictToSourceFolder) {
            // This throws if no container was found, for example when the workspace has no AS/Flex
            // project and getFirstEclipseProject returned null.
            org.eclipse.core.resources.IProject project = container.getProject();
            IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(project);
            if (asProject != null) {
                container = asProject.getSourceContainer();
            }
        }
        container = getLegalSourceContainer(container);
        return container;
    }

    /**
     * Set the container that this class picks as the default value for 
     * destination container.
     * 
     * @param path the container to use as a default destination container
     */
    public void setContainerFullPath(IContainer path) {
        // Before createControl runs, the value is cached; createControl then picks up
        // initialContainer through getInitialContainer.
        if (resourceGroup == null)
            initialContainer = path;
        else resourceGroup.setContainerFullPath(path.getFullPath());
    }

    /**
     * Set the file name to use as the default file name.
     * @param the name of the file to use as a default value
     */
    public void setFileName(String value) {
        // Before createControl runs, the name is cached and copied into the resource group when
        // the control is built.
        if (resourceGroup == null)
            initialFileName = value;
        else resourceGroup.setResource(value);
    }

    /**
     * Set the initial focus when the page is shown.
     */
    public void setVisible(boolean visible){
        super.setVisible(visible);
        if(visible && resourceGroup != null){
            resourceGroup.setFocus();
        }
    }

    // -----------------------------------
    // Subclasses must implement the methods below to provide the specialized
    // information about the file being created that is needed by this class.

    /**
     * Produce a message about why the filename for the file is invalid given
     * the type of file being created, if it is invalid at all.
     * @return String the message about why the given filename is invalid, or null
     *         if it is valid.
     */
    abstract protected String validateFileName(String fileName);

    /**
     * Get the default file contents for the new file.
     * @return String This will be something like "import x.Foo;"
     */
    abstract protected String getFileContents();

    /**
     * Get the file extension we need to use.
     * @return String Something like "mxml" or "as"
     */
    abstract protected String getFileExtension();

    /**
     * Get the initial contents of the new file as a stream.
     */
    protected InputStream getInitialContents() {
        // This uses the platform default charset.
        return new ByteArrayInputStream(getFileContents().getBytes());
    }

    /**
     * Given the file name, return a new name for the file that has a valid extension.  
     * If the extension is unspecified, add the default extension to the name.  
     * Does not try to rename the existing file.
     *
     * @param fileName the String name of the file
     * @return String a fileName that is valid
     */
    private String addExtensionIfNecessary(String fileName) {

        String fileExtension = getFileExtension();

        // Only the lower-cased check catches a wrong-case extension, which is cut off before the
        // correct one is appended. For example "Foo.MXML" with extension "mxml" becomes
        // "Foo.mxml", and "Foo.txt" becomes "Foo.txt.mxml".
        if (!fileName.endsWith(new StringBuffer(".").append(fileExtension).toString())) {
            if (fileName.toLowerCase().endsWith(new StringBuffer(".").append(fileExtension.toLowerCase()).toString())) {
                // The extenson is right but in a different case.  Change it.
                fileName = fileName.substring(0, fileName.length() - fileExtension.length() - 1);
            }

            fileName = new StringBuffer(fileName).append(".").append(fileExtension).toString();
        }

        return fileName;
    }

    /**
     * Ensure that the selected file is valid for this page. If the chosen file 
     * is not valid because it doesn't end in the right extension or because it 
     * is already taken, reject the name but let the source folder stand.
     */
    protected boolean validatePage() {

        // Verify that both the folder and the file name are valid.
        boolean valid = true;
        // Problem types 1 and 5 are shown as plain messages and type 2 is set aside. All three
        // still keep the page incomplete, except type 2, which falls through to the full path
        // check below.
        if (!resourceGroup.areAllValuesValid()) {
            valid = false;
            if (resourceGroup.getProblemType() == 1 || resourceGroup.getProblemType() == 5) {
                // show the problem as a plain message, not an error
                setMessage(resourceGroup.getProblemMessage());
                setErrorMessage(null);
            }
            else if (resourceGroup.getProblemType() == 2) {
                // checked again below
                valid = true;
            }
            else {
                setErrorMessage(resourceGroup.getProblemMessage());
            }
        }

        // Check the validity of the file format.
        if (valid) {
            String errorMessage = null;
            // Validation uses the name with the extension added, so typing "Foo" is checked as
            // "Foo.mxml" (or whatever the subclass's extension is) and is not rejected for lacking
            // one.
            String fullFileName = addExtensionIfNecessary(getMainFileName());
            IPath path = getContainerFullPath().append(fullFileName);
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            // Make sure the file name and its full path are valid.
            IStatus result = workspace.validatePath(path.toString(), IResource.FOLDER);
            if (!result.isOK()) {
                valid = false;
                errorMessage = result.getMessage();
            }
            else if (workspace.getRoot().getFolder(path).exists() || 
                    workspace.getRoot().getFile(path).exists()) {
                valid = false;
                errorMessage = 
                    Messages.getString("NewFlexFileWizardCreationPage.nameExists");
            }
            else {
                // Let the subclass validate the file name.
                errorMessage = validateFileName(fullFileName);
                if (errorMessage != null) {
                    valid = false;
                }
            }

            // This clears any plain message left by the first check, so only the result of this
            // check is shown.
            setMessage(null);
            setErrorMessage(errorMessage);
        }
        return valid;
    }

    /**
     * Return the position within the main newly created file where we would 
     * like the cursor to be placed
     * @return the position, counting from 0
     */
    public int getCursorPosition() {
        return 0;
    }

    protected String[] getLayoutValues(IProject curProject) {
        // Each step returns null when the step before it finds nothing, so a missing project,
        // index, tag or attribute gives null and not an exception.
        ITagInformationIndex tagInfoIndex = curProject == null ? null : (ITagInformationIndex) curProject.getIndex("tagInfo");
        ITagInformation tagInfo = tagInfoIndex == null ? null : tagInfoIndex.getTagInformation("mx:Application", null);
        ITagAttribute layoutAttribute = tagInfo == null ? null : tagInfo.getTagAttribute("layout");
        String values[] = null;

        // Populate the combo with the default layout values:
        if (layoutAttribute != null) {
            values = layoutAttribute.getDefaultValues();
        }
        return values;
    }

    protected void updateLayoutCombo(IProject curProject, String tagName) {
        // Only these three tags get layout values; any other tag hides the combo.
        if ((layoutCombo != null) && (tagName.equals("Application") || tagName.equals("Panel") || tagName.equals("TitleWindow"))) {
            String[] values = getLayoutValues(curProject);
            if (values != null) {
                for (int i = 0; i < values.length; i++) {
                    // Values are appended without clearing the combo, so repeated calls for the
                    // same tag add the same entries again.
                    layoutCombo.add(values[i]);
                }
            }
            layoutComboLabel.setVisible(true);
            layoutCombo.setVisible(true);
        }
        // If the tag has no layout, don't show the "Layout" combo
        else if (layoutCombo != null) {
            layoutComboLabel.setVisible(false);
            layoutCombo.setVisible(false);
        }
    }
    
    /** Given a text string and some bounds, return a string that represents a 
     * bounded value. If the input is a pixels value outside the limits of the 
     * given bounds, return the strings corresponding to the lower bound and upper 
     * bound, respectively. If the input is a percentage value, limit the variable 
     * to the range [0%, 100%].
     */
    private String limitNumber(String number, int lower, int upper) {
        
        // An empty value is passed through, so getExtraAttrs leaves that attribute out.
        if (number.length() == 0) {
            return number;
        }
        
        if (number.endsWith("%")) {
            String string = number.substring(0, number.length()-1);
            try {
                int value = Integer.parseInt(string);
                // Percentages are clamped to 0..100, for example "150%" gives "100%" and "-5%"
                // gives "0". The pixel bounds do not apply to percentages.
                if (value > 100) {
                    return "100%";
                }
                else if (value < 0) {
                    return "0";
                }
                else {
                    return number;
                }
            }
            catch (NumberFormatException ex) {
                // Text that does not parse, either before "%" or as a plain number, falls back to
                // the lower bound.
                return (new Integer(lower)).toString();
            }
        }
        else {
            int value;
            try {
                value = Integer.parseInt(number);
            }
            catch (NumberFormatException ex) {
                return (new Integer(lower)).toString();
            }
            // Pixel values are clamped to [lower, upper], for example with bounds 0..3000, "5000"
            // gives "3000".
            if (value < lower) {
                return (new Integer(lower)).toString();
            }
            else if (value > upper) {
                return (new Integer(upper)).toString();
            }
            else {
                return number;
            }
        }
    }
    
    protected String getExtraAttrs() {
        String extraAttrs = "";
        // Visibility decides whether layout, width and height are emitted, so hidden controls add
        // no attributes.
        if ((layoutCombo != null) && layoutCombo.getVisible()) {
            extraAttrs = extraAttrs + " layout=\"" + layoutCombo.getText() + "\"";
        }
        if ((sizeGroup != null) && sizeGroup.getVisible()) {
            String width = sizeGroup.getWidth();
            String height = sizeGroup.getHeight();
            
            // Width and height are each limited to 0..3000 pixels before being written as
            // attributes.
            width = limitNumber(width,0,3000);
            height = limitNumber(height,0,3000);
            
            if ((width != null) && !width.equals("")) {
                extraAttrs = extraAttrs + " width=\"" + width + "\"";
            }
            if ((height != null) && !height.equals("")) {
                extraAttrs = extraAttrs + " height=\"" + height + "\"";
            }
        }
        return extraAttrs;
    }
    
    /**
     * This holds the width and height fields. The width label goes into the parent, and the other
     * controls go into a 4-column inner composite: width text, spacer, height label, height text.
     */
    protected class SizeGroup{
        
        private Label widthLabel;
        private Text widthText;
        private Label heightLabel;
        private Text heightText;
        private boolean isVisible = true;
       
        public SizeGroup(Composite parent, String initialWidth, String initialHeight){
            widthLabel = new Label(parent, SWT.NONE);
            widthLabel.setText(Messages.getString("AbstractNewFlexFileWizardPage.WidthLabel"));
            Composite container = new Composite(parent, SWT.NONE);
            GridLayout layout = new GridLayout(4, false);
            layout.marginWidth = 0;
            layout.marginHeight = 0;
            container.setLayout(layout);
            
            widthText = new Text(container, SWT.BORDER);
            GridData widthTextData = new GridData();
            widthTextData.widthHint = 50;
            widthText.setLayoutData(widthTextData);
            widthText.setText(initialWidth);
            
            Label spacer = new Label(container, SWT.NONE);
            GridData spacerData = new GridData();
            spacerData.widthHint = 10;
            spacer.setLayoutData(spacerData);

            heightLabel = new Label(container, SWT.NONE);
            heightLabel.setText(Messages.getString("AbstractNewFlexFileWizardPage.HeightLabel"));
            
            heightText = new Text(container, SWT.BORDER);
            GridData heightTextData = new GridData();
            heightTextData.widthHint = 50;
            heightText.setLayoutData(heightTextData);
            heightText.setText(initialHeight);
        }
        
        public void setVisible(boolean visible){
            widthLabel.setVisible(visible);
            widthText.setVisible(visible);
            heightLabel.setVisible(visible);
            heightText.setVisible(visible);
            // The flag is tracked here and read by getExtraAttrs, independent of the widgets' own
            // visibility.
            isVisible = visible;
        }
        
        public boolean getVisible(){
            return isVisible;
        }
        
        public String getWidth(){
            return widthText.getText();
        }
        
        public String getHeight(){
            return heightText.getText();
        }
    }

    /**
     * Customize which kinds of elements this page will show in the file 
     * selection. 
     * @return IContainerFilter a filter that excludes a desired subset
     *         of the project
     */
    protected IContainerFilter getContainerFilter() {
        return null;
    }

    /**
     * Return the first extended page for the selected project, if any.
     * @return the first wizard page
     */
    public IWizardPage getNextPage() {
        IWizardPage[] pages = getExtendedPagesForSelectedProject();
        // There is no next page unless the selected project has extension pages contributed for
        // this wizard.
        if (pages == null || pages.length == 0) return null;
        return pages[0];
    }

    /** 
     * Returns an array of extended pages to return for this wizard page, based
     * on other plugins that are installed using this extension point and on the
     * natures of the selected project.
     */
    public INewFlexFileWizardExtendedPage[] getExtendedPagesForSelectedProject() {
        org.eclipse.core.resources.IProject project = getSelectedEclipseProject();
        ArrayList pages = new ArrayList(); 
        if (project != null) {
            NewFlexFileWizardExtensionRegistry.Extension[] extensions = 
                extensionRegistry.getExtensions();
            for (int i = 0; i < extensions.length; i++) {
                NewFlexFileWizardExtensionRegistry.Extension extension = extensions[i];
                if (extension.getWizardClass().equals(delegator.getClass().getName())) {
                    try {
                        // An extension's pages are added only when the project has that
                        // extension's nature. A CoreException from hasNature is logged and that
                        // extension is skipped.
                        if (project.hasNature(extension.getNatureID())) {
                            for (int j = 0; j < extension.getPages().length; j++) {
                                pages.add(extension.getPages()[j]);
                            }
                        }
                    }
                    catch (CoreException e) {
                        CommonPlugin.log("Exception calling hasNature on project selected in new file wizard", e);
                    }
                }
            }
        }
        // The cast fails at runtime if a contributed page does not implement
        // INewFlexFileWizardExtendedPage.
        return (INewFlexFileWizardExtendedPage[]) pages.toArray(new INewFlexFileWizardExtendedPage[pages.size()]);
    }
}
