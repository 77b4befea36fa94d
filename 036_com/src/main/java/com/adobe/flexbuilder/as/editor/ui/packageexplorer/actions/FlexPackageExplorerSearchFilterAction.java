/*
 * A checkable package explorer action that starts enabled and unchecked; running it changes
 * nothing, so only its checked state carries meaning.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.actions;

import com.adobe.flexbuilder.as.editor.ui.packageexplorer.FlexPackageExplorer;

import org.eclipse.ui.views.navigator.ResourceNavigatorAction;

/** 
 * Search filter action for the AS Package Explorer
 * 
 *
 */
public class FlexPackageExplorerSearchFilterAction extends ResourceNavigatorAction
{	
	public FlexPackageExplorerSearchFilterAction(FlexPackageExplorer navigator, String name)
	{		
		super(navigator, name);
		setEnabled(true);
		setChecked(false);
	}
	
	@Override
	public void run()
	{
		//does nothing
	}
}
