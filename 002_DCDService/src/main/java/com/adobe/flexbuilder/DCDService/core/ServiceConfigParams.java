/*
 * Names the config-parameter keys for a service. attributeName gives the stored key, which for
 * SERVICE_LINKED_FILE is "LINKED_FILE" rather than the constant's name, so look keys up through
 * attributeName and not name().
 */
package com.adobe.flexbuilder.DCDService.core;

/**
 * Static values used to obtain configuration parameters for Services
 */
public enum ServiceConfigParams
{
    ABSOLUTE_ENDPOINT       ("ABSOLUTE_ENDPOINT"),
    SERVICE_LINKED_FILE     ("LINKED_FILE"),
    DEFAULT_ENTITY_PACKAGE  ("DEFAULT_ENTITY_PACKAGE"),
    ;

    private ServiceConfigParams(String attributeName)
    {
        _attributeName = attributeName;
    }
    
    public String attributeName()
    {
        return _attributeName;
    }
    
    private String _attributeName = null;
}
