package com.adobe.flexbuilder.mxml.editor.views.multiplatform;

/**
 * Adapter for IDesignConfigurationListener that does nothing;
 * for use as a base class where not all event methods need to be implemented.
 *
 */
public class DesignConfigurationAdapter implements IDesignConfigurationListener
{
	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxml.editor.views.multiplatform.IDesignConfigurationListener#currentDeviceChanged(com.adobe.flexbuilder.mxml.editor.views.multiplatform.ConfigurationManager)
	 */
	public void currentDeviceChanged(ConfigurationManager inConfiguration)
	{}

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxml.editor.views.multiplatform.IDesignConfigurationListener#deviceListChanged(com.adobe.flexbuilder.mxml.editor.views.multiplatform.ConfigurationManager)
	 */
	public void deviceListChanged(ConfigurationManager inConfiguration)
	{}

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxml.editor.views.multiplatform.IDesignConfigurationListener#orientationChanged(com.adobe.flexbuilder.mxml.editor.views.multiplatform.ConfigurationManager)
	 */
	public void orientationChanged(ConfigurationManager inConfiguration)
	{}

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxml.editor.views.multiplatform.IDesignConfigurationListener#screenSizeChanged(com.adobe.flexbuilder.mxml.editor.views.multiplatform.ConfigurationManager)
	 */
	public void screenSizeChanged(ConfigurationManager inConfiguration)
	{}
}
