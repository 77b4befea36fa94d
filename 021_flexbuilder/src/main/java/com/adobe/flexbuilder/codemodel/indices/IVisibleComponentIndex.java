package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IClass;

public interface IVisibleComponentIndex extends IIndex
{
	/**
	 * Registration key for the visible component index.
	 */
	public static final String ID = "visibleComponent";
	
	/**
	 * Listeners are told of changes and closing per project.
	 */
	public void addListener(IVisibleComponentIndexListener listener);
	public void removeListener(IVisibleComponentIndexListener listener);
	
	public IClass[] getComponentClasses();
	
	/**
	 * This gets a list of the XMLNames for all visible components
	 * Purposely returns individual components instead of component packages
	 * This will also provide the XMLName mapped to each IClass
	 * @return
	 */
	public XMLName[] getComponentTagNames();
}
