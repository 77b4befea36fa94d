/*
 * Builds and models the entries of an ActionScript project's class path. There are four kinds:
 * folders of libraries (kind 1), single library files (kind 3), the SDK container (kind 4) and ANE
 * files (kind 5), all created through the static newEntry methods. A shared abstract base stores
 * the slash-normalised value, the project settings context and the link type. It defines equality
 * by kind and value and resolves values to file-system paths through
 * getResolvedPathForProjectSettings, which expands or unwraps path variables and maps
 * project-relative and workspace paths to locations. The SDK entry reads the library paths from
 * the SDK config file into library entries and keeps the previous call's entries, so per-library
 * link settings survive later calls and can be reported as modified. Library file entries accept
 * RSL settings only at link type 3 and cross-domain, force-load and application-domain settings
 * only at link type 4, so the link type must be set before those values.
 */
package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.common.CrossDomainRslEntry;
import com.adobe.flexbuilder.project.internal.FlexConfigFile;
import com.adobe.flexbuilder.project.internal.FlexLibraryCore;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.internal.SourcePathLinkUpdater;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.FlashPlayerVersion;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClassPathEntryFactory
{
    /**
     * Base for every entry kind: holds the value, the settings context used for path resolution
     * and SDK lookup, and the link type, which starts at 1; subclasses supply getKind and the
     * per-kind rules for the remaining settings.
     */
    private static abstract class ClassPathEntry implements IClassPathEntry
    {
        /**
         * Never null; internalSetValue stores it with every backslash turned into a forward slash.
         */
        private String value;
        /**
         * May be null; then relative paths get no project to anchor to and getFlexSDK falls back
         * to the default SDK.
         */
        private IActionScriptProjectSettings context;
        /**
         * Protected so LibraryFileEntry getters can test it directly and AneFileEntry can force it
         * to 2 without going through setLinkType.
         */
        protected int linkType = 1;

        /**
         * Shallow copy through Object.clone, so the copy shares the context and any arrays with
         * the original; when cloning is refused it logs and returns null, so a null result means
         * no copy was made.
         */
        public ClassPathEntry clone()
        {
            try
            {
                return (ClassPathEntry)super.clone();
            }
            catch ( CloneNotSupportedException e )
            {
                GlobalLog.log( "Error cloning classpath entry", e ); //$NON-NLS-1$
                return null;
            }
        }

        /**
         * The context is stored first, then the value goes through internalSetValue, so a null
         * value throws NullPointerException during construction.
         */
        public ClassPathEntry( String value, IActionScriptProjectSettings context )
        {
            this.context = context;
            internalSetValue( value );
        }

        public String getValue()
        {
            return value;
        }

        public void setValue( String newValue ) throws UnsupportedOperationException
        {
            internalSetValue( newValue );
        }

        /**
         * Shared by the constructor and setValue so both reject null and normalise separators the
         * same way; e.g. "C:\libs\a.swc" is stored as "C:/libs/a.swc".
         */
        protected void internalSetValue( String newValue )
        {
            if( newValue == null )
            {
                throw new NullPointerException();
            }

            value = newValue.replace( '\\', '/' );
        }

        /**
         * Two entries are equal when getKind and getValue match, regardless of link type, context
         * or source. Because values are slash-normalised, a library file entered with backslashes
         * equals the same file entered with forward slashes. The SDK entry's cache, exclusion set
         * and duplicate check all depend on this definition.
         */
        public boolean equals( Object obj )
        {
            if( obj instanceof IClassPathEntry )
            {
                IClassPathEntry otherClassPathEntry = (IClassPathEntry)obj;
                if( this.getKind() == otherClassPathEntry.getKind() )
                {
                    if( this.getValue().equals( otherClassPathEntry.getValue() ) )
                    {
                        return true;
                    }
                }

                return false;
            }
            else
            {
                return false;
            }
        }

        public String toString()
        {
            return getValue();
        }

        /**
         * Copies source attachments from a source-path list onto entries with the same value. The
         * map is filled first so each entry needs one lookup; when sourcePath holds two entries
         * with the same value the later one wins. A null source value, as PathEntry reports, is
         * skipped and never overwrites the entry's own.
         */
        protected void attachSource( IClassPathEntry[] entries, IClassPathEntry[] sourcePath )
        {
            if( entries == null || sourcePath == null )
            {
                return;
            }

            HashMap<String, String> srcPathMap = new HashMap<String, String>();
            for( int i = 0; i < sourcePath.length; i++ )
            {
                IClassPathEntry entry = sourcePath[ i ];
                srcPathMap.put( entry.getValue(), entry.getSourceValue() );
            }

            for( int i = 0; i < entries.length; i++ )
            {
                IClassPathEntry entry = entries[ i ];
                String sourceValue = srcPathMap.get( entry.getValue() );
                if( sourceValue != null )
                {
                    entry.setSourceValue( sourceValue );
                }
            }

            return;
        }

        public IActionScriptProjectSettings getContext()
        {
            return context;
        }

        /**
         * FlexSDKClasspathEntry overrides this to hand the new context on to its excluded and
         * cached child entries.
         */
        public void setContext( IActionScriptProjectSettings context )
        {
            assert this.context == context || this.context != null || context != null;
            this.context = context;
        }

        /**
         * Gives each entry from the iterator this entry's current context, so children built or
         * cached by a container entry resolve paths against the same project.
         */
        protected void propagateContext( Iterator<IClassPathEntry> classPathEntries )
        {
            while( classPathEntries.hasNext() )
            {
                IClassPathEntry entry = classPathEntries.next();
                entry.setContext( context );
            }
        }

        /**
         * Without a context the default SDK from the global SDK preferences is used, so source
         * attachment defaults still work for entries that belong to no project.
         */
        public IFlexSDK getFlexSDK()
        {
            IActionScriptProjectSettings context = getContext();
            if( context == null )
            {
                return FlexProjectCore.getDefault().getFlexSDKPreferences().getDefaultFlexSDK();
            }

            return context.getFlexSDK();
        }
        
        /**
         * Mixes only kind and value, matching equals, so entries can key the HashMap and HashSet
         * kept by FlexSDKClasspathEntry.
         */
        public int hashCode()
        {
        	return getKind()+getValue().hashCode();
        }
        
        /**
         * Delegates to the static resolver with this entry's context; expandVariables true yields
         * a file-system location, false keeps variables unwrapped for linking.
         */
        protected IPath getResolvedPath( IPath path, boolean expandVariables )
        {
        	return getResolvedPathForProjectSettings(path, expandVariables, context);
        }

        /**
         * Variables stay unexpanded, and a relative result is anchored at the project location
         * rather than looked up as a project member.
         */
        public IPath getLinkablePath()
        {
            return getResolvedPath( getCompatiblePath(getValue()), false );
        }

        /**
         * Expands path variables and maps project members or workspace paths to their locations.
         */
        public IPath getResolvedPath()
        {
            return getResolvedPath( getCompatiblePath(getValue()), true );
        }

        public int getLinkType()
        {
            return linkType;
        }

        public void setLinkType( int linkType ) throws UnsupportedOperationException
        {
            this.linkType = linkType;
        }

        /**
         * Values starting with two slashes or two backslashes go to the two-argument Path
         * constructor with a null device, so no device is parsed out of the string; all other
         * values use the single-argument constructor.
         */
        private IPath getCompatiblePath(String path)
        {
            IPath returnPath;
            if ( path.startsWith("\\\\") || path.startsWith("//") )
            {
                // UNC or network path, kept without a device
                returnPath = new Path(null, path);
            }
            else
            {
                returnPath = new Path(path);
            }
            return returnPath;

        }
    }

    /**
     * Entry for the SDK container itself: its value is always empty and its kind is 4, and instead
     * of naming a file it produces child library entries from the SDK config file. It remembers
     * which children were excluded and which children the previous getChildLibraries call
     * returned, whose link settings are carried into later calls.
     */
    public static class FlexSDKClasspathEntry extends ClassPathEntry implements IFlexSDKClassPathEntry
    {
        /**
         * Children equal to any of these are dropped by tweakAndAddEntry when the config file is
         * read.
         */
        private Set<IClassPathEntry> m_excludedEntries = new HashSet<IClassPathEntry>();
        /**
         * Children from the last getChildLibraries call, each mapped to itself so that a freshly
         * built equal entry can fetch the cached instance and its customised settings.
         */
        private Map<IClassPathEntry, IClassPathEntry> m_childLibraries = new HashMap<IClassPathEntry, IClassPathEntry>();
        /**
         * SDK in effect at the last getChildLibraries call; held weakly, and an empty reference
         * counts as matching any SDK.
         */
        private WeakReference<IFlexSDK> m_cachedSDK = new WeakReference<IFlexSDK>( null );

        public FlexSDKClasspathEntry( IActionScriptProjectSettings context )
        {
            // Initialize to the empty string since the value may not be null
            super( "", context ); //$NON-NLS-1$
        }

        /**
         * Excluded entries are deep-copied through their own clone, while the child-library map is
         * rebuilt holding the same entry objects, so settings changed on a cached child show in
         * both copies.
         */
        public FlexSDKClasspathEntry clone()
        {
            FlexSDKClasspathEntry retval = (FlexSDKClasspathEntry)super.clone();

            // Clone the excluded entries
            retval.m_excludedEntries = new HashSet<IClassPathEntry>();
            Iterator<IClassPathEntry> iter = m_excludedEntries.iterator();
            while( iter.hasNext() )
            {
                IClassPathEntry entry = iter.next();
                retval.m_excludedEntries.add( entry.clone() );
            }

            // Copy the child libraries
            retval.m_childLibraries = new HashMap<IClassPathEntry, IClassPathEntry>();
            iter = m_childLibraries.keySet().iterator();
            while( iter.hasNext() )
            {
                IClassPathEntry entry = iter.next();
                retval.m_childLibraries.put( entry, entry );
            }

            return retval;
        }

        /**
         * Returns the child libraries contained within the SDK, restoring the
         * link settings cached from the previous call while the SDK is unchanged.
         */
        public IClassPathEntry[] getChildLibraries( IClassPathEntry[] sourcePath )
        {
            IActionScriptProjectSettings context = getContext();

            // Stays null without a context, which the cache check below treats as matching any
            // cached SDK.
            IFlexSDK newSDK = null;
            if( context != null )
            {
                newSDK = context.getFlexSDK();
            }

            // Fresh entries carrying only config-file settings; the loop below lays the cached
            // settings on top of them.
            IClassPathEntry[] childLibraries = getChildLibrariesWithDefaultLinkage( sourcePath );

            Map<IClassPathEntry, IClassPathEntry> newChildLibraries = new HashMap<IClassPathEntry, IClassPathEntry>();
            for( int i = 0; i < childLibraries.length; i++ )
            {
                IClassPathEntry newEntry = childLibraries[ i ];
                IClassPathEntry cachedEntry = m_childLibraries.get( newEntry );
                IFlexSDK cachedSDK = m_cachedSDK.get();

                // Cached settings are restored only when an equal entry was cached and the SDK is
                // unchanged, or when either SDK is unknown. E.g. after the project switches to
                // another SDK, every child keeps the link type from the config file.
                if( cachedEntry != null && ( cachedSDK == null || newSDK == null || newSDK.equals( cachedSDK ) ) )
                {
                    int linkType = cachedEntry.getLinkType();
                    // Kind 3 entries are library files, the only ones here that carry the
                    // default-link flag and the library index used by orderChildLibraries.
                    if( cachedEntry.getKind() == 3 )
                    {
                        // Carry over the cached default link type flag
                        newEntry.setUseDefaultLinkType( cachedEntry.getUseDefaultLinkType() );

                        // cache library index
                        newEntry.setLibraryIndex( cachedEntry.getLibraryIndex() );
                    }

                    // The link type is set before the RSL or cross-domain values below because
                    // LibraryFileEntry rejects those setters unless its link type is already 3 or
                    // 4 respectively.
                    newEntry.setLinkType( linkType );

                    if( linkType == 3 )
                    {
                        newEntry.setAutoExtractSwf( cachedEntry.getAutoExtractSwf() );
                        newEntry.setRslUrl( cachedEntry.getRslUrl() );
                    }
                    else if( 4 == linkType )
                    {
                        // cache cross domain rsl info
                        newEntry.setCrossDomainRsls( cachedEntry.getCrossDomainRsls() );
                        // Cache Force Load information
                        newEntry.setForceLoad( cachedEntry.isForceLoad() );
                        // Cache Application Domain Information
                        newEntry.setApplicationDomain( cachedEntry.getApplicationDomain() );
                    }
                }

                // Every fresh entry goes into the new cache, whether or not settings were
                // restored, so the next call compares against this call's results.
                newChildLibraries.put( newEntry, newEntry );
            }

            // Cache the current list of child libraries; we use this to check for modified
            // entries.
            m_childLibraries = newChildLibraries;
            // Replacing both the map and the SDK reference means entries no longer in the config
            // file drop out of the cache.
            m_cachedSDK = new WeakReference<IFlexSDK>( newSDK );

            // Reorders the returned array in place by each entry's library index, after the cache
            // has been rebuilt.
            orderChildLibraries( childLibraries );

            return childLibraries;
        }

        /**
         * Moves each entry whose library index differs from its slot into that slot, then moves
         * the loop back so shifted entries are checked again. E.g. [A, B, C] with C indexed 0: at
         * i = 2, moveEntry gives [C, A, B], i is set to 0, and the loop resumes at 1 to recheck A
         * and B.
         */
        private static void orderChildLibraries( IClassPathEntry[] childLibraries )
        {
            for( int i = 0; i < childLibraries.length; i++ )
            {
                Integer position = childLibraries[ i ].getLibraryIndex();
                if( position != null && position.intValue() != i )
                {
                    moveEntry( childLibraries, i, position.intValue() );

                    if( position.intValue() < i )
                    {
                        i = position.intValue(); // we shifted everything up from the new entry to the old entry, so start over calculating from the
                        // newly inserted entry's index.
                    }
                    else
                    {
                        // E.g. [A, B, C] with A indexed 2 becomes [B, C, A]; i becomes -1 and then
                        // 0, so B, now in slot 0, is examined.
                        i = i - 1; // we shifted lower entries down one, so count back the index of the entry that landed on i
                    }
                }
            }
        }

        /**
         * Takes the entry out of currentPosition, shifts each entry between the two positions one
         * slot toward the gap, and drops the taken entry into newPosition.
         */
        private static void moveEntry( IClassPathEntry[] childLibraries, int currentPosition, int newPosition )
        {
            if( currentPosition == newPosition )
            {
                return;
            }

            // An index past the end is clamped to the last slot and written back to the entry, so
            // orderChildLibraries finds it in place and does not move it again. E.g. index 7 in a
            // 3-entry array becomes 2.
            if( newPosition >= childLibraries.length )
            {
                newPosition = childLibraries.length - 1;
                childLibraries[ currentPosition ].setLibraryIndex( new Integer( newPosition ) );
            }

            boolean shiftUp = currentPosition < newPosition;

            IClassPathEntry tempEntry = childLibraries[ currentPosition ];

            int i = currentPosition;
            while( i != newPosition )
            {
                int next = shiftUp ? i + 1 : i - 1;

                // If the next entry fits in the move we are currently making, then adjust its index, so
                // we can honor it's index if it is before ours
                if( next == newPosition )
                {
                    IClassPathEntry nextEntry = childLibraries[ next ];
                    Integer nextEntryIndex = nextEntry.getLibraryIndex();

                    if( nextEntryIndex != null )
                    {
                        // Only a neighbour that claims exactly the target slot is given the slot
                        // it is being shifted into, so its index then matches its new place and it
                        // is not moved back over the entry being placed.
                        if( nextEntryIndex.intValue() == newPosition )
                        {
                            nextEntry.setLibraryIndex( new Integer( i ) );
                        }
                    }
                }

                // Shift toward the vacated slot; tempEntry holds the moving entry until the loop
                // ends.
                childLibraries[ i ] = childLibraries[ next ];

                if( shiftUp )
                {
                    i++;
                }
                else
                {
                    i--;
                }
            }

            childLibraries[ newPosition ] = tempEntry;
        }

        /**
         * getChildLibrariesWithDefaultLinkage will return the libraries listed in the SDK's
         * flex config file WITHOUT attaching any cached UI customization state.  This path is used
         * primarily by getChildLibraries.
         */
        public IClassPathEntry[] getChildLibrariesWithDefaultLinkage( IClassPathEntry[] sourcePath )
        {
            // A null config path yields the empty result, as do a config file without a parent
            // folder, a null document and an IOException while reading.
            IPath flexConfigPath = getResolvedFlexConfigPath();

            if( flexConfigPath != null )
            {
                File flexConfigFile = new File( flexConfigPath.toOSString() );

                // Make sure we have a parent path for our Flex config file; without one
                // going further is pointless.
                File parentFile = flexConfigFile.getParentFile();

                if( parentFile != null )
                {
                    // Relative path elements in the config file are resolved against the config
                    // file's own folder.
                    File baseDir = parentFile.getAbsoluteFile();

                    List<IClassPathEntry> libraryPath = new ArrayList<IClassPathEntry>();
                    try
                    {
                        FlexConfigFile flexConfig = new FlexConfigFile( flexConfigPath, false );
                        Document doc = flexConfig.getDocument();
                        if( doc != null )
                        {
                            // External paths are read first; because tweakAndAddEntry skips
                            // entries already in the list, a library named in both lists keeps
                            // link type 2.
                            readFlexConfig( baseDir, doc, 2, libraryPath ); // external-library-path
                            readFlexConfig( baseDir, doc, 1, libraryPath ); // library-path

                            IClassPathEntry[] retval = libraryPath.toArray( new IClassPathEntry[ libraryPath.size() ] );

                            propagateContext( Arrays.asList( retval ).iterator() );
                            // load the cross domain rsl infos from flex config file
                            flexConfig.addCrossDomainRslInfo( retval );
                            flexConfig.addForceLoadInfo( retval );
                            flexConfig.addApplicationDomainInfo( retval );
                            // sourcePath may be null, as getModifiedEntries passes, in which case
                            // attachSource attaches nothing.
                            attachSource( retval, sourcePath );

                            return retval;
                        }
                    }
                    catch( IOException ioex )
                    {
                    }
                }
            }

            return new IClassPathEntry[ 0 ];
        }

        /**
         * Uses the context's config path, or an empty path when there is no context, resolved with
         * variables expanded like getResolvedPath.
         */
        public IPath getResolvedFlexConfigPath()
        {
            String value = ""; //$NON-NLS-1$

            IActionScriptProjectSettings context = getContext();
            if( context != null )
            {
                value = context.getFlexConfigPath();
            }

            return getResolvedPath( new Path( value ), true );
        }

        /**
         * Appends an entry for each path-element under the compiler's external-library-path
         * (linkType 2) or library-path (linkType 1), giving every new entry that link type.
         * Placeholders for the target player's major and minor version are substituted first; e.g.
         * with target player 10.2,
         * "libs/player/{targetPlayerMajorVersion}.{targetPlayerMinorVersion}" becomes
         * "libs/player/10.2".
         */
        private void readFlexConfig( File baseDir, Document flexConfigXml, int linkType, List<IClassPathEntry> inOutLibraryPath ) throws IOException
        {
            String xpath;
            if( linkType == 2 )
            {
                xpath = "flex-config/compiler/external-library-path/path-element"; //$NON-NLS-1$
            }
            else
            {
                assert ( linkType == 1 );
                xpath = "flex-config/compiler/library-path/path-element"; //$NON-NLS-1$
            }

            NodeList externalLibPathNodes = XMLUtil.selectNodes( flexConfigXml, xpath );

            // Computed once per list, since it depends only on the context and the document.
            FlashPlayerVersion targetPlayerVersion = targetPlayerVersion( flexConfigXml );

            String targetPlayerMajorVersion = Integer.toString( targetPlayerVersion.getMajor() );
            String targetPlayerMinorVersion = Integer.toString( targetPlayerVersion.getMinor() );

            for( int i = 0; i < externalLibPathNodes.getLength(); i++ )
            {
                Node externalLibPathNode = externalLibPathNodes.item( i );
                String innerText = XMLUtil.getInnerText( externalLibPathNode );

                // Substitute the target player version placeholders
                innerText = innerText.replaceAll("\\{targetPlayerMajorVersion\\}", targetPlayerMajorVersion ); //$NON-NLS-1$
                innerText = innerText.replaceAll("\\{targetPlayerMinorVersion\\}", targetPlayerMinorVersion ); //$NON-NLS-1$

                File externalLibPathFile = new File( baseDir, innerText );

                // A last segment of "{locale}" is kept unexpanded as a kind 1 folder entry, whose
                // own getChildLibraries later resolves the locale and lists the .swc files.
                if( externalLibPathFile.getName().equals( "{locale}" ) ) //$NON-NLS-1$
                {
                    // Locale-dependent folder, added as a path entry
                    tweakAndAddEntry( 1, externalLibPathFile.getCanonicalPath(), linkType, inOutLibraryPath );
                }
                else if( externalLibPathFile.isDirectory() )
                {
                    // Only regular files whose name ends in .swc, in any letter case, are taken;
                    // subfolders are not searched.
                    File[] files = externalLibPathFile.listFiles();

                    for( int j = 0; j < files.length; j++ )
                    {
                        File file = files[ j ];
                        if( file.isFile() && file.getName().toLowerCase().endsWith( ".swc" ) ) //$NON-NLS-1$
                        {
                            tweakAndAddEntry( 3, file.getCanonicalPath(), linkType, inOutLibraryPath );
                        }
                    }
                }
                else
                {
                    // Anything else, including a path that does not exist, becomes a single
                    // library file entry.
                    tweakAndAddEntry( 3, externalLibPathFile.getCanonicalPath(), linkType, inOutLibraryPath );
                }
            }
        }

        /**
         * Picks the player version in this order: a -target-player option in the context's
         * additional compiler arguments, then the context's own target version when its major is 9
         * or more, then the config file's target-player element when it starts with digits, else
         * FLASH_PLAYER_VERSION_30. The first two are skipped when there is no context or
         * getUseFlashSDK is true.
         */
        private FlashPlayerVersion targetPlayerVersion( Document flexConfigXml )
        {
            IActionScriptProjectSettings context = getContext();

            if( context != null && !context.getUseFlashSDK() )
            {
                String additionalCompilerArgs = context.getAdditionalCompilerArgs();
                if( additionalCompilerArgs != null )
                {
                    Pattern p = Pattern.compile( "-target-player=(\\d+)[.\\d]*" ); //$NON-NLS-1$
                    Matcher m = p.matcher( additionalCompilerArgs );
                    if( m.find() )
                    {
                        // Takes the text from the first digit to the end of the whole match; e.g.
                        // "-target-player=10.1.0 -debug" yields "10.1.0".
                        return new FlashPlayerVersion( additionalCompilerArgs.substring( m.start( 1 ), m.end( 0 ) ) );
                    }
                }

                FlashPlayerVersion minimumPlayerVersion = context.getTargetPlayerVersion();

                if( minimumPlayerVersion != null )
                {
                    int major = minimumPlayerVersion.getMajor();

                    // Only use it if the major version is at least 9
                    if( major >= 9 )
                    {
                        return minimumPlayerVersion;
                    }
                }
            }

            // Fall back to the target player in the flex config
            Node targetPlayerNode = XMLUtil.selectSingleNode( flexConfigXml, "flex-config/target-player" );
            if( targetPlayerNode != null )
            {
                String targetPlayerText = XMLUtil.getInnerText( targetPlayerNode );
                // The pattern must match the whole text, which has to start with a digit;
                // m.group() then returns all of it, so "11.1" passes unchanged while "v11" falls
                // through to the default.
                Pattern p = Pattern.compile( "(\\d+).*" ); //$NON-NLS-1$
                Matcher m = p.matcher( targetPlayerText );
                if( m.matches() )
                    return new FlashPlayerVersion( m.group() );
            }

            // Otherwise use the default player version
            return FlexProjectConstants.FLASH_PLAYER_VERSION_30;
        }

        /**
         * Creates an entry of the given kind from the canonical path passed through
         * PathVariableResolver.wrapPath with this entry's context, gives it the list's link type,
         * and appends it unless it is excluded or already in the list, both tested by equals on
         * kind and value.
         */
        private void tweakAndAddEntry( int kind, String path, int linkType, List<IClassPathEntry> inOutLibraryPath )
        {
            IClassPathEntry entry = ClassPathEntryFactory.newEntry( kind, PathVariableResolver.wrapPath( new Path( path ), getContext() ).toString(),
                                                                    getContext() );
            entry.setLinkType( linkType );

            // Library entries of AIR or multi-platform library projects use the default link type
            if( linkType == 1 && kind == 3 && getContext() != null && getContext() instanceof IFlexLibraryProjectSettings &&
                ( ( (IFlexLibraryProjectSettings)getContext() ).useAIRConfig() || ( (IFlexLibraryProjectSettings)getContext() ).useMultiPlatformConfig() ) )
            {
                entry.setUseDefaultLinkType( true );
            }

            if( !m_excludedEntries.contains( entry ) && !inOutLibraryPath.contains( entry ) )
            {
                inOutLibraryPath.add( entry );
            }
        }

        // None of these methods make sense for Flex SDK classpath entries

        public boolean getAutoExtractSwf()
        {
            return false;
        }

        @Override
        public boolean isForceLoad()
        {
            return false;
        }

        @Override
        public String getApplicationDomain()
        {
            return null;
        }

        public IFlexLibraryProject getFlexLibraryProject()
        {
            return null;
        }

        /**
         * Kind 4 is the value newEntry maps to this class.
         */
        public int getKind()
        {
            return 4;
        }

        /**
         * Always 1 whatever was requested, since setLinkType below throws.
         */
        public int getLinkType()
        {
            return 1;
        }

        /**
         * No single file backs this entry, so both path getters return null and resolution happens
         * per child.
         */
        public IPath getLinkablePath()
        {
            return null;
        }

        public IPath getResolvedPath()
        {
            return null;
        }

        public String getRslUrl()
        {
            return null;
        }

        public IPath getSourcePath()
        {
            return null;
        }

        public String getSourceValue()
        {
            return null;
        }

        public String getRawSourceValue()
        {
            return null;
        }

        public boolean isDefaultSourceValue()
        {
            return true;
        }

        public void setAutoExtractSwf( boolean extract ) throws UnsupportedOperationException
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setForceLoad( boolean force ) throws UnsupportedOperationException
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public void setApplicationDomain( String applicationDomain ) throws UnsupportedOperationException
        {
            throw new UnsupportedOperationException();
        }

        public void setLinkType( int linkType ) throws UnsupportedOperationException
        {
            throw new UnsupportedOperationException();
        }

        public void setRslUrl( String url ) throws UnsupportedOperationException
        {
            throw new UnsupportedOperationException();
        }

        public void setSourceValue( String sourcePath ) throws UnsupportedOperationException
        {
            throw new UnsupportedOperationException();
        }

        public IClassPathEntry[] getExcludedEntries()
        {
            // A snapshot array; changing it does not change the exclusion set.
            return m_excludedEntries.toArray( new IClassPathEntry[ m_excludedEntries.size() ] );
        }

        /**
         * Reports which cached children, as last returned by getChildLibraries, differ from what
         * the config file alone gives. It compares in order the default-link flag, the link type
         * when not defaulted, the library index, the RSL URL, auto-extract when the fresh link
         * type is 3, cross-domain RSLs, force load and application domain. The cached instances
         * are returned, and an empty cache returns an empty array without reading the config file.
         */
        public IClassPathEntry[] getModifiedEntries()
        {
            if( m_childLibraries.size() == 0 )
            {
                return new IClassPathEntry[ 0 ];
            }

            List<IClassPathEntry> retval = new ArrayList<IClassPathEntry>();

            // Source paths play no part in the comparison, so none are attached.
            IClassPathEntry[] childLibraries = getChildLibrariesWithDefaultLinkage( null );
            for( int ientry = 0; ientry < childLibraries.length; ientry++ )
            {
                IClassPathEntry newEntry = childLibraries[ ientry ];
                IClassPathEntry cachedEntry = m_childLibraries.get( newEntry );

                // Skip entries that were not cached
                if( cachedEntry != null )
                {
                    boolean changed = false;
                    // E.g. a cached child moved from link type 1 to 3 differs here; when the fresh
                    // entry uses the default link type, only the flags are compared and the link
                    // types are not.
                    if( cachedEntry.getUseDefaultLinkType() != newEntry.getUseDefaultLinkType() || ( !newEntry.getUseDefaultLinkType() && cachedEntry.getLinkType() != newEntry.getLinkType() ) ||
                        hasLibraryIndexChanged( ientry, cachedEntry, newEntry ) )
                    {
                        changed = true;
                    }
                    else
                    {
                        // Check the RSL url
                        String cachedRslUrl = cachedEntry.getRslUrl();
                        String newRslUrl = newEntry.getRslUrl();
                        // Null-safe comparison: null against a URL differs, two nulls match.
                        if( cachedRslUrl == null )
                        {
                            if( newRslUrl != null )
                            {
                                changed = true;
                            }
                        }
                        else
                        {
                            if( !cachedRslUrl.equals( newRslUrl ) )
                            {
                                changed = true;
                            }
                        }
                    }

                    if( !changed )
                    {
                        // Make sure the autoextract setting matches, checked against the actual link type
                        if ( newEntry.getLinkType() == 3 && cachedEntry.getAutoExtractSwf() != newEntry.getAutoExtractSwf() )
                        {
                            changed = true;
                        }                            
                        
                    }

                    if( !changed )
                    {
                        CrossDomainRslEntry[] cachedCrossDomainRsls = cachedEntry.getCrossDomainRsls();
                        CrossDomainRslEntry[] newCrossDomainRsls = newEntry.getCrossDomainRsls();

                        if( !areArraysEqual( cachedCrossDomainRsls, newCrossDomainRsls ) )
                        {
                            changed = true;
                        }
                    }

                    // If the Force Load flag changed
                    if( !changed && cachedEntry.isForceLoad() != newEntry.isForceLoad() )
                    {
                        changed = true;
                    }

                    if( !changed )
                    {
                        String cachedEntryApplicationDomain = cachedEntry.getApplicationDomain();
                        String newEntryApplicationDomain = newEntry.getApplicationDomain();

                        // Same null-safe rule as for the RSL URL.
                        if( cachedEntryApplicationDomain == null )
                        {
                            if( newEntryApplicationDomain != null )
                            {
                                changed = true;
                            }
                        }
                        else if( !cachedEntryApplicationDomain.equals( newEntryApplicationDomain ) )
                        {
                            changed = true;
                        }
                    }

                    if( changed )
                    {
                        // The cached instance carries the customised settings, so that is what
                        // callers receive.
                        retval.add( cachedEntry );
                    }
                }
            }

            return retval.toArray( new IClassPathEntry[ retval.size() ] );
        }

        /**
         * Null-aware, order-sensitive comparison: two null arrays are equal, a null and a non-null
         * array are not, and otherwise the lengths and each pair of elements must match, with
         * elements compared by equals.
         */
        private boolean areArraysEqual( Object[] array1, Object[] array2 )
        {
            if( ( array1 == null ) != ( array2 == null ) )
            {
                return false;
            }

            if( array1 != null )
            {
                if( array1.length != array2.length )
                {
                    return false;
                }

                for( int i = 0; i < array1.length; i++ )
                {
                    if( array1[ i ] == null )
                    {
                        if( array2[ i ] != null )
                        {
                            return false;
                        }
                    }
                    else
                    {
                        if( !array1[ i ].equals( array2[ i ] ) )
                        {
                            return false;
                        }
                    }
                }
            }

            return true;
        }

        /**
         * Compares Integer values when both are set; otherwise the reference test is true only
         * when exactly one is null, so two unset indexes count as unchanged.
         */
        private boolean hasLibraryIndexChanged( int index, IClassPathEntry cachedEntry, IClassPathEntry newEntry )
        {
            if( cachedEntry.getLibraryIndex() != null && newEntry.getLibraryIndex() != null )
            {
                return !cachedEntry.getLibraryIndex().equals( newEntry.getLibraryIndex() );
            }

            if( cachedEntry.getLibraryIndex() != newEntry.getLibraryIndex() )
            {
                return true;
            }

            return false;
        }

        public void addToExclusionList( IClassPathEntry entry )
        {
            m_excludedEntries.add( entry );
        }

        /**
         * Removal matches by equals, so any entry of the same kind and value removes the stored
         * one.
         */
        public void removeFromExclusionList( IClassPathEntry entry )
        {
            m_excludedEntries.remove( entry );
        }

        /**
         * Replaces the whole set; entries equal by kind and value collapse to one.
         */
        public void setExcludedEntries( IClassPathEntry[] excludedEntries )
        {
            m_excludedEntries.clear();
            m_excludedEntries.addAll( Arrays.asList( excludedEntries ) );
        }

        /**
         * The base stores the context, then the excluded entries and cached children receive it so
         * later comparisons and path resolutions use it.
         */
        public void setContext( IActionScriptProjectSettings context )
        {
            super.setContext( context );
            propagateContext( m_excludedEntries.iterator() );
            propagateContext( m_childLibraries.keySet().iterator() );
        }

        public boolean getUseDefaultLinkType()
        {
            return false;
        }

        public void setUseDefaultLinkType( boolean useDefault ) throws UnsupportedOperationException
        {
            throw new UnsupportedOperationException();
        }

        public CrossDomainRslEntry[] getCrossDomainRsls()
        {
            return null;
        }

        public void setCrossDomainRsls( CrossDomainRslEntry[] rsls ) throws UnsupportedOperationException
        {
            throw new UnsupportedOperationException();
        }

        /**
         * Throws instead of returning null; orderChildLibraries is only given entries built from
         * the config file, never this entry.
         */
        public Integer getLibraryIndex()
        {
            throw new UnsupportedOperationException();
        }

        public void setLibraryIndex( Integer position ) throws UnsupportedOperationException
        {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Turns an entry value into a path in stages. A relative path first has variables expanded
     * (expandVariables true) or unwrapped (false). A path still relative is then anchored to the
     * project, by appending it to the project location when linking or by looking it up as a
     * project member when resolving. An absolute path without a device is treated as a workspace
     * path and mapped to its location; any other case returns the path as it stands.
     */
    public static IPath getResolvedPathForProjectSettings(IPath path, boolean expandVariables,
			IActionScriptProjectSettings context) {
    	boolean attemptedNormalize = false;
		if (path.isAbsolute() == false)
		{
		    IPath newPath = expandVariables ? PathVariableResolver.resolvePath(path, context) : 
        		                                  PathVariableResolver.unwrapPath(path, context);
		    // Reference comparison: the resolver signals a change by returning a new object. With
		    // expandVariables true the flag stays false, so an expanded but still-relative result
		    // is still anchored to the project below.
		    if (newPath != path)
		    {
		        // unwrapped a variable, don't make it project relative
		        attemptedNormalize = !expandVariables;
		    }
		    path = newPath;
		}

		// Runs only for a relative path that was not unwrapped and only with a context; a relative
		// path without a context passes both branches and is returned unchanged.
		if ( (path.isAbsolute() == false) && (attemptedNormalize == false) &&
			 (context != null) )
		{
	        if (!expandVariables)
	        {
	            // set up links relative to the project	            
	            IPath projectLocation = context.getProjectLocation();
	            if (projectLocation != null)
	            {
	                // E.g. value "libs" with project location /home/u/ws/app gives
	                // /home/u/ws/app/libs.
	                path = projectLocation.append(path);
	            }
	        }
	        else
	        {
	            String projectName = context.getProjectName();
	            if (projectName != null)
	            {
	                IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(context.getProjectName());
	                if (project != null)
	                {
	                    // An existing member's location is used; otherwise a folder handle for the
	                    // same relative path supplies the location.
	                    IResource resource = project.findMember(path);
	                    if (resource == null)
	                    {
	                        resource = project.getFolder(path);
	                    }
	                    
	                    if (resource != null)
	                    {
	                        path = resource.getLocation();                                                       
	                    }
	                }
	
	            }
	        }
		}
		else if (path.isAbsolute() && (path.getDevice() == null) )
		{
		    // Try to resolve the path as a workspace resource
		    IWorkspace workspace = ResourcesPlugin.getWorkspace();
            // E.g. "/MyLib/bin/MyLib.swc" maps to the file's location when the file exists in the
            // workspace.
            IResource resource = workspace.getRoot().findMember(path);
            if (resource != null)
            {
                return resource.getLocation();
            }
            else if (path.segmentCount() > 1)
            {
                // Check the parent as a workspace resource
                
                try
                {
                    // When the last segment is missing but its parent exists, the parent's
                    // location plus that segment is returned, so a library file not yet built
                    // still gets the location it will have inside the bin folder.
                    IPath pathPrefix = path.removeLastSegments(1);
                    IPath pathSuffix = path.removeFirstSegments(path.segmentCount() - 1);
                    
                    IResource directory = workspace.getRoot().findMember(pathPrefix);
                    if (directory == null)
                    {
                        // Parent unknown to the workspace: the path is kept as a plain file-system
                        // path.
                        return path;
                    }
                    
                    return directory.getLocation().append(pathSuffix);
                }
                catch (Throwable e)
                {
                    // Any failure during the lookup also falls back to the unchanged path.
                    return path;
                }                
            }
		}
		return path;
    }
		
    /**
     * Kind 1 entry naming a folder; its children are the .swc files found in it after {locale}
     * resolution.
     */
    private static class PathEntry extends ClassPathEntry
    {
        public PathEntry( String path, IActionScriptProjectSettings context )
        {
            super( path, context );

        }

        public int getKind()
        {
            return 1;
        }

        /**
         * The folder's resolved location doubles as its source path.
         */
        public IPath getSourcePath()
        {
            return getResolvedPath();
        }

        public void setSourceValue( String sourcePath ) throws UnsupportedOperationException
        {
            throw new UnsupportedOperationException();
        }

        public String getSourceValue()
        {
            return null;
        }

        public String getRawSourceValue()
        {
            return null;
        }

        public boolean isDefaultSourceValue()
        {
            return true;
        }

        public String getRslUrl()
        {
            return null;
        }

        public void setRslUrl( String url ) throws UnsupportedOperationException
        {
            throw new UnsupportedOperationException();
        }

        public boolean getAutoExtractSwf()
        {
            return false;
        }

        public void setAutoExtractSwf( boolean extract ) throws UnsupportedOperationException
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean isForceLoad()
        {
            return false;
        }

        @Override
        public void setForceLoad( boolean force ) throws UnsupportedOperationException
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getApplicationDomain() throws UnsupportedOperationException
        {
            return null;
        }

        @Override
        public void setApplicationDomain( String applicationDomain ) throws UnsupportedOperationException
        {
            throw new UnsupportedOperationException();
        }

        public IFlexLibraryProject getFlexLibraryProject()
        {
            return null;
        }

        /**
         * SourcePathLinkUpdater.resolveLocaleInPath may turn one path into several, and each
         * resulting folder that exists is listed while missing ones contribute nothing. Each .swc
         * file, in any letter case, becomes a kind 3 entry with its absolute path, then receives
         * this entry's context and any matching source attachment.
         */
        public IClassPathEntry[] getChildLibraries( IClassPathEntry[] sourcePath )
        {
            // Returns the swc files in the path
            ArrayList<IClassPathEntry> children = new ArrayList<IClassPathEntry>();

            IPath originalLibPath = getResolvedPath();
            if( originalLibPath != null )
            {
                // Resolve {locale}
                IPath[] libPaths = SourcePathLinkUpdater.resolveLocaleInPath( originalLibPath, getContext() );
                for( IPath libPath : libPaths )
                {
                    File folder = libPath.toFile();
                    if( folder.exists() && folder.isDirectory() )
                    {
                        File[] files = ( folder ).listFiles( new FilenameFilter()
                        {
                            public boolean accept( File dir, String name )
                            {
                                return name.toLowerCase().endsWith( ".swc" ); //$NON-NLS-1$
                            }
                        } );
                        for( int i = 0; i < files.length; i++ )
                        {
                            // The filter tests only the name, so a folder whose name ends in .swc
                            // is excluded here.
                            if( files[ i ].isFile() )
                            {
                                IClassPathEntry newEntry = ClassPathEntryFactory.newEntry( 3, files[ i ].getAbsolutePath(),
                                                                                           getContext() );
                                children.add( newEntry );
                            }
                        }
                    }
                }
            }

            IClassPathEntry[] retval = children.toArray( new IClassPathEntry[ children.size() ] );
            propagateContext( Arrays.asList( retval ).iterator() );
            attachSource( retval, sourcePath );

            return retval;
        }

        public boolean getUseDefaultLinkType()
        {
            return false;
        }

        public void setUseDefaultLinkType( boolean useDefault ) throws UnsupportedOperationException
        {
            throw new UnsupportedOperationException();
        }

        public CrossDomainRslEntry[] getCrossDomainRsls()
        {
            return null;
        }

        public void setCrossDomainRsls( CrossDomainRslEntry[] rsls ) throws UnsupportedOperationException
        {
            throw new UnsupportedOperationException();
        }

        public Integer getLibraryIndex()
        {
            return null;
        }

        public void setLibraryIndex( Integer position ) throws UnsupportedOperationException
        {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Kind 3 entry for one library file. Link-specific settings are guarded by the inherited link
     * type: RSL URL and auto-extract apply only at link type 3, cross-domain RSLs, force load and
     * application domain only at 4. Getters hide values kept for other link types and most setters
     * throw for them, so callers set the link type first.
     */
    private static class LibraryFileEntry extends ClassPathEntry
    {
        /**
         * Explicit source attachment, or the default computed on first read; see haveSourceValue.
         */
        private String sourceValue = null;
        private String rslUrl = null;
        /**
         * True by default, but reported only while the link type is 3.
         */
        boolean autoExtractSwf = true;
        boolean forceLoad = false;
        /**
         * Becomes "default" when setLinkType switches to 4 with no domain set.
         */
        String applicationDomain = null;
        /**
         * Cache for isDefaultSourceValue; null until computed and reset by each setSourceValue.
         */
        private Boolean isDefaultSourceValue = null;
        private CrossDomainRslEntry[] crossDomainRsls = null;
        private boolean useDefaultLinkType = false;
        /**
         * False until a value is set or the default is computed; setting null returns it to false
         * so the default is computed again on the next read.
         */
        private boolean haveSourceValue = false;

        /**
         * Desired position among the SDK's children, read by orderChildLibraries; null means no
         * preference.
         */
        private Integer index = null;

        public LibraryFileEntry( String path, IActionScriptProjectSettings context )
        {
            super( path, context );
        }

        /**
         * Maps a library's base name to the variable-prefixed source folder for one SDK folder
         * layout.
         */
        private static interface ISwcSourcePathCalculator
        {
            public String getSwcSourcePath( String projectName );
        }

        private static class Flex201SwcSourcePathCalculator implements ISwcSourcePathCalculator
        {
            /**
             * The same folder for every library, whatever its name.
             */
            public String getSwcSourcePath( String projectName )
            {
                return "${PROJECT_FRAMEWORKS}/source"; //$NON-NLS-1$
            }
        }

        private static class Flex3BaseSwcSourcePathCalculator implements ISwcSourcePathCalculator

        {
            private String baseDir;

            public Flex3BaseSwcSourcePathCalculator( String baseDir )
            {
                this.baseDir = baseDir;
            }

            /**
             * E.g. base "${PROJECT_FRAMEWORKS}/projects" and name "framework" give
             * "${PROJECT_FRAMEWORKS}/projects/framework/src".
             */
            public String getSwcSourcePath( String projectName )
            {
                return baseDir + "/" + projectName + "/" + "src"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        }

        private static class Flex3SwcSourcePathCalculator extends Flex3BaseSwcSourcePathCalculator
        {
            public Flex3SwcSourcePathCalculator()
            {
                super( "${PROJECT_FRAMEWORKS}/projects" ); //$NON-NLS-1$
            }
        }

        private static class Flex3FBProSourcePathCalculator extends Flex3BaseSwcSourcePathCalculator
        {
            public Flex3FBProSourcePathCalculator()
            {
                super( "${PROJECT_FBPRO}/projects" ); //$NON-NLS-1$
            }
        }

        /**
         * Chooses the default source folder. A workspace library project whose debug output is
         * this file supplies its main source container; otherwise the SDK version selects the list
         * of known library names and the folder layout. Versions below FLEX_VERSION_3 use the 201
         * list, those below FLEX_VERSION_450 the 30 lists, later ones the 45 list; null comes back
         * when no SDK is known or the name is in no list.
         */
        private String getDefaultSourceAttachment( String path )
        {
            IFlexLibraryProject projectToBuild = getFlexLibraryProject();
            if ( projectToBuild != null )
            {
                return projectToBuild.getMainSourceContainer().getFullPath().toString();
            }

            IFlexSDK flexSDK = getFlexSDK();
            if ( null != flexSDK )
            {
                Version sdkVersion = flexSDK.getVersion();
                boolean isFlex201 = sdkVersion.compareTo( FlexProjectConstants.FLEX_VERSION_3 ) < 0;
                boolean isFlex3or4 = sdkVersion.compareTo( FlexProjectConstants.FLEX_VERSION_450 )  < 0;

                if( isFlex201 )
                {
                    return getSwcSourceDir( path, FlexProjectConstants.SDK_SOURCED_SWC_NAMES_201, new Flex201SwcSourcePathCalculator() );
                }
                else if( isFlex3or4 )
                {
                    // The SDK list is tried first; only when the name is not in it is the FBPRO
                    // list tried, with its folder layout chosen by whether the version reaches
                    // FLEX_VERSION_4.
                    String retval = getSwcSourceDir( path, FlexProjectConstants.SDK_SOURCED_SWC_NAMES_30, new Flex3SwcSourcePathCalculator() );
                    if( retval == null )
                    {
                        if( sdkVersion.compareTo( FlexProjectConstants.FLEX_VERSION_4 ) >= 0 )
                        {
                            return getSwcSourceDir( path, FlexProjectConstants.FBPRO_SOURCED_SWC_NAMES_30, new Flex3SwcSourcePathCalculator() );
                        }
                        else
                        {
                            return getSwcSourceDir( path, FlexProjectConstants.FBPRO_SOURCED_SWC_NAMES_30, new Flex3FBProSourcePathCalculator() );
                        }
                    }
                    else
                    {
                        return retval;
                    }
                }
                else
                {
                    return getSwcSourceDir( path, FlexProjectConstants.SDK_SOURCED_SWC_NAMES_45, new Flex3SwcSourcePathCalculator() );
                }
            }
            return null;
        }

        /**
         * The listed name must follow a slash, so "/libs/myframework.swc" does not match a listed
         * "framework.swc"; on a match the .swc suffix is stripped and the rest is handed to the
         * calculator as the project name.
         */
        private String getSwcSourceDir( String swcPath, String[] sourcedSwcNames, ISwcSourcePathCalculator swcSourcePathCalculator )
        {
            swcPath = swcPath.replace( '\\', '/' ); // normalize the separators before matching

            for( int i = 0; i < sourcedSwcNames.length; i++ )
            {
                if( swcPath.endsWith( "/" + sourcedSwcNames[ i ] ) ) //$NON-NLS-1$
                {
                    String dotSwcAsRegex = "\\.swc$"; //$NON-NLS-1$
                    String projectName = sourcedSwcNames[ i ].replaceAll( dotSwcAsRegex, "" ); //$NON-NLS-1$
                    return swcSourcePathCalculator.getSwcSourcePath( projectName );
                }
            }

            return null;
        }

        public int getKind()
        {
            return 3;
        }

        /**
         * Resolves the source value like the entry value, with variables expanded; no source value
         * gives null.
         */
        public IPath getSourcePath()
        {
            String sourcePath = getSourceValue();

            return sourcePath == null ? null : getResolvedPath( new Path( sourcePath ), true );
        }

        /**
         * Also drops the cached isDefaultSourceValue answer, which depends on this value.
         */
        public void setSourceValue( String sourceValue ) throws UnsupportedOperationException
        {
            this.sourceValue = sourceValue;
            this.isDefaultSourceValue = null;
            haveSourceValue = ( sourceValue != null );
        }

        /**
         * The default is computed on first read and then kept even when it is null, because the
         * flag is forced true after setSourceValue(null) has cleared it.
         */
        public String getSourceValue()
        {
            if( !haveSourceValue )
            {
                setSourceValue( getDefaultSourceAttachment( getValue() ) );
                haveSourceValue = true;
            }

            return sourceValue;
        }

        public String getRawSourceValue()
        {
            return this.sourceValue;
        }

        /**
         * True only when a non-null source value equals the computed default; the answer is cached
         * until the next setSourceValue.
         */
        public boolean isDefaultSourceValue()
        {
            if( isDefaultSourceValue == null )
            {
                String defaultSourceAttachment = getDefaultSourceAttachment( getValue() );
                String sourceAttachment = getSourceValue();

                boolean b = sourceAttachment != null && sourceAttachment.equals( defaultSourceAttachment );
                isDefaultSourceValue = b ? Boolean.TRUE : Boolean.FALSE;
            }

            return isDefaultSourceValue.booleanValue();
        }

        public String getRslUrl()
        {
            if( linkType != 3 )
            {
                // Only report a non-null RSL URL if the link type is RSL
                return null;
            }

            return rslUrl;
        }

        /**
         * Throws for any link type but 3, so getChildLibraries sets the link type before restoring
         * the URL.
         */
        public void setRslUrl( String url ) throws UnsupportedOperationException
        {
            if( linkType != 3 )
            {
                throw new UnsupportedOperationException();
            }

            this.rslUrl = url;
        }

        public boolean getAutoExtractSwf()
        {
            if( linkType != 3 )
            {
                // Only report autoextractSwf settings for RSLs
                return false;
            }

            return autoExtractSwf;
        }

        public void setAutoExtractSwf( boolean extract ) throws UnsupportedOperationException
        {
            if( linkType != 3 )
            {
                // Only RSLs accept the setting; reset the flag before rejecting it
                autoExtractSwf = false;
                throw new UnsupportedOperationException();
            }

            this.autoExtractSwf = extract;
        }

        @Override
        public boolean isForceLoad()
        {
            // A force-load flag stored under link type 4 is hidden, not lost, after the type
            // changes.
            if( linkType != 4 )
            {
                return false;
            }

            return forceLoad;
        }

        @Override
        public void setForceLoad( boolean force ) throws UnsupportedOperationException
        {
            if( linkType != 4 )
            {
                forceLoad = false;
                throw new UnsupportedOperationException();
            }

            forceLoad = force;
        }

        @Override
        public String getApplicationDomain()
        {
            if( linkType != 4 )
            {
                return null;
            }

            return applicationDomain;
        }

        /**
         * Never throws: for link types other than 4 it clears the domain, and at link type 4 a
         * null argument leaves the current domain in place, so null never replaces "default".
         */
        @Override
        public void setApplicationDomain( String applicationDomain )
        {
            if( linkType != 4 )
            {
                this.applicationDomain = null;
            }
            else if( applicationDomain != null )
            {
                this.applicationDomain = applicationDomain;
            }
        }

        /**
         * E.g. switching to 4 with no domain yields "default", while an existing domain is kept;
         * switching away leaves it stored but getApplicationDomain hides it until the type is 4
         * again.
         */
        @Override
        public void setLinkType( int linkType )
        {
            super.setLinkType( linkType );
            if( linkType == 4 && applicationDomain == null )
            {
                applicationDomain = "default";
            }
        }

        /**
         * Finds workspace files at the resolved location and returns the first library project
         * whose debug output SWC is that file; lying inside a library project is not enough.
         */
        public IFlexLibraryProject getFlexLibraryProject()
        {
            // The file has to be linked as the output SWC of a Flex library project
            IPath resolvedPath = getResolvedPath();
            if( resolvedPath != null )
            {
                IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
                IFile[] files = workspaceRoot.findFilesForLocation( resolvedPath );

                if( files != null )
                {
                    for( int i = 0; i < files.length; i++ )
                    {
                        IFlexLibraryProject libraryProject = FlexLibraryCore.getProject( files[ i ] );
                        if( libraryProject != null )
                        {
                            IFile outputSWCFile = libraryProject.getOutputDebugSWCFile();
                            if( files[ i ].equals( outputSWCFile ) )
                            {
                                return libraryProject;
                            }
                        }
                    }

                    return null;
                }
                else
                {
                    return null;
                }
            }

            return null;
        }

        /**
         * A single library file has no children; callers get null, not an empty array.
         */
        public IClassPathEntry[] getChildLibraries( IClassPathEntry[] sourcePath )
        {
            return null;
        }

        public boolean getUseDefaultLinkType()
        {
            return useDefaultLinkType;
        }

        public void setUseDefaultLinkType( boolean useDefault ) throws UnsupportedOperationException
        {
            useDefaultLinkType = useDefault;
        }

        /**
         * At link type 4 never null: an unset list reads as an empty array.
         */
        public CrossDomainRslEntry[] getCrossDomainRsls()
        {
            if( this.linkType != 4 )
            {
                return null;
            }

            return crossDomainRsls == null ? new CrossDomainRslEntry[ 0 ] : crossDomainRsls;
        }

        /**
         * Throws for any link type but 4, so the link type must be switched first.
         */
        public void setCrossDomainRsls( CrossDomainRslEntry[] rsls ) throws UnsupportedOperationException
        {
            if( this.linkType != 4 )
            {
                throw new UnsupportedOperationException();
            }

            this.crossDomainRsls = rsls;
        }

        public Integer getLibraryIndex()
        {
            return this.index;
        }

        public void setLibraryIndex( Integer index ) throws UnsupportedOperationException
        {
            this.index = index;
        }
    }

    /**
     * Kind 5 entry for a file ending in .ane, always at link type 2 and always reported as
     * force-loaded; it has no source attachment, RSL URL or application domain.
     */
    private static class AneFileEntry extends LibraryFileEntry implements IANEClassPathEntry
    {
        /**
         * Separate from the same-named private field in LibraryFileEntry; getUseDefaultLinkType
         * reads this one, which no method changes, so it stays false.
         */
        private boolean useDefaultLinkType = false;
        /**
         * Likewise separate from LibraryFileEntry's index, and the one this class's library index
         * accessors read and write.
         */
        private Integer index = null;
        public static String FILE_EXTENSION=".ane";

        /**
         * linkType is set directly after super, replacing the base default of 1.
         */
        public AneFileEntry( String path, IActionScriptProjectSettings context )
        {
            super( path, context );
            this.linkType = 2;
        }

        public int getKind()
        {
            return 5;
        }

        public IPath getSourcePath()
        {
            return null;
        }

        public void setSourceValue( String sourceValue ) throws UnsupportedOperationException
        {
            // ANE entries do not support a source path
            throw new UnsupportedOperationException( "setting source is not suppported on ANE " + sourceValue ); //$NON-NLS-1$
        }

        public String getSourceValue()
        {
            return null;
        }

        public String getRawSourceValue()
        {
            return null;
        }

        public boolean isDefaultSourceValue()
        {
            return true;
        }

        public String getRslUrl()
        {
            return null;
        }

        /**
         * Silently ignored rather than rejected, unlike in LibraryFileEntry.
         */
        public void setRslUrl( String url ) throws UnsupportedOperationException
        {

        }

        public boolean getAutoExtractSwf()
        {
            return false;
        }

        public void setAutoExtractSwf( boolean extract ) throws UnsupportedOperationException
        {

        }

        @Override
        public boolean isForceLoad()
        {
            return true;
        }

        @Override
        public void setForceLoad( boolean force ) throws UnsupportedOperationException
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getApplicationDomain()
        {
            return null;
        }

        @Override
        public void setApplicationDomain( String applicationDomain )
        {
            throw new UnsupportedOperationException();
        }

        /**
         * E.g. a request for 3 still leaves the link type at 2 and only writes a log message.
         */
        @Override
        public void setLinkType( int linkType )
        {
            // link type always should be external; if not we ignore the same and
            // set the link type to external.
            this.linkType = 2;

            if( linkType != 2 )
            {
                GlobalLog.log( "un supported link type. Ane should always be linked as External" ); //$NON-NLS-1$
            }
        }

        @Override
        public IFlexLibraryProject getFlexLibraryProject()
        {
            return null;
        }

        @Override
        public IClassPathEntry[] getChildLibraries( IClassPathEntry[] sourcePath )
        {
            return null;
        }

        /**
         * Lists .ane files, in any letter case, in every folder the resolved path maps to after
         * {locale} resolution, and makes a kind 5 entry for each, using a project-relative path
         * where one exists. Unlike PathEntry.getChildLibraries, no source attachment is applied.
         */
        @Override
        public IClassPathEntry[] getFolderContainedANEEntries( IActionScriptProject project )
        {
            // Returns the ane files in the path
            ArrayList<IClassPathEntry> children = new ArrayList<IClassPathEntry>();

            IPath originalLibPath = getResolvedPath();
            if( originalLibPath != null )
            {
                // Resolve {locale}
                IPath[] libPaths = SourcePathLinkUpdater.resolveLocaleInPath( originalLibPath, getContext() );
                for( IPath libPath : libPaths )
                {
                    File folder = libPath.toFile();
                    if( folder.exists() && folder.isDirectory() )
                    {
                        File[] files = ( folder ).listFiles( new FilenameFilter()
                        {
                            public boolean accept( File dir, String name )
                            {
                                return name.toLowerCase().endsWith( FILE_EXTENSION );
                            }
                        } );
                        for( int i = 0; i < files.length; i++ )
                        {
                            if( files[ i ].isFile() )
                            {
                                // For all the libraries in the directory create a
                                // project relative path where possible
                                String requriedPath = files[ i ].getAbsolutePath();
                                requriedPath = getProjectRelativePath( requriedPath, project );

                                // Platform separators from toOSString are turned into forward
                                // slashes when the entry stores the value.
                                IClassPathEntry newEntry = ClassPathEntryFactory.newEntry( 5, requriedPath, getContext() );
                                children.add( newEntry );
                            }
                        }
                    }
                }
            }

            IClassPathEntry[] retval = children.toArray( new IClassPathEntry[ children.size() ] );
            propagateContext( Arrays.asList( retval ).iterator() );
            return retval;
        }

        /**
         * Tries to create a project relative path for the given absolute path. If the path is null or blank,
         * the project is null or the path cannot be made relative, the original path is returned.
         */
        private String getProjectRelativePath( String requiredPathString, IActionScriptProject project )
        {
            if( requiredPathString == null || requiredPathString.trim().length() == 0 || project == null )
            {
                return requiredPathString;
            }

            // Get the project path
            IPath requiredPath = new Path( requiredPathString );
            IPath projectPath = project.getProject().getLocation();
            // A null result means no relative form exists, and the absolute path is kept.
            IPath relativePath = PathUtils.absoluteToRelative( requiredPath, projectPath );
            if( relativePath != null )
            {
                requiredPathString = relativePath.toOSString();
            }

            return requiredPathString;
        }

        @Override
        public boolean getUseDefaultLinkType()
        {
            return useDefaultLinkType;
        }

        @Override
        public void setUseDefaultLinkType( boolean useDefault ) throws UnsupportedOperationException
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public CrossDomainRslEntry[] getCrossDomainRsls()
        {
            return null;
        }

        @Override
        public void setCrossDomainRsls( CrossDomainRslEntry[] rsls ) throws UnsupportedOperationException
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Integer getLibraryIndex()
        {
            return index;
        }

        @Override
        public void setLibraryIndex( Integer index ) throws UnsupportedOperationException
        {
            this.index = index;
        }
    }

    /**
     * Creates the entry class for a kind: 3 library file, 1 folder, 4 SDK container (value
     * ignored), 5 ANE file. Any other kind fails the assertion when assertions are enabled and
     * otherwise returns null.
     */
    public static IClassPathEntry newEntry( int kind, String value, IActionScriptProjectSettings context )
    {
        switch( kind )
        {
            case 3:
                return new LibraryFileEntry( value, context );
            case 1:
                return new PathEntry( value, context );
            case 4:
                return new FlexSDKClasspathEntry( context );
            case 5:
                return new AneFileEntry( value, context );
            default:
                assert false;
                return null;
        }
    }

    /**
     * Same as the two-argument form with no context, so relative values cannot be anchored to a
     * project.
     */
    public static IClassPathEntry newEntry( String path )
    {
        return newEntry( path, null );
    }

    /**
     * A null path yields null instead of the NullPointerException the entry constructor would
     * throw; any other value becomes a kind 1 folder entry.
     */
    public static IClassPathEntry newEntry( String path, IActionScriptProjectSettings context )
    {
        if( path == null )
        {
            return null;
        }

        // All new entries are path entries by default
        return newEntry( 1, path, context );
    }

    /**
     * Typed as IFlexSDKClassPathEntry so callers reach the exclusion and modified-entry methods
     * without casting.
     */
    public static IFlexSDKClassPathEntry newFlexSDKEntry( IActionScriptProjectSettings context )
    {
        return new FlexSDKClasspathEntry( context );
    }
}
