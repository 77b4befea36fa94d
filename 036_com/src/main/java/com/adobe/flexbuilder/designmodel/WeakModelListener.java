package com.adobe.flexbuilder.designmodel;

import java.lang.ref.WeakReference;

/**
 * A listener proxy for IDesignModelListener, which only keeps a WeakReference to the proxy's 
 * target. Use WeakModelListener to avoid memory leaks in situations where the real model listener 
 * could otherwise stay in memory longer than it needs to. 
 * 
 * For example, an IDesignModelListener implemented as an inner class holds a reference to its
 * parent, and as a result it could prevent the parent from being garbage-collected after it has
 * been discarded. Use a WeakModelListener in such cases.
 *
 */
public class WeakModelListener extends AbstractWeakListenerProxy<IDesignModelListener> implements IDesignModelListener 
{
	/**
	 * Only a weak reference is kept, so registering with the model does not keep the real listener
	 * alive.
	 */
	private final WeakReference<IDesignModelListener> realListenerRef;
	private IDesignModel model;
	
	/**
	 * Creates a WeakModelListener as a listener proxy for a given real IDesignModelListener
	 * and registers it with the model. The proxy forwards all events from
	 * IDesignModelListener as long as the target listener still exists.
	 * 
	 * @param realListener The listener that will be proxied.
	 * @param model The model on which to add and remove the listener.
	 */
	public WeakModelListener(IDesignModelListener realListener, IDesignModel model)
	{
		this.realListenerRef = new WeakReference<IDesignModelListener>(realListener);
		this.model = model;
		// Registering in the constructor hands the model a reference to this proxy. The model
		// keeps the proxy alive until stopListening is called, even after the real listener has
		// been collected.
		this.model.addModelListener(this);
	}

	/**
	 * Removes the listener from the model. The proxy does not remove itself
	 * when the real listener is garbage collected, so call this once it is no
	 * longer needed.
	 */
	@Override
	public void stopListening()
	{
		model.removeModelListener(this);
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.designmodel.IDesignModelListener#modelAboutToBeChanged(com.adobe.flexbuilder.designmodel.DesignModelEvent)
	 */
	public void modelAboutToBeChanged(DesignModelEvent iDesignModelEvent)
	{
		// The real listener may already have been collected; in that case the event is silently
		// dropped.
		IDesignModelListener realListener = dereference();
		if (realListener != null)
			realListener.modelAboutToBeChanged(iDesignModelEvent);
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.designmodel.IDesignModelListener#modelChanged(com.adobe.flexbuilder.designmodel.DesignModelEvent)
	 */
	public void modelChanged(DesignModelEvent iDesignModelEvent)
	{
		IDesignModelListener realListener = dereference();
		if (realListener != null)
			realListener.modelChanged(iDesignModelEvent);
	}

	@Override
	protected WeakReference<IDesignModelListener> getProxyTargetRef()
	{
		return realListenerRef;
	}
}
