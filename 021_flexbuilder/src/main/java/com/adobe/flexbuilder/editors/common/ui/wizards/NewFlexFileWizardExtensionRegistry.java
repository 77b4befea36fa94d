/*
 * Reads contributions to the extension point from the Eclipse extension registry and turns each
 * matching element into an Extension holding a wizard class name, nature ID, generator class name
 * and the instantiated extended pages. getExtensions builds this list on its first call and then
 * returns the cached array, so later registry changes are not picked up. Failures to create a page
 * are logged and never thrown to the caller.
 */
package com.adobe.flexbuilder.editors.common.ui.wizards;

import com.adobe.flexbuilder.editors.common.CommonPlugin;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class NewFlexFileWizardExtensionRegistry
{
	private static final String EXTENSION_POINT = "com.adobe.flexbuilder.editors.common.newFileWizardPages"; //$NON-NLS-1$
	private static final String EXTENSION_ELEM_NEW_FILE_WIZARD_EXTENSION = "newFileWizardExtension"; //$NON-NLS-1$
	private static final String EXTENSION_ATTR_WIZARD_CLASS = "wizardClass"; //$NON-NLS-1$
	private static final String EXTENSION_ATTR_NATURE_ID = "natureID"; //$NON-NLS-1$
	private static final String EXTENSION_ATTR_GENERATOR_CLASS = "generatorClass"; //$NON-NLS-1$
	private static final String EXTENSION_ELEM_EXTENDED_PAGE = "extendedPage"; //$NON-NLS-1$
	private static final String EXTENSION_ATTR_PAGE_CLASS = "pageClass"; //$NON-NLS-1$
	
	/**
	 * Null until the first getExtensions call; after that it holds the cached result, which may be
	 * empty.
	 */
	private Extension[] extensions;
	
	/**
	 * getPages returns the stored array itself, so every caller shares the same instance.
	 */
	public class Extension
	{
		private String wizardClass;
		private String natureID;
		private String generatorClass;
		private INewFlexFileWizardExtendedPage[] pages;
		public Extension(String wizardClass, String natureID, String generatorClass, INewFlexFileWizardExtendedPage[] pages)
		{
			this.wizardClass = wizardClass;
			this.natureID = natureID;
			this.generatorClass = generatorClass;
			this.pages = pages;
		}
		public String getWizardClass()
		{
			return wizardClass;
		}
		public String getNatureID()
		{
			return natureID;
		}
		public String getGeneratorClass()
		{
			return generatorClass;
		}
		public INewFlexFileWizardExtendedPage[] getPages()
		{
			return pages;
		}
	}

	/**
	 * Synchronized so that concurrent first calls cannot both see null and read the registry
	 * twice.
	 */
	public synchronized Extension[] getExtensions()
	{
		if (extensions == null)
		{
			extensions = this.readExtensions();
		}
		return extensions;
	}
	
	private Extension[] readExtensions()
	{
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry.getExtensionPoint(EXTENSION_POINT);
		
		assert(point != null);
		// When assertions are disabled, a missing extension point yields an empty array, and
		// getExtensions caches that empty array.
		if (point == null)
		{
			return new Extension[0];
		}

		IExtension[] extensions = point.getExtensions();
		ArrayList extensionsList = new ArrayList();
		for (int i = 0; i < extensions.length; i++)
		{
			IConfigurationElement[] configurationElements = extensions[i].getConfigurationElements();
			for (int j = 0; j < configurationElements.length; j++)
			{
				assert(configurationElements[j].getName().equals(EXTENSION_ELEM_NEW_FILE_WIZARD_EXTENSION));
				// Elements with any other name are skipped; the assert above only fires when
				// assertions are enabled.
				if (configurationElements[j].getName().equals(EXTENSION_ELEM_NEW_FILE_WIZARD_EXTENSION))
				{
					IConfigurationElement[] extendedPageElements = configurationElements[j].getChildren(EXTENSION_ELEM_EXTENDED_PAGE);
					// Sized to the number of child elements, so a slot stays null when its object
					// is not an INewFlexFileWizardExtendedPage or creation throws. For example,
					// three extendedPage children with one failure give an array of length three
					// with one null entry.
					INewFlexFileWizardExtendedPage pages[] = new INewFlexFileWizardExtendedPage[extendedPageElements.length];
					for (int k = 0; k < extendedPageElements.length; k++)
					{
						String pageClass = extendedPageElements[k].getAttribute(EXTENSION_ATTR_PAGE_CLASS);
						assert(pageClass != null);
						try
						{
							Object page = extendedPageElements[k].createExecutableExtension(EXTENSION_ATTR_PAGE_CLASS);
							if (!(page instanceof INewFlexFileWizardExtendedPage))
							{
								logError(pageClass + " is not an instance of " + INewFlexFileWizardExtendedPage.class.getName()); //$NON-NLS-1$
							}
							else
							{
								pages[k] = (INewFlexFileWizardExtendedPage)page;
							}
						}
						catch (CoreException e)
						{
							logError(e);
						}
					}
					String wizardClass = configurationElements[j].getAttribute(EXTENSION_ATTR_WIZARD_CLASS);
					assert(wizardClass != null);
					String natureID = configurationElements[j].getAttribute(EXTENSION_ATTR_NATURE_ID);
					assert(natureID != null);
					// Unlike the two attributes above, generatorClass is not asserted and may be
					// null.
					String generatorClass = configurationElements[j].getAttribute(EXTENSION_ATTR_GENERATOR_CLASS);
					extensionsList.add(new Extension(wizardClass, natureID, generatorClass, pages));
				}
			}
		}
		
		// The result keeps the registry's order of extensions and elements.
		return (Extension[])extensionsList.toArray(new Extension[extensionsList.size()]);
	}
	
	private void logError(String msg)
	{
		// Passes no exception, so only the message text is logged.
		CommonPlugin.log("Error creating new file wizard extended page: " + msg, null);
	}
	
	private void logError(Exception e)
	{
		CommonPlugin.log("Error creating new file wizard extended page", e);
	}
}
