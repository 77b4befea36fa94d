/*
 * Represents one XML attribute of a tag as a model item. It holds the raw value, a lazily made
 * escaped copy, and an AttributeEditor that rewrites the attribute in the document text. Edits
 * follow a fixed order: beginEdit, changing, a doSetValue or doRemove mutation, a text update,
 * doSanityCheck, changed, and endEdit in a finally block. The attribute's place in the text is
 * found by a regex search of the parent's text using AttributeEditor.getPattern. setParent creates
 * the editor, so it must run before any text update or removal.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.util.XMLUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

abstract class Attribute extends SimpleMXMLItem implements IAttribute
{
    /** (text), not html escaped */
    protected String value;
    /** html-escaped text, lazily created */
    protected String filteredValue;
    /** object to edit the attribute in the text */
    protected AttributeEditor editor;

    Attribute() {};

    Attribute(Attribute old)
    {
        doSetName(old.getName());
        // Only the name and value are copied; filteredValue starts empty, and the editor appears
        // once setParent runs.
        value = old.value;
    }

    @Override
    public void doSetName(XMLName name)
    {
        super.doSetName(name);
    }

    public void setName(XMLName name)
    {
        super.setName(name);
    }

    public String getStringValue()
    {
        return value;
    }

    public void setValue(String value) throws ModelEditException
    {
        // changing fires before the value moves and changed after the text and sanity check, and
        // endEdit still runs if any step throws.
        beginEdit();
        try {
            changing(DesignModelEvent.Type.MODIFY);
            doSetValue(value);
            updateText();
            doSanityCheck();
            changed(DesignModelEvent.Type.MODIFY);
        } finally { endEdit(); }
    }

    void doSetValue(String aValue)
    {
        value = aValue;
        // Clears the cached escaped text so it is rebuilt from the new value.
        filteredValue = null;
        MXMLModel model = getMXMLModel();
        Tag parent = (Tag)getParent();
        // The parent tag is told of the change only when the attribute is attached to a model and
        // a parent; a detached attribute just stores the value.
        if (model != null && parent != null)
            parent.updated(getContext());
    }

    @Override
    public String toShortString()
    {
        return "Property " + getName().getName() + " of " + getParent().toShortString();
    }

    public Object getValue()
    {
        return value;
    }

    public void remove() throws ModelEditException
    {
        beginEdit();
        try {
            // Delete events fire only for attributes in the parent's public attribute list; others
            // are removed silently, though their text is still removed and checked.
            boolean notify = ((Tag)getParent()).getPublicAttributes().contains(this);
            if (notify)
                changing(DesignModelEvent.Type.DELETE);
            doRemove();
            removeText();
            doSanityCheck();
            if (notify)
                changed(DesignModelEvent.Type.DELETE);
        } finally { endEdit(); }
    }

    void doRemove()
    {
        ((Tag)getParent()).doRemoveAttribute(this);
    }

    void disconnect()
    {
        ((Tag)getParent()).disconnectAttribute(this);
    }

    void insertText(String text, int insertPosition)
    {
        // The namespace prefix is made sure of before writing, so a qualified name can be formed.
        getParentTag().ensureNamespaceHasPrefix(getName(), getModel(), null, false);
        // The passed text itself is never written: a non-null text first clears the old attribute
        // text, and in both cases the text is then rewritten from the current value.
        if (text != null) {
            removeText();
        }

        updateText();
    }

    public String toXML()
    {
        StringBuilder result = new StringBuilder();
        toXML(result, 0 /*indent*/ , true /* addWhitespace */);
        return result.toString();
    }

    @Override
    public void toXML(StringBuilder result, int indent, boolean addWhitespace)
    {
        // add attribute=value
        String qName;
        String namespace = getName().getXmlNamespace();
        // A namespaced attribute gets its prefix from Tag.calcQName relative to the parent tag,
        // and a null or empty namespace gives the bare local name. For example, name width with
        // value 100 yields width="100"; indent and addWhitespace are not used.
        if (namespace != null && !namespace.equals(IMXMLConstants.emptyString))
            qName = Tag.calcQName(getParentTag(), getName().getXmlNamespace(), getName().getName());
        else
            qName = getName().getName();
        assert(qName != null);
        result.append(qName + "=\"" +
                XMLUtil.escapeAttributeValue(getStringValue()) +
                "\"");
    }

    public String getTextLines(String documentText)
    {
        // The \s* prefix makes the match include the whitespace before the attribute, unlike
        // doGetOffset and doGetLength, which use an empty prefix.
        String prefix = "\\s*";
        return getText(prefix, documentText);
    }

    private Pattern getPattern(String prefix)
    {
        return AttributeEditor.getPattern(prefix, getName().getName());
    }

    private String getText(String prefix, String documentText)
    {
        String parentText = ((MXMLItem)getParent()).getTextLines(documentText);
        Pattern pattern = getPattern(prefix);
        Matcher matcher = pattern.matcher(parentText);
        // Only the first match in the parent's text is used; null means the attribute was not
        // found.
        if (matcher.find())
            return matcher.group();
        else
            return null;
    }

    @Override
    void updateText()
    {
        getParentTag().ensureNamespaceHasPrefix(getName(), getModel(), null, false);
        editor.updateText(getStringValue());
    }

    @Override
    void removeText()
    {
        editor.removeText();
    }

    @Override
    public int doGetOffset()
    {
        String parentText = ((MXMLItem)getParent()).getText();
        Pattern pattern = getPattern(IMXMLConstants.emptyString);
        Matcher matcher = pattern.matcher(parentText);
        // The match start is relative to the parent's text, so the parent's offset is added: a
        // match at 12 in a parent at 400 gives 412.
        if (matcher.find())
            return matcher.start() + ((MXMLItem)getParent()).doGetOffset();
        else
            return -1;
    }

    @Override
    public int doGetLength()
    {
        // The length is that of the first match in the parent's lines of the current document
        // text, without leading whitespace.
        return getText(IMXMLConstants.emptyString, getModel().getTextProvider().getText()).length();
    }

    @Override
    public boolean isAttribute()
    {
        return true;
    }

    @Override
    XMLName getCorrectlyQualifiedName()
    {
        // When assertions are enabled this stops here; otherwise the parent tag's namespace is
        // paired with the local name.
        assert false; // attributes never have empty by default namespaces
        if (getParent() == null)
            return getName();  // sometimes true for unknown tag nodes in unit tests
        return new XMLName(getParent().getName().getXmlNamespace(), getName().getName());
    }

    public IMXMLItem cloneAsProperty(IComponentInstance target, String propertyName) throws ModelEditException
    {
        throw new UnsupportedOperationException("Can't clone an attribute property as a child of another property");
    }

    public IMXMLItem cloneAsChild(IMXMLItem target) throws ModelEditException
    {
        if (!(target instanceof Tag))
            throw new UnsupportedOperationException("Can't clone an attribute property as a child of a non-tag item");
        ((Tag)target).setAttribute(getName().getName(), getStringValue());
        return ((Tag)target).getAttribute(getName().getName());
    }

    public void setParent(IDesignItem parent) {
        super.setParent(parent);
        // A new editor is bound to the new parent tag and the current name and namespace each time
        // a parent is set.
        editor = new AttributeEditor((Tag)parent, getName().getName(), getName().getXmlNamespace());
    }

    public boolean hasChild(IMXMLItem item)
    {
        return false;
    }

    public IMXMLItem findDescendent(String id)
    {
        return null;
    }

    public boolean sanityCheck()
    {
        // Requires a non-empty namespace; the method always returns true, so a failure shows only
        // as an assertion error.
        assert(getName().getXmlNamespace().length() > 0);
        return true;
    }
}
