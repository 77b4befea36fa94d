/*
 * Runs a service operation through the subclass hook doInvoke and keeps both the raw reply and its
 * introspected DataNode for later reads. invoke clears both results, Base64-encodes
 * "user:password" pairs for basic and remote credentials, and hands them to doInvoke with the
 * arguments and URL. Unless automatic introspection is switched off, it then turns the raw reply
 * into a DataNode through DataIntrospector, using the data type the subclass supplies.
 */
package com.adobe.flexbuilder.DCDService.extensions;

import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.introspection.data.DataIntrospectionException;
import com.adobe.flexbuilder.DCDService.introspection.data.DataIntrospector;
import com.adobe.flexbuilder.DCDService.introspection.data.DataNode;
import com.adobe.flexbuilder.DCDService.introspection.data.IntrospectionDataType;

import flex.messaging.util.Base64;

import java.util.LinkedList;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractOperationInvoker implements IOperationInvoker {
	private IFlexServiceOperation _operation = null;
	private DataNode _result = null;
	private Object _rawResult = null;
	private boolean _introspectAutomatically = true;

	public AbstractOperationInvoker() {
	}

	public AbstractOperationInvoker(IFlexServiceOperation operation)
	{
		_operation = operation;
	}

	public IFlexServiceOperation getOperation() {
		return _operation;
	}

	public DataNode getResult() {
		return _result;
	}

	public String getRawResult() {
		// The raw reply may be any object, so callers get its toString form.
		if (_rawResult != null) {
			return _rawResult.toString();
		}
		
		return null;
	}
	
	public DataNode invoke(LinkedList<ArgumentInfo> arguments, Object sampleResponse) throws InvocationException, DataIntrospectionException, UnsupportedTypeException
	{
		return invoke(arguments, sampleResponse, null, null, null, null, null);
	}

	public DataNode invoke(LinkedList<ArgumentInfo> arguments, Object sampleResponse,
			String basicUsername, String basicPassword,
			String remoteUsername, String remotePassword,
			String url) throws InvocationException, DataIntrospectionException, UnsupportedTypeException
	{
		// Both results are cleared first, so a doInvoke that throws leaves no result from an
		// earlier call.
		_result = null;
		_rawResult = null;
		
		// Both credential pairs go through this one encoder, and drain is called after each encode
		// to take that pair's text.
		Base64.Encoder encoder = new Base64.Encoder(100);
		String encodedBasicAuth = null;
		String encodedRemoteAuth = null;
		
		// Only a non-empty username produces an encoded value; username "u" with a null password
		// encodes "u:null".
		if(!StringUtils.isEmpty(basicUsername)){
			String cred = basicUsername +":"+basicPassword;
			encoder.encode(cred.getBytes());
			encodedBasicAuth = encoder.drain();
		}
		
		if(!StringUtils.isEmpty(remoteUsername)){
			String cred = remoteUsername +":"+remotePassword;
			encoder.encode(cred.getBytes());
			encodedRemoteAuth = encoder.drain();
		}
		
		// Performe the call
		_rawResult = doInvoke(arguments, sampleResponse, encodedBasicAuth,
				encodedRemoteAuth, url);

		// Introspections required?
		if (isIntrospectAutomatically()) {

			// Instrospect the returned data based on the result type
			_result = introspect(_operation, false);
		}

		// This is null when automatic introspection is off, but getRawResult still returns the
		// reply.
		return _result;
	}

	public IntrospectionDataType getResultType() {
		return getIntrospectionDataType();
	}

    public DataNode introspect(IFlexServiceOperation operation,boolean invokeOnly) throws DataIntrospectionException, UnsupportedTypeException
    {
        // This overwrites _result, so a caller can introspect later after invoking with automatic
        // introspection turned off.
        _result = new DataIntrospector().introspect(operation, getIntrospectionDataType(), _rawResult, invokeOnly);
        // Multi-dimensional arrays are not supported
        if (!invokeOnly && _result != null && _result.getValue() != null && _result.getValue().endsWith("[][]"))
        {
                // _result is already assigned when this is thrown, for example for a value such as
                // "String[][]".
                throw new UnsupportedTypeException(UnsupportedTypeException.Reason.MULTI_DIMENSION_ARRAY);
        }
        return _result;
    }
	
	private boolean isIntrospectAutomatically() {
		return _introspectAutomatically;
	}

	/**
	 * Must be set before invoke to take effect for that call.
	 */
	public void setIntrospectAutomatically(boolean flag) {
		_introspectAutomatically = flag;
	}

	protected abstract IntrospectionDataType getIntrospectionDataType();

	protected abstract Object doInvoke(LinkedList<ArgumentInfo> arguments, Object sampleResponse,
			String encodedBasicAuth, String encodedRemoteAuth,
			String url) throws InvocationException;

	public void setOperation(IFlexServiceOperation flexServiceOperation) {
		_operation = flexServiceOperation;
		
	}
}
