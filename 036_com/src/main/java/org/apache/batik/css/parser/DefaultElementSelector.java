package org.apache.batik.css.parser;

/**
 * This class provides a basic element selector implementation.
 */
public class DefaultElementSelector extends AbstractElementSelector {

    /**
     * Source line of this selector; stays 0 unless set.
     */
    private int lineNumber;
    public int getLineNumber(){
	return lineNumber;
    }
    public void setLineNumber(int lineNumber){
	this.lineNumber = lineNumber;
    }

    /**
     * Creates a new ElementSelector object.
     */
    public DefaultElementSelector(String namespaceURI, String nodeName) {
        super(namespaceURI, nodeName);
    }

    /**
     * Indicates the specific selector type.
     */
    public short getSelectorType() {
        return SAC_ELEMENT_NODE_SELECTOR;
    }

    /**
     * Returns the CSS text representing this selector.
     */
    public String toString() {
        String ln = getLocalName();
        // A null local name stands for the universal selector, so it prints as "*".
        if (ln == null) {
            return "*";
        }
        return getLocalName();
    }
}
