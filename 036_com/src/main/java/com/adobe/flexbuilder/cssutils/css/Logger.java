package com.adobe.flexbuilder.cssutils.css;

/**
 * Receives the errors and warnings found while a style sheet is parsed.
 */
public interface Logger
{
    /**
     * These messages carry no place; the overloads with a path and line point into a file.
     */
    public void logError(String message);

    public void logWarning(String message);

    public void logError(String path, int line, String message);

    public void logWarning(String path, int line, String message);
}
