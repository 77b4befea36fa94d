/*
 * Refactoring change that points one launch configuration at a different application file. The
 * application in place when the change is built is remembered. isValid compares that file with the
 * configuration's current application. perform saves the new file through a working copy and
 * returns a change built from the saved configuration and the file it replaced, so running that
 * returned change puts the previous application back.
 */
package com.adobe.flexbuilder.launching.ui;

import com.adobe.flexide.launching.FlexLaunchConfiguration;
import com.adobe.flexide.launching.FlexLaunchConfigurationWorkingCopy;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public class FlexLaunchConfigChange extends Change
{
	IFlexLaunchConfiguration fLaunchConfig;
		
	IFile fNewApplication;

	IFile fOldApplication;

	public FlexLaunchConfigChange(IFlexLaunchConfiguration launchConfig, IFile newApplication)
	{
		fLaunchConfig = launchConfig;
		fNewApplication = newApplication;
		// Captured at construction so isValid can tell whether the configuration's application was
		// altered between building and performing the change.
		fOldApplication = launchConfig.getApplication();
	}

	public String getName()
	{
		return MessageFormat.format(Messages.getString("FlexLaunchConfigChange.info"), new Object[] //$NON-NLS-1$
				{ fLaunchConfig.getLaunchConfiguration().getName() });
	}

	public void initializeValidationData(IProgressMonitor pm)
	{
		// Nothing to do
	}

	public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException
	{
		if ((fLaunchConfig == null) || (!fLaunchConfig.getLaunchConfiguration().exists()))
		{
			return RefactoringStatus.createFatalErrorStatus(MessageFormat.format(Messages
					.getString("FlexLaunchConfigChange.error"), new Object[] //$NON-NLS-1$
					{ fLaunchConfig.getLaunchConfiguration().getName() }));
		}
		// An unchanged application gives an empty, OK status; a changed one falls through to a
		// warning that names the recorded application.
		if ((fOldApplication != null) && (fLaunchConfig.getApplication().equals(fOldApplication)))
		{
			return new RefactoringStatus();
		}

		return RefactoringStatus.createWarningStatus(MessageFormat.format(Messages
				.getString("FlexLaunchConfigChange.warning"), new Object[] //$NON-NLS-1$
				{ fLaunchConfig.getLaunchConfiguration().getName(), fOldApplication.toString() }));
	}

	public Change perform(IProgressMonitor pm) throws CoreException
	{
		if (pm != null)
			pm.beginTask(getName(), -1);

		FlexLaunchConfigurationWorkingCopy launchConfig = new FlexLaunchConfigurationWorkingCopy(fLaunchConfig
				.getLaunchConfiguration().getWorkingCopy());
		// Read from the configuration as it is now rather than from fOldApplication, so the
		// returned undo change restores whatever was actually replaced.
		IFile oldApplication = fLaunchConfig.getApplication();
		launchConfig.setApplication(fNewApplication);

		// doSave writes the working copy and returns the saved configuration, which the undo
		// change is built around.
		IFlexLaunchConfiguration newConfig = new FlexLaunchConfiguration(launchConfig.getWorkingCopy().doSave());

		if (pm != null)
		{
			pm.done();
		}
		return new FlexLaunchConfigChange(newConfig, oldApplication);
	}

	public Object getModifiedElement()
	{
		return fLaunchConfig;
	}
}
