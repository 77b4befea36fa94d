/*
 * Runs a web service operation by posting a SOAP request and returning the raw response body as a
 * string. doInvoke first turns the argument list into an Object array, skipping empty non-blob
 * values, and encodes it with SOAPEncoder. It then posts to the service's WSDL-endpoint with an
 * optional SOAPAction header and Basic authorization, follows at most one redirect, and returns
 * the body on 200. Any other status throws InvocationException with the error stream text, and
 * URL, I/O and encoding failures are mapped to their own exception reasons.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard;

import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;

import org.eclipse.core.runtime.Assert;

public class WSOperationInvoker extends AbstractOperationInvoker
{
	private final static String HTTPS = "https";

	private final static String	HTTP_HEADER_LOCATION = "Location";

	public WSOperationInvoker(IFlexServiceOperation operation)
	{
		super(operation);
	}

	public WSOperationInvoker()
	{
	}



	@Override
	protected Object doInvoke(LinkedList<ArgumentInfo> arguments, Object sampleResponse,
			String encodedBasicAuth, String encodedRemoteAuth, String userEnteredUrl) throws InvocationException
	{
		// Only the plain SOAP path is supported; a user URL, a sample response or remote
		// credentials fail these assertions.
		Assert.isTrue(userEnteredUrl == null, "WebService Operation invocation does not support user entered URLs");

		IFlexService service = getOperation().getService();
		
		Assert.isTrue(sampleResponse == null, "WebService Operation invoker does not support sample response.");
		Assert.isTrue(encodedRemoteAuth == null, "WebService does not support setting of remote credentials, " +
				"please update the invoker before trying to set credentials.");
		
		//
		// If any of the arguments are empty, ignore them (so that arg count 
		// is correct).
		//
		int index = 0;
		// Check the arguments that have values and count them
		for(ArgumentInfo argument: arguments) 
		{
			// A null value fails this assertion before compareTo could throw.
			Assert.isNotNull(argument.getArgumentValue(), "Argument value cannot be null");
			if (argument.getDataType().equals(FiberToASTypeMap.getASType("blob"))
					|| argument.getArgumentValue().compareTo("") != 0)
			{
				index++;
			}
		}
		
		Object[] args = null;
		// The counting pass sizes args exactly, so the filling pass must use the same
		// blob-or-non-empty test to stay within bounds.
		args = new Object[index];
		
		// For each argument that has a non-empty value, set it for processing.
		index = 0;
		for(ArgumentInfo argument: arguments) 
		{
			// Blob arguments are always passed on even when their text value is empty, and the
			// first pass counts them as well.
			if (argument.getDataType().equals(FiberToASTypeMap.getASType("blob")))
			{
				args[index] = argument.getBlobArgumentValue();
				index++;
			} else if (argument.getArgumentValue().compareTo("") != 0)
			{
				// An opaque complex argument falls back to its raw text when no ASObject was built
				// for it.
				if (argument.isComplex()) {
					if(argument.getEntityName().compareTo("opaque") == 0) {						
						Object obj = argument.getASObject();
						if (obj == null)
						{
							obj = argument.getArgumentValue();
						}
						args[index] = obj;
					} else {
					args[index] = argument.getASObject();
					}
				}else if (argument.isArray())
					args[index] = argument.getPrimitiveArray();
				else
				args[index] = ASTypeToJavaObjectEnum.getJavaObject(argument.getDataType(),argument.getArgumentValue());
				// Scalars are converted from their text by data type; the counter only moves for
				// values actually stored.
				index++;
			}
		}

		// The SOAPAction header is sent only when the operation info provides one.
		String strURL = service.getConfig().getParams().get("WSDL-endpoint");
		String soapAction = getOperation().getInfo("WSDLName", "SOAPAction");
		String response = "";

		try 
		{
			// Encoding happens before any connection opens, so an encoding failure surfaces as
			// SOAP_ENCODE_ERROR without network traffic.
			String soapRequest = (new SOAPEncoder(getOperation(), args)).encode();
			
			URL url = new URL(strURL);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			if (null != soapAction)
			conn.setRequestProperty("SOAPAction", soapAction);
			conn.setRequestMethod(DCRADServiceUtility.HTTPMethodTypes.POST.toString());
			conn.setDoOutput(true);
			conn.setDoInput(true);
			
			if (encodedBasicAuth != null)
			{
				conn.setRequestProperty("Authorization", "Basic " + encodedBasicAuth);
			}
			
			conn.setRequestMethod(DCRADServiceUtility.HTTPMethodTypes.POST.toString());

			// The body is written as UTF-8 to match the Content-Type charset, and the stream is
			// closed before the response code is read.
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));

			out.write(soapRequest);
			out.flush();
			out.close();
			
			int code;
			// HTTPS uses the same configured connection as HTTP.
			if(url.getProtocol().equalsIgnoreCase(HTTPS)) {
				code = conn.getResponseCode();
			}
			else {
				code = conn.getResponseCode(); 
			}
			// A 301 or 302 follows the Location header once, and -1 retries the same URL once; the
			// follow-up uses a new connection with default settings.
			if(mustRedirect(code) || (code == -1))
			{
				if(code != -1)
					url = new URL(conn.getHeaderField(HTTP_HEADER_LOCATION));
				conn = (HttpURLConnection)url.openConnection();
				code = conn.getResponseCode();
			}
			
			// Only status 200 counts as success.
			if(handleResponseCode(conn, code))
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line;
				while ((line=in.readLine())!=null) 
				{
					// Lines are joined without separators, so line breaks in the response are
					// lost.
					response+=line;
				}
				in.close();
				return response;
			}
			else
			{
				InputStream errStream = conn.getErrorStream();
				String strMsg = "";
				// A connection can have no error stream, and then the exception message is empty.
				if (errStream != null)
				{
					BufferedReader in = new BufferedReader(new InputStreamReader(errStream));
					String line;
					while ((line=in.readLine())!=null) 
					{
						strMsg+=line;
					}
					in.close();
				}
				InvocationException e = new InvocationException(InvocationExceptionReason.INVOKE_ERROR, strMsg);
				e.setResponse(strMsg);
				throw e;
			}
		}
		catch(MalformedURLException ex)
		{
			// Each failure kind maps to its own InvocationException reason, and only the localized
			// message is kept.
			throw new InvocationException(InvocationExceptionReason.INVALID_URL, ex.getLocalizedMessage());
		}
		catch(IOException ex)
		{
			throw new InvocationException(InvocationExceptionReason.CONNECTION_ERROR, ex.getLocalizedMessage());
		}
		catch(SOAPEncodingException ex)
		{
			throw new InvocationException(InvocationExceptionReason.SOAP_ENCODE_ERROR, ex.getLocalizedMessage());
		}
	}

	/**
	 * Accepts only 200; any other 2xx status is treated as an error.
	 */
	private boolean handleResponseCode(HttpURLConnection conn, int code)
	{
		if(code == 200)
		{
			return true;
		}
		return false;
	}

	/**
	 * Only 301 and 302 are followed; other 3xx codes fall through to the error path.
	 */
	private boolean mustRedirect(int code)
	{
		if(code == 301 || code == 302)
			return true;
		return false;
	}

	@Override
	protected IntrospectionDataType getIntrospectionDataType() {
		return IntrospectionDataType.SOAP;
	}
}
