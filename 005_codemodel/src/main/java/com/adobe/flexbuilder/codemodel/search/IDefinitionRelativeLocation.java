package com.adobe.flexbuilder.codemodel.search;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.tree.as.IASNode;

/**
 *   An IDefinitionRelativeLocation represents a relative location in the subtree
 *   of some definition. The definition containing the node is the container. The 
 *   definition's tree is the containing definition. 
 *   
 *   This definition contains the start and end offset and the path of the file in 
 *   which the relative location is found. It also knows a node in which we can 
 *   recalculate the span information. 
 *   
 *   Relativity here has two meanings. One is that multiple IDefinitionRelativeLocation instances of the
 *   same instance may have different spans but all possess the same node. Also, 
 *   the span following recalculation no longer has a valid span. 
 *   
 *   This means to get the real span of an item, the containing item has to be 
 *   recalculated (it may change over time) using the container. 
 */
public interface IDefinitionRelativeLocation
{
    /**
     *  Return the node containing this node. 
     */
    IASNode getNode();
    
    /**
     *  The container represents the innermost definition within the subtree 
     *  identified by this instance that contains this location. 
     */
    IDefinition getContainer();
    
    /**
     *  Setter for the container
     */
    void setContainer(IDefinition definition);
    
    /**
     *   The containing definition represents the top level definition in which 
     *   we found this location. 
     */
    IDefinition getContainingDefinition();
    
    /**
     *  Set the containing definition for this node. 
     */
    void setContainingDefinition(IDefinition definition);
    
    /**
     * The package that contains this location. 
     * 
     * The package is the containing definition's package. This
     * means the location may take part in a QEN but we never assume
     * the fully qualified name or resolution path of a given item
     * from a location.  
     */
    String getPackage();
}
