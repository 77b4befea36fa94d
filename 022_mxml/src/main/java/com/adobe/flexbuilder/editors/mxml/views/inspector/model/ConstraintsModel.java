/*
 * Reads the layout constraint attributes of one or more MXML components whose parents position
 * them absolutely, merges them into one ConstraintsState for a property sheet section, and writes
 * edited states back to the components. Each component's seven anchor strings are cached as a
 * LayoutConstraints in myConstraintsList, which stays index-parallel to myComponentsList.
 * getConstraintsState folds that cache into a per-anchor setting of 0, 1 or 2 and marks invalid
 * values and center/edge conflicts. applyConstraintsState turns a state into concrete anchor
 * strings, falling back to geometry where the state has no value, adjusts x, y, width and height
 * to match, then sets or removes each anchor attribute. The move and resize entry points derive
 * parent-relative offsets from the first component's new rectangle, and two static flags shared by
 * all instances gate and report the "id:offset" row/column syntax.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.model;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designview.FloatPoint;
import com.adobe.flexbuilder.editors.mxml.MXMLUtils;
import com.adobe.flexbuilder.editors.mxml.design.MXMLDesignEditor;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A model / controller for the MXML constraint properties "left", "right", "top", "bottom".
 * This object is instantiated and kept by property constraints properties sections of 
 * property sheets.
 */
public class ConstraintsModel 
{
	// Creation API
	/**
	 * Gets the anchor model if the component supports anchors (i.e., if it has an absolute parent).
	 * @param inComponent
	 * @param inEditor The MXML Design Editor full of components.
	 */
	public static ConstraintsModel create(IComponentInstance inComponent, MXMLDesignEditor inEditor)
	{
		// Returns null when the parent does not give absolute positioning, so callers must
		// null-check before using the model.
		return componentCanHaveConstraints(inComponent, inEditor) ? new ConstraintsModel(inComponent, inEditor) : null;
	}
	
	/**
	 * Gets the anchor model if all the components support anchors (i.e., if they all have an absolute parent).
	 * @param inComponents
	 * @param inEditor The MXML Design Editor full of components.
	 */
	public static ConstraintsModel create(Object[] inComponents, MXMLDesignEditor inEditor)
	{
		// All or nothing: one component without an absolute parent makes the whole selection
		// ineligible. Each element is cast to IComponentInstance, so a non-component element
		// throws ClassCastException. An empty array skips the loop and yields a model with no
		// components, and getConstraintsState and the move and resize methods then fail because
		// they read element 0.
		for( int i = 0; i < inComponents.length; ++i )
		{
			if( !componentCanHaveConstraints((IComponentInstance) inComponents[i], inEditor) ) return null;
		}
		return new ConstraintsModel(inComponents, inEditor);
	}
	
	/**
	 * Whether a component can have absolute positioning values. This is true if the component
	 * has a component parent that gives absolute positioning to this component.
	 * @param inEditor The MXML Design Editor full of components.
	 * @param inComponent The component in question.
	 */
	public static boolean componentCanHaveConstraints(IComponentInstance inComponent, MXMLDesignEditor inEditor)
	{
		// A parent that is not an IComponentInstance, including null, fails the instanceof test,
		// so the method returns false instead of throwing.
		IMXMLItem parent = inComponent.getParent();
		if( parent instanceof IComponentInstance && 
			MXMLDesignEditor.usesAbsolutePositioning(inEditor, (IComponentInstance) parent, inComponent) )
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Whether a particular mxml attribute is a layout constraint or not.
	 */
	public static boolean isConstraintAttribute(String inAttrName)
	{
		boolean isConstraint = false;
		// Exact, case-sensitive comparison against the seven entries of Anchor.labels; x, y, width
		// and height are not counted here.
		for(int i = 0; i < 7; i++)
		{
			if(inAttrName.equals(Anchor.labels[i]))
			{
				return true;
			}
		}
		return isConstraint;
	}
	
	/**
	 * Whether a particular mxml attribute logically affects the constraints state.
	 */
	public static boolean attributeAffectsContraints(String inAttrName)
	{
		// x, y, width and height are added because updateDependentProperties writes or removes
		// them as anchors change, and isXConstrained, isYConstrained, isWidthConstrained and
		// isHeightConstrained report on them.
		if( isConstraintAttribute(inAttrName) ||
			inAttrName.equals(tag_x) ||
			inAttrName.equals(tag_y) ||
			inAttrName.equals(tag_width) ||
			inAttrName.equals(tag_height) 
		) return true;
		else 
			return false;
	}
	
	/**
	 * Static utility for getting the anchor type for a given attribute tag name.
	 */
	public static Anchor.Type getAnchorType(String inAnchorName)
	{
		// Anchor.labels and Anchor.types are read with the same index, so entry i of one must
		// describe entry i of the other. A name not in Anchor.labels gives null.
		for(int i = 0; i < 7; i++)
		{
			if(inAnchorName.equals(Anchor.labels[i]))
			{
				return Anchor.types[i];
			}
		}
		return null;
	}
		
	/**
	 * Splits the "id:offset" form at the first colon: "col1:10" gives "col1" and "a:b:c" gives
	 * "a". Null comes back for null input, no colon, a leading colon (":10") or a trailing colon
	 * ("col1:"), which are the same cases isAdvancedSyntax rejects.
	 */
	public static String getAnchorID(String inAnchorName)
	{
		if(inAnchorName != null)
		{
			int colon = inAnchorName.indexOf(':');
			if(colon > 0 && colon < inAnchorName.length() - 1)
				return inAnchorName.substring(0, colon);
		}
		
		return null;
	}
	
	/**
	 * Everything after the first colon: "col1:10" gives "10" and "a:b:c" gives "b:c". Null is
	 * returned under the same conditions as getAnchorID.
	 */
	public static String getOffset(String expr)
	{
		if(expr != null)
		{
			int colon = expr.indexOf(':');
			if(colon > 0 && colon < expr.length() - 1)
				return expr.substring(colon + 1, expr.length());
		}
		
		return null;
	}
	
	/**
	 * True exactly when getAnchorID and getOffset would both return non-null. Only the colon
	 * position is checked, not whether the offset is a number, so "col1:abc" counts as advanced
	 * syntax.
	 */
	public static boolean isAdvancedSyntax(String expr)
	{
		if(expr != null)
		{
			int colon = expr.indexOf(':');
			if(colon > 0 && colon < expr.length() - 1)
				return true;
		}
		
		return false;
	}
	
	// Returns true if an advanced syntax could occur
	public static boolean getAdvancedSyntax()
	{
		return advancedSyntax;
	}
	
	// Sets whether you can use "advanced syntax" (combine columns and rows with the original anchor syntax)
	public static void setAdvancedSyntax(boolean inValue)
	{
		// The flag is static, so a change alters validation in anchorValueIsValid for every
		// ConstraintsModel at once.
		advancedSyntax = inValue;
	}
	
	// Data & API
	/**
	 * Constructs a constraints model updated with layout constraint properties of a single component.
	 */
	public ConstraintsModel(IComponentInstance inComponent, MXMLDesignEditor inEditor)
	{
		// updateConstraintsValues must run after both fields are set, because it reads
		// myComponentsList and uses myDesignEditor for the warning display.
		myDesignEditor = inEditor;
		myComponentsList = new ArrayList(1);
		myComponentsList.add(inComponent);
		updateConstraintsValues();
	}
	
	/**
	 * Constructs a constraints model updated with layout constraint properties of an array of
	 * components.
	 */
	public ConstraintsModel(Object[] inComponents, MXMLDesignEditor inEditor)
	{
		// Elements are stored as given and cast only when read, so a non-component element throws
		// in the updateConstraintsValues call below.
		myDesignEditor = inEditor;
		myComponentsList = new ArrayList(inComponents.length);
		for( int i = 0; i < inComponents.length; ++i )
		{
			myComponentsList.add(inComponents[i]);
		}
		updateConstraintsValues();
	}
	
	/**
	 * Recomputes all the properties by going back to the actual component values.
	 */
	public void updateConstraintsValues()
	{
		// The cache is rebuilt from scratch so it stays index-parallel to myComponentsList.
		// getConstraintsState, getReasonForInvalidity and constraintsStateIsValid read only this
		// cache, so they see stale values after an outside edit until this method runs again.
		myConstraintsList = new ArrayList(myComponentsList.size());
		for( int i = 0; i < myComponentsList.size(); ++i )
			myConstraintsList.add( getComponentConstraints((IComponentInstance) myComponentsList.get(i)) );
		
		// advancedSyntaxInUse is overwritten by every getComponentConstraints call, so after the
		// loop it reflects only the last component in the list, and the warning follows that
		// component.
		if(advancedSyntaxInUse)
			myDesignEditor.getBlueBox().showAdvConstraintsWarning();
		else
			myDesignEditor.getBlueBox().removeAdvConstraintsWarning();
	}
	
	/**
	 * Recomputes all the properties by going back to the actual component values and
	 * returns a list of strings of the constraint properties that have become valid or 
	 * invalid.
	 */
	public ArrayList updateAndValidateValues()
	{
		ConstraintsState beforeConstraints, afterConstraints;
		// The before snapshot must be taken ahead of updateConstraintsValues, which replaces the
		// cache that getConstraintsState reads.
		beforeConstraints = getConstraintsState();
		boolean beforeX = isXConstrained(beforeConstraints);
		boolean beforeY = isYConstrained(beforeConstraints);
		boolean beforeWidth = isWidthConstrained(beforeConstraints);
		boolean beforeHeight = isHeightConstrained(beforeConstraints);
		updateConstraintsValues();
		afterConstraints = getConstraintsState();
		boolean afterX = isXConstrained(afterConstraints);
		boolean afterY = isYConstrained(afterConstraints);
		boolean afterWidth = isWidthConstrained(afterConstraints);
		boolean afterHeight = isHeightConstrained(afterConstraints);
		
		// Example: before, only left is applied; after, left and right are both applied.
		// isWidthConstrained flips from false to true, so "width" is added. Left's validity did
		// not change, so "left" is not added.
		ArrayList validChanges = new ArrayList();
		for(int i = 0; i < 7; i++)
		{
			// Anchor labels go into the list in Anchor.labels order, followed by any of x, y,
			// width and height whose constrained status flipped.
			if(beforeConstraints.isValid(Anchor.types[i]) != afterConstraints.isValid(Anchor.types[i]))
				validChanges.add(Anchor.labels[i]);
		}
		if(beforeX != afterX)
			validChanges.add(tag_x);
		if(beforeY != afterY)
			validChanges.add(tag_y);
		if(beforeWidth != afterWidth)
			validChanges.add(tag_width);
		if(beforeHeight != afterHeight)
			validChanges.add(tag_height);
		return validChanges;
	}

	// Interplay Rules of the State Model
	// Anchor settings: 0 = not applied, 1 = applied, 2 = mixed across the edited components
	/**
	 * Should be called when the state of a widget has changed, to recompute the states of all the anchors involved.
	 * 
	 * @param setVal if false does not set the anchor values, just the settings
	 */
	public void computeSettingChange(Anchor.Type inAnchor, ConstraintsState ioState, boolean setVal)
	{
		// Only a setting of 1 clears the conflicting partners on the same axis; a setting of 0 or
		// 2 clears just the anchor itself. For example, switching TOP to 1 clears VCENTER and,
		// with setVal, fills TOP from the components' common y.
		if( ioState.getSetting(inAnchor) == 1)
		{
			if( inAnchor == Anchor.Type.TOP )
			{
				ioState.clearAnchor(Anchor.Type.VCENTER);
				// TOP takes the raw common y attribute string, which is empty when the components
				// disagree. With setVal false the value already in ioState is left as it is.
				if (setVal)
					ioState.setValue(Anchor.Type.TOP, getCommonPropertyValue(tag_y));
			}
			else if( inAnchor == Anchor.Type.LEFT )
			{
				ioState.clearAnchor(Anchor.Type.HCENTER);
				if (setVal)
					ioState.setValue(Anchor.Type.LEFT, getCommonPropertyValue(tag_x));
			}
			else if( inAnchor == Anchor.Type.BOTTOM )
			{
				ioState.clearAnchor(Anchor.Type.VCENTER);
				// BOTTOM gets a computed offset from the parent's inner bottom edge, not an
				// attribute string; see getBottomValue for the arithmetic.
				if (setVal)
					ioState.setValue(Anchor.Type.BOTTOM, getCommonBottomValue());
			}
			else if( inAnchor == Anchor.Type.RIGHT )
			{
				ioState.clearAnchor(Anchor.Type.HCENTER);
				if (setVal)
					ioState.setValue(Anchor.Type.RIGHT, getCommonRightValue());
			}
			else if( inAnchor == Anchor.Type.HCENTER )
			{
				// HCENTER conflicts with both horizontal edges, so both are cleared; VCENTER below
				// does the same for TOP and BOTTOM.
				ioState.clearAnchor(Anchor.Type.LEFT);
				ioState.clearAnchor(Anchor.Type.RIGHT);
				if (setVal)
					ioState.setValue(Anchor.Type.HCENTER, getCommonHCenterValue());
			}
			else if( inAnchor == Anchor.Type.VCENTER )
			{
				ioState.clearAnchor(Anchor.Type.TOP);
				ioState.clearAnchor(Anchor.Type.BOTTOM);
				if (setVal)
					ioState.setValue(Anchor.Type.VCENTER, getCommonVCenterValue());
			}
		}
		else
		{
			// Reached for setting 0 and for the mixed setting 2.
			ioState.clearAnchor(inAnchor);
		}
		// Validity is recomputed after clearing, so conflict flags from the earlier state do not
		// linger.
		computeStateValidity(ioState);
	}
	
	public void computeSettingChange(Anchor.Type inAnchor, ConstraintsState ioState)
	{
		// Convenience overload that always fills the newly applied anchor's value.
		computeSettingChange(inAnchor, ioState, true);
	}
	
	/**
	 * Should be called when the value of a widget has changed, to recompute the states of all the anchors involved.
	 */
	public void computeValueChange(Anchor.Type inAnchor, ConstraintsState ioState)
	{			
		// Same conflict clearing as computeSettingChange, but applied whatever the anchor's
		// setting is, and the edited value in ioState is left untouched.
		if( inAnchor == Anchor.Type.TOP )
		{
			ioState.clearAnchor(Anchor.Type.VCENTER);
		}
		else if( inAnchor == Anchor.Type.LEFT )
		{
			ioState.clearAnchor(Anchor.Type.HCENTER);
		}
		else if( inAnchor == Anchor.Type.BOTTOM )
		{
			ioState.clearAnchor(Anchor.Type.VCENTER);
		}
		else if( inAnchor == Anchor.Type.RIGHT )
		{
			ioState.clearAnchor(Anchor.Type.HCENTER);
		}
		else if( inAnchor == Anchor.Type.HCENTER )
		{
			ioState.clearAnchor(Anchor.Type.LEFT);
			ioState.clearAnchor(Anchor.Type.RIGHT);
		}
		else if( inAnchor == Anchor.Type.VCENTER )
		{
			ioState.clearAnchor(Anchor.Type.TOP);
			ioState.clearAnchor(Anchor.Type.BOTTOM);
		}
		computeStateValidity(ioState);
	}
		
	private void computeStateValidity(ConstraintsState ioState)
	{
		// First pass checks each value's format only, using the one-argument anchorValueIsValid,
		// which does not look up row or column ids.
		for(int i = 0; i < 7; i++)
		{
			ioState.setValid(Anchor.types[i], anchorValueIsValid(ioState.getValue(Anchor.types[i])));
		}
		// Second pass can only turn flags to false, so an anchor with a bad value stays invalid.
		// Only setting 1 counts as a conflict: VCENTER and TOP both at 1 invalidates both, while
		// BOTTOM keeps its value-based flag, and a mixed (2) partner invalidates nothing.
		if( ioState.getSetting(Anchor.Type.VCENTER) == 1 )
		{
			if( ioState.getSetting(Anchor.Type.TOP) == 1 )
			{
				ioState.setValid(Anchor.Type.VCENTER, false);
				ioState.setValid(Anchor.Type.TOP, false);
			}
			if( ioState.getSetting(Anchor.Type.BOTTOM) == 1 )
			{
				ioState.setValid(Anchor.Type.VCENTER, false);
				ioState.setValid(Anchor.Type.BOTTOM, false);
			}
		}
		if( ioState.getSetting(Anchor.Type.HCENTER) == 1 )
		{
			if( ioState.getSetting(Anchor.Type.LEFT) == 1 )
			{
				ioState.setValid(Anchor.Type.HCENTER, false);
				ioState.setValid(Anchor.Type.LEFT, false);
			}
			if( ioState.getSetting(Anchor.Type.RIGHT) == 1 )
			{
				ioState.setValid(Anchor.Type.HCENTER, false);
				ioState.setValid(Anchor.Type.RIGHT, false);
			}
		}
	}
	
	// Conversions to and from Anchor Values
	// Geometry computing routines.
	private String getTopValue(IComponentInstance inComponent, float inY)
	{
		// Uses the component's current height property; the overloads below all end in the
		// four-argument forms.
		return getTopValue(inComponent, inY, getComponentHeight(inComponent));
	}
	
	private String getBottomValue(IComponentInstance inComponent, float inY)
	{
		return getBottomValue(inComponent, inY, getComponentHeight(inComponent));
	}
	
	private String getBottomValue(IComponentInstance inComponent)
	{
		return getBottomValue(inComponent, getComponentY(inComponent), getComponentHeight(inComponent));
	}
		
	private String getBottomValue(IComponentInstance inComponent, float inY, float inHeight)
	{
		return getBottomValue(inComponent, inY, inHeight, false);
	}
	private String getBottomValue(IComponentInstance inComponent, float inY, float inHeight, boolean positionChange)
	{
		// Distance from the component's bottom edge to the parent's inner bottom edge. Example:
		// parent height 400, chrome top 10 and bottom 10, y 50, height 100 gives 400 - 20 - 50 -
		// 100 = 230, returned as "230.0".
		float[] chrome = getComponentParentMetrics(inComponent);
		float parentRelativeOffset = getComponentParentHeight(inComponent)
									 - chrome[metric_top] - chrome[metric_bottom]
									 - inY - inHeight;
		return String.valueOf(parentRelativeOffset);
	}
	
	private String getTopValue(IComponentInstance inComponent, float inY, float inHeight)
	{
		return getTopValue(inComponent, inY, inHeight, false);
	}
	
	private String getTopValue(IComponentInstance inComponent, float inY, float inHeight, boolean positionChange)
	{
		// The top offset is just y, so it lives in the same coordinates as the y attribute, while
		// the bottom offset subtracts the parent's chrome. A y of 50 becomes "50.0".
		return String.valueOf(inY);
	}
	
	private String getCommonBottomValue()
	{
		// The first component's value is the reference; any mismatch returns "", which callers
		// treat as no common value. The list must hold at least one component.
		String common = getBottomValue((IComponentInstance)myComponentsList.get(0));
		for( int i = 1; i < myComponentsList.size(); ++i )
		{
			if(!common.equals(getBottomValue((IComponentInstance)myComponentsList.get(i))))
				return "";
		}
		return String.valueOf(common);
	}
	
	private String getLeftValue(IComponentInstance inComponent, float inX)
	{
		return getLeftValue(inComponent, inX, getComponentWidth(inComponent));
	}
	
	private String getRightValue(IComponentInstance inComponent, float inX)
	{
		return getRightValue(inComponent, inX, getComponentWidth(inComponent));
	}
	
	private String getRightValue(IComponentInstance inComponent)
	{
		return getRightValue(inComponent, getComponentX(inComponent), getComponentWidth(inComponent));
	}

	private String getRightValue(IComponentInstance inComponent, float inX, float inWidth, boolean positionChange)
	{
		float[] chrome = getComponentParentMetrics(inComponent);
		// Example: parent width 400, chrome left 5 and right 5, x 30, width 100 gives 400 - 10 -
		// 30 - 100 = 260, returned as "260.0".
		float parentRelativeOffset = getComponentParentWidth(inComponent)
									 - chrome[metric_left] - chrome[metric_right]
									 - inX - inWidth;
		return String.valueOf(parentRelativeOffset);
	}
		
	private String getRightValue(IComponentInstance inComponent, float inX, float inWidth)
	{
		return getRightValue(inComponent, inX, inWidth, false);
	}
	
	private String getLeftValue(IComponentInstance inComponent, float inX, float inWidth)
	{
		return getLeftValue(inComponent, inX, inWidth, false);
	}

	private String getLeftValue(IComponentInstance inComponent, float inX, float inWidth, boolean positionChange)
	{
		// Like the top offset, the left offset is x unchanged.
		return String.valueOf(inX);
	}

	private String getCommonRightValue()
	{
		String common = getRightValue((IComponentInstance)myComponentsList.get(0));
		for( int i = 1; i < myComponentsList.size(); ++i )
		{
			if(!common.equals(getRightValue((IComponentInstance)myComponentsList.get(i))))
				return ("");
		}
		return common;
	}
	
	private String getHCenterValue(IComponentInstance inComponent, float inX, boolean repositioning)
	{
		return getHCenterValue(inComponent, inX, getComponentWidth(inComponent), repositioning);
	}
	
	private String getHCenterValue(IComponentInstance inComponent)
	{
		return getHCenterValue(inComponent, getComponentX(inComponent), getComponentWidth(inComponent), false);
	}
	
	private String getHCenterValue(IComponentInstance inComponent, float inX, float inWidth, boolean repositioning)
	{
		float[] chrome = getComponentParentMetrics(inComponent);
		// Offset of the component's center from the center of the parent's inner width, floored.
		// Example: inner width 380, x 50, width 101 gives 50 + (101 - 380) / 2 = -89.5, floored to
		// -90, returned as "-90.0".
		float parentRelativeOffset = (float) Math.floor(
					inX + ( inWidth - ( getComponentParentWidth(inComponent)
									- chrome[metric_left] - chrome[metric_right] ) ) / 2.0f
		);
		return String.valueOf(parentRelativeOffset);
	}
	
	private String getCommonHCenterValue()
	{
		String common = getHCenterValue((IComponentInstance)myComponentsList.get(0));
		for( int i = 1; i < myComponentsList.size(); ++i )
		{
			if(!common.equals(getHCenterValue((IComponentInstance)myComponentsList.get(i))))
				return "";
		}
		return String.valueOf(common);
	}
	
	private String getVCenterValue(IComponentInstance inComponent, float inY, boolean repositioning)
	{
		return getVCenterValue(inComponent, inY, getComponentHeight(inComponent), repositioning);
	}
	
	private String getVCenterValue(IComponentInstance inComponent)
	{
		return getVCenterValue(inComponent, getComponentY(inComponent), getComponentHeight(inComponent), false);
	}
	
	private String getVCenterValue(IComponentInstance inComponent, float inY, float inHeight, boolean repositioning)
	{
		float[] chrome = getComponentParentMetrics(inComponent);
		// Vertical counterpart of getHCenterValue. Example: inner height 300, y 20, height 61
		// gives 20 + (61 - 300) / 2 = -99.5, floored to -100.
		float parentRelativeOffset = (float) Math.floor(
					inY + ( inHeight - ( getComponentParentHeight(inComponent)
									- chrome[metric_top] - chrome[metric_bottom] ) ) / 2.0f
		);
		return String.valueOf(parentRelativeOffset);
	}
	
	private String getCommonVCenterValue()
	{
		// Exact string comparison of each component's "-100.0"-style value; any difference gives
		// "".
		String common = getVCenterValue((IComponentInstance)myComponentsList.get(0));
		for( int i = 1; i < myComponentsList.size(); ++i )
		{
			if(!common.equals(getVCenterValue((IComponentInstance)myComponentsList.get(i))))
				return "";
		}
		return common;
	}
	
	//end Anchor/Constraint hierarchy section
	
	// Utilities
	private float numberStringToFloat(String inValue)
	{
		// Non-numeric text, such as a data-binding expression, reads as 0. Only
		// NumberFormatException is caught, so a null string still throws.
		try { return Float.parseFloat(inValue); }
		catch(NumberFormatException e) { return 0.0f; }
	}
	
	private float roundWithPrecision(float val, int precision)
	{
		float tempVal = val * precision;
		tempVal = (float)Math.round(tempVal) / precision;
		return tempVal;
	}
	
	private float getComponentX(IComponentInstance inComponent)
	{
		return numberStringToFloat(myDesignEditor.getItemProperty(inComponent, tag_x));
	}
	private float getComponentY(IComponentInstance inComponent)
	{
		return numberStringToFloat(myDesignEditor.getItemProperty(inComponent, tag_y));
	}
	private float getComponentWidth(IComponentInstance inComponent)
	{
		return numberStringToFloat(myDesignEditor.getItemProperty(inComponent, tag_width));
	}
	private float getComponentHeight(IComponentInstance inComponent)
	{
		return numberStringToFloat(myDesignEditor.getItemProperty(inComponent, tag_height));
	}
	private float getComponentParentWidth(IComponentInstance inComponent)
	{
		// The cast relies on the parent being an IComponentInstance, which
		// componentCanHaveConstraints required before the model was created.
		return myDesignEditor.getItemLocalBounds(
			(IComponentInstance) inComponent.getParent()
		).width;
	}
	private float getComponentParentHeight(IComponentInstance inComponent)
	{
		return myDesignEditor.getItemLocalBounds(
			(IComponentInstance) inComponent.getParent()
		).height;
	}
	
	/**
	 * Rows and columns are read with the same x, y, width and height attributes as components.
	 */
	private float getConstraintColumnWidth(IComponentInstance col)
	{
		return numberStringToFloat(myDesignEditor.getItemProperty(col, tag_width));
	}
	private float getConstraintColumnX(IComponentInstance inComponent)
	{
		return numberStringToFloat(myDesignEditor.getItemProperty(inComponent, tag_x));
	}
	private float getConstraintRowHeight(IComponentInstance row)
	{
		return numberStringToFloat(myDesignEditor.getItemProperty(row, tag_height));
	}
	private float getConstraintRowY(IComponentInstance inComponent)
	{
		return numberStringToFloat(myDesignEditor.getItemProperty(inComponent, tag_y));
	}
	
	private IComponentInstance getRowToBottom(IComponentInstance parent, IComponentInstance child, float inY, float inHeight)
	{
		// When the parent has a component definition, the rows declared on that definition's root
		// replace the parent's own rows.
		IArray rows = parent.getArrayAccessor("constraintRows");
		
		if(parent.getComponentDefinition() != null)
		{
			IMXMLModel compModel = parent.getComponentDefinition();
			IMXMLItem root = compModel.getRoot();
			if(root instanceof IComponentInstance)
				rows = ((IComponentInstance)root).getArrayAccessor("constraintRows");
		}
	
		// The first row whose inclusive range [y, y + height] holds the bottom edge wins. With
		// rows [0,100] and [100,200], a bottom edge at 100 matches the first row. Returns null
		// when no row contains it.
		float controlBounds = inY + inHeight;
		for(int i = 0; i < rows.size(); i++)
		{
			IMXMLItem row = rows.get(i);
			if( row instanceof IComponentInstance )
			{
				IComponentInstance comp = (IComponentInstance) row;
				
				float compY = getConstraintRowY(comp);
				float compBounds = getConstraintRowHeight(comp) + compY;
	
				if( controlBounds >= compY && controlBounds <= compBounds )
				{
					return comp;
				}
			}
		}
		return null;
	}
	
	/**
	 * Match ignores case. A null or empty id list gives false, so an "id:offset" value is rejected
	 * when no columns are declared.
	 */
	public static boolean handleValidColumnConstraints(String anchorID, String[] cols)
	{
		if(cols != null)
		{
			for(int i = 0; i < cols.length; i++)
			{
				if(cols[i].equalsIgnoreCase(anchorID))
					return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Row counterpart of handleValidColumnConstraints with the same null and empty rules.
	 */
	public static boolean handleValidRowConstraints(String anchorID, String[] rows)
	{
		if(rows != null)
		{
			for(int i = 0; i < rows.length; i++)
			{
				if(rows[i].equalsIgnoreCase(anchorID))
					return true;
			}
			return false;
		}
		return false;
	}
	
	// Gets arrays of Row ids
	private static String[] getRowIds(IComponentInstance item)
	{
		// Rows are looked up among the siblings of the item, that is, the children of its parent
		// item.
		IDesignItem mxmlContainer = item.getParentItem();
		
		// use the component definition's root when there is one
		List children = mxmlContainer.getChildren();
		// A container with a component definition takes its rows from the definition's root
		// instead of its own children.
		if(mxmlContainer instanceof IComponentInstance && 
			((IComponentInstance)mxmlContainer).getComponentDefinition() != null)
		{
			IMXMLModel compModel = ((IComponentInstance)mxmlContainer).getComponentDefinition();
			IMXMLItem root = compModel.getRoot();
			children = root.getChildren();
		}
		
		// findItem returns null when no constraintRows child exists; getChildIds then yields an
		// empty array, so this method never returns null.
		IDesignItem rowsProperty = findItem(children, "constraintRows");
		String[] rows = getChildIds(rowsProperty);
		
		return rows;
	}
	
	// Gets array of Column ids
	private static String[] getColumnIds(IComponentInstance item)
	{
		IDesignItem mxmlContainer = item.getParentItem();
		
		// use the component definition's root when there is one
		List children = mxmlContainer.getChildren();
		// Same component-definition override as getRowIds.
		if(mxmlContainer instanceof IComponentInstance && 
			((IComponentInstance)mxmlContainer).getComponentDefinition() != null)
		{
			IMXMLModel compModel = ((IComponentInstance)mxmlContainer).getComponentDefinition();
			IMXMLItem root = compModel.getRoot();
			children = root.getChildren();
		}
		
		IDesignItem colsProperty = findItem(children, "constraintColumns");
		String[] cols = getChildIds(colsProperty);
		
		return cols;
	}
	
	// Goes through a list of children and returns the first item to match the given name ("constraintColumns" or "constraintRows")
	private static IDesignItem findItem(List siblings, String tagName)
	{
		// First match wins, compared on the local part of each item's name; every sibling must be
		// an IDesignItem or the cast throws.
		for(Iterator it = siblings.iterator(); it.hasNext(); )
		{
			IDesignItem item = (IDesignItem) it.next();
			if(item.getName().getName().equals(tagName))
				return item;
		}
		return null;
	}
	
	// Returns the ids of the children of this item's first non-property child, if that child is an array
	private static String[] getChildIds(IDesignItem propItem)
	{
		// A null property item, or a first non-property child that is not an IArray, yields an
		// empty array.
		if(propItem != null)
		{
			// get the row or column array...
			IDesignItem childrenArray = propItem.getFirstNonPropertyChild();
			if(childrenArray instanceof IArray)
			{
				List children = childrenArray.getChildren();
				// The array is sized from the child list, and i advances once per child, so ids[i]
				// lines up with each child in order.
				String[] ids = new String[children.size()];
				int i = 0;
				for(Iterator it = children.iterator(); it.hasNext(); i++)
				{
					IMXMLItem item = (IMXMLItem) it.next();
					ids[i] = item.getID();
				}
				return ids;
			}
		}
		
		return new String[0];
	}
	
	// Returns the column containing the right edge of the given horizontal span
	private IComponentInstance getColumnToRight(IComponentInstance parent, IComponentInstance child, float inX, float inWidth)
	{
		// Same definition-root override and inclusive first-match rule as getRowToBottom, applied
		// to the right edge x + width.
		IArray columns = parent.getArrayAccessor("constraintColumns");
		
		if(parent.getComponentDefinition() != null)
		{
			IMXMLModel compModel = parent.getComponentDefinition();
			IMXMLItem root = compModel.getRoot();
			if(root instanceof IComponentInstance)
				columns = ((IComponentInstance)root).getArrayAccessor("constraintColumns");
		}
		
		float controlBounds = inX + inWidth;
		for(int i = 0; i < columns.size(); i++)
		{
			IMXMLItem col = columns.get(i);
			if( col instanceof IComponentInstance )
			{
				IComponentInstance comp = (IComponentInstance) col;
				
				float compX = getConstraintColumnX(comp);
				float compBounds = getConstraintColumnWidth(comp) + compX;
	
				if( controlBounds >= compX && controlBounds <= compBounds )
				{
					return comp;
				}
			}
		}
		
		return null;
	}
	
	// Returns the column with the given id
	private IComponentInstance getColumn(IComponentInstance parent, String colID)
	{
		// Ids are compared exactly, with case, unlike handleValidColumnConstraints.
		IArray columns = parent.getArrayAccessor("constraintColumns");
		
		if(parent.getComponentDefinition() != null)
		{
			IMXMLModel compModel = parent.getComponentDefinition();
			IMXMLItem root = compModel.getRoot();
			if(root instanceof IComponentInstance)
				columns = ((IComponentInstance)root).getArrayAccessor("constraintColumns");
		}
		
		for(int i = 0; i < columns.size(); i++)
		{
			IMXMLItem col = columns.get(i);
			if( col instanceof IComponentInstance )
			{
				IComponentInstance comp = (IComponentInstance) col;
				
				if( col.getID().equals(colID)) 
				{
					return comp;
				}
			}
		}
		
		return null;
	}
	
	// Returns the row with the given id
	private IComponentInstance getRow(IComponentInstance parent, String rowID)
	{
		// Row counterpart of getColumn with the same exact id match.
		IArray rows = parent.getArrayAccessor("constraintRows");
		
		if(parent.getComponentDefinition() != null)
		{
			IMXMLModel compModel = parent.getComponentDefinition();
			IMXMLItem root = compModel.getRoot();
			if(root instanceof IComponentInstance)
				rows = ((IComponentInstance)root).getArrayAccessor("constraintRows");
		}
		
		for(int i = 0; i < rows.size(); i++)
		{
			IMXMLItem row = rows.get(i);
			if( row instanceof IComponentInstance )
			{
				IComponentInstance comp = (IComponentInstance) row;
				
				if( row.getID().equals(rowID)) 
				{
					return comp;
				}
			}
		}
		
		return null;
	}
	
	private IComponentInstance getRowToTop(IComponentInstance parent, IComponentInstance child, float inY)
	{
		IArray rows = parent.getArrayAccessor("constraintRows");
		
		if(parent.getComponentDefinition() != null)
		{
			IMXMLModel compModel = parent.getComponentDefinition();
			IMXMLItem root = compModel.getRoot();
			if(root instanceof IComponentInstance)
				rows = ((IComponentInstance)root).getArrayAccessor("constraintRows");
		}
		
		// Example with rows [0,100] and [100,150]: y 120 matches the second row, y 400 falls to
		// the second row through the last-row rule, and y -5 gives null.
		for(int i = 0; i < rows.size(); i++)
		{
			IMXMLItem row = rows.get(i);
			if( row instanceof IComponentInstance )
			{
				IComponentInstance comp = (IComponentInstance) row;
				
				float compHeight = getConstraintRowHeight(comp);
				float compY = getConstraintRowY(comp);
				float compBounds = compHeight + compY;
	
				if( inY >= compY && inY <= compBounds ) 
				{
					return comp;
				}
				
				// the last row also takes positions beyond its end
				if( i == rows.size() - 1 && inY >= compHeight + compY )
					return comp;
			}
		}
		return null;
	}
	
	private IComponentInstance getColumnToLeft(IComponentInstance parent, IComponentInstance child, float inX)
	{
		IArray columns = parent.getArrayAccessor("constraintColumns");
		
		if(parent.getComponentDefinition() != null)
		{
			IMXMLModel compModel = parent.getComponentDefinition();
			IMXMLItem root = compModel.getRoot();
			if(root instanceof IComponentInstance)
				columns = ((IComponentInstance)root).getArrayAccessor("constraintColumns");
		}
	
		// Column counterpart of getRowToTop, including the rule that the last column takes
		// positions past its end.
		for(int i = 0; i < columns.size(); i++)
		{
			IMXMLItem col = columns.get(i);
			if( col instanceof IComponentInstance )
			{
				IComponentInstance comp = (IComponentInstance) col;
				
				float compWidth = getConstraintColumnWidth(comp);
				float compX = getConstraintColumnX(comp);
				float compBounds = compWidth + compX;
	
				if( inX >= compX && inX <= compBounds )
				{
					return comp;
				}
				
				// the last column also takes positions beyond its end
				if( i == columns.size() - 1 && inX >= compWidth + compX )
					return comp;
			}
		}
		return null;
	}
	
	private float[] getComponentParentMetrics(IComponentInstance inComponent)
	{
		// The returned array is indexed by metric_top, metric_left, metric_bottom and
		// metric_right.
		return myDesignEditor.getItemViewMetics(
			(IComponentInstance) inComponent.getParent()
		);
	}	
	
	private String getCommonPropertyValue(String inPropertyName)
	{
		// Raw attribute strings are compared exactly, so "10" and "10.0" count as different and
		// give "".
		String common = myDesignEditor.getItemProperty((IComponentInstance) myComponentsList.get(0), inPropertyName);
		for( int i = 1; i < myComponentsList.size(); ++i )
		{
			if(!common.equals(myDesignEditor.getItemProperty((IComponentInstance) myComponentsList.get(i), inPropertyName)))
				return "";
		}
		return common;
	}
	
	// Conversion services between ConstraintsModel, LayoutConstraints, and ConstraintsState
	/**
	 * Gets the common state of the widgets currently being edited.
	 */
	public ConstraintsState getConstraintsState()
	{
		// The cache must hold at least one entry, because the first one seeds the state.
		ConstraintsState state = new ConstraintsState();
		initConstraintsState(state, (LayoutConstraints)myConstraintsList.get(0));
		for (int i = 1; i < myConstraintsList.size(); ++i)
		{
			// Each later component is folded in by mergeConstraintsStates, which can only lower a
			// setting of 1 to 2 or clear a common value.
			mergeConstraintsStates(state, (LayoutConstraints)myConstraintsList.get(i));
		}
		// Validity is computed last so it sees the merged settings.
		computeStateValidity(state);
		return state;
	}

	/**
	 * Applies the state to all the MXML components currently being edited.
	 */
	public void applyConstraintsState(ConstraintsState inState) throws ModelEditException
	{
		for (int i = 0; i < myComponentsList.size(); ++i)
		{
			IComponentInstance component = (IComponentInstance) myComponentsList.get(i);
			// The old constraints are read fresh from the component, not from the cache, so
			// updateDependentProperties compares against what the MXML holds now.
			LayoutConstraints oldConstraints = getComponentConstraints(component);
			LayoutConstraints newConstraints = computeConstraints(component, inState);
			// Runs before any anchor is written, so x, y, width and height restored from geometry
			// are read while the old anchors are still in place.
			updateDependentProperties(component, newConstraints, oldConstraints);
			for(int j = 0; j < 7; ++j)
			{
				// All seven slots are written; empty ones remove their attribute.
				setAnchor(component, j, newConstraints.anchors[j]);
			}
			// Keeps the cache in step so getConstraintsState reflects the new values without a
			// full updateConstraintsValues.
			myConstraintsList.set(i, newConstraints);
		}
	}

	// Conversions to and from MXML
	private LayoutConstraints computeConstraints(IComponentInstance inComponent, ConstraintsState inState)
	{
		// Starting from the component's current strings lets a mixed (2) anchor keep each
		// component's own value.
		LayoutConstraints constraints = getComponentConstraints(inComponent);
		String value;

		value = computeNewAnchorValue(Anchor.Type.TOP, inState, constraints);
		// Null means applied but with no common value, so the component's own geometry is used.
		// Example: two components with y 10 and 40 and a shared top without a value end up with
		// top "10.0" and "40.0".
		if( value == null ) value = String.valueOf(getComponentY(inComponent));
		constraints.anchors[Anchor.Type.TOP.index] = value;
		
		value = computeNewAnchorValue(Anchor.Type.LEFT, inState, constraints);
		if( value == null ) value = String.valueOf(getComponentX(inComponent));
		constraints.anchors[Anchor.Type.LEFT.index] = value;
		
		value = computeNewAnchorValue(Anchor.Type.BOTTOM, inState, constraints);
		if( value == null ) value = getBottomValue(inComponent);
		constraints.anchors[Anchor.Type.BOTTOM.index] = value;
		
		value = computeNewAnchorValue(Anchor.Type.RIGHT, inState, constraints);
		if( value == null ) value = getRightValue(inComponent);
		constraints.anchors[Anchor.Type.RIGHT.index] = value;

		value = computeNewAnchorValue(Anchor.Type.HCENTER, inState, constraints);
		if( value == null ) value = getHCenterValue(inComponent);
		constraints.anchors[Anchor.Type.HCENTER.index] = value;

		value = computeNewAnchorValue(Anchor.Type.VCENTER, inState, constraints);
		if( value == null ) value = getVCenterValue(inComponent);
		constraints.anchors[Anchor.Type.VCENTER.index] = value;
		
		return constraints;
	}

	private String computeNewAnchorValue(Anchor.Type inAnchor, ConstraintsState inState, LayoutConstraints inCurrentConstraints)
	{
		// Three cases: setting 1 takes the state's value, setting 0 gives "", and the mixed
		// setting 2 keeps the component's current string.
		String value = inCurrentConstraints.anchors[inAnchor.index];
		if( inState.getSetting(inAnchor) == 1 ) 
		{
			value = inState.getValue(inAnchor);
			// An applied anchor with an empty value returns null so computeConstraints derives it
			// from geometry.
			if(value.length() == 0) value = null;
		}
		else if( inState.getSetting(inAnchor) == 0 )
		{
			// An empty string makes setAnchor remove the attribute.
			value = "";
		}
		return value;
	}

	private void updateDependentProperties(
		IComponentInstance inComponent,
		LayoutConstraints inNewConstraints,
		LayoutConstraints inOldConstraints
	)
	throws ModelEditException
	{
		// Any vertical anchor decides the position, so y is removed. y is written back from the
		// current geometry only when the component had a vertical anchor before and has none now;
		// for example, dropping the only anchor, top "10", restores y.
		if(
			inNewConstraints.anchors[Anchor.Type.TOP.index].length() > 0 ||
			inNewConstraints.anchors[Anchor.Type.BOTTOM.index].length() > 0 ||
			inNewConstraints.anchors[Anchor.Type.VCENTER.index].length() > 0 
		)
			removeComponentProperty(inComponent, "y");
		else if(inOldConstraints.anchors[Anchor.Type.TOP.index].length() > 0 ||
				inOldConstraints.anchors[Anchor.Type.BOTTOM.index].length() > 0 ||
				inOldConstraints.anchors[Anchor.Type.VCENTER.index].length() > 0)
			MXMLUtils.setNumberProperty(inComponent, "y", getComponentY(inComponent));

		// Top and bottom together fix the height, so it is removed. A center anchor or a single
		// edge keeps height; it is written back only when both edges were set before.
		if(
			inNewConstraints.anchors[Anchor.Type.TOP.index].length() > 0 &&
			inNewConstraints.anchors[Anchor.Type.BOTTOM.index].length() > 0
		)
			removeComponentProperty(inComponent, "height");
		else if(
			inOldConstraints.anchors[Anchor.Type.TOP.index].length() > 0 &&
			inOldConstraints.anchors[Anchor.Type.BOTTOM.index].length() > 0
		)
			MXMLUtils.setNumberProperty(inComponent, "height", getComponentHeight(inComponent));

		// Horizontal counterpart of the y rule, using left, right and horizontal center.
		if(
			inNewConstraints.anchors[Anchor.Type.LEFT.index].length() > 0 ||
			inNewConstraints.anchors[Anchor.Type.RIGHT.index].length() > 0 ||
			inNewConstraints.anchors[Anchor.Type.HCENTER.index].length() > 0
		) 
			removeComponentProperty(inComponent, "x");
		else if(
			inOldConstraints.anchors[Anchor.Type.LEFT.index].length() > 0 ||
			inOldConstraints.anchors[Anchor.Type.RIGHT.index].length() > 0 ||
			inOldConstraints.anchors[Anchor.Type.HCENTER.index].length() > 0
		) 
			MXMLUtils.setNumberProperty(inComponent, "x", getComponentX(inComponent));

		// Horizontal counterpart of the height rule: left and right together fix the width.
		if(
			inNewConstraints.anchors[Anchor.Type.LEFT.index].length() > 0 &&
			inNewConstraints.anchors[Anchor.Type.RIGHT.index].length() > 0
		)
			removeComponentProperty(inComponent, "width");
		else if(
			inOldConstraints.anchors[Anchor.Type.LEFT.index].length() > 0 &&
			inOldConstraints.anchors[Anchor.Type.RIGHT.index].length() > 0
		)
			MXMLUtils.setNumberProperty(inComponent, "width", getComponentWidth(inComponent));
	}

	// Geometry computations
	/**
	 * Returns a boolean indicating whether a move will change an applied anchor that holds a data-binding expression.
	 * @param inX The new X position of the object in question.
	 * @param inY The new Y position of the object in question.
	 */
	public boolean moveWouldChangeDataBinding(float inX, float inY)
	{	
		boolean wouldChange = false;
		
		// Only the first component is checked, though the state is merged across all of them.
		IComponentInstance component = (IComponentInstance) myComponentsList.get(0);	
		ConstraintsState state = getConstraintsState();
	
		// Exact float comparison; an axis whose value does not change is not checked.
		if( inY != getComponentY(component) )
		{
			// A binding in y itself or in any vertical anchor value counts for a vertical move.
			wouldChange = 
				ModelUtils.isDataBindingExpression(component.getPropertyStringValue(tag_y)) ||
				ModelUtils.isDataBindingExpression(state.getValue(Anchor.Type.TOP)) ||
				ModelUtils.isDataBindingExpression(state.getValue(Anchor.Type.BOTTOM)) ||
				ModelUtils.isDataBindingExpression(state.getValue(Anchor.Type.VCENTER));
		}
		
		if( wouldChange ) return true;
	
		if( inX != getComponentX(component) )
		{
			wouldChange = 
				ModelUtils.isDataBindingExpression(component.getPropertyStringValue(tag_x)) ||
				ModelUtils.isDataBindingExpression(state.getValue(Anchor.Type.LEFT)) ||
				ModelUtils.isDataBindingExpression(state.getValue(Anchor.Type.RIGHT)) ||
				ModelUtils.isDataBindingExpression(state.getValue(Anchor.Type.HCENTER));
		}	
		
		return wouldChange;
	}
	
	/**
	 * Modifies the geometry to move the component to a new location. Updates the applied
	 * anchor values if the component is anchored.
	 * @param inX The new X position of the object in question.
	 * @param inY The new Y position of the object in question.
	 * @throws ModelEditException
	 */
	public void applyPositionChange(float inX, float inY) throws ModelEditException
	{		
		// The new values are derived from the first component's geometry only.
		IComponentInstance component = (IComponentInstance) myComponentsList.get(0);	
		ConstraintsState state = getConstraintsState();
		boolean setX = true;
		boolean setY = true;
	
		if( inY != getComponentY(component) )
		{
			if( state.getSetting(Anchor.Type.TOP) == 1 )
			{
				// The top offset equals the new y; see getTopValue.
				state.setValue(Anchor.Type.TOP, String.valueOf(getTopValue(component, inY, getComponentHeight(component), true)));
				state.setValid(Anchor.Type.TOP, true);
				// An anchored axis is moved through its anchor values. Writing y as well would be
				// undone, because updateDependentProperties removes y while a vertical anchor is
				// set.
				setY = false;
			}
			if( state.getSetting(Anchor.Type.BOTTOM) == 1 )
			{
				state.setValue(Anchor.Type.BOTTOM, String.valueOf(getBottomValue(component, inY, getComponentHeight(component), true)));
				state.setValid(Anchor.Type.BOTTOM, true);
				setY = false;
			}
			if( state.getSetting(Anchor.Type.VCENTER) == 1 )
			{
				// Uses the component's current height with the new y.
				state.setValue(Anchor.Type.VCENTER, String.valueOf(getVCenterValue(component, inY, true)));
				state.setValid(Anchor.Type.VCENTER, true);
				setY = false;
			}
		}
	
		if( inX != getComponentX(component) )
		{
			if( state.getSetting(Anchor.Type.LEFT) == 1 )
			{
				state.setValue(Anchor.Type.LEFT, String.valueOf(getLeftValue(component, inX, getComponentWidth(component), true)));
				state.setValid(Anchor.Type.LEFT, true);
				setX = false;
			}
			if( state.getSetting(Anchor.Type.RIGHT) == 1 )
			{
				state.setValue(Anchor.Type.RIGHT, String.valueOf(getRightValue(component, inX, getComponentWidth(component), true)));
				state.setValid(Anchor.Type.RIGHT, true);
				setX = false;
			}
			if( state.getSetting(Anchor.Type.HCENTER) == 1 )
			{
				state.setValue(Anchor.Type.HCENTER, String.valueOf(getHCenterValue(component, inX, true)));
				state.setValid(Anchor.Type.HCENTER, true);
				setX = false;
			}
		}
	
		// The x attribute is written directly only for an axis with no applied anchor, and only
		// when the value actually changes.
		if( setX && inX != getComponentX(component) )
		{
			MXMLUtils.setNumberProperty(component, tag_x, inX);
		}
		if( setY && inY != getComponentY(component) )
		{
			MXMLUtils.setNumberProperty(component, tag_y, inY);
		}
		// applyConstraintsState runs only when at least one axis was moved through anchors, and it
		// writes this state to each component in myComponentsList.
		if( !(setX && setY) )
		{
			applyConstraintsState(state);
		}
	}
	
	/**
	 * Returns a boolean indicating whether a resize will change an applied anchor or property that holds a data-binding expression.
	 * @param inNewSize The size of the enclosing rectangle of the resize event.
	 * @param inDeltaSize The delta size of the enclosing rectangle of the resize event.
	 * @param inNewLocation The new position of the top-left corner of enclosing rectangle the resize event.
	 * @param inDeltaLocation The delta position of the top-left corner of enclosing rectangle the resize event.
	 */
	public boolean resizeWouldChangeDataBinding(FloatPoint inNewSize, FloatPoint inDeltaSize, 
		FloatPoint inNewLocation, FloatPoint inDeltaLocation)
	{
		IComponentInstance component = (IComponentInstance) myComponentsList.get(0);
		
		// A size change on an axis counts when that axis's own size attribute holds a binding.
		if( inDeltaSize.y != 0 && ModelUtils.isDataBindingExpression(component.getPropertyStringValue(tag_height)))
			return true;
	
		if( inDeltaSize.x != 0 && ModelUtils.isDataBindingExpression(component.getPropertyStringValue(tag_width)))
			return true;
		
		// The location checks need both location arguments; a size-only resize skips them.
		if(inNewLocation != null && inDeltaLocation != null) 
		{
			if( inDeltaLocation.y != 0 && 
				ModelUtils.isDataBindingExpression(component.getPropertyStringValue(tag_y))) return true;
			if( inDeltaLocation.x != 0 && 
				ModelUtils.isDataBindingExpression(component.getPropertyStringValue(tag_x))) return true;
				
			ConstraintsState beforeState = getConstraintsState();
			ConstraintsState afterState = computeBoundsChange(inNewSize, inNewLocation);
			
			String beforeValue, afterValue;
			for( int i = 0; i < 7; i++ )
			{
				beforeValue = beforeState.getValue(Anchor.types[i]);
				afterValue = afterState.getValue(Anchor.types[i]);
				if( !beforeValue.equals(afterValue) &&
					ModelUtils.isDataBindingExpression(beforeValue) )
						return true;
			}
		}
	
		return false;
	}

	/**
	 * Locally changes the enclosing rectangle of the component, preserving anchored geometric settings.
	 * @param inNewSize The size of the enclosing rectangle of the resize event.
	 * @param inDeltaSize The delta size of the enclosing rectangle of the resize event.
	 * @param inNewLocation The new position of the top-left corner of enclosing rectangle the resize event.
	 * @param inDeltaLocation The delta position of the top-left corner of enclosing rectangle the resize event.
	 * @throws ModelEditException This will throw a ModelEditException if there is an error editing mxml code.
	 */
	public void applyBoundsChange(
		FloatPoint inNewSize, FloatPoint inDeltaSize, 
		FloatPoint inNewLocation, FloatPoint inDeltaLocation,
		boolean inSetUnchangedWidth, boolean inSetUnchangedHeight
	)
		throws ModelEditException
	{
		IComponentInstance component = (IComponentInstance) myComponentsList.get(0);
		// The state holds the applied anchors' values recomputed from the proposed rectangle.
		ConstraintsState state = computeBoundsChange(inNewSize, inNewLocation);
		
		// Width is written unless both left and right have a non-zero setting, because those two
		// edges fix the width and applyConstraintsState would remove it. inSetUnchangedWidth
		// forces the write even when the width delta is 0.
		if ( (inDeltaSize.x != 0 || inSetUnchangedWidth) &&
		     (state.getSetting(Anchor.Type.LEFT) == 0 || 
		      state.getSetting(Anchor.Type.RIGHT)== 0) )
			MXMLUtils.setNumberProperty(component, tag_width, inNewSize.x);
	
		// Height follows the same rule with top and bottom.
		if ( (inDeltaSize.y != 0 || inSetUnchangedHeight) &&
		     (state.getSetting(Anchor.Type.TOP) == 0 || 
		      state.getSetting(Anchor.Type.BOTTOM)== 0) )
			MXMLUtils.setNumberProperty(component, tag_height, inNewSize.y);
		
		// With no new location the anchors are not reapplied, so a size-only change leaves anchor
		// attributes as they are.
		if(inNewLocation == null) return;
		
		// x is written only when no horizontal anchor has any setting; a mixed setting counts as
		// set.
		if( inDeltaLocation.x != 0 && state.getSetting(Anchor.Type.LEFT) == 0 && 
			state.getSetting(Anchor.Type.RIGHT) == 0 &&
			state.getSetting(Anchor.Type.HCENTER) == 0
		)
			MXMLUtils.setNumberProperty(component, tag_x, inNewLocation.x);
	
		if( inDeltaLocation.y != 0 && state.getSetting(Anchor.Type.TOP) == 0 && 
			state.getSetting(Anchor.Type.BOTTOM) == 0 &&
			state.getSetting(Anchor.Type.VCENTER) == 0
		)
			MXMLUtils.setNumberProperty(component, tag_y, inNewLocation.y);
		
		// Anchors are written only when the state reports some anchor set.
		if(state.someAnchorIsSet())
			applyConstraintsState(state);			
	}
	
	private ConstraintsState computeBoundsChange(FloatPoint inNewSize, FloatPoint inNewLocation)
	{
		IComponentInstance component = (IComponentInstance) myComponentsList.get(0);
		ConstraintsState state = getConstraintsState();
		
		// A null location returns the current merged state unchanged.
		if(inNewLocation != null)
		{
			// Each value goes through changeAnchorValue, which only updates anchors with setting
			// 1.
			changeAnchorValue(Anchor.Type.TOP, String.valueOf(getTopValue(component, inNewLocation.y, inNewSize.y)), state);
			changeAnchorValue(Anchor.Type.LEFT, String.valueOf(getLeftValue(component, inNewLocation.x, inNewSize.x)), state);
			changeAnchorValue(Anchor.Type.BOTTOM, String.valueOf(getBottomValue(component, inNewLocation.y, inNewSize.y)), state);
			changeAnchorValue(Anchor.Type.RIGHT, String.valueOf(getRightValue(component, inNewLocation.x, inNewSize.x)), state);
			changeAnchorValue(Anchor.Type.HCENTER, String.valueOf(getHCenterValue(component, inNewLocation.x, inNewSize.x, false)), state);
			changeAnchorValue(Anchor.Type.VCENTER, String.valueOf(getVCenterValue(component, inNewLocation.y, inNewSize.y, false)), state);
		}
		return state;
	}
	
	private static void changeAnchorValue(Anchor.Type inAnchor, String inNewValue, ConstraintsState ioState)
	{
		if( ioState.getSetting(inAnchor) == 1 )
		{
			// An anchor that holds a data-binding expression keeps it rather than taking the
			// computed offset.
			if(!ModelUtils.isDataBindingExpression(ioState.getValue(inAnchor)) && !inNewValue.equals("0")) 
				ioState.setValue(inAnchor, inNewValue);
			// The flag is set to true even when the old value was kept.
			ioState.setValid(inAnchor, true);
		}
	}
	
	// MXML actions
	private static void removeComponentProperty(IComponentInstance inComponent, String inPropertyName) 
		throws ModelEditException
	{
		// A property that is absent is left alone; no exception is raised for it.
		IProperty theProperty = inComponent.getProperty(inPropertyName);
		if(theProperty != null)
		{
			theProperty.remove();
		}
	}
	
	/**
	 * One component's anchor attribute strings, held as read from MXML.
	 */
	private static final class LayoutConstraints
	{
		/**
		 * Slots follow the order of Anchor.labels and Anchor.types and are indexed by
		 * Anchor.Type.index; an empty string means the anchor is not applied.
		 */
		public String[] anchors = new String[7];

		public LayoutConstraints()
		{
			// Empty strings, not nulls, so the length() checks elsewhere never see null.
			for( int i = 0; i < 7; i++ ) anchors[i] = value_Empty;
		}
	}
	
	private static void setAnchor(IComponentInstance inComponent, int inIndex, String inValue)
		throws ModelEditException
	{
		// An empty value removes the attribute, and an absent attribute is left as it is.
		if( inValue.length() == 0 )
		{
			IProperty anchorProp = inComponent.getProperty(Anchor.labels[inIndex]);
			if(anchorProp != null)
			{
				anchorProp.remove();
			}
		}
		else
		{
			// A non-empty value is passed through MXMLUtils.stripPointZero before it is written.
			inComponent.setProperty(Anchor.labels[inIndex], MXMLUtils.stripPointZero(inValue));
		}
	}
	
	private static void initConstraintsState(ConstraintsState ioState, LayoutConstraints inConstraints)
	{
		String value;
		for( int i = 0; i < 7; i++ )
		{
			value = inConstraints.anchors[i];
			// Any non-empty value gives setting 1, an empty one gives 0.
			ioState.setAnchor(
				Anchor.types[i],
				value,
				( value.length() > 0 ? 1 : 0 ),
				true
			);
		}
	}
	
	private static void mergeConstraintsStates(ConstraintsState ioState, LayoutConstraints inConstraints)
	{
		for( int i = 0; i < 7; i++ )
		{
			// Merge example for one anchor: A top 10, B top 10 gives setting 1, value "10"; A 10,
			// B 20 gives 1 with value ""; A 10, B none gives 2 with value ""; A none, B 10 gives 2
			// with value "".
			if( inConstraints.anchors[i].length() == 0 )
			{
				ioState.setValue(Anchor.types[i], value_Empty);
				if( ioState.getSetting(Anchor.types[i]) == 1 )
				{
					ioState.setSetting(Anchor.types[i], 2);
				}
			}
			else if( ioState.getSetting(Anchor.types[i]) == 1 )
			{
				// Applied on all components so far but with different values: the setting stays 1
				// and the common value is cleared.
				if( !ioState.getValue(Anchor.types[i]).equals(inConstraints.anchors[i]) )
					ioState.setValue(Anchor.types[i], value_Empty);
			}
			else
			{
				// Present here but absent on an earlier component, or already mixed: the setting
				// becomes 2.
				ioState.setSetting(Anchor.types[i], 2);
			}
		}
	}
	
	/** 
	 * Validates that inValue is of the proper format. If it isn't, it returns false. 
	 * Otherwise, it returns true
	 */
	public static boolean anchorValueIsValid(String inValue)
	{	
		// An empty value or a data-binding expression is always accepted.
		if(inValue.length() == 0 || ModelUtils.isDataBindingExpression(inValue)) return true;
		try 
		{ 
			// With the flag off only a plain number passes: "12.5" is accepted, "col1:10" is not.
			if(!advancedSyntax)
			{
				float val = Float.parseFloat(inValue);
				return true;
			}
			else if(!advancedSyntax)
				return false;
			
			// With the flag on, any well-placed colon is accepted without checking the id;
			// otherwise the value must parse as a float.
			int colon = inValue.indexOf(':');
			if(colon > 0 && colon < inValue.length() - 1)
			{
				return true;
			}
			
			float val = Float.parseFloat(inValue);
			return true;
		}
		catch(NumberFormatException e) 
		{ 
			return false; 
		}
	}

	// Validates the anchorValue to make sure the format is correct, then validates the anchorId to make sure it is a valid id.
	// If the item is null, we can't check for valid IDs.
	public static boolean anchorValueIsValid(String inValue, String type, IComponentInstance item)
	{	
		// Same as the one-argument form, except that with the flag on it also checks the id before
		// the colon against the declared rows or columns.
		if(inValue.length() == 0 || ModelUtils.isDataBindingExpression(inValue)) return true;
		try 
		{ 
			if(!getAdvancedSyntax())
			{
				float val = Float.parseFloat(inValue);
				return true;
			}
			else if(!getAdvancedSyntax())
				return false;
			
			int colon = inValue.indexOf(':');
			if(colon > 0 && colon < inValue.length() - 1)
			{
				// if we can't check for valid IDs correctly, let's assume it is true.
				if(item == null) return true;
				
				// Top, bottom and verticalCenter check row ids; left, right and horizontalCenter
				// check column ids.
				String anchorID = getAnchorID(inValue);
				String[] rows = getRowIds(item);
				String[] cols = getColumnIds(item);
				
				// type is compared exactly with these attribute names. Any other type reaches the
				// Float.parseFloat call below, which rejects the colon form, so the result is
				// false.
				if(type.equals("top"))
					return handleValidRowConstraints(anchorID, rows);
				else if(type.equals("left"))
					return handleValidColumnConstraints(anchorID, cols);
				else if(type.equals("bottom"))
					return handleValidRowConstraints(anchorID, rows);
				else if(type.equals("right"))
					return handleValidColumnConstraints(anchorID, cols);
				else if(type.equals("verticalCenter"))
					return handleValidRowConstraints(anchorID, rows);
				else if(type.equals("horizontalCenter"))
					return handleValidColumnConstraints(anchorID, cols);
			}
			
			float val = Float.parseFloat(inValue);
			return true;
		}
		catch(NumberFormatException e) 
		{ 
			return false; 
		}
	}

	/**
	 * Validates the anchor values and other state restrictions for the anchor type.
	 * Returns an reason for the invalidity, or null if it is valid.
	 * @param inAnchor
	 */
	public String getReasonForInvalidity( Anchor.Type inAnchor)
	{
		// Components are checked in list order, value format before setting conflicts, and the
		// first failure found for this anchor decides the message.
		for( int i = 0; i < myConstraintsList.size(); ++i )
		{
			boolean[] validValues = validateAnchorValues((LayoutConstraints)myConstraintsList.get(i));
			if( !validValues[inAnchor.index] ) 
				return ModelMessages.getString("ConstraintsModel.InvalidAnchorValue");
			boolean[] validSettings = validateAnchorSettings((LayoutConstraints)myConstraintsList.get(i));
			// Horizontal anchors get the horizontal message; every other anchor gets the vertical
			// one.
			if( !validSettings[inAnchor.index] )
				return (
					inAnchor == Anchor.Type.LEFT || inAnchor == Anchor.Type.RIGHT || inAnchor == Anchor.Type.HCENTER ?
					ModelMessages.getString("ConstraintsModel.InvalidHorizontalSettings") :
					ModelMessages.getString("ConstraintsModel.InvalidVerticalSettings") 
				);
		}
		return null;
	}
	
	/**
	 * Returns a boolean indicating whether the anchor values and other state restrictions are valid.
	 */
	public boolean constraintsStateIsValid()
	{
		boolean[] validValues;
		boolean[] validSettings;
		// Any invalid value on any component makes the whole state invalid.
		for( int i = 0; i < myConstraintsList.size(); ++i )
		{
			validValues = validateAnchorValues((LayoutConstraints)myConstraintsList.get(i));
			for( int j = 0; j < 7; j++ )
			{
				if( !validValues[j] ) return false; 
			}
			validSettings = validateAnchorSettings((LayoutConstraints)myConstraintsList.get(i));
			// Checking only the two centers is enough, because validateAnchorSettings marks a
			// center invalid whenever it marks one of that axis's edges invalid.
			if( !validSettings[Anchor.Type.VCENTER.index] || 
				!validSettings[Anchor.Type.HCENTER.index] )
				return false;
		}
		return true;
	}

	private static boolean[] validateAnchorValues(LayoutConstraints inConstraints)
	{
		boolean[] valids = new boolean[7];
		for( int i = 0; i < 7; i++ )
		{
			valids[i] = anchorValueIsValid(inConstraints.anchors[i]);
		}
		return valids;
	}

	private static boolean[] validateAnchorSettings(LayoutConstraints inConstraints)
	{
		boolean[] valids = new boolean[7];
		for( int i = 0; i < 7; i++ ) valids[i] = true;
		
		// Example: verticalCenter "0" with top "10" marks both invalid, while bottom stays valid
		// when it is empty.
		if( inConstraints.anchors[Anchor.Type.VCENTER.index].length() > 0 )
		{
			if( inConstraints.anchors[Anchor.Type.TOP.index].length() > 0 )
			{
				valids[Anchor.Type.VCENTER.index] = false;
				valids[Anchor.Type.TOP.index] = false;
			}
			if( inConstraints.anchors[Anchor.Type.BOTTOM.index].length() > 0 )
			{
				valids[Anchor.Type.VCENTER.index] = false;
				valids[Anchor.Type.BOTTOM.index] = false;
			}
		}
		if( inConstraints.anchors[Anchor.Type.HCENTER.index].length() > 0 )
		{
			if( inConstraints.anchors[Anchor.Type.LEFT.index].length() > 0 )
			{
				valids[Anchor.Type.HCENTER.index] = false;
				valids[Anchor.Type.LEFT.index] = false;
			}
			if( inConstraints.anchors[Anchor.Type.RIGHT.index].length() > 0 )
			{
				valids[Anchor.Type.HCENTER.index] = false;
				valids[Anchor.Type.RIGHT.index] = false;
			}
		}
		return valids;
	}
	
	private static LayoutConstraints getComponentConstraints(IComponentInstance inComponent)
	{
		LayoutConstraints constraints = new LayoutConstraints();
		String anchorValue;
		boolean setAdvSyntax = false;
		for( int i = 0; i < 7; i++ )
		{
			// Each of the seven attributes is read as its string value.
			anchorValue = inComponent.getPropertyStringValue(Anchor.labels[i]);
			// A missing attribute becomes "" so the slot reads as not applied.
			constraints.anchors[i] = anchorValue == null ? value_Empty : anchorValue;
			
			if(isAdvancedSyntax(anchorValue))
			{
				setAdvSyntax = true;
			}
		}
		// The static flag is reset on every call, so it always describes the last component read.
		if(setAdvSyntax)
			advancedSyntaxInUse = true;
		else
			advancedSyntaxInUse = false;
			
		return constraints;
	}
	
	public boolean isXConstrained(ConstraintsState inConstraints)
	{
		// A mixed setting counts as constrained: left at 2 with right and horizontal center at 0
		// gives true.
		if( inConstraints.getSetting(Anchor.Type.LEFT) == 0 &&
			inConstraints.getSetting(Anchor.Type.RIGHT) == 0 &&
			inConstraints.getSetting(Anchor.Type.HCENTER) == 0 )
			return false;
		return true;
	}
	
	public boolean isYConstrained(ConstraintsState inConstraints)
	{
		if( inConstraints.getSetting(Anchor.Type.TOP) == 0 &&
			inConstraints.getSetting(Anchor.Type.BOTTOM) == 0 &&
			inConstraints.getSetting(Anchor.Type.VCENTER) == 0 )
			return false;
		return true;
	}
	
	public boolean isWidthConstrained(ConstraintsState inConstraints)
	{
		// Both edges must have a non-zero setting: left 1 with right 2 gives true, left 1 with
		// right 0 gives false.
		if( inConstraints.getSetting(Anchor.Type.LEFT) != 0 &&
			inConstraints.getSetting(Anchor.Type.RIGHT) != 0 )
			return true;
		return false;
	}
	
	public boolean isHeightConstrained(ConstraintsState inConstraints)
	{
		// Vertical counterpart of isWidthConstrained using top and bottom.
		if( inConstraints.getSetting(Anchor.Type.TOP) != 0 &&
			inConstraints.getSetting(Anchor.Type.BOTTOM) != 0 )
			return true;
		return false;
	}
	
	// Constructor Variables
	private MXMLDesignEditor myDesignEditor;
	/**
	 * Components being edited; element i pairs with element i of myConstraintsList.
	 */
	private ArrayList myComponentsList;
	/**
	 * Cached LayoutConstraints, replaced by updateConstraintsValues and updated entry by entry in
	 * applyConstraintsState.
	 */
	private ArrayList myConstraintsList;
	
	// Whether the user should be able to use advanced syntax
	private static boolean advancedSyntax = true;
	/**
	 * Static, set by getComponentConstraints from the last component read; updateConstraintsValues
	 * shows or removes the editor's warning from it.
	 */
	private static boolean advancedSyntaxInUse = false;
	
	// Math constants
	public static final int index_x = 0;
	public static final int index_y = 1;
	public static final int index_width = 2;
	public static final int index_height = 3;
	/**
	 * Attribute names used both for geometry reads and for the change list of
	 * updateAndValidateValues.
	 */
	private static final String tag_x = "x";
	private static final String tag_y = "y";
	private static final String tag_width = "width";
	private static final String tag_height = "height";
	private static final String value_Zero = "0";
	/**
	 * The empty string marks an anchor that is not applied throughout the cache and the merged
	 * state.
	 */
	private static final String value_Empty = "";
	
	// Indexes into the parent view metrics
	private static final int metric_top = 0;
	private static final int metric_left = 1;
	private static final int metric_bottom = 2;
	private static final int metric_right = 3;
}
