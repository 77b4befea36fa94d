package com.adobe.flexbuilder.codemodel.metadata;

//-----------------------------------------------------------------------------
// Interfaces
//-----------------------------------------------------------------------------

/**
 * This interface supports the case where an attribute has a prescribed set of possible 
 * attributes.
 */
public interface IAttributeInfo
{
	String getName();
	String getHelp();
	String getDefaultValue();
	/**
	 * Position of this attribute relative to the other attributes of its tag.
	 */
	int getOrder();

    /*
     * This interface includes a number of parameters that will provide hints to the editor.
     */
    public String getHintKind();
    public String getHintValueType();
    public String[] getValues();
    /**
     * This is a boxed Boolean, so callers must handle a possible null before unboxing.
     */
    public Boolean getMandatory();

}
