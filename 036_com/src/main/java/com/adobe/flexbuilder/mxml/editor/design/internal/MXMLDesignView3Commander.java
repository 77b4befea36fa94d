/*
 * Connects the MXML design editor to a Flash design-view player. Most methods turn their arguments
 * into strings, call a named player function through a DesignView3PlayerCaller, and decode the
 * string reply, which may be comma-separated numbers, "true"/"false", or design ids. setPlayer
 * must run before any other call, because it creates the caller that the rest depend on. Items go
 * out as design ids obtained from the design view controller, and ids that come back are turned
 * into IMXMLItem through MXMLDesignView3Controller.getItem. Screen coordinates are mapped into the
 * player control and clamped at zero, and size changes also update the enclosing
 * ScrolledComposite.
 */
package com.adobe.flexbuilder.mxml.editor.design.internal;

import com.adobe.flexbuilder.designview.DesignView3PlayerCaller;
import com.adobe.flexbuilder.designview.DesignviewPlugin;
import com.adobe.flexbuilder.designview.IDesignView3Commander;
import com.adobe.flexbuilder.designview.Messages;
import com.adobe.flexbuilder.mxml.editor.design.IMXMLDesignViewCommander;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignViewCommander;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexide.designitems.utils.FloatPoint;
import com.adobe.flexide.designitems.utils.FloatRectangle;
import com.adobe.flexide.embeddedplayer.ExternalPlayer;
import com.adobe.flexide.playerview.PlayerViewer;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.osgi.framework.Version;

public class MXMLDesignView3Commander extends MXMLDesignViewCommander implements 
IMXMLDesignViewCommander,IDesignView3Commander
{
	
	/**
	 * Created only in setPlayer and null before that, so any player call made earlier throws a
	 * NullPointerException.
	 */
	DesignView3PlayerCaller m_dv3Commander; 
	

	@Override
	public void setPlayer(ExternalPlayer player, PlayerViewer viewer) {
		super.setPlayer(player, viewer);
		// A new caller is built for each player, so after a player swap every later call reaches
		// the new player.
		m_dv3Commander = new DesignView3PlayerCaller(player);
		
	}

	
	/**
	 * This is the single path for string-based player calls. A null parameter array is passed
	 * through unchanged for functions that take no arguments.
	 */
	protected String callPlayerFunction(String inFunctionName, String[] inParams)
	{
		return m_dv3Commander.callPlayerFunction(inFunctionName, inParams);
	}

	
	public FloatPoint getRootSize() {
		// The reply is expected to be "width,height"; only NumberFormatException is caught, so a
		// reply with fewer than two fields fails on the array index.
		String list = callPlayerFunction("getRootSize", null);
		String r[] = list.split(",");
		
		float x = 0;
		float y = 0;
		
		try
		{
			// Parsing stops at the first bad field. For example, "12.5,abc" yields (12.5, 0), and
			// "abc,4" yields (0, 0) because y is never reached.
			x = Float.parseFloat(r[0]);
			y = Float.parseFloat(r[1]);			
		}
		catch(NumberFormatException e)
		{
			// do nothing
		}		

		return new FloatPoint(x, y);
	}


	public String getMode() {
		return callPlayerFunction("getMode", null);
	}



	public void zoomIn(int magnificationPercent) {
		m_dv3Commander.zoomIn(magnificationPercent);
	}



	public void setMode(int mode) {
		m_dv3Commander.setMode(mode);
	}

	
	public void setFrameRate(double inFrameRate)
	{
		m_dv3Commander.setFrameRate(inFrameRate);
	}


	public void hostViewBoundsChanged(int x, int y, int width, int height) {
		m_dv3Commander.hostViewBoundsChanged(x, y, width, height);
	}


	public void handleDoubleClick(int x, int y) {
		m_dv3Commander.handleDoubleClick(x, y);
	}


	
	/**
	 * Only the coordinates are sent; the Ctrl, Shift and Alt flags are not passed to the player.
	 */
	public void handleDoubleClick(int inX, int inY, boolean inCtrlDown, boolean inShiftDown, boolean inAltDown)
	{
		callPlayerFunction("handleDoubleClick", new String[] {String.valueOf(inX), String.valueOf(inY)});

	}
	
	

	public String loadSwf(String swf) {
		return m_dv3Commander.loadSwf(swf);
	}

	
	private static final String DESIGN_VIEW_3_SWF =
	    "dvMain30.swf";
		
    public URL getDesignViewSwfURL(Version inFlexSDKVersion)
    {
        // The SWF is looked up under /Player8 inside the design view plugin bundle.
        Path swfPath = new Path("/Player8/" + DESIGN_VIEW_3_SWF);
        URL url = FileLocator.find(DesignviewPlugin.getDefault().getBundle(), swfPath, null);

        try
        {
            // FileLocator.toFileURL converts the bundle URL into a file: URL the player can load;
            // if that conversion fails with an IOException, the method returns null.
            url = FileLocator.toFileURL(url);
            return url;
        }
        catch (IOException e)
        {
            return null;
        }
    }
    
	private ScrolledComposite getParentAsScrolledComposite()
	{
		// Assumes the player control sits directly inside a ScrolledComposite; any other parent
		// causes a ClassCastException here and in every method that uses this helper.
		return (ScrolledComposite)getPlayerControl().getParent(); 
	}	
	
	private MXMLDesignView3Controller getMXMLDesignView3Controller()
	{
		// The cast holds only when the base class was given an MXMLDesignView3Controller; getItem
		// lookups depend on it.
		return (MXMLDesignView3Controller) getDesignViewController();
	}

	public String getDesignId(IMXMLItem item) {
		return getDesignViewController().getDesignId(item);
	}


	public String addItemToContainer(String componentName, String parentId, String initObject, String afterId, String extensionName) {		
		// A null afterId is replaced with an empty string so the player always receives a string
		// for that argument.
		if (afterId==null)
    		afterId="";         //$NON-NLS-1$
    	return callPlayerFunction("addItemToContainer", new String [] {componentName, parentId, initObject, afterId, extensionName} ); //$NON-NLS-1$
	}	
	
	public String addDataToItem(String dataName, String parentId, String initObject, String afterId) {
		// Same null-to-empty rule as addItemToContainer for the afterId argument.
		if (afterId==null)
    		afterId="";         //$NON-NLS-1$
    	return callPlayerFunction("addDataToItem", new String [] {dataName, parentId, initObject, afterId} ); //$NON-NLS-1$
	}

	
	
	public String addInlineFactory(String inComponentId, String inPropertyName)
	{
		return callPlayerFunction("addInlineFactory", new String[] {inComponentId, inPropertyName}); //$NON-NLS-1$		
	}
		
	
	public void completeInlineFactory(String inFactoryId)
	{
		callPlayerFunction("completeInlineFactory", new String[] {inFactoryId}); //$NON-NLS-1$	
	}

	
	public String addInlineComponentBlock(String inParentId)
	{
		return callPlayerFunction("addInlineComponentBlock", new String[] {inParentId}); //$NON-NLS-1$
	}

	
	public String addNamedComponentBlock(String inName)
	{
		return callPlayerFunction("addNamedComponentBlock", new String[] {inName}); //$NON-NLS-1$
	}
	
	
	
	public void clearSelection() {
		callPlayerFunction("clearSelection", null); //$NON-NLS-1$
	}


	public void deleteItem(String item) {
		callPlayerFunction("deleteItem", new String[] {item}); //$NON-NLS-1$
	}
	
	public void deleteConstraintItem(String item, boolean adjustConstraints) {
    	callPlayerFunction("deleteConstraintItem", new String[] {item, String.valueOf(adjustConstraints)});	     //$NON-NLS-1$
	}
	
	void deselectItems(List<IMXMLItem> itemIds) {
		// Maps each item to its design id in list order, so the array lines up one-to-one with the
		// input list; an empty list sends an empty array.
		String[] items = new String[itemIds.size()];
		int index = 0;
		for(IMXMLItem item : itemIds) {
			String itemId = getDesignViewController().getDesignId(item);
			items[index++] = itemId;
		}
		callPlayerFunction("deselectItems", items); //$NON-NLS-1$
	}


	public FloatRectangle getSelectionBounds() {
		String selBoundsStr = callPlayerFunction("getSelectionBounds", null); //$NON-NLS-1$
		// The reply is expected as "x,y,width,height". Anything other than exactly four fields, or
		// a first field of "undefined", returns the rectangle as constructed.
		String selBoundsArray[] = selBoundsStr.split(",");  //$NON-NLS-1$
		FloatRectangle result = new FloatRectangle();
		
		if (selBoundsArray.length==4 && !selBoundsArray[0].equals("undefined")) //$NON-NLS-1$
		{
			try
			{
				// For "10,20,30,40" the result is x=10, y=20, width=30, height=40. A bad field
				// stops parsing, so that field and every later one keep their constructed values.
				result.x = Float.parseFloat(selBoundsArray[0]);
				result.y = Float.parseFloat(selBoundsArray[1]);			
				result.width = Float.parseFloat(selBoundsArray[2]);
				result.height = Float.parseFloat(selBoundsArray[3]);
			}
			catch(NumberFormatException e)
			{
				// do nothing
			}						
		}
		
		return result;
	}


	/**
	 * Unlike deselectItems, this takes design ids directly rather than items.
	 */
	void selectItems(ArrayList<String> items) {
		callPlayerFunction("selectItems", items.toArray( new String[items.size()]) ); //$NON-NLS-1$
	}
		
	public void setIPAt(int screen_x, int screen_y) {
		// SWT toControl turns screen coordinates into player-control coordinates. With the control
		// at screen (120,40), screen (100,50) becomes (-20,10), which is then clamped to (0,10).
		Point point = getPlayerControl().toControl(screen_x, screen_y);
    	if(point.x < 0) point.x = 0;
    	if(point.y < 0) point.y = 0;
    	callPlayerFunction("setIPAt", new String[] { String.valueOf(point.x), String.valueOf(point.y) }); //$NON-NLS-1$
	
	}
		

	public void toggleColumnToContent(String colId, String parentId) {
    	callPlayerFunction("toggleColumnToContent", new String[] {colId, parentId}); //$NON-NLS-1$
	}


	public void toggleRowToContent(String rowId, String parentId) {
    	callPlayerFunction("toggleRowToContent", new String[] {rowId, parentId}); //$NON-NLS-1$
	}


	public void updateItem(String itemId, String updateObject) {
		callPlayerFunction("updateItem", new String[] {itemId,updateObject} ); //$NON-NLS-1$
	}
	
	public int getInsertPosition() {
		String retVal = callPlayerFunction("getInsertPosition", null); //$NON-NLS-1$
		// The reply must be an integer string; a non-numeric reply throws NumberFormatException,
		// which is not caught, and the value is auto-unboxed on return.
		Integer retval = new Integer(retVal);
		return retval;
	}


	public String getInsertLocation(int inX, int inY)
	{
    	// Same screen-to-control mapping and zero clamp as setIPAt.
    	Point point = getPlayerControl().toControl(inX, inY);
    	
    	if(point.x < 0) point.x = 0;
    	if(point.y < 0) point.y = 0;
    	
    	return callPlayerFunction("getInsertLocation", new String[] { String.valueOf(point.x), String.valueOf(point.y) }); //$NON-NLS-1$
	}
	

	public void clearErrorState() {
		callPlayerFunction("clearErrorState", null); //$NON-NLS-1$
	}


	public boolean isInErrorState() {
		// Only the exact reply "true" counts as true; any other text, including "TRUE", is false.
		return callPlayerFunction("isInErrorState", null).equals("true"); //$NON-NLS-1$
	}

	
	public String getIPContainer() {
		return callPlayerFunction("getIPContainer", null); //$NON-NLS-1$
	}


	public FloatRectangle getItemGlobalBounds(IMXMLItem item) {
		String itemId = this.getDesignId(item);
		String boundsStr = callPlayerFunction("getItemGlobalBounds", new String[] {itemId} ); //$NON-NLS-1$
		// Parsing of the "x,y,width,height" reply is left to FloatRectangle.fromString.
		return FloatRectangle.fromString(boundsStr);
	}
	
	public FloatRectangle getItemLocalBounds(IMXMLItem item) {
		String itemId = this.getDesignId(item);
		String boundsStr = callPlayerFunction("getItemLocalBounds", new String[] {itemId} ); //$NON-NLS-1$
		return FloatRectangle.fromString(boundsStr);
	}	
	
	public float[] getItemViewMetrics(IMXMLItem item) {
		String itemId = this.getDesignId(item);
		
		// A new float array starts as all zeros, and any slot that is not parsed stays zero.
		float[] metrics = new float[4];
	
		String[] metricsStr = callPlayerFunction("getItemViewMetrics", new String[] {itemId} ).split(","); //$NON-NLS-1$
		
		try
		{
			// Parsing stops at the first bad field. For example, "1,2,x,4" yields [1, 2, 0, 0]. A
			// reply with fewer than four fields throws on the array index, which is not caught.
			metrics[0] = Float.parseFloat(metricsStr[0]);
			metrics[1] = Float.parseFloat(metricsStr[1]);			
			metrics[2] = Float.parseFloat(metricsStr[2]);
			metrics[3] = Float.parseFloat(metricsStr[3]);
		}
		catch(NumberFormatException e)
		{
			// do nothing
		}				
		
		return metrics;
	}



	public String getItemProperty(IMXMLItem item, String propertyName) {
		String itemId = this.getDesignId(item);
    	return callPlayerFunction("getItemProperty", new String[] {itemId, propertyName} ); //$NON-NLS-1$
	}
	
	
	public String getEditField(String itemId, int px, int py)
	{			
		return callPlayerFunction("getEditField", new String[] {itemId, Integer.toString(px),  //$NON-NLS-1$
				   Integer.toString(py)});
	}

	public String getExtensionCanEditField(int inX, int inY)
	{			
		return callPlayerFunction("getExtensionCanEditField", new String[] {Integer.toString(inX), Integer.toString(inY)}); //$NON-NLS-1$		
	}


	public List<IMXMLItem> getSelectedItems() {
		String stringList = callPlayerFunction("getSelectedItems", null);		 //$NON-NLS-1$
		// An empty reply splits into a single empty string. That entry is skipped, so the result
		// is an empty list, not a list holding one lookup of "".
		String[] strArray = stringList.split(","); //$NON-NLS-1$
		ArrayList<IMXMLItem> arList = new ArrayList<IMXMLItem>();
		
		for(int i=0; i<strArray.length; i++) {
			if (!strArray[i].equals(""))  //$NON-NLS-1$
			{
				// Each id from the player is turned back into an IMXMLItem through the design view
				// controller, and the list keeps the player's order.
				IMXMLItem item = getMXMLDesignView3Controller().getItem(strArray[i]);
				arList.add(item);
			}
		}
		return arList;
	}

	public boolean isNavigator(String itemId) {
		String r = callPlayerFunction("isNavigator", new String[] {itemId}); //$NON-NLS-1$
		return r.equals("true"); //$NON-NLS-1$
	}

	public boolean isSelected(String itemId) {
		String r = callPlayerFunction("isSelected", new String[] {itemId}); //$NON-NLS-1$
		return r.equals("true"); //$NON-NLS-1$
	}

	
	public void setRootViewSize(float width, float height, float viewWidth, float viewHeight) {
		// When width and height are both zero the call is skipped entirely: the player is not
		// called and the scroll size is left as it is.
		if (width!=0 || height!=0) {
			Point minSize = setRootSize(width, height, viewWidth, viewHeight);			
			adjustContentSize(minSize.x, minSize.y);
			// The rounded content size from the player becomes the ScrolledComposite minimum size,
			// which sets how far the view can scroll.
			getParentAsScrolledComposite().setMinSize(minSize.x, minSize.y);
		}
	}

	
	private Point setRootSize(float width, float height, float viewWidth, float viewHeight) {
		// The player replies with the resulting content size as "width,height".
		String contentSize = callPlayerFunction("setRootViewSize", new String[] {String.valueOf(width), String.valueOf(height), String.valueOf(viewWidth), String.valueOf(viewHeight)}); //$NON-NLS-1$
		String[] sizes = contentSize.split(","); //$NON-NLS-1$
	
		Point minSize = new Point(0,0);
		
		try
		{
			// Math.round rounds each float to the nearest integer, so "300.6,199.4" gives
			// (301,199). A parse failure leaves that value and later ones at 0.
			minSize.x = Math.round(Float.parseFloat(sizes[0]));
			minSize.y = Math.round(Float.parseFloat(sizes[1]));			
		}
		catch(NumberFormatException e)
		{
			// do nothing
		}				
			
		return minSize;
		
	}
	
	
	/**
	 * Same steps as setRootViewSize, but the scrolled minimum size is set before
	 * adjustContentSize.
	 */
	public void setRootViewSizeForZoom(float width, float height, float viewWidth, float viewHeight) {
		if (width!=0 || height!=0) {
			Point minSize = setRootSize(width, height, viewWidth, viewHeight);						 
			getParentAsScrolledComposite().setMinSize(minSize.x, minSize.y);
			adjustContentSize(minSize.x, minSize.y);
		}
	}
	
	
    public void showErrorState(String message, String icon)
    {
    	// The width of the parent's client area is sent with the message.
    	Rectangle bounds = getPlayerControl().getParent().getClientArea();
    	callPlayerFunction("showErrorState", new String[] {message, icon, String.valueOf(bounds.width)}); //$NON-NLS-1$
    }    
    

	private void adjustContentSize(float inWidth, float inHeight)
	{
		// no-op
	}

	public void hostViewScrolled() {
		// Sends the ScrolledComposite's current scroll origin so the player can follow the host
		// view's scroll position.
		Point origin = getParentAsScrolledComposite().getOrigin();
		callPlayerFunction("hostViewScrolled", new String [] { String.valueOf(origin.x), String.valueOf(origin.y) } ); //$NON-NLS-1$
	}
	
	
	
	/* ==== UI commands ===== */

	public void collapseDataBindings(boolean bCollapse) {
		// The UI toggles below all encode their boolean as the literal strings "true" or "false".
		callPlayerFunction("collapseDataBindings", new String[] {bCollapse ? "true" : "false"} ); //$NON-NLS-1$ //$NON-NLS-2$
	}


	public void showConstraints(boolean bShow) {
		callPlayerFunction("showConstraints", new String[] {bShow ? "true" : "false"} ); //$NON-NLS-1$ //$NON-NLS-2$
	}


	public void showAlignmentGuides(boolean bShow) {
		callPlayerFunction("showAlignmentGuides", new String[] {bShow ? "true" : "false"} ); //$NON-NLS-1$ //$NON-NLS-2$
	}


	public void showNavigatorPanel(boolean bShow) {
		callPlayerFunction("showNavigatorPanel", new String[] {bShow ? "true" : "false"} ); //$NON-NLS-1$ //$NON-NLS-2$
	}


	void showContainerBorders(boolean bShow) {
		callPlayerFunction("showContainerBorders", new String[] {bShow ? "true" : "false"} ); //$NON-NLS-1$ //$NON-NLS-2$
	}
	

	public void showContainerBorderTabs(boolean bShow) {
		// The player function name, showBorderTabs, differs from the method name.
		callPlayerFunction("showBorderTabs", new String[] {bShow ? "true" : "false"} ); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void showSelection(boolean bShow) {
		callPlayerFunction("showSelection", new String[] {bShow ? "true" : "false"} ); //$NON-NLS-1$ //$NON-NLS-2$
	}


	public void showResizeHandles(boolean bShow) {
		callPlayerFunction("showResizeHandles", new String[] {bShow ? "true" : "false"} ); //$NON-NLS-1$ //$NON-NLS-2$
	}


	public void showIP(boolean on) {
		callPlayerFunction("showIP", new String[] {on ? "true" : "false"} ); //$NON-NLS-1$ //$NON-NLS-2$
	}
	

	public String getItemStyle(IMXMLItem item, String styleName)
	{
		String itemId = this.getDesignId(item);
        return callPlayerFunction("getItemStyle", new String[] {itemId, styleName} ); //$NON-NLS-1$
	}



	public void setGeneratedAssetsSWFPath(String path, int embeddedFontNumber)
	{  		
		if (Platform.getOS().equals("win32")) { //$NON-NLS-1$
								
			path = "file:///"+path; //$NON-NLS-1$
		}
		
		callPlayerFunction("setGeneratedAssetsSWFLocation", new String[] {path, String.valueOf(embeddedFontNumber)} ); //$NON-NLS-1$
	}
	
	
	public void loadStrings()
	{
		// Builds one element string of the form <obj KEY="localized text" KEY2="..." />. Each
		// attribute is followed by a space, and the whole string is sent as a single argument.
		String stringsObj = "<obj "; //$NON-NLS-1$
		stringsObj += "CURRENTLY=\""+ Messages.getString("MXMLDesignPart.Currently") + "\" "; //$NON-NLS-1$ //$NON-NLS-2$
		stringsObj += "PX=\""+ Messages.getString("MXMLDesignPart.Px") + "\" "; //$NON-NLS-1$ //$NON-NLS-2$
		stringsObj += "ANCHOR=\""+ Messages.getString("MXMLDesignPart.Anchor") + "\" "; //$NON-NLS-1$ //$NON-NLS-2$
		stringsObj += "UNANCHORED=\""+ Messages.getString("MXMLDesignPart.Unanchored") + "\" "; //$NON-NLS-1$ //$NON-NLS-2$
		stringsObj += "CENTER=\""+ Messages.getString("MXMLDesignPart.Center") + "\" "; //$NON-NLS-1$ //$NON-NLS-2$
		stringsObj += "PERCENT=\""+ Messages.getString("MXMLDesignPart.Percent") + "\" "; //$NON-NLS-1$ //$NON-NLS-2$
		stringsObj += "FIXED=\""+ Messages.getString("MXMLDesignPart.Fixed") + "\" "; //$NON-NLS-1$ //$NON-NLS-2$		
		stringsObj += "CONTENT=\""+ Messages.getString("MXMLDesignPart.Content") + "\" ";		//$NON-NLS-1$ //$NON-NLS-2$							
		stringsObj += "SAMPLE=\""+ Messages.getString("MXMLDesignPart.Sample") + "\" ";		//$NON-NLS-1$ //$NON-NLS-2$				
		stringsObj += "ERROR_LOAD_FAILED=\""+ Messages.getString("MXMLDesignPart.ERROR_LOAD_FAILED") + "\" "; 		//$NON-NLS-1$ //$NON-NLS-2$		
		stringsObj += "ERROR_LOAD_VERIFY=\""+ Messages.getString("MXMLDesignPart.ERROR_LOAD_VERIFY") + "\" ";		//$NON-NLS-1$ //$NON-NLS-2$		
		stringsObj += "ERROR_LOAD_TIMEOUT=\""+ Messages.getString("MXMLDesignPart.ERROR_LOAD_TIMEOUT") + "\" ";		  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		stringsObj += "OLAP_ROW=\""+ Messages.getString("MXMLDesignPart.OLAP_ROW") + "\" ";		//$NON-NLS-1$ //$NON-NLS-2$
		stringsObj += "OLAP_COLUMN=\""+ Messages.getString("MXMLDesignPart.OLAP_COLUMN") + "\" ";	//$NON-NLS-1$ //$NON-NLS-2$
		stringsObj += "OLAP_ALL=\""+ Messages.getString("MXMLDesignPart.OLAP_ALL") + "\" ";		//$NON-NLS-1$	//$NON-NLS-2$
		stringsObj += "OLAP_AXIS=\""+ Messages.getString("MXMLDesignPart.OLAP_AXIS") + "\" ";		//$NON-NLS-1$	//$NON-NLS-2$
		stringsObj += "/>"; //$NON-NLS-1$
		
		callPlayerFunction("loadStrings", new String[] {stringsObj} ); //$NON-NLS-1$
	}
	
	

	public void enterDragInsert(String componentID, String initObj, String extensionName)
	{
		// This starts a drag-insert sequence; trackDragInsert, receiveDragInsert and
		// leaveDragInsert send the later steps of the same drag to the player.
		callPlayerFunction("enterDragInsert", new String[] {componentID, initObj, extensionName}); //$NON-NLS-1$
	}
	
	public boolean trackDragInsert(int screen_x, int screen_y)
	{
		// The same screen-to-control mapping and zero clamp as setIPAt is applied on every drag
		// move. The result is true only for a reply of exactly "true".
		Point point = getPlayerControl().toControl(screen_x, screen_y);
    	if(point.x < 0) point.x = 0;
    	if(point.y < 0) point.y = 0;
    	return callPlayerFunction("trackDragInsert", new String [] { String.valueOf(point.x), String.valueOf(point.y) } ).equals("true"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	@Override
	public void leaveDragInsert()
	{
		callPlayerFunction("leaveDragInsert", null); //$NON-NLS-1$
	}
	
	public String receiveDragInsert(int x, int y) 
	{
    	// The drop point is mapped and clamped the same way, and the player's string reply is
    	// returned unchanged.
    	Point point = getPlayerControl().toControl(x, y);
    	if(point.x < 0) point.x = 0;
    	if(point.y < 0) point.y = 0;
    	
		return callPlayerFunction("receiveDragInsert", new String [] { String.valueOf(point.x), String.valueOf(point.y) } ); //$NON-NLS-1$
	}

	@Override
	public boolean expandContainers(boolean inExpand)
	{
		// Returns true only when the player replies with exactly "true".
		return callPlayerFunction("expandContainers", new String [] { inExpand ? "true" : "false" } ).equals("true"); //$NON-NLS-1$		
	}

	public void handleReallocOfColumnWhenChangingToPercentage(String colID, IMXMLItem parent, String oldWidth, String newWidth, boolean draggingPerc)
	{
		String parentID = getDesignId(parent);
		// String.valueOf on a String argument returns it unchanged, except that null becomes the
		// text "null", so a missing width reaches the player as "null".
		callPlayerFunction("handleReallocOfColumnWhenChangingToPercentage", new String [] { colID, parentID, String.valueOf(oldWidth), String.valueOf(newWidth), String.valueOf(draggingPerc)} ); //$NON-NLS-1$
	}

	@Override
	public void handleReallocOfRowWhenChangingToPercentage(String colID, IMXMLItem parent, String oldWidth, String newWidth, boolean draggingPerc)
	{
		String parentID = getDesignId(parent);
		// Same argument encoding as the column version, but sent to the row function.
		callPlayerFunction("handleReallocOfRowWhenChangingToPercentage", new String [] { colID, parentID, String.valueOf(oldWidth), String.valueOf(newWidth), String.valueOf(draggingPerc)} ); //$NON-NLS-1$
	}

	public void handleReallocOfColumnWhenChangingToFixed(String colID, IMXMLItem parent, String oldWidth, String newWidth, boolean draggingPerc)
	{
		String parentID = getDesignId(parent);
		callPlayerFunction("handleReallocOfColumnWhenChangingToFixed", new String [] { colID, parentID, String.valueOf(oldWidth), String.valueOf(newWidth), String.valueOf(draggingPerc)} ); //$NON-NLS-1$
	}

	public void handleReallocOfRowWhenChangingToFixed(String colID, IMXMLItem parent, String oldWidth, String newWidth, boolean draggingPerc)
	{
		String parentID = getDesignId(parent);
		callPlayerFunction("handleReallocOfRowWhenChangingToFixed", new String [] { colID, parentID, String.valueOf(oldWidth), String.valueOf(newWidth), String.valueOf(draggingPerc)} ); //$NON-NLS-1$
	}

	public void handleColumnSizingChange(int index, String colID, IMXMLItem parent)
	{
		String parentID = getDesignId(parent);
		// The index is sent as its decimal string, ahead of the column id and the parent's design
		// id.
		callPlayerFunction("handleColumnSizingChange", new String [] { String.valueOf(index), colID, parentID} ); //$NON-NLS-1$		
	}


    public void handleRowSizingChange(int index, String rowID, IMXMLItem parent)
	{
		String parentID = getDesignId(parent);
		callPlayerFunction("handleRowSizingChange", new String [] { String.valueOf(index),rowID, parentID} ); //$NON-NLS-1$		
	}	


	public void handleContentColumnRowChange(IMXMLItem parent)
	{
		String parentID = getDesignId(parent);		
		callPlayerFunction("handleContentColumnRowChange", new String [] { parentID} ); //$NON-NLS-1$		
	}	

	@Override
	public void hideMenus()
	{
		callPlayerFunction("hideMenus", null); //$NON-NLS-1$						
	}


	@Override
	public boolean isDragMoveOrInsertInProgress()
	{
		// True only when the player replies with exactly "true".
		return callPlayerFunction("isDragMoveOrInsertInProgress", null).equals("true"); //$NON-NLS-1$									
	}


	@Override
	public void terminateDrag()
	{
		callPlayerFunction("terminateDrag", null); //$NON-NLS-1$											
	}


	public String addStyleBlock(String inPropsXML, String inParentId, String inAfterId)
	{
		return callPlayerFunction("addStyleBlock", new String[] {inPropsXML, inParentId, inAfterId}); //$NON-NLS-1$		
	}
	
	
	
	public void refreshStyles(boolean inNotifyChildren)
	{
		// Sends the notify-children flag as "true" or "false".
		callPlayerFunction("refreshStyles", new String[]{ inNotifyChildren ? "true" : "false" }); //$NON-NLS-1$ //$NON-NLS-2$		
	}
	
	public String addCustomCompStyleBlock(String inPropsXML, String inParentId)
	{
		return callPlayerFunction("addCustomCompStyleBlock", new String[] {inPropsXML, inParentId}); //$NON-NLS-1$		
	}

	
	public String addMainAppStyleBlock(String inPropsXML)
	{
		return callPlayerFunction("addMainAppStyleBlock", new String[] {inPropsXML}); //$NON-NLS-1$		
	}


	public void clearCustomCompStyles(String inParentId)
	{
		callPlayerFunction("clearCustomCompStyles", new String[] {inParentId}); //$NON-NLS-1$		
	}

	
	public void clearMainAppStyles()
	{
		callPlayerFunction("clearMainAppStyles", null); //$NON-NLS-1$		
	}
	
	@Override
	public String getGlobalPoint(IMXMLItem item, int toX, int toY)
	{
		String itemId = this.getDesignId(item);
		// The coordinates are sent as given, without screen-to-control mapping, and the player's
		// reply is returned as a raw string.
		return callPlayerFunction("getGlobalPoint", new String[] {itemId, String.valueOf(toX), String.valueOf(toY) }); //$NON-NLS-1$		
	}



	@Override
	public boolean isFontEmbedded(String fontFamily, String fontWeight, String fontStyle)
	{
		String retVal = callPlayerFunction("isFontEmbedded", new String[] {fontFamily, fontWeight, fontStyle}); //$NON-NLS-1$				
		// True only for an exact "true" reply.
		return retVal.equals("true"); //$NON-NLS-1$							
	}


	public String dumpComponent(String designID, String properties)
	{
		// The player function name carries a leading underscore, unlike the method name.
		String actualDump = callPlayerFunction("_dumpComponent", new String[] {designID, properties} ); //$NON-NLS-1$ 
		return actualDump;
	}	

	@Override
	public String getDVError()
	{
		// always empty here
		return "";
	}

	@Override
	public String getItemParent(IMXMLItem item)
	{
		// returns the immediate parent
		String itemId = this.getDesignId(item);		
		String actualParentID = callPlayerFunction("getItemParent", new String[] {itemId} ); //$NON-NLS-1$ 
		return actualParentID;
	}		


	public boolean isLayoutInProgress()
    {
    	// True only when the underscored player function replies with exactly "true".
    	return callPlayerFunction("_isLayoutInProgress", null).equals("true");
    }
    
    
    public boolean waitForUpdateComplete(int inMaxWait)
    {
    	// does not wait; inMaxWait is ignored
    	return isLayoutInProgress();
    }


	@Override
	public void loadStyleDeclarations(String swfPath)
	{
		callPlayerFunction("loadStyleDeclarations", new String[] {swfPath}); //$NON-NLS-1$ 							
	}


	@Override
	public void unloadStyleDeclarations(String swfPath)
	{
		callPlayerFunction("unloadStyleDeclarations", new String[] {swfPath}); //$NON-NLS-1$ 							
	}

	
	@Override
	public void handleLMouseDown(int inX, int inY, boolean inCtrlDown, boolean inShiftDown, boolean inAltDown)
	{
		// The mouse position and the three modifier flags are each sent as a string, with the
		// flags as "true" or "false".
		callPlayerFunction("handleLMouseDown", new String[] {String.valueOf(inX), String.valueOf(inY), String.valueOf(inCtrlDown), String.valueOf(inShiftDown), String.valueOf(inAltDown)} ); //$NON-NLS-1$ 								
	}
	
	@Override
	public void handleLMouseUp(int inX, int inY, boolean inCtrlDown, boolean inShiftDown, boolean inAltDown)
	{
		callPlayerFunction("handleLMouseUp", new String[] {String.valueOf(inX), String.valueOf(inY), String.valueOf(inCtrlDown), String.valueOf(inShiftDown), String.valueOf(inAltDown)} ); //$NON-NLS-1$ 									
	}
	
	@Override
	public void handleLMouseMove(int inX, int inY, boolean inCtrlDown, boolean inShiftDown, boolean inAltDown)
	{
		// The player function is handleMouseMove, not handleLMouseMove.
		callPlayerFunction("handleMouseMove", new String[] {String.valueOf(inX), String.valueOf(inY), String.valueOf(inCtrlDown), String.valueOf(inShiftDown), String.valueOf(inAltDown)} ); //$NON-NLS-1$ 										
	}

	
	@Override
	public void mouseExit(int x, int y, int keyModifier)
	{
		// intentionally does nothing
	}

	
	
	
	@Override
	public void makeCallLater(String inParam)
	{
		callPlayerFunction("makeCallLater", null);		
	}
	
	@Override
	public boolean partGroupUsesBasicLayout(String inGroupName, IMXMLItem inHostItem)
	{	
		// Always answers false without calling the player.
		return false;
	}	


	@Override
	public IMXMLItem findItemHitBy(int inGlobalX, int inGlobalY)
	{
		IMXMLItem item = null;
		// The coordinates are sent as given. A null or empty reply means nothing was hit and the
		// method returns null; otherwise the id is turned back into an item through the
		// controller.
		String resultID = callPlayerFunction("findItemHitBy", new String[] {String.valueOf(inGlobalX), String.valueOf(inGlobalY)} ); //$NON-NLS-1$ 												
    	if(resultID !=null && !resultID.isEmpty()) {
    		item = getMXMLDesignView3Controller().getItem(resultID);
    	}
    	
    	return item;
	}

}
