/*
 * Translates edits to the MXML design model into named function calls on an embedded player, and
 * records which player-side design ID belongs to each model item in the shared myItemMap. Most
 * methods follow one pattern: look up the design IDs of the model items involved, skip the call or
 * log an error when an ID is missing, call the player function, and turn its string reply into a
 * number, rectangle, point, boolean or item list. Creation comes in begin/end pairs (items, root
 * items, array, vector and object properties, blocks, custom components), and each end call
 * expects the ID that its begin call recorded. Two marker fields make a later add or end call work
 * out the new item's position among its siblings.
 */
package com.adobe.flexide.designitems.surface;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.ISelectorFlexName;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IData;
import com.adobe.flexbuilder.mxmlmodel.IDesignLayer;
import com.adobe.flexbuilder.mxmlmodel.IInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IMixedContentHost;
import com.adobe.flexbuilder.mxmlmodel.IPropertyHolder;
import com.adobe.flexbuilder.mxmlmodel.IStringData;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexbuilder.util.objtrack.ObjTracker;
import com.adobe.flexide.data.DummyDataProvider;
import com.adobe.flexide.designitems.modeltree.ModelWalker;
import com.adobe.flexide.designitems.types.DesignTimeSkinInfo;
import com.adobe.flexide.designitems.utils.DesignCallProfiler;
import com.adobe.flexide.designitems.utils.FloatPoint;
import com.adobe.flexide.designitems.utils.FloatRectangle;
import com.adobe.flexide.designitems.utils.ItemUtils;
import com.adobe.flexide.embeddedplayer.ExternalPlayer;
import com.adobe.flexide.playerview.PlayerCaller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;

/**
 * Commander bound to one design surface. Calls that act on the whole surface pass mySurfaceID.
 * Calls that act on items pass IDs from myItemMap, which is updated whenever the player returns a
 * non-empty ID and whenever deleteItem succeeds.
 */
public class DesignCommander extends Commander
{
	/**
	 * Surface this commander drives; may be null. The constructor, checkRootItemAttribute's size
	 * branch and setLock check it for null, while setItemAttribute, setHostComponent and
	 * setHostComponent1 use it directly and so need a surface.
	 */
	private DesignSurface mySurface;
	/**
	 * Marker read by getInsertIndex. When this exact item is added, ended or added as a value
	 * item, its insert index is computed and this field and myDetermineInsertIndexCustomItem are
	 * both cleared, so the marker applies to one call only.
	 */
	private IMXMLItem myDetermineInsertIndexItem;
	/**
	 * Alternate item for the same marker. When this item is added or ended, the position is
	 * computed for myDetermineInsertIndexItem instead of for this item, and both markers are then
	 * cleared.
	 */
	private IMXMLItem myDetermineInsertIndexCustomItem;
	
	/**
	 * The surface ID is copied into the inherited mySurfaceID only when a surface is given;
	 * otherwise that field keeps whatever Commander set.
	 */
	public DesignCommander(ExternalPlayer inPlayer, ItemMap inItemMap, DesignSurface inSurface)
    {
        super(inPlayer, inItemMap);
        ObjTracker.track(this);

        mySurface = inSurface;
        if (mySurface != null) {
            mySurfaceID = mySurface.getID();
        }
    }

    // InP Functions --------------------------------------------------------------------------------------------------
	
    public void addDesignSurface(String inSurfaceID, String inOptions)
    {
        callPlayerFunctionNoStrip("addDesignSurface", inSurfaceID, inOptions);
    }
    
    /**
     * The reply is parsed as a double. An empty or non-numeric reply gives 0.0, so a result of 0.0
     * can mean either a failed parse or real zero usage.
     */
    public double dumpMemoryUse(boolean inCollectGarbage){
    	String memoryUseStr = callPlayerFunction("_dumpMemoryUse", inCollectGarbage);
    	try {
    		return Double.valueOf(memoryUseStr);
    	} catch (NumberFormatException e){
    		return 0.0;
    	}
    }

    public String dumpComponent(String designID, String properties) {
    	return callPlayerFunction("_dumpComponent", designID, properties);
    }
    
    public String getDVerror(String designID) {
    	return callPlayerFunction("_getDVError", designID);
    }
    
    public void removeDesignSurface(String inSurfaceID)
    {
        callPlayerFunctionNoStrip("removeDesignSurface", inSurfaceID);
    }

    public void removeEditInPlaceSurface(String inSurfaceID)
    {
        callPlayerFunctionNoStrip("removeEditInPlaceSurface", inSurfaceID);
    }

    /**
     * Must be set before the addItem, endItem or addValueItem call that should compute a position,
     * because getInsertIndex clears it once that call has used it.
     */
    public void setDetermineInsertIndexItem(IMXMLItem inItem)
    {
    	myDetermineInsertIndexItem = inItem;
    }
    
    public IMXMLItem getDetermineInsertIndexItem()
    {
    	return myDetermineInsertIndexItem;
    }
    
    public void setDetermineInsertIndexCustomItem(IMXMLItem inItem)
    {
    	myDetermineInsertIndexCustomItem = inItem;
    }

    /**
     * Opens an item in the player. The matching endItem later places it among its siblings. A null
     * parent is sent as an empty parent ID. A non-null parent that is not in the map makes the
     * method return the empty string without calling the player.
     */
    public String beginItem(IMXMLItem inItem, IMXMLItem inParent, List<AttributeInfo> inAttrProperties, String inTypeToCreate, String inExtension)
    {
    	DesignCallProfiler.get().enterFunction("beginItem");
    	String parentID = inParent == null ? EMPTY_STRING : getItemID(inParent);
    	if (parentID == null) return EMPTY_STRING;
        String itemID = rawBeginItem(parentID, inAttrProperties, inTypeToCreate, inExtension);
    	// An empty reply means the player created nothing, so no map entry is added and the empty
    	// string goes back to the caller.
    	if (itemID.length() > 0){
			myItemMap.addEntry(inItem, itemID);
		}
        DesignCallProfiler.get().exitFunction("beginItem");
		return itemID;
    }
    
    /**
     * Builds the invocation in this order: type, extension, parent ID, then the property object
     * and the style object from appendAttributes. beginItem calls it after resolving the parent,
     * and it can also be called directly with a parent ID that is already known.
     */
    public String rawBeginItem(String inParentID, List<AttributeInfo> inAttrProperties, String inTypeToCreate, String inExtension)
    {
    	StringBuilder invocation = PlayerCaller.createInvocation("beginItem");
		PlayerCaller.appendStringParam(invocation, inTypeToCreate);
		PlayerCaller.appendStringParam(invocation, inExtension);
		PlayerCaller.appendStringParam(invocation, inParentID);
		appendAttributes(invocation, inAttrProperties);
		PlayerCaller.finishInvocation(invocation);
		return invokePlayerFunction(invocation.toString());
	}

	/**
	 * The item and any non-null parent must both be mapped; otherwise nothing is sent. The sibling
	 * position is worked out here, at close time, rather than in beginItem, and it is -1 when
	 * getInsertIndex finds no reason or no way to compute one.
	 */
	public void endItem(IMXMLItem inItem, IMXMLItem inParent)
    {
	    DesignCallProfiler.get().enterFunction("endItem");
	    String itemID = getItemID(inItem);
        if (itemID == null) return;
	    String parentID = inParent == null ? EMPTY_STRING : getItemID(inParent);
        if (parentID == null) return;
    	// May consume the insert-index markers, so calling endItem for the marked item clears
    	// them.
    	int insertIndex = getInsertIndex(inItem, inParent);
        callPlayerFunctionNoStrip("endItem", itemID, parentID, insertIndex);
        DesignCallProfiler.get().exitFunction("endItem");
    }
    
    /**
     * Creates an item in a single call. The parameters match rawBeginItem, with the insert index
     * appended after the two attribute objects. As in beginItem, an unmapped non-null parent
     * returns the empty string and sends nothing.
     */
    public String addItem(IMXMLItem inItem, IMXMLItem inParent, List<AttributeInfo> inAttrProperties, String inTypeToCreate, String inExtension)
    {
    	DesignCallProfiler.get().enterFunction("addItem");
    	
    	String parentID = inParent == null ? EMPTY_STRING : getItemID(inParent);
        if (parentID == null) return EMPTY_STRING;
        
        // Worked out before the invocation is built, so the markers are cleared even if the player
        // then returns an empty ID.
        int insertIndex = getInsertIndex(inItem, inParent);
		StringBuilder invocation = PlayerCaller.createInvocation("addItem");
        PlayerCaller.appendStringParam(invocation, inTypeToCreate);
		PlayerCaller.appendStringParam(invocation, inExtension);
		PlayerCaller.appendStringParam(invocation, parentID);
		appendAttributes(invocation, inAttrProperties);
		PlayerCaller.appendNumberParam(invocation, insertIndex);
		PlayerCaller.finishInvocation(invocation);
		String itemID = invokePlayerFunction(invocation.toString());
		if (itemID.length() > 0)
			myItemMap.addEntry(inItem, itemID);
		
		DesignCallProfiler.get().exitFunction("addItem");
		
    	return itemID;
    }
    
    /**
     * Decides whether a position is needed and for which item. Example: if item A is the marker,
     * adding A computes A's position. If item B is the custom marker, adding B computes A's
     * position instead. Any item whose parent is a design layer computes its own position. Every
     * other item gets -1.
     */
    private int getInsertIndex(IMXMLItem inItem, IMXMLItem inParent){
    	IMXMLItem targetItem = null;
    	if (inItem == myDetermineInsertIndexItem){
    		targetItem = inItem;
    	} else if (inItem == myDetermineInsertIndexCustomItem){
    		targetItem = myDetermineInsertIndexItem;
    	} else if (inParent instanceof IDesignLayer){
    		targetItem = inItem;
    	}
		// -1 is the value passed on whenever no position was computed.
		int insertIndex = -1;
		if (targetItem != null){
			insertIndex = determineInsertIndex(targetItem, inParent);
			// The markers are cleared only when the marker item itself was used. A design-layer
			// child computing its own position therefore leaves a pending marker in place.
			if (targetItem == myDetermineInsertIndexItem){
				myDetermineInsertIndexItem = null;
				myDetermineInsertIndexCustomItem = null;
			}
		}
		return insertIndex;
    }
    
    /**
     * Finds the position for inItem by locating the next sibling after it in the model that the
     * player already knows, and asking the player for that sibling's child index. The result is -1
     * when the item is itself a layer inside a layer, when no parent can be found, when no mapped
     * sibling follows, or when the reply is empty or not an integer.
     */
    private int determineInsertIndex(IMXMLItem inItem, IMXMLItem inParent)
    {
        IMXMLItem effectiveParent = inParent;
    	// Design layers are grouping items, so the position has to be measured in the nearest
    	// ancestor that is not a layer. Nested layers are all climbed by the loop.
    	if (effectiveParent instanceof IDesignLayer){
    		if (inItem instanceof IDesignLayer){
    			return -1;
    		} else {
	    		// See where layered sibling items need to go
    			do {
	    			effectiveParent = effectiveParent.getParent();
    			} while (effectiveParent instanceof IDesignLayer);
	    		// Special case: get the actual Array parent
	    		if ((effectiveParent instanceof IArray) && !myItemMap.containsEntry(effectiveParent) &&
	    			(effectiveParent.getParent() instanceof IMXMLProperty)){
	    			effectiveParent = effectiveParent.getParent();
	    		}
    		}
		}
        IMXMLItem modelParent = effectiveParent;
		// When the parent is a property whose value is an IArray, the siblings are gathered from
		// that array, while the ID sent to the player is still the property's.
		if (effectiveParent instanceof IMXMLProperty){
    		Object value = ((IMXMLProperty)effectiveParent).getValue();
    		if (value instanceof IArray)
    			modelParent = (IMXMLItem)value;
    	}
		if (modelParent == null)
			return -1;
        boolean foundItem = false;
    	String nextSiblingID = null;
	    // ModelWalker.gatherLayeredSubItems fills this list with the children, including items
	    // nested in layers, so that siblings across layers are seen in model order.
	    ArrayList<IMXMLItem> children = new ArrayList<IMXMLItem>();
	    ModelWalker.gatherLayeredSubItems(modelParent, children);
	    for (IMXMLItem child : children){
	    	if (child == inItem){
	    		foundItem = true;
	    		continue;
	    	}
	        // Property children are skipped, and so are siblings the player doesn't know yet.
	        // Example: children [A, inItem, p (property), B (unmapped), C (mapped)] skip p and B,
	        // and stop at C.
	        if (foundItem && !(child instanceof IMXMLProperty)){
	    		nextSiblingID = myItemMap.getDesignID(child);
	    		if (nextSiblingID != null)
	    			break;
	    	}
	    }
		// No known sibling follows inItem, or inItem was not among the children at all. Either way
		// the result is -1.
		if (nextSiblingID == null)
			return -1;
        // The index reported for the next sibling becomes inItem's insert index. For the example
        // above, a reply of "2" for C returns 2.
        String indexStr =
			callPlayerFunction("getChildIndex", myItemMap.getDesignID(effectiveParent),
				nextSiblingID);
		// An empty reply and an unparsable reply both map to -1, the same value used for the other
		// no-position cases.
		if (indexStr.length() == 0)
			return -1;
		try {
			return Integer.valueOf(indexStr);
		} catch (NumberFormatException e){
			return -1;
		}
    }

    /**
     * Like rawBeginItem, except that the parent slot carries this surface's ID, because a root
     * item has no parent item. The returned ID is recorded when it is non-empty.
     */
    public String beginRootItem(IMXMLItem inItem, List<AttributeInfo> inAttrProperties, String inTypeToCreate, String inExtension)
    {
        DesignCallProfiler.get().enterFunction("beginRootItem");
        StringBuilder invocation = PlayerCaller.createInvocation("beginRootItem");
        PlayerCaller.appendStringParam(invocation, inTypeToCreate);
        PlayerCaller.appendStringParam(invocation, inExtension);
        PlayerCaller.appendStringParam(invocation, mySurfaceID);
        appendAttributes(invocation, inAttrProperties);
        PlayerCaller.finishInvocation(invocation);
        String itemID = invokePlayerFunction(invocation.toString());
        if (itemID.length() > 0) {
            myItemMap.addEntry(inItem, itemID);
        }
        DesignCallProfiler.get().exitFunction("beginRootItem");
        return itemID;
    }

    /**
     * Needs the ID that beginRootItem recorded; an unmapped item sends nothing.
     */
    public void endRootItem(IMXMLItem inItem)
    {
        String itemID = getItemID(inItem);
        if (itemID == null) return;
        callPlayerFunctionNoStrip("endRootItem", itemID, mySurfaceID);
    }

    /**
     * Starts a wrapped view with no arguments; endWrappedView closes it for a specific mapped item
     * on this surface.
     */
    public void beginWrappedView()
    {
        callPlayerFunctionNoStrip("beginWrappedView");
    }

    public void endWrappedView(IMXMLItem inItem)
    {
        String itemID = getItemID(inItem);
        if (itemID == null) return;
        callPlayerFunctionNoStrip("endWrappedView", itemID, mySurfaceID);
    }

    /**
     * The host must already be mapped; if it isn't, an error goes to the console and the empty
     * string is returned. The property itself is mapped to the returned ID, so that children can
     * use it as a parent and endArrayProperty can find it.
     */
    public String beginArrayProperty(IMXMLProperty inArrayProperty, IMXMLItem inHostItem)
    {
        String parentID = myItemMap.getDesignID(inHostItem);
        if (parentID == null) {
            System.out.println("ERROR: Unknown host item for array property: "+inHostItem.getName().getName());
            return EMPTY_STRING;
        }
        String itemID = callPlayerFunction("beginArrayProperty", inArrayProperty.getName().getName(), parentID);
        if (itemID.length() > 0) {
            myItemMap.addEntry(inArrayProperty, itemID);
        }
        return itemID;
    }

    /**
     * Works only after a successful beginArrayProperty, because the property's ID comes from the
     * map entry made there.
     */
    public void endArrayProperty(IMXMLProperty inArrayProperty)
    {
        String propertyID = myItemMap.getDesignID(inArrayProperty);
        if (propertyID == null) {
            System.out.println("ERROR: Unknown array property: "+inArrayProperty);
            return;
        }
        callPlayerFunctionNoStrip("endArrayProperty", propertyID);
    }

    /**
     * Same as beginArrayProperty, except that no property name is sent; only the host's ID
     * identifies the content array.
     */
    public String beginContentArrayProperty(IMXMLProperty inArrayProperty, IMXMLItem inHostItem)
    {
        String parentID = myItemMap.getDesignID(inHostItem);
        if (parentID == null) {
            System.out.println("ERROR: Unknown host item for content array property: "+inHostItem.getName().getName());
            return EMPTY_STRING;
        }
        String itemID = callPlayerFunction("beginContentArrayProperty", parentID);
        if (itemID.length() > 0) {
            myItemMap.addEntry(inArrayProperty, itemID);
        }
        return itemID;
    }
    
    /**
     * Sends the property name, group name and host ID in that order, and maps the property to the
     * returned ID like the other begin calls.
     */
    public String beginTemplateContentProperty(IMXMLProperty inArrayProperty, String inGroupName, IMXMLItem inHostItem)
    {
        String parentID = myItemMap.getDesignID(inHostItem);
        if (parentID == null) {
            System.out.println("ERROR: Unknown host item for TemplateContentProperty: "+inHostItem.getName().getName());
            return EMPTY_STRING;
        }
        String itemID = callPlayerFunction("beginTemplateContentProperty", inArrayProperty.getName().getName(), inGroupName, parentID);
        if (itemID.length() > 0) {
            myItemMap.addEntry(inArrayProperty, itemID);
        }
        return itemID;
    }
	
    /**
     * Forwards the element type and the flag for suppressing child-changed calls along with the
     * property name and host ID. endVectorProperty later needs the mapped ID.
     */
    public String beginVectorProperty(IMXMLProperty inVectorProperty, IMXMLItem inHostItem, String inElementType, boolean inSuppressChildChangedCalls)
    {
        String parentID = myItemMap.getDesignID(inHostItem);
        if (parentID == null) {
            System.out.println("ERROR: Unknown host item for vector property: "+inHostItem.getName().getName());
            return EMPTY_STRING;
        }
        String itemID = callPlayerFunction("beginVectorProperty", inVectorProperty.getName().getName(), parentID, inElementType, inSuppressChildChangedCalls);
        if (itemID.length() > 0) {
            myItemMap.addEntry(inVectorProperty, itemID);
        }
        return itemID;
    }

    public void endVectorProperty(IMXMLProperty inVectorProperty)
    {
        String propertyID = myItemMap.getDesignID(inVectorProperty);
        if (propertyID == null) {
            System.out.println("ERROR: Unknown vector property: "+inVectorProperty);
            return;
        }
        callPlayerFunctionNoStrip("endVectorProperty", propertyID);
    }
    
    /**
     * Both the host and the referenced item must be mapped. Whether the value is a style is
     * decided by ItemUtils.isStyleAttribute. The player's reply is returned without adding any map
     * entry.
     */
    public String addObjectReference(IMXMLProperty inObjectProperty, IMXMLItem inReference, IMXMLItem inHostItem)
    {
        String parentID = myItemMap.getDesignID(inHostItem);
        if (parentID == null) {
            System.out.println("ERROR: Unknown host item for object reference: "+inHostItem);
            return IMXMLConstants.emptyString;
        }
        String referenceID = myItemMap.getDesignID(inReference);
        if (referenceID == null) {
            System.out.println("ERROR: Unknown reference item "+inReference);
            return IMXMLConstants.emptyString;
        }
        return callPlayerFunction("addObjectReference", parentID, inObjectProperty.getPropertyName(),
    				ItemUtils.isStyleAttribute(inHostItem, inObjectProperty.getPropertyName()), referenceID);
    }

    /**
     * Creates an object and assigns it to a property of the host in one call. The invocation
     * carries property name, host ID, type, style flag, extension and the attribute objects, in
     * that order.
     */
    public String addObjectProperty(IMXMLProperty inObjectProperty, IMXMLItem inObject, IMXMLItem inHostItem,
                                    List<AttributeInfo> inAttrProperties, String inTypeToCreate, String inExtension)
    {
        String parentID = myItemMap.getDesignID(inHostItem);
        if (parentID == null) {
            System.out.println("ERROR: Unknown host item for object property: "+inHostItem);
            return IMXMLConstants.emptyString;
        }
        StringBuilder invocation = PlayerCaller.createInvocation("addObjectProperty");
        PlayerCaller.appendStringParam(invocation, inObjectProperty.getPropertyName());
        PlayerCaller.appendStringParam(invocation, parentID);
		PlayerCaller.appendStringParam(invocation, inTypeToCreate);
		PlayerCaller.appendBooleanParam(invocation,
			ItemUtils.isStyleAttribute(inHostItem, inObjectProperty.getPropertyName()));
		PlayerCaller.appendStringParam(invocation, inExtension);
		appendAttributes(invocation, inAttrProperties);
		PlayerCaller.finishInvocation(invocation);
        String result = invokePlayerFunction(invocation.toString());
        // The reply is a comma-separated pair of property ID and object ID. Example: "p1,o2" maps
        // the property to p1 and the object to o2, and returns o2. "p1" maps only the property,
        // logs a warning and returns empty. An empty reply splits into one empty part, so nothing
        // is mapped.
        String[] ids = result.split(",");
        if (ids.length > 0 && (ids[0].length() > 0)) {
            myItemMap.addEntry(inObjectProperty, ids[0]);
        }
        if (ids.length > 1 && (ids[1].length() > 0)) {
            myItemMap.addEntry(inObject, ids[1]);
            return ids[1];
        } else {
            System.out.println("Warning: Unable to create object for property "+inObjectProperty.getPropertyName()+" of "+inHostItem.getName().getName());
        }
        return IMXMLConstants.emptyString;
    }
    
    /**
     * Opens an object property whose children are sent next; endObjectProperty closes it using the
     * ID recorded here. An unmapped host returns the empty string.
     */
    public String beginObjectProperty(IMXMLProperty inObjectProperty, IMXMLItem inHostItem)
    {
        DesignCallProfiler.get().enterFunction("beginObjectProperty");
        
        String parentID = myItemMap.getDesignID(inHostItem);
        if (parentID == null) {
            System.out.println("ERROR: Unknown host item for object property: "+inHostItem);
            return EMPTY_STRING;
        }
        
        String itemID = callPlayerFunction("beginObjectProperty", inObjectProperty.getPropertyName(), parentID,
					ItemUtils.isStyleAttribute(inHostItem, inObjectProperty.getPropertyName()));
        if (itemID.length() > 0) {
            myItemMap.addEntry(inObjectProperty, itemID);
        }
        
        DesignCallProfiler.get().exitFunction("beginObjectProperty");
        return itemID;
    }

    /**
     * Needs the ID recorded by beginObjectProperty; without one, only an error is printed.
     */
    public void endObjectProperty(IMXMLProperty inObjectProperty)
    {
        DesignCallProfiler.get().enterFunction("endObjectProperty");
        
        String propertyID = myItemMap.getDesignID(inObjectProperty);
        if (propertyID == null) {
            System.out.println("ERROR: Unknown object property: "+inObjectProperty);
            return;
        }
        callPlayerFunctionNoStrip("endObjectProperty", propertyID);
        DesignCallProfiler.get().exitFunction("endObjectProperty");
    }
	
	/**
	 * Blocks are identified to the player by the caller's block ID and this surface. The returned
	 * ID is mapped to the block item, but endArrayBlock sends only the block ID and does not
	 * consult the map.
	 */
	public String beginArrayBlock(IMXMLItem inArrayBlock, String inBlockID)
    {
        String itemID = callPlayerFunction("beginArrayBlock", mySurfaceID, inBlockID);
        if (itemID.length() > 0) {
            myItemMap.addEntry(inArrayBlock, itemID);
        }
        return itemID;
    }

	public void endArrayBlock(IMXMLItem inArrayBlock, String inBlockID)
	{
		callPlayerFunctionNoStrip("endArrayBlock", inBlockID);
	}
    
	/**
	 * A null parent is sent as an empty parent ID; otherwise the parent's design ID is looked up
	 * and sent as given.
	 */
	public String beginComponentBlock(IMXMLItem inComponentBlock, String inBlockID, IMXMLItem inParent)
    {
        String parentID = IMXMLConstants.emptyString;
        if (inParent != null){
        	parentID = myItemMap.getDesignID(inParent);
        }
        String itemID = callPlayerFunction("beginComponentBlock", mySurfaceID, inBlockID, parentID);
        if (itemID.length() > 0) {
            myItemMap.addEntry(inComponentBlock, itemID);
        }
        return itemID;
    }

	public void endComponentBlock(IMXMLItem inComponentBlock, String inBlockID)
	{
		callPlayerFunctionNoStrip("endComponentBlock", inBlockID);
	}
    
    /**
     * Begins a custom context in the item map for the custom item and its client item, then sends
     * the custom item's ID as the component document. endCustomComponent must later be called with
     * the same pair to end that context.
     */
    public void beginCustomComponent(IMXMLItem inClientItem, IMXMLItem inCustomItem)
    {
        myItemMap.beginCustomContext(inCustomItem, inClientItem);
        String itemID = myItemMap.getDesignID(inCustomItem);
        callPlayerFunctionNoStrip("setComponentDocument", itemID);
    }
    
    public void endCustomComponent(IMXMLItem inClientItem, IMXMLItem inCustomItem)
    {
        myItemMap.endCustomContext(inCustomItem,inClientItem);
    }
	

	/**
	 * Returns false without any player call when the item is unmapped, so callers should call
	 * endComponentContext only after this returned true.
	 */
	public boolean beginComponentContext(IMXMLItem inContextItem)
	{
		String itemID = myItemMap.getDesignID(inContextItem);
		if (itemID != null){
			callPlayerFunctionNoStrip("beginComponentContext", itemID);
			return true;
		}
		return false;
	}
	
	public void endComponentContext()
	{
		callPlayerFunctionNoStrip("endComponentContext");
	}
    
    /**
     * The element name supplies the value type. The MXML-escaped text is unescaped, then converted
     * by getTypedValue with no format and no element type. The insert index goes through
     * getInsertIndex, so the markers apply to value items too.
     */
    public void addValueItem(IStringData inStringData, IMXMLItem inParentItem)
    {
        String parentID = myItemMap.getDesignID(inParentItem);
        if (parentID == null) {
            System.out.println("ERROR: Unknown parent item for value item: "+inParentItem);
            return;
        }
        int insertIndex = getInsertIndex(inStringData, inParentItem);
        String valueType = inStringData.getName().getName();
        String unescaped = ItemUtils.unescapeMXMLString(inStringData.getStringData());
        Object value = getTypedValue(unescaped, valueType, EMPTY_STRING, EMPTY_STRING);
        String itemID = callPlayerFunction("addValueItem", valueType, parentID, insertIndex, value);
        if (itemID.length() > 0){
            myItemMap.addEntry(inStringData, itemID);
        }
    }
    
    /**
     * Updates the value of a value item that was already added; an unmapped item is ignored
     * without a message.
     */
    public void setValueItem(IStringData inStringData)
    {
        String dataID = myItemMap.getDesignID(inStringData);
        if (dataID != null){
            String valueType = inStringData.getName().getName();
            String unescaped = ItemUtils.unescapeMXMLString(inStringData.getStringData());
            Object value = getTypedValue(unescaped, valueType, EMPTY_STRING, EMPTY_STRING);
            callPlayerFunctionNoStrip("setValueItem", dataID, value);
        }
    }
    
    /**
     * The XML text comes from ItemUtils.getXMLDataString and is sent with the item's element name;
     * the returned ID is mapped so that setXMLData can update it later.
     */
    public void addXMLData(IData inXMLData, IMXMLItem inParentItem)
    {
        String parentID = myItemMap.getDesignID(inParentItem);
        if (parentID == null) {
            System.out.println("ERROR: Unknown parent item for xml data: "+inParentItem);
            return;
        }
        String xmlData = ItemUtils.getXMLDataString(inXMLData);
        String xmlDataID = callPlayerFunction("addXMLData", inXMLData.getName().getName(), xmlData, parentID);
        if (xmlDataID.length() > 0) {
            myItemMap.addEntry(inXMLData, xmlDataID);
        }
    }
    
    public void setXMLData(IData inXMLData)
    {
        String itemID = myItemMap.getDesignID(inXMLData);
        if (itemID == null) {
            System.out.println("ERROR: Unknown xml data item "+inXMLData);
            return;
        }
        String xmlData = ItemUtils.getXMLDataString(inXMLData);
        callPlayerFunctionNoStrip("setXMLData", itemID, xmlData);
    }

    /**
     * The player deletes the item first and the map entry is removed afterwards. Returns false,
     * with nothing sent, when the item has no design ID.
     */
    public boolean deleteItem(IMXMLItem inItemToDelete)
    {
        String itemID = myItemMap.getDesignID(inItemToDelete);
        if (itemID == null) return false;
        callPlayerFunctionNoStrip("deleteItem", itemID);
        myItemMap.removeEntry(inItemToDelete);
        return true;
    }
    
    /**
     * A property with its own player item, such as an object or array property, is deleted as an
     * item. A plain attribute has no player item, so it is reset instead.
     */
    public void deleteProperty(IMXMLProperty inProperty)
    {
        if (designItemExists(inProperty)) {
            deleteItem(inProperty);
        } else {
            resetItemAttribute(inProperty);
        }
    }
    
    public boolean designItemExists(IMXMLItem inItem)
    {
        return myItemMap.containsEntry(inItem);
    }

    /**
     * Sends the name without resolving it to an ID; only the host has to be mapped.
     */
    public void useNamedItemAsProperty(String inNamedItem, IMXMLItem inHostItem, String inPropertyName)
    {
        String hostItemID = myItemMap.getDesignID(inHostItem);
        if (hostItemID == null) return;
        callPlayerFunctionNoStrip("useNamedItemAsProperty", inNamedItem, hostItemID, inPropertyName);
    }

    public void useNamedItemAsStyle(String inNamedItem, IMXMLItem inHostItem, String inStyleName)
    {
        String hostItemID = myItemMap.getDesignID(inHostItem);
        if (hostItemID == null) return;
        callPlayerFunctionNoStrip("useNamedItemAsStyle", inNamedItem, hostItemID, inStyleName);
    }

	/**
	 * A null or empty name, or an unmapped host, sends nothing. clearUnresolvedNamedItemProperty
	 * below applies the same checks.
	 */
	public void useUnresolvedNamedItemAsProperty(String inName, IMXMLItem inHostItem, String inPropertyName)
	{
		if ((inName != null) && (inName.length() > 0)){
			String hostItemID = myItemMap.getDesignID(inHostItem);
			if (hostItemID != null){
            	callPlayerFunctionNoStrip("useUnresolvedNamedItemAsProperty", inName, 
									hostItemID, inPropertyName);
			}
		}
	}
	
	public void clearUnresolvedNamedItemProperty(String inName, IMXMLItem inHostItem, String inPropertyName)
	{
		if ((inName != null) && (inName.length() > 0)){
			String hostItemID = myItemMap.getDesignID(inHostItem);
			if (hostItemID != null){
            	callPlayerFunctionNoStrip("clearUnresolvedNamedItemProperty", inName, 
									hostItemID, inPropertyName);
			}
		}
	}
	
	/**
	 * Coordinates go to the player as strings. An empty reply means no hit and returns null;
	 * otherwise the returned ID is looked up in the map.
	 */
	public IMXMLItem findItemHitBy(int x, int y)
	{
        String id = callPlayerFunction("findItemHitBy", String.valueOf(x), String.valueOf(y));
        if (EMPTY_STRING.equals(id)) return null;
        return myItemMap.getItem(id);
    }
	
    public IMXMLItem findItemToBeSelected(int x, int y)
	{
        String id = callPlayerFunction("findItemToBeSelected", String.valueOf(x), String.valueOf(y));
        if (EMPTY_STRING.equals(id)) return null;
        return myItemMap.getItem(id);
    }

    /**
     * True only when the reply is exactly "true".
     */
    public boolean isContentHitBy(int x, int y)
	{
		return callPlayerFunction("isContentHitBy", String.valueOf(x),
			String.valueOf(y)).equals("true");
	}

    public void clearSelection()
    {
        callPlayerFunctionNoStrip("clearSelection");
    }
    
    /**
     * The reply is a comma-separated list of design IDs. Each one is looked up in the map, and IDs
     * that resolve to no item are dropped, so the list can be shorter than the reply.
     */
    public List<IMXMLItem> getSelectedItems()
    {
        String[] idArray;
        String selectedIDs = callPlayerFunction("getSelectedItems");
        idArray = selectedIDs.split(",");
        ArrayList<IMXMLItem> selectedItems = new ArrayList<IMXMLItem>(idArray.length);
        for (String id : idArray) {
            IMXMLItem item = myItemMap.getItem(id);
            if (item != null) {
                selectedItems.add(item);
            }
        }
        return selectedItems;
    }

    /**
     * Joins the IDs of the mapped items with commas, skipping unmapped ones. Example: three items
     * of which the second is unmapped give "id1,id3". If no item maps, the selection is cleared
     * instead.
     */
    public void setSelectedItems(List<IMXMLItem> inItemsToSelect)
    {
        StringBuilder itemIDs = new StringBuilder();
        for (IMXMLItem item : inItemsToSelect) {
            String id = myItemMap.getDesignID(item);
            if (id != null) {
                if (itemIDs.length() > 0) {
                    itemIDs.append(',');
                }
                itemIDs.append(id);
            }
        }
        if (itemIDs.length() == 0) {
            clearSelection();
        } else {
            callPlayerFunctionNoStrip("setSelectedItems", mySurfaceID, itemIDs.toString());
        }
    }

    public void refreshSelectionAdornments()
    {
        callPlayerFunctionNoStrip("refreshSelectionAdornments", mySurfaceID);
    }

    /**
     * Returns the player's raw reply, or the empty string for an unmapped item.
     */
    public String getItemParent(IMXMLItem item)
    {
        String itemID = getItemID(item);
        return itemID == null ? EMPTY_STRING : callPlayerFunction("getItemParent", itemID);
    }
    
    /**
     * The reply passes through unescapePlayerReturn so that escaped newlines become real ones;
     * getItemStyle below returns its reply unchanged.
     */
    public String getItemProperty(IMXMLItem inHostItem, String inPropertyName)
    {
        String hostID = getItemID(inHostItem);
        return hostID == null ? EMPTY_STRING : unescapePlayerReturn(callPlayerFunction("getItemProperty", hostID, inPropertyName));
    }
    
    /**
     * Unmapped hosts are logged and left out by itemsToIds, so the player may get fewer IDs than
     * items were passed.
     */
    public String getItemPropertyMulti(List<? extends IComponentInstance> inHostItems, String inPropertyName)
    {
		ArrayList<String> hostIDs = itemsToIds(inHostItems);
		String result = callPlayerFunction("getItemPropertyMulti", hostIDs, inPropertyName);
		return unescapePlayerReturn(result);
    }

    public String getItemStyle(IMXMLItem inHostItem, String inStyleName)
    {
        String hostID = getItemID(inHostItem);
        return hostID == null ? EMPTY_STRING : callPlayerFunction("getItemStyle", hostID, inStyleName);
    }
    
    public String getItemStyleMulti(List<? extends IComponentInstance> inHostItems, String inPropertyName)
    {
		ArrayList<String> hostIDs = itemsToIds(inHostItems);
		String result = callPlayerFunction("getItemStyleMulti", hostIDs, inPropertyName);
		return unescapePlayerReturn(result);
    }

	/**
	 * Keeps the input order of the items that resolve to an ID, and logs every item that doesn't.
	 */
	private ArrayList<String> itemsToIds(List<? extends IComponentInstance> inHostItems) {
		ArrayList<String> hostIDs = new ArrayList<String>(inHostItems.size());
		for (IComponentInstance component : inHostItems) {
			String hostID = getItemID(component);
		    if (hostID != null) hostIDs.add(hostID);
		    else {
		    	GlobalLog.log("Unable to find artboard id for: " + component);
		    }
		}
		return hostIDs;
	}

    /**
     * Returns null and prints an error for an unmapped item; otherwise FloatRectangle.fromString
     * parses the reply. The other bounds and size getters below use the same pattern.
     */
    public FloatRectangle getItemGlobalBounds(IMXMLItem inHostItem)
    {
        String hostID = getItemID(inHostItem);
        if (hostID == null) {
            System.out.println("ERROR: DesignCommander.getItemGlobalBounds: unknown item "+inHostItem.toShortString());
            return null;
        }
        String boundsString = callPlayerFunction("getItemGlobalBounds", hostID);
        return FloatRectangle.fromString(boundsString);
    }
    
    public FloatRectangle getItemPartGlobalBounds(IMXMLItem inHostItem, String inPart)
    {
        String hostID = getItemID(inHostItem);
        if (hostID == null) {
            System.out.println("ERROR: DesignCommander.getItemPartGlobalBounds: unknown item "+inHostItem.toShortString());
            return null;
        }
        String boundsString = callPlayerFunction("getItemPartGlobalBounds", hostID, inPart);
        return FloatRectangle.fromString(boundsString);
    }
    
    public FloatRectangle getRootRelativeItemBounds(IMXMLItem inHostItem)
    {
    	String hostID = getItemID(inHostItem);
        if (hostID == null) {
            System.out.println("ERROR: DesignCommander.getItemGlobalBounds: unknown item "+inHostItem.toShortString());
            return null;
        }
        String boundsString = callPlayerFunction("getRootRelativeItemBounds", hostID);
    	return FloatRectangle.fromString(boundsString);
    }
    
    public FloatPoint getRootWidthHeight()
    {
        String sizeString = callPlayerFunction("getRootWidthHeight", mySurfaceID);
    	return FloatPoint.fromString(sizeString);
    }
    
    /**
     * Uses the same player call as getRootWidthHeight, but keeps the two comma-separated parts as
     * strings instead of parsing them; the reply must contain at least two parts.
     */
    public ItemUtils.Size getRootWidthHeightAsStrings()
    {
        String sizeString = callPlayerFunction("getRootWidthHeight", mySurfaceID);
    	String[] sizes = sizeString.split(",");
    	return new ItemUtils.Size(sizes[0], sizes[1]);
    }
    
    public FloatRectangle getItemParentBounds(IMXMLItem inHostItem)
    {
        String hostID = getItemID(inHostItem);
        if (hostID == null) {
            System.out.println("ERROR: DesignCommander.getItemParentBounds: unknown item "+inHostItem.toShortString());
            return null;
        }
        String boundsString = callPlayerFunction("getItemParentBounds", hostID);
        return FloatRectangle.fromString(boundsString);
    }

    public FloatPoint getItemLocalSize(IMXMLItem inHostItem)
    {
        String hostID = getItemID(inHostItem);
        if (hostID == null) {
            System.out.println("ERROR: DesignCommander.getItemLocalSize: unknown item "+inHostItem.toShortString());
            return null;
        }
        String boundsString = callPlayerFunction("getItemLocalSize", hostID);
        return FloatPoint.fromString(boundsString);
    }
    
    /**
     * A design layer has no player item, so its bounds are the union of its non-attribute
     * children. Any other item must be mapped and must return exactly four comma-separated
     * numbers; otherwise the result is null.
     */
    public FloatRectangle getItemContentBounds(IMXMLItem inHostItem)
    {
    	if (inHostItem instanceof IDesignLayer){
    		return getContentBounds(((IDesignLayer)inHostItem).getNonAttributeChildren());
    	} else {
	        String hostID = getItemID(inHostItem);
	        if (hostID == null) return null;
	        String boundsString = callPlayerFunction("getItemContentBounds", hostID);
	        if (boundsString.length() == 0) return null;
	        String[] parts = boundsString.split(",");
	        if (parts.length != 4) {
	            System.out.println("ERROR: DesignCommander.getItemContentBounds: got ill-formed bounds string.");
	            return null;
	        }
	        float x = Float.parseFloat(parts[0]);
	        float y = Float.parseFloat(parts[1]);
	        float w = Float.parseFloat(parts[2]);
	        float h = Float.parseFloat(parts[3]);
	        // A negative size is turned around so that the rectangle starts at its smaller edge.
	        // Example: x=10, w=-4 becomes x=6, w=4. Height is handled the same way.
	        if (w < 0){
	        	x += w;
	        	w = -w;
	        }
	        if (h < 0){
	        	y += h;
	        	h = -h;
	        }
	        return new FloatRectangle(x, y, w, h);
    	}
    }
    
    /**
     * Unites the content bounds of every IMXMLItem in the collection and skips items without
     * bounds. Example: (0,0,10,10) and (5,5,10,20) give left 0, top 0, right 15, bottom 25, so the
     * result is (0,0,15,25).
     */
    public FloatRectangle getContentBounds(Collection<? extends IDesignItem> inHostItems)
    {
		// Start values that any real bound replaces at the first item; Integer limits are used
		// even though the fields are floats.
		float left = Integer.MAX_VALUE, top = Integer.MAX_VALUE;
		float right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
		boolean foundSomeBounds = false;
		for (IDesignItem item : inHostItems) {
			if (!(item instanceof IMXMLItem)) continue;
			FloatRectangle itemBounds = getItemContentBounds((IMXMLItem) item);
			if (itemBounds == null) continue;
			foundSomeBounds = true;
			left = Math.min(itemBounds.x, left);
			top = Math.min(itemBounds.y, top);
			right = Math.max(itemBounds.x + itemBounds.width, right);
			bottom = Math.max(itemBounds.y + itemBounds.height, bottom);
		}
		// Null when no item produced bounds, including when the collection is empty.
		return ((foundSomeBounds) ? new FloatRectangle(left, top, right - left, bottom - top)
				: null);
	}
	
	public FloatPoint getItemContentGroupDimensions(IMXMLItem inItem)
	{
		String itemID = getItemID(inItem);
		if (itemID == null) return null;
		String dimensions = callPlayerFunction("getItemContentGroupDimensions", itemID);
		return FloatPoint.fromString(dimensions);
	}

    /**
     * The reply is parsed by parseDoublePoint. An unmapped item gives null and an error message.
     */
    public DoublePoint getItemOrigin(IMXMLItem inHostItem)
    {
        String hostID = getItemID(inHostItem);
        if (hostID == null) {
            System.out.println("ERROR: DesignCommander.getItemOrigin: unknown item "+inHostItem.toShortString());
            return null;
        }
        String boundsString = callPlayerFunction("getItemOrigin", hostID);
        return parseDoublePoint(boundsString);
    }
    
    /**
     * The item's ID is sent without a null check, and the target coordinates are sent as strings.
     * The reply is returned as it stands.
     */
    public String getGlobalPoint(IMXMLItem item, int toX, int toY){
    	String itemId = getItemID(item);
    	return callPlayerFunction("getGlobalPoint", itemId,
    			String.valueOf(toX), String.valueOf(toY));
    }

    /**
     * Null for an unmapped item or an empty reply; otherwise the reply is parsed as a point.
     */
    public DoublePoint getContainerContentOrigin(IMXMLItem inHostItem)
    {
        String hostID = getItemID(inHostItem);
        if (hostID == null) return null;
        String boundsString = callPlayerFunction("getContainerContentOrigin", hostID);
        if (boundsString.length() > 0) {
        	return parseDoublePoint(boundsString);
        }
        return null;
    }

    /**
     * Unescapes the value only when inValueType is the ITypeConstants.String reference itself,
     * compared with ==. The value is then typed and sent through setItemProperty, bracketed by the
     * profiler.
     */
    public void pokeItemProperty(IMXMLItem inHostItem, String inPropertyName, String inValue, String inValueType)
    {
        String hostItemID = myItemMap.getDesignID(inHostItem);
        if (hostItemID != null) {
			if (inValueType == ITypeConstants.String)
				inValue = ItemUtils.unescapeMXMLString(inValue);
			DesignCallProfiler.get().enterFunction("setItemProperty");
	        callPlayerFunctionNoStrip("setItemProperty", hostItemID, inPropertyName, getTypedValue(inValue, inValueType, EMPTY_STRING, EMPTY_STRING));
	        DesignCallProfiler.get().exitFunction("setItemProperty");
        }
    }
    
    /**
     * Unlike pokeItemProperty, the value is typed but not unescaped.
     */
    public void pokeItemStyle(IMXMLItem inHostItem, String inStyleName, String inValue, String inValueType)
    {
        String hostItemID = myItemMap.getDesignID(inHostItem);
        if (hostItemID != null) {
            callPlayerFunctionNoStrip("setItemStyle", hostItemID, inStyleName, getTypedValue(inValue, inValueType, EMPTY_STRING, EMPTY_STRING));
        }
    }
    
    public void pokeResetItemProperty(IMXMLItem inHostItem, String inPropertyName)
    {
        String hostItemID = myItemMap.getDesignID(inHostItem);
        if (hostItemID != null) {
			callPlayerFunctionNoStrip("resetItemProperty", hostItemID, inPropertyName);
        }
    }
    
    public void pokeResetItemStyle(IMXMLItem inHostItem, String inStyleName)
    {
        String hostItemID = myItemMap.getDesignID(inHostItem);
        if (hostItemID != null) {
			callPlayerFunctionNoStrip("resetItemStyle", hostItemID, inStyleName);
        }
    }
    
    /**
     * Checks run in a fixed order. The Array type wins over any format, so an array with a Color
     * format passes that format on to each element. The Color format comes before the numeric
     * types, numbers before Boolean, and Class values are wrapped as PlayerCaller.ASClassType.
     * Anything else stays the raw string. A number that cannot be parsed yields null.
     */
    public Object getTypedValue(String inValue, String inValueType, String inValueFormat, String inElementType)
    {
        Object typedValue = null;
        if (inValueType.equals(ITypeConstants.Array)) {
            typedValue = getArrayValue(inValue, inValueFormat, inElementType);
        } else if (inValueFormat.equals("Color")) {
            typedValue = ItemUtils.getColorValue(inValue);
        } else if (isNumberValue(inValueType, inValueFormat) ) {
            typedValue = getNumberValue(inValue);
        } else if (inValueType.equals(ITypeConstants.Boolean)) {
            typedValue = Boolean.valueOf(inValue);
        } else if (inValueType.equals(ITypeConstants.Class)) {
            typedValue = new PlayerCaller.ASClassType(inValue);
        } else {
            typedValue = inValue;
        }
        return typedValue;
    }
    
    /**
     * Only the value type is compared; the format parameter is not used.
     */
    private boolean isNumberValue(String inValueType, String inValueFormat)
    {
        if (( inValueType.equals(ITypeConstants.Number)) || (inValueType.equals(ITypeConstants._int))
            || (inValueType.equals(ITypeConstants.uint)) ) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * A hex form recognised by ItemUtils.getHexValue is returned as a string. Otherwise the text
     * is parsed as a Double, and text that parses neither way gives null, which setItemAttribute
     * and addAttributeOverride treat as "send nothing".
     */
    private Object getNumberValue(String inValue) {
    	String hexValue = ItemUtils.getHexValue(inValue);
    	if ( hexValue != null ) {
			return hexValue;
		}

    	try {
    		return Double.valueOf(inValue);
    	} catch (NumberFormatException e) {
    		return null;
    	}
    }
    /**
     * Parses a bracketed, comma-separated list. Example: "[1, 'a', 2]" with a numeric element type
     * loses its brackets, splits into "1", " 'a'" and " 2", and trims them. 'a' is unquoted and
     * typed as a String. 1 and 2 are typed by the element type, so they become Doubles unless
     * getHexValue claims them. Commas inside quotes are not treated specially.
     */
    private List<Object> getArrayValue(String inValue, String inValueFormat, String inElementType)
    {
        ArrayList<Object> arrayValue = new ArrayList<Object>();
        String strippedValue = inValue;
        // Brackets are removed only when both are present and the text is longer than one
        // character, so a lone "[" is kept as it is.
        if ((inValue.length() > 1) && inValue.startsWith("[") && inValue.endsWith("]")) {
            strippedValue = inValue.substring(1,inValue.length()-1);
        }
        // TODO: Unescape commas, backslashes and "]"?
        String[] elements = strippedValue.split(",");
        // "[]" and "[ ]" both leave a single blank element, which means an empty list rather than
        // a list holding one empty string.
        if ((elements.length == 1) && (elements[0].trim().length() == 0)) {
            return arrayValue;
        }
        for (String elem : elements) {
            String strippedElem = elem.trim();
            String elemType = inElementType;
            if ((strippedElem.length() > 1) && strippedElem.startsWith("'") && strippedElem.endsWith("'")) {
                strippedElem = strippedElem.substring(1,strippedElem.length()-1);
                elemType = ITypeConstants.String;
            }
            // Elements are typed with an empty element type, so nested Array elements are not
            // given an element type.
            arrayValue.add(getTypedValue(strippedElem, elemType, inValueFormat, EMPTY_STRING));
        }
        return arrayValue;
    }
    
    /**
     * The rate is sent as its Double.toString text, not as a number.
     */
    public void setFrameRate(double inFrameRate)
    {
        callPlayerFunctionNoStrip("setFrameRate", Double.toString(inFrameRate));
    }

    /**
     * Picks the style getter or the property getter by ItemUtils.isStyleAttribute, and returns the
     * empty string for an unmapped host.
     */
    public String getItemAttribute(IMXMLItem inHostItem, String inAttribute)
    {
        String hostItemID = myItemMap.getDesignID(inHostItem);
        if (hostItemID == null) return EMPTY_STRING;
        
        String method = "getItemProperty";
        if (ItemUtils.isStyleAttribute(inHostItem, inAttribute)) {
            method = "getItemStyle";
        }
        return callPlayerFunction(method, hostItemID, inAttribute);
    }

    /**
     * Same choice as getItemAttribute, but asks for the default value rather than the current one.
     */
    public String getItemAttributeDefault(IMXMLItem inHostItem, String inAttribute)
    {
        String hostItemID = myItemMap.getDesignID(inHostItem);
        if (hostItemID == null) return EMPTY_STRING;
        
        String method = "getItemPropertyDefault";
        if (ItemUtils.isStyleAttribute(inHostItem, inAttribute)) {
            method = "getItemStyleDefault";
        }
        return callPlayerFunction(method, hostItemID, inAttribute);
    }

    /**
     * The host is the property's parent in the model.
     */
    public void setItemAttribute(IMXMLProperty inProperty)
    {
        IMXMLItem hostItem = inProperty.getParent();
        setItemAttribute(hostItem, inProperty);
    }
    
	/**
	 * Sends one attribute to the player. Events are skipped. Class-typed values go to
	 * processClassAttribute. Other values are typed, and a null typed value sends nothing. Root
	 * size and DPI attributes are handed to the surface, x and y are skipped while left or top are
	 * set, and styles go through setItemStyle.
	 */
	public void setItemAttribute(IMXMLItem inHostItem, IMXMLProperty inProperty)
    {
        DesignCallProfiler.get().enterFunction("setItemProperty");
        
        String hostItemID = myItemMap.getDesignID(inHostItem);
        if (hostItemID == null) return;
        String method = "setItemProperty";
        String attrName = inProperty.getName().getName();
        // Used as is only for hosts that are not IPropertyHolder; those send the filtered string
        // through setItemProperty without any typing.
        Object value = inProperty.getFilteredStringValue();
        
        if (inHostItem instanceof IPropertyHolder) {
            AttributeInfo attrInfo = 
                new AttributeInfo((IPropertyHolder)inHostItem, inProperty, mySurface.getDesignContext());
            if (attrInfo.isEvent()) {
                return;
            } else if (attrInfo.getType().equals(ITypeConstants.Class)) {
    	    	processClassAttribute(hostItemID, attrInfo);
                return; 
            } else {
                // Data-bound values have their name rewritten and are typed as strings here; see
                // determineNameAndValue.
                Pair<String, Object> nameAndValue = determineNameAndValue(attrInfo.getName(), attrInfo.getValue(),
                    attrInfo.getType(), attrInfo.getFormat(), attrInfo.getElementType(),
                    attrInfo.hasDataBinding());
                attrName = nameAndValue.getLeft();
                value = nameAndValue.getRight();
                if (value == null) {
                    return;
                }
            }
            // Size attributes of the root item are handled by the surface
            if (inHostItem.getParent() == null && checkRootItemAttribute(inHostItem, attrInfo)) {
        	    return;
            }
            // Intercept x and y
            if (inHostItem instanceof IComponentInstance) {
                if (checkSetDependentAttribute((IComponentInstance)inHostItem, hostItemID, attrInfo)) {
                    return;
                }
            }
            if (attrInfo.isStyle()){
                method = "setItemStyle";
            }
        }
        
        callPlayerFunctionNoStrip(method, hostItemID, attrName, value);
        DesignCallProfiler.get().exitFunction("setItemProperty");
    }
    
	/**
	 * Asset classes generated for the design use setAssetClassAttribute; all other classes use
	 * setClassAttribute, with the same arguments.
	 */
	public void processClassAttribute(String inItemID, AttributeInfo inClassAttr)
	{
	    if (inClassAttr.isGeneratedAsset()) {
			setAssetClassAttribute(inItemID, inClassAttr.getName(), inClassAttr.getValue(), inClassAttr.isStyle());
	    } else {
			setClassAttribute(inItemID, inClassAttr.getName(), inClassAttr.getValue(), inClassAttr.isStyle());
	    }
	}

	/**
	 * Sends nothing when the root item is unmapped.
	 */
	public void setRootItemSize(IMXMLItem inRootItem, double inWidth, double inHeight)
	{
        String rootItemID = myItemMap.getDesignID(inRootItem);
        if (rootItemID != null) {
            callPlayerFunctionNoStrip("setRootItemSize", rootItemID, inWidth, inHeight);
        }
	}

	public void setPlayerWindowSize(double inWidth, double inHeight)
	{
		callPlayerFunctionNoStrip("setPlayerWindowSize", inWidth, inHeight);
	}

	/**
	 * Returns true when the attribute needs surface handling instead of a player call. Width,
	 * height, minHeight and minWidth trigger rootItemSizeChanged when there is a surface.
	 * applicationDPI on a spark Application triggers a style refresh.
	 */
	private boolean checkRootItemAttribute(IMXMLItem inRootItem, AttributeInfo inAttrInfo)
	{
        String attrName = inAttrInfo.getName();
        if (mySurface != null && (attrName.equals("width") ||
                attrName.equals("height") ||
                attrName.equals("minHeight") ||
                attrName.equals("minWidth"))) {
            mySurface.rootItemSizeChanged();
    	    return true;
        } else if (attrName.equals("applicationDPI")
				&& inRootItem.isInstanceOf("spark.components.Application")){
			mySurface.needsRefreshStyles();
			return true;
		}
        return false;
	}
	
	/**
	 * Keeps x/y and left/top consistent when an attribute is reset. Example: resetting left when
	 * x="40" re-sends x as its typed value, and re-sends x as 0 when there is no x property, then
	 * returns false so left is still reset. Resetting x while left is set returns true, so nothing
	 * is sent. top and y work the same way.
	 */
	private boolean checkResetDependentAttribute(IComponentInstance inHostItem, String inHostItemID,
		AttributeInfo inAttrInfo)
	{
		if (inAttrInfo.getName().equals("left")){
	    	IMXMLProperty xProp = inHostItem.getProperty("x");
	    	Object xValue = null;
	    	if (xProp != null){
	            AttributeInfo xAttrInfo = 
	                new AttributeInfo(inHostItem, xProp, null);
	            xValue = getTypedValue(xAttrInfo.getValue(), xAttrInfo.getType(), xAttrInfo.getFormat(), xAttrInfo.getElementType());
	    	}
	    	// A missing or untypable x value falls back to 0.
	    	if (xValue == null)
	    		xValue = new Integer(0);
	    	DesignCallProfiler.get().enterFunction("setItemProperty");
            callPlayerFunctionNoStrip("setItemProperty", inHostItemID, "x", xValue);
	    	DesignCallProfiler.get().exitFunction("setItemProperty");
	    	return false;
		} else if (inAttrInfo.getName().equals("top")){
	    	IMXMLProperty yProp = inHostItem.getProperty("y");
	    	Object yValue = null;
	    	if (yProp != null){
	            AttributeInfo xAttrInfo = 
	                new AttributeInfo(inHostItem, yProp, null);
	            yValue = getTypedValue(xAttrInfo.getValue(), xAttrInfo.getType(), xAttrInfo.getFormat(), xAttrInfo.getElementType());
	    	}
	    	if (yValue == null)
	    		yValue = new Integer(0);
	    	DesignCallProfiler.get().enterFunction("setItemProperty");
            callPlayerFunctionNoStrip("setItemProperty", inHostItemID, "y", yValue);
	    	DesignCallProfiler.get().exitFunction("setItemProperty");
	    	return false;
		} else if (inAttrInfo.getName().equals("x")){
	    	if (inHostItem.getProperty("left") != null){
	    		return true;
	    	}
		} else if (inAttrInfo.getName().equals("y")){
	    	if (inHostItem.getProperty("top") != null){
	    		return true;
	    	}
		}
		return false;
	}

	/**
	 * While left or top is set, setting x or y is suppressed so that the constraint governs the
	 * position.
	 */
	private boolean checkSetDependentAttribute(IComponentInstance inHostItem, String inHostItemID,
		AttributeInfo inAttrInfo)
	{
		if (inAttrInfo.getName().equals("x")){
	    	if (inHostItem.getProperty("left") != null){
	    		return true;
	    	}
		} else if (inAttrInfo.getName().equals("y")){
	    	if (inHostItem.getProperty("top") != null){
	    		return true;
	    	}
		}
		return false;
	}
	
	/**
	 * Resets one attribute of the property's parent. Root size and DPI attributes go to the
	 * surface, the x/y and left/top rules in checkResetDependentAttribute apply, and styles are
	 * reset through resetItemStyle.
	 */
	public void resetItemAttribute(IMXMLProperty inProperty)
    {
        IMXMLItem hostItem = inProperty.getParent();
        String hostItemID = myItemMap.getDesignID(hostItem);
        if (hostItemID == null) return;
        
        String method = "resetItemProperty";
        String attrName = inProperty.getName().getName();
        if (hostItem instanceof IPropertyHolder) {
            AttributeInfo attrInfo; 
            // The property may already have been removed from the model. In that case the
            // attribute info is built from the name and an empty value alone.
            if (inProperty.getModel().contains(inProperty)) {
                attrInfo = new AttributeInfo((IPropertyHolder)hostItem, inProperty, null);
            } else {
                attrInfo = new AttributeInfo((IPropertyHolder)hostItem, attrName, EMPTY_STRING);
            }
            // Size attributes of the root item are handled by the surface
            if (hostItem.getParent() == null && checkRootItemAttribute(hostItem, attrInfo)) {
        	    return;
            }
            // Intercept left, top, x and y
            if (hostItem instanceof IComponentInstance) {
                if (checkResetDependentAttribute((IComponentInstance)hostItem, hostItemID, attrInfo)){
    	            return;
                }
            }
            attrName = attrInfo.getName();
            if (attrInfo.isStyle()){
                // For SkinnableComponent hosts, skinClass is reset under the name skinFactory.
                if (attrName.equals("skinClass") &&
                	hostItem.isInstanceOf("spark.components.supportClasses.SkinnableComponent")){
                	attrName = "skinFactory";
                }
                method = "resetItemStyle";
            }
        }
        callPlayerFunctionNoStrip(method, hostItemID, attrName);
    }

	/**
	 * Applies only to RichText and RichEditableText. Whitespace is collapsed unless
	 * whiteSpaceCollapse is exactly "preserve"; when the property is absent, collapsing is on.
	 */
	public void pokeMixedContentString(IComponentInstance component, String mixedContentString)
	{
		if (component.isInstanceOf("spark.components.RichText") ||
			component.isInstanceOf("spark.components.RichEditableText")){
        	String itemID = myItemMap.getDesignID(component);
        	if (itemID != null){
				String collapseStr = component.getPropertyStringValue("whiteSpaceCollapse");
				boolean collapse = !((collapseStr != null) && collapseStr.equals("preserve"));
            	callPlayerFunctionNoStrip("setTextFlowProperty", itemID, mixedContentString, collapse);
			}
		}
	}

    /**
     * Builds the mixed-content string with the dynamic-data placeholder from DummyDataProvider. On
     * RichText and RichEditableText, the content property is sent as textFlow. Nothing is sent for
     * an unmapped host or a host that is not a component instance.
     */
    public void setMixedContentProperty(IMixedContentHost inMixedContent, IMXMLProperty inProperty,
        IMXMLItem inHostItem)
    {
        String hostItemID = myItemMap.getDesignID(inHostItem);
        if (hostItemID == null)
        	return;
        if (!(inHostItem instanceof IComponentInstance))
        	return;
        IComponentInstance hostComp = (IComponentInstance)inHostItem;
		String mcString =
			ItemUtils.getMixedContentString(inMixedContent, DummyDataProvider.ourDynamicDataPlaceholder);
        String propertyName = inProperty.getName().getName();
		if (propertyName.equals("content") &&
			(hostComp.isInstanceOf("spark.components.RichText") ||
					hostComp.isInstanceOf("spark.components.RichEditableText"))){
			propertyName = "textFlow";
		}
		// Collapse stays true unless the host's whiteSpaceCollapse is "preserve".
		boolean collapseWhiteSpace = true;
		String collapseAttr = hostComp.getPropertyStringValue("whiteSpaceCollapse");
		if ((collapseAttr != null) && (collapseAttr.length() > 0) &&
			collapseAttr.equals("preserve")){
			collapseWhiteSpace = false;
		}		
        callPlayerFunctionNoStrip("setMixedContentProperty", hostItemID, propertyName, mcString,
            collapseWhiteSpace);
    }
    
    /**
     * Both the host and the object must be mapped; the style flag comes from
     * ItemUtils.isStyleAttribute on the property name.
     */
    public void setPropertyToObject(IMXMLProperty inProperty, IMXMLItem inObject)
    {
        IMXMLItem hostItem = inProperty.getParent();
        String hostItemID = myItemMap.getDesignID(hostItem);
        if (hostItemID == null) return;
        String attrName = inProperty.getPropertyName();
        String objectID = myItemMap.getDesignID(inObject);
        if (objectID == null) return;
        callPlayerFunctionNoStrip("setPropertyToObject", hostItemID, attrName,
					ItemUtils.isStyleAttribute(hostItem, attrName), objectID);
    }
    
    /**
     * Null entries in the caller's array are dropped before the list of IDs is sent.
     */
    public void setPropertyToObjectArray(IMXMLProperty inProperty, String inObjectIDs[])
    {
        IMXMLItem hostItem = inProperty.getParent();
        String hostItemID = myItemMap.getDesignID(hostItem);
        if (hostItemID == null) return;
        String attrName = inProperty.getName().getName();
        ArrayList<String> ids = new ArrayList<String>(inObjectIDs.length);
        for (String id : inObjectIDs) {
            if (id != null) {ids.add(id);}
        }
        callPlayerFunctionNoStrip("setPropertyToObjectArray", hostItemID, attrName, ids);
    }

    public void setClassAttribute(String inItemID, String inName, String inValue, boolean inIsStyle)
    {
        callPlayerFunctionNoStrip("setClassAttribute", inItemID, inName, inValue, inIsStyle);
    }

	public void setAssetClassAttribute(String inItemID, String inName, String inValue, boolean inIsStyle)
	{
		callPlayerFunctionNoStrip("setAssetClassAttribute", inItemID, inName, inValue, inIsStyle);
	}

	public void setClassFactoryProperty(IMXMLProperty inProperty)
    {
        IMXMLItem hostItem = inProperty.getParent();
        String hostItemID = myItemMap.getDesignID(hostItem);
        if (hostItemID == null) return;
        setClassFactoryProperty(hostItemID,inProperty.getName().getName(),inProperty.getFilteredStringValue());
    }
    
	/**
	 * mx.controls.Image is replaced by com.adobe.flexide.support.DesignImage before the class name
	 * is sent; every other class name is sent unchanged.
	 */
	public void setClassFactoryProperty(String inHostItemID, String inAttrName, String inClassName)
	{
        if (inClassName.equals("mx.controls.Image")){
        	inClassName = "com.adobe.flexide.support.DesignImage";
        }
        callPlayerFunctionNoStrip("setClassFactoryProperty", inHostItemID, inAttrName, inClassName);
	}

	/**
	 * Unlike setClassFactoryProperty, the class name is sent without any substitution.
	 */
	public void setClassFactoryStyle(IMXMLProperty inProperty)
	{
        IMXMLItem hostItem = inProperty.getParent();
        String hostItemID = myItemMap.getDesignID(hostItem);
        if (hostItemID == null) return;
        String attrName = inProperty.getName().getName();
        String targetClassName = inProperty.getFilteredStringValue();
        callPlayerFunctionNoStrip("setClassFactoryStyle", hostItemID, attrName,
						targetClassName);
	}

    /**
     * The selector object goes straight to the player call; no design ID lookup is involved.
     */
    public void setCSSStyle(ISelectorFlexName inSelector, String inStyle, String inValue, String inFormat)
    {
        callPlayerFunctionNoStrip("setCSSStyle", inSelector, inStyle, inValue, inFormat);
    }

    public void resetCSSStyle(ISelectorFlexName inSelector, String inStyle)
    {
        callPlayerFunctionNoStrip("resetCSSStyle", inSelector, inStyle);
    }

    /**
     * The items to hide are converted with getItemIDList. An unmapped item, or an empty reply,
     * returns the empty string.
     */
    public String createItemBitmapFile(IMXMLItem inItem, List<? extends IMXMLItem> inItemsToHide, boolean getTransformed, boolean validateParent, boolean includeFilters, boolean ignoreZoom, String fileName)
    {
        String itemID = myItemMap.getDesignID(inItem);
        if (itemID == null) {
            System.out.println("ERROR: Unknown item for createItemBitmapFile: "+inItem);
            return EMPTY_STRING;
        }
        String result = callPlayerFunctionNoStrip("createItemBitmapFile", itemID, getItemIDList(inItemsToHide), getTransformed, validateParent, includeFilters, ignoreZoom, fileName);
        if (result.length() == 0) {
            return result;
        }
        // Drops the first 8 and the last 9 characters of the reply, so the reply is expected to be
        // longer than 17 characters.
        return result.substring(8, result.length()-9);
    }
    
    public void matchSurfaceSize(DesignSurface inSource)
    {
        callPlayerFunctionNoStrip("matchSurfaceSize", mySurfaceID, inSource.getID());
    }
    
    /**
     * A null alignment ID sends nothing.
     */
    public void syncAlignmentItem(String inAlignmentItemID)
    {
        if (inAlignmentItemID != null) {
            callPlayerFunctionNoStrip("syncAlignmentItem", mySurfaceID, inAlignmentItemID);
        }
    }

    /**
     * Pair with waitForUpdateComplete; the item must be mapped or only an error is printed.
     */
    public void listenForItemUpdateComplete(IMXMLItem inItem)
    {
        String itemID = myItemMap.getDesignID(inItem);
        if (itemID == null) {
            System.out.println("ERROR: Unknown item for listenForItemUpdateComplete: "+inItem);
            return;
        }
        callPlayerFunctionNoStrip("listenForItemUpdateComplete", itemID);
    }
    
    public void listenForUpdateComplete()
    {
        callPlayerFunctionNoStrip("listenForUpdateComplete");
    }
    
    /**
     * True only when the reply is exactly "true"; inMaxWait is forwarded unchanged.
     */
    public boolean waitForUpdateComplete(int inMaxWait)
    {
        String result = callPlayerFunction("waitForUpdateComplete", inMaxWait);
        return "true".equals(result);
    }
    
    public boolean areAllTasksCompleted()
    {
        String result = callPlayerFunction("areAllTasksCompleted");
        return "true".equals(result);
    }
    
    public void validateArtBoard()
    {
    	callPlayerFunctionNoStrip("validateArtBoard");
    }
    
    /**
     * This and the grid, guide and snap setters below all pass this surface's ID first, followed
     * by the flag or values, with no item lookup.
     */
    public void setRulersVisible(boolean visible)
    {
		callPlayerFunctionNoStrip("setRulersVisible", mySurfaceID, visible);
    }

    public void setGridVisible(boolean visible)
    {
		callPlayerFunctionNoStrip("setGridVisible", mySurfaceID, visible);
    }

    public void setSnapToGrid(boolean snap)
    {
		callPlayerFunctionNoStrip("setSnapToGrid", mySurfaceID, snap);
    }

    public void setGuidesVisible(boolean visible)
    {
		callPlayerFunctionNoStrip("setGuidesVisible", mySurfaceID, visible);
    }

    public void setSnapToGuides(boolean snap)
    {
		callPlayerFunctionNoStrip("setSnapToGuides", mySurfaceID, snap);
    }

    public void setGuidesLocked(boolean locked)
    {
		callPlayerFunctionNoStrip("setGuidesLocked", mySurfaceID, locked);
    }

    public void createGuideAt(int position, boolean vertical)
    {
        callPlayerFunctionNoStrip("createGuideAt", mySurfaceID, position, vertical);
    }

    public void removeGuideAt(int position, boolean vertical)
    {
        callPlayerFunctionNoStrip("removeGuideAt", mySurfaceID, position, vertical);
    }

    public void removeAllGuides()
    {
        callPlayerFunctionNoStrip("removeAllGuides", mySurfaceID);
    }

    public void setGridSpacing(int xSpacing, int ySpacing)
    {
        callPlayerFunctionNoStrip("setGridSpacing", mySurfaceID, xSpacing, ySpacing);
    }

    public void setGridProperties(int color, double alpha, boolean dotted)
    {
        callPlayerFunctionNoStrip("setGridProperties", mySurfaceID, color, alpha, dotted);
    }

    public void setGuideProperties(int color, double alpha, boolean dotted)
    {
        callPlayerFunctionNoStrip("setGuideProperties", mySurfaceID, color, alpha, dotted);
    }
    
    /**
     * Appends two objects to the invocation, properties first and then styles. Each attribute goes
     * into the one that matches isStyle. Both objects are appended even when the list is null or
     * empty, so the player always receives both parameters.
     */
    private void appendAttributes(StringBuilder ioInvocation, List<AttributeInfo> inAttributes)
    {
        StringBuilder properties = new StringBuilder("<object>");
        StringBuilder styles = new StringBuilder("<object>");
        if (inAttributes != null) {
            for (AttributeInfo attr : inAttributes) {
                appendNameAndValue(attr.isStyle() ? styles : properties, attr.getName(),
                    attr.getValue(), attr.getType(), attr.getFormat(), attr.getElementType(),attr.hasDataBinding());
            }
        }
        properties.append("</object>");
        styles.append("</object>");
        ioInvocation.append(properties);
        ioInvocation.append(styles);
  }

    /**
     * Attributes whose typed value is null are left out. The name is written into the id attribute
     * without escaping.
     */
    private void appendNameAndValue(StringBuilder ioParams, String inName, String inValue, String inType,
    		String inFormat, String inElementType, Boolean inHasDataBinding)
    {
        Pair<String, Object> nameAndValue = determineNameAndValue(inName, inValue, inType, inFormat,
        		inElementType, inHasDataBinding);
        if (nameAndValue.getRight() != null) {
            ioParams.append("<property id=\"" + nameAndValue.getLeft() + "\">");
            PlayerCaller.appendParameter(ioParams, nameAndValue.getRight());
            ioParams.append("</property>");
        }
    }
    
    /**
     * For data-bound values the type is moved into the name and the value is sent as a string.
     * Example: name "label" with type T becomes "{T}label", and the raw text is kept.
     * inHasDataBinding is unboxed, so it must not be null.
     */
    Pair<String, Object> determineNameAndValue(String inName, String inValue, String inType, String inFormat, String inElementType, Boolean inHasDataBinding)
    {
        if (inHasDataBinding) {
            inName = "{"+inType+"}"+inName;
            inType = ITypeConstants.String;
            inFormat = ITypeConstants.String;
        }
        Object typedValue = getTypedValue(inValue, inType, inFormat, inElementType);
        return new Pair<String, Object>(inName, typedValue);
    }
 
	public void setActiveTool(String currentTool)
	{
		callPlayerFunctionNoStrip("setActiveTool", currentTool);
	}

	/**
	 * Takes a raw design ID; clearDesignData below takes a model item and resolves it first.
	 */
	public void setDesignData(String inItemID, String inDataName, String inData)
	{
		callPlayerFunctionNoStrip("setDesignData", inItemID, inDataName, inData);
	}
	
	public void clearDesignData(IMXMLItem inItem, String inDataName){
		String itemID = myItemMap.getDesignID(inItem);
		if (itemID != null)
			callPlayerFunctionNoStrip("clearDesignData", itemID, inDataName);
	}

	public String getDesignData(String inItemID, String inDataName)
	{
		return callPlayerFunction("getDesignData", inItemID, inDataName);
	}

	public boolean isNavigator(String inItemID)
	{
		String result = callPlayerFunction("isNavigator", inItemID);
		return "true".equals(result);
	}
	
    public boolean isLayoutInProgress()
    {
        String result = callPlayerFunction("_isLayoutInProgress");
        return "true".equals(result);
    }

	/**
	 * An unmapped effect prints an error and sends nothing. The target list is converted with
	 * getItemIDList.
	 */
	public void playEffect(IMXMLItem inEffect, List<IMXMLItem> inTargets, boolean inPlayReversed)
	{
		String effectID = myItemMap.getDesignID(inEffect);
		if (effectID == null) {
			System.out.println("ERROR DesignCommander.playEffect: Unknowm IMXMLItem for effect");
			return;
		}
		List<String> targetIDs = getItemIDList(inTargets);
		callPlayerFunctionNoStrip("playEffect", effectID, targetIDs, inPlayReversed);
	}

	public void stopEffect(IMXMLItem inEffect){
		String effectID = myItemMap.getDesignID(inEffect);
		if (effectID != null){
			callPlayerFunctionNoStrip("stopEffect", effectID);
		}
	}
	
	/**
	 * False for an unmapped effect, or for any reply other than "true".
	 */
	public boolean isEffectPlaying(IMXMLItem inEffect)
	{
		String effectID = myItemMap.getDesignID(inEffect);
		if (effectID == null) return false;
		String result = callPlayerFunction("isEffectPlaying", effectID);
		return "true".equals(result);
	}
	
	public void pauseEffect(IMXMLItem inEffect){
		String effectID = myItemMap.getDesignID(inEffect);
		if (effectID != null){
			callPlayerFunctionNoStrip("pauseEffect", effectID);
		}
	}

	public void resumeEffect(IMXMLItem inEffect){
		String effectID = myItemMap.getDesignID(inEffect);
		if (effectID != null){
			callPlayerFunctionNoStrip("resumeEffect", effectID);
		}
	}
	
	/**
	 * beginState needs no item; endState sends the host's ID and does nothing for an unmapped
	 * host.
	 */
	public void beginState(String inStateName)
	{
		callPlayerFunctionNoStrip("beginState", inStateName);
	}

	public void endState(IMXMLItem inHostItem)
	{
		String hostID = myItemMap.getDesignID(inHostItem);
		if (hostID != null)
			callPlayerFunctionNoStrip("endState", hostID);
	}

	public void addItemState(IMXMLItem inItem, String inStateName){
		String itemID = myItemMap.getDesignID(inItem);
		if (itemID != null)
			callPlayerFunctionNoStrip("addItemState", itemID, inStateName);
	}
	
	/**
	 * The skin field's item is found by its ID in the root item's model; nothing is sent when that
	 * item is unmapped.
	 */
	public void addSkinInfo(IMXMLItem rootItem, DesignTimeSkinInfo skinInfo){
		IMXMLItem textItem = rootItem.getModel().findItemByID(skinInfo.fieldId);
		String itemID = myItemMap.getDesignID(textItem);
		if (itemID != null)
			callPlayerFunctionNoStrip("setSkinDesignData", itemID, skinInfo.fieldName,
										skinInfo.fieldValue);
	}

	/**
	 * Entries named "complex" are built with createSkinDesignData; all others set a single field.
	 */
	private void updateSkinInfoInternal(String itemDesignID, DesignTimeSkinInfo skinInfo){
		if (itemDesignID != null){
			if (skinInfo.fieldName.equals("complex")){
				createSkinDesignData(itemDesignID, skinInfo);
			} else {
				callPlayerFunctionNoStrip("setSkinDesignData", itemDesignID, skinInfo.fieldName,
										skinInfo.fieldValue);
			}
		}
	}

	/**
	 * Each entry's item is found by its ID in the root's model, so entries for unmapped items are
	 * skipped in updateSkinInfoInternal.
	 */
	public void addSkinInfoList(IMXMLItem rootItem, ArrayList<DesignTimeSkinInfo> skinInfoList)
	{
		if (skinInfoList == null)
			return;
		for (int index = 0,  length= skinInfoList.size(); index < length; index++){
			DesignTimeSkinInfo skinInfo = skinInfoList.get(index);
			IMXMLItem textItem = rootItem.getModel().findItemByID(skinInfo.fieldId);
			String itemDesignID = myItemMap.getDesignID(textItem);
			updateSkinInfoInternal(itemDesignID, skinInfo);
		}
	}
		
	/**
	 * Applies only the entries whose fieldId equals the ID of inItem. rootItem is not used in the
	 * loop.
	 */
	public void updateSkinInfo(IMXMLItem rootItem, IMXMLItem inItem,
				ArrayList<DesignTimeSkinInfo> skinInfoList)
	{
		if (skinInfoList == null)
			return;
		for (int index = 0,  length= skinInfoList.size(); index < length; index++){
			DesignTimeSkinInfo skinInfo = skinInfoList.get(index);
            String itemID = inItem.getID();
			if (itemID != null && inItem.getID().equals(skinInfo.fieldId)){
                String itemDesignID = myItemMap.getDesignID(inItem);
				updateSkinInfoInternal(itemDesignID, skinInfo);
			}
		}
	}
	
	/**
	 * The properties object is built from the entry's map in HashMap key order, so the order of
	 * properties in the invocation is not fixed.
	 */
	private void createSkinDesignData(String itemID, DesignTimeSkinInfo designSkinInfo)
	{
		StringBuilder invocation = PlayerCaller.createInvocation("createSkinDesignData");
		PlayerCaller.appendStringParam(invocation, itemID);
		PlayerCaller.appendStringParam(invocation, designSkinInfo.hostCompField);
		PlayerCaller.appendStringParam(invocation, designSkinInfo.fieldValue);
		PlayerCaller.appendStringParam(invocation, designSkinInfo.fieldId);
		HashMap<String,String> properties = designSkinInfo.getProperties();
		StringBuilder propertyObject = new StringBuilder("<object>");
		if (properties != null){
			Set<String> keySet = properties.keySet();
			for (String key : keySet){
				String attvalue = properties.get(key);
				propertyObject.append("<property id=\"" + key + "\">");
				PlayerCaller.appendParameter(propertyObject, attvalue);
				propertyObject.append("</property>");
			}
		}
		propertyObject.append("</object>");
		invocation.append(propertyObject);
		PlayerCaller.finishInvocation(invocation);
		invokePlayerFunctionNoStrip(invocation.toString());
	}
		
    // Player Overrides

	public void addAttributeOverride(IMXMLItem inHostItem,String inAttrName, String inAttrValue)
    {
        // Like setItemAttribute, but records an override, presumably for a state. Only component
        // instances get typing, style detection and event skipping; other hosts send the raw
        // string as a property override.
        String hostItemID = myItemMap.getDesignID(inHostItem);
        if (hostItemID == null) return;
        String method = "addPropertyOverride";
        String attrName = inAttrName;
        Object value = inAttrValue;
        if (inHostItem instanceof IComponentInstance) {
            AttributeInfo attrInfo = new AttributeInfo((IComponentInstance)inHostItem, inAttrName, inAttrValue);
            if (attrInfo.isEvent()) return;
            
            value = getTypedValue(attrInfo.getValue(), 
                attrInfo.getType(), attrInfo.getFormat(),
                attrInfo.getElementType());
            if (value == null) return;
            attrName = attrInfo.getName();
        	if (attrInfo.isStyle()){
            	method = "addStyleOverride";
            }
        }
        callPlayerFunctionNoStrip(method, hostItemID, attrName, value);
    }
    
    /**
     * Same whitespace and textFlow rules as setMixedContentProperty, but recorded as an override.
     */
    public void addMixedContentOverride(IMXMLItem inHostItem, String inPropertyName,
        IMixedContentHost inMixedContent)
    {
        String hostItemID = myItemMap.getDesignID(inHostItem);
        if (hostItemID == null) return;
        if (!(inHostItem instanceof IComponentInstance)) return;
        IComponentInstance hostComp = (IComponentInstance)inHostItem;
		String mcString = ItemUtils.getMixedContentString(inMixedContent,
			DummyDataProvider.ourDynamicDataPlaceholder);
        String propertyName = inPropertyName;
		if (propertyName.equals("content") &&
			(hostComp.isInstanceOf("spark.components.RichText") ||
				hostComp.isInstanceOf("spark.components.RichEditableText"))){
			propertyName = "textFlow";
		}
		boolean collapseWhiteSpace = true;
		String collapseAttr = hostComp.getPropertyStringValue("whiteSpaceCollapse");
		if ((collapseAttr != null) && (collapseAttr.length() > 0) &&
			collapseAttr.equals("preserve")){
				collapseWhiteSpace = false;
		}		
        callPlayerFunctionNoStrip("addMixedContentOverride", hostItemID, propertyName, mcString, collapseWhiteSpace);
    }

    /**
     * The player gets the component block's ID rather than a value; the style or property variant
     * is chosen by ItemUtils.isStyleAttribute.
     */
    public void addObjectAttributeOverride(IMXMLItem inHostItem,String inAttrName,
                                           String inComponentBlockID)
    {
        String hostItemID = myItemMap.getDesignID(inHostItem);
        if (hostItemID == null) return;
        String method = ItemUtils.isStyleAttribute(inHostItem, inAttrName) ?
        	"addObjectStyleOverride" : "addObjectPropertyOverride";
        callPlayerFunctionNoStrip(method, hostItemID, inAttrName, inComponentBlockID);
    }

    /**
     * Component instances get event skipping and style detection; other hosts reset the property
     * under the name given.
     */
    public void addResetAttributeOverride(IMXMLItem inHostItem, String inAttrName)
    {
        String hostItemID = myItemMap.getDesignID(inHostItem);
        if (hostItemID == null) return;
        String attrName = inAttrName;
        String method = "addResetPropertyOverride";
        if (inHostItem instanceof IComponentInstance) {
	        AttributeInfo attrInfo = new AttributeInfo((IComponentInstance)inHostItem, inAttrName, IMXMLConstants.emptyString);
	        if (attrInfo.isEvent()) return;
	        attrName = attrInfo.getName();
	        if (attrInfo.isStyle()){
	        	method = "addResetStyleOverride";
	        }
        }
        callPlayerFunctionNoStrip(method, hostItemID, attrName);
        // Resetting left or top in an override also overrides x or y to 0, mirroring
        // checkResetDependentAttribute.
        if (attrName.equals("left")){
        	callPlayerFunctionNoStrip("addPropertyOverride", hostItemID, "x", 0);
        } else if (attrName.equals("top")){
        	callPlayerFunctionNoStrip("addPropertyOverride", hostItemID, "y", 0);
        }
    }
    
    public void addRemoveChildOverride(IMXMLItem inItemToRemove, IMXMLItem inParent)
    {
        String itemID = myItemMap.getDesignID(inItemToRemove);
        if (itemID == null) return;
        String parentID = myItemMap.getDesignID(inParent);
        if (parentID != null) {
            callPlayerFunctionNoStrip("addRemoveChildOverride", itemID, parentID);
        }
    }
    
    /**
     * When the map gives no ID for the item to insert before, an empty string is sent in its
     * place.
     */
    public void addAddChildOverride(String inComponentBlockID, IMXMLItem inParent, IMXMLItem inBeforeItem)
    {
    	String parentID = myItemMap.getDesignID(inParent);
        if (parentID != null) {
    		String beforeID = myItemMap.getDesignID(inBeforeItem);
    		if (beforeID == null)
    			beforeID = IMXMLConstants.emptyString;
        	callPlayerFunctionNoStrip("addAddChildOverride", inComponentBlockID, parentID, beforeID);
        }    	
    }

    /**
     * The parent and the layer must both be mapped; an unmapped before item is sent as an empty
     * string.
     */
    public void addAddLayerItemsOverride(String inComponentBlockID, IMXMLItem inParent, IMXMLItem inBeforeItem, IMXMLItem inLayer)
    {
        String parentID = myItemMap.getDesignID(inParent);
        if (parentID == null) return;
        String layerID = myItemMap.getDesignID(inLayer);
        if (layerID == null) return;
    	String beforeID = myItemMap.getDesignID(inBeforeItem);
    	if (beforeID == null)
    		beforeID = IMXMLConstants.emptyString;
        callPlayerFunctionNoStrip("addAddLayerItemsOverride", inComponentBlockID, parentID, beforeID, layerID);
    }
    
    public void addSetCurrentStateOverride(IMXMLItem inItem, String inState)
    {
        String itemID = myItemMap.getDesignID(inItem);
        if (itemID != null) {
            callPlayerFunctionNoStrip("addSetCurrentStateOverride", itemID, inState);
        }
    }
    
    public void beginPreviewMode()
    {
        callPlayerFunctionNoStrip("beginPreviewMode");
    }
    
    public void endPreviewMode()
    {
        callPlayerFunctionNoStrip("endPreviewMode");
    }
    
    public void prepareForTransition(IMXMLItem inItem)
    {
        String itemID = myItemMap.getDesignID(inItem);
        if (itemID != null) {
            callPlayerFunctionNoStrip("prepareForTransition", itemID);
        }
    }
    
    /**
     * A null transition is sent as an empty ID, while a non-null transition that is not mapped
     * cancels the call.
     */
    public void playTransition(IMXMLItem inItem, IMXMLItem inTransition, String inFromState, String inToState)
    {
        String itemID = myItemMap.getDesignID(inItem);
        if (itemID == null) return;
        String transitionID = "";
        if (inTransition != null) {
            transitionID = myItemMap.getDesignID(inTransition);
        	if (transitionID == null) return;
        }
        callPlayerFunctionNoStrip("playTransition", itemID, transitionID, inFromState, inToState);
    }
    
    public void jumpToState(IMXMLItem inItem, String inState)
    {
        String itemID = myItemMap.getDesignID(inItem);
        if (itemID != null) {
     	    callPlayerFunctionNoStrip("jumpToState", itemID, inState);
        }
    }

    public void mouseShieldDown()
    {
        callPlayerFunctionNoStrip("mouseShieldDown");
    }
    
    public void mouseShieldUp()
    {
        callPlayerFunctionNoStrip("mouseShieldUp");
    }

	/**
	 * Splits the SWT modifier mask into separate Ctrl, Shift and Alt flags.
	 */
	public void mouseExit(int x, int y, int keyModifier)
	{
		callPlayerFunctionNoStrip("mouseExit", x, y, (keyModifier & SWT.CONTROL) != 0,
			(keyModifier & SWT.SHIFT) != 0, (keyModifier & SWT.ALT) != 0);
	}
	
    public void loadStyleDeclarations(String swfPath)
    {
        callPlayerFunctionNoStrip("loadStyleDeclarations", swfPath);
    }

    public void unloadStyleDeclarations(String swfPath)
    {
        callPlayerFunctionNoStrip("unloadStyleDeclarations", swfPath);
    }
    
    /**
     * The flag is sent as the string "true" or "false", while the other show methods pass a
     * Boolean.
     */
    public void showContainerBorders(Boolean show)
    {
    	callPlayerFunctionNoStrip("showContainerBorders", mySurfaceID, show.booleanValue() ? "true" : "false");
    }
    
    public void showSelection(Boolean show)
    {
    	callPlayerFunctionNoStrip("showSelection", mySurfaceID, show);
    }
    
    public void showConstraints(Boolean show)
    {
    	callPlayerFunctionNoStrip("showConstraints", mySurfaceID, show);
    }
    
	/**
	 * These mouse handlers take the surface ID as an argument instead of using mySurfaceID.
	 */
	public void handleLMouseDown(String inSurfaceID, int inX, int inY,
			boolean inCtrlDown, boolean inShiftDown, boolean inAltDown) {
		callPlayerFunctionNoStrip("handleLMouseDown", inSurfaceID, inX, inY,
				inCtrlDown, inShiftDown, inAltDown);
	}

	public void handleLMouseUp(String inSurfaceID, int inX, int inY, boolean inCtrlDown,
			boolean inShiftDown, boolean inAltDown)
    {
        callPlayerFunctionNoStrip("handleLMouseUp", inSurfaceID, inX, inY, inCtrlDown, inShiftDown, inAltDown);
    }

	public void handleLMouseMove(String inSurfaceID, int inX, int inY, boolean inCtrlDown,
			boolean inShiftDown, boolean inAltDown)
    {
        callPlayerFunctionNoStrip("handleLMouseMove", inSurfaceID, inX, inY, inCtrlDown, inShiftDown, inAltDown);
    }

	public void handleDoubleClick(String inSurfaceID, int inX, int inY, boolean inCtrlDown,
			boolean inShiftDown, boolean inAltDown)
    {
        callPlayerFunctionNoStrip("handleDoubleClick", inSurfaceID, inX, inY,
					inCtrlDown, inShiftDown, inAltDown).equals("true");
    }
    
   	/**
   	 * Alt on its own returns false without calling the player. Control on Windows and Command on
   	 * Mac OS X are both sent as key code 17. Every other key code is sent unchanged, and the
   	 * result is true only when the reply is "true".
   	 */
   	public boolean handleKeyPressed(char character, int keyCode)
	{
		if (keyCode == SWT.ALT) {
			return false;
		} else if ((keyCode == SWT.CONTROL) && Platform.getOS().equals(Platform.OS_WIN32)) {
			keyCode = 17;
		} else if ((keyCode == SWT.COMMAND) && Platform.getOS().equals(Platform.OS_MACOSX)) {
			// ctrl on mac can return command not control
			keyCode = 17;
		}
		// SWT.NULL means the key has no character, so null is sent in place of a one-character
		// string.
		String charString = character == SWT.NULL ? null :	Character.toString(character);
		return callPlayerFunction("handleKeyPressed", mySurfaceID, charString,
					Integer.toString(keyCode)).equals("true");
	}
   	
	public void enterRichTextEditMode(IMXMLItem item)
	{
		callPlayerFunctionNoStrip("enterRichTextEditMode", mySurfaceID,
			myItemMap.getDesignID(item));
	}
	
	public boolean canPerformRichTextEditOp(String operation)
	{
		return callPlayerFunction("canPerformRichTextEditOp", mySurfaceID, operation)
			.equals("true");
	}
	
	public void performRichTextEditOp(String operation)
	{
		callPlayerFunctionNoStrip("performRichTextEditOp", mySurfaceID, operation);
	}

	public void exitRichTextEditMode(boolean cancelEdits)
	{
		callPlayerFunctionNoStrip("exitRichTextEditMode", mySurfaceID, cancelEdits);
	}
	
	public void closeRichTextEditor()
	{
		callPlayerFunctionNoStrip("closeRichTextEditor", mySurfaceID);		
	}

	/**
	 * The comma-separated reply is turned into a list; an empty reply gives a list that holds one
	 * empty string. getSelectedRichTextFontFamilies works the same way.
	 */
	public List<String> getSupportedRichTextProperties()
	{
		List<String> result = new ArrayList<String>();
		String properties = callPlayerFunction("getSupportedRichTextProperties", mySurfaceID);
		String[] splitProperties = properties.split(",");
		for (String property : splitProperties){
			result.add(property);
		}
		return result;
	}

	public String getDefaultRichTextPropertyValue(String propertyName)
	{
		return callPlayerFunction("getDefaultRichTextPropertyValue", mySurfaceID, propertyName);
	}

	public String getSelectedRichTextProperty(String propertyName)
	{
		return callPlayerFunction("getSelectedRichTextProperty", mySurfaceID, propertyName);
	}

	public List<String> getSelectedRichTextFontFamilies()
	{
		List<String> result = new ArrayList<String>();
		String families = callPlayerFunction("getSelectedRichTextFontFamilies", mySurfaceID);
		String[] splitFamilies = families.split(",");
		for (String family : splitFamilies){
			result.add(family);
		}
		return result;
	}

	public void setSelectedRichTextProperty(String propertyName, String value)
	{
		callPlayerFunctionNoStrip("setSelectedRichTextProperty", mySurfaceID, propertyName,
			value);		
	}

	public void makeCallLater(String inParam)
	{
		callPlayerFunctionNoStrip("makeCallLater", inParam);
	}

    /**
     * Uses the same attribute encoding as item creation. trackDragInsert, receiveDragInsert and
     * leaveDragInsert then carry on the drag.
     */
    public void enterDragInsert(String surfaceID, String componentID,
			String extensionName, List<AttributeInfo> inAttrProperties)
	{
		StringBuilder invocation = PlayerCaller.createInvocation("enterDragInsert");
		PlayerCaller.appendStringParam(invocation, surfaceID);
		PlayerCaller.appendStringParam(invocation, componentID);
		PlayerCaller.appendStringParam(invocation, extensionName);
		appendAttributes(invocation, inAttrProperties);
		PlayerCaller.finishInvocation(invocation);
		invokePlayerFunctionNoStrip(invocation.toString());
	}

	public boolean trackDragInsert(int inX, int inY)
	{
		return callPlayerFunction("trackDragInsert", String.valueOf(inX), String.valueOf(inY))
			.equals("true");
	}

	public void leaveDragInsert()
	{
		callPlayerFunctionNoStrip("leaveDragInsert");
	}

	public String receiveDragInsert(int inX, int inY) {
		return callPlayerFunction("receiveDragInsert", String.valueOf(inX),
			String.valueOf(inY));
	}
	
	public boolean isDragMoveOrInsertInProgress(){
		return callPlayerFunction("isDragMoveOrInsertInProgress").equals("true");
	}
	
	public void terminateDrag()
	{
		callPlayerFunctionNoStrip("terminateDrag");
	}

	/**
	 * The reply is parsed with Integer.parseInt, so a reply that is not an integer throws
	 * NumberFormatException.
	 */
	public int getInsertPosition()
	{
		return Integer.parseInt(callPlayerFunction("getInsertPosition", mySurfaceID));
	}

	/**
	 * Returns the comma-separated parts of the reply, or null if the reply is null.
	 */
	public String[] getIPContainer()
	{
		String strResult = callPlayerFunction("getIPContainer");
        if (strResult == null) {
            return null;
        }
        else {
        	return strResult.split(",");
        }
	}
	
    /**
     * Null when the reply is null or empty; otherwise the reply split on commas.
     */
    public String[] getProxyItemInfo(String inProxyItemID)
    {
    	String infoStr = callPlayerFunction("getProxyItemInfo", inProxyItemID);
        if ((infoStr == null) || IMXMLConstants.emptyString.equals(infoStr))
            return null;
        return infoStr.split(",");
    }
    
    /**
     * False for an unmapped host or any reply other than "true".
     */
    public boolean partGroupUsesBasicLayout(String inGroupName, IMXMLItem inHostItem) 
    {
		String itemID = myItemMap.getDesignID(inHostItem);
		if (itemID == null) return false;
		String result = callPlayerFunction("partGroupUsesBasicLayout", inGroupName, itemID);
		return "true".equals(result);
    }
	
	public void setIPAt(int inX, int inY) {
		callPlayerFunctionNoStrip("setIPAt", mySurfaceID, String.valueOf(inX), String
				.valueOf(inY));
	}

	public String getDocPasteBoardScrollPosition() {
		return callPlayerFunction("getDocPasteBoardScrollPosition");
	}

	public String setDocPasteBoardScrollPosition(String inPosition) {
		return callPlayerFunction("setDocPasteBoardScrollPosition", inPosition);
	}

	/**
	 * These scroll limits go through getFloatValue, so an unparsable reply comes back as 0.
	 */
	public Float getDocPasteBoardScrollMaxVertical() {
		return getFloatValue(callPlayerFunction("getDocPasteBoardScrollMaxVertical"));
	}

	public Float getDocPasteBoardScrollMinVertical() {
		return getFloatValue(callPlayerFunction("getDocPasteBoardScrollMinVertical"));
	}

	public Float getDocPasteBoardScrollMaxHorizontal() {
		return getFloatValue(callPlayerFunction("getDocPasteBoardScrollMaxHorizontal"));		
	}

	public Float getDocPasteBoardScrollMinHorizontal() {
		return getFloatValue(callPlayerFunction("getDocPasteBoardScrollMinHorizontal"));				
	}

	public FloatRectangle getViewPortBounds(String inSurfaceID) {
		String boundsStr = callPlayerFunction("getViewPortBounds", inSurfaceID);
		return FloatRectangle.fromString(boundsStr);
	}
	
	public void setRunningProduct(String inProduct){
		callPlayerFunctionNoStrip("setRunningProduct", inProduct);
	}

	public void setRunningPlatform(){
		// Platform.getWS gives the name of the windowing system that the player is told about.
		callPlayerFunctionNoStrip("setRunningPlatform", Platform.getWS());
	}
	
	public void supplyLocalizedStrings(Map<String, String> inStringMap)
	{
		callPlayerFunctionNoStrip("supplyLocalizedStrings", inStringMap);
	}
	
	public void resumeFlexLayout()
	{
		callPlayerFunctionNoStrip("resumeFlexLayout");
	}

    public void setZoomLevels(int[] inZoomLevels) {
    	// The int array is boxed into a list of Integers before it is sent.
    	ArrayList<Integer> zoomList = new ArrayList<Integer>(inZoomLevels.length);
    	for (int level : inZoomLevels) {
    		zoomList.add(level);
    	}
    	callPlayerFunctionNoStrip("setZoomLevels", zoomList);
    }

	/**
	 * Returns 0 for text that is not a number; a null reply also throws NumberFormatException in
	 * parseFloat and so gives 0 as well.
	 */
	private float getFloatValue(String inNumberStr) {
		try {
			return Float.parseFloat(inNumberStr);
		} catch (NumberFormatException e) {
			return 0;			
		}
	}

	/**
	 * An empty reply means no delta and returns null; getManualWidthHeight below follows the same
	 * rule.
	 */
	public DoublePoint getOriginDelta() {
		String originDelta = callPlayerFunction("getOriginDelta", mySurfaceID);
		if (originDelta.equals(""))
			return null;
		return parseDoublePoint(originDelta);
	}

	public void setManageBounds(boolean bManageBounds, boolean bUserInitiated) {
		callPlayerFunctionNoStrip("setManageBounds", mySurfaceID, 
				bManageBounds, bUserInitiated);
    }

	public DoublePoint getManualWidthHeight() {
		String manualWH = callPlayerFunction("getManualWidthHeight", mySurfaceID);
		if (manualWH.equals(""))
			return null;
		return parseDoublePoint(manualWH);
	}

	public void showLayoutBounds(boolean b) {
		callPlayerFunctionNoStrip("showLayoutBounds", mySurfaceID, b);		
	}

	public void setZoom(double zoom, boolean preserveCenter)
	{
		callPlayerFunctionNoStrip("setZoom", mySurfaceID, Double.valueOf(zoom),
				Boolean.valueOf(preserveCenter));
	}
	
	public double getZoom() 
	{
		String strResult = callPlayerFunction("getZoom", mySurfaceID);

		// 0 is returned when the reply does not parse.
		double dblResult = 0;
		try {			
			dblResult =  Double.parseDouble(strResult);
		}
		catch (NumberFormatException e) { /* shouldn't really get here */ }
		
		return dblResult;
	}

	// returns maximum zoom factor supported
	public double getMaximumZoom() 
	{
		String strResult = callPlayerFunction("getMaximumZoom", mySurfaceID);

		// As with getZoom, 0 is returned when the reply does not parse.
		double dblResult = 0;
		try 
		{			
			dblResult =  Double.parseDouble(strResult);
		}
		catch (NumberFormatException e) 
		{ 
			/* shouldn't really get here */ 
		}
		
		return dblResult;
	}
	
	public void zoomToFit() {
		callPlayerFunctionNoStrip("zoomToFit", mySurfaceID);
	}

	public void setApplicationDPI(double inAppDPI) {
		callPlayerFunctionNoStrip("setApplicationDPI", inAppDPI);
	}

	public void setDeviceDPI(double inDeviceAPI) {
		callPlayerFunctionNoStrip("setDeviceDPI", inDeviceAPI);
	}

	// returns scale factor the embedded player
	// is using; defaults to 1.0
	public double getUIScaleFactor()
	{
		String result = callPlayerFunction("getUIScaleFactor");
		double scaleFactor = 1.0;
		try {
			scaleFactor = Double.parseDouble(result);
		} catch (NumberFormatException e) { /* shouldn't really get here */ }

		return scaleFactor;
	}
	
	public void setAspectRatio(String inAspectRatio){
		callPlayerFunctionNoStrip("setAspectRatio", inAspectRatio);
	}

	public void moveOnlyInArtboard(int dx, int dy) {
		callPlayerFunctionNoStrip("moveOnlyInArtboard", mySurfaceID, dx, dy);
	}

	public String getApplicationDefaultStyle(String inStyle) {
		return callPlayerFunction("getApplicationDefaultStyle", inStyle);
	}

	/**
	 * Only acts for a surface that exists and is not offscreen. A design layer is not locked
	 * itself; the call passes to its IInstance children. When locking, every such child is locked.
	 * When unlocking, only children whose own lock is false are unlocked, so children locked on
	 * their own stay locked. Other items store TRUE or FALSE under DESIGN_COMMANDER_LOCK as design
	 * data.
	 */
	public void setLock(IMXMLItem inItem, boolean lock) {
		if (mySurface != null && !mySurface.isOffscreen()){
			String itemID = myItemMap.getDesignID(inItem);
			if (inItem instanceof IDesignLayer){
				// Recurse over children, handling top level locks
				List<? extends IMXMLItem> layerElements = inItem.getChildren();
				for (IMXMLItem child : layerElements) {
					if (child instanceof IInstance){
						if ((lock == false && ((IInstance)child).getLock() == false) ||
							lock == true){
							setLock(child, lock);
						}
					}
				}
			} else if (itemID != null) {
				setDesignData(itemID, DESIGN_COMMANDER_LOCK, lock ? IMXMLConstants.TRUE : IMXMLConstants.FALSE);
			}
		}
	}
	
	/**
	 * Turns backslash-n into a newline and backslash-backslash-n into a literal backslash followed
	 * by n; every other character is copied. Example: the chars a,\,n,b become "a", newline, "b",
	 * while \,\,n become the two chars \ and n. A trailing lone backslash is copied as it stands.
	 */
	private String unescapePlayerReturn(String escaped) {
		if(escaped == null) {
			return null;
		}
		
		StringBuilder result = new StringBuilder();
		
		for(int i = 0; i < escaped.length(); ) {
			char curr = escaped.charAt(i);
			
			if(curr == '\\' && i+1 < escaped.length()) {
				char next = escaped.charAt(i+1);
				
				if(next == 'n') { // \\n
					result.append('\n');
					i += 2;
					continue;
				}
				else if(next == '\\') { // \\\\n
					// When a double backslash is not followed by n, nothing is consumed here; the
					// first backslash is copied below and the second is examined on the next pass.
					if(i+2 < escaped.length()) {
						char nextNext = escaped.charAt(i+2);
						
						if(nextNext == 'n') {
							result.append('\\');
							result.append('n');
							i += 3;
							continue;
						}
					}
				}
			}
			
			result.append(curr);
			i += 1;
		}
		
		return result.toString();
	}
	
    /**
     * Sends a single skin field name and value; setHostComponent1 sends a whole list of skin
     * fields instead.
     */
    public void setHostComponent(String inHostComponent, String inExtension, double width, double height, String fieldName, String fieldValue) {
        callPlayerFunctionNoStrip("setHostComponent", mySurface.getID(),
                                 inHostComponent, inExtension,
                                 width, height, fieldName, fieldValue);
    }

    /**
     * The skin entries become attributes through getAttributeList and are encoded like item
     * attributes, so each one lands in the property or style object according to its
     * AttributeInfo.
     */
    public void setHostComponent1(String inHostComponent, String inExtension, double width, double height, ArrayList<DesignTimeSkinInfo> skinInfoList) {
        StringBuilder invocation = PlayerCaller.createInvocation("setHostComponent1");
        PlayerCaller.appendStringParam(invocation, mySurface.getID());
        PlayerCaller.appendStringParam(invocation, inHostComponent);
        PlayerCaller.appendStringParam(invocation, inExtension);
        PlayerCaller.appendNumberParam(invocation, width);
        PlayerCaller.appendNumberParam(invocation, height);

        ArrayList<AttributeInfo> inAttrProperties = getAttributeList(skinInfoList);
        appendAttributes(invocation, inAttrProperties);

        PlayerCaller.finishInvocation(invocation);
        invokePlayerFunctionNoStrip(invocation.toString());
    }
    /**
     * Entries with a null field name are skipped. A null list gives an empty list, which still
     * produces both empty attribute objects.
     */
    private ArrayList<AttributeInfo> getAttributeList (ArrayList<DesignTimeSkinInfo> skinInfoList){
    	ArrayList<AttributeInfo> inAttrProperties = new ArrayList<AttributeInfo>();
    	if (skinInfoList != null) {
    		for (int index = 0,  length= skinInfoList.size(); index < length; index++) {
    			DesignTimeSkinInfo tempObj = skinInfoList.get(index);
    			//do not put null field-names
    			if (tempObj.fieldName != null) {
    				AttributeInfo tempAttrObj = new AttributeInfo(tempObj.fieldName, tempObj.fieldValue);
    				inAttrProperties.add(tempAttrObj);
    			}
    		}  	
    		return inAttrProperties;
    	}
    	return inAttrProperties;	
    }
	public void setPreviewSize(String inItemID, String name,
			String stringValue) {
		callPlayerFunctionNoStrip("setPreviewSize", inItemID, name, stringValue);		
	}

	/**
	 * Forwards the option name and value unchanged to the player's debug configuration.
	 */
	public void setDebugConfigOption(String inOption, Boolean inValue){
		callPlayerFunctionNoStrip("_setDebugConfigOption", inOption, inValue);
	}
	
	public String getContextMenuType(int x, int y)
	{
		return callPlayerFunction("getContextMenuType", x, y, mySurfaceID);
	}
	    
    // Static data ----------------------------------------------------------------------------------------------------

    private static final String EMPTY_STRING = "";
    /**
     * Design-data key that setLock writes the lock state under.
     */
    private static final String DESIGN_COMMANDER_LOCK = "DesignCommander.lock";
}
