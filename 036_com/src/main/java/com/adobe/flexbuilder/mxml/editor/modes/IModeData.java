package com.adobe.flexbuilder.mxml.editor.modes;

/**
 * A marker interface for implementations that provide data at entry or exit to a mode.
 */
public interface IModeData
{
}
