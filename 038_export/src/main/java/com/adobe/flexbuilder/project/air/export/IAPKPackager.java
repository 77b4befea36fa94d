package com.adobe.flexbuilder.project.air.export;

/**
 * Packager used to generate apk.
 */
public interface IAPKPackager extends IPackager {

	/**
	 * Set the debug flag to the apk factory.
	 * @param enabled whether debugging is enabled
	 */
    public void setDebug(boolean enabled);

    /**
     * Check if the debug is enabled.
     * @return true if debugging is enabled
     */
    public boolean isDebug();

    /**
     * Sets the host used for debugging.
	 * @param host the debug host
	 */
    public void setDebugHost(String host);

    /**
     * Returns the host name that this factory is configured to listen on
     * for debug connections.
     *
     * @return The host name for a debug connection
	 */
    public String getDebugHost();

    /**
     * Returns the unique application ID for the given application ID.
     *
     * @param applicationId the applicationId of this application.
     * @return the unique application ID
	 */
    public String getUniqueApplicationID(String applicationId);

    /**
     * AIR's debugger listens for connections on a TCP port. This call provides
     * the factory the port to listen on.
     *
     * @param port port number to listen on
	 */
    public void setDebugPort(int port);

    /**
     * Returns the port number that this factory is configured to listen on for
     * a debug connection.
     *
     * @return the port number for a debug connection
	 */
    public int getDebugPort();

    /**
     * Set the AIR download url into the factory.
     * @param url the AIR download URL
     */
    public void setAIRDownloadURL(String url);
}
