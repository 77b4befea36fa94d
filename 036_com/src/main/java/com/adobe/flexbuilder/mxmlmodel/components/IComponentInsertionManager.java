package com.adobe.flexbuilder.mxmlmodel.components;

import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

/**
 * The single call inserters use to create the base tag. A caught exception should be checked with
 * isReadOnly() before it is reported.
 */
public interface IComponentInsertionManager
{
    /**
     * @throws ModelEditException  If anything goes wrong.  isReadOnly() tells whether
     * this is just because the file is in a read-only state.
     */
    IComponentInstance doBaseTagInsert(IComponentInsertParams params)
        throws ModelEditException;
}
