package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

/**
 * Translates attribute values between their stored form and the form shown in the UI. The two
 * directions are expected to be inverses.
 */
interface Converter
{
    /**
     * Convert the raw value (read from model file) to UI-meaningful value.
     */
    public Object convertFromModeltoUI(String attributeName, Object inValue);

    /**
     * Convert the UI-meaningful value to the raw value (will be written into
     * the model file).
     */
    public Object convertFromUItoModel(String attributeName, Object inValue);

}
