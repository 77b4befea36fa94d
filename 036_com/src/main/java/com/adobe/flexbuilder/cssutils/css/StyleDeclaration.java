package com.adobe.flexbuilder.cssutils.css;

import java.util.ArrayList;
import java.util.List;

import org.w3c.css.sac.LexicalUnit;

/**
 * The declarations of a rule, in source order. A property declared twice keeps both
 * declarations, as both stand in the source.
 */
public class StyleDeclaration
{
    private Rule parentRule;
    private String path;
    private int lineNumber;
    private List<Descriptor> descriptors = new ArrayList<Descriptor>();

    public StyleDeclaration(Rule parentRule, String path, int lineNumber)
    {
        this.parentRule = parentRule;
        this.path = path;
        this.lineNumber = lineNumber;
    }

    public Rule getParentRule()
    {
        return parentRule;
    }

    /**
     * Adds a declaration.
     * @param name the property name
     * @param value the value
     * @param priority "important", or null
     */
    public void setProperty(String name, LexicalUnit value, String priority)
    {
        // Each declaration takes the path and line of the block, not its own line. A repeated name
        // is appended, not replaced.
        descriptors.add(new Descriptor(name, value, priority, path, lineNumber));
    }

    /**
     * @return the last declaration of the property, or null
     */
    public Descriptor getPropertyValue(String name)
    {
        // Searches from the end so that the later of two declarations wins. Names are compared
        // with case.
        for (int i = descriptors.size() - 1; i >= 0; i--)
        {
            Descriptor d = descriptors.get(i);
            if (d.getName().equals(name))
                return d;
        }
        return null;
    }

    public int getLength()
    {
        return descriptors.size();
    }

    public Descriptor item(int index)
    {
        return descriptors.get(index);
    }
}
