package org.apache.batik.css.parser;

import org.w3c.css.sac.Condition;
import org.w3c.css.sac.ConditionalSelector;
import org.w3c.css.sac.SimpleSelector;

/**
 * This class provides an implementation of the ConditionalSelector interface.
 */
public class DefaultConditionalSelector implements ConditionalSelector {

    /**
     * The simple selector.
     */
    protected SimpleSelector simpleSelector;

    /**
     * The selector's condition.
     */
    protected Condition condition;

    /**
     * Creates a new ConditionalSelector object.
     */
    public DefaultConditionalSelector(SimpleSelector simpleSelector,
                                      Condition condition) {
        this.simpleSelector = simpleSelector;
        this.condition = condition;
    }

    /**
     * Source line of this selector; stays 0 unless setLineNumber is called.
     */
    private int lineNumber;
    public int getLineNumber(){
	return lineNumber;
    }
    public void setLineNumber(int lineNumber){
	this.lineNumber = lineNumber;
    }

    /**
     * Indicates the specific selector type.
     */
    public short getSelectorType() {
        return SAC_CONDITIONAL_SELECTOR;
    }

    /**
     * Returns the simple selector to conditionalize.
     */
    public SimpleSelector getSimpleSelector() {
        return simpleSelector;
    }
    
    /**
     * Returns the condition to apply.
     */
    public Condition getCondition() {
        return condition;
    }

    /**
     * Returns the equivalent CSS text.
     */
    public String toString() {
        // The empty string forces string concatenation, so null parts print as "null" rather than
        // failing; for example "Button" with ".big" gives "Button.big".
        return simpleSelector + "" + condition;
    }
}
