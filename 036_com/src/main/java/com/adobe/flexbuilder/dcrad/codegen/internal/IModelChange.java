/*
 * Design-model edit applied in one call that can throw ModelEditException.
 */
package com.adobe.flexbuilder.dcrad.codegen.internal;

import com.adobe.flexbuilder.designmodel.ModelEditException;

/**
 * @exclude
 */
public interface IModelChange 
{
    public void apply() throws ModelEditException;
}
