package com.adobe.flexbuilder.standalone;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.internal.ide.application.DelayedEventsProcessor;

public class FlashBuilderApplication extends FlexBuilderApplication {
	
	public final static String PROP_SPLASH_HANDLE = "org.eclipse.equinox.launcher.splash.handle";
	
	public Object start(IApplicationContext appContext) throws Exception {
		// Create the display.
		Display display = createDisplay();
		// The processor is created before the workbench so open-file events that arrive during
		// startup are queued and replayed once the workbench is up.
		DelayedEventsProcessor processor = new FlashBuilderDelayedEventsProcessor(display);

		try {
			// Create a dummy shell for the check code to use.
			Shell shell = new Shell(display, SWT.ON_TOP);
			// The shell is only a parent for the check dialogs and is disposed before the
			// workbench starts, whichever way the checks end.
			try {
				// Ensure that this java is compatible.
				if (!checkJavaVersion(shell)) {
					// The splash is closed here because the workbench, which normally ends it,
					// never starts on this path.
					Platform.endSplash();
					return EXIT_OK;
				}

				// Ensure that this application is running on a valid workspace.
				if (!checkInstanceLocation(shell)) {
					Platform.endSplash();
					return EXIT_OK;
				}

			} finally {
				if (shell != null)
					shell.dispose();
			}

			// Invalidate the splash handle on all platforms except Mac.
			if (!Platform.OS_MACOSX.equals(Platform.getOS()))
				System.setProperty(PROP_SPLASH_HANDLE, "-1"); //$NON-NLS-1$

			WorkbenchAdvisor workbenchAdvisor = new FlashBuilderWorkbenchAdvisor(
					processor);

			// This blocks until the workbench closes; the display is disposed afterwards by the
			// outer finally.
			int returnCode = PlatformUI.createAndRunWorkbench(display, workbenchAdvisor);

			// restart is used, and exit data properties are checked
			// here to substitute in the relaunch return code if needed
			if (returnCode != PlatformUI.RETURN_RESTART) {
				return EXIT_OK;
			}

			// if the exit code property has been set to the relaunch code, then
			// relaunch by returning that code. Otherwise, restart.
			return EXIT_RELAUNCH.equals(Integer
					.getInteger("eclipse.exitcode")) ? EXIT_RELAUNCH //$NON-NLS-1$
					: EXIT_RESTART;
		} finally {
			// Also runs on the early EXIT_OK returns, so the display never outlives start().
			if (display != null)
				display.dispose();
		}
	}
}
