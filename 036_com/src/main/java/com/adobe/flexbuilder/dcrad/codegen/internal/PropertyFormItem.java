/*
 * Presents a property of a fiber entity as a form item. A property whose type is a CollectionType
 * counts as an array, and its leaf element type is used instead of the collection type. The type
 * text, complex flag and entity each recompute that expression and pass it through
 * FiberToASTypeMap. A mapped expression is treated as a simple type. An unmapped one is treated as
 * complex and is resolved through ServicesManager.
 */
package com.adobe.flexbuilder.dcrad.codegen.internal;

import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;

import fiber.core.api.entity.Property;
import fiber.core.api.type.CollectionType;

public class PropertyFormItem implements IFormItem
{
    private Property fProperty;
    
    public PropertyFormItem(Property property)
    {
        fProperty = property;
    }
    
    public String getLabel() 
    {
       return fProperty.getName();
    }

    public String getTypeExpression() 
    {
        String expression = null;
        
        // For a collection, the element type matters, so the leaf type's expression is read
        // instead of the collection's own.
        if (getIsArray()) 
        {
            expression = fProperty.getType().getLeafType().getExpression();
        } 
        else
        {
            expression = fProperty.getType().getExpression();
        }

        // A mapped expression yields its mapped type name; an unmapped expression is returned
        // unchanged.
        String asType = FiberToASTypeMap.getASType(expression);
        
        if ( asType!=null ) 
        {
            return asType;
        }
        
        return expression;

    }
    
    public boolean getIsArray() 
    {
        return (fProperty.getType() instanceof CollectionType);
    }

    public boolean getIsComplexEntity() 
    {
        String expression = null; 
        if (getIsArray()) 
        {
            expression = fProperty.getType().getLeafType().getExpression();
        } 
        else
        {
            expression = fProperty.getType().getExpression();
        }
        
        String asType = FiberToASTypeMap.getASType(expression);
        // Complex means no mapping exists, so any expression FiberToASTypeMap does not know counts
        // as a complex entity.
        return (asType==null);
    }
    
    public String getDisplayType()
    {
        String suffix = null;        
        if (getIsArray())
        {
            suffix = IFormItem.ARRAY_SYMBOL;
        }
        else
        {
            suffix = IFormItem.EMPTY_STRING;
        }
           
        // A collection whose leaf maps to type T is displayed as T[]; a non-collection shows just
        // its type expression.
        return getTypeExpression() + suffix;
    }
    
    public IDataType getEntity() 
    { 
        String expression = null;        
        if (getIsArray()) 
        {
            expression = fProperty.getType().getLeafType().getExpression();
        } 
        else
        {
            expression = fProperty.getType().getExpression();
        }
        
        String asType = FiberToASTypeMap.getASType(expression);
        if ( asType!=null ) 
        {
            // Mapped expressions resolve to the entity registered for the mapped type, not through
            // the services manager.
            return FiberToASTypeMap.getEntityForAsType(asType);
        }
        
        // Unmapped expressions are looked up by their raw expression in the ServicesManager
        // singleton.
        return ServicesManager.getInstance().getType(expression); 
    }        
}
