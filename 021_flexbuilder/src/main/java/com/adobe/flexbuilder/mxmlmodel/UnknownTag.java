package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;

class UnknownTag extends Tag implements IUnknownTag {

	/**
	 * If this is a package conditional tag (e.g. mx.*) then this will be non
	 * null.
	 */
	private TagDefinitionListener tagDefinitionListener = null;

	@Override
	public void setName(XMLName name) {
		super.setName(name);
		// Only package-wildcard namespaces get a listener; any other name leaves this null.
		tagDefinitionListener = TagDefinitionListener.listen(this);
	}

	@Override
	void dispose() {
		// The listener is released before the base dispose, so no file notification reaches a
		// disposed tag.
		if (tagDefinitionListener!=null)
			tagDefinitionListener.dispose();
		super.dispose();
	}

	public boolean hasID(String id) {
		IProperty idProp = getAttribute("id");
		if ((idProp != null) && idProp.getStringValue().equals(id))
			return true;
		return false;
	}

}
