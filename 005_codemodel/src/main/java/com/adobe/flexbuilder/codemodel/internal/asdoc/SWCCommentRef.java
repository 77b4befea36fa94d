/*
 * Light handle to a library comment whose data sits in a cache file, found by path, offset and
 * length. The comment is loaded lazily: resolveSWCComment asks the ASDoc comment index for the
 * comment this ref points to in the code-model project. It passes the result through the optional
 * decorator once and caches it. setParent must supply the definition and compiler project first,
 * because the project is held weakly and no lookup runs without it. Most IComment methods delegate
 * to the resolved comment, with empty defaults, and the compiler-facing IASDocComment methods go
 * through CommentTagAdapter.
 */
package com.adobe.flexbuilder.codemodel.internal.asdoc;

import org.apache.flex.compiler.asdoc.IASDocComment;
import org.apache.flex.compiler.common.RecursionGuard;
import org.apache.flex.compiler.definitions.IDocumentableDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.asdoc.IComment;
import com.adobe.flexbuilder.codemodel.asdoc.ICommentTag;
import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.internal.as.indices.ASDocCommentIndex;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.project.Project;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;

import org.eclipse.core.runtime.IPath;

public class SWCCommentRef implements IComment, ISWCCommentRef, IASDocComment
{

    public SWCCommentRef( String path, int start, int length )
    {
        // Interned, so refs naming the same cache file share one string instance.
        fPath = path.intern();
        fStart = start;
        fLength = length;
    }

    public SWCCommentRef(ObjectInputStream anInputStream)
            throws Exception
    {
    	readObjectData(anInputStream);
    }

    /**
     * Reads a whole SWCComment from the stream; this ref's own fields are not touched.
     */
    public SWCComment readSWCComment( ObjectInputStream anInputStream ) throws Exception
    {
    	SWCComment data;
    	data = new SWCComment( anInputStream );
    	
    	return data;
    }
    
    
    /** 
     * Returns all the comment tags found within the comment.
     * @return the comment tags, or an empty array if the comment cannot be resolved
     */
    public ICommentTag[] getAllCommentTags()
    {
    	IComment comment = resolveSWCComment();
    	if( comment != null )
    		return comment.getAllCommentTags();
    	
    	// A ref that cannot be resolved returns an empty array rather than null.
    	return new ICommentTag[0];
     }

	/**
	* Returns the description for the comment as an HTML string, resolving
	* any inherited bits.
	* @return the comment description, or an empty string if the comment cannot be resolved.
	*/
    public String getDescription( RecursionGuard guard )
    {
    	IComment comment = resolveSWCComment();
    	if( comment != null )
    		return comment.getDescription( guard );
    	
    	return "";
    }

	/**
	* Returns the first comment tag with the specified name,  resolving any inherited bits.
	* @return the requested tag, or null if there is none.
	*/
	public ICommentTag getTagByName(String aTagName)
	{
    	IComment comment = resolveSWCComment();
    	if( comment != null )
    		return comment.getTagByName( aTagName );
    	
    	return null;
	}

	/**
	 * Comments read from a SWC are never reported as inherited.
	 * @return always <code>false</code>.
	 */
	 public boolean isInherited()
     {
    	 return false;
     }
     
	@Override
	public ASDocComment resolveSWCComment()
	{
		// Resolution runs only while nothing is cached and the weakly held project is still alive.
		// A null result from the index leaves fComment null, so the lookup is tried again on the
		// next call.
		if( ( fComment == null ) && ( projectRef != null ) && ( projectRef.get() != null ) )
		{
			ICompilerProject project = projectRef.get();
			Project cmProject = CMFactoryInternal.getManager().getCMProjectFor( project );
			
			if( cmProject != null )
			{
				fComment = ASDocCommentIndex.getIndex().getComment( this, cmProject );
				// The comment is decorated once, with a fresh guard, and the decorated result is
				// what gets cached, so a decorator set after a successful resolution does not
				// affect it.
				if( ( fComment != null ) && ( fDecorator != null ) )
					fComment = fDecorator.decorate( fComment, project, new RecursionGuard() );
			}
		}
		return fComment;
	}

	 @Override
		public ASDocComment getASDocComment( boolean inherit, RecursionGuard guard )
		{
			// Both parameters are ignored; the result is the same cached, decorated comment either
			// way.
			return resolveSWCComment();
		}
	 
    public IDefinitionLink getDefinitionLink()
    {
    	return fDefinitionLink;
    }
    
    public boolean hasContent()
    {
    	// Here, content means only that the comment resolves, not that it has any text or tags.
    	ASDocComment c = resolveSWCComment();
    	if( c != null )
    		return true;
    	return false;
    }
    
    public void setDecorator( ICommentDecorator fDecorator )
    {
      this.fDecorator = fDecorator;
      // Registers this ref as the decorator's parent, so decorators such as CopyDecorator can
      // reach the definition link through it.
      this.fDecorator.setParent(this);
   }
    
    public IDefinitionComment getReferencedComment( String namespace )
    {
    	IDefinitionComment comment = resolveSWCComment();
    	if( comment != null )
    		return comment.getReferencedComment( namespace );
    	return null;
    }
    
    public IDocumentableDefinition resolveDecoratedDefinition()
    {
    	IDefinitionComment comment = resolveSWCComment();
    	if( comment != null )
    		return comment.resolveDecoratedDefinition();
    	return null;
    }
    
   
	
    private IDefinitionLink fDefinitionLink;
    /**
     * A weak reference, so a cached ref does not keep a compiler project alive.
     */
    private WeakReference<ICompilerProject> projectRef;
    
	public int getDataLength()
	{
		return fLength;
	}

	public int getDataOffset()
	{
		return fStart;
	}
	
	public IPath getDataPath()
	{
		// The result is <state location>/swcCommentCache/<fPath>; a null state location gives a
		// null path.
		IPath path = CMFactoryInternal.getWorkspace().getStateLocation();
		if( path != null )
		{
			path = path.append( "swcCommentCache" );
			path = path.addTrailingSeparator();
			path = path.append( fPath );
		}
		return path;
	}
    
	public void readObjectData(ObjectInputStream anInputStream) throws Exception
	{
		// Same order as writeObjectData: path, start offset, length. Only the locator is stored,
		// never the comment text.
		fPath = anInputStream.readUTF().intern();
		fStart = anInputStream.readInt();
		fLength = anInputStream.readInt();
	}

	public void  writeObjectData(ObjectOutputStream anOutputStream) throws Exception
	{
		anOutputStream.writeUTF( fPath );
		anOutputStream.writeInt( fStart );
		anOutputStream.writeInt( fLength );
	}

	public void setParent(IDocumentableDefinition def, ICompilerProject project)
	{
		// Must run before resolution, since it supplies the project that resolveSWCComment needs.
		fDefinitionLink = DefinitionLinkFactory.createLink( project, def );
		projectRef = new WeakReference<ICompilerProject>( project );
	}

	private String fPath;
	private int fStart;
	private int fLength;
	private ICommentDecorator fDecorator;
	/**
	 * Cache of the resolved and decorated comment, null until a resolution succeeds.
	 */
	private ASDocComment fComment;

    //
    // The compiler's view of the comment (IASDocComment)
    //

    public String getDescription()
    {
        // This compiler-facing description takes no guard and goes through the adapter rather than
        // getDescription(RecursionGuard).
        return CommentTagAdapter.getDescription(this);
    }

    public void compile()
    {
        // the text is read from its source when asked for
    }

    public boolean hasTag(String name)
    {
        return CommentTagAdapter.hasTag(this, name);
    }

    public org.apache.flex.compiler.asdoc.IASDocTag getTag(String name)
    {
        return CommentTagAdapter.getTag(this, name);
    }

    public java.util.Map<String, java.util.List<org.apache.flex.compiler.asdoc.IASDocTag>> getTags()
    {
        return CommentTagAdapter.getTags(this);
    }

    public java.util.Collection<org.apache.flex.compiler.asdoc.IASDocTag> getTagsByName(String name)
    {
        return CommentTagAdapter.getTagsByName(this, name);
    }

    public void paste(org.apache.flex.compiler.asdoc.IASDocComment source)
    {
        // This ref does not support pasting; the source is handed to
        // CommentTagAdapter.unsupported.
        CommentTagAdapter.unsupported(source);
    }
}
