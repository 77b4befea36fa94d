/*
 * Exposes native font lookups keyed by font name strings as public static methods. Each lookup
 * method calls Initialize(true, 0) before its native call, so the library is set up lazily on
 * first use. Initialize and Shutdown are synchronized on the class and share the initialized flag:
 * InitializeImpl runs once, until Shutdown runs ShutdownImpl and clears the flag, after which the
 * next lookup initializes again. Results come back as native strings or ints, as CTFontFamily
 * arrays of CTFontStyle entries, or through a caller-supplied CTSWFFontDesc.
 */
package com.adobe.flexide.nativelibs;

import org.eclipse.core.runtime.Platform;

/**
 * Contains methods to interface with the Cool Type library to get 
 * metadata about fonts installed on the system.
 */
public class CoolTypeJNI
{
    private static boolean initialized = false;

    static
    {
        // A load failure is printed and not rethrown, so the class still loads; the missing
        // library then surfaces as UnsatisfiedLinkError at the first native call.
        try
        {
            System.loadLibrary("CoolTypeJNI");
        } catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    public static final int resultSuccess = 0;
    public static final int resultUserCancelled = 1;
    public static final int resultErrGeneric = 2;
    public static final int resultErrMemory = 3;
    public static final int resultErrorParam = 4;
    public static final int resultErrorUnsupportedInterface = 5;
    public static final int resultErrorBundleLoadError = 6;
    public static final int resultErrorLibraryLoadError = 7;
    public static final int resultErrorUnsupportedFile = 8;
    public static final int resultFileOpenError = 9;

    public static final int resultErrorUnknown = 10;
    
    public static final int kCTFontTypeType1 = 0;
    public static final int kCTFontTypeTrueType = 1;
    public static final int kCTFontTypeCID = 2;
    public static final int kCTFontTypeATC = 3;
    public static final int kCTFontTypeBitmap = 4;
    public static final int kCTFontTypeOpenTypeCFF = 5;
    public static final int kCTFontTypeOpenTypeCID = 6;
    public static final int kCTFontTypeOpenTypeTT = 7;
    public static final int kCTFontTypeType3 = 8;
    public static final int kCTFontTypeSVG = 9;
    public static final int kCTDontKnowFontType = 10;

    /**
     * libraryFolderPath is null unless Initialize requests it on Windows. BibAddressProc is passed
     * through unchanged, and every lookup wrapper passes 0 for it.
     */
    private static final native void InitializeImpl(
        String libraryFolderPath,
        int BibAddressProc);

    private static final native void ShutdownImpl();
    
    private static final native String GetFontPathImpl(String psFontName);
    
    private static final native String GetFontFamilyNameImpl(String psFontName);
    
    private static final native String GetFullFontNameImpl(String psFontName);
    
    private static final native int GetSWFFontDescImpl(String psFontName,
            com.adobe.flexide.nativelibs.CTSWFFontDesc fontDesc);
    
    private static final native String SWFDeviceFontLookupImpl(String swfFontName, boolean isBold,
            boolean isItalic); 

    private static final native String FindPostScriptNameImpl(String menuFontName, boolean isBold, boolean isItalic); 
    
    private static final native int GetFontTypeImpl(String psFontName);
    
    private static final native CTFontFamily[] GetCTFontListImpl();
    
    private static final native String GetCopyrightStringImpl(String psFontName);
    
    private static final native String GetTrademarkStringImpl(String psFontName);
    
    private static final native String GetLicenseDescriptionImpl(String psFontName);
    
    private static final native String GetLicenseURLImpl(String psFontName);
    
    private static final native String GetVendorIDImpl(String psFontName);


    /**
     * Arguments matter only on the first call after class load or after Shutdown; later calls
     * return at once, whatever they pass. Example: on a non-Windows OS, or with bInitLibraryPath
     * false, InitializeImpl receives a null path.
     */
    public static synchronized void Initialize(boolean bInitLibraryPath, int BibAddressProc)
    {
        if (!initialized)
        {
            // Set before InitializeImpl, so if that native call throws, the flag stays set and
            // later calls do not retry it.
            initialized = true;
            String libraryFolderPath = null;
            
            if (bInitLibraryPath)
            {
                String os = Platform.getOS();
                if (os.equals(Platform.OS_WIN32))
                {
                    // TODO: Use a better value than "BIB.dll"
                    final String importerLib = "BIB.dll";
                    libraryFolderPath = NativeLibsPlugin
                        .getPathForNativeLib(importerLib);
    
                    // The assert is checked only when assertions are enabled with -ea; otherwise a
                    // null path goes on to InitializeImpl.
                    assert libraryFolderPath != null;
                } 
            }
            
            InitializeImpl(libraryFolderPath, BibAddressProc);
        }
    }

    /**
     * Does nothing when not initialized. The flag is cleared only after ShutdownImpl returns, so a
     * throwing ShutdownImpl leaves it set.
     */
    public static synchronized void Shutdown()
    {
        if (initialized)
        {
            ShutdownImpl();
            initialized = false;
        }
    }
    
    public static String GetFontPath(String psFontName)
    {
        // After the first call this costs one flag check under the class lock; the lookup itself
        // runs outside that lock.
        Initialize(true, 0);
        return GetFontPathImpl(psFontName);
    }
    
    public static String GetFontFamilyName(String psFontName)
    {
        Initialize(true, 0);
        return GetFontFamilyNameImpl(psFontName);
    }
        
    public static String GetFullFontName(String psFontName)
    {
        Initialize(true, 0);
        return GetFullFontNameImpl(psFontName);
    }
    
    public static int GetSWFFontDesc(String psFontName, CTSWFFontDesc fontDesc)
    {
        Initialize(true, 0);
        // The caller must supply the CTSWFFontDesc instance, and the native call receives it as
        // given; the int result is the native return value.
        return GetSWFFontDescImpl(psFontName, fontDesc);
    }
    
    public static int GetFontType(String psFontName)
    {
        Initialize(true, 0);
        return GetFontTypeImpl(psFontName);
    }
    
    public static CTFontFamily[] GetCTFontList()
    {
        Initialize(true, 0);
        return GetCTFontListImpl();
    }
    
    public static String SWFDeviceFontLookup(String swfFontName, boolean isBold, boolean isItalic)
    {
        Initialize(true, 0);
        return SWFDeviceFontLookupImpl(swfFontName, isBold, isItalic);
    }

    public static String FindPostScriptName(String menuFontName, boolean isBold, boolean isItalic)
    {
        Initialize(true, 0);
        return FindPostScriptNameImpl(menuFontName, isBold, isItalic);
    }
    
    public static String GetCopyrightString(String psFontName)
    {
        Initialize(true, 0);
        return GetCopyrightStringImpl(psFontName);
    }
    
    public static String GetTrademarkString(String psFontName)
    {
        Initialize(true, 0);
        return GetTrademarkStringImpl(psFontName);
    }
    
    public static String GetLicenseDescription(String psFontName)
    {
        Initialize(true, 0);
        return GetLicenseDescriptionImpl(psFontName);
    }
    
    public static String GetLicenseURL(String psFontName)
    {
        Initialize(true, 0);
        return GetLicenseURLImpl(psFontName);
    }
    
    public static String GetVendorID(String psFontName)
    {
        Initialize(true, 0);
        return GetVendorIDImpl(psFontName);
    }
}
