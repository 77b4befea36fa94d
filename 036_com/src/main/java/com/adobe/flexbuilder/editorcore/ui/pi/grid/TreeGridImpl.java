/*
 * Builds a two-column SWT tree (attribute name, value) wrapped in a JFace TreeViewer, whose
 * top-level items are categories and whose children carry AttributeGridElement data. initialize
 * must run before setPropertiesModel or any other method, because the cell modifier and every
 * accessor use the tree and viewer it creates. Mouse, key, selection and traversal listeners send
 * each action to one of three places: cell editing of the value column, event-handler generation
 * from the events icon, or the data grid column dialog. Column widths and the top visible item are
 * saved either to IDialogSettings or to the saved top category/attribute fields, and are later
 * restored through setTopItem. Mac checks change the selection style and the pixel offsets used
 * for painting and hit-testing.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.editorcore.ui.pi.IViewConstants;
import com.adobe.flexbuilder.editorcore.ui.pi.PropertiesView;
import com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid.DataGridColumnConfigDialog;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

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
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

// Tree-based grid of the properties view: categories with their attributes and values

public class TreeGridImpl {

	/**
	 * Created in initialize and null before it.
	 */
	private TreeViewer myTreeViewer;
	private Tree myTree;
	/**
	 * Category item text to scroll back to the top; null means nothing is saved, and
	 * restoreScrollPosition then does nothing.
	 */
	private String mySavedTopCategory;	// preserved values used before TreeViewer set
	/**
	 * Attribute item text within that category; null or empty means the category row itself goes
	 * to the top.
	 */
	private String mySavedTopAttribute;	//  ""
	
	// Model of the properties being shown
	private IPropertiesModel myModel;
	
	/**
	 * Keys into IDialogSettings: widths are stored as ints and read back as strings to be parsed.
	 */
	private static final String setting_ColumnZeroWidth = "TreeGridImpl.ColumnZeroWidth"; //$NON-NLS-1$
	private static final String setting_ColumnOneWidth = "TreeGridImpl.ColumnOneWidth"; //$NON-NLS-1$
	private static final String setting_TopCategory = "TreeGridImpl.TopCategory"; //$NON-NLS-1$
	private static final String setting_TopAttribute = "TreeGridImpl.TopAttribute"; //$NON-NLS-1$
	
	// For event category
	private final Image eventImage = FlexImageDatabase.get ("P_EventHandlerCreate_Sm_N.png"); //$NON-NLS-1$
	
	// Mouse ups closer together than this (in ms) are ignored
	final int doubleClickSpeed = 300;
	/**
	 * Holds the time of the last left-button mouse up that was handled or dropped. With a positive
	 * event time, subtracting this initial value wraps to a large magnitude, so the first click
	 * passes the gap check.
	 */
	long lastTimeMouseDown = Long.MIN_VALUE;
	
	// Whether the Cocoa SWT implementation is being used.
	private static final boolean isCocoa = Platform.getOS().equals("macosx") && !Platform.getWS().equals("carbon"); //$NON-NLS-1$ //$NON-NLS-2$
	
	
	/**
	 * Value-column cell modifier. It hides a row's value image while that row is edited and moves
	 * the editor between rows on Tab; it must be built after initialize because its constructor
	 * reads myTreeViewer.
	 */
	private class CatCellModifier extends ValueCellModifier {
        
		private TreeItem myTreeItem ;
		private Image myItemImage ;
		
		public CatCellModifier (IPropertiesModel inModel) {
			// Passes the tree and its item height to the superclass, then installs the cell
			// editors straight away.
			super (inModel, myTreeViewer.getTree (), myTreeViewer.getTree ().getItemHeight());
			myTreeViewer.setCellEditors (getCellEditors ());
		}
		
		/**
		 * Blocks editing of the data grid "columns" row and the FormItem "helpContent" row, which
		 * use a dialog or code instead. When editing is allowed, it records the selected item and
		 * its column-1 image and clears that image; modify puts it back.
		 */
		public boolean canModify(Object inElement, String inProperty) {
            boolean modifiable = super.canModify(inElement, inProperty);
            
            if (modifiable)
            {
                // The cast assumes any element the superclass lets through is an
                // AttributeGridElement.
                if (((AttributeGridElement) inElement).getAttribute().getTagName().equals(Constants.COLUMNS) && isDataGrid())
                    modifiable = false;
                else if (((AttributeGridElement) inElement).getAttribute().getTagName().equals(Constants.HELPCONTENT) && isFormItem())
                    modifiable = false;
            }
            
			if (modifiable) {
			  // Make sure editors are set 
			  myTreeViewer.setCellEditors (getCellEditors ());
			  
			  // Hide the image of the value being edited 
			  myTreeItem = myTree.getSelection()[0];
			  myItemImage = myTreeItem.getImage (1);
			  if (myItemImage != null)
			    myTreeItem.setImage (1, null);
			}
            
			return modifiable;
        }
 	    
 	    /**
 	     * A null value returns before the restore step, so the hidden image stays hidden and the
 	     * recorded item is kept.
 	     */
 	    public void modify(Object element, String property, Object value) {
 	        if (value == null)
 	            return;
		
				// Restore the hidden image 
			if (myTreeItem != null && myItemImage != null)
			  myTreeItem.setImage (1, myItemImage);
			// Clearing both fields stops a later modify from restoring an image onto a stale item.
			myTreeItem = null;
			myItemImage = null;
 	        super.modify (element, property, value);
 	    }
 	    
  	    /**
  	     * Tab (TRAVERSE_TAB_NEXT) moves to the next attribute, and any other detail moves to the
  	     * previous one. It relies on myTreeItem having been set by canModify.
  	     */
  	    public void keyTraversed (TraverseEvent e)
  	    {
  	        TreeItem categoryItem = myTreeItem.getParentItem ();
  	        int editIndex = categoryItem.indexOf (myTreeItem);
  	        int categoryCount , categoryIndex , currentIndex ;
  	        TreeItem editItem = null;
  	        
  	        if (e.detail == SWT.TRAVERSE_TAB_NEXT)
  	        {
  	            // Example: if the category holds 3 items and index 2 is being edited, the search
  	            // moves on to the following categories.
  	            if (editIndex >= (categoryItem.getItemCount () - 1))
  	            {
  	                // last one in this category, find the next expanded category with elements 
  	                categoryCount = myTree.getItemCount ();
  	                categoryIndex = myTree.indexOf (categoryItem);
  	                // The loop stops when it comes back round to the starting category. Example:
  	                // with 4 categories, starting at 2, it checks 3, 0, 1 and then 2. Because the
  	                // starting category is checked last and holds the edited item, a lone expanded
  	                // category wraps from its last item to its first.
  	                currentIndex = categoryIndex ;	// to prevent infinite loop 
  	                while (editItem == null)
  	                {
  	                    categoryIndex ++;
  	                    if (categoryIndex > (categoryCount - 1))
  	                        categoryIndex = 0;	// restart at the top of the list 
  	                    categoryItem = myTree.getItem (categoryIndex);
  	                    if (categoryItem.getExpanded () && categoryItem.getItemCount () > 0)
  	                        editItem = categoryItem.getItem (0);
  	                    else if (categoryIndex == currentIndex)
  	                        break;	// no expanded categories 
  	                }
            
  	            }
  	            else
  	            {
  	                // there's another element in this category, select it 
  	                editItem = categoryItem.getItem (editIndex + 1);
  	            }
  	        }
  	        else
  	        {
  	            // The same search runs backwards, wrapping from index 0 to the last category and
  	            // taking that category's last item.
  	            if (editIndex <= 0)
  	            {
  	                // first one in this category, find the previous expanded category with elements 
  	                categoryCount = myTree.getItemCount ();
  	                categoryIndex = myTree.indexOf (categoryItem);
  	                currentIndex = categoryIndex ;	// to prevent infinite loop 
  	                while (editItem == null)
  	                {
  	                    categoryIndex --;
  	                    if (categoryIndex < 0)
  	                        categoryIndex = categoryCount - 1;	// restart at the bottom of the list 
  	                    categoryItem = myTree.getItem (categoryIndex);
  	                    if (categoryItem.getExpanded () && categoryItem.getItemCount () > 0)
  	                        editItem = categoryItem.getItem (categoryItem.getItemCount () - 1);
  	                    else if (categoryIndex == currentIndex)
  	                        break;	// no expanded categories 
  	                }
            
  	            }
  	            else
  	            {
  	                // there's another element in this category, select it 
  	                editItem = categoryItem.getItem (editIndex - 1);
  	            }
  	        }
  	        // Selecting the found item and calling doEditSelection opens the value editor there.
  	        // When nothing is found, doit is left true so focus can leave the tree.
  	        if (editItem != null)
  	        {
  	            TreeItem [] sel = new TreeItem[1];
  	            sel[0] = editItem;
  	            myTree.setSelection (sel);
  	            doEditSelection ();
  	        }
  	        else
  	            e.doit = true;	// allow keyboard focus to escape 
  	    }
  	}

 	/**
 	 * Tag names compared against AttributeItem.getTagName.
 	 */
 	interface Constants {
 	    String COLUMNS      = "columns";
            String HELPCONTENT  = "helpContent";
 	}
	
	public void initialize(Composite inParent)
	{
		// HIDE_SELECTION is added everywhere except Cocoa.
		int treeStyle = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION ;
		if(!TreeGridImpl.isCocoa) {
			treeStyle |= SWT.HIDE_SELECTION;
		}
		myTree = new Tree (inParent , treeStyle);
		GridData treeGridData = new GridData (GridData.FILL_BOTH);
		treeGridData.grabExcessVerticalSpace = true;
		myTree.setLayoutData (treeGridData);
		myTree.setHeaderVisible (true);
		myTree.setLinesVisible (true);

		// Create column for attribute names 
		new TreeColumn (myTree, SWT.LEFT);

		// . . . and another for values 
		new TreeColumn (myTree, SWT.LEFT);

		// Create the viewer 
		myTreeViewer = new TreeViewer (myTree);
		// Defaults for the column properties; the entry at index 1 is the property that
		// applyEditorValue passes to modify.
		myTreeViewer.setColumnProperties(new String[] { "name", "value" }); //$NON-NLS-1$
		
		// Stopping Return from traversing leaves it to the key listener (doKeyPress) and to
		// default selection.
		myTree.addTraverseListener (
			new TraverseListener () {
				public void keyTraversed (TraverseEvent e)
				{
					if (e.detail == SWT.TRAVERSE_RETURN) {
						// Keep Return from traversing
						e.doit = false;	
						return;
					}
				}
			}
		);

			// On Cocoa, selecting the same item again re-activates the active cell editor
		myTree.addSelectionListener (
			new SelectionAdapter () {
				// Updated only when a different item is selected. On Cocoa, selecting the same
				// item again while an editor is active reopens the editor on column 1.
				private Widget lastItem = null ;	// item selected previously
				public void widgetSelected (SelectionEvent e) {
					if(!TreeGridImpl.isCocoa) {
						return;
					}					
					if (lastItem == e.item && myTree != null && !myTree.isDisposed ()) {
						if (myTreeViewer != null && myTreeViewer.isCellEditorActive ()) {
							TreeItem selection [] = myTree.getSelection ();
							if (selection.length != 1)
								return ;
							Object selectedElement = selection [0].getData ();
							if (selectedElement instanceof AttributeGridElement)
								myTreeViewer.editElement (selectedElement, 1);
						}
					}
					else
						lastItem = e.item ;
				}	// widgetSelected
				// Default selection (for example a double click) opens the value editor for the
				// selected row.
				public void widgetDefaultSelected (SelectionEvent inEvent)
				{
					doEditSelection ();
				}	// widgetDefaultSelected
			}	// SelectionAdapter
		);	// addSelectionListener;
        
        myTree.addKeyListener(new KeyAdapter() {
            
            public void keyPressed(KeyEvent inEvent) {
                doKeyPress(inEvent);
            }
        });

		/*
		 * Hook the properties view actions to the focus in event of the tree.
		 */
		myTree.addFocusListener(new FocusListener(){
			// Makes the properties view treat cut, copy and paste as document actions while the
			// tree has focus.
			public void focusGained(FocusEvent e){
				
					// Set the type to document (for cut, copy, and paste functions, etc).
					// This causes the properties view to see the actions as document actions
					PropertiesView.useDocumentActions();
			}
			public void focusLost(FocusEvent e){
			}

		});

		// Add listeners for grid editing 
		myTree.addMouseListener (
			new MouseAdapter (){
				// Only button 1 counts. Ups less than 300 ms after the previous one are dropped
				// but still move the timestamp, so a fast run keeps being dropped. Example: ups at
				// 1000, 1200 and 1450 give handled, dropped (gap 200), dropped (gap 250).
				public void mouseUp(MouseEvent e) {
					if(e.button != 1)
						return;
					
					long currentTime = e.time;
					
					if(Math.abs(currentTime - lastTimeMouseDown) < doubleClickSpeed){
						lastTimeMouseDown = e.time;
						return; 
					}
					else	
						lastTimeMouseDown = e.time;
                    
                    
					// Finds the row under the click. An events row may generate a handler if the
					// icon was hit, and a data grid columns row may open the dialog if the value
					// column was hit.
					Point pt = new Point (e.x, e.y);
					TreeItem item = myTree.getItem (pt);
					
					if(item == null){
										
						return;
					}
					
					if (isEventCategory(item.getData())){
						generateEventHandler(pt, item);
					}
					else if (isDataGridColumn(item.getData()))	{
						openColumnConfigDialog(pt);
					}
				}
		    	}
		);
		
		// Runs for each painted item. The data grid columns row shows blue text and returns early,
		// the helpContent row shows a note to edit it in code, and events rows get the icon drawn
		// at the right edge of the value column.
		myTree.addListener (SWT.PaintItem, 
			new Listener () {
				public void handleEvent (Event event) 
				{
					TreeItem item = (TreeItem) event.item;
                  
					if (isDataGridColumn(item.getData()))
					{
					    item.setText (1, GridMessages.getString ("GridMessages.Property.datagrid.columns")); //$NON-NLS-1$
					    item.setForeground (1, item.getDisplay ().getSystemColor (SWT.COLOR_BLUE));
                        return;
					}
                    else if (isHelpContent (item.getData())) {
                        item.setText (1, GridMessages.getString("GridMessages.Property.formItemHelpContent.editInCode"));
					}
					
					if (item != null && isEventCategory(item.getData()))
					{
						/*
						 * Only draw when the event image exists
						 */
						if(eventImage != null){
							int imageWidth = eventImage.getBounds().width;
						    int imageHeight = eventImage.getBounds().height;
							
						    // Example: column widths 120 and 180 with a 16-pixel image give 282.
						    // The icon is drawn at 283 on Cocoa and off Mac, and at 307 on Carbon.
						    int col1x = myTree.getColumn(0).getWidth() + myTree.getColumn(1).getWidth() - imageWidth - 2;
						    
							if (Platform.getOS().equals("macosx")) { //$NON-NLS-1$
								// The icon is drawn only when the value column is wider than the
								// image.
								if(myTree.getColumn(1).getWidth() - imageWidth > 0){
									if(!TreeGridImpl.isCocoa) {
										// Filling with the current background first blanks the
										// text under the icon.
										event.gc.fillRectangle(col1x + 25, event.y + 2, imageWidth + 2, imageHeight);
										event.gc.drawImage(eventImage, col1x + 25, event.y + 2);								
				 					} else {
			                        	event.gc.fillRectangle(col1x + 1, event.y, imageWidth + 2, imageHeight);
			                        	event.gc.drawImage(eventImage, col1x + 1, event.y);								
				 					}
                                }
			                } else if(myTree.getColumn(1).getWidth() - imageWidth > 0){
					            event.gc.fillRectangle(col1x + 1, event.y, imageWidth + 2, imageHeight); 
			            		event.gc.drawImage (eventImage, col1x + 1, event.y);
							}
						}
					}
				}	// handleEvent
			}
		); // addListener
			
	}
	
	/**
	 * Hit-tests the icon with the same offsets the painter used. Example: widths 120 and 180 with
	 * a 16-pixel image give imgAdX 282, so a click counts in [283,300) off Mac, [283,301) on Cocoa
	 * and [307,325) on Carbon. Nothing happens when no model is set.
	 */
	private void generateEventHandler(Point pt, TreeItem item) {
		
		int col0x = myTree.getColumn(0).getWidth();
		int col1x = myTree.getColumn(1).getWidth() + col0x;
		int imageWidth = eventImage.getBounds().width;
		int imgAdX = col1x - imageWidth - 2;
		boolean generateHandler = false;			
		if (Platform.getOS().equals("macosx")){ //$NON-NLS-1$
			int adX = 1;
			if(!TreeGridImpl.isCocoa) {
				adX = 25;
			}
			if( ((pt.x >= (imgAdX + adX)) && (pt.x < col1x + adX)) && myModel != null)
				generateHandler = true;
			
		} else if ( ((pt.x >= (imgAdX + 1)) && (pt.x < col1x)) && myModel != null) {
		  generateHandler = true;
		}
			
		if(generateHandler){
			Object selectedElement = item.getData();
			// The cast holds because isEventCategory only accepts AttributeGridElement data.
			AttributeGridElement attrElement = (AttributeGridElement)selectedElement;
			AttributeItem theAttribute = attrElement.getAttribute();				
			myModel.generateEventHandler(attrElement, theAttribute.getStringValue());
		}
	}
	
	private void openColumnConfigDialog(Point pt) {
		
		int col0x = myTree.getColumn(0).getWidth();
		// Despite its name, this is the width of the value column, not an x position.
		int col1x = myTree.getColumn(1).getWidth();
		
		if (Platform.getOS().equals("macosx")){ //$NON-NLS-1$
			int adX = 25;
			if(TreeGridImpl.isCocoa) {
				adX = 0;
			}
			// The click must fall inside the value column, shifted by adX. Example: with widths
			// 120 and 180 it spans [120,300) on Cocoa and [145,325) on Carbon.
			if( ((pt.x >= (col0x + adX)) && (pt.x < col0x + col1x + adX)) && myModel != null){
				// On Cocoa, pass the tree viewer to the dialog and cancel the current edit
				TreeViewer asyncTreeViewer = null ;
				// Only Cocoa hands the viewer to the dialog, and editing is cancelled after show
				// returns.
				if (TreeGridImpl.isCocoa)
					asyncTreeViewer = myTreeViewer ;
				DataGridColumnConfigDialog.show (myModel.getMySelectedItem (), asyncTreeViewer);
				if (TreeGridImpl.isCocoa)
					myTreeViewer.cancelEditing ();
			}
		} else {
			if( ((pt.x >= col0x) && (pt.x < col0x + col1x)) && myModel != null) {
				DataGridColumnConfigDialog.show(myModel.getMySelectedItem());
			}
		}		
	}
	
	/**
	 * True when the selected design item is a mx DataGrid, a mx AdvancedDataGrid or a spark
	 * DataGrid; canModify uses it to lock the columns row.
	 */
	private boolean isDataGrid(){// checks whether the selected item is a data grid 
		
	    if (myModel.getMySelectedItem() != null)
        {
            IDesignItem s = myModel.getMySelectedItem();
            if (s!=null)
            {
                IComponentInstance spItem = (IComponentInstance)s;
                if (spItem.isInstanceOf("mx.controls.DataGrid") || spItem.isInstanceOf("mx.controls.AdvancedDataGrid") || spItem.isInstanceOf("spark.components.DataGrid"))
                    return true;
            }
        }
        
		return false;
	}
	
	/**
	 * Requires both a data grid selection and the "columns" tag. It drives painting, clicks,
	 * Return and doEditSelection, and needs a model to be set.
	 */
	private boolean isDataGridColumn(Object element) {
		if (!(element instanceof AttributeGridElement))
			return false;
			
		AttributeGridElement attrElement = (AttributeGridElement)element;
		AttributeItem attrItem = attrElement.getAttribute();
	
		if (myModel.getMySelectedItem() != null)
		{
			IDesignItem s = myModel.getMySelectedItem();
            if (s!=null && s instanceof IComponentInstance)
			{
				IComponentInstance spItem = (IComponentInstance)s;
                if ((spItem.isInstanceOf("mx.controls.DataGrid") || spItem.isInstanceOf("mx.controls.AdvancedDataGrid") || spItem.isInstanceOf("spark.components.DataGrid")) && attrItem.getTagName().equals(Constants.COLUMNS))
				    return true;
			}
		}
		return false;
	}
	
	/**
	 * True when the selected design item is a spark FormItem.
	 */
	private boolean isFormItem(){// checks whether the selected item is a form item 
		
        if (myModel.getMySelectedItem() != null)
        {
            IDesignItem s = myModel.getMySelectedItem();
            if (s!=null)
            {
                IComponentInstance spItem = (IComponentInstance)s;
                if (spItem.isInstanceOf("spark.components.FormItem"))
                    return true;
            }
        }
        
		return false;
	}
	
    /**
     * Matches the "helpContent" attribute of a spark FormItem. It reads the model directly, so
     * setPropertiesModel must have run.
     */
    protected boolean isHelpContent (Object element)
    {
        if (!(element instanceof AttributeGridElement))
            return false;
            
        AttributeGridElement attrElement = (AttributeGridElement) element;
        AttributeItem attrItem = attrElement.getAttribute ();
        
        IDesignItem s = myModel.getMySelectedItem ();
        if (s!=null && s instanceof IComponentInstance)
        {
            IComponentInstance spItem = (IComponentInstance)s;
            if (spItem.isInstanceOf("spark.components.FormItem") && attrItem.getTagName ().equals (Constants.HELPCONTENT))
                return true;
        }
        
        return false;
    }
	
	/**
	 * Compares the attribute's category with cat_Events and does not use the model.
	 */
	private boolean isEventCategory(Object element)
	{
		if (!(element instanceof AttributeGridElement))
			return false;
			
		AttributeGridElement attrElement = (AttributeGridElement)element;
		AttributeItem attrItem = attrElement.getAttribute();
		
		if (attrItem.getCategory().equals(IViewConstants.cat_Events))
			return true;
		else
			return false;
	}
	
	/*
	 * Set's the PropertyView Model for this impl
	 */
	public void setPropertiesModel(IPropertiesModel model){
		/*
		 * set the Model
		 */
		myModel = model;
		
		// Each call installs a new cell modifier bound to the given model.
		myTreeViewer.setCellModifier (new CatCellModifier(model));
	}
	
	/**
	 * Acts only on a single selection. The columns and helpContent rows cancel any open editor
	 * instead of opening one, and category rows are ignored.
	 */
	private void doEditSelection ()
	{
		TreeItem selection [] = myTree.getSelection ();
		if (selection.length != 1)
			return ;
		Object selectedElement = selection [0].getData ();
        if (isDataGridColumn(selectedElement) || isHelpContent(selectedElement))
        {
            myTreeViewer.cancelEditing ();
        }
		else if (selectedElement instanceof AttributeGridElement)
			myTreeViewer.editElement (selectedElement, 1);
	}	// doEditSelection
	/**
	 * Return on the data grid columns row opens the dialog without a viewer. On Mac, keypad Enter
	 * edits the selection instead.
	 */
	private void doKeyPress (KeyEvent inEvent) {
		if (inEvent.character == SWT.CR) {
			TreeItem [] selectedItems = myTree.getSelection();
			if (selectedItems.length == 1 && isDataGridColumn(selectedItems[0].getData())) {
				DataGridColumnConfigDialog.show(myModel.getMySelectedItem());
			} else if (Platform.getOS().equals("macosx") && inEvent.keyCode==SWT.KEYPAD_CR) { //$NON-NLS-1$
				// Edit the current selection on Mac
				doEditSelection ();
			}
		}
	}  // doKeyPress
	
	public AbstractTreeViewer getTreeViewer() {
		return myTreeViewer;
	}

	public Control getControl() {
		return myTree;
	}
		
	public Tree getTree ()
	{
		return myTree;
	}	// getTree
	
	
	/**
	 * Matches by identity against each second-level row's attribute and updates the first match in
	 * every category; the break leaves only the inner loop.
	 */
	public void updateItemWithData (Object inItemData) {
		// Command has asked that we update the item associated with this data 
		TreeItem categories [] = myTree.getItems ();
		for (int categoryIndex = 0; categoryIndex < categories.length; categoryIndex ++) {
			TreeItem items [] = categories [categoryIndex].getItems ();
			for (int itemIndex = 0; itemIndex < items.length; itemIndex ++) {
				TreeItem item = items [itemIndex];
				AttributeGridElement element = (AttributeGridElement) item.getData ();
				if (element != null && element.getAttribute () == inItemData) {
					myTreeViewer.update (element, null);
					break ;
				}
			}
		}
	}	// updateItemWithData
	
	/**
	 * Widths are always saved. The top item is saved as category text plus the attribute row's
	 * displayed text, or as category text plus an empty string.
	 */
	public void saveSettings (IDialogSettings inSettings) {
		// Dialog says that it wants to save its settings 
		TreeColumn columns [] = myTree.getColumns ();
		inSettings.put(setting_ColumnZeroWidth, columns [0].getWidth ());
		inSettings.put(setting_ColumnOneWidth, columns [1].getWidth ());
		
		TreeItem topItem = myTree.getTopItem ();
		if (topItem == null)
			return ;	// no scroll position to save 
		Object topData = topItem.getData ();
		if (topData instanceof AttributeGridElement) {
			// An attribute is showing at the top 
			inSettings.put(setting_TopCategory, ((AttributeGridElement)topData).getAttribute ().getCategory ());
			inSettings.put(setting_TopAttribute, topItem.getText ());
		}
		else {
			// This is a category at the top 
			inSettings.put(setting_TopCategory, topItem.getText ());
			inSettings.put(setting_TopAttribute, "");
		}
	}	// saveSettings
	
	/**
	 * Widths are applied only when both are present, and Integer.valueOf throws on text that is
	 * not a number. The top item is also kept in the fields so restoreScrollPosition can apply it
	 * again later.
	 */
	public void restoreSettings (IDialogSettings inSettings) {
		// We were told to initialize our UI from the Dialog's settings 
		String widthZero = inSettings.get(setting_ColumnZeroWidth);
		String widthOne = inSettings.get(setting_ColumnOneWidth);
		if (widthZero != null && widthOne != null) {
			TreeColumn columns [] = myTree.getColumns ();
			columns[0].setWidth(Integer.valueOf(widthZero).intValue());	
			columns[1].setWidth(Integer.valueOf(widthOne).intValue());
		}
		mySavedTopCategory = inSettings.get(setting_TopCategory);
		mySavedTopAttribute = inSettings.get(setting_TopAttribute);
		setTopItem (mySavedTopCategory, mySavedTopAttribute);
	}	// restoreSettings
	
	/**
	 * Falls back to the first category when the named one is missing, and to the category row when
	 * the attribute is missing. Example: with "Style"/"color" saved and no "Style" category, the
	 * first category goes to the top.
	 */
	private void setTopItem (String inTopCategory, String inTopAttribute) {
		// Scrolls the given category or attribute to the top 
		if (inTopCategory == null)
			return ;
			
		TreeItem topItem = null;
		TreeItem categories [] = myTree.getItems ();
		if (categories.length > 0)
			topItem = categories [0];

		for (int categoryIndex = 0; categoryIndex < categories.length; categoryIndex ++) {
			if (!(categories [categoryIndex]).getText ().equals (inTopCategory))
				continue;
			topItem = categories [categoryIndex];

			// This is the correct category 
			if (inTopAttribute != null && inTopAttribute.length () > 0) {
				TreeItem items [] = (categories [categoryIndex]).getItems ();
				for (int itemIndex = 0; itemIndex < items.length; itemIndex ++) {
					if (!items [itemIndex].getText ().equals (inTopAttribute))
						continue;
					topItem = items [itemIndex];
					break;
				}	// find item
			}	// inTopAttribute.length > 0 (specified attribute to be at the top)
			break;
		}	// find category
		if (topItem != null)
			myTree.setTopItem (topItem);
	}	// setTopItem

	/**
	 * Assumes initialize created both columns.
	 */
	public int [] getColumnWidths () {
		TreeColumn columns [] = myTree.getColumns ();
		return new int [] { columns [0].getWidth (), columns [1].getWidth () };
	}	// getColumnWidths
	
	public void setColumnWidths (int inWidth0, int inWidth1) {
		TreeColumn columns [] = myTree.getColumns ();
		columns [0].setWidth (inWidth0);
		columns [1].setWidth (inWidth1);
	}	// setColumnWidths
	
	public void setColumnNames (String inName0, String inName1) {
		TreeColumn columns [] = myTree.getColumns ();
		columns [0].setText (inName0);
		columns [1].setText (inName1);
	}	// setColumnNames
	
	/**
	 * Replaces the "name"/"value" defaults; modify receives the property at index 1.
	 */
	public void setColumnProperties (String inProperty0, String inProperty1) {
		myTreeViewer.setColumnProperties (new String[] { inProperty0, inProperty1 });
	}	// setColumnProperties

	/**
	 * When an active editor is dirty, its value is pushed through the cell modifier with the
	 * selected TreeItem as the element. Editing is then cancelled, which closes the editor without
	 * the viewer's own commit.
	 */
	public void applyEditorValue () {
		// Commits editor values 
		if (myTreeViewer.isCellEditorActive ()) {
			CellEditor theCellEditor = myTreeViewer.getCellEditors()[1];
		    if (theCellEditor.isDirty()) {
			    Object cellValue = theCellEditor.getValue ();
			    if (cellValue != null && myTree.getSelection ().length > 0)
				    myTreeViewer.getCellModifier ().modify (myTree.getSelection() [0], (String) myTreeViewer.getColumnProperties() [1], cellValue) ;
		    }
			myTreeViewer.cancelEditing ();
		}
	}	// applyEditorValue
	
	/**
	 * In-memory counterpart of saveSettings. A category at the top stores a null attribute, which
	 * setTopItem treats the same as the empty string.
	 */
	public void saveScrollPosition () {
		// Preserves scroll position of the grid 
		Item topItem = myTree.getTopItem ();
		if (topItem == null)
			return ;	// no scroll position to save 
		Object topData = topItem.getData ();
		if (topData instanceof AttributeGridElement) {
			// An attribute is showing at the top 
			mySavedTopAttribute = topItem.getText ();
			mySavedTopCategory = ((AttributeGridElement)topData).getAttribute ().getCategory ();
		}
		else {
			// This is a category at the top 
			mySavedTopAttribute = null;
			mySavedTopCategory = topItem.getText ();
		}
	}	// saveScrollPosition
	
	/**
	 * Does nothing until saveScrollPosition or restoreSettings has stored a category.
	 */
	public void restoreScrollPosition () {
		if (mySavedTopCategory == null)
			return ;
		setTopItem (mySavedTopCategory, mySavedTopAttribute);
	}	// restoreScrollPosition

}
