/*
 * Holds one function parameter for code generation: its name, the type text the user gave, an
 * optional resolved type definition, a rest flag and an optional default value. FunctionElement
 * reads these fields when it writes a parameter list.
 */
package com.adobe.flexide.as.core.document.internal;

import org.apache.flex.compiler.definitions.ITypeDefinition;
import com.adobe.flexide.as.core.document.IArgumentElement;

public class ArgumentElement implements IArgumentElement
{
    private String fName;
    private ITypeDefinition fType;
    private String fUserType;
    /**
     * When true, FunctionElement writes the parameter as "...name" and leaves out both the type
     * and the default value.
     */
    private boolean fRestArgument;
    /**
     * Source text appended after "="; null means no default is written.
     */
    private String fDefaultValue;

    /**
     * Leaves the rest flag false and the default null; type may be null, as
     * FunctionElement.addParameter passes.
     */
    public ArgumentElement(String name,
                      String userType,
                      ITypeDefinition type)
    {
        this.fName = name;
        this.fType = type;
        this.fUserType = userType;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return fName;
    }

    /**
     * @return the type
     */
    public ITypeDefinition getType()
    {
        return fType;
    }

    /**
     * @return the userType
     */
    public String getUserType()
    {
        return fUserType;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name)
    {
        fName = name;
    }

    /**
     * @param type the type to set
     */
    public void setType(ITypeDefinition type)
    {
        fType = type;
    }

    /**
     * @param type the user type to set
     */
    public void setUserType(String type)
    {
        fUserType = type;
    }
    
    public boolean getIsRESTStyle()
    {
        return fRestArgument;
    }
    
    public void setIsRESTStyle(boolean value)
    {
        fRestArgument = value;
    }
    
    public String getDefaultValue()
    {
        return fDefaultValue;
    }
    
    public void setDefaultValue(String value)
    {
        fDefaultValue = value;
    }
}
