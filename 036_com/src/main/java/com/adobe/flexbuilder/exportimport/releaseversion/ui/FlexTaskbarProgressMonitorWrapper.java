package com.adobe.flexbuilder.exportimport.releaseversion.ui;

import com.adobe.flexbuilder.project.internal.EclipseVersion;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;
import org.eclipse.ui.PlatformUI;

/**
 * A progress monitor wrapper that has real progress with jobs from other
 * projects (who cannot present a flag in the ProgressMonitor for you). You can
 * include FlexTaksbarIntegration progress by wrapping a work monitor passed to
 * a Job class's run method.
 */
class FlexTaskbarProgressMonitorWrapper extends ProgressMonitorWrapper {

	private FlexTaskbarJob fProgressJob;

	/**
	 * Schedules a taskbar job for every instance, using the compiling label.
	 */
	public FlexTaskbarProgressMonitorWrapper(IProgressMonitor monitor) {
		super(monitor);
		createJob(Messages.getString("FlexTaskbarProgressMonitor.compilingLabel")); //$NON-NLS-1$
	}

	protected void createJob(String name) {
		fProgressJob = new FlexTaskbarJob(name);
		fProgressJob.schedule();
	}

	public FlexTaskbarProgressMonitorWrapper(IProgressMonitor monitor, String name) {
		super(monitor);
		createJob(name);
	}

	/**
	 * Wrap the target monitor if the workbench is available and 3.6 or later
	 * is running.
	 * 
	 * @param monitor
	 * @param name
	 * @return the original monitor if wrapping is not possible
	 */
	public static IProgressMonitor wrapProgressMonitor(
			IProgressMonitor monitor, String name) {
		// Wraps only when the workbench is running on Eclipse 3.6 or later. Otherwise the caller
		// gets the same monitor back and no taskbar job is created.
		if (PlatformUI.isWorkbenchRunning() && EclipseVersion.isEclipse36orLater()) {
			return new FlexTaskbarProgressMonitorWrapper(monitor, name);
		}

		return monitor;
	}

	@Override
	public void beginTask(String name, int totalWork) {
		super.beginTask(name, totalWork);
		// fSubmonitor is null until the job thread starts, and calls made before then reach only
		// the wrapped monitor.
		if (fProgressJob.fSubmonitor != null) {
			fProgressJob.fSubmonitor.beginTask(name, totalWork);
		}
	}

	@Override
	public void worked(int work) {
		super.worked(work);
		if (fProgressJob.fSubmonitor != null) {
			fProgressJob.fSubmonitor.worked(work);
		}
	}

	@Override
	public void subTask(String name) {
		super.subTask(name);
		if (fProgressJob.fSubmonitor != null) {
			fProgressJob.fSubmonitor.subTask(name);
		}
	}

	public void internalWorked(double work) {
		super.internalWorked(work);
		if (fProgressJob.fSubmonitor != null) {
			fProgressJob.fSubmonitor.internalWorked(work);
		}
	}

	/**
	 * Cancelling the job's monitor ends its polling loop, which finishes the taskbar entry.
	 */
	public void done() {
		super.done();
		fProgressJob.cancel();
		if (fProgressJob.fSubmonitor != null) {
			fProgressJob.fSubmonitor.setCanceled(true);
		}
	}

}
