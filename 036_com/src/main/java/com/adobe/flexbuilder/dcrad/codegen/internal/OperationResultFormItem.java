/*
 * Presents an operation's return value as a form item. The label is the operation name. The type
 * text, complex flag and entity are read from the operation's return type on every call. The array
 * flag comes from the supplied type info rather than from the operation.
 */
package com.adobe.flexbuilder.dcrad.codegen.internal;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.ISimpleType;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;

public class OperationResultFormItem implements IFormItem
{
    private IFlexServiceOperation fOperation;
    private OperationTypeInfo fInfo;
    
    public OperationResultFormItem(IFlexServiceOperation op, OperationTypeInfo info)
    {
        fOperation = op;
        fInfo = info;
    }
    
    public boolean getIsArray() 
    {
        return fInfo.getIsArray();
    }

    public String getLabel() 
    {
        return fOperation.getName();
    }

    public String getTypeExpression() 
    {
        IDataType entity = fOperation.getReturnType();
        // A simple return type gives its getASType result; otherwise the type's name is used,
        // which throws NullPointerException if the operation has no return type.
        if (entity instanceof ISimpleType)
        {
            return ((ISimpleType)entity).getASType();
        }
        
        return entity.getName();
    }    

    public boolean getIsComplexEntity() 
    {
        IDataType entity = fOperation.getReturnType();        
        // A null return type yields false here instead of an exception.
        return entity instanceof IComplexType;
    }
    
    public String getDisplayType()
    {
        String suffix = EMPTY_STRING;
        // An array result whose type expression is T is displayed as T[].
        if (fInfo.getIsArray())
        {
            suffix = IFormItem.ARRAY_SYMBOL;
        }       
        return getTypeExpression() + suffix;
    }
    
    public IDataType getEntity() 
    { 
        return fOperation.getReturnType(); 
    }    
}
