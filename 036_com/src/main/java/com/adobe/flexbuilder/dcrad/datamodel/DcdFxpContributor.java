/*
 * Bridges FXP project import and export to the DCD import/export extensions. For each callback it
 * gathers contributors by collecting the distinct server types of the project's services from
 * ServicesManager and instantiating every exportImport extension whose serverType attribute
 * matches one. Import success hands contributors a server configuration built from project
 * settings, then refreshes library paths and the data model; the export and packaging callbacks
 * pass the project and, for packaging, its output folder. Projects that are not Flex projects are
 * ignored, and shouldPackage then allows everything.
 */
package com.adobe.flexbuilder.dcrad.datamodel;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.ServerConfiguration;
import com.adobe.flexbuilder.DCDService.importexport.IDCDImportExportExtension;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.fxp.IImportExportContributor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class DcdFxpContributor implements IImportExportContributor {

	private static final String RESOLVER_EXTENSION_POINT = "com.adobe.flexbuilder.DCDService.exportImport";
	private static final String RESOLVER_CLASS = "class";
	private static final String RESOLVER = "exportImport";
	private static final String SERVERTYPE = "serverType";

	public void notifyImportSuccess(IActionScriptProject project) {

		if(project instanceof IFlexProject){
			DataModelUpdater dataModelUpdater = new DataModelUpdater();
			ArrayList<IDCDImportExportExtension> contributors = getContributors((IFlexProject)project);
			for (IDCDImportExportExtension contributor : contributors) {
				contributor.notifyImportSuccess(project.getProject(), getServerConfiguration(project) );
			}		
			// Runs after every contributor has handled the import so the rebuild sees their
			// results; null is passed as old settings because the outer serverSettingsChanged does
			// not read it.
			dataModelUpdater.serverSettingsChanged((IFlexProject) project, null);
		}
	}

	public void packageAdditionalResources(IActionScriptProject actionScriptProject) {

		if(actionScriptProject instanceof IFlexProject){
			IFlexProject flexProject = (IFlexProject) actionScriptProject;
			ArrayList<IDCDImportExportExtension> contributors = getContributors((IFlexProject)actionScriptProject);
			IContainer outputFolder = flexProject.getOutputContainer();
			for (IDCDImportExportExtension contributor : contributors) {
				contributor.packageAdditionalResources(flexProject.getProject(), outputFolder);
			}		
		}
	}

	/**
	 * Any single contributor can veto packaging a resource; with no contributors, or for a
	 * non-Flex project, the answer is true.
	 */
	public boolean shouldPackage(IActionScriptProject actionScriptProject,
			IResource resource) {
		if(actionScriptProject instanceof IFlexProject){
			ArrayList<IDCDImportExportExtension> contributors = getContributors((IFlexProject)actionScriptProject);
			for (IDCDImportExportExtension contributor : contributors) {
				boolean shouldPackgae = contributor.shouldPackage(resource);
				if(!shouldPackgae){
					return false;
				}
			}		
		}
		return true;
	}

	public void notifyExportSuccess(IActionScriptProject actionScriptProject) {

		if(actionScriptProject instanceof IFlexProject){
			IFlexProject flexProject = (IFlexProject) actionScriptProject;
			ArrayList<IDCDImportExportExtension> contributors = getContributors((IFlexProject)actionScriptProject);
			for (IDCDImportExportExtension contributor : contributors) {
				contributor.notifyFxpExportSuccess(flexProject.getProject());
			}		
		}
	}
	
	/**
	 * Copies context root, server root, root URL, absolute output folder path, the services
	 * compiler arguments flag and the AIR flag from the project settings; null for non-Flex
	 * projects, though callers here pass only Flex projects.
	 */
	private ServerConfiguration getServerConfiguration(IActionScriptProject project){

		if(project instanceof IFlexProject){
			IFlexProject flexProject = (IFlexProject) project;
			ServerConfiguration serverConfiguration = new ServerConfiguration();
			serverConfiguration.setServerContextRoot(flexProject.getFlexProjectSettings().getServerContextRoot());
			serverConfiguration.setServerRoot(flexProject.getFlexProjectSettings().getServerRoot());
			serverConfiguration.setServerRootURL(flexProject.getFlexProjectSettings().getServerRootURL());
			serverConfiguration.setAbsoluteOutputFolder(flexProject.getFlexProjectSettings().getAbsoluteOutputFolder().toFile().getAbsolutePath());
			serverConfiguration.setServicesCompilerArguments(flexProject.getFlexProjectSettings().hasServicesCompilerArguments());
			serverConfiguration.setIsAir(flexProject.getFlexProjectSettings().useAIRConfig());
			return serverConfiguration;
		}
		return null;
	}
	
	/**
	 * Contributors are created anew on each call, so extension instances keep no state between
	 * callbacks. The serverType attribute is matched ignoring case, and an element lacking it
	 * never matches. An instantiation failure is logged and that element skipped.
	 */
	private ArrayList<IDCDImportExportExtension> getContributorsForserver(String serverType) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = registry
				.getConfigurationElementsFor(RESOLVER_EXTENSION_POINT);

		ArrayList<IDCDImportExportExtension> resolvers = new ArrayList<IDCDImportExportExtension>();

		for (int j = 0; j < elements.length; j++) {

			if (elements[j].getName().equals(RESOLVER)) {
				try {
					IConfigurationElement element = elements[j];
					String extensionRegisteredTypes = element.getAttribute(SERVERTYPE);
					if (serverType.equalsIgnoreCase(extensionRegisteredTypes)) {
						IDCDImportExportExtension dataModelResolver = (IDCDImportExportExtension) element
								.createExecutableExtension(RESOLVER_CLASS);
						resolvers.add(dataModelResolver);
					}
				} catch (Exception e) {
					DCRADPlugin.log(e.getLocalizedMessage(), e);
				}
			}
		}
		return resolvers;
	}

	/**
	 * The HashSet makes several services of one type yield one set of contributors. It compares
	 * case-sensitively, so services typed php and PHP give two entries that match the same
	 * extensions. Null types are skipped, and a null service collection gives an empty list.
	 */
	private ArrayList<IDCDImportExportExtension> getContributors(IFlexProject flexProject) {
		
		ArrayList<IDCDImportExportExtension> result = new ArrayList<IDCDImportExportExtension>();
		Collection<IFlexService> services = ServicesManager
		.getInstance().getServices(flexProject);
		
		if(services != null){
			
			HashSet<String> serverTypes = new HashSet<String>();
			
			Iterator<IFlexService> itr = services.iterator();
			while(itr.hasNext()){
				IFlexService flexService = itr.next();
				if(!serverTypes.contains(flexService.getServerType())){
					serverTypes.add(flexService.getServerType());
				}
			}
			
			Iterator<String> typesItr = serverTypes.iterator();
			while(typesItr.hasNext()){
				String serverType = typesItr.next();
				if(serverType != null ){
					ArrayList<IDCDImportExportExtension>  temp= getContributorsForserver(serverType);
					result.addAll(temp);
				}
			}
			return result;
		}
		return result;
	}
	
	
}
