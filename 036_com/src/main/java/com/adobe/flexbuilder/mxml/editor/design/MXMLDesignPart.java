package com.adobe.flexbuilder.mxml.editor.design;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.designview.DesignViewPart;
import com.adobe.flexbuilder.designview.DesignviewPlugin;
import com.adobe.flexbuilder.designview.IDesignViewCommander;
import com.adobe.flexbuilder.mxml.editor.design.internal.MXMLDesignView4Commander;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.utils.osnative.NativeControl;
import com.adobe.flexbuilder.utils.osnative.PlayerControl;
import com.adobe.flexide.designitems.utils.FloatRectangle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Version;

/**
 * MXML specific DesignPart.
 * 
 * Supports both FlexDesignView3 and FlexDesignView4.
 */
public class MXMLDesignPart extends DesignViewPart
{
	/**
	 * The commander is chosen from the SDK version before the player starts, so the commander
	 * field is set by the time the design view is running.
	 */
	public MXMLDesignPart(Composite parent, int style, Version flexSDKVersion, boolean compatibilityVersion3)
	{
		super(parent, style);
		myFlexSDKVersion = flexSDKVersion;
		myDesignViewCommander = MXMLDesignViewFactory.createCommander(myFlexSDKVersion, compatibilityVersion3);
		// Start the design view process.
		startDesignView();
		((PlayerControl)getPlayerControl()).setWindowNoActivate(true);
	}
	
	/**
	 * The controller is passed on to the commander as well, so both point at the same controller.
	 */
	public void setDesignViewController(IMXMLDesignViewController controller)
	{
		myDesignViewController = controller;
		myDesignViewCommander.setDesignViewController(controller);
	}
	
	@Override
	public IDesignViewCommander getDesignViewCommander()
	{
		return myDesignViewCommander;
	}
	
	public IMXMLDesignViewCommander getMXMLDesignViewCommander()
	{
		return myDesignViewCommander;
	}
	
	// get currently selected item
	public List<IMXMLItem> getSelectedItems()
	{
		return getMXMLDesignViewCommander().getSelectedItems();
	}
 
	// Get the SWT Flash Player widget
	public Control getSWTFlashPlayerWidget()
	{		
		return this.getPlayerControl();
	}

	// Get the size of the visible vertical or horizontal scroll bar
	public Point getScrollbarSize(boolean bVertical)
	{
		Point retPt = new Point(0,0);
		
		// Returns (0,0) when the requested bar is absent or hidden, so callers can subtract it
		// without checking.
		if (bVertical && ((myScroller.getVerticalBar() != null) && myScroller.getVerticalBar().isVisible()))
		{
			// Get the size of a vertical scroll bar
			retPt = myScroller.getVerticalBar().getSize();
		}
		else if (!bVertical && ((myScroller.getHorizontalBar() != null) && myScroller.getHorizontalBar().isVisible()))
		{
			// Get the size of a horizontal scroll bar
			retPt = myScroller.getHorizontalBar().getSize();
		}
		
		return retPt;
	}
	
	/**
	 * Time of the last mouse-up, used to tell a real double click from two clicks far apart.
	 */
	private long myLastClickTimeMS = 0;
	
	@Override
	protected void addEventHandlers()
	{
		super.addEventHandlers();
		
		getPlayerViewer().getPlayerControl().addMouseListener(new MouseAdapter() 
		{
			private static final int button_left = 1;
			
			public void mouseUp(MouseEvent inEvent)
			{
				if (getExternalPlayer() == null)
				{
					return;
				}
				
				// Falls back to one second when no display is available.
				long doubleClickTimeMS = 1000;
				// Get the current workbench display
				Display display = PlatformUI.getWorkbench().getDisplay();
				
				if (display != null)
				{
					// Get the double click time window from the OS (which is user defined)
					doubleClickTimeMS = display.getDoubleClickTime();
				}
				
				// Only an unmodified left-button second click inside the OS double-click time
				// counts. For example, with a 500 ms setting, clicks 600 ms apart are not a double
				// click even if count is 2.
				boolean isDoubleClick = (inEvent.button == button_left) &&
										((inEvent.stateMask & SWT.MODIFIER_MASK) == 0) &&
										(inEvent.count == 2) &&
										(System.currentTimeMillis() - myLastClickTimeMS < doubleClickTimeMS);
				
				if (isDoubleClick)
				{
					handleDoubleClick(inEvent.x, inEvent.y);
				}
				
				// Updated after the test so that the next click is measured from this one.
				myLastClickTimeMS = System.currentTimeMillis();
				
				// Windows specific: report the current key modifiers to the commander after each click
				if (Platform.getOS().equals("win32"))
				{
					int keyModifier = NativeControl.getCurrentEventKeyModifiers();
					MXMLDesignPart.this.getMXMLDesignViewCommander().mouseExit(inEvent.x, inEvent.y, keyModifier);
				}
				
				// After the click, make sure that the stage is focused: This would route keyevents to the player
				if (isDoubleClick == false)
				{
					((PlayerControl)getPlayerControl()).focusStage();
				}
			}
		});
		
		// On platforms other than Windows, forward mouse exits to the commander
		getPlayerViewer().getPlayerControl().addMouseTrackListener(new MouseTrackAdapter()
		{
			// On Windows the mouse-up handler already reports modifiers through mouseExit;
			// skipping here avoids sending it twice.
			public void mouseExit(MouseEvent inEvent)
			{
				// Windows
				if (Platform.getOS().equals("win32"))
					return;
				
				int keyModifier = NativeControl.getCurrentEventKeyModifiers();
				MXMLDesignPart.this.getMXMLDesignViewCommander().mouseExit(inEvent.x, inEvent.y, keyModifier);
			}
		});
	}
	
	private void handleDoubleClick(int playerX, int playerY)
	{	
		// Only open the component when the design view is in select mode
		String mode;
		// Version 3 design views report their select mode as "0", later ones as "select".
		if (this.myDesignViewController.getMajorVersion() <= 3)
		{
			mode = "0";
		}
		else
		{
			mode = "select";
		}
		
		if (!mode.equals(myDesignViewCommander.getMode()))
		{
			return;
		}
		
		this.myDesignViewController.openComponent(new Point(playerX, playerY), false);
	}
	
	public void startDesignView()
	{
		// When the design view SWF fails to load, the user gets a modal error instead of an empty
		// view.
		if (!this.loadDesignViewSwf())
		{
			MessageBox errorMessageBox = new MessageBox(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
					SWT.ICON_ERROR | SWT.OK | SWT.APPLICATION_MODAL);
			errorMessageBox.setText(com.adobe.flexbuilder.designview.Messages
							.getString("DesignView8Widget.OutOfMemory")); //$NON-NLS-1$

			errorMessageBox.setMessage(com.adobe.flexbuilder.designview.Messages
							.getString("DesignView8Widget.CannotLoadDV")); //$NON-NLS-1$
			errorMessageBox.open();
		}
	}
	
	protected Plugin getActivator()
	{
		return DesignviewPlugin.getDefault();
	}

	public void libraryPathSwfsLoaded() 
	{
		// Notify DesignViewController that the library swfs are loaded
		myDesignViewController.libraryPathSwfsLoaded();
	}

	public void librarySwfLoadFailed(String inSwcPath, String reason) 
	{
		ArrayList<String> params = new ArrayList<String>();
		params.add("swfLoadFailed");
		params.add(inSwcPath);
		params.add(reason);
		// The fourth slot is filled with an empty string, so the error list always has four
		// entries.
		params.add(IMXMLConstants.emptyString);

		myDesignViewController.reportDesignViewError(params);
	}

	public void embeddedAssetsSwfLoaded() 
	{
		// Do Nothing
	}
	
	// center the current selection
	public void centerSelection()
	{
		FloatRectangle bounds = getMXMLDesignViewCommander().getSelectionBounds();
		// A selection with zero width is treated as having no bounds, and nothing scrolls.
		if (bounds != null && bounds.width > 0)
		{
			// Center of the bounds, truncated to int. For example, x=10, width=25 gives 22.5,
			// which becomes 22.
			float selectionCenterX = bounds.x + bounds.width/2;
			float selectionCenterY = bounds.y + bounds.height/2;
			centerXY((int)selectionCenterX, (int)selectionCenterY);
		}
	}

	// Panning support via autoscrolling
	@Override
	public String autoScroll(String inDeltaX, String inDeltaY)
	{
		// The deltas arrive as decimal strings and are rounded, for example "2.5" becomes 3; a
		// value that is not a number throws NumberFormatException.
		int deltaX = Math.round(Float.parseFloat(inDeltaX));
		int deltaY = Math.round(Float.parseFloat(inDeltaY));

		if (getMXMLDesignViewCommander() instanceof MXMLDesignView4Commander)
		{
			// Scroll through the DV4 commander and report the rounded deltas
			((MXMLDesignView4Commander)getMXMLDesignViewCommander()).autoScroll(deltaX, deltaY);
			// Replies with the rounded deltas as "x,y".
			return deltaX + "," + deltaY;
		}
		else
		{
			return super.autoScroll(inDeltaX, inDeltaY);
		}
	}

	// Client bounds come from the commander for DV4
	@Override
	public Rectangle getClientBounds()
	{
		if (getMXMLDesignViewCommander() instanceof MXMLDesignView4Commander)
		{
			return ((MXMLDesignView4Commander)getMXMLDesignViewCommander()).getClientBounds();
		}
		else
		{
			return super.getClientBounds();
		}
	}

	public Point getViewOrigin()
	{
		// Origin of the client area, taken from the DV4 commander when one is in use.
		Rectangle rect = getClientBounds();
		return new Point(rect.x, rect.y);
	}
	
	private IMXMLDesignViewController myDesignViewController;
	private IMXMLDesignViewCommander myDesignViewCommander;
}
