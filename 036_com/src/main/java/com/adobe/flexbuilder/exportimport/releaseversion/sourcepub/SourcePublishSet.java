package com.adobe.flexbuilder.exportimport.releaseversion.sourcepub;

import com.adobe.flexbuilder.editorcore.sourcepub.ISourcePublishItem;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

/**
 * 
 * Maintains the state of the source publish set configuration. This 
 * is initially created in the source publish set dialog.
 * Reflects the decisions to publish the files checked in the UI, and
 * to include or exclude folders from the sourcepaths list. 
 * 
 */

public class SourcePublishSet {
    
    private IActionScriptProject myProject;
    private ISourcePublishItem[] myRoots;

    /* package */ SourcePublishSet(IActionScriptProject project, ISourcePublishItem[] roots) {
        myProject = project;
        myRoots = roots;
    }

    /**
     * Retrieves tree roots for the source publishing configuration.
     * Tree roots represent the root of the project, and all source paths.
     */
    public ISourcePublishItem[] getRoots() {
        return myRoots;
    }

    /**
     * Gets the project for the source publish set.
     */
    public IActionScriptProject getProject() {
        return myProject;
    }
    
    public boolean hasServerSideArtifacts() {
        // Only the roots are checked, not their descendants.
        for (ISourcePublishItem root : myRoots) {
            if (root.isServerSideArtifact()) {
                return true;
            }
        }
        return false;
    }
}
