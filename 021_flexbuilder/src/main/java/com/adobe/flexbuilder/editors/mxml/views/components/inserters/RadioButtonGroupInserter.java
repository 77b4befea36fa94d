/*
 * Inserts a RadioButtonGroup tag followed by one RadioButton per label, and sets each button's
 * groupName to the group's ID. By default the ID is an auto-numbered value and the labels are
 * "Button 1" and "Button 2". On the dialog path the user edits both, and OK is refused while the
 * ID matches an existing item in the document. insertRadioGroupComponent creates the group and
 * then chains each button's insertion point to the node created just before it. When a position is
 * given it stacks the y values, and at the end it selects the buttons rather than the group.
 */
package com.adobe.flexbuilder.editors.mxml.views.components.inserters;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.components.config.ComponentDescriptor;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.MXMLSelection;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;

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
 * Inserter for a RadioButtonGroup.
 */
public class RadioButtonGroupInserter implements IComponentInserter
{
	/**
	 * This is the vertical step between buttons when a position is given but no size; for example,
	 * y 100 places two buttons at 100 and 124.
	 */
	private static final int RADIO_BUTTON_OFFSET = 24;
	
	public void insertComponent(ComponentInsertParams params, boolean useDialog)
	{
		IMXMLModel model = params.getModel();
		
		// The default is computed before the branch, so the dialog path and the direct path start
		// from the same ID.
		String defaultID = model.generateAutoNumberedValue("id", "radiogroup");
				
		// The list must hold Strings, because each entry is cast to String when it is set as a
		// button label.
		ArrayList defaultLabels = new ArrayList();
		defaultLabels.add("Button 1");
		defaultLabels.add("Button 2");

		if (useDialog)
		{
            RadioButtonGroupInserterDialog dialog = new RadioButtonGroupInserterDialog(
            		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
            dialog.setDocument(model);
            dialog.setDefaultID(defaultID);
            dialog.setDefaultLabels(defaultLabels);
			
			// On cancel nothing is inserted.
			if (dialog.open() == dialog.OK)
			{
				insertRadioGroupComponent(params, dialog.getID(), dialog.getRadioList());
			}
		}
		else
		{
			insertRadioGroupComponent(params, defaultID, defaultLabels);
		}
	}
	
	private void insertRadioGroupComponent(ComponentInsertParams params, String id, ArrayList radioList)
	{
		IMXMLModel model = params.getModel();

		IComponentInstance radioGroup = null;
		IMXMLItem[] radioButtons = null;

		model.beginEditBatch();

		try
		{
			ComponentDescriptor desc = params.getComponent();
			
			// The group is created directly through the model at the current selection, and no x,
			// y, width or height is set on it; those values are applied to the buttons below.
			radioGroup = model.newComponentInstance(
					new XMLName(desc.getNamespaceURI(), desc.getName()),
					params.getSelection(),
					0);
			
			// The array is sized to the label count before the group is checked, and any slot
			// whose button was not created stays null.
			radioButtons = new IMXMLItem[radioList.size()];
			
			if(radioGroup != null)
			{				
				// Starting from the group, each new button is created relative to a selection of
				// the previous node, which keeps the buttons in label order.
				IComponentInstance followingNode;				
				followingNode = radioGroup;
				
				radioGroup.setID(id);
				
				IComponentInstance child;
				XMLName childName = new XMLName(desc.getNamespaceURI(), "RadioButton");
				String styleName = params.getStyleName();
				
				// Example with useXY and y 50: if useWH is set and height is 30, buttons land at
				// 50, 80 and 110; otherwise they land at 50, 74 and 98.
				float curY = params.getY();
				
				for (int i = 0; i < radioList.size(); i++) 
				{
					child = model.newComponentInstance(
						childName, 
						new MXMLSelection(followingNode, true),
						0);

					if(child != null)
					{
						if (params.getUseXY())
						{
							// Float.toString writes values such as "50.0".
							child.setProperty("x", Float.toString(params.getX()));
							child.setProperty("y", Float.toString(curY));
							if (params.getUseWH())
								curY += params.getHeight();
							else
								curY += RADIO_BUTTON_OFFSET;
						}
						if (params.getUseWH())
						{
							child.setProperty("width", Float.toString(params.getWidth()));
							child.setProperty("height", Float.toString(params.getHeight()));
						}

						if (styleName != null)
							child.setProperty("styleName", styleName);
						child.setProperty("label", (String)radioList.get(i));
						// Giving every button the group's ID as its groupName is what ties the
						// buttons to this group.
						child.setProperty("groupName", id);
						// The chain advances only when a child was created, so a null result does
						// not break the placement of later buttons.
						followingNode = child;
						radioButtons[i] = followingNode;
					}
				}
			}
		}
		catch (ModelEditException ex)
		{
			if (!ex.isReadOnly())
			{
				MXMLPlugin.log("RadioButtonGroupInserter.insertRadioGroupComponent ", ex);
				ex.printStackTrace();
			}
		}
		finally
		{
			model.endEditBatch();
		}
		
		// The buttons are selected instead of the group, and nothing is selected if the group
		// could not be created.
		if (radioGroup != null)
			model.getSelectionProvider().setSelection(new MXMLSelection(radioButtons));
	}

	// ============ Inner Dialog Class ===================================================
	
    private class RadioButtonGroupInserterDialog extends Dialog
    {
    	/**
    	 * The document is used only for the duplicate-ID check in okPressed; if it is null, that
    	 * check is skipped.
    	 */
    	private IMXMLModel document;
    	/**
    	 * Holds the default ID until OK is pressed, and the typed text after that.
    	 */
    	private String id;
    	private ArrayList defaultLabels;
        private StringListEditor stringListEditor;
        private Label radioListLabel;
        private Label idLabel;
    	private Text idText;
    	
        public RadioButtonGroupInserterDialog(
        		org.eclipse.swt.widgets.Shell parentShell)
        {
            super(parentShell);
        }

        public void setDocument(IMXMLModel doc)
        {
        	document = doc;
        }
        
        public void setDefaultID(String defaultID)
        {
        	id = defaultID;
        }
        
        public void setDefaultLabels(ArrayList labels)
        {
        	defaultLabels = labels;
        }
        
        protected Control createDialogArea(Composite parent)
        {
        	Composite container = (Composite)super.createDialogArea(parent);
        	
            final GridLayout gridLayout = new GridLayout();
            gridLayout.marginHeight = 10;
            gridLayout.marginWidth = 10;
            gridLayout.numColumns = 2;
            container.setLayout(gridLayout);

            // set up id label and text field
            
      	  idLabel = new Label(container, SWT.NONE);
      	  idLabel.setText(Messages.getString("RadioButtonGroupInserter.IDLabel"));
          
      	  idText = new Text(container, SWT.BORDER);
      	  idText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      	  // Selecting all text on focus lets a typed ID replace the default in one step.
      	  idText.addFocusListener(
      			  new FocusListener() {
				      	public void focusGained(FocusEvent e)
						{
      	  					idText.selectAll();
      			        }
      	  
	      	  			public void focusLost(FocusEvent e)
      			        {
	      	  				// nothing at this time
      			        }
      			  });

      	  // This is an empty spacer row that spans both columns with a 5-pixel height hint.
      	  GridData gridData = new GridData();
      	  gridData.horizontalSpan = 2;
      	  gridData.heightHint = 5;
      	  Label spacerLabel = new Label(container, SWT.NONE);
      	  spacerLabel.setLayoutData(gridData);

      	  // set up radio list label
      	  
      	  radioListLabel = new Label(container, SWT.NONE);
      	  gridData = new GridData();
      	  gridData.horizontalSpan = 2;
      	  radioListLabel.setLayoutData(gridData);
      	  radioListLabel.setText(Messages.getString("RadioButtonGroupInserter.RadioListLabel"));
      	  
     	  stringListEditor = new StringListEditor(container, SWT.NONE,
      			  Messages.getString("RadioButtonGroupInserter.AddDialogTitle"),
      			  Messages.getString("RadioButtonGroupInserter.AddDialogLabel"));
     	  gridData = new GridData(GridData.FILL_BOTH);
     	  gridData.horizontalSpan = 2;
     	  stringListEditor.setLayoutData(gridData);
     	  // The editor is seeded with the default labels, and getRadioList later reads its current
     	  // list back.
     	  stringListEditor.setStringArray(defaultLabels);
     	  
      	  idText.setText(id);
          idText.setFocus();
      	  		
      	  return container;
        }
  
        protected void createButtonsForButtonBar(Composite parent)
        {
        	createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        	createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        }
        
        protected void configureShell(Shell shell)
        {
        	super.configureShell(shell);
        	shell.setText(Messages.getString("RadioButtonGroupInserter.Title"));
        }
        
        public String getID()
        {
        	return id;
        }

        public ArrayList getRadioList()
        {
        	// The labels come from the editor, not from the defaultLabels field.
        	return stringListEditor.getStringArray();
        }
        
        protected void okPressed()
        {
        	// id processing is here because we need to wait until
        	// the user asserts the id text is complete, which the focus
        	// events don't really guarantee.
        	
        	id = idText.getText();
        	
    		// an id that already exists in the document is flagged as an error.
        	
    		if ((document != null) && (document.findItemByID(id) != null))
    		{
    			// The id field already holds the rejected text at this point; since
    			// super.okPressed is not called, the dialog stays open for the user to correct it.
    			Object[] inserts = { id };
                // The ID is passed as argument {0} to the localized error pattern.
                MessageDialog.openError(getShell(), Messages.getString("ComponentInserter.IDErrorTitle"), MessageFormat.format(Messages.getString("ComponentInserter.IDError"), inserts));    			
    		}
    		else
    		{
    			// all is good, continue...
    			
            	super.okPressed();
    		}
        }
  }
}
