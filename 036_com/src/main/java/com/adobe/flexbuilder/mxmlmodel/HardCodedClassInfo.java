/*
 * Gives fixed, table-based answers about MXML tags: each tag's default property name, property
 * type, ActionScript class and Java model class. Answers come from static string arrays, matched
 * by tag name and by one of two namespace pairs (the Halo and Gumbo checks). Five lookups return
 * null or false unless the public flag useHardCoded is true; the two property lookups can bypass
 * it with force. A null answer means there is no hard-coded answer. One extra default-property
 * pair, set through defineFakeDefaultProperty, is checked after the namespace rules.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.IDesignModelContext;

public class HardCodedClassInfo 
{
    
    // private
    
    private static final String[] containers = 
    {      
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
     * Used only for tags in the Halo namespaces. getAsClass maps these to the mx.controls package,
     * so the chart, series and effect names here also get that prefix. getJavaClass maps them to
     * ComponentInstance.
     */
    private static final String[] controls =    
    {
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
     * Used in several places. In Gumbo namespaces these tags get the default property "content",
     * the spark.components package and ContentHolder. getPropertyType also types their "content"
     * property as Array in any namespace.
     */
    private static final String[] contentHolders =
    {       
        "Skin",
        "ContentHolder",
        "TextGraphic",
        "Group",
        "Application",
        "ItemsComponent",
        "Graphic",
        "Panel",
    };
    
    /**
     * getJavaClass checks this array before contentHolders. A Gumbo "Button" therefore gets
     * ComponentInstance even though it is not a content holder.
     */
    private static final String[] gumboControls =
    {       
        "Button",
        "CheckBox",
        "List",
        "RichText",
    };

    private static final String[] gumboPrimitives = new String[]
    {       
    };
    
    /**
     * getAsClass checks this array before contentHolders, so a Gumbo "Graphic" maps to
     * mx.graphics.Graphic rather than spark.components.Graphic.
     */
    private static final String[] graphics =
    {
        "Graphic"
    };
    
 
    /**
     * Linear scan using equals on each element, so a null item returns false rather than throwing.
     */
    private static boolean isIn(String item, String array[])
    {
        for(int i = 0; i < array.length; i++)
        {
            if (array[i].equals(item))
                return true;
        }
        
        return false;
    }
    
    /**
     * The literal is the receiver of equals, so a null namespace returns false.
     */
    private static boolean isHaloComponentNS(String ns)
    {
        if ( "http://www.adobe.com/2006/mxml".equals(ns) || "library://ns.adobe.com/flex/mx".equals(ns) )
            return true;
        return false;       
    }
    
    private static boolean isGumboComponentNS(String ns)
    {
        if ( "http://ns.adobe.com/mxml/2009".equals(ns) || "library://ns.adobe.com/flex/spark".equals(ns) )
            return true;
        return false;       
    }
    
    // Public
    public static String getDefaultPropertyName(IPropertyHolder pi, boolean force)
    {
        XMLName tagName = pi.getName();
        return getDefaultPropertyName(tagName, force); 
    }
    
    /**
     * The flag is checked before tagName is dereferenced. Example: "Panel" in a Gumbo namespace
     * returns "content". "Panel" in a Halo namespace matches no branch, falls through to the
     * checks below, and returns null unless it is the registered fake component.
     */
    public static String getDefaultPropertyName(XMLName tagName, boolean force)
    {       
        if (!force && !useHardCoded)
            return null;
        
        String ns = tagName.getXmlNamespace();
        String tag = tagName.getName();
        
        if (isGumboComponentNS(ns))
        {
            if (isIn(tag, contentHolders ))
                return "content";
        }
        else if (isHaloComponentNS(ns))
        {           
            // These checks compare the local name only; the namespace has already been checked
            // above.
            if (tag.equals("DataGrid"))
                return "columns";
            else if (tag.equals("AreaChart"))
                return "series";
            else if (tag.equals("ComboBox"))
                return "dataProvider";
            else if (tag.equals("List"))
                return "dataProvider";
            else if (tag.equals("AddChild"))
                return "targetFactory";
            else if (tag.equals("State"))
                return "overrides";
            else if (tag.equals("Parallel"))
                return "children";
            else if (tag.equals("Sequence"))
                return "children";
        }

        // Reached in any namespace, including when a namespace branch ran but did not return. This
        // lets "Label99" and the registered fake component resolve everywhere.
        if (tag.equals("Label99"))
            return "text";
        else if (tag.equals( componentForFakeDefaultProperty ))
            return propertyForFakeDefaultProperty;
        
        return null;
    }
    
    /**
     * Unlike getDefaultPropertyName, this ignores the tag's namespace and matches on local name
     * only. Example: DataGrid with "dataProvider" gives Object, and DataGrid with "columns" gives
     * Array.
     */
    public static String getPropertyType(XMLName tagName, String propName, IDesignModelContext context, boolean force)
    {       
        if (!force && !useHardCoded)
            return null;
        
        if ( tagName.getName().equals("DataGrid") && propName.equals("dataProvider"))
        {
            return ITypeConstants.Object;
        }
        else if ( tagName.getName().equals("ComboBox") && propName.equals("dataProvider"))
        {       
            return ITypeConstants.Object;
        } 
        else if ( tagName.getName().equals("List") && propName.equals("dataProvider"))
        {   
            return ITypeConstants.Object;
        }
        else if ( isIn( tagName.getName(), contentHolders ) && propName.equals( "content") )
        {
            return ITypeConstants.Array;
        } 
        else if ( tagName.getName().equals("DataGrid") && propName.equals("columns"))
        {
            return ITypeConstants.Array;
        }
        else if (propName.equals("states"))
        {
            return ITypeConstants.Array;
        }
        else if (tagName.getName().equals("State") && propName.equals("overrides"))
        {
            return ITypeConstants.Array;
        }
        else if (tagName.getName().equals("AreaChart") && propName.equals("series"))
        {
            return ITypeConstants.Array;
        }
        else if (tagName.getName().equals("Parallel") && propName.equals("children"))
        {
            return ITypeConstants.Array;
        }
        else if (tagName.getName().equals("Sequence") && propName.equals("children"))
        {
            return ITypeConstants.Array;
        }
        
        if (tagName.getName().equals("Label99") && propName.equals("text"))
        {
            return ITypeConstants.String;
        }
        
        return null;
    }
    
    /**
     * There is no force parameter here, so the flag alone decides. Example: "HBox" in a Halo
     * namespace returns "mx.containers.HBox".
     */
    public static String getAsClass( XMLName tagName ) 
    {       
        if (!useHardCoded)
            return null;
        
        String tag = tagName.getName();
        
        if (isHaloComponentNS( tagName.getXmlNamespace() ))
        {
            // Checked before the containers array, which also lists "Application". The Halo
            // Application therefore gets mx.core rather than mx.containers.
            if (tag.equals("Application"))
                return "mx.core.Application";
            else if (isIn(tag, controls))
                return "mx.controls." + tag;
            else if (isIn(tag, containers))
                return "mx.containers." + tag;
        } 
        else if (isGumboComponentNS( tagName.getXmlNamespace() ))
        {
            if (isIn(tag, graphics))
                return "mx.graphics." + tag;
        	else if (isIn(tag, contentHolders))
        		return "spark.components." + tag;
        	else if (isIn(tag, gumboControls))
        		return "spark.components." + tag;
        	else if (isIn(tag, gumboPrimitives))
        		return "spark.primitives." + tag;
        }
        
        return null;
    }
    
    /**
     * A Halo "Application" matches containers and gets ContainerInstance. In a Gumbo namespace it
     * matches contentHolders and gets ContentHolder.
     */
    public static Class<? extends Tag> getJavaClass( XMLName tagName ) 
    {       
        if (!useHardCoded)
            return null;
        
        String tag = tagName.getName();
        
        if (isHaloComponentNS( tagName.getXmlNamespace() ))
        {
            if (isIn(tag, controls))
                return ComponentInstance.class;
            else if (isIn(tag, containers))
                return ContainerInstance.class;
        }
        else if (isGumboComponentNS( tagName.getXmlNamespace()))
        {
            if (isIn(tag, gumboControls) || isIn(tag, gumboPrimitives))
                return ComponentInstance.class;
            else if (isIn(tag, contentHolders))
                return ContentHolder.class;
        }
        
        return null;
    }
    
    /**
     * matches needs the whole string to fit the pattern. Example: "width" returns true, "Button"
     * returns false.
     */
    public static boolean isProperty( String str )
    {       
        // Names starting with a lowercase letter are treated as properties, except "operation"
        if (!useHardCoded)
            return false;
        
        if (str.equals("operation"))
            return false;
        
        return str.matches("[a-z].*");
    }

    /**
     * Ignores both the holder and the useHardCoded flag. Only the pair ("text",
     * "CollapseWhiteSpace") returns true.
     */
    public static boolean hasAttribute( IPropertyHolder ih, String prop, String attr )
    {       
        if (prop.equals("text"))
        {
            if (attr.equals("CollapseWhiteSpace"))
                return true;
        }
        
        return false;
    }
    
    /**
     * Exact string equality on the item's class name; no inheritance is checked. An item with no
     * class name gives false.
     */
    public static boolean isInstanceOf(IComponentInstance item, String className)
    {
        String asClass = item.getAsClass();
        if (asClass != null && asClass.equals(className))
            return true;
        return false;
    }


    
    
    // PROPERTIES    
    public static boolean useHardCoded = false;

//  PROPERTY: componentForFakeDefaultProperty
    public static String componentForFakeDefaultProperty = IMXMLConstants.emptyString;

//  PROPERTY: propertyForFakeDefaultProperty
    public static String propertyForFakeDefaultProperty = IMXMLConstants.emptyString;
    
    /**
     * Overwrites the single stored pair, so only the most recent registration is used by
     * getDefaultPropertyName.
     */
    public static void defineFakeDefaultProperty(String component, String property)
    {
        componentForFakeDefaultProperty = component;
        propertyForFakeDefaultProperty = property;
    }

    /**
     * The tag is the text after the last dot; a name without a dot is used whole because
     * lastIndexOf returns -1. Example: "spark.components.Button" gives Button in the spark library
     * namespace whatever namespace is passed in. "mx.controls.Button" with namespace N gives (N,
     * Button).
     */
    public static XMLName getTagForClass( String className, String namespace ) 
    {
        int idx = className.lastIndexOf(".");     
        String tag = className.substring(idx + 1);        
        if (tag.equals("State"))
        {
            // namespace is dereferenced here, so a null namespace throws NullPointerException, but
            // only when the tag is State.
            if (namespace.equals("http://ns.adobe.com/mxml/2009"))
                return new XMLName( "library://ns.adobe.com/flex/spark", tag);
            else
                return new XMLName( namespace, tag);
        }
        else if (className.equals("spark.components." + tag) )
        {
            return new XMLName( "library://ns.adobe.com/flex/spark", tag);
        }
        else
            return new XMLName( namespace, tag);
        
    }
}
