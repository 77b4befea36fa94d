package com.adobe.flexbuilder.util;

public class OSUtils
{

    /**
     * The OS version of Windows 8 is 6.2.
     */
    private static final String WIN8_OS_VERSION = "6.2"; //$NON-NLS-1$

    // The system property holding the OS version.
    private static final String OS_VERSION_PROPERTY = "os.version"; //$NON-NLS-1$

    /**
     * Detect whether we are on Windows 8 platform or not.
     * @return true if we are on Windows 8, false otherwise.
     */
    public static boolean isWIN8()
    {        
        final String osVersion = System.getProperty(OS_VERSION_PROPERTY);
    
        // Compares the version string exactly, so "6.2" matches but any other version, or a
        // missing property (null), gives false.
        if (WIN8_OS_VERSION.equals(osVersion))
        {
            return true;
        }    
        return false;
    }
    
}
