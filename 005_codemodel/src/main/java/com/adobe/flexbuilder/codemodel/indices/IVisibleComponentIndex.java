/*
 * Lists component classes and component tag names, and takes IVisibleComponentIndexListener
 * registrations through addListener and removeListener.
 */
package com.adobe.flexbuilder.codemodel.indices;

import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;

public interface IVisibleComponentIndex extends IIndex {
	static final String ID = "visibleComponent"; //$NON-NLS-1$
	
	void addListener(IVisibleComponentIndexListener listener);
	void removeListener(IVisibleComponentIndexListener listener);
	IClassDefinition[] getComponentClasses();
	XMLName[] getComponentTagNames();
}
