package com.adobe.flexbuilder.designview;

import com.adobe.flexbuilder.SWTFlashPlayer.IPlayerListener;

import java.util.ArrayList;

/**
 * Calls into the design view SWF. Most methods send string ids and coordinates and return strings,
 * and report errors either as a thrown Exception or as an error string.
 */
public interface IDesignViewSWF {
	/**
	 * add a IPlayerListener (a wrapper for a Player- example PlayerEvent or PlayerIdleEvent
	 * as well as an external interface similar to ExternalInterfaceEvent
	 * here use a Playerlistener from the switcher to externalinterface from DV
	 * @param listener
	 */
	public void addPlayerListener(IPlayerListener listener);
	/**
	 * remove a IPlayerListener (a wrapper for a Player- example PlayerEvent or PlayerIdleEvent
	 * as well as an external interface similar to ExternalInterfaceEvent
	 * here try to remove a Playerlistener from the switcher to externalinterface from DV
	 * @param listener
	 */
	public void removePlayerListener(IPlayerListener listener);
	/**
	 * Add a new item at location x,y in the container. Return string
	 * contains itemId if successful, else "E_ERROR"
	 *
	 * @param containerId
	 * @param name
	 * @param idPrefix
	 * @param x
	 * @param y
	 * @return String
	 *
	 */
	public String addItemToContainer(String containerId, String name, String idPrefix,
											String x, String y) throws Exception;

	/**
	 * Map a tag name to a tag id for custom components
	 *
	 * @param tagName
	 * @param tagId
	 */
	public void addTagIDToCustomCompMap(String tagName, String tagId)
		throws Exception;

	/**
	 * Add data to item. Return string contains error code if unsuccessful,
	 * else empty String ""
	 *
	 * @param itemID
	 * @param pseudoClassName
	 * @param effectName
	 * @param triggerName
	 *
	 * @return
	 *
	 */
	public String addDataToItem(String itemID, String pseudoClassName,
										String effectName, String triggerName)
		throws Exception;

	/**
	 * Add Style on root item. return string empty string "" if successful, else error string
	 *
	 * @param selector
	 * @param styleName
	 * @param styleValue
	 *
	 * @return
	 *
	 */
	public String addStyleBlock(String selector, String styleName, String styleValue)
			throws Exception;

	/**
	 * returns "" if all is ok, else returns an error message (will include an "E_" prepended where
	 * DV throws an error
	 * @param componentId
	 * @param styles
	 * @return
	 * @throws Exception
	 */
	public String addCustomCompStyleBlock(String componentId, String styles)
		throws Exception;

	/**
	 * returns "" if all is ok, else returns an error message (will include an "E_" prepended where
	 * DV throws an error
	 * @param styles
	 * @return
	 * @throws Exception
	 */
	public String addMainAppStyleBlock(String styles)
		throws Exception;

	/**
	 * Clear the custom component style blocks
	 * @param componentId
	 * @throws Exception
	 */
	public void clearCustomCompStyles(String componentId)
		throws Exception;

	/**
	 * Clear the main app style blocks
	 *
	 * @throws Exception
	 */
	public void clearMainAppStyles()
		throws Exception;

	/**
	 * refreshes the styles in the doc
	 *
	 * @param withSelection
	 * @throws Exception
	 */
	public void refreshStyles(boolean withSelection)
		throws Exception;

	/**
	 * Move an item.
	 *
	 *
	 * @param itemsToMoveIds
	 * @param newX
	 * @param newY
	 *
	 */
	public void moveItem(String itemsToMoveIds, String newX, String newY)
		throws Exception;

	/**
	 * set IP back to root
	 *
	 */
	public void clearIP()
		throws Exception;

	/**
	 * Clear the selections in designview.
	 *
	 */
	public void clearSelection()
		throws Exception;

	/**
	 * Delete the item.
	 *
	 */
	public void deleteItem(String itemToDeleteId)
		throws Exception;

	/**
	 * Deselect the items.
	 *
	 */
	public void deselectItems(ArrayList itemsToDeleteIds)
		throws Exception;

	/**
	 * Get all items.
	 *
	 * @return the items
	 */
	public String[] getAllItems()
		throws Exception;

	/**
	 * Select the item paseed.
	 *
	 */
	public void selectItems(ArrayList itemsToSelectIds)
		throws Exception;

	/**
	 * Move the IP to this position. x and y are global coordinates.
	 *
	 */
	public void setIPAt(int x, int y)
		throws Exception;

	/**
	 * Toggle the selection on the item.
	 *
	 */
	public boolean toggleSelect(String itemToSelect)
		throws Exception;

	/**
	 * update an item.
	 *
	 */
	public void updateItem(String itemToUpdateId, String newTagString)
		throws Exception;

	/**
	 * get the index of item in root where the IP is currently. returns -1
	 * if DV does not have the item.
	 * @return
	 * @throws Exception
	 */
	public int getInsertPosition()
		throws Exception;

	/**
	 * get a comma delimted string of the id of the item in root where we
	 * should add an item. returns "" if none.
	 * @return
	 * @throws Exception
	 */
	public String getAbsInsertPosition()
		throws Exception;

	/**
	 * clears the error state in DV
	 * @throws Exception
	 */
	public void clearErrorState()
		throws Exception;

	/**
	 * State of the DV: Is in error state ?
	 * @return
	 * @throws Exception
	 */
	public boolean isInErrorState()
		throws Exception;
	
	/**
	 * State of the DV: IP Container 
	 * @return
	 * @throws Exception
	 */
	public String getIPContainer()
		throws Exception;
	
	/**
	 * Get the the top of the hit list of local (container) coxrds as a comma
	 * separated string of the form [id of top hit item],[tag name],[local x
	 * coord],[local y coord]. Returns the root if nothing but the root is hit,
	 * and returns an empty string if x,y is offscreen.
	 *
	 * @param x
	 * @param y
	 *
	 * @return
	 *
	 * @throws Exception
	 */
	public String getItemAtPoint(int x,int y)
		throws Exception;

	
	/**
	 * Get the cursor that should be displayed at this point
	 * @param x
	 * @param y
	 * @param isShiftDown
	 * @param isAltDown
	 * @return Name of the cursor
	 * @throws Exception
	 */
	public String getCursorType(int x,int y, boolean isShiftDown, boolean isAltDown)
		throws Exception;

	/**
	 * returns the items in the given rectangle.
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @return
	 * @throws Exception
	 */
	public String[] getItemsInRect(int x, int y, int width, int height)
		throws Exception;
	
	/**
	 * Get the panel id of the showing panel in these containers, Accordian,
	 * States.
	 *
	 * @param itemID
	 *
	 * @return String of panel id
	 *
	 * @throws Exception
	 */
	public String getOpenPanelId(String itemID)
		throws Exception;

	/**
	 * returns the panel id as String of the panel or tab that is at the global coords
	 * returned by the navigator adapter's getAddViewTarget method
	 * @param itemID
	 * @return
	 * @throws Exception
	 */
	public String getPanelFromTab(String itemID)
		throws Exception;

	/**
	 * returns the item bounds in global coords 0,1 being the upper left corner.
	 * @param itemID
	 * @return
	 * @throws Exception
	 */
	public String getItemGlobalBounds(String itemID)
		throws Exception;

	/**
	 * returns the item bounds in local coords.
	 * @param itemID
	 * @return
	 * @throws Exception
	 */
	public String getItemLocalBounds(String itemID)
		throws Exception;

	/**
	 * Returns the metrics as a float array; the meaning of each slot is set by the implementation.
	 */
	public float[] getItemViewMetrics(String itemId)
		throws Exception;
	
	/**
	 * returns the complete item text property values specified in designview:read
	 *
	 * @param itemId
	 * @param propName
	 *
	 * @return
	 *
	 * @throws Exception
	 *
	 */
	public String getItemProperty(String itemId, String propName)
			throws Exception;

	/**
	 * returns the complete item text style values ( for the specified style )
	 * specified in designview:read
	 *
	 * @param itemId
	 * @param styleName
	 *
	 * @return
	 *
	 * @throws Exception
	 *
	 */
	public String getItemStyle(String itemId, String styleName)
			throws Exception;
	
	/**
	 * Get the id of the document root container.
	 *
	 *
	 */
	public String getRootId()
		throws Exception;

	/**
	 * returns the edit field of the item at the given point.
	 *
	 * @param itemToUpdateId
	 * @param x
	 * @param y
	 * @return
	 * @throws Exception
	 */
	public String getEditField(String itemToUpdateId, int x, int y)
		throws Exception;
	/**
	 * Get the selected items.
	 *
	 *
	 * @return ArrayList
	 *
	 */
	public ArrayList getSelectedItems()
		throws Exception;

	/**
	 * returns the panel id as String of the panel or tab that is at the global coords
	 * returned by the navigator adapter's getAddViewTarget method
	 * @param containerId
	 * @return
	 * @throws Exception
	 */
	public String getNavAddViewTarget(String containerId)
		throws Exception;
		
	/**
	 * is item a container
	 *
	 * @param itemId
	 *
	 * @return
	 *
	 * @throws Exception
	 */
	public boolean isContainer(String itemId)
			throws Exception;

	/**
	 * can this be a container
	 *
	 * @param classname
	 *
	 * @return
	 *
	 * @throws Exception
	 */
	public boolean isClassnameContainer(String classname)
			throws Exception;

	/**
	 * is item a navigator component
	 *
	 * @param itemId
	 *
	 * @return
	 *
	 * @throws Exception
	 */
	public boolean isNavigator(String itemId)
			throws Exception;

	/**
	 * is item selected
	 *
	 * @param itemId
	 *
	 * @return
	 *
	 * @throws Exception
	 */
	public boolean isSelected(String itemId)
			throws Exception;

	/**
	 * refresh the design view
	 *
	 * @throws Exception
	 */
	public void refresh()
		throws Exception;

	/**
	 * set autorefresh?
	 * @param autoRefresh
	 * @throws Exception
	 */
	public void setAutoRefresh(boolean autoRefresh)
		throws Exception;

	/**
	 * set IP at bottom right of passed item. if the item is a container, the IP is added
	 * at the bottom of the container (without moving the item to be below another DO.) if item
	 * is not a container, the item is added after the DO
	 *
	 *
	 * @param itemId
	 * @throws Exception
	 */
	public void setIPAtBottomRight(String itemId)
		throws Exception;

	/**
	 * insideTabNav picks the insert point inside a tab navigator instead of next to it; the
	 * one-argument form gives no value, so its default lives in the implementation.
	 */
	public void setIPAtBottomRight(String itemId, boolean insideTabNav)
		throws Exception;
	
	/**
	 * set IP at top left of passed item. if the item is a container, the IP is added to the
	 * top of the container (without moving the item to be above another DO.) if item is not a container,
	 * the item is added before the DO
	 *
	 * @param itemId
	 * @throws Exception
	 */
	public void setIPAtTopLeft(String itemId)
		throws Exception;

	/**
	 * Same insideTabNav choice as the bottom-right overload, applied to the top-left insert point.
	 */
	public void setIPAtTopLeft(String itemId, boolean insideTabNav)
		throws Exception;
	
	/**
	 * This method will set the size of the DesignView Canvas
	 * as well as the containers in the DesignView Tree.
	 * @param x
	 * @param y
	 * @param sizeX
	 * @param sizeY
	 */
	public void setRootViewSize(float x, float y,
									   float sizeX, float sizeY)
		throws Exception;

	/**
	 * called if the host view bounds change
	 *
	 * @throws Exception
	 */
	public void hostViewBoundsChanged()
			throws Exception;
	
	/**
	 * called when the host view scrolls
	 *
	 * @throws Exception
	 */
	public void hostViewScrolled()
			throws Exception;

	/**
	 * show/hide alignment guides
	 *
	 * @throws Exception
	 */
	public void showAlignmentGuides(boolean show)
		throws Exception;

	/**
	 * show/hide the navigator panel
	 *
	 * @throws Exception
	 */
	public void showNavigatorPanel(boolean show)
		throws Exception;

	/**
	 * show/hide container borders
	 *
	 * @throws Exception
	 */
	public void showContainerBorders(boolean show)
		throws Exception;

	/**
	 * show/hide container border tabs
	 *
	 * @throws Exception
	 */
	public void showContainerBorderTabs(boolean show)
		throws Exception;

	/**
	 * show/hide selection rects
	 *
	 * @throws Exception
	 */
	public void showSelection(boolean show)
		throws Exception;

	/**
	 * show/hide resize handles
	 *
	 * @throws Exception
	 */
	public void showResizeHandles(boolean show)
			throws Exception;

	/**
	 * show/hide ip
	 *
	 * @throws Exception
	 */
	public void showIP(boolean show)
			throws Exception;

	/**
	 * show/hide Error state
	 *
	 * @throws Exception
	 */
	public void showErrorState(String errorCode, String errorMessage)
			throws Exception;
	
	/**
	 * resets the design view as soon as it gets idle and when instructed to
	 * by MM, purges tags from factory, mappers, collectors, clears the selection
	 * and the ip from tag model, generates tag model based on the doc string atr.
	 *
	 * @throws Exception
	 */
	public void resetDesignView()
		throws Exception;

	/**
	 * designview sends mxml to the TreeMapper, it returns the next view from the collectors with
	 * whom this serilized object is successfully requested.
	 * @param mxml
	 * @return
	 * @throws Exception
	 */
	public String nextView(String mxml)
		throws Exception;

	/**
	 * designview sends mxml to the TreeMapper, it returns the previous view from the collectors with
	 * whom this serilized object is successfully requested.
	 * @param mxml
	 * @return
	 * @throws Exception
	 */
	public String previousView(String mxml)
		throws Exception;

	/**
	 * stop some operations like error state clearing and tree model processing
	 * @throws Exception
	 */
	public void suspendBackgroundProcessing()
		throws Exception;

	/**
	 * resume operations
	 * @throws Exception
	 */
	public void resumeBackgroundProcessing()
		throws Exception;
	
	/**
	 * collaspe or expand data binding nodes; default is expand;
	 * @param collapse
	 * @throws Exception
	 */
	public void collapseDataBindings(boolean collapse)
		throws Exception;

	/**
	 * temporary testing of Multimodel Save in DV. Returns the successfully
	 * transactionaly tagged Save XML.
	 *
	 * @return
	 *
	 * @throws Exception
	 */
	public String testMMSave()
		throws Exception;

	/**
	 * Set the path for loading FlexPort SWFs
	 * @param fpPath
	 * @throws Exception
	 */
	public void setGeneratedAssetsSWFPath(String fpPath)
		throws Exception;
	
	/**
	 * Set the paths for loading the design view SWFs
	 * @param fpPath
	 * @throws Exception
	 */
	public void setDesignViewSwfPaths(String fpPath)
		throws Exception;

	/**
	 * takes 3 params (id of dropped item (assumed parent), id of target, position ) and does
	 * placeholders correctly for the container. does not move components until we hit trackDragInsert()
	 *
	 * @param droppedItemId
	 * @param targetId
	 * @param position
	 * @throws Exception
	 */
	public void enterDragInsert(String droppedItemId, String targetId, String position)
		throws Exception;
	
	/**
	 * this moves the placeholder (its all fake till you drop) where required. returns false only
	 * if we have ommited processing from previous point.
	 * @param x
	 * @param y
	 * @return
	 * @throws Exception
	 */
	public boolean trackDragInsert(int x, int y)
		throws Exception;
	
	/**
	 * Initiate autoscroll. Internally if this is called when autoscroll is already
	 * in progress, it will end the earlier timer and start a new one. Return
	 * string contains error code if unsuccessful, else empty.
	 */
	public String autoScroll(String x, String y);
	
	/**
	 * Check if a drag move operation is ongoing.
	 */
	public boolean isDragMoveOrInsertInProgress()
		throws Exception;
}
