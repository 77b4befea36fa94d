/*
 * Pairs a SWC path with a status; the registry groups these by status as failure details.
 */
package com.adobe.flexide.designitems.types;

public interface IDesignModeSWCInfo
{
    public enum DesignModeSWCInfo
    {
        VERSION_MISMATCH,
        NOT_NEEDED_IN_DV
    };
    
  public String getSWCPath();
  public DesignModeSWCInfo getSWCInfo();
}
