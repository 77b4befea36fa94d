/*
 * Queries the database by calling methods of a server-side inspector service through the inherited
 * invoke. Each call builds an argument array whose first two slots hold the driver name and an
 * ASObject of connection fields, followed by call-specific arguments. getTables returns the raw
 * name list, and getTableDetails turns the per-column maps it receives into a Table.
 */
package com.adobe.flexbuilder.services.PHPService.serverproto;

import flex.messaging.io.amf.ASObject;

import java.util.List;
import java.util.Map;

public class PHPDBIntrospector extends AbstractDBIntrospector
{

	private static final String DBINTROSPECTION_SERVICE  = "Zend_Amf_Adobe_DbInspector";
	private static final String DEFAULT_MYSQL_DRIVER = "Mysqli";
	
	
	public PHPDBIntrospector(final String urlText)
	{
		super(urlText);
	}
	
	@SuppressWarnings("unchecked")
	public Table getTableDetails(final DBConnectionInfo connectionInfo, final String tableName)
	{
		// Slots 0 and 1 are filled by addDbArguments and the table name goes into slot 2.
		Object[] args = new Object[3];
		args[2] = tableName;
		addDbArguments(args, connectionInfo, 0);
		Object retval = invoke("describeTable", DBINTROSPECTION_SERVICE, DBINTROSPECTION_SERVICE, null, args);
		
		Table table = new Table();
		table.setName(tableName);
		// The result is read as a map from a key to a property map per column; each Column goes
		// into the slot for its 1-based COLUMN_POSITION, e.g. position 3 goes into cols[2].
		Column[] cols = new Column[((Map<String,Map<String,Object>>)retval).entrySet().size()];
		for (Map.Entry<String,Map<String,Object>> entry : ((Map<String,Map<String,Object>>)retval).entrySet())
		{
			Column c = new Column();
			c.setColumnPosition((Integer)entry.getValue().get("COLUMN_POSITION"));
			c.setDataType((String)entry.getValue().get("DATA_TYPE"));
			c.setDefaultValue((Object)entry.getValue().get("DEFAULT"));
			c.setIdentity((Boolean)entry.getValue().get("IDENTITY"));
			c.setName((String)entry.getValue().get("COLUMN_NAME"));
			c.setNullable((Boolean)entry.getValue().get("NULLABLE"));
			c.setPrimary((Boolean)entry.getValue().get("PRIMARY"));
			c.setTable(table);
			
			// The positions must be 1 to n without gaps or repeats, or the index overflows or a
			// slot stays null.
			cols[c.getColumnPosition() - 1] = c; 
		}
		
		// Copies the columns in position order and recomputes the primary key fields.
		table.setColumns(cols);
		
        return table;
    }
	
	@SuppressWarnings("unchecked")
	public List<String> getTables(final DBConnectionInfo connectionInfo)
	{
		// Only the two connection slots are sent.
		Object[] args = new Object[2];
		addDbArguments(args, connectionInfo, 0);
		Object retval = invoke("getTables", DBINTROSPECTION_SERVICE, DBINTROSPECTION_SERVICE, null, args);
		return (List<String>)retval;
	}
	
    public void testConnection(DBConnectionInfo connectionInfo)
    {
		// Six slots; only the first two are filled and the rest are sent as null.
		Object[] args = new Object[6];
		addDbArguments(args, connectionInfo, 0);
		// The result is discarded; MySQLConfigurationDialogModel.testConnection treats any
		// exception from here as a failed test.
		invoke("connect", DBINTROSPECTION_SERVICE, DBINTROSPECTION_SERVICE, null, args);
    }
    
    /**
     * The driver is always the fixed Mysqli name; the five connection fields are sent as the
     * getters return them.
     */
    private void addDbArguments(Object[] args, DBConnectionInfo connectionInfo, int startIndex)
    {
		args[startIndex] = DEFAULT_MYSQL_DRIVER;
		ASObject aso = new ASObject();
		aso.put("dbname", connectionInfo.getDBName());
		aso.put("host", connectionInfo.getDBHost());
		aso.put("username", connectionInfo.getDBUsername());
		aso.put("password", connectionInfo.getDBPassword());
		aso.put("port", connectionInfo.getDBPort());
		args[startIndex+1] = aso;
    }
}
