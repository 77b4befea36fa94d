package com.adobe.flexbuilder.editors.mxml.ui.perspectives;

import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.ui.perspectives.ZornPerspectiveUtility;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbenchWindow;

public class DevelopmentPerspectiveFactory implements IPerspectiveFactory {

	/**
	 * The factory can add placeholders for your view in a perspective. This
	 * placeholder will only be used by the end user to add the view to a
	 * perspective. This lets the user control if and when the view is added to
	 * the perspective. Notice that the ID must match with the ID used when
	 * registering the view as an extension.
	 */

	@Override
	public void createInitialLayout(IPageLayout layout) {
		// The resource navigator sits left of the editor area and takes 20% of its width; the
		// editor area keeps the other 80%.
		layout.addView(IPageLayout.ID_RES_NAV, IPageLayout.LEFT, (float) 0.2,
				IPageLayout.ID_EDITOR_AREA);

		// This folder splits the navigator's column in half, with the outline and components views
		// in the lower half.
		IFolderLayout leftFolder = layout.createFolder("outlineHolder",
				IPageLayout.BOTTOM, 0.5f, IPageLayout.ID_RES_NAV);
		leftFolder.addView(IPageLayout.ID_OUTLINE);
		leftFolder.addPlaceholder("com.adobe.flexbuilder.editors.mxml.components.ComponentsView");

		// The window bounds are used only to choose the split ratio for the states view below.
		IWorkbenchWindow activeWindow = MXMLPlugin.getDefault().getWorkbench()
				.getActiveWorkbenchWindow();
		Shell activeWindowShell = activeWindow != null ? activeWindow.getShell() : null;
		Rectangle activeWindowBounds = activeWindowShell != null ? activeWindowShell.getBounds()
				: MXMLPlugin.getDefault().getWorkbench().getDisplay().getPrimaryMonitor().getBounds();

		// On narrow windows give the states view a larger share of the width
		double widthOfLimitForDivision = 253;
		// 253 / 0.15 is about 1686, so any window up to about 1686 pixels wide uses the 0.65 split
		// (states view 35%); wider windows use 0.80 (states view 20%).
		if (0.15 * activeWindowBounds.width <= widthOfLimitForDivision)
			layout.addPlaceholder("com.adobe.flexbuilder.editors.mxml.states.StatesView", IPageLayout.RIGHT,
					(float) 0.65, IPageLayout.ID_EDITOR_AREA);
		else
			layout.addPlaceholder("com.adobe.flexbuilder.editors.mxml.states.StatesView", IPageLayout.RIGHT,
					(float) 0.80, IPageLayout.ID_EDITOR_AREA);

		// This refers to the states view's ID, so it must come after the states placeholder is
		// added; the states view keeps 25% of the height.
		layout.addPlaceholder("com.adobe.flexbuilder.editors.mxml.inspector.view.PropertiesView", IPageLayout.BOTTOM,
				(float) 0.25, "com.adobe.flexbuilder.editors.mxml.states.StatesView");

		// The problems view goes below the editor area, which keeps 75% of its height.
		layout.addView(IPageLayout.ID_PROBLEM_VIEW, IPageLayout.BOTTOM,
				(float) 0.75, IPageLayout.ID_EDITOR_AREA);

		ZornPerspectiveUtility.addZornLayout(layout);

	}

}
