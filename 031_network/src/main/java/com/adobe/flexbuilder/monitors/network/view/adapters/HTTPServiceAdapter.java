/*
 * Supplies the text and tree data that a network monitor view shows for an HTTP record's inbound
 * response and outbound request. Every record passed in is cast to IHTTPRecord. Raw text and
 * bodies come from the HTTP response or request message when one is present. Otherwise they fall
 * back to the record's own body, its error message or its RPC request. The inbound tree is walked
 * through DataNode child lists by one static provider.
 */
package com.adobe.flexbuilder.monitors.network.view.adapters;

import com.adobe.flexbuilder.monitors.network.introspection.DataNode;
import com.adobe.flexbuilder.monitors.network.store.records.IHTTPRecord;
import com.adobe.flexbuilder.monitors.network.store.records.INetmonRecord;
import com.adobe.flexbuilder.monitors.network.util.StringUtility;
import com.adobe.flexbuilder.monitors.network.view.MapTreeContentProvider;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

public class HTTPServiceAdapter extends InboundOutboundAdapterBase 
{	
	
	
	//***************************************
	//Private attributes
	private static ITreeContentProvider inboundGridContentProvider = new MapTreeContentProvider()
	{		
		@Override
		public Object[] getChildren(Object parentElement) 
		{
			List<DataNode> childNodes = ((DataNode)parentElement).getChildNodes();
			// A node whose child list is null is treated as a leaf, giving an empty array rather
			// than null.
			if ( childNodes != null )
			{
				return childNodes.toArray();
			}
			else
			{
				return new Object[]{};
			}
		}
		
		@Override
		public Object getParent(Object element) 
		{
			return null;
		}
		
		@Override
		public boolean hasChildren(Object element)
		{
			// Null and empty child lists both report no children, matching the empty array
			// getChildren returns for them.
			if ( ((DataNode)element).getChildNodes() == null )
			{
				return false;
			}
			
			if ( ((DataNode)element).getChildNodes().size() > 0 )
			{
				return true;
			}
			return false;
			
		}

		@Override
		public Object[] getElements(Object inputElement) 
		{
			// The input node itself is not shown; its children become the top-level rows.
			return getChildren(inputElement);
		}
	};

	//**************************************
	//Public APIS
	
	public ITreeContentProvider getInboundGridContentProvider()
	{
		return inboundGridContentProvider;
	}
	
	public String getInboundRaw(INetmonRecord record)
	{
		IHTTPRecord httpRec = (IHTTPRecord)record;
		if(httpRec == null) {
			return null;
		}
		IHTTPRecord.HTTPMessage httpMesg = httpRec.getHTTPResponse();
		String raw = getRaw(httpMesg);
		String httpRecBody = httpRec.getBody();
		
		//In case of an error processing request, show the error message instead of the record body
		if(httpRec.getErrorMessage() != null) {
			httpRecBody = httpRec.getErrorMessage().toString();
		}
		
		if(raw != null)
		{	
			// When the response body is non-empty, raw already ends with it; otherwise the record
			// body or error text is appended after the headers.
			if(httpMesg.getBody().length > 0) {
				return raw;
			}
			return raw+(httpRecBody == null ? "" : httpRecBody);
		}
		// With no response message, the result is the body or error text alone, and an empty
		// string rather than null when both are absent.
		return (httpRecBody == null ? "" : httpRecBody);
	}
	
	public String getOutboundRaw(INetmonRecord record)
	{
		IHTTPRecord httpRec = (IHTTPRecord)record;
		if(httpRec.getHTTPRequest() != null)
		{
			return getRaw( (( IHTTPRecord ) record).getHTTPRequest() );
		}
		
		//No HTTP request; fall back to the RPC request attached to the record
		return record.getRPCRequest();
	}
	
	//***********************************
	//Private methods
		
	private String getRaw(IHTTPRecord.HTTPMessage httpMessage)
	{
		// Null tells callers the message is missing; otherwise the raw headers come before the
		// body text.
		return httpMessage == null ? null : httpMessage.getRawHeaders() + httpMessage.getBodyString();
	}
	
	public String getInboundBody(INetmonRecord record)
	{
		IHTTPRecord httpRec = ( IHTTPRecord ) record;
		if(httpRec == null) {
			return null;
		}
		IHTTPRecord.HTTPMessage httpMesg = httpRec.getHTTPResponse();
		// Without a response message the record body is returned unformatted, unlike the fallback
		// below.
		if(httpMesg == null) {
			return httpRec.getBody();
		}
		// A non-empty response body wins; an empty one falls back to the formatted record body.
		if(httpMesg.getBody().length > 0) {
			return httpMesg.getBodyString();
		}
		return StringUtility.getFormattedString(httpRec.getBody());
	}
	
	public String getOutboundBody(INetmonRecord record)
	{
		IHTTPRecord httpRec = ( IHTTPRecord ) record;
		IHTTPRecord.HTTPMessage httpMesg = httpRec.getHTTPRequest();
		if(httpMesg != null) {
			return httpMesg.getBodyString();
		}
		
		//No HTTP request; fall back to the RPC request attached to the record
		return record.getRPCRequest();
	}
}
