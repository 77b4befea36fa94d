/*
 * Wraps an HTTP flex service for an XML source together with a local list of HTTP operations. One
 * constructor creates a service named "new" for a project and model file, set up as an XML
 * HTTPMultiService, with an empty list. The other wraps an existing service and copies its
 * operations into the list.
 */
package com.adobe.flexbuilder.services.StaticContentService.xml;

import com.adobe.flexbuilder.DCDService.core.HTTPFlexService;
import com.adobe.flexbuilder.DCDService.core.HTTPServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceConfig;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.ServiceTypeEnum;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

@SuppressWarnings("restriction")
public class XMLServiceModel {
	
	/**
	 * addOperation and removeAllOperations change only this list, not fService.
	 */
	private ArrayList<HTTPServiceOperation> httpServiceOperations;

	private HTTPFlexService fService;

	private static final String DEFAULT_OPERATION = "getData";
	
	
	public XMLServiceModel(IProject project, String modelFileLocation) {

		this.fService = ServicesFactory
		.newHTTPFlexService("new", project,
				modelFileLocation);

		IFlexServiceConfig config = ServicesFactory.newFlexServiceConfig();
		fService.setConfig(config);
		fService.setServerType("XML");
		fService.setServiceType(ServiceTypeEnum.HTTPMultiService);
		
		httpServiceOperations = new ArrayList<HTTPServiceOperation>();
	}
	
	public XMLServiceModel(IFlexService flexService) {
		
		// The service must be an HTTPFlexService and each operation an HTTPServiceOperation,
		// otherwise a ClassCastException is thrown.
		this.fService = (HTTPFlexService) flexService;
		httpServiceOperations = new ArrayList<HTTPServiceOperation>();
	
		List<IFlexServiceOperation> operationsList = fService.getOperations();
			
			for (IFlexServiceOperation flexOperation : operationsList) {
				httpServiceOperations.add((HTTPServiceOperation)flexOperation);
			
		}
	}
	

	public IFlexService getFlexService() {

		return fService;
	}

	/**
	 * The new operation is bound to fService but is not added to the local list.
	 */
	public HTTPServiceOperation getNewOperation() {
		assert (fService != null);
		HTTPServiceOperation newOp = new HTTPServiceOperation(DEFAULT_OPERATION,
				fService);

		newOp.setMethod(DCRADServiceUtility.HTTPMethodTypes.GET.toString());

		newOp.setContent("");

		newOp.setReturnType(new OperationTypeInfo("opaque", false),
				ServicesFactory.newUnknownType());
		newOp.setOriginalReturnType("opaque");

		return newOp;
	}

	public List<HTTPServiceOperation> getOperations() {
		return httpServiceOperations;
	}
	
	public void addOperation(HTTPServiceOperation newOp) {
		httpServiceOperations.add(newOp);
	}
	
	public void removeAllOperations() {
		// Calling removeAll with the list itself empties it.
		httpServiceOperations.removeAll(httpServiceOperations);
	}
	
	public String getServiceName() {
		return fService.getName();
	}
	
	/**
	 * Reads fService's operations, not the local list, and returns the first one or null when
	 * there are none.
	 */
	public HTTPServiceOperation getOperation() {
		List<IFlexServiceOperation> operationsList = fService
				.getOperations();
		if (operationsList != null && operationsList.size() > 0) {				
			return (HTTPServiceOperation) operationsList.get(0);
		}	
		return null;
	}	
}
