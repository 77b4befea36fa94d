package com.adobe.flexide.nativelibs;

import org.eclipse.core.runtime.Platform;

/**
 * Glue to the native AdobeCrashReporter library, used on Mac OS X only.
 */
public class CrashReporterJNI
{
    /**
     * The library is loaded only on Mac OS X, and a load failure is only printed.
     */
    static
    {
        try
        {
            if (Platform.getOS().equals(Platform.OS_MACOSX))
                System.loadLibrary("CrashReporter");
        } catch (Throwable t)
        {
            t.printStackTrace();
        }
    }
    public static final int kAdobeCrashReporterUserChoose = 0;
    public static final int kAdobeCrashReporterSendWithoutPrompt = 1;
    public static final int kAdobeCrashReporterOff = 2;
    
    private static final native void InitializeAdobeCrashReporterImpl(int mode, String bundleNameAndVersion);
    
    ///////// Public API
    
    /**
     * Initializes the AdobeCrashReporter on Mac OS X.
     */
    public static void InitializeAdobeCrashReporter()
    {
        // On other systems this does nothing, which avoids calling a library that was never
        // loaded.
        if(Platform.getOS().equals(Platform.OS_MACOSX))
            InitializeAdobeCrashReporterImpl( kAdobeCrashReporterUserChoose, null);
    }
}
