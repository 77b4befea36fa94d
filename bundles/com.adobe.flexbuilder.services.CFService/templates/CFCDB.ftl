<#assign table = model.tableName>
<#assign pk = model.PK>
<cfcomponent output="false">

	<!---
	  ${service.name}: a sample component reading and writing the ${table} table of the data source
	  ${model.datasource}. Each remote function becomes an operation of the service in the client.
	--->

	<cffunction name="getAll${table}" output="false" access="remote" returntype="query">
		<cfset var qAll="">
		<cfquery name="qAll" datasource="${model.datasource}">
			SELECT <#list model.tableColumns as c>${c.columnName}<#if c_has_next>, </#if></#list> FROM ${table}
		</cfquery>
		<cfreturn qAll>
	</cffunction>

	<cffunction name="get${table}_paged" output="false" access="remote" returntype="array">
		<cfargument name="startIndex" type="numeric" required="true" />
		<cfargument name="numItems" type="numeric" required="true" />
		<cfset var qRead="">
		<cfset var page = ArrayNew(1)>
		<cfset var row = "">
		<cfquery name="qRead" datasource="${model.datasource}">
			SELECT <#list model.tableColumns as c>${c.columnName}<#if c_has_next>, </#if></#list> FROM ${table}
		</cfquery>
		<cfloop query="qRead" startrow="#ARGUMENTS.startIndex + 1#" endrow="#ARGUMENTS.startIndex + ARGUMENTS.numItems#">
			<cfset row = StructNew()>
<#list model.tableColumns as c>
			<cfset row.${c.columnName} = qRead.${c.columnName}>
</#list>
			<cfset ArrayAppend(page, row)>
		</cfloop>
		<cfreturn page>
	</cffunction>

	<cffunction name="get${table}" output="false" access="remote" returntype="query">
		<cfargument name="${pk.columnName}" type="${pk.cftype}" required="true" />
		<cfset var qItem="">
		<cfquery name="qItem" datasource="${model.datasource}">
			SELECT <#list model.tableColumns as c>${c.columnName}<#if c_has_next>, </#if></#list> FROM ${table}
			WHERE ${pk.columnName} = <cfqueryparam value="#ARGUMENTS.${pk.columnName}#">
		</cfquery>
		<cfreturn qItem>
	</cffunction>

	<cffunction name="create${table}" output="false" access="remote" returntype="any">
		<cfargument name="item" type="struct" required="true" />
		<cfset var qCreate="">
		<cfquery name="qCreate" datasource="${model.datasource}" result="created">
			INSERT INTO ${table} (<#list model.tableColumnsForInsert as c>${c.columnName}<#if c_has_next>, </#if></#list>)
			VALUES (<#list model.tableColumnsForInsert as c><cfqueryparam value="#ARGUMENTS.item.${c.columnName}#"><#if c_has_next>, </#if></#list>)
		</cfquery>
		<cfif StructKeyExists(created, "GENERATEDKEY")>
			<cfreturn created.GENERATEDKEY>
		</cfif>
		<cfreturn ARGUMENTS.item.${pk.columnName}>
	</cffunction>

	<cffunction name="update${table}" output="false" access="remote" returntype="void">
		<cfargument name="item" type="struct" required="true" />
		<cfquery name="qUpdate" datasource="${model.datasource}">
			UPDATE ${table} SET <#list model.tableColumnsForUpdate as c>${c.columnName} = <cfqueryparam value="#ARGUMENTS.item.${c.columnName}#"><#if c_has_next>, </#if></#list>
			WHERE ${pk.columnName} = <cfqueryparam value="#ARGUMENTS.item.${pk.columnName}#">
		</cfquery>
	</cffunction>

	<cffunction name="delete${table}" output="false" access="remote" returntype="void">
		<cfargument name="${pk.columnName}" type="${pk.cftype}" required="true" />
		<cfquery name="qDelete" datasource="${model.datasource}">
			DELETE FROM ${table} WHERE ${pk.columnName} = <cfqueryparam value="#ARGUMENTS.${pk.columnName}#">
		</cfquery>
	</cffunction>

	<cffunction name="count" output="false" access="remote" returntype="numeric">
		<cfset var qCount="">
		<cfquery name="qCount" datasource="${model.datasource}">
			SELECT COUNT(*) AS itemCount FROM ${table}
		</cfquery>
		<cfreturn qCount.itemCount>
	</cffunction>

</cfcomponent>
