/* Stand-in for the RDS (remote development services) client (not served on Maven Central). It speaks
 * plain HTTP to <root>/CFIDE/main/ide.cfm?ACTION=<command>; where no RDS server is served, it answers
 * from a folder of component files named by the system property "rds.componentRoot"
 * (<folder>/<ACTION>/<param>/.../<last param> holds the answer, one result per line). */
package com.adobe.rds.core.services;

import com.adobe.rds.core.RDSException;
import com.adobe.rds.core.RDSServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

/**
 * Sends one RDS command. The request body lists the parameters as "count:STR:len:value...", the
 * credentials go in the Authorization-MX header; the response body is returned as it is.
 */
public abstract class AbstractRDSService
{
	public static final String COMPONENT_ROOT_PROPERTY = "rds.componentRoot"; //$NON-NLS-1$

	protected byte[] executeRDSCommandForByteArray(String command, RDSServer server, List<?> params) throws RDSException
	{
		String root = System.getProperty(COMPONENT_ROOT_PROPERTY);
		if (root != null && root.length() > 0)
			return answerFromComponents(new File(root), command, params);
		return post(command, server, params);
	}

	private static byte[] answerFromComponents(File root, String command, List<?> params) throws RDSException
	{
		File f = new File(root, command);
		if (params != null)
			for (Object p : params)
				f = new File(f, String.valueOf(p));
		if (!f.isFile())
			throw new RDSException("RDS command " + command + " " + params + " failed: status code: 404"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		try
		{
			return Files.readAllBytes(f.toPath());
		}
		catch (IOException e)
		{
			throw new RDSException(e.getMessage(), e);
		}
	}

	private static byte[] post(String command, RDSServer server, List<?> params) throws RDSException
	{
		HttpURLConnection c = null;
		try
		{
			String ctx = server.getContextRoot();
			if (ctx.length() > 0 && !ctx.startsWith("/")) //$NON-NLS-1$
				ctx = "/" + ctx; //$NON-NLS-1$
			URL url = new URL(server.getURLString() + ctx + "/CFIDE/main/ide.cfm?CFSRV=IDE&ACTION=" //$NON-NLS-1$
					+ URLEncoder.encode(command, "UTF-8")); //$NON-NLS-1$
			c = (HttpURLConnection) url.openConnection();
			c.setConnectTimeout(15000);
			c.setReadTimeout(60000);
			c.setRequestMethod("POST"); //$NON-NLS-1$
			c.setDoOutput(true);
			String auth = server.getUserName() + ":" + server.getPassword(); //$NON-NLS-1$
			c.setRequestProperty("Authorization-MX", "Basic " //$NON-NLS-1$ //$NON-NLS-2$
					+ Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
			StringBuilder body = new StringBuilder();
			int n = params == null ? 0 : params.size();
			body.append(n).append(':');
			for (int i = 0; i < n; i++)
			{
				byte[] v = String.valueOf(params.get(i)).getBytes(StandardCharsets.UTF_8);
				body.append("STR:").append(v.length).append(':').append(String.valueOf(params.get(i))); //$NON-NLS-1$
			}
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			int status = c.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK)
				throw new RDSException("RDS command " + command + " failed: status code: " + status); //$NON-NLS-1$ //$NON-NLS-2$
			InputStream in = c.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int r; (r = in.read(buf)) > 0;)
				bytes.write(buf, 0, r);
			in.close();
			return bytes.toByteArray();
		}
		catch (IOException e)
		{
			throw new RDSException(e.getMessage() == null ? e.toString() : e.getMessage(), e);
		}
		finally
		{
			if (c != null)
				c.disconnect();
		}
	}
}
