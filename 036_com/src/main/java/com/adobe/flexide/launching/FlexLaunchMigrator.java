/*
 * Migrates the launch configurations of one type that report themselves as migration candidates,
 * using two background system jobs. The first job collects the candidates and builds a workspace
 * modify rule for each configuration backed by a file. It then schedules a second job under the
 * combined rule, which calls migrate on each configuration and gathers failures into one
 * multi-status instead of stopping.
 */
package com.adobe.flexide.launching;

import com.adobe.flexide.launching.internal.FlexLaunchingPlugin;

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

public class FlexLaunchMigrator 
{
	public static void migrateLaunchConfigurations(final String launchConfigTypeId) 
	{
		final ILaunchManager lmanager = DebugPlugin.getDefault().getLaunchManager();
	    final String configTypeName = lmanager.getLaunchConfigurationType(launchConfigTypeId).getName();
	    final String jobDescription = MessageFormat.format(Messages.getString("FlexLaunchMigrator.migratingLaunchConfigs"), configTypeName); //$NON-NLS-1$

	    final Job firstJob = new Job(jobDescription) {
			@Override
			protected IStatus run(IProgressMonitor monitor) 
			{
				IStatus retval = Status.OK_STATUS;
				
				try 
				{
					ILaunchConfiguration[] configurations = getMigrationCandidates(launchConfigTypeId);
					// With no candidates, no second job is scheduled and the first job returns OK.
					if (configurations.length > 0)
					{
						final List<ISchedulingRule> schedulingRules = new ArrayList<ISchedulingRule>(configurations.length);
						monitor.beginTask(jobDescription, configurations.length); 

						try 
						{
							// build the scheduling rule list required to update launch configurations.
							for (ILaunchConfiguration configuration : configurations)
							{
								IFile launchConfigFile = configuration.getFile();
								if (launchConfigFile != null)
								{
									// Configurations with no workspace file add no rule, yet the
									// second job still migrates them.
									schedulingRules.add(ResourcesPlugin.getWorkspace().getRuleFactory().modifyRule(launchConfigFile));
								}
								// Progress advances one unit per candidate whether or not a rule
								// was added, matching the beginTask total.
								monitor.worked(1);
							}
							
							final ILaunchConfiguration[] finalConfigs = configurations;
							
							// migrate the filtered launch configurations with an associated rule.
							final Job secondJob = new Job(jobDescription) 
							{
								@Override
								protected IStatus run(IProgressMonitor monitor) 
								{
									// The status starts as OK, and each merged error raises its
									// severity, so the job reports an error if any migration
									// failed.
									MultiStatus status = new MultiStatus("com.adobe.flexide.launching", IStatus.OK, //$NON-NLS-1$
                                					MessageFormat.format(
                                					        Messages.getString("FlexLaunchMigrator.errorWhileMigratingLaunchConfigs"), //$NON-NLS-1$
                                					        configTypeName),
                                					null);

									monitor.beginTask(jobDescription, finalConfigs.length);
									
									for (ILaunchConfiguration config : finalConfigs)
									{
										try 
										{
											// A failure is recorded and the loop moves on to the
											// next configuration; failed ones do not advance the
											// progress.
											config.migrate();
											monitor.worked(1);
										} 
										catch (CoreException e) 
										{
											status.merge(FlexLaunchingPlugin.createStatusError(MessageFormat.format(
												Messages.getString("FlexLaunchMigrator.errorWhileMigrating"), config.getName()), e)); //$NON-NLS-1$
										}
									}
									monitor.done();
									return status;
								}
								
							};
							
							secondJob.setSystem(true);
							// The combined modify rule makes the migrating job and other jobs that
							// modify these configuration files wait for each other.
							secondJob.setRule(MultiRule.combine(schedulingRules.toArray(new ISchedulingRule[schedulingRules.size()])));
							secondJob.schedule();
						}
						finally
						{
							// The first job finishes once the second is scheduled, not when the
							// migration ends.
							monitor.done();
						}
					}
				} 
				catch (CoreException e) 
				{
					// If listing candidates fails, the first job reports an error and no migration
					// job runs.
					retval = FlexLaunchingPlugin.createStatusError("Error during: " + jobDescription, e); //$NON-NLS-1$
				}
				
				return retval;
			}
			
		};
		firstJob.setSystem(true);
		firstJob.schedule();
	}
	
	static ILaunchConfiguration[] getMigrationCandidates(String launchConfigTypeId) throws CoreException
	{
        final List<ILaunchConfiguration> configs = new ArrayList<ILaunchConfiguration>();
		final ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		final ILaunchConfiguration[] candidates = launchManager.getLaunchConfigurations(launchManager.getLaunchConfigurationType(launchConfigTypeId));
        
        // make a list of all migration candidates
		for (int i = 0; i < candidates.length; i++)
		{
			// The configuration asks its type's migration delegate, if any, whether it needs
			// migrating.
			if (candidates[i].isMigrationCandidate()) 
			{
				configs.add(candidates[i]);
			}
		}

		return configs.toArray(new ILaunchConfiguration[configs.size()]);
	}
}
