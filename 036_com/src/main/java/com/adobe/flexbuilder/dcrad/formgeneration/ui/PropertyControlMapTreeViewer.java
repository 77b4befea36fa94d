/*
 * Builds a checkbox tree that maps each property row (a PropertyControlMapInfo) to a form control
 * type, with a Up/Down button column beside it for reordering rows. createControl must run first
 * to build the viewer, buttons and listeners; setSkipPropertyNameColumn must come before
 * initialize, which adds the columns and sets the input. Checking a row pushes its state down
 * through PropertyControlMapGenerator.updateChildrenStates and up through updateParentStates, so
 * model selection and viewer check/gray marks stay in step. Up/Down swap rows inside the caller's
 * own list (or a parent's children list) and then refresh the whole tree. The control column is
 * edited through ControlTypeEditor, and gatherUserInput commits an edit that is still open.
 */
package com.adobe.flexbuilder.dcrad.formgeneration.ui;

import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.codegen.PropertyControlMapGenerator;
import com.adobe.flexbuilder.dcrad.codegen.PropertyControlMapInfo;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.viewers.TreeViewerFocusCellManager;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class PropertyControlMapTreeViewer
{
    /**
     * Created in createControl; every other method dereferences it, so createControl must be
     * called before them.
     */
    private CheckboxTreeViewer fTreeViewer;
    /**
     * One combo editor shared by all rows; its items are replaced per row in
     * populateTypeEditorCombo before it is shown.
     */
    private ComboBoxCellEditor fTypeEditorCombo;
    /**
     * Read only in createColumns, so it has an effect only if set before initialize.
     */
    private boolean fSkipFirstColumn = false;
    private Button fUpButton;
    private Button fDownButton;
    /**
     * One listener serves both buttons and tells them apart by the event's widget.
     */
    private PositionChangeListener fPositionChangeListener;
    /**
     * The list passed to initialize, not a copy: top-level Up/Down swaps change the caller's list
     * directly.
     */
    private List<PropertyControlMapInfo> fTreeElements;
    private Composite fParent;
    /**
     * Stays null until initialize runs with a non-null list; gatherUserInput checks for that.
     */
    private ControlTypeEditor fElementEditor;
    
    /**
     * Sets whether the property column will be shown
     * 
     * @param value: boolean
     *            True if property column is not required
     */
    public void setSkipPropertyNameColumn(boolean value)
    {
        fSkipFirstColumn = value;
    }
    
    /**
     * Creates the tree viewer control. Used by both single mode and compound
     * mode compound mode uses the two columns additional
     * 
     * @param Composite:
     *            container. The composite to be used as a parent
     */
    public void createControl(Composite container)
    {
        /*
         * Property, Type and Control to be mapped.
         */
        
        fParent = new Composite(container, SWT.NONE);
        // Two columns: the tree goes in the left cell and the button composite in the right one.
        fParent.setLayout(new GridLayout(2, false));
        fParent.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
                true, true));
        
        // *** tree viewer ********************************************
        fTreeViewer = new CheckboxTreeViewer(fParent, SWT.FULL_SELECTION
                | SWT.BORDER);
        fTreeViewer.setContentProvider(new PropertiesContentProvider());
        Tree tree = fTreeViewer.getTree();
        tree.setLinesVisible(true);
        tree.setHeaderVisible(true);
        GridData treeData = new GridData(GridData.FILL, GridData.FILL, true,
                true);
        // Size hints give the tree a starting size; the FILL data lets it grow with the parent.
        treeData.widthHint = 380;
        treeData.heightHint = 100;
        tree.setLayoutData(treeData);
        
        // The focus cell manager tracks which cell has keyboard focus, so tabbing and key
        // activation work per cell rather than per row.
        TreeViewerFocusCellManager focusCellManager = new TreeViewerFocusCellManager(
                fTreeViewer, new FocusCellOwnerDrawHighlighter(fTreeViewer));
        ColumnViewerEditorActivationStrategy activationStrategy = new ColumnViewerEditorActivationStrategy(
                fTreeViewer)
        {
            // Any event type not listed, such as a double click, returns false and does not open
            // the editor.
            protected boolean isEditorActivationEvent(
                    ColumnViewerEditorActivationEvent event)
            {
                // The editor opens on the event types TRAVERSAL, MOUSE_CLICK_SELECTION and PROGRAMMATIC, and on KEY_PRESSED only when the key
                // code matches, so other key presses and plain clicks do not start an edit.
                if (event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
                        || event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION
                        // OR KEY_PRESSED together with the F2 key
                        || (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && event.keyCode == 16777227)
                        || event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC)
                {
                    return true;
                }
                return false;
            }
        };
        // Tab moves the editor across the columns and on to the neighbouring row; together with
        // keyboard activation this lets the tree be edited without the mouse.
        int columnViewerEditorOptions = TreeViewerEditor.KEYBOARD_ACTIVATION
                | TreeViewerEditor.TABBING_HORIZONTAL
                | TreeViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR
                | TreeViewerEditor.TABBING_VERTICAL;
        TreeViewerEditor.create(fTreeViewer, focusCellManager,
                activationStrategy, columnViewerEditorOptions);
        
        fTreeViewer.addTreeListener(new ITreeViewerListener()
        {
            @Override
            public void treeCollapsed(TreeExpansionEvent event)
            {
                
            }
            
            // On expand, a child stays checked only if both it and its parent are selected.
            // Example: an unselected parent with a selected child leaves the child unchecked, and
            // the child's model flag is set to false as well.
            @Override
            public void treeExpanded(TreeExpansionEvent event)
            {
                PropertyControlMapInfo info = (PropertyControlMapInfo) event
                        .getElement();
                List<PropertyControlMapInfo> elements = info.getChildren();
                // Rows with no child list have nothing to sync.
                if (elements == null)
                {
                    return;
                }
                for (PropertyControlMapInfo element : elements)
                {
                    boolean selected = info.isSelected()
                            && element.isSelected();
                    // The viewer mark and the model flag are set together so they cannot drift
                    // apart.
                    fTreeViewer.setChecked(element, selected);
                    element.setSelected(selected);
                }
                
            }
            
        });
        
        // handle check state changed events
        fTreeViewer.addCheckStateListener(new ICheckStateListener()
        {
            /**
             * Advanced selection of parent and children
             */
            @Override
            public void checkStateChanged(CheckStateChangedEvent event)
            {
                // Clicking a grayed box would otherwise leave it half checked; the branch below
                // turns that click into a full check instead.
                boolean selected = event.getChecked();
                PropertyControlMapInfo info = (PropertyControlMapInfo) event
                        .getElement();
                if (info.isSelectable())
                {
                    if (fTreeViewer.getGrayed(info)) // avoid (grayed) manual
                                                     // selection !
                    {
                        fTreeViewer.setGrayed(info, false);
                        fTreeViewer.setChecked(info, true); // gray needs manual
                                                            // check
                        selected = true;
                    }
                    // The model is updated before children and ancestors are changed, because
                    // updateParentStates reads the children's flags.
                    info.setSelected(selected);
                    fTreeViewer.refresh(info);
                    PropertyControlMapGenerator.updateChildrenStates(info,
                            selected, fTreeViewer);
                    // Ancestors are updated after the children so that the all/any tests see the
                    // final child states.
                    updateParentStates(info, selected);
                }
                else
                {
                    // Rows that cannot be selected are unchecked again at once and the user is
                    // told why in a dialog.
                    fTreeViewer.setChecked(event.getElement(), false);
                    IWorkbenchWindow window = PlatformUI.getWorkbench()
                            .getActiveWorkbenchWindow();
                    Shell shell = window.getShell();
                    MessageDialog.openInformation(shell, Messages
                            .getString("PropertyControlMapTreeViewer.ItemCannotBeSelected"), //$NON-NLS-1$
                            Messages
                                    .getString("PropertyControlMapTreeViewer.NoValidFormControl")); //$NON-NLS-1$
                }
                
            }
            
        });
        
        /*
         * Get the list of possible control types and set the controls for
         * editing cell being edited
         */
        
        String[] controlTypes = { "CheckBox", "DateField", "Sub Form", "Text", "TextInput" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        
        // READ_ONLY keeps the user to the listed types; the starting list is replaced for each row
        // when editing begins.
        fTypeEditorCombo = new ComboBoxCellEditor(tree, controlTypes,
                SWT.READ_ONLY);
        
        /*
         * Add the Up/Down button to the compound mode for position change of
         * generated form controls
         */
        
        Composite btnComposite = new Composite(fParent, SWT.NONE);
        GridData layoutData = new GridData(GridData.FILL, SWT.CENTER, true,
                true);
        // Fixed width hint for the button column, so the tree takes the rest of the space.
        layoutData.widthHint = 150;
        btnComposite.setLayoutData(layoutData);
        btnComposite.setLayout(new GridLayout(1, false));
        
        fUpButton = new Button(btnComposite, SWT.NONE);
        fUpButton.setText(Messages.getString("PropertyControlMapTreeViewer.Up")); //$NON-NLS-1$
        GridData btnData = new GridData(GridData.FILL, SWT.BOTTOM, true,
                false);
        fUpButton.setLayoutData(btnData);
        // At this point the viewer has no input, so the selection is empty and the button starts
        // disabled; the selection listener enables it later.
        fUpButton.setEnabled(!fTreeViewer.getSelection().isEmpty());
        fPositionChangeListener = new PositionChangeListener();
        fUpButton.addSelectionListener(fPositionChangeListener);
        
        fDownButton = new Button(btnComposite, SWT.NONE);
        fDownButton.setText(Messages.getString("PropertyControlMapTreeViewer.Down")); //$NON-NLS-1$
        GridData btnData2 = new GridData(GridData.FILL, SWT.END, true,
                false);
        fDownButton.setLayoutData(btnData2);
        fDownButton.setEnabled(!fTreeViewer.getSelection().isEmpty());
        fDownButton.addSelectionListener(fPositionChangeListener);
        
        // Up/Down enablement is worked out against the sibling list of the selected row: its
        // parent's children, or the top-level list for root rows or when a parent has no child
        // list.
        fTreeViewer.addSelectionChangedListener(new ISelectionChangedListener()
        {
            @Override
            public void selectionChanged(SelectionChangedEvent event)
            {
                IStructuredSelection selection = (IStructuredSelection) fTreeViewer
                        .getSelection();
                PropertyControlMapInfo info = (PropertyControlMapInfo) selection
                        .getFirstElement();
                PropertyControlMapInfo parent = null;
                if (info != null)
                {
                    parent = info.getParent();
                }
                List<PropertyControlMapInfo> list = fTreeElements;
                if (parent != null)
                {
                    list = parent.getChildren();
                    if (list == null)
                    {
                        list = fTreeElements;
                    }
                }
                
                // The isEmpty test is evaluated first, so list.get is not called for an empty
                // selection. Example: in [A,B,C] selecting A disables Up and enables Down;
                // selecting C does the opposite.
                fUpButton.setEnabled(!selection.isEmpty()
                        && list.get(0) != info);
                fDownButton.setEnabled(!selection.isEmpty()
                        && list.get(list.size() - 1) != info);
                
            }
        });
        
    }
    
    /**
     * Walks from the row's parent up to the root and sets each ancestor's model flag and its
     * checked or grayed mark from its own direct children.
     */
    private void updateParentStates(PropertyControlMapInfo info, boolean selected)
    {
        PropertyControlMapInfo parent = info.getParent();
        while (parent != null)
        {
            if (selected)
            {
                // One selected child is enough to mark the parent selected in the model, even
                // while the viewer shows it grayed.
                parent.setSelected(true); // at least one is OK
                boolean allSelected = allChildrenSelected(parent);
                if (allSelected)
                {
                    fTreeViewer.setChecked(parent, true);
                    fTreeViewer.setGrayed(parent, false);
                }
                else
                {
                    // Some but not all children selected: checked and grayed at once, showing a
                    // partial selection.
                    fTreeViewer.setGrayChecked(parent, true);
                }
            }
            else
            // deselected
            {
                // On deselection the parent stays selected, grayed, while any child is still
                // selected; only when none is left is it cleared.
                boolean anySelected = isAnyChildrenSelected(parent);
                if (anySelected)
                {
                    fTreeViewer.setGrayChecked(parent, true);
                }
                else
                {
                    parent.setSelected(false);
                    fTreeViewer.setChecked(parent, false);
                    fTreeViewer.setGrayed(parent, false);
                }
            }
            // Refresh redraws the label columns for the changed parent.
            fTreeViewer.refresh(parent);
            parent = parent.getParent();
        }
    }
    
    /**
     * Returns false both when no child is selected and when there is no child list.
     */
    private boolean isAnyChildrenSelected(PropertyControlMapInfo parent)
    {
        if (parent.getChildren() != null)
        {
            for (PropertyControlMapInfo info : parent.getChildren())
            {
                if (info.isSelected())
                {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
    
    /**
     * Returns true when the child list is null, so a parent with no children counts as fully
     * selected.
     */
    private boolean allChildrenSelected(PropertyControlMapInfo parent)
    {
        if (parent.getChildren() != null)
        {
            for (PropertyControlMapInfo info : parent.getChildren())
            {
                if (!info.isSelected())
                {
                    return false;
                }
            }
        }
        return true;
    }
    
    /*
     * Creates the columns of the tree viewer
     */
    private void createColumns()
    {
        // The property name column is left out when fSkipFirstColumn is set; type and control
        // columns are always added.
        if (!fSkipFirstColumn)
        {
            TreeViewerColumn column1 = new TreeViewerColumn(fTreeViewer,
                    SWT.NONE);
            TreeColumn treeCol1 = column1.getColumn();
            treeCol1.setWidth(130);
            treeCol1.setMoveable(true);
            treeCol1
                    .setText(Messages.getString("PropertyControlMapPage.Property")); //$NON-NLS-1$
            column1.setLabelProvider(new ColumnLabelProvider()
            {
                @Override
                public String getText(Object element)
                {
                    // Label providers cast each element to PropertyControlMapInfo, so the input
                    // list must contain only that type.
                    return ((PropertyControlMapInfo) element).getName();
                }
            });
            
        }
        
        TreeViewerColumn column2 = new TreeViewerColumn(fTreeViewer,
                SWT.CENTER);
        TreeColumn treeCol2 = column2.getColumn();
        treeCol2.setWidth(100);
        treeCol2.setMoveable(true);
        treeCol2.setText(Messages.getString("PropertyControlMapPage.Type")); //$NON-NLS-1$
        column2.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                return ((PropertyControlMapInfo) element).getDisplayType();
            }
        });
        
        /*
         * Editing column
         */
        
        TreeViewerColumn column3 = new TreeViewerColumn(fTreeViewer, SWT.CENTER);
        TreeColumn treeCol3 = column3.getColumn();
        treeCol3.setWidth(100);
        treeCol3.setMoveable(true);
        treeCol3
                .setText(Messages.getString("PropertyControlMapPage.Control")); //$NON-NLS-1$
        
        column3.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                // The control column shows getControlName, while the editor writes through
                // setControlType; the two are expected to match.
                return ((PropertyControlMapInfo) element).getControlName();
            }
        });
        
        // Only the control column gets editing support; the other columns are read-only.
        fElementEditor = new ControlTypeEditor(fTreeViewer);
        column3.setEditingSupport(fElementEditor);
        
    }
    
    /**
     * Initialze the widget The input and the table layout to the tables
     * 
     * @param elements:
     *            List<PropertyControlMapInfo>
     *            List of input elements to be shown in the tree
     * 
     */
    @SuppressWarnings("unchecked")
    public void initialize(List<PropertyControlMapInfo> elements)
    {
        // A null list leaves the tree with no columns and no input.
        if (elements != null)
        {
            // Columns are added here rather than in createControl so the skip flag can be set in
            // between.
            createColumns();
            
            fTreeViewer.setInput(elements);
            fTreeElements = elements;
            // Only top-level rows get their check state here; child rows get theirs when expanded,
            // in treeExpanded.
            for (Object element : elements)
            {
                fTreeViewer.setChecked(element,
                        ((PropertyControlMapInfo) element).isSelected());
            }
        }
    }
    
    public void dispose()
    {
        // Child widgets are disposed before fParent, which would dispose them anyway.
        fTreeViewer.getControl().dispose();
        fUpButton.dispose();
        fDownButton.dispose();
        fParent.dispose();
    }
    
    /**
     * Implementation of the position change listener Updates the position of
     * elements when the buttons are toggled
     * 
     * 
     */
    public class PositionChangeListener extends SelectionAdapter
    {
        @Override
        public void widgetSelected(SelectionEvent e)
        {
            IStructuredSelection selection = (IStructuredSelection) fTreeViewer
                    .getSelection();
            // Only the first selected row is moved; the sibling list is chosen the same way as in
            // the selection listener.
            PropertyControlMapInfo info = (PropertyControlMapInfo) selection
                    .getFirstElement();
            PropertyControlMapInfo parent = null;
            if (info != null)
            {
                parent = info.getParent();
            }
            List<PropertyControlMapInfo> list = fTreeElements;
            if (parent != null)
            {
                list = parent.getChildren();
                if (list == null)
                {
                    list = fTreeElements;
                }
            }
            PropertyControlMapInfo temp = null;
            int firstIndex;
            if (e.widget == fUpButton)
            {
                firstIndex = list.indexOf(info);
                
                // List.set returns the element it replaces, so two set calls swap the neighbours.
                // Example: [A,B,C] with B at 1 and Up pressed: set(0,B) returns A, giving [B,B,C];
                // set(1,A) gives [B,A,C]. The button enablement keeps index minus one, or plus one
                // for Down, inside the list.
                temp = list.set(firstIndex - 1, info);
                list.set(firstIndex, temp);
                
            }
            else if (e.widget == fDownButton)
            {
                firstIndex = list.indexOf(info);
                
                temp = list.set(firstIndex + 1, info);
                list.set(firstIndex, temp);
                
            }
            
            // The order of the input changed, so the whole tree is refreshed, not only the row.
            fTreeViewer.refresh(); // this is a grand refresh
            // Reselecting the moved row keeps it highlighted and fires the selection listener,
            // which works out the button states again for the new position.
            fTreeViewer.setSelection(new StructuredSelection(info));
            
            super.widgetSelected(e);
        }
    }
    
    /**
     * Cell editor implementation for the control type column
     * 
     * 
     */
    public class ControlTypeEditor extends EditingSupport
    {
        
        /**
         * Set when the editor opens for a row and cleared in setValue; a non-null value means an
         * edit has not been committed yet.
         */
        public PropertyControlMapInfo activeElement;
        
        public ControlTypeEditor(ColumnViewer viewer)
        {
            super(viewer);
        }
        
        /*
         * @see EditingSupport#canEdit(Object)
         */
        @Override
        protected boolean canEdit(Object element)
        {
            PropertyControlMapInfo info = (PropertyControlMapInfo) element;
            // Only rows that are both enabled and selected can have their control changed.
            if (info.isEnabled() && info.isSelected())
            {
                return true;
            }
            return false;
        }
        
        @Override
        protected CellEditor getCellEditor(Object element)
        {
            PropertyControlMapInfo info = (PropertyControlMapInfo) element;
            // Records the row so gatherUserInput can commit it if the dialog closes while the
            // editor is open.
            activeElement = info;
            populateTypeEditorCombo(info);
            return fTypeEditorCombo;
        }
        
        /**
         * Set the control values depending on element state
         * 
         * @param info:
         *            PropertyControlMapInfo
         * 
         */
        private void populateTypeEditorCombo(PropertyControlMapInfo info)
        {
            // The allowed control types depend on the row, so the shared combo is refilled each
            // time before it is shown.
            String[] items = PropertyControlMapGenerator
                    .getPossibleControlTypes(info, false);
            fTypeEditorCombo.setItems(items);
        }
        
        @Override
        protected Object getValue(Object element)
        {
            CCombo control = (CCombo) fTypeEditorCombo.getControl();
            // The combo works with indexes; a control name not in the current items gives -1.
            return control.indexOf(((PropertyControlMapInfo) element)
                    .getControlName());
        }
        
        @Override
        protected void setValue(Object element, Object value)
        {
            CCombo control = (CCombo) fTypeEditorCombo.getControl();
            PropertyControlMapInfo info = (PropertyControlMapInfo) element;
            // The value argument is not used; the new type comes from the combo's text, which is
            // why gatherUserInput can pass any number.
            info.setControlType(control.getText());
            if (!info.getControlName().equals("Sub Form")) //$NON-NLS-1$
            {
                // Only Sub Form rows show children (see the content provider), so other rows are
                // collapsed to hide any child rows shown before the change.
                fTreeViewer.setExpandedState(element, false);
            }
            fTreeViewer.refresh(element);
            // Clearing the active row marks the edit as committed.
            activeElement = null;
        }
    }
    
    /**
     * 
     * ContentProvider for the tree viewer.
     * 
     * 
     */
    public class PropertiesContentProvider implements ITreeContentProvider
    {
        
        @Override
        public void dispose()
        {
        }
        
        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
        }
        
        @Override
        public Object[] getElements(Object inputElement)
        {
            // The input must be a List, as set in initialize; any other input returns null.
            if (inputElement instanceof List)
            {
                return ((List<?>) inputElement).toArray();
            }
            return null;
        }
        
        @Override
        public Object[] getChildren(Object parentElement)
        {
            if (parentElement instanceof PropertyControlMapInfo)
            {
                PropertyControlMapInfo info = (PropertyControlMapInfo) parentElement;
                // Rows expose their children only while their control is Sub Form, so changing the
                // control type hides or shows the subtree.
                if (info.getControlName().equals("Sub Form")) //$NON-NLS-1$
                {
                    List<PropertyControlMapInfo> children = info.getChildren();
                    if (children != null)
                    {
                        return children.toArray();
                    }
                }
                
            }
            return new Object[0];
        }
        
        @Override
        public Object getParent(Object element)
        {
            // Always null; parent links come from PropertyControlMapInfo.getParent in this class's
            // own code instead.
            return null;
        }
        
        @Override
        // check for children
        public boolean hasChildren(Object element)
        {
            if (element instanceof PropertyControlMapInfo)
            {
                PropertyControlMapInfo info = (PropertyControlMapInfo) element;
                if (info.getControlName().equals("Sub Form")) //$NON-NLS-1$
                {
                    List<PropertyControlMapInfo> array = info.getChildren();
                    // Must agree with getChildren: true only for a Sub Form row with a non-empty
                    // child list.
                    return array != null ? array.size() > 0 : false;
                }
            }
            return false;
        }
        
    }
    
    /**
     * Call before reading the rows so that an editor still open has its combo choice written into
     * the model.
     */
    public void gatherUserInput()
    {
        if (fElementEditor != null && fElementEditor.activeElement != null)
        {
            // The value 0 is ignored by setValue, which reads the combo text.
            fElementEditor.setValue(fElementEditor.activeElement, 0);
        }
    }
    
}
