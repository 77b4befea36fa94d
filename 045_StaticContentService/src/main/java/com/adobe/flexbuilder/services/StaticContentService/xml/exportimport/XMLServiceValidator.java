package com.adobe.flexbuilder.services.StaticContentService.xml.exportimport;

import com.adobe.flexbuilder.DCDService.core.FlexServiceValidationContext;
import com.adobe.flexbuilder.DCDService.core.FlexServiceValidationException;
import com.adobe.flexbuilder.DCDService.core.HTTPServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceConfig;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceValidator;
import com.adobe.flexbuilder.DCDService.core.ServiceConfigParams;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.ServerConfiguration;
import com.adobe.flexbuilder.services.StaticContentService.Messages;
import com.adobe.flexbuilder.services.StaticContentService.StaticContentServicePlugin;
import com.adobe.flexbuilder.services.StaticContentService.xml.XMLServiceUtility;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Checks that local files referenced by XML service operations exist, and links each service file
 * to the file it points to.
 */
public class XMLServiceValidator implements IFlexServiceValidator {
	
	private static final String HTTP_URL_STRING = "http://"; //$NON-NLS-1$
	private static final String HTTPS_URL_STRING = "https://"; //$NON-NLS-1$
	
	/**
	 * Worker method invoked by validate
	 * 
	 * @param service -
	 *            service to be validated
	 * @param httpServiceOperation -
	 *            service operation object in service model to be validated
	 * @param validationContext -
	 *            contains the exceptions that were detected in the validator
	 * @param serverConfiguration -
	 *            the configuration of the server to which the package that
	 *            contains the current service model will be deployed
	 * @param contentsFolder -
	 *            the contents of the service package, this contains unpacked
	 *            files of the services project
	 */
	private void validateInternal(IFlexService service, HTTPServiceOperation httpServiceOperation,
			FlexServiceValidationContext validationContext, ServerConfiguration serverConfiguration,
			IContainer contentsFolder) {
		
		// Validate URLs
		// If URL is absolute, check if the file exists
		try{
			String completeUrl = httpServiceOperation.getCompleteUrl();
			if ((completeUrl != null) && !completeUrl.trim().equals("") && !completeUrl.toLowerCase().startsWith(HTTP_URL_STRING) && !completeUrl.toLowerCase().startsWith(HTTPS_URL_STRING)) {
				String url = httpServiceOperation.getUrl();
				if (XMLServiceUtility.isAbsolutePath(completeUrl, url)) {
					// If the path is absolute, check for the existence of the
					// file
					File file = null;
					// A "file:/" value is a URI and must be converted through URI; anything else
					// is read as a platform path.
					if (completeUrl.startsWith("file:/")){
					    file = new File (new URI(completeUrl));
					}else{
						IPath completeUrlPath = new Path(completeUrl);
						file = new File(completeUrlPath.toOSString());
					}
						 
					// The link is created before the existence check and uses ALLOW_MISSING_LOCAL,
					// so a missing target still gets linked and is then reported as an error.
					createsServiceLinkedFileIfNeeded(service, contentsFolder, serverConfiguration, validationContext, file.getAbsolutePath());
					
					if (!file.exists()){
						FlexServiceValidationException ex = new FlexServiceValidationException(
								Messages.getString("StaticContent.Validation.service.local.fileNotFound", file.getAbsolutePath(), service.getName())); //$NON-NLS-1$
						validationContext.addException(ex);					
					}					
				}
			}
	}catch(URISyntaxException e){
		StaticContentServicePlugin.log(e.getMessage(),e);} catch (CoreException e) {
			StaticContentServicePlugin.log(e.getMessage(),e);
		}		
	}
	
	/**
	 * Validate the given service. Modifies the validationContext object to
	 * store any errors found
	 */
	public void validate(IFlexService service, IContainer projectContentsDir, ServerConfiguration serverConfiguration, FlexServiceValidationContext validationContext) {
		// delegate to operations
		List<IFlexServiceOperation> serviceOperations = service.getOperations();
		// A service with no operation list has nothing to validate.
		if ((serviceOperations == null)) {
			return;
		}
		
		for (IFlexServiceOperation serviceOperation : serviceOperations){
			if (serviceOperation instanceof HTTPServiceOperation){
				HTTPServiceOperation httpServiceOperation = (HTTPServiceOperation) serviceOperation;
				validateInternal(service, httpServiceOperation, validationContext,serverConfiguration,projectContentsDir);
			}
		}


	}
	
	private void createsServiceLinkedFileIfNeeded(IFlexService service, IContainer projectContentsDir, ServerConfiguration serverConfiguration, FlexServiceValidationContext validationContext, String absLocation) throws CoreException{
		String fileName = getServiceFile(service);
		if(fileName == null){
			return;
		}
		// The service file is expected under the "services" folder of the project contents.
		IFolder servicesFolder = projectContentsDir.getFolder(new Path("services"));
		IFile serviceFile = servicesFolder.getFile(fileName);
		// An existing link is left alone, and a plain file that exists but is not linked is
		// replaced by a link.
		if(!(serviceFile.isLinked() && serviceFile.exists())){
			updateLink(serviceFile, absLocation);
		}
	}
	
	private String getServiceFile(IFlexService service) {
		IFlexServiceConfig config = service.getConfig();
		if(config == null){
			// A null return here means the service has no configured linked-file name.
			return null;
		}
		
		Map<String,String> p = config.getParams();
		if(p == null){
			return null;
		}
		
		return p.get(ServiceConfigParams.SERVICE_LINKED_FILE.attributeName());
	}

	private void updateLink(IFile file, String linkedFileLocation ) throws CoreException{
		// REPLACE overwrites whatever resource already sits at this path.
		file.createLink(new Path(linkedFileLocation),IResource.ALLOW_MISSING_LOCAL | IResource.REPLACE, null);
		
	}
}
