/*
 * Extends the ASDoc comment of a type with metadata-tag comments, grouped into lists by tag name
 * and returned as arrays. Tags are added one at a time through addMetaTag and read back per name;
 * an unknown name, or a comment with no tags, gives the shared empty array.
 */
package com.adobe.flexbuilder.codemodel.internal.asdoc;

import com.adobe.flexbuilder.codemodel.asdoc.IMetaTagComment;
import com.adobe.flexbuilder.codemodel.asdoc.ITypeComment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for storing other asdoc related information for type forms of the asdoc comment.
 * 
 *
 */
public class ASDocTypeComment extends ASDocComment implements ITypeComment
{
    
    public static final IMetaTagComment[] EMPTY_TAGS = new IMetaTagComment[0];

    /**
     * Null until the first addMetaTag; each list keeps tags in the order added, duplicates
     * included.
     */
    protected HashMap<String, List<IMetaTagComment>> fMetaTags;
    
    public ASDocTypeComment(ASDocComment delegate)
    {
        super(delegate);
        // Builds fresh lists holding the same tag objects, so adding tags to the copy leaves the
        // source unchanged; a delegate that is not a type comment leaves the map null.
        if (delegate instanceof ASDocTypeComment && ((ASDocTypeComment) delegate).fMetaTags != null)
        {
            fMetaTags = new HashMap<String, List<IMetaTagComment>>();
            for (Map.Entry<String, List<IMetaTagComment>> entry : ((ASDocTypeComment) delegate).fMetaTags.entrySet())
                fMetaTags.put(entry.getKey(), new ArrayList<IMetaTagComment>(entry.getValue()));
        }
    }

    @Override
    public ASDocComment clone()
    {
        return new ASDocTypeComment(this);
    }

    
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.asdoc.ITypeComment#getMetaTagComment(java.lang.String)
     */
    public IMetaTagComment[] getMetaTagComment(String metaTagName)
    {
        if (fMetaTags != null)
        {
            // Callers get a new array, so changing it does not alter the stored list.
            List<IMetaTagComment> list = fMetaTags.get(metaTagName);
            if (list != null)
                return list.toArray(EMPTY_TAGS);
        }
        return EMPTY_TAGS;
    }

    /**
     * Add a metadata tag for this comment.
     * 
     * @param meta
     */
    public void addMetaTag(IMetaTagComment meta)
    {
        if (fMetaTags == null)
            fMetaTags = new HashMap<String, List<IMetaTagComment>>();

        // now get the list for the metadata tag name.
        List<IMetaTagComment> list = fMetaTags.get(meta.getMetaTagName());
        if (list == null)
        {
            list = new ArrayList<IMetaTagComment>(2);
            fMetaTags.put(meta.getMetaTagName(), list);
        }
        list.add(meta);
    }
}
