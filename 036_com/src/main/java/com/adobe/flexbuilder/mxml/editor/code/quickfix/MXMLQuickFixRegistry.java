/*
 * Collects quick fix providers for MXML editing. The private constructor reads the configuration
 * elements of the mxml editor quickFixProvider extension point. For each element named provider it
 * creates the class attribute, keeps the result if it implements IQuickFixProvider, and then
 * appends every provider from ActionScriptQuickFixRegistry. getInstance builds the one registry
 * lazily on its first call, and getProviders hands the list out as an array.
 */
package com.adobe.flexbuilder.mxml.editor.code.quickfix;

import com.adobe.flexbuilder.as.editor.quickfix.ActionScriptQuickFixRegistry;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexide.editorcore.quickfix.IQuickFixProvider;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * MXMLQuickFixRegistry
 * <p>
 * Maintains a registry of QuickFixProviders, these providers are registered 
 * with the com.adobe.flexbuilder.mxml.editor.quickFixProvider extension. 
 */
public class MXMLQuickFixRegistry 
{
	private static MXMLQuickFixRegistry fInstance = null;
	
	private ArrayList<IQuickFixProvider> fProviders = new ArrayList<IQuickFixProvider>();
	
	private MXMLQuickFixRegistry()
	{
		IExtensionRegistry registry = Platform.getExtensionRegistry();	
		IConfigurationElement[] elements = registry.getConfigurationElementsFor("com.adobe.flexbuilder.mxml.editor.quickFixProvider"); //$NON-NLS-1$
		
		for (int j = 0; j < elements.length; j++)
		{			
			if (elements[j].getName().equals("provider")) //$NON-NLS-1$
			{
				try
				{
					Object provider = elements[j].createExecutableExtension("class");//$NON-NLS-1$
					// A CoreException while creating a provider is logged and skips only that
					// element, so the remaining contributions still load.
					if (provider != null && (provider instanceof IQuickFixProvider))
					{
						fProviders.add((IQuickFixProvider) provider);
					}
				}
				catch (CoreException e)
				{
					MXMLPlugin.log("Couldn't register IQuickFixProvider", e);
				}
			}
		}
		
		// Add all ActionScript providers to the list as well
		fProviders.addAll(Arrays.asList(ActionScriptQuickFixRegistry.getInstance().getProviders()));
	}
	
	public static MXMLQuickFixRegistry getInstance()
	{
		if (fInstance == null)
		{
			fInstance = new MXMLQuickFixRegistry();
		}
		
		return fInstance;
	}
	
	public IQuickFixProvider[] getProviders()
	{
		// Returns a new array on each call, so callers cannot change the registry's list through
		// it.
		return fProviders.toArray(new IQuickFixProvider[0]);
	}
}
