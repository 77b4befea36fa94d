package com.adobe.flexide.as.core.ui.outliner;

import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;

import java.util.ArrayList;
import java.util.List;

/**
 * This element is used to connect IDefinitionLink entries with their parent
 * IDefinitionLink.
 */
public class LinkableActionScriptTreeElement extends ActionScriptTreeElement
{
    /** The link to the IDefinition object that we have. */
    public IDefinitionLink link;
    
    /**
     * Child elements of this link; starts empty and is filled by callers, not by the constructor.
     */
    public List<LinkableActionScriptTreeElement> children = new ArrayList<LinkableActionScriptTreeElement>();
    
    /** True if we are deferring children for our type. */
    public boolean deferChildren;
    
    /**
     * Constructor.
     * 
     * @param link
     *            the definition link for our type.
     * @param deferChildren
     *            true if we are deferring children.
     * @param uniqueId
     *            the unique identifier for this element.
     */
    LinkableActionScriptTreeElement(IDefinitionLink link, boolean deferChildren, String uniqueId)
    {
        // The unique id is passed up so lookups by id can find this element later.
        super(uniqueId);
        this.link = link;
        this.deferChildren = deferChildren;
        // Runs after the fields are set, so with assertions disabled a null link is stored without
        // complaint.
        assert(link != null);
    }
}
