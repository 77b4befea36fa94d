/*
 * Holds constant strings for HTTP header names, URL scheme prefixes, separators and error
 * messages, and builds text the proxy sends. One builder turns a list of host entries into an XML
 * cross-domain policy document. The two others return fixed HTTP/1.0 header blocks for a 200 or a
 * 400 status. All members are static and share no mutable state.
 */
package com.adobe.flexbuilder.monitors.network.httpproxy;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * This class holds the Strings used by the proxy.
 */
public class Strings {
	
	public final static String COLON = ":";
	public final static String EMPTY_STRING = "";
	public final static String LINE_END = "\r\n";
	public final static String FORWARD_SLASH = "/";
	public final static String SPACE = " ";
	public final static String HTTPS = "https://";
	public final static String HTTP = "http://";
	
	/**
	 * A single "*" entry, which reaches the policy builder as a host entry with no port.
	 */
	public final static String[] DEFAULT_POLICY = new String[]{"*"};
	/**
	 * HEADERS
	 */
	public final static String HTTPSERVICE = "HTTPService";
	public final static String ACTUAL_HOST_PORT = "actualHostPort";
	public final static String CONNECTION_HEADER = "Connection";
	public final static String CONTENT_LENGTH_HEADER = "Content-Length";
	public final static String CONTENT_TYPE_HEADER = "Content-Type";
	public final static String CORRELATION_ID = "correlationId";
	public final static String HOST_HEADER = "Host";
	public final static String KEEP_ALIVE= "Keep-Alive";
	public final static String PROXY_CONNECTION_HEADER = "Proxy-Connection";
	public final static String USER_AGENT = "User-Agent";
	public final static String CONTENT_ENCODING = "Content-Encoding";
	public final static String TRANSFER_ENCODING = "Transfer-Encoding";
	public final static String LOCATION = "Location";
	
	/**
	 * Exceptions
	 */
	public final static String CONNECTION_RESET = "Connection reset";
	public final static String FROM_SERVER = " From Server";
	public final static String TO_SERVER = " To Server";
	public final static String HOST_PORT_NOT_FOUND = "Server host/port not found in message.";	
	public final static String METHOD_NOT_FOUND = "We only support GET and POST";
	
	public static String buildPolicyFile(String[] allowedHosts, boolean nonSocket) {
		StringBuffer policyBuffer = new StringBuffer();
		policyBuffer.append("<?xml version=\"1.0\"?><cross-domain-policy>");
		for (int i = 0; i < allowedHosts.length; i++) {
			String hostname;
			String ports;
			
			try {
				URI uri = new URI("http://" + allowedHosts[i]);
				hostname = uri.getHost();
				ports = String.valueOf(uri.getPort());
				// getPort yields -1 when no port is given, so an entry with neither host nor port
				// becomes "*" for both, and a host without a port gets to-ports "*".
				if (hostname == null) {
					if (ports.equals("-1")) {
						ports = "*";
						hostname = "*";
					}
				} else if (ports.equals("-1")) {
					ports = "*";
				}
			} catch (URISyntaxException e) {
				hostname = "*";
				ports = "*";
			}
			
			policyBuffer.append("<allow-access-from domain=\"" + hostname + "\" to-ports=\"" + ports + "\" />");
			// With nonSocket set, each entry also adds a site-control element and permits the
			// SOAPAction request header from that host.
			if (nonSocket) {
				policyBuffer.append("<site-control permitted-cross-domain-policies=\"master-only\"/>");
				policyBuffer.append("<allow-http-request-headers-from domain=\"" + hostname + "\"  headers=\"SOAPAction\"/>");
			}
		}
		policyBuffer.append("</cross-domain-policy>");
		return policyBuffer.toString();
	}
	
	public static String buildResponseHeader(){
		StringBuffer responseHeader = new StringBuffer();
		// Each header line ends in CRLF, but no blank line closes the block.
		responseHeader.append("HTTP/1.0 200\r\n");
		responseHeader.append("Location: localhost\r\n");
		responseHeader.append("Connection: close\r\n");
		responseHeader.append("Content-Type: text/*\r\n");
		
		return responseHeader.toString();
	}    

	
	/**
	 * Same layout as the 200 block, with status 400 and the given host as Location.
	 */
	public static String buildUnknownhostResponseHeader(String host){
		StringBuffer responseHeader = new StringBuffer();
		responseHeader.append("HTTP/1.0 400\r\n");
		responseHeader.append("Location: " + host +"\r\n");
		responseHeader.append("Connection: close\r\n");
		responseHeader.append("Content-Type: text/*\r\n");

		return responseHeader.toString();
	}    

}
