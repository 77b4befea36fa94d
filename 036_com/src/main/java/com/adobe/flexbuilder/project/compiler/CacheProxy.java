package com.adobe.flexbuilder.project.compiler;

/**
 * A proxy for a pair of (application) cache and (library) cache.
 */
public class CacheProxy
{
	// The application cache
	private Object applicationCache;
	
	// The library cache
	private Object libraryCache;
	
	/**
	 * @return applicationCache, can be null
	 */
	public Object getApplicationCache()
	{
		// Typed as Object so that this package does not depend on the compiler's cache classes.
		// Callers must cast.
		return applicationCache;
	}
	
	/**
	 * @param applicationCache the application cache
	 */
	public void setApplicationCache(Object applicationCache)
	{
		this.applicationCache = applicationCache;
	}
	
	/**
	 * @return libraryCache, can be null
	 */
	public Object getLibraryCache()
	{
		return libraryCache;
	}
	
	/**
	 * @param libraryCache the library cache
	 */
	public void setLibraryCache(Object libraryCache)
	{
		this.libraryCache = libraryCache;
	}
}
