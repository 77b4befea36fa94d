package com.adobe.flexbuilder.codemodel.metadata;

public interface IMetadataItem {

	public String getName();
	
    /*
     * Method to get attribute info for all the attributes that apply to a context
     */
    public IAttributeInfo[] getAttributes(ContextType forContext);
	
    public IContext[] getContexts();

    public String getHelp();
    
    /**
     * This is a name check; getAttributeInfo returns the details for the same name.
     */
    public boolean isValidAttribute(String pAttributeName);
    public IAttributeInfo getAttributeInfo(String pAttributeName);
    
    /**
     * Return the source of this metadata item.
     */
    public String getSource();
}
