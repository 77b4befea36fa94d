package com.adobe.flexbuilder.services.PHPService.serverproto;

import java.util.List;

/**
 * Queries database metadata through a server endpoint instead of a direct connection.
 */
public interface IServerBasedDBIntrospector
{
    /**
     * Returns a List<String> of all the table names in the specified database.
     * 
     * @param connectionInfo     The connection info of the database to query.
     */
    public List<String> getTables(DBConnectionInfo connectionInfo);
    
    /**
     * Returns the details of the given table, including its columns.
     */
    public Table getTableDetails(final DBConnectionInfo connectionInfo, final String table);
    
	/**
	 * Test the connection specified in <code>connection</code>
	 */
	public void testConnection(DBConnectionInfo connection);
}
