package com.adobe.flexbuilder.monitors.network.store.records;

import flex.messaging.io.amf.ASObject;

/**
 * HTTP record for service calls, adding the decoded result object and the result body.
 */
public interface IHTTPServiceRecord extends IHTTPRecord
{
	/**
	 * Phases of an HTTP service record.
	 */
	public static class HTTPServicePhase extends IHTTPRecord.HTTPPhase
	{
		/**
		 * Typed as HTTPPhase so these constants can be used wherever the base HTTP phases are.
		 */
		public static final IHTTPRecord.HTTPPhase CLIENT_SEND = new HTTPServicePhase("CLIENT_SEND");
		public static final IHTTPRecord.HTTPPhase CLIENT_RESULT = new HTTPServicePhase("CLIENT_RESULT");

		protected HTTPServicePhase(String phase)
		{
			super(phase);
		}

	}
	
	/**
	 * Getter for the result object received by an http service request
	 * @return the result object
	 */
	public ASObject getResult();
	/**
	 * Getter for the result body of the http service request
	 * @return the result body
	 */
    public String getBody();
}
