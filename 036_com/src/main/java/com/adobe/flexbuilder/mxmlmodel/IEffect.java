package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.util.List;

/**
 * Class associated with an instance of a component.<br> 
 * 
 *
 */
public interface IEffect extends IComponentInstance
{ 
	/**
	 * Enclosing Parallel or Sequence effect, if any.
	 */
	IEffect getParentEffect();
    
	/**
	 * Transition that holds this effect, if any.
	 */
	ITransitionInstance getParentTransition();
    
    /**
     * Child effects of a composite effect, which are also available in array form from
     * getChildEffectsArray.
     */
    List<IEffect> getChildEffects();
    
    IArray getChildEffectsArray();
    
    public IEffect newChildEffect( XMLName tag, IDesignModel.IModelPosition modelPosition) throws ModelEditException;

    /**
     * Boolean objects rather than primitives, so the answer may be null where it cannot be
     * determined.
     */
    Boolean isParallel();
    Boolean isSequence();
    Boolean isComposite();

    /**
     * Duration value; only meaningful when supportsDuration returns true.
     */
    public void setDuration(int duration) throws ModelEditException;

    public int getDuration();
    
    public boolean supportsDuration();

    /**
     * Delay before the effect starts; the parameter is named duration but sets the start delay.
     */
    public void setStartDelay(int duration) throws ModelEditException;

    public int getStartDelay();

    /**
     * set the targetId property
     * @param newId
     * @throws ModelEditException 
     */
    public void setTarget(String newId) throws ModelEditException;

    /**
     * set the targetId property
     * @param newId
     * @throws ModelEditException 
     */
    public void setTargets(String newId) throws ModelEditException;

    /**
     * Find if this effect has the specified target
     * @return true if target property find the id, otherwise, return false.
     */
    public Boolean hasTarget(String fragment);

    /**
     * @param useParent = Look at ancestor Parallel or Sequence effect to look for targetID if targetId is not set
     * @return target ID or empty string if none defined, null if ambiguous (multiple possibilities)
     * null can be either inherited or not based on features of the model  
     */    
    public String getTarget( boolean useParent );
    /*
     * Get the owning item for this tag based on the target value
     */
    public IMXMLItem getTargetItem( IMXMLModel docModel );
    
    
    /**
     * return target list string of this effect
     * @return
     */
    public String getTargets();
    
    /**
     * Reads target property value and returns a list of target IDs that
     * this effect is targeting.
     * @return
     */
    public List<String> getEffectTargetList();
    
    /**
     * Returns effect target IDs in String array
     * @return
     */
    public String[] getTargetsIDList();
    
    /**
     * Resolves the target ids to items in docModel.
     */
    public List<IMXMLItem> getTargetList(IMXMLModel docModel);

    /**
     * get the inherited Targets list from top level Parallel or Sequence 
     * @return
     */
    public List<IMXMLItem> getInheritedTargetsList(IMXMLModel docModel);
    
    /**
     * get Target list from top level Parallel or Sequence
     * @return
     */
    public String getInheritedTargets();
    
    /**
     * return inherited target ids
     * @return
     */
    public String[] getInheritedTargetsIDList();
    
}
