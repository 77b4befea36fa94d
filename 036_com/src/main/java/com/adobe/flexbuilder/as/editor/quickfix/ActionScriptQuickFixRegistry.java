/*
 * Collects quick-fix providers contributed through the quickFixProvider extension point and hands
 * them out as an array. The single instance is built on the first getInstance call, and only then
 * does the constructor scan the extension registry. The list is not rebuilt afterwards. For each
 * "provider" element, the object named by its class attribute is created. If creation throws a
 * CoreException, the failure is logged and that element is skipped while the scan continues.
 */
package com.adobe.flexbuilder.as.editor.quickfix;

import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import com.adobe.flexide.editorcore.quickfix.IQuickFixProvider;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ActionScriptQuickFixRegistry
{
	private static ActionScriptQuickFixRegistry fInstance = null;
	private ArrayList<IQuickFixProvider> fProviders;
	
	private ActionScriptQuickFixRegistry()
	{
		fProviders = new ArrayList<IQuickFixProvider>();
		
		IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] elements 
        	= registry.getConfigurationElementsFor("com.adobe.flexbuilder.as.editor.quickFixProvider");
        for (int j = 0; j < elements.length; j++) 
        {
            if (elements[j].getName().equals("provider"))
            {
            	try 
            	{
					Object provider = elements[j].createExecutableExtension("class");
            		// Objects that do not implement IQuickFixProvider are dropped without any log
            		// entry.
            		if (provider != null && provider instanceof IQuickFixProvider)
	                {
	                	fProviders.add((IQuickFixProvider)provider);
	                }
				} 
            	catch (CoreException e) 
            	{
					ActionScriptPlugin.log(
						"Couldn't register IQuickFixProvider", e);
				}
            }
        }
	}
	
	public static ActionScriptQuickFixRegistry getInstance()
	{
		if (fInstance == null)
		{
			fInstance = new ActionScriptQuickFixRegistry();
		}
		return fInstance;
	}
	
	public IQuickFixProvider[] getProviders()
	{
		// toArray fills a fresh array, so callers that change the result do not alter fProviders.
		return
			fProviders.toArray(new IQuickFixProvider[0]);
	}
	
}
