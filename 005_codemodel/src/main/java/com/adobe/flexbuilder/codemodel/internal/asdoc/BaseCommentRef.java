/*
 * Lazily looks up and caches the ASDoc comment of one definition, identified by a definition link
 * and a compiler project. Comments come from the shared ASDocCommentIndex and can be passed
 * through an optional decorator. A cached comment is reused while the index's modification stamp
 * is unchanged and the decorate flag matches. setParent or a subclass constructor must set the
 * project first, since without one every lookup returns null. The convenience getters and the
 * compiler-facing IASDocComment methods all read the decorated comment, directly or through
 * CommentTagAdapter.
 */
package com.adobe.flexbuilder.codemodel.internal.asdoc;

import org.apache.flex.compiler.common.RecursionGuard;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IDocumentableDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.asdoc.ASDocUtils;
import com.adobe.flexbuilder.codemodel.asdoc.IComment;
import com.adobe.flexbuilder.codemodel.asdoc.ICommentTag;
import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.internal.as.indices.ASDocCommentIndex;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class BaseCommentRef implements ICommentRef
{
    public BaseCommentRef()
    {
        fAccessStamp = -1;
        fComment = null;        
    }
    
    // this gets called using non-decorated info to cache parent def info so we
    // can redecorate comments if necessary.
    public void setParent(IDocumentableDefinition node, ICompilerProject project)
    {
    	// Stores a link, not the definition itself, so the definition is resolved again when it is
    	// needed.
    	fDefinitionLink = DefinitionLinkFactory.createLink(project, node);
    	fProject = project;
    }
    
    public void setDecorator(ICommentDecorator decorator)
    {
    	fDecorator = decorator;
    	// The link is two-way: the decorator is given this ref as its parent.
    	fDecorator.setParent(this);
    }
    
    public ASDocComment getComment(RecursionGuard guard)
    {
    	return getASDocComment(true, guard);
    }

    @Override
	public ASDocComment getASDocComment(boolean decorate, RecursionGuard guard)
    {
        if (fProject == null) return null;
        ASDocCommentIndex index = ASDocCommentIndex.getIndex();
        // A cached null is never reused, so a definition with no comment is looked up on every
        // call; for example, a stamp recorded as 7 against an index now at 8 drops the cache and
        // looks the comment up again.
        if (fAccessStamp != -1 && fComment != null && fCommentDecorated == decorate)
        {
            // see if we need to "refresh" the index...
            if (fAccessStamp != index.getModificationStamp()) {
                fComment = null;
                fAccessStamp = -1;
            }
            else
                return fComment;
        }
        
        // The index is keyed by the code-model project, so the compiler project is mapped to it
        // first.
        IProject cmProject = CMFactoryInternal.getManager().getCMProjectFor(fProject);
        fComment = index.getCommentForElement(fDefinitionLink, cmProject, guard);
        // The cache records whether the comment was decorated; a later call with the other
        // flag looks the comment up again.
        if (decorate)
        	fComment = getDecoratedComment(fComment, fProject, guard);
        fCommentDecorated = decorate;
        // The stamp recorded is the one after the lookup; any later change to the index
        // invalidates the cache.
        fAccessStamp = index.getModificationStamp();
        return fComment;
    }
    
    protected ASDocComment getDecoratedComment(ASDocComment comment, ICompilerProject project, RecursionGuard guard)
    {
    	if ((fDecorator != null) && (comment != null))
    		return fDecorator.decorate(comment, project, guard);
    	return comment;
    }

    public ICommentTag [] getAllCommentTags()
    {
        // Each call gets a fresh RecursionGuard because callers of this overload pass none.
        IComment comment = getASDocComment(true, new RecursionGuard());
        if (comment != null)
            return comment.getAllCommentTags();
        return new ICommentTag[0];
    }

    public String getDescription(RecursionGuard guard)
    {
        IComment comment = getASDocComment(true, guard);
        if (comment != null)
            return comment.getDescription(guard);
        return null;
    }

    public ICommentTag getTagByName(String name)
    {
        IComment comment = getASDocComment(true, new RecursionGuard());
        if (comment != null)
            return comment.getTagByName(name);
        return null;
    }

    /**
     * Resolves the uri relative to this definition through ASDocLink; it returns null when there
     * is no link, when this definition or the target isn't documentable, or when the uri resolves
     * to nothing.
     */
    public IDefinitionComment getReferencedComment(String uri)
    {
        if (fDefinitionLink != null)
        {
            IDefinition definition = fDefinitionLink.resolveLink();
            if (definition instanceof IDocumentableDefinition)
            {
                ASDocLink link = new ASDocLink(uri);
                IDefinition resolveLink = link.resolveLink(definition, fProject);
                if (resolveLink != null)
                {
                    if (resolveLink instanceof IDocumentableDefinition)
                        return ASDocUtils.getCommentForDefinition(fProject, resolveLink);
                    return null;
                }
            }
        }
        return null;
    }

    public boolean isInherited()
    {
        IDefinitionComment comment = getASDocComment(true, new RecursionGuard());
        if (comment != null)
            return comment.isInherited();
        return false;
    }
    
    public IDefinitionLink getDefinitionLink()
    {
    	return fDefinitionLink;
    }
    
    public IDocumentableDefinition resolveDecoratedDefinition()
    {
        IDefinitionComment comment = getASDocComment(true, new RecursionGuard());
        if (comment != null)
            return comment.resolveDecoratedDefinition();
        return null;
    }

    /**
     * Nothing is read or written, so a ref restored through CommentRefSerializer has no project
     * and returns null comments until setParent is called.
     */
    @Override
    public void readObjectData(ObjectInputStream anInputStream) throws Exception
    {
    }

    @Override
    public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
    {
    }

	protected ICompilerProject fProject;
	protected IDefinitionLink fDefinitionLink;
	private ICommentDecorator fDecorator;
    /**
     * -1 marks no cached lookup.
     */
    private long fAccessStamp = -1;
    private ASDocComment fComment = null;
    /**
     * Records whether the cached comment was decorated.
     */
    private boolean fCommentDecorated = false;

    //
    // The compiler's view of the comment (IASDocComment)
    //

    public String getDescription()
    {
        // Compiler-facing methods delegate to CommentTagAdapter, which works from this ref.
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
        // Pasting is handed to CommentTagAdapter.unsupported rather than merged into this ref.
        CommentTagAdapter.unsupported(source);
    }
}
