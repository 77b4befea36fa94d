/*
 * Integer codes for the properties view's display state; codes that carry flag_ControlsVisible
 * (bit value 16) are told apart by a small low number.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.model;

final public class DisplayState 
{
	// UI state masks	
	static final public int flag_ControlsVisible		= (1 << 4);
	static final public int flag_DisplayActive			= (1 << 5);

	// masked UI states
	static final public int ValidSelection 	= flag_DisplayActive | flag_ControlsVisible;
	/**
	 * NoSelection is 16 | 3 = 19, so testing the controls flag is true for these three and
	 * ValidSelection (48) but false for codes 4 to 7.
	 */
	static final public int InvalidTag 		= flag_ControlsVisible | 1;
	static final public int NotVisual 		= flag_ControlsVisible | 2;
	static final public int NoSelection 	= flag_ControlsVisible | 3;
	
	// unmasked UI states
	static final public int NoProject 		= 4;
	static final public int CodeEditor 		= 5;
	static final public int NoEditor 		= 6;
	static final public int WrongEditor 	= 7;
	
}
