/*
 * Checks every HTTP operation of a service whose complete URL is not an http or https address,
 * treating that URL as a local file path. Relative paths are resolved against the server
 * configuration's absolute output folder. Each missing file adds a FlexServiceValidationException
 * to the context instead of throwing, so all operations are checked in one pass.
 */
package com.adobe.flexbuilder.services.httpservice;

import com.adobe.flexbuilder.DCDService.core.FlexServiceValidationContext;
import com.adobe.flexbuilder.DCDService.core.FlexServiceValidationException;
import com.adobe.flexbuilder.DCDService.core.HTTPServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceValidator;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.ServerConfiguration;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class HttpServiceValidator implements IFlexServiceValidator
{
	private static final String HTTP_URL_STRING = "http://"; //$NON-NLS-1$
	private static final String HTTPS_URL_STRING = "https://"; //$NON-NLS-1$
	
	public void validate(IFlexService flexService, IContainer folder,
			ServerConfiguration serverConfiguration,
			FlexServiceValidationContext validationContext)
	{
		List<IFlexServiceOperation> operations = flexService.getOperations();
		
		// A null operation list means there is nothing to check.
		if(operations != null)
		{
			for(IFlexServiceOperation flexServiceOperation : operations)
			{
				// Operations of other types are skipped.
				if(flexServiceOperation instanceof HTTPServiceOperation) 
				{
					HTTPServiceOperation httpOperation = (HTTPServiceOperation)flexServiceOperation;
					validateInternal(flexService.getName(), httpOperation.getName(), httpOperation.getCompleteUrl(), 
																validationContext, serverConfiguration);
				}	
			}
		}			
	}

	private void validateInternal(String serviceName, String operationName,
			String completeUrl, FlexServiceValidationContext validationContext,
			ServerConfiguration serverConfiguration)
	{
		if(completeUrl != null && ! completeUrl.trim().equals("") && 
			(! completeUrl.toLowerCase().startsWith(HTTP_URL_STRING) &&  
			! completeUrl.toLowerCase().startsWith(HTTPS_URL_STRING)))
		{
			//for fields that are not URL, lets check for existence of file. 
			IPath path = new Path(completeUrl);
			// Example: "data/items.xml" with the output folder "/ws/app/bin-debug" becomes
			// "/ws/app/bin-debug/data/items.xml".
			if(!path.isAbsolute())
			{
				String outputFolderPath = serverConfiguration.getAbsoluteOutputFolder();
				Path pathOutputFolder = new Path(outputFolderPath);
				path = pathOutputFolder.append(path);
			}
				
			File file = new File(path.toOSString());
			 
			if(!file.exists())
			{
				// The arguments fill the message's placeholders in order: absolute file path,
				// operation name, service name.
				FlexServiceValidationException exception = new FlexServiceValidationException(Messages.getString("HTTPValidation.service.local.fileNotFound", file.getAbsolutePath(), operationName, serviceName)); //$NON-NLS-1$
				
				validationContext.addException(exception);
			}
		}			
	}
}
