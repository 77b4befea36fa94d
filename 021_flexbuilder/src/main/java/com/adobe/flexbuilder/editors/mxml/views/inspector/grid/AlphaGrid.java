package com.adobe.flexbuilder.editors.mxml.views.inspector.grid;

import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.AttributeItem;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.ColorAttribute;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.IAttributeHolder;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.IPropertiesModel;
import com.adobe.flexbuilder.editors.mxml.views.inspector.view.EditorActions;
import com.adobe.flexbuilder.editors.mxml.views.inspector.view.IAttributesPanel;

import java.util.Arrays;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * This displays the Alphabetical Grid for use with the Inspector.
 */
public class AlphaGrid implements IAttributesPanel
{
	/**
	 * Column indexes must match the order the two TableColumns are created in the constructor and
	 * the "name", "value" column properties.
	 */
	private static final int column_Name = 0;
	private static final int column_Value = 1;
	private static final int index_Undefined = -1;
	
	private Table myTable;
	private TableViewer myTableViewer;
	private AttributeGridElement myFirstElement;
	private Image mySizeImage;
	private EditorActions myEditorActions;
	private AlphaLabelProvider myLabelProvider;
	
	/**
	 * Holds a top row to restore once a list long enough to contain it arrives; index_Undefined
	 * means nothing is pending.
	 */
	private int mySavedTopIndex = index_Undefined;
	
	/**
	 * ContentProvider for this viewer
	 */
	private class AlphaContentProvider implements IStructuredContentProvider
	{
		private AttributeItem[] myDisplayAttributes;
		
		/**
		 * Constructor
		 */
		AlphaContentProvider()
		{
		}
		
		/**
		 * @see IStructuredContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object parent)
		{
			if (myDisplayAttributes == null)
			{
				return new Object[0];
			}
			
			// Fresh wrappers are built on every call, so row identity (and myFirstElement) changes
			// each time the viewer refreshes.
			AttributeGridElement[] elements = new AttributeGridElement[myDisplayAttributes.length];
			
			for (int i = 0; i < myDisplayAttributes.length; i++)
			{
				elements[i] = new AttributeGridElement(myDisplayAttributes[i]);
			}
			
			// Sort and remember the first element
			myFirstElement = null;
			if (elements.length > 0)
			{
				// Rows are ordered by tag name through AttributeGridElement.compareTo; the first
				// row after sorting is the one that carries the size image.
				Arrays.sort(elements);
				
				myFirstElement = elements[0];
			}
			
			return elements;
		}
		
		/**
		 * @see IStructuredContentProvider#dispose()
		 */
		public void dispose()
		{
		}
		
		/**
		 * @see IStructuredContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
		 * java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
			// The input must be an AttributeItem array or null; any other type throws a
			// ClassCastException here.
			myDisplayAttributes = (AttributeItem[]) newInput;
		}
	}
	
	/**
	 * Label Provider for local use
	 */
	private class AlphaLabelProvider extends LabelProvider implements ITableLabelProvider
	{
		/**
		 * Constructor
		 */
		AlphaLabelProvider()
		{
		}
		
		/**
		 * @see ITableLabelProvider#getColumnText(java.lang.Object, int)
		 */
		public String getColumnText(Object obj, int index)
		{
			if (!(obj instanceof AttributeGridElement))
			{
				return "";
			}
			
			AttributeGridElement element = (AttributeGridElement) obj;
			
			if (index == column_Name)
			{
				return element.getName();
			}
			else if (index == column_Value)
			{
				return element.getValueString();
			}
			
			return "";
		}
		
		/**
		 * @see ITableLabelProvider#getColumnImage(java.lang.Object, int)
		 */
		public Image getColumnImage(Object obj, int index)
		{
			if (!(obj instanceof AttributeGridElement))
			{
				return null;
			}
			
			AttributeGridElement element = (AttributeGridElement) obj;
			Image theImage = null;
			if (index == column_Name)
			{
				// Identity comparison works because myFirstElement is set in the same getElements
				// pass that produced the row objects.
				if (element == myFirstElement)
				{
					// The first row carries the size image
					theImage = mySizeImage;
				}
			}
			else if (index == column_Value)
			{
				if (!element.hasValidValue())
				{
					theImage = FlexImageDatabase.get("inspector/InvalidValue.gif");
				}
				// Format 7 is the color format
				else if (element.getValueFormat() == 7
						&& element.getAttribute().valueIsSpecified())
				{
					// Get the image from cache, or make it
					RGB colorValue = ((ColorAttribute) element.getAttribute()).getColorValue();
					
					// Swatches are cached per label provider and colour, so each distinct RGB
					// makes only one image; AlphaGrid.dispose releases them.
					theImage = FlexImageDatabase.getTemporaryImage(this, colorValue);
					if (theImage == null)
					{
						theImage = ColorStyleCellEditor.makeColorSwatchImage(colorValue);
						FlexImageDatabase.registerTemporaryImage(this, colorValue, theImage);
					}
				}
			}
			return theImage;
		}
	}
	
	/**
	 * A cell modifier for the Alpha grid. A cell modifier is used by the table viewer to get values for cells and to
	 * set values for cells.
	 */
	private class AlphaCellModifier extends ValueCellModifier
	{
		// cache the item index in canModify, and use it in modify
		private int myItemIndex = -1;
		private TableItem myTableItem;
		private Image myItemImage;
		
		/**
		 * Constructor
		 * 
		 * @param inModel - model of inspector data sets
		 * @param inEditorActions - provides MXML text for styles
		 */
		public AlphaCellModifier(IPropertiesModel inModel, EditorActions inEditorActions)
		{
			// Must wait until the Table is defined
			super(inModel, myTableViewer.getTable(), myTableViewer.getTable().getItemHeight(), inEditorActions);
			
			// Get our cell editors.
			myTableViewer.setCellEditors(getCellEditors());
		}
		
		/**
		 * If this cell is editable.
		 */
		public boolean canModify(Object inElement, String property)
		{
			boolean modifiable = super.canModify(inElement, property);
			if (modifiable)
			{
				// Cell editors are fetched again for every edit, because the editor can depend on
				// the row being edited.
				myTableViewer.setCellEditors(getCellEditors());
				
				// Find out the index we started editing on for use in modify()
				myItemIndex = myTable.getSelectionIndex();
				
				// Remember the TableItem we started editing on
				myTableItem = myTable.getItem(myItemIndex);
				
				// The image may be swapped out for editing, note it to restore
				myItemImage = myTableItem.getImage(column_Value);
				
				if (myItemImage != null)
				{
					// The value column image is cleared while the editor is open and put back in
					// modify.
					myTableItem.setImage(column_Value, null);
				}
			}
			return modifiable;
		}
		
		/**
		 * @see ValueCellModifier#modify(java.lang.Object, java.lang.String, java.lang.Object)
		 */
		public void modify(Object element, String property, Object value)
		{
			// Returning here also leaves the cached item, index and image in place, so the removed
			// image is not restored on this path.
			if (value == null)
			{
				// A null value does not allow the edit to proceed
				return;
			}
			// We are no longer editing so restore the invalid image
			if ((myTableItem != null) && (myItemImage != null))
			{
				myTableItem.setImage(column_Value, myItemImage);
			}
			
			myTableItem = null;
			myItemIndex = -1;
			myItemImage = null;
			
			super.modify(element, property, value);
		}
		
		/**
		 * Handle key traverses for moving between values
		 */
		public void keyTraversed(TraverseEvent e)
		{
			// Tab moves forward and wraps from the last row to row 0; any other traversal moves
			// back and wraps from row 0 to the last. For example, with 5 rows, Tab on row 4 goes
			// to row 0.
			int editIndex = myItemIndex;
			if (e.detail == SWT.TRAVERSE_TAB_NEXT)
			{
				editIndex++;
				if (editIndex > myTable.getItemCount() - 1)
				{
					editIndex = 0;
				}
			}
			else
			{
				editIndex--;
				if (editIndex < 0)
				{
					editIndex = myTable.getItemCount() - 1;
				}
			}
			
			myTable.setSelection(editIndex);
			doEditSelection();
		}
	}
	
	/**
	 * A Listener for showing Tooltips. This relies on Eclipse to do the hover detection. When the toolTip is supposed
	 * to be displayed, we determine the correct text for it from the table item under the mouse; any mouse movement
	 * clears it again.
	 */
	private class ToolTipManager extends MouseTrackAdapter implements MouseMoveListener
	{
		/**
		 * Constructor
		 */
		public ToolTipManager()
		{
			// Add a mouse tracking listener for hover and exit
			myTable.addMouseTrackListener(this);
			
			// Add a mouse move listener for clearing the Tooltip
			myTable.addMouseMoveListener(this);
			
			// Start with an empty Tooltip
			myTable.setToolTipText("");
		}
		
		/**
		 * @see MouseTrackAdapter#mouseHover(org.eclipse.swt.events.MouseEvent)
		 */
		public void mouseHover(MouseEvent inEvent)
		{
			String tipMessage = "";
			// Hover text is only set when the pointer lies inside the value column image of an
			// invalid row, which is where the invalid marker is drawn.
			TableItem item = myTable.getItem(new Point(inEvent.x, inEvent.y));
			
			if (item != null)
			{
				Object data = item.getData();
				if (data instanceof AttributeGridElement)
				{
					AttributeGridElement ageTableItem = (AttributeGridElement) data;
					AttributeItem attribute = ageTableItem.getAttribute();
					
					if (attribute != null)
					{
						String invalidMessage = attribute.getReasonForInvalidity();
						if (invalidMessage != null)
						{
							Rectangle warningBounds = item.getImageBounds(column_Value);
							if (warningBounds.contains(inEvent.x, inEvent.y))
							{
								tipMessage = invalidMessage;
							}
						}
					}
				}
			}
			
			// Set (or blank out) the Tooltip
			myTable.setToolTipText(tipMessage);
		}
		
		/**
		 * @see MouseTrackAdapter#mouseExit(org.eclipse.swt.events.MouseEvent)
		 */
		public void mouseExit(MouseEvent inEvent)
		{
			// Regardless of whether we were on the item or not, hide the Tooltip
			myTable.setToolTipText("");
		}
		
		/**
		 * @see MouseMoveListener#mouseMove(org.eclipse.swt.events.MouseEvent)
		 */
		public void mouseMove(MouseEvent inEvent)
		{
			// If a tooltip is currently set, clear it
			if (!myTable.getToolTipText().equals(""))
			{
				// Hide the Tooltip now
				myTable.setToolTipText("");
			}
		}
	}
	
	/**
	 * Constructor
	 */
	public AlphaGrid(Composite inParent, IPropertiesModel inModel, EditorActions inEditorActions)
	{
		// Create the underlying SWT control
		// The Table for the Alpha grid
		myTable = new Table(inParent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		// FILL_BOTH plus vertical grab lets the table take all of the panel space.
		GridData tableGridData = new GridData(GridData.FILL_BOTH);
		tableGridData.grabExcessVerticalSpace = true;
		myTable.setLayoutData(tableGridData);
		myTable.setHeaderVisible(true);
		myTable.setLinesVisible(true);
		
		TableColumn column = new TableColumn(myTable, SWT.LEFT);
		column.setText(GridMessages.getString("GridMessages.Property"));
		column.setWidth(130);
		column = new TableColumn(myTable, SWT.LEFT);
		column.setText(GridMessages.getString("GridMessages.Value"));
		column.setWidth(78);
		
		// Create the viewer
		myTableViewer = new TableViewer(myTable);
		
		// Get the columns in place
		myTableViewer.setColumnProperties(new String[] { "name", "value" });
		
		// Add the Content Provider
		myTableViewer.setContentProvider(new AlphaContentProvider());
		
		// Add the Label Provider
		myLabelProvider = new AlphaLabelProvider();
		myTableViewer.setLabelProvider(myLabelProvider);
		
		// Hold the Editors Actions for use as we navigate values
		myEditorActions = inEditorActions;
		
		// Add the Cell Modifier. This provides the CellEditors
		myTableViewer.setCellModifier(new AlphaCellModifier(inModel, myEditorActions));
		
		// Giving the first row an image one pixel taller than the item height makes the Windows
		// table size its rows to fit it; this image is disposed in dispose().
		if (Platform.getOS().equals("win32"))
		{
			// The sizeImage is used on Windows to get the correct size for the table row
			mySizeImage = new Image(null, myTable.getItemHeight() + 1, myTable.getItemHeight() + 1);
		}
		// Add a traverse listener that disables traversal on Return
		myTable.addTraverseListener(new TraverseListener()
		{
			public void keyTraversed(TraverseEvent inEvent)
			{
				if (inEvent.detail == SWT.TRAVERSE_RETURN)
				{
					// Vetoing Return traversal keeps Enter inside the table, where
					// widgetDefaultSelected starts an edit.
					inEvent.doit = false;
				}
			}
		});
		
		// Add listeners for when the selection is invoked
		myTable.addSelectionListener(new SelectionAdapter()
		{
			public void widgetDefaultSelected(SelectionEvent inEvent)
			{
				doEditSelection();
			}
		});
		
		// Deal with keypad Enter on key pressed (Mac)
		myTable.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent inEvent)
			{
				doKeyPress(inEvent);
			}
		});
		
		// Set up listeners for setting the actions
		myTable.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent e)
			{
				if (myEditorActions != null)
				{
					myEditorActions.useDocumentActions();
				}
			}
			
			public void focusLost(FocusEvent e)
			{
			}
		});
		
		// Initialize our Tooltip Manager
		new ToolTipManager();
	}
	
	/**
	 * If possible, edit the currently selected element
	 */
	private void doEditSelection()
	{
		TableItem[] selectedItems = myTable.getSelection();
		if (selectedItems.length != 1)
		{
			return;
		}
		myTableViewer.editElement(selectedItems[0].getData(), column_Value);
	}
	
	/**
	 * Determine what key is pressed. This handles the Enter characters for edit.
	 */
	private void doKeyPress(KeyEvent inEvent)
	{
		// On Mac OS X keypad Enter is handled here, starting the edit on the key press.
		if (inEvent.character == SWT.CR && Platform.getOS().equals("macosx"))
		{
			// Handle Enter on Mac OS X (to edit)
			if (inEvent.keyCode == SWT.KEYPAD_CR)
			{
				doEditSelection();
			}
		}
	}
	
	/**
	 * @see IAttributesPanel#getControl()
	 */
	public Control getControl()
	{
		return myTable;
	}
	
	/**
	 * @see IAttributesPanel#setFocus()
	 */
	public void setFocus()
	{
		myTable.setFocus();
	}
	
	/**
	 * @see IAttributesPanel#setDisplayAttributeList(AttributeItem[])
	 */
	public void setDisplayAttributeList(AttributeItem[] inAttributes)
	{
		myTableViewer.setInput(inAttributes);
	}
	
	/**
	 * @see IAttributesPanel#switchDisplayAttributeList(AttributeItem[])
	 */
	public void switchDisplayAttributeList(AttributeItem[] inAttributes)
	{
		if (mySavedTopIndex == index_Undefined)
		{
			// The top row is captured only when none is pending, so a chain of switches returns to
			// the first saved position.
			mySavedTopIndex = myTable.getTopIndex();
		}
		myTableViewer.setInput(inAttributes);
		// A null input leaves the saved index pending, to be applied on a later non-null switch.
		if (inAttributes != null && mySavedTopIndex != index_Undefined)
		{
			myTable.setTopIndex(mySavedTopIndex);
			mySavedTopIndex = index_Undefined;
		}
	}
	
	/**
	 * @see IAttributesPanel#updateAttribute(IAttributeHolder)
	 */
	public void updateAttribute(IAttributeHolder inAttribute)
	{
		if (!(inAttribute instanceof AttributeGridElement))
		{
			// Update this specific AttributeItem
			// This is called from style transactor with default property on the style holder
			// We need to find which row has that as its style holder
			AttributeItem attr = inAttribute.getAttribute();
			TableItem[] tableItems = myTable.getItems();
			for (int i = 0; i < tableItems.length; i++)
			{
				// Every row's data is assumed to be an AttributeGridElement, and the match uses
				// attribute identity. When nothing matches, the call has no effect.
				AttributeGridElement itemData = (AttributeGridElement) tableItems[i].getData();
				if (attr == itemData.getAttribute())
				{
					myTableViewer.update(itemData, null);
					return;
				}
			}
			return;
		}
		myTableViewer.update(inAttribute, null);
	}
	
	/**
	 * @see IAttributesPanel#applyEditorValue()
	 */
	public void applyEditorValue()
	{
		if (myTableViewer.isCellEditorActive())
		{
			CellEditor theCellEditor = myTableViewer.getCellEditors()[column_Value];
			if (theCellEditor.isDirty())
			{
				Object cellValue = theCellEditor.getValue();
				if (cellValue != null)
				{
					// Applies a pending edit to the selected row before editing is cancelled, so
					// it is not lost. A null value is skipped, the same way modify would ignore
					// it.
					myTableViewer.getCellModifier().modify(myTable.getSelection()[0], "value", cellValue);
				}
			}
			myTableViewer.cancelEditing();
		}
	}
	
	/**
	 * @see IAttributesPanel#saveSettings(IDialogSettings)
	 */
	public void saveSettings(IDialogSettings inSettings)
	{
		if (myTable != null)
		{
			TableColumn[] columns = myTable.getColumns();
			inSettings.put("AlphaCol0Width", columns[0].getWidth());
			inSettings.put("AlphaCol1Width", columns[1].getWidth());
			inSettings.put("AlphaTopIndex", myTable.getTopIndex());
		}
	}
	
	/**
	 * @see IAttributesPanel#restoreSettings(IDialogSettings)
	 */
	public void restoreSettings(IDialogSettings inSettings)
	{
		if (myTable != null)
		{
			TableColumn[] columns = myTable.getColumns();
			String zeroWidth = inSettings.get("AlphaCol0Width");
			if (zeroWidth != null)
			{
				// Integer.valueOf throws NumberFormatException if a stored value is not a number.
				columns[0].setWidth(Integer.valueOf(zeroWidth));
			}
			String oneWidth = inSettings.get("AlphaCol1Width");
			if (oneWidth != null)
			{
				columns[1].setWidth(Integer.valueOf(oneWidth));
			}
			
			String topIndex = inSettings.get("AlphaTopIndex");
			if (topIndex != null)
			{
				int desiredTop = Integer.valueOf(topIndex);
				int itemCount = myTable.getItemCount();
				// Handle the bottom before the top, in case changing top changes bottom
				if (desiredTop > myTable.getTopIndex())
				{
					int tableHeight = myTable.getSize().y - myTable.getHeaderHeight();
					int rowCount = tableHeight / myTable.getItemHeight();
					int desiredBottom = desiredTop + rowCount - 1;
					if (desiredBottom >= 0 && desiredBottom < itemCount)
					{
						myTable.showItem(myTable.getItem(desiredBottom));
					}
				}
				if (desiredTop >= 0 && desiredTop < itemCount)
				{
					myTable.showItem(myTable.getItem(desiredTop));
					mySavedTopIndex = index_Undefined;
				}
				else
				{
					// An index outside the current rows is kept for switchDisplayAttributeList,
					// which applies it once a list is loaded.
					mySavedTopIndex = desiredTop;
				}
			}
		}
	}
	
	/**
	 * If we have something to dispose, do so
	 */
	public void dispose()
	{
		if ((mySizeImage != null) && !mySizeImage.isDisposed())
		{
			mySizeImage.dispose();
		}
		// If we have any temporary images left in the cache, get rid of them so they are not lost in the display cache
		// Or orphaned when this object is cleaned up.
		FlexImageDatabase.disposeTemporaryImages(myLabelProvider);
	}
}
