package com.adobe.flexbuilder.project.fxp;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectDescriptionFile;
import com.adobe.flexbuilder.project.internal.FlexLibraryProjectDescriptionFile;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.internal.FlexProjectDescriptionFile;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.internal.io.ByteReader;
import com.adobe.internal.io.ByteWriter;
import com.adobe.internal.io.LazyRandomAccessFileByteReader;
import com.adobe.internal.io.RandomAccessFileByteWriter;
import com.adobe.internal.ucf.UCFContainer;
import com.adobe.internal.ucf.UCFException;
import com.adobe.internal.ucf.UCFFile;
import com.adobe.internal.ucf.UCFInvalidParameterException;
import com.adobe.internal.ucf.UCFInvalidStateException;
import com.adobe.internal.ucf.UCFOpenOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * An instance of this class can be used to generate an FXP file.
 */
public class FXP
{

    public interface IPropertyCache
    {
        Boolean getBooleanPropertyValue( String key );
    }

    /**
     * Main constructor for this class.
     * 
     * @param mainProject represents the ActionScript/Flex project which is
     *                    being exported.
     * @param outputPath represents the non-empty location where the fxp file
     *                   should be placed.
     * @throws IOException
     * @throws UCFException
     */
    public FXP( IActionScriptProject mainProject, String outputPath)
    throws IOException, UCFException
    {
        // The default cache answers false for every key, so buildFXP always overrides the
        // pure-Catalyst flag with false rather than leaving FXPProperties' own value.
        this( mainProject, outputPath, new IPropertyCache() {

            public Boolean getBooleanPropertyValue( String key )
            {
                return false;
            }           
        } );
    }
    
    public FXP( IActionScriptProject mainProject, String outputPath, IPropertyCache propertyHelper )
    throws IOException, UCFException
    {
    	// The three-argument constructor delegates with full dependency packaging on, output
    	// excluded and path variables left unresolved. Only then is the property helper stored,
    	// because the private constructor never sets it.
    	this( mainProject, outputPath, new HashMap<File, FXP>(), true, false, false );
        this.propertyHelper = propertyHelper;
    }
    
    /**
     * Utility constructor
     * 
     * @param project
     * @param outputPath
     * @param fxpDependencies
     * @param includeProjectDependencies
     * @param includeOutput
     * @param resolvePathVariables indicates that any files included which are
     *                             referenced via a path variable should also
     *                             be copied in to the FXP.
     * @throws IOException
     * @throws UCFException
     */
    private FXP( IActionScriptProject project,
                 String outputPath,
                 Map<File, FXP> fxpDependencies,
                 boolean includeProjectDependencies,
                 boolean includeOutput,
                 boolean resolvePathVariables )
            throws IOException, UCFException
    {
        // The output path must be non-blank. Assertions are often off, so callers should check
        // this themselves.
        assert outputPath != null && outputPath.trim().length() > 0;
        try
        {
            fParentProject = project;
            fProtectedEntries = new LinkedHashMap<IClassPathEntry, IPath>();
            fGarbageFiles = new ArrayList<File>();

            fLinkedFiles = new LinkedHashMap<File, File>();
            fEclipseLinkedFiles = new LinkedHashMap<IPath, IPath>();            
            fOutputPath = outputPath;
            fIncludeProjectDependencies = includeProjectDependencies;
            fIncludeOutput = includeOutput;
            fProject = project;
            
            // The workspace UUID is read from plugin preferences once, at construction.
            fWorkspaceUUID = FlexProjectCore.getDefault().getPluginPreferences().getString( "workspaceFXPUUID" );

            fFXPDependencies = fxpDependencies;
            fResolvePathVariables = resolvePathVariables;
        }
        catch( Exception e )
        {
            e.printStackTrace();
            GlobalLog.log( e.getMessage(), e );
            if( fContainer != null )
                fContainer.close();
        }
    }

    /**
     * This function takes all of the flex project's files and builds an FXP
     * from the ucf container. Additional files are included that were not
     * directly in the flex project. 1) All of the files that were linked to
     * things outside the project directly. (These should be pointed to the
     * copied files in the linked-folder) 2) Any Eclipse linked files (This is
     * for when there was a linkedFolder created in the FXP already) 3)
     * Necessary .actionScriptProperties. Also, there are a number of hardcoded
     * ignored files and one special file to add ".fxpProperties, the FXP
     * properties file..
     * 
     * @throws Exception
     */
    public void buildFXP( IProgressMonitor monitor )
            throws Exception
    {
        try
        {
            // add all the files to the FXP which are in the flex project's
            // directory
            if( monitor == null )
                monitor = new NullProgressMonitor();

            final UCFOpenOptions openOptions = new UCFOpenOptions();
            // The container is created for each build, so buildFXP must be called before writeFXP.
            fContainer = new UCFContainer( openOptions, "application/vnd.adobe.fxp" );

            final File newSWCFolder = new File(fProject.getProject().getLocation().toOSString()  + "/linked-swc/");
            final File newSRCFolder = new File(fProject.getProject().getLocation().toOSString()  + "/linked-src/");

            // These flags must be captured before any copying, because packageSourceContainers and
            // packageLibraryPath create these folders, and cleanUp uses the flags to decide
            // whether to delete them.
            if( newSWCFolder.exists() )
                fLinkedSWCExisted = true;
                
            if( newSRCFolder.exists() )
                fLinkedSrcExisted = true;

            // Linked resources are packaged before source containers because
            // packageSourceContainers skips any folder whose location is already a value in
            // fEclipseLinkedFiles.
            if( fIncludeProjectDependencies )
            {
                packageEclipseLinkedFiles( monitor );

                packageSourceContainers( monitor );
                packageLibraryPath( monitor );
            }
            
            // Let the contributors package their additional resources.
            packageAdditionalResources( );

            // The settings files are added before the directory walk. The walk skips these names
            // through isFXPSpecialFile, so the modified temporary copies are the ones that end up
            // in the container.
            packageSettingsFiles( monitor );

            final File dir = fProject.getProject().getLocation().toFile();
            // The walk runs after the copying steps above, so the freshly copied linked-src and
            // linked-swc folders inside the project are included in the container.
            addFilesInDirectory( dir, dir.getAbsolutePath(), fContainer, new SubProgressMonitor( monitor, dir.list().length ) );

            final FXPProperties properties = FXPProperties.getFXPProperties( this );
            
            if( propertyHelper != null )
            {
                Boolean cached = propertyHelper.getBooleanPropertyValue( "pureCatalystProject" );
                if( cached != null )
                    properties.setIsPureCatalystProject( cached );
            }
            
            properties.writeToDisk();
            fFXPProperties = properties;

            // .fxpProperties is written to disk and added last, after FXPProperties has read the
            // finished state of this FXP, such as its linked-file maps.
            addFile( properties.getFile(), fProject.getProject().getLocation().toOSString(), false, fContainer, new SubProgressMonitor( monitor, 1 ) );
        }
        finally
        {
            // This runs in finally so the static counter and name list are updated even when
            // packaging throws. cleanUp decrements the counter, so every buildFXP needs a matching
            // writeFXP or cleanUp to keep the count balanced.
            fNumProjectsAdded++;
            fProjectsAdded.add( fProject.getProject().getName() );
        }
    }


	private void packageSettingsFiles(IProgressMonitor monitor) {
		// Copy the project settings files to the FXP container.
        // These files are not traditional files that would be linked to via
        // the settings but are still necessary to be added.
        try
		{
        	File asProperties = null;
        	File flexProperties = null;
        	if (fProject instanceof IFlexProject) {
        		IMutableFlexProjectSettings newFlexSettings = ProjectExportUtility.modifyFlexProjectSettings( 
        				(IFlexProject) fProject, shouldIncludeServerSettings, monitor );
        		asProperties = newFlexSettings.getTemporaryActionScriptPropertiesFile();
        		flexProperties = newFlexSettings.getTemporaryFlexPropertiesFile();
				
			}
        	else {
        	    	
        		asProperties = fProject.getProjectSettings().getTemporaryActionScriptPropertiesFile();
        	}
			

        	// Temporary settings files are included only if they were actually written to disk.
        	if (asProperties != null && asProperties.exists()) {
                String pathPrefix = "";
                // The prefix ends two characters before the last dot, so addFile, which skips one
                // more character, keeps the dot and the char before it. For "/tmp/x/.project" the
                // prefix is "/tmp/x" and the container path is "/.project" minus its first slash,
                // so ".project". This assumes a file name that starts with a dot.
                int nameStart = asProperties.getAbsolutePath().lastIndexOf(".");
                if(nameStart > -1)
                    pathPrefix = asProperties.getAbsolutePath().substring(0, nameStart - 1);

                addFile( asProperties, pathPrefix, false, fContainer, new SubProgressMonitor( monitor, 1 ) );
            }
            
        	if (flexProperties != null && flexProperties.exists()) {
        		String pathPrefix = "";
        		int nameStart = flexProperties.getAbsolutePath().lastIndexOf(".");
        		if(nameStart > -1)
        			pathPrefix = flexProperties.getAbsolutePath().substring(0, nameStart - 1);
        		
        		addFile( flexProperties, pathPrefix, false, fContainer, new SubProgressMonitor( monitor, 1 ) );
        	}
        	
            // A library description file is added from the project folder as it is, without a
            // modified copy.
            IFile flexLibProperties = fProject.getProject().getFile( FlexLibraryProjectDescriptionFile.PROJECT_DESCRIPTION_FILE );
            
            if( flexLibProperties != null && flexLibProperties.exists())
            {
            	addFile( flexLibProperties.getLocation().toFile(), fProject.getProject().getLocation().toOSString(), false, fContainer, new SubProgressMonitor( monitor, 1 ) );
            }
            	
            // This returns a modified copy of the project description, or null, in which case no
            // .project file is added.
            File dotProject = ProjectExportUtility.modifyProjectDescription( fProject.getProject() );
            if (dotProject != null) {
                String pathPrefix = "";
                int nameStart = dotProject.getAbsolutePath().lastIndexOf(".");
                if(nameStart > -1)
                    pathPrefix = dotProject.getAbsolutePath().substring(0, nameStart - 1);

                addFile( dotProject, pathPrefix, false, fContainer, new SubProgressMonitor( monitor, 1 ) );
            }
		}
		catch( CoreException e )
		{
			GlobalLog.log( e.getMessage(), e );
		}
	}

    private void packageEclipseLinkedFiles( IProgressMonitor monitor ) 
    {
        try
        {
            IResource[] linkedResources = getEclipseLinkedResources( fProject.getProject().members() );
            addFiles( linkedResources, true );
        }
        catch( CoreException ce )
        {
            GlobalLog.log( ce.getMessage(), ce );
        }
    }
    
    /**
     * Package up the source container directories. Source containers inside
     * the project directory only get a placeholder entry. Otherwise, the
     * source containers are copied into the linked-src folder of the project.
     * 
     * @param monitor - the progress monitor
     * @throws Exception
     */
    private void packageSourceContainers( IProgressMonitor monitor )
            throws Exception
    {
        // Find the source folders which need to be copied in to the output FXP
        // file.
        IContainer[] sourceContainers = fProject.getSourceContainers();
        
        for( int i = 0; i < sourceContainers.length; i++ ) 
        {
            if( sourceContainers[ i ].exists() && ( fResolvePathVariables || !FXPUtility.isPathVariable( sourceContainers[ i ] ) ) )
            {
                // if it is internal, no need to copy
                if( !fProject.getProject().getLocation().isPrefixOf( sourceContainers[ i ].getLocation() ) )
                {
                    IContainer externalContainer = sourceContainers[ i ];
                    final File originalDir = externalContainer.getLocation().toFile();
    
                    // A directory already copied or recorded as a placeholder is copied only once,
                    // even if several source containers point at it.
                    if( fLinkedFiles.get( originalDir ) == null )
                    {
                        if( !fEclipseLinkedFiles.values().contains( new Path( originalDir.getAbsolutePath() ) ) )
                        {
                            if( originalDir.exists() )
                            {
                                // The copy gets the first free name: for a folder "lib", the
                                // candidates are linked-src/lib, then lib1, lib2 and so on.
                                File newDir = new File( fProject.getProject().getLocation().toOSString() + "/linked-src/" + originalDir.getName() );
                                int num = 1;
                                while( newDir.exists() )
                                {
                                    newDir = new File( fProject.getProject().getLocation().toOSString() + "/linked-src/" + originalDir.getName() + num );
                                    num++;
                                }
                                copyFiles( originalDir, newDir );
                                fLinkedFiles.put( originalDir, newDir );
                                // The copy exists only so the directory walk can add it, and it is
                                // deleted in cleanUp.
                                fGarbageFiles.add( newDir );
                            }
                        }
                    }
                }
                else
                {
                    final File placeHolder = sourceContainers[i].getLocation().toFile();
                    // An internal source folder maps to itself, which records it as linked without
                    // copying anything.
                    fLinkedFiles.put( placeHolder, placeHolder );
                }
            }
        }
    }

    private void packageLibraryPath( IProgressMonitor monitor )
            throws Exception
    {
        IClassPathEntry[] libPath = fProject.getProjectSettings().getLibraryPath();
    	
        for( int i = 0; i < libPath.length; i++ ) 
        {
            IClassPathEntry entry = libPath[i];
            
            if( entry.getKind() == IClassPathEntry.KIND_FLEX_SDK )
            {
                // This relative placeholder file is never created on disk. It only marks in
                // fLinkedFiles that an entry of this kind was present. Every such entry reuses the
                // same key.
                final File sdkPlaceHolder = new File("sdkPlaceHolder"); 
                fLinkedFiles.put( sdkPlaceHolder, sdkPlaceHolder );
                continue;
            }          
            
            if( !fResolvePathVariables && FXPUtility.isPathVariable( entry ) )
            {
                // skip path variables
                continue;
            }

            // Entries already inside the project folder become self-mapped placeholders, whatever
            // their kind.
            if( entry.getLinkablePath() != null && entry.getLinkablePath().toFile() != null
                    && fProject.getProject().getLocation().isPrefixOf( entry.getLinkablePath() ) )
            {
               // if it is internal already in project folder, add placeholder
                final File placeHolder = entry.getLinkablePath().toFile();
                fLinkedFiles.put( placeHolder, placeHolder );
            }
            else if( entry.getKind() == IClassPathEntry.KIND_PATH )
            {
                boolean copied = false;
                File originalDir = null;
                File newDir = null;
                if( entry.getLinkablePath() != null
                        && !fProject.getProject().getLocation().isPrefixOf(
                            entry.getLinkablePath() ) )
                {
                    // An entry under the server root is recorded with a variable path instead of
                    // being copied into linked-swc.
                    if(!makeProtectedEntry(entry)) {
	                    originalDir = entry.getLinkablePath().toFile();
	                    if( originalDir.exists() )
	                    {
	                        newDir = new File( fProject.getProject().getLocation().toOSString()
	                                + "/linked-swc/" + originalDir.getName() );
	                        int num = 1;
	                        while( newDir.exists() )
	                        {
	                            newDir = new File( fProject.getProject().getLocation().toOSString()
	                                    + "/linked-swc/" + originalDir.getName() + num );
	                            num++;
	                        }
	
	                        // copySWCDir copies only the top-level .swc files of the directory.
	                        copySWCDir( originalDir, newDir );
	                        copied = true;
	
	                        fGarbageFiles.add( newDir );
	                    }
	                }
                }
                else
                {
                    // This branch is also reached for a null linkable path, so getLinkablePath
                    // must be non-null here. Internal folders were already handled above, and
                    // nothing is recorded because copied stays false.
                    originalDir = entry.getLinkablePath().toFile();
                    newDir = originalDir;
                }

                if( copied )
                {
                    fLinkedFiles.put( originalDir, newDir );
                }
            }
            else if( entry.getKind() == IClassPathEntry.KIND_LIBRARY_FILE )
            {
                // if it is a flex library project export it and at the end of 
                // the project export, and delete all the file
                if( entry.getFlexLibraryProject() != null )
                {
                    IFlexLibraryProject libProject = entry.getFlexLibraryProject();
                    // if it is already added then skip.
                    if( !fProjectsAdded.contains( libProject.getProject().getName() ) )
                    {
                        final String projectName = libProject.getProject().getName();
                        File projectFile = libProject.getProject().getLocation().toFile();
                        if( !fLinkedFiles.containsKey( projectFile ) )
                        {
                           // DUMMY_FILE is stored before the nested build starts, so a reentrant
                           // visit to the same library during that build sees the key and does not
                           // start a second export.
                           fLinkedFiles.put( projectFile, DUMMY_FILE );
                           String filePath = fProject.getProject().getLocation().addTrailingSeparator().toOSString() + projectName + ".fxpl";
                           // The nested FXP shares this fFXPDependencies map and the include and
                           // resolve flags, but always passes includeOutput as false. Its .fxpl is
                           // written inside this project's folder, so the later directory walk
                           // also picks it up.
                           FXP libProjectFXP = new FXP( libProject, filePath, fFXPDependencies, fIncludeProjectDependencies, false, fResolvePathVariables );
                           libProjectFXP.setParentProject(fProject);
                           libProjectFXP.buildFXP( monitor );
                           // writeFXP on the child runs its cleanUp, which decrements the shared
                           // static counter. The child's .fxpl file itself is deleted only through
                           // this FXP's garbage list, after this container has been saved.
                           File fxpFile = libProjectFXP.writeFXP( monitor );
                           fLinkedFiles.put( projectFile, fxpFile );
                           fFXPDependencies.put( fxpFile, libProjectFXP );
                           fGarbageFiles.add( fxpFile );
                        }
                    }
                }
                else
                { 
                    File swc = entry.getLinkablePath().toFile();
                    // swc outside the project folder gets copied into linked-swc
                    if( entry.getKind() != IClassPathEntry.KIND_FLEX_SDK )
                    {
                    	if(!makeProtectedEntry(entry)) 
                    	{		
                    		File newSWC = new File( fProject.getProject().getLocation().toOSString()
                                                        + "/linked-swc/" + swc.getName() );
                    		int num = 1;
                    		while( newSWC.exists() )
                    		{
                    			// On a name clash the SWC goes into a numbered subfolder, keeping
                    			// the file name. For "a.swc" that is linked-swc/a.swc1/a.swc, then
                    			// linked-swc/a.swc2/a.swc.
                    			String swcFolder = swc.getName() + num;
                                newSWC = new File(fProject.getProject().getLocation().toOSString() + "/linked-swc/" + swcFolder + File.separator + swc.getName());
                                num++;
                    		}

                    		copyFiles( swc, newSWC );
                    		fLinkedFiles.put( swc, newSWC );
    
                    		fGarbageFiles.add( newSWC );
                    	}
                    }                    
                }
            }
        }
    }
    
    /**
     * If the given entry has as it's linkablePath a path which is under the location of
     * the server root setting, the entry is recorded in FXP#fProtectedEntries with
     * the server root replaced by the server root variable.
     * @param entry
     * @return true if the entry was recorded as protected
     */
    private boolean makeProtectedEntry (IClassPathEntry entry) {
    	if(hasServerPathPrefix(entry.getLinkablePath()))
    	{
    		// Both casts rely on hasServerPathPrefix having returned true, which happens only for
    		// IFlexProjectSettings.
    		String serverRoot = ProjectExportUtility.getServerRoot((IFlexProjectSettings) fProject.getProjectSettings());
    		String variablePrefix = ProjectExportUtility.getFlexServerRootVar((IFlexProjectSettings) fProject.getProjectSettings());
    		// The replacement is a plain substring replacement of the server root text. Every
    		// occurrence in the path is replaced, not only the leading one.
    		IPath variablePath = 
    			new Path(entry.getLinkablePath().toString().replace(serverRoot, variablePrefix));
    		
    		fProtectedEntries.put(entry, variablePath);
    		return true;
    	}
    	
    	return false;
    }
    
    /**
     * Checks to see if the path given starts with the server root path of the
     * project settings.
     * @param file path of the library path entity
     * @return true if the path lies under the server root
     */
    private boolean hasServerPathPrefix(IPath file) {
    	
    	boolean hasPrefix = false;
    	IActionScriptProjectSettings settings = fProject.getProjectSettings();
    	if (settings instanceof IFlexProjectSettings) {
	    	IPath serverRoot = ((IFlexProjectSettings)settings).getServerRoot();
	    	hasPrefix = (serverRoot != null && serverRoot.isPrefixOf(file));
     	}
    	
    	return hasPrefix;
    }

    /**
     * Get the aggregate list of resources from all of the members of the
     * resource that are files and linked (according to Eclipse).
     * 
     * @param members to check
     * @return an array of all of the linked files
     */
    private IResource[] getEclipseLinkedResources( IResource[] members )
    {
        assert fProject != null;

        List<IResource> linkedResources = new ArrayList<IResource>();
        try
        {
            for( int i = 0; i < members.length; i++ )
            {
                IResource member = members[ i ];
                
                // Contributors can veto a resource. A vetoed container is neither recorded nor
                // searched further.
                if(!shouldPackage(getProject(), members[i]))
                {
                	continue;
                }
                    
                if( member.isLinked() && member.getLocation() != null )
                {
                    // path variables are only included when they are to be resolved
                    if( fResolvePathVariables || !FXPUtility.isPathVariable( member ) )
                    {
                    	linkedResources.add( member );
                    }
                }

                // And do this for every member with resource as a container
                if( member instanceof IContainer )
                {
                    // The recursion descends through every container, linked or not, so linked
                    // resources nested deep in the tree are also found.
                    linkedResources.addAll( Arrays.asList( getEclipseLinkedResources( ( ( IContainer )member ).members() ) ) );
                }
            }
        }
        catch( CoreException ce )
        {
            GlobalLog.log( ce.getMessage(), ce );
        }

        return linkedResources.toArray( new IResource[ 0 ] );
    }

    /**
     * Add the given resources' files to fContainer. This method is different
     * from simply "addFile" because here we have external knowledge about the
     * file's "linked" relationships.
     * 
     * @param resources must exist and should be linked resources (otherwise, a
     *                  true directory should be used)
     * @param recordContainers do we want to record the containers in the
     *                         fEclipseLinkedFiles hash map
     */
    private void addFiles( IResource[] resources, boolean recordContainers )
    {
        ByteReader byteReader = null;
        boolean fileWritten = false;
        
        List<IContainer> srcContainers = Arrays.asList( fProject.getSourceContainers() );
        
        try
        {
            for( int i = 0; i < resources.length; i++ )
            {
                IResource nextResource = resources[ i ];
 
                if( shouldIncludeFile(nextResource.getLocation().toFile() )) 
                {
                    IPath externalLocation = nextResource.getLocation();
                    IPath internalLocation = nextResource.getFullPath();
        
                    assert nextResource.exists();
        
                    if( externalLocation.toFile().exists() )
                    {
                        // Get the location of where we want to place the file
                        // inside the container.
                        if( nextResource instanceof IFile )
                        {
                            fileWritten = false;

                            // The first segment of the full path is the project name. Dropping it
                            // makes the container path relative to the project root.
                            String ucfPath = internalLocation.removeFirstSegments( 1 ).toString();
    
                            UCFFile ucfFile = new UCFFile( fContainer, ucfPath );
                            byteReader = new LazyRandomAccessFileByteReader( externalLocation.toFile() );
                            // The reader is handed over to the container for lazy reading.
                            // fileWritten marks that handover, so the finally block closes only a
                            // reader that was never handed over.
                            ucfFile.setDataCompressed( byteReader );
                            fContainer.addFile( ucfFile );
    
                            fileWritten = true;
                        }
                        else if( nextResource instanceof IContainer )
                        {
                            // Source containers are not expanded here because
                            // packageSourceContainers handles them separately.
                            if( !srcContainers.contains( nextResource ) )
                            {
                                // recursively add all of the containers //
                                addFiles( ( ( IContainer )nextResource ).members(), false );
                            }
                        }
        
                        if( recordContainers )
                        {
                            // add the folders into the fEclipseLinkedFiles map
                            // but not if they are source containers (we already
                            // put them in a special folder)
                            if( !srcContainers.contains( nextResource ) )
                                fEclipseLinkedFiles.put( new Path( File.separator + internalLocation.removeFirstSegments( 1 ).toString() ), externalLocation );
                        }
                    }
                }
            }
        }
        catch( CoreException ce )
        {
            GlobalLog.log( ce.getMessage(), ce );
        }
        catch( UCFInvalidParameterException ipe )
        {
            ipe.printStackTrace();
        }
        catch( UCFInvalidStateException ise )
        {
            ise.printStackTrace();
        }
        catch( IOException ioe )
        {
            ioe.printStackTrace();
        }
        finally
        {
            if( byteReader != null && !fileWritten )
            {
                try
                {
                    byteReader.close();
                }
                catch( IOException e )
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    private boolean shouldIncludeFile( File file )
    {
        boolean shouldInclude = true;

        IContainer outputContainer = fProject.getOutputContainer();
        
        String outputLocation = outputContainer.getLocation().toOSString();

        // The above is right for Eclipse linked containers..
        // This is only right if there is a path variable (place
        // holder).
        if( outputContainer.isLinked() && outputContainer.getRawLocation() != null )
        {
            outputLocation = outputContainer.getRawLocation().toOSString();
        }

        // Only the output folder itself is matched. Because the walk stops at it, its contents are
        // left out too.
        if( file.getAbsolutePath().equals( outputLocation ) && !( fIncludeOutput ) )
            shouldInclude = false;

        shouldInclude &= !isIgnoredFile( file );

        return shouldInclude;
    }

    private boolean isIgnoredFile( File file )
    {
        final String[] ignoredFiles = IFXPConstants.IGNORED_FILES;

        for( String filename : ignoredFiles )
            if( filename.equals( file.getName() ) )
                return true;
        
        return false;
    }

    private boolean isFolderHavingOnlyBannedDirectories( File[] files )
    {
        for( int i = 0; i < files.length; i++ )
        {
            if( !isIgnoredFile( files[ i ] ) )
                return false;
        }

        return true;
    }

    /**
     * addFilesInDirectory is a recursive method that walks the passed in
     * directory to all children. If the passed directory contains no
     * files/folders, empty folder emulation is added to the directory.
     * 
     * @param dir - the directory 
     * @param pathPrefix - the directory's location
     * @param container - the UCF container
     */
    private void addFilesInDirectory( File dir, String pathPrefix, UCFContainer container, IProgressMonitor monitor )
    {
        // Ensure we should include this file in the export
        if( !shouldIncludeFile( dir ) )
        {
            return;
        }

        try
        {
            File[] files = dir.listFiles();
            
            if( files != null )
            {
                boolean havingOnlyBannedDirectories = false;
                // A directory whose entries are all ignored names is treated like an empty one, so
                // that the folder still appears in the container.
                if( files.length != 0  )
                {
                    // Check if the directory contains ONLY banned directories
                    havingOnlyBannedDirectories = isFolderHavingOnlyBannedDirectories( files );
                }
                
                // Check if the directory is empty
                // Or all directories are banned not to add to the fxp
                if( files.length == 0 || havingOnlyBannedDirectories )
                {
                    // This is an empty directory that must be added.
                    File emptyDirFile = new File( dir, ".emptyDir" );
                    emptyDirFile.createNewFile();

                    // create .emptyDir placeholder byte representation
                    FileOutputStream stream = new FileOutputStream( emptyDirFile );
                    // The placeholder gets one byte of content, the value 5, so that it is not an
                    // empty file. It is stored without compression.
                    stream.write(5);
                    stream.close();

                    this.addFile( emptyDirFile, pathPrefix, true, container, new SubProgressMonitor( monitor, 1 ) );

                    // Since we have created this temp file, we need to delete it here, as no further clean up is expected for this one.
                    fGarbageFiles.add( emptyDirFile );
                }
                else
                {
                    for( int i = 0; i < files.length; i++ )
                    {
                        // The progress weight of a subdirectory is its direct child count.
                        // listFiles can return null for an unreadable directory.
                        int numFiles = ( files[ i ].isDirectory() ? files[ i ].listFiles().length : 1 );
                        this.addFilesInDirectory( files[ i ], pathPrefix, container, new SubProgressMonitor( monitor, numFiles ) );
                    }
                }
            }
            else
            {
                // Special FXP files are added manually elsewhere.
                if( !isFXPSpecialFile( dir ) )
                {
                    // Ensure that we should really add this file to the export
                    if( shouldIncludeFile( dir ) )
                    {
                        boolean compress = true;
                                        
                        this.addFile( dir, pathPrefix, compress, container, new SubProgressMonitor( monitor, 1 ) );
                    }
                }
            }
        }
        catch( Exception ise )
        {
            GlobalLog.log( ise.getMessage(), ise );
        }
    }

    private boolean isFXPSpecialFile( File file )
    {
        // Note: Every new FXP special file should also be added to buildFXP
        // or abbreviated.
        if( file.getName().equals( ".fxpProperties" ) || 
        	file.getName().equals( ".project" ) || 
        	file.getName().equals( ActionScriptProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.toString() ) ||
        	file.getName().equals( FlexProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.toString() ) ||
        	file.getName().equals( FlexLibraryProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.toString() ) )
            return true; 
        
        return false;
    }

    private void addFile( File file,
                          String pathPrefix,
                          boolean compress,
                          UCFContainer container,
                          IProgressMonitor monitor )
    {
        String ucfPath = null;
        
        try
        {
        	String filePath = file.getAbsolutePath();
        	// The container path comes from the unresolved path, while the data is read from the
        	// resolved target. The entry therefore keeps its place in the project tree but holds
        	// the contents of the linked file.
        	file = resolveLink(file);
            StringBuffer pathInUCF = new StringBuffer();
            
            // Build the path inside the container from the part of the file
            // path after pathPrefix, using '/' as separator
            for( int j = pathPrefix.length() + 1; j < filePath.length(); j++ )
            {
                char c = filePath.charAt( j );
                if( c == '\\' )
                    c = '/';
                pathInUCF.append( c );
            }

            ucfPath = pathInUCF.toString();

            assert !ucfPath.equals( "" );

            // "mimetype" is skipped because the UCF container writes its own entry under that name
            // from the type given at construction.
            if( !ucfPath.equals( "mimetype" ) )
            {
                UCFFile ucfFile = new UCFFile( container, ucfPath );
                // Only add the file if it is not already in the container.
                if( container.getFile( ucfPath ) == null )
                {
                	ByteReader byteReader = new LazyRandomAccessFileByteReader( file );
                	try
                	{
                		if( compress )
                			ucfFile.setDataCompressed( byteReader );
                		else
                			ucfFile.setDataUncompressed( byteReader );
                	}
                	catch( Exception e )
                	{
                		byteReader.close();
                	}
                	container.addFile( ucfFile );
                }
            }
        }
        catch( UCFInvalidParameterException ipe )
        {
            GlobalLog.log( ipe.getMessage()+" for file/dir: "+ucfPath , ipe );
        }
        catch( UCFInvalidStateException ise )
        {
            GlobalLog.log( ise.getMessage(), ise );
        }
        catch( IOException ioe )
        {
            GlobalLog.log( ioe.getMessage(), ioe );
        }
        monitor.worked( 1 );
            
    }

    /**
     * Write fContainer to the output path.
     * 
     * @return the written file
     */
    public File writeFXP( IProgressMonitor monitor )
    {        
        assert fOutputPath != null;
        
        if( monitor == null )
            monitor = new NullProgressMonitor();
        
        File output = null;
        
        try
        {
            // Get the File for the fxp file
            output = new File( fOutputPath );
            
            // If it exists, delete it!
            if( !output.isDirectory() )
                output.delete();        

            // Make the parent directories if they do not exist for the
            // filename.
            output.getParentFile().mkdirs();

            RandomAccessFile outFile = new RandomAccessFile( output, "rw" );
            final ByteWriter byteWriter = new RandomAccessFileByteWriter( outFile );
            // The container writes through this RandomAccessFile. The code never closes it
            // directly, only through fContainer.close().
            fContainer.save( byteWriter );
        }
        catch( UCFException ide )
        {
            ide.printStackTrace();
        }
        catch( IOException ioe )
        {
            ioe.printStackTrace();
        }
        finally
        {
            // Closing and cleanUp happen whether saving succeeded or not. Temporary copies are
            // deleted only after save has read them lazily.
            if( fContainer != null )
            {
                try
                {
                    fContainer.close();
                }
                catch( IOException e )
                {
                    e.printStackTrace();
                }
            }
            // If saving failed, fFXPFile still points at the output path, so check that the file
            // exists before using it.
            fFXPFile = output;

            cleanUp();
        }
        
        monitor.worked( 1 );
        
        notifyExportComplete();
        
        return output;
    }

    /**
     * Delete all of the placed copied directories because they are only needed
     * inside of the fxp file. Any files which need to be deleted are put in the
     * Garbage Files list.
     */
    public void cleanUp()
    {
        for( int i = 0; i < fGarbageFiles.size(); i++ )
        {
            File nextFile = fGarbageFiles.get( i );
            nextFile.delete();
        }
        fGarbageFiles.clear();

        fNumProjectsAdded--;
        
        assert fNumProjectsAdded >= 0;
        
        // The static project list is cleared only when the outermost export finishes, that is,
        // when the counter returns to zero. The counter is clamped at zero in case cleanUp ran
        // more often than buildFXP.
        if( fNumProjectsAdded <= 0 )
        {
            fProjectsAdded.clear();
            fNumProjectsAdded = 0;
        }
    
        // Only folders that this export created are removed. A linked-swc or linked-src folder
        // that existed before buildFXP is left in place, although copies added into it are still
        // deleted through fGarbageFiles.
        if( !fLinkedSWCExisted )
        	deleteDir( new File(fProject.getProject().getLocation().toOSString() + "/linked-swc/") );
    
        if( !fLinkedSrcExisted )
            deleteDir( new File(fProject.getProject().getLocation().toOSString() + "/linked-src/" ) );
       
            
        // Children are cleaned only while they still hold garbage. Their own cleanUp empties that
        // list, so a second pass over the same child does nothing.
        Iterator<FXP> fxpChildren = fFXPDependencies.values().iterator();
        while( fxpChildren.hasNext() )
        {
            FXP fxp = fxpChildren.next();
            if( fxp.needsCleaning() )
                fxp.cleanUp();
        }
    }

    /**
     * recursively delete the given directory
     * 
     * @param file
     */
    private void deleteDir( File file )
    {
        File[] children = file.listFiles();
        if( children != null )
        {
            for( int i = 0; i < children.length; i++ )
            {
                if( children[ i ] != null )
                {
                    if( children[ i ].isDirectory() )
                        deleteDir( children[ i ] );
    
                    children[ i ].delete();
                }
            }
        }
        
        file.delete();
    }

    public String getOutputPath()
    {
        return fOutputPath;
    }
    
    /*
     * Copies src file to dst file.
     * If the dst file does not exist, it is created
     */
    private void copyFiles( File in, File out )
            throws IOException
    {        
        if( !in.exists() )
        {
            // nothing to copy
        }
        else if( in.isDirectory() )
        {
            // The target is cleared and then recreated. delete fails on a directory that is not
            // empty, so existing contents may be merged into.
            out.delete();
            out.mkdirs();

            String[] children = in.list();
            for( int i = 0; i < children.length; i++ )
            {
                File inChild = new File( in, children[ i ] );
                File outChild = new File( out, children[ i ] );
                
                copyFiles( inChild, outChild );
            }
        }
        else
        {
            FileChannel inChannel = null;
            FileChannel outChannel = null;
            try
            {
                out.delete();
                out.getParentFile().mkdirs();
                out.createNewFile();

                inChannel = new FileInputStream( in ).getChannel();
                outChannel = new FileOutputStream( out ).getChannel();
                inChannel.transferTo( 0, inChannel.size(), outChannel );
            }
            catch( IOException ioe )
            {
                throw ioe;
            }
            finally
            {
                if( inChannel != null )
                    inChannel.close();
                if( outChannel != null )
                    outChannel.close();
            }

        }
    }

    private void copySWCDir( File in, File out )
            throws IOException
    {
        assert in.isDirectory();

        // The target directory is recreated and filled only with the .swc files. Subdirectories
        // and other files are left out.
        out.delete();
        out.mkdirs();

        String[] children = in.list();
        if( children != null )
        {
            for( int i = 0; i < children.length; i++ )
            {
                File inChild = new File( in, children[ i ] );
                File outChild = new File( out, children[ i ] );

                // Find the extension of the file
                String extension = null;
                // The name must be longer than four characters before an extension is looked for.
                // A dot at index 0 is not treated as an extension.
                if( outChild.getName().length() > 4 )
                {
                    int lastDot = outChild.getName().lastIndexOf('.');
                    if( lastDot > 0 )
                        extension = outChild.getName().substring( lastDot );
                }

                if( !inChild.isDirectory() && extension != null
                        && extension.equalsIgnoreCase( ".swc" ) )
                {
                    FileChannel inChannel = null;
                    FileChannel outChannel = null;
                    try
                    {
                        outChild.delete();
                        outChild.getParentFile().mkdirs();
                        outChild.createNewFile();

                        inChannel = new FileInputStream( inChild ).getChannel();
                        outChannel = new FileOutputStream( outChild ).getChannel();
                        inChannel.transferTo( 0, inChannel.size(), outChannel );
                    }
                    catch( IOException ioe )
                    {
                        throw ioe;
                    }
                    finally
                    {
                        if( inChannel != null )
                            inChannel.close();

                        if( outChannel != null )
                            outChannel.close();
                    }
                }
            }
        }
    }

    /**
     * Takes a path of a file and searches the workspace to see if it is a file
     * in the workspace which links to something outside. Should return the full
     * path of the linked file which it is linked to.
     * 
     * @param file
     * @return the resolved file
     */
    private File resolveLink( File file )
    {
        String fullPath = file.getAbsolutePath();
        
        // Only the first workspace file that maps to this location is used. Otherwise the path is
        // returned unchanged.
        IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocation( new Path( fullPath ) );
        if( files != null && files.length > 0 )
        {
            IPath location = files[ 0 ].getLocation();
            if( location != null )
                fullPath = location.toString();
        }
        // The path goes through Path so that workspace locations, which use '/', become platform
        // files.
        return ( new Path( fullPath ) ).toFile();
    }

    public void setParentProject( IActionScriptProject parent )
    {
        fParentProject = parent;
    }

    public IActionScriptProject getParentProject()
    {
        return fParentProject;
    }
    
    public IActionScriptProject getProject()
    {
        return this.fProject;
    }

    /**
     * A map from the original File handle to the location of those files
     * (including subdirectories) in the fxp file for linked directories.
     * 
     * @return Map<File, File> copied src file, new location
     */
    public Map<File, File> getLinkedFiles()
    {
        return fLinkedFiles;
    }
    
    public Map<IClassPathEntry, IPath> getProtectedEntries()
    {
    	return fProtectedEntries;
    }

    /**
     * Get the mapping of the eclipse linked virtual folders to their original
     * sources.
     */
    public Map<IPath, IPath> getEclipseLinkedFiles()
    {
        return fEclipseLinkedFiles;
    }

    /**
     * If fxpFile is a library of this file fxp file, it will return its project
     * UUID.
     */
    public String getLinkedProjectUUID( File fxpFile )
    {
        String projectUUID = null;
        // The map holds only libraries exported during buildFXP, keyed by their written .fxpl
        // file.
        FXP linkedFXP = fFXPDependencies.get( fxpFile );
        if( linkedFXP != null )
            projectUUID = linkedFXP.getProject().getProjectSettings().getProjectUUID();
        return projectUUID;
    }
    
    /**
     * The file location of the created FXP file.
     * 
     * @return File or null if one hasn't been written out
     */
    public File getFile()
    {
        return fFXPFile;
    }
    
    public String getWorkspaceUUID()
    {
        return fWorkspaceUUID;
    }
    
    public void setHasCompilationErrors( Boolean compiles )
    {
        fHasCompilationErrors = compiles;
    }
    
    public Boolean hasCompilationErrors()
    {
        return fHasCompilationErrors;
    }
    
    public FXPProperties getFXPProperties()
    {
        return fFXPProperties;
    }

    public boolean needsCleaning() {
    	// True while temporary files remain, that is, between buildFXP and cleanUp.
    	if(fGarbageFiles.size() > 0) {
    		return true;
    	}
    	
    	return false;
    }
    
    private static final String PATENT_MARKING = "AdobePatentID = \"B896\"";

    private IPropertyCache propertyHelper;

	private UCFContainer fContainer;

	private String fOutputPath;

	private boolean fIncludeProjectDependencies;

	private boolean fIncludeOutput;

	private boolean fResolvePathVariables;

	private IActionScriptProject fProject;

	private IActionScriptProject fParentProject;

	/** UUID associated with this workspace */
	private String fWorkspaceUUID;

	private Map<IPath, IPath> fEclipseLinkedFiles;

	private Map<File, File> fLinkedFiles;

	/** map of fxp library locations to the FXP object that made it */
	private Map<File, FXP> fFXPDependencies;

	/** Temporary files which must be cleaned up later */
	private List<File> fGarbageFiles;

	private Map<IClassPathEntry, IPath> fProtectedEntries;

	/** Does this FXP have compilation errors */
	private Boolean fHasCompilationErrors;

	/** The generated FXP file */
	private File fFXPFile;

	/** The properties for the generated FXP file */
	private FXPProperties fFXPProperties;

	/** Total projects which have been added to an FXP project */
	private static int fNumProjectsAdded = 0;

	/**
	 * Helps to record all of the projects which have already been added so we do
	 * not add them to the FXP again and again.
	 */
	private static List<String> fProjectsAdded = new ArrayList<String>();

	// whether the linked-swc / linked-src directories existed before the export;
	// only directories that did *not* exist are deleted at clean-up.
	private boolean fLinkedSWCExisted, fLinkedSrcExisted;

	/** Reuse the place holder file for multiple library files. */
	private static final File DUMMY_FILE = new File("DUMMY");

	private IImportExportContributor[] fxpContributors = null;
	
	private boolean shouldIncludeServerSettings = false;

	public static final String[] ILLEGAL_FILES_FOR_ABBREVIATED_FXP =
		{
			ActionScriptProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.toString(),
			FlexProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.toString(),
			FlexLibraryProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.toString(),
			".project"
		};

    private IImportExportContributor[] getContributors()
    {
    	// Contributors are loaded once, on first use, and reused for the rest of this FXP's life.
    	if (fxpContributors == null)
    		fxpContributors =  ImportExportContributorFactory.getContributors();
    	
    	return fxpContributors;
    }
    
    private void packageAdditionalResources()
    {
    	IImportExportContributor[] contributors = getContributors();
    	
    	for (IImportExportContributor fxpContributor : contributors)
		{
			fxpContributor.packageAdditionalResources(getProject());
		}
    }
    
    private boolean shouldPackage(IActionScriptProject actionScriptProject, IResource resource)
    {
    	IImportExportContributor[] contributors = getContributors();
    	
    	for (IImportExportContributor fxpContributor : contributors)
		{
			// Any single contributor that returns false excludes the resource.
			if (fxpContributor.shouldPackage(actionScriptProject, resource) == false)
				return false;
		}
    	
    	return true;
    }
    
    private void notifyExportComplete()
    {
    	IImportExportContributor[] contributors = getContributors();
    	
    	for (IImportExportContributor fxpContributor : contributors)
		{
			fxpContributor.notifyExportSuccess(getProject());
		}    	
    }
    
	/**
	 * When <code>shouldInclude</code> is true, the FXP should be constructed
	 * as "include server settings". When false, server settings are not included.
	 * @param shouldInclude
	 */
	public void setHasIncludeServerSettings(boolean shouldInclude)
	{
		shouldIncludeServerSettings = shouldInclude;
	}

}
