/*
 * Gives index factories one shared way to register themselves with the index registry; subclasses
 * decide when to call it.
 */
package com.adobe.flexbuilder.codemodel.internal.as.indices;

import com.adobe.flexbuilder.codemodel.indices.IIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;

public abstract class IndexFactoryBase implements IIndexFactory
{

    /**
     * Registers this factory with the index registry.
     */
    protected void addIndexFactory()
    {
        CMFactoryInternal.getIndexRegistry().addIndexFactory(this);
    }

}
