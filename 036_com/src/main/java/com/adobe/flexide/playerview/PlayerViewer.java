package com.adobe.flexide.playerview;

import com.adobe.flexbuilder.utils.osnative.NativeControl;
import com.adobe.flexbuilder.utils.osnative.PlayerControl;
import com.adobe.flexide.embeddedplayer.DesignPlayerStandIn;
import com.adobe.flexide.embeddedplayer.ExternalPlayer;

import java.io.File;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Hosts a player in an SWT control: creates the control and the ExternalPlayer that draws into it
 * and routes the SWF's calls to the given PlayerListenerHost.
 * <p>
 * The player itself is not available here: the ExternalPlayer is the design-view stand-in
 * (DesignPlayerStandIn), which draws nothing.
 */
public class PlayerViewer
{
	private PlayerControl myControl;
	private ExternalPlayer myExternalPlayer;

	public PlayerViewer(PlayerListenerHost inHost, int inPlayerOptions, Composite inParent, int inStyle)
	{
		myControl = PlayerControl.create(inParent, inStyle, 0);
		myExternalPlayer = new DesignPlayerStandIn(NativeControl.getOSHandle(myControl), inHost, inPlayerOptions);
		// The player must exist before registering, because the stage view id comes from it.
		myControl.register(myExternalPlayer.getStageViewID(), myControl);
	}

	public ExternalPlayer getExternalPlayer()
	{
		return myExternalPlayer;
	}

	public Control getPlayerControl()
	{
		return myControl;
	}

	/**
	 * Loads the SWF of the given folder (or file) into the player. Returns false when it is not
	 * there or the player refuses it.
	 */
	public boolean loadMovie(String inMoviePath)
	{
		// Returns false after dispose, or for a missing path, without calling the player.
		if (myExternalPlayer == null || !new File(inMoviePath).exists())
			return false;
		// The player reports success as 0.
		return myExternalPlayer.loadMovie(inMoviePath) == 0;
	}

	public void focusStage()
	{
		if (myControl != null && !myControl.isDisposed())
			myControl.focusStage();
	}

	public void focusKeyboard()
	{
		if (myControl != null && !myControl.isDisposed())
			myControl.focusKeyboard();
	}

	public void focusAPE()
	{
		if (myControl != null && !myControl.isDisposed())
			myControl.focusAPE();
	}

	/**
	 * The stage view is unregistered while the control is still alive, then the player is
	 * destroyed, then the control is disposed. Clearing the fields makes a second call do nothing.
	 */
	public void dispose()
	{
		if (myExternalPlayer != null)
		{
			if (myControl != null && !myControl.isDisposed())
				myControl.unregister(myExternalPlayer.getStageViewID());
			myExternalPlayer.destroy();
			myExternalPlayer = null;
		}
		if (myControl != null)
		{
			if (!myControl.isDisposed())
				myControl.dispose();
			myControl = null;
		}
	}
}
