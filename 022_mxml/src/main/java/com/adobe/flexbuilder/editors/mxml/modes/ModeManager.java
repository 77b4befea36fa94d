package com.adobe.flexbuilder.editors.mxml.modes;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Tracks the current editing mode and notifies registered listeners
 * when a mode is entered, exited or canceled.
 */
public class ModeManager
{
	/**
	 * Mode ids are plain ints; only MODE_NONE means no active mode, and the other two values are
	 * what callers pass.
	 */
	public static final int MODE_NONE = -1;
	
	public static final int MODE_DRAW_COMPONENT = 1;
	public static final int MODE_DRAG_COMPONENT = 2;
	
	private static ModeManager instance = new ModeManager();
	public static ModeManager getInstance()
	{
		return instance;
	}
	
	
	/**
	 * Holds IModeChangeListener objects; addListener keeps each listener at most once.
	 */
	private ArrayList listeners = new ArrayList();
	
	private int currentMode = MODE_NONE;
	private IModeData currentModeData = null;
	
	
	
	
	/**
	 * Registers a listener to receive notification of mode events.
	 * 
	 * @param l
	 */
	public void addListener(IModeChangeListener l)
	{
		if (listeners.contains(l) == false)
		{
			listeners.add(l);
		}
	}
	
	public void removeListener(IModeChangeListener l)
	{
		listeners.remove(l);
	}
	
	/**
	 * tell others that this mode is entered
	 * @param mode
	 */
	public void enterMode(int mode, IModeData data)
	{
		// Only one mode can be active, so an active one is canceled first and its listeners get
		// notifyCancelMode before notifyEnterMode for the new one.
		if (currentMode != MODE_NONE)
		{
			// XXX if cancelMode isn't picked up by some modelistener, the old plan is lost!
			cancelMode();
		}
		
		// State is set before listeners are notified, so a listener calling getMode or getModeData
		// sees the new mode.
		currentMode = mode;
		currentModeData = data;
		
		for (Iterator iter = listeners.iterator(); iter.hasNext();)
		{
			IModeChangeListener l = (IModeChangeListener) iter.next();
			l.notifyEnterMode(mode, data);
		}
	}
	
	public IModeData getModeData()
	{
		return currentModeData;
	}
	
	public int getMode()
	{
		return currentMode;
	}
	
	/**
	 * tell others that this mode is exited
	 * @param mode
	 */
	public void exitMode(int mode, IModeData data)
	{
		// An exit for a mode other than the current one is ignored entirely, so no listener is
		// told and the state stays.
		if (mode == currentMode)
		{
			for (Iterator iter = listeners.iterator(); iter.hasNext();)
			{
				IModeChangeListener l = (IModeChangeListener) iter.next();
				l.notifyExitMode(mode, data);
			}
			
			// move to no mode
			currentMode = MODE_NONE;
			currentModeData = null;
		}
	}

	/**
	 * tell others that this mode is canceled
	 */
	public void cancelMode()
	{
		// Calling this with no active mode does nothing and notifies no one.
		if (currentMode != MODE_NONE)
		{
			for (Iterator iter = listeners.iterator(); iter.hasNext();)
			{
				IModeChangeListener l = (IModeChangeListener) iter.next();
				l.notifyCancelMode(currentMode);
			}
			
			// move to no mode
			currentMode = MODE_NONE;
	        currentModeData = null;
		}
	}
}
