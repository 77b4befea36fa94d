package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.util.Iterator;

/**
 * Class associated with collecting a set of like elements
 * into an Array<br>
 */
public interface IArray extends Iterable<IMXMLItem>, IInstanceHolder {
    
    /**
     * Add a child to the Array Node
     * @param qname
     * @param position
     * @return create child node
     */
    public IMXMLItem newChild(XMLName qname, IMXMLItem sibling, int position) throws ModelEditException;

    /**
     * 
     * @return number of components defined in the array definition
     */
    public int size();
    
    /**
     * @param componentInstanceNumber - 0 based index for determining which component instance
     * @return
     * @throws IndexOutOfBoundsException
     */
    public IMXMLItem get(int componentInstanceNumber) throws IndexOutOfBoundsException;
    
    /**
     * Iterate through all of defined component instances
     * @return
     */
    public Iterator<IMXMLItem> iterator();
    
    /**
     * Turns this array into an item so that getItem can return it.
     */
    public void makeItem() throws ModelEditException;
    
    /**
     * The single item that represents this array.
     */
    public IMXMLItem getItem();
}
