/*
 * Looks up the class name that a design tag maps to.
 */
package com.adobe.flexbuilder.codemodel.components;

public interface IDesignTagToClassMapping
{
    
    public String getClassNameForTag(String tag);
}
