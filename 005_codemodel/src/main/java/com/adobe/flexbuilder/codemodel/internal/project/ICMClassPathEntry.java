package com.adobe.flexbuilder.codemodel.internal.project;

import org.eclipse.core.runtime.IPath;

/**
 * Represents a link in the class path in the project. This link will be used by Code model to code against.
 *
 */
public interface ICMClassPathEntry
{

    /**
     * Kept as Object; its type is not fixed by this interface.
     */
    Object getSourceEntry();

    IPath getSourcePath();

    /**
     * Used as the SWC file when the compiler project is built.
     */
    IPath getResolvedPath();

    ClassPathKind getKind();

    LinkType getLinkType();

    IPath getLibraryProjectPath();

    public enum ClassPathKind
    {
        LIBRARY_FILE, PATH;
    }

    /** Type of classpath entry as defined in the configuration. */
    public enum LinkType
    {

        /** Default link type. */
        LINK_TYPE_DEFAULT,

        /** Link type that causes a classpath entry to be linked internally. */
        LINK_TYPE_INTERNAL,

        /** Link type for externally linked libraries. */
        LINK_TYPE_EXTERNAL,

        /** Link type for runtime shared libraries. */
        LINK_TYPE_RSL,

        /** Link type for cross-domain runtime shared libraries. */
        LINK_TYPE_CROSS_DOMAIN_RSL;
    }
}
