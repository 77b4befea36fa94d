package com.adobe.flexbuilder.project.ui;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Gives access to contributions to the new-file wizard extension point, each holding a wizard
 * class, a nature ID, an optional generator class and its extra pages.
 */
public class NewFlexFileWizardExtensionRegistry
{
	/**
	 * The extension point whose contributions are read; other extension points are not consulted.
	 */
	private static final String EXTENSION_POINT = "com.adobe.flexbuilder.editors.common.newFileWizardPages"; //$NON-NLS-1$
	private static final String EXTENSION_ELEM_NEW_FILE_WIZARD_EXTENSION = "newFileWizardExtension"; //$NON-NLS-1$
	private static final String EXTENSION_ATTR_WIZARD_CLASS = "wizardClass"; //$NON-NLS-1$
	private static final String EXTENSION_ATTR_NATURE_ID = "natureID"; //$NON-NLS-1$
	private static final String EXTENSION_ATTR_GENERATOR_CLASS = "generatorClass"; //$NON-NLS-1$
	private static final String EXTENSION_ELEM_EXTENDED_PAGE = "extendedPage"; //$NON-NLS-1$
	private static final String EXTENSION_ATTR_PAGE_CLASS = "pageClass"; //$NON-NLS-1$

	/**
	 * Null until the first getExtensions call. After that the same array is returned, so
	 * contributions installed later are not seen.
	 */
	private Extension[] extensions;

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
	 * Reads the extension registry once, on the first call, and caches the result.
	 */
	public synchronized Extension[] getExtensions()
	{
		// Synchronized so that concurrent first calls read the registry only once.
		if (extensions == null)
		{
			extensions = readExtensions();
		}
		return extensions;
	}

	private Extension[] readExtensions()
	{
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(EXTENSION_POINT);
		// With no such extension point registered, an empty array is returned, never null.
		if (point == null)
		{
			return new Extension[0];
		}

		ArrayList<Extension> extensionsList = new ArrayList<Extension>();
		for (IExtension extension : point.getExtensions())
		{
			for (IConfigurationElement element : extension.getConfigurationElements())
			{
				// Other element names under a contribution are skipped.
				if (!element.getName().equals(EXTENSION_ELEM_NEW_FILE_WIZARD_EXTENSION))
					continue;
				// Only pages that load and have the right type are kept.
				ArrayList<INewFlexFileWizardExtendedPage> pages = new ArrayList<INewFlexFileWizardExtendedPage>();
				for (IConfigurationElement pageElement : element.getChildren(EXTENSION_ELEM_EXTENDED_PAGE))
				{
					String pageClass = pageElement.getAttribute(EXTENSION_ATTR_PAGE_CLASS);
					try
					{
						// Each page is created once here. The same page instance is then handed to
						// every caller of this registry.
						Object page = pageElement.createExecutableExtension(EXTENSION_ATTR_PAGE_CLASS);
						if (page instanceof INewFlexFileWizardExtendedPage)
							pages.add((INewFlexFileWizardExtendedPage)page);
						else
							FlexBuilderProjectUI.log("Error creating new file wizard extended page: " + pageClass + " is not an instance of " + INewFlexFileWizardExtendedPage.class.getName(), null); //$NON-NLS-1$ //$NON-NLS-2$
					}
					catch (CoreException e)
					{
						FlexBuilderProjectUI.log("Error creating new file wizard extended page", e); //$NON-NLS-1$
					}
				}
				// Absent attributes come through as null. The extension is kept even if none of
				// its pages loaded, with an empty page array.
				extensionsList.add(new Extension(element.getAttribute(EXTENSION_ATTR_WIZARD_CLASS),
						element.getAttribute(EXTENSION_ATTR_NATURE_ID),
						element.getAttribute(EXTENSION_ATTR_GENERATOR_CLASS),
						pages.toArray(new INewFlexFileWizardExtendedPage[pages.size()])));
			}
		}
		return extensionsList.toArray(new Extension[extensionsList.size()]);
	}
}
