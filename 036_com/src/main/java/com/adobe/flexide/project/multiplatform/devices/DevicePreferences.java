/*
 * Holds the known devices in the inherited fItems map, keyed by exact name, and persists them to
 * and from XML as a "devices" element with one "device" child per device. Every change goes
 * through a working copy: get one, then add, modify or remove items, then commit. Committing calls
 * commit(IDevicePreferencesWorkingCopy) here, which compares the copy against fItems using the
 * copy's rename map and builds REMOVED, MODIFIED and ADDED deltas. It then rekeys the map and
 * sends the deltas to the registered listeners. Lookups through getItem and sorting in getItems
 * ignore case.
 */
package com.adobe.flexide.project.multiplatform.devices;

import com.adobe.flexbuilder.project.AbstractPreferenceList;
import com.adobe.flexbuilder.project.IPreferenceItem;
import com.adobe.flexbuilder.project.IPreferenceItemDelta;
import com.adobe.flexbuilder.project.IPreferenceListChangeListener;
import com.adobe.flexbuilder.project.PreferenceItemChangeType;
import com.adobe.flexbuilder.project.PreferenceItemDelta;
import com.adobe.flexbuilder.project.PreferencesDelta;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.IPreferenceStore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stores the list of devices that we know about on this system for the Multi-Platform editor.
 */
public class DevicePreferences extends AbstractPreferenceList implements IDevicePreferences
{
    /**
     * This is the bundle symbolic name of FlexProjectCore followed by ".devices". It is computed
     * once when the class loads and is returned by getPreferenceKey.
     */
    private static final String PREFERENCE_KEY;
    protected IPreferenceStore fPreferenceStore;

    static
    {
    	PREFERENCE_KEY = FlexProjectCore.getDefault().getBundle().getSymbolicName() + ".devices";
    }

    /**
     * The copy is built from ownerPreferences and commits back into it, not into this list.
     */
    public IDevicePreferencesWorkingCopy getWorkingCopy(IDevicePreferences ownerPreferences)
    {
        return new DevicePreferencesWorkingCopy (ownerPreferences);
    }

    @Override
    public IDevicePreferencesWorkingCopy getWorkingCopy()
    {
        return new DevicePreferencesWorkingCopy(this);
    }

    /**
     * Replaces the whole device list with the contents of the XML, through one working copy that
     * is committed at the end.
     */
    public void loadFromXml(Node parentNode) throws CoreException
    {
    	IDevicePreferencesWorkingCopy prefsWorkingCopy = this.getWorkingCopy();

    	// Remove all existing device entries
    	IVirtualDevice[] devices = prefsWorkingCopy.getItems();
    	// Removing every device first marks each committed name as removed. A device that the XML
    	// lists again under the same name gets its mapping restored when it is re-added, so the
    	// commit reports it as modified or unchanged rather than removed and added.
    	for ( int i = 0; i < devices.length; i++ )
    	{
			prefsWorkingCopy.removeItem(devices[i].getName());	
    	}

	    // The path is relative to parentNode, so the node passed in must be the parent of the
	    // "devices" element.
	    NodeList nodes = XMLUtil.selectNodes(parentNode, "devices/device"); //$NON-NLS-1$
	    int len = nodes.getLength();
	    for (int i = 0; i < len; i++)
	    {
	      Node node = nodes.item(i);
	      String name = XMLUtil.getAttribute(node, "name"); //$NON-NLS-1$
	      String id = XMLUtil.getAttribute(node, "id"); //$NON-NLS-1$
	      String resX = XMLUtil.getAttribute(node, "resx"); //$NON-NLS-1$
	      String resY = XMLUtil.getAttribute(node, "resy"); //$NON-NLS-1$
	      String stageX = XMLUtil.getAttribute(node, "stagex"); //$NON-NLS-1$
	      String stageY = XMLUtil.getAttribute(node, "stagey"); //$NON-NLS-1$
	      String stageXLandscape = XMLUtil.getAttribute(node, "stagexLandscape"); //$NON-NLS-1$
	      String stageYLandscape = XMLUtil.getAttribute(node, "stageyLandscape"); //$NON-NLS-1$
	      String ppi = XMLUtil.getAttribute(node, "ppi"); //$NON-NLS-1$
	      String platform = XMLUtil.getAttribute(node, "platform"); //$NON-NLS-1$
	      // Boolean.parseBoolean returns false for a missing attribute, so older XML without
	      // isReadOnly or useChromeDeltas loads as editable and not chrome-calculated.
	      String isReadOnly = XMLUtil.getAttribute(node, "isReadOnly"); //$NON-NLS-1$
	      String useChromeDeltas = XMLUtil.getAttribute(node, "useChromeDeltas"); //$NON-NLS-1$
	      
	      IVirtualDeviceWorkingCopy device = prefsWorkingCopy.addItem();
	      device.setName(name);
	      device.setReadOnly(Boolean.parseBoolean(isReadOnly));
	      device.setID(id);
	      // A missing or non-numeric value here, or in any later parseInt, throws out of the
	      // method before prefsWorkingCopy.commit(). In that case this list keeps its previous
	      // devices.
	      Pair<Integer, Integer> res = new Pair<Integer, Integer>( Integer.parseInt(resX), Integer.parseInt(resY) );
	      device.setResolution(res);

	      // If the landscape XML attributes are found, use them directly. Otherwise derive the
	      // landscape usable size from the portrait one and the platform's chrome deltas.
	      Pair<Integer, Integer> usablePortrait = new Pair<Integer, Integer>( Integer.parseInt(stageX), Integer.parseInt(stageY) );
	      device.setUsableSize(usablePortrait);
	      Pair<Integer, Integer> usableLandscape = null;
	      IPlatform thePlatform = MultiPlatformManager.getManager().getPlatformByName(platform);
	      // The derivation runs only when either landscape attribute is missing. Landscape width
	      // is portrait height plus getDeviceChromeHeightDelta(), and landscape height is portrait
	      // width minus getDeviceChromeHeightDeltaLandscape(). For example, stagex 480 and stagey
	      // 762 with deltas 38 and 30 give 800 x 450.
	      if (stageXLandscape != null && stageYLandscape != null)
	    	  usableLandscape = new Pair<Integer, Integer>(Integer.parseInt(stageXLandscape), Integer.parseInt(stageYLandscape));
	      else
	    	  usableLandscape = new Pair<Integer, Integer>
	    	  	( Integer.parseInt(stageY) + thePlatform.getDeviceChromeHeightDelta(), 
	    	  	  Integer.parseInt(stageX) - thePlatform.getDeviceChromeHeightDeltaLandscape() );
	      device.setUsableSizeLandscape(usableLandscape);
	      
	      device.setIsPlatformCalculatingUsableSize(Boolean.parseBoolean(useChromeDeltas));
	      device.setPPI( Integer.parseInt(ppi));
	      // The platform is matched by the name saved in the "platform" attribute, the same name
	      // that saveToXml writes.
	      device.setPlatform( thePlatform );
	      device.commit();
	    }
	    // This single commit turns all the removals and re-additions above into deltas on this
	    // list and notifies listeners once.
	    prefsWorkingCopy.commit();
    }

    public String getPreferenceKey()
    {
        return PREFERENCE_KEY;
    }

    /**
     * Appends one "devices" element under parentNode, with a "device" child for each entry in
     * fItems. The children follow the map's iteration order, not the sorted order of getItems. If
     * parentNode is itself a Document, it is used directly to create elements; otherwise its owner
     * document is used.
     */
    public void saveToXml(Node parentNode) throws CoreException
    {
    	Document document;

        if(parentNode instanceof Document){
            document = (Document)parentNode;
        }else{
            document = parentNode.getOwnerDocument();
        }

        // Create a 'devices' node as a container for the device preferences
        Element devices = document.createElement(IDevicePreferences.DEVICES_XML_ELEMENT);
        parentNode.appendChild(devices);

        for(Iterator<IPreferenceItem> iter = fItems.values().iterator(); iter.hasNext();){
            IVirtualDevice virtualDevice = (IVirtualDevice)iter.next();
            Element deviceElement = document.createElement(IDevicePreferences.DEVICE_XML_ELEMENT);
            deviceElement.setAttribute(NAME_XML_ATTR, virtualDevice.getName());
            deviceElement.setAttribute(ID_XML_ATTR, virtualDevice.getID());
            deviceElement.setAttribute(PPI_XML_ATTR, "" + virtualDevice.getPPI());
            deviceElement.setAttribute(RESX_XML_ATTR, virtualDevice.getResolution().getLeft().toString());
            deviceElement.setAttribute(RESY_XML_ATTR, virtualDevice.getResolution().getRight().toString());

            //make sure to set the default usable sizes
            Pair<Integer, Integer> usableSizePortrait = virtualDevice.getUsableSize();
            // When a device has no usable size, the full resolution is written in its place. Both
            // stage attributes are therefore always present, and loadFromXml reads them back
            // directly instead of deriving them.
            if (usableSizePortrait == null)
        	usableSizePortrait = virtualDevice.getResolution();
            deviceElement.setAttribute(STAGEX_XML_ATTR, usableSizePortrait.getLeft().toString());
            deviceElement.setAttribute(STAGEY_XML_ATTR, usableSizePortrait.getRight().toString());
            
            Pair<Integer, Integer> usableSizeLandscape = virtualDevice.getUsableSizeLandscape();
            // The landscape size falls back to the resolution in the same way, so a reload never
            // takes the chrome-delta derivation path for a list saved here.
            if (usableSizeLandscape == null)
        	usableSizeLandscape = virtualDevice.getResolution();
            deviceElement.setAttribute(STAGEX_LANDSCAPE_XML_ATTR, usableSizeLandscape.getLeft().toString());
            deviceElement.setAttribute(STAGEY_LANDSCAPE_XML_ATTR, usableSizeLandscape.getRight().toString());
            
            // The platform is written by name so that loadFromXml can resolve it with
            // getPlatformByName.
            deviceElement.setAttribute(PLATFORM_XML_ATTR, virtualDevice.getPlatform().getName());
            deviceElement.setAttribute(READ_ONLY_XML_ATTR, String.valueOf(virtualDevice.isReadOnly()));
            deviceElement.setAttribute(USE_CHROME_DELTAS_XML_ATTR, String.valueOf(virtualDevice.isPlatformCalculatingUsableSize()));
            devices.appendChild(deviceElement);
        }
    }

    /**
     * Scans linearly and compares lower-cased names, so "Phone" finds an entry stored as "phone".
     * If two names differ only in case, the first one in map iteration order wins. This differs
     * from fItems.get, which needs the exact key.
     */
    @Override
    public IVirtualDevice getItem( String name )
    {
    	Iterator iterator = fItems.values().iterator();
    	
    	while ( iterator.hasNext() )
    	{
    		IPreferenceItem item = (IPreferenceItem) iterator.next();

    		if ( item.getName().toLowerCase().equals( name.toLowerCase() ) )
    			return (IVirtualDevice) item;
    	}
    	return null;
    }
    
    @Override
    public IVirtualDevice[] getItems()
    {
    	// Returns a new array on each call, sorted by lower-cased name. Any null entries sort
    	// first.
    	IVirtualDevice[] devices = fItems.values().toArray ( new IVirtualDevice[0] );

    	// Sort the list by device name
    	Arrays.sort(devices, new Comparator<IVirtualDevice>(){
			public int compare(IVirtualDevice o1, IVirtualDevice o2) {

                if(o1==null && o2==null)
                    return 0;
                if(o1==null)
                    return -1;
                if(o2==null)
                    return 1;

                return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
			}
	    });
    	
    	return devices;
    }
    
    /**
     * Runs in three phases. First it walks the committed entries: a null current name yields
     * REMOVED, and a changed item yields MODIFIED. Second, any working-copy item with no committed
     * name yields ADDED. Third, it applies all deltas to fItems. Listeners are called only when at
     * least one delta exists.
     */
    public void commit(IDevicePreferencesWorkingCopy prefsWorkingCopy)
    {
        // Get a master list of deltas
        List<IPreferenceItemDelta> deltas = new ArrayList<IPreferenceItemDelta>();
        
        // Check for items that are gone or changed
        for ( Map.Entry<String, IPreferenceItem> mapEntry : fItems.entrySet() )
        {
            String oldName = mapEntry.getKey();
            IPreferenceItem item = mapEntry.getValue();
            // A null result means the device was removed in the working copy.
            String newName = prefsWorkingCopy.currentNameFromCommittedName(oldName );
            
            if (newName == null )
            {
                deltas.add( new PreferenceItemDelta (PreferenceItemChangeType.REMOVED, item, null ));
            }
            else
            {
                IPreferenceItem newItem = prefsWorkingCopy.getItem( newName );
                
                // An item equal to its working-copy version produces no delta.
                if (!item.equals(newItem))
                {
                    // The item as it is currently in the editor is still required for comparison, and so a clone must be made
                    // since the switcheroo below will overwrite the actual object's fields
                    VirtualDevice copy = new VirtualDevice ((IVirtualDevice)item );
                    // The new values are copied into the existing object instead of replacing it,
                    // so references to that object held elsewhere see the update. The clone keeps
                    // the old values as the delta's before-item.
                    item.copyFrom( newItem );
                    deltas.add( new PreferenceItemDelta ( PreferenceItemChangeType.MODIFIED, copy, item ) );
                }
            }
        }
        
        // Check for items that are new - never been committed before
        IVirtualDevice[] devices = prefsWorkingCopy.getItems();
        for (int i=0; i < devices.length; ++i)
        {
        	String newName = devices[i].getName();
            // A device that was renamed from a committed name maps back to that name and is not
            // reported as ADDED.
            String oldName = prefsWorkingCopy.committedNameFromCurrentName(newName);
            if (oldName == null)
            {
            	deltas.add( new PreferenceItemDelta (PreferenceItemChangeType.ADDED, null, devices[i]) );
            }
        }
        
        PreferencesDelta prefsDelta = new PreferencesDelta();
        prefsDelta.setChangedItems( deltas.toArray(new IPreferenceItemDelta[0]) );
        
        // Process the deltas (removals, changes)
        IPreferenceItemDelta[] changedDevices = prefsDelta.getChangedItems();
        // Map changes wait until every delta is built, because the first loop iterates
        // fItems.entrySet() and changing the map during that loop would throw
        // ConcurrentModificationException.
        for (int i=0; i < changedDevices.length; ++i)
        {
            IPreferenceItemDelta delta = changedDevices[i];
            if (delta.getChangeType().equals(PreferenceItemChangeType.MODIFIED))
            {
                String oldName = delta.getItemBeforeChange().getName();         //this is the "original" item in the preferences store
                String newName = delta.getItemAfterChange().getName();          //this item has already been deep-copied into the original above
                
                assert( delta.getItemAfterChange().equals( fItems.get(oldName) ) );
                // A renamed device has to be rekeyed. For example, "Phone A" renamed to "Phone B"
                // is removed under "Phone A" and stored under "Phone B", and it is still the same
                // updated object.
                if (!oldName.equals(newName))
                {
                    fItems.remove(oldName);                                     //removed from map via old name
                    fItems.put(newName, delta.getItemAfterChange());            //the deep-copied original (now changed) into the map via new name
                }
            }
            else if (delta.getChangeType().equals(PreferenceItemChangeType.REMOVED))
            {
                // Get the item to be deleted
                fItems.remove( delta.getItemBeforeChange().getName() );
            }
            else if (delta.getChangeType().equals(PreferenceItemChangeType.ADDED))
            {
                // Get the item to be added
                IPreferenceItem deviceAfterChange = delta.getItemAfterChange();
                // An added device is the working copy's own object, stored directly in this map
                // without copying.
                fItems.put((deviceAfterChange.getName()), deviceAfterChange);
            }
        }
        
        // Fire off an update
        if (prefsDelta.getChangedItems().length > 0)
        {            
            // Every listener receives the same PreferencesDelta, which holds all removals,
            // modifications and additions from this commit.
            Iterator<IPreferenceListChangeListener> iter = fListeners.iterator();
            while(iter.hasNext())
            {
                IPreferenceListChangeListener listener = iter.next();
                listener.preferenceListChanged(prefsDelta);
            }
        }
    }
}
