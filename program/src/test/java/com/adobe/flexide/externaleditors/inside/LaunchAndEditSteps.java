package com.adobe.flexide.externaleditors.inside;

import com.adobe.flexide.externaleditors.ExternalEditorsPlugin;
import com.adobe.flexide.externaleditors.FlashDocumentException;
import com.adobe.flexide.externaleditors.FlashLaunchAndEdit;
import com.adobe.flexide.externaleditors.Messages;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands documents to the animation authoring tool inside the running program (see
 * com.adobe.flexbuilder.ui.InProgram); plain values back.
 */
public final class LaunchAndEditSteps
{
	/**
	 * Only static steps are offered, so the class is never instantiated.
	 */
	private LaunchAndEditSteps()
	{
	}

	/** "reached", or the message of the check that the tool can be reached; then the "not installed" text. */
	public static List<String> reachTheTool()
	{
		List<String> seen = new ArrayList<String>();
		try
		{
			// When the tool cannot be reached this throws FlashDocumentException, and its message
			// is recorded in place of "reached".
			FlashLaunchAndEdit.getInstance().checkBridgeTalkInitedAndCorrectFlashVersionInstalled();
			seen.add("reached"); //$NON-NLS-1$
		}
		catch (FlashDocumentException e)
		{
			seen.add(e.getMessage());
		}
		// The "not installed" text is always appended last, so a caller can compare the caught
		// message with it.
		seen.add(Messages.getString("BridgeTalk.error.appNotInstalled")); //$NON-NLS-1$
		return seen;
	}

	/** The answers the listener of the document heard among the messages (app, message, app, message...). */
	public static List<String> answers(String document, String... messages)
	{
		List<String> heard = new ArrayList<String>();
		FlashLaunchAndEdit launcher = FlashLaunchAndEdit.getInstance();
		launcher.registerFlashListener(document, (code, fla, cls, mxml) -> heard.add(code + " " + fla + " " + cls)); //$NON-NLS-1$ //$NON-NLS-2$
		// Messages come in pairs of app and message; an odd count makes messages[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < messages.length; i += 2)
			launcher.handleBridgeTalkMessage(messages[i], messages[i + 1]);
		return heard;
	}

	/** The path of the URI of each address (or "null"), then the fixed form of the last one. */
	public static List<String> uris(String... addresses)
	{
		List<String> seen = new ArrayList<String>();
		for (String address : addresses)
		{
			URI uri = FlashLaunchAndEdit.getInstance().getURIForURLString(address);
			seen.add(uri == null ? "null" : uri.getPath()); //$NON-NLS-1$
		}
		// Needs at least one address: with none, addresses.length - 1 is -1 and the lookup throws.
		seen.add(ExternalEditorsPlugin.fixURI(addresses[addresses.length - 1]));
		return seen;
	}
}
