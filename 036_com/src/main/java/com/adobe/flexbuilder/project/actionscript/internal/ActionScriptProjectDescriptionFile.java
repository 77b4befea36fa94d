package com.adobe.flexbuilder.project.actionscript.internal;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Contains constants that represent the name of the file are used to persist
 * ActionScript project settings
 */
public class ActionScriptProjectDescriptionFile
{
    /**
     * Prevent instantiation of this class.
     */
    private ActionScriptProjectDescriptionFile()
    {
    }

    /**
     * Name of the settings file for the ActionScript project
     */
    public static final IPath PROJECT_DESCRIPTION_FILE = new Path(".actionScriptProperties"); 

    /**
     * Name of the root XML tag for the ActionScript project settings
     * file.
     */
    public static final String PROJECT_DESCRIPTION_TAG = "actionScriptProperties"; 
}
