package com.adobe.flexbuilder.DCDService.extensions;

import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.introspection.data.DataIntrospectionException;
import com.adobe.flexbuilder.DCDService.introspection.data.DataNode;
import com.adobe.flexbuilder.DCDService.introspection.data.IntrospectionDataType;

import java.util.LinkedList;

/**
 * Interface to be implemented by the operation invokers
 * 
 * 
 */
public interface IOperationInvoker
{
	/**
	 * 
	 * Invokes the given operation and returns a set of objects representing 
	 * the result as well as arguments. Arguments <b>must</b> appear in the same order. That is,
	 * if the first argument is a replica of the input that was given, it should be the first
	 * object in the list, the second argument, the second and so on. (There is no objection
	 * to having return value in between them)
	 * 
	 * 
	 * 
	 * @param arguments arguments to be passed in to/out of the operation
	 * @param proxyStub Proxy/Stub for the operation. This is optional, if 
	 * provided the invocation code can reuse the connection established.
	 * @return Result of operation invocation as well as the updated arguments list
	 * @throws InvocationException when invocation of the operation encountered an error.
	 * @throws UnsupportedTypeException when an unsupported data type was encountered during analysis
	 */
	public DataNode invoke(LinkedList<ArgumentInfo> arguments, Object proxyStub) throws InvocationException, DataIntrospectionException, UnsupportedTypeException;

	/**
	 * Invoke operation with paging parameters if the operation is a paging operation
	 * see the {@link #invoke(LinkedList, Object)} for information on arguments and return values.
	 * 
	 * 
	 * @param arguments
	 * @param proxyStub
	 * @param index
	 * @param length
	 * @param sortOrder
	 * @param groupedColumns
	 * @param othernameFiltersAndValues
	 * @return
	 * @throws InvocationException
	 * @throws DataIntrospectionException
	 * @throws UnsupportedTypeException
	 */
	public DataNode invoke(LinkedList<ArgumentInfo> arguments, Object proxyStub, String index, String length, String sortOrder, String groupedColumns, String othernameFiltersAndValues) throws InvocationException, DataIntrospectionException, UnsupportedTypeException;

	
	/**
	 * Introspect the return and input arguments by analyzing the return value.
	 *
	 * 
	 * @param operation
	 * @param persistCompleteReturnData - data will only be persisted if true and analysis is complete and successful
	 * @return
	 * @throws DataIntrospectionException
	 * @throws UnsupportedTypeException
	 */
	public DataNode introspect(IFlexServiceOperation operation, boolean persistCompleteReturnData) throws DataIntrospectionException, UnsupportedTypeException;
	/**
	 * 
	 * Return the raw result obtained by invoking the operation, if possible. Analysis usually
	 * is performed on this data, so may not be easy for subclasses to give this back. May return null
	 * 
	 * @return
	 */
	public String getRawResult();
	
	/**
	 * 
	 * Return the result obtained by invoking the operation. The return type should be non-null
	 * 
	 * @return
	 */
	public DataNode getResult();
	
	/**
	 * Return the type of the result obtained by invoking the operation.
	 * This can be null if introspect has not been called.
	 * 
	 * @return
	 */
	public IntrospectionDataType getResultType();

	/**
	 * 
	 * Return the operation that is currently being invoked. Return null if not set
	 * 
	 * @return
	 */
	public IFlexServiceOperation getOperation();

	/**
	 * Set the operation
	 * 
	 * @param operation
	 */
	public void setOperation(IFlexServiceOperation operation);
	
	/**
	 * Set the flag to indicate if the operation should be analyzed automatically after invocation or not.
	 * @param flag
	 */
	public void setIntrospectAutomatically(boolean flag);
	}
