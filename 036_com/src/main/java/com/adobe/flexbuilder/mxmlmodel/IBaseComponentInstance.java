package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.util.List;

/**
 * Class associated with an instance of a component.<br> 
 * Base class is intentionally not intended for public usage
 *
 */
public interface IBaseComponentInstance extends IBaseMXMLItem, IBasePropertyHolder, IComponentInstance
{
    
    /**
     * Retrieve a state based on its name
     * @param stateName
     * @return state attached to tag or null if it can not be found
     */
    public IState getState(String stateName);
    
    /**
     * @return List of IState items defined within component tag or empty list if none are defined
     */
    public List<IState> getStates();
    
    /**
     * 
     * @param stateName
     * @return all the states that are derived, directly and indirectly from this stateName 
     * @note not this is based on the inheritance and does not look at the property values defined in the state,
     * so be careful how you are using this
     */
    public IState[] getDerivedStates(String stateName);
    
    /**
     * Creates a state named stateName based on the state basedOn.
     */
    public IState newState( String stateName, String basedOn) throws ModelEditException;

    /**
     * Copies oldStateName into a new state called newStateName.
     */
    IState duplicateState(String newStateName, String oldStateName)	throws ModelEditException;

    /**
     * Creates a state named stateName that has no overrides.
     */
    IState newEmptyState(String stateName) throws ModelEditException;

    /**
     * @param oldStateName - the state name to be removed
     * @return true if removed or false if not
     * @throws ModelEditException 
     */
    public boolean removeState(String oldStateName) throws ModelEditException;

    /**
     * Renames a state from oldStateName to newStateName.
     */
    public void renameState(String oldStateName, String newStateName ) throws ModelEditException;
    
    /**
     * @return default state name or empty string if undefined
     */
    public String getDefaultState();
    
    /**
     * utility method to lookup other rooted states mapped to the passed in state
     * @param state
     * @param ssv
     */
    public void visitStates( IState state, ModelUtils.IStateVisitor ssv );   
    
    /**
     * Switch the className of this tag from source component to target one
     * @param className class name
     * @return new IBaseComponentInstance tag for replacing the previous one
     * @throws ModelEditException
     */
    public IBaseComponentInstance switchClass(String className, boolean b) throws ModelEditException;

}
