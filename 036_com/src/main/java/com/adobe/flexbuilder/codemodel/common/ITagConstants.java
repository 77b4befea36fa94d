/*
 * Collects MXML tag local names as string constants, in most cases with a value equal to the field
 * name, so code that matches or creates tags uses one spelling. Through its two parent interfaces
 * it also exposes the MXML and MXML 4 language constants. The literal values are compile-time
 * constants, so Java copies them into the classes that read them. After a value changes, those
 * classes must be rebuilt.
 */
package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flexbuilder.codemodel.mxml.IMXML4LanguageConstants;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLLanguageConstants;

public interface ITagConstants extends IMXMLLanguageConstants, IMXML4LanguageConstants
{
	String AddChild = "AddChild";
	String AdvancedDataGrid = "AdvancedDataGrid";
	String AdvancedDataGridColumn = "AdvancedDataGridColumn";
	String AdvancedDataGridColumnGroup = "AdvancedDataGridColumnGroup";
	String Application = "Application";
	String AreaChart = "AreaChart";
	String BitmapFill = "BitmapFill";
	String BitmapImage = "BitmapImage";
	String ComboBox = "ComboBox";
	String ConstraintColumn = "ConstraintColumn";
	String ConstraintRow = "ConstraintRow";
	String ControlBar = "ControlBar";
	String CubicBezierSegment = "CubicBezierSegment";
	String DataGrid = "DataGrid";
    String DataGridColumn = "DataGridColumn";
	String FontMap = "FontMap";
	String GradientEntry = "GradientEntry";
	String Graphic = "Graphic";
	String Group = "Group";
	String HTTPService = "HTTPService";
	String Label = "Label";
	String Label99 = "Label99";
	String LinearGradient = "LinearGradient";
	String LineSegment = "LineSegment";
	String List = "List";
	String Map = "Map";
	String Matrix = "Matrix";
	String Module = "Module";
	String Move = "Move";
	/**
	 * The AnimateTransform names sit next to the plain Move, Resize and Rotate entries so that
	 * both forms of each effect tag can be looked up.
	 */
	String AnimateTransformMove = "AnimateTransformMove";
	String MoveSegment = "MoveSegment";
	String Parallel = "Parallel";
	String Path = "Path";
	String Panel = "Panel";
	String QuadraticBezierSegment = "QuadraticBezierSegment";
	String RadialGradient = "RadialGradient";
	String RemoveChild = "RemoveChild";
	String Rect = "Rect";
	String AnimateTransformResize = "AnimateTransformResize";
	String RemoteObject = "RemoteObject";
	String RichEditableText = "RichEditableText";
	String RichText = "RichText";
	String Rotate = "Rotate";
	String AnimateTransformRotate = "AnimateTransformRotate";
	String Sequence = "Sequence";
	String SetEventHandler = "SetEventHandler";
	String SetProperty = "SetProperty";
	String SetPropertyAction = "SetPropertyAction";
	String SetStyle = "SetStyle";
	String SolidColor = "SolidColor";
	String SolidColorStroke = "SolidColorStroke";
	String State = "State";
	/**
	 * Unlike its neighbours, this value is not a literal; it is taken from ITypeConstants, so it
	 * changes whenever that type constant changes.
	 */
	String String = ITypeConstants.String;
	String Stroke = "Stroke";
	String SWFLoader = "SWFLoader";
	String TabBar = "TabBar";
	String Text = "Text";
	String TextArea = "TextArea";
	String TextInput = "TextInput";
	String Tree = "Tree";
	String TitleWindow = "TitleWindow";
	String Transform = "Transform";
	String Transition = "Transition";
	String ToggleButtonBar = "ToggleButtonBar";
	String ViewNavigatorSection = "ViewNavigatorSection";
	String ViewStack = "ViewStack";
	String VideoDisplay = "VideoDisplay";
	String WebService = "WebService";
	String Window = "Window";	
	/**
	 * Ellipse and Line sit outside the alphabetical order. Interface fields are looked up by name,
	 * not by position, so new names can be added anywhere.
	 */
	String Ellipse = "Ellipse";
	String Line = "Line";

	/**
	 * Filter tag names are grouped here, apart from the component and graphic tags above.
	 */
	String DropShadowFilter = "DropShadowFilter";
    String BlurFilter = "BlurFilter";
    String BevelFilter = "BevelFilter";
    String GradientBevelFilter = "GradientBevelFilter";
    String GlowFilter = "GlowFilter";
    String GradientGlowFilter = "GradientGlowFilter";
    String ColorMatrixFilter = "ColorMatrixFilter";
}
