/*
 * Keeps an editable snapshot of another device list. The constructor clones each device of the
 * owner into its own fItems and records each committed name in fRenamed. Renames update that map,
 * removals set the value to null, and devices added in this session have no entry. Device edits go
 * through the inner VirtualDeviceWorkingCopy, whose commit calls commitDeviceWorkingCopy to update
 * this list. commit() then hands the whole copy to the owner's DevicePreferences.commit, which
 * reads fRenamed through currentNameFromCommittedName and committedNameFromCurrentName to classify
 * changes.
 */
package com.adobe.flexide.project.multiplatform.devices;

import com.adobe.flexbuilder.project.IPreferenceItem;
import com.adobe.flexbuilder.project.IPreferenceList;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.project.multiplatform.IPlatform;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DevicePreferencesWorkingCopy extends DevicePreferences implements IDevicePreferencesWorkingCopy
{
    private IDevicePreferences fOwner;                  //the source that we're cloning
    private boolean fIsDirty = false;
    /**
     * Maps each committed name to its current name, or to null once the device has been removed.
     */
    private Map<String, String> fRenamed = new HashMap<String, String>();
    
    /**
     * Its setters change only this object's fields. Nothing reaches the list until commit().
     */
    private class VirtualDeviceWorkingCopy extends VirtualDevice implements IVirtualDeviceWorkingCopy
    {
        private IDevicePreferencesWorkingCopy   fPreferences;
        /**
         * This is null for a device created by addItem, and the source's name for one created by
         * modifyItem. commit uses it to decide between adding and updating.
         */
        private String fOriginalName;
        
        public VirtualDeviceWorkingCopy(IDevicePreferencesWorkingCopy owner)
        {
            this(owner, null                    /*no device to clone*/);
        }
        public VirtualDeviceWorkingCopy (IDevicePreferencesWorkingCopy owner, IVirtualDevice source)
        {
            super (source                       /*is ok to be null */);
            // The read-only and chrome-calculation flags are copied here from the source
            // explicitly, in addition to whatever the super constructor copies.
            init (owner, source);
        }
        
        private void init (IDevicePreferencesWorkingCopy owner, IVirtualDevice source)
        {
            fPreferences = owner;
            if (source != null)
            {
                fIsReadOnly = source.isReadOnly();
                fIsPlatformCalculatingUsableSize = source.isPlatformCalculatingUsableSize();
                fOriginalName = source.getName();
            }
        }
        
        @Override
        public void setID(String id)
        {
            fID = id;
        }
        
        @Override
        public void setPPI(int ppi)
        {
            fPPI = ppi;
        }
        
        @Override
        public void setPlatform(IPlatform platform)
        {
            fPlatform = platform;
        }
        
        @Override
        public void setResolution(Pair<Integer, Integer> resolution)
        {
            fResolution = resolution;
        }

        @Override
        public void commit()
        {
            // Passing the original name lets the list find the entry even when setName has changed
            // this copy's name.
            fPreferences.commitDeviceWorkingCopy(fOriginalName, this);
        }
        
        @Override
        public void setName(String name)
        {
            fName = name;
        }
        
        @Override
        public void setUsableSize(Pair<Integer, Integer> stageSize)
        {
            fUsableSizePortrait = stageSize;
        }

        @Override
        public void setUsableSizeLandscape(Pair<Integer, Integer> usableSizeLandscape)
        {
            fUsableSizeLandscape = usableSizeLandscape;
        }
        
        @Override
        public void setReadOnly(boolean isReadOnly)
        {
            fIsReadOnly = isReadOnly;
        }
        
        @Override
        public void setIsPlatformCalculatingUsableSize (boolean isCalculating)
        {
            fIsPlatformCalculatingUsableSize = isCalculating;
        }
    }
    
    public DevicePreferencesWorkingCopy( IDevicePreferences owner )
    {
        fOwner = owner;
        IVirtualDevice[] devices = owner.getItems();
        for (IVirtualDevice virtualDevice : devices)
        {
            // The list works on clones, so edits here act on these copies. The owner's objects are
            // updated only by copyFrom during the owner's commit.
            IVirtualDevice copy = virtualDevice.clone();
            String name = virtualDevice.getName();
            fItems.put(name, copy);
            // At the start, each committed name maps to itself.
            fRenamed.put(name, name);           //committed name -> current name
        }
    }

    @Override
    public IVirtualDeviceWorkingCopy addItem()
    {
        // The returned device is not in the list until its commit() is called.
        return new VirtualDeviceWorkingCopy(this);
    }

    /**
     * Reverse lookup by linear scan. It returns null for devices added in this session. Removed
     * entries hold null values, which never equal the name searched for.
     */
    public String committedNameFromCurrentName(String currentNameToFind)
    {
        for (Iterator<String> iter = fRenamed.keySet().iterator(); iter.hasNext();)
        {
            String originalName = iter.next();
            String currentName = fRenamed.get(originalName);
            if (currentNameToFind.equals(currentName))
                return originalName;
        }
        return null;
    }
    
    /**
     * Replaces every device with values from prefs. Removing everything first, then committing
     * each as a new device, restores the rename mapping for names that reappear, so the owner's
     * commit sees them as kept.
     */
    @Override
    public void copyFrom(IPreferenceList prefs)
    {
        IDevicePreferences devicePrefs = (IDevicePreferences) prefs;

        // Clean up the list
        IVirtualDevice[] devices = this.getItems();
        for ( int i = 0; i < devices.length; i++ )
        {
            this.removeItem(devices[i].getName());
        }

        // Now add the items over
        devices = devicePrefs.getItems();
        for ( int i = 0; i < devices.length; i++ )
        {
            IVirtualDeviceWorkingCopy device = this.addItem();
            device.setName(devices[i].getName());
            device.setID(devices[i].getID());
            device.setPlatform(devices[i].getPlatform());
            device.setPPI(devices[i].getPPI());
            device.setResolution(devices[i].getResolution());
            device.setUsableSize(devices[i].getUsableSize());
            device.setUsableSizeLandscape(devices[i].getUsableSizeLandscape());
            device.setReadOnly(devices[i].isReadOnly());
            device.setIsPlatformCalculatingUsableSize(devices[i].isPlatformCalculatingUsableSize());
            device.commit();
        }
    }

    /**
     * A null result means the committed device was removed, or the name was never committed.
     */
    public String currentNameFromCommittedName(String oldName)
    {
        return fRenamed.get(oldName);
    }
    
    @Override
    public IVirtualDeviceWorkingCopy modifyItem(String name)
    {
        // getItem matches names ignoring case. If nothing matches, the source is null and
        // committing the result adds a new device instead of updating one.
        IVirtualDevice virtualDevice = getItem( name );
        return new VirtualDeviceWorkingCopy (this, virtualDevice);
    }

    /**
     * Removal uses the exact-case key. An unknown name changes nothing and leaves the dirty flag
     * unchanged.
     */
    @Override
	public void removeItem(String name)
    {
        // Remove from the item map
        IPreferenceItem device =  fItems.remove ( name );

        if (device != null)
        {
            // Mark the committed name as removed
            String committedName = committedNameFromCurrentName(name);
            // A device added in this session has no committed name, so it is simply dropped from
            // the map.
            if (committedName != null )
                fRenamed.put(committedName, null);
            fIsDirty = true;
        }
    }
    
    @Override
	public void commit()
    {
        // The dirty flag is cleared before pushing. Changes reach the owner only when it is a
        // DevicePreferences, which includes another working copy.
        if (isDirty())
        {
            fIsDirty = false;
            if (fOwner instanceof DevicePreferences)
                ((DevicePreferences)fOwner).commit(this);
        }
    }
    

    
    public boolean isDirty()
    {
        return fIsDirty;
    }
    
    /**
     * Applies the values of a device working copy to this list.
     * @param originalName the name the device had before editing, or null for a new device
     * @param newValues the edited device values
     */
    public void commitDeviceWorkingCopy(String originalName, IVirtualDevice newValues)
    {
        // A null original name means a new device, stored under its current name.
        if (originalName == null)
        {
            assert (fItems.get(newValues.getName()) == null);
            fItems.put(newValues.getName(), newValues);
            // Restore the rename mapping if this committed name was previously removed
            String newName = newValues.getName();
            // Re-adding a name that was removed in this session restores its identity mapping. For
            // example, after removing "Tablet" and adding a new "Tablet", the entry "Tablet" ->
            // null becomes "Tablet" -> "Tablet", and the owner's commit treats it as a
            // modification.
            if (fRenamed.containsKey(newName) && fRenamed.get(newName) == null)
            {
                assert(committedNameFromCurrentName(newName) == null);
                fRenamed.put(newName, newName);
            }
        }
        else
        {
            // Search for the device copy
            IVirtualDevice item = (IVirtualDevice) fItems.get(originalName);
            
            // Compare the new name
            String newName = newValues.getName();
            
            assert (item.getName().equals(originalName));
            assert (newName != null && !newName.equals(""));
            
            // On rename, the map entry is rekeyed. For example, "Phone A" renamed to "Phone B"
            // moves the same object to the key "Phone B".
            if (!originalName.equals(newName))
            {
                assert(fItems.get(newName) == null);
                
                // Track the rename
                String committedName = committedNameFromCurrentName(originalName);
                if (committedName != null)
                    fRenamed.put(committedName, newName);

                // Replace in the map
                fItems.remove (originalName);
                fItems.put (newName, item);
            }

            // Copying into the existing object keeps the same instance in the map under its
            // current key.
            item.copyFrom(newValues);
        }
        // Any commit of a device marks the list dirty, even when the values have not changed.
        fIsDirty = true;
    }
}
