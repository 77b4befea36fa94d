package com.adobe.flexbuilder.editors.actionscript.quickfix;

import com.adobe.flexbuilder.editors.actionscript.IActionScriptExtentionPointConstants;
import com.adobe.flexbuilder.editors.common.quickfix.IQuickFixProvider;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * The quick fix providers contributed to the ActionScript editor's quick fix extension point,
 * loaded once on first use.
 */
public class ActionScriptQuickFixRegistry
{
	/**
	 * Built once by getInstance; the extension registry is read only then, so providers
	 * contributed later are not seen.
	 */
	private static ActionScriptQuickFixRegistry fInstance = null;
	private ArrayList<IQuickFixProvider> fProviders = new ArrayList<IQuickFixProvider>();

	private ActionScriptQuickFixRegistry()
	{
		IConfigurationElement[] elements = Platform.getExtensionRegistry()
			.getConfigurationElementsFor(IActionScriptExtentionPointConstants.QUICKFIX_EXTENSION_POINT);
		for (int j = 0; j < elements.length; j++)
		{
			// Only "provider" elements of the extension point are read; other elements are
			// ignored.
			if (!elements[j].getName().equals("provider")) //$NON-NLS-1$
				continue;
			try
			{
				// A provider whose class fails to load is logged and skipped.
				Object provider = elements[j].createExecutableExtension("class"); //$NON-NLS-1$
				// An object that does not implement IQuickFixProvider is dropped without a log
				// entry.
				if (provider instanceof IQuickFixProvider)
					fProviders.add((IQuickFixProvider)provider);
			}
			catch (CoreException e)
			{
				// Logged under the contributing bundle's name, so the failing contribution can be
				// told apart.
				Platform.getLog(ActionScriptQuickFixRegistry.class).log(new Status(IStatus.ERROR,
					elements[j].getContributor().getName(), "Couldn't register IQuickFixProvider", e)); //$NON-NLS-1$
			}
		}
	}

	public static ActionScriptQuickFixRegistry getInstance()
	{
		if (fInstance == null)
			fInstance = new ActionScriptQuickFixRegistry();
		return fInstance;
	}

	/**
	 * Returns a new array on each call.
	 */
	public IQuickFixProvider[] getProviders()
	{
		return fProviders.toArray(new IQuickFixProvider[fProviders.size()]);
	}
}
