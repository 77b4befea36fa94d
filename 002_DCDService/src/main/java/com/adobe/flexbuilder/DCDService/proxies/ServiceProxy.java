/*
 * Turns an extension configuration element into a fresh delegate on each request, logging any
 * failure and returning null instead.
 */
package com.adobe.flexbuilder.DCDService.proxies;

import com.adobe.flexbuilder.DCDService.DCDServicePlugin;

import org.eclipse.core.runtime.IConfigurationElement;

public class ServiceProxy implements IServiceProxy {

	private IConfigurationElement element;
	private Class<?> delegate;

	/**
	 * General constructor
	 */
	public ServiceProxy(IConfigurationElement element) {
		this.element = element;
	}

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.DCDService.proxies.IServiceProxy#getDelegate()
	 */
	public Object getDelegate() {
		try {
			if (delegate == null) {
				// Only the first call builds an instance from the "class" attribute, and that
				// instance is used just to learn and cache its Class.
				delegate = element.createExecutableExtension("class").getClass();
			}
			return delegate.newInstance();
		} catch (Exception e) {
			DCDServicePlugin.log(e.getMessage(), e);
		}
		return null;
	}
}
