/*
 * Keeps one application-wide current mode and its data, and notifies registered listeners when a
 * mode is entered, exited or cancelled. Entering a mode while another is active first cancels the
 * old one, so listeners see the cancel before the enter. Exit and cancel notify listeners first
 * and then reset to MODE_NONE with null data.
 */
package com.adobe.flexbuilder.mxml.editor.modes;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Manage the current mode
 */
public class ModeManager
{

	public final static int MODE_NONE = -1;
	public final static int MODE_DRAW_COMPONENT = 1;
	public final static int MODE_DRAG_COMPONENT = 2;
	public final static int MODE_DRAG_SERVICE = 3;

	private static ModeManager instance = new ModeManager();

	public static ModeManager getInstance()
	{
		return instance;
	}

	private ArrayList<IModeChangeListener> listeners = new ArrayList<IModeChangeListener>();

	private int currentMode = MODE_NONE;
	private IModeData currentModeData = null;

	public void addListener(IModeChangeListener listener)
	{
		// Duplicates are ignored, so each listener is notified once per event.
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	public void removeListener(IModeChangeListener listener)
	{
		listeners.remove(listener);
	}

	public void enterMode(int mode, IModeData modeEntryData)
	{
		if (currentMode != MODE_NONE)
		{
			// Cancel the previous mode
			cancelMode();
		}

		currentMode = mode;
		currentModeData = modeEntryData;

		// Listeners run after the state is updated, so getMode inside notifyEnterMode already
		// returns the new mode.
		for (Iterator<IModeChangeListener> iterator = listeners.iterator(); iterator.hasNext();)
		{
			IModeChangeListener listener = iterator.next();
			listener.notifyEnterMode(mode, modeEntryData);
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

	public void exitMode(int mode, IModeData modeExitData)
	{
		// An exit for a mode that is not current, for example one already replaced by enterMode,
		// does nothing.
		if (mode == currentMode)
		{
			for (Iterator<IModeChangeListener> iterator = listeners.iterator(); iterator.hasNext();)
			{
				IModeChangeListener listener = iterator.next();
				listener.notifyExitMode(mode, modeExitData);
			}
			currentMode = MODE_NONE;
			currentModeData = null;
		}
	}

	public void cancelMode()
	{
		if (currentMode != MODE_NONE)
		{
			for (Iterator<IModeChangeListener> iterator = listeners.iterator(); iterator.hasNext();)
			{
				IModeChangeListener listener = iterator.next();
				listener.notifyCancelMode(currentMode);
			}
			currentMode = MODE_NONE;
			currentModeData = null;
		}
	}
}
