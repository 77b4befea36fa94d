/*
 * Keeps the layout anchors (top, left, bottom, right, horizontal and vertical center) of one or
 * more selected MXML components whose parent uses absolute positioning. Each component's six
 * anchor properties are read into a LayoutConstraints string array and cached in
 * myConstraintsList, at the same index as the component in myComponentsList. The cached arrays are
 * merged into one ConstraintsState, where setting 1 means the anchor is set on every component, 0
 * means it is set on none, and 2 means the components differ. Edits to a state go through
 * computeSettingChange or computeValueChange, and applyConstraintsState writes the state back as
 * anchor, x, y, width and height properties. Drag moves and resizes of the first component become
 * new anchor values through applyPositionChange and applyBoundsChange.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.model;

import com.adobe.flexbuilder.designview.FloatPoint;
import com.adobe.flexbuilder.editors.mxml.design.BlueBox;
import com.adobe.flexbuilder.editors.mxml.design.MXMLDesignEditor;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IProperty;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;

import java.util.ArrayList;

public class ConstraintsModel
{
	/* Array position of position and size values */
	public static final int index_x			= 0;
	public static final int index_y			= 1;
	public static final int index_width		= 2;
	public static final int index_height	= 3;
	
	/**
	 * Supplies the property text and parent view metrics that every geometry calculation below
	 * reads.
	 */
	private MXMLDesignEditor myDesignEditor;
	/**
	 * Holds the selected components as IComponentInstance objects; every method that reads element
	 * 0 needs at least one entry.
	 */
	private ArrayList myComponentsList;
	/**
	 * Holds one LayoutConstraints per component, at the same index as myComponentsList; it is
	 * refreshed by updateConstraintsValues and per component by applyConstraintsState.
	 */
	private ArrayList myConstraintsList;
	
	/* Property names */
	private static final String tag_x			= "x";
	private static final String tag_y			= "y";
	private static final String tag_width		= "width";
	private static final String tag_height		= "height";
	
	/* Property values */
	private static final String value_Zero			= "0";
	/**
	 * The empty string marks both an unset anchor and a value that differs between components;
	 * changeAnchorValue uses value_Zero to refuse writing the exact text "0" over an anchor.
	 */
	private static final String value_Empty			= "";
	
	/* Parent metrics */
	private static final int metric_top		= 0;
	/**
	 * Together with metric_top, these index the four-float chrome array from getItemViewMetics,
	 * which is subtracted from the parent's width or height to get the inner area.
	 */
	private static final int metric_left	= 1;
	private static final int metric_bottom	= 2;
	private static final int metric_right	= 3;

	/* Factories */
	public static ConstraintsModel create(IComponentInstance inComponent, MXMLDesignEditor inEditor) {
		// Returns null instead of a model when the component's parent does not use absolute
		// positioning, so callers must test for null.
		return (componentCanHaveConstraints(inComponent, inEditor) ?
				new ConstraintsModel(inComponent, inEditor) : null);
	}
	/**
	 * Returns null if any one component fails the check. Each element is cast to
	 * IComponentInstance, so any other object type throws ClassCastException.
	 */
	public static ConstraintsModel create(Object[] inComponents, MXMLDesignEditor inEditor) {
		for (int i = 0; i < inComponents.length; i++) {
			if (!componentCanHaveConstraints((IComponentInstance)inComponents[i], inEditor)) {
				return null;
			}
		}
		return new ConstraintsModel(inComponents, inEditor);
	}

	/* Constraints utilities */
	public static boolean componentCanHaveConstraints(IComponentInstance inComponent, MXMLDesignEditor inEditor) {

		// Only components whose parent uses absolute positioning 
		// can have constraints.
		//
		IMXMLItem parent = inComponent.getParent();
		// A parent that is not a component instance cannot lay out anchors, so such a child never
		// gets constraints.
		if (!(parent instanceof IComponentInstance))
		{
			return false;
		}
		return MXMLDesignEditor.usesAbsolutePositioning(inEditor,
														(IComponentInstance) parent, 
														inComponent);
	}

	public static boolean isConstraintAttribute(String inAttrName) {
		boolean isConstraint = false;
		// Matches the name exactly and case-sensitively against the first six Anchor.labels, which
		// index for index match Anchor.types.
		for (int i = 0; i < 6; i++) {
			if (inAttrName.equals(Anchor.labels[i])) {
				isConstraint = true;
				break;
			}
		}
		return isConstraint;
	}
	public static boolean attributeAffectsContraints(String inAttrName) {
		// The plain x, y, width and height properties count too, because applying constraints can
		// remove or restore them.
		return ((isConstraintAttribute(inAttrName)) ||
				(inAttrName.equals(tag_x)) ||
				(inAttrName.equals(tag_y)) ||
				(inAttrName.equals(tag_width)) ||
				(inAttrName.equals(tag_height)));
	}
	public static Anchor.Type getAnchorType(String inAnchorName) {
		// Returns null for any name that is not one of the six anchor labels.
		Anchor.Type theType = null;
		for (int i = 0; i < 6; i++) {
			if (inAnchorName.equals(Anchor.labels[i])) {
				theType = Anchor.types[i];
				break;
			}
		}
		return theType;
	}
	
	/**
	 * Does no eligibility check of its own; the create factories do that and return null instead.
	 */
	public ConstraintsModel(IComponentInstance inComponent, MXMLDesignEditor inEditor) {
		myDesignEditor = inEditor;
		myComponentsList = new ArrayList(1);
		myComponentsList.add(inComponent);
		// Fills the cache at once so that getConstraintsState works straight after construction.
		updateConstraintsValues();
	}
	
	public ConstraintsModel(Object[] inComponents, MXMLDesignEditor inEditor) {
		myDesignEditor = inEditor;
		myComponentsList = new ArrayList(inComponents.length);
		for (int i = 0; i < inComponents.length; i++) {
			myComponentsList.add(inComponents[i]);
		}
		updateConstraintsValues();
	}
	
	/**
	 * Replaces the whole cache with a fresh read of every component's anchor properties, so edits
	 * made to the model elsewhere become visible here.
	 */
	public void updateConstraintsValues() {
		myConstraintsList = new ArrayList(myComponentsList.size());
		for (int i = 0; i < myComponentsList.size(); i++) {
			myConstraintsList.add(getComponentConstraints((IComponentInstance)myComponentsList.get(i)));
		}
	}
	
	/**
	 * Must run after the model changed but before anything else refreshes the cache, since the
	 * before state comes from the stale cache. Returns the names whose validity or constrained
	 * status flipped. For example, setting VCENTER while TOP is set makes both invalid, so both
	 * labels are returned, and "y" is not returned because y was already constrained.
	 */
	public ArrayList updateAndValidateValues() {
		ConstraintsState beforeConstraints = getConstraintsState();
		boolean beforeX = isXConstrained(beforeConstraints);
		boolean beforeY = isYConstrained(beforeConstraints);
		boolean beforeWidth = isWidthConstrained(beforeConstraints);
		boolean beforeHeight = isHeightConstrained(beforeConstraints);
		
		updateConstraintsValues();
		ConstraintsState afterConstraints = getConstraintsState();
		boolean afterX = isXConstrained(afterConstraints);
		boolean afterY = isYConstrained(afterConstraints);
		boolean afterWidth = isWidthConstrained(afterConstraints);
		boolean afterHeight = isHeightConstrained(afterConstraints);

		ArrayList validChanges = new ArrayList();
		for (int i = 0; i < 6; i++) {
			if (beforeConstraints.isValid(Anchor.types[i]) != afterConstraints.isValid(Anchor.types[i])) {
				validChanges.add(Anchor.labels[i]);
			}
		}
		if (beforeX != afterX) {
			validChanges.add(tag_x);
		}
		if (beforeY != afterY) {
			validChanges.add(tag_y);
		}
		if (beforeWidth != afterWidth) {
			validChanges.add(tag_width);
		}
		if (beforeHeight != afterHeight) {
			validChanges.add(tag_height);
		}
		return validChanges;
	}
	
	public void computeSettingChange(Anchor.Type inAnchor, ConstraintsState ioState) {
		// Setting 1 turns the anchor on. Each branch first clears the anchor on the same axis that
		// cannot coexist with it, then seeds a value from the current geometry. Any other setting,
		// including the mixed value 2, clears the anchor.
		if (ioState.getSetting(inAnchor) == 1)
		{
			if (inAnchor == Anchor.Type.TOP) {
				ioState.clearAnchor(Anchor.Type.VCENTER);
				// TOP and LEFT take the raw y or x text, so a binding expression in y or x is
				// carried into the anchor unchanged.
				ioState.setValue(Anchor.Type.TOP, getCommonPropertyValue(tag_y));
			}
			else if (inAnchor == Anchor.Type.LEFT) {
				ioState.clearAnchor(Anchor.Type.HCENTER);
				ioState.setValue(Anchor.Type.LEFT, getCommonPropertyValue(tag_x));
			}
			else if (inAnchor == Anchor.Type.BOTTOM) {
				// Clear incompatible anchors
				ioState.clearAnchor(Anchor.Type.VCENTER);
				// Set anchor value
				ioState.setValue(Anchor.Type.BOTTOM, getCommonBottomValue());
			}
			else if (inAnchor == Anchor.Type.RIGHT) {
				// Clear incompatible anchors
				ioState.clearAnchor(Anchor.Type.HCENTER);
				// Set anchor value
				ioState.setValue(Anchor.Type.RIGHT, getCommonRightValue());
			}
			else if (inAnchor == Anchor.Type.HCENTER) {
				// Clear incompatible anchors
				ioState.clearAnchor(Anchor.Type.LEFT);
				ioState.clearAnchor(Anchor.Type.RIGHT);
				// Set anchor value
				ioState.setValue(Anchor.Type.HCENTER, getCommonHCenterValue());
			}
			else if (inAnchor == Anchor.Type.VCENTER) {
				// Clear incompatible anchors
				ioState.clearAnchor(Anchor.Type.TOP);
				ioState.clearAnchor(Anchor.Type.BOTTOM);
				// Set anchor value
				ioState.setValue(Anchor.Type.VCENTER, getCommonVCenterValue());
			}
		} else {
			ioState.clearAnchor(inAnchor);
		}
		
		// Compute validity
		computeStateValidity(ioState);
	}

	public void computeValueChange(Anchor.Type inAnchor, ConstraintsState ioState) {
		// The new value is already in ioState; only the anchors that conflict with it on the same
		// axis are cleared before validity is recomputed.
		if (inAnchor == Anchor.Type.TOP) {
			ioState.clearAnchor(Anchor.Type.VCENTER);
		}
		else if (inAnchor == Anchor.Type.LEFT) {
			ioState.clearAnchor(Anchor.Type.HCENTER);
		}
		else if (inAnchor == Anchor.Type.BOTTOM) {
			ioState.clearAnchor(Anchor.Type.VCENTER);
		}
		else if (inAnchor == Anchor.Type.RIGHT) {
			ioState.clearAnchor(Anchor.Type.HCENTER);
		}
		else if (inAnchor == Anchor.Type.HCENTER) {
			ioState.clearAnchor(Anchor.Type.LEFT);
			ioState.clearAnchor(Anchor.Type.RIGHT);
		}
		else if (inAnchor == Anchor.Type.VCENTER) {
			ioState.clearAnchor(Anchor.Type.TOP);
			ioState.clearAnchor(Anchor.Type.BOTTOM);
		}

		// Compute validity
		computeStateValidity(ioState);
	}

	/**
	 * First marks each anchor valid only if its text is empty, a binding expression or a parseable
	 * number. It then marks both a center anchor and an edge anchor invalid when both have setting
	 * 1. Mixed settings (2) never cause a conflict here.
	 */
	private void computeStateValidity(ConstraintsState ioState) {
		for (int i = 0; i < 6; i++) {
			ioState.setValid(Anchor.types[i], anchorValueIsValid(ioState.getValue(Anchor.types[i])));
		}
		
		if (ioState.getSetting(Anchor.Type.VCENTER) == 1)
		{
			if (ioState.getSetting(Anchor.Type.TOP) == 1)
			{
				// For example, VCENTER and TOP both on makes both invalid, even when "10" and "20"
				// are valid numbers.
				ioState.setValid(Anchor.Type.VCENTER, false);
				ioState.setValid(Anchor.Type.TOP, false);
			}
			if (ioState.getSetting(Anchor.Type.BOTTOM) == 1)
			{
				ioState.setValid(Anchor.Type.VCENTER, false);
				ioState.setValid(Anchor.Type.BOTTOM, false);
			}
		}
		if (ioState.getSetting(Anchor.Type.HCENTER) == 1)
		{
			if (ioState.getSetting(Anchor.Type.LEFT) == 1)
			{
				ioState.setValid(Anchor.Type.HCENTER, false);
				ioState.setValid(Anchor.Type.LEFT, false);
			}
			if (ioState.getSetting(Anchor.Type.RIGHT) == 1)
			{
				ioState.setValid(Anchor.Type.HCENTER, false);
				ioState.setValid(Anchor.Type.RIGHT, false);
			}
		}
	}
	
	private float getBottomValue(IComponentInstance inComponent, float inY) {
		return getBottomValue(inComponent, inY, getComponentHeight(inComponent));
	}
	private float getBottomValue(IComponentInstance inComponent) {
		return getBottomValue(inComponent, getComponentY(inComponent), getComponentHeight(inComponent));
	}
	/**
	 * Gives the gap from the component's bottom edge to the parent's inner bottom edge. Example:
	 * parent height 400, chrome top 10 and bottom 10, y 50, height 100 gives 400 - 10 - 10 - 50 -
	 * 100 = 230.
	 */
	private float getBottomValue(IComponentInstance inComponent, float inY, float inHeight) {
		float[] chrome =  getComponentParentMetrics(inComponent);
		return (getComponentParentHeight(inComponent) - chrome[metric_top] - chrome[metric_bottom] -
				inY - inHeight);
	}
	/**
	 * Floats are compared exactly; any difference yields "", and a match yields text such as
	 * "230.0".
	 */
	private String getCommonBottomValue() {
		float common = getBottomValue((IComponentInstance)myComponentsList.get(0));
		for (int i = 1; i < myComponentsList.size(); i++) {
			if (common != getBottomValue((IComponentInstance)myComponentsList.get(i))) {
				return value_Empty;
			}
		}
		return String.valueOf(common);
	}
	
	private float getRightValue(IComponentInstance inComponent, float inX) {
		return getRightValue(inComponent, inX, getComponentWidth(inComponent));
	}
	private float getRightValue(IComponentInstance inComponent) {
		return getRightValue(inComponent, getComponentX(inComponent), getComponentWidth(inComponent));
	}
	/**
	 * Mirrors getBottomValue on the horizontal axis, using the parent width and the left and right
	 * chrome.
	 */
	private float getRightValue(IComponentInstance inComponent, float inX, float inWidth) {
		float[] chrome =  getComponentParentMetrics(inComponent);
		return (getComponentParentWidth(inComponent) - chrome[metric_left] - chrome[metric_right] -
				inX - inWidth);
	}
	/**
	 * Returns "" unless every component computes exactly the same right gap.
	 */
	private String getCommonRightValue() {
		float common = getRightValue((IComponentInstance)myComponentsList.get(0));
		for (int i = 1; i < myComponentsList.size(); i++) {
			if (common != getRightValue((IComponentInstance)myComponentsList.get(i))) {
				return value_Empty;
			}
		}
		return String.valueOf(common);
	}
	
	private float getHCenterValue(IComponentInstance inComponent, float inX) {
		return getHCenterValue(inComponent, inX, getComponentWidth(inComponent));
	}
	private float getHCenterValue(IComponentInstance inComponent) {
		return getHCenterValue(inComponent, getComponentX(inComponent), getComponentWidth(inComponent));
	}
	/**
	 * Gives the offset of the component's center from the inner center, rounded down. Example:
	 * parent width 320 with chrome 10 and 10 gives an inner width of 300; x 50 and width 100 give
	 * floor(50 + (100 - 300) / 2) = -50. With width 101 the result is floor(-49.5) = -50.
	 */
	private float getHCenterValue(IComponentInstance inComponent, float inX, float inWidth) {
		float[] chrome =  getComponentParentMetrics(inComponent);
		float hCenterX = (float)
						Math.floor(inX + ((inWidth - (getComponentParentWidth(inComponent) - 
						chrome[metric_left] - chrome[metric_right]))/2));
		return hCenterX;
	}
	private String getCommonHCenterValue() {
		float common = getHCenterValue((IComponentInstance)myComponentsList.get(0));
		for (int i = 1; i < myComponentsList.size(); i++) {
			if (common != getHCenterValue((IComponentInstance)myComponentsList.get(i))) {
				return value_Empty;
			}
		}
		return String.valueOf(common);
	}
	
	private float getVCenterValue(IComponentInstance inComponent, float inY) {
		return getVCenterValue(inComponent, inY, getComponentHeight(inComponent));
	}
	private float getVCenterValue(IComponentInstance inComponent) {
		return getVCenterValue(inComponent, getComponentY(inComponent), getComponentHeight(inComponent));
	}
	/**
	 * Unlike the horizontal center, this value is not floored, so half-pixel results such as -49.5
	 * can reach the anchor text.
	 */
	private float getVCenterValue(IComponentInstance inComponent, float inY, float inHeight) {
		float[] chrome =  getComponentParentMetrics(inComponent);
		return (inY + ((inHeight - (getComponentParentHeight(inComponent) - 
						chrome[metric_top] - chrome[metric_bottom]))/2));
	}
	/**
	 * Returns "" unless every component computes exactly the same vertical center offset.
	 */
	private String getCommonVCenterValue() {
		float common = getVCenterValue((IComponentInstance)myComponentsList.get(0));
		for (int i = 1; i < myComponentsList.size(); i++) {
			if (common != getVCenterValue((IComponentInstance)myComponentsList.get(i))) {
				return value_Empty;
			}
		}
		return String.valueOf(common);
	}
	
	private float numberStringToFloat(String inValue) {
		try {
			// Any text that Float.parseFloat rejects, including the empty string, becomes 0, so
			// such geometry counts as zero in all the anchor arithmetic.
			return Float.parseFloat(inValue);
		} catch (NumberFormatException nfEx) {
			return 0;
		}
	}
	
	private float getComponentX(IComponentInstance inComponent) {
		// All four geometry readers go through the design editor's getItemProperty, not through
		// the component's own property text.
		return numberStringToFloat(myDesignEditor.getItemProperty(inComponent, tag_x));
	}
	private float getComponentY(IComponentInstance inComponent) {
		return numberStringToFloat(myDesignEditor.getItemProperty(inComponent, tag_y));
	}
	private float getComponentWidth(IComponentInstance inComponent) {
		return numberStringToFloat(myDesignEditor.getItemProperty(inComponent, tag_width));
	}
	private float getComponentHeight(IComponentInstance inComponent) {
		return numberStringToFloat(myDesignEditor.getItemProperty(inComponent, tag_height));
	}
	private float getComponentParentWidth(IComponentInstance inComponent) {
		// The cast relies on the parent being an IComponentInstance, which
		// componentCanHaveConstraints checked when the model was created.
		return numberStringToFloat(myDesignEditor.getItemProperty(
				(IComponentInstance)inComponent.getParent(), tag_width));
	}
	private float getComponentParentHeight(IComponentInstance inComponent) {
		return numberStringToFloat(myDesignEditor.getItemProperty(
				(IComponentInstance)inComponent.getParent(), tag_height));
	}
	private float[] getComponentParentMetrics(IComponentInstance inComponent) {
		// The array is indexed by the metric_* constants: top, left, bottom, right.
		return myDesignEditor.getItemViewMetics((IComponentInstance)inComponent.getParent());
	}
	
	/**
	 * Compares raw text, not numbers, so "50" and "50.0" count as different and the result is "".
	 * When all the texts match, the first component's text is returned as is.
	 */
	private String getCommonPropertyValue(String inPropertyName) {
		String common = myDesignEditor.getItemProperty(
								(IComponentInstance)myComponentsList.get(0), inPropertyName);
		for (int i = 1; i < myComponentsList.size(); i++) {
			if (!common.equals(myDesignEditor.getItemProperty(
							(IComponentInstance)myComponentsList.get(i), inPropertyName))) {
				return value_Empty;
			}
		}
		return common;
	}
	
	/**
	 * The first component's anchors seed the state and each later one is merged in, so setting 1
	 * survives only if every component has the anchor. Validity is computed last, over the merged
	 * values.
	 */
	public ConstraintsState getConstraintsState() {
		ConstraintsState state = new ConstraintsState();
		// Init state with first constraints
		initConstraintsState(state, (LayoutConstraints)myConstraintsList.get(0));
		// Merge other states
		for (int i = 1; i < myConstraintsList.size(); i++) {
			mergeConstraintsStates(state, (LayoutConstraints)myConstraintsList.get(i));
		}

		// Compute validity
		computeStateValidity(state);
		
		return state;
	}

	/**
	 * For each component, the anchors are read again from the model rather than from the cache,
	 * because dependent properties need the true old anchors. x, y, width and height are updated
	 * before the anchors are written, and then the cache entry is replaced.
	 */
	public void applyConstraintsState(ConstraintsState inState)
		throws ModelEditException
	{
		for (int i = 0; i < myComponentsList.size(); i++) {
			IComponentInstance component = (IComponentInstance)myComponentsList.get(i);
			LayoutConstraints oldConstraints = getComponentConstraints(component);
			LayoutConstraints newConstraints = computeConstraints(component, inState);
			// Must run before the setAnchor loop, while the old anchors still describe the
			// component; getComponentY and its like then read the position that is restored when
			// anchors are dropped.
			updateDependentProperties(component, newConstraints, oldConstraints);
			for (int j = 0; j < 6; j++) {
				setAnchor(component, j, newConstraints.anchors[j]);
			}
			// If a ModelEditException is thrown, components earlier in the list keep their changes
			// and the later cache entries stay as they were.
			myConstraintsList.set(i, newConstraints);
		}
	}

	private LayoutConstraints computeConstraints(IComponentInstance inComponent, ConstraintsState inState) {
		LayoutConstraints constraints = getComponentConstraints(inComponent);
		
		// A null result means the anchor is on but has no shared value, as after merging differing
		// tops. Each component then gets its own current geometry, so two components with y 10 and
		// y 20 keep tops "10.0" and "20.0".
		String value = computeNewAnchorValue(Anchor.Type.TOP, inState, constraints);
		if (value == null)
			value = String.valueOf(getComponentY(inComponent));
		constraints.anchors[Anchor.Type.TOP.index] = value;

		value = computeNewAnchorValue(Anchor.Type.LEFT, inState, constraints);
		if (value == null)
			value = String.valueOf(getComponentX(inComponent));
		constraints.anchors[Anchor.Type.LEFT.index] = value;

		value = computeNewAnchorValue(Anchor.Type.BOTTOM, inState, constraints);
		if (value == null)
			value = String.valueOf(getBottomValue(inComponent));
		constraints.anchors[Anchor.Type.BOTTOM.index] = value;
		
		value = computeNewAnchorValue(Anchor.Type.RIGHT, inState, constraints);
		if (value == null)
			value = String.valueOf(getRightValue(inComponent));
		constraints.anchors[Anchor.Type.RIGHT.index] = value;
		
		value = computeNewAnchorValue(Anchor.Type.HCENTER, inState, constraints);
		if (value == null)
			value = String.valueOf(getHCenterValue(inComponent));
		constraints.anchors[Anchor.Type.HCENTER.index] = value;
		
		value = computeNewAnchorValue(Anchor.Type.VCENTER, inState, constraints);
		if (value == null)
			value = String.valueOf(getVCenterValue(inComponent));
		constraints.anchors[Anchor.Type.VCENTER.index] = value;
		
		return constraints;
	}
	
	private String computeNewAnchorValue(Anchor.Type inAnchor, ConstraintsState inState, LayoutConstraints inCurrentConstraints) {
		// Setting 1 takes the state's value, with blank mapped to null for the caller's fallback.
		// Setting 0 maps to "", which removes the anchor. Setting 2 (mixed) keeps this component's
		// current value untouched.
		String value = inCurrentConstraints.anchors[inAnchor.index];
		if (inState.getSetting(inAnchor) == 1) {
			value = inState.getValue(inAnchor);
			if (value.length() == 0)
				value = null;
		} else if (inState.getSetting(inAnchor) == 0) {
			value = value_Empty;
		}
		return value;
	}
	
	private void updateDependentProperties(IComponentInstance inComponent, LayoutConstraints inNewConstraints, LayoutConstraints inOldConstraints) 
		throws ModelEditException
	{
		// Any vertical anchor makes y redundant, so y is removed. If no vertical anchor remains
		// but one existed before, y is written back so the component keeps a position.
		if ((inNewConstraints.anchors[Anchor.Type.TOP.index].length() > 0) || 
			(inNewConstraints.anchors[Anchor.Type.BOTTOM.index].length() > 0) || 
			(inNewConstraints.anchors[Anchor.Type.VCENTER.index].length() > 0)) {
			removeComponentProperty(inComponent, tag_y);
		} else if ((inOldConstraints.anchors[Anchor.Type.TOP.index].length() > 0) || 
			(inOldConstraints.anchors[Anchor.Type.BOTTOM.index].length() > 0) || 
			(inOldConstraints.anchors[Anchor.Type.VCENTER.index].length() > 0)) {
			BlueBox.setNumberProperty(inComponent, tag_y, getComponentY(inComponent));
		}
		// Height is removed only while both top and bottom are set, because the pair then sets the
		// height; breaking the pair restores an explicit height.
		if ((inNewConstraints.anchors[Anchor.Type.TOP.index].length() > 0) && 
			(inNewConstraints.anchors[Anchor.Type.BOTTOM.index].length() > 0)) {
			removeComponentProperty(inComponent, tag_height);
		} else if ((inOldConstraints.anchors[Anchor.Type.TOP.index].length() > 0) && 
		(inOldConstraints.anchors[Anchor.Type.BOTTOM.index].length() > 0)) {
			BlueBox.setNumberProperty(inComponent, tag_height, getComponentHeight(inComponent));
		}
		
		// Same rule as for y, on the horizontal axis with left, right and hcenter.
		if ((inNewConstraints.anchors[Anchor.Type.LEFT.index].length() > 0) || 
			(inNewConstraints.anchors[Anchor.Type.RIGHT.index].length() > 0) || 
			(inNewConstraints.anchors[Anchor.Type.HCENTER.index].length() > 0)) {
			removeComponentProperty(inComponent, tag_x);
		} else if ((inOldConstraints.anchors[Anchor.Type.LEFT.index].length() > 0) || 
			(inOldConstraints.anchors[Anchor.Type.RIGHT.index].length() > 0) || 
			(inOldConstraints.anchors[Anchor.Type.HCENTER.index].length() > 0)) {
			BlueBox.setNumberProperty(inComponent, tag_x, getComponentX(inComponent));
		}
		// Same rule as for height: width is removed while left and right are both set and is
		// restored when that pair is broken.
		if ((inNewConstraints.anchors[Anchor.Type.LEFT.index].length() > 0) && 
			(inNewConstraints.anchors[Anchor.Type.RIGHT.index].length() > 0)) {
			removeComponentProperty(inComponent, tag_width);
		} else if ((inOldConstraints.anchors[Anchor.Type.LEFT.index].length() > 0) && 
		(inOldConstraints.anchors[Anchor.Type.RIGHT.index].length() > 0)) {
			BlueBox.setNumberProperty(inComponent, tag_width, getComponentWidth(inComponent));
		}
	}
	
	/**
	 * Looks only at the first component. It returns true if the move changes y while y or any
	 * vertical anchor holds a binding expression, and it checks x and the horizontal anchors only
	 * if the vertical test found nothing.
	 */
	public boolean moveWouldChangeDataBinding(float inX, float inY) {
		boolean wouldChange = false;
		IComponentInstance component = (IComponentInstance)myComponentsList.get(0);
		ConstraintsState state = getConstraintsState();
		if (inY != getComponentY(component)) {
			wouldChange =   (ModelUtils.isDataBindingExpression(component.getPropertyStringValue(tag_y)) ||
								(ModelUtils.isDataBindingExpression(state.getValue(Anchor.Type.TOP))) ||
								(ModelUtils.isDataBindingExpression(state.getValue(Anchor.Type.BOTTOM))) ||
								(ModelUtils.isDataBindingExpression(state.getValue(Anchor.Type.VCENTER))));
		}
		if (wouldChange) {
			return wouldChange;
		}
		if (inX != getComponentX(component)) {
			wouldChange =   (ModelUtils.isDataBindingExpression(component.getPropertyStringValue(tag_x)) ||
					(ModelUtils.isDataBindingExpression(state.getValue(Anchor.Type.LEFT))) ||
					(ModelUtils.isDataBindingExpression(state.getValue(Anchor.Type.RIGHT))) ||
					(ModelUtils.isDataBindingExpression(state.getValue(Anchor.Type.HCENTER))));
		}
		return wouldChange;
	}

	/**
	 * Moves the first component to (inX, inY). An axis whose anchors are set on all components is
	 * moved by rewriting those anchors; otherwise the plain x or y property is written.
	 * applyConstraintsState then writes the state to every component in the list.
	 */
	public void applyPositionChange(float inX, float inY) 
		throws ModelEditException
	{
		IComponentInstance component = (IComponentInstance)myComponentsList.get(0);
		ConstraintsState state = getConstraintsState();
		boolean setX = true;
		boolean setY = true;
		
		if (inY != getComponentY(component)) {
			if (state.getSetting(Anchor.Type.TOP) == 1) {
				state.setValue(Anchor.Type.TOP, String.valueOf(inY));
				state.setValid(Anchor.Type.TOP, true);
				setY = false;
			}
			if (state.getSetting(Anchor.Type.BOTTOM) == 1) {
				// Example: with an inner parent height of 380 and a height of 100, a move to y 60
				// sets bottom to 380 - 60 - 100 = 220.0.
				state.setValue(Anchor.Type.BOTTOM, String.valueOf(getBottomValue(component, inY)));
				state.setValid(Anchor.Type.BOTTOM, true);
				setY = false;
			}
			if (state.getSetting(Anchor.Type.VCENTER) == 1) {
				state.setValue(Anchor.Type.VCENTER, String.valueOf(getVCenterValue(component, inY)));
				state.setValid(Anchor.Type.VCENTER, true);
				setY = false;
			}
		}
		if (inX != getComponentX(component)) {
			if (state.getSetting(Anchor.Type.LEFT) == 1) {
				state.setValue(Anchor.Type.LEFT, String.valueOf(inX));
				state.setValid(Anchor.Type.LEFT, true);
				setX = false;
			}
			if (state.getSetting(Anchor.Type.RIGHT) == 1) {
				state.setValue(Anchor.Type.RIGHT, String.valueOf(getRightValue(component, inX)));
				state.setValid(Anchor.Type.RIGHT, true);
				setX = false;
			}
			if (state.getSetting(Anchor.Type.HCENTER) == 1) {
				state.setValue(Anchor.Type.HCENTER, String.valueOf(getHCenterValue(component, inX)));
				state.setValid(Anchor.Type.HCENTER, true);
				setX = false;
			}
		}
		// Reaching this point with setX still true means no horizontal anchor had setting 1, so x
		// is the property that positions the component.
		if (setX && (inX != getComponentX(component))) {
			BlueBox.setNumberProperty(component, tag_x, inX);
		}
		if (setY && (inY != getComponentY(component))) {
			BlueBox.setNumberProperty(component, tag_y, inY);
		}
		// Anchors are written only when at least one axis moved through them.
		if (!setX || !setY) {
			applyConstraintsState(state);
		}
	}

	/**
	 * Checks in order: a width or height change against a bound width or height property, then a
	 * position change against bound x or y, then whether any anchor value would change while its
	 * current text is a binding expression. A null new location skips the last two checks and
	 * returns false.
	 */
	public boolean resizeWouldChangeDataBinding(
						FloatPoint inNewSize, 
						FloatPoint inDeltaSize, 
						FloatPoint inNewLocation,
						FloatPoint inDeltaLocation) {
		IComponentInstance component = (IComponentInstance)myComponentsList.get(0);
		
		if (inDeltaSize.y != 0) {
			if (ModelUtils.isDataBindingExpression(component.getPropertyStringValue(tag_height))) {
				return true;
			}
		}
		if (inDeltaSize.x != 0) {
			if (ModelUtils.isDataBindingExpression(component.getPropertyStringValue(tag_width))) {
				return true;
			}
		}
		
		// The inNewLocation can be null. So the resize hasn't 
		// changed the location. This just means a resize event. 
		//
		if (inNewLocation == null || inDeltaLocation == null) {
			return false;
		}

		if (inDeltaLocation.y != 0) {
			if (ModelUtils.isDataBindingExpression(component.getPropertyStringValue(tag_y))) {
				return true;
			}
		}
		if (inDeltaLocation.x != 0) {
			if (ModelUtils.isDataBindingExpression(component.getPropertyStringValue(tag_x))) {
				return true;
			}
		}

		boolean wouldChange = false;
		// Compute resulting state from resize, but don't modify the component.
		ConstraintsState beforeState = getConstraintsState();
		ConstraintsState afterState = computeBoundsChange(inNewSize, inNewLocation);
		
		// Compute if the setting of any of the constraints is changing,
		// and if so, whether it is a binding expression.
		String beforeValue;
		String afterValue;
		for (int i = 0; i < 6; i++) {
			beforeValue = beforeState.getValue(Anchor.types[i]);
			afterValue = afterState.getValue(Anchor.types[i]);
			if (!beforeValue.equals(afterValue)) {
				if (ModelUtils.isDataBindingExpression(beforeValue)) {
					wouldChange = true;
					break;
				}
			}
		}
		return wouldChange;
	}
	
	/**
	 * Width is written unless both left and right are set; setting 2 counts as set. The
	 * inSetUnchanged flags force width or height to be written even when they did not change.
	 * inDeltaSize must not be null, and inDeltaLocation must not be null whenever inNewLocation is
	 * non-null.
	 */
	public void applyBoundsChange(FloatPoint inNewSize, FloatPoint inDeltaSize, 
									FloatPoint inNewLocation, FloatPoint inDeltaLocation,
									boolean inSetUnchangedWidth, boolean inSetUnchangedHeight) 
		throws ModelEditException
	{
		IComponentInstance component = (IComponentInstance)myComponentsList.get(0);
		ConstraintsState state = computeBoundsChange(inNewSize, inNewLocation);
		
		/* Modify component with updated constraints state. */
		if ((inDeltaSize.x != 0) || inSetUnchangedWidth) {
			if ((state.getSetting(Anchor.Type.LEFT) == 0) ||
				(state.getSetting(Anchor.Type.RIGHT) == 0)) {
				BlueBox.setNumberProperty(component, tag_width, inNewSize.x);
			}
		}
		if ((inDeltaSize.y != 0) || inSetUnchangedHeight) {
			if ((state.getSetting(Anchor.Type.TOP) == 0) ||
				(state.getSetting(Anchor.Type.BOTTOM) == 0)) {
				BlueBox.setNumberProperty(component, tag_height, inNewSize.y);
			}
		}
		
		// The inNewLocation can be null. So the resize won't 
		// have changed the location. This just means a resize event. 
		//
		if (inNewLocation == null) {
			return;
		}

		// x is written only when no horizontal anchor is set at all; otherwise the anchors
		// computed in computeBoundsChange carry the new position.
		if (inDeltaLocation.x != 0) {
			if ((state.getSetting(Anchor.Type.LEFT) == 0) &&
				(state.getSetting(Anchor.Type.RIGHT) == 0) &&
				(state.getSetting(Anchor.Type.HCENTER) == 0)) {
				BlueBox.setNumberProperty(component, tag_x, inNewLocation.x);
			}
		}
		if (inDeltaLocation.y != 0) {
			if ((state.getSetting(Anchor.Type.TOP) == 0) &&
				(state.getSetting(Anchor.Type.BOTTOM) == 0) &&
				(state.getSetting(Anchor.Type.VCENTER) == 0)) {
				BlueBox.setNumberProperty(component, tag_y, inNewLocation.y);
			}
		}
		
		/* Apply new constraints state to the component. */
		if (state.someAnchorIsSet()) {
			applyConstraintsState(state);
		}
	}
	
	/**
	 * Builds the current merged state and recomputes each anchor with setting 1 from the new
	 * bounds of the first component. Nothing in the model changes. A null location returns the
	 * current state unchanged, so a size-only change leaves the anchors alone.
	 */
	private ConstraintsState computeBoundsChange(FloatPoint inNewSize, FloatPoint inNewLocation) {
		IComponentInstance component = (IComponentInstance)myComponentsList.get(0);
		ConstraintsState state = getConstraintsState();
		if (inNewLocation != null) {
		changeAnchorValue(Anchor.Type.TOP, String.valueOf(inNewLocation.y), state);
		changeAnchorValue(Anchor.Type.LEFT, String.valueOf(inNewLocation.x), state);
		changeAnchorValue(Anchor.Type.BOTTOM, String.valueOf(
											getBottomValue(component, inNewLocation.y, inNewSize.y)), state);
		changeAnchorValue(Anchor.Type.RIGHT, String.valueOf(
											getRightValue(component, inNewLocation.x, inNewSize.x)), state);
		changeAnchorValue(Anchor.Type.HCENTER, String.valueOf(
											getHCenterValue(component, inNewLocation.x, inNewSize.x)), state);
		changeAnchorValue(Anchor.Type.VCENTER, String.valueOf(
											getVCenterValue(component, inNewLocation.y, inNewSize.y)), state);
		}
		return state;
	}
	/**
	 * Only anchors with setting 1 are touched, and binding expressions are kept. Validity is
	 * forced to true even when the value was not replaced.
	 */
	private static void changeAnchorValue(Anchor.Type inAnchor, String inNewValue, ConstraintsState ioState) {
		if (ioState.getSetting(inAnchor) == 1) {
			// Don't change anchors that use databinding.
			if (!ModelUtils.isDataBindingExpression(ioState.getValue(inAnchor))) {
				// Don't change anchor to 0.
				if (!inNewValue.equals(value_Zero)) {
					ioState.setValue(inAnchor, inNewValue);
				}
			}
			ioState.setValid(inAnchor, true);
		}
	}

	/**
	 * Does nothing when the property is absent.
	 */
	private static void removeComponentProperty(IComponentInstance inComponent, String inPropertyName) 
		throws ModelEditException
	{
		IProperty theProperty = inComponent.getProperty(inPropertyName);
		if (theProperty != null) {
			theProperty.remove();
		}
	}
	
	/**
	 * Empty text removes the anchor property; any other value is passed through
	 * BlueBox.stripPointZero before being set.
	 */
	private static void setAnchor(IComponentInstance inComponent, int inIndex, String inValue) 
		throws ModelEditException
	{
		if (inValue.length() == 0) {
			IProperty anchorProp = inComponent.getProperty(Anchor.labels[inIndex]);
			if (anchorProp != null) {
				anchorProp.remove();
			}
		} else {
			inComponent.setProperty(Anchor.labels[inIndex], BlueBox.stripPointZero(inValue));
		}
	}
	
	private static void initConstraintsState(ConstraintsState ioState, LayoutConstraints inConstraints) {
		String value;
		for (int i = 0; i < 6; i++) {
			value = inConstraints.anchors[i];
			// Non-empty text means setting 1 and empty means 0. Every anchor starts valid until
			// computeStateValidity runs.
			ioState.setAnchor(Anchor.types[i], value, (value.length() > 0 ? 1 : 0), true);
		}
	}
	
	/**
	 * If this component lacks the anchor, the value is blanked and setting 1 becomes 2. If it has
	 * the anchor and the state's setting is 1, a different value blanks the shared value but
	 * setting 1 stays. Otherwise the setting becomes 2. Example: tops "10" and "20" give setting 1
	 * with value ""; tops "10" and none give setting 2.
	 */
	private static void mergeConstraintsStates(ConstraintsState ioState, LayoutConstraints inConstraints) {
		for (int i = 0; i < 6; i++) {
			if (inConstraints.anchors[i].length() == 0) {
				ioState.setValue(Anchor.types[i], value_Empty);
				if (ioState.getSetting(Anchor.types[i]) == 1) {
					ioState.setSetting(Anchor.types[i], 2);
				}
			} else {
				if (ioState.getSetting(Anchor.types[i]) == 1) {
					if (!ioState.getValue(Anchor.types[i]).equals(inConstraints.anchors[i])) {
						ioState.setValue(Anchor.types[i], value_Empty);
					}
				} else {
					ioState.setSetting(Anchor.types[i], 2);
				}
			}
		}
	}
	
	/**
	 * Empty text and binding expressions pass without parsing. Other text must satisfy
	 * Float.parseFloat, which also accepts forms such as "1e3" or "NaN".
	 */
	public static boolean anchorValueIsValid(String inValue) {
		if ((inValue.length() == 0) || (ModelUtils.isDataBindingExpression(inValue))) {
			return true;
		}
		boolean valid = true;
		try {
			Float.parseFloat(inValue);
		} catch (NumberFormatException nfEx) {
			valid = false;
		}
		return valid;
	}

	/**
	 * Goes through the cached components in order and reports the first problem found for this
	 * anchor. A bad value is reported before a center-versus-edge conflict. Returns null when no
	 * component has a problem.
	 */
	public String getReasonForInvalidity(Anchor.Type inAnchor) {
		for (int i = 0; i < myConstraintsList.size(); i++) {
			boolean[] validValues = validateAnchorValues((LayoutConstraints)myConstraintsList.get(i));
			if (!validValues[inAnchor.index]) {
				return ModelMessages.getString("ConstraintsModel.InvalidAnchorValue");
			}
			boolean[] validSettings = validateAnchorSettings((LayoutConstraints)myConstraintsList.get(i));
			if (!validSettings[inAnchor.index]) {
				if ((inAnchor == Anchor.Type.LEFT) || (inAnchor == Anchor.Type.RIGHT) || (inAnchor == Anchor.Type.HCENTER)) {
					return ModelMessages.getString("ConstraintsModel.InvalidHorizontalSettings");
				} else {
					return ModelMessages.getString("ConstraintsModel.InvalidVerticalSettings");
				}
			}
		}
		return null;
	}
	/**
	 * Checks only the two center flags for conflicts, since validateAnchorSettings marks the
	 * center invalid in every conflict it finds.
	 */
	public boolean constraintsStateIsValid() {
		for (int i = 0; i < myConstraintsList.size(); i++) {
			boolean[] validValues = validateAnchorValues((LayoutConstraints)myConstraintsList.get(i));
			for (int j = 0; j < 6; j++) {
				if (!validValues[j]) {
					return false;
				}
			}
			boolean[] validSettings = validateAnchorSettings((LayoutConstraints)myConstraintsList.get(i));
			if (!validSettings[Anchor.Type.VCENTER.index] || !validSettings[Anchor.Type.HCENTER.index]) {
				return false;
			}
		}
		return true;
	}
	private static boolean[] validateAnchorValues(LayoutConstraints inConstraints) {
		boolean[] valids = new boolean[6];
		for (int i = 0; i < 6; i++) {
			valids[i] = anchorValueIsValid(inConstraints.anchors[i]);
		}
		return valids;
	}
	/**
	 * Only a center anchor combined with an edge on the same axis conflicts; left plus right, or
	 * top plus bottom, is allowed and stretches the component.
	 */
	private static boolean[] validateAnchorSettings(LayoutConstraints inConstraints) {
		boolean[] valids = new boolean[6];
		for (int i = 0; i < 6; i++) {
			valids[i] = true;
		}
		if (inConstraints.anchors[Anchor.Type.VCENTER.index].length() > 0) {
			if (inConstraints.anchors[Anchor.Type.TOP.index].length() > 0) {
				valids[Anchor.Type.VCENTER.index] = false;
				valids[Anchor.Type.TOP.index] = false;
			}
			if (inConstraints.anchors[Anchor.Type.BOTTOM.index].length() > 0) {
				valids[Anchor.Type.VCENTER.index] = false;
				valids[Anchor.Type.BOTTOM.index] = false;
			}
		}
		if (inConstraints.anchors[Anchor.Type.HCENTER.index].length() > 0) {
			if (inConstraints.anchors[Anchor.Type.LEFT.index].length() > 0) {
				valids[Anchor.Type.HCENTER.index] = false;
				valids[Anchor.Type.LEFT.index] = false;
			}
			if (inConstraints.anchors[Anchor.Type.RIGHT.index].length() > 0) {
				valids[Anchor.Type.HCENTER.index] = false;
				valids[Anchor.Type.RIGHT.index] = false;
			}
		}
		return valids;
	}
	
	/**
	 * Six anchor texts in Anchor.labels order, indexed by Anchor.Type.index; "" means the anchor
	 * is not set.
	 */
	private static final class LayoutConstraints {
		public String[] anchors;
		public LayoutConstraints() {
			anchors = new String[6];
			for (int i = 0; i < 6; i++) {
				anchors[i] = "";
			}
		}
	}
	
	private static LayoutConstraints getComponentConstraints(IComponentInstance inComponent) {

		LayoutConstraints constraints = new LayoutConstraints();
		for (int i = 0; i < 6 ; i++)
		{
			String anchorValue = inComponent.getPropertyStringValue(Anchor.labels[i]);
			// A missing property becomes "", so later length checks never meet null.
			constraints.anchors[i] = (anchorValue == null) ? "": anchorValue;
		}
		return constraints;
	}

	/**
	 * Convenience method 
	 */
	public boolean isXConstrained(ConstraintsState inConstraints) {
		// Any horizontal anchor with a setting other than 0, including mixed, counts as
		// constrained.
		if ((inConstraints.getSetting(Anchor.Type.LEFT) == 0) &&
			(inConstraints.getSetting(Anchor.Type.RIGHT) == 0) && 
			(inConstraints.getSetting(Anchor.Type.HCENTER) == 0)) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Convenience method 
	 */
	public boolean isYConstrained(ConstraintsState inConstraints) {
		// Any vertical anchor with a setting other than 0, including mixed, counts as constrained.
		if ((inConstraints.getSetting(Anchor.Type.TOP) == 0) &&
			(inConstraints.getSetting(Anchor.Type.BOTTOM) == 0) && 
			(inConstraints.getSetting(Anchor.Type.VCENTER) == 0)) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Convenience method 
	 */
	public boolean isWidthConstrained(ConstraintsState inConstraints) {
		// True only when both left and right are on or mixed, the pair that sets the width.
		if ((inConstraints.getSetting(Anchor.Type.LEFT) != 0) &&
			(inConstraints.getSetting(Anchor.Type.RIGHT) != 0)) {
			
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Convenience method 
	 */
	public boolean isHeightConstrained(ConstraintsState inConstraints) {
		// True only when both top and bottom are on or mixed, the pair that sets the height.
		if ((inConstraints.getSetting(Anchor.Type.TOP) != 0) &&
			(inConstraints.getSetting(Anchor.Type.BOTTOM) != 0) ) {
			
			return true;
		}
		else {
			return false;
		}
	}
}
