/*
 * Answers metadata tag queries for one project: whether a tag or tag attribute is valid, which
 * item a tag name maps to, and which items fit a given context.
 */
package com.adobe.flexbuilder.codemodel.metadata;

import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

public interface IProjectMetaTags {
	public boolean isValidTag(String pTagName);
	public boolean isValidAttribute(String pTagName, String pAttributeName);

	public IMetadataItem getTagInfoByName(String pTagName);
	public IMetadataItem[] getTagInfoForContext(ContextType context, IDefinition typeFilter);

	public IActionScriptProject getProject();
}
