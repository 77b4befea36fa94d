/* Stand-in for org.eclipse.core.runtime.IPlatformRunnable (removed from current Eclipse): the old
 * application entry point, run(Object). It extends IApplication, whose EXIT_OK, EXIT_RESTART and
 * EXIT_RELAUNCH it shares, so that an implementing application can be started by the current
 * application container. */
package org.eclipse.core.runtime;

import org.eclipse.equinox.app.IApplication;

public interface IPlatformRunnable extends IApplication {

	public Object run(Object args) throws Exception;
}
