/*
 * Closes Start Page editors when the workbench shuts down. UIPlugin registers it once at startup.
 * Each editor reference in the active page whose factory id matches the Start Page input factory
 * is checked, and editors that turn out to be a StartPage are closed without saving.
 */
package com.adobe.flexbuilder.ui;

import com.adobe.flexbuilder.editors.derived.ui.startpage.StartPageEditorInput;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class WorkbenchListener implements IWorkbenchListener 
{
	public boolean preShutdown(IWorkbench workbench, boolean forced) 
	{
		IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
		IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
		
		if(activePage != null)
		{
			IEditorReference[] editorReferences = activePage.getEditorReferences();
			for(int i=0; i < editorReferences.length; i++)
			{
				String factoryID = editorReferences[i].getFactoryId();
				if((factoryID != null) && factoryID.equals(StartPageEditorInput.ELEMENT_FACTORY_ID))
				{
					// Passing true restores an editor that has not yet been created, so there is
					// always a part to close.
					IEditorPart editor = editorReferences[i].getEditor(true);
					
					if(editor instanceof StartPage)
					{
						//close the Start Page editor
						activePage.closeEditor(editor, false);
					}
				}
			}
		}
		
		// Returning true never vetoes the shutdown, even when no page is active.
		return true;
	}

	public void postShutdown(IWorkbench workbench) 
	{		
	}

}
