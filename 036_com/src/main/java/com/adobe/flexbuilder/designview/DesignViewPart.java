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
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Version;

/**
 * Part of the Design View Panel: hosts the player control that loads the design view swf inside a scrolled composite.
 * Other parts of View implement child classes of this class.
 */
public abstract class DesignViewPart
{
	protected ScrolledComposite myScroller;
	private DesignShellListener myShellListener;
	private PlayerListenerHost myPlayerListenerHost;
	private ExternalPlayer myExternalPlayer;
	private PlayerViewer myPlayerViewer;
	
	/**
	 * Smallest scroll increment in pixels
	 */
	private static final int scroll_Increment = 8;
	
	/**
	 * Pixel margin for top/bottom of design view
	 */
	private static final int top_bottom_margin = 44;
	
	/**
	 * Pixel margin for right/left of design view
	 */
	private static final int right_left_margin = 44;
	
	/**
	 * Version of flex SDK (used to pick the design view swf)
	 * Used in child classes
	 */
	protected Version myFlexSDKVersion;
	
	public abstract IDesignViewCommander getDesignViewCommander();
	
	/**
	 *  The constructor
	 */
	public DesignViewPart(Composite inContainer, int inSWTStyle)
	{
		// The extra style bit 0x1000 is passed through unnamed alongside the scroll bars.
		myScroller = new ScrolledComposite( inContainer, inSWTStyle |  
															SWT.H_SCROLL |
															SWT.V_SCROLL |
															0x1000);	
		myScroller.setData("name", "DVPlayerWidget");
	}
	
	/**
	 * Dispose of player viewer and scroll bar
	 */
	public void dispose()
	{
		// The player viewer is disposed before the scroller that parents it, and each field is
		// nulled so a second call does nothing.
		if (myPlayerViewer != null)
		{
			myPlayerViewer.dispose();
			myPlayerViewer = null;
		}
		
		if (myScroller != null)
		{
			myScroller.dispose();
			myScroller = null;
		}
	
	}

	/**
	 * Call this once Player has been created
	 */
	protected void addEventHandlers()
	{
	    // Hook up an Object to handle simple events from the application.
	    (new SimpleEventHandlers(getPlayerControl(), myPlayerViewer.getExternalPlayer())).addAllHandlers();
	    
	    // Add a ShellListener to detect frame rate changes
	    myShellListener = new DesignShellListener( getPlayerControl().getShell());
	    
        // The shell listener is tied to the scroller's lifetime, so it is removed from the shell
        // when the scroller goes away.
        myScroller.addDisposeListener( new DisposeListener(){
			public void widgetDisposed( DisposeEvent e )
			{
		    	if (myShellListener != null)
		    	{
					myShellListener.dispose();
					myShellListener = null;
		    	}
			}
        });
	}
	
	/**
	 * Public method to get design view control (the player)
	 * @return
	 */
	public Control getPlayerControl()
	{
		// Null until loadDesignViewSwf has created the player canvas, and again after dispose.
		return ((myPlayerViewer == null) ? null : myPlayerViewer.getPlayerControl());
	}
	

	/**
	 * Get the PlayerListenerHost, so that other classes can add/remove IPlayerListeners
	 * @return
	 */
	public PlayerListenerHost getPlayerListenerHost()
	{
		return myPlayerListenerHost;
	}
	
	/**
	 * Get the external player (for the Editor Part)
	 * @return
	 */
	public ExternalPlayer getExternalPlayer()
	{
		return myExternalPlayer;
	}
	
	/**
	 * Get the PlayerViewer (for Breakdance layer)
	 * @return
	 */
	public PlayerViewer getPlayerViewer()
	{
		return myPlayerViewer;
	}
	
	/**
	 * Implemented by child classes
	 * @return
	 */
	protected abstract Plugin getActivator();
	
	/**
	 * Design View swf takes version of the flex SDK into account.
	 * @return
	 */
	protected URL getDesignViewSwfURL()
	{
		return getDesignViewCommander().getDesignViewSwfURL(myFlexSDKVersion);
	}
	
	/**
	 * Returns the options required to create the player depending on the debug switches in the app
	 * @return
	 */
	private int getPlayerOptions()
	{
		// Bit flags for the player: 1 is always set, and 256 and 4096 are added by the debug
		// switches, e.g. both switches on gives 4353.
		int options = 1;
		if (DesignViewDebug.option_EnableActionScriptDebugging)
			options += 256;
		if (DesignViewDebug.option_EnablePlayerTrace)
			options += 4096;
		return options;
	}

	/**
	 * Creates player canvas and sets event handlers.
	 * Called after updating trust file!
	 */
	private void createPlayerCanvas()
	{
		myPlayerListenerHost = new PlayerListenerHost();
		// The player is parented to the scroller so setUpScroller can make it the scrolled
		// content.
		myPlayerViewer = new PlayerViewer(myPlayerListenerHost, getPlayerOptions(), myScroller, 0);
		myExternalPlayer = myPlayerViewer.getExternalPlayer();
		// The commander must hold the player before event handlers are added or bounds are pushed
		// to it.
		getDesignViewCommander().setPlayer( getExternalPlayer(), getPlayerViewer());
		
		addEventHandlers();
	}

	/**
	 * Pass a listener to the player listener host
	 * @param inListener
	 */
	public void addDesignListener(IPlayerListener inListener)
	{
		// Listeners added before the canvas exists are silently dropped.
		if (myPlayerListenerHost != null)
			myPlayerListenerHost.addPlayerListener(inListener);
	}
	
	/**
	 * Remove a listener from the player listener host
	 * @param inListener
	 */
	public void removeDesignListener(IPlayerListener inListener)
	{
		if (myPlayerListenerHost != null)
			myPlayerListenerHost.removePlayerListener(inListener);
	}

	/**
	 * return true if Design View SWF is found.
	 * @return
	 */
	protected boolean loadDesignViewSwf()
	{
		URL swfURL = getDesignViewSwfURL();
		// A null URL means no swf matches myFlexSDKVersion; no player is created in that case.
		if (swfURL == null)
		{
			GlobalLog.log("Could not find Design View SWF");
			return false;
		}
		
		Path swfPath = new Path(swfURL.getFile());
		
		// update the trust file before creating the player
		DesignViewCommander.updateTrustFileForDesignView( swfPath);
		
		createPlayerCanvas();
		// Scroller setup needs the player control that createPlayerCanvas just made.
		setUpScroller();
		
		// push the initial view bounds to the design view
		hostViewBoundsChanged();
		
		// The player is given the swf's folder, not the file itself.
		IPath swfDirectory = swfPath.removeLastSegments(1);

		return myPlayerViewer.loadMovie(swfDirectory.toOSString());
	}
	
	/**
	 * After SWC Loader finishes loading library swfs as requested by the compiler args,
	 * this routine gets called
	 */
	public abstract void libraryPathSwfsLoaded();
	
	/**
	 * notification that the embedded assets swf has loaded
	 */
	public abstract void embeddedAssetsSwfLoaded();

	/**
	 * LibrarySwcLoader informs DVPart when a library SWF fails to load.
	 * @param inSWCNameForReportingOnly - for reporting only!
	 * @param inReason
	 */
	public abstract void librarySwfLoadFailed(String inSWCNameForReportingOnly, String inReason);

	
	/**
	 * Set up the scrollbar
	 */
	private void setUpScroller()
	{
		myScroller.setContent(getPlayerControl());
		
		// With both expand flags set, the player control fills the client area.
		myScroller.setExpandHorizontal(true);
		myScroller.setExpandVertical(true);
		
		myScroller.getHorizontalBar().setIncrement( scroll_Increment);
		myScroller.getVerticalBar().setIncrement( scroll_Increment);
		
		myScroller.addControlListener( new ControlAdapter() {
			@Override
			public void controlResized( ControlEvent e )
			{
				// Every resize re-sends bounds and recomputes page increments.
				hostViewBoundsChanged();
			}
		});
	}
	
	/**
	 * Public method that sets the focus on the player control
	 */
	public void setFocus()
	{
		if (getPlayerControl() != null)
			getPlayerControl().setFocus();
	}
	
	/**
	 * Public method that passes the scroll origin and client size to DesignView in the player
	 */
	public void hostViewBoundsChanged()
	{
		Rectangle bounds = myScroller.getClientArea();
		Point orig = myScroller.getOrigin();
		
		// Set the page increments for horizontal and vertical sliders scrolling here
		myScroller.getHorizontalBar().setPageIncrement( bounds.width - scroll_Increment);
		myScroller.getVerticalBar().setPageIncrement( bounds.height - scroll_Increment);
		
		getDesignViewCommander().hostViewBoundsChanged( orig.x, orig.y, bounds.width, bounds.height);
	}
	
	/**
	 * Scrolls the view by the given deltas.
	 * Incoming strings need to be converted to numbers; returns the new origin as "x,y"
	 * @param inDeltaX
	 * @param inDeltaY
	 * @return
	 */
	public String autoScroll( String inDeltaX, String inDeltaY)
	{
		// Deltas arrive as decimal strings from the player; Float.parseFloat throws on null or
		// non-numeric input.
		int deltaX = Math.round(Float.parseFloat( inDeltaX));
		int deltaY = Math.round(Float.parseFloat( inDeltaY));
		
		Point orig = myScroller.getOrigin();
		myScroller.setOrigin( orig.x + deltaX, orig.y + deltaY);
		// The origin is read back because the scroller may clamp the requested origin at its
		// edges, so the returned "x,y" is where it actually ended up.
		orig = myScroller.getOrigin();
		return new StringBuilder().append( orig.x ).append( "," ).append( orig.y).toString();
	}
	
	/**
	 * Scrolls the view so the given point is centered
	 * @param inCenterX
	 * @param inCenterY
	 */
	public void centerXY(int inCenterX, int inCenterY)
	{
		// the scroller may already be disposed
		if (myScroller.isDisposed())
			return;
		
		Rectangle bounds = getClientBounds();
		// Centre of the visible area in content coordinates, e.g. origin 100 and width 400 gives
		// 300.
		int clientCenterX = (2 * bounds.x + bounds.width ) / 2;
		int clientCenterY = (2 * bounds.y + bounds.height ) / 2;
		autoScroll( Integer.toString( inCenterX - clientCenterX), Integer.toString( inCenterY - clientCenterY));
	}
	
	/**
	 * Simple wrappers to get client area and origin from scroller
	 */
	public Rectangle getClientBounds()
	{
		Rectangle clientRect = myScroller.getClientArea();
		Point origin = myScroller.getOrigin();
		// Client area x and y are replaced by the scroll origin, so the rectangle is the visible
		// region of the content.
		clientRect.x = origin.x;
		clientRect.y = origin.y;
		return clientRect;
	}
	public Point getViewOrigin()
	{
		return myScroller.getOrigin();
	}
	
	/**
	 * Computes the visible size of the design view, minus the margins
	 * @return
	 */
	public FloatPoint getAvailableViewSize()
	{
		// get player window size
		Rectangle clientBounds = myScroller.getClientArea();
		
		// Width and height each lose 44 pixels of margin; a client area smaller than the margin
		// gives a negative size.
		return new FloatPoint( clientBounds.width - right_left_margin, clientBounds.height - top_bottom_margin);
	}


	/**
     * Maintain the frame rate to 24 fps if the Design View canvas is visible,
     * and if the active shell is non-null.  Otherwise set the frame rate to 1 fps.
     */
	private class DesignShellListener implements ShellListener
	{
		private Shell myShell;
		
		public DesignShellListener( Shell inShell)
		{
			myShell = inShell;
			myShell.addShellListener( this);
		}
		
		public void dispose()
		{
			if (myShell != null)
			{
				myShell.removeShellListener( this);
				myShell = null;
			}
		}

		public void shellActivated( ShellEvent e )
		{
			// Assumes the player control is non-null whenever the shell is active.
			if (!getPlayerControl().isDisposed())
			{
				if (getPlayerControl().isVisible())
					getDesignViewCommander().setFrameRate( 24.0);
			}
			else
				assert(false);
		}

		public void shellClosed( ShellEvent e )
		{
		}

		public void shellDeactivated( ShellEvent e )
		{
			if (!getPlayerControl().isDisposed())
			{
				if (getPlayerControl().isVisible())
				{
					// The rate drops only when focus leaves the application entirely, not when
					// another window of it becomes active.
					if (getPlayerControl().getDisplay().getActiveShell() == null)
						getDesignViewCommander().setFrameRate( 1.0);
				}
			}
			else
				assert(false);
		} 

		public void shellDeiconified( ShellEvent e )
		{
		}

		public void shellIconified( ShellEvent e )
		{
		}

	}
}
