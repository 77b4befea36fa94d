/*
 * Adds metadata-tag source references to a comment reference for a type, keeping them in the same
 * stream format as the base offsets. Meta tag comments themselves are not stored here:
 * getMetaTagComment resolves the full comment through the base class and asks it for them when it
 * is a type comment. The stream holds the two offsets, a presence flag, a count and then each
 * MetaTagCommentRef's own data, so readObjectData and writeObjectData must stay in step.
 */
package com.adobe.flexbuilder.codemodel.internal.asdoc;

import org.apache.flex.compiler.common.RecursionGuard;
import com.adobe.flexbuilder.codemodel.asdoc.IComment;
import com.adobe.flexbuilder.codemodel.asdoc.IMetaTagComment;
import com.adobe.flexbuilder.codemodel.asdoc.ITypeComment;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class for storing other asdoc related information for type forms of the asdoc comment.
 *
 */
public class ASDocTypeCommentRef extends ASDocCommentRef implements ITypeSourceRef
{

    /**
     * Null until the first addMetaCommentRef; the stream tells null and empty apart.
     */
    private List<MetaTagCommentRef> fMetaTagRefs;

    /**
     * Copy constructor.
     * @param delegate
     */
    public ASDocTypeCommentRef(ASDocCommentRef delegate)
    {
        // Copies the offsets and definition link only; the new reference starts without meta tag
        // refs.
        super(delegate);
    }

    public ASDocTypeCommentRef()
    {
    	fStart = 0;
    	fEnd = 0;
    }

    /**
     * Create a ASDocTypeCommentRef from an input stream.
     * @param anInputStream
     * @throws Exception
     */
    public ASDocTypeCommentRef(ObjectInputStream anInputStream) throws Exception
    {
        readObjectData(anInputStream);
    }

    public void addMetaCommentRef(MetaTagCommentRef ref)
    {
        if (fMetaTagRefs == null)
            fMetaTagRefs = new ArrayList<MetaTagCommentRef>(2);

        fMetaTagRefs.add(ref);
    }


    @Override
    public MetaTagCommentRef[] getMetaTagSourceRefs()
    {
        if (fMetaTagRefs != null)
        {
            return fMetaTagRefs.toArray(new MetaTagCommentRef[0]);
        }
        return new MetaTagCommentRef[0];
    }

    @Override
    public IMetaTagComment[] getMetaTagComment(String name)
    {
    	// A fresh RecursionGuard is made on each call; a resolved comment that is not a type
    	// comment, or no comment at all, gives an empty array.
    	IComment comment = getASDocComment(true, new RecursionGuard());
    	if (comment instanceof ITypeComment)
    		return ((ITypeComment)comment).getMetaTagComment(name);
    	return new IMetaTagComment[0];
    }


    @Override
    public void readObjectData(ObjectInputStream anInputStream) throws Exception
    {
        super.readObjectData(anInputStream);

        // Metadata source refs array.
        if (anInputStream.readBoolean())
        {
            int size = anInputStream.readInt();
            fMetaTagRefs = new ArrayList<MetaTagCommentRef>(size);
            for (int i = 0; i < size; i++)
            {
                fMetaTagRefs.add(new MetaTagCommentRef(anInputStream));
            }
        }
    }


    @Override
    public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
    {
        super.writeObjectData(anOutputStream);
        // Metadata source refs array.
        anOutputStream.writeBoolean(fMetaTagRefs != null);
        if (fMetaTagRefs != null)
        {
            anOutputStream.writeInt(fMetaTagRefs.size());
            Iterator<MetaTagCommentRef> itr = fMetaTagRefs.iterator();
            while (itr.hasNext())
            {
                itr.next().writeObjectData(anOutputStream);
            }
        }
    }
}
