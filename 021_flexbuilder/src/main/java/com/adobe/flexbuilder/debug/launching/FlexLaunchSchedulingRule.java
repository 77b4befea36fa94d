package com.adobe.flexbuilder.debug.launching;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * A scheduling rule to prevent players from being launched or attached to at the same
 * time.
 */
public class FlexLaunchSchedulingRule implements ISchedulingRule {

	public boolean contains(ISchedulingRule rule) {
		// Every instance contains and conflicts with every other, so all jobs using this rule run
		// one at a time.
		if (rule instanceof FlexLaunchSchedulingRule) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isConflicting(ISchedulingRule rule) {
		if (rule instanceof FlexLaunchSchedulingRule) {
			return true;
		} else {
			return false;
		}
	}
}
