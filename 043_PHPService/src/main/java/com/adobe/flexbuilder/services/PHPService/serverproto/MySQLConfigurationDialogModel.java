/*
 * Holds the connection settings of a MySQL configuration dialog and tests them through the server
 * introspector, recording the outcome and the last error message. Callers fill the
 * DBConnectionInfo from getConnectionInfo and then call testConnection; the flag and message
 * change only during a test.
 */
package com.adobe.flexbuilder.services.PHPService.serverproto;

public class MySQLConfigurationDialogModel
{
	private DBConnectionInfo connectionInfo;
	private boolean fConnectionTestSuccessful;
	private String fLastErrorMessage;
	private IServerBasedDBIntrospector dbIntrospector;

	public MySQLConfigurationDialogModel(String endpointUrl)
	{
		dbIntrospector = DBIntrospectorFactory.getIntrospector("PHP", endpointUrl);
		connectionInfo = new DBConnectionInfo();
		connectionInfo.setDBType("mysql"); // Since we know this is a MySQL dialog
	}

	/**
	 * Any exception from the introspector counts as a failure and its message is kept; a later
	 * success leaves that old message in place.
	 */
	public boolean testConnection()
	{
		try
		{
			dbIntrospector.testConnection(connectionInfo);
		}
		catch (Exception e)
		{
			fLastErrorMessage = e.getMessage();
			fConnectionTestSuccessful = false;
			return false;
		}
		fConnectionTestSuccessful = true;
		return true;
	}
	
	public String lastErrorMessage()
	{
		return fLastErrorMessage;
	}

	public DBConnectionInfo getConnectionInfo()
	{
		return connectionInfo;
	}

	public boolean isConnectionTestSuccessful()
	{
		return fConnectionTestSuccessful;
	}
}
