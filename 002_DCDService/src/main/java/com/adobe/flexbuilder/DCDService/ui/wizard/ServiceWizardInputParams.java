/*
 * Holds the inputs the service wizard starts from: project properties, existing services, an
 * entity map keyed by name, the services folder and help IDs. One constructor takes all of these
 * ready-made and marks the instance as called from Flex Builder. The other constructor builds
 * entities and services itself from a model file, and leaves the services folder null and
 * isCalledFromFB false. The getters return the stored references directly, so changes made through
 * them affect this object's state.
 */
package com.adobe.flexbuilder.DCDService.ui.wizard;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.core.generation.DCDServicesGenerator;
import com.adobe.flexbuilder.DCDService.core.persistence.DataServicePersistenceManager;
import com.adobe.flexbuilder.DCDService.core.persistence.PersistenceException;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;

import fiber.core.api.BuildContext;
import fiber.core.api.DefinitionFactory;
import fiber.core.api.Location;
import fiber.core.api.Model;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;

/**
 * 	 Params Class to initialize DC Wizard Params				
 *  {@link com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizard#ServiceWizard}
 *	 @see ServiceWizard
 */
public class ServiceWizardInputParams 
{
	public static final String SERVICES_FOLDER = "services";
	/**
	 * Keys for the helpIDs map; the icon page's help ID is the only key.
	 */
	public	enum ServiceWizardHelpID {SERVICESWIZARD_ICONPAGE}
	
	private boolean inFB = false;
	private HashMap< ProjectConfigParams, String > projectProperties;
	private Map< String, IComplexType > entityMap;
	private Collection< IFlexService > services;
	private	IFolder servicesFolder;
	private HashMap< ServiceWizardHelpID , String >	helpIDs; 
	
	/**
	 * Invoked from Flex Builder
	 * 
	 * @param projectProperties
	 * @param services
	 * @param entityMap
	 * @param servicesFolder
	 * @param helpIDs
	 */
	public ServiceWizardInputParams( 
									HashMap< ProjectConfigParams, String > projectProperties,
									Collection< IFlexService > services,
									Map< String, IComplexType > entityMap,
									IFolder servicesFolder,
									HashMap< ServiceWizardHelpID , String >	helpIDs 
									)
	{
		this.projectProperties = projectProperties;
		this.entityMap = entityMap;
		this.services = services;
		this.servicesFolder = servicesFolder;
		this.helpIDs = helpIDs;
	
		// Only this constructor sets inFB, so isCalledFromFB is true only for instances built with
		// ready-made data.
		inFB = true;
	}
	
	/**
	 * Loads the model from the given fml file and generates its types and services
	 * 
	 * @param projectProperties
	 * @param fmlFile
	 * @param definitionFactory
	 * @param buildContext
	 * @param location
	 * @param helpIDs
	 */
	public ServiceWizardInputParams(
									HashMap< ProjectConfigParams, String > projectProperties,
									String fmlFile,
									DefinitionFactory definitionFactory,
									BuildContext buildContext,
									Location location,
									HashMap< ServiceWizardHelpID , String >	helpIDs
									) throws PersistenceException
	{
		// The services factory receives the definition factory, location and build context before
		// the model is loaded and anything is generated.
		ServicesFactory.setFactoryLocationAndContext(
														definitionFactory,
														location,
														buildContext
													);
		
		Model model = DataServicePersistenceManager.loadModel( new File( fmlFile ) );
		// The project is looked up by the PROJECT_NAME entry of the supplied properties.
		IProject project = DCRADServiceUtility.getProject(projectProperties.get( ProjectConfigParams.PROJECT_NAME ));
		entityMap = DCDServicesGenerator.generateTypes( project, model );
		// services is the values view of the map the generator returns, so the map's keys are not
		// kept.
		services = DCDServicesGenerator.generateServices( 
				project, 
				model
			).values();
		
		// Writes into the caller's map rather than a copy, setting the server type to the empty
		// string that marks no data services server.
		projectProperties.put( ProjectConfigParams.DCDSERVER_TYPE, "" );
		this.projectProperties = projectProperties;
		this.helpIDs = helpIDs;
	}

	public boolean isCalledFromFB()
	{
		return inFB;
	}
	
	public Map< String, IComplexType > getEntityMap()
	{
		return entityMap;
	}
	
	public Collection< IFlexService > getServices()
	{
		return services;
	}

	public HashMap< ProjectConfigParams, String > getProjectProperties()
	{
		return projectProperties;
	}

	public IFolder getServicesFolder()
	{
		return servicesFolder;
	}

	public HashMap< ServiceWizardHelpID, String > getHelpIDs()
	{
		return helpIDs;
	}
}
