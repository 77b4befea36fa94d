package com.adobe.flexbuilder.editors.mxml.views.inspector.grid;

import com.adobe.flexbuilder.editors.mxml.views.inspector.model.IPropertiesModel;
import com.adobe.flexbuilder.editors.mxml.views.inspector.view.EditorActions;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

// TreeGridImpl provides a tree grid implementation

public class TreeGridImpl {

	private TreeViewer myTreeViewer;		// in-place editting viewer for this tree
	private Tree myTree;					// hierarchical tree
	
    private String mySavedTopCategory;		// the category name of the top tree item
    private String mySavedTopAttribute;		// the attribute name of the top tree item
    private EditorActions myEditorActions;  // used to switch edit/document context
    
    private static final String setting_ColumnZeroWidth = "TreeGridImpl.ColumnZeroWidth"; //$NON-NLS-1$
    private static final String setting_ColumnOneWidth  = "TreeGridImpl.ColumnOneWidth"; //$NON-NLS-1$
    private static final String setting_TopCategory     = "TreeGridImpl.TopCategory"; //$NON-NLS-1$
    private static final String setting_TopAttribute    = "TreeGridImpl.TopAttribute"; //$NON-NLS-1$
    
    // The value cell editing modifier is specialized to support tree traversal
	private class CatCellModifier extends ValueCellModifier { 

		// Any images being modified are removed while editting, then re-added at the end
		private TreeItem myTreeItem;
		private Image myItemImage;
	
		public CatCellModifier(IPropertiesModel inModel, EditorActions inEditorActions) {
			// The superclass needs the tree already built, so initialize must create myTreeViewer
			// before this modifier; the viewer then gets the modifier's two-slot editor array,
			// whose slot 0 is null so the name column is never edited.
			super(inModel, myTreeViewer.getTree(), myTreeViewer.getTree().getItemHeight(), inEditorActions);
			myTreeViewer.setCellEditors(getCellEditors());
		}
		
		public boolean canModify(Object inElement, String inProperty) {
			boolean modifiable = super.canModify(inElement, inProperty);
			if (modifiable) {
				// super.canModify may have swapped slot 1 for another editor type, so the array is
				// handed to the viewer again before it opens an editor.
				myTreeViewer.setCellEditors(getCellEditors());
				// The tree is SWT.SINGLE, so the selection is the row being edited; its value
				// image is hidden so it does not overlap the editor.
				myTreeItem = myTree.getSelection()[0];
				myItemImage = myTreeItem.getImage(1);
				if (myItemImage != null) {
					myTreeItem.setImage(1, null);
				}
			}
			return(modifiable);
		}
		
		public void modify(Object element, String property, Object value) {
			// if the value was not modified, leave the item untouched
			if (value == null)
				return;
			// value was modified, so revert to previous image for SetItem to replace
			if (myTreeItem != null && myItemImage != null)
				myTreeItem.setImage(1, myItemImage);
			// Cleared on every applied change so a later traversal or edit never restores a stale
			// image onto another row.
			myTreeItem = null;
			myItemImage = null;
			
			super.modify(element, property, value);
		}
		
		public void keyTraversed(TraverseEvent e) {
			// myTreeItem uniquely identifies the currently editting cell.
			// we need to determine what cell should be editted next 
			TreeItem categoryItem = myTreeItem.getParentItem();
			// Assumes the edited row is an attribute under a category; a top-level row would give
			// a null parent here.
			int editIndex = categoryItem.indexOf(myTreeItem);
			TreeItem editItem = null;

			// TAB key starts editting the next cell
			if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
				// check if we are at the last row of the selected category
				if (editIndex >= categoryItem.getItemCount()-1) {
					// we are, so we need to find the first row of the first expanded
					// category after the currently editted category
					int categoryCount = myTree.getItemCount();
					// Wraps past the last category to the first; the walk ends when it finds an
					// expanded, non-empty category or comes back to the start. With categories A,
					// B, C editing the last row of C, the search checks A, then B, then C.
					int categoryIndex = myTree.indexOf(categoryItem);
					int currentIndex = categoryIndex;
					// If the starting category is itself expanded, the loop can come back to it
					// and pick its first row, wrapping within one category.
					do {
						categoryIndex++;
						if (categoryIndex > categoryCount-1)
							categoryIndex = 0;
						categoryItem = myTree.getItem(categoryIndex);
						if (categoryItem.getExpanded() && categoryItem.getItemCount() > 0) {
							editItem = categoryItem.getItem(0);
						} else if (categoryIndex == currentIndex)
							break; // there are no other expanded categories
					} while(editItem == null);
				}
				else
					editItem = categoryItem.getItem(editIndex+1);
			}
			// SHIFT TAB starts editting the previous cell, supporting backward traversal
			else {
				// check if we are at the first row of the selected category
				if (editIndex <= 0) {
					int categoryCount = myTree.getItemCount();
					// Mirror of the TAB search: wraps from the first category to the last and
					// picks the last row of the first expanded, non-empty category found.
					int categoryIndex = myTree.indexOf(categoryItem);
					int currentIndex = categoryIndex;
					do {
						categoryIndex--;
						if (categoryIndex < 0)
							categoryIndex = categoryCount-1;
						categoryItem = myTree.getItem(categoryIndex);
						if (categoryItem.getExpanded() && categoryItem.getItemCount() > 0) {
							editItem = categoryItem.getItem(categoryItem.getItemCount()-1);
						} else if (categoryIndex == currentIndex)
							break; // there are no other expanded categories
					} while(editItem == null);
				}
				else
					editItem = categoryItem.getItem(editIndex-1);
			}
			// With no target row the event keeps its default traversal, moving focus out of the
			// tree.
			if (editItem != null) {
				TreeItem[] sel = new TreeItem[1];
				sel[0] = editItem;
				myTree.setSelection(sel);
				doEditSelection();
			}
			else
				e.doit = true;
	    }
	};
		
	// Create the Tree Viewer within the parent window
	public void initialize(Composite inParent, IPropertiesModel inModel, EditorActions inEditorActions) {
		// SINGLE selection is relied on wherever getSelection()[0] is taken as the edited row.
		myTree = new Tree(inParent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		
		GridData treeGridData = new GridData(GridData.FILL_BOTH);
		treeGridData.grabExcessVerticalSpace = true;
		myTree.setLayoutData(treeGridData);
		myTree.setHeaderVisible(true);
		myTree.setLinesVisible(true);
		
		// Exactly two columns, name and value; column widths, settings and editors all index 0 and
		// 1 without checks.
		new TreeColumn(myTree, SWT.LEFT);
		new TreeColumn(myTree, SWT.LEFT);

		myTreeViewer = new TreeViewer(myTree);
		// The "value" property is what ValueCellModifier tests to allow editing, so renaming it
		// disables editing.
		myTreeViewer.setColumnProperties(new String [] { "name", "value" }); //$NON-NLS-1$ //$NON-NLS-2$

		myEditorActions = inEditorActions;
		myTreeViewer.setCellModifier(new CatCellModifier(inModel, myEditorActions));

		// Prevent the default behavior of the RETURN traversal within the tree
		myTree.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent inEvent) {
				// Stops RETURN from leaving the tree so the key press can open the editor instead.
				if (inEvent.detail == SWT.TRAVERSE_RETURN)
					inEvent.doit = false;
			}
		});
		
		// Start editting the selected row... value column only
		myTree.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent inEvent) {
				// Default selection (double click, or RETURN on most platforms) opens the value
				// editor.
				doEditSelection();
			}
		});
		
		// bind the ENTER key as an alternate edit-cell activator only on MacOS
		myTree.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent inEvent) {
				doKeyPress(inEvent);
			}
		});
		
		myTree.addFocusListener(new FocusListener() {
			// Editing switches to editor actions in canModify; focus back on the tree restores
			// document actions.
			public void focusGained(FocusEvent e) {
				// switch to the document action context
				myEditorActions.useDocumentActions();
			}

			public void focusLost(FocusEvent e) {
				return;
			}
		});
	}
	
	/* Enable cell editting for the tree value column and open the value cell editor */
	private void doEditSelection() {
		
		TreeItem[] selectedItems = myTree.getSelection();
		// Only attribute rows are editable; category rows carry other data.
		if (selectedItems.length != 1)
			return;
		Object selectedElement = selectedItems[0].getData();
		if (!(selectedElement instanceof AttributeGridElement))
			return;
		// activate the value column editor
		myTreeViewer.editElement(selectedElement, 1);
	}
	
	/* Enable cell editting for the selected row if the ENTER key is pressed */
	private void doKeyPress(KeyEvent inEvent) {
		// MacOSX only needs the ENTER key to edit selection
		if (inEvent.character == SWT.CR) {
			// Only the keypad ENTER on Mac OS X starts editing; the main RETURN key is left to
			// default selection.
			if (Platform.getOS().equals(Platform.OS_MACOSX) && inEvent.keyCode == SWT.KEYPAD_CR) {
				doEditSelection();		
			}
		}
	} 
	
	public AbstractTreeViewer getTreeViewer() {
		return myTreeViewer;
	}
	
	public Control getControl() {
		return myTree;
	}

	public Tree getTree() {
		return myTree;
	}
	
	public void updateItemWithData(Object inItemData) {
		// traverse the tree item data looking for a match
		TreeItem[] categories = myTree.getItems();
		for (int i = 0; i < categories.length; i++) {
			TreeItem[] attributes = categories[i].getItems();
			for (int j = 0; j < attributes.length; j++) {
				AttributeGridElement element = (AttributeGridElement)attributes[j].getData();
				// Matches by identity, not equals; only the first matching row in each category is
				// updated.
				if (element != null && element.getAttribute() == inItemData) {
					myTreeViewer.update(element, null);
					break;
				}
			}
		}
	}
	
	public void saveSettings(IDialogSettings inSettings) {
		// save the column widths
		TreeColumn[] columns = myTree.getColumns();
		inSettings.put(setting_ColumnZeroWidth, columns[0].getWidth());
		inSettings.put(setting_ColumnOneWidth, columns[1].getWidth());
		// save the item at the top of the tree view
		Item topItem = myTree.getTopItem();
		// An empty tree saves only the column widths.
		if (topItem == null)
			return;
		
		Object topData = topItem.getData();
		if (topData instanceof AttributeGridElement) {
			inSettings.put(setting_TopCategory, ((AttributeGridElement)topData).getAttribute().getCategory());
			// An attribute row is stored as its category plus its own text; a category row stores
			// an empty attribute name, which setTopItem treats as "category only".
			inSettings.put(setting_TopAttribute, topItem.getText());
		}
		else {
			inSettings.put(setting_TopCategory, topItem.getText());
			inSettings.put(setting_TopAttribute, ""); //$NON-NLS-1$
		}
	}
	
	public void restoreSettings(IDialogSettings inSettings) {
		// restore the column widths
		String colZeroWidth = inSettings.get(setting_ColumnZeroWidth);
		String colOneWidth  = inSettings.get(setting_ColumnOneWidth);
		// Widths are restored only when both were saved; a non-numeric value throws
		// NumberFormatException.
		if (colZeroWidth != null && colOneWidth != null) {
			TreeColumn[] columns = myTree.getColumns();
			columns[0].setWidth(Integer.valueOf(colZeroWidth).intValue());
			columns[1].setWidth(Integer.valueOf(colOneWidth).intValue());
		}
		// restore the item at the top of the tree view
		mySavedTopCategory  = inSettings.get(setting_TopCategory);
		mySavedTopAttribute = inSettings.get(setting_TopAttribute);
		setTopItem(mySavedTopCategory, mySavedTopAttribute);
	}

	// Scrolls the tree so the named category, or the named attribute within it, is at the top
	private void setTopItem(String inTopCategory, String inTopAttribute) {
		if (inTopCategory == null)
			return;
		
		// When the saved category is not found, the first category is scrolled to the top.
		TreeItem topItem = null; // default to the first category, if any
		TreeItem[] categoryItems = myTree.getItems();
		if (categoryItems.length > 0)
			topItem = categoryItems[0];
		
		for (int i = 0; i < categoryItems.length; i++) {
			if (categoryItems[i].getText().equals(inTopCategory)) {
				topItem = categoryItems[i];
				if (inTopAttribute != null && inTopAttribute.length() > 0) {
					// since the arguments provide the attribute name, it will be
					// nice to match it for legibility
					TreeItem[] attrItems  = categoryItems[i].getItems();
					for (int j = 0; j < attrItems.length; j++) {
						if (attrItems[j].getText().equals(inTopAttribute)) {
							topItem = attrItems[j];
							break;
						}
					}
				}
				break;
			}
		}
		// scroll the item to the top of the tree view
		if (topItem != null)
			myTree.setTopItem(topItem);
	}
	
	/* getColumnWidths description
	 * 
	 * @return the widths of the 2 columns */
	 
	public int[] getColumnWidths() {
		TreeColumn[] columns = myTree.getColumns();
		int[] widths = new int [] {columns[0].getWidth(),
								   columns[1].getWidth()};
		return(widths);
	}
	
	public void setColumnWidths(int inWidth0, int inWidth1) {
		TreeColumn[] columns = myTree.getColumns();
		columns[0].setWidth(inWidth0);
		columns[1].setWidth(inWidth1);
	}
	
	public void setColumnNames(String inName0, String inName1) {
	    TreeColumn[] columns = myTree.getColumns();
		columns[0].setText(inName0);
		columns[1].setText(inName1);		
	}
	
	public void setColumnProperties(String inProperty0, String inProperty1) {
		myTreeViewer.setColumnProperties(new String [] {inProperty0, inProperty1});
	}

	public void applyEditorValue() {
		// Apply any text entered in an editor cell
		if(myTreeViewer.isCellEditorActive()){
			// Slot 1 is the value editor chosen by the last canModify.
			CellEditor theCellEditor = myTreeViewer.getCellEditors()[1];
			if(theCellEditor.isDirty()){
				Object cellValue = theCellEditor.getValue();
				// Commits a dirty value before cancelling, so the edit is kept instead of
				// discarded.
				if (cellValue!=null)
					myTreeViewer.getCellModifier().modify(
							myTree.getSelection()[0],
							(String)myTreeViewer.getColumnProperties()[1],
							cellValue);
			}
			myTreeViewer.cancelEditing();
		}
	}
	
	public void saveScrollPosition() {
		// save the item at the top of the tree view
		Item topItem = myTree.getTopItem();
		if (topItem == null)
			return;
		Object topData = topItem.getData();
		if (topData instanceof AttributeGridElement) {
			mySavedTopAttribute = topItem.getText();
			mySavedTopCategory = ((AttributeGridElement)topData).getAttribute().getCategory();
		}
		else {
			// Null, not empty, here; setTopItem treats both as "category only".
			mySavedTopAttribute = null;
			mySavedTopCategory = topItem.getText();
		}
	}
	
	public void restoreScrollPosition() {
		if (mySavedTopCategory == null)
			return;
		setTopItem(mySavedTopCategory, mySavedTopAttribute);
	}
}
