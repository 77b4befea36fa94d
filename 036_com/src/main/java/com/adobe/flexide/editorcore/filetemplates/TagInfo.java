/*
 * Holds the name, namespace prefix and namespace URL of an MXML tag; there are no setters, so the
 * values never change after construction, and equality covers all three fields.
 */
package com.adobe.flexide.editorcore.filetemplates;

/**
 * Helper class containing information about a MXML tag (name, namespace prefix and namespace URL).
 */
public class TagInfo
{
	private String fName ;
	private String fNamespacePrefix ;
	private String fNamespaceURL ;
	
	public TagInfo( String name, String namespacePrefix, String namespaceURL )
	{
		fName = name ;
		fNamespacePrefix = namespacePrefix ;
		fNamespaceURL = namespaceURL ;
	}
	
	public String getName( )
	{
		return fName ;
	}
	
	public String getNamespacePrefix( )
	{
		return fNamespacePrefix ;
	}
	
	public String getNamespaceURL( )
	{
		return fNamespaceURL ;
	}
	
	/* (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals( Object obj )
	{
		// Equal only when all three strings match; hashCode combines the same three fields, so
		// equal tags hash alike and can be used as map keys or set members.
		if( !( obj instanceof TagInfo ) )
		{
			return false ;
		}
		TagInfo tagInfo = ( TagInfo )obj ;
		if( fName.equals( tagInfo.fName ) && 
			fNamespacePrefix.equals( tagInfo.fNamespacePrefix ) && 
			fNamespaceURL.equals( tagInfo.fNamespaceURL ) )
		{
			return true ;
		}
		return false ;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode( )
	{
		// Starts from 7 and folds in each field with multiplier 31, counting a null field as 0;
		// with all three null the result is ((7*31)*31)*31 = 208537.
		final int prime = 31 ;
		int result = 7 ;
		result = prime * result + ( ( fName == null ) ? 0 : fName.hashCode( ) ) ;
		result = prime * result + ( ( fNamespacePrefix == null ) ? 0 : fNamespacePrefix.hashCode( ) ) ;
		result = prime * result + ( ( fNamespaceURL == null ) ? 0 : fNamespaceURL.hashCode( ) ) ;
		return result ;
	}
}
