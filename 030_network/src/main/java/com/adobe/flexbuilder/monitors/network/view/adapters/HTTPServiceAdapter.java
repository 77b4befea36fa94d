package com.adobe.flexbuilder.monitors.network.view.adapters;

import com.adobe.flexbuilder.monitors.network.introspection.DataNode;
import com.adobe.flexbuilder.monitors.network.store.records.IHTTPRecord;
import com.adobe.flexbuilder.monitors.network.store.records.IHTTPRecord.HTTPMessage;
import com.adobe.flexbuilder.monitors.network.store.records.INetmonRecord;
import com.adobe.flexbuilder.monitors.network.util.StringUtility;
import com.adobe.flexbuilder.monitors.network.view.MapTreeContentProvider;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

public class HTTPServiceAdapter extends InboundOutboundAdapterBase {

	/**
	 * A shared content provider that walks DataNode children; nodes have no parent link, so
	 * getParent always gives null.
	 */
	private static ITreeContentProvider inboundGridContentProvider =
		new MapTreeContentProvider() {
			
			public Object[] getChildren(Object inParentElement) {
				List<DataNode> children = ((DataNode) inParentElement).getChildNodes();
				
				if (children != null) {
					return children.toArray();
				}
				else {
					return new Object[0];
				}
			}

			public Object getParent(Object inChild) {
				return null;		
			}

			// A null child list and an empty one are both treated as a leaf.
			public boolean hasChildren(Object inParent) {

				if (((DataNode) inParent).getChildNodes() == null) {
					return false;
				}
				else if (((DataNode) inParent).getChildNodes().size() > 0) {
					return true;
				}
				else {
					return false;
				}
			}

			public Object[] getElements(Object inInputElement) {
				return getChildren(inInputElement);
			}
	};


	/**
	 * The content provider of inbound values is a configurable version (inbound values 
	 * vary depending on the service type) of MapTreeContentProvider. 
	 */
	public ITreeContentProvider getInboundGridContentProvider() {
		return inboundGridContentProvider;
		
	}

	
	/**
	 * Returns the raw inbound response. This raw value includes the raw HTTP headers, as well as the 
	 * raw inbound content.
	 * 
	 * @param inRecord - The HTTP network monitor record.
	 */
	public String getInboundRaw(INetmonRecord inRecord) {
		// A record that is not an IHTTPRecord throws ClassCastException; null passes the cast and
		// yields null.
		IHTTPRecord httpRec = (IHTTPRecord) inRecord;
		
		if (httpRec == null) {
			return null;
		}
		
		HTTPMessage httpMesg = httpRec.getHTTPResponse();
	    String raw = getRaw(httpMesg);
	    String httpRecBody = httpRec.getBody();

	    // An error message replaces the record body as the text shown after the headers.
	    if (httpRec.getErrorMessage() != null)
	        httpRecBody = httpRec.getErrorMessage().toString();
	    
	    
	    if (raw != null) {
	    	// If the response has its own body, the raw text is complete; otherwise the record
	    	// body or error is appended after the headers.
	    	if (httpMesg.getBody().length > 0) {
	    		return raw;
	    	}
	    	else {
	    		return raw + (httpRecBody == null ? "" : httpRecBody);
	    	}
		}
		else {
			// With no HTTP response, only the record body or error is shown, and it is never null
			// here.
			return httpRecBody == null ? "" : httpRecBody;
		}
	}
	
	/**
	 * Returns the raw outbound request. This raw value includes the raw HTTP headers, as well as the 
	 * raw outbound content.
	 * 
	 * @param inRecord - The HTTP network monitor record.
	 */
	public String getOutboundRaw(INetmonRecord inRecord) {
		IHTTPRecord httpRec = (IHTTPRecord)inRecord;
	    
	    // Falls back to the RPC request text when no HTTP request was captured.
	    if (httpRec.getHTTPRequest() != null)
	    	return getRaw(((IHTTPRecord)inRecord).getHTTPRequest());
	    
	    return inRecord.getRPCRequest();
	    
	}
	
	
	
	/**
	 * Private helper method to get raw content from a HTTPMessage object.
	 * @param httpMessage HTTP message to retrieve raw content from
	 * @return		Contains raw headers and HTTP body.
	 */
	private String getRaw(HTTPMessage httpMessage) {
		// Headers come first and the body after, joined with no separator added here.
		return httpMessage == null ? null : httpMessage.getRawHeaders() + httpMessage.getBodyString();
	}


	/**
	 * Retrieve inbound HTTP body content (no HTTP headers)
	 * @return	Inbound HTTP body (with no headers).
	 */
	public String getInboundBody(INetmonRecord inRecord) {
		IHTTPRecord httpRec = (IHTTPRecord) inRecord;
		
		if (httpRec == null) {
			return null;
		}

		HTTPMessage httpMesg = httpRec.getHTTPResponse();
	    
	    if (httpMesg == null) {
	    	return httpRec.getBody();
	    }
	    
	    // A response body takes priority; the record body is formatted and used only when the
	    // response body is empty.
	    if (httpMesg.getBody().length > 0) {
	    	return httpMesg.getBodyString();
	    }
	    
	    String body = StringUtility.getFormattedString(httpRec.getBody());
	    return body;
	}

	/**
     * Retrieve outbound HTTP body content (no HTTP headers)
     * 
     * @return	Outbound HTTP body.
     */
	public String getOutboundBody(INetmonRecord inRecord) {
		IHTTPRecord httpRec = (IHTTPRecord) inRecord;
		HTTPMessage httpMesg = httpRec.getHTTPRequest();
	    
	    if (httpMesg != null)
	    	return httpMesg.getBodyString();
	    
	    return inRecord.getRPCRequest();
	}

}
