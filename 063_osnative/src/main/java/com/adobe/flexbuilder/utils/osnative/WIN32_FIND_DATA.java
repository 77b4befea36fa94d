/*
 * Holds one file-search result filled in by FindFirstFile and FindNextFile; enumFiles stores a
 * clone per match because the native calls reuse one instance.
 */
package com.adobe.flexbuilder.utils.osnative;

public class WIN32_FIND_DATA implements Cloneable {
    public int dwFileAttributes;
    public FILETIME ftCreationTime;
    public FILETIME ftLastAccessTime;
    public FILETIME ftLastWriteTime;
    public int nFileSizeHigh;
    public int nFileSizeLow;
    public String cFileName;
    public String cAlternateFileName;

    @Override
    public WIN32_FIND_DATA clone() {
        try {
            // super.clone() copies fields shallowly, so each non-null FILETIME is cloned too;
            // otherwise the copy and the original would share them. The Strings can be shared.
            WIN32_FIND_DATA clone = (WIN32_FIND_DATA)super.clone();
            if (ftCreationTime != null)
                clone.ftCreationTime = ftCreationTime.clone();
            if (ftLastAccessTime != null)
                clone.ftLastAccessTime = ftLastAccessTime.clone();
            if (ftLastWriteTime != null)
                clone.ftLastWriteTime = ftLastWriteTime.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            OSNativePlugin.log(null, e);
            return null;
        }
    }
}
