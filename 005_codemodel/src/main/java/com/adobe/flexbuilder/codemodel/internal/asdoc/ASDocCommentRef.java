/*
 * Records where an ASDoc comment sits in source as a pair of absolute offsets, and on request
 * translates them into offsets local to the file that holds the decorated definition. Construction
 * takes the offsets from a token, a source location, another reference or a stream. getStart and
 * getEnd pass them through getLocalOffset, while the absolute getters return them as stored. Only
 * the two offsets are written and read back, so a reference restored from a stream has no
 * definition link until one is set elsewhere.
 */
package com.adobe.flexbuilder.codemodel.internal.asdoc;

import antlr.Token;

import org.apache.flex.compiler.asdoc.IASDocComment;
import org.apache.flex.compiler.common.ISourceLocation;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.internal.parsing.TokenBase;
import org.apache.flex.compiler.internal.parsing.as.OffsetLookup;
import org.apache.flex.compiler.tree.as.IDefinitionNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.codemodel.asdoc.ICommentSourceReference;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ASDocCommentRef extends BaseCommentRef implements ICommentSourceReference, IASDocComment
{
    
    protected int fStart;
    protected int fEnd;

    /**
     * The token must be a TokenBase, or the cast throws ClassCastException.
     */
    public ASDocCommentRef(Token token)
    {
        fStart = ((TokenBase) token).getStart();
        fEnd = ((TokenBase) token).getEnd();
    }
    
    
    public ASDocCommentRef()
    {
        // do nothing
    }

    
    /**
     * Create a new object from an input stream.
     * 
     * @param anInputStream
     * @throws Exception
     */
    public ASDocCommentRef(ObjectInputStream anInputStream) throws Exception
    {
        readObjectData(anInputStream);
    }
    
    
    /**
     * Copying from the absolute getters keeps the stored offsets untranslated, so the copy can map
     * them again against its own link.
     */
    public ASDocCommentRef(ASDocCommentRef other)
    {
        this.fStart = other.getAbsoluteStart();
        this.fEnd = other.getAbsoluteEnd();
        // The definition link is shared, not copied; offsets are copied as absolute offsets.
        this.fDefinitionLink = other.fDefinitionLink;
    }
    
    
    public ASDocCommentRef(ISourceLocation loc)
    {
        this.fStart = loc.getStart();
        this.fEnd = loc.getEnd();        
    }


    @Override
    public int getStart()
    {
        return getLocalOffset(fStart);
    }
    
    @Override
    public int getEnd()
    {
        return getLocalOffset(fEnd);
    }
    
    
    @Override
    public int getAbsoluteStart()
    {
        return fStart;
    }
    
    @Override
    public int getAbsoluteEnd()
    {
        return fEnd;
    }
    

    @Override
    public IPath getCommentPath()
    {
        // Gives the path of the file containing the decorated definition, or null when the
        // definition or its path is unknown.
        IDefinition decoratedDefinition = resolveDecoratedDefinition();
        
        // if we have a definition and we know the URI...then just return the IPath for it.
        if (decoratedDefinition != null)
        {
            String absolutePath = decoratedDefinition.getContainingFilePath();
            if (absolutePath != null)
            {
                return new Path(absolutePath);
            }
        }
        return null;
    }

    
    @Override
    public void readObjectData(ObjectInputStream anInputStream) throws Exception
    {
        // Reads must follow the write order in writeObjectData: start, then end.
        fStart = anInputStream.readInt();
        fEnd = anInputStream.readInt();
    }
    


    @Override
    public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
    {
        anOutputStream.writeInt(fStart);
        anOutputStream.writeInt(fEnd);
    }
    
    /**
     * Falls back to the absolute offset whenever the link, the resolved definition, its node, the
     * enclosing file node or that node's OffsetLookup is missing; with no link, an fStart of 120
     * comes back as 120.
     */
    private int getLocalOffset(int offset)
    {
        int localOffset = offset;
        if (getDefinitionLink() == null)
            return offset;
        
        IDefinition def = getDefinitionLink().resolveLink();
        if (def != null && def.getNode() != null)
        {
            
            // find the offset lookup object to get the local offset of this token.
            IDefinitionNode node = def.getNode();
            IFileNode fileNode = (IFileNode) node.getAncestorOfType(IFileNode.class);
            
            if (fileNode != null && fileNode.getOffsetLookup() != null)
            {
                OffsetLookup offsetLookup = fileNode.getOffsetLookup();
                localOffset = offsetLookup.getLocalOffset(offset);
            }      
        }
        
        return localOffset;
    }

    
   
}
