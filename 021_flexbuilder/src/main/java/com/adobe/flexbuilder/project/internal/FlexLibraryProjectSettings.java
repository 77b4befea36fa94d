/*
 * Keeps the library-specific project settings on top of the ActionScript ones: class names to
 * include, a map of resource source paths to destination paths, and XML namespace manifest
 * entries. The IProject constructor reads them from the library description file through the
 * container returned by getFlexLibSettingsRoot, and saveDescription writes them back through a new
 * container built the same way. Each setting object holds its current value in a value field,
 * which the getters and setters read and assign directly. The anonymous array settings move each
 * element into and out of shared attribute objects while tags are written or read.
 */
package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.XMLNamespaceManifestPath;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.persist.ArraySetting;
import com.adobe.flexbuilder.project.persist.AttrSetting;
import com.adobe.flexbuilder.project.persist.ContainerTag;
import com.adobe.flexbuilder.project.persist.IntSetting;
import com.adobe.flexbuilder.project.persist.PathSetting;
import com.adobe.flexbuilder.project.persist.PersistableSettings;
import com.adobe.flexbuilder.project.persist.RepeatingSetting;
import com.adobe.flexbuilder.project.persist.StringSetting;
import com.adobe.flexbuilder.project.persist.TagSetting;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class FlexLibraryProjectSettings extends ActionScriptProjectSettings implements IMutableFlexLibraryProjectSettings
{
    /**
     * Written as an attribute of the root tag; a value above 1 read from disk calls
     * newerVersionEncountered.
     */
    private IntSetting version = new IntSetting("version");
    /**
     * Each element becomes one classEntry tag, with the class name string in its path attribute.
     */
    private ArraySetting includeClasses = new ArraySetting("includeClasses", "classEntry")
        {
            private StringSetting path = new StringSetting("path");
            
            protected AttrSetting[] getAttributes()
            {
                return new AttrSetting[] {path};
            }
            
            protected Object[] createArray(int size)
            {
                return new String[size];
            }
            
            protected void beforeWriteItem(int index)
            {
                // The single path attribute object is reused for every element, so it only holds
                // the current element between this callback and the tag write.
                path.value = (String)value[index];
            }
            
            protected void afterReadItem(int index)
            {
                // Reading runs the other way: after a tag is parsed, its path attribute is copied
                // into the array slot at index.
                value[index] = path.value;
            }
        };
    private IncludeResourcesSetting includeFiles = new IncludeResourcesSetting();
    /**
     * Writes one resourceEntry tag per map entry and, when reading, rebuilds the map from those
     * tags; the iterator field set in beginWrite must exist before beforeWriteItem is called.
     */
    private static class IncludeResourcesSetting extends RepeatingSetting
    {
        private Map value;
        
        private PathSetting sourcePath = new PathSetting("sourcePath", false, false);
        private PathSetting destPath = new PathSetting("destPath", false, false);
        private Iterator iterator;

        IncludeResourcesSetting()
        {
            super("includeResources", "resourceEntry", false);
        }
        
        protected AttrSetting[] getAttributes()
        {
            return new AttrSetting[] {sourcePath, destPath};
        }

        protected void beginWrite()
        {
            iterator = value.entrySet().iterator();
        }
        
        protected boolean beforeWriteItem()
        {
            // Returning false once the entry iterator is exhausted is how this setting reports
            // that no entries are left to write.
            if (iterator.hasNext())
            {
                Map.Entry entry = (Map.Entry)iterator.next();
                sourcePath.value = (IPath)entry.getKey();
                destPath.value = (IPath)entry.getValue();
                return true;
            }
            return false;
        }

        protected void beginRead(int count)
        {
            // The count argument is ignored; each read starts from a new empty HashMap, so earlier
            // entries are discarded.
            value = new HashMap();
        }
        
        protected void afterReadItem()
        {
            // If two tags share a source path, the later one replaces the earlier destination.
            value.put(sourcePath.value, destPath.value);
        }

        public void copyTo(TagSetting target)
        {
            IncludeResourcesSetting dest = (IncludeResourcesSetting) target;
            // The copy gets its own HashMap, so later puts on one map do not show in the other;
            // the IPath keys and values are the same objects in both.
            dest.value = new HashMap(value);
        }
    }
    /**
     * Each XMLNamespaceManifestPath is stored as a namespace attribute plus a manifest path
     * attribute.
     */
    private ArraySetting manifestPaths = new ArraySetting("namespaceManifests", "namespaceManifestEntry")
    {
        private StringSetting namespace = new StringSetting("namespace");
        private PathSetting path = new PathSetting("manifest", false, false);
        
        protected AttrSetting[] getAttributes()
        {
            return new AttrSetting[] {namespace, path};
        }
        
        protected Object[] createArray(int size)
        {
            return new XMLNamespaceManifestPath[size];
        }
        
        protected void beforeWriteItem(int index)
        {
            XMLNamespaceManifestPath entry = (XMLNamespaceManifestPath)value[index];
            namespace.value = entry.getXmlNamespace();
            path.value = entry.getManifestPath();
        }
        
        protected void afterReadItem(int index)
        {
            value[index] = new XMLNamespaceManifestPath(namespace.value, path.value);
        }
    };
    
    public FlexLibraryProjectSettings(String name, IPath path, boolean useDefaultBehavior)
    {
        super(name, path, useDefaultBehavior);
        
        // Initialize to default values
        version.value = 1;
        
        // Defaults are empty rather than null, matching the setters, which reject null.
        setIncludeClasses(new String[0]);
        setIncludeFiles(new HashMap());
        setManifestPaths(new XMLNamespaceManifestPath[0]);
    }
    
    public FlexLibraryProjectSettings(ActionScriptProjectSettings asSettings)
    {
        super(asSettings);
        // This conversion is meant only for plain ActionScript settings; library settings go
        // through the copy constructor.
        assert !(asSettings instanceof FlexLibraryProjectSettings);
        
        // Initialize to default values
        version.value = 1;
        
        setIncludeClasses(new String[0]);
        setIncludeFiles(new HashMap());
        setManifestPaths(new XMLNamespaceManifestPath[0]);
    }
    
    public FlexLibraryProjectSettings(FlexLibraryProjectSettings source)
    {
        super(source);
        // Both roots are built fresh but wrap each instance's own setting fields, so copyTo moves
        // values from the source fields into this object's fields.
        source.getFlexLibSettingsRoot().copyTo(getFlexLibSettingsRoot());
    }
    
    public ActionScriptProjectSettings createClone()
    {
        return new FlexLibraryProjectSettings(this);
    }
    
    public FlexLibraryProjectSettings(IProject currentProject)
    {
        super(currentProject);
        final IFile descriptionFile = currentProject.getFile(
                FlexLibraryProjectDescriptionFile.PROJECT_DESCRIPTION_FILE);
        final TagSetting flexLibSettingsRoot = getFlexLibSettingsRoot();
        PersistableSettings.readPersistenceFile(descriptionFile, flexLibSettingsRoot);
        if (version.value > 1)
            newerVersionEncountered();
    }
    
    public void saveDescription(final IProject currentProject, final IProgressMonitor monitor)
    {
        // The superclass writes its own file first; the library file is written afterwards with
        // the same monitor.
        super.saveDescription(currentProject, monitor);
        final IFile descriptionFile = currentProject.getFile(
                FlexLibraryProjectDescriptionFile.PROJECT_DESCRIPTION_FILE);
        final TagSetting flexLibSettingsRoot = getFlexLibSettingsRoot();
        PersistableSettings.writePersistenceFile(descriptionFile, flexLibSettingsRoot, monitor);
    }
    
    public String[] getIncludeClasses()
    {
        // Returns the stored array itself, so changing its elements changes these settings.
        return (String[])includeClasses.value;
    }

    public void setIncludeClasses(String[] newIncludeClasses)
    {
        if (newIncludeClasses == null)
            throw new IllegalArgumentException();
        
        includeClasses.value = newIncludeClasses;
    }

    /**
     * @return The map of source paths to destination paths of the resources
     * included in this library's SWC.
     */
    public Map getIncludeFiles()
    {
        return includeFiles.value;
    }

    /**
     * @param map The map of source paths to destination paths of the resources
     * included in this library's SWC; must not be null.
     */
    public void setIncludeFiles(Map map)
    {
        if (map == null)
            throw new IllegalArgumentException();
        
        // The caller's map is stored as is, not copied.
        includeFiles.value = map;
    }

    public XMLNamespaceManifestPath[] getManifestPaths()
    {
        return (XMLNamespaceManifestPath[])manifestPaths.value;
    }

    public void setManifestPaths(XMLNamespaceManifestPath[] newPaths)
    {
        if (newPaths == null)
            throw new IllegalArgumentException();
        manifestPaths.value = newPaths;
    }
    
    private TagSetting getFlexLibSettingsRoot()
    {
        // A new container is built on each call, but it wraps this object's version,
        // includeClasses, includeFiles and manifestPaths fields, so reads and writes through it
        // update those fields.
        return new ContainerTag("flexLibProperties", new AttrSetting[] {version}, new TagSetting[] {
                includeClasses, includeFiles, manifestPaths});
    }
}
