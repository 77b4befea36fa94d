package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelContext;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.WeakModelListener;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;

/**
 * Represents a component instance tag.
 */
class ComponentInstance	
	extends PropertyHolder
	implements IComponentInstancePrivate, IBaseComponentInstance, IDesignModelListener, IBaseInstance
{	
	/**
	 * @see com.adobe.flexbuilder.designmodel.DesignItem#setName(com.adobe.flexbuilder.codemodel.common.XMLName)
	 */
	@Override
	public void setName(XMLName name)
	{
		// The superclass records the new name first, so the definition listener registers against
		// the updated tag name.
		super.setName(name);
		TagDefinitionListener.listen(this);
	}

	/**
	 * @see com.adobe.flexbuilder.designmodel.IDesignItem#isVisual()
	 */
	public boolean isVisual()
	{
		return true;
	}

	/**
	 * @see com.adobe.flexbuilder.mxmlmodel.Tag#getComponentDefinition()
	 */
	public IBaseMXMLModel getComponentDefinition()
	{
		// The lookup runs at most once until doChangeName resets the flag; a failed search (null)
		// is cached too, so a class with no MXML file is not searched on every call.
		if (componentDefinition == null && !searchedForComponentDefinition)
		{	// dispose any existing model listener
			if (componentDefinitionListener != null)
			{
				componentDefinitionListener.stopListening();
			}
			
			// Set before the lookup so a null result still counts as searched.
			searchedForComponentDefinition = true;
			// A weak listener lets this instance repaint when the definition file's model changes,
			// without keeping this instance reachable from that model.
			componentDefinition = getDefinition();
			if (componentDefinition != null)
				componentDefinitionListener =
						new WeakModelListener(this, componentDefinition);
		}
		return componentDefinition;
	}

	/**
	 * The "component definition" is the mxml file for the tag's class, if any.  The tag might not have 
	 * a class with a file, or the class itself might not be an mxml tag.
	 */
	private IBaseMXMLModel componentDefinition = null;
	private boolean searchedForComponentDefinition = false;
	private WeakModelListener componentDefinitionListener;
	
	/**
	 * @see com.adobe.flexbuilder.designmodel.IDesignModelListener#modelAboutToBeChanged(com.adobe.flexbuilder.designmodel.DesignModelEvent)
	 */
	public void modelAboutToBeChanged(DesignModelEvent aEvent)
	{
		// Events from the definition model are forwarded as a MODIFY of this item, but only while
		// this item is attached to a model.
		if (isInModel())
			changing(DesignModelEvent.Type.MODIFY, 1);
	}

	/**
	 * @see com.adobe.flexbuilder.designmodel.IDesignModelListener#modelChanged(com.adobe.flexbuilder.designmodel.DesignModelEvent)
	 */
	public void modelChanged(DesignModelEvent aEvent)
	{
		if (isInModel())
			changed(DesignModelEvent.Type.MODIFY, 1);
	}
	
	private IBaseMXMLModel getDefinition()
	{
		// Only an .mxml definition is wanted here; ActionScript files are not loaded as models.
		IFile file = getDefinitionFile(false);
		if (file != null)
		{
			try
			{
				return DesignModelManager.getReadOnlyMXMLModel(file);
			}
			catch (Exception e)
			{
				// Any failure to load the definition is logged and treated as having no
				// definition.
				GlobalLog.log(null, e);
			}
		}
		return null;
	}

	/**
	 * @see com.adobe.flexbuilder.mxmlmodel.IComponentInstance#getStates()
	 */
	public List<IState> getStates()
	{
		ArrayList<IState> result = new ArrayList<IState>();
		HashSet<String> stateNameSet = new HashSet<String>();
		
		// A state is listed only if it is valid, has a non-empty name not already seen, and has a
		// resolvable, acyclic basedOn chain; the first of two states sharing a name wins.
		for (IMXMLItem i : getArrayAccessor(attrStates))
		{
			IState state = null;
			if (i instanceof IState)
				state = (IState)i;

			if (state != null && state.isValid())
			{
				String name = state.getStateName();
				if (name != null && !name.equals(IMXMLConstants.emptyString)
					&& !stateNameSet.contains(name)
					&& hasValidAncestry(state))
				{
					result.add(state);
					stateNameSet.add(state.getStateName());
				}
			}
		}		
		return result;
	}			
	
	/**
	 * @param state State we are checking.
	 * @return true if the state's "basedOn" chain is valid.
	 * 
	 * Invalid derivation chains are any of the following:
	 * - there is no state with the name in "basedOn" and the name is
	 *  not empty and not null.
	 * - a "basedOn" value is named such that there is a derivation cycle.
	 */
	private boolean hasValidAncestry(IState state)
	{
		HashSet<String> parentNameSet = new HashSet<String>();
		IState origState = state;
		boolean namedParentMissing = false;
		
		// Walks basedOn links, collecting names seen. Example: A based on B, B based on A gives A,
		// B, then A again, so the loop stops with a non-null state, meaning a cycle.
		do
		{
			parentNameSet.add(origState.getStateName());
			String parentStateName = origState.getBasedOn();
			// Lookup includes invalid states (validOnly false), so this check does not recurse
			// back into getStates.
			origState = getState(parentStateName, false);
			
			if (origState == null && parentStateName != null
				&& !parentStateName.equals(IMXMLConstants.emptyString))
			{
				namedParentMissing = true;
				break;
			}
		} while ((origState != null) && (!parentNameSet.contains(origState.getStateName())));

		// Valid only when the chain ended on an empty or null basedOn, not on a missing name or a
		// repeated one.
		if (origState == null && !namedParentMissing)
		{
			return true;
		}
		return false;				
	}
	

	/**
	 * @see IComponentInstance#getDerivedStates(String) 
	 */
	public IState[] getDerivedStates(String base)
	{
		ArrayList<IState> result = new ArrayList<IState>();
		for (IState s : getStates())
		{
			if (ModelUtils.referToSameState(base, s.getBasedOn()))
			{
				result.add(s);
			}
		}
		return result.toArray(new IState[0]);
	}

	/**
	 * Create a new state and return it.
	 * @param name The name for the new state.  Must not be null or empty.
	 * @param base base state name.
	 */
	@SuppressWarnings("unchecked")
	public IState newState(String name, String base) throws ModelEditException
	{
		assert name != null;
		assert name.length() > 0;
		// Names must be unique among all states, including invalid ones.
		assert getState(name, false) == null;
		INamespaceHelper n = getModel().getNamespaceHelper();
		getMXMLModel().beginEditBatch();
		try
		{						
			// The new State tag is inserted at index 0 of the states array.
			IState state = (IState)
				getArrayAccessor(attrStates).newComponentInstance(
					n.getTagForClass("mx.states.State"), null, 0);
			state.setStateName(name);
			// Setting base to null leaves base empty.
			if (base != null)
				state.setBasedOn(base);
			return state;
		}
		finally
		{
			getMXMLModel().endEditBatch();
		}
	}
	
	public IState duplicateState(String newName, String name)
		throws ModelEditException
	{
		assert newName != null;
		assert getState(name) != null;
		assert !getModel().usesOverrideStates();
		
		beginEdit();
		getModel().beginEditBatch();
		try
		{
			// Created with no base, then filled with copies of the named state's content for the
			// new name.
			IState result = newState(newName, null);
			duplicateToState(getExtantStates(), name,
				Collections.singleton(newName), false);
			return result;
		}
		finally
		{
			getModel().endEditBatch();
			endEdit();
		}
	}
	
	/**
	 * Checks preconditions, creates the new state, and restricts all existing
	 * children to the states that existed before, so the new state is empty.
	 */
	public IState newEmptyState(String name)
		throws ModelEditException
	{
		assert name != null;
		assert !getModel().usesOverrideStates();

		beginEdit();
		getModel().beginEditBatch();
		try
		{	// record old state names
			// Names are captured before creation so the new state can be excluded from existing
			// children.
			Set<String> allStateNamesBefore = new HashSet<String>();
			for (IState stateObj : getStates())
			{
				allStateNamesBefore.add(stateObj.getStateName());
			}
			
			IState result = newState(name, null);
			
			// With no earlier states, children are left untouched, since they are already in every
			// state, and the new one is the only state.
			if (!allStateNamesBefore.isEmpty())
			{
				if (this instanceof IInstanceHolder)
				{	// Make all of our children visible in all previous states
					// since they were implicitly or explicitly so in the
					// previous states.
					@SuppressWarnings("unchecked")
					List<? extends IInstance> childInstances =
						((IInstanceHolder)this).getInstances();
					setChildrenIncludedStates(
						childInstances, allStateNamesBefore, null, false);
				}
			}

			return result;
		}
		finally
		{
			getModel().endEditBatch();
			endEdit();
		}
	}

	/**
	 * Make this and all derived states gone from the model.
	 * If the root's currentState names a removed state, that property is removed.
	 * When override states are not used, the children's included states are then
	 * restricted to the remaining states.
	 *
	 * @param name Name of the state to delete. 
	 * @return true iff a state was legally deleted.
	 */
	public boolean removeState(String name)
		throws ModelEditException
	{
		assert name != null;
		assert name.length() > 0;
		beginEdit();
		getModel().beginEditBatch();
		try
		{
			final IState state = getState(name);
			if (state == null)
			{
				return false;
			}
			
			IComponentInstance appTag =
				(IComponentInstance)getModel().getRoot();
			// The current state is read from the root tag, which may differ from this instance.
			final IProperty currentStateProperty = appTag.getProperty("currentState");
			// Captured before any removal, because visiting deletes states whose name must still
			// be compared.
			final String currentStateName = 
				currentStateProperty != null ? currentStateProperty.getStringValue() : null;
			
			// Delete this state and anything based on it.
			ModelUtils.visitStates(getModel(), state, new ModelUtils.IStateVisitor()
			{
				public void preVisitState(IState state)
				{
				}
				
				public void postVisitState(IState state)
				{
					if (state != null)
					{
						try
						{
							state.remove();
							
							// If the removed state is the current state, clear it.
							if (currentStateProperty != null && 
								state.getStateName().equals(currentStateName))
							{
								currentStateProperty.remove();
							}
						}
						catch (ModelEditException e)
						{
							// Removal failures are not expected here and are only flagged when
							// assertions are enabled.
							assert false;
						}
					}
				}
			});
			if (!getMXMLModel().usesOverrideStates())
			{	// Restrict children to the remaining states; if any states remain,
				// objects that are in none of them are removed.
				Set<String> allStateNames = new HashSet<String>();
				for (IState stateObj : getStates())
				{
					allStateNames.add(stateObj.getStateName());
				}
				// If no states remain, nothing is removed, so content is not lost with the last
				// state.
				boolean removeObjectsInNoStates = !allStateNames.isEmpty();
				setChildrenIncludedStates(
					null, allStateNames, null, removeObjectsInNoStates);
				return true;
			}

			return true;
		}
		finally
		{
			getModel().endEditBatch();
			endEdit();
		}
	}
	
	/**
	 * Model for {@link IStatesContainer#renameState(String, String)}
	 */
	public void renameState(String name, String newName)
		throws ModelEditException
	{
		// Checked before the asserts, so a null name throws NullPointerException here rather than
		// an assertion error.
		if (name.equals(newName))
		{
			return;
		}
		assert name != null;
		assert newName != null;
		assert name.length() > 0;
		assert newName.length() > 0;
		assert getState(newName, false) == null;
		beginEdit();
		getModel().beginEditBatch();
		try
		{
			IState state = getState(name);
			assert state != null;
			if (state != null)
			{	// Rename derived states first.
				// Derived states are found by the old name, so they must be repointed before this
				// state is renamed.
				IState[] derivedStates = getDerivedStates(name);
				for (int i = 0; i < derivedStates.length; i++)
				{
					derivedStates[i].setBasedOn(newName);
				}
				state.setStateName(newName);
			}

			IProperty currentStateProperty = getProperty("currentState");
			if (currentStateProperty != null)
			{
				String value = currentStateProperty.getStringValue();
				// Here currentState is read from this instance, unlike removeState which reads the
				// root tag.
				if (value.equals(name))
				{
					setProperty("currentState", newName);
				}
			}
			if (!getModel().usesOverrideStates())
			{	// Change all of the includeIn and excludeFrom values which mention
				// old name to the new name.
				try
				{
					// The visitor can only throw unchecked exceptions, so ModelEditException is
					// wrapped and unwrapped here; other RuntimeExceptions are swallowed.
					ModelUtils.visit(this, new StateRenamingVisitor(name, newName));
				}
				catch (RuntimeException e)
				{
					Throwable cause = e.getCause();
					if (cause instanceof ModelEditException)
					{
						throw (ModelEditException)cause;
					}
				}
			}
		}
		finally
		{
			getModel().endEditBatch();
			endEdit();
		}
	}

	private static class StateRenamingVisitor
		implements IDesignModel.IDesignModelVisitor
	{
		private final String oldStateName;
		
		private final String newStateName;
		
		public StateRenamingVisitor(String oldName, String newName)
		{
			oldStateName = oldName;
			newStateName = newName;
		}
		
		public void postVisit(IDesignItem item) {}
		public void preVisit(IDesignItem item)
		{
			try
			{
				((IBaseMXMLItemPrivate)item).postProcessStateNameChange(oldStateName, newStateName);
			}
			catch (ModelEditException e)
			{
				// Wrapped so it can pass through the visitor interface; renameState unwraps it.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * @param name Name of the desired state.
	 * @return the valid state with the given name if present.  Can be null, case-
	 * sensitive.
	 */
	public IState getState(String name)
	{
		return getState(name, true);
	}
	
	/**
	 * @param name Name of the desired state.
	 * @param validOnly true if only valid states may be returned.
	 * @return the state with the given name, if present.  Case-
	 * sensitive.
	 */
	public IState getState(String name, boolean validOnly)
	{
		// Null or empty names never match any state.
		if (name != null && !name.equals(IMXMLConstants.emptyString))
		{
			Iterator<? extends IMXMLItem> iter = (validOnly ? getStates() :
				getArrayAccessor(attrStates)).iterator();
			while (iter.hasNext())
			{
				// The states array is assumed to hold only IState items; any other item would
				// throw ClassCastException here.
				IState state = (IState)iter.next();
				if (state.getStateName() != null)
				{
					if (state.getStateName().equals(name))
					{
						return state;
					}
				}
			}
		}
		return null; // Didn't find any. 
	}
	
	/**
	 * @see com.adobe.flexbuilder.mxmlmodel.IStatesContainer#visitStates(IState, ModelUtils.IStateVisitor)
	 */
	public void visitStates(IState startState, ModelUtils.IStateVisitor visitor)
	{
		// A null start state means the base (unnamed) state, so its children are the states with
		// no basedOn.
		String baseState = (startState == null) ? null : startState.getStateName();
		IState[] derivedStates = getDerivedStates(baseState);
		
		// The null base state is itself visited only with override states or when no derived
		// states exist.
		boolean doVisitStartState =
			startState != null ||
			getMXMLModel().usesOverrideStates() ||
			derivedStates.length == 0;
		
		if (doVisitStartState)
			visitor.preVisitState(startState);
		
		for (int i = 0; i < derivedStates.length; i++)
		{
			visitStates(derivedStates[i], visitor);
		}
		
		if (doVisitStartState)
			visitor.postVisitState(startState);
	}
	
	public String getID()
	{
		return getPropertyStringValue("id");
	}
	
	public void setID(String id)
		throws ModelEditException
	{
		setProperty("id", id, true);
	}
	
	/**
	 * @return the tag's qualified name
	 */
	public String getNameForUI()
	{
		return getTag().getQName();
	}

	/**
	 * Treat this as the same as any other tag, but get rid of any cached tag
	 * definition information.
	 * @see com.adobe.flexbuilder.mxmlmodel.Tag#doChangeName(com.adobe.flexbuilder.codemodel.common.XMLName)
	 */
	public void doChangeName(XMLName newName)
		throws ModelEditException
	{
		// Remove any cached information about this component's tags.
		if (componentDefinitionListener != null)
			componentDefinitionListener.stopListening();
		componentDefinition = null;
		searchedForComponentDefinition = false;
		super.doChangeName(newName);
	}

	
	/**
	 * A component instance will accept only attributes.
	 */
	void doAddItem(MXMLItem item, MXMLItem before)
	{
		// Only properties are added through this path, so no insertion point is needed.
		assert before == null;  // Tags don't need positioning in an attribute.
		assert item instanceof IProperty;
		doAddItem(item);
	}

	// simple utility to get a file object
	private static IFile getDefinitionFile(
		IDesignModelContext context, String asClass, boolean actionscriptOk)
	{
		if (asClass != null && context != null && !context.isNull())
		{
			// Maps a dotted class name to a path, e.g. mx.controls.Button becomes
			// mx/controls/Button.mxml, then .as as fallback.
			String filepath = asClass.replaceAll("\\.", "/");
			filepath += ".mxml";
			IFile file = context.getFile(filepath); 
			if (file != null && file.exists())
				return file;

			// MXML not found, look for ActionScript
			if (!actionscriptOk)
				return null;	
			filepath = asClass.replaceAll("\\.", "/");
			filepath += ".as";
			file = context.getFile(filepath); 
			if (file != null && file.exists())
				return file;
		}
		return null;
	}
	
	public IFile getDefinitionFile(boolean actionscriptOk)
	{
		// resource project
		IDesignModelContext context = getContext();
		
		// package path + class
		String asClass = getAsClass();
		
		return getDefinitionFile(context, asClass, actionscriptOk);
	}
	
	public IFile getSourceFile()
	{
		return getDefinitionFile(true);		
	}
	
	/**
	 * @return true if this item is the root of its model, or, when it has no
	 * model, the root of the tree being built.
	 */
	public boolean isRoot()
	{
		IMXMLModel model = getModel();
		
		if (model != null)
		{
			if (this == model.getRoot())
				return true;
			else
				return false;
		}
		else
		{
			// Without a model the item is still being built, so the builder's current root is
			// used.
			if (this == MXMLBuilder.getRoot())
				return true;
			else return false;
		}	
	}
	
	/**
	 * @see com.adobe.flexbuilder.mxmlmodel.Tag#maybeSetDefaultStringProperty
	 */
	protected void maybeSetDefaultStringProperty()
	{
		// Only a tag with no children and separate open and close tags gets a default string
		// property.
		if (getTagChildren().size() != 0)
		{
			// Already something in there, don't touch!
			return;
		}
	
		// two version of the same tag, don't touch!
		if (!hasOpenAndClose())
			return;
		
		// very specific model change
		MXMLItem newItem = MXMLBuilder.maybeSetDefaultStringProperty(this);
		if (newItem != null)
		{
			doSanityCheck();
			// We really only added an item.
			newItem.changed(DesignModelEvent.Type.ADD);
		}
	}
	
	/**
	 * Get the innermost IState containing this tag, if any.  
	 * @return The IState containing this tag, or null if there is none.
	 */
	public IState getDefiningState()
	{
		IMXMLItem parent = getParent();
		while (parent != null)
		{
			if (parent instanceof IState)
			{
				return (IState)parent;
			}
			parent = parent.getParent();
		}
		return null;
	}

	public boolean hasID(String id)
	{
		IProperty property = getAttribute("id");
		return (property != null && property.getStringValue().equals(id));
	}

	public boolean supportsIncludeExcludeAttributes()
	{
		// Included or excluded states cannot be set on a tag that is itself a property value.
		return !(parent instanceof IMXMLProperty);
	}
	
	// Returns the state named by currentState if such a state exists,
	// otherwise the first state.
	public String getDefaultState()
	{
		String defaultState = null;
		IMXMLProperty currentStateProp = getProperty("currentState");
		
		if(currentStateProp != null)
		{
			Object value = currentStateProp.getValue();
	
			// Only a string currentState that names a valid state is used; otherwise the first
			// listed state, or null if none.
			if (value != null && (value instanceof String))
			{
				String currentStateValue = currentStateProp.getFilteredStringValue();
				
				// make sure we have a state for that name
				if (getState(currentStateValue) != null)
					defaultState = currentStateValue;
			}
		}
		
		if(defaultState == null)
		{
			// return the first state we find
			List<IState> rootStates = getStates();
			
			if(rootStates.size()>0)
				defaultState = rootStates.get(0).getStateName();		
		}
		return defaultState;
	}
	
	boolean doSanityCheck(String text)
	{
		assert super.doSanityCheck(text);

		// Attributes must have no namespace; child properties must share this tag's namespace.
		for (IMXMLProperty property : getProperties())
		{
			if (property.isAttribute())
			{
				assert property.getName().getXmlNamespace().length() == 0;
			}
			else
			{
				assert property.getName().getXmlNamespace().equals(getName().getXmlNamespace());
			}
		}
		return true;
	}
	
	/**
	 * Switch this to a new class, including properties correct for the new class.
	 * This should have all of the properties which the new class can have, and should
	 * not have any properties which it can't have.
	 * Can switch between different flavors of the same Java class. (ie different names
	 * which produce the same Java object for ClassLoader instantiation).  For example,
	 * can switch mx:Button, mx:Button, and mx:mx_Button.
	 * @param newClassName Name of the new class. ie mx.controls.Button.
	 * @param removeUnsupportedProperties true if, after changing the name, the code
	 * should computationally remove properties which are not settable on the new class.
	 */
	@SuppressWarnings("unchecked")
	public IBaseComponentInstance switchClass(
		final String newClassName, boolean removeUnsupportedProperties)
		throws ModelEditException
	{
		beginEdit();
		getModel().beginEditBatch();
		try
		{
			XMLName newName = getModel().getNamespaceHelper().getTagForClass(newClassName);
			assert isAppropriateMXMLItem(this, newName);
			// Clears the cached definition and renames the tag before the item is refreshed.
			doChangeName(newName);

			// The root cannot be disconnected, so listeners get delete then add events instead.
			if (isRoot())
			{
				changing(DesignModelEvent.Type.DELETE);
				changed(DesignModelEvent.Type.DELETE);
				changed(DesignModelEvent.Type.ADD);
			}
			else
			{
				IDesignItem sibling = getNextSibling();
				// Position is captured before disconnecting: before the next sibling, or at
				// position 3 of the parent when last.
				IDesignModel.IModelPosition myPosition = (sibling == null) ? 
					getParent().getPosition(3) : sibling.getPosition(0);
				MXMLModel.DisconnectedItem di = MXMLModel.DisconnectedItem.disconnect(this);
				di.reconnect(myPosition);
			}
			
			// check that there is no "id" collision
			if (this instanceof IInstanceHolder)
				for (IInstance child : ((IInstanceHolder)this).getInstances())
					assert	!hasProperty(child.getName().getName()) : "Known bug in switchClass. See comment.";

			if (removeUnsupportedProperties)
			{
				// Copy the list to avoid ConcurrentModificationExceptions.
				List<IMXMLProperty> propertyListCopy = new ArrayList<IMXMLProperty>(getProperties());
				for (IMXMLProperty prop : propertyListCopy)
				{
					if (!hasProperty(prop.getPropertyName()))
					{
						// If it doesn't have this property, remove it.
						prop.remove();
					}
				}
			}
			return this;
		}
		finally
		{
			getModel().endEditBatch();
			endEdit();
		}
	}
	
	/**
	 * Is the given item the right type of item for this exact tag, including namespace?
	 * @param item Item to check.
	 * @param tag Name of the tag.
	 * @return true if the item's class is exactly the XMLName's class.
	 */
	private static boolean isAppropriateMXMLItem(IMXMLItem item, XMLName tag)
	{
		@SuppressWarnings("unchecked")
		Class<? extends Tag> c = ClassManager.getJavaClassForTag(
			tag, item.getModel().getContext());
		// Exact class match is required; a subclass does not count.
		return c.equals(item.getClass());
	}
	private static final String separator = "/";
	private static final String attrStates = "states";

	private static final boolean assertionsOff =
		!ComponentInstance.class.desiredAssertionStatus();
}
