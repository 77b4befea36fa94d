/*
 * Registers one factory with the index registry, and that factory gives every project the shared
 * ASDocCommentIndex with the enabled flag it was created with.
 */
package com.adobe.flexbuilder.codemodel.internal.as.indices;

import com.adobe.flexbuilder.codemodel.indices.IIndex;
import com.adobe.flexbuilder.codemodel.indices.IIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IProject;

public class ASDocCommentIndexFactory implements IIndexFactory
{

    private static ASDocCommentIndexFactory fFactory;
    
    private ASDocCommentIndexFactory(boolean enabled) {
        CMFactoryInternal.getIndexRegistry().addIndexFactory(this);
    	fEnable = enabled;
    }

    private boolean fEnable = true;
    
    /**
     * Only the first call's flag takes effect; later calls return the existing factory and ignore
     * their argument.
     */
    public static ASDocCommentIndexFactory initialize(boolean enabled) {
        if(fFactory == null)
            fFactory = new ASDocCommentIndexFactory(enabled);

        return fFactory;
    }


    @Override
    public IIndex createIndex(IProject project)
    {
    	// The flag is pushed again on each call, because the index instance is shared.
    	ASDocCommentIndex.getIndex().setEnabled(fEnable);
        return ASDocCommentIndex.getIndex();
    }

}
