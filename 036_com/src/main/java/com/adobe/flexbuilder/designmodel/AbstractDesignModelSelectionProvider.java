/*
 * Notifies registered selection listeners of selection changes, holding notifications back while
 * the owning design model is in a notification batch. notifySelectionChanged either sends a
 * SelectionChangedEvent carrying the protected selection field to each listener, or sets a flag.
 * modelChanged consumes that flag and posts one deferred notification to the display. A count of
 * sent notifications lets the deferred run skip itself if another notification went out first.
 * Only getSelectionForArtboard delegates to getSelection; the other selection getters assert and
 * return null unless a subclass overrides them.
 */
package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Display;

/**
 * Generic implementation of a {@link IDesignModelSelectionProvider}.
 * This makes no assumptions about what its getSelection methods
 * may return; subclasses vary in what scope of selection
 * they need (ie, whether they have stateful selections, etc).
 */
public abstract class AbstractDesignModelSelectionProvider implements IDesignModelSelectionProviderPrivate
{
	public AbstractDesignModelSelectionProvider(IDesignModel owner)
	{
		this.owner = owner;
	}
	
	public void addSelectionChangedListener(ISelectionChangedListener listener) 
	{
		listenerList.add(listener);
	}
	
	public void removeSelectionChangedListener(ISelectionChangedListener listener) 
	{
		listenerList.remove(listener);	
	}

	public void modelAboutToBeChanged(DesignModelEvent event) {}
	
	public void modelChanged(DesignModelEvent event) 
	{
		if(sendNotificationAfterBatch)
		{
			sendNotificationAfterBatch = false;
			// Snapshot of the counter: if it is 5 here and a direct notification raises it to 6
			// before the async run, the deferred notification is dropped.
			final long notificationsSentWhenModelChanged = notificationsSent;
			// Must run on a display thread, since getCurrent supplies the display the notification
			// is posted to.
			Display.getCurrent().asyncExec(new Runnable() {
				public void run() {
					/*
					 * Only send if no other notification has been sent
					 * since the model changed.
					 */
					if(AbstractDesignModelSelectionProvider.this.notificationsSent == 
					   notificationsSentWhenModelChanged)
					{
						notifySelectionChanged();
					}
				}
			});
		}
	}
	
	protected void notifySelectionChanged()
	{
		if(((IDesignModelPrivate)(owner)).inNotificationBatch() == false)
		{
			this.notificationsSent += 1;
			
			SelectionChangedEvent event = new SelectionChangedEvent(this, 
													selection);
	
	        for (Object listener : listenerList.getListeners())
	        {
	        	try {
					((ISelectionChangedListener) listener)
							.selectionChanged(event);
				} catch (Exception e) {
					// Logging instead of rethrowing lets the remaining listeners still receive the
					// event.
					GlobalLog.log(
							"AbstractSelectionProvider: Throwable thrown during selection changed notification",
							e);
				}
	        }
		}
		else
		{
			// During a batch nothing is sent; modelChanged later sends a single notification for
			// the whole batch.
			sendNotificationAfterBatch = true;
		}
	}
	
	public DesignModelSelection getSelectionForArtboard()
	{
		return getSelection();
	}

	public DesignModelSelection getSelectionForConvertToComponent()
	{
		assert false;
		return null;
	}
	
	public DesignModelSelection getSelectionForLayersPanel()
	{
		assert false;
		return null;		
	}
	
	public DesignModelSelection getStatefulSelectionForLayersPanel()
	{
		assert false;
		return null;		
	}


	protected final ListenerList listenerList = new ListenerList();
	protected final IDesignModel owner;
	protected DesignModelSelection selection;
		
	/**
	 * Incremented once per delivered notification and read by the deferred run in modelChanged.
	 */
	private volatile long notificationsSent = 0;

	private boolean sendNotificationAfterBatch = false;
}
