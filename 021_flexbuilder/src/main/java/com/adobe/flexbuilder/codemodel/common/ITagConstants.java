/*
 * Holds the local names of tags as String constants, without any namespace prefix, and each value
 * equals its identifier. Many identifiers here also appear in ITypeConstants with a
 * package-qualified value, such as Label and State. A class that implements both interfaces gets
 * an ambiguous reference to those simple names and must qualify them by interface name.
 */
package com.adobe.flexbuilder.codemodel.common;

/**
 * Constants used by the model
 */
public interface ITagConstants {

	// MXML tags
    static final String AddChild = "AddChild";
	/**
	 * Boolean, Number, Object and String share names with java.lang types; in a class implementing
	 * this interface a qualified name such as Boolean.TRUE resolves Boolean to this field first,
	 * because a variable obscures a type of the same simple name, so write java.lang.Boolean
	 * there.
	 */
	static final String Application = "Application";
    static final String AreaChart = "AreaChart";
    static final String Array = "Array";
    static final String Binding = "Binding";
    static final String Boolean = "Boolean";
    static final String Button = "Button";
    static final String Canvas = "Canvas";
    static final String ComboBox = "ComboBox";
    static final String ControlBar = "ControlBar";
    static final String DataGrid = "DataGrid";
    static final String Effect = "Effect";
    static final String HBox = "HBox";
    static final String HTTPService = "HTTPService";
    static final String Image = "Image";
    static final String Label = "Label";
    static final String Label99 = "Label99";
    static final String List = "List";
    static final String Metadata = "Metadata";
    static final String Model = "Model";
    static final String Number = "Number";
    static final String Object = "Object";
    static final String Parallel = "Parallel";
    static final String Panel = "Panel";
    static final String RemoveChild = "RemoveChild";
    static final String RemoteObject = "RemoteObject";
    static final String Script = "Script";
    /**
     * The value is "Sequence", distinct from Script, so a comparison against Sequence matches only
     * Sequence tags.
     */
    static final String Sequence = "Sequence";
    static final String SetEventHandler = "SetEventHandler";
    static final String SetProperty = "SetProperty";
    static final String SetStyle = "SetStyle";
    static final String SolidColor = "SolidColor";
    static final String State = "State";
    static final String String = "String";
    static final String Style = "Style";
    static final String SWFLoader = "SWFLoader";
    static final String TabBar = "TabBar";
    static final String Text = "Text";
    static final String TextArea = "TextArea";
    static final String TextInput = "TextInput";
    static final String ToggleButtonBar = "ToggleButtonBar";
    static final String ViewStack = "ViewStack";
    static final String VideoDisplay = "VideoDisplay";
    static final String WebService = "WebService";
    static final String XML = "XML";
    static final String XMLList = "XMLList";
    static final String Component = "Component";
    
}
