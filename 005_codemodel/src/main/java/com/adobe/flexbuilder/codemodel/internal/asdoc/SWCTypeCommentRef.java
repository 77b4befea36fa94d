package com.adobe.flexbuilder.codemodel.internal.asdoc;

import com.adobe.flexbuilder.codemodel.asdoc.IComment;
import com.adobe.flexbuilder.codemodel.asdoc.IMetaTagComment;
import com.adobe.flexbuilder.codemodel.asdoc.ITypeComment;

import java.io.ObjectInputStream;

/**
 * Type comment reference object, internal data structure only.
 */
public class SWCTypeCommentRef extends SWCCommentRef implements ITypeComment
{
    /**
     * Constructor for cache streams.
     */
    public SWCTypeCommentRef(ObjectInputStream anInputStream) throws Exception
    {
        super(anInputStream);
    }

    /**
     * Constructor for ASDoc parser.
     * 
     * @param source Name of source file.
     * @param start Start of the comment.
     * @param length Length of the comment.
     */
    public SWCTypeCommentRef(String source, int start, int length)
    {
        super(source, start, length);
    }

    
    @Override
    public SWCComment readSWCComment(ObjectInputStream anInputStream) throws Exception
    {
        // Resolving this reference must yield a type comment, or getMetaTagComment below finds no
        // ITypeComment and returns null.
        return new SWCTypeComment(anInputStream);
    }

    @Override
    public IMetaTagComment[] getMetaTagComment(String aName)
    {
        IComment comment = resolveSWCComment();
        
        if ( comment instanceof ITypeComment )
        {
            return ((ITypeComment)comment).getMetaTagComment(aName);
        }
        
        // Unlike SWCTypeComment, this returns null rather than an empty array when the resolved
        // comment is not a type comment.
        return null;
    }   
    
}
