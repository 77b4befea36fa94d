/*
 * Supplies the splash shell: off Mac it creates a new shell on the default display's UI thread and
 * returns it, while on Mac it uses the superclass's splash.
 */
package com.adobe.flexbuilder.standalone;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class FlashBuilderSplashHandler extends SplashHandler {

	// On platforms other than Mac, use a dummy shell as the splash.
	@Override
	public Shell getSplash() {
		if (!Platform.OS_MACOSX.equals(Platform.getOS())) {
			// The one-element array carries the shell out of the runnable, since syncExec waits
			// for run to finish but returns nothing.
			final Shell[] splashes = new Shell[1];
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					m_dummyParent = new Shell(Display.getCurrent(), 262152);
					splashes[0] = FlashBuilderSplashHandler.this.m_dummyParent;
				}
			});
			return splashes[0];
		}

		return super.getSplash();
	}
}
