package com.adobe.flexbuilder.project;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * This is a utility class intended to replace the use of ResourcesPlugin.run(). Use this
 * class to do any work that could potentially cause deadlock.
 */
public class FlexWorkspaceRunner {
	
	private FlexWorkspaceRunner( )
	{
		// Do not construct objects of this type.
	}
	
	/**
	 * Interface that classes can implement that will check for Eclipse
	 * workspace locks in order to prevent deadlocks.
	 *
	 */
	public interface ILockAsserter
	{
		/**
		 * Return true if it's safe to do modifications to the workspace, false otherwise.
		 */
		public boolean isSafe();
	}
	
	/**
	 * Optional deadlock guard. When it is null, run performs no check and hasLock always reports
	 * false.
	 */
	private static ILockAsserter lockAsserter;
	
	/**
	 * Runs the given action as a workspace operation.
	 * This method simply calls the workspace run() method and is intended as a caution to
	 * Flex Builder code not to call it directly.
	 * 
	 * @param action the action to perform - this is only wrapping a call to run()
	 * @param rule	the scheduling rule to use - this is only wrapping a call to run()
	 * @param flags	bit-mask of flags that can be specified - this is only wrapping a call to run()
	 * @param monitor the progress monitor which should be used to report progress - this is only wrapping a call to run()
	 */
	public static void run(IWorkspaceRunnable action, 
			ISchedulingRule rule, 
			int flags,
			IProgressMonitor monitor) throws CoreException
	{
		// Checked only when assertions are enabled; with assertions off, the workspace run always
		// proceeds.
		assert lockAsserter == null || lockAsserter.isSafe() : "Deadlock hazard detected by " + lockAsserter;
		ResourcesPlugin.getWorkspace().run(action, rule, flags, monitor);
	}
	
	/**
	 * True means the asserter reports that workspace changes are currently unsafe.
	 */
	public static boolean hasLock() {
		if((lockAsserter != null) && (lockAsserter.isSafe() == false)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public static void setLockAsserter(ILockAsserter asserter)
	{
		lockAsserter = asserter;
	}
}
