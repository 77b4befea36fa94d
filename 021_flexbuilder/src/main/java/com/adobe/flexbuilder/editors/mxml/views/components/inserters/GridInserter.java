/*
 * Inserts a Grid tag into an MXML model and fills it with a block of GridRow children, each
 * holding GridItem children, every row and item sized to 100% width and height. insertComponent
 * either asks for the row and column counts in a modal dialog or uses 3 by 3 directly, then hands
 * them to insertGridComponent. That method makes all model changes between beginEditBatch and
 * endEditBatch and selects the new grid only after the batch is closed. The dialog parses and
 * checks its two text fields when OK is pressed and keeps the numbers in fields that are read
 * through getters once open returns OK.
 */
package com.adobe.flexbuilder.editors.mxml.views.components.inserters;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.components.config.ComponentDescriptor;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.views.components.ComponentInsertionManager;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IContainerInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.MXMLSelection;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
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

/**
 * Class to handle inserting GridRow and GridItem tags when creating
 * a Grid.
 */
public class GridInserter implements IComponentInserter
{
    /**
     * Insert the component, executed from the right-click menu as
     * well as from drag & drop.
     *
     * @param params contains the descriptor of the component to insert,
     * the document to insert it into, and the selection to use for insertion
     * location.
     */
    public void insertComponent(ComponentInsertParams params, boolean showUI)
    {
        // With the UI, cancelling the dialog inserts nothing at all, not even the base Grid tag.
        if(showUI)
        {
            // open the UI
            GridInserterDialog tiledDlgr = new GridInserterDialog(
                PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
            // The getters are read only after an OK return, and okPressed closes with OK only once
            // both values parse to positive integers, so the -1 sentinel never reaches
            // insertGridComponent from this path.
            if(tiledDlgr.open() == Dialog.OK)
                insertGridComponent(
                        params, tiledDlgr.getNumRows(), tiledDlgr.getNumCols());
        }
        // without the UI, insert a 3x3 grid
        else
            insertGridComponent(params, 3, 3);
    }

    /**
     * Does actual insertion of the component.
     *
     * @param params insertion parameters
     * @param rows the number of GridRows to insert
     * @param columns the number of GridItems to insert inside
     *     each GridRow
     */
    private void insertGridComponent(ComponentInsertParams params, int rows, int columns)
    {
        IMXMLModel document = params.getModel();

        IComponentInstance gridTag = null;
        // Opening the batch before the base insert puts the grid and all its rows and items into
        // one batch; the finally block closes it even when a ModelEditException stops the loops
        // partway.
        document.beginEditBatch();
        try
        {
            ComponentDescriptor desc = params.getComponent();

            // Create an instance (<mx:Grid> or whatever) in the given document in
            // relation to the given selection
            gridTag = ComponentInsertionManager.getInstance().doBaseTagInsert(params);

            // A null base insert skips all children and, below, the selection change as well.
            if(gridTag != null)
            {
                IComponentInstance gridRow;
                IComponentInstance gridItem;
                XMLName rowName = new XMLName(desc.getNamespaceURI(), "GridRow");
                XMLName itemName = new XMLName(desc.getNamespaceURI(), "GridItem");

                // Example: rows 2 and columns 3 give two GridRow children with three GridItem
                // each, six items in all. A null row only skips its own items; the loop still goes
                // on to the next row.
                for(int i=0; i < rows; i++)
                {
                    // add a row
                    gridRow = ((IContainerInstance) gridTag).newComponentInstance(rowName);
                    if(gridRow != null)
                    {
                        // need to set height & width
                        gridRow.setProperty("width", "100%");
                        gridRow.setProperty("height", "100%");

                        for(int j=0; j < columns; j++)
                        {
                            // add the columns to that row
                            gridItem = ((IContainerInstance) gridRow).newComponentInstance(itemName);
                            if(gridItem != null)
                            {
                                gridItem.setProperty("width", "100%");
                                gridItem.setProperty("height", "100%");
                            }
                        }
                    }
                }
            }
        }
        catch(ModelEditException e)
        {
            // A read-only document gets no log entry; any other edit failure is logged through the
            // plugin and printed, and the selection step below still runs if the grid tag was
            // created.
            if (!e.isReadOnly())
            {
                MXMLPlugin.log("GridInserter.insertGridComponent ", e);
                e.printStackTrace();
            }
        }
        finally
        {
            document.endEditBatch();
        }

        // change selection to the newly inserted tag - this should also handle undo correctly
        if (gridTag != null)
            document.getSelectionProvider().setSelection(new MXMLSelection(gridTag));
    }

    /**
     * The dialog for setting rows & columns when creating a Grid.
     */
    private class GridInserterDialog extends Dialog
    {
        /**
         * -1 means not parsed or not valid; okPressed overwrites both values on every press before
         * checking them.
         */
        private int numRows = -1;
        private int numCols = -1;

        public GridInserterDialog(Shell parent)
        {
            super(parent);
        }

        /*
         * @see Dialog#createDialogArea(Composite)
         */
        protected Control createDialogArea(Composite parent)
        {
            Composite composite = (Composite) super.createDialogArea(parent);

            GridLayout stripeLayout = new GridLayout();
            stripeLayout.marginHeight = 10;
            stripeLayout.marginWidth = 10;
            stripeLayout.numColumns = 2;
            composite.setLayout(stripeLayout);

            // Rows stuff
            Label rowsLabel = new Label(composite, SWT.NONE);
            rowsLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
            rowsLabel.setText(Messages.getString("GridInserter.RowsLabel"));

            rowText = new Text(composite, SWT.BORDER);
            // Both fields start at "3", the same size insertComponent uses when no UI is shown.
            rowText.setText("3");
            GridData gdata = new GridData(GridData.FILL_HORIZONTAL);
            rowText.setLayoutData(gdata);
            // Selecting all text on focus lets a typed number replace the current value instead of
            // being appended to it.
            rowText.addFocusListener(new FocusListener()
            {
                public void focusGained(FocusEvent e)
                {
                    rowText.selectAll();
                }

                public void focusLost(FocusEvent e)
                {
                    // do nothing
                }
            });

            // Columns stuff
            Label colsLabel = new Label(composite, SWT.NONE);
            colsLabel.setText(Messages.getString("GridInserter.ColumnsLabel"));

            colText = new Text(composite, SWT.BORDER);
            colText.setText("3");
            gdata = new GridData(GridData.FILL_HORIZONTAL);
            colText.setLayoutData(gdata);
            colText.addFocusListener(new FocusListener()
            {
                public void focusGained(FocusEvent e)
                {
                    colText.selectAll();
                }

                public void focusLost(FocusEvent e)
                {
                    // do nothing
                }
            });

            // Focusing the rows field fires its listener, so the default "3" is selected and ready
            // to overwrite.
            rowText.setFocus();

            return composite;
        }

        /*
         * @see Dialog#createButtonsForButtonBar(Composite)
         */
        protected void createButtonsForButtonBar(Composite parent)
        {
            // OK is the default button, so pressing Enter in either field also goes through
            // okPressed and its checks.
            createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        }

        protected void configureShell(Shell newShell)
        {
            super.configureShell(newShell);
            newShell.setText(Messages.getString("GridInserter.Title"));
        }

        public int getNumRows()
        {
            return numRows;
        }

        public int getNumCols()
        {
            return numCols;
        }

        /**
         * Must check input here.
         */
        protected void okPressed()
        {
            try
            {
                // Integer.parseInt throws on empty text, spaces, decimals or values outside the
                // int range; each field then falls back to -1 so the check below rejects it.
                // Example: "2.5" gives -1 and the row error.
                numRows = Integer.parseInt( rowText.getText() );
            }
            catch(Exception e)
            {
                numRows = -1;
            }
            try
            {
                numCols = Integer.parseInt( colText.getText() );
            }
            catch(Exception e)
            {
                numCols = -1;
            }

            // Rows are checked before columns, so with both invalid only the row error appears. On
            // any error super.okPressed is not called, the dialog stays open with the entered
            // text, and "0" or "-4" fail here even though they parse.
            if(numRows <= 0)
            {
                MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                        Messages.getString("GridInserter.ErrorDialogTitle"),
                                        Messages.getString("GridInserter.RowValidationError"));
            }
            else if(numCols <= 0)
            {
                MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
                                        Messages.getString("GridInserter.ErrorDialogTitle"),
                                        Messages.getString("GridInserter.ColumnValidationError"));
            }
            else
                super.okPressed();
        }

        private Text rowText;
        private Text colText;
    };
}
