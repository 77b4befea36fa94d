/*
 * Static helpers that apply the remove-unused-RSL setting to a builder configuration and hand a
 * builder the application cache kept on a CacheProxy.
 */
package com.adobe.flexbuilder.multisdk.compiler.internal;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.compiler.CacheProxy;

import flex2.tools.flexbuilder.BuilderConfiguration;
import flex2.tools.oem.ApplicationCache;
import flex2.tools.oem.Builder;

public class HeroConfiguration extends GumboConfiguration {
	public static void applyHeroSettings(IActionScriptProjectSettings projectSettings,  BuilderConfiguration builderConfig)
	{
		builderConfig.removeUnusedRuntimeSharedLibraryPaths(projectSettings.isRemoveUnusedRSL());
	}
	
	public static void applyApplicationCache(Builder builder, CacheProxy cacheProxy)
	{
		ApplicationCache cache = null;
		if (cacheProxy != null)
		{
			if (cacheProxy.getApplicationCache() == null)
				cacheProxy.setApplicationCache(new ApplicationCache());
			// The cache is created on first use and reused through the proxy afterwards; a null
			// proxy leaves the builder with a null application cache.
			cache = (ApplicationCache)cacheProxy.getApplicationCache();
		}
		builder.setApplicationCache(cache);
	}
}
