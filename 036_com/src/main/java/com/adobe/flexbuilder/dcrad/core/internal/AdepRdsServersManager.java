package com.adobe.flexbuilder.dcrad.core.internal;

import java.util.HashMap;
import java.util.Map;

public class AdepRdsServersManager {

	private static AdepRdsServersManager thisInstance;

	/**
	 * Lazily creates the single shared instance on first call. The check and the assignment are
	 * not synchronized, so two threads calling at once can each create an instance.
	 */
	public static AdepRdsServersManager getInstance() {
		if (thisInstance == null)
			thisInstance = new AdepRdsServersManager();
		return thisInstance;
	}

	/**
	 * Map, mapping Adep FB3 Projects to Rds servers at the point
	 * in time when properties files were modified (modification stamp noted).
	 * 1) Key for this map is the name of the FB3 Adep project. 2) value
	 * is a AdepProjectRdsServer class, as project name, project file
	 * modification stamp, rds server name (from properties file).
	 */
	private Map<String, AdepProjectRdsServer> adepProjectRdsServersMap = new HashMap<String, AdepProjectRdsServer>();

	/**
	 * This method returns a AdepProjectRdsServer class, which contains project name, 
	 * server modification stamp, RDS server name.
	 * returns null if there is no data for this project name.
	 * @param projectName - String.
	 * @return AdepProjectRdsServer
	 */
	public AdepProjectRdsServer getAdepProjectRdsServer(String projectName) {
		// Stays null both for a null project name and for a project that has no entry yet.
		AdepProjectRdsServer result = null;
		if (projectName != null) {
			result = adepProjectRdsServersMap.get(projectName);
		}
		return result;
	}

	/**
	 * Replaces any earlier entry for the same project name, so only the latest stamp and server
	 * name are kept.
	 */
	public void setAdepProjectServer(String projectName,
			long propertiesFileModificationStamp,
			String rdsServerName) {

		// A null project name or server name is ignored without any message, and any existing
		// entry is left as it was.
		if (projectName == null || rdsServerName == null) {
			return;
		}

		AdepProjectRdsServer adepProjectRdsServer = new AdepProjectRdsServer();
		
		adepProjectRdsServer.setProjectName(projectName);
		adepProjectRdsServer
				.setPropertiesFileModificationStamp(propertiesFileModificationStamp);
		adepProjectRdsServer.setRdsServerName(rdsServerName);

		adepProjectRdsServersMap.put(projectName, adepProjectRdsServer);

	}

	// ======
	//	
	// Inner class AdepProjectRdsServer.
	//
	// ======

	public class AdepProjectRdsServer {

		/**
		 * The name of the project as a String.
		 */
		private String projectName;

		/**
		 * the actionScriptPropertiesFile modification stamp as a long.
		 */
		private long propertiesFileModificationStamp;

		/**
		 * the name of the Rds server.
		 */
		private String rdsServerName;

		/**
		 * @return the projectName
		 */
		public String getProjectName() {
			return projectName;
		}

		/**
		 * @param projectName the projectName to set
		 */
		public void setProjectName(String projectName) {
			this.projectName = projectName;
		}

		/**
		 * @return the propertiesFileModificationStamp
		 */
		public long getPropertiesFileModificationStamp() {
			return propertiesFileModificationStamp;
		}

		/**
		 * @param propertiesFileModificationStamp the propertiesFileModificationStamp to set
		 */
		public void setPropertiesFileModificationStamp(
				long propertiesFileModificationStamp) {
			this.propertiesFileModificationStamp = propertiesFileModificationStamp;
		}

		/**
		 * @return the rdsServerName
		 */
		public String getRdsServerName() {
			return rdsServerName;
		}

		/**
		 * @param rdsServerName the rdsServerName to set
		 */
		public void setRdsServerName(String rdsServerName) {
			this.rdsServerName = rdsServerName;
		}
	}
}
