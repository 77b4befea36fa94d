package com.adobe.flexbuilder.editors.mxml.ui.perspectives;

import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.ui.actions.OpenStartPageAction;
import com.adobe.flexbuilder.ui.perspectives.ZornPerspectiveUtility;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Class creates the development perspective for Flex Builder.
 * @see IPerspectiveFactory
 */
public class DevelopmentPerspectiveFactory implements
		IPerspectiveFactory {

	public DevelopmentPerspectiveFactory() {
	    super();
	}
	
	/**
	 * The workbench calls this only when the perspective is first created or reset; later user
	 * changes to the layout do not pass through here.
	 */
	public void createInitialLayout(IPageLayout layout) {

		// Outside the standalone product, building the layout also opens the start page in the
		// active window; run receives no triggering event.
		if (!FlexProjectCore.isStandalone()) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			OpenStartPageAction action = new OpenStartPageAction();
			action.init(window);
			action.run(null);
		}
					
		// Configure top left folder
			layout.addView("com.adobe.flexbuilder.navigator",
					IPageLayout.LEFT,
					0.20f,
					"org.eclipse.ui.editorss"); //$NON-NLS-1$

		// The outline folder splits the navigator's area in half, so the navigator view must
		// already be added under the same id.
		IFolderLayout outlineFolder = layout.createFolder(
					"outlineHolder", //$NON-NLS-1$ 
					IPageLayout.BOTTOM, 
					0.5f, 
					"com.adobe.flexbuilder.navigator"); //$NON-NLS-1$
		
			outlineFolder.addView("org.eclipse.ui.views.ContentOutline"); //$NON-NLS-1$
			
			// Component palette must be the last tab.
			outlineFolder.addPlaceholder("com.adobe.flexbuilder.editors.mxml.components.ComponentsView"); //$NON-NLS-1$

		//On small screens we want to show property manager more than states, so adjust layout
		IWorkbenchWindow activeWindow = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
		Rectangle location = activeWindow != null ? activeWindow.getShell().getBounds()
				: MXMLPlugin.getDefault().getWorkbench().getDisplay().getPrimaryMonitor().getBounds();
	    // The editor keeps the left/top share of each split. Here 256 / 0.15 ≈ 1706, so on windows
	    // up to 1706 pixels wide the states column takes 35% of the editor area instead of 20%.
	    if(0.15 * location.width <= 256) {
		    layout.addPlaceholder("com.adobe.flexbuilder.editors.mxml.states.StatesView", //$NON-NLS-1$
		    		IPageLayout.RIGHT, 0.65f,"org.eclipse.ui.editorss");
	    } else {
		    layout.addPlaceholder("com.adobe.flexbuilder.editors.mxml.states.StatesView", //$NON-NLS-1$
		    		IPageLayout.RIGHT, 0.80f,"org.eclipse.ui.editorss");
	    }
	
	    // places the property manager below the states view
	    layout.addPlaceholder(
	    		"com.adobe.flexbuilder.editors.mxml.inspector.view.PropertiesView", //$NON-NLS-1$ 
	    		IPageLayout.BOTTOM, 
	    		0.25f, 
	    		"com.adobe.flexbuilder.editors.mxml.states.StatesView"); //$NON-NLS-1$
	    
	    // Add Problem View to the bottom, below the Editor
	    layout.addView("org.eclipse.ui.views.ProblemView", //$NON-NLS-1$ 
	                           IPageLayout.BOTTOM, 
	                           0.75f, 
	                           "org.eclipse.ui.editorss"); //$NON-NLS-1$
	    
	    //Add Zorn layout
	    ZornPerspectiveUtility.addZornLayout(layout);
	}
}
