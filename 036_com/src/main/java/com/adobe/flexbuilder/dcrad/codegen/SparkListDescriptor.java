/*
 * Reads property values of a Spark list while looking through an AsyncListView wrapper. When the
 * named property holds an AsyncListView, both methods redirect to the wrapper's "list" property;
 * otherwise they defer to BaseComponentDescriptor.
 */
package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.util.Pair;

public class SparkListDescriptor extends BaseComponentDescriptor {

	@Override
	protected String getPropertyValue(IComponentInstance componentInstance, String propertyName)
	{
		// The superclass value is computed first and replaced only when the property is wrapped.
		String propertyValue = super.getPropertyValue(componentInstance, propertyName);
		IComponentInstance asyncListInstance = null;
		Object value = componentInstance.getPropertyValue(propertyName);
		
		if(value != null && value instanceof IComponentInstance && ((IComponentInstance)value).isInstanceOf("mx.collections.AsyncListView")) //$NON-NLS-1$
			asyncListInstance = (IComponentInstance) value;
		
		if(asyncListInstance != null)
			propertyValue = asyncListInstance.getPropertyStringValue("list"); //$NON-NLS-1$
		
		return propertyValue;
	}
	
	@Override
	protected Pair<String, IComponentInstance> getPropertyAndComponentInstance(IComponentInstance componentInstance, String propertyName)
	{
		IComponentInstance asyncListInstance = null;
		Object value = componentInstance.getPropertyValue(propertyName);
		
		if (value != null && value instanceof IComponentInstance && ((IComponentInstance)value).isInstanceOf("mx.collections.AsyncListView")) //$NON-NLS-1$
			asyncListInstance = (IComponentInstance) value;
		
		// Returning the wrapper with "list" makes callers work on the inner property rather than
		// on the wrapper itself.
		if (asyncListInstance != null)
			return new Pair<String, IComponentInstance>("list", asyncListInstance); //$NON-NLS-1$
		else
			return super.getPropertyAndComponentInstance(componentInstance, propertyName);
	}	
}
