/*
 * Records that a state sets a host component's currentState to a named state. StateDefinition
 * keeps only the last such override per host, and apply emits it unchanged.
 */
package com.adobe.flexide.designitems.states;

import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexide.designitems.surface.DesignCommander;

public class SetCurrentStateOverride implements IStateOverride
{
	private IMXMLItem myHostComponent;
	private String myState;
	
	public SetCurrentStateOverride(IMXMLItem inItem, String inState)
	{
		myHostComponent = inItem;
		myState = inState;
	}
	
	public IMXMLItem getHostComponent()
	{
		return myHostComponent;
	}
	
	public void apply(DesignCommander inCommander)
	{
		inCommander.addSetCurrentStateOverride(myHostComponent, myState);
	}
}
