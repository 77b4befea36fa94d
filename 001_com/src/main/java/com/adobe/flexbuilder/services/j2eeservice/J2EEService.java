/*
 * Builds Flex service models from server destinations and merges them into one set. Each
 * destination is introspected into one or more IFlexService objects, which are gathered in a map
 * keyed by service name so that services and entity types shared between destinations end up as
 * the same objects. Data-service destinations are handled before remoting ones. A destination
 * whose services or types clash with ones already gathered is skipped and its id recorded, and a
 * destination whose introspection throws has its exception stored by id. Project settings must be
 * set before createflexServices runs, and a host before either package validation method.
 */
package com.adobe.flexbuilder.services.j2eeservice;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IServiceHost;
import com.adobe.flexbuilder.DCDService.core.NameValidationUtils;
import com.adobe.flexbuilder.DCDService.core.ServiceTypeEnum;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.core.internal.TypeMergeManagerFactory;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizard;
import com.adobe.flexbuilder.services.j2eeservice.DiscoverDestinationXMLParser.DestinationInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IMessageProvider;

public class J2EEService 
{
	/**
	 * Passed to the service factory for every destination and also set as the server type on
	 * remoting services.
	 */
	private String serverType;
	private HashMap<ProjectConfigParams, String> fProjectSettings;
	private String fPackageName;
	/**
	 * Stays null until setEntityPackageName succeeds; it is still applied as the type package name
	 * to every resulting service.
	 */
	private String fEntityPackageName=null;
	private IFlexService[] fFlexServices;
	private IServiceHost fHost; 
	
	/**
	 * Replaced with a new map at the start of each createflexServices call, so it only holds
	 * failures from the latest run.
	 */
	public Map<String,Exception> destinationExceptionMap=new HashMap<String,Exception>();
	public Set<String> unableToImportDestinationIDs=new HashSet<String>();
	
	
	public J2EEService(String serverType) {
		this.serverType = serverType;
	}


	/**
	 * Builds an unnamed service for the configured project and model file and configures it by
	 * service id. It then lets the introspector create operations and types and returns every
	 * service the introspector derives. A destination whose id is neither remoting-service nor
	 * data-service gets only the root URL and context root settings.
	 */
	private IFlexService[] introspect(DestinationInfo destinationInfo) {
		
		IProject project = DCRADServiceUtility.getProject(fProjectSettings.get(ProjectConfigParams.PROJECT_NAME));
		String modelFileLocation = fProjectSettings.get(ProjectConfigParams.MODEL_FILE_LOCATION);
		IFlexService fService = ServicesFactory.newFlexService("",
				serverType, ServicesFactory.newFlexServiceConfig(serverType),
				project, modelFileLocation);
		
		if(destinationInfo.serviceInfo.getServiceId().equals("remoting-service"))
		{
			fService.setDestination(destinationInfo.destinationId);
			J2EEServiceUtil.addEndpoint(destinationInfo, fProjectSettings, fService);
			
			fService.setServiceType(ServiceTypeEnum.RemoteObject);			
			fService.setServerType(serverType);			
			fService.setInfo("ActionScriptGeneration", "Destination", destinationInfo.destinationId);
			
		}
		else if(destinationInfo.serviceInfo.getServiceId().equals("data-service"))
		{			
			fService.setServiceType(ServiceTypeEnum.LCDS);						
			fService.setIsImplicitService(true);
			J2EEServiceUtil.updateChannelSet(fService, fProjectSettings,"data-service");
			fService.setInfo("ImplicitServiceProperties", "Destination", destinationInfo.destinationId);
			fService.setInfo("ImplicitServiceProperties", "AssemblerClass", destinationInfo.destinationSource);
		}
		

		fService.setInfo("ServiceConfig", "rootUrl", fProjectSettings.get(ProjectConfigParams.SERVER_ROOT_URL));
		fService.setInfo("ServiceConfig", "contextRoot", fProjectSettings.get(ProjectConfigParams.SERVER_CONTEXT_ROOT));
		
		J2EEServiceIntrospector j2eeServiceIntrospector = new J2EEServiceIntrospector();
		j2eeServiceIntrospector.init(fService);
		j2eeServiceIntrospector.createOperationsAndTypes(fService);
		
		J2EEServiceUtil.setPackage(fService,fPackageName,fEntityPackageName);		
		return j2eeServiceIntrospector.getAllFlexServices(fService,fProjectSettings);
	}
	
	public IFlexService[] getFlexServices() {
		return fFlexServices;
	}	
	


	/**
	 * Any destination whose service id is not remoting-service is grouped with the data services.
	 */
	public IFlexService[] createflexServices(Set<DestinationInfo> destinationInfos) 
	{		
		unableToImportDestinationIDs=new HashSet<String>();
		destinationExceptionMap=new HashMap<String,Exception>();
		Set<DestinationInfo> remotingDestinationInfos=new HashSet<DestinationInfo>();
		Set<DestinationInfo> dataServiceDestinationInfos=new HashSet<DestinationInfo>();
		for(DestinationInfo destinationInfo:destinationInfos)
		{
			if(destinationInfo.serviceInfo.getServiceId().equals("remoting-service"))
				remotingDestinationInfos.add(destinationInfo);
			else
				dataServiceDestinationInfos.add(destinationInfo);
		}
		// Keyed by service name; putting a service under an existing name replaces the earlier
		// entry.
		Map<String,IFlexService> serviceMap=new HashMap<String, IFlexService>();

		// Data services go first, so remoting services can reuse the entity types that these
		// merge.
		for(DestinationInfo destinationInfo:dataServiceDestinationInfos)
		{
			IFlexService[] flexServices = new IFlexService[0];
			// A failure is recorded against the destination id and only that destination is
			// skipped.
			try{
				flexServices = introspect(destinationInfo);
			}catch(Exception e)
			{
				destinationExceptionMap.put(destinationInfo.destinationId, e);
				continue;
			}
			// A service whose name is already in the map must point to the same destination. For
			// such a service, every type sharing a name with a known entity must also map to the
			// same remote class. For example, an existing "Product" service on destination "a"
			// rejects a new "Product" on "b". Types are only checked for services whose name
			// already exists.
			boolean canAllServicesBeMerged=true;
			for(IFlexService flexService:flexServices)
					{
						String name=flexService.getName();
						if(serviceMap.containsKey(name))
						{
							IFlexService alreadyProcessedService=serviceMap.get(name);
							if(!alreadyProcessedService.getDestination().equals(flexService.getDestination()))
							{
								canAllServicesBeMerged=false;
								unableToImportDestinationIDs.add(destinationInfo.destinationId);
								break;
							}
							for(IComplexType entity:flexService.getTypes())
							{
								IComplexType alreadyProcessedEntity=getMatchedEntity(serviceMap, entity.getName());
								if(alreadyProcessedEntity!=null)
								{
									if(!alreadyProcessedEntity.getRemoteClassName().equals(entity.getRemoteClassName()))
									{
										canAllServicesBeMerged=false;
										unableToImportDestinationIDs.add(destinationInfo.destinationId);
										break;
									}
								}
							}
							if(!canAllServicesBeMerged)
								break;
						}
					}
			if(!canAllServicesBeMerged)
				continue;
			// Mergeable entities are merged into the existing one, which then replaces the new
			// type, so both services share one object. A copy of the type list is iterated while
			// replaceType runs.
			for(IFlexService flexService:flexServices)
			{
				for(IComplexType entity:flexService.getTypes().toArray(new IComplexType[0]))
				{
					IComplexType alreadyProcessedEntity=getMatchedEntity(serviceMap, entity.getName());
					if(alreadyProcessedEntity!=null)
					{
						if(TypeMergeManagerFactory.getEntityMergeManager().isMergeable(alreadyProcessedEntity, entity)){
							TypeMergeManagerFactory.getEntityMergeManager().merge(alreadyProcessedEntity, entity);
							flexService.replaceType(alreadyProcessedEntity);
						}
					}
				}
			}	
			
			// A same-named service that passed the checks replaces the earlier entry.
			for(IFlexService flexService:flexServices)
				serviceMap.put(flexService.getName(), flexService);
			
		}
		
		// Service names are not compared here because each remoting service is renamed to a unique
		// name below.
		for(DestinationInfo destinationInfo:remotingDestinationInfos)
		{
			IFlexService[] flexServices = new IFlexService[0];
			try{
				flexServices = introspect(destinationInfo);
			}catch(Exception e)
			{
				destinationExceptionMap.put(destinationInfo.destinationId, e);
				continue;
			}
			boolean canAllServicesBeMerged=true;
			//types with an already known name must map to the same remote class
			for(IFlexService flexService:flexServices)
			{
				for(IComplexType entity:flexService.getTypes())
				{
					IComplexType mergedPHEntity=getMatchedEntity(serviceMap, entity.getName());
					if(mergedPHEntity!=null)
					{
						if(!mergedPHEntity.getRemoteClassName().equals(entity.getRemoteClassName()))
						{
							unableToImportDestinationIDs.add(destinationInfo.destinationId);
							canAllServicesBeMerged=false;
							break;
						}
					}
				}
				if(!canAllServicesBeMerged)
					break;
			}	
			if(!canAllServicesBeMerged)
				continue;
			
			// Types matching a known entity are replaced with it whether or not the two are
			// mergeable; the remote class check above is the only guard.
			for(IFlexService flexService:flexServices)
			{
				for(IComplexType entity:flexService.getTypes())
				{
					IComplexType mergedPHEntity=getMatchedEntity(serviceMap, entity.getName());
					if(mergedPHEntity!=null)
						flexService.replaceType(mergedPHEntity);
				}
			}
			
			// Each entity's referring-service link is removed before the service is renamed and
			// added back after the new name is set.
			for(IFlexService flexService:flexServices)
			{
				for(IComplexType entity:flexService.getTypes())
				{
					entity.removeReferingService(flexService);
				}
				setRemotingServicename(flexService, serviceMap);
				for(IComplexType entity:flexService.getTypes())
				{
					entity.addReferringService(flexService);
				}
				// The name chosen above never equals an existing key, ignoring case, so this put
				// adds an entry rather than replacing one.
				serviceMap.put(flexService.getName(), flexService);
			}		
		}
		
		for(IFlexService flexService:serviceMap.values())
		{
			flexService.setPackageName(fPackageName);
			flexService.setTypePackageName(fEntityPackageName);
		}
		
		// Also kept for getFlexServices.
		fFlexServices = serviceMap.values().toArray(new IFlexService[0]);
		return fFlexServices;
	}


	/**
	 * Naming starts from a base derived from the service's destination, with counter 0.
	 */
	private static void setRemotingServicename(IFlexService flexService,Map<String, IFlexService> serviceMap) {
		String initial=J2EEServiceUtil.getServiceNameToPopulate(flexService.getDestination());
		setRemotingServicename(initial,0,flexService,serviceMap);
	}

	/**
	 * Tries the base name, then the base plus 1, plus 2 and so on, recursing once per rejected
	 * attempt with no upper bound. A name is rejected if this service has a type of that name, if
	 * an existing key matches it ignoring case, if any existing service has a type of that name,
	 * or if project validation throws. For example, with base "Employee" and a key "employee"
	 * already present, the service is named "Employee1".
	 */
	private static void setRemotingServicename(String initial,int i,IFlexService flexService,Map<String, IFlexService> serviceMap) 
	{
		String name=initial;
		if(i!=0)
			name=initial+i;
		if(flexService.getTypeByName(name)!=null)
		{
			setRemotingServicename(initial, i+1, flexService, serviceMap);
			return;
		}
		for(Entry<String, IFlexService> entry : serviceMap.entrySet())
		{
			IFlexService alreadyProcessedService=entry.getValue();
			if(entry.getKey().equalsIgnoreCase(name))
			{
				setRemotingServicename(initial, i+1, flexService, serviceMap);
				return;
			}
			else if(alreadyProcessedService.getTypeByName(name)!=null)
			{
				setRemotingServicename(initial, i+1, flexService, serviceMap);
				return;
			}			
		}
		try{
			validateServiceNameWithExistingServicesAndEntitiesInProject(name);	
		}catch (Exception e) {
			setRemotingServicename(initial, i+1, flexService, serviceMap);
			return;
		}
		flexService.setName(name);
	}


	/**
	 * Returns the first service type with this name in HashMap iteration order, or null when no
	 * service has one.
	 */
	private static IComplexType getMatchedEntity(Map<String, IFlexService> serviceMap, String entityName) {
		for(Entry<String, IFlexService> entry : serviceMap.entrySet())
		{
			IFlexService alreadyProcessedService=entry.getValue();
			IComplexType alreadyProcessedEntity=alreadyProcessedService.getTypeByName(entityName);
			if(alreadyProcessedEntity!=null)
				return alreadyProcessedEntity;
		}
		return null;
	}

	
	 /**
	  * Upper-cases the first character before both wizard checks, so the name must be non-empty.
	  * Callers such as setRemotingServicename treat any exception as a rejection.
	  */
	 public static void validateServiceNameWithExistingServicesAndEntitiesInProject(String serviceName) throws Exception
	 {
			serviceName = serviceName.substring(0, 1).toUpperCase() + serviceName.substring(1);
			ServiceWizard.validateServiceName(serviceName);				
			ServiceWizard.validateServiceNameforExistingServiceEntityOrKeyword(serviceName);
	 }
	
	 /**
	  * Gathers comma-separated lists of invalid entity and operation names across all services and
	  * throws a single exception naming both. It returns normally when every name is valid.
	  */
	 public void validateServiceEntitiesAndOperationsName(IFlexService[] flexServices) throws Exception
	 {
		StringBuilder invalidEntities=new StringBuilder();
		StringBuilder invalidOperations=new StringBuilder();
		for(IFlexService service:flexServices)
		{
			for(IComplexType entity:service.getTypes())
			{
				boolean isValidEntityName = NameValidationUtils.validateEntityName(entity.getName(), service.getName());
				if(!isValidEntityName)
				{
					if(invalidEntities.length() > 0){
						invalidEntities.append(",");
					}
					invalidEntities.append(entity.getName());							
				}
			}
			
			for(IFlexServiceOperation operation :service.getOperations())
			{
				if(!NameValidationUtils.validateOperationName(operation.getName()))
				{
					if(invalidOperations.length()>0)
						invalidOperations.append(",");
					invalidOperations.append(operation.getName());
				}
			}
		}
		
		String invalidEntitiesMessage="";
		String invalidOpeartionsMessage="";
		
		if(invalidEntities.length() > 0)
			invalidEntitiesMessage = Messages.getString("J2EEServicePage.InavlidEntities", invalidEntities);
		
		if(invalidOperations.length()>0)
			invalidOpeartionsMessage = Messages.getString("J2EEServicePage.InavlidOperations", invalidOperations);					
		
		if((invalidEntities.length() > 0) || (invalidOperations.length() > 0))
		{
			// Both message lines are always included; a category with no invalid names contributes
			// an empty line.
			throw new Exception (Messages.getString("J2EEServicePage.InvalidOperationEntityStartMessage")+"\n" +invalidEntitiesMessage+"\n"+invalidOpeartionsMessage);
		}
	 }
	
	public boolean validatePackageName(String packagename) 
	{
		return validatePackage(packagename, false);
	}
	
	public boolean validateEntityPackageName(String entityPackagename) {
		return validatePackage(entityPackagename, true);		
	}	
	
	/**
	 * Applies the name through the validating setter and shows either the page description or the
	 * error on the host, then sets page completion to match the returned result.
	 */
	private boolean validatePackage(String packageName, boolean forEntity)
	{
		assert (fHost != null);
		boolean complete = true;
		try {
			if (forEntity){
				setEntityPackageName(packageName);				
			} else{
				setPackageName(packageName);
			}
			complete = true;
			fHost.setMessage (Messages.getString("J2EEServicePage.description"), IMessageProvider.NONE); //$NON-NLS-1$
		} catch (Exception e) {			
			fHost.setMessage (e.getMessage(), IMessageProvider.ERROR);
			complete = false;
		}
				
		fHost.setPageComplete (complete);			

		return complete;
	}

	/**
	 * Validation runs before assignment, so an invalid name throws and leaves the previous value
	 * in place.
	 */
	public void setPackageName(String packageName)throws Exception {
		ServiceWizard.validatePackageName(packageName);
		this.fPackageName = packageName;
	}

	public void setEntityPackageName(String packageName) throws Exception{
		ServiceWizard.validatePackageName(packageName);
		this.fEntityPackageName = packageName;
	}

	public void setHost (IServiceHost host)
	{
		fHost = host;
	}


	/**
	 * Stores the map itself; introspect reads the project name, model file location, root URL and
	 * context root from it.
	 */
	public void setProjectSettings(HashMap<ProjectConfigParams, String> projectSettings) 
	{
		this.fProjectSettings = projectSettings;	
	}
	
	
}
