/*
 * Lazily created singleton holding the quick-assist providers contributed through the extension
 * registry. The first getInstance call loads every "provider" element once, and later
 * contributions are not picked up. getProviders hands out a new array copy of the list on each
 * call.
 */
package com.adobe.flexbuilder.as.editor.quickassist;

import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import com.adobe.flexide.editorcore.quickassist.IQuickAssistProvider;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ActionScriptQuickAssistRegistry
{
	private static ActionScriptQuickAssistRegistry fInstance = null;
	
	private ArrayList<IQuickAssistProvider> fProviders = new ArrayList<IQuickAssistProvider>();

	private ActionScriptQuickAssistRegistry()
	{
		// load all the IQuickAssistProviders
		IExtensionRegistry registry = Platform.getExtensionRegistry();		
		IConfigurationElement[] elements = registry.getConfigurationElementsFor("com.adobe.flexbuilder.as.editor.quickAssistProvider"); //$NON-NLS-1$
		for(int j = 0; j < elements.length; j++)
		{
			if (elements[j].getName().equals("provider")) //$NON-NLS-1$
			{
				try 
				{
					// Instantiates the class named by the element's "class" attribute.
					Object obj = elements[j].createExecutableExtension("class"); //$NON-NLS-1$
					// Objects that do not implement IQuickAssistProvider are dropped silently.
					// Only creation failures are logged.
					if (obj != null && obj instanceof IQuickAssistProvider)
					{
						fProviders.add((IQuickAssistProvider)obj);
					}
				} 
				catch (CoreException e)
				{
					// log that we weren't able to load this provider
					ActionScriptPlugin.log("Couldn't register IQuickAssistProvider", e); //$NON-NLS-1$
				}	
			}
		}
	}
	
	public static ActionScriptQuickAssistRegistry getInstance()
	{
		if (fInstance == null)
		{
			fInstance = new ActionScriptQuickAssistRegistry();
		}
		
		return fInstance;
	}
	
	public IQuickAssistProvider[] getProviders()
	{
		// Callers may sort or change the returned array without affecting the list.
		return fProviders.toArray(new IQuickAssistProvider[0]);
	}
}
