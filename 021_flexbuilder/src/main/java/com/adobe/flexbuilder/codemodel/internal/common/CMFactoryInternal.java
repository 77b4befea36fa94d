/*
 * Keeps one static instance of each code-model service and hands it out through static getters.
 * The project manager must be built once by createManager before getManager is used. Every other
 * service is constructed on the first call to its getter and reused after that. Other code reaches
 * these services through here; for example, ASIdentifierAnalyzer.isValidFileName asks
 * getResourceHandlerManager for its name check.
 */
package com.adobe.flexbuilder.codemodel.internal.common;

import com.adobe.flexbuilder.codemodel.internal.indices.IndexRegistry;
import com.adobe.flexbuilder.codemodel.internal.project.CodeChangeProxy;
import com.adobe.flexbuilder.codemodel.internal.project.EclipseProjectListener;
import com.adobe.flexbuilder.codemodel.internal.project.ProjectManager;
import com.adobe.flexbuilder.codemodel.internal.project.ProjectUnitCacheManager;
import com.adobe.flexbuilder.codemodel.internal.project.XMLNamespaceManifestManager;
import com.adobe.flexbuilder.codemodel.internal.resourcehandlers.ResourceHandlerManager;
import com.adobe.flexbuilder.codemodel.internal.swc.SwcManager;

public class CMFactoryInternal
{
	/**
	 * Public, unlike the other fields, so code outside this class can read or replace it without
	 * going through the getter.
	 */
	public static ProjectManager sfManager = null;
	private static ASIdentifierAnalyzer sfKeywordStore = null;
	private static CodeChangeProxy sfCodeChangeProxy = null;
	private static SwcManager sfSwcManager = null;
	private static IndexRegistry sfIndexRegistry = null;
	private static ResourceHandlerManager sResourceManager = null;
	private static XMLNamespaceManifestManager sfXMLNamespaceManifestManager = null;
	private static ProjectUnitCacheManager sfProjectUnitCacheManager = null;
	private static EclipseProjectListener sfRegistrar = null;
	
	public static ProjectManager getManager()
	{
		// This check only runs when assertions are enabled; otherwise a call made before
		// createManager returns null.
		assert sfManager != null;
		return sfManager;
	}
	
	public synchronized static void createManager()
	{
		// Stops a second call from replacing the existing manager, but like the check in
		// getManager it only applies when assertions are enabled.
		assert sfManager == null;
		sfManager = new ProjectManager();
		
		// initialize runs while holding the new manager's monitor, so any code that synchronizes
		// on the manager waits until initialization is done.
		synchronized(sfManager)
		{
			sfManager.initialize();
		}
	}
	
	public static ASIdentifierAnalyzer getASIdentifierAnalyzer()
	{
		// Built on first request. The constructor parses the keyword resource file, so this first
		// call pays that cost.
		if (sfKeywordStore == null)
		{
			sfKeywordStore = new ASIdentifierAnalyzer();
		}
		
		return sfKeywordStore;
	}
	
	public static CodeChangeProxy getCodeChangeProxy()
	{
		if (sfCodeChangeProxy == null)
		{
			sfCodeChangeProxy = new CodeChangeProxy();
		}
		
		return sfCodeChangeProxy;
	}
	
	public static SwcManager getSwcManager()
	{
		if (sfSwcManager == null)
		{
			sfSwcManager = new SwcManager();
		}
		
		return sfSwcManager;
	}
	
	public static IndexRegistry getIndexRegistry()
	{
		if (sfIndexRegistry == null)
		{
			sfIndexRegistry = new IndexRegistry();
		}
		
		return sfIndexRegistry;
	}
	
	public static ResourceHandlerManager getResourceHandlerManager()
	{
		if (sResourceManager == null)
		{
			sResourceManager = new ResourceHandlerManager();
		}
		
		return sResourceManager;
	}
	
	public static XMLNamespaceManifestManager getXMLNamespaceManifestManager()
	{
		if (sfXMLNamespaceManifestManager == null)
		{
			sfXMLNamespaceManifestManager = new XMLNamespaceManifestManager();
		}
		
		return sfXMLNamespaceManifestManager;
	}
	
	public static ProjectUnitCacheManager getProjectUnitCacheManager()
	{
		if (sfProjectUnitCacheManager == null)
		{
			sfProjectUnitCacheManager = new ProjectUnitCacheManager();
		}
		
		return sfProjectUnitCacheManager;
	}
	
	public static EclipseProjectListener getRegistrar()
	{
		if (sfRegistrar == null)
		{
			sfRegistrar = new EclipseProjectListener();
		}
		
		return sfRegistrar;
	}
}
