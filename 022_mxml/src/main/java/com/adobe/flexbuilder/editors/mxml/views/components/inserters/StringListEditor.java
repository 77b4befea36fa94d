/*
 * Provides an SWT widget for editing an ordered list of strings: a one-column table beside Add,
 * Remove, Up and Down buttons. Callers load strings with setStringArray and read them back with
 * getStringArray. In between, each string lives in a StringHolder inside stringArray, which is
 * also the viewer's input. Button handlers and in-place cell edits change that list directly and
 * then refresh the viewer. enableButtons brings button state in line with the table selection
 * after selection changes, adds and removes.
 */
package com.adobe.flexbuilder.editors.mxml.views.components.inserters;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class StringListEditor extends Composite
{
    /**
     * The actual SWT widget that displays the one column with one string per row
     */
    private TableViewer stringViewer;

    /**
     * Button to move selected element up in list
     */
    private Button upButton;

    /**
     * Button to move selected element down in list
     */
    private Button downButton;

    /**
     * Button to remove selected element
     */
    private Button removeButton;

    /**
     * Button to add a new element
     */
    private Button addButton;

    /**
     * An ArrayList of StringHolder instances
     */
    private ArrayList stringArray = new ArrayList();

    /**
     * The title to display on the add dialog
     */
    private String addDialogTitle;

    /**
     * The label to display on the add dialog
     */
    private String addDialogLabel;

    /**
     * Builds the table and a vertical button panel side by side; addDialogTitle and addDialogLabel
     * are kept for the input dialog that Add opens.
     */
    public StringListEditor(Composite parent, int style, String addDialogTitle, String addDialogLabel)
    {
        super (parent, style);

        this.addDialogTitle = addDialogTitle;
        this.addDialogLabel = addDialogLabel;

        // Zero margins keep the table and button panel flush with the edges of this composite.
        final RowLayout l = new RowLayout(SWT.HORIZONTAL);
        l.marginLeft = 0;
        l.marginTop = 0;
        l.marginRight = 0;
        l.marginBottom = 0;
        this.setLayout(l);

        this.stringViewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
        Table stringTable = this.stringViewer.getTable();
        // Gives the table a fixed preferred size of 200 by 150 pixels within the row layout.
        stringTable.setLayoutData(new RowData(200, 150));

        Composite buttonPanel = new Composite(this, SWT.NONE);
        RowLayout bpLayout = new RowLayout(SWT.VERTICAL);
        // fill makes every button in the vertical panel the same width.
        bpLayout.fill = true;
        bpLayout.marginLeft = 0;
        bpLayout.marginTop = 0;
        bpLayout.marginRight = 0;
        bpLayout.marginBottom = 0;
        buttonPanel.setLayout(bpLayout);

        this.addButton = new Button(buttonPanel, SWT.PUSH);
        this.addButton.setText(Messages.getString("StringListEditor.AddButtonLabel")); //$NON-NLS-1$
        this.addButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
                StringListEditor.this.handleAddButton();
            }
        });

        this.removeButton = new Button(buttonPanel, SWT.PUSH);
        this.removeButton.setText(Messages.getString("StringListEditor.RemoveButtonLabel")); //$NON-NLS-1$
        this.removeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
                StringListEditor.this.handleRemoveButton();
            }
        });

        this.upButton = new Button(buttonPanel, SWT.PUSH);
        upButton.setText(Messages.getString("StringListEditor.UpButtonLabel")); //$NON-NLS-1$
        upButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
                StringListEditor.this.handleUpButton();
            }
        });

        this.downButton = new Button(buttonPanel, SWT.PUSH);
        downButton.setText(Messages.getString("StringListEditor.DownButtonLabel")); //$NON-NLS-1$
        downButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e)
            {
                StringListEditor.this.handleDownButton();
            }
        });

        // This is the only column; the resize listener below keeps its width in step with the
        // table.
        final TableColumn column = new TableColumn(stringTable, SWT.LEFT);
        stringTable.addControlListener(new ControlListener() {
            public void controlMoved(ControlEvent e)
            {
            }

            public void controlResized(ControlEvent e)
            {
                // Sets the column to the table width minus 5, so the single column fills the row;
                // for example, a 200-pixel table gives a 195-pixel column.
                column.setWidth(stringTable.getBounds().width - 5);
            }
        });
        // Both normal and default selection update the buttons, since either one can change what
        // is selected.
        stringTable.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e)
            {
                StringListEditor.this.enableButtons();
            }

            public void widgetDefaultSelected(SelectionEvent e)
            {
                StringListEditor.this.enableButtons();
            }
        });

        // "string" is the property name that the cell modifier and label provider check for; the
        // one text cell editor serves the one column.
        this.stringViewer.setColumnProperties(new String[] { "string" }); //$NON-NLS-1$
        this.stringViewer.setCellEditors(new CellEditor[] { new TextCellEditor(this.stringViewer.getTable()) });
        this.stringViewer.setCellModifier(new StringCellModifier(this));
        this.stringViewer.setContentProvider(new StringListContentProvider());
        this.stringViewer.setLabelProvider(new StringListLabelProvider());
        // The content provider must be set before setInput. setInput calls inputChanged, which
        // makes the provider hold this same list object, so later changes to stringArray appear on
        // refresh.
        this.stringViewer.setInput(this.stringArray);

        // Nothing is selected yet, so Remove, Up and Down start disabled.
        this.enableButtons();
    }

    /**
     * Add is never disabled here. Up and Down are enabled for any selection, including the first
     * or last row; their handlers then do nothing.
     */
    protected void enableButtons()
    {
        final boolean hasSel = !this.stringViewer.getSelection().isEmpty();
        this.removeButton.setEnabled(hasSel);
        this.upButton.setEnabled(hasSel);
        this.downButton.setEnabled(hasSel);
    }

    /**
     * This accepts an ArrayList<String>
     * @param aStringArray
     */
    public void setStringArray(ArrayList aStringArray)
    {
        // Clears and refills the list instead of replacing it, because the content provider keeps
        // a reference to this object. Each element is cast to String, so other types throw
        // ClassCastException, and a null list throws NullPointerException.
        this.stringArray.clear();

        for (Iterator iterator = aStringArray.iterator(); iterator.hasNext();)
        {
            this.stringArray.add(new StringHolder((String)iterator.next()));
        }

        this.stringViewer.refresh();
    }

    /**
     * This returns an ArrayList<String>
     * @return
     */
    public ArrayList getStringArray()
    {
        // Copies the text out into a new list, so changing the returned list does not affect the
        // editor.
        final ArrayList outArray = new ArrayList();

        for (Iterator iterator = this.stringArray.iterator(); iterator.hasNext();)
        {
            outArray.add(((StringHolder)iterator.next()).string);
        }

        return outArray;
    }

    protected void handleAddButton()
    {
        final InputDialog dialog = new InputDialog(getShell(), this.addDialogTitle, this.addDialogLabel, null,
                new IInputValidator() {

                    // JFace treats any non-null return as invalid and keeps OK disabled, so an
                    // empty entry cannot be added.
                    public String isValid(String newText)
                    {
                        if (newText.length() == 0)
                        {
                            return "";
                        }

                        return null;
                    }
                });

        // Only OK adds an entry, and it goes at the end of the list; Cancel leaves the list
        // unchanged.
        if (dialog.open() == Window.OK)
        {
            final StringHolder newHolder = new StringHolder(dialog.getValue());
            this.stringArray.add(newHolder);
            this.stringViewer.refresh();
            this.enableButtons();
        }
    }

    protected void handleRemoveButton()
    {
        // The table row index equals the position in stringArray because the content provider
        // returns the list in order; -1 means nothing is selected.
        final int index = this.stringViewer.getTable().getSelectionIndex();
        if (index != -1)
        {
            this.stringArray.remove(index);
            this.stringViewer.refresh();
            this.enableButtons();
        }
    }

    protected void handleUpButton()
    {
        final int index = this.stringViewer.getTable().getSelectionIndex();
        // Row 0 cannot move up. For index 2, the holder is removed and put back at index 1, which
        // swaps it with the row above.
        if (index > 0)
        {
            final Object moveObj = this.stringArray.get(index);
            this.stringArray.remove(index);
            this.stringArray.add(index - 1, moveObj);
            this.stringViewer.refresh();
        }
    }

    protected void handleDownButton()
    {
        final int index = this.stringViewer.getTable().getSelectionIndex();
        // The last row cannot move down: with 3 rows, index 1 moves to 2, while index 2 is left
        // alone.
        if (index != -1 && index < this.stringArray.size() - 1)
        {
            final Object moveObj = this.stringArray.get(index);
            this.stringArray.remove(index);
            this.stringArray.add(index + 1, moveObj);
            this.stringViewer.refresh();
        }
    }

    /**
     * Called by the cell modifier after an edit; the element argument is ignored and the whole
     * viewer is refreshed.
     */
    public void refreshElement(Object element)
    {
        this.stringViewer.refresh();
    }

    public void dispose()
    {
        super.dispose();
    }

    /**
     * Supplies the viewer's input list as the row elements.
     */
    private class StringListContentProvider implements IStructuredContentProvider
    {
        /**
         * Array of elements to display in list
         */
        ArrayList array = null;

        public Object[] getElements(Object inputElement)
        {
            // Returns a new array of the current holders each time the viewer asks.
            return this.array.toArray();
        }

        public void dispose()
        {
        }

        /**
         * Stores the list passed to setInput; getElements reads from it.
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
            this.array = (ArrayList)newInput;
        }
    }

    private class StringListLabelProvider implements ITableLabelProvider
    {
        public Image getColumnImage(Object element, int columnIndex)
        {
            return null;
        }

        /**
         * There is only one column, so columnIndex is ignored and the holder's text is shown.
         */
        public String getColumnText(Object element, int columnIndex)
        {
            return ((StringHolder)element).string;
        }

        public void addListener(ILabelProviderListener listener)
        {
        }

        public void dispose()
        {
        }

        public boolean isLabelProperty(Object element, String property)
        {
            // Tells the viewer that a change to the "string" property means the label must be
            // redrawn.
            return property.equals("string");
        }

        public void removeListener(ILabelProviderListener listener)
        {
        }
    }

    /**
     * Wraps each string in a mutable object so a cell edit can change the text in place. Because
     * it does not override equals, two rows with the same text stay distinct elements.
     */
    private class StringHolder
    {
        public String string;

        public StringHolder(String aString)
        {
            this.string = aString;
        }

    }

    private class StringCellModifier implements ICellModifier
    {
        StringListEditor editor;

        public StringCellModifier(StringListEditor aEditor)
        {
            this.editor = aEditor;
        }

        /**
         * Every row is editable.
         */
        public boolean canModify(Object element, String property)
        {
            return true;
        }

        public Object getValue(Object element, String property)
        {
            if (property.equals("string"))
            {
                return ((StringHolder)element).string;
            }

            return null;
        }

        /**
         * The viewer may pass the table Item instead of the element, so the Item is unwrapped to
         * its data first. The new text is then written into the holder and the editor refreshes.
         */
        public void modify(Object element, String property, Object value)
        {
            if (property.equals("string"))
            {
                if (element instanceof Item)
                {
                    element = ((Item)element).getData();
                }

                if (element instanceof StringHolder)
                {
                    ((StringHolder)element).string = (String)value;
                    this.editor.refreshElement(element);
                }
            }
        }
    }
}
