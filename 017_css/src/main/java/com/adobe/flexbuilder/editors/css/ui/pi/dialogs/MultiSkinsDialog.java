/*
 * Abstract JFace dialog base that shows a resizable two-column table of skin states and their
 * assets, where only the asset column can be edited. Subclasses supply the rows, the label
 * provider, the cell editor and the cell modifier. createTable pulls these in and stores the
 * viewer in tableViewer, which CellModifierBase and GridTraverseListener both use, so createTable
 * must run before either is used. The state helpers read the skin states for a base type from the
 * model, which must be a CSSPropertiesModel.
 */
package com.adobe.flexbuilder.editors.css.ui.pi.dialogs;

import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.editors.css.ui.pi.model.CSSPropertiesModel;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public abstract class MultiSkinsDialog extends Dialog
{
   protected static final String COL_STATE = "state";
   protected static final String COL_ASSET = "asset";

   protected TableViewer tableViewer;
   protected final IPropertiesModel model;
   protected String           property;

   public MultiSkinsDialog(Shell parentShell, IPropertiesModel model) {
      super(parentShell);
      this.setShellStyle(getShellStyle() | SWT.RESIZE);
      this.model = model;
   }

   protected void configureShell(Shell newShell) {
      super.configureShell(newShell);

      // Closing the shell counts as a cancel
      newShell.addShellListener(new ShellAdapter() {
         public void shellClosed(ShellEvent evt) {
            // Sends the window's close button through cancelPressed, so closing behaves like
            // pressing Cancel.
            cancelPressed();
         }
      });
   }

   protected abstract Object[] getTableData ();

   protected abstract ITableLabelProvider createLabelProvider ();

   protected abstract CellEditor createCellEditor (Table table);

   protected abstract ICellModifier createCellModifier ();

   protected Table createTable(Composite container, String assetHeader)
   {
      int style = SWT.SINGLE | 
                  SWT.FULL_SELECTION | 
                  SWT.HIDE_SELECTION | 
                  SWT.H_SCROLL | 
                  SWT.V_SCROLL;

      Table table = new Table (container, style);

      GridData gridData = new GridData (GridData.FILL_BOTH);
      gridData.widthHint  = 350;
      gridData.heightHint = 100;

      table.setLayoutData(gridData);
      table.setHeaderVisible(true);
      table.setLinesVisible(true);


      // Create Skin State column (first) 
      
      TableColumn column = new TableColumn (table, SWT.LEFT);
      column.setText(SkinMessages.getString("SkinDialog.colState"));


      // Create Asset column 
      
      TableColumn binding = new TableColumn (table, SWT.LEFT);
      binding.setText(assetHeader);

      tableViewer = new TableViewer (table);
      // The property names line up with column indexes: COL_STATE is column 0 and COL_ASSET is
      // column 1, matching the cell editor array and the canModify check.
      tableViewer.setColumnProperties(new String[] { COL_STATE, COL_ASSET });
      tableViewer.setContentProvider(new ArrayContentProvider());
      tableViewer.setInput(getTableData());
      
      tableViewer.setLabelProvider(createLabelProvider());

      // A null editor at index 0 leaves the state column read-only.
      tableViewer.setCellEditors(new CellEditor[] { null, createCellEditor(table) });
      tableViewer.setCellModifier(createCellModifier());

      // Pack the first (skin state) column so it's width is based on the text content.
      // Then set the second (asset) column width to fill all of the remaining
      // space (which is why creation order of the columns is important).
      column.pack();
      container.pack();
      // container.pack() sizes the table so its client area width is known. The asset column then
      // takes whatever the packed state column leaves: a 350 pixel client area and an 80 pixel
      // state column give 270.
      binding.setWidth (table.getClientArea().width - column.getWidth());

      table.addListener(SWT.MeasureItem, new Listener() {

         public void handleEvent(Event event) {
            event.height = 16;
         }
      });
      
      return table;
   }
   
   /**
    * Label provider base with no images and no listener support; isLabelProperty returns true, so
    * any property update relabels the row.
    */
   protected abstract class LabelProviderBase implements ITableLabelProvider
   {
      @Override
      public Image getColumnImage(Object element, int columnIndex) {
         return null;
      }

      @Override
      public void addListener(ILabelProviderListener listener) { }

      @Override
      public void removeListener(ILabelProviderListener listener) { }

      @Override
      public void dispose() { }

      @Override
      public boolean isLabelProperty(Object element, String property) {
         return true;
      }
   }
   
   protected abstract class CellModifierBase implements ICellModifier
   {
      /**
       * Only the asset column is editable, matching the null editor on the state column.
       */
      public boolean canModify(Object element, String property) {
         return property.equals(COL_ASSET);
      }

      protected abstract void doModify(Object element, Object binding);

      public void modify(Object element, String property, Object value) {
         assert (property.equals(COL_ASSET));

         // JFace passes the TableItem here, not the row element, so the row object is taken from
         // its data before the subclass changes it; the viewer then refreshes only the asset cell.
         Object input = ((TableItem) element).getData();
         doModify(input, value);
         tableViewer.update(input, new String[] { COL_ASSET });
      }
      
   }
   
   /**
    * Tab handler that moves the selection one row forward or back, wrapping at both ends, and
    * opens the asset editor there; listData must hold the rows in table order.
    */
   protected class GridTraverseListener implements TraverseListener
   {
      private Table    table;
      private Object[] listData;
      
      public GridTraverseListener(Table table, Object []listData)
      {
         this.table    = table;
         this.listData = listData;
      }
      
      @Override
      public void keyTraversed(TraverseEvent e)
      {
         int index = table.getSelectionIndex();
         // Any traversal other than tab-next is treated as going backward.
         if ( e.detail == SWT.TRAVERSE_TAB_NEXT )
         {
            // With 3 rows and row 2 selected, the index becomes 3, equal to the count, so it
            // resets to 0; with nothing selected (-1), Tab goes to row 0.
            if ( ++index == table.getItemCount() )
               index = 0;
         }
         else if ( --index < 0 ) // SWT.TRAVERSE_TAB_PREVIOUS 
            index = table.getItemCount() - 1;
         
         // Going backward from row 0 drops the index to -1, which wraps to the last row; from no
         // selection (-1) it becomes -2 and also lands on the last row.
         table.setSelection(index);
         // Opens the editor on column 1, the asset column.
         tableViewer.editElement(listData[index], 1);
      }
   }
   
   protected String[] getStateProperties(String baseType)
   {
      return ((CSSPropertiesModel)model).getSkinStateProperties(baseType);
   }

   protected String[] getStateNames(String baseType)
   {
      String [] stateNames = ((CSSPropertiesModel)model).getSkinStates(baseType);
      String [] displayNames = new String[stateNames.length];
      
      for ( int i = 0 ; i < stateNames.length ; i++ )
      {
         String strState = stateNames[i];
         // Upper-cases only the first character, so "disabled" becomes "Disabled"; every state
         // name must be non-empty, or charAt(0) throws.
         strState = new StringBuffer().append(Character.toUpperCase(strState.charAt(0))).append(strState.substring(1)).toString();
         displayNames[i] = strState;
      }

      return displayNames;
   }
}
