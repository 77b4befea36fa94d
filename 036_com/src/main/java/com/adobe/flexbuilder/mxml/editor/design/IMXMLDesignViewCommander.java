package com.adobe.flexbuilder.mxml.editor.design;

import com.adobe.flexbuilder.designview.IDesignViewCommander;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexide.designitems.utils.FloatPoint;
import com.adobe.flexide.designitems.utils.FloatRectangle;

import java.util.List;

/**
 * This interface partly mirrors the class MXMLDesignViewCommander.
 */
public interface IMXMLDesignViewCommander extends IDesignViewCommander 
{
	/**
	 * get the design id of an item
	 * 
	 * @param item -
	 * @return the design id
	 */
	public abstract String getDesignId(IMXMLItem item);

	/**
	 * <p>
	 * Not Public API
	 * 
	 * @param controller -
	 *            the design view controller object
	 */
	public abstract void setDesignViewController(IMXMLDesignViewController controller);

	/**
	 * get the size of the root in the design view
	 * 
	 * @return the root size
	 */
	public abstract FloatPoint getRootSize();

	/**
	 * get the current editing mode of the design view
	 * 
	 * @return the current editing mode of the design view
	 */
	public abstract String getMode();

	/**
	 * <p>
	 * 
	 * @return the bounds, in global coordinates, of the collective selection
	 */
	public abstract FloatRectangle getSelectionBounds();

	/**
	 * <p>
	 * move the text insertion point
	 * 
	 * @param x -
	 * @param y -
	 */
	public abstract void setIPAt(int x, int y);

	/**
	 * Retrieves the insertion position
	 * @return the insert position
	 */
	public abstract int getInsertPosition();
	
	/**
	 * <p>
	 * Not Public API : returns the path se.  Do not include selection in users, only the root item (or descendants)
	 * 
	 * @param x - x coord, relative to main sprite
	 * @param y - y coord, relative to main sprite
	 * @return String
	 */
	public abstract String getInsertLocation(int x, int y);


	/**
	 * <p>
	 * NOT Public API
	 * 
	 * @param undoItem - the itemhandle node to get the bounds for.  Should be in global coords
	 * MUST ONLY BE USED FROM CHROME, NOT API USERS
	 * @return FloatRectangle -x, y, cx, cy
	 */
	public abstract FloatRectangle getItemGlobalBounds(IMXMLItem undoItem);
	
	/**
	 * get an item's bounds relative to the root
	 * 
	 * @param undoItem - the itemhandle node to get the bounds for.
	 * MUST ONLY BE USED FROM CHROME, NOT API USERS
	 * @return FloatRectangle -x, y, cx, cy
	 */
	public abstract FloatRectangle getItemLocalBounds(IMXMLItem undoItem);
	
	/**  
	 * for resize bounds, the size may be different than the bounds. Bounds is the visual bounds in the canvas.
	 * Size is the logical size of the item. For example, a button in authoring mode snaps to content width of the
	 * label so the bounds are smaller. But the actual size of the button could be much bigger.
	 * Note that bounds is calculated first and then point is added on to create the size.
	 * 
	 * @param undoItem
	 * @return float array 0:width, 1:height, 2:x, 3:y
	 */
	public abstract float[] getItemViewMetrics(IMXMLItem undoItem);
	
	/**
	 * get an item's property
	 * 
	 * @param item - the level handle node to get the property for.
	 * @param propertyName - the name of the property whose value is needed
	 * @return String - value of the property
	 * 
	 */
	public String getItemProperty(IMXMLItem item, String propertyName);

	/**
	 * determine if the text box at x,y is part of an extension that
	 * needs to enable it's editing field
	 * 
	 * @param x -
	 * @param y -
	 * @return - the extension to use
	 * 
	 */
	public abstract String getExtensionCanEditField(int x, int y);

	/**
	 * publically accessible method to fetch a list of all the root items 
	 * that are currently selected, this should absolutely be a worker
	 * method of the authoring model, as soon as that comes online
	 * 
	 * @return List[IMXMLItem]
	 */
	public abstract List<IMXMLItem> getSelectedItems();

	
	/**
	 * set the bounds of the root view in local coords
	 * 
	 * @param x -
	 * @param y -
	 * @param w -
	 * @param h -
	 */
	public abstract void setRootViewSize(float x, float y, float w, float h);

	
	/**
	 * host scroll is generally done in the DV interface; however, when
	 * certain commands are done in the DV (enabling a panel in a tab,
	 * etc) then the scroll position should be reset as sometimes this 
	 * is needed for invalidation commands; if this is called and it is not
	 * needed, then this can be ignored
	 */
	public void hostViewScrolled();
	
	/**
	 * set whether or not the DV should show constraints info
	 * 
	 * @param show -
	 */
	public void showConstraints(boolean show);
	
	/**
	 * set whether or not the DV should show alignment guides
	 * when in drag/ resize mode
	 * 
	 * @param show -
	 */
	public void showAlignmentGuides(boolean show);
	
	/**
	 * needed to hide the IP when showing popups 
	 * 
	 * @param show -
	 */
	public void showIP(boolean show);
	
	/**
	 * return a style value if possible, can be null
	 * 
	 * @param item -
	 * @param styleName -
	 * @return can be null
	 */
	public String getItemStyle(IMXMLItem item, String styleName);
	
	/**
	 * get the global coordinates of a point on the given item
	 * 
	 * @param item -
	 * @param x -
	 * @param y -
	 * @return x,y
	 */
	public String getGlobalPoint(IMXMLItem item, int x, int y);
	
	/**
	 * determine whether or not a font is an embedded (device or bitmap) or
	 * not
	 * @param fontName -
	 * @param fontStyle -
	 * @param fontType -
	 * @return true if the font is embedded
	 */
	public boolean isFontEmbedded(String fontName, String fontStyle, String fontType);
	
	/**
	 * <p>
	 * Debugging call: dump the root component to a file mainly metrics of stuff within it
	 * 
	 * @param theSe - the se to assign to this ID
	 * @param theFileName - output file... if null, will do in home directory of debug player
	 * @return
	 */
	public abstract String dumpComponent(String theSe, String theFileName);

	
	/**
	 * get the most recent dv error (if any)
	 * 
	 * @return the most recent error
	 */
	public String getDVError();
	
	/**
	 * determine the se of parent
	 * @param item -
	 * @return -
	 */
	public abstract String getItemParent(IMXMLItem item);
	
	
	/**
	 * <p>
	 *	determine if a layout operation is in progress
	 */
	public boolean isLayoutInProgress();
	
	/**
	 * <p>
	 * Not Public: block until validateNow is done and waitForUpdate is complete.
	 * MUST ONLY BE USED BY CHROME.  !!DO NOT CALL FROM USER OPS, MAY HANG OFF THE PLAYER
	 * 
	 * @param theTimeout - timeout in ms
	 * @return - true if the call completed, or timed out
	 */
	public boolean waitForUpdateComplete(int theTimeout);	
	
	/**
	 * returns true if the component in question is a navigator
	 * 
	 * @param theComp -
	 * @return -
	 */
	public boolean isNavigator(String theComp);
	
	/**
	 * will expand child containers living within itself
	 * as such; we should use this when printing
	 * 
	 * @param expand -
	 * @return
	 */
	public boolean expandContainers(boolean expand);
	
	/**
	 * for layout (e.g. Percent Width/Percent Height) updates, a call may need to
	 * be made to reallocate columns based if a column assumed to be autosize 
	 * changed to percentage based
	 * 
	 * @param editColumnId -
	 * @param itemObjectHandle -
	 * @param oldValue -
	 * @param newValue -
	 * @param undoable -
	 */
	public abstract void handleReallocOfColumnWhenChangingToPercentage(String editColumnId, IMXMLItem itemObjectHandle, String oldValue, String newValue, boolean undoable);

	/**
	 * for layout (e.g. Percent Width/Percent Height) updates, a call may need to
	 * be made to reallocate rows based if a row assumed to be autosize 
	 * changed to percentage based
	 * 
	 * @param editRowId -
	 * @param itemObjectHandle -
	 * @param oldValue -
	 * @param newValue -
	 * @param undoable -
	 */
	public abstract void handleReallocOfRowWhenChangingToPercentage(String editRowId, IMXMLItem itemObjectHandle, String oldValue, String newValue, boolean undoable);

	/**
	 * for layout (e.g. Percent Width/Percent Height) updates, a call may need to
	 * be made to reallocate columns based if a column assumed to be percentage based changed to fixed sized
	 * 
	 * @param editColumnId -
	 * @param itemObjectHandle -
	 * @param oldValue -
	 * @param newValue -
	 * @param undoable -
	 */
	public abstract void handleReallocOfColumnWhenChangingToFixed(String editColumnId, IMXMLItem itemObjectHandle, String oldValue, String newValue, boolean undoable);
	
	/**
	 * for layout (e.g. Percent Width/Percent Height) updates, a call may need to
	 * be made to reallocate rows based if a row assumed to be percentage based changed to a fixed size
	 * 
	 * @param editRowId -
	 * @param itemObjectHandle -
	 * @param oldValue -
	 * @param newValue -
	 * @param undoable -
	 */
	public abstract void handleReallocOfRowWhenChangingToFixed(String editRowId, IMXMLItem itemObjectHandle, String oldValue, String newValue, boolean undoable);


	/**
	 * get the intrinsics to move a column index by an amount
	 * and then adjust the sizer accordingly
	 * 
	 * @param theColIndex -
	 * @param theSizer -
	 * @param theItemObjectHandle -
	 */
	public abstract void handleColumnSizingChange(int theColIndex, String theSizer, IMXMLItem theItemObjectHandle);

	/**
	 * get the intrinsics to move a row index by an amount
	 * and then adjust the sizer accordingly
	 * 
	 * @param theRowIndex -
	 * @param theSizer -
	 * @param theItemObjectHandle -
	 */
	public abstract void handleRowSizingChange(int theRowIndex, String theSizer, IMXMLItem theItemObjectHandle);

	/**
	 * Handles a change to the content columns or rows of the given item.
	 */
	public abstract void handleContentColumnRowChange(IMXMLItem theItemObjectNode);
	
	
	/**
	 * signal the DV that it can dismiss any menus up
	 * 
	 */
	public abstract void hideMenus();

	/**
	 * <p>
	 * Not Public API: drop the obj
	 */
	public abstract void leaveDragInsert();

	/**
	 * <p>
	 * Not Public API: insert a drop object during a drag 'n drop operation
	 * @param theX
	 * @param theY
	 */
	public abstract String receiveDragInsert(int theX, int theY);
	
	/**
	 * <p>
	 * Not Public API: is a drag operation in progress
	 */
	public abstract boolean isDragMoveOrInsertInProgress();
	
	
	/**
	 *  Not Public API: if a drag operation is in progress when the mouse leave, we need to handle the situation
	 *  in an appropriate manner
	 */
	public abstract void terminateDrag();

	/** <p>
	 * FOR INTERNAL USE ONLY!
	 * 
	 * track an insert in the design view
	 * 
	 * @param deviceX - the x coordinate of the device
	 * @param deviceY - the y coordinate of the device
	 * 
	 * @return true if an insertion is in progress
	 */
	public abstract boolean trackDragInsert(int deviceX, int deviceY);
	
	/**
	 * <p>
	 * Public API: load style declarations at runtime
	 * 
	 * @param styleSheetUrl - the path to a compiled style sheet
	 */
	public abstract void loadStyleDeclarations(String styleSheetUrl);
	
	/**
	 * <p>
	 * Public API: unload style declarations at runtime
	 * 
	 * @param styleSheetUrl - the path to a compiled style sheet
	 */
	public abstract void unloadStyleDeclarations(String styleSheetUrl);

	/**
	 * Public API: Set a path for the generated swf for contain fonts
	 * 
	 * @param url : The swf path, empty string url to use device font
	 */
	public abstract void setGeneratedAssetsSWFPath(String url, int id);

	/**
	 * track an LMouse down
	 * 
	 * @param deviceX - the x coord
	 * @param deviceY - the y coord
	 * @param aShift
	 * @param aCtrl
	 * @param aAlt
	 */
	public abstract void handleLMouseDown(int deviceX, int deviceY,	boolean aShift, boolean aCtrl, boolean aAlt);

	/**
	 * track an LMouse Up
	 * @param deviceX - x coord
	 * @param deviceY - y coord
	 * @param aShift
	 * @param aCtrl
	 * @param aAlt
	 */
	public void handleLMouseUp(int deviceX, int deviceY, boolean aShift,	boolean aCtrl, boolean aAlt);

	/**
	 * track an LMouse Move
	 * 
	 * @param deviceX - x coord
	 * @param deviceY - y coord
	 * @param aShift -
	 * @param aCtrl -
	 * @param aAlt -
	 */
	public abstract void handleLMouseMove(int deviceX, int deviceY, boolean aShift, boolean aCtrl, boolean aAlt);

	/**
	 * track a doubleClick
	 * 
	 * @param deviceX - x coord
	 * @param deviceY - y coord
	 * @param aShift -
	 * @param aCtrl -
	 * @param aAlt -
	 */
	public abstract void handleDoubleClick(int deviceX, int deviceY, boolean aShift, boolean aCtrl, boolean aAlt);

	/**
	 * request a later call of the named method
	 * @param theMethodName
	 */
	public abstract void makeCallLater(String theMethodName);

	/**
	 * <p>find the first relatively top component at device x,y
	 * 
	 * FOR AUTHORING TESTING ONLY!!
	 * @param aX - x coord to check for hit
	 * @param aY - y coord to check for hit
	 * @return NULL if no item is found; else the item that was found
	 */
	public abstract IMXMLItem findItemHitBy(int aX, int aY);

	/**
	 * @param deviceX
	 * @param deviceY
	 * @param keyModifier
	 */
	public abstract void mouseExit(int deviceX, int deviceY, int keyModifier);

	/**
	 * collapse the data bindings (if expanded)
	 * 
	 * @param collapse -
	 */
	public abstract void collapseDataBindings(boolean collapse);
	
	/**
	 * Query whether the layout for the specified part group is basic layout.
	 * 
	 * @param uiPartName
	 * @param parentLevelHandle
	 * @return true if basic layout is used
	 */
	public boolean partGroupUsesBasicLayout(String uiPartName, IMXMLItem parentLevelHandle);
	
}
