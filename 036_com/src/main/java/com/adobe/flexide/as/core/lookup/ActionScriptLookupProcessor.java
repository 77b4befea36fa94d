/*
 * Resolves what sits at a character offset in an ActionScript model, either as an ASDefinition
 * that carries the referencing expression node or as an IDefinitionLink built by
 * DefinitionLinkFactory. The IFile overloads get a model from ASModelProvider, hand it to the
 * matching IASModel overload, and close it in a finally block. The IASModel overloads hold the
 * CMFactory lock object while they call getOffsetInformation. That helper moves the offset past an
 * identifier character and then asks the model, cast to IASDataProvider, for the offset
 * information.
 */
package com.adobe.flexide.as.core.lookup;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import com.adobe.flexide.as.core.IASDataProvider;
import com.adobe.flexide.as.core.document.ASModelProvider;
import com.adobe.flexide.as.core.document.IASModel;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;

public class ActionScriptLookupProcessor implements ILookupProcessor
{
	public ActionScriptLookupProcessor()
	{
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexide.as.core.lookup.ILookupProcessor#getDefinition(com.adobe.flexide.as.core.document.IASModel, int)
	 */
	public ASDefinition getDefinition( IASModel model, int offset )
	{
	    // The whole lookup, including reading the definition and its containing node, runs while
	    // holding the shared CMFactory lock object, so it cannot interleave with other code that
	    // synchronizes on the same object.
	    synchronized( CMFactory.getLockObject() )
	    {			
    		ASOffsetInformation info = getOffsetInformation(model, offset);
    		if (info != null )
    		{
    			IDefinition definition = info.getDefinition();
    			if ( definition != null )
    			{
        			ASDefinition retVal = new ASDefinition( definition );
        			// The containing node is cast to IExpressionNode without a check, so a
        			// definition found here must come with an expression node as its container.
        			retVal.setReferenceInformation((IExpressionNode)info.getContainingNode());
        			
        			return retVal;
    			}
    		}
    		// Null results from two cases: no offset information, or no definition at the offset.
    		return null;
	    }
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexide.as.core.lookup.ILookupProcessor#getDefinition(org.eclipse.core.resources.IFile, int)
	 */
	public ASDefinition getDefinition( IFile file, int offset )
	{
		ASDefinition retVal = null;
		IASModel model = null;
		
		try
		{
			model = ASModelProvider.getProvider().getModel( file );
			
			// A file with no model gives null without any lookup; the finally block still runs and
			// skips close.
			if ( model != null )
				retVal = getDefinition( model, offset );
		}
		finally
		{
			// Closing happens even if the lookup throws, so each model fetched here is released
			// before returning.
			if ( model != null )
				model.close();
		}
		
		return retVal;
	}
	
	 public IDefinitionLink getDefinitionLink( IASModel model, int offset )
	 {
         synchronized( CMFactory.getLockObject() )
         {           
             ASOffsetInformation info = getOffsetInformation( model, offset );
             if ( info != null )
             {
                 IDefinition definition = info.getDefinition();
                 if ( definition != null )
                 {
                     // The link is built against the compiler project that owns the definition.
                     // Any result that is not an IDefinitionLink falls through to null.
                     Object linkObj = DefinitionLinkFactory.createLink(CodeModelSupport.findCompilerProjectForDefinition(definition), definition);
                     if ( linkObj instanceof IDefinitionLink )
                     {
                         return ( IDefinitionLink ) linkObj; 
                     }
                 }
             }
             return null;
         }
	 }
	 
     public IDefinitionLink getDefinitionLink( IFile file, int offset )
     {
         IASModel model = null;
         
         try
         {
             model = ASModelProvider.getProvider().getModel( file );
             
             if ( model == null )
             {
                 return null;
             }
             
             return getDefinitionLink( model, offset );
         }
         finally
         {
             if ( model != null )
             {
                 model.close();
             }
         }
}

/**
 * Example: with the text foo and offset 1 on the first o, the model is queried at offset 2. If
 * reading the character throws BadLocationException, the original offset is passed on unchanged.
 * The model must implement IASDataProvider, because of the cast.
 */
protected ASOffsetInformation getOffsetInformation( IASModel model, int offset )
	{
		// Step one character forward when the offset sits on an identifier character.
		try
		{
			char c = model.getChar(offset);
			if ( CMFactory.getASIdentifierAnalyzer().isValidIdentifierPart(c) )
				offset += 1;
		}
		catch( BadLocationException ign )
		{
		}

		return ((IASDataProvider) model).getOffsetInformation(offset);
	}
}
