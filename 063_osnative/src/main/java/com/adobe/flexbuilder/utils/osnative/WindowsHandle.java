/*
 * Wraps a native handle value; close() passes it to OSNative.CloseHandle unless it is 0 or
 * INVALID_HANDLE_VALUE, then marks it invalid, and finalize() calls close().
 */
package com.adobe.flexbuilder.utils.osnative;

public class WindowsHandle {
    public static final long INVALID_HANDLE_VALUE = 0xffffffffffffffffL;

    public long handle;

    public WindowsHandle(long h) {
        handle = h;
    }

    public void close() {
        if (handle != INVALID_HANDLE_VALUE && handle != 0) {
            OSNative.CloseHandle(handle);
            handle = INVALID_HANDLE_VALUE;
        }
    }

    @Override
    public void finalize() {
        close();
    }
}
