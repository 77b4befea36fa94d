/*
 * Drives the embedded design-view player for DesignViewPart, which fetches the SWF location, hands
 * over the player once it is created, and forwards scroll position, view size and frame-rate
 * changes.
 */
package com.adobe.flexbuilder.designview;

import com.adobe.flexide.embeddedplayer.ExternalPlayer;
import com.adobe.flexide.playerview.PlayerViewer;

import java.net.URL;

import org.eclipse.swt.widgets.Control;

public interface IDesignViewCommander
  {
  public final static String PlayerStringTRUE = "true";
  public final static String PlayerStringFALSE = "false";
  public final static String EMPTY_STRING = "";

  URL getDesignViewSwfURL();

  /**
   * DesignViewPart calls this right after creating the player, before adding event handlers.
   */
  void setPlayer( ExternalPlayer inPlayer,
                  PlayerViewer inPlayerViewer );

  ExternalPlayer getPlayer();

  Control getPlayerControl();

  PlayerViewer getPlayerViewer();

  void zoomIn( final int inZoomPercent );

  void setMode( int inDesignViewMode );

  /**
   * DesignViewPart passes 24.0 when its shell activates and 1.0 when no shell is active.
   */
  void setFrameRate( double inFrameRate );

  /**
   * Receives the scroller origin and client-area size after loading and on each resize.
   */
  void hostViewBoundsChanged( int inHostScrollX,
                              int inHostScrollY,
                              int inHostWidth,
                              int inHostHeight );

  void handleDoubleClick( final int inMouseX,
                          final int inMouseY );

  void loadStyleDeclarations( String inStyleName );

  void unloadStyleDeclarations( String inStyleName );

  } // end IDesignViewCommander
