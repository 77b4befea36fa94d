/*
 * Gives fixed answers about a set of MXML tag names: each tag's default property, some property
 * types, the ActionScript class to use, and which model class to build. Most lookups return null
 * or false unless the static useHardCoded flag is on. getDefaultPropertyName and getPropertyType
 * can also be switched on for a single call through pretendModeOn. The containers and controls
 * tables feed getAsClass and getJavaClass through the linear search in isIn.
 * defineFakeDefaultProperty adds one extra component and property pair, which
 * getDefaultPropertyName checks last.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;

class HardCodedClassInfo {
	
	/**
	 * Names that getAsClass maps into the mx.containers package and that getJavaClass maps to
	 * ContainerInstance.
	 */
	private static final String[] containers={
		"Accordion",
	    "Application",
	    "Box",
	    "ButtonBar",
	    "Canvas",
	    "ControlBar",
	    "Form",
	    "FormHeading",
	    "FormItem",
	    "Grid",
	    "GridItem",
	    "GridRow",
	    "HBox",
	    "HDividedBox",
	    "LinkBar",
	    "Panel",
	    "Repeater",
	    "TabBar",
	    "TabNavigator",
	    "Tile",
	    "TitleWindow",
	    "ToggleButtonBar",
	    "VBox",
	    "VDividedBox",
	    "ViewStack",
	    };
	/**
	 * Names that getAsClass maps into the mx.controls package and that getJavaClass maps to
	 * ComponentInstance. This table is searched before containers, so a name placed in both would
	 * be treated as a control.
	 */
	private static final String[] controls={
	    "Alert",
	    "Button",
	    "CheckBox",
	    "ColorPicker",
	    "ComboBox",
	    "DataGrid",
	    "DateChooser",
	    "DateField",
	    "HorizontalList",
	    "HRule",
	    "HSlider",
	    "Image",
	    "Label",
	    "Label99",
	    "LinkButton",
	    "List",
	    "Loader",
	    "Menu",
	    "MediaController",
	    "MediaDisplay",
	    "MediaPlayback",
	    "MenuBar",
	    "NumericStepper",
	    "PopUpButton",
	    "PopUpMenuButton",
	    "ProgressBar",
	    "RadioButton",
	    "RadioButtonGroup",
	    "RichTextEditor",
	    "Spacer",
	    "Text",
	    "TextArea",
	    "TextInput",
	    "TileList",
	    "Tree",
	    "VRule",
	    "VSlider",
	    "AreaChart",
	    "BarChart",
	    "BubbleChart",
	    "CandlestickChart",
	    "ColumnChart",
	    "HLOCChart",
	    "LineChart",
	    "PieChart",
	    "PlotChart",
	    "AreaSeries",
	    "BarSeries",
	    "BubbleSeries",
	    "CandlestickSeries",
	    "ColumnSeries",
	    "HLOCSeries",
	    "LineSeries",
	    "PieSeries",
	    "PlotSeries",
	    "Legend",
	    "Parallel",
	    "Sequence",
	    "WipeLeft",
	    "WipeRight",
	    "WipeUp",
	    "WipeDown",
	    "DataGridColumn",
	    };
	
	/**
	 * Does a linear scan with String.equals; a null s never matches, so the result is false.
	 */
	private static boolean isIn(String s, String[] a) {
		for (int i=0;i<a.length;i++){
			if (a[i].equals(s)) return true;
		}
		return false;
	}

	
	public static String getDefaultPropertyName(IComponentInstance ci, boolean pretendModeOn){
		// With pretendModeOn false and useHardCoded false this returns null for every component.
		if (!pretendModeOn &&!HardCodedClassInfo.useHardCoded) return null;
		final String name = ci.getName().getName();
		if (name.equals("DataGrid")) return "columns";
		if (name.equals("AreaChart")) return "series";
		if (name.equals("ComboBox")) return "dataProvider";
		if (name.equals("List")) return "dataProvider";
		if (name.equals("AddChild")) return "targetFactory";
		if (name.equals("State")) return "overrides";
		if (name.equals("Parallel")) return "children";
		if (name.equals("Sequence")) return "children";
		if (name.equals("Label99")) return "text";
		// Because this check comes last, a fake pair that names one of the fixed components above
		// never overrides that component's built-in answer.
		if (name.equals(HardCodedClassInfo.componentForFakeDefaultProperty)) return HardCodedClassInfo.propertyForFakeDefaultProperty;
		return null;
	}

	public static String getPropertyType(XMLName cin, String pn, IMXMLContext ctxt, boolean pretendModeOn){
		if (!pretendModeOn &&!HardCodedClassInfo.useHardCoded) return null;
		
		if (cin.getName().equals("DataGrid") && pn.equals("dataProvider")) return "Object";
		if (cin.getName().equals("ComboBox") && pn.equals("dataProvider")) return "Object";
		if (cin.getName().equals("List") && pn.equals("dataProvider")) return "Object";
		if (cin.getName().equals("DataGrid") && pn.equals("columns")) return "Array";
		// A property named states is an Array on any component, whatever the component's name.
		if (pn.equals("states")) return "Array";
		if (cin.getName().equals("State") && pn.equals("overrides")) return "Array";
		if (cin.getName().equals("AreaChart") && pn.equals("series")) return "Array";
		if (cin.getName().equals("Parallel") && pn.equals("children")) return "Array";
		if (cin.getName().equals("Sequence") && pn.equals("children")) return "Array";
		if (cin.getName().equals("Script") && pn.equals("children")) return "Array";
		if (cin.getName().equals("Label99") && pn.equals("text")) return "String";
		return null;
	}

	public static String getAsClass(XMLName cin) {
		if (!HardCodedClassInfo.useHardCoded) return null;
		// Only names in the namespace compared here are mapped; for example, "Button" gives
		// "mx.controls.Button".
		if (cin.getXmlNamespace().equals("http://www.adobe.com/2006/mxml")){
			String name = cin.getName();
			// Application is answered before the tables are searched, so its entry in containers
			// does not apply here; getJavaClass has no such case and returns ContainerInstance for
			// it.
			if (name.equals("Application")) return "mx.core.Application";
			if (isIn(name, controls)) return new StringBuffer("mx.controls.").append(name).toString();
			if (isIn(name, containers)) return new StringBuffer("mx.containers.").append(name).toString();
		}
		return null;
	}

	public static String getJavaClass(XMLName cin) {
		if (!HardCodedClassInfo.useHardCoded) return null;
		if (cin.getXmlNamespace().equals("http://www.adobe.com/2006/mxml")){
			String name = cin.getName();
			if (isIn(name, controls)) return "ComponentInstance";
			if (isIn(name, containers)) return "ContainerInstance";
		}
		return null;
	}

	public static boolean isProperty(XMLName tn) {
		if (!HardCodedClassInfo.useHardCoded) return false;
		
		// Apart from "operation", a tag counts as a property when its whole name starts with a
		// lowercase ASCII letter: "dataProvider" gives true, "Button" gives false, and an empty
		// name gives false.
		if (tn.getName().equals("operation")) return false;
		return tn.getName().matches("[a-z].*");
	}

	/**
	 * Does not consult useHardCoded. Only the pair ("text", "CollapseWhiteSpace") yields true.
	 */
	public static boolean hasAttribute(ComponentInstance ci, String propertyName, String attrName) {
		if (propertyName.equals("text")){
			return attrName.equals("CollapseWhiteSpace");
		}
		return false;
	}

	/**
	 * Off by default, so getAsClass, getJavaClass and isProperty answer null or false until it is
	 * set.
	 */
	static boolean useHardCoded=false;
	static String componentForFakeDefaultProperty = IMXMLConstants.emptyString;
	static String propertyForFakeDefaultProperty = IMXMLConstants.emptyString;

	/**
	 * Holds one pair only; a second call replaces the first.
	 */
	public static void defineFakeDefaultProperty(String component, String prop) {
		componentForFakeDefaultProperty=component;
		propertyForFakeDefaultProperty=prop;		
	}
}
