package com.adobe.flexide.designitems.surface;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.NullMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexide.designitems.states.StateBuilder;

/**
 * Contains and maintains information about a transition. 
 */
public class DesignTransition {
    private IMXMLItem myTransition;       // the <mx:Transition> tag
    private IStatefulMXMLModel mySurfaceModel;
    private String myFromState;         // source state (or "*")
    private String myToState;           // destination state (or "*")
    private IMXMLItem myEffect = null;            // the effect of the transition
    private DesignSurface mySurface;   
	private DesignCommander myCommander;

	/**
	 * Initializer.
	 * 
	 * This object's <code>myEffect</code> is a NullMXMLItem if the specified
	 * transition is null. Otherwise <code>myEffect</code> is the first
	 * non-property child of the transition's "effect" property if that is an
	 * mx.effects.IEffect, or null if it is not.
	 * 
	 * @param inTransition the transition to use
	 * @param inFromState the source state (or, "*")
	 * @param inToState the destination state (or, "*")
	 * @param inSurface the design view using the transition
	 */
    public DesignTransition(IMXMLItem inTransition,
    						String inFromState,
    						String inToState,
    						DesignSurface inSurface)
    {
    	myTransition = inTransition;
    	myFromState = inFromState;
    	myToState = inToState;
    	mySurface = inSurface;
    	
    	mySurfaceModel = (IStatefulMXMLModel) inSurface.getMXMLModel();
    	myCommander = mySurface.getCommander();
    	
    	// lookup effect
    	if (myTransition == null) {
    		myEffect = new NullMXMLItem(); // no effect (no transition)
    	} else {
	    	IMXMLProperty effectProperty = myTransition.getChildProperty("effect");
	    	// A non-null transition may lack an "effect" property; myEffect then stays
	    	// null.
	    	IDesignItem effectItem = effectProperty == null ? null : effectProperty.getFirstNonPropertyChild();
	    	// If the first child is not an IEffect, myEffect stays null, which differs from the
	    	// NullMXMLItem used for no transition.
	    	if (effectItem instanceof IMXMLItem && 
	    		((IMXMLItem) effectItem).isInstanceOf("mx.effects.IEffect"))
	    		myEffect = (IMXMLItem) effectItem;
    	}
    }

    /**
     * Sets the Artboard into the "from" state of this transition.
     * If the surface is already in this state, nothing happens
     * and <code>false</code> is returned.
     * 
     * @return whether or not the Artboard changed state 
     */
    public boolean switchToFromState() {

    	// figure out where the artboard is right now
		IMXMLItem surfaceRoot = mySurfaceModel.getRoot();
		if (!(surfaceRoot instanceof IStatefulComponentInstance))
			return false;
		
    	String surfaceState = ((IStatefulComponentInstance) surfaceRoot).getViewedState();
    	
    	// if we're already in the "from" state, we've nothing to do.
		if (myFromState.equals(surfaceState))
			return false; // already in the "from" state
		
		// update the model with the new state
		injectStateOverrides(myToState, myFromState);
		
		// switch to new state
		myCommander.jumpToState(surfaceRoot, myFromState);
		
		return true;
    }
    
    /**
     * Plays the transition without injecting the state overrides first.
     */
    public void playReverseTransition() {
		// Relies on overrides already injected, typically by switchToFromState.
		myCommander.playTransition(mySurfaceModel.getRoot(), myTransition, myFromState, myToState);
    }
    
    /**
     * Plays the transition here going from the source ("from") 
     * state to the destination ("to") state.
     */
    public void playTransition() {
    	injectStateOverrides(myFromState, myToState);
		myCommander.playTransition(mySurfaceModel.getRoot(), myTransition, myFromState, myToState);
    }
    
    /**
     * Returns the transition's effect: a NullMXMLItem if there is no
     * transition, or null if the transition has no effect.
     */
    public IMXMLItem getEffect() { return myEffect; }
    
    // Records the state overrides between the start and end states into the model.
    private void injectStateOverrides(String inStartState, String inEndState) {
    	
    	// prepare the transition and add the start state to the root
		myCommander.prepareForTransition(mySurfaceModel.getRoot());
		// The start state is added to the root before recording, so the builder has a base to
		// compare against.
		myCommander.addItemState(mySurfaceModel.getRoot(), inStartState);
		
		// go into edit batch before recording & changing the MXML model
		mySurface.beginModelChange();
		
		StateBuilder builder = new StateBuilder(mySurfaceModel, myCommander, mySurface.getModelWalker());
		
		builder.recordStateOverrides(inStartState, inEndState);
		    	
    	mySurface.endModelChange(null);
    }
}
