package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.ModelEditException;

/** A node whose content is edited as plain text. The text is read and written through its character data.
 */
public class StringData extends Data implements IStringData {
	/** Get the text inside for this node.
	 */
	public String getStringData() {
		// Both the getter and the setter use the character data directly, with no extra escaping.
		return getCharacterData();
	}	
	
	/** Set the text inside for this node. For instance, to change:
	 * <mx:Script source=&quot;foo.as&quot;/>
	 * to:
	 * <mx:Script>
	 * textHere();
	 * more code here();
	 * </mx:Script>
	 * 
	 * You would call setStringData with the String:<br/>
	 * "\r\ntextHere();\r\nmore code here();\r\n"
	 */
	public void setStringData(String text) throws ModelEditException {
		setCharacterData(text);
	}	

	/**
	 * Lets this node hold character data, which setStringData writes.
	 */
	@Override
	boolean canHaveCharacterData() {
		return true;
	}
}
