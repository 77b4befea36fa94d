package com.adobe.flexbuilder.mxml.editor.views.components.inserters;

import com.adobe.flexbuilder.codemodel.components.IComponentDescriptor;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.MXMLUtils;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInserter;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertionManager;

import java.text.MessageFormat;
import java.util.ArrayList;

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
 * Custom implementation of IComponentInserter. Used for handling clicks of this component on the Palette.
 * <p> 
 * <pre>
 * 
 * This component will be inserted like so: 
 *    &lt;mx:RadioButtonGroup id="radiogroup1"/&gt;
 *    &lt;mx:RadioButton label="..." groupName="radiogroup1" . . ./&gt;
 *    &lt;mx:RadioButton label="..." groupName="radiogroup1" . . ./&gt;
 *    
 * </pre>
 */
public class RadioButtonGroupInserter implements IComponentInserter
{
    /**
     * Halo radio button class name. Spark groups ignore it and always use the Spark class.
     */
    protected String myRadioButtonName = "mx.controls.RadioButton";

    /**
     * Called for a click of this component in the palette.
     * 
     * @param componentInsertionManager the component insertion manager
     * @param params the component insert params
     * @param showDialog Use a default implementation or show the insertion dialog
     */
    public void insertComponent(IComponentInsertionManager componentInsertionManager,
                                IComponentInsertParams params,
                                boolean showDialog)
    {
        IMXMLModel model = params.getModel();
        // Generated once, before any dialog, for example "radiogroup1"; the dialog may replace it.
        String radioGroupID = model.generateAutoNumberedValue("id", "radiogroup");
        ArrayList<String> radioList = new ArrayList<String>();
        radioList.add(Messages.getString("RadioButtonGroupInserter.ButtonName1"));
        radioList.add(Messages.getString("RadioButtonGroupInserter.ButtonName2"));
        
        if (showDialog) 
        {
            RadioButtonGroupInserterDialog dialog = new RadioButtonGroupInserterDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
            dialog.setDocument(model);
            dialog.setDefaultID(radioGroupID);
            dialog.setDefaultLabels(radioList);

            if (dialog.open() == IDialogConstants.OK_ID) 
            {
                // Cancel inserts nothing. The user-chosen id and labels are used only after
                // okPressed has checked that the id is unique.
                insertRadioGroupComponent(params, dialog.getID(), dialog.getRadioList());
            }
        }
        else 
        {
            // A straight insertion will be given a default id
            insertRadioGroupComponent(params, radioGroupID, radioList);
        }   
    }

    /**
     * Inserts the radio button group and its buttons inside one edit batch.
     * 
     * @param params the component insert params
     * @param radioGroupID id of the radio button group
     * @param radioList labels of the radio buttons
     */    
    private void insertRadioGroupComponent(IComponentInsertParams params, String radioGroupID, ArrayList<String> radioList)
    {
        IMXMLModel model = params.getModel();
        model.beginEditBatch();

        try {
            // Every edit in doInsert belongs to this single batch, so an early return leaves any
            // partial insert inside the batch.
            doInsert(params, radioGroupID, radioList, model);
        } catch (ModelEditException e) {
            if (!e.isReadOnly()) {
                MXMLPlugin.log("RadioButtonGroupInserter.insertRadioGroupComponent ", e);
                e.printStackTrace();
            }
        } finally {
            model.endEditBatch();
        }
    }

    private void doInsert(IComponentInsertParams params, String radioGroupID, ArrayList<String> radioList, IMXMLModel model)
            throws ModelEditException
    {
        // Get the descriptor
        IComponentDescriptor descriptor = params.getComponent();
        
        IMXMLItem radioParent = null;
        IComponentInstance radioGroup = null;
        boolean isHaloContainer;
        
        IDesignModel.IModelPosition position = params.getSelection().getPosition();

        //
        // We need to look at the parent of the current selection to determine
        // if we should insert as instance inside of the container, or decl outside
        // the container.
        //
        IDesignItem parent = position.parent();
        //
        // Check to see if we got a valid place to insert
        //
        if (!(parent instanceof IMXMLItem))
        {
            // Returns without inserting anything when the parent is not an MXML item.
            return;
        }
        //
        // All right, we have something to potentially insert into
        //
        radioParent = (IMXMLItem) parent;
        //
        // Check to see if it is a flex 3 container
        //
        isHaloContainer = radioParent.isInstanceOf("mx.core.Container");
        
        //
        // Insert position depends on if this is declared inside a flex 3 container or not
        //
        if (isHaloContainer)
        {
            //
            // Insert the group as an instance at the current position
            //
            radioGroup = (IComponentInstance) position.newInstance(descriptor.getFullyQualifiedClassName(), IDesignModel.IModelPosition.positionBefore);
            if (radioGroup == null)
            {
                return;
            }
            
            radioGroup.setID(radioGroupID);
            // Later buttons are inserted relative to the group through this position; the meaning
            // of the index argument is not shown here.
            position = radioGroup.getPosition(1);
        }
        else
        {
            //
            // In this case, we don't want the instance to be inlined, we want  it to be
            // declared only. So we can not use the order of implicit sibling insert,
            // but explicitly ask for the declaration item only
            //                                                 
            radioGroup = (IComponentInstance) model.newDeclarationItem(descriptor.getFullyQualifiedClassName());
            if (radioGroup == null)
            {
                return;
            }
                            
            // We need to set the id explicitly to the newly created radio group 
            radioGroup.setID(radioGroupID);
        }

        // Spark groups get Spark buttons and a VGroup; everything else gets myRadioButtonName and
        // a VBox.
        boolean isSparkRGB = descriptor.getFullyQualifiedClassName().equals("spark.components.RadioButtonGroup");

        // The radio button currently being configured
        IComponentInstance localComponentTag = null;
        
        // Layout container wrapping the radio buttons when x and y are used
        IComponentInstance radioButton = null;
        
        // With x and y set, the buttons are wrapped in a vertical layout container placed at that
        // point.
        if (params.getUseXY())
        {
            if (isSparkRGB)
            {
                radioButton = (IComponentInstance)position.newInstance("spark.components.VGroup", IDesignModel.IModelPosition.positionFirstChild); //$NON-NLS-1$
            }
            else
            {
                radioButton = (IComponentInstance)position.newInstance("mx.containers.VBox", IDesignModel.IModelPosition.positionFirstChild); //$NON-NLS-1$
            }
            
            if (radioButton == null)
            {
                // Nothing was inserted
                return;
            }
            
            // Copy the x and y
            radioButton.setProperty("x", MXMLUtils.stripPointZero(Float.toString(params.getX())));
            // stripPointZero is applied to the coordinate strings, for example x 10.0 is written
            // as "10".
            radioButton.setProperty("y", MXMLUtils.stripPointZero(Float.toString(params.getY())));

            position = radioButton.getPosition(2);
            
        }
            
        // We might have a style name that we want to put on all the radio buttons
        String styleName = params.getStyleName();
 
        // Collects only the buttons that were actually created, so it can be used as the
        // selection.
        ArrayList<IMXMLItem> radioButtons = new ArrayList<IMXMLItem>(radioList.size());
        
        // An empty label list creates no buttons, which leaves an empty selection when x and y are
        // not used.
        for (int i = 0; i < radioList.size(); i++)
        {
            if (isSparkRGB)
            {
                localComponentTag = (IComponentInstance)position.newInstance("spark.components.RadioButton", IDesignModel.IModelPosition.positionBefore);
            }
            else
            {
                localComponentTag = (IComponentInstance)position.newInstance(myRadioButtonName, IDesignModel.IModelPosition.positionBefore);
            }
            
            if (localComponentTag != null)
            {
                // Configure the new tag
                // Copy the Width and height if we're told to
                if (params.getUseWH()) 
                {
                    // Width and height are written without stripPointZero, so for example 22.0
                    // stays "22.0".
                    localComponentTag.setProperty("width", Float.toString(params.getWidth()));
                    localComponentTag.setProperty("height", Float.toString(params.getHeight()));
                }
                
                // Custom style applied to the tag if we have one
                if (styleName != null)
                {
                    localComponentTag.setProperty("styleName", styleName);
                }
    
                localComponentTag.setProperty("label", radioList.get(i)); //$NON-NLS-1$
                // Each button is joined to the group by its id through groupName.
                localComponentTag.setProperty("groupName", radioGroupID); //$NON-NLS-1$
                radioButtons.add(localComponentTag);
                
                // Each button goes after the previous one so the labels keep their list order.
                position = localComponentTag.getPosition(1);
            }
        }
            
        
        //
        // Reset selection
        //
        if (radioButton != null) 
        {
            // This is the X, Y case
            model.getSelectionProvider().setSelection(new DesignModelSelection(radioButton));
        }
        else 
        {
            // Without x and y, the selection is the buttons themselves and not the group.
            model.getSelectionProvider().setSelection(new DesignModelSelection(radioButtons));
        }
    }

    
    
    
    /**
     * Custom Dialog subclass for the RadioButtonGroupInserter
     */
    private class RadioButtonGroupInserterDialog extends Dialog
    {
        // The document used to check the chosen ID
        private IMXMLModel document;
        
        // The default and user supplied ID value
        private String id;

        // The default radio button labels
        private ArrayList <String> defaultLabels;
        
        // The editor for the radio button labels
        private StringListEditor stringListEditor;
        
        // The label for the list editor
        private Label radioListLabel;
        
        // Widgets for editing the ID
        private Label idLabel;
        /**
         * The chosen id is read from this field only in okPressed.
         */
        private Text idText;
        
        /**
         * Constructor 
         * 
         * @param parent Shell to parent the Dialog on
         */
        public RadioButtonGroupInserterDialog(final Shell parent)
        {
            super(parent);
            return;
        }

        /**
         * Sets the document used to check whether the chosen ID is in use
         * 
         * @param doc 
         */
        public void setDocument(IMXMLModel doc)
        {
            this.document = doc;
        }
        
        /**
         * Sets the default id of the radio button group
         * 
         * @param aDefaultID default ID
         */
        public void setDefaultID(String aDefaultID)
        {
            this.id = aDefaultID; 
        }

        /**
         * Sets the default labels of the radio buttons
         * 
         * @param labelList default labels
         */
        public void setDefaultLabels(ArrayList<String> labelList)
        {
            this.defaultLabels = labelList;
        }
        
        /**
         * Build the new dialog
         * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
         */
        @Override
        protected Control createDialogArea(final Composite parent)
        {
            Composite container = (Composite)super.createDialogArea(parent);

            // Standard spacing
            GridLayout gridLayout = new GridLayout();
            gridLayout.marginHeight = 10;
            gridLayout.marginWidth = 10;
            gridLayout.numColumns = 2;
            container.setLayout(gridLayout);

            // ID Label
            idLabel = new Label(container, SWT.NONE);
            idLabel.setText(Messages.getString("RadioButtonGroupInserter.IDLabel"));
            
            // ID Text
            idText = new Text(container, SWT.BORDER);
            idText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            // Selecting all the text when the field gains focus lets the user overwrite the
            // default id by typing.
            idText.addFocusListener(new FocusListener()
                                    {
                                        public void focusGained(FocusEvent e) 
                                        {
                                            // Highlight the default ID as a convenience.
                                            idText.selectAll();
                                        }
                                        
                                        public void focusLost(FocusEvent e) 
                                        {
                                            // Do nothing
                                        }
                                    }
                                    );

            // Vertical Spacer
            GridData vs = new GridData();
            vs.horizontalSpan = 2;
            vs.heightHint = 5;
            Label verticalSpacer = new Label(container, SWT.NONE);
            verticalSpacer.setLayoutData(vs);
            
            // Radio list Label
            radioListLabel = new Label(container, SWT.NONE);
            GridData adpat = new GridData();
            adpat.horizontalSpan = 2;
            radioListLabel.setLayoutData(adpat);
            radioListLabel.setText(Messages.getString("RadioButtonGroupInserter.RadioListLabel"));
            
            // StringList Editor
            stringListEditor = new StringListEditor(container, SWT.NONE, Messages.getString("RadioButtonGroupInserter.AddDialogTitle"), Messages.getString("RadioButtonGroupInserter.AddDialogLabel"));
            GridData pathTextLayout = new GridData(GridData.FILL_BOTH);
            pathTextLayout.horizontalSpan = 2;
            stringListEditor.setLayoutData(pathTextLayout);
            // Called with the caller's list; any sharing or copying is decided by
            // StringListEditor.
            stringListEditor.setStringArray(this.defaultLabels);
            
            // Populate with the default value for the id
            this.idText.setText(this.id);
            
            // Put the cursor in the Id Field
            this.idText.setFocus();
            
            return container;
        }

        /**
         * Creates standard OK and Cancel buttons
         * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
         */
        protected void createButtonsForButtonBar(Composite parent)
        {
            createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        }         
        
        /**
         * Configure the shell (e.g. title bar) of the Dialog.
         * 
         * @param newShell the shell being populated with this Dialog's contents
         */
        @Override
        protected void configureShell(final Shell newShell) 
        {
            super.configureShell(newShell);
            newShell.setText(Messages.getString("RadioButtonGroupInserter.Title"));
        }

        public String getID()
        {
            return this.id;
        }

        public ArrayList <String> getRadioList()
        {
            // Read after the dialog has closed; this depends on StringListEditor keeping its
            // contents after disposal.
            return this.stringListEditor.getStringArray();
        }

        /**
         * This method is called every time the user clicks on OK. If the ID they have chosen is in use in the document this
         * method warns them that this ID is in use and returns. If the ID is not in use then this method calls the super implementation 
         * which closes the Dialog and sets the return value of the Dialog to OK.
         * 
         * @see org.eclipse.jface.dialogs.Dialog#okPressed()
         */
        @Override
        protected void okPressed()
        {
            // Sync the id with the text field
            this.idText.setFocus();
            // The id is read before the uniqueness check. An empty id is not rejected here.
            this.id = this.idText.getText();
            
            // Without a document, any id is accepted.
            if ((this.document != null) && (this.document.findItemByID(this.id) != null))
            {
                // The ID is in use, warn the user and don't close the dialog
                final Object [] messageArguments = new Object[] {this.id};
                // The dialog stays open, so the user can change the id and press OK again.
                MessageDialog.openError(this.getShell(), 
                                        Messages.getString("ComponentInserter.IDErrorTitle"),
                                        MessageFormat.format(Messages.getString("ComponentInserter.IDError"), messageArguments));
            }
            else
            {
                // The ID is not in use, go ahead and call the default implementation
                super.okPressed();
            }
        }
    }
}
