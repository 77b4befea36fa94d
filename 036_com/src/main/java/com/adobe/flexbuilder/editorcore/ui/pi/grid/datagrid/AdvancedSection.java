/*
 * Shows the properties of one data-grid column as an editable Property/Value table. createPage
 * builds the table and viewer, and must run before addColumn, beforeSave and dispose, which use
 * the table without a null check. setSelection and addColumn then feed it a
 * DataGridColumnConfigTreeNode whose column properties become the rows. For each row, the value
 * column is edited with a shared combo of value-object properties or default values, a color
 * editor, or a shared text editor, and the result is written back as the row's tag value.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

import com.adobe.flexbuilder.editorcore.ui.pi.PropertiesView;
import com.adobe.flexbuilder.editorcore.ui.pi.grid.ColorStyleCellEditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class AdvancedSection extends SectionBase
{
    private TableViewer             propertyTable;
    /**
     * Both editors are built without a parent and attached to the table in createPropertyTable;
     * one instance of each serves every row, so their contents are reset each time an edit starts.
     */
    private final ComboBoxCellEditor comboBoxCellEditor = new ComboBoxCellEditor();
	private final TextCellEditor textCellEditor = new TextCellEditor();
	
	
	/**
	 * Tag names whose value cells offer the value-object property list; isVOPropertyColumn matches
	 * them exactly.
	 */
	private static String DG_COLUMN_DATAFIELD = "dataField";
	private static String DG_COLUMN_HEADERTEXT = "headerText";
	private static String DG_COLUMN_DATATIPFIELD = "dataTipField";

	
    /**
     * Localized column property names given to the viewer; the visible headers are set separately
     * in createPropertyTable.
     */
    private String[]               columns = new String[]{ViewMessages.getString("ColumnConfig.Property"), ViewMessages.getString("ColumnConfig.Value")};
    /**
     * Size that PageLayout reports whenever a width or height hint is missing.
     */
    private Point                  minimumPageSize = new Point(400, 400);
    /**
     * Decides which row addColumn selects after loading a new node.
     */
    private boolean                 isSpark;
       
    
    public AdvancedSection()
    {
          
    }
    
    public void setIsSpark(boolean isSpark)
    {
    	this.isSpark = isSpark;
    }
    
    public void setVOProperties(List<String> voProperties)
    {
     	 // The list is reached later through getProperties and becomes the combo items for
     	 // dataField, dataTipField and headerText rows.
     	 setProperties(voProperties);
    }
    
    public Composite createPage(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        // PageLayout stretches the table over the whole page.
        composite.setLayout(new PageLayout());
        createPropertyTable(composite);
        return composite;
    }
	
	
	  private class PageLayout extends Layout
	    {
	        public PageLayout()
	        {
	            super();
	        }

	        public Point computeSize(Composite composite, int wHint, int hHint, boolean force)
	        {
	            // Both hints must be given to be used; with only one, e.g. wHint 300 and hHint
	            // SWT.DEFAULT, the result is still 400 by 400.
	            if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT)
	            {
	                return new Point(wHint, hHint);
	            }

	            int x = minimumPageSize.x;
	            int y = minimumPageSize.y;
	            return new Point(x, y);
	        }

	        public void layout(Composite composite, boolean force)
	        {
	            Rectangle rect = composite.getClientArea();
	            Control[] children = composite.getChildren();
	            for (int i = 0; i < children.length; i++)
	            {
	                // Every child gets the full client area; the table is the only child created
	                // here.
	                children[i].setSize(rect.width, rect.height);
	            }
	        }

	    }

	
	  public boolean isVOPropertyColumn(String name)
	    {
	        // Case-sensitive exact match on the three tag names.
	        if (name.equals(DG_COLUMN_DATAFIELD))
	            return true;
	        if (name.equals(DG_COLUMN_DATATIPFIELD))
	            return true;	        
	        if (name.equals(DG_COLUMN_HEADERTEXT))
	            return true;
	        return false;
	    }	 
	

	public void beforeSave()
	{
		// On Mac, commit the value of an active cell editor
		// into the selected property before saving.
		if (Platform.getOS().equals(Platform.OS_MACOSX))
		{
			// Only the text and combo editors are checked; their current text goes into the first
			// selected row, so a row must be selected while either editor is active.
			if (textCellEditor.isActivated())
			{
				String value = ((Text)textCellEditor.getControl()).getText();
				((DataGridColumnConfigTreeNode.DGColumnProperty)((StructuredSelection)propertyTable.getSelection()).getFirstElement()).setTagValue(value);
			} else if (comboBoxCellEditor.isActivated())
			{
				String value = ((CCombo)comboBoxCellEditor.getControl()).getText();
				((DataGridColumnConfigTreeNode.DGColumnProperty)((StructuredSelection)propertyTable.getSelection()).getFirstElement()).setTagValue(value);
			}
		}
	}

	public void addColumn(DataGridColumnConfigTreeNode newNode)
    {
        // Loading the node replaces all rows, then focus and selection move to a fixed row.
        propertyTable.setInput(newNode);
        propertyTable.getTable().setFocus();
        TableItem item;
        if (isSpark)
        {
        	// Row 6 is selected for Spark and row 27 otherwise; getItem throws if the node has
        	// fewer rows than that.
        	item = propertyTable.getTable().getItem(6);
        	
        }
            
        else
        { 
        	item = propertyTable.getTable().getItem(27);
        	
        }
        propertyTable.getTable().setSelection(item);
    }
    
    public void setSelection(Object node)
    {
    
        // Unlike addColumn and dispose, this tolerates being called before createPage.
        if (propertyTable != null)
        {
            propertyTable.setInput(node);
         
        }
    }
    
    public void dispose()
    {
    	// Disposing the table also disposes the editor controls created on it.
    	propertyTable.getTable().dispose();
    }
   
    protected void createPropertyTable(Composite parent)
    {
        Composite columnEditor = parent;     

        // Create table
        Table table = new Table(columnEditor, SWT.SINGLE | SWT.H_SCROLL
            | SWT.V_SCROLL | SWT.BORDER | SWT.HIDE_SELECTION
            | SWT.FULL_SELECTION);        

        // Create columns
        TableColumn column1 = new TableColumn(table, SWT.LEFT, 0);
        // These header texts are literals, not taken from the localized columns array.
        column1.setText("Property");
        column1.setWidth(150);
        TableColumn column2 = new TableColumn(table, SWT.LEFT, 1);
        column2.setText("Value");
        column2.setWidth(200);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);

        // Create viewer
        propertyTable = new TableViewer(table);

        // Enable cell editor behavior: navigation and activsion strategy        
        TableViewerFocusCellManager mgr = new TableViewerFocusCellManager(
            propertyTable, new FocusCellOwnerDrawHighlighter(propertyTable));

        // An editor opens on traversal, mouse-click selection, Enter or space, or a programmatic
        // request; other key presses do not start an edit.
        ColumnViewerEditorActivationStrategy actSupport = new ColumnViewerEditorActivationStrategy(
            propertyTable) {
            protected boolean isEditorActivationEvent(
                ColumnViewerEditorActivationEvent event)
            {
                return event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL
                    || event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION
                    || (event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED && (event.keyCode == 
                    SWT.CR || event.character == ' '))
                    || event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC;
            }
        };
        // Ties the focus-cell manager and activation strategy to the viewer, passing 58 as the
        // editor feature flags.
        TableViewerEditor.create(propertyTable, mgr, actSupport, 58);
           
        // Set column editor paramters
        TableViewerColumn tvc = new TableViewerColumn(propertyTable, column2);
        // Creates the shared editors' controls with the table as parent; this must happen before
        // any edit starts.
        textCellEditor.create(table);
        comboBoxCellEditor.create(table);
        ColorCellListener colorCellListener = new ColorCellListener(); 
        // A separate color editor with cell height 15, whose listener only switches the view to
        // form actions.
        final ColorStyleCellEditor colorCellEditor = new ColorStyleCellEditor(
         table, colorCellListener, colorCellListener, 15);

        tvc.setLabelProvider(new CellLabelProvider() {
            public void update(ViewerCell cell)
            {
                // Value cells show the row's raw tag value.
                cell.setText(((DataGridColumnConfigTreeNode.DGColumnProperty)cell.getElement()).getTagValue());
            }
        });
        tvc.setEditingSupport(new EditingSupport(propertyTable) {

            protected boolean canEdit(Object element)
            {

                DataGridColumnConfigTreeNode.DGColumnProperty item = (DataGridColumnConfigTreeNode.DGColumnProperty) element;
                // A row is editable when its value object is null or a String; any other object
                // type makes it read-only.
                Object value = item.getValueObject();
                if (value != null && !(value instanceof String))
                        return false;
                return true;
            }

            protected CellEditor getCellEditor(Object element)
            {
                // Checks run in a fixed order: value-object property combo, then default-value
                // combo, then the color editor for value format 7, then the text editor; a row
                // matching several takes the first.
                DataGridColumnConfigTreeNode.DGColumnProperty item = (DataGridColumnConfigTreeNode.DGColumnProperty)element;
                // Combo box for vo and column properties
                if (isVOPropertyColumn(item.getTagName())
                    && getProperties() != null)
                {
                    String[] properties = getComboBoxProperties(item);
                    // The single combo editor is shared, so its items are replaced on every
                    // activation.
                    comboBoxCellEditor.setItems(properties);
                    return comboBoxCellEditor;
                }
                                
                // Combo Box for default values
                if (item.getDefaultValues() != null)
                {
                    
                    comboBoxCellEditor.setItems(item.getDefaultValues());             
                     return comboBoxCellEditor;
                }
                if (item.getValueFormat() == 7)
                {
                    return colorCellEditor;
                }
                
                // Text Cell Editor.
                if (canEdit(element))
                textCellEditor.setValue(item.getTagValue());
                else
                textCellEditor.setValue(ViewMessages.getString(Constants.NON_EDITABLE));
                // The text editor is preloaded with the tag value, or with the non-editable
                // message for read-only rows.
                return textCellEditor;
            
            }

            protected Object getValue(Object element)
            {
                DataGridColumnConfigTreeNode.DGColumnProperty item = (DataGridColumnConfigTreeNode.DGColumnProperty) element;
                // ComboBoxCellEditor works with item indexes; for property combos,
                // getComboBoxProperties puts the current tag value first, so 0 selects it.
                if (isVOPropertyColumn(item.getTagName())
                    && getProperties() != null)
                {
	                return new Integer(0);
                }

                if (item.getDefaultValues() != null)
                {
                    String[] defaultValues = item.getDefaultValues();
                    // E.g. default values [left, center, right] with tag value "center" give 1; a
                    // tag value not in the list gives -1, leaving the combo with no selection.
                    for (int i = 0; i < defaultValues.length; i++)
                    {
                        if (defaultValues[i].equals(item.getTagValue()))
                        {
                            return new Integer(i);
                        }
                    }
                    return new Integer(-1);
                }
                
                if (canEdit(element))
                return item.getTagValue();
                return ViewMessages.getString(Constants.NON_EDITABLE);
            }

            protected void setValue(Object element, Object value)
            {

                DataGridColumnConfigTreeNode.DGColumnProperty item = 
                	(DataGridColumnConfigTreeNode.DGColumnProperty) element;
                
                // In both combo cases the combo's text replaces the Integer index, so a value
                // typed into the combo is kept even if it is not in the list.
                if (isVOPropertyColumn(item.getTagName())
                    && getProperties() != null)
                    value = ((CCombo) comboBoxCellEditor.getControl()).getText();
                if (item.getDefaultValues() != null)
                {
                    value = ((CCombo) comboBoxCellEditor.getControl()).getText();
                }

                
                // The value is stored as a string and only this row is refreshed.
                item.setTagValue(value.toString());
                
                propertyTable.update(element, null);
            }
            
            private String[] getComboBoxProperties(
            	DataGridColumnConfigTreeNode.DGColumnProperty item)
            {
                // A missing or empty property list yields only the current tag value.
                if ((getProperties() != null) && (getProperties().size() > 0))
                {
                    List<String> propList = new ArrayList<String>();
                             
                    // The current value goes first and duplicates are dropped; e.g. tag value "id"
                    // with properties [name, id, name] gives [id, name].
                    propList.add(item.getTagValue());

                    for (String voProperty : getProperties())
                    {
                        if (!propList.contains(voProperty))
                            propList.add(voProperty);
                    }
                 
                    String[] properties = new String[propList.size()];
                    
                    for (int i=0;i < propList.size(); i++)
                    {
                    	properties[i] = propList.get(i);
                    }
                 
                    return properties;
               }
                return new String[] {item.getTagValue()}; 
            }
        });

        // Set viewer values
        propertyTable.setColumnProperties(columns);
        propertyTable.setContentProvider(new PropertyTableContentProvider());
        propertyTable.setLabelProvider(new PropertyTableLabelProvider());
    }


   /**
    * Listener for the color editor: traversal keys are ignored, and any event switches the
    * properties view to form actions.
    */
   private class ColorCellListener implements TraverseListener, Listener
   {

	public void keyTraversed(TraverseEvent e)
	{	    
	}	
	
	public void handleEvent(Event event)
	{
		PropertiesView.useFormActions();	    
	}
	
}
    
	    // Content Provider of the property table
	    protected class PropertyTableContentProvider implements IStructuredContentProvider
	    {
	    
	        public Object[] getElements(Object inputElement)
	        {
	            // Any other input, including null, yields null rather than rows.
	            if (inputElement instanceof DataGridColumnConfigTreeNode)
	            {
	                return ((DataGridColumnConfigTreeNode)inputElement).getColumnProperties();           
	            }
	            return null;
	        }

	        public void dispose()
	        {
}

	        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	        {
}
	    }

	    // Label Provider of the property table
	    protected class PropertyTableLabelProvider implements ITableLabelProvider
	    {

	        public Image getColumnImage(Object element, int columnIndex)
	        {
	            return null;
	        }

	        public String getColumnText(Object element, int columnIndex)
	        {
	            String displayedText = "";           
	            // Column 0 shows the tag name; column 1 shows the non-editable message for a
	            // non-String value object, otherwise the tag value, or an empty string when that
	            // is null; other columns stay empty.
	            switch (columnIndex)
	            {
	                case 0:
	                   displayedText = ((DataGridColumnConfigTreeNode.DGColumnProperty)element).getTagName();
	                   break;
	                case 1:
	                    DataGridColumnConfigTreeNode.DGColumnProperty item = 
	                    	(DataGridColumnConfigTreeNode.DGColumnProperty)element;
	                    Object value = item.getValueObject();
	                    if (value != null && !(value instanceof String)) 
	                        displayedText = 
	                    		ViewMessages.getString(Constants.NON_EDITABLE);
	                        else if 
	                        (((DataGridColumnConfigTreeNode.DGColumnProperty)element).getTagValue() != null)
	                        {
	                    	displayedText = ((DataGridColumnConfigTreeNode.DGColumnProperty)element).getTagValue();
	                    }                    
	                        break;

	                default:
	                    break;
	            }
	            return displayedText;
	        }

	        public void addListener(ILabelProviderListener listener)
	        {
	        }

	        public void dispose()
	        {
	        }

	        public boolean isLabelProperty(Object element, String property)
	        {
	            return false;
	        }

	        public void removeListener(ILabelProviderListener listener)
	        {
	        }

	    }
	    
	    /**
	     * NON_EDITABLE is a message key, resolved through ViewMessages before display.
	     */
	    private interface Constants
	    {
	        /**
	    	 * This text represents a non editable column.
	    	 */
	    	public static final String NON_EDITABLE = 
	    		"advancedView.NonEditable.message";
	    }
	    
}
