/*
 * Gives an insertion offset at the start of a class's body, for adding a member ahead of the
 * existing ones. The constructor stores a link to the class instead of the class itself.
 * getInsertLocation resolves that link under the code model lock on every call and takes the
 * body's start offset from getOffset. It then passes that offset through the document's
 * findStartOfNextLineIfAllWhitespaceBetween before wrapping it in an InsertLocation.
 */
package com.adobe.flexide.as.core.document.internal;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.document.BasicFlexDocument;

import org.eclipse.jface.text.BadLocationException;

/**
 * Provides a location at top of the given class.
 * 
 */
public class BeforeFirstMemberDefinitionLocator extends FunctionLocationProcessor
{
    private IDefinitionLink fDefinitionLink;
    private String fSignature;

    public BeforeFirstMemberDefinitionLocator(IClassDefinition cls)
    {
        synchronized (CMFactory.getLockObject())
        {
            // The link is created under the same lock that guards its later resolution.
            fDefinitionLink = DefinitionLinkFactory.createLink(CodeModelSupport.findCompilerProjectForDefinition(cls), cls);
        }
        fSignature = cls.getBaseName();
        if( cls instanceof IFunctionDefinition )
        {
            fSignature += ASDefinitionLabelProvider.getArgumentSignature((IFunctionDefinition)cls);
        }
    }
    
    @Override
    public String getDescription()
    {
        return Messages.getString("BeforeFirstMemberDefinitionLocator.DESCRIPTION"); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexide.as.core.document.ILocationProcessor#getInsertLocation(com.adobe.flexide.as.core.document.IASModel, int)
     */
    @Override
    public InsertLocation getInsertLocation(IASModel document, int referenceOffset)
    {
        int result = referenceOffset;

        synchronized (CMFactory.getLockObject())
        {
            // The cast assumes the link still resolves to a class; it is resolved again on each
            // call rather than cached.
            IClassDefinition cls = (IClassDefinition)fDefinitionLink.resolveLink();
            result = getOffset(cls);
        }
        
        try
        {
            result = ((BasicFlexDocument)document).findStartOfNextLineIfAllWhitespaceBetween(result);
        }
        catch (BadLocationException e)
        {
            // If the adjustment fails, the error is logged and the unadjusted body start is used.
            ASCorePlugin.log(e.getLocalizedMessage(), e);
        }
        
        return new InsertLocation(result);
    }
    
    /**
     * Start offset of the class's scoped body node; subclasses can override this to pick a
     * different anchor.
     */
    protected int getOffset(IClassDefinition cls)
    {
        return cls.getNode().getScopedNode().getStart();
    }

}
