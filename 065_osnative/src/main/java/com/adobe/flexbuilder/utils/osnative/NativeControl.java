package com.adobe.flexbuilder.utils.osnative;

import com.adobe.flexbuilder.utils.osnative.mac.Cursors;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.jface.bindings.Binding;
import org.eclipse.jface.bindings.Trigger;
import org.eclipse.jface.bindings.TriggerSequence;
import org.eclipse.jface.bindings.keys.KeyBinding;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.GCData;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.internal.carbon.AlertStdCFStringAlertParamRec;
import org.eclipse.swt.internal.carbon.CFRange;
import org.eclipse.swt.internal.carbon.CGRect;
import org.eclipse.swt.internal.carbon.HICommand;
import org.eclipse.swt.internal.carbon.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.keys.BindingService;
import org.eclipse.ui.keys.IBindingService;

public class NativeControl
{
	
    // Mac-only control size definitions.
	private static final int kControlSizeTag = 0x73697A65;  // 'size'
	private static final short kControlSizeSmall = 1;
	private static final short kControlSizeMini = 3;

	public static final int kLSRolesAll = -1;
	public static final int kLSRolesViewer = 2;
	
    private static final int kHICommandCut = 0x63757420;
    private static final int kHICommandCopy = 0x636F7079;
    private static final int kHICommandPaste = 0x70617374;
    private static final int kHICommandClear = 0x636C6561;
    private static final int kHICommandSelectAll = 0x73616C6C;


	/**
     * Determines whether the current platform is MacOS X,
     * and may be used to compile out platform-specific sections of the source code.
     * 
     * @return Always true on the Mac and false on Windows.  You can expect that this static method will get optimized out by your code compiling tool.
     */
    public static final boolean isMacOSX()
	{
		// Hard-wired for this Mac build, so callers' platform branches fold to constants.
		return true;
	}

	/**
     * Determines whether the current platform is Windows,
     * and may be used to compile out platform-specific sections of the source code.
     * 
     * @return Always false on the Mac and true on Windows.  You can expect that this static method will get optimized out by your code compiling tool.
     */
	public static final boolean isWin32()
	{
		return false;
	}

	/**
     * Sets the control's control size to small.
     * 
     * @param inControl the SWT control to set the size on
     */
    public static final void setSmallControlSize(Control inControl)
	{
		// The data size is 2 because the value is one short; the second argument 0 addresses the
		// whole control rather than a part of it.
		OS.SetControlData(inControl.handle, 0, kControlSizeTag, 2, new short[] { kControlSizeSmall });
	}

	/**
     * Sets the control's control size to mini.
     * 
     * @param inControl the SWT control to set the size on
     */
    public static final void setMiniControlSize(Control inControl)
	{
		OS.SetControlData(inControl.handle, 0, kControlSizeTag, 2, new short[] { kControlSizeMini });		
	}
	
	
	/**
	 * 
	 * @return the current keyboard modifiers
	 */
	public static int getCurrentEventKeyModifiers()
	{
		// Carbon modifier bits are mapped one by one to SWT masks; bits not listed here, such as
		// caps lock, are dropped.
		int modifiers = OS.GetCurrentEventKeyModifiers();
		int swtModifiers = 0;
		
		if ((modifiers & OS.optionKey) != 0)
			swtModifiers |= SWT.ALT;
		if ((modifiers & OS.cmdKey) != 0)
			swtModifiers |= SWT.COMMAND;
		if ((modifiers & OS.controlKey) != 0)
			swtModifiers |= SWT.CTRL;
		if ((modifiers & OS.shiftKey) != 0)
			swtModifiers |= SWT.SHIFT;

		return swtModifiers;
	}
	
	/**
	 * Player runner creation
	 */
	public static IPlayerRunner createPlayerRunner(Runnable inTaskMaster)
	{
		return new PlayerRunner(inTaskMaster);
	}
        
        /**
	 * 
	 * @return whether the mouse button is still down
	 */	
	public static boolean isMouseButtonDown()
	{
		return OS.StillDown();
	}/**
 	 * The full directory name where trusted files can be placed.
 	 * 
 	 * @return directory name of trusted files
 	 */
	public static String getFlashPlayerTrustDirectory()
	{
		// String.valueOf turns a missing user.home property into the text "null" rather than
		// throwing.
		return 
		new StringBuilder(
		String.valueOf(System.getProperty("user.home"))).append( "/Library/Preferences/Macromedia/Flash Player/#Security/FlashPlayerTrust" ).toString();
	}
	
	/**
 	 * Make the Debug Last command bind to Command-F11 instead of just F11.
 	 */
	public static void
	fixDebugLastTrigger()
	{
		// Only the first binding of the Debug Last command to plain F11 is replaced; the method
		// returns right after, so a second such binding keeps F11.
		IWorkbench wb = PlatformUI.getWorkbench();
		IBindingService bindingService = wb.getService( IBindingService.class );
		Binding[] bindings = bindingService.getBindings();
		for( int i = 0; i < bindings.length; i++ )
		{
			ParameterizedCommand paramCmd = bindings[ i ].getParameterizedCommand();			
			if( paramCmd != null && paramCmd.getCommand() != null )
			{	
				String cmdId = paramCmd.getCommand().getId();
				if( cmdId.equals( "org.eclipse.debug.ui.commands.DebugLast" ) )
				{
					TriggerSequence triggerSeq = bindings[ i ].getTriggerSequence();
					if( triggerSeq != null )
					{
						Trigger[] triggers = triggerSeq.getTriggers();
						if( triggers.length != 0 && triggers[ 0 ] instanceof org.eclipse.jface.bindings.keys.KeyStroke )
						{
							KeyStroke	keystroke = (org.eclipse.jface.bindings.keys.KeyStroke) triggers[ 0 ];
							// Bindings that already carry a modifier, or use another key, are left
							// alone, so calling this twice changes nothing more.
							if( keystroke.getModifierKeys() == SWT.NONE && keystroke.getNaturalKey() == SWT.F11 )
							{
								Binding oldBinding = bindings[ i ];
								((BindingService)bindingService).removeBinding(oldBinding);
								// The scheme, context, locale and platform are copied so the new
								// binding applies in the same places; it is marked as a user
								// binding.
								KeyBinding newBinding = new KeyBinding(
										KeySequence.getInstance(org.eclipse.jface.bindings.keys.KeyStroke.getInstance(SWT.COMMAND, SWT.F11)),
										paramCmd,
										oldBinding.getSchemeId(),
										oldBinding.getContextId(),
										oldBinding.getLocale(),
										oldBinding.getPlatform(),
										null,
										Binding.USER);
								((BindingService)bindingService).addBinding(newBinding);
								
								return;
							}
						}
					}
				}
			}
		}
    }	

	
	/**
	 * Create a (possibly alpha) cursor
	 * 
	 * @param inDisplay
	 * @param inCursorID
	 */
	public static Cursor createCursor(Display inDisplay, int inCursorID)
	{
		return Cursors.createCursor(inDisplay, inCursorID);
	}

	public static Cursor createCursorWithAlpha(Display display, ImageData imageSrc, int hotX, int hotY)
	{
		//	On Mac the regular command will work appropriately with alpha channels
		return new Cursor(  display, imageSrc, hotX, hotY );
	}	

	/**
	 * Look up the path of the default viewer application for a file extension.
	 * 
	 * @param extension
	 * @return the application path, or null if none was found
	 */
	public static String getApplicationPathForExtension( String extension )
	{
		// Null or empty extensions return null without touching Core Foundation.
		if( extension == null || extension.length() == 0 )
			return null;

		String location = null;
		
		char[] chars = new char[extension.length()];
		extension.getChars(0, chars.length, chars, 0);
		int cfExt = OS.CFStringCreateWithCharacters(OS.kCFAllocatorDefault, chars, chars.length);

		if (cfExt != 0)
		{
			try
			{
				//	LSGetApplicationForInfo() is looked up by reflection since not every SWT version provides it
				byte[] fsRef = new byte[80];
				Class osClass = OS.class;
				// getDeclaredMethod throws NoSuchMethodException rather than returning null, so an
				// SWT without this method ends in the catch below and the result stays null.
				Method lsGetAppInfoMethod = osClass.getDeclaredMethod("LSGetApplicationForInfo", new Class[]{int.class, int.class, int.class, int.class, byte[].class, int[].class});
				if ( lsGetAppInfoMethod == null)
					return null;
				
				// The arguments are passed as boxed ints to match the int parameters of the
				// reflected signature; null is passed for the last, int[], argument.
				Integer returnVal = (Integer) lsGetAppInfoMethod.invoke(osClass, new Object[]{new Integer(0), 
						new Integer(0), 
						new Integer(cfExt), 
						new Integer(kLSRolesViewer), 
						fsRef, 
						null} );
				int err = returnVal.intValue();
			
				if (err == OS.noErr)
				{
					// The FSRef filled in by the lookup is read only when the call reported noErr.
					int url = OS.CFURLCreateFromFSRef(OS.kCFAllocatorDefault, fsRef);
					if( url != 0 )
					{
						try
						{
							int path = OS.CFURLCopyFileSystemPath(url, OS.kCFURLPOSIXPathStyle);
							if( path != 0 )
							{
								try
								{
									int len = OS.CFStringGetLength(path);
									// An empty path leaves location null.
									if (len != 0)
									{
										char[] buffer = new char[len];
										CFRange range = new CFRange();
										range.length = len;
										OS.CFStringGetCharacters(path, range, buffer);
										location = new String(buffer);
									}
								}
								finally
								{
									// Each Core Foundation object is released in its own finally,
									// inner first, so a failure at any step still frees what was
									// created.
									OS.CFRelease(path);
								}
							}
						}
						finally
						{
							OS.CFRelease(url);
						}
					}
				}
			}
			catch (Exception e)
			{
				//	The lookup is unavailable or failed; return what we have
			}
			finally
			{
				// cfExt is released on every path once created, including the early return and any
				// exception.
				OS.CFRelease(cfExt);
			}
		}

		return location;
	}

    public static void hideWindowDropShadow(Shell shell)
    {
        try
        {
            // shellHandle is not public in SWT, so it is read by reflection; on failure the stack
            // trace is printed and the shadow stays.
            Field shellHandleField = Shell.class.getDeclaredField("shellHandle");
            shellHandleField.setAccessible(true);
            int shellHandle = shellHandleField.getInt(shell);
            // 2097152 = kWindowNoShadowAttribute
            OS.ChangeWindowAttributes(shellHandle, 2097152, 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Ignore exception and leave drop shadow on.
        }
	}

	public static void givePaletteBehavior(Shell shell)
	{
        try
        {
        	Field shellHandleField = Shell.class.getDeclaredField("shellHandle");
            shellHandleField.setAccessible(true);
        	int shellHandle = shellHandleField.getInt(shell);
        	// Scope 0 is passed for the shell's window; any reflection failure only prints the
        	// stack trace.
        	OS.SetWindowActivationScope(shellHandle, 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }    
	}
	
	/**
	 * Show a native alert asking whether to save changes.
	 * 
	 * @return SWT.YES for save, SWT.NO for don't save, SWT.CANCEL otherwise
	 */
	public static int
	confirmSave(	String messageString,
			String explanationString,
			String saveString,
			String dontSaveString,
			String cancelString )
   {
		//	Create the buttons
		//
		int alertType = OS.kAlertCautionAlert;
		// Each CFString stays 0 when its Java string is null, and only non-zero ones are released
		// after the alert is created.
		int message = 0;
		int explanation = 0;
		int save = 0;
		int dontSave = 0;
		int cancel = 0;
		if( messageString != null )
		{
			char[] buffer = new char[messageString.length()];
			messageString.getChars(0, buffer.length, buffer, 0);
			message = OS.CFStringCreateWithCharacters(OS.kCFAllocatorDefault, buffer, buffer.length);
		}
		if( explanationString != null )
		{
			char[] buffer = new char[explanationString.length()];
			explanationString.getChars(0, buffer.length, buffer, 0);
			explanation = OS.CFStringCreateWithCharacters(OS.kCFAllocatorDefault, buffer, buffer.length);
		}
		if( saveString != null )
		{
			char[] buffer = new char[saveString.length()];
			saveString.getChars(0, buffer.length, buffer, 0);
			save = OS.CFStringCreateWithCharacters(OS.kCFAllocatorDefault, buffer, buffer.length);
		}
		if( dontSaveString != null )
		{
			char[] buffer = new char[dontSaveString.length()];
			dontSaveString.getChars(0, buffer.length, buffer, 0);
			dontSave = OS.CFStringCreateWithCharacters(OS.kCFAllocatorDefault, buffer, buffer.length);
		}
		if( cancelString != null )
		{
			char[] buffer = new char[cancelString.length()];
			cancelString.getChars(0, buffer.length, buffer, 0);
			cancel = OS.CFStringCreateWithCharacters(OS.kCFAllocatorDefault, buffer, buffer.length);
		}

		AlertStdCFStringAlertParamRec param = new AlertStdCFStringAlertParamRec();
		param.version = (short)OS.kStdCFStringAlertVersionOne;
		param.position = 0x700A;  //  kWindowAlertPositionParentWindowScreen
		param.defaultButton = (short)OS.kAlertStdAlertOKButton;
		param.defaultText = save;
		param.otherText = dontSave;
		param.cancelButton = (short)OS.kAlertStdAlertCancelButton;
    	// Without a custom cancel label the standard default cancel text is used.
    	param.cancelText = (cancel != 0) ? cancel : OS.kAlertDefaultCancelText;

    	int[] dialogRef = new int[1];
	    OS.CreateStandardAlert((short)alertType, message, explanation, param, dialogRef);
	    // The strings are released right after CreateStandardAlert and before the alert is run.
	    if (message != 0) OS.CFRelease(message);
	    if (explanation != 0) OS.CFRelease(explanation);
	    if (save != 0) OS.CFRelease(save);
	    if (dontSave != 0) OS.CFRelease(dontSave);
	    if (cancel != 0) OS.CFRelease(cancel);

		//	Push forward the process, move to the foreground
		//
	    if( dialogRef[0] != 0 )
		{
	    	int[] frontProcessOptions = new int[2];
			// Option value 2 in the second slot selects the current process, so the alert appears
			// in front.
			frontProcessOptions[1] = 2;  //  kCurrentProcess
            OS.SetFrontProcessWithOptions(frontProcessOptions, 1);

			//	Run the dialog, wait for a result
    		short[] outItemHit = new short[1];
			OS.RunStandardAlert(dialogRef[0], 0, outItemHit);
			int theResult;
			// Item 1 (OK) means save, item 3 the other button means don't save; anything else, no
			// hit, or a failed alert creation gives SWT.CANCEL.
			if (outItemHit[0] != 0)
			{
				if (outItemHit[0] == OS.kAlertStdAlertOKButton)
				{
					theResult = SWT.YES;
				}
				else if (outItemHit[0] == 3)  //  other button
				{
					theResult = SWT.NO;
				}
				else
				{
					theResult = SWT.CANCEL;
				}
				return theResult;
			}

		}
       return SWT.CANCEL;
   }

	/**
	 *
	 * @param inGC
	 * @param inClearRect
	 */
	public static void clearRectangle( GC inGC, Rectangle inClearRect )
	{
		CGRect cgRect = new CGRect();
		// The origin and size are copied from the requested rectangle.
		cgRect.x = inClearRect.x;
		cgRect.y = inClearRect.y;
		cgRect.width = inClearRect.width;
		cgRect.height = inClearRect.height;

		OS.CGContextClearRect (inGC.handle , cgRect );
	}

	/**
	 * Apply the GC's text antialiasing setting and reset the line layout options
	 * of the GC and of the given text layout.
	 */
	public static void
	fixAntialiasing( GC gc, TextLayout textLayout )
	{
		// Measuring an empty string first makes the GC set up its text layout state before it is
		// read below.
		gc.stringExtent( "" );
		boolean mode = true;
		GCData data = gc.getGCData ();
		switch (gc.getTextAntialias())
		{
			case SWT.DEFAULT:
				// In default mode antialiasing is turned off only for a GC drawing to neither a
				// window or control (its drawable) nor an image.
				if ((data.drawable == 0) && (data.image == null)) mode = false;
				break;
			case SWT.OFF:
				mode = false;
		}
		if( mode )
		{
			OS.CGContextSetShouldAntialias (gc.handle, mode);
			int[] buffer = new int[1];
			// A 4-byte native buffer holding 0 is the value given for the line layout options tag;
			// it is freed only after both layouts have been updated.
			int ptr1 = OS.NewPtr (4);
			buffer[0] = 0;
			OS.memmove (ptr1, buffer, 4);
			int tags[] = { 7 };  //  kATSULineLayoutOptionsTag
			int sizes[] = { 4 };
			int values[] = { ptr1 };

			OS.ATSUSetLayoutControls (data.layout, tags.length, tags, sizes, values);

			//	Get the control of the text layout
			//
            if( textLayout != null )
            {
    			try
    			{
    				// TextLayout keeps its native layout in a private field, read by reflection; a
    				// failure skips only that layout.
    				Field layoutField = TextLayout.class.getDeclaredField("layout");
    				layoutField.setAccessible(true);
                    int layout = layoutField.getInt( textLayout );
    				if( layout != 0 )
    					OS.ATSUSetLayoutControls( layout, tags.length, tags, sizes, values );
    			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    			}
            }
			OS.DisposePtr (ptr1);
		}

	}

    /**
     * dispatch the command that was fired to a Mac widget.
     */
    public static void fireEditItemCommand(String itemID, PlayerControl inAPEControl)
    {
        int command = 0;
        if (itemID.equals(ActionFactory.CUT.getId()))
            command = kHICommandCut;
        else if (itemID.equals(ActionFactory.COPY.getId()))
            command = kHICommandCopy;
        else if (itemID.equals(ActionFactory.PASTE.getId()))
            command = kHICommandPaste;
        else if (itemID.equals(ActionFactory.DELETE.getId()))
            command = kHICommandClear;
        else if (itemID.equals(ActionFactory.SELECT_ALL.getId()))
            command = kHICommandSelectAll;
        // Ids other than cut, copy, paste, delete and select-all leave command at 0 and send
        // nothing.
        if (command != 0)
        {
            final int[] outEvent = new int[1];
            OS.CreateEvent(0, OS.kEventClassCommand, OS.kEventCommandProcess, 0, 0, outEvent);
            if (outEvent[0] != 0)
            {
                HICommand hiCommand = new HICommand();
                hiCommand.attributes = 1;
                hiCommand.commandID = command;
                // The command travels as the direct object of a command-process event sent
                // straight to the control's target, and the event is released afterwards.
                OS.SetEventParameter(outEvent[0], OS.kEventParamDirectObject, OS.typeHICommand, HICommand.sizeof, hiCommand);
                int eventTarget = OS.GetControlEventTarget(inAPEControl.handle);
                OS.SendEventToEventTarget(outEvent[0], eventTarget);
                OS.ReleaseEvent(outEvent[0]);
            }
        }
    }

	/**
	 *	
	 * @return the minimum height of a bordered window
	 */
	public static int borderedMinimumWindowHeight() 
	{
		return 2;
	}

	/**
	 * Returns the native handle of an SWT control.
	 * 
	 * @param inControl the native SWT Control we want the handle from
	 * @return the native handle
	 */
	public static long getOSHandle(Control inControl)
	{
		// The int handle is widened to long for a platform-neutral signature.
		return inControl.handle;
	}

	/**
	 * Returns the native window handle of a shell.  Eclipse does not expose it, so it is
	 * read by reflection.
	 * 
	 * @param inShell the native SWT Shell we want the handle from
	 * @return the native window handle, or 0 if it could not be read
	 */
	public static long getOSShellHandle(Shell inShell)
	{
		try
		{
			Field windowField = Shell.class.getDeclaredField("shellHandle");
			windowField.setAccessible(true);
			// getLong reads the int field widened to long; any failure returns 0.
			return windowField.getLong(inShell);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Launching with elevated rights is not supported on the Mac.
	 * 
	 * @param fileName the absolute path to the file to launch
	 * @param args the launch arguments
	 * 
	 * @return always false
	 */
	public static boolean launchElevated(String fileName, String args)
	{
		return false;
	}
	
	/**
	 * On Windows, the Run As Confirmation Dialog includes a shield icon on the confirm button.  On the Mac
	 * nothing is done.
	 * 
	 * @param confirmButton the SWT Button representing the confirm button (right-most)
	 */
	public static void displayShieldIconOnButton(final Button confirmButton)
	{
	
	}
	
	/**
	 * Shows the No-Drop Cursor for drag-and-drop operations; does nothing on the Mac.
	 */
	public static void showNoDropCursor()
	{
	}
	
}
