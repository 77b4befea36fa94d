package com.adobe.flexbuilder.designmodel;

import java.lang.ref.WeakReference;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * A listener proxy for ISelectionChangedListener, which only keeps a WeakReference to the proxy's 
 * target. Use WeakSelectionChangeListener to avoid memory leaks in situations where the real
 * ISelectionChangedListener could otherwise stay in memory longer than it needs to.
 * 
 * For example, an ISelectionChangedListener implemented as an inner class holds a reference to its
 * parent, and as a result it could prevent the parent from being garbage-collected after it has
 * been discarded. Use a WeakSelectionChangeListener in such cases.
 *
 */
public class WeakSelectionChangeListener extends AbstractWeakListenerProxy<ISelectionChangedListener> implements ISelectionChangedListener 
{
	/**
	 * Only a weak reference is kept, so the selection provider does not hold the real listener
	 * alive through this proxy.
	 */
	private final WeakReference<ISelectionChangedListener> realListenerRef;
	private final ISelectionProvider selectionProvider;

	/**
	 * Creates a WeakSelectionChangeListener as a listener proxy for a given real
	 * ISelectionChangedListener and registers it with the selection provider. The proxy
	 * forwards selection events as long as the target listener still exists.
	 * 
	 * @param realListener The listener that will be proxied.
	 * @param selectionProvider The selection provider on which to add and remove the listener.
	 */
	public WeakSelectionChangeListener(ISelectionChangedListener realListener, ISelectionProvider selectionProvider)
	{
		this.realListenerRef = new WeakReference<ISelectionChangedListener>(realListener);
		this.selectionProvider = selectionProvider;
		// The proxy registers itself and stays registered until stopListening is called, even
		// after its target has been collected.
		this.selectionProvider.addSelectionChangedListener(this);
	}

	/**
	 * Removes the listener from the selection provider. The proxy does not remove
	 * itself when the real listener is garbage collected, so call this once it is
	 * no longer needed.
	 */
	@Override
	public void stopListening()
	{
		selectionProvider.removeSelectionChangedListener(this);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent event)
	{
		// If the target has been collected, dereference returns null and the event is dropped
		// without unregistering.
		ISelectionChangedListener realListener = dereference();
		if (realListener != null)
			realListener.selectionChanged(event);
	}

	@Override
	protected WeakReference<ISelectionChangedListener> getProxyTargetRef()
	{
		return realListenerRef;
	}
}
