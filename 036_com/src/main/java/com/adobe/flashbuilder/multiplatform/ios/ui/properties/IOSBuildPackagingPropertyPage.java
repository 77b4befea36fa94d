/*
 * Supplies the iOS platform id to the shared multi-platform packaging property page, and picks
 * which of two page ids identifies this page for a given project.
 */
package com.adobe.flashbuilder.multiplatform.ios.ui.properties;

import com.adobe.flashbuilder.project.multiplatform.ui.properties.MultiPlatformBuildPackagingPropertyPage;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformProject;

public class IOSBuildPackagingPropertyPage extends MultiPlatformBuildPackagingPropertyPage
{
	private static final String ID_AS_ONLY = "com.adobe.flashbuilder.multiplatform.ios.ui.IOSActionScriptBuildPackagingPropertyPage";
    private static final String ID = "com.adobe.flashbuilder.multiplatform.ios.ui.IOSBuildPackagingPropertyPage";
    
    
    @Override
    protected String getPlatformID() {
    	return "com.adobe.flexide.multiplatform.ios.platform";
    }
    
    /**
     * Projects that are IMultiPlatformProject get ID; any other value, including null, gets
     * ID_AS_ONLY.
     */
    public static String getID(IMultiPlatformActionScriptProject mpaProject){
    	if (mpaProject instanceof IMultiPlatformProject)
    		return ID; 
    	else 
    		return ID_AS_ONLY;
    }
}
