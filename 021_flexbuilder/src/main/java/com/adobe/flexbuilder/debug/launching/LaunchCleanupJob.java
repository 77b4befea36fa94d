/*
 * Background job that, for every launch configuration tied to a project name, either points it at
 * a new project name or, when the new name is null, deletes it. The run method queries the
 * configurations, checks for cancellation before each one, and reports one unit of progress per
 * configuration whether or not that configuration succeeds. A failure on one configuration is
 * logged, and the loop carries on with the rest.
 */
package com.adobe.flexbuilder.debug.launching;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class LaunchCleanupJob extends Job
{
    private final String fOldProjectName;
    private final String fNewProjectName;

    /**
     * Chooses between two message templates, both filled with the old name only; a null new name
     * selects the second template, matching the delete branch in run.
     */
    private static final String getJobName(String oldProjectName, String newProjectName)
    {
        if (newProjectName != null)
            return MessageFormat.format(com.adobe.flexbuilder.debug.Messages.getString("FlexDebugPlugin.5"), oldProjectName); //$NON-NLS-1$
        else
            return MessageFormat.format(com.adobe.flexbuilder.debug.Messages.getString("FlexDebugPlugin.6"), oldProjectName); //$NON-NLS-1$
    }

    public LaunchCleanupJob(String oldProjectName, String newProjectName)
    {
        super(getJobName(oldProjectName, newProjectName));
        fOldProjectName = oldProjectName;
        fNewProjectName = newProjectName;
    }

    protected IStatus run(IProgressMonitor monitor)
    {
        List launchConfigs = FlexDebugPlugin.findAllLaunchConfigurations(fOldProjectName, null);

        // Total work equals the number of configurations, and each loop pass adds exactly one unit
        // through the worked(1) call in the finally block.
        monitor.beginTask(com.adobe.flexbuilder.debug.Messages.getString("FlexDebugPlugin.DescriptionOfTaskBeginExecuted"), launchConfigs.size());
        try
        {
            for (Iterator iter = launchConfigs.iterator(); iter.hasNext();)
            {
                if (monitor.isCanceled())
                    return Status.CANCEL_STATUS;

                ILaunchConfiguration config = (ILaunchConfiguration)iter.next();
                try
                {
                    if (fNewProjectName != null)
                    {
                        ILaunchConfigurationWorkingCopy workingCopy = config.getWorkingCopy();
                        // A configuration is renamed only if its name is exactly the old project
                        // name and no configuration already uses the new name; otherwise it keeps
                        // its name but still gets the new project.
                        if (workingCopy.getName().equals(fOldProjectName))
                        {
                            if (!FlexDebugPlugin.getLaunchManager().isExistingLaunchConfigurationName(fNewProjectName))
                                workingCopy.rename(fNewProjectName);
                        }

                        IFlexLaunchConfigurationWorkingCopy flexLaunchConfig = new FlexLaunchConfigurationWorkingCopy(workingCopy);

                        flexLaunchConfig.setProjectName(fNewProjectName);

                        // Changes made through the working copy are not persisted until it is
                        // saved.
                        workingCopy.doSave();
                    }
                    else
                    {
                        config.delete();
                    }
                }
                catch (CoreException e)
                {
                    FlexDebugPlugin.log(MessageFormat.format(com.adobe.flexbuilder.debug.Messages.getString("FlexDebugPlugin.4"), config.getName()), e); //$NON-NLS-1$
                }
                finally
                {
                    monitor.worked(1);
                }
            }
        }
        finally
        {
            // done() runs even when cancellation returns CANCEL_STATUS early.
            monitor.done();
        }
        return Status.OK_STATUS;    
    }
}
