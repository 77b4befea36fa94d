/*
 * Turns player-view callbacks for one design surface into actions on the MXML model, the selection
 * or the surface, using the shared item map to map string design IDs to items. Callbacks marked
 * asynchronous queue their work on the workbench display thread through privateAsyncExec; the
 * synchronous ones return a string result straight away. updateProperties applies a whole list of
 * name/value pairs inside one model edit batch. Any numeric bounds values in that list are
 * collected and applied in a single changeComponentBounds call. After dispose, only already-queued
 * runnables are guarded; any other callback would dereference the cleared fields.
 */
package com.adobe.flexide.designitems.surface;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.StatefulMXMLModelFactory;
import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.designitems.Activator;
import com.adobe.flexide.designitems.debug.DesignViewDebug;
import com.adobe.flexide.designitems.utils.FloatPoint;
import com.adobe.flexide.designitems.utils.ItemUtils;
import com.adobe.flexide.playerview.IPlayerListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.PlatformUI;

public class DesignCallbacks implements IPlayerListener {
	
	private IMXMLModel myModel;
	private ItemMap myItemMap;
	private DesignSurface mySurface;
	
	public DesignCallbacks(IMXMLModel inModel, ItemMap inItemMap, DesignSurface inSurface) {
		myModel = inModel;
		myItemMap = inItemMap;
		mySurface = inSurface;
	}
	
	/**
	 * Clearing mySurface is what makes runnables already queued by privateAsyncExec skip their
	 * work.
	 */
	public void dispose() {
		myModel = null;
		myItemMap = null;
		mySurface = null;
	}

	// called asynchronously
	public void selectItems(final ArrayList<String> inParams) {
		// Entry 0 is the target surface ID, so callbacks meant for other surfaces are dropped
		// before anything is queued.
		String surfaceID = inParams.get(0);
		if (!surfaceID.equals(mySurface.getID()))
			return; // not for us
		
		privateAsyncExec(new Runnable() {
			public void run() {
				selectItemsNow(inParams);
			}
		});
	}

	private void doSelectItems(ArrayList<IMXMLItem> selectedItems) {
	    DesignSelection.setSelection(myModel, selectedItems);
	}
	
	// called asynchronously
	public void selectItemsNow(final ArrayList<String> inParams) {
		try {
			// Item IDs sit at indices 1 to size-1. For example, ["s1","a","","b"] gives itemCount
			// 3, skips the empty entry and selects a and b.
			int itemCount = inParams.size() - 1;
			ArrayList<IMXMLItem> selectedItems = new ArrayList<IMXMLItem>(itemCount);
			for (int i = 1; i <= itemCount; ++i) {
				String itemID = inParams.get(i);
				if (!itemID.equals("")) {
					IMXMLItem item = myItemMap.getItem(itemID);
					// A single unknown ID abandons the whole selection instead of selecting only
					// part of the list.
					if (item == null)
						return; // early out
					selectedItems.add(item);
				}
			}
			
			doSelectItems(selectedItems);
		}
		catch (Exception ex) {
			Activator.log("Error in DesignCallbacks.selectItemsNow: ", ex);
		}
	}

	// called synchronously
	public String removeLockedItems(ArrayList<String> inParams) {
		// Unlike selectItemsNow, every entry here is an item ID. The result is the IDs that are
		// still editable, joined with commas: for [a,b,c] with b locked it is "a,c". It is null if
		// any ID is unknown.
		int itemCount = inParams.size();
		StringBuilder itemIDs = new StringBuilder();
		for (int i = 0; i < itemCount; ++i) {
			String id = inParams.get(i);
			IMXMLItem item = myItemMap.getItem(inParams.get(i));
			if (item == null)
				return null; // early out
			// Items that are not IInstance are left out as well, and so are items under a locked
			// ancestor.
			if (item instanceof IInstance && !((IInstance)item).getLock() && !((IInstance)item).isAncestorLocked()
					&& id != null) {
				if(itemIDs.length() > 0)
					itemIDs.append(',');
				itemIDs.append(id);
			}
		}
		return itemIDs.toString();
	}
	
	// called synchronously
	public String findTopmostManagedLayoutAncestor(ArrayList<String> inParams) {
		IMXMLItem item = myItemMap.getItem(inParams.get(0));
		String result = null;
		// Climbs through the parents while the base item still has a managed-layout ancestor, so
		// the result is the first item up the chain that has none. It is null if the starting ID
		// is unknown or the walk passes the root.
		while (item != null && ModelUtils.hasManagedLayoutAncestor(StatefulMXMLModelFactory.getBaseItem(item)))
			item = item.getParent();
		if (item != null) {
			result = myItemMap.getDesignID(item);
		}
		return result;
	}

	// called synchronously
	public String adjustSourceURL(ArrayList<String> inParams) {
	    String adjustedURL = ItemUtils.fixURLPaths(inParams.get(0), false, myModel);
	    // The empty result is still returned to the caller; here it is only logged.
	    if (adjustedURL.equals(IMXMLConstants.emptyString))
	    {	// nothing to do except log an info.
			DesignViewDebug.logInfo("DesignCallbacks.adjustSourceURL unknown URL: " + inParams.get(0));
	    }
		return adjustedURL;
	}

	public void navShowView(ArrayList<String> inParams) {
		IMXMLItem item = myItemMap.getItem(inParams.get(0));
		if (item != null) {
			mySurface.addLazyChildren(item);
		}
	}

	public void skinStateChange(ArrayList<String> inParams) {
		mySurface.skinStateChange(inParams.get(0), inParams.get(1), inParams.get(2));
	}

	public String factoryItemSkinStateChange(ArrayList<String> inParams) {
		// An inactive surface answers null instead of forwarding the skin state change.
		if (mySurface.isActive())
			return mySurface.factoryItemSkinStateChange(inParams.get(0), inParams.get(1));
		return null;
	}

	// called asynchronously
	// inParams holds the item ID followed by name/value pairs of the properties to update.
	public void updateProperties(final ArrayList<String> inParams) {
		// The update is ignored unless the installation is Flex Builder and the surface is active.
		if (FlexBuilderInstallation.isFlexBuilder() && mySurface.isActive()) {
			privateAsyncExec(new Runnable() { public void run() {
				try {
					// Apply all of the property updates within one edit batch.
					myModel.beginEditBatch();
					updatePropertiesNow(inParams);
				} catch (Exception ex) {
					GlobalLog.log("Error in DesignCallbacks.updatePropertiesNow: ", ex);
				} finally {
					// Closing the batch in finally keeps the model consistent when one of the
					// updates throws.
					myModel.endEditBatch();
				}
			}});
		}
	}

	private void updatePropertiesNow(final List<String> inParams) throws ModelEditException {

		IMXMLItem item = myItemMap.getItem(inParams.get(0));
		if (item instanceof IStatefulComponentInstance) {
			IStatefulComponentInstance comp = (IStatefulComponentInstance)item;
	
			// Sizes start at zero, but locations stay null until an x, y, deltaX or deltaY
			// arrives. A location is therefore passed on only when one was actually sent.
			FloatPoint newSize = new FloatPoint(); // absolute
			FloatPoint deltaSize = new FloatPoint(); // relative
			FloatPoint newLocation = null; // absolute
			FloatPoint deltaLocation = null; // relative
			boolean boundsChanged = false;
			
			// Values after the ID are read as pairs at i and i+1, so they must come in complete
			// name/value pairs.
			for (int i = 1; i < inParams.size(); i += 2) {
				String name = inParams.get(i);
				String value = inParams.get(i + 1);
				
				Double doubleVal = null;
				try {
					doubleVal = Double.parseDouble(value);
				}
				catch (NumberFormatException ex) {
				}
				// This runs after parsing, so "null" never counts as a number. For width or height
				// it removes that property; for any other name the value becomes "0" before
				// setProperty.
				value = handleUpdateNullProperty(comp, name, value);
				
				if (doubleVal != null) {
					if (name.equals("deltaX")) {
						if (deltaLocation == null)
							deltaLocation = new FloatPoint();
						deltaLocation.x = doubleVal.floatValue();
					}
					else if (name.equals("deltaY")) {
						if (deltaLocation == null)
							deltaLocation = new FloatPoint();
						deltaLocation.y = doubleVal.floatValue();
					}
					else if (name.equals("deltaW"))
						deltaSize.x = doubleVal.floatValue();
					else if (name.equals("deltaH"))
						deltaSize.y = doubleVal.floatValue();
					else if (name.equals("x")) {
						if (newLocation == null)
							newLocation = new FloatPoint();
						newLocation.x = doubleVal.floatValue();
					}
					else if (name.equals("y")) {
						if (newLocation == null)
							newLocation = new FloatPoint();
						newLocation.y = doubleVal.floatValue();
					}
					else if (name.equals("width"))
						newSize.x = doubleVal.floatValue();
					else if (name.equals("height"))
						newSize.y = doubleVal.floatValue();
					// Any value that parses as a number marks the bounds as changed, even when its
					// name matches none of the checks above. Such a value is never set as a
					// property.
					boundsChanged = true;
				}
				else if(name.equals("resizeMode"))
				{
					// Set the resize mode, then push the value of the base property to its default value.
					comp.setProperty("resizeMode", value);
					((IBaseMXMLProperty)comp.getModel().getBaseItem(comp.getProperty("resizeMode"))).pushToDefaultValue();
				}
				else
					comp.setProperty(name, value);
			}
			
			if (boundsChanged) {
				// Absolute and relative values go in one call. For example, deltaX=5 with
				// width=120 passes deltaLocation (5,0), newSize (120,0) and a null newLocation.
				mySurface.getDesignContext().changeComponentBounds(
					comp, newSize, deltaSize, newLocation, deltaLocation, false, false);
			}
		}
	}
	
	private static String handleUpdateNullProperty(IStatefulComponentInstance comp, String name, String value) throws ModelEditException {
		// Example: width "null" removes the width property if there is one, while alpha "null"
		// returns "0".
		if (value.equals("null") && (name.equals("width") || name.equals("height"))) {
			IMXMLProperty sizeProp = null;
			if (name.equals("width"))
				sizeProp = comp.getProperty("width");
			else if (name.equals("height"))
				sizeProp = comp.getProperty("height");
			if (sizeProp != null)
				sizeProp.remove();
		}
		else if (value.equals("null"))
			value = "0";
		return value;
	}
	
    private void privateAsyncExec(final Runnable inRunnable) {
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
            @Override
			public void run() {
                // The check runs when the runnable executes rather than when it is queued, because
                // dispose may run in between.
                if (mySurface != null) {
                    inRunnable.run();
                }
            }
        });
    }

}
