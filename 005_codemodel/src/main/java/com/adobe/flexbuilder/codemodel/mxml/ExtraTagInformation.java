package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.ITagAdapter;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Additional tag information. This is information that either isn't in the DOM
 * tree, or is available to the view but not part of the core MXML language.
 */
public class ExtraTagInformation implements ITagInformation
{
    protected XMLName fTagName;

    protected HashSet<ITagAttribute> fAttributes;

    protected HashSet<ITagInformation> fExtraChildTags;

    protected boolean fIsActionScriptBuiltin = false;

    private boolean fIsFlexBuiltin = false;

    /**
     * The constructor.
     * 
     * @param tagName The name of the tag.
     */
    public ExtraTagInformation(XMLName tagName)
    {
        this.fTagName = tagName;
        this.fAttributes = new HashSet<ITagAttribute>();
        this.fExtraChildTags = new HashSet<ITagInformation>();
    }

    /**
     * Merge two ExtraTagInformation objects. This will return a new
     * ExtraTagInformation that contains everything in the passed in objects.
     * 
     * @param left The objects to merge.
     * @param right The objects to merge.
     * @return The new ExtraTagInformation.
     */
    public static ExtraTagInformation merge(ExtraTagInformation left,
            ExtraTagInformation right)
    {
        // The merged tag takes its name from left. Attributes and child tags are the union of both
        // sides, with duplicates collapsed by the sets.
        ExtraTagInformation info = new ExtraTagInformation(left.getName());

        if (left.fAttributes != null)
        {
            Iterator<ITagAttribute> iterator = left.fAttributes.iterator();
            while (iterator.hasNext())
            {
                info.addAttribute(iterator.next());
            }
        }

        if (right.fAttributes != null)
        {
            Iterator<ITagAttribute> iterator = right.fAttributes.iterator();
            while (iterator.hasNext())
            {
                info.addAttribute(iterator.next());
            }
        }

        if (left.fExtraChildTags != null)
        {
            Iterator<ITagInformation> it = left.fExtraChildTags.iterator();
            while (it.hasNext())
            {
                info.addChildTag(it.next());
            }
        }

        if (right.fExtraChildTags != null)
        {
            Iterator<ITagInformation> it = right.fExtraChildTags.iterator();
            while (it.hasNext())
            {
                info.addChildTag(it.next());
            }
        }

        // The builtin flags come only from right, so right wins even when left has a flag set and
        // right does not.
        info.fIsActionScriptBuiltin = right.fIsActionScriptBuiltin;
        info.fIsFlexBuiltin = right.fIsFlexBuiltin;

        return info;
    }

    /**
     * Adds an attribute to the ATTR.
     * 
     * @param tagAttribute The ITagAttribute to add to the ATTR.
     */
    public void addAttribute(ITagAttribute tagAttribute)
    {
        fAttributes.add(tagAttribute);
    }

    @Override
    public IClassDefinition getClassForTag()
    {
        return null;
    }

    @Override
    public XMLName getName()
    {
        return this.fTagName;
    }

    @Override
    public ITagAttribute getTagAttribute(String name)
    {
        return getTagAttribute(name, false, true);
    }

    @Override
    public ITagAttribute getTagAttribute(String name, boolean isRootTag,
            boolean includeCompilerAttrs)
    {
        ITagAttribute next;
        Iterator<ITagAttribute> it = fAttributes.iterator();
        while (it.hasNext())
        {
            next = it.next();
            // The first attribute whose name matches decides the result; the search does not go on
            // to other attributes with the same name.
            if (next.getName().equals(name))
            {
                if (next instanceof CompilerTagAttribute)
                {
                    if (includeCompilerAttrs)
                    {
                        if (isRootTag && !next.isValidOnRootTag())
                            return null;
                        return next;
                    }
                    return null;
                }
                if (isRootTag && !next.isValidOnRootTag())
                    return null;
                return next;
            }
        }
        return null;
    }

    @Override
    public ITagAttribute[] getTagAttributes()
    {
        return fAttributes.toArray(new ITagAttribute[0]);
    }

    @Override
    public ITagAttribute[] getTagAttributes(boolean isRootTag)
    {
        if (isRootTag == false)
            return getTagAttributes();

        // pull out attributes that are valid on the root tag
        ArrayList<ITagAttribute> retVal = new ArrayList<ITagAttribute>(
                fAttributes.size());
        ITagAttribute next;
        Iterator<ITagAttribute> it = fAttributes.iterator();
        while (it.hasNext())
        {
            next = it.next();
            // The root-tag filter keeps compiler attributes too; this overload has no
            // compiler-attribute switch.
            if (next.isValidOnRootTag())
                retVal.add(next);
        }
        return retVal.toArray(new ITagAttribute[0]);
    }

    /**
     * Add a custom child tag.
     * 
     * @param child The child to add.
     */
    public void addChildTag(ITagInformation child)
    {
        fExtraChildTags.add(child);
    }

    @Override
    public ITagAdapter[] getChildTags()
    {
        // The array is typed ITagAdapter, so every child added must also be an ITagAdapter or
        // toArray throws ArrayStoreException.
        return fExtraChildTags.toArray(new ITagAdapter[0]);
    }

    @Override
    public String getTagName(String prefix)
    {
        String myPrefix = prefix;

        // A null or empty prefix yields the bare local name; otherwise only the text before the
        // first colon is used as the prefix.
        if (myPrefix != null && myPrefix.length() > 0)
        {
            int pos = myPrefix.indexOf(':');
            if (pos != -1)
            {
                myPrefix = myPrefix.substring(0, pos);
            }
            return new StringBuilder(myPrefix).append(":")
                    .append(this.fTagName.getName()).toString();
        }
        return fTagName.getName();
    }

    @Override
    public boolean isActionScriptBuiltin()
    {
        return this.fIsActionScriptBuiltin;
    }

    /**
     * Flag that this tag is built in to actionscript.
     * 
     * @param isBuiltin True if so.
     */
    public void setIsActionScriptBuiltin(boolean isBuiltin)
    {
        this.fIsActionScriptBuiltin = isBuiltin;
    }

    @Override
    public boolean isFlexBuiltin()
    {
        return fIsFlexBuiltin;
    }
    
    /**
     * Flag that this tag is built into Flex. This doesn't qualify it as Language or ActionScript
     * based.
     * 
     * @param isBuiltin True if so.
     */
    public void setIsFlexBuiltin(boolean isBuiltin)
    {
        fIsFlexBuiltin = isBuiltin;
    }
}
