package com.adobe.flexbuilder.debug.sourcelookup;

/**
 * The source found for a stack frame of a native method: there is no file to open, so the debug
 * model presentation shows no editor for it.
 */
public class NativeSourcePlaceholder
{
}
