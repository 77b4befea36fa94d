/*
 * Editable list of strings, shown in a single-column table with Add, Remove, Up and Down buttons.
 * Each string is wrapped in a StringHolder inside stringArray, and that same list is the viewer's
 * input. Each button handler changes stringArray by index and then refreshes the viewer. In-place
 * cell edits go through StringCellModifier, which writes the new text into the holder.
 * setStringArray and getStringArray convert between plain String lists and the holder list.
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
	private TableViewer stringViewer;
	private Button upButton;
	private Button downButton;
	private Button removeButton;
	private Button addButton;
	/**
	 * The viewer's input is this same list object, so calling refresh shows changes to it without
	 * setting the input again.
	 */
	private ArrayList stringArray = new ArrayList();
	private String addDialogTitle;
	private String addDialogLabel;
    
	public StringListEditor(Composite parent, int style, String aAddDialogTitle, String aAddDialogLabel)
    {
        super(parent, style);
        
        addDialogTitle = aAddDialogTitle;
        addDialogLabel = aAddDialogLabel;
		
		RowLayout mainLayout = new RowLayout(SWT.HORIZONTAL);
        mainLayout.marginLeft = 0;
        mainLayout.marginTop = 0;
        mainLayout.marginRight = 0;
        mainLayout.marginBottom = 0;
        setLayout(mainLayout);
		
		stringViewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
		
		Table baseTable = stringViewer.getTable();
		// Gives the table a fixed preferred size of 200 by 150 pixels.
		RowData rowData = new RowData(200, 150);
		baseTable.setLayoutData(rowData);		
		
		Composite buttonColumn = new Composite(this, SWT.NONE);
        RowLayout buttonLayout = new RowLayout(SWT.VERTICAL);
        // fill makes every button in the vertical column the same width.
        buttonLayout.fill = true;
		buttonLayout.marginLeft = 0;
		buttonLayout.marginTop = 0;
		buttonLayout.marginRight = 0;
		buttonLayout.marginBottom = 0;
		buttonColumn.setLayout(buttonLayout);
        
		addButton = new Button(buttonColumn, SWT.PUSH);
		addButton.setText(Messages.getString("StringListEditor.AddButtonLabel"));
        addButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
				handleAddButton();
            }
        });
		
		removeButton = new Button(buttonColumn, SWT.PUSH);
		removeButton.setText(Messages.getString("StringListEditor.RemoveButtonLabel"));
        removeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
				handleRemoveButton();
            }
        });
		
		upButton = new Button(buttonColumn, SWT.PUSH);
		upButton.setText(Messages.getString("StringListEditor.UpButtonLabel"));
        upButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
				handleUpButton();
            }
        });

		downButton = new Button(buttonColumn, SWT.PUSH);
		downButton.setText(Messages.getString("StringListEditor.DownButtonLabel"));
        downButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
				handleDownButton();
            }
        });

		// The single column is kept 5 pixels narrower than the table's bounds each time the table
		// is resized.
		final TableColumn column = new TableColumn(baseTable, SWT.LEFT);
		baseTable.addControlListener(new ControlListener() {
			public void controlMoved(ControlEvent e) {}
			
			public void controlResized(ControlEvent e) {
				column.setWidth(baseTable.getBounds().width - 5);
			}
		});
		
		baseTable.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent selectionEvent) {
				enableButtons();
			}

			public void widgetDefaultSelected(SelectionEvent selectionEvent)
			{
				enableButtons();
			}
		});
		
		// "string" is the property name that the cell modifier and the label provider check. Edits
		// for any other property are ignored.
		stringViewer.setColumnProperties(new String[] { "string" });
		stringViewer.setCellEditors(new CellEditor[] {new TextCellEditor(stringViewer.getTable())});
		stringViewer.setCellModifier(new StringCellModifier(this));
		stringViewer.setContentProvider(new StringListContentProvider());
		stringViewer.setLabelProvider(new StringListLabelProvider());
		// setInput comes after setContentProvider because the provider receives the list through
		// inputChanged.
		stringViewer.setInput(stringArray);
		
		enableButtons();
    }
	
	/**
	 * The buttons depend only on whether a row is selected. Up on the first row and Down on the
	 * last row stay enabled, and their handlers then do nothing.
	 */
	protected void enableButtons()
	{
		boolean hasSel = !stringViewer.getSelection().isEmpty();
		
		removeButton.setEnabled(hasSel);
		upButton.setEnabled(hasSel);
		downButton.setEnabled(hasSel);
	}

    /**
     * Replaces the displayed strings with the elements of the given list.
     */
    public void setStringArray(ArrayList aStringArray)
    { 
		// Each element is cast to String, so a non-String element throws ClassCastException. A
		// null list throws NullPointerException.
		stringArray.clear();
		Iterator iterator = aStringArray.iterator();
		while (iterator.hasNext())
		{
			stringArray.add(new StringHolder((String)iterator.next()));
		}
		
		stringViewer.refresh();
    }

    /**
     * Returns the displayed strings as a new list.
     */
    public ArrayList getStringArray()
    {
        // Builds a new list, so changes to the returned list do not affect the editor.
        ArrayList outArray = new ArrayList();
        
		Iterator iterator = stringArray.iterator();
		while (iterator.hasNext())
		{
			outArray.add(((StringHolder)iterator.next()).string);
		}      
        
        return outArray;       
    }
	
	protected void handleAddButton()
	{
		// Returning "" for empty input marks the input invalid, which keeps OK disabled without
		// showing any message text.
		InputDialog inputDialog = new InputDialog(getShell(), addDialogTitle, addDialogLabel, null, new IInputValidator() {
			public String isValid(String newText)
			{
				// String must not be empty
				if (newText.length() == 0)
					return "";
				return null;
			}
		});
		
		if (inputDialog.open() == InputDialog.OK)
		{
			StringHolder newHolder = new StringHolder(inputDialog.getValue());
			// The new entry is appended at the end.
			stringArray.add(newHolder);
			stringViewer.refresh();
			enableButtons();
		}
	}
	
	protected void handleRemoveButton()
	{
		int index = stringViewer.getTable().getSelectionIndex();
        if (index != -1)
		{
			// A table row index equals its list index because the content provider returns the
			// list in order and no sorter is set.
			stringArray.remove(index);
			stringViewer.refresh();
			enableButtons();
		}
	}
	
	protected void handleUpButton()
	{
		int index = stringViewer.getTable().getSelectionIndex();
        // index > 0 excludes both the top row and -1, meaning no selection. For example, the entry
        // at index 2 is removed and inserted again at 1.
        if (index > 0)
        {
            Object moveObj = stringArray.get(index);
            stringArray.remove(index);
            stringArray.add(index-1, moveObj);
            stringViewer.refresh();
        }
	}
	
	protected void handleDownButton()
	{
		int index = stringViewer.getTable().getSelectionIndex();
        // This excludes no selection and the last row. With 3 entries, index 2 fails the check
        // because 2 < 2 is false.
        if (index != -1 && index < stringArray.size() - 1)
        {
            Object moveObj = stringArray.get(index);
            stringArray.remove(index);
            stringArray.add(index+1, moveObj);
            stringViewer.refresh();
        }
	}

    /**
     * The element is ignored and the whole viewer is refreshed.
     */
    public void refreshElement(Object element)
    {
        stringViewer.refresh();
    }

	public void dispose()
	{
		super.dispose();
	}
    
    /**
     * Keeps the input list it receives in inputChanged. getElements returns an array snapshot of
     * that list.
     */
    private class StringListContentProvider implements IStructuredContentProvider
	{
		ArrayList array = null;
		
		StringListContentProvider() {}

		public Object[] getElements(Object inputElement)
		{
			return array.toArray();
		}

		public void dispose() {}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
			array = (ArrayList)newInput;
		}
	}
	
    private class StringListLabelProvider implements ITableLabelProvider
	{
		StringListLabelProvider() {}
		
		public Image getColumnImage(Object element, int columnIndex)
		{
			return null;
		}
		
		public String getColumnText(Object element, int columnIndex)
		{
			// The columnIndex argument is ignored because there is only one column.
			return ((StringHolder)element).string;
		}
		
		public void addListener(ILabelProviderListener listener) {}

		public void dispose() {}

		public boolean isLabelProperty(Object element, String property)
		{
			// A change to "string" tells the viewer to update the label.
			return property.equals("string");
		}

		public void removeListener(ILabelProviderListener listener) {}

	}

    /**
     * A mutable wrapper lets a cell edit change an entry in place. Holders compare by identity, so
     * equal strings stay separate rows.
     */
    private class StringHolder
	{
		public String string;
		
		public StringHolder(String aString)
		{
			string = aString;
		}
	}
	
	private class StringCellModifier implements ICellModifier
	{
		StringListEditor editor;
		
		public StringCellModifier(StringListEditor aEditor)
		{
			editor = aEditor;
		}
		
		public boolean canModify(Object element, String property)
		{
			// Every cell can be edited.
			return true;
		}

		public Object getValue(Object element, String property)
		{
			if (property.equals("string"))
				return ((StringHolder)element).string;
			
			return null;
		}

		public void modify(Object element, String property, Object value)
		{
			if (property.equals("string"))
			{
				// The viewer may pass the table Item instead of the element, so the StringHolder
				// is taken from the item's data.
				if (element instanceof Item)
				{
					element = ((Item)element).getData();
				}
				if (element instanceof StringHolder)
				{
					((StringHolder)element).string = (String)value;
					editor.refreshElement(element);
				}
			}
		}
		
	}
}
