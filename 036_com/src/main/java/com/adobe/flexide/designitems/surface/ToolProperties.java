/*
 * Holds the stroke and fill settings that the drawing tools use. They start from fixed defaults
 * and are replaced by values read from a single selected component. setProperties checks the
 * selection, then getStrokeProperties and getFillProperties build new holders from the component's
 * stroke and fill objects. An unsupported stroke or fill class, or a data-bound value, raises
 * UnusableStyleException, which leaves both current holders unchanged. The accessors then return
 * the current holder fields as raw strings, with gradient stops as lists of color, alpha and ratio
 * strings.
 */
package com.adobe.flexide.designitems.surface;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.mxmlmodel.DataBindingUtils;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;

import java.util.ArrayList;
import java.util.List;

public class ToolProperties
{
    /**
     * These defaults are read each time a holder is constructed. Because the fields are not final,
     * changing one affects every holder created afterwards, including those from
     * resetStrokeProperties and the readers below.
     */
    public static String DEFAULT_STROKE_COLOR = "#5C5C5C";
    public static String DEFAULT_FILL_COLOR = "#FFFFFF";
    public static String DEFAULT_CAPS ="none";
    public static String DEFAULT_JOINTS ="miter";
    public static String DEFAULT_MITER_LIMIT ="4";
    public static String DEFAULT_STROKE_WEIGHT= "1.0";
    public static String DEFAULT_GRADIENT_ROTATION= "90";
    
    /**
     * Starts as a solid fill with the default color and rotation and no gradient entries.
     * getFillProperties overwrites only the fields that match the fill type it finds, so the
     * others keep these defaults.
     */
    private static class FillProperties
    {
        public FillProperties()
        {
            m_fillType = "mx.graphics.SolidColor";
            m_fillColor = DEFAULT_FILL_COLOR;
            m_linearGradientFillEntries = null;
            m_linearGradientFillRotation = DEFAULT_GRADIENT_ROTATION;    
        }
        
        public String m_fillType;
        public String m_fillColor;
        public List<GradientEntry> m_linearGradientFillEntries;
        public String m_linearGradientFillRotation;        
    }
    
    /**
     * Starts as a solid stroke with all defaults and no gradient entries. getStrokeProperties
     * overwrites fields by stroke type, so a gradient stroke keeps the default color and a solid
     * stroke keeps the default rotation.
     */
    private static class StrokeProperties
    {
        public StrokeProperties()
        {
            m_strokeType = "mx.graphics.SolidColorStroke";
            m_strokeColor = DEFAULT_STROKE_COLOR ;
            m_linearGradientStrokeEntries = null;
            m_linearGradientStrokeRotation = DEFAULT_GRADIENT_ROTATION; 
            m_miterLimit=DEFAULT_MITER_LIMIT;
            m_joints=DEFAULT_JOINTS;
            m_caps=DEFAULT_CAPS;
            m_weight=DEFAULT_STROKE_WEIGHT;
        }
        
        public String m_strokeType ;
        public String m_strokeColor ;
        public List<GradientEntry> m_linearGradientStrokeEntries ;
        public String m_linearGradientStrokeRotation ; 
        public String m_miterLimit;
        public String m_joints;
        public String m_caps;
        public String m_weight;
    }
    
    /**
     * One gradient stop holding the raw string values read from the component, each of which may
     * be null when the entry does not set it.
     */
    public static class GradientEntry
    {
        public GradientEntry(String inColor, String inAlpha, String inRatio)
        {
            m_color = inColor;
            m_alpha = inAlpha;
            m_ratio = inRatio;
        }
        
        public String m_color;
        public String m_alpha;
        public String m_ratio;
    }
    
    public ToolProperties()
    {
        m_fillProperties = new FillProperties();
        m_strokeProperties = new StrokeProperties();
    }
    /**
     * Replaces only the stroke settings with fresh defaults and keeps the current fill holder.
     */
    public void resetStrokeProperties()
    {
        m_strokeProperties = new StrokeProperties();
    }
    /**
     * This is tricky part - basically initialize the stroke and fill properties from the single selected component.
     * If we do not have exactly one component, leave the properties as they are (keep the most recent values).
     * 
     * @param inSelection the current selection
     */
    public void setProperties(List<? extends IDesignItem> inSelection)
    {
        if (inSelection.size() != 1)
        {
            return;
        }
        
        IDesignItem selectedItem = inSelection.get(0);
        // Only component instances are read for stroke and fill properties. Any other design item
        // leaves the state unchanged.
        if (!(selectedItem instanceof IComponentInstance))
        {
            return;
        }
        
        try 
        {
            // Both holders are read before either is assigned. If the fill read throws, a stroke
            // that was read successfully is discarded too, so stroke and fill never come from
            // different selections.
            StrokeProperties newStrokeProperties = ToolProperties.getStrokeProperties((IComponentInstance)selectedItem);
            FillProperties newFillProperties = ToolProperties.getFillProperties((IComponentInstance)selectedItem);
             
            // A null holder means the component is not a stroked (or filled) element, so that half
            // of the state is kept from the earlier selection.
            if (newStrokeProperties != null)
            {
                m_strokeProperties = newStrokeProperties;
            }
            
            if (newFillProperties != null)
            {
                m_fillProperties = newFillProperties;
            }
        }
        catch (UnusableStyleException e)
        {
            // leave things as they were.
        }
    }

    /**
     * Raised when the selected component's stroke or fill class is unsupported or one of its
     * values is data-bound.
     */
    private static class UnusableStyleException extends Exception {};
    
    private static StrokeProperties getStrokeProperties(IComponentInstance item) throws UnusableStyleException
    {
        // Components that are not stroked elements give null, which setProperties treats as keep
        // the current stroke.
        if(!item.isInstanceOf("spark.primitives.supportClasses.StrokedElement"))
        {
            return null;
        }

        IMXMLProperty strokeProp = item.getProperty("stroke");
        // The stroke value is cast to a component instance. A missing stroke property and a
        // property without a value are handled the same way.
        IComponentInstance strokeObject = (strokeProp == null) ? null : (IComponentInstance)strokeProp.getValue();

        StrokeProperties result = new StrokeProperties();
        if (strokeObject == null)
        {
            // A stroked element with no stroke object gives a holder with a null type and all
            // other fields at their defaults. The caller then replaces its stroke state with this
            // holder, unlike the null return above.
            result.m_strokeType = null;
            return result;
        }
        
        result.m_strokeType = strokeObject.getAsClass();
        
        if (!isSupportedStrokeType(result.m_strokeType))
        {
            // if we don't support this type of stroke, no point in reading the properties of that stroke type!
            throw new UnusableStyleException();
        }

        // Weight falls back to the default when absent. Caps, joints and miterLimit below stay
        // null when the stroke does not set them.
        result.m_weight = getUsablePropertyValue(strokeObject, "weight");
        if (result.m_weight == null)
        {
            result.m_weight = DEFAULT_STROKE_WEIGHT;
        }
        result.m_caps = getUsablePropertyValue(strokeObject, "caps");
        result.m_joints = getUsablePropertyValue(strokeObject, "joints");
        result.m_miterLimit = getUsablePropertyValue(strokeObject, "miterLimit");

        
        // Gradient strokes read their entries and rotation (the rotation may be null). Solid
        // strokes read only the color and keep null entries.
        if (isGradient(result.m_strokeType)) 
        {
            // Entries are read through the stroke property, whose value is the same object as
            // strokeObject.
            result.m_linearGradientStrokeEntries = getGradientEntries(strokeProp);
            result.m_linearGradientStrokeRotation = getUsablePropertyValue(strokeObject, "rotation");
        } 
        else 
        {
            result.m_strokeColor  = getUsablePropertyValue(strokeObject, "color");
        }
        
        return result;
    }
    
    /**
     * Works like getStrokeProperties for the fill, without the weight, caps, joints and miter
     * limit reads.
     */
    private static FillProperties getFillProperties(IComponentInstance item) throws UnusableStyleException
    {
        if(!item.isInstanceOf("spark.primitives.supportClasses.FilledElement"))
        {
            return null;
        }

        IMXMLProperty fillProp = item.getProperty("fill");
        IComponentInstance fillObject = (fillProp == null) ? null : (IComponentInstance)fillProp.getValue();

        FillProperties result = new FillProperties();
        if (fillObject == null)
        {
            // As with strokes, a filled element without a fill object gives a holder with a null
            // fill type, so fillType() then returns null.
            result.m_fillType = null;
            return result;
        }
        
        result.m_fillType = fillObject.getAsClass();
        
        if (!isSupportedFillType(result.m_fillType))
        {
            // if we don't support this type of fill, no point in reading the properties of that fill type!
            throw new UnusableStyleException();
        }
        
        if (isGradient(result.m_fillType)) 
        {
            result.m_linearGradientFillEntries= getGradientEntries(fillProp);
            result.m_linearGradientFillRotation = getUsablePropertyValue(fillObject, "rotation");
        } 
        else 
        {
            result.m_fillColor = getUsablePropertyValue(fillObject, "color");
        }
        
        return result;
    }
    
    /**
     * Get the property value from a style value, if the property is usable.
     * If the property does not exist, result is null.
     * If the property is data bound, this is unusable; throw an exception if this happens.
     */
    private static String getUsablePropertyValue(IComponentInstance object, String propertyName)throws UnusableStyleException
    {
        // Every stroke, fill and gradient entry value is read through here. A single bound value
        // anywhere therefore aborts the whole setProperties update.
        String value = object.getPropertyStringValue(propertyName);
        if (DataBindingUtils.hasBinding(value))
        {
            throw new UnusableStyleException();
        }
        
        return value;
    }

    /**
     * Only the solid color stroke and linear gradient stroke classes are readable. Any other class
     * makes getStrokeProperties throw instead of returning partial data.
     */
    private static Boolean isSupportedStrokeType	(String type)
    {
        if(type.equals("mx.graphics.LinearGradientStroke") ||
           type.equals("mx.graphics.SolidColorStroke"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Only the solid color and linear gradient fill classes are readable. Any other class makes
     * getFillProperties throw.
     */
    private static Boolean isSupportedFillType	(String type)
    {
        if(type.equals("mx.graphics.LinearGradient") ||
           type.equals("mx.graphics.SolidColor"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Reads the entries array of the gradient object held by the given property, which is a fill
     * property when called from getFillProperties. Each element is cast to a component instance,
     * and its color, alpha and ratio are read. An empty array gives an empty list, while one bound
     * value throws and discards the whole list.
     */
    private static List<GradientEntry> getGradientEntries(IMXMLProperty strokeProp)throws UnusableStyleException 
    {
        IArray entries = ((IComponentInstance)strokeProp.getValue()).getArrayAccessor("entries");
        List<GradientEntry> gradEntries = new ArrayList<GradientEntry>();
        for (IMXMLItem entry : entries) 
        {
            String color = getUsablePropertyValue((IComponentInstance)entry, "color");
            String alpha = getUsablePropertyValue((IComponentInstance)entry, "alpha");
            String ratio = getUsablePropertyValue((IComponentInstance)entry, "ratio");

            GradientEntry gradEntry = new GradientEntry(color, alpha, ratio);
            gradEntries.add(gradEntry);
        }
        return gradEntries;
    }
    
    /**
     * True only for the linear gradient stroke and linear gradient fill class names. Both readers
     * use it to choose between gradient fields and a single color.
     */
    static public boolean isGradient(String strokeOrFillType)
    {
        if(strokeOrFillType.equals("mx.graphics.LinearGradientStroke") ||
            strokeOrFillType.equals("mx.graphics.LinearGradient"))
            {
                return true;
            }
        else
        {
            return false;
        }

    }
    
    
    /**
     * These accessors return whatever the current holders contain, so after a component is read
     * they may return null. For example, strokeType is null for an element with no stroke, and
     * caps is null when the stroke does not set it.
     */
    public String strokeColor()
    {
        return m_strokeProperties.m_strokeColor;
    }
    
    public String strokeWeight()
    {
        return m_strokeProperties.m_weight;
    }

    
    public String fillColor()
    {
        return m_fillProperties.m_fillColor;
    }
    
    public String fillType()
    {
        return m_fillProperties.m_fillType;
    }

    public String strokeType()
    {
        return m_strokeProperties.m_strokeType;
    }

    
    public List<GradientEntry> strokeGradientEntries()
    {
        return m_strokeProperties.m_linearGradientStrokeEntries;
    }
    
    public List<GradientEntry> fillGradientEntries()
    {
        return m_fillProperties.m_linearGradientFillEntries;
    }
    
    public String strokeGradientRotation()
    {
        return m_strokeProperties.m_linearGradientStrokeRotation;
    }
    
    public String fillGradientRotation()
    {
        return m_fillProperties.m_linearGradientFillRotation;
    }

    /**
     * Returns the current stroke holder object itself. A later setProperties or
     * resetStrokeProperties swaps in a new holder and does not change the one already returned.
     */
    public StrokeProperties strokeProperties()
    {
        return m_strokeProperties;
    }
    
    public String joints()
    {
        return m_strokeProperties.m_joints;
    }
    
    public String miterLimit()
    {
        return m_strokeProperties.m_miterLimit;
    }

    public String caps()
    {
        return m_strokeProperties.m_caps;
    }


    /**
     * Never null: both holders are set in the constructor and are only ever replaced by non-null
     * holders.
     */
    private FillProperties m_fillProperties;
    private StrokeProperties m_strokeProperties;
 }
