package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.ModelEditException;

/**
 * Transitions are IComponentInstances and an Effect.
 * All getter and setter then are prompted.
 */
public interface ITransition
{
	/**
	 * Returns the name of the state this transition goes to.
	 */
	public String getToState();
	
	/**
	 * Returns the name of the state this transition comes from.
	 */
	public String getFromState();
	
	/**
	 * Calling this method can be determined as a user movement action
	 * @param stateName
	 * @throws ModelEditException
	 */
	public void setToState(String stateName) throws ModelEditException;

	/**
	 * Can or cannot be determined as a user action.
	 * 
	 * @param stateName
	 * @throws ModelEditException
	 */
	public void setFromState(String stateName) throws ModelEditException;

	/**
	 * 
	 * @return the first effect found in the transition
	 */
	public IEffect getEffect();
	
	/**
	 * Adds an effect to the end of the transition.
	 * 
	 * @param effectName the name of the new effect
	 * @return the new effect
	 * 
	 * @throws ModelEditException
	 */
	public IEffect newEffect(XMLName effectName)
		throws ModelEditException;
	
	/**
	 * A convenience method. Make all of the necessary state name changes
	 * to the transition.
	 * 
	 * @param originalStateName the previous name of the state
	 * @param newStateName the state being changed
	 * @throws ModelEditException
	 */
	public void postProcessStateNameChange(String originalStateName, String newStateName) throws ModelEditException;

	/**
	 * This is the the actual instance->target instance content. the
	 * selected instance is the hook instance to which the instances will
	 * be added.
	 */
	public ITransitionInstance getComponentInstance();
}
