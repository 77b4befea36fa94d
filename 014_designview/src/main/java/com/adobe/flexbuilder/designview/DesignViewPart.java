package com.adobe.flexbuilder.designview;

import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.designitems.debug.DesignViewDebug;
import com.adobe.flexide.designitems.utils.FloatPoint;
import com.adobe.flexide.embeddedplayer.ExternalPlayer;
import com.adobe.flexide.playerview.IPlayerListener;
import com.adobe.flexide.playerview.PlayerListenerHost;
import com.adobe.flexide.playerview.PlayerViewer;
import com.adobe.flexide.playerview.SimpleEventHandlers;

import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Version;

/**
 * Hosts a player viewer inside a scrolling composite and relays scroll, resize, focus and
 * shell-activation changes to the design view commander. The player pieces exist only after
 * loadDesignViewSwf succeeds in reaching createPlayerCanvas.
 */
public abstract class DesignViewPart
  {
  protected ScrolledComposite myScroller;

  private DesignShellListener myShellListener;

  private PlayerListenerHost myPlayerListenerHost;

  private ExternalPlayer myExternalPlayer;

  private PlayerViewer myPlayerViewer;

  private static final int scroll_Increment = 8;

  private static final int top_bottom_margin = 44;

  private static final int right_left_margin = 44;

  protected Version myFlexSDKVersion;

  abstract public IDesignViewCommander getDesignViewCommander();

  /*
   * Constructors.
   */

  public DesignViewPart( Composite inContainer, int inSWTStyle )
    {
    // Both scroll bars are requested here because setUpScroller and hostViewBoundsChanged call
    // getHorizontalBar and getVerticalBar and use the results without a null check.
    myScroller = new ScrolledComposite( inContainer, inSWTStyle
                                                     | SWT.H_SCROLL
                                                     | SWT.V_SCROLL | SWT.CLIP_CHILDREN );
    myScroller.setData( "name", "DVPlayerWidget" );
    } // end constructor

  /**
   * Disposes the viewer before the scroller. The scroller's dispose listener then releases the
   * shell listener, so no shell events reach a viewer that is gone.
   */
  public void dispose()
    {
    if ( myPlayerViewer != null )
      {
      myPlayerViewer.dispose();
      myPlayerViewer = null;
      }

    if ( myScroller != null )
      {
      myScroller.dispose();
      myScroller = null;
      }
    } // end dispose

  /**
   * Needs myPlayerViewer to be set already, so it must run only after the viewer is created in
   * createPlayerCanvas.
   */
  protected void addEventHandlers()
    {
    SimpleEventHandlers aEventHandlers = new SimpleEventHandlers( this.getPlayerControl(),
                                                                  this.myPlayerViewer.getExternalPlayer() );
    aEventHandlers.addAllHandlers();

    // Set up a Shell listener so we can track when the
    // Shell isn't the activeShell and rather than run
    // as fast as we can while that's the case we should
    // probably run a bit slower to keep from beating the
    // user up.
    myShellListener = new DesignShellListener( this.getPlayerControl().getShell() );

    // Release the shell listener when the scroller goes away
    myScroller.addDisposeListener( new DisposeListener()
      {
      public void widgetDisposed( DisposeEvent e )
        {
        if ( myShellListener != null )
          {
          myShellListener.dispose();
          myShellListener = null;
          }
        } // end widgetDisposed
      } ); // end anonymous function

    } // end addEventHandlers

  public Control getPlayerControl()
    {
    if ( myPlayerViewer == null )
      {
      return null;
      }

    return myPlayerViewer.getPlayerControl();
    } // end getPlayerControl

  public PlayerListenerHost getPlayerListenerHost()
    {
    return myPlayerListenerHost;
    } // end getPlayerListenerHost

  public ExternalPlayer getExternalPlayer()
    {
    return myExternalPlayer;
    } // end getExternalPlayer

  public PlayerViewer getPlayerViewer()
    {
    return myPlayerViewer;
    } // end getPlayerViewer

  /*
   * Protected methods.
   */

  abstract protected Plugin getActivator();

  protected URL getDesignViewSwfURL()
    {
    return getDesignViewCommander().getDesignViewSwfURL();
    } // end getDesignViewSwfURL

  private int getPlayerOptions()
    {
    // Player option flags: base option plus optional debugging and trace bits
    int aPlayerOptions = 1;

    if ( DesignViewDebug.option_EnableActionScriptDebugging )
      {
      aPlayerOptions += 256;
      }

    if ( DesignViewDebug.option_EnablePlayerTrace )
      {
      aPlayerOptions += 4096;
      }

    return aPlayerOptions;
    } // end getPlayerOptions

  /**
   * The order matters: the commander and the event handlers both read the viewer and external
   * player assigned just above them.
   */
  private void createPlayerCanvas()
    {
    myPlayerListenerHost = new PlayerListenerHost();
    myPlayerViewer = new PlayerViewer( myPlayerListenerHost,
                                       getPlayerOptions(), this.myScroller,
                                       0 );
    myExternalPlayer = myPlayerViewer.getExternalPlayer();

    // Allow the design view to be able to zoom and
    // such things through the commander
    getDesignViewCommander().setPlayer( getExternalPlayer(),
                                        getPlayerViewer() );

    addEventHandlers();
    } // end createPlayerCanvas

  public void addDesignListener( IPlayerListener inListener )
    {
    if ( myPlayerListenerHost != null )
      {
      myPlayerListenerHost.addPlayerListener( inListener );
      }
    } // end addDesignListener

  public void removeDesignListener( IPlayerListener inListener )
    {
    if ( myPlayerListenerHost != null )
      {
      myPlayerListenerHost.removePlayerListener( inListener );
      }
    } // end removeDesignListener

  /**
   * Returns false without building the canvas when no URL is found, so the player getters stay
   * null afterward.
   */
  protected boolean loadDesignViewSwf()
    {
    URL aMovieURL = getDesignViewSwfURL();

    if ( aMovieURL == null )
      {
      GlobalLog.log( "Could not find Design View SWF" );
      return false;
      }

    Path aMoviePath = new Path( aMovieURL.getFile() );

    // Before we go off and try to load the Design View SWF, make
    // sure it's trusted
    DesignViewCommander.updateTrustFileForDesignView( aMoviePath );

    // The canvas, scroller and first bounds report must be in place before loadMovie, because
    // hostViewBoundsChanged needs the player control to be the scroller's content.
    createPlayerCanvas();
    setUpScroller();
    hostViewBoundsChanged();

    // The player's loadMovie needs the directory
    IPath aFolderPath = aMoviePath.removeLastSegments( 1 );

    // Passes the folder path, not the file. For example, /a/b/dv.swf becomes /a/b.
    return myPlayerViewer.loadMovie( aFolderPath.toOSString() );
    } // end loadDesignViewSwf

  public abstract void libraryPathSwfsLoaded();

  public abstract void embeddedAssetsSwfLoaded();

  public abstract void librarySwfLoadFailed( String swfName,
                                             String reason );

  /**
   * Expand mode makes the player fill the client area whenever the area is larger than the
   * content's minimum size.
   */
  private void setUpScroller()
    {
    // Configure the scroller
    myScroller.setContent( getPlayerControl() );
    myScroller.setExpandHorizontal( true );
    myScroller.setExpandVertical( true );
    myScroller.getHorizontalBar().setIncrement( scroll_Increment );
    myScroller.getVerticalBar().setIncrement( scroll_Increment );

    // Add a size event handler
    myScroller.addControlListener( new ControlAdapter()
      {
      public void controlResized( ControlEvent e )
        {
        // Each resize recomputes the page increments and reports the new bounds to the commander.
        hostViewBoundsChanged();
        }
      } ); // end controlResized

    } // end setUpScroller

  public void setFocus()
    {
    if ( getPlayerControl() != null )
      {
      getPlayerControl().setFocus();
      }
    } // end setFocus

  public void hostViewBoundsChanged()
    {
    Rectangle hostBounds = myScroller.getClientArea();
    Point hostScrollPosition = myScroller.getOrigin();

    // A page step is one screen less one line step, so some content stays visible across the jump.
    // For a 400 px wide area the page increment is 392.
    myScroller.getHorizontalBar().setPageIncrement( hostBounds.width
                                                    - scroll_Increment );
    myScroller.getVerticalBar().setPageIncrement( hostBounds.height
                                                  - scroll_Increment );

    getDesignViewCommander().hostViewBoundsChanged( hostScrollPosition.x,
                                                    hostScrollPosition.y,
                                                    hostBounds.width,
                                                    hostBounds.height );
    } // end hostViewBoundsChanged

  /**
   * The deltas come in as decimal strings and are rounded, so "2.5" scrolls 3. The returned "x,y"
   * is read back from the scroller after the move, so it reflects any clamping the scroller
   * applies. A string that is not a number throws NumberFormatException.
   */
  public String autoScroll( String inDeltaX,
                            String inDeltaY )
    {
    int aDeltaX = Math.round( Float.parseFloat( inDeltaX ) );
    int aDeltaY = Math.round( Float.parseFloat( inDeltaY ) );

    Point anOrigin = myScroller.getOrigin();
    myScroller.setOrigin( anOrigin.x + aDeltaX, anOrigin.y + aDeltaY );

    anOrigin = myScroller.getOrigin();
    return anOrigin.x + "," + anOrigin.y;
    } // end autoScroll

  public void centerXY( int inX,
                        int inY )
    {
    if ( this.myScroller.isDisposed() )
      {
      return;
      }

    Rectangle aClientBounds = getClientBounds();

    // This is x + width/2 written with a single division. For x=100 and width=301 it gives
    // (200+301)/2 = 250.
    int aClientCenterX = (2 * aClientBounds.x + aClientBounds.width) / 2;
    int aClientCenterY = (2 * aClientBounds.y + aClientBounds.height) / 2;

    // Scrolls by the distance from the visible center to the target, which puts (inX, inY) at the
    // center of the view.
    autoScroll( Integer.toString( inX - aClientCenterX ),
                Integer.toString( inY - aClientCenterY ) );
    } // end centerXY

  /**
   * Returns the client area size, with its position replaced by the scroll origin. This describes
   * the visible region in content coordinates.
   */
  public Rectangle getClientBounds()
    {
    Rectangle aClientBounds = this.myScroller.getClientArea();
    Point anOrigin = this.myScroller.getOrigin();
    aClientBounds.x = anOrigin.x;
    aClientBounds.y = anOrigin.y;
    return aClientBounds;
    } // end getClientBounds

  public Point getViewOrigin()
    {
    return this.myScroller.getOrigin();
    } // end getViewOrigin

  public FloatPoint getAvailableViewSize()
    {
    Rectangle aPlayerSize = this.myScroller.getClientArea();

    // Subtracts a fixed margin of 44 on each axis. A client area narrower than 44 gives a negative
    // width.
    return new FloatPoint( aPlayerSize.width - right_left_margin,
                           aPlayerSize.height - top_bottom_margin );
    } // end getAvailableViewSize

  /**
   * Lowers the player frame rate when the application has no active shell, and restores it when a
   * shell is activated.
   */
  private class DesignShellListener implements ShellListener
    {
    private Shell myShell;

    public DesignShellListener( Shell inShell )
      {
      myShell = inShell;
      myShell.addShellListener( this );
      } // end constructor

    public void dispose()
      {
      if ( myShell != null )
        {
        myShell.removeShellListener( this );
        myShell = null;
        }
      } // end dispose

    public void shellActivated( final ShellEvent inEvent )
      {
      // Events should stop once the scroller is disposed, because its dispose listener detaches
      // this listener. Reaching this point means that ordering was broken.
      if ( getPlayerControl().isDisposed() )
        {
        assert false;
        return;
        }

      // We only care about this window becoming active if
      // the Design View is visible. The Design View Part
      // could be hidden if the user has decided to look at
      // the editor and hide the view, for example.
      if ( getPlayerControl().isVisible() )
        {
        getDesignViewCommander().setFrameRate( 24.0 );
        } // end if the view is visible
      } // end shellActivated

    public void shellDeactivated( final ShellEvent inEvent )
      {
      if ( getPlayerControl().isDisposed() )
        {
        assert false;
        return;
        }

      // We only care about this window becoming deactive if the
      // Design View is visible. The Design View Part could be hidden
      // if the user has decided to look at the editor and hide the view,
      // for example.
      if ( getPlayerControl().isVisible() )
        {
        // Active shell state could switch to null if we let focus switch to
        // another program.
        Display aDisplay = getPlayerControl().getDisplay();
        Shell anActiveShell = aDisplay.getActiveShell();

        // Throttles only when focus has left this display entirely. Switching to another of this
        // display's shells keeps the full rate.
        if ( anActiveShell == null )
          {
          getDesignViewCommander().setFrameRate( 1.0 );
          } // end if none of our shells is active
        } // end if the view is visible

      } // end shellDeactivated

    public void shellClosed( ShellEvent e )
      {
      } // end shellClosed

    public void shellDeiconified( ShellEvent e )
      {
      } // end shellDeiconified

    public void shellIconified( ShellEvent e )
      {
      } // end shellIconified

    } // end class DesignShellListener

  } // end DesignViewPart
