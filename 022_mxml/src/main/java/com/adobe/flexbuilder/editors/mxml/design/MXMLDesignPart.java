/*
 * Drives a design-view movie running in an embedded player widget: the constructor loads a
 * version-specific design SWF, and nearly every public method then forwards one request through
 * the inherited callPlayerFunction as a function name plus an array of strings. Replies come back
 * as strings and are decoded here: exact "true" for booleans, comma-separated text split into
 * arrays, and numbers parsed into floats, ints or rounded points. Screen coordinates are first
 * made relative to the player with toControl, and some requests clamp negatives to zero. Load
 * callbacks from the movie go to the BlueBox given by setBlueBox, and root size requests feed the
 * player's reply into both the player's content size and the scroller's minimum size.
 */
package com.adobe.flexbuilder.editors.mxml.design;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.designview.DesignViewPart;
import com.adobe.flexbuilder.designview.DesignviewPlugin;
import com.adobe.flexbuilder.designview.Messages;
import com.adobe.flexbuilder.project.FlexProjectConstants;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Version;

public class MXMLDesignPart extends DesignViewPart
{
	/**
	 * File names looked up by GetLivePreviewSwfLocation under the bundle folder /Player8/; the 201
	 * file serves SDKs older than FLEX_VERSION_3 and the 30 file serves the rest.
	 */
	public static final String DESIGN_VIEW_201_SWF				= "dvMain201.swf";
	public static final String DESIGN_VIEW_3_SWF				= "dvMain30.swf";

	/**
	 * Exact text used for booleans in both directions; every boolean reply is tested with equals
	 * against PlayerStringTRUE, so any other reply, including "TRUE" or an empty string, reads as
	 * false.
	 */
	public final static String PlayerStringTRUE 				= "true";
	public final static String PlayerStringFALSE 				= "false";
	
    /**
     * Receiver for the library load callbacks; setBlueBox must run before libraryPathSwfsLoaded or
     * librarySwfLoadFailed is called, since both dereference it directly.
     */
    private BlueBox   			myBlueBox;

	public MXMLDesignPart( Composite inParent, int inStyle, Version inFlexSDKVersion )
	{
	    // The superclass constructor has to finish first because StartDesignView uses myPlayer
	    // right away to load the movie.
	    super(inParent, inStyle);
	    
		StartDesignView(inFlexSDKVersion);
	}
	
	public void setBlueBox(BlueBox inBlueBox)
	{
	    this.myBlueBox = inBlueBox;
	}
	
	/**
	 * Hands out the inherited player widget so callers can work with it as a plain SWT Canvas.
	 */
	public  Canvas getSWTFlashPlayerWidget()
	{
		return myPlayer;
	}

    public Point getScrollbarSize(boolean bVertical)
    {
        // Stays (0,0) when the requested bar is missing or hidden, so callers can subtract the
        // result from a size without checking visibility first.
        Point retPt = new Point(0,0);
        
        if (bVertical && myScroller.getVerticalBar() != null && myScroller.getVerticalBar().isVisible()){
            retPt = myScroller.getVerticalBar().getSize();
        }else if (!bVertical && myScroller.getHorizontalBar() != null && myScroller.getHorizontalBar().isVisible()){
            retPt = myScroller.getHorizontalBar().getSize();
        }
        
        return retPt;
    }
    
    /**
     * Loads the design movie that suits the given SDK version into the player; a failed load is
     * reported to the user and not thrown, so the part is still built.
     */
    public void StartDesignView(Version flexSDKVersion)
	{
        String actualPath = GetLivePreviewSwfLocation(flexSDKVersion);
        
        if(Platform.getOS().equals(Platform.OS_WIN32))
        {         
            // On Windows the path gets backslashes, so a path such as C:/a/dvMain30.swf is passed
            // to the player as C:\a\dvMain30.swf.
            actualPath = actualPath.replace('/', '\\');
        }
        
        boolean loaded = myPlayer.FPP_LoadMovie(actualPath);
        
        // FPP_LoadMovie reports failure only through its boolean result, so this is the one place
        // the user learns the movie did not load.
        if (loaded == false)
        {
            // The box is modal to the active workbench window's shell and shows the OutOfMemory
            // title with the CannotLoadDV message.
            MessageBox errorMessageBox = new MessageBox (PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), SWT.ICON_ERROR | SWT.OK | SWT.APPLICATION_MODAL);
            errorMessageBox.setText(Messages.getString("DesignView8Widget.OutOfMemory")); //$NON-NLS-1$
            errorMessageBox.setMessage(Messages.getString("DesignView8Widget.CannotLoadDV")); //$NON-NLS-1$
            errorMessageBox.open();
        } 
	}

	public void StopDesignView()
	{
	}
    
    /**
     * Resolves the design SWF inside the DesignviewPlugin bundle to a file-system path in the form
     * the OS expects; returns null when the bundle URL cannot be turned into a file URL.
     */
    private String GetLivePreviewSwfLocation(Version inFlexVersion)
    {
        String swfName = null;
        
        // Pick the design view swf matching the Flex SDK version
        if(inFlexVersion.compareTo(FlexProjectConstants.FLEX_VERSION_3) < 0)
        {
            // For example an SDK version of 2.0.1 compares below FLEX_VERSION_3 and gets
            // dvMain201.swf, while 3.0.0 or any later version gets dvMain30.swf.
            swfName = DESIGN_VIEW_201_SWF;
        }
        else
        {
            swfName = DESIGN_VIEW_3_SWF;
        }
        
        Path swfPath = new Path("/Player8/" + swfName);
        // FileLocator.find returns a bundle-relative URL, which is not yet a plain file location.
        URL url = FileLocator.find (DesignviewPlugin.getDefault().getBundle(), swfPath, null);

        try
        {
            // toFileURL turns the bundle URL into a file: URL, which lets the player load the
            // movie from disk.
            url = FileLocator.toFileURL (url);
        } 
        catch (IOException e)
        {
            return null;
        }

        // Going through Path and toOSString gives the native separator and drive form the player
        // expects.
        swfPath = new Path (url.getFile());
        
        return swfPath.toOSString();
    }
    
    //****************************************************************************
    // Callbacks from Flash/_root for design view events
    //****************************************************************************

    public void designSwfLoaded() 
    {
    }
    
    public void libraryPathSwfsLoaded()
    {
        // Passes the movie's notice on to the BlueBox without adding anything.
        myBlueBox.libraryPathSwfsLoaded();
    }
    
    public void librarySwfLoadFailed(String inSwcPath, String reason)
    {
        // The list sent on has four entries in this order: the tag "swfLoadFailed", the SWC path,
        // the reason, and an empty string in the fourth slot.
        ArrayList params = new ArrayList();
        params.add("swfLoadFailed");
        params.add(inSwcPath);
        params.add(reason);
        params.add(IMXMLConstants.emptyString);
        
        myBlueBox.reportDesignViewError(params);
    }
    
    public void embeddedAssetsSwfLoaded()
    {
    }
    
    //*****************************************
    // Requests to Flash
    //*****************************************
    
    public String addItemToContainer(String classname, String parentid, String prop, String refid, String ref)
    {
    	String retVal = null;
    	
        // A null refid becomes an empty string so the argument array carries text in every
        // position it is expected to.
        if (refid == null)
        {
        	refid = "";
        }
        
        // The player reads arguments by position, so this order of class name, parent, property,
        // reference id and reference must stay as it is.
        String[] args = {classname, parentid, prop, refid, ref};
        retVal = callPlayerFunction("addItemToContainer", args);
        
        return retVal;
    }
    
    public void moveItem(String itemid, String parentid, String ref)
    {
        String[] args = {itemid, parentid, ref};
        callPlayerFunction("moveItem", args);
    }
    
    public String addDataToItem(String classname, String parentid, String prop, String refid)
    {
    	String retVal = null;
    	
    	// Same null-to-empty rule for refid as addItemToContainer.
    	if (refid == null)
        {
        	refid = "";
        }
    	
        String[] args = {classname, parentid, prop, refid};
        retVal = callPlayerFunction("addDataToItem", args);
        
        return retVal;
    }
    
    public String addInlineFactory(String inComponentId, String inPropertyName)
    {
        String rv = null;
        
        String[] args = {inComponentId, inPropertyName};
        rv = callPlayerFunction("addInlineFactory", args);
        
        return rv;
    }
    
    public void completeInlineFactory(String inFactoryId)
    {
        String[] args = {inFactoryId};
        callPlayerFunction("completeInlineFactory", args);
    }

    public String addInlineComponentBlock(String inParentId)
    {
        String rv = null;
        
        String[] args = {inParentId};
        rv = callPlayerFunction("addInlineComponentBlock", args);
        
        return rv;
    }
    
    public void endInlineComponentBlock(String inBlockId)
    {
        String[] args = {inBlockId};
        callPlayerFunction("endInlineComponentBlock", args);
    }
    
    public String addNamedComponentBlock(String inName)
    {
        String rv = null;
        
        String[] args = {inName};
        rv = callPlayerFunction("addNamedComponentBlock", args);
        
        return rv;
    }
    
    public void clearIP()
    {
    	// A null argument array is how every call in this class signals a function that takes no
    	// arguments.
    	callPlayerFunction("clearIP", null);
    }
    
    public void clearSelection()
    {
    	callPlayerFunction("clearSelection", null);
    }
    
    public void deleteItem(String id)
    {
        String[] params = {id};
        callPlayerFunction("deleteItem", params);
    }
    
    public void deleteConstraintItem(String id, boolean includeProjectRelativeConstraints)
    {
    	String[] params = {id, String.valueOf(includeProjectRelativeConstraints)};
        callPlayerFunction("deleteConstraintItem", params);
    }
    
    public void deselectItems(ArrayList ids)
    {
        // toArray fills the typed array, so every element of ids must be a String or an
        // ArrayStoreException is thrown.
        String[] params = new String[ids.size()];
        params = (String[])(ids.toArray(params));
        callPlayerFunction("deselectItems", params);
    }
    
    public String[] getAllItems()
    {
        String list = callPlayerFunction("getAllItems", null);
        
        // The reply is a comma-separated id list; unlike getSelectedItems, empty entries are kept,
        // so an empty reply gives an array holding one empty string.
        String[] r = list.split(",");
        return r;
    }
    
    public void selectItems(ArrayList ids)
    {
        String[] params = new String[ids.size()];
        params = (String[])(ids.toArray(params));
        callPlayerFunction("selectItems", params);
    }
    
    public void setIPAt(int screen_x, int screen_y)
    {
    	// toControl makes the display coordinates relative to the player; a point 5 pixels left of
    	// the player gives x = -5, which the clamp below turns into 0.
    	Point point = myPlayer.toControl(screen_x, screen_y);
    	
    	// Clamp negative coordinates to zero
    	if (point.x < 0)
    	{
    		point.x = 0;
    	}
    
    	if (point.y < 0)
    	{
    		point.y = 0;
    	}
    
        String x = String.valueOf(point.x);
        String y = String.valueOf(point.y);
        String[] params = {x, y};
        callPlayerFunction("setIPAt", params);
    }
    
    public boolean toggleSelect(String id)
    {
        String[] params = {id};
        String retVal = callPlayerFunction("toggleSelect", params);
        // The returned flag is the player's answer after the toggle, read as true only for the
        // exact text "true".
        return retVal.equals(MXMLDesignPart.PlayerStringTRUE);
    }
    
    public void toggleColumnToContent(String componentID, String colId)
    {
        String[] params = {componentID, colId};
        callPlayerFunction("toggleColumnToContent", params);
    }
    
    public void toggleRowToContent(String componentID, String rowId)
    {
        String[] params = {componentID, rowId};
        callPlayerFunction("toggleRowToContent", params);
    }
    
    public void updateItem(String id, String prop)
    {
        String[] params = {id, prop};
        callPlayerFunction("updateItem", params);
    }
    
    public int getInsertPosition()
    {
        String retVal = callPlayerFunction("getInsertPosition", null);
        // The reply must be a decimal integer; any other text makes the Integer constructor throw
        // NumberFormatException to the caller.
        Integer retval = new Integer(retVal);
        return retval.intValue();
    }
    
    public String getInsertLocation(int inX, int inY)
    {
    	// Converts and clamps just like setIPAt, but returns the player's location text and does
    	// not move the insertion point.
    	Point point = myPlayer.toControl(inX, inY);

    	// Clamp negative coordinates to zero
    	if (point.x < 0)
    	{
    		point.x = 0;
    	}
    
    	if (point.y < 0)
    	{
    		point.y = 0;
    	}

        String x = String.valueOf(point.x);
        String y = String.valueOf(point.y);
        String[] params = {x, y};

        return callPlayerFunction("getInsertLocation", params);
    }
    
    public void clearErrorState()
    {
    	callPlayerFunction("clearErrorState", null);
    }

    public boolean isInErrorState()
    {
    	String retVal = callPlayerFunction("isInErrorState", null);
    	return retVal.equals(MXMLDesignPart.PlayerStringTRUE);
    }

    public String getIPContainer()
    {
    	return callPlayerFunction("getIPContainer", null);
    }

    public String getItemAtPoint(int screen_x, int screen_y)
    {
    	// Unlike setIPAt, no clamping is done here, so points left of or above the player reach
    	// the movie as negative numbers.
    	Point point = myPlayer.toControl(screen_x, screen_y);

        String x = String.valueOf(point.x);
        String y = String.valueOf(point.y);
        String[] params = {x, y};
        
        return callPlayerFunction("getItemAtPoint", params);
    }
    
    public String getCursorType(int screen_x, int screen_y, boolean bShiftKeyIsDown, boolean bCtrlKeyIsDown)
    {
    	Point point = myPlayer.toControl(screen_x, screen_y);

        String x = String.valueOf(point.x);
        String y = String.valueOf(point.y);
        // Modifier keys are sent as "true" or "false" text after the two coordinates.
        String shiftKeyDown = bShiftKeyIsDown ? MXMLDesignPart.PlayerStringTRUE : MXMLDesignPart.PlayerStringFALSE;
        String ctrlKeyDown = bCtrlKeyIsDown ? MXMLDesignPart.PlayerStringTRUE : MXMLDesignPart.PlayerStringFALSE;
        String[] params = {x, y, shiftKeyDown, ctrlKeyDown};

        return callPlayerFunction("getCursorType", params);
    }
    
    public String[] getItemsInRect(int left, int top, int right, int bottom)
    {
    	// Both corners are converted separately and sent unclamped as left, top, right, bottom.
    	Point pointTopLeft = myPlayer.toControl(left, top);
    	Point pointBottomRight = myPlayer.toControl(right, bottom);

        String X1 = String.valueOf(pointTopLeft.x);
        String Y1 = String.valueOf(pointTopLeft.y);
        String X2 = String.valueOf(pointBottomRight.x);
        String Y2 = String.valueOf(pointBottomRight.y);
        String[] params = {X1, Y1, X2, Y2};
        
        String list = callPlayerFunction("getItemsInRect", params);
        
        // As in getAllItems, an empty reply yields a single empty string.
        String[] r = list.split(",");
        return r;
    }
    
    public String getOpenPanelId(String tabid)
    {
        String arg1 = tabid;
        String[] args = {arg1};
        return callPlayerFunction("getOpenPanelId", args);
    }
    
    public String getPanelFromTab(String tab)
    {
        String[] args = {tab};
        return callPlayerFunction("getPanelFromTab", args);
    }
    
    public String getItemGlobalBounds(String id)
    {
        String[] params = {id};
        return callPlayerFunction("getItemGlobalBounds", params);
    }
    
    public String getItemLocalBounds(String id)
    {
        String[] params = {id};
        return callPlayerFunction("getItemLocalBounds", params);
    }
    
    public float[] getItemViewMetrics(String id)
    {
        // The array starts at zeros and is filled in order, so if the third value fails to parse
        // the first two keep their parsed values and the last two stay 0.
        float[] metrics = new float[4];
        
        String[] params = {id};
        // The reply is expected as four comma-separated numbers, such as "0,0,200,100".
        String[] metricsStr = callPlayerFunction("getItemViewMetrics", params).split(",");
        
        try
        {
            metrics[0] = Float.parseFloat(metricsStr[0]);
            metrics[1] = Float.parseFloat(metricsStr[1]);
            metrics[2] = Float.parseFloat(metricsStr[2]);
            metrics[3] = Float.parseFloat(metricsStr[3]);
        }
        catch(NumberFormatException e)
        {
            // Could not determine the metrics .. Stay with the 0,0,0,0 values
        }
        
        return metrics;
    }
    
    public String getItemProperty(String itemId, String propName)
    {
        String[] params = {itemId, propName};
        String retVal = callPlayerFunction("getItemProperty", params);
        return retVal;
    }
    
    public String validateLayoutNow()
    {
    	return callPlayerFunction("validateLayoutNow", null);
    }
    
    public String getRootId()
    {
    	return callPlayerFunction("getRootId", null);
    }
    
    public String getEditField(String containerId, int mouseX, int mouseY)
    {
        return callPlayerFunction("getEditField", new String[] {containerId, Integer.toString(mouseX), Integer.toString(mouseY)});
    }
    
    public ArrayList getSelectedItems()
    {
        String stringList = callPlayerFunction("getSelectedItems", null);
        String[] strArray = stringList.split(",");
        ArrayList arList = new ArrayList();
        
        for (int i=0; i< strArray.length; i++)
        {
            // Empty entries are skipped, so an empty reply gives an empty list, not a list holding
            // one empty string.
            if(!strArray[i].equals(""))
                arList.add(strArray[i]);
        }
        
        return arList;
    }
    
    public String getScrollableArea()
    {
        return callPlayerFunction("getScrollableArea", null);
    }
    
    public String getNavAddViewTarget(String itemId)
    {
        String[] params = {itemId};
        return callPlayerFunction("getNavAddViewTarget", params);
    }
    
    public boolean isContainer(String itemId)
    {
        String[] params = {itemId};
        String r = callPlayerFunction("isContainer", params);
        return r.equals(MXMLDesignPart.PlayerStringTRUE);
    }
    
    public boolean isClassnameContainer(String name)
    {
        String[] params = {name};
        String r = callPlayerFunction("isClassnameContainer", params);
        return r.equals(MXMLDesignPart.PlayerStringTRUE);
    }
    
    public boolean isNavigator(String itemId)
    {
        String[] params = {itemId};
        String r = callPlayerFunction("isNavigator", params);
        return r.equals(MXMLDesignPart.PlayerStringTRUE);
    }
    
    public boolean isSelected(String itemId)
    {
        String[] params = {itemId};
        String r = callPlayerFunction("isSelected", params);
        return r.equals(MXMLDesignPart.PlayerStringTRUE);
    }
    
    public void refresh()
    {
        callPlayerFunction("refresh", null);
    }
    
    public void setRootViewSize(float w, float h, float vw, float vh)
    {
        // A request with both width and height zero is ignored entirely; if either is non-zero the
        // player is asked for its minimum content size.
        if(w != 0 || h != 0)
        {
                Point minSize = setRootSize( w, h, vw, vh );
                // The player's content size is set before the scroller's minimum size here, while
                // setRootViewSizeForZoom does the same two steps in the opposite order.
                adjustContentSize(minSize.x, minSize.y);
                myScroller.setMinSize(minSize.x, minSize.y);
        }
    }
    
    /**
     * Sends all four dimensions as float text and returns the minimum content size the player
     * replies with.
     */
    private Point setRootSize(float w, float h, float vw, float vh)
    {
        String contentSize = callPlayerFunction("setRootViewSize", new String[] { String.valueOf(w), String.valueOf(h), String.valueOf(vw), String.valueOf(vh) });

        // The reply is expected as "width,height"; for example "320.6,240.4" gives a point of
        // (321, 240) after rounding.
        String[] sizes = contentSize.split(",");
        
        Point minSize = new Point(0, 0);
        
        
        try
        {
            // If the height fails to parse, the width already set is kept and the height stays 0.
            minSize.x = Math.round(Float.parseFloat(sizes[0]));
            minSize.y = Math.round(Float.parseFloat(sizes[1]));
        }
        catch(NumberFormatException e)
        {
            // Could not parse the min w & h ... 'do nothing'
        }
        
        return minSize;
    }
    
    public void setRootViewSizeForZoom(float w, float h, float vw, float vh)
    {
    	if(w!=0 || h!=0)
    	{
            Point minSize = setRootSize( w, h, vw, vh);
        	// The scroller's minimum size is applied first here, then the player's content size.
        	myScroller.setMinSize(minSize.x, minSize.y);//swt view
        	adjustContentSize(minSize.x, minSize.y);//player
    	}
    }
    
    public void adjustContentSize(float inWidth, float inHeight) 
    {
    	// The cast truncates toward zero, so 99.9 becomes 99; the callers here pass whole values
    	// from a Point.
    	myPlayer.setContentSize((int)inWidth, (int)inHeight);
    }
    
    public void hostViewScrolled()
    {
        // The scroller origin is the top-left of the visible region, sent so the movie can follow
        // what the host has scrolled into view.
        Point origin = myScroller.getOrigin();

        String[] params = {String.valueOf(origin.x), String.valueOf(origin.y)};
        callPlayerFunction("hostViewScrolled", params);
    }
    
    public void collapseDataBindings(boolean bShouldCollapse)
    {
    	 // Booleans go out as the same "true" or "false" text used to read replies.
    	 callPlayerFunction("collapseDataBindings", new String[]{bShouldCollapse ? MXMLDesignPart.PlayerStringTRUE : MXMLDesignPart.PlayerStringFALSE});
    }
    
    public void showConstraints(boolean bShowConstraints)
    {
    	 callPlayerFunction("showConstraints", new String[]{bShowConstraints ? MXMLDesignPart.PlayerStringTRUE : MXMLDesignPart.PlayerStringFALSE});
    }

    public void showAlignmentGuides(boolean bShowGuides)
    {
    	 callPlayerFunction("showAlignmentGuides", new String[]{bShowGuides ? MXMLDesignPart.PlayerStringTRUE : MXMLDesignPart.PlayerStringFALSE});
    }

    public void showNavigatorPanel(boolean bShowNavigatorPanel)
    {
    	callPlayerFunction("showNavigatorPanel", new String[]{bShowNavigatorPanel ? MXMLDesignPart.PlayerStringTRUE : MXMLDesignPart.PlayerStringFALSE});
    }

	public void showContainerBorders(boolean bShowContainerBorders)
    {
    	 callPlayerFunction("showContainerBorders", new String[]{bShowContainerBorders ? MXMLDesignPart.PlayerStringTRUE : MXMLDesignPart.PlayerStringFALSE});
    }

	public void showContainerBorderTabs(boolean bShowContainerBorderTabs)
    {
    	 // The player function is named showBorderTabs, which differs from this method's name.
    	 callPlayerFunction("showBorderTabs", new String[]{bShowContainerBorderTabs ? MXMLDesignPart.PlayerStringTRUE : MXMLDesignPart.PlayerStringFALSE});
    }
    
    public void showSelection(boolean bShowSelection)
    {
        callPlayerFunction("showSelection", new String[] { bShowSelection ? MXMLDesignPart.PlayerStringTRUE : MXMLDesignPart.PlayerStringFALSE });
    }
    
    public void showResizeHandles(boolean bShowResizeHandles)
    {
        callPlayerFunction("showResizeHandles", new String[] { bShowResizeHandles ? MXMLDesignPart.PlayerStringTRUE : MXMLDesignPart.PlayerStringFALSE });
    }
    
    public void showIP(boolean on)
    {
        callPlayerFunction("showIP", new String[] { on ? MXMLDesignPart.PlayerStringTRUE : MXMLDesignPart.PlayerStringFALSE });
    }
    
    public void showErrorState(String msgname, String chrysalis)
    {
        // Only the width of the scroller's client area is passed, after the message name and the
        // chrysalis argument.
        Rectangle bounds = myScroller.getClientArea();
        callPlayerFunction("showErrorState", new String[] { msgname, chrysalis, String.valueOf(bounds.width) });
    }
    
    public void resetDesignView()
    {
        callPlayerFunction("resetDesignView", null);
    }
    
    public String nextView(String inViewId)
    {
    	// Returns the player's reply for the view that follows inViewId; previousView mirrors this
    	// in the other direction.
    	return callPlayerFunction("nextView", new String[] { inViewId });
    }
    
    public String previousView(String inViewId)
    {
    	return callPlayerFunction("previousView", new String[] { inViewId });
    }

    public String testMMSave()
    {
        // Sends fixed arguments to the MMSave function and returns whatever the player replies.
        return callPlayerFunction("MMSave", new String[] { "foo", "C:/designSteps.xml" });
    }
    
    public String getItemStyle(String itemID, String styleName)
    {
        return callPlayerFunction("getItemStyle", new String[] { itemID, styleName });
    }

    public void addTagIDToCustomCompMap(String inTagID, String inCustomCompID)
    {
    }
    
    public String dumpTree()
    {
        return callPlayerFunction("dumpTree", null);
    }

    public void setGeneratedAssetsSWFPath(String inPath, int i18n)
    {
        callPlayerFunction("setGeneratedAssetsSWFLocation", new String[] {"file:///" + inPath, String.valueOf(i18n)});
    }
    
    public String loadSwf(String inPath)
    {
        return callPlayerFunction("loadSwf", new String[] {inPath});
    }
    
    public void loadStrings() 
    {
        // Builds one self-closing obj element with sixteen attributes, one for each localized
        // string the movie needs, and sends it in a single call.
        String stringsObj = "<obj ";
        stringsObj += "CURRENTLY=\"" + Messages.getString("MXMLDesignPart.Currently") + "\" ";
        stringsObj += "PX=\"" + Messages.getString("MXMLDesignPart.Px") + "\" ";
        stringsObj += "ANCHOR=\"" + Messages.getString("MXMLDesignPart.Anchor") + "\" ";
        stringsObj += "UNANCHORED=\"" + Messages.getString("MXMLDesignPart.Unanchored") + "\" ";
        stringsObj += "CENTER=\"" + Messages.getString("MXMLDesignPart.Center") + "\" ";
        stringsObj += "PERCENT=\"" + Messages.getString("MXMLDesignPart.Percent") + "\" ";
        stringsObj += "FIXED=\"" + Messages.getString("MXMLDesignPart.Fixed") + "\" ";
        stringsObj += "CONTENT=\"" + Messages.getString("MXMLDesignPart.Content") + "\" ";
        stringsObj += "SAMPLE=\"" + Messages.getString("MXMLDesignPart.Sample") + "\" ";
        stringsObj += "ERROR_LOAD_FAILED=\"" + Messages.getString("MXMLDesignPart.ERROR_LOAD_FAILED") + "\" ";
        stringsObj += "ERROR_LOAD_VERIFY=\"" + Messages.getString("MXMLDesignPart.ERROR_LOAD_VERIFY") + "\" ";
        stringsObj += "ERROR_LOAD_TIMEOUT=\"" + Messages.getString("MXMLDesignPart.ERROR_LOAD_TIMEOUT") + "\" ";
        stringsObj += "OLAP_ROW=\"" + Messages.getString("MXMLDesignPart.OLAP_ROW") + "\" ";
        stringsObj += "OLAP_COLUMN=\"" + Messages.getString("MXMLDesignPart.OLAP_COLUMN") + "\" ";
        stringsObj += "OLAP_ALL=\"" + Messages.getString("MXMLDesignPart.OLAP_ALL") + "\" ";
        // The trailing " />" closes the element, so attributes added later belong before this
        // line.
        stringsObj += "OLAP_AXIS=\"" + Messages.getString("MXMLDesignPart.OLAP_AXIS") + "\" />";
        
        callPlayerFunction("loadStrings", new String[] {stringsObj});
    }

    public void suspendBackgroundProcessing()
    {
        callPlayerFunction("suspendBackgroundProcessing", null);
    }
    
    public void resumeBackgroundProcessing()
    {
        callPlayerFunction("resumeBackgroundProcessing", null);
    }
    
    public void enterDragInsert(String componentID, String initObj, String extensionName)
    {
        callPlayerFunction("enterDragInsert", new String[] {componentID, initObj, extensionName});
    }
    
    /**
     * Coordinates are converted and clamped like setIPAt; the result tells whether the player
     * accepted the drag position, read only from the exact reply "true".
     */
    public boolean trackDragInsert(int screen_x, int screen_y)
    {
    	Point point = myPlayer.toControl(screen_x, screen_y);

    	// Clamp negative coordinates to zero
    	if (point.x < 0)
    	{
    		point.x = 0;
    	}
    
    	if (point.y < 0)
    	{
    		point.y = 0;
    	}
    	
        String x = String.valueOf(point.x);
        String y = String.valueOf(point.y);
        String[] params = {x, y};
        String retVal = callPlayerFunction("trackDragInsert", params);
        return retVal.equals(MXMLDesignPart.PlayerStringTRUE);
    }
    
    public void leaveDragInsert()
    {
        callPlayerFunction("leaveDragInsert", null);
    }
    
    public String receiveDragInsert(int x, int y)
    {
    	// Same conversion and clamping as trackDragInsert, but the player's reply text is returned
    	// unchanged.
    	Point point = myPlayer.toControl(x, y);

    	// Clamp negative coordinates to zero
    	if (point.x < 0)
    	{
    		point.x = 0;
    	}
    
    	if (point.y < 0)
    	{
    		point.y = 0;
    	}
    	
        return callPlayerFunction("receiveDragInsert", new String[] {String.valueOf(point.x), String.valueOf(point.y)});
    }
    
    public boolean expandContainers(boolean inExpand)
    {
        // Sends the flag as text and reads the reply with the same exact "true" check.
        return callPlayerFunction("expandContainers", new String[] {inExpand ? MXMLDesignPart.PlayerStringTRUE : MXMLDesignPart.PlayerStringFALSE}).equals(MXMLDesignPart.PlayerStringTRUE);
    }
    
    public void handleReallocOfColumnWhenChangingToPercentage(String componentID, String colID, String useColumnSizes, String forceSize, boolean everyItem)
    {
        // String.valueOf on a String argument returns it unchanged and turns null into the text
        // "null", so null sizes reach the player as that word and not as an empty string.
        callPlayerFunction("handleReallocOfColumnWhenChangingToPercentage", new String[] {componentID, colID, String.valueOf(useColumnSizes), String.valueOf(forceSize), String.valueOf(everyItem)});
    }
    
    public void handleReallocOfRowWhenChangingToPercentage(String componentID, String rowID, String useRowSizes, String forceSize, boolean everyItem)
    {
        callPlayerFunction("handleReallocOfRowWhenChangingToPercentage", new String[] {componentID, rowID, String.valueOf(useRowSizes), String.valueOf(forceSize), String.valueOf(everyItem)});
    }
    
    public void handleReallocOfColumnWhenChangingToFixed(String componentID, String colId, String useColumnSizes, String forceSize, boolean everyItem)
    {
        callPlayerFunction("handleReallocOfColumnWhenChangingToFixed", new String[] {componentID, colId, String.valueOf(useColumnSizes), String.valueOf(forceSize), String.valueOf(everyItem)});
    }
    
    public void handleReallocOfRowWhenChangingToFixed(String componentID, String rowID, String useRowSizes, String forceSize, boolean everyItem)
    {
        callPlayerFunction("handleReallocOfRowWhenChangingToFixed", new String[] {componentID, rowID, String.valueOf(useRowSizes), String.valueOf(forceSize), String.valueOf(everyItem)});
    }
    
    public void handleColumnSizingChange(int index, String targetId, String tagName)
    {
        // The index goes first as decimal text, then the target id and tag name.
        callPlayerFunction("handleColumnSizingChange", new String[] {String.valueOf(index), targetId, tagName});
    }
    
    public void handleRowSizingChange(int index, String targetId, String tagName)
    {
        callPlayerFunction("handleRowSizingChange", new String[] {String.valueOf(index), targetId, tagName});
    }
    
    public void handleContentColumnRowChange(String elementID)
    {
        callPlayerFunction("handleContentColumnRowChange", new String[] {elementID});
    }
    
    public void hideMenus()
    {
        callPlayerFunction("hideMenus", null);
    }
    
    public boolean isDragMoveOrInsertInProgress()
    {
        // The answer comes from the movie, not from any state kept in Java.
        return callPlayerFunction("isDragMoveOrInsertInProgress", null).equals(MXMLDesignPart.PlayerStringTRUE);
    }
    
    public void terminateDrag()
    {
        callPlayerFunction("terminateDrag", null);
    }
    
    public boolean handleDoubleClick(String elementID, String tagName)
    {
        // True only when the player replies "true" for the element and tag given.
        return callPlayerFunction("handleDoubleClick", new String [] {elementID, tagName}).equals(MXMLDesignPart.PlayerStringTRUE);
    }
    
    public String addStyleBlock(String inPropsXML, String inNamespaceId, String inComponentId)
    {
        // Returns the player's reply text for the new style block unchanged.
        return callPlayerFunction("addStyleBlock", new String[] { inPropsXML, inNamespaceId, inComponentId });
    }

    public void refreshStyles(boolean inRefreshComponents)
    {
        callPlayerFunction("refreshStyles", new String[] { inRefreshComponents ? MXMLDesignPart.PlayerStringTRUE : MXMLDesignPart.PlayerStringFALSE });
    }
    
    public String addCustomCompStyleBlock(String inPropsXML, String inNamespace)
    {
        return callPlayerFunction("addCustomCompStyleBlock", new String[] { inPropsXML, inNamespace });
    }
    
    public String addMainAppStyleBlock(String inPropsXML)
    {
        return callPlayerFunction("addMainAppStyleBlock", new String[] { inPropsXML });
    }
    
    public void clearCustomCompStyles( String inCustomTagId )
    {
        callPlayerFunction("clearCustomCompStyles", new String[] { inCustomTagId });
    }
    
    public void clearMainAppStyles()
    {
        callPlayerFunction("clearMainAppStyles", null);
    }
    
	public String getGlobalPoint(String itemID, int toX, int toY)
	{
    	// Unlike the point methods above, these coordinates are sent as given, with no toControl
    	// conversion or clamping.
    	String[] params = {itemID, String.valueOf(toX), String.valueOf(toY)};
    	return callPlayerFunction("getGlobalPoint", params);
	}

	public boolean isFontEmbedded(String fontFamily, String fontWeight, String fontStyle) 
	{
    	String[] params = {fontFamily, fontWeight, fontStyle};
    	String retVal = callPlayerFunction("isFontEmbedded", params);
        // Each of the three font traits is sent as given; the answer is true only for the exact
        // reply "true".
        return retVal.equals(MXMLDesignPart.PlayerStringTRUE);
	}
}
