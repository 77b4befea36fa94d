package com.adobe.flexbuilder.DCDService.datamodel.resolve;

import flex.messaging.config.ChannelSettings;
import flex.messaging.config.DestinationSettings;
import flex.messaging.config.ServiceSettings;
import flex.messaging.util.SettingsReplaceUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;

/**
 * A class used to handle configuration settings in order to return them to the
 * caller.
 */
public class ServerConfiguration {

	/** The output folder (considered absolute) */
	private String absoluteOutputFolder;

	/** The server context root to be appended to the root url */
	private String serverContextRoot;

	/** The server's root location on disk */
	private IPath serverRoot;

	/** The absolute url of the server root */
	private URL serverRootURL;
	
	/** The root url */
	private String rootURL;


	/**
	 * Flags default to false and the lists to null until the matching setter is called.
	 */
	private boolean servicesCompilerArguments = false;
	private boolean isAir = false;
	private List<?> serviceSettings = null;
	private HashSet<String> dataServiceDestination = null;

	/**
	 * A list of additional source folders. These are absolute properties
	 */
	private ArrayList<String> sourceFolders = new ArrayList<String>();
	private String launchUrl;
	private String dataModelName;

	public ServerConfiguration() {
	}

	public String getDataModelName() {
		return dataModelName;
	}

	public void setDataModelName(String dataModelName) {
		this.dataModelName = dataModelName;
	}

	public String getLaunchUrl() {
		return launchUrl;
	}

	public void setLaunchUrl(String launchUrl) {
		this.launchUrl = launchUrl;
	}

	/**
	 * Return the list of known source folders
	 * 
	 * @return An array of source folders (absolute).
	 */
	public String[] getSourceFolders() {
		return sourceFolders.toArray(new String[0]);
	}

	/**
	 * Adds a new absolute folder to the list of source folders
	 * 
	 * @param sourceFolder
	 *            The additional source folder (absoute)
	 */
	public void addSourceFolders(String sourceFolder) {
		sourceFolders.add(sourceFolder);
	}
	
	/**
	 * Return the hashset of existing destinations
	 * 
	 * @return HashSet of destinations
	 */
	public HashSet<String> getDataServiceDestination(){
		return dataServiceDestination;
	}

	/**
	 * 
	 * @param serviceSettings
	 *            the serviceSettings to set
	 */
	public void setServiceSettings(List<?> serviceSettings) {
		this.serviceSettings = serviceSettings;
	}

	public void setServicesCompilerArguments(boolean servicesCompilerArguments) {
		this.servicesCompilerArguments = servicesCompilerArguments;
	}

	/**
	 * @return the rootURL
	 */
	public String getRootURL() {
		return rootURL;
	}

	/**
	 * @param rootURL the rootURL to set
	 */
	public void setRootURL(String rootURL) {
		this.rootURL = rootURL;
	}

	/**
	 * Check if this is the same as the source object
	 * 
	 * @param o
	 *            The object to compare to
	 * @return True when equals, false otherwise
	 */
	@Override
	public boolean equals(Object o) {
		// The instanceof test already rejects null, so the null check adds nothing.
		if (!(o != null && o instanceof ServerConfiguration)) {
			return false;
		}

		ServerConfiguration clonedConfig = (ServerConfiguration) o;

		// Context root must be the same
		if (!this.equals(clonedConfig.getServerContextRoot(),
				getServerContextRoot())) {
			return false;
		}

		// Server root must be same
		String clonedServerRoot = null;
		if (clonedConfig.getServerRoot() != null) {
			// Server roots are compared as absolute file paths, so a relative root is resolved
			// against the working directory first.
			clonedServerRoot = clonedConfig.getServerRoot().toFile()
					.getAbsolutePath();
		}
		String thisServerRoot = null;
		if (this.getServerRoot() != null) {
			thisServerRoot = this.getServerRoot().toFile().getAbsolutePath();
		}
		if (!this.equals(clonedServerRoot, thisServerRoot)) {
			return false;
		}

		// Server Root URL must be same
		String clonedServerRootURL = clonedConfig.getServerRootURL() == null ? null
				: clonedConfig.getServerRootURL().toExternalForm();
		String thisServerRootURL = this.getServerRootURL() == null ? null
				: this.getServerRootURL().toExternalForm();
		if (clonedServerRootURL == null ? thisServerRootURL != null
				: !clonedServerRootURL.equals(thisServerRootURL)) {
			// The URLs differ when only one object has one or their external forms differ.
			return false;
		}

		// Output Folder must be same
		if (!this.equals(clonedConfig.getAbsoluteOutputFolder(),
				getAbsoluteOutputFolder())) {
			return false;
		}

		return true;
	}

	/**
	 * Set the current ouput folder (null becomes empty)
	 * 
	 * @param absoluteOutputFolder
	 */
	public void setAbsoluteOutputFolder(String absoluteOutputFolder) {
		if (absoluteOutputFolder == null) {
			absoluteOutputFolder = "";
		}
		this.absoluteOutputFolder = absoluteOutputFolder;
	}

	/**
	 * Sets the current server context root (null becomes empty)
	 * 
	 * @param serverContextRoot
	 */
	public void setServerContextRoot(String serverContextRoot) {
		if (serverContextRoot == null) {
			serverContextRoot = "";
		}
		this.serverContextRoot = serverContextRoot;
	}

	/**
	 * Set the current server root
	 * 
	 * @param serverRoot
	 *            the serverRoot to set
	 */
	public void setServerRoot(IPath serverRoot) {
		this.serverRoot = serverRoot;
	}

	/**
	 * Set the current ServerRootURL
	 * 
	 * @param serverRootURL
	 *            the serverRootURL to set
	 */
	public void setServerRootURL(URL serverRootURL) {
		this.serverRootURL = serverRootURL;
	}

	/**
	 * Get the absolute output folder
	 * 
	 * @return the absoluteOutputFolder
	 */
	public String getAbsoluteOutputFolder() {
		return absoluteOutputFolder;
	}

	/**
	 * Get the serverContextRoot if one
	 * 
	 * @return the serverContextRoot
	 */
	public String getServerContextRoot() {
		return serverContextRoot;
	}

	/**
	 * Get the current server root
	 * 
	 * @return the serverRoot
	 */
	public IPath getServerRoot() {
		return serverRoot;
	}

	/**
	 * @return the serverRootURL
	 */
	public URL getServerRootURL() {
		return serverRootURL;
	}

	/**
	 * Remove any additional tokens used on an os level from the path
	 * 
	 * @param path
	 *            The path to normalise
	 * @return A normalized (os independen) value
	 */
	private String normalisePath(String path) {
		if (path == null) {
			path = "";
		}
		// Trims, turns backslashes into slashes, and folds runs of slashes, so " C:\\a//b " and
		// "C:/a/b" compare equal. A "{" is escaped as "\{".
		path = path.trim().replace('\\', '/').replaceAll("/+", "/")
				.replace("{", "\\{");
		return path;
	}

	/**
	 * A special implementation of the equals method that compares the two
	 * values after normalising them as paths.
	 * 
	 * @param source
	 * @param target
	 * @return True when both are null or their normalised values are equal
	 */
	private boolean equals(String source, String target) {

		// Both are null case
		if (source == null && target == null) {
			return true;
		}

		// If any of the entries are not null, normalisze them.
		if (source != null) {
			source = normalisePath(source);
		}
		if (target != null) {
			target = normalisePath(target);
		}

		// Return on one is null
		if (source != null) {
			// When only one side is null, equals(null) returns false.
			return source.equals(target);
		} else {
			return target.equals(source);
		}
	}

	/**
	 * 
	 * @return HasServicescompilerArguments
	 */
	public boolean hasServicesCompilerArguments() {
		return servicesCompilerArguments;
	}

	public void setIsAir(boolean isAir) {
		this.isAir = isAir;
	}

	/**
	 * Return true when it is an AIR project, false otherwise. Useful for AIR
	 * endpoint processing.
	 * 
	 * @return True when compiling for a na AIR environement, false otherwise.
	 */
	public boolean isAirProject() {
		return isAir;
	}

	/**
	 * Return actual url path for service validation
	 *
	 * @param destination
	 *            The destination tyo get the value for
	 * @return The generated url
	 */

	public String getEndpoint(String destination) {
		String result = "";

		// No service settings known
		if (serviceSettings == null) {
			return result;
		}

		// Only the first service that holds the destination is used; the break stops the search
		// there.
		for (Iterator<?> serviceIterator = serviceSettings.iterator(); serviceIterator
				.hasNext();) {
			ServiceSettings service = (ServiceSettings) serviceIterator.next();
			Map<?,?> destinations = service.getDestinationSettings();

			if (destinations.containsKey(destination)) {
				DestinationSettings dest = (DestinationSettings) destinations
						.get(destination);
				List<?> chan = dest.getChannelSettings();
				for (Iterator<?> channelIterator = chan.iterator(); channelIterator
						.hasNext();) {
					ChannelSettings chanset = (ChannelSettings) channelIterator
							.next();
					// Each channel overwrites the result, so the last channel's URI wins; with no
					// channels the result stays "".
					result = constructURL(chanset.getUri());
				}
				break;
			}
		}

		return result;
	}

	/**
	 * Given an endpoint which could be of the form of variable relative or
	 * fully qualified url, construct absolute url by substituting the
	 * appropriate values in the endpoint.
	 * 
	 * @param String
	 *            Endpoint that needs substitution of {variable}
	 * @return String Fully qualified endpoint
	 */
	public String constructURL(String url) {
		URL rootUrl = getServerRootURL();
		Integer port = getServerRootURL().getPort();
		String strPort = "";

		// A port of -1 means the url has none
		if (port.intValue() != -1) {
			strPort = port.toString();
		}

		String context = getServerContextRoot();
		// A context of "app" becomes "/app"; an empty context is passed as is. A null context
		// would throw here.
		if (!"".equals(context) && !context.startsWith("/")) {
			context = "/" + context;
		}

		// Replace the key variables in the url
		return SettingsReplaceUtil.replaceAllTokensGivenServerName(url,
				context, rootUrl.getHost(), strPort, rootUrl.getProtocol());
	}

	/**
	 * Set destinations
	 * 
	 * @param destinations
	 *            The destinations to use when searching for data services
	 */
	public void setDataServiceDestinations(ArrayList<String> destinations) {
		// The set is filled only on the first call with a non-empty list; later calls do nothing.
		if (dataServiceDestination == null && destinations != null
				&& destinations.size() > 0) {
			dataServiceDestination = new HashSet<String>();
			// This repeats the outer test, so it is always true here.
			if (destinations != null && destinations.size() > 0) {
				for (String destination : destinations) {
					dataServiceDestination.add(destination);
				}
			}
		}
	}

	/**
	 * Checks if the defined destination matches the existing destinatio in the
	 * set, if yes, return true, else false
	 * 
	 * @param destination
	 *            The destination we use as check
	 */
	public boolean existsDataServiceDestination(String destination) {
		if (dataServiceDestination != null && dataServiceDestination.contains(destination)) {
			return true;
		}
		return false;
	}
}
