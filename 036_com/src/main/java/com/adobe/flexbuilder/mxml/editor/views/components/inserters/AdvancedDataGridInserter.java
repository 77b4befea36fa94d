/*
 * Inserts an AdvancedDataGrid tag into an MXML model. The grid gets an auto-numbered id, three
 * starter columns and a designViewDataType of "flat" or "tree". When showDialog is set, a modal
 * dialog first asks for the id and the data type, and cancelling it leaves the model untouched.
 * All model edits run inside one edit batch that is closed in a finally block. The private dialog
 * class only collects and checks input; insertComponent reads its result after open returns OK.
 */
package com.adobe.flexbuilder.mxml.editor.views.components.inserters;

import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertionManager;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class AdvancedDataGridInserter extends AutoIDInserter {

    public void insertComponent(IComponentInsertionManager componentInsertionManager,
            IComponentInsertParams params, boolean showDialog) {
        IMXMLModel model = params.getModel();
        IComponentInstance adgTag = null;

        // Suggests an id from the model's auto-numbering for the "id" attribute, using the prefix
        // "adg". The dialog may later replace it.
        String defaultID = getAutoIncrementedID(model, "id", "adg");

        // "tree" is the default both here and in the dialog, whose tree radio button starts
        // selected. Without a dialog the value stays "tree".
        String adgDesignViewDataType = "tree";
        ArrayList<String> options = new ArrayList<String>();
        options.add("flat");
        options.add("tree");

        if (showDialog) {
            AdvancedDataGridInserterDialog dialog = new AdvancedDataGridInserterDialog(PlatformUI
                    .getWorkbench().getActiveWorkbenchWindow().getShell());

            dialog.setDocument(model);
            dialog.setDefaultID(defaultID);
            // Returning here on cancel happens before beginEditBatch, so no tag is created and no
            // batch is left open.
            if (dialog.open() != Window.OK)
                return;

            adgDesignViewDataType = dialog.getOption();
            defaultID = dialog.getID();
        }
        else {
            adgDesignViewDataType = "tree";
        }

        // Every edit below is grouped in one batch. The finally block always calls endEditBatch,
        // so the batch is closed even when a ModelEditException stops the insertion part-way.
        model.beginEditBatch();

        try {
            IArray array = null;

            // The insertion manager creates the tag itself and may return null. Every later step
            // checks for that and skips the id, the columns and the data type when it happens.
            adgTag = componentInsertionManager.doBaseTagInsert(params);

            if (adgTag != null) {
                adgTag.setID(defaultID);

                // The new grid is made the current selection right after its id is set.
                model.getSelectionProvider().setSelection(
                        new DesignModelSelection(adgTag));
            }

            if (adgTag != null)
                array = adgTag.getArrayAccessor("columns");

            if (array != null) {
                // Three AdvancedDataGridColumn children are created the same way. Each gets a
                // localized headerText and a dataField of "col1", "col2" or "col3". A column whose
                // creation returns null is skipped without affecting the other two.
                IComponentInstance tagResult = (IComponentInstance) array
                        .newInstance(
                                "mx.controls.advancedDataGridClasses.AdvancedDataGridColumn",
                                null, 0);

                if (tagResult != null) {
                    tagResult
                            .setProperty("headerText",
                                    Messages.getString("AdvancedDataGridInserter.DefaultColumn1Label"));
                    tagResult.setProperty("dataField", "col1");
                }

                tagResult = (IComponentInstance) array.newInstance(
                        "mx.controls.advancedDataGridClasses.AdvancedDataGridColumn",
                        null, 0);

                if (tagResult != null) {
                    tagResult
                            .setProperty("headerText",
                                    Messages.getString("AdvancedDataGridInserter.DefaultColumn2Label"));
                    tagResult.setProperty("dataField", "col2");
                }

                tagResult = (IComponentInstance) array.newInstance(
                        "mx.controls.advancedDataGridClasses.AdvancedDataGridColumn",
                        null, 0);

                if (tagResult != null) {
                    tagResult
                            .setProperty("headerText",
                                    Messages.getString("AdvancedDataGridInserter.DefaultColumn3Label"));
                    tagResult.setProperty("dataField", "col3");
                }
            }

            // The data type is written last, so a ModelEditException thrown while adding columns
            // leaves it unset.
            if (adgTag != null && adgDesignViewDataType != null) {
                adgTag.setProperty("designViewDataType", adgDesignViewDataType);
            }
        } // end try
        catch (ModelEditException e) {
            // Read-only failures end the insertion silently. Any other failure is logged through
            // the plugin and its stack trace is printed.
            if (!e.isReadOnly()) {
                MXMLPlugin.log("AdvancedDataGridInserter.insertComponent ", e);
                e.printStackTrace();
            }
        } finally {
            model.endEditBatch();
        }
    }

    /**
     * Modal dialog that asks for the grid id and the design-view data type. setDocument and
     * setDefaultID must be called before open, because createDialogArea copies id into the text
     * field, and the duplicate-id check needs the document.
     */
    private class AdvancedDataGridInserterDialog extends Dialog {
        private IMXMLModel document;
        private String id;
        private Label adgOptionsLabel;
        private Label idLabel;
        private Text idText;
        private Button flatDataTypeButton;
        private Button treeDataTypeButton;
        private String selectedOption;

        public AdvancedDataGridInserterDialog(Shell parent) {
            super(parent);
        }

        public void setDocument(IMXMLModel document) {
            this.document = document;
        }

        public void setDefaultID(String defaultID) {
            id = defaultID;
        }

        protected Control createDialogArea(Composite parent) {
            Composite container = (Composite) super.createDialogArea(parent);

            // A two-column grid puts the id label and its text field on one row. The spacer and
            // the options label span both columns.
            GridLayout gridLayout = new GridLayout();
            gridLayout.marginHeight = 10;
            gridLayout.marginWidth = 10;
            gridLayout.numColumns = 2;

            container.setLayout(gridLayout);

            GridData gd = new GridData(SWT.DEFAULT, SWT.DEFAULT, true, false);
            // Keeps the dialog at least 270 pixels wide so the id field is not squeezed.
            gd.minimumWidth = 270;
            container.setLayoutData(gd);

            idLabel = new Label(container, SWT.NONE);
            idLabel.setText(Messages
                    .getString("AdvancedDataGridInserter.IDLabel"));

            idText = new Text(container, SWT.BORDER);
            idText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            // Selecting all text on focus lets typing replace the suggested id in one go.
            idText.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                    idText.selectAll();
                }

                public void focusLost(FocusEvent e) {
                }
            });

            idText.setText(id);

            GridData spacerData = new GridData();
            spacerData.horizontalSpan = 2;
            spacerData.heightHint = 5;
            Label spacerLabel = new Label(container, SWT.NONE);
            spacerLabel.setLayoutData(spacerData);

            this.adgOptionsLabel = new Label(container, SWT.NONE);
            GridData labelData = new GridData();
            labelData.horizontalSpan = 2;

            adgOptionsLabel.setLayoutData(labelData);
            adgOptionsLabel.setText(Messages
                    .getString("AdvancedDataGridInserter.OptionsLabel"));

            // The two radio buttons share a parent, so SWT treats them as one exclusive group.
            // With horizontalSpan 1 each, they sit side by side on a single row.
            this.flatDataTypeButton = new Button(container, SWT.RADIO);

            GridData flatGridData = new GridData();
            flatGridData.horizontalSpan = 1;
            flatDataTypeButton.setLayoutData(flatGridData);
            flatDataTypeButton
                    .setText(Messages
                            .getString("AdvancedDataGridInserter.FlatLabel"));

            this.treeDataTypeButton = new Button(container, SWT.RADIO);

            GridData treeGridData = new GridData();
            treeGridData.horizontalSpan = 1;

            treeDataTypeButton.setLayoutData(treeGridData);
            treeDataTypeButton
                    .setText(Messages
                            .getString("AdvancedDataGridInserter.TreeLabel"));
            treeDataTypeButton.setSelection(true);

            return container;
        }

        protected void createButtonsForButtonBar(Composite parent) {
            createButton(parent, IDialogConstants.OK_ID,
                    IDialogConstants.OK_LABEL, true);
            createButton(parent, IDialogConstants.CANCEL_ID,
                    IDialogConstants.CANCEL_LABEL, false);
        }

        protected void configureShell(Shell newShell) {
            super.configureShell(newShell);
            newShell.setText(Messages
                    .getString("AdvancedDataGridInserter.Title"));
        }

        public String getID() {
            return id;
        }

        protected void okPressed() {
            // The option is derived only from the flat button, so any state where it is unselected
            // counts as "tree".
            this.selectedOption = flatDataTypeButton.getSelection() ? "flat"
                    : "tree";
            id = idText.getText();
            // A non-null document is checked for an existing item with the typed id. On a clash an
            // error is shown and super.okPressed is skipped, so the dialog stays open and open()
            // cannot return OK. The id field already holds the rejected text by then. With no
            // document the check is skipped.
            if (document != null && document.findItemByID(id) != null) {
                Object[] args = { id };
                MessageDialog.openError(getShell(), Messages
                        .getString("ComponentInserter.IDErrorTitle"),
                        MessageFormat.format(Messages
                                .getString("ComponentInserter.IDError"), args));
            } else
                super.okPressed();
        }

        /**
         * Holds null until OK has been pressed at least once.
         */
        public String getOption() {
            return this.selectedOption;
        }
    }
}
