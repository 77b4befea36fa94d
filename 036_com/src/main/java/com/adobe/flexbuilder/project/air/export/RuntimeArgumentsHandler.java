package com.adobe.flexbuilder.project.air.export;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.List;

/**
 * RuntimeArgumentsHandler is a singleton
 * class to control retrieving of the runtime arguments
 * given to the vm (-Xmx, -Xms, -jar etc.)
 * <p>Internal only</p>
 * @private
 */
public class RuntimeArgumentsHandler 
{
	/**
	 * Constant for the VM Maximum Memory Argument
	 */
	public static final String Xmx = "-Xmx";
	
	/**
	 * Constant for the VM Minimum Memory Argument
	 */
	public static final String Xms = "-Xms";
	
	/**
	 * Constant for Name (-jar) of the Jar argument.
	 */
	public static final String JAR = "-jar";
	
	/**
	 * Singleton instance of this class
	 */
	private static RuntimeArgumentsHandler runtimeArgumentsHandlerInstance;
	
	/**
	 * Member list to hold the arguments provided
	 * by the VM.
	 */
	List<String> arguments;
	
	/**
	 * Constructor
	 */
	private RuntimeArgumentsHandler()
	{
		
	}
	
	/**
	 * Synchronized method to provide access to single instance of this class.
	 * @return the singleton instance of this class
	 */
	synchronized public static RuntimeArgumentsHandler getInstance()
	{
		// Lazy creation is guarded by the static lock on getInstance, so only one instance is ever
		// created.
		if(runtimeArgumentsHandlerInstance == null)
		{
			runtimeArgumentsHandlerInstance = new RuntimeArgumentsHandler();
		}
		return runtimeArgumentsHandlerInstance;
	}

	/**
	 * Query the Runtime strings given to
	 * the VM
	 * @param argName name of the argument (example -Xmx). 
	 * @param completeStringMatch when false, this does a "starts with" case sensitive match.
	 * When true does a total string match.
	 * @return the String representation of the value of the argument.
	 * Returns null if there is no match
	 * If argName is null, returns all values (separated by comma each)
	 */
	public String getRuntimeValue(String argName, boolean completeStringMatch)
	{
		String argValue = null;
		// The VM arguments are loaded on first query and then cached. getRuntimeValue itself is
		// not synchronized, but initArguments is.
		if(this.arguments == null)
		{
			this.initArguments();
		}
		if(this.arguments != null)
		{
			if(argName == null)
			{
				// A null name returns the whole list in List.toString form, e.g. "[-Xmx512m,
				// -Xms64m]".
				return this.arguments.toString();
			}
			if(!completeStringMatch)
			{
				for(String arg:this.arguments)
				{
					if(arg != null)
					{
						// The match is on the trimmed argument but the untrimmed original is
						// returned. When several arguments match, the last one wins.
						if(arg.trim().indexOf(argName) == 0)
						{
							argValue = arg;
						}
					}
				}
			}
			else
			{
				// check for index.
				int index = this.arguments.indexOf(argName);
				if(index != -1)
				{
					// An exact match returns the name itself, so this only tells whether the flag
					// is present.
					argValue = this.arguments.get(index);
				}
			}
		}
		return argValue;
	}
	
	/**
	 * Synchronized method to load the arguments in the
	 * internal member variable.
	 */
	synchronized private void initArguments()
	{
		RuntimeMXBean RuntimemxBean = ManagementFactory.getRuntimeMXBean();
		this.arguments = RuntimemxBean.getInputArguments();
	}
	
}
