/*
 * Defines one shared set of string names for component properties, styles, events, effect
 * parameters and FXG graphic attributes, so other code can compare or emit a name through a single
 * constant instead of a repeated literal. Each String field is a compile-time constant, so the
 * Java compiler copies its value into every class that reads it, and callers only see a changed
 * value after they are recompiled. Later constants hold enumerated attribute values such as blend
 * modes, alignments, scale modes and playback commands, and several of these share their string
 * with a key constant. Six arrays at the end group key names into FXG property, FXG attribute,
 * FXG2 non-text, FXG2 text, FXG2 allowed-value and geometry lists. Unlike the String fields, the
 * arrays are built when the interface is initialized.
 */
package com.adobe.flexbuilder.codemodel.common;

/**
 * Fields declared in an interface are implicitly public, static and final, so the written
 * modifiers change nothing. A class that implements this interface can use the constants without
 * the IPropertyConstants prefix.
 */
public interface IPropertyConstants
{
	/**
	 * The value is the one-letter string "a". It is listed in fxgAttributes and
	 * fxgGeometryProperties together with b, c, d, tx and ty.
	 */
	public static final String a = "a";
	
	public static final String accentColor = "accentColor";
	
	/**
	 * The name and value keep the same camel case. Matching with equals is case-sensitive, so
	 * "ActionBar" would not match this constant.
	 */
	public static final String actionBar = "actionBar";
	
	public static final String actionContent = "actionContent";
	
	public static final String actionGroup = "actionGroup";
	
	public static final String actionLayout = "actionLayout";
	
	public static final String activeNavigator = "activeNavigator";
	
	public static final String alignmentBaseline = "alignmentBaseline";
	
	public static final String alpha = "alpha";
	
	public static final String alphaFrom = "alphaFrom";

	/**
	 * This value repeats the constant name, like most fields here.
	 */
	public static final String alphaMultiplier = "alphaMultiplier";

	/**
	 * Listed in fxgAttributes beside alphaMultiplier and the red, green and blue multiplier and
	 * offset keys. The eight names form one group in that array.
	 */
	public static final String alphaOffset = "alphaOffset";

	public static final String alphaTo = "alphaTo";
	
	public static final String alternatingItemColors = "alternatingItemColors";
	
	public static final String angle = "angle";
	
	public static final String angleFrom = "angleFrom";

	public static final String angleTo = "angleTo";
	
	/**
	 * Each axis has its own From, To and By key. A string comparison against angleFrom never
	 * matches angleXFrom, so code handling rotation by axis has to test each variant.
	 */
	public static final String angleXFrom = "angleXFrom";
	
	public static final String angleYFrom = "angleYFrom";
	
	public static final String angleZFrom = "angleZFrom";
	
	public static final String angleXTo = "angleXTo";
	
	public static final String angleYTo = "angleYTo";
	
	public static final String angleZTo = "angleZTo";
	
	public static final String angleBy = "angleBy";
	
	public static final String angleXBy = "angleXBy";
	
	public static final String angleYBy = "angleYBy";
	
	public static final String angleZBy = "angleZBy";
	
	/**
	 * The key "application" differs from parentApplication and topLevelApplication, declared
	 * further down. Each is a separate string and none of them contains another as an equal value.
	 */
	public static final String application = "application";
	
	public static final String applicationDPI = "applicationDPI";
	
	public static final String arguments = "arguments";
	
	public static final String ascent = "ascent";
	
	public static final String auto = "auto";
	
	public static final String autoCenterProjection = "autoCenterProjection";
	
	public static final String autoCenterTransform = "autoCenterTransform";
	
	public static final String autoDrawBackground = "autoDrawBackground";
	
	public static final String autoLayout = "autoLayout";
	
	public static final String autoPlay = "autoPlay";
	
	public static final String autoRewind = "autoRewind";
	
	public static final String autoReverse = "autoReverse";
	
	public static final String args = "args";
	
	public static final String axis = "axis";
	
	public static final String b = "b";
	
	public static final String br = "br";
	
	public static final String backgroundAlpha = "backgroundAlpha";
	
	public static final String backgroundColor = "backgroundColor";
	
	/**
	 * Plural names such as backgroundGradientColors and backgroundGradientAlphas are distinct keys
	 * from backgroundColor and backgroundAlpha. Only the singular pair appears in
	 * fxg2TextContentAttributes, and neither pair is in fxgAttributes.
	 */
	public static final String backgroundGradientColors = "backgroundGradientColors";
	
	public static final String backgroundGradientAlphas = "backgroundGradientAlphas";
	
	public static final String backgroundImage = "backgroundImage";
	
	public static final String basedOn = "basedOn";
	
	public static final String baseline = "baseline";
	
	public static final String bitmapData = "bitmapData";

	public static final String blockProgression = "blockProgression";
	/**
	 * These three constants are values of blockProgression, not property names, and each value is
	 * a two-letter lowercase string. Only blockProgression itself appears in fxgAttributes.
	 */
	public static final String blockProgressionTB = "tb";
	public static final String blockProgressionRL = "rl";
	public static final String blockProgressionLR = "lr";

	/**
	 * Listed in fxg2TextContentAttributes but not in fxgAttributes, so a check against the older
	 * attribute list alone does not accept it.
	 */
	public static final String baselineShift = "baselineShift";
	
	public static final String blendMode = "blendMode";
	
	public static final String blendShader = "blendShader";
	
	public static final String blueMultiplier = "blueMultiplier";
	
	public static final String blueOffset = "blueOffset";
	
	public static final String blurX = "blurX";
	
	public static final String blurY = "blurY";
	
	public static final String blurXFrom = "blurXFrom";
	
	public static final String blurYFrom = "blurYFrom";
	
	public static final String blurXTo = "blurXTo";
	
	public static final String blurYTo = "blurYTo";
	
	public static final String bottom = "bottom";
	
	public static final String borderAlpha = "borderAlpha";
	
	public static final String borderColor = "borderColor";
	
	public static final String borderStyle = "borderStyle";
	
	public static final String borderThickness = "borderThickness";
	
	public static final String borderWeight = "borderWeight";
	
	public static final String borderVisible = "borderVisible";
	
	public static final String c = "c";
	
	public static final String caps = "caps";
	
	/**
	 * The value "center" equals textAlign_center. An equals comparison cannot tell whether a given
	 * string came from the key or from the alignment value.
	 */
	public static final String center = "center";
	
	/**
	 * The values "cff", "embedAsCFF" and "embeddedCFF" (declared lower down) are three different
	 * strings. Matching one does not match the others.
	 */
	public static final String cff = "cff";
	
	public static final String change = "change";
	
	public static final String children = "children";
	
	public static final String className = "className";
	
	public static final String close = "close";
	
	public static final String click = "click";
	
	public static final String clipAndEnableScrolling = "clipAndEnableScrolling";
	
	public static final String collapse = "collapse";
	
	public static final String columns = "columns";
	
	/**
	 * The value "color" is also held by blendMode_Color and blendMode_color. In fxgAttributes it
	 * sits in the gradient group.
	 */
	public static final String color = "color";
	
	public static final String colorFrom = "colorFrom";
	
	public static final String colorTo = "colorTo";
	
	public static final String content = "content";
	
	/**
	 * The numbered control-point keys spell the digit inside the name, for example "control1X".
	 * Code that builds these names by joining a prefix, a digit and an axis must produce exactly
	 * that order to match.
	 */
	public static final String control1X = "control1X";
	
	public static final String control1Y = "control1Y";
	
	public static final String control2X = "control2X";
	
	public static final String control2Y = "control2Y";
	
	public static final String controlBarContent = "controlBarContent";
	
	public static final String controlBarGroup = "controlBarGroup";
	
	public static final String controlBarLayout = "controlBarLayout";
	
	public static final String controlBarVisible = "controlBarVisible";
	
	public static final String complete = "complete";
	
	public static final String concurrency = "concurrency";
	
	public static final String constraintColumns = "constraintColumns";
	
	public static final String constraintRows = "constraintRows";
	
	public static final String cornerRadius = "cornerRadius";
		
	public static final String creationComplete = "creationComplete";
	
	public static final String currentState = "currentState";
	
	public static final String cx = "cx";
	
	public static final String cy = "cy";
	
	public static final String d = "d";
	
	/**
	 * Listed in fxgAttributes in the group for paths, next to winding. It is the same string
	 * whether a caller means path data or a list data item.
	 */
	public static final String data = "data";
	
	public static final String dataProvider = "dataProvider";
	
	public static final String decorator = "decorator";
	
	public static final String defaultPage = "defaultPage";
	
	public static final String depth = "depth";
	
	public static final String descent = "descent";
	
	public static final String designLayer = "designLayer";
	
	public static final String destination = "destination";
	
	public static final String direction = "direction";
	
	public static final String disabledAlpha = "disabledAlpha";
	
	public static final String disabledColor = "disabledColor";
	
	public static final String distance = "distance";
	
	public static final String document = "document";
	
	public static final String doubleClick = "doubleClick";
	
	public static final String doubleClickEnabled = "doubleClickEnabled";
	
	public static final String dragging = "dragging";
	
	public static final String dropShadowVisible = "dropShadowVisible";
	
	public static final String duration = "duration";
	
	public static final String easeInFraction = "easeInFraction";
	
	public static final String easeOutFraction = "easeOutFraction";
	
	public static final String easer = "easer";
	
	public static final String editable = "editable";
	
	public static final String effect = "effect";
	
	/**
	 * "enabled" is a plain key with no paired value constants. A boolean attribute written with it
	 * would compare against trueValue and falseValue, declared further down.
	 */
	public static final String enabled = "enabled";
	
	public static final String enter = "enter";
	
	public static final String entries = "entries";
	
	public static final String endpointURI = "endpointURI";
	
	public static final String embedAsCFF = "embedAsCFF";
	
	public static final String emphasized = "emphasized";
	
	public static final String errorString = "errorString";
	
	public static final String excludeFrom = "excludeFrom";
	
	public static final String explicitHeight = "explicitHeight";
	
	public static final String explicitMaxHeight = "explicitMaxHeight";
	
	public static final String explicitMaxWidth = "explicitMaxWidth";
	
	public static final String explicitMinHeight = "explicitMinHeight";
	
	public static final String explicitMinWidth = "explicitMinWidth";
	
	public static final String explicitWidth = "explicitWidth";
	
	public static final String exponent = "exponent";
	
	public static final String fault = "fault";
	
	/**
	 * Listed in fxgProperties, not in fxgAttributes. A name is therefore in at most one of those
	 * two arrays. Its own allowed values are not enumerated here, unlike fillMode's.
	 */
	public static final String fill = "fill";
	
	public static final String fillAlphas = "fillAlphas";
	
	public static final String fillColors = "fillColors";
	
	/**
	 * Its enumerated values are the fillMode_ constants further down: "scale", "repeat" and
	 * "clip". The key itself is listed in fxg2NonTextContentAttributes.
	 */
	public static final String fillMode = "fillMode";
	
	public static final String filters = "filters";
	
	public static final String firstView = "firstView";
	
	public static final String fixedThumbSize = "fixedThumbSize";
	
	/**
	 * Unlike the keys around it, the value is not the field name. The string here is
	 * "advancedAntiAliasing", so a text search for "flashType" in markup finds nothing that this
	 * constant matches.
	 */
	public static final String flashType = "advancedAntiAliasing";
	
	public static final String focalPointRatio = "focalPointRatio";
	
	public static final String focusedCell = "focusedCell";
	
	public static final String focusIn = "focusIn";
	
	public static final String focusOut = "focusOut";
	
	public static final String fontFamily = "fontFamily";
	
	public static final String fontLookup = "fontLookup";
	
	public static final String fontWeight = "fontWeight";
	
	public static final String fontStyle = "fontStyle";
	
	public static final String fontSize = "fontSize";
	
	public static final String format = "format";
	
	public static final String functionName = "functionName";
	
	public static final String fromState = "fromState";
	
	public static final String gap = "gap";
	
	public static final String greenMultiplier = "greenMultiplier";
	
	public static final String greenOffset = "greenOffset";
	
	public static final String group = "group";
	
	public static final String groupedColumns = "groupedColumns";
	
	public static final String groupName = "groupName";
	
	public static final String hasLayoutMatrix3D = "hasLayoutMatrix3D";
	
	public static final String headerColors = "headerColors";
	
	/**
	 * Listed in fxgAttributes in the primitives group and in fxgGeometryProperties. Both arrays
	 * give true for it in a membership check.
	 */
	public static final String height = "height";
	
	/**
	 * The max and min size keys here are distinct from the explicitMax and explicitMin keys above.
	 * For example, "maxHeight" and "explicitMaxHeight" never compare equal.
	 */
	public static final String maxDisplayedLines = "maxDisplayedLines";
	
	public static final String maxHeight = "maxHeight";
	
	public static final String maxWidth = "maxWidth";
	
	public static final String minHeight = "minHeight";
	
	public static final String minWidth = "minWidth";
	
	public static final String multiline = "multiline";
	
	public static final String muted = "muted";
	
	public static final String heightBy = "heightBy";
	
	public static final String heightFrom = "heightFrom";
	
	public static final String heightInLines = "heightInLines";
	
	public static final String heightTo = "heightTo";
	
	public static final String helpContent = "helpContent";
	
	public static final String helpContentGroup = "helpContentGroup";
	
	public static final String hideObject = "hideObject";
	
	public static final String hide = "hide";
	
	public static final String highlightAlpha = "highlightAlpha";
	
	public static final String highlightAlphas = "highlightAlphas";
	
	public static final String highlightColor = "highlightColor";
	
	public static final String horizontalAlign = "horizontalAlign";
	
	public static final String horizontalCenter = "horizontalCenter";
	
	public static final String horizontalGap = "horizontalGap";
	
	public static final String horizontalScrollPosition = "horizontalScrollPosition";
	
	public static final String href = "href";
	
	public static final String htmlText = "htmlText";
	
	public static final String icon = "icon";
	
	public static final String iconDisplay = "iconDisplay";
	
	public static final String iconField = "iconField";
	
	public static final String iconHeight = "iconHeight";
	
	public static final String iconPlaceholder = "iconPlaceholder";
	
	public static final String iconWidth = "iconWidth";
	
	public static final String id = "id";
	
	/**
	 * The value "implements" is a reserved Java keyword and cannot be a field name, so the field
	 * carries a suffix while the string keeps the bare word.
	 */
	public static final String implementsProperty = "implements";
	
	public static final String includeIn = "includeIn";
	
	public static final String includeInLayout = "includeInLayout";
	
	public static final String inheritingSyles = "inheritingSyles";
	
	public static final String initialized = "initialized";
	
	public static final String inner = "inner";
	
	public static final String interpolationMethod = "interpolationMethod";
	
	public static final String interruptionBehavior = "interruptionBehavior";

	public static final String itemRenderer = "itemRenderer";
	
	public static final String isEnum = "isEnum";
	
	public static final String isPopUp = "isPopUp";
	
	public static final String itemRendererFunction = "itemRendererFunction";
	
	/**
	 * Listed in fxgAttributes among the stroke properties together with caps, weight, pixelHinting
	 * and miterLimit.
	 */
	public static final String joints = "joints";
	
	public static final String kerning = "kerning";
	
	public static final String knockout = "knockout";
	
	public static final String label = "label";
	
	public static final String labelField = "labelField";
	
	public static final String labelFunction = "labelFunction";
	
	public static final String layerType = "layerType";
	
	public static final String layout = "layout";
	
	public static final String layoutDirection = "layoutDirection";
	
	public static final String layoutMatrix3D = "layoutMatrix3D";
	
	public static final String left = "left";

	/**
	 * The value is the three-letter "ltr", not "leftToRight". It is paired with rightToLeft, whose
	 * value is "rtl". Neither value equals the left or right key.
	 */
	public static final String leftToRight = "ltr";
	
	public static final String lineBreak = "lineBreak";
	
	public static final String lineHeight = "lineHeight";
	
	public static final String lineThrough = "lineThrough";

	/**
	 * The three link format keys appear in both fxgAttributes and fxg2TextContentAttributes. They
	 * are among the five names shared by those arrays, with href and target.
	 */
	public static final String linkNormalFormat = "linkNormalFormat";
	public static final String linkActiveFormat = "linkActiveFormat";
	public static final String linkHoverFormat = "linkHoverFormat";
	
	public static final String loadForCompatibility = "loadForCompatibility";
	
	public static final String locked = "locked";
	
	public static final String lowercaseToSmallCaps = "lowercaseToSmallCaps";
	
	/**
	 * luminosityClip and luminosityInvert appear in fxgAttributes and in
	 * fxg2NonTextContentAttributes. A membership test against either array accepts them.
	 */
	public static final String luminosityClip = "luminosityClip";
	
	public static final String luminosityInvert = "luminosityInvert";
	
	public static final String maintainAspectRatio = "maintainAspectRatio";
	
	public static final String maintainProjectionCenter = "maintainProjectionCenter";
	
	public static final String makeObjectsBindable = "makeObjectsBindable";
	
	public static final String marginBottom = "marginBottom";
	
	public static final String marginLeft = "marginLeft";
	
	public static final String marginRight = "marginRight";
	
	public static final String marginTop = "marginTop";
	
	/**
	 * Listed in fxgProperties. Its mask kind goes under a separate key, maskType, whose values
	 * include clipMask, alphaMask and maskType_luminosity.
	 */
	public static final String mask = "mask";
	
	public static final String maskType = "maskType";
	
	/**
	 * Listed in fxgProperties. The separate one- and two-letter keys a, b, c, d, tx and ty appear
	 * in fxgAttributes instead.
	 */
	public static final String matrix = "matrix";
	
	public static final String messageField = "messageField";
	
	public static final String method = "method";
	
	public static final String miterLimit = "miterLimit";
	
	public static final String motionPaths = "motionPaths";
	
	public static final String mouseChildren = "mouseChildren";
	
	public static final String mouseDown = "mouseDown";
	
	public static final String mouseEnabled = "mouseEnabled";
	
	public static final String mouseUp = "mouseUp";
	
	public static final String mxmlContent = "mxmlContent";
	
	public static final String mxmlContentFactory = "mxmlContentFactory";
	
	public static final String name = "name";
	
	public static final String navigationContent = "navigationContent";
	
	public static final String navigationGroup = "navigationGroup";
	
	public static final String navigationLayout = "navigationLayout";
	
	public static final String navigator = "navigator";
	
	public static final String navigators = "navigators";
	
	public static final String never = "never";
	
	public static final String nestLevel = "nestLevel";
	
	/**
	 * The value "none" is also held by scaleMode_none and breakOpportunity_none. An equals test
	 * cannot tell which list a given "none" came from.
	 */
	public static final String none = "none";
	
	public static final String nonInheritingSyles = "nonInheritingSyles";
	
	/**
	 * "off", "on" and "auto" are plain value strings rather than attribute names. They appear in
	 * none of the arrays at the end of the interface.
	 */
	public static final String off = "off";
	
	public static final String on = "on";
	
	public static final String opaqueBackground = "opaqueBackground";
	
	public static final String open = "open";
	
	public static final String operation = "operation";
	
	public static final String overrides = "overrides";
	
	public static final String owner = "owner";
	
	public static final String p = "p";
	
	public static final String paddingBottom = "paddingBottom";
	
	public static final String paddingLeft = "paddingLeft";
	
	public static final String paddingRight = "paddingRight";
	
	public static final String paddingTop = "paddingTop";
	
	public static final String pageHeight = "pageHeight";
	
	public static final String pageWidth = "pageWidth";
	
	public static final String paragraphEndIndent = "paragraphEndIndent";

	public static final String paragraphSpaceAfter = "paragraphSpaceAfter";

	public static final String paragraphSpaceBefore = "paragraphSpaceBefore";

	public static final String paragraphStartIndent = "paragraphStartIndent";
	
	public static final String parentApplication = "parentApplication";
	
	public static final String pause = "pause";
	
	public static final String percentHeight = "percentHeight";
	
	public static final String percentWidth = "percentWidth";
	
	public static final String pixelHinting = "pixelHinting";
	
	public static final String play = "play";
	
	/**
	 * "position" appears in no array here. It is matched only where other code names this constant
	 * directly.
	 */
	public static final String position = "position";
	
	public static final String postLayoutTransformOffsets = "postLayoutTransformOffsets";
	
	public static final String postScriptName = "postScriptName";
	
	public static final String preserve = "preserve";
	
	public static final String prompt = "prompt";
	
	public static final String promptDisplay = "promptDisplay";
	
	public static final String property = "property";
	
	public static final String quality = "quality";
	
	public static final String radiusX = "radiusX";
	
	public static final String radiusY = "radiusY";
	
	/**
	 * Listed in fxgAttributes in the gradient group with repeat, color, spreadMethod,
	 * interpolationMethod and focalPointRatio.
	 */
	public static final String ratio = "ratio";
	
	public static final String rawSource = "rawSource";
	
	public static final String redMultiplier = "redMultiplier";
	
	public static final String removedFromStage = "removedFromStage";
	
	public static final String ready = "ready";
	
	public static final String redOffset = "redOffset";
	
	public static final String relativeTo = "relativeTo";
	
	/**
	 * The value "repeat" equals fillMode_repeat. It is listed in fxgAttributes as a gradient key.
	 */
	public static final String repeat = "repeat";
	
	public static final String repeatCount = "repeatCount";
	
	public static final String repeatDelay = "repeatDelay";
	
	public static final String repeater = "repeater";
	
	public static final String repeaters = "repeaters";
	
	public static final String request = "request";
	
	public static final String resizeMode = "resizeMode";
	
	public static final String result = "result";
	
	public static final String resultFormat = "resultFormat";
	
	public static final String right = "right";

	/**
	 * The value is "rtl", the counterpart of leftToRight's "ltr". A comparison against the right
	 * key's value "right" does not match it.
	 */
	public static final String rightToLeft = "rtl";
	
	public static final String rollOut = "rollOut";
	
	public static final String rollOver = "rollOver";
	
	public static final String rotation = "rotation";
	
	public static final String rotationPt = "rotationPt";
	
	public static final String rotationPtX = "rotationPtX";
	
	public static final String rotationPtY = "rotationPtY";
	
	public static final String rotationX = "rotationX";
	
	public static final String rotationY = "rotationY";
	
	public static final String rotationZ = "rotationZ";
	
	/**
	 * "scale9Grid" is one key. The four scaleGrid keys that follow are separate, and only those
	 * four are listed in fxgAttributes.
	 */
	public static final String scale9Grid = "scale9Grid";
	
	public static final String scaleGridBottom = "scaleGridBottom";
	
	public static final String scaleGridLeft = "scaleGridLeft";
	
	public static final String scaleGridRight = "scaleGridRight";
	
	public static final String scaleGridTop = "scaleGridTop";
	
	/**
	 * Its values are the four scaleMode_ constants further down. The key is listed in
	 * fxgAttributes.
	 */
	public static final String scaleMode = "scaleMode";
	
	public static final String scaleX = "scaleX";
	
	public static final String scaleY = "scaleY";
	
	public static final String scaleZ = "scaleZ";
	
	public static final String scrollRect = "scrollRect";	
	
	/**
	 * The value "selected" equals state_selected. An equals comparison gives the same result for
	 * either constant.
	 */
	public static final String selected = "selected";
	
	public static final String selectedIndex = "selectedIndex";
	
	public static final String selectionChanged = "selectionChanged";
	
	public static final String segments = "segments";
	
	public static final String series = "series";
	
	public static final String setPropertyIsEnumerable = "setPropertyIsEnumerable";
	
	public static final String shadowAlpha = "shadowAlpha";
	
	public static final String shadowColor = "shadowColor";
	
	public static final String showBusyCursor = "showBusyCursor";
	
	public static final String showStatusBar = "showStatusBar";
	
	public static final String skew = "skew";
	
	public static final String skinClass = "skinClass";
	
	public static final String skinFactory = "skinFactory";
	
	public static final String smallCaps = "smallCaps";
	
	public static final String smooth = "smooth";
	
	public static final String smoothingQuality = "smoothingQuality";
	
	public static final String smoothBitmapContent = "smoothBitmapContent";
	
	public static final String source = "source";
	
	public static final String span = "span";
	
	public static final String spreadMethod = "spreadMethod";
	
	public static final String src = "src";
	
	public static final String states = "states";
	
	public static final String stateGroups = "stateGroups";
	
	public static final String startDelay = "startDelay";
	
	public static final String strength = "strength";
	
	public static final String stroke = "stroke";
	
	public static final String strokeColor = "strokeColor";
	
	public static final String strokeWidth = "strokeWidth";
	
	/**
	 * The value "stop" is shared by interruptionBehavior_stop, stopSWF and stopVideo. In a switch
	 * on a String only one of these can be used as a case label; a second one is a duplicate label
	 * and does not compile.
	 */
	public static final String stop = "stop";
	
	public static final String styleName = "styleName";
	
	public static final String styleDeclaration = "styleDeclaration";
	
	public static final String superscript = "superscript";
	
	public static final String subscript = "subscript";
	
	/**
	 * Listed with href in both fxgAttributes and fxg2TextContentAttributes.
	 */
	public static final String target = "target";
	
	public static final String targets = "targets";
	
	public static final String targetFactory = "targetFactory";
	
	public static final String text = "text";
	
	public static final String textAlign = "textAlign";
	
	public static final String textAlignLast = "textAlignLast";
	
	public static final String textAlpha = "textAlpha";
	
	public static final String textDisplay = "textDisplay";
	
	public static final String textDecoration = "textDecoration";
	
	public static final String textFlow = "textFlow";

	public static final String textIndent = "textIndent";
	
	public static final String textRollOverColor = "textRollOverColor";
	
	/**
	 * Its values are textRotation_Auto and textRotation_270, declared further down. The key is
	 * listed in fxg2TextContentAttributes only.
	 */
	public static final String textRotation = "textRotation";
	
	public static final String textSelectedColor = "textSelectedColor";
	
	public static final String themeColor = "themeColor";
	
	public static final String title = "title";
	
	public static final String titleContent = "titleContent";
	
	public static final String titleGroup = "titleGroup";
	
	public static final String titleLayout = "titleLayout";
	
	public static final String tooltip = "tooltip";
	
	public static final String top = "top";
	
	public static final String topLevelApplication = "topLevelApplication";
	
	public static final String toState = "toState";
	
	/**
	 * Java lets a field share a name with a method, so IPropertyConstants.toString without
	 * parentheses reads this String. The same holds for valueOf further down.
	 */
	public static final String toString = "toString";
	
	public static final String trackColors = "trackColors";
	
	public static final String tracking = "tracking";

	/**
	 * trackingLeft and trackingRight are listed only in fxg2TextContentAttributes. The plain
	 * tracking key is listed in fxgAttributes.
	 */
	public static final String trackingLeft = "trackingLeft";
	public static final String trackingRight = "trackingRight";
	
	public static final String transform = "transform";
	
	public static final String transformX = "transformX";
	
	public static final String transformY = "transformY";
	
	public static final String transformZ = "transformZ";
	
	public static final String transitions = "transitions";
	
	public static final String trustContent = "trustContent";
	
	public static final String tx = "tx";
	
	public static final String ty = "ty";
	
	/**
	 * Listed in fxgAttributes in the filter group after shadowColor, although the string "type" is
	 * generic.
	 */
	public static final String type = "type";
	
	public static final String underline = "underline";
	
	public static final String unicodeRange = "unicodeRange";
	
	public static final String updateCompletePendingFlag = "updateCompletePendingFlag";
	
	public static final String uppercase = "uppercase";
	
	public static final String url = "url";
	
	public static final String useDominantBaseline = "useDominantBaseline";
	
	public static final String useVirtualLayout = "useVirtualLayout";
	
	public static final String userLabel = "userLabel";
	
	/**
	 * value, valueBy, valueFrom and valueTo are four distinct keys. A caller handling one of them
	 * does not match the others by equals.
	 */
	public static final String value = "value";
	
	public static final String valueBy = "valueBy";
	
	public static final String valueFrom = "valueFrom";
	
	public static final String valueTo = "valueTo";
	
	public static final String valueOf = "valueOf";
	
	public static final String version = "version";
	
	public static final String verticalAlign = "verticalAlign";
	
	public static final String verticalCenter = "verticalCenter";
	
	public static final String verticalGap = "verticalGap";
	
	public static final String verticalScrollPosition = "verticalScrollPosition";
	
	public static final String viewHeight = "viewHeight";
	
	public static final String viewWidth = "viewWidth";
	
	public static final String viewport = "viewport";
	
	public static final String visible = "visible";
	
	public static final String volume = "volume";
	
	public static final String weight = "weight";
	
	public static final String whiteSpaceCollapse = "whiteSpaceCollapse";
	
	public static final String width = "width";
	
	public static final String widthBy = "widthBy";
	
	public static final String widthFrom = "widthFrom";
	
	public static final String widthInChars = "widthInChars";
	
	public static final String widthTo = "widthTo";
	
	/**
	 * Listed in fxgAttributes with data in the group for paths.
	 */
	public static final String winding = "winding";
	
	/**
	 * x and y are in fxgAttributes and fxgGeometryProperties. Their From and To variants are only
	 * in fxgAttributes, and the By variants are in neither array.
	 */
	public static final String x = "x";
	
	public static final String xBy = "xBy";
	
	public static final String xFrom = "xFrom";
	
	public static final String xTo = "xTo";
	
	public static final String y = "y";
	
	public static final String yBy = "yBy";
	
	public static final String yFrom = "yFrom";
	
	public static final String yTo = "yTo";
	
	/**
	 * z, zBy, zFrom and zTo appear in none of the arrays here, unlike x and y.
	 */
	public static final String z = "z";
	
	public static final String zBy = "zBy";
	
	public static final String zFrom = "zFrom";
	
	public static final String zTo = "zTo";
	
	public static final String absolute = "absolute";
	
	/**
	 * The value is the three-letter text, which equals Double.toString(Double.NaN). A parsed
	 * double can therefore be checked against it only by comparing strings or by Double.isNaN.
	 */
	public static final String NaN = "NaN";
	
	/**
	 * The value carries a trailing percent sign. Parsing it as a number fails unless the sign is
	 * removed first; without the sign the numeric part is 100.
	 */
	public static final String percent100 = "100%";
	
	/**
	 * "immediate" and "deferred" are two value strings. Neither is listed in any array here.
	 */
	public static final String immediate = "immediate";

	public static final String deferred = "deferred";
	
	public static final String bold = "bold";
	
	public static final String embeddedCFF = "embeddedCFF";
	
	public static final String italic = "italic";

	/**
	 * The value "normal" is shared by state_normal and blendMode_normal.
	 */
	public static final String normal = "normal";
	
	public static final String frameRate = "frameRate";
	
	public static final String pageTitle = "pageTitle";
	
	public static final String preloader = "preloader";
	
	public static final String scriptRecursionLimit = "scriptRecursionLimit";

	public static final String usePreloader = "usePreloader";

	public static final String preloaderChromeColor = "preloaderChromeColor";

	/**
	 * The field name differs from its value "clip", which equals fillMode_clip.
	 */
	public static final String clipMask = "clip";
	
	/**
	 * The value "alpha" equals the alpha key itself. A lone "alpha" string cannot show whether it
	 * names the property or a mask kind.
	 */
	public static final String alphaMask = "alpha";
	
	/**
	 * Constants named key_value hold the allowed values of one key. resizeMode_scale has the value
	 * "scale", the same as fillMode_scale.
	 */
	public static final String resizeMode_scale = "scale";
	public static final String resizeMode_noScale = "noScale";

	public static final String fillMode_scale = "scale";
	public static final String fillMode_repeat = "repeat";
	public static final String fillMode_clip = "clip";
	
	/**
	 * These four values equal left, right, center and justify respectively. For example,
	 * textAlign_left.equals(left) is true.
	 */
	public static final String textAlign_left = "left";
	public static final String textAlign_right = "right";
	public static final String textAlign_center = "center";
	public static final String textAlign_justify = "justify";

	/**
	 * scaleMode_none equals none. The other three values have no matching key constant.
	 */
	public static final String scaleMode_none = "none";
	public static final String scaleMode_stretch = "stretch";
	public static final String scaleMode_letterbox = "letterbox";
	public static final String scaleMode_zoom = "zoom";

	/**
	 * textRotation_Auto holds "auto", the same value as auto and blendMode_auto. textRotation_270
	 * holds "rotate270", which is not a bare number.
	 */
	public static final String textRotation_Auto = "auto";
	public static final String textRotation_270 = "rotate270";
	
	public static final String middle = "middle";
	
	/**
	 * The value "justify" equals textAlign_justify.
	 */
	public static final String justify = "justify";
	
	/**
	 * The values are lowercase, so they equal the output of String.valueOf(true) and
	 * String.valueOf(false). A differently capitalised "True" does not equal either by equals.
	 */
	public static final String trueValue = "true";
	public static final String falseValue = "false";
	public static final String yesValue = "yes";
	
	/**
	 * These two values are the allowed strings for interruptionBehavior. interruptionBehavior_stop
	 * has the same value as stop.
	 */
	public static final String interruptionBehavior_end = "end";
	public static final String interruptionBehavior_stop = "stop";
	
	/**
	 * The eighteen capitalised blendMode_ constants hold lowercase values. Eight of those values
	 * are held again by the lowercase-named group further down, for example blendMode_ColorBurn
	 * and blendMode_colorburn are both "colorburn".
	 */
	public static final String blendMode_Darken = "darken";
	public static final String blendMode_Multiply = "multiply";
	public static final String blendMode_ColorBurn = "colorburn";
	public static final String blendMode_Lighten = "lighten";
	public static final String blendMode_Screen = "screen";
	public static final String blendMode_ColorDodge = "colordodge";
	public static final String blendMode_Add = "add";
	public static final String blendMode_Overlay = "overlay";
	public static final String blendMode_Softlight = "softlight";
	public static final String blendMode_Hardlight = "hardlight";
	public static final String blendMode_Difference = "difference";
	public static final String blendMode_Exclusion = "exclusion";
	public static final String blendMode_Subtract = "subtract";
	public static final String blendMode_Hue = "hue";
	public static final String blendMode_Saturation = "saturation";
	public static final String blendMode_Color = "color";
	public static final String blendMode_Luminosity = "luminosity";
	public static final String blendMode_Layer = "layer";
	
	/**
	 * The three keys differ only in their digits. Each is a separate string, so none matches
	 * source or another of the three.
	 */
	public static final String source160dpi = "source160dpi" ;
	public static final String source240dpi = "source240dpi" ;
	public static final String source320dpi = "source320dpi" ;
	
	public static final String fixed = "fixed";
	
	/**
	 * These names and those up to track appear in no array in this interface.
	 */
	public static final String contentGroup = "contentGroup";
	
	public static final String dataGroup = "dataGroup";
	
	public static final String decrementButton = "decrementButton";
	
	public static final String incrementButton = "incrementButton";
	
	public static final String labelDisplay = "labelDisplay";
	
	public static final String thumb = "thumb";
	
	public static final String track = "track";
	
	/**
	 * These three values are "normal", "hovered" and "selected". The first and last equal normal
	 * and selected, so only "hovered" is unique to this group.
	 */
	public static final String state_normal = "normal";
	public static final String state_hovered = "hovered";
	public static final String state_selected = "selected";

	/**
	 * The color style keys from here to focusColor appear in no array in this interface.
	 */
	public static final String chromeColor = "chromeColor";

	public static final String contentBackgroundAlpha = "contentBackgroundAlpha";

	public static final String contentBackgroundColor = "contentBackgroundColor";

    public static final String symbolColor = "symbolColor";
    
	public static final String rollOverColor = "rollOverColor";
	public static final String selectionColor = "selectionColor";
	public static final String focusColor = "focusColor";
	/**
	 * itemCreationPolicy and itemDestructionPolicy have no enumerated value constants here.
	 * immediate and deferred are the only plain value strings nearby that a caller could compare
	 * them with.
	 */
	public static final String itemCreationPolicy = "itemCreationPolicy";
	public static final String itemDestructionPolicy = "itemDestructionPolicy";
	
	/**
	 * Each layout_ constant holds the same string as a plain key: layout_gap equals gap,
	 * layout_verticalAlign equals verticalAlign, and so on. layout_orientation has no plain
	 * counterpart, and its values are the orientation_ constants.
	 */
	public static final String layout_gap = "gap";
	public static final String layout_verticalGap = "verticalGap";
	public static final String layout_horizontalGap = "horizontalGap";
	public static final String layout_orientation = "orientation";
	
	public static final String layout_paddingLeft = "paddingLeft";
	public static final String layout_paddingRight = "paddingRight";
	public static final String layout_paddingBottom = "paddingBottom";
	public static final String layout_paddingTop = "paddingTop";
	
	/**
	 * The requested row and column counts and the row height keys are used only through these
	 * layout_ names. layout_columnWidth equals columnWidth, declared further down.
	 */
	public static final String layout_requestedRowCount = "requestedRowCount";
	public static final String layout_requestedColumnCount = "requestedColumnCount";
	public static final String layout_rowHeight = "rowHeight";
	public static final String layout_variableRowHeight = "variableRowHeight";
	public static final String layout_horizontalAlign = "horizontalAlign";
	public static final String layout_verticalAlign = "verticalAlign";
	public static final String layout_columnWidth = "columnWidth";
    public static final String layout_variableColumnWidth = "variableColumnWidth";
	
	/**
	 * These are the two values of layout_orientation: "portrait" and "landscape".
	 */
	public static final String orientation_portrait = "portrait";
	public static final String orientation_landscape = "landscape";
	
	/**
	 * manageBounds, resizable, previewWidth and previewHeight appear in no array here.
	 */
	public static final String manageBounds = "manageBounds";
	public static final String resizable = "resizable";
	public static final String previewWidth = "previewWidth";
	public static final String previewHeight = "previewHeight";
	
	public static final String normalize = "normalize";
	public static final String fxgLibraryItem = "fxgLibraryItem";
	
	/**
	 * playSWF and playVideo both equal play; stopSWF and stopVideo equal stop; pauseVideo equals
	 * pause. Only the gotoAnd values are unique. In one String switch only one constant per value
	 * may be a case label.
	 */
	public static final String playSWF = "play";
	public static final String stopSWF = "stop";
	public static final String gotoAndPlaySWF = "gotoAndPlay";
	public static final String gotoAndStopSWF = "gotoAndStop";

	public static final String playVideo = "play";	
	public static final String stopVideo = "stop";
	public static final String pauseVideo = "pause";
	
	//FXG2 attributes
	public static final String topLeftRadiusX = "topLeftRadiusX";
	/**
	 * All eight corner radius keys are listed in fxg2NonTextContentAttributes. None of them
	 * appears in fxgAttributes.
	 */
	public static final String topLeftRadiusY = "topLeftRadiusY";
	public static final String topRightRadiusX = "topRightRadiusX";
	public static final String topRightRadiusY = "topRightRadiusY";
	public static final String bottomLeftRadiusX = "bottomLeftRadiusX";
	public static final String bottomLeftRadiusY = "bottomLeftRadiusY";
	public static final String bottomRightRadiusX = "bottomRightRadiusX";
	public static final String bottomRightRadiusY = "bottomRightRadiusY";
	
	/**
	 * The column keys and firstBaselineOffset belong to fxg2NonTextContentAttributes. The keys
	 * from breakOpportunity to decimalAlignmentToken belong to fxg2TextContentAttributes.
	 */
	public static final String columnGap = "columnGap";
	public static final String columnCount = "columnCount";
	public static final String columnWidth = "columnWidth";
	public static final String firstBaselineOffset = "firstBaselineOffset";
	public static final String breakOpportunity = "breakOpportunity";
	public static final String digitCase = "digitCase";
	public static final String digitWidth = "digitWidth";
	public static final String dominantBaseline = "dominantBaseline";
	public static final String ligatureLevel = "ligatureLevel";
	public static final String locale = "locale";
	public static final String typographicCase = "typographicCase";
	public static final String justificationRule = "justificationRule";
	public static final String justificationStyle = "justificationStyle";
	public static final String textJustify = "textJustify";
	public static final String leadingModel = "leadingModel";
	public static final String tabStops = "tabStops";
	public static final String decimalAlignmentToken = "decimalAlignmentToken";
	
	
	/**
	 * These lowercase blend modes are the values in the first row of fxg2AttributeValues, except
	 * blendMode_normal, which that row leaves out. Index 0 of the row is blendMode and indices 1
	 * to 9 hold the nine values.
	 */
	public static final String blendMode_auto = "auto";
	public static final String blendMode_colordodge = "colordodge";
	public static final String blendMode_colorburn = "colorburn";
	public static final String blendMode_exclusion = "exclusion";
	public static final String blendMode_softlight = "softlight";
	public static final String blendMode_hue = "hue";
	public static final String blendMode_normal = "normal";
	public static final String blendMode_saturation = "saturation";
	public static final String blendMode_color = "color";
	public static final String blendMode_luminosity = "luminosity";
	
	/**
	 * This is the only value in the second row of fxg2AttributeValues. That row has length 2, with
	 * maskType at index 0 and this value at index 1. The string equals blendMode_luminosity.
	 */
	public static final String maskType_luminosity = "luminosity";
	
	/**
	 * The value "none" equals none and scaleMode_none. It appears in no array here.
	 */
	public static final String breakOpportunity_none = "none";
	
	/**
	 * Arrays are not compile-time constants, so reading one of them initializes the interface,
	 * while reading a String field does not. The eight names here never appear in fxgAttributes,
	 * so each name is in at most one of the two arrays.
	 */
	static final public String[] fxgProperties = {IPropertyConstants.mask, IPropertyConstants.transform, IPropertyConstants.filters, IPropertyConstants.matrix, IPropertyConstants.fill, IPropertyConstants.stroke, IPropertyConstants.entries, IPropertyConstants.content};
	
	/**
	 * The array contains no name twice. Each entry of fxgGeometryProperties is also here, as are
	 * blendMode and maskType, which head the rows of fxg2AttributeValues.
	 */
	static final public String[] fxgAttributes = {// Rendering properties
		IPropertyConstants.a, IPropertyConstants.b, IPropertyConstants.c, IPropertyConstants.d, IPropertyConstants.tx, IPropertyConstants.ty, 
		IPropertyConstants.alphaMultiplier,IPropertyConstants.redMultiplier,IPropertyConstants.greenMultiplier,IPropertyConstants.blueMultiplier,IPropertyConstants.alphaOffset,
		IPropertyConstants.redOffset, IPropertyConstants.greenOffset, IPropertyConstants.blueOffset, IPropertyConstants.rotation,
		IPropertyConstants.scaleX, IPropertyConstants.scaleY, IPropertyConstants.x, IPropertyConstants.y, IPropertyConstants.blendMode, IPropertyConstants.alpha,
		IPropertyConstants.id, IPropertyConstants.maskType, IPropertyConstants.luminosityClip, IPropertyConstants.luminosityInvert, 
		// Common visual properties
		IPropertyConstants.visible, 
		// Scaling properties
		IPropertyConstants.scaleGridLeft,IPropertyConstants.scaleGridRight,
		IPropertyConstants.scaleGridTop,IPropertyConstants.scaleGridBottom,
		// Gradient properties
		IPropertyConstants.repeat, IPropertyConstants.color, IPropertyConstants.ratio, IPropertyConstants.spreadMethod, IPropertyConstants.interpolationMethod, IPropertyConstants.focalPointRatio,
		// Scale mode
		IPropertyConstants.scaleMode,
		// Stroke properties
		IPropertyConstants.caps,
		IPropertyConstants.weight,
		IPropertyConstants.pixelHinting,
		IPropertyConstants.joints,
		IPropertyConstants.miterLimit,
		
		// For primitives
		IPropertyConstants.width,IPropertyConstants.height,IPropertyConstants.radiusX,IPropertyConstants.radiusY,IPropertyConstants.xFrom,IPropertyConstants.xTo,IPropertyConstants.yFrom,IPropertyConstants.yTo,
		// For paths
		IPropertyConstants.winding,IPropertyConstants.data,
		// For BitMapImage
		IPropertyConstants.angle,
		// For filters
		IPropertyConstants.blurX,IPropertyConstants.blurY,IPropertyConstants.distance,IPropertyConstants.hideObject,IPropertyConstants.inner,IPropertyConstants.knockout,IPropertyConstants.quality,IPropertyConstants.strength,
		IPropertyConstants.highlightAlpha,IPropertyConstants.highlightColor,IPropertyConstants.shadowAlpha,IPropertyConstants.shadowColor,IPropertyConstants.type,
		
		//for Text Layout Framework
		IPropertyConstants.paddingLeft,IPropertyConstants.paddingRight,IPropertyConstants.paddingTop,IPropertyConstants.paddingBottom,		 
		IPropertyConstants.fontFamily,IPropertyConstants.fontSize,IPropertyConstants.fontStyle,IPropertyConstants.fontWeight,IPropertyConstants.lineHeight,
		IPropertyConstants.textDecoration,IPropertyConstants.whiteSpaceCollapse,IPropertyConstants.lineBreak,IPropertyConstants.tracking,IPropertyConstants.kerning,
		IPropertyConstants.textAlpha,IPropertyConstants.textAlign,IPropertyConstants.textAlignLast,IPropertyConstants.textIndent,IPropertyConstants.marginLeft,IPropertyConstants.marginRight,IPropertyConstants.marginTop,
		IPropertyConstants.marginBottom,IPropertyConstants.direction,IPropertyConstants.blockProgression,IPropertyConstants.lineThrough,
	        IPropertyConstants.href,IPropertyConstants.target,IPropertyConstants.linkNormalFormat,IPropertyConstants.linkHoverFormat,IPropertyConstants.linkActiveFormat						
	};
	
	/**
	 * Holds seventeen names, among them lineBreak, luminosityClip and luminosityInvert, which also
	 * appear in fxgAttributes. It has no name in common with fxg2TextContentAttributes.
	 */
	static final public String[] fxg2NonTextContentAttributes = {
		                    //For Path
						IPropertyConstants.topLeftRadiusX, IPropertyConstants.topLeftRadiusY, IPropertyConstants.topRightRadiusX, IPropertyConstants.topRightRadiusY,
						IPropertyConstants.bottomLeftRadiusX, IPropertyConstants.bottomLeftRadiusY, IPropertyConstants.bottomRightRadiusX, IPropertyConstants.bottomRightRadiusY,
						//For TextFlow
						IPropertyConstants.lineBreak, 
						//For SpanContainer
						IPropertyConstants.columnGap, IPropertyConstants.columnCount, IPropertyConstants.columnWidth, IPropertyConstants.firstBaselineOffset,
						IPropertyConstants.verticalAlign,
						//For SpanContainer and Spans
						IPropertyConstants.fillMode,
						//For Spans
						IPropertyConstants.luminosityClip, IPropertyConstants.luminosityInvert
						};
	
	/**
	 * Shares only href, target and the three link format keys with fxgAttributes. It shares
	 * nothing with fxg2NonTextContentAttributes, so a name is never in both FXG2 lists.
	 */
	static final public String[] fxg2TextContentAttributes = {
		                   //For Paragraph and Spans							
						IPropertyConstants.backgroundAlpha, IPropertyConstants.backgroundColor, IPropertyConstants.baselineShift,
						IPropertyConstants.breakOpportunity, IPropertyConstants.digitCase, IPropertyConstants.digitWidth,
						   //For Paragraphs
						IPropertyConstants.dominantBaseline, IPropertyConstants.alignmentBaseline,IPropertyConstants.ligatureLevel, IPropertyConstants.locale,
						IPropertyConstants.typographicCase, IPropertyConstants.textRotation, IPropertyConstants.trackingLeft, IPropertyConstants.trackingRight,						
						IPropertyConstants.paragraphStartIndent, IPropertyConstants.paragraphEndIndent, IPropertyConstants.paragraphSpaceBefore, IPropertyConstants.paragraphSpaceAfter,
						IPropertyConstants.justificationRule, IPropertyConstants.justificationStyle, IPropertyConstants.textJustify,
                                       IPropertyConstants.leadingModel, IPropertyConstants.tabStops, IPropertyConstants.decimalAlignmentToken,
						//For SpanElement 
						IPropertyConstants.href, IPropertyConstants.target, 	IPropertyConstants.linkNormalFormat, IPropertyConstants.linkHoverFormat,IPropertyConstants.linkActiveFormat						};
	
	// Each row: an attribute name followed by its FXG2 values
	static final public String[][] fxg2AttributeValues = {{           IPropertyConstants.blendMode,  IPropertyConstants.blendMode_auto,
		                                                    IPropertyConstants.blendMode_colordodge, IPropertyConstants.blendMode_colorburn,
		                                                    IPropertyConstants.blendMode_exclusion, IPropertyConstants.blendMode_softlight,
		                                                    IPropertyConstants.blendMode_hue, IPropertyConstants.blendMode_saturation,
		                                                    IPropertyConstants.blendMode_color, IPropertyConstants.blendMode_luminosity},
			                                         
			                                         {IPropertyConstants.maskType,IPropertyConstants.maskType_luminosity }	                                                    
		                                                    
		                                                    
		                                                    };
	/**
	 * Holds thirteen names, and each one is also in fxgAttributes. A name that passes this check
	 * therefore also passes a membership check on that larger array.
	 */
	static final public String[] fxgGeometryProperties = {IPropertyConstants.x, IPropertyConstants.y, IPropertyConstants.width, IPropertyConstants.height, IPropertyConstants.rotation, IPropertyConstants.scaleX, IPropertyConstants.scaleY, IPropertyConstants.a, IPropertyConstants.b, IPropertyConstants.c, IPropertyConstants.d, IPropertyConstants.tx, IPropertyConstants.ty};
}
