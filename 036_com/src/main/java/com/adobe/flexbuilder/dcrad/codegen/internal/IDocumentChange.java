/*
 * Document edit, flagged as variable or import, that applies itself.
 */
package com.adobe.flexbuilder.dcrad.codegen.internal;

/**
 * @exclude
 */
public interface IDocumentChange 
{
    public boolean isVariable();
    
    public boolean isImport();
    
    public void apply();
}
