/*
 * Relays geometry queries and edits for design items to the embedded player and turns its text
 * replies into Java values. Each item method first resolves the item to its player ID through
 * getItemID. If there is no ID, it returns null, false or 0 without calling the player. Otherwise
 * it calls the named player function and decodes the reply: asMap reads "name|value" pairs,
 * asDoublePoint picks two keys from such a map, and asObjectDictionary reads ";"-separated item-ID
 * and map pairs. A nesting counter brackets multi-step edits, so that include-in-layout for
 * constrained top-level items is switched off at the outermost begin and restored at the matching
 * end.
 */
package com.adobe.flexide.designitems.surface;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.util.StringUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.designitems.utils.FloatRectangle;
import com.adobe.flexide.embeddedplayer.ExternalPlayer;

import java.awt.geom.AffineTransform;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeometryCommander extends Commander
{
    public GeometryCommander(ExternalPlayer inPlayer, ItemMap inItemMap, String surfaceID)
    {
        super(inPlayer, inItemMap);
        // Every instance is marked offscreen. The surface ID is kept only so that
        // showGeometryOverlay can name this surface to the player.
        myIsOffscreen = true;
        mySurfaceID = surfaceID;
    }

    /**
     * Passes a single new width or height (setHeight picks which) to the player. The reply is
     * decoded by asObjectDictionary, so it maps each item the player reports to that item's
     * changed values.
     */
    public Map<IMXMLItem, Map<String, Double>> setItemDimension(IMXMLItem inHostItem, double newValue, boolean setHeight)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;

        String resultString = callPlayerFunction("setItemDimension", hostID, newValue, setHeight);

        return asObjectDictionary(resultString);
    }

    public Map<IMXMLItem, Map<String, Double>> setItemDimensions(IMXMLItem inHostItem, Double newWidth, Double newHeight, boolean force)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;

        // The boxed Double sizes are passed to the player as they are, nulls included, unlike
        // setWidthHeight, which swaps nulls for a number.
        String resultString = callPlayerFunction("setItemDimensions", hostID, newWidth, newHeight, force);

        return asObjectDictionary(resultString);
    }

    public Map<IMXMLItem, Map<String, Double>> setWidthHeight(IMXMLItem inHostItem, Double width, Double height)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;

        // A null width or height is sent as -1.0. For example, setWidthHeight(item, 120.0, null)
        // sends 120.0 and -1.0.
        String resultString = callPlayerFunction("setWidthHeight", hostID, width != null ? width.doubleValue() : -1.0, height != null ? height.doubleValue() : -1.0);

        return asObjectDictionary(resultString);
    }

    public Map<IMXMLItem, Map<String, Double>> preTransformResize(IMXMLItem inHostItem, double width, double height)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;

        String resultString = callPlayerFunction("preTransformResize", hostID, width, height);

        return asObjectDictionary(resultString);
    }

     public Map<IMXMLItem, Map<String, Double>> cornerResize(IMXMLItem inHostItem, double newWidth, double newHeight, String corner)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;

        String resultString = callPlayerFunction("cornerResize", hostID, newWidth, newHeight, corner);

        return asObjectDictionary(resultString);
    }

    public Map<IMXMLItem, Map<String, Double>> sideResize(IMXMLItem inHostItem, double newSize, String corner)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;

        String resultString = callPlayerFunction("sideResize", hostID, newSize, corner);

        return asObjectDictionary(resultString);
    }
    
    /**
     * Moves by integer deltas rather than to an absolute position, so a call with deltaX 3 and
     * deltaY -2 shifts the item by that offset.
     */
    public Map<IMXMLItem, Map<String, Double>> moveItem(IMXMLItem inHostItem, int deltaX, int deltaY)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;

        String resultString = callPlayerFunction("moveItem", hostID, deltaX, deltaY);

        return asObjectDictionary(resultString);
    }

    public Map<IMXMLItem, Map<String, Double>> setXYR(IMXMLItem inHostItem, double x, double y, double rotation)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;

        String resultString = callPlayerFunction("setXYR", hostID, x, y, rotation);

        return asObjectDictionary(resultString);
    }

    /**
     * Unlike the setters above, this returns one flat name-to-value map rather than a per-item
     * dictionary. A null reply gives null instead of being parsed.
     */
    public Map<String, Double> setActualPosition(IMXMLItem inHostItem, Double x, Double y)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;

        String resultString = callPlayerFunction("setActualPosition", hostID, x, y);
        if(resultString == null)
        	return null;
        return asMap(resultString);
    }

    public Map<String, Double> alignEdges(IMXMLItem inHostItem, boolean round, boolean isSizeSettable)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;

        String result = callPlayerFunction("alignEdges", hostID, round, isSizeSettable);
        if ( result == null )
            return null;
        else
            return asMap(result);
    }

    public Map<String, Double> alignGroupEdges(IMXMLItem inHostItem, Collection<String> propertiesToUpdate)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;

        // The property names are joined into one ";"-separated string, because each argument goes
        // to the player as a single value.
        String propertiesToUpdateStr = StringUtil.join(";", propertiesToUpdate);
        String result = callPlayerFunction("alignGroupEdges", hostID, propertiesToUpdateStr);
        if ( result == null )
            return null;
        else
            return asMap(result);
    }


    public boolean allAncestorsAlignable(IMXMLItem inHostItem)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return false;

        String result = callPlayerFunction("allAncestorsAlignable", hostID);
        // Only the exact reply "true" gives true. A null reply or any other text counts as false,
        // as does an item with no ID.
        return "true".equals(result);
    }

    public void validateNow(IMXMLItem inHostItem)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return;

        callPlayerFunction("validateNow", hostID);
    }

    public Map<String, Double> setStrokeWeight(IMXMLItem inHostItem, double weight)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;

        String result = callPlayerFunction("setStrokeWeight", hostID, weight);
        if ( result == null )
            return null;
        else
            return asMap(result);
    }

    // This is not a geometry method per se but is located here
    public void showGeometryOverlay(boolean show)
    {
        // Takes no item and so does no ID lookup. It addresses the whole surface through the ID
        // stored by the constructor.
        callPlayerFunctionNoStrip("showGeometryOverlay", mySurfaceID, show);
    }

    public DoublePoint transformVectorFromScreenToObject(IMXMLItem inHostItem, Double x, Double y)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;
        
        // The x and y are nullable and are passed through unchanged. The reply is read as an x/y
        // pair.
        String resultString = callPlayerFunction("transformVectorFromScreenToObject", hostID, x, y);
        if ( resultString == null )
            return null;

        return asDoublePoint(resultString, "x", "y");        
    }
    
    
    public DoublePoint getMinimumWidthHeight(IMXMLItem inHostItem, boolean postTransform)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;
        
        String resultString = callPlayerFunction("getMinimumWidthHeight", hostID, postTransform);
        if ( resultString == null )
            return null;

        return asDoublePoint(resultString, "x", "y");        
    }

    public AffineTransform getTransformRelativeToAncestor(IMXMLItem inFromItem, IMXMLItem inToItem)
    {
        String fromHostID = getItemID(inFromItem);
        if ( fromHostID == null )
            return null;

        String toHostID = getItemID(inToItem);
        if ( toHostID == null )
            return null;
        
        // Both items must resolve to IDs, and a missing one for either gives null before the
        // player is called.
        String resultString = callPlayerFunction("getTransformRelativeToAncestor", fromHostID, toHostID);
        if ( resultString == null )
            return null;

        Map<String, Double> result = asMap(resultString);

        // The reply must carry all six keys a, b, c, d, tx and ty. Each is unboxed to a double,
        // and a missing key fails the unboxing. They fill AffineTransform in the order scaleX,
        // shearY, shearX, scaleY, translateX, translateY.
        return new AffineTransform(result.get("a"), result.get("b"), result.get("c"), result.get("d"), result.get("tx"), result.get("ty"));
    }

    public AffineTransform getTransformRelativeToMain(IMXMLItem inItem)
    {
        String hostID = getItemID(inItem);
        if ( hostID == null )
            return null;
        
        String resultString = callPlayerFunction("getTransformRelativeToMain", hostID);
        if ( resultString == null )
            return null;

        Map<String, Double> result = asMap(resultString);

        return new AffineTransform(result.get("a"), result.get("b"), result.get("c"), result.get("d"), result.get("tx"), result.get("ty"));
    }
    
    public Map<String, Double> getFXGGeometry(IMXMLItem inHostItem)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;

        String geometryString = callPlayerFunction("getFXGGeometry", hostID);
        if ( geometryString == null )
            return null;
        
        return asMap(geometryString);
    }
    
    public Map<String, Double> getNaturalSize(IMXMLItem inHostItem)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;

        String bitmapSizeString = callPlayerFunction("getNaturalSize", hostID);
        if ( bitmapSizeString == null )
            return null;
        
        return asMap(bitmapSizeString);
    }

    /**
     * Returns 0 in three cases: the item has no ID, the reply is null, or asDouble cannot parse
     * the reply. Callers therefore cannot tell 0 from a failure.
     */
    public double getBaselinePosition(IMXMLItem inHostItem)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return 0;

        String resultString = callPlayerFunction("getBaselinePosition", hostID);
        if ( resultString == null )
            return 0;
        
        return asDouble(resultString);
    }

    public DoublePoint getItemXY(IMXMLItem inHostItem)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;

        String resultString = callPlayerFunction("getItemXY", hostID);
        if ( resultString == null )
            return null;
        
        return asDoublePoint(resultString, "x", "y");
    }

    public DoublePoint getPreferredRotationPointInParentCoordinates(IMXMLItem inHostItem)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;
        
        String resultString = callPlayerFunction("getPreferredRotationPointInParentCoordinates", hostID);
        if ( resultString == null )
            return null;

        return asDoublePoint(resultString, "x", "y");        
    }

    
    public DoublePoint getItemWidthHeight(IMXMLItem inHostItem)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;

        String resultString = callPlayerFunction("getItemWidthHeight", hostID);
        if ( resultString == null )
            return null;

        // Reads the "width" and "height" keys of the reply rather than "x" and "y". A key that is
        // absent arrives as null.
        return asDoublePoint(resultString, "width", "height");        
    }
    
    public DoublePoint getItemMeasuredSize(IMXMLItem inHostItem)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;
        
        String resultString = callPlayerFunction("getItemMeasuredSize", hostID);
        if ( resultString == null )
            return null;

        return asDoublePoint(resultString, "width", "height");        
    }


    public DoublePoint calcPathOffset(IMXMLItem inHostItem)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;
        
        String resultString = callPlayerFunction("calcPathOffset", hostID);
        if ( resultString == null )
            return null;

        return asDoublePoint(resultString, "x", "y");        
    }

    public DoublePoint calcPathDataRatio(IMXMLItem inHostItem)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;

        String resultString = callPlayerFunction("calcPathDataRatio", hostID);
        if ( resultString == null )
            return null;

        return asDoublePoint(resultString, "x", "y");        
    }

    public DoublePoint calcPathDataBounds(IMXMLItem inHostItem)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;

        String resultString = callPlayerFunction("calcPathDataRatio", hostID);
        if ( resultString == null )
            return null;

        // Reads the "dataWidth" and "dataHeight" keys from the reply of the player's
        // calcPathDataRatio function.
        return asDoublePoint(resultString, "dataWidth", "dataHeight");        
    }

    public Map<IMXMLItem, Map<String,Double>> normalizeGroups(Collection<? extends IMXMLItem> inHostItems)
    {
        // The whole collection is sent as one list of IDs. The items are not checked one by one
        // here.
        List<String> inHostItemIDs = getItemIDList(inHostItems);

        String resultString = callPlayerFunction("normalizeGroups", inHostItemIDs);
        if ( resultString == null )
            return null;

        return asObjectDictionary(resultString);        
    }
    
    public Map<IMXMLItem, Map<String, Double>> rotateObject(IMXMLItem inHostItem, double inDegrees, boolean inRelative)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;

        String resultString = callPlayerFunction("rotateObject", hostID, inDegrees, inRelative);
        if ( resultString == null )
            return null;

        return asObjectDictionary(resultString);        
    }
    
    /**
     * Returns nothing, so the caller gets no updated values back from this temporary rotation.
     */
    public void setTemporaryRotation(IMXMLItem inHostItem, double x, double y, double originalDegrees, double inDegrees)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return;

        callPlayerFunction("setTemporaryRotation", hostID, x, y, originalDegrees, inDegrees);        
    }
    
    public Map<IMXMLItem, Map<String, Double>> setLineTransform(IMXMLItem inHostItem, double inX, double inY, double inDegrees)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;

        String resultString = callPlayerFunction("setLineTransform", hostID, inX, inY, inDegrees);
        if ( resultString == null )
            return null;

        return asObjectDictionary(resultString);        
    }

    public IMXMLItem isNormalized(IMXMLItem inHostItem, boolean checkRoot)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;
        
        String resultString = callPlayerFunction("isNormalized", hostID, checkRoot);
        if ( resultString == null )
            return null;

        // The reply is an item ID, and it is looked up in the item map. The item returned is
        // whatever the player names, not necessarily inHostItem.
        return myItemMap.getItem(resultString);        
    }
    
    public IMXMLItem isPixelAligned(IMXMLItem inHostItem)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;

        String resultString = callPlayerFunction("isPixelAligned", hostID);
        if ( resultString == null )
            return null;
        
        return myItemMap.getItem(resultString);        
    }
    
    public FloatRectangle getVisualBoundsRelativeToRoot(IMXMLItem inHostItem)
    {
        String itemID = getItemID(inHostItem);
        if (itemID == null)
        {
            return null;
        }

        // The root comes from the item's own model, so bounds are always measured against the top
        // of that item's document.
        String rootID = getItemID(inHostItem.getModel().getRoot());
        if (rootID == null)
            return null;
        
        // The player's getVisualBoundsRelativeToAncestor function is given the root as the
        // ancestor. The reply string is handed to FloatRectangle.fromString as it is.
        String boundsString = callPlayerFunction("getVisualBoundsRelativeToAncestor", itemID, rootID);

        return FloatRectangle.fromString(boundsString);
    }

    /**
     * Builds the union of the root-relative bounds of all items in the collection.
     */
    public FloatRectangle getVisualBoundsRelativeToRoot(Collection<? extends IDesignItem> inHostItems)
    {
        // The edges start at extreme values so that the first bounds found replace them through
        // min and max.
        float left = Integer.MAX_VALUE;
        float top = Integer.MAX_VALUE;
        float right = Integer.MIN_VALUE;
        float bottom = Integer.MIN_VALUE;

        boolean foundSomeBounds = false;

        for (IDesignItem item : inHostItems)
        {
            // Design items that are not IMXMLItems have no player ID and are skipped.
            if (!(item instanceof IMXMLItem))
                continue;

            FloatRectangle itemBounds = getVisualBoundsRelativeToRoot((IMXMLItem)item);
            if (itemBounds != null)
            {
                foundSomeBounds = true;

                // Worked example: bounds (10,20,30,40) and (5,50,10,10) give left 5, top 20, right
                // max(40,15)=40 and bottom max(60,60)=60. The result is (5,20,35,40).
                left = Math.min(itemBounds.x, left);
                top = Math.min(itemBounds.y, top);
                right = Math.max(itemBounds.x + itemBounds.width , right);
                bottom = Math.max(itemBounds.y + itemBounds.height, bottom);
            }
        }

        // An empty collection, or one where no item produced bounds, returns null rather than the
        // inverted starting rectangle.
        return foundSomeBounds ? new FloatRectangle(left, top, right - left, bottom - top) : null;
    }
    
    public Map<String, Double> getDecomposedMatrix(IMXMLItem inHostItem)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;
        
        String resultString = callPlayerFunction("getDecomposedMatrix", hostID);
        // An empty reply is treated like a null one and gives null rather than an empty map.
        if ( resultString == null || resultString.length() == 0 )
            return null;

        return asMap(resultString);
    }
    
    public Map<String, Double> getDecomposedTransform(AffineTransform transform)
    {
        // The transform is sent in a, b, c, d, tx, ty order, the same order that
        // getTransformRelativeToAncestor reads back into an AffineTransform.
        String resultString = callPlayerFunction("getDecomposedTransform", transform.getScaleX(), transform.getShearY(), transform.getShearX(), transform.getScaleY(), transform.getTranslateX(), transform.getTranslateY());
        if ( resultString == null || resultString.length() == 0 )
            return null;

        return asMap(resultString);
    }

    public boolean checkMatrix(IMXMLItem inHostItem, double x, double y, double scaleX, double scaleY, double rotation)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return false;

        String resultString = callPlayerFunction("checkMatrix", hostID, x, y, scaleX, scaleY, rotation);
        
        // The reply is read as a numeric difference.
        double result = Double.parseDouble(resultString);
        
        if (result >= 0.00001)
            hashCode();
        
        // The check passes when that difference is below 0.00001. A reply of 0.000005 gives true,
        // and 0.001 gives false.
        if (result < 0.00001)
        {
            return true;
        }
        
        return false;
    }
    
    public DoublePoint getItemGlobalRealXY(IMXMLItem inHostItem)
    {
        String hostID = getItemID(inHostItem);
        if ( hostID == null )
            return null;

        String resultString = callPlayerFunction("getItemGlobalRealXY", hostID);
        
        return parseDoublePoint(resultString);
    }

    /**
     * Counts how deeply begin/end geometry-operation calls are nested. Only the 0-to-1 and 1-to-0
     * transitions reach the player.
     */
    private int geometryOperationCounter = 0;
    public void beginGeometryOperation(IMXMLModel model, boolean groupsOnly)
    {
        // Only the outermost begin turns include-in-layout off. For begin, begin, end, end, the
        // player is called at the first begin and the last end only.
        if (geometryOperationCounter++ == 0)
            setIncludeInLayoutForConstrainedTopLevelItems(model, false, groupsOnly);
    }
    
    /**
     * Defaults to affecting groups only.
     */
    public void beginGeometryOperation(IMXMLModel model)
    {
        beginGeometryOperation(model, true);
    }

    public void endGeometryOperation(IMXMLModel model, boolean groupsOnly)
    {
        // An unmatched end is logged and ignored, so the counter never goes negative and layout is
        // not restored twice.
        if (geometryOperationCounter <= 0)
        {
            GlobalLog.log("endGeometryOperation called when counter <= 0");
            return;
        }
        
        // Decrements first and restores include-in-layout only when the last open operation
        // closes.
        if (--geometryOperationCounter == 0)
            setIncludeInLayoutForConstrainedTopLevelItems(model, true, groupsOnly);
    }
    
    public void endGeometryOperation(IMXMLModel model)
    {
        endGeometryOperation(model, true);
    }

    /**
     * Forces the count to 1 so that the next end reaches zero whatever the nesting depth. It then
     * restores include-in-layout with groupsOnly false, so the scope is not limited to groups.
     */
    public void finishGeometryOperation(IMXMLModel model)
    {
        geometryOperationCounter = 1;
        endGeometryOperation(model, false);
    }

    public boolean isGeometryOperationInProgress()
    {
        if (geometryOperationCounter > 0)
            return true;
        return false;
    }

    private void setIncludeInLayoutForConstrainedTopLevelItems(IMXMLModel model, boolean value, boolean groupsOnly)
    {
        // The flag is applied through the model's root item. If the root has no ID, nothing is
        // sent, but the counter has still changed.
        String hostID = getItemID(model.getRoot());
        if (hostID != null)
            callPlayerFunction("setIncludeInLayoutForConstrainedTopLevelItems", hostID, value, groupsOnly);
    }
    
    /**
     * Parses the reply as a double. Text that is not a number gives 0.0 instead of an exception.
     */
    private static double asDouble(String str)
    {
        try
        {
           return Double.parseDouble(str);
        }
        catch ( NumberFormatException e )
        {
           return 0.0;
        }
    }

    /**
     * Both values come from one parsed map, and a key that is absent from it yields null.
     */
    private static DoublePoint asDoublePoint(String mapString, String horiz, String vert)
    {
        Map<String,Double> resultMap = asMap(mapString);
        return new DoublePoint(resultMap.get(horiz), resultMap.get(vert));
    }

    /**
     * Expects alternating name and value tokens separated by "|". For example,
     * "width|10|height|null" gives {width=10.0, height=null}, and the literal "null" becomes a
     * null value.
     */
    private static Map<String,Double> asMap(String mapString)
    {
        Map<String,Double> result = new HashMap<String, Double>();
        String[] strings = mapString.split("\\|");
        // Fewer than two tokens, as with an empty reply, gives an empty map.
        if ( strings.length >= 2 )
        {
            for ( int i = 0; i < strings.length; )
            {
                String name = strings[i++];
                String value = strings[i++];
                Double doubleValue = value.equals("null") ? null : new Double(value);
                result.put(name, doubleValue);
            }
        }
        return result;
    }

    /**
     * Expects item-ID and encoded-map tokens to alternate, separated by ";". For example,
     * "a;x|5;b;width|10|height|20" maps the item for "a" to {x=5.0} and the item for "b" to
     * {width=10.0, height=20.0}.
     */
    public Map<IMXMLItem,Map<String,Double>> asObjectDictionary(String mapString)
    {
        Map<IMXMLItem,Map<String,Double>> result = new HashMap<IMXMLItem,Map<String,Double>>();
        String[] strings = mapString.split(";", -1); // additional limit param ensures that trailing empty strings are kept
        if ( strings.length >= 2 )
        {
            for ( int i = 0; i < strings.length; )
            {
                String name = strings[i++];
                // The value token is decoded with asMap. An empty token, kept by the -1 limit,
                // becomes an empty map instead of shifting the pairs.
                Map<String,Double> value = asMap(strings[i++]); 
                // The item comes from myItemMap.getItem, keyed by the ID in the reply.
                result.put(myItemMap.getItem(name), value);
            }
        }
        return result;
    }
   
   /**
    * Uses the inherited lookup and logs every miss, so each public method that skips the player
    * because an item has no ID leaves a log entry naming the item.
    */
   @Override
   public String getItemID(IMXMLItem inItem)
   {
       String result = super.getItemID(inItem);
       if ( result == null )
       {
           GlobalLog.log(new StringBuilder("ID for IMXMLItem not found").append(inItem).toString());
       }
       return result;
   }
}
