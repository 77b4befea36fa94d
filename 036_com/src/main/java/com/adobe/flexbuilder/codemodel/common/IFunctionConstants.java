/*
 * Holds shared string names for the encodeURI and navigateToURL functions, plus the window target
 * values navigateToURL accepts.
 */
package com.adobe.flexbuilder.codemodel.common;

public class IFunctionConstants
{
    public static final String encodeURI = "encodeURI";
    
    public static final String navigateToURL= "navigateToURL";
    public static final String navigateToURLWindowSelf = "_self";
    public static final String nagivateToURLWindowBlank = "_blank";
    public static final String navigateToURLWindowParent = "_parent";
    public static final String navigateToURLWindowTop = "_top";
}
