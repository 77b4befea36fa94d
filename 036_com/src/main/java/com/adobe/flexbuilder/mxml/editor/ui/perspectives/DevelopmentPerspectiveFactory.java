/*
 * Builds the starting window layout for the development perspective. The package explorer sits
 * left of the editor, and the outline is stacked below it. A tabbed folder under the editor holds
 * the problems, data services, network monitor and doc viewer views, plus a slot for the console.
 * ZornPerspectiveUtility then adds its own layout changes on top.
 */
package com.adobe.flexbuilder.mxml.editor.ui.perspectives;

import com.adobe.flexbuilder.ui.perspectives.ZornPerspectiveUtility;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class DevelopmentPerspectiveFactory implements IPerspectiveFactory {
	private static final String CONSOLE_VIEW_ID = "org.eclipse.ui.console.ConsoleView"; //$NON-NLS-1$

	public DevelopmentPerspectiveFactory() {
		super();
	}

	public void createInitialLayout(IPageLayout layout) {

		// The explorer takes 20% of the width from the editor area. It must exist before the
		// outline folder is created, because that folder is placed relative to this view's id.
		layout.addView("com.adobe.flexbuilder.packageexplorer", IPageLayout.LEFT, //$NON-NLS-1$
				0.20f, IPageLayout.ID_EDITOR_AREA);

		// Put the outline view in a folder below the package explorer
		IFolderLayout outlineHolder = layout.createFolder("outlineHolder", IPageLayout.BOTTOM, (float) 0.5, "com.adobe.flexbuilder.packageexplorer"); //$NON-NLS-1$ //$NON-NLS-2$
		outlineHolder.addView(IPageLayout.ID_OUTLINE);

		// A ratio of 0.75 keeps three quarters of the editor area's height for the editor, leaving
		// the bottom quarter for this folder.
		IFolderLayout bottomLayout = layout.createFolder(
				"bottomLayout", IPageLayout.BOTTOM, (float) 0.75, IPageLayout.ID_EDITOR_AREA); //$NON-NLS-1$
		bottomLayout.addView(IPageLayout.ID_PROBLEM_VIEW);
		bottomLayout.addView("com.adobe.flexbuilder.dcrad.views.DataServicesView"); //$NON-NLS-1$
		// The console is only a placeholder, so it has a reserved position in the folder but is
		// not opened with the perspective.
		bottomLayout.addPlaceholder(CONSOLE_VIEW_ID);
		bottomLayout.addView("com.adobe.flexbuilder.monitors.network.view.NetworkMonitorView"); //$NON-NLS-1$
		bottomLayout.addView("com.adobe.flexbuilder.as.editor.asdocviewer"); //$NON-NLS-1$

		// Trigger new Zorn Layout
		ZornPerspectiveUtility.addZornLayout(layout);
	}

}
