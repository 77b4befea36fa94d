package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;

import java.util.Iterator;

/**
 * These lists are actually stored in a child IArray of the named
 * property tag.
 * 
 */
public abstract class AbstractArrayAccessor implements IArray  {

    // ------------------------------ Factories ------------------------------

    /**
     * Constructor.
     * 
     * @param owner  The component instance which provides all edits and
     * accesses to this list.
     */
    protected AbstractArrayAccessor(IComponentInstance owner, String propertyName) {
        this.owner = owner;
        this.propertyName = propertyName;
    }

    // ------------------------------ IArray ------------------------------

    public IComponentInstance newComponentInstance(XMLName name,  IMXMLItem refItem, 
            int relationship) throws ModelEditException {
        // The cast assumes newChild returns a component instance for this name; any other item
        // type fails here with a ClassCastException.
        return (IComponentInstance) newChild(name, refItem, relationship);
    }
      
    public int size() {
        // A missing property tag, or one whose value is not an IArray, counts as an empty list.
        IArray array = getArray();
        if (array == null)
            return 0;
        return array.size();
    }

    public IMXMLItem get(int index) {
        IArray array = getArray();
        // With no backing array every index is out of bounds, including 0.
        if (array == null)
            throw new IndexOutOfBoundsException("This Array has no elements");
        return array.get(index);
    }

    public Iterator iterator() {
        IArray array = getArray();
        // Callers always get an iterator, never null, even when there is no backing array.
        if (array == null)
            return new NullIterator();
        return array.iterator();
    }


    // ------------------------------- Protected ------------------------------

    protected IArray getArray() {
        // The array is looked up through the owner on every call and never cached. It is null when
        // the owner, the property tag or an IArray value is missing.
        if (owner != null) {
            IProperty propertyTag = owner.getProperty(propertyName);
            if (propertyTag != null) {
                Object value = propertyTag.getValue();
                if (value instanceof IArray) {
                    return (IArray) value;
                }
            }
        }
        return null;
    }

    /**
     * The component instance which provides all edits and
     * accesses to this list.
     */
    protected IComponentInstance owner;

    /**
     * The name of the property tag which contains the IArray that
     * stores this list.
     */
    protected String propertyName;
    

    /**
     * Always empty. next and remove are reached only by misuse; with assertions off, next returns
     * null and remove does nothing.
     */
    protected static class NullIterator implements Iterator {
        public boolean hasNext() {
            return false; 
        }
    
        public void remove() {
            assert false; 
        }
    
        public Object next() {
            assert false;
            return null;
        } 
    };

    
}
