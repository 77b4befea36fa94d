package com.adobe.flexide.as.core.ui.dialogs;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IInterfaceNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import org.apache.flex.compiler.tree.as.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IProjectRootNode;
import com.adobe.flexbuilder.editors.derived.editor.FlexProjectlessFileInput;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;

import java.util.Comparator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.FilteredItemsSelectionDialog;
import org.eclipse.ui.dialogs.FilteredList;

/**
 * A dialog that presents the user with a list of named items. The user can enter a filter to narrow the list or
 * select from whole list to pick an item.
 */
public class SmartOpenTypeDialog extends FilteredItemsSelectionDialog
{
    
    /**
     * Key for the dialog settings
     */
    private static final String SETTINGS_KEY = "flexide.smartopentype.settings";
    
    private IOpenTypeLabelProvider fLabelProvider;
    private IOpenTypeDataProvider fDataProvider;
    private IProjectSpecification fProjectSpecification;
    private FilteredList.FilterMatcher fMatcher;
    
    /**
     * The mementos for types need to handle both classes and interfaces
     */
    private class TypeSelectionHistory extends SelectionHistory {
        /**
         * Attribute key recording whether the stored name came from a class or an interface, so
         * restore looks in the right index.
         */
        private static final String IS_CLASS = "isClass";
        /**
         * Attribute key holding the item's qualified name.
         */
        private static final String DATA = "data";
        
        /**
         * Rebuilds a history item by looking its qualified name up again in the current project's
         * indices. Returns null when the memento has no name, no project specification is set, or
         * the code model has no project for it.
         */
        @Override
        protected Object restoreItemFromMemento(IMemento element) {
            String qualifiedName = element.getString(DATA);
            if (qualifiedName != null && fProjectSpecification != null) {
                synchronized(CMFactory.getLockObject()) {
                    IProject project = CMFactory.getManager().getProjectFor(fProjectSpecification);
                    if (project != null) {
                        // A memento without the flag reads as false, so such entries are looked up
                        // in the interface index.
                        boolean isClass = element.getBoolean(IS_CLASS);
                        if (isClass) {
                            IClassNameIndex index = (IClassNameIndex)project.getIndex("className");
                            return index.getByQualifiedName(qualifiedName);
                        } else {
                            IInterfaceNameIndex index = (IInterfaceNameIndex)project.getIndex("interface");
                            return index.getByQualifiedName(qualifiedName);
                        }
                    }
                }
            }
            return null;
        }
        
        /**
         * Stores only IType items; anything else leaves the memento empty. The lock is held
         * because the name is read from the code model.
         */
        @Override
        protected void storeItemToMemento(Object item, IMemento element) {
            if (item instanceof ITypeDefinition) {
                synchronized(CMFactory.getLockObject()) {
                    element.putString(DATA, ((ITypeDefinition)item).getQualifiedName());
                    element.putBoolean(IS_CLASS, (item instanceof IClassDefinition));
                }
            }
        }
    }

    /**
     * Create a dialog that shows Type definitions
     * 
     * @param shell
     *            the shell to host the dialog
     * @param project
     *            the project specifcation to use for loading types
     * @return the new dialog
     */
    public static SmartOpenTypeDialog createTypesDialog(Shell shell, IProjectSpecification project) {
        // All factories share the same label provider type and camel-case matcher; only the
        // content provider decides which definitions are listed.
        SmartOpenTypeDialog dialog = new SmartOpenTypeDialog(shell, new ASTypesLabelProvider(), project);
        dialog.setContentProvider(new ClassAndInterfaceProvider(true, true));
        dialog.setFilterMatcher(new CamelCaseFilterMatcher());
        
        return dialog;
    }

    /**
     * Create a dialog that shows Class definitions
     * 
     * @param shell
     *            the shell to host the dialog
     * @param project
     *            the project specifcation to use for loading types
     * @return the new dialog
     */
    public static SmartOpenTypeDialog createClassesDialog(Shell shell, IProjectSpecification project) {
        SmartOpenTypeDialog dialog = new SmartOpenTypeDialog(shell, new ASTypesLabelProvider(), project);
        dialog.setContentProvider(new ClassAndInterfaceProvider(true, false));
        dialog.setFilterMatcher(new CamelCaseFilterMatcher());
        
        return dialog;
    }

    /**
     * Create a dialog that shows Interface definitions
     * 
     * @param shell
     *            the shell to host the dialog
     * @param project
     *            the project specifcation to use for loading types
     * @return the new dialog
     */
    public static SmartOpenTypeDialog createInterfacesDialog(Shell shell, IProjectSpecification project) {
        SmartOpenTypeDialog dialog = new SmartOpenTypeDialog(shell, new ASTypesLabelProvider(), project);
        dialog.setContentProvider(new ClassAndInterfaceProvider(false, true));
        dialog.setFilterMatcher(new CamelCaseFilterMatcher());
        
        return dialog;
    }

    /**
     * Create a dialog that shows the visible component classes of the project.
     * 
     * @param shell
     *            the shell to host the dialog
     * @param project
     *            the project specifcation to use for loading types
     * @return the new dialog
     */
    public static SmartOpenTypeDialog createVisibleComponentsDialog(Shell shell, IProjectSpecification project) {
        SmartOpenTypeDialog dialog = new SmartOpenTypeDialog(shell, new ASTypesLabelProvider(), project);
        dialog.setContentProvider(new VisibleComponentDataProvider());
        
        dialog.setFilterMatcher(new CamelCaseFilterMatcher());
        
        return dialog;
    }

    /**
     * The SmartOpenTypeDialog can be used to open type declarations.
     * 
     * @param shell
     *            The shell to host the dialog
     * @param labelProvider
     *            The label provider for types
     * @param project
     *            The project specification to use for loading types
     */
    public SmartOpenTypeDialog(Shell shell, IOpenTypeLabelProvider labelProvider, IProjectSpecification project) {
        // The false argument makes this a single-selection dialog.
        super(shell, false);
        setTitle(Messages.getString("OpenTypeDialog.OpenType")); //$NON-NLS-1$
        setListLabelProvider(labelProvider);
        setDetailsLabelProvider(new ExtraDetailLabelProvider());
        
        fLabelProvider = labelProvider;
        fProjectSpecification = project;
        // Defaults so a dialog built directly, without a factory, still filters and lists both
        // classes and interfaces.
        fMatcher = new CamelCaseFilterMatcher();
        fDataProvider = new ClassAndInterfaceProvider(true, true);
        // History must be installed here so previously chosen types are restored when the dialog
        // opens.
        setSelectionHistory(new TypeSelectionHistory());
        
        // If we don't have a project, try to find one
        if (fProjectSpecification == null) {
            IProject project2 = null;
            synchronized(CMFactory.getLockObject())
            {
                // Use the active code model project, if we have one
                project2 = EditorUtility.getActiveCodeModelProject(true);
            }

            // If we don't have one, query the active editor to see if it has a 
            // project we can use
            if (project2 == null) {
                IFlexEditor activeEditor = EditorUtility.getActiveEditor();
                if (activeEditor != null) {
                    IEditorInput editorInput = activeEditor.getEditorInput();
                    
                    if (editorInput instanceof FlexProjectlessFileInput) {
                        IPath path = ((FlexProjectlessFileInput)editorInput).getPath();
                        synchronized(CMFactory.getLockObject()) {
                            project2 = CMFactory.getManager().getProjectForFile(path);
                        }
                    }
                }
            }

            // If there's still no project, check the workbench window selection
            // for resources
            if (project2 == null) {
                IWorkbenchWindow window = PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow();
                if (window != null) {
                    ISelection selection = window.getSelectionService().getSelection();
                    // Look for a selection that is itself a resource first
                    IResource resource = null;
                    // A bare IResource selection is taken as is; a structured selection is scanned
                    // next and its first IResource replaces it.
                    if (selection instanceof IResource) {
                        resource = (IResource)selection;
                    }
                    
                    // Look for an IResource within a structured selection next
                    if (selection instanceof IStructuredSelection) {
                        for (Object object : ((IStructuredSelection)selection).toArray()) {
                            if (object instanceof IResource) {
                                resource = (IResource)object;
                                break;
                            }
                        }
                    }

                    if (resource != null) {
                        // The project is loaded before asking the code model for it, because the
                        // lookup happens right after.
                        CMLoadServiceProvider.getLoadService().loadProject(resource.getProject());

                        synchronized(CMFactory.getLockObject()) {
                            project2 = CMFactory.getManager().getProjectFor(resource.getProject());
                        }
                    }
                }
            }
            
            // If there's STILL no project, use the first action script project in the workspace
            if (project2 == null) {
                IActionScriptProject[] asProjects = FlexProjectManager.getActionScriptAndFlexProjects();
                // An empty workspace leaves the specification null, and the dialog then runs
                // without a project.
                if (asProjects.length > 0) {
                    CMLoadServiceProvider.getLoadService().loadProject(asProjects[0].getProject());
                    synchronized(CMFactory.getLockObject()) {
                        project2 = CMFactory.getManager().getProjectFor(asProjects[0].getProject());
                    }
                }
            }
            
            if (project2 != null) {
                fProjectSpecification = project2
                        .getSpecification();
            }
        }
        
        // Runs after the fallback search so the label provider receives the resolved
        // specification, which may still be null.
        labelProvider.setProjectSpecification(fProjectSpecification);
    }
    
    /**
     * Set a label provider for the type names.
     * 
     * @param labelProvider
     *            an label provider
     */
    public void setLabelProvider(IOpenTypeLabelProvider labelProvider) {
        if (labelProvider != null) {
            this.fLabelProvider = labelProvider;
            this.fLabelProvider.setProjectSpecification(fProjectSpecification);
        }
    }
    
    /**
     * Set a content provider for the types
     * 
     * @param contentProvider
     *            a content provider
     */
    public void setContentProvider(IOpenTypeDataProvider contentProvider) {
        // The constructor already sets a classes-and-interfaces provider, so this replaces it;
        // fillContentProvider reads whatever is set when it runs.
        this.fDataProvider = contentProvider;
    }
    
    /**
     * Get the current content provider
     * 
     * @return the current content provider
     */
    public IOpenTypeDataProvider getContentProvider() {
        return this.fDataProvider;
    }

    /**
     * Set a pattern matcher to use for filtering (CamelCaseFilterMatcher is used by default)
     * 
     * @param matcher the matcher to use
     */
    public void setFilterMatcher(FilteredList.FilterMatcher matcher) {
        this.fMatcher = matcher;
    }
    
    /**
     * Set the project this dialog should use for loading types
     * 
     * @param project
     *            the project this dialog should use
     */
    public void setProjectSpecification(IProjectSpecification project) {
        // Only the field changes; a label provider that was already given a specification keeps
        // the old one.
        this.fProjectSpecification = project;
    }

    /**
     * Set the initial filter text for this dialog
     * 
     * @param type
     *            A type whose name can be used as an initial filter
     */
    public void setFilter(ITypeDefinition type) {
        // Only the short name is used, so the list starts filtered to that name rather than to the
        // full qualified name.
        setInitialPattern(type.getBaseName());
    }
    
    /**
     * Set the initial filter text for this dialog
     * 
     * @param qualifedName
     *            The qualified name of a type that can be used for the filter
     */
    public void setFilter(String qualifedName) {
        setInitialPattern(qualifedName);
    }

    @Override
    protected Control createDialogArea(Composite parent) {        
        PlatformUI.getWorkbench().getHelpSystem().setHelp(
                parent, "com.adobe.flexbuilder.help.OpenTypeDialog"); //$NON-NLS-1$
        return super.createDialogArea(parent);
    }
    
    // overridden methods
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected Control createExtendedContentArea(Composite parent) {
        // we have no extended content
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected ItemsFilter createFilter() {
        return new ItemsFilter() {
            // The shared matcher is reset to the current pattern for every item, and the lock
            // keeps the reset and match together while the code model is read.
            public boolean matchItem(Object item) {
                synchronized(CMFactory.getLockObject())
                {
                    fMatcher.setFilter(getPattern(), true, false);
                    return fMatcher.match(item);
                }
            }

            // An item counts as consistent only if it is an IASNode inside a project root whose
            // specification is this dialog's specification. The test is by identity, not equals.
            public boolean isConsistentItem(Object item) {
                if (item instanceof IDefinition) {
                    IProject asNode = CodeModelSupport.findProjectForDefinition((IDefinition)item);
                    if (asNode != null) {
                        IProjectSpecification itemSpecification = asNode.getSpecification();

                        if (itemSpecification == fProjectSpecification) {
                            return true;
                        }
                    }
                }

                return false;
            }
            
            // A narrower filter may reuse the previous results only when the base class agrees and
            // the new pattern adds no '.' past the old pattern's length. For example, going from
            // "Butt" to "Button" reuses the results, but going from "mx" to "mx.c" reloads them,
            // since a dot changes how the name is matched.
            public boolean isSubFilter(ItemsFilter filter)
            {
                if (!super.isSubFilter(filter)) {
                    return false;
                }
                
                String pattern = filter.getPattern();
                if (pattern.indexOf('.', getPattern().length()) == -1) {
                    return true;
                }

                return false;
            }
        };
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void fillContentProvider(AbstractContentProvider contentProvider, ItemsFilter filter,
            IProgressMonitor progressMonitor) throws CoreException {
        // Final and excluded types are always switched on before loading, whichever provider was
        // set.
        fDataProvider.setShowFinalClasses(true);
        fDataProvider.setIncludeExcludedTypes(true);
        // Every definition goes to the base content provider, which applies the filter itself.
        IDefinition[] definitions = fDataProvider.getDefinitions(fProjectSpecification);
        for (int index = 0; index < definitions.length; index++) {
            contentProvider.add(definitions[index], filter);
        }
    }
    
    /**
     * The dialog persists its settings individually by key
     */
    private String fSettingsKey = SETTINGS_KEY;
    
    /**
     * Set the key to use for persisting the dialog settings (list size, last entry, etc). The default value is
     * "flexide.smartopentype.settings" but clients can set their own as necesary.
     * 
     * @param key
     *            the key to set
     */
    public void setDialogSettingsKey(String key) {
        // Must be set before the dialog reads its settings, or the default section is used.
        this.fSettingsKey = key;
    }
    
    /**
     * 
     * {@inheritDoc}
     */
    @Override
    protected IDialogSettings getDialogSettings() {
        // The section is created on first use, so callers always get a non-null section.
        IDialogSettings settings = ASCorePlugin.getDefault().getDialogSettings().getSection(fSettingsKey);
        if (settings == null) {
            settings = ASCorePlugin.getDefault().getDialogSettings().addNewSection(fSettingsKey);
        }
        
        return settings;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getElementName(Object item) {
        // Label text is read from code model objects, so it is taken under the code model lock.
        synchronized(CMFactory.getLockObject())
        {
            return fLabelProvider.getText(item);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected Comparator getItemsComparator() {
        return new DefinitionComparator(fProjectSpecification);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected IStatus validateItem(Object item) {
        // Every selectable item is accepted.
        return Status.OK_STATUS;
    }
}
