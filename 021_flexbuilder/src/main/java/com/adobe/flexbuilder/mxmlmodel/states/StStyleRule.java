/*
 * Stateful style rule that passes its rule names on to the wrapped base item, which must be an
 * IStyleRule.
 */
package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.mxmlmodel.IStyleRule;

class StStyleRule extends StMXMLItem implements IStyleRule {

    public StStyleRule() {}

    private IStyleRule getBaseItemAsType() {
        assert(getBaseItem() instanceof IStyleRule);
        return (IStyleRule)getBaseItem();
    }

    public String[] getRuleNames() {
        return getBaseItemAsType().getRuleNames();
    }

    public String toShortString() {
        return "StStyleRule";
    }

}
