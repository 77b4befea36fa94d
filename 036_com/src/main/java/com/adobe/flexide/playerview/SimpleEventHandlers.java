package com.adobe.flexide.playerview;

import com.adobe.flexide.embeddedplayer.ExternalPlayer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Handles the simple events of the player control on behalf of the player: the player gets the
 * focus when the control is clicked, and is destroyed with the control.
 */
public class SimpleEventHandlers
{
	private Control myControl;
	private ExternalPlayer myPlayer;

	public SimpleEventHandlers(Control inPlayerControl, ExternalPlayer inPlayer)
	{
		myControl = inPlayerControl;
		myPlayer = inPlayer;
	}

	public void addAllHandlers()
	{
		myControl.addListener(SWT.MouseDown, new Listener()
		{
			public void handleEvent(Event e)
			{
				// Focus is requested only when the control does not already have it.
				if (!myControl.isFocusControl())
					myControl.setFocus();
			}
		});
		myControl.addListener(SWT.Dispose, new Listener()
		{
			public void handleEvent(Event e)
			{
				// The player is destroyed only while its stage view id is nonzero. Clearing the
				// field makes a repeated dispose event do nothing.
				if (myPlayer != null && myPlayer.getStageViewID() != 0)
					myPlayer.destroy();
				myPlayer = null;
			}
		});
	}
}
