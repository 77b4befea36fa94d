/*
 * Edits working copies of a project's library path and source attachment path without touching the
 * arrays passed in. Callers add or remove entries through the raw and convenience operations, then
 * read the results back with getLibraryPath and getSourceAttachmentPaths. Membership checks look
 * through both top-level entries and the child libraries each entry reports, so a library already
 * supplied by a container such as the Flex SDK is not added twice.
 */
package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexSDKClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Helper class that manages an update of the lib path and the source
 * attachment path.
 */
public class LibPathUpdater
{
    private List<IClassPathEntry> libPath;
    private List<IClassPathEntry> sourceAttachmentPath;
    private IActionScriptProjectSettings context;
    
    public LibPathUpdater(IClassPathEntry[] libPath, IClassPathEntry[] sourceAttachmentPath, IActionScriptProjectSettings context)
    {
        this.context = context;        
        // The lists are copies with some spare capacity, so later changes never write back to the
        // caller's arrays.
        this.libPath = new ArrayList<IClassPathEntry>(libPath.length + 6);
        this.libPath.addAll(Arrays.asList(libPath));
        this.sourceAttachmentPath = new ArrayList<IClassPathEntry>(sourceAttachmentPath.length + 6);
        this.sourceAttachmentPath.addAll(Arrays.asList(sourceAttachmentPath));
    }

    public boolean libPathContains(IClassPathEntry entry)
    {
        Iterator<IClassPathEntry> iter = libPath.iterator();

        // The current source attachments are passed to getChildLibraries, so an entry's children
        // are computed with the sources known at this point.
        IClassPathEntry[] sourcePathArray = getSourceAttachmentPaths();

        // for each lib path chunk...
        while (iter.hasNext())
        {
            IClassPathEntry next = iter.next();
            // if the entry is in the libPath, we're done!
            if (next.equals(entry))
            {
                return true;
            }
            
            //...get it's children and check them. 
            IClassPathEntry[] children = next.getChildLibraries(sourcePathArray);
            if (children != null)
            {
                for (int i = 0; i < children.length; i++)
                {
                    if (children[i].equals(entry))
                    {
                        return true;
                    }
                }
            }
        }
        
        //this guy wasn't in there.
        return false;
    }
    
    //
    // raw ops
    //
    
    public void addClassPathEntry(IClassPathEntry entry)
    {
        if (!libPathContains(entry))
        {
            libPath.add(entry);
        }        
    }

    
    /**
     * libPathContains also matches child libraries, but List.remove drops only a top-level equal
     * entry, so an entry present only as a child of, for example, the SDK stays in effect.
     */
    public void removeClassPathEntry(IClassPathEntry entry)
    {
        if (libPathContains(entry))
        {
            libPath.remove(entry);
        }        
    }
    
    //
    // convenience ops
    // 
    
    public void addSwcIfNew(String path)
    {
        // Link type 1 is the default used by every overload that does not take one.
        addSwcIfNew(path, null, 1);
    }
    
    public void addPathIfNew(String path)
    {
        // kind 1: source path entry
        addEntryIfNew(1, path, null, 1);
    }

    public void addSwcIfNew(String path, int linkType)
    {
        addSwcIfNew(path, null, linkType);
    }

    public void addSwcIfNew(String path, String source)
    {
        addSwcIfNew(path, source, 1);
    }

    public void addSwcIfNew(String path, String source, int linkType)
    {
        // kind 3: SWC library entry
        addEntryIfNew(3, path, source, linkType);
    }

    /**
     * Builds the entry, records any source attachment, and then adds it to the library path unless
     * it is already reachable. When an SDK entry has the new entry in its exclusion list, it is
     * removed from that list and not appended, so the library comes back through the SDK.
     */
    protected void addEntryIfNew(int kind, String path, String source, int linkType)
    {
        // create
        IClassPathEntry swc = ClassPathEntryFactory.newEntry(kind, path, context);
        swc.setLinkType(linkType);
        
        // add source
        if (source != null)
        {
            // The source is attached before the containment check, so the source attachment array
            // passed to getChildLibraries already includes this entry.
            swc.setSourceValue(source);            
            // add to sap if new
            if (!sourceAttachmentPath.contains(swc))
            {
                sourceAttachmentPath.add(swc);
            }
        }
            
        // add to libPath if new
        if (!libPathContains(swc))
        {
            // move from the exclude list if need be
            boolean wasExcluded = false;
            Iterator<IClassPathEntry> iter = libPath.iterator();
            outter:
            while (iter.hasNext())
            {
                IClassPathEntry existingEntry = iter.next();
                if (existingEntry.getKind() == IClassPathEntry.KIND_FLEX_SDK)
                {
                    IFlexSDKClassPathEntry flexSDK = (IFlexSDKClassPathEntry)existingEntry;
                    IClassPathEntry[] excluded = flexSDK.getExcludedEntries();
                    for (int i = 0; i < excluded.length; i++)
                    {
                        if (excluded[i].equals(swc))
                        {
                            wasExcluded = true;
                            flexSDK.removeFromExclusionList(swc);
                            // The labelled break leaves both loops at the first SDK exclusion that
                            // matches; any further SDK entries are not checked.
                            break outter;
                        }
                    }
                }
            }
            
            // add it if we didn't move it
            if (!wasExcluded)
            {
                libPath.add(swc);
            }
        }         
    }
    
    /**
     * The SDK entry is built from the settings context alone; the path argument is not used in
     * this body.
     */
    public void addSdkIfNew(String path)
    {
        IClassPathEntry sdk = ClassPathEntryFactory.newFlexSDKEntry(context);
        if (!libPathContains(sdk))
        {
            libPath.add(sdk);
            
            // something got added, so let's fix up the sourcePath
            IClassPathEntry[] children = sdk.getChildLibraries(null);
            for (int i = 0; i < children.length; i++)
            {
                if (children[i].getSourceValue() != null)
                {
                    sourceAttachmentPath.add(children[i]);
                }
            }
        }
    }
    
    
    
    //
    // accessors
    // 
    
    
    public IClassPathEntry[] getLibraryPath()
    {
        // Returns a new array each call, in insertion order, so changing it does not change the
        // updater's list.
        return libPath.toArray(new IClassPathEntry[libPath.size()]);
    }
    
    public IClassPathEntry[] getSourceAttachmentPaths()
    {
        return sourceAttachmentPath.toArray(new IClassPathEntry[sourceAttachmentPath.size()]);
    }
    
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("libraryPath: ").append(libPath.toString());
        sb.append("\n");
        sb.append("sourceAttachmentPaths: ").append(sourceAttachmentPath.toString());
        return sb.toString();
    }
}
