package com.adobe.flexbuilder.codemodel.metadata;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

//-----------------------------------------------------------------------------
// Interfaces
//-----------------------------------------------------------------------------

public interface IMetadataManager {
				
	/*
	 * Method to get meta data info for all tags that are valid for a project
	 */
	public IProjectMetaTags getMetadataInfo(IActionScriptProject pProject);

}
