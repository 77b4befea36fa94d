package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.ModelEditException;

public interface IState extends IComponentInstance
{
	/** Change the name of the state to something else.  Updates the declaration, but also changes references.
	 * @param stateName
	 * @throws ModelEditException 
	 */
	public void setStateName(String stateName) throws ModelEditException;
	
	public String getStateName();
	
	/** Change the basedOn attribute of the state.
	 * @param stateName
	 * @throws ModelEditException 
	 */
	public void setBasedOn(String stateName) throws ModelEditException;
	
	/**
	 * Returns the basedOn value, which is another state's name, as passed to setBasedOn.
	 */
	public String getBasedOn();
	
	public IArray getOverrides();
	
	public IOverride newOverride(String className) throws ModelEditException;
}
