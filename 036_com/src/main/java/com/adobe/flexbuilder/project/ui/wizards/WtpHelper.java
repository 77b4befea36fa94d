/*
 * Reports whether the web tools servlet UI bundle is present in a usable state, computing the
 * answer once and caching it in two static flags for later calls.
 */
package com.adobe.flexbuilder.project.ui.wizards;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class WtpHelper {
	
    private static boolean wtpInstalled = false;
    private static boolean wtpChecked = false;
    
	public static boolean isWtpInstalled() throws CoreException {
		
		
		if (!wtpChecked) {
			
			wtpChecked = true;
			   
	    	Bundle wst = null;
	    	
	    	Bundle servletUi = Platform.getBundle("org.eclipse.jst.servlet.ui");
	    	
	    	if ( servletUi == null)
	    	{
	    		// WTP is not installed.
	    		wtpInstalled = false;
	    		wst = Platform.getBundle("org.eclipse.wst");
	    	}	    		    		    	
	    	else
	    	{
	    		int state = servletUi.getState();
	    		// Only a bundle past INSTALLED, such as RESOLVED or ACTIVE, counts; a bundle that
	    		// is merely installed leaves the answer false.
	    		if(state != Bundle.UNINSTALLED &&
	    		   state != Bundle.INSTALLED)
	    		{
	    			wtpInstalled = true;
		    		// JST has been found, now look for class for SDK compatibility
		    		try 
		    		{
						// The bundle alone is not enough: if this class cannot be loaded, the
						// caller gets a CoreException instead of an answer.
						Class.forName("org.eclipse.wst.common.frameworks.datamodel.IDataModel");
					}
		    		catch(ClassNotFoundException e)
		    		{
		    			// Set the flag to false so the check runs again next time.
		    			wtpChecked = false;
						throw FlexProjectCore.createCoreException(FlexProjectUI.getString("wizard.FlexProjectServerTypePage.errors.wtpMustClean"), e);
					}
	    		}
			}
		}
		
		return wtpInstalled;
	}

}
