/*
 * Contract for a detail view that shows one monitor record, listens to store events, and can be
 * laid out again or cleared.
 */
package com.adobe.flexbuilder.monitors.network.view;

import com.adobe.flexbuilder.monitors.network.store.INetmonStoreListener;
import com.adobe.flexbuilder.monitors.network.store.records.INetmonRecord;

public interface IDetailWidget extends INetmonStoreListener {
	public void setRecord(INetmonRecord record);
	public void setLayout(boolean useVerticalSash, int layout);
	// Clear detail panes
	public void clear();
}
