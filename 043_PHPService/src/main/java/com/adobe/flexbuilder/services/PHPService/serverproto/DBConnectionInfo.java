package com.adobe.flexbuilder.services.PHPService.serverproto;

public class DBConnectionInfo{

	private String fDBName;
	
	private String fDBHost;
	
	private String fDBPort;
	
	private String fDBType;

	private String fDBUsername;

	private String fDBPassword;
	
	/**
	 * Field separator for the settings string. A field that contains this text breaks the round
	 * trip.
	 */
	private static final String SEPERATOR = "~#~";
	
	public DBConnectionInfo() {
		
	}
	
	public DBConnectionInfo(String dbName, String dbHost, String dbPort, String dbType, String dbUsername, String dbPassword) {
		this.fDBName = dbName;
		this.fDBHost = dbHost;
		this.fDBPort = dbPort;
		this.fDBType = dbType;
		this.fDBUsername = dbUsername;
		this.fDBPassword = dbPassword;
	}
	
	public DBConnectionInfo(String dbName, String dbHost, String dbPort, String dbType, String dbUsername) {
		this(dbName, dbHost, dbPort, dbType, dbUsername, "");
	}


	/**
	 * @return Returns the DBName value
	 */
	public String getDBName() {
		return fDBName;
	}

	
	/**
	 * @param name The DBName to set.
	 */
	public void setDBName(String name) {
		this.fDBName = name;
	}
	
	
	/**
	 * @return Returns the DBHost value
	 */
	public String getDBHost() {
		return fDBHost;
	}

	
	/**
	 * @param host The DBHost to set.
	 */
	public void setDBHost(String host) {
		this.fDBHost = host;
	}
	
	
	/**
	 * @return Returns the fDBPort value
	 */
	public String getDBPort() {
		return fDBPort;
	}

	
	/**
	 * @param port The fDBPort to set.
	 */
	public void setDBPort(String port) {
		this.fDBPort = port;
	}
	
	
	/**
	 * @return Returns the DBType value
	 */
	public String getDBType() {
		return fDBType;
	}
	
	
	/**
	 * @param type The DBType to set.
	 */
	public void setDBType(String type) {
		this.fDBType = type;
	}
	
	/**
	 * @return Returns the DBUsername value
	 */
	public String getDBUsername() {
		return fDBUsername;
	}

	
	/**
	 * @param username The DBUsername to set.
	 */
	public void setDBUsername(String username) {
		this.fDBUsername = username;
	}
	
	/**
	 * @return Returns the DBPassword value
	 */
	public String getDBPassword() {
		// A null password is reported as empty, so callers never see null.
		if(fDBPassword == null) {
			return "";
		}
		return fDBPassword;
	}

	
	/**
	 * @param password The DBPassword to set.
	 */
	public void setDBPassword(String password) {
		this.fDBPassword = password;
	}
	
	/**
	 * Builds a DBConnectionInfo from a database connection string which was previously
	 * created by the toSettingsString() method in this class.
	 * 
	 * @param s the db connection setting string
	 * @return DBConnectionInfo
	 */
	public static DBConnectionInfo fromSettingsString(String s) {
		
		String pieces[] = new String[5];
		// Settings order is host, name, port, type, username. A trailing empty username is dropped
		// by split, giving 4 pieces, so it is set to "". More than 5 pieces overflows the array
		// copy.
		String []temp = s.split(SEPERATOR);
		System.arraycopy(temp, 0, pieces, 0, temp.length);
		if (temp.length == 4) pieces[4]="";
		return new DBConnectionInfo(pieces[1],
															   pieces[0],
															   pieces[2],
															   pieces[3],
															   pieces[4]
															   );
	}
	
	/**
	 * Generates a string representation of this object so that it can be persisted
	 * into a file for later retrieval.
	 * 
	 * @return String database connection information for persistant storage
	 */
	public String toSettingsString() {
		// The password is never written, so a value read back from this string has an empty
		// password.
		StringBuilder sb = new StringBuilder();
		sb.append(getDBHost());
		sb.append(SEPERATOR);
		
		sb.append(getDBName());
		sb.append(SEPERATOR);
		
		sb.append(getDBPort());
		sb.append(SEPERATOR);
		
		sb.append(getDBType());
		sb.append(SEPERATOR);
		
		// A null field is written as the text "null".
		sb.append(getDBUsername());
		sb.append(SEPERATOR);
		
		return sb.toString();
	}
	
}
