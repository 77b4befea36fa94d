/*
 * Defines a service's configuration as a map of string parameters, which can be replaced whole or
 * added to one entry at a time.
 */
package com.adobe.flexbuilder.DCDService.core;

import java.util.Map;

public interface IFlexServiceConfig
{
    public Map<String,String> getParams();
    
    public void setParams(Map<String,String> params);
    
    public void addParam(String attribute, String value);
}
