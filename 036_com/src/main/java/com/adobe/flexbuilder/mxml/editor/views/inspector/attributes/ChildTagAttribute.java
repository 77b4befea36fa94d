package com.adobe.flexbuilder.mxml.editor.views.inspector.attributes;

import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributesMessages;
import com.adobe.flexbuilder.editorcore.ui.pi.model.StringAttribute;

/**
 * Represents attribute that is not shown in inspector since it has a child tag.
 *
 */
public class ChildTagAttribute extends StringAttribute
{
    /**
     * Constructor.
     *
     * @param inTagName Tag name.
     * @param inCategory Category tag belongs to.
     * @param inFormat Attribute type.
     */
    public ChildTagAttribute(String inTagName, String inCategory, int inFormat)
    {
        // The value is null and the attribute is not bindable; the real value lives in child tags,
        // so only placeholder text is shown.
        super(inTagName, inCategory, inFormat, null, false);

        // This overwrites the value with a message telling the user to edit it in code.
        myValue = AttributesMessages.getString("CollectionAttribute.EditInCode");
    }

    /**
     * Specifies this attribute does not show its value in a text editor but
     * manages its own editor component.
     *
     * @return boolean Return flag.
     */
    public boolean editableAsAString()
    {
        // Returning false keeps a plain text field from being offered to edit the placeholder.
        return false;
    }
}
