package com.adobe.flexide.designitems.states;

import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IBaseComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IDesignLayer;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.StatefulMXMLModelFactory;
import com.adobe.flexide.designitems.modeltree.ModelWalker;
import com.adobe.flexide.designitems.surface.DesignCommander;

import java.util.Set;

/**
 * This class handles the gathering of the state overrides for any component 
 * that has states.
 */
public class StateBuilder 
{

	// The model of the component running in a secondary component
	// Ideally this is the only connection that is needed to the actual
	// running App in order to sort out what is in which state.
	private IStatefulMXMLModel myTransitionModel;
	// The model that we are actually editing, this is the running app
	// for the surface.
	private IStatefulMXMLModel myComponentModel;
	// Class to attach listeners to the component and get the model
	// information
	private ModelStateChangeListener myModelListener;
	// record information about a single state transition
	private StateDefinition myStateDefinition;
	// The stateful root item in the transition model
	private IStatefulComponentInstance myStatefulRoot;
	// The commander that receives the generated state code
	private DesignCommander myCommander;
	// The model walker used to walk subtrees for AddChildOverrides.
	private ModelWalker myModelWalker;
	
	// This class takes an encapsulated model representing the component
	// running in a secondary component and the original mxml model 
	// of the component being edtited and builds the state code as represented
	// in the component being edited. We must execute the transitions
	// on the "other" model so that we may use the viewMode model features
	// therein to match the original model.
	public StateBuilder(IStatefulMXMLModel inComponentModel, DesignCommander inCommander, ModelWalker inModelWalker)
	{
		myComponentModel = inComponentModel;
		myCommander = inCommander;
		myModelWalker = inModelWalker;
		
		// Turn the base model into a stateful model 
		myTransitionModel = StatefulMXMLModelFactory.getStatefulModel(inComponentModel.getBaseModel());
		// The transition model is a second stateful view of the same base model. Switching states
		// on it produces change events without moving the edited model.
		myStatefulRoot = (IStatefulComponentInstance) myTransitionModel.getRoot();
		// Make sure that we are set to the current state of the model.
		String componentState = ((IStatefulComponentInstance) myComponentModel.getRoot()).getViewedState();
		// Starts the transition model in the state being viewed on the surface, so that state is
		// treated as the base.
		myStatefulRoot.setViewedState(componentState);
		myModelListener = new ModelStateChangeListener(myTransitionModel);
	}
	
	// This function iterates over all the defined states in the class and handles the
	// changes to the model for each of the states.
	public void generateStateOverrides() 
	{	
		// Get all the states as seen by extracting the maximal set of strings.
		IBaseMXMLItem baseRoot = myComponentModel.getBaseModel().getRoot();
		// The base state is removed from this set, so no override is generated from a state to
		// itself.
		Set<String> componentStates = baseRoot.getExtantStates();
		String baseState = myStatefulRoot.getViewedState();
		componentStates.remove(baseState);
		
		if (componentStates.isEmpty())
		{
			return;
		}
		// We might need to special case the base state at some point
		// so we use one sub function to handle each state.
		for (String otherState : componentStates)
		{
			recordStateOverrides(baseState, otherState);
		}
	}
	
	/**
	 * Order matters here. The listener is off while the start state is set, so that step is not
	 * captured. Only the start-to-end switch is recorded. The result is written inside
	 * beginState/endState.
	 */
	public void recordStateOverrides(String inStartState, String inEndState)
	{
		// This class handles the logic of defining all the property state overrides
		// one state at a time.
		myStateDefinition = new StateDefinition(inEndState);
		// No changes while simulating "begin state"
		myModelListener.stopListening();
		// SetCurrentState in the transition model 
		myStatefulRoot.setViewedState(inStartState);
		// Enable the model listener.
		myModelListener.startListening();
		// Run the transition in the transition model
		myStatefulRoot.setViewedState(inEndState);
		// Disable the Model Listener again
		myModelListener.stopListening();
		// We should now have all the delta overrides from running the
		// states and capturing all the current state change events
		myCommander.beginState(inEndState);
		// Output the captured delta differences from the model
		myStateDefinition.inject(myCommander);
		myCommander.endState(myComponentModel.getRoot());
		// createOverride dereferences this field, so any change event that arrives outside a
		// recording would fail.
		myStateDefinition = null;
	}
	
	private void createOverride(DesignModelEvent.ItemEvent inEvent)
	{
		IStateOverride override = null;
		// Other event types produce no override.
		switch(inEvent.type)
		{
			case ADD:
				override = handleAdd(inEvent.item);
				break;
			case DELETE:
				override = handleDelete(inEvent.item);
				break;
			case MODIFY:
				override = handleModify(inEvent.item);
				break;
		}
		if (override != null)
		{
			myStateDefinition.addOverride(override);
		}
	}
	
	/**
	 * Maps an item in the transition model to the matching item on the edited surface through
	 * their shared base item; this can be null.
	 */
	public IMXMLItem transitionToSurfaceItem(IMXMLItem inTransitionItem)
	{
		IMXMLItem baseItem = myTransitionModel.getBaseItem(inTransitionItem);
		return myComponentModel.getStatefulItem(baseItem);
	}
	
	private IStateOverride handleAdd(IDesignItem inItem)
	{
		IStateOverride override = null;
		if (inItem instanceof IMXMLProperty)
		{
			IMXMLItem hostItem = transitionToSurfaceItem(((IMXMLProperty)inItem).getPropertyHolder());
			// currentState is kept apart so it becomes a state switch on the child, not a plain
			// attribute.
			if (inItem.getName().getName().equals("currentState"))
			{
				override = new SetCurrentStateOverride(hostItem, 
					((IMXMLProperty)inItem).getFilteredStringValue());
			}
			else
			{
				override = new SetAttributeOverride((IMXMLProperty)inItem, hostItem, myModelWalker);
			}
		}
		else if (inItem instanceof IComponentInstance)
		{
			override = new AddChildOverride((IComponentInstance)inItem, myModelWalker, this);
		}
		return override;
	}
	
	private IStateOverride handleDelete(IDesignItem inItem)
	{
		IStateOverride override = null;
		if (inItem instanceof IMXMLProperty)
		{
			IMXMLItem hostItem = transitionToSurfaceItem(((IMXMLProperty)inItem).getPropertyHolder());
			// if this is one of the special properties (currentState being one of them) we 
			// must issue the reset specific override. This override will remove the current state
			// overrides that may be present as well as deleting the real attribute.
			if (inItem.getName().getName().equals("currentState") && hostItem instanceof IComponentInstance)
			{
				// We need to put a setCurrentState override on mxmlComponentFactories
				// with the default state of the component as the state.
				IMXMLModel customModel = ((IComponentInstance)hostItem).getComponentDefinition();
				if (customModel != null)
				{
					IBaseComponentInstance baseRoot = (IBaseComponentInstance) ((IStatefulMXMLModel)customModel).getBaseModel().getRoot();
					override = new SetCurrentStateOverride(hostItem, baseRoot.getDefaultState());
					return override;
				}
			}
			override = new ResetAttributeOverride((IMXMLProperty)inItem, hostItem);
		}
		else if (inItem instanceof IMXMLItem)
		{
			IMXMLItem surfaceItem = transitionToSurfaceItem((IMXMLItem)inItem);
			// Items with no surface counterpart are logged and dropped.
			if (surfaceItem == null)
			{
				System.out.println("ERROR: null surface item for RemoveChildOverride " + inItem);
			}
			else{
			override = new RemoveChildOverride(surfaceItem);
			}
		}
		return override;
	}
	
	private IStateOverride handleModify(IDesignItem inItem)
	{
		// This case only ever happens on Value items.
		IStateOverride override = null;
		if (inItem instanceof IMXMLProperty)
		{
			IMXMLItem hostItem = transitionToSurfaceItem(((IMXMLProperty)inItem).getPropertyHolder());
			override = new SetAttributeOverride((IMXMLProperty)inItem, hostItem, myModelWalker);
		}
		else
		{
			System.out.println("WARNING: Modify event during a state change for a non-property item");
		}
		return override;
	}
	
	// This method is difficult to understand so it's documented in detail
	public static IMXMLItem findFlexParent(IMXMLItem inItem)
	{
		// An item with no parents is returned unmodified
		IMXMLItem parentItem = inItem.getParent();
		if (parentItem instanceof IArray)
		{
			// this is some form of embedded array
			/*
				<s:VGroup>
					<s:content>
						<s:Button label="button1" />
					<s:content>
				</s:VGroup>
				
				IProperty 
					(1) IArray ?
					   (2) IMXMLItem button1
				
				IProperty shall be <s:content> we have to step down
				since designModel does not give us something we can
				call setAttribute on
			*/
			IMXMLItem arrayParent = parentItem.getParent();
			// This result in odd case syntax that we can't add an attribute set for.
			// This will create odd behavior in the surface and probably should be 
			// tracked so that we don't make matters worse --- I am not sure there is
			// a good solution if these modifications occur on components that are
			// in the middle of defining the parent component and are not actually
			// running in the surface.
			if (arrayParent instanceof IMXMLProperty)
			{
				// For the default content properties the override goes on the component that owns
				// the property. Other properties are kept as the parent.
				if (arrayParent.getName().getName().equals("mxmlContent") || 
					arrayParent.getName().getName().equals("mxmlContentFactory"))
				{
					// This is the very first child of the array we return the owner
					parentItem = arrayParent.getParent();
				}
				else
				{
					// This should be a case like we sometimes see when a state
					// element points to the state array and not the property
					parentItem = arrayParent;
				}
			}
		}
		else if (parentItem instanceof IDesignLayer)
		{
			// we only handle non-navigatable layers in the cases testing is browsing layers
			// which have no states hookups yet. so we walk up to the Flex parent of this item
			parentItem = findFlexParent(parentItem);
		}
		return parentItem;
	}
	
	// This class listens to IDesignModelEvents, it attaches to the model
	// and turns the change events it observes into state overrides.
	private class ModelStateChangeListener implements IDesignModelListener
	{
		private IStatefulMXMLModel myModel;
		
		public ModelStateChangeListener(IStatefulMXMLModel inModel)
		{
			myModel = inModel;
		}
		
		public void dispose()
		{
			myModel.removeModelListener(this);
		}
		
		public void startListening()
		{
			// Must be balanced with stopListening; while attached, every model change becomes an
			// override.
			myModel.addModelListener(this);
		}
		
		public void stopListening()
		{
			myModel.removeModelListener(this);
		}

		public void modelAboutToBeChanged( final DesignModelEvent event )
		{
		}

		public void modelChanged( final DesignModelEvent event )
		{
			for (DesignModelEvent.ItemEvent itemEvent : event.getItems())
			{
				createOverride(itemEvent);
			}
		}
	}
}
