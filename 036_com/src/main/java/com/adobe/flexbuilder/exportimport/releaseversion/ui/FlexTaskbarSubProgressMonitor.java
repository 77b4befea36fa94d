package com.adobe.flexbuilder.exportimport.releaseversion.ui;

import com.adobe.flexbuilder.project.internal.EclipseVersion;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.ui.PlatformUI;

/**
 * A SubProgressMonitor connected to a FlexTaskbarJob so its td progress are correctly shown in the
 * OS taskbar.
 */
public class FlexTaskbarSubProgressMonitor extends SubProgressMonitor {

	private FlexTaskbarJob fProgressJob;
	
    /**
     * Every instance schedules its own taskbar job labelled as compiling, whoever creates it.
     */
    public FlexTaskbarSubProgressMonitor (IProgressMonitor monitor, int ticks, int style) {
        super(monitor, ticks, style);
        
		// create the job that reports progress to the taskbar
		fProgressJob = new FlexTaskbarJob(Messages.getString("FlexTaskbarProgressMonitor.compilingLabel")); //$NON-NLS-1$
		fProgressJob.schedule();
    }

	/**
	 * Create a FlexTaskbarSubProgresMonitor for <code>monitor</code> if the Workbench is
	 * available and has at least 3.6. Otherwise create a default {@link SubProgressMonitor}
	 * 
	 * @param monitor
	 * @param ticks
	 * @param style
	 * @return
	 */
	public static SubProgressMonitor createSubProgressMonitor(IProgressMonitor monitor, int ticks, int style) {
		// Falls back to a plain SubProgressMonitor, without a taskbar job, when the workbench is
		// not running or Eclipse is older than 3.6.
		if (PlatformUI.isWorkbenchRunning() && EclipseVersion.isEclipse36orLater()) {
			return new FlexTaskbarSubProgressMonitor(monitor, ticks, style);
		}
		
		return new SubProgressMonitor(monitor, ticks, style);
	}
	
	@Override
	public void beginTask(String name, int totalWork) {
		super.beginTask(name, totalWork);
		// Forwarded only once the job has started and published its monitor. Earlier calls update
		// only this sub-monitor.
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

	public void internalWorked(double work)
	{
		super.internalWorked(work);
		if (fProgressJob.fSubmonitor != null) {
			fProgressJob.fSubmonitor.internalWorked(work);
		}
	}

	public void done()
	{
		// Cancelling the job's monitor stops its 300 ms polling loop and removes the taskbar
		// progress.
		super.done();
		fProgressJob.cancel();
		if (fProgressJob.fSubmonitor != null) {
			fProgressJob.fSubmonitor.setCanceled(true);
		}
	}

}
