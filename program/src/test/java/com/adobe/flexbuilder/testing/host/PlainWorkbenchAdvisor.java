package com.adobe.flexbuilder.testing.host;

import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.ide.IDE;

/**
 * The advisor of a plain host workbench: the resource perspective of the platform, the IDE's
 * resource adapters, nothing of the program's own standalone advisor.
 */
public final class PlainWorkbenchAdvisor extends WorkbenchAdvisor
{
	@Override
	public void initialize(IWorkbenchConfigurer configurer)
	{
		super.initialize(configurer);
		IDE.registerAdapters();
	}

	@Override
	public String getInitialWindowPerspectiveId()
	{
		return "org.eclipse.ui.resourcePerspective"; //$NON-NLS-1$
	}
}
