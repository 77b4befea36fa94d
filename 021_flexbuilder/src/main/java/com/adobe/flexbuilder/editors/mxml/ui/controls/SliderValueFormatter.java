package com.adobe.flexbuilder.editors.mxml.ui.controls;

/**
 * Converts between the Scale's integer selection and document values. With one decimal place,
 * selection 25 reads as 2.5, and formatDoubleForSelection(2.5) gives 25. PopUpSlider setters use
 * the ForSelection methods and its getters use formatSelectionAs*, so each pair must invert the
 * other for a set value to read back unchanged.
 */
public interface SliderValueFormatter {
	
	/**
	 * Customize the way in which the Scale control's selection value is used.  The Scale widget
	 * uses an integer value internally.  If needed, this can be used to indicate that all values of the
	 * Scale control should be multiplied by a factor of 10^n, where n is the number of decimal places the
	 * user wants in the final selection.  
	 * 
	 * @param selection	The value of the control, as obtained by calling getSelection().
	 * @return	The required value to be inserted in the document 
	 */
	public int formatSelectionAsInt(int selection);
	
	/**
	 * Analogous to formatSelectionAsInt, only for double-precision values.
	 */
	public double formatSelectionAsDouble(int selection);
	
	/**
	 * Prepare an integer for setSelection in the Scale control.  This is used for the case where 
	 * the slider value is really a double but the Scale control only allows integers.
	 * 
	 * This is analogous to formatSelectionAsInt but in the opposite direction.
	 */
	public int formatDoubleForSelection(double selection);

	/**
	 * Prepare an integer for setSelection in the Scale control.  This is basically equivalent to 
	 * formatSelectionAsInt, but it's useful for cases where the field whose value we want to synchronize
	 * with the Scale selection value is a double.
	 */
	public int formatIntForSelection(int selection);

}
