package com.adobe.flexbuilder.codemodel.internal.project;

import org.apache.flex.compiler.common.IPathResolver;
import org.apache.flex.compiler.config.ConfigurationPathResolver;
import org.apache.flex.compiler.config.Configurator;
import org.apache.flex.compiler.exceptions.ConfigurationException;
import org.apache.flex.compiler.internal.projects.LibraryPathManager;
import org.apache.flex.compiler.mxml.IMXMLNamespaceMapping;
import org.apache.flex.compiler.projects.IFlexProject;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Base implementation of {@link IProjectSpecification}.
 */
public abstract class BaseProjectSpecification implements IProjectSpecification
{
    //--------------------------------------------------------------------------
    //
    // Methods
    //
    //--------------------------------------------------------------------------

    /**
     * Normalize a path.
     * <p>
     * The path is canonicalized; if that fails, the absolute path is used.
     * 
     * @param path Filesystem path.
     * @return Normalized path.
     */
    public static IPath normalizePath(IPath path)
    {
        // Null in gives null out, so callers may pass an unresolved path straight through.
        if (path == null)
            return null;
        
        // UNC paths are returned untouched, so they are never resolved against the file system.
        if (path.isUNC()) // Shortcut for UNC paths. Canonicalization doesn't work there.
            return path;
        
        final File file = new File(path.toOSString());
        
        try
        {
            // Canonicalization resolves ".." and symbolic links, so two spellings of one file
            // compare equal in the source lookups.
            return new Path(file.getCanonicalPath());
        }
        catch (final IOException e)
        {
            // Treat file as absolute.
            return new Path(file.getAbsolutePath());
        }
    }
    
    /**
     * Created fresh on every initializeCompilerProject call; null until the first call.
     */
    private Configurator configurator;
    
    /**
     * Convert an array of IPaths into an equivalent array of File objects.
     */
    private static final File[] toFiles(IPath[] paths)
    {
        // A null array throws here; a null element throws in the loop.
        File[] result = new File[paths.length];
        
        for (int i = 0; i < paths.length; i++)
        {
            result[i] = paths[i].toFile();
        }
        
        return result;
    }
    
    /** {@inheritDoc} */
    @Override
    public Set<File> getLibraryFolders()
    {
        // Null here means this base class reports no library folders.
        return null;
    }
    
    @Override
    public boolean isProjectKind(ProjectKind projectKind)
    {
        // Only the standard kind matches; subclasses override this to claim other kinds.
        if (projectKind == ProjectKind.STANDARD_PROJECT)
            return true;
        
        return false;
    }
    
    @Override
    public final boolean containsResource(IPath absolutePath, boolean includeClassAndLibPaths, boolean includeIllegal)
    {
        // Normalize first so the containment checks see the same form as the stored source paths.
        absolutePath = BaseProjectSpecification.normalizePath(absolutePath);
        ProjectSource sourcePath = null;
        
        if (includeIllegal)
            sourcePath = getSource(absolutePath, includeClassAndLibPaths);
        else
            sourcePath = getLegalSource(absolutePath, includeClassAndLibPaths);
        
        if (sourcePath != null)
            return true;
        
        return false;
    }
    
    @Override
    public final IPath getRelativePath(IPath absolutePath, boolean includeClassAndLibPaths, boolean includeIllegal)
    {
        // Normalized before lookup and also before relativizing, so the relative path is computed
        // from the canonical form.
        absolutePath = BaseProjectSpecification.normalizePath(absolutePath);
        ProjectSource sourcePath = null;
        
        if (includeIllegal)
            sourcePath = getSource(absolutePath, includeClassAndLibPaths);
        else
            sourcePath = getLegalSource(absolutePath, includeClassAndLibPaths);

        if (sourcePath != null)
            return sourcePath.getRelativePath(absolutePath);

        return null;
    }

    /**
     * Retrieves the legal source path containing the file with the given absolute path.
     * @param absolutePath absolute path to a file.
     * @param includeClassAndLibPaths Should class and library paths be included in the search?
     * @return The legal {@link ProjectSource} instance containing the file,
     *         <code>null</code> if there is no legal {@link ProjectSource} that contains the file.
     */
    public ProjectSource getLegalSource(IPath absolutePath, boolean includeClassAndLibPaths)
    {
        // Legality is checked only after a containing source is found, so an unmatched path
        // returns null either way.
        ProjectSource source = getSource(absolutePath, includeClassAndLibPaths);
        if (source != null)
        {
            // A SWC file that is neither the source entry itself nor the output file is illegal.
            if (LibraryPathManager.isSWCFile(absolutePath.toFile())
                    && !FilenameUtils.equalsNormalizedOnSystem(source.getPath().toOSString(), absolutePath.toOSString())
                    && !isOutputFile(absolutePath))
            {
                // A SWC reached through a folder entry is rejected; one that is the entry itself
                // is accepted.
                source = null;
            }
            // Files in the output folder are illegal unless they are the output file.
            else if (isInOutputFolder(absolutePath) && !isOutputFile(absolutePath))
            {
                // The output file stays legal even inside the output folder.
                source = null;
            }
        }

        return source;
    }

    /**
     * Gets all the project's source paths.
     * @return Returns all the {@link ProjectSource}s belonging to this project.
     */
    public ProjectSource[] getAllSources()
    {
        ProjectSource[] cachedClassPaths = getClassPathSources();
        ProjectSource[] projectSourcePaths = getSourcePathSources();

        // Class path sources come first in the result, then source path sources, unlike the order
        // used by getSources.
        ProjectSource[] allSources = new ProjectSource[cachedClassPaths.length + projectSourcePaths.length];

        // fill array
        for (int i = 0; i < cachedClassPaths.length; i++)
        {
            allSources[i] = cachedClassPaths[i];
        }

        for (int i = 0; i < projectSourcePaths.length; i++)
        {
            allSources[i + cachedClassPaths.length] = projectSourcePaths[i];
        }

        return allSources;
    }

    /**
     * Finds the source containing the given path, preferring library sources
     * when class and library paths are included.
     */
    private ProjectSource getSource(IPath absolutePath, boolean includeClassAndLibPaths)
    {
        // With library paths included, the first library match wins even when a source path
        // matched earlier in the list.
        List<ProjectSource> allMatchingSources = getSources(absolutePath, includeClassAndLibPaths);
        if (includeClassAndLibPaths)
        {
            // one file can belong to multiple classpath entries but give precedence to the library type
            int size = allMatchingSources.size();
            for (int i = 0; i < size; i++)
            {
                ProjectSource projectSource = allMatchingSources.get(i);
                if (projectSource.getType() == ProjectSource.ProjectSourceKind.TYPE_LIBRARY)
                {

                    // Returns on the first library entry, so later library matches are ignored.
                    return projectSource;
                }
            }
        }

        if (allMatchingSources.size() > 0)
        {
            // With no library match, the first source path match is used, since getSources adds
            // source paths first.
            return allMatchingSources.get(0);
        }

        return null;
    }

    /**
     * Collects all sources containing the given path, source paths first.
     */
    private List<ProjectSource> getSources(IPath absolutePath, boolean includeClassAndLibPaths)
    {
        List<ProjectSource> allMatchingSources = new ArrayList<ProjectSource>();

        // When the path is the output file, source path matches are skipped, so it can only match
        // through class paths.
        boolean outputFile = isOutputFile(absolutePath);

        ProjectSource[] sourcePath = getSourcePathSources();

        if (sourcePath != null)
        {
            for (int i = 0; i < sourcePath.length; i++) // order matters, first instance always takes precedence
            {
                if ((sourcePath[i] != null) && (sourcePath[i].containsPath(absolutePath)))
                {
                    if (outputFile == false)
                    {
                        allMatchingSources.add(sourcePath[i]);
                    }
                }
            }
        }

        if (includeClassAndLibPaths)
        {
            // Unlike the source path array, this array is not null-checked, so getClassPathSources
            // must not return null.
            ProjectSource[] classPaths = getClassPathSources();
            for (int i = 0; i < classPaths.length; i++)
            {
                if ((classPaths[i] != null) && classPaths[i].containsPath(absolutePath))
                {
                    allMatchingSources.add(classPaths[i]);
                }
            }

            return allMatchingSources;
        }
        else
        {
            return allMatchingSources;
        }
    }

    @Override
    public final IPath[] getSourcePaths()
    {
        // Null entries are dropped, so the result may be shorter than the source array.
        ArrayList<IPath> paths = new ArrayList<IPath>(5);
        ProjectSource[] projectSource = getSourcePathSources();
        for (int i = 0; i < projectSource.length; i++)
        {
            if (projectSource[i] != null)
            {
                paths.add(projectSource[i].getPath());
            }
        }

        return paths.toArray(new IPath[0]);
    }
    
    public final void initializeCompilerProject(IFlexProject flexProject)
    {
        // Replaced on every call, so getConfigurator returns the one from the latest
        // initialization.
        configurator = new Configurator()
        {
            {
                // The library path setters read the configuration buffer (the native JS library
                // switch), which the compiler only builds when it applies the configuration.
                initializeConfiguration();
                try
                {
                    getConfigurationBuffer().setVar("exclude-native-js-libraries", Boolean.FALSE.toString(), null, -1); //$NON-NLS-1$
                }
                catch (ConfigurationException e)
                {
                }
            }
        };
        File[] files = toFiles(getSourcePaths());
        
        // With no source paths there is no resolver, and the configurator keeps its own default.
        IPathResolver pathResolver = getPathResolver();
        if (pathResolver != null)
            configurator.setConfigurationPathResolver(pathResolver);
        
        configurator.setSourcePath(Arrays.asList(files));
        // The served compiler model knows include-sources only for library (SWC) targets, so an
        // application's configurator is given none.
        Collection<File> includeSources = getIncludeSources();
        if (!includeSources.isEmpty())
            configurator.setIncludeSources(includeSources);
        
        // Linked maps keep class path order, so libraries reach the configurator in the order they
        // were declared.
        Map<File, File> internalLibraries = new LinkedHashMap<File, File>();
        Map<File, File> externalLibraries = new LinkedHashMap<File, File>();
        Map<File, File> rslLibraries = new LinkedHashMap<File, File>();
        
        for (ProjectSource projectSource : getClassPathSources())
        {
            // Map java.io.File object of libraries with their corresponding source folders.
            ICMClassPathEntry entry = projectSource.getEntry();
            File swcFile = entry.getResolvedPath().toFile();
            // Each SWC is refreshed before configuration, whatever its link type.
            CMFactoryInternal.getSwcManager().updateSwc(swcFile);
            IPath sourcePath = entry.getSourcePath();
            // Taken from the overridable hook, so subclasses can remap link types before libraries
            // are sorted.
            ICMClassPathEntry.LinkType linkType = getEffectiveLinkType(entry);
            
            switch (linkType)
            {
                case LINK_TYPE_INTERNAL:
                {
                    // A duplicate SWC file replaces the earlier source folder but keeps its first
                    // position.
                    internalLibraries.put(swcFile, sourcePath == null ? null : sourcePath.toFile());
                    break;
                }
                case LINK_TYPE_EXTERNAL:
                {
                    externalLibraries.put(swcFile, sourcePath == null ? null : sourcePath.toFile());
                    break;
                }
                
                case LINK_TYPE_RSL:
                case LINK_TYPE_CROSS_DOMAIN_RSL:
                {
                    // RSLs are added to the external library path below, and get a source
                    // folder attached after configuration.
                    rslLibraries.put(swcFile, sourcePath == null ? null : sourcePath.toFile());
                    break;
                }

                // Default link type entries are left out of every library path.
                default:
                    break;
            }
        }
        
        configurator.setLibraryPath(internalLibraries.keySet());
        List<File> externalLibraryPath = new ArrayList<File>(externalLibraries.keySet());
        externalLibraryPath.addAll(rslLibraries.keySet());
        configurator.setExternalLibraryPath(externalLibraryPath);
        configurator.reportMissingsLibraries(false);
        
        configurator.setFlex(true);
        
        IMXMLNamespaceMapping[] manifestPaths = getManifestPaths();
        
        configurator.setNamespaceMappings(Arrays.asList(manifestPaths));
        
        // Runs after all base settings, so subclass adjustments override them.
        configure(configurator);
        
        try
        {
            // Any failure while applying is swallowed, and source attachment below still runs.
            configurator.applyToProject(flexProject);
        }
        catch (Exception e)
        {
        
        }
        
        for (File swcFile : internalLibraries.keySet())
        {
            flexProject.attachInternalLibrarySourcePath(swcFile, internalLibraries.get(swcFile));
        }
        
        for (File swcFile : externalLibraries.keySet())
        {
            flexProject.attachExternalLibrarySourcePath(swcFile, externalLibraries.get(swcFile));
        }
        
        // RSL libraries are attached as external libraries.
        for (File swcFile : rslLibraries.keySet())
        {
            flexProject.attachExternalLibrarySourcePath(swcFile, rslLibraries.get(swcFile));
        }
    }
    
    protected IPathResolver getPathResolver()
    {
        // Resolve configuration paths relative to the first source path.
        
        IPath[] paths = getSourcePaths();
        
        // Resolution is relative to the first non-null source path.
        if (paths != null && paths.length > 0)
            return new ConfigurationPathResolver(paths[0].toFile().getAbsolutePath());
        
        return null;
    }
    
    /**
     * Hook for subclasses to adjust the configurator before it is applied.
     */
    protected void configure(Configurator configurator)
    {
    }
    
    /**
     * Get effective link type for a class path entry.
     *
     * @param classPathEntry ICMClassPathEntry.
     * @return Link type.
     */
    protected ICMClassPathEntry.LinkType getEffectiveLinkType(ICMClassPathEntry classPathEntry)
    {
        return classPathEntry.getLinkType();
    }
    
    /**
     * Retrieve the configurator created by the last compiler project initialization.
     * 
     * @return The configurator, or <code>null</code> if not yet initialized.
     */
    public Configurator getConfigurator()
    {
        return configurator;
    }
    
    /** {@inheritDoc} */
    @Override
    public final IPath[] getClassPaths()
    {
        ProjectSource[] cachedClassPaths = getClassPathSources();
        IPath[] paths = new IPath[cachedClassPaths.length];
        
        for (int i = 0; i < cachedClassPaths.length; i++)
        {
            // A null entry throws here, unlike getSourcePaths, which skips nulls.
            paths[i] = cachedClassPaths[i].getPath();
        }
        
        return paths;
    }
    
    //--------------------------------------------------------------------------
    //
    // Protected methods
    //
    //--------------------------------------------------------------------------
    
    /** Returns the project's source path sources. */
    protected abstract ProjectSource[] getSourcePathSources();
    
    /** Returns the project's class path sources. */
    protected abstract ProjectSource[] getClassPathSources();
    
    /** {@inheritDoc} */
    @Override
    public abstract boolean libraryPathDirectoryEntryContainsSWC(IPath path);
    
    /**
     * Handed to the configurator as the include sources.
     */
    protected abstract Collection<File> getIncludeSources();
}
