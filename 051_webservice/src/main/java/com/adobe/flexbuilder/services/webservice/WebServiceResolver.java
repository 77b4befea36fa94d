/*
 * Refreshes the server settings of a service that uses a destination when the server configuration
 * is resolved. It updates rootUrl and contextRoot in the ServiceConfig info through the base-class
 * helpers and, for AIR projects, the proxy-service channel set. Services without a destination are
 * left untouched.
 */
package com.adobe.flexbuilder.services.webservice;

import com.adobe.flexbuilder.DCDService.DCDServicePlugin;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.AbstractDataModelResolver;
import com.adobe.flexbuilder.DCDService.datamodel.resolve.ServerConfiguration;
import com.adobe.flexbuilder.DCDService.rds.RDSPasswordManager;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.services.j2eeservice.J2EEServiceUtil;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 *
 * Handles the updating of the following settings:
 * <ul>
 * <li> rootUrl string
 * <li> contextRoot string
 * </ul>
 */
public class WebServiceResolver extends AbstractDataModelResolver {

	public void resolve(final IFlexService flexService, ServerConfiguration serverConfiguration) {
		String destination = flexService.getDestination();
		if (!StringUtils.isEmpty(destination)) {
			updateServerRootUrl(flexService, serverConfiguration, "ServiceConfig", "rootUrl");
			updateContext(flexService, serverConfiguration, "ServiceConfig", "contextRoot");
			updateChannelSet(flexService, serverConfiguration);
		}
	}

	/**
	 * The channel set is recomputed only when the last RDS read for this context root succeeded;
	 * otherwise, or if computing it fails (the error is logged), the stored channel set stays.
	 */
	private void updateChannelSet(final IFlexService flexService, ServerConfiguration serverConfiguration) {
		if (serverConfiguration.isAirProject()) {
			// if we have last read success then update the channel set
			// otherwise keep the old channel set
			if (RDSPasswordManager.getLastSuccess(serverConfiguration.getServerContextRoot())) {
				try {
					String channelSet = J2EEServiceUtil.getChannelSet(getSettings(serverConfiguration), "proxy-service");
					flexService.setInfo("ASChannelSet", "channel", channelSet);
				} catch (Exception e) {
					DCDServicePlugin.log(e.getMessage(), e);
				}
			}
		}

	}

	/**
	 * Supplies only the root URL, in external form, and the context root; no other project
	 * settings are passed on.
	 */
	private HashMap<ProjectConfigParams, String> getSettings(ServerConfiguration serverConfiguration) {
		HashMap<ProjectConfigParams, String> properties = new HashMap<ProjectConfigParams, String>();
		properties.put(ProjectConfigParams.SERVER_ROOT_URL, serverConfiguration.getServerRootURL().toExternalForm());
		properties.put(ProjectConfigParams.SERVER_CONTEXT_ROOT, serverConfiguration.getServerContextRoot());
		return properties;
	}
}
