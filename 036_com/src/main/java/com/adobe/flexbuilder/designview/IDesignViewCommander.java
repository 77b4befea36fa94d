package com.adobe.flexbuilder.designview;

import com.adobe.flexide.embeddedplayer.ExternalPlayer;
import com.adobe.flexide.playerview.PlayerViewer;

import java.net.URL;

import org.eclipse.swt.widgets.Control;
import org.osgi.framework.Version;

/**
 * Interface for communication between Java and ActionScript
 * 
 */
public interface IDesignViewCommander
{
	/**
	 * Booleans cross to the player as these strings.
	 */
	public final static String PlayerStringTRUE = "true";
	public final static String PlayerStringFALSE = "false";
	public final static String EMPTY_STRING = "";
	
	public URL getDesignViewSwfURL( Version inFlexSDKVersion);

	
	// These set up the viewer-player connection
	public void setPlayer( ExternalPlayer inPlayer, PlayerViewer inViewer);
	public ExternalPlayer getPlayer(); // get the ExternalPlayer for EditorPart
	public Control getPlayerControl();
	public PlayerViewer getPlayerViewer(); // get the player viewer for BreakdanceLayer
	
	/**
	 * Zoom and mode values are plain integers whose meaning is defined on the player side.
	 */
	public void zoomIn( int inZoom);
	public void setMode( int inEditMode);
	/**
	 * DesignViewPart uses 24 while its shell is active and visible, and 1 when no shell of the
	 * display is active.
	 */
	public void setFrameRate( double inFrameRate);
	
	/**
	 * Called by DesignViewPart to tell design view the view bounds changed
	 * @param inScrollX
	 * @param inScrollY
	 * @param inClientWidth
	 * @param inClientHeight
	 */
	public void hostViewBoundsChanged(int inScrollX, int inScrollY, int inClientWidth, int inClientHeight);
	
	/**
	 * Called when item is double clicked
	 * @param inRow 
	 * @param inCol
	 */
	public void handleDoubleClick( int inRow, int inCol);
	
	/**
	 * Loads the style declarations at the given URL
	 * @param inCssURL
	 */
	public void loadStyleDeclarations( String inCssURL);
	
	/**
	 * Unloads the style declarations at the given URL
	 * @param inCssURL
	 */
	public void unloadStyleDeclarations( String inCssURL);
}
