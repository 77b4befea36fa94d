/*
 * Names the attribute keys for a service's endpoint, destination and source settings. Each
 * constant carries the string returned by attributeName.
 */
package com.adobe.flexbuilder.DCDService.core;

/**
 * Static values used to obtain configuration parameters for Services
 */
public enum RemoteConfigParams
{
    ENDPOINT             ("Endpoint"), 
    DESTINATION          ("Destination"),
    SOURCE               ("Source"),
    ;

    private RemoteConfigParams(String attributeName)
    {
        _attributeName = attributeName;
    }
    
    public String attributeName()
    {
        return _attributeName;
    }
    
    private String _attributeName = null;
}
