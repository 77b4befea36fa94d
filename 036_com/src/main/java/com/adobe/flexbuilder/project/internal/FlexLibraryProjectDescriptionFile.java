package com.adobe.flexbuilder.project.internal;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Contains constants related to the project description settings
 * file.
 */
public class FlexLibraryProjectDescriptionFile 
{
    /**
     * Settings file format versions; the current one is the highest.
     */
    public static final int FLEX_LIBRARY_PROJECT_SETTINGS_VERSION_GUMBO_BETA = 1;
    /**
     * GUMBO projects created before "Include all classes" was added
     */
    public static final  int FLEX_LIBRARY_PROJECT_SETTINGS_VERSION_GUMBO_PRE_INCLUDE_ALL_CLASSES = 2;
    public static final  int FLEX_LIBRARY_PROJECT_SETTINGS_VERSION = 3;

    /**
     * Library settings file kept at the project root, next to the Eclipse project file.
     */
    public static final IPath PROJECT_DESCRIPTION_FILE = new Path(".flexLibProperties");

    private FlexLibraryProjectDescriptionFile() {}
}
