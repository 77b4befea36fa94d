package com.adobe.flexbuilder.codemodel.internal.mxml;

import java.util.HashMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * A prefix mapping store
 */
public class PrefixMappingStore
{
	/**
	 * Single shared store, created lazily by getStore.
	 */
	private static PrefixMappingStore fInstance;
	
	private HashMap<String,String> fPrefixMap;
	
	// Creates a new prefix mapping store, and loads the namespace prefixes from plugin extensions
	public PrefixMappingStore()
	{
		super();
		fPrefixMap = new HashMap<String,String>();
		
		// The lock is on the new object, which no other thread can see yet, so it does not
		// serialise separate constructions.
		synchronized ( this )
		{
			IExtensionRegistry reg = Platform.getExtensionRegistry();
			IConfigurationElement[] elements = reg.getConfigurationElementsFor( "com.adobe.flexbuilder.codemodel.mxmlNamespaceRegistry" ); //$NON-NLS-1$
			
			for ( int j=0; j < elements.length; j++ )
			{
				if ( elements[j].getName().equals( "MXMLNamespace" ) ) //$NON-NLS-1$
				{ 
					String namespace = elements[j].getAttribute( "uri" ); //$NON-NLS-1$
					String prefix = elements[j].getAttribute( "prefix" ); //$NON-NLS-1$
	
					// Elements missing either attribute are skipped. If two elements give the same
					// uri, the later one in registry order wins.
					if (( namespace != null ) && ( prefix != null ))
					{
						fPrefixMap.put( namespace, prefix );
					}
				}
			}
		}
	}
	
	// Gets the mapping store
	public static PrefixMappingStore getStore()
	{
		// Not synchronized, so two threads calling first at the same time can each build a store,
		// and one of them is then dropped.
		if ( fInstance == null )
		{
			fInstance = new PrefixMappingStore();
		}
		
		return fInstance;
	}
	
	// Gets the prefix to use for the specified namespace
	public String getPrefix( String namespace )
	{
		// Returns null for a namespace that no extension registered.
		return fPrefixMap.get( namespace );
	}
}
