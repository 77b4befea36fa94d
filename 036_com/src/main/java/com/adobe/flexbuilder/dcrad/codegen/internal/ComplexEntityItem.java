/*
 * Presents a complex type as a single, non-array form item. Its label, type expression and display
 * type are all the type's name, it always reports itself as a complex entity, and it returns the
 * wrapped type as its entity.
 */
package com.adobe.flexbuilder.dcrad.codegen.internal;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;

public class ComplexEntityItem implements IFormItem
{
    private IComplexType fEntity;
    
    public ComplexEntityItem(IComplexType entity)
    {
        fEntity = entity;
    }
    
    public boolean getIsArray() 
    {
        return false;
    }

    public String getLabel() 
    {
        return fEntity.getName();
    }

    public String getTypeExpression() 
    {
        return fEntity.getName();
    }

    public boolean getIsComplexEntity() 
    {
        return true;
    }

    public String getDisplayType() 
    {
        return getTypeExpression();
    }

    public IDataType getEntity() 
    { 
        return fEntity; 
    }

}
