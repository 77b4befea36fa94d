package com.adobe.flexbuilder.services.j2eeservice;

/**
 * Command codes passed as eventIndex to IntrospectionService.ExecuteRDSCommand.
 */
public interface LCDSCommands
{
    //used for horizontal RDS DISCOVER call.
    public static final byte DISCOVER = 1;
    
    //used for vertical RDS INTROSPECT call.
    public static final byte INTROSPECT = 2;
    
    //used for calling RDS to get server channel introspection details
    public static final byte CHANNEL_INTROSPECT = 3;
}
