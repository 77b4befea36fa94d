package com.adobe.flexbuilder.util;

public class ContextClassLoaderFixerUpper
{
	private ClassLoader m_oldContextClassLoader;

	public ContextClassLoaderFixerUpper(ClassLoader contextClassLoader)
	{
		// Save the current context classloader and replace it with the given one,
		// unless the current one is Eclipse's ContextFinder.
		m_oldContextClassLoader = Thread.currentThread().getContextClassLoader();
		// Eclipse's ContextFinder is left in place; either way the previous loader is saved for
		// dispose.
		if (!m_oldContextClassLoader.getClass().getName().equals("org.eclipse.core.runtime.internal.adaptor.ContextFinder"))
			Thread.currentThread().setContextClassLoader(contextClassLoader);
	}

	/**
	 * Call exactly once; a second call trips the assert or sets a null loader.
	 */
	public void dispose()
	{
		assert m_oldContextClassLoader != null;
		Thread.currentThread().setContextClassLoader(m_oldContextClassLoader);
		m_oldContextClassLoader = null;
	}
}
