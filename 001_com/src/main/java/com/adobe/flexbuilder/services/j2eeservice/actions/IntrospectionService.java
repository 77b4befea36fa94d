/*
 * Maps a one-byte command index from LCDSCommands to an RDS call. It builds an ordered parameter
 * vector whose first element names the operation, picks the servlet to call, and returns the raw
 * bytes the server sends back. An index that matches no command returns an empty array.
 */
package com.adobe.flexbuilder.services.j2eeservice.actions;

import com.adobe.flexbuilder.services.j2eeservice.LCDSCommands;
import com.adobe.rds.core.RDSException;
import com.adobe.rds.core.RDSServer;
import com.adobe.rds.core.services.AbstractRDSService;

import java.util.Map;
import java.util.Vector;

public class IntrospectionService extends AbstractRDSService
{
	public byte [] ExecuteRDSCommand(RDSServer server, byte eventIndex, Map args) throws RDSException
	{
		if( eventIndex ==  LCDSCommands.DISCOVER)
        {
        	Vector params = new Vector(1);
        	params.add("DISCOVER");
        	return executeRDSCommandForByteArray("LCDS_INTROSPECTOR", server, params);
        }
        else if( eventIndex ==  LCDSCommands.INTROSPECT)
        {
        	Vector params = new Vector(4);
        	params.add("INTROSPECT");
        	params.add(args.get("destinationid"));
        	String servetype = (String)args.get("servicetype");
        	String servlettohit ="";
        	// Only the exact value remoting-service goes to LCDS_INTROSPECTOR; any other service
        	// type, such as data-service, goes to the data service introspector.
        	if( servetype.equals("remoting-service") )
        		servlettohit = "LCDS_INTROSPECTOR";
        	else
        		servlettohit = "LCDS_DATASERVICE_INTROSPECTOR";
        	return executeRDSCommandForByteArray(servlettohit, server, params);
        }
        else if(eventIndex == LCDSCommands.CHANNEL_INTROSPECT)
        {
        	Vector params = new Vector(2);
        	params.add("CHANNEL_INTROSPECT");
        	params.add(args.get("servicetype"));
        	return executeRDSCommandForByteArray("LCDS_INTROSPECTOR", server, params);
        }
		
		return new byte[]{};
	}
}
