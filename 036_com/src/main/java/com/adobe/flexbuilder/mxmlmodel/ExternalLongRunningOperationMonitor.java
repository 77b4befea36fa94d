package com.adobe.flexbuilder.mxmlmodel;

/**
 * A class that provides access to a provider of begin/poll/endOperation()
 * methods, so that the model can bracket long-running operations for
 * progress indication.
 */
public class ExternalLongRunningOperationMonitor
{
	/**
	 * Called by the model to indicate that a lengthy operation has begun.
	 */
	public static void beginOperation()
	{
		// Every call is a no-op until a monitor is set, so the model can bracket its operations
		// unconditionally.
		if (externalOperationMonitor != null)
			externalOperationMonitor.beginOperation();
	}
	
	/** 
	 * Called by the model to indicate that a lengthy operation has ended
	 */
	public static void endOperation()
	{
		if (externalOperationMonitor != null)
			externalOperationMonitor.endOperation();
	}
	
	/**
	 * Have the external operation monitor poll (for input)
	 */
	public static void poll()
	{
		if (externalOperationMonitor != null)
			externalOperationMonitor.poll();
	}
	
	/** 
	 * Sets the external operation monitor. This is expected
	 * to be done once, early on.
	 */
	public static void setExternalOperationMonitor(IExternalOperationMonitor monitor)
	{
		// The monitor should be set at most once, which is checked only when assertions are
		// enabled.
		assert(externalOperationMonitor == null); // Have we been set already (twice)?
		externalOperationMonitor = monitor;
	}
	
	/** 
	 * An external operation monitor is an object which something external registers
	 * here to provide progress indication for long-running operations. */
	public static interface IExternalOperationMonitor
	{
		/** Indicates that a lengthy operation has started */
		public void beginOperation();
		/** Indicates that a lengthy operation has ended */
		public void endOperation();
		/** Poll for progress input */
		public void poll();
	}
	
	private static IExternalOperationMonitor externalOperationMonitor = null;
}
