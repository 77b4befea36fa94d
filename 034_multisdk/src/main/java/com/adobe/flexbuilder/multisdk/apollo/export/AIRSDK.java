/*
 * Reports the AIR SDK version by delegating to the SDK's own version query.
 */
package com.adobe.flexbuilder.multisdk.apollo.export;

import com.adobe.flexbuilder.project.air.export.IAIRSDK;

public class AIRSDK implements IAIRSDK
{
    public String getVersion()
    {
    	return com.adobe.air.SDK.getVersion();
    }
}
