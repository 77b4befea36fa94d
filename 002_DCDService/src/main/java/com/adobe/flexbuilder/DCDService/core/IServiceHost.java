/*
 * Lets service code post a message with a numeric type to its host and mark the host's page as
 * complete or not.
 */
package com.adobe.flexbuilder.DCDService.core;

public interface IServiceHost
{
	public void setMessage(String message, int type);
	public void setPageComplete(boolean complete);
}
