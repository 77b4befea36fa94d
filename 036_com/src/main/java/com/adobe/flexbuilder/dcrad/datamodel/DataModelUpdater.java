/*
 * Rebuilds a Flex project's service data model and keeps its problem markers current.
 * updateDataModel takes the project's services from the shared ServicesManager, resolves each one
 * with the resolvers registered for its server type, refreshes links in the services folder,
 * validates each service to set markers, and stores the services back. Two inner listeners start
 * the rebuild: one on server setting changes, and one on project description changes when the root
 * URL differs from the value cached for that project name.
 */
package com.adobe.flexbuilder.dcrad.datamodel;

import com.adobe.flexbuilder.DCDService.core.FlexServiceValidationContext;
import com.adobe.flexbuilder.DCDService.core.FlexServiceValidationException;
import com.adobe.flexbuilder.DCDService.core.FlexServiceValidationWarning;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.IDataModelResolver;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.ServerConfiguration;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;
import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.IServerPropertyListener;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.eclipse.core.runtime.IPath;

public class DataModelUpdater {

	private ProjectSettingsListener projectSettingsListener = new ProjectSettingsListener();
	private ServerSettingsListener serverSettingsListener = new ServerSettingsListener();
	
	
	
	public IActionScriptProjectListener getActionScriptProjectListener() {

		return projectSettingsListener;
	}

	public IServerPropertyListener getServerPropertyListener() {
		return serverSettingsListener;
	}

	/**
	 * The order matters: links and markers are computed from already-resolved services, and only
	 * then are services written back. Any exception is logged and swallowed, so a failure partway
	 * skips the later steps. Non-Flex projects and a null service collection are ignored.
	 */
	public void updateDataModel(IActionScriptProject project) {

		try {
			if (project instanceof IFlexProject) {
				IFlexProject flexProject = (IFlexProject) project;
				Collection<IFlexService> services = ServicesManager
						.getInstance().getServices(project);

				if (services != null) {

					ServerConfiguration serverConfiguration = DCRADUtility
							.getServerConfiguration(flexProject);

					// A service whose server type matches no registered resolver gets an empty
					// list and passes through unresolved.
					for (IFlexService service : services) {
						ArrayList<IDataModelResolver> resolvers = ResolverFactory
								.getResolver(service);
						for (IDataModelResolver resolver : resolvers) {
							resolver.resolve(service, serverConfiguration);
						}
					}

					new ServiceLinksUpdater().updateLinks(flexProject,
							serverConfiguration, services);
					validate(flexProject, services);
					ServicesManager.getInstance().updateServices(project,
							services.toArray(new IFlexService[] {}));

				}
			}
		} catch (Exception e) {
			DCRADPlugin.log(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Each service gets one kind of marker: OK when the context is successful, otherwise one error
	 * marker per exception, and warnings only when there are no exceptions, so a service with both
	 * shows errors alone.
	 */
	private void validate(IFlexProject flexProject,
			Collection<IFlexService> services) {
		
		if(services != null){
			ServerConfiguration serverConfiguration = DCRADUtility.getServerConfiguration(flexProject);
			
			for (IFlexService service : services) {
	
				FlexServiceValidationContext validationContext = new FlexServiceValidationContext();
				DCRADServiceUtility.validateService(service, flexProject
						.getProject(), serverConfiguration, validationContext,
						false);
				if (validationContext.isSuccessful()) {
					ServiceMarkerHandler.markOk(flexProject, service);
				} else if (validationContext.hasExceptions()) {
					ArrayList<FlexServiceValidationException> exceptions = validationContext.getExceptions();
					for (FlexServiceValidationException e : exceptions) {
						ServiceMarkerHandler.markError(flexProject, service, e
								.getLocalizedMessage());
					}
				} else if (validationContext.hasWarnings()) {
					ArrayList<FlexServiceValidationWarning> warnings = validationContext.getWarnings();
					for (FlexServiceValidationWarning e : warnings) {
						ServiceMarkerHandler.markWarning(flexProject, service, e
								.getLocalizedMessage());
					}
				}
			}
		}
	}

	/**
	 * Maps a project name to the root URL recorded at its last description-triggered rebuild;
	 * static, so shared by every updater instance.
	 */
	private static HashMap<String, String> cache = new HashMap<String, String>();

	public static void notifyProjectDelete(IActionScriptProject flexProject) {
		String projectName = flexProject.getProject().getName();
		cache.remove(projectName);
	}
	
	private class ProjectSettingsListener implements
			IActionScriptProjectListener {

		public ProjectSettingsListener(){
			
		}
		
		/* (non-Javadoc)
		 * @see com.adobe.flexbuilder.project.IActionScriptProjectListener#projectDescriptionChanged(com.adobe.flexbuilder.project.actionscript.IActionScriptProject, com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings)
		 */
		public void projectDescriptionChanged(IActionScriptProject project,
				IActionScriptProjectSettings oldSettings) {

			if (project instanceof IFlexProject) {

				IFlexProject flexProject = (IFlexProject) project;
				// A null root URL becomes an empty string so it compares equal to the default
				// returned for an uncached project.
				String currentOutputUrl = flexProject.getFlexProjectSettings().getRootURL();
				if(currentOutputUrl == null){
					currentOutputUrl = "";
				}

				String oldOutputFolderUrl = getOldOutputFolderUrl(flexProject);				
				if(oldOutputFolderUrl.equalsIgnoreCase(currentOutputUrl)){
					return;
				}
				
				updateDataModel(project);
				// Recorded after the rebuild, and recorded even if updateDataModel logged a
				// failure.
				cache.put(flexProject.getProject().getName(), currentOutputUrl);
			}
		}

		private String getOldOutputFolderUrl(IFlexProject flexProject) {
			
			if(cache.containsKey(flexProject.getProject().getName())){
				return cache.get(flexProject.getProject().getName());
			}
			return "";
		}
	}


	private class ServerSettingsListener implements IServerPropertyListener {

		public ServerSettingsListener() {

		}

		/**
		 * Rebuilds directly, without the library path upgrade done by the outer
		 * serverSettingsChanged.
		 */
		public void serverSettingsChanged(IFlexProject project,
				IFlexProjectSettings oldSettings) {
			updateDataModel(project);
		}
	}
	
	
	
	/**
	 * Upgrades library paths only when the data model location exists on disk, then rebuilds;
	 * oldSettings is not read.
	 */
	public void serverSettingsChanged(IFlexProject project,
			IFlexProjectSettings oldSettings) {

		IPath path = project.getProject().getLocation().append(
				project.getFlexProjectSettings().getDataModelLocation());
		if (path != null && new File(path.toOSString()).exists()) {
			DCRADUtility.upgradeLibPaths((FlexProjectSettings) project
					.getProjectSettings());
		}
		updateDataModel(project);
	}
	
}
