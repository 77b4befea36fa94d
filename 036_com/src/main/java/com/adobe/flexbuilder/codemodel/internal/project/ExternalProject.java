/*
 * Gives files that belong to no real project a compiler project to be parsed in.
 * registerExternalFile tells the workspace and search index about a file and then adds it to the
 * compiler project as an include source. unRegisterExternalFile removes the include before telling
 * the workspace the file is gone. createDocumentCompilationUnit names a parsed file by its
 * position under the library path's source paths. The nested specification answers project queries
 * with fixed values, except for a library path merged from a plain and an Apollo project and
 * manifest mappings read once from the default SDK's config file.
 */
package com.adobe.flexbuilder.codemodel.internal.project;

import org.apache.flex.compiler.filespecs.IFileSpecification;
import org.apache.flex.compiler.internal.projects.SourcePathManager;
import org.apache.flex.compiler.mxml.IMXMLNamespaceMapping;
import org.apache.flex.compiler.internal.mxml.MXMLNamespaceMapping;
import org.apache.flex.compiler.projects.IFlexProject;
import org.apache.flex.compiler.scopes.IFileScope;
import org.apache.flex.compiler.units.IInvisibleCompilationUnit;
import org.apache.flex.compiler.workspaces.IWorkspace;
import org.apache.flex.utils.FilenameNormalization;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.project.IExternalProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.XMLNamespaceManifestPath;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.IMutableApolloProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexConfigFile;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ExternalProject extends Project implements IExternalProject
{
    /**
     * Each instance builds its own specification, so the library path merge in
     * getExternalProjectLibraryPath runs again for every ExternalProject created.
     */
    public ExternalProject(IWorkspace w)
    {
        super(w, new ExternalProjectSpecification());
    }
    
    /**
     * The workspace and search index are notified before the include is added, so the compiler
     * project picks up the current file state.
     */
    public void registerExternalFile(IFileSpecification fileSpec)
    {
        IFlexProject project = getCompilerProject();
        
        //invalidate/fileChanged
        project.getWorkspace().fileChanged(fileSpec);
        CMFactoryInternal.getSearchIndexManager().fileAdded(fileSpec);

        try
        {
            // If this call is interrupted, the exception only reaches the assertion; with
            // assertions disabled the method returns normally and the file is not added as an
            // include.
            project.addIncludeSourceFile(new File(fileSpec.getPath()));
        }
        catch (InterruptedException e)
        {
            assert false : "Ugh.. This is probably a programmer error, unless there is no way to prevent eclipse from interrupting this operation:" + e.toString();
        }
        
    }
    
    /**
     * This runs in the reverse order of registerExternalFile: the include source is dropped first,
     * then the workspace is told the file was removed.
     */
    public void unRegisterExternalFile(IFileSpecification fileSpec)
    {
        IFlexProject project = getCompilerProject();
        
        try
        {
            project.removeIncludeSourceFile(new File(fileSpec.getPath()));
        } 
        catch (InterruptedException e)
        {
            assert false : "Ugh.. This is probably a programmer error, unless there is no way to prevent eclipse from interrupting this operation:" + e.toString();
        }
        
        //invalidate/fileRemoved
        project.getWorkspace().fileRemoved(fileSpec);
    }

    protected IInvisibleCompilationUnit createDocumentCompilationUnit(String rootSourceFileName)
    {
        // Create an invisible compilation unit for parsing purposes.
        // Use one of our class path entries to help apply source-path-based
        // computations like QName.
        File rootSourceFile = new File(rootSourceFileName);
        // Stays null until some class path source yields a name; null is what selects the
        // base-name fallback below.
        String qname = null;
        ExternalProjectSpecification specification = (ExternalProjectSpecification)getSpecification();
        ProjectSource[] sources = specification.getClassPathSources();
        for (int i = 0; i < sources.length; i++)
        {
            // Entries without a source path cannot be an ancestor of the file and are skipped.
            IPath sourcePath = sources[i].getEntry().getSourcePath();
            if (sourcePath != null)
            {
                File ancestor = sourcePath.toFile();
                // A null result means this source path gives no name for the file, so the loop
                // tries the next entry.
                qname = SourcePathManager.computeQName(ancestor, rootSourceFile);
                
                if (qname != null)
                {
                    // Currently just using the first successful QName, in case
                    // multiple class path sources could give different answers. 
                    break;
                }
            }
        }
        if (qname == null)
        {
            // Example: for /tmp/Widget.mxml with no source path above it, the qualified name
            // becomes "Widget".
            qname = FilenameUtils.getBaseName(rootSourceFileName);
        }

        // This project is passed along with the derived name to the invisible unit the compiler
        // project creates.
        return getCompilerProject().createInvisibleCompilationUnit(rootSourceFileName, this, qname);
    }
    
    private static final class ExternalProjectSpecification extends BaseProjectSpecification
    {
        /** The external project has no source path sources. */
        private static ProjectSource[] EMPTY_PROJECT_SOURCE_ARRAY = new ProjectSource[0];
        
        /**
         * The manifest paths will be an array of IMXMLNamespaceMapping[0] unless we are able to successfully read the default Flex SDK's
         * config file in the static block below.
         */
        private static IMXMLNamespaceMapping[] MANIFEST_MAPPING_ARRAY = new IMXMLNamespaceMapping[0];

        /**
         * Performs any manifest locating logic at class-load-time so that it doesn't have to be done eagerly with every instance of ProjectSpecification.
         */
        static
        {
            // Runs once, when the class is loaded; with no default SDK or no config file,
            // MANIFEST_MAPPING_ARRAY stays the empty array.
            IFlexSDK defaultFlexSDK =  FlexProjectCore.getDefault().getFlexSDKPreferences().getDefaultFlexSDK();
            if(defaultFlexSDK != null)
            {
                File configFile = defaultFlexSDK.getFlexConfigFile();
                if (configFile != null)
                {
                	List<IMXMLNamespaceMapping> namespaceMapping = new ArrayList<IMXMLNamespaceMapping>();
                    FlexConfigFile config = new FlexConfigFile (new Path (configFile.getAbsolutePath()), false);
                    XMLNamespaceManifestPath[] manifestPaths = config.getManifestPaths ();
                    for (int i = 0; i < manifestPaths.length; i++)
                    {
                        // Each manifest path is made absolute and normalized before it is paired
                        // with its XML namespace.
                        String manifestFileName = FilenameNormalization.normalize(manifestPaths[i].getManifestPath().makeAbsolute ().toOSString ());
                        namespaceMapping.add(new MXMLNamespaceMapping(manifestPaths[i].getXmlNamespace(), manifestFileName));
                    }
                    // The shared array is replaced only after every manifest path has been read.
                    MANIFEST_MAPPING_ARRAY = namespaceMapping.toArray(new IMXMLNamespaceMapping[namespaceMapping.size()]);
                }
            }
        }

        /**
         * Merged library path built in the constructor; getClassPathSources returns this same
         * array.
         */
        private final ProjectSource[] libraryPath;

        /**
         * Plain-project entries come first, in order, followed by Apollo entries whose getValue()
         * was not already seen. Example: plain values [A, B] and Apollo values [B, C, C] give
         * sources A, B, C.
         */
        private static ProjectSource[] getExternalProjectLibraryPath()
        {
            // Library path of a plain Flex project with no server.
            IMutableFlexProjectSettings settings = FlexProjectManager.createFlexProjectDescription("<external>", null, false, FlexServerType.NO_SERVER);
            IClassPathEntry[] libraryPath = settings.computeToolingLibraryPath();
            
            // Library path of an AIR project, merged with the one above.
            IMutableApolloProjectSettings settings_air = ApolloProjectCore.createApolloSettings("<external_air>", null, FlexServerType.NO_SERVER);
            IClassPathEntry[] libraryPath_air = settings_air.computeToolingLibraryPath();
            Collection<ProjectSource> source = new ArrayList<ProjectSource>();
            
            // Holds the getValue() strings already added; it is the only basis for deduplication,
            // so entries are never compared by resolved path.
            Set<String> values = new HashSet<String>();
            
            // AIR entries whose value is already present are skipped.
            for(IClassPathEntry entry : libraryPath)
            {
                CMClassPathEntry cmEntry = new CMClassPathEntry(entry);
                source.add(new ProjectSource(ProjectSource.ProjectSourceKind.TYPE_LIBRARY, cmEntry.getResolvedPath(), cmEntry));
                // Plain entries are not checked against the set, so duplicates inside the plain
                // list are all kept.
                values.add(entry.getValue());
            }
            
            for(IClassPathEntry entry : libraryPath_air)
            {
                if(!values.contains(entry.getValue()))
                {
                    CMClassPathEntry cmEntry = new CMClassPathEntry(entry);
                    source.add(new ProjectSource(ProjectSource.ProjectSourceKind.TYPE_LIBRARY, cmEntry.getResolvedPath(), cmEntry));
                    // Recording Apollo values too drops repeats within the Apollo list itself.
                    values.add(entry.getValue());
                }
            }
            
            return source.toArray(new ProjectSource[0]);
        }
        
        public ExternalProjectSpecification()
        {
            libraryPath = getExternalProjectLibraryPath();
        }
        
        /**
         * createDocumentCompilationUnit scans these sources for source paths when it derives a
         * qualified name.
         */
        public ProjectSource[] getClassPathSources()
        {
            return libraryPath;
        }
        
        protected ProjectSource[] getSourcePathSources()
        {
            return EMPTY_PROJECT_SOURCE_ARRAY;
        }
        
        public boolean isProjectKind(IProjectSpecification.ProjectKind kind)
        {
            if (kind == IProjectSpecification.ProjectKind.EXTERNAL_PROJECT)
                return true;
            return false;
        }
        
    	/**
    	 * Empty even though getClassPathSources returns the merged library path.
    	 */
    	public Set<ICMClassPathEntry> getClassPathEntries()
    	{
    		return Collections.emptySet();
    	}

        public IPath[] getReferencingProjects(IFileScope context)
        {
            return new IPath[0];
        }
        
        /**
         * This overloads rather than overrides Object.equals, so it is used only when the
         * argument's static type is IProjectSpecification; it is true only for this exact
         * instance.
         */
        public boolean equals(IProjectSpecification projectSpec)
        {
            // There should only be a single instance of this specification.
            assert (projectSpec == this || !(projectSpec instanceof ExternalProjectSpecification)) : "There should only every be a single instance of ExternalProjectSpecification";
            if (projectSpec == this)
                return true;
            return false;
        }
        
    	public String getApplicationRootName()
    	{
    		return "";
    	}
        
        @Override
		public IPath getPath()
        {
        	// Every instance reports the same fixed path.
        	return new Path("external/project");  
        }
        
        @Override
		public String getProjectName()
        {
            return "External Project";
        }
        
		/**
		 * No path is ever treated as lying inside an output folder.
		 */
		public boolean isInOutputFolder(IPath path)
        {
        	return false;
        }
        
    	public boolean isOutputFile(IPath path)
    	{
    		return false;
    	}
    	
    	public MXMLVersion getMXMLVersion()
        {
    		return MXMLVersion.CURRENT;
        }
        
    	/**
    	 * Callers receive the shared static array itself, not a copy.
    	 */
    	public IMXMLNamespaceMapping[] getManifestPaths()
    	{
            return MANIFEST_MAPPING_ARRAY;
    	}
        
        @Override
    	public boolean libraryPathDirectoryEntryContainsSWC(IPath swc)
    	{
    	    return false;
    	}
        
    	public File getASDocBundleForSWC(String swcFileName)
    	{
    		return null;
    	}
        
		/**
		 * RSL and cross-domain RSL entries are reported as external links; every other link type
		 * is returned unchanged.
		 */
		protected ICMClassPathEntry.LinkType getEffectiveLinkType(ICMClassPathEntry entry)
		{
			switch (entry.getLinkType())
			{
				case LINK_TYPE_RSL:
				case LINK_TYPE_CROSS_DOMAIN_RSL:
					return ICMClassPathEntry.LinkType.LINK_TYPE_EXTERNAL;

				default:
					return entry.getLinkType();
			}
		}
		
		/**
		 * Include files added by registerExternalFile go straight to the compiler project and are
		 * not listed here.
		 */
		public Collection<File> getIncludeSources()
		{
		    return Collections.emptyList();
		}
    }
}
