/*
 * Queries an RDS server for destination and channel information and copies the results into
 * IFlexService objects. The raw responses are byte arrays: text without any '<' is treated as an
 * error whose message follows the first ':'. Otherwise the text from the first '<' onward is
 * parsed as XML by DiscoverDestinationXMLParser (command code 1) or split on '<' (command code 3).
 * URL tokens such as {server.name} are filled from the project settings' server root URL and
 * context root. Channel sets are applied only for AIR projects, and getSettings builds the needed
 * settings map for callers that hold a ServerConfiguration.
 */
package com.adobe.flexbuilder.services.j2eeservice;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.ServerConfiguration;
import com.adobe.flexbuilder.DCDService.extensions.IntrospectionException;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizard;
import com.adobe.flexbuilder.services.j2eeservice.DiscoverDestinationXMLParser.DestinationInfo;
import com.adobe.flexbuilder.services.j2eeservice.DiscoverDestinationXMLParser.ServiceInfo;
import com.adobe.rds.core.RDSServer;

import fiber.core.util.StringUtils;

import flex.messaging.util.SettingsReplaceUtil;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.swt.widgets.Shell;

import com.adobe.flexbuilder.services.j2eeservice.actions.IntrospectionService;
import com.adobe.flexbuilder.services.j2eeservice.actions.RDSServerUtil;

/**
 * Provides some utility functions for J2EE services
 *
 */
public class J2EEServiceUtil {

	private J2EEServiceUtil()
	{

	}


	/**
	 * Service ids compared against the ids in the parsed discovery response; getProxyWSDLMap keeps
	 * only PROXY_SERVICE.
	 */
	public final static String DATA_SERVICE = "data-service"; //$NON-NLS-1$
	public final static String PROXY_SERVICE = "proxy-service"; //$NON-NLS-1$
	public final static String REMOTING_SERVICE = "remoting-service"; //$NON-NLS-1$

	public static String replaceUrlToken(String endpointUrl, HashMap<ProjectConfigParams, String> projectSettings)
	{
		URL rootURL = null;
		try
		{
			rootURL = new URL(projectSettings
					.get(ProjectConfigParams.SERVER_ROOT_URL));
		}
		catch (MalformedURLException e)
		{
			J2EEServicePlugin.log(e.getMessage(), e);
			return ""; //$NON-NLS-1$
		}
		String contextRoot = projectSettings
				.get(ProjectConfigParams.SERVER_CONTEXT_ROOT);

		if (contextRoot != null && !contextRoot.startsWith("/")) //$NON-NLS-1$
			contextRoot = "/" + contextRoot; //$NON-NLS-1$

		String serverName = rootURL.getHost();
		Integer portInt = Integer.valueOf(rootURL.getPort());
		String port = "";//$NON-NLS-1$
		if (portInt.intValue() != -1)
			port = portInt.toString();

		String serverProtocol = rootURL.getProtocol();

		return SettingsReplaceUtil.replaceAllTokensGivenServerName(endpointUrl,
				contextRoot, serverName, port, serverProtocol);
	}

	/**
	 * Splits on non-alphanumeric characters and capitalizes the first letter of each part; empty
	 * parts add nothing. For example, "my-dest_id" becomes "MyDestId".
	 */
	public static String getServiceNameToPopulate(String destinationId)
	{
		// build a name from the alphanumeric parts of the destination id, each capitalized
		String tempServiceName = destinationId;
		String[] parts = tempServiceName.split("[^0-9a-zA-Z]"); //$NON-NLS-1$
		tempServiceName = ""; //$NON-NLS-1$
		for (String part : parts)
		{
			if (part.length() > 1)
				tempServiceName += new StringBuilder().append(part.charAt(0)).toString().toUpperCase()
						+ part.substring(1, part.length());
			else
				tempServiceName += part.toUpperCase();
		}
		// Verify the service name
		String serviceName = tempServiceName;
		// Retries with suffix 1, 2 and so on until both validators accept the name. For example,
		// if "MyDestId" is rejected, "MyDestId1" is tried next. The loop has no other exit.
		int tempCount = 0;
		while (true)
		{
			try
			{
				ServiceWizard.validateServiceName(serviceName);
				ServiceWizard.validateServiceNameforExistingServiceEntityOrKeyword(serviceName);
				break;
			}
			catch (Exception e)
			{
				tempCount++;
				serviceName = tempServiceName + tempCount;
			}
		}
		return serviceName;
	}

	public static Map<String, DestinationInfo> getProxyWSDLMap(RDSServer server,
			HashMap<ProjectConfigParams, String> projectSettings)
			throws Exception
	{
		Map<String, DestinationInfo> wsdlMap = new HashMap<String, DestinationInfo>();

		// get all the destination info
		IntrospectionService service = new IntrospectionService();
		byte[] rdsResponse = service.ExecuteRDSCommand(server,
				(byte) 1, null);

		String responseText = new String(rdsResponse);
		// When there is no '<', the text after the first ':' becomes the message; with no ':'
		// either, indexOf gives -1 and the whole text is used.
		int index = responseText.indexOf('<');
		// Cater for error scenario
		if (index == -1)
		{
			String errorMessage = responseText
					.substring(responseText.indexOf(':') + 1);
			throw new Exception(errorMessage);
		}

		DiscoverDestinationXMLParser parser = new DiscoverDestinationXMLParser();
		// Parsing starts at the first '<', so any prefix before the XML is skipped.
		ArrayList<ServiceInfo> serviceInfos = parser.readXML(new ByteArrayInputStream(rdsResponse,
				index, rdsResponse.length - index));
		for (ServiceInfo serviceInfo : serviceInfos)
		{
			if (!serviceInfo.getServiceId().equals(PROXY_SERVICE))
				continue;
			DestinationInfo[] destinationInfos = serviceInfo
					.getDestinationInfos();
			for (DestinationInfo destinationInfo : destinationInfos)
			{
				Properties properties = destinationInfo.properties;
				String wsdlUri = properties.getProperty("wsdl"); //$NON-NLS-1$

				// Destinations without a non-blank "wsdl" property are left out of the map.
				if (wsdlUri != null && !wsdlUri.trim().equals("")) //$NON-NLS-1$
				{

					// Token replacement runs only when one of the three placeholders is present;
					// otherwise the WSDL URI is kept as given.
					if (wsdlUri.indexOf("{server.name}") != -1 || //$NON-NLS-1$
							wsdlUri.indexOf("{server.port}") != -1 || //$NON-NLS-1$
							wsdlUri.indexOf("{context.root}") != -1) //$NON-NLS-1$
					{
						wsdlUri = replaceUrlToken(wsdlUri, projectSettings);
					}
					destinationInfo.absoluteWSDLUri = wsdlUri;
					// Keyed by destination id, so a later destination with the same id replaces an
					// earlier one.
					wsdlMap.put(destinationInfo.destinationId, destinationInfo);
				}
			}
		}

		return wsdlMap;
	}
	public static String getWSDLUriForDestinationID(RDSServer s,
			HashMap<ProjectConfigParams, String> projectSettings,
			String destinationId) throws Exception
	{

		Map<String, DestinationInfo> info = getProxyWSDLMap(s, projectSettings);
		// For an id missing from the map, get returns null and dereferencing it throws
		// NullPointerException.
		return info.get(destinationId).absoluteWSDLUri;

	}

	public static void addEndpoint(
			DestinationInfo destinationInfo,
			HashMap<ProjectConfigParams, String> projectSettings,
			IFlexService fService)
	{
		// replace the endpoint url with correct values if necessary
		String endPointUrl = J2EEServiceUtil.replaceUrlToken(
				destinationInfo.endPointUrl, projectSettings);

		// Set the endpoint for air projects only
		String isAir = projectSettings.get(ProjectConfigParams.IS_AIR_PROJECT);
		// Only AIR projects get an explicit endpoint; other projects get null, while the absolute
		// endpoint is set either way.
		if("true".equalsIgnoreCase(isAir)) //$NON-NLS-1$
			fService.setEndpoint(endPointUrl);
		else
			fService.setEndpoint(null);

		// The absolute endpoint is always set
		fService.setAbsoluteEndpoint(endPointUrl);
	}

	@SuppressWarnings("boxing")
	public static String getChannelSet(HashMap<ProjectConfigParams, String> projectSettings,
			String serviceId) throws Exception
	{
		RDSServer s = RDSServerUtil.getRDSServer(projectSettings, new Shell());
		IntrospectionService introspectionService = new IntrospectionService();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("servicetype", serviceId); //$NON-NLS-1$
		byte[] channelSetBytes = new byte[0];
		try
		{
			// Command code 3, with the service id passed as the "servicetype" parameter.
			channelSetBytes = introspectionService.ExecuteRDSCommand(s,
					(byte) 3, hashMap);
		}
		catch (Exception exception)
		{
			// Only the customized message is rethrown; the original exception is not attached as
			// the cause.
			throw new Exception(RDSServerUtil.getRDSServerCustomizeErrorMessage(
					exception, projectSettings));
		}

		String channelSetVaues = new String(channelSetBytes);
		int index = channelSetVaues.indexOf('<');
		// Cater for error scenario
		if (index == -1)
		{
			String errorMessage = channelSetVaues
					.substring(channelSetVaues.indexOf(':') + 1);
			throw new IntrospectionException(errorMessage);
		}

		String[] channelSetParts = channelSetVaues.split("<"); //$NON-NLS-1$
		String channelAsClassQualifiedName = channelSetParts[2];
		String[] classNameComponents = channelAsClassQualifiedName.split("\\."); //$NON-NLS-1$
		String channelAsClassShortName = classNameComponents[classNameComponents.length - 1];

		return channelAsClassShortName + ",null," //$NON-NLS-1$
				+ replaceUrlToken(channelSetParts[1], projectSettings);
	}


	/**
	 * Returns the destinations of every service whose id is in serviceIds, in response order. A
	 * repeated id in serviceIds adds that service's destinations twice.
	 */
	public static ArrayList<DestinationInfo> getDestinationInfos(String[] serviceIds,
			HashMap<ProjectConfigParams, String> projectSettings,
			Shell shell)
			throws Exception
	{
		RDSServer s = RDSServerUtil.getRDSServer(projectSettings, shell);
		IntrospectionService service = new IntrospectionService();
		byte[] a = new byte[0];
		try
		{
			a = service.ExecuteRDSCommand(s, (byte) 1,
					null);
		}
		catch (Exception exception)
		{
			throw new Exception(RDSServerUtil.getRDSServerCustomizeErrorMessage(
					exception, projectSettings));
		}
		String string = new String(a);
		int index = string.indexOf('<');
		// Cater for error scenario
		if (index == -1)
		{
			String errorMessage = string.substring(string.indexOf(':') + 1);
			throw new Exception(errorMessage);
		}
		DiscoverDestinationXMLParser parser = new DiscoverDestinationXMLParser();
		ArrayList<ServiceInfo> serviceInfos = parser.readXML(new ByteArrayInputStream(
				a, index, a.length - index));
		ArrayList<DestinationInfo> destinationInfoList = new ArrayList<DestinationInfo>();
		for (ServiceInfo serviceInfo : serviceInfos)
		{
			for (String serviceId : serviceIds)
			{
				if (serviceInfo.getServiceId() != null && serviceInfo.getServiceId().equals(serviceId))
					destinationInfoList.addAll(Arrays.asList(serviceInfo.getDestinationInfos()));
			}
		}
		return destinationInfoList;
	}
	public static void setPackage(IFlexService fService, String servicePackage, String entityPackage)
	{
		// Explicit services take both packages directly. For implicit services, every type gets
		// the entity package, and only types with a non-blank Destination annotation also record
		// the service package as an annotation.
		if (!fService.isImplicitService())
		{
			fService.setTypePackageName(entityPackage);
			fService.setPackageName(servicePackage);
		}
		else
		{
			for (IComplexType complexType : fService.getTypes())
			{
				String destination = complexType.getAnnotationItem("ServerProperties", "Destination");//$NON-NLS-1$ //$NON-NLS-2$
				complexType.setPackageName(entityPackage);
				if (!StringUtils.isBlank(destination))
					complexType.setAnnotationItem("ActionScriptGeneration", "ImplicitServicePackage", servicePackage); //$NON-NLS-1$ $NON-NLS-2$
			}
		}
	}

	/**
	 * Update the channelset for air projects.
	 * @param flexService
	 * @param serverConfiguration
	 * @param serviceType
	 */
	public static void updateChannelSet(IFlexService flexService, ServerConfiguration serverConfiguration, String serviceType)
	{
		// Converts the configuration with getSettings and delegates to the map-based overload.
		updateChannelSet(flexService, getSettings(serverConfiguration), serviceType);
	}

	/**
	 * Update the channelset for air projects.
	 * @param flexService
	 * @param projectSettings
	 * @param serviceType
	 */
	public static void updateChannelSet(IFlexService flexService, HashMap<ProjectConfigParams, String> projectSettings, String serviceType)
	{
		// Non-AIR projects are left untouched. For AIR projects, a failure to fetch the channel
		// set is only logged and the service's info is not changed.
		String isAir = projectSettings.get(ProjectConfigParams.IS_AIR_PROJECT);
		if("true".equalsIgnoreCase(isAir)) //$NON-NLS-1$
		{
			try
			{
				String channelSet = getChannelSet(projectSettings, serviceType);
				flexService.setInfo("ASChannelSet", "channel", channelSet); //$NON-NLS-1$ //$NON-NLS-2$
			}
			catch (Exception e)
			{
				J2EEServicePlugin.log(e.getMessage(), e);
			}
		}
	}

	/**
	 * Creates the project settings map from the server configuration
	 */
	public static HashMap<ProjectConfigParams, String> getSettings(ServerConfiguration serverConfiguration)
	{
		// Holds only these three keys, which is what replaceUrlToken and the AIR checks read.
		HashMap<ProjectConfigParams, String> properties = new HashMap<ProjectConfigParams, String>();

		properties.put(ProjectConfigParams.SERVER_ROOT_URL, serverConfiguration
				.getServerRootURL().toExternalForm());
		properties.put(ProjectConfigParams.SERVER_CONTEXT_ROOT, serverConfiguration
				.getServerContextRoot());
		properties.put(ProjectConfigParams.IS_AIR_PROJECT, Boolean
				.toString(serverConfiguration.isAirProject()));
		return properties;
	}

	/**
	 * Update the channelset of entities if it is an air project
	 * @param service
	 */
	public static void updateChannelSetOnEntities(IFlexService service,
			ServerConfiguration serverConfiguration, String serviceType)
	{
		// Returns early unless the project is AIR and the service is implicit.
		if (!serverConfiguration.isAirProject() || !service.isImplicitService())
			return;
		// Only implicit services in air projects get the channelset on their entities
		Collection<IComplexType> entityCollection = service.getTypes();
		String channelSet = ""; //$NON-NLS-1$
		try
		{
			channelSet = getChannelSet(getSettings(serverConfiguration), serviceType);
		}
		catch (Exception e)
		{
			J2EEServicePlugin.log(e.getMessage(), e);
		}
		// Return if no channelset could be retrieved
		if(StringUtils.isEmpty(channelSet))
		{
			return;
		}
		
		if (entityCollection != null)
		{
			for (IComplexType entity : entityCollection)
			{
				String destination = entity.getAnnotationItem("ServerProperties", "Destination");//$NON-NLS-1$ //$NON-NLS-2$
				// Entities without a Destination annotation are skipped, matching the types that
				// setPackage annotates.
				if (StringUtils.isBlank(destination))
					continue;

				entity.setInfo("ASChannelSet", "channel", channelSet); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
}
