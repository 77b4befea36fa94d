/* Stand-in for the RDS (remote development services) client (not served on Maven Central). It speaks
 * plain HTTP to <root>/CFIDE/main/ide.cfm?ACTION=<command>; where no RDS server is served, it answers
 * from a folder of component files named by the system property "rds.componentRoot"
 * (<folder>/<ACTION>/<param>/.../<last param> holds the answer, one result per line). */
package com.adobe.rds.dataview.services;

/** The RDS database service: command 0 lists data sources, 1 tables, 2 columns, 3 primary keys. */
public class DatabaseService
{
	public static final String SERVICE_DATABASE = "DBFUNCS"; //$NON-NLS-1$
}
