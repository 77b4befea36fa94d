package com.adobe.flexbuilder.debug.model;

import org.eclipse.debug.core.model.IValue;

/**
 * Value of a variable or an expression. Extends the standard Eclipse IValue and adds a couple more methods for 
 * getting info about values.
 */
public interface IFlexValue extends IValue {
    /**
     * @param showType show the type in the display value.
     * @param showValue show the underlying value in the display value.
     * @param useParentheses wrap the underlying value in parentheses.
     * @param truncate whether or not the display string be truncated to the standard default.  You generally
     * want this to be true unless you are requesting the value/text for which you are retrieving the display
     * value.
     * @return a nicely formatted value of the underlying value.
     */
    String getDisplayValue(boolean showType, boolean showValue, boolean useParentheses, boolean truncate);
    /**
     * Flag queries on the value. Their meaning is set by the implementing class.
     */
    boolean isException();
    // Arguably, the following two might be subsumed into the result of getValueString()
    // via getDisplayValue
    boolean needsToInvokeGetter();
    /**
     * Fetches the getter's result. Throws when the element is gone.
     */
    void invokeGetter() throws DebugElementNoLongerExistsException;
    
    /**
     * Query whether the value is XML, and read its text and node kind.
     */
    public boolean isXml();
    public String getXmlText();
    public String getXmlNodeKind();
    
}
