package com.adobe.flexbuilder.exportimport.releaseversion.ui;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A background job that is used to add taskbar (legacy) progress integration
 * to any non-managed Jobs with real progress.  Since we now want this in Jobs
 * that aren't owned by us the job must be visible in the ProgressMonitor.
 */

class FlexTaskbarJob extends Job {

	private static final String PROPERTY_PREFIX = "org.eclipse.ui.workbench.progress"; //$NON-NLS-1$
	/**
	 * With this workbench progress property set to true, the progress UI shows the job in the
	 * taskbar icon.
	 */
	private static final QualifiedName SHOW_IN_TASKBAR_ICON_PROPERTY = new QualifiedName(
			PROPERTY_PREFIX, "inTaskBarIcon"); //$NON-NLS-1$
    public IProgressMonitor fSubmonitor;

	public FlexTaskbarJob(String name) {
		super(name);
		setProperty(SHOW_IN_TASKBAR_ICON_PROPERTY, true);
	}

	/**
	 * Keeps the job alive by polling every 300 ms until its own monitor is cancelled. The wrappers
	 * cancel it from done(). Interrupts are ignored. fSubmonitor stays null until this method
	 * starts.
	 */
	protected IStatus run(IProgressMonitor monitor) {
		fSubmonitor = monitor;
		while (!monitor.isCanceled()) {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				continue;
			}
		}
		monitor.done();
		return Status.OK_STATUS;
	}

}
