/*
 * Gives the ActionScript parser a singleton delegate that tracks ASDoc comments while it parses
 * and turns them into comment refs. Each call to getASParserASDocDelegate creates an ASDelegate
 * that keeps a stack of pending comments, with one slot per nesting level. setCurrentASDocToken
 * fills the top slot, and afterDefinition takes that comment and clears the slot. Each
 * MetadataParserASDocDelegate works on its owner's stack, its meta-comment list and its last
 * metadata offset. It decides whether the current comment documents a metadata tag, and the
 * comments it collects are attached to the next class or interface comment.
 */
package com.adobe.flexbuilder.codemodel.internal.asdoc;

import antlr.Token;

import org.apache.flex.compiler.asdoc.IASDocComment;
import org.apache.flex.compiler.asdoc.IASDocDelegate;
import org.apache.flex.compiler.asdoc.IASParserASDocDelegate;
import org.apache.flex.compiler.asdoc.IMetadataParserASDocDelegate;
import org.apache.flex.compiler.asdoc.IPackageDITAParser;
import org.apache.flex.compiler.common.ISourceLocation;
import org.apache.flex.compiler.definitions.IDocumentableDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.tree.as.IClassNode;
import org.apache.flex.compiler.tree.as.IDocumentableDefinitionNode;
import org.apache.flex.compiler.tree.as.IInterfaceNode;
import com.adobe.flexbuilder.codemodel.internal.parsing.dita.PackageDitaParser;

import java.util.ArrayList;
import java.util.List;

public final class ASParserASDocDelegate implements IASDocDelegate
{
	/**
	 * Eagerly built single instance; the private constructor keeps it the only one.
	 */
	private static final ASParserASDocDelegate INSTANCE = new ASParserASDocDelegate();
	
	public static IASDocDelegate get()
	{
		return INSTANCE;
	}
	
	// private to force singleton behavior.
	private ASParserASDocDelegate()
	{}
	
	@Override
	public IASParserASDocDelegate getASParserASDocDelegate()
	{
		// A fresh ASDelegate per call, so comment stack state never carries over from one call to
		// the next.
		return new ASDelegate();
	}
	
	@Override
	public IASDocComment createASDocComment(ISourceLocation location, IDocumentableDefinition definition)
	{
        ASDocCommentRef result = new ASDocCommentRef(location);

        // Type definitions get the type-specific wrapper around the plain location-based ref.
        if (definition instanceof ITypeDefinition)
        	return new ASDocTypeCommentRef(result);
        
        return result;
	}
	
	@Override
	public IPackageDITAParser getPackageDitaParser()
	{
		return PackageDitaParser.INSTANCE;
	}
		
	
	// private for internal class purposes only.
	private final static class ASDelegate implements IASParserASDocDelegate
	{

		
		ASDelegate()
		{
			super();
			// The base slot lets the top-of-stack methods work before any beforeVariable push; if
			// afterVariable calls outnumber pushes, this slot is removed and later top-of-stack
			// accesses throw IndexOutOfBoundsException.
			commentRefStack.add(null);
			metaCommentRefs = new ArrayList<MetaTagCommentRef>();
			// -1 means no metadata has ended yet, so a comment starting at offset 0 still counts
			// as after it.
			lastMetaDataOffset = -1;
		}
		
		@Override
		public void beforeVariable()
		{
			pushCommentStack();
		}
		
		@Override
		public void afterVariable()
		{
			popCommentStack();
		}
		
		@Override
		public void setCurrentASDocToken(Token asDocToken)
		{
			// replaces the comment ref on the top of the stack.
			commentRefStack.set(commentRefStack.size() - 1, new ASDocCommentRef(asDocToken));
		}
		
		private void clearCurrentASDocComment()
		{
			// Sets the slot to null rather than removing it, so the stack depth set by push and
			// pop calls stays balanced.
			commentRefStack.set(commentRefStack.size() - 1, null);
		}
		
		@Override
		public IASDocComment afterDefinition(IDocumentableDefinitionNode definitionNode)
		{
			IASDocComment result = null;
			
			// we can have fields and methods inside nodes, so we have to be careful in picking up comments. Otherwise
			// we'll pull a comment off the stack and not use it later (for example, function signature).
			// only there's no constructor information available on nodes, so instead we just check the class.
			if (definitionNode instanceof IClassNode || definitionNode instanceof IInterfaceNode)
			{
				// Only class and interface nodes pick up the queued metadata comments; other
				// definitions take the plain comment from the top slot.
				result = getTypeDefinitionCommentRef(definitionNode);
			}
			else
			{
				result = getCurrentCommentRef();
			}
			
			// no matter what, we want to clear out the comments so we don't keep using them.
			clearCurrentASDocComment();
			
			// meta comments only apply to the definition just declared.
			metaCommentRefs.clear();
			
			return result;
		}
		
		@Override
		public IMetadataParserASDocDelegate getMetadataParserASDocDelegate()
		{
			return new MetadataParserASDocDelegate(this);
		}
		
		private void pushCommentStack()
		{
			commentRefStack.add(null);
		}
		
		private void popCommentStack()
		{
			commentRefStack.remove(commentRefStack.size() - 1);
		}
		
		private ASDocCommentRef getCurrentCommentRef()
		{
			return commentRefStack.get(commentRefStack.size() - 1);
		}
		
		private IASDocComment getTypeDefinitionCommentRef(IDocumentableDefinitionNode definitionNode)
		{
			// Both branches of the size check below return the same wrapped ref; the list is
			// cleared here and again by afterDefinition.
			ASDocCommentRef currentcomment = getCurrentCommentRef();
			
			// ensure we have a comment ref, stub one out if we have any meta-comments.
			if (currentcomment == null && metaCommentRefs.size() > 0)
				currentcomment = new ASDocCommentRef();
			
			if (currentcomment != null)
			{
				ASDocTypeCommentRef commentRef = new ASDocTypeCommentRef(currentcomment);
				
				if (metaCommentRefs.size() > 0)
				{
					for(MetaTagCommentRef metaTagComment : metaCommentRefs)
					{
						commentRef.addMetaCommentRef(metaTagComment);
					}
					metaCommentRefs.clear();
					
					return commentRef;
				}
				
				return commentRef;
			}
			
			return null;
		}

		private final List<ASDocCommentRef> commentRefStack = new ArrayList<ASDocCommentRef>();
		private final List<MetaTagCommentRef> metaCommentRefs;
		/**
		 * Written by MetadataParserASDocDelegate.afterMetadata and read when a metadata delegate
		 * is created.
		 */
		private int lastMetaDataOffset;
	}

	private final static class MetadataParserASDocDelegate implements IMetadataParserASDocDelegate
	{
		MetadataParserASDocDelegate(ASDelegate owner)
		{
			super();
			this.owner = owner;
			// A comment that starts after the last metadata block ended is taken to document the
			// coming metadata: with a last end of 120, a comment at 130 qualifies and one at 80
			// does not.
			ASDocCommentRef currentComment = owner.getCurrentCommentRef();
			if (currentComment != null)
				currentCommentIsMetaDataComment = currentComment.getStart() > owner.lastMetaDataOffset;
		}

		@Override
		public void setCurrentASDocToken(Token asDocToken)
		{
			owner.setCurrentASDocToken(asDocToken);
			// A token seen while metadata is being parsed always documents that metadata.
			currentCommentIsMetaDataComment = true;
		}

		@Override
		public IASDocComment afterDefinition(IDocumentableDefinitionNode definitionNode)
		{
			// A comment that isn't a metadata comment is left in the slot for the definition that
			// follows.
			if (!currentCommentIsMetaDataComment)
				return null;
			
			IASDocComment result = owner.getCurrentCommentRef();
			owner.clearCurrentASDocComment();
			currentCommentIsMetaDataComment = false;
			return result;
		}
		
		@Override
		public void clearMetadataComment(String metaDataTagName)
		{
			// Queues the current comment under the tag name on the owner, where the next class or
			// interface picks it up; the owner's slot itself is not cleared here.
			if (currentCommentIsMetaDataComment)
			{
				ASDocCommentRef currentComment = owner.getCurrentCommentRef();
				if (currentComment != null)
				{
					MetaTagCommentRef metaDataCommentRef = new MetaTagCommentRef(metaDataTagName, currentComment);
					owner.metaCommentRefs.add(metaDataCommentRef);
				}
			}
			
			currentCommentIsMetaDataComment = false;
		}
		
		@Override
		public void afterMetadata(int metaDataEndOffset)
		{
			// Saved on the owner so the next metadata delegate can compare comment starts against
			// it.
			owner.lastMetaDataOffset = metaDataEndOffset;
		}

		private final ASDelegate owner;

		boolean currentCommentIsMetaDataComment;
	}
	
}
