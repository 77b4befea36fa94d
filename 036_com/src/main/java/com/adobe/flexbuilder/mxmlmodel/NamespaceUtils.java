package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Define MXML Model specific utilities that deal with namespaces like getting the helper
 * for a document shell. This exposed an intermediate interface that is not available outside like the
 * Namespace Helper etc.
 */
public class NamespaceUtils
{
    public static INamespaceHelper createHelper( IResource file )
    {
        return new NamespaceHelper( file );
    }

    public static INamespaceHelper createHelper( IResource file, MXMLVersion version )
    {
        return new NamespaceHelper( file, version );
    }
    
    public static INamespaceHelper createHelper( IResource file, String documentText )
    {
        return new NamespaceHelper( file, documentText );
    }

    /**
     * Given the URI namespace, this will return an appropriate
     * suggested prefix for the namespace. Unknown namespaces are
     * looked up in the MXML language manager.
     */
    public static String getSuggestedPrefixForNamespace( String ns )
    {
        // Well-known namespaces get fixed prefixes. Both the 2006 language namespace and the flex
        // mx library map to "mx".
        if( ns.equals( "http://ns.adobe.com/mxml/2009" ) )
            return "fx";
        if( ns.equals( "http://www.adobe.com/2006/mxml" ) )
        	return "mx";
        if( ns.equals( "http://ns.adobe.com/fxg/2008/dt" ) )
            return "d";        
        if( ns.equals( "http://ns.adobe.com/flashcatalyst/2009" ) )
            return "fc";        
        if( ns.equals( "library://ns.adobe.com/flex/spark" ) )
            return "s";
        if( ns.equals( "library://ns.adobe.com/flex/mx" ) )
            return "mx";        
        if( ns.equals( "http://ns.adobe.com/ai/2009" ) )
            return "ai";        
       
        // Any other namespace is left to the language manager, which may return null.
        return CMFactory.getMXMLLanguageManager().getPrefixForNamespaceURI( ns );
    }
    
    /**
     * Returns true if the namespace is the MXML 2006 or MXML 2009 language namespace.
     */
    public static boolean isLanguageNamespace( String ns )
    {
		if( ns.equals( "http://www.adobe.com/2006/mxml" ) )
			return true;
		if( ns.equals( "http://ns.adobe.com/mxml/2009" ) )
			return true;
    	return false;
    }

    public  static boolean isStandardNamespace( String ns )
    {
        // true for a language namespace or one of the primary Flex (spark, mx) namespaces.

    	if( isLanguageNamespace( ns ) )
    		return true;

    	if( ns.equals( "library://ns.adobe.com/flex/spark" ) || 
    		ns.equals( "library://ns.adobe.com/flex/mx" ) 		      )
    	return true;

    	return false;
    }

    public static boolean isMXML4orLater( IFile file )
    {
    	// Files whose extension is not mxml are never MXML 4. A file with no extension is treated
    	// the same way.
    	if( !"mxml".equalsIgnoreCase( file.getFileExtension() ) )
    		return false;
    	
    	MXMLVersion version = getVersion( file );
    	if( version != null )
    	{
    		// An unreadable file or an unknown version counts as not MXML 4.
    		if( version.compareTo( MXMLVersion.MXML_2009 ) >= 0 )
    			return true;
    		else
    			return false;
    	}
    	else
    	{
    		// We'll assume it's not 4.0 if we can't find the MXML Version from the file.
    		return false;
    	}
    }

    public static MXMLVersion getVersion( IFile file )
    {
	    // Returns null for non-MXML files and on read failures. The contents are decoded with the
	    // platform default charset.
	    if( !"mxml".equalsIgnoreCase( file.getFileExtension() ) )
		   return null;
    	try
    	{
			InputStream contents = file.getContents();
			StringBuilder sb = new StringBuilder( 1000 );
			
			BufferedReader r = new BufferedReader (new InputStreamReader( contents ) );
	        char buf[] = new char[1024];
	        int nread = 0;

	        while ((nread = r.read( buf )) != -1)
	            sb.append( buf, 0, nread );
	        r.close();
	        

	        // Leading byte-order-mark characters are stripped so the root-namespace parse starts
	        // at the XML itself.
	        int numBOM = StringUtil.countBOMChars( sb.toString() );
	        String document = sb.substring( numBOM );
	        INamespaceHelper helper = NamespaceUtils.createHelper( file, document );
	        if( helper != null )
	        {
	        	return helper.getVersion();
	        }
	        else
	        {
	        	return null;
	        }
		}
    	catch( CoreException e )
    	{
			return null;
		}
    	catch( IOException e )
    	{
			return null;
		}
    }
}
