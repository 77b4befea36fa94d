package com.adobe.flexbuilder.project.internal;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Contains constants related to the Flex project settings file.
 */
public class FlexProjectDescriptionFile 
{
    /**
     * Flex settings file kept at the project root, next to the Eclipse project file.
     */
    public static final IPath PROJECT_DESCRIPTION_FILE = new Path(".flexProperties"); //$NON-NLS-1$

    /**
     * Holds constants only, so it cannot be instantiated; the path is relative to the project
     * root.
     */
    private FlexProjectDescriptionFile() {}
}
