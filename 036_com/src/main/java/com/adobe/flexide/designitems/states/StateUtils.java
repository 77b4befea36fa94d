package com.adobe.flexide.designitems.states;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.designmodel.IStyleBlock;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IBaseComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IData;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentHost;
import com.adobe.flexbuilder.mxmlmodel.IStringData;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexide.designitems.modeltree.IItemVisitor;
import com.adobe.flexide.designitems.modeltree.ModelWalker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public class StateUtils 
{
	/**
	 * Collects SetAction effects that set currentState, searching a transition's effect or the
	 * given effect; a transition without an item-valued effect is searched as itself and only if
	 * it is an effect.
	 */
	public static List<IComponentInstance> findSetCurrentStateActions(IMXMLItem inTransitionOrEffect)
	{
		List<IComponentInstance> setStateItems = new ArrayList<IComponentInstance>();
		
		IMXMLItem itemToSearch = inTransitionOrEffect;
		
		// If the item is a transition, first grab its effect
		if (inTransitionOrEffect.isInstanceOf("mx.states.Transition"))
		{
			IMXMLProperty effectProp = ((IComponentInstance)inTransitionOrEffect).getProperty("effect");
			if (effectProp != null)
			{
				Object effectValue = effectProp.getValue();
				if (effectValue instanceof IMXMLItem)
				{
					itemToSearch = (IMXMLItem)effectValue;
				}
			}
		} 
		
		// Search the effect, or the passed in item for setState actions
		if (itemToSearch.isInstanceOf("mx.effects.Effect"))
		{
			searchForSetCurrentStateActions(itemToSearch, setStateItems);
		}
		
		return setStateItems; 
	}
	
	/**
	 * Depth-first search of the item and all descendants, adding matches in document order.
	 */
	private static void searchForSetCurrentStateActions(IMXMLItem inItem, List<IComponentInstance> ioSetStateItems)
	{
		// If this is a SetAction, and the property is currentState, add it 
		// to the list of setState items
		if (inItem.isInstanceOf("spark.effects.SetAction"))
		{
			String propertyToSet = ((IComponentInstance)inItem).getFilteredPropertyStringValue("property");
			// A SetAction without a property attribute is ignored.
			if (propertyToSet != null)
			{
				if (propertyToSet.equals("currentState"))
				{
					ioSetStateItems.add((IComponentInstance)inItem);
				}
			}
		}
		
		// Then visit each of the children to see if any of them
		// are SetAction tags that need to be added to the set state items list
		List<? extends IMXMLItem> children = inItem.getChildren();
		for (IMXMLItem child : children)
		{
			searchForSetCurrentStateActions(child, ioSetStateItems);
		}
	}
	
	/**
	 * Results are added to the caller's collection, which is not cleared first.
	 */
	public static void findComponentsWithCascadingTransitions(IStatefulMXMLModel inModel, String inFromState, String inToState, Collection<IMXMLItem> ioComponents)
	{
		// Construct a visitor which will visit each sub-item, find each component
		// and determine if its state list will cause an automatic cascading transition to occur
		CascadingTransitionsVisitor cascadingTransitionsVisitor = new CascadingTransitionsVisitor(inModel, inFromState, inToState, ioComponents);
		
		// The true flag is passed to the walker in both search methods, so they walk the model in
		// the same way.
		ModelWalker modelWalker = new ModelWalker(cascadingTransitionsVisitor, true);
		modelWalker.visitMXMLModel(inModel);
	}
	
	public static void findComponentsWithMultipleStates(IStatefulMXMLModel inModel, Collection<IMXMLItem> ioComponents)
	{
		// Construct a visitor which will visit each sub-item, find each component
		// and determine if it has multiple states. This is done by telling the visitor to
		// find all multi-states
		CascadingTransitionsVisitor cascadingTransitionsVisitor = new CascadingTransitionsVisitor(inModel, IMXMLConstants.emptyString, IMXMLConstants.emptyString, ioComponents);
		cascadingTransitionsVisitor.setFindAllMultistate();
		
		ModelWalker modelWalker = new ModelWalker(cascadingTransitionsVisitor, true);
		modelWalker.visitMXMLModel(inModel);
	}
	
	/**
	 * True only for component instances whose definition is a stateful model with more than one
	 * extant state in its base root.
	 */
	public static boolean isMultiStateCustomComponent(IMXMLItem inItem)
	{
		// Early exit for non-component items
		if (!(inItem instanceof IComponentInstance))
		{
			return false;
		}
		
		IMXMLModel customModel = ((IComponentInstance) inItem).getComponentDefinition();
		
		// Early exit for invalid or non-custom items 
		if (!(customModel instanceof IStatefulMXMLModel))
		{
			return false;
		}
		
		// Now determine the multi-state status of the custom component
		IBaseComponentInstance baseRoot = (IBaseComponentInstance) ((IStatefulMXMLModel)customModel).getBaseModel().getRoot();
		Set<String> states = baseRoot.getExtantStates();
		// One or zero states cannot produce a state change.
		if (states.size() > 1)
		{
			return true;
		}
		return false;
	}
	
	public static void findSetCurrentStateTargets(List<IComponentInstance> inSetStateActions, Set<IMXMLItem> ioTargets)
	{
		for (IComponentInstance setStateAction : inSetStateActions)
		{
			List<IComponentInstance> effectTargets = findEffectTargets(setStateAction);
			// Actions whose target cannot be resolved contribute nothing; the set keeps each
			// target only once.
			if (effectTargets != null)
				ioTargets.addAll(effectTargets);
		}
	}
	
	/**
	 * Returns the components targeted by an effect, or null when no target resolves to a component
	 * instance.
	 */
	private static List<IComponentInstance> findEffectTargets(IComponentInstance inEffect)
	{
		List<IComponentInstance> effectTargets = null;
		
		// First look for the target attribute on the current member. If its present,
		// and its a simple variable, return the resolved item in the list
		IMXMLProperty targetProp = inEffect.getProperty("target");
		if (targetProp != null)
		{
			String targetID = targetProp.getFilteredStringValue();
			
			// Remove braces if present
			if (targetID.startsWith("{") && targetID.endsWith("}"))
			{
				targetID = targetID.substring(1, targetID.length()-1);
			}			
			IMXMLItem targetItem = inEffect.getModel().findItemByID(targetID);
			if (targetItem instanceof IComponentInstance)
			{
				effectTargets = new ArrayList<IComponentInstance>(1);
				effectTargets.add((IComponentInstance) targetItem);
			}
		}
		else
		{
			// Otherwise, there isn't a target for this effect
			// so we must be part of a composite effect. Walk up the
			// chain of parents until we find a parent effect tag
			// and obtain its target
			IMXMLItem parent = inEffect.getParent();
			// A child effect inside a composite effect may sit in an array inside a property, so
			// up to two levels are skipped to reach the enclosing effect tag.
			if (parent instanceof IArray)
			{
				parent = parent.getParent();
			}
			if (parent instanceof IMXMLProperty)
			{
				parent = parent.getParent();
			}
			if (parent.isInstanceOf("mx.effects.IEffect"))
			{
				// Recursion climbs one enclosing effect at a time until an effect with a target is
				// found; the result stays null when none is found.
				effectTargets = findEffectTargets((IComponentInstance) parent);
			}
		}
		return effectTargets;
	}
	

	/**
	 * Walks a stateful model and collects custom component instances whose state list either has
	 * several states (find-all mode) or differs between the given from and to states.
	 */
	private static class CascadingTransitionsVisitor implements IItemVisitor
	{ 
		private IStatefulMXMLModel 	myModel;
		private String 				myFromState;
		private String 				myToState;
		private Collection<IMXMLItem> myComponents;
		private boolean 			myFindAllMultistate = false;

		public CascadingTransitionsVisitor(IStatefulMXMLModel inModel, String inFromState, String inToState, Collection<IMXMLItem> ioComponents)
		{
			myModel = inModel;
			myFromState = inFromState;
			myToState = inToState;
			myComponents = ioComponents;
		}
		
		public void setFindAllMultistate()
		{
			myFindAllMultistate = true;
		}

		/////////////////////////////////////////
		//
		//  Visit Events
		//
		/////////////////////////////////////////
		public void beginVisit()
		{ 
			// No needed functionality
		}
		
		public void endVisit()
		{ 
			// No needed functionality
		}
		
		public int beginRootItem(IComponentInstance inAppRoot,
				List<IMXMLProperty> inAttrProperties,
				List<IMXMLProperty> inArrayProperties,
				List<IMXMLProperty> inObjectProperties, List<IMXMLItem> inSubItems) 
		{
			return 255;
		}
		
		public void endRootItem(IComponentInstance inAppRoot)
		{
			// No needed functionality
		}
		
		public int beginItem(IMXMLItem inItem, IMXMLItem inParentItem,
				List<IMXMLProperty> inAttrProperties,
				List<IMXMLProperty> inArrayProperties,
				List<IMXMLProperty> inObjectProperties,
				List<IMXMLItem> inSubItems) 
		{
			return 255;
		}
		
		public void endItem(IMXMLItem inItem, IMXMLItem inParentItem)
		{
			// No needed functionality
		}
		
		public void processItem(IMXMLItem inItem, IMXMLItem inParentItem, List<IMXMLProperty> inAttrProperties)
		{
			// No needed functionality
		}
		
		public void processObjectProperty(IMXMLItem inHostItem,
				IMXMLProperty inObjectProperty, IMXMLItem inObject,
				List<IMXMLProperty> inAttrProperties)
		{
			// No needed functionality
		}
		
		public boolean beginArrayBlock(IMXMLItem inArrayBlock, String inBlockID)
		{
			return false;
		}
		
		public void examineCustomComponent(IComponentInstance item)
		{
		}
		
		public void endArrayBlock(IMXMLItem inArrayBlock, String inBlockID)
		{
			// No needed functionality
		}
		
		public boolean beginArrayProperty(IMXMLItem inHostItem,
				IMXMLProperty inArrayProperty, List<IMXMLItem> inElements)
		{
			return true;
		}
		
		public void endArrayProperty(IMXMLProperty inArrayProperty)
		{
			// No needed functionality
		}

		public boolean beginVectorProperty(IMXMLItem inHostItem, IMXMLProperty inVectorProperty, 
				List<IMXMLItem> inElements, boolean suppressChildChangedCalls)
		{
			return false;
		}
		
		public void endVectorProperty(IMXMLProperty inVectorProperty)
		{
			// No needed functionality			
		}

		public boolean beginComponentBlock(IMXMLItem inComponentBlock, String inBlockID, IMXMLItem inParent)
		{
			return false;
		}
		
		public void endComponentBlock(IMXMLItem inComponentBlock, String inBlockID)
		{
			// No needed functionality
		}
		
		public boolean beginObjectProperty(IMXMLItem inHostItem,
				IMXMLProperty inObjectProperty)
		{
			return false;
		}
		
		public void endObjectProperty(IMXMLProperty inObjectProperty)
		{
			// No needed functionality
		}
		
		public boolean beginDeclarations(IMXMLItem inDeclarations)
		{
			return false;
		}
		
		public void endDeclarations(IMXMLItem inDeclarations)
		{
			// No needed functionality
		}
		
		public boolean beginStyleBlock(IStyleBlock inStyleBlock)
		{
			return false;
		}
		
		public void endStyleBlock(IStyleBlock inStyleBlock)
		{
			// No needed functionality
		}
		
		public void visitStyleRule(IStyleRule inStyleRule)
		{
			// No needed functionality
		}
		
		/**
		 * Decides whether a stateful custom component instance belongs in the result collection;
		 * an instance is added at most once per call of this method, but the collection may hold
		 * duplicates if it is a list.
		 */
		public int beginCustomComponent(IMXMLModel inCustomModel,
				IMXMLItem inClientItem, IMXMLItem inClientParentItem,
				List<IMXMLProperty> inAttrProperties,
				List<IMXMLProperty> inArrayProperties,
				List<IMXMLProperty> inObjectProperties, List<IMXMLItem> inSubItems) 
		{
			// If we're not dealing with a stateful model, simply do nothing
			if (!(inCustomModel instanceof IStatefulMXMLModel))
			{
				return 0;
			}
			
			// Now determine the multi-state status of the custom component
			IBaseComponentInstance baseRoot = (IBaseComponentInstance) ((IStatefulMXMLModel)inCustomModel).getBaseModel().getRoot();
			Set<String> states = baseRoot.getExtantStates();
			// Custom components with fewer than two extant states cannot switch state, so they are
			// never added, whatever mode the visitor is in.
			if (states.size() < 2)
			{
				return 4;
			}
			
			// In this case, we're interested in all multi-states, so simply
			// add it to our set of interesting components
			if (myFindAllMultistate)
			{
				myComponents.add(inClientItem);
				return 1;
			}
			
			// The item is a state-machine with multiple states, but is it
			// a candidate for a cascading transition based on our from and to
			// states?
			// The to and from states may be equal, so now we need to decide how to resolve
			// the defaults. So first, determine the comp's base state
			IBaseMXMLItem baseItem = myModel.getBaseItem(inClientItem);
			if (!(baseItem instanceof IBaseComponentInstance))
			{
				return 0;
			}
			
			IBaseComponentInstance baseComponent = (IBaseComponentInstance) baseItem;
			
			// Only currentState properties are examined
			String compDefaultState = baseRoot.getDefaultState();
			
			// Determine the current state for the component, or of it doesnt have one,
			// then base the current state on the defaultState value for the compoennt 
			String compBaseState = null;
			IMXMLProperty baseStateProp = baseComponent.getProperty("currentState");
			if (baseStateProp != null)
			{
				compBaseState = baseStateProp.getFilteredStringValue();
			}
			else 
			{
				compBaseState = compDefaultState;
			}
			
			String compFromState = null;
			// The per-state override is read from a property named "currentState.<state>", so a
			// from state of "open" looks up "currentState.open"; with no override the component
			// stays in its base state.
			String fromStateLookupName = "currentState."+myFromState;
			IMXMLProperty fromStateProp = baseComponent.getProperty(fromStateLookupName);
			if (fromStateProp != null)
			{
				compFromState = fromStateProp.getFilteredStringValue();
			}
			else
			{
				compFromState = compBaseState;
			}
			String compToState = null;
			String toStateLookupName = "currentState."+myToState;
			IMXMLProperty toStateProp = baseComponent.getProperty(toStateLookupName);
			if (toStateProp != null)
			{
				compToState = toStateProp.getFilteredStringValue();
			}
			else
			{
				compToState = compBaseState;
			}
			
			// At this point we know what the current state and stateSwitch state are, if these are
			// different, then we have a potential cascade on our hands
			if (compFromState.equals(compToState))
			{
				return 4;
			} 
			
			// At this point, it appears as if we have a cascade on our hands. At least as far as 
			// structure analysis can tell us (since we cannot run the code). Add the component to 
			// our list
			myComponents.add(inClientItem);
			return 1;
		}
		
		public void endCustomComponent(IMXMLModel inCustomModel, IMXMLItem inClientItem, IMXMLItem inClientParentItem)
		{
			// No needed functionality
		}

		public void visitMixedContent(IMixedContentHost inMixedContent,
				IMXMLProperty inProperty, IMXMLItem inHostItem) 
		{
			// No needed functionality
		}

		public void visitStringData(IStringData inStringData, IMXMLItem inParentItem)
		{
			// No needed functionality
		}
		
		public void visitXMLData(IData inXMLData, IMXMLItem inParentItem)
		{
			// No needed functionality
		}
	}	

}
