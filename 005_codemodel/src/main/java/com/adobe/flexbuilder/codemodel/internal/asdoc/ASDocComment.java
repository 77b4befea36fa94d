/*
 * Holds a parsed ASDoc comment tied to the definition it documents, keeping @copy link values
 * apart from the ordinary tags collected by the base class. The definition link and project
 * specification are set together by setDefinitionLink, and getReferencedComment needs both: the
 * spec picks the compiler project and the link gives the definition from which link text is
 * resolved into another documented definition's comment. Copies share the link, spec and copy
 * reference rather than duplicating them.
 */
package com.adobe.flexbuilder.codemodel.internal.asdoc;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IDocumentableDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.asdoc.ASDocUtils;
import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;
import com.adobe.flexbuilder.codemodel.asdoc.ILinkTagValue;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;

public class ASDocComment extends BasicComment implements IDefinitionComment {

    /**
     * Reported by isInherited; false unless setIsInherited or the copy constructor sets it.
     */
    protected boolean fIsInherited = false;
    protected ASDocLink fCopyReference;
    protected IDefinitionLink fLink;
    protected IProjectSpecification fSpec;

    public ASDocComment()
    {
        // intentionally do nothing
    }
    
    /**
     * Copy constructor.  Note that we don't do a deep-copy here, since we don't expect
     * that this object is going to be modified once created, except for associated with
     * a definition link.
     * 
     * @param other
     */
    public ASDocComment(ASDocComment other)
    {
        super(other);
        
        // With a null source, the fields here keep their defaults.
        if (other != null)
        {
            this.fIsInherited = other.fIsInherited;            
            this.fLink = other.fLink;            
            this.fCopyReference = other.fCopyReference;
            this.fSpec = other.fSpec;
        }
        
    }


    @Override
    public void addTag(String id, CommentTagValue value)
    {
        // An @copy tag whose value is a link is kept only as fCopyReference and never reaches the
        // base tag store; a later @copy replaces the earlier one.
        if ((id.compareTo("@copy") == 0) && (value instanceof ILinkTagValue))
            fCopyReference = new ASDocLink(((ILinkTagValue) value).getLink());
        else
            super.addTag(id, value);
    }


    @Override
    public ASDocComment clone()
    {
        return new ASDocComment(this);
    }
    
    public void setCopyReference(ASDocLink copyRef)
    {
        fCopyReference = copyRef;
    }
    
    public ASDocLink getCopyReference()
    {
        return fCopyReference;
    }
    
    
    public void setIsInherited(boolean val)
    {
        fIsInherited = val;
    }
    
    
    @Override
    public boolean isInherited()
    {
        return fIsInherited;
    }

    @Override
    public IDefinitionComment getReferencedComment(String linkSource)
    {
        // Requires setDefinitionLink to have been called first, since fLink is dereferenced and
        // fSpec picks the project; the link text is resolved relative to the definition that owns
        // this comment.
        ASDocLink docLink = new ASDocLink(linkSource);
        
        // resolve the link with respect to the owning definition.
        ICompilerProject project = resolveProject();

        // find the definition.    
        IDefinition def = docLink.resolveLink(fLink.resolveLink(), project);
        
        // if this is a type, field or function, then return the asdoc comment.
        if (def instanceof IDocumentableDefinition)
            return ASDocUtils.getCommentForDefinition(project, def);

        // Unresolved links, and anything that is not a documentable definition, give null.
        return null;
    }

    
    
    public void setDefinitionLink(IDefinitionLink defLink, IProjectSpecification spec)
    {
        fLink = defLink;
        fSpec = spec;
    }
    
    @Override
    public IDefinitionLink getDefinitionLink()
    {
        return fLink;
    }
    
    @Override
    public IDocumentableDefinition resolveDecoratedDefinition()
    {
        // The cast assumes the linked definition is documentable; an unset link gives null.
        if (fLink != null)
            return (IDocumentableDefinition) fLink.resolveLink();
        return null;
    }

    
    protected ICompilerProject resolveProject()
    {
        // Looks the project up on each call rather than caching it, so the result follows whatever
        // fSpec holds now.
        return CMFactoryInternal.getManager().getProjectFor(fSpec).getCompilerProject();
    }


}
