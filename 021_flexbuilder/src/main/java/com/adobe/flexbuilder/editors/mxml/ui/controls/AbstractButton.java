package com.adobe.flexbuilder.editors.mxml.ui.controls;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Base class for ButtonBar buttons.
 */
public abstract class AbstractButton
{
	/**
	 * A listener added twice is notified twice, because additions are not checked for duplicates.
	 */
	protected ArrayList fListeners = new ArrayList();
	protected String fId;
	
	/**
	 * Add a click listener to this button. 
	 */
	public void addClickListener(IClickListener aListener)
	{
		fListeners.add(aListener);	
	}
	
	/**
	 * Remove a click listener from this button.
	 */
	public void removeClickListener(IClickListener aListener)
	{
		fListeners.remove(aListener);
	}

	/**
	 * Send a click-event notification to all listeners.
	 */
	protected void sendClickEvent()
	{
		// Listeners run in the order they were added; adding or removing one during a click breaks
		// the iterator.
		Iterator it = fListeners.iterator();
		while (it.hasNext())
		{
			((IClickListener)it.next()).clicked(this);	
		}
	}
	
	public String getId()
	{
		return fId;
	}
	
	/**
	 * Does nothing by default; subclasses that own resources override it.
	 */
	public void dispose()
	{	
	}
	
	/**
	 * Public interface methods that subclasses must implement.
	 */
	
	/**
	 * Determines the size of this widget's content.
	 * 
	 * @param wHint the suggested width
	 * @param hHint the suggested height
	 * @param changed whether the cached size should be recomputed
	 * @return The size of this widget's content.
	 */
	public abstract Point computeSize(int wHint, int hHint);
	/**
	 * The changed flag asks for the cached size to be computed again.
	 */
	public abstract Point computeSize(int wHint, int hHint, boolean changed);
	
	/**
	 * Gets the location of this widget's content relative to its container.
	 * @return The point where this item's content resides.
	 */
	public abstract Point getLocation();
	
	/**
	 * Gets the bounding box around this button.
	 * @return The bounding box.
	 */
	public abstract Rectangle getBounds();
	
	/**
	 * Sets whether this button is enabled.
	 * @param enabled Whether or not this button should be clickable (i.e. contribute to the ButtonBar's value).
	 */
	public abstract void setEnabled(boolean enabled);
	
	/**
	 * Gets whether this button is enabled.
	 * @return Whether or not this button is enabled.
	 */
	public abstract boolean getEnabled();
	
	/**
	 * Sets the layout data to associate with the underlying widget.
	 * @param aData The data.
	 */
	public abstract void setLayoutData(Object aData);
	
	/**
	 * Sets the tool tip that appears when the mouse hovers over the button.
	 * @param toolTip The tip.
	 */
	public abstract void setToolTip(String toolTip);
	
}
