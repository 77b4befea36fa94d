package com.adobe.flexbuilder.services.PHPService.serverproto;

import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;

import freemarker.template.SimpleCollection;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IPath;

/**
 * Maintains the attributes of database table so that service code can be
 * generated.
 */
public class ServerCodeGenModel
{
	private String fDBName;
	private String fDBUsername;
	private String fDBPassword;
	private String fDBHost;
	private String fDBPort;
	private String fJdbcURL;
	private String fTableName;
	// List of columns
	private LinkedList<ColumnModel> fTableColumns;
	// primary key column
	private ColumnModel fPK;
	// list of columns without the primary key
	private LinkedList<ColumnModel> fTableColumnsWithoutPK;
	private IPath fTemplatesPath;
	private HashMap<ProjectConfigParams, String> fProjectSettings;
	private String fCanonicalTableName;

	public final String getTableName()
	{
		return fTableName;
	}
	
	public final String getCanonicalTableName()
	{
		return fCanonicalTableName;
	}
	
	public final void setCanonicalTableName(final String canonicalTableName)
	{
		fCanonicalTableName = canonicalTableName;
	}

	public final void setTableName(final String tableName)
	{
		fTableName = tableName;
	}

	public final List<ColumnModel> getTableColumns()
	{
		return fTableColumns;
	}

	/**
	 * Wraps the column list so FreeMarker templates can iterate it; fails if the columns were
	 * never set.
	 */
	public final SimpleCollection getColumns()
	{
		return new SimpleCollection(fTableColumns);
	}

	/**
	 * The list is stored, not copied, so later changes by the caller show up here.
	 */
	public final void setTableColumns(final LinkedList<ColumnModel> tableColumns)
	{
		this.fTableColumns = tableColumns;
	}

	/**
	 * Get columns without primary key.
	 * @return Returns a list of columns with primary key excluded.
	 */
	public final List<ColumnModel> getTableColumnsWithoutPK()
	{
		return fTableColumnsWithoutPK;
	}
	
	/**
	 * Set the columns with out prim key
	 * @param tableColumnsWithoutPK
	 */
	public final void setTableColumnsWithoutPK(final LinkedList<ColumnModel> tableColumnsWithoutPK)
	{
		this.fTableColumnsWithoutPK = tableColumnsWithoutPK;
	}

	/**
	 * Gets the primary key for this table.
	 */
	public final ColumnModel getPK()
	{
		return this.fPK;
	}

	/**
	 * Sets the primary key for this table.
	 */
	public final void setPK(ColumnModel pk)
	{
		this.fPK = pk;
	}

	/**
	 * @return The name of the database.
	 */
	public final String getDBName()
	{
		return fDBName;
	}

	/**
	 * @param name The name of the database to set.
	 */
	public final void setDBName(String name)
	{
		fDBName = name;
	}

	/**
	 * @return The username that is used to connect with the database.
	 */
	public final String getDBUsername()
	{
		return fDBUsername;
	}

	/**
	 * @param username The username of the database to set.
	 */
	public final void setDBUsername(String username)
	{
		fDBUsername = username;
	}

	/**
	 * @return The password that is used to connect with the database.
	 */
	public final String getDBPassword()
	{
		return fDBPassword;
	}

	/**
	 * @param password The password of the database to set.
	 */
	public final void setDBPassword(String password)
	{
		fDBPassword = password;
	}

	/**
	 * @return The host name that is used to connect with the database.
	 */
	public final String getDBHost()
	{
		return fDBHost;
	}

	/**
	 * @param host The host name of the database to set.
	 */
	public final void setDBHost(String host)
	{
		fDBHost = host;
	}

	/**
	 * @return The port that is used to connect with the database.
	 */
	public final String getDBPort()
	{
		return fDBPort;
	}

	/**
	 * @param port The port of the database to set.
	 */
	public final void setDBPort(String port)
	{
		fDBPort = port;
	}
	
   /**
     * @return The JDBC URL that is used to connect to the database
     */
    public final String getJdbcURL()
    {
        return fJdbcURL;
    }

    /**
     * @param jdbcURL The URL that is used to create a connection
     */
    public final void setJdbcURL(String jdbcURL)
    {
        fJdbcURL = jdbcURL;
    }
    
    
    /**
     * Joins host and port with a colon; for example "localhost" and "3306" give "localhost:3306",
     * and unset values appear as "null".
     */
    public String getHostNameAndPort()
    {
        return getDBHost() + ":" + getDBPort();
    }
    
	public void setTemplatesPath(IPath templatesPath)
	{
		fTemplatesPath = templatesPath;
	}
	
	public final IPath getTemplatesPath()
	{
		return fTemplatesPath;
	}
	
	public void setProjectSettings(HashMap<ProjectConfigParams, String> projectSettings)
	{
		fProjectSettings = projectSettings;
	}
	
	public final HashMap<ProjectConfigParams, String> getProjectSettings()
	{
		return fProjectSettings;
	}
}
