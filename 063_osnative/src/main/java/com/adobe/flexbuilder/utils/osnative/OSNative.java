/*
 * Exposes a native bridge library to Java as static native calls for Windows version info, the
 * registry, shell folders, memory, toolhelp snapshots, processes and file search, along with
 * access-flag constants. enumProcesses and enumFiles drive a first/next native pair that refills
 * one reused struct, so they copy each result and close the WindowsHandle afterwards.
 * getEquivalentFileWithoutEncodingProblems uses enumFiles to swap path segments the default
 * charset cannot carry for their alternate names. The two PID helpers read private fields of a
 * Process by reflection.
 */
package com.adobe.flexbuilder.utils.osnative;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class OSNative {
    static {
        // The library must be loaded before initIDs or any other native method runs; if it cannot
        // be found, OSNative fails to initialize and no native call can be made.
        System.loadLibrary("JNIToNativeBridge");
        initIDs();
    }
    
    private static native void initIDs();

    
    ////////////////////////////////////////////////////////////////////////////
    //
    //  Windows File Version Info APIs
    // 
    ////////////////////////////////////////////////////////////////////////////

    public static native byte[] GetFileVersionInfo(String filename);
    public static native VS_FIXEDFILEINFO VerQueryValue_RootBlock(byte[] data);
    public static native String VerQueryValue(byte[] data, String query);


    ////////////////////////////////////////////////////////////////////////////
    //
    //  Windows Registry APIs
    //
    ////////////////////////////////////////////////////////////////////////////

    public static native Object queryWindowsRegistry(String regPath, String keyValue);


    ////////////////////////////////////////////////////////////////////////////
    //
    //  Windows Shell APIs
    //
    ////////////////////////////////////////////////////////////////////////////

    public static native String getSpecialFolderPath(int nFolder, boolean fCreate);


    ////////////////////////////////////////////////////////////////////////////
    //
    //  Windows Memory APIs
    //
    ////////////////////////////////////////////////////////////////////////////

    public static native VS_MEMORYSTATUSEX GlobalMemoryStatusEx();
    public static native VS_LARGESTFREEBLOCKS GetLargestFreeMemoryBlocks();
    public static native VS_PROCESS_MEMORY_COUNTERS GetProcessMemoryInfo();


    ////////////////////////////////////////////////////////////////////////////
    //
    //  Windows Thread APIs
    //
    ////////////////////////////////////////////////////////////////////////////

    public static final int TH32CS_SNAPHEAPLIST = 0x00000001;
    public static final int TH32CS_SNAPPROCESS  = 0x00000002;
    public static final int TH32CS_SNAPTHREAD   = 0x00000004;
    public static final int TH32CS_SNAPMODULE   = 0x00000008;
    public static final int TH32CS_SNAPMODULE32 = 0x00000010;
    /**
     * ORs the four snapshot flags above into 0x0000000F; TH32CS_SNAPMODULE32 and TH32CS_INHERIT
     * are left out.
     */
    public static final int TH32CS_SNAPALL      = TH32CS_SNAPHEAPLIST | TH32CS_SNAPPROCESS | 
                                                  TH32CS_SNAPTHREAD | TH32CS_SNAPMODULE;
    public static final int TH32CS_INHERIT      = 0x80000000;
                                                  
    /**
     * Passes process ID 0 with TH32CS_SNAPPROCESS and returns one entry per reported process, or
     * an empty array when Process32First reports none.
     */
    public static PROCESSENTRY32[] enumProcesses() {
        WindowsHandle hSnap = CreateToolhelp32Snapshot(TH32CS_SNAPPROCESS, 0);
        try {
            List<PROCESSENTRY32> retval = new ArrayList<PROCESSENTRY32>();
            PROCESSENTRY32 pe = new PROCESSENTRY32();
            if (Process32First(hSnap.handle, pe))
            {
                do {
                    // Both native calls write into the same pe object, so a clone is stored;
                    // adding pe itself would make every list slot the same object, holding the
                    // last process.
                    retval.add(pe.clone());
                } while (Process32Next(hSnap.handle, pe));
            }
            return retval.toArray(new PROCESSENTRY32[retval.size()]);
        } finally {
            // Runs even if a native call or clone throws, so the snapshot handle is released on
            // every path.
            hSnap.close();
        }
    }

    public static native WindowsHandle CreateToolhelp32Snapshot(int nFlags, int nProcessID);
    public static native boolean Process32First(long hSnapshot, PROCESSENTRY32 lppe);
    public static native boolean Process32Next(long hSnapshot, PROCESSENTRY32 lppe);


    ////////////////////////////////////////////////////////////////////////////
    //
    //  Windows Process APIs
    //
    ////////////////////////////////////////////////////////////////////////////

    public static final int STANDARD_RIGHTS_REQUIRED = 0x000F0000;
    public static final int SYNCHRONIZE = 0x00100000;
    public static final int PROCESS_TERMINATE = 0x00000001;
    public static final int PROCESS_CREATE_THREAD = 0x00000002;
    public static final int PROCESS_SET_SESSIONID = 0x00000004;
    public static final int PROCESS_VM_OPERATION = 0x00000008;
    public static final int PROCESS_VM_READ = 0x00000010;
    public static final int PROCESS_VM_WRITE = 0x00000020;
    public static final int PROCESS_DUP_HANDLE = 0x00000040;
    public static final int PROCESS_CREATE_PROCESS = 0x00000080;
    public static final int PROCESS_SET_QUOTA = 0x00000100;
    public static final int PROCESS_SET_INFORMATION = 0x00000200;
    public static final int PROCESS_QUERY_INFORMATION = 0x00000400;
    public static final int PROCESS_SUSPEND_RESUME = 0x00000800;
    public static final int PROCESS_QUERY_LIMITED_INFORMATION = 0x00001000;
    /**
     * 0x000F0000 | 0x00100000 | 0xFFFF gives 0x001FFFFF, which covers every PROCESS_ flag listed
     * above.
     */
    public static final int PROCESS_ALL_ACCESS = STANDARD_RIGHTS_REQUIRED | SYNCHRONIZE | 0xFFFF;

    /**
     * Reads the private long field named handle from the Process implementation by reflection and
     * passes it to the native GetProcessId. Each of the four caught failures is logged and 0 is
     * returned, so callers must treat 0 as no PID.
     */
    public static int getWindowsPidFromJavaProcess(Process pr) {
        int pid = 0;
        Class procCls;
        try {
            procCls = pr.getClass();
            // The lookup uses the runtime class of pr. A class with no field named handle throws
            // NoSuchFieldException, and a field that cannot be read as a long makes getLong throw
            // IllegalArgumentException.
            Field fld = procCls.getDeclaredField("handle");
            fld.setAccessible(true);
            long handle = fld.getLong(pr);
            pid = GetProcessId(handle);
        } catch (SecurityException e) {
            OSNativePlugin.log(null, e);
        } catch (IllegalArgumentException e) {
            OSNativePlugin.log(null, e);
        } catch (NoSuchFieldException e) {
            OSNativePlugin.log(null, e);
        } catch (IllegalAccessException e) {
            OSNativePlugin.log(null, e);
        }
        return pid;
    }

    /**
     * Follows the same reflection pattern as the Windows variant, but reads an int field named pid
     * directly, with no native call; any failure is logged and 0 is returned.
     */
    public static int getMacPidFromJavaProcess(Process pr) {
        int pid = 0;
        Class procCls;
        try {
            procCls = pr.getClass();
            Field fld = procCls.getDeclaredField("pid");
            fld.setAccessible(true);
            pid = fld.getInt(pr);
        } catch (SecurityException e) {
            OSNativePlugin.log(null, e);
        } catch (IllegalArgumentException e) {
            OSNativePlugin.log(null, e);
        } catch (NoSuchFieldException e) {
            OSNativePlugin.log(null, e);
        } catch (IllegalAccessException e) {
            OSNativePlugin.log(null, e);
        }
        return pid;
    }


    public static native int GetProcessId(long handle);
    public static native boolean TerminateProcess(long hProcess, int nExitCode);
    public static native WindowsHandle OpenProcess(int nDesiredAccess, boolean bInheritHandle, int nProcessId);
    public static native void CloseHandle(long hHandle);

    public static native int setAsDefaultApp(String appId);

    ////////////////////////////////////////////////////////////////////////////
    //
    //  Windows Filesystem APIs
    //
    ////////////////////////////////////////////////////////////////////////////

    public static native WindowsHandle FindFirstFile(String path, WIN32_FIND_DATA findData);
    public static native boolean FindNextFile(long hFindFile, WIN32_FIND_DATA findData);
    
    /**
     * Calls FindFirstFile, then FindNextFile until it returns false, storing a clone of the shared
     * findFileData for each match; returns an empty array when nothing matches.
     */
    public static WIN32_FIND_DATA[] enumFiles(String filenamePattern) {
        List<WIN32_FIND_DATA> retval = new ArrayList<WIN32_FIND_DATA>();
        WIN32_FIND_DATA findFileData = new WIN32_FIND_DATA();
        WindowsHandle h = FindFirstFile(filenamePattern, findFileData);
        // INVALID_HANDLE_VALUE means there is no match and nothing to close, so the try/finally
        // runs only for a live handle.
        if (h.handle != WindowsHandle.INVALID_HANDLE_VALUE) {
            try {
                do {
                    retval.add(findFileData.clone());
                } while (FindNextFile(h.handle, findFileData));
            } finally {
                h.close();
            }
        }
        return retval.toArray(new WIN32_FIND_DATA[retval.size()]);
    }


    ////////////////////////////////////////////////////////////////////////////
    //
    //  Miscellaneous APIs
    //
    ////////////////////////////////////////////////////////////////////////////
    
    public static File getEquivalentFileWithoutEncodingProblems(File fd, boolean forceAsciiTest) {
        // Returns fd unless running on Windows and the path fails the test: its text does not
        // survive a round trip through the default charset, or forceAsciiTest is set and a
        // character is above 127. Example: C:\dir\naïve.txt with forceAsciiTest true; dir passes
        // and is kept, naïve.txt fails, enumFiles looks up C:\dir\naïve.txt, and if the first
        // match reports an alternate name such as NAIVE~1.TXT the result is C:\dir\NAIVE~1.TXT.
        File retval = fd;
        
        // This only matters on windows
        if (Platform.OS_WIN32.equals(Platform.getOS())) {
            // Will java handle this okay?
            boolean recreateFilename = !canJavaTranscodeString(fd.toString());
            
            // If this is a case that must be tested...
            if (forceAsciiTest)
                recreateFilename = recreateFilename || hasHighAscii(fd.toString());
            
            // If we needed to rebuild the filename...
            if (recreateFilename) {
                IPath path = new Path(fd.toString());
                // Starts from the device alone, such as C:, with an empty path; each loop pass
                // adds a separator and one segment, so only segments that fail the test can be
                // replaced.
                IPath pathOut = new Path(path.getDevice(), "");
                for (String segment : path.segments()) {
                    if (!pathOut.hasTrailingSeparator())
                        pathOut = pathOut.addTrailingSeparator();
                    
                    // If the java can't handle the string or we need to test that aspect...
                    if (!canJavaTranscodeString(segment) || (forceAsciiTest && hasHighAscii(segment))) {
                        // Try to find the matching filename segment in the shortname namespace
                        String pattern = pathOut.append(segment).toOSString();
                        
                        // The pattern is built on the rebuilt prefix, so a short name chosen for
                        // an earlier segment is used when looking up later ones.
                        WIN32_FIND_DATA[] files = enumFiles(pattern);
                        if (files.length == 0)
                        {
                            // The file does not exist, so the original segment is kept intact.
                            pathOut = pathOut.append(segment);
                        }
                        else {
                            // We found the "equivalent" segment.  Use its alternate (short) name when it has one;
                            // the alternate name is effectively an equivalent filename.
                            if (files[0].cAlternateFileName == null || files[0].cAlternateFileName.length() == 0)
                                pathOut = pathOut.append(segment);
                            else
                                pathOut = pathOut.append(files[0].cAlternateFileName);
                        }
                    }
                    
                    // This was a string that Java could handle and we weren't asked to test it for High Ascii content
                    else {
                        pathOut = pathOut.append(segment);
                    }
                }
                
                retval = pathOut.toFile();
            }
        }
        
        return retval;
    }
    
    
    /**
     * Encodes str with the platform default charset and decodes it back; getBytes replaces
     * characters the charset cannot map, so the strings then differ. For example, under a
     * single-byte Western charset a CJK character does not come back and the method returns false;
     * an empty string returns true.
     */
    private static boolean canJavaTranscodeString(String str) {
        return str.equals(new String(str.getBytes()));
    }
    
    /**
     * Returns true at the first char whose code is above 127, such as é (233); an empty string
     * returns false.
     */
    private static boolean hasHighAscii(String str) {
        for (int i = 0 ; i < str.length() ; i++) {
            if ((int)str.charAt(i) > 127)
                return true;
        }
        return false;
    }

    public static interface IProcessCallback
    {
        public void nextProcess(PROCESSENTRY32 pe32);
    }
}
