package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.controls.SliderValueFormatter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

/**
 * Property control that lets you pick an alpha by a scale and text box.
 */
public class AlphaProperty extends ScaleProperty
{
	private static final String PERCENT = "%";

	/**
	 * Constructs an alpha property control.
	 * @param id is the core to receive when the value is updated in the model
	 * @param name is the name displayed in the label
	 */
	public AlphaProperty(String id, String name)
	{
		// The scale runs 0 to 100 in steps of 1, so each notch is one percent of alpha.
		super(id, name, 0, 100, 1);
		init();
	}

	/**
	 * Constructs an alpha property control with a graphical label
	 * @param id is the core to receive when the value is updated in the model
	 * @param toolTip contains the alt text associated with the graphic label
	 * @param image is the graphic label
	 */
	public AlphaProperty(String id, String toolTip, Image image)
	{
		super(id, toolTip, image, 0, 100, 1);
		init();
	}

	private void init()
	{
		setIsDouble(false);
		// Live update pushes a value to the model on every scale move, so each drag step goes
		// through userStringToCSSString.
		setPerformLiveUpdate(true); // Updates when actually moving up/down, rather than waiting to mouse-up.
		setShouldDisplayLabel(false);
		// Make the percent slightly wider on Mac, so enough space for 3 digits.
		if ("carbon".equals(SWT.getPlatform()))
		{
			setTextSize(40);
		}
		else
		{
			setTextSize(30);
		}
	}

	@Override
	public IProperty newIPropertyFromObject()
	{
		AlphaProperty clone;
		// The clone is built with the same constructor form as this one so it gets the image label
		// when there is one; only the display-label flag is copied across afterwards.
		if (fImage != null)
		{
			clone = new AlphaProperty(fId, fName, fImage);
		}
		else
		{
			clone = new AlphaProperty(fId, fName);
		}
		clone.setShouldDisplayLabel(fShouldDisplayLabel);
		return clone;
	}

	/**
	 * An alpha property has a value if any text has been typed in.
	 */
	public boolean hasValue()
	{
		if (textProxy.getValue().length() > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Get the user visible control value
	 */
	public String getUserValue()
	{
		return textProxy.getValue();
	}

	/**
	 * Get the CSS / ActionScript visible control value
	 */
	public String getCodeValue()
	{
		return userStringToCSSString(textProxy.getValue());
	}

	/*
	 * @see com.adobe.flexbuilder.editorcore.ui.pi.form.IProperty#updateValue(java.lang.String)
	 * Assume the incoming value is a user-visible value and convert it to a CSS-friendly value
	 */
	@Override
	public void updateValue(String value)
	{
		updateAttribute(userStringToCSSString(value));
	}

	/**
	 * Stores the converted string in the text box.
	 */
	@Override
	protected void updateFText(String value)
	{
		textProxy.setValue(cssStringToUserString(value));
	}

	/**
	 * Updates the scale selection using the CSS string value. Assumes that the scale
	 * will display values from 0-100 to represent 0% to 100%. If not a valid value, bail out
	 * without updating the scale.
	 * @see ScaleProperty#updateFScale(String)
	 */
	@Override
	protected void updateFScale(String value)
	{
		try
		{
			// An empty value shows the default on the scale; the default has already been turned
			// into a user string such as "50%", so its percent sign must be removed before
			// parsing.
			if (value.length() == 0)
			{
				value = stripPercent(getDefaultValue());
				fScale.setSelection(Integer.parseInt(value));
			}
			else
			{
				// Here the value is a CSS fraction such as "0.38", never a user string ending in
				// "%".
				assert !value.endsWith(PERCENT);
				fScale.setSelection(cssStringToUserInt(value));
			}
		}
		catch (NumberFormatException nfe)
		{
			// leave scale untouched
		}
	}

	/**
	 * Updates the text box based on the new scale selection.
	 * @see ScaleProperty#updateFTextFromFScale()
	 */
	@Override
	public void updateFTextFromFScale()
	{
		// The scale selection is already the percent, so 38 becomes "38%" in the text box.
		String value = fScale.getSelection() + PERCENT;
		textProxy.setValue(value);
	}

	/**
	 * @see Property#getDefaultValue()
	 */
	@Override
	protected String getDefaultValue()
	{
		// The default is kept as a CSS fraction and turned into a user string here, for example
		// "0.5" to "50%".
		String value = super.getDefaultValue();
		return cssStringToUserString(value);
	}

	/**
	 * Converts from the user-visible string to an internal, CSS-friendy value. The
	 * CSS value must be between 0 and 1 inclusive. Since the control claims to
	 * only allow percents between 0% and 100% inclusive, this method should
	 * probably always return values that are between 0 and 1 inclusive.
	 * @param value a user visible value as a string (e.g., 38% == "38%")
	 * @return the CSS string value equivalent to 'value' (e.g., "0.38")
	 */
	protected static String userStringToCSSString(String value)
	{
		if (value.length() == 0)
		{
			// An empty string is not parsed: it reaches the model unchanged so the old value is
			// cleared.
			return value; // Push up empty values as empty values to clear off old values
		}

		value = stripPercent(value);

		// All values must be numbers between 0 - 100 inclusive
		try
		{
			// Only whole percents are converted: "38%" becomes "38", then 38 / 100F gives "0.38".
			// A non-integer such as "3.5" throws and is returned without its percent sign. No
			// range check happens here; isInputValid is where 0 to 100 is enforced.
			int intValue = Integer.parseInt(value);
			return String.valueOf(intValue / 100F);
		}
		catch (NumberFormatException nfe)
		{
			return value;
		}
	}

	/*
	 *  (non-Javadoc)
	 * @see com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property#isInputValid(java.lang.String)
	 * Validate the alpha value in the text box.
	 */
	@Override
	public boolean isInputValid(String input)
	{
		// The input argument is ignored and the text box is read instead, so a disposed box always
		// counts as invalid.
		if (fText.isDisposed())
			return false;

		String value = textProxy.getValue();

		// accept the empty string
		if (value.length() == 0)
			return true;

		// otherwise the input must be between 0 and 100
		try
		{
			// "100%" and "100" are both accepted; "-1", "101" and "abc" are rejected.
			int intValue = Integer.parseInt(stripPercent(value));
			if (intValue < 0 || intValue > 100)
			{
				return false;
			}
		}
		catch (NumberFormatException nfe)
		{
			return false;
		}

		return true;
	}

	/**
	 * Checks the validity of the content in the text control.
	 * @return true if the content is a valid value for this property
	 */
	public boolean isInputValid()
	{
		// Passing null is enough because the overload never reads its argument.
		return isInputValid(null);
	}

	/*
	 * @see com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property#getValidationErrorMessage()
	 */
	@Override
	public String getValidationErrorMessage()
	{
		if (isInputValid() == true)
			return null;

		return CommonMessages.getString("AlphaProperty.Error");
	}

	/**
	 * Resets the text value to match what's in the control item. Used for error handling so
	 * that bad values are not left in the text box.
	 * @see Property#reset()
	 */
	@Override
	protected void reset()
	{
		String stringVal = fItem.getStringValue();
		// A null item value becomes empty, which updateFText shows as an empty box.
		if (stringVal == null) // Avoid null pointer exceptions and instead assume empty string if no value is set...
			stringVal = "";
		updateFText(stringVal);
	}

	/**
	 * Converts from an internal, CSS-friendy value to the user-visible string. The
	 * CSS value must be between 0 and 1 inclusive.
	 * @param value an internal value in the supplied range as a string (e.g., 0.38 == "0.38")
	 * @return the user-visible string equivalent to 'value' (e.g., "38%)
	 */
	protected static String cssStringToUserString(String value)
	{
		// If the incoming value is empty, return empty
		if (value.length() == 0)
			return value;

		try
		{
			// A value that does not parse, such as a data binding, is shown as typed rather than
			// dropped.
			return String.valueOf(cssStringToUserInt(value)) + PERCENT;
		}
		catch (NumberFormatException nfe)
		{
			return value;
		}
	}

	/**
	 * Converts from an internal, CSS-friendy value to a user-visible, integer value. The
	 * CSS value must be between 0 and 1 inclusive.
	 * @param value an internal value in the supplied range as a string (e.g., 0.38 == "0.38")
	 * @return the user-visible integer equivalent to 'value' (e.g., 38)
	 * @throws NumberFormatException if the CSS value cannot be parsed into a double
	 */
	private static int cssStringToUserInt(String value)
	{
		double numValue = Double.parseDouble(value);
		// The product is rounded to the nearest whole percent; 0.38 gives 38, and 1.5 gives 150
		// because no clamping is done.
		return (int) Math.round(numValue * 100.0);
	}

	/** Strips a trailing '%' if present. */
	private static String stripPercent(String value)
	{
		if (value.endsWith(PERCENT))
			return value.substring(0, value.length() - 1);
		return value;
	}

	/**
	 * Implementation of SliderValueFormatter that maps values from the control (which go from 0 - 100) to an alpha
	 * range that has values between 0.0 - 1.0.
	 */
	public static class AlphaValueFormatter implements SliderValueFormatter
	{
		public double formatSelectionAsDouble(int value)
		{
			// For example, a selection of 38 maps to an alpha of 0.38.
			return value / 100.0;
		}

		public int formatSelectionAsInt(int value)
		{
			// Alpha does not want to be used as an integer.
			return 0;
		}

		public int formatDoubleForSelection(double value)
		{
			// Rounds like cssStringToUserInt, so 0.29 maps to selection 29.
			return (int) Math.round(value * 100.0);
		}

		public int formatIntForSelection(int value)
		{
			// Alpha does not want to be used as an integer.
			return 0;
		}
	}
}
