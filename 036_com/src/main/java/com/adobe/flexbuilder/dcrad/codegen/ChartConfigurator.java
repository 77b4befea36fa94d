/*
 * Generates MXML for a chart component from the choices made in the chart data-binding dialog.
 * uiAuthoringDialogOKPressed copies the dialog's series list, category field, axis and series
 * names into fields. configureComponent then runs the base configuration and generateChartCode,
 * which turns data tips on, adds or reuses the chosen axis tag and brings the series array in line
 * with the dialog's list. insertBindings binds the call result to dataProvider, either whole or
 * through one selected field of the result.
 */
package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.codegen.ui.ChartUIAuthoringDialog;
import com.adobe.flexbuilder.dcrad.codegen.ui.UIAuthoringDialog;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/*
 * Handles generating code for mx.charts.* components, makes the necessary code changes for Chart Component  
 * 
 */

public class ChartConfigurator extends BaseComponentConfigurator
{
	/**
	 * Sets the component property that receives the bound result and the event used as trigger
	 * before any configuration runs.
	 */
	public ChartConfigurator()
	{
		fDataProperty = "dataProvider" ;
		fTriggerEvent = "creationComplete";
	}

	/**
	 * In this class these fields are only assigned in uiAuthoringDialogOKPressed, so that must run
	 * before generateChartCode, which reads fAxisName and fSeriesList without null checks.
	 */
	public List<ChartUIAuthoringDialog.SeriesInfo> fSeriesList;
	public String fCategoryFieldName;
	public String fAxisName; 
	public String fAxisType; 
	public String fSeriesName;
	/**
	 * Name of a field inside the operation result to bind instead of the whole result; an empty
	 * string means the whole result.
	 */
	private String fSelectedFieldName;
	
	public void generateChartCode() throws ModelEditException 
	{
		HashMap<String, String> chartProperties = new HashMap<String, String>();
		chartProperties.put("showDataTips", "true");
		CodeGenerationUtility.assignComponentProperties(fComponentInstance, chartProperties, true, "", true, false);
		
		// An empty axis name skips all axis work; "CategoryAxis" gets its own method because it
		// also needs a categoryField.
		if(fAxisName.compareTo("") != 0)
		{
			if(fAxisName.compareTo("CategoryAxis") == 0)
			{
				modifyOrAddCateogyAxis();
			}
			else
			{
				modifyOrAddOtherAxis();
			}
		}
		if(fSeriesList.size() > 0)
			modifyOrAddSeries();
	}
	
	@Override
	protected void configureComponent() throws ModelEditException 
	{
		super.configureComponent(); 
		generateChartCode();
	}
	
	@Override
	protected void insertBindings() throws ModelEditException 
	{
		IDataType entity = fOperation.getReturnType();
		// The sixth argument is true only when the return type is an array and a field is
		// selected, e.g. array result with field "items" gives true, while a non-array result or
		// an empty field gives false.
		if(fDataProperty != null && fDataProperty.length() > 0 && fComponentInstance != null && entity != null)
			fGenerator.insertBinding(fComponentInstance, fResponderWrapper, fDataProperty, false, fSelectedFieldName, fOperation.getReturnTypeInfo().getIsArray() && !fSelectedFieldName.equals(""), false);
	}

	private void modifyOrAddOtherAxis() throws ModelEditException
	{
		IMXMLItem axisInstance = null;
		// fAxisType is the chart property under which the axis tag is looked up and created; when
		// it is absent a new tag for the chosen axis class is made.
		IMXMLProperty horizontalAxis = fComponentInstance.getChildProperty(fAxisType);
		String fqnAxisName = "mx.charts." + fAxisName;
		if(horizontalAxis == null)
		{
			XMLName axisTagName = fComponentInstance.getModel().getNamespaceHelper()
							.getTagForClass(fqnAxisName);
			axisInstance = fComponentInstance.newPropertyValue(fAxisType, axisTagName, 0);
		}
		else
		{
			axisInstance = (IMXMLItem) fComponentInstance.getPropertyValue(fAxisType);
			boolean insertTag = true;
			// An existing axis is kept only when its tag's local name equals fAxisName, e.g. an
			// existing LinearAxis when "LogAxis" was chosen leads to a new LogAxis tag through
			// newPropertyValue.
			if (axisInstance != null && axisInstance.getName().getName().compareTo(fAxisName) == 0)
			{
				insertTag = false;
			}
			if (insertTag)
			{
				XMLName axisTagName = fComponentInstance.getModel().getNamespaceHelper()
								.getTagForClass(fqnAxisName);
				axisInstance = fComponentInstance.newPropertyValue(fAxisType, axisTagName, 0);	
			}
		}
	}
	private void modifyOrAddCateogyAxis() throws ModelEditException
	{
		IMXMLItem axisInstance = null;
		IMXMLProperty horizontalAxis = fComponentInstance.getChildProperty(fAxisType);
		String fqnAxisName = "mx.charts.CategoryAxis";
		if(horizontalAxis == null)
		{
			XMLName axisTagName = fComponentInstance.getModel().getNamespaceHelper()
							.getTagForClass(fqnAxisName);
			axisInstance = fComponentInstance.newPropertyValue(fAxisType,axisTagName , 0);
		}
		else
		{
			axisInstance = (IMXMLItem) fComponentInstance.getPropertyValue(fAxisType);
			boolean insertTag = true;
			if (axisInstance != null && axisInstance.getName().getName().compareTo(fAxisName) == 0)
			{
				insertTag = false;
			}
			if (insertTag)
			{
				XMLName axisTagName = fComponentInstance.getModel().getNamespaceHelper()
								.getTagForClass(fqnAxisName);
				axisInstance = fComponentInstance.newPropertyValue(fAxisType,axisTagName , 0);	
			}
		}
		
		// categoryField is set on whichever axis instance ends up in place, reused or new, so a
		// reused axis also picks up the newly chosen field.
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("categoryField", fCategoryFieldName);
		CodeGenerationUtility.assignComponentProperties((IComponentInstance) axisInstance, map, true, "", true, false);
	}
	private void modifyOrAddSeries() throws ModelEditException
	{
		IArray series = fComponentInstance.getArrayAccessor("series");
		
		// The existing series are copied because the live array gains new instances in the loop
		// below, and matching and the final deletion must only see the tags present before this
		// call.
		ArrayList<IMXMLItem> existingSeries = new ArrayList<IMXMLItem>();
		Iterator<IMXMLItem> itr = series.iterator();
		while(itr.hasNext())
		{
			IMXMLItem ser = itr.next();
			existingSeries.add(ser);
		}
		String seriesfqnName = "mx.charts.series." + fSeriesName;
		
		for(ChartUIAuthoringDialog.SeriesInfo serInfo : fSeriesList)
		{
			// Matching uses the seriesItem recorded by the dialog, e.g. existing tags A, B, C and
			// a list holding B plus a new entry updates B, creates one new series and then removes
			// A and C.
			int index = existingSeries.indexOf(serInfo.seriesItem);
			IMXMLItem ser = null; 
			if(index>= 0)
				ser = existingSeries.get(index);
			
			HashMap<String, String> seriesProperties = serInfo.seriesProperties;
			IComponentInstance seriesInstance;
			if(ser == null)
			{
				seriesInstance = (IComponentInstance) series.newInstance(seriesfqnName, null, 1);
			
			}
			else
			{
				seriesInstance = (IComponentInstance)ser;
				// Dropping the matched tag from the snapshot keeps it out of the cleanup loop and
				// stops it from matching a second entry.
				existingSeries.remove(index);
			}
			CodeGenerationUtility.assignComponentProperties(seriesInstance, seriesProperties, true, "", true, false);
		}
		
		// series left over that were not chosen in the dialog are removed
		for(IMXMLItem item : existingSeries)
		{
			item.remove();
		}
	}
	
	@Override
	protected UIAuthoringDialog getUIAuthoringDialog()
	{
		String title = Messages.getString("UIAuthoringWizard.bindToData");
		UIAuthoringDialog dialog =
			new ChartUIAuthoringDialog(fComponentInstance, fService, fOperation, title);
		
		// The chart dialog shows the return-type configuration, existing call result and data
		// provider sections.
		dialog.showConfigureReturnType(true);
		dialog.showExistingCallResult(true);
		dialog.showDataProvider(true);
		return dialog;
	}
	
	@Override
	protected void uiAuthoringDialogOKPressed(UIAuthoringDialog dialog)
	{
		super.uiAuthoringDialogOKPressed(dialog);
		ChartUIAuthoringDialog chartDialog = (ChartUIAuthoringDialog)dialog;
		
		// These values feed generateChartCode and insertBindings; the base class handles the
		// common dialog results first.
		fSeriesList = chartDialog.seriesList;
		fCategoryFieldName = chartDialog.categoryFieldName;
		fAxisType = chartDialog.axisType;
		fAxisName = chartDialog.axisName;
		fSeriesName = chartDialog.seriesName;
		fSelectedFieldName = chartDialog.fSelectedFieldName;
	}
}
