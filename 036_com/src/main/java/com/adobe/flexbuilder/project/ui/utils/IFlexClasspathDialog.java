/*
 * Dialog contract with an int-returning open() and getEntry() for the class path entry.
 */
package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.IClassPathEntry;

public interface IFlexClasspathDialog
{
    public int open();

    public IClassPathEntry getEntry();
}
