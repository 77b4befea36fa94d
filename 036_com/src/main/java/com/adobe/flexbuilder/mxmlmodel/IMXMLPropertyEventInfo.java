package com.adobe.flexbuilder.mxmlmodel;

/**
 * Encapsulates information about a property in a property holder that
 * has been either added to the property holder or removed from the property
 * holder.
 * 
 */
public interface IMXMLPropertyEventInfo 
{
    /**
     * Describes what happened to the property during the event occurrence
     * 
     */
    public static enum Type {
        /**
         * ADD when a property was added to its holder, DELETE when it was removed; getValue then
         * holds the prior value.
         */
        ADD, DELETE;
    }

    /**
     * The property that was changed, or to which the value was set.  If
     * Type is DELETE, then the getValue() method may return an empty
     * string and the property may be null.
     * 
     */
    public String getProperty();
    
    /**
     * The new value of the property if type is ADD
     * or the value prior to the deletion if type is DELETE
     * 
     */
    public String getValue();
    
    /**
     * The <code>IMXMLItem</code> for which this property information
     * changed.
     * 
     */
    public IMXMLItem getItem();
    
    /**
     * Descriptor about the event that occurred
     * 
     */
    public Type getType();
    
    /**
     * Redeclared so that implementations give a readable description of the event.
     */
    public String toString();
}
