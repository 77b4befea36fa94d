package com.adobe.flexbuilder.DCDService.core.generation;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceConfig;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;

import fiber.core.api.Model;
import fiber.core.api.entity.Property;
import fiber.core.api.service.Function;
import fiber.core.api.service.Parameter;
import fiber.core.api.service.Service;
import fiber.core.api.type.CollectionType;
import fiber.core.api.type.StructuredType;
import fiber.core.api.type.Type;
import fiber.tools.annotations.ClientSideValidator;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;

/**
 * This is the main class that generates that also the first point of entry from
 * the Builder to the core services generator. It generates flex entities and
 * services from the firestore model
 */
public class DCDServicesGenerator {

	/**
	 * Types are built first because every operation looks up its parameter and return types in
	 * this map. The result is keyed by service name, so a later service with the same name
	 * replaces an earlier one.
	 */
	public static HashMap<String, IFlexService> generateServices(IProject project, Model model) {
		// First to generate all the flex entities
		Map<String, IComplexType> modelEntityMap = DCDServicesGenerator.generateTypes(project, model);

		ClientSideValidator annotationValidator = (ClientSideValidator) model
				.getAnnotationValidator(ClientSideValidator.class.getCanonicalName());
		Collection<Service> modelServices = annotationValidator.getAllServices();
		HashMap<String, IFlexService> serviceMap = new HashMap<String, IFlexService>();

		for (Service modelService : modelServices) {
			String serviceType = modelService.getAnnotationItem("ServiceTypeGroup",
					"ServiceBackendType");

			// serviceType may be absent from the annotations. The factory then falls back to a
			// plain FlexService.
			IFlexService flexService = ServicesFactory.newFlexService(modelService.getName(),
					serviceType, project, model.getLocation().getPath());

			flexService.setInfoMap(modelService.getAnnotationGroups());
			flexService.setDefaultPackageName(model.getName());
			
			//gather the service specific config properties based on serviceType
			IFlexServiceConfig serviceConfig = ServicesFactory.newFlexServiceConfig(serviceType);
			// Parameters from the ServiceConfig annotation group are added on top of the config
			// that the server type supplies.
			if (modelService.getAnnotationGroup("ServiceConfig") != null) {
				Map<String,String> configProperties = modelService.getAnnotationGroup("ServiceConfig");
				for(Map.Entry<String, String> entry : configProperties.entrySet())
					serviceConfig.addParam(entry.getKey(), entry.getValue());
			}
			// The config must be set before generateOperations runs, because operations are
			// created from service.getServerType().
			flexService.setConfig(serviceConfig);


			DCDServicesGenerator.generateOperations(flexService, model, modelService,
					modelEntityMap);

			//add the service to the services map 
			serviceMap.put(flexService.getName(), flexService);
			
			//check if the modelService was implicitly generated
			if (modelService.isImplicit()) {
				// Implicit services take destination, assembler, context root and root URL from
				// the annotations of their structured type. These may be null when the annotation
				// is missing, and they are stored as they are.
				flexService.setIsImplicitService(true);
				String destination = modelService.getCorrespondingStructuredType().getAnnotationItem("ServerProperties", "Destination");
				String assembler = modelService.getCorrespondingStructuredType().getAnnotationItem("FbEntityProperties", "AssemblerClass");
				String entityName = modelService.getCorrespondingStructuredType().getName(); 
				
				flexService.setInfo("ImplicitServiceProperties", "Destination", destination); //TODO: do we need to add the destination if its not provided? what value should we add?
				flexService.setInfo("ImplicitServiceProperties", "AssemblerClass", assembler);
				flexService.setImplicitServiceEntityName(entityName);
				
				String contextRoot = modelService.getCorrespondingStructuredType().getAnnotationItem("FbEntityProperties", "contextRoot");
				String rootUrl = modelService.getCorrespondingStructuredType().getAnnotationItem("FbEntityProperties", "rootUrl");
				flexService.setInfo("ServiceConfig", "contextRoot", contextRoot);
				flexService.setInfo("ServiceConfig", "rootUrl", rootUrl);
			}
		}

		return serviceMap;
	}
	
	public static Collection<Service> getImplicitServices(Model model) {
		ClientSideValidator annotationValidator = (ClientSideValidator) model
		.getAnnotationValidator(ClientSideValidator.class.getCanonicalName());
		return annotationValidator.getImplicitServices();
	}

	/**
	 * Every structured type in the model is expected to already be an IComplexType. The type
	 * objects themselves are returned and changed here, not copies. Any other type is skipped and
	 * trips the assert only when assertions are enabled.
	 */
	public static Map<String, IComplexType> generateTypes(IProject project, Model model) {
		Map<String, IComplexType> flexTypeMap = new HashMap<String, IComplexType>();

		// Next to generate the flex service entities
		Collection<StructuredType> modelTypes = model.getStructuredTypes();
		String packageName = model.getName();
		for (StructuredType modelType : modelTypes) {
			if (modelType instanceof IComplexType) {
				IComplexType flexEntity = (IComplexType) modelType;
				flexTypeMap.put(modelType.getName(), flexEntity);
				flexEntity.setDefaultPackageName(packageName);
				flexEntity.setProject(project);
				flexEntity.setModelFileLocation(model.getLocation().getPath());
			} else {
				// this is really not expected to happend since all the structured types
				// installed by Fiber core are not used by us.. for instance buit in custom
				// data types
				assert (false);
			}
		}
		return flexTypeMap;
	}

	/**
	 * Creates a flex service operation for each function of the given service
	 */
	private static void generateOperations(IFlexService flexService, Model model,
			Service service, Map<String, IComplexType> entities) {
		Collection<Function> functions = service.getFunctions();
		for (Function function : functions) {
			IFlexServiceOperation operation = getOperation(function, flexService, entities);
			operation.setInfoMap(function.getAnnotationGroups());
			operation.loadCustomData();
			flexService.addOperation(operation);
		}
	}

	private static IFlexServiceOperation getOperation(Function function, IFlexService service,
			Map<String, IComplexType> entities) {
		// The server type is read from the service here, so it must already hold its config when
		// this runs.
		IFlexServiceOperation operation = ServicesFactory.newFlexServiceOperation(function
				.getName(), service, service.getServerType());
		operation.setInfoMap(function.getAnnotationGroups());

		// set the return type
		String returnTypeExpression = function.getReturnTypeDeclaration().getTypeExpression()
				.trim();
		setReturnType(operation, returnTypeExpression, entities);

		// add parameters
		List<Parameter> parameters = function.getParameters();
		for (Parameter parameter : parameters) {
			addInputType(operation, parameter, entities);
		}

		return operation;
	}

	private static void setReturnType(IFlexServiceOperation operation,
			String returnTypeExpression, Map<String, IComplexType> modelEntities) {
		// An array suffix is stripped before lookup: "Customer[]" becomes "Customer" with
		// isTypeArray true. Model entities are looked up first, and any other name must be a
		// primitive or the unknown type, or newSimpleType throws.
		boolean isTypeArray = returnTypeExpression
				.endsWith("[]");
		if (returnTypeExpression.equals("void")) {
			// Looks like its a void operation
			return;
		}
		String returnType = returnTypeExpression;
		if (isTypeArray) {
			returnType = returnTypeExpression.substring(0, returnTypeExpression.length()
					- "[]".length());
		}

		IDataType dataType = null;
		if (modelEntities.containsKey(returnType)) {
			dataType = modelEntities.get(returnType);
			//if add associated type entities
			IFlexService service = operation.getService();
			// Checking getTypeByName first means an entity graph is walked only the first time any
			// operation refers to it.
			if (dataType instanceof IComplexType && service.getTypeByName(returnType) == null) {
				// if we haven't added this entity yet, then add
				// it and any of its associated entities
				addAssociatedServiceEntities((IComplexType) dataType, modelEntities, service);

			}
		} else {
			dataType = ServicesFactory.newSimpleType(returnType);
		}

		operation.setReturnType(new OperationTypeInfo(returnType, isTypeArray), dataType);
	}

	private static void addInputType(IFlexServiceOperation operation, Parameter parameter,
			Map<String, IComplexType> modelEntities) {
		String name = parameter.getName().trim();
		String typeExpression = parameter.getTypeExpression().trim();
		// This uses contains, not endsWith, yet always cuts the last two characters. For "Item[]"
		// that gives "Item".
		boolean isTypeArray = typeExpression.contains("[]");
		if (isTypeArray) {
			typeExpression = typeExpression.substring(0, typeExpression.length()
					- "[]".length());
		}

		IDataType dataType = null;
		if (modelEntities.containsKey(typeExpression)) {
			dataType = modelEntities.get(typeExpression);
			//add associated type entities
			IFlexService service = operation.getService();
			if (dataType instanceof IComplexType && service.getTypeByName(typeExpression) == null) {
				// if we haven't added this entity yet, then add
				// it and any of its associated entities
				addAssociatedServiceEntities((IComplexType) dataType, modelEntities, service);

			}
		} else {
			dataType = ServicesFactory.newSimpleType(typeExpression);
		}

		// The type info records the parameter name, while the return type info records the type
		// name.
		OperationTypeInfo argInfo = new OperationTypeInfo(name, isTypeArray);
		argInfo.setInfoMap(parameter.getAnnotationGroups());
		operation.addInputType(argInfo, dataType);

	}

	/**
	 * Adds the entity to the service, then recursively adds every entity that a property refers
	 * to, directly or as a collection element. The check before each recursive call stops cycles
	 * between entities from looping. Every referenced structured type must be present in
	 * modelEntities, or getName is called on null.
	 */
	public static void addAssociatedServiceEntities(IComplexType entity,
			Map<String, IComplexType> modelEntities, IFlexService service) {
		service.addType(entity);
		Collection<Property> tempProps = entity.getDataAndDerivedProperties();
		for (Property property : tempProps) {
			// Find associated entity properties
			Type type = property.getType();
			if (type.isStructuredType()) {
				IComplexType associatedEntity = modelEntities
						.get(((StructuredType) type).getName());
				if (service.getTypeByName(associatedEntity.getName()) == null) {
					// if we haven't added this entity yet, then add
					// it and any of its associated entities
					addAssociatedServiceEntities(associatedEntity, modelEntities, service);
				}
			} else if (type instanceof CollectionType) {
				// its a collection. if the collection is of entities then add those entities
				// otherwise we only need to ensure that the field getting/setting methods are
				// generated
				// we need just the element type, for creating the typeExpression
				if (((CollectionType) type).getElementType() instanceof StructuredType) {
					Type t = ((CollectionType) type).getElementType();
					IComplexType associatedEntity = modelEntities.get(((StructuredType) t)
							.getName());
					if (service.getTypeByName(associatedEntity.getName()) == null) {
						// if we haven't added this entity yet, then add
						// it and any of its associated entities
						addAssociatedServiceEntities(associatedEntity, modelEntities, service);
					}
				}
			}
		}
	}

	/**
	 * Same walk as addAssociatedServiceEntities, but it collects into the given map instead of the
	 * service. The containsKey check is what ends the recursion on cyclic references.
	 */
	public static void addAssociatedEntities(IComplexType entity,
			Map<String, IComplexType> modelEntities, Map<String, IComplexType> associatedEntities) {
		associatedEntities.put(entity.getName(), entity);
		Collection<Property> tempProps = entity.getDataAndDerivedProperties();
		for (Property property : tempProps) {
			// Find associated entity properties
			Type type = property.getType();
			if (type.isStructuredType()) {
				IComplexType associatedEntity = modelEntities
						.get(((StructuredType) type).getName());
				if (!associatedEntities.containsKey(associatedEntity.getName())) {
					// if we haven't added this entity yet, then add
					// it and any of its associated entities
					addAssociatedEntities(associatedEntity, modelEntities, associatedEntities);
				}
			} else if (type instanceof CollectionType) {
				// its a collection. if the collection is of entities then add those entities
				// otherwise we only need to ensure that the field getting/setting methods are
				// generated
				// we need just the element type, for creating the typeExpression
				if (((CollectionType) type).getElementType() instanceof StructuredType) {
					Type t = ((CollectionType) type).getElementType();
					IComplexType associatedEntity = modelEntities.get(((StructuredType) t)
							.getName());
					if (!associatedEntities.containsKey(associatedEntity.getName())) {
						// but if we haven't added this entity yet, then add
						// it and any of its associated entities
						addAssociatedEntities(associatedEntity, modelEntities, associatedEntities);
					}
				}
			}
		}
	}
}
