package com.adobe.flexbuilder.launching.ui.status_handlers;

import org.eclipse.debug.core.IStatusHandler;

/**
 * Abstract base class for all of our status handlers.  Mainly
 * of use for pulling out repetitive code.
 */
public abstract class AbstractStatusHandler implements IStatusHandler
{
    /**
     * Platform line separator, defaulting to "\n".
     */
    protected static String fNewline = System.getProperty("line.separator", "\n");
}
