package com.adobe.flexbuilder.mxmlmodel.inlinestates.internal;

import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.WeakModelListener;
import com.adobe.flexbuilder.mxmlmodel.ExternalLongRunningOperationMonitor;
import com.adobe.flexbuilder.mxmlmodel.IBaseComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstancePrivate;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.StatefulMXMLModelFactory;

import javax.naming.OperationNotSupportedException;

/* package */class SComponentInstance extends SPropertyHolder<IComponentInstance>
		implements IComponentInstancePrivate, IStatefulComponentInstance {

	//--------------------------------------------------------------------------
	//
	//  View state management
	//
	//--------------------------------------------------------------------------

	public String getViewedState() {
		return viewedState;
	}

	public void setViewedState(final String statename) {
		// A state name the base item does not know is ignored silently, and no long-running
		// operation is started for it.
		if (((IBaseComponentInstance)getBaseItem()).getState(statename) != null) {
			ExternalLongRunningOperationMonitor.beginOperation();
			try {
				setViewedStateInternal(statename);
			} finally {
				ExternalLongRunningOperationMonitor.endOperation();
			}
		}
	}

	/* Package private */ void setViewedStateInternal(String statename) {
		// A null state is allowed only when the base item has no states.
		assert statename != null
				|| ((IBaseComponentInstance)getBaseItem()).getStates().size() == 0;

		// Captured before the switch so the single state-change notice can report the previous
		// state.
		String oldViewedState = viewedState;
		
		// Bracket events with begin/end notification to "mutate" this into a single state-change
		// event, even though we have to contemplate both inherited and overriding changes
		getSMXMLModel().beginNotificationBatch();
		try {
			switchToState(statename, true);
		} finally {
			getSMXMLModel().endNotificationBatch();
		}
	
		getSMXMLModel().notifyStateChange(this, oldViewedState);
	}
	
	@Override /* package */void switchToState(String newState, boolean refreshPropertyShadows) {
		super.switchToState(newState, refreshPropertyShadows);
		
		// Runs after the superclass switch so the currentState value read by
		// refreshCustomComponentState reflects the new state.
		refreshCustomComponentState();
	}
	
	//--------------------------------------------------------------------------
	//
	//  Component definition
	//
	//--------------------------------------------------------------------------

	/** The definition's stateful model. */
	private IStatefulMXMLModel componentDefinition;

	private WeakModelListener weakModelListener;

	/**
	 * Lazily builds the stateful model of the definition and rebuilds it when the base definition
	 * object changes; it returns null while there is no base definition.
	 */
	public IMXMLModel getComponentDefinition() {
		// We need to keep our view state in sync with that of the definition's root.
		// We'll setup a listener, if we haven't already.

		IBaseMXMLModel baseDefinition = (IBaseMXMLModel)getBaseItemAsType().getComponentDefinition();

		if (baseDefinition != null) {

			// The definition can be freshly created, so we check if we have one before stopping to listen to it.
			if (componentDefinition != null && componentDefinition.getBaseModel() != baseDefinition) {
				weakModelListener.stopListening();
				componentDefinition = null;
			}

			// Another mess here: by its very nature, the componentDefinition variable can change during the course
			// of the component instance's life. To remain consistent with that fact, we must still always call getComponentDefinition
			// before doing things dependent upon the variable, since that call could trigger it to change.

			if (null == componentDefinition) {
				componentDefinition = StatefulMXMLModelFactory.getStatefulModel(baseDefinition);

				// Sync the view state only if a definition didn't exist previously.
				// This can happen when an custom component instance is added while it's viewed in a stateful design view.
				// Changing more than one component at a time is not really supported anyway.
				refreshCustomComponentState();

				// The listener is attached only after the first refresh, so that refresh's own
				// state change is not forwarded back as a modification of this instance.
				weakModelListener = new WeakModelListener(componentDefinitionListener, componentDefinition);
			}
		}

		return componentDefinition;
	}

	/* Package private */ void refreshCustomComponentState() {
		// Nothing to do.
		if (!hasDefinition()) {
			return;
		}
		
		IMXMLItem subRootItem = getComponentDefinition().getRoot();
		if (subRootItem instanceof IComponentInstance) {
			// The state object corresponding to the custom component.
			IComponentInstance subRoot = (IComponentInstance)subRootItem;

			// Stateful subroot. The instance, not the definition.
			IStatefulComponentInstance statefulSubRoot = (IStatefulComponentInstance) subRoot;

			// Let's figure out to which state the subroot should match.
			String changeToState = null;

			// Try to figure out the currentState.
			Object instanceCurrentState = getFilteredPropertyValue("currentState");

			if (instanceCurrentState instanceof String) {
				changeToState = (String)instanceCurrentState;
			} else {
				// No currentState value was found, try to fall back on the definition's defaultState.
				IBaseComponentInstance baseSubRoot = (IBaseComponentInstance) StatefulMXMLModelFactory.getBaseItem(statefulSubRoot);
				changeToState = baseSubRoot.getDefaultState();
			}

			// Switches the definition view state. This causes overriden properties and item removals/additions to be correctly displayed.
			if (changeToState != null && !changeToState.equals(statefulSubRoot.getViewedState())
					&& ((IBaseComponentInstance)componentDefinition.getBaseItem(subRoot)).getState(changeToState) != null) {

				statefulSubRoot.setViewedState(changeToState);
			}
		}
	}

	/**
	 * Forwards modified events from the model of the custom component definition.
	 * Reason: Bindings to the definition's root properties.
	 */
	private IDesignModelListener componentDefinitionListener = new IDesignModelListener() {

		private boolean isProcessingDefinitionChange = false;

		public void modelAboutToBeChanged(DesignModelEvent event) {
			// Events are forwarded only while this instance is still in its model, and not while
			// it is handling its own definition change.
			if (getModel().contains(SComponentInstance.this) && !isProcessingDefinitionChange) {
				getModel().changing(SComponentInstance.this, DesignModelEvent.Type.MODIFY, 1);
			}
		}

		public void modelChanged(DesignModelEvent event) {
			if (getModel().contains(SComponentInstance.this) && !isProcessingDefinitionChange) {
				// The flag blocks re-entry when refreshing the state makes the definition fire
				// more events; it is cleared in finally so a throw cannot leave forwarding
				// switched off.
				isProcessingDefinitionChange = true;

				try {
					// Always perform refreshCustomComponentState before notifying the change.
					// As long as refreshCustomComponentState doesn't call setPropertyInCurrentState with "currentState",
					// it should only cause events to be processed in a lazy fashion. A lazy stampede needs to be avoided somehow.

					refreshCustomComponentState();
				} finally {
					isProcessingDefinitionChange = false;
				}

				// Sent after the refresh and outside the guard, so listeners see the definition
				// already in its synced state.
				getModel().changed(SComponentInstance.this, DesignModelEvent.Type.MODIFY, 1);
			}
		}
	};
	
	/* package */ boolean hasDefinition() {
		if (componentDefinition != null) {
			return true;
		}
		return false;
	}

	//--------------------------------------------------------------------------
	//
	//  Unsupported Features
	//
	//--------------------------------------------------------------------------
	public IState getDefiningState() {
		// Perhaps it would be better if we made definingState a better way to indicate coverage/inclusion.
		// FIXME: Existing user facing messages should be changed to indicate that this is unsupported?
		throw new RuntimeException(new OperationNotSupportedException("getDefiningState doesn't make sense in a document with inline states."));
	}

	//--------------------------------------------------------------------------
	//
	//  Forwarding
	//
	//--------------------------------------------------------------------------

	public String getNameForUI() {
		return getBaseItemAsType().getNameForUI();
	}

	public ITagInformation getTagInformation() {
		return getBaseItemAsType().getTagInformation();
	}

	public boolean isVisual() {
		return getBaseItemAsType().isVisual();
	}
}
