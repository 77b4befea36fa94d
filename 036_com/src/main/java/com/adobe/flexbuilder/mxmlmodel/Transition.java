/*
 * Finds, creates and edits mx.states.Transition items in the "transitions" array of a model's root
 * component. getTransitions filters that array down to transition items, and the lookup methods
 * scan the resulting list for a matching fromState/toState pair. Creation prepares an insertion
 * position in the array, creates the instance there, then sets its state properties. Instance
 * methods map fromState, toState and effect onto tag properties, and keep the state names current
 * when a state is renamed.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.util.ArrayList;
import java.util.List;

/**
 * A non-visual Transition instance.
 */
public class Transition extends NonVisualComponentInstance implements ITransitionInstance
{
	private static final String attrFromState = "fromState";
	private static final String attrToState = "toState";
	private static final String attrEffect = "effect";
	
	/**
	 * Retrieves the set of transitions from the MXMLModel.
	 */
	public static List<ITransitionInstance> getTransitions( IMXMLModel model )
	{
		IComponentInstance root = (IComponentInstance) model.getRoot();
		IArray transitionsArray = root.getArrayAccessor( "transitions" );
		
		List<ITransitionInstance> transitions = new ArrayList<ITransitionInstance>();
		
		// Only transition items are kept, so any other child of the array is skipped.
		for ( IMXMLItem child : transitionsArray )
		{
			if ( child instanceof ITransition )
			{
				ITransitionInstance trans = (ITransitionInstance) child;
				transitions.add(trans);
			}
		}

		return transitions;
	}

	/**
	 * Returns the ITransition instance corresponding to the specified fromState and toState.
	 * If no transition exists with the specified fromState and toState, null is returned. 
	 */
	public static ITransitionInstance getTransition( String fromState, String toState, IBaseMXMLModel baseModel )
	{
		List<ITransitionInstance> transitions = getTransitions(baseModel);
		
		for ( ITransitionInstance transition : transitions )
		{
			// fromState and toState must be non-null because equals is called on them; a
			// transition whose stored state is null simply does not match. The first matching
			// transition in array order is returned.
			if ( fromState.equals( transition.getFromState()))
			{
				if ( toState.equals( transition.getToState()))
				{
					return transition;
				}
			}
		}
		
		return null;
	}

	/**
	 * Returns a new ITransition instance with the specified fromState and toState.
	 */
	public static ITransitionInstance createTransitionTag( IMXMLModel baseModel, String fromState, String toState ) 
		throws ModelEditException
	{
		return createTransitionTag( baseModel, fromState, toState, false );
	}
	
	public static ITransitionInstance createTransitionTag( IMXMLModel baseModel, String fromState, String toState, boolean autoReverse ) 
				throws ModelEditException
	{
		IBaseComponentInstance baseRoot = (IBaseComponentInstance) baseModel.getRoot();
		IArray transitionsArray = baseRoot.getArrayAccessor( "transitions" );

		// The array is asked to make an insertion position before one is requested from it, then
		// the new instance is created at that position.
		transitionsArray.makeInsertionPosition();
		IDesignModel.IModelPosition position = transitionsArray.getInsertionPosition( 3 );

		ITransitionInstance newTransition = (ITransitionInstance) transitionsArray.newInstance( "mx.states.Transition", position );
		newTransition.setFromState( fromState );
		newTransition.setToState( toState );
		// When autoReverse is false no attribute is written at all, so the tag carries no explicit
		// "false".
		if ( autoReverse )
		{
			newTransition.setProperty( "autoReverse", "true" );
		}
		
		return newTransition;
	}
	
	/**
	 * Gets or creates a transition tag for the specified fromState and toState.
	 */
	public static ITransitionInstance getOrCreateTransitionTag( IMXMLModel baseModel, String fromState, String toState ) 
				throws ModelEditException
	{
		return getOrCreateTransitionTag( baseModel, fromState, toState, false );
	}

	public static ITransitionInstance getOrCreateTransitionTag( IMXMLModel baseModel, String fromState, String toState, boolean autoReverse ) 
				throws ModelEditException
	{
		// Unlike getTransition, this comparison is null-safe on the stored states. A null argument
		// never matches, so it always leads to a new tag being created.
		List<ITransitionInstance> transitions = getTransitions( baseModel );

		for ( ITransitionInstance trans : transitions )
		{
			String fromStateName = trans.getFromState();
			String toStateName = trans.getToState();
			
			if ( (fromStateName != null)&&(fromStateName.equals(fromState)))
			{
				if ( (toStateName != null)&&(toStateName.equals(toState)))
				{
					// Found existing component instance.  Return it!
					return trans;
				}
			}
		}
		
		return createTransitionTag( baseModel, fromState, toState, autoReverse );
	}
	
	public ITransitionInstance getComponentInstance()
	{
		return this;
	}
	
	public void setToState(String state) throws ModelEditException 
	{
		setProperty(attrToState, state);
	}

	public String getToState() 
	{
		return getPropertyStringValue(attrToState);
	}

	public void setFromState(String state) throws ModelEditException 
	{
		setProperty(attrFromState, state);
	}

	public String getFromState() 
	{
		return getPropertyStringValue(attrFromState);
	}

	public IEffect getEffect() 
	{
		return (IEffect) getPropertyValue( attrEffect );
	}
	
	public IEffect newEffect( XMLName effectClassName ) throws ModelEditException
	{
		IEffect resultEffect = null;
		// The batch is closed in the finally block, so it ends even if newPropertyValue throws.
		getModel().beginEditBatch();
		
		try
		{
			int parts = 1;
			// Only the local name is compared, so "Parallel" or "Sequence" in any namespace gives
			// parts 2, while a name such as "Fade" gives 1.
			if (( effectClassName.getName().equals( "Parallel" ))||
				( effectClassName.getName().equals( "Sequence" )))
			{
				parts = 2;
			}
			
			resultEffect = (IEffect) newPropertyValue( attrEffect, effectClassName, parts );
		}
		finally
		{
			getModel().endEditBatch();
		}
		
		return resultEffect;
	}

	@Override
	public void postProcessStateNameChange( String oldStateName, String newStateName ) throws ModelEditException
	{
		String fromStateName = getFromState();
		String toStateName = getToState();
		
		// The two checks are independent, so a transition from "A" to "A" gets both ends renamed
		// when "A" is renamed to "B".
		if ( (fromStateName != null)&&(fromStateName.equals(oldStateName)))
		{
			setFromState( newStateName );
		}
		
		if ( (toStateName != null)&&(toStateName.equals(oldStateName)))
		{
			setToState( newStateName );
		}
	}	
}
