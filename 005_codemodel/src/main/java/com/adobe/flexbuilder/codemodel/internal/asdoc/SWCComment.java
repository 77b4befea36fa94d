/*
 * ASDoc comment read from a compiled library, keyed by qualified name and stored in a binary
 * stream. Tags are kept in a map by tag name, so a second tag with the same name replaces the
 * first. getDescription follows a copy reference through the comment index before falling back to
 * the local text. readObjectData and writeObjectData must keep one field order: description flag
 * and text, inherited flag, qualified name, copy-reference flag and link, tag count, then each
 * tag.
 */
package com.adobe.flexbuilder.codemodel.internal.asdoc;

import org.apache.flex.compiler.common.RecursionGuard;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.utils.ISerializable;
import com.adobe.flexbuilder.codemodel.internal.as.indices.ASDocCommentIndex;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;

public class SWCComment extends ASDocComment implements ISerializable
{
	public SWCComment( String qualifiedName )
	{
		fQName = qualifiedName;
	}

    public SWCComment(ObjectInputStream anInputStream)
            throws Exception
    {
    	readObjectData(anInputStream);
    }
 
    public SWCComment( SWCComment comment )
    {
    	super( comment );
    	fQName = comment.fQName;
    }

    public SWCComment()
    {
    }
    
    public SWCComment clone()
    {
    	return new SWCComment( this );
    }
    
	public void addTag( CommentTag tag )
	{
		fTags.put( tag.getTagName(), tag );
	}
	
	public void setQualifiedName( String aQName )
	{
		fQName = aQName;
	}
	
	public boolean hasContent()
	{
		// A copy reference alone counts as content, even with no description and no tags.
		if( ( fDesc != null ) || ( fTags != null && fTags.size() > 0 ) || fCopyReference != null )
			return true;
		return false;

	}
	
    public SWCCommentRef createReference( String path, int start, int length )
    {
    	return new SWCCommentRef( path, start, length );
    }

	
	public String getDescription( RecursionGuard guard )
	{
		if( fCopyReference != null )
		{
			ICompilerProject project = resolveProject();
			IDefinition def;
			
			// Needs both a project and this comment's definition link; without either, the local
			// description is returned.
			if( ( project != null ) && ( fLink != null ) )
			{
				def = fLink.resolveLink();
				
				// The copy link is resolved relative to this comment's own definition to find the
				// target.
				def = fCopyReference.resolveLink( def, project );
				
				IProject cmProject = CMFactoryInternal.getManager().getCMProjectFor( project );
				// The target comment comes from the shared index for the matching code-model
				// project, and its getDescription can follow a further copy reference with the
				// same guard.
				ASDocComment comment2 = ASDocCommentIndex.getIndex().getCommentForElement( def, cmProject, guard );
				if( comment2 != null )
					return comment2.getDescription( guard );
			}
		}

		return super.getDescription( guard );
	}
	
	public String getQualifiedName()
	{
		return fQName;
	}
    
    
	public void readObjectData( ObjectInputStream anInputStream )
			throws Exception
	{
		// A fresh map, so reading into a reused instance starts with no tags.
		fTags = new HashMap<String, CommentTag>( 3 );
		
		if( anInputStream.readBoolean() )
			fDesc = anInputStream.readUTF();
		fIsInherited = anInputStream.readBoolean();
		fQName = anInputStream.readUTF();

		boolean hasCopyReference = anInputStream.readBoolean();
		if( hasCopyReference )
			fCopyReference = new ASDocLink( anInputStream.readUTF() );
		
		// The count written by writeObjectData comes before that many serialized tags.
		int size = anInputStream.readInt(); 
		CommentTag tag;
		for( int i = 0; i < size; i++ )
		{
			tag = new CommentTag( anInputStream );
			addTag( tag );
		}
	}

	public void writeObjectData( ObjectOutputStream anOutputStream )
			throws Exception
	{
		anOutputStream.writeBoolean( fDesc != null );
		if( fDesc != null )
			anOutputStream.writeUTF( fDesc );
		anOutputStream.writeBoolean( fIsInherited );
		anOutputStream.writeUTF( fQName );
		anOutputStream.writeBoolean( fCopyReference != null );
		if( fCopyReference != null )
			anOutputStream.writeUTF( fCopyReference.getASDocLink() );
		anOutputStream.writeInt( fTags.size() );
		// The map's iteration order sets the tag order in the stream; reading them back rebuilds
		// the same name-keyed map whatever the order.
		Iterator<String> it = fTags.keySet().iterator();
		while( it.hasNext() )
			fTags.get( it.next() ).writeObjectData( anOutputStream );
	}


	protected String fQName;
}
