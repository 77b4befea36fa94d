package com.adobe.flexbuilder.editorcore.ui.pi.controls;

/**
 * <p>
 * Used for converting between slider values, which must be ints, and
 * selection values displayed in a slider text field, which may be double
 * values.
 * </p>
 */
public interface SliderValueFormatter
{    
    /**
     * For generic implementation, return an int value.
     * 
     * @param sliderPosition - value selected from the slider
     * @return int version of slider position
     */
    public int formatSelectionAsInt(int sliderPosition);
    
    /**
     * For generic implementation, return a double value.
     * 
     * @param sliderPosition - value selected from the slider
     * @return double version of slider position
     */
    public double formatSelectionAsDouble(int sliderPosition);
    
    /**
     * For implementing a double valued formatter, return the position the 
     * slider should be on the slider.
     * 
     * @param value - value used for selection as a double.
     * @return position that the slider should be at
     */
    public int formatDoubleForSelection(double value);
    
    /**
     * For implementing a int valued formatter, return the position the 
     * slider should be on the slider.
     * @param value
     * @return position that the slider should be at
     */
    public int formatIntForSelection(int value);
}
