/*
 * A table-based editor for an ordered list of strings, with Add, Remove, Up and Down buttons and
 * in-place cell editing. Each string is wrapped in a mutable StringHolder kept in stringArray, and
 * that same list is the viewer's input. Button handlers and the cell modifier change the list or a
 * holder directly and then call refresh, which makes the content provider re-read the list.
 * setStringArray loads a copy of the strings, and getStringArray returns them unwrapped in table
 * order.
 */
package com.adobe.flexbuilder.mxml.editor.views.components.inserters;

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
	//**********************************************************************
	// Private Variables
	//**********************************************************************
	private TableViewer stringViewer;
	private Button upButton;
	private Button downButton;
	private Button removeButton;
	private Button addButton;
	
	/**
	 * Backing list and viewer input; the content provider keeps this exact reference, so it must
	 * be changed in place, never replaced. Holders use identity equality, so duplicate strings
	 * still stay distinct table rows.
	 */
	private ArrayList<StringHolder> stringArray = new ArrayList<StringHolder>();
	
	private String addDialogTitle;
	private String addDialogLabel;

	//**********************************************************************
	// Constructor
	//**********************************************************************
	
	public StringListEditor(Composite parent, int style, 
	                        String addDialogTitle, String addDialogLabel)
	{
		// Super
		super(parent, style);
		
		// Save parameters
		this.addDialogTitle = addDialogTitle;
		this.addDialogLabel = addDialogLabel;		
		
		// Create a layout
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		rowLayout.marginLeft = 0;
		rowLayout.marginTop = 0;
		rowLayout.marginRight = 0;
		rowLayout.marginBottom = 0;
		setLayout(rowLayout);
		
		// Create the string list
		stringViewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
		final Table table = stringViewer.getTable();
		
		// Create layout for viewer
		RowData rowData = new RowData(200, 150);
		table.setLayoutData(rowData);
		
		// Create buttons for this columns
		Composite rightColumn = new Composite(this, SWT.NONE);
		RowLayout rightColumnLayout = new RowLayout(SWT.VERTICAL);
		rightColumnLayout.fill=true;
		rightColumnLayout.marginLeft = 0;
		rightColumnLayout.marginTop = 0;
		rightColumnLayout.marginRight = 0;
		rightColumnLayout.marginBottom = 0;
		rightColumn.setLayout(rightColumnLayout);
		
		// Add
		addButton = new Button(rightColumn, SWT.PUSH);
		addButton.setText(Messages.getString("StringListEditor.AddButtonLabel"));
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleAddButton();
		}});
		
		// Remove
		removeButton = new Button(rightColumn, SWT.PUSH);
		removeButton.setText(Messages.getString("StringListEditor.RemoveButtonLabel"));
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleRemoveButton();
		}});
		
		// Up
		upButton = new Button(rightColumn, SWT.PUSH);
		upButton.setText(Messages.getString("StringListEditor.UpButtonLabel"));
		upButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleUpButton();
		}});
		
		// Down
		downButton = new Button(rightColumn, SWT.PUSH);
		downButton.setText(Messages.getString("StringListEditor.DownButtonLabel"));
		downButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleDownButton();
		}});
		
		// Fix the column to be resized with the table, plus a bit of buffer so it is not quite flush
		final TableColumn column = new TableColumn(table, SWT.LEFT);

		// Keeps the single column 5 pixels narrower than the table whenever it resizes, e.g. a
		// 200-pixel table gets a 195-pixel column.
		table.addControlListener( new ControlListener()
		{
			public void controlMoved(ControlEvent e) {}
			public void controlResized(ControlEvent e) 
			{
				int width = table.getBounds().width;
				column.setWidth(width-5);
			}
		});
		
		// Keep the enabled state of the remove, up and down buttons in-step
		table.addSelectionListener(new SelectionListener()
		{
			// Both plain and default selection re-evaluate the buttons, so Remove, Up and Down are
			// enabled only while a row is selected.
			public void widgetDefaultSelected(SelectionEvent e)
			{
				enableButtons();
			}

			public void widgetSelected(SelectionEvent e)
			{
				enableButtons();
			}
		});
		
		// Setup the column and cell editor
		stringViewer.setColumnProperties(new String[] {"string" });
		
		// Set the cell editors
		TextCellEditor textEditor = new TextCellEditor(stringViewer.getTable());
		// The single text editor lines up with the single "string" column property, which the cell
		// modifier checks.
		CellEditor[] cellEditors = new CellEditor[] { textEditor };
		stringViewer.setCellEditors(cellEditors);
		
		// Set up the cell modifier
		stringViewer.setCellModifier(new StringCellModifier(this));

		// Set up the content and label providers and then force a data repaint
		stringViewer.setContentProvider(new StringListContentProvider());
		stringViewer.setLabelProvider(new StringListLabelProvider());		
		// Setting the input after both providers are in place makes inputChanged hand stringArray
		// to the content provider before the first getElements call.
		stringViewer.setInput(stringArray);
		
		// Enable the buttons
		enableButtons();
	}
	
	/**
	 * Up and Down are enabled for any selection, including the first or last row; their handlers
	 * ignore moves past either end.
	 */
	protected void enableButtons()
	{
		boolean hasSel = !stringViewer.getSelection().isEmpty();
		removeButton.setEnabled(hasSel);
		upButton.setEnabled(hasSel);
		downButton.setEnabled(hasSel);
	}
	
	//**********************************************************************
	// Public Methods
	//**********************************************************************
		
	public void setStringArray(ArrayList<String> aStringArray)
	{
		// Clears and refills the existing list rather than swapping it, because the content
		// provider holds this list.
		stringArray.clear();
		for (Iterator<String> iterator = aStringArray.iterator(); iterator.hasNext();)
		{
			String string = iterator.next();
			stringArray.add(new StringHolder(string));
		}
		// Need to call refresh or this will not be updated
		stringViewer.refresh();
	}
	
	/**
	 * Builds a new list each call, so changes to the result don't reach the editor.
	 */
	public ArrayList<String> getStringArray()
	{
		ArrayList<String> outArray = new ArrayList<String>();
		for (Iterator<StringHolder> iterator = stringArray.iterator(); iterator.hasNext();)
		{
			StringHolder holder = iterator.next();
			outArray.add(holder.string);
		}
		
		return outArray;
	}
	
	//**********************************************************************
	// Protected Methods
	//**********************************************************************
	
	protected void handleAddButton()
	{
		// The dialog starts empty because the initial value is null, and OK is accepted only once
		// the validator allows the text.
		InputDialog dialog = new InputDialog(this.getShell(), 
				this.addDialogTitle, this.addDialogLabel, null,
				new IInputValidator() {

					// Any non-null return counts as an error and keeps OK disabled, so an empty
					// string blocks empty entries, while null accepts the text.
					public String isValid(String newText) {

						// Return error code if field is empty, which dialog should interpret as "disable ok button"
						if (newText.length() == 0)
							return ""; //$NON-NLS-1$

						// Input must be acceptable
						return null;
					}
			
				});
		// New strings are always appended at the end; nothing is added on Cancel.
		if (dialog.open() == Window.OK)
		{
			StringHolder newHolder = new StringHolder(dialog.getValue());
			stringArray.add(newHolder);
			stringViewer.refresh();
			enableButtons();
		}
	}
	
	protected void handleRemoveButton()
	{
		// The table row index equals the list index because the content provider returns the list
		// in order and no sorter or filter is set.
		int index = stringViewer.getTable().getSelectionIndex();
		if (index == -1)
		{
			return;
		}

		// After the removal the selection may be gone, so the buttons are re-evaluated.
		stringArray.remove(index);
		stringViewer.refresh();
		enableButtons();
	}
	
	protected void handleUpButton()
	{
		int index = stringViewer.getTable().getSelectionIndex();
		// Covers both no selection (-1) and the top row (0).
		if (index <= 0)
		{
			return;
		}
		
		// Moves the holder one place earlier, e.g. index 2 in [a, b, c] gives [a, c, b].
		StringHolder moveObj = stringArray.get(index);
		stringArray.remove(index);
		stringArray.add(index-1, moveObj);
		stringViewer.refresh();
	}

	protected void handleDownButton()
	{
		int index = stringViewer.getTable().getSelectionIndex();
		// Skips when nothing is selected or the last row is selected, e.g. index 2 of a 3-item
		// list.
		if (index == -1 || index >= stringArray.size()-1)
		{
			return;
		}

		// Moves the holder one place later, e.g. index 0 in [a, b, c] gives [b, a, c].
		StringHolder moveObj = stringArray.get(index);
		stringArray.remove(index);
		stringArray.add(index+1, moveObj);
		stringViewer.refresh();
	}
	
	/**
	 * Refreshes the whole viewer; the element argument is not used.
	 */
	public void refreshElement(Object element) 
	{
		stringViewer.refresh();
	}

	@Override
	public void dispose()
	{
		super.dispose();
	}
		
	//**********************************************************************
	// Private Classes
	//**********************************************************************
	
	private class StringListLabelProvider implements ITableLabelProvider
	{
		public Image getColumnImage(Object element, int columnIndex)
		{
			return null;
		}

		/**
		 * There is only one column, so columnIndex is ignored and the holder's text is always
		 * shown.
		 */
		public String getColumnText(Object element, int columnIndex)
		{
			StringHolder holder = (StringHolder) element;
			return holder.string;
		}

		public void addListener(ILabelProviderListener listener)
		{
		}

		public void dispose()
		{
		}

		/**
		 * A change to the "string" property makes the viewer relabel the element.
		 */
		public boolean isLabelProperty(Object element, String property)
		{
			return property.equals("string"); //$NON-NLS-1$
		}

		public void removeListener(ILabelProviderListener listener)
		{
		}
	}
	
	private class StringListContentProvider implements IStructuredContentProvider
	{
		/**
		 * Stays null until the viewer calls inputChanged, so getElements depends on setInput
		 * having run first.
		 */
		ArrayList<?> array = null; 
		
		/**
		 * Returns a fresh array snapshot of the current list contents.
		 */
		public Object[] getElements(Object inputElement)
		{
			return array.toArray();
		}

		public void dispose()
		{
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
			array = (ArrayList<?>)newInput;
		}
		
	}
	
	/**
	 * Links the table's text cell editor to the StringHolder objects and writes edits straight
	 * into the shared list.
	 */
	private class StringCellModifier implements ICellModifier
	{
		StringListEditor editor = null;
		
		public StringCellModifier(StringListEditor aEditor)
		{
			super();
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
			if ( property.equals("string")) //$NON-NLS-1$
			{
				StringHolder holder = (StringHolder) element;
				return holder.string;
			}
			else
			{
				return null;
			}
		} 

		/**
		 * The viewer passes the table Item rather than the model element, so the holder is taken
		 * from its data before the text is replaced in place.
		 */
		public void modify(Object element, String property, Object value)
		{
			if ( property.equals("string")) //$NON-NLS-1$
			{
				if (element instanceof Item)
				{
					element = ((Item) element).getData();
				}
				
				if (element instanceof StringHolder)
				{
					StringHolder holder = (StringHolder) element;
					holder.string = (String) value;
					// The holder is updated in place, so stringArray already has the new text and
					// the refresh only redraws it.
					editor.refreshElement(element);
				}
			}
		} 
	}
	

	/**
	 * Mutable wrapper that lets in-place edits change a list entry and gives each row its own
	 * identity.
	 */
	private class StringHolder 
	{
		public String string;
		
		public StringHolder(String aString)
		{
			super();
			this.string = aString;
		}
	}

}
