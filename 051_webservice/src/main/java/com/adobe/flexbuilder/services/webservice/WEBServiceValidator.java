/*
 * Checks a saved web service and records problems in the validation context instead of throwing. A
 * service with no destination is treated as local, and its WSDL file must exist when it resolves
 * to an absolute path. A service with a destination must have an endpoint in the server
 * configuration. For AIR projects it then either warns that authentication is needed or refreshes
 * the channel set.
 */
package com.adobe.flexbuilder.services.webservice;

import com.adobe.flexbuilder.DCDService.core.FlexServiceValidationContext;
import com.adobe.flexbuilder.DCDService.core.FlexServiceValidationException;
import com.adobe.flexbuilder.DCDService.core.FlexServiceValidationWarning;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceValidator;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.ServerConfiguration;
import com.adobe.flexbuilder.DCDService.extensions.DCRADPathResolverUtility;
import com.adobe.flexbuilder.DCDService.rds.RDSPasswordManager;
import com.adobe.flexbuilder.services.j2eeservice.J2EEServiceUtil;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.IPath;

public class WEBServiceValidator implements IFlexServiceValidator {

	private static final String HTTP_URL_STRING = "http://"; //$NON-NLS-1$
	private static final String HTTPS_URL_STRING = "https://"; //$NON-NLS-1$
		
	public void validate(IFlexService flexService, IContainer contentsFolder, ServerConfiguration serverConfiguration, FlexServiceValidationContext validationContext)
	{
		String destination = flexService.getDestination();
		if (StringUtils.isEmpty(destination)){
			//no destination: local web service
			validateLocalWebservice(flexService, validationContext);
		} else {
			//web service with destination
			validateWebserviceProxy(flexService, contentsFolder, serverConfiguration, validationContext);
		}
	}
	
	private void validateWebserviceProxy(IFlexService flexService, IContainer contentsFolder, ServerConfiguration serverConfiguration, FlexServiceValidationContext validationContext)
	{
		String destination = flexService.getDestination();
		if(!StringUtils.isEmpty(destination)){
			String endpoint = serverConfiguration.getEndpoint(flexService.getDestination());
			
			// A missing endpoint adds an error, but checking continues to the AIR step.
			if (StringUtils.isEmpty(endpoint)){
				FlexServiceValidationException exception = new FlexServiceValidationException( 
						PlaceStringResources.getString("WebServiceValidation.service.error.destinationNotFound",
								destination,
								flexService.getName()));
				validationContext.addException(exception);
			}

			if (serverConfiguration.isAirProject())
			{
				// Warns, and skips the channel-set refresh, only when the context cannot authorise
				// and the last RDS login to the server root URL did not succeed. In every other
				// AIR case the "proxy-service" channel set is refreshed.
				if (!validationContext.isCanAuthorise() && !RDSPasswordManager.getLastSuccess(serverConfiguration.getServerRootURL().toExternalForm()))
				{
					FlexServiceValidationWarning flexServiceValidationWarning = new FlexServiceValidationWarning(
							PlaceStringResources.getString("WebServiceValidation.service.error.authenticationRequired", //$NON-NLS-1$
									flexService.getDestination(),
									flexService.getName()));
					validationContext.addWarning(flexServiceValidationWarning);
					return;
				}	
				else
				{
					// force refresh channelset
					J2EEServiceUtil.updateChannelSet(flexService, serverConfiguration, "proxy-service"); //$NON-NLS-1$
				}
			}
		}
	}
	
	private void validateLocalWebservice(IFlexService flexService, FlexServiceValidationContext validationContext)
	{
		// A missing or blank WSDL value is not checked at all.
		String wsdl = flexService.getInfo("ActionScriptGeneration", "WSDL");  //$NON-NLS-1$//$NON-NLS-2$
		if ((wsdl != null) && (!wsdl.trim().equals(""))) { //$NON-NLS-1$
			if (!wsdl.toLowerCase().startsWith(HTTP_URL_STRING) && !wsdl.toLowerCase().startsWith(HTTPS_URL_STRING)){
				IPath path = DCRADPathResolverUtility.resolvePath(wsdl);
				// Only absolute resolved paths are checked. For example, "C:/ws/a.wsdl" with no
				// such file adds an error naming the absolute path and the service, while a
				// relative result passes silently.
				if (path.isAbsolute()){
					File file = new File(path.toOSString());
					if (!file.exists()){
						FlexServiceValidationException exception = new FlexServiceValidationException( 
								PlaceStringResources.getString("WebServiceValidation.service.local.fileNotFound",
										file.getAbsolutePath(),
										flexService.getName()));
						validationContext.addException(exception);
								
					}
				}
			}
		}
	}
}
