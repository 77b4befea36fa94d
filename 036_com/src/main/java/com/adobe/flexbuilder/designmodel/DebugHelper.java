/*
 * Watches workbench windows and their perspectives so that, when an editor closes and no page in
 * any window still holds an editor, the design model plugin checks that its resources were
 * disposed. The constructor registers as a window listener and then attaches to windows already
 * open; windowOpened and windowClosed keep perspective listening in step as windows come and go.
 */
package com.adobe.flexbuilder.designmodel;

import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * For development time: checks that DesignModelPlugin resources are disposed
 * once the last editor has been closed.
 *
 */
public class DebugHelper implements IWindowListener, IPerspectiveListener
{
	public void dummy() {
	}
	
	DebugHelper()
	{
		PlatformUI.getWorkbench().addWindowListener(this);
		
		// add listeners to already-open windows and perspectives
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
		// Windows opened before registration get no windowOpened event, so they are attached here
		// by hand.
		for (int i = 0; i < windows.length; i++) {
			windowOpened(windows[i]);
		}
		perspectiveActivated(null, null);
	}
	
	public void windowActivated(IWorkbenchWindow window)
	{	
	}
	
	public void windowDeactivated(IWorkbenchWindow window)
	{	
	}
	
	public void windowOpened(IWorkbenchWindow window)
	{
		window.addPerspectiveListener(this);	
	}
	
	public void windowClosed(IWorkbenchWindow window)
	{
		window.removePerspectiveListener(this);	
	}
	
	public void perspectiveActivated(IWorkbenchPage page,
			IPerspectiveDescriptor perspectiveDescriptor)
	{
		
	}
	
	public void perspectiveChanged(IWorkbenchPage page,
			IPerspectiveDescriptor perspectiveDescriptor, String changeId)
	{
		// Compared by identity, so only the CHANGE_EDITOR_CLOSE constant itself matches, not an
		// equal string.
		if (changeId == IWorkbenchPage.CHANGE_EDITOR_CLOSE) {			
			IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
			if (windows != null)
			{
				for (int i = 0; i < windows.length; i++) {
					IWorkbenchWindow window = windows[i];
					if (window != null) {
						IWorkbenchPage[] pages = window.getPages();
						if (pages != null) {
							for (int j = 0; j < pages.length; j++) {
								IWorkbenchPage eachPage = pages[j];
								IEditorReference[] editors = eachPage.getEditorReferences();
								// One editor on any page ends the check early.
								if ((editors != null) && (editors.length > 0))
									return;					
							}
						}
					}
				}
			}
			// Reached only when every page is editor-free, or when there are no windows at all.
			DesignModelPlugin.getDefault().checkResourcesDisposed();			
		}
	}



}
