package com.adobe.flexbuilder.codemodel.definitions.links;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.utils.ISerializable;

/**
 * Interface that represents a compact, serializable version 
 * of a code model definition instance. 
 */
public interface IDefinitionLink extends ISerializable
{
    /** 
     * Resolves and returns the <code>IDefinition</code> this link refers to,
     * or <code>null</code> if it cannot be resolved.
     */
    public IDefinition resolveLink();

    /** 
     * Returns a boolean that indicates whether the definition returned
     * from <code>resolveLink()</code> is current with the cached definition 
     * reference. 
     * @return <code>true</code> if the link is current. 
     */
    public boolean isCurrent();
}
