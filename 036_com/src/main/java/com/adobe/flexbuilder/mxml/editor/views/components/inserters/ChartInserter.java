/*
 * Inserts a chart tag into an MXML model, together with one series child per series name and
 * optionally a Legend. The legend's dataProvider is bound to the chart id. A static table maps
 * each chart tag name to the series class to create and the series attributes to write as empty
 * strings. When showDialog is set, a dialog collects the id, the series names and the legend
 * choice before anything is inserted. Otherwise the defaults are used. insertChartComponent
 * performs all edits inside one edit batch.
 */
package com.adobe.flexbuilder.mxml.editor.views.components.inserters;

import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertionManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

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

public class ChartInserter extends AutoIDInserter {

	/**
	 * One row of the chart table. key is the chart tag's local name, name is the fully qualified
	 * series class, and blankAttrNames lists the series attributes to set to "".
	 */
	private static class SeriesTagData {
		public String key;
		public String name;
		public ArrayList<String> blankAttrNames = new ArrayList<String>();

		public SeriesTagData(String key, String value,
				String blankAttr) {
			this.key = key;
			this.name = value;
			this.blankAttrNames.add(blankAttr);
		}

		public SeriesTagData(String key, String value,
				String[] blankAttrs) {
			this.key = key;
			this.name = value;
			for (int i = 0; i < blankAttrs.length; i++) {
				this.blankAttrNames.add(blankAttrs[i]);
			}
		}
	}

	/**
	 * Filled lazily from seriesTagMapData on the first lookup. The flag makes the filling happen
	 * only once.
	 */
	private final static HashMap<String, SeriesTagData> seriesTagMap = new HashMap<String, SeriesTagData>();
	private static boolean seriesTagMapInited = false;

	private final static SeriesTagData[] seriesTagMapData = {
			new SeriesTagData("AreaChart", "mx.charts.series.AreaSeries",
					"yField"),
			new SeriesTagData("BarChart", "mx.charts.series.BarSeries", "xField"),
			new SeriesTagData("BubbleChart", "mx.charts.series.BubbleSeries",
					new String[] { "yField", "radiusField" }),
			new SeriesTagData("CandlestickChart",
					"mx.charts.series.CandlestickSeries", new String[] {
							"openField", "closeField", "highField", "lowField" }),
			new SeriesTagData("ColumnChart", "mx.charts.series.ColumnSeries",
					"yField"),
			new SeriesTagData("HLOCChart", "mx.charts.series.HLOCSeries",
					new String[] { "openField", "closeField", "highField", "lowField" }),
			new SeriesTagData("LineChart", "mx.charts.series.LineSeries",
					"yField"),
			new SeriesTagData("PieChart", "mx.charts.series.PieSeries", "field"),
			new SeriesTagData("PlotChart", "mx.charts.series.PlotSeries",
					"yField") };

	/**
	 * Copies each table row into the map under its key. No key appears twice in the table, so no
	 * entry is overwritten.
	 */
	private static void initSeriesTagMap() {
		if (seriesTagMapInited == false) {
			for (int i = 0; i < seriesTagMapData.length; ++i) {
				seriesTagMap.put(seriesTagMapData[i].key, seriesTagMapData[i]);
			}

			seriesTagMapInited = true;
		}
	}

	/**
	 * Returns null for a chart tag name that is not in the table.
	 */
	private static SeriesTagData getSeriesTagData(String chartTag) {
		initSeriesTagMap();
		return (seriesTagMap.get(chartTag));
	}

	/**
	 * called to perform insertion operation
	 * 
	 * @param componentInsertionManager
	 *            the component manager, used to execute the associated delegate
	 *            insert method
	 * @param params
	 *            information about the chart instance being instantiated
	 * @param showDialog
	 *            whether to show a dialog prompting for params
	 */
	public void insertComponent(
			IComponentInsertionManager componentInsertionManager,
			IComponentInsertParams params, boolean showDialog) {
		// assign a default chart id
		int index = params.getComponent().getFullyQualifiedClassName().lastIndexOf('.');
		// The id prefix is the lower-cased simple class name. For example, "mx.charts.ColumnChart"
		// has its last dot at index 9, so substring(10) gives "ColumnChart" and the prefix is
		// "columnchart". A name without a dot is used whole.
		String prefix = index < 0 ? params.getComponent().getFullyQualifiedClassName() :
			params.getComponent().getFullyQualifiedClassName().substring(index + 1);
		String defaultID = getAutoIncrementedID(params.getModel(), "id", prefix.toLowerCase());
		// setup the default series (a single one)
		ArrayList<String> defaultSeries = new ArrayList<String>();
		// Without a dialog, the chart gets exactly one series named "Series 1".
		defaultSeries.add("Series 1");

		// The dialog path inserts only after OK. The non-dialog path always inserts, using the
		// suggested id, the single default series and a legend.
		if (showDialog) {
			// setup dialog for entering id, series and legend option
			ChartInserterDialog dialog = new ChartInserterDialog(PlatformUI
					.getWorkbench().getActiveWorkbenchWindow().getShell());
			dialog.setDocument(params.getModel());
			dialog.setDefaultID(defaultID);
			dialog.setDefaultSeries(defaultSeries);

			// insert only if the dialog was confirmed
			if (dialog.open() == Window.OK) {
				// tag is created through call to delegate, but the attribute is
				// set by calling back in
				insertChartComponent(componentInsertionManager, params,
						dialog.getID(), dialog.getSeriesList(), dialog.getIncludeLegend());
			}
		} else
			insertChartComponent(componentInsertionManager, params, defaultID, defaultSeries, true);
	}

	private void insertChartComponent(
			IComponentInsertionManager componentInsertionManager,
			IComponentInsertParams params, String id,
			ArrayList<String> seriesList, boolean includeLegend) {
		IMXMLModel document = params.getModel();
		IComponentInstance chartTag = null;

		// Opened before the delegate inserts the tag and closed in the finally block, so the
		// chart, its series and the legend are all grouped in one batch.
		document.beginEditBatch();

		try {
			chartTag = componentInsertionManager.doBaseTagInsert(params);

			IArray array = null;

			// set the properties
			if (chartTag != null) {
				chartTag.setID(id);
				// Series are added through the chart's "series" array property. The chart is then
				// selected in the design view.
				array = chartTag.getArrayAccessor("series");

				document.getSelectionProvider().setSelection(
						new DesignModelSelection(chartTag));
			}

			if (array != null && chartTag != null) {
				// The series class is chosen by the chart tag's local name. For example,
				// "CandlestickChart" creates CandlestickSeries children whose openField,
				// closeField, highField and lowField are written as "".
				SeriesTagData seriesTagData = getSeriesTagData(chartTag
						.getName().getName());
				IInstance tagResult;
				IComponentInstance comp;
				Iterator<String> iter = seriesList.iterator();

				// One series is created per entry, in list order. Its displayName is the entered
				// name, followed by the blank attributes for that chart type. An empty list adds
				// no series.
				while (iter.hasNext()) {
					String seriesName = iter.next();
					tagResult = array.newInstance(seriesTagData.name,
							null);

					// The instanceof test also rejects null, so results that are missing or are
					// not components are skipped.
					if (tagResult != null && tagResult instanceof IComponentInstance) {
						comp = (IComponentInstance) tagResult;
						comp.setProperty("displayName", seriesName);

						Iterator<String> iter2 = seriesTagData.blankAttrNames
								.iterator();

						while (iter2.hasNext()) {
							comp.setProperty(iter2.next(), "");
						}
					}
				}
			}

			IComponentInstance legendTag = null;

			// The legend is created from a position taken from the chart tag. Its dataProvider is
			// a binding to the chart id; for example, id "sales" gives "{sales}".
			if (includeLegend && chartTag != null) {
				IDesignModel.IModelPosition position = chartTag
						.getPosition(1);
				legendTag = (IComponentInstance) position
						.newInstance("mx.charts.Legend", 1);

				if (legendTag != null)
					legendTag.setProperty("dataProvider", "{" + id + "}");
			}
		} // end try
		catch (ModelEditException e) {
			// Read-only failures end the insertion silently. Any other failure is logged and
			// printed, while the finally block still closes the batch.
			if (!e.isReadOnly()) {
				MXMLPlugin.log("ChartInserter.insertChartComponent ", e);
				e.printStackTrace();
			}
		} finally {
			document.endEditBatch();
		}
	}

	/**
	 * Modal dialog for the chart id, the series names and the legend choice. setDocument,
	 * setDefaultID and setDefaultSeries must be called before open, because createDialogArea
	 * copies id and defaultSeries into the widgets. includeLegend stays false until OK is pressed.
	 */
	private class ChartInserterDialog extends Dialog {
		private IMXMLModel document;
		private Button legendCheck;
		private String id;
		private ArrayList<String> defaultSeries;
		private StringListEditor stringListEditor;
		private Label seriesLabel;
		private Label idLabel;
		private Text idText;
		private boolean includeLegend;

		public ChartInserterDialog(Shell parent) {
			super(parent);
		}

		public void setDocument(IMXMLModel document) {
			this.document = document;
		}

		public void setDefaultID(String defaultID) {
			id = defaultID;
		}

		public void setDefaultSeries(ArrayList<String> defaultSeries) {
			this.defaultSeries = defaultSeries;
		}

		protected Control createDialogArea(Composite parent) {
	        //Add Help Support for ChartInserterDialog
			PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.ChartInserterDialog");
			Composite container = (Composite) super.createDialogArea(parent);

			GridLayout gridLayout = new GridLayout();
			gridLayout.marginHeight = 10;
			gridLayout.marginWidth = 10;
			gridLayout.numColumns = 2;

			container.setLayout(gridLayout);

			idLabel = new Label(container, SWT.NONE);
			idLabel.setText(Messages.getString("ChartInserter.IDLabel"));

			idText = new Text(container, SWT.BORDER);
			idText
					.setLayoutData(new GridData(
							GridData.FILL_HORIZONTAL));
			idText.addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					idText.selectAll();
				}

				public void focusLost(FocusEvent e) {
				}
			});

			GridData spacerData = new GridData();
			spacerData.horizontalSpan = 2;
			spacerData.heightHint = 5;
			Label spacerLabel = new Label(container, SWT.NONE);
			spacerLabel.setLayoutData(spacerData);

			seriesLabel = new Label(container, SWT.NONE);
			GridData labelData = new GridData();
			labelData.horizontalSpan = 2;
			seriesLabel.setLayoutData(labelData);
			seriesLabel.setText(Messages.getString("ChartInserter.SeriesLabel"));

			// The series editor spans both columns and fills the spare space in both directions.
			// The two messages title its own add dialog and label its input.
			GridData editorData = new GridData(GridData.FILL_BOTH);
			editorData.horizontalSpan = 2;
			stringListEditor = new StringListEditor(
					container,
					SWT.NONE,
					Messages.getString("ChartInserter.AddDialogTitle"),
					Messages.getString("ChartInserter.AddDialogLabel"));
			stringListEditor.setLayoutData(editorData);

			GridData spacerData2 = new GridData();
			spacerData2.horizontalSpan = 2;
			spacerData2.heightHint = 5;
			Label spacerLabel2 = new Label(container, SWT.NONE);
			spacerLabel2.setLayoutData(spacerData2);

			GridData checkData = new GridData();
			checkData.horizontalSpan = 2;

			legendCheck = new Button(container, SWT.CHECK);
			// The legend checkbox starts checked, matching the non-dialog default.
			legendCheck.setSelection(true);
			legendCheck.setLayoutData(checkData);
			legendCheck.setText(Messages
					.getString("ChartInserter.IncludeLegendLabel"));

			// Defaults are pushed in only after every widget exists. Focus then starts in the id
			// field.
			stringListEditor.setStringArray(defaultSeries);
			idText.setText(id);
			idText.setFocus();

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
			newShell.setText(Messages.getString("ChartInserter.Title"));
		}

		public String getID() {
			return id;
		}

		/**
		 * Reads straight from the editor widget rather than from a stored copy.
		 */
		public ArrayList<String> getSeriesList() {
			return stringListEditor.getStringArray();
		}

		public boolean getIncludeLegend() {
			return includeLegend;
		}

		protected void okPressed() {
			// id and includeLegend are captured before validation, so they hold the typed values
			// even when the id is rejected. A duplicate id shows an error and keeps the dialog
			// open. A null document skips the check.
			id = idText.getText();
			includeLegend = legendCheck.getSelection();
            
			if (document != null && document.findItemByID(id) != null) {
                Object[] args = { id };
                MessageDialog.openError(
                    getShell(),
                    Messages.getString("ComponentInserter.IDErrorTitle"),
                    MessageFormat.format(Messages.getString("ComponentInserter.IDError"),
                            args));
			}
			else
			    super.okPressed();
		}
	}
}
