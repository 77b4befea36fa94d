/* Stand-in for org.eclipse.ui.internal.ide.IDEWorkbenchAdvisor (moved in current Eclipse): the IDE
 * workbench advisor under its old package, the one that now lives in
 * org.eclipse.ui.internal.ide.application. */
package org.eclipse.ui.internal.ide;

import org.eclipse.ui.internal.ide.application.DelayedEventsProcessor;

@SuppressWarnings("restriction")
public class IDEWorkbenchAdvisor extends org.eclipse.ui.internal.ide.application.IDEWorkbenchAdvisor {

	public IDEWorkbenchAdvisor() {
		super();
	}

	public IDEWorkbenchAdvisor(DelayedEventsProcessor processor) {
		super(processor);
	}
}
