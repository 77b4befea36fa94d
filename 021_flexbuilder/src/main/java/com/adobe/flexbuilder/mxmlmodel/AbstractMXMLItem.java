/*
 * Base behaviour shared by MXML tree items: walking children and siblings, filtering out property
 * or attribute children, building two debug strings, and filling in an auto-numbered id. The
 * methods work mainly through the accessors getChildren, getParent, getName, getID and getModel,
 * so a subclass supplies the tree and inherits the navigation. Two different filters exist: the
 * non-property methods test instanceof IProperty, while the non-attribute methods ask isAttribute.
 * toString2 picks a format with instanceof checks on this rather than by overriding.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.definitions.IClass;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;

/**
 * As a common base for all IMXMLItem classes, we are used any time
 * we want to deal with everything in the MXML hierarchy.
 * 
 */
public abstract class AbstractMXMLItem implements IMXMLItem  {

    // ------------------------------ Object ------------------------------

    private static String getLeafClassName(Object object) {
        // Strips the package from the runtime class name. For example, "a.b.Button" has its last
        // dot at 3 and yields "Button". A class in the default package has no dot and is returned
        // whole.
        String fullClass = object.getClass().getName();
        int dot = fullClass.lastIndexOf('.');
        if (dot == -1)
            return fullClass;
        return fullClass.substring(dot+1);
    }
    
    /**
     * @param indent  Passed-in indent.
     * @return  item with its id and string-valued properties on one line,
     *  followed by the other children indented by two spaces.
     */
    private String toString(String indent) {
        // The line is built in this order: indent and tag name, the quoted id, each string-valued
        // property as name=value, the leaf class in parentheses when it differs from the tag name,
        // then a newline and the nested children.
        String text = new StringBuffer(indent).append(
                getName().getName()).toString();
    
        String id = getID();
        if (id != null)
            text = new StringBuffer(text).append(" '").append(id).append("'").toString();
        
        String leafClassName = getLeafClassName(this);
        String childrenText = IMXMLConstants.emptyString;
        Iterator iter = getChildren().iterator();
        while(iter.hasNext()) {
            // Every child must be an AbstractMXMLItem, since the private indented toString is
            // called on it; any other IMXMLItem makes this cast throw.
            AbstractMXMLItem child = (AbstractMXMLItem) iter.next();
            // Avoid printing the ID attribute twice.
            if (child instanceof IProperty) {
                // The id property is skipped because getID already put it on the line in quotes.
                if (child.getName().getName().equals("id")) {
                    continue;
                }
                Object value = ((IProperty) child).getValue();
                // Only String values go inline. A property with any other value falls through and
                // is printed as its own indented block, like a non-property child.
                if (value instanceof String) {
                    text = new StringBuffer(text).append(" ")
                            .append(child.getName().getName())
                            .append("=").append(value).toString();
                    continue;
                }
            }
            
            // Each level adds two spaces, so a grandchild of the starting item begins with four
            // spaces.
            childrenText = new StringBuffer(childrenText).append(
                    child.toString(new StringBuffer(indent).append("  ").toString())).toString();
        }
                        
        // For example, tag Button with id b1, one property label="OK" and class ButtonInstance
        // gives "Button 'b1' label=OK (ButtonInstance)" followed by a newline.
        if (!leafClassName.equals(getName().getName()))
            text = new StringBuffer(text).append(" (").append(leafClassName).append(")").toString();

        text = new StringBuffer(text).append(
                "\n").append(childrenText).toString();
        return text;
    }
    
    /**
     * For debugging.
     * 
     * @return a string representation of this tag.
     */
    public String toString() {
        return toString(IMXMLConstants.emptyString);
    }

    public String getOrCreateID() throws ModelEditException {
        String id = getID();
        // An empty id is treated as missing, so both null and "" get a fresh value.
        if (id == null || id.equals(IMXMLConstants.emptyString)) {
            // The auto-numbered value is based on the lower-cased tag name, e.g. "button" for a
            // Button tag. setID then stores it, so a second call returns the stored id instead of
            // generating another.
            id = getModel().generateAutoNumberedValue("id", getName().getName().toLowerCase());
            setID(id);
        }
        return id;
    }
    
    // ------------------------------ IMXMLItem ------------------------------
    
   /**
     * To traverse up the tree, we've got some methods implemented
     * for you in AbstractMXMLItem, if you like.
     */
    public IComponentInstance getComponent() {
        // Meant only for properties; with assertions enabled, calling it on any other item fails
        // here.
        assert this instanceof IProperty;
        IMXMLItem parent = getParent();
        if (parent instanceof IComponentInstance)
            return (IComponentInstance) parent;
        
        // A parent that is not a component instance, including a null parent, gives the shared
        // null object rather than null, so callers need no null check.
        return NullComponentInstance.get();
    }

    private static String shortString(String s) {
        if (s == null)
            return IMXMLConstants.emptyString;
        // Strings longer than 10 characters are cut to the first 10 plus "...", e.g.
        // "abcdefghijkl" becomes "abcdefghij...". Shorter ones pass through unchanged.
        if (s.length() > 10)
            return new StringBuffer(s.substring(0,10)).append("...").toString();
        else
            return s;
    }
    
    private static String toString2(IArray item) {
        return new StringBuffer("Array(").append(item.size()).append(" items)").toString();
    }

    private static String toString2(IProperty item) {
        String result = new StringBuffer("Property ").append(
                item.getName().getName()).toString();
        return result;
    }

    private static String toString2Basic(IMXMLItem item) {
        // Fallback format: just the tag's local name, used as-is by several item kinds below.
        return item.getName().getName();
    }

    // I thought polymorphism was supposed to solve all my problems...
    private static String toString2(IComponentInstance item) {
        return toString2Basic(item);
    }
    private static String toString2(IData item) {
        return toString2Basic(item);
    }
    private static String toString2(IDataElement item) {
        return new StringBuffer(toString2Basic(item)).append("(DataElement)").toString();
    }
    private static String toString2(IOtherTag item) {
        return toString2Basic(item);
    }
    private static String toString2(IStringData item) {
        return new StringBuffer("String(").append(shortString(item.getStringData())).append(")").toString();
    }
    private static String toString2(IStyle item) {
        return toString2Basic(item);
    }
    private static String toString2(IStyleProperty item) {
        return toString2((IProperty) item);
    }
    private static String toString2(IStyleRule item) {
        return new StringBuffer(toString2Basic(item)).append("(").append(
                item.getRuleNames()).append(")").toString();
    }
    private static String toString2(IUnknownTag item) {
        return new StringBuffer(toString2Basic(item)).append("(Unknown)").toString();
    }
    
    public String toString2() {
        String result = "???";
        // The first matching branch wins, so an item implementing several of these interfaces is
        // formatted by the earliest one. An item matching none keeps "???".
        if (this instanceof IArray) {
            result = toString2((IArray) this);
        } else if (this instanceof IProperty) {
            result = toString2((IProperty) this);
        } else if (this instanceof IComponentInstance) {
            result = toString2((IComponentInstance) this);
        } else if (this instanceof IData) {
            result = toString2((IData) this);
        } else if (this instanceof IDataElement) {
            result = toString2((IDataElement) this);
        } else if (this instanceof IOtherTag) {
            result = toString2((IOtherTag) this);
        } else if (this instanceof IStringData) {
            result = toString2((IStringData) this);
        } else if (this instanceof IStyle) {
            result = toString2((IStyle) this);
        } else if (this instanceof IStyleProperty) {
            result = toString2((IStyleProperty) this);
        } else if (this instanceof IStyleRule) {
            result = toString2((IStyleRule) this);
        } else if (this instanceof IUnknownTag) {
            result = toString2((IUnknownTag) this);
        } 

        // Skip for IProperty as we've already done the name. (Do we want the ID too?)
        if (! (this instanceof IProperty)) {
            String id = getID();
            if (id != null && !id.equals(IMXMLConstants.emptyString)) {
                result = new StringBuffer(result).append(" '").append(id).append("'").toString();
            }
        }
        
        return result;
    }
    
    /**
     * @return the child property whose name is the passed-in
     *  propertyName, or null if there is none.
     */
    public IProperty getChildProperty(String propertyName) {
        // propertyName must not be null. Children are scanned in order, so with duplicate names
        // the first matching property is returned.
        Iterator iter = getChildren().iterator();
        while (iter.hasNext()) {
            IMXMLItem child = (IMXMLItem) iter.next();
            if (! (child instanceof IProperty))
                continue;
            if (propertyName.equals(child.getName().getName()))
                return (IProperty) child;
        }
        return null;
    }
    
    public List getNonPropertyChildren() {
        // A new list is built on each call, keeping the children's order; changing it does not
        // change the item's children.
        List result = new ArrayList();
        Iterator iter = getChildren().iterator();
        while (iter.hasNext()) {
            IMXMLItem child = (IMXMLItem) iter.next();
            if (! (child instanceof IProperty))
                result.add(child);
        }
        return result;
    }
    
    public IMXMLModel.IModelPosition getPosition(int relationship) {
        return new AbstractMXMLModel.ModelPosition(this, relationship);
    }

    /**
     * Same filter as getNonPropertyChildren, but it stops at the first hit. Returns null when
     * there are no children or all of them are properties.
     */
    public IMXMLItem getFirstNonPropertyChild() {
        Iterator iter = getChildren().iterator();
        while (iter.hasNext()) {
            IMXMLItem child = (IMXMLItem) iter.next();
            if (! (child instanceof IProperty))
                return child;
        }
        return null;
    }

    public IMXMLItem getLastNonPropertyChild() {
        // Children are checked from the last backwards. The result is null only when every child
        // is a property, or there are no children.
        List children = getChildren();
        if (children != null) {
            for (int i = children.size() - 1; i >= 0; i--) {
                IMXMLItem lastChild = (IMXMLItem) children.get(i);
                // This child isn't an IProperty, so let's return it.
                if (! (lastChild instanceof IProperty))
                    return lastChild;
            }
        }
        return null;
    }

    public IMXMLItem getNextNonPropertySibling() {
        IMXMLItem parent = getParent();
        if (parent != null) {
            List siblings = parent.getChildren();
            if (siblings != null) {
                // Siblings are matched by identity with ==, not equals. Once this item is passed,
                // the first later sibling that is not a property is returned, skipping properties
                // in between. Null when nothing follows, when this item is not among the parent's
                // children, or when there is no parent.
                boolean returnNext = false;
                Iterator iter = siblings.iterator();
                while (iter.hasNext()) {
                    IMXMLItem next = (IMXMLItem) iter.next();
                    if (returnNext) {
                        if (! (next instanceof IProperty))
                            return next;
                    } else if (next == this) {
                        returnNext = true;
                    }
                }
            }
        }
        return null;
    }
    
    public IMXMLItem getPrevNonPropertySibling() {
        IMXMLItem parent = getParent();
        if (parent != null) {
            List siblings = parent.getChildren();
            if (siblings != null) {
                // prevItem holds the latest non-property sibling seen before this item and is
                // returned on reaching it. The result is null when no such sibling precedes it,
                // and also when this item is never found.
                IMXMLItem prevItem = null;
                Iterator iter = siblings.iterator();
                while (iter.hasNext()) {
                    IMXMLItem next = (IMXMLItem) iter.next();
                    if (next == this)
                        return prevItem;
                    if (! (next instanceof IProperty))
                        prevItem = next;
                }
            }
        }
        return null;
    }
    
    /**
     * @return the children which are not attributes.
     */
    public List getNonAttributeChildren() {
        // Filters by isAttribute rather than instanceof IProperty, so the result can differ from
        // getNonPropertyChildren. A new list is built, in child order.
        List result = new ArrayList();
        Iterator iter = getChildren().iterator();
        while (iter.hasNext()) {
            IMXMLItem child = (IMXMLItem) iter.next();
            if (! child.isAttribute())
                result.add(child);
        }
        return result;
    }
    
    /**
     * This returns true if this node has a child which is not an
     * attribute, and false otherwise.
     */
    public boolean hasNonAttributeChildren() {
        // Stops at the first non-attribute child. Returns false when there are no children.
        Iterator iter = getChildren().iterator();
        while (iter.hasNext()) {
            IMXMLItem child = (IMXMLItem) iter.next();
            if (! child.isAttribute()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if this item has no source.
     */
    public boolean isVirtual() {
        // The base implementation always answers false here. getSourceFile and getSource below
        // always return null.
        return false;
    }
    
    public IFile getSourceFile() {
        return null;
    }
    
    public String getSource() {
        return null;
    }
    
    /**
     * Only component instances are checked, against their code model
     * class; everything else returns false.
     */
    public boolean isInstanceOf(String fullyQualifiedClassname) {
        if (this instanceof IComponentInstance) {
            // The code model class is fetched and queried while holding the shared code model
            // lock, so both steps run under it. A component with no code model class counts as an
            // instance of nothing.
            synchronized(CMFactory.getLockObject()) {
                IClass iClass = ((IComponentInstance) this).getCodeModelClass();
                if (iClass == null)
                    return false;
                return iClass.isInstanceOf(fullyQualifiedClassname);
            }
        }
        return false;
    }
}
