<cfcomponent output="false">

	<!---
	  ${service.name}: a sample component. Each remote function becomes an operation of the
	  service in the client; replace their bodies with the code that reads and writes your data.
	--->

	<cffunction name="getAllItems" output="false" access="remote" returntype="array">
		<cfset var items = ArrayNew(1)>
		<cfreturn items>
	</cffunction>

	<cffunction name="getItem" output="false" access="remote" returntype="struct">
		<cfargument name="itemID" type="numeric" required="true" />
		<cfset var item = StructNew()>
		<cfreturn item>
	</cffunction>

	<cffunction name="createItem" output="false" access="remote" returntype="numeric">
		<cfargument name="item" type="struct" required="true" />
		<cfreturn 0>
	</cffunction>

	<cffunction name="updateItem" output="false" access="remote" returntype="void">
		<cfargument name="item" type="struct" required="true" />
	</cffunction>

	<cffunction name="deleteItem" output="false" access="remote" returntype="void">
		<cfargument name="itemID" type="numeric" required="true" />
	</cffunction>

	<cffunction name="count" output="false" access="remote" returntype="numeric">
		<cfreturn 0>
	</cffunction>

	<cffunction name="getItems_paged" output="false" access="remote" returntype="array">
		<cfargument name="startIndex" type="numeric" required="true" />
		<cfargument name="numItems" type="numeric" required="true" />
		<cfset var items = ArrayNew(1)>
		<cfreturn items>
	</cffunction>

</cfcomponent>
