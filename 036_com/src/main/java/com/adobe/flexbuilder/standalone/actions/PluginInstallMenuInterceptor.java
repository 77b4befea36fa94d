package com.adobe.flexbuilder.standalone.actions;

import com.adobe.flexbuilder.standalone.FlexBuilderApplicationPlugin;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.common.CommandException;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * Removes the p2 "Install New Software" and "Check for Updates" items from
 * a menu and replaces them with our own actions, which check the file
 * permissions of the installation before running the p2 commands.
 *
 */
public class PluginInstallMenuInterceptor
{
	public static final String p2_update_ID = "org.eclipse.equinox.p2.ui.sdk.update";
	public static final String p2_install_ID = "org.eclipse.equinox.p2.ui.sdk.install";

	/**
	 * Maintain a flag to ensure we install only one listener.
	 */
	private static boolean haveListener = false;
	
	/**
	 * This set is needed in order to prevent warning about not being able to
	 * replace a menu item. It's assumed that the first time you replace a menu
	 * item you get it there, and on subsequent times there is probably no item,
	 * since it has been replaced.
	 */
	private static Set<String> replacedMenuItems = new HashSet<String>();
	
	/**
	 * Register the plugin installation menu interceptor. Call this with your
	 * own app's menu manager, probably the Help menu.
	 * @param m The menu manager to add listener
	 */
	public static void register(MenuManager m)
	{
		// The listener is added only for the first manager passed in; later calls, even with a
		// different manager, are ignored.
		if (!haveListener)
		{
			m.addMenuListener(new IMenuListener()
				{
					// Runs on every menu show, since p2 may contribute its items again; removing
					// them each time keeps only our actions.
					public void menuAboutToShow(IMenuManager manager)
					{
						replaceP2ItemsWithPluginInstallAction(manager);
					}
				});
		}
		haveListener = true;
	}

	/**
	 * This function adjusts the menu to replace the install and update
	 * functions with our custom ones. 
	 * @param m The menu manager
	 */
	private static void replaceP2ItemsWithPluginInstallAction(IMenuManager m)
	{
		replaceP2ItemWithPluginInstallAction(m, p2_update_ID, Messages.getString("PluginInstallAction.updateMenuText"));
		replaceP2ItemWithPluginInstallAction(m, p2_install_ID, Messages.getString("PluginInstallAction.installMenuText"));
	}
	
	/**
	 * Replace a single menu item with our own.
	 * @param m the menu manager 
	 * @param id the item whose action is to be replaced
	 * @param menuText the text to use for the replacement item
	 */
	private static void replaceP2ItemWithPluginInstallAction(IMenuManager m, String id, String menuText)
	{
		// Removing by id returns null when the item is absent, which is expected after the first
		// successful replacement.
		IContributionItem rawP2Item = m.remove(id);
		if (rawP2Item != null)
		{
			// The replacement goes into the "group.updates" group; the menu must define that
			// group.
			m.appendToGroup("group.updates",
					new PluginInstallAction(id, menuText));
			// Recording the id silences the missing-item log on later shows.
			replacedMenuItems.add(id);
		}
		else if (!replacedMenuItems.contains(id))
		{
			FlexBuilderApplicationPlugin.log("could not find p2 menu item to replace: " + id, null);
		}
	}

	/**
	 * Run the P2 command associated with the given id.
	 * @param id The command id, usually one of the two p2 ids above.
	 */
	public static void runP2(String id)
	{
		IWorkbench workbench = PlatformUI.getWorkbench();
		ICommandService commandService = (ICommandService)workbench.getService(ICommandService.class);
		// An unknown id gives no command and nothing runs; no error is shown to the user.
		Command c = commandService.getCommand(id);
		if (c != null)
		{
			try
			{
				// executeWithChecks also honours the command's enabled and handled state, throwing
				// CommandException subclasses that are logged here.
				c.executeWithChecks(new ExecutionEvent());
			}
			catch (CommandException e)
			{
				GlobalLog.log("failed to run update", e);
			}
		}
	}
}
