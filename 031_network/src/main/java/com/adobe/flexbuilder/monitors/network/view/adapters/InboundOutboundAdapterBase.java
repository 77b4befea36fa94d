/*
 * Gives every adapter subclass one label provider for both the inbound and the outbound tree.
 */
package com.adobe.flexbuilder.monitors.network.view.adapters;

import com.adobe.flexbuilder.monitors.network.view.IInboundOutboundAdapter;
import com.adobe.flexbuilder.monitors.network.view.MapTreeLabelProvider;

import org.eclipse.jface.viewers.ILabelProvider;

public abstract class InboundOutboundAdapterBase implements IInboundOutboundAdapter
{
	//*******************************************
	//Private attributes
	private static final ILabelProvider labelProvider = new MapTreeLabelProvider();
	
	//*******************************************
	//Public APIS

	public ILabelProvider getOutboundLabelProvider() 
	{
		return labelProvider;
	}
	
	public ILabelProvider getInboundLabelProvider()
	{
		return labelProvider;
	}
}
