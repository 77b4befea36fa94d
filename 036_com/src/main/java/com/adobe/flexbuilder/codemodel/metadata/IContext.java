/*
 * Describes one context a metadata item applies to, giving its name, types, namespaces, attribute
 * descriptions and project types.
 */
package com.adobe.flexbuilder.codemodel.metadata;

public interface IContext {

    public String getName();
    
    public String[] getTypes();
    
    public String[] getNamespaces();
    
    public IAttributeInfo[] getAttributes();
    
    public String[] getProjectTypes();
}
