package com.adobe.flexbuilder.editors.mxml.ui.controls;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A bar of IconButtons and ToggleButtons.
 * <p>All buttons must be added to the bar before
 * ButtonBar.create() is called, otherwise they will not be laid out.
 */
public class ButtonBar extends Composite implements IClickListener
{
				
	/**
	 * Makes toggle buttons mutually exclusive: pressing one clears all the others.
	 */
	class ToggleButtonManager implements IClickListener
	{
		private ArrayList fButtons;
		
		public ToggleButtonManager()
		{
			fButtons = new ArrayList(5);
		}
		
		public void startListeningTo(ToggleButton item)
		{
			item.addClickListener(this);
			fButtons.add(item);	
		}
		
		public void stopListeningTo(ToggleButton item)
		{
			item.removeClickListener(this);
			fButtons.remove(item);
		}
		
		public void clicked(AbstractButton button)
		{
			if (button instanceof ToggleButton)
			{
				ToggleButton t = ((ToggleButton)button);
				// Only a press to state 1 clears the others; releasing a button leaves the rest
				// alone.
				if (t.getState() == 1)
				{
					Iterator it = fButtons.iterator();							
					while (it.hasNext())
					{
						ToggleButton item = ((ToggleButton)it.next());
						
						/**
						 * if this is the button that was actually clicked on, don't set its state
						 * (or we'll get into an infinite loop)
						 */
						if (!item.getId().equals(button.getId())) 
						{
							// Setting state can fire events, so the clicked button is skipped by
							// id to avoid a loop.
							item.setState(ToggleButton.UP);
						}	
					}
				}
			}
		}	
	}
	
	private int fNumberOfButtons = 0;
	private ArrayList fListeners;
	private ToggleButtonManager fManager;
	/**
	 * Insertion order is kept, which fixes the layout and tab order as buttons were added.
	 */
	private LinkedHashMap fButtons;
	private int fTotalSize = 0;
	private boolean fToggleResets = false;
	
	public ButtonBar(Composite aParent, int aStyle)
	{
		super(aParent, SWT.NONE);
		// A null layout means buttons are placed only by create().
		super.setLayout(null);

		fListeners = new ArrayList();
		fButtons = new LinkedHashMap();
		
		/**
		 * Mutually exclusive toggle buttons.
		 */
		if ((aStyle & SWT.RADIO) != 0)
		{
			fManager = new ToggleButtonManager();	
		}
		
		// toggle buttons can be reset by clicking them again
		if ((aStyle & 8) != 0)
		{
			fToggleResets = true;
		}
	}
	
	/**
	 * Create the button bar.  This method must be called in order for the bar to
	 * lay out properly.
	 */
	public void create()	{
		Rectangle r = super.getBounds();
		Iterator it = fButtons.entrySet().iterator();
		int width = 0;
		// Every entry is cast to IconButton, so create() assumes all buttons are IconButtons.
		Control[] tabOrder = new Control[fButtons.size()];
		int index = 0;
		while (it.hasNext())
		{
			IconButton button = (IconButton)((Map.Entry)it.next()).getValue();
			Point size = button.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			width = size.x;
			// x comes from the running total of widths added so far and shrinks by each button's
			// width.
			int x = r.width - fTotalSize;
			fTotalSize -= width;
			button.setBounds(x, 0, size.x, size.y);
			tabOrder[index] = button.fLabel;
			index++;
		}
		setTabList(tabOrder);
	}

	/**
	 * Sets the layout data of the ButtonBar itself.
	 * @see org.eclipse.swt.widgets.Control#setLayoutData(java.lang.Object)
	 */
	public void setLayoutData(Object aData)
	{
		if (this != null)
			super.setLayoutData(aData);
	}
	
	/**
	 * Add a ToggleButton to the bar.
	 * @param id The button id.
	 * @param up The up state image.
	 * @param down The down state image.
	 * @param toolTip The tooltip.
	 */
	public void addToggleButton(String id, Image up, Image down, String toolTip)
	{
		ToggleButton item = new ToggleButton(this, id, up, down, toolTip);
		item.addClickListener(this);
		item.setCanClickReset(fToggleResets);
		// A reused id replaces the map entry, but fTotalSize and the count still grow.
		fButtons.put(id, item);
		
		// A bar built without the RADIO style lets toggles act on their own.
		if (fManager != null)
			fManager.startListeningTo(item);
		
		fTotalSize += item.getBounds().width;
		fNumberOfButtons++;
	}

	/**
	 * Add a ToggleButton to the bar.
	 * @param id The button id.
	 * @param up The up state image.
	 * @param down The down state image.
	 * @param disabled The image to use when the button is disabled.
	 * @param toolTip The tooltip.
	 */
	public void addToggleButton(String id, Image up, Image down, Image disabled, String toolTip)
	{
		ToggleButton item = new ToggleButton(this, id, up, down, disabled, toolTip);
		item.addClickListener(this);
		item.setCanClickReset(fToggleResets);
		fButtons.put(id, item);
		
		if (fManager != null)
			fManager.startListeningTo(item);
		
		fTotalSize += item.getBounds().width;
		fNumberOfButtons++;
	}
	
	/**
	 * Add a simple icon button.
	 * @param id The button id.
	 * @param enabled The enabled-state image.
	 * @param disabled The disabled-state image.
	 * @param toolTip The tooltip.
	 */
	public void addIconButton(String id, Image enabled, Image disabled, String toolTip)
	{
		IconButton item = new IconButton(this, id, enabled, disabled, toolTip);
		item.addClickListener(this);
		fButtons.put(id, item);
		fTotalSize += item.getBounds().width;
		fNumberOfButtons++;
	}
		
	/**
	 * Set a button's enabled state.
	 * @param name The button's name.
	 * @param val The new state.
	 */
	public void setButtonEnabled(String name, boolean val)
	{
		// An unknown name is ignored.
		if (fButtons.containsKey(name))
		{
			((AbstractButton)fButtons.get(name)).setEnabled(val);
		}
	}
	
	/**
	 * Set a button's selected state.
	 * @param id The element to change.
	 * @param val The new state.
	 */
	public void setButtonSelected(String id, boolean val)
	{
		// Only toggle buttons can be selected; true maps to DOWN and false to UP.
		if (fButtons.containsKey(id))
		{
			Object item = fButtons.get(id);
			if (item instanceof ToggleButton)
			{
				((ToggleButton)item).setState(val ? ToggleButton.DOWN : ToggleButton.UP);
			}
		}
	}
	
	/**
	 * Query a button's enabled status.
	 * @param name The button's name.
	 * @return The button's enabled value, or false if no such button exists.
	 */
	public boolean getButtonEnabled(String name)
	{
		if (fButtons.containsKey(name))
		{
			return ((AbstractButton)fButtons.get(name)).getEnabled();
		}
		return false;
	}
	
	/**
	 * Set the value of all a button bar's enabled states.
	 * @param val The new enabled state.
	 */
	public void setBarEnabled(boolean val)
	{
		Iterator it = fButtons.entrySet().iterator();
		while (it.hasNext())
		{
			((AbstractButton)((Map.Entry)it.next()).getValue()).setEnabled(val);
		}
	}
	

	/**
	 * Add a listener to this button bar. 
	 */
	public void addClickListener(IClickListener aListener)
	{
		fListeners.add(aListener);	
	}
	
	/**
	 * Remove a listener from the button bar.
	 */
	public void removeClickListener(IClickListener aListener)
	{
		fListeners.remove(aListener);
	}

	/**
	 * Tell listeners that a button has been clicked.
	 * @param button The button on which the click occurred.
	 */
	public void clicked(AbstractButton button)
	{
		// A button click is passed on to the bar's listeners with the original button.
		Iterator it = fListeners.iterator();
		
		/**
		 * Relay the event.
		 */
		while (it.hasNext())
		{
			((IClickListener)it.next()).clicked(button);	
		}
	}
	
	/**
	 * Get the ids of the enabled buttons on this ButtonBar.
	 * @return An array of strings containing the ids of the enabled buttons.
	 */
	public String[] getValue()
	{
		// Buttons are returned in insertion order, and only enabled ones are included.
		Iterator it = fButtons.entrySet().iterator();
		ArrayList list = new ArrayList(fButtons.size());
		while (it.hasNext())
		{
			AbstractButton button = (AbstractButton)((Map.Entry)it.next()).getValue();
			if (button.getEnabled())
			{
				list.add(button.getId());
			}
		}
	
		list.trimToSize();
		
		String[] result = new String[list.size()];
		list.toArray(result);
		return result;
	}
	
	/**
	 * Dispose of the buttons.
	 */
	public void removeAll()
	{
		// Only the buttons are disposed; the map keeps its entries.
		Iterator it = fButtons.keySet().iterator();
		while (it.hasNext())
		{
			((AbstractButton)fButtons.get(it.next())).dispose();
		}
	}
	
	/**
	 * Set a toggle button's tooltip.
	 * @param button The button to change.
	 * @param value The new tooltip.
	 */
	public void setButtonToolTip(String button, String value)
	{
		if (fButtons.containsKey(button))
		{
			Object item = fButtons.get(button);
			if (item instanceof ToggleButton)
			{
				((IconButton)item).setToolTip(value);
			}
		}
	}
	
	/**
	 * Clean up the ButtonBar.
	 */
	public void dispose()
	{
		// Buttons are disposed before the composite so their resources go first.
		removeAll();
		super.dispose();	
	}

}
