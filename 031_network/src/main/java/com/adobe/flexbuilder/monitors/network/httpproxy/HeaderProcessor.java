package com.adobe.flexbuilder.monitors.network.httpproxy;

import com.adobe.flexbuilder.monitors.network.util.StringUtility;
import com.adobe.flexbuilder.monitors.network.util.URLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

/**
 * The goal of this code is to re-write header and status information. For 3xx
 * redirection, we ensure that the redirects are re-written so they hit the
 * proxy instead of the host to which they have been redirected. useful in
 * making sure we catch every redirection to happen between the client and the
 * webserver.
 * 
 * 
 */
class HeaderProcessor {

	protected Map<String, String> headers;
	private HashMap<String, String> statusCode;
	/**
	 * Matches "Name: value" with at least one whitespace after the colon. The value runs to the
	 * end of the line, so a trailing CR stays in the value.
	 */
	private static final Pattern headerPattern = Pattern.compile(
			"^(\\S+)\\:\\s+(.+)$");
	/**
	 * Captures version, a three-digit status code and a reason made only of letters. Reasons with
	 * spaces match only their first word, and an all-digit reason does not match at all.
	 */
	private static final Pattern HTTPStatusPattern = Pattern.compile(
			"(\\s*HTTP/1.[0-9])\\s+([0-9]{3}+)\\s+([a-zA-Z]+)");
	private InputStream inputStream;

	HeaderProcessor(InputStream inputStream, String debugid) {
		// header names are case-insensitive (servers send Content-Length, Content-length...)
		this.headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		this.statusCode = new HashMap<String, String>(1);
		this.inputStream = inputStream;
	}

	/**
	 * get headers in the response
	 * 
	 * @return map of header name to header values
	 */
	public Map<String, String> getHeaders() {
		return this.headers;
	}

	/**
	 * store the header; return null to keep the original header line,
	 * otherwise the returned value replaces it.
	 * 
	 * @param key
	 * @param value
	 * @return replacement line or null
	 */
	String processHeader(String key, String value) {
		headers.put(key, value);
		return null;
	}

	/**
	 * process the first line of the response and record its status code and
	 * reason.
	 * 
	 * @param line
	 *            status line of the response
	 * @return updated line
	 * @throws HTTPInterceptorException
	 */
	String processFirstLine(String line) throws HTTPInterceptorException {
		Matcher m = HTTPStatusPattern.matcher(line);

		if (m.find()) {
			String statuscode = m.group(2);
			String statusmessage = m.group(3);
			// Keyed by status code, so a later check can test for particular codes with
			// containsKey.
			this.statusCode.put(statuscode, statusmessage);
		}
		return line;
	}

	/**
	 * Process Headers by calling processHeader for each header line read
	 * from the input stream. There is special call back for first header (i.e., status
	 * line). This allows subclasses to perform specific operations if required.
	 * 
	 * @return the processed header block, including the terminating empty line
	 * @throws IOException
	 * @throws HTTPInterceptorException
	 */
	String processHeaders() throws IOException, HTTPInterceptorException {
		StringBuffer result = new StringBuffer();
		boolean isFirstHeader = true;

		while (true) {
			String dataline = this.getLine();

			// This is just to check to see if we are at the emtpy line.
			if (isEmptyLine(dataline)) {
				// The terminating line is kept in the result, so the returned block ends with the
				// blank line. An empty string here means the stream ended.
				result.append(dataline);
				break;
			}

			String newDataLine;
			

			if (isFirstHeader) {
				isFirstHeader = false;
				// The first non-empty line is treated as the status line. Every later line goes
				// through header matching.
				newDataLine = this.processFirstLine(dataline);
			} else {
				newDataLine = this.processHeader(dataline);
			}
			result.append(newDataLine);
		}

		return result.toString();

	}

	/**
	 * @param statusLine
	 * @param correlationID
	 * @param proxyHostPort
	 * @return the given header text, with the Location of a redirect
	 *         rewritten to point to the proxy
	 */
	public String handleRedirection(String statusLine, String correlationID,
			String proxyHostPort) {

		String modifiedStatusLine = statusLine;
		
		if (this.statusCode
				.containsKey(StringUtility.HTTP_STATUS.REDIRECT_MOVED_TEMP
						.status())
				|| this.statusCode
						.containsKey(StringUtility.HTTP_STATUS.REDIRECT_MOVED_PERMANENTLY
								.status())) {

			String oldLocation = this.headers.get("Location");

			if (null != oldLocation) {
				// An "F" is appended to the correlation id before it is passed on in the rewritten
				// URL.
				String newLocation = adjustURL(oldLocation, correlationID
						+ "F", proxyHostPort);

				// Every occurrence of the old location in the given text is replaced, not just the
				// one in the header.
				modifiedStatusLine = statusLine.replace(oldLocation,
						newLocation);
			}
		}

		return modifiedStatusLine;

	}

	/**
	 * process a single header line, and return the updated header if different
	 * from the orignal.
	 * 
	 */
	private String processHeader(String header) throws HTTPInterceptorException {
		Matcher m = headerPattern.matcher(header);
		if (m.find()) {
			String key = m.group(1);
			String value = m.group(2);
			// A line that matches is recorded through the overridable hook. Subclasses can return
			// a replacement line; null keeps the original.
			String result = processHeader(key, value);
			if (result != null) {
				return result;
			}
		}
		// Lines that don't match the header pattern are passed through unchanged and not recorded.
		return header;
	}

	/**
	 * Test a line to see if it is an empty line.
	 * 
	 * @param line
	 *            line to test
	 * @return true if the string is empty, false otherwise
	 */
	private boolean isEmptyLine(String line) {
		if (line.equals("") || line.equals("\r\n")) {
			return true;
		}
		return false;
	}

	/**
	 * Get Line reads one byte at a time until it finds the '\n' end of line
	 * marker or the end of the stream.
	 * 
	 */
	private String getLine() throws IOException {
		StringBuffer sb = new StringBuffer();
		byte[] b = new byte[1];

		int numRead = 0;

		for (;;) {
			// just in case  
			try {
				// An SSLException here is passed on to the caller.
				numRead = this.inputStream.read(b);
			} catch (SSLException e) {
				throw e;
			}
			if (numRead < 0) {
				break;
			}

			// One byte is decoded at a time with the platform charset, so multi-byte characters in
			// headers may not survive intact.
			sb.append(new String(b));

			// The line ends at LF and keeps it, along with any CR before it. That is why a blank
			// line compares equal to "\r\n".
			if (b[0] == (byte) 0x0A) {
				// Found end of line marker, return back to calling code.
				break;
			}
		}

		return sb.toString();
	}

	/**
	 * adjust url if possible. https links are turned into http links to the
	 * proxy, with the original host, protocol and correlation id passed as
	 * parameters
	 * 
	 * @param url
	 *            original url
	 * @param correlationId
	 *            correlation id
	 * @param proxyHostPort
	 *            string representation of proxyHostPort i.e., host + ":" + port
	 * @return modified url
	 */
	private String adjustURL(String url, String correlationId, String proxyHostPort) {
		if (!URLUtil.isHttpURL(url)) {
			return url;
		}

		// At this point, we have a url. Get the hostname and inject the proxy
		// server right into the call.

		String actualHostPort = URLUtil.getServerNameWithPort(url);
		String ssl = "N";
		if (url.indexOf("https://", 0) != -1) {
			ssl = "Y";
		}
		// riping the https from the url, and swapping some stuff around
		// essentially making it an http call, with the additional info
		url = url.replace("https://", "http://").trim();
		String newUrl = url.replace(actualHostPort, proxyHostPort);

		// The parameters start with "?" even after an existing query (the proxy reads the path up
		// to "?hostport="), and go before any fragment.
		String fragment = "";
		int hash = newUrl.indexOf('#');
		if (hash != -1) {
			fragment = newUrl.substring(hash);
			newUrl = newUrl.substring(0, hash);
		}
		newUrl += "?hostport=" + actualHostPort + "&https=" + ssl + "&id="
				+ correlationId + fragment;

		return newUrl;
	}
}
