/* Stand-in for the Carbon SWT internals (Carbon SWT is long gone and not on Maven Central): plain
 * stand-in that lets the mac native helpers compile and run on Linux/GTK; every call does nothing. */
package org.eclipse.swt.internal.carbon;

public class OS {
	public static final int noErr = 0;
	public static final int cmdKey = 1 << 8;
	public static final int shiftKey = 1 << 9;
	public static final int optionKey = 1 << 11;
	public static final int controlKey = 1 << 12;
	public static final int kCFAllocatorDefault = 0;
	public static final int kCFURLPOSIXPathStyle = 0;
	public static final int kAlertCautionAlert = 2;
	public static final int kAlertDefaultCancelText = -1;
	public static final int kAlertStdAlertOKButton = 1;
	public static final int kAlertStdAlertCancelButton = 2;
	public static final int kStdCFStringAlertVersionOne = 1;
	public static final int kEventClassCommand = ('c' << 24) | ('m' << 16) | ('d' << 8) | 's';
	public static final int kEventCommandProcess = 1;
	public static final int kEventParamDirectObject = ('-' << 24) | ('-' << 16) | ('-' << 8) | '-';
	public static final int typeHICommand = ('h' << 24) | ('c' << 16) | ('m' << 8) | 'd';

	public static int kCFRunLoopCommonModes() { return 0; }
	public static int kCFRunLoopDefaultMode() { return 0; }

	public static int SetControlData(long control, int part, int tagName, int size, short[] data) { return 0; }
	public static int GetCurrentEventKeyModifiers() { return 0; }
	/**
	 * Always false; the Carbon call reports whether the mouse button is still held down.
	 */
	public static boolean StillDown() { return false; }
	public static int CFStringCreateWithCharacters(int alloc, char[] chars, int numChars) { return 0; }
	public static int CFURLCreateFromFSRef(int allocator, byte[] fsRef) { return 0; }
	public static int CFURLCopyFileSystemPath(int url, int pathStyle) { return 0; }
	public static int CFStringGetLength(int theString) { return 0; }
	public static void CFStringGetCharacters(int theString, CFRange range, char[] buffer) { }
	public static void CFRelease(int cf) { }
	public static int ChangeWindowAttributes(int window, int setTheseAttributes, int clearTheseAttributes) { return 0; }
	public static int SetWindowActivationScope(int window, int scope) { return 0; }
	/**
	 * Returns noErr but leaves outAlert[0] unset; RunStandardAlert likewise leaves outItemHit
	 * unset, so no button choice comes back.
	 */
	public static int CreateStandardAlert(short alertType, int error, int explanation, AlertStdCFStringAlertParamRec param, int[] outAlert) { return 0; }
	public static int SetFrontProcessWithOptions(int[] psn, int options) { return 0; }
	public static int RunStandardAlert(int inAlert, int filterProc, short[] outItemHit) { return 0; }
	public static void CGContextClearRect(long ctx, CGRect rect) { }
	public static void CGContextSetShouldAntialias(long ctx, boolean shouldAntialias) { }
	public static int NewPtr(int size) { return 0; }
	public static void memmove(int dest, int[] src, int count) { }
	public static int ATSUSetLayoutControls(long iTextLayout, int iAttributeCount, int[] iTag, int[] iValueSize, int[] iValue) { return 0; }
	public static void DisposePtr(int p) { }
	public static int CreateEvent(int allocator, int inClassID, int kind, double when, int flags, int[] outEvent) { return 0; }
	public static int SetEventParameter(int inEvent, int inName, int inType, int inSize, HICommand inDataPtr) { return 0; }
	public static int GetControlEventTarget(long cHandle) { return 0; }
	public static int SendEventToEventTarget(int theEvent, int theTarget) { return 0; }
	public static void ReleaseEvent(int theEvent) { }
	public static int DrawThemeButton(Rect inBounds, short inKind, ThemeButtonDrawInfo inNewInfo, ThemeButtonDrawInfo inPrevInfo, int inEraseProc, int inLabelProc, int inUserData) { return 0; }
	public static int CFRunLoopRunInMode(int mode, double seconds, boolean returnAfterSourceHandled) { return 0; }
	public static void CFRunLoopStop(int rl) { }
	public static int GetCurrentEventLoop() { return 0; }
	public static int GetCFRunLoopFromEventLoop(int inEventLoop) { return 0; }
	public static int CFRunLoopObserverCreate(int allocator, int activities, boolean repeats, int order, int callout, int context) { return 0; }
	public static void CFRunLoopAddObserver(int rl, int observer, int mode) { }
	public static void CFRunLoopObserverInvalidate(int observer) { }
}
