/*
 * Keeps one XML metadata document per workspace project, stored as metadata.xml under the plugin
 * state location in .projects/<project name>, and exposes it through small wrapper classes that
 * read and write attributes on its DOM elements. forProject returns the cached instance for a
 * project name or builds one. The constructor registers the new instance in a static map,
 * subscribes it to workspace change events and loads the file, falling back to an empty
 * projectMetadata root. Callers change the in-memory DOM through the wrappers, and nothing is
 * written until dispose saves, unsubscribes and drops the cache entry; stop disposes every cached
 * instance.
 */
package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.util.XMLUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FlexProjectMetadata implements IResourceChangeListener
{   
    /**
     * Wraps one swf element under the document root. Each getter reads its attribute straight from
     * the DOM, so an edit made through any wrapper of the same element is seen at once.
     */
    public static class SwfElement extends AbstractElementWrapper
    {
        public static final String TAG = "swf"; //$NON-NLS-1$
        public static final String FULLPATH_ATTRIBUTE = "fullPath"; //$NON-NLS-1$
        public static final String WIDTH_ATTRIBUTE = "width"; //$NON-NLS-1$
        public static final String HEIGHT_ATTRIBUTE = "height"; //$NON-NLS-1$
        public static final String BGCOLOR_ATTRIBUTE = "bgcolor"; //$NON-NLS-1$
        private static final String PAGE_TITLE_ATTRIBUTE = "pageTitle"; //$NON-NLS-1$
        
        public SwfElement(Element element)
        {
            super(element);
        }
        
        public IPath getFullPath()
        {
            return new Path(element.getAttribute(FULLPATH_ATTRIBUTE));
        }
        
        public void setFullPath(IPath fullPath)
        {
            // Stored with toPortableString so the text is the same on every OS; getSwf matches
            // against this exact text.
            element.setAttribute(FULLPATH_ATTRIBUTE, fullPath.toPortableString());
        }
        
        public String getWidth()
        {
            return element.getAttribute(WIDTH_ATTRIBUTE);
        }
        
        public void setWidth(String width)
        {
            element.setAttribute(WIDTH_ATTRIBUTE, width);
        }
        
        public String getHeight()
        {
            return element.getAttribute(HEIGHT_ATTRIBUTE);
        }
        
        public void setHeight(String height)
        {
            element.setAttribute(HEIGHT_ATTRIBUTE, height);
        }
        
        public int getBackgroundColor()
        {
            // Reads the colour as base-16 text, the form setBackgroundColor writes; text that is
            // not hex makes parseInt throw NumberFormatException.
            return Integer.parseInt(element.getAttribute(BGCOLOR_ATTRIBUTE), 16);
        }
        
        public void setBackgroundColor(int backgroundColor)
        {
            // Left-pads the hex digits with six zeros and keeps the last six: 0xFF becomes
            // 000000ff, then 0000ff. Digits above the low 24 bits are dropped, so 0xFF123456 is
            // stored as 123456.
            String hexString = new StringBuffer("000000").append(Integer.toHexString(backgroundColor)).toString(); //$NON-NLS-1$
            hexString = hexString.substring(hexString.length() - 6);
            element.setAttribute(BGCOLOR_ATTRIBUTE, hexString);
        }
        
        public void setPageTitle(String pageTitle)
        {
            // A null title removes the attribute, so getPageTitle can report null rather than a
            // stored value.
            if (pageTitle != null)
                element.setAttribute(PAGE_TITLE_ATTRIBUTE, pageTitle);
            else
                element.removeAttribute(PAGE_TITLE_ATTRIBUTE);
        }
        
        public String getPageTitle()
        {
            // hasAttribute tells an absent title, returned as null, apart from one that is
            // present.
            return element.hasAttribute(PAGE_TITLE_ATTRIBUTE) ? element.getAttribute(PAGE_TITLE_ATTRIBUTE) : null;
        }
    }
    
    /**
     * Base of all wrappers: it holds a live reference to an element of the shared metadata
     * document and copies nothing. Changes made through a wrapper therefore go straight into the
     * document that dispose saves.
     */
    abstract public static class AbstractElementWrapper
    {
        protected Element element;
        
        public AbstractElementWrapper(Element element)
        {
            this.element = element;
        }
        
        public Element getElement()
        {
            return element;
        }
    }
    
    /**
     * Wraps the generatedHTMLResources element, whose file children each hold application
     * children, all keyed by a fullPath attribute.
     */
    public static class GeneratedHTMLResourcesElement extends AbstractElementWrapper
    {
        public static final String TAG = "generatedHTMLResources"; //$NON-NLS-1$
        
        public GeneratedHTMLResourcesElement(Element element)
        {
            super(element);
        }
        
        public FileElement[] getFiles()
        {
            // Only direct file children count; deeper elements with the same name are not
            // returned. New wrappers are made on each call.
            Element[] elements = findAllImmediateChildElements(element, FileElement.TAG);
            FileElement[] files = new FileElement[elements.length];
            for (int i = 0; i < elements.length; i++)
                files[i] = new FileElement(elements[i]);
            return files;
        }
        
        /**
         * Linear search by IPath equality on the rebuilt path, returning the first match in
         * document order. When nothing matches and bCreate is true, a new file element is appended
         * with its path set; otherwise the result is null.
         */
        public FileElement getFile(IPath fullPath, boolean bCreate)
        {
            FileElement[] files = getFiles();
            for (int i = 0; i < files.length; i++)
            {
                if (files[i].getFullPath().equals(fullPath))
                    return files[i];
            }
            if (bCreate)
            {
                Element elem = createChildElement(element, FileElement.TAG);
                elem.setAttribute(FileElement.FULLPATH_ATTRIBUTE, fullPath.toPortableString());
                return new FileElement(elem);
            }
            return null;
        }
        
        public FileElement addFile(IPath fullPath)
        {
            return getFile(fullPath, true);
        }
        
        /**
         * Removes only the first file element with this path; a path that is not present is a
         * no-op.
         */
        public void removeFile(IPath fullPath)
        {
            FileElement elementWrapper = getFile(fullPath, false);
            if (elementWrapper != null)
                removeElement(elementWrapper.getElement());
        }
        
        /**
         * Wraps one file element. Its application children are managed with the same
         * lookup-or-create scheme that the parent uses for files.
         */
        public static class FileElement extends AbstractElementWrapper
        {
            public static final String TAG = "file"; //$NON-NLS-1$
            public static final String FULLPATH_ATTRIBUTE = "fullPath"; //$NON-NLS-1$
            
            public FileElement(Element element)
            {
                super(element);
            }
            
            public IPath getFullPath()
            {
                return new Path(element.getAttribute(FULLPATH_ATTRIBUTE));
            }
            
            public void setFullPath(IPath fullPath)
            {
                element.setAttribute(FULLPATH_ATTRIBUTE, fullPath.toPortableString());
            }
            
            public ApplicationElement[] getApplications()
            {
                Element[] elements = findAllImmediateChildElements(element, ApplicationElement.TAG);
                ApplicationElement[] applications = new ApplicationElement[elements.length];
                for (int i = 0; i < elements.length; i++)
                    applications[i] = new ApplicationElement(elements[i]);
                return applications;
            }
            
            /**
             * Same lookup-or-create scheme as getFile, applied to the application children of this
             * file element.
             */
            public ApplicationElement getApplication(IPath fullPath, boolean bCreate)
            {
                ApplicationElement[] applications = getApplications();
                for (int i = 0; i < applications.length; i++)
                {
                    if (applications[i].getFullPath().equals(fullPath))
                        return applications[i];
                }
                if (bCreate)
                {
                    Element elem = createChildElement(element, ApplicationElement.TAG);
                    elem.setAttribute(ApplicationElement.FULLPATH_ATTRIBUTE, fullPath.toPortableString());
                    return new ApplicationElement(elem);
                }
                return null;
            }
            
            public ApplicationElement addApplication(IPath fullPath)
            {
                return getApplication(fullPath, true);
            }
            
            /**
             * Detaches the first matching application element, if there is one.
             */
            public void removeApplication(IPath fullPath)
            {
                ApplicationElement elementWrapper = getApplication(fullPath, false);
                if (elementWrapper != null)
                    removeElement(elementWrapper.getElement());
            }
            
            /**
             * Wraps one application element, which carries only a fullPath attribute.
             */
            public static class ApplicationElement extends AbstractElementWrapper
            {
                public static final String TAG = "application"; //$NON-NLS-1$
                public static final String FULLPATH_ATTRIBUTE = "fullPath"; //$NON-NLS-1$
                
                public ApplicationElement(Element element)
                {
                    super(element);
                }
                
                public IPath getFullPath()
                {
                    return new Path(element.getAttribute(FULLPATH_ATTRIBUTE));
                }
                
                public void setFullPath(IPath fullPath)
                {
                    element.setAttribute(FULLPATH_ATTRIBUTE, fullPath.toPortableString());
                }
            }
        }
    }
    
    /**
     * File name inside the per-project folder built by getProjectFolder.
     */
    private final static String PROPERTIES_FILE = "metadata.xml";
    private IProject fProject;
    /**
     * The in-memory DOM. load guarantees it is non-null with a root element, and every wrapper
     * edits it directly.
     */
    private Document fMetadata;
    /**
     * Cache of live instances keyed by project name, shared by all threads and always locked on
     * itself. The constructor adds entries and dispose removes them.
     */
    private static Map fMapProjectNameToMetadata = new HashMap();
    
    /**
     * Performs no setup; instances are created on demand by forProject.
     */
    public static void start()
    {
    }
    
    public static void stop()
    {
        synchronized(fMapProjectNameToMetadata)
        {
            // Copies the keys first because dispose removes its own entry from the map, which
            // would disturb iteration over the live key set. The lock is reentrant, so dispose can
            // take it again while it is held here.
            String[] keySet = (String[])fMapProjectNameToMetadata.keySet().toArray(new String[0]);
            for (int i = 0; i < keySet.length; i++)
            {
                String key = keySet[i];
                FlexProjectMetadata desc = (FlexProjectMetadata)fMapProjectNameToMetadata.get(key);
                desc.dispose();
            }
        }
    }
    
    /**
     * Runs under the map lock so that two threads asking for the same project cannot each build an
     * instance. The constructor, not this method, puts the new instance into the map.
     */
    public static FlexProjectMetadata forProject(IProject project)
    {
        synchronized(fMapProjectNameToMetadata)
        {
            FlexProjectMetadata metadata = (FlexProjectMetadata)fMapProjectNameToMetadata.get(project.getName());
            if (metadata == null)
                metadata = new FlexProjectMetadata(project);
            return metadata;
        }
    }
    
    private FlexProjectMetadata(IProject project)
    {
        String projectName = project.getName();
        //There shouldn't already be a metadata for this project name
        synchronized (fMapProjectNameToMetadata)
        {
            // Reached only through forProject after a cache miss, so the name must not be mapped
            // yet; the assert fires only when assertions are enabled.
            assert (fMapProjectNameToMetadata.get(projectName) == null);
            fMapProjectNameToMetadata.put(projectName, this);
        }
        
        fProject = project;
        // Registered for POST_CHANGE events; dispose removes the listener.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
        
        // Runs last because load derives the file location from getProject(), so fProject must
        // already be set.
        load();
    }
    
    /**
     * Scans only direct children and returns the first element with exactly this node name, or
     * null. Text and other non-element nodes are skipped.
     */
    private Element findFirstImmediateChildElement(Element parentElement, String name)
    {
        NodeList childNodes = parentElement.getChildNodes();
        int nodeCount = childNodes.getLength();
        for (int i = 0; i < nodeCount; i++)
        {
            Node childNode = childNodes.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals(name))
            {
                return (Element)childNode;
            }
        }
        return null;
    }
    
    /**
     * Like findFirstImmediateChildElement, but collects every match in document order and returns
     * an empty array when none match. It is static so the nested wrapper classes can call it.
     */
    private static Element[] findAllImmediateChildElements(Element parentElement, String name)
    {
        NodeList childNodes = parentElement.getChildNodes();
        int nodeCount = childNodes.getLength();
        List childElements = new ArrayList(nodeCount);
        for (int i = 0; i < nodeCount; i++)
        {
            Node childNode = childNodes.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals(name))
            {
                childElements.add(childNode);
            }
        }
        return (Element[])childElements.toArray(new Element[childElements.size()]);
    }
    
    public Element[] getSwfs()
    {
        // Returns raw elements rather than SwfElement wrappers; getSwf wraps the one it finds.
        return findAllImmediateChildElements(fMetadata.getDocumentElement(), SwfElement.TAG);
    }
    
    /**
     * Matches on the stored portable path text, so the first swf whose fullPath equals
     * fullPath.toPortableString() wins. With bCreate set and no match, it delegates to addSwf.
     */
    public SwfElement getSwf(IPath fullPath, boolean bCreate)
    {
        String path = fullPath.toPortableString();
        Element[] swfs = getSwfs();
        for (int i = 0; i < swfs.length; i++)
        {
            String pth = swfs[i].getAttribute(SwfElement.FULLPATH_ATTRIBUTE); 
            if (path.equals(pth))
                return new SwfElement(swfs[i]);
        }
        if (bCreate)
            return addSwf(fullPath);
        return null;
    }
    
    /**
     * Appends a new swf element without looking for an existing one. Two calls with the same path
     * therefore give two elements, and getSwf returns the first.
     */
    public SwfElement addSwf(IPath fullPath)
    {
        Element element = createChildElement(fMetadata.getDocumentElement(), SwfElement.TAG);
        SwfElement swfElement = new SwfElement(element);
        swfElement.setFullPath(fullPath);
        return swfElement;
    }
    
    /**
     * Returns the removed, now detached wrapper, or null when no swf has this path; only the first
     * match is removed.
     */
    public SwfElement removeSwf(IPath fullPath)
    {
        SwfElement swfElement = getSwf(fullPath, false);
        if (swfElement != null)
            removeElement(swfElement.getElement());
        return swfElement;
    }
    
    /**
     * Returns the first generatedHTMLResources child of the root. When none exists it appends one
     * if bCreate is true and returns null otherwise.
     */
    public GeneratedHTMLResourcesElement getGeneratedHTMLResources(boolean bCreate)
    {
        Element element = findFirstImmediateChildElement(fMetadata.getDocumentElement(), GeneratedHTMLResourcesElement.TAG);
        if (element == null)
        {
            if (bCreate)
            {
                element = fMetadata.createElement(GeneratedHTMLResourcesElement.TAG);
                fMetadata.getDocumentElement().appendChild(element);
            }
            else
                return null;
        }
        return new GeneratedHTMLResourcesElement(element);
    }
    
    /**
     * Creates the element through the parent's owning document, as DOM requires, and appends it as
     * the last child.
     */
    public static Element createChildElement(Element parentElement, String childElementName)
    {
        Element element = parentElement.getOwnerDocument().createElement(childElementName);
        parentElement.appendChild(element);
        return element;
    }
    
    public static void removeElement(Element element)
    {
        // A detached element has no parent, in which case nothing is done, so removing the same
        // element twice is harmless.
        Node parent = element.getParentNode();
        if (parent != null)
            parent.removeChild(element);
    }
    
    private void load()
    {
        try
        {
            // bCreate is false, so loading never creates folders. A null result or a missing file
            // leaves fMetadata null and falls through to the empty-document fallback.
            File propertiesFile = getProjectPropertiesFile(getProject().getName(), false);
            if (propertiesFile != null && propertiesFile.exists())
            {
                InputStream is = null;
                try
                {
                    is = new FileInputStream(propertiesFile);
                    // A parse failure propagates to the outer catch, where it is logged, and also
                    // ends in the fallback below.
                    fMetadata = XMLUtil.toDocument(is);
                    
                }
                catch (FileNotFoundException e)
                {
                    //we just checked for this above.  Should never happen
                }
                finally
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException e)
                    {
                        FlexProjectCore.log("Could not close stream", e);
                    }
                }
            }
        }
        catch (Exception e1)
        {
            FlexProjectCore.log("Error loading project metadata", e1);
        }
        // Keeps fMetadata non-null: a fresh document with a projectMetadata root is used whenever
        // nothing could be read.
        if (fMetadata == null)
        {
            fMetadata = XMLUtil.newDocument();
            fMetadata.appendChild(fMetadata.createElement("projectMetadata"));
        }
    }
    
    /**
     * Serializes the DOM to a stream and copies it into metadata.xml in 4096-byte chunks. Errors
     * are logged rather than thrown, so the caller is not told when a save fails and the in-memory
     * document is left as it was.
     */
    private void save()
    {
        InputStream istream = null;
        OutputStream ostream = null;
        
        try
        {
            istream = XMLUtil.toInputStream(fMetadata);
            
            // bCreate is true here, unlike in load, so the .projects/<name> folders are made if
            // they are missing.
            File propertiesFile = getProjectPropertiesFile(fProject.getName(), true);
            
            ostream = new FileOutputStream(propertiesFile);
            
            byte[] buffer = new byte[4096];
            int count;

            while ((count = istream.read(buffer)) != -1)
                ostream.write(buffer, 0, count);
        }
        catch (CoreException e)
        {
            FlexProjectCore.log("Error saving project metadata", e);
        }
        catch (IOException e)
        {
            FlexProjectCore.log("Error saving project metadata", e);
        }
        finally
        {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // close.
            if (istream != null)
            {
                try
                {
                    istream.close();
                }
                catch (IOException e)
                {
                    FlexProjectCore.log("Error saving project metadata", e);
                }
            }
            if (ostream != null)
            {
                try
                {
                    ostream.close();
                }
                catch (IOException e)
                {
                    FlexProjectCore.log("Error saving project metadata", e);
                }
            }
        }

    }
    
    private File getProjectPropertiesFile(String projectName, boolean bCreate)
    {
        File projectFolder = getProjectFolder(projectName, bCreate);
        if (projectFolder == null)
            return null;
        return new File(projectFolder, PROPERTIES_FILE);
    }
    
    /**
     * Walks three levels: the plugin state location, its .projects folder, then a folder named
     * after the project. A missing level is made with mkdir when bCreate is true; otherwise, or
     * when mkdir fails, the method returns null.
     */
    private File getProjectFolder(String projectName, boolean bCreate)
    {
        File metadataStateDir = FlexProjectCore.getDefault().getStateLocation().toFile();
        if (!metadataStateDir.exists())
        {
            if (bCreate)
            {
                if (!metadataStateDir.mkdir())
                    return null;
            }
            else
                return null;
        }
        
        File projectsDir = new File(metadataStateDir, ".projects");
        if (!projectsDir.exists())
        {
            if (bCreate)
            {
                if (!projectsDir.mkdir())
                    return null;
            }
            else
                return null;
        }
        
        File projectDir = new File(projectsDir, projectName);
        if (!projectDir.exists())
        {
            if (bCreate)
            {
                if (!projectDir.mkdir())
                    return null;
            }
            else
                return null;
        }
        
        return projectDir;
    }
    
    /**
     * Saves before unregistering, so the document is written while the instance is still cached.
     * After this, forProject for the same name builds a fresh instance that reloads from disk.
     */
    public void dispose()
    {
        save();
        
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        
        synchronized (fMapProjectNameToMetadata)
        {
            fMapProjectNameToMetadata.remove(getProject().getName());
        }
    }
    public IProject getProject()
    {
        return fProject;
    }

    /**
     * Receives the POST_CHANGE events subscribed in the constructor and takes no action on them.
     */
    public void resourceChanged(IResourceChangeEvent event) 
    {
    }
}
