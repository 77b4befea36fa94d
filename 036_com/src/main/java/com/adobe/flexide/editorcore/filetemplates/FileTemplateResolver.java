package com.adobe.flexide.editorcore.filetemplates;

import com.adobe.flexbuilder.project.IFileTemplatesParameterTable;
import com.adobe.flexbuilder.project.IFlexFileTemplateResolver;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

/**
 * Implementation of IFlexFileTemplateResolver extension point (to be used by code generation methods), 
 * that simply forwards the call to FileTemplatesManager.getManager( )-> to get file content for a specific 
 * template id, project and parameter table.
 */
public class FileTemplateResolver implements IFlexFileTemplateResolver
{
	/**
	 * Content comes from the first provider that claims the template id, or null.
	 */
	public String resolveTemplate( String templateId, 
									IActionScriptProject actionScriptProject,
									IFileTemplatesParameterTable parameterTable )
	{
		return FileTemplatesManager.getManager( ).getFileContent( templateId, actionScriptProject, parameterTable ) ;
	}

	/**
	 * Uses the first provider that offers a main application template for the project.
	 */
	public String resolveTemplateForNewProject( IActionScriptProject actionScriptProject,
												IFileTemplatesParameterTable parameterTable )
	{
		return FileTemplatesManager.getManager( ).getFileContentForNewProject( actionScriptProject, parameterTable ) ;
	}
}
