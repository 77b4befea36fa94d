/*
 * Inserts an AdvancedDataGrid tag into an MXML model, optionally asking the user first for an id
 * and for whether the design view should show flat or tree data. insertComponent proposes an
 * auto-numbered id and runs the inner dialog when showDialog is set. Then, inside one edit batch,
 * it inserts the base tag, sets its id, adds three placeholder columns and records the chosen data
 * type as designViewDataType. The dialog must be given the model and the default id before open()
 * builds its controls, and it uses the model to reject an id that is already taken. The new grid
 * is selected once the batch has ended.
 */
package com.adobe.flexbuilder.editors.mxml.views.components.inserters;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.components.IComponentDescriptor;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * AdvancedDataGridInserter
 */
public class AdvancedDataGridInserter implements IComponentInserter
{   
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.components.IComponentInserter#insertComponent(com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertionManager, com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams, boolean)
	 */
	public void insertComponent(IComponentInsertionManager componentInsertionManager, IComponentInsertParams params, boolean showDialog)
	{	
		IMXMLModel document = params.getModel();
		
		// Proposes an id built from the prefix adg, with the number chosen by the model; this is
		// only a default that the dialog can replace.
		String id = document.generateAutoNumberedValue("id", "adg"); //$NON-NLS-2$ //$NON-NLS-1$
		// Tree is the default data type both here and in the dialog, where the tree radio button
		// starts selected.
		String selectedOption = "tree";
		
		ArrayList list = new ArrayList();
        list.add("flat");
        list.add("tree");

		if (showDialog)
		{
			// The dialog is parented to the shell of the active workbench window, so one must
			// exist when showDialog is true.
			AdvancedDataGridInserterDialog dialog = new AdvancedDataGridInserterDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			dialog.setDocument(document);
			dialog.setDefaultID(id);
			
			// Cancelling or closing the dialog returns before the model is touched, so no batch is
			// opened and nothing is inserted.
			if( dialog.open() == IDialogConstants.OK_ID)
			{
				selectedOption = dialog.getOption();
				id = dialog.getID();
			}
			else
			{
				return;
			}
		}
		else
		{
		    // Without a dialog, the grid is always marked as tree data.
		    selectedOption = "tree";
		}
		
		IComponentInstance advancedDataGridTag = null; 

		// The batch groups the tag insert, the column inserts and the property writes; the finally
		// block closes it even when an edit throws.
		document.beginEditBatch();
		try
		{
			IComponentDescriptor component = params.getComponent();
			
			// doBaseTagInsert creates the grid tag from params and may return null, which is why
			// each later step checks the tag first.
			advancedDataGridTag = componentInsertionManager.doBaseTagInsert(params);
			
			if( advancedDataGridTag != null )
				advancedDataGridTag.setID(id);
			
			IArray columnAccessor = null;
			// Columns are added through the grid's columns array accessor; if it is absent, no
			// columns are added, but the data type is still written.
			if( advancedDataGridTag != null )
				columnAccessor = advancedDataGridTag.getArrayAccessor("columns");

			if( columnAccessor != null )
			{
				// Columns use the same namespace URI as the grid's component descriptor.
				XMLName columnXMLName = new XMLName(component.getNamespaceURI(), "AdvancedDataGridColumn");
				
				// Each of the three columns is created with index 0 passed to
				// newComponentInstance, and each gets a localized header text plus a dataField of
				// col1, col2 or col3.
				IComponentInstance columnInstance = columnAccessor.newComponentInstance(columnXMLName, null, 0 );

				if (columnInstance != null)
				{					
					columnInstance.setProperty("headerText", Messages.getString("AdvancedDataGridInserter.DefaultColumn1Label"));
					columnInstance.setProperty("dataField", "col1");
				}								

				columnInstance = columnAccessor.newComponentInstance(columnXMLName, null, 0 );

				if (columnInstance != null)
				{
					columnInstance.setProperty("headerText", Messages.getString("AdvancedDataGridInserter.DefaultColumn2Label"));
					columnInstance.setProperty("dataField", "col2");
				}								

				columnInstance = columnAccessor.newComponentInstance(columnXMLName, null, 0 );

				if (columnInstance != null)
				{				
					columnInstance.setProperty("headerText", Messages.getString("AdvancedDataGridInserter.DefaultColumn3Label"));
					columnInstance.setProperty("dataField", "col3");
				}				
			}

			// Stores the flat or tree choice on the grid as its designViewDataType property.
			if (advancedDataGridTag != null && selectedOption != null )
			    advancedDataGridTag.setProperty("designViewDataType", selectedOption);
		}
		catch (ModelEditException e)
		{
			// A read-only failure is dropped silently; other edit failures are logged and printed,
			// and the method still goes on to select whatever tag was inserted.
			if (!e.isReadOnly())
			{
				MXMLPlugin.log("AdvancedDataGridInserter.insertComponent ", e); //$NON-NLS-1$
				e.printStackTrace();
			}
		}
		finally
		{
			document.endEditBatch();
		}
		
		// Selection is set only after the batch is closed, and only when a tag was actually
		// created.
		if( advancedDataGridTag != null )
		document.getSelectionProvider().setSelection( new DesignModelSelection ( advancedDataGridTag ) );
	}
	
	/**
	 * Dialog that collects the grid id and the flat/tree data type; getID and getOption return the
	 * values that okPressed saved.
	 */
	private class AdvancedDataGridInserterDialog extends Dialog
	{
		/**
		 * Used only to check whether an id is already in use; when it is null, any id is accepted.
		 */
		private IMXMLModel document;
		/**
		 * Holds the proposed default until OK is pressed, and afterwards the text the user typed.
		 */
		private String id;
		private Label adgOptionsLabel;
		private Label idLabel;
		private Text idText;
		private Button flatDataTypeButton;
		private Button treeDataTypeButton;
		/**
		 * Null until okPressed runs; after that it is always flat or tree.
		 */
		private String selectedOption;

		/**
		 * Constructor
		 *
		 * @param parentShell
		 */
		public AdvancedDataGridInserterDialog(Shell parentShell)
		{
			super(parentShell);
		}
		
		public void setDocument( IMXMLModel document )
		{
			this.document = document;
		}
		
		public void setDefaultID( String defaultID )
		{
			id = defaultID;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
		 */
		protected Control createDialogArea(Composite parent)
		{
			Composite container = (Composite)super.createDialogArea(parent);
			
			GridLayout layout = new GridLayout();
			layout.marginHeight = 10;
			layout.marginWidth = 10;
			layout.numColumns = 2;
			container.setLayout(layout);
			
			idLabel = new Label(container, SWT.NONE);
			idLabel.setText(Messages.getString("AdvancedDataGridInserter.IDLabel")); //$NON-NLS-1$

			idText = new Text(container, SWT.BORDER);
			idText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Selecting all of the text on focus lets typing replace the proposed id in one step.
			idText.addFocusListener(new FocusListener()
			{
				public void focusGained(FocusEvent e)
				{
					idText.selectAll();
				}
				public void focusLost(FocusEvent e)
				{
				}
			});
			
			// The id is copied into the field here, so setDefaultID must be called before open.
			idText.setText(id);
			
			// An empty label spanning both columns, with a 5-pixel height hint, acts as a vertical
			// spacer.
			GridData sep = new GridData();
			sep.horizontalSpan = 2;
			sep.heightHint = 5;
			Label separator = new Label(container, SWT.NONE);
			separator.setLayoutData(sep);
			
			adgOptionsLabel = new Label(container, SWT.NONE);
			GridData cgd = new GridData();
			cgd.horizontalSpan = 2;
			adgOptionsLabel.setLayoutData(cgd);
			adgOptionsLabel.setText(Messages.getString("AdvancedDataGridInserter.OptionsLabel")); //$NON-NLS-1$
			
            // The two radio buttons share one parent, so SWT lets only one of them be selected at
            // a time; tree starts selected.
            flatDataTypeButton = new Button(container, SWT.RADIO);
            GridData cgd1 = new GridData();
            cgd1.horizontalSpan = 1;
            flatDataTypeButton.setLayoutData(cgd1);
            flatDataTypeButton.setText(Messages.getString("AdvancedDataGridInserter.FlatLabel")); //$NON-NLS-1$

            treeDataTypeButton = new Button(container, SWT.RADIO);
            GridData cgd2 = new GridData();
            cgd2.horizontalSpan = 1;
            treeDataTypeButton.setLayoutData(cgd2);
            treeDataTypeButton.setText(Messages.getString("AdvancedDataGridInserter.TreeLabel")); //$NON-NLS-1$
            
            treeDataTypeButton.setSelection(true);
            
			return container;
		}

		protected void createButtonsForButtonBar(Composite parent)
		{
			// OK is the default button, so pressing Enter triggers okPressed.
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		}
		
		protected void configureShell(Shell newShell)
		{
			super.configureShell(newShell);
			newShell.setText(Messages.getString("AdvancedDataGridInserter.Title")); //$NON-NLS-1$
		}
		
		public String getID()
		{
			return id;
		}
				
		/* (non-Javadoc)
		 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
		 */
		protected void okPressed()
		{
		    // The widget values are copied into fields here so that the getters can still return
		    // them after the dialog has closed.
		    selectedOption = (flatDataTypeButton.getSelection()) ? "flat" : "tree";
			id = idText.getText();
			
			// If the id already names an item in the model, an error is shown and super.okPressed
			// is skipped, so the dialog stays open for the user to change the id.
			if( document != null && document.findItemByID(id) != null )
			{
				Object[] values = new Object[1];
				values[0] = id;
				
				MessageDialog.openError(getShell(), Messages.getString("ComponentInserter.IDErrorTitle"), //$NON-NLS-1$
						MessageFormat.format(Messages.getString("ComponentInserter.IDError"), values)); //$NON-NLS-1$
			}
			else
			{
				super.okPressed();
			}
		}
		
		public String getOption()
		{
			return selectedOption;
		}		
	}
}
