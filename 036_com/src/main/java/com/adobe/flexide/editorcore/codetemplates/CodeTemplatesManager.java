/*
 * Lazily created singleton that collects template providers from the codeTemplatesProvider
 * extension point and routes context type ids to them. Registration happens once, in the
 * constructor, and the list is sorted at that point. Lookups return the first provider in that
 * order whose contains accepts the id, or null when none does.
 */
package com.adobe.flexide.editorcore.codetemplates;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;
import java.util.Collections;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class CodeTemplatesManager {
	private ArrayList<ICodeTemplatesProvider> fCodeTemplatesProviders;
	private static CodeTemplatesManager instance = null;

	private CodeTemplatesManager() {
		fCodeTemplatesProviders = new ArrayList<ICodeTemplatesProvider>();
		registerCodeTemplatesProviders();
	}

	private void registerCodeTemplatesProviders() {
		String extensionId = "com.adobe.flexide.editorcore.codeTemplatesProvider";
		IExtensionRegistry registry = Platform.getExtensionRegistry();
      IConfigurationElement[] elements = registry.getConfigurationElementsFor(extensionId);

      for (int j = 0; j < elements.length; j++) {
          IConfigurationElement element = elements[j];
          // Only elements named codeTemplatesProvider are used; other elements under the extension
          // point are skipped.
          if (element.getName().equals("codeTemplatesProvider")) {//$NON-NLS-1$
              try {
                  Object provider = element.createExecutableExtension("class");//$NON-NLS-1$
                  if (provider != null && provider instanceof ICodeTemplatesProvider) {
                  	addCodeTemplatesProvider((ICodeTemplatesProvider) provider);
                  }
              } catch (CoreException e) {
              	// A provider whose class cannot be created is logged and left out, so the
              	// remaining providers still register.
              	GlobalLog.log("Couldn't register CodeTemplatesProvider", e); //$NON-NLS-1$
              }
          }
      }
      
      // Sorted by the providers' natural ordering, which decides which provider wins when several
      // contain the same id.
      Collections.sort(fCodeTemplatesProviders);
	}

	public static CodeTemplatesManager getInstance() {
		if (instance == null) {
			instance = new CodeTemplatesManager();
		}
		return instance;
	}

	public void addCodeTemplatesProvider(
			ICodeTemplatesProvider codeTemplatesProvider) {
		// Providers added after construction are appended without re-sorting.
		fCodeTemplatesProviders.add(codeTemplatesProvider);
	}

	public ICodeTemplateVariablesTable getVariablesTable(String contextTypeId) {
		for (ICodeTemplatesProvider codeTemplateProvider : fCodeTemplatesProviders) {
			if (codeTemplateProvider.contains(contextTypeId)) {
				return codeTemplateProvider.getVariablesTable();
			}
		}
		return null;
	}

	public ICodeTemplatesProvider getProvider(String contextTypeId) {
		for (ICodeTemplatesProvider codeTemplateProvider : fCodeTemplatesProviders) {
			if (codeTemplateProvider.contains(contextTypeId)) {
				return codeTemplateProvider;
			}
		}
		return null;
	}

	/**
	 * Returns the live list, so changes made by callers affect later lookups.
	 */
	public ArrayList<ICodeTemplatesProvider> getCodeTemplatesProviders() {
		return fCodeTemplatesProviders;
	}
}
