/*
 * Inserts an mx Grid filled with a block of GridRow children, each holding GridItem cells, with
 * every row and cell sized to 100% width and height. With auto-apply, a modal dialog asks for the
 * row and column counts, and the insert happens only when the dialog closes with OK. Without it, a
 * 3 by 3 grid is inserted. The dialog parses and checks both counts in okPressed and stays open on
 * any value below 1 or any unparsable value, so counts that come from it are always at least 1.
 */
package com.adobe.flexbuilder.mxml.editor.views.components.inserters;

import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IContainerInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInserter;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertionManager;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class GridInserter implements IComponentInserter {
	
	public GridInserter() {
	}

	@Override
	public void insertComponent(IComponentInsertionManager tagInserter,
			IComponentInsertParams params, boolean bAutoApply) {
		if (bAutoApply)
		{
			GridInserterDialog dlg = new GridInserterDialog(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getShell());
			if (dlg.open() == Window.OK)
			{
				// This is reached only on OK, which okPressed allows only when both counts are
				// positive.
				insertGridComponent(tagInserter, params, dlg.getNumRows(), dlg.getNumCols());
			}
		}
		else
		{
			// Without the dialog, the counts match the dialog's prefilled values of 3 and 3.
			insertGridComponent(tagInserter, params, 3,3);
		}
	}

	@SuppressWarnings("nls")
	private void insertGridComponent(IComponentInsertionManager tagInserter,
			IComponentInsertParams params, int rows, int cols) {
		IMXMLModel model = params.getModel();
		IComponentInstance gridTag = null;
		// The grid, all of its rows and all cells are created in one batch, which the finally
		// block ends.
		model.beginEditBatch();
		try
		{
			gridTag = tagInserter.doBaseTagInsert(params);
			
			// create a couple of items in the grid
			if (gridTag != null) {
				// A fresh child position is requested from the container for each new child. For
				// example, rows=2 and cols=3 builds 2 GridRow tags with 3 GridItem tags each, 8
				// new tags in all; a row count of 0 leaves the grid empty.
				for (int x=0; x<rows; x++) {
					IDesignModel.IModelPosition ipos = ((IContainerInstance) gridTag).getPosition(3);
					IComponentInstance gridRowTag = (IComponentInstance) ipos.newInstance("mx.containers.GridRow");
					// A row that fails to be created is skipped together with its cells, and the
					// loop moves on to the next row.
					if (gridRowTag!= null) {
						
						gridRowTag.setProperty("width", "100%");
						gridRowTag.setProperty("height", "100%");
						for (int y=0; y<cols; y++) {
							ipos = ((IContainerInstance) gridRowTag).getPosition(3);
							IComponentInstance gridItemTag = (IComponentInstance) ipos.newInstance("mx.containers.GridItem");
							if (gridItemTag!= null) {
								gridItemTag.setProperty("width", "100%");
								gridItemTag.setProperty("height", "100%");
							}	
						}
					}	
				}
				// The grid is selected only after all of its rows and cells exist.
				model.getSelectionProvider().setSelection(new DesignModelSelection(gridTag));
			}
		}
		catch (ModelEditException e)
		{
			// Read-only failures are ignored; other edit failures are logged and printed.
			if (!e.isReadOnly())
			{
				MXMLPlugin.log("GridInserter.insertGridComponent ", e); //$NON-NLS-1$
				e.printStackTrace();
			}
		}
		finally
		{
			model.endEditBatch();
		}
	}

	/**
	 * Modal prompt for the row and column counts. Both fields hold -1 until okPressed parses the
	 * text, and insertComponent reads them only after open() returns OK.
	 */
	private class GridInserterDialog extends Dialog {
		
		private int numRows = -1;
		private int numCols = -1;
		private Text rowText;
		private Text colText;
		
		public GridInserterDialog(Shell parentShell) {
			super(parentShell);
		}
		
		@Override
		protected Control createDialogArea(Composite parent) {
			Composite container = (Composite) super.createDialogArea(parent);
			GridLayout gridLayout = new GridLayout();
			gridLayout.marginHeight = 10;
			gridLayout.marginWidth = 10;
			gridLayout.numColumns = 2;
			container.setLayout(gridLayout);

			Label labelRows = new Label(container, SWT.NONE);
			GridData layoutData = new GridData(GridData.HORIZONTAL_ALIGN_END);
			labelRows.setLayoutData(layoutData);
			labelRows.setText(Messages.getString("GridInserter.RowsLabel")); //$NON-NLS-1$
			rowText = new Text(container, SWT.BORDER);
			rowText.setText("3"); //$NON-NLS-1$
			GridData rowTextLDdata = new GridData(GridData.FILL_HORIZONTAL);
			rowText.setLayoutData(rowTextLDdata);
			// Selecting all text on focus lets typing replace the prefilled 3 directly.
			rowText.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					rowText.selectAll();					
				}
				public void focusLost(FocusEvent e) {
				}
			});
			
			Label labelColumns = new Label(container, SWT.NONE);
			labelColumns.setText(Messages.getString("GridInserter.ColumnsLabel")); //$NON-NLS-1$
			colText = new Text(container, SWT.BORDER);
			colText.setText("3"); //$NON-NLS-1$
			GridData colTextLDdata = new GridData(GridData.FILL_HORIZONTAL);
			colText.setLayoutData(colTextLDdata);
			colText.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					colText.selectAll();					
				}

				public void focusLost(FocusEvent e) {
				}
			});

			rowText.setFocus();
			return container;
		}
		
		protected void createButtonsForButtonBar(Composite parent) {
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
					true);
			createButton(parent, IDialogConstants.CANCEL_ID,
					IDialogConstants.CANCEL_LABEL, false);
		}
		
	    protected void configureShell(Shell newShell) {
	        super.configureShell(newShell);
	        newShell.setText(Messages.getString("GridInserter.Title")); //$NON-NLS-1$
	    }

		public int getNumRows() {
			return numRows;
		}

		public int getNumCols() {
			return numCols;
		}
		
		/**
		 * Any parse failure, such as an empty field or "3.5", becomes -1. Rows are checked before
		 * columns, so only the first failing field's error is shown; for example, rows "0" with
		 * columns "x" shows only the row error. The dialog closes only when both counts are at
		 * least 1.
		 */
		protected void okPressed() {
			try {
				numRows = Integer.parseInt(rowText.getText());
			}
			catch (Exception e) {
				numRows = -1;
			}
			try {
				numCols = Integer.parseInt(colText.getText());
			}
			catch (Exception e) {
				numCols = -1;
			}
			
			if (numRows <= 0) {
				MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.getString("GridInserter.ErrorDialogTitle"), Messages.getString("GridInserter.RowValidationError")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else if (numCols <= 0) {
				MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.getString("GridInserter.ErrorDialogTitle"), Messages.getString("GridInserter.ColumnValidationError")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else {
				super.okPressed();
			}
		}
		
	}

}
