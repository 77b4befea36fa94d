/*
 * Common form-entry view, giving a label, type text, display type, array flag, complex flag and
 * underlying data type.
 */
package com.adobe.flexbuilder.dcrad.codegen.internal;

import com.adobe.flexbuilder.DCDService.core.IDataType;

/**
 * @exclude
 */
public interface IFormItem 
{
    public static final String EMPTY_STRING="";
    /**
     * Implementations append this to the type expression in getDisplayType for array items.
     */
    public static final String ARRAY_SYMBOL = "[]";
   
    public String getLabel();
    
    public String getTypeExpression();
    
    public String getDisplayType();
    
    public boolean getIsArray();
    
    public boolean getIsComplexEntity();
    
    public IDataType getEntity();
}
