package com.adobe.flexide.mxml.core.editor.codetemplates;

import com.adobe.flexide.editorcore.codetemplates.ICodeTemplateVariablesTable;

import java.util.HashMap;

public class MXMLCodeTemplateVariablesTable implements ICodeTemplateVariablesTable
{
    // this maps will store the ASCodeTemplateVariables and their corresponding String values
    private HashMap<String, Object> fParametersTable;

    public MXMLCodeTemplateVariablesTable()
    {
        fParametersTable = new HashMap<String, Object>();
    }

    /**
     * 
     * @return the variable value based on the parameter key
     */
    public Object getAttributeValue(String attributeName)
    {
        // Returns null both for a name never set and for a name stored with a null value, since
        // HashMap accepts null values.
        return fParametersTable.get(attributeName);
    }

    /**
     * The set method that set the current values to the context attribute
     * @param attributeName
     */
    public void setAttributeValue(String attributeName, Object attributeValue)
    {
        // A later call with the same name replaces the earlier value.
        this.fParametersTable.put(attributeName, attributeValue);
    }
}
