package com.adobe.flexbuilder.project.ui.wizards;

/**
 * Location page of the wizard that adds the Flex nature to an existing project: the project's
 * name and location are the existing ones (the wizard is not a new-project wizard, so the page
 * keeps them read-only).
 */
public class FlexNatureProjectLocationPage extends ProjectLocationPage
{
	/**
	 * Behaves exactly as ProjectLocationPage; only the type differs.
	 */
	public FlexNatureProjectLocationPage(String pageName)
	{
		super(pageName);
	}
}
