/*
 * Supplies the compiler's file-exclusion lists (file names, suffixes, extensions) to the project
 * builder through the IFileExclusionContributor getters. The file-name and extension lists are
 * parsed from comma-separated strings in the UI plugin preference store when the class loads,
 * while the suffix list is always the default from DependentFilesResourceVisitor. flushLists
 * refills the same list objects in place after the preference page saves, so callers holding a
 * list returned earlier by a getter see the new contents.
 */
package com.adobe.flexbuilder.ui.fileexclusion;

import com.adobe.flexbuilder.project.compiler.internal.DependentFilesResourceVisitor;
import com.adobe.flexbuilder.project.compiler.internal.IFileExclusionContributor;
import com.adobe.flexbuilder.ui.UIPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.preference.IPreferenceStore;

public class FileExclusionContributor implements IFileExclusionContributor
{
    /**
     * Extensions to exclude, shared by all instances because every getter returns this one static
     * object.
     */
    private static Collection<String> skipExtensions;

    /**
     * Never read from preferences and never refreshed by flushLists.
     */
    private static List<String> skipSuffixes;

    private static List<String> skipFilenames;
    
    // retrieve the prefs at load time
    static
    {
        // Fields are set to starting values first; the preference reads below then replace the
        // file-name and extension lists.
        skipExtensions = null;
        skipSuffixes = DependentFilesResourceVisitor.defaultSkipSuffixes;
        skipFilenames = null;

        // Reading the store here ties the lists to preferences as they stand when the class first
        // loads; later edits arrive only through flushLists.
        IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
        String extensions = store
                .getString(PreferenceInitializer.EXCLUDES_EXTENSIONS_FILTER);
        if (extensions != null)
            skipExtensions = parseString(extensions);
        else
            skipExtensions = DependentFilesResourceVisitor.defaultSkipExtensions;
        String fileNames = store
                .getString(PreferenceInitializer.EXCLUDES_FILES_FILTER);
        if (fileNames != null)
            skipFilenames = parseString(fileNames);
        else
            skipFilenames = DependentFilesResourceVisitor.defaultSkipFilenames;
    }

    /**
     * Returns the live static list rather than a copy, so a later flushLists changes what the
     * caller holds.
     */
    public List<String> getFileList()
    {
        return skipFilenames;
    }

    public List<String> getSuffixList()
    {
        return skipSuffixes;
    }

    public Collection<String> getExtensionList()
    {
        return skipExtensions;
    }

    /**
     * This forces the values to be flushed and re-retrieved from the preference store.
     */
    public static void flushLists()
    {
        // Clearing and refilling, rather than assigning new lists, keeps references handed out by
        // the getters valid.
        skipFilenames.clear();
        skipExtensions.clear();
        IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
        skipFilenames.addAll(parseString(store.getString(PreferenceInitializer.EXCLUDES_FILES_FILTER)));
        skipExtensions.addAll(parseString(store.getString(PreferenceInitializer.EXCLUDES_EXTENSIONS_FILTER)));
    }

    /**
     * Splits on commas and drops empty pieces, so ",a,,b," gives [a, b]; an empty string gives an
     * empty list.
     */
    private static ArrayList<String> parseString(String stringList)
    {
        StringTokenizer st = new StringTokenizer(stringList, ",");
        ArrayList<String> v = new ArrayList<String>(st.countTokens());
        while (st.hasMoreTokens())
        {
            String t = st.nextToken();
            if (t != null && t.length() > 0)
                v.add(t);
        }
        return v;
    }
}
