/*
 * Makes an SWT control wrap a native handle supplied by the caller instead of creating its own.
 * create() puts the handle in a static field, the superclass constructor picks it up through
 * checkSubclass(), and create() then resets the field to 0. When Flash cursors are on, the control
 * clears its cursor on mouse enter. Edit actions are sent to the native control through
 * NativeControl.fireEditItemCommand, and the Windows-style hooks do nothing or return 0.
 */
package com.adobe.flexbuilder.utils.osnative;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.actions.ActionFactory;

public class PlayerControl extends org.eclipse.swt.widgets.Control implements IPlayerControl
{
	public static final boolean doSizeLogging = false;
	private boolean mUseFlashCursors;

    // Using ourOFPWHandle as a global static is OK assuming there is only one PlayerContent and therefore only one OFPW.
    private static long ourOFPWHandle;

    public static PlayerControl create(Composite inParent, int inStyle, long inOFPWHandle)
    {
        // The handle has to be stored before construction, because the superclass constructor
        // reads it during construction.
        ourOFPWHandle = inOFPWHandle;

        PlayerControl theControl = new PlayerControl(inParent,inStyle);
        
        // Resetting to 0 means a later construction that does not go through create() gets a 0
        // handle.
        ourOFPWHandle = 0;
        
        return theControl;
    }
    
    public void register(long inNativeHandle, IPlayerControl inControl) {}
    public void unregister(long inNativeHandle) {}
    public static int handleWindowsEvent(long inHandle, int inMessage, int inWParam, int inLParam)
    {
        return 0;
    }

    public static void restoreLastCursor()
    {
    	// Acts only when the control under the mouse is a PlayerControl that has Flash cursors
    	// enabled.
    	Control mouseControl = Display.getCurrent().getCursorControl();
    	if (mouseControl instanceof PlayerControl) {
    		PlayerControl pc = (PlayerControl)mouseControl;
    		if (pc.mUseFlashCursors) {
    			// Setting the arrow and then null changes the cursor twice, leaving the control
    			// with no cursor of its own.
    			mouseControl.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
    			mouseControl.setCursor(null);
    		}
    	}
    }
    
    private PlayerControl(Composite parent, int style)
    {
        super(parent, style);
        
        addMouseTrackListener(new MouseTrackAdapter() {
        	public void mouseEnter(MouseEvent e) {
				if (mUseFlashCursors) {
					setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
					setCursor(null);
				}
        	}
        });
    }

    // Adopts the native handle passed to create() while the control is being constructed.
    protected void checkSubclass ()
    {
        handle = (int)ourOFPWHandle;
    }

    public void focusStage() {setFocus();}
    public void focusKeyboard() {}
    public void focusAPE() {}
    public void setUseFlashCursors(boolean inUseFlashCursors) {
    	mUseFlashCursors = inUseFlashCursors;
    }
    public void setWindowNoActivate(boolean value) {}
    public void aboutToOpenNativePopup() {}

	/**
	 * Each edit method passes an ActionFactory id, which fireEditItemCommand maps to a native
	 * command; delete maps to the Clear command.
	 */
	public void cut()
	{
		NativeControl.fireEditItemCommand(ActionFactory.CUT.getId(), this);
	}
	
	public void copy()
	{
		NativeControl.fireEditItemCommand(ActionFactory.COPY.getId(), this);
	}
	
	public void paste()
	{
		NativeControl.fireEditItemCommand(ActionFactory.PASTE.getId(), this);
	}
	
	public void delete()
	{
		NativeControl.fireEditItemCommand(ActionFactory.DELETE.getId(), this);
	}
	
	public void selectAll()
	{
		NativeControl.fireEditItemCommand(ActionFactory.SELECT_ALL.getId(), this);
	}
}
