/*
 * Gives the base item an IStringData view. Reads and writes of the string data go straight to the
 * base item, which is cast to IStringData on each call, so this class holds no copy of the data.
 */
package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IStringData;

class StStringData extends StData implements IStringData {

	public StStringData() {
	}

	private IStringData getBaseItemAsType() {
		return (IStringData)getBaseItem();
	}
	
	public String getStringData() {
		return getBaseItemAsType().getStringData();
	}

	public String toShortString() {
		return "StStringData";
	}
	
	public void setStringData(String data) throws ModelEditException {
		getBaseItemAsType().setStringData(data);
	}
}
