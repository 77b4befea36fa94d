/*
 * Object-tag wrapper that behaves exactly like a component instance and is also typed as data.
 */
package com.adobe.flexbuilder.mxmlmodel.inlinestates.internal;

import com.adobe.flexbuilder.mxmlmodel.IData;
import com.adobe.flexbuilder.mxmlmodel.IObjectTag;

class SObjectTag extends SComponentInstance implements IData, IObjectTag
{
	// No new methods
}
