package com.adobe.flexbuilder.editors.mxml.views.inspector.attributes;

import com.adobe.flexbuilder.editors.common.ui.pi.model.AttributesMessages;
import com.adobe.flexbuilder.editors.common.ui.pi.model.FloatAttribute;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.Anchor;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsState;

/**
 * Accepts a non-negative number or a percent such as "50%". Both are rejected when opposite edges
 * are both constrained.
 */
public class SizeAttribute extends FloatAttribute
{
	private ConstraintsModel myConstraintsModel;
	
	private static final int reason_Valid = 0;
	private static final int reason_BadConstraints = 1;
	private static final int reason_NegativeValue = 2;
	private static final int reason_BadPercentRange = 3;
	private static final int reason_BadValue = 4;
	
	public SizeAttribute(String inTagName, String inCategory, String inValue, boolean inIsBindable, ConstraintsModel inConstraintsModel)
	{
		super(inTagName, inCategory, inValue, inIsBindable);
		
		myConstraintsModel = inConstraintsModel;
		
		// set min/max value for NumberAttribute
		setMinMax(0, 2.1474836E09F);
		
		// to set float value, etc. initial values
		setValue(inValue);
	}
	
	public boolean hasValidValue()
	{
		// valid if we have no percent/constraints conflict, our value is a valid
		// NumberAttribute value, and our value is a positive number OR a percent 0 to 100
		if (validateValue() == reason_Valid)
			return true;
			
		return false;
	}
	
	/**
	 * Each code maps to one message. Valid, or any unknown code, yields null.
	 */
	public String getReasonForInvalidity()
	{
		int reason = validateValue();
		
		switch (reason)
		{
		case reason_BadConstraints:
			return (getTagName().equals("width"))?MXMLAttributesMessages.getString("SizeAttribute.WidthConstraintWarning"):MXMLAttributesMessages.getString("SizeAttribute.HeightConstraintWarning");
			
		case reason_NegativeValue:
			return getTagName() + MXMLAttributesMessages.getString("SizeAttribute.NegativeValueWarning");
			
		case reason_BadPercentRange:
			return MXMLAttributesMessages.getString("SizeAttribute.PercentRangeWarning");

		case reason_BadValue:
			return myFloatString + AttributesMessages.getString("FloatAttribute.Invalid");
		}
		
		return null;
	}
	
	/**
	 * The check order sets priority: a constraint conflict is reported before a bad number. For
	 * example, "150%" fails the numeric parse and returns BadPercentRange, while "50%" is valid.
	 */
	private int validateValue()
	{
		// valid if empty
		if (myFloatString == null || myFloatString.length() == 0)
			return reason_Valid;
			
		// if width, must not have left and right constrained
		// if height, must not have top and bottom constrained
		if (!constraintsAreValid())
			return reason_BadConstraints;
		
		// if we're a valid NumberAttribute float, and it's
		// greater than zero, then that's valid
		if (super.hasValidValue())
			return reason_Valid;
		
		// if we're a valid float but it's < 0, then that's invalid
		if (myParseOK && myFloat < 0)
			return reason_NegativeValue;
			
		// if we're a valid percent and the value is between
		// 0 and 100, that's OK
		Float percentValue = getValueAsPercent();
		
		if (percentValue != null)
		{
			if (percentValue < 0 || percentValue > 100)
				return reason_BadPercentRange;
			else
				return reason_Valid;
		}
		
		return reason_BadValue;
	}
	
	private boolean constraintsAreValid()
	{
		if (myConstraintsModel != null)
		{
			ConstraintsState constraints = myConstraintsModel.getConstraintsState();
						
			if (getTagName().equals("width"))
			{
				// invalidate if left and right are both set
				if (constraints.getSetting(Anchor.Type.LEFT) == 1 &&
					constraints.getSetting(Anchor.Type.RIGHT) == 1)
					return false;
			}
			else
			{
				// invalidate if top and bottom are both set
				if (constraints.getSetting(Anchor.Type.TOP) == 1 &&
					constraints.getSetting(Anchor.Type.BOTTOM) == 1)
					return false;				
			}
		}
		
		return true;
	}
	
	/**
	 * Returns null when there is no trailing "%" or the rest does not parse, for example "abc%".
	 */
	private Float getValueAsPercent()
	{
		if (myFloatString  != null)
		{
			if (myFloatString.endsWith("%"))
			{
				String withoutPercent = myFloatString.substring(0, myFloatString.length() - 1);
				
				try
				{
					Float number = new Float(withoutPercent);
					
					return number;
				}
				catch (Exception e)
				{
				}
			}
		}
			
		return null;
	}
}
