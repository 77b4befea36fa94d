/*
 * A proposal cycle that adds a display position, an enabled flag and an optional set of
 * ActionScript hint types on top of ProposalCycle. The manager below orders and toggles cycles
 * through these members.
 */
package com.adobe.flexide.as.core.contentassist;

import com.adobe.flexide.as.core.ASType;
import com.adobe.flexide.editorcore.contentassist.IProposalFilter;
import com.adobe.flexide.editorcore.contentassist.ProposalCycle;

import java.util.EnumSet;

public class ASProposalCycle extends ProposalCycle
{


	public ASProposalCycle(String iUID, String iTitle, IProposalFilter iFilter)
	{
		super(iUID, iTitle, iFilter);
	}
	
	public boolean isValidForContext(ASType iType)
	{
		
		// With no valid set assigned, the cycle applies to every hint type, null included.
		if (fValidSet != null)
		{
			return fValidSet.contains(iType);
		}
		
		return true;
	}
	
	public int getPosition()
	{
		return fPosition;
	}
	
	public void setPosition(int iPos)
	{
		fPosition = iPos;
	}
	
	public void setEnabled(boolean iEnabled)
	{
		fEnabled = iEnabled;
	}
	
	public boolean isEnabled()
	{
		return fEnabled;
	}
	
	public void setValidHintType(ASType iHintType)
	{
		fValidSet = EnumSet.<ASType> of(iHintType);
	}
	
	/**
	 * Each call replaces the whole valid set rather than adding to it.
	 */
	public void setValidHintType(ASType iHintType1, ASType ...iHintTypes)
	{
		fValidSet = EnumSet.of(iHintType1, iHintTypes);
	}

	private int fPosition;
	private boolean fEnabled = true;
	private EnumSet<ASType> fValidSet;
}
