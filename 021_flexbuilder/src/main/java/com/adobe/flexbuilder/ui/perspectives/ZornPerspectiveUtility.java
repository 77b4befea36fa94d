/*
 * Configures a page layout shared by the Zorn perspectives. It registers every shortcut from a
 * ShortcutRegistry, then adds action sets, choosing the launch and navigation sets by whether the
 * product runs standalone.
 */
package com.adobe.flexbuilder.ui.perspectives;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.ui.IZornIDs;

import java.util.Iterator;

import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.ui.IPageLayout;

/**
 * Class that contains static methods that common to the Zorn perspectives.
 */
public class ZornPerspectiveUtility
{
	/**
	 * Adds shortcuts to the <code>IPageLayout</code> parameter.
	 * 
	 * @param layout The layout to add the shortcuts to.
	 */
	public static void addZornLayout(IPageLayout layout )
	{
		// A new registry per call re-reads the extension point, so contributions are picked up
		// each time a layout is built.
		ShortcutRegistry shortcuts = new ShortcutRegistry();
		
        Iterator iter = shortcuts.getShowViewShortcuts().iterator();
        
        while( iter.hasNext() )
        {
        	// Shortcuts are added in list order, which ShortcutRegistry has arranged around its
        	// insertAfterID anchors.
        	layout.addShowViewShortcut((String)iter.next());
        }
        
        iter =  shortcuts.getNewWizardShortcuts().iterator();
        
        while( iter.hasNext() )
        {
        	layout.addNewWizardShortcut((String)iter.next());
        }
        
        iter =  shortcuts.getPerspectiveShortcuts().iterator();
        
        while( iter.hasNext() )
        {
        	layout.addPerspectiveShortcut((String)iter.next());
        }			
		
		// Standalone builds use the product's own launch and navigate action sets; otherwise the
		// Eclipse launch and navigate sets are added.
		if ( FlexProjectCore.isStandalone() )
		{
			layout.addActionSet( "com.adobe.flexbuilder.standalone.launch"); //$NON-NLS-1$			
			layout.addActionSet( "com.adobe.flexbuilder.standalone.navigate"); //$NON-NLS-1$
		}
		else
		{
			layout.addActionSet( IZornIDs.ECLIPSE_LAUNCH_ACTION_SET);
			layout.addActionSet( "org.eclipse.ui.NavigateActionSet"); //$NON-NLS-1$
		}
		
		// The debug and breakpoint action sets are added in both cases.
		layout.addActionSet(IDebugUIConstants.DEBUG_ACTION_SET);	
		layout.addActionSet(IDebugUIConstants.PLUGIN_ID + ".breakpointActionSet"); //$NON-NLS-1$
		
	}
}
