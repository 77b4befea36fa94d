package com.adobe.flexbuilder.mxmlmodel;

/**
 * An IState represents a state. All the component
 *  instances that exist in this state are actually defined
 *  by the base state, or one of the applicable states that led to this state.
 */
public interface IState extends IComponentInstance{

	/**
	 * Sets the state's name.
	 */
	public void setStateName(String newStateName) throws ModelEditException;

	/**
	 * Name of the state.
	 */
	public String getStateName();

	/**
	 * Sets the name of the state this one is based on.
	 */
	public void setBasedOn(String stateName) throws ModelEditException;

	/**
	 * Name of the base state.
	 */
	public String getBasedOn();

	/**
	 * Note: There are no contract guarentees about caching this. 
	 * @return the overrides of this state
	 */
	public IArray getOverrides();

	/**
	 * @param overrideName
	 */
	public IOverride newOverride(String overrideName) throws ModelEditException;
	

}
