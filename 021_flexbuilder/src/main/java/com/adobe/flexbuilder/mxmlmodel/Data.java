/*
 * Tag whose id check reads only the "id" attribute, so a missing attribute or a different value
 * gives false.
 */
package com.adobe.flexbuilder.mxmlmodel;

class Data extends Tag implements IData {
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.mxmlmodel.IData#hasID(java.lang.String)
     */
    public boolean hasID(String id) {
    	IProperty property = getAttribute("id");
    	if(property!=null && property.getStringValue().equals(id))
    		return true;
    	return false;
    }
}
