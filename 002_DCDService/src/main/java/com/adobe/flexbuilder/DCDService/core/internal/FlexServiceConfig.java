package com.adobe.flexbuilder.DCDService.core.internal;

import com.adobe.flexbuilder.DCDService.core.IFlexServiceConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The default service configuration: attribute-name to value strings, kept in the order added.
 */
public class FlexServiceConfig implements IFlexServiceConfig
{
	/**
	 * Keeps insertion order. getParams returns this map itself, so changes made through it show
	 * here.
	 */
	private Map<String, String> params = new LinkedHashMap<String, String>();

	public Map<String, String> getParams()
	{
		return params;
	}

	public void setParams(Map<String, String> params)
	{
		// Null becomes an empty map, so addParam never meets a null map.
		this.params = params == null ? new LinkedHashMap<String, String>() : params;
	}

	public void addParam(String attribute, String value)
	{
		params.put(attribute, value);
	}
}
