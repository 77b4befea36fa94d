/*
 * Shows a non-cancellable progress dialog while the code model registrar registers one or more
 * workspace projects. The static runLoadProject and runLoadProjects drop null, inaccessible and
 * already registered projects, and create a dialog only when something is left. The instance
 * methods then either register directly when CMFactory already has a lock object, or run the
 * registration inside the dialog. ProjectProgressMonitor adapts the registrar's phase callbacks to
 * the dialog's IProgressMonitor by turning phase numbers into subtask labels and fixed amounts of
 * work.
 */
package com.adobe.flexide.editorcore.loadservice;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProjectLoadListener;
import com.adobe.flexide.editorcore.EditorCore;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

class CodeModelProjectLoadDialog extends ProgressMonitorDialog
{
    /**
     * Bridges registrar load events to the dialog's monitor. progress and loading do nothing, so
     * only phase starts and ends change what the dialog shows.
     */
    class ProjectProgressMonitor implements IProjectLoadListener
    {
        private IProgressMonitor fMonitor;
        
        public ProjectProgressMonitor(IProgressMonitor monitor)
        {
            super();
            fMonitor = monitor;
        }

        /* (non-Javadoc)
         * @see com.adobe.flexbuilder.codemodel.project.IProjectLoadListener#progress(int)
         */
        public void progress(int num)
        {
        }

        /* (non-Javadoc)
         * @see com.adobe.flexbuilder.codemodel.project.IProjectLoadListener#phaseStart(int)
         */
        public void phaseStart(int percent)
        {
            // Only phases 1 and 2 set a subtask label; phase 0 and any other number leave the
            // current label in place.
            if (percent == 1)
                fMonitor.subTask(Messages.getString("CodeModelProjectLoadDialog.LoadingClassPath")); //$NON-NLS-1$
            else if (percent == 2)
                fMonitor.subTask(Messages.getString("CodeModelProjectLoadDialog.LoadingFiles"));  //$NON-NLS-1$
        }

        /* (non-Javadoc)
         * @see com.adobe.flexbuilder.codemodel.project.IProjectLoadListener#phaseEnd(int)
         */
        public void phaseEnd(int percent)
        {
            // Fixed work per finished phase: 0 adds 30, 1 adds 50 and 2 adds 10. For a single
            // project, the 10 reported before registration brings the total to 100, matching
            // beginTask, if each phase ends once.
            switch (percent)
            {
                case 0:
                    fMonitor.worked(30);
                    break;
                case 1:
                    fMonitor.worked(50);
                    break;
                case 2:
                    fMonitor.worked(10);
            }
        }

        /* (non-Javadoc)
         * @see com.adobe.flexbuilder.codemodel.project.IProjectLoadListener#loading(java.lang.String)
         */
        public void loading(String filename)
        {
        }

        /* (non-Javadoc)
         * @see com.adobe.flexbuilder.codemodel.project.IProjectLoadListener#isCancelled()
         */
        public boolean isCancelled()
        {
            // Registration polls this to stop early. The dialog is non-cancellable and its button
            // is disabled, so the user can't set it from here.
            return fMonitor.isCanceled();
        }

    }


    /**
     * @param parent
     */
    public CodeModelProjectLoadDialog(Shell parent)
    {
        super(parent);
        // Together with createCancelButton, this keeps the cancel button visible but unusable.
        setCancelable(false);
    }
    
    /**
     * @param parent a Shell, may be null.
     * @param project the project to be loaded
     * @throws InvocationTargetException
     * @throws InterruptedException
     */
    public static void runLoadProject(Shell parent, IProject project) throws InvocationTargetException, InterruptedException
    {
        // Null or inaccessible projects are skipped with no dialog and no error.
        if (project != null && project.isAccessible())
        {
            if (!CMFactory.getRegistrar().isProjectRegistered(project)) // just to prevent opening a dialog if not necessary.
            {
                CodeModelProjectLoadDialog dlg = new CodeModelProjectLoadDialog(parent);
                dlg.runLoadProject(project);
            }
        }
    }

    /**
     * @param parent a Shell, may be null.
     * @param projects the projects to be loaded
     * @throws InvocationTargetException
     * @throws InterruptedException
     */
    public static void runLoadProjects(Shell parent, IProject[] projects) throws InvocationTargetException, InterruptedException
    {
        // Collects only accessible, unregistered projects, so one dialog covers the whole batch,
        // or none opens when the list ends up empty.
        ArrayList<IProject> toLoad = new ArrayList<IProject>();
        for (IProject curProj : projects)
        {
            if (curProj != null && curProj.isAccessible())
            {
                if (!CMFactory.getRegistrar().isProjectRegistered(curProj))
                    toLoad.add(curProj);
            }
        }
        
        if (toLoad.size() > 0)
        {
            IProject[] toLoadArray = toLoad.toArray(new IProject[toLoad.size()]);
            CodeModelProjectLoadDialog dlg = new CodeModelProjectLoadDialog(parent);
            dlg.runLoadProjects(toLoadArray);
        }
    }
    
    // private API

    protected void createCancelButton(Composite parent)
    {
        super.createCancelButton(parent);
        // The cancel field exists only after super creates the button, so it must be disabled
        // afterwards.
        cancel.setEnabled(false);
    }

    void runLoadProject(final IProject project) throws InvocationTargetException, InterruptedException
    {
        final IWorkbench workbench= PlatformUI.getWorkbench();
        IWorkbenchWindow win= workbench.getActiveWorkbenchWindow();
        // Without an active window and page, run still executes the task but the dialog isn't
        // opened on screen.
        if (win == null || win.getActivePage() == null)
            setOpenOnRun(false);

        // With a lock object present, registration runs directly without a progress listener and
        // without the dialog.
        if (CMFactory.hasLockObject()) // no need to use a progress dialog here.
        {
            CMFactory.getRegistrar().registerProject(project, null);
        }
        else
        {
        	// The first argument chooses from the EditorCore setting whether the runnable forks;
        	// an exception thrown inside reaches the caller as InvocationTargetException.
        	run(EditorCore.REGISTER_CODE_MODEL_PROJECTS_ASYNCHRONOUSLY, true, new IRunnableWithProgress()
        	{
        		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
        		{
        			monitor.beginTask(Messages.getString("CodeModelProjectLoadDialog.LoadingProject"), 100); //$NON-NLS-1$
        			monitor.subTask(Messages.getString("CodeModelProjectLoadDialog.AnalyzingProject")); //$NON-NLS-1$
        			// The first 10 of the 100 units cover analysis before the registrar reports
        			// any phases.
        			monitor.worked(10);
        			ProjectProgressMonitor pMonitor = new ProjectProgressMonitor(monitor);
        			CMFactory.getRegistrar().registerProject(project, pMonitor);
        		}
        	});
        }
    }

    void runLoadProjects(final IProject[] projects) throws InvocationTargetException, InterruptedException
    {
        final IWorkbench workbench= PlatformUI.getWorkbench();
        IWorkbenchWindow win= workbench.getActiveWorkbenchWindow();
        if (win == null || win.getActivePage() == null)
            setOpenOnRun(false);

        if (CMFactory.hasLockObject()) // no need to use a progress dialog here.
        {
            CMFactory.getRegistrar().registerProjects(projects, null);
        }
        else
        {
        	run(EditorCore.REGISTER_CODE_MODEL_PROJECTS_ASYNCHRONOUSLY, true, new IRunnableWithProgress()
        	{
        		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
        		{
        			// The budget is 100 units per project, e.g. 300 for three, and unlike the
        			// single-project case no initial 10 units are reported.
        			monitor.beginTask(Messages.getString("CodeModelProjectLoadDialog.LoadingProjects"), 100 * projects.length); //$NON-NLS-1$
        			ProjectProgressMonitor pMonitor = new ProjectProgressMonitor(monitor);
        			CMFactory.getRegistrar().registerProjects(projects, pMonitor);
        		}
        	});
        }        
    }

}
