/*
 * Inserts a Legend tag into the MXML model and binds its dataProvider to a chart ID, which comes
 * either from a dialog or is fixed as "chart1". On the dialog path, getChartIDs gathers the IDs of
 * existing chart elements in the inserted component's namespace and hands them to the inner
 * dialog's combo box. The combo text at the moment OK is pressed becomes the chart ID.
 * insertLegendComponent runs the base tag insert and the property set inside one edit batch, and
 * selects the new legend only after that batch has ended.
 */
package com.adobe.flexbuilder.editors.mxml.views.components.inserters;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.views.components.ComponentInsertionManager;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.MXMLSelection;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Inserter for a Legend.
 */
public class LegendInserter implements IComponentInserter
{
	public void insertComponent(ComponentInsertParams params, boolean useDialog)
	{		
		if (useDialog)
		{
            LegendInserterDialog dialog = new LegendInserterDialog(
            		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
            // Charts are searched only in the namespace of the component being inserted, so chart
            // tags from any other namespace are not offered.
            dialog.setChartIDs(getChartIDs(params.getModel(), params.getComponent().getNamespaceURI()));

			// Only OK leads to an insert; on cancel the model is not touched at all.
			if (dialog.open() == dialog.OK)
			{
				insertLegendComponent(params, dialog.getChartID());
			}
		}
		else
		{
			// Without a dialog the binding always targets "chart1", and nothing checks that such a
			// chart exists.
			insertLegendComponent(params, "chart1");
		}
	}

	/**
	 * Results are ordered by tag name first and then by the model's own order; nothing is filtered
	 * or de-duplicated, so the dialog skips null entries itself.
	 */
	public ArrayList getChartIDs(IMXMLModel model, String namespaceURI)
	{
		String[] chartTagNames = 
			{"AreaChart", "BarChart", "BubbleChart", "ColumnChart", "LineChart", "PieChart", "PlotChart"};
		ArrayList chartIDs = new ArrayList();
		
		for (int i = 0; i < chartTagNames.length; i++) 
		{
			// One lookup is made per tag name, so seven model searches run each time this method
			// is called.
			Collection elements = model.findElementsByName(new XMLName(namespaceURI, chartTagNames[i]));
			for (Iterator iter = elements.iterator(); iter.hasNext();) 
			{
				IMXMLItem element = (IMXMLItem)iter.next();
				chartIDs.add(element.getID());
			}
		}
		
		return chartIDs;
	}
	
	private void insertLegendComponent(ComponentInsertParams params, String chartID)
	{
		IMXMLModel model = params.getModel();

		IComponentInstance legend = null;

		// The batch is opened before the try block, and the finally block closes it even when the
		// insert throws.
		model.beginEditBatch();

		try
		{
			legend = ComponentInsertionManager.getInstance().doBaseTagInsert(params);
			if(legend != null)
			{
				// The result is a binding expression, for example chart ID "chart1" gives
				// "{chart1}"; an empty combo text gives "{}".
				StringBuffer buffer = new StringBuffer("{");
				buffer.append(chartID).append("}");
				legend.setProperty("dataProvider", buffer.toString());
			}
		}
		catch (ModelEditException ex)
		{
			// Failures on read-only documents are dropped silently, while any other failure is
			// logged and printed; legend may already be non-null at that point and is then still
			// selected.
			if (!ex.isReadOnly())
			{
				MXMLPlugin.log("LegendInserter.insertLegendComponent ", ex);
				ex.printStackTrace();
			}
		}
		finally
		{
			model.endEditBatch();
		}
		
		// Selection is set only after endEditBatch, so it refers to the committed legend.
		if (legend != null)
			model.getSelectionProvider().setSelection(new MXMLSelection(legend));
	}


	// ============ Inner Dialog Class ===================================================
	
    private class LegendInserterDialog extends Dialog
    {
    	/**
    	 * Set through setChartIDs before open; if it is left null, the combo starts empty.
    	 */
    	private ArrayList existingChartIDs;
    	/**
    	 * Filled only in okPressed, so it remains null when the dialog is cancelled.
    	 */
    	private String chartID;
    	
    	private Combo chartIDCombo;
    	
        public LegendInserterDialog(org.eclipse.swt.widgets.Shell parentShell)
        {
            super(parentShell);
        }
        
        public void setChartIDs(ArrayList chartIDs)
        {
        	existingChartIDs = chartIDs;
        }
        
        public String getChartID()
        {
        	return chartID;
        }

        protected Control createDialogArea(Composite parent)
        {
        	PlatformUI.getWorkbench().getHelpSystem().setHelp(
        			parent, "com.adobe.flexbuilder.help.LegendInserterDialog");
        			
        	Composite container = (Composite)super.createDialogArea(parent);
        	
            final GridLayout gridLayout = new GridLayout();
            gridLayout.marginHeight = 10;
            gridLayout.marginWidth = 10;
            gridLayout.numColumns = 2;
            container.setLayout(gridLayout);

      	  	Label chartIDLabel = new Label(container, SWT.NONE);
      	  	GridData chartIDLabelLayout = new GridData(GridData.HORIZONTAL_ALIGN_END);
      	  	chartIDLabel.setLayoutData(chartIDLabelLayout);
      	  	chartIDLabel.setText(Messages.getString("LegendInserter.ChartIDLabel"));
      	  	
      	  	// The combo is created without SWT.READ_ONLY, so the user can type an ID that is not
      	  	// in the list.
      	  	chartIDCombo = new Combo(container, SWT.NONE);
      	  	GridData chartIDComboLayout = new GridData(GridData.FILL_HORIZONTAL);
      	  	chartIDCombo.setLayoutData(chartIDComboLayout);
      	  	if (existingChartIDs != null)
      	  	{
      	  		Iterator iter = existingChartIDs.iterator();
      	  		while (iter.hasNext())
      	  		{
      	  			String id = (String)iter.next();
      	  			if (id != null)
      	  				chartIDCombo.add(id);
      	  		}
      	  	}
        	chartIDCombo.setFocus();
      			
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

        	shell.setText(Messages.getString("LegendInserter.Title"));
        }
        
        protected void okPressed()
        {
        	// The text must be read before super.okPressed closes the dialog and disposes the
        	// combo.
        	chartID = chartIDCombo.getText();
	    	super.okPressed();
        }
    }
}
