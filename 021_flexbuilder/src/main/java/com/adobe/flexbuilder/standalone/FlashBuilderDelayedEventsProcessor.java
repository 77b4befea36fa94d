package com.adobe.flexbuilder.standalone;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.internal.ide.application.DelayedEventsProcessor;

/**
 * Queues the open-file events the operating system sends while the application starts, so they
 * can be replayed once the workbench is up (see FlashBuilderWorkbenchAdvisor).
 */
@SuppressWarnings("restriction")
public class FlashBuilderDelayedEventsProcessor extends DelayedEventsProcessor
{
	public FlashBuilderDelayedEventsProcessor(Display display)
	{
		super(display);
	}
}
