/*
 * Inserts a chart tag into an MXML model, with one series child for each name in a list and,
 * optionally, a Legend bound to the chart. A static table maps each chart tag name to its series
 * tag name and to the series fields that are written as empty attributes; the table is turned into
 * a lookup map on first use. insertComponent proposes an id from the lower-cased component name
 * and a single default series, and runs the inner dialog when asked. It then passes the final
 * values to insertChartComponent, which makes all model edits in one edit batch and then selects
 * the chart.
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
 * ChartInserter
 */
public class ChartInserter implements IComponentInserter
{
	/**
	 * Maps a chart tag name to its SeriesTagData; it is filled from seriesTagMapData by
	 * initSeriesTagMap and is not written anywhere else.
	 */
	private static final HashMap seriesTagMap = new HashMap();
	private static boolean seriesTagMapInited = false;
							
	/**
	 * One row of the table: the chart tag name used as the key, the series tag name to create, and
	 * the attributes that each new series gets with an empty value.
	 */
	private static class SeriesTagData
	{
		public String key;
		public String name;
		public ArrayList blankAttrNames = new ArrayList();
		
		public SeriesTagData(String aKey, String aName, String aBlankAttrName)
		{
			key = aKey;
			name = aName;
			blankAttrNames.add(aBlankAttrName);
		}
		
		/**
		 * Copies the array into the list; the single-string constructor covers the one-field case.
		 */
		public SeriesTagData(String aKey, String aName, String [] aBlankAttrNames)
		{
			key = aKey;
			name = aName;
			
			for (int i = 0; i < aBlankAttrNames.length; i++)
				blankAttrNames.add(aBlankAttrNames[i]);
		}
	}
	
	/**
	 * For example, a BubbleChart gets BubbleSeries children, each with empty yField and
	 * radiusField attributes.
	 */
	private static final SeriesTagData[] seriesTagMapData = new SeriesTagData[]
	{
		new SeriesTagData("AreaChart", "AreaSeries", "yField"),
		new SeriesTagData("BarChart", "BarSeries", "xField"),
		new SeriesTagData("BubbleChart", "BubbleSeries", new String[] {"yField", "radiusField"}),
		new SeriesTagData("CandlestickChart", "CandlestickSeries", new String[] {"openField", "closeField", "highField", "lowField"}),
		new SeriesTagData("ColumnChart", "ColumnSeries", "yField"),
		new SeriesTagData("HLOCChart", "HLOCSeries", new String[] {"openField", "closeField", "highField", "lowField"}),
		new SeriesTagData("LineChart", "LineSeries", "yField"), 
		new SeriesTagData("PieChart", "PieSeries", "field"), 
		new SeriesTagData("PlotChart", "PlotSeries", "yField") 		
	};
	
	private static void initSeriesTagMap()
	{
		// The flag makes the fill run only once; later calls just do the lookup.
		if (!seriesTagMapInited)
		{
			for (int i = 0; i < seriesTagMapData.length; i++)
			{
				seriesTagMap.put(seriesTagMapData[i].key, seriesTagMapData[i]);
			}
			seriesTagMapInited = true;
		}
	}
	
	/**
	 * Returns null for a chart tag name that is not in the table.
	 */
	private static SeriesTagData getSeriesTagData(String aKey)
	{
		initSeriesTagMap();
		
		return (SeriesTagData) seriesTagMap.get(aKey);
	}

	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.components.IComponentInserter#insertComponent(com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertionManager, com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams, boolean)
	 */
	public void insertComponent(IComponentInsertionManager componentInsertionManager, IComponentInsertParams params, boolean showDialog)
	{
		// For example, a component named LineChart gives the prefix linechart, to which the model
		// adds a number.
		String id = params.getModel().generateAutoNumberedValue("id", params.getComponent().getName().toLowerCase()); //$NON-NLS-1$
		
		ArrayList seriesList = new ArrayList();
		// The default list has one entry, so without the dialog the chart gets exactly one series,
		// named Series 1.
		seriesList.add("Series 1");
		
		if (showDialog)
		{
			ChartInserterDialog dialog = new ChartInserterDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			dialog.setDocument(params.getModel());
			dialog.setDefaultID(id);
			dialog.setDefaultSeries(seriesList);
			
			// Only an OK result inserts anything; cancelling leaves the model untouched.
			if( dialog.open() == IDialogConstants.OK_ID)
			{
				id = dialog.getID();
				seriesList = dialog.getSeriesList();
				boolean includeLegend = dialog.getIncludeLegend();
				
				insertChartComponent( componentInsertionManager, params, id, seriesList, includeLegend );
			}
		}
		else
		{				
			// Without the dialog, the legend is always included.
			insertChartComponent( componentInsertionManager, params, id, seriesList, true );
		}
	}

	/**
	 * Makes every model edit for the chart inside one edit batch: the base tag, its id, the series
	 * children and the optional legend. A failed edit is logged unless it is read-only, and the
	 * chart is selected afterwards if it was created.
	 */
	private void insertChartComponent(IComponentInsertionManager componentInsertionManager, IComponentInsertParams params, String id, ArrayList seriesList, boolean includeLegend)
    {	
		IMXMLModel document = params.getModel();
		IComponentInstance chartTag = null; 
		
		document.beginEditBatch();
		try
		{
			IComponentDescriptor component = params.getComponent();

			chartTag = componentInsertionManager.doBaseTagInsert(params);
			
			IArray seriesAccessor = null;
			if( chartTag != null )
			{
				chartTag.setID(id);
				// Series children go through the chart's series array accessor; if it is missing,
				// no series are added, but a legend can still be.
				seriesAccessor = chartTag.getArrayAccessor("series");
			}
			
			if( seriesAccessor != null )
			{
				// use chart tag to look up series tag
				SeriesTagData seriesTagData = getSeriesTagData(chartTag.getName().getName());
				
				// The key is the local name of the inserted chart tag; for example, PieChart maps
				// to PieSeries with a single empty field attribute.
				XMLName seriesXMLName = new XMLName(component.getNamespaceURI(), seriesTagData.name);
				
				Iterator it = seriesList.iterator();
				
				// Each name in the list, in order, yields one series; an empty list yields none.
				while(it.hasNext())
				{
					String seriesName = (String) it.next();
					IComponentInstance seriesInstance = seriesAccessor.newComponentInstance(seriesXMLName, null, 0);
					
					if (seriesInstance != null)
					{
						// The name is consumed before creation; if newComponentInstance returns
						// null that name is skipped.
						seriesInstance.setProperty("displayName", seriesName); //$NON-NLS-1$
						
						// Add blank field attrs for the series
						Iterator it2 = seriesTagData.blankAttrNames.iterator();
						while (it2.hasNext())
						{
							String attrName = (String) it2.next();
							// Empty values put the field attributes into the tag without setting
							// any data for them.
							seriesInstance.setProperty(attrName, ""); //$NON-NLS-1$
						}
					}
				}
			}
			
			// next instantiate the legend tag and bind its dataProvider to the chart
			IComponentInstance legendInstance = null;
			// The legend is created through the model rather than the chart's accessor, placed
			// using a DesignModelSelection on the chart and position argument 1.
			if( includeLegend && chartTag != null )
			{
				legendInstance = document.newComponentInstance(
						new XMLName(component.getNamespaceURI(), "Legend"),
						new DesignModelSelection(chartTag, true),
						1);
			
				if (legendInstance != null)
				{
					// Wraps the id in braces as a binding; for example, an id of myChart gives
					// {myChart}.
					legendInstance.setProperty("dataProvider", new StringBuffer("{").append(id).append("}").toString());
				}								
			}
		}
		catch (ModelEditException e)
		{
			if (!e.isReadOnly())
			{
				MXMLPlugin.log("ChartInserter.insertChartComponent ", e); //$NON-NLS-1$
				e.printStackTrace();
			}
		}
		finally
		{
			document.endEditBatch();
		}

		// Selects the chart only after the batch has closed, and only if the chart was created.
		if( chartTag != null )
			document.getSelectionProvider().setSelection( new DesignModelSelection ( chartTag ) );
    }
	
	/**
	 * Dialog that collects the id, the series names and the legend choice; setDocument,
	 * setDefaultID and setDefaultSeries must be called before open, because createDialogArea reads
	 * them.
	 */
	private class ChartInserterDialog extends Dialog
	{
		private IMXMLModel document;
		private Button legendCheck;
		private String id;
		private ArrayList defaultSeries;

		private StringListEditor stringListEditor;
		private Label seriesLabel;
		private Label idLabel;
		private Text idText;
		/**
		 * Set from the check box in okPressed, and false until then.
		 */
		private boolean includeLegend;

		/**
		 * Constructor
		 *
		 * @param parentShell
		 */
		public ChartInserterDialog(Shell parentShell)
		{
			super(parentShell);
		}
		
		public void setDocument( IMXMLModel aDocument )
		{
			document = aDocument;
		}
		
		public void setDefaultID( String aDefaultID )
		{
			id = aDefaultID;
		}
		
		public void setDefaultSeries( ArrayList aDefaultSeries )
		{
			defaultSeries = aDefaultSeries;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
		 */
		protected Control createDialogArea(Composite parent)
		{
			// Attaches a help context id to the parent composite for the workbench help system.
			PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.ChartInserterDialog");
			
			Composite container = (Composite)super.createDialogArea(parent);
			
			GridLayout layout = new GridLayout();
			layout.marginHeight = 10;
			layout.marginWidth = 10;
			layout.numColumns = 2;
			container.setLayout(layout);
			
			idLabel = new Label(container, SWT.NONE);
			idLabel.setText(Messages.getString("ChartInserter.IDLabel")); //$NON-NLS-1$

			idText = new Text(container, SWT.BORDER);
			idText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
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
			
			GridData sep = new GridData();
			sep.horizontalSpan = 2;
			sep.heightHint = 5;
			Label separator = new Label(container, SWT.NONE);
			separator.setLayoutData(sep);
			
			seriesLabel = new Label(container, SWT.NONE);
			GridData gd = new GridData();
			gd.horizontalSpan = 2;
			seriesLabel.setLayoutData(gd);
			seriesLabel.setText(Messages.getString("ChartInserter.SeriesLabel")); //$NON-NLS-1$

			GridData stringListEditorData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL); 
			stringListEditorData.horizontalSpan = 2;

			// The StringListEditor holds the editable list of series names; its add-dialog title
			// and label come from localized messages.
			stringListEditor = new StringListEditor(container, SWT.NULL, Messages.getString("ChartInserter.AddDialogTitle"), Messages.getString("ChartInserter.AddDialogLabel")); //$NON-NLS-1$ //$NON-NLS-2$
			stringListEditor.setLayoutData(stringListEditorData);
			
			GridData sep2 = new GridData();
			sep2.horizontalSpan = 2;
			sep2.heightHint = 5;
			Label separator2 = new Label(container, SWT.NONE);
			separator2.setLayoutData(sep2);
			
			GridData cgd = new GridData();
			cgd.horizontalSpan = 2;
			legendCheck = new Button(container, SWT.CHECK);
			// Checked by default, matching the no-dialog path, which always includes the legend.
			legendCheck.setSelection(true);
			legendCheck.setLayoutData(cgd);
			legendCheck.setText(Messages.getString("ChartInserter.IncludeLegendLabel")); //$NON-NLS-1$
			
			// The defaults are pushed in only after every widget is built; focusing idText makes
			// the focus listener select the proposed id.
			stringListEditor.setStringArray(defaultSeries);	
			idText.setText(id);

			idText.setFocus();

			return container;
		}

		protected void createButtonsForButtonBar(Composite parent)
		{
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		}
		
		protected void configureShell(Shell newShell)
		{
			super.configureShell(newShell);
			newShell.setText(Messages.getString("ChartInserter.Title")); //$NON-NLS-1$
		}
		
		public String getID()
		{
			return id;
		}
		
		/**
		 * Reads straight from the editor widget, unlike getID and getIncludeLegend, which return
		 * values saved in okPressed.
		 */
		public ArrayList getSeriesList()
		{
			return stringListEditor.getStringArray();
		}
		
		public boolean getIncludeLegend()
		{
			return includeLegend;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
		 */
		protected void okPressed()
		{
			// Both values are saved before the uniqueness check, so they hold the last attempt
			// even when the dialog stays open.
			id = idText.getText();
			
			includeLegend = legendCheck.getSelection();
			
			// A duplicate id shows an error and leaves the dialog open; only a unique id, or a
			// null document, lets super.okPressed close it with OK.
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
	}
}
