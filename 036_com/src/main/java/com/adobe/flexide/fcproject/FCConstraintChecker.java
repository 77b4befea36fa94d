/*
 * Checks the layout bounds properties of an MXML component instance and reports every rule it
 * breaks through a callback handler. For each axis it finds which of six bound slots (position,
 * size, near edge, far edge, center, baseline) are set, and compares that set with a fixed table
 * of legal combinations. It then runs further per-component rules about required size, size on
 * components that cannot be sized, position under a managed layout, percent sizes, state-dependent
 * root size and root scrolling. The property-name tables and the legal-combination table are
 * static and shared. A component rotated near 90 or 270 degrees reads its size slot from the other
 * axis.
 */
package com.adobe.flexide.fcproject;

import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.StatefulMXMLModelFactory;
import com.adobe.flexbuilder.util.CollectionsUtil;
import com.adobe.flexbuilder.util.IXMLConstants;
import com.adobe.flexbuilder.util.MXMLUtil;
import com.adobe.flexide.designitems.utils.ItemUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FCConstraintChecker
{
    /**
     * The six bound slots one axis can use; a slot maps to a concrete property name only together
     * with a component and a direction.
     */
    public static enum BoundsProperty
    {
        xy, widthHeight, leftTop, rightBottom, center, baseline;

        /**
         * Resolves the slot through the name table that getBoundsPropertyNames picks for this
         * component and axis, so rotation can change the answer: for a component at 90 degrees,
         * widthHeight on the horizontal axis resolves to "height".
         */
        public String getPropertyName(IComponentInstance component, ConstraintDirection direction)
        {
            BoundsPropertyNames allNames = FCConstraintChecker.getBoundsPropertyNames(component, direction);
            switch (this)
            {
                case xy: return allNames.xy;
                case widthHeight: return allNames.widthHeight;
                case leftTop: return allNames.leftTop;
                case rightBottom: return allNames.rightBottom;
                case center: return allNames.center;
                case baseline: return allNames.baseline;
            }
            assert(false);
            return null;
        }
        
        public IMXMLProperty getComponentProperty(IComponentInstance component, ConstraintDirection direction)
        {
            // Returns whatever the component holds under the resolved name; elsewhere in this
            // class a null from getProperty is treated as "not set".
            return component.getProperty(getPropertyName(component, direction));
        }
    };
    
    /**
     * Maps each bound slot to a property name for one axis; the four shared instances below are
     * returned directly by getBoundsPropertyNames, so writing to their public fields would change
     * lookups for every component.
     */
    public static class BoundsPropertyNames
    {
        public String xy;
        public String widthHeight;
        public String leftTop;
        public String rightBottom;
        public String center;
        public String baseline;
        
        /**
         * Field-by-field copy, used to build the swapped tables from the plain ones; the fields
         * are Strings, so the copy and its source share no mutable state.
         */
        public BoundsPropertyNames clone()
        {
            BoundsPropertyNames result = new BoundsPropertyNames();
            result.xy = xy;
            result.widthHeight = widthHeight;
            result.leftTop = leftTop;
            result.rightBottom = rightBottom;
            result.center = center;
            result.baseline = baseline;
            return result;
        }
    }
    
    public static enum ConstraintDirection
    {
        horizontal, vertical
    }
    
    /**
     * Receives one callback per broken rule; a single check can make several calls, in the order
     * the checks run in hasCompatibleBoundsProperties.
     */
    public static interface IHasCompatibleBoundsResultHandler
    {
        void errorNoWidthOnSizefulComponent(IComponentInstance component, Collection<IMXMLProperty> horizontalProps);
        void errorNoHeightOnSizefulComponent(IComponentInstance component, Collection<IMXMLProperty> verticalProps);
        void errorSizeSetOnSizelessComponent(IComponentInstance component, Collection<IMXMLProperty> sizeProps);
        void errorIncompatibleVerticalBoundsCombination(IComponentInstance component, Collection<IMXMLProperty> verticalProps);
        void errorIncompatibleHorizontalBoundsCombination(IComponentInstance component, Collection<IMXMLProperty> horizontalProps);
        void errorUnexpectedStatefulPropertyOnRoot(IComponentInstance component, IMXMLProperty prop);
        void errorMixedRootWidthHeight(IComponentInstance component, IMXMLProperty width, IMXMLProperty height);
        void errorUnexpectedPercentProperty(IComponentInstance component, IMXMLProperty prop);
        void errorUnexpectedClipAndEnableScrolling(IComponentInstance root, IMXMLProperty clipAndEnableScrolling);
        void errorXYSetOnXYLessComponent(IComponentInstance component, IMXMLProperty prop);
        void errorUnexpectedManagedLayout(IComponentInstance component, IMXMLProperty layoutProp);
    }
    
    /**
     * Result of classifying a width or height value: absent, not a parseable string, an absolute
     * number, or any other parsed number.
     */
    private enum NumberValueType
    {
        UNSET, MALFORMED, ABSOLUTE, PERCENT
    }
    
    /**
     * Check the bounds properties on a component against a list
     * of acceptable bounds properties, returning error result via callback
     */
    public static void hasCompatibleBoundsProperties(IComponentInstance component,
                                                     IHasCompatibleBoundsResultHandler resultHandler)
    {
        // The two axes are classified independently, and the property lists handed to the handler
        // hold only properties found set, in slot declaration order (xy, widthHeight, leftTop,
        // rightBottom, center, baseline).
        Set<BoundsProperty> verticalBoundsProperties = getBoundsProperties(component, ConstraintDirection.vertical);
        List<IMXMLProperty> verticalModelProps = getComponentProperties(component, ConstraintDirection.vertical, verticalBoundsProperties);

        Set<BoundsProperty> horizontalBoundsProperties = getBoundsProperties(component, ConstraintDirection.horizontal);
        List<IMXMLProperty> horizontalModelProps = getComponentProperties(component, ConstraintDirection.horizontal, horizontalBoundsProperties);
        
        // Set equality decides legality, so the set must match one table entry exactly; for
        // example left plus right plus width gives {widthHeight, leftTop, rightBottom}, which is
        // not in the table and is reported.
        if (!legalBoundsPropertyCombinations.contains(verticalBoundsProperties))
        {
            resultHandler.errorIncompatibleVerticalBoundsCombination(component, verticalModelProps);
        }
        
        if (!legalBoundsPropertyCombinations.contains(horizontalBoundsProperties))
        {
            resultHandler.errorIncompatibleHorizontalBoundsCombination(component, horizontalModelProps);
        }
        
        
        // Applies only to Application, Rect and Ellipse types and their subclasses.
        if (sizeMustBeSet(component))
        {
            // Width counts as given by a size slot, by left plus right, or by x plus right. A Rect
            // with only x set fails here, while a Rect with x and width passes.
            if (!horizontalBoundsProperties.contains(BoundsProperty.widthHeight) &&
                    !horizontalBoundsProperties.containsAll(EnumSet.of(BoundsProperty.leftTop, BoundsProperty.rightBottom)) &&
                    !horizontalBoundsProperties.containsAll(EnumSet.of(BoundsProperty.xy, BoundsProperty.rightBottom)))
            {
                resultHandler.errorNoWidthOnSizefulComponent(component, horizontalModelProps);
            }
            
            // Height counts as given only by a size slot or by top plus bottom.
            if (!verticalBoundsProperties.contains(BoundsProperty.widthHeight) &&
                    !verticalBoundsProperties.containsAll(EnumSet.of(BoundsProperty.leftTop, BoundsProperty.rightBottom)))
            {
                resultHandler.errorNoHeightOnSizefulComponent(component, verticalModelProps);
            }
        }
        
        // On the root, width and height are each checked for a state attached to their base item,
        // as reached through StatefulMXMLModelFactory.getBaseItem; the names come from a HashSet,
        // so the order of the two possible callbacks is not fixed.
        if (component.isRoot())
        {
            for (String propName : propsThatMayNotBeStatefulOnRoot)
            {
                IMXMLProperty prop = component.getProperty(propName);
                if (prop != null)
                {
                    if (((IBaseMXMLProperty)StatefulMXMLModelFactory.getBaseItem(prop)).getState() != null)
                    {
                        resultHandler.errorUnexpectedStatefulPropertyOnRoot(component, prop);
                    }
                }
            }
        }
        
        // For a component that cannot be sized, a size slot or a left-plus-right pair on either
        // axis is collected, and all offenders are reported together in one callback.
        if (!sizeSettable(component))
        {
            List<EnumSet<BoundsProperty>> badThings = new ArrayList<EnumSet<BoundsProperty>>();
            
            badThings.add(EnumSet.of(BoundsProperty.widthHeight));
            badThings.add(EnumSet.of(BoundsProperty.leftTop, BoundsProperty.rightBottom));
            
            List<IMXMLProperty> badModelProps = new ArrayList<IMXMLProperty>();
            
            for (EnumSet<BoundsProperty> bt : badThings)
            {
                // The vertical axis is tested before the horizontal one for each pattern, so a
                // plain Group with no layout that sets width and height lists height before width.
                if (verticalBoundsProperties.containsAll(bt))
                {
                    badModelProps.addAll(getComponentProperties(component, ConstraintDirection.vertical, bt));
                }
                
                if (horizontalBoundsProperties.containsAll(bt))
                {
                    badModelProps.addAll(getComponentProperties(component, ConstraintDirection.horizontal, bt));
                }
            }
            
            if (!badModelProps.isEmpty())
            {
                resultHandler.errorSizeSetOnSizelessComponent(component, badModelProps);
            }
        }
        
        // Position is forbidden when the layout parent has a layout property; x and y are reported
        // separately.
        if (!xySettable(component))
        {
            IMXMLProperty x = component.getProperty("x");
            if (x != null)
            {
                resultHandler.errorXYSetOnXYLessComponent(component, x);
            }
            
            IMXMLProperty y = component.getProperty("y");
            if (y != null)
            {
                resultHandler.errorXYSetOnXYLessComponent(component, y);
            }
        }
        
        // A layout property is reported on any component that allowsManagedLayout rejects, which
        // includes the root and every class other than plain Group and DataGroup.
        if (!allowsManagedLayout(component))
        {
            IMXMLProperty layoutProp = component.getProperty("layout");
            if (layoutProp != null)
            {
                resultHandler.errorUnexpectedManagedLayout(component, layoutProp);
            }
        }
        
        IMXMLProperty width = component.getProperty("width");
        IMXMLProperty height = component.getProperty("height");
        
        // An absent property becomes UNSET, so the percent checks below never pass a null property
        // to the handler.
        NumberValueType widthType = parseNumberType(width);
        NumberValueType heightType = parseNumberType(height);
        
        // Only a PERCENT value is reported here; ABSOLUTE and MALFORMED values pass this rule.
        if (!sizePercentable(component))
        {
            if (widthType == NumberValueType.PERCENT)
            {
                resultHandler.errorUnexpectedPercentProperty(component, width);
            }
            
            if (heightType == NumberValueType.PERCENT)
            {
                resultHandler.errorUnexpectedPercentProperty(component, height);
            }
        }
        
        // On the root, width and height must fall into the same category: width "100" with height
        // "50%" is reported, and so is width "100" with no height (ABSOLUTE against UNSET);
        // neither set passes.
        if (component.isRoot() && widthType != heightType)
        {
            resultHandler.errorMixedRootWidthHeight(component, width, height);
        }
        
        // For a root that is not an Application, clipAndEnableScrolling is allowed only when the
        // private manageBounds attribute is exactly "false"; a missing attribute counts as not
        // false.
        if (component.isRoot() && !component.isInstanceOf("spark.components.Application"))
        {
            String manageBoundsStr = component.getPrivateAttribute("http://ns.adobe.com/flashcatalyst/2009", "manageBounds");
            boolean manageBoundsFalse = "false".equals(manageBoundsStr);
            
            IMXMLProperty clipAndEnableScrolling = component.getProperty("clipAndEnableScrolling");
            
            if (clipAndEnableScrolling != null && !manageBoundsFalse)
            {
                resultHandler.errorUnexpectedClipAndEnableScrolling(component, clipAndEnableScrolling);
            }
        }
    }

    /**
     * Unlike sizePercentable, this looks only for a layout property on the layout parent and does
     * not consult allowsManagedLayout; a component without a layout parent can always be
     * positioned.
     */
    private static boolean xySettable(IComponentInstance component)
    {
        IComponentInstance layoutParent = ModelUtils.getLayoutParent(component);
        if (layoutParent != null)
        {
            if (hasManagedLayout(layoutParent))
            {
                return false;
            }
        }
        
        return true;
    }

    /**
     * Classifies a width or height property for the percent and root-consistency rules.
     */
    private static NumberValueType parseNumberType(IMXMLProperty width)
    {
        if (width == null)
        {
            return NumberValueType.UNSET;
        }
        
        Object widthVal = width.getValue();
        // A value that is not a String, such as a binding or other object, is MALFORMED rather
        // than a number type.
        if (!(widthVal instanceof String))
        {
            return NumberValueType.MALFORMED;
        }
        
        try
        {
            // Any parsed number that is not an IAbsoluteMXMLNumber counts as PERCENT; a parse
            // failure is caught below and becomes MALFORMED.
            MXMLUtil.IMXMLNumber widthParsed = MXMLUtil.parseNumber((String)widthVal, false, true, false);
            return (widthParsed instanceof MXMLUtil.IAbsoluteMXMLNumber) ?
                    NumberValueType.ABSOLUTE :
                    NumberValueType.PERCENT;
        }
        catch (MXMLUtil.MXMLNumberFormatException e)
        {
            return NumberValueType.MALFORMED;
        }
    }

    /**
     * Check the bounds properties on a component, returning
     * a boolean saying if they are compatible
     */
    public static boolean hasCompatibleBoundsProperties(IComponentInstance component)
    {
        // Runs the full check with a handler that only records whether any callback happened, so
        // true means no rule was broken.
        SimpleHasCompatibleBoundsResultHandler result = new SimpleHasCompatibleBoundsResultHandler();
        hasCompatibleBoundsProperties(component, result);
        return !result.hadErrors();
    }
    
    /**
     * A result handler that records whether any error callback
     * was made, to indicate a general failure
     */
    private static class SimpleHasCompatibleBoundsResultHandler implements IHasCompatibleBoundsResultHandler
    {
        /**
         * Set by every callback and never reset, so an instance is meant for a single check.
         */
        private boolean hadErrors = false;
        private void fail() { hadErrors = true; }

        public boolean hadErrors()
        {
            return hadErrors;
        }
        
        public void errorIncompatibleHorizontalBoundsCombination(IComponentInstance component, Collection<IMXMLProperty> horizontalProps) { fail(); }
        public void errorIncompatibleVerticalBoundsCombination(IComponentInstance component, Collection<IMXMLProperty> verticalProps) { fail(); }
        public void errorNoHeightOnSizefulComponent(IComponentInstance component, Collection<IMXMLProperty> vertialProps) { fail(); }
        public void errorNoWidthOnSizefulComponent(IComponentInstance component, Collection<IMXMLProperty> horizontalProps) { fail(); }
        public void errorSizeSetOnSizelessComponent(IComponentInstance component, Collection<IMXMLProperty> sizeProps) { fail(); }
        public void errorUnexpectedStatefulPropertyOnRoot(IComponentInstance component, IMXMLProperty prop) { fail(); }
        public void errorMixedRootWidthHeight(IComponentInstance component, IMXMLProperty width, IMXMLProperty height) { fail(); }
        public void errorUnexpectedPercentProperty(IComponentInstance component, IMXMLProperty prop) { fail(); }
        public void errorUnexpectedClipAndEnableScrolling(IComponentInstance root, IMXMLProperty clipAndEnableScrolling) { fail(); }
        public void errorXYSetOnXYLessComponent(IComponentInstance component, IMXMLProperty prop) { fail(); }
        public void errorUnexpectedManagedLayout(IComponentInstance component, IMXMLProperty layoutProp) { fail(); }
        
    };
    
    /**
     * Does the given component type need to be constrained according to our properties?
     */
    public static boolean sizeMustBeSet(IComponentInstance component)
    {
        // Uses isInstanceOf, so subclasses of these three types are also required to have a size.
        if (component.isInstanceOf("spark.components.Application") ||
            component.isInstanceOf("spark.primitives.Rect") ||
            component.isInstanceOf("spark.primitives.Ellipse"))
        {
            return true;
        }
        return false;
    }
    
    /**
     * Must the given component type have a width whenever its height is set?
     */
    public static boolean mustHaveWidthIfHeightIsSet(IComponentInstance component)
    {
        return 
            component.isInstanceOf("spark.components.RichText") || 
            component.isInstanceOf("spark.components.RichEditableText");
    }
    
    /**
     * Decides whether a component may carry an explicit size; the root and anything inside a mask
     * always may.
     */
    public static boolean sizeSettable(IComponentInstance component)
    {
        // root is always configurable
        if (component.isRoot()) return true;
        
        // components inside a mask are configurable
        if (ItemUtils.isInMask(component)) return true;
        
        if (component.isInstanceOf("spark.components.Group"))
        {
            // A Group or Group subclass whose clipAndEnableScrolling value is the string "true"
            // may be sized whatever its layout; a null value fails the equals test.
            if ("true".equals(component.getPropertyValue("clipAndEnableScrolling"))) return true;
            
            // An exact Group, not a subclass, may be sized only when it has a layout property; for
            // example a plain Group without one is sizeless, so width set on it is reported in
            // hasCompatibleBoundsProperties.
            if (component.getAsClass().equals("spark.components.Group"))
            {
                // group components can still have concrete size or not, depending on layout
                return hasManagedLayout(component);
            }
            else
            {
                // for other Group subclasses, size support depends on whether the component is resizable
                return ItemUtils.isResizable(component);
            }
        }
        else
        {
            return ItemUtils.isResizable(component);
        }
    }
    
    /**
     * Does this item have an ancestor in the layout hierarchy with a managed layout,
     * meaning this item isn't positionable?
     */
    public static boolean hasManagedLayoutAncestor(IMXMLItem item)
    {
        // Walks the whole parent chain, skipping items that are not component instances, and stops
        // at the first component ancestor that allows and has a managed layout; the root never
        // counts because allowsManagedLayout rejects it.
        IMXMLItem parent = item.getParent();
        while (parent != null)
        {
            if (parent instanceof IComponentInstance)
            {
                IComponentInstance parentComponent = (IComponentInstance)parent;
                if (allowsManagedLayout(parentComponent))
                {
                    if (hasManagedLayout(parentComponent))
                    {
                        return true;
                    }
                }
            }
            
            parent = parent.getParent();
        }
        return false;
    }
    
    /**
     * Does this Group-derived component have a managed layout?
     */
    public static boolean hasManagedLayout(IComponentInstance group)
    {
        // Stateful instances are judged by their layout property value, so a layout property with
        // a null value counts as no layout; other instances only need a property named "layout" to
        // exist.
        if (group instanceof IStatefulComponentInstance)
        {
            if (group.getPropertyValue("layout") == null)
                return false;
            
            return true;
        }
        
        Collection< ? extends IMXMLProperty> props = group.getProperties();
        for (IMXMLProperty prop : props)
        {
            if (prop.getPropertyName().equals("layout"))
                return true;
        }
        return false;
    }
    
    public static boolean allowsManagedLayout(IComponentInstance item)
    {
        // The model root is never treated as able to hold a managed layout.
        if (item.getModel().getRoot() == item)
        {
            return false;
        }
        
        // Exact class-name match: subclasses of Group or DataGroup do not allow a managed layout
        // here, unlike the isInstanceOf tests used elsewhere.
        if (item.getAsClass().equals("spark.components.DataGroup") ||
            item.getAsClass().equals("spark.components.Group"))
        {
            return true;
        }
        
        return false;
    }
    
    public static boolean sizePercentable(IComponentInstance component)
    {
        // Percent sizes are allowed under a layout parent that both allows and has a managed
        // layout, or on a root Application; everything else returns false.
        IComponentInstance layoutParent = ModelUtils.getLayoutParent(component);
        if (layoutParent != null)
        {
            if (allowsManagedLayout(layoutParent))
            {
                if (hasManagedLayout(layoutParent))
                {
                    return true;
                }
            }
        }
        
        if (component.isRoot () &&
            component.isInstanceOf("spark.components.Application"))
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Resolves names for this component's rotation, then records which slots are present.
     */
    public static Set<BoundsProperty> getBoundsProperties(IComponentInstance component, ConstraintDirection direction)
    {
        return getBoundsProperties(component, getBoundsPropertyNames(component, direction));
    }
    
    /**
     * Returns the shared table itself, not a copy: the swapped table when shouldSwapWH holds, the
     * plain one otherwise.
     */
    public static BoundsPropertyNames getBoundsPropertyNames(IComponentInstance component, ConstraintDirection direction)
    {
        if (direction == ConstraintDirection.horizontal)
        {
            return shouldSwapWH(component) ? horizontalBoundsPropertyNamesHWSwapped : horizontalBoundsPropertyNames;
        }
        else
        {
            return shouldSwapWH(component) ? verticalBoundsPropertyNamesHWSwapped : verticalBoundsPropertyNames;
        }
    }
    
    /**
     * Maps each requested slot to the component's property in iteration order; callers in this
     * class pass only slots already found set, so every looked-up property exists.
     */
    public static List<IMXMLProperty> getComponentProperties(final IComponentInstance component, final ConstraintDirection direction, Iterable<BoundsProperty> properties)
    {
        return CollectionsUtil.map(
            properties,
            new CollectionsUtil.IMapFunction<BoundsProperty, IMXMLProperty>()
            {
                public IMXMLProperty apply(BoundsProperty input)
                {
                    return input.getComponentProperty(component, direction);
                }
            });
    }

    /**
     * True as soon as any one of the seven constraint names is present; position and size
     * properties are not constraints here.
     */
    public static boolean hasConstraints(IComponentInstance compInst)
    {
        for (String propName : constraintPropertyNames)
        {
            if (compInst.getProperty(propName) != null)
                return true;
        }
        
        return false;
    }
    
    /**
     * Collects the present constraint properties into a HashSet, so the result has no defined
     * order and is empty when none are set.
     */
    public static Set<IMXMLProperty> getConstraintComponentProperties(IComponentInstance component)
    {
        Set<IMXMLProperty> result = new HashSet<IMXMLProperty>();
        
        for (String propName : constraintPropertyNames)
        {
            IMXMLProperty prop = component.getProperty(propName);
            if (prop != null)
                result.add(prop);
        }
        
        return result;
    }
    
    /**
     * A slot counts as present when getProperty under its resolved name returns non-null; the
     * values themselves are not inspected.
     */
    private static Set<BoundsProperty> getBoundsProperties(IComponentInstance component, BoundsPropertyNames b)
    {
        Set<BoundsProperty> boundsProperties = EnumSet.noneOf(BoundsProperty.class);
        
        if (component.getProperty(b.xy) != null)
            boundsProperties.add(BoundsProperty.xy);
        if (component.getProperty(b.widthHeight) != null)
            boundsProperties.add(BoundsProperty.widthHeight);
        if (component.getProperty(b.leftTop) != null)
            boundsProperties.add(BoundsProperty.leftTop);
        if (component.getProperty(b.rightBottom) != null)
            boundsProperties.add(BoundsProperty.rightBottom);
        if (component.getProperty(b.center) != null)
            boundsProperties.add(BoundsProperty.center);
        if (component.getProperty(b.baseline) != null)
            boundsProperties.add(BoundsProperty.baseline);
        
        return boundsProperties;
    }
    
    public static boolean shouldSwapWH(IComponentInstance component)
    {
        // rotations closer to 90 or 270 degrees than to 0 or 180 swap width and height
        double rotation = FCGeometryPropertyManager.getNormalizedRotation(component);
        // Both ends of each range are inclusive: at 45 or 135 degrees the names swap, at 44 or 136
        // they do not.
        if (rotation >= 45 && rotation <= 135 ||
            rotation >= 225 && rotation <= 315)
            return true;
        
        return false;
    }
    
    /**
     * Anchor and center properties for both axes plus baseline; used only by hasConstraints and
     * getConstraintComponentProperties.
     */
    private static Set<String> constraintPropertyNames = new HashSet<String>();
    static
    {
        constraintPropertyNames.add("left");
        constraintPropertyNames.add("right");
        constraintPropertyNames.add("horizontalCenter");
        
        constraintPropertyNames.add("top");
        constraintPropertyNames.add("bottom");
        constraintPropertyNames.add("verticalCenter");
        constraintPropertyNames.add("baseline");
    }
    
    /**
     * Root properties that must not carry a state.
     */
    private static Set<String> propsThatMayNotBeStatefulOnRoot = new HashSet<String>();
    static
    {
        propsThatMayNotBeStatefulOnRoot.add("width");
        propsThatMayNotBeStatefulOnRoot.add("height");
    }
    
    /**
     * These must be filled before the swapped tables below are cloned from them; static
     * initializers run in source order, so moving the clones above this block would copy null
     * names.
     */
    private static BoundsPropertyNames horizontalBoundsPropertyNames = new BoundsPropertyNames();
    private static BoundsPropertyNames verticalBoundsPropertyNames = new BoundsPropertyNames();
    static
    {
        horizontalBoundsPropertyNames.xy = "x";
        horizontalBoundsPropertyNames.widthHeight = "width";
        horizontalBoundsPropertyNames.leftTop = "left";
        horizontalBoundsPropertyNames.rightBottom = "right";
        horizontalBoundsPropertyNames.center = "horizontalCenter";
        horizontalBoundsPropertyNames.baseline = IXMLConstants.emptyString;
        
        verticalBoundsPropertyNames.xy = "y";
        verticalBoundsPropertyNames.widthHeight = "height";
        verticalBoundsPropertyNames.leftTop = "top";
        verticalBoundsPropertyNames.rightBottom = "bottom";
        verticalBoundsPropertyNames.center = "verticalCenter";
        verticalBoundsPropertyNames.baseline = "baseline";
    }
    
    // The swapped variants exchange the key used for "widthHeight".
    private static BoundsPropertyNames horizontalBoundsPropertyNamesHWSwapped = horizontalBoundsPropertyNames.clone();
    /**
     * Only the size slot is swapped; x, left, right and horizontalCenter keep their horizontal
     * names under rotation.
     */
    static
    {
        horizontalBoundsPropertyNamesHWSwapped.widthHeight = "height";
    }
    /**
     * The vertical swapped table reads "width" for size and keeps y, top, bottom, verticalCenter
     * and baseline.
     */
    private static BoundsPropertyNames verticalBoundsPropertyNamesHWSwapped = verticalBoundsPropertyNames.clone();
    static
    {
        verticalBoundsPropertyNamesHWSwapped.widthHeight = "width";
    }
    
    /**
     * The only slot sets hasCompatibleBoundsProperties accepts on one axis; any set not listed
     * here, such as {xy, leftTop}, is reported as incompatible.
     */
    private static Set<Set<BoundsProperty>> legalBoundsPropertyCombinations = new HashSet<Set<BoundsProperty>>();
    static
    {
        // empty constraints are always ok
        legalBoundsPropertyCombinations.add(EnumSet.noneOf(BoundsProperty.class));
        
        // affix exactly one of the bounds properties
        legalBoundsPropertyCombinations.add(EnumSet.of(BoundsProperty.center));
        // Baseline alone is also accepted.
        legalBoundsPropertyCombinations.add(EnumSet.of(BoundsProperty.baseline));
        legalBoundsPropertyCombinations.add(EnumSet.of(BoundsProperty.rightBottom));
        legalBoundsPropertyCombinations.add(EnumSet.of(BoundsProperty.leftTop));
        
        // anchor both sides
        legalBoundsPropertyCombinations.add(EnumSet.of(BoundsProperty.leftTop, BoundsProperty.rightBottom));
        
        // specify size, plus at most one of the other compatible bounds properties
        legalBoundsPropertyCombinations.add(EnumSet.of(BoundsProperty.widthHeight));
        // Size plus center, for example width plus horizontalCenter, fixes both the size and the
        // position.
        legalBoundsPropertyCombinations.add(EnumSet.of(BoundsProperty.widthHeight, BoundsProperty.center));
        legalBoundsPropertyCombinations.add(EnumSet.of(BoundsProperty.widthHeight, BoundsProperty.baseline));
        legalBoundsPropertyCombinations.add(EnumSet.of(BoundsProperty.widthHeight, BoundsProperty.rightBottom));
        legalBoundsPropertyCombinations.add(EnumSet.of(BoundsProperty.widthHeight, BoundsProperty.leftTop));
        
        // an explicit "x" or "y", optionally with a size
        legalBoundsPropertyCombinations.add(EnumSet.of(BoundsProperty.xy));
        // An explicit position may be paired only with a size; x plus left or x plus right on
        // their own are not in the table.
        legalBoundsPropertyCombinations.add(EnumSet.of(BoundsProperty.xy, BoundsProperty.widthHeight));
    }
}
