package com.adobe.flexbuilder.project.sdks;

/**
 * Enumeration class for the type of changes that may occur 
 * to SDK instances
 */
public class FlexSDKChangeType
{
    private String m_type;
    
    private FlexSDKChangeType(String type)
    {
        m_type = type;
    }
    
    public static final FlexSDKChangeType ADDED = new FlexSDKChangeType("added");
    public static final FlexSDKChangeType REMOVED = new FlexSDKChangeType("removed");
    public static final FlexSDKChangeType MODIFIED = new FlexSDKChangeType("modified"); 
    
    public String toString()
    {
        return m_type;
    }
}
