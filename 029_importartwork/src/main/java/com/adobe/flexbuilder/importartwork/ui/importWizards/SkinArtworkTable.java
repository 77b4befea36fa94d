/*
 * Shows skin artwork items as checkable rows with three columns (name, style, part) and lets the
 * user edit the style and part of checked rows in place. A check mark decides whether a row's
 * style and part are shown and editable: unchecking blanks those two cells, and checking
 * re-renders them from the item. Check changes go to this class's own check-state listeners, and
 * the listener that initialize registers refreshes the row. Completed cell edits go to the modify
 * listeners. initialize must run before the viewer is used, because the cell modifier, label
 * provider, comparer and input are all set there, and the cell modifier reads the project field.
 */
package com.adobe.flexbuilder.importartwork.ui.importWizards;

import com.adobe.flexbuilder.importartwork.Messages;
import com.adobe.flexbuilder.importartwork.skins.ISkinArtworkItem;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckable;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

/**
 * This class represents the tableViewer for the skin artwork items
 */
public class SkinArtworkTable extends TableViewer implements ICheckable {

	/**
	 * These indices match the order in which createTable adds the three TableColumns and the order
	 * of the property names given to setColumnProperties.
	 */
	public static final int COLUMN_NAME_INDEX = 0;
	public static final int COLUMN_STYLE_INDEX = 1;
	public static final int COLUMN_PART_INDEX = 2;
	
	/**
	 * Column property names handed to setColumnProperties; the cell modifier receives one of these
	 * as its property argument, and keyTraversed compares against them to know which cell was
	 * being edited.
	 */
	public static final String COLUMN_NAME = "name"; //$NON-NLS-1$
	public static final String COLUMN_STYLE = "style"; //$NON-NLS-1$
	public static final String COLUMN_PART = "part"; //$NON-NLS-1$

	/**
	 * Kept by this class rather than by TableViewer; each listener is called inside SafeRunnable,
	 * so one listener that throws does not stop the others from running.
	 */
	private ListenerList checkStateListeners = new ListenerList();
	private ListenerList modifyListeners = new ListenerList(); 

	/**
	 * Builds the SWT table first, then the viewer on it, then configures it. The Table-only
	 * constructor below does not call initialize, so its callers must call it themselves.
	 */
	public SkinArtworkTable(Composite inParent, IProject project, ISkinArtworkItem[] skins) {
		this(createTable(inParent));
		initialize(project, skins);	
	}

	public SkinArtworkTable(Table table) {
		super(table);
	}
	
	/**
	 * According to SWT rules, we create the table then create the viewer
	 */
	protected static Table createTable(Composite inParent) {	
		// SWT.CHECK gives every row the check box that drives editing, and SWT.SINGLE keeps the
		// selection to one row, which canModify and applyEditorValue rely on when they read
		// getSelection()[0].
		Table t = new Table(inParent,SWT.BORDER | SWT.CHECK | SWT.SINGLE | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gdTable = new GridData(GridData.FILL_BOTH);
		gdTable.grabExcessVerticalSpace = true;
		t.setLayoutData(gdTable);
	
		t.setHeaderVisible(true);
		t.setLinesVisible(true);
		
		// Columns get no text or width here; initialize supplies the header text through
		// setColumnNames.
		new TableColumn(t, SWT.LEFT);		
		new TableColumn(t, SWT.LEFT);		
		new TableColumn(t, SWT.LEFT);		
		
		return t;
	}		
	
	
	/**
	 * One instance is shared by all three columns. Clicking the same column twice goes UP then
	 * DOWN and clears lastSortColumn, so a third click goes UP again; clicking a different column
	 * always starts with UP.
	 */
	private class TableColumnSelectionListener implements SelectionListener {
		private TableColumn lastSortColumn;

		public TableColumnSelectionListener(TableColumn initialColumn) {
			this.lastSortColumn = initialColumn;
		}

		public void widgetDefaultSelected(SelectionEvent e) {}

		public void widgetSelected(SelectionEvent e) {
			// Check marks live on the TableItem widgets, which the viewer can hand to different
			// elements when it re-sorts, so the checked set is saved first and restored by name
			// after the refresh.
			ISkinArtworkItem[] checkedItems = SkinArtworkTable.this.getCheckedItems();
			
			// flip sort direction if we select the same column
			SkinArtworkTable.this.getTable().setSortColumn((TableColumn) e.widget);
			if (this.lastSortColumn != null && this.lastSortColumn.equals(e.widget)) {
				SkinArtworkTable.this.getTable().setSortDirection(SWT.DOWN);
				this.lastSortColumn = null;
			}
			else {
				SkinArtworkTable.this.getTable().setSortDirection(SWT.UP);
				this.lastSortColumn = (TableColumn) e.widget;
			}

			SkinArtworkTable.this.refresh();
			SkinArtworkTable.this.setCheckedItems(checkedItems);
			SkinArtworkTable.this.refresh();
		}			
	}

	
	/**
	 * This class implements the Cell Modification for the Tree and its cells
	 */
	private class SkinTreeCellModifier extends SkinItemCellModifier {
		/**
		 * Edit state set in canModify when an editor opens, read by modify and keyTraversed, and
		 * cleared at the end of modify.
		 */
		private TableItem myTableItem;
		private String myProperty;
		private Image myItemImage;

		public SkinTreeCellModifier() {		
			// The superclass receives the project, so initialize has to assign the project field
			// before it constructs this modifier.
			super(SkinArtworkTable.this.getTable(), SkinArtworkTable.this.project);
			
			SkinArtworkTable.this.setCellEditors(getCellEditors());
		}
		
		/**
		 * Overriding canModify from the super class and providing an additional checking:
		 * If the item is not checked, skip it.
		 * If the item is checked, we need to re-create/prepare the cell editors
		 * 
		 * @return
		 * 		true if you can modify this item
		 */
		public boolean canModify(Object inElement, String inProperty) {
			// Unchecked rows are never editable. On a checked row, a click on the name column,
			// which the superclass refuses, opens the style editor instead, but this call still
			// returns false.
			boolean modifiable = super.canModify(inElement, inProperty);
			
			if (!SkinArtworkTable.this.getChecked(inElement)) {
				modifiable = false;				
			}
			// name column doesn't support bringing up an editor,
			// so we bring up the style editor instead.
			else if (!modifiable) {
				if (inProperty.equals(SkinArtworkTable.COLUMN_NAME)) {
					doEditSelection(COLUMN_STYLE_INDEX);
				}				
			}
			
			if (modifiable) {
				SkinArtworkTable.this.setCellEditors(getCellEditors());
				// Assumes the edited row is the single selected row; an empty selection would make
				// this index fail.
				myTableItem = (SkinArtworkTable.this.getTable().getSelection())[0];
				myProperty = inProperty;
				// Any image in the style column is stashed and removed while the editor is open,
				// and modify puts it back.
				myItemImage = myTableItem.getImage(1);
				if (myItemImage != null) {
					myTableItem.setImage(1,null);
				}
			}
			
			return modifiable;
		}			

		/**
		 * Writes an edited value into the item, then refreshes the row and notifies the modify
		 * listeners.
		 */
		public void modify(Object element, String property, Object value) {
			// check if value hasn't changed - user pressed Escape
			if (value == null) return;

			if ((myTableItem != null) && (myItemImage != null)) {
				myTableItem.setImage(1,myItemImage);
			}
			super.modify(element, property,value);
			// applyEditorValue passes the selected TableItem rather than the item, so the widget
			// is unwrapped to its data before the type check.
			if (element instanceof Item) {
				element = ((Item)element).getData();
			}

			// if the data object is a skin item, then update the item in the table UI with the set value.
			if (element instanceof ISkinArtworkItem) {
				updateItem(myTableItem,element);
				fireTableModifiedEvent((ISkinArtworkItem)element);
			}
				
			myTableItem = null;
			myItemImage = null;
			myProperty = null;
		}
		
		/**
		 * Tab from style opens part on the same row, and Tab from part opens style on the next
		 * checked row below. Any other traversal detail, such as TAB_PREVIOUS, goes from part to
		 * style on the same row, or from style to part on the nearest checked row above. Example:
		 * with rows 0 and 2 checked and row 1 unchecked, Tab in row 0's part skips row 1 and opens
		 * row 2's style.
		 */
		public void keyTraversed(TraverseEvent e) {
			TableItem currentItem = myTableItem;	
			TableItem editItem = null;
			int column = COLUMN_STYLE_INDEX;
							
			if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
				if (myProperty.equals(SkinArtworkTable.COLUMN_STYLE)) {
					editItem = currentItem;
					column = COLUMN_PART_INDEX;					
				} else if (myProperty.equals(SkinArtworkTable.COLUMN_PART)) {	
					int currentIndex = SkinArtworkTable.this.getTable().indexOf(currentItem);
					if (currentIndex != -1) {						
						currentIndex++;
						// Skips unchecked rows, since canModify refuses to edit them anyway.
						while(currentIndex < SkinArtworkTable.this.getTable().getItemCount() && (!SkinArtworkTable.this.getTable().getItem(currentIndex).getChecked()))
							currentIndex++;
						
						if (currentIndex != -1 && currentIndex < SkinArtworkTable.this.getTable().getItemCount()) {
							editItem = SkinArtworkTable.this.getTable().getItem(currentIndex);
							column = COLUMN_STYLE_INDEX;
						}
					}
				}
			} else {
				if (myProperty.equals(SkinArtworkTable.COLUMN_STYLE)) {
					int currentIndex = SkinArtworkTable.this.getTable().indexOf(currentItem);
					if (currentIndex != -1) {						
						currentIndex--;
						while(currentIndex >= 0 && (!SkinArtworkTable.this.getTable().getItem(currentIndex).getChecked()))
							currentIndex--;
						
						if (currentIndex != -1 && currentIndex >= 0) {
							editItem = SkinArtworkTable.this.getTable().getItem(currentIndex);
							column = COLUMN_PART_INDEX;
						}
					}
				} else if (myProperty.equals(SkinArtworkTable.COLUMN_PART)) {	
					editItem = currentItem;
					column = COLUMN_STYLE_INDEX;					
				}
			}
			
			if (editItem != null) {
				// select the target item and open its editor
				TableItem selection[] = new TableItem[1]; 
				selection[0] = editItem;
				// doEditSelection reads the selection, so the target row must be selected before
				// it is called.
				SkinArtworkTable.this.getTable().setSelection(selection);
				
				SkinArtworkTable.this.doEditSelection(column);
			} else {
				// With no further cell to move to, the traversal is allowed to go on normally, and
				// any pending value in the open editor is written back first.
				e.doit = true;
				int currentColumn = -1;
				if (myProperty.equals(SkinArtworkTable.COLUMN_STYLE)) {
					currentColumn = SkinArtworkTable.COLUMN_STYLE_INDEX;
				} else if (myProperty.equals(SkinArtworkTable.COLUMN_PART)) {	
					currentColumn = SkinArtworkTable.COLUMN_PART_INDEX;
				}
				SkinArtworkTable.this.applyEditorValue(currentColumn);
			}
		}
	}
		
	/**
	 * Label Providers for the Table items
	 */
	private class SkinArtworkItemLabelProvider extends LabelProvider implements ITableLabelProvider {
		/**
		 * Only the name column gets an icon, chosen by the item kind; any other kind, column or
		 * element gets no image.
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			if (element instanceof ISkinArtworkItem) {
				switch(columnIndex) {					
					case COLUMN_NAME_INDEX: // name column
						ISkinArtworkItem item = (ISkinArtworkItem)element;
						switch(item.getKind()) {						
							// KIND_SYMBOL, KIND_CLASS and KIND_BITMAP are the same codes used to pick the name
							// column title in initialize.
							case ISkinArtworkItem.KIND_SYMBOL: // movieclip image
								return FlexImageDatabase.get("movie_clip.gif"); //$NON-NLS-1$						
							case ISkinArtworkItem.KIND_CLASS: // movieclip class
								return FlexImageDatabase.get("symbol_class.gif");										 //$NON-NLS-1$						
							case ISkinArtworkItem.KIND_BITMAP: // bitmap image								
								return FlexImageDatabase.get("bitmap.gif"); //$NON-NLS-1$
							default:
								break;
						}
						break;
					case COLUMN_STYLE_INDEX: // style name
					case COLUMN_PART_INDEX: // part name
					default:
						break;
				}
			}
			return null;
		}

		/**
		 * Non-item elements and unknown column indices produce null text.
		 */
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof ISkinArtworkItem) {
				ISkinArtworkItem item = (ISkinArtworkItem)element;

				switch(columnIndex) {					
					case COLUMN_NAME_INDEX: // movieclip/file name						
						return item.getName();
					case COLUMN_STYLE_INDEX: // style
						return item.getFullStyleName();
					case COLUMN_PART_INDEX: // part
						return item.getPart(); 
					default:
						break;
				}
			}
			return null;
		}
		
	}
	
	/**
	 * Initializes the tableViewer with the skin items and some settings
	 */
	public void initialize(IProject project, ISkinArtworkItem[] skins) {
		// Assigned first because the SkinTreeCellModifier built below reads this field in its
		// constructor.
		this.project = project;
		
		// Order must match the COLUMN_*_INDEX constants.
		setColumnProperties(new String[]{SkinArtworkTable.COLUMN_NAME, SkinArtworkTable.COLUMN_STYLE, SkinArtworkTable.COLUMN_PART });
		
		// based on the kind of item inside the table, we set the column name
		String nameColumnText = ""; //$NON-NLS-1$
		// Only the first item's kind is examined; a null or empty array, or an unrecognised kind,
		// leaves the name header empty.
		if ( (skins != null) && ( skins.length > 0)) {
			if (skins[0].getKind() == ISkinArtworkItem.KIND_BITMAP) {
				nameColumnText = Messages.getString("SkinArtworkTable.image"); //$NON-NLS-1$			
			} else if (skins[0].getKind() == ISkinArtworkItem.KIND_CLASS) {
				nameColumnText = Messages.getString("SkinArtworkTable.class"); //$NON-NLS-1$
			} else if (skins[0].getKind() == ISkinArtworkItem.KIND_SYMBOL) {
				nameColumnText = Messages.getString("SkinArtworkTable.symbol"); //$NON-NLS-1$
			}
		}		
		
		setColumnNames(nameColumnText,Messages.getString("SkinArtworkTable.style"),Messages.getString("SkinArtworkTable.part")); //$NON-NLS-1$ //$NON-NLS-2$
		// resetDefaultChecked casts the cell modifier to SkinTreeCellModifier, so it depends on
		// this exact assignment.
		setCellModifier(new SkinTreeCellModifier());		
		setLabelProvider(new SkinArtworkItemLabelProvider());
		
		// we provide sorting based on the initial column first
		getTable().setSortColumn(this.getTable().getColumn(0));
		// This matches the starting state of the column listener below, so the first click on the
		// name column flips the order to DOWN.
		getTable().setSortDirection(SWT.UP);
		
		TableColumnSelectionListener tableColumnSelectionListener = new TableColumnSelectionListener(this.getTable().getColumn(0));				
		this.getTable().getColumn(SkinArtworkTable.COLUMN_NAME_INDEX).addSelectionListener(tableColumnSelectionListener);
		this.getTable().getColumn(SkinArtworkTable.COLUMN_STYLE_INDEX).addSelectionListener(tableColumnSelectionListener);
		this.getTable().getColumn(SkinArtworkTable.COLUMN_PART_INDEX).addSelectionListener(tableColumnSelectionListener);
		
		// the input is the array of skin items itself
		setContentProvider(new IStructuredContentProvider() {
			public void dispose() {}

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}

			public Object[] getElements(Object inputElement) {
				// The input must be an Object[]; setInput below always passes the copied skin item
				// array.
				return (Object[]) inputElement;
			}
		});
		this.getTable().addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent inEvent) {
				// With doit false, SWT delivers Return to the table as a key event instead of
				// traversing, so it does not trigger a dialog's default button.
				if (inEvent.detail == SWT.TRAVERSE_RETURN) {
					// we consume the return traversal
					inEvent.doit = false;
				}
			}			
		});
		
		// user dbl-click on an item, we ask if we need to edit a cell
		this.getTable().addSelectionListener( new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent inEvent) {
				// Default selection also fires on Return in the table; the style editor opens only
				// if exactly one skin item is selected.
				doEditSelection(COLUMN_STYLE_INDEX);								
			}	
		});
		
		// user key press event - return brings up the style editor, space toggles the check state
		this.getTable().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent inEvent) {
				doKeyPress(inEvent);
			}
		});
		
		// Every check event fired by this class goes through here, so the row's style and part
		// text always follows its check mark.
		addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				updateItemState(event.getElement());
			}
		});
		
		// Lets findItem and the sort-preserving code treat two skin items with the same name as
		// one element, and unwraps TableItems so a row widget can be looked up as if it were its
		// data.
		setComparer(new IElementComparer() {
			public boolean equals(Object firstElement, Object secondElement) {
				Object aValue = firstElement;
				Object bValue = secondElement;
				
				if (aValue instanceof TableItem) {
					aValue = ((TableItem)firstElement).getData();
				}
				
				if (bValue instanceof TableItem) {
					bValue = ((TableItem)secondElement).getData();
				}
				
				if (aValue instanceof ISkinArtworkItem & bValue instanceof ISkinArtworkItem) {
					return ((ISkinArtworkItem)aValue).getName().equals(((ISkinArtworkItem)bValue).getName());					
				}
				return (firstElement.equals(secondElement));
			}
			public int hashCode(Object element) {
				return element.hashCode();
			}
		});	
		
		// simple string comparator
		setComparator(new SkinTableViewerComparator(new Comparator() {
			// Locale-aware string ordering using the default locale's Collator.
			private Collator collator = Collator.getInstance();
			
			public int compare(Object o1, Object o2) {
				return collator.compare(o1, o2);
			}
			
		}));
		
		if (skins != null) {
			// A shallow copy: the array is new, but the items are the caller's, so edits change
			// the caller's objects.
			skinItems = new ISkinArtworkItem[skins.length];
			System.arraycopy(skins, 0, skinItems, 0, skins.length);	
			setInput(skinItems);
		} else {
			skinItems = new ISkinArtworkItem[0];
			setInput(skinItems);
		}
		
		// Runs after setInput because it walks the TableItems the input creates.
		resetDefaultChecked();
	}
	
	private ISkinArtworkItem[] skinItems;	
	private IProject project;
	
	
	/**
	 * Checks every valid item whose style is a known component and unchecks all others
	 */
	public void resetDefaultChecked() {
		// Sets checks directly on the widgets, which fires no check events, so each row is
		// refreshed explicitly below.
		TableItem[] children = getTable().getItems();
		for (int i = 0; i < children.length; i++) {
			TableItem item = children[i];
			// Assumes every row holds an ISkinArtworkItem.
			ISkinArtworkItem artworkItem = (ISkinArtworkItem)item.getData();
			if (artworkItem.validate().isOK()) {				
				SkinTreeCellModifier modifier = (SkinTreeCellModifier)this.getCellModifier();				
				if (modifier.isKnownComponent(artworkItem.getStyle())) {
					item.setChecked(true);
				} else {
					item.setChecked(false);
				}
			} else {
				item.setChecked(false);
			}						
			// Passes the TableItem itself; the comparer unwraps it to its data when findItem looks
			// it up.
			updateItemState(item);			
		}
	}
	
	/**
	 * Brings up a cell editor on the given column of the single selected item
	 */
	private void doEditSelection(int column) {				
		// Editing opens only for exactly one selected skin item; editElement then asks canModify,
		// which refuses unchecked rows.
		TableItem[] selectedItems = getTable().getSelection();
		if (selectedItems.length != 1)
			return;
		
		Object selectedElement = selectedItems[0].getData();
		if (!(selectedElement instanceof ISkinArtworkItem))
			return;
	
		this.editElement(selectedElement,column);
	}
	
	/**
	 * On keypad return (macOS) we edit the style of the selected item,
	 * on space we toggle the check state of the selected item
	 */
	private void doKeyPress(KeyEvent inEvent) {
		// Only the keypad Return key on macOS opens the style editor here.
		if (inEvent.character == SWT.CR && Platform.getOS().equals("macosx") && inEvent.keyCode == SWT.KEYPAD_CR) { //$NON-NLS-1$
			doEditSelection(SkinArtworkTable.COLUMN_STYLE_INDEX);
		} else if (inEvent.character == ' ') {
			TableItem[] selectedItems = getTable().getSelection();
			if (selectedItems.length <= 0)
				return;
			
			Object selectedElement = selectedItems[0].getData();
			if (!(selectedElement instanceof ISkinArtworkItem))
				return;
	
			// Setting the check from code raises no SWT selection event, so the check-state event
			// is fired by hand to keep the row text in step.
			selectedItems[0].setChecked(!selectedItems[0].getChecked());
			Object data = selectedItems[0].getData();
			if (data != null) {
				fireCheckStateChanged(new CheckStateChangedEvent(this,data,selectedItems[0].getChecked()));			
			}
		}
	}
	
	/**
	 * Based on an item change, we clear the style and part on a given row,
	 * or we update the selected item with the 'new' data.
	 */
	private void updateItemState(Object element) {
		// Unchecking blanks only the displayed cells; the item's style and part data are left as
		// they are.
		Widget w = findItem(element);
		if (w instanceof TableItem) {
			TableItem item = (TableItem)w;
			if (!item.getChecked()) {
				item.setText(COLUMN_STYLE_INDEX,""); //$NON-NLS-1$
				item.setText(COLUMN_PART_INDEX,""); //$NON-NLS-1$
			} else {
				updateItem(item,item.getData());
			}		
		}		
	}	

	
	public void saveSettings(IDialogSettings inSettings) {
		// this is not yet implemented
	}

	public void restoreSettings(IDialogSettings inSettings) {
		// this is not yet implemented
	}	
	
	/**
	 * Assumes the three columns that createTable adds; fewer columns would make these indices
	 * fail.
	 */
	public int[] getColumnWidths() {
		TableColumn[] columns = getTable().getColumns();
		return new int[] { columns[0].getWidth(), columns[1].getWidth(), columns[2].getWidth()}; 
	}
	
	public void setColumnWidths(int inWidth0, int inWidth1, int inWidth2) {
		TableColumn[] columns = getTable().getColumns();
		columns[0].setWidth(inWidth0); 
		columns[1].setWidth(inWidth1); 		
		columns[2].setWidth(inWidth2); 
	}	
	
	/**
	 * Arguments are in column order: name, style, part.
	 */
	public void setColumnNames(String inName0, String inName1, String inName2) {
		TableColumn[] columns = getTable().getColumns();			
		columns[0].setText(inName0); 
		columns[1].setText(inName1); 		
		columns[2].setText(inName2); 
	}	
	
	
	/**
	 * Writes a dirty, non-null editor value through the cell modifier and then closes the editor.
	 * The element passed is the selected TableItem, which modify unwraps. The property is looked
	 * up from the column index.
	 */
	public void applyEditorValue(int column) {
		if (isCellEditorActive()) {	
			CellEditor theCellEditor = getCellEditors()[column];
			if (theCellEditor.isDirty()) {
				Object cellValue = theCellEditor.getValue();
				if (cellValue != null) {					
					getCellModifier().modify(getTable().getSelection()[0],(String)this.getColumnProperties()[column],cellValue);
				}
			} 
			cancelEditing();
		}
	}
	
	public void addCheckStateListener(ICheckStateListener listener) {				 
		checkStateListeners.add(listener);
	}

	public void removeCheckStateListener(ICheckStateListener listener) {
		checkStateListeners.remove(listener);
	}
	
	/**
	 * getListeners returns a snapshot, so a listener may add or remove listeners while the event
	 * is being delivered.
	 */
	private void fireCheckStateChanged(final CheckStateChangedEvent event) {
		Object[] listeners = checkStateListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			final ICheckStateListener l = (ICheckStateListener) listeners[i];
			SafeRunnable.run(new SafeRunnable() {
				public void run() {
					l.checkStateChanged(event);
				}
			});
		}
	}	
	
	public void addModifyListener(ISkinTableModifyListener listener) {
		modifyListeners.add(listener);
	}

	public void removeModifyListener(ISkinTableModifyListener listener) {
		modifyListeners.remove(listener);
	}
	
	/**
	 * Called once per completed cell edit, after the row has been refreshed.
	 */
	private void fireTableModifiedEvent(final ISkinArtworkItem itemChanged) {
		final SkinTableModifyEvent event = new SkinTableModifyEvent(this,itemChanged);
		Object[] listeners = modifyListeners.getListeners();
		for (int i = 0; i < listeners.length; i++) {
			final ISkinTableModifyListener l = (ISkinTableModifyListener) listeners[i];			
			SafeRunnable.run(new SafeRunnable() {
				public void run() {
					l.tableModified(event);
				}
			});			
		}
	}	
	
	
	/**
	 * Call the check listeners on the element after a check selection. 
	 */
	public void handleSelect(SelectionEvent event) {
		// A click on a row's check box arrives as a selection event with detail CHECK; the viewer
		// handles it first, then check listeners are told the new state.
		if(event.detail == SWT.CHECK) {
			super.handleSelect(event);			
			TableItem item = (TableItem)event.item; 
			Object data = item.getData();
			if (data != null) {
				fireCheckStateChanged(new CheckStateChangedEvent(this,data,item.getChecked()));			
			}
		} else {
			super.handleSelect(event);
		}
	}	
	
	/**
	 * Returns false when no row shows the element, as matched by the comparer.
	 */
	public boolean setGrayed(Object element, boolean state) {
		Assert.isNotNull(element);
		Widget w = findItem(element);
		if (w instanceof TableItem) {
			((TableItem) w).setGrayed(state);
			return true;
		}
		return false;
		
	}
	
	
	/**
	 * Fires the check event even if the state did not change, so the row is always re-rendered.
	 */
	public boolean setChecked(Object element, boolean state) {
		Assert.isNotNull(element);
		Widget w = findItem(element);
		if (w instanceof TableItem) {
			((TableItem) w).setChecked(state);
			TableItem item = (TableItem)w;
			fireCheckStateChanged(new CheckStateChangedEvent(this,element,item.getChecked()));			
			return true;
		}
		return false;
	}
	
	/**
	 * Fires one event per row, so every row's style and part text is updated.
	 */
	public void setAllChecked(boolean state) {
		TableItem[] children = getTable().getItems();		
		for (int i = 0; i < children.length; i++) {
			TableItem item = children[i];
			item.setChecked(state);
			fireCheckStateChanged(new CheckStateChangedEvent(this,item.getData(),state));												
		}
	}	
	
	/**
	 * An element with no matching row reads as unchecked.
	 */
	public boolean getChecked(Object element) {
		Widget w = findItem(element);
		if (w instanceof TableItem) {
			return ((TableItem) w).getChecked();
		}
		return false;
	}	
	
	/**
	 * Returned in current table order, which follows the active sort.
	 */
	public ISkinArtworkItem[] getCheckedItems() {
		TableItem[] children = getTable().getItems();
		ArrayList v = new ArrayList(children.length);
		for (int i = 0; i < children.length; i++) {
			TableItem item = children[i];
			if (item.getChecked()) {
				v.add(item.getData());
			}
		}
		return (ISkinArtworkItem[])v.toArray(new ISkinArtworkItem[0]);
	}
	
	/**
	 * Rows are matched by item name: a row whose name is in items becomes checked and takes the
	 * style, selector and part of the matching entry, and every other row becomes unchecked. If
	 * two entries share a name, the later one wins in the map. No check events are fired; changed
	 * rows are refreshed directly.
	 */
	public void setCheckedItems(ISkinArtworkItem[] items) {
		if (items == null)
			return;
		
	  	HashMap map = new HashMap(items.length);
	  	for (int i = 0; i < items.length; i++) {
	  		map.put(items[i].getName(), items[i]);
		}
	  
		TableItem[] tableItems = this.getTable().getItems();
		for (int i = 0; i < tableItems.length; i++) {
			TableItem item = tableItems[i];
			ISkinArtworkItem itemData = (ISkinArtworkItem)item.getData();
			
			if (itemData != null) {
				ISkinArtworkItem srcItem = (ISkinArtworkItem)map.get(itemData.getName());
				boolean check = (srcItem != null);
				boolean updated = false;
				if (item.getChecked() != check) {
					item.setChecked(check);
					updated = true;
				}
				
				if (check) {
					// When restoring after a sort, srcItem is the row's own item, so these copies
					// leave the values unchanged.
					itemData.setStyle(srcItem.getStyle());
					itemData.setSelector(srcItem.getSelector());
					itemData.setPart(srcItem.getPart());
					updated = true;
				}
				
				if (updated) {
					updateItemState(item);
					updateItem(item,itemData);
				}
			}
		}
				
	}

}
