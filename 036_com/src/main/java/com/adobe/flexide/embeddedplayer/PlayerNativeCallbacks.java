package com.adobe.flexide.embeddedplayer;

public class PlayerNativeCallbacks
{
	public static final void PlayerTrace(long inInstanceID, String inMessage)
	{
		// A callback for an unregistered or removed instance finds no host and is ignored.
		IPlayerHost playerHost = OWL.getPlayerHost(inInstanceID);
		
		if (playerHost != null)
		{
			playerHost.trace(inMessage);
		}
	}

	public static final String CallJavaFunction(long inInstanceID, String inRequest)
	{
		IPlayerHost playerHost = OWL.getPlayerHost(inInstanceID);
		// Returns null to the native side when no host is registered.
		return playerHost == null ? null : playerHost.callFunction(inRequest);
	}

	public static final void HandleResizeRequest(long inInstanceID, int inNewHeight, int inNewWidth)
	{
		IPlayerHost playerHost = OWL.getPlayerHost(inInstanceID);
		
		if (playerHost != null)
		{
			// Arguments are passed in the order received, height first, into a parameter declared
			// as width.
			playerHost.resizeRequest(inInstanceID, inNewHeight, inNewWidth);
		}
	}

    // Windows message ids
    private static final int WM_DESTROY = 0x0002;
    private static final int WM_NCDESTROY = 0x0082;

	// Forwards native window events to the player host so it can
	// look at them; the events themselves are not altered here.
	public static final int HandleWindowsEvent(long inInstanceID, int inMsg, int inWParam, int inLParam)
	{
		switch (inMsg)
		{
			// On Destroy or NCDestroy, we cannot do anything useful here
			// because the player has been destroyed, so these are ignored.
			case WM_DESTROY:
			// These are never forwarded, because the player is already being torn down.
			case WM_NCDESTROY:
				break;
	
			default:
				IPlayerHost playerHost = OWL.getPlayerHost(inInstanceID);
		
				if (playerHost != null)
				{
					return playerHost.handleWindowsEvent(inInstanceID, inMsg, inWParam, inLParam);
				}
		}
		// Default result for ignored messages and for instances with no registered host.
		return 0;
	}
}
