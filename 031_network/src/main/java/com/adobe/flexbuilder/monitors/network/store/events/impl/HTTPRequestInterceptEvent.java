package com.adobe.flexbuilder.monitors.network.store.events.impl;

import java.util.Map;

/**
 * HTTP request intercept event contains the information about a http
 * request as the interception proxy saw it: the method, the URL, the
 * service and the request parameters.
 */
public class HTTPRequestInterceptEvent extends HTTPInterceptEvent
{
	/**
	 * All fields are null until their setter is called.
	 */
	private String httpMethod;
	private String url;
	private String service;
	private Map<String, Object> parameters;

	/**
	 * Constructs an instance of a HTTPRequestInterceptEvent
	 * @param id  A ID of the event
	 */
	public HTTPRequestInterceptEvent(String id)
	{
		super(id);
	}

	/**
	 * @param method the HTTP method, usually "GET" or "POST"
	 */
	public void setHTTPMethod(String method)
	{
		// The method is stored as given and is not checked or changed in case.
		this.httpMethod = method;
	}

	public String getHTTPMethod()
	{
		return httpMethod;
	}

	public void setURL(String url)
	{
		this.url = url;
	}

	public String getURL()
	{
		return url;
	}

	public void setService(String service)
	{
		this.service = service;
	}

	public String getService()
	{
		return service;
	}

	public void setParameters(Map<String, Object> parameters)
	{
		// The map is kept by reference, so later changes to it show through getParameters.
		this.parameters = parameters;
	}

	public Map<String, Object> getParameters()
	{
		return parameters;
	}
}
