/*
 * Fetches CFC metadata from a ColdFusion server by calling cfcexplorer.cfc over HTTP and
 * deserializing its WDDX reply. Credentials are looked up per web root URL in RDSPasswordManager
 * and, when present or required, sent in an Authorization-MX header. A WDDX failure with no detail
 * message is treated as a rejected login: the user sees an error, is prompted for a password, and
 * the call is repeated recursively. The outcome of each attempt is recorded back in
 * RDSPasswordManager so later calls know whether the stored credentials last worked.
 */
package com.adobe.flexbuilder.services.CFService;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.extensions.IntrospectionException;
import com.adobe.flexbuilder.DCDService.rds.AuthCancelException;
import com.adobe.flexbuilder.DCDService.rds.RDSPasswordManager;
import com.adobe.flexbuilder.dcrad.introspection.internal.coldfusion.Base64Encoder;
import com.adobe.flexbuilder.dcrad.introspection.internal.coldfusion.ElementFactory;
import com.adobe.flexbuilder.dcrad.introspection.internal.coldfusion.WddxDeserializationException;
import com.adobe.flexbuilder.dcrad.introspection.internal.coldfusion.WddxDeserializer;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.xml.sax.InputSource;

/**
 * Class RemoteCFCContentProvider fetches CFC metadata from a remote ColdFusion
 * server
 * 
 */
public class RemoteCFCContentProvider {

	/**
	 * Keys for the connection properties; of these, only WEB_ROOT_URL is read in this class.
	 */
	public static final String WEB_ROOT_URL = "webRootUrl";
	public static final String CONTEXT_ROOT = "contextRoot";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";

	/**
	 * Calls the ColdFusion server <code>cfcexplorer.cfc</code> method to get
	 * the CFC and function information in the WDDX format. The WDDX format is
	 * then parsed to read the value and return back the contents.
	 */
	public static Object callCfcMetaData(IFlexService flexService, Properties properties,
			String method, HashMap<?, ?> args, Shell shell)
			throws IntrospectionException {
		Object result = null;

		// Credentials are looked up once, before the request, so a retry after a password prompt
		// picks up the new values only through the recursive call.
		String webRootUrl = properties.getProperty(WEB_ROOT_URL);
		String username = RDSPasswordManager.getUsername(webRootUrl);
		String password = RDSPasswordManager.getPassword(webRootUrl);
		boolean isPasswordRequired = RDSPasswordManager.getIsPasswordRequired(webRootUrl);

		try {
			String sArgs = "";

			// construct query parameters from the arugment list
			if (args != null) {
			// HashMap order is unspecified, so parameter order can vary; entries with null values
			// are skipped, and only values are URL-encoded, e.g. {name="a b"} gives "name=a+b&".
			Iterator<?> itr = args.keySet().iterator();
				while (itr.hasNext()) {
					Object key = itr.next();
					Object value = args.get(key);
					if (value != null) {
					sArgs += key.toString() + "="
					+ URLEncoder.encode(value.toString(), "UTF-8") + "&";
					}
				}
				// Drops the trailing separator; with no usable args sArgs stays empty and the URL
				// ends in "method=X&".
				if (sArgs.length() > 0 && sArgs.charAt(sArgs.length() - 1) == '&') {
					sArgs = new String(sArgs.substring(0, sArgs.length() - 1));
				}
			}
			// open the URL
			String urlString = webRootUrl + "/"
			+ "CFIDE/componentutils/cfcexplorer.cfc?method=" + method
			+ "&" + sArgs;
			URL cfcExplorerURL = new URL(urlString);

			URLConnection connection = cfcExplorerURL.openConnection();
			
			// For a non-HTTP connection nothing is sent or read and the method returns null.
			if (connection instanceof HttpURLConnection )
			{
			HttpURLConnection httpConnection = (HttpURLConnection) connection;
			
			InputStream stream;
			try {
			// The header is added if either credential is non-empty or the server needs a
			// password; it carries "username:password" Base64-encoded.
			if (!username.equals("") || !password.equals("") || isPasswordRequired )
			{
				
				String b64AuthString = username + ':'
				+ password;
				httpConnection.addRequestProperty( "Authorization-MX", //$NON-NLS-1$
					"Basic " + Base64Encoder.encode(b64AuthString.getBytes())); //$NON-NLS-1$
			}
					
			httpConnection.connect();
			stream = httpConnection.getInputStream();
			}
			catch (IOException ex)
			{
				// An unreachable server gets the connect-error message; any other I/O failure is
				// reported as an invalid response for this URL.
				if (ex instanceof ConnectException ){
					throw new IntrospectionException(
							Messages.getString("CFIntrospection.connectErrorMessage"), ex);
				} else {
					RDSPasswordManager.setLastSuccess(webRootUrl, true);
					throw new IntrospectionException(
						Messages.getString("CFIntrospection.invalidMessage", urlString), ex);
				}
				
			}
						
			if (stream != null) {
				try{
				InputSource source = new InputSource(stream);
				// create the WddxDeserializer object to parse the WDDX data
				WddxDeserializer deserializer = new WddxDeserializer();
				// parse the WDDX data
				result = deserializer.deserialize(source);
				// Success is recorded only after the reply has been fully parsed.
				RDSPasswordManager.setLastSuccess(webRootUrl, true);
				}
				
				catch (ElementFactory.WddxElementCreationException ex) {
					throw new IntrospectionException(ex.getMessage());
				} catch (WddxDeserializationException ex)
				{
					/*
					 * If this was processed as a login
					 * 
					 */
					if ( ex.detailMessage == null || ex.detailMessage.equals("")) //$NON-NLS-1$
					{
						// Reaching here means the server answered with something that is not WDDX,
						// which the code takes as a login rejection.
						IntrospectionException e = new IntrospectionException(Messages.getString("CFIntrospection.invalidAuthMessage")); //$NON-NLS-1$
						MessageDialog.openError( shell, Messages.getString( "ServiceWizardDialog.error" ), e.getInternalMessage()); //$NON-NLS-1$
						// Marks the stored credentials as failing before prompting, so the prompt
						// sees the last attempt as unsuccessful.
						RDSPasswordManager.setLastSuccess(webRootUrl, false);
						try {
							CFServiceIntrospector.promptPassword(flexService, shell, properties);
							// Each rejection shows the error and prompt again, so the loop ends
							// only on a parsed reply, another exception, or cancellation.
							result = callCfcMetaData(flexService, properties, method, args, shell);						}
						catch (AuthCancelException authex)
						{
							// The connection is closed here because the rethrow skips the
							// disconnect below.
							httpConnection.disconnect();
							throw authex;
						}
					
					}
					else
					{
					throw new IntrospectionException(
					Messages.getString("CFIntrospection.invalidMessage", urlString), ex);
					}
				} 
			}

			httpConnection.disconnect();

			}

		} catch (MalformedURLException ex) {
			// Only the message is kept; the original exception is not chained.
			throw new IntrospectionException(ex.getMessage());
		} catch (IOException ex) {
			throw new IntrospectionException(ex.getMessage());
		}

		// return the parsed result
		return result;
	}

}
