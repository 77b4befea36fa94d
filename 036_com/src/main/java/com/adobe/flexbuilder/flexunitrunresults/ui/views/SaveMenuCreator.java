/*
 * Builds the save dropdown, with a save-result entry followed by a save-configuration entry. Each
 * call creates fresh actions bound to the view. The toolbar form goes through a MenuManager, and
 * the submenu form fills entries straight into a new Menu. The last menu built is kept in fMenu
 * for dispose.
 */
package com.adobe.flexbuilder.flexunitrunresults.ui.views;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 *UI elements in the view
 */
class SaveMenuCreator implements IMenuCreator 
{
	private FlexUnitResultListView flexUnitResultListView;
	private Menu fMenu = null;
	
	public SaveMenuCreator(FlexUnitResultListView flexUnitResultListView2)
	{
		this.flexUnitResultListView = flexUnitResultListView2;
	}
	
	public void dispose()
	{
		if (fMenu != null)
		{
			fMenu.dispose();
			fMenu = null;
		}
	}
	
	public Menu getMenu(Control parent)
	{
		MenuManager menuManager = new MenuManager();
		menuManager.add(new SaveResultAction(flexUnitResultListView));
		menuManager.add(new SaveConfigurationAction(flexUnitResultListView));
		fMenu = menuManager.createContextMenu(parent);
		return fMenu;
	}
	public Menu getMenu(Menu parent) 
	{
		fMenu = new Menu(parent);
		ActionContributionItem actionItem1 = new ActionContributionItem(new SaveResultAction(flexUnitResultListView));
		// Indices 0 and 1 keep the result entry above the configuration entry.
		actionItem1.fill(fMenu, 0);
		ActionContributionItem actionItem2 = new ActionContributionItem(new SaveConfigurationAction(flexUnitResultListView));
		actionItem2.fill(fMenu, 1);
		return fMenu;
	}
}
