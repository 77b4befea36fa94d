/*
 * Creates the operation invoker registered for an operation's service type through the
 * operation-invoker extension point. The new invoker is bound to that operation before it is
 * returned.
 */
package com.adobe.flexbuilder.DCDService.extensions;

import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;

public class OperationInvokerFactory {

	private static final String EXTENSION_POINT = "com.adobe.flexbuilder.DCDService.operationInvoker"; 
	private static final String  SERVICE_TYPE = "serviceType";
	private static final String  ATTRIBUTE_NAME = "OperationInvoker";
	private static final String  CLASS = "class";
	
	public static IOperationInvoker getOperationInvoker(IFlexServiceOperation operation)
	{
		// The service type's string form must equal a registered serviceType attribute, ignoring
		// case. Otherwise null is returned.
		String serviceType = operation.getService().getServiceType().toString();
		Object object = DCRADServiceUtility.getInstance(EXTENSION_POINT,ATTRIBUTE_NAME,SERVICE_TYPE, serviceType, CLASS);

		if(object == null)
		{
			return null;
		}

		((IOperationInvoker) object).setOperation(operation);

		return ((IOperationInvoker) object);
	}
}
