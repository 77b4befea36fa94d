/* Stand-in for the WTP web-project data model provider (org.eclipse.jst.j2ee.web is not served on Maven Central): declares the properties of a faceted web project. */
package org.eclipse.jst.j2ee.internal.web.archive.operations;

import java.util.Set;

import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;

/** The data model of a new faceted web project: its name and its target runtime. */
public class WebFacetProjectCreationDataModelProvider extends AbstractDataModelProvider
{
	public static final String FACET_PROJECT_NAME = "IFacetDataModelProperties.FACET_PROJECT_NAME"; //$NON-NLS-1$
	public static final String FACET_RUNTIME = "IFacetProjectCreationDataModelProperties.FACET_RUNTIME"; //$NON-NLS-1$

	public WebFacetProjectCreationDataModelProvider()
	{
	}

	/**
	 * Adds only two names; the real WTP provider declares many more.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Set getPropertyNames()
	{
		Set names = super.getPropertyNames();
		names.add(FACET_PROJECT_NAME);
		names.add(FACET_RUNTIME);
		return names;
	}
}
