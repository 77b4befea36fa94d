package com.adobe.flexbuilder.debug.launching;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;

/**
 * Class responsible for updating existing launch configurations in the work
 * space.
 */
public class FlexLaunchMigrator
{
	/**
	 * Migrates existing launch configs of the given type in the workspace if the
	 * config reference a project that exists in the workspace.
	 *
	 * @param launchConfigTypeId
	 *			Launch config to be migrated.
	 */
	public static void migrateLaunchConfigurations(final String launchConfigTypeId)
	{
		// Fetch the name of the config type before the job is started.
		ILaunchManager lmanager = DebugPlugin.getDefault().getLaunchManager();
		// Resolved on the calling thread so that both jobs can use the name in their messages.
		final String configTypeName = lmanager.getLaunchConfigurationType(launchConfigTypeId).getName();

		final String jobDescription = MessageFormat.format(Messages.getString("FlexLaunchMigrator.migratingLaunchConfigs"), configTypeName); //$NON-NLS-1$

		// First job, which checks which launch configs to update.
		Job firstJob = new Job(jobDescription)
		{
			/**
			 * Runs the job.
			 *
			 * Collects the <code>ISchedulingRule</code>s of the launch configs
			 * to update and schedules a second job, locking all of them, which
			 * migrates the configs.
			 */
			protected IStatus run(IProgressMonitor monitor)
			{
				IStatus retval = Status.OK_STATUS;

				// Migration runs as two jobs: this one only finds the candidates and collects a
				// modify rule for each file, and the second migrates them while holding all of
				// those rules together.
				try
				{
					// Get a list of launch configs that need to be updated.
					ILaunchConfiguration[] configurations = getMigrationCandidates(launchConfigTypeId);

					// If there's launch configs to update, run the second job.
					if (configurations.length > 0)
					{
						// Configurations with no workspace file (local ones) contribute no rule
						// but are still migrated.
						List schedulingRules = new ArrayList(configurations.length);
						monitor.beginTask(jobDescription, configurations.length);
						for (int i = 0; i < configurations.length; i++)
						{
							// Add a scheduling rule to be locked by
							// the second job.
							IFile launchConfigFile = configurations[i].getFile();
							if (launchConfigFile != null)
								schedulingRules.add(ResourcesPlugin.getWorkspace().getRuleFactory().modifyRule(launchConfigFile));
							monitor.worked(1);
						}

						// Start the second job.
						// The second job will update the launch configurations.
						Job secondJob = new Job(jobDescription)
						{
							// A failure in one configuration is merged into the MultiStatus and
							// does not stop the rest from being migrated.
							protected IStatus run(IProgressMonitor monitor)
							{
								MultiStatus status = new MultiStatus(FlexDebugPlugin.getUniqueIdentifier(), IStatus.OK,
										MessageFormat.format(Messages.getString("FlexLaunchMigrator.errorWhileMigratingLaunchConfigs"), configTypeName), null); //$NON-NLS-1$
								monitor.beginTask(jobDescription, configurations.length);
								for (int i = 0; i < configurations.length; i++)
								{
									try
									{
										configurations[i].migrate();
									}
									catch (CoreException e)
									{
										status.merge(FlexDebugPlugin.createStatusError(
												MessageFormat.format(Messages.getString("FlexLaunchMigrator.errorWhileMigrating"), configurations[i] //$NON-NLS-1$
														.getName()), e));
									}
								}
								monitor.done();
								return status;
							}
						};
						secondJob.setSystem(true);
						// MultiRule.combine locks every collected config file at once, so nothing
						// else can modify them during migration.
						secondJob.setRule(MultiRule.combine((ISchedulingRule[]) schedulingRules.toArray(new ISchedulingRule[schedulingRules.size()])));
						secondJob.schedule();
						monitor.done();
						return retval;
					}
				}
				catch (CoreException e)
				{
					// Only failures while finding candidates or building rules land here;
					// migration errors are reported by the second job.
					retval = FlexDebugPlugin.createStatusError(new StringBuffer("Error during: ").append(jobDescription).toString(), e); //$NON-NLS-1$
				}
				return retval;
			}
		};

		// Run this first job in the background.
		firstJob.setSystem(true);
		firstJob.schedule();
	}

	/**
	 * Returns a list of migration candidates of a specific launch
	 * configuration type.
	 *
	 * @param launchConfigTypeId
	 *			Launch configuration type to migrate launch configs of the
	 *			given type.
	 *
	 * @return The list of launch configs that will be migrated.
	 */
	static ILaunchConfiguration[] getMigrationCandidates(String launchConfigTypeId) throws CoreException
	{
		// Relies on ILaunchConfiguration.isMigrationCandidate, which defers to the type's
		// migration delegate.
		List configs = new ArrayList();

		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();

		ILaunchConfiguration[] candidates = launchManager.getLaunchConfigurations(launchManager.getLaunchConfigurationType(launchConfigTypeId));

		for (int i = 0; i < candidates.length; i++)
		{
			if (candidates[i].isMigrationCandidate())
				configs.add(candidates[i]);
		}

		return (ILaunchConfiguration[]) configs.toArray(new ILaunchConfiguration[configs.size()]);
	}
}
