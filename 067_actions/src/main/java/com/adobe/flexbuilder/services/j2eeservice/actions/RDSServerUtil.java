package com.adobe.flexbuilder.services.j2eeservice.actions;

import com.adobe.flexbuilder.DCDService.DCDServicePlugin;
import com.adobe.flexbuilder.DCDService.rds.AuthCancelException;
import com.adobe.flexbuilder.DCDService.rds.InputPromptDialog;
import com.adobe.flexbuilder.DCDService.rds.RDSPasswordManager;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.services.j2eeservice.Messages;
import com.adobe.rds.core.RDSServer;
import com.adobe.rds.core.eclipse.RDSServerManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Shell;

/**
 * Static helpers that build or look up RDSServer instances and word RDS error messages. The
 * private constructor blocks instantiation.
 */
public class RDSServerUtil {
	
	public static final String WEB_ROOT_URL = "webRootUrl";
	public static final String CONTEXT_ROOT = "contextRoot";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";

	private RDSServerUtil() {
	}
	
	/**
	 * Builds a ColdFusion RDSServer for rootURL and fills in credentials from RDSPasswordManager,
	 * prompting first if the last attempt for this URL did not succeed.
	 */
	public static RDSServer getRDSServer(final String rootURL, 
			final String contextRoot,
			Shell shell) throws Exception {
		
		// Host name, port.
		String hostName = "";
		int port = 80;
		try {
			URL url = new URL(rootURL);
			hostName = url.getHost();
			// URL.getPort returns -1 when the URL has no explicit port; the 80 set above is kept
			// then.
			if (url.getPort() != -1)
				port = url.getPort();
		} catch (MalformedURLException e1) {
			DCDServicePlugin.log(e1.getLocalizedMessage(), e1);
			throw e1;
		}

		// Enter RDSServer settings.
		RDSServer rdsServer = null;
		rdsServer = new RDSServer(hostName, "ColdFusion", port,
				contextRoot);

		// Properties.
		Properties properties = new Properties();
		properties.setProperty(RDSServerUtil.WEB_ROOT_URL, rootURL);
		properties.setProperty(RDSServerUtil.CONTEXT_ROOT, contextRoot);

		try {
			// Check if username / password is already stored in the password manager.
			if (!RDSPasswordManager.getLastSuccess(rootURL)) {
				// A cancelled prompt throws AuthCancelException, which lands in the catch below,
				// so the URL is marked unsuccessful and the next call prompts again.
				RDSServerUtil.promptPassword(rootURL, shell, properties);
			}

			// Construct a RDSServer object from the password manager values.
			rdsServer.setUserName(RDSPasswordManager.getUsername(rootURL));
			rdsServer.setPassword(RDSPasswordManager.getPassword(rootURL));
			// Marked authenticated with prompting off, so the server itself never asks for
			// credentials later.
			rdsServer.setAuthenticated(true);
			rdsServer.setPromptForPassword(false);
			// Set only after the credentials are copied, so a failure above never records success.
			RDSPasswordManager.setLastSuccess(rootURL, true);

		} catch (Exception e) {
			// Set last success to false.
			DCDServicePlugin.log(e.getLocalizedMessage(), e);
			rdsServer = null;
			RDSPasswordManager.setLastSuccess(rootURL, false);
			// The exception is rethrown, so callers never receive a null server from this method.
			throw e;
		}

		return rdsServer;
	}
	
	/**
	 * Returns null when the settings map is null. AEP projects use a registered server, and all
	 * others are built from the root URL and context root.
	 */
	public static RDSServer getRDSServer(HashMap<ProjectConfigParams, String> fProjectSettings, Shell shell) throws Exception
	{
		RDSServer result = null;
		if (null != fProjectSettings)
		{
			String dcdServerType = fProjectSettings.get(ProjectConfigParams.DCDSERVER_TYPE);
			// If DCD server type is AEP fetch the RDS server instance from the RDS server manager.
			if (null != dcdServerType && dcdServerType.equals("AEP"))
			{
				String rdsServerName = fProjectSettings.get(ProjectConfigParams.RDS_SERVER_NAME);
				result = RDSServerUtil.getRDSServerForAepProject(rdsServerName);
			}
			// If DCD server type is not of AEP type, prompt user for credentials if needed.
			else
			{
				String rootURL = fProjectSettings.get(ProjectConfigParams.SERVER_ROOT_URL);
				String contextRoot = fProjectSettings.get(ProjectConfigParams.SERVER_CONTEXT_ROOT);
				result = getRDSServer(rootURL, contextRoot, shell);
			}
		}
		
		return result;
	}
	
	/**
	 * Fetch RDS server instance for AEP DCD server type; falls back to the first
	 * known server if none matches the configured name.
	 * @param configuredRdsServerName
	 * @return
	 */
	public static RDSServer getRDSServerForAepProject(String configuredRdsServerName)
	{
		RDSServer result = null;
		
		try
		{
			if (null != configuredRdsServerName && configuredRdsServerName.length() > 0)
			{
				Vector<?> rdsServersVector = RDSServerManager.getServerVector();
				if (null != rdsServersVector)
				{
					Iterator<?> rdsServersIterator = rdsServersVector.iterator();
					while (rdsServersIterator.hasNext())
					{
						RDSServer rdsServer = (RDSServer)rdsServersIterator.next();
						if (null != rdsServer)
						{
							// A null description throws here, and the catch below turns that into
							// a null result.
							if (rdsServer.getDescription().equals(configuredRdsServerName))
							{
								result = rdsServer;
								break;
							}
						}
					}
					
					if (null == result)
					{
						// Falls back to the first server in the list. An empty list throws here
						// and ends up as a null result.
						result = (RDSServer)rdsServersVector.get(0);
					}
				}
			}
		}
		catch(Exception e)
		{
			// Any lookup failure yields null instead of an exception.
			result = null;
		}
		
		return result;
	}

	/**
	 * Stores what the user enters. It never returns false, and cancelling throws
	 * AuthCancelException.
	 */
	public static boolean promptPassword(final String webRoot, Shell parentDialog,
			Properties properties) {
		String username = RDSPasswordManager.getUsername(webRoot);
		String pwd = RDSPasswordManager.getPassword(webRoot);
		boolean pwdRequired = RDSPasswordManager.getIsPasswordRequired(webRoot);
		Object[] input = InputPromptDialog.getUserInput(parentDialog, 
				Messages
				.getString("RDSServerUtil.passwordRequired"),
				Messages
				.getString("RDSServerUtil.passwordMessage",
						properties
						.getProperty(RDSServerUtil.WEB_ROOT_URL)), 
						username,
						pwd, pwdRequired, true);

		if (input != null) {
			// The dialog result is ordered username, password, then the password-required flag.
			boolean isPasswordRequired = (Boolean) input[2];
			if (isPasswordRequired) {
				RDSPasswordManager.setUsernamePassword(webRoot,
						(String) input[0], (String) input[1]);
			} else {
				// When no password is required, blank credentials are stored instead of the
				// entered ones.
				RDSPasswordManager.setUsernamePassword(webRoot, "", "");
			}
			RDSPasswordManager.setIsPasswordRequired(webRoot, isPasswordRequired);
		} else {
			throw new AuthCancelException();
		}

		return true;
	}
	
	/**
	 * Method to get RDS server customized error message if RDS service is not available.
	 * @param exception
	 * @param projectSettings
	 * @return
	 */
	public static String getRDSServerCustomizeErrorMessage(Exception exception, HashMap<ProjectConfigParams, String> projectSettings)
	{
		String originalMessage = exception.getMessage();
		String suggestionMessage = null;
		if (null != originalMessage && null != projectSettings)
		{
			// Check if status code of exception is 404.
			Pattern pattern = Pattern.compile("status\\s*code\\s*:\\s*404\\s*");
			// Lower-casing lets "Status Code: 404" match, and find() accepts the text anywhere in
			// the message.
			Matcher matcher = pattern.matcher(originalMessage.toLowerCase());
			if (matcher.find()) {
				// Create suggestions.
				String webDotXmlPath = projectSettings.get(ProjectConfigParams.SERVER_ROOT) + "/WEB-INF/web.xml";
				
				int port = -1;
				try {
					String rootURL = projectSettings.get(ProjectConfigParams.SERVER_ROOT_URL);
					URL url = new URL(rootURL);
					port = url.getPort() != -1 ? url.getPort() : 80;
				} catch (MalformedURLException e) {
					DCDServicePlugin.log(e.getLocalizedMessage(), e);
				}
				
				// Is "-1" when the URL is malformed; no explicit port gives 80.
				String portString = Integer.toString(port);
				suggestionMessage = Messages.getString("RDSServerError.Suggestion1", webDotXmlPath) + "\n" +
									Messages.getString("RDSServerError.Suggestion2", webDotXmlPath) + "\n" +
									Messages.getString("RDSServerError.Suggestion3", portString) + "\n" +
									Messages.getString("RDSServerError.Suggestion4");
			}
		}
		
		// Create the combined message; if a 404 exception occurred, append suggestions to original message.
		String totalMessage = "";
		if (null == suggestionMessage)
		{
			// A null original message is rendered as the text "null" by string concatenation.
			totalMessage = Messages.getString("RDSServerErrorDialog.RDSMessage") + "\n" + originalMessage;
		}
		else
		{
			totalMessage = Messages.getString("RDSServerErrorDialog.RDSMessage") + "\n" + originalMessage + "\n\n" + Messages.getString("RDSServerErrorDialog.Suggestion") + "\n\n" + suggestionMessage;
		}
		
		return totalMessage;
	}

}
