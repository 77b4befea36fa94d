package com.adobe.flexbuilder.services.j2eeservice.actions;

import com.adobe.flexbuilder.DCDService.DCDServicePlugin;
import com.adobe.flexbuilder.DCDService.rds.AuthCancelException;
import com.adobe.flexbuilder.DCDService.rds.InputPromptDialog;
import com.adobe.flexbuilder.DCDService.rds.RDSPasswordManager;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.services.j2eeservice.Messages;
import com.adobe.rds.core.RDSServer;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Shell;

/**
 * Builds authenticated RDS servers, prompts for credentials and formats RDS error text.
 */
public class RDSServerUtil {	
	public static final String WEB_ROOT_URL = "webRootUrl";
	public static final String CONTEXT_ROOT = "contextRoot";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	
	private RDSServerUtil() {    	
    }
    
    /**
     * Prompts only when the last login for this root URL did not succeed; any failure clears that
     * flag and rethrows.
     */
    public static RDSServer getRDSServer(String rootURL, String contextRoot, Shell shell) throws Exception
    {
		String hostName = "";
		int port = 80;		
		RDSServer rdsServer = null;
		
		try
		{
			URL url = new URL(rootURL);
			hostName = url.getHost();
			// getPort returns -1 when the URL has no explicit port; the default 80 is kept then.
			if (url.getPort() != -1)
				port = url.getPort();
		}
		catch (MalformedURLException e)
		{	
			DCDServicePlugin.log(e.getLocalizedMessage(), e);
			throw e;
		}
		
		rdsServer = new RDSServer(hostName, "ColdFusion", port, contextRoot);
		Properties properties = new Properties();
		properties.setProperty(WEB_ROOT_URL, rootURL);
		properties.setProperty(CONTEXT_ROOT, contextRoot);
		
		try
		{
			// promptPassword throws AuthCancelException on cancel, which the catch below turns
			// into a failed login.
			if(!(RDSPasswordManager.getLastSuccess(rootURL)))
				promptPassword(rootURL, shell, properties);
			rdsServer.setUserName(RDSPasswordManager.getUsername(rootURL));
			rdsServer.setPassword(RDSPasswordManager.getPassword(rootURL));
			// Marked authenticated without a server round trip; the stored credentials are only
			// checked by later calls.
			rdsServer.setAuthenticated(true);
			rdsServer.setPromptForPassword(false);
			// Recording success means later calls and validators skip the prompt for this root
			// URL.
			RDSPasswordManager.setLastSuccess(rootURL, true);
			return rdsServer;
		}
		catch (Exception e)
		{
			DCDServicePlugin.log(e.getLocalizedMessage(), e);
			rdsServer = null;
			RDSPasswordManager.setLastSuccess(rootURL, false);
			throw e;
		}
    }
    
    /**
     * Reads the root URL and context root from the wizard settings map.
     */
    public static RDSServer getRDSServer(HashMap<ProjectConfigParams,String> fProjectSettings, Shell shell) throws Exception {    	
    	String rootURL = fProjectSettings.get(ProjectConfigParams.SERVER_ROOT_URL);
		String contextRoot = fProjectSettings.get(ProjectConfigParams.SERVER_CONTEXT_ROOT);
		
    	return getRDSServer(rootURL,contextRoot,shell);
    }
    
    /**
     * Prompts the user for the RDS username and password and stores them
     * @param webRoot WebRoot of the server hosting this service
     * @param shell parent shell for the dialog
     * @param properties properties holding the web root URL shown in the prompt
     * @return true once the input has been stored; throws AuthCancelException if the user cancels
     */
    public static boolean promptPassword(final String webRoot, final Shell shell, final Properties properties) 
    {
        String username  = RDSPasswordManager.getUsername(webRoot);
        String pwd = RDSPasswordManager.getPassword(webRoot);
        boolean pwdRequired = RDSPasswordManager.getIsPasswordRequired(webRoot);
        
        // Shows the stored username, password and password-required flag as defaults.
        Object []input=InputPromptDialog.getUserInput(shell,Messages.getString("RDSServerUtil.passwordRequired"), Messages.getString("RDSServerUtil.passwordMessage", properties.getProperty(WEB_ROOT_URL)), username, pwd, pwdRequired,true); //$NON-NLS-1$
                
        if(input!=null)
        {
            // Index 2 holds the password-required flag; indexes 0 and 1 hold username and
            // password.
            boolean isPasswordRequired = ((Boolean)input[2]).booleanValue();
            if(isPasswordRequired)
            {
            	RDSPasswordManager.setUsernamePassword(webRoot, (String)input[0], (String)input[1]);
            }
            else
            {
            	// When no password is required, empty credentials are stored instead of the typed
            	// ones.
            	RDSPasswordManager.setUsernamePassword(webRoot, "", "");
            }
            RDSPasswordManager.setIsPasswordRequired(webRoot, isPasswordRequired);
        }
        else
        {
            throw new AuthCancelException();
        }
        return true;    
    }
    
    /**
     * Will look at the different exceptions that can come up while introspecting a RDS server
     * it will accordingly provide specific suggested solutions.
     * @param exception Exception that the RDS has encountered and thrown.
     * @param projectSettings
     * @return the RDS error message, followed by suggestions when they apply
     */
    public static String getRDSServerCustomizeErrorMessage(Exception exception, HashMap<ProjectConfigParams, String> projectSettings)
    {
    	// A null message skips the suggestions and prints the text "null" after the header.
    	String originalMessage = exception.getMessage();
    	String suggestionMessage = null;
    	
    	if(originalMessage != null && projectSettings != null)
    	{
    		// Status 404 handling    		
    		Pattern pattern = Pattern.compile("status\\s*code\\s*:\\s*404\\s*");
    		// Lower-casing lets "Status Code: 404" match as well as "status code:404".
    		Matcher matcher = pattern.matcher(originalMessage.toLowerCase());
    		if(matcher.find())
    		{
    			// Suggestions point at the server root's WEB-INF/web.xml, e.g. "/opt/app" gives
    			// "/opt/app/WEB-INF/web.xml".
    			String errorWebDotXML = projectSettings.get(ProjectConfigParams.SERVER_ROOT);
    			errorWebDotXML +=  "/WEB-INF/web.xml";
    			// get port number
    			int port = -1;
    			try
    			{
    				String rootURL = projectSettings.get(ProjectConfigParams.SERVER_ROOT_URL);
    				URL url = new URL(rootURL);
    				port = url.getPort() != -1 ? url.getPort() : 80;
    			}
    			catch (MalformedURLException e)
    			{	
    				DCDServicePlugin.log(e.getLocalizedMessage(), e);    				
    			}
    			
    			// A malformed URL puts "-1" into the suggestion; no explicit port gives 80.
    			String portString = Integer.toString(port);
    			suggestionMessage = Messages.getString("RDSServerError.Suggestion1", errorWebDotXML) + "\n";
    			suggestionMessage += Messages.getString("RDSServerError.Suggestion2", errorWebDotXML) +  "\n";
    			suggestionMessage += Messages.getString("RDSServerError.Suggestion3", portString) + "\n";
    			suggestionMessage += Messages.getString("RDSServerError.Suggestion4");    			
    		}
    	}
    	
    	// Both branches start with the RDS header; suggestions come only after a blank line and a
    	// second header.
    	String totalMessage = "";
    	if(suggestionMessage == null)
    	{
    		totalMessage += Messages.getString("RDSServerErrorDialog.RDSMessage") + "\n";
    		totalMessage += originalMessage;
    	}
    	else
    	{
    		totalMessage += Messages.getString("RDSServerErrorDialog.RDSMessage") + "\n";
    		totalMessage += originalMessage + "\n\n";
    		totalMessage += Messages.getString("RDSServerErrorDialog.Suggestion") + "\n\n";
    		totalMessage += suggestionMessage;
    	}
    	
    	return totalMessage;
    }
}
