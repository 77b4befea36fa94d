package com.adobe.flexbuilder.designview;

import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexbuilder.utils.osnative.NativeControl;
import com.adobe.flexide.embeddedplayer.ExternalPlayer;
import com.adobe.flexide.playerview.PlayerViewer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Control;

/**
 * Base of the commanders that talk to the design view running in the player: holds the player and
 * its viewer, and keeps the player's trust file up to date so that the design view may load the
 * SWFs it is given.
 */
public abstract class DesignViewCommander implements IDesignViewCommander
{
	/**
	 * Name of the file, in the player's trust directory, listing the paths the design view trusts.
	 */
	private static final String TRUST_FILE_NAME = "flexbuilder_designview.cfg"; //$NON-NLS-1$

	private ExternalPlayer myPlayer;

	private PlayerViewer myPlayerViewer;

	/**
	 * The player and its viewer are always set together. Until this is called, both getters return
	 * null.
	 */
	public void setPlayer(ExternalPlayer inPlayer, PlayerViewer inViewer)
	{
		myPlayer = inPlayer;
		myPlayerViewer = inViewer;
	}

	public ExternalPlayer getPlayer()
	{
		return myPlayer;
	}

	public PlayerViewer getPlayerViewer()
	{
		return myPlayerViewer;
	}

	public Control getPlayerControl()
	{
		// Returns null rather than throwing before setPlayer has been called.
		return myPlayerViewer == null ? null : myPlayerViewer.getPlayerControl();
	}

	/**
	 * Trusts the folder of the design view SWF, so that it may load local files.
	 */
	public static void updateTrustFileForDesignView(IPath inDesignViewSwfPath)
	{
		// Trusts the folder, not the file: /x/y/DesignView.swf becomes /x/y.
		updateTrustFile(inDesignViewSwfPath.removeLastSegments(1));
	}

	/**
	 * Adds the path to the trust file, unless it is listed already.
	 */
	public static synchronized void updateTrustFile(IPath inPath)
	{
		// The method is synchronized so that two callers cannot both miss the path and both append
		// it.
		String path = inPath.toOSString();
		File trustDir = new File(NativeControl.getFlashPlayerTrustDirectory());
		File trustFile = new File(trustDir, TRUST_FILE_NAME);
		try
		{
			// An existing file implies that its directory exists. Only a missing file may need the
			// directory created.
			if (trustFile.exists())
			{
				BufferedReader reader = new BufferedReader(new FileReader(trustFile));
				try
				{
					String line;
					while ((line = reader.readLine()) != null)
					{
						// Lines are trimmed, then compared exactly and case-sensitively. A path
						// differing only in case is added again.
						if (line.trim().equals(path))
							return;
					}
				}
				finally
				{
					reader.close();
				}
			}
			else if (!trustDir.isDirectory() && !trustDir.mkdirs())
			{
				// Without a directory nothing is written, and the caller is not told.
				GlobalLog.log("Cannot create the player trust directory " + trustDir); //$NON-NLS-1$
				return;
			}

			// Append mode keeps the entries already listed.
			Writer writer = new FileWriter(trustFile, true);
			try
			{
				writer.write(path);
				// The platform line separator is used, so that line-by-line reading above finds
				// the entry next time.
				writer.write(System.getProperty("line.separator")); //$NON-NLS-1$
			}
			finally
			{
				writer.close();
			}
		}
		catch (IOException e)
		{
			// Failures are only logged, and the caller cannot tell whether the path was added.
			GlobalLog.log("Cannot update the player trust file " + trustFile, e); //$NON-NLS-1$
		}
	}
}
