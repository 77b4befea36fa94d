/*
 * Holds type names as String constants: the first group gives bare names of built-in AS3 classes,
 * the second gives package-qualified names in mx packages. Event breaks the first pattern and
 * holds the qualified flash.events.Event, so a comparison against it needs the qualified form.
 * Several identifiers match ITagConstants but with other values, for example Label here is
 * mx.controls.Label while there it is Label. Pick the interface that fits whether a tag or a type
 * is being compared.
 */
package com.adobe.flexbuilder.codemodel.common;

/**
 * Built-in type constants
 */
public interface ITypeConstants {

    // built-in AS3 classes
    static final String Array = "Array";
    static final String Boolean = "Boolean";
    static final String Class = "Class";
    static final String Event = "flash.events.Event";
    static final String Function = "Function";
    /**
     * The leading underscore is needed because int is a reserved word; the value itself is the
     * plain name int.
     */
    static final String _int = "int";
    static final String Number = "Number";
    static final String Object = "Object";
    static final String String = "String";
    static final String uint = "uint";
	
    // flex built-in types
    static final String Accordion = "mx.containers.Accordion";
    /**
     * From here on each value is package-qualified, so it matches only a fully qualified type name
     * and not a bare class name such as Canvas.
     */
    static final String AddChild = "mx.states.AddChild";
    static final String Application = "mx.core.Application";
    static final String AbstractService = "mx.rpc.AbstractService";
    static final String Canvas = "mx.containers.Canvas";
    static final String Container = "mx.core.Container";
    static final String ControlBar = "mx.containers.ControlBar";
    static final String DataGrid = "mx.controls.DataGrid";
    static final String DataGridColumn = "mx.controls.dataGridClasses.DataGridColumn";
    static final String ICollectionView = "mx.collections.ICollectionView";
    static final String IDeferredInstance= "mx.core.IDeferredInstance";
    static final String IFactory = "mx.core.IFactory";
    static final String IOverride = "mx.states.IOverride";
    static final String IUIComponent= "mx.core.IUIComponent";
    static final String HRule = "mx.controls.HRule";
    static final String Label = "mx.controls.Label";
    static final String LayoutContainer = "mx.core.LayoutContainer";
    static final String LinkBar = "mx.controls.LinkBar";
    static final String ModuleLoader = "mx.modules.ModuleLoader";
    static final String Panel = "mx.containers.Panel";
    static final String RadioButtonGroup = "mx.controls.RadioButtonGroup";
    static final String RemoveChild = "mx.states.RemoveChild";
    static final String Repeater = "mx.core.Repeater";
    static final String State = "mx.states.State";
    static final String SWFLoader = "mx.controls.SWFLoader";
    static final String TabBar = "mx.controls.TabBar";
    static final String TabNavigator = "mx.containers.TabNavigator";
    static final String TitleWindow = "mx.containers.TitleWindow";
    static final String Transition = "mx.states.Transition";
    static final String UIComponent = "mx.core.UIComponent";
    static final String ViewStack = "mx.containers.ViewStack";
    static final String VRule = "mx.controls.VRule";
    
}
