/*
 * Rebuilds the first operation of an HTTP-style Flex service and infers its return type from the
 * XML that the operation yields. init records the service and its first operation.
 * createOperationsAndTypes then swaps that operation for a new GET operation that copies its URL,
 * XPath and input entities. It reads the XML from a file or fetches it over HTTP, builds an entity
 * tree and looks up the operation's XPath in that tree. The node it finds, or the root when
 * nothing matches, becomes the operation's return type and the service's only registered type.
 * rootNode and _arguments are filled as side effects of earlier steps, so the call order matters.
 */
package com.adobe.flexbuilder.services.StaticContentService.xml;

import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.HTTPFlexService;
import com.adobe.flexbuilder.DCDService.core.HTTPServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.ISimpleType;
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

/**
 * Perform introspection required to analyze the service introspection data for
 * the result of Static Content Service
 * 
 */
public class XMLServiceIntrospector implements IServiceIntrospector {
	/**
	 * Captured by init; while it is null, createOperationsAndTypes returns false and changes
	 * nothing, so init must run first.
	 */
	private HTTPServiceOperation currentHttpOperation = null;

	private IFlexService httpFlexService;

	/**
	 * Assigned by createMetaDeta; it serves as the fallback return type when the XPath lookup
	 * finds no node.
	 */
	private EntityTreeNode rootNode;

	/**
	 * Rebuilt on each createNewOperationAndAdd call with one argument per HTTP input entity, in
	 * entity order. It is sent only on the HTTP branch.
	 */
	private LinkedList<ArgumentInfo> _arguments;

	public boolean createOperationsAndTypes(IFlexService service)
			throws IntrospectionException {

		if (currentHttpOperation == null) {
			return false;
		}
		try {

			// Must precede introspection because it fills _arguments and puts the new operation
			// into the service in place of the old one.
			HTTPServiceOperation newOperation = createNewOperationAndAdd();

			String xpath = newOperation.getXPath();

			DataNode dataNode = null;
			// Clears existing types so that only the type derived below stays registered.
			service.setTypes(null);
			/**
			 * Check if the operation URL is an HTTP URL. If it is, invoke the
			 * operation. If not it is a file, so read the file
			 */
			if (!isUrl(service)) {
				// A URL that is not HTTP is treated as a file path; its content is parsed directly
				// and no arguments are sent.
				dataNode = introspect(newOperation, XMLServiceUtility.getFileContent(newOperation.getCompleteUrl())); 
				
			} else {
				dataNode = introspect(newOperation, _arguments, newOperation
						.getCompleteUrl());
			}
			// createMetaDeta also stores the tree root in rootNode, which the not-found branch
			// reads.
			EntityTreeNode entityTreeNode = XMLServiceUtility.findNode(xpath,
					createMetaDeta(dataNode));
			if (entityTreeNode != null) {
				setReturnType(entityTreeNode, newOperation, service,
						entityTreeNode.isArray());
			} else {
				// With no XPath match, the whole document becomes a single non-array return type.
				// The XPath is reset to "/" and the operation data is refreshed to match before
				// the user is warned.
				setReturnType(rootNode, newOperation, service, false);
				newOperation.setXPath("/");
				newOperation.setHTTPOperationData();

				MessageDialog.openWarning(null, Messages.getString("StaticContent.Refresh.Title"), Messages.getString(
								"StaticContent.Refresh.returnTypeNodeNotfound",
								XMLServiceUtility.getDisplayableXPath(xpath, rootNode
										.getName()), rootNode.getName()));

			}

		} catch (DataIntrospectionException e) {
			// Every checked failure is wrapped in IntrospectionException, so callers handle a
			// single exception type.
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
		return true;
	}

	/**
	 * Clears the service types again, then registers the entity only if it is complex. The return
	 * type is always set from the node name and isArray, and the operation is marked as analyzed.
	 */
	private void setReturnType(EntityTreeNode entityTreeNode,
			HTTPServiceOperation newOperation, IFlexService service,
			boolean isArray) {
		service.setTypes(null);
		IDataType entity = EntityTreeNode.createEntity(newOperation,
				entityTreeNode);
		if (entity instanceof IComplexEntityType) {
			service.addType((IComplexEntityType) entity);
		}
		newOperation.setReturnType(new OperationTypeInfo(entityTreeNode
				.getName(), isArray), entity);
		newOperation.setIsAnalyzed(true);
	}

	public void init(IFlexService service) {
		this.httpFlexService = service;
		// The service's first operation, or null when it has none.
		currentHttpOperation = getOperation();
	}

	private XMLIntrospector getXmlIntrospector() {
		// A new introspector is bound to the current service on each call.
		XMLIntrospector xmlIntrospector = new XMLIntrospector();
		xmlIntrospector.setService(httpFlexService);
		return xmlIntrospector;
	}

	public DataNode introspect(HTTPServiceOperation serviceOperation, String xml)
			throws DataIntrospectionException {
		return getXmlIntrospector().introspect(serviceOperation, xml, false);
	}

	public DataNode introspect(HTTPServiceOperation serviceOperation,
			LinkedList<ArgumentInfo> _arguments, String completeUrl)
			throws DataIntrospectionException, InvocationException,
			UnsupportedTypeException {

		// The invoker receives the arguments and nulls for the middle parameters, with the
		// complete URL passed last.
		HttpOperationInvoker httpOperationInvoker = new HttpOperationInvoker(
				serviceOperation);
		// The complete url is passed as the last argument

		DataNode dataNode = httpOperationInvoker.invoke(_arguments, null, null,
				null, null, null, completeUrl);
		
		return dataNode;

	}

	/**
	 * This method will deal with the existing http operation and frame the new
	 * operation as per the user input
	 */
	public HTTPServiceOperation createNewOperationAndAdd() {

		// Returns null when init found no operation.
		if (currentHttpOperation != null) {
			HTTPServiceOperation newOp = getNewOperation();
			newOp.setCompleteUrl(currentHttpOperation.getCompleteUrl());
			newOp.setRelativeUrl(currentHttpOperation.getRelativeUrl());
			newOp.setXPath(currentHttpOperation.getXPath());

			// generate the arguments
			_arguments = new LinkedList<ArgumentInfo>();

			for (HTTPServiceEntity ent : currentHttpOperation
					.getHTTPInputEntities()) {
				String name = ent.getName();
				String dataType = ent.getEntityType();
				// Converting the Fiber Data type to AS Data type and trying to
				// set that in the operation
				ISimpleType type = ServicesFactory
						.newSimpleType(FiberToASTypeMap
								.getFiberType(dataType));
				// Checked only when Java assertions are enabled; otherwise a null type passes
				// through.
				assert type != null;

				OperationTypeInfo inputEntityInfo = new OperationTypeInfo(name,
						false);
				// Each entity becomes both an input type on the new operation and an argument that
				// carries the entity's value.
				newOp.addInputType(inputEntityInfo, (IDataType) type);

				ArgumentInfo argumentInfo = new ArgumentInfo((IDataType) type,
						inputEntityInfo, null);
				argumentInfo.setArgumentValue(ent.getValue());
				_arguments.add(argumentInfo);
			}

			newOp.setOriginalInputParamTypes(newOp.getInputTypes());
			newOp.setOriginalInputParamNames(newOp.getInputTypes());
			newOp.setHTTPOperationData();

			// After the swap the service holds newOp, but currentHttpOperation still points to the
			// removed operation, so a repeated call copies from the same source again.
			httpFlexService.removeOperation(currentHttpOperation);
			httpFlexService.addOperation(newOp);
			return newOp;

		}
		return null;
	}

	public HTTPServiceOperation getNewOperation() {
		// Starts as a GET operation named getData with empty content and an unknown "opaque"
		// return type until setReturnType replaces it.
		HTTPServiceOperation newOp = new HTTPServiceOperation("getData",// //$NON-NLS-1$
				httpFlexService);
		newOp.setMethod(DCRADServiceUtility.HTTPMethodTypes.GET.toString());
		newOp.setContent(""); //$NON-NLS-1$

		newOp.setReturnType(
				new OperationTypeInfo("opaque", false), ServicesFactory.newUnknownType()); //$NON-NLS-1$
		newOp.setOriginalReturnType("opaque"); //$NON-NLS-1$
		return newOp;
	}

	private HTTPServiceOperation getOperation() {
		// Assumes the service is an HTTPFlexService; any other implementation fails this cast.
		List<IFlexServiceOperation> operationsList = ((HTTPFlexService) httpFlexService)
				.getOperations();
		if (operationsList != null && operationsList.size() > 0) {
			return (HTTPServiceOperation) operationsList.get(0);
		}
		return null;
	}

	private boolean isUrl(IFlexService flexService) {
		String operationUrl;
		HTTPServiceOperation operation = getOperation();
		if (operation != null) {
			operationUrl = operation.getCompleteUrl();
			return XMLServiceUtility.isHttpUrl(operationUrl);
		}
		// A service with no operation is treated as URL-based.
		return true;
	}

	private EntityTreeNode createMetaDeta(DataNode dataNode)
			throws InvalidNameException, DuplicateNodeException {
		rootNode = EntityTreeNode.createEntityTreeNode(dataNode, true, true);
		return rootNode;
	}
}
