/*
 * A toolbar button with a dropdown that acts as its own menu creator. Both the dropdown and a
 * plain click build a menu with the view's run-all, run-selected and launch-dialog actions. The
 * last menu built is kept in fMenu so that dispose can release it.
 */
package com.adobe.flexbuilder.flexunitrunresults.ui.views;

import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 *UI elements in the view
 */
public class RunAction extends Action implements IMenuCreator
{
	private FlexUnitResultListView flexUnitResultListView;
	
	private Menu fMenu = null;
	
	public RunAction(FlexUnitResultListView flexUnitResultListView2)
	{
		this.flexUnitResultListView = flexUnitResultListView2;
		
		// Registering itself here is what routes dropdown requests to the getMenu overloads below.
		setMenuCreator(this);
	}
	
	public void dispose()
	{
		if(fMenu != null)
		{
			fMenu.dispose();
			fMenu = null;
		}
	}
	
	public Menu getMenu(Control parent)
	{
			MenuManager menuManager = new MenuManager();
			menuManager.add(flexUnitResultListView.runAllTests);
			menuManager.add(flexUnitResultListView.runSelectedTests);
			menuManager.add(flexUnitResultListView.launchDialogAction);
			fMenu = menuManager.createContextMenu(parent);
		
		return fMenu;
	}
	
	/**
	 * Returning null means this action offers no cascading submenu form.
	 */
	public Menu getMenu(Menu parent)
	{
		return null;
	}

	/**
	 * Shows the run menu on the active workbench shell
	 * @param  event
	 */
	public void runWithEvent(Event event)
	{
		MenuManager menuManager = new MenuManager();
		menuManager.add(flexUnitResultListView.runAllTests);
		menuManager.add(flexUnitResultListView.runSelectedTests);
		menuManager.add(flexUnitResultListView.launchDialogAction);
		
		Shell shell = FlexUnitPlugin.getActiveWorkbenchShell();
		
		// With no active workbench shell, the click shows nothing.
		if(shell != null)
		{
			fMenu = menuManager.createContextMenu(shell);
			fMenu.setVisible(true);	
		}	
	}
}
