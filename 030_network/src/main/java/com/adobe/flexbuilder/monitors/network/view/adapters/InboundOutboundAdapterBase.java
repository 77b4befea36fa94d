/*
 * Gives every adapter subclass one shared static MapTreeLabelProvider for both the inbound and the
 * outbound view. Subclasses implement the remaining IInboundOutboundAdapter methods themselves.
 */
package com.adobe.flexbuilder.monitors.network.view.adapters;

import com.adobe.flexbuilder.monitors.network.view.IInboundOutboundAdapter;
import com.adobe.flexbuilder.monitors.network.view.MapTreeLabelProvider;

import org.eclipse.jface.viewers.ILabelProvider;

public abstract class InboundOutboundAdapterBase implements
		IInboundOutboundAdapter {
	

	private static final ILabelProvider labelProvider = new MapTreeLabelProvider();

	public ILabelProvider getOutboundLabelProvider() {
		return labelProvider;
	}

	public ILabelProvider getInboundLabelProvider() {
		return labelProvider;
	}

}
