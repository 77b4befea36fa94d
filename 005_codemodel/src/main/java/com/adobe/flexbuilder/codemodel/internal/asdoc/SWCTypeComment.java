package com.adobe.flexbuilder.codemodel.internal.asdoc;

import com.adobe.flexbuilder.codemodel.asdoc.IMetaTagComment;
import com.adobe.flexbuilder.codemodel.asdoc.ITypeComment;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Represents the ASDoc information of a Type as it is serialized by an SWC.
 */
public class SWCTypeComment extends SWCComment implements ITypeComment
{
    /**
     * Construct a type comment from a text object.
     * 
     * @param text The text representaion of the comment.
     */
    public SWCTypeComment(String text)
    {
        super(text);
    }

    /**
     * Construct an empty SWCTypeComment for initialization from an ObjectInputStream.
     */
    public SWCTypeComment(ObjectInputStream anInputStream) throws Exception
    {
        super(anInputStream);
    }

    /**
     * Construct a SWC comment from an SWC comment
     * 
     * @param comment The SWC comment upon which to build this SWC comment
     */
    public SWCTypeComment(SWCComment comment)
    {
        super(comment);
    }

    public SWCTypeComment()
    {        
    }
    
    @Override
    public SWCCommentRef createReference(String fileName, int start, int length)
    {        
        return new SWCTypeCommentRef(fileName, start, length);
    }
    
    /**
     * Tags grouped by meta-tag name. The map stays null until the first tag is added, and
     * writeObjectData writes that null state as a false flag.
     */
    protected HashMap<String, List<SWCMetaTagComment>> fMetaTags;
    
    /**
     * Add a new metatag
     *  
     * @param mc the new meta tag comment
     */
    public void addMetaTag(SWCMetaTagComment mc)
    {
        // Created on first use, so types without meta tags carry no map.
        if (fMetaTags == null)
            fMetaTags = new HashMap<String, List<SWCMetaTagComment>>();
        
        List<SWCMetaTagComment> existingTags = fMetaTags.get(mc.getMetaTagName());
        if (existingTags == null)
        {
            existingTags = new ArrayList<SWCMetaTagComment>(2);
            fMetaTags.put(mc.getMetaTagName(), existingTags);
        }
        
        // Several tags with the same name are all kept, in the order they were added.
        existingTags.add(mc);
    }
    
    /**
     * Retrieve all meta-tag comments of a given type
     * 
     * @param name the name of the metatag type
     * 
     * @return An array of meta-tag comments
     */
    public IMetaTagComment[] getMetaTagComment(String name)
    {        
        // A null map and an unknown name both yield the shared EMPTY_TAGS array rather than null.
        return fMetaTags != null && fMetaTags.get(name) != null ?
                fMetaTags.get(name).toArray(ASDocTypeComment.EMPTY_TAGS) :
                ASDocTypeComment.EMPTY_TAGS;
    }
    
    
    /**
     * Read this object from the data stream.
     */
    public void readObjectData(ObjectInputStream anInputStream) throws Exception
    {
        // The superclass data comes first; this read order must match writeObjectData exactly.
        super.readObjectData(anInputStream);
        boolean hasMetaTags = anInputStream.readBoolean();
        if (hasMetaTags)
        {
            // Layout: number of names, then for each name a count followed by that many tag
            // records. Names are not stored, so addMetaTag regroups each tag by its
            // getMetaTagName.
            int count = anInputStream.readInt();  
            fMetaTags = new HashMap<String, List<SWCMetaTagComment>>(count);
            
            for (int i = 0; i < count; i++)
            {
                int ncount = anInputStream.readInt();
                for (int k = 0; k < ncount; k++)
                {
                    SWCMetaTagComment tc = new SWCMetaTagComment(anInputStream);
                    addMetaTag(tc);                    
                }
            }
        }
    }
    
    /**
     * @see com.adobe.flexbuilder.codemodel.internal.asdoc.SWCComment#writeObjectData(java.io.ObjectOutputStream)
     */
    @Override
    public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
    {
        // The write order here must match readObjectData.
        super.writeObjectData(anOutputStream);
        
        boolean hasMetaTags = fMetaTags != null;
        
        anOutputStream.writeBoolean(hasMetaTags);
        
        if ( hasMetaTags )
        {
            // Only the name count and the per-name counts are written, never the map key itself.
            // The reader recovers each key from its tags.
            anOutputStream.writeInt(fMetaTags.size());   
            
            Iterator<String> it = fMetaTags.keySet().iterator();
            
            while ( it.hasNext() )
            {
                String tag = it.next();
                
                List<SWCMetaTagComment> metaTags = fMetaTags.get(tag);
                
                anOutputStream.writeInt(metaTags.size());   
                
                Iterator<SWCMetaTagComment> _it = metaTags.iterator();
                
                while ( _it.hasNext() )
                {
                    SWCMetaTagComment _tag = _it.next();
                    
                    _tag.writeObjectData(anOutputStream);
                }
            }
        }
    }
}
