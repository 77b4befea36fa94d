/*
 * Static helpers that push project settings into a compiler builder. A Flex 3 compatibility
 * setting becomes a compatibility version taken from the FLEX_VERSION_3 constant; the SWC cache is
 * created lazily on a shared CacheProxy and handed to the builder.
 */
package com.adobe.flexbuilder.multisdk.compiler.internal;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.compiler.CacheProxy;

import flex2.tools.flexbuilder.BuilderConfiguration;
import flex2.tools.oem.Builder;
import flex2.tools.oem.LibraryCache;

public class GumboConfiguration extends MoxieConfiguration
{
	public static void applyGumboSettings(IActionScriptProjectSettings settings, BuilderConfiguration builderConfig)
	{
		if (settings.isFlex3CompatibilityMode())
		{
			// add the compatibility switch
			builderConfig.setCompatibilityVersion (FlexProjectConstants.FLEX_VERSION_3.getMajor(), 
												   FlexProjectConstants.FLEX_VERSION_3.getMinor(), 
												   FlexProjectConstants.FLEX_VERSION_3.getMicro() );
		}
	}
	
	public static void applySharedLibraryCache(Builder builder, CacheProxy cacheProxy)
	{
		LibraryCache cache = null;
		if (cacheProxy != null)
		{
			// Created once and stored on the proxy, so every builder given the same proxy shares
			// one cache; a null proxy sets a null cache on the builder.
			if (cacheProxy.getLibraryCache() == null)
				cacheProxy.setLibraryCache(new LibraryCache());
			cache = (LibraryCache)cacheProxy.getLibraryCache();
		}
		builder.setSwcCache(cache);
	}
}
