/*
 * Wraps one operation parameter as a form item. The label and array flag come from the parameter's
 * type info, and the type text comes from the separately supplied data type.
 */
package com.adobe.flexbuilder.dcrad.codegen.internal;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.ISimpleType;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;

public class OperationParameterFormSource implements IFormItem
{
    OperationTypeInfo fParameterInfo;
    IDataType fEntity;
    
    public OperationParameterFormSource(OperationTypeInfo parameterInfo, IDataType entity)
    {
        fParameterInfo = parameterInfo;
        fEntity = entity;
    }
    
    public boolean getIsArray() 
    {
        return fParameterInfo.getIsArray();
    }
    
    public String getLabel() 
    {
        return fParameterInfo.getName();
    }
    
    public String getTypeExpression() 
    {
        // Simple types give their getASType result, and all other types give their own name, so
        // fEntity must be non-null here.
        if ( fEntity instanceof ISimpleType) 
        {
            return ((ISimpleType)fEntity).getASType();
        }
        
        return fEntity.getName();
    }
    
    public IDataType getEntity()
    {
        return fEntity;
    }
    
    public boolean getIsComplexEntity() 
    {
       // False for a null or simple type, because the instanceof test fails.
       return fEntity instanceof IComplexType;    
    }
    
    public String getDisplayType()
    {
        String suffix = EMPTY_STRING;
        // An array parameter whose type expression is T is displayed as T[].
        if (fParameterInfo.getIsArray())
        {
            suffix = IFormItem.ARRAY_SYMBOL;
        }
        return getTypeExpression() + suffix;
    }
}
