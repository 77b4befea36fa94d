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
 * Intercept the UpdateMenu and extract the p2 update and install commands and provide a special 
 * UpdateAction (PluginInstallAction) that will test for permissions using p2, if p2 is allowed
 * that action will simply run p2.  
 * If p2 is not allowed we will raise the Permission error dialog (P2PermissionsDialog ) instead.
 *
 */
public class PluginInstallMenuInterceptor 
{
	private static final String FB_UPDATE_COMMAND = "com.adobe.flexide.commands.Update";

	private static final String P2_RIM_UPDATE = "com.adobe.flashbuilder.rim.update";

	private static final String GROUP_UPDATES = "group.updates";

	public static final String p2_update_ID = "org.eclipse.equinox.p2.ui.sdk.update";
	public static final String p2_install_ID = "org.eclipse.equinox.p2.ui.sdk.install";
		
	private static boolean haveListener=false;
	private static Set<String> replacedMenuItems=new HashSet<String>();

	/**
	 * register() adds the menu listener only once.
	 */
	public static void register( MenuManager menuManager) 
	{
		// Only the first menu manager passed in ever gets the listener; later managers are
		// ignored.
		if(!haveListener) 
		{
			menuManager.addMenuListener(new IMenuListener() {
				
				public void menuAboutToShow(IMenuManager manager) {
					// This runs on every menu show, because the menu can be rebuilt and get the p2
					// items back.
					replaceP2ItemsWithPluginInstallAction(manager);
				}
			});
		}
		haveListener=true;
	}

	private static void replaceP2ItemsWithPluginInstallAction(IMenuManager menuManager) {
		replaceP2ItemWithPluginInstallAction(menuManager, GROUP_UPDATES, p2_update_ID, p2_update_ID,
				Messages.getString("PluginInstallAction.updateMenuText"));//$NON-NLS-1$
		replaceP2ItemWithPluginInstallAction(menuManager, GROUP_UPDATES, p2_install_ID, p2_install_ID,
				Messages.getString("PluginInstallAction.installMenuText"));//$NON-NLS-1$
		// The BlackBerry item is placed after the Flex Builder update command rather than in a
		// group, and runs the p2 install command instead of its own id.
		replaceP2ItemWithPluginInstallActionAfterCommand(menuManager,
				FB_UPDATE_COMMAND, 
				P2_RIM_UPDATE, p2_install_ID,
				Messages.getString("PluginInstallAction.installBlackBerry"));//$NON-NLS-1$
	}

	private static void replaceP2ItemWithPluginInstallAction( IMenuManager menuManager,
			String groupName,
			String id,
			String commandId,
			String menuText) 
	{
		IContributionItem rawP2Item = menuManager.remove(id);
		if(rawP2Item!=null)
		{//normal case
			
			menuManager.appendToGroup(groupName, new PluginInstallAction(id, commandId, menuText));
			// Recording the id means a later show that no longer finds the item stays quiet
			// instead of logging an error.
			replacedMenuItems.add(id);
		}
		else if(!replacedMenuItems.contains(id))
		{//error case where update menu command does not find p2 item
			FlexBuilderApplicationPlugin.log("could not find p2 menu item to replace: "
					+id, null);
		}//else we have already replaced the item
	}
	private static void replaceP2ItemWithPluginInstallActionAfterCommand( IMenuManager menuManager,
			String instertAfterCommand,
			String id,
			String commandId,
			String menuText) 
	{
		// remove returns null when the id is absent, which is the expected case after the first
		// replacement.
		IContributionItem rawP2Item = menuManager.remove(id);
		if(rawP2Item!=null)
		{//normal case
			menuManager.insertAfter(instertAfterCommand, new PluginInstallAction(id, commandId, menuText));
			replacedMenuItems.add(id);
		}
		else if(!replacedMenuItems.contains(id))
		{//error case where update menu command does not find p2 item
			FlexBuilderApplicationPlugin.log("could not find p2 menu item to replace: "
					+id, null);
		}//else we have already replaced the item
	}
	public static void runP2(String id) 
	{
		IWorkbench workbench = PlatformUI.getWorkbench();
		ICommandService commandService = workbench.getService(ICommandService.class);
		Command command = commandService.getCommand(id);
		// An unknown command id does nothing and is not logged.
		if (command != null)
		{
			try
			{
				// executeWithChecks reports a disabled, undefined or unhandled command, or a
				// failed run, as a CommandException, so all of these are only logged.
				command.executeWithChecks(new ExecutionEvent());
			}
			catch (CommandException e)
			{
				GlobalLog.log("failed to run update", e);
			}
		}
	}


}
