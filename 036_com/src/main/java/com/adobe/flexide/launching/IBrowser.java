/*
 * Supplies a browser executable and the parameter string for a launch URL.
 */
package com.adobe.flexide.launching;

import java.io.File;

public interface IBrowser {
	File getBrowser();
	String getParameters(String launchUrl);
}
