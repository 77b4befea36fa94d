/*
 * Lets the user map a Flex chart's series to fields of the selected data type, shown as an
 * editable table with one SeriesInfo per row. createDialogArea first fills fieldList with the
 * selected type's plain property names, then builds the column names, loads existing series from
 * the component's "series" array, and creates the table, its viewer and the Add/Remove buttons. It
 * then adds the axis controls for the chart class. Changing the return type or the data binding
 * refills fieldList and reloads the combo editors. okPressed copies the choices into the public
 * fields read after the dialog closes.
 */
package com.adobe.flexbuilder.dcrad.codegen.ui;

import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.ISimpleType;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;

import fiber.core.api.entity.DerivedProperty;
import fiber.core.api.entity.Property;
import fiber.core.api.type.CollectionType;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.Type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * UI for authoring chart components: Bar, Column, Line, Pie, Area
 */
public class ChartUIAuthoringDialog extends UIAuthoringDialog {

	private Combo categoryFieldList;
	public String categoryFieldName;
	/**
	 * Display labels for the table columns; actualParamColumnNames holds, at the same index, the
	 * keys used in SeriesInfo.seriesProperties and the MXML series attributes.
	 */
	public String[] paramColumnNames;
	public String[] actualParamColumnNames;
	private Table seriesTable;
	private TableViewer seriesTableViewer ;
	/**
	 * Viewer input and row model; row i of the table is seriesList.get(i), which
	 * handleRemoveButton depends on.
	 */
	public List<SeriesInfo> seriesList;
	/**
	 * Sorted names of the selected type's non-structured, non-collection properties; combo editors
	 * report their value as an index into this list.
	 */
	private List<String> fieldList;
	private Combo axisFieldList;
	private Button addButton;
	private Button removeButton;
	public String axisName;
	public String axisType;
	private Label categoryFieldLabel;
	public String seriesName;
	/**
	 * Created only when the table has three columns (Pie, Line, Area), so it stays null for Column
	 * and Bar charts.
	 */
	private ComboBoxCellEditor comboEditor1;
	private ComboBoxCellEditor comboEditor2;
	private TextCellEditor textEditor;
	public String fSelectedFieldName;
	
	public ChartUIAuthoringDialog (IComponentInstance component, IFlexService webService, IFlexServiceOperation operation, String title) {
		super (component, webService, operation, title);
	}

	@Override
	protected void okPressed () {
		// On Mac OS X only, an edit still open in a cell editor is written straight into the
		// selected series before the dialog closes, so the pending choice is kept.
		if(Platform.getOS().equals("macosx")) {
			if (fieldList.size() > 0) {
				if (comboEditor1.isActivated()) {					
					// The combo value is an index into fieldList, or -1 when nothing is chosen;
					// for example 2 stores fieldList.get(2) under yField/xField/field.
					if ((Integer)comboEditor1.getValue() != -1) {
						String value = fieldList.get((Integer)comboEditor1.getValue());
						SeriesInfo ser = (SeriesInfo) ((StructuredSelection)seriesTableViewer.getSelection()).getFirstElement();
						ser.seriesProperties.put(actualParamColumnNames[1], value);
					}
				} else if ((comboEditor2 != null) && comboEditor2.isActivated()){
					if ((Integer)comboEditor2.getValue() != -1) {
						String value = fieldList.get((Integer)comboEditor2.getValue());
						SeriesInfo ser = (SeriesInfo) ((StructuredSelection)seriesTableViewer.getSelection()).getFirstElement();
						ser.seriesProperties.put(actualParamColumnNames[2], value);
					}
				}
			}
			// The name column is saved only under "displayName" here; SeriesInfo.seriesName is
			// left as it was.
			if (textEditor.isActivated()) {
				String value = textEditor.getValue().toString();
				SeriesInfo ser = (SeriesInfo) ((StructuredSelection)seriesTableViewer.getSelection()).getFirstElement();
				ser.seriesProperties.put("displayName", value);				
			}
		}
		
		// categoryFieldList exists only when createCategoryAxis ran, which is every chart class
		// handled except PieChart.
		if (categoryFieldList != null) {
			categoryFieldName = categoryFieldList.getText();
		}
		if ((fComponent.getAsClass().compareTo("mx.charts.LineChart") == 0) || (fComponent.getAsClass().compareTo("mx.charts.AreaChart")) == 0){
			axisName = axisFieldList.getText();
			// Index 0 is CategoryAxis, where the x value comes from the category field and the
			// xField column is hidden, so any xField set on a series is dropped.
			if ((axisFieldList.getSelectionIndex() == 0)) {
				for (SeriesInfo ser : seriesList) {
					ser.seriesProperties.remove(actualParamColumnNames[2]);
				}
			}
		}
		// Read before super.okPressed so the path is taken while the dialog's state is still
		// available.
		fSelectedFieldName = this.getSelectedEntityPath();
		super.okPressed();
	}

	protected Control createDialogArea (Composite parent) {

		Composite containerArea =  (Composite) super.createDialogArea(parent);
		// Must run before addSeriesGroup, because the combo cell editors and the category combo
		// take their items from fieldList.
		fillChartSpecificItems();

		// Reset before createChartSpecificUI, which may overwrite it with the existing axis's
		// categoryField.
		categoryFieldName="";
		Group group = new Group(containerArea, SWT.SHADOW_ETCHED_IN);
		group.setText(Messages.getString("ChartUIAuthoring.ConfigureSeries"));
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		gridLayout.makeColumnsEqualWidth = false;
		group.setLayout(gridLayout);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		group.setLayoutData(gridData);
		
		// Order matters: the table must exist before enableButtons reads its item count and before
		// hideshowXField sets its column widths, and the buttons must exist before enableButtons.
		addSeriesGroup(group);
		addButtons(group);
		enableButtons();
		createSpace(group);
		createChartSpecificUI(group);
		if (seriesList.size() > 0) { 
			seriesTable.select(0); 
		}
		return containerArea;
	}
	
	@Override
	protected Control createContents(Composite parent) {
		// super.createContents builds the dialog area, so every widget exists from here on.
		Control c = super.createContents(parent);
		if (categoryFieldList != null) 	{
			// categoryFieldName is retrieved by createDialogArea().
			categoryFieldList.setText(categoryFieldName);
		}
		if (seriesList.size() > 0) { 
			seriesTable.setFocus();
			// Open up the editing cell ready to edit
			seriesTableViewer.editElement(seriesTableViewer.getElementAt(0), 1);
			// The first column should be visible since series name is important
			seriesTable.showColumn(seriesTable.getColumn(0));
		}		
		return c;
	}

	/**
	 * Add in the Add and Remove buttons for the series table
	 */
	private void addButtons ( Composite seriesGroup ) {
		Composite buttonsComposite = new Composite(seriesGroup, SWT.NONE);
		RowLayout rowLayout = new RowLayout (SWT.VERTICAL);
		rowLayout.fill=true;
		buttonsComposite.setLayout(rowLayout);
		
		addButton = new Button(buttonsComposite, SWT.PUSH);
		addButton.setText(Messages.getString("ChartUIAuthoringDialog.AddLabel"));
		addButton.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected (SelectionEvent e) {
				handleAddButton();
			}
		});
		removeButton = new Button(buttonsComposite, SWT.PUSH);
		removeButton.setText(Messages.getString("ChartUIAuthoringDialog.RemoveLabel"));
		removeButton.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected ( SelectionEvent e ) {
				handleRemoveButton();
			}
		});
	}
	protected void enableButtons() {
		// remove disabled if series title is the only one left
		boolean hasSel = (seriesTable.getItemCount()>1);
		removeButton.setEnabled(hasSel);
	}

	private void handleAddButton() {
		HashMap<String, String> map = new HashMap<String, String>();
		// A new series starts with a placeholder display name, no field keys and no MXML item
		// (null), so its field cells show empty until edited.
		map.put("displayName", Messages.getString("ChartUIAuthoring.SeriesNameLabel"));
		SeriesInfo serInfo = new SeriesInfo(Messages.getString("ChartUIAuthoring.SeriesNameLabel"), map, null);
		seriesList.add(serInfo);
		seriesTableViewer.refresh();
		// Opens the name editor on the new row so the placeholder can be typed over at once.
		seriesTableViewer.editElement(serInfo, 0);
		this.enableButtons();
	}
	
	private void handleRemoveButton() {
		int index = seriesTable.getSelectionIndex();
		// -1 means no selection; because the content provider returns seriesList in order and no
		// sorter is set, the selection index is also the list index.
		if (index != -1) {
			seriesList.remove (index);
			seriesTableViewer.refresh();
			this.enableButtons();
		}
	}
	
	private void createChartSpecificUI (Composite group) {
		// Chooses the axis property, axis class and series class by the component's ActionScript
		// class name; a class not listed here leaves all three unset and adds no controls.
		if (fComponent.getAsClass().compareTo("mx.charts.PieChart") == 0) {
			// Pie Chart.
			axisName = "";
			axisType = "";
			seriesName = "PieSeries";
			return;
		} else if (fComponent.getAsClass().compareTo("mx.charts.ColumnChart") == 0) {
			// Column Chart.
			axisType = "horizontalAxis";
			axisName = "CategoryAxis";
			seriesName = "ColumnSeries";
			createCategoryAxis (group, Messages.getString("ChartUIAuthoring.ConfigureHorizontalAxisLabel"));
			return;
		} else if (fComponent.getAsClass().compareTo("mx.charts.BarChart") == 0) {
			// Bar Chart.
			axisType = "verticalAxis";
			axisName = "CategoryAxis";
			seriesName = "BarSeries";
			createCategoryAxis(group, Messages.getString("ChartUIAuthoring.ConfigureVerticalAxisLabel"));
			return;
		} else if ((fComponent.getAsClass().compareTo("mx.charts.LineChart") == 0) || (fComponent.getAsClass().compareTo("mx.charts.AreaChart")) == 0){
			// Line / Area Chart.
			Label xLabel = new Label(group, SWT.NONE);
			xLabel.setText(Messages.getString("ChartUIAuthoring.AxisTypeLabel"));
			axisFieldList = new Combo(group, SWT.READ_ONLY);
			GridData gd = new GridData (GridData.FILL_BOTH);
			gd.grabExcessHorizontalSpace = true;
			gd.horizontalSpan = 2;
			axisFieldList.setLayoutData(gd);
			// The combo's order fixes the meaning of its indexes: 0 is CategoryAxis, which
			// hideshowXField and okPressed test for.
			axisFieldList.add("CategoryAxis");
			axisFieldList.add("LinearAxis");
			axisFieldList.add("DateTimeAxis");
			axisFieldList.add("LogAxis");
			
			axisType = "horizontalAxis";
			axisFieldList.select(0);
			axisName = "CategoryAxis";
			if (fComponent.getAsClass().compareTo("mx.charts.LineChart") == 0) {
				seriesName = "LineSeries";
			} else {
				seriesName = "AreaSeries";
			}
			
			createCategoryAxis(group, Messages.getString("ChartUIAuthoring.ConfigureHorizontalAxisLabel"));		
			// If the chart already has an axis under horizontalAxis, its class name replaces the
			// CategoryAxis default and setText selects the matching combo entry.
			IMXMLProperty horizontalAxis = fComponent.getChildProperty(axisType);
			if (horizontalAxis != null) {
				IComponentInstance axisInstance = (IComponentInstance)fComponent.getPropertyValue(axisType);	
				if(axisInstance != null){
					axisName = axisInstance.getName().getName();
					axisFieldList.setText(axisName);
				}
			} 
			
			// Applied once now for the initial selection, and again by the listener on every later
			// change.
			hideshowXField();
			
			axisFieldList.addSelectionListener(new SelectionAdapter () {
				public void widgetSelected (SelectionEvent e) {
					hideshowXField();
				}
			}); 
		}
	}

	private void hideshowXField() {
		// For CategoryAxis the category field is shown, the xField column is collapsed to width 0
		// and yField widened to 180; any other axis hides the category field and gives x and y 90
		// each. This needs the three-column table that Line and Area charts get.
		if (axisFieldList.getSelectionIndex() == 0) {
			categoryFieldList.setVisible(true);
			categoryFieldLabel.setVisible(true);
			seriesTable.getColumn(2).setWidth(0);	
			seriesTable.getColumn(1).setWidth(180);			
		} else {
			categoryFieldList.setVisible(false);
			categoryFieldLabel.setVisible(false);								
			seriesTable.getColumn(1).setWidth(90);
			seriesTable.getColumn(2).setWidth(90);								
		}
	}
	
	private void createSpace ( Composite group ) {
		// An empty label spanning all three grid columns, used as a spacer row between the series
		// table and the axis controls.
		GridData gds = new GridData(GridData.FILL_BOTH);
		gds.grabExcessHorizontalSpace = true;
		gds.horizontalSpan = 3;
		Label spacer = new Label(group, SWT.NONE);
		spacer.setText("");
		spacer.setLayoutData(gds);
	}


	private void createCategoryAxis(Composite group, String label) {
		categoryFieldLabel = new Label(group, SWT.NONE);
		categoryFieldLabel.setText(label);
		categoryFieldList = new Combo(group, SWT.READ_ONLY);
		// Items come from fieldList, which createDialogArea fills before this runs.
		categoryFieldList.setItems(fieldList.toArray(new String[ fieldList.size() ] ));

		GridData gd = new GridData (GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 2;
		categoryFieldList.setLayoutData(gd);

		// Reads the existing axis's categoryField into categoryFieldName only; the combo text is
		// set later, in createContents and modifyCellEditors.
		IMXMLProperty horizontalAxis = fComponent.getChildProperty(axisType);
		if (horizontalAxis != null) {
			IComponentInstance axisInstance = (IComponentInstance)fComponent.getPropertyValue(axisType);
			if (axisInstance != null) {
				IMXMLProperty val = axisInstance.getChildProperty("categoryField");
				if (val != null) {
					categoryFieldName = val.getStringValue();
				}
			}
		}
		// Keeps categoryFieldName in step with the user's choice between those two calls.
		categoryFieldList.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected (SelectionEvent e) {
				categoryFieldName = categoryFieldList.getText();
			}
		}); 
	}
	
	/**
	 * Series table columns are the series name followed by the names of the
	 * chart component's data fields.
	 */
	private void createColumnNames() {
		String strField0 = Messages.getString("ChartUIAuthoring.seriesColumn");
		// The second column stays empty unless the chart class needs it, and that emptiness
		// decides between a two-column and a three-column table.
		String strField1 = "";
		String strField2 = "";
		String actualStrField1 = "";
		String actualStrField2 = "";
		// For example a PieChart gives labels [series, Field, nameField] and keys [series label,
		// "field", "nameField"]; any unlisted class gets two columns with empty labels and keys.
		if (fComponent.getAsClass().compareTo("mx.charts.ColumnChart") == 0) {
			// Column Chart. 
			strField1 = Messages.getString("ChartUIAuthoring.yField");
			actualStrField1 = "yField";
		} else if (fComponent.getAsClass().compareTo("mx.charts.BarChart") == 0) {
			// Bar Chart.
			strField1 = Messages.getString("ChartUIAuthoring.xField");
			actualStrField1 = "xField";
		} else if (fComponent.getAsClass().compareTo("mx.charts.PieChart") == 0) {
			// Pie Chart
			strField1 = Messages.getString("ChartUIAuthoring.Field");
			strField2 = Messages.getString("ChartUIAuthoring.nameField");
			actualStrField1 = "field";
			actualStrField2 = "nameField";
		} else if ((fComponent.getAsClass().compareTo("mx.charts.LineChart") == 0) || (fComponent.getAsClass().compareTo("mx.charts.AreaChart")) == 0){
			// Line / Area Chart
			strField1 = Messages.getString("ChartUIAuthoring.yField");
			strField2 = Messages.getString("ChartUIAuthoring.xField");
			actualStrField1 = "yField";
			actualStrField2 = "xField";
		} 
		if (strField2.compareTo("") != 0) {
			paramColumnNames = new String[] {strField0, strField1, strField2};
			// Column 0's key is the localized series label itself, not an MXML attribute; names
			// are stored under "displayName" instead.
			actualParamColumnNames = new String[] {strField0, actualStrField1, actualStrField2};
		} else {
			paramColumnNames = new String[] {strField0, strField1};			
			actualParamColumnNames = new String[] {strField0, actualStrField1};			
		}
	}

	/**
	 * Create the chart series table
	 * @param composite
	 */
	private void createSeriesTable ( Composite composite ) {
		// SINGLE ensures one selected row, so getFirstElement and getSelectionIndex name exactly
		// one series.
		int style = SWT.SINGLE
			| SWT.FULL_SELECTION
			| SWT.HIDE_SELECTION
			| SWT.BORDER
			| SWT.H_SCROLL
			| SWT.V_SCROLL;
		seriesTable = new Table (composite, style);
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		gd.heightHint=70;
		seriesTable.setLayoutData(gd);
		seriesTable.setLinesVisible (true);
		seriesTable.setHeaderVisible (true);
		TableColumn column1 = new TableColumn (seriesTable, SWT.LEFT, 0);
		column1.setText (paramColumnNames[0]);
		TableColumn column2 = new TableColumn (seriesTable, SWT.LEFT, 1);
		column2.setText (paramColumnNames[1]);
		// Widths total 280 for both layouts: 100/90/90 with three columns, 140/140 with two.
		if (paramColumnNames.length>2) {
			TableColumn column3 = new TableColumn (seriesTable, SWT.LEFT, 2);
			column3.setText (paramColumnNames[2]);	
			column1.setWidth(100);
			column2.setWidth(90);
			column3.setWidth(90);
		} else {						
			column1.setWidth(140);
			column2.setWidth(140);
		}
	}
	
	/**
	 * Create the table viewer for the chart series
	 * @param composite
	 */
	private void createSeriesTableViewer ( Composite composite ) {
		seriesTableViewer = new TableViewer (seriesTable);
		seriesTableViewer.setUseHashlookup(true);
		// The column properties are the display labels; SeriesFieldsCellModifier maps a property
		// back to its index by matching these labels.
		seriesTableViewer.setColumnProperties(paramColumnNames);
		seriesTableViewer.setContentProvider(new SeriesContentProvider());
		seriesTableViewer.setLabelProvider(new SeriesLabelProvider());

		// Choose which events open a cell editor
		TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(seriesTableViewer, new FocusCellOwnerDrawHighlighter(seriesTableViewer));
		ColumnViewerEditorActivationStrategy actSupport = new ColumnViewerEditorActivationStrategy(seriesTableViewer) {
			// Opens an editor on tab traversal, mouse click, the space key (key code 32) or a
			// programmatic request; the programmatic case is what lets editElement in
			// createContents and handleAddButton work.
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
                if ((event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL) 
                	 || (event.eventType == ColumnViewerEditorActivationEvent.MOUSE_CLICK_SELECTION) 
                	|| ((event.eventType == ColumnViewerEditorActivationEvent.KEY_PRESSED) && (event.keyCode == 32)) 
                	 || (event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC)) {
                    return true;
				} else {
					return false;
				}
			}			
		};

		// The last argument is the combined feature flags for tabbing and keyboard activation.
		TableViewerEditor.create(seriesTableViewer, focusCellManager, actSupport, 58);
		// The input is seriesList itself; SeriesContentProvider ignores the parent and reads the
		// field, so later additions show after refresh.
		seriesTableViewer.setInput(seriesList);
		CellEditor[] editors = new CellEditor[paramColumnNames.length];

		textEditor = new TextCellEditor (seriesTable);
		editors[0] = textEditor;
		// Items mirror fieldList, so a combo index equals a fieldList index as long as both were
		// built from the same list.
		comboEditor1 = new ComboBoxCellEditor (seriesTable,fieldList.toArray(new String[ fieldList.size() ] ), SWT.READ_ONLY);
		// Add a SelectionListener directly to the combo box table cell editor for Mac OS X
		if(Platform.getOS().equals("macosx")) {
			((CCombo)comboEditor1.getControl()).addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					SeriesInfo series = (SeriesInfo)((StructuredSelection)seriesTableViewer.getSelection()).getFirstElement();
					series.seriesProperties.put(actualParamColumnNames[1], ((CCombo)comboEditor1.getControl()).getText());
				}
			});
		}
		editors[1] = comboEditor1;
		if (paramColumnNames.length > 2) {
			comboEditor2 = new ComboBoxCellEditor (seriesTable,fieldList.toArray(new String[ fieldList.size() ] ), SWT.READ_ONLY);
			editors[2] = comboEditor2;
			if(Platform.getOS().equals("macosx")) {
				((CCombo)comboEditor2.getControl()).addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						SeriesInfo series = (SeriesInfo)((StructuredSelection)seriesTableViewer.getSelection()).getFirstElement();
						// Same as the first combo, for the third column's key (xField or
						// nameField).
						series.seriesProperties.put(actualParamColumnNames[2], ((CCombo)comboEditor2.getControl()).getText());
					}
				});
			}
		}		
		seriesTableViewer.setCellEditors(editors);
		seriesTableViewer.setCellModifier(new SeriesFieldsCellModifier());

		seriesTableViewer.addSelectionChangedListener(new ISelectionChangedListener () {
			public void selectionChanged (SelectionChangedEvent evt) {
			}
		});
	}

	/**
	 * Create the columns and series names.  Populate the series table.
	 * @param group
	 */
	private void addSeriesGroup ( Composite group ) {
	   //Create the tables column names, e.g. [ Series, yField ]
		createColumnNames();
		
		// Create the list containing the series information
		seriesList = new ArrayList<SeriesInfo>();
		
		// Fill the series list from existing authored data
		IArray seriesArray = fComponent.getArrayAccessor("series");
		String seriesName="";
		// Each existing series item yields a row; a missing field attribute is stored as "" so the
		// map always has every field key.
		for (int i = 0; i < seriesArray.size(); i++) {
			IMXMLProperty dispName = seriesArray.get(i).getChildProperty("displayName");
			if (dispName != null) {
				seriesName = dispName.getStringValue();
			}
			HashMap<String, String> map = new HashMap<String, String> ();
			IMXMLProperty val1 = seriesArray.get(i).getChildProperty(actualParamColumnNames[1]);
			String strVal1 = "";
			if (val1 != null) {
				strVal1 = val1.getStringValue();
			}
			map.put(actualParamColumnNames[1], strVal1);
			if (paramColumnNames.length > 2) {
				IMXMLProperty val2 = seriesArray.get(i).getChildProperty(actualParamColumnNames[2]);
				String strVal2 = "";
				if (val2 != null) {
					strVal2 = val2.getStringValue();
				}
				map.put(actualParamColumnNames[2], strVal2);
			}
			// Keep all the mxml elements outside of the table data which is used for display and internal management 
			SeriesInfo serInfo = new SeriesInfo(seriesName, map, seriesArray.get(i));
			seriesList.add(serInfo);
		}
		// Create the chart series table
		createSeriesTable ( group );
		// Create the table viewer for the chart series
		createSeriesTableViewer ( group );
	}
	
	@Override
	protected void returnTypeChanged () {
		super.returnTypeChanged();
		// The field list depends on the selected type, so both changes rebuild it and reload every
		// editor that shows it.
		fillChartSpecificItems();
		modifyCellEditors();
	}
	
	@Override
	protected void dataBindingChanged () {
		super.dataBindingChanged();
		fillChartSpecificItems();
		modifyCellEditors();
	}

	private void modifyCellEditors() {
		// Series keep field names, not indexes, so after new items are set getValue finds each
		// stored name again in the new list, or gives -1 if it's gone.
		String list[] = fieldList.toArray(new String[ fieldList.size() ] );
		comboEditor1.setItems (list);
		if (comboEditor2 != null) {
			comboEditor2.setItems (list);
		}

		seriesTableViewer.refresh();

		if (categoryFieldList != null) {
			// removeAll clears the text too, so the saved categoryFieldName is put back
			// afterwards.
			categoryFieldList.removeAll();
			categoryFieldList.setItems (list);
			categoryFieldList.setText(categoryFieldName);
		}
	}

	private void fillChartSpecificItems(){
		// The existing list object is cleared, not replaced, so it is refilled in place; an early
		// return below leaves it empty.
		if ( fieldList == null )
		{
			fieldList = new ArrayList<String>();
		}
		else
		{
			fieldList.clear();
		}
		
		if ( fOperation == null )
		{
			return;
		}
		
		List<String> validProperties = null;
		
		IDataType selectedType = getSelectedEntity() ;
		// A simple type has no properties to map, so the list stays empty.
		if ( selectedType == null || selectedType instanceof ISimpleType )
		{
			return;
		}
		
		// Only when the selected entity is the operation's return type is the list limited to the
		// operation's valid properties, with derived property names added to them.
		if ( selectedType != null && selectedType.getName().equals(fOperation.getReturnType().getName()))
		{
			validProperties = fOperation.getValidProperties();
			//get derived properties and add it to entity list
			if ( selectedType instanceof IComplexEntityType )
			{
				for(DerivedProperty derivedProperty: ((IComplexEntityType)selectedType).getDerivedProperties())
				{					
					validProperties.add(derivedProperty.getName());
				} 
			}
		}
		
		// Every non-simple type is treated as an IComplexType here.
		for(Property dataProperty: ((IComplexType)selectedType).getDataAndDerivedProperties())
		{
			Type dataPropertyType = dataProperty.getType(); 
			// Nested objects and collections can't be a chart field, so only scalar properties are
			// listed.
			if((dataPropertyType instanceof StructuredType) || 
					(dataPropertyType instanceof CollectionType))
				continue;
			
			String name = dataProperty.getName();
			
			// For example properties id, name and address (structured) with validProperties [name]
			// give [name]; with no filter they give [id, name].
			if(validProperties == null)
				fieldList.add(name);
			else if(validProperties.contains(name))
				fieldList.add(name);
		}
		
		// Sort List 
		Collections.sort(fieldList);
	
	}

	// CONTENT PROVIDER
	class SeriesContentProvider implements IStructuredContentProvider {
		public void inputChanged (Viewer v, Object oldInput, Object newInput) {}
		public void dispose() {}
		public Object[] getElements (Object parent) {
			// Returns a fresh array of the current rows on each call, so refresh always reflects
			// the list's contents.
			return seriesList.toArray();
		}
	}

	// LABEL PROVIDER
	class SeriesLabelProvider extends LabelProvider implements ITableLabelProvider {
		public String getColumnText (Object element, int columnIndex) {
			String result = "";
			SeriesInfo series = (SeriesInfo)element;
			switch (columnIndex) {
				case 0:
					result = series.seriesName;
					break;
				case 1:
					// Gives null when the series has no entry for that key, as for a newly added
					// row.
					result = series.seriesProperties.get (actualParamColumnNames[columnIndex]);
					break;
				case 2:
					result = series.seriesProperties.get (actualParamColumnNames[columnIndex]);
					break;
			}
			return result;
		}
		
		public Image getColumnImage (Object element, int columnIndex) {
			return null;
		}
	}
	
	/**
	 * series table data.
	 */
	public class SeriesInfo {
		/**
		 * Shown in column 0; edits through the cell modifier also copy it into seriesProperties
		 * under "displayName".
		 */
		public String seriesName;
		/**
		 * Maps each field key from actualParamColumnNames, and "displayName", to its value for
		 * this series.
		 */
		public HashMap<String, String> seriesProperties;
		public IMXMLItem seriesItem;
		
		public SeriesInfo (String name, HashMap<String, String> seriesProperties, IMXMLItem seriesItem) {
			this.seriesName = name;
			this.seriesProperties = seriesProperties;
			this.seriesItem = seriesItem;
		}
	}
	
	// this implements the modifications from the cell editors  
	public class SeriesFieldsCellModifier implements ICellModifier {
		public Object getValue (Object element, String property)	{
			// Stays -1 when the property matches no label, and the switch then returns null.
			int columnIndex = -1;
			for (int i = 0; i < paramColumnNames.length; i++) {
				if (paramColumnNames[i].equals(property)) {
					columnIndex = i;
				}
			}
			SeriesInfo series = (SeriesInfo)element;
			Object result = null;
			switch (columnIndex) {
			case 0:
				result = series.seriesName;
				break;
			case 1:
				// The editor expects an index, so the stored field name is converted to its
				// position in the combo's items.
				result = findValue((CCombo)comboEditor1.getControl(), series.seriesProperties.get(actualParamColumnNames[columnIndex]));
				break;
			case 2:
				result = findValue((CCombo)comboEditor2.getControl(), series.seriesProperties.get(actualParamColumnNames[columnIndex]));
				break;
			}
						
			return result;
		}
		
		private int findValue(CCombo c, String string) {
			// -1 stands for both "no value stored" and "name not in the current list", leaving the
			// combo with no selection.
			if (string == null) {
				return -1;
			} else {
				return c.indexOf(string);
			}
		}

		public void modify (Object element, String property, Object value) {
		    String val = "";
			int columnIndex = -1;
			for (int i = 0; i < paramColumnNames.length; i++) {
				if (paramColumnNames[i].equals(property)) {
					columnIndex = i;
				}
			}
			// The modifier receives the table item, not the row, so the SeriesInfo is taken from
			// its data.
			TableItem item = (TableItem)element;
			SeriesInfo series = (SeriesInfo)item.getData();
			switch (columnIndex) {
				case 0:
					// A name edit updates both the visible name and the "displayName" entry that
					// okPressed and the MXML use.
					series.seriesName = value.toString();
					series.seriesProperties.put("displayName", value.toString());
					seriesTableViewer.update (series, null);
					break;
				case 1:
					// An index of -1 (nothing chosen) stores "" rather than a field name.
					if (((Integer)value).intValue() != -1) {
						val = fieldList.get((Integer)value);
					}
					series.seriesProperties.put(actualParamColumnNames[columnIndex], val);
					seriesTableViewer.update (series, null);
					break;
				case 2:
					if (((Integer)value).intValue() != -1) {
						val = fieldList.get((Integer)value);
					}
					series.seriesProperties.put(actualParamColumnNames[columnIndex], val);
					seriesTableViewer.update (series, null);
					break;
			}
			seriesTableViewer.update (series, null);
		}		
		/**
		 * Every column, including the series name, can be edited.
		 */
		public boolean canModify (Object element, String property)	{ return true; }
	}

}
