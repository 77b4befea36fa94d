package com.adobe.flexide.as.core.document.internal;

import com.adobe.flexbuilder.codemodel.definitions.IClass;

/**
 * Same member locator as its parent, but it anchors at the end of the class scope instead of the
 * start.
 */
public class AfterLastMemberDefinitionLocator extends BeforeFirstMemberDefinitionLocator
{
    public AfterLastMemberDefinitionLocator(IClass type)
    {
        super(type);
    }
    
    @Override
    public String getDescription()
    {
        return Messages.getString("AfterLastMemberDefinitionLocator.DESCRIPTION"); //$NON-NLS-1$
    }
    
    @Override
    protected int getOffset(IClass type)
    {
        return type.getScope().getEnd();
    }
}
