/*
 * Pairs a project with the sorted root items built by getSourcePublishSet, which publishing and
 * index writing read back; the roots array is returned as stored.
 */
package com.adobe.flexbuilder.editors.common.sourcepub;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

public class SourcePublishSet
{
    private IActionScriptProject myProject;
	private ISourcePublishItem[] myRoots;
	
	SourcePublishSet(IActionScriptProject project, ISourcePublishItem[] roots)
	{
        myProject = project;
	    myRoots = roots;
	}
	
	public ISourcePublishItem[] getRoots()
	{
		return myRoots;
	}
    
    public IActionScriptProject getProject()
    {
        return myProject;
    }
}
