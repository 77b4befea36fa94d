/*
 * Asks a remote PHP database-inspection service, through the inherited invoke call, to test a
 * connection, list tables or describe one table. Each request builds an argument array whose first
 * two slots hold the driver name and a map of connection settings, both filled by addDbArguments.
 * describeTable also passes the table name in the third slot. Its reply, a map of per-column maps,
 * becomes a Table whose Column array is ordered by each column's reported position.
 */
package com.adobe.flexbuilder.services.PHPService.serverproto;

import flex.messaging.io.amf.ASObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation used for communiucating with server side PHP DB service.
 * 
 */
public class PHPDBIntrospector extends AbstractDBIntrospector
{
    private static final String DEFAULT_MYSQL_DRIVER = "Mysqli"; //$NON-NLS-1$
    private static final String DBINTROSPECTION_SERVICE = "Zend_Amf_Adobe_DbInspector"; //$NON-NLS-1$

    public PHPDBIntrospector(String urlText)
    {
        super(urlText);
    }

    @SuppressWarnings("unchecked")
    public Table getTableDetails(DBConnectionInfo connectionInfo, String tableName)
    {
        Object args[] = new Object[3];
        args[2] = tableName;
        addDbArguments(args, connectionInfo, 0);
        Object result = invoke("describeTable", DBINTROSPECTION_SERVICE, DBINTROSPECTION_SERVICE, null, args); //$NON-NLS-1$

        Table table = new Table();

        table.setName(tableName);
        // The reply is treated as a map with one entry per column, so its entry count fixes the
        // array length.
        Column[] cols = new Column[((Map<?,?>)result).entrySet().size()];
        for (Map.Entry<String, Map<String, Object>> entry : (Set<Map.Entry<String, Map<String, Object>>>)((Map)result).entrySet()) {
        	Column c = new Column();
        	c.setColumnPosition((Integer)entry.getValue().get("COLUMN_POSITION"));
        	c.setDataType((String)entry.getValue().get("DATA_TYPE"));
        	c.setDefaultValue(entry.getValue().get("DEFAULT"));
        	c.setIdentity((Boolean)entry.getValue().get("IDENTITY"));
        	c.setName((String)entry.getValue().get("COLUMN_NAME"));
        	c.setNullable((Boolean)entry.getValue().get("NULLABLE"));
        	c.setPrimary((Boolean)entry.getValue().get("PRIMARY"));
        	c.setTable(table);
        	// Positions are one-based, so position 1 lands in slot 0, and for three columns the
        	// positions must be 1 to 3 or this store throws; a missing position fails when it is
        	// unboxed.
        	cols[c.getColumnPosition()-1] = c;
        }
        table.setColumns(cols);
        return table;
    }

    @SuppressWarnings("unchecked")
    public List<String> getTables(DBConnectionInfo connectionInfo)
    {
        Object args[] = new Object[2];
        addDbArguments(args, connectionInfo, 0);
        Object result = invoke("getTables", DBINTROSPECTION_SERVICE, DBINTROSPECTION_SERVICE, null, args); //$NON-NLS-1$
        return (List<String>)result;
    }

    public void testConnection(DBConnectionInfo connectionInfo)
    {
        // Only slots 0 and 1 are filled here, so the other four are passed as null.
        Object args[] = new Object[6];
        addDbArguments(args, connectionInfo, 0);
        invoke("connect", DBINTROSPECTION_SERVICE, DBINTROSPECTION_SERVICE, null, args); //$NON-NLS-1$
    }

    private void addDbArguments(Object[] args, DBConnectionInfo connectionInfo, int startIndex)
    {
        // For MySQL we only support the Mysqli driver
        args[startIndex] = DEFAULT_MYSQL_DRIVER;

        // build the connection settings from the DBConnectionInfo
        ASObject aso = new ASObject();
        aso.put("dbname", connectionInfo.getDBName());
        aso.put("host", connectionInfo.getDBHost());
        aso.put("username", connectionInfo.getDBUsername());
        aso.put("password", connectionInfo.getDBPassword());
        aso.put("port", connectionInfo.getDBPort());
        // The settings map always follows the driver name at startIndex+1, so callers must size
        // args to at least startIndex+2.
        args[startIndex+1] = aso;
    }
}
