package com.adobe.flexbuilder.designmodel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Display;

/**
 * Base class for a proxy listener that holds only a weak reference to the "real" listener,
 * so that the real listener can be garbage collected even while the proxy is still registered.
 *
 * This class is all about extensibility:
 * (1) the proxy listener should use dereference to get the target and perform whatever work it's supposed to
 * (2) once the target has been GC'd, dereference schedules a call to stopListening
 * (3) the implementation needs to be able to unhook from the listener properly in stopListening
 *
 * Also adds infrastructure for memory audits.
 */
public abstract class AbstractWeakListenerProxy<T>
{
	public AbstractWeakListenerProxy()
	{
		// some hacky stuff for unit testing/auditing
		allWeakListeners.add(new WeakReference<AbstractWeakListenerProxy<?>>(this));
	}
	
	protected abstract void stopListening();
	protected abstract WeakReference<T> getProxyTargetRef();
	
	/**
	 * If the weak reference is null, then the target has been disposed and we should just get rid of ourselves.
	 */
	protected final T dereference()
	{
		// A null target means the real listener was collected.
		T result = getProxyTargetRef().get();
		
		if(result == null)
		{
			// Unhooking is deferred to the UI thread so stopListening does not modify the listener
			// list that is being iterated to deliver this event.
			Display.getDefault().asyncExec(new Runnable(){ public void run() { stopListening(); } });
		}
		
		return result;
	}

	/**
	 * Holds proxies weakly, so registering here never keeps a proxy alive; entries are never
	 * removed, including cleared ones.
	 */
	private static List<WeakReference<AbstractWeakListenerProxy<?>>> allWeakListeners = new ArrayList<WeakReference<AbstractWeakListenerProxy<?>>>();
	
	static void prepareForMemoryAudit()
	{
		Iterator<WeakReference<AbstractWeakListenerProxy<?>>> iter = allWeakListeners.iterator(); 
		while(iter.hasNext())
		{
			AbstractWeakListenerProxy<?> l = iter.next().get();
			// Unhooks proxies whose targets are gone without waiting for an event to reach them,
			// so audits see only live listeners.
			if(l != null && l.getProxyTargetRef().get() == null)
				l.stopListening();
		}
	}
	
}
