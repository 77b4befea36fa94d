/*
 * Holds one design-model event and, when run() is called, passes it to the wrapped listener's
 * modelAboutToBeChanged method.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.designmodel.DesignModelEvent;

final class DeferredModelAboutToChange implements Runnable
{

	/**
	 * Readable within the package, unlike the event field.
	 */
	final ModelUtils.DeferredDesignModelListener deferredListener;

	private final DesignModelEvent event;

	DeferredModelAboutToChange(ModelUtils.DeferredDesignModelListener deferredListener, DesignModelEvent event)
	{
		this.deferredListener = deferredListener;
		this.event = event;
	}

	public void run()
	{
		deferredListener.listener.modelAboutToBeChanged(event);
	}

}
