package com.adobe.flexbuilder.as.editor.ui.navigator;

import com.adobe.flexbuilder.as.editor.ui.packageexplorer.actions.FlexPackageExplorerGotoActionGroup;
import com.adobe.flexbuilder.editors.derived.ui.navigator.FlexMainActionGroup;
import com.adobe.flexbuilder.editors.derived.ui.navigator.FlexSortAndFilterActionGroup;

import org.eclipse.ui.views.navigator.IResourceNavigator;

public class FlexActionGroup extends FlexMainActionGroup {

	public FlexActionGroup(IResourceNavigator page)
	{
		super(page);	
	}
	
	/**
	 * The parent builds its default groups first, then these assignments overwrite three of them,
	 * so super must run before the replacements.
	 */
	protected void makeSubGroups()
	{
		super.makeSubGroups();
		
		// replace refactor action group with our own
		refactorGroup = new ASRefactorGroup(navigator);
		
		// replace sort and filter action group with our own
		sortAndFilterGroup = new FlexSortAndFilterActionGroup(navigator);
		
		// replace goto action group with our own
		gotoGroup = new FlexPackageExplorerGotoActionGroup(navigator);
	}
}
