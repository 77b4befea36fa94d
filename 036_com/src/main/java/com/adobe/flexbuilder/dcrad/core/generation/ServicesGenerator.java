/*
 * Loads an FML file into a model, resolves it, then turns it into Flex services and data types for
 * a project. generate does loading and validation, throwing with the collected build output on
 * failure. generateServices builds the services, runs ActionScript generation for implicit ones,
 * loads the services into ServicesManager, and finally registers types owned by no service as
 * dangling types.
 */
package com.adobe.flexbuilder.dcrad.core.generation;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.ServicesException;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.core.generation.DCDServicesGenerator;
import com.adobe.flexbuilder.DCDService.core.persistence.ModelResolveException;
import com.adobe.flexbuilder.DCDService.core.persistence.PersistenceException;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import fiber.core.api.BuildContext;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.impl.FmlModelPersistenceFactory;
import fiber.tools.annotations.ClientSideValidator;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Generates services and types from an FML file.
 * 
 */
public class ServicesGenerator
{		
	/**
	 * Generates the datamodeling constructs from a given FlexServiceFile (FML file).
	 * @param fml
	 * @param properties 
	 * @param project 
	 * @throws InvalidFMLException
	 * @throws ModelResolveException
	 */
	public static void generate(File fml, File properties, IActionScriptProject project) 	
		throws InvalidFMLException, ModelResolveException
	{
		// All build output from loading and resolving goes to this writer, so a failure can carry
		// the full text as the cause of the thrown exception.
		StringWriter writer = new StringWriter();
        BuildContext buildContext = ServicesFactory.getBuildContext(writer);
		Model model = new FmlModelPersistenceFactory().
			newModelLoader(ServicesFactory.definitionFactory).loadModel(fml, buildContext, false);
		// A null model means the file could not be loaded; resolve failures below use the same
		// message key, and only the exception type differs.
		if (model == null)
		{
			throw new InvalidFMLException(Messages.getString("ServiceGenerator.invalidFml"), new Throwable(writer.toString())); //$NON-NLS-1$			
		}		
		ClientSideValidator clientSideValidator = new ClientSideValidator();
		model.registerAnnotationValidator(clientSideValidator);			
		boolean resolve = model.resolve(buildContext);
		if (resolve == false)
		{
			throw new ModelResolveException(Messages.getString("ServiceGenerator.invalidFml"), new Throwable(writer.toString())); //$NON-NLS-1$					
		}
		generateServices(model, project);
	}	
		
	private static void generateServices(Model model, IActionScriptProject project) 
	{		
		// Services are keyed by name, and this map is used to pick implicit services, to load into
		// ServicesManager and to find which types already belong to a service.
		HashMap<String, IFlexService> services = DCDServicesGenerator.generateServices(project.getProject(), model);		

		// get created ASVOs for implicit entities
		Collection<Service> implicitFmlServices = DCDServicesGenerator.getImplicitServices(model);
		List<IFlexService> implicitFlexServices = new ArrayList<IFlexService>();
		
		for(Service fmlService : implicitFmlServices)
		{
			// Implicit services with no generated service of the same name are skipped, so the
			// list holds only services present in both.
			if (services.containsKey(fmlService.getName()))
			{
				IFlexService flexService = services.get(fmlService.getName());
				implicitFlexServices.add(flexService);				
			}
		}
		
		// Failures in generation and in loading are only logged, so later steps still run.
		if (!implicitFlexServices.isEmpty())
		{
			try
			{
				IFlexService[] implicitFlexVoArray = implicitFlexServices.toArray(new IFlexService[implicitFlexServices.size()]);
				new ASVOGenerator().generate(model, implicitFlexVoArray, project);
			}
			catch (Exception e)
			{
				DCRADPlugin.log(e.getLocalizedMessage(), e);
			}
		}		
		try
		{
			ServicesManager.getInstance().load(services.values(), project);
		}
		catch (ServicesException e)
		{
			DCRADPlugin.log(e.getLocalizedMessage(), e);
		}
		catch (PersistenceException e)
		{
			DCRADPlugin.log(e.getLocalizedMessage(), e);
		}		
		
		Map<String, IComplexType> entities = DCDServicesGenerator.generateTypes(project.getProject(), model);

		// entities not associated with any loaded service
		Map<String, IComplexType> danglingEntities = new HashMap<String, IComplexType>(entities); 
		for (IFlexService flexService : services.values())
		{			
			for (IComplexType entity : flexService.getTypes())
			{
				danglingEntities.remove(entity.getName());
			}			
		}
		
		Collection<IComplexType> danglingEntitiesSet = new HashSet<IComplexType>();
		// to avoid concurrent modification exception
		for (IComplexType entity : danglingEntities.values())
		{
			danglingEntitiesSet.add(entity);
		}
		

		// Each dangling type is passed with the full type map and the dangling map; the dangling
		// map as it stands after this loop is what gets loaded.
		for (IComplexType entity : danglingEntitiesSet)
		{
			DCDServicesGenerator.addAssociatedEntities(entity, entities, danglingEntities);
		}
		// Dangling types are loaded after the services.
		ServicesManager.getInstance().loadDanglingTypes(project, danglingEntities.values());
	}
}
