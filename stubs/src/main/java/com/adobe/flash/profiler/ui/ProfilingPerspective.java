/* Stand-in for the profiler plug-in (not in the tree and not served anywhere): takes the profile request of a launch; it does not profile. */
package com.adobe.flash.profiler.ui;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/** The profiling perspective: the editor area only. */
public class ProfilingPerspective implements IPerspectiveFactory
{
	public static final String ID = "com.adobe.flash.profiler.ui.ProfilingPerspective"; //$NON-NLS-1$

	public void createInitialLayout(IPageLayout layout)
	{
		layout.setEditorAreaVisible(true);
	}
}
