/*
 * Declares a writable view of a virtual device preference item, adding setters for its platform,
 * screen sizes, pixel density, ID and flags.
 */
package com.adobe.flexide.project.multiplatform.devices;

import com.adobe.flexbuilder.project.IPreferenceItemWorkingCopy;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.project.multiplatform.IPlatform;

public interface IVirtualDeviceWorkingCopy extends IPreferenceItemWorkingCopy, IVirtualDevice
{
    /*
     * PUBLIC SETTERS
     */

    void setPlatform(IPlatform platform);
    
    void setResolution(Pair<Integer, Integer> resolution);
        
    void setUsableSize(Pair<Integer, Integer> usableSize);
    
    /**
     * Sets the landscape usable size; setUsableSize above sets the portrait one, which
     * VirtualDevice returns from getUsableSize.
     */
    void setUsableSizeLandscape(Pair<Integer, Integer> usableSize);
    
    void setPPI(int ppi);
    
    void setID(String id);
    
    void setReadOnly(boolean readOnly);
    
    void setIsPlatformCalculatingUsableSize(boolean value);
}
