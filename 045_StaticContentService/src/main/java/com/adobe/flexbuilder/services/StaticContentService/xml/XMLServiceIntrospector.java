/*
 * Re-reads the XML behind an HTTP flex service and rebuilds its operation's return type from it.
 * init stores the service and caches its first operation. createOperationsAndTypes then copies
 * that operation and swaps the copy into the service. It fetches the XML from a local file or by
 * invoking the URL, turns it into an entity tree, and types the operation from the node its saved
 * XPath names. If that node is missing, it falls back to the root with a warning. Each checked
 * failure is rethrown as IntrospectionException.
 */
package com.adobe.flexbuilder.services.StaticContentService.xml;

import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.HTTPFlexService;
import com.adobe.flexbuilder.DCDService.core.HTTPServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.InvalidNameException;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.extensions.ArgumentInfo;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.DCDService.extensions.IServiceIntrospector;
import com.adobe.flexbuilder.DCDService.extensions.IntrospectionException;
import com.adobe.flexbuilder.DCDService.extensions.InvocationException;
import com.adobe.flexbuilder.DCDService.extensions.UnsupportedTypeException;
import com.adobe.flexbuilder.DCDService.internal.invokers.HttpOperationInvoker;
import com.adobe.flexbuilder.DCDService.introspection.data.DataIntrospectionException;
import com.adobe.flexbuilder.DCDService.introspection.data.DataNode;
import com.adobe.flexbuilder.DCDService.introspection.data.DuplicateNodeException;
import com.adobe.flexbuilder.DCDService.introspection.data.EntityTreeNode;
import com.adobe.flexbuilder.DCDService.introspection.data.internal.xml.XMLIntrospector;
import com.adobe.flexbuilder.DCDService.ui.utils.HTTPServiceEntity;
import com.adobe.flexbuilder.services.StaticContentService.Messages;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;

@SuppressWarnings("restriction")
public class XMLServiceIntrospector implements IServiceIntrospector {

	private IFlexService httpFlexService;
	/**
	 * Root of the last tree built by createMetaDeta; used for the fallback return type and the
	 * warning text.
	 */
	private EntityTreeNode rootNode;
	/**
	 * Filled by createNewOperationAndAdd and passed to the HTTP invoker on the URL path.
	 */
	private LinkedList<ArgumentInfo> _arguments;
	/**
	 * Set by init; while it is null, createOperationsAndTypes changes nothing and returns false.
	 */
	private HTTPServiceOperation currentHttpOperation = null;

	public boolean createOperationsAndTypes(IFlexService service)
			throws IntrospectionException {

		if(currentHttpOperation == null) {
			return false;
		}
		try {
			// Must run before the fetch, because it fills _arguments for the URL path and puts the
			// new operation into the service.
			HTTPServiceOperation newOperation = createNewOperationAndAdd();
			String xpath = newOperation.getXPath();
			DataNode dataNode = null;
			service.setTypes(null);
			// Locations that are not http URLs are read as file text and parsed; http URLs are
			// fetched by invoking the operation with _arguments.
			if (!isUrl(service)) {
				dataNode = introspect(newOperation, XMLServiceUtility
						.getFileContent(newOperation.getCompleteUrl()));
			} else {
				dataNode = introspect(newOperation, _arguments, newOperation
						.getCompleteUrl());
			}
			// createMetaDeta also stores the tree root in rootNode, which the fallback below
			// needs.
			EntityTreeNode entityTreeNode = XMLServiceUtility.findNode(xpath,
					createMetaDeta(dataNode));
			if (entityTreeNode != null) {
				setReturnType(entityTreeNode, newOperation, service,
						entityTreeNode.isArray());
			} else {
				// the node selected by the xpath is gone; fall back to the root node
				setReturnType(rootNode, newOperation, service, false);
				// The XPath is reset to the root. The warning shows the old XPath relative to the
				// root name.
				newOperation.setXPath("/");
				newOperation.setHTTPOperationData();
				MessageDialog.openWarning(null, Messages.getString("StaticContent.Refresh.Title"), Messages.getString("StaticContent.Refresh.returnTypeNodeNotfound",  XMLServiceUtility
						.getDisplayableXPath(xpath, rootNode.getName()), rootNode.getName()));

			}
			return true;
		} catch (DataIntrospectionException e) {
			throw new IntrospectionException(e);
		} catch (IOException e) {
			throw new IntrospectionException(e);
		} catch (InvocationException e) {
			throw new IntrospectionException(e);
		} catch (UnsupportedTypeException e) {
			throw new IntrospectionException(e);
		} catch (InvalidNameException e) {
			throw new IntrospectionException(e);
		} catch (DuplicateNodeException e) {
			throw new IntrospectionException(e);
		} catch (URISyntaxException e) {
			throw new IntrospectionException(e);
		}

	}

	/**
	 * The created entity becomes a service type only when it is complex. The return type is named
	 * after the node, and the operation is marked analysed.
	 */
	private void setReturnType(EntityTreeNode entityTreeNode,
			HTTPServiceOperation newOperation, IFlexService service,
			boolean isArray) {

		service.setTypes(null);
		IDataType _type = EntityTreeNode.createEntity(newOperation,
				entityTreeNode);
		if (_type instanceof IComplexEntityType) {
			service
					.addType(((IComplexEntityType) _type));
		}
		newOperation.setReturnType(new OperationTypeInfo(entityTreeNode
				.getName(), isArray), _type);
		newOperation.setIsAnalyzed(true);
	}

	public void init(IFlexService service) {
		httpFlexService = service;
		currentHttpOperation = getOperation();
	}

	private XMLIntrospector getXmlIntrospector() {
		XMLIntrospector xmlIntrospector = new XMLIntrospector();
		xmlIntrospector.setService(httpFlexService);
		return xmlIntrospector;
	}

	public DataNode introspect(HTTPServiceOperation serviceOperation,
			String xml) throws DataIntrospectionException {
		return getXmlIntrospector().introspect(serviceOperation, xml, false);
	}

	public DataNode introspect(HTTPServiceOperation serviceOperation,
			LinkedList<ArgumentInfo> _arguments, String completeUrl)
			throws DataIntrospectionException, InvocationException,
			UnsupportedTypeException {

		HttpOperationInvoker httpOperationInvoker = new HttpOperationInvoker(
				serviceOperation);
		// Only the argument list and the complete URL are passed; the other invoke arguments are
		// null.
		return httpOperationInvoker.invoke(_arguments, null, null,
				null, null, null, completeUrl);

	}
	
	/**
	 * Replaces the current operation with a fresh copy of it and collects
	 * its input arguments.
	 */
	public HTTPServiceOperation  createNewOperationAndAdd() {
		if(currentHttpOperation != null) {			
			HTTPServiceOperation newOp = getNewOperation();
			// Only the URLs and the XPath are copied. Method, content and return type come from
			// getNewOperation, and the inputs are rebuilt below.
			newOp.setCompleteUrl(currentHttpOperation.getCompleteUrl());
			newOp.setRelativeUrl(currentHttpOperation.getRelativeUrl());
			newOp.setXPath(currentHttpOperation.getXPath());
			_arguments = new LinkedList<ArgumentInfo>();
			List<HTTPServiceEntity> entities = currentHttpOperation.getHTTPInputEntities();
			for (HTTPServiceEntity ent : entities) {
				String name = ent.getName();
				String dataType = ent.getEntityType();
				// Each input entity's type name maps to a simple type. Its name becomes an input
				// of the new operation, and its stored value becomes an argument. For two
				// entities, the operation gets two inputs and _arguments gets two entries, in the
				// same order.
				IDataType entity = ServicesFactory
						.newSimpleType(FiberToASTypeMap.getFiberType(dataType));
				assert (entity != null);
				OperationTypeInfo inputEntityInfo = new OperationTypeInfo(name,
						false);
				newOp.addInputType(inputEntityInfo, entity);
				ArgumentInfo _argument = new ArgumentInfo(entity,
						inputEntityInfo, null);
				_argument.setArgumentValue(ent.getValue());
				_arguments.add(_argument);
			}

			newOp.setOriginalInputParamTypes(newOp.getInputTypes());
			newOp.setOriginalInputParamNames(newOp.getInputTypes());
			newOp.setHTTPOperationData();
			// The old operation is removed before the copy is added, so the copy takes its place
			// in the service.
			httpFlexService.removeOperation(currentHttpOperation);
			httpFlexService.addOperation(newOp);
			return newOp;
		}
		
		return null;

		
	}

	/**
	 * Starting point for the copy: a GET operation named getData with empty content and an unknown
	 * return type named opaque.
	 */
	public HTTPServiceOperation getNewOperation() {

		HTTPServiceOperation newOp = new HTTPServiceOperation("getData",
				httpFlexService);

		newOp.setMethod(DCRADServiceUtility.HTTPMethodTypes.GET.toString());

		newOp.setContent("");

		newOp.setReturnType(new OperationTypeInfo("opaque", false),
				ServicesFactory.newUnknownType());
		newOp.setOriginalReturnType("opaque");

		return newOp;
	}
	
	private HTTPServiceOperation getOperation() {
		// The cast means init needs an HTTPFlexService. Returns the first operation, or null for a
		// null or empty list.
		List<IFlexServiceOperation> operationsList = ((HTTPFlexService)httpFlexService)
		.getOperations();
		if (operationsList != null && operationsList.size() > 0) {				
			return (HTTPServiceOperation) operationsList.get(0);
		}	
		return null;
	}
	/**
	 * Judges by the complete URL of the service's first operation; with no operation it answers
	 * true and the URL path is taken.
	 */
	private boolean isUrl(IFlexService flexService) {
		HTTPServiceOperation operation = getOperation();
		if (operation != null) {
			String operationUrl = operation.getCompleteUrl();
			return XMLServiceUtility.isHttpUrl(operationUrl);
		}
		return true;
	}

	private EntityTreeNode createMetaDeta(DataNode dataNode)
			throws InvalidNameException, DuplicateNodeException {
		rootNode = EntityTreeNode.createEntityTreeNode(dataNode, true, true);
		return rootNode;
	}

}
