/* Stand-in for the RDS (remote development services) client (not served on Maven Central). It speaks
 * plain HTTP to <root>/CFIDE/main/ide.cfm?ACTION=<command>; where no RDS server is served, it answers
 * from a folder of component files named by the system property "rds.componentRoot"
 * (<folder>/<ACTION>/<param>/.../<last param> holds the answer, one result per line). */
package com.adobe.rds.core;

public class RDSException extends Exception
{
	private static final long serialVersionUID = 1L;

	public RDSException(String message)
	{
		super(message);
	}

	public RDSException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
