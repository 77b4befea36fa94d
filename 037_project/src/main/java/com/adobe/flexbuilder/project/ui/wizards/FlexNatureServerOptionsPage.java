package com.adobe.flexbuilder.project.ui.wizards;

/**
 * Server options page of the wizard that adds the Flex nature to an existing project.
 */
public class FlexNatureServerOptionsPage extends FlexProjectServerOptionsPage
{
	/**
	 * Behaves as FlexProjectServerOptionsPage; only the type differs.
	 */
	public FlexNatureServerOptionsPage(String pageName)
	{
		super(pageName);
	}
}
