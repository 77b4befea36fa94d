package com.adobe.flexbuilder.codemodel.internal.project;

import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.google.common.base.Objects;

import org.eclipse.core.runtime.IPath;

/**
 * This class is used by IProjectSpecification to represent
 * a set of roots under which source could appear.
 * @see IProjectSpecification
 * See {@link ProjectSourceKind} for a description of the types.
 */
public class ProjectSource {

    /**
     * The kinds of source roots provided in a project specification:
     * 
     * TYPE_SOURCE
     * 		A location in the filesystem containing source code
     * TYPE_LIBRARY
     * 		A location in the filesystem of a compiled library (SWC file)
     * 		NOTE: The location is the path to the SWC itself.
     */
	public static enum ProjectSourceKind {
		TYPE_SOURCE("source"),
		TYPE_LIBRARY("library");

		ProjectSourceKind(String stringVal) { fValue = stringVal; }
		private String fValue;
		public String getStringValue() { return fValue; }
	}

	protected ProjectSourceKind fType;
    protected IPath fPath;
    protected ICMClassPathEntry fEntry;

    /**
     * Create the root of a source collection under a project
     * @param type The kind of root
     * @param path The location of the root; for a TYPE_LIBRARY it is the path to the library itself
     * @param entry The original classpath entry
     */
    public ProjectSource(ProjectSourceKind type, IPath path, ICMClassPathEntry entry)
    {
        fType = type;
        fPath = path;
        fEntry = entry;
    }

    public ProjectSourceKind getType()
    {
        return fType;
    }

    public IPath getPath()
    {
        return fPath;
    }

    public ICMClassPathEntry getEntry()
    {
        return fEntry;
    }
    
    /**
     * @param absolutePath The path to test
     * @return Whether or not the specified path is part of this source root.
     */
    public boolean containsPath(IPath absolutePath)
    {
        // Segment-wise prefix test, so the root itself counts as contained; a library root matches
        // only its own SWC path and anything below it.
        return fPath.isPrefixOf(absolutePath);
    }
    
    /**
     * @param absolutePath The path which you want relative to this source-root.  
     * @return A relative path from this ProjectSource to the absolutePath. 
     */
    public IPath getRelativePath(IPath absolutePath)
    {
        // Removes as many leading segments as the two paths share. For example, root /a/src and
        // path /a/src/p/F.as give p/F.as. A path outside the root keeps its unshared tail.
        return absolutePath.removeFirstSegments(fPath.matchingFirstSegments(absolutePath));
    }
    
    public String getKey()
    {
    	// Computed through the workspace on every call, so equals and hashCode depend on
    	// CMFactoryInternal's workspace being available.
    	return CMFactoryInternal.getWorkspace().getProjectCacheFileName(this);
    }
    
    @Override
    public boolean equals(Object obj)
    {
    	if (obj instanceof ProjectSource)
    		return ((ProjectSource) obj).getKey().equals(getKey());

    	return false;
    }

    @Override
    public int hashCode()
    {
        return getKey().hashCode();
    }

	public String getCacheFileBase() {
		return CMFactoryInternal.getWorkspace().getProjectCacheFileName(this);
	}
	
	@Override
	public String toString()
	{
		return Objects.toStringHelper(this)
				.add("entry", fEntry)
				.add("path", fPath.toOSString())
				.add("type", fType.getStringValue()).toString();
	}
}
