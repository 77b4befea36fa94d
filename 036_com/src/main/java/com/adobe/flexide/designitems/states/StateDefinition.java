package com.adobe.flexide.designitems.states;

import com.adobe.flexide.designitems.surface.DesignCommander;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Collects the overrides for one target state. Add-child overrides are kept apart so they can be
 * sorted.
 */
public class StateDefinition 
{
	private String myStateName;
	private ArrayList<IStateOverride> myStateOverrides;
	private ArrayList<AddChildOverride> myAddOverrides;
	
	public StateDefinition(String inStateName)
	{
		myStateOverrides = new ArrayList<IStateOverride>();
		myAddOverrides = new ArrayList<AddChildOverride>();
		myStateName = inStateName;
	}
	
	public String getStateName()
	{
		return myStateName;
	}

	/**
	 * A set replaces an earlier reset of the same attribute on the same host, which is compared by
	 * identity. A later currentState set replaces an earlier one for the same host. Anything else
	 * is appended.
	 */
	public void addOverride(IStateOverride inOverride)
	{
		if (inOverride instanceof SetAttributeOverride)
		{
			SetAttributeOverride setter = (SetAttributeOverride)inOverride;
			int overrideCount = myStateOverrides.size();
			for (int i = 0; i < overrideCount; i++)
			{
				IStateOverride override = myStateOverrides.get(i);
				if (override instanceof ResetAttributeOverride)
				{
					ResetAttributeOverride resetter = (ResetAttributeOverride)override;
					if (setter.getHostComponent() == resetter.getHostComponent() && 
						setter.getAttributeName().equals(resetter.getAttributeName()))
					{
						// Our setter overrules the resetter
						myStateOverrides.set(i, setter);
						return;
					}
				}
			}
		}
		else if (inOverride instanceof SetCurrentStateOverride)
		{
			SetCurrentStateOverride setter = (SetCurrentStateOverride)inOverride;
			int overrideCount = myStateOverrides.size();
			for (int i = 0; i < overrideCount; i++)
			{
				IStateOverride override = myStateOverrides.get(i);
				if (override instanceof SetCurrentStateOverride)
				{
					SetCurrentStateOverride otherSetter = (SetCurrentStateOverride)override;
					if (setter.getHostComponent() == otherSetter.getHostComponent())
					{
						// Our last setter wins
						myStateOverrides.set(i, setter);
						return;
					}
				}
			}
		}
		if (inOverride instanceof AddChildOverride)
		{
			myAddOverrides.add((AddChildOverride)inOverride);
		}
		else {
			myStateOverrides.add(inOverride);
		}
	}

	public void inject(DesignCommander inCommander)
	{
		// first handle all the SetAttributeOverride, SetCurrentStateOverride and ResetAttributeOverrides
		for (IStateOverride override : myStateOverrides)
		{
			override.apply(inCommander);
		}
		// if we have add child overrides we need to sort them in the correct order
		// before outputting them to the design commander. Otherwise we have
		// issues with overrides for target members that come out of order
		if (myAddOverrides.isEmpty() == false)
		{
			// Sorted by tag offset, so each add sees its earlier siblings already in place.
			Collections.sort(myAddOverrides);
			for (AddChildOverride addOverride : myAddOverrides)
			{
				addOverride.apply(inCommander);
			}
		}
	}
}
