/*
 * Replaces an ASDoc comment that carries a copy reference with a merged comment built from the
 * referenced definition's comment. decorate resolves the decorated definition, follows the copy
 * link to the target, gets the target's comment through ASDocUtils and its ICommentRef, and hands
 * both comments to copyCommentFromTarget. If any step yields nothing, the input comment is
 * returned unchanged. The merge joins the two descriptions and keeps only the target's @return,
 * @param, @read and @write tags. setParent must be called before getDefinitionLink, which reads
 * through the weakly held parent.
 */
package com.adobe.flexbuilder.codemodel.internal.asdoc;

import org.apache.flex.compiler.common.RecursionGuard;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IDocumentableDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.asdoc.ASDocUtils;
import com.adobe.flexbuilder.codemodel.asdoc.IComment;
import com.adobe.flexbuilder.codemodel.asdoc.ICommentTag;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;

import java.lang.ref.WeakReference;

public class CopyDecorator implements ICommentDecorator
{
	public CopyDecorator()
	{
	}
	
	public ASDocComment decorate( ASDocComment anASDocComment, ICompilerProject project, RecursionGuard guard )
	{
		assert anASDocComment != null;
		
		// Comments without a copy reference pass through untouched; only a resolved documentable
		// target triggers the merge.
		if( anASDocComment.getCopyReference() != null )
		{
			IDefinition def = anASDocComment.resolveDecoratedDefinition();

			IDefinition linked = anASDocComment.getCopyReference().resolveLink( def, project );
			if( linked instanceof IDocumentableDefinition )
			{
				IComment comment = ASDocUtils.getCommentForDefinition( project, linked );
				if( comment != null )
				{
					// Passing true asks the target's ref for its comment with inheritance applied,
					// and the caller's guard is passed along rather than a new one.
					ASDocComment docComment = ((ICommentRef)comment).getASDocComment( true, guard );
					if( docComment != null )
						return copyCommentFromTarget( anASDocComment, docComment, guard );
				}
			}
		}

		return anASDocComment;
	}
	
	protected IDefinitionLink getDefinitionLink()
	{
		return fParent.get().getDefinitionLink();
	}
	
	protected ASDocComment copyCommentFromTarget( ASDocComment anASDocComment, ASDocComment docComment, RecursionGuard guard )
	{
		// The result is built on the clone returned by clone(), not on the target instance itself.
		ASDocComment newDocComment = docComment.clone();
		String newDesc = docComment.getDescription( guard );
		String description = anASDocComment.getDescription( guard );
		StringBuilder builder = new StringBuilder();
		if( ( newDesc != null ) && ( description != null ) )
		{
			// Identical descriptions are written once and the local text comes first: both "Foo"
			// gives "Foo", while local "A" and target "B" gives "A<br/>B".
			if( newDesc.compareTo(description) == 0 )
				description = null;
		}
		if( description != null )
			builder.append( description );
		if( newDesc != null )
		{
			if( builder.length() > 0 )
				builder.append( "<br/>" );
			builder.append( newDesc );
		}
		
		newDocComment.setDescription( builder.toString() );

		ICommentTag[] tags = newDocComment.getAllCommentTags();
		ICommentTag tag;
		// Each tag is tested by name, and removal is also keyed on that name rather than on the
		// tag instance.
		for( int i = 0; i < tags.length; i++ )
		{
			tag = tags[i];
			if( ( tag.getTagName().compareTo( "@return" ) != 0 ) &&
				( tag.getTagName().compareTo( "@param" ) != 0 ) &&
				( tag.getTagName().compareTo( "@read" ) != 0 ) &&
				( tag.getTagName().compareTo( "@write" ) != 0 ) )
			{
				newDocComment.removeTag( tag.getTagName() );
			}
		}
		return newDocComment;
		
	}
	
	public void setParent( ICommentRef parent )
	{
		fParent = new WeakReference<ICommentRef>( parent );
	}
	
	/**
	 * A weak reference, so the decorator does not keep its owning comment ref alive; get() returns
	 * null once that ref is collected.
	 */
	private WeakReference<ICommentRef> fParent;
}
