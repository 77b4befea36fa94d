package com.adobe.flexbuilder.codemodel.internal.project;

import com.adobe.flexbuilder.codemodel.CMCoreActivator;
import org.eclipse.core.runtime.Platform;
import com.adobe.flexbuilder.codemodel.internal.common.Cacher;
import com.adobe.flexbuilder.codemodel.internal.common.ICacheable;
import com.adobe.flexbuilder.project.XMLNamespaceManifestPath;

import flex2.compiler.util.NameMappings;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;

/**
 * Manages XMLNamespaceManifest objects for member namespaces.
 */

public class XMLNamespaceManifestManager implements ICacheable
{
	private static final String PERSISTED_FILE_NAME = "projects/common/namespaceManifests.cache";
	
	/**
	 * The map of XMLNamespaceManifest objects used by this project,
	 * indexed by their hash key.
	 */
	private HashMap fManifests;
	
	/**
	 * Flag indicating that there have been changes to the data that need to be written out.
	 */
	private boolean fIsDirty;

	/**
	 * Constructs ManifestManager
	 */
	public XMLNamespaceManifestManager()
	{
    	// Start empty so that readFromCache only adds the persisted entries, through
    	// readObjectData.
    	fManifests = new HashMap();
    	Cacher.readFromCache( this );
		// Cleared after the cache read, because loading persisted entries is not a change that
		// needs writing back.
		fIsDirty = false;
	}

	/**
	 * Checks the existing manifest, if any exists that can be used. 
	 * 
	 * @param 		fileSpec	The file spec for the source file.
	 * @param 		xmlNamespace The namespace mapped to the specified source file.
	 * @return      The stored manifest if it is up to date, null otherwise.
	 */
	private XMLNamespaceManifest getUpToDateManifest( IFileSpecification fileSpec, String xmlNamespace ) 
	{
		// The key combines the file spec and the namespace, so one source file can hold several
		// entries, one per namespace.
		XMLNamespaceManifest nsm = (XMLNamespaceManifest)fManifests.get( XMLNamespaceManifest.getHashKey( fileSpec, xmlNamespace ) );
		if ( nsm != null )
		{
			// updated manifests must have a timestamp newer or equal to the source file's.
			if ( nsm.getTimeStamp() >= fileSpec.getLastModified() )
				return nsm;
		}
		// A missing entry and a stale entry both return null, so callers rebuild the manifest
		// either way.
		return null;
	}

	/**
	 * Add a manifest by adding the resulting XMLNamespaceManifest entry
	 * to the hash table.
	 * @param fileSpec The file spec of the SWC file source.
	 * @param ns The NameMappings object obtained from linkage (link report).
	 * @return The manifest object that was added.
	 */
	public XMLNamespaceManifest addManifest( IFileSpecification fileSpec, NameMappings ns )
	{
		XMLNamespaceManifest nsm  = null;
		
		// do we need to do anything?
		nsm = this.getUpToDateManifest( fileSpec, "" );
		if ( nsm != null )
			return nsm;
		
		nsm = new XMLNamespaceManifest( fileSpec, ns );

		// Replaces any stale entry under the same key, since getUpToDateManifest returned null for
		// it.
		fManifests.put( nsm.getHashKey(), nsm );
		fIsDirty = true;

		return nsm;
	}

	/**
	 * Add a manifest by adding the resulting XMLNamespaceManifest entry
	 * to the hash table.
	 * @param ns The manifest information about a single namespace.
	 * @return The manifest object that was added or null if the manifest file does not exist.
	 */
	public XMLNamespaceManifest addManifest( XMLNamespaceManifestPath ns )
	{
		XMLNamespaceManifest nsm  = null;

		File manifestFile = ns.getManifestPath().toFile();
		// When the manifest file is absent nothing is cached and null is returned.
		if ( manifestFile.exists() )
		{
			FileSpecification fileSpec = new FileSpecification( manifestFile.getAbsolutePath() );
			
			// do we need to do anything?
			nsm = this.getUpToDateManifest( fileSpec, ns.getXmlNamespace() );
			if ( nsm != null )
				return nsm;
			
			nsm = new XMLNamespaceManifest( fileSpec, ns );
	
			fManifests.put( nsm.getHashKey(), nsm );
			fIsDirty = true;
		}

		return nsm;
	}

	/**
	 * Remove all the hash entries for the specified sourcePath
	 * @param path The sourcePath to remove.
	 */
	public void removeManifest( String path )
	{
		XMLNamespaceManifest nsm = null;
		Iterator it = fManifests.values().iterator();
		while ( it.hasNext() )
		{
			nsm = (XMLNamespaceManifest)it.next();
			// This matches on the source path rather than the key, so every namespace entry for
			// that file is removed.
			if ( nsm.getSourcePath().equals( path ) )
				it.remove();
		}
		// Set even when nothing matched, so the cache is rewritten on the next shutdown.
		fIsDirty = true;
	}

	/**
	 * Get a registered XMLNamespaceManifest object for the specified key.
	 * 
	 * @param swcFilePath The key that manifest data is to be returned for.
	 * @return The manifest object or null if no manifest has been registered.
	 */
	public XMLNamespaceManifest getManifest( String swcFilePath )
	{
		// The lookup uses the raw hash key, so it only finds entries whose key equals this string.
		return (XMLNamespaceManifest)fManifests.get( swcFilePath );		
	}

	/**
	 * The name of the file we persist to
	 */
    public File getCacheFile()
    {
		IPath path = Platform.getStateLocation(CMCoreActivator.getBundle());
		path = path.append( PERSISTED_FILE_NAME );
        return new File( path.toOSString() );
	}

    /**
     * Accessor for isDirty.
     * 
     * @return Returns the isDirty.
     */
    public boolean getIsDirty ()
    {
        return fIsDirty;
    }

    /**
     * Accessor for isDirty.
     * 
     * @param isDirty The isDirty to set.
     */
    public void setIsDirty ( boolean isDirty )
    {
        this.fIsDirty = isDirty;
    }

    /**
     * Returns dummy timestamp for backing file. Not used  
     */
	public long getTimestamp() 
	{
		return 0;
	}

	/**
	 * Sets dummy timestamp for backing file. Not used.
	 */
	public void setTimestamp(long timestamp) 
	{
	}
	
	/**
	 * Writes the manifest count followed by each manifest to the stream.
	 */
	public void writeObjectData( ObjectOutputStream anOutputStream ) throws Exception
    {
		// The count goes first; readObjectData reads exactly this many objects back.
		anOutputStream.writeInt( fManifests.size() );
		XMLNamespaceManifest nsm = null;
		
		Iterator it = fManifests.keySet().iterator();
		while ( it.hasNext() )
		{
			String key = (String)it.next();
			nsm = (XMLNamespaceManifest)fManifests.get( key );
			anOutputStream.writeObject( nsm );
		}
    }

	/**
     * Reads the manifests written by writeObjectData.
     * 
     * @param anInputStream The input stream to read in the manager.
     */
    public void readObjectData( ObjectInputStream anInputStream ) throws Exception
    {
		int nCount = anInputStream.readInt();
		XMLNamespaceManifest nsm  = null;

		for ( int i = 0; i < nCount; i++ )
		{
			nsm = (XMLNamespaceManifest)anInputStream.readObject();
			// Entries are re-keyed from each object's own hash key, so the key strings themselves
			// never need to be written.
			fManifests.put( nsm.getHashKey(), nsm );
		}
    }    
	
    /**
     * Handles the shutdown process. 
     */
	public void shutdown() 
	{
        // Persists the manifests through the Cacher, which writes them back with writeObjectData.
        Cacher.writeToCache( this );
	}

	/**
	 * Forgets every stored manifest, as if no cache had been read.
	 */
	public void resetCache()
	{
		fManifests.clear();
		fIsDirty = false;
	}

	private double fVersion;

	public void setVersion(double anAdapterVersion)
	{
		fVersion = anAdapterVersion;
	}

	public double getVersion()
	{
		return fVersion;
	}
}
