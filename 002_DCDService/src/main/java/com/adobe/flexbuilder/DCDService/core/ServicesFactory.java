/*
 * Builds the service-model objects (services, operations, configs and entity, view, primitive and
 * unknown types) through static methods, and holds shared static state: a definition factory, a
 * default location and an optional build context, which setFactoryLocationAndContext replaces
 * together. Overloads that take a server-type string first ask ExtensionManager for an
 * extension-supplied instance. When that lookup returns null, they fall back to the plain
 * overload. Either way the caller's name, project and model file location are then set on the
 * result.
 */
package com.adobe.flexbuilder.DCDService.core;

import com.adobe.flexbuilder.DCDService.core.internal.ComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.internal.ComplexViewType;
import com.adobe.flexbuilder.DCDService.core.internal.ExtensionManager;
import com.adobe.flexbuilder.DCDService.core.internal.FlexServiceConfig;
import com.adobe.flexbuilder.DCDService.core.internal.PrimitiveTypes;
import com.adobe.flexbuilder.DCDService.core.internal.UnknownType;

import fiber.core.api.BuildContext;
import fiber.core.api.DefinitionFactory;
import fiber.core.api.Location;
import fiber.core.impl.BuildContextImpl;
import fiber.core.impl.LocationImpl;

import java.io.Writer;

import org.eclipse.core.resources.IProject;

/**
 * This class works as an abstract factory for creating all the entities that
 * make up a flex service
 * 
 */
public class ServicesFactory {

	/**
	 * Public and mutable; holds a DCDDefinitionFactory until setFactoryLocationAndContext swaps
	 * it.
	 */
	public static DefinitionFactory definitionFactory = new DCDDefinitionFactory();
	public static Location defaultLocation = new LocationImpl("");
	/**
	 * While this stays null, getBuildContext creates a new context on every call instead of
	 * sharing one.
	 */
	private static BuildContext buildContext = null;

	/**
	 * All three shared fields are overwritten at once, so passing a null buildContext restores
	 * per-call context creation.
	 */
	public static void setFactoryLocationAndContext(DefinitionFactory definitionFactory,
			Location loc, BuildContext buildContext) {
		ServicesFactory.definitionFactory = definitionFactory;
		ServicesFactory.defaultLocation = loc;
		ServicesFactory.buildContext = buildContext;
	}
	
	/**
	 * A context installed through setFactoryLocationAndContext wins and logOutput is then ignored;
	 * otherwise a fresh BuildContextImpl is built, logging to logOutput (with 0 as second
	 * argument) when one is given.
	 */
	public static BuildContext getBuildContext(Writer logOutput) {
		if(ServicesFactory.buildContext != null)
			return ServicesFactory.buildContext;
		if(logOutput == null)
			return new BuildContextImpl();
		else
			return new BuildContextImpl(logOutput, 0);
	}

	public static IFlexService newFlexService(String serviceName,
			IProject project, String modelFileLocation) {
		IFlexService flexService = new FlexService(serviceName);
		flexService.setProject(project);
		flexService.setModelFileLocation(modelFileLocation);
		return flexService;
	}

	public static IFlexService newFlexService(String serviceName,
			String serverTypeExtension, IProject project,
			String modelFileLocation) {
		ExtensionManager extensionMgr = ExtensionManager.getInstance();
		IFlexService flexService = extensionMgr
				.getServiceForExtensionType(serverTypeExtension);
		// A null result means no extension service is registered for this server type, so the
		// plain FlexService overload is used instead.
		if (flexService != null) {
			flexService.setName(serviceName);
			flexService.setProject(project);
			flexService.setModelFileLocation(modelFileLocation);
			return flexService;
		} else
			return newFlexService(serviceName, project, modelFileLocation);
	}

	public static IFlexService newFlexService(String serviceName,
			IFlexServiceConfig config, IProject project, String modelFileLocation) {
		IFlexService flexService = new FlexService(serviceName, config);
		flexService.setProject(project);
		flexService.setModelFileLocation(modelFileLocation);
		return flexService;
	}
	
	/**
	 * Same lookup as the three-argument variant, except that the config is applied with setConfig
	 * on an extension service but passed to the FlexService constructor on the fallback path.
	 */
	public static IFlexService newFlexService(String serviceName,
			String serverTypeExtension, IFlexServiceConfig config,
			IProject project, String modelFileLocation) {
		ExtensionManager extensionMgr = ExtensionManager.getInstance();
		IFlexService flexService = extensionMgr
				.getServiceForExtensionType(serverTypeExtension);
		if (flexService != null) {
			flexService.setName(serviceName);
			flexService.setConfig(config);
			flexService.setProject(project);
			flexService.setModelFileLocation(modelFileLocation);
			return flexService;
		} else
			return newFlexService(serviceName, config, project, modelFileLocation);
	}

	public static IComplexEntityType newComplexEntityType(String name,
			IProject project, String modelFileLocation) {
		// The original name starts out equal to the given name; the view and persistent-entity
		// variants below do the same.
		IComplexEntityType entityType = new ComplexEntityType(name);
		entityType.setOriginalName(name);
		entityType.setProject(project);
		entityType.setModelFileLocation(modelFileLocation);
		return entityType;
	}

	/**
	 * Creates a new entity with the given name and persistent state
	 * 
	 * @param name
	 * @param isPersistent
	 */
	public static IComplexEntityType newComplexEntityType(String name,
			boolean isPersistent, IProject project, String modelFileLocation) {
		IComplexEntityType entityType = new ComplexEntityType(name, isPersistent);
		entityType.setOriginalName(name);
		entityType.setProject(project);
		entityType.setModelFileLocation(modelFileLocation);
		return entityType;
	}

	/**
	 * Creates a new view with the given name and DAL query
	 * 
	 * @param name
	 * @param query
	 */
	public static IComplexViewType newComplexViewType(String name, String query,
			IProject project, String modelFileLocation) {
		IComplexViewType viewType = new ComplexViewType(name, query);
		viewType.setOriginalName(name);
		viewType.setProject(project);
		viewType.setModelFileLocation(modelFileLocation);
		return viewType;
	}

	/**
	 * Despite the name, no object is created: every call returns the same UnknownType.instance.
	 */
	public static IUnknownType newUnknownType() {
		return UnknownType.instance;
	}

	/**
	 * Creates a new primitive flex services entity with the specified
	 * firestore primitive type
	 * 
	 * @param primitiveType
	 */
	public static IPrimitiveType newPrimitiveType(String primitiveType) {
		// Only names listed by FiberTypes are accepted; unlike newSimpleType, the unknown type's
		// name is rejected here with a RuntimeException.
		if (!FiberTypes.getTypes().contains(primitiveType)) {
			throw new RuntimeException(primitiveType + ": is not a defined primitive type");
		}
		return PrimitiveTypes.getPrimitiveFlexServiceEntity(primitiveType);
	}

	public static ISimpleType newSimpleType(String primitiveType) {
		// Checks run in order: a FiberTypes name yields the primitive entity, the unknown type's
		// own name yields the shared UnknownType.instance, and any other string throws
		// RuntimeException.
		if (FiberTypes.getTypes().contains(primitiveType)) {
			return PrimitiveTypes.getPrimitiveFlexServiceEntity(primitiveType);
		} else if (primitiveType.equals(UnknownType.instance.getName())) {
			return UnknownType.instance;
		} else {
			throw new RuntimeException(primitiveType + ": is not a defined simple type");
		}
	}


	public static IFlexServiceOperation newFlexServiceOperation(String name,
			IFlexService service) {
		return new FlexServiceOperation(name, service);
	}

	public static IFlexServiceOperation newFlexServiceOperation(String name,
			IFlexService service, String serverTypeExtension) {
		ExtensionManager extensionMgr = ExtensionManager.getInstance();
		// DCDServicesGenerator passes service.getServerType() here, so operations follow the same
		// extension choice as their service; a null lookup falls back to a plain
		// FlexServiceOperation.
		IFlexServiceOperation serviceOperation = extensionMgr
				.getServiceOperationForExtensionType(serverTypeExtension);
		if (serviceOperation != null) {
			serviceOperation.setName(name);
			serviceOperation.setService(service);
			return serviceOperation;
		} else
			return newFlexServiceOperation(name, service);
	}

	public static IFlexServiceOperation newHTTPServiceOperation(String name,
			IFlexService service) {
		return new HTTPServiceOperation(name, service);
	}
	
	/**
	 * This path does not consult ExtensionManager and returns the concrete HTTPFlexService type
	 * rather than IFlexService.
	 */
	public static HTTPFlexService newHTTPFlexService(String serviceName,
			IProject project, String modelFileLocation) {
		HTTPFlexService flexService = new HTTPFlexService(serviceName);
		flexService.setProject(project);
		flexService.setModelFileLocation(modelFileLocation);
		return flexService;
	}
	
	public static IFlexServiceConfig newFlexServiceConfig() {
		return new FlexServiceConfig();
	}

	public static IFlexServiceConfig newFlexServiceConfig(String serverType) {
		ExtensionManager extMgr = ExtensionManager.getInstance();
		// An extension-supplied config is returned unchanged; when none exists for serverType, an
		// empty FlexServiceConfig is created, to which callers such as generateServices then add
		// parameters.
		IFlexServiceConfig config = extMgr.getServiceConfigForExtensionType(serverType);
		if(config != null)
			return config;
		else
			return newFlexServiceConfig();
	}
}
