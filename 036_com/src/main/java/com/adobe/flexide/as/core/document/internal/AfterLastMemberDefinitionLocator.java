/*
 * Reuses BeforeFirstMemberDefinitionLocator, but supplies the end of the class body node as the
 * offset and has its own description text.
 */
package com.adobe.flexide.as.core.document.internal;

import org.apache.flex.compiler.definitions.IClassDefinition;

public class AfterLastMemberDefinitionLocator extends BeforeFirstMemberDefinitionLocator
{
    public AfterLastMemberDefinitionLocator(IClassDefinition type)
    {
        super(type);
    }
    
    @Override
    public String getDescription()
    {
        return Messages.getString("AfterLastMemberDefinitionLocator.DESCRIPTION"); //$NON-NLS-1$
    }
    
    @Override
    protected int getOffset(IClassDefinition type)
    {
        return type.getNode().getScopedNode().getEnd();
    }
}
