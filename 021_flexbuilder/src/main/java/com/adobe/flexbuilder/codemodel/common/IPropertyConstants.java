/*
 * Holds String constants for property names and a few property values, so code can name a property
 * through a constant instead of a literal. Fields of an interface are implicitly public, static
 * and final, so the modifiers here add nothing. Each field is a compile-time constant that Java
 * copies into every class that reads it, so after changing a value, recompile those classes too.
 * Most identifiers equal their values; implementsProperty and percent100 are the exceptions.
 */
package com.adobe.flexbuilder.codemodel.common;

/**
 * A class that implements this interface sees every constant by its simple name, and short names
 * such as x, y, id, name and text are easily hidden there by a field or local variable of the same
 * name, which then wins over the constant.
 */
public interface IPropertyConstants {


    // property names
    static final String alpha = "alpha";
    static final String application = "application";
    static final String arguments = "arguments";
    static final String backgroundAlpha = "backgroundAlpha";
    static final String backgroundColor = "backgroundColor";
    static final String backgroundGradientColors = "backgroundGradientColors";
    static final String backgroundGradientAlphas = "backgroundGradientAlphas";
    static final String backgroundImage = "backgroundImage";
    static final String bottom = "bottom";
    static final String borderColor = "borderColor";
    static final String borderStyle = "borderStyle";
    static final String borderThickness = "borderThickness";
    static final String children = "children";
    static final String columns = "columns";
    static final String color = "color";
    static final String concurrency = "concurrency";
    static final String cornerRadius = "cornerRadius";
    static final String currentState = "currentState";
    static final String dataProvider = "dataProvider";
    static final String destination = "destination";
    static final String endpointURI = "endpointURI";
    static final String fault = "fault";
    static final String fillAlphas = "fillAlphas";
    static final String fillColors = "fillColors";
    static final String focusedCell = "focusedCell";
    static final String fontFamily = "fontFamily";
    static final String fontWeight = "fontWeight";
    static final String fontStyle = "fontStyle";
    static final String fontSize = "fontSize";
    static final String format = "format";
    static final String height = "height";
    static final String highlightAlphas = "highlightAlphas";
    static final String horizontalCenter = "horizontalCenter";
    static final String htmlText = "htmlText";
    static final String id = "id";
    static final String icon = "icon";
    /**
     * The identifier differs from its value because implements is a reserved word in Java and
     * cannot name a field.
     */
    static final String implementsProperty = "implements";
    static final String label = "label";
    static final String layout = "layout";
    static final String left = "left";
    static final String makeObjectsBindable = "makeObjectsBindable";
    static final String method = "method";
    static final String name = "name";
    static final String operation = "operation";
    static final String overrides = "overrides";
    static final String percentHeight = "percentHeight";
    static final String percentWidth = "percentWidth";
    static final String position = "position";
    static final String relativeTo = "relativeTo";
    static final String request = "request";
    static final String result = "result";
    static final String resultFormat = "resultFormat";
    static final String right = "right";
    static final String selectedIndex = "selectedIndex";
    static final String series = "series";
    static final String showBusyCursor = "showBusyCursor";
    static final String source = "source";
    static final String states = "states";
    static final String strokeColor = "strokeColor";
    static final String strokeWidth = "strokeWidth";
    static final String styleName = "styleName";
    static final String target = "target";
    static final String targetFactory = "targetFactory";
    static final String text = "text";
    static final String textAlign = "textAlign";
    static final String themeColor = "themeColor";
    static final String title = "title";
    static final String tooltip = "tooltip";
    static final String top = "top";
    static final String url = "url";
    static final String verticalCenter = "verticalCenter";
    static final String visible = "visible";
    static final String width = "width";
    static final String x = "x";
    static final String y = "y";
    
    // property values
    static final String absolute = "absolute";
    static final String alternatingItemColors = "alternatingItemColors";
    /**
     * This is the three-letter text NaN, a String and not Double.NaN, so compare it with equals
     * against text, never against a number.
     */
    static final String NaN = "NaN";
    /**
     * The value includes the percent sign, so only the text 100% matches it and a bare 100 does
     * not.
     */
    static final String percent100 = "100%";

}
