/*
 * Creates linked files in a Flex project's services folder that point at each service's
 * server-side source. updateLinks makes sure the folder exists, then passes each service's
 * configuration parameters to updateLink, which picks a location key by server type and, when the
 * key is present, links the file named by LINKED_FILE to the resolved location.
 */
package com.adobe.flexbuilder.dcrad.datamodel;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.ServerConfiguration;
import com.adobe.flexbuilder.DCDService.extensions.DCRADPathResolverUtility;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.project.IFlexProject;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

public class ServiceLinksUpdater {

	private static final String PHP_LOCATION = "PHP_LOCATION";
	private static final String CFC_LOCATION = "CFC_LOCATION";
	private static final String LINKEDFILE = "LINKED_FILE";

	/**
	 * A CoreException from creating the folder or from any single link stops the remaining
	 * services and is logged, not rethrown.
	 */
	public void updateLinks(IFlexProject flexProject,
			ServerConfiguration serverConfiguration,
			Collection<IFlexService> services) {
		IFolder servicesFolder = flexProject.getProject().getFolder(
				"services");
		try {
			if (!servicesFolder.exists()) {
				servicesFolder.create(false, true, null);
			}
			if (servicesFolder.exists()) {

				if (services != null) {

					for (IFlexService service : services) {
						updateLink(service.getConfig().getParams(), flexProject,
								service);
					}
				}
			}
		} catch (CoreException e) {
			DCRADPlugin.log(e.getLocalizedMessage(), e);
		}
	}

	private void updateLink(Map<String, String> serviceConfigGroup, IFlexProject flexProject, IFlexService service) throws CoreException {
		String parameter = "";
		String type = service.getServerType(); 
		
		// Type php in any case selects PHP_LOCATION; every other type selects CFC_LOCATION.
		if(type.equalsIgnoreCase("php")){
			parameter = PHP_LOCATION;
		}else{
			parameter = CFC_LOCATION;
		}
		
		if (serviceConfigGroup.containsKey(parameter)) {
			IFolder servicesFolder = flexProject.getProject().getFolder("services");
			String linkedFile = serviceConfigGroup.get(LINKEDFILE);
			String linkedFileLocation = DCRADPathResolverUtility.resolvePath(serviceConfigGroup.get(parameter)).toOSString();
			IFile file = servicesFolder.getFile(linkedFile);
			// ALLOW_MISSING_LOCAL lets the link be made even when the target does not exist, and
			// REPLACE overwrites an existing link of that name.
			file.createLink(new Path(linkedFileLocation), IResource.ALLOW_MISSING_LOCAL | IResource.REPLACE, null);
		}
	}
}
