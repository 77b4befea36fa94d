package com.adobe.flexbuilder.codemodel.search;

import org.apache.flex.compiler.definitions.IDefinition;

/**
 * An IDefinitionOccurrence represents a match of an identifier in a given
 * definition container (such as class or function) to an IDefinition
 * representing a definition that the identifier matches. 
 */
public interface IDefinitionOccurrence extends IOccurrence, IDefinitionRelativeLocation
{
	/**
	 * If we matched a FunctionDefinition instance we return true here. 
	 * 
	 * This value can interact with the value for isAccessorMatch(). 
	 * A single span can yield a definition occurrence for a definition for a 
	 * superconstructor that is marked as an instance definition. But in certain
	 * cases, it might also yield an occurrence to constructor that is static. 
	 * This generates a pair of occurrences with both occurrences flagged as an 
	 * accessor match, but only one will be flagged as instance. 
	 * 
	 * @see IOccurrence#isConfirmedMatch()
	 */
    boolean isInstance();
    
    /**
     * If we are an occurrence for the definition we are containing then we return
     * this value here.
     *
     * If we are simply an occurrence for something else this value will be false. 
     * 
     * This does NOT report on whether the identifier have been used in a 
     * declaration in the node we matched -- for that you should use queries
     * on the ASNode type. If we matched the occurrence in a declaration it is 
     * likewise still false here. 
     */
    boolean isDeclaration();
    
    /**
     * If this executed as the result of an accessor matching request then the 
     * underlying occurrence is marked as a potential match. 
     */
    boolean isAccessorMatch();

    /** 
     * If we're an occurrence for something else and we're actually being reported
     * as a reference we return this value here.
     * 
     * If the match is merely a potential match we report that value here, too. They are, 
     * by definition, a reference. 
     * 
     * If the match is a confirmed match we report whether it is a declaration or not. 
     * 
     * @see #isConfirmedMatch()
     */
    boolean isReference();
    
    /**
     * The definition being referenced by this node 
     */
    IDefinition getDefinition();
}
