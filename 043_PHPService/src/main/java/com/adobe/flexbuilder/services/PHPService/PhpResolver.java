/*
 * Fills in a PHP service's endpoint and server-related config values from a ServerConfiguration,
 * then installs the gateway support files. resolve runs the steps in a fixed order: endpoint
 * first, then server root, services folder, service location and server root URL, and updateConfig
 * last. updateConfig installs support files only when the server root is set, non-empty and free
 * of '$', and a root URL is present.
 */
package com.adobe.flexbuilder.services.PHPService;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.AbstractDataModelResolver;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.ServerConfiguration;
import com.adobe.flexbuilder.DCDService.extensions.DCRADPathResolverUtility;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;

import fiber.core.util.StringUtils;

import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

@SuppressWarnings("restriction")
public class PhpResolver extends AbstractDataModelResolver {
    
	/**
	 * Public because PHPServiceValidator uses the same folder name to find linked service files.
	 */
	public static final String SERVICES_FOLDER = "services";			//$NON-NLS-1$
    private static final String FRONT_SLASH = "/"; 						//$NON-NLS-1$
	private static final String GATEWAY_URL = "gateway.php";			//$NON-NLS-1$
	
	public PhpResolver() {
    }
    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.DCDService.datamodel.resolve.AbstractDataModelResolver#resolve(com.adobe.flexbuilder.DCDService.core.IFlexService,
     *      com.adobe.flexbuilder.DCDService.datamodel.resolve.ServerConfiguration)
     */
    @Override
    public void resolve(IFlexService service, ServerConfiguration serverConfiguration)
    {	
    	updateEndPoint(service, serverConfiguration);
		// The relative location is read from the config up front and passed to
		// updateServiceLocation.
		String relativeLocation = service.getConfig().getParams().get(PHPConfigParams.PHP_RELATIVE_LOCATION.attributeName());
		updateServerRoot(service, serverConfiguration, "ServiceConfig", PHPConfigParams.PHP_SERVER_ROOT.attributeName());
		updateServicesFolder(service, serverConfiguration);
		updateServiceLocation(service, serverConfiguration, relativeLocation, "ServiceConfig", PHPConfigParams.PHP_LOCATION.attributeName());
		updateServerRootUrl(service, serverConfiguration, "ServiceConfig", PHPConfigParams.PHP_SERVER_ROOT_URL.attributeName());
		updateConfig(service, serverConfiguration);
    }
    

	@SuppressWarnings("unused")
	private void updateConfig(IFlexService service, ServerConfiguration serverConfiguration) {
        IPath serverRoot = serverConfiguration.getServerRoot();
		URL serverUrl = serverConfiguration.getServerRootURL();
		
		// Installation is skipped when the server root is null, empty or contains '$', or when no
		// root URL is known.
		if (serverRoot == null || serverRoot.toString().equals("") || serverRoot.toOSString().indexOf('$')!=-1 || serverUrl == null)
			return;
        
        HashMap<ProjectConfigParams, String> projectSettings = new HashMap<ProjectConfigParams, String>();
        projectSettings.put(ProjectConfigParams.ABSOLUTE_OUTPUT_FOLDER, serverConfiguration.getAbsoluteOutputFolder());
        projectSettings.put(ProjectConfigParams.SERVER_ROOT, serverConfiguration.getServerRoot().toString());
        projectSettings.put(ProjectConfigParams.SERVER_ROOT_URL, serverConfiguration.getServerRootURL().toExternalForm());
 
        PHPGateway.installSupportFiles(projectSettings, service);
	}
	
	private void updateServicesFolder(IFlexService service, ServerConfiguration serverConfiguration) {
        String outputFolder = serverConfiguration.getAbsoluteOutputFolder();
        if (!StringUtils.isEmpty(outputFolder)) {
        	IPath outputfolder = new Path(serverConfiguration.getAbsoluteOutputFolder());
        	IPath servicesFolder = outputfolder.append(SERVICES_FOLDER);
	        // For example, an output folder of /var/www/app/bin stores /var/www/app/bin/services;
	        // nothing is stored when the output folder is empty.
	        setInfo(service, "ServiceConfig", PHPConfigParams.PHP_SERVICES_FOLDER.attributeName(), servicesFolder.toFile().getAbsolutePath());
        }
	}

    public void updateEndPoint(IFlexService service, ServerConfiguration serverConfiguration) {
    	IPath webRootPath = DCRADPathResolverUtility.resolvePath(serverConfiguration.getServerRoot());
    	assert (webRootPath != null );
    	// A configured root URL takes precedence: gateway.php is appended straight to it, with a
    	// slash added if needed.
    	String urlText = serverConfiguration.getRootURL();
    	if (urlText==null) {
    		URL url = null;
    		url = serverConfiguration.getServerRootURL();
    		assert ( url != null);
        	urlText = url.toString();
        	if (!urlText.endsWith(FRONT_SLASH)) {
        		urlText += FRONT_SLASH;
        	}
    		IPath outputFolder = new Path(serverConfiguration.getAbsoluteOutputFolder());
    		IPath gatewayPath = outputFolder.removeFirstSegments(webRootPath.segmentCount());
    		String gateway = gatewayPath.setDevice(null).toString();
    		if (gateway.startsWith(FRONT_SLASH))
    			gateway=gateway.substring(1);
    		if (!gateway.endsWith(FRONT_SLASH))
    			gateway+=FRONT_SLASH;
    		gateway+=GATEWAY_URL;
    		urlText+=gateway;
    	}
    	else {
	    	if (!urlText.endsWith(FRONT_SLASH)) {
	    		urlText += FRONT_SLASH;
	    	}
        	urlText+=GATEWAY_URL;
    	}
    	// The absolute endpoint is always set; the plain endpoint is set only for AIR projects.
    	if (serverConfiguration.isAirProject())
			service.setEndpoint(urlText);
		service.setAbsoluteEndpoint(urlText);
	}
}
