package com.adobe.flexbuilder.editors.mxml.views.inspector.attributes;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.editors.common.ui.pi.model.StringAttribute;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;

public class IdentifierAttribute extends StringAttribute
{
	protected boolean myIsValid;
	protected String myInvalidReason = "";
	protected IComponentInstance myComponentInstance;
	protected IMXMLModel myMXMLModel;
	
	public IdentifierAttribute(String inTagName, String inCategory, int inFormat, String inValue, boolean inIsBindable, IComponentInstance inComponentInstance, IMXMLModel inMXMLModel)
	{
		super(inTagName, inCategory, inFormat, inValue, inIsBindable);
		
		myComponentInstance = inComponentInstance;
		myMXMLModel = inMXMLModel;
	}
	
	/**
	 * Non-empty ids must pass the identifier check. Empty ids are rejected only for a stateful
	 * component viewed outside its defining state.
	 */
	public void setValue(String inValue)
	{
		myValue = inValue;
		myIsValid = true;
		if (myValue != null && myValue.length() > 0)
		{
			int validFileName = CMFactory.getASIdentifierAnalyzer().isValidFileName(inValue, "as");
			// Any nonzero result is invalid. The reason starts with the rejected text so the
			// message names it.
			if (validFileName != 0)
			{
				myInvalidReason = myValue;
				
				// 2 marks a reserved keyword
				if (validFileName == 2)
					myInvalidReason = myInvalidReason + MXMLAttributesMessages.getString("IdentifierAttribute.InvalidKeyword");
				else
					myInvalidReason = myInvalidReason + MXMLAttributesMessages.getString("IdentifierAttribute.Invalid");
				
				myIsValid = false;
			}
		}
		else
		{				
			// if the id is now empty and this is a stateful component,
			// the id may not be empty outside of the state in which this
			// component was added
			if (myComponentInstance == null)
				return;
			
			// Only stateful models carry per-state definitions, so any other model accepts an
			// empty id.
			if (!(myMXMLModel instanceof IStatefulMXMLModel))
				return;
			
			IStatefulMXMLModel stModel = (IStatefulMXMLModel)myMXMLModel;
			
			// get the defining state for the instance
			IState definingState = myComponentInstance.getDefiningState();
			
			// get defining state name
			String definingStateName = null;
			if (definingState != null)
			{
				definingStateName = definingState.getStateName();
			}
			
			// A null state name means the base state. Mapping it to "" lets it match a null viewed
			// state.
			if (definingStateName == null)
				definingStateName = "";
			
			// get the current state name for the design
			IStatefulComponentInstance root = (IStatefulComponentInstance)stModel.getRoot();
			String currentStateName = root.getViewedState();
			
			if (currentStateName == null)
				currentStateName = "";
			
			// if the defining state and the current state do not equal,
			// then this is a change to the id within a different state
			// the change is invalid
			if (!definingStateName.equals(currentStateName))
			{
				myIsValid = false;
				myInvalidReason = MXMLAttributesMessages.getString("IdentifierAttribute.CantClear");
			}
		}
	}
	
	/**
	 * Returns null whenever the last setValue passed, even if myInvalidReason still holds an older
	 * message.
	 */
	public String getReasonForInvalidity()
	{
		if (myIsValid)
			return null;
		
		return myInvalidReason;
	}
	
	protected boolean valueFormatIsValid()
	{
		return myIsValid;
	}	
}
