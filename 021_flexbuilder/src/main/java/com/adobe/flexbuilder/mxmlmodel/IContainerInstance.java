package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;

/**
 * A component that can hold child components.
 */
public interface IContainerInstance extends IComponentInstance {

	/**
	 * creates and returns a new template-item and will add it if the tag-info
	 * considers that it can contians those items.
	 * 
	 * Performs Language-conditional application of id.
	 *
	 * @param tag
	 * @return The new item or null if it was not added.
	 */
	public IComponentInstance newComponentInstance(XMLName tag) throws ModelEditException;
	/**
	 * Inserts the new component relative to before, according to the model mode.
	 */
	public IComponentInstance newComponentInstance(XMLName tag, IMXMLItem before,
			int mode) throws ModelEditException;


	/**
	 * true if the container definition has visible children
	 */
	public boolean definitionHasVisibleChildren();

}
