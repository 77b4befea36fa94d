/*
 * Shows a fixed set of views the first time the workspace changes after startup. UIPlugin adds
 * this listener for POST_CHANGE events only while the PERSPECTIVE_RESTORED_ONCE preference is
 * false. On the first event that finds an active workbench page, it shows the views, sets that
 * preference to true and removes itself, so the views are forced open at most once across
 * sessions.
 */
package com.adobe.flexbuilder.ui;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class WorkspaceListener implements IResourceChangeListener
{
	//preference key to hold whether we have been to flash perspective
	static final String PERSPECTIVE_RESTORED_ONCE = "flash.perspective.restored";
	static final String FLASH_PERSPECTIVE_ID = "com.adobe.flexbuilder.editors.mxml.ui.perspectives.development";
	public void resourceChanged(IResourceChangeEvent event) 
	{
		try
		{
			IWorkbench workbench = PlatformUI.getWorkbench();
			if (workbench !=null)
			{
				IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
				if (workbenchWindow != null)
				{
					IWorkbenchPage workbenchPage = workbenchWindow.getActivePage();
					// If there is no active window or page, nothing happens and the listener stays
					// registered, so the next resource change tries again.
					if (workbenchPage != null)
					{
				        // VIEW_ACTIVATE gives the Problems view focus, while VIEW_VISIBLE brings
				        // the other views forward without taking focus.
				        workbenchPage.showView("org.eclipse.ui.views.ProblemView", null, IWorkbenchPage.VIEW_ACTIVATE);
				        //Make service-centric views visible
				        workbenchPage.showView("com.adobe.flexbuilder.dcrad.views.DataServicesView", null, IWorkbenchPage.VIEW_VISIBLE);
				        workbenchPage.showView("com.adobe.flexbuilder.monitors.network.view.NetworkMonitorView", null, IWorkbenchPage.VIEW_VISIBLE);
				        workbenchPage.showView("com.adobe.flexbuilder.as.editor.asdocviewer", null, IWorkbenchPage.VIEW_VISIBLE);
						
						//we'll only do this once, when app is first launched
						IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore(); 
						store.setValue(PERSPECTIVE_RESTORED_ONCE, true);
				        
				        // The listener only removes itself after the flag is set, so the flag is
				        // in place before it stops receiving events.
				        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);						
					}
				}
			}
		} 
		catch(PartInitException pie)
		{
			// When a view cannot be opened, the error is logged, but the flag is still set and the
			// listener removed, so the failure does not repeat on every later change.
			GlobalLog.log(Messages.getString("ErrorRestoringPerspective"), pie);
			UIPlugin.getDefault().getPreferenceStore().setValue(PERSPECTIVE_RESTORED_ONCE, true);
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		}
	}

}
