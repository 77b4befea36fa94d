/*
 * Builds a map-backed description of one MXML tag attribute: whether it is a property, style or
 * event, the display type of its value, its allowed values and its numeric bounds. getPropertyInfo
 * looks up the code-model attribute while holding the code model's shared lock, then passes it to
 * populatePropertyInfo. That method runs its steps in a fixed order: type detection, type
 * overrides, code-model enum values, state names, hard-coded value lists, metadata bounds, then
 * hard-coded ranges. Later steps overwrite keys set by earlier ones, so this order decides which
 * source wins. FCPropertyInfo keeps every field as a string-keyed map entry that its getters cast
 * back.
 */
package com.adobe.flexide.fcproject;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import org.apache.flex.compiler.common.IMetaInfo;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IStyleDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEffectAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagEventAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagStyleAttribute;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IPropertyHolder;
import com.adobe.flexbuilder.util.CollectionsUtil;
import com.adobe.flexbuilder.util.Pair;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FCPropertiesInfo
{
    /**
     * Describes a Property/Style/Event of an MXML tag.
     */
    public static class FCPropertyInfo extends HashMap<String, Object>
    {
        private static final long serialVersionUID = 3008953875279929173L;
        
        public static enum PropertyType
        {
            Property,
            Style,
            Event
        }
        
        /**
         * Type of the attribute (Property/Style/Event). 
         */
        public void setPropertyType(PropertyType propertyType)
        {
            // Stores the constant's name rather than the enum itself, so the map holds only
            // strings, lists and booleans, and getPropertyType converts the name back with
            // valueOf.
            put("propertyType", propertyType.name());
        }
        
        public PropertyType getPropertyType()
        {
            // Requires setPropertyType to have been called first; otherwise valueOf receives null
            // and throws. populatePropertyInfo always sets the type through determineTypeInfo.
            return PropertyType.valueOf((String)get("propertyType"));
        }
        
        /**
         * List of possible values for the attribute.
         */
        public void setValues(List<String> values)
        {
            put("values", values);
        }
        
        public List<String> getValues() 
        {
            return CollectionsUtil.cast((List<?>)get("values"), String.class);            
        }
        
        /**
         * Type name of the attribute's value.
         */
        public void setValueType(String valueType)
        {
            put("valueType", valueType);
        }
        
        public String getValueType()
        {
            return (String)get("valueType");
        }
        
        /**
         * Sets the fixed min value for the attribute. 
         * Second arg indicates if min value is inclusive
         */
        public void setMinValue(String value, boolean isInclusive)
        {
            // The bound and its inclusive flag are written as a pair, but hasMinValue checks only
            // the bound, so passing a null value counts as having no minimum.
            put("minValue", value);
            put("includeMinValue", isInclusive);
        }
        
        public Pair<String, Boolean> getMinValue()
        {
            // Returns the bound with its inclusive flag, or null when there is none; for example,
            // setMinValue("0", true) makes this return ("0", true).
            return hasMinValue() ? new Pair<String, Boolean>((String)get("minValue"), (Boolean)get("includeMinValue")) : null;
        }

        public boolean hasMinValue()
        {
            return get("minValue") != null;
        }
        
        /**
         * Sets the min value as percent
         */
        public void setMinPercentValue(String value, boolean isInclusive)
        {
            // Percent bounds use separate keys so they can coexist with fixed bounds, as width and
            // height do (fixed 0..4000, percent 0..100).
            put("minPercentValue", value);
            put("includeMinPercentValue", isInclusive);
        }
        
        public Pair<String, Boolean> getMinPercentValue()
        {
            return hasMinPercentValue() ? new Pair<String, Boolean>((String)get("minPercentValue"), (Boolean)get("includeMinPercentValue")) : null;
        }
        
        public boolean hasMinPercentValue()
        {
            return get("minPercentValue") != null;
        }
        
        /**
         * Sets the fixed max value for the attribute. 
         * Second arg indicates if max value is inclusive
         */
        public void setMaxValue(String value, boolean isInclusive)
        {
            // Same pairing rule as the minimum: hasMaxValue looks only at the bound, not at the
            // flag.
            put("maxValue", value);
            put("includeMaxValue", isInclusive);
        }
        
        public Pair<String, Boolean> getMaxValue()
        {
            return hasMaxValue() ? new Pair<String, Boolean>((String)get("maxValue"), (Boolean)get("includeMaxValue")) : null;
        }
        
        public boolean hasMaxValue()
        {
            return get("maxValue") != null;
        }
        /**
         * Sets the max value as percent
         */
        public void setMaxPercentValue(String value, boolean isInclusive)
        {
            put("maxPercentValue", value);
            put("includeMaxPercentValue", isInclusive);
        }
        
        public Pair<String, Boolean> getMaxPercentValue()
        {
            return hasMaxPercentValue() ? new Pair<String, Boolean>((String)get("maxPercentValue"), (Boolean)get("includeMaxPercentValue")) : null;
        }
        
        public boolean hasMaxPercentValue()
        {
            return get("maxPercentValue") != null;
        }
    }
    
    /**
     * @return Information about a properties/styles/event of an MXML instance. Returns null if the property does not exist.
     */
    public static FCPropertyInfo getPropertyInfo(IPropertyHolder holder, String propName)
    {
        // These checks only run when assertions are enabled; otherwise a null goes straight to the
        // holder lookup.
        assert holder != null;
        assert propName != null;
        
        // The lookup and all population steps run under the lock object from CMFactory, so every
        // code-model read here happens while the lock is held.
        synchronized (CMFactory.getLockObject())
        {
            ITagAttribute cmInfo = holder.getPropertyInfo(propName);
            if (cmInfo == null)
            {
                // An attribute the holder does not know yields null rather than an empty info
                // object.
                return null;
            }
            
            FCPropertyInfo info = new FCPropertyInfo();
            populatePropertyInfo(holder, cmInfo, info);
            return info;
        }
    }
    
    /**
     * Populates the PropertyInfo for a given tag attribute.
     */
    public static void populatePropertyInfo(IPropertyHolder holder, ITagAttribute cmInfo, FCPropertyInfo propInfo)
    {
        // The holder is not asserted, yet the state, value-list and range steps call methods on
        // it, so callers must pass a non-null holder.
        assert cmInfo != null;
        assert propInfo != null;
        
        // Sets both the property type and the value type first; addHardCodedTypeInfo may then
        // replace the value type for constraint and size names.
        determineTypeInfo(cmInfo, propInfo);

        addHardCodedTypeInfo(cmInfo, propInfo);

        // Check for enum values.
        String[] enumValues = cmInfo.getDefaultValues();
        // A null or empty default array leaves "values" unset, so the blendMode fallback later can
        // still apply.
        if (enumValues != null && enumValues.length > 0)
        {
            propInfo.setValues(Arrays.asList(enumValues));
        }
        
        // Hard code states
        if (cmInfo.getName().equals("currentState"))
        {
            // The root tag lists the state names declared in the model's definition, mapped to
            // their names. A non-root component instance lists its own states. Any other holder
            // keeps whatever code-model values were set above.
            if (holder.isRoot())
            {
                propInfo.setValues(CollectionsUtil.map(FCStates
                        .getStateInfoFromDefinition(holder.getModel()),
                        new CollectionsUtil.IMapFunction<FCStates.StateInfo, String>()
                        {
                            @Override
                            public String apply(FCStates.StateInfo input)
                            {
                                return input.stateName;
                            }
                        }));
            }
            else if (holder instanceof IComponentInstance)
            {
                propInfo.setValues(FCStates.getComponentStates((IComponentInstance)holder));
            }
        }
        
        // Runs after the enum and state steps, so its lists replace theirs; blendMode is the
        // exception and only fills in when nothing was set.
        addHardCodedEnumValues(holder, cmInfo, propInfo);
        
        Object o = null;
        // Only inspectable and style attributes supply metadata for bounds; effect and event
        // attributes skip straight to the hard-coded ranges.
        if (cmInfo instanceof ITagInspectableAttribute)
        {
            o = ((ITagInspectableAttribute)cmInfo).getMetaTag();
        }
        else if (cmInfo instanceof ITagStyleAttribute) 
        {
            // The style tag's node is read through IMetaInfo below, just like the inspectable's
            // meta tag.
            o = ((ITagStyleAttribute)cmInfo).getStyleTag().getNode();
        }

        if (o != null)
        {
            // getAttributeValue gives null for an absent key.
            String minValue = ((IMetaInfo)o).getAttributeValue("minValue");
            String minValueExcl = ((IMetaInfo)o).getAttributeValue("minValueExclusive");
            String maxValue = ((IMetaInfo)o).getAttributeValue("maxValue");
            String maxValueExcl = ((IMetaInfo)o).getAttributeValue("maxValueExclusive");
            // An inclusive bound takes precedence, and the exclusive key is used only when the
            // inclusive one is null or empty. For example, minValue="" with minValueExclusive="0"
            // gives the pair ("0", false).
            if (minValue != null && minValue.length() > 0) 
            {
                propInfo.setMinValue(minValue, true);
            }
            else if (minValueExcl != null && minValueExcl.length() > 0)
            {
                propInfo.setMinValue(minValueExcl, false);
            }
            if (maxValue != null && maxValue.length() > 0)
            {
                propInfo.setMaxValue(maxValue, true);
            }
            else if (maxValueExcl != null && maxValueExcl.length() > 0)
            {
                propInfo.setMaxValue(maxValueExcl, false);
            }
        }
        
        // Hard coded tag range values
        addHardCodedRangeValues(holder, cmInfo, propInfo);
    }
    
    /**
     * Layout constraint names whose value type is forced to Number, whatever the code model
     * reported.
     */
    private static Set<String> constraintStyles = new HashSet<String>(Arrays.asList(new String[]{
            "top",
            "bottom",
            "left",
            "right",
            "baseline",
            "verticalCenter",
            "horizontalCenter",
    }));
    
    /**
     * Size names that also accept percentages; addHardCodedRangeValues gives the same two names
     * both fixed and percent bounds.
     */
    private static Set<String> percentablePropertyNames = new HashSet<String>(Arrays.asList(new String[]{
            "width",
            "height",
    }));
    
    /**
     * Adds hard coded type info.
     */
    private static void addHardCodedTypeInfo(ITagAttribute cmInfo, FCPropertyInfo propInfo)
    {
        // Style constraint values.
        if (constraintStyles.contains(cmInfo.getName()))
        {
            // Overwrites the value type chosen in determineTypeInfo.
            propInfo.setValueType(ITypeConstants.Number);
        }
        
        // Percentable values.
        if (percentablePropertyNames.contains(cmInfo.getName()))
        {
            propInfo.setValueType(ITypeConstants.Number);
        }
    }
    
    /**
     * Adds hard coded values for enums.
     */
    private static void addHardCodedEnumValues(IPropertyHolder holder, ITagAttribute attr, FCPropertyInfo propInfo)
    {
        // Comparing from the literal side keeps a null class name from throwing.
        if ("spark.components.VideoPlayer".equals(holder.getAsClass()) && 
                attr.getName().equals("skinClass"))
        {
            propInfo.setValues(Arrays.asList(
                    new String[]{"spark.skins.spark.VideoPlayerSkin", "spark.skins.wireframe.VideoPlayerSkin"}));
        }
        
        // Common Styles.
        if (attr.getName().equals("horizontalAlign"))
        {
            // horizontalAlign and verticalAlign always replace any list from the code model.
            propInfo.setValues(Arrays.asList(new String[]{"left", "center", "right", "justify"}));
        }
        else if (attr.getName().equals("verticalAlign"))
        {
            propInfo.setValues(Arrays.asList(new String[]{"top", "middle", "bottom", "justify"}));
        }
        else if (attr.getName().equals("blendMode"))
        {
            // Falls back to two values only when no earlier step stored a list.
            if (propInfo.getValues() ==  null) //If the value info has not been added via code model
            {
                propInfo.setValues(Arrays.asList(new String[]{"normal", "layer"}));
            }
        }
    }
    
    
    /**
     * Hard coded tag and css ranges.
     */
    private static void addHardCodedRangeValues(IPropertyHolder holder, ITagAttribute attr, FCPropertyInfo propInfo)
    {
        // Hard coded tag range values
        if (attr.getName().equals("tabIndex"))
        {
            // Only the first name that matches in this chain applies. The ranges set here
            // overwrite any metadata bounds for the same keys.
            propInfo.setMinValue("-1", true);
        }
        else if (attr.getName().equals("alpha"))
        {
            propInfo.setMinValue("0", true);
            propInfo.setMaxValue("1", true);
        }
        else if (holder.isInstanceOf("flash.display.DisplayObject") &&
                 attr.getName().equals("rotation"))
        {
            // Rotation gets a range only when the holder is a DisplayObject. For any other holder
            // the name matches no later branch, so metadata bounds stay.
            propInfo.setMinValue("-100000", true);
            propInfo.setMaxValue("100000", true);
        }
        else if (attr.getName().equals("width") || attr.getName().equals("height"))
        {
            // Fixed size values
            propInfo.setMinValue("0", true);
            // Width and height get inclusive bounds of 0..4000 in fixed units and 0..100 in
            // percent, replacing any metadata values.
            propInfo.setMaxValue("4000", true);
            // Percentage size values
            propInfo.setMinPercentValue("0", true);
            propInfo.setMaxPercentValue("100", true);
        }
        else if (attr.getName().equals("selectedIndex"))
        {
            propInfo.setMinValue("-1", true);
        }
        // Hard coded style range values
        else if (attr.getName().equals("weight"))
        {
            // Applied only if the max value is missing, and the minimum is specified.
            if (propInfo.hasMinValue() && !propInfo.hasMaxValue())
            {
                // A weight maximum from metadata is kept; 255 is added only when metadata gave a
                // minimum without a maximum.
                propInfo.setMaxValue("255", true);
            }
        }
        else if (attr.getName().equals("quality"))
        {
            // Only the maximum is forced for quality; any metadata minimum is left in place.
            propInfo.setMaxValue("3", true);
        }
    }
    
    /**
     * Determines the displayed type values for the tag info.
     */
    private static void determineTypeInfo(ITagAttribute attr, FCPropertyInfo propInfo)
    {
        // These defaults, Property with a String value type, remain for attributes of none of the
        // four kinds and for inspectables whose definition is not a variable.
        FCPropertyInfo.PropertyType ptype = FCPropertyInfo.PropertyType.Property;
        String vtype = ITypeConstants.String;
        
        // determine property and value type
        if (attr instanceof ITagInspectableAttribute)
        {
            IDefinition inspectable = ((ITagInspectableAttribute)attr).getInspectable();
            if (inspectable instanceof IVariableDefinition)
            {
                String shortVariableType = ((IVariableDefinition)inspectable).getTypeAsDisplayString();
         
                // Keeps only the text after the last dot; for example, "mx.core.UIComponent"
                // becomes "UIComponent", and a name without a dot is left unchanged.
                int dotIndex = shortVariableType.lastIndexOf('.');
                if (dotIndex != -1)
                {
                    shortVariableType = shortVariableType.substring(dotIndex + 1);
                }
                
                vtype = shortVariableType;
            }
        }
        else if (attr instanceof ITagStyleAttribute) 
        {
            ptype = FCPropertyInfo.PropertyType.Style;
            
            IStyleDefinition styleAttribute = ((ITagStyleAttribute)attr).getStyleTag();
            // Style types are taken as displayed, without the package-stripping applied to
            // inspectables.
            vtype = styleAttribute.getTypeAsDisplayString();
        }
        else if (attr instanceof ITagEffectAttribute)
        {
            // Effects are reported as Style and keep the String value type.
            ptype = FCPropertyInfo.PropertyType.Style;
        }
        else if (attr instanceof ITagEventAttribute)
        {
            // Events keep the default String value type.
            ptype = FCPropertyInfo.PropertyType.Event;
        }
        
        // Both keys are always written here, so getPropertyType and getValueType succeed on any
        // info that populatePropertyInfo has filled.
        propInfo.setPropertyType(ptype);
        propInfo.setValueType(vtype);
    }
}
