package com.adobe.flexbuilder.codemodel.internal.asdoc;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Reference to the ASDoc comment written before one metadata tag of a type (for example the
 * comment of an [Event] tag), with the name of that tag.
 */
public class MetaTagCommentRef extends ASDocCommentRef
{
    private String fTagName;

    /**
     * @param tagName the name of the metadata tag, as "Event"
     * @param commentRef the reference to the comment's text
     */
    public MetaTagCommentRef(String tagName, ASDocCommentRef commentRef)
    {
        super(commentRef);
        fTagName = tagName;
    }

    public MetaTagCommentRef(ObjectInputStream anInputStream) throws Exception
    {
        super(anInputStream);
    }

    /**
     * @return the name of the metadata tag the comment belongs to
     */
    public String getTagName()
    {
        return fTagName;
    }

    @Override
    public void readObjectData(ObjectInputStream anInputStream) throws Exception
    {
        super.readObjectData(anInputStream);
        // Read after the base data, in the order writeObjectData writes.
        fTagName = anInputStream.readUTF();
    }

    @Override
    public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
    {
        super.writeObjectData(anOutputStream);
        // writeUTF takes no null, so a missing name goes out as an empty string and comes back as
        // one, not as null.
        anOutputStream.writeUTF(fTagName != null ? fTagName : ""); //$NON-NLS-1$
    }
}
