package com.adobe.flexbuilder.editors.mxml.views.components.inserters;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.components.config.ComponentDescriptor;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.views.components.ComponentInsertionManager;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.MXMLSelection;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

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
 * Class to handle inserting components which expose the "series" array
 * property.
 */
public class ChartInserter implements IComponentInserter
{
    /**
     * The tag name and blank attribute name for specific chart series
     * tags. The key is the tag name of the chart that the series tag
     * is beneath.
     */
    private static class SeriesTagData
    {
        public SeriesTagData(String key, String name, String blankAttrName)
        {
            this.key = key;
            this.name = name;
            // The list is initialized at its declaration, so it already exists when either
            // constructor adds to it.
            blankAttrNames.add(blankAttrName);
        }

        public SeriesTagData(String key, String name, String[] blankAttrNames)
        {
            this.key = key;
            this.name = name;
            for(int i=0; i<blankAttrNames.length; i++)
                this.blankAttrNames.add(blankAttrNames[i]);
        }

        public String key;
        public String name;
        public ArrayList blankAttrNames = new ArrayList();
    }

    private static final HashMap seriesTagMap = new HashMap();
    private static boolean seriesTagMapInited = false;

    /**
     * Series tag data for each chart tag name, used to fill the map.
     */
    private static final SeriesTagData[] seriesTagMapData =
        new SeriesTagData[] {
                new SeriesTagData("AreaChart", "AreaSeries", "yField"),
                new SeriesTagData("BarChart", "BarSeries", "xField"),
                new SeriesTagData("BubbleChart", "BubbleSeries", new String[]{"yField", "radiusField"}),
                new SeriesTagData("CandlestickChart", "CandlestickSeries", new String[]{"openField", "closeField", "highField", "lowField"}),
                new SeriesTagData("ColumnChart", "ColumnSeries", "yField"),
                new SeriesTagData("HLOCChart", "HLOCSeries", new String[]{"openField", "closeField", "highField", "lowField"}),
                new SeriesTagData("LineChart", "LineSeries", "yField"),
                new SeriesTagData("PieChart", "PieSeries", "field"),
                new SeriesTagData("PlotChart", "PlotSeries", "yField")
        };

    /**
     * Allocates the series tag data map.
     */
    private static void initSeriesTagMap()
    {
        // initialize the series tag map if necessary
        if(!seriesTagMapInited)
        {
            // The map is filled once, on first lookup. The flag is set only after the loop
            // finishes, and nothing here synchronizes concurrent first calls.
            for(int i=0; i < seriesTagMapData.length; i++)
                seriesTagMap.put(seriesTagMapData[i].key, seriesTagMapData[i]);
            seriesTagMapInited = true;
        }
    }

    /**
     * Returns series tag data for a particular chart tag.
     */
    private static SeriesTagData getSeriesTagData(String key)
    {
        initSeriesTagMap();
        // Returns null for any chart tag name not listed in seriesTagMapData, so callers must only
        // pass names of charts that have an entry there.
        return (SeriesTagData) seriesTagMap.get(key);
    }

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
        IMXMLModel document = params.getModel();
        // Defaults to an auto-numbered id built from the lower-cased component name, such as
        // "areachart1".
        String defaultID  = document.generateAutoNumberedValue("id", params.getComponent().getName().toLowerCase() );
        ArrayList defaultSeries = new ArrayList();
        defaultSeries.add("Series 1");

        // if the UI is desired, get the chart properties from the user,
        // otherwise just go ahead with the defaults
        if(showUI)
        {
            // open the UI
            ChartInserterDialog chartDialog = new ChartInserterDialog(
                    PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
            chartDialog.setDocument(document);
            chartDialog.setDefaultID(defaultID);
            chartDialog.setDefaultSeries(defaultSeries);
            // On Cancel nothing at all is inserted.
            if(chartDialog.open() == Dialog.OK)
                insertChartComponent(
                        params, chartDialog.getID(), chartDialog.getSeriesList(), chartDialog.getIncludeLegend());
        }
        else
            insertChartComponent(
                    params, defaultID, defaultSeries, true);
    }

    /**
     * Does actual insertion of the chart component.
     *
     * @param params insertion parameters
     * @param id the new unique id
     * @param series the series names
     * @param includeLegend legend should be added
     */
    private void insertChartComponent(ComponentInsertParams params,
    		String id, ArrayList series, boolean includeLegend)
    {
        IComponentInstance chartTag = null;
        IMXMLModel document = params.getModel();

        document.beginEditBatch();
        try
        {
            ComponentDescriptor desc = params.getComponent();
            XMLName xmlname;
            IArray seriesArray = null;

            // Create an instance (<mx:AreaChart> or whatever) in the given document in
            // relation to the given selection
            chartTag = ComponentInsertionManager.getInstance().doBaseTagInsert(params);

            // set the ID
            if(chartTag != null)
            {
                chartTag.setID(id);
                seriesArray = chartTag.getArrayAccessor("series");
            }

            // add series
            if(seriesArray != null)
            {
                // The chart's local tag name, without namespace, is the map key. A chart with a
                // "series" array but no entry in the table gives null tagData, and the next line
                // then throws NullPointerException.
                SeriesTagData tagData = getSeriesTagData(chartTag.getName().getName());
                xmlname = new XMLName(desc.getNamespaceURI(), tagData.name);
                IComponentInstance seriesTag;
                for(Iterator it = series.iterator(); it.hasNext();)
                {
                    // Each series tag is created at index 0 of the array. Depending on how the
                    // array treats that index, the last name in the list may end up first in the
                    // markup.
                    String seriesName = (String) it.next();
                    seriesTag = seriesArray.newComponentInstance(xmlname, null, 0);
                    // The series name is taken from the iterator before creation. If creation
                    // returns null, that name is skipped and the loop moves on to the next one.
                    if(seriesTag != null)
                    {
                        seriesTag.setProperty("displayName", seriesName);
                        // init all the blank attributes
                        for(Iterator ita = tagData.blankAttrNames.iterator(); ita.hasNext();)
                            seriesTag.setProperty((String) ita.next(), "");
                    }
                }
            }

            // add legend if necessary
            if(includeLegend && chartTag != null)
            {
                xmlname = new XMLName(desc.getNamespaceURI(), "Legend");
                // The legend is inserted as a sibling of the chart, not a child. Its dataProvider
                // is a binding to the chart's id, so an id of "chart1" yields "{chart1}".
                IComponentInstance legendTag = document.newComponentInstance(
                        xmlname,
                		new MXMLSelection(chartTag, true), // this is a sibling of the chart tag
                        1 );
                if(legendTag != null)
                    legendTag.setProperty("dataProvider", new StringBuffer("{").append(id).append("}").toString());
            }
        }
        catch(ModelEditException e)
        {
            // Read-only documents fail silently. Any other edit failure is logged and printed, and
            // the partly built tags stay in the batch.
            if (!e.isReadOnly())
            {
                MXMLPlugin.log("ChartInserter.insertChartComponent ", e);
                e.printStackTrace();
            }
        }
        finally
        {
            // Always closes the batch opened above, even after an exception, so the model is never
            // left stuck in batch mode.
            document.endEditBatch();
        }

        // change selection to the newly inserted tag - this should also handle undo correctly
        if (chartTag != null)
            document.getSelectionProvider().setSelection(new MXMLSelection(chartTag));
    }

    /**
     * The dialog for setting chart properties when created with a menu command.
     */
    private class ChartInserterDialog extends Dialog
    {
        public ChartInserterDialog(Shell parent)
        {
            super(parent);
        }

        public void setDocument(IMXMLModel newDocument)
        {
            document = newDocument;
        }

        public void setDefaultID(String defaultID)
        {
        	id = defaultID;
        }

        public void setDefaultSeries( ArrayList defaultSeries )
        {
        	this.defaultSeries = defaultSeries;
        }

        /*
         * @see Dialog#createDialogArea(Composite)
         */
        protected Control createDialogArea(Composite parent)
        {
            PlatformUI.getWorkbench().getHelpSystem().
            setHelp(parent, "com.adobe.flexbuilder.help.ChartInserterDialog"); //$NON-NLS-1$

            Composite composite = (Composite) super.createDialogArea(parent);

            GridLayout stripeLayout = new GridLayout();
            stripeLayout.marginHeight = 10;
            stripeLayout.marginWidth = 10;
            stripeLayout.numColumns = 2;
            composite.setLayout(stripeLayout);

            // the ID label and text
            idLabel = new Label(composite, SWT.NONE);
            idLabel.setText(Messages.getString("ChartInserter.IDLabel"));

            idText = new Text(composite, SWT.BORDER);
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            idText.setLayoutData(gd);
            idText.addFocusListener(new FocusListener()
            {
                public void focusGained(FocusEvent e)
                {
                    idText.selectAll();
                }

                public void focusLost(FocusEvent e)
                {
                    // do nothing
                }
            });

            // the series string list label and editor
            gd = new GridData();
            gd.horizontalSpan = 2;
            gd.heightHint = 5;
            Label spacingLabel = new Label(composite, SWT.NONE);
            spacingLabel.setLayoutData(gd);

            seriesLabel = new Label(composite, SWT.NONE);
            gd = new GridData();
            gd.horizontalSpan = 2;
            seriesLabel.setLayoutData(gd);
            seriesLabel.setText(Messages.getString("ChartInserter.SeriesLabel"));

            gd = new GridData( GridData.FILL_BOTH );
            gd.horizontalSpan = 2;
            stringListEditor = new StringListEditor(composite, SWT.NONE,
                Messages.getString("ChartInserter.AddDialogTitle"),
                Messages.getString("ChartInserter.AddDialogLabel"));
            stringListEditor.setLayoutData(gd);

            // the create legend button
            gd = new GridData();
            gd.horizontalSpan = 2;
            gd.heightHint = 5;
            spacingLabel = new Label(composite, SWT.NONE);
            spacingLabel.setLayoutData(gd);

            gd = new GridData();
            gd.horizontalSpan = 2;
            legendCheck = new Button( composite, SWT.CHECK );
            legendCheck.setSelection(true);
            legendCheck.setLayoutData( gd );
            legendCheck.setText(Messages.getString("ChartInserter.IncludeLegendLabel")); //$NON-NLS-1$

            // Defaults are pushed in only after every control exists. setDefaultSeries and
            // setDefaultID must therefore be called before open(), or the widgets receive null.
            stringListEditor.setStringArray(defaultSeries);
            idText.setText(id);
            idText.setFocus();

                  return composite;
        }

        /*
         * @see Dialog#createButtonsForButtonBar(Composite)
         */
         protected void createButtonsForButtonBar(Composite parent)
         {
              createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
              createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
         }

         protected void configureShell(Shell newShell)
         {
              super.configureShell(newShell);
              newShell.setText(Messages.getString("ChartInserter.Title"));
         }

         public String getID()
         {
             return id;
         }

         public ArrayList getSeriesList()
         {
             // Reads the list straight from the editor widget, which must still exist when this is
             // called.
             return stringListEditor.getStringArray();
         }

         public boolean getIncludeLegend()
         {
             return includeLegend;
         }

         protected void okPressed()
         {
        	 // The id and legend flag are stored before validation, so they keep the last entered
        	 // values even when the duplicate-id error keeps the dialog open.
        	 id = idText.getText();
        	 includeLegend = legendCheck.getSelection();
        	 // An id already used in the document blocks OK. Calling super.okPressed() is the only
        	 // path that closes the dialog with OK. An empty id is not rejected here.
        	 if(document != null && document.findItemByID(id) != null)
        	 {
	             final Object[] messageArgs = new Object[] {id};
                 MessageDialog.openError(getShell(),
                     Messages.getString("ComponentInserter.IDErrorTitle"), //$NON-NLS-1$
                     MessageFormat.format(Messages.getString("ComponentInserter.IDError"), messageArgs)); //$NON-NLS-1$
        	 }
        	 else
        		 super.okPressed();
         }

         // the document to insert into
         private IMXMLModel document;

         // the new component ID and series names from the user
         private String id;
         private ArrayList defaultSeries;
         private boolean includeLegend;

         // the controls
         private Text idText;
         private Label idLabel;
         private Label seriesLabel;
         private Button legendCheck;
         private StringListEditor stringListEditor;
    };
}
