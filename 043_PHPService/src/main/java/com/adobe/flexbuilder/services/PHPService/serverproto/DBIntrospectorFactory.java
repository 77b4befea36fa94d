package com.adobe.flexbuilder.services.PHPService.serverproto;

import org.eclipse.core.runtime.Assert;

/**
 * Factory for getting DBIntrospector implementations.
 */
public class DBIntrospectorFactory {

	/**
	 * Returns a DBIntrospector instance.
	 * 
	 * @param serverType the server type; only "PHP" is supported
	 * @param urlText the url from which the necessary AMF services can be called
	 * @return IServerBasedDBIntrospector
	 */
	public static IServerBasedDBIntrospector getIntrospector(String serverType, String urlText) {
		// Throws a NullPointerException on a null serverType. Any other type fails the assertion
		// and returns null if assertions do not throw.
		if(serverType.equals("PHP")) {
			return new PHPDBIntrospector(urlText);
		} else {
			Assert.isTrue(false, "unsupported server type: "+serverType);
			return null;
		}
	}
}
