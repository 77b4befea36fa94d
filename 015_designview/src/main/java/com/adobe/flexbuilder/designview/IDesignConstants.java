/*
 * Named frame-rate values, rising from hidden (0.1) to high (60.0).
 */
package com.adobe.flexbuilder.designview;

public interface IDesignConstants
{	
    double frameRate_Hidden   = 0.1;
    double frameRate_Inactive = 1.0;
    double frameRate_Active   = 24.0;
    double frameRate_High     = 60.0;
}
