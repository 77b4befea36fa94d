package com.adobe.flexbuilder.flexunit;

import com.adobe.flexbuilder.flexunit.debug.contextMenu.FlexUnitContextMenuRunActionDelegate;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Property tester that decides whether the FlexUnit run action applies to a receiver, by running
 * the context menu delegate's own selection check.
 */
public class FlexUnitApplicableTester extends PropertyTester {
    public static final String FLEXUNIT_APPLICABLE = "isFlexUnitApplicable";

    public FlexUnitApplicableTester() {
    }

    @Override
    public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
        boolean retVal = false;
        // Any other property name yields false regardless of the expected value.
        if (FlexUnitApplicableTester.FLEXUNIT_APPLICABLE.equals(property)) {
            // The result comes from the validation of the context menu run action
            // for the receiver as a selection.
            FlexUnitContextMenuRunActionDelegate delegate = new FlexUnitContextMenuRunActionDelegate();
            StructuredSelection selection = new StructuredSelection(receiver);
            delegate.setSelection(selection);
            // True when the delegate's verdict matches the expected value, so a declaration
            // expecting false is satisfied by a receiver the delegate rejects.
            retVal = (delegate.validateSelections(true) == toBoolean(expectedValue)) ? true : false;
        }
        return retVal;
    }

    /**
     * Returns the expected value if it is a Boolean, otherwise true.
     */
    protected boolean toBoolean(Object expectedValue) {
        // A missing or non-Boolean expected value counts as true.
        boolean retVal = true;
        if (expectedValue instanceof Boolean) {
            retVal = (Boolean) expectedValue;
        }
        return retVal;
    }
}
