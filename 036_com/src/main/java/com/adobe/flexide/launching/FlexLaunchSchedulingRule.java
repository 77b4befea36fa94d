package com.adobe.flexide.launching;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * This rule is used to block two Flex launch configurations running at the 
 * same time.
 */
public class FlexLaunchSchedulingRule implements ISchedulingRule {

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.ISchedulingRule#contains(org.eclipse.core.runtime.jobs.ISchedulingRule)
	 */
	public boolean contains(ISchedulingRule rule) {
		// Contains every Flex launch rule and every resource, so a job holding it may also lock
		// any resource.
		if (rule instanceof FlexLaunchSchedulingRule) {
			return true;
		} else if (rule instanceof IResource) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.jobs.ISchedulingRule#isConflicting(org.eclipse.core.runtime.jobs.ISchedulingRule)
	 */
	public boolean isConflicting(ISchedulingRule rule) {
		// Conflicts with other Flex launch rules, so at most one Flex launch runs at a time, and
		// with the resources it contains: the job manager lets a launch lock a resource (packaging
		// into the output folder) only under a rule that contains and conflicts with it.
		if (rule instanceof FlexLaunchSchedulingRule) {
			return true;
		} else if (rule instanceof IResource) {
			return true;
		}
		return false;
	}

}
