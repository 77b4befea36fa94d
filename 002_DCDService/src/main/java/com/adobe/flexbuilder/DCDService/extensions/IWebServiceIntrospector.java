package com.adobe.flexbuilder.DCDService.extensions;

import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;

import java.util.List;
import java.util.Map;

import javax.wsdl.WSDLException;

/**
 * Interface that is implemented by custom Service Introspectors
 * representing Web Services.
 *
 * 
 */
public interface IWebServiceIntrospector extends IServiceIntrospector 
{
	/**
	 * This function is exposed to the generic introspector to perform
	 * the actual introspection of the Web Service.
	 * It will not perform any operation-related filtering but instead will pass
	 * back a map of operations and their namespaces. 
	 * 
	 * @param path
	 * @return Map Map of operation name to Service Namespace Array
	 * @throws WSDLException if wsdl cannot be parsed (only WSDL introspection)
	 */
	public Map<String, List<String>> introspect(String path) throws WSDLException;
	
	/**
	 * Returns the list of all duplicate operations 
	 * representing those operations which 
	 * differ only by their signatures in the service.
	 * 
	 * @return List
	 */
	public List<IFlexServiceOperation> getDuplicateOperations();
	
	/**
	 * Returns all the operations contained in the service
	 * 
	 */
	public List<IFlexServiceOperation> getAllOperationSignatures();
	
		/**
		 * Sets which operations the introspector keeps, chosen from those it reported.
		 */
		public void setSelectedOperations(List<IFlexServiceOperation> operations);
}
