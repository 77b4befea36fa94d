/*
 * Shows modal progress while the code model registers a project, turning load-phase callbacks into
 * progress-monitor updates. runLoadProject starts a task of 100 units in a forked runnable and
 * reports 10 at once. It then hands an inner listener to the registrar, which reports the rest of
 * the work through phaseEnd. The dialog is built non-cancelable and its cancel button is disabled,
 * yet the listener still passes the monitor's cancel flag on to the registrar.
 */
package com.adobe.flexbuilder.editors.common.ui.dialogs;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProjectLoadListener;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Provides progress monitor feedback to the user while the code model analyzes a project.
 */
public class CodeModelProjectLoadDialog extends ProgressMonitorDialog {
	
    class ProjectProgressMonitor implements IProjectLoadListener 
    {
    	private IProgressMonitor fMonitor;
    	public ProjectProgressMonitor(IProgressMonitor monitor)
    	{
    		fMonitor = monitor;
    	}
    	public void phaseStart(int phase) 
    	{
    		if (phase == 1)
    		{
        		fMonitor.subTask( Messages.getString("CodeModelProjectLoadDialog.LoadingClassPath")); //$NON-NLS-1$
    		}
    		else if (phase == 2)
    		{
        		fMonitor.subTask( Messages.getString("CodeModelProjectLoadDialog.LoadingFiles")); //$NON-NLS-1$
    		}
    	}
		public void loading(String filePath) {
		}
		public boolean isCancelled() {
			return fMonitor.isCanceled();
		}
		/**
		 * Percentage reports are ignored, so the bar moves only when a phase ends.
		 */
		public void progress(int percentage) 
		{
		}
		/**
		 * The units add up to the task total: 10 at start plus 30, 50 and 10 for phases 0, 1 and 2
		 * gives 100. Any other phase number adds nothing.
		 */
		public void phaseEnd(int phase) 
		{
			switch(phase)
			{
			case 0:
				fMonitor.worked(30);
				break;
			case 1:
				fMonitor.worked(50);
				break;
			case 2:
				fMonitor.worked(10);
				break;
			}
		}
    }
	
	
    public CodeModelProjectLoadDialog(Shell parent) {
        super(parent);
        setCancelable(false);
    }

    protected void createCancelButton(Composite parent) {
        super.createCancelButton(parent);
        cancel.setEnabled(false);
    }

    public void runLoadProject(final IProject project)
            throws InvocationTargetException, InterruptedException 
    {
        // Forked, so registration runs off the UI thread; exceptions from the runnable reach the
        // caller wrapped in InvocationTargetException.
        run(true, true, new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor)
                    throws InvocationTargetException, InterruptedException 
            {
            	monitor.beginTask( Messages.getString("CodeModelProjectLoadDialog.LoadingProject"), 100); //$NON-NLS-1$
        		monitor.subTask( Messages.getString("CodeModelProjectLoadDialog.AnalyzingProject")); //$NON-NLS-1$
    			monitor.worked(10);
    			
        		ProjectProgressMonitor pMonitor = new ProjectProgressMonitor(monitor);
        		CMFactory.getRegistrar().registerProject(project, pMonitor);
            }
        });

    }

}
