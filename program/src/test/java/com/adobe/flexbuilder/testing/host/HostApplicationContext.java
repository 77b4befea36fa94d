package com.adobe.flexbuilder.testing.host;

import java.util.Collections;
import java.util.Map;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.osgi.framework.Bundle;

/**
 * The context of the host workbench: no arguments, no product branding.
 */
final class HostApplicationContext implements IApplicationContext
{
	public Map getArguments()
	{
		// The arguments key maps to an empty array, so code reading the application arguments
		// finds none rather than a missing entry.
		return Collections.singletonMap(APPLICATION_ARGS, new String[0]);
	}

	public void applicationRunning()
	{
	}

	/**
	 * Every branding getter returns null, so nothing of a product is set up.
	 */
	public String getBrandingApplication()
	{
		return null;
	}

	public String getBrandingName()
	{
		return null;
	}

	public String getBrandingDescription()
	{
		return null;
	}

	public String getBrandingId()
	{
		return null;
	}

	public String getBrandingProperty(String key)
	{
		return null;
	}

	public Bundle getBrandingBundle()
	{
		return null;
	}

	public void setResult(Object result, IApplication application)
	{
	}
}
