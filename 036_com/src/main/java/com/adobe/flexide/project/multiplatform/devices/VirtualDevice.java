/*
 * Holds one virtual device's screen description (resolution, portrait and landscape usable sizes,
 * pixel density) plus a read-only flag and a platform-calculation flag, on top of the name,
 * platform and ID kept by Device. A device can be built from explicit values, from another
 * IVirtualDevice through copyFrom, or by clone. Only clone makes fresh size pairs; copyFrom keeps
 * the source's pair objects. equals accepts any IVirtualDevice and compares by value, except the
 * platform, which must be the same object.
 */
package com.adobe.flexide.project.multiplatform.devices;

import com.adobe.flexbuilder.project.IPreferenceItem;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.project.multiplatform.IPlatform;

public class VirtualDevice extends Device implements IVirtualDevice
{
    protected Pair<Integer, Integer> fResolution;
    protected Pair<Integer, Integer> fUsableSizePortrait;
    protected Pair<Integer, Integer> fUsableSizeLandscape;
    protected int fPPI;
    protected boolean fIsReadOnly;
    protected boolean fIsPlatformCalculatingUsableSize;
    
    public VirtualDevice(String name, IPlatform platform, Pair<Integer, Integer> resolution, Pair<Integer, Integer> usableSizePortrait,
            Pair<Integer, Integer> usableSizeLandscape, int ppi, String id, boolean isReadOnly, boolean isPlatformCalculatingUsableSize)
    {
        super(name, platform, id);
        
        fResolution = resolution;
        fUsableSizePortrait = usableSizePortrait;
        fUsableSizeLandscape = usableSizeLandscape;
        fPPI = ppi;
        fIsReadOnly = isReadOnly;
        fIsPlatformCalculatingUsableSize = isPlatformCalculatingUsableSize;
    }
    
    /**
     * Device's no-argument constructor runs first, then copyFrom fills every field from source,
     * sharing its Pair instances rather than copying them.
     */
    public VirtualDevice(IVirtualDevice source)
    {
        copyFrom(source);
    }
    
    public int getPPI()
    {
        return fPPI;
    }
    
    public Pair<Integer, Integer> getResolution()
    {
        return fResolution;
    }
    
    public Pair<Integer, Integer> getUsableSize()
    {
        return fUsableSizePortrait;
    }
    
    public Pair<Integer, Integer> getUsableSizeLandscape()
    {
        return fUsableSizeLandscape;
    }
    
    public VirtualDevice clone()
    {
        // Arrive at copies of our size pair instances, in order to prevent changes made to the source
        // from automatically being applied to the clone and thus defeat the
        // purpose of cloning our source device
        Pair<Integer, Integer> newRes = new Pair<Integer, Integer>(fResolution.getLeft(), fResolution.getRight());
        Pair<Integer, Integer> newStageSize = new Pair<Integer, Integer>(fUsableSizePortrait.getLeft(), fUsableSizePortrait.getRight());
        Pair<Integer, Integer> newStageSizeLandscape = new Pair<Integer, Integer>(fUsableSizeLandscape.getLeft(), fUsableSizeLandscape.getRight());
        
        // Name and ID are rebuilt as new String objects and PPI is unboxed back to an int; the
        // platform reference and both flags are carried over as they are. A null name, ID or size
        // pair makes clone throw NullPointerException.
        return new VirtualDevice(new String(fName), fPlatform, newRes, newStageSize, 
                newStageSizeLandscape, new Integer(fPPI), new String(fID), fIsReadOnly, fIsPlatformCalculatingUsableSize);
    }
    
    /**
     * Read-only state is left out of the comparison, so two devices that differ only in it are
     * equal. The platform is compared with == and the other values with equals, and a null fName
     * throws before any comparison.
     */
    public boolean equals(Object obj)
    {
        if (obj instanceof IVirtualDevice)
        {
            IVirtualDevice virtualDevice = (IVirtualDevice)obj;
            if (fName.equals(virtualDevice.getName()) && 
                fPPI == virtualDevice.getPPI() &&
                fPlatform == virtualDevice.getPlatform() &&
                fResolution.equals(virtualDevice.getResolution()) &&
                fUsableSizePortrait.equals(virtualDevice.getUsableSize()) &&
                fUsableSizeLandscape.equals(virtualDevice.getUsableSizeLandscape()) &&
                fID.equals(virtualDevice.getID()) &&
                fIsPlatformCalculatingUsableSize == virtualDevice.isPlatformCalculatingUsableSize())
                return true;
        }
        
        return false;
    }
    
    /**
     * Does nothing when obj is not an IVirtualDevice. Otherwise it overwrites every field, holding
     * the source's own Pair objects, so a change made to one of those pairs is seen by both
     * devices.
     */
    public void copyFrom(IPreferenceItem obj)
    {
        if (obj instanceof IVirtualDevice)
        {
            IVirtualDevice virtualDevice = (IVirtualDevice)obj;
            fName = virtualDevice.getName();
            fID = virtualDevice.getID();
            fPlatform = virtualDevice.getPlatform();
            fPPI = virtualDevice.getPPI();
            fResolution = virtualDevice.getResolution();
            fUsableSizePortrait = virtualDevice.getUsableSize();
            fUsableSizeLandscape = virtualDevice.getUsableSizeLandscape();
            fIsReadOnly = virtualDevice.isReadOnly();
            fIsPlatformCalculatingUsableSize = virtualDevice.isPlatformCalculatingUsableSize();
        }
    }

    public boolean isReadOnly()
    {
        return fIsReadOnly;
    }
    
    public boolean isPlatformCalculatingUsableSize()
    {
        return fIsPlatformCalculatingUsableSize;
    }
}
