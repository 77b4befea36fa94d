package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.common.PrefixMap;

import org.eclipse.core.runtime.IPath;
import org.osgi.framework.Version;

/**
 * Maps namespace maps, versions and file paths to the matching MXML language.
 */
public interface IMXMLLanguageManager {

	/**
	 * Language matching the given MXML version.
	 */
	public IMXMLCoreLanguage getLanguageForVersion( MXMLVersion version );
	
	public IMXMLCoreLanguage[] getLanguages( );

	/**
	 * True if namespace is the core URI of one of the known languages.
	 */
	public boolean isCoreLanguageURI( String namespace );
	
	/**
	 * Returns the MXML version that corresponds to the file namespace in the root tag.
	 * Returns null if no match can be found.
	 */
	public MXMLVersion getMXMLVersion( PrefixMap namespaceMap );
	
	/**
	 * Returns the MXML version that corresponds to the data.
	 * Returns null if no match can be found.
	 */
	public MXMLVersion getMXMLVersion( Version version );
	
	/**
	 * Returns the MXML version that corresponds to the file.
	 * Returns null if no match can be found.
	 */
	public MXMLVersion getMXMLVersion( IPath path );
	
	/**
	 * Language whose core namespace appears in the given prefix map.
	 */
	public IMXMLCoreLanguage getLanguageForPrefixMap( PrefixMap namespaceMap );
	
	/**
	 * Given a namespace uri, return the prefix that matches that namespace. If
	 * no prefix can be found for the namespace uri, then return the empty
	 * string;
	 */
	public String getPrefixForNamespaceURI( String uri );
}
