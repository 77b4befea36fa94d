/* Stand-in for the RDS (remote development services) client (not served on Maven Central). It speaks
 * plain HTTP to <root>/CFIDE/main/ide.cfm?ACTION=<command>; where no RDS server is served, it answers
 * from a folder of component files named by the system property "rds.componentRoot"
 * (<folder>/<ACTION>/<param>/.../<last param> holds the answer, one result per line). */
package com.adobe.rds.core;

/** An RDS server: host, port and context root, with the credentials to send. */
public class RDSServer
{
	private final String host;
	private final String serverType;
	private final int port;
	private final String contextRoot;
	private String description;
	private String userName = ""; //$NON-NLS-1$
	private String password = ""; //$NON-NLS-1$
	private boolean authenticated;
	private boolean promptForPassword = true;

	public RDSServer(String host, String serverType, int port, String contextRoot)
	{
		this.host = host;
		this.serverType = serverType;
		this.port = port;
		this.contextRoot = contextRoot == null ? "" : contextRoot; //$NON-NLS-1$
	}

	public String getHost()
	{
		return host;
	}

	public String getServerType()
	{
		return serverType;
	}

	public int getPort()
	{
		return port;
	}

	public String getContextRoot()
	{
		return contextRoot;
	}

	/** The server's root URL, e.g. "http://localhost:8080" (no port part when the port is unset). */
	public String getURLString()
	{
		return "http://" + host + (port > 0 ? ":" + port : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public String getDescription()
	{
		return description != null ? description : host + (port > 0 ? ":" + port : "") + contextRoot; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName == null ? "" : userName; //$NON-NLS-1$
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password == null ? "" : password; //$NON-NLS-1$
	}

	public boolean isAuthenticated()
	{
		return authenticated;
	}

	public void setAuthenticated(boolean authenticated)
	{
		this.authenticated = authenticated;
	}

	public boolean isPromptForPassword()
	{
		return promptForPassword;
	}

	public void setPromptForPassword(boolean promptForPassword)
	{
		this.promptForPassword = promptForPassword;
	}
}
