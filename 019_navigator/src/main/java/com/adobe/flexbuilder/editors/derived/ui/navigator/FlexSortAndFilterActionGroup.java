package com.adobe.flexbuilder.editors.derived.ui.navigator;

import org.eclipse.ui.views.navigator.IResourceNavigator;
import org.eclipse.ui.views.navigator.SortAndFilterActionGroup;

/**
 * The sort and filter actions of the Flex navigator views.
 */
public class FlexSortAndFilterActionGroup extends SortAndFilterActionGroup
{
	public FlexSortAndFilterActionGroup(IResourceNavigator navigator)
	{
		// All sort and filter actions come from the superclass; this class adds none of its own.
		super(navigator);
	}
}
