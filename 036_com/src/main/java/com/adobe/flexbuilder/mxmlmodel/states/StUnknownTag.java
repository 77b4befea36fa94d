/*
 * Stateful item for an unknown tag; its short debug string is "StUnknown" plus the tag's name.
 */
package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.mxmlmodel.IUnknownTag;

class StUnknownTag extends StMXMLItem implements IUnknownTag {
	
	public StUnknownTag() {
	}
	
	public String toShortString() {
		return "StUnknown " + getName().getName();
	}
}
