package com.adobe.flexbuilder.editors.mxml.modes;

/**
 * Carries no members; each mode decides which implementation it passes and casts back.
 */
public interface IModeData
{
	// marker interface
}
