package com.adobe.flexbuilder.testing.host;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.ide.IDE;

/**
 * The advisor of a plain host workbench: the resource perspective of the platform, the IDE's
 * resource adapters, nothing of the program's own standalone advisor.
 */
public final class PlainWorkbenchAdvisor extends WorkbenchAdvisor
{
	@Override
	public void initialize(IWorkbenchConfigurer configurer)
	{
		super.initialize(configurer);
		// Resources get the IDE's workbench adapters, which resource viewers use for their labels
		// and icons.
		IDE.registerAdapters();
	}

	/**
	 * The menu bar of a host IDE's window: the menus and the additions group that plug-ins place
	 * their menus next to (the MXML and CSS editors put theirs after Edit and after additions).
	 */
	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer)
	{
		return new WorkbenchWindowAdvisor(configurer)
		{
			@Override
			public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer bars)
			{
				return new ActionBarAdvisor(bars)
				{
					@Override
					protected void fillMenuBar(IMenuManager menuBar)
					{
						menuBar.add(new MenuManager("&File", IWorkbenchActionConstants.M_FILE)); //$NON-NLS-1$
						MenuManager edit = new MenuManager("&Edit", IWorkbenchActionConstants.M_EDIT); //$NON-NLS-1$
						// Contributions address these groups by id, and a group missing here
						// leaves its contributions out. The order given is the order in the menu.
						for (String group : new String[] { IWorkbenchActionConstants.EDIT_START, IWorkbenchActionConstants.UNDO_EXT,
							IWorkbenchActionConstants.CUT_EXT, IWorkbenchActionConstants.FIND_EXT, IWorkbenchActionConstants.ADD_EXT,
							IWorkbenchActionConstants.EDIT_END, IWorkbenchActionConstants.MB_ADDITIONS })
							edit.add(new GroupMarker(group));
						menuBar.add(edit);
						// Top-level additions sit between Edit and Window, so menus placed after
						// additions come before Window.
						menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
						menuBar.add(new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW)); //$NON-NLS-1$
						menuBar.add(new MenuManager("&Help", IWorkbenchActionConstants.M_HELP)); //$NON-NLS-1$
					}
				};
			}
		};
	}

	@Override
	public String getInitialWindowPerspectiveId()
	{
		// The resource perspective opens, not a perspective of the program.
		return "org.eclipse.ui.resourcePerspective"; //$NON-NLS-1$
	}
}
