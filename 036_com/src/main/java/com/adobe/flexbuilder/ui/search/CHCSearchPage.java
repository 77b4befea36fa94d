package com.adobe.flexbuilder.ui.search;

import org.eclipse.help.ui.RootScopePage;
import org.eclipse.swt.widgets.Composite;

/**
 * This class implements the search page used by the Help search. This class
 * simply returns 0 for the scope contents, so no scoping controls are added.
 * 
 */
public class CHCSearchPage extends RootScopePage
{
	/**
	 * Provides contents for the scoping group. No scopes are added, so this
	 * just returns 0.
	 * 
	 * @param parent
	 *            Parent composite to attach controls to.
	 * @return Number of controls added to the scope.
	 */
	@Override
	protected int createScopeContents( Composite parent )
	{
		// Zero controls means the page shows no scoping options.
		return 0;
	}
}
