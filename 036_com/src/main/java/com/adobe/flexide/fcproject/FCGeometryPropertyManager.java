package com.adobe.flexide.fcproject;

import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.GeometryProperties;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.designitems.utils.ItemUtils;
import com.adobe.flexide.fcproject.utils.ClassProperty;
import com.adobe.flexide.fcproject.validator.internal.GrammarWorkarounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Static helpers for accessing geometry properties on a component. Certain properties (like x, y,
 * rotation, width, and height) have default values; this class returns those defaults when a
 * property isn't set. It also checks components for geometry that isn't compatible with layout
 * and reports it to a result handler.
 */
public class FCGeometryPropertyManager
{
    /**
     * Extends the bounds handler, so one handler receives both the bounds results and the geometry
     * results below.
     */
    public interface IHasCompatibleGeometryResultHandler extends FCConstraintChecker.IHasCompatibleBoundsResultHandler
    {
        void errorPropertyOnBlacklist(IComponentInstance compInst, IMXMLProperty prop);
        void errorConstraintsOnNonTopLevelLayoutItem(IComponentInstance compInst, Collection<IMXMLProperty> constraintProps);
        void errorLineWithXToAndXFrom(IComponentInstance compInst, Collection<IMXMLProperty> endpoints);
        void errorLineWithYToAndYFrom(IComponentInstance compInst, Collection<IMXMLProperty> endpoints);
        void warningNegativeLineProp(IComponentInstance compInst, IMXMLProperty prop);
        void warningSmallNonZeroRotation(IComponentInstance compInst, IMXMLProperty prop);
    }

    /**
     * Checks a state to make sure that each component has compatible geometry. Results are reported to the handler.
     */
    public static void hasCompatibleGeometryInCurrentState(final IStatefulMXMLModel model, final IHasCompatibleGeometryResultHandler resultHandler)
    {
        // Every component instance in the model is checked in pre-order. Non-visual ones return
        // early inside the check.
        model.visit(new IDesignModel.IDesignModelVisitor()
            {
                @Override
                public void preVisit(IDesignItem item)
                {
                    if (item instanceof IComponentInstance)
                    {
                        hasCompatibleGeometryProperties((IComponentInstance)item, resultHandler);
                    }
                }

                @Override
                public void postVisit(IDesignItem item)
                {
                }
            });
    }

    public static void setProperty(IComponentInstance comp, String propName, Double value) throws ModelEditException
    {
        setProperty(comp, propName, value, false);
    }

    /**
     * Sets a property that is managed by this object. A visual component's value that equals an omittable default
     * is removed instead of written, and the property is only written if its string value changes.
     */
    public static void setProperty(IComponentInstance comp, String propName, Double value, boolean allStates) throws ModelEditException
    {
        // normalize negative zero
        if (value != null && value == -0d)
        {
            value = 0d;
        }

        // A visual component whose value equals an omittable default has the property removed by
        // writing null, which keeps the MXML free of redundant attributes.
        if (value != null && comp.isVisual() && GeometryProperties.defaultPropertyValues.containsKey(propName))
        {
            GeometryProperties.DefaultPropertyInfo info = GeometryProperties.defaultPropertyValues.get(propName);
            if(info.omitIfValueIsDefault && info.value != null && info.value.equals(value))
            {
                value = null;
            }
        }

        String newString = (value == null) ? null : ModelUtils.doubleToString(value);

        // Transform coordinates always go through setTransformPoint, which ignores allStates and
        // pairs the value with the existing other coordinate.
        if (propName.equals("transformX"))
        {
            setTransformPoint(comp, (newString == null) ? "0" : newString, null);
        }
        else if (propName.equals("transformY"))
        {
            setTransformPoint(comp, null, (newString == null) ? "0" : newString);
        }
        else if (allStates)
        {
            comp.setPropertyInAllStates(propName, newString);
        }
        else
        {
            IMXMLProperty existingProperty = comp.getProperty(propName);
            Object value2 = (existingProperty == null) ? null : existingProperty.getValue();
            // Writes only when the stored value is not an identical string, which avoids needless
            // edits. A non-string value, such as a binding, is always overwritten.
            if (!(value2 instanceof String) || !value2.equals(newString))
            {
                comp.setProperty(propName, newString);
            }
        }
    }

    /**
     * Set an entire transform point at once.
     * 
     * @param comp
     * @param newTX the new TX value as a string, if it has changed and needs to be set. otherwise null
     * @param newTY the new TY value as a string, if it has changed and needs to be set. otherwise null
     */
    public static void setTransformPoint(IComponentInstance comp, String newTX, String newTY) throws ModelEditException
    {
        String[] newTransformPt = { newTX, newTY };

        // These read defaults when the properties are unset, so each coordinate always has a value
        // to compare against.
        Double existingTX = FCGeometryPropertyManager.getProperty(comp, "transformX");
        Double existingTY = FCGeometryPropertyManager.getProperty(comp, "transformY");


        // TX and TY could be null in entry, so filling it out
        if (newTX != null)
        {
            newTransformPt[0] = newTX;
        }
        if (newTY != null)
        {
            newTransformPt[1] = newTY;
        }
        if (newTransformPt[0] == null)
        {
            newTransformPt[0] = ModelUtils.doubleToString(existingTX);
        }
        if (newTransformPt[1] == null)
        {
            newTransformPt[1] = ModelUtils.doubleToString(existingTY);
        }

        // if the new X is different, set it
        if (existingTX.toString().equals(newTransformPt[0]) == false)
        {
            // Writing the default "0" removes the attribute instead of storing it.
            if (newTransformPt[0].equals("0")) // default TX is 0
            {
                comp.setProperty("transformX", (String) null);
            }
            else
            {
                comp.setProperty("transformX", newTransformPt[0]);
            }
        }

        // if the new Y is different, set it
        if (existingTY.toString().equals(newTransformPt[1]) == false)
        {
            if (newTransformPt[1].equals("0")) // default is 0
            {
                comp.setProperty("transformY", (String) null);
            }
            else
            {
                comp.setProperty("transformY", newTransformPt[1]);
            }
        }
    }

    /**
     * Returns the default value for the given property. Throws an error if the property doesn't have a default value.
     */
    public static double getDefaultValue(String propertyName)
    {
        if(GeometryProperties.defaultPropertyValues.containsKey(propertyName))
        {
            return GeometryProperties.defaultPropertyValues.get(propertyName).value;
        }
        else
        {
            throw new Error(String.format("Property '%s' has no default value", propertyName));
        }
    }

    public static boolean isManagedProperty(String propertyName)
    {
        return GeometryProperties.defaultPropertyValues.containsKey(propertyName);
    }

    public static void setProperty(IComponentInstance comp, String name, String value) throws ModelEditException
    {
        if (FCGeometryPropertyManager.isManagedProperty(name))
        {
            // A string that does not parse becomes null, and that removes the managed property.
            FCGeometryPropertyManager.setProperty(comp, name, stringToDouble(value));
        }
        else
        {
            comp.setProperty(name, value);
        }
    }

    /**
     * Get the current value for a managed property, or its default value if the property is unset or doesn't parse
     * as a double.
     */
    public static double getProperty(IComponentInstance comp, String propertyName)
    {
        IProperty prop = comp.getProperty(propertyName);

        if (prop != null)
        {
            String value = prop.getStringValue();
            if (value != null)
            {
                try
                {
                    return Double.parseDouble(value);
                }
                catch (NumberFormatException e)
                {
                }
            }
        }

        return getDefaultValue(propertyName);
    }

    /**
     * See getProperty, but returns null in the case where getProperty would return a default as the best estimate.
     */
    public static Double getPropertyOrNull(IComponentInstance comp, String propertyName)
    {
        IProperty prop = comp.getProperty(propertyName);

        if (prop != null)
        {
            String value = prop.getStringValue();
            if (value != null)
            {
                try
                {
                    return Double.parseDouble(value);
                }
                catch (NumberFormatException e)
                {
                }
            }
        }

        return null;
    }

    public static double getNormalizedRotation(IComponentInstance comp)
    {
        return normalizeRotation(getProperty(comp, "rotation"));
    }

    public static double normalizeRotation(double rotation)
    {
        // Take the mod of rotation, such that it's between 0 and 360
        rotation -= 360 * (int)Math.floor(rotation / 360);
        // Floating-point rounding can leave exactly 360 for a tiny negative input such as -1e-14.
        if (rotation == 360)
        {
            // Just because this sometimes occurs...
            rotation = 0;
        }
        assert rotation >= 0 && rotation < 360;
        return rotation;
    }

    public static void removeProperty(IComponentInstance comp, String name) throws ModelEditException
    {
        IProperty prop = comp.getProperty(name);

        if (prop != null)
        {
            prop.remove();
        }
    }

    public static void setProperties(IComponentInstance comp, Map<String, Double> properties) throws ModelEditException
    {
        for (Map.Entry<String, Double> entry : properties.entrySet())
        {
            setProperty(comp, entry.getKey(), entry.getValue());
        }
    }

    public static void setItemsProperties(Map<IMXMLItem, Map<String, Double>> inParams) throws ModelEditException
    {
        try
        {
            for (Map.Entry<IMXMLItem, Map<String, Double>> entry : inParams.entrySet())
            {
                IMXMLItem item = entry.getKey();

                // Skip anything that isn't a component instance
                if (!(item instanceof IComponentInstance))
                {
                    continue;
                }

                setProperties((IComponentInstance)item, entry.getValue());
            }
        }
        catch (Exception ex)
        {
            GlobalLog.logFatal("Error in GeometryHelper.moveItemsNow: ", ex);
        }
    }

    public static void setPosition(IComponentInstance item, double newX, double newY) throws ModelEditException
    {
        FCGeometryPropertyManager.setProperty(item, "x", newX);
        FCGeometryPropertyManager.setProperty(item, "y", newY);
    }

    /**
     * Scans a visual component for geometry properties that are incompatible with layout and reports them to the
     * result handler.
     */
    private static void hasCompatibleGeometryProperties(IComponentInstance compInst, IHasCompatibleGeometryResultHandler resultHandler)
    {
        if (!compInst.isVisual())
        {
            return;
        }

        // errors to disallow non-compatible properties. for these quick checks, we can also check for
        // masking of the blacklist elements, so a few cases of object.scaleX|Y can go through
        for (ClassProperty cp : geometryPropertyBlacklist)
        {
            IMXMLProperty prop = compInst.getProperty(cp.propertyName);
            if (prop != null && cp.matches(compInst, prop))
            {
                if (!blacklistPropIsOkayInMask(compInst, prop))
                    resultHandler.errorPropertyOnBlacklist(compInst, prop);
            }
        }

        // Check for constraints on any non-top-level layout items (spark or mx)
        Set<IMXMLProperty> constraintProps = FCConstraintChecker.getConstraintComponentProperties(compInst);
        if (!constraintProps.isEmpty())
        {
            // see if the element is inside a "top level" layout component
            IMXMLModel model = compInst.getModel();
            // Constraints are allowed only on items whose layout parent is the document root.
            if (model.getRoot() != ModelUtils.getLayoutParent(compInst))
            {
                resultHandler.errorConstraintsOnNonTopLevelLayoutItem(compInst, constraintProps);
            }

        }

        // checks the bounds properties
        FCConstraintChecker.hasCompatibleBoundsProperties(compInst, resultHandler);

        // Lines have some special checks.
        if (compInst.isInstanceOf("spark.primitives.Line"))
        {
            // Check that no item has both xTo and xFrom, or both yTo and yFrom.
            List<IMXMLProperty> lineXEndpoints = new ArrayList<IMXMLProperty>();
            List<IMXMLProperty> lineYEndpoints = new ArrayList<IMXMLProperty>();

            IMXMLProperty xTo = compInst.getProperty("xTo");
            if (xTo != null)
            {
                lineXEndpoints.add(xTo);
            }
            IMXMLProperty xFrom = compInst.getProperty("xFrom");
            if (xFrom != null)
            {
                lineXEndpoints.add(xFrom);
            }
            IMXMLProperty yTo = compInst.getProperty("yTo");
            if (yTo != null)
            {
                lineYEndpoints.add(yTo);
            }
            IMXMLProperty yFrom = compInst.getProperty("yFrom");
            if (yFrom != null)
            {
                lineYEndpoints.add(yFrom);
            }

            // The endpoint-conflict errors can be switched off globally, while the negative-value
            // warnings below still run.
            if (GrammarWorkarounds.allowLineWithMultipleEndpoints == false)
            {

                if (lineXEndpoints.size() > 1)
                {
                    resultHandler.errorLineWithXToAndXFrom(compInst, lineXEndpoints);
                }
                if (lineYEndpoints.size() > 1)
                {
                    resultHandler.errorLineWithYToAndYFrom(compInst, lineYEndpoints);
                }
            }

            // Warn about negative "to" and "from" values
            for (String propName : linePropsThatShouldBeNonNegative)
            {
                // An unset endpoint is read as its default, so a warning fires only if that
                // default is negative or the property is explicitly set negative.
                double property = getProperty(compInst, propName);
                if (property < 0)
                {
                    resultHandler.warningNegativeLineProp(compInst, compInst.getProperty(propName));
                }
            }
        }

        // Warn about a rotation that is non-zero but smaller than one degree
        double rotation = Math.abs(getProperty(compInst, "rotation"));
        if (rotation > 0.0 && rotation < 1.0)
        {
            resultHandler.warningSmallNonZeroRotation(compInst, compInst.getProperty("rotation"));
        }
    }

    private static boolean blacklistPropIsOkayInMask(IComponentInstance compInst, IMXMLProperty prop)
    {
        if (ItemUtils.isInMask(compInst))
        {
            for (ClassProperty exception : blacklistExceptionsWhenInMask)
            {
                if (exception.matches(compInst, prop))
                    return true;
            }
        }
        return false;
    }

    private static Double stringToDouble(String value)
    {
        try
        {
            return Double.valueOf(value);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    private FCGeometryPropertyManager()
    {
    }

    /**
     * toArray(a) reuses the element type of a, so the result is a ClassProperty[] even when it
     * needs a new, larger array.
     */
    private static <T> T[] concat(T[] a, T... b)
    {
        List<T> result = new ArrayList<T>();
        result.addAll(Arrays.asList(a));
        result.addAll(Arrays.asList(b));
        return result.toArray(a);
    }

    /**
     * These entries are folded into the blacklist below and are not checked on their own.
     */
    private static final ClassProperty[] geometryPropertyGraylist = new ClassProperty[] {
        new ClassProperty(ITypeConstants.Object, "maxHeight"), new ClassProperty(ITypeConstants.Object, "maxWidth"),
        new ClassProperty(ITypeConstants.Object, "minHeight"), new ClassProperty(ITypeConstants.Object, "minWidth"),
        new ClassProperty(ITypeConstants.Object, "rotationX"), new ClassProperty(ITypeConstants.Object, "rotationY"),
        new ClassProperty(ITypeConstants.Object, "rotationZ"), new ClassProperty(ITypeConstants.Object, "z")
    };

    private static final ClassProperty[] geometryPropertyBlacklist = concat(geometryPropertyGraylist, new ClassProperty[] {
        new ClassProperty("spark.primitives.Graphic", "layout"),
        new ClassProperty("spark.primitives.Graphic", "viewHeight"),
        new ClassProperty("spark.primitives.Graphic", "viewWidth"),
        new ClassProperty("spark.components.Group", "constraintColumns"),
        new ClassProperty("spark.components.Group", "constraintRows"),
        new ClassProperty("spark.components.Group", "scaleGridBottom"),
        new ClassProperty("spark.components.Group", "scaleGridLeft"),
        new ClassProperty("spark.components.Group", "scaleGridRight"),
        new ClassProperty("spark.components.Group", "scaleGridTop"),
        new ClassProperty("mx.core.ILayoutDirectionElement", "layoutDirection"),
        new ClassProperty("mx.core.ILayoutElement", "percentHeight"),
        new ClassProperty("mx.core.ILayoutElement", "percentWidth"),
        new ClassProperty("spark.primitives.Line", "height"),
        new ClassProperty("spark.primitives.Line", "rotation"),
        new ClassProperty("spark.primitives.Line", "width"),
        new ClassProperty(ITypeConstants.Object, "autoLayout"),
        new ClassProperty(ITypeConstants.Object, "depth"),
        new ClassProperty(ITypeConstants.Object, "explicitHeight"),
        new ClassProperty(ITypeConstants.Object, "explicitMaxHeight"),
        new ClassProperty(ITypeConstants.Object, "explicitMaxWidth"),
        new ClassProperty(ITypeConstants.Object, "explicitMinHeight"),
        new ClassProperty(ITypeConstants.Object, "explicitMinWidth"),
        new ClassProperty(ITypeConstants.Object, "explicitWidth"),
        new ClassProperty(ITypeConstants.Object, "hasLayoutMatrix3D"),
        new ClassProperty(ITypeConstants.Object, "includeInLayout"),
        new ClassProperty(ITypeConstants.Object, "layoutMatrix3D"),
        new ClassProperty(ITypeConstants.Object, "maintainProjectionCenter"),
        new ClassProperty(ITypeConstants.Object, "postLayoutTransformOffsets"),
        new ClassProperty(ITypeConstants.Object, "scale9Grid"),
        new ClassProperty(ITypeConstants.Object, "transform"),
        new ClassProperty(ITypeConstants.Object, "transformZ"),
        new ClassProperty(ITypeConstants.Object, "scaleX"),
        new ClassProperty(ITypeConstants.Object, "scaleY"),
        new ClassProperty(ITypeConstants.Object, "scaleZ"),
        new ClassProperty("mx.core.UIComponent", "resizeMode"),
    });

    // Any entries on the blacklist that end up masked, we allow
    private static final ClassProperty[] blacklistExceptionsWhenInMask = new ClassProperty[] { 
        new ClassProperty(
        ITypeConstants.Object, "scaleX"),
        new ClassProperty(ITypeConstants.Object, "scaleY") 
    };

    /**
     * Endpoint properties checked for negative values on Line instances.
     */
    private static final String[] linePropsThatShouldBeNonNegative = { "xTo", "xFrom", "yTo", "yFrom" };

}
