package com.adobe.flexbuilder.mxml.editor.views.components.inserters;

import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInserter;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertionManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Custom implementation of IComponentInserter. Used for handling clicks of this component on the Palette.
 * <p> 
 * <pre>
 * 
 * This component will be inserted like so: 
 *    &lt;mx:Legend dataProvider="{chart1}"/&gt;
 *    
 * </pre>
 */
public class LegendInserter implements IComponentInserter
{
    /**
     * Constructor.
     */
    public LegendInserter()
    {
        super();
    }

    /**
     * Handles a click on the component. Optionally shows a dialog that allows the user to pick
     * from existing chart objects to give the legend a chart for its dataProvider.
     */
    public void insertComponent(IComponentInsertionManager componentInsertionManager,
                                IComponentInsertParams params,
                                boolean showDialog)
    {
        // Without a dialog the legend is bound to a fixed id even if no chart with that id exists
        // in the document.
        if (showDialog)
        {            
            // Get our dialog
            LegendInserterDialog dialog = new LegendInserterDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
            
            // Populate it ...
            dialog.setChartIDs(getChartIDs(params.getModel()));
            
            // ... and show it
            if (dialog.open() == IDialogConstants.OK_ID)
            {
                // Cancel or closing the dialog inserts nothing; only OK reaches the insertion.
                insertLegendComponent(componentInsertionManager, params, dialog.getChartID());
            }
        }
        else
        {
            // A straight insertion will be given a default chart id
            insertLegendComponent(componentInsertionManager, params, "chart1");
        }
    }

    /**
     * This function returns all chart tags' id's
     * 
     * @param document
     * 
     * @return ArrayList<String> of chart tag id's
     */
    public ArrayList<String> getChartIDs(IMXMLModel document)
    {
        // Only these seven chart classes are searched, so other chart types or subclasses looked
        // up by another class name never appear in the combo.
        String [] chartTagNames = {"mx.charts.AreaChart", "mx.charts.BarChart", "mx.charts.BubbleChart", "mx.charts.ColumnChart", 
                                   "mx.charts.LineChart", "mx.charts.PieChart", "mx.charts.PlotChart"};
        
        // An empty list is returned when the document holds none of these charts; the combo then
        // starts empty and the user may type any id.
        ArrayList<String> chartIDs = new ArrayList<String>();
        
        for (int i = 0; i < chartTagNames.length; i++)
        {
            Collection< ? extends IComponentInstance> chartTags = document.findComponentInstanceByClassname(chartTagNames[i]);
            Iterator< ? extends IComponentInstance> iterator = chartTags.iterator();
            while (iterator.hasNext()) 
            {
                // The ids are grouped by chart type in the order of the array above, not in
                // document order, and getID may give null for a tag without an id.
                chartIDs.add(iterator.next().getID());
            }
        }
        return chartIDs;
    }

    /**
     * Inserts the legend tag and binds its dataProvider to the given chart.
     * 
     * @param componentInsertionManager the component insertion manager
     * @param params the component insert params
     * @param chartID id of the chart used as the dataProvider
     */    
    private void insertLegendComponent(IComponentInsertionManager componentInsertionManager, 
                                          IComponentInsertParams params, 
                                          String chartID)
    {
        // Every change below happens inside one edit batch, so the insert and the property set are
        // treated as a single edit.
        IMXMLModel model = params.getModel();
        IComponentInstance legendTag = null;
    
        model.beginEditBatch();
        try
        {
            // Insert the legend tag
            legendTag = componentInsertionManager.doBaseTagInsert(params);

            // A null result means nothing was inserted, so no property or selection is set.
            if (legendTag != null) 
            {
                // Set the dataProvider to be the chart id            
                String dataProviderValue = "{" + chartID + "}";            
                // An empty chartID yields the value "{}", because the combo text is used as it
                // stands.
                legendTag.setProperty("dataProvider", dataProviderValue);
                
                // Set the selection
                model.getSelectionProvider().setSelection(new DesignModelSelection(legendTag));
            }
        }
        catch (ModelEditException e) 
        {
            // Read-only failures are dropped silently; all other failures are logged and printed,
            // and none reaches the caller.
            if (!e.isReadOnly()) 
            {
                MXMLPlugin.log("LegendInserter.insertLegendComponent ", e);
                e.printStackTrace();
            }
        }
        finally 
        {
            // The batch must always be closed, even after an exception, or the model would stay in
            // batch mode.
            model.endEditBatch();
        }
    }

    /**
     * Custom Dialog subclass for the LegendInserter
     */
    private class LegendInserterDialog extends Dialog
    {
        // Holder for the list of id's
        private ArrayList<String> existingChartIDs;
        
        // The value returned to insertLegendComponent
        private String chartID;
        
        // The Combo widget to select from
        private Combo chartIDCombo;
        
        /**
         * Constructor 
         * 
         * @param parent Shell to parent the Dialog on
         */
        public LegendInserterDialog(final Shell parent)
        {
            super(parent);
            return;
        }

        public void setChartIDs(ArrayList<String> chartIDs)
        {
            // Must be called before open(), because the combo is filled when the dialog area is
            // built.
            this.existingChartIDs = chartIDs;
        }
        
        public String getChartID()
        {
            // Stays null until OK is pressed.
            return this.chartID;
        }
        
        /**
         * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
         */
        @Override
        protected Control createDialogArea(final Composite parent)
        {
            // The help context is attached to the parent composite before the dialog contents are
            // created.
            PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.LegendInserterDialog");

            Composite container = (Composite)super.createDialogArea(parent);
            GridLayout gridLayout = new GridLayout();
            gridLayout.marginHeight = 10;
            gridLayout.marginWidth = 10;
            gridLayout.numColumns = 2;
            container.setLayout(gridLayout);

            Label chartIDLabel = new Label(container, SWT.NONE);
            GridData chartIDLabelLayout = new GridData(GridData.HORIZONTAL_ALIGN_END);
            chartIDLabel.setLayoutData(chartIDLabelLayout);
            chartIDLabel.setText(Messages.getString("LegendInserter.ChartIDLabel"));

            // SWT.NONE leaves the combo editable, so the user can type an id that is not in the
            // list.
            chartIDCombo = new Combo(container, SWT.NONE);
            GridData chartIDComboLayout = new GridData(GridData.FILL_HORIZONTAL);
            chartIDCombo.setLayoutData(chartIDComboLayout);
            
            // Populate the list of id's
            if (this.existingChartIDs != null)
            {
                Iterator<String> iterator = this.existingChartIDs.iterator();
                while (iterator.hasNext()) 
                {
                    String id = iterator.next();
                    if (id != null)
                        chartIDCombo.add(id);
                }
            }

            // Focus is put on the combo so the user can type or pick right away.
            chartIDCombo.setFocus();

            return container;
        }

        /**
         * Creates standard OK and Cancel buttons
         * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
         */
        protected void createButtonsForButtonBar(Composite parent) {
            createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
            createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        }

        /**
         * Makes the dialog a little wider than the default
         */
        @Override
        protected Point getInitialSize() 
        {
            // Acquire the current result
            Point currentComputedSize = super.getInitialSize();
            
            // Make it 30 pixels wider
            return new Point(currentComputedSize.x + 30, currentComputedSize.y); 
        }
        
        /**
         * Configure the shell (e.g. title bar) of the Dialog.
         * 
         * @param newShell
         *            the shell being populated with this Dialog's contents
         */
        @Override
        protected void configureShell(final Shell newShell) {
            super.configureShell(newShell);
            newShell.setText(Messages.getString("LegendInserter.Title"));
        }

        /**
         * This method is called if the user clicks on OK and it populates the chartID with the user's selection. 
         * 
         * @see org.eclipse.jface.dialogs.Dialog#okPressed()
         */
        @Override
        protected void okPressed()
        {
            // The text is read here because the widget is disposed once super.okPressed closes the
            // dialog.
            this.chartID = this.chartIDCombo.getText();
            super.okPressed();
        }        
    }

}
