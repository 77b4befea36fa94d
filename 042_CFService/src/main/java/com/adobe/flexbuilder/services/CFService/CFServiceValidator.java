/*
 * Checks a service's linked file in the project's "services" folder and, if the link's target is
 * gone from disk, tries to re-create the link, then reports a validation error if the file is
 * still missing. validate gets the file name from getServiceFile, which reads it from the service
 * config parameters.
 */
package com.adobe.flexbuilder.services.CFService;

import com.adobe.flexbuilder.DCDService.core.FlexServiceValidationContext;
import com.adobe.flexbuilder.DCDService.core.FlexServiceValidationException;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceConfig;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceValidator;
import com.adobe.flexbuilder.DCDService.core.ServiceConfigParams;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.ServerConfiguration;

import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * Validation for a service
 */
public class CFServiceValidator implements IFlexServiceValidator
{
	public void validate(IFlexService flexService, IContainer contentsFolder, ServerConfiguration serverConfiguration, FlexServiceValidationContext validationContext)
	{		
		String serviceFileName = getServiceFile(flexService);
		// With no linked-file name there is nothing to check, so no error is added.
		if(serviceFileName == null)
		{
			return;
		}
		IFolder servicesFolder = contentsFolder.getFolder(new Path("services")); //$NON-NLS-1$
		IFile serviceFile = servicesFolder.getFile(serviceFileName);
		
		if(serviceFile != null && serviceFile.isLinked())
		{	
			// if the linked file is missing, re-create the link
			if(!serviceFile.getLocation().toFile().exists())
			{
				try
				{
					// ALLOW_MISSING_LOCAL lets the link be made even when its target is absent,
					// and REPLACE overwrites the existing link; a failure is only logged.
					serviceFile.createLink(serviceFile.getLocation(), IResource.ALLOW_MISSING_LOCAL | IResource.REPLACE, null);
				}
				catch(CoreException ex)
				{
					CFPlugin.log(ex.getLocalizedMessage(), ex);
				}
				// Checked again because re-linking can succeed while the file still does not
				// exist.
				if(!serviceFile.getLocation().toFile().exists())
				{
					FlexServiceValidationException flexServiceValidationException = new FlexServiceValidationException(Messages.getString("CFValidation.service.linkedfileNotFound", serviceFile.getLocation().toFile().getAbsolutePath(), flexService.getName())); //$NON-NLS-1$
					validationContext.addException(flexServiceValidationException);					
				}
			}			
		}		
	}
	
	/**
	 * Returns null when the config, its parameter map or the linked-file entry is absent.
	 */
	private String getServiceFile(IFlexService service)
	{
		IFlexServiceConfig config = service.getConfig();
		if(config == null)
		{
			return null;
		}
		
		Map<String,String> params = config.getParams();
		if(params == null)
		{
			return null;
		}
		
		return params.get(ServiceConfigParams.SERVICE_LINKED_FILE.attributeName());
	}
}
