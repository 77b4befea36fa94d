package com.adobe.flexbuilder.designview;

import com.adobe.flexide.embeddedplayer.ExternalPlayer;
import com.adobe.flexide.playerview.PlayerCaller;

/**
 * Makes the calls of the version 3 design view SWF. Every argument is sent as a string, and every
 * result comes back as plain text ("" for no result).
 */
public class DesignView3PlayerCaller implements IDesignView3Commander
{
	private ExternalPlayer myPlayer;

	public DesignView3PlayerCaller(ExternalPlayer inPlayer)
	{
		myPlayer = inPlayer;
	}

	/**
	 * inParams may be null for a call without arguments.
	 */
	public String callPlayerFunction(String inFunctionName, String[] inParams)
	{
		StringBuilder invocation = PlayerCaller.createInvocation(inFunctionName);
		// A null array sends a call with no arguments.
		if (inParams != null)
		{
			for (String param : inParams)
			{
				// Every argument is appended as a string, whatever its type on the caller's side.
				PlayerCaller.appendStringParam(invocation, param);
			}
		}
		PlayerCaller.finishInvocation(invocation);
		// The reply is passed through stripXML before it is returned.
		return PlayerCaller.stripXML(myPlayer.callFunction2(invocation.toString()));
	}

	public void zoomIn(int inZoom)
	{
		// Numbers travel as text, so the SWF must parse them back.
		callPlayerFunction("zoomIn", new String[] { String.valueOf(inZoom) }); //$NON-NLS-1$
	}

	public void setMode(int inEditMode)
	{
		callPlayerFunction("setMode", new String[] { String.valueOf(inEditMode) }); //$NON-NLS-1$
	}

	public void setFrameRate(double inFrameRate)
	{
		// String.valueOf on a double always has a decimal part: 24 is sent as "24.0".
		callPlayerFunction("setFrameRate", new String[] { String.valueOf(inFrameRate) }); //$NON-NLS-1$
	}

	public void hostViewBoundsChanged(int inScrollX, int inScrollY, int inClientWidth, int inClientHeight)
	{
		callPlayerFunction("hostViewBoundsChanged", new String[] { String.valueOf(inScrollX), //$NON-NLS-1$
			String.valueOf(inScrollY), String.valueOf(inClientWidth), String.valueOf(inClientHeight) });
	}

	public void handleDoubleClick(int inX, int inY)
	{
		callPlayerFunction("handleDoubleClick", new String[] { String.valueOf(inX), String.valueOf(inY) }); //$NON-NLS-1$
	}

	public String loadSwf(String inFilePath)
	{
		// The path is sent unchanged, and the player's reply is returned to the caller.
		return callPlayerFunction("loadSwf", new String[] { inFilePath }); //$NON-NLS-1$
	}
}
