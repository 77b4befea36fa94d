/*
 * Presents a list of attribute items as a two-column name/value SWT table driven by a JFace
 * TableViewer, and lets the user edit values in place. setDisplayAttributeList passes the array to
 * the viewer; the content provider flattens each tag attribute's children into rows and sorts
 * them, and the label provider supplies text, warning icons and colour swatches. Editing goes
 * through a cell modifier that is installed by setPropertiesModel, which must run before editing
 * and before rows are painted or clicked, since those paths read the model. Mouse, key and paint
 * listeners give special handling to event rows, DataGrid "columns" rows and FormItem
 * "helpContent" rows. Column widths and scroll position are saved to and restored from dialog
 * settings.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.editorcore.ui.pi.IAttributesPanel;
import com.adobe.flexbuilder.editorcore.ui.pi.IViewConstants;
import com.adobe.flexbuilder.editorcore.ui.pi.PropertiesView;
import com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid.DataGridColumnConfigDialog;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.ColorAttribute;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IAttributeHolder;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.editorcore.ui.pi.model.ITagAttribute;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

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
import org.eclipse.swt.events.MouseAdapter;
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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class AlphaGrid implements IAttributesPanel 
{
     /**
      * Turns the viewer input, an AttributeItem array, into a sorted array of grid elements, and
      * records the first sorted element for the label provider.
      */
     private class AlphaContentProvider implements IStructuredContentProvider
     {
        /* (non-Javadoc)
         * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
         */
        public Object[] getElements(Object inElement)
        {
            // No input yet (or a null input) gives an empty table rather than an exception.
            if (myDisplayAttributes == null)
                return new Object[0];

            // Children of each tag attribute become rows of their own, added before their parent;
            // the sort below decides their final position.
            ArrayList<AttributeGridElement> listElements = new ArrayList<AttributeGridElement>();
            
            for(AttributeItem item : myDisplayAttributes)
            {
                if (item instanceof ITagAttribute)
                {
                    ITagAttribute tag = (ITagAttribute)item;
                    Collection<AttributeItem> childItems = tag.getChildAttributes();
                    if (childItems != null)
                    {
                        for (AttributeItem childItem : childItems)
                        {
                            listElements.add(new ChildAttributeGridElement(childItem));
                        }
                    }
                }
                
                // Every top-level item gets a row, whether or not it is a tag attribute, so a tag
                // with two children gives three rows.
                listElements.add(new AttributeGridElement(item));
            }
            
            AttributeGridElement[] elements = listElements.toArray(new AttributeGridElement[listElements.size()]);
            // Reset before sorting so a shrunk list that becomes empty leaves no stale first
            // element for the label provider to match.
            myFirstElement = null;
            if (elements.length > 0)
            {
                // Arrays.sort uses the elements' natural ordering, so AttributeGridElement must be
                // Comparable; the row that sorts first is the one that gets mySizeImage.
                Arrays.sort(elements);
                myFirstElement = elements[0];
            }
            return elements;
        }


         /* (non-Javadoc)
          * @see org.eclipse.jface.viewers.IContentProvider#dispose()
          */
         public void dispose()
         {
         }

         /* (non-Javadoc)
          * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
          */
         public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
         {
            // Set by TableViewer.setInput before getElements is called, so getElements always
            // reads the newest array.
            myDisplayAttributes = (AttributeItem[])newInput;
         }

         private AttributeItem[]	myDisplayAttributes;
     }
     
     /**
      * Supplies the name and value text of each row, plus the name-column image of the first row
      * and the value-column warning or colour-swatch image.
      */
     private class AlphaLabelProvider extends LabelProvider implements ITableLabelProvider
     {    
         /* (non-Javadoc)
          * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
          */
         public String getColumnText(Object inElement, int columnIndex)
         {
             // Anything that is not a grid element shows empty text in both columns.
             if (!(inElement instanceof AttributeGridElement))
                 return "";

             AttributeGridElement elem = (AttributeGridElement)inElement;
             if (columnIndex == column_Name)
                 return elem.getName();

             if (columnIndex == column_Value)
                 return elem.getValueString();
             
             return "";
         }

         /* (non-Javadoc)
          * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
          */
         public Image getColumnImage(Object inElement, int columnIndex)
         {
             if (!(inElement instanceof AttributeGridElement))
                 return null;

             AttributeGridElement elem = (AttributeGridElement)inElement;
             Image theImage = null;
             // The name column only ever shows an image on the first sorted row; mySizeImage
             // exists only on win32, so elsewhere this stays null.
             if (columnIndex == column_Name)
             {
                 // Identity comparison against the element recorded by the content provider, so it
                 // relies on getElements having run for the current input.
                 if (elem == myFirstElement)
                     theImage = mySizeImage;
             }
             else if (columnIndex == column_Value)
             {
                 // An invalid value takes priority over the colour swatch, so a colour attribute
                 // with a bad value shows the warning icon instead.
                 if (!elem.hasValidValue())
                     theImage = FlexImageDatabase.get("InvalidValue.gif"); //$NON-NLS-1$
                 // format 7 is the color format
                 else if (elem.getValueFormat() == 7 && elem.getAttribute().valueIsSpecified())
                 {
                     // Swatches are cached per label provider and RGB, so rows sharing a colour
                     // share one image; they are created on first use and released in dispose.
                     RGB colorValue = ((ColorAttribute)elem.getAttribute()).getColorValue();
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

     // ------------------------------------------------------------
     // AlphaCellModifier
     // ------------------------------------------------------------

     private class AlphaCellModifier extends ValueCellModifier
     {
         /**
          * The table and its row height go to the base class, which builds the editors; they are
          * installed on the viewer at once so the first edit has them.
          */
         public AlphaCellModifier(IPropertiesModel inModel)
         {
             super(inModel, myTableViewer.getTable(), myTableViewer.getTable().getItemHeight());               
             myTableViewer.setCellEditors(getCellEditors());
         }

         /**
          * Adds two denials on top of the base rules: "columns" on a DataGrid and "helpContent" on
          * a FormItem can't be edited inline, since they are handled by a dialog or in code.
          */
         public boolean canModify(Object inElement, String property)
         {
             boolean rc = super.canModify(inElement, property);
             if (rc)
             {
                 // Assumes the element is an AttributeGridElement, which holds for every row the
                 // content provider produces.
                 if (((AttributeGridElement)inElement).getAttribute().getTagName().equals(Constants.COLUMNS) && AlphaGrid.this.isDataGrid())
                 {
                     rc = false;
                 }
                 else if (((AttributeGridElement)inElement).getAttribute().getTagName().equals(Constants.HELPCONTENT) && AlphaGrid.this.isFormItem())
                 {
                     rc = false;
                 }
             }
             // When editing is allowed, the editors are reinstalled and the selected row is
             // recorded for tab traversal and for the image swap below.
             if (rc)
             {
                 myTableViewer.setCellEditors(getCellEditors());
                 myItemIndex = myTable.getSelectionIndex();
                 myTableItem = myTable.getItem(myItemIndex);
                 // The value-column image is taken off while the editor is open and stored so
                 // modify can put it back.
                 myItemImage = myTableItem.getImage(column_Value);
                 if (myItemImage != null)
                     myTableItem.setImage(column_Value, null);
             }
             return rc;
         }

        /**
         * Commits an edited value: restores the hidden value image, clears the recorded row, then
         * lets the base class apply the value.
         */
        public void modify(Object element, String property, Object inValue)
        {
            // A null value is dropped before any state is touched, so the hidden image and
            // recorded row stay as they were.
            if (inValue == null)
                return;
            
            if (myTableItem != null && myItemImage != null)
                myTableItem.setImage(column_Value, myItemImage);
            myTableItem = null;
            myItemIndex = -1;
            myItemImage = null;
            super.modify(element, property, inValue);
        }

         /**
          * Moves the edit to the next or previous row with wrap-around; any detail other than
          * TAB_NEXT counts as moving back.
          */
         public void keyTraversed(TraverseEvent e)
         {
             int editIndex = myItemIndex;
             if (e.detail == SWT.TRAVERSE_TAB_NEXT)
             {
                 editIndex++;
                 // With 5 rows, tab-next from row 4 wraps to 0 and moving back from row 0 goes to
                 // row 4; with no recorded row (-1), tab-next goes to row 0 and back goes to row 4
                 // via -2.
                 if (editIndex > myTable.getItemCount() - 1)
                     editIndex = 0;
             }
             else
             {
                 editIndex--;
                 if (editIndex < 0)
                     editIndex = myTable.getItemCount() - 1;
             }
             // setSelection does not fire an event, so I can call doEditSelection
             // directly.
             myTable.setSelection(editIndex);
             AlphaGrid.this.doEditSelection();
         }
         
         /**
          * Row being edited, its index and its removed value image, set in canModify and cleared
          * in modify; -1 means no edit is recorded.
          */
         private TableItem myTableItem;
         private int       myItemIndex = -1;
         private Image     myItemImage;
     }

     // ------------------------------------------------------------
     // ToolTipManager
     // ------------------------------------------------------------

     private class ToolTipManager extends MouseTrackAdapter implements MouseMoveListener
     {
         /**
          * Registers itself on the table as it is built, so creating an instance is enough to
          * enable it; the table tooltip starts empty.
          */
         public ToolTipManager()
         {
             myTable.addMouseTrackListener(this);
             myTable.addMouseMoveListener(this);
             myTable.setToolTipText("");
         }
        /* (non-Javadoc)
         * @see org.eclipse.swt.events.MouseTrackAdapter#mouseHover(org.eclipse.swt.events.MouseEvent)
         */
        public void mouseHover(MouseEvent inEvent)
        {
            String tipMessage = "";
            // Shows the invalidity reason only when the pointer hovers over the value-column image
            // of a row whose attribute reports one; otherwise the tooltip is cleared.
            TableItem item = myTable.getItem(new Point(inEvent.x, inEvent.y));
            if (item != null && item.getData() instanceof AttributeGridElement)
            {
                AttributeItem attribute = ((AttributeGridElement)item.getData()).getAttribute();
                if (attribute != null)
                {
                    String invalidMessage = attribute.getReasonForInvalidity();
                    if (invalidMessage != null)
                    {
                        // Tests against the image bounds, not the whole cell, so hovering over the
                        // value text shows no tip.
                        Rectangle warningBounds = item.getImageBounds(column_Value);
                        if (warningBounds.contains(inEvent.x, inEvent.y))
                            tipMessage = invalidMessage;
                    }                    
                }
            }
            myTable.setToolTipText(tipMessage);
        }
        
        public void mouseExit(MouseEvent inEvent)
        {
            myTable.setToolTipText("");
        }
        
        /**
         * Any movement clears a visible tip, so it appears again only on the next hover event.
         */
        public void mouseMove(MouseEvent inEvent)
        {
            // turn off the tooltip if the mouse is moving and we're displaying one
            if (!myTable.getToolTipText().equals(""))
                myTable.setToolTipText("");
        }

     }

    /**
     * Builds the table, its two columns and the viewer with its providers, then wires up
     * traversal, selection, key, focus, mouse and paint listeners and the tooltip manager.
     */
    public AlphaGrid(Composite inParent)
    {
        int tableStyle = SWT.FULL_SELECTION | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL;
        // Selection highlighting stays visible when the table loses focus only on Cocoa; on other
        // platforms HIDE_SELECTION is added.
        if (! isCocoa)
        	tableStyle |= SWT.HIDE_SELECTION;
		myTable = new Table(inParent, tableStyle);
        GridData tableGridData = new GridData(GridData.FILL_BOTH);
        tableGridData.grabExcessVerticalSpace = true;
        myTable.setLayoutData(tableGridData);
        myTable.setHeaderVisible(true);
        myTable.setLinesVisible(true);
        TableColumn column = new TableColumn(myTable, SWT.LEFT);
        column.setText(GridMessages.getString("GridMessages.Property")); //$NON-NLS-1$
        // Default widths 130 and 78 pixels apply until restoreSettings replaces them with saved
        // values.
        column.setWidth(130);
        column = new TableColumn(myTable, SWT.LEFT);
        column.setText(GridMessages.getString("GridMessages.Value")); //$NON-NLS-1$
        column.setWidth(78);
        myTableViewer = new TableViewer(myTable);
        
        // Index 0 is "name" and index 1 is "value", matching column_Name and column_Value; "value"
        // is the property string passed to the cell modifier by applyEditorValue.
        myTableViewer.setColumnProperties(new String[] {"name","value"}); //$NON-NLS-2$ //$NON-NLS-1$
        myTableViewer.setContentProvider(new AlphaContentProvider());
        myLabelProvider = new AlphaLabelProvider();
        myTableViewer.setLabelProvider(myLabelProvider);
        // The blank square image, one pixel larger than the row height on each side, is created
        // only on win32 and shown on the first row's name cell.
        if (Platform.getOS().equals("win32"))
			mySizeImage = new Image(null, myTable.getItemHeight() + 1, myTable.getItemHeight() + 1);
        
        // Keep the return key from traversing out of the table.
        myTable.addTraverseListener(new TraverseListener(){
            // Cancelling the return traversal keeps focus in the table, so the same key can open
            // the editor through widgetDefaultSelected.
            public void keyTraversed(TraverseEvent inEvent)
            {
                if (inEvent.detail == SWT.TRAVERSE_RETURN)
                {
                    inEvent.doit = false;
                }
            }});
                
        // listen for return key, for SWT.Selection
		myTable.addSelectionListener(new SelectionAdapter() {
        	// Default selection (return on a row) opens the value editor for the single selected
        	// row.
        	public void widgetDefaultSelected(SelectionEvent e) {
        		doEditSelection();
        	}
        });
        // listen for return key and keypad enter
		myTable.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				doKeyPress(e);
			}
		});
		
        // Gaining focus switches the properties view to document-level actions; losing focus does
        // nothing.
        myTable.addFocusListener(new FocusListener() {
        	public void focusGained(FocusEvent e) {
        		PropertiesView.useDocumentActions();
        	}
        	public void focusLost(FocusEvent e) {
        	}
        });
		myTable.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// We capture click on the "..." button
				// Eclipse only does the double click... because of the speed set in the Control Panel.
				// so I had to do my own ... speed.
				if (e.button == 1)
				{
					// A left mouse-up within doubleClickSpeed (300 ms) of the previous one only
					// updates the timestamp and is ignored: ups at 1000 and 1200 ms drop the
					// second, and a third at 1600 ms is handled.
					long currentTime = e.time;
					if (Math.abs(currentTime-lastTimeMouseDown) < doubleClickSpeed)
					{
		        		lastTimeMouseDown = e.time;
		        		return;
					}
					lastTimeMouseDown = e.time;
					Point pt = new Point(e.x, e.y);
					// could be the the "..." button
					TableItem item = myTable.getItem(pt);
					// A click below the last row hits no item and does nothing.
					if (item == null)
						return;
					// Event rows check for a hit on the handler image; DataGrid "columns" rows
					// check for a hit in the value column; other rows ignore the click here.
					if (isEventCategory(item.getData()))
					{
						generateEventHandler(pt, item);
					}
					else if (isDataGridColumn(item.getData()))
					{
						openColumnConfigDialog(pt);
					}
				}
			}
		});
        
        // Runs while each row is painted to replace the value text of special rows and to draw the
        // event-handler image on event rows.
        myTable.addListener (SWT.PaintItem, new Listener() {
            public void handleEvent(Event event) {
            	TableItem item = (TableItem) event.item;
            	// DataGrid "columns" rows show fixed localized text in blue instead of their value
            	// and skip the checks below.
            	if (isDataGridColumn(item.getData()))
            	{
            		item.setText(column_Value, GridMessages.getString("GridMessages.Property.datagrid.columns")); //$NON-NLS-1$
	                item.setForeground(column_Value, item.getDisplay().getSystemColor(SWT.COLOR_BLUE));
	                return;
            	}
            	// FormItem "helpContent" rows show fixed localized text telling the user to edit
            	// in code.
            	if (isHelpContent(item.getData()))
            	{
            		item.setText(column_Value, GridMessages.getString("GridMessages.Property.formItemHelpContent.editInCode")); //$NON-NLS-1$
            	}
            	// The image is drawn at the right edge of the value column; with widths 130 and 78
            	// and a 16-pixel image, x is 130 + 78 - 16 - 2 = 190 and the image starts at 191.
            	if (item != null && isEventCategory(item.getData()))
            	{
            		if (eventImage != null)
            		{
                		int imgWidth  = eventImage.getBounds().width;
                		int imgHeight = eventImage.getBounds().height;
                		int x = myTable.getColumn(0).getWidth() + myTable.getColumn(1).getWidth() - imgWidth - 2;
                		// In SWT, the border around the focused box is part of the width.
                		if (Platform.getOS().equals("macosx"))
                		{
                			// The image is drawn only when the value column is wider than the
                			// image, so a narrow column shows nothing instead of an image spilling
                			// past its edge.
                			if (myTable.getColumn(1).getWidth() - imgWidth > 0)
                			{
                				// Carbon draws two pixels lower and Cocoa uses no offset; other
                				// platforms draw at the row top.
                				int offset = 2;
                				if (isCocoa)
                					offset = 0;
                				// The background is filled first so the image covers the cell text
                				// underneath it.
                				event.gc.fillRectangle(x+1, event.y + offset, imgWidth + 2, imgHeight);
                				event.gc.drawImage(eventImage, x+1, event.y + offset);
                			}
                		}
                		else
                		{
                			if (myTable.getColumn(1).getWidth() - imgWidth > 0)
                			{
                				event.gc.fillRectangle(x+1, event.y, imgWidth + 2, imgHeight);
                				event.gc.drawImage(eventImage, x+1, event.y);
                    		}
                		}
            		}
            		return;
            	}
            }
        });
		new ToolTipManager();
    }
    
    /**
     * Treats a click as a request to create an event handler only if it falls on the image drawn
     * by the paint listener, then asks the model to generate one for the row's attribute and its
     * current string value.
     */
    private void generateEventHandler(Point pt, TableItem item)
    {
        int colWidth = myTable.getColumn(0).getWidth() + myTable.getColumn(1).getWidth(); 
		// see if click is in in the image
		int x = colWidth - eventImage.getBounds().width - 2; 
		// Same geometry as the paint listener: with widths 130 and 78 and a 16-pixel image, x is
		// 190, so clicks at 190 through 207 count.
		if (pt.x >= x && pt.x < colWidth)
		{
			if (myModel != null) 
			{
				Object selectedElement = item.getData();
				// Safe cast because isEventCategory has already confirmed the data is an
				// AttributeGridElement.
				AttributeGridElement attrElement =  (AttributeGridElement) selectedElement;
				AttributeItem theAttribute = attrElement.getAttribute();
				myModel.generateEventHandler(attrElement, theAttribute.getStringValue());	
			}
		}
    }
    
    /**
     * Opens the DataGrid column configuration dialog when the click lands inside the value column,
     * i.e. between the first column's width and the two widths added together.
     */
    private void openColumnConfigDialog(Point pt)
    {
        int colWidth1 = myTable.getColumn(0).getWidth();
        int colWidth2 = myTable.getColumn(1).getWidth(); 
		if (pt.x >= colWidth1 && pt.x < colWidth1 + colWidth2)
		{
			if (myModel != null) 
			{
				TableViewer viewer = null;
				// Only Cocoa passes the viewer to the dialog and then cancels any inline edit the
				// click started; elsewhere the dialog gets null.
				if (isCocoa)
					viewer = myTableViewer;
				DataGridColumnConfigDialog.show(myModel.getMySelectedItem(), viewer);
				if (isCocoa)
					myTableViewer.cancelEditing();
			}
		}
    }
    
    /**
     * True when the model's selected design item is an mx DataGrid, mx AdvancedDataGrid or spark
     * DataGrid; assumes the model is set and the selection is an IComponentInstance.
     */
    private boolean isDataGrid()
    {
    	if (myModel.getMySelectedItem() != null)
    	{
    		IDesignItem selectedItem = myModel.getMySelectedItem();
    		if (selectedItem != null)
    		{
    			IComponentInstance selectedInstance =  (IComponentInstance) selectedItem;
    			if (selectedInstance.isInstanceOf("mx.controls.DataGrid") ||
    					selectedInstance.isInstanceOf("mx.controls.AdvancedDataGrid") ||
    					selectedInstance.isInstanceOf("spark.components.DataGrid"))
    			{
    				return true;
    			}
    		}
    	}
    	return false;
    }
   
    /**
     * True only for a grid element whose attribute tag is "columns" while the selection is one of
     * the DataGrid kinds; non-grid elements and non-component selections give false.
     */
    private boolean isDataGridColumn(Object element)
    {
        if (!(element instanceof AttributeGridElement))
            return false;
        AttributeGridElement attrElement = (AttributeGridElement)element;
        AttributeItem attrItem = attrElement.getAttribute();

    	IDesignItem selectedItem = myModel.getMySelectedItem();
    	if (selectedItem != null && selectedItem instanceof IComponentInstance)
		{
			IComponentInstance selectedInstance =  (IComponentInstance) selectedItem;
			if ((selectedInstance.isInstanceOf("mx.controls.DataGrid") ||
					selectedInstance.isInstanceOf("mx.controls.AdvancedDataGrid") ||
					selectedInstance.isInstanceOf("spark.components.DataGrid")) &&
					attrItem.getTagName().equals(Constants.COLUMNS))
			{
					return true;
			}
		}
    	return false;
    }
    
    /**
     * True when the selected design item is a spark FormItem; like isDataGrid it casts the
     * selection without a type check.
     */
    private boolean isFormItem() {
    	if (myModel.getMySelectedItem() != null) {
    		IDesignItem selectedItem = myModel.getMySelectedItem();
    		if (selectedItem != null) {
    			IComponentInstance selectedInstance =  (IComponentInstance) selectedItem;
    			if (selectedInstance.isInstanceOf("spark.components.FormItem")) {
    				return true;
    			}
    		}
    	}
    	return false;
    }
    
    /**
     * True only for a "helpContent" attribute while the selection is a spark FormItem; such rows
     * are shown as read-only text and refuse inline editing.
     */
    protected boolean isHelpContent(Object element) {
        if (!(element instanceof AttributeGridElement))
            return false;
        AttributeGridElement attrElement = (AttributeGridElement)element;
        AttributeItem attrItem = attrElement.getAttribute();

    	IDesignItem selectedItem = myModel.getMySelectedItem();
    	if (selectedItem != null && selectedItem instanceof IComponentInstance) {
			IComponentInstance selectedInstance =  (IComponentInstance) selectedItem;
			if (selectedInstance.isInstanceOf("spark.components.FormItem")
					&& attrItem.getTagName().equals(Constants.HELPCONTENT)) {
					return true;
			}
		}
    	return false;
    }
    
    /**
     * An element is an event row when its attribute's category equals the events category
     * constant; non-grid elements are never event rows.
     */
    private boolean isEventCategory(Object element)
    {
        if (!(element instanceof AttributeGridElement))
        {
            return false;
        }
        AttributeGridElement attrElement = (AttributeGridElement)element;
        AttributeItem attrItem = attrElement.getAttribute();
        if (!attrItem.getCategory().equals(IViewConstants.cat_Events))
        {
          return false;
        }
    	return true;
    }
    
    public Composite createAssociatedToolbar(Composite inParent)
    {
        // no parallel toolbar component here
        return null;
    }
    
    /**
     * Must run before any edit, paint or click handling, since those read myModel; each call
     * replaces the cell modifier, whose constructor installs fresh cell editors.
     */
    public void setPropertiesModel(IPropertiesModel inModel)
    {
        myModel = inModel;
        myTableViewer.setCellModifier(new AlphaCellModifier(myModel));
    }
    
    /**
     * Opens the value editor on the single selected row; with none or several selected it does
     * nothing, and special rows cancel any edit instead of opening one.
     */
    private void doEditSelection()
    {
        TableItem[] selectedItems = myTable.getSelection();
        if (selectedItems.length != 1)
            return;
        if (isDataGridColumn(selectedItems[0].getData()) || isHelpContent(selectedItems[0].getData()))
            myTableViewer.cancelEditing();
        else
            myTableViewer.editElement(selectedItems[0].getData(), column_Value);
    }
    
    /**
     * Return on a DataGrid "columns" row opens the column dialog without a viewer; on macOS the
     * keypad enter key, which doesn't trigger default selection, edits the selection instead.
     */
    private void doKeyPress(KeyEvent inEvent) {
	if (inEvent.character == SWT.CR) {
		TableItem[] selectedItems = myTable.getSelection();
		if (selectedItems.length == 1 && isDataGridColumn(selectedItems[0].getData())) {
			DataGridColumnConfigDialog.show(myModel.getMySelectedItem());
		}
		else if (Platform.getOS().equals("macosx") && inEvent.keyCode == SWT.KEYPAD_CR){ //$NON-NLS-1$
			doEditSelection();
		}
	}
    }

    public Control getControl()
    {
        return myTable;
    }
    
    public void setFocus()
    {
        myTable.setFocus();
    }

    /**
     * Delegates so the first list and later switches share the scroll-position handling.
     */
    public void setDisplayAttributeList(AttributeItem[] inAttributes)
    {
        switchDisplayAttributeList(inAttributes);
    }
    
    /**
     * Keeps the scroll position across input changes: the current top row is captured unless
     * restoreSettings already left one pending, and it is reapplied once the new input is in
     * place.
     */
    public void switchDisplayAttributeList(AttributeItem[] inAttributes)
    {
        if (mySavedTopIndex == -1)
        {
            mySavedTopIndex = myTable.getTopIndex();
        }

        // setInput calls inputChanged and then getElements, so the rows and myFirstElement are
        // rebuilt here.
        myTableViewer.setInput(inAttributes);

        // A null input leaves the saved index pending, so it is applied to the next non-null list
        // instead.
        if (inAttributes != null && mySavedTopIndex != -1)
        {
            myTable.setTopIndex(mySavedTopIndex);
            mySavedTopIndex = -1;
        }
    }
    
    /**
     * Refreshes the display of one changed attribute, choosing the cheapest path that still covers
     * the rows it can affect.
     */
    public void updateAttribute(IAttributeHolder inAttribute)
    {
        AttributeItem attr = inAttribute.getAttribute();
        // A tag attribute whose children depend on its value may add or remove child rows, so only
        // a full refresh rebuilds the list correctly.
        if (attr instanceof ITagAttribute && ((ITagAttribute)attr).isChildrenChangesBasedOnValue())
        {
            // There are probably children here that have changed as a result of this attribute change.
            // That's very expensive to figure out now, so just refresh the whole table
            myTableViewer.refresh();
        }
        else if (inAttribute instanceof AttributeGridElement)
        {
            // update the corresponding element
            myTableViewer.update(inAttribute, null);
        }
        else
        {
            // This may be a child attribute, not a top level attribute. We'll try to repair that situation.
            // These are the elements we could possibly update
            TableItem[] theItems = myTable.getItems();
            for (int i=0; i < theItems.length; i++)
            {
                // The cast holds because the content provider only creates AttributeGridElement
                // rows; the search stops at the first row holding the same attribute instance.
                AttributeGridElement element = (AttributeGridElement)theItems[i].getData();
                AttributeItem attribute = element.getAttribute();
                if (attr == attribute)
                {
                    // this is the one whose rep might be out of date
                    myTableViewer.update(element, null);
                    break;
                }
            }            
        }
    }
    
    /**
     * Commits a pending inline edit, for example before the view switches away, by passing the
     * dirty editor value to the cell modifier and then closing the editor.
     */
    public void applyEditorValue()
    {
        if (myTableViewer.isCellEditorActive())
        {
            // The editor array is indexed by column, so column_Value (1) selects the value editor.
            CellEditor theCellEditor = myTableViewer.getCellEditors()[column_Value];
            if (theCellEditor.isDirty())
            {
                Object cellValue = theCellEditor.getValue();
                // A null editor value isn't committed, but editing is still cancelled below.
                if (cellValue != null)
                    myTableViewer.getCellModifier().modify(myTable.getSelection()[0], "value", cellValue); //$NON-NLS-1$
            }
            // Once the value has been saved, cancel the editing
            myTableViewer.cancelEditing();
        }

    }

    /**
     * Stores both column widths and the top visible row under fixed keys that restoreSettings
     * reads back.
     */
    public void saveSettings(IDialogSettings inSettings)
    {
        if (myTable != null)
        {
            TableColumn[] columns = myTable.getColumns();
            inSettings.put("AlphaCol0Width", columns[0].getWidth()); //$NON-NLS-1$
            inSettings.put("AlphaCol1Width", columns[1].getWidth()); //$NON-NLS-1$
            inSettings.put("AlphaTopIndex", myTable.getTopIndex()); //$NON-NLS-1$
        }
    }
    
    /**
     * Reapplies saved widths and scroll position; a missing key leaves that setting unchanged, and
     * a stored value that isn't an integer makes Integer.valueOf throw NumberFormatException.
     */
    public void restoreSettings(IDialogSettings inSettings)
    {
        if (myTable != null)
        {
            TableColumn[] columns = myTable.getColumns();
            String zeroWidth = inSettings.get("AlphaCol0Width"); //$NON-NLS-1$
            if (zeroWidth != null)
                columns[0].setWidth(Integer.valueOf(zeroWidth).intValue());
            String oneWidth = inSettings.get("AlphaCol1Width"); //$NON-NLS-1$
            if (oneWidth != null)
                columns[1].setWidth(Integer.valueOf(oneWidth).intValue());
            String topIndex = inSettings.get("AlphaTopIndex"); //$NON-NLS-1$
            if (topIndex != null)
            {
                int desiredTop = Integer.valueOf(topIndex).intValue();
                int itemCount = myTable.getItemCount();
                // Scrolling down to a new top row first shows the row that should end up last on
                // screen, so the desired row lands at the top and not at the bottom.
                if (desiredTop > myTable.getTopIndex())
                {
                    // We're making the table taller, we want to make sure a) that this value for the top index will be 
                    // visible when there are that many fewer lines and b) that the children of any items in the table 
                    // will be displayed. 
                    int tableHeight = myTable.getSize().y - myTable.getHeaderHeight();
                    // With a 200-pixel table, a 20-pixel header and 18-pixel rows, 180 / 18 gives
                    // 10 rows; a desired top of 30 then shows row 39 first.
                    int rowCount = tableHeight / myTable.getItemHeight();
                    int desiredBottom = desiredTop + rowCount - 1; // for 0 offset
                    if (desiredBottom >= 0 && desiredBottom < itemCount)
                        myTable.showItem(myTable.getItem(desiredBottom));
                }
                
                // now try to scroll to the desired topIndex (if possible)
                if (desiredTop >= 0 && desiredTop < itemCount)
                {
                    // yes, we can do it now.
                    myTable.showItem(myTable.getItem(desiredTop));
                    // Applied now, so nothing is left pending; otherwise the value waits for the
                    // next switchDisplayAttributeList.
                    mySavedTopIndex = -1;
                }
                else
                    // no, we can't. save our setting and apply it after the next update
                    mySavedTopIndex = desiredTop;
            }
        }
    }
    
    /**
     * Releases the win32 size image and every colour swatch cached under the label provider; the
     * event image comes from the image database and is left alone.
     */
    public void dispose() 
    {
		if (mySizeImage != null && !mySizeImage.isDisposed())
			mySizeImage.dispose();
		// This releases the color swatches registered under the label provider.
		FlexImageDatabase.disposeTemporaryImages(myLabelProvider);
    }

    private TableViewer   myTableViewer;
    private AlphaLabelProvider myLabelProvider;
    private Table         myTable;
    /**
     * First row after sorting, set by the content provider and compared by identity in the label
     * provider.
     */
    private AttributeGridElement   myFirstElement;
    /**
     * Blank square shown on the first row's name cell; created only on win32, otherwise null.
     */
    private Image         mySizeImage;
    /**
     * Top row waiting to be restored; index_Undefined (-1) means nothing is pending.
     */
    private int           mySavedTopIndex = index_Undefined;
    private IPropertiesModel myModel;
    /**
     * Icon drawn on event rows; its bounds also set the click area in generateEventHandler.
     */
    private final Image eventImage = FlexImageDatabase.get("P_EventHandlerCreate_Sm_N.png");  //$NON-NLS-1$
    
    // maximum interval in ms between two clicks that are treated as a double click
    final int doubleClickSpeed = 300;
    /**
     * Time of the last left mouse-up, read by the mouse listener to filter double clicks.
     */
    long lastTimeMouseDown = Long.MIN_VALUE;
    
    /**
     * Tag names of the attributes that get special painting, click and edit handling.
     */
    interface Constants
    {
    	public static final String COLUMNS = "columns"; //$NON-NLS-1$
    	public static final String HELPCONTENT = "helpContent"; //$NON-NLS-1$
    }
    
    private static final int column_Name = 0;
    private static final int column_Value = 1;
    private static final int index_Undefined = -1;
    /**
     * Cocoa means the macOS platform with any windowing system other than Carbon; it is fixed once
     * for the class.
     */
    private static final boolean isCocoa = 	(Platform.getOS().equals("macosx") && !Platform.getWS().equals("carbon"));
}
