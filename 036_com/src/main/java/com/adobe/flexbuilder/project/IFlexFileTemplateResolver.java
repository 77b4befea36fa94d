package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

/**
 * Implementations return the template text with its tokens replaced.
 */
public interface IFlexFileTemplateResolver
{
	/**
	 * Provides a way to resolve file template text. User application can provide their own implementation of
	 * interface to provide resolved template text for specific file template code.
	 * @param template Template file contents with ${tokens} which need to be resolved.
	 * @param project Context Action Script project for which template code in being resolved.
	 * @param table Contains key value pairs (for values of ${fbtokens} ) used to create a file using
	 * template.
	 * @return Filtered template file content.
	 */
	public String resolveTemplate(String template, IActionScriptProject project, IFileTemplatesParameterTable table);
	
	/**
	 * Provides a way to resolve a template code at the time of new Flex Project creation. User application can provide
	 * their own implementation of interface to provide resolved template text for specific file template code.
	 * 
	 * @param project Created Action Script project for which template code in being resolved.
	 * @param table Contains key value pairs (for values of ${fbtokens} ) used to create a file using
	 * template.
	 * @return Filtered template file content.
	 */
	public String resolveTemplateForNewProject(IActionScriptProject project, IFileTemplatesParameterTable table);
}
