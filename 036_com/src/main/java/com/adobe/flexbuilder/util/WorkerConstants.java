package com.adobe.flexbuilder.util;

/**
 * 
 * Constants for Flash workers.
 */
public class WorkerConstants
{

	public static final String WORKER_SWFS_FOLDER_NAME = "workerswfs";
	
	/**
	 * Constant representing flex web application projects
	 */
	public static final String PROJECT_TYPE_FLEX_WEB = "flex";
	
	/**
	 * Constant representing flex AIR projects
	 */
	public static final String PROJECT_TYPE_FLEX_AIR = "apollo";
	
	/**
	 * Constant representing ActionScript web application projects
	 */
	public static final String PROJECT_TYPE_AS_WEB = "actionScript";
	
	/**
	 * Constant representing ActionScript AIR projects
	 */
	public static final String PROJECT_TYPE_AS_AIR = "apollo-as";
	
	public static final String EMBED_OPTIONS_HELP_URL = "http://www.adobe.com/go/fb_worker_usage_help";
	
	/**
	 * Built on first request and then shared; every caller gets the same array, so changes to it
	 * are seen by all later callers.
	 */
	private static String[] managerNames;
	
	public static String[] getWorkerManagerDefaultClassNames()
	{
		if (managerNames == null)
		{
			// Default class names offered for a worker manager, in this fixed order.
			managerNames = new String[3];
			managerNames[0] = "Workers";
			managerNames[1] = "WorkerManager";
			managerNames[2] = "WorkersHolder";
		}
		return managerNames;
	}
}
