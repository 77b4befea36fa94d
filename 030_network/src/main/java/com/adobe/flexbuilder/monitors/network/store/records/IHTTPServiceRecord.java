package com.adobe.flexbuilder.monitors.network.store.records;

import flex.messaging.io.amf.ASObject;

/**
 * An HTTPServiceRecord contains events for an AMF or SOAP call.
 * 
 *
 */
public interface IHTTPServiceRecord extends IHTTPRecord
{


	/**
	 * The possible phases for HTTPServiceRecords.
	 * 
	 */
	class HTTPServicePhase extends HTTPPhase
	{	
		/** The request has been sent to the service */
		public static final HTTPPhase CLIENT_SEND = new HTTPServicePhase( "CLIENT_SEND" );
		
		/** The result has been received by the service */
		public static final HTTPPhase CLIENT_RESULT = new HTTPServicePhase( "CLIENT_RESULT" );

	    /** Protected constructor */
		protected HTTPServicePhase( String name ) {
			super( name );
		}		

	}
	
	/**
	 * The phases below are also used by HTTPRecord, so changing them affects plain HTTP records as
	 * well.
	 */
	ASObject getResult();

	String getBody();

}
