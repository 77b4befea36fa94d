/*
 * Forwards design-view requests from the editor either to the design surface's own commander or,
 * by function name through PlayerCaller, straight to the controller's external Flash player. Most
 * methods first get the design surface through the controller. When there is none, they return a
 * neutral value such as an empty string, false, null, 0, an empty list or an empty rectangle. Many
 * player calls send the surface ID as their first argument. Replies that carry numbers come back
 * as text, pass through stripXML where used, and are split on commas and parsed. The class also
 * chooses which design-view SWF to load from the SDK minor version and a compatibility flag that
 * setCompatibilityVersion3 must set before getDesignViewSwfURL is asked.
 */
package com.adobe.flexbuilder.mxml.editor.design.internal;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.designview.DesignviewPlugin;
import com.adobe.flexbuilder.mxml.editor.design.IMXMLDesignViewCommander;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignViewCommander;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexide.designitems.surface.DesignSurface;
import com.adobe.flexide.designitems.utils.FloatPoint;
import com.adobe.flexide.designitems.utils.FloatRectangle;
import com.adobe.flexide.playerview.PlayerCaller;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.osgi.framework.Version;

public class MXMLDesignView4Commander extends MXMLDesignViewCommander implements IMXMLDesignViewCommander
{
	/**
	 * Prefix joined to each relative SWF path below; the joined string is a path inside the
	 * DesignviewPlugin bundle, not a file-system path.
	 */
	private final static String DESIGN_VIEW_SWF_DIR = "/DesignViewSwf/"; //$NON-NLS-1$
	private final static String DESIGN_VIEW_4_SWF = "DesignView4/DesignView4.swf"; //$NON-NLS-1$
	private final static String DESIGN_VIEW_4_SWF_COMPATIBILITY_VERSION_3 = "DesignView4CompatibilityVersion3/DesignView4CompatibilityVersion3.swf"; //$NON-NLS-1$
	private final static String DESIGN_VIEW_452_SWF = "DesignView452/DesignView452.swf"; //$NON-NLS-1$
	private final static String DESIGN_VIEW_452_SWF_COMPATIBILITY_VERSION_3 = "DesignView452CompatibilityVersion3/DesignView452CompatibilityVersion3.swf"; //$NON-NLS-1$
	private final static String DESIGN_VIEW_46_SWF = "DesignView46/DesignView46.swf"; //$NON-NLS-1$
	private final static String DESIGN_VIEW_46_SWF_COMPATIBILITY_VERSION_3 = "DesignView46CompatibilityVersion3/DesignView46CompatibilityVersion3.swf"; //$NON-NLS-1$
	
	/**
	 * Selects the CompatibilityVersion3 variant of whichever SWF the SDK version picks; false
	 * until setCompatibilityVersion3 is called.
	 */
	private boolean m_compatibilityVersion3;
	
    public MXMLDesignView4Commander() {
	}

    /**
     * Casts the base class's controller to the version 4 controller; a null controller stays null,
     * which getDesignSurface relies on for its check.
     */
    private MXMLDesignView4Controller getMXMLDesignViewController()
    {
        return (MXMLDesignView4Controller)getDesignViewController();
    }


    /**
     * Returns the design ID of the given item.
     * 
     * @param item The item
     * @return The design ID.
     */
    public String getDesignId(IMXMLItem item) {
        
        // The lookup is done entirely by the controller; getSkinClassCurrentValue and the item
        // queries below rely on it to turn an item into the ID the player knows.
        return getMXMLDesignViewController().getDesignId(item);
    }
    
	
	/**
	 * Returns the design surface associated with this commander object.
	 * @return design surface
	 */
	public DesignSurface getDesignSurface()
	{		
	    // Without a controller there can be no surface, so null is returned, and the callers that
	    // test for null fall back to their default value.
	    if(null != getMXMLDesignViewController())
	    {
    		return getMXMLDesignViewController().getDesignSurface();	
	    }		

		return null;
	}	
	

    @Override
	public URL getDesignViewSwfURL(Version inFlexSDKVersion)
    {
		// Only the minor part of the version is compared, so an SDK 4.6.x picks
		// "/DesignViewSwf/DesignView46/DesignView46.swf", or the DesignView46CompatibilityVersion3
		// path when the flag is set; the major part is not examined.
		Path fileLocation = null;

		// Minor version 6 picks the 4.6 swf and minor version 5 picks the 4.5.2 swf; every other
		// minor version falls through to the DesignView4 swf.
		if (inFlexSDKVersion.getMinor() == 6)
		{
			if (m_compatibilityVersion3)
			{
				fileLocation = new Path(DESIGN_VIEW_SWF_DIR + DESIGN_VIEW_46_SWF_COMPATIBILITY_VERSION_3);
			}
			else
			{
				fileLocation = new Path(DESIGN_VIEW_SWF_DIR + DESIGN_VIEW_46_SWF);
			}
		}
		else if (inFlexSDKVersion.getMinor() == 5)
		{
			if (m_compatibilityVersion3)
			{
				fileLocation = new Path(DESIGN_VIEW_SWF_DIR + DESIGN_VIEW_452_SWF_COMPATIBILITY_VERSION_3);
			}
			else
			{
				fileLocation = new Path(DESIGN_VIEW_SWF_DIR + DESIGN_VIEW_452_SWF);
			}
		}
		else
		{
			if (m_compatibilityVersion3)
			{
				fileLocation = new Path(DESIGN_VIEW_SWF_DIR + DESIGN_VIEW_4_SWF_COMPATIBILITY_VERSION_3);
			}
			else
			{
				fileLocation = new Path(DESIGN_VIEW_SWF_DIR + DESIGN_VIEW_4_SWF);
			}		
		}		

		// FileLocator.find resolves the path inside the plugin's bundle, and toFileURL then turns
		// that bundle URL into a file: URL the player can open; an IOException yields null, so
		// callers must accept a null URL.
		URL fSwfURL = FileLocator.find(DesignviewPlugin.getDefault().getBundle(), fileLocation, null);
		
		try
		{
			fSwfURL = FileLocator.toFileURL(fSwfURL);
		}
		catch (IOException ex)
		{
			return null;
		}

		return fSwfURL;
    }

	@Override
	public FloatRectangle getItemGlobalBounds(IMXMLItem item)
	{
		// When no surface exists, an empty FloatRectangle is returned instead of null, so callers
		// can read its fields without a check.
		DesignSurface surface = getDesignSurface();
		
		if (surface == null)
		{
			return new FloatRectangle();
		}
		
		return surface.getCommander().getItemGlobalBounds(item);		
	}
	
    @Override
	public String getItemProperty(IMXMLItem item, String propertyName)
	{		
		DesignSurface surface = getDesignSurface();
		if (surface == null)
		{
			return "";
		}
		
		return surface.getCommander().getItemProperty(item, propertyName);		
	}
	
    @Override
	public String getItemStyle(IMXMLItem item, String styleName)
	{		
		DesignSurface surface = getDesignSurface();
		if (surface == null)
		{
			return "";
		}
		
		return surface.getCommander().getItemStyle(item, styleName);		
	}

    @Override
	public List<IMXMLItem> getSelectedItems()
	{
		DesignSurface surface = getDesignSurface();
				
		if (surface == null)
		{
			// With no surface, an empty list comes back, so getExtensionCanEditField sees a size
			// of 0 and answers "false".
			return new ArrayList<IMXMLItem>();
		}

		return surface.getCommander().getSelectedItems();		
	}

	@Override
	public void setFrameRate(double inFrameRate)
	{
		DesignSurface surface = getDesignSurface();
		
		if (surface == null)
		{
			return;
		}
		
		surface.getCommander().setFrameRate(inFrameRate);		
	}
	
	@Override
	public boolean isNavigator(String itemId)
	{
		DesignSurface surface = getDesignSurface();
		if (surface == null)
		{
			return false;
		}
		return surface.getCommander().isNavigator(itemId);
	}

    @Override
	public void setGeneratedAssetsSWFPath(String path, int embeddedFontNumber)
	{
		// Goes straight to the player with no surface check; the font count is sent as its decimal
		// string, e.g. 3 becomes "3".
		PlayerCaller.callFunction(getMXMLDesignViewController().getExternalPlayer(), "setGeneratedAssetsSWFPath", 
            new Object[] { path, String.valueOf(embeddedFontNumber) });
	}
	
	@Override
	public void loadStyleDeclarations(String swfPath) {
		PlayerCaller.callFunction(getMXMLDesignViewController().getExternalPlayer(), "loadStyleDeclarations", 
            new Object[] { swfPath });
	}	
	
	@Override
	public void unloadStyleDeclarations(String swfPath) {
		// Unloading goes through the surface commander, while loadStyleDeclarations above calls
		// the player directly.
		DesignSurface surface = getDesignSurface();
		if (surface == null)
		{
			return;
		}
		surface.getCommander().unloadStyleDeclarations(swfPath);
	}

	@Override
	public String getMode()
	{
		// The raw player reply passes through stripXML before being returned as the mode string.
		return PlayerCaller.stripXML(
            PlayerCaller.callFunction(getMXMLDesignViewController().getExternalPlayer(), "_getMode", new Object[] { }));
	}

	@Override
	public boolean isLayoutInProgress() 
	{
		DesignSurface surface = getDesignSurface();
		if (surface == null)
		{
			return false;
		}
		return surface.getCommander().isLayoutInProgress();
	}

	@Override
	public boolean waitForUpdateComplete(int inMaxWait)
	{
		DesignSurface surface = getDesignSurface();
		if (surface == null)
		{
			return false;
		}
		return surface.getCommander().waitForUpdateComplete(inMaxWait);
	}
	
    @Override
	public String getItemParent(IMXMLItem item) 
	{
		DesignSurface surface = getDesignSurface();
		if (surface == null)
		{
			return "";
		}

		return surface.getCommander().getItemParent(item);
	}

    @Override
    public String getGlobalPoint(IMXMLItem item, int toX, int toY)
    {
        DesignSurface surface = getDesignSurface();
        if (surface == null)
        {
            return "";
        }

        return surface.getCommander().getGlobalPoint(item, toX, toY);
    }
    
    @Override
    public void handleLMouseDown(int inX, int inY, boolean inCtrlDown,  boolean inShiftDown, boolean inAltDown)
    {
        DesignSurface surface = getDesignSurface();
        if (surface == null)
        {
            return;
        }
        // The surface ID is passed ahead of the coordinates so the surface commander can route the
        // event; the up and move handlers below do the same.
        surface.getCommander().handleLMouseDown(surface.getID(), inX, inY, inCtrlDown, inShiftDown, inAltDown);
    }

    @Override
    public void handleLMouseUp(int inX, int inY, boolean inCtrlDown,  boolean inShiftDown, boolean inAltDown)
    {
        DesignSurface surface = getDesignSurface();
        if (surface == null)
        {
            return;
        }
        surface.getCommander().handleLMouseUp(surface.getID(), inX, inY, inCtrlDown, inShiftDown, inAltDown);

    }

    @Override
    public void handleLMouseMove(int inX, int inY, boolean inCtrlDown,  boolean inShiftDown, boolean inAltDown)
    {
        DesignSurface surface = getDesignSurface();
        if (surface == null)
        {
            return;
        }
        surface.getCommander().handleLMouseMove(surface.getID(), inX, inY, inCtrlDown, inShiftDown, inAltDown);
    }    

    @Override
	public void handleDoubleClick(int inX, int inY, boolean inCtrlDown,  boolean inShiftDown, boolean inAltDown)
	{
		DesignSurface surface = getDesignSurface();
		if (surface != null)
		{
		    // Unlike the handlers above, this one tests for a non-null surface and has no early
		    // return; the effect is the same.
		    surface.getCommander().handleDoubleClick(surface.getID(), inX, inY, inCtrlDown, inShiftDown, inAltDown);
		}
	}

	@Override
	public void handleDoubleClick(int x, int y)
	{
	    // Shorthand for a double-click with no modifier keys held.
	    handleDoubleClick(x, y, false, false, false);
	}

    @Override
	public void makeCallLater(String inParam)
	{
		DesignSurface surface = getDesignSurface();
		
		if (surface == null)
		{
			return;
		}
		
		surface.getCommander().makeCallLater(inParam);
	}

    @Override
	public String dumpComponent(String designID, String properties) {
		DesignSurface surface = getDesignSurface();
		if (surface == null)
		{
			return null;
		}
		return surface.getCommander().dumpComponent(designID, properties);
	}

	@Override
	public String getDVError() {
		DesignSurface surface = getDesignSurface();
		if (surface == null)
		{
			return null;
		}
		return surface.getCommander().getDVerror(surface.getID());
	}
	
	@Override
	public boolean isDragMoveOrInsertInProgress()
	{
		DesignSurface surface = getDesignSurface();
		
		if (surface == null)
		{
			return false;
		}
		
		return surface.getCommander().isDragMoveOrInsertInProgress();
	}

	@Override
	public void leaveDragInsert()
	{
		DesignSurface surface = getDesignSurface();
		
		if (surface == null)
		{
			return;
		}
		
		surface.getCommander().leaveDragInsert();
	}
	    
	@Override
	public String receiveDragInsert(int screenX, int screenY)
	{
		DesignSurface surface = getDesignSurface();
		if (surface == null)
		{
			// With no surface, the literal "ERROR" is returned rather than null.
			return "ERROR";
		}
		
		// Screen coordinates are made relative to the controller's control, and negative results
		// are clamped to 0, e.g. a drop left of the control that maps to (-12, 30) is sent as (0,
		// 30).
		Point point = 
			((MXMLDesignView4Controller)getDesignViewController()).toControl(screenX, screenY);
		
		if (point.x < 0)
		{
			point.x = 0;
		}
		
		if (point.y < 0)
		{
			point.y = 0;
		}
		
		return surface.getCommander().receiveDragInsert(point.x, point.y);
	}
	
    @Override
    public void terminateDrag()
	{
		DesignSurface surface = getDesignSurface();
		if (surface == null)
		{
			return;
		}	    
        
        surface.getCommander().terminateDrag();
	}
    
	public void focusLost()
	{
		DesignSurface surface = getDesignSurface();
		if (surface == null)
		{
			return;
		}
		
		// The surface ID is fetched again through getDesignSurface rather than taken from the
		// local checked above.
		PlayerCaller.callFunction(getMXMLDesignViewController().getExternalPlayer(), "focusLost", 
            new Object[] { getDesignSurface().getID() });
	}
    
	@Override
	public boolean trackDragInsert(int screenX, int screenY)
	{
		DesignSurface surface = getDesignSurface();
		if (surface == null)
		{
			return false;
		}
		
		// Same conversion and clamping as receiveDragInsert, so tracking and the final drop use
		// the same coordinate space.
		Point point = 
			((MXMLDesignView4Controller)getDesignViewController()).toControl(screenX, screenY);

		if (point.x < 0)
		{
			point.x = 0;
		}
		
		if (point.y < 0)
		{
			point.y = 0;
		}
		
		return surface.getCommander().trackDragInsert(point.x, point.y);
	}
    
	@Override
	public int getInsertPosition()
	{
		DesignSurface surface = getDesignSurface();
		if (surface == null)
		{
			return 0;
		}
		
		return surface.getCommander().getInsertPosition();
	}    
	
	@Override
	public void setIPAt(int screenX, int screenY)
	{
		DesignSurface surface = getDesignSurface();
		if (surface == null)
		{
			return;
		}
		
		// Same screen-to-control conversion and clamping to zero as the drag methods above.
		Point point = 
			((MXMLDesignView4Controller)getDesignViewController()).toControl(screenX, screenY);
		
		if (point.x < 0)
		{
			point.x = 0;
		}
		
		if (point.y < 0)
		{
			point.y = 0;
		}
		
		surface.getCommander().setIPAt(point.x, point.y);
	}

	@Override
	public IMXMLItem findItemHitBy(int x, int y)
	{
		return getDesignSurface().getCommander().findItemHitBy(x, y);
	}
	
	/* ERROR state */
	public void clearErrorState() 
    {
		if (getDesignSurface() == null)
        {
            return;
        }
		
		// Uses the base class's getPlayer(), whereas the other player calls here go through the
		// controller's getExternalPlayer().
		PlayerCaller.callFunction(getPlayer(), "clearErrorState", new Object[] { getDesignSurface().getID() });
    }

	public void showErrorState(String message, String icon)
	{
		if (getDesignSurface() == null)
        {
            return;
        }
		
		// The fourth argument is the surface viewport's width as a string, e.g. a 640-wide
		// viewport sends "640".
		PlayerCaller.callFunction(getMXMLDesignViewController().getExternalPlayer(), "showErrorState", new Object[] 
            { getDesignSurface().getID(), message, icon, String.valueOf(getDesignSurface().getViewPortBounds().width) });
	}

	public String getEditField(String itemId, int px, int py)
	{
		// Returns the stripped reply unparsed; getExtensionCanEditField splits it on commas to
		// count the matches.
		return PlayerCaller.stripXML(
            PlayerCaller.callFunction(getMXMLDesignViewController().getExternalPlayer(), 
                    "getEditField", new Object[] { itemId, Integer.toString(px), Integer.toString(py) }));
	}
    
	public void showPopUpTextEditor(String itemId, String attr, String originalText, String x, String y, boolean multiLine) 
	{
		if (getDesignSurface() == null)
        {
            return;
        }
		
		PlayerCaller.callFunction(getMXMLDesignViewController().getExternalPlayer(), 
            "showPopUpTextEditor", new Object[] { getDesignSurface().getID(), itemId, attr, originalText, x, y, multiLine });
	}

	public void removePopUpTextEditor() {
		if (getDesignSurface() == null)
        {
            return;
        }
		
		PlayerCaller.callFunction(getMXMLDesignViewController().getExternalPlayer(), "removePopUpTextEditor", 
            new Object[] { getDesignSurface().getID() });
	}

	public String getSkinClassCurrentValue(IMXMLItem item) {
        if (getDesignSurface() == null)
        {
            return IMXMLConstants.emptyString;
        }
        // Three guards each give the empty-string constant: no surface, an item without a design
        // ID, and an item that is not a SkinnableComponent.
        String designId = getDesignId(item);
        
        if (designId == null)
        {
            return IMXMLConstants.emptyString;
        }
        
        if (!item.isInstanceOf("spark.components.supportClasses.SkinnableComponent") ) //$NON-NLS-1$
        {
            return IMXMLConstants.emptyString;
        }

		// This reply is returned as received, without the stripXML pass that getMode and
		// getEditField apply.
		return PlayerCaller.callFunction(getMXMLDesignViewController().getExternalPlayer(), "getSkinClass",  //$NON-NLS-1$
            new Object[] { getDesignSurface().getID(), designId });
	}
	
	public void handleReturnKeyPressed() {
		if (getDesignSurface() == null)
        {
            return;
        }
		PlayerCaller.callFunction(getMXMLDesignViewController().getExternalPlayer(), "handleReturnKeyPressed", 
            new Object[] { getDesignSurface().getID() });
	}
	
    @Override
	public FloatPoint getRootSize() {
		
		// The reply is split on commas and must have at least four fields; the second and third
		// become x and y, e.g. "0,320,240,1" gives (320, 240). Fewer fields give (0, 0).
		String sizes = PlayerCaller.callFunction(getMXMLDesignViewController().getExternalPlayer(), 
            "getRootSize",  new Object[] { getDesignSurface().getID() }); //$NON-NLS-1$
		String [] r = sizes.split(","); //$NON-NLS-1$
		
		float x = 0.0f;
		float y = 0.0f;
		
		try 
		{
			if (r.length >= 4)
			{
				// A parse failure is swallowed: if x parses but y does not, x keeps its value and
				// y stays 0.
				x = Float.parseFloat(r[1]);
				y = Float.parseFloat(r[2]);
			}
		}
		catch( NumberFormatException e)
		{
		}
		
		return new FloatPoint(x, y);
	}
	
    /* 
     * Informs the design view that the bounds of the host view have changed.
     * Width and height are passed reduced by a 40 pixel margin.
     */
	@Override
    public void hostViewBoundsChanged(int x, int y, int width, int height)
	{
		// Both the controller and the surface must exist. The player receives the surface ID, the
		// root item's ID, x, y and the reduced size, e.g. an 800 by 600 host is sent as 760 by
		// 560.
		if (getDesignViewController() != null && getDesignSurface() != null)
		{
			PlayerCaller.callFunction(getMXMLDesignViewController().getExternalPlayer(), "hostViewBoundsChanged", 
				new Object [] { getDesignSurface().getID(), getDesignSurface().getItemID(
	                getDesignSurface().getRootItem()), x, y, width - 40, height - 40 });
		}
	}
	
    @Override
	public String getExtensionCanEditField(int inX, int inY) {
		if (getDesignSurface() == null)
        {
            return "false";  //$NON-NLS-1$
        }
        
        // Find out how many matches are found at this point
		
		List<IMXMLItem> selectedItems = getSelectedItems();
		
		// The answer is "true" only when exactly one item is selected and the edit-field reply at
		// that point splits into more than one comma field, e.g. "a,b" gives "true" while "a" or
		// an empty reply gives "false".
		if (selectedItems.size() == 1)
		{
		    String result =  getEditField(getDesignId(selectedItems.get(0)), inX, inY);
		
			String [] matches = result.split(","); //$NON-NLS-1$
			
			if (matches.length > 1)
			{
				return "true"; //$NON-NLS-1$
			}
		}
		
		return "false"; //$NON-NLS-1$
	}

	public Float[] getPlayerBounds() {
		// Uses the same 40-pixel margin as hostViewBoundsChanged, so a 500 by 400 player control
		// gives {460, 360}.
		float width = getPlayerControl().getBounds().width - 40;
		float height = getPlayerControl().getBounds().height - 40;
		return new Float[] {width, height};
	}
	
	@Override
	public void showConstraints(boolean show) {
		// Do nothing for now
	}

	@Override
	public float[] getItemViewMetrics(IMXMLItem item) {
		// The four slots start at 0 and are filled in order from the comma-split reply; a
		// NumberFormatException leaves the slot that failed and every later one at 0.
		float [] metrics = new float[4];
		String itemId = getDesignId(item);
		String [] metricsStr = PlayerCaller.stripXML(PlayerCaller.callFunction(getMXMLDesignViewController().getExternalPlayer(), 
            "getItemViewMetrics", new Object[] { itemId })).split(","); //$NON-NLS-1$
		try 
		{
			metrics[0] = Float.parseFloat(metricsStr[0]);
			metrics[1] = Float.parseFloat(metricsStr[1]);
			metrics[2] = Float.parseFloat(metricsStr[2]);
			metrics[3] = Float.parseFloat(metricsStr[3]);
		}
		catch (NumberFormatException e){}
		
		return metrics;
	}

	
	@Override
	public void showAlignmentGuides(boolean bShow)
	{
		// The flag is sent as the string "true" or "false" rather than as a boxed Boolean.
		PlayerCaller.callFunction(getMXMLDesignViewController().getExternalPlayer(), "showAlignmentGuides", new Object[] {bShow ? "true" : "false"}); //$NON-NLS-1$ //$NON-NLS-2$
	}
    
	@Override
	public FloatRectangle getItemLocalBounds(IMXMLItem item)
	{
		String itemId = getDesignId(item);
		
		String boundsStr = PlayerCaller.callFunction(getMXMLDesignViewController().getExternalPlayer(), 
            "getItemLocalBounds", new Object[] { itemId });
		
		// The reply is stripped of XML first and then parsed by FloatRectangle.fromString.
		return FloatRectangle.fromString(PlayerCaller.stripXML(boundsStr));
	}	
	    
	@Override
	public void setMode(int mode)
	{
		// The int mode is autoboxed to an Integer in the argument array, not converted to a
		// string.
		PlayerCaller.callFunction(getMXMLDesignViewController().getExternalPlayer(), "setMode", new Object[] {mode}); //$NON-NLS-1$
		
	}
	
	@Override
	public void zoomIn(int magnificationPercent)
	{
	    
		float zoomPerc = magnificationPercent;
		// Float division turns a percentage into a scale factor, e.g. 150 gives 1.5 and 33 gives
		// 0.33; with no surface, nothing is changed.
		float zoomFactor = zoomPerc / 100;
		
		DesignSurface surface = getDesignSurface();
		if (surface == null)
		{
			return;
		}
		surface.getCommander().setZoom(zoomFactor, false);

	}
	
    public void setScrollPosition(int x, int y)
    {
    	DesignSurface surface = getDesignSurface();
        // Bail if the design surface does not exist
        if (surface == null)
        {
            return;
            
        }

    	// The coordinates go to the player as boxed Integers together with the surface ID.
    	PlayerCaller.callFunction(getMXMLDesignViewController().getExternalPlayer(), "setScrollPosition", new Object[] { surface.getID(), x, y }); //$NON-NLS-1$            
    }

    public void autoScroll(int deltaX, int deltaY) {
        DesignSurface surface = getDesignSurface();
        // Bail if the design surface does not exist
        if (surface == null)
        {
            return;
            
        }

        // The deltas are passed through unchanged, so the direction of the scroll follows their
        // signs.
        PlayerCaller.callFunction(getMXMLDesignViewController().getExternalPlayer(), "autoScroll", new Object[] { surface.getID(), deltaX, deltaY }); //$NON-NLS-1$
    
      
    }
    
	public void doTextPaste() {
		if (getDesignSurface() == null)
        {
            return;
        }
		
		// Only paste checks for a surface; the copy, delete, cut and select-all calls below read
		// the surface ID without that check.
		PlayerCaller.callFunction(getMXMLDesignViewController().getExternalPlayer(), "doTextPaste", new Object[] {getDesignSurface().getID()}); //$NON-NLS-1$
	}

	public void doTextCopy() {
		PlayerCaller.callFunction(getMXMLDesignViewController().getExternalPlayer(), "doTextCopy", new Object[] {getDesignSurface().getID()}); //$NON-NLS-1$
	}

	public void doTextDelete() {
		PlayerCaller.callFunction(getMXMLDesignViewController().getExternalPlayer(), "doTextDelete", new Object[] {getDesignSurface().getID()}); //$NON-NLS-1$
	}
	
	public void doTextCut() {
		PlayerCaller.callFunction(getMXMLDesignViewController().getExternalPlayer(), "doTextCut", new Object[] {getDesignSurface().getID()}); //$NON-NLS-1$
	}

	public void doTextSelectAll() {
	    PlayerCaller.callFunction(getMXMLDesignViewController().getExternalPlayer(), "doTextSelectAll", new Object[] {getDesignSurface().getID()}); //$NON-NLS-1$
	}
	
	@Override
	public FloatRectangle getSelectionBounds()	{
		DesignSurface surface = getDesignSurface();
		if (surface == null)
		{
			return new FloatRectangle();
		}
		// The reply is stripped of XML and parsed into a FloatRectangle; with no surface, an empty
		// rectangle is returned.
		String selBoundsStr = PlayerCaller.stripXML(PlayerCaller.callFunction(getMXMLDesignViewController().getExternalPlayer(), 
            "getSelectionBounds", new Object[] { surface.getID() })); //$NON-NLS-1$		
      
		return FloatRectangle.fromString(selBoundsStr);		
	}

   
    public Rectangle getClientBounds()
    {
        DesignSurface surface = getDesignSurface();
        if (surface == null)
        {
            return new Rectangle(0, 0, 0, 0);
        }
        
        String selBoundsStr = PlayerCaller.stripXML(PlayerCaller.callFunction(getMXMLDesignViewController().getExternalPlayer(), 
            "getClientBounds", new Object[] { surface.getID() })); //$NON-NLS-1$
        
        // The four comma fields become the Rectangle's constructor arguments in order, e.g.
        // "10,20,300,200" gives Rectangle(10, 20, 300, 200). A NumberFormatException leaves the
        // failing field and every later one at 0.
        String[] coords = selBoundsStr.split(","); //$NON-NLS-1$
        int top = 0, left = 0, width = 0, height = 0;
        try 
        {
	        top = Integer.parseInt(coords[0]);
	        left = Integer.parseInt(coords[1]);
	        width = Integer.parseInt(coords[2]);
	        height = Integer.parseInt(coords[3]);
        }
        catch(NumberFormatException e)
        {
        	
        }
        return new Rectangle(top, left, width, height);
        
        
        
    }
    
    @Override
    public void mouseExit(int x, int y, int keyModifier)
    {
        DesignSurface surface = getDesignSurface();
        if (surface != null)
        {
             surface.getCommander().mouseExit(x, y, keyModifier);
        }
    }    
    
	@Override
	public void collapseDataBindings(boolean bCollapse)
	{
		// The boolean is autoboxed into the argument array, unlike showAlignmentGuides, which
		// sends a string.
		PlayerCaller.callFunction(getMXMLDesignViewController().getExternalPlayer(), "collapseDataBindings", new Object[] {bCollapse}); //$NON-NLS-1$
	}

	@Override
	public boolean partGroupUsesBasicLayout(String inGroupName, IMXMLItem inHostItem)
	{
		return getDesignSurface().getCommander().partGroupUsesBasicLayout(inGroupName, inHostItem);
	}

	@Override
	public void handleContentColumnRowChange(IMXMLItem parent)
	{
		System.out.println("Unimplemented: MXMLDesignView4Commander.handleContentColumnRowChange");		
	}
	
	@Override
	public boolean isFontEmbedded(String fontFamily, String fontWeight, String fontStyle) {
		System.out.println("Unimplemented: MXMLDesignView4Commander.isFontEmbedded");
		return false;
	}

    @Override
	public void hostViewScrolled()
    {
		System.out.println("Unimplemented: MXMLDesignView4Commander.hostViewScrolled");        
    }

	@Override
	public String getInsertLocation(int inX, int inY)
	{
		System.out.println("Unimplemented: MXMLDesignView4Commander.getInsertLocation");
		return "";
	}
	
	@Override
	public boolean expandContainers(boolean inExpand)
	{
		System.out.println("Unimplemented: MXMLDesignView4Commander.expandContainers");
		return false;
	}

	@Override
	public void handleRowSizingChange(int index, String rowID, IMXMLItem parent)
	{
		System.out.println("Unimplemented: MXMLDesignView4Commander.handleRowSizingChange");
		
	}

	@Override
	public void handleColumnSizingChange(int index, String colID, IMXMLItem parent ) 
	{
		System.out.println("Unimplemented: MXMLDesignView4Commander.handleColumnSizingChange");
		
	}

	@Override
	public void handleReallocOfRowWhenChangingToPercentage(String colID, IMXMLItem parent, String oldWidth, String newWidth, boolean draggingPerc) 
	{
		System.out.println("Unimplemented: MXMLDesignView4Commander.handleReallocOfRowWhenChangingToPercentage");
		
	}

	@Override
	public void handleReallocOfRowWhenChangingToFixed(String colID, IMXMLItem parent, String oldWidth, String newWidth, boolean draggingPerc) 
	{
		System.out.println("Unimplemented: MXMLDesignView4Commander.handleReallocOfRowWhenChangingToFixed");
	}
	
	@Override
	public void handleReallocOfColumnWhenChangingToPercentage(String colID, IMXMLItem parent, String oldWidth, String newWidth, boolean draggingPerc) 
	{
		System.out.println("Unimplemented: MXMLDesignView4Commander.handleReallocOfColumnWhenChangingToPercentage");
	}

	@Override
	public void handleReallocOfColumnWhenChangingToFixed(String colID, IMXMLItem parent, String oldWidth, String newWidth, boolean draggingPerc) 
	{
		System.out.println("Unimplemented: MXMLDesignView4Commander.handleReallocOfColumnWhenChangingToFixed");
	}
	
	@Override
	public void hideMenus() 
	{
	}
	
	@Override
	public void showIP(boolean on)
	{
	}

	public String loadSwf(String swf)
	{
		System.out.println("Unimplemented: MXMLDesignView4Commander.loadSwf");
		return null;
	}
		
	public void setRootViewSize(float width, float height, float viewWidth, float viewHeight)
	{
	}

	public void setCompatibilityVersion3(boolean compatibilityVersion3)
	{
		// Only later calls to getDesignViewSwfURL see the new value, since the URL is worked out
		// anew on each call and not kept.
		m_compatibilityVersion3 = compatibilityVersion3;
	}
}
