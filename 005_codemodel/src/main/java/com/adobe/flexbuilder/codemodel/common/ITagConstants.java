/*
 * Holds string constants whose values are spelled exactly like their field names, on top of the
 * constants inherited from IMXMLLanguageConstants and IMXML4LanguageConstants. Like any interface
 * field, they are public, static and final compile-time constants that get inlined into the
 * classes using them. A field here hides any same-named field of either superinterface for code
 * that reaches it through ITagConstants.
 */
package com.adobe.flexbuilder.codemodel.common;

import org.apache.flex.compiler.mxml.IMXMLLanguageConstants;
import com.adobe.flexbuilder.codemodel.mxml.IMXML4LanguageConstants;

public interface ITagConstants extends IMXMLLanguageConstants, IMXML4LanguageConstants {


    /**
     * Declarations are only roughly alphabetical (Move precedes AnimateTransformMove, and Ellipse
     * comes after Window), so search the whole list before adding a name; a duplicate field would
     * not compile.
     */
    public static final String AddChild = "AddChild";

    public static final String AdvancedDataGrid = "AdvancedDataGrid";

    public static final String AdvancedDataGridColumn = "AdvancedDataGridColumn";

    public static final String AdvancedDataGridColumnGroup = "AdvancedDataGridColumnGroup";

    public static final String Application = "Application";

    public static final String AreaChart = "AreaChart";

    public static final String BitmapFill = "BitmapFill";

    public static final String BitmapImage = "BitmapImage";

    public static final String ComboBox = "ComboBox";

    public static final String ConstraintColumn = "ConstraintColumn";

    public static final String ConstraintRow = "ConstraintRow";

    public static final String ControlBar = "ControlBar";

    public static final String CubicBezierSegment = "CubicBezierSegment";

    public static final String DataGrid = "DataGrid";

    public static final String DataGridColumn = "DataGridColumn";

    public static final String FontMap = "FontMap";

    public static final String GradientEntry = "GradientEntry";

    public static final String Graphic = "Graphic";

    public static final String Group = "Group";

    public static final String HTTPService = "HTTPService";

    public static final String Label = "Label";

    public static final String Label99 = "Label99";

    public static final String LinearGradient = "LinearGradient";

    public static final String LineSegment = "LineSegment";

    /**
     * List and Map here are String fields. In an implementing class, where a type name is
     * expected, such as a declaration, the simple names still resolve to whatever types are
     * imported. In an expression such as List.of(...), the variable wins and the call fails to
     * compile, so the qualified type name is needed there.
     */
    public static final String List = "List";

    public static final String Map = "Map";

    public static final String Matrix = "Matrix";

    public static final String Module = "Module";

    public static final String Move = "Move";

    public static final String AnimateTransformMove = "AnimateTransformMove";

    public static final String MoveSegment = "MoveSegment";

    public static final String Parallel = "Parallel";

    /**
     * Path follows the same rule: in an implementing class, a call such as Path.fromOSString(...)
     * would resolve Path to this field, while new Path(...) still names the type.
     */
    public static final String Path = "Path";

    public static final String Panel = "Panel";

    public static final String QuadraticBezierSegment = "QuadraticBezierSegment";

    public static final String RadialGradient = "RadialGradient";

    public static final String RemoveChild = "RemoveChild";

    public static final String Rect = "Rect";

    public static final String AnimateTransformResize = "AnimateTransformResize";

    public static final String RemoteObject = "RemoteObject";

    public static final String RichEditableText = "RichEditableText";

    public static final String RichText = "RichText";

    public static final String Rotate = "Rotate";

    public static final String AnimateTransformRotate = "AnimateTransformRotate";

    public static final String Sequence = "Sequence";

    public static final String SetEventHandler = "SetEventHandler";

    public static final String SetProperty = "SetProperty";

    public static final String SetPropertyAction = "SetPropertyAction";

    public static final String SetStyle = "SetStyle";

    public static final String SolidColor = "SolidColor";

    public static final String SolidColorStroke = "SolidColorStroke";

    public static final String State = "State";

    /**
     * Because this field is named String, in an implementing class an expression like
     * String.valueOf(x) resolves String to this field and calls the static method through it.
     * Declarations using String as a type are unaffected.
     */
    public static final String String = "String";

    public static final String Stroke = "Stroke";

    public static final String SWFLoader = "SWFLoader";

    public static final String TabBar = "TabBar";

    public static final String Text = "Text";

    public static final String TextArea = "TextArea";

    public static final String TextInput = "TextInput";

    public static final String Tree = "Tree";

    public static final String TitleWindow = "TitleWindow";

    public static final String Transform = "Transform";

    public static final String Transition = "Transition";

    public static final String ToggleButtonBar = "ToggleButtonBar";

    public static final String ViewNavigatorSection = "ViewNavigatorSection";

    public static final String ViewStack = "ViewStack";

    public static final String VideoDisplay = "VideoDisplay";

    public static final String WebService = "WebService";

    public static final String Window = "Window";

    public static final String Ellipse = "Ellipse";

    public static final String Line = "Line";

    public static final String DropShadowFilter = "DropShadowFilter";

    public static final String BlurFilter = "BlurFilter";

    public static final String BevelFilter = "BevelFilter";

    public static final String GradientBevelFilter = "GradientBevelFilter";

    public static final String GlowFilter = "GlowFilter";

    public static final String GradientGlowFilter = "GradientGlowFilter";

    public static final String ColorMatrixFilter = "ColorMatrixFilter";

    /**
     * Object, Number, XMLList and Array behave the same way: in expression position they name
     * these fields, not any type of the same name.
     */
    public static final String Object = "Object";

    public static final String Number = "Number";

    public static final String XMLList = "XMLList";

    public static final String Array = "Array";
}
