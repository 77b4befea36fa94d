/*
 * Checks the linked service file in a project's services folder and reports a validation exception
 * when the file it points to is gone. The linked file name comes from the service config; without
 * a config, params or that entry, validation ends silently. When the target is missing, the link
 * is recreated once and checked again, and only a target still missing is reported. Files that are
 * not linked are not checked.
 */
package com.adobe.flexbuilder.services.PHPService;

import com.adobe.flexbuilder.DCDService.core.FlexServiceValidationContext;
import com.adobe.flexbuilder.DCDService.core.FlexServiceValidationException;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceConfig;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceValidator;
import com.adobe.flexbuilder.DCDService.core.ServiceConfigParams;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.ServerConfiguration;
import com.adobe.flexbuilder.DCDService.extensions.DCRADPathResolverUtility;

import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

public class PHPServiceValidator implements IFlexServiceValidator
{
	
	public void validate(IFlexService flexService,
			IContainer contentsFolder, ServerConfiguration serverConfiguration,
			FlexServiceValidationContext validationContext)
	{
		
		// check for linked service.php
		String serviceFileName = getServiceFile(flexService);
		// Null means no linked file is configured, so there is nothing to validate.
		if (serviceFileName == null)
		{
			return;
		}
        IFolder servicesFolder = contentsFolder.getFolder(new Path(PhpResolver.SERVICES_FOLDER));
        IFile serviceFile = servicesFolder.getFile(serviceFileName);

        if (serviceFile != null && serviceFile.isLinked())
        {
			// A null location means the link cannot be resolved to a path; this is reported at
			// once with no attempt to recreate it.
			if (serviceFile.getLocation()==null)
			{
				validationContext.addException(createLinkNotFoundException(serviceFile, flexService));
				return;
			}
			if (!serviceFile.getLocation().toFile().exists())
			{
				// see if we can create the link again
				try
				{
					// REPLACE with ALLOW_MISSING_LOCAL rebuilds the link at its recorded location
					// even if the target is absent; a failure is only logged, since the following
					// existence check decides whether to report.
					serviceFile.createLink(serviceFile.getLocation(), IResource.REPLACE | IResource.ALLOW_MISSING_LOCAL, null);
				} catch (CoreException e)
				{
					PHPPlugin.log(e.getLocalizedMessage(), e);
				}
				
				if (!serviceFile.getLocation().toFile().exists())
				{
					validationContext.addException(createLinkNotFoundException(serviceFile, flexService));
				}
			}
		}
	}

	/**
	 * Creates the error reported when the linked service file is missing.
	 */
	private FlexServiceValidationException createLinkNotFoundException(
			IFile serviceFile, IFlexService flexService) {
		// The message is filled with the target's absolute path and the service name.
		return new FlexServiceValidationException(Messages.getString("PHPValidation.service.linkedfileNotFound", serviceFile.getLocation().toFile().getAbsolutePath(),flexService.getName())); //$NON-NLS-1$
	}

	

	private String getServiceFile(IFlexService service)
	{
		IFlexServiceConfig config = service.getConfig();
		if (config == null)
		{
			return null;
		}

		Map<String, String> params = config.getParams();
		if (params == null)
		{
			return null;
		}

		String linkedFile = params.get(ServiceConfigParams.SERVICE_LINKED_FILE.attributeName());
		if (linkedFile == null)
		{
			return null;
		}
		// The stored path is resolved and turned into OS form before being used as a file name
		// inside the services folder.
		linkedFile = DCRADPathResolverUtility.resolvePath(linkedFile).toOSString();
		return linkedFile;
	}

}
