package com.adobe.flexbuilder.monitors.network.store.events.impl;

import java.util.Date;
import java.util.Map;

/**
 * A request as the application's framework sent it: the service type and
 * operation, the destination and URL, the arguments and the place in the
 * application's source that made the call.
 */
public class HTTPRequestMessageEvent extends HTTPMessageEvent
{
	/**
	 * Object fields are null until set, and the Date is kept by reference, so changes to it show
	 * through getTime.
	 */
	private Date time;
	private String rpcService;
	private String operation;
	private String sourceFile;
	/**
	 * This is 0 until setSourceLineNo is called, because an int has no unset value.
	 */
	private int sourceLineNo;
	private String body;
	private String url;
	private String destination;
	private Object requestObject;
	private Map<String, Object> parameters;

	public HTTPRequestMessageEvent(String id)
	{
		super(id);
	}

	public void setTime(Date time)
	{
		this.time = time;
	}

	public Date getTime()
	{
		return time;
	}

	public void setRPCService(String rpcService)
	{
		this.rpcService = rpcService;
	}

	public String getRPCService()
	{
		return rpcService;
	}

	public void setOperation(String operation)
	{
		this.operation = operation;
	}

	public String getOperation()
	{
		return operation;
	}

	public void setSourceFile(String sourceFile)
	{
		this.sourceFile = sourceFile;
	}

	public String getSourceFile()
	{
		return sourceFile;
	}

	public void setSourceLineNo(int sourceLineNo)
	{
		this.sourceLineNo = sourceLineNo;
	}

	public int getSourceLineNo()
	{
		return sourceLineNo;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public String getBody()
	{
		return body;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getUrl()
	{
		return url;
	}

	public void setDestination(String destination)
	{
		this.destination = destination;
	}

	public String getDestination()
	{
		return destination;
	}

	public void setRequestObject(Object requestObject)
	{
		this.requestObject = requestObject;
	}

	public Object getRequestObject()
	{
		return requestObject;
	}

	public void setParameters(Map<String, Object> parameters)
	{
		// The map is kept by reference, so changes made through getParameters change this event.
		this.parameters = parameters;
	}

	public Map<String, Object> getParameters()
	{
		return parameters;
	}
}
