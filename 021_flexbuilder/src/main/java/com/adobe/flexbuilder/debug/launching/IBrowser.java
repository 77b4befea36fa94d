package com.adobe.flexbuilder.debug.launching;

import java.io.File;

/**
 * Define an interface to obtain a browser.
 */
public interface IBrowser
{
    /**
     * Get the current browser.
     */
	File getBrowser();
}
