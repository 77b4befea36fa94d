package com.adobe.flexbuilder.mxmlmodel;

import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

// Watches the workbench windows; when the last editor is closed, it asks the
// plugin to check that all model resources have been disposed.
class DebugHelper implements IWindowListener, IPerspectiveListener {
	public void dummy() { }
	DebugHelper() {
		// Listeners are attached to windows that are already open, since windowOpened is called
		// only for windows opened later.
		PlatformUI.getWorkbench().addWindowListener(this);
		IWorkbenchWindow windows[] = PlatformUI.getWorkbench().getWorkbenchWindows();
		for (int wIndex=0;wIndex<windows.length;++wIndex) {
			IWorkbenchWindow window = windows[wIndex];
			windowOpened(window);
		}
		perspectiveActivated(null,null);
	}
	// IWindowListener support
	public void windowActivated(IWorkbenchWindow window) { }
	public void windowDeactivated(IWorkbenchWindow window) { }
	public void windowOpened(IWorkbenchWindow window) {
		window.addPerspectiveListener(this);
	}
	public void windowClosed(IWorkbenchWindow window) {
		window.removePerspectiveListener(this);
	}
	// IPerspectiveListener support.    
	public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) { }
	public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {
		// A reference comparison against the workbench constant.
		if (changeId == IWorkbenchPage.CHANGE_EDITOR_CLOSE) {
			// we want to know if any editors are open any where.
			IWorkbenchWindow windows[] = PlatformUI.getWorkbench().getWorkbenchWindows();
			if (windows!=null) {
				for (int wIndex=0;wIndex<windows.length;++wIndex) {
					IWorkbenchWindow window = windows[wIndex];
					if (window!=null) {
						IWorkbenchPage pages[] = window.getPages();
						if (pages!=null) {
							for (int pIndex=0;pIndex<pages.length;++pIndex) {
								IWorkbenchPage p = pages[pIndex];
								IEditorReference editors[] = p.getEditorReferences();
								if (editors!=null && editors.length>0) {
									// Any open editor in any window or page means the check is
									// skipped.
									return;
								}						
							}
						}
					}
				}
			}
			// at this point, there are no editors open.		
			MXMLModelPlugin.getDefault().checkResourcesDisposed();
		}
	}
}
