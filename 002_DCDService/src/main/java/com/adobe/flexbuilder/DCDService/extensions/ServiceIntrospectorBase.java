package com.adobe.flexbuilder.DCDService.extensions;

import com.adobe.flexbuilder.DCDService.MessageKey;
import com.adobe.flexbuilder.DCDService.Messages;
import com.adobe.flexbuilder.DCDService.core.FlexServiceEntityUtils;
import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.InvalidNameException;
import com.adobe.flexbuilder.DCDService.core.NameValidationUtils;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.introspection.internal.xml.ArgumentType;
import com.adobe.flexbuilder.DCDService.introspection.internal.xml.OperationType;
import com.adobe.flexbuilder.DCDService.introspection.internal.xml.PropertyType;
import com.adobe.flexbuilder.DCDService.introspection.internal.xml.ServiceDescriptionType;
import com.adobe.flexbuilder.DCDService.introspection.internal.xml.TypeType;

import fiber.core.api.DefinitionFactory;
import fiber.core.api.Location;
import fiber.core.api.entity.EntityChild;

import java.io.StringReader;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.lang.WordUtils;

/**
 * Turns the introspection XML from a subclass into complex entity types and operations on the
 * service. Subclasses supply the transport, the installation checks and the map of primitive type
 * names.
 */
public abstract class ServiceIntrospectorBase implements ISecureIntrospector {
	// used for the suffix of an entity whose name matches the service name,
	// since a service and a type can't share the same name
	private static final String _TYPE = "_type";
	private IFlexService service = null;
	private static final String _UNKNOWN = "unknown"; //$NON-NLS-1$
	private final DefinitionFactory defintionFactory = ServicesFactory.definitionFactory;
	private final Location defaultLocation = ServicesFactory.defaultLocation;

	/**
	 * Initialize the introspector so that it can access the contents of the
	 * fiber service which it will create types and operations for.
	 * 
	 * @param service
	 *            The service who's introspector is being fired
	 */
	public void init(IFlexService service) {
		this.service = service;
	}

	protected IFlexService getService() {
		return service;
	}

	/**
	 * Create operations and types into the provided flex service.
	 * 
	 * @param service
	 *            The flex service to create the operations & data types for
	 * @return boolean true if the operations and types were created, false
	 *         otherwise
	 * @throws IntrospectionException
	 */
	public boolean createOperationsAndTypes(IFlexService service) throws IntrospectionException {
		String response = null;
		try {
			// introspect() turns a cancelled installation check into null, which returns false
			// below. A cancellation thrown from deeper in the call counts as success with nothing
			// created.
			response = introspect();
		} catch (IntrospectionCancelledException e) {
			return true;
		}
		if (response == null)
			return false;

		// the introspected response may have some characters before the xml
		// part, so we throw away everything up to the first <
		int gt = response.indexOf('<');
		// The check is gt > 0 rather than >= 0, so text already starting with '<' is left alone.
		// Text with no '<' at all is passed whole to JAXB, which then fails with the internal
		// error. Example: "OK\n<service...>" becomes "<service...>".
		if (gt > 0)
			response = response.substring(gt);

		// convert the xml to model objects via jaxb
		ServiceDescriptionType s = null;
		JAXBContext context = null;
		try {
			// The context is built from the package of the generated xml binding classes, so the
			// root element must be one of their types.
			context = JAXBContext.newInstance("com.adobe.flexbuilder.DCDService.introspection.internal.xml"); //$NON-NLS-1$
			Unmarshaller u = context.createUnmarshaller();
			@SuppressWarnings("unchecked")
			XMLInputFactory xif = XMLInputFactory.newInstance();
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			XMLStreamReader xsr = xif.createXMLStreamReader(new StringReader(response));
			JAXBElement<?> e = (JAXBElement) u.unmarshal(xsr);
			s = (ServiceDescriptionType) e.getValue();
		} catch (JAXBException e1) {
			throw new IntrospectionException(Messages.getString(MessageKey.INTERNAL_ERROR));
		} catch (XMLStreamException e1) {
			throw new IntrospectionException(Messages.getString(MessageKey.INTERNAL_ERROR));
		}

		// create the fiber entities from the jaxb models
		for (TypeType t : s.getTypes().getType()) {
			String entityName = getValidEntityName(t.getName());

			// Types whose name fails validation are skipped without error. Properties that refer
			// to them are made opaque further down.
			if (NameValidationUtils.validateEntityName(entityName, getService().getName())) {
				IComplexEntityType entity = ServicesFactory.newComplexEntityType(entityName, service.getProject(),
						service.getModelFileLocation());

				entity.setRemoteClassName(entityName);
				for (PropertyType p : t.getProperty()) {
					// need to double check the name since the server side may
					// send an invalid name
					try {
						// One bad property name aborts the whole introspection, but types already
						// added to the service stay there.
						FlexServiceEntityUtils.isNameValid(p.getName());
					} catch (InvalidNameException e) {
						throw new IntrospectionException(Messages.getString(
								"ServiceIntrospectorBase.InvalidPropertyName", p.getName(), entity.getOriginalName())); //$NON-NLS-1$
					}

					EntityChild child = null;
					String type = p.getType();
					// The primitive lookup uses the raw introspected name, before any
					// capitalization or array stripping.
					if (isPrimitive(type)) {
						// we can use it directly
						child = defintionFactory.newDataProperty(defaultLocation, p.getName(),
								introspectedPrimitiveToFiberPrimitive(type));
					} else if (type.equalsIgnoreCase(_UNKNOWN)) {
						// make it opaque
						child = defintionFactory.newDataProperty(defaultLocation, p.getName(), "opaque"); //$NON-NLS-1$
					} else {
						// For complex types, the "[]" is stripped before validation and added back
						// afterwards, so only the element name is validated and suffixed.
						boolean isArrayType = isArray(type);
						String propertyEntityName = type;
						if (isArrayType)
							propertyEntityName = stripOfArraySymbol(propertyEntityName);

						// need to add our suffix if the entity matches the service
						// name, because the service itself is a complex entity
						// type and the same names would conflict
						propertyEntityName = getValidEntityName(propertyEntityName);

						// A name that still fails validation becomes "opaque", and keeps its "[]"
						// if it was an array.
						if (!NameValidationUtils.validateEntityName(propertyEntityName, getService().getName())) {
							propertyEntityName = "opaque"; //$NON-NLS-1$
						}
						if (isArrayType)
							propertyEntityName = new StringBuilder(propertyEntityName).append("[]").toString(); //$NON-NLS-1$
						child = defintionFactory.newDataProperty(defaultLocation, p.getName(), propertyEntityName);
					}
					entity.addChild(child);

				}
				// done constructing the model obj, add the new entity into the
				// service
				getService().addType(entity);
			}
		}

		// create the operations from the jaxb models
		for (OperationType op : s.getOperations().getOperation()) {
			IFlexServiceOperation operation = ServicesFactory.newFlexServiceOperation(op.getName(), getService());

			String returnType = op.getReturnType();
			IDataType returnEntity = typeToEntity(returnType);
			// The array flag is kept in OperationTypeInfo, while the entity is always the element
			// type.
			operation.setReturnType(new OperationTypeInfo(returnEntity.getName(), isArray(returnType)), returnEntity);

			// original return types should be already normalized because that's
			// the key for the entities in the service
			operation.setOriginalReturnType(returnEntity.getName());

			// create operation argument types
			for (ArgumentType arg : op.getArgument()) {
				String argType = arg.getType();
				// The info carries the argument name; the type name only decides the array flag
				// and the entity.
				OperationTypeInfo inputEntityInfo = new OperationTypeInfo(arg.getName(), isArray(argType));
				IDataType inputEntity = typeToEntity(argType);
				operation.addInputType(inputEntityInfo, inputEntity);
			}

			// set the original entities for the operation
			operation.setOriginalInputParamTypes(operation.getInputTypes());

			DCRADServiceUtility.checkAndSetIsAnalyzed(operation);

			// done. add the new operation to the service
			getService().addOperation(operation);
		}
		return true;
	}

	/**
	 * The name is only capitalized, except when it equals the service name, in which case "_type"
	 * is added. Example: with service "Employee", the type "employee" becomes "Employee_type", and
	 * "order" becomes "Order".
	 */
	private String getValidEntityName(String introspectedName) {
		String capitalizedName = WordUtils.capitalize(introspectedName);
		if (capitalizedName.equals(getService().getName()))
			capitalizedName = new StringBuilder(capitalizedName).append(_TYPE).toString();
		return capitalizedName;
	}

	private boolean isPrimitive(String name) {
		return getTypeConverisonMap().containsKey(name);
	}

	/**
	 * For names found in the conversion map, the array flag comes from the mapped fiber name, not
	 * the introspected one.
	 */
	private boolean isArray(String name) {
		if (getTypeConverisonMap().containsKey(name)) {
			return getTypeConverisonMap().get(name).endsWith("[]"); //$NON-NLS-1$
		}
		return name.endsWith("[]"); //$NON-NLS-1$
	}

	/**
	 * Returns a simple type for primitives, the service's existing entity for known complex names,
	 * and otherwise the unknown type. It never returns null.
	 */
	private IDataType typeToEntity(String typeName) {
		boolean isArrayType = isArray(typeName);
		if (isPrimitive(typeName)) {
			String primitiveFiberType = introspectedPrimitiveToFiberPrimitive(typeName);
			if (isArrayType)
				primitiveFiberType = stripOfArraySymbol(primitiveFiberType);

			return ServicesFactory.newSimpleType(primitiveFiberType);
		} else {
			String entityName = typeName;
			if (isArrayType)
				entityName = stripOfArraySymbol(entityName);
			IDataType entity = getService().getTypeByName(getValidEntityName(entityName));
			if (entity != null)
				return entity;
			return createOpaqueEntity();
		}
	}

	private IDataType createOpaqueEntity() {
		return ServicesFactory.newUnknownType();
	}

	/**
	 * The caller must ensure the value ends with "[]"; otherwise the last two characters are cut
	 * anyway. Example: "Order[]" becomes "Order".
	 */
	private String stripOfArraySymbol(String value) {
		return value.substring(0, value.length() - "[]".length()); //$NON-NLS-1$
	}

	private String introspectedPrimitiveToFiberPrimitive(String name) {
		return getTypeConverisonMap().get(name);
	}

	/**
	 * installs the introspection script if it's not already installed. If the
	 * introspection is already installed, then do nothing
	 * 
	 */
	protected abstract void installIntrospector();

	/**
	 * figure out the introspection URL, make an introspection call and return
	 * the contents
	 * 
	 * @return the introspection xml as String.
	 * @throws IntrospectionException
	 */
	protected abstract String doIntrospect() throws IntrospectionException;

	protected abstract boolean addIpToIntrospector(String ip);

	/**
	 * determine if introspection is installed on the server
	 * 
	 * @return true if the introspection file is installed on the server. False
	 *         otherwise
	 */
	protected abstract boolean isInstalledOnServer();

	/**
	 * determine if the current server introspector installation is valid. this
	 * method is mainly used to determine if the data sources for the server
	 * have been modified to require a re-install of the introspection script
	 * 
	 * @return true if the current introspector is valid
	 */
	protected abstract boolean isInstallationValid();

	/**
	 * validates the current service introspection implementation.
	 * 
	 * @throws IntrospectionCancelledException
	 */
	public abstract void validateInstallation() throws IntrospectionCancelledException;

	/**
	 * gets the type conversion map for the service
	 * 
	 * @return Map<String, String> where the key is the introspected primitive
	 *         type name and the object value is the fiber primitive type name
	 */
	protected abstract Map<String, String> getTypeConverisonMap();

	/**
	 * does the service introspection on the server. This is a wrapper that
	 * ensures we have everything ready before we call doIntrospect(). Must be
	 * overriden if additional behavior is needed
	 * 
	 * @return String containing the introspection XML response from the
	 *         server, or null if the installation check was cancelled
	 * @throws IntrospectionCancelledException
	 *             if introspection was cancelled by the user
	 * @throws IntrospectionException
	 *             if there was a fatal problem preventing introspection
	 */
	public String introspect() throws IntrospectionCancelledException, IntrospectionException {
		// A cancelled check gives null, so doIntrospect() is never reached in that case.
		try {
			validateInstallation();
		} catch (IntrospectionCancelledException e) {
			return null;
		}
		return doIntrospect();
	}
}
