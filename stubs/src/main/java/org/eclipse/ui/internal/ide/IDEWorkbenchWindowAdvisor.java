/* Stand-in for org.eclipse.ui.internal.ide.IDEWorkbenchWindowAdvisor (moved in current Eclipse): the
 * IDE window advisor under its old package, the one that now lives in
 * org.eclipse.ui.internal.ide.application. */
package org.eclipse.ui.internal.ide;

import org.eclipse.ui.application.IWorkbenchWindowConfigurer;

@SuppressWarnings("restriction")
public class IDEWorkbenchWindowAdvisor extends org.eclipse.ui.internal.ide.application.IDEWorkbenchWindowAdvisor {

	public IDEWorkbenchWindowAdvisor(org.eclipse.ui.internal.ide.application.IDEWorkbenchAdvisor wbAdvisor,
			IWorkbenchWindowConfigurer configurer) {
		super(wbAdvisor, configurer);
	}
}
