package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.util.Set;

/**
 * Class associated with an entity in a source file.<br> 
 * Base class is intentionally not intended for public usage
 * 
 *
 */
public interface IBaseMXMLItem extends IMXMLItem
{
	/**
	 * @return the model that owns this item
	 */
	public IBaseMXMLModel getModel();
	
	/**
	 * @return immediate parent item
	 */
    public IBaseMXMLItem getParent();    
    
    /**
     * Names of the states in which this item currently exists.
     */
    public Set<String> getExtantStates();
    
    /**
     * States that include this item. The dontCare set is passed through to implementations.
     */
    public Set<String> getIncludedStates( Set<String> dontCare );

    /**
     * Moves the item's inclusion from prevState to newState. When createNewStates is true, states
     * that do not exist yet may be created.
     */
    public void setIncludedStates( Set<String> prevState, Set<String> newState, boolean createNewStates ) throws ModelEditException;

    /**
     * @param targetState
     * @param originalStatesTags
     * @param newStates
     * @throws ModelEditException 
     */
    public void shareToStates(String targetState, Set<String> originalStatesTags, Set<String> newStates) throws ModelEditException;


    /**
     * @param dorecurse - boolean specifies if child nodes need to be coalesced
     * @throws ModelEditException 
     */
    public void coalesceRedundantProperties(boolean dorecurse) throws ModelEditException;
}
