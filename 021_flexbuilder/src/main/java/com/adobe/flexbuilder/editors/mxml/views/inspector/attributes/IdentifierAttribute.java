/*
 * Validates an identifier-style attribute as each value is set, caching a valid flag and a message
 * that getReasonForInvalidity and valueFormatIsValid read back. A non-empty value goes through the
 * ActionScript identifier analyzer. An empty value is refused when the component's defining state
 * differs from the state the stateful model is viewing. The component instance and model are
 * assigned only after the superclass constructor has already called setValue, so that first call
 * sees them as null and skips the state check.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.attributes;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;

public class IdentifierAttribute extends StringAttribute
{
	protected boolean myIsValid;
	/**
	 * Not cleared when a later value passes; getReasonForInvalidity ignores it then because
	 * myIsValid is true.
	 */
	protected String myInvalidReason = ""; //$NON-NLS-1$
	protected IComponentInstance myComponentInstance;
	protected IMXMLModel myMXMLModel;

    public IdentifierAttribute(String inTagName, String inCategory, int inFormat, 
            String inValue, boolean inIsBindable, IComponentInstance inComponentInstance, IMXMLModel inMXMLModel)
    {
        super(inTagName, inCategory, inFormat, inValue, inIsBindable);
        
        myComponentInstance = inComponentInstance; 
        myMXMLModel = inMXMLModel;
    }

    /* Overrides StringAttribute.setValue(String) */
	public void setValue(String inValue)
    {
		myValue = inValue;
    	myIsValid = true; 

        if (myValue != null && myValue.length() > 0)
        {
        	// 0 means the identifier may be used, 2 means it conflicts with a keyword
        	int reasonCanNotUse = CMFactory.getASIdentifierAnalyzer().isValidFileName(inValue, "as"); //$NON-NLS-1$
    		// Any nonzero code is a refusal, and the message appends text to the value itself:
    		// code 2 gets the keyword wording, any other code the generic one.
    		if (reasonCanNotUse != 0)
            {
				myInvalidReason = myValue;
				
				if (reasonCanNotUse == 2)
				{
					myInvalidReason += AttributesMessages.getString("IdentifierAttribute.InvalidKeyword"); //$NON-NLS-1$
				}
				else
				{
					myInvalidReason += AttributesMessages.getString("IdentifierAttribute.Invalid"); //$NON-NLS-1$
				}
			
				myIsValid = false;
            }
        }
	    else
		{
	    	// If value is being cleared for a component that was added in a state, make sure we are 
	    	// editing with the same state active 
			if (myComponentInstance != null && myMXMLModel instanceof IStatefulMXMLModel)
			{
				IStatefulMXMLModel stModel = (IStatefulMXMLModel)myMXMLModel;
				IState definingState = myComponentInstance.getDefiningState();
				String definingStateName = null;
				if (definingState != null)
					definingStateName = definingState.getStateName();
				// Null state names become empty strings, so a component with no defining state
				// matches a root with no viewed state.
				if (definingStateName == null)
					definingStateName = ""; //$NON-NLS-1$
				// Requires the stateful model's root to be an IStatefulComponentInstance, or this
				// cast throws.
				IStatefulComponentInstance root = (IStatefulComponentInstance) stModel.getRoot();
				String currentStateName = root.getViewedState();
				if (currentStateName == null)
					currentStateName = ""; //$NON-NLS-1$
				
				if (!definingStateName.equals(currentStateName))
				{
					myIsValid = false;
					myInvalidReason = AttributesMessages.getString("IdentifierAttribute.CantClear"); //$NON-NLS-1$
				}
			}
		}
    }


    /* Overrides StringAttribute.getReasonForInvalidity() */
    public String getReasonForInvalidity()
    {
        if (myIsValid) return null;
        return myInvalidReason;
    }

	protected boolean valueFormatIsValid()
    {
        return myIsValid;
    }
}
