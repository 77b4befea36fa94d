/*
 * Supplies the label and tree content providers for a record's outbound and inbound panes, and
 * each direction's raw text and body as strings.
 */
package com.adobe.flexbuilder.monitors.network.view;

import com.adobe.flexbuilder.monitors.network.store.records.INetmonRecord;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;

public interface IInboundOutboundAdapter {
	public ILabelProvider getOutboundLabelProvider();
	/**
	 * Only the inbound side has a grid content provider.
	 */
	public ITreeContentProvider getInboundGridContentProvider();
	public ILabelProvider getInboundLabelProvider();

	public String getInboundRaw(INetmonRecord record);
	public String getOutboundRaw(INetmonRecord record);
	
	public String getInboundBody(INetmonRecord record);
	public String getOutboundBody(INetmonRecord record);
}
