package com.adobe.flexbuilder.editorcore.ui.pi;

/**
 * Enumeration of various display states used to coordinate
 * the state of various display elements controlled by the view menus and the viewer.
 */
public final class DisplayState
{
    // Display keys
    public static final int flag_ControlsVisible  = 0x0010;
    public static final int flag_DisplayActive    = 0x0020;

    /**
     * Both flag bits set: 0x0010 | 0x0020 = 0x0030.
     */
    public static final int ValidSelection        = flag_ControlsVisible | flag_DisplayActive;
    /**
     * The low values share flag_ControlsVisible, so InvalidTag is 0x0011 and NoSelection is
     * 0x0013; compare whole values, not bits.
     */
    public static final int InvalidTag            = flag_ControlsVisible | 1;
    public static final int NotVisual             = flag_ControlsVisible | 2;
    public static final int NotStyle              = flag_ControlsVisible | 4;
    public static final int AmbiguousType         = flag_ControlsVisible | 5;
    public static final int NoSelection           = flag_ControlsVisible | 3;
    
    /**
     * These lack flag_ControlsVisible, so testing that bit separates them from the states above.
     */
    public static final int NoProject             = 0x0004;
    public static final int CodeEditor            = 0x0005;
    public static final int NoEditor              = 0x0006;
    public static final int WrongEditor           = 0x0007;
}
