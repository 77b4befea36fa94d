/*
 * Background job that updates the launch configurations tied to a project name. When a new name is
 * given, it renames and repoints each configuration of the old project; when the new name is null,
 * it deletes them. A failure on one configuration is logged and the loop moves on, and
 * cancellation is checked before each configuration.
 */
package com.adobe.flexide.launching;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.text.MessageFormat;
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
	/**
	 * Message key 5 titles a rename job and key 6 a delete job, and both are formatted with the
	 * old name only.
	 */
	private static final String getJobName( final String oldProjectName,
											final String newProjectName )
	{
		if( newProjectName != null )
		{
			return MessageFormat.format( Messages.getString( "FlexLaunchingPlugin.5" ), //$NON-NLS-1$
										 oldProjectName );
		}
		else
		{
			return MessageFormat.format( Messages.getString( "FlexLaunchingPlugin.6" ), //$NON-NLS-1$
										 oldProjectName );
		}
	}

	public LaunchCleanupJob( final String oldProjectName,
								 final String newProjectName )
	{
		super( getJobName( oldProjectName, newProjectName ) );

		fOldProjectName = oldProjectName;
		fNewProjectName = newProjectName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected IStatus run( IProgressMonitor monitor )
	{
		// Passing a null application collects every configuration of the old project.
		List<ILaunchConfiguration> launchConfigs = FlexLaunchUtils.findAllLaunchConfigurations( fOldProjectName,
																								null );

		monitor.beginTask( Messages.getString( "FlexLaunchingPlugin.DescriptionOfTaskBeginExecuted" ), //$NON-NLS-1$
						   launchConfigs.size() );
		try
		{
			for ( ILaunchConfiguration config : launchConfigs )
			{
				if ( monitor.isCanceled() )
				{
					// The outer finally still calls done before the cancel status is returned.
					return Status.CANCEL_STATUS;
				}

				try
				{

					if ( fNewProjectName != null )
					{

						ILaunchConfigurationWorkingCopy workingCopy = config.getWorkingCopy();

						// Renamed only when the configuration's name equals the old project name
						// exactly and the new name is free. For example, a configuration named Foo
						// for project Foo becomes Bar, while one named Foo Debug keeps its name
						// but is still repointed.
						if ( workingCopy.getName().equals( fOldProjectName ) &&
							 !FlexLaunchUtils.getLaunchManager()
								 .isExistingLaunchConfigurationName( fNewProjectName ) )
						{
							workingCopy.rename( fNewProjectName );
						}

						IFlexLaunchConfigurationWorkingCopy flexLaunchConfig = new FlexLaunchConfigurationWorkingCopy( workingCopy );
						flexLaunchConfig.setProjectName( fNewProjectName );
						// Writes the working copy; without this the rename and the new project
						// name are lost.
						workingCopy.doSave();
					}
					else
					{
						config.delete();
					}
				}
				catch ( CoreException e )
				{
					GlobalLog.log( MessageFormat.format( Messages.getString( "FlexLaunchingPlugin.4" ), //$NON-NLS-1$
														 config.getName() ),
								   e );
				}
				finally
				{
					// Runs even on failure, so total work always reaches the count given to
					// beginTask.
					monitor.worked( 1 );
				}
			}
		}
		finally
		{
			monitor.done();
		}

		return Status.OK_STATUS;
	}

	private final String fOldProjectName;
	private final String fNewProjectName;
}
