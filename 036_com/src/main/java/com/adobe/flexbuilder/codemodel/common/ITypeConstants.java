package com.adobe.flexbuilder.codemodel.common;

import org.apache.flex.compiler.constants.IASLanguageConstants;
import org.apache.flex.compiler.mxml.IMXMLTypeConstants;

/**
 * This interface consist of constants used internally in the core. It contains the most commonly used classes and
 * packages like mx.containers.Panel, mx.controls.ComboBox, etc. It is recommended that the internal code uses this
 * constants instead of explicitly specifying it. This promotes easy maintenance of the code for e.g. if the package
 * changes from 'mx' to 'mmx' for some classes in future, then the change would have to be done only in this class.
 */
public interface ITypeConstants extends IASLanguageConstants, IMXMLTypeConstants
{
	/**
	 * The language's built-in types (the types of the BuiltinType enumeration): they live in the
	 * top-level package, so code that names them never needs an import.
	 */
	String[] BUILT_INS = { ANY_TYPE, Array, Boolean, Class, Function, _int, Namespace, Null, Number, Object, QName,
			RegExp, String, uint, Undefined, Vector, void_, XML, XMLList };

	// Constants for Flash related types

	String Sprite = "flash.display.Sprite";//$NON-NLS-1$
	String Matrix = "flash.geom.Matrix";//$NON-NLS-1$

	// Constants for Flex SDK types
	String ColorMatrixFilter = "spark.filters.ColorMatrixFilter";//$NON-NLS-1$
	/**
	 * These are the spark.filters classes, and these exact values are repeated in fxgClasses.
	 */
	String GradientGlowFilter = "spark.filters.GradientGlowFilter"; //$NON-NLS-1$
	String GlowFilter = "spark.filters.GlowFilter";//$NON-NLS-1$
	String GradientBevelFilter = "spark.filters.GradientBevelFilter"; //$NON-NLS-1$
	String BevelFilter = "spark.filters.BevelFilter"; //$NON-NLS-1$
	String BlurFilter = "spark.filters.BlurFilter";//$NON-NLS-1$
	String DropShadowFilter = "spark.filters.DropShadowFilter";//$NON-NLS-1$
	String ColorTransform = "flash.geom.ColorTransform"; //$NON-NLS-1$

	// HC Strings, classes
	String AbstractService = "mx.rpc.AbstractService";//$NON-NLS-1$
	String Accordion = "mx.containers.Accordion";//$NON-NLS-1$
	String AdvancedDataGrid = "mx.controls.AdvancedDataGrid";//$NON-NLS-1$
	String AdvancedDataGridColumn = "mx.controls.advancedDataGridClasses.AdvancedDataGridColumn";//$NON-NLS-1$
	String Alert = "mx.controls.Alert";//$NON-NLS-1$	
	String AxisRenderer = "mx.charts.AxisRenderer";//$NON-NLS-1$
	/**
	 * Holds the mx Application class; the spark Application appears only as a literal in
	 * SPARK_COMPONENTS.
	 */
	String HaloApplication = "mx.core.Application";//$NON-NLS-1$
	String ApplicationControlBar = "mx.containers.ApplicationControlBar";//$NON-NLS-1$
	String ArrayCollection = "mx.collections.ArrayCollection";//$NON-NLS-1$
	String ArrayList = "mx.collections.ArrayList";//$NON-NLS-1$
	String BitmapFill = "mx.graphics.BitmapFill";//$NON-NLS-1$
	String Box = "mx.containers.Box";//$NON-NLS-1$
	String Blur = "mx.effects.Blur";//$NON-NLS-1$
	String HaloButton = "mx.controls.Button";//$NON-NLS-1$
	String HaloButtonBar = "mx.controls.ButtonBar";//$NON-NLS-1$
	String Canvas = "mx.containers.Canvas";//$NON-NLS-1$
	String HaloCheckBox = "mx.controls.CheckBox";//$NON-NLS-1$
	String HaloComboBox = "mx.controls.ComboBox";//$NON-NLS-1$
	String CompositeEffect = "mx.effects.CompositeEffect";//$NON-NLS-1$
	String ConstraintColumn = "mx.containers.utilityClasses.ConstraintColumn";//$NON-NLS-1$
	String ConstraintRow = "mx.containers.utilityClasses.ConstraintRow"; //$NON-NLS-1$
	String ContainerMovieClip = "mx.flash.ContainerMovieClip";//$NON-NLS-1$
	String ControlBar = "mx.containers.ControlBar";//$NON-NLS-1$
	String DataGrid = "mx.controls.DataGrid"; //$NON-NLS-1$
	String DataGridColumn = "mx.controls.dataGridClasses.DataGridColumn";//$NON-NLS-1$
	String DataGroup = "spark.components.DataGroup"; //$NON-NLS-1$
	String DateField = "mx.controls.DateField";//$NON-NLS-1$
	String DesignLayer = "mx.core.DesignLayer";//$NON-NLS-1$
	String DisplayObject = "flash.display.DisplayObject"; //$NON-NLS-1$
	String HaloEffect = "mx.effects.Effect";//$NON-NLS-1$
	String FlexGlobals = "mx.core.FlexGlobals";//$NON-NLS-1$
	String Form = "mx.containers.Form";//$NON-NLS-1$
	String FormHeading = "mx.containers.FormHeading";//$NON-NLS-1$
	String FormItem = "mx.containers.FormItem";//$NON-NLS-1$

	/**
	 * Spark form classes carry a Spark prefix; the unprefixed Form, FormHeading and FormItem above
	 * are the mx.containers versions.
	 */
	String SparkForm = "spark.components.Form";//$NON-NLS-1$
	String SparkFormHeading = "spark.components.FormHeading";//$NON-NLS-1$
	String SparkFormItem = "spark.components.FormItem";//$NON-NLS-1$
	String SparkFormItemSkin = "spark.skins.spark.FormItemSkin"; //$NON-NLS-1$ 
	String SparkFormSkin = "spark.skins.spark.FormSkin"; //$NON-NLS-1$
	String SparkFormHeadingSkin = "spark.skins.spark.FormHeadingSkin"; //$NON-NLS-1$ 
	String SparkStackedFormItemSkin = "spark.skins.spark.StackedFormItemSkin"; //$NON-NLS-1$
	String SparkStackedFormHeadingSkin = "spark.skins.spark.StackedFormHeadingSkin"; //$NON-NLS-1$ 

	String SparkDataGrid = "spark.components.DataGrid";//$NON-NLS-1$
	/**
	 * The constant name says DataGridColumn, but the value is the spark GridColumn class.
	 * Likewise, SparkDataGridItemRenderer holds GridItemRenderer.
	 */
	String SparkDataGridColumn = "spark.components.gridClasses.GridColumn";//$NON-NLS-1$
	String SparkDataGridItemRenderer = "spark.components.gridClasses.GridItemRenderer";//$NON-NLS-1$

	String GridItem = "mx.containers.GridItem";//$NON-NLS-1$
	String GridRow = "mx.containers.GridRow";//$NON-NLS-1$
	String GroupingCollection = "mx.collections.GroupingCollection";//$NON-NLS-1$
	/**
	 * This is a separate class from GroupingCollection, not another name for it.
	 */
	String GroupingCollection2 = "mx.collections.GroupingCollection2";//$NON-NLS-1$
	String Grouping = "mx.collections.Grouping";//$NON-NLS-1$
	String GroupingField = "mx.collections.GroupingField";//$NON-NLS-1$
	String ICollectionView = "mx.collections.ICollectionView";//$NON-NLS-1$
	String IDropInListItemRenderer = "mx.controls.listClasses.IDropInListItemRenderer";//$NON-NLS-1$
	String IEffect = "mx.effects.IEffect";//$NON-NLS-1$
	String IFill = "mx.graphics.IFill";//$NON-NLS-1$
	String IFocusManagerComponent = "mx.managers.IFocusManagerComponent";//$NON-NLS-1$
	String ILayoutDirectionElement = "mx.core.ILayoutDirectionElement";//$NON-NLS-1$
	String ILayoutElement = "mx.core.ILayoutElement";//$NON-NLS-1$
	String ILayoutManagerClient = "mx.managers.ILayoutManagerClient";//$NON-NLS-1$
	String Image = "mx.controls.Image";//$NON-NLS-1$
	String INavigatorContent = "mx.core.INavigatorContent"; //$NON-NLS-1$
	String IRepeaterClient = "mx.core.IRepeaterClient";//$NON-NLS-1$
	String IStroke = "mx.graphics.IStroke";//$NON-NLS-1$
	String IStyleClient = "mx.styles.IStyleClient";//$NON-NLS-1$
	String ItemRenderer = "spark.components.supportClasses.ItemRenderer";//$NON-NLS-1$
	/**
	 * IItemRenderer lives in spark.components, while ItemRenderer lives in
	 * spark.components.supportClasses.
	 */
	String IItemRenderer ="spark.components.IItemRenderer"; //$NON-NLS-1$
	String Glow = "mx.effects.Glow";//$NON-NLS-1$
	String Grid = "mx.containers.Grid";//$NON-NLS-1$
	String HBox = "mx.containers.HBox";//$NON-NLS-1$
	String HDividedBox = "mx.containers.HDividedBox"; //$NON-NLS-1$
	String HRule = "mx.controls.HRule";//$NON-NLS-1$
	/**
	 * Unprefixed names in this block hold mx classes. Label is mx.controls.Label, while the spark
	 * class with the same simple name is SparkLabel. A missing Halo prefix does not mean there is
	 * no spark class of that name, so check the value rather than the constant name.
	 */
	String Label = "mx.controls.Label"; //$NON-NLS-1$
	String LayoutContainer = "mx.core.LayoutContainer";//$NON-NLS-1$
	String Legend = "mx.charts.Legend";//$NON-NLS-1$
	String LinearGradient = "mx.graphics.LinearGradient";//$NON-NLS-1$
	String LinearGradientStroke = "mx.graphics.LinearGradientStroke"; //$NON-NLS-1$
	String HaloListBase = "mx.controls.listClasses.ListBase";//$NON-NLS-1$
	String LinkBar = "mx.controls.LinkBar";//$NON-NLS-1$
	String Module = "mx.modules.Module";//$NON-NLS-1$
	String ModuleLoader = "mx.modules.ModuleLoader";//$NON-NLS-1$
	String MovieClipSWFLoader = "mx.controls.MovieClipSWFLoader";//$NON-NLS-1$
	String Parallel = "mx.effects.Parallel";//$NON-NLS-1$
	String HaloPanel = "mx.containers.Panel";//$NON-NLS-1$
	String RemoveChild = "mx.states.RemoveChild"; //$NON-NLS-1$
	String RichTextEditor = "mx.controls.RichTextEditor";//$NON-NLS-1$
	String Rotate = "mx.effects.Rotate"; //$NON-NLS-1$
	String Sequence = "mx.effects.Sequence";//$NON-NLS-1$
	String SetPropertyAction = "mx.effects.SetPropertyAction";//$NON-NLS-1$
	String SolidColor = "mx.graphics.SolidColor";//$NON-NLS-1$
	String SolidColorStroke = "mx.graphics.SolidColorStroke"; //$NON-NLS-1$
	String SoundAsset = "mx.core.SoundAsset";//$NON-NLS-1$
	String SoundEffect = "mx.effects.SoundEffect";//$NON-NLS-1$
	String SWFLoader = "mx.controls.SWFLoader";//$NON-NLS-1$
	String TabBar = "mx.controls.TabBar";//$NON-NLS-1$
	String TabNavigator = "mx.containers.TabNavigator";//$NON-NLS-1$
	String Text = "mx.controls.Text";//$NON-NLS-1$
	String HaloTextInput = "mx.controls.TextInput";//$NON-NLS-1$
	String TitleWindow = "mx.containers.TitleWindow";//$NON-NLS-1$
	String ToggleButtonBar = "mx.controls.ToggleButtonBar";//$NON-NLS-1$
	/**
	 * This is mx.geom.Transform, not a flash.geom class like Matrix and ColorTransform.
	 */
	String Transform = "mx.geom.Transform";//$NON-NLS-1$
	String Tree = "mx.controls.Tree";//$NON-NLS-1$
	String UIComponent = "mx.core.UIComponent";//$NON-NLS-1$
	String UIMovieClip = "mx.flash.UIMovieClip";//$NON-NLS-1$
	String VBox = "mx.containers.VBox";//$NON-NLS-1$
	String VDividedBox = "mx.containers.VDividedBox"; //$NON-NLS-1$	
	String ViewStack = "mx.containers.ViewStack";//$NON-NLS-1$
	String VRule = "mx.controls.VRule";//$NON-NLS-1$

	// Charting controls 
	String AreaChart = "mx.charts.AreaChart"; //$NON-NLS-1$ 
	String BarChart = "mx.charts.BarChart"; //$NON-NLS-1$ 
	String BubbleChart = "mx.charts.BubbleChart"; //$NON-NLS-1$ 
	String ColumnChart = "mx.charts.ColumnChart"; //$NON-NLS-1$ 
	String LineChart = "mx.charts.LineChart"; //$NON-NLS-1$ 
	String PieChart = "mx.charts.PieChart"; //$NON-NLS-1$ 
	String PlotChart = "mx.charts.PlotChart"; //$NON-NLS-1$ 

	// packages
	String mx_graphics_package = "mx.graphics."; //$NON-NLS-1$
	/**
	 * Holds the same value as mx_graphics_package, so a name built from either prefix is
	 * identical. Every package prefix here ends with a dot so a simple class name can be appended:
	 * mx_graphics_package + "SolidColor" gives "mx.graphics.SolidColor", the value of SolidColor.
	 */
	String flex_graphics_package = "mx.graphics."; //$NON-NLS-1$
	String mx_states_package = "mx.states."; //$NON-NLS-1$ 
	/**
	 * DefaultItemRenderer, DefaultComplexItemRenderer and VideoPlayerWireframeSkin all fall under
	 * this prefix.
	 */
	String wireframe_skins_package = "spark.skins.wireframe."; //$NON-NLS-1$    
	String spark_primitives_package = "spark.primitives."; //$NON-NLS-1$    
	/**
	 * The trailing dot matters in prefix tests: "spark.components.Button" starts with "spark.",
	 * while a name like "sparkle.Foo" does not, though it would start with a bare "spark". The
	 * same holds for mx_package below.
	 */
	String spark_package = "spark."; //$NON-NLS-1$
	String mx_package = "mx."; //$NON-NLS-1$

	// New FXG classes 
	String Graphic = "spark.primitives.Graphic";//$NON-NLS-1$
	String GraphicElement = "spark.primitives.supportClasses.GraphicElement";//$NON-NLS-1$
	String Group = "spark.components.Group"; //$NON-NLS-1$
	String HGroup = "spark.components.HGroup"; //$NON-NLS-1$
	String VGroup = "spark.components.VGroup";//$NON-NLS-1$
	String TileGroup = "spark.components.TileGroup";//$NON-NLS-1$
	String Path = "spark.primitives.Path";//$NON-NLS-1$
	String Line = "spark.primitives.Line";//$NON-NLS-1$
	String Rect = "spark.primitives.Rect";//$NON-NLS-1$
	String Ellipse = "spark.primitives.Ellipse"; //$NON-NLS-1$
	/**
	 * Though listed with the FXG classes, GradientBase and GradientEntry are in mx.graphics, not
	 * spark.primitives.
	 */
	String GradientBase = "mx.graphics.GradientBase"; //$NON-NLS-1$
	String GradientEntry	= "mx.graphics.GradientEntry";//$NON-NLS-1$
	String RichText	= "spark.components.RichText";//$NON-NLS-1$
	String TextBase = "spark.components.supportClasses.TextBase";//$NON-NLS-1$
	String TextGraphicElement = "spark.primitives.supportClasses.TextGraphicElement"; //$NON-NLS-1$
	String BitmapImage = "spark.primitives.BitmapImage";//$NON-NLS-1$
	String FilledElement = "spark.primitives.supportClasses.FilledElement"; //$NON-NLS-1$
	String StrokedElement = "spark.primitives.supportClasses.StrokedElement";//$NON-NLS-1$
	/**
	 * Holds spark.components.Image; the unprefixed Image holds mx.controls.Image.
	 */
	String SparkImage = "spark.components.Image"; //$NON-NLS-1$

	String PathSegment = "spark.primitives.pathSegments.PathSegment";//$NON-NLS-1$
	String MoveSegment = "spark.primitives.pathSegments.MoveSegment";//$NON-NLS-1$
	String LineSegment = "spark.primitives.pathSegments.LineSegment"; //$NON-NLS-1$
	String CubicBezierSegment = "spark.primitives.pathSegments.CubicBezierSegment"; //$NON-NLS-1$
	String CloseSegment	= "spark.primitives.pathSegments.CloseSegment";//$NON-NLS-1$
	String QuadraticBezierSegment = "spark.primitives.pathSegments.QuadraticBezierSegment";//$NON-NLS-1$

	String BorderContainer = "spark.components.BorderContainer";//$NON-NLS-1$

	String ITextLayoutFormat = "flashx.textLayout.formats.ITextLayoutFormat";//$NON-NLS-1$

	/**
	 * IVisualElementContainer sits in mx.core, while IViewport next to it is in spark.core.
	 */
	String IVisualElementContainer = "mx.core.IVisualElementContainer"; //$NON-NLS-1$
	String IViewport = "spark.core.IViewport"; //$NON-NLS-1$

	// MX item renderers
	String MXAdvancedDataGridItemRenderer = "mx.controls.advancedDataGridClasses.MXAdvancedDataGridItemRenderer";//$NON-NLS-1$
	String MXDataGridItemRenderer = "mx.controls.dataGridClasses.MXDataGridItemRenderer";//$NON-NLS-1$
	String MXItemRenderer = "mx.controls.listClasses.MXItemRenderer";//$NON-NLS-1$
	String MXTreeItemRenderer = "mx.controls.treeClasses.MXTreeItemRenderer";//$NON-NLS-1$
	
	// Spark Animation
	String SimpleMotionPath = "spark.effects.animation.SimpleMotionPath";//$NON-NLS-1$
	
	// Spark controls	
	String SparkButton = "spark.components.Button"; //$NON-NLS-1$
	String SparkButtonBase = "spark.components.supportClasses.ButtonBase"; //$NON-NLS-1$
	String SparkButtonBar = "spark.components.ButtonBar"; //$NON-NLS-1$
	String SparkCheckBox = "spark.components.CheckBox"; //$NON-NLS-1$
	String SkinnableComponent = "spark.components.supportClasses.SkinnableComponent";//$NON-NLS-1$
	String SkinnableContainer = "spark.components.SkinnableContainer"; //$NON-NLS-1$
	String SkinnableContainerBase = "spark.components.supportClasses.SkinnableContainerBase"; //$NON-NLS-1$
	String SkinnableDataContainer = "spark.components.SkinnableDataContainer"; //$NON-NLS-1$
	String SparkFade = "spark.effects.Fade"; //$NON-NLS-1$
	String SparkHScrollBar = "spark.components.HScrollBar";//$NON-NLS-1$
	String SparkHSlider = "spark.components.HSlider"; //$NON-NLS-1$
	String SparkLabel = "spark.components.Label"; //$NON-NLS-1$
	String SparkList = "spark.components.List"; //$NON-NLS-1$
	String SparkListBase = "spark.components.supportClasses.ListBase";//$NON-NLS-1$
	String SparkDropDownList = "spark.components.DropDownList"; //$NON=NLS-1$
	String SparkComboBox = "spark.components.ComboBox"; //$NON-NLS-1$
	String SparkMove = "spark.effects.Move"; //$NON-NLS-1$
	String SparkNumericStepper = "spark.components.NumericStepper"; //$NON-NLS-1$
	String NavigatorContent = "spark.components.NavigatorContent";//$NON-NLS-1$
	String SparkPanel = "spark.components.Panel"; //$NON-NLS-1$
	String SparkSliderBase = "spark.components.supportClasses.SliderBase";//$NON-NLS-1$
	String Spinner = "spark.components.Spinner";
	
	String DefaultComplexItemRenderer = "spark.skins.wireframe.DefaultComplexItemRenderer";

	String DefaultItemRenderer = "spark.skins.wireframe.DefaultItemRenderer";//$NON-NLS-1$
	String RemoveAction = "spark.effects.RemoveAction";//$NON-NLS-1$
	String SparkResize = "spark.effects.Resize"; //$NON-NLS-1$
	String SparkRotate = "spark.effects.Rotate"; //$NON-NLS-1$
	String SparkScrollBarBase = "spark.components.supportClasses.ScrollBarBase"; //$NON-NLS-1$
	String Scroller = "spark.components.Scroller"; //$NON-NLS-1$
	String SetAction = "spark.effects.SetAction";//$NON-NLS-1$
	String CallAction = "spark.effects.CallAction";//$NON-NLS-1$
	String SparkTextInput = "spark.components.TextInput"; //$NON=NLS-1$
	String VideoDisplay = "spark.components.VideoDisplay"; //$NON-NLS-1$
	String VideoPlayer = "spark.components.VideoPlayer"; //$NON-NLS-1$
	/**
	 * Both video player skins share the simple name VideoPlayerSkin and differ only in package, so
	 * they can be told apart only by the full name.
	 */
	String VideoPlayerSparkSkin = "spark.skins.spark.VideoPlayerSkin"; //$NON-NLS-1$
	String VideoPlayerWireframeSkin = "spark.skins.wireframe.VideoPlayerSkin"; //$NON-NLS-1$
	String SparkTabBar = "spark.components.TabBar";//$NON-NLS-1$
	/**
	 * These are the spark.modules versions; Module and ModuleLoader above are mx.modules.
	 */
	String SparkModule = "spark.modules.Module"; //$NON-NLS-1$
	String SparkModuleLoader = "spark.modules.ModuleLoader"; //$NON-NLS-1$
	String TrackBase = "spark.components.supportClasses.TrackBase"; //$NON-NLS-1$
	String TextArea = "spark.components.TextArea"; //$NON-NLS-1$
	String SparkVScrollBar = "spark.components.VScrollBar"; //$NON-NLS-1$
	String SparkVSlider = "spark.components.VSlider"; //$NON-NLS-1$
	/**
	 * Same value as SparkVSlider, so a comparison against either matches the same class.
	 */
	String VSlider = "spark.components.VSlider";//$NON-NLS-1$
	String SparkWindowedApplication = "spark.components.WindowedApplication"; //$NON-NLS-1$
	String Range = "spark.components.supportClasses.Range"; //$NON-NLS-1$
	String SparkRadioButton = "spark.components.RadioButton"; //$NON-NLS-1$
	String SparkRadioButtonGroup = "spark.components.RadioButtonGroup"; //$NON-NLS-1$
	String SparkToggleButton = "spark.components.ToggleButton"; //$NON-NLS-1$
	String ToggleButtonBase = "spark.components.supportClasses.ToggleButtonBase"; //$NON-NLS-1$
	String IEditableText = "spark.core.IEditableText";//$NON-NLS-1$
	String IDisplayText = "spark.core.IDisplayText"; //$NON-NLS=1$

	// Spark Effects
	String Animate = "spark.effects.Animate";//$NON-NLS-1$
	String Animate3D = "spark.effects.Animate3D";//$NON-NLS-1$
	String AnimateColor = "spark.effects.AnimateColor"; //$NON-NLS-1$
	String AnimateFilter = "spark.effects.AnimateFilter";//$NON-NLS-1$
	String Rotate3D = "spark.effects.Rotate3D";//$NON-NLS-1$
	String Move3D = "spark.effects.Move3D";//$NON-NLS-1$

	/**
	 * The value is the interface spark.effects.easing.IEaser, whose simple name differs from the
	 * constant name.
	 */
	String SparkEaser = "spark.effects.easing.IEaser";//$NON-NLS-1$
	String Sine = "spark.effects.easing.Sine"; //$NON-NLS-1$
	String Power = "spark.effects.easing.Power"; //$NON-NLS-1$
	String Linear = "spark.effects.easing.Linear";//$NON-NLS-1$

	// Spark Mobile Controls
	String ActionBar = "spark.components.ActionBar"; //$NON-NLS-1$
	String IconItemRenderer = "spark.components.IconItemRenderer"; //$NON-NLS=1$
	String LabelItemRenderer = "spark.components.LabelItemRenderer"; //$NON-NLS=1$
	String TabbedViewNavigator = "spark.components.TabbedViewNavigator";//$NON-NLS=1$
	String TabbedViewNavigatorApplication = "spark.components.TabbedViewNavigatorApplication"; //$NON-NLS-1$
	String View = "spark.components.View";//$NON-NLS=1$
	String ViewNavigator = "spark.components.ViewNavigator"; //$NON-NLS-1$
	String ViewNavigatorBase = "spark.components.supportClasses.ViewNavigatorBase"; //$NON-NLS-1$
	String ViewNavigatorApplication = "spark.components.ViewNavigatorApplication"; //$NON-NLS-1$
	String ViewNavigatorApplicationBase = "spark.components.supportClasses.ViewNavigatorApplicationBase"; //$NON-NLS-1$
	String MobileSkin = "spark.skins.mobile.supportClasses.MobileSkin"; //$NON-NLS-1$
	
	/**
	 * Entries are string literals, not references to the constants above, so changing a constant
	 * such as SparkButton or SparkTextInput leaves this list unchanged; keep both in step by hand.
	 * The list mixes components, support base classes, effects and wireframe item renderers. It
	 * also includes spark.components.Application, which has no constant of its own here.
	 */
	String[] SPARK_COMPONENTS = {
		"spark.components.Application",//$NON-NLS-1$
		"spark.components.BorderContainer",//$NON-NLS-1$
		"spark.components.Button",//$NON-NLS-1$
		"spark.components.ButtonBar",//$NON-NLS-1$
		"spark.components.CheckBox",//$NON-NLS-1$
		"spark.components.supportClasses.SkinnableComponent",//$NON-NLS-1$
		"spark.components.SkinnableContainer",//$NON-NLS-1$
		"spark.components.SkinnableDataContainer",//$NON-NLS-1$
		"spark.effects.Fade",//$NON-NLS-1$
		"spark.components.HScrollBar",//$NON-NLS-1$
		"spark.components.HSlider",//$NON-NLS-1$
		"spark.components.List",//$NON-NLS-1$
		"spark.effects.Move",//$NON-NLS-1$
		"spark.components.NumericStepper",//$NON-NLS-1$
		"spark.effects.Resize",//$NON-NLS-1$
		"spark.effects.Rotate",//$NON-NLS-1$
		"spark.components.supportClasses.ScrollBarBase",//$NON-NLS-1$
		"spark.components.TextInput",//$NON-NLS-1$
		"spark.components.VScrollBar",//$NON-NLS-1$
		"spark.components.RadioButton",//$NON-NLS-1$
		"spark.components.ToggleButton",//$NON-NLS-1$
		"spark.components.VSlider",//$NON-NLS-1$
		"spark.components.supportClasses.SliderBase",//$NON-NLS-1$
		"spark.components.TextArea",//$NON-NLS-1$
		"spark.components.Scroller",//$NON-NLS-1$
		"spark.components.Panel",//$NON-NLS-1$
		"spark.components.Spinner",//$NON-NLS-1$
		"spark.skins.wireframe.DefaultComplexItemRenderer",//$NON-NLS-1$
		"spark.components.supportClasses.ListBase",//$NON-NLS-1$
		"spark.skins.wireframe.DefaultItemRenderer",//$NON-NLS-1$
		"spark.components.supportClasses.Range",//$NON-NLS-1$
		"spark.components.supportClasses.TrackBase",//$NON-NLS-1$
		"spark.effects.Animate3D",//$NON-NLS-1$
		"spark.effects.Animate",//$NON-NLS-1$
		"spark.effects.AnimateColor",//$NON-NLS-1$
		"spark.effects.AnimateFilter",//$NON-NLS-1$
		"spark.effects.Rotate3D",//$NON-NLS-1$
		"spark.components.TabBar"//$NON-NLS-1$
	};

	String Skin = "spark.components.supportClasses.Skin"; //$NON-NLS-1$
	String SparkSkin = "spark.skins.SparkSkin"; //$NON-NLS-1$ 
	/**
	 * Despite the Spark prefix in the constant name, this class is in the mx.skins.spark package.
	 */
	String SparkSkinForHalo = "mx.skins.spark.SparkSkinForHalo";//$NON-NLS-1$

	String RichEditableText = "spark.components.RichEditableText"; //$NON-NLS-1$

	/**
	 * These three values are simple names with no package, unlike FlexContentHolder below. They
	 * never equal a fully qualified name built from a package prefix.
	 */
	String FlashComponentPlaceholder = "FlashComponentPlaceholder"; //$NON-NLS-1$ 
	String FlashContainerPlaceholder = "FlashContainerPlaceholder"; //$NON-NLS-1$ 
	String MyFlexContentHolder = "MyFlexContentHolder"; //$NON-NLS-1$ 
	String FlexContentHolder = "mx.flash.FlexContentHolder"; //$NON-NLS-1$
	/**
	 * Also an unqualified simple name.
	 */
	String URLRequest = "URLRequest"; //$NON-NLS-1$ 
	String FlowElement = "flashx.textLayout.elements.FlowElement"; //$NON-NLS-1$

	String LayoutBase = "spark.layouts.supportClasses.LayoutBase"; //$NON-NLS-1$
	String BasicLayout = "spark.layouts.BasicLayout"; //$NON-NLS-1$
	String HorizontalLayout = "spark.layouts.HorizontalLayout"; //$NON-NLS-1$
	String VerticalLayout = "spark.layouts.VerticalLayout"; //$NON-NLS-1$
	String TileLayout = "spark.layouts.TileLayout"; //$NON-NLS-1$
	String ButtonBarHorizontalLayout = "spark.components.supportClasses.ButtonBarHorizontalLayout";//$NON-NLS-1$

	String MultiDPIBitmapSource = "spark.utils.MultiDPIBitmapSource";//$NON-NLS-1$

	/**
	 * Like SPARK_COMPONENTS, this holds literal copies of names also declared as constants
	 * (SolidColor, Rect, the spark.filters classes and others), so a change to one must be made to
	 * the other by hand. It spans mx.graphics, mx.geom, flash.geom, spark.primitives,
	 * spark.filters and two spark.components classes, Group and RichText, so no single
	 * package-prefix test covers it. The two RadialGradient entries have no constant of their own.
	 */
	String[] fxgClasses = { 
		"mx.graphics.BitmapFill",//$NON-NLS-1$
		"mx.graphics.GradientEntry",//$NON-NLS-1$
		"mx.graphics.LinearGradient",//$NON-NLS-1$
		"mx.graphics.LinearGradientStroke",//$NON-NLS-1$
		"mx.graphics.RadialGradient",//$NON-NLS-1$
		"mx.graphics.RadialGradientStroke",//$NON-NLS-1$
		"mx.graphics.SolidColor",//$NON-NLS-1$
		"mx.graphics.SolidColorStroke", //$NON-NLS-1$
		"mx.geom.Transform",//$NON-NLS-1$
		"spark.primitives.BitmapImage",//$NON-NLS-1$
		"spark.primitives.pathSegments.CloseSegment",//$NON-NLS-1$
		"spark.primitives.Ellipse",//$NON-NLS-1$
		"spark.components.Group",//$NON-NLS-1$
		"spark.primitives.Line",//$NON-NLS-1$
		"spark.primitives.pathSegments.LineSegment",//$NON-NLS-1$
		"spark.primitives.pathSegments.MoveSegment",//$NON-NLS-1$
		"spark.primitives.Path",//$NON-NLS-1$
		"spark.primitives.Rect",//$NON-NLS-1$
		"spark.components.RichText",//$NON-NLS-1$
		"flash.geom.Matrix",//$NON-NLS-1$
		"flash.geom.ColorTransform",//$NON-NLS-1$
		"spark.filters.DropShadowFilter",//$NON-NLS-1$
		"spark.filters.BlurFilter",//$NON-NLS-1$
		"spark.filters.BevelFilter",//$NON-NLS-1$
		"spark.filters.GradientBevelFilter",//$NON-NLS-1$
		"spark.filters.GlowFilter",//$NON-NLS-1$
		"spark.filters.GradientGlowFilter",//$NON-NLS-1$
		"spark.filters.ColorMatrixFilter",//$NON-NLS-1$
		"spark.filters.GlowFilter"//$NON-NLS-1$
	};
}
