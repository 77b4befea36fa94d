/*
 * Stateful item for an other-tag; its short debug string is "StOther" plus the tag's name.
 */
package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.mxmlmodel.IOtherTag;

class StOtherTag extends StMXMLItem implements IOtherTag {
	
	public StOtherTag() {
	}

	public String toShortString() {
		return "StOther " + getName().getName();
	}
}
