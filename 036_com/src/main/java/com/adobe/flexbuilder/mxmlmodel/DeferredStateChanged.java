/*
 * Captures a component instance and its previous state name, then on run() reports both to the
 * wrapped listener's stateChanged method.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;

final class DeferredStateChanged implements Runnable
{

	final ModelUtils.DeferredStateChangeListener deferredListener;

	private final IStatefulComponentInstance componentInstance;

	/**
	 * The state name before the change; only this old name is stored, not the new one.
	 */
	private final String oldState;

	DeferredStateChanged(ModelUtils.DeferredStateChangeListener deferredListener, IStatefulComponentInstance componentInstance, String oldState)
	{
		this.deferredListener = deferredListener;
		this.componentInstance = componentInstance;
		this.oldState = oldState;
	}

	public void run()
	{
		deferredListener.listener.stateChanged(componentInstance, oldState);
	}

}
