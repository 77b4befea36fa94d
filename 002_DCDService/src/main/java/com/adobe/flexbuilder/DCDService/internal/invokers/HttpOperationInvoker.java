/*
 * Sends one HTTP request for a service operation and returns the response body as text, then
 * labels that text as XML or JSON. doInvoke builds the request URL from the service base URL plus
 * the operation URL, or from a URL the user typed. It fills {name} placeholders through
 * setURLParamsInURL, adds a query string for GET through constructGetURL, writes a form-encoded or
 * XML body for POST, and reads the reply. It then stores the matching serializer name on the
 * operation and keeps the result kind in _resultType, which getIntrospectionDataType reports.
 * _operation must be set, by the one-argument constructor or setOperation, before doInvoke runs.
 */
package com.adobe.flexbuilder.DCDService.internal.invokers;

import com.adobe.flexbuilder.DCDService.DCDServicePlugin;
import com.adobe.flexbuilder.DCDService.core.HTTPFlexService;
import com.adobe.flexbuilder.DCDService.core.HTTPServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.internal.ASTypeToJavaObjectEnum;
import com.adobe.flexbuilder.DCDService.extensions.AbstractOperationInvoker;
import com.adobe.flexbuilder.DCDService.extensions.ArgumentInfo;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.DCDService.extensions.InvocationException;
import com.adobe.flexbuilder.DCDService.extensions.InvocationException.InvocationExceptionReason;
import com.adobe.flexbuilder.DCDService.introspection.data.IntrospectionDataType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.eclipse.core.runtime.Assert;
import org.xml.sax.SAXException;

public class HttpOperationInvoker extends AbstractOperationInvoker
{
	public static final String QUESTION_MARK = "?"; //$NON-NLS-1$
    public static final String _AMP = "&"; //$NON-NLS-1$
    public static final String _EQUALS = "="; //$NON-NLS-1$
    private static final String HTTPS = "https";
    private static final String HTTP_HEADER_LOCATION = "Location";
    private static final String UTF_8 = "UTF-8";
    private static final String CONTENT_TYPE = "Content-Type"; //$NON-NLS-1$
    /**
     * Caching is turned off so that each invocation reaches the server instead of reusing an
     * earlier reply.
     */
    private static final boolean HTTP_USECACHES = false;
	public static final String JSON_SERIALIZER = "com.adobe.serializers.json.JSONSerializationFilter"; //$NON-NLS-1$
	public static final String XML_SERIALIZER = "com.adobe.serializers.xml.XMLSerializationFilter"; //$NON-NLS-1$
	/**
	 * Stays null until a doInvoke call gets past the XML and JSON checks; after that it is XML or
	 * JSON.
	 */
	private IntrospectionDataType _resultType = null;
	private HTTPServiceOperation _operation = null;

	public HttpOperationInvoker(IFlexServiceOperation operation) {
		super(operation);
		// The cast throws ClassCastException for any operation that is not an
		// HTTPServiceOperation.
		_operation = (HTTPServiceOperation) operation;
	}

	/**
	 * Leaves _operation null, so setOperation has to be called before doInvoke.
	 */
	public HttpOperationInvoker() {
	}

    private String constructGetURL(String strURL, LinkedList<ArgumentInfo> arguments, List<String> urlParameters)
    {
        String strArgValues;
        
        if (arguments != null)
        {
            String url = strURL;
            if(arguments.size() > 0)
            {
            	// A URL that already has a query string gets no second '?', but an '&' is added
            	// before the new pairs.
            	if (!url.contains(QUESTION_MARK))
            	{
                    url += QUESTION_MARK;
            	}
            	else if (!url.endsWith(QUESTION_MARK) && !url.endsWith(_AMP))
            	{
                    url += _AMP;
            	}
            }

            try
            {
                 for (ArgumentInfo s : arguments)
                 {
	            	String name = s.getArgumentEntityInfo().getName();
                	if (urlParameters != null && urlParameters.contains(name))
                	{
                		// Not in the get string, on the URL
                		continue;
                	}

                	try
                	{
                		// The value is converted through its declared data type. If that
                		// conversion throws a RuntimeException, the value is converted as a string
                		// instead.
                		strArgValues = ASTypeToJavaObjectEnum.getJavaObject(s.getDataType(), s.getArgumentValue()).toString();
                	}
                	catch ( RuntimeException e )
                	{
                		// if there is a runtime cast exception trying to decide if types are correct, then just enforce a string
                		strArgValues = ASTypeToJavaObjectEnum.getJavaObject(ASTypeToJavaObjectEnum.STRING.getASType(), s.getArgumentValue()).toString();
                	}
                	
                    url += name + _EQUALS + URLEncoder.encode(strArgValues, UTF_8);
                    url = url + _AMP;
                 }
                 // Each pair ends with '&', so the last character is cut off. When every argument
                 // was skipped as a URL parameter, the character cut is the separator added before
                 // the loop.
                 if(!arguments.isEmpty())
                 {
                     url = url.substring(0, url.length()-1);
                 }
            }

            catch (UnsupportedEncodingException e)
            {
                // An empty URL makes the later new URL call throw MalformedURLException, which
                // doInvoke reports as INVALID_URL.
                url = ""; //$NON-NLS-1$
                DCDServicePlugin.log(e.getLocalizedMessage(),e);
            }
            return url;
        }
        else
        {
        	return strURL;
        }
    }

	/**
	 * A non-null sampleResponse skips all network work and is cast straight to String, so only the
	 * XML or JSON classification below runs on it.
	 */
	@Override
	protected Object doInvoke(LinkedList<ArgumentInfo> arguments, Object sampleResponse, String encodedBasicAuth, String encodedRemoteAuth, String userEnteredUrl) throws InvocationException {
		// This check runs outside the try block, so a failing assertion reaches the caller as an
		// assertion error, not as an InvocationException.
		Assert.isTrue(encodedRemoteAuth == null, "HTTP Service does not support setting of remote credentials, please update the invoker before trying to set credentials.");
		String response = ""; //$NON-NLS-1$

		if (sampleResponse == null)
		{
			String strContentType = _operation.getContent();
			String strURL = null;
			if (userEnteredUrl == null)
			{
				String baseUrl = ((HTTPFlexService) _operation.getService()).getBaseUrl();
				// A null or empty base URL counts as empty, so the operation URL alone is used.
				strURL = (StringUtils.isEmpty(baseUrl) ? "" : baseUrl) + _operation.getUrl(); //$NON-NLS-1$
			}
			else
			{
				strURL = userEnteredUrl;
			}
			try
			{
				List<String> urlParameters = _operation.getUrlParameters();
				// Placeholders are filled first, then a GET query string is added, but only when
				// the user did not type the URL.
				strURL = this.setURLParamsInURL(strURL, arguments, urlParameters);

				// Get method?  Generate our params as such
				if (_operation.getMethod().equals(DCRADServiceUtility.HTTPMethodTypes.GET.toString()) && userEnteredUrl == null)
				{
				    // construct the new URL depending on the method type
				    strURL = constructGetURL(strURL, arguments, urlParameters);
				}

				URL url = new URL(strURL);
				HttpURLConnection conn = (HttpURLConnection)url.openConnection();
				// Output is enabled for every method, not only POST.
				conn.setDoOutput(true);
				conn.setUseCaches(HTTP_USECACHES);
                
				conn.setRequestProperty("Accept", "*/*"); //$NON-NLS-1$ //$NON-NLS-2$

				if (encodedBasicAuth != null)
				{
					conn.setRequestProperty("Authorization", "Basic " + encodedBasicAuth); //$NON-NLS-1$ //$NON-NLS-2$
				}

				if (_operation.getMethod().equals(DCRADServiceUtility.HTTPMethodTypes.POST.toString()))
				{
					//set our content/result type depending on the content specified
					conn.setRequestProperty(CONTENT_TYPE, strContentType);

					// POST method?  Set our properties for connection
					conn.setRequestMethod(DCRADServiceUtility.HTTPMethodTypes.POST.toString());
					String strInput = ""; //$NON-NLS-1$
					// The form body keeps a trailing '&' after the last pair. Arguments named in
					// urlParameters are left out, since they are already in the URL.
					if (strContentType.equals(DCRADServiceUtility.HTTPPostTypes.FormEncoded.typeName()))
					{
						String strArgValues = "";
			            for (ArgumentInfo s : arguments)
			            {
			            	String name = s.getArgumentEntityInfo().getName();
		                	if (urlParameters != null && urlParameters.contains(name))
		                	{
		                		// There in the URL, not in the message body
		                		continue;
		                	}

		                	strArgValues = ASTypeToJavaObjectEnum.getJavaObject(s.getDataType(), s.getArgumentValue()).toString();
		                	
			                strInput += name + _EQUALS + URLEncoder.encode(strArgValues, UTF_8);
			                strInput += _AMP;
			            }
					}
					else if (strContentType.equals(DCRADServiceUtility.HTTPPostTypes.XML.typeName()))
					{
						// for XML, the argument value is sent as the raw message body
						// (the last argument not placed in the URL is used)
						String strArgValues = "";
			            // Each pass overwrites strInput, so the body is the value of the last
			            // argument that is not a URL parameter.
			            for (ArgumentInfo s : arguments)
			            {
			            	String name = s.getArgumentEntityInfo().getName();
		                	if (urlParameters != null && urlParameters.contains(name))
		                	{
		                		// There in the URL, not in the message body
		                		continue;
		                	}

		                	strArgValues = ASTypeToJavaObjectEnum.getJavaObject(s.getDataType(), s.getArgumentValue()).toString();
		                	
			                strInput = strArgValues;
			            }
					}
					else
					{
						// This assertion failure is a RuntimeException and is caught below, where
						// it is reported as INVALID_URL.
						Assert.isTrue(false, "Unsupported content type");
					}

					// With an empty body nothing is written, so the request goes out without a
					// message body.
					if (!strInput.equals(""))
					{
						conn.setDoInput(true);
						BufferedWriter out = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
				        out.write(strInput);
				        out.flush();
				        out.close();
					}
			    }
				int code;
				if(url.getProtocol().equalsIgnoreCase(HTTPS)){
					// https uses the same configured connection as http
					code = conn.getResponseCode();
				}else{
					code = conn.getResponseCode();
				}
				// A 301 or 302 follows the Location header once. A second redirect is passed to
				// handleResponseCode and fails.
				if (mustRedirect(code) || code== -1)
				{
					// For 301 or 302, the Location header gives the new URL. For -1, which
					// HttpURLConnection returns when the reply is not valid HTTP, the same URL is
					// opened again. Either way there is only one retry.
					if(code != -1){
						url = new URL(conn.getHeaderField(HTTP_HEADER_LOCATION));
					}
					conn = (HttpURLConnection)url.openConnection();
					code = conn.getResponseCode();

				}

				// Any code other than 200 reads the error stream into one string and throws it as
				// INVOKE_ERROR. The same text is attached with setResponse so callers can show it.
				if (!handleResponseCode(conn, code))
				{
					// if there's an exception (i.e. not a 200 response), then return the
					// error stream back
					BufferedReader in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
					String strMsg = ""; //$NON-NLS-1$
					String line;
					while ((line = in.readLine()) != null)
					{
					  strMsg += line;
					}
					in.close();
					InvocationException e = new InvocationException(InvocationExceptionReason.INVOKE_ERROR, strMsg);
					e.setResponse(strMsg);
					throw e;
				}

				// Lines are joined with no separator, so line breaks in the reply are lost.
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line;
				while ((line = in.readLine()) != null)
				{
				  response += line;
				}
				in.close();
			}
			catch (MalformedURLException ex)
			{
				throw new InvocationException(InvocationExceptionReason.INVALID_URL, ex.getLocalizedMessage());
			}
			catch (IOException ex)
			{
				// IOException here covers connect, write and read failures, including those from
				// the error stream.
				throw new InvocationException(InvocationExceptionReason.CONNECTION_ERROR, ex.getLocalizedMessage());
			}
			catch (RuntimeException ex)
			{
				// Other runtime failures, such as the content-type assertion or a bad cast, are
				// reported as INVALID_URL.
				throw new InvocationException(InvocationExceptionReason.INVALID_URL, ex.getLocalizedMessage());
			}
		}
		else
		{
			response = (String)sampleResponse;
		}

		if (response.startsWith("Ôªø")) //$NON-NLS-1$
		{
			// a UTF-8 byte order mark read with the wrong charset shows up
			// as these characters; strip it
			String ret = response.replace("Ôªø", ""); //$NON-NLS-1$ //$NON-NLS-2$
			response = ret;
		}

		// can we parse the xml? 
		StringReader stringReader = new StringReader(response);
		SAXReader reader = new SAXReader();
		// do not resolve external entities or DTDs from the response
		try
		{
			// Each feature is set on its own, but a SAXException from any of them is only logged,
			// and parsing goes ahead with the features set up to that point.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		}
		catch (SAXException ex)
		{
			DCDServicePlugin.log(ex.getLocalizedMessage(), ex);
		}
		boolean xmlValid = true;
		String errorMessage = ""; //$NON-NLS-1$
		try
		{
			// The parsed document is thrown away; reading is done only to learn whether the text
			// is well-formed XML.
			reader.read(stringReader);
		}
		catch (DocumentException ex)
		{
			xmlValid = false;
			
			errorMessage = ex.getLocalizedMessage();
		}
		
		// if it wasn't XML, is it JSON?
		if (!xmlValid)
		{
			JSONValidator validator = new JSONValidator(null);
			// An empty response, or a non-null result from isJSONString, counts as neither XML nor
			// JSON. The exception carries the XML parser's message.
			if(response.compareTo("")==0 || validator.isJSONString(response) != null) //$NON-NLS-1$
			{
				// it's not XML and not JSON
				throw new InvocationException(InvocationExceptionReason.INVALID_XML_RESPONSE, errorMessage);
			}
		}
		
		// The serializer name is written onto the operation on every successful call, so a later
		// call can change it.
		if (xmlValid)
		{
			_operation.setReturnTypeName(XML_SERIALIZER);
			_resultType = IntrospectionDataType.XML;
		}
		else
		{
			_operation.setReturnTypeName(JSON_SERIALIZER);
			_resultType = IntrospectionDataType.JSON;
		}

		// reaching here implies the response is either XML/JSON
		return response;
	}
	
	/**
	 * Replaces each {name} in the URL with the converted value of the argument of that name. For
	 * example, "/users/{id}" with id=42 gives "/users/42". Values are not URL-encoded, and a
	 * placeholder with no matching argument stays as it is.
	 */
	private String setURLParamsInURL(String strURL, LinkedList<ArgumentInfo> arguments, List<String> urlParameters)
	{
		String newURL = strURL;
        if (urlParameters!= null)
        {
            String strArgValues;

            for (ArgumentInfo s : arguments)
            {
        		String name = s.getArgumentEntityInfo().getName();
            	if (urlParameters.contains(name))
            	{
	                strArgValues = ASTypeToJavaObjectEnum.getJavaObject(s.getDataType(), s.getArgumentValue()).toString();
	                newURL = newURL.replace("{" + name + "}", strArgValues);
	                
            	}
            }
        }
        
        return newURL;
	}

	/**
	 * Only 200 counts as success; every other code, including other 2xx codes, sends doInvoke to
	 * the error-stream branch.
	 */
	private boolean handleResponseCode(HttpURLConnection conn, int code)
	{
		// right now, we only take 200 response codes
		if (code == HttpURLConnection.HTTP_OK)
			return true;
		return false;
	}

	/**
	 * Only 301 and 302 are followed; 303 and 307 are not.
	 */
	private boolean mustRedirect(int code)
	{
		if (code == HttpURLConnection.HTTP_MOVED_PERM ||
			code == HttpURLConnection.HTTP_MOVED_TEMP)
			return true;
		return false;
	}
	
	/**
	 * Returns null if no doInvoke call has finished yet.
	 */
	@Override
	protected IntrospectionDataType getIntrospectionDataType()
	{
		return _resultType;
	}
	
    /**
     * Replaces the operation used by later doInvoke calls, with the same cast as the constructor.
     */
    @Override
    public void setOperation(IFlexServiceOperation flexServiceOperation) {
    	_operation = (HTTPServiceOperation) flexServiceOperation;
    	
    }
}
