/*
 * Lookup that ignores both its version and path arguments and always returns false.
 */
package com.adobe.flexbuilder.utils.osnative;

public class FlashAuthoringLocator {
	
	public boolean findFlashAuthoringApp(String minimumVersion, String path) {		
		return false;
	}

}
