package com.adobe.flexbuilder.mxml.editor.views.inspector.model;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxml.editor.MXMLUtils;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignEditor;
import com.adobe.flexbuilder.mxmlmodel.DataBindingUtils;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexide.designitems.utils.FloatPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A class that captures the state of the constraint anchors based on the app model.
 *
 */
public class ConstraintsModel {	
	/**
	 * Public slot numbers 0 to 3 for the plain geometry properties, in x, y, width, height order;
	 * they are separate from the seven anchor slots indexed by Anchor.Type.index.
	 */
	public static final int index_x = 0;
	public static final int index_y = 1;
	public static final int index_width = 2;
	public static final int index_height = 3;
	
	/**
	 * Design editor that supplies property values, local bounds, view metrics and content-group
	 * sizes for the components, and shows or removes the advanced-constraints warning.
	 */
	private MXMLDesignEditor myDesignEditor;
	/**
	 * Selected components: the single-component constructor holds one entry, and the list
	 * constructor holds one per design item, in the caller's order. Element 0 is the component
	 * that moves and resizes act on and that seeds merged states.
	 */
	private ArrayList<IComponentInstance> myComponentsList;
	/**
	 * Parallel to myComponentsList: entry i holds the anchor strings last read from, or last
	 * written to, component i. updateConstraintsValues replaces the whole list;
	 * applyConstraintsState replaces single entries.
	 */
	private ArrayList<LayoutConstraints> myConstraintsList;
	
	// Advanced syntax is allowed by default
	private static boolean advancedSyntax = true;
	// Is advanced syntax in use at all?
	private static boolean advancedSyntaxInUse = false;
	
	/**
	 * Names of the plain geometry properties. They are read through the design editor, written
	 * through MXMLUtils.setNumberProperty, removed when anchors take over an axis, and reported by
	 * updateAndValidateValues.
	 */
	private static final String tag_x = "x";
	private static final String tag_y = "y";
	private static final String tag_width = "width";
	private static final String tag_height = "height";
		
	/**
	 * Compared as a string by changeAnchorValue; value_Empty marks an anchor as absent throughout
	 * the class.
	 */
	private static final String value_Zero = "0";
	private static final String value_Empty = "";	
	/**
	 * Separator of the "id:offset" anchor form; only its first character is searched for, and only
	 * the first colon in a value counts.
	 */
	private static final String COLON = ":";
	/**
	 * Property names of the column and row arrays a container may declare; anchor IDs in the
	 * "id:offset" form are matched against the IDs of the items in these arrays.
	 */
	private static final String CONSTRAINT_COLUMNS = "constraintColumns";
	private static final String CONSTRAINT_ROWS = "constraintRows";
	
	// metric values
	private static final int metric_top = 0;
	/**
	 * Indices into the float array from getItemViewMetrics; each side's value is subtracted from
	 * the parent's local width or height to get the space the child is laid out in.
	 */
	private static final int metric_left = 1;
	private static final int metric_bottom = 2;
	private static final int metric_right = 3;
	
	/**
	 * Seven anchor strings for one component, indexed like Anchor.labels and Anchor.types, where
	 * "" means the anchor property is absent. The constructor fills every slot with "", so callers
	 * can call length() without null checks.
	 */
	private static final class LayoutConstraints {
		public String[] anchors;
		public LayoutConstraints() {
			anchors = new String[7];
			for (int i = 0; i < 7; i++) {
				anchors[i] = value_Empty;
			}
		}
	}
	
	/**
	 * Create a ConstraintsModel for either a single component or multiple components.
	 * 
	 * Returns null if no constraints should be displayed for this component, i.e. when its
	 * content parent is not a component instance or does not use absolute positioning for it.
	 */
	public static ConstraintsModel create(IComponentInstance inComponent, MXMLDesignEditor inEditor) {
		return componentCanHaveConstraints(inComponent, inEditor) ? new ConstraintsModel(inComponent, inEditor) : null;
	}
	
	/**
	 * Every item must be an IComponentInstance, since each is cast. A single item that fails
	 * componentCanHaveConstraints makes the whole selection return null, so a mixed selection
	 * shows no constraints at all.
	 */
	public static ConstraintsModel create(List<IDesignItem> inComponents, MXMLDesignEditor inEditor) {
		for (int i = 0; i < inComponents.size(); i++) {
			if (!componentCanHaveConstraints((IComponentInstance)inComponents.get(i), inEditor)) {
				return null;
			}
		}
		
		return new ConstraintsModel(inComponents, inEditor);
	}
	
	/**
	 * Requires both a content parent that is an IComponentInstance and the editor's confirmation
	 * that this parent places this child absolutely; any other parent type, including null, yields
	 * false.
	 */
	private static boolean componentCanHaveConstraints(IComponentInstance inComponent, MXMLDesignEditor inEditor) {
		IMXMLItem contentParent = ModelUtils.getContentParent(inComponent);
		if (contentParent instanceof IComponentInstance) {
			if (inEditor.usesAbsolutePositioning((IComponentInstance)contentParent, inComponent)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Exact, case-sensitive match against the seven anchor labels; x, y, width and height are not
	 * constraint attributes here.
	 */
	public static boolean isConstraintAttribute(String inAttrName) {
		boolean isConstraint = false;
		
		for (int i = 0; i < 7; i++) {
			if (inAttrName.equals(Anchor.labels[i])) {
				return true;
			}
		}
		
		return isConstraint;
	}
	
	/**
	 * Wider than isConstraintAttribute: applying anchors also adds or removes x, y, width and
	 * height, so changes to those four names must also refresh the constraints.
	 */
	public static boolean attributeAffectsContraints(String inAttrName) {
		if (isConstraintAttribute(inAttrName)) return true;
		if (inAttrName.equals(tag_x)) return true;
		if (inAttrName.equals(tag_y)) return true;
		if (inAttrName.equals(tag_width)) return true;
		if (inAttrName.equals(tag_height)) return true;
		return false;
	}
	
	/**
	 * Maps a label to the type at the same index of Anchor.types; an unknown name returns null, so
	 * callers must check.
	 */
	public static Anchor.Type getAnchorType(String inAnchorName) {
		for (int i = 0; i < 7; i++) {
			if (inAnchorName.equals(Anchor.labels[i])) {
				return Anchor.types[i];
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the text before the first colon only when that colon has text on both sides.
	 * Example: "col1:20" gives "col1", while ":20", "col1:" and "20" give null.
	 */
	public static String getAnchorID(String inAnchorName) {
		if (inAnchorName != null) {
			int colon = inAnchorName.indexOf(COLON.charAt(0));
			if (colon > 0 && colon < inAnchorName.length()-1) {
				return inAnchorName.substring(0, colon);			
			} 
		}
		
		return null;
	}
	
	/**
	 * Uses the same colon test as getAnchorID: "col1:20" gives "20", and a value without an inner
	 * colon gives null. The offset is not checked to be numeric.
	 */
	public static String getOffset(String expr) {
		if (expr != null) {
			int colon = expr.indexOf(COLON.charAt(0));
			if (colon > 0 && colon < expr.length()-1) {
				return expr.substring(colon+1,expr.length());			
			} 
		}
		
		return null;
	}
	
	/**
	 * True for exactly the values on which getAnchorID and getOffset return non-null;
	 * getComponentConstraints uses it to set advancedSyntaxInUse.
	 */
	public static boolean isAdvancedSyntax(String expr) {
		if (expr != null) {
			int colon = expr.indexOf(COLON.charAt(0));
			if (colon > 0 && colon < expr.length()-1) {
				return true;		
			} 
		}	
		return false;
	}
	
	/**
	 * Static, so the flag applies to every model instance and to both static anchorValueIsValid
	 * overloads.
	 */
	public static boolean getAdvancedSyntax() {
		return advancedSyntax;
	}
	
    /**
     * Switching this changes at once how colon values are judged everywhere, including states
     * already built, the next time validity is recomputed.
     */
    public static void setAdvancedSyntax(boolean inValue) {
    	advancedSyntax = inValue;
    }
    
	/**
	 * Reads the component's anchors immediately, which also shows or removes the editor's warning
	 * as a side effect of construction.
	 */
	public ConstraintsModel(IComponentInstance inComponent, MXMLDesignEditor inEditor) {
		myDesignEditor = inEditor;
		
		myComponentsList = new ArrayList<IComponentInstance>(1);
		myComponentsList.add(inComponent);
		
		updateConstraintsValues();
	}
	
	/**
	 * Copies the items in order, casting each; the list may be empty here, but getConstraintsState
	 * and the common-value getters later read element 0.
	 */
	public ConstraintsModel(List<IDesignItem> inComponents, MXMLDesignEditor inEditor) {
		myDesignEditor = inEditor;
		myComponentsList = new ArrayList<IComponentInstance>(inComponents.size());
		
		for (int i = 0; i < inComponents.size(); i++) {
			myComponentsList.add((IComponentInstance)inComponents.get(i));
		}
		
		updateConstraintsValues();
	}
	
	/**
	 * Rebuilds the cache from the document with one getComponentConstraints call per component.
	 * Each call overwrites the static advancedSyntaxInUse, so after the loop the warning choice
	 * follows the last component in the list.
	 */
	public void updateConstraintsValues() {
		myConstraintsList = new ArrayList<LayoutConstraints>(myComponentsList.size());
		for (int i = 0; i < myComponentsList.size(); i++) {
			myConstraintsList.add(getComponentConstraints(myComponentsList.get(i)));
		}
		
		// advancedSyntaxInUse was set by the reads just above, so the warning reflects the freshly
		// read anchors.
		if (advancedSyntaxInUse) {
			myDesignEditor.showAdvConstraintsWarning();
		} else {
			myDesignEditor.removeAdvConstraintsWarning();
		}
	}
	
	/**
	 * The before state comes from the cached list as it stood since the last read; the after state
	 * comes from a fresh read. Example: adding left "10" to a component with no horizontal anchors
	 * flips isXConstrained from false to true, so "x" is returned, but "left" is not, because both
	 * "" and "10" are valid.
	 */
	public ArrayList<String> updateAndValidateValues() {
		// Compute the current state
		ConstraintsState beforeConstraints = getConstraintsState();		
		boolean beforeX = isXConstrained(beforeConstraints);
		boolean beforeY = isYConstrained(beforeConstraints);
		boolean beforeWidth = isWidthConstrained(beforeConstraints);
		boolean beforeHeight = isHeightConstrained(beforeConstraints);
		
		// Update values from model
		updateConstraintsValues();
		// then compute the new state
		ConstraintsState afterConstraints = getConstraintsState();
		boolean afterX = isXConstrained(afterConstraints);
		boolean afterY = isYConstrained(afterConstraints);
		boolean afterWidth = isWidthConstrained(afterConstraints);
		boolean afterHeight = isHeightConstrained(afterConstraints);
		
		ArrayList<String> validChanges = new ArrayList<String>();
		
		for (int i = 0; i < 7; i++) {
		    // Only flips of the isValid flag are reported; a value that changed but stayed valid,
		    // or stayed invalid, is not.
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
		
		// names whose validity or constrained state changed
		return validChanges;
	}
	
	/**
	 * Called after a setting changes in the state. Turning an anchor on (SET) fills its value from
	 * the current common geometry, which is "" if the selection disagrees. With setVal false the
	 * existing value is left as is. Any other setting (off or mixed) clears the anchor. Validity
	 * is recomputed last either way.
	 */
	public void computeSettingChange(Anchor.Type inAnchor, ConstraintsState ioState, boolean setVal) {

		// Only SET fills a value. TOP and LEFT copy the raw common y or x property string, while
		// BOTTOM, RIGHT and the two centres compute offsets from geometry; a SET anchor of any
		// other type gets no new value.
		if (ioState.getSetting(inAnchor) == ConstraintsState.SET) {
			if (inAnchor == Anchor.Type.TOP) {
				if (setVal) {
					ioState.setValue(Anchor.Type.TOP, getCommonPropertyValue(tag_y));
				}
			} else if (inAnchor == Anchor.Type.LEFT) {
				if (setVal) {
					ioState.setValue(Anchor.Type.LEFT, getCommonPropertyValue(tag_x));
				}
			} else if (inAnchor == Anchor.Type.BOTTOM) {
				if (setVal) {
					ioState.setValue(Anchor.Type.BOTTOM, getCommonBottomValue());				
				}
			} else if (inAnchor == Anchor.Type.RIGHT) {
				if (setVal) {
					ioState.setValue(Anchor.Type.RIGHT, getCommonRightValue());
				}
			} else if (inAnchor == Anchor.Type.HCENTER) {
				if (setVal) {
					ioState.setValue(Anchor.Type.HCENTER, getCommonHCenterValue());
				}
			} else if (inAnchor == Anchor.Type.VCENTER) {
				if (setVal) {
					ioState.setValue(Anchor.Type.VCENTER, getCommonVCenterValue());
				}
			}
		} else {
			// Turning a setting off always clears the value
			ioState.clearAnchor(inAnchor);
		}
		
		computeStateValidity(ioState);
	}
	
	/**
	 * Always fills the value of an anchor that has just been turned on.
	 */
	public void computeSettingChange(Anchor.Type inAnchor, ConstraintsState ioState) {
		computeSettingChange(inAnchor,ioState,true);
	}
	
	/**
	 * A typed value is already in the state, so only validity needs recomputing; every anchor is
	 * re-checked, not only inAnchor.
	 */
	public void computeValueChange(Anchor.Type inAnchor, ConstraintsState ioState) {
		computeStateValidity(ioState);
	}
	
	// assumes values are already computed
	private void computeStateValidity(ConstraintsState ioState) {
		// Uses the one-argument anchorValueIsValid, so IDs in the "id:offset" form are not checked
		// against rows or columns here.
		for (int i = 0; i < 7; i++) {
			ioState.setValid(Anchor.types[i], anchorValueIsValid(ioState.getValue(Anchor.types[i])));
		}		
	}
	
	private String getBottomValue(IComponentInstance inComponent) {
		return getBottomValue(inComponent, getComponentY(inComponent), getComponentHeight(inComponent));
	}
	
	private String getBottomValue(IComponentInstance inComponent, float inY, float inHeight) {
		return getBottomValue(inComponent, inY, inHeight, false);
	}
	
	/**
	 * Distance from the child's bottom edge to the bottom of the parent's layout area. For a
	 * spark.components.SkinnableContainer parent, the area is the content group size from the
	 * design surface; otherwise it is the parent's local height minus the top and bottom metrics.
	 * Example: height 400, metrics 10 and 10, y 50 and child height 100 give 400-10-10-50-100 =
	 * 230, returned as "230.0".
	 */
	private String getBottomValue(IComponentInstance inComponent, float inY, float inHeight, boolean positionChange) {
		float parentRelativeOffset = 0.0f;
		IComponentInstance parent = ModelUtils.getContentParent(inComponent); 
		
		if (parent.isInstanceOf("spark.components.SkinnableContainer")) {
			FloatPoint contentDimensions = myDesignEditor.getController().getDesignSurface().getCommander().getItemContentGroupDimensions(parent);
			parentRelativeOffset = contentDimensions.y - (inY + inHeight);
		}  else {
			float[] chrome = getComponentParentMetrics(inComponent);
			parentRelativeOffset = getComponentParentHeight(inComponent) - chrome[metric_top] - chrome[metric_bottom] - inY - inHeight;			
		}		
		
		return String.valueOf(parentRelativeOffset);
	}
	
	private String getTopValue(IComponentInstance inComponent, float inY, float inHeight) {
		return getTopValue(inComponent,inY,inHeight, false);
	}
	
	/**
	 * The top offset is simply the y passed in, formatted with String.valueOf, so 50 gives "50.0".
	 */
	private String getTopValue(IComponentInstance inComponent, float inY, float inHeight,boolean positionChange) {
		return String.valueOf(inY);
	}
	
    /**
     * Returns "" as soon as any component's bottom string differs from the first; matching is
     * exact string equality of the formatted floats, so any fractional difference counts as
     * disagreement.
     */
    private String getCommonBottomValue() {
    	String common = getBottomValue(myComponentsList.get(0));
    	for (int i = 1; i < myComponentsList.size(); i++) {
    		if (!common.equals(getBottomValue(myComponentsList.get(i)))) {
    			return value_Empty;
    		}
    	}
    	    	    	
    	return String.valueOf(common);
    }
    
	private String getRightValue(IComponentInstance inComponent) {
	    return getRightValue(inComponent, getComponentX(inComponent), getComponentWidth(inComponent));	
	}
	
	/**
	 * Horizontal mirror of getBottomValue: content width minus x and width, or local width minus
	 * the left and right metrics minus x and width. Example: width 300, metrics 5 and 5, x 40 and
	 * width 100 give 150.0.
	 */
	private String getRightValue(IComponentInstance inComponent, float inX, float inWidth, boolean positionChange) {
		float parentRelativeOffset = 0.0f;
		IComponentInstance parent = ModelUtils.getContentParent(inComponent);
		
		if (parent.isInstanceOf("spark.components.SkinnableContainer")) {
			FloatPoint contentDimensions = myDesignEditor.getController().getDesignSurface().getCommander().getItemContentGroupDimensions(parent);
			parentRelativeOffset = contentDimensions.x - (inX + inWidth); 
		} else {
			float[] chrome = getComponentParentMetrics(inComponent); 	
			parentRelativeOffset = getComponentParentWidth(inComponent) - chrome[metric_left] - chrome[metric_right] - inX - inWidth;
		}
		
		return String.valueOf(parentRelativeOffset);
	}
	
	private String getRightValue(IComponentInstance inComponent, float inX, float inWidth) {
		return getRightValue(inComponent,inX,inWidth, false);
	}
	
	private String getLeftValue(IComponentInstance inComponent, float inX, float inWidth) {
		return getLeftValue(inComponent,inX,inWidth,false);
	}
	
	/**
	 * Like getTopValue, returns only the formatted x.
	 */
	private String getLeftValue(IComponentInstance inComponent, float inX, float inWidth, boolean positionChange) {
		return String.valueOf(inX);
	}
    
    /**
     * Same exact-string agreement rule as getCommonBottomValue, applied to right offsets.
     */
    private String getCommonRightValue() {
    	String common = getRightValue(myComponentsList.get(0));
    	for (int i = 1; i < myComponentsList.size(); i++) {
    		if (!common.equals(getRightValue(myComponentsList.get(i)))) {
    			return value_Empty;
    		}
    	}
    	
    	return common;
    }
    
    private String getHCenterValue(IComponentInstance inComponent, float inX, boolean repositioning) {
    	return getHCenterValue(inComponent, inX, getComponentWidth(inComponent), repositioning);
    }
    
	private String getHCenterValue(IComponentInstance inComponent) {
		return getHCenterValue(inComponent, getComponentX(inComponent), getComponentWidth(inComponent), false);
	}
    
	/**
	 * Offset of the child's centre from the centre of the parent's layout area: x + (width -
	 * parentWidth) / 2, which equals x + width/2 - parentWidth/2, floored. The parent width comes
	 * from the same two sources as in getRightValue. Example: x 50, width 100 and parentWidth 400
	 * give floor(50 - 150) = -100, returned as "-100.0".
	 */
	private String getHCenterValue(IComponentInstance inComponent, float inX, float inWidth, boolean repositioning) {
		IComponentInstance parent = ModelUtils.getContentParent(inComponent);
		float parentWidth = 0.0f;
		
		if (parent.isInstanceOf("spark.components.SkinnableContainer")) {
			FloatPoint contentDimensions = myDesignEditor.getController().getDesignSurface().getCommander().getItemContentGroupDimensions(parent);
			parentWidth = contentDimensions.x;
		} else {
			float[] chrome = getComponentParentMetrics(inComponent);
			parentWidth = getComponentParentWidth(inComponent) - chrome[metric_left] - chrome[metric_right];			
		}
		// Math.floor rounds toward negative infinity: with width 101 the sum is -99.5 and becomes
		// -100, while a positive 99.5 would become 99.
		float parentRelativeOffset = (float)Math.floor(inX + ((inWidth - parentWidth) / 2));
			
		return String.valueOf(parentRelativeOffset);
	}
	
    /**
     * Same exact-string agreement rule as getCommonBottomValue.
     */
    private String getCommonHCenterValue() {    	
    	String common = getHCenterValue(myComponentsList.get(0));
    	for (int i = 1; i < myComponentsList.size(); i++) {
    		if (!common.equals(getHCenterValue(myComponentsList.get(i)))) {
    			return value_Empty;
    		}
    	}
    	return String.valueOf(common);
    }
    
	private String getVCenterValue(IComponentInstance inComponent, float inY, boolean repositioning) {
		return getVCenterValue(inComponent, inY, getComponentHeight(inComponent), repositioning);
	}
	
	private String getVCenterValue(IComponentInstance inComponent) {
		return getVCenterValue(inComponent, getComponentY(inComponent), getComponentHeight(inComponent), false);
	}

	/**
	 * Vertical form of getHCenterValue. Example: y 10, height 25 and parentHeight 100 give 10 +
	 * (25 - 100) / 2 = -27.5, floored to -28.
	 */
	private String getVCenterValue(IComponentInstance inComponent, float inY, float inHeight, boolean repositioning) {
		IComponentInstance parent = ModelUtils.getContentParent(inComponent);
		float parentHeight;
		
		if (parent.isInstanceOf("spark.components.SkinnableContainer")) {
			FloatPoint contentDimensions = myDesignEditor.getController().getDesignSurface().getCommander().getItemContentGroupDimensions(parent);
			parentHeight = contentDimensions.y;
		} else {
			float[] chrome = getComponentParentMetrics(inComponent);
			parentHeight = getComponentParentHeight(inComponent) - chrome[metric_top] - chrome[metric_bottom];
		}
		float parentRelativeOffset = (float)Math.floor(inY + ((inHeight - parentHeight) / 2));
			
		return String.valueOf(parentRelativeOffset);
	}
	
    /**
     * Same exact-string agreement rule, applied to vertical centre offsets.
     */
    private String getCommonVCenterValue() {    	
    	String common = getVCenterValue(myComponentsList.get(0));
    	for (int i = 1; i < myComponentsList.size(); i++) {
    		if (!common.equals(getVCenterValue(myComponentsList.get(i)))) {
    			return value_Empty;
    		}
    	}
    	
    	return common;
    }
    
	/**
	 * Any text that Float.parseFloat rejects, such as a binding expression or "abc", becomes 0, so
	 * geometry reads do not throw NumberFormatException.
	 */
	private float numberStringToFloat(String inValue) {
		try {
			return Float.parseFloat(inValue);
		} catch (NumberFormatException e) {}
		
		return 0.0f;
	}
	
	/**
	 * Scales, rounds to the nearest integer and scales back: 1.234 with precision 100 gives 123.4,
	 * rounded to 123, then 1.23. precision is a factor such as 10 or 100, not a digit count.
	 */
	private float roundWithPrecision(float val, int precision) {
		float tempVal = val * precision;
		tempVal = (float)Math.round(tempVal)/precision;
		return tempVal;
	}
	
	/**
	 * Reads the component's x property through the design editor and parses it, so an unparseable
	 * value gives 0.
	 */
	private float getComponentX(IComponentInstance inComponent) {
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
	
	/**
	 * Local bounds of the content parent, not of the component itself; callers reduce these by the
	 * view metrics before use.
	 */
	private float getComponentParentWidth(IComponentInstance inComponent) {
		return myDesignEditor.getItemLocalBounds(ModelUtils.getContentParent(inComponent)).width;
	}

	private float getComponentParentHeight(IComponentInstance inComponent) {
		return myDesignEditor.getItemLocalBounds(ModelUtils.getContentParent(inComponent)).height;
	}
	
	/**
	 * Columns and rows are themselves component instances whose x and width, or y and height,
	 * properties give their span.
	 */
	private float getConstraintColumnWidth(IComponentInstance col) {
		return numberStringToFloat(myDesignEditor.getItemProperty(col, tag_width));	
	}
	
	private float getConstraintColumnX(IComponentInstance inComponent) {
		return numberStringToFloat(myDesignEditor.getItemProperty(inComponent, tag_x));
	}
	
	private float getConstraintRowHeight(IComponentInstance row) {
		return numberStringToFloat(myDesignEditor.getItemProperty(row, tag_height));	
	}
	
	private float getConstraintRowY(IComponentInstance inComponent) {
		return numberStringToFloat(myDesignEditor.getItemProperty(inComponent, tag_y));
	}
	
	/**
	 * Finds the first row whose span from y to y + height, both ends included, contains the
	 * child's bottom edge inY + inHeight. The rows come from the parent, or from the root of the
	 * parent's component definition when it has one. Example: rows at 0-100 and 100-200 with a
	 * bottom edge of 100 match the first row; an edge of 250 matches none and gives null.
	 */
	private IComponentInstance getRowToBottom(IComponentInstance parent, IComponentInstance child, float inY, float inHeight) {
		IArray rows = parent.getArrayAccessor(CONSTRAINT_ROWS);
		if (parent.getComponentDefinition() != null) {
			IMXMLModel compModel = parent.getComponentDefinition();
			IMXMLItem root = compModel.getRoot();
			if (root instanceof IComponentInstance) {
				rows = ((IComponentInstance)root).getArrayAccessor(CONSTRAINT_ROWS);
			}
		}
		float compBounds;
		float compY;
		float controlBounds = inY + inHeight;
		int i = 0;
		
		for (i = 0; i < rows.size(); i++) {
			IMXMLItem row = rows.get(i);
			if (row instanceof IComponentInstance) {
				IComponentInstance comp = (IComponentInstance)row;
				compY = getConstraintRowY(comp);
				compBounds = getConstraintRowHeight(comp) + compY;
				if (controlBounds >= compY && controlBounds <= compBounds) {
					return comp;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Case-insensitive membership test of anchorID in cols; a null array gives false.
	 */
	public static boolean handleValidColumnConstraints(String anchorID, String[] cols) {
		if (cols != null) {
			for (int i = 0; i < cols.length; i++) {
				if (cols[i].equalsIgnoreCase(anchorID))
					return true;
			}
			return false;
		}
		else
			return false;
	}
	
	/**
	 * Same test as handleValidColumnConstraints, against row IDs.
	 */
	public static boolean handleValidRowConstraints(String anchorID, String[] rows) {
		if (rows != null) {
			for (int i = 0; i < rows.length; i++) {
				if (rows[i].equalsIgnoreCase(anchorID))
					return true;
			}
			return false;
		}
		else
			return false;
	}
	
	/**
	 * Searches the children of the item's parent, or of the root of that parent's component
	 * definition when it has one, for a constraintRows child. Returns the IDs of the items in its
	 * array; if there is no such child, the array is empty.
	 */
	private static String[] getRowIds (IMXMLItem item) {
		IDesignItem mxmlContainer = item.getParentItem();
		List<? extends IDesignItem> children = mxmlContainer.getChildren();
		
		if (mxmlContainer instanceof IComponentInstance){
			if (((IComponentInstance)mxmlContainer).getComponentDefinition() != null) {
				IMXMLModel compModel = ((IComponentInstance) mxmlContainer).getComponentDefinition();
				IMXMLItem root = compModel.getRoot();
				children = root.getChildren();
			}
		}
		
		IDesignItem rowsProperty = findItem(children, CONSTRAINT_ROWS);
		return getChildIds(rowsProperty);
	}

	/**
	 * Column version of getRowIds, with the same choice of children to search.
	 */
	private static String[] getColumnIds (IMXMLItem item) {
		IDesignItem mxmlContainer = item.getParentItem();
		List<? extends IDesignItem> children = mxmlContainer.getChildren();
		
		if (mxmlContainer instanceof IComponentInstance){
			if (((IComponentInstance)mxmlContainer).getComponentDefinition() != null) {
				IMXMLModel compModel = ((IComponentInstance) mxmlContainer).getComponentDefinition();
				IMXMLItem root = compModel.getRoot();
				children = root.getChildren();
			}
		}
		
		IDesignItem colsProperty = findItem(children, CONSTRAINT_COLUMNS);
		return getChildIds(colsProperty);
	}
	
	/**
	 * First sibling whose tag name equals tagName exactly; null when none matches.
	 */
	private static IDesignItem findItem(List<? extends IDesignItem> siblings, String tagName)
	{
		for (IDesignItem item : siblings)
		{
			if (item.getName().getName().equals(tagName)) {			
				return item;
			}
		}
		
		return null;
	}
	
	/**
	 * Only an IArray as first non-property child yields IDs, one per array child in order. A
	 * missing property or another child type gives an empty array, which the handleValid methods
	 * treat as no match.
	 */
	private static String[] getChildIds(IDesignItem propItem)
	{
		if (propItem != null)
    	{
			IDesignItem childrenArray =  propItem.getFirstNonPropertyChild();
			if(childrenArray instanceof IArray)
			{
				List<? extends IDesignItem> children = childrenArray.getChildren();
				String[] ids = new String[children.size()];
				int i=0;
				for(IDesignItem item: children)
				{
					IMXMLItem mxmlItem = (IMXMLItem)item;
					ids[i] = mxmlItem.getID();
					i++;
				}
	    		return ids;
			}
		}
		return new String[0];
	}
	
	/**
	 * Column counterpart of getRowToBottom: the first column whose span, ends included, contains
	 * the child's right edge inX + inWidth, else null.
	 */
	private IComponentInstance getColumnToRight(IComponentInstance parent, IComponentInstance child, float inX, float inWidth) {
		IArray columns = parent.getArrayAccessor(CONSTRAINT_COLUMNS); 
		if (parent.getComponentDefinition() != null) {
			IMXMLModel compModel = parent.getComponentDefinition();
			IMXMLItem root = compModel.getRoot();
			if (root instanceof IComponentInstance) {
				columns = ((IComponentInstance)root).getArrayAccessor(CONSTRAINT_COLUMNS);
			}
		}
		float compBounds;
		float compX;
		float controlBounds = inX + inWidth;
		int i = 0;
		
		for (i = 0; i < columns.size(); i++) {
			IMXMLItem col = columns.get(i);
			if (col instanceof IComponentInstance) {
				IComponentInstance comp = (IComponentInstance)col;
				compX = getConstraintColumnX(comp);
				compBounds = getConstraintColumnWidth(comp) + compX;
				if (controlBounds >= compX && controlBounds <= compBounds) {
					return comp;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Looks up a column by exact, case-sensitive ID, unlike handleValidColumnConstraints, which
	 * ignores case.
	 */
	private IComponentInstance getColumn(IComponentInstance parent, String colID) {
		IArray columns = parent.getArrayAccessor(CONSTRAINT_COLUMNS); 
		
		if (parent.getComponentDefinition() != null) {
			IMXMLModel compModel = parent.getComponentDefinition();
			IMXMLItem root = compModel.getRoot();
			if (root instanceof IComponentInstance) {
				columns = ((IComponentInstance)root).getArrayAccessor(CONSTRAINT_COLUMNS);
			}
		}
		
		int i = 0;
		
		for (i = 0; i < columns.size(); i++) {
			IMXMLItem col = columns.get(i);
			if (col instanceof IComponentInstance) {
				IComponentInstance comp = (IComponentInstance)col;
				if (col.getID().equals(colID)) { 
					return comp;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Row counterpart of getColumn, taking the row array from the same source.
	 */
	private IComponentInstance getRow(IComponentInstance parent, String rowID) {
		IArray rows = parent.getArrayAccessor(CONSTRAINT_ROWS); 
		
		if (parent.getComponentDefinition() != null) {
			IMXMLModel compModel = parent.getComponentDefinition();
			IMXMLItem root = compModel.getRoot();
			if (root instanceof IComponentInstance) {
				rows = ((IComponentInstance)root).getArrayAccessor(CONSTRAINT_ROWS);
			}
		}
		
		int i = 0;
		
		for (i = 0; i < rows.size(); i++) {
			IMXMLItem row = rows.get(i);
			if (row instanceof IComponentInstance) {
				IComponentInstance comp = (IComponentInstance)row;
				if (row.getID().equals(rowID)) { 
					return comp;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Finds the row containing the child's top edge, ends included, with the first match winning.
	 * If no earlier row matched and the edge lies at or past the end of the last row, that last
	 * row is returned. Example: rows 0-100 and 100-200 with inY 250 give the second row; inY 100
	 * gives the first.
	 */
	private IComponentInstance getRowToTop(IComponentInstance parent, IComponentInstance child, float inY) {
		IArray rows = parent.getArrayAccessor(CONSTRAINT_ROWS);
		if (parent.getComponentDefinition() != null) {
			IMXMLModel compModel = parent.getComponentDefinition();
			IMXMLItem root = compModel.getRoot();
			if (root instanceof IComponentInstance) {
				rows = ((IComponentInstance)root).getArrayAccessor(CONSTRAINT_ROWS);
			}
		}
		float compBounds;
		float compHeight;
		float compY;
		int i = 0;
		
		for (i = 0; i < rows.size(); i++) {
			IMXMLItem row = rows.get(i);
			if (row instanceof IComponentInstance) {
				IComponentInstance comp = (IComponentInstance)row;
				compHeight = getConstraintRowHeight(comp);
				compY = getConstraintRowY(comp);
				compBounds = compHeight + compY;
				if (inY >= compY && inY <= compBounds) {
					return comp;
				}
				if (i == (rows.size() -1) && inY >= (compHeight + compY)) {
					return comp;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Column counterpart of getRowToTop, using the left edge inX; an edge past the end of the last
	 * column returns that column.
	 */
	private IComponentInstance getColumnToLeft(IComponentInstance parent, IComponentInstance child, float inX) {
		IArray columns = parent.getArrayAccessor(CONSTRAINT_COLUMNS);
		if (parent.getComponentDefinition() != null) {
			IMXMLModel compModel = parent.getComponentDefinition();
			IMXMLItem root = compModel.getRoot();
			if (root instanceof IComponentInstance) {
				columns = ((IComponentInstance)root).getArrayAccessor(CONSTRAINT_COLUMNS);
			}
		}
		float compBounds;
		float compWidth;
		float compX;
		int i = 0;
		
		for (i = 0; i < columns.size(); i++) {
			IMXMLItem col = columns.get(i);
			if (col instanceof IComponentInstance) {
				IComponentInstance comp = (IComponentInstance)col;
				compWidth = getConstraintColumnWidth(comp);
				compX = getConstraintColumnX(comp);
				compBounds = compWidth + compX;
				if (inX >= compX && inX <= compBounds) {
					return comp;
				}
				if (i == (columns.size() -1) && inX >= (compWidth + compX)) {
					return comp;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Four floats for the content parent, indexed by metric_top, metric_left, metric_bottom and
	 * metric_right.
	 */
	private float[] getComponentParentMetrics(IComponentInstance inComponent) {
		return myDesignEditor.getItemViewMetrics(ModelUtils.getContentParent(inComponent));
	}
	
	/**
	 * Compares the raw property strings of all components, not parsed numbers, so "10" and "10.0"
	 * count as different and give "".
	 */
	private String getCommonPropertyValue(String inPropertyName) {
		String common = myDesignEditor.getItemProperty(myComponentsList.get(0), inPropertyName);
		for (int i = 1; i < myComponentsList.size(); i++) {
			if (!common.equals(myDesignEditor.getItemProperty(myComponentsList.get(i), inPropertyName))) {
				return value_Empty;
			}
		}

		return common;
	}
	
	/**
	 * Needs at least one component, because element 0 seeds the state. Example with two
	 * components: tops "10" and "10" give SET "10"; "10" and "" give MIXED ""; "" and "" stay
	 * UNSET. Validity is computed once, after all merges, from the merged values.
	 */
	public ConstraintsState getConstraintsState() {
		ConstraintsState state = new ConstraintsState();
	
		initConstraintsState(state, myConstraintsList.get(0));
		
		for (int i = 1; i < myConstraintsList.size(); i++) {
			mergeConstraintsStates(state, myConstraintsList.get(i));
		}
		
		computeStateValidity(state);
		return state;
	}
	
	/**
	 * Applies one state to every component in the list. Old constraints are read fresh from the
	 * document rather than from the cache, and x, y, width and height are adjusted before the
	 * seven anchors are written, using both anchor sets. The cache entry is replaced last. A
	 * ModelEditException midway leaves earlier components changed and later ones untouched.
	 */
	public void applyConstraintsState(ConstraintsState inState) throws ModelEditException {
		for (int i = 0; i < myComponentsList.size(); i++) {
			IComponentInstance component = myComponentsList.get(i);
			
			LayoutConstraints oldConstraints = getComponentConstraints(component);
			LayoutConstraints newConstraints = computeConstraints(component, inState);
			
			updateDependentProperties(component, newConstraints, oldConstraints);
			
			for (int j = 0; j < 7; j++) {
				setAnchor(component, j, newConstraints.anchors[j]);
			}	
			
			myConstraintsList.set(i, newConstraints);
		}
	}
	
	/**
	 * Starts from the component's current anchors, so a MIXED slot, or the one slot not handled
	 * below, keeps its document value. A null from computeNewAnchorValue (SET with an empty state
	 * value, as when a selection disagreed) is replaced by this component's own geometry, so each
	 * component gets its own offset.
	 */
	private LayoutConstraints computeConstraints(IComponentInstance inComponent, ConstraintsState inState) {
		LayoutConstraints constraints = getComponentConstraints(inComponent);
		
		String value;
		
		value = computeNewAnchorValue(Anchor.Type.TOP, inState, constraints);
		if (value == null) {
			value = String.valueOf(getComponentY(inComponent));
		}
		constraints.anchors[Anchor.Type.TOP.index] = value;
		
		value = computeNewAnchorValue(Anchor.Type.LEFT, inState, constraints);
		if (value == null) {
			value = String.valueOf(getComponentX(inComponent));
		}
		constraints.anchors[Anchor.Type.LEFT.index] = value;
		
		value = computeNewAnchorValue(Anchor.Type.BOTTOM, inState, constraints);
		if (value == null) {
			value = String.valueOf(getBottomValue(inComponent));
		}
		constraints.anchors[Anchor.Type.BOTTOM.index] = value;
		
		value = computeNewAnchorValue(Anchor.Type.RIGHT, inState, constraints);
		if (value == null) {
			value = String.valueOf(getRightValue(inComponent));
		}
		constraints.anchors[Anchor.Type.RIGHT.index] = value;
		
		value = computeNewAnchorValue(Anchor.Type.HCENTER, inState, constraints);
		if (value == null) {
			value = String.valueOf(getHCenterValue(inComponent));
		}
		constraints.anchors[Anchor.Type.HCENTER.index] = value;
				
		value = computeNewAnchorValue(Anchor.Type.VCENTER, inState, constraints);
		if (value == null) {
			value = String.valueOf(getVCenterValue(inComponent));
		}
		constraints.anchors[Anchor.Type.VCENTER.index] = value;
				
		return constraints;
	}
	
	/**
	 * Returns the stored anchor string for the component. A SET setting takes the state's value,
	 * and an empty value there yields null so the caller works out the value from geometry. A
	 * setting of UNSET forces "". A MIXED setting keeps the component's own current value, so a
	 * multi-selection edit leaves partly set anchors untouched per component.
	 */
	private String computeNewAnchorValue(Anchor.Type inAnchor, ConstraintsState inState, LayoutConstraints inCurrentConstraints) {
		String value = inCurrentConstraints.anchors[inAnchor.index];  // use existing value
		if (inState.getSetting(inAnchor) == ConstraintsState.SET) { // if setting is on...
			value = inState.getValue(inAnchor); // use state anchor value
			if (value.length() == 0) {
				value = null; // anchor is undeterminable
			}
		} else if (inState.getSetting(inAnchor) == ConstraintsState.UNSET) { // if setting is off
			value = value_Empty; // force the anchor value to unconstrained
		}
		
		return value;
	}
	
	/**
	 * Keeps the plain properties consistent with the anchors. Any vertical anchor removes y; when
	 * none remain but some existed before, y is written back from the current y so the position is
	 * kept. Top plus bottom removes height, and losing that pair writes height back. The
	 * horizontal axis follows the same rules for x and width. Example: old top "10" and bottom
	 * "20", new top only: y stays removed and height is written.
	 */
	private void updateDependentProperties(IComponentInstance inComponent, LayoutConstraints inNewConstraints, LayoutConstraints inOldConstraints) throws ModelEditException {
		// update the y property depending on whether there are any vertical anchors
		if (inNewConstraints.anchors[Anchor.Type.TOP.index].length() > 0 ||
			inNewConstraints.anchors[Anchor.Type.BOTTOM.index].length() > 0 ||
			inNewConstraints.anchors[Anchor.Type.VCENTER.index].length() > 0) {
			
			removeComponentProperty(inComponent, tag_y);
		} else if (inOldConstraints.anchors[Anchor.Type.TOP.index].length() > 0 ||
	    		   inOldConstraints.anchors[Anchor.Type.BOTTOM.index].length() > 0 ||
	    		   inOldConstraints.anchors[Anchor.Type.VCENTER.index].length() > 0) {			
			
			MXMLUtils.setNumberProperty(inComponent, tag_y, getComponentY(inComponent));
		}
		
		// update the height property depending on whether both top and bottom are specified
		if (inNewConstraints.anchors[Anchor.Type.TOP.index].length() > 0 && inNewConstraints.anchors[Anchor.Type.BOTTOM.index].length() > 0) {
			removeComponentProperty(inComponent, tag_height);
		} else if (inOldConstraints.anchors[Anchor.Type.TOP.index].length() > 0 && inOldConstraints.anchors[Anchor.Type.BOTTOM.index].length() > 0) { 
			MXMLUtils.setNumberProperty(inComponent, tag_height, getComponentHeight(inComponent));
		}
	    	
	    // update the x property depending on whether there are any horizontal anchors
	    if (inNewConstraints.anchors[Anchor.Type.LEFT.index].length() > 0 ||
	    	inNewConstraints.anchors[Anchor.Type.RIGHT.index].length() > 0 ||
	    	inNewConstraints.anchors[Anchor.Type.HCENTER.index].length() > 0) {
	    	    	
	    	removeComponentProperty(inComponent, tag_x);
	    } else if (inOldConstraints.anchors[Anchor.Type.LEFT.index].length() > 0 ||
		     	   inOldConstraints.anchors[Anchor.Type.RIGHT.index].length() > 0 ||
		     	   inOldConstraints.anchors[Anchor.Type.HCENTER.index].length() > 0) {
		    	
		    MXMLUtils.setNumberProperty(inComponent, tag_x, getComponentX(inComponent));
	    }
	
	    // update the width property depending on whether both left and right are specified
	    if (inNewConstraints.anchors[Anchor.Type.LEFT.index].length() > 0 && inNewConstraints.anchors[Anchor.Type.RIGHT.index].length() > 0) {
	    	removeComponentProperty(inComponent, tag_width);
	    } else if (inOldConstraints.anchors[Anchor.Type.LEFT.index].length() > 0 && inOldConstraints.anchors[Anchor.Type.RIGHT.index].length() > 0) {
	    	MXMLUtils.setNumberProperty(inComponent, tag_width, getComponentWidth(inComponent));
	    }
	}
	
	/**
	 * Checks only the first component. For each axis whose position would change, returns true if
	 * the plain property or any merged anchor value on that axis holds a binding; y is checked
	 * before x, and an unchanged axis is not examined.
	 */
	public boolean moveWouldChangeDataBinding(float inX, float inY) {
		boolean wouldChange = false;
		IComponentInstance component = myComponentsList.get(0);
		ConstraintsState state = getConstraintsState();
		
		if (inY != getComponentY(component)) {
			wouldChange = DataBindingUtils.hasBinding(component.getPropertyStringValue(tag_y)) ||
						  DataBindingUtils.hasBinding(state.getValue(Anchor.Type.TOP)) ||
						  DataBindingUtils.hasBinding(state.getValue(Anchor.Type.BOTTOM)) ||
						  DataBindingUtils.hasBinding(state.getValue(Anchor.Type.VCENTER));
		}
		
		if (wouldChange) return true;
		
		if (inX != getComponentX(component)) {
			wouldChange = DataBindingUtils.hasBinding(component.getPropertyStringValue(tag_x)) ||
						  DataBindingUtils.hasBinding(state.getValue(Anchor.Type.LEFT)) ||
						  DataBindingUtils.hasBinding(state.getValue(Anchor.Type.RIGHT)) ||
						  DataBindingUtils.hasBinding(state.getValue(Anchor.Type.HCENTER));
		}
		
		return wouldChange;
	}
	
	/**
	 * Moves the first component. Every anchor that is on gets its value recalculated from the new
	 * position, and the plain x or y is written only when no anchor on that axis is on. Mixed
	 * anchors do not block writing x or y.
	 */
	public void applyPositionChange(float inX, float inY) throws ModelEditException {
		// Only the first component's geometry is used to recompute values, but
		// applyConstraintsState later writes the resulting state to every component in the list.
		IComponentInstance component = myComponentsList.get(0);
		ConstraintsState state = getConstraintsState();		
		boolean setX = true;
		boolean setY = true;
				
		if (state.getSetting(Anchor.Type.TOP) == ConstraintsState.SET) {
			// Each recomputed value is marked valid directly. getTopValue and getLeftValue return
			// the new coordinate; the other anchors also need the current size from the design
			// editor.
			state.setValue(Anchor.Type.TOP, String.valueOf(getTopValue(component, inY, getComponentHeight(component), true)));
			state.setValid(Anchor.Type.TOP, true);
			setY = false;
		}
		
		if (state.getSetting(Anchor.Type.BOTTOM) == ConstraintsState.SET) {
			state.setValue(Anchor.Type.BOTTOM, String.valueOf(getBottomValue(component, inY, getComponentHeight(component), true)));
			state.setValid(Anchor.Type.BOTTOM, true);
			setY = false;
		}
		
		if (state.getSetting(Anchor.Type.VCENTER) == ConstraintsState.SET) {
			state.setValue(Anchor.Type.VCENTER, String.valueOf(getVCenterValue(component, inY, true)));
			state.setValid(Anchor.Type.VCENTER, true);
			setY = false;
		}
		
		if (state.getSetting(Anchor.Type.LEFT) == ConstraintsState.SET) {
			state.setValue(Anchor.Type.LEFT, String.valueOf(getLeftValue(component, inX, getComponentWidth(component), true)));
			state.setValid(Anchor.Type.LEFT, true);
			setX = false;
		}
		
		if (state.getSetting(Anchor.Type.RIGHT) == ConstraintsState.SET) {
			state.setValue(Anchor.Type.RIGHT, String.valueOf(getRightValue(component, inX, getComponentWidth(component), true)));
			state.setValid(Anchor.Type.RIGHT, true);
			setX = false;
		}
		
		if (state.getSetting(Anchor.Type.HCENTER) == ConstraintsState.SET) {
			state.setValue(Anchor.Type.HCENTER, String.valueOf(getHCenterValue(component, inX, true)));
			state.setValid(Anchor.Type.HCENTER, true);
			setX = false;
		}
		
		if (setX) {
			MXMLUtils.setNumberProperty(component, tag_x, inX);
		}
		
		if (setY) {
			MXMLUtils.setNumberProperty(component, tag_y, inY);
		}
		
		// State is written only when some anchor on either axis was SET; a move with no SET
		// anchors only sets x and y.
		if (!setX || !setY) {
			applyConstraintsState(state);
		}		
	}
	
	/**
	 * Returns true at the first hit, in this order: a size change on an axis whose width or height
	 * holds a binding; then, when a location is given, a move on an axis whose x or y holds a
	 * binding; then any anchor whose value would change while its current value holds a binding. A
	 * null location argument skips everything after the size checks.
	 */
	public boolean resizeWouldChangeDataBinding(FloatPoint inNewSize, FloatPoint inDeltaSize, FloatPoint inNewLocation, FloatPoint inDeltaLocation) {
		IComponentInstance component = myComponentsList.get(0);
		
		if (inDeltaSize.y != 0 && DataBindingUtils.hasBinding(component.getPropertyStringValue(tag_height))) {
			return true;
		}
		
		if (inDeltaSize.x != 0 && DataBindingUtils.hasBinding(component.getPropertyStringValue(tag_width))) {
			return true;
		}
		
		if (inNewLocation == null || inDeltaLocation == null) {
			return false;
		}
		
		if (inDeltaLocation.y != 0 && DataBindingUtils.hasBinding(component.getPropertyStringValue(tag_y))) {
			return true;
		}
		
		if (inDeltaLocation.x != 0 && DataBindingUtils.hasBinding(component.getPropertyStringValue(tag_x))) {
			return true;
		}
		
		ConstraintsState beforeState = getConstraintsState();
		ConstraintsState afterState = computeBoundsChange(inNewSize, inNewLocation, inDeltaSize, inDeltaLocation);
			
		for (int i = 0; i < 7; i++) {
			String beforeValue = beforeState.getValue(Anchor.types[i]);
			String afterValue = afterState.getValue(Anchor.types[i]);
			
			// Only changed values are considered; a bound value whose after value is identical
			// does not count.
			if (!beforeValue.equals(afterValue)) {
				if (DataBindingUtils.hasBinding(beforeValue)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Width is written when it changed or inSetUnchangedWidth forces it, unless neither left nor
	 * right is UNSET, in which case the anchors size the component; MIXED counts as not UNSET. x
	 * is written only when all three horizontal anchors are UNSET. Height and y follow the same
	 * rules. Anchors are written last, and only when some anchor is set.
	 */
	public void applyBoundsChange(FloatPoint inNewSize, FloatPoint inDeltaSize, FloatPoint inNewLocation, FloatPoint inDeltaLocation, boolean inSetUnchangedWidth, boolean inSetUnchangedHeight) throws ModelEditException {
		IComponentInstance component = myComponentsList.get(0);
		ConstraintsState state = computeBoundsChange(inNewSize, inNewLocation, inDeltaSize, inDeltaLocation);
		
		if (inDeltaSize.x != 0 || inSetUnchangedWidth) {	
			if (state.getSetting(Anchor.Type.LEFT) == ConstraintsState.UNSET || state.getSetting(Anchor.Type.RIGHT) == ConstraintsState.UNSET) {
				MXMLUtils.setNumberProperty(component, tag_width, inNewSize.x);
			}
		}
		
		if (inDeltaSize.y != 0 || inSetUnchangedHeight) {
			if (state.getSetting(Anchor.Type.TOP) == ConstraintsState.UNSET || state.getSetting(Anchor.Type.BOTTOM) == ConstraintsState.UNSET) {
			    MXMLUtils.setNumberProperty(component, tag_height, inNewSize.y);
			}
		}

		
		// Without a new location, only size properties are touched; inDeltaLocation must be
		// non-null whenever inNewLocation is.
		if (inNewLocation == null) return;
		
		if (inDeltaLocation.x != 0) {			
			if (state.getSetting(Anchor.Type.LEFT) == ConstraintsState.UNSET && state.getSetting(Anchor.Type.RIGHT) == ConstraintsState.UNSET &&
			    state.getSetting(Anchor.Type.HCENTER) == ConstraintsState.UNSET) {
			
				MXMLUtils.setNumberProperty(component, tag_x, inNewLocation.x);
			}
		}
		
		if (inDeltaLocation.y != 0) {
			if (state.getSetting(Anchor.Type.TOP) == ConstraintsState.UNSET && state.getSetting(Anchor.Type.BOTTOM) == ConstraintsState.UNSET &&
			    state.getSetting(Anchor.Type.VCENTER) == ConstraintsState.UNSET) {
		
				MXMLUtils.setNumberProperty(component, tag_y, inNewLocation.y);
			}
		}
		
		if (state.someAnchorIsSet()) {
			applyConstraintsState(state);
		}
	}
	
	/**
	 * Starts from the merged state and changes, through changeAnchorValue, only the SET anchors
	 * affected: top and left by moves, bottom and vertical centre by a y move or height change,
	 * and right and horizontal centre by an x move or width change. With no new location, the
	 * state is returned unchanged.
	 */
	private ConstraintsState computeBoundsChange(FloatPoint inNewSize, FloatPoint inNewLocation, FloatPoint inDeltaSize, FloatPoint inDeltaLocation) {
		IComponentInstance component = myComponentsList.get(0);
		ConstraintsState state = getConstraintsState();
		
		if (inNewLocation != null) {
			if (inDeltaLocation.y != 0) {
				changeAnchorValue(Anchor.Type.TOP, String.valueOf(getTopValue(component, inNewLocation.y, inNewSize.y)), state);
			}
			if (inDeltaLocation.x != 0) {
				changeAnchorValue(Anchor.Type.LEFT, String.valueOf(getLeftValue(component, inNewLocation.x, inNewSize.x)), state);			
			}
			if (inDeltaLocation.y != 0 || inDeltaSize.y != 0) {				
				changeAnchorValue(Anchor.Type.BOTTOM, String.valueOf(getBottomValue(component, inNewLocation.y, inNewSize.y)), state );			
			}
			if (inDeltaLocation.x != 0 || inDeltaSize.x != 0) {
				changeAnchorValue(Anchor.Type.RIGHT, String.valueOf(getRightValue(component, inNewLocation.x, inNewSize.x)), state);			
			}
			if (inDeltaLocation.x != 0 || inDeltaSize.x != 0) {
				changeAnchorValue(Anchor.Type.HCENTER, String.valueOf(getHCenterValue(component, inNewLocation.x, inNewSize.x, false)), state );
			}			
			if (inDeltaLocation.y != 0 || inDeltaSize.y != 0) {
				changeAnchorValue(Anchor.Type.VCENTER, String.valueOf(getVCenterValue(component, inNewLocation.y, inNewSize.y, false)), state);
			}
		}
		
		return state;
	}
	
	/**
	 * Anchors that are not SET are left alone. A SET anchor keeps its value if that value holds a
	 * binding or the new value is exactly "0", and it is marked valid either way.
	 */
	private static void changeAnchorValue(Anchor.Type inAnchor, String inNewValue, ConstraintsState ioState) {
		if (ioState.getSetting(inAnchor) == ConstraintsState.SET) {
			if (!DataBindingUtils.hasBinding(ioState.getValue(inAnchor)) && !inNewValue.equals(value_Zero)) {
				ioState.setValue(inAnchor, inNewValue);			
			}
			ioState.setValid(inAnchor, true);
		}
	}
	
	/**
	 * An absent property is a no-op rather than an error.
	 */
	private static void removeComponentProperty(IComponentInstance inComponent, String inPropertyName) throws ModelEditException {
		IProperty theProperty = inComponent.getProperty(inPropertyName);
    	
        if (theProperty != null){
        	theProperty.remove();
        }
	}
	
	/**
	 * An empty value removes the anchor property if present; any other value is passed through
	 * MXMLUtils.stripPointZero before being set.
	 */
	private static void setAnchor(IComponentInstance inComponent, int inIndex, String inValue) throws ModelEditException {
		if (inValue.length() == 0) {
			IProperty anchorProp = inComponent.getProperty(Anchor.labels[inIndex]);
			if (anchorProp != null) {
				anchorProp.remove();
			}
		} else {
			inComponent.setProperty(Anchor.labels[inIndex], MXMLUtils.stripPointZero(inValue));
		}		
	}
	
	/**
	 * Seeds the state from the first component: non-empty slots are SET with their value, and
	 * empty ones are UNSET with "". Valid is set to true here and replaced by computeStateValidity
	 * in getConstraintsState.
	 */
	private static void initConstraintsState(ConstraintsState ioState, LayoutConstraints inConstraints) {
		String value;
		
		for (int i = 0; i < 7; i++) {
			value = inConstraints.anchors[i];
			
			ioState.setAnchor(Anchor.types[i], value, (value.length() > 0) ? ConstraintsState.SET : ConstraintsState.UNSET, true);			
		}
	}
	
	/**
	 * Folds one more component into a merged state, per anchor: a setting of SET means on for every
	 * component so far, UNSET off for all, MIXED mixed. A value survives only while every component has
	 * the same string; any difference or a missing anchor empties it. Example: tops "10" and "10"
	 * keep setting SET and value "10"; "10" and "12" keep setting SET with value "".
	 */
	private static void mergeConstraintsStates(ConstraintsState ioState, LayoutConstraints inConstraints) {
		for (int i = 0; i < 7; i++) {
			if (inConstraints.anchors[i].length() == 0) {
				ioState.setValue(Anchor.types[i], value_Empty);
				
				if (ioState.getSetting(Anchor.types[i]) == ConstraintsState.SET) {
					// An anchor missing on this component but set on earlier ones becomes mixed
					// (MIXED); if it was already UNSET it stays UNSET.
					ioState.setSetting(Anchor.types[i], ConstraintsState.MIXED);
				}
			} else {
				if (ioState.getSetting(Anchor.types[i]) == ConstraintsState.SET) {
					if (!ioState.getValue(Anchor.types[i]).equals(inConstraints.anchors[i])) {
						ioState.setValue(Anchor.types[i], value_Empty);
					}
				} else {
					// Covers both UNSET and MIXED: an anchor present here but absent earlier becomes
					// mixed.
					ioState.setSetting(Anchor.types[i], ConstraintsState.MIXED);
				}
			}
		}
	}
	
	/**
	 * Empty and bound values always pass. With advanced syntax off, only a string that
	 * Float.parseFloat accepts passes. With it on, any value with text on both sides of a colon
	 * also passes, without checking the ID or offset: "col1:20" and "a:b" pass, "12.5" passes,
	 * while "abc" and "20:" fail.
	 */
	public static boolean anchorValueIsValid(String inValue) {
		if (inValue.length() == 0 || DataBindingUtils.hasBinding(inValue)) {
			return true;
		}
		
		try {
			// first check for old syntax
			if (!advancedSyntax) {
				// any pure number is valid
				Float.parseFloat(inValue);
				return true;
			} else {
				// Is advanced syntax allowed?
				if (!advancedSyntax) return false;
				// next check for new syntax if it's there
				int colon = inValue.indexOf(COLON.charAt(0));
				if (colon > 0 && colon < inValue.length()-1) {
					// there is a colon, assume that is valid
					return true;
				}
				// is it a straight element specifier?
				Float.parseFloat(inValue);
				return true;
			}
		} catch (NumberFormatException e) {}
		
		return false;
	}
	
	/**
	 * Works like the one-argument form, but with a non-null item the ID before the colon must name
	 * one of the parent's rows for "top", "bottom" and "verticalCenter", or one of its columns for
	 * "left", "right" and "horizontalCenter", ignoring case. A colon value with any other type
	 * falls through to parseFloat and fails. Example: "row1:10" for "top" passes when the rows
	 * include ROW1.
	 */
	public static boolean anchorValueIsValid(String inValue, String type, IMXMLItem item) {
		if (inValue.length() == 0 || DataBindingUtils.hasBinding(inValue)) {
			return true;
		}
		
		try {
			// first check for old syntax
			if (!getAdvancedSyntax()) {
				// any pure number is valid
				Float.parseFloat(inValue);
				return true;
			} else {
				// Is advanced syntax allowed?
				if (!getAdvancedSyntax()) return false;
				// try to get the anchor ID
				int colon = inValue.indexOf(COLON.charAt(0));
				if (colon > 0 && colon < inValue.length()-1) {
					// there is a colon, check the id against the parent's rows or columns
					if (item == null) return true;
					String anchorID = getAnchorID(inValue);
					String[] rows = getRowIds(item);
					String[] cols = getColumnIds(item);
					if (type.equals("top"))
					{
						return handleValidRowConstraints(anchorID,rows);
					}
					else if (type.equals("left"))
					{
						return handleValidColumnConstraints(anchorID,cols);
					}
					else if (type.equals("bottom"))
					{
						return handleValidRowConstraints(anchorID,rows);
					}
					else if (type.equals("right"))
					{
						return handleValidColumnConstraints(anchorID,cols);
					}
					else if (type.equals("verticalCenter"))
					{
						return handleValidRowConstraints(anchorID,rows);
					}
					else if (type.equals("horizontalCenter"))
					{
						return handleValidColumnConstraints(anchorID,cols);
					}
				}
				// is it a straight element specifier?
				Float.parseFloat(inValue);
				return true;
			}
		} catch (NumberFormatException e) {}
		
		return false;
	}

	/**
	 * Checks components in order and reports the first problem found for this anchor: an invalid
	 * value gives the value message; otherwise a settings failure gives the horizontal or vertical
	 * message, chosen by the anchor's axis. null means no component has a problem with this
	 * anchor.
	 */
	public String getReasonForInvalidity(Anchor.Type inAnchor) {
		for (int i = 0; i < myConstraintsList.size(); i++) {
			// first check if it's a value problem
			boolean[] validValues = validateAnchorValues(myConstraintsList.get(i));
			if (!validValues[inAnchor.index]) {
				return ModelMessages.getString("ConstraintsModel.InvalidAnchorValue");
			}		
			// then check if it's a conflicting settings problem
			boolean[] validSettings = validateAnchorSettings(myConstraintsList.get(i));
			if (!validSettings[inAnchor.index]) {
				if (inAnchor == Anchor.Type.LEFT || inAnchor == Anchor.Type.RIGHT || inAnchor == Anchor.Type.HCENTER) {
					return ModelMessages.getString("ConstraintsModel.InvalidHorizontalSettings");
					
				} else {
					return ModelMessages.getString("ConstraintsModel.InvalidVerticalSettings");
				}
			}
		}
		
		return null;
	}

	/**
	 * False if any component has any invalid anchor value, or a settings failure in either centre
	 * slot; the other settings slots are not consulted.
	 */
	public boolean constraintsStateIsValid() {
		for (int i = 0; i < myConstraintsList.size(); i++) {
			// first check if it's a value problem
			boolean[] validValues = validateAnchorValues(myConstraintsList.get(i));
			for (int j = 0; j < 7; j++) {
				if (!validValues[j]) {
					return false;
				}	
			}
				
			// then check if it's a conflicting settings problem
			boolean[] validSettings = validateAnchorSettings(myConstraintsList.get(i));
			if (!(validSettings[Anchor.Type.VCENTER.index] && validSettings[Anchor.Type.HCENTER.index])) {
				return false;
			}
		}
		
		return true;
	}

	/**
	 * One flag per slot from the one-argument anchorValueIsValid, so the result depends on the
	 * static advancedSyntax.
	 */
	private static boolean[] validateAnchorValues(LayoutConstraints inConstraints) {
		boolean[] valids = new boolean[7];
		
		for (int i = 0; i < 7; i++) {
			valids[i] = anchorValueIsValid(inConstraints.anchors[i]);
		}
		
		return valids;
	}
	
	/**
	 * Every slot is true, so the settings checks reject no combination of anchors.
	 */
	private static boolean[] validateAnchorSettings(LayoutConstraints inConstraints) {
		boolean[] valids = new boolean[7];			
		// all combinations of settings are allowed
		for (int i = 0; i < 7; i++) {
			valids[i] = true;
		}
		return valids;
	}
	
	/**
	 * Reads each anchor property's string value, mapping null to "". As a side effect it sets the
	 * static advancedSyntaxInUse to whether this component has any "id:offset" value, overwriting
	 * the result of any earlier component.
	 */
	private static LayoutConstraints getComponentConstraints(IComponentInstance inComponent) {	
		LayoutConstraints constraints = new LayoutConstraints();
		boolean setAdvSyntax = false;
		
		for (int i = 0; i < 7; i++) {
			String anchorValue = inComponent.getPropertyStringValue(Anchor.labels[i]);
			constraints.anchors[i] = (anchorValue == null) ? value_Empty : anchorValue;
			if (isAdvancedSyntax(anchorValue)) setAdvSyntax = true;
		}
		
		if (setAdvSyntax) {
			advancedSyntaxInUse = true;
		} else {
			advancedSyntaxInUse = false;
		}
		
		return constraints;
	}
	
	/**
	 * MIXED counts as constrained: the axis is free only when left, right and horizontal centre
	 * are all UNSET.
	 */
	public boolean isXConstrained(ConstraintsState inConstraints) {
		if (inConstraints.getSetting(Anchor.Type.LEFT) == ConstraintsState.UNSET &&
			inConstraints.getSetting(Anchor.Type.RIGHT) == ConstraintsState.UNSET &&
			inConstraints.getSetting(Anchor.Type.HCENTER) == ConstraintsState.UNSET) {
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Vertical counterpart of isXConstrained: free only when top, bottom and vertical centre are
	 * all UNSET.
	 */
	public boolean isYConstrained(ConstraintsState inConstraints) {
		if (inConstraints.getSetting(Anchor.Type.TOP) == ConstraintsState.UNSET &&
			inConstraints.getSetting(Anchor.Type.BOTTOM) == ConstraintsState.UNSET &&
			inConstraints.getSetting(Anchor.Type.VCENTER) == ConstraintsState.UNSET) {
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Only both anchors being fully off-free counts: width is constrained when neither left nor
	 * right has setting UNSET, so mixed values also count.
	 */
	public boolean isWidthConstrained(ConstraintsState inConstraints) {
		if (inConstraints.getSetting(Anchor.Type.LEFT) == ConstraintsState.UNSET ||
			inConstraints.getSetting(Anchor.Type.RIGHT) == ConstraintsState.UNSET) {
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Height counterpart of isWidthConstrained: top SET with bottom MIXED gives true, while top
	 * SET with bottom UNSET gives false.
	 */
	public boolean isHeightConstrained(ConstraintsState inConstraints) {
		if (inConstraints.getSetting(Anchor.Type.TOP) == ConstraintsState.UNSET ||
			inConstraints.getSetting(Anchor.Type.BOTTOM) == ConstraintsState.UNSET) {
			
			return false;
		}
		
		return true;
	}
}
