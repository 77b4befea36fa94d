/*
 * Defines the initial window layout of a debugging perspective in the Eclipse workbench. It places
 * three view folders around the editor area and adds quick-open shortcuts for the debug views. It
 * then hands the layout to ZornPerspectiveUtility.
 */
package com.adobe.flexbuilder.debug.ui.perspectives;

import com.adobe.flexbuilder.ui.perspectives.ZornPerspectiveUtility;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class FlexDebugPerspectiveFactory implements IPerspectiveFactory
{

	public FlexDebugPerspectiveFactory()
	{
	}

	/* 
	 * Define the perspective layout
	 *
	 * @param layout
	 */
	public void createInitialLayout(final IPageLayout layout)
	{
		// console folder sits below the editor area
		IFolderLayout left = layout.createFolder("org.eclipse.debug.internal.ui.ConsoleFolderView", IPageLayout.BOTTOM, 0.75f, //$NON-NLS-1$
					layout.getEditorArea());
		left.addView("org.eclipse.ui.console.ConsoleView"); //$NON-NLS-1$
		left.addView("com.adobe.flexbuilder.dcrad.views.DataServicesView"); //$NON-NLS-1$

		// With IPageLayout.TOP the ratio goes to the new folder, so this folder takes the top
		// third of the editor area and the Debug view sits above the editor.
		IFolderLayout another = layout.createFolder("org.eclipse.debug.internal.ui.NavigatorFolderView", IPageLayout.TOP, 0.33F, //$NON-NLS-1$
					layout.getEditorArea());
		another.addView("org.eclipse.debug.ui.DebugView"); //$NON-NLS-1$

		// This folder is placed relative to the navigator folder by that folder's id, so it must
		// be created after it. The 0.5 ratio gives the Variables, Breakpoints and Expressions
		// folder the right half of that area.
		IFolderLayout another2 = layout.createFolder("org.eclipse.debug.internal.ui.ToolsFolderView", IPageLayout.RIGHT, 0.5F, //$NON-NLS-1$
					"org.eclipse.debug.internal.ui.NavigatorFolderView"); //$NON-NLS-1$
		another2.addView("org.eclipse.debug.ui.VariableView"); //$NON-NLS-1$
		another2.addView("org.eclipse.debug.ui.BreakpointView"); //$NON-NLS-1$
		another2.addView("org.eclipse.debug.ui.ExpressionView"); //$NON-NLS-1$

		// These shortcuts only add entries to the Show View menu. They open nothing by themselves
		// and do not depend on the folders above.
		layout.addShowViewShortcut("org.eclipse.debug.ui.VariableView"); //$NON-NLS-1$
		layout.addShowViewShortcut("org.eclipse.debug.ui.BreakpointView"); //$NON-NLS-1$
		layout.addShowViewShortcut("org.eclipse.debug.ui.ExpressionView"); //$NON-NLS-1$
		layout.addShowViewShortcut("org.eclipse.ui.console.ConsoleView"); //$NON-NLS-1$
		layout.addShowViewShortcut("org.eclipse.debug.ui.DebugView"); //$NON-NLS-1$
		layout.addShowViewShortcut("org.eclipse.ui.views.ProblemView"); //$NON-NLS-1$

		// Called last, after every folder and shortcut of this layout has been added.
		ZornPerspectiveUtility.addZornLayout(layout);
	}

}
