/*
 * Routes definition lookups to an ILookupProcessor chosen by file extension, taken from the
 * model's location path or from the IFile itself. Processors are registered in a map keyed by
 * extension on a single lazily created instance. Registering the same extension again replaces the
 * earlier processor. A null model, path or file, or an extension with no registered processor,
 * makes every lookup return null.
 */
package com.adobe.flexide.as.core.lookup;

import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

public class LookupManager implements ILookupProcessor
{
	private static LookupManager fInstance = null;
	
	private HashMap<String, ILookupProcessor> fProcessors;
	
	/**
	 * The instance is created on the first call, and the same object is returned on later calls.
	 */
	public static LookupManager Instance()
	{
		if ( fInstance == null )
			fInstance = new LookupManager();
			
		return fInstance;
	}
	
	private LookupManager()
	{
		fProcessors = new HashMap<String, ILookupProcessor>();
	}
	
	/**
	 * The key must be the extension without its dot, since lookups use IPath and IFile
	 * getFileExtension; a null key is allowed by HashMap.
	 */
	public void registerProcessor( String fileType, ILookupProcessor processor )
	{
		fProcessors.put( fileType, processor );
	}
	
	public ASDefinition getDefinition( IASModel model, int offset )
	{
		if ( model != null )
		{
			IPath path = model.getLocation();
			if ( path != null )
			{
				// Example: a model located at src/Main.as looks up the key as, so only a processor
				// registered under that exact, case-sensitive string is used.
				ILookupProcessor processor = getProcessor( path.getFileExtension() );
				if ( processor != null )
					return processor.getDefinition( model, offset );
			}
		}
		return null;
	}
	public ASDefinition getDefinition( IFile file, int offset )
	{
		if ( file != null )
		{
			ILookupProcessor processor = getProcessor( file.getFileExtension() );
			if ( processor != null )
				return processor.getDefinition( file, offset );
		}
		return null;
	}
	
	public IDefinitionLink getDefinitionLink( IASModel model, int offset )
	 {
	     if ( model != null )
	     {
    	     IPath path = model.getLocation();
    	     if ( path != null )
    	     {
    	         ILookupProcessor processor = getProcessor( path.getFileExtension() );
    	         if ( processor != null )
    	             return processor.getDefinitionLink( model, offset );
    	     }
	     }
	     return null;
	 }
	 
     public IDefinitionLink getDefinitionLink( IFile file, int offset )
     {
         if ( file != null )
         {
             ILookupProcessor processor = getProcessor( file.getFileExtension() );
             if ( processor != null )
                 return processor.getDefinitionLink( file, offset );
         }
         return null;
     }
	
	
	/**
	 * Only documents that are IASModel instances are resolved; any other IFlexDocument, or null,
	 * gives null.
	 */
	public ASDefinition getDefinition( IFlexDocument document, int offset )
	{
		if ( document instanceof IASModel )
			return getDefinition( (IASModel)document, offset );
		
		return null;
	}

	private ILookupProcessor getProcessor( String type )
	{
		ILookupProcessor retVal = fProcessors.get( type );
		if ( retVal != null )
			return retVal;
		return null;
	}
	
	/**
	 * Precondition: definition must not be null, as it is dereferenced directly.
	 */
	public static boolean openDefinitionInEditor( ASDefinition definition )
	{
		return definition.openInEditor();
	}
}
